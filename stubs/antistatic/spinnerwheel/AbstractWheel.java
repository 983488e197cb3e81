// Stand-in for the outside spinner-wheel library: a vertical wheel picker usable in XML layouts.
// It shows the adapter's item views for the current item and its neighbours (current one opaque,
// neighbours faded), a vertical drag or fling moves the current item, and it tells its
// listeners about item changes and about the start and end of each touch scroll.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's AbstractWheel is an abstract View with vertical and horizontal subclasses. This
 * stub is a concrete vertical LinearLayout that adds a child view from the adapter for each
 * visible row.
 */
public class AbstractWheel extends LinearLayout {

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 3;
    private boolean cyclic;
    private boolean scrolling;
    private float scrolled;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final GestureDetector gestures;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(AbstractWheel.this);
                }
                // Finger up (dy > 0) brings the following items into the middle.
                scrolled += dy;
                int steps = (int) (scrolled / itemHeight());
                scrolled -= steps * itemHeight();
                moveBy(steps);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                moveBy((int) (-vy / (4 * itemHeight())));
                return true;
            }
        });
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        // When the wheel is not cyclic, an index out of range is clamped here to the first or last
        // item. The library's wheel instead ignores such an index and keeps its current item.
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        int old = currentItem;
        currentItem = index;
        rebuild();
        if (old != index)
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, index);
    }

    /** The move is immediate; animated is accepted for callers only. */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scrolled = 0;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestures.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
        }
        return true;
    }

    private void moveBy(int steps) {
        if (steps != 0) setCurrentItem(currentItem + steps);
    }

    private float itemHeight() {
        int h = getHeight() / Math.max(1, visibleItems);
        return h > 0 ? h : 48 * getResources().getDisplayMetrics().density;
    }

    // One child per visible row; the current item sits in row (visibleItems - 1) / 2.
    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        int middle = (visibleItems - 1) / 2;
        for (int row = 0; row < visibleItems; row++) {
            int index = currentItem - middle + row;
            if (cyclic) index = ((index % count) + count) % count;
            boolean empty = index < 0 || index >= count;
            View item = adapter.getItem(empty ? 0 : index, null, this);
            if (empty) item.setVisibility(INVISIBLE);
            item.setAlpha(row == middle ? 1f : 0.4f);
            addView(item);
        }
    }
}
