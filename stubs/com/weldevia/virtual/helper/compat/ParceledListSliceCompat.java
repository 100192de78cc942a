// Stand-in for the app-virtualisation engine, not a rebuild: wraps a list as the framework's
// ParceledListSlice.
package com.weldevia.virtual.helper.compat;

import android.content.pm.ParceledListSlice;

import java.util.List;

public class ParceledListSliceCompat {

    @SuppressWarnings("unchecked")
    public static Object create(List list) {
        return new ParceledListSlice(list);
    }
}
