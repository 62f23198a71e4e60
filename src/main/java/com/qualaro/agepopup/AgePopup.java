/*
 * Shows a non-cancelable age-check dialog, configured from the "age_popup" object in
 * AppState.appSettings. show() reads the settings and builds the view; the date field opens a
 * DatePickerDialog whose listener computes the user's age into enteredAge. The Enter button
 * compares that age with minimumAge, stores "age_validation_flag" through PrefsHelper and calls
 * Callback.onAgeVerified; the Exit button dismisses the dialog and calls Callback.onExit.
 * isAgeVerificationRequired reads the same flag back. Call setCallback before show(), because both
 * the buttons and show's error path use the callback field.
 */
package com.qualaro.agepopup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.boldmeindia.R;
import com.qualaro.model.AppState;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class AgePopup {


    private AlertDialog dialog;
    private Activity activity;
    private Context context;

    private Calendar selectedDate;
    private Callback callback;

    private String title = "";
    private String message = "";
    private String errorMessage = "";
    private String imageUrl = "";

    /**
     * When true, the picker is built with the AgeDatePickerDialog style; otherwise the default
     * picker theme is used.
     */
    private boolean oldDatePicker = false;
    /**
     * The value -1 means the logo keeps its layout height; only a positive configured value is
     * applied, as dp.
     */
    private float imageHeight = -1;

    /**
     * Starts at 0 and changes only when a date is picked, so pressing Enter first fails unless
     * minimumAge is 0 or less.
     */
    private int enteredAge = 0;
    private int minimumAge = 18;

    private AgePopup(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public static AgePopup create(Activity activity, Context context) {
        return new AgePopup(activity, context);
    }

    /**
     * Returns the negation of the stored flag, which onEnterClicked sets to true after a passing
     * age.
     */
    public static boolean isAgeVerificationRequired() {
        return !PrefsHelper.getBoolean("age_validation_flag");
    }

    public void show() {
        try {
            // Without an "age_popup" key nothing is shown and no callback fires, so the caller
            // gets no signal.
            if (AppState.appSettings.has("age_popup")) {
                JSONObject ageSettings = AppState.appSettings.getJSONObject("age_popup");
                // A missing or mistyped key throws JSONException, and the catch below then reports
                // the user as verified without showing the dialog.
                imageHeight = ageSettings.getInt("image_height");
                title = ageSettings.getString("title");
                message = ageSettings.getString("message");
                imageUrl = ageSettings.getString("image");
                minimumAge = ageSettings.getInt("minimum_age");
                errorMessage = ageSettings.getString("error_message");
                oldDatePicker = ageSettings.getBoolean("old_date_picker");
                showPopup();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            if(callback != null){
                callback.onAgeVerified();
            }
        }
    }

    private void showPopup() {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.template_age_popup, null, false);

            FontTextView popupTitle = (FontTextView) popupView.findViewById(R.id.popup_title);
            FontTextView popupMessage = (FontTextView) popupView.findViewById(R.id.popup_message);
            FontTextView dateText = (FontTextView) popupView.findViewById(R.id.popup_date);
            FrameLayout enterButton = (FrameLayout) popupView.findViewById(R.id.enter_button);
            FrameLayout exitButton = (FrameLayout) popupView.findViewById(R.id.exit_button);
            ImageView logoImage = (ImageView) popupView.findViewById(R.id.logo_imageview);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);

            builder.setView(popupView);
            // Back presses and outside taps cannot close the dialog; only the Enter and Exit
            // handlers dismiss it.
            builder.setCancelable(false);

            popupTitle.setText(title);
            popupMessage.setText(message);

            enterButton.setOnClickListener(v -> onEnterClicked(v));
            exitButton.setOnClickListener(v -> onExitClicked(v));

            DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // getInstance() keeps the current time of day; only the year, month and day
                    // are overwritten.
                    selectedDate = Calendar.getInstance();
                    selectedDate.set(Calendar.YEAR, year);
                    selectedDate.set(Calendar.MONTH, monthOfYear);
                    selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    String dateString = sdf.format(selectedDate.getTime());
                    dateText.setText(dateString);

                    Calendar now = Calendar.getInstance();

                    // One year less if this year's birthday has not come yet
                    int diff = now.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR);
                    // Example: the years differ by 18, the months match and the birth day is one
                    // later than today, so diff becomes 17.
                    if (selectedDate.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                            (selectedDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && selectedDate.get(Calendar.DATE) > now.get(Calendar.DATE))) {
                        diff--;
                    }

                    // The age is only stored here; the check against minimumAge happens when Enter
                    // is pressed.
                    AgePopup.this.enteredAge = diff;

                }
            };

            // The same listener is passed each time the picker opens, so every pick updates
            // dateText and enteredAge.
            dateText.setOnClickListener(v -> showDatePicker(date, v));

            if (title.length() == 0) {
                popupTitle.setVisibility(View.GONE);
            }
            if (message.length() == 0) {
                popupMessage.setVisibility(View.GONE);
            }

            popupTitle.setText(title);
            popupMessage.setText(message);

            Calendar calendar = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            String dateString = sdf.format(calendar.getTime());
            // The field shows today's date at first, but enteredAge stays 0 until the user
            // actually picks a date.
            dateText.setText(dateString);

            // A separate try keeps a failure in image loading or resizing from stopping the dialog
            // from being created.
            try {
                if (imageUrl.length() > 0) {
                    ImageLoader.with(context).load(imageUrl).placeholder(R.color.p_transparent).into(logoImage);
                }
                if(imageHeight > 0){
                    logoImage.getLayoutParams().height = StringUtils.dpToPx(imageHeight);
                    logoImage.requestLayout();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // The dialog field is set only here; the button handlers check it for null before
            // dismissing.
            dialog = builder.create();
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onEnterClicked(View v) {
        try {
            // The comparison uses >=, so an age exactly equal to minimumAge passes.
            if (enteredAge >= minimumAge) {
                // Storing the flag makes later calls to isAgeVerificationRequired return false.
                PrefsHelper.putBoolean("age_validation_flag", true);
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onAgeVerified();
                }
            } else {
                // On a failing age the dialog stays open, so the user can pick another date and
                // try again.
                Toast.makeText(activity.getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exit does not store the flag, so verification is still required next time.
     */
    private void onExitClicked(View v) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (callback != null) {
                callback.onExit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener date, View v) {
        try {

            Calendar calendar = Calendar.getInstance();

            DatePickerDialog dpd;

            if(oldDatePicker){
                dpd = new DatePickerDialog(context, R.style.AgeDatePickerDialog, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }else{
                dpd = new DatePickerDialog(context, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }


            Calendar maxCalendar = Calendar.getInstance();
            // The maximum date is the current moment, so a picked birthdate can't lie in the
            // future and the computed age is never negative.
            dpd.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());

            dpd.getDatePicker().setSpinnersShown(true);

            // Reopening the picker starts at the earlier choice instead of today.
            if (selectedDate != null) {
                dpd.getDatePicker().updateDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            }
            dpd.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns this so the call can be chained after create().
     */
    public AgePopup setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * onAgeVerified runs after a passing Enter and also when reading the configuration throws;
     * onExit runs after Exit.
     */
    public interface Callback {
        void onAgeVerified();

        void onExit();
    }

}
