/*
 * Connects the app to the Storefront GraphQL API. It creates and updates checkouts (shipping line,
 * discount codes, gift cards), manages saved customer addresses, polls for shipping rates, and
 * handles login, auto-login, registration, profile updates and password recovery. Each public
 * method builds a query or mutation by passing lambdas to small private selector methods that name
 * the fields to return. It then enqueues that request on the shared client from
 * MyApplication.getGraphClient() and reports back through a ResponseCallback. Checkout results are
 * written into AppState.getCurrentScreen(), and the discount and gift card calls expect
 * createCheckout to have set checkoutId and checkoutTotal on the screen they are given. login
 * stores the User with User.setCurrent, and the address and profile calls read that user's
 * accessToken, so login must succeed first; server errors, user errors and exceptions are mostly
 * turned into short messages or keys such as "generic" and "invalid_coupon".
 */
package com.qualaro.robin.api;

import android.util.Log;

import com.crash.reporting.ErrorReporter;
import com.boldmeindia.R;
import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphError;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.RetryHandler;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.PriceEntry;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.model.User;
import com.qualaro.robin.database.PrefsHelper;
import com.qualaro.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Has no fields of its own; every method is static and shares state only through AppState's
 * current screen, User.getCurrent(), PrefsHelper, AppConfig and the client returned by
 * MyApplication.getGraphClient().
 */
public class ShopifyClient {

    /**
     * Reads cart.products, cart.getAddress(), cart.note and cart.extras to build the input, but
     * writes the result to AppState.getCurrentScreen(), not to cart; the two are the same object
     * only if the caller passes the current screen. On success the callback receives that screen.
     * Otherwise it receives "generic" for transport, GraphQL or handling errors, or the first user
     * error's own text.
     */
    public static void createCheckout(Screen cart, ResponseCallback<Screen> response) {
        try {
            List<Product> products = cart.products;
            Address caption = cart.getAddress();
            List<Storefront.CheckoutLineItemInput> lineItemInputs = new ArrayList<>();
            // Names are filled from the current user only when the address has an empty first
            // name, and this changes the cart's own Address object, so the filled names outlive
            // the call. A null first name or a missing current user throws here and ends in the
            // outer catch with "generic".
            if (caption.getFirstName().length() == 0) {
                caption.setFirstName(User.getCurrent().firstName);
                caption.setLastName(User.getCurrent().lastName);
            }
            // The company field is filled with getAddressId() rather than a company name, and
            // getState() is sent as the province.
            Storefront.MailingAddressInput shippingAddress = new Storefront.MailingAddressInput()
                    .setAddress1(caption.getAddress1())
                    .setAddress2(caption.getAddress2())
                    .setCity(caption.getCity())
                    .setCountry(caption.getCountry())
                    .setFirstName(caption.getFirstName())
                    .setLastName(caption.getLastName())
                    .setCompany(caption.getAddressId())
                    .setPhone(caption.getPhone())
                    .setProvince(caption.getState())
                    .setZip(caption.getZip());

            // Each product becomes one line item in the input; products are not merged, so two
            // entries with the same variant ID are sent as two line items.
            for (Product p : products) {
                List<Storefront.AttributeInput> attrs = new ArrayList<>();
                try {
                    if (p.metadata != null) {
                        // Each key of the product's metadata becomes a custom attribute whose
                        // value is read with getString; names() is evaluated again on every pass
                        // of the loop.
                        for (int i = 0; i < p.metadata.names().length(); i++) {
                            String name = p.metadata.names().get(i).toString();
                            Storefront.AttributeInput attr = new Storefront.AttributeInput(name, p.metadata.getString(name));
                            attrs.add(attr);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The quantity comes from getCartCount, and the variant ID from getVariantId,
                // wrapped as a GraphQL ID.
                lineItemInputs.add(new Storefront.CheckoutLineItemInput(p.getCartCount(), new ID(p.getVariantId()))
                        .setCustomAttributes(attrs));
            }
            // The email always comes from the current user, not from the address.
            // setAllowPartialAddresses(true) asks the API to accept a shipping address that lacks
            // some fields, so a half-filled cart address does not block checkout creation.
            Storefront.CheckoutCreateInput input = new Storefront.CheckoutCreateInput()
                    .setEmail(User.getCurrent().email)
                    .setShippingAddress(shippingAddress)
                    .setAllowPartialAddresses(true)
                    .setNote(cart.note)
                    .setLineItems(lineItemInputs);

            // Cart-wide extras become custom attributes on the checkout itself, separate from the
            // per-line metadata. They are set only after the whole loop succeeds and only when
            // there is at least one. An empty extras object, or one that fails part way through,
            // leaves the checkout without custom attributes, and the request is still sent.
            try {
                List<Storefront.AttributeInput> attrs = new ArrayList<>();
                if (cart.extras != null && cart.extras.length() > 0) {
                    for (int i = 0; i < cart.extras.names().length(); i++) {
                        String name = cart.extras.names().get(i).toString();
                        Storefront.AttributeInput attr = new Storefront.AttributeInput(name, cart.extras.getString(name));
                        attrs.add(attr);
                    }
                }
                if (attrs.size() > 0) {
                    input.setCustomAttributes(attrs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Storefront.mutation runs the lambda to build the query document before anything is
            // sent; checkoutCreateMutation and the select helpers below decide which fields come
            // back.
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> checkoutCreateMutation(input, m)
            );

            // enqueue returns at once, and the success and server-error paths run later in the
            // callbacks below; only the outer catch can report before this method returns.
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        // Only the first GraphQL error is passed to ErrorReporter; the caller sees
                        // "generic" here, never the server text.
                        if (pResponse.hasErrors()) {
                            String msg = pResponse.errors().get(0).message();
                            ErrorReporter.report(msg);
                            response.onError("generic");
                        } else {
                            // Success requires an empty userErrors list. The checkout is then read
                            // from the payload, and a null checkout or price throws and lands in
                            // the catch below as "generic".
                            if (pResponse.data().getCheckoutCreate().getUserErrors().isEmpty()) {
                                Storefront.Checkout checkout = pResponse.data().getCheckoutCreate().getCheckout();
                                // The created checkout's ID, web URL and total are written to
                                // AppState's current screen. The discount, gift card and shipping
                                // calls read them back from there.
                                AppState.getCurrentScreen().checkoutId = checkout.getId().toString();
                                AppState.getCurrentScreen().webUrl = checkout.getWebUrl();
                                // The total is converted with floatValue and held as a float;
                                // applyDiscountCode later compares the new total against this
                                // stored value.
                                AppState.getCurrentScreen().checkoutTotal = checkout.getTotalPrice().floatValue();
                                // The same extras object is assigned to the screen, not a copy, so
                                // later changes made through either reference are seen by both.
                                AppState.getCurrentScreen().extras = cart.extras;
                                // Shopify can return the note as null or as the literal text
                                // "null". In either case the screen's existing note is kept and not
                                // overwritten.
                                if (checkout.getNote() != null && !checkout.getNote().equals("null")) {
                                    AppState.getCurrentScreen().note = checkout.getNote();
                                }
                                response.onSuccess(AppState.getCurrentScreen());
                            } else {
                                // In this branch the user error list is non-empty, so the caller
                                // receives the first user error's message verbatim.
                                if (pResponse.data().getCheckoutCreate().getUserErrors().size() > 0) {
                                    response.onError(pResponse.data().getCheckoutCreate().getUserErrors().get(0).getMessage());
                                } else {
                                    response.onError("generic");
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("generic");
                    }
                }

                @Override
                public void onFailure(final GraphError error) {
                    // Transport failures are reported to ErrorReporter before the caller hears
                    // "generic"; the log line is written after the callback has run.
                    ErrorReporter.report(error.getMessage());
                    response.onError("generic");
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }
            });
        } catch (Exception ex) {
            ErrorReporter.report(ex.getMessage());
            response.onError("generic");
            ex.printStackTrace();
        }
    }

    /**
     * Attaches checkoutCreate with the prepared input and delegates the payload selection, so the
     * callback can read both the checkout and userErrors.
     */
    private static void checkoutCreateMutation(Storefront.CheckoutCreateInput input, Storefront.MutationQuery m) {
        m.checkoutCreate(input, (Storefront.CheckoutCreatePayloadQuery ccp) -> selectCheckoutCreateFields(ccp));
    }

    private static void selectCheckoutCreateFields(Storefront.CheckoutCreatePayloadQuery ccp) {
        ccp.checkout((Storefront.CheckoutQuery cq) -> selectCheckoutFields(cq))
                .userErrors((Storefront.UserErrorQuery ueq) -> selectUserErrorFields(ueq));
    }

    /**
     * These are the checkout fields fetched on creation; createCheckout's callback reads the web
     * URL, total price and note from them, and the shipping address is selected through
     * selectAddressFields.
     */
    private static void selectCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.webUrl()
                .totalPrice()
                .note()
                .requiresShipping()
                .subtotalPrice()
                .totalTax()
                .paymentDue()
                .shippingAddress((Storefront.MailingAddressQuery addr) -> selectAddressFields(addr));
    }

    private static void selectAddressFields(Storefront.MailingAddressQuery maq) {
        maq.name().company().address1()
                .city().country().zip();

    }

    /**
     * Each userErrors selection in this class asks for the field path and the message; the
     * callbacks read only the message.
     */
    private static void selectUserErrorFields(Storefront.UserErrorQuery ueq) {
        ueq.field().message();
    }

    /**
     * Points the checkout at the shipping rate named by shippingHandle. fetchShippingRates stores
     * each rate's handle in PriceEntry.currency, so a handle comes from there. The rates list is
     * not sent; it is only saved on the current screen once the server accepts the choice. There
     * is no separate hasErrors check: if data is missing, reading it throws and the fixed error
     * message is sent.
     */
    public static void updateShippingLine(final String checkoutId, final List<PriceEntry> rates, final String shippingHandle, final ResponseCallback<Screen> response) {
        try {

            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> shippingLineMutation(checkoutId, shippingHandle, m)
            );
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        if (pResponse.data().getCheckoutShippingLineUpdate().getUserErrors().isEmpty()) {
                            Storefront.Checkout checkout = pResponse.data().getCheckoutShippingLineUpdate().getCheckout();
                            AppState.getCurrentScreen().checkoutId = checkout.getId().toString();
                            AppState.getCurrentScreen().webUrl = checkout.getWebUrl();
                            AppState.getCurrentScreen().checkoutTotal = checkout.getTotalPrice().floatValue();
                            AppState.getCurrentScreen().shippingRates = rates;
                            if (checkout.getNote() != null && !checkout.getNote().equals("null")) {
                                AppState.getCurrentScreen().note = checkout.getNote();
                            }
                            response.onSuccess(AppState.getCurrentScreen());
                        } else {
                            // Any user error collapses into one fixed message, and the server's
                            // own text is dropped.
                            response.onError("Error while updating Checkout with Address & Email");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("Error while updating Checkout with Address & Email");
                    }
                }

                @Override
                public void onFailure(final GraphError error) {
                    // Transport failures pass the library's error message straight through, unlike
                    // createCheckout, which sends "generic".
                    response.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage());
                }
            });
        } catch (Exception ex) {
            // Exceptions raised before the request is enqueued, such as while building the
            // mutation, pass the exception's own message.
            response.onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * checkoutId must be the string that createCheckout stored from checkout.getId().toString();
     * it is wrapped back into an ID here.
     */
    private static void shippingLineMutation(String checkoutId, String shippingHandle, Storefront.MutationQuery m) {
        m.checkoutShippingLineUpdate(
                new ID(checkoutId),
                shippingHandle,
                (Storefront.CheckoutShippingLineUpdatePayloadQuery ccp) -> selectShippingLineUpdateFields(ccp)
        );
    }

    private static void selectShippingLineUpdateFields(Storefront.CheckoutShippingLineUpdatePayloadQuery ccp) {
        ccp.checkout((Storefront.CheckoutQuery cq) -> selectShippingCheckoutFields(cq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectShippingUserErrorFields(uq));
    }

    /**
     * These are the same checkout fields as on creation, minus the shipping address; the callback
     * reads the web URL, total and note.
     */
    private static void selectShippingCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.webUrl().totalPrice().note().requiresShipping().subtotalPrice().totalTax().paymentDue();
    }

    private static void selectShippingUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Applies couponCode to the checkout in cart.checkoutId and accepts it only if the returned
     * total is lower than cart.checkoutTotal. Example: with a stored total of 50.0 and a returned
     * total of 45.0, the screen is updated to 45.0 and onSuccess runs. If 50.0 comes back, onError
     * gets the cart-requirements message and the screen is left unchanged.
     */
    public static void applyDiscountCode(final String couponCode, final Screen cart, final ResponseCallback<Screen> response) {
        try {
            final ID id = new ID(cart.checkoutId);
            // Captured before the request so the callback can compare the new total with the old
            // one. The cart's checkoutTotal is written by createCheckout.
            final float total = cart.checkoutTotal;
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> discountApplyMutation(couponCode, id, m)
            );
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        // There is no separate hasErrors check: a response without data throws
                        // here, and the catch answers "invalid_coupon".
                        if (pResponse.data().getCheckoutDiscountCodeApply().getUserErrors().isEmpty()) {
                            Storefront.Checkout checkout = pResponse.data().getCheckoutDiscountCodeApply().getCheckout();
                            // The code only counts as applied when the total actually went down
                            if (checkout.getTotalPrice().floatValue() < total) {
                                // The ID, web URL, total and note are copied to the current screen
                                // only on a lower total, so the rejected path leaves the stored
                                // total as it was.
                                AppState.getCurrentScreen().checkoutId = checkout.getId().toString();
                                AppState.getCurrentScreen().webUrl = checkout.getWebUrl();
                                AppState.getCurrentScreen().checkoutTotal = checkout.getTotalPrice().floatValue();
                                if (checkout.getNote() != null && !checkout.getNote().equals("null")) {
                                    AppState.getCurrentScreen().note = checkout.getNote();
                                }
                                response.onSuccess(AppState.getCurrentScreen());
                            } else {
                                Log.d("invalid_coupon", "Since the discounted price is either same or grater than the preDiscountPrice, we will show invalid_coupon message");
                                response.onError("Your cart does not meet the requirements for the Discount code");
                            }
                        } else {
                            // The first user error is only logged; in this branch the caller
                            // always gets the key "invalid_coupon".
                            if (pResponse.data().getCheckoutDiscountCodeApply().getUserErrors().size() > 0) {
                                Log.d("invalid_coupon", pResponse.data().getCheckoutDiscountCodeApply().getUserErrors().get(0).getMessage());
                            }
                            response.onError("invalid_coupon");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("invalid_coupon");
                    }
                }

                @Override
                public void onFailure(final GraphError error) {
                    response.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage());
                }
            });

        } catch (Exception ex) {
            response.onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The argument order is the code first, then the checkout ID.
     */
    private static void discountApplyMutation(String couponCode, ID id, Storefront.MutationQuery m) {
        m.checkoutDiscountCodeApply(
                couponCode,
                id,
                (Storefront.CheckoutDiscountCodeApplyPayloadQuery dq) -> selectDiscountApplyFields(dq)
        );
    }

    /**
     * Selects the updated checkout and the user errors; applyDiscountCode's callback needs both.
     */
    private static void selectDiscountApplyFields(Storefront.CheckoutDiscountCodeApplyPayloadQuery dq) {

        dq.checkout(
                (Storefront.CheckoutQuery cq) -> selectDiscountCheckoutFields(cq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectDiscountUserErrorFields(uq)
        );
    }

    /**
     * totalPrice is the field that the lower-total test in applyDiscountCode reads.
     */
    private static void selectDiscountCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.totalPrice()
                .webUrl()
                .note()
                .requiresShipping()
                .totalTax()
                .paymentDue();
    }

    private static void selectDiscountUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Removes the discount code from the checkout in cart.checkoutId. Unlike applyDiscountCode
     * there is no total comparison: any response with no user errors updates the current screen's
     * ID, web URL, total and note, and then succeeds.
     */
    public static void removeDiscountCode(final Screen cart, final ResponseCallback<Screen> response) {
        try {
            final ID id = new ID(cart.checkoutId);
            final float total = cart.checkoutTotal;
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> discountRemoveMutation(id, m)
            );
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        if (pResponse.data().getCheckoutDiscountCodeRemove().getUserErrors().isEmpty()) {
                            Storefront.Checkout checkout = pResponse.data().getCheckoutDiscountCodeRemove().getCheckout();
                            AppState.getCurrentScreen().checkoutId = checkout.getId().toString();
                            AppState.getCurrentScreen().webUrl = checkout.getWebUrl();
                            AppState.getCurrentScreen().checkoutTotal = checkout.getTotalPrice().floatValue();
                            if (checkout.getNote() != null && !checkout.getNote().equals("null")) {
                                AppState.getCurrentScreen().note = checkout.getNote();
                            }
                            response.onSuccess(AppState.getCurrentScreen());

                        } else {
                            if (pResponse.data().getCheckoutDiscountCodeRemove().getUserErrors().size() > 0) {
                                Log.d("invalid_coupon", pResponse.data().getCheckoutDiscountCodeRemove().getUserErrors().get(0).getMessage());
                            }
                            // User errors map to the same "invalid_coupon" key as a failed apply,
                            // so callers cannot tell the two apart by message.
                            response.onError("invalid_coupon");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("invalid_coupon");
                    }
                }

                @Override
                public void onFailure(final GraphError error) {
                    response.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage());
                }
            });

        } catch (Exception ex) {
            response.onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static void discountRemoveMutation(ID id, Storefront.MutationQuery m) {
        m.checkoutDiscountCodeRemove(id, (Storefront.CheckoutDiscountCodeRemovePayloadQuery dq) -> selectDiscountRemoveFields(dq));
    }

    private static void selectDiscountRemoveFields(Storefront.CheckoutDiscountCodeRemovePayloadQuery dq) {
        dq.checkout((Storefront.CheckoutQuery cq) -> selectRemoveCheckoutFields(cq))
                .userErrors(
                (Storefront.UserErrorQuery uq) -> selectRemoveUserErrorFields(uq)
        );
    }

    private static void selectRemoveCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.totalPrice()
                .webUrl()
                .note()
                .requiresShipping()
                .totalTax()
                .paymentDue();
    }

    private static void selectRemoveUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Applies a gift card code to the checkout whose ID is in cart.checkoutId. The success and
     * error paths mirror applyDiscountCode.
     */
    public static void applyGiftCard(final String cardCode, final Screen cart, final ResponseCallback<Screen> response) {
        try {
            final ID id = new ID(cart.checkoutId);
            final float total = cart.checkoutTotal;
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> giftCardMutation(cardCode, id, m)
            );
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {
                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        if (pResponse.data().getCheckoutGiftCardApply().getUserErrors().isEmpty()) {
                            Storefront.Checkout checkout = pResponse.data().getCheckoutGiftCardApply().getCheckout();
                            // Acceptance is tested on the first applied gift card only, and its
                            // amountUsed must be above zero. With no applied cards, get(0) throws
                            // and the catch sends "invalid_coupon". With a card that covers
                            // nothing, onError gets the gift card message.
                            if (checkout.getAppliedGiftCards().get(0).getAmountUsed().floatValue() > 0) {
                                AppState.getCurrentScreen().checkoutId = checkout.getId().toString();
                                AppState.getCurrentScreen().webUrl = checkout.getWebUrl();
                                // The stored total is totalPrice minus the first card's
                                // amountUsed. Example: a totalPrice of 80.0 and an amountUsed of
                                // 30.0 store 50.0.
                                AppState.getCurrentScreen().checkoutTotal = checkout.getTotalPrice().floatValue()
                                        - checkout.getAppliedGiftCards().get(0).getAmountUsed().floatValue();
                                // giftCardId keeps the first applied card's ID as a string.
                                AppState.getCurrentScreen().giftCardId = checkout.getAppliedGiftCards().get(0).getId().toString();
                                if (checkout.getNote() != null && !checkout.getNote().equals("null")) {
                                    AppState.getCurrentScreen().note = checkout.getNote();
                                }
                                response.onSuccess(AppState.getCurrentScreen());
                            } else {
                                Log.d("invalid_coupon", "Since the discounted price is either same or grater than the preDiscountPrice, we will show invalid_coupon message");
                                response.onError("Unfortunately, there was an issue while applying the Gift Card");
                            }

                        } else {
                            if (pResponse.data().getCheckoutGiftCardApply().getUserErrors().size() > 0) {
                                Log.d("invalid_coupon", pResponse.data().getCheckoutGiftCardApply().getUserErrors().get(0).getMessage());
                            }
                            response.onError("invalid_coupon");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("invalid_coupon");
                    }
                }

                @Override
                public void onFailure(final GraphError error) {
                    response.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage());
                }
            });

        } catch (Exception ex) {
            response.onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The argument order is the card code, then the checkout ID.
     */
    private static void giftCardMutation(String cardCode, ID id, Storefront.MutationQuery m) {
        m.checkoutGiftCardApply(
                cardCode, id,
                (Storefront.CheckoutGiftCardApplyPayloadQuery dq) -> selectGiftCardApplyFields(dq)
        );
    }

    /**
     * This has the same shape as the discount selection, but the checkout part also includes the
     * applied gift cards.
     */
    private static void selectGiftCardApplyFields(Storefront.CheckoutGiftCardApplyPayloadQuery dq) {
        dq.checkout(
                (Storefront.CheckoutQuery cq) -> selectGiftCardCheckoutFields(cq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectGiftCardUserErrorFields(uq)
        );
    }

    /**
     * appliedGiftCards is added to the usual checkout fields because applyGiftCard reads
     * amountUsed from the first entry.
     */
    private static void selectGiftCardCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.totalPrice()
                .webUrl()
                .appliedGiftCards((Storefront.AppliedGiftCardQuery gcq) -> selectAppliedGiftCardFields(gcq))
                .note()
                .requiresShipping()
                .totalTax()
                .paymentDue();
    }

    private static void selectAppliedGiftCardFields(Storefront.AppliedGiftCardQuery gcq) {
        gcq.amountUsed().balance();
    }

    private static void selectGiftCardUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Saves a new address for the logged-in customer, identified by the stored access token. An
     * empty token ends early with the login message. Nothing here is in a try block, so an
     * exception while building the input propagates to the caller and the callback is not invoked;
     * one example is a null zip reaching toString.
     */
    public static void createAddress(Address caption, ResponseCallback<Address> response) {
        String accessToken = User.getCurrent().accessToken;
        if (accessToken.length() == 0) {
            response.onError("Unauthenticated user. Please login and try again");
            return;
        }

        // Unlike the address built in createCheckout, no company field is set here.
        Storefront.MailingAddressInput address = new Storefront.MailingAddressInput()
                .setAddress1(caption.getAddress1())
                .setAddress2(caption.getAddress2())
                .setCity(caption.getCity())
                .setCountry(caption.getCountry())
                .setFirstName(caption.getFirstName())
                .setLastName(caption.getLastName())
                .setPhone(caption.getPhone())
                .setProvince(caption.getState())
                .setZip(caption.getZip().toString());

        Storefront.MutationQuery query = Storefront.mutation(
                (Storefront.MutationQuery m) -> addressCreateMutation(accessToken, address, m)
        );

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {

            @Override
            public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                try {
                    // GraphQL errors give "generic" and only log a fixed line, not the server
                    // text.
                    if (pResponse.hasErrors()) {
                        response.onError("generic");
                        Log.e("Address", "Invalid Mutation, check the code");
                    } else {
                        if (pResponse.data().getCustomerAddressCreate().getUserErrors().isEmpty()) {
                            // The returned address is converted with toAddress and tagged with the
                            // current user's email. This local caption shadows the parameter. If
                            // toAddress returns null, onSuccess receives null.
                            Address caption = toAddress(pResponse.data().getCustomerAddressCreate().getCustomerAddress(), User.getCurrent().email);
                            response.onSuccess(caption);
                        } else {
                            // The first user error's text is passed through as it is.
                            String msg = pResponse.data().getCustomerAddressCreate().getUserErrors().get(0).getMessage();
                            response.onError(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response.onError("generic");
                }
            }

            @Override
            public void onFailure(final GraphError error) {
                response.onError("generic");
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });
    }

    /**
     * The order is token, then address, which is how customerAddressCreate takes them.
     */
    private static void addressCreateMutation(String accessToken, Storefront.MailingAddressInput address, Storefront.MutationQuery m) {
        m.customerAddressCreate(
                accessToken,
                address,
                (Storefront.CustomerAddressCreatePayloadQuery ccp) -> selectAddressCreateFields(ccp)
        );
    }

    /**
     * Selects the created address and the user errors; the callback needs both.
     */
    private static void selectAddressCreateFields(Storefront.CustomerAddressCreatePayloadQuery ccp) {
        ccp.customerAddress((Storefront.MailingAddressQuery addr) -> selectCreatedAddressFields(addr))
                .userErrors((Storefront.UserErrorQuery uq) -> selectAddressCreateUserErrorFields(uq));
    }

    /**
     * toAddress reads each of these except name, and it also reads the address ID.
     */
    private static void selectCreatedAddressFields(Storefront.MailingAddressQuery addr) {
        addr.firstName()
                .lastName()
                .address1()
                .address2()
                .city()
                .province()
                .country()
                .countryCode()
                .zip()
                .phone()
                .name();
    }

    private static void selectAddressCreateUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Updates a saved address. The address ID is read from getShopifyId, where toAddress puts the
     * Shopify ID.
     */
    public static void updateAddress(Address address, ResponseCallback<Address> response) {
        // Same early exit as createAddress when the token is empty.
        String accessToken = User.getCurrent().accessToken;

        if (accessToken.length() == 0) {
            response.onError("Unauthenticated user. Please login and try again");
            return;
        }

        // The input carries only the new values; the address being changed is named separately, by
        // ID, in addressUpdateMutation.
        Storefront.MailingAddressInput addr = new Storefront.MailingAddressInput()
                .setAddress1(address.getAddress1())
                .setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setCountry(address.getCountry())
                .setFirstName(address.getFirstName())
                .setLastName(address.getLastName())
                .setPhone(address.getPhone())
                .setProvince(address.getState())
                .setZip(address.getZip().toString());

        Storefront.MutationQuery query = Storefront.mutation(
                (Storefront.MutationQuery m) -> addressUpdateMutation(accessToken, address, addr, m)
        );

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {

            @Override
            public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                try {
                    // Unlike createAddress, the first GraphQL error's message is logged here,
                    // while the caller still gets "generic".
                    if (pResponse.hasErrors()) {
                        response.onError("generic");
                        Log.e("Address", pResponse.errors().get(0).message());
                    } else {
                        if (pResponse.data().getCustomerAddressUpdate().getUserErrors().isEmpty()) {
                            // The server's updated copy is converted with toAddress and returned;
                            // the Address passed in is not modified by this path.
                            Address caption = toAddress(pResponse.data().getCustomerAddressUpdate().getCustomerAddress(), User.getCurrent().email);
                            response.onSuccess(caption);
                        } else {
                            String msg = pResponse.data().getCustomerAddressUpdate().getUserErrors().get(0).getMessage();
                            response.onError(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response.onError("generic");
                }
            }

            @Override
            public void onFailure(final GraphError error) {
                response.onError("generic");
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });
    }

    private static void addressUpdateMutation(String accessToken, Address address, Storefront.MailingAddressInput addr, Storefront.MutationQuery m) {
        // The address is identified by getShopifyId, which holds the Shopify address ID set by
        // toAddress.
        m.customerAddressUpdate(
                accessToken,
                new ID(address.getShopifyId()),
                addr,
                (Storefront.CustomerAddressUpdatePayloadQuery ccp) -> selectAddressUpdateFields(ccp)
        );
    }

    /**
     * Selects the updated address and the user errors, mirroring the create flow.
     */
    private static void selectAddressUpdateFields(Storefront.CustomerAddressUpdatePayloadQuery ccp) {
        ccp.customerAddress((Storefront.MailingAddressQuery addr) -> selectUpdatedAddressFields(addr))
                .userErrors((Storefront.UserErrorQuery uq) -> selectAddressUpdateUserErrorFields(uq));
    }

    private static void selectUpdatedAddressFields(Storefront.MailingAddressQuery addr) {
        addr.firstName()
                .lastName()
                .address1()
                .address2()
                .city()
                .province()
                .country()
                .countryCode()
                .zip()
                .phone()
                .name();
    }

    private static void selectAddressUpdateUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Deletes the saved address whose ID string is addressId, for the customer holding the stored
     * access token. On success the callback receives the deleted ID as the server returns it.
     * GraphQL errors and user errors both give "Delete Address Failed", while transport failures
     * and exceptions pass their own message.
     */
    public static void deleteAddress(final String addressId, final ResponseCallback<String> response) {
        String accessToken = User.getCurrent().accessToken;
        if (accessToken.length() == 0) {
            response.onError("Unauthenticated user. Please login and try again");
            return;
        }
        Storefront.MutationQuery query = Storefront.mutation(
                (Storefront.MutationQuery m) -> addressDeleteMutation(addressId, accessToken, m)
        );

        MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {

            @Override
            public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                try {
                    if (pResponse.hasErrors()) {
                        response.onError("Delete Address Failed");
                    } else {
                        if (pResponse.data().getCustomerAddressDelete().getUserErrors().isEmpty()) {
                            String deletedId = pResponse.data().getCustomerAddressDelete().getDeletedCustomerAddressId();
                            response.onSuccess(deletedId);
                        } else {
                            response.onError("Delete Address Failed");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response.onError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(final GraphError error) {
                response.onError(error.getMessage());
                Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
            }
        });
    }

    /**
     * The argument order is address ID, then token, the reverse of the create and update calls.
     */
    private static void addressDeleteMutation(final String addressId, String accessToken, Storefront.MutationQuery m) {
        m.customerAddressDelete(new ID(addressId), accessToken, (Storefront.CustomerAddressDeletePayloadQuery ccp) -> selectAddressDeleteFields(ccp));
    }

    /**
     * deletedCustomerAddressId is a plain string that deleteAddress reads directly.
     */
    private static void selectAddressDeleteFields(Storefront.CustomerAddressDeletePayloadQuery ccp) {
        ccp.deletedCustomerAddressId().userErrors((Storefront.UserErrorQuery uq) -> selectAddressDeleteUserErrorFields(uq));
    }

    private static void selectAddressDeleteUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Converts every edge's node with toAddress. An exception stops the loop and returns the
     * addresses converted so far, so a null connection yields an empty list. A node that toAddress
     * turns into null is still added, so the list may contain nulls.
     */
    public static List<Address> toAddressList(Storefront.MailingAddressConnection addresses, String email) {
        List<Address> result = new ArrayList<>();
        try {
            for (Storefront.MailingAddressEdge edge : addresses.getEdges()) {
                Storefront.MailingAddress addr = edge.getNode();
                Address caption = toAddress(addr, email);
                result.add(caption);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a Storefront address to the app's Address, with the Storefront ID going into shopifyId
     * and the province into state. addressId is never filled from the server; it is only set to ""
     * when null. Address lines, city, state, addressId, country, zip and phone are changed from
     * null to "", while first name, last name, country code and email stay as given. A null input
     * or any exception gives null.
     */
    public static Address toAddress(Storefront.MailingAddress addr, String email) {
        if (addr == null) {
            return null;
        }
        try {
            Address item = new Address();
            item.setShopifyId(addr.getId().toString());
            item.setFirstName(addr.getFirstName());
            item.setLastName(addr.getLastName());
            item.setAddress1(addr.getAddress1());
            item.setAddress2(addr.getAddress2());
            item.setCity(addr.getCity());
            item.setState(addr.getProvince());
            item.setCountryCode(addr.getCountryCode());
            item.setZip(addr.getZip());
            item.setCountry(addr.getCountry());
            item.setEmail(email);
            item.setPhone(addr.getPhone());
            if (item.getAddress1() == null) {
                item.setAddress1("");
            }
            if (item.getAddress2() == null) {
                item.setAddress2("");
            }
            if (item.getCity() == null) {
                item.setCity("");
            }
            if (item.getState() == null) {
                item.setState("");
            }
            if (item.getAddressId() == null) {
                item.setAddressId("");
            }
            if (item.getCountry() == null) {
                item.setCountry("");
            }
            if (item.getZip() == null) {
                item.setZip("");
            }
            if (item.getPhone() == null) {
                item.setPhone("");
            }
            return item;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a node by ID. selectNodeFields narrows it to a checkout with an inline fragment,
     * which is why the callback can cast the node to Checkout.
     */
    private static void nodeQuery(String id, Storefront.QueryRootQuery q) {
        q.node(new ID(id), (Storefront.NodeQuery nq) -> selectNodeFields(nq));
    }

    /**
     * Fetches the checkout's available shipping rates and maps each to a PriceEntry: handle in
     * currency, title in region, price in amount. Example: a rate with handle h, title Standard
     * and price 5.00 becomes currency h, region Standard, amount 5.0. The request is repeated with
     * exponential backoff from 800 ms, growing by a factor of 1.2 (800, 960, 1152 ms, and so on),
     * capped by maxCount(10), while isShippingRatesPending holds.
     */
    public static void fetchShippingRates(final String checkoutId, final ResponseCallback<List<PriceEntry>> response) {
        Storefront.QueryRootQuery query = Storefront.query((Storefront.QueryRootQuery q) -> nodeQuery(checkoutId, q));
        MyApplication
                .getGraphClient()
                .queryGraph(query)
                .enqueue(
                        new GraphCall.Callback<Storefront.QueryRoot>() {
                            @Override
                            public void onResponse(final GraphResponse<Storefront.QueryRoot> pResponse) {
                                try {
                                    // GraphQL errors pass the first message through.
                                    if (pResponse.hasErrors()) {
                                        response.onError(pResponse.errors().get(0).message());
                                    } else {

                                        // If the node is null or not a checkout, the cast or the
                                        // next call throws, and the catch passes the exception's
                                        // message.
                                        Storefront.Checkout check = (Storefront.Checkout) pResponse.data().getNode();
                                        List<PriceEntry> rates = new ArrayList<>();
                                        List<Storefront.ShippingRate> list = check.getAvailableShippingRates().getShippingRates();
                                        // A null rate list is delivered as an empty list, not as
                                        // an error.
                                        if (list == null) {
                                            response.onSuccess(rates);
                                            return;
                                        }
                                        for (Storefront.ShippingRate rate : list) {
                                            PriceEntry item = new PriceEntry();
                                            item.currency = rate.getHandle();
                                            item.region = rate.getTitle();
                                            item.amount = rate.getPrice().floatValue();
                                            rates.add(item);
                                        }
                                        response.onSuccess(rates);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    response.onError(ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(final GraphError error) {
                                response.onError(error.getMessage());
                            }
                        },
                        null,
                        // Poll again while Shopify is still calculating the shipping rates
                        RetryHandler.exponentialBackoff(800, TimeUnit.MILLISECONDS, 1.2f)
                                .maxCount(10)
                                .<Storefront.QueryRoot>whenResponse(pResponse -> isShippingRatesPending(pResponse))
                                .build());
    }

    private static void selectNodeFields(Storefront.NodeQuery nq) {
        nq.onCheckout((Storefront.CheckoutQuery cq) -> selectShippingRatesCheckoutFields(cq));
    }

    private static void selectShippingRatesCheckoutFields(Storefront.CheckoutQuery cq) {
        cq.requiresShipping()
                .shippingAddress((Storefront.MailingAddressQuery maq) -> selectShippingAddressFields(maq))
                .shippingLine((Storefront.ShippingRateQuery srq) -> selectShippingRateTitleFields(srq))
                .availableShippingRates((Storefront.AvailableShippingRatesQuery asq) -> selectAvailableRatesFields(asq));
    }

    private static void selectShippingAddressFields(Storefront.MailingAddressQuery maq) {
        maq.name().country().company().address1().zip();
    }

    private static void selectShippingRateTitleFields(Storefront.ShippingRateQuery srq) {
        srq.title().price().handle();
    }

    /**
     * The ready flag is selected next to the rates because isShippingRatesPending keeps polling
     * while it is false.
     */
    private static void selectAvailableRatesFields(Storefront.AvailableShippingRatesQuery asq) {
        asq.ready().shippingRates((Storefront.ShippingRateQuery rq) -> selectShippingRateFields(rq));
    }

    private static void selectShippingRateFields(Storefront.ShippingRateQuery rq) {
        rq.handle().price().title();
    }

    /**
     * Retry predicate for fetchShippingRates: a response counts as pending while the checkout
     * reports its shipping rates as not yet ready. It casts the node to Checkout, so it relies on
     * the query having selected the node through onCheckout. A response without data, or a
     * checkout without available rates (no shipping address), is not pending and is delivered.
     */
    private static boolean isShippingRatesPending(GraphResponse<Storefront.QueryRoot> pResponse) {
        Storefront.Checkout checkout = pResponse.data() == null ? null : (Storefront.Checkout) pResponse.data().getNode();
        return checkout != null && checkout.getAvailableShippingRates() != null && !checkout.getAvailableShippingRates().getReady();
    }

    /**
     * Logs in again with the email and password saved in preferences. It fails early when either
     * is missing, or when AppConfig.storefrontAccessToken is null or empty.
     */
    public static void autoLogin(final ResponseCallback<Boolean> response) {
        try {
            String username = PrefsHelper.getStringOrEmpty("CustomerEmailPrefs");
            String password = PrefsHelper.getStringOrEmpty("CustomerPassword");
            if (username.length() == 0 || password.length() == 0) {
                response.onError("no saved login");
                return;
            }
            if (AppConfig.storefrontAccessToken == null) {
                response.onError("Invalid Access token");
                return;
            }
            if (AppConfig.storefrontAccessToken.length() == 0) {
                response.onError("Invalid Access token");
                return;
            }
            // login's own error message is replaced with "Auto Login failed". login has already
            // stored the user with User.setCurrent before calling onSuccess, so the call here sets
            // the same object again.
            login(username, password, new ResponseCallback<User>() {
                @Override
                public void onSuccess(final User dataObject) {
                    User.setCurrent(dataObject);
                    response.onSuccess(true);
                }

                @Override
                public void onError(final String errorMessage) {
                    response.onError("Auto Login failed");
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown before login is started give "login error".
            ex.printStackTrace();
            response.onError("login error");
        }
    }

    /**
     * Logs in with two requests: customerAccessTokenCreate turns email and password into a token,
     * and a customer query with that token then builds the User. Only the second request's
     * callbacks report success. They store the user with User.setCurrent before calling onSuccess,
     * so the token in user.accessToken is available to the address and profile methods afterwards.
     */
    public static void login(String email, String password, final ResponseCallback<User> response) {
        try {
            Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> tokenCreateMutation(input, m)
            );
            MyApplication.getGraphClient().mutateGraph(query).enqueue(new GraphCall.Callback<Storefront.Mutation>() {

                @Override
                public void onFailure(final GraphError error) {
                    response.onError(error.getMessage());
                    Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                }

                @Override
                public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                    try {
                        // GraphQL errors on the token request pass the first message through,
                        // while user errors give the fixed "Login Failed".
                        if (pResponse.hasErrors()) {
                            response.onError(pResponse.errors().get(0).message());
                        } else {
                            if (pResponse.data().getCustomerAccessTokenCreate().getUserErrors().isEmpty()) {
                                Storefront.CustomerAccessToken atoken = pResponse.data().getCustomerAccessTokenCreate().getCustomerAccessToken();

                                // The customer query runs only after a token has been issued, and
                                // it uses that token's string to identify the customer.
                                Storefront.QueryRootQuery customerQuery = Storefront.query(
                                        (Storefront.QueryRootQuery m) -> selectCustomerByToken(atoken, m)
                                );
                                MyApplication.getGraphClient().queryGraph(customerQuery).enqueue(new GraphCall.Callback<Storefront.QueryRoot>() {
                                    @Override
                                    public void onResponse(final GraphResponse<Storefront.QueryRoot> customerResponse) {
                                        try {
                                            // The customer response is not checked for GraphQL
                                            // errors; a null customer throws, and the catch passes
                                            // the exception's message.
                                            Storefront.Customer customer = customerResponse.data().getCustomer();
                                            User user = new User();
                                            user.email = customer.getEmail();
                                            user.firstName = customer.getFirstName();
                                            user.lastName = customer.getLastName();
                                            // The phone is copied only when present; otherwise it
                                            // keeps the User default.
                                            if (customer.getPhone() != null) {
                                                user.phone = customer.getPhone();
                                            }
                                            if (user.firstName == null) {
                                                user.firstName = "";
                                            }
                                            if (user.lastName == null) {
                                                user.lastName = "";
                                            }
                                            if (user.firstName.length() == 0 && user.lastName.length() == 0) {
                                                user.fullName = user.email;
                                            } else {
                                                user.fullName = user.firstName + " " + user.lastName;
                                            }
                                            user.userId = customer.getId().toString();
                                            // Only the first 10 addresses are fetched, as set in
                                            // limitAddresses. The default address may be null, in
                                            // which case toAddress returns null.
                                            user.addresses = toAddressList(customer.getAddresses(), user.email);
                                            user.defaultAddress = toAddress(customer.getDefaultAddress(), user.email);
                                            // This token is what createAddress, updateAddress,
                                            // deleteAddress and updateCustomer later read from
                                            // User.getCurrent().
                                            user.accessToken = atoken.getAccessToken();
                                            try {
                                                // Initials use both first letters only when both
                                                // names are non-empty, and otherwise the first
                                                // character of fullName. Example: Ada and Lee give
                                                // "AL", and Ada with an empty last name gives
                                                // fullName "Ada " and initials "A". An empty or null
                                                // fullName makes the indexing throw, and the
                                                // initials become "".
                                                if (user.firstName.length() > 0 && user.lastName.length() > 0) {
                                                    user.initials = "" + user.firstName.toCharArray()[0] + user.lastName.toCharArray()[0];
                                                } else {
                                                    user.initials = "" + user.fullName.toCharArray()[0];
                                                }
                                            } catch (Exception ex1) {
                                                user.initials = "";
                                                ex1.printStackTrace();
                                            }
                                            User.setCurrent(user);
                                            response.onSuccess(user);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            response.onError(ex.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailure(final GraphError error) {
                                        response.onError(error.getMessage());
                                    }
                                });
                            } else {
                                response.onError("Login Failed");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        response.onError("Login Failed");
                    }
                }

                // Queries the customer who owns the token string.
                private static void selectCustomerByToken(Storefront.CustomerAccessToken atoken, Storefront.QueryRootQuery m) {
                    m.customer(atoken.getAccessToken(), (Storefront.CustomerQuery cq) -> selectCustomerFields(cq));
                }

                // Fetches profile fields, the default address and up to ten saved addresses; the
                // address fields are those toAddress reads, apart from the ID.
                private static void selectCustomerFields(Storefront.CustomerQuery ccp) {
                    ccp.firstName()
                            .lastName()
                            .email()
                            .phone()
                            .id()
                            .defaultAddress((Storefront.MailingAddressQuery addr) -> selectDefaultAddressFields(addr))
                            .addresses(
                                    (Storefront.CustomerQuery.AddressesArguments arg) -> limitAddresses(arg),
                                    (Storefront.MailingAddressConnectionQuery addr) -> selectAddressEdgesFields(addr)
                            );
                }

                private static void selectDefaultAddressFields(Storefront.MailingAddressQuery addr) {
                    addr.firstName()
                            .lastName()
                            .address1()
                            .address2()
                            .city()
                            .province()
                            .country()
                            .countryCode()
                            .zip()
                            .phone()
                            .name();
                }

                // Caps the addresses connection at its first 10 entries. There is no paging, so
                // addresses beyond ten are not loaded.
                private static void limitAddresses(Storefront.CustomerQuery.AddressesArguments arg) {
                    arg.first(10);
                }

                private static void selectAddressEdgesFields(Storefront.MailingAddressConnectionQuery addr) {
                    addr.edges((Storefront.MailingAddressEdgeQuery eq) -> selectAddressNodeFields(eq));
                }

                private static void selectAddressNodeFields(Storefront.MailingAddressEdgeQuery eq) {
                    eq.node((Storefront.MailingAddressQuery maq) -> selectAddressDetailFields(maq));
                }

                private static void selectAddressDetailFields(Storefront.MailingAddressQuery maq)
                {
                    maq.firstName()
                            .lastName()
                            .address1()
                            .address2()
                            .city()
                            .province()
                            .country()
                            .countryCode()
                            .zip()
                            .phone()
                            .name();
                }
            });
        } catch (Exception ex) {
            response.onError(ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static void tokenCreateMutation(Storefront.CustomerAccessTokenCreateInput input, Storefront.MutationQuery m) {
        m.customerAccessTokenCreate(
                input,
                (Storefront.CustomerAccessTokenCreatePayloadQuery cpq) -> selectTokenCreateFields(cpq)
        );
    }

    /**
     * Selects the token string, its expiry and the user errors; login reads the token string.
     */
    private static void selectTokenCreateFields(Storefront.CustomerAccessTokenCreatePayloadQuery cpq) {
        cpq.customerAccessToken((Storefront.CustomerAccessTokenQuery aq) -> selectAccessTokenFields(aq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectTokenUserErrorFields(uq));
    }

    private static void selectAccessTokenFields(Storefront.CustomerAccessTokenQuery aq) {
        aq.accessToken().expiresAt();
    }

    private static void selectTokenUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Creates the customer with marketing consent set to true, then logs in with the email
     * returned by the server and the same password, handing on the caller's callback. The caller
     * therefore receives the User built by login, or login's error. User errors pass the first
     * message; transport failures and exceptions give the localized generic_error_message string.
     */
    public static void registerCustomer(String firstName, String lastName, final String email, final String password, final ResponseCallback<User> response) {
        try {
            Storefront.CustomerCreateInput input = new Storefront.CustomerCreateInput(email, password)
                    .setFirstName(firstName)
                    .setLastName(lastName)
                    .setAcceptsMarketing(true);

            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> customerCreateMutation(input, m)
            );

            MyApplication
                    .getGraphClient()
                    .mutateGraph(query)
                    .enqueue(new GraphCall.Callback<Storefront.Mutation>() {

                        @Override
                        public void onFailure(final GraphError error) {
                            response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                            Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                        }

                        @Override
                        public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                            try {
                                // There is no hasErrors check: missing data throws and gives the
                                // generic string.
                                if (pResponse.data().getCustomerCreate().getUserErrors().isEmpty()) {
                                    String createdEmail = pResponse.data().getCustomerCreate().getCustomer().getEmail();
                                    login(createdEmail, password, response);
                                    return;
                                } else {
                                    String msg = pResponse.data().getCustomerCreate().getUserErrors().get(0).getMessage();
                                    response.onError(msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                            }
                        }
                    });
        } catch (Exception ex) {
            response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
            ex.printStackTrace();
        }
    }

    private static void customerCreateMutation(Storefront.CustomerCreateInput input, Storefront.MutationQuery m) {
        m.customerCreate(
                input,
                (Storefront.CustomerCreatePayloadQuery ccp) -> selectCustomerCreateFields(ccp)
        );
    }

    /**
     * registerCustomer reads the created customer's email from this selection to start login.
     */
    private static void selectCustomerCreateFields(Storefront.CustomerCreatePayloadQuery ccp) {
        ccp.customer((Storefront.CustomerQuery cq) -> selectCreatedCustomerFields(cq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectCustomerCreateUserErrorFields(uq));
    }

    private static void selectCreatedCustomerFields(Storefront.CustomerQuery cq) {
        cq.id().email().firstName().lastName();
    }

    private static void selectCustomerCreateUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * Passes an empty phone, so updateCustomer sends no phone at all.
     */
    public static void updateCustomerName(String firstName, String lastName, final ResponseCallback<Boolean> response) {
        updateCustomer(firstName, lastName, "", response);
    }

    /**
     * Updates the logged-in customer's names and optional phone with the stored access token, and
     * always sets acceptsMarketing to true. The token is not checked for emptiness here. On
     * success only the in-memory names and fullName of the current user change.
     */
    public static void updateCustomer(String firstName, String lastName, String phone, final ResponseCallback<Boolean> response) {
        try {
            String accessToken = User.getCurrent().accessToken;

            Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput()
                    .setFirstName(firstName)
                    .setLastName(lastName)
                    .setAcceptsMarketing(true);
            // A phone is sent only when it is non-empty; a null phone throws, and the outer catch
            // sends the generic string.
            if (phone.length() > 0) {
                input.setPhone(phone);
            }
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> customerUpdateMutation(accessToken, input, m)
            );

            MyApplication
                    .getGraphClient()
                    .mutateGraph(query)
                    .enqueue(new GraphCall.Callback<Storefront.Mutation>() {

                        @Override
                        public void onFailure(final GraphError error) {
                            response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                            Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                        }

                        @Override
                        public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                            try {
                                if (pResponse.data().getCustomerUpdate().getUserErrors().isEmpty()) {
                                    String updatedEmail = pResponse.data().getCustomerUpdate().getCustomer().getEmail();
                                    User.getCurrent().firstName = firstName;
                                    User.getCurrent().lastName = lastName;
                                    // fullName is rebuilt without login's email fallback, so two
                                    // empty names give a single space. The phone is not copied
                                    // into the local user.
                                    User.getCurrent().fullName = firstName + " " + lastName;
                                    response.onSuccess(true);
                                    return;
                                } else {
                                    String msg = pResponse.data().getCustomerUpdate().getUserErrors().get(0).getMessage();
                                    response.onError(msg);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
                            }
                        }
                    });
        } catch (Exception ex) {
            response.onError(MyApplication.getInstance().getResources().getString(R.string.generic_error_message));
            ex.printStackTrace();
        }
    }

    private static void customerUpdateMutation(String accessToken, Storefront.CustomerUpdateInput input, Storefront.MutationQuery m) {
        m.customerUpdate(
                accessToken,
                input,
                (Storefront.CustomerUpdatePayloadQuery ccp) -> selectCustomerUpdateFields(ccp)
        );
    }

    private static void selectCustomerUpdateFields(Storefront.CustomerUpdatePayloadQuery ccp) {
        ccp.customer((Storefront.CustomerQuery cq) -> selectUpdatedCustomerFields(cq))
                .userErrors((Storefront.UserErrorQuery uq) -> selectCustomerUpdateUserErrorFields(uq));
    }

    private static void selectUpdatedCustomerFields(Storefront.CustomerQuery cq) {
        cq.id().email().firstName().lastName();
    }

    private static void selectCustomerUpdateUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }

    /**
     * customerRecover takes only the email, and its payload selects just the user errors.
     */
    private static void recoverPasswordMutation(String email, Storefront.MutationQuery m) {
        m.customerRecover(
                email,
                (Storefront.CustomerRecoverPayloadQuery rpq) -> selectRecoverFields(rpq)
        );
    }

    /**
     * Asks the server to start a password reset for the given email. Success is reported as true
     * whenever the payload carries no user errors. Any user error becomes "Password reset Failed",
     * and transport failures pass their own message.
     */
    public static void recoverPassword(String email, final ResponseCallback<Boolean> response) {
        try {
            Storefront.MutationQuery query = Storefront.mutation(
                    (Storefront.MutationQuery m) -> recoverPasswordMutation(email, m)
            );
            MyApplication
                    .getGraphClient()
                    .mutateGraph(query)
                    .enqueue(new GraphCall.Callback<Storefront.Mutation>() {

                        @Override
                        public void onFailure(final GraphError error) {
                            response.onError(error.getMessage());
                            Log.e("Shopify GraphQL", "Failed to execute query - " + error.getMessage().toString());
                        }

                        @Override
                        public void onResponse(final GraphResponse<Storefront.Mutation> pResponse) {
                            try {
                                // There is no hasErrors check: missing data throws and also gives
                                // "Password reset Failed".
                                if (pResponse.data().getCustomerRecover().getUserErrors().isEmpty()) {
                                    response.onSuccess(true);
                                } else {
                                    response.onError("Password reset Failed");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                response.onError("Password reset Failed");
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void selectRecoverFields(Storefront.CustomerRecoverPayloadQuery rpq) {
        rpq.userErrors((Storefront.UserErrorQuery uq) -> selectRecoverUserErrorFields(uq));
    }

    private static void selectRecoverUserErrorFields(Storefront.UserErrorQuery uq) {
        uq.field().message();
    }
}
