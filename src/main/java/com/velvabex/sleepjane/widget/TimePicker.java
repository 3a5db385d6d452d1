/*
 * Draws a vertical wheel of strings with the entry at selectedIndex in the middle, scaled and
 * faded by its distance from center. A drag adds up a pixel offset. Once the offset passes half an
 * item spacing, the list rotates by one, so the entry at selectedIndex changes while the index
 * stays put. After release a Handler steps the offset back to zero. Each change calls invalidate,
 * so drawItems repaints from items, selectedIndex and scrollOffset. Text sizes come from
 * onMeasure, so nothing is drawn before the first measure.
 */
package com.velvabex.sleepjane.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvabex.sleepjane.R;

import java.util.ArrayList;
import java.util.List;

public class TimePicker extends View {

    // Private
    private int width, height;
    /**
     * Kept in display order and rotated in place. setData stores the caller's list itself, so that
     * list gets reordered too.
     */
    private List<String> items;
    private int selectedIndex; // 哪一个是中间选中的
    /**
     * Placeholders until onMeasure replaces them from the view height.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private float lastY;
    private Paint paint;
    private int textColor = 0x333333;

    private float scrollOffset = 0; // > 0 向下移动 < 0 向上移动
    /**
     * Gates onDraw so drawing never uses width, height or text sizes before onMeasure sets them.
     */
    private boolean measured = false;

    public TimePicker(Context context) {
        super(context);
        initialize();
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePicker);
        // timeCount gives the item count: 24 yields "00".."23" with "12" centered. Zero leaves
        // the list empty.
        int count = ta.getInt(R.styleable.TimePicker_timeCount, 0);
        textColor = ta.getColor(R.styleable.TimePicker_timeTextColor, 0x333333);
        ta.recycle();
        if (count != 0) {
            items = new ArrayList<>();
            for (int i = 0; i <  count; i++) {
                items.add((i < 10 ? "0" : "") + i);
            }
            selectedIndex = items.size() / 2;
        }

        initialize();
    }

    private void initialize() {
        // The one-argument constructor and a zero timeCount arrive here with no list, and both get
        // an empty one.
        if (items == null) {
            items = new ArrayList<>();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    public String getSelected() {
        // Returns null when the list is too short for selectedIndex, e.g. an empty list with index
        // 0.
        if (items != null && items.size() > selectedIndex) {
            return items.get(selectedIndex);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured)
            drawItems(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // Example: a 400 px tall view gives 100 px for the center text and 50 px for the rest. The
        // item spacing used elsewhere is 2.8 times the smaller size, 140 px.
        maxTextSize = height / 4.0f;
        minTextSize = maxTextSize / 2;

        measured = true;

        invalidate();
    }

    /***事件处理***/
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(event);
                break;
        }

        // Consumes every touch so the whole gesture stays with this view.
        return true;
    }

    private void startDrag(MotionEvent event) {
        // Cancels any pending settle step so the easing loop does not move the offset while the
        // finger drags.
        scrollHandler.removeMessages(0);
        lastY = event.getY();

    }

    private void onDrag(MotionEvent event) {
        // 累加拖动距离
        scrollOffset += event.getY() - lastY;
        // 向下拖动超过半个间距
        if (scrollOffset > minTextSize * 2.8f / 2) {
            // In the 400 px example, an offset of 75 passes the 70 px half spacing. The last item
            // moves to the front, the neighbor above now sits at selectedIndex, and the offset
            // drops by 140 to -65 so the text does not jump.
            moveLastToFront();
            scrollOffset -= minTextSize * 2.8f;
        }
        else if (scrollOffset < -2.8f * minTextSize / 2) { // 向上拖动
            moveFirstToEnd();
            scrollOffset += minTextSize * 2.8f;
        }
        lastY = event.getY();
        invalidate();
    }

    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 足够接近中间时直接归位
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;
            }
            else {
                // 在没有Item到达中间位置时，需要归位在中间
                scrollOffset -= 2 * (scrollOffset > 0 ? 1 : -1);
                // Repeats every 30 ms, moving 2 px per step until within 2 px of center. An offset
                // of 65 settles after about 33 steps.
                sendEmptyMessageDelayed(0, 30);
            }
            invalidate(); // 然后执行Draw
        }
    };

    private void endDrag(MotionEvent event) {
        // 防抖
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }
        // The value can be anywhere, it not on the center
        if (scrollHandler != null) {
            // Starts the settle loop in scrollHandler. No snap to another item happens here: the
            // current center entry stays selected and only its offset eases to zero.
            scrollHandler.sendEmptyMessageDelayed(0, 30);
        }
    }
    /**
     * Needs at least one item, since it reads index 0.
     */
    private void moveFirstToEnd() {
        String data = items.get(0);
        items.remove(0);
        items.add(data);
    }

    private void moveLastToFront() {
        String data = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, data);
    }

    /***API***/
    public void setData(List<String> list) {
        items = list;
        // Centers the middle entry, e.g. 5 items select index 2. The scroll offset is left as it
        // was.
        selectedIndex = items.size() / 2;
        invalidate();
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Rotates the list so the requested entry ends up at the middle index. Example with 24
        // items and index 15: distance is 12 - 15 = -3, so three first-to-end moves bring that
        // entry to index 12 while selectedIndex counts down to 12.
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveFirstToEnd();
                selectedIndex --;
            }
        } else if (distance > 0){
            for (int i = 0; i < distance; i++) {
                moveLastToFront();
                selectedIndex ++;
            }
        }

        invalidate();
    }

    public void setSelected(String data) {
        // Selects the first entry equal to data; with no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(data)) {
                setSelected(i);
                break;
            }
        }
    }

    /***Drawing...****/
    // 距离中间距离越远 值越小
    private float falloff(float d, float x) {
        // Example with d = 100: x = 50 gives 0.75, and x of 100 or more gives 0. Items a quarter
        // of the height or farther from center therefore use the minimum size and alpha.
        float ret = (float) (1.0 - Math.pow((x / d), 2));
        return ret < 0 ? 0 : ret;
    }
    //用于对于每一个Item的参数的计算
    private void drawItems(Canvas canvas) {
        float scale = falloff(height / 4.0f, scrollOffset);
        // With scale 0.75 and sizes 100/50 this gives 87.5 px. The alpha line gives 0.75 * 135 +
        // 120, which truncates to 221.
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));

        float x = width / 2.0f;
        float y = (float) (height / 2.0 + scrollOffset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Top is negative and bottom positive, so subtracting their midpoint puts the glyphs'
        // vertical center on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // up
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        // down
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    // 绘制单个选项
    private void drawItem(Canvas canvas, int position, int direction) {

        // Distance from center is the slot number times the spacing, moved by scrollOffset toward
        // or away from center depending on side. Example: position 1 above with offset 20 gives
        // 140 - 20 = 120, drawn at height/2 - 120.
        float offset = 2.8f * minTextSize * position + direction * scrollOffset;
        float scale = falloff(height / 4.0f, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));

        float x = width / 2.0f;
        float y = (float) (height / 2.0 + direction * offset);

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(items.get(selectedIndex + direction * position), x, baseline, paint);
    }


}
