/*
 * Binds a list of PriceTier entries as review rows showing the content, the customer name, the
 * title and a star score in a CustomRatingBar. The list starts empty, so the adapter can be
 * attached before setReviews supplies data, and setReviews keeps the caller's list itself. Each
 * inflated row holds a ReviewViewHolder in its tag, which later binds of a recycled row reuse
 * instead of looking the views up again.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.boldmeindia.R;
import com.qualaro.model.PriceTier;
import com.qualaro.widget.other.CustomRatingBar;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {

    private List<PriceTier> reviews;

    private Integer selectedIndex = 0;

    private LayoutInflater inflater;
    private Context context;

    public ReviewAdapter(Context context){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.reviews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int i) {
        return reviews.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReviewViewHolder reviewViewHolder;

        if(view == null) {
            reviewViewHolder = new ReviewViewHolder();

            view = inflater.inflate(R.layout.template_reviews, null);
            reviewViewHolder.content = view.findViewById(R.id.review_content_textview);
            reviewViewHolder.customerName = view.findViewById(R.id.customername_textview);
            reviewViewHolder.reviewTitle = view.findViewById(R.id.review_title_textview);

            reviewViewHolder.ratingBar = view.findViewById(R.id.rating_bar);
            view.setTag(reviewViewHolder);
        }else{
            reviewViewHolder = (ReviewViewHolder) view.getTag();
        }

        // Each bind overwrites all four views, since a recycled row still shows the previous
        // entry's values.
        reviewViewHolder.content.setText(reviews.get(i).getContent());
        reviewViewHolder.customerName.setText(reviews.get(i).getCustomerName());
        reviewViewHolder.reviewTitle.setText(reviews.get(i).getTitle());
        reviewViewHolder.ratingBar.setScore(reviews.get(i).getRating());

        return view;
    }

    /**
     * No change notification is sent here; the new entries appear on the next layout pass or after
     * notifyDataSetChanged is called.
     */
    public void setReviews(List<PriceTier> reviews) {
        this.reviews = reviews;
    }

    static class ReviewViewHolder{
        FontTextView content;
        FontTextView customerName;
        FontTextView reviewTitle;
        CustomRatingBar ratingBar;
    }
}
