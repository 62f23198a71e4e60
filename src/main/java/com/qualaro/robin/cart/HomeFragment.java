/*
 * Builds a configurable store page from a PageConfig supplied by the hosting HomeActivity or
 * DynamicActivity, turning each Variant entry into a slider, product row, grid, banner, list,
 * spacer, HTML block, category tree or category list. onResume calls loadPageData, which sets
 * sections and backgroundColor and then calls buildSections. That method parses every entry on the
 * current thread into the static sectionResults list at the entry's index, and each parser that
 * completes calls checkAllLoaded, which calls renderSections once no slot is null. renderSections
 * walks sections and sectionResults in step, fills customContainer, and wires taps to Navigator,
 * Analytics and the wishlist database. Pull to refresh downloads the store data again and
 * recreates the activity instead of rebuilding in place, while state shared beyond one instance
 * lives in static fields (sectionResults, expandedNodes) and in AppState and AppConfig flags read
 * at render and click time.
 */
package com.qualaro.robin.cart;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.boldmeindia.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.model.PageConfig;
import com.qualaro.model.Product;
import com.qualaro.model.Property;
import com.qualaro.model.Section;
import com.qualaro.model.Variant;
import com.qualaro.robin.activity.CrumbActivity;
import com.qualaro.robin.activity.DynamicActivity;
import com.qualaro.robin.activity.HomeActivity;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.robin.receiver.AbandonedCartReceiver;
import com.qualaro.utils.Analytics;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.Navigator;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.header.AddonHeaderView;
import com.qualaro.widget.horizontalview.HorizontalRecyclerView;
import com.qualaro.widget.horizontalview.RecyclerItemTouchListener;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.slider.ImageSliderView;
import com.qualaro.widget.treeview.TreeChildRenderer;
import com.qualaro.widget.treeview.TreeParentRenderer;
import com.qualaro.widget.verticallist.banner.BannerContainer;
import com.qualaro.widget.verticallist.featured.FeaturedContainer;
import com.qualaro.widget.verticallist.grid.VerticalGridView;
import com.qualaro.widget.verticallist.list.ListContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home-style page fragment. It builds its content as a vertical stack of section views inside
 * customContainer, driven by a list of Variant entries whose getViewType() code selects the widget
 * type. Each section is first parsed into sectionResults at the same index. Views are created only
 * after every slot is non-null.
 */
public class HomeFragment extends Fragment {

    public static int requestCode = 5469;

    /**
     * Set only in onAttach, and only when the host is an Activity. onCreateView uses it at once
     * for SharedPreferences and the database helper, and several click handlers cast it back to
     * Activity, so those paths assume the fragment is attached to an Activity.
     */
    private Context context;

    LinearLayout fragContainer;

    /**
     * Index i holds what buildSections produced for sections.get(i): a List<Property> for types 1,
     * 6, 7, 10 and 12, a List<Section> for types 2 and 11, or the Integer -1 for types that need
     * nothing parsed. Because it is static, it is shared by every HomeFragment instance, and each
     * buildSections call replaces it with a new list.
     */
    public static List<Object> sectionResults;
    /**
     * Null until loadPageData finds a PageConfig. onResume treats that null as the sign that the
     * page has not been loaded yet.
     */
    public List<Variant> sections;
    /**
     * Filled from config.getBackgroundColor() and parsed as a colour string. The "left" header style also
     * uses it, and there it must be non-null, because Color.parseColor throws on null.
     */
    public String backgroundColor;

    /**
     * Filled by loadRecentProducts, newest first and capped at 10. renderSections reads this field
     * directly for type-4 sections instead of reading a sectionResults slot.
     */
    List<Product> recentProducts;

    /**
     * buildHtmlView appends each inline-HTML web view here once its content has been handed to
     * loadData. Web views loaded from a URL return before that step and are not added.
     */
    public ArrayList<WebView> webViews = new ArrayList<>();

    ProgressWheel progressWheel;
    FrameLayout progressWheelLayout;
    NestedScrollView scrollView;
    LinearLayout templateProgressLayout;
    RelativeLayout splashLayout;
    /**
     * The vertical container that every section view is added to. renderSections empties it before
     * each rebuild.
     */
    LinearLayout customContainer;

    private SwipeRefreshLayout swipeRefresh;
    AbandonedCartReceiver abandonedCartReceiver;
    FrameLayout parentLayout;
    View popParent;

    private SharedPreferences prefs;
    /**
     * Name of the private SharedPreferences file opened in onCreateView.
     */
    private String prefsName = "usercount";

    /**
     * Asset-backed database holding favourites and recently viewed products. onCreateView calls
     * ensureDatabase on it before buildSections can query it.
     */
    AssetDatabaseHelper wishlistDb;

    /**
     * Read by the type-2 click listeners at tap time, not captured when each listener is created.
     */
    boolean firstCellEnabled, lastCellEnabled;
    /**
     * When set, setupSwipeRefresh disables pull to refresh, AddonHeaderView receives the flag, and
     * onResume reloads on every resume if native checkout is also enabled.
     */
    public boolean offlineMode = false;

    /**
     * Stores the context only when it is an Activity, because later code casts it to Activity for
     * navigation. With any other context the field stays null, and onCreateView then fails on its
     * first use of it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the layout, prepares the database and then calls buildSections. On a fresh fragment
     * sections is still null, so that call only hides the progress wheel and the real load happens
     * in onResume. When only the view is recreated and the fields survive, the same call reparses
     * and rerenders the saved sections at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        view = inflater.inflate(R.layout.super_fragment, container, false);

        prefs = context.getSharedPreferences(prefsName, context.MODE_PRIVATE);
        progressWheelLayout = view.findViewById(R.id.progress_wheel_layout);
        // Shown while loading. buildSections hides it when there is nothing to build, and
        // renderSections hides it once every slot is filled.
        progressWheelLayout.setVisibility(View.VISIBLE);
        scrollView = view.findViewById(R.id.scroll_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        customContainer = view.findViewById(R.id.lv_customisable);
        splashLayout = view.findViewById(R.id.splashscreen_layout);
        templateProgressLayout = (LinearLayout) view.findViewById(R.id.template_progress_layout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        parentLayout = view.findViewById(R.id.parent_home);
        popParent = view.findViewById(R.id.pop_parent);

        wishlistDb = new AssetDatabaseHelper(context);
        abandonedCartReceiver = new AbandonedCartReceiver();
        fragContainer = view.findViewById(R.id.frag_container);

        // An IOException here is only logged. loadRecentProducts later checks openDatabase before
        // reading, so in that case recently viewed products are simply left out.
        try {
            wishlistDb.ensureDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Must run after the views above are bound, because even the empty case touches
        // progressWheelLayout.
        buildSections();

        // Reads offlineMode as it is at this moment. Changing offlineMode later does not update
        // the refresh gesture until the view is created again.
        setupSwipeRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when nothing has been loaded yet. It also reloads on every resume while
        // offlineMode and AppState.nativeCheckoutEnabled are both set, so that the offline page is rebuilt
        // each time the fragment returns.
        if (sections == null || (offlineMode && AppState.nativeCheckoutEnabled)) {
            loadPageData();
        }
    }


    /**
     * Pull to refresh is disabled only in two cases: when the config turns it off while preview
     * mode is on, or when offlineMode is set. With pullToRefreshEnabled false but preview off, it
     * stays enabled. Otherwise the spinner takes the app's primary colour and the listener below
     * is attached.
     */
    private void setupSwipeRefresh() {
        if (!AppConfig.pullToRefreshEnabled && AppConfig.hasPreviewEnabled) {
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);
            return;
        }
        if (offlineMode) {
            swipeRefresh.setEnabled(false);
            swipeRefresh.setRefreshing(false);
            return;
        }
        swipeRefresh.setEnabled(true);
        // primaryColor must be a colour string that Color.parseColor accepts, such as "#FF5722" or
        // "red". Otherwise this call throws and onCreateView fails.
        swipeRefresh.setColorSchemeColors(Color.parseColor(AppConfig.primaryColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-downloads the store data and then recreates the whole activity,
                // instead of rebuilding this fragment in place. A failed fetch only stops the
                // spinner.
                ApiClient.fetchStoreData(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        // The new config is parsed before the UI work is posted, so it is already
                        // in place when the activity is recreated.
                        JsonDataParser.parseAppConfig(result, context);
                        try {
                            // The UI work is posted to the main thread. If the fragment has been
                            // detached, getActivity() returns null, the NullPointerException is
                            // caught here, and the spinner is left as it is.
                            getActivity().runOnUiThread(() -> finishRefresh());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    private void finishRefresh() {
                        swipeRefresh.setRefreshing(false);
                        // Recreates the activity 400 ms after the spinner stops. The Handler is
                        // created inside runOnUiThread, so it posts to the main thread's looper.
                        new Handler().postDelayed(() -> recreateActivity(), 400);
                    }

                    private void recreateActivity() {
                        // The page may have been left in the meantime
                        if (getActivity() != null) {
                            getActivity().recreate();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    /**
     * Chooses the PageConfig and starts a build. In HomeActivity, no arguments give the home
     * config and a true "drawer" argument gives the drawer config. Otherwise a page_handle longer
     * than one character is parsed into its own config, and anything shorter falls back to the
     * home config. DynamicActivity always supplies its dynamic config. Any other host, or a null
     * config, leaves sections untouched, so the next onResume tries again.
     */
    private void loadPageData() {
        if (HomeActivity.class.isInstance(getActivity())) {
            PageConfig config = null;
            if (getArguments() == null) {
                config = ((HomeActivity) getActivity()).getHomeConfig();
            } else {
                if (getArguments().getBoolean("drawer", false)) {
                    config = ((HomeActivity) getActivity()).getDrawerConfig();
                } else {
                    // For example, "sale" (length 4) is parsed with parsePageConfig, while a
                    // one-character handle such as "x" uses the home config.
                    if (getArguments().getString("page_handle").length() > 1) {
                        String handle = getArguments().getString("page_handle");
                        config = JsonDataParser.parsePageConfig(handle);
                    } else {
                        config = ((HomeActivity) getActivity()).getHomeConfig();
                    }
                }
            }
            if (config != null) {
                // sections and backgroundColor are both set before buildSections, because
                // renderSections reads both of them when the last slot fills.
                sections = config.getItems();
                backgroundColor = config.getBackgroundColor();
                buildSections();
            }
        } else if (DynamicActivity.class.isInstance(getActivity())) {
            PageConfig config = ((DynamicActivity) getActivity()).getDynamicConfig();
            if (config != null) {
                sections = config.getItems();
                backgroundColor = config.getBackgroundColor();
                buildSections();
            }
        }
    }


    // Renders the page once every section has a non-null result.
    private void checkAllLoaded() {
        // Worked example: with three sections, the first and second calls count 1 and 2 against a
        // size of 3 and return, and the third counts 3 and renders. With n sections this loop runs
        // up to n times per build.
        int count = 0;
        for (Object object : sectionResults) {
            if (object != null) {
                count++;
            }
        }
        // checkAllLoaded is called from inside the build loop, where sectionResults may still be
        // shorter than sections. Rendering can therefore happen only after the last slot has been
        // filled.
        if (count == sections.size()) {
            // Runs inside the last parser's call, still within the loop in buildSections, so the
            // page is drawn before buildSections returns.
            renderSections();
        }
    }

    /**
     * Resets sectionResults and walks sections, dispatching each entry on its view type code. Each
     * parser that completes without an exception stores its result at index i and calls
     * checkAllLoaded, all on the current thread, so the last filled slot triggers renderSections.
     * Types whose views are built entirely at render time (4, 8, 9, 13, 15, 16, 17 and unknown
     * codes) only store -1 to mark their slot as filled.
     */
    private void buildSections() {
        // A new list each time, so results from an earlier build are never read under a reused
        // index.
        sectionResults = new ArrayList<>();
        // With no config yet, only the progress wheel is hidden, and customContainer keeps
        // whatever it already shows.
        if (sections == null) {
            progressWheelLayout.setVisibility(View.GONE);
        } else {
            if (sections.size() > 0) {
                for (int i = 0; i < sections.size(); i++) {
                    try {
                        // sectionResults has exactly i elements here, so add(i, null) appends. The
                        // null keeps checkAllLoaded from counting this slot until its parser sets
                        // it.
                        sectionResults.add(i, null);
                        if (sections.get(i).getViewType() == 1) {
                            parseBannerItems(i, sections.get(i).getImagesJson());
                        } else if (sections.get(i).getViewType() == 6) {
                            parseGridItems(i, sections.get(i).getImagesJson());
                        } else if (sections.get(i).getViewType() == 7) {
                            parseAspectItems(i, sections.get(i).getImagesJson());
                        } else if (sections.get(i).getViewType() == 4) {
                            // Recent products go into the recentProducts field, which
                            // renderSections reads for type 4, so the slot only needs the -1
                            // marker. This runs once per type-4 section.
                            loadRecentProducts();
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        } else if (sections.get(i).getViewType() == 2) {
                            // Types 2 and 11 are parsed the same way. They differ only in the
                            // click handling that renderSections attaches.
                            loadProductSections(i, sections.get(i));
                        } else if (sections.get(i).getViewType() == 11) {
                            loadProductSections(i, sections.get(i));
                        } else if (sections.get(i).getViewType() == 10) {
                            parseListItems(i, sections.get(i).getImagesJson());
                        } else if (sections.get(i).getViewType() == 9) {
                            // The spacer is built from the section's extra JSON at render time, so
                            // nothing is parsed here.
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        } else if (sections.get(i).getViewType() == 12) {
                            parseDynamicListItems(i, sections.get(i));
                        } else if (sections.get(i).getViewType() == 13) {
                            // The addon header view is built from the Variant itself in
                            // renderSections.
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        } else if (sections.get(i).getViewType() == 15 || sections.get(i).getViewType() == 17) {
                            // Category data for types 15 and 17 is read from AppState when the
                            // section renders.
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        } else if (sections.get(i).getViewType() == 16 || sections.get(i).getViewType() == 8) {
                            // Type-16 HTML is built at render time. Type 8 has no branch in
                            // renderSections, so it fills its slot but adds no view.
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        } else {
                            // A type this page cannot show adds no view, and the rest still renders
                            sectionResults.set(i, -1);
                            checkAllLoaded();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty section list renders nothing and only hides the progress wheel.
                progressWheelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the whole container from scratch, walking sections in order and reading the
     * matching slot from sectionResults. Each case casts the slot to the type that buildSections
     * stored for that view type code. Sections whose isShown() is false add no view, but they still
     * use up their index.
     */
    private void renderSections() {
        // Hidden here because renderSections is reached only once every slot is filled.
        progressWheelLayout.setVisibility(View.GONE);
        // Clearing first means a rerender replaces the earlier views instead of stacking new ones
        // under them.
        customContainer.removeAllViews();

        // When present, backgroundColor must parse with Color.parseColor. A null value keeps the
        // layout's current background.
        if (backgroundColor != null) {
            parentLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // count rises at the end of every pass, including hidden sections and codes with no
        // branch, so it always matches the section's index. With sections [slider, spacer, grid],
        // the grid reads sectionResults.get(2) even when the spacer is hidden.
        int count = 0;
        for (final Variant section : sections) {
            if (section.getViewType() == 1) {
                if (section.isShown()) {
                    ImageSliderView sliderView = new ImageSliderView(context);
                    sliderView.setSlides((List<Property>) sectionResults.get(count), section.getExtraJson());
                    try {
                        // The title header is added before the slider, so it sits above it. A
                        // missing "name" attribute throws JSONException, which skips only the
                        // header; the slider is still added.
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    sliderView.setOnItemClickedListener(new ImageSliderView.ItemClickListener() {
                        @Override
                        public void onItemClick(Property property) {
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("Type", "Slider");
                                extras.put("Name", property.getName());
                                extras.put("Value", property.getValue());
                                extras.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The event name is the section name plus " Clicked", so a section
                            // named "Top Banner" logs "Top Banner Clicked". The other section
                            // types use the same pattern.
                            Analytics.trackEvent(section.getName() + " Clicked", extras, getActivity());
                            // The last argument labels where the navigation came from, and each
                            // section type passes its own label.
                            Navigator.openProperty(getActivity(), context, property, "Slider");
                        }
                    });

                    customContainer.addView(sliderView);
                }
            } else if (section.getViewType() == 2) {
                if (section.isShown()) {
                    // These flags live on the fragment, not in the listener. When more than one
                    // type-2 section is rendered, the last section's html_cell settings apply to
                    // the click listeners of every featured container.
                    firstCellEnabled = false;
                    lastCellEnabled = false;

                    final FeaturedContainer fc = new FeaturedContainer(context);
                    // Holds zero or one Section from loadProductSections, so an empty product list
                    // gives the container nothing to show.
                    final List<Section> sec = (List<Section>) sectionResults.get(count);

                    // Both flags come from html_cell.first_cell.enabled and
                    // html_cell.last_cell.enabled. The reads run in order, so if last_cell is
                    // missing, the exception leaves firstCellEnabled as read and lastCellEnabled
                    // false.
                    if (section.getExtraJson().has("html_cell")) {
                        try {
                            firstCellEnabled = section.getExtraJson().getJSONObject("html_cell").getJSONObject("first_cell").getBoolean("enabled");
                            lastCellEnabled = section.getExtraJson().getJSONObject("html_cell").getJSONObject("last_cell").getBoolean("enabled");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    fc.populate(sec, section, StringUtils.getScreenWidth());
                    fc.setOnItemClickedListener(new FeaturedContainer.FeaturedClickListener() {
                        @Override
                        public void onProductClicked(int position, int itemPos) {

                            // The flags come from "html_cell", but the Property opened here is
                            // built from a top-level "first_cell" object in the same extra JSON.
                            // If that object is missing, the exception is logged and the tap does
                            // nothing.
                            if (firstCellEnabled && itemPos == 0) {
                                try {
                                    Property property = new Property(section.getExtraJson().getJSONObject("first_cell"));
                                    Navigator.openProperty(getActivity(), context, property, "Html Grid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (lastCellEnabled && itemPos == sec.get(position).getItems().size() - 1) {
                                try {
                                    Property property = new Property(section.getExtraJson().getJSONObject("last_cell"));
                                    Navigator.openProperty(getActivity(), context, property, "Html Grid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // The tapped row's items are stored in AppState.recentItems
                                    // only while AppState.relatedProductsEnabled is set.
                                    if (AppState.relatedProductsEnabled) {
                                        AppState.recentItems = sec.get(position).getItems();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // position selects the Section row and itemPos the product within
                                // it. Data from loadProductSections has only row 0.
                                Product product = sec.get(position).getItems().get(itemPos);
                                Navigator.openProduct(context, product.id, section.getName());
                                JSONObject extras = new JSONObject();
                                try {
                                    extras.put("Type", "Product");
                                    extras.put("Name", product.getTitle());
                                    extras.put("Value", product.getId());
                                    extras.put("App Name", AppConfig.appName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Analytics.trackEvent(section.getName() + " Clicked", extras, getActivity());
                            }

                        }

                        @Override
                        public void onHtmlCellChanged(int position, Product product, boolean isFirstCell) {
                            // A change to an HTML cell only shows the toast from StringUtils.
                            StringUtils.showToast(context, getActivity());
                        }

                        @Override
                        public void onProductLongClicked(int position, int itemPos) {
                            // A long press opens the share sheet for the pressed product.
                            shareProduct(sec.get(position), itemPos);
                        }

                        @Override
                        public void onProductSwiped(int position, int itemPos) {
                            // A swipe toggles the favourite, with the product id as the key.
                            if (!AppDatabaseDao.isFavorite(sec.get(position).getItems().get(itemPos).getId(), wishlistDb)) {
                                // addFavorite receives the whole Product, while the check and the
                                // removal use only its id. Each branch logs its own Analytics
                                // event and shows the matching toast.
                                AppDatabaseDao.addFavorite(sec.get(position).getItems().get(itemPos), wishlistDb);
                                JSONObject extras = new JSONObject();
                                try {
                                    extras.put("Type", "Product");
                                    extras.put("Name", sec.get(position).getItems().get(itemPos).getTitle());
                                    extras.put("App Name", AppConfig.appName);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Analytics.trackEvent("Added To Wishlist", extras, getActivity());
                                Toast.makeText(context, getResources().getString(R.string.item_added_wishlist), Toast.LENGTH_SHORT).show();
                            } else {
                                AppDatabaseDao.removeFavorite(sec.get(position).getItems().get(itemPos).getId(), wishlistDb);
                                JSONObject extras = new JSONObject();
                                try {
                                    extras.put("Type", "Product");
                                    extras.put("Name", sec.get(position).getItems().get(itemPos).getTitle());
                                    extras.put("App Name", AppConfig.appName);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Analytics.trackEvent("Removed From Wishlist", extras, getActivity());
                                Toast.makeText(context, getResources().getString(R.string.item_removed_wishlist), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    fc.setLayoutParams(params);
                    customContainer.addView(fc);
                }
            } else if (section.getViewType() == 11) {
                if (section.isShown()) {
                    final List<Section> sec = (List<Section>) sectionResults.get(count);
                    final FeaturedContainer fc = new FeaturedContainer(context);
                    fc.populate((List<Section>) sectionResults.get(count), section, StringUtils.getScreenWidth());
                    fc.setOnItemClickedListener(new FeaturedContainer.FeaturedClickListener() {
                        @Override
                        public void onProductClicked(int position, int itemPos) {
                            try {
                                if (AppState.relatedProductsEnabled) {
                                    AppState.recentItems = sec.get(position).getItems();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Product product = sec.get(position).getItems().get(itemPos);
                            Navigator.openProduct(context, product.id, section.getName());
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("Type", "Product");
                                extras.put("Name", product.getTitle());
                                extras.put("Value", product.getId());
                                extras.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.trackEvent(section.getName() + " Clicked", extras, getActivity());
                        }

                        @Override
                        public void onHtmlCellChanged(int position, Product product, boolean isFirstCell) {
                            StringUtils.showToast(context, getActivity());
                        }

                        @Override
                        public void onProductLongClicked(int position, int itemPos) {

                        }

                        @Override
                        public void onProductSwiped(int position, int itemPos) {

                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    fc.setLayoutParams(params);
                    customContainer.addView(fc);
                }
            } else if (section.getViewType() == 4) {
                // A type-4 row and its title are added only when recentProducts has entries, so
                // with no recently viewed products the section leaves nothing on the page. The
                // recycler and its listener are still created either way.
                if (section.isShown()) {
                    HorizontalRecyclerView view = new HorizontalRecyclerView(context);
                    if (recentProducts != null && recentProducts.size() > 0) {

                        try {
                            if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                                customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(params);
                        view.bindProducts(recentProducts, StringUtils.getScreenWidth(), null, null);
                        if (section.isShown()) {
                            customContainer.addView(view);
                        }
                    }

                    view.setHasFixedSize(true);

                    view.setOnItemClickedListener(new HorizontalRecyclerView.ItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            // position indexes the same capped list bound above, newest product
                            // first.
                            Product product = recentProducts.get(position);
                            Navigator.openProduct(context, product.id, "Recently Viewed");
                        }

                        @Override
                        public void onItemSelected(Product product, boolean isSelected) {

                        }

                        @Override
                        public void onItemLongClicked(int position) {

                        }
                    });
                }
            } else if (section.getViewType() == 6) {
                // The type-6 header needs "bgColor" in the extra JSON for its title background. If
                // that key is missing, getString throws and the header is skipped, but the grid
                // still shows. "margin" is optional and defaults to 0.
                if (section.isShown()) {

                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            int margin = 0;
                            if (section.getExtraJson().has("margin")) {
                                margin = section.getExtraJson().getInt("margin");
                            }

                            // For example, margin 8 becomes dpToPx(8) pixels of margin on the
                            // left, top and right of the header, with none at the bottom.
                            customContainer.addView(buildHeaderView(section.getAttributesJson(), true, section.getExtraJson().getString("bgColor"), margin));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Captured for the click listener. It is the same list that configure receives
                    // below.
                    final List<Property> properties = (List<Property>) sectionResults.get(count);
                    VerticalGridView gridView = new VerticalGridView(context);
                    gridView.configure((List<Property>) sectionResults.get(count), section.getExtraJson(), StringUtils.getScreenWidth());
                    gridView.setOnItemClickedListener(new VerticalGridView.ItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            Property property = properties.get(position);
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("Type", "Category Grid");
                                extras.put("Name", property.getName());
                                extras.put("Value", property.getValue());
                                extras.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.trackEvent(section.getName() + " Clicked", extras, getActivity());
                            Navigator.openProperty(getActivity(), context, properties.get(position), "Category Grid");
                        }
                    });
                    customContainer.addView(gridView);
                }
            } else if (section.getViewType() == 7) {
                if (section.isShown()) {
                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final List<Property> properties = (List<Property>) sectionResults.get(count);

                    BannerContainer bannerContainer = new BannerContainer(context);
                    bannerContainer.configure((List<Property>) sectionResults.get(count), section.getExtraJson(), StringUtils.getScreenWidth());
                    // Taps arrive through a RecyclerItemTouchListener on the container, and
                    // position indexes the aspect-ratio banners built by parseAspectItems.
                    bannerContainer.addOnItemTouchListener(new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Property property = properties.get(position);
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("Type", "Banner");
                                extras.put("Name", property.getName());
                                extras.put("Value", property.getValue());
                                extras.put("App Name", AppConfig.appName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Analytics.trackEvent(section.getName() + " Clicked", extras, getActivity());
                            Navigator.openProperty(getActivity(), context, properties.get(position), "Banner");
                        }
                    }));
                    customContainer.addView(bannerContainer);
                }
            } else if (section.getViewType() == 10) {
                if (section.isShown()) {
                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final List<Property> properties = (List<Property>) sectionResults.get(count);
                    ListContainer listView = new ListContainer(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    try {
                        // "padding" is needed for both the white background and the margins. When
                        // it is missing, both are skipped but the list is still shown. The value
                        // is applied as raw pixels, unlike the spacer height, which goes through
                        // dpToPx.
                        int m = section.getExtraJson().getInt("padding");
                        listView.setBackground(getResources().getDrawable(R.color.white));
                        params.setMargins(m, m, m, m);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    listView.setLayoutParams(params);
                    listView.populate((List<Property>) sectionResults.get(count), section);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This list passes an empty source label, unlike the other section
                            // types.
                            Navigator.openProperty(getActivity(), context, properties.get(position), "");
                        }
                    });
                    customContainer.addView(listView);
                }
            } else if (section.getViewType() == 9) {
                if (section.isShown()) {
                    // buildSpaceView returns null for a zero height or a parse error, and then
                    // nothing is added.
                    View spaceView = buildSpaceView(section);
                    if (spaceView != null) {
                        customContainer.addView(spaceView);
                    }
                }
            } else if (section.getViewType() == 16) {
                if (section.isShown()) {
                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // buildHtmlView returns the inflated view on every path, even when its content
                    // failed to load.
                    View htmlView = buildHtmlView(section);
                    customContainer.addView(htmlView);
                }
            } else if (section.getViewType() == 12) {
                if (section.isShown()) {

                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The slot was filled by parseDynamicListItems as a list of Property.
                    List<Property> properties = (List<Property>) sectionResults.get(count);
                    HorizontalRecyclerView view = new HorizontalRecyclerView(context);
                    // populate receives the fragment context, the section and the parsed items.
                    // Positions in the click listener below index the same properties list.
                    view.populate(context, section, properties);
                    view.setHasFixedSize(true);

                    view.setOnItemClickedListener(new HorizontalRecyclerView.ItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            Navigator.openProperty(getActivity(), context, properties.get(position), "Horizontal Dynamic List");
                        }

                        @Override
                        public void onItemSelected(Product product, boolean isSelected) {
                        }

                        @Override
                        public void onItemLongClicked(int position) {

                        }
                    });

                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    customContainer.addView(view);
                    try {
                        // When "bgColor" is present, "bgAlpha" (0 to 255) must be present too. The
                        // colour is applied first, so if bgAlpha is missing the exception leaves
                        // the background at full opacity. For example, bgAlpha 128 makes it about
                        // half transparent.
                        if (section.getExtraJson().has("bgColor")) {
                            view.setBackgroundColor(Color.parseColor(section.getExtraJson().getString("bgColor")));
                            view.getBackground().setAlpha(section.getExtraJson().getInt("bgAlpha"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else if (section.getViewType() == 13) {
                if (section.isShown()) {
                    // The header gets the activity, the context, the whole section and
                    // offlineMode, and needs nothing from sectionResults.
                    AddonHeaderView view = new AddonHeaderView(getActivity(), context, section, offlineMode);
                    customContainer.addView(view);
                }
            } else if (section.getViewType() == 15) {
                if (section.isShown()) {
                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }
                        // Menus are reloaded before AppState.getCategories() is read, so the tree
                        // reflects the latest parsed menus. One try covers both the header and the
                        // tree, so a failure in either adds no tree.
                        JsonDataParser.reloadMenus();
                        List<Category> categories = AppState.getCategories();
                        // buildTreeView also stores the tree in the treeView field, which the node
                        // click listeners read.
                        AndroidTreeView treeView = buildTreeView(categories, section.getExtraJson());
                        customContainer.addView(treeView.getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (section.getViewType() == 17) {
                if (section.isShown()) {
                    try {
                        if (section.isTitleShown() && section.getAttributesJson().getString("name").length() > 0) {
                            customContainer.addView(buildDefaultHeader(section.getAttributesJson(), false));
                        }

                        // Only the top-level categories become rows, and each one is copied to a
                        // Property with its name, type and value.
                        final List<Category> categories = AppState.getCategories();
                        List<Property> properties = new ArrayList<>();
                        for (int j = 0; j < categories.size(); j++) {
                            Property property = new Property();
                            property.setName(categories.get(j).getName());
                            property.setType(categories.get(j).getType());
                            property.setValue(categories.get(j).getValue());
                            properties.add(property);
                        }
                        ListContainer listView = new ListContainer(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        try {
                            // Same "padding" handling as the type-10 list, again applied as raw
                            // pixels.
                            int m = section.getExtraJson().getInt("padding");
                            listView.setBackground(getResources().getDrawable(R.color.white));
                            params.setMargins(m, m, m, m);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        listView.setLayoutParams(params);
                        listView.populate(properties, section);
                        listView.setDivider(null);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Property p = new Property();
                                Category category = categories.get(position);
                                // Categories with children open a CategoryFragment for those
                                // children in R.id.drawer_linearlayout, and the transaction is
                                // added to the back stack. Categories with no children open
                                // their products.
                                if (category.getChildren().size() > 0) {
                                    // Uses this fragment's FragmentManager and replaces whatever
                                    // is in R.id.drawer_linearlayout, so this path expects the
                                    // hosting layout to contain that container.
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.setBreadCrumbTitle(getString(R.string.title_activity_crumbview));
                                    // The tapped category is stored in the static
                                    // CrumbActivity.currentCategory. The new CategoryFragment then
                                    // lists its children, with the category name as the breadcrumb
                                    // title.
                                    CrumbActivity.currentCategory = category;
                                    if (CrumbActivity.currentCategory == null) {
                                        CategoryFragment fragment = CategoryFragment.newInstance(2);
                                        fragment.categories = AppState.getCategories();
                                        ft.replace(R.id.drawer_linearlayout, fragment);
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    } else {
                                        CategoryFragment fragment = CategoryFragment.newInstance(2);
                                        fragment.categories = CrumbActivity.currentCategory.getChildren();
                                        ft.setBreadCrumbTitle(CrumbActivity.currentCategory.getName());
                                        ft.replace(R.id.drawer_linearlayout, fragment);
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    }
                                } else {
                                    p.setName(category.getName());
                                    p.setType(category.getType());
                                    p.setValue(category.getValue());
                                    // Casting context to Activity relies on onAttach storing only
                                    // Activity contexts.
                                    Navigator.openProperty((Activity) context, context, p, "Category Menu");
                                }
                            }
                        });
                        customContainer.addView(listView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            count++;
        }
    }

    /**
     * Sends plain text through a chooser so the user picks the target app, with itemPos indexing
     * the pressed Section's items. For example, with check_out_text "Check out " and a product
     * titled "Blue Shirt" in an app named "Shop", the text reads "Check out Blue Shirt on Shop! "
     * followed by the product URL.
     */
    private void shareProduct(Section sec, int itemPos) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The share text is built as the check-out string, then the product title, then " on
        // ", the app name, "! ", and finally the product URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.check_out_text) + sec.getItems().get(itemPos).getTitle() + " on " + AppConfig.appName + "! " + sec.getItems().get(itemPos).getUrl());
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via_text)));
    }

    /**
     * Holds the most recently built tree. Click listeners read this field when tapped, so with
     * more than one type-15 section every listener acts on the tree built last.
     */
    AndroidTreeView treeView;
    /**
     * Static, so the list of expanded tree nodes survives across fragment instances and views.
     * Nodes that belong to an old AndroidTreeView can stay in it after a rebuild.
     */
    public static List<TreeNode> expandedNodes = new ArrayList<>();

    /**
     * Fills the node tree first and creates the AndroidTreeView afterwards. The node listeners
     * read the treeView field only when clicked, so it is set by then. The field is what gets
     * returned, so if building throws, the previous tree or null comes back, and a null fails
     * inside the caller's try block.
     */
    public AndroidTreeView buildTreeView(List<Category> categories, JSONObject extras) {

        try {
            TreeNode root = TreeNode.root();
            fillTreeNodes(root, categories, context, extras);
            treeView = new AndroidTreeView(context, root);
            treeView.setDefaultAnimation(true);
            treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return treeView;
    }

    /**
     * Recursively turns categories into tree nodes. A category with children becomes a parent node
     * whose children are filled before it is added, and one without children becomes a leaf that
     * navigates when tapped. "fontSize" and "item_height" are optional and default to -1. They are
     * read in that order in one try, so a missing fontSize leaves both at -1, while a missing
     * item_height keeps the font size.
     */
    private void fillTreeNodes(TreeNode parent, final List<Category> categories, final Context context, JSONObject extras) {
        int textSize = -1;
        int itemHeight = -1;
        try {
            textSize = extras.getInt("fontSize");
            itemHeight = extras.getInt("item_height");
        } catch (Exception e) {
        }
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            if (category.getChildren().size() > 0) {

                TreeParentRenderer.TreeParentNode parentNode = new TreeParentRenderer.TreeParentNode(category.getName(), category.getImageUrl());
                parentNode.textSize = textSize;
                parentNode.lineHeight = itemHeight;
                TreeNode parentTreeNode = new TreeNode(parentNode).setViewHolder(new TreeParentRenderer(context));
                fillTreeNodes(parentTreeNode, category.getChildren(), context, extras);
                parentTreeNode.setClickListener(new TreeNode.TreeNodeClickListener() {
                    @Override
                    public void onClick(TreeNode clickedNode, Object tag) {

                        // Keeps only one expanded branch open per level
                        if (!clickedNode.isExpanded() && treeView != null) {
                            if (expandedNodes.size() > 0) {
                                // A node that is not expanded at click time is treated as being
                                // opened. Opening a top-level node collapses every level-1 node in
                                // the list and clears the list, so with A open, tapping B closes
                                // A.
                                if (clickedNode.getLevel() == 1) {
                                    for (TreeNode node : expandedNodes) {
                                        if (node.getLevel() == 1) {
                                            treeView.collapseNode(node);
                                        }
                                    }
                                    expandedNodes.clear();
                                } else {
                                    // For deeper nodes only the most recently expanded node is
                                    // considered: it is toggled closed and removed unless it is
                                    // the clicked node's parent. With A > A1 open, tapping A2
                                    // closes A1, while tapping A1a inside A1 keeps A1 open.
                                    TreeNode lastNode = expandedNodes.get(expandedNodes.size() - 1);
                                    if (lastNode != null && clickedNode.getParent() != null && clickedNode.getParent() != lastNode) {
                                        treeView.toggleNode(lastNode);
                                        expandedNodes.remove(lastNode);
                                    }
                                }
                            }
                            // The clicked node is recorded as expanded in every opening case.
                            expandedNodes.add(clickedNode);
                            Log.d("TreeviewExpansion", "Expanded node added from level:" + clickedNode.getLevel());
                        } else {
                            // Collapsing a node removes only that node, and its expanded
                            // descendants stay in the list.
                            if (expandedNodes.contains(clickedNode)) {
                                expandedNodes.remove(clickedNode);
                                Log.d("TreeviewExpansion", "Expanded node removed from level:" + clickedNode.getLevel());
                            }
                        }
                    }
                });
                parent.addChild(parentTreeNode);
            } else {
                TreeChildRenderer.TreeChildNode childNode = new TreeChildRenderer.TreeChildNode(category.getName(), category.getImageUrl());
                childNode.textSize = textSize;
                childNode.lineHeight = itemHeight;
                TreeNode childTreeNode = new TreeNode(childNode).setViewHolder(new TreeChildRenderer(context));
                parent.addChild(childTreeNode);
                childTreeNode.setClickListener(new TreeNode.TreeNodeClickListener() {
                    @Override
                    public void onClick(TreeNode clickedNode, Object tag) {
                        // Collapses the whole tree before navigating to the leaf's category.
                        treeView.collapseAll();
                        Property p = new Property();
                        p.setName(category.getName());
                        p.setType(category.getType());
                        p.setValue(category.getValue());
                        p.setImageUrl(category.getImageUrl());
                        Navigator.openProperty((Activity) context, context, p, "Category Tree");
                        JSONObject extras = new JSONObject();
                        try {
                            extras.put("Name", category.getName());
                            extras.put("image", category.getImageUrl());
                            // The analytics event carries the category id, which the Property
                            // passed to Navigator does not.
                            extras.put("Category ID", category.getId());
                            extras.put("App Name", AppConfig.appName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Analytics.trackEvent("Category Menu Clicked", extras, getActivity());
                    }
                });
            }
        }
    }

    /**
     * Builds the list items. A malformed element is skipped on its own, and the slot is still filled
     * with whatever parsed. "imageUrl" and "config" are optional, while "value" and "type" are
     * required for each element.
     */
    private void parseListItems(final int pos, JSONArray arr) {

        // Unlike the other parsers, this one sets the slot inside the outer try. If arr is null,
        // arr.length() throws, the slot stays null and the page does not render. Worked example:
        // three elements where the second lacks "value" leave a slot of two properties.
        final List<Property> properties = new ArrayList<>();

        try {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject obj = (JSONObject) arr.get(i);
                    Property property = new Property();
                    property.setName(LanguageUtils.getLocalizedString(obj));
                    property.setValue(obj.getString("value"));
                    property.setType(obj.getString("type"));
                    if (obj.has("imageUrl")) {
                        property.setImageUrl(obj.getString("imageUrl"));
                    }

                    if (obj.has("config")) {
                        property.setJson(obj.getJSONObject("config"));
                    }
                    properties.add(property);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sectionResults.set(pos, properties);
            checkAllLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * "imageUrl", "value" and "type" are all required. An element missing any of them is skipped,
     * because the Property is added only after every setter succeeds. The slot is set after the
     * loop even when every element fails, so an empty list still counts as loaded.
     */
    private void parseBannerItems(final int pos, JSONArray arr) {

        //banners
        final List<Property> banners = new ArrayList<>();

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = (JSONObject) arr.get(i);
                Property property = new Property();
                property.setName(LanguageUtils.getLocalizedString(obj));
                property.setImageUrl(obj.getString("imageUrl"));
                property.setValue(obj.getString("value"));
                property.setType(obj.getString("type"));
                banners.add(property);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sectionResults.set(pos, banners);
        checkAllLoaded();
    }


    /**
     * Uses the same required keys as the banner parser, in a different order. An empty result
     * gives a grid with no cells.
     */
    private void parseGridItems(final int pos, JSONArray arr) {

        final List<Property> products = new ArrayList<>();


        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = (JSONObject) arr.get(i);
                Property property = new Property();
                property.setName(LanguageUtils.getLocalizedString(obj));
                property.setType(obj.getString("type"));
                property.setValue(obj.getString("value"));
                property.setImageUrl(obj.getString("imageUrl"));
                products.add(property);
            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        sectionResults.set(pos, products);

        checkAllLoaded();

    }

    /**
     * Wraps all parsed products into a single Section that carries the section's name (empty when
     * it has none, which shows no title) and sort order. With no products, an empty list is stored.
     */
    private void loadProductSections(final int pos, Variant section) {
        final List<Section> secs = new ArrayList<>();
        try {
            // An exception from parseProducts leaves the slot null, which keeps checkAllLoaded
            // from rendering the page.
            List<Product> products = JsonDataParser.parseProducts(section.getImagesJson(), context);
            if (products.size() > 0) {
                // Only a non-empty product list becomes a Section, and that Section carries the
                // section's sort order.
                secs.add(new Section(section.getAttributesJson().optString("name"), products, section.getSortOrder()));
            }
            sectionResults.set(pos, secs);
            checkAllLoaded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * As in the banner parser, each element needs "imageUrl", "type" and "value". getImagesJson()
     * is called again on every pass.
     */
    private void parseDynamicListItems(final int pos, Variant section) {

        final List<Property> properties = new ArrayList<>();

        for (int i = 0; i < section.getImagesJson().length(); i++) {
            try {
                JSONObject obj = (JSONObject) section.getImagesJson().get(i);
                Property property = new Property();
                property.setName(LanguageUtils.getLocalizedString(obj));
                property.setImageUrl(obj.getString("imageUrl"));
                property.setType(obj.getString("type"));
                property.setValue(obj.getString("value"));
                properties.add(property);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sectionResults.set(pos, properties);

        checkAllLoaded();
    }

    /**
     * Also requires "aspectRatio", read with getDouble, which accepts a number such as 1.5 or a
     * numeric string such as "1.5". An element without it is skipped.
     */
    private void parseAspectItems(final int pos, JSONArray arr) {

        //banners
        final List<Property> banners = new ArrayList<>();

        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = (JSONObject) arr.get(i);
                Property property = new Property();
                property.setName(LanguageUtils.getLocalizedString(obj));
                property.setImageUrl(obj.getString("imageUrl"));
                property.setValue(obj.getString("value"));
                property.setType(obj.getString("type"));
                property.setNumericValue(obj.getDouble("aspectRatio"));
                banners.add(property);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sectionResults.set(pos, banners);
        checkAllLoaded();
    }


    /**
     * Reads recently viewed products newest first by passing " ORDER BY timestamp DESC" to the
     * query, then keeps the first 10, so with 25 stored products the newest 10 remain. subList
     * returns a view of the fetched list. If the database cannot be opened, recentProducts keeps
     * its previous value, which is null on a first load, and no row is shown.
     */
    private void loadRecentProducts() {
        if (wishlistDb.openDatabase()) {
            recentProducts = AppDatabaseDao.getRecentlyViewed(" ORDER BY timestamp DESC", wishlistDb);
            if (recentProducts.size() != 0) {
                if (recentProducts.size() > 0) {
                    if (recentProducts.size() > 10) {
                        recentProducts = recentProducts.subList(0, 10);
                    }
                } else {
                    Log.e("Products available:", 0 + "");
                }
            }
        } else {
            Log.e("Products available:", 0 + "");
        }
    }


    /**
     * Inflates a title row for the "headerType" values "left", "centre"/"center" and "default".
     * Any other value leaves label null, the next call throws, and null is returned. "fontSize"
     * and "fontType" are required. "textColor", "text_bg_color", "border_enabled" and a positive
     * margin are optional, and their errors are caught inside, so the header is still returned.
     * selColor colours the label only for the "default" type.
     */
    private View buildHeaderView(JSONObject json, boolean hasMore, String selColor, int margin) {
        try {
            String titleBgColor = "";
            View view = null;
            FrameLayout container = null;
            FontTextView label = null;
            FontTextView viewmore = null;
            if (json.getString("headerType").equals("left")) {
                view = View.inflate(context, R.layout.template_title_left, null);
                container = (FrameLayout) view.findViewById(R.id.container_layout);
                label = (FontTextView) view.findViewById(R.id.tv_title_left);
                viewmore = (FontTextView) view.findViewById(R.id.viewmore_textview);
                viewmore.setBackgroundColor(Color.parseColor(backgroundColor));
            } else if (json.getString("headerType").equals("centre") || json.getString("headerType").equals("center")) {
                view = View.inflate(context, R.layout.template_title_center, null);
                container = (FrameLayout) view.findViewById(R.id.container_layout);
                label = (FontTextView) view.findViewById(R.id.tv_title_center);
                viewmore = (FontTextView) view.findViewById(R.id.viewmore_textview);
                // The centre style hides its background line, while "default" keeps it.
                view.findViewById(R.id.bg_line).setVisibility(View.GONE);
            } else if (json.getString("headerType").equals("default")) {
                view = View.inflate(context, R.layout.template_title_center, null);
                container = (FrameLayout) view.findViewById(R.id.container_layout);
                label = (FontTextView) view.findViewById(R.id.tv_title_center);
                viewmore = (FontTextView) view.findViewById(R.id.viewmore_textview);
                if (selColor.length() > 0) {
                    titleBgColor = selColor;
                }
            }
            if (titleBgColor.length() > 0) {
                label.setBackgroundColor(Color.parseColor(titleBgColor));
            }
            label.setText(LanguageUtils.getLocalizedString(json));
            viewmore.setVisibility(View.GONE);
            // The size is read as a string and then parsed, so both 14 and "14" give 14sp. A
            // non-numeric value throws, and the header is dropped.
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(json.getString("fontSize")));
            viewmore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(json.getString("fontSize")));
            label.setTypeface(Typeface.DEFAULT);
            viewmore.setTypeface(Typeface.DEFAULT);


            if (json.has("textColor")) {
                label.setTextColor(Color.parseColor(json.getString("textColor")));
                viewmore.setTextColor(Color.parseColor(json.getString("textColor")));
            } else {
                label.setTextColor(getResources().getColor(R.color.secondary_text_color));
                viewmore.setTextColor(getResources().getColor(R.color.secondary_text_color));
            }
            // Only "bold" switches to a bold typeface. Any other fontType keeps the default.
            if (json.getString("fontType").equals("bold")) {
                label.setTypeface(Typeface.DEFAULT_BOLD);
                viewmore.setTypeface(Typeface.DEFAULT_BOLD);
            }

            try {
                if (json.has("text_bg_color")) {
                    container.setBackgroundColor(Color.parseColor(json.getString("text_bg_color")));
                    json.getString("text_bg_color");
                }

                // setBackground replaces the colour set just above, so when both text_bg_color and
                // border_enabled are given, the border drawable wins.
                if (json.has("border_enabled") && json.getBoolean("border_enabled")) {
                    container.setBackground(StringUtils.getBorderDrawable(context));
                }

                if (margin > 0) {
                    // The margin is given in dp and converted to pixels before use, and the bottom
                    // margin is always 0.
                    int dp = StringUtils.dpToPx(margin);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(dp, dp, dp, 0);
                    container.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Callers pass the result straight to addView, which throws on null, and their try blocks
        // catch it.
        return null;
    }

    /**
     * Builds a header with no title background colour and no margin.
     */
    private View buildDefaultHeader(JSONObject json, boolean hasMore) {
        return buildHeaderView(json, hasMore, "", 0);
    }

    /**
     * Inflates an HTML block with file access turned off, caching disabled, JavaScript on, and a
     * transparent background so the page colour shows through. The section's extra JSON must hold
     * "type" and "value" for the tap target. If they are missing, the exception is logged and the
     * view is still returned with nothing loaded.
     */
    private View buildHtmlView(Variant section) {
        View htmlView = View.inflate(context, R.layout.template_htmlcss, null);
        WebView webView = (WebView) htmlView.findViewById(R.id.img_css);
        webView.setWebChromeClient(new WebChromeClient());
        FrameLayout layout = (FrameLayout) htmlView.findViewById(R.id.webview_layout);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // UrlClickClient later uses the section name stored as the tag as its navigation source
        // label.
        webView.setTag(section.getName());
        webView.getSettings().setAllowFileAccess(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Uses hardware layers from KitKat on and software layers below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        try {
            final Property property = new Property();
            property.setType(section.getExtraJson().getString("type"));
            property.setValue(section.getExtraJson().getString("value"));
            // With loadFromUrl true, the page loads from "url" and the method returns here, so
            // such views get no click handling and are not added to webViews.
            if (section.getExtraJson().has("loadFromUrl") && section.getExtraJson().getBoolean("loadFromUrl")) {
                webView.loadUrl(section.getExtraJson().getString("url"));
                return htmlView;
            } else {
                String html;
                if (section.getExtraJson().has("final_html")) {
                    // "final_html" takes priority over "content". Either one is prefixed with a
                    // viewport tag so the page scales to the device width.
                    html = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + section.getExtraJson().getString("final_html");
                } else {
                    html = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /> " + section.getExtraJson().getString("content");
                }
                // The text is translated through the section's images JSON only while
                // AppState.multiLanguageEnabled is set.
                if (AppState.multiLanguageEnabled) {
                    html = LanguageUtils.translate(html, section.getImagesJson());
                }
                webView.loadData(html, "text/html", "utf-8");
            }
            Boolean isMultiClick = false;
            // With multi_click true, links inside the page are routed through UrlClickClient.
            // Otherwise a tap on the surrounding layout opens the single Property built from
            // "type" and "value".
            if (section.getExtraJson().has("multi_click") && section.getExtraJson().getBoolean("multi_click")) {
                webView.setWebViewClient(new UrlClickClient());
                isMultiClick = true;
            }

            if (!isMultiClick) {
                layout.setOnClickListener(view -> onHtmlAddonClick(property, view));
            }
            webViews.add(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return htmlView;

    }

    private void onHtmlAddonClick(Property property, View view) {
        Navigator.openProperty(getActivity(), context, property, "Html Addon");
    }


    /**
     * Intercepts every navigation in a multi-click HTML block and returns true, so the WebView
     * itself never follows a link. A scheme containing "vjr" becomes a Property from the name,
     * type and value query parameters. A scheme containing "http", which also matches https, opens
     * the full URL as a "url" Property. Any other scheme is dropped.
     */
    private class UrlClickClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme().contains("vjr")) {
                try {
                    Property property = new Property();
                    property.setName(uri.getQueryParameter("name"));
                    property.setType(uri.getQueryParameter("type"));
                    property.setValue(uri.getQueryParameter("value"));
                    Navigator.openProperty(getActivity(), context, property, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme().contains("http")) {
                try {
                    Property property = new Property();
                    property.setName("");
                    property.setType("url");
                    property.setValue(url);
                    Navigator.openProperty(getActivity(), context, property, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant uses request.getUrl(), which is available from API 21.
            // Below that the uri stays null, and the load is blocked without navigation.
            final Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                uri = request.getUrl();
            } else {
                uri = null;
            }
            if (uri == null)
                return true;

            if (uri.getScheme().contains("vjr")) {
                try {
                    Property property = new Property();
                    property.setName(uri.getQueryParameter("name"));
                    property.setType(uri.getQueryParameter("type"));
                    property.setValue(uri.getQueryParameter("value"));
                    Navigator.openProperty(getActivity(), context, property, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (uri.getScheme().contains("http")) {
                try {
                    Property property = new Property();
                    property.setName("");
                    property.setType("url");
                    property.setValue(request.getUrl().toString());
                    Navigator.openProperty(getActivity(), context, property, view.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Builds a fixed-height spacer from "height" in dp. For example, 16 becomes dpToPx(16) pixels.
     * An empty "bgColor" makes the spacer transparent. A height of 0, or a missing key, returns
     * null, and the page then shows no spacer.
     */
    private View buildSpaceView(Variant section) {
        // "height" and "bgColor" are both required. If either is missing, the exception is logged
        // and null is returned.
        try {
            if (section.getExtraJson().getInt("height") != 0) {
                int height = section.getExtraJson().getInt("height");
                String bgColor = section.getExtraJson().getString("bgColor");
                View space = View.inflate(context, R.layout.template_space, null);
                LinearLayout container = (LinearLayout) space.findViewById(R.id.space_layout);
                if (bgColor.length() > 0) {
                    container.setBackgroundColor(Color.parseColor(bgColor));
                } else {
                    container.setBackgroundColor(Color.TRANSPARENT);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The height is converted from dp, while the container fills the available width.
                params.height = StringUtils.dpToPx(height);
                container.setLayoutParams(params);
                return space;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
