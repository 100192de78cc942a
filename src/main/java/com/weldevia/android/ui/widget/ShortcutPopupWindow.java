package com.weldevia.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.weldevia.android.R;
import com.weldevia.framework.utils.DensityUtil;

/**
 * Popup offering delete, shortcut and upgrade actions for one selected position. Callbacks fire
 * only after both setListener and setPosition.
 */
public class ShortcutPopupWindow extends PopupWindow implements View.OnClickListener {

    Context context;

    private RelativeLayout deleteLayout;
    private RelativeLayout shortcutLayout;
    private RelativeLayout upgradeLayout;
    private int screenWidth;
    private int screenHeight;
    /**
     * -1 means nothing is selected, and clicks are ignored while it holds.
     */
    private int selectedPosition = -1; // store the selected position


    // Interface for shortcut actions
    public interface OnShortcutActionListener {
        void onUpgrade(int position);

        void onCreateShortcut(int position);

        void onDelete(int position);
    }

    // Listener instance
    private OnShortcutActionListener listener;

    public ShortcutPopupWindow(Context context) {
        super(context);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // A transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        setupViews(context);


        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Screen size is read once here, and calculatePosition uses these cached values.
        this.screenHeight = DensityUtil.getScreenHeight(context);
        this.screenWidth = DensityUtil.getScreenWidth(context);
    }

    private void setupViews(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_deep_shortcut, null, false);
        deleteLayout = contentView.findViewById(R.id.layout_delete);
        shortcutLayout = contentView.findViewById(R.id.layout_shortcut);
        upgradeLayout = contentView.findViewById(R.id.layout_upgrade);
        // All three rows route to onClick, which dispatches by view id.
        deleteLayout.setOnClickListener(this::onClick);
        shortcutLayout.setOnClickListener(this::onClick);
        upgradeLayout.setOnClickListener(this::onClick);
        setContentView(contentView);
    }

    public void setUpgradeVisible(boolean visible) {
        // GONE removes the row from layout, so the popup's measured size shrinks.
        upgradeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // reset() returns the popup to this ignored state.
        if (listener == null || selectedPosition == -1) return;

        int id = v.getId();
        if (id == R.id.layout_delete) {
            listener.onDelete(selectedPosition);  // Pass position
        } else if (id == R.id.layout_shortcut) {
            listener.onCreateShortcut(selectedPosition);  // Pass position
        } else if (id == R.id.layout_upgrade) {
            listener.onUpgrade(selectedPosition);  // Pass position
        }
    }

    public static int makeWrapMeasureSpec(int specSize) {
        // Mode 0 is MeasureSpec.UNSPECIFIED. Any other value is taken as an exact pixel size, so
        // 300 becomes EXACTLY 300.
        int mode = specSize == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : View.MeasureSpec.EXACTLY; // Use default mode for wrap
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(specSize), mode);
    }


    // Method to calculate status bar height
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name. The method returns 0 when the
        // dimen is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    // Call this method to clear state when the popup is no longer needed
    public void reset() {
        selectedPosition = -1;
        listener = null;
    }

    public void setShortcutVisible(boolean visible) {
        shortcutLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns offsets relative to itemView plus a matching animation style. The content view must
     * already be measured, because its measured width and height are read.
     */
    public ShortcutPopupWindow.PopupPosition calculatePosition(int touchX, int touchY, LauncherItemView itemView) {
        int horizontalGravity;  // Gravity.LEFT or Gravity.RIGHT
        int verticalGravity;    // Gravity.TOP or Gravity.BOTTOM
        int animStyle;
        PopupPosition position = new PopupPosition();

        int popupWidth = itemView.getWidth();  // Width of the item view
        int popupHeight = itemView.getHeight(); // Height of the item view

        // If touch is near the left side of the screen
        if (touchX <= screenWidth / 3) {
            horizontalGravity = Gravity.LEFT;
            // Aligns the popup's left edge with the icon's left edge. For example, an item 120
            // wide with an 80-wide icon gives x = 20.
            position.x = (itemView.getWidth() - itemView.getAppIconView().getWidth()) / 2;  // Start on the left
        }
        // If touch is near the right side of the screen
        else if (touchX >= screenWidth * 2 / 3) {
            horizontalGravity = Gravity.RIGHT;
            // Aligns the popup's right edge with the icon's right edge. For example, item 120,
            // icon 80 and content 200 give x = 120 - 200 - 20 = -100.
            position.x = itemView.getWidth() - getContentView().getMeasuredWidth() - (itemView.getWidth() - itemView.getAppIconView().getWidth()) / 2; // End on the right
        }
        // If touch is in the middle of the screen, align the same way as on the right side
        else {
            horizontalGravity = Gravity.RIGHT;
            position.x = itemView.getWidth() - getContentView().getMeasuredWidth() - (itemView.getWidth() - itemView.getAppIconView().getWidth()) / 2;
        }

        // Calculate y position
        int height = getContentView().getMeasuredHeight();
        int leaveSpace = 10; // adjust the leave space as needed

        // Get item position on the screen
        int[] iconLocation = new int[2];
        itemView.getLocationOnScreen(iconLocation);

        // Check if the touch is near the bottom of the screen
        // and if there is enough space above for the popup to be displayed
        if (touchY >= screenHeight - height * 2 && (iconLocation[1] - height - leaveSpace) > getStatusBarHeight()) {
            verticalGravity = Gravity.TOP;

            // For example, popup 150, item 120 and leaveSpace 10 give y = -280.
            position.y = -(height + popupHeight) - leaveSpace; // Popup appears above the icon
        } else {
            verticalGravity = Gravity.BOTTOM;

            // For example, item 120 and icon 80 give y = -40 + 20 = -20.
            position.y = -(itemView.getHeight() - itemView.getAppIconView().getHeight()) + 20; // Popup appears below the icon
        }


        // Pick the animation style from the horizontal and vertical gravity
        switch (horizontalGravity) {
            case Gravity.LEFT: {
                animStyle = verticalGravity == Gravity.TOP ? R.style.PopupWindowLeftTopAnimation : R.style.PopupWindowLeftBottomAnimation;
                break;
            }
            case Gravity.CENTER: {
                animStyle = verticalGravity == Gravity.TOP ? R.style.PopupWindowCenterTopAnimation : R.style.PopupWindowCenterBottomAnimation;
                break;
            }
            case Gravity.RIGHT: {
                animStyle = verticalGravity == Gravity.TOP ? R.style.PopupWindowRightTopAnimation : R.style.PopupWindowRightBottomAnimation;
                break;
            }
            default: {
                animStyle = 0;
                break;
            }
        }

        position.animationStyle = animStyle;
        return position;
    }

    // Helper class to return both position and animation style
    public static class PopupPosition {
        public int x;
        public int y;
        public int animationStyle;
    }

    // Method to set the selected position
    public void setPosition(int position) {
        // Must be set to a non-negative position before clicks reach the listener.
        this.selectedPosition = position;
    }

    public void setListener(OnShortcutActionListener listener) {
        this.listener = listener;
    }
}
