/*
 * Base for fragments that inflate one layout, given by getLayoutId, and keep its root view until
 * onDestroyView, so initView runs once per inflation. It also remembers the first non-null context
 * it receives on attach and forgets it on detach, and reports through isViewDestroyed whether the
 * view is gone.
 */
package com.weldevia.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {

    private boolean viewDestroyed = false;
    private Context attachedContext;
    private View rootView;

    public Context getAttachedContext() {
        return attachedContext;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public void attachContext(Context context) {
        // Only the first non-null context is kept, and later calls are ignored. onDetach clears
        // it, so attaching to a new activity stores that activity instead.
        if (attachedContext == null && context != null) {
            attachedContext = context;
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        viewDestroyed = false;
        if (rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself. initView runs only when no cached root exists.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        // Dropping the root makes the next onCreateView inflate and initialize a fresh hierarchy.
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }
}
