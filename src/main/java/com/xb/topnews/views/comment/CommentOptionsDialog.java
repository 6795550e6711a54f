/*
 * Shows a titled list of options for one comment in a dialog fragment. The comment is carried in
 * the arguments Bundle, so onCreate can read it back again after the fragment is recreated.
 * Picking the first option copies the comment's text to the clipboard and confirms with a toast.
 */
package com.xb.topnews.views.comment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.xb.tin.R;
import com.xb.topnews.net.bean.Comment;

public final class CommentOptionsDialog extends DialogFragment implements
        DialogInterface.OnClickListener {

    /**
     * Filled in onCreate, which a DialogFragment runs before onCreateDialog, so the click handler
     * can use it.
     */
    private Comment comment;

    /**
     * The comment travels in the arguments Bundle under "extra.comment" and is read back in
     * onCreate.
     */
    public static CommentOptionsDialog newInstance(Comment comment) {
        CommentOptionsDialog dialog = new CommentOptionsDialog();
        Bundle args = new Bundle();
        args.putParcelable("extra.comment", comment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.comment = getArguments().getParcelable("extra.comment");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.comment_options_title);
        // The option labels are read through the builder's context, so they come from the dialog's
        // themed resources.
        builder.setItems(builder.getContext().getResources()
                .getTextArray(R.array.comment_options), this);
        return builder.create();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // first option copies the comment text
        if (which == 0) {
            ClipboardManager clipboard = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label, only the comment's content as plain text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.getContent()));
            Toast.makeText(getContext(), R.string.copy_success, Toast.LENGTH_SHORT).show();
        }
    }
}
