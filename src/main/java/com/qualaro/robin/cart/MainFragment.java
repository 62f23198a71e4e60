/*
 * Chooses the content for a named page and puts it into main_fragment_layout through the
 * activity's fragment manager. "cart" and "wishlist" get their own fragments, and a page whose
 * parsed configuration enables a web page gets a BrowserFragment for its URL. Any other name gets
 * a HomeFragment with the name as its page handle. The choice is made and committed in onCreate;
 * this fragment's own layout only provides the container.
 */
package com.qualaro.robin.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.boldmeindia.R;
import com.qualaro.model.PageConfig;
import com.qualaro.robin.api.JsonDataParser;

import java.util.ArrayList;

public class MainFragment extends Fragment {
    /**
     * Static, so it is shared by every instance: newInstance and onCreate both write it, and the
     * last write wins.
     */
    public static String pageName = "";
    FragmentTransaction transaction;
    HomeFragment pageFragment;
    CartFragment cartFragment;
    WishlistFragment wishlistFragment;

    public MainFragment() {

    }

    public static MainFragment newInstance(String page) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        // Set at once, so code that reads MainFragment.pageName sees the new page before onCreate
        // runs.
        pageName = page;
        args.putString("Page", page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageName = getArguments().getString("Page");
        }
        // Parsed for every page, but used only in the web-page branch.
        PageConfig webPage = JsonDataParser.parsePageConfig(pageName);
        if (pageName.equals("cart")) {
            cartFragment = new CartFragment();
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_layout, cartFragment);
        } else if (pageName.equals("wishlist")) {
            wishlistFragment = new WishlistFragment();
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_layout, wishlistFragment);
        } else if (webPage.isWebPageEnabled()) {
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // allowLoad is true, so this BrowserFragment may load the store URL itself; the
            // deep-link flag comes from the page configuration.
            transaction.replace(R.id.main_fragment_layout, BrowserFragment.newInstance(webPage.getWebPageUrl(), webPage.isDeeplinkEnabled(), true));
        } else {
            pageFragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putString("page_handle", pageName);
            pageFragment.setArguments(args);
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_layout, pageFragment);
        }
        // Each branch sets transaction, so it is non-null here; commit schedules the change rather
        // than running it at once.
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns the home page's WebView list only when the HomeFragment branch was taken; otherwise
     * it returns a new empty list.
     */
    public ArrayList<WebView> getWebViews() {
        try {
            if (pageFragment != null) {
                return pageFragment.webViews;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
