/*
 * Shows comments in an expandable list with up to two groups, hot comments and all comments, each
 * under a title header. The number of groups depends on which of the two lists are non-empty.
 * getComment, getGroupTitle and getChildrenCount all map a group index to a list through that
 * count. Child rows reuse CommentAdapter.CommentViewHolder and the listitem_comment layout, and
 * each like and delete button is stamped with both its group and child index. One shared click
 * listener forwards taps to an optional OnChildActionListener, and the dark-theme flag is read
 * once at construction.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.User;

import java.util.List;

/**
 * 评论列表适配器
 */
public final class CommentExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;

    private List<Comment> hotComments;

    private List<Comment> allComments;

    /**
     * Applied to each child as it binds; changing it affects visible rows only after the list
     * redraws them.
     */
    public float fontScale = 1.0f;

    /**
     * Read once here, so later theme changes are not picked up by this adapter.
     */
    private boolean nightMode;

    public CommentExpandableAdapter(Context context, List<Comment> hotComments, List<Comment> allComments) {
        this.context = context;
        this.hotComments = hotComments;
        this.allComments = allComments;
        AppPreferences settings = AppPreferences.getInstance(NewsApplication.getInstance());
        nightMode = settings.isDarkTheme();
    }

    public Comment getComment(int groupPosition, int childPosition) {
        // With one group, every index maps to allComments; with two, group 0 is hot and group 1 is
        // all. Example: a 3-item hot list and a 10-item all list give group 0 three children and
        // group 1 ten.
        if (getGroupCount() == 1) {
            return allComments.get(childPosition);
        } else {
            if (groupPosition == 0) {
                return hotComments.get(childPosition);
            } else {
                return allComments.get(childPosition);
            }
        }
    }


    public String getGroupTitle(int groupPosition) {
        if (getGroupCount() == 1) {
            return context.getResources().getString(R.string.comment_all_title);
        } else {
            if (groupPosition == 0) {
                return context.getResources().getString(R.string.comment_hot_title);
            } else {
                return context.getResources().getString(R.string.comment_all_title);
            }
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        return getComment(groupPosition, childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CommentAdapter.CommentViewHolder holder;
        // A convertView without a holder tag cannot be reused, so a new row is inflated and wired.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_comment, parent, false);
            holder = new CommentAdapter.CommentViewHolder(convertView);
            // As in CommentAdapter, delete shows on the logged-in user's own comments.
            User user = NewsApplication.getInstance().prefs.getLoginUser();
            holder.currentUserId = user != null ? user.getId() : -1;
            holder.likeNum.setOnClickListener(clickListener);
            holder.delete.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (CommentAdapter.CommentViewHolder) convertView.getTag();
        }
        // A child needs two indices, so keyed tags are used, and their keys must be resource ids.
        // They are rewritten on every bind because a recycled row may now show another child.
        holder.likeNum.setTag(R.id.group_position, groupPosition);
        holder.likeNum.setTag(R.id.child_position, childPosition);
        holder.delete.setTag(R.id.group_position, groupPosition);
        holder.delete.setTag(R.id.child_position, childPosition);
        holder.bind(getComment(groupPosition, childPosition));
        holder.setFontScale(fontScale);
        holder.setDimmed(nightMode);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        if (getGroupCount() == 1) {
            return allComments.size();
        } else {
            if (groupPosition == 0) {
                return hotComments.size();
            } else {
                return allComments.size();
            }
        }
    }

    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    public int getGroupCount() {
        // Counts the non-empty lists, giving 0, 1 or 2; an empty list gets no header.
        int count = 0;
        if (hotComments.size() > 0) {
            count++;
        }
        if (allComments.size() > 0) {
            count++;
        }
        return count;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header row is inflated on each call; convertView is not reused.
        convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_comment_group, parent, false);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_name);
        titleView.setText(getGroupTitle(groupPosition));
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public OnChildActionListener listener;

    public interface OnChildActionListener {
        void onLikeClick(int groupPosition, int childPosition);

        void onDeleteClick(int groupPosition, int childPosition);
    }

    /**
     * Reads back the group and child tags set in getChildView and picks like or delete by view id;
     * clicks are dropped when no listener is set.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_like_num) {
                int groupPosition = (Integer) view.getTag(R.id.group_position);
                int childPosition = (Integer) view.getTag(R.id.child_position);
                if (listener != null) {
                    listener.onLikeClick(groupPosition, childPosition);
                }
            } else if (view.getId() == R.id.tv_delete) {
                int groupPosition = (Integer) view.getTag(R.id.group_position);
                int childPosition = (Integer) view.getTag(R.id.child_position);
                if (listener != null) {
                    listener.onDeleteClick(groupPosition, childPosition);
                }
            }
        }
    };
}
