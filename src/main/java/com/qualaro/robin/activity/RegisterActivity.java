/*
 * Collects sign-up details and creates a customer account, either through ShopifyClient when
 * AppConfig.platform is "Shopify" or through ApiClient.fetchJson to the store's "/v1/register"
 * endpoint otherwise. onCreate binds the fields, reads the "source" and "guestcheckout" extras and
 * switches between full registration and guest mode, where the name and password fields are hidden
 * and a random password is filled in. A tap on registerButton reaches onButtonClick, which
 * validates the input for the active platform and starts one of the two request paths. On success
 * the email and password go into PrefsHelper under the keys SplashScreenActivity reads for
 * auto-login, and a "cart" source leads on to NewAddressActivity. Failures either animate the
 * button back to idle or show a dialog.
 */
package com.qualaro.robin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.User;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.CartHelper;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.api.ShopifyClient;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.ButtonLoadingCircular.MyLoadingButton;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontTextView;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the button's listener interface so that a tap on registerButton is delivered to
 * onButtonClick.
 */
public class RegisterActivity extends LocalizationActivity implements MyLoadingButton.ButtonActionListener {


    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText emailEditText;
    EditText passwordEditText;
    EditText phoneEditText;

    FontTextView loginTextView;
    FontTextView alreadyAccountText;
    LinearLayout loginLayout;
    MyLoadingButton registerButton;

    /**
     * Normalised to "" in onCreate when the extra is absent, so the later source.equals("cart")
     * checks cannot meet null.
     */
    String source = "";
    AlertDialog progressDialog;

    /**
     * Read from the "guestcheckout" extra with a default of false; it relaxes the Shopify
     * validation and is forwarded to NewAddressActivity.
     */
    Boolean guestCheckout = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstaceState) {

        // The language is chosen before super.onCreate and before the layout is inflated, so the
        // strings loaded below come from that locale.
        setLanguage(LanguageUtils.getLanguage());

        super.onCreate(savedInstaceState);
        setContentView(R.layout.activity_register);
        firstNameEditText = (EditText) findViewById(R.id.user_first_name);
        lastNameEditText = (EditText) findViewById(R.id.user_last_name);
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        passwordEditText = (EditText) findViewById(R.id.user_password);
        phoneEditText = (EditText) findViewById(R.id.user_phonenumber);
        loginTextView = (FontTextView) findViewById(R.id.login_textview);
        alreadyAccountText = (FontTextView) findViewById(R.id.already_account_text);
        loginLayout = (LinearLayout) findViewById(R.id.linear);
        registerButton = (MyLoadingButton) findViewById(R.id.register_button);

        // Must run after registerButton is found; the button text it sets is replaced below by the
        // guest or register text.
        setupRegisterButton();

        Analytics.trackScreen(getResources().getString(R.string.screen_register));

        loginTextView.setTextColor(Color.parseColor(AppConfig.accentColor));

        loginLayout.setOnClickListener(view -> goToLogin(view));

        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        guestCheckout = intent.getBooleanExtra("guestcheckout", false);

        if (source == null)
            source = "";

        // Guest mode hides the name and password fields but fills the password with 10 random
        // characters, so registerCustomer still receives a non-empty password while the names stay
        // empty.
        if (guestCheckout) {
            loginTextView.setVisibility(View.GONE);
            alreadyAccountText.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.GONE);
            firstNameEditText.setVisibility(View.GONE);
            lastNameEditText.setVisibility(View.GONE);
            passwordEditText.setText(generateRandomString(10));
            registerButton.setButtonText(getResources().getString(R.string.proceed_text));
            StringUtils.setActivityTitle(this, getResources().getString(R.string.title_guest_checkout));
        } else {
            loginTextView.setVisibility(View.VISIBLE);
            alreadyAccountText.setVisibility(View.VISIBLE);
            lastNameEditText.setVisibility(View.VISIBLE);
            firstNameEditText.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.VISIBLE);
            registerButton.setButtonText(getResources().getString(R.string.register_text));
            StringUtils.setActivityTitle(this, getResources().getString(R.string.title_activity_register));
        }

        // Any failure, such as a background that is not a GradientDrawable or a colour string that
        // will not parse, is swallowed and the button keeps its default look.
        try {
            GradientDrawable buttonShape = (GradientDrawable) registerButton.getBackground();
            buttonShape.setColor(Color.parseColor(AppConfig.buyButtonColor));
        } catch (Exception e) {
        }

        loadStoreLogo();
        // Runs after the buyButtonColor fill above, so when both colours parse the button ends up
        // in accentColor.
        updateButtonColor();

    }


    /**
     * Replaces this screen with LoginActivity and finishes, so Back does not return here; the
     * login screen is given an empty source.
     */
    private void goToLogin(View view) {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        intent.putExtra("source", "");
        startActivity(intent);
        finish();
    }

    /**
     * The logo is requested only when logoUrl is non-empty; ic_splash is shown on load failure,
     * and any exception, for example a null logoUrl, is printed and ignored.
     */
    private void loadStoreLogo() {

        try {
            if (AppConfig.logoUrl.length() > 0) {
                ImageView storeLogo = (ImageView) findViewById(R.id.store_logo);
                ImageLoader
                        .with(this)
                        .load(AppConfig.logoUrl)
                        .error(R.drawable.ic_splash)
                        .into(storeLogo, new com.squareup.picasso.Callback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("Image error", "couldn't load " + AppConfig.logoUrl);
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void updateButtonColor() {

        try {

            GradientDrawable buttonShape = (GradientDrawable) registerButton.getBackground();
            buttonShape.setColor(Color.parseColor(AppConfig.accentColor));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The dialog exists only after showProgressDialog has run, so the null check covers calls made
     * before any request started.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites progressDialog, so only the
     * latest one can be dismissed by hideProgressDialog.
     */
    private void showProgressDialog() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View body = layoutInflater.inflate(R.layout.template_progress_popup, null, false);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            alertDialog.setView(body);
            alertDialog.setCancelable(false);
            progressDialog = alertDialog.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The button enters its loading state here; success ends in the success animation and finish,
     * while an error ends in the failure animation and a reset.
     */
    private void registerUser(String firstName, String lastName, String email, String password) {
        registerButton.startLoading();

        ShopifyClient.registerCustomer(firstName, lastName, email, password, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User user) {
                ApiClient.updateCustomerTags();

                // Store credits are fetched only when a current user exists and at least one of
                // the two store-credit flags in AppState is on.
                if (User.getCurrent() != null) {
                    if (AppState.rewardifyEnabled || AppState.flitsEnabled) {
                        ApiClient.fetchStoreCredits();
                    }
                }

                // Saved under the same keys that SplashScreenActivity reads to log in again on the
                // next launch.
                PrefsHelper.putString("CustomerEmailPrefs", email);
                PrefsHelper.putString("CustomerPassword", password);
                CartHelper.loginCustomer(RegisterActivity.this);

                // Navigate as per source
                if (source.equals("cart")) {
                    Intent intent = new Intent(RegisterActivity.this, NewAddressActivity.class);
                    intent.putExtra("userDetail","New User");
                    intent.putExtra("guestcheckout", guestCheckout);
                    intent.putExtra("source", source);
                    startActivity(intent);
                }
                // The callback is not assumed to run on the main thread, so the button animation
                // is posted to the UI thread.
                runOnUiThread(() -> showSuccessAndFinish());
            }

            // Show success, then finish after a delay
            private void showSuccessAndFinish() {
                registerButton.showSuccess();
                // Created inside the UI-thread runnable, so this Handler posts to the main looper.
                new Handler().postDelayed(() -> finishActivity(), 1500); // 1.5 seconds
            }

            private void finishActivity() {
                finish();
            }

            @Override
            public void onError(String error) {

                // A main-looper Handler is used because the error may arrive on a background
                // thread and the toast and button animation need the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    showError(error);
                });
                Log.d("Register error", error);
            }

            private void showError(String error) {
                // Shows the failure state for 2 seconds before the button resets, so the user can
                // tap again.
                handleRegisterFailure();
                Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Registration path for platforms other than Shopify; unlike registerUser it also sends the
     * phone number and uses the modal progress dialog instead of the button spinner.
     */
    private void submitRegistration() {
        this.showProgressDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("email", emailEditText.getText().toString());
            params.put("password", passwordEditText.getText().toString());
            params.put("appid", AppConfig.appIdentifier);
            params.put("first_name", firstNameEditText.getText().toString());
            params.put("last_name", lastNameEditText.getText().toString());
            params.put("phone", phoneEditText.getText().toString());


        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ApiClient.fetchJson(AppConfig.baseUrl + "/v1/register", params, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject json) {
                hideProgressDialog();
                try {
                    // The User is built from the current field text rather than from the response;
                    // User.applyUserId then takes its id from the returned JSON.
                    User user = new User();
                    user.email = emailEditText.getText().toString();
                    user.firstName = firstNameEditText.getText().toString();
                    user.lastName = lastNameEditText.getText().toString();
                    user.password = passwordEditText.getText().toString();
                    User.applyUserId(json, user);

                    PrefsHelper.putString("CustomerEmailPrefs", emailEditText.getText().toString());
                    PrefsHelper.putString("CustomerPassword", passwordEditText.getText().toString());
                    // Navigate as per source
                    if (source.equals("cart")) {
                        Intent intent = new Intent(RegisterActivity.this, NewAddressActivity.class);
                        intent.putExtra("source", source);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
                // The server's error text is not shown; a fixed message appears, confirming closes
                // the screen and cancelling leaves it open.
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.showMessageDialog(RegisterActivity.this,
                        getResources().getString(R.string.title_message_text),
                        getResources().getString(R.string.reg_error_message));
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


    /**
     * Draws each character uniformly from the 62 letters and digits using SecureRandom; length 10
     * gives 10 characters, while 0 or a negative length gives "".
     */
    public String generateRandomString(int length) {
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public void onButtonClick() {
        // Shopify path: because && binds tighter than ||, the test is (first name, last name and
        // password all non-empty) || guestCheckout, so guest mode skips those three checks but the
        // email format is still checked.
        if (AppConfig.platform.equals("Shopify")) {

            String firstName = firstNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            boolean isValid = true;

            if ((firstName.length() > 0) && (lastName.length() > 0) && (password.length() > 0) || guestCheckout) {
                if (StringUtils.isValidEmail(email)) {
                    registerUser(firstName, lastName, email, password);
                } else {
                    isValid = false;
                    Toast.makeText(this, getResources().getString(R.string.invalid_email_message), Toast.LENGTH_LONG).show();
                }
            } else {
                // Only the first missing field is reported, in the order first name, last name,
                // email, password; with both names filled and password empty, an empty email shows
                // the email message instead of the password one.
                isValid = false;
                if (firstName.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.enter_your_first_name_message), Toast.LENGTH_LONG).show();
                } else if (lastName.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.enter_your_last_name_message), Toast.LENGTH_LONG).show();
                } else if (email.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.enter_your_email_message), Toast.LENGTH_LONG).show();
                } else if (password.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.enter_your_password_message), Toast.LENGTH_LONG).show();
                }
            }

            // Invalid input stops the spinner here; a valid submission leaves it running until
            // registerUser's callbacks end it.
            if (!isValid)
                registerButton.stopLoading();

        } else {
            // Other platforms require email, password, first and last name to be non-empty
            // (comparing with "" ignoring case is just an emptiness test); phone is optional and
            // the email format is not checked.
            if (!emailEditText.getText().toString().equalsIgnoreCase("") && !passwordEditText.getText().toString().equalsIgnoreCase("") &&
                    !firstNameEditText.getText().toString().equalsIgnoreCase("") && !lastNameEditText.getText().toString().equalsIgnoreCase("")) {
                submitRegistration();
            } else {
                Toast.makeText(this, getResources().getString(R.string.enter_all_fields_text), Toast.LENGTH_LONG).show();
                registerButton.stopLoading();
            }
        }
    }


    /**
     * Sets the initial fill and registers this activity as the click listener, then sets up the
     * 300 duration, the success and failure drawables and white text.
     */
    private void setupRegisterButton(){

        try {
            GradientDrawable buttonShape = (GradientDrawable) registerButton.getBackground();
            buttonShape.setColor(Color.parseColor(AppConfig.buyButtonColor));
        } catch (Exception e){
            e.printStackTrace();
        }

        registerButton.setMyButtonClickListener(this);
        registerButton
                .setDuration(300)
                .setSuccessDrawable(getDrawable(R.drawable.request_success))
                .setFailureDrawable(getDrawable(R.drawable.request_failure))
                .setButtonText(getResources().getString(R.string.register_button_title))
                .setTextColor(Color.WHITE)
                .setProgressColor(R.color.white);

    }

    private void handleRegisterFailure(){
        registerButton.showFailure();
        new Handler().postDelayed(this::resetRegisterButton, 2000);
    }
    /**
     * The failure drawable is swapped for the transparent colour before the button returns to its
     * idle state.
     */
    private void resetRegisterButton(){
        registerButton.setFailureDrawable(getDrawable(R.color.transparent));
        registerButton.reset();
    }
}
