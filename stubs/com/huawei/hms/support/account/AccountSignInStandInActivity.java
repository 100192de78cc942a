// Stand-in for the HMS Account Kit's sign-in screen (not served by any registry here), not the
// SDK: a name field and a button; the entered name is the signed-in HUAWEI ID and goes back in
// the result. Leaving the screen otherwise gives no account (a cancelled sign-in).
// Needs a manifest entry:
// <activity android:name="com.huawei.hms.support.account.AccountSignInStandInActivity"/>
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountSignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText nameInput = new EditText(this);
        nameInput.setHint("HUAWEI ID name (stand-in sign-in)");
        nameInput.setSingleLine();
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError("Enter a name");
                    return;
                }
                AccountAuthManager.setSignedIn(AccountSignInStandInActivity.this, name);
                Intent result = new Intent().putExtra(AccountAuthManager.EXTRA_DISPLAY_NAME, name);
                if (getIntent().getBooleanExtra(AccountAuthManager.EXTRA_WITH_AUTHORIZATION_CODE, false)) {
                    result.putExtra(AccountAuthManager.EXTRA_AUTHORIZATION_CODE, AccountAuthManager.newAuthorizationCode());
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameInput);
        layout.addView(signIn);
        setContentView(layout);
    }
}
