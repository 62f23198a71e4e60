/*
 * Fetches the store pickup options, lists the stores and keeps the index of the highlighted row.
 * selected starts at 0 and is set to 0 again once options arrive, so choosing without a tap hands
 * over the first store. The choose button passes the options and that index to the order summary's
 * static delivery picker and closes this screen. On a fetch error a dialog shows the error text,
 * with the literal "generic" replaced by a stock message.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.delivery.DeliveryHelper;
import com.qualaro.delivery.StoreAdapter;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.widget.other.ConfirmDialog;

/**
 * The store pickup locations on a page of their own (ZapietDeliveryPicker opens it when the store
 * asks for one): the first is preselected, a tap selects another, and the chosen one goes back to
 * the picker of the order summary.
 */
public class StoreListActivity extends LocalizationActivity {

    private DeliveryHelper.DeliveryOptions options;
    private StoreAdapter adapter;
    /**
     * Index into options.stores of the highlighted row.
     */
    private int selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        final ListView list = findViewById(R.id.store_list);
        list.setOnItemClickListener((parent, view, position, id) -> select(position));
        findViewById(R.id.choose_store_button).setOnClickListener(v -> choose());
        DeliveryHelper.fetchStorePickupOptions(new ResponseCallback<DeliveryHelper.DeliveryOptions>() {
            @Override
            public void onSuccess(DeliveryHelper.DeliveryOptions result) {
                options = result;
                adapter = new StoreAdapter(StoreListActivity.this, result.stores);
                list.setAdapter(adapter);
                select(0);
            }

            @Override
            public void onError(String error) {
                new ConfirmDialog().showMessageDialog(StoreListActivity.this, getString(R.string.popup_title_error),
                        "generic".equals(error) ? getString(R.string.generic_long_error_message) : error);
            }
        });
    }

    private void select(int position) {
        selected = position;
        // Redrawing moves the adapter's highlight to the new row.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    private void choose() {
        // Hands over only when options have arrived with at least one store and a picker is
        // present; the screen closes either way.
        if (options != null && !options.stores.isEmpty() && OrderSummaryActivity.deliveryPicker != null) {
            OrderSummaryActivity.deliveryPicker.setSelectedStore(options, selected);
        }
        finish();
    }
}
