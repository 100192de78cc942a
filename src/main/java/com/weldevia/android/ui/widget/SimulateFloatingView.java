/*
 * Overlay panel shown in its own window through the WindowManager rather than inside an activity
 * layout. Construction inflates the panel, builds the title from the app name and the name in
 * device config 0, wires the close button to hide, and prepares centered wrap-content window
 * parameters. show adds the view to the window manager and sets the added flag. hide removes the
 * view only once onAttachedToWindow has also set windowAttached. savePosition pushes the current
 * params and copies x and y into static fields.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevia.android.WeldeViaApplication;
import com.weldevia.android.R;
import com.weldevia.virtual.client.core.VirtualCore;
import com.weldevia.virtual.client.device.DeviceManager;
import com.weldevia.virtual.remote.VDeviceConfig;

public class SimulateFloatingView extends RelativeLayout {
    private static final String TAG = "FloatingView";
    /**
     * These fields are static, so they are shared by every instance, and the last call to
     * savePosition on any instance wins.
     */
    private static int savedX, savedY;
    private TextView titleView;
    private ImageView closeButton;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean windowAttached = false;
    private boolean added;
    private Context context;

    public SimulateFloatingView(Context context) {
        this(context, null);
    }

    public SimulateFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimulateFloatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation uses the virtual core's context, while the window manager later comes from the
        // constructor's context argument.
        LayoutInflater.from(VirtualCore.get().getContext()).inflate(R.layout.float_view_layout, this, true);
        this.context = context;

        closeButton = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        updateTitle();
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SimulateFloatingView.this.hide();
            }
        });
        initWindowParams(context);
    }

    private void updateTitle() {
        // Only config 0 is read. When it is absent, the title shows "unknown" in place of the
        // device name.
        VDeviceConfig config = DeviceManager.getInstance().getDeviceConfig(0);
        String deviceName = "unknown";
        if (config != null) {
            deviceName = config.getProp("DEVICE_NAME");
        }
        // The device name is passed as both the second and the third format argument, after the
        // app name.
        titleView.setText(VirtualCore.get().getContext().getString(R.string.label_float_title,
                WeldeViaApplication.getInstance().getString(R.string.app_name), deviceName, deviceName));
    }

    private void initWindowParams(Context context) {
        layoutParams = new WindowManager.LayoutParams();
        // Outside touches are reported to this view as ACTION_OUTSIDE, touches outside its bounds
        // still reach the windows behind, and the panel never takes key focus, so typing stays
        // with the window underneath.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.dimAmount = 0.2f;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = 1;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The view must already be shown, because updateViewLayout on a view this window manager does
     * not hold throws IllegalArgumentException.
     */
    public void savePosition() {
        windowManager.updateViewLayout(this, layoutParams);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
    }

    /**
     * Adding the same view twice makes the window manager throw, so callers can check isAdded
     * before calling show again.
     */
    public void show() {
        added = true;
        windowManager.addView(this, layoutParams);
    }

    /**
     * Both flags must be set: a hide that arrives after show but before the first attach does
     * nothing and leaves added true. removeViewImmediate detaches at once, which runs
     * onDetachedFromWindow and clears windowAttached.
     */
    public void hide() {
        if (added) {
            if (windowAttached) {
                added = false;
                windowManager.removeViewImmediate(this);
            }
        }
    }

    public boolean isAdded() {
        return added;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The framework sets this flag when the window attaches the view, and hide reads it to
        // confirm that the view is on screen before removing it.
        windowAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        windowAttached = false;
    }
}
