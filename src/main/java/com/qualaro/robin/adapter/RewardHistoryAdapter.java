/*
 * Lists CreditEntry rewards as rows of a code and a formatted amount, using the list passed to the
 * constructor. Rows reuse inflated views through a RewardViewHolder stored in each view's tag.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.qualaro.model.CreditEntry;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class RewardHistoryAdapter extends BaseAdapter {

    private List<CreditEntry> rewards;

    private LayoutInflater inflater;
    private Context context;

    public RewardHistoryAdapter(Context context, List<CreditEntry> rewards) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        this.rewards = new ArrayList<>();
        // The caller's list is kept by reference, so entries it adds later appear on the next
        // redraw.
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RewardViewHolder rewardViewHolders;

        if (view == null) {
            view = inflater.inflate(R.layout.rewadry_history_repeatlist, null);
            rewardViewHolders = new RewardViewHolder();

            rewardViewHolders.code = view.findViewById(R.id.codes_text);
            rewardViewHolders.amount = view.findViewById(R.id.amount_text);
            view.setTag(rewardViewHolders);
        } else {
            rewardViewHolders = (RewardViewHolder) view.getTag();
        }
        // The amount is turned into a Float with Float.valueOf and then formatted by
        // StringUtils.formatPrice.
        String price = StringUtils.formatPrice(Float.valueOf(rewards.get(position).getAmount()));

        // Both fields are set on every bind so recycled rows drop the previous entry's text.
        rewardViewHolders.code.setText(rewards.get(position).getCode());
        rewardViewHolders.amount.setText(price);

        return view;
    }

    static class RewardViewHolder {
        FontTextView code, amount;

    }

}
