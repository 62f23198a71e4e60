/*
 * Reads the "home" page config once, in onCreate, and keeps it in homeConfig. Drawer setup runs on
 * every creation. Fragments are added only on first creation, because the fragment manager brings
 * back added fragments after recreation. The first page is either the first bottom-bar tab's
 * MainFragment or a plain HomeFragment. Back presses close the drawer first, then the chat window,
 * and only then fall through to the default.
 */
package com.qualaro.robin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.agepopup.ChatLauncher;
import com.qualaro.model.PageConfig;
import com.qualaro.model.Credentials;
import com.qualaro.robin.api.JsonDataParser;
import com.qualaro.robin.cart.HomeFragment;
import com.qualaro.robin.cart.MainFragment;

import java.util.List;

/**
 * The app's main screen: the store's "home" page, its bottom bar (one MainFragment per tab, by
 * page handle) and, when the page shows one, a drawer holding the "drawer" page.
 */
public class HomeActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    PageConfig homeConfig;

    /**
     * Each call runs the parser again. onCreate calls it once and stores the result.
     */
    public PageConfig getHomeConfig() {
        return JsonDataParser.parsePageConfig("home");
    }

    public PageConfig getDrawerConfig() {
        return JsonDataParser.parsePageConfig("drawer");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = findViewById(R.id.drawer_layout);
        homeConfig = getHomeConfig();
        if (homeConfig.getTitle() != null) setTitle(homeConfig.getTitle());

        // Without the drawer, it is locked closed so a swipe cannot open an empty panel.
        if (homeConfig.isDrawerShown()) {
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // From here on, the steps only add fragments and build the bar.
        if (savedInstanceState != null) return;

        if (homeConfig.isDrawerShown()) {
            HomeFragment drawerPage = new HomeFragment();
            Bundle args = new Bundle();
            // The "drawer" argument set to true is the only thing that sets this HomeFragment
            // apart from the one added for the home page below.
            args.putBoolean("drawer", true);
            drawerPage.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.drawer_linearlayout, drawerPage).commit();
        }
        List<Credentials> tabs = homeConfig.getBottomBarItems();
        // Both conditions must hold. A shown bar with no items, or items with the bar hidden,
        // falls back to a plain HomeFragment. With three tabs, the bar gets three items and the
        // first tab's page is shown.
        if (homeConfig.isBottomBarShown() && !tabs.isEmpty()) {
            buildBottomBar(tabs);
            showPage(MainFragment.newInstance(tabs.get(0).getPageHandle()));
        } else {
            showPage(new HomeFragment());
        }
    }

    private void buildBottomBar(List<Credentials> tabs) {
        LinearLayout bar = findViewById(R.id.bottom_bar);
        bar.setVisibility(View.VISIBLE);
        // A color string that cannot be parsed is caught, so the bar keeps its default background
        // instead of crashing the screen.
        try {
            bar.setBackgroundColor(Color.parseColor(Credentials.backgroundColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Credentials tab : tabs) {
            TextView item = new TextView(this);
            item.setText(tab.getTitle());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            try {
                item.setTextColor(Color.parseColor(Credentials.textColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each tap makes a new MainFragment and replaces the page, even when the same tab is
            // tapped again.
            item.setOnClickListener(v -> showPage(MainFragment.newInstance(tab.getPageHandle())));
            // Width 0 with weight 1 splits the bar evenly: four tabs each take a quarter.
            bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void showPage(Fragment page) {
        // Replaced without a back stack entry, so back does not return to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, page).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!ChatLauncher.hideChatWindow()) {
            super.onBackPressed();
        }
    }
}
