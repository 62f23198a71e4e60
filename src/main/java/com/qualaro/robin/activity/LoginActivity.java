package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.boldmeindia.R;
import com.squareup.picasso.Callback;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.CartHelper;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.Navigator;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.ButtonLoadingCircular.MyLoadingButton;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen. A login button click or the password field's keyboard action runs validateInput,
 * which calls attemptLogin only when both fields are filled and the e-mail passes
 * StringUtils.isValidEmail. attemptLogin then picks loginWithShopify or loginWithApi from
 * AppConfig.platform. After a successful login started from the cart, the next screen depends on
 * the user's saved addresses. The "source" extra decides which register and guest controls are
 * shown and is passed on to every screen this activity opens.
 */
public class LoginActivity extends com.akexorcist.localizationactivity.ui.LocalizationActivity implements MyLoadingButton.ButtonActionListener {

    EditText emailField;
    EditText passwordField;
    FontButton registerButton;
    FontButton guestButton;
    FontTextView newUserText, newUserLabel, guestUserText, forgotPasswordText, havingTroubleText;
    /**
     * Set in onCreate; no other method here reads it.
     */
    AssetDatabaseHelper sessionHelper;
    /**
     * Only loginWithApi shows this dialog, so on the Shopify path it stays null until then;
     * dismissProgress checks for that.
     */
    AlertDialog progressDialog;
    RelativeLayout rootLayout;
    LinearLayout newUserLayout;
    LinearLayout formLayout;
    MyLoadingButton loginButton;
    /**
     * Never null after onCreate, so the equals and equalsIgnoreCase calls on it cannot throw a
     * NullPointerException.
     */
    String source = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The language is set before super.onCreate and setContentView so that the layout and
        // getString calls below come out in the chosen locale.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailField = findViewById(R.id.email_edittext);
        passwordField = findViewById(R.id.user_password);
        registerButton = findViewById(R.id.reg_button);
        guestButton = findViewById(R.id.guest_button);
        forgotPasswordText = findViewById(R.id.forgot_password_text);
        newUserText = findViewById(R.id.newuser_textview);
        newUserLabel = findViewById(R.id.new_user);
        guestUserText = findViewById(R.id.guest_user_textview);
        newUserLayout = findViewById(R.id.linear);
        formLayout = findViewById(R.id.linear_layout);
        havingTroubleText = findViewById(R.id.having_trouble_text);
        rootLayout = findViewById(R.id.root_login_layout);
        loginButton = findViewById(R.id.login_button);
        setupLoginButton();

        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        // A missing extra becomes an empty string, which matches no "cart" check and so gives the
        // plain login layout.
        if (source == null) source = "";

        sessionHelper = new AssetDatabaseHelper(this);
        // Each config colour must be a string Color.parseColor accepts, such as "#RRGGBB"; these
        // calls are not inside a try block, so a bad value stops onCreate.
        newUserText.setTextColor(Color.parseColor(AppConfig.accentColor));
        forgotPasswordText.setTextColor(Color.parseColor(AppConfig.accentColor));
        registerButton.setTextColor(Color.parseColor(AppConfig.buyButtonColor));
        guestButton.setTextColor(Color.parseColor(AppConfig.buyButtonColor));
        // A single GradientDrawable instance becomes the background of both buttons. It has a 3 px
        // stroke and no fill colour, so each button is drawn as an outline in the buy-button
        // colour.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(3, Color.parseColor(AppConfig.buyButtonColor));
        guestButton.setBackground(drawable);
        registerButton.setBackground(drawable);

        Analytics.trackScreen(getResources().getString(R.string.screen_login));

        // Password reset and the trouble hint are shown only for the exact platform string
        // "Shopify"; any other value hides both.
        if (AppConfig.platform.equals("Shopify")) {
            forgotPasswordText.setVisibility(View.VISIBLE);
            havingTroubleText.setVisibility(View.VISIBLE);
        } else {
            forgotPasswordText.setVisibility(View.GONE);
            havingTroubleText.setVisibility(View.GONE);
        }

        forgotPasswordText.setOnClickListener(this::openResetPassword);

        // Guest and register buttons appear only when the login was opened from the cart and guest
        // checkout is on. In that case the keyboard is kept hidden and the "new user" text link is
        // removed. Every other case shows the text link instead.
        if (source.equalsIgnoreCase("cart")) {
            if (AppState.guestCheckoutEnabled) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                registerButton.setVisibility(View.VISIBLE);
                guestButton.setVisibility(View.VISIBLE);
                newUserText.setVisibility(View.GONE);
                newUserLabel.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.GONE);
                guestButton.setVisibility(View.GONE);
                newUserText.setVisibility(View.VISIBLE);
                newUserLabel.setVisibility(View.VISIBLE);
            }
        } else {
            registerButton.setVisibility(View.GONE);
            guestButton.setVisibility(View.GONE);
            newUserText.setVisibility(View.VISIBLE);
            newUserLabel.setVisibility(View.VISIBLE);
        }

        // Prefill the last used e-mail address
        try {
            // When an earlier login saved an e-mail, it is filled in and focus moves to the
            // password, so the user only has to type the password.
            if (PrefsHelper.getStringOrEmpty("CustomerEmailPrefs").length() > 0) {
                emailField.setText(PrefsHelper.getStringOrEmpty("CustomerEmailPrefs"));
                passwordField.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any editor action on the password field, such as the keyboard's done key, runs the same
        // validation and login as the button.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                validateInput();
                // Returning false leaves the action unconsumed, so the system's default handling
                // of the key still runs.
                return false;
            }
        });

        // The three register handlers differ only in the flags they set; the layout row opens
        // registration without FLAG_ACTIVITY_CLEAR_TOP.
        guestButton.setOnClickListener(this::openGuestCheckout);
        newUserLayout.setOnClickListener(this::openRegister);
        newUserText.setOnClickListener(this::openRegisterFromText);
        registerButton.setOnClickListener(this::openRegisterFromButton);
        loadStoreLogo();
        StringUtils.setActivityTitle(this, getResources().getString(R.string.title_activity_login));
    }

    /**
     * The reset screen gets an empty source, so the cart context is lost. Login finishes so that
     * back does not come back to it.
     */
    private void openResetPassword(View view) {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        intent.putExtra("source", "");
        startActivity(intent);
        finish();
    }

    /**
     * If the current screen already has a non-empty summary, the user goes straight to it and this
     * activity stays open. Otherwise registration opens in guest mode and login finishes.
     */
    private void openGuestCheckout(View view) {
        Screen screen = AppState.getCurrentScreen();
        if (screen != null && screen.summary != null && screen.summary.length() > 0) {
            Navigator.openScreen(screen, this);
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("source", source);
            intent.putExtra("guestcheckout", true);
            startActivity(intent);
            finish();
        }
    }

    private void openRegister(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("source", source);
        startActivity(intent);
        finish();
    }

    private void openRegisterFromText(View view) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.putExtra("source", source);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing RegisterActivity in the task is brought
        // forward and the activities above it are closed, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openRegisterFromButton(View view) {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        intent.putExtra("source", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void loadStoreLogo() {
        try {
            // An empty logoUrl skips the load. An exception while starting the load, for example
            // from a null logoUrl, is only printed.
            if (AppConfig.logoUrl.length() > 0) {
                final ImageView logoImage = findViewById(R.id.store_logo);
                ImageLoader.with(this)
                        .load(AppConfig.logoUrl)
                        .error(R.drawable.ic_splash)
                        .into(logoImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                android.util.Log.e("Image error", "couldn't load " + AppConfig.logoUrl);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from validateInput, after the fields have been checked. Exceptions from either
     * login path are printed and the screen stays as it is.
     */
    private void attemptLogin() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (email == null || password == null)
            return;

        try {
            if (AppConfig.platform.equals("Shopify"))
                loginWithShopify();
            else
                loginWithApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginWithShopify() {
        try {
            // The button spinner marks this path; loginWithApi uses the modal progress dialog
            // instead.
            loginButton.startLoading();
            ShopifyClient.login(
                    emailField.getText().toString(),
                    passwordField.getText().toString(),
                    new ResponseCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // On success, customer tags are updated first. Store credits are
                            // fetched only when a current user exists and either credits feature
                            // is on.
                            ApiClient.updateCustomerTags();
                            if (User.getCurrentUser() != null && (AppState.rewardifyEnabled || AppState.flitsEnabled)) {
                                ApiClient.fetchStoreCredits();
                            }
                            Analytics.trackLogin(LoginActivity.this);
                            // The e-mail comes from the returned user and the password from the
                            // field. A later onCreate reads the e-mail back to prefill the form.
                            PrefsHelper.putString("CustomerEmailPrefs", user.email);
                            PrefsHelper.putString("CustomerPassword", passwordField.getText().toString());
                            CartHelper.loginCustomer(LoginActivity.this);

                            // Only an exact lowercase "cart" source leads on to checkout. For any
                            // other source the activity just finishes after the success animation.
                            if (source.equals("cart")) {
                                // When the current screen is already active, the order summary
                                // opens at once. Otherwise the address is resolved first: the
                                // default address is applied, then the address list if there are
                                // any, and the new-address form when there are none.
                                if (AppState.getCurrentScreen().active) {
                                    Intent intent = new Intent(LoginActivity.this, OrderSummaryActivity.class);
                                    intent.putExtra("source", source);
                                    startActivity(intent);
                                } else {
                                    if (User.getCurrentUser().defaultAddress != null) {
                                        AppState.getCurrentScreen().setAddress(User.getCurrentUser().defaultAddress);
                                        Intent intent = new Intent(LoginActivity.this, OrderSummaryActivity.class);
                                        intent.putExtra("source", source);
                                        startActivity(intent);
                                    } else if (user.addresses.size() > 0) {
                                        Intent intent = new Intent(LoginActivity.this, MyAddressActivity.class);
                                        intent.putExtra("source", source);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(LoginActivity.this, NewAddressActivity.class);
                                        intent.putExtra("userDetail", "New User");
                                        intent.putExtra("source", source);
                                        startActivity(intent);
                                    }
                                }
                            }

                            // Moves to the UI thread, so the Handler created in showLoginSuccess
                            // is tied to the main looper.
                            runOnUiThread(() -> showLoginSuccess());
                        }

                        private void showLoginSuccess() {
                            loginButton.showSuccess();
                            // The 1500 ms delay lets the success state stay visible before the
                            // activity closes.
                            new Handler().postDelayed(() -> finishLogin(), 1500);
                        }

                        private void finishLogin() {
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void onError(String errors) {
                            // Errors are posted to the main looper because the toasts and view
                            // changes in showLoginFailure must run on the UI thread.
                            new Handler(Looper.getMainLooper()).post(() -> showLoginFailure(errors));
                        }

                        private void showLoginFailure(String errors) {
                            showLoginError();
                            try {
                                // The check is case-sensitive and needs all three substrings.
                                // "login attempt limit exceeded" gets the limit message; "Login
                                // attempt limit" lacks lowercase "login" and gets the
                                // invalid-credentials message. A null errors string throws here
                                // and also falls back to that message.
                                if (errors.contains("login") && errors.contains("attempt") && errors.contains("limit")) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_limit_exceeded_msg), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_credentials_message), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_credentials_message), Toast.LENGTH_LONG).show();
                            }

                            // The password is cleared after a failure and the e-mail is kept for
                            // the next try.
                            passwordField.setText("");
                            dismissProgress();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request sends email, password and appid as JSON. If a put fails, the exception is
     * printed and the request is still sent with whatever keys were added.
     */
    private void loginWithApi() {
        showProgress();
        JSONObject body = new JSONObject();
        try {
            body.put("email", emailField.getText().toString());
            body.put("password", passwordField.getText().toString());
            body.put("appid", AppConfig.appIdentifier);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The login endpoint is built from AppConfig.baseUrl plus "/v1/login".
        ApiClient.fetchJson(AppConfig.baseUrl + "/v1/login", body, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject response) {
                // The dialog is closed before the response is parsed, so a parse error still
                // leaves the screen usable.
                dismissProgress();

                try {
                    // The routing below reads User.getCurrentUser() right after this call, so it
                    // depends on fromJson setting the current user from the response.
                    User.fromJson(response);
                    // The saved e-mail is read back from the request body, so it is the text the
                    // user typed, not a value from the response.
                    PrefsHelper.putString("CustomerEmailPrefs", body.getString("email"));
                    PrefsHelper.putString("CustomerPassword", passwordField.getText().toString());

                    // Unlike the Shopify path, this path never goes straight to the order summary.
                    // It always resolves the address first: the default address, then the address
                    // list, then a new-address form.
                    if (source.equals("cart")) {
                        if (User.getCurrentUser().defaultAddress != null) {
                            AppState.getCurrentScreen().setAddress(User.getCurrentUser().defaultAddress);
                            Intent intent = new Intent(LoginActivity.this, OrderSummaryActivity.class);
                            intent.putExtra("source", source);
                            startActivity(intent);
                        } else if (User.getCurrentUser().addresses.size() > 0) {
                            Intent intent = new Intent(LoginActivity.this, MyAddressActivity.class);
                            intent.putExtra("source", source);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, NewAddressActivity.class);
                            intent.putExtra("userDetail", "New User");
                            intent.putExtra("source", source);
                            startActivity(intent);
                        }
                    }

                    // The activity finishes for any source. If parsing or routing throws, the
                    // exception is printed and the activity stays open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errors) {
                dismissProgress();
                // Both the dialog and the button spinner are reset, so the user can try again.
                loginButton.stopLoading();
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.showMessageDialog(LoginActivity.this, getResources().getString(R.string.title_message_text), getResources().getString(R.string.login_error_message));
                // Confirming the error dialog closes the login screen; cancelling leaves it open.
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }


    private void dismissProgress() {
        try {
            // Also checks isShowing so that a second dismiss, from a later callback or an already
            // closed dialog, does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new dialog and overwrites progressDialog.
     */
    private void showProgress() {
        try {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.template_progress_popup, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setView(popupView);
            // Not cancelable, so back and outside taps do not close it; only dismissProgress does.
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and takes no other action.
        finish();
    }

    /**
     * Called by MyLoadingButton when it is tapped. If validation fails, the spinner is stopped
     * here; once a login has started, the login callbacks control the button.
     */
    @Override
    public void onButtonClick() {
        if (!validateInput()) {
            loginButton.stopLoading();
        }
    }

    /**
     * Checks run in order: an empty e-mail, then an empty password, then e-mail format. Only the
     * first failing check shows a toast. Returns true only after attemptLogin has been called.
     */
    private boolean validateInput() {
        String emailText = emailField.getText().toString();
        String passwordText = passwordField.getText().toString();

        if (emailText.isEmpty())
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_your_email_message), Toast.LENGTH_LONG).show();
        else if (passwordText.isEmpty())
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_your_password_message), Toast.LENGTH_LONG).show();
        else if (StringUtils.isValidEmail(emailText)) {
            attemptLogin();
            return true;
        } else
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_email_message), Toast.LENGTH_LONG).show();

        return false;
    }

    /**
     * Must run before the listener is needed, because it registers this activity as the button's
     * click listener.
     */
    private void setupLoginButton() {
        try {
            // The buy-button colour is applied only if the background is a GradientDrawable. A
            // different type, or a colour that cannot be parsed, is silently ignored and the
            // background is left as it is.
            GradientDrawable drawable = (GradientDrawable) loginButton.getBackground();
            drawable.setColor(Color.parseColor(AppConfig.buyButtonColor));
        } catch (Exception ignored) {
        }
        try {
            loginButton.setMyButtonClickListener(this);
            // Sets a 300 ms animation, the success and failure icons, and white label text.
            loginButton.setDuration(300)
                    .setSuccessDrawable(getDrawable(R.drawable.request_success))
                    .setFailureDrawable(getDrawable(R.drawable.request_failure))
                    .setButtonText(getResources().getString(R.string.login_button_title))
                    .setTextColor(Color.WHITE)
                    .setProgressColor(R.color.white);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * After 2000 ms the failure state is cleared so the button can be used again.
     */
    private void showLoginError() {
        loginButton.showFailure();
        new Handler().postDelayed(() -> resetLoginButton(), 2000);
    }

    private void resetLoginButton() {
        // The failure drawable is replaced with transparent before the reset. setupLoginButton
        // runs only in onCreate, so the replacement stays for the rest of this activity's life.
        loginButton.setFailureDrawable(getDrawable(R.color.transparent));
        loginButton.reset();
    }
}
