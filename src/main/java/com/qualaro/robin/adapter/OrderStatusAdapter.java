/*
 * Shows orders, each held in a Screen, as RecyclerView rows with a colored payment status, the
 * order name, a formatted total and the date. Tapping the status area opens the order's status URL
 * in BrowserActivity. Tapping the reorder link fetches the order's line items from the API, adds
 * to the local cart database each item for which cartContains is false, and then opens
 * CartActivity as the root of a new task. A progress dialog is shown before the request and
 * dismissed in both the success and error callbacks. The cart database helper is created when a
 * view holder is built, so it exists by the time any row's reorder link can be tapped.
 */
package com.qualaro.robin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Product;
import com.qualaro.model.Screen;
import com.qualaro.robin.activity.BrowserActivity;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RecyclerView adapter for order rows, with each order held in a Screen. name is the order id
 * shown, orderId the one used for reorder.
 */
public class OrderStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Screen> orders;
    /**
     * Shared by all rows and replaced each time a view holder is constructed; reorder writes cart
     * rows through it.
     */
    AssetDatabaseHelper cartHelper;
    /**
     * Holds the latest dialog from showProgress so that hideProgress can dismiss it; a new reorder
     * replaces the reference.
     */
    AlertDialog progressDialog;

    public OrderStatusAdapter(Context context, List<Screen> items) {
        this.context = context;
        this.orders = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    /**
     * Each row inflates template_order_status with attachToRoot false, since RecyclerView attaches
     * the view itself.
     */
    public OrderStatusViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_order_status, parent, false);
        return new OrderStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((OrderStatusViewHolder) holder, position);
    }

    /**
     * Every view and listener is set again on each bind because the holder may be recycled from
     * another order; the whole bind sits in one try, so a failure part way leaves the remaining
     * views as they were.
     */
    public void bindViewHolder(OrderStatusViewHolder holder, int position) {
        try {
            final Screen order = orders.get(position);

            // Statuses that match none of these take the layout's text color back, as a recycled
            // row may hold another one.
            if (order.getFinancialStatus().equalsIgnoreCase("pending")) {
                holder.status.setTextColor(Color.parseColor("#DAA520"));
            } else if (order.getFinancialStatus().equalsIgnoreCase("refunded")) {
                holder.status.setTextColor(Color.parseColor("#008000"));
            } else if (order.getFinancialStatus().equalsIgnoreCase("voided")) {
                holder.status.setTextColor(Color.parseColor("#FF0000"));
            } else if (order.getFinancialStatus().equalsIgnoreCase("paid") || order.getFinancialStatus().equalsIgnoreCase("delivered")) {
                holder.status.setTextColor(Color.parseColor("#008000"));
            } else {
                holder.status.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            }

            // The track view and the reorder link are shown only while AppState.reorderEnabled is
            // true.
            if (AppState.reorderEnabled) {
                holder.trackView.setVisibility(View.VISIBLE);
                holder.reorderText.setVisibility(View.VISIBLE);
            } else {
                holder.trackView.setVisibility(View.GONE);
                holder.reorderText.setVisibility(View.GONE);
            }

            // Set on every bind so the listener captures this position's order rather than the one
            // the recycled holder last showed.
            holder.reorderText.setOnClickListener(v -> onReorderClick(order, v));

            String footerText = order.getFinancialStatus();
            // Only the first letter is capitalised, e.g. "pending" becomes "Pending"; an empty
            // status throws here, and the catch skips the remaining fields.
            footerText = footerText.substring(0, 1).toUpperCase() + footerText.substring(1);
            holder.status.setText(footerText);
            holder.orderId.setText(order.getName());
            holder.total.setText(StringUtils.formatPrice(order.getTotal()));
            holder.orderDate.setText(order.getDate());

            holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status URL and a fixed screen name travel as extras to BrowserActivity.
                    Intent browser_intent = new Intent(context, BrowserActivity.class);
                    browser_intent.putExtra("url", order.getStatusUrl());
                    browser_intent.putExtra("screenName", "Order Status");
                    context.startActivity(browser_intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onReorderClick(Screen order, View view) {
        // Only the order's orderId is passed on; the clicked view is not used.
        reorder(order.getOrderId());
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    public class OrderStatusViewHolder extends RecyclerView.ViewHolder {

        FontTextView orderId, orderDate, status, total, reorderText;
        FrameLayout statusLayout;
        View trackView;

        public OrderStatusViewHolder(View v) {
            super(v);

            orderId = v.findViewById(R.id.tv_orderid);
            orderDate = v.findViewById(R.id.tv_orderdate);
            status = v.findViewById(R.id.tv_orderstatus);
            total = v.findViewById(R.id.tv_ordertotal);
            statusLayout = v.findViewById(R.id.orderstatus_layout);
            reorderText = v.findViewById(R.id.reorder_text);
            trackView = v.findViewById(R.id.view_track);

            // Sets the adapter-level cartHelper, not a holder field, so each new holder replaces
            // the shared helper.
            cartHelper = new AssetDatabaseHelper(context);
        }
    }

    private void reorder(String orderId) {

        // Shown before the request starts so it is visible while the network call runs.
        showProgress();

        try {
            // The app id and the order id go into the query string as given, without URL encoding.
            String url = AppConfig.baseUrl + "/v1/getOrdersById?appid=" + AppConfig.appIdentifier + "&order_id=" + orderId;
            ApiClient.fetchJsonData(url, new ResponseCallback<JSONObject>() {

                @SuppressLint("NewApi")
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Dismissed first so the dialog closes even if the parsing below throws.
                    hideProgress();
                    try {
                        // Expects an order object with a line_items array; each entry's fields are
                        // read as strings and then converted, so a missing key or a non-numeric
                        // price or quantity throws and ends the loop, leaving the earlier items
                        // already in the cart.
                        JSONArray cartJsonArray = jsonObject.getJSONObject("order").getJSONArray("line_items");
                        for (int i = 0; i < cartJsonArray.length(); i++) {
                            Product product = new Product();
                            product.setId(cartJsonArray.getJSONObject(i).getString("product_id"));
                            product.setTitle(cartJsonArray.getJSONObject(i).getString("name"));
                            product.setSku(cartJsonArray.getJSONObject(i).getString("sku"));
                            // The price fills both the original and the current price;
                            // total_discount goes into the compare-at price.
                            product.setOriginalPrice(Float.valueOf(cartJsonArray.getJSONObject(i).getString("price")));
                            product.setPrice(Float.valueOf(cartJsonArray.getJSONObject(i).getString("price")));
                            product.setCompareAtPrice(Float.valueOf(cartJsonArray.getJSONObject(i).getString("total_discount")));
                            product.setCartCount(Integer.valueOf(cartJsonArray.getJSONObject(i).getString("quantity")));
                            product.setVendor(cartJsonArray.getJSONObject(i).getString("vendor"));
                            product.setVariantId(cartJsonArray.getJSONObject(i).getString("variant_id"));
                            product.setVariantTitle(cartJsonArray.getJSONObject(i).getString("variant_title"));
                            product.setVariantTitle(cartJsonArray.getJSONObject(i).getString("variant_title"));
                            // fulfillable_quantity is stored as the item's max count.
                            product.setMaxCount(Integer.valueOf(cartJsonArray.getJSONObject(i).getString("fulfillable_quantity")));
                            product.metadata = new JSONObject();
                            // Items for which cartContains is true are skipped rather than added
                            // again.
                            if (!AppDatabaseDao.cartContains(product, cartHelper)) {
                                AppDatabaseDao.addCartItem(product, cartHelper);
                            }
                        }
                        // These flags clear the current task and start CartActivity as the root of
                        // a new one, without a transition animation.
                        Intent cart_intent = new Intent(context, CartActivity.class);
                        cart_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cart_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        cart_intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        cart_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(cart_intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Only the dialog is dismissed; the error text is not shown.
                    hideProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.template_progress_popup, null, false);
            // The dialog is cancelable, so the user can back out of it while the request keeps
            // running.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
            dialogBuilder.setView(view);
            dialogBuilder.setCancelable(true);
            progressDialog = dialogBuilder.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            // Checking isShowing skips dismissing a dialog the user has already cancelled.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
