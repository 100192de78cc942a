// Stand-in for the app-virtualisation engine's native part, not a rebuild.
package com.weldevia.virtual.client;

public class NativeEngine {

    public static void bypassHiddenAPIEnforcementPolicyIfNeeded() {
        // There is no native engine here, and the stand-in calls no hidden API.
    }
}
