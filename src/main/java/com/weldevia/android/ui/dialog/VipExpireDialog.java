/*
 * Dialog telling the user that their membership is about to expire or has expired, reading the
 * expiry time from AccountManager2's current UserInfo each time it is shown. show() first
 * refreshes the text, then computes how many days have passed since expiry and sends that count as
 * a statistics event. Callers can read the count back through getExpiredDays. Button behavior is
 * supplied by the caller.
 */
package com.weldevia.android.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weldevia.android.R;
import com.weldevia.android.account.AccountManager2;
import com.weldevia.android.account.UserInfo;
import com.weldevia.android.util.DateUtil;
import com.weldevia.android.util.statistics.StatisticsSender;
import com.weldevia.framework.utils.log.Logger2;

import java.util.concurrent.TimeUnit;

public class VipExpireDialog extends ScaledDialog {
    private Button confirmButton;
    private Button cancelButton;
    private Context context;
    private TextView expiredTimeText;
    private int expiredDays;

    public VipExpireDialog(@NonNull Context context) {
        super(context);
        setUp(context);
    }

    private void computeExpiredDays() {
        UserInfo userInfo = AccountManager2.getInstance().getUserInfo();
        long now = System.currentTimeMillis();
        // Positive once expired and negative before expiry; it is held as a float so the day
        // division below keeps fractions.
        float day = now - userInfo.getExpireTime();
        float daysCount = day / TimeUnit.DAYS.toMillis(1);
        // Anything from just under one day before expiry up to the expiry moment counts as 0.
        // Otherwise ceil rounds up, so 1.2 days past gives 2 and 1.5 days before gives -1.
        if (daysCount > -1 && daysCount <= 0) {
            expiredDays = 0;
        } else {
            expiredDays = (int) Math.ceil(day / TimeUnit.DAYS.toMillis(1));
        }
        Logger2.log("HuaweiAccount", "打点过期天数day=" + expiredDays);
    }

    private void setUp(Context context) {
        this.context = context;
        setContentView(R.layout.dialog_vip_expire_tips);
        expiredTimeText = findViewById(R.id.tv_expired_time);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void refreshExpireText() {
        UserInfo userInfo = AccountManager2.getInstance().getUserInfo();
        long expireTime = userInfo.getExpireTime() - System.currentTimeMillis();
        String expireTimeStr = DateUtil.formatDateTime(userInfo.getExpireTime());
        Logger2.log("HuaweiAccount", " expireTime=" + expireTime + "expireTimeStr=" + expireTimeStr);
        String text;
        // An expiry that has not yet passed shows the formatted date in the will-expire string,
        // and a past one shows the fixed expired message. Html.fromHtml lets both string resources
        // carry markup.
        if (expireTime >= 0) {
            text = String.format(getContext().getString(R.string.vip_will_expire), expireTimeStr);
        } else {
            text = getContext().getString(R.string.vip_have_expired);
        }
        expiredTimeText.setText(Html.fromHtml(text));
    }

    @Override
    public void show() {
        // expiredDays is recalculated on every show, so getExpiredDays reflects the most recent
        // display.
        super.show();
        refreshExpireText();
        computeExpiredDays();
        StatisticsSender.getInstance().sendStatisticsWithEx1("CDK", "pop_show", String.valueOf(expiredDays),
                false);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public int getExpiredDays() {
        return expiredDays;
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
