/*
 * Binds a list of StoreLocation objects to rows of a radio-button list, reusing row views through
 * a ViewHolder stored in each view's tag. The selection lives only in selectedPosition:
 * setSelectedPosition records it, and each getView checks the radio button of the row whose
 * position matches.
 */
package com.qualaro.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.boldmeindia.R;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

    List<DeliveryHelper.StoreLocation> stores;
    private Context context;

    /**
     * -1 matches no position, so no row is checked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public StoreAdapter(Context context, List<DeliveryHelper.StoreLocation> stores) {
        this.context = context;
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            assert inflater != null;
            convertView = inflater.inflate(R.layout.template_zapiet_retail_store, null);
            viewHolder = new ViewHolder();
            viewHolder.radioButton = convertView.findViewById(R.id.zapiet_store_radiobutton);
            viewHolder.companyName = convertView.findViewById(R.id.storeCompanyName);
            viewHolder.address1 = convertView.findViewById(R.id.store_adress1);
            viewHolder.address2 = convertView.findViewById(R.id.store_adress2);
            viewHolder.city = convertView.findViewById(R.id.store_city);
            viewHolder.postalCode = convertView.findViewById(R.id.store_postalcode);
            viewHolder.country = convertView.findViewById(R.id.store_country);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            DeliveryHelper.StoreLocation store = stores.get(position);
            viewHolder.companyName.setText(store.getCompanyName());
            viewHolder.address1.setText(store.getAddress1());
            viewHolder.address2.setText(store.getAddress2());
            String city = store.getCity();
            // The state is appended only when non-empty, giving "City, ST"; this relies on
            // StoreLocation's "" default, since a null state would throw and be caught below.
            if (store.getState().length() > 0) {
                city = city + ", " + store.getState();
            }
            viewHolder.city.setText(city);
            viewHolder.postalCode.setText(store.getPostalCode());
            viewHolder.country.setText(store.getCountry());
            // Visibility is set both ways because a recycled row may still be GONE from a store
            // with no second address line.
            if (store.getAddress2().isEmpty()) {
                viewHolder.address2.setVisibility(View.GONE);
            } else {
                viewHolder.address2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A failed bind is only logged, so a recycled row can keep text from the store it last
            // showed.
            e.printStackTrace();
        }

        // Set outside the try, so the radio state is updated even when binding the text fails.
        viewHolder.radioButton.setChecked(selectedPosition == position);
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    class ViewHolder {
        FontTextView companyName;
        FontTextView address1;
        FontTextView address2;
        FontTextView city;
        FontTextView postalCode;
        FontTextView country;
        RadioButton radioButton;
    }
}
