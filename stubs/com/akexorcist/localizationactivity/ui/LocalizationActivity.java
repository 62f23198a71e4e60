// Stand-in for the localization library's LocalizationActivity: an AppCompatActivity whose
// setLanguage(String) keeps the language and applies it to this activity's resources. The app
// calls it before super.onCreate, so the views it inflates are in that language.
package com.akexorcist.localizationactivity.ui;

import android.support.v7.app.AppCompatActivity;

import com.akexorcist.localizationactivity.a.c_2;

public class LocalizationActivity extends AppCompatActivity {

    public final void setLanguage(String language) {
        c_2.setLanguage(this, language);
        // No recreate here, unlike the library.
        c_2.apply(this);
    }
}
