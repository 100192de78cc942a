// Stand-in for the app-virtualisation engine, not a rebuild: the virtual users. The stand-in has the
// one user the app installs its clones for, user 0.
package com.weldevia.virtual.os;

import java.util.ArrayList;
import java.util.List;

public class VUserManager {
    private static final VUserManager instance = new VUserManager();
    private final List<VUserInfo> users = new ArrayList<>();

    private VUserManager() {
        users.add(new VUserInfo(0));
    }

    public static VUserManager get() {
        return instance;
    }

    public List<VUserInfo> getUsers() {
        return new ArrayList<>(users);
    }
}
