// Stand-in for the app-virtualisation engine, not a rebuild: packages the space does not clone (the
// engine's own addon packages).
package com.weldevia.virtual;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class VirtualConfig {
    public static final Collection<String> EXCLUDED_PACKAGES = Collections.unmodifiableList(Arrays.asList(
            BuildConfig.ADDON_PACKAGE, "com.weldevia.android.addon.arm64"));
}
