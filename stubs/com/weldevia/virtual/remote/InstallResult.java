// Stand-in for the app-virtualisation engine, not a rebuild: the answer of VirtualCore.installPackage.
package com.weldevia.virtual.remote;

public class InstallResult {
    public boolean isSuccess;
}
