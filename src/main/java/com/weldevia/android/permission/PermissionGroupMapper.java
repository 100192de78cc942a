/*
 * Translates between the group codes "1001" to "1008" used in the permission configuration and
 * Android permission names, with PermissionGroup as the single table. getPermissionsForGroup goes
 * from a code to its permissions. getGroupText goes back from a permission to its code or its
 * localized label. Each code is spelled out in both methods, so adding a group means a new enum
 * constant, a branch in each method and a permit_permissions string.
 */
package com.weldevia.android.permission;

import android.Manifest;
import android.content.Context;

import com.weldevia.android.R;

import java.util.Arrays;

public class PermissionGroupMapper {

    /**
     * Returns null for any code without a case, including the empty string and codes with
     * surrounding spaces, so callers must check for null.
     */
    public static String[] getPermissionsForGroup(String permissionType){
        switch (permissionType){
            case "1001":
                return PermissionGroup.mPermission_1001.getPermissionValue();
            case "1002":
                return PermissionGroup.mPermission_1002.getPermissionValue();
            case "1003":
                return PermissionGroup.mPermission_1003.getPermissionValue();
            case "1004":
                return PermissionGroup.mPermission_1004.getPermissionValue();
            case "1005":
                return PermissionGroup.mPermission_1005.getPermissionValue();
            case "1006":
                return PermissionGroup.mPermission_1006.getPermissionValue();
            case "1007":
                return PermissionGroup.mPermission_1007.getPermissionValue();
            case "1008":
                return PermissionGroup.mPermission_1008.getPermissionValue();
        }
        return null;
    }

    // the group arrays are not sorted, so membership is checked with a plain search
    public static String getGroupText(Context context, String permission, boolean asString) {
        // The first group that contains the permission wins. With asString false the numeric code
        // is returned, otherwise the label from resources; for example ACCESS_FINE_LOCATION gives
        // "1006". A permission in no group gives an empty string, which callers test with
        // TextUtils.isEmpty.
        if (Arrays.asList(PermissionGroup.mPermission_1001.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1001);
            } else {
                return "1001";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1002.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1002);
            } else {
                return "1002";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1003.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1003);
            } else {
                return "1003";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1004.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1004);
            } else {
                return "1004";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1005.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1005);
            } else {
                return "1005";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1006.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1006);
            } else {
                return "1006";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1007.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1007);
            } else {
                return "1007";
            }

        } else if (Arrays.asList(PermissionGroup.mPermission_1008.getPermissionValue()).contains(permission)) {
            if (asString) {
                return context.getString(R.string.permit_permissions_1008);
            } else {
                return "1008";
            }

        }

        return "";
    }

    /**
     * getPermissionValue returns each constant's own array rather than a copy, so callers must not
     * modify it, or every later lookup sees the change.
     */
    public enum PermissionGroup {

        /**
         * Each permission should appear in one group only, since getGroupText stops at the first
         * match.
         */
        mPermission_1001(new String[]{
                Manifest.permission.CAMERA,}),
        mPermission_1002(new String[]{
                Manifest.permission.SEND_SMS,}),
        mPermission_1003(new String[]{
                Manifest.permission.READ_PHONE_STATE,}),
        mPermission_1004(new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,}),
        mPermission_1005(new String[]{
                Manifest.permission.RECORD_AUDIO,}),
        mPermission_1006(new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,}),
        mPermission_1007(new String[]{
                Manifest.permission.BODY_SENSORS,}),
        mPermission_1008(new String[]{
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,});

        String[] permissionValue;

        PermissionGroup(String[] permissionValue) {
            this.permissionValue = permissionValue;
        }

        public String[] getPermissionValue() {
            return permissionValue;
        }
    }
}
