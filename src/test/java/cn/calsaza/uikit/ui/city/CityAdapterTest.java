/*
 * Robolectric tests for CityAdapter, which shows one row per letter group with a nested list of
 * that group's cities. A click on a nested city row reaches the listener set on the outer adapter,
 * together with the row's position inside its group. The tests check the groups, the nested names
 * in order, the clicked city and its position. They also check that a second refresh replaces the
 * groups and rebinds the nested list.
 */
package cn.calsaza.uikit.ui.city;

import static cn.calsaza.TestHelper.idle;
import static cn.calsaza.TestHelper.rowWithText;
import static cn.calsaza.TestHelper.showList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.nativeui.server.resp.SiteCityResp;
import cn.calsaza.uikit.R;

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
public class CityAdapterTest {

    private RecyclerView recyclerView;
    private CityAdapter adapter;
    private final List<SiteCityResp> clicked = new ArrayList<>();
    /**
     * Kept apart from the cities to check the index within the group rather than in the outer
     * list.
     */
    private final List<Integer> clickedPositions = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new CityAdapter(activity);
        // Set before refresh, so it is in place before any row is bound.
        adapter.setOnClickCityListener((view, position, city) -> {
            clicked.add(city);
            clickedPositions.add(position);
        });
        recyclerView = showList(activity, adapter);
    }

    /** The names the nested list of the group with this letter shows, in order. */
    private List<String> citiesOf(String alpha) {
        // Finds the group row by its letter text, then that row's nested RecyclerView, whose
        // children are the laid-out city rows in order.
        RecyclerView nested = rowWithText(recyclerView, R.id.tv_alpha, alpha).findViewById(R.id.recycler_alpha_city);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nested.getChildCount(); i++) {
            names.add(((TextView) nested.getChildAt(i).findViewById(R.id.tv_city_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsGroupsAndReportsClickedCity() {
        // Kept as a reference so the click check can compare the reported city with it.
        SiteCityResp anshan = new SiteCityResp("Anshan");
        adapter.refresh(Arrays.asList(
                new AlphaCity("A", Arrays.asList(new SiteCityResp("Anqing"), anshan)),
                new AlphaCity("B", Collections.singletonList(new SiteCityResp("Beijing")))));
        idle();

        assertEquals(2, recyclerView.getChildCount());
        assertEquals(Arrays.asList("Anqing", "Anshan"), citiesOf("A"));
        assertEquals(Collections.singletonList("Beijing"), citiesOf("B"));

        RecyclerView nested = rowWithText(recyclerView, R.id.tv_alpha, "A").findViewById(R.id.recycler_alpha_city);
        View anshanRow = rowWithText(nested, R.id.tv_city_name, "Anshan");
        anshanRow.performClick();
        // performClick runs the click handler at once, so no idle is needed before the checks.
        assertEquals(Collections.singletonList(anshan), clicked);
        // Anshan is second in group A, so the reported position 1 counts within the group.
        assertEquals(Collections.singletonList(1), clickedPositions);
    }

    @Test
    public void refreshReplacesGroupsAndRebindsNestedCities() {
        adapter.refresh(Collections.singletonList(
                new AlphaCity("A", Arrays.asList(new SiteCityResp("Anqing"), new SiteCityResp("Anshan")))));
        idle();

        SiteCityResp chongqing = new SiteCityResp("Chongqing");
        // Group C replaces group A, and the nested list must show only C's cities.
        adapter.refresh(Collections.singletonList(
                new AlphaCity("C", Arrays.asList(new SiteCityResp("Chengdu"), chongqing))));
        idle();

        assertEquals(1, recyclerView.getChildCount());
        assertEquals(Arrays.asList("Chengdu", "Chongqing"), citiesOf("C"));
        RecyclerView nested = rowWithText(recyclerView, R.id.tv_alpha, "C").findViewById(R.id.recycler_alpha_city);
        // A click after the rebind must report the new city object, which shows the nested handler
        // was bound with the new data.
        rowWithText(nested, R.id.tv_city_name, "Chongqing").performClick();
        // assertSame checks identity: the exact object passed in is the one reported.
        assertSame(chongqing, clicked.get(0));
    }
}
