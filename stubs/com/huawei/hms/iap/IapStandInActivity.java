// Stand-in for the HMS IAP SDK's screens (not served by any registry here), not the SDK. The
// payment screen takes no payment: however it is closed, it reports ORDER_STATE_CANCEL. The
// subscription screen lists the owned subscription (only one a test set) and closes.
// Needs a manifest entry: <activity android:name="com.huawei.hms.iap.IapStandInActivity"/>
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;

import org.json.JSONException;

public class IapStandInActivity extends Activity {

    static final String EXTRA_PRODUCT_ID = "product_id";
    // 0 the payment screen; 2 and 3 the subscription screens of StartIapActivityReq.
    static final String EXTRA_SCREEN_TYPE = "screen_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        if (getIntent().getIntExtra(EXTRA_SCREEN_TYPE, 0) == 0) {
            message.setText("HUAWEI IAP stand-in: no payment can be made here for "
                    + getIntent().getStringExtra(EXTRA_PRODUCT_ID) + ".");
            setResult(RESULT_OK, new Intent().putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL));
        } else {
            message.setText("HUAWEI IAP stand-in: subscriptions: " + ownedSubscription());
        }
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(close);
        setContentView(layout);
    }

    private static String ownedSubscription() {
        String[] owned = Iap.getOwnedPurchase(2);
        if (owned == null) {
            return "none";
        }
        try {
            return new InAppPurchaseData(owned[0]).getProductId();
        } catch (JSONException e) {
            return "none";
        }
    }
}
