package com.qualaro.robin.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qualaro.model.Product;
import com.qualaro.robin.adapter.FavoriteAdapter;
import com.qualaro.robin.database.AppDatabaseDao;
import com.qualaro.robin.database.AssetDatabaseHelper;
import com.qualaro.utils.Navigator;

/** The "wishlist" tab: the saved favourites, reloaded each time the tab shows; a tap opens the product. */
public class WishlistFragment extends Fragment {

    FavoriteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new FavoriteAdapter(getActivity(), getActivity());
        // The list is filled before the adapter is attached, so the first layout already shows the
        // saved favourites.
        load();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> Navigator.openProduct(getActivity(), ((Product) adapter.getItem(position)).getId(), "Wishlist"));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that favourites added or removed on other screens show when
        // the tab returns; the first show loads twice.
        load();
        adapter.notifyDataSetChanged();
    }

    private void load() {
        // Opens a fresh helper each time and reads the favourites anew from the database.
        adapter.setItems(AppDatabaseDao.getFavorites(new AssetDatabaseHelper(getActivity())));
    }
}
