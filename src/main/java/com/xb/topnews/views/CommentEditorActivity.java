/*
 * Editor screen for writing a top-level comment on a content item, or a reply when a positive
 * comment id is passed. It restores a saved draft keyed by content and comment id, enables posting
 * only while the text is non-empty, and on post shows a progress dialog and calls
 * CommentApi.postReply or postComment. The asynchronous callbacks share the destroyed and posted
 * flags with the lifecycle methods: success clears the draft, returns the new Comment as the
 * result and finishes. A login-required failure opens LoginActivity, and a successful login
 * resubmits. onDestroy saves non-blank unposted text as the draft.
 */
package com.xb.topnews.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.detail.ToastUtil;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.views.comment.CommentDrafts;
import com.xb.topnews.widget.KeyboardFrameLayout;

public class CommentEditorActivity extends Activity implements DialogInterface.OnCancelListener {
    /**
     * Callers pass 0 as commentId for a top-level comment; any positive value switches the editor
     * to reply mode.
     */
    public static Intent createIntent(Context context, long contentId, long commentId) {
        Intent intent = new Intent(context, CommentEditorActivity.class);
        intent.putExtra("extra.content_id", contentId);
        intent.putExtra("extra.comment_id", commentId);

        return intent;
    }

    /**
     * Both ids default to 0 when the launching intent lacks the extra.
     */
    private long contentId;
    long commentId;

    private KeyboardFrameLayout rootView;
    private EditText contentEdit;
    private CheckBox articleCheck;
    Button postButton;

    /**
     * Set in onDestroy and read by the network callbacks and the delayed keyboard runnable, so
     * they skip UI work once the activity is gone.
     */
    boolean destroyed;

    /**
     * Set by either success callback, even after destroy; onDestroy reads it to decide between
     * keeping and clearing the draft. A success that comes after destroy clears the draft itself.
     */
    boolean posted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;

        // The theme must be applied before setContentView so the inflated layout picks up the dark
        // or light style.
        if (AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
            setTheme(R.style.AppTheme_Dark_Fullscreen);
        } else {
            setTheme(R.style.AppTheme_Fullscreen);
        }

        setContentView(R.layout.activity_comment_editor);
        // Resize mode shrinks the window when the keyboard opens, so the post button stays visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentId = getIntent().getLongExtra("extra.content_id", 0);
        commentId = getIntent().getLongExtra("extra.comment_id", 0);
        rootView = (KeyboardFrameLayout) findViewById(R.id.rootView);
        contentEdit = (EditText) findViewById(R.id.edt_content);
        articleCheck = (CheckBox) findViewById(R.id.cb_comment_article);
        postButton = (Button) findViewById(R.id.btn_post);
        // Disabled until the draft check below decides whether there is text to post.
        postButton.setEnabled(false);

        // The optional hint is read from an extra that createIntent does not set, so callers
        // wanting it must add it to the intent themselves.
        String hint = getIntent().getStringExtra("extra.hint");
        if (!TextUtils.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }

        // Draft restore: with a stored draft "abc", the text is set, the cursor goes to position 3
        // and the button is enabled; with no draft the default "" leaves the button disabled.
        String draftKey = CommentDrafts.getDraftKey(contentId, commentId);
        String draftContent = getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).getString(draftKey, "");
        contentEdit.setText(draftContent);
        contentEdit.setSelection(draftContent.length());
        postButton.setEnabled(draftContent.length() > 0);

        // The to-article checkbox only applies to replies; its last state is remembered app-wide
        // under "key.comment_article", defaulting to unchecked.
        if (this.commentId > 0) {
            articleCheck.setVisibility(View.VISIBLE);

            articleCheck.setChecked(NewsApplication.getInstance().prefs.getBoolean("key.comment_article", Boolean.FALSE));
        } else {
            articleCheck.setVisibility(View.GONE);
        }

        // Tapping the root view closes the editor; onDestroy then keeps any unposted text as a
        // draft.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        articleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                NewsApplication.getInstance().prefs.putBoolean("key.comment_article", checked);
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text still enables posting, although onDestroy trims before
                // deciding to save a draft.
                postButton.setEnabled(editable.length() > 0);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });
    }

    /**
     * Uses the edit field's window token, so it works whichever view currently has focus in this
     * window.
     */
    final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    final void submitComment() {
        // The dialog is built once and reused; dismissDialog nulls it, so after a dismissal the
        // next call inflates a fresh one. Cancelling it triggers onCancel, which finishes the
        // activity, but the request keeps running, which is why the callbacks check destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == null) {
            dialog = new Dialog(this, R.style.CheckVersionDialog);
            final View view = getLayoutInflater().inflate(R.layout.layout_check_new_version, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(this);
        }
        dialog.setCancelable(true);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_check_version);
        String tip = "";
        if (!TextUtils.isEmpty(tip)) {
            messageView.setText(tip);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        dialog.show();

        // The text, ids and checkbox state are copied into finals at submit time so the callbacks
        // report what was actually sent.
        final String content = contentEdit.getText().toString();
        final long contentId = this.contentId;
        final long commentId = this.commentId;
        final boolean checked = articleCheck.isChecked();

        if (commentId > 0) {
            CommentApi.postReply(CommentEditorActivity.this.contentId, this.commentId, checked, content, new ConfigCallback<Comment>() {
                @Override
                public void onSuccess(Comment comment) {
                    // Set before the destroyed check so that, if onDestroy has not run yet, it
                    // sees posted and clears instead of saving the draft.
                    posted = true;
                    CommentDrafts.clearDraft(CommentEditorActivity.this, contentId, commentId);

                    // UI work, the result and finish only happen while the activity is alive; the
                    // draft is cleared either way.
                    if (!destroyed) {
                        dismissDialog();

                        ToastUtil.showToastRes(CommentEditorActivity.this, R.string.comment_post_success);

                        Intent intent = new Intent();
                        intent.putExtra("extra.content_id", contentId);
                        intent.putExtra("extra.comment_id", commentId);
                        intent.putExtra("extra.to_article", checked);
                        intent.putExtra("extra.comment", comment);

                        setResult(Activity.RESULT_OK, intent);
                        CommentEditorActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (!destroyed) {
                        dismissDialog();
                        // 1034 / 1035: the user has to log in first; posting is retried on the login result
                        if (code == 1034 || code == 1035) {
                            hideKeyboard();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // Request code 100 is matched in onActivityResult, which resubmits the
                            // current text after a successful login.
                            startActivityForResult(intent, 100);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtil.showToast(CommentEditorActivity.this, message);
                            } else {
                                ToastUtil.showToastRes(CommentEditorActivity.this, R.string.comment_post_fail);
                            }
                        }
                    }
                }
            });
        } else {
            // Top-level path: no to-article flag is sent, and the result reports it as false.
            CommentApi.postComment(CommentEditorActivity.this.contentId, content, new ConfigCallback<Comment>() {
                @Override
                public void onSuccess(Comment comment) {
                    posted = true;
                    CommentDrafts.clearDraft(CommentEditorActivity.this, contentId, commentId);

                    if (!destroyed) {
                        dismissDialog();

                        ToastUtil.showToastRes(CommentEditorActivity.this, R.string.comment_post_success);

                        Intent intent = new Intent();
                        intent.putExtra("extra.content_id", contentId);
                        // In this branch the field equals the local commentId (0 or less), so the
                        // result carries the same id either way.
                        intent.putExtra("extra.comment_id", CommentEditorActivity.this.commentId);
                        intent.putExtra("extra.to_article", false);
                        intent.putExtra("extra.comment", comment);

                        setResult(Activity.RESULT_OK, intent);
                        CommentEditorActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (!destroyed) {
                        dismissDialog();
                        // 1034 / 1035: the user has to log in first; posting is retried on the login result
                        if (code == 1034 || code == 1035) {
                            hideKeyboard();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtil.showToast(CommentEditorActivity.this, message);
                            } else {
                                ToastUtil.showToastRes(CommentEditorActivity.this, R.string.comment_post_fail);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request is handled. On RESULT_OK the comment is submitted again with
        // whatever text the field now holds.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                submitComment();
            } else {
                // Posting to the view delays showing the keyboard until the editor is back in
                // front; the destroyed check covers the activity closing in between.
                contentEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(contentEdit, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not stay open during the close transition.
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hands the root layout a reference to this activity on every start.
        rootView.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set before anything else so late network callbacks stop touching the UI.
        destroyed = true;
        dismissDialog();

        // Unposted text such as "   " trims to empty and clears any old draft instead of saving
        // blanks; other text is written asynchronously with apply.
        if (!posted) {
            String draft = contentEdit.getText().toString();
            if (draft.trim().length() > 0) {
                String draftKey = CommentDrafts.getDraftKey(contentId, commentId);
                getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).edit().putString(draftKey, draft).apply();
            } else {
                CommentDrafts.clearDraft(this, contentId, commentId);
            }
        } else {
            CommentDrafts.clearDraft(this, contentId, commentId);
        }
    }

    private Dialog dialog;

    /**
     * Nulls the field only when the dialog was showing, so a dialog that is not showing stays for
     * reuse by submitComment.
     */
    public final void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
