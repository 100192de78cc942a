/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a pager that lays out
 * installed mail apps as pages of grid cells and an animated page indicator. The constructor does
 * all of the setup. initWindow inflates the layout, binds the annotated views and sizes the
 * window, then initViewPager fills the pager from the list FeedbackMailHelper currently holds. A
 * tap on a cell is turned back into its MailAppInfo and passed to the listener set with
 * setFeedbackListener, if one is set.
 */
package com.weldevia.android.ui.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.R;
import com.weldevia.android.ui.widget.PageIndicaor;
import com.weldevia.android.ui.widget.ScaleAnimator;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;

public class FeedbackDialog extends Dialog {
    private FeedbackPagerAdapter pagerAdapter;
    private FeedbackItemListener listener;

    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    @InjectView(R.id.indicator)
    PageIndicaor indicator;

    public FeedbackDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        // Setup runs inside the constructor, before any caller can set a listener. The click
        // callback reads the listener field only when a tap happens, so a listener set afterwards
        // still receives taps.
        initWindow();
    }

    private void initViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new FeedbackPagerAdapter(getContext());
            pagerAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each grid page has its own adapter that holds only that page's slice, so the
                    // position is resolved through the tapped grid's adapter and not through the
                    // full list.
                    Adapter cAdapter = parent.getAdapter();
                    MailAppInfo info = (MailAppInfo) cAdapter.getItem(position);
                    if (listener != null) {
                        listener.onFeedbackItemSelected(info);
                    }
                }
            });
        }

        viewPager.setAdapter(pagerAdapter);

        indicator.setAnimated(true)
                .setAnimatorClass(ScaleAnimator.class)
                .setViewPager(viewPager);

        // Items are set only after the pager and indicator are wired, and refresh() follows so the
        // indicator redraws for the page count that buildPages produced. An empty helper list
        // builds no pages.
        pagerAdapter.setItems(FeedbackMailHelper.getInstance().getMailApps());
        indicator.refresh();
    }

    public void setFeedbackListener(FeedbackItemListener listener) {
        if (this.listener != null) {
            this.listener = null;
        }
        this.listener = listener;
    }

    private void initWindow() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);

        // Must follow setContentView, because the annotated viewPager and indicator fields are
        // looked up in the inflated layout.
        ViewInjector.inject(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCanceledOnTouchOutside(true);

        setCancelable(true);

        // Runs last because it uses the views injected above.
        initViewPager();
    }

    public interface FeedbackItemListener {
        void onFeedbackItemSelected(MailAppInfo appInfo);
    }
}
