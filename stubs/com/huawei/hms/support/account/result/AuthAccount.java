// Stand-in for the HMS Account Kit (not served by any registry here), not the SDK: the signed-in
// account. The stand-in account has only a name: its union id is derived from the name (the same
// name is the same user), gender is -1 (unknown), age range and avatar are not set.
package com.huawei.hms.support.account.result;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthAccount {

    private final String displayName;
    private final String authorizationCode;

    public AuthAccount(String displayName, String authorizationCode) {
        this.displayName = displayName;
        this.authorizationCode = authorizationCode;
    }

    public String getUnionId() {
        return UUID.nameUUIDFromBytes(displayName.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** A one-time code, only when the sign-in asked for it; else null. */
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** -1 unknown, 0 male, 1 female. */
    public int getGender() {
        return -1;
    }

    public String getAgeRange() {
        return null;
    }

    public Uri getAvatarUri() {
        return null;
    }
}
