package com.qualaro.robin.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.utils.LanguageUtils;

/**
 * The address form. Extras: userDetail, source ("cart" goes on to the checkout), guestcheckout.
 */
public class NewAddressActivity extends LocalizationActivity {

    /** The state field and the state picker dialog, which StatePickerAdapter fills and closes. */
    public static EditText stateField;
    public static Dialog stateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        stateField = findViewById(R.id.state_edittext);
    }
}
