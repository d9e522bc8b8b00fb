/*
 * Robolectric tests for FriendAdapter shown in a vertical RecyclerView. Each test refreshes it
 * with five friends whose avatars are PNG files. The tests check row order, avatar size and row
 * background colours. They also check that a click moves the highlighted background to the clicked
 * row and reports the friend to the listener, and that a refresh clears the highlight. Glide is
 * torn down after each test.
 */
package cn.calsaza.uikit.ui.chat.adapter;

import static cn.calsaza.TestHelper.await;
import static cn.calsaza.TestHelper.idle;
import static cn.calsaza.TestHelper.rowTexts;
import static cn.calsaza.TestHelper.rowWithText;
import static cn.calsaza.TestHelper.showList;
import static cn.calsaza.TestHelper.writePng;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.ChatFriendInfo;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private RecyclerView recyclerView;
    private FriendAdapter adapter;
    /**
     * Filled by the listener in click order and compared with the friends list.
     */
    private final List<ChatFriendInfo> clicked = new ArrayList<>();
    private List<ChatFriendInfo> friends;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new FriendAdapter(activity);
        // Set before the list is shown, so every click in the test is recorded.
        adapter.setOnClickItemListener(clicked::add);
        recyclerView = showList(activity, adapter);
        // Ann, Cid, Dee and Eve share one 60x60 file, while Bob has an 80x40 one, so the avatar
        // check covers a square and a non-square source.
        String ann = writePng(folder.getRoot(), "ann.png", 60, 60).getPath();
        friends = Arrays.asList(
                new ChatFriendInfo(ann, "Ann"),
                new ChatFriendInfo(writePng(folder.getRoot(), "bob.png", 80, 40).getPath(), "Bob"),
                new ChatFriendInfo(ann, "Cid"),
                new ChatFriendInfo(ann, "Dee"),
                new ChatFriendInfo(ann, "Eve"));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private View row(String name) {
        return rowWithText(recyclerView, R.id.tv_name, name);
    }

    private int background(String name) {
        // The cast fails unless the background of the row's item layout is a ColorDrawable.
        return ((ColorDrawable) row(name).findViewById(R.id.layout_item_bg).getBackground()).getColor();
    }

    @Test
    public void showsFriendsInListOrderAndMovesHighlightOnClick() {
        int selected = activity.getColor(R.color.color_f5f5f7);
        int plain = activity.getColor(R.color.color_ffffff);
        adapter.refresh(friends);
        idle();

        assertEquals(Arrays.asList("Ann", "Bob", "Cid", "Dee", "Eve"), rowTexts(recyclerView, R.id.tv_name));
        // 46 dp in px, rounded. Every avatar is expected at this width whatever its source size.
        int avatarSize = Math.round(46 * activity.getResources().getDisplayMetrics().density);
        // Only Ann and Bob are checked, since they cover both image files.
        for (String name : new String[]{"Ann", "Bob"}) {
            ImageView avatar = row(name).findViewById(R.id.iv_avatar);
            await(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == avatarSize);
            assertEquals(plain, background(name));
        }

        row("Ann").performClick();
        idle();
        assertEquals(selected, background("Ann"));
        assertEquals(plain, background("Bob"));

        // After Bob is clicked, Ann must go back to the plain colour, so at most one row is
        // highlighted.
        row("Bob").performClick();
        idle();
        assertEquals(plain, background("Ann"));
        assertEquals(selected, background("Bob"));
        // Each click reports its friend once, in click order.
        assertEquals(Arrays.asList(friends.get(0), friends.get(1)), clicked);
    }

    @Test
    public void refreshClearsSelection() {
        int plain = activity.getColor(R.color.color_ffffff);
        adapter.refresh(friends);
        idle();
        row("Bob").performClick();
        idle();

        // Refreshing with the same list clears Bob's highlight, so selection does not survive a
        // refresh even when the data is unchanged.
        adapter.refresh(friends);
        idle();
        assertEquals(plain, background("Ann"));
        assertEquals(plain, background("Bob"));
    }
}
