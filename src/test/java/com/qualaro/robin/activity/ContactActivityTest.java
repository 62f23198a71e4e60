/*
 * Builds a contact-page entry in AppConfig.remoteConfig, opens ContactActivity on it, and checks
 * both what the screen shows and the intent each tappable row starts. The setup method fills every
 * page key the test reads back, so each assertion in the single test maps to one key of that JSON.
 * Rows are tapped one at a time, and each tap is followed by a check of the next started intent,
 * so the taps and the checks must stay paired in order.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.StoreTest.next;
import static com.qualaro.robin.StoreTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.StoreTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    /**
     * Serves as the page's phonenumber key and as the expected tel: and sms: data, so the fixed
     * call row and the dynamic phone and sms rows are all checked against one value.
     */
    private static final String PHONE = "+912212345678";
    private ContactActivity contact;

    /**
     * Every list entry gets an empty imageUrl, so the rows under test carry only a name, a type
     * and a value.
     */
    private static JSONObject item(String name, String type, String value) throws Exception {
        return new JSONObject().put("name", name).put("type", type).put("value", value).put("imageUrl", "");
    }

    @Before
    public void open() throws Exception {
        // Runs before the page is built because the image URL below is read from StoreTest.server.
        StoreTest.start();
        // The two dynamic lists hold the row types the activity dispatches on: url and eUrl in the
        // first group, and mail, phone and sms in the second. The second group's values are empty,
        // and the checks show those rows using the page's support mail and phone number instead.
        JSONObject page = new JSONObject().put("supportmail", "care@boldme.example").put("phonenumber", PHONE)
                .put("extra_phonenumber", "+912298765432").put("pagetitle", "Reach us").put("mailsubject", "Hello")
                .put("mapsurl", "https://maps.example/?q=Bandra").put("address", "12 Hill Road, Bandra").put("appname", "BoldMe India")
                .put("quirkytitle", "We are here").put("quirkydescription", "Mon to Sat").put("darkText", true)
                .put("hideBgImage", true).put("bgColor", "#FFFFFF").put("imageurl", StoreTest.server.url() + "/img/boldmeindia.png")
                .put("dynamiclists", new JSONArray()
                        .put(new JSONObject().put("title", "Help").put("textsize", 14).put("data", new JSONArray()
                                .put(item("FAQ", "url", "https://boldme.example/faq")).put(item("Lookbook", "eUrl", "https://boldme.example/look"))))
                        .put(new JSONObject().put("title", "Talk to us").put("textsize", 14).put("data", new JSONArray()
                                .put(item("Mail", "mail", "")).put(item("Call", "phone", "")).put(item("Text", "sms", "")))));
        // Set before the activity is opened, so the page config is in place when the screen is
        // built.
        AppConfig.remoteConfig = new JSONObject().put("contact-page", page);
        contact = StoreTest.open(ContactActivity.class, new Intent());
    }

    @After
    public void stop() {
        StoreTest.stop();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Takes the index-th row of a list container and clicks its inner contact_item_layout, which
     * is the view that takes the tap rather than the row itself.
     */
    private void tap(int layout, int index) {
        ((ViewGroup) contact.findViewById(layout)).getChildAt(index).findViewById(R.id.contact_item_layout).performClick();
    }

    /**
     * Compares the action and data string of the intent next() returns; each call consumes one
     * intent, so it must follow exactly one tap.
     */
    private static void assertView(String action, String data) {
        Intent intent = next();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static void assertMail() {
        // The started intent carries the mail intent as EXTRA_INTENT, as a chooser does, so the
        // send action, recipient array and subject are read from the inner intent.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"care@boldme.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void showsTheStoresDetailsInDarkTextAndEachRowStartsItsIntent() {
        assertEquals("care@boldme.example", text(contact, R.id.email_id).getText().toString());
        assertEquals(PHONE, text(contact, R.id.phone_number).getText().toString());
        assertEquals("12 Hill Road, Bandra", text(contact, R.id.store_address).getText().toString());
        assertEquals("BoldMe India", text(contact, R.id.app_name_textview).getText().toString());
        assertEquals("We are here", text(contact, R.id.quirky_description_title).getText().toString());
        assertEquals("Reach us", text(contact, R.id.text_view_toolbar_title).getText().toString());
        assertEquals("Help", text(contact, R.id.contact_layout_textview).getText().toString());
        assertEquals("Talk to us", text(contact, R.id.dynamic_layout_textview).getText().toString());
        // darkText is true in the page, so the text views take primary_text_color; the address and
        // the extra phone number are checked as samples.
        int dark = contact.getResources().getColor(R.color.primary_text_color);
        assertEquals(dark, text(contact, R.id.store_address).getCurrentTextColor());
        assertEquals(dark, text(contact, R.id.extra_phone_number).getCurrentTextColor());

        // The fixed rows are mail, call, extra call and map, and each is checked right after its
        // click.
        contact.findViewById(R.id.mail_layout).performClick();
        assertMail();
        contact.findViewById(R.id.call_layout).performClick();
        assertView(Intent.ACTION_VIEW, "tel:" + PHONE);
        contact.findViewById(R.id.extra_call_layout).performClick();
        assertView(Intent.ACTION_VIEW, "tel:+912298765432");
        contact.findViewById(R.id.map_layout).performClick();
        assertView(Intent.ACTION_VIEW, "https://maps.example/?q=Bandra");

        // A url row opens the in-app BrowserActivity with the row's value and name as extras,
        // while the eUrl row below is handed to an outside viewer with ACTION_VIEW.
        tap(R.id.contact_layout, 0);
        Intent browser = next();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://boldme.example/faq", browser.getStringExtra("url"));
        assertEquals("FAQ", browser.getStringExtra("screenName"));
        tap(R.id.contact_layout, 1);
        assertView(Intent.ACTION_VIEW, "https://boldme.example/look");
        // The mail, phone and sms rows send to the page's support mail and phone number; sms uses
        // ACTION_SENDTO while the call uses ACTION_VIEW.
        tap(R.id.dynamic_layout, 0);
        assertMail();
        tap(R.id.dynamic_layout, 1);
        assertView(Intent.ACTION_VIEW, "tel:" + PHONE);
        tap(R.id.dynamic_layout, 2);
        assertView(Intent.ACTION_SENDTO, "sms:" + PHONE);
    }
}
