/*
 * Looks up colours and drawables in the app package, preferring a variant whose entry name carries
 * the current skin name as a suffix: "bg" becomes "bg_black" under the black skin. The name-based
 * getters fall back to the plain name. The id-based ones turn an id into its entry name and type,
 * look for the suffixed entry in the same Resources, and otherwise load the original id through
 * the caller's context. The skin name is read from SkinManager on each call, so results follow the
 * latest switch without rebuilding this object.
 */
package com.weldevia.android.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.weldevia.framework.utils.log.Logger2;

public class SkinResources {
    private Resources resources;
    /**
     * Every getIdentifier call searches this package only.
     */
    private String packageName = "com.weldevia.android";

    public SkinResources(Resources resources) {
        this.resources = resources;
    }

    //---------带后缀匹配资源名称----------------
    private String appendThemeSuffix(String name) {
        String themeName = SkinManager.getInstance().getSkinName();
        // An empty skin leaves the name unchanged. "bg" with skin "black" gives "bg_black".
        return TextUtils.isEmpty(themeName)? name : name + "_" + themeName;
    }

    public Drawable getDrawable2(String name){
        try {
            // getIdentifier returns 0 for a missing name, and getDrawable(0) throws
            // NotFoundException, which sends control to the unsuffixed retry.
            return resources.getDrawable(resources.getIdentifier(appendThemeSuffix(name), "drawable", packageName));
        }catch (Resources.NotFoundException e1){
            try {
                return resources.getDrawable(resources.getIdentifier(name, "drawable", packageName));
            }catch (Resources.NotFoundException e2){
                // Both lookups failed. The logged trace is the one from the suffixed attempt.
                e1.printStackTrace();
                return null;
            }
        }
    }

    public ColorStateList getColorStateList2(String name){
        try {
            return resources.getColorStateList(resources.getIdentifier(appendThemeSuffix(name), "color", packageName));
        }catch (Resources.NotFoundException e1){
            try {
                return resources.getColorStateList(resources.getIdentifier(name, "color", packageName));
            }catch (Resources.NotFoundException e2){
                e1.printStackTrace();
                return null;
            }
        }
    }

    public Drawable getColorDrawable(String name){
        try {
            // Loads a color resource as a Drawable, using the same suffix-then-plain order.
            return resources.getDrawable(resources.getIdentifier(appendThemeSuffix(name), "color", packageName));
        }catch (Resources.NotFoundException e1){
            try {
                return resources.getDrawable(resources.getIdentifier(name, "color", packageName));
            }catch (Resources.NotFoundException e2){
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Unlike the other name-based getters, this one does not retry the unsuffixed name.
     */
    public int getColor2(String name){
        try {
            String name2 = appendThemeSuffix(name);
            Logger2.log("name = " + name2);
            return resources.getColor(resources.getIdentifier(name2, "color", packageName));
        }catch (Resources.NotFoundException e1){
            e1.printStackTrace();
            // -1 is also the ARGB value of opaque white, 0xFFFFFFFF.
            return -1;
        }
    }

    //----------带精确匹配资源id----------------
    private ColorStateList resolveColorStateList(Context context, int originalResId) {
        if (!SkinManager.getInstance().isSkinNameEmpty()) {
            //当前非默认主题，才去匹配对应主题Id
            int resId = getThemedResourceId(context, originalResId);

            // 0 means no themed entry exists or the lookup threw.
            if (resId != 0) {
                return resources.getColorStateList(resId);
            }
        }
        // The theme-aware overload exists from API 23. Older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(originalResId, context.getTheme());
        } else {
            return context.getResources().getColorStateList(originalResId);
        }
    }

    private Drawable resolveDrawable(Context context, int originalResId) {
        if (!SkinManager.getInstance().isSkinNameEmpty()) {
            //当前非默认主题，才去匹配对应主题Id
            int resId = getThemedResourceId(context, originalResId);
            if (resId != 0) {
                return resources.getDrawable(resId);
            }
        }
        // Drawables gained the theme-aware overload at API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(originalResId, context.getTheme());
        } else {
            return context.getResources().getDrawable(originalResId);
        }
    }

    private int resolveColor(Context context, int originalResId) {
        if (!SkinManager.getInstance().isSkinNameEmpty()) {
            //当前非默认主题，才去匹配对应主题Id
            int resId = getThemedResourceId(context, originalResId);

            if (resId != 0) {
                return resources.getColor(resId);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(originalResId, context.getTheme());
        } else {
            return context.getResources().getColor(originalResId);
        }
    }

    /**
     * For a color id named "text" under skin "black", the type is "color" and the name is
     * "text_black", and that pair is looked up here. An id unknown to the context's resources
     * throws, and that yields 0.
     */
    public int getThemedResourceId(Context context, int originalResId) {
        try {
            //获取原资源id的名称
            String name = getThemedResourceName(context, SkinManager.getInstance().getSkinName(), originalResId);
            //获取原资源id的资源类型 color/mipmap/drawable
            String type = context.getResources().getResourceTypeName(originalResId);
            //按带主题后缀的名称查找对应的资源id
            return resources.getIdentifier(name, type, packageName);
        } catch (Exception e) {
            return 0;
        }
    }

    public Drawable getDrawableById(Context context, int resId) {
        return resolveDrawable(context, resId);
    }

    public ColorStateList getColorStateListById(Context context, int resId) {
        return resolveColorStateList(context, resId);
    }

    public String getThemedResourceName(Context context, String skinName, int originalResId) {
        if (TextUtils.isEmpty(skinName)) {
            return context.getResources().getResourceEntryName(originalResId);
        }
        // Entry names come from the caller's context, so the original id has to belong to it.
        return context.getResources().getResourceEntryName(originalResId) + "_" + skinName;
    }

    public int getThemedColor(Context context, int originalResId) {
        return resolveColor(context, originalResId);
    }

    public boolean isSystemNightMode() {
        // Keeps only the night bits of uiMode, taken from the configuration of the Resources
        // passed to the constructor.
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

}
