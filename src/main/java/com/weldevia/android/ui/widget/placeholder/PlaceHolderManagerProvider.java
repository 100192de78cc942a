/*
 * Hands out a new placeholder manager for each activity, fragment or view requested, and each
 * manager shares the provider's set of registered placeholder classes. The nested builder collects
 * classes and either builds a standalone provider or creates the single shared one. getInstance
 * creates the shared one on first call with only the network-error placeholder registered. Each
 * get call wraps its host in a target from a factory and pairs that target with this provider.
 */
package com.weldevia.android.ui.widget.placeholder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.MainThread;
import androidx.fragment.app.Fragment;

import com.weldevia.android.ui.widget.placeholder.state.NetworkErrorPlaceholder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolder;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderManagerImpl;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderTarget;
import com.weldevia.android.ui.widget.placeholderview.core.PlaceHolderTargetFactory;

import java.util.Arrays;
import java.util.HashSet;

public class PlaceHolderManagerProvider implements  PlaceHolderBinder{


    /**
     * Volatile so that the double-checked creation below publishes a fully built object to other
     * threads.
     */
    private static volatile PlaceHolderManagerProvider instance;


    //<editor-fold desc="Provider">
    public static class PlaceHolderProvider{

        public PlaceHolderProvider() {

        }

        @NonNull
        private HashSet<Class<? extends PlaceHolder>> managers= new HashSet<>();

        /**
         * Duplicate classes collapse in the set, and the builder is returned so that calls can
         * chain.
         */
        public PlaceHolderProvider register(@NonNull Class<? extends PlaceHolder>... manager) {
            this.managers.addAll(
                    Arrays.asList(manager)
            );
            return this;
        }

        @MainThread
        public PlaceHolderManagerProvider build() {
            return new PlaceHolderManagerProvider(this);
        }


        @MainThread
        public PlaceHolderManagerProvider getOrCreate() {
            // Whichever builder's getOrCreate runs first decides the registered set; classes from
            // later builders are ignored once the instance exists.
            if (PlaceHolderManagerProvider.instance == null) {
                synchronized (PlaceHolderManagerProvider.class) {
                    if (PlaceHolderManagerProvider.instance == null) {
                        PlaceHolderManagerProvider.instance = new PlaceHolderManagerProvider(this);
                    }
                }
            }

            return PlaceHolderManagerProvider.instance;
        }


        @NonNull
        public HashSet<Class<? extends PlaceHolder>> getManagers(){
            // Returns the live set, so later register calls on this builder are seen by any
            // provider built from it.
            return managers;
        }
    }

    @NonNull
    private PlaceHolderProvider provider;


    public PlaceHolderManagerProvider(@NonNull PlaceHolderProvider provider){
        this.provider = provider;
    }


    public static PlaceHolderManagerProvider getInstance(){

        // getOrCreate stores the new instance as a side effect, so its return value is not needed
        // here.
        if (instance == null){
            new PlaceHolderProvider()
                    .register(
                        NetworkErrorPlaceholder.class
                    )
                    .getOrCreate();

        }

        return instance;
    }
    //</editor-fold>

    //<editor-fold desc="Binder">
    @Override
    public @NonNull PlaceHolderManagerImpl get(@NonNull Activity activity) {
        PlaceHolderTarget target = new PlaceHolderTargetFactory().create(activity);
        return new PlaceHolderManagerImpl(provider, target);
    }

    @Override
    public @NonNull PlaceHolderManagerImpl get(@NonNull Fragment fragment) {
        // The target is built from the fragment's host activity, not from the fragment itself.
        PlaceHolderTarget target = new PlaceHolderTargetFactory().create(fragment.getActivity());
        return new PlaceHolderManagerImpl(provider, target);
    }

    @Override
    public @NonNull PlaceHolderManagerImpl get(@NonNull View view) {
        PlaceHolderTarget target = new PlaceHolderTargetFactory().create(view);
        return new PlaceHolderManagerImpl(provider, target);
    }
    //</editor-fold>


}
