/*
 * Feeds a flat comment list to an AdapterView, one listitem_comment row per comment, and holds the
 * CommentViewHolder that the expandable comment adapter also reuses. getView inflates or reuses a
 * row and stamps the like and delete buttons with the row position. The holder then binds the
 * comment, applies the font scale and dims the avatar in dark theme. The logged-in user's id is
 * read once at construction; the dark-theme flag is read lazily and reread on every
 * notifyDataSetChanged. One shared click listener routes like and delete taps by position to an
 * optional OnCommentClickListener.
 */
package com.xb.topnews.adapter;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.User;
import com.xb.topnews.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CommentAdapter extends BaseAdapter {

    private List<Comment> comments;

    /**
     * When true, getCount reports zero, so the list shows no rows while the comments list is kept
     * intact.
     */
    public boolean hidden = false;

    /**
     * Boxed so that null means the theme has not been read yet; getView fills it on first
     * inflation and notifyDataSetChanged rereads it. It must be non-null before setDimmed unboxes
     * it.
     */
    private Boolean nightMode;

    private float fontScale = 1.0f;

    /**
     * Id of the user logged in when the adapter was built, or -1 if none; copied into each new
     * holder so bind shows delete only on that user's comments.
     */
    private long currentUserId;

    public CommentAdapter(List<Comment> comments) {
        this.comments = comments;
        User user = NewsApplication.getInstance().prefs.getLoginUser();
        currentUserId = user != null ? user.getId() : -1;
    }

    @Override
    public int getCount() {
        if (hidden) {
            return 0;
        } else {
            return comments.size();
        }
    }

    private Comment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_comment, parent, false);
            holder = new CommentViewHolder(convertView);
            holder.currentUserId = currentUserId;
            holder.likeNum.setOnClickListener(clickListener);
            holder.delete.setOnClickListener(clickListener);
            convertView.setTag(holder);
            if (nightMode == null) {
                AppPreferences settings = AppPreferences
                        .getInstance(NewsApplication.getInstance());
                nightMode = settings.isDarkTheme();
            }
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // Positions are re-stamped on every bind because a recycled row may now show a different
        // comment; clickListener reads them back from these tags.
        holder.likeNum.setTag(position);
        holder.delete.setTag(position);
        holder.bind(getComment(position));
        holder.setFontScale(fontScale);
        holder.setDimmed(nightMode);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        AppPreferences settings = AppPreferences
                .getInstance(NewsApplication.getInstance());
        nightMode = settings.isDarkTheme();
        super.notifyDataSetChanged();
    }

    public void setFontScale(float fontScale) {
        // Refreshes only on a real change, so repeated calls with the same scale do nothing.
        if (this.fontScale != fontScale) {
            this.fontScale = fontScale;
            notifyDataSetChanged();
        }
    }

    public OnCommentClickListener listener;

    /**
     * Shared by every row's like and delete buttons; it tells them apart by view id and reads the
     * Integer position tag set in getView. Without a listener, clicks are ignored.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_like_num) {
                int position = (Integer) view.getTag();
                if (listener != null) {
                    listener.onLikeClick(position);
                }
            } else if (view.getId() == R.id.tv_delete) {
                int position = (Integer) view.getTag();
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        }
    };

    public interface OnCommentClickListener {
        void onLikeClick(int position);

        void onDeleteClick(int position);
    }

    /**
     * Caches the views of one listitem_comment row and fills them from a Comment;
     * CommentExpandableAdapter also uses it and sets currentUserId itself.
     */
    public static final class CommentViewHolder {

        protected long currentUserId;

        public TextView nickname;

        public TextView likeNum;

        public TextView date;

        public TextView delete;

        public TextView replyNum;

        public SimpleDraweeView avatar;

        public FontTextView content;

        public CommentViewHolder(View convertView) {
            avatar = (SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar);
            nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            likeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
            content = (FontTextView) convertView.findViewById(R.id.tv_content);
            date = (TextView) convertView.findViewById(R.id.tv_date);
            replyNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
            delete = (TextView) convertView.findViewById(R.id.tv_delete);
        }

        public void setFontScale(float fontScale) {
            content.setFontScale(fontScale);
        }

        public void bind(Comment comment) {
            // Every branch below writes each view it touches, so a recycled row never keeps the
            // previous comment's avatar, name, icons or labels.
            User user = comment.getUser();
            if (user != null) {
                // A null avatar becomes an empty string so Uri.parse always gets a value; with no
                // user the controller is cleared instead.
                avatar.setController(Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(false)
                        .setUri(Uri.parse(user.getAvatar() != null ? user.getAvatar() : ""))
                        .build());
                nickname.setText(user.getNickname());
                // Delete shows only when the author's id equals currentUserId; with no login that
                // id is -1.
                if (user.getId() == currentUserId) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            } else {
                avatar.setController(null);
                nickname.setText("");
                delete.setVisibility(View.GONE);
            }
            if (comment.isLiked()) {
                likeNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_liked_normal, 0, 0, 0);
                likeNum.setTextColor(ContextCompat.getColor(likeNum.getContext(),
                        R.color.colorPrimary));
            } else {
                likeNum.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_like_normal, 0, 0, 0);
                likeNum.setTextColor(ContextCompat.getColor(likeNum.getContext(),
                        R.color.textcolor_disable));
            }
            // A zero count shows the like label instead of the number 0.
            if (comment.getLikeNum() > 0) {
                likeNum.setText(String.valueOf(comment.getLikeNum()));
            } else {
                likeNum.setText(R.string.comment_detail_like);
            }
            content.setText(comment.getContent());
            // Replies above zero get the formatted count plus a trailing arrow; otherwise the
            // plain reply label with no drawable.
            if (comment.getReplyNum() > 0) {
                Resources res = replyNum.getResources();
                replyNum.setText(res.getString(R.string.comment_reply_num_format,
                        comment.getReplyNum()));
                replyNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_comment_num_arrow, 0);
            } else {
                replyNum.setText(R.string.comment_reply);
                replyNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // createTime is in seconds, so it is multiplied by 1000 for Date. Comments from the
            // current calendar year show month, day and time; older ones show year, month and day.
            date.setText((dateIsThisYear(comment.getCreateTime()) ?
                    new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()) :
                    new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            ).format(new Date(comment.getCreateTime() * 1000)));
        }

        private boolean dateIsThisYear(long timeInSeconds) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timeInSeconds * 1000));
            int year = calendar.get(Calendar.YEAR);
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            return year == thisYear;
        }

        public void setDimmed(boolean dimmed) {
            // Only the avatar fades, to alpha 0.5 in dark theme and 1.0 otherwise; setAlpha is
            // skipped when the value already matches.
            float alpha = dimmed ? 0.5f : 1.0f;
            if (avatar.getAlpha() != alpha) {
                avatar.setAlpha(alpha);
            }
        }
    }
}
