/*
 * Builds a draft key from a content id and a comment id, and deletes the draft stored under that
 * key in the private comment_draft.conf preferences.
 */
package com.xb.topnews.views.comment;

import android.content.Context;

public final class CommentDrafts {

    public static String getDraftKey(long contentId, long commentId) {
        return "comment_draft_" + contentId + "_" + commentId;
    }

    public static void clearDraft(Context context, long contentId, long commentId) {
        String key = getDraftKey(contentId, commentId);
        context.getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
