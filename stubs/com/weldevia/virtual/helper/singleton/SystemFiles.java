// Stand-in for the app-virtualisation engine, not a rebuild: file checks on the system image.
package com.weldevia.virtual.helper.singleton;

import java.io.File;

public class SystemFiles {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
