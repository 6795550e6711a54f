/*
 * Adapts a list of channels to grid cells that show the channel name and a delete icon. Callers
 * set the public fields editMode, selectedPosition and selectedCid directly. getView reads these
 * fields on every bind to choose icon visibility and title colour, so changes appear when the grid
 * next rebuilds its cells.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.net.bean.Channel;

import java.util.List;

public final class ChannelGridAdapter extends BaseAdapter {
    public boolean editMode = false;
    /**
     * -1 matches no position, so no cell counts as selected.
     */
    public int selectedPosition = -1;
    /**
     * Null matches no channel unless that channel's cid is also null, because TextUtils.equals
     * treats two nulls as equal.
     */
    public String selectedCid = null;
    private List<Channel> channels;

    /**
     * Keeps the caller's list itself, so later edits to it show on the next redraw.
     */
    public ChannelGridAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public final int getCount() {
        return channels.size();
    }

    @Override
    public final Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ChannelGridViewHolder holder;
        // A recycled view without a tag is inflated afresh, so the holder cast never gets null.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChannelGridViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.griditem_channel, parent, false);
            holder = new ChannelGridViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(holder);
        }
        Channel channel = channels.get(position);
        holder.title.setText(channel.getName());
        // In edit mode every cell except the one at selectedPosition shows the icon; INVISIBLE
        // keeps its space, so the cells don't shift.
        if (editMode && position != selectedPosition) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }
        Context context = parent.getContext();
        // The cid match is checked first: a cell matching both selectedCid and selectedPosition
        // gets the primary colour, not the disabled one.
        if (TextUtils.equals(channel.getCid(), selectedCid)) {
            holder.title.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (position == selectedPosition) {
            holder.title.setTextColor(CommonUtils.getThemeColor(context, R.attr.textcolor_disable));
        } else {
            holder.title.setTextColor(CommonUtils.getThemeColor(context, R.attr.textcolor_normal));
        }
        return convertView;
    }

    private static final class ChannelGridViewHolder {
        TextView title;
        ImageView deleteIcon;
    }
}
