/*
 * Shows one zoomable image in a PhotoDraweeView, loaded through Fresco from the URL given at
 * creation, with an optional thumbnail as its placeholder. newInstance stores both URLs in the
 * arguments and onCreate reads them back. onCreateView builds the view and its hierarchy, and
 * onViewCreated chooses the progress and placeholder images and starts the load. When the loaded
 * image is more than twice as tall as it is wide, it is scaled to fill the view width. If the view
 * has no width yet, the image width is parked in pendingWidth and the layout listener applies the
 * scale later.
 */
package com.xb.topnews.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.xb.tin.R;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.widget.ProgressDrawable;

import me.relex.photodraweeview.PhotoDraweeView;

public final class PhotoFragment extends Fragment {

    // Image width waiting for the view to be laid out before scaling
    private int pendingWidth = 0;

    /**
     * onCreate reads both URLs from the arguments set here, so the fragment must be built through
     * this method.
     */
    public static PhotoFragment newInstance(String thumbUrl, String url) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString("extra.thumb", thumbUrl);
        args.putString("extra.url", url);
        fragment.setArguments(args);
        return fragment;
    }

    PhotoDraweeView photoView;
    private String thumbUrl;
    private String imageUrl;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        photoView = new PhotoDraweeView(getContext());
        photoView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchyBuilder.setFadeDuration(300);
        hierarchyBuilder = hierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchyBuilder.setFailureImage(hierarchyBuilder.getResources().getDrawable(R.mipmap.failure_img));
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        photoView.setHierarchy(hierarchy);
        // Lets a parent view take over the drag once the image has been panned to its edge.
        photoView.setAllowParentInterceptOnEdge(true);
        // Runs after every layout pass. It only acts while pendingWidth holds a width that
        // onFinalImageSet left because the view was still zero wide.
        photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (pendingWidth > 0) {
                    int dataWidth = pendingWidth;
                    // Example: a view 1080 px wide and an image 540 px wide give 2.0. If the
                    // attacher already shows the image 270 px wide, 270/540 = 0.5 turns the scale
                    // into 4.0, so the shown width becomes 270 × 4 = 1080 and fills the view.
                    float scale = (float) photoView.getWidth() / (float) dataWidth;
                    RectF rect = photoView.getAttacher().getDisplayRect();
                    if (rect != null && rect.width() > 0) {
                        scale = scale / (rect.width() / (float) dataWidth);
                    }
                    // The maximum zoom is raised to 10 before the fill scale is applied. The scale
                    // is anchored at the top-left corner without animation, so a long image starts
                    // at its top.
                    photoView.getAttacher().setMaximumScale(10.0f);
                    photoView.getAttacher().setScale(scale, 0f, 0f, false);
                    // Cleared so the scale is applied only once, and later layout passes leave the
                    // user's zoom alone.
                    pendingWidth = 0;
                }
            }
        });
        return photoView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The URLs are read here, before onCreateView and onViewCreated use them.
        thumbUrl = args.getString("extra.thumb");
        imageUrl = args.getString("extra.url");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the thumbnail and full URLs are equal, no progress or placeholder image is set, and
        // the hierarchy keeps what onCreateView built.
        if (!TextUtils.equals(thumbUrl, imageUrl)) {
            Uri imageUri = Uri.parse(imageUrl);
            boolean cached = ImagePipelineFactory.getInstance().getImagePipeline().isInBitmapMemoryCache(imageUri)
                    || ImagePipelineFactory.getInstance().getImagePipeline().isInDiskCache(imageUri).hasResult();
            // When either cache check reports the image, the progress bar image is cleared instead
            // of showing progress.
            if (!cached) {
                final ProgressDrawable drawable = new ProgressDrawable();
                int background = Color.argb(0x66, 0x00, 0x00, 0x00);
                drawable.setBackgroundColor(background);
                int progress = Color.argb(0x66, 0xff, 0xff, 0xff);
                drawable.setProgressColor(progress);
                // 50 dp converted to pixels for the screen density, e.g. 150 px at density 3.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                drawable.setHeight(height);
                photoView.getHierarchy().setProgressBarImage(drawable);
            } else {
                photoView.getHierarchy().setProgressBarImage(null);
            }

            Bitmap bitmap = CommonUtils.getBitmap(thumbUrl);
            // Without a thumbnail bitmap, the placeholder image is cleared.
            if (bitmap != null) {
                // The thumbnail is shown fit-center until the full image fades in over it during
                // the 300 ms fade set in onCreateView.
                Drawable drawable = new BitmapDrawable(bitmap);
                GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
                ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;
                hierarchy.setPlaceholderImage(drawable, scaleType);
            } else {
                photoView.getHierarchy().setPlaceholderImage(null);
            }
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setUri(Uri.parse(imageUrl));
        // Passing the old controller lets Fresco reuse it for this view instead of attaching a
        // fresh one.
        builder.setOldController(photoView.getController());
        builder.setAutoPlayAnimations(true);
        // Tap-to-retry lets the user reload after a failure, which shows the failure image set in
        // onCreateView.
        builder.setTapToRetryEnabled(true);
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                super.onFinalImageSet(id, info, animatable);
                if (info != null && photoView != null) {
                    // Hands the real image size to the zoom view so its bounds and scales match
                    // the image.
                    photoView.update(info.getWidth(), info.getHeight());
                    // Long images are scaled to fill the view width
                    if (info.getHeight() > info.getWidth() * 2 && info.getWidth() > 0 && info.getHeight() > 0) {
                        int dataWidth = info.getWidth();
                        // A width of 0 means the view has not been laid out yet, so the width is
                        // stored for the layout listener. Otherwise the same fill-width formula is
                        // applied now.
                        if (photoView.getWidth() != 0) {
                            float scale = (float) photoView.getWidth() / (float) dataWidth;
                            RectF rect = photoView.getAttacher().getDisplayRect();
                            if (rect != null && rect.width() > 0) {
                                scale = scale / (rect.width() / (float) dataWidth);
                            }
                            photoView.getAttacher().setMaximumScale(10.0f);
                            photoView.getAttacher().setScale(scale, 0f, 0f, false);
                        } else {
                            pendingWidth = dataWidth;
                        }
                    }
                }
            }
        });
        photoView.setController(builder.build());
    }

    /**
     * Returns the drawn image height in pixels. The smaller of the two bounds-to-intrinsic ratios
     * is applied to the intrinsic height. Example: a 400×1600 image in 1080×1920 bounds gives
     * ratios 2.7 and 1.2, so the result is 1600 × 1.2 = 1920. It returns 0 when nothing is drawn.
     */
    public final int getImageHeight() {
        Drawable drawable = photoView.getDrawable();
        if (drawable != null) {
            // getCurrent picks the drawable actually shown when this one switches between several.
            drawable = drawable.getCurrent();
        }
        int height = 0;
        if (null != drawable) {
            int dwidth = drawable.getIntrinsicWidth();
            int dheight = drawable.getIntrinsicHeight();
            float widthScale = (float) drawable.getBounds().width() / dwidth;
            float heightScale = (float) drawable.getBounds().height() / dheight;
            if (widthScale < heightScale) {
                height = (int) (dheight * widthScale);
            } else {
                height = (int) (dheight * heightScale);
            }
        }
        return height;
    }

    /**
     * True when the image, as currently zoomed, is taller than the view, judged by the attacher's
     * display rectangle. False when no rectangle is available.
     */
    public final boolean isImageTall() {
        RectF rect = photoView.getAttacher().getDisplayRect();
        return rect != null && rect.height() > photoView.getHeight();
    }

}
