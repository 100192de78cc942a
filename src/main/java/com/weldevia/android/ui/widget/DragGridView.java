package com.weldevia.android.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be dragged to another position. A long press (the adapter's
 * OnItemLongClickListener calls startDrag) picks the cell under the finger and reports it through
 * DragMoveListener.onLongClick; moving the finger then lifts the cell and every cell it passes
 * over makes the adapter move the item there. Lifting the finger drops it.
 */
public class DragGridView extends GridView {

    /**
     * Implemented by the grid's adapter: it hides the cell being dragged and reorders or removes
     * its items.
     */
    public interface OnDragListener {
        void setHiddenPosition(int position);

        void moveItem(int from, int to);

        void removeItem(int position);
    }

    public interface DragMoveListener {
        /** The long-pressed cell starts to move with the finger. */
        void onStartMove(View view);

        /** A cell was long-pressed at the screen point x, y. */
        void onLongClick(View view, int x, int y, int position);

        /** The finger was lifted and the drag ended. */
        void onStopMove(View view);

        /** The dragged item moved from oldPos to newPos. */
        void reOrderItems(int oldPos, int newPos);

        /** The drag was cut off by the system (touch cancelled or grid detached). */
        void onForceStop();

        /** Whether the item at position may leave this grid when dropped outside it. */
        boolean canMove(int position);
    }

    private DragMoveListener dragMoveListener;

    private final int touchSlop;
    private final Paint dragPaint = new Paint();

    private float lastX;
    private float lastY;
    private float lastRawX;
    private float lastRawY;

    /** True from startDrag until the finger is lifted. */
    private boolean dragPending;
    /** True once the finger has moved the picked cell. */
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private Bitmap dragBitmap;
    private float startX;
    private float startY;
    private float offsetX;
    private float offsetY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragPaint.setAlpha(200);
    }

    public void setDragMoveListener(DragMoveListener dragMoveListener) {
        this.dragMoveListener = dragMoveListener;
    }

    /**
     * Picks the cell under the last touch point. Nothing happens when that point is on no cell.
     */
    public void startDrag() {
        int position = pointToPosition((int) lastX, (int) lastY);
        if (position == INVALID_POSITION) {
            return;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return;
        }
        dragPending = true;
        dragging = false;
        dragPosition = position;
        dragView = child;
        startX = lastX;
        startY = lastY;
        offsetX = lastX - child.getLeft();
        offsetY = lastY - child.getTop();
        dragBitmap = snapshot(child);
        // The grid keeps the touch from here on, so parents do not scroll or open a drawer.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (dragMoveListener != null) {
            dragMoveListener.onLongClick(child, (int) lastRawX, (int) lastRawY, position);
        }
    }

    private static Bitmap snapshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private OnDragListener getDragListener() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof OnDragListener ? (OnDragListener) adapter : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        lastRawX = ev.getRawX();
        lastRawY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPending || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragPending) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(ev.getX() - startX, ev.getY() - startY) > touchSlop) {
                    dragging = true;
                    if (dragMoveListener != null) {
                        dragMoveListener.onStartMove(dragView);
                    }
                    OnDragListener listener = getDragListener();
                    if (listener != null) {
                        listener.setHiddenPosition(dragPosition);
                    }
                }
                if (dragging) {
                    moveTo((int) ev.getX(), (int) ev.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                drop(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                forceStop();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the dragged item into the cell under x, y, if that is another cell.
     */
    private void moveTo(int x, int y) {
        int target = pointToPosition(x, y);
        if (target == INVALID_POSITION || target == dragPosition) {
            return;
        }
        OnDragListener listener = getDragListener();
        if (listener != null) {
            listener.moveItem(dragPosition, target);
        }
        if (dragMoveListener != null) {
            dragMoveListener.reOrderItems(dragPosition, target);
        }
        dragPosition = target;
        if (listener != null) {
            listener.setHiddenPosition(target);
        }
    }

    /**
     * A long press released without moving leaves the cell and its popup as they are. A drop
     * outside the grid removes the item only when the listener allows it to leave.
     */
    private void drop(float x, float y) {
        if (dragging) {
            OnDragListener listener = getDragListener();
            boolean outside = x < 0 || y < 0 || x > getWidth() || y > getHeight();
            if (outside && listener != null && dragMoveListener != null
                    && dragMoveListener.canMove(dragPosition)) {
                listener.removeItem(dragPosition);
            }
            if (listener != null) {
                listener.setHiddenPosition(-1);
            }
            View view = dragView;
            clearDrag();
            if (dragMoveListener != null) {
                dragMoveListener.onStopMove(view);
            }
        } else {
            clearDrag();
        }
    }

    private void forceStop() {
        boolean wasDragging = dragging;
        OnDragListener listener = getDragListener();
        if (wasDragging && listener != null) {
            listener.setHiddenPosition(-1);
        }
        clearDrag();
        if (wasDragging && dragMoveListener != null) {
            dragMoveListener.onForceStop();
        }
    }

    private void clearDrag() {
        dragPending = false;
        dragging = false;
        dragPosition = INVALID_POSITION;
        dragView = null;
        dragBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The lifted cell is drawn under the finger, above all cells.
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, lastX - offsetX, lastY - offsetY, dragPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (dragPending) {
            forceStop();
        }
        super.onDetachedFromWindow();
    }
}
