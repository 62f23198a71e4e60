/*
 * Drives the block on a product screen that chooses between a one-time and a recurring purchase.
 * The constructor binds views from the activity layout and at once fetches recurring-order info
 * for the product. The response fills two spinners and a SubscriptionState, and on failure or
 * error the block is hidden. The radio group sets subscription to null for one-time and restores
 * it from savedSubscription for recurring, while the spinners write length and frequency into it,
 * each change calling listener. openCheckout and appendRecurringFields read that state to open the
 * recurring checkout or tag a cart product.
 */
package com.qualaro.agepopup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.boldmeindia.R;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.model.User;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.ConfirmDialog;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.RecursiveRadioGroup;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionWidget {
	private Activity activity = null;
	private Context context = null;
	private Spinner lengthSpinner, frequencySpinner;
	private RecursiveRadioGroup purchaseOptionGroup;
	private RadioButton subscriptionRadio, oneTimeRadio;
	private FrameLayout oneTimeLayout;
	private LinearLayout subscriptionTextContainer;
	private FontTextView titleView, descriptionView, lengthView;
	/**
	 * Holds the state while one-time purchase is chosen, so switching back restores the same
	 * length and frequency. The public subscription field is the live choice: null means one-time
	 * purchase or no recurring info. In that case buildCheckoutData fails inside and returns null,
	 * and appendRecurringFields adds nothing.
	 */
	private SubscriptionState savedSubscription = null;

	/**
	 * Pairs the translated text shown in the frequency spinner with the id sent at checkout.
	 */
	public class FrequencyOption {
		String text, typeId;

		FrequencyOption(String text, String typeId) {
			this.text = text;
			this.typeId = typeId;
		}
	}

	// @formatter:off
	public static class SubscriptionState {
		/**
		 * Strings start empty, so totalRecurrences, for example, stays "" until a length is
		 * selected.
		 */
		Boolean subscriptionOnly = false;
		float discountPercentage = 0f, discountedPrice = 0f; 
		public Boolean singleProduct = false;
		String csrfToken = "", groupId = "", shopUrl = "", shopDomain = "";
		String frequencyLabel = "", frequencyType = "", frequencyTypeText = "";
		String frequencyNum = "", totalRecurrences = "";
	}

	// @formatter:on

	public SubscriptionState subscription = null;

	public interface UpdateListener {
		void onUpdated();
	}

	/**
	 * onPurchaseTypeChanged and both spinner callbacks call it with no null check, so assign it
	 * right after construction, before the fetch answers or the user chooses.
	 */
	public UpdateListener listener;

	/**
	 * Every view id must exist in the activity's layout, since purchaseOptionGroup is used at
	 * once. From API 21 the radios are tinted dark gray when unchecked and accentColor when
	 * checked.
	 */
	public SubscriptionWidget(Activity _activity, Context _context, final Product product) {
		activity = _activity;
		context = _context;
		lengthSpinner = (Spinner) activity.findViewById(R.id.spinner);
		frequencySpinner = (Spinner) activity.findViewById(R.id.spinner1);
		purchaseOptionGroup = (RecursiveRadioGroup) activity.findViewById(R.id.bold_subscription_layout);
		subscriptionRadio = (RadioButton) activity.findViewById(R.id.subscription_radio_button);
		oneTimeRadio = (RadioButton) activity.findViewById(R.id.one_time_purchase_radio_button);
		oneTimeLayout = (FrameLayout) activity.findViewById(R.id.one_time_purchase_radio_button_layout);
		subscriptionTextContainer = (LinearLayout) activity.findViewById(R.id.subscription_text_container_layout);
		titleView = (FontTextView) activity.findViewById(R.id.subscription_title_textview);
		descriptionView = (FontTextView) activity.findViewById(R.id.subscription_description_textview);
		lengthView = (FontTextView) activity.findViewById(R.id.subscription_length_textview);
		final LinearLayout spinnerLayout = (LinearLayout) activity.findViewById(R.id.spinner_container_layout);
		purchaseOptionGroup.setOnCheckedChangeListener((group, checkedId) -> onPurchaseTypeChanged(spinnerLayout, group, checkedId));
		if (Build.VERSION.SDK_INT >= 21) {
			ColorStateList radioColor = new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}},
					new int[]{Color.DKGRAY, Color.parseColor(AppConfig.accentColor)});
			oneTimeRadio.setButtonTintList(radioColor);
			subscriptionRadio.setButtonTintList(radioColor);
		}
		loadRecurringInfo(product);
	}

	/**
	 * Choosing one-time moves the state into savedSubscription and hides the spinners. Choosing
	 * recurring puts it back, so the choices survive a round trip.
	 */
	private void onPurchaseTypeChanged(LinearLayout spinnerLayout, RecursiveRadioGroup group, int checkedId) {
		if (checkedId == R.id.one_time_purchase_radio_button) {
			savedSubscription = subscription;
			subscription = null;
			spinnerLayout.setVisibility(View.GONE);
		} else if (checkedId == R.id.subscription_radio_button) {
			subscription = savedSubscription;
			spinnerLayout.setVisibility(View.VISIBLE);
		}
		// Called outside any try, for every checked change in the group.
		listener.onUpdated();
	}

	/**
	 * The dialog shown here is dismissed in both callbacks. A "failure" status hides the options
	 * and sets subscription to null; other statuses go on to parse.
	 */
	private void loadRecurringInfo(final Product product) {
		ConfirmDialog.show(context);
		String variantId = StringUtils.formatId(product.variantId);
		try {
			ApiClient.fetchJsonData(AppConfig.baseUrl + "/get_recurring_order_info?appid=" + AppConfig.appIdentifier + "&product_id="
					+ product.getId() + "&variant_id=" + variantId, new ResponseCallback<JSONObject>() {
				@SuppressLint("NewApi")
				@Override
				public void onSuccess(JSONObject obj) {
					ConfirmDialog.dismiss();
					try {
						if (obj.getString("status").equalsIgnoreCase("failure")) {
							subscription = null;
							purchaseOptionGroup.setVisibility(View.GONE);
							return;
						}
						// Replaces subscription with a new state before the price below is
						// computed from it.
						parseRecurringInfo(obj);
						// The discount comes off the original price. For example, 200 at 15% gives
						// 200 - 30 = 170, and 200 at 0% stays 200.
						subscription.discountedPrice = product.originalPrice - (product.originalPrice * subscription.discountPercentage / 100f);
						// The float prints with a decimal, so 15 gives "Subscribe and Save 15.0%".
						// With no discount, both labels keep their layout text.
						if (subscription.discountPercentage > 0) {
							String title = "Subscribe and Save " + subscription.discountPercentage + "%";
							String text = title + " - " + StringUtils.formatPrice(subscription.discountedPrice, true);
							titleView.setText(text);
							subscriptionRadio.setText(text);
						}
						// The label uses the first frequency option, set as the default during
						// parsing.
						lengthView.setText("Subscription Length (# of " + subscription.frequencyTypeText + "): ");
						purchaseOptionGroup.setVisibility(View.VISIBLE);
						// A subscription-only product hides the one-time choice and shows the text
						// container instead. Otherwise the one-time button is checked, so the
						// widget starts as a one-time purchase.
						if (subscription.subscriptionOnly) {
							oneTimeLayout.setVisibility(View.GONE);
							subscriptionRadio.setVisibility(View.GONE);
							subscriptionTextContainer.setVisibility(View.VISIBLE);
							descriptionView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
						} else {
							oneTimeLayout.setVisibility(View.VISIBLE);
							subscriptionRadio.setVisibility(View.VISIBLE);
							subscriptionTextContainer.setVisibility(View.GONE);
							oneTimeRadio.toggle();
							descriptionView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String error) {
					// subscription is left as it was before the request.
					ConfirmDialog.dismiss();
					purchaseOptionGroup.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh state first, then the two spinners and their listeners, then the remaining
	 * fields. A missing key throws a caught exception, leaving the fields after it at their
	 * defaults while subscription still points at the partly filled object.
	 */
	private void parseRecurringInfo(JSONObject jsonResponse) {
		try {
			subscription = new SubscriptionState();
			final ArrayList<String> lengths = new ArrayList<>();
			JSONObject data = jsonResponse.getJSONObject("data");
			JSONObject limitedSubscription = data.getJSONObject("limited_subscription");
			JSONArray lengthsJson = limitedSubscription.getJSONArray("lengths");
			for (int i = 0; i < lengthsJson.length(); i++) {
				// toString lets numeric and string entries in the array both become spinner
				// labels.
				lengths.add(lengthsJson.get(i).toString());
			}
			// Create a new ArrayAdapter for the subscription length spinner.
			ArrayAdapter<String> dataAdapterLength = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, lengths);
			dataAdapterLength.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lengthSpinner.setAdapter(dataAdapterLength);
			lengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// position indexes the lengths list captured from this response; the write
					// goes to whatever subscription currently refers to.
					if (position != -1) {
						try {
							subscription.totalRecurrences = lengths.get(position);
							listener.onUpdated();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			List<FrequencyOption> frequencyOptions = new ArrayList<>();
			ArrayList<String> frequencyList = new ArrayList<>();
			JSONArray frequencyTypes = data.getJSONArray("frequency_type");
			for (int i = 0; i < frequencyTypes.length(); i++) {
				String frequencyText = frequencyTypes.getJSONObject(i).getString("frequency_type_translation");
				String frequencyTypeId = frequencyTypes.getJSONObject(i).getString("frequency_type_id");
				frequencyOptions.add(new FrequencyOption(frequencyText, frequencyTypeId));
				frequencyList.add(frequencyText);
			}
			// Create a new ArrayAdapter for the subscription frequency spinner.
			ArrayAdapter<String> dataAdapterFrequency = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, frequencyList);
			dataAdapterFrequency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			frequencySpinner.setAdapter(dataAdapterFrequency);
			frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Both the id and the text come from the same option, so checkout sends a
					// matching pair.
					if (position != -1) {
						try {
							subscription.frequencyType = frequencyOptions.get(position).typeId;
							subscription.frequencyTypeText = frequencyOptions.get(position).text;
							listener.onUpdated();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// Initialize frequency type/text from the first element in the list.
			if (frequencyOptions.size() > 0) {
				// Defaults to the first option so checkout has a frequency even if the spinner
				// never reports a selection. An empty array leaves both fields "".
				subscription.frequencyType = frequencyOptions.get(0).typeId;
				subscription.frequencyTypeText = frequencyOptions.get(0).text;
			}
			// Rest of the subscription state.
			subscription.discountPercentage = (float) data.getDouble("discount_percentage");
			subscription.subscriptionOnly = data.getBoolean("subscription_only");
			subscription.csrfToken = data.getString("csrf_token");
			subscription.shopUrl = data.getString("shop_url");
			// For example "shop.myshopify.com" gives "shop"; a URL without that suffix is kept
			// whole.
			subscription.shopDomain = subscription.shopUrl.replace(".myshopify.com", "");
			subscription.frequencyNum = data.getString("frequency_num");
			subscription.groupId = data.getString("group_id");
			subscription.singleProduct = data.getJSONObject("recurring_mode").getBoolean("single_product");
			// Both fields point to the same object, so spinner changes also update the saved copy
			// until one-time is chosen.
			savedSubscription = subscription;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the customer JSON plus a "url" entry and a form-encoded "post_data" string for the
	 * recurring checkout, its plan values form-encoded. Returns null if anything throws.
	 */
	private JSONObject buildCheckoutData(Product product) {
		// Product id, variant id and counts go in unencoded, while the plan values are
		// URL-encoded, so "2 Weeks" is sent as 2+Weeks. A null subscription or a null plan value
		// throws inside this try and yields null.
		try {
			JSONObject jsonRes = buildCustomerData();
			if (jsonRes == null) return null;
			// The shop values go into the URL as they are, not encoded.
			String url = "https://recurringcheckout.com/s/" + subscription.shopDomain + "/checkout/recurring_product?shop_url=" + subscription.shopUrl;
			jsonRes.put("url", url);
			String postData = "product_id[]=" + product.getId();
			postData += "&variant_id[]=" + StringUtils.formatId(product.getVariantId());
			postData += "&quantities[]=" + product.getCartCount();
			postData += "&quantity=" + product.getCartCount();
			postData += "&frequency_num=" + URLEncoder.encode(subscription.frequencyNum, "UTF-8");
			postData += "&frequency_type=" + URLEncoder.encode(subscription.frequencyType, "UTF-8");
			postData += "&frequency_type_text=" + URLEncoder.encode(subscription.frequencyTypeText, "UTF-8");
			postData += "&total_recurrences=" + URLEncoder.encode(subscription.totalRecurrences, "UTF-8");
			postData += "&csrf_bold_token=" + URLEncoder.encode(subscription.csrfToken, "UTF-8");
			postData += "&group_id=" + URLEncoder.encode(subscription.groupId, "UTF-8");
			jsonRes.put("post_data", postData);
			return jsonRes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every key is first set to "" so the object always starts with the same keys, and the user's
	 * values then overwrite them. Because org.json's put removes a key whose value is null, a null
	 * user field drops that key. Returns an empty object if anything throws.
	 */
	private static JSONObject buildCustomerData() {
		try {
			JSONObject customer = new JSONObject();
			customer.put("shopify_customer_id", "");
			customer.put("email", "");
			customer.put("address1", "");
			customer.put("address2", "");
			customer.put("city", "");
			customer.put("company", "");
			customer.put("country", "");
			customer.put("first_name", "");
			customer.put("last_name", "");
			customer.put("phone", "");
			customer.put("province", "");
			customer.put("zip", "");
			if (User.getCurrent() != null) {
				customer.put("shopify_customer_id", User.getCurrent().userId);
				customer.put("email", User.getCurrent().email);
				customer.put("first_name", User.getCurrent().firstName);
				customer.put("last_name", User.getCurrent().lastName);
				// Stores the first saved address as the current user's default, a change that
				// outlasts this call.
				if (User.getCurrent().defaultAddress == null && User.getCurrent().addresses.size() > 0) {
					User.getCurrent().defaultAddress = User.getCurrent().addresses.get(0);
				}
				if (User.getCurrent().defaultAddress != null) {
					Address a = User.getCurrent().defaultAddress;
					customer.put("address1", a.getAddress1());
					customer.put("address2", a.getAddress2());
					customer.put("city", a.getCity());
					customer.put("province", a.getState());
					customer.put("country", a.getCountry());
					customer.put("zip", a.getZip());
					customer.put("phone", a.getPhone());
					// The company field carries the address id.
					customer.put("company", a.getAddressId());
				}
			}
			return customer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	// Returns true if the recurring checkout page was opened.
	public boolean openCheckout(Product product) {
		// Only the url and the form body are passed on; the customer fields in the same object are
		// not sent. Returns false when the data could not be built or the launch threw.
		try {
			JSONObject jsonRes = buildCheckoutData(product);
			if (jsonRes != null) {
				String url = jsonRes.getString("url");
				jsonRes.remove("url");
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("screenName", "");
				intent.putExtra("should_post_url", true);
				intent.putExtra("post_data", jsonRes.getString("post_data"));
				context.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes plan fields only while a subscription is chosen, creating metadata if needed. Returns
	 * the metadata, which can be null for a one-time product without any. The unformatted price is
	 * in hundredths, so 170.0 becomes 17000.0.
	 */
	public JSONObject appendRecurringFields(Product p) {
		try {
			if (subscription != null) {
				if (p.metadata == null) p.metadata = new JSONObject();
				p.metadata.put("frequency_num", subscription.frequencyNum);
				p.metadata.put("frequency_type", subscription.frequencyType);
				p.metadata.put("frequency_type_text", subscription.frequencyTypeText);
				p.metadata.put("group_id", subscription.groupId);
				p.metadata.put("total_recurrences", subscription.totalRecurrences);
				p.metadata.put("_ro_discount_percentage", subscription.discountPercentage);
				p.metadata.put("_ro_unformatted_price", subscription.discountedPrice * 100);
				p.metadata.put("discounted_price", StringUtils.formatPrice(subscription.discountedPrice, true));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p.metadata;
	}

	public boolean isSingleProductSubscription() {
		try {
			// singleProduct comes from recurring_mode in the response.
			return subscription != null && subscription.singleProduct;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
