/*
 * Lays out a row of equally wide tabs that tracks one selected position, reports changes to a
 * listener, slides itself off screen and back, and keeps the selection across state save and
 * restore. addTab numbers each tab by insertion order and wires its click handler, which is where
 * user taps and setCurrentItem change the selection. hide and show translate the bar by its own
 * height, and wait until the next draw if the bar has no height yet.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {
    private static final int ANIMATION_DURATION = 200;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private LinearLayout tabContainer;
    /**
     * Updated by updateHidden before any deferral, so repeated hide or show calls see the
     * requested state at once.
     */
    private boolean hidden = false;
    private List<BottomBarTab> tabs;
    /**
     * Starts at 0, matching setTabPosition, which selects the first tab added.
     */
    private int currentPosition;
    /**
     * One params object shared by all tabs: width 0 with weight 1 splits the width evenly, so 4
     * tabs on a 1080 px bar get 270 px each.
     */
    private LinearLayout.LayoutParams tabParams;
    private OnTabSelectedListener tabSelectedListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentPosition = 0;
        tabs = new ArrayList<>();
        initLayout(context, attrs);
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public List<BottomBarTab> getTabs() {
        return tabs;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built in onSaveInstanceState. When the saved index
        // differs, the selected flag moves straight from the current child to the saved one
        // without calling the listener.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        if (currentPosition != savedState.selectedPosition) {
            tabContainer.getChildAt(currentPosition).setSelected(false);
            tabContainer.getChildAt(savedState.selectedPosition).setSelected(true);
        }

        currentPosition = savedState.selectedPosition;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, currentPosition);
    }

    public void setCurrentItem(final int position) {
        // The click is posted so it runs after pending layout. performClick goes through the tab's
        // click listener, so the listener sees this change the same way as a user tap.
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                tabContainer.getChildAt(position).performClick();
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animate) {
        updateHidden(true, animate, false);
    }

    public boolean isHidden() {
        return hidden;
    }

    private void initLayout(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        tabParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1;
    }

    public BottomBar addTab(final BottomBarTab tab) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps change nothing: neither the highlight nor
                // currentPosition moves.
                if (tabSelectedListener == null)
                    return;

                int position = tab.getTabPosition();
                if (currentPosition == position) {
                    tabSelectedListener.onTabReselected(position);
                } else {
                    // tabSelectedListener第一个参数为当前选中的position，第二个参数为之前位置的position
                    tabSelectedListener.onTabSelected(position, currentPosition);
                    // currentPosition is updated last, so both listener calls still see the old
                    // index. Tapping tab 2 while tab 0 is selected calls onTabSelected(2, 0) and
                    // then onTabUnselected(0).
                    tab.setSelected(true);
                    tabSelectedListener.onTabUnselected(currentPosition);
                    tabs.get(currentPosition).setSelected(false);
                    currentPosition = position;
                }
            }
        });

        // The child count before adding is the new tab's index, so positions run 0, 1, 2 in
        // insertion order and match indexes into tabs.
        tab.setTabPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);
        tabContainer.addView(tab);
        tabs.add(tab);
        return this;
    }

    public BottomBarTab getTab(int position) {
        // Positions at or past the end return null; negative positions are not checked here.
        if (tabs.size() <= position) {
            return null;
        }
        return tabs.get(position);
    }

    public void show() {
        show(true);
    }

    public void show(boolean animate) {
        updateHidden(false, animate, false);
    }

    private void updateHidden(final boolean hidden, final boolean animate, boolean force) {
        // force skips this check, so the deferred call from onPreDraw still runs even though the
        // flag was already updated.
        if (this.hidden == hidden && !force)
            return;

        this.hidden = hidden;
        int height = getHeight();
        // Before the first layout the height is 0, and translating by it would leave the bar in
        // place. The work is redone just before the next draw, once the height is known. The
        // listener removes itself so that it fires once.
        if (height == 0 && !force) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                ViewTreeObserver currentViewTreeObserver = getViewTreeObserver();
                                if (currentViewTreeObserver.isAlive()) {
                                    currentViewTreeObserver.removeOnPreDrawListener(this);
                                }
                                updateHidden(hidden, animate, true);
                                return true;
                            }
                        }
                );
                return;
            }
        }

        // Hiding moves the bar down by its full height, so a 56 px bar goes to translationY 56;
        // showing returns it to 0.
        int translationY = hidden ? height : 0;
        if (animate) {
            animate().setInterpolator(interpolator).setDuration(ANIMATION_DURATION)
                    .translationY(translationY);
        } else {
            ViewCompat.setTranslationY(this, translationY);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        /**
         * 重复点击同一个tab时会被回调
         *
         * @param position 返回选中的位置
         */
        void onTabReselected(int position);
    }

    /**
     * Stores the selected index after the superclass state; writeToParcel and the Parcel
     * constructor must write and read in the same order.
     */
    static class SavedState extends BaseSavedState {
        private int selectedPosition;

        public SavedState(Parcelable superState, int selectedPosition) {
            super(superState);
            this.selectedPosition = selectedPosition;
        }

        public SavedState(Parcel source) {
            super(source);
            this.selectedPosition = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.selectedPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
