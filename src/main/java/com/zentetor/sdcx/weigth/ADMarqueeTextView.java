/*
 * Shows one announcement line at a time and scrolls it upward into the next. setTexts resets the
 * index and offset and schedules the mScroll runnable. That runnable raises mOffset by mSpeed
 * every 16 ms until a whole view height has passed, then moves to the next text and waits
 * mInterval. onDraw draws the current text shifted up by mOffset, and while scrolling also the
 * next text one height below; drawText splits each text into two coloured parts.
 */
package com.zentetor.sdcx.weigth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动的公告：一条条轮流显示。
 * 每条以第一个冒号分成前后两段，前段用frontColor，后段用backColor
 */
public class ADMarqueeTextView extends View {
    private List<String> mTexts = new ArrayList<>();
    // 每帧移动的像素
    private int mSpeed = 3;
    // 每条停留的毫秒数
    private int mInterval = 2000;
    private int mFrontColor = Color.GRAY;
    private int mBackColor = Color.BLACK;
    private int mIndex;
    // 当前这条已上移的距离
    private int mOffset;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ADMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setFrontColor(int frontColor) {
        mFrontColor = frontColor;
    }

    public void setBackColor(int backColor) {
        mBackColor = backColor;
    }

    public void setTexts(List<String> texts) {
        mTexts = texts;
        mIndex = 0;
        mOffset = 0;
        // Removing a pending scroll first keeps repeated setTexts calls from running two scroll
        // loops at once.
        removeCallbacks(mScroll);
        // A single text never scrolls, and an empty list schedules nothing; onDraw also returns
        // early when the list is empty.
        if (mTexts.size() > 1) {
            postDelayed(mScroll, mInterval);
        }
        invalidate();
    }

    private Runnable mScroll = new Runnable() {
        @Override
        public void run() {
            mOffset += mSpeed;
            // Example: in a 40 px high view at speed 3, the switch happens on the 14th frame, when
            // mOffset reaches 42.
            if (mOffset >= getHeight()) {
                // 下一条到位，停留一会
                mIndex = (mIndex + 1) % mTexts.size();
                mOffset = 0;
                postDelayed(this, mInterval);
            } else {
                postDelayed(this, 16);
            }
            invalidate();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // The height is one line of text, descent minus ascent, plus vertical padding, limited by
        // the parent's spec through resolveSize.
        int height = fm.descent - fm.ascent + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.isEmpty()) {
            return;
        }
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Ascent is negative, so (height - descent - ascent) / 2 is the baseline that centres the
        // glyph box vertically; subtracting mOffset lifts the text as the scroll goes on.
        int baseline = (getHeight() - fm.descent - fm.ascent) / 2 - mOffset;
        drawText(canvas, mTexts.get(mIndex), baseline);
        if (mOffset > 0) {
            drawText(canvas, mTexts.get((mIndex + 1) % mTexts.size()), baseline + getHeight());
        }
    }

    private void drawText(Canvas canvas, String text, int y) {
        int x = getPaddingLeft();
        // The full-width colon is searched first; with neither colon, i is -1, so front is empty
        // and the whole text is drawn in the back colour.
        int i = text.indexOf('：') != -1 ? text.indexOf('：') : text.indexOf(':');
        String front = text.substring(0, i + 1);
        mPaint.setColor(mFrontColor);
        canvas.drawText(front, x, y, mPaint);
        mPaint.setColor(mBackColor);
        canvas.drawText(text.substring(i + 1), x + mPaint.measureText(front), y, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted scroll loop once the view leaves the window.
        removeCallbacks(mScroll);
        super.onDetachedFromWindow();
    }
}
