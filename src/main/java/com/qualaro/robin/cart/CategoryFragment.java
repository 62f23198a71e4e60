/*
 * Shows one level of a category tree as a list. Tapping a category with children pushes a new
 * instance of this fragment holding those children onto the back stack, with the name as the
 * breadcrumb title. Tapping a leaf copies its fields into a Property and opens it through
 * Navigator. The categories are handed over by assigning the public list field before the fragment
 * is shown, not through arguments.
 */
package com.qualaro.robin.cart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Category;
import com.qualaro.model.Property;
import com.qualaro.utils.Navigator;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.breadcrumbview.CrumbView;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    Context hostContext;
    /**
     * Must be filled by the caller before the view is created; the adapter reads this same list.
     */
    public List<Category> categories = new ArrayList<>();
    String selectedTitle;
    int backStackIndex;
    private int level;
    TextView titleView;
    View rootView;
    ImageView backImage;
private FragmentManager fragmentManager;
    public static CategoryFragment newInstance(int level) {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        args.putInt("level", level);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_frag, container, false);
         // The activity's fragment manager is used, so pushed levels replace the activity's drawer
         // container rather than a child of this fragment.
         fragmentManager = getActivity().getSupportFragmentManager();
        titleView = rootView.findViewById(R.id.text_value);
        backImage = rootView.findViewById(R.id.back_image);
       CrumbView crumbView = rootView.findViewById(R.id.crumb_view);
       crumbView.setActivity(getActivity());
        hostContext = getActivity();
        LinearLayout layout = rootView.findViewById(R.id.parent_layout);
        ListView listView = new ListView(getActivity());
        // The top padding of 40 is in pixels, not dp.
        listView.setPadding(0, 40, 0, 0);
        layout.addView(listView);

        CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories);
        level = 1;
        listView.setAdapter(adapter);
        StringUtils.resizeListView(listView);
        adapter.notifyDataSetChanged();


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, which returns to the previous category level.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackIndex);
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTitle = categories.get(position).getName();
                // Leaf categories open their products instead of a list under this title
                if (!categories.get(position).getChildren().isEmpty()) {
                    titleView.setText(selectedTitle);
                }
                List<Category> childCategories = categories.get(position).getChildren();

                if (categories.get(position).getChildren().isEmpty()) {
                    // The leaf's name, type and value are copied into a Property for
                    // Navigator.openProperty.
                    Property property = new Property();
                    property.setName(categories.get(position).getName());
                    property.setType(categories.get(position).getType());
                    property.setValue(categories.get(position).getValue());
                    Navigator.openProperty(getActivity(), hostContext, property, "");
                }
                else {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // The breadcrumb title is the tapped name, which the breadcrumb view can show
                    // for this back-stack entry.
                    transaction.setBreadCrumbTitle(selectedTitle);
                    CategoryFragment categoryFragment = CategoryFragment.newInstance(level + 1);
                    // The child list is passed by reference; the new level's adapter reads it
                    // directly.
                    categoryFragment.categories = childCategories;
                    transaction.replace(R.id.drawer_linearlayout, categoryFragment);
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss commits even after the activity has saved its state,
                    // in which case this step can be lost when the activity is restored.
                    transaction.commitAllowingStateLoss();
                }

            }
        });
        return rootView;
    }


}
