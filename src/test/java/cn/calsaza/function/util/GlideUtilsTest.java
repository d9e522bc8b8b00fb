/*
 * Robolectric tests for GlideUtils' image loading helpers. Most tests put an ImageView of a set px
 * size into the activity's FrameLayout and start a load from a resource, file path, bitmap,
 * drawable, video or GIF. They then idle the main looper until the view holds the loaded drawable,
 * and check its size, its scale type or the view's layout params. Video frames come from
 * Robolectric shadows registered by the video helper, not from real decoding. Glide and those
 * shadows are reset after each test so neither cached images nor registered frames carry over.
 */
package cn.calsaza.function.util;

import static cn.calsaza.TestHelper.await;
import static cn.calsaza.TestHelper.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.uikit.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilsTest {

    /**
     * A fresh temporary folder per test holds the written PNGs and the video file, and is deleted
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // setup() takes the activity through to visible, so views added to root are measured and
        // laid out when the looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        // Glide.tearDown drops the Glide singleton with its caches. The three shadow resets clear
        // the frames and the file-descriptor mapping set up by the video helper, so nothing leaks
        // into the next test.
        Glide.tearDown();
        ShadowBitmapFactory.reset();
        ShadowMediaMetadataRetriever.reset();
        DataSource.reset();
    }

    /**
     * Sizes are in px. Glide takes its target size from the view's measured size, so these numbers
     * set the size images are scaled to.
     */
    private ImageView imageView(int width, int height) {
        ImageView imageView = new ImageView(activity);
        root.addView(imageView, new FrameLayout.LayoutParams(width, height));
        return imageView;
    }

    private static void assertSize(int width, int height, Drawable drawable) {
        assertEquals(width, drawable.getIntrinsicWidth());
        assertEquals(height, drawable.getIntrinsicHeight());
    }

    private void awaitDrawable(ImageView imageView, int width, int height) {
        // Waits on the width alone because a placeholder drawable can show first. Only the loaded
        // image has the expected width, and the height is checked after the wait.
        await(() -> imageView.getDrawable() != null && imageView.getDrawable().getIntrinsicWidth() == width);
        assertSize(width, height, imageView.getDrawable());
    }

    /** Any file serves as the video: its frame 0 is the bitmap returned. */
    private String video(Bitmap frame) throws IOException {
        // With invalid image data disallowed, the file does not decode as a still bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Maps any file descriptor to the key "video@" plus its offset, so reading the file from
        // offset 0 reaches the frame registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "video@" + offset);
        // Registers the bitmap as the frame at time 0 for that key. The max-params test registers
        // other frames under the same key and time to change the cover.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video@0"), 0, frame);
        File file = folder.newFile("video.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file.getPath();
    }

    @Test
    public void loadShowsResourcePathAndBitmap() throws IOException {
        String path = writePng(folder.getRoot(), "a.png", 40, 20).getPath();

        // Each view has the image's size, so Glide's scaling leaves it as it is.
        ImageView fromResource = imageView(46, 46);
        GlideUtils.load(activity, R.drawable.img_holder_avatar, 0, GlideUtils.SCALE_CENTER,
                GlideUtils.NULL_HOLDER_ID, fromResource);
        awaitDrawable(fromResource, 46, 46);

        ImageView fromPath = imageView(40, 20);
        // Unlike the other two calls, this one passes 4 and a placeholder resource. The expected
        // 40x20 result shows the loaded image keeps its own size.
        GlideUtils.load(activity, path, 4, GlideUtils.SCALE_CENTER, R.drawable.img_holder_avatar, fromPath);
        awaitDrawable(fromPath, 40, 20);

        ImageView fromBitmap = imageView(30, 10);
        GlideUtils.load(activity, Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888), 0,
                GlideUtils.SCALE_CENTER, GlideUtils.NULL_HOLDER_ID, fromBitmap);
        awaitDrawable(fromBitmap, 30, 10);
    }

    @Test
    public void loadFixCropsToFixedDpSize() throws IOException {
        String path = writePng(folder.getRoot(), "a.png", 40, 20).getPath();
        // The view is far larger than the requested size, so the expected px size can only come
        // from the dp arguments. At density 2, dip2px turns 30x15 dp into (int)(60.5) x
        // (int)(30.5) = 60x30 px.
        ImageView imageView = imageView(200, 200);
        GlideUtils.loadFix(activity, path, 30, 15, 0, GlideUtils.SCALE_CENTER_CROP,
                GlideUtils.NULL_HOLDER_ID, imageView);
        awaitDrawable(imageView, DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 15));
    }

    @Test
    public void loadCircleShowsPathAndDrawableAtFixedSize() throws IOException {
        String path = writePng(folder.getRoot(), "a.png", 40, 20).getPath();
        // 24 dp in px. At density 1.0 this is (int)(24 * 1 + 0.5) = 24.
        int size = DensityUtil.dip2px(activity, 24);

        ImageView fromPath = imageView(200, 200);
        // A path and an already-built Drawable are both expected to end at the same square px
        // size. The 200 px view does not affect it.
        GlideUtils.loadCircle(activity, path, 24, 24, GlideUtils.SCALE_CENTER_CROP,
                R.drawable.img_holder_avatar, fromPath);
        awaitDrawable(fromPath, size, size);

        ImageView fromDrawable = imageView(200, 200);
        Drawable drawable = activity.getDrawable(R.drawable.img_holder_avatar);
        GlideUtils.loadCircle(activity, drawable, 24, 24, GlideUtils.SCALE_CENTER_CROP,
                GlideUtils.NULL_HOLDER_ID, fromDrawable);
        awaitDrawable(fromDrawable, size, size);
    }

    @Test
    public void loadVideoCoverShowsFrameZero() throws IOException {
        // The first view matches the 64x48 frame, so SCALE_CENTER leaves the cover unscaled.
        String path = video(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        ImageView plain = imageView(64, 48);
        GlideUtils.loadVideoCover(activity, path, 0, GlideUtils.SCALE_CENTER, GlideUtils.NULL_HOLDER_ID, plain);
        awaitDrawable(plain, 64, 48);

        // The callback gets the cover after its scale transform, on a repeat load as well.
        List<Bitmap> received = new CopyOnWriteArrayList<>();
        // Each round uses a fresh 32x32 view and expects received to grow by one, so the second
        // round shows the callback still fires when the same cover is requested again.
        for (int load = 1; load <= 2; load++) {
            ImageView withCallback = imageView(32, 32);
            GlideUtils.loadVideoCover(activity, path, 0, GlideUtils.SCALE_CENTER_CROP, GlideUtils.NULL_HOLDER_ID,
                    withCallback, received::add);
            awaitDrawable(withCallback, 32, 32);
            // Effectively-final copy of the loop variable, needed by the lambda below.
            int loads = load;
            await(() -> received.size() == loads);
            // Center crop of 64x48 into 32x32 scales by max(32/64, 32/48) = 2/3 to about 43x32,
            // then trims the width to 32.
            assertEquals(32, received.get(load - 1).getWidth());
            assertEquals(32, received.get(load - 1).getHeight());
        }

        ImageView fixed = imageView(300, 300);
        // This overload takes the two sizes in dp, so the 300 px view is ignored and the cover
        // ends at dip2px(32) x dip2px(24).
        GlideUtils.loadVideoCover(activity, path, 32, 24, 0, GlideUtils.SCALE_CENTER_CROP,
                GlideUtils.NULL_HOLDER_ID, fixed);
        awaitDrawable(fixed, DensityUtil.dip2px(activity, 32), DensityUtil.dip2px(activity, 24));
    }

    /**
     * Loads the cover from the path when uri is null, and from the Uri otherwise, with limits of
     * 100x80 dp and the same other arguments. The wait is on FIT_XY rather than on a drawable
     * alone, because the placeholder can supply a drawable before the layout params are set.
     */
    private ImageView loadCoverWithMax(String path, Uri uri, int viewWidth, int viewHeight) {
        ImageView imageView = imageView(viewWidth, viewHeight);
        if (uri == null) {
            GlideUtils.loadVideoCoverWithMaxParams(activity, path, 100, 80, 4, GlideUtils.SCALE_FIT_CENTER,
                    R.drawable.img_holder_avatar, imageView);
        } else {
            GlideUtils.loadVideoCoverWithMaxParams(activity, uri, 100, 80, 4, GlideUtils.SCALE_FIT_CENTER,
                    R.drawable.img_holder_avatar, imageView);
        }
        await(() -> imageView.getDrawable() != null && imageView.getScaleType() == ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * xhdpi gives density 2, so the limits are (int)(100 * 2 + 0.5) = 200 px wide and (int)(80 * 2
     * + 0.5) = 160 px high.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void loadVideoCoverWithMaxParamsKeepsViewWithinDpLimits() throws IOException {
        String path = video(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        int maxWidth = DensityUtil.dip2px(activity, 100);
        int maxHeight = DensityUtil.dip2px(activity, 80);
        // The same cases run first from the path and then from a Uri of the same file. Both reach
        // the frame through the descriptor mapping.
        for (Uri uri : new Uri[]{null, Uri.fromFile(new File(path))}) {
            // The portrait frame is registered again at the start of each round, because the
            // landscape case below replaces it with a 64x48 one.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video@0"), 0,
                    Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
            // Both sides over: the view takes the limits in px.
            ViewGroup.LayoutParams params = loadCoverWithMax(path, uri, 400, 300).getLayoutParams();
            assertEquals(maxWidth, params.width);
            assertEquals(maxHeight, params.height);

            // Height alone over, and still over at the cover's ratio at the view's width: the
            // height takes the limit and the width follows the ratio.
            ImageView narrow = loadCoverWithMax(path, uri, 150, 300);
            Drawable cover = narrow.getDrawable();
            assertEquals(maxHeight, narrow.getLayoutParams().height);
            assertEquals(Math.round(cover.getIntrinsicWidth() * (float) maxHeight / cover.getIntrinsicHeight()),
                    narrow.getLayoutParams().width);

            // Width alone over, and still over at a landscape cover's ratio: the width takes the limit.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("video@0"), 0,
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
            // The 400x155 view exceeds 200 only in width. At 4:3 and a 155 px height the width
            // would be about 207, still over, so the width clamps to 200 and the height becomes
            // 200 * 3 / 4 = 150.
            ImageView wide = loadCoverWithMax(path, uri, 400, 155);
            cover = wide.getDrawable();
            assertEquals(maxWidth, wide.getLayoutParams().width);
            assertEquals(Math.round(cover.getIntrinsicHeight() * (float) maxWidth / cover.getIntrinsicWidth()),
                    wide.getLayoutParams().height);

            // Within both limits: the view keeps the target size.
            params = loadCoverWithMax(path, uri, maxWidth - 10, maxHeight - 10).getLayoutParams();
            assertEquals(maxWidth - 10, params.width);
            assertEquals(maxHeight - 10, params.height);

            // The cover's options stay with its own request: a later load gets no placeholder.
            ImageView later = imageView(50, 50);
            // The check runs before the looper idles, so only a placeholder set at the moment
            // into() is called could show here.
            Glide.with(activity).load(path).into(later);
            assertNull(later.getDrawable());
        }
    }

    @Test
    public void loadGifPassesGifDrawableToCallback() {
        AtomicReference<GifDrawable> received = new AtomicReference<>();
        ImageView imageView = imageView(6, 4);
        GlideUtils.loadGif(activity, R.raw.test_gif, imageView, new HNCallback<GifDrawable, HNError>() {
            @Override
            public void onSuccess(GifDrawable result) {
                received.set(result);
            }

            @Override
            public void onError(HNError error) {
            }
        });
        // Waits for both the callback and the view. The identity check then shows the callback
        // gets the very drawable being displayed.
        await(() -> received.get() != null && imageView.getDrawable() != null);
        assertSame(received.get(), imageView.getDrawable());
        assertSize(6, 4, received.get());
    }

    @Test
    public void loadFitParamsFollowsImageRatioAtViewWidth() throws IOException {
        String path = writePng(folder.getRoot(), "a.png", 40, 20).getPath();
        // WRAP_CONTENT leaves the height for the load to set. The wait below makes sure the width
        // is laid out at 200 before the load reads it.
        ImageView imageView = imageView(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        await(() -> imageView.getWidth() == 200);
        GlideUtils.loadFitParams(activity, path, GlideUtils.NULL_HOLDER_ID, imageView);
        // The 40x20 image has a 2:1 ratio, so at the view's 200 px width the height is 200 * 20 /
        // 40 = 100.
        await(() -> imageView.getLayoutParams().height == 100);
        assertEquals(ImageView.ScaleType.FIT_XY, imageView.getScaleType());
    }

    @Test
    public void loadFitParamsWithMaxClampsEachBranch() throws IOException {
        String path = writePng(folder.getRoot(), "a.png", 40, 20).getPath();
        // The image is cropped to the view's 120x60, so that is the size measured against the limits.
        int[][] cases = {
                // maxWidth, maxHeight, expected width, expected height
                {200, 200, 120, 60},   // both within
                {200, 40, 80, 40},     // height over: the width follows the ratio
                {100, 100, 100, 50},   // width over: the height follows the ratio
                {60, 20, 60, 30},      // both over: the longer side is clamped, the other scaled
        };
        for (int[] c : cases) {
            // A fresh view for each case, so params left by an earlier case cannot satisfy the
            // wait.
            ImageView imageView = imageView(120, 60);
            GlideUtils.loadFitParams(activity, path, 4, c[0], c[1], GlideUtils.NULL_HOLDER_ID, imageView);
            // FIT_XY marks that the layout params have been set; the placeholder-free load still
            // sets them in the same step.
            await(() -> imageView.getScaleType() == ImageView.ScaleType.FIT_XY);
            assertEquals(c[2], imageView.getLayoutParams().width);
            assertEquals(c[3], imageView.getLayoutParams().height);
        }
    }
}
