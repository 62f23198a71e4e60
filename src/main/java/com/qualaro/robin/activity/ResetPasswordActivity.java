/*
 * Takes an email address, asks the client to send a password reset email for it, and reports the
 * answer on the UI thread. Each callback branch goes through runOnUiThread so its toast, and on
 * success the start of the login screen, run there whatever thread delivers the result. On success
 * the login screen receives the same source extra this screen was given, and this screen closes.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;

/**
 * Sends a Shopify password reset email for the typed address and reports the result. Started by
 * LoginActivity with extra "source", which goes back to LoginActivity once the email is sent.
 */
public class ResetPasswordActivity extends LocalizationActivity {

    EditText emailEditText;
    String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the locale before the layout is inflated below, so its strings come in that
        // language.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Null when the extra is absent; it is passed back to the login screen as it is.
        source = getIntent().getStringExtra("source");
        emailEditText = findViewById(R.id.reset_email_edittext);
        Button resetButton = findViewById(R.id.reset_password_button);
        resetButton.setOnClickListener(v -> sendResetEmail());
        StringUtils.setActivityTitle(this, getResources().getString(R.string.title_activity_reset_password));
    }

    private void sendResetEmail() {
        // Only surrounding spaces are trimmed; an empty or malformed address is not checked here
        // and goes to the client as typed.
        ShopifyClient.recoverPassword(emailEditText.getText().toString().trim(), new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean sent) {
                runOnUiThread(() -> {
                    Toast.makeText(ResetPasswordActivity.this, R.string.reset_password_sent_message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                    intent.putExtra("source", source);
                    startActivity(intent);
                    // Finishing keeps this screen off the back stack behind the login screen.
                    finish();
                });
            }

            @Override
            public void onError(String error) {
                // The error text is not shown, only a fixed message, and the screen stays open for
                // another try.
                runOnUiThread(() -> Toast.makeText(ResetPasswordActivity.this, R.string.reset_password_error_message, Toast.LENGTH_LONG).show());
            }
        });
    }
}
