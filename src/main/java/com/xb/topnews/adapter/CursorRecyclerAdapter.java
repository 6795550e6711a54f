/*
 * Base RecyclerView adapter that serves rows from a Cursor. Item count and ids come from the
 * cursor, and subclasses fill each holder in bindView after the cursor has been moved to its
 * position. A DataSetObserver registered on the current cursor flips dataValid and refreshes the
 * list when the cursor changes or is invalidated. swapCursor moves that observer to the
 * replacement cursor.
 */
package com.xb.topnews.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;

    private DataSetObserver observer;

    /**
     * False when there is no cursor or it has been invalidated; the item count then drops to 0 and
     * binding throws.
     */
    boolean dataValid;

    private int idColumn;

    Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // If the cursor lacks an _id column, getColumnIndex yields -1 here, whereas swapCursor
        // throws in that case.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorDataSetObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    private final class CursorDataSetObserver extends DataSetObserver {
        private CursorDataSetObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when the data is invalid or the position cannot be reached.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    /**
     * 交换Cursor游标
     *
     * @param newCursor 新游标
     */
    public final Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor does nothing and returns null. Otherwise the old cursor is
        // returned without being closed, so the caller owns closing it.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }


    public abstract void bindView(VH holder, Cursor cursor);
}
