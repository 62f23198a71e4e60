/*
 * Builds its container in code and, on first creation, fills it with a CategoryFragment whose list
 * comes from the static currentCategory. Its back handling finishes the activity instead of
 * popping the last fragment.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.boldmeindia.R;
import com.qualaro.model.AppState;
import com.qualaro.model.Category;
import com.qualaro.robin.cart.CategoryFragment;

/** The category browser: the children of currentCategory (all categories when it is null). */
public class CrumbActivity extends AppCompatActivity {

    /**
     * Static and shared, so a caller sets it before starting this activity. It is read only when
     * savedInstanceState is null.
     */
    public static Category currentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_crumbview);
        FrameLayout container = new FrameLayout(this);
        // The id lets the replace() call below find this frame, which was never inflated from a
        // layout.
        container.setId(R.id.drawer_linearlayout);
        setContentView(container);
        if (savedInstanceState == null) {
            CategoryFragment list = CategoryFragment.newInstance(1);
            // The list is handed over through a public field, not fragment arguments.
            list.categories = currentCategory == null ? AppState.getCategories() : currentCategory.getChildren();
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_linearlayout, list)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The first fragment is itself on the back stack. With one entry, a plain back press would
        // pop it and leave an empty frame, so the activity finishes instead. With two or more
        // entries, back pops one.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) super.onBackPressed();
        else finish();
    }
}
