/*
 * Lets the user reorder a grid's cells by dragging them. The long-click listener set in the
 * constructor starts a drag, and from then on onTouchEvent handles the gesture instead of the
 * grid, reporting each step as onChange. While the drag lasts, the real cell stays invisible and a
 * bitmap snapshot of it follows the finger in dispatchDraw. layoutChildren keeps the right child
 * hidden after the grid rebinds its views. onTouchEvent records the finger position before the
 * grid's long-press handling runs, which is how startDrag knows where the finger is.
 */
package com.xb.topnews.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose cells can be reordered: a long press picks a cell up (onDragStart), and moving it
 * over another cell moves it there (onChange(from, to), the listener reorders the data). The first
 * setPinned(n) cells can be neither picked up nor displaced.
 */
public class DragGridView extends GridView {

    public interface OnChangeListener {
        void onDragStart();

        void onChange(int from, int to);
    }

    private OnChangeListener onChangeListener;
    private int pinned;
    /**
     * INVALID_POSITION means no drag is under way; onTouchEvent uses this to choose between the
     * grid's own handling and drag handling.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    /**
     * offsetX/offsetY are where the finger sits inside the picked cell. The snapshot is drawn at
     * the touch point minus this offset, so it does not jump: a cell at left 100 touched at 130
     * gives an offset of 30, and a finger at 250 draws the snapshot at 220.
     */
    private int touchX, touchY, offsetX, offsetY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // False for a pinned cell leaves the long click unconsumed.
                return startDrag(view, position);
            }
        });
    }

    public void setPinned(int count) {
        pinned = count;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    private boolean startDrag(View view, int position) {
        if (position < pinned) {
            return false;
        }
        dragPosition = position;
        // touchX/touchY hold the event that led the grid to report the long press.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        // A view with no size yet cannot be captured, because createBitmap rejects zero sizes; the
        // drag still runs, just without a snapshot.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(dragBitmap));
        }
        view.setVisibility(INVISIBLE);
        if (onChangeListener != null) {
            onChangeListener.onDragStart();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Set before the drag check so that startDrag, called from inside super.onTouchEvent, sees
        // this event's position.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(touchX, touchY);
                // Off-cell points and pinned targets are skipped. dragPosition follows the cell,
                // so dragging from 5 over 3 gives onChange(5, 3), and then over 2 gives
                // onChange(3, 2).
                if (position != INVALID_POSITION && position >= pinned && position != dragPosition) {
                    if (onChangeListener != null) {
                        onChangeListener.onChange(dragPosition, position);
                    }
                    dragPosition = position;
                }
                // Redraws so dispatchDraw moves the snapshot to the new touch point.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                // Ends the grid's own press handling begun with this gesture.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // Makes the dropped cell visible again; with dragPosition now invalid, later
                // layouts no longer hide it.
                showAllCells();
                break;
        }
        // During a drag every event is consumed, so the grid neither scrolls nor clicks.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rebinding after onChange may recycle views: only the dragged cell stays hidden.
        if (dragPosition != INVALID_POSITION) {
            showAllCells();
            // getChildAt takes an index among the visible children, so the adapter position is
            // shifted by the first visible one; the result is null when the dragged cell is
            // scrolled out of view.
            View dragged = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragged != null) {
                dragged.setVisibility(INVISIBLE);
            }
        }
    }

    private void showAllCells() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so the snapshot lies above them.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
