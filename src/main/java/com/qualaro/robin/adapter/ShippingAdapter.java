/*
 * Lists shipping options as radio buttons, each labelled with its region and formatted amount,
 * with only the row at selectedPosition checked. setSelectedPosition stores the new index and
 * calls notifyDataSetChanged, so every visible row runs getView again and updates its checked
 * state. On API 21 and up each button is tinted light gray when disabled and the accent colour
 * when enabled. The whole body of getView runs inside one try, so any exception is printed and the
 * view is returned as it stands.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.PriceEntry;
import com.qualaro.utils.StringUtils;

import java.util.List;

public class ShippingAdapter extends BaseAdapter {

    Context context;
    List<PriceEntry> items;
    LayoutInflater inflater;
    /**
     * Defaults to 0, so the first entry is checked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public ShippingAdapter(Context context, List<PriceEntry> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        try {
            ShippingHolder shippingHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.template_shipping_selector, null);
                shippingHolder = new ShippingHolder();
                shippingHolder.radioButton = (RadioButton) view.findViewById(R.id.shipping_radiobutton);
                view.setTag(shippingHolder);

            } else {
                shippingHolder = (ShippingHolder) view.getTag();
            }

            // For example, region "North" gives "North - " followed by formatPrice's output for
            // the amount.
            shippingHolder.radioButton.setText(items.get(i).region + " - " + StringUtils.formatPrice(items.get(i).amount, false));

            // setButtonTintList exists only from Lollipop (API 21), so older devices keep the
            // default button tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // ColorStateList uses the first state set that matches. The negated attribute
                // matches a disabled button (light gray), and the second set matches an enabled
                // one (accent colour).
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{

                                new int[]{-android.R.attr.state_enabled}, //disabled
                                new int[]{android.R.attr.state_enabled} //enabled
                        },
                        new int[]{

                                Color.LTGRAY //disabled
                                , Color.parseColor(AppConfig.accentColor) //enabled

                        }
                );

                shippingHolder.radioButton.setButtonTintList(colorStateList);
            }


            // Both branches set the state explicitly because a recycled button may still be
            // checked from the row it showed before.
            if (selectedPosition == i) {
                shippingHolder.radioButton.setChecked(true);
            } else {
                shippingHolder.radioButton.setChecked(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    static class ShippingHolder {
        RadioButton radioButton;

    }

    /**
     * Any int is accepted. An index outside 0..count-1 leaves no row checked.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
