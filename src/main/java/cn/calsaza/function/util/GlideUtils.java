/*
 * Builds Glide requests that show drawable resources, path or URL strings, bitmaps, drawables,
 * video frames and GIFs in an ImageView. Each request gets a scale transform, optional rounded
 * corners or a circle crop, and a placeholder. Most public methods get their RequestOptions from
 * withOptions or withCircleOptions, and withOptions asks roundCorners for the corner transform.
 * They may add a thumbnail request from loadRoundHolder or loadCircleHolder, then finish with
 * into(imageView). The loadVideoCoverWithMaxParams and loadFitParams variants instead attach a
 * RequestListener that switches the view to FIT_XY once the resource is ready and rewrites its
 * layout params from the image or view size. All members are static, no state is kept between
 * calls, and each public method starts from Glide.with(context).
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.callback.HNValueCallback;
import cn.calsaza.nativeui.common.error.HNError;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType;

/**
 * glide图片工具类
 */
public class GlideUtils {
    /**
     * 缩放模式
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @IntDef(value = {SCALE_FIT_CENTER, SCALE_CENTER, SCALE_CENTER_CROP,
            SCALE_FIT_XY})
    @Retention(RetentionPolicy.SOURCE)
    @interface GlideScaleType {
    }

    /**
     * Several methods compare errorId against this value to leave out the placeholder or holder
     * thumbnail: withOptions, both loadCircle overloads and the maxWidth loadFitParams. The four
     * SCALE_ values below are the cases that withOptions and withCircleOptions switch on. Any
     * other int falls into their default branch and gets no scale transform.
     */
    public static final int NULL_HOLDER_ID = -1;                    // 不设置占位图
    public static final int SCALE_FIT_CENTER = 20;                  // ImageView.ScaleType.FIT_CENTER
    public static final int SCALE_CENTER = 21;                      // ImageView.ScaleType.CENTER
    public static final int SCALE_CENTER_CROP = 22;                 // ImageView.ScaleType.CENTER_CROP
    public static final int SCALE_FIT_XY = 23;                      // ImageView.ScaleType.FIT_XY

    /**
     * 加载资源
     * @param context
     * @param resourceId
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void load(@NonNull Context context, @DrawableRes int resourceId, int cornerRadius,
                            @GlideScaleType int scaleType, int errorId,
                            @NonNull final ImageView imageView) {
        // withOptions sets several things. The transformed resource is cached on disk, and the
        // memory cache is skipped. The placeholder is errorId unless errorId is NULL_HOLDER_ID.
        // The scale transform comes first, followed by rounded corners on all four sides when
        // cornerRadius is non-zero.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, scaleType,
                errorId);
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // With cornerRadius 0, roundCorners returned null, so options hold only the scale
            // transform, or none for SCALE_FIT_XY.
            Glide.with(context)
                    .asDrawable()
                    .load(resourceId)
                    .apply(options)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asDrawable()
                    .load(resourceId)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载网络图片和本地图片
     * @param context
     * @param urlPath
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void load(@NonNull Context context, String urlPath, int cornerRadius,
                            @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // Same option building as the resource overload. urlPath goes to Glide as a String model,
        // so it can name a remote URL or a local file path.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, scaleType,
                errorId);
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // No rounded transform is in options here, so a holder with rounded corners would not
            // match and none is built.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // Here apply(options) comes before the thumbnail calls, unlike in the other overloads.
            // The options still land on the main request only, so the order does not change which
            // request gets which settings.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .apply(options)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .into(imageView);
        }
    }

    /**
     * 加载网络图片和本地图片
     * @param context
     * @param bitmap
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void load(@NonNull Context context, Bitmap bitmap, int cornerRadius,
                            @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // Bitmap overload: the bitmap is the model, and it still passes through the scale and
        // corner transforms chosen by withOptions.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, scaleType,
                errorId);
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // Plain request with no holder thumbnail, because no corners are being rounded.
            Glide.with(context)
                    .asDrawable()
                    .load(bitmap)
                    .apply(options)
                    .into(imageView);
        } else {
            // Rounded case: the holder request is built from errorId, not from the bitmap.
            Glide.with(context)
                    .asDrawable()
                    .load(bitmap)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载固定宽高图片
     * @param context
     * @param urlPath
     * @param width
     * @param height
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadFix(@NonNull Context context, String urlPath, int width, int height,
                               int cornerRadius, @GlideScaleType int scaleType, int errorId,
                               @NonNull final ImageView imageView) {
        // override makes Glide decode and transform at the dip2px values of width and height
        // instead of at the ImageView's measured size. The scale transform and rounded corners
        // therefore work against that fixed box whatever the view's bounds are.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, scaleType,
                errorId).override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // Fixed size without corners: only the scale transform and the override apply.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // The holder from loadRoundHolder has no override, so it is sized from the view, not
            // from width and height.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载固定宽高图片
     * @param context
     * @param bitmap
     * @param width
     * @param height
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadFix(@NonNull Context context, Bitmap bitmap, int width, int height,
                               int cornerRadius, @GlideScaleType int scaleType, int errorId,
                               @NonNull final ImageView imageView) {
        // Bitmap version of loadFix. The override fixes the size that the scale and corner
        // transforms produce from the bitmap.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, scaleType,
                errorId).override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // Zero radius: the fixed-size bitmap goes in with the scale transform alone.
            Glide.with(context)
                    .asDrawable()
                    .load(bitmap)
                    .apply(options)
                    .into(imageView);
        } else {
            // Rounded, fixed-size bitmap with the rounded errorId holder as its thumbnail.
            Glide.with(context)
                    .asDrawable()
                    .load(bitmap)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载圆形图片
     * @param context
     * @param drawable
     * @param width
     * @param height
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadCircle(@NonNull Context context, Drawable drawable, int width, int height,
                                  @GlideScaleType int scaleType, int errorId,
                                  @NonNull final ImageView imageView) {
        // withCircleOptions ends every known scale choice with CircleCrop. override sets the pixel
        // box in which the circle is cut, so unequal width and height give a circle whose diameter
        // is set by the smaller side.
        RequestOptions options = GlideUtils.withCircleOptions(scaleType)
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
        // 设置errorId
        if (NULL_HOLDER_ID == errorId) {
            // withCircleOptions never sets a placeholder, so in this branch the options put no
            // drawable in the view before the result arrives.
            Glide.with(context)
                    .asDrawable()
                    .load(drawable)
                    .apply(options)
                    .into(imageView);
        } else {
            // loadCircleHolder loads errorId with circleCrop as the thumbnail, so a circular
            // version of the error drawable can stand in while the main drawable loads.
            Glide.with(context)
                    .asDrawable()
                    .load(drawable)
                    .thumbnail(GlideUtils.loadCircleHolder(context, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }
    /**
     * 加载圆形图片
     * @param context
     * @param urlPath
     * @param width
     * @param height
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadCircle(@NonNull Context context, String urlPath, int width, int height,
                                  @GlideScaleType int scaleType, int errorId,
                                  @NonNull final ImageView imageView) {
        // String version of loadCircle: same circle options and override, with urlPath as a URL or
        // local path model.
        RequestOptions options = GlideUtils.withCircleOptions(scaleType)
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
        // 设置errorId
        if (NULL_HOLDER_ID == errorId) {
            // Without a holder, nothing is shown until the circle-cropped image is ready.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // The circular errorId holder stands in while urlPath loads.
            Glide.with(context)
                    .asDrawable()
                    .load(urlPath)
                    .thumbnail(GlideUtils.loadCircleHolder(context, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载视频封面,frame为0,可能会是黑场
     * @param context
     * @param urlPath
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadVideoCover(@NonNull Context context, String urlPath, int cornerRadius,
                                      @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // 取视频第0微秒的帧作为封面
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius, CornerType.ALL, scaleType, errorId)
                .frame(0L);
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // load(String) without asDrawable still gives a Drawable request. The frame option
            // only matters when Glide decodes urlPath as a video.
            Glide.with(context)
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // Rounded cover: the rounded errorId holder is shown until the frame is decoded and
            // transformed.
            Glide.with(context)
                    .load(urlPath)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

/**
     * 加载视频封面,frame为0,可能会是黑场
     * @param context
     * @param urlPath
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadVideoCover(@NonNull Context context, String urlPath, int cornerRadius,
                                      @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView, HNValueCallback<Bitmap> callback) {
        // 取视频第0微秒的帧作为封面
        // Nothing is stored on disk, so every load, a repeat one too, runs the transforms.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius, CornerType.ALL, scaleType, errorId)
                .frame(0L)
                .set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Added as the last bitmap transform, so toTransform is the frame after any scale and
        // corner transforms. The bitmap goes to callback and is returned as is, which means the
        // callback sees the same bitmap the view will show.
        BitmapTransformation callbackTransform = new BitmapTransformation() {
                    @Override
                    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                        // With a null callback, this transform only passes the bitmap through.
                        if(callback != null){
                            // transform is called while Glide decodes, off the main thread, so
                            // onReceive runs there. The bitmap it gets is the one also set into
                            // the view, so changing or recycling it in the callback changes what
                            // is displayed.
                            callback.onReceive(toTransform);
                        }
                        // Returning the input keeps the pixels and the size the earlier transforms
                        // produced.
                        return toTransform;
                    }
                    // Glide uses this to build cache keys for requests that carry this transform.
                    // The bytes depend only on the package name, not on the callback.
                    @Override
                    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
                        // getBytes with StandardCharsets.UTF_8 declares no checked exception, so
                        // the catch only guards runtime failures.
                        try {
                            // The key is the same string for every instance of this transformation
                            // in the app. With DiskCacheStrategy.NONE no result is stored under it.
                            messageDigest.update((context.getPackageName() + "RotateTransform").getBytes(StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            // Any exception is printed and swallowed, so key building does not
                            // fail here.
                            e.printStackTrace();
                        }
                    }
                };
        // withOptions' scale and corner transforms, if it set any, run first and the callback's last.
        Transformation<Bitmap> scaleAndCorners = (Transformation<Bitmap>) options.getTransformations().get(Bitmap.class);
        // Example: with SCALE_CENTER_CROP and radius 8, withOptions stored a MultiTransformation
        // of CenterCrop and the rounded transform under Bitmap.class. The new MultiTransformation
        // then runs CenterCrop, rounding, then the callback. With SCALE_FIT_XY and radius 0,
        // withOptions set nothing, get returns null, and the callback transform runs alone.
        // transform replaces the existing entry instead of adding to it, which is why the old one
        // is read back and wrapped. The cast is unchecked because the map is keyed by Class<?>.
        options = scaleAndCorners == null ? options.transform(callbackTransform)
                : options.transform(new MultiTransformation<>(scaleAndCorners, callbackTransform));
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // Zero radius: the frame with the callback transform goes straight into the view.
            Glide.with(context)
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // The holder request gets none of the callback options, so the callback sees only the
            // main frame, not the thumbnail.
            Glide.with(context)
                    .load(urlPath)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载固定宽高的视频封面
     * @param context
     * @param urlPath
     * @param width
     * @param height
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadVideoCover(@NonNull Context context, String urlPath, int width, int height,
                                      int cornerRadius, @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // 取视频第0微秒的帧作为封面
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius, CornerType.ALL, scaleType, errorId)
                .frame(0L)
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height));
        // cornerRadius 值为0,不进行缩略图操作
        if (0 == cornerRadius) {
            // Fixed-size cover: override makes the decoder and the transforms work at the dip2px
            // size of width and height instead of the view's size.
            Glide.with(context)
                    .load(urlPath)
                    .apply(options)
                    .into(imageView);
        } else {
            // Rounded, fixed-size cover with the rounded errorId holder as thumbnail.
            Glide.with(context)
                    .load(urlPath)
                    .thumbnail(GlideUtils.loadRoundHolder(context, cornerRadius, errorId))
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 按最大宽高加载视频封面，超出时按比例缩放
     * @param context
     * @param urlPath
     * @param maxWidth
     * @param maxHeight
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadVideoCoverWithMaxParams(@NonNull Context context, String urlPath, int maxWidth,
                                                   int maxHeight, int cornerRadius,
                                                   @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // 圆角
        RoundedCornersTransformation roundedCorners = new RoundedCornersTransformation(
                DensityUtil.dip2px(context, cornerRadius), 0, CornerType.ALL);
        // These options do not come from withOptions. FitCenter and then
        // RoundedCornersTransformation are always applied, even when cornerRadius is 0, which
        // gives a radius of dip2px(0). The memory cache is not skipped, scaleType is not read, and
        // errorId goes straight to placeholder.
        RequestOptions options = RequestOptions.frameOf(0l).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(errorId)
                .transforms(new FitCenter(), roundedCorners);
        // apply keeps these options to this request. The RequestManager's defaults, which later
        // loads through Glide.with(context) inherit, stay as they are.
        Glide.with(context)
                .load(urlPath)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // Returning false leaves the failure to Glide. On failure the view's layout
                    // params are not touched.
                    @Override
                    public boolean onLoadFailed(@Nullable final GlideException e, final Object model,
                                                final Target<Drawable> target, boolean isFirstResource) {
                        //目标对象，模型，数据来源，是否第一个资源
                        return false;
                    }
                    // Returning false below still lets Glide put the drawable into imageView. This
                    // listener only resizes the view.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // getSize calls back right away if the target already has a valid size,
                        // and otherwise after the view is laid out, so the resizing waits until
                        // then.
                        target.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                // FIT_XY stretches the drawable to whatever bounds are set below,
                                // so the computed view size alone decides the cover's shape on
                                // screen.
                                if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY){
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                // The existing params object is edited in place and handed back
                                // through setLayoutParams so the view lays itself out again.
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // At least one side is over its limit. If width is under, then
                                // height alone is over, and height is recomputed from width to
                                // keep the aspect ratio. If height is under, width is recomputed
                                // instead. A side exactly equal to its limit counts as neither, so
                                // that case takes the both-over branch.
                                if (width > DensityUtil.dip2px(context, maxWidth)
                                        || height > DensityUtil.dip2px(context, maxHeight)) {
                                    // Example, taking dip2px(maxWidth) as 200 and
                                    // dip2px(maxHeight) as 150, with no padding. Width 180, height
                                    // 300, cover 400x300. Width is under, so scale = 180/400 =
                                    // 0.45 and newHeight = round(300*0.45) = 135. That fits, so
                                    // params.height becomes 135 and params.width is left as it
                                    // was.
                                    if (width < DensityUtil.dip2px(context, maxWidth)) {
                                        float scale = (float)(width - imageView.getPaddingLeft() - imageView.getPaddingRight()) / resource.getIntrinsicWidth();
                                        int newHeight = Math.round(resource.getIntrinsicHeight() * scale) ;
                                        newHeight += imageView.getPaddingTop() + imageView.getPaddingBottom();
                                        params.height = newHeight;
                                        // Example with the same limits: cover 300x600 and width
                                        // 180 give scale 0.6 and newHeight 360. That is over 150,
                                        // so height becomes 150 and width becomes
                                        // round(300*150/600) = 75.
                                        if (newHeight > DensityUtil.dip2px(context, maxHeight)) {
                                            // Still over at the view's width: the height takes the
                                            // limit and the width follows the cover's ratio.
                                            params.height = DensityUtil.dip2px(context, maxHeight);
                                            params.width = Math.round(resource.getIntrinsicWidth() * (float)(params.height - imageView.getPaddingTop() - imageView.getPaddingBottom())
                                                    / resource.getIntrinsicHeight()) + imageView.getPaddingLeft() + imageView.getPaddingRight();
                                        }
                                    } else if (height < DensityUtil.dip2px(context, maxHeight)) {
                                        // Reached when width is over its limit and height is
                                        // under. Width is derived from height through the cover's
                                        // ratio, with padding taken off before scaling and added
                                        // back after.
                                        float scale = (float)(height - imageView.getPaddingTop() - imageView.getPaddingBottom()) / resource.getIntrinsicHeight();
                                        int newWidth = Math.round(resource.getIntrinsicWidth() * scale) ;
                                        newWidth += imageView.getPaddingLeft() + imageView.getPaddingRight();
                                        params.width = newWidth;
                                        // Example with limits 200 and 150: height 100 and cover
                                        // 300x100 give scale 1.0 and newWidth 300. That is over
                                        // 200, so width becomes 200 and height becomes
                                        // round(100*200/300) = 67.
                                        if (newWidth > DensityUtil.dip2px(context, maxWidth)) {
                                            // Still over at the view's height: the width takes the
                                            // limit and the height follows the cover's ratio.
                                            params.width = DensityUtil.dip2px(context, maxWidth);
                                            params.height = Math.round(resource.getIntrinsicHeight() * (float)(params.width - imageView.getPaddingLeft() - imageView.getPaddingRight())
                                                    / resource.getIntrinsicWidth()) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                                        }
                                    } else {
                                        // Both sides are over, so the view takes maxWidth and
                                        // maxHeight, converted to px like the limits above.
                                        params.width = DensityUtil.dip2px(context, maxWidth);
                                        // No ratio is kept here: the view becomes exactly the two
                                        // limits, and FIT_XY stretches the cover to fill them.
                                        params.height = DensityUtil.dip2px(context, maxHeight);
                                    }
                                } else {
                                    // Both sides within the limits: the view takes the size the
                                    // target reported, unchanged.
                                    params.width = width;
                                    params.height = height;
                                }
                                // Applied on every ready resource, including thumbnails or repeat
                                // loads, because the listener does not check isFirstResource.
                                imageView.setLayoutParams(params);
                            }
                        });
                        // false lets the drawable still be set into imageView after resizing.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 按最大宽高加载视频封面，超出时按比例缩放
     * @param context
     * @param uri
     * @param maxWidth
     * @param maxHeight
     * @param cornerRadius
     * @param scaleType
     * @param errorId
     * @param imageView
     */
    public static void loadVideoCoverWithMaxParams(@NonNull Context context, Uri uri, int maxWidth,
                                                   int maxHeight, int cornerRadius,
                                                   @GlideScaleType int scaleType, int errorId, @NonNull final ImageView imageView) {
        // 圆角
        RoundedCornersTransformation roundedCorners = new RoundedCornersTransformation(
                DensityUtil.dip2px(context, cornerRadius), 0, CornerType.ALL);
        // Same request as the String overload, with a Uri as the model. The options again skip
        // withOptions and ignore scaleType.
        RequestOptions options = RequestOptions.frameOf(0l).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(errorId)
                .transforms(new FitCenter(), roundedCorners);
        // apply keeps these options to this request, and the RequestManager's defaults stay.
        Glide.with(context)
                .load(uri)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable final GlideException e, final Object model,
                                                final Target<Drawable> target, boolean isFirstResource) {
                        //目标对象，模型，数据来源，是否第一个资源
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // The size callback runs after layout if the view is not measured yet, so
                        // the params change may come a frame after the drawable is set.
                        target.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY){
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // Example with limits 200 and 150 after dip2px: width 200 and
                                // height 300 enter this block because height is over. Width is not
                                // under 200 and height is not under 150, so the last branch sets
                                // 200x150.
                                if (width > DensityUtil.dip2px(context, maxWidth)
                                        || height > DensityUtil.dip2px(context, maxHeight)) {
                                    // Only height is over here. It is recomputed from the view's
                                    // width so the cover's ratio is kept.
                                    if (width < DensityUtil.dip2px(context, maxWidth)) {
                                        float scale = (float)(width - imageView.getPaddingLeft() - imageView.getPaddingRight()) / resource.getIntrinsicWidth();
                                        int newHeight = Math.round(resource.getIntrinsicHeight() * scale) ;
                                        newHeight += imageView.getPaddingTop() + imageView.getPaddingBottom();
                                        params.height = newHeight;
                                        if (newHeight > DensityUtil.dip2px(context, maxHeight)) {
                                            // Still over at the view's width: the height takes the
                                            // limit and the width follows the cover's ratio.
                                            params.height = DensityUtil.dip2px(context, maxHeight);
                                            params.width = Math.round(resource.getIntrinsicWidth() * (float)(params.height - imageView.getPaddingTop() - imageView.getPaddingBottom())
                                                    / resource.getIntrinsicHeight()) + imageView.getPaddingLeft() + imageView.getPaddingRight();
                                        }
                                    } else if (height < DensityUtil.dip2px(context, maxHeight)) {
                                        float scale = (float)(height - imageView.getPaddingTop() - imageView.getPaddingBottom()) / resource.getIntrinsicHeight();
                                        int newWidth = Math.round(resource.getIntrinsicWidth() * scale) ;
                                        newWidth += imageView.getPaddingLeft() + imageView.getPaddingRight();
                                        params.width = newWidth;
                                        // The width recomputed from the height can still pass its
                                        // limit. In that case width is clamped and height follows
                                        // the ratio.
                                        if (newWidth > DensityUtil.dip2px(context, maxWidth)) {
                                            // Still over at the view's height: the width takes the
                                            // limit and the height follows the cover's ratio.
                                            params.width = DensityUtil.dip2px(context, maxWidth);
                                            params.height = Math.round(resource.getIntrinsicHeight() * (float)(params.width - imageView.getPaddingLeft() - imageView.getPaddingRight())
                                                    / resource.getIntrinsicWidth()) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                                        }
                                    } else {
                                        // Both sides are over, so the view takes maxWidth and
                                        // maxHeight, converted to px like the limits above.
                                        params.width = DensityUtil.dip2px(context, maxWidth);
                                        // Both over: the view takes the converted limits with no
                                        // ratio kept.
                                        params.height = DensityUtil.dip2px(context, maxHeight);
                                    }
                                } else {
                                    // Within limits: the reported size is written back unchanged.
                                    params.width = width;
                                    params.height = height;
                                }
                                imageView.setLayoutParams(params);
                            }
                        });
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 加载gif
     * @param context
     * @param resourceId
     * @param imageView
     * @param callback
     */
    public static void loadGif(@NonNull Context context, int resourceId, @NonNull final ImageView imageView,
                               final HNCallback<GifDrawable, HNError> callback) {
        // asGif makes the request decode GIF data only, so a resource that is not a GIF ends in
        // onLoadFailed.
        Glide.with(context)
                .asGif()
                .load(resourceId)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<GifDrawable> target, boolean isFirstResource) {
                        // The GlideException is dropped, and the callback gets a new HNError with
                        // nothing taken from e.
                        callback.onError(new HNError());
                        // false leaves failure display to Glide. No error drawable is set on this
                        // request.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable gifDrawable, Object model, Target<GifDrawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (gifDrawable != null) {
                            // callback must be non-null, because it is not checked here.
                            // Failures reach its onError.
                            callback.onSuccess(gifDrawable);
                        }
                        // false lets Glide set the GifDrawable into imageView, where the ImageView
                        // target starts the animation.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 加载图片路径，根据图片比例设置 imageView 的高度，scaleType 设为 FIT_XY
     * @param context
     * @param refer
     * @param errorId
     * @param imageView
     */
    public static void loadFitParams(final Context context, final String refer,
                                     int errorId, final ImageView imageView) {
        // fitCenter fits the image inside the size Glide measured for the view, and RESOURCE
        // caches that fitted result on disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter()
                .placeholder(errorId);
        // The listener and apply both configure the same builder, so their order does not matter.
        Glide.with(context).asDrawable()
                .load(refer)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (null == imageView) {
                            return false;
                        }

                        if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY){
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        // Only params.height is written below, so the width stays as laid out.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // 按照宽度计算高度
                        float scale = (float)(imageView.getWidth()
                                - imageView.getPaddingLeft() - imageView.getPaddingRight()) / resource.getIntrinsicWidth();
                        // The drawable here has already been through fitCenter, so its intrinsic
                        // size is that of the fitted bitmap. Example: view width 300, padding 10
                        // left and right, drawable 560x280. Then scale = 280/560 = 0.5 and
                        // newHeight = 140 plus the vertical padding.
                        int newHeight = Math.round(resource.getIntrinsicHeight() * scale);
                        newHeight += imageView.getPaddingTop() + imageView.getPaddingBottom();
                        params.height = newHeight;
                        // Setting params triggers a new layout, in which FIT_XY stretches the
                        // drawable to the new height.
                        imageView.setLayoutParams(params);
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }

    /**
     * 按最大宽高加载图片，根据图片尺寸设置 imageView 的宽高，scaleType 设为 FIT_XY
     * @param context           上下文
     * @param refer             图片url
     * @param cornerRadius      圆角
     * @param maxWidth          最大宽度
     * @param maxHeight         最大高度
     * @param errorId           错误占位图
     * @param imageView         需要设置的imageView,
     */
    public static void loadFitParams(final Context context, final String refer, final int cornerRadius,
                                     final int maxWidth, final int maxHeight, int errorId, final ImageView imageView) {
        // 圆角
        RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dip2px(context, cornerRadius));
        // CenterCrop runs first, then rounding at dip2px(cornerRadius). Unlike withOptions, the
        // memory cache is not skipped and there is no scale type choice.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transforms(new CenterCrop(), roundedCorners);
        // The placeholder is left off only for NULL_HOLDER_ID. No error drawable is set either
        // way.
        if (errorId != NULL_HOLDER_ID) {
            options = options.placeholder(errorId);
        }
        // The limits are converted once and captured by the listener, so the comparisons below are
        // all in pixels.
        final int realMaxWidth = DensityUtil.dip2px(context, maxWidth);
        final int realMaxHeight = DensityUtil.dip2px(context, maxHeight);
        Glide.with(context)
                .load(refer)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (null == imageView) {
                            return false;
                        }

                        if(imageView.getScaleType() != ImageView.ScaleType.FIT_XY){
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Intrinsic size of the drawable after CenterCrop and rounding, not of the
                        // source image.
                        int intrinsicHeight = resource.getIntrinsicHeight();
                        int intrinsicWidth = resource.getIntrinsicWidth();

                        Logger.i("loadFitParams intrinsicHeight=" + intrinsicHeight + " intrinsicWidth=" + intrinsicWidth
                        + " maxHeight=" + realMaxHeight + " maxWidth=" + realMaxWidth);

                        // If both sides are within the limits, the view takes the drawable's size.
                        // If only one side is over, that side is clamped and the other is scaled
                        // by the same factor, so the aspect ratio is kept.
                        if (intrinsicHeight <= realMaxHeight && intrinsicWidth <= realMaxWidth) {
                            // The view takes the drawable's size with no padding added, unlike the
                            // other branches.
                            params.width = intrinsicWidth;
                            params.height = intrinsicHeight;
                        } else if (intrinsicHeight >= realMaxHeight && intrinsicWidth <= realMaxWidth) {
                            params.height = realMaxHeight;
                            // Example with limits 300 wide and 400 high: drawable 200x800 gives
                            // factor 400/800 = 0.5. Width becomes round(200*0.5) = 100 plus
                            // horizontal padding, and height becomes 400.
                            params.width = Math.round(intrinsicWidth * (realMaxHeight / (float)intrinsicHeight))
                                    + imageView.getPaddingLeft() + imageView.getPaddingRight();
                        } else if (intrinsicHeight <= realMaxHeight && intrinsicWidth >= realMaxWidth) {
                            // Example with the same limits: drawable 600x100 gives factor 300/600
                            // = 0.5. Height becomes round(100*0.5) = 50 plus vertical padding, and
                            // width becomes 300.
                            params.height = Math.round(intrinsicHeight * (realMaxWidth / (float)intrinsicWidth))
                                    + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            params.width = realMaxWidth;
                        } else if (intrinsicHeight >= realMaxHeight && intrinsicWidth >= realMaxWidth) {
                            // Both sides are at or over their limits. The longer intrinsic side is
                            // clamped to its own limit and the other follows; a square drawable
                            // clamps its height.
                            if (intrinsicHeight >= intrinsicWidth) {
                                float scale = realMaxHeight / (float)intrinsicHeight;
                                int scaleWidth = Math.round(intrinsicWidth * scale);
                                scaleWidth += imageView.getPaddingLeft() + imageView.getPaddingRight();
                                params.height = realMaxHeight;
                                params.width = scaleWidth;
                            } else {
                                // Example with limits 300 wide and 400 high: drawable 1000x800 has
                                // the longer width, so scale = 300/1000 = 0.3. Height becomes
                                // round(800*0.3) = 240 plus padding, and width becomes 300.
                                float scale = realMaxWidth / (float)intrinsicWidth;
                                int scaleHeight = Math.round(intrinsicHeight * scale) ;
                                scaleHeight += imageView.getPaddingTop() + imageView.getPaddingBottom();
                                params.width = realMaxWidth;
                                params.height = scaleHeight;
                            }
                        }
                        // The new params take effect in the next layout pass, where FIT_XY
                        // stretches the drawable to them.
                        imageView.setLayoutParams(params);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 根据要求配置 options
     * @param cornerRadius
     * @param placeHolderId
     */
    private static RequestOptions withOptions(Context context, int cornerRadius, CornerType cornerType,
                                              @GlideScaleType int scaleType, int placeHolderId) {
        // new RequestOptions is not locked, so the calls below change this object in place and
        // their return values need not be kept. skipMemoryCache(true) makes repeat loads come from
        // the disk cache, where RESOURCE keeps the transformed result.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true);

        // null when cornerRadius is 0 or context is null. The switch uses that null to pick a
        // transform list without rounding.
        RoundedCornersTransformation roundedCornersTransformation = roundCorners(context, cornerRadius, cornerType);
        // 设置占位图
        if (placeHolderId != NULL_HOLDER_ID) {
            // No error drawable is set, so on a failed load Glide falls back to showing this
            // placeholder.
            options.placeholder(placeHolderId);
        }

        // Each transforms call replaces any earlier transform. With two arguments they run left to
        // right, so the image is scaled first and its corners rounded after.
        switch (scaleType) {
            case SCALE_FIT_CENTER:
                if (roundedCornersTransformation == null) {
                    options.transforms(new FitCenter());
                } else {
                    options.transforms(new FitCenter(), roundedCornersTransformation);
                }
                break;
            case SCALE_CENTER:
                if (roundedCornersTransformation == null) {
                    options.transforms(new CenterInside());
                } else {
                    options.transforms(new CenterInside(), roundedCornersTransformation);
                }
                break;
            case SCALE_CENTER_CROP:
                if (roundedCornersTransformation == null) {
                    options.transforms(new CenterCrop());
                } else {
                    options.transforms(new CenterCrop(), roundedCornersTransformation);
                }
                break;
            case SCALE_FIT_XY:
                // FIT_XY has no scale transform here, only rounding. With radius 0 no transform is
                // set at all.
                if (roundedCornersTransformation != null) {
                    options.transforms(roundedCornersTransformation);
                }
                break;
            // An unknown scaleType leaves the options with caching and placeholder but no
            // transform.
            default:
                break;
        }
        // The returned options also hold the placeholder, so loadRoundHolder's request carries it
        // too.
        return options;
    }

    /**
     * 返回圆角变换，context 为空或圆角值为0时返回null
     * @param context
     * @param cornerRadius 圆角值
     * @param cornerType 圆角方式
     * @return RoundedCornersTransformation
     */
    private static RoundedCornersTransformation roundCorners(Context context, int cornerRadius,
                                                             CornerType cornerType) {
        if (context != null && cornerRadius != 0) {
            // dip2px converts the dp radius. A margin of 0 puts the rounded edge on the bitmap's
            // own border.
            return new RoundedCornersTransformation(
                    DensityUtil.dip2px(context, cornerRadius), 0, cornerType);
        }
        // A null return tells withOptions to use the scale transform alone.
        return null;
    }

    /**
     * 显示圆形图片
     * @param scaleType     缩放类型
     * @return RequestOptions 配置
     */
    private static RequestOptions withCircleOptions(@GlideScaleType int scaleType) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true);

        // CircleCrop always runs last, after the scale transform. For SCALE_FIT_XY it runs alone,
        // and unknown values leave the image uncropped.
        switch (scaleType) {
            case SCALE_FIT_CENTER:
                options.transforms(new FitCenter(), new CircleCrop());
                break;
            case SCALE_CENTER:
                options.transforms(new CenterInside(), new CircleCrop());
                break;
            case SCALE_CENTER_CROP:
                options.transforms(new CenterCrop(), new CircleCrop());
                break;
            case SCALE_FIT_XY:
                options.transforms(new CircleCrop());
                break;
            default:
                break;
        }
        return options;
    }

    /**
     * 加载圆角占位缩略图
     * @param context
     * @param cornerRadius
     * @param placeHolderId
     * @return
     */
    private static RequestBuilder<Drawable> loadRoundHolder(Context context, int cornerRadius, int placeHolderId) {
        // The holder is errorId loaded as an image through CENTER_CROP and the same radius, so its
        // corners match the main request. Callers only use it when cornerRadius is non-zero.
        RequestOptions options = GlideUtils.withOptions(context, cornerRadius,
                CornerType.ALL, SCALE_CENTER_CROP, placeHolderId);
        // The builder is returned unstarted. Glide runs it as the parent's thumbnail once the
        // parent goes into the view.
        return Glide.with(context)
                .asDrawable()
                .load(placeHolderId)
                .apply(options);
    }

    /**
     * 加载圆形占位图
     * @param context
     * @param errorId
     * @return
     */
    private static RequestBuilder<Drawable> loadCircleHolder(Context context, int errorId) {
        // No disk cache strategy is set, so Glide's default applies. The memory cache is skipped,
        // as in the main circle request.
        RequestOptions options = new RequestOptions()
                // 圆形裁剪
                .circleCrop()
                // 跳过内存缓存
                .skipMemoryCache(true);
        // errorId is the model, as a drawable resource id; both callers skip this when errorId is
        // NULL_HOLDER_ID.
        return Glide.with(context)
                .asDrawable()
                .load(errorId)
                .apply(options);
    }
}
