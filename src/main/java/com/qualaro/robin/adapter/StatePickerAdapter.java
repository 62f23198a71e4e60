/*
 * Lists state names from Menu.Link entries for a picker. Tapping a name dismisses
 * NewAddressActivity.stateDialog and writes the name into NewAddressActivity.stateField. Both
 * static fields must be set before any row is clicked. Rows are recycled through a holder kept in
 * the view tag.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.qualaro.model.Menu;
import com.qualaro.robin.activity.NewAddressActivity;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

public class StatePickerAdapter extends BaseAdapter {

    private List<Menu.Link> states;
    private Context context;

    public StatePickerAdapter(Context context, List<Menu.Link> states) {
        this.context = context;
        this.states = states;
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object getItem(int i) {
        return states.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View v = view;
        StateHolder holder;

        // The inflater is fetched from the system service on every call, but it is used only when
        // a new row is inflated.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (v == null) {
            assert inflater != null;
            v = inflater.inflate(R.layout.template_statepicker, null);
            holder = new StateHolder();
            holder.nameView = (FontTextView) v.findViewById(R.id.textView_countryName);
            v.setTag(holder);
        } else {
            holder = (StateHolder) v.getTag();
        }


        Menu.Link link = states.get(position);
        holder.nameView.setText(link.getName());

        // A new listener is set on every bind and replaces the old one, so a recycled row always
        // acts on the position it now shows.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewAddressActivity.stateDialog.dismiss();
                // The list is read at click time, so after setStates the name comes from the new
                // list at the same index.
                NewAddressActivity.stateField.setText(states.get(position).getName());
            }
        });

        return v;
    }

    class StateHolder {
        FontTextView nameView;
    }


    /**
     * Swaps the list reference without notifying the adapter.
     */
    public void setStates(List<Menu.Link> states) {
        this.states = states;
    }
}
