/*
 * Pages through a News's pictures. For each position the adapter builds a video or photo fragment
 * from pics, or a photo from imgList when there are no pics, and showDesc writes the counter and
 * caption of the selected page. The news comes from the intent's parcelable extra and must be
 * present, since the adapter and showDesc both read it.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.net.bean.News;

/**
 * The pictures of an album or funny-picture item, one page each: a PhotoFragment, or a
 * VideoFragment for a moving picture (one with an mp4). An item without pics pages through its
 * imgList.
 */
public class ImageViewActivity extends AppCompatActivity {

    public static Intent createNewsIntent(Context context, News news) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        // Only the news is stored; callers add extra.index for the starting picture.
        intent.putExtra("extra.news", news);
        return intent;
    }

    private News news;
    private TextView descText;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        news = getIntent().getParcelableExtra("extra.news");
        setContentView(R.layout.activity_image_view);
        descText = (TextView) findViewById(R.id.tv_desc);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Without pics, the same imgList url serves as both thumbnail and full picture.
                if (ArrayUtils.isEmpty(news.getPics())) {
                    String url = news.getImgList()[position];
                    return PhotoFragment.newInstance(url, url);
                }
                News.NewsPic pic = news.getPics()[position];
                // The thumbnail is the picture the list showed, already in Fresco's memory cache.
                String thumb = url(pic.getLarge(), pic.getThumb(), pic.getOrigin());
                // A moving picture becomes a video, with the thumbnail as its still.
                if (pic.getMp4() != null) {
                    return VideoFragment.newInstance(thumb, pic.getMp4().getUrl());
                }
                // The full picture prefers origin, then large, then thumb; e.g. a pic with no
                // origin url opens its large url.
                return PhotoFragment.newInstance(thumb, url(pic.getOrigin(), pic.getLarge(), pic.getThumb()));
            }

            @Override
            public int getCount() {
                // The count follows pics when there are any, otherwise imgList, and is 0 when both
                // are missing.
                if (!ArrayUtils.isEmpty(news.getPics())) {
                    return news.getPics().length;
                }
                return news.getImgList() != null ? news.getImgList().length : 0;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDesc(position);
            }
        });
        // extra.index: the picture to open at, a tapped picture of an article.
        int index = getIntent().getIntExtra("extra.index", 0);
        pager.setCurrentItem(index);
        // showDesc is also called directly, because setCurrentItem fires no page change when the
        // index is already current, as 0 is at start.
        showDesc(index);
    }

    /**
     * "2/5 caption" under the picture.
     */
    private void showDesc(int position) {
        int count = pager.getAdapter().getCount();
        // The caption is the pic's own desc when there is one, otherwise the news title.
        String desc = !ArrayUtils.isEmpty(news.getPics()) && news.getPics()[position].getDesc() != null
                ? news.getPics()[position].getDesc() : news.getTitle();
        // For example, page index 1 of 5 with desc "a" reads "2/5 a"; a count of 0 shows only the
        // caption.
        descText.setText(count > 0 ? (position + 1) + "/" + count + " " + desc : desc);
    }

    /**
     * The url of the first of the picture's sizes that it has.
     */
    private static String url(News.NewsPic.PicIteam... sizes) {
        for (News.NewsPic.PicIteam size : sizes) {
            if (size != null && size.getUrl() != null) {
                return size.getUrl();
            }
        }
        // Gives an empty string when no size has a url.
        return "";
    }
}
