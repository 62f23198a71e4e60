/*
 * Turns a list of sections into rows, each with an optional header, an optional "view all" button
 * and that section's products shown as a grid or a horizontal strip. setData supplies the
 * sections, the Variant config whose view type picks the layout, and the screen width. getView
 * then reads header, color, border and HTML-cell settings from the config's attribute and extra
 * JSON. Product taps from the grid or strip are forwarded to the FeaturedItemListener with the
 * section position added. The view-all button opens SearchResultsActivity for the collection named
 * in the config.
 */
package com.qualaro.widget.verticallist.featured;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Product;
import com.qualaro.model.Property;
import com.qualaro.model.Section;
import com.qualaro.model.Variant;
import com.qualaro.robin.activity.SearchResultsActivity;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.gridview.ProductGridView;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.other.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setData must run before getView, because getView reads config and layoutType without checking
 * them.
 */
public class FeaturedAdapter extends BaseAdapter {

    /**
     * HTML cells that getView inserted into section item lists. One list is shared by all
     * sections, and it is used to strip those cells out again on the next bind.
     */
    List<Product> cells = new ArrayList<>();
    private Context context;
    private List<Property> products;
    private List<Section> sections;
    private FeaturedItemListener listener;
    private LayoutInflater inflater;
    private int screenWidth;
    private Variant config;
    /**
     * View type copied from the config in setData: 2 selects the grid layout, 11 the horizontal
     * strip, and any other value binds neither list.
     */
    private Integer layoutType;

    FeaturedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        products = new ArrayList<>();
        sections = new ArrayList<>();
    }

    /**
     * One row per section, so the row position is also the section index that the listener
     * callbacks report.
     */
    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int i) {
        return sections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A recycled convertView reuses the holder in its tag. Every visibility is set again on each
     * bind, so settings from the earlier section do not carry over.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        FeaturedViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.template_featured_products, null);
            holder = new FeaturedViewHolder();
            holder.productGrid = v.findViewById(R.id.featured_gridview);
            holder.centerTitle = v.findViewById(R.id.center_textview);
            holder.containerLayout = v.findViewById(R.id.container_layout);
            holder.textContainer = v.findViewById(R.id.text_container_layout);
            holder.leftTitle = v.findViewById(R.id.left_textview);
            holder.productRecycler = v.findViewById(R.id.featured_twowayview);
            holder.bgLine = v.findViewById(R.id.bg_line);
            holder.viewAllButton = v.findViewById(R.id.view_all_textview);
            
            v.setTag(holder);
        } else {
            holder = (FeaturedViewHolder) v.getTag();
        }

        Section section = sections.get(position);

        try {
            // An untitled or empty section hides every header view. The view-all button is not
            // touched on this path, so on a recycled row it keeps its previous state.
            if (section.getTitle().length() == 0 || section.getItems().size() == 0) {
                holder.leftTitle.setVisibility(View.GONE);
                holder.centerTitle.setVisibility(View.GONE);
                holder.bgLine.setVisibility(View.GONE);
            } else {
                if (config.isTitleShown()) {
                    // A missing headerType, fontSize or fontType key throws a JSONException. That
                    // skips the rest of the header setup for this row, but the product binding
                    // below still runs.
                    String headerType = config.getAttributesJson().getString("headerType");
                    if (headerType.equals("left")) {
                        holder.leftTitle.setVisibility(View.VISIBLE);
                        holder.centerTitle.setVisibility(View.GONE);
                        holder.bgLine.setVisibility(View.GONE);
                        holder.leftTitle.setText(section.getTitle());
                        // fontSize is stored as a string in the JSON and is parsed to an int,
                        // which setTextSize treats as sp.
                        holder.leftTitle.setTextSize(Integer.parseInt(config.getAttributesJson().getString("fontSize")));
                        holder.leftTitle.setTypeface(Typeface.DEFAULT);
                        if (config.getAttributesJson().getString("fontType").equals("bold")) {
                            holder.leftTitle.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        holder.leftTitle.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                    } else if (headerType.equals("centre") || headerType.equals("center")) {
                        holder.leftTitle.setVisibility(View.GONE);
                        holder.bgLine.setVisibility(View.GONE);
                        holder.centerTitle.setVisibility(View.VISIBLE);
                    } else if (headerType.equals("default")) {
                        holder.leftTitle.setVisibility(View.GONE);
                        holder.bgLine.setVisibility(View.VISIBLE);
                        holder.centerTitle.setVisibility(View.VISIBLE);
                        holder.centerTitle.setBackgroundColor(Color.parseColor(config.getExtraJson().getString("bgColor")));
                    }
                    // The center title gets its text from the localized string in the attributes
                    // JSON, not from the section title. It is styled on every header type, even
                    // when it is hidden by the left header.
                    holder.centerTitle.setText(LanguageUtils.getLocalizedString(config.getAttributesJson()));
                    holder.centerTitle.setTextSize(Integer.parseInt(config.getAttributesJson().getString("fontSize")));
                    holder.centerTitle.setTypeface(Typeface.DEFAULT);
                    if (config.getAttributesJson().getString("fontType").equals("bold")) {
                        holder.centerTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    holder.centerTitle.setTextColor(context.getResources().getColor(R.color.primary_text_color));

                    // The view-all button is only bound when the header is shown.
                    bindViewAllButton(holder);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Grid layout: the horizontal strip is hidden and the grid takes the section's items.
        if (layoutType == 2) {
            holder.productRecycler.setVisibility(View.GONE);
            try {
                // text_bg_color is optional. A bad color string or a missing bgColor is caught
                // here and leaves the existing backgrounds.
                if (config.getAttributesJson().has("text_bg_color")) {
                    holder.textContainer.setBackgroundColor(Color.parseColor(config.getAttributesJson().getString("text_bg_color")));
                }
                holder.containerLayout.setBackgroundColor(Color.parseColor(config.getExtraJson().getString("bgColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tablets get 4 grid columns and phones 2.
            if (StringUtils.isTablet(context)) {
                holder.productGrid.columnCount = 4;
            } else {
                holder.productGrid.columnCount = 2;
            }

            holder.productGrid.setConfig(config);

            //region BIND HTML SNIPPET
            if (null != config && config.getExtraJson().has("html_cell")) {
                try {
                    // The cells go into the section's own list, whose indices the listeners
                    // report; those of an earlier call are taken out first. A missing first_cell
                    // or last_cell key throws and skips everything after it in this block.
                    section.getItems().removeAll(cells);
                    // The first cell is inserted at index 0, so every product index the grid
                    // reports afterwards is shifted by one. For example, the first real product
                    // becomes index 1.
                    final boolean isFirstHtmlEnabled = config.getExtraJson().getJSONObject("html_cell").getJSONObject("first_cell").getBoolean("enabled");
                    if (isFirstHtmlEnabled) {
                        Product htmlCell = new Product();
                        htmlCell.setDescription(config.getExtraJson().getJSONObject("html_cell").getJSONObject("first_cell").getString("html"));
                        section.getItems().add(0, htmlCell);
                        cells.add(htmlCell);
                    }

                    final boolean isLastHtmlEnabled = config.getExtraJson().getJSONObject("html_cell").getJSONObject("last_cell").getBoolean("enabled");
                    if (isLastHtmlEnabled) {
                        Product htmlCell = new Product();
                        htmlCell.setDescription(config.getExtraJson().getJSONObject("html_cell").getJSONObject("last_cell").getString("html"));
                        // The last cell is appended after the products, so real product indices
                        // are unchanged by it.
                        section.getItems().add(htmlCell);
                        cells.add(htmlCell);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //endregion

            try {
                // Borders are opt-in. With a title shown, the grid drops its top border so it
                // joins the bordered title box above it.
                if (config.getExtraJson().has("border_enabled") && config.getExtraJson().getBoolean("border_enabled")) {
                    int borderSize = StringUtils.dpToPx(1.0);

                    if (config.isTitleShown()) {
                        holder.productGrid.setPadding(borderSize, 0, borderSize, borderSize);
                        // White is the title box fill when text_bg_color is absent. The border
                        // color is a fixed light grey.
                        String textBgColor = "#FFFFFF";

                        if (config.getAttributesJson().has("text_bg_color")) {
                            textBgColor = config.getAttributesJson().getString("text_bg_color");
                        }

                        holder.textContainer.setBackground(StringUtils.createBorderDrawable("#DDDDDD", textBgColor));
                    } else {
                        holder.productGrid.setPadding(borderSize, borderSize, borderSize, borderSize);
                    }

                    // The container padding comes from the extra JSON in dp. A missing padding key
                    // throws, and the catch leaves the earlier padding.
                    int padding = StringUtils.dpToPx(config.getExtraJson().getInt("padding"));
                    holder.containerLayout.setPadding(padding, padding, padding, padding);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(borderSize, 0, borderSize, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The grid receives the section's own list, including any HTML cells just inserted.
            holder.productGrid.bindProducts(section.getItems(), "Grid");
            // position is captured per bind, so each callback reports the section this row was
            // last bound to. setItemClickListener must be called before any tap arrives.
            holder.productGrid.setOnItemClickedListener(new ProductGridView.OnItemClickedListener() {
                @Override
                public void onProductClicked(int idx) {
                    listener.onProductClicked(position, idx);
                }

                @Override
                public void onProductLongClicked(int idx) {
                    listener.onProductLongClicked(position, idx);
                }

                @Override
                public void onProductSwiped(int idx) {
                    listener.onProductSwiped(position, idx);
                }

                @Override
                public void onProductSelected(int idx) {

                }


                @Override
                public void onHtmlCellChanged(Product product, boolean isInWishList) {
                    listener.onHtmlCellChanged(position, product, isInWishList);
                }
            });
        } else if (layoutType == 11) {
            holder.productGrid.setVisibility(View.GONE);
            holder.productRecycler.setVisibility(View.VISIBLE);
            holder.productRecycler.bindProducts(section.getItems(), screenWidth, config.getExtraJson(), null);
            holder.productRecycler.setHasFixedSize(true);
            holder.productRecycler.setOnItemClickedListener(new HorizontalRecyclerView.ItemClickListener() {
                @Override
                public void onItemClicked(int pos) {
                    // The strip's item selection is reported through onHtmlCellChanged, with the
                    // section position added.
                    listener.onProductClicked(position, pos);
                }

                @Override
                public void onItemLongClicked(int pos) {

                }

                @Override
                public void onItemSelected(Product product, boolean isInWishList) {
                    listener.onHtmlCellChanged(position, product, isInWishList);
                }
            });
        }

        return v;
    }


    /**
     * Reads the view_all object from the extra JSON. Any missing key or bad value ends the binding
     * at that point, leaving whatever was already applied.
     */
    private void bindViewAllButton(final FeaturedViewHolder holder) {
        try {
            // The button is hidden first, so a row whose config turns it off never shows a button
            // left from a recycled view.
            holder.viewAllButton.setVisibility(View.GONE);
            JSONObject extraJson = config.getExtraJson();
            if (extraJson.has("view_all") && extraJson.getJSONObject("view_all").getBoolean("show")) {
                holder.viewAllButton.setVisibility(View.VISIBLE);
                String color = config.getExtraJson().getJSONObject("view_all").getString("color");
                String text = config.getExtraJson().getJSONObject("view_all").getString("title");
                holder.viewAllButton.setText(text);

                // An empty color falls back to the app-wide buy button color.
                if (color.length() == 0) {
                    color = AppConfig.buyButtonColor;
                }

                boolean toFill = config.getExtraJson().getJSONObject("view_all").getBoolean("fill");
                // When filled, the button's existing background is cast to a GradientDrawable and
                // recolored. Otherwise the color moves to the text and the background is cleared
                // to transparent.
                if (toFill) {
                    ((GradientDrawable) holder.viewAllButton.getBackground()).setColor(Color.parseColor(color));
                } else {
                    holder.viewAllButton.setTextColor(Color.parseColor(color));
                    holder.viewAllButton.setBackgroundColor(0);
                }

                holder.viewAllButton.setOnClickListener(view -> openSearchResults(view));

                String textStyle = config.getExtraJson().getJSONObject("view_all").getString("font_style");

                if (textStyle.equals("bold")) {
                    holder.viewAllButton.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    holder.viewAllButton.setTypeface(Typeface.DEFAULT);
                }

                // font_size is stored as a string and parsed to an int, which setTextSize treats
                // as sp.
                int textSize = Integer.parseInt(config.getExtraJson().getJSONObject("view_all").getString("font_size"));
                holder.viewAllButton.setTextSize(textSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is started even if reading the extras fails. In that case it opens without a
     * category id or title.
     */
    private void openSearchResults(View view) {
        Intent intent = new Intent(context, SearchResultsActivity.class);
        try {
            String title = config.getExtraJson().getString("collection_name");
            // use_widget_title swaps the collection name for the localized widget title, the same
            // text the centered header shows.
            if (config.getExtraJson().getJSONObject("view_all").has("use_widget_title") && config.getExtraJson().getJSONObject("view_all").getBoolean("use_widget_title")) {
                title = LanguageUtils.getLocalizedString(config.getAttributesJson());
            }
            intent.putExtra("categoryId", config.getExtraJson().getString("collection_id"));
            intent.putExtra("categoryString", title);
            intent.putExtra("toolbarTitle", title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }


    /**
     * Stores the sections list itself and takes the layout type from the config's view type. The
     * caller must notify the adapter for existing rows to rebind.
     */
    public void setData(List<Section> sections, Variant config, int screenWidth) {
        this.sections = sections;
        layoutType = config.getViewType();
        this.config = config;
        this.screenWidth = screenWidth;
    }

    public void setItemClickListener(FeaturedItemListener listener) {
        this.listener = listener;
    }

    /**
     * position is the section index. productIdx is the index reported by the grid or strip, so it
     * counts any inserted first HTML cell.
     */
    public interface FeaturedItemListener {
        void onProductClicked(int position, int productIdx);

        void onProductLongClicked(int position, int productIdx);

        void onProductSwiped(int position, int productIdx);

        void onHtmlCellChanged(int position, Product product, boolean isInWishList);
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class FeaturedViewHolder {
        ProductGridView productGrid;
        FontTextView centerTitle, leftTitle;
        HorizontalRecyclerView productRecycler;
        LinearLayout containerLayout;
        FrameLayout textContainer;
        View bgLine;
        FontTextView viewAllButton;

    }
}
