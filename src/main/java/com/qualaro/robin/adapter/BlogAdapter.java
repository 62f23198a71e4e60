/*
 * Feeds a list view from a list of Rate objects shown as blog articles, inflating the row layout
 * only for new views and caching its child views in a holder kept as the row's tag. A row's
 * position serves as its item id. setItems swaps the whole list and asks the view to redraw.
 */
package com.qualaro.robin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.boldmeindia.R;
import com.qualaro.model.Rate;
import com.qualaro.utils.ImageLoader;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.FontTextView;

import java.util.List;

/**
 * Blog article rows: title, date (the day part of created_at), author and the article's image
 * when it has one.
 */
public class BlogAdapter extends BaseAdapter {
    /**
     * Held by reference and replaced as a whole by setItems.
     */
    private List<Rate> articles;
    private LayoutInflater inflater;
    private Context context;

    public BlogAdapter(Context context, List<Rate> articles) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int i) {
        return articles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions as ids, so an id names a row slot, not an article, once setItems changes the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BlogHolder holder;
        // A recycled row brings its holder in the tag, which saves the view lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.template_blog, null);
            holder = new BlogHolder();
            holder.title = view.findViewById(R.id.blog_title_textview);
            holder.date = view.findViewById(R.id.blog_date_textview);
            holder.author = view.findViewById(R.id.blog_author_textview);
            holder.image = view.findViewById(R.id.blog_imageview);
            view.setTag(holder);
        } else {
            holder = (BlogHolder) view.getTag();
        }
        Rate article = articles.get(i);
        holder.title.setText(article.getTitle());
        String created = article.getCreatedAt();
        // Keeps the first 10 characters: a 20-character timestamp shows only its first 10, and a
        // string of 10 or fewer shows whole.
        holder.date.setText(created.length() > 10 ? created.substring(0, 10) : created);
        holder.author.setText(article.getAuthor());
        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // article left.
        if (article.getImageUrl().length() > 0) {
            holder.image.setVisibility(View.VISIBLE);
            // The placeholder covers both the loading time and a failed load.
            ImageLoader.with(context).load(article.getImageUrl()).placeholder(StringUtils.getPlaceholder())
                    .error(StringUtils.getPlaceholder()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        return view;
    }

    public void setItems(List<Rate> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    static class BlogHolder {
        FontTextView title;
        FontTextView date;
        FontTextView author;
        ImageView image;
    }
}
