/*
 * Checks VerticalGridView at xhdpi density: its default vertical spacing is 5 dp in pixels. After
 * it is configured with three categories in two columns at a width of 1080 px, tapping cells
 * reports their positions in tap order.
 */
package com.qualaro.widget.verticallist.grid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.qualaro.model.Property;
import com.qualaro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class VerticalGridViewTest {

    @Test
    public void aTappedCellReportsItsIndex() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalGridView grid = new VerticalGridView(activity);
        assertEquals("default spacing is 5 dp", StringUtils.dpToPx(5.0), grid.getVerticalSpacing());
        List<Property> categories = List.of(new Property(), new Property(), new Property());
        grid.configure(categories, new JSONObject("{padding: 5, aspectRatio: 1, showTopBottomPadding: false, columns: 2,"
                + " bgColor: '#FFFFFF'}"), 1080);
        List<Integer> taps = new ArrayList<>();
        grid.setOnItemClickedListener(taps::add);

        // Cells come straight from the adapter without a layout pass. Tapping position 2 and then
        // 0 must report 2 and then 0, which shows the index is the cell's position and not a count
        // of taps.
        grid.getAdapter().getView(2, null, grid).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(List.of(2, 0), taps);
    }
}
