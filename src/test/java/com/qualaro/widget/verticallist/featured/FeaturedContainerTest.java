/*
 * Fills a FeaturedContainer with sections of simple products through a Variant config, then clicks
 * product cells and records what the click listener reports. A grid layout (view type 2) with an
 * enabled first html cell shows the html cell before the products. Its clicks report the section
 * position and the product index counted with that cell, and rebuilding a section's view adds no
 * second html cell. A horizontal layout (view type 11) reports section and product positions for
 * its RecyclerView items.
 */
package com.qualaro.widget.verticallist.featured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.Product;
import com.qualaro.model.Section;
import com.qualaro.model.Variant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturedContainerTest {
    /**
     * Records each callback as its kind followed by the section position and product index, so
     * assertions compare whole sequences.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each product uses its name as both id and title, at a price of 10, so a cell's title text
     * shows which product it holds.
     */
    private static Section section(String title, String... names) {
        List<Product> products = new ArrayList<>();
        for (String name : names) {
            Product product = new Product();
            product.setId(name);
            product.setTitle(name);
            product.setOriginalPrice(10f);
            products.add(product);
        }
        return new Section(title, products, 0);
    }

    /**
     * The stock argument is passed as the config's view type, and extra becomes the config's extra
     * JSON, which carries the background colour and html cell settings. The container is populated
     * for a width of 600 before the listener is attached.
     */
    private FeaturedContainer populate(int stock, String extra, List<Section> sections) throws Exception {
        Variant config = new Variant();
        config.setViewType(stock);
        config.setAttributesJson(new JSONObject());
        config.setExtraJson(new JSONObject(extra));
        FeaturedContainer container = new FeaturedContainer(activity);
        container.populate(sections, config, 600);
        container.setOnItemClickedListener(new FeaturedContainer.FeaturedClickListener() {
            @Override
            public void onProductClicked(int position, int productIdx) {
                heard.add("click " + position + "," + productIdx);
            }

            @Override
            public void onProductLongClicked(int position, int productIdx) {
                heard.add("long " + position + "," + productIdx);
            }

            @Override
            public void onProductSwiped(int position, int productIdx) {
                heard.add("swipe " + position + "," + productIdx);
            }

            // Left empty; neither test checks the html cell callback.
            @Override
            public void onHtmlCellChanged(int position, Product product, boolean isInWishList) {
            }
        });
        return container;
    }

    @Test
    public void gridSectionsShowTheirProductsAfterTheHtmlCellAndReportSectionAndItem() throws Exception {
        List<Section> sections = List.of(section("Shirts", "s1", "s2", "s3"), section("Shoes", "h1"));
        FeaturedContainer container = populate(2, "{bgColor: '#FFFFFF', html_cell: {first_cell: {enabled: true, html: 'Free shipping'},"
                + " last_cell: {enabled: false, html: ''}}}", sections);

        // Child 1 is the view of section 1, "Shoes". Its grid starts with the html cell "Free
        // shipping" and then its only product, h1.
        ViewGroup grid = container.getChildAt(1).findViewById(R.id.featured_gridview);
        ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
        assertEquals("Free shipping", ((TextView) firstRow.getChildAt(0).findViewById(R.id.product_title)).getText().toString());
        assertEquals("h1", ((TextView) firstRow.getChildAt(1).findViewById(R.id.product_title)).getText().toString());
        firstRow.getChildAt(1).performClick();
        firstRow.getChildAt(1).performLongClick();
        // h1 is Shoes' only product, yet it is reported as index 1: the html cell at index 0 is
        // counted.
        assertEquals(List.of("click 1,1", "long 1,1"), heard);
        // Building section 1's view again, as a layout refresh would, must not insert the html
        // cell a second time. Shoes holds the html cell plus h1, which is 2 items.
        container.adapter.getView(1, null, container); // as a layout refresh asks again
        assertEquals(2, sections.get(1).getItems().size());
    }

    @Test
    public void horizontalSectionsReportSectionAndItem() throws Exception {
        FeaturedContainer container = populate(11, "{}", List.of(section("New", "n1", "n2")));
        // The horizontal list is a RecyclerView, so the container is attached and the looper idled
        // to lay out its item views before they are counted.
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView row = container.getChildAt(0).findViewById(R.id.featured_twowayview);
        assertEquals(2, row.getChildCount());
        row.getChildAt(1).performClick();
        assertEquals(List.of("click 0,1"), heard);
    }
}
