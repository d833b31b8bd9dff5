package com.veltara.mapkit.view.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items stand in a column, the one in the middle is the selected one. Dragging
 * moves the column; on release it settles on the item nearest the middle and reports its index.
 */
public class LoopView extends View {

    /**
     * The measured height asks for five rows. At a scaled density of 2, 16 sp is 32 px, so a row
     * is 64 px and the view 320 px.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private boolean loop = true;
    private int selectedItem;
    // Scroll offset in pixels: the item at index scroll / itemHeight stands in the middle.
    private float scroll;
    private float lastY;
    private float itemHeight;
    private int dividerColor = Color.LTGRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    /**
     * Text size in sp; each row is twice as high as the text.
     */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 2;
        // Keeps the selected item in the middle at the new row height.
        scroll = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setItems(List<String> items) {
        this.items = items;
        // A selection past the new list's end resets to the first item; so does any selection when
        // the list is empty.
        if (selectedItem >= this.items.size()) {
            selectedItem = 0;
        }
        scroll = selectedItem * itemHeight;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Moves the wheel to the item without reporting it; an index outside the items is ignored.
     */
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedItem = position;
        scroll = position * itemHeight;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up brings the later items into the middle.
                scroll += lastY - event.getY();
                lastY = event.getY();
                if (!loop) {
                    // Without loop, the column stops at the first and last item. With loop, scroll
                    // is unbounded until settle folds it back.
                    scroll = Math.max(0, Math.min(scroll, (items.size() - 1) * itemHeight));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last bit of movement is added before settling.
                scroll += lastY - event.getY();
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle() {
        if (items.isEmpty()) {
            scroll = 0;
            return;
        }
        // Nearest row: with 64 px rows, a scroll of 100 is 1.56 rows and gives index 2.
        int index = Math.round(scroll / itemHeight);
        if (loop) {
            // Java's % keeps the sign, so a double modulo folds negatives into range: with 5
            // items, -1 gives 4.
            index = ((index % items.size()) + items.size()) % items.size();
        } else {
            index = Math.max(0, Math.min(index, items.size() - 1));
        }
        selectedItem = index;
        scroll = index * itemHeight;
        invalidate();
        if (listener != null) {
            // Reported on every release, even when the item did not change.
            listener.onItemSelected(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float half = itemHeight / 2;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, paint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, paint);
        if (items.isEmpty()) {
            return;
        }
        int middle = Math.round(scroll / itemHeight);
        // Text baseline that centres a row's text on its row centre.
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        // Three rows on each side of the middle, so rows partly scrolled in at the edges are still
        // drawn.
        for (int i = middle - VISIBLE_ITEMS / 2 - 1; i <= middle + VISIBLE_ITEMS / 2 + 1; i++) {
            int index = loop ? ((i % items.size()) + items.size()) % items.size() : i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            // Uses the unfolded i so rows keep moving smoothly across the wrap.
            float y = centerY + i * itemHeight - scroll;
            paint.setColor(i == middle ? Color.parseColor("#222222") : Color.parseColor("#a4a4a4"));
            canvas.drawText(items.get(index), getWidth() / 2f, y + baseline, paint);
        }
    }
}
