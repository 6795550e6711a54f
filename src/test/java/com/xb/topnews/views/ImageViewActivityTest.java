/*
 * Checks how ImageViewActivity turns a News parsed from JSON into pager pages. It makes one page
 * per entry of pics, or of img_list when there is no pics. Still pictures get a PhotoFragment and
 * moving ones a VideoFragment. The description line shows the position and count, then the page's
 * caption or, lacking one, the title.
 */
package com.xb.topnews.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Builds and fully sets up the activity with the intent createNewsIntent makes for the parsed
     * News.
     */
    private static ImageViewActivity open(String json) {
        News news = GsonHolder.gson.fromJson(json, News.class);
        return Robolectric.buildActivity(ImageViewActivity.class,
                ImageViewActivity.createNewsIntent(RuntimeEnvironment.getApplication(), news)).setup().get();
    }

    @Test
    public void albumHasOnePagePerPicture() {
        ImageViewActivity activity = open("{\"content_id\":106,\"title\":\"Lanterns\",\"item_type\":\"3\",\"pics\":["
                + "{\"m\":{\"url\":\"https://img.example/p0m.jpg\"},\"o\":{\"url\":\"https://img.example/p0.jpg\"},\"c\":\"Boats\"},"
                + "{\"m\":{\"url\":\"https://img.example/p1m.jpg\"},\"g4\":{\"url\":\"https://img.example/p1.mp4\"}},"
                + "{\"m\":{\"url\":\"https://img.example/p2m.jpg\"}}]}");
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(3, adapter.getCount());
        PhotoFragment photo = (PhotoFragment) adapter.getItem(0);
        // Page 0 uses the m picture as its thumbnail and the o picture as its full url. Page 2 has
        // only m, so m becomes its url.
        assertEquals("https://img.example/p0m.jpg", photo.getArguments().getString("extra.thumb"));
        assertEquals("https://img.example/p0.jpg", photo.getArguments().getString("extra.url"));
        // A moving picture plays in a VideoFragment.
        assertEquals("https://img.example/p1.mp4", ((VideoFragment) adapter.getItem(1)).getArguments().getString("extra.url"));
        assertEquals("https://img.example/p2m.jpg", ((PhotoFragment) adapter.getItem(2)).getArguments().getString("extra.url"));
        // Position 1 of 3 is followed by page 0's caption, which replaces the title Lanterns.
        assertEquals("1/3 Boats", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        // The first attached fragment is page 0's photo.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PhotoFragment);
    }

    @Test
    public void picturesWithoutPicsComeFromTheImageList() {
        ImageViewActivity activity = open("{\"content_id\":116,\"title\":\"Funny\",\"item_type\":\"7\","
                + "\"img_list\":[\"https://img.example/a.gif\",\"https://img.example/b.gif\"]}");
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("https://img.example/b.gif", ((PhotoFragment) adapter.getItem(1)).getArguments().getString("extra.url"));
        // With no caption here, the title follows the position.
        assertEquals("1/2 Funny", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
    }
}
