/*
 * Robolectric tests that drive the comment screens: the paged comment list, the detail of one
 * comment with its replies, and the editor, each run with NewsServerRule applied. Posting goes the
 * way a user would. A click in the list or detail starts the editor for a result, then
 * postInEditor fills it in, submits it and hands its result back to the caller's onActivityResult.
 * Loads and posts finish later than the call that starts them, so every check first waits with
 * await until the expected data is there.
 */
package com.xb.topnews.views.comment;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.xb.tin.R;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.views.CommentEditorActivity;
import com.xb.topnews.views.LoginActivity;
import com.xb.topnews.views.LoginActivityTest;
import com.xb.topnews.views.NewsDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * JUnit applies the rule around every test method, each on a fresh instance of this class.
     */
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Posts text in the editor the caller started, and hands its result back to the caller.
     */
    private static void postInEditor(Activity caller, String text, boolean toArticle) throws Exception {
        // Takes the request that the caller's last click started. The caller must have started the
        // editor first; otherwise Robolectric gives null here and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The editor gets the very intent the caller sent, so it sees the same extras.
        final CommentEditorActivity editor = Robolectric.buildActivity(CommentEditorActivity.class, request.intent)
                .setup().get();
        ((EditText) editor.findViewById(R.id.edt_content)).setText(text);
        ((CheckBox) editor.findViewById(R.id.cb_comment_article)).setChecked(toArticle);
        editor.findViewById(R.id.btn_post).performClick();
        // Waits until the editor has called finish; only then are its result code and intent read.
        await(editor::isFinishing);
        // Nothing links two separately built activities, so the result is handed to the caller by
        // hand. Without this the caller never sees the posted comment.
        shadowOf(caller).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static CommentListActivity openList(final int count) throws Exception {
        // 101 is the article used throughout; fetchNews(101) below reads its comment count.
        final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                CommentListActivity.createIntent(RuntimeEnvironment.getApplication(), 101)).setup().get();
        // Two pages: six comments, then the rest.
        await(() -> list.comments.size() == count);
        return list;
    }

    @Test
    public void listPagesThroughTheCommentsAndAPostedOneComesBack() throws Exception {
        LoginActivityTest.signIn("Linh");
        // With six comments on the first page, openList(10) also waits through the four on the
        // second.
        CommentListActivity list = openList(10);
        assertEquals("So crowded", list.comments.get(0).getContent());
        assertEquals("Great news for the city", list.comments.get(9).getContent());

        // Starts the editor for a result, which postInEditor then picks up.
        list.findViewById(R.id.tv_comment_editor).performClick();
        postInEditor(list, "Lovely day", false);
        // Ten loaded plus the one posted: 11. Index 0 below shows the new comment is put at the
        // top, not appended.
        assertEquals(11, list.adapter.getCount());
        assertEquals("Lovely day", list.comments.get(0).getContent());
        // The author shown is the account signed in at the start of the test.
        assertEquals("Linh", list.comments.get(0).getUser().getNickname());
    }

    @Test
    public void aReplyComesBackToTheDetailAndItsCaller() throws Exception {
        LoginActivityTest.signIn("Quan");
        final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                CommentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101, 3L)).setup().get();
        // Waits for both the comment itself and its two replies.
        await(() -> detail.comment != null && detail.comments.size() == 2);
        assertEquals("Me too", detail.comments.get(0).getContent());

        detail.findViewById(R.id.tv_comment_editor).performClick();
        // true ticks the box that also posts the reply to the article as a comment.
        postInEditor(detail, "Same here", true);
        assertEquals("Same here", detail.comments.get(0).getContent());
        // Two replies before, plus the one just posted, gives 3.
        assertEquals(3, detail.comment.getReplyNum());

        // Going back sets the detail's result: the updated comment, and the replies that were also
        // posted to the article.
        detail.onBackPressed();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(3, ((Comment) result.getParcelableExtra("extra.comment")).getReplyNum());
        ArrayList<Comment> toArticle = result.getParcelableArrayListExtra("extra.comments");
        assertEquals("Same here", toArticle.get(0).getContent());

        // Also posted to the article, the reply is listed and counted among its comments.
        assertEquals("Same here", openList(11).comments.get(0).getContent());
        assertEquals(11, NewsDetailActivityTest.fetchNews(101).getCommentNum());
    }

    @Test
    public void aReplyToACommentThatCannotBeHadIsStillListed() throws Exception {
        // No sign-in and no wait: the result below is handed over whether or not the comment has
        // loaded.
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                CommentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101, 999L)).setup().get();
        detail.findViewById(R.id.tv_comment_editor).performClick();
        // The editor is never run; its result is faked with a reply parsed from JSON that has only
        // content.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        Comment reply = GsonHolder.gson.fromJson("{\"content\": \"First!\"}", Comment.class);
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("extra.comment", reply));
        assertEquals("First!", detail.comments.get(0).getContent());
    }

    @Test
    public void aPostRefusedForLoginOpensLoginAndTheDraftIsOfferedAgain() throws Exception {
        // No one signs in during this test, so the post below leads to the login screen.
        Intent intent = CommentEditorActivity.createIntent(RuntimeEnvironment.getApplication(), 101, 0);
        final ActivityController<CommentEditorActivity> controller =
                Robolectric.buildActivity(CommentEditorActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.edt_content)).setText("Half a thought");
        controller.get().findViewById(R.id.btn_post).performClick();
        // The refusal arrives later, so this waits until the editor has started another activity.
        await(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        // Tears the editor down fully, so the new editor below can show the draft only if it was
        // kept outside the activity.
        controller.pause().stop().destroy();
        CommentEditorActivity again = Robolectric.buildActivity(CommentEditorActivity.class, intent).setup().get();
        assertEquals("Half a thought", ((EditText) again.findViewById(R.id.edt_content)).getText().toString());
        assertTrue(again.findViewById(R.id.btn_post).isEnabled());
    }

    @Test
    public void copyPutsTheCommentOnTheClipboard() throws Exception {
        CommentListActivity list = openList(10);
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Calls the long-click listener directly with position 1 and id 1, as a long press on that
        // row would.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
        // The options dialog is added through a fragment transaction. Running the pending
        // transactions now attaches it; otherwise the lookup by tag gives null.
        list.getSupportFragmentManager().executePendingTransactions();
        AlertDialog options = (AlertDialog) ((DialogFragment) list.getSupportFragmentManager()
                .findFragmentByTag("comment_options")).getDialog();
        // Taps the first option, which this test expects to be copy.
        options.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Can't wait", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
