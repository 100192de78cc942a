// Stand-in for the app-virtualisation engine, not a rebuild: one virtual user.
package com.weldevia.virtual.os;

public class VUserInfo {
    public int id;

    public VUserInfo(int id) {
        this.id = id;
    }
}
