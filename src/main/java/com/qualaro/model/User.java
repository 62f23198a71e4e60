package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer (null when signed out), with the Shopify customer access token and
 * the password given at registration.
 */
public class User {

    /**
     * The one signed-in user, shared app-wide; fromJson and applyUserId both replace it.
     */
    private static User current;

    public String userId;
    public String email;
    public String firstName;
    public String lastName;
    public String fullName;
    public String accessToken;
    public String phone;
    public String initials;
    public String password;
    public String imageUrl = "";
    public float balance;
    public List<Address> addresses = new ArrayList<>();
    public Address defaultAddress;

    public static User getCurrent() {
        return current;
    }

    /** Same as getCurrent(). */
    public static User getCurrentUser() {
        return current;
    }

    public static void setCurrent(User user) {
        current = user;
    }

    /**
     * Signs in the customer of a backend /v1/login answer, {"customer": {"id", "email",
     * "first_name", "last_name", "phone", "addresses": [address...], "default_address": address}}
     * with addresses as {"first_name", "last_name", "company", "address1", "address2", "city",
     * "state", "zip", "country", "phone"} (company goes into addressId and the email into email,
     * as for Shopify addresses). Throws when the answer holds no customer id.
     */
    public static User fromJson(JSONObject json) throws JSONException {
        JSONObject customer = json.getJSONObject("customer");
        User user = new User();
        // getString throws when the id is missing, before current is touched, so a failed answer
        // leaves the previous user signed in.
        user.userId = customer.getString("id");
        user.email = customer.optString("email");
        user.firstName = customer.optString("first_name");
        user.lastName = customer.optString("last_name");
        user.phone = customer.optString("phone");
        JSONArray list = customer.optJSONArray("addresses");
        // A missing "addresses" array leaves the address list empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            user.addresses.add(toAddress(list.getJSONObject(i), user.email));
        }
        // Without a "default_address" object, defaultAddress stays null.
        if (customer.optJSONObject("default_address") != null) {
            user.defaultAddress = toAddress(customer.getJSONObject("default_address"), user.email);
        }
        // optString gave "" for missing names, so setFullName sees no null here.
        user.setFullName();
        current = user;
        return user;
    }

    /**
     * Completes a user registered through the backend with the id of its /v1/register answer,
     * {"customer": {"id"}}, and signs it in. Throws when the answer holds no customer id.
     */
    public static void applyUserId(JSONObject json, User user) throws JSONException {
        // The caller must already have filled firstName, lastName and email; setFullName fails on
        // a null name.
        user.userId = json.getJSONObject("customer").getString("id");
        user.setFullName();
        current = user;
    }

    private void setFullName() {
        // Falls back to the email only when both names are empty; first "A" with last "" gives "A
        // " with a trailing space.
        fullName = firstName.length() == 0 && lastName.length() == 0 ? email : firstName + " " + lastName;
    }

    private static Address toAddress(JSONObject json, String email) {
        Address address = new Address();
        address.setFirstName(json.optString("first_name"));
        address.setLastName(json.optString("last_name"));
        address.setAddressId(json.optString("company"));
        address.setAddress1(json.optString("address1"));
        address.setAddress2(json.optString("address2"));
        address.setCity(json.optString("city"));
        address.setState(json.optString("state"));
        address.setZip(json.optString("zip"));
        address.setCountry(json.optString("country"));
        address.setPhone(json.optString("phone"));
        // The address JSON is not read for an email; every address takes the customer's.
        address.setEmail(email);
        return address;
    }
}
