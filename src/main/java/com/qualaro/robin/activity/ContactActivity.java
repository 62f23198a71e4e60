/*
 * Builds a contact screen from the "contact-page" object of AppConfig.remoteConfig. onCreate reads
 * the mail, phone, title, subject and maps URL into fields, fills the views and shows or hides
 * them, then lets non-empty LanguageUtils strings override the config text. Each entry of
 * "dynamiclists" is parsed into a SectionData of Property items, and addListSection inflates the
 * first two into two fixed containers. setupToolbar and the click listeners run after all parsing,
 * so they see the parsed pageTitle, darkText and contact strings, or their defaults if parsing
 * stopped early.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Property;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends LocalizationActivity {
    FontTextView storeAddress, phoneNumberView, extraPhoneNumberView, emailId,quirkyTitle;
    FontTextView appNameTextView, quirkyDescription, contactLayoutTextView, dynamicLayoutTextView;
    ImageView backgroundImage;
    CircleImageView storeLogo;
    LinearLayout contactLayout, dynamicLayout,extraCallLayout;
    /**
     * Defaulting to empty strings keeps the click handlers and setupToolbar working with non-null
     * values even when parsing throws before these are assigned.
     */
    String supportMail = "", phone = "",extraPhone = "", mapsUrl = "", mailSubject = "", pageTitle = "";
    /**
     * Read both here in onCreate and later in setupToolbar, so it must be set before setupToolbar
     * runs.
     */
    Boolean darkText = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the language is applied before the
        // layout is inflated.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        quirkyDescription = findViewById(R.id.quirky_description_textview);
        quirkyTitle = findViewById(R.id.quirky_description_title);
        appNameTextView = findViewById(R.id.app_name_textview);
        storeAddress = findViewById(R.id.store_address);
        phoneNumberView = findViewById(R.id.phone_number);
        extraPhoneNumberView = findViewById(R.id.extra_phone_number);
        emailId = findViewById(R.id.email_id);
        dynamicLayoutTextView = findViewById(R.id.dynamic_layout_textview);
        contactLayoutTextView = findViewById(R.id.contact_layout_textview);
        backgroundImage = findViewById(R.id.bg_imageview);
        storeLogo = findViewById(R.id.store_logo);
        contactLayout = findViewById(R.id.contact_layout);
        dynamicLayout = findViewById(R.id.dynamic_layout);
        extraCallLayout = findViewById(R.id.extra_call_layout);

        LinearLayout mailLayout = findViewById(R.id.mail_layout);
        LinearLayout callLayout = findViewById(R.id.call_layout);
        LinearLayout mapLayout = findViewById(R.id.map_layout);

        try {
            // Throws JSONException if "contact-page" or any of the five required keys below is
            // missing; the outer catch then skips the rest of this block, leaving later fields at
            // their defaults.
            JSONObject contactDetails = AppConfig.remoteConfig.getJSONObject("contact-page");
            supportMail = contactDetails.getString("supportmail");
            phone = contactDetails.getString("phonenumber");
            pageTitle = contactDetails.getString("pagetitle");
            mailSubject = contactDetails.getString("mailsubject");
            mapsUrl = contactDetails.getString("mapsurl");
            // Optional key: when absent the light (white-text) styling is kept.
            if(contactDetails.has("darkText")){
                darkText = contactDetails.getBoolean("darkText");
            }

            // Dark mode recolours the text views and swaps the three row icons for dark variants.
            if(darkText){
                appNameTextView.setTextColor(getResources().getColor(R.color.primary_text_color));
                emailId.setTextColor(getResources().getColor(R.color.primary_text_color));
                phoneNumberView.setTextColor(getResources().getColor(R.color.primary_text_color));
                storeAddress.setTextColor(getResources().getColor(R.color.primary_text_color));
                extraPhoneNumberView.setTextColor(getResources().getColor(R.color.primary_text_color));

                ImageView phoneImage = findViewById(R.id.phone_imageview);
                ImageView locationImage = findViewById(R.id.location_imageview);
                ImageView mailImage = findViewById(R.id.mail_imageview);

                try {
                    ImageLoader.with(this).load(R.drawable.ic_phone_dark).into(phoneImage);
                    ImageLoader.with(this).load(R.drawable.ic_location_dark).into(locationImage);
                    ImageLoader.with(this).load(R.drawable.ic_mail_dark).into(mailImage);
                }catch (Exception e) {
                    e.printStackTrace();

                    // fall back to setting the drawables directly if loading them fails
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        phoneImage.setImageDrawable(getDrawable(R.drawable.ic_phone_dark));
                        locationImage.setImageDrawable(getDrawable(R.drawable.ic_location_dark));
                        mailImage.setImageDrawable(getDrawable(R.drawable.ic_mail_dark));
                    }
                }
            }


            emailId.setText(supportMail);

            // The threshold is more than one character, so a one-character address such as "-"
            // counts as absent and hides the map row.
            if (contactDetails.getString("address").length() > 1) {
                storeAddress.setText(contactDetails.getString("address"));
                mapLayout.setVisibility(View.VISIBLE);
            } else {
                mapLayout.setVisibility(View.GONE);
            }
            // Same rule as the address: a phone string of length 0 or 1 hides the call row.
            if (phone.length() > 1) {
                phoneNumberView.setText(phone);
                callLayout.setVisibility(View.VISIBLE);
            }
            else {
                callLayout.setVisibility(View.GONE);
            }

            // When the key is absent, extraCallLayout keeps whatever visibility the layout file
            // gives it.
            if(contactDetails.has("extra_phonenumber")){
                extraPhone = contactDetails.getString("extra_phonenumber");
                if (extraPhone.length() > 1) {
                    extraPhoneNumberView.setText(extraPhone);
                    extraCallLayout.setVisibility(View.VISIBLE);
                }
                else {
                    extraCallLayout.setVisibility(View.GONE);
                }
            }

            // Unlike address and phone, a single character here is enough to show the app name.
            if (contactDetails.getString("appname").length() > 0) {
                appNameTextView.setText(contactDetails.getString("appname"));
                appNameTextView.setVisibility(View.VISIBLE);
            } else {
                appNameTextView.setVisibility(View.GONE);
            }

            // "quirkydescription" is read only when the title is non-empty; an empty title hides
            // both views.
            if (contactDetails.getString("quirkytitle").length() > 0) {
                quirkyTitle.setText(contactDetails.getString("quirkytitle"));
                quirkyDescription.setText(contactDetails.getString("quirkydescription"));
            } else {
                quirkyTitle.setVisibility(View.GONE);
                quirkyDescription.setVisibility(View.GONE);
            }

            // Localized values are applied after the config values, so any non-empty one wins and
            // can re-show a view hidden just above; exceptions here are caught locally so the rest
            // of setup continues.
            try {
                String quirkyTitleValue = LanguageUtils.getLocalizedString("static_key_quirky_title");
                if (quirkyTitleValue.length() > 0){
                    quirkyTitle.setText(quirkyTitleValue);
                    quirkyTitle.setVisibility(View.VISIBLE);
                }
                String quirkyDescriptionValue = LanguageUtils.getLocalizedString("static_key_quirky_description");
                if (quirkyDescriptionValue.length() > 0){
                    quirkyDescription.setText(quirkyDescriptionValue);
                    quirkyDescription.setVisibility(View.VISIBLE);
                }

                // setupToolbar reads pageTitle later, so this override reaches the toolbar title.
                String localizedTitle = LanguageUtils.getLocalizedString("static_key_contact_page_title");
                if (localizedTitle.length() > 0){
                    pageTitle = localizedTitle;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // bgColor is read only when "hideBgImage" is present; in that case "bgColor" must
                // exist too, or the JSONException is caught below and the logo load is skipped as
                // well.
                Boolean hideBgImage = false;
                String bgColor = "";

                if(contactDetails.has("hideBgImage")){
                    hideBgImage = contactDetails.getBoolean("hideBgImage");
                    bgColor = contactDetails.getString("bgColor");
                }

                if(hideBgImage){
                    // An invalid colour string makes Color.parseColor throw
                    // IllegalArgumentException, which the JSONException catch below does not take,
                    // so it reaches the outer catch and the dynamic lists are not built.
                    if(bgColor.length() > 0) {
                        backgroundImage.setBackgroundColor(Color.parseColor(bgColor));
                    }
                }else {
                    ImageLoader.with(this).load(contactDetails.getString("bgimageurl")).into(backgroundImage);
                }
                // The logo is loaded in both branches of the background choice.
                ImageLoader.with(this).load(contactDetails.getString("imageurl")).into(storeLogo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every section is parsed, but only indexes 0 and 1 are displayed; a section missing
            // "title", "textsize" or "data" throws to the outer catch and ends the loop.
            for (int i = 0; i < contactDetails.getJSONArray("dynamiclists").length(); i++) {
                JSONObject object = contactDetails.getJSONArray("dynamiclists").getJSONObject(i);
                SectionData sectionData = new SectionData();
                sectionData.title = object.getString("title");

                try {
                    // The title is copied into "name" because getLocalizedString is given the whole
                    // object here, just as it is for item objects below.
                    object.put("name",sectionData.title);
                    String localizedTitle = LanguageUtils.getLocalizedString(object);
                    if (localizedTitle.length() > 0){
                        sectionData.title = localizedTitle;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Used later as a size in sp units, e.g. 14 gives 14sp text.
                sectionData.textSize = object.getInt("textsize");
                sectionData.items = new ArrayList<>();
                for (int j = 0; j < object.getJSONArray("data").length(); j++) {
                    JSONObject itemObj = object.getJSONArray("data").getJSONObject(j);
                    Property item = new Property();

                    // Not wrapped in its own try, so an exception here aborts the whole loop via
                    // the outer catch.
                    String localizedItemTitle = LanguageUtils.getLocalizedString(itemObj);
                    if (localizedItemTitle.length() > 0){
                        item.setName(localizedItemTitle);
                    } else {
                        item.setName(itemObj.getString("name"));
                    }

                    item.setType(itemObj.getString("type"));
                    item.setValue(itemObj.getString("value"));
                    // "imageUrl" takes precedence; if neither spelling exists, getString throws
                    // and the loop stops.
                    if(itemObj.has("imageUrl")){
                        item.setImageUrl(itemObj.getString("imageUrl"));
                    }else {
                        item.setImageUrl(itemObj.getString("imageurl"));
                    }
                    sectionData.items.add(item);
                }


                // the layout only has room for the first two sections
                if (i < 2) {
                    // The index selects the container inside addListSection: 0 for contactLayout,
                    // 1 for dynamicLayout.
                    addListSection(sectionData, i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed after the try block so the toolbar and listeners are set up even when parsing
        // fails.
        setupToolbar();
        extraCallLayout.setOnClickListener(this::onExtraCallClick);
        callLayout.setOnClickListener(this::onPhoneClick);
        mailLayout.setOnClickListener(this::onMailClick);
        mapLayout.setOnClickListener(this::onMapClick);
    }

    private void onExtraCallClick(View view) {
        dialPhone(extraPhone);
    }

    private void onPhoneClick(View view) {
        dialPhone(phone);
    }

    private void onMailClick(View view) {
        sendMail(supportMail, mailSubject);
    }

    private void onMapClick(View view) {
        // Uses the same more-than-one-character rule as the address before opening the URL.
        if (mapsUrl.length() > 1) {
            openUrl(mapsUrl);
        }
    }

    /**
     * Inflates one row per item and appends it to the container chosen by i; the section heading
     * is set on each pass, so an empty items list leaves the heading unchanged.
     */
    private void addListSection(SectionData section, int i) {
        try {
            for (Property item : section.items) {
                View listItem = View.inflate(this, R.layout.template_contact_list, null);
                FontTextView itemTextView = listItem.findViewById(R.id.item_textview);
                ImageView leftImage = listItem.findViewById(R.id.item_imageview);
                LinearLayout divider = listItem.findViewById(R.id.divider_layout);
                LinearLayout itemLayout = listItem.findViewById(R.id.contact_item_layout);

                if (item.getImageUrl().length() > 0) {
                    ImageLoader.with(this).load(item.getImageUrl()).into(leftImage);
                    leftImage.setVisibility(View.VISIBLE);
                } else {
                    leftImage.setVisibility(View.GONE);
                }
                itemTextView.setText(item.getName());
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,section.textSize);

                // Reference comparison with the last list entry: with three items only the third
                // row loses its divider.
                if (item == section.items.get(section.items.size() - 1)) {
                    divider.setVisibility(View.GONE);
                }

                if(i == 0){
                    contactLayoutTextView.setText(section.title);
                    contactLayout.addView(listItem);

                }else if(i == 1){
                    dynamicLayoutTextView.setText(section.title);
                    dynamicLayout.addView(listItem);
                }
                // Each row captures its own item, so a tap dispatches on that item's type.
                itemLayout.setOnClickListener(view -> onItemClick(item, view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "url" opens the value in BrowserActivity, and "eUrl" hands it to an external app. "mail",
     * "phone" and "sms" ignore the item value and use the page-level supportMail and phone.
     * Unknown types do nothing, and exceptions from startActivity are caught here.
     */
    private void onItemClick(Property item, View view) {
        try {
            if (item.getType().equals("url")) {
                Intent intent = new Intent(ContactActivity.this, BrowserActivity.class);
                intent.putExtra("screenName", item.getName());
                intent.putExtra("url", item.getValue());
                startActivity(intent);
            } else if (item.getType().equals("eUrl")) {
                openUrl(item.getValue());
            } else if (item.getType().equals("mail")) {
                sendMail(supportMail, mailSubject);
            } else if (item.getType().equals("phone")) {
                dialPhone(phone);
            } else if (item.getType().equals("sms")) {
                sendSms(phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMail(String email, String subject) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        // EXTRA_EMAIL takes a String array of recipients; the chooser lets the user pick the mail
        // app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    private void sendSms(String phone) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an "sms:" URI opens a messaging app addressed to the number.
        sendIntent.setData(Uri.parse("sms:" + phone));
        startActivity(sendIntent);
    }

    private void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with a "tel:" URI opens the dialer with the number filled in rather than
        // placing the call.
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void openUrl(String url) {
        // Uri.parse does no validation; startActivity throws ActivityNotFoundException if nothing
        // can handle the URI.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browse);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView appBarTitle;
        appBarTitle = findViewById(R.id.text_view_toolbar_title);
        try {
            setSupportActionBar(toolbar);
            // An empty pageTitle leaves the title text from the layout.
            if(pageTitle.length() > 0) {
                appBarTitle.setText(pageTitle);
            }
            // Overwritten below according to darkText.
            appBarTitle.setTextColor(Color.WHITE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Context.getDrawable(int) exists only from API 21, so older versions use the Resources
        // method.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setNavigationIcon(getDrawable(R.mipmap.ic_back_button_white));
        }else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back_button_white));
        }
        try {
            if(darkText){
                appBarTitle.setTextColor(getResources().getColor(R.color.primary_text_color));
                // SRC_ATOP tints the back icon to match the title colour.
                Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }else{
                appBarTitle.setTextColor(Color.WHITE);
                Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The status bar is set to black regardless of darkText.
        StringUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Holds one parsed "dynamiclists" entry between parsing in onCreate and rendering in
     * addListSection.
     */
    class SectionData {
        String title;
        Integer textSize;
        List<Property> items;
    }
}
