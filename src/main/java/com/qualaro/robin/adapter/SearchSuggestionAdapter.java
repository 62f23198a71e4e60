/*
 * Shows plain search suggestion strings, one per row inflated from template_search. The list
 * starts empty, and setSuggestions swaps in the caller's list, which then shows on the next
 * redraw. A SuggestionViewHolder kept in each row's tag lets recycled rows reuse their text view.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter {
    private List<String> suggestions;

    private LayoutInflater inflater;

    public SearchSuggestionAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.suggestions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int i) {
        return suggestions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so it carries no meaning beyond the current list order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SuggestionViewHolder suggestionViewHolder;

        if(view == null) {
            view = inflater.inflate(R.layout.template_search, null);
            suggestionViewHolder = new SuggestionViewHolder();

            suggestionViewHolder.suggestionText = view.findViewById(R.id.suggestion_product_textview);

            view.setTag(suggestionViewHolder);
        }else{
            suggestionViewHolder = (SuggestionViewHolder) view.getTag();
        }

        // Each bind replaces the text, so a recycled row does not keep an old suggestion.
        suggestionViewHolder.suggestionText.setText(suggestions.get(i));

        return view;
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public static class SuggestionViewHolder {
        FontTextView suggestionText;
    }
}
