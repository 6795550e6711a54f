/*
 * Tests the video screen: its header fields and playback through the YouTube player fragment, the
 * toast shown without the YouTube app, and liking and deleting comments, with the effects checked
 * on the server. call turns any callback-style API into a blocking call for the test. open builds
 * the activity for a news item fetched by id. serverComment looks a comment up in the server's
 * comment list. The fragment exposes a static lastPlayer, which the tests read and reset.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.xb.tin.R;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.params.ConfigCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Unlike fetchNews, onFailure throws an AssertionError carrying the message, rather than
     * leaving the wait to run on with no answer.
     */
    private static <T> T call(final java.util.function.Consumer<ConfigCallback<T>> request) throws Exception {
        final AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new ConfigCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Searches only the comments returned for an empty second argument, and returns null when the
     * id is absent. The delete test uses that null to show a comment was removed.
     */
    private static Comment serverComment(long contentId, long id) throws Exception {
        CommentWrapper wrapper = call(cb -> NewsApi.getComments(contentId, "", cb));
        for (Comment comment : wrapper.getComments()) {
            if (comment.getId() == id) {
                return comment;
            }
        }
        return null;
    }

    private VideoPlayerActivity open(long contentId) throws Exception {
        return Robolectric.buildActivity(VideoPlayerActivity.class, VideoPlayerActivity.createIntent(
                RuntimeEnvironment.getApplication(), NewsDetailActivityTest.fetchNews(contentId))).setup().get();
    }

    @Test
    public void videoPageShowsTheHeaderAndPlaysTheVideoOfTheLink() throws Exception {
        // Registering a package with the YouTube package name makes the activity treat the app as
        // installed. The next test does not register it.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.versionName = "12.10";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        VideoPlayerActivity activity = open(103);
        assertEquals("Clip 1", ((TextView) activity.findViewById(R.id.tv_author_name)).getText().toString());
        assertEquals(activity.news.getTitle(), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The fragment received the video id "vid1" and is playing.
        assertEquals("vid1", YouTubePlayerSupportFragment.lastPlayer.videoId);
        assertTrue(YouTubePlayerSupportFragment.lastPlayer.playing);
    }

    @Test
    public void withoutYouTubeNothingPlays() throws Exception {
        // lastPlayer is static, so it is reset here, otherwise it would still hold a player from
        // an earlier test.
        YouTubePlayerSupportFragment.lastPlayer = null;
        VideoPlayerActivity activity = open(108);
        assertEquals(activity.getString(R.string.youtube_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, YouTubePlayerSupportFragment.lastPlayer);
    }

    @Test
    public void likeAndDeleteOfACommentReachTheServer() throws Exception {
        // The test signs in first, so the comment it posts is owned by the signed-in user and
        // shows a delete button.
        LoginActivityTest.signIn("Tuan");
        // The comment is posted before the screen opens, so with newest first it lands in row 0 of
        // the three.
        final Comment mine = call(cb -> CommentApi.postComment(103, "Seen it live", cb));
        final VideoPlayerActivity activity = open(103);
        await(() -> activity.comments.size() == 3);
        ListView list = (ListView) activity.findViewById(R.id.listView);

        // Newest first: 14 "Where is this?" (10 likes) is the second row.
        activity.commentAdapter.getView(1, null, list).findViewById(R.id.tv_like_num).performClick();
        assertTrue(activity.comments.get(1).isLiked());
        // The like count goes from 10 to 11 on the server, and the test polls until the like
        // request has arrived.
        await(() -> serverComment(103, 14).getLikeNum() == 11);
        assertTrue(serverComment(103, 14).isLiked());

        View own = activity.commentAdapter.getView(0, null, list);
        assertEquals(View.VISIBLE, own.findViewById(R.id.tv_delete).getVisibility());
        // The delete button shows only on the user's own row.
        assertEquals(View.GONE, activity.commentAdapter.getView(1, null, list)
                .findViewById(R.id.tv_delete).getVisibility());
        own.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.comments.size() == 2);
        assertFalse(activity.comments.contains(mine));
        // After confirming the delete, the comment is gone from the screen's list and from the
        // server, and the news count drops to 2.
        assertEquals(null, serverComment(103, mine.getId()));
        assertEquals(2, NewsDetailActivityTest.fetchNews(103).getCommentNum());
    }
}
