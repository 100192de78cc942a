/*
 * Bottom-anchored dialog offering two ways to launch Telegram through TelegramHelper, plus a close
 * icon. The window is shaped in the constructor, while the layout is inflated in onCreate, so
 * initViews can only find its views after setContentView there. Every click passes a ClickUtils
 * debounce first, and each choice dismisses the dialog.
 */
package com.weldevia.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.ui.TelegramHelper;
import com.weldevia.android.util.ClickUtils;
import com.weldevia.framework.utils.DensityUtil;

public class TelegramSelectDialog extends Dialog implements View.OnClickListener{

    public TelegramSelectDialog(Context context) {
        super(context, R.style.bottom_dialog);
        // Window setup runs in the constructor because requestFeature must happen before onCreate
        // adds the content view.
        setupWindow();
    }

    private ImageView closeView;

    private TextView telegramGsView;
    private TextView telegramSysView;

    protected void initViews() {
        closeView = findViewById(R.id.iv_close);
        telegramGsView = findViewById(R.id.tv_telegram_gs);
        telegramSysView = findViewById(R.id.tv_telegram_sys);

        closeView.setOnClickListener(this);
        telegramGsView.setOnClickListener(this);
        telegramSysView.setOnClickListener(this);
    }

    protected void setupWindow() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A 12 dp inset on the sides and bottom keeps the sheet off the screen edges; at density 3
        // that is 36 px, so a 1080 px wide screen leaves 1008 px for the content.
        int minPadding = DensityUtil.dp2px(getContext(), 12);
        window.getDecorView().setPadding(minPadding, 0, minPadding, minPadding);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With full width, wrapped height and bottom gravity, the dialog sits along the bottom
        // edge like a sheet.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);

        // Transparent so the padded margin around the content shows what lies behind the dialog.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped entirely, including on the close icon.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.iv_close) {
            dismiss();
        } else if (view.getId() == R.id.tv_telegram_gs) {
            // This option dismisses before launching, while the system option below launches first
            // and then dismisses; either way the dialog ends closed.
            dismiss();
            TelegramHelper.launchTelegramVirtual();
        } else if (view.getId() == R.id.tv_telegram_sys) {
            TelegramHelper.launchTelegramSystem();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_telegram_select);
        // Unlike the other dialogs here, a tap outside closes this one.
        setCanceledOnTouchOutside(true);
        initViews();
    }

}
