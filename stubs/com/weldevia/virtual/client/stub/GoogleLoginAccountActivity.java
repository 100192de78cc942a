// Stand-in for the app-virtualisation engine's Google sign-in screen, not a rebuild: one field for
// the account name; confirming adds it as a "com.google" account of the virtual user given in
// "user.id" and closes the screen.
package com.weldevia.virtual.client.stub;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldevia.virtual.client.ClientConstants;
import com.weldevia.virtual.client.ipc.VirtualAccountManager;

public class GoogleLoginAccountActivity extends Activity {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int userId = getIntent().getIntExtra(ClientConstants.userIdKey, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameView = new EditText(this);
        nameView.setHint("Email");
        nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                VirtualAccountManager.get().addAccount(userId, new Account(name, GOOGLE_ACCOUNT_TYPE));
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(nameView);
        layout.addView(okButton);
        setContentView(layout);
    }
}
