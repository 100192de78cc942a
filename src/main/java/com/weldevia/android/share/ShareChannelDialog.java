/*
 * Shows the share channels as pages in a dialog and hands the tapped channel to ShareManager.
 * setupContent inflates the layout and injects the annotated views before it binds the adapter and
 * indicator, so those views exist when they are used.
 */
package com.weldevia.android.share;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.weldevia.android.R;
import com.weldevia.android.ui.adapter.SharePagerAdapter;
import com.weldevia.android.ui.widget.PageIndicaor;
import com.weldevia.android.ui.widget.ScaleAnimator;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;

public class ShareChannelDialog extends BaseDialog {
    @InjectView(R.id.share_indicator)
    PageIndicaor indicator;
    private SharePagerAdapter adapter;
    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    /**
     * Set when any channel is tapped; nothing in this class clears it, so it stays true for the
     * dialog's lifetime.
     */
    public boolean userClickedChannel = false;

    public ShareChannelDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupContent() {
        setContentView(R.layout.dialog_share_channel);
        ViewInjector.inject(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The adapter and its click listener are built only once, so a repeat setupContent call
        // reuses them instead of adding a second listener.
        if (this.adapter == null) {
            this.adapter = new SharePagerAdapter(getContext());
            this.adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ShareChannelDialog.this.userClickedChannel = true;
                    StatisticsSender.getInstance().sendStatistics("SHARE", "fixed_entrance_channel_click", false);
                    ShareManager.getInstance().shareTo((ShareTarget) adapterView.getAdapter().getItem(position));
                }
            });
        }
        this.viewPager.setAdapter(this.adapter);
        this.indicator.setAnimated(true).setAnimatorClass(ScaleAnimator.class).setViewPager(this.viewPager);
        // Channels are reordered on every setup, and the indicator is refreshed only after they
        // are set so its page count follows the new data.
        this.adapter.setChannels(ShareManager.getInstance().getOrderedChannels());
        this.indicator.refresh();
    }
}
