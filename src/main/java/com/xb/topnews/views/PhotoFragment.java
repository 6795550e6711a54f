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

import com.facebook.drawee.d.o;
import com.facebook.imagepipeline.g.f;
import com.xb.tin.R;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.widget.ProgressDrawable;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Shows the image from "extra.url". While it loads, the "extra.thumb" bitmap serves as the
 * placeholder and a progress drawable is shown.
 */
public final class PhotoFragment extends Fragment {

    // Image width waiting for the view to be laid out before scaling
    private int pendingWidth = 0;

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
        com.facebook.drawee.e.b_2 hierarchyBuilder = new com.facebook.drawee.e.b_2(getResources());
        hierarchyBuilder.d = 300;
        hierarchyBuilder = hierarchyBuilder.a(o.b_2.c);
        hierarchyBuilder.j = hierarchyBuilder.c.getDrawable(R.mipmap.failure_img);
        com.facebook.drawee.e.a_2 hierarchy = hierarchyBuilder.a();
        photoView.setHierarchy(hierarchy);
        photoView.setAllowParentInterceptOnEdge(true);
        photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but acts only while a width is pending. Resetting
                // pendingWidth to 0 makes the scale apply once.
                if (pendingWidth > 0) {
                    int dataWidth = pendingWidth;
                    // With a 1080 px view and a 540 px image the scale is 2.0. If the displayed
                    // rect is already 1080 px wide, dividing by 1080/540 leaves 1.0, a factor
                    // relative to the current display.
                    float scale = (float) photoView.getWidth() / (float) dataWidth;
                    RectF rect = photoView.getAttacher().getDisplayRect();
                    if (rect != null && rect.width() > 0) {
                        scale = scale / (rect.width() / (float) dataWidth);
                    }
                    photoView.getAttacher().setMaximumScale(10.0f);
                    photoView.getAttacher().setScale(scale, 0f, 0f, false);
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
        thumbUrl = args.getString("extra.thumb");
        imageUrl = args.getString("extra.url");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The placeholder and progress layers are set only when the thumbnail URL differs from the
        // full image URL.
        if (!TextUtils.equals(thumbUrl, imageUrl)) {
            Uri imageUri = Uri.parse(imageUrl);
            boolean cached = com.facebook.imagepipeline.d.j.a().d().a(imageUri)
                    || com.facebook.imagepipeline.d.j.a().d().b(imageUri).c();
            // When either cache check reports the image, layer 3 is cleared instead of showing
            // progress.
            if (!cached) {
                final ProgressDrawable drawable = new ProgressDrawable();
                // Both colours use alpha 0x66, which is 102 of 255 or 40% opacity.
                int background = Color.argb(0x66, 0x00, 0x00, 0x00);
                drawable.setBackgroundColor(background);
                int progress = Color.argb(0x66, 0xff, 0xff, 0xff);
                drawable.setProgressColor(progress);
                // 50 dp in pixels, which is 150 px at a density of 3.0.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                drawable.setHeight(height);
                photoView.getHierarchy().a(3, drawable);
            } else {
                photoView.getHierarchy().a(3, null);
            }

            Bitmap bitmap = CommonUtils.getBitmap(thumbUrl);
            // Without a thumbnail bitmap, layer 1 is cleared.
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                com.facebook.drawee.e.a_2 hierarchy = photoView.getHierarchy();
                o.b_2 scaleType = o.b_2.c;
                hierarchy.a(1, drawable);
                hierarchy.a(1).a(scaleType);
            } else {
                photoView.getHierarchy().a(1, null);
            }
        }

        com.facebook.drawee.a.a.c_2 builder = com.facebook.drawee.a.a.a_2.a.b();
        builder.a(Uri.parse(imageUrl));
        builder.a(photoView.getController());
        builder.a(true);
        builder.c = true;
        builder.a();
        builder.a(new com.facebook.drawee.c.c_2() {
            @Override
            public void a(String id, Object result, Animatable animatable) {
                f info = (f) result;
                super.a(id, info, animatable);
                if (info != null && photoView != null) {
                    photoView.update(info.a(), info.b());
                    // Long images are scaled to fill the view width
                    if (info.b() > info.a() * 2 && info.a() > 0 && info.b() > 0) {
                        int dataWidth = info.a();
                        // A laid-out view gets the scale now. Otherwise the width is stored for
                        // the layout listener.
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
        photoView.setController(builder.d());
    }

    /**
     * Returns the current drawable's height after scaling by the smaller of its
     * bounds-to-intrinsic ratios, or 0 with no drawable. For example, 400×800 in 800×800 bounds
     * gives ratios 2 and 1, so the height is 800.
     */
    public final int getImageHeight() {
        Drawable drawable = photoView.getDrawable();
        if (drawable != null) {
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
     * True when the displayed image rect is taller than the view.
     */
    public final boolean isImageTall() {
        RectF rect = photoView.getAttacher().getDisplayRect();
        return rect != null && rect.height() > photoView.getHeight();
    }

}
