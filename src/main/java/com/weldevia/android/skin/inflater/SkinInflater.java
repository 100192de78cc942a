package com.weldevia.android.skin.inflater;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.weldevia.android.skin.SkinManager;
import com.weldevia.android.skin.config.SkinAttr;
import com.weldevia.android.skin.config.SkinAttrParser;
import com.weldevia.android.skin.config.SkinnableView;
import com.weldevia.android.skin.listener.SkinListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inflater factory: creates each view, keeps those with skin attributes and applies the current
 * skin to them at once.
 */
public class SkinInflater implements LayoutInflater.Factory2 {
    /**
     * Static, so the reflected method is shared by every instance and looked up once.
     */
    private static Method createViewMethod;

    private static final Class<?>[] constructorSignature = new Class[]{
            Context.class, AttributeSet.class};

    /**
     * These are the prefixes that we try to add to class names to get a fully
     * qualified class name when using a {@link LayoutInflater} with our factory.
     */
    private static final String[] widgetPackagePrefixes = new String[]{
            "android.widget.",
            "android.view.",
            "android.webkit."
    };

    static final Class<?>[] createViewSignature = new Class[]{
            View.class, String.class, Context.class, AttributeSet.class};
    /**
     * Instances of constructors used to instantiate a {@code View}, keyed by the
     * class name of the {@code View}. This map is used to optimize view creation
     * during another inflation.
     */
    private static final Map<String, Constructor<? extends View>> constructorCache = new ArrayMap<>();

    private final Object[] constructorArgs = new Object[2];
    private final Context context;

    AppCompatDelegate delegate;

    /**
     * Holds every skinned view for this inflater's lifetime; copy-on-write lets applySkin iterate
     * while inflation adds more.
     */
    private List<SkinListener> skinViews = new CopyOnWriteArrayList<>();

    private SkinInflater(Context context){
        this.context = context;
        // The context must be an AppCompatActivity, or this cast throws.
        delegate = ((AppCompatActivity) context).getDelegate();
    }

    public static SkinInflater create(Context context){
        return new SkinInflater(context);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        boolean needCreateView = true;

        // Let the AppCompat delegate create the view first, via reflection
        try {
            if(createViewMethod == null){
                // Looked up on the public AppCompatDelegate type (the runtime class is not public,
                // so its method can't be invoked from here); any failure falls through to
                // createView below.
                createViewMethod = AppCompatDelegate.class.getMethod("createView", createViewSignature);
            }
            view = (View) createViewMethod.invoke(delegate, parent, name, context, attrs);
            if(view != null){
                needCreateView = false;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        if(needCreateView){
            view = createView(context, name, attrs);
        }

        // Parsed even when no view was created; only a non-null view is registered.
        List<SkinAttr> skinAttrs = SkinAttrParser.parse(attrs, context);
        if (skinAttrs.isEmpty()) {
            //没有设置任何皮肤属性
            return view;
        }
        if (view != null) {
            attachSkinViews(view, skinAttrs);
        }
        return view;
    }

    /**
     * Returns null when no class loads or constructs, including a "view" tag without a class
     * attribute.
     */
    public View createView(Context context, String name, AttributeSet attrs) {
        // The "view" tag names its class in the "class" attribute
        if ("view".equals(name)) {
            name = attrs.getAttributeValue(null, "class");
        }

        try{
            // Shared per instance, so one inflater must not build views on two threads at once;
            // cleared afterwards so no context or attributes are kept.
            constructorArgs[0] = context;
            constructorArgs[1] = attrs;

            // A name without a dot tries the prefixes in order, and the first class that loads
            // wins.
            if(-1 == name.indexOf('.')){
                for(String widgetPackagePrefix : widgetPackagePrefixes){
                    View view = createViewByName(context, name, widgetPackagePrefix);
                    if(null != view){
                        return view;
                    }
                }
                return null;
            }
            return createViewByName(context, name, null);
        }catch (Exception e){
            return null;
        }finally {
            constructorArgs[0] = null;
            constructorArgs[1] = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    private View createViewByName(Context context, String name, String prefix) throws ClassNotFoundException, InflateException {
        // Keyed by the name without prefix, and only successful lookups are cached, so a miss
        // retries the class loader each time.
        Constructor<? extends View> constructor = constructorCache.get(name);

        try {
            if (constructor == null) {
                // Class not found in the cache, see if it's real, and try to add it
                Class<? extends View> clazz = context.getClassLoader().loadClass(
                        prefix != null ? (prefix + name) : name).asSubclass(View.class);

                constructor = clazz.getConstructor(constructorSignature);
                constructorCache.put(name, constructor);
            }
            constructor.setAccessible(true);
            return constructor.newInstance(constructorArgs);
        } catch (Exception e) {
            return null;
        }
    }

    private void attachSkinViews(View view, List<SkinAttr> skinAttrs) {
        if (skinAttrs.size() == 0) {
            return;
        }
        SkinnableView skinnableView = new SkinnableView(view, skinAttrs);
        //保存所有需要换肤的View,在需要更新皮肤的时候，遍历更新即可
        skinViews.add(skinnableView);
        // isSkinEnabled is always true, so the current skin is applied at creation.
        if (SkinManager.getInstance().isSkinEnabled()) {
            skinnableView.onSkinChanged();
        }
    }

    public void applySkin() {
        if (!skinViews.isEmpty()) {
            for (SkinListener skinView : skinViews) {
                skinView.onSkinChanged();
            }
        }
    }
}
