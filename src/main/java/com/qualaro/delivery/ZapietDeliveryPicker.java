/*
 * Drives a checkout screen's delivery picker with three modes: shipping, local delivery by zip
 * code, and store pickup. All of its views already live in the activity's layout. The constructor
 * runs initViews, which reads the delivery_options block of AppState.appSettings through
 * loadDeliveryOptions, applies the configured default mode with selectCheckoutMethod, and wires
 * the tile and date listeners. selectCheckoutMethod shows and hides sections, recolors the tiles
 * and, for local delivery or pickup, fetches a DeliveryOptions object through DeliveryHelper into
 * storeInfo. The date listener checks the chosen day against storeInfo's blackouts, day slots and
 * store closing days, then fills the time spinner and builds the deliveryDetails JSON that callers
 * read. Most steps catch exceptions and only print them, so a failure leaves the earlier screen
 * and state in place.
 */
package com.qualaro.delivery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boldmeindia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.robin.activity.StoreListActivity;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontTextView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Keeps no views in fields; each method finds its views by id on the activity again, so the
 * activity's content view must hold every zapiet id before the constructor runs.
 */
public class ZapietDeliveryPicker {

    /**
     * The one blocking progress popup shared by showProgress and dismissProgress; showProgress
     * reuses it while it is showing, so overlapping calls display a single popup.
     */
    AlertDialog progressDialog;
    /**
     * Created only when an inline store pickup fetch returns at least one store; the list click
     * listener checks it for null before using it.
     */
    private StoreAdapter storeAdapter;
    /**
     * Options from the most recent pickup fetch, zip code search or setSelectedStore call; each of
     * them overwrites it, and the date listener, showDatePicker and the store getters read
     * whichever was stored last. It is null until one of them runs.
     */
    private DeliveryHelper.DeliveryOptions storeInfo;
    /**
     * On and off image URLs for the three tiles, read from the images block; an empty string makes
     * updateImages skip loading that tile's image.
     */
    private String shippingOffImage = "", shippingOnImage = "", storePickupOffImage = "";
    private String storePickupOnImage = "", localDeliveryOffImage = "", localDeliveryOnImage = "";
    /**
     * Edge length in pixels of each tile image, converted from image_size in dp; it also serves as
     * the Glide override size, with a 40 dp fallback.
     */
    private int imageSize = 0;
    /**
     * Read from datetime_store_picker; when false, the date and time section stays hidden after a
     * store is chosen or set.
     */
    public Boolean dateTimeEnabled = true;
    /**
     * With darkMode on, selectCheckoutMethod changes only tile backgrounds and leaves text colors
     * and image tints as they were; separatePageEnabled routes pickup to StoreListActivity instead
     * of the inline list.
     */
    private boolean darkMode = false, separatePageEnabled = false;
    /**
     * Pattern for the Delivery-Date value in deliveryDetails, replaced by output_date_format; the
     * date field on screen uses its own fixed pattern.
     */
    private String dateFormat = "MMM dd, yyyy";
    /**
     * Color string passed to Color.parseColor for the selected tile; it comes from bg_color when
     * that is non-empty, otherwise from the accent color.
     */
    private String backgroundColor = "";
    /**
     * When true, local delivery mode sets the zip field's input type to plain text, replacing the
     * type the layout gave it.
     */
    private boolean textPincodeEnabled = false;
    // 0 = shipping, 1 = local delivery, 2 = store pickup
    public int checkoutMethod = 0;
    /**
     * Result handed to callers. It stays null until a valid date is chosen, resetDateTime sets it
     * back to null, and the time spinner adds Delivery-Time to it.
     */
    public JSONObject deliveryDetails = null;
    private Activity activity = null;
    private Context context = null;
    /**
     * Index into storeInfo.stores. -1 means no store is chosen, which makes getSelectedStoreInfo
     * return null; it is set to 0 when a pickup fetch lists stores.
     */
    private int selectedIndex = -1;
    /**
     * Static, so every instance shares it; it records the mode whenever a pickup fetch returns
     * stores.
     */
    private static int lastMode = -1;

    /**
     * Builds and wires the whole picker right away. activity is used for view lookups and dialogs;
     * context is used for strings, dialogs, the progress popup and Glide.
     */
    public ZapietDeliveryPicker(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        initViews();
    }

    /**
     * If storeInfo is still null or selectedIndex is -1, the exception is caught and null comes
     * back instead.
     */
    public DeliveryHelper.StoreLocation getSelectedStore() {
        try {
            return storeInfo.stores.get(selectedIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /** The store chosen on StoreListActivity's separate page; the date and time are picked next. */
    public void setSelectedStore(DeliveryHelper.DeliveryOptions options, int index) {
        // Replaces any fetched options with the ones from the separate page, so later date checks
        // use that page's blackouts, slots and store list.
        storeInfo = options;
        selectedIndex = index;
        // Only the date section is revealed here; the time row stays hidden, as resetDateTime left
        // it, until a valid date is picked.
        activity.findViewById(R.id.zapiet_date_time_linearlayout).setVisibility(dateTimeEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the chosen store's postal fields into a new Address and stores the company name as
     * the address id; returns null only while selectedIndex is -1.
     */
    public Address getSelectedStoreInfo() {
        if (selectedIndex != -1) {
            Address address = new Address();
            DeliveryHelper.StoreLocation location = storeInfo.stores.get(selectedIndex);
            address.setAddress1(location.getAddress1());
            address.setAddress2(location.getAddress2());
            address.setCity(location.getCity());
            address.setCountry(location.getCountry());
            address.setZip(location.getPostalCode());
            address.setState(location.getState());
            address.setAddressId(location.getCompanyName());
            address.setZip(location.getPostalCode());
            return address;
        }
        return null;
    }

    private void initViews() {
        // Lookups happen before the enabled check, because both branches need this layout and the
        // container.
        final LinearLayout deliveryOptionLayout = activity.findViewById(R.id.zapiet_choose_delivery_option_layout);
        RelativeLayout zapietContainer = activity.findViewById(R.id.zapietContainer);
        // The picker is built only with delivery options on; otherwise the whole container is hidden and no
        // listeners are attached.
        if (AppState.deliveryOptionsEnabled) {
            deliveryOptionLayout.setVisibility(View.VISIBLE);
            zapietContainer.setVisibility(View.VISIBLE);
            LinearLayout storePickupLayout, shippingLayout, localDeliveryLayout;
            FontTextView shippingText, localDeliveryText, storePickupText;
            LinearLayout timeLayout;
            final EditText datePicker;
            storePickupLayout = activity.findViewById(R.id.zapiet_store_pickup_layout);
            shippingLayout = activity.findViewById(R.id.zapiet_shipping_layout);
            localDeliveryLayout = activity.findViewById(R.id.zapiet_local_delivery_layout);
            shippingText = activity.findViewById(R.id.zapiet_shipping_text);
            localDeliveryText = activity.findViewById(R.id.zapiet_local_delivery_text);
            storePickupText = activity.findViewById(R.id.zapiet_store_pickup_text);
            timeLayout = activity.findViewById(R.id.time_layout);
            datePicker = activity.findViewById(R.id.date_editText);
            // Set label values
            shippingText.setText(LanguageUtils.getLocalizedText("static_key_zapiet_shipping", context.getString(R.string.shipping_text)));
            localDeliveryText.setText(LanguageUtils.getLocalizedText("static_key_zapiet_local_delivery", context.getString(R.string.delivery_slot_text)));
            storePickupText.setText(LanguageUtils.getLocalizedText("static_key_zapiet_store_pickup", context.getString(R.string.store_pickup_text)));

            // Config must be read before a method is selected: it sets checkoutMethod, darkMode,
            // backgroundColor and the image URLs that selectCheckoutMethod and updateImages use.
            loadDeliveryOptions();
            // Applies the configured default at once; for store pickup this already starts a fetch
            // or opens StoreListActivity while the screen is being built.
            selectCheckoutMethod(checkoutMethod);
            // Captured once, so the date dialog opens on the day the picker was built each time,
            // not on the last chosen date.
            final Calendar mCalendar = Calendar.getInstance();

            shippingLayout.setOnClickListener(this::onShippingClicked);

            localDeliveryLayout.setOnClickListener(this::onLocalDeliveryClicked);

            storePickupLayout.setOnClickListener(this::onStorePickupClicked);

            // Runs the whole date check. Any failed check shows a dialog or just returns, leaving
            // the date field, time row and deliveryDetails as they were before this pick.
            final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthByYear,
                                      int dayOfMonth) {

                    String dayLiteral = new SimpleDateFormat("EEEE").format(new Date(year, monthByYear, dayOfMonth - 1));
                    // Lower-case the first letter of the day name before comparing it with the day slots.
                    dayLiteral = dayLiteral.substring(0, 1).toLowerCase() + dayLiteral.substring(1);
                    // A fresh calendar keeps the current time of day; only the year, month and day
                    // of month are replaced with the picked values.
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.set(Calendar.YEAR, year);
                    tempCal.set(Calendar.MONTH, monthByYear);
                    tempCal.set(Calendar.DATE, dayOfMonth);
                    Date chosenDate = tempCal.getTime();
                    // Format the date the same way as the blackout and minimum dates.
                    String chosenDateString = DeliveryHelper.DATE_FORMAT.format(chosenDate);
                    // Check the date against the blackout list.
                    if (!checkBlackoutDate(chosenDateString)) {
                        // Loop through the list and find the slots for the supplied day.
                        for (int index = 0; index < storeInfo.days.size(); index++) {
                            // Each day entry whose name matches is processed; the loop does not
                            // stop at the first match unless a check returns.
                            DeliveryHelper.DaySlots daySlots = storeInfo.days.get(index);
                            // A day the delivery zone left out is a null entry.
                            if (daySlots != null && dayLiteral.equals(daySlots.getDay())) {
                                // Check to see if this selected date matches the min date being used.
                                if (storeInfo.minDate != null && chosenDateString.equals(DeliveryHelper.DATE_FORMAT.format(storeInfo.minDate))
                                        && storeInfo.minDateSlots != null) {
                                    // Retrieve the valid slots for the min date.
                                    daySlots = storeInfo.minDateSlots;
                                }
                                // To avoid invalid selections we have to compare the currently selected location's work times to the chosen day.
                                if (checkoutMethod == 2) {
                                    // For pickup, selectedIndex must point into the stores of this
                                    // same storeInfo, as set by the inline list or by
                                    // setSelectedStore.
                                    DeliveryHelper.StoreLocation storeLocation = storeInfo.stores.get(selectedIndex);
                                    if (DeliveryHelper.isClosedOn(storeLocation, dayLiteral)) {
                                        // This location is closed on the chosen day. Do not allow the selection.
                                        new ConfirmDialog().showMessageDialog(activity, context.getResources()
                                                .getString(R.string.title_message_text), context.getResources()
                                                .getString(R.string.store_pickup_blackout_error_message));
                                        // Returning here ends the whole listener, so no later day
                                        // entries are tried and the previous slots stay in the
                                        // spinner.
                                        return;
                                    }
                                }
                                // Populate the time spinner with the slots obtained from the day object.
                                boolean slotsAvailable = populateTimeSpinner(daySlots);
                                if (!slotsAvailable) {
                                    // There are not time slots available for this day.
                                    new ConfirmDialog().showMessageDialog(activity, context.getResources()
                                            .getString(R.string.title_message_text), context.getResources()
                                            .getString(R.string.zapiet_delivery_slot_unavailable_message));
                                    return;
                                } else {
                                    // The on-screen date uses a fixed pattern: abbreviated month
                                    // name, two-digit day and four-digit year, whatever
                                    // output_date_format says.
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                                    datePicker.setText(sdf.format(chosenDate));
                                    // Show the time picker.
                                    timeLayout.setVisibility(View.VISIBLE);
                                    try {
                                        // The config's pattern is used only for the Delivery-Date
                                        // value sent with the order.
                                        sdf = new SimpleDateFormat(dateFormat);
                                        // Create the delivery details object.
                                        deliveryDetails = new JSONObject();
                                        deliveryDetails.put("Checkout-Method", DeliveryHelper.getCheckoutMethod(checkoutMethod));
                                        // Location id from the matched day slots; for pickup, the
                                        // store's own id replaces it a few lines below.
                                        deliveryDetails.put("Delivery-Location-Id", daySlots.getStoreId());
                                        deliveryDetails.put("Delivery-Date", sdf.format(chosenDate));
                                        if (checkoutMethod == 2) {
                                            // Add the pickup location details.
                                            DeliveryHelper.StoreLocation store = storeInfo.stores.get(selectedIndex);
                                            deliveryDetails.put("Pickup-Location-Company", store.companyName);
                                            deliveryDetails.put("Pickup-Location-Address-Line-1", store.address1);
                                            if (store.address2.length() > 0) {
                                                deliveryDetails.put("Pickup-Location-Address-Line-2", store.address2);
                                            }
                                            deliveryDetails.put("Delivery-Location-Id", store.getStoreId());
                                            deliveryDetails.put("Pickup-Location-City", store.city);
                                            deliveryDetails.put("Pickup-Location-Postal-Code", store.postalCode);
                                            deliveryDetails.put("Pickup-Location-Country", store.country);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // Every dialog opened from the date field reports to the same validation listener
            // built above.
            datePicker.setOnClickListener(view -> showDatePicker(dateSetListener, mCalendar, view));
        } else {
            deliveryOptionLayout.setVisibility(View.GONE);
            zapietContainer.setVisibility(View.GONE);
        }
    }

    private void onShippingClicked(View view) {
        // Mode 0 is shipping; like the other tile handlers, this only switches the mode and its
        // views.
        selectCheckoutMethod(0);
    }

    private void onLocalDeliveryClicked(View view) {
        // Mode 1 is local delivery; the zip code field then drives the fetch.
        selectCheckoutMethod(1);
    }

    private void onStorePickupClicked(View view) {
        // Mode 2 is store pickup, which fetches stores right away or opens the separate store
        // page.
        selectCheckoutMethod(2);
    }

    /**
     * If storeInfo is still null, reading minDate throws inside the try, the exception is caught
     * and no dialog opens.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, Calendar mCalendar, View v) {
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            // Set the min date if it's present.
            if (storeInfo.minDate != null) {
                Calendar minCal = Calendar.getInstance();
                minCal.setTime(storeInfo.minDate);
                // Days before minDate are disabled in the dialog, so the earliest selectable day
                // is the one the listener matches against minDateSlots.
                datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            }
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to get delivery options details.
     */
    private void loadDeliveryOptions() {
        // A missing required key, such as options, an *_enabled flag, dark_mode,
        // output_date_format, default or text_pincode_enabled, throws JSONException. Reading stops
        // there, and fields not yet read keep their defaults.
        try {
            // The accent color is the fallback, replaced below only by a non-empty bg_color.
            backgroundColor = AppConfig.accentColor;
            LinearLayout storePickupLayout = activity.findViewById(R.id.zapiet_store_pickup_layout);
            LinearLayout shippingLayout = activity.findViewById(R.id.zapiet_shipping_layout);
            LinearLayout localDeliveryLayout = activity.findViewById(R.id.zapiet_local_delivery_layout);
            ImageView shippingImage = activity.findViewById(R.id.zapiet_shipping_image);
            ImageView localDeliveryImage = activity.findViewById(R.id.zapiet_local_delivery_image);
            ImageView storePickupImage = activity.findViewById(R.id.zapiet_store_pickup_image);
            LinearLayout dateTimeLayout = activity.findViewById(R.id.zapiet_date_time_linearlayout);
            LinearLayout dateLinearLayout = activity.findViewById(R.id.date_linear);
            if (AppState.appSettings.has("delivery_options")) {
                if (AppState.appSettings.getJSONObject("delivery_options").has("images")) {
                    // Once an images block exists, all six keys must be present; getString throws
                    // on the first one that is missing.
                    JSONObject imgJson = AppState.appSettings.getJSONObject("delivery_options").getJSONObject("images");
                    shippingOffImage = imgJson.getString("shipping_off");
                    shippingOnImage = imgJson.getString("shipping_on");
                    storePickupOffImage = imgJson.getString("store_pickup_off");
                    storePickupOnImage = imgJson.getString("store_pickup_on");
                    localDeliveryOffImage = imgJson.getString("local_delivery_off");
                    localDeliveryOnImage = imgJson.getString("local_delivery_on");
                }
                JSONObject optionJson = AppState.appSettings.getJSONObject("delivery_options").getJSONObject("options");
                if (optionJson.has("datetime_store_picker")) {
                    dateTimeEnabled = optionJson.getBoolean("datetime_store_picker");
                }
                if (optionJson.has("storepickup_separate_page_enabled")) {
                    separatePageEnabled = optionJson.getBoolean("storepickup_separate_page_enabled");
                }
                if (optionJson.has("image_size")) {
                    // image_size is given in dp and converted to pixels; the same value sizes the
                    // three image views and the Glide requests.
                    this.imageSize = StringUtils.dpToPx(optionJson.getInt("image_size"));
                    if (imageSize > 0) {
                        ViewGroup.LayoutParams params = shippingImage.getLayoutParams();
                        params.height = imageSize;
                        params.width = imageSize;
                        shippingImage.setLayoutParams(params);
                        params = localDeliveryImage.getLayoutParams();
                        params.height = imageSize;
                        params.width = imageSize;
                        localDeliveryImage.setLayoutParams(params);
                        params = storePickupImage.getLayoutParams();
                        params.height = imageSize;
                        params.width = imageSize;
                        storePickupImage.setLayoutParams(params);
                    }
                }
                // When image_size is missing or converts to zero, Glide still gets a 40 dp request
                // size, but the layout sizes are left unchanged.
                if (imageSize == 0) {
                    imageSize = StringUtils.dpToPx(40.0);
                }
                // Each flag only shows or hides its tile; a hidden tile can still be the default
                // selected below.
                if (optionJson.getBoolean("local_delivery_enabled")) {
                    localDeliveryLayout.setVisibility(View.VISIBLE);
                } else {
                    localDeliveryLayout.setVisibility(View.GONE);
                }
                if (optionJson.getBoolean("shipping_enabled")) {
                    shippingLayout.setVisibility(View.VISIBLE);
                } else {
                    shippingLayout.setVisibility(View.GONE);
                }
                if (optionJson.getBoolean("store_pickup_enabled")) {
                    storePickupLayout.setVisibility(View.VISIBLE);
                } else {
                    storePickupLayout.setVisibility(View.GONE);
                }
                darkMode = optionJson.getBoolean("dark_mode");
                dateFormat = optionJson.getString("output_date_format");
                // Values other than 0, 1 or 2 leave checkoutMethod unchanged, which is 0 on a new
                // instance.
                switch (optionJson.getInt("default")) {
                    case 0:
                        checkoutMethod = 0;
                        break;
                    case 1:
                        checkoutMethod = 1;
                        break;
                    case 2:
                        checkoutMethod = 2;
                        break;
                }
                if (optionJson.has("bg_color") && optionJson.getString("bg_color").length() > 0) {
                    backgroundColor = optionJson.getString("bg_color");
                }
                // Read last, so an exception on any earlier required key leaves text input for the
                // zip code disabled.
                textPincodeEnabled = optionJson.getBoolean("text_pincode_enabled");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the time spinner with the slots of the given day.
     */
    private boolean populateTimeSpinner(DeliveryHelper.DaySlots daySlots) {
        // Builds a new adapter for each valid date, replacing the previous day's slots, and
        // replaces the selection listener along with it.
        try {
            // Obtain the list of slots.
            final List<String> timeSlots = daySlots.getTimeSlots();
            // Check to see if any time slots were returned.
            if (timeSlots.size() == 0) {
                // No slots, so exit now.
                return false;
            }
            ArrayAdapter<String> timeArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, timeSlots);
            timeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            MaterialSpinner timeSpinner = activity.findViewById(R.id.time_spinner);
            timeSpinner.setAdapter(timeArrayAdapter);
            // Index 0 makes the first slot the default choice before the user opens the spinner.
            timeSpinner.setSelection(0);
            timeArrayAdapter.notifyDataSetChanged();
            timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The -1 guard skips a position that points at no slot.
                    if (position != -1) {
                        try {
                            // Writes the slot's text into the current deliveryDetails; if that
                            // fails, for example while the object is null, the time is not
                            // recorded and the failure is only printed.
                            deliveryDetails.put("Delivery-Time", timeSlots.get(position));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void selectCheckoutMethod(int method) {
        // Stored first, so the date listener and checkBlackoutDate see the new mode even while a
        // fetch is still pending.
        checkoutMethod = method;
        ListView listView = activity.findViewById(R.id.store_lists);
        LinearLayout dateTimeLayout = activity.findViewById(R.id.zapiet_date_time_linearlayout);
        LinearLayout zipcodeLayout = activity.findViewById(R.id.zapiet_zipcode_layout);
        final EditText zipcodeEditText = activity.findViewById(R.id.zapiet_zipcode_editText);
        LinearLayout shippingLayout = activity.findViewById(R.id.zapiet_shipping_layout);
        LinearLayout localDeliveryLayout = activity.findViewById(R.id.zapiet_local_delivery_layout);
        LinearLayout storePickupLayout = activity.findViewById(R.id.zapiet_store_pickup_layout);
        final FrameLayout divider = activity.findViewById(R.id.divider);
        final FrameLayout secDivider = activity.findViewById(R.id.second_divider);
        ImageView shippingImage = activity.findViewById(R.id.zapiet_shipping_image);
        ImageView localDeliveryImage = activity.findViewById(R.id.zapiet_local_delivery_image);
        ImageView storePickupImage = activity.findViewById(R.id.zapiet_store_pickup_image);
        FontTextView shippingText = activity.findViewById(R.id.zapiet_shipping_text);
        FontTextView localDeliveryText = activity.findViewById(R.id.zapiet_local_delivery_text);
        FontTextView storePickupText = activity.findViewById(R.id.zapiet_store_pickup_text);
        // Gives parseColor a value when loadDeliveryOptions stopped before setting a color.
        if (backgroundColor.length() == 0) {
            backgroundColor = AppConfig.accentColor;
        }
        // Every mode switch clears the zip field, so a zip code typed earlier must be entered
        // again.
        zipcodeEditText.setText("");
        switch (method) {
            case 0:
                // Shipping needs no store, zip or date, so every section is hidden; storeInfo and
                // deliveryDetails are not reset on this path.
                dateTimeLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secDivider.setVisibility(View.GONE);
                shippingLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                localDeliveryLayout.setBackgroundColor(Color.WHITE);
                storePickupLayout.setBackgroundColor(Color.WHITE);
                // Outside dark mode, the selected tile gets white text and a white image tint, and
                // the other tiles get the primary text color and no tint.
                if (!darkMode) {
                    shippingText.setTextColor(Color.WHITE);
                    localDeliveryText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    storePickupText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    shippingImage.setColorFilter(Color.WHITE);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(null);
                }
                break;
            case 1:
                // Local delivery shows only the zip entry row; the date section appears once a
                // search succeeds.
                divider.setVisibility(View.VISIBLE);
                zipcodeLayout.setVisibility(View.VISIBLE);
                secDivider.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                if (textPincodeEnabled) {
                    zipcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // A new flag each time this mode is entered, shared by the editor listener and the
                // fetch callbacks so a second search cannot start while one is pending.
                final AtomicReference searchActive = new AtomicReference(Boolean.FALSE);
                // Replaces any earlier editor listener, so only the newest flag guards searches.
                zipcodeEditText.setOnEditorActionListener((v, actionId, event) -> searchByZipcode(zipcodeEditText, searchActive,
                        dateTimeLayout, secDivider, v, actionId, event));
                shippingLayout.setBackgroundColor(Color.WHITE);
                localDeliveryLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                storePickupLayout.setBackgroundColor(Color.WHITE);
                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    localDeliveryText.setTextColor(Color.WHITE);
                    storePickupText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(Color.WHITE);
                    storePickupImage.setColorFilter(null);
                }
                break;
            case 2:
                // With a separate page, the store list is shown by StoreListActivity, which hands
                // the chosen store back through setSelectedStore.
                if (separatePageEnabled) {
                    listView.setVisibility(View.GONE);
                    dateTimeLayout.setVisibility(View.GONE);
                    zipcodeLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    secDivider.setVisibility(View.GONE);
                    // Clears the old date and deliveryDetails before opening the store page, so
                    // the store chosen there starts with a blank date.
                    resetDateTime();
                    context.startActivity(new Intent(context, StoreListActivity.class));
                    shippingLayout.setBackgroundColor(Color.WHITE);
                    localDeliveryLayout.setBackgroundColor(Color.WHITE);
                    storePickupLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                    if (!darkMode) {
                        shippingText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                        localDeliveryText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                        storePickupText.setTextColor(Color.WHITE);
                        shippingImage.setColorFilter(null);
                        localDeliveryImage.setColorFilter(null);
                        storePickupImage.setColorFilter(Color.WHITE);
                    }
                    // Leaving the switch here skips the inline fetch and list setup used when the
                    // separate page is off.
                    break;
                }
                listView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secDivider.setVisibility(View.GONE);
                // The popup blocks input until one of the fetch callbacks dismisses it.
                showProgress();
                resetDateTime();
                // The callbacks capture method and the local views; the color and image updates
                // below run before the fetch returns.
                DeliveryHelper.fetchStorePickupOptions(new ResponseCallback<DeliveryHelper.DeliveryOptions>() {
                    @Override
                    public void onSuccess(DeliveryHelper.DeliveryOptions result) {
                        dismissProgress();
                        if (result != null) {
                            storeInfo = result;
                            // With no stores, the list stays hidden and no store is selected, so
                            // the date section stays hidden too.
                            if (storeInfo.stores.size() == 0) {
                                listView.setVisibility(View.GONE);
                            } else {
                                divider.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                secDivider.setVisibility(View.VISIBLE);
                                storeAdapter = new StoreAdapter(context, storeInfo.stores);
                                // The first store is preselected, so a date can be chosen without
                                // tapping the list.
                                selectedIndex = 0;
                                storeAdapter.setSelectedPosition(selectedIndex);
                                lastMode = method;
                                listView.setAdapter(storeAdapter);
                                StringUtils.resizeListView(listView);
                                if (dateTimeEnabled) {
                                    dateTimeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    dateTimeLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A null result hides the list and dividers but keeps the earlier
                            // storeInfo.
                            listView.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            secDivider.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgress();
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        // The value generic stands for an error with no message to show, so the
                        // long generic text is used; any other string is shown to the user as is.
                        if (error.equals("generic")) {
                            confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), context.getString(R.string.generic_long_error_message));
                        } else {
                            confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), error);
                        }
                    }
                });
                // Choosing another store clears the date, time and deliveryDetails, because the
                // date listener checks closing days against the selected store.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (storeAdapter != null && position != -1) {
                            resetDateTime();
                            secDivider.setVisibility(View.VISIBLE);
                            if (dateTimeEnabled) {
                                dateTimeLayout.setVisibility(View.VISIBLE);
                            } else {
                                dateTimeLayout.setVisibility(View.GONE);
                            }
                            selectedIndex = position;
                            storeAdapter.setSelectedPosition(position);
                            storeAdapter.notifyDataSetChanged();
                        }
                    }
                });
                shippingLayout.setBackgroundColor(Color.WHITE);
                localDeliveryLayout.setBackgroundColor(Color.WHITE);
                storePickupLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    localDeliveryText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    storePickupText.setTextColor(Color.WHITE);
                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }
                break;
            // An unknown mode value gets the inline pickup flow but ignores separatePageEnabled;
            // checkoutMethod keeps that value, so the date listener skips the closing-day check
            // and checkBlackoutDate shows no message.
            default:
                listView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secDivider.setVisibility(View.GONE);
                showProgress();
                resetDateTime();
                DeliveryHelper.fetchStorePickupOptions(new ResponseCallback<DeliveryHelper.DeliveryOptions>() {
                    @Override
                    public void onSuccess(DeliveryHelper.DeliveryOptions result) {
                        dismissProgress();
                        if (result != null) {
                            storeInfo = result;
                            if (storeInfo.stores.size() == 0) {
                                listView.setVisibility(View.GONE);
                            } else {
                                divider.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                secDivider.setVisibility(View.VISIBLE);
                                storeAdapter = new StoreAdapter(context, storeInfo.stores);
                                selectedIndex = 0;
                                storeAdapter.setSelectedPosition(selectedIndex);
                                lastMode = method;
                                listView.setAdapter(storeAdapter);
                                StringUtils.resizeListView(listView);
                                if (dateTimeEnabled) {
                                    dateTimeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    dateTimeLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            secDivider.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgress();
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        if (error.equals("generic")) {
                            confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), context.getString(R.string.generic_long_error_message));
                        } else {
                            confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), error);
                        }
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (storeAdapter != null && position != -1) {
                            resetDateTime();
                            secDivider.setVisibility(View.VISIBLE);
                            if (dateTimeEnabled) {
                                dateTimeLayout.setVisibility(View.VISIBLE);
                            } else {
                                dateTimeLayout.setVisibility(View.GONE);
                            }
                            selectedIndex = position;
                            storeAdapter.setSelectedPosition(position);
                            storeAdapter.notifyDataSetChanged();
                        }
                    }
                });
                shippingLayout.setBackgroundColor(Color.WHITE);
                localDeliveryLayout.setBackgroundColor(Color.WHITE);
                storePickupLayout.setBackgroundColor(Color.parseColor(backgroundColor));
                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    localDeliveryText.setTextColor(Color.parseColor(AppConfig.primaryTextColor));
                    storePickupText.setTextColor(Color.WHITE);
                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }
        }
        // Runs for each mode right after the switch, while any fetch started above may still be
        // pending.
        updateImages(method);
    }

    /**
     * Looks up the local delivery options for the entered zip code.
     */
    private boolean searchByZipcode(final EditText zipcodeEditText, final AtomicReference searchActive,
                                    final LinearLayout dateTimeLayout, final FrameLayout secDivider,
                                    TextView view, int actionId, KeyEvent event) {
        // Clears any earlier date and deliveryDetails first, even when the search then does not
        // run.
        resetDateTime();
        // An empty zip field starts no search.
        if (zipcodeEditText.getText().length() == 0) {
            return false;
        }
        // Check to see if a search is already active.
        if ((Boolean) searchActive.get()) {
            return false;
        }
        showProgress();
        // Set before the fetch and cleared in both callbacks, which is the only way the guard
        // above reopens.
        searchActive.set(Boolean.TRUE);
        DeliveryHelper.fetchLocalDeliveryOptions(zipcodeEditText.getText().toString(), new ResponseCallback<DeliveryHelper.DeliveryOptions>() {
            @Override
            public void onSuccess(DeliveryHelper.DeliveryOptions result) {
                dismissProgress();
                // Shows the date section for any successful response, and storeInfo takes the
                // result as is, even when it is null.
                dateTimeLayout.setVisibility(View.VISIBLE);
                secDivider.setVisibility(View.VISIBLE);
                storeInfo = result;
                zipcodeEditText.clearFocus();
                searchActive.set(Boolean.FALSE);
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                zipcodeEditText.clearFocus();
                ConfirmDialog confirmDialog = new ConfirmDialog();
                if (error.equals("generic")) {
                    confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), context.getString(R.string.generic_long_error_message));
                } else {
                    confirmDialog.showMessageDialog(activity, context.getString(R.string.popup_title_error), error);
                }
                // Clearing the flag after the dialog lets the user fix the zip code and search
                // again.
                searchActive.set(Boolean.FALSE);
            }
        });
        // Returns false on every path, so the editor action is never marked as consumed and the
        // default handling still runs.
        return false;
    }

    /**
     * Reset fields value.
     */
    private void resetDateTime() {
        // Hides the whole date section, the second divider and the time row, and drops
        // deliveryDetails, so callers see no choice until a new valid date is set.
        LinearLayout dateTimeLayout = activity.findViewById(R.id.zapiet_date_time_linearlayout);
        EditText zapietDateEditText = activity.findViewById(R.id.date_editText);
        LinearLayout zapietTimeLayout = activity.findViewById(R.id.time_layout);
        FrameLayout secDivider = activity.findViewById(R.id.second_divider);
        zapietDateEditText.setText("");
        dateTimeLayout.setVisibility(View.GONE);
        secDivider.setVisibility(View.GONE);
        zapietTimeLayout.setVisibility(View.GONE);
        deliveryDetails = null;
    }

    /**
     * Method to ensure that NO selections are made for blackout dates.
     */
    private Boolean checkBlackoutDate(String chosenDateString) {
        // Exact string match against DeliveryHelper.DATE_FORMAT output, so blackout entries must
        // use that same pattern; the first match stops the scan.
        for (int blackoutIndex = 0; blackoutIndex < storeInfo.blackouts.size(); blackoutIndex++) {
            if (storeInfo.blackouts.get(blackoutIndex).equals(chosenDateString)) {
                // Display error and exit the method so that the user must make another selection.
                ConfirmDialog confirmDialog = new ConfirmDialog();
                // A message is shown only for modes 1 and 2; any other mode still returns true and
                // blocks the date without a dialog.
                if (checkoutMethod == 1) {
                    confirmDialog.showMessageDialog(activity, context
                            .getResources().getString(R.string.title_message_text), context
                            .getResources().getString(R.string.local_delivery_blackout_error_message));
                } else if (checkoutMethod == 2) {
                    confirmDialog.showMessageDialog(activity, context
                            .getResources().getString(R.string.title_message_text), context.getResources()
                            .getString(R.string.store_pickup_blackout_error_message));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hide progress view.
     */
    private void dismissProgress() {
        try {
            // Safe to call when nothing is showing; the null and isShowing checks make extra calls
            // do nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show progress view.
     */
    private void showProgress() {
        try {
            // An early return while the popup shows means a single dismissProgress call closes it,
            // however many times showProgress ran.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout =
                    inflater.inflate(R.layout.template_progress_popup, null, false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyDialogTheme);
            alertDialog.setView(layout);
            // Not cancelable, so the user cannot back out; only dismissProgress closes it, and
            // each fetch callback calls it.
            alertDialog.setCancelable(false);
            progressDialog = alertDialog.create();
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to show invalid option warning.
     */
    public void showInvalidOptionWarning() {
        // In shipping or an unknown mode, msg stays empty and the warning shows a title with no
        // text.
        String msg = "";
        if (checkoutMethod == 1) {
            msg = context.getResources().getString(R.string.invalid_zapiet_local_delivery_message);
        } else
            if (checkoutMethod == 2) {
                msg = context.getResources().getString(R.string.invalid_zapiet_store_pickup_message);
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.showAlertDialog(activity, context.getResources()
                .getString(R.string.popup_title_warning), msg, false);
    }

    /**
     * Method to update images.
     */
    private void updateImages(int method) {
        try {
            ImageView shippingImage = activity.findViewById(R.id.zapiet_shipping_image);
            ImageView localDeliveryImage = activity.findViewById(R.id.zapiet_local_delivery_image);
            ImageView storePickupImage = activity.findViewById(R.id.zapiet_store_pickup_image);
            Drawable sourceDrawable = StringUtils.getPlaceholderDrawable(context, true);
            String image1 = "";
            String image2 = "";
            String image3 = "";
            // Selects the on image for the active tile and off images for the other two; any other
            // mode leaves all three empty, so no image loads.
            if (method == 0) {
                image1 = shippingOnImage;
                image2 = localDeliveryOffImage;
                image3 = storePickupOffImage;
            } else if (method == 1) {
                image1 = shippingOffImage;
                image2 = localDeliveryOnImage;
                image3 = storePickupOffImage;
            } else if (method == 2) {
                image1 = shippingOffImage;
                image2 = localDeliveryOffImage;
                image3 = storePickupOnImage;
            }
            // Images load only for non-empty URLs; a tile with no URL keeps whatever image it
            // showed before.
            if (image1.length() > 0) {
                RequestOptions requestOptions = new RequestOptions()
                        .override(imageSize, imageSize)
                        .g()
                        .placeholder(sourceDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .priority(Priority.HIGH)
                        .i()
                        .h();
                // Cross-fades from the placeholder into the image at imageSize by imageSize.
                Glide.with(context)
                        .load(image1)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(shippingImage);
            }
            if (image2.length() > 0) {
                RequestOptions requestOptions = new RequestOptions()
                        .override(imageSize, imageSize)
                        .g()
                        .placeholder(sourceDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .priority(Priority.HIGH)
                        .i()
                        .h();
                // Same request setup as the shipping tile, aimed at the local delivery image.
                Glide.with(context)
                        .load(image2)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(localDeliveryImage);
            }
            if (image3.length() > 0) {
                RequestOptions requestOptions = new RequestOptions()
                        .g()
                        .override(imageSize, imageSize)
                        .placeholder(sourceDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.a)
                        .priority(Priority.HIGH)
                        .i()
                        .h();
                // Same request setup as the other tiles, aimed at the store pickup image.
                Glide.with(context)
                        .load(image3)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(storePickupImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
