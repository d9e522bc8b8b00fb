/*
 * Robolectric tests for SendLocationAdapter in a vertical list of four locations. They check row
 * order and the address text. They check which rows show the select tag after refresh, after
 * refreshSearch and after a click. They also check that an empty refresh leaves no rows.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import static cn.calsaza.TestHelper.idle;
import static cn.calsaza.TestHelper.rowTexts;
import static cn.calsaza.TestHelper.rowWithText;
import static cn.calsaza.TestHelper.showList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.ui.post.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendLocationAdapterTest {

    private RecyclerView recyclerView;
    private SendLocationAdapter adapter;
    private final List<Location> clicked = new ArrayList<>();
    private final List<Location> locations = Arrays.asList(
            new Location("Library", "1 Book Road"),
            new Location("Station", "2 Rail Street"),
            new Location("Park", "3 Green Lane"),
            new Location("Museum", "4 Art Square"));

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new SendLocationAdapter(activity);
        // Clicks are recorded in order; the test reads the first.
        adapter.setOnClickItemListener(clicked::add);
        recyclerView = showList(activity, adapter);
    }

    /** Names of the rows whose tag shows, in row order; the others keep the tag's space. */
    private List<String> tagged() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            int visibility = row.findViewById(R.id.iv_select_tag).getVisibility();
            if (visibility == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.tv_location)).getText().toString());
            } else {
                // A tag that is GONE fails the test here.
                assertEquals(View.INVISIBLE, visibility);
            }
        }
        return names;
    }

    @Test
    public void refreshShowsListOrderTagsFirstAndClickMovesTag() {
        adapter.refresh(locations);
        idle();

        assertEquals(Arrays.asList("Library", "Station", "Park", "Museum"),
                rowTexts(recyclerView, R.id.tv_location));
        assertEquals("1 Book Road",
                ((TextView) rowWithText(recyclerView, R.id.tv_location, "Library").findViewById(R.id.tv_address)).getText().toString());
        // After refresh, only the first location, Library, is tagged.
        assertEquals(Collections.singletonList("Library"), tagged());

        // Clicking Museum moves the tag, and Library loses it.
        rowWithText(recyclerView, R.id.tv_location, "Museum").performClick();
        idle();
        assertEquals(Collections.singletonList("Museum"), tagged());
        // The listener receives the Location behind the clicked row.
        assertEquals("Museum", clicked.get(0).getLocationName());
    }

    @Test
    public void refreshSearchTagsNoneAndEmptyListShowsNothing() {
        // refreshSearch shows all four rows yet tags none, unlike refresh, which tags the first.
        adapter.refreshSearch(locations);
        idle();
        assertEquals(4, recyclerView.getChildCount());
        assertEquals(Collections.emptyList(), tagged());

        // An empty list after a filled one must leave no child rows at all.
        adapter.refresh(Collections.emptyList());
        idle();
        assertEquals(0, recyclerView.getChildCount());
    }
}
