// Stand-in for com.crystal.crystalrangeseekbar.widgets.BubbleThumbRangeSeekbar (CrystalRangeSeekbar
// library, not served here): a bar from a minimum to a maximum with two draggable thumbs.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * The thumbs keep their places on the bar: setMinValue and setMaxValue change the bar's ends at
 * once, so the selected values scale with them. setMaxStartValue is taken by apply(), which puts the
 * thumbs at minimum..max start value (kept inside the bar). Dragging a thumb moves its end of the
 * selection, never past the other thumb. The listeners get whole numbers (Integer), the nearest to
 * the thumbs' places, as the library's default integer data type gives.
 */
public class BubbleThumbRangeSeekbar extends View {

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private float mMaxStartValue = 100;
    private float mAbsoluteMin = 0, mAbsoluteMax = 100;
    /** The thumbs' places on the bar, 0 at the minimum and 1 at the maximum. */
    private float mNormalizedMin = 0, mNormalizedMax = 1;
    private int mPressedThumb = NONE;
    private OnRangeSeekbarChangeListener mChangeListener;
    private OnRangeSeekbarFinalValueListener mFinalValueListener;

    public BubbleThumbRangeSeekbar(Context context) {
        this(context, null);
    }

    public BubbleThumbRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public BubbleThumbRangeSeekbar setMinValue(float value) {
        mAbsoluteMin = value;
        invalidate();
        return this;
    }

    public BubbleThumbRangeSeekbar setMaxValue(float value) {
        mAbsoluteMax = value;
        invalidate();
        return this;
    }

    public BubbleThumbRangeSeekbar setMaxStartValue(float value) {
        mMaxStartValue = value;
        return this;
    }

    /** Puts the thumbs at the minimum and the max start value, and redraws. */
    public void apply() {
        mNormalizedMin = 0;
        mNormalizedMax = Math.max(0, Math.min(1, toNormalized(mMaxStartValue)));
        invalidate();
    }

    /** The listener gets the current range at once, then each change. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mChangeListener = listener;
        if (listener != null) {
            listener.valueChanged(selectedMin(), selectedMax());
        }
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        mFinalValueListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float minX = toX(mNormalizedMin), maxX = toX(mNormalizedMax);
        mPaint.setStrokeWidth(mThumbRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(mThumbRadius, y, getWidth() - mThumbRadius, y, mPaint);
        mPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(minX, y, maxX, y, mPaint);
        canvas.drawCircle(minX, y, mThumbRadius * (mPressedThumb == MIN_THUMB ? 1.2f : 1f), mPaint);
        canvas.drawCircle(maxX, y, mThumbRadius * (mPressedThumb == MAX_THUMB ? 1.2f : 1f), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toX(mNormalizedMin)), toMax = Math.abs(x - toX(mNormalizedMax));
                // Thumbs on one spot: the side of the touch decides.
                mPressedThumb = toMin < toMax || (toMin == toMax && x < toX(mNormalizedMin)) ? MIN_THUMB : MAX_THUMB;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != NONE) {
                    mPressedThumb = NONE;
                    invalidate();
                    if (mFinalValueListener != null) {
                        mFinalValueListener.finalValue(selectedMin(), selectedMax());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        if (mPressedThumb == NONE) {
            return;
        }
        float place = (x - mThumbRadius) / trackWidth();
        if (mPressedThumb == MIN_THUMB) {
            mNormalizedMin = Math.max(0, Math.min(place, mNormalizedMax));
        } else {
            mNormalizedMax = Math.min(1, Math.max(place, mNormalizedMin));
        }
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.valueChanged(selectedMin(), selectedMax());
        }
    }

    private Integer selectedMin() {
        return Math.round(mAbsoluteMin + mNormalizedMin * (mAbsoluteMax - mAbsoluteMin));
    }

    private Integer selectedMax() {
        return Math.round(mAbsoluteMin + mNormalizedMax * (mAbsoluteMax - mAbsoluteMin));
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - 2 * mThumbRadius);
    }

    private float toX(float normalized) {
        return mThumbRadius + normalized * trackWidth();
    }

    private float toNormalized(float value) {
        float span = mAbsoluteMax - mAbsoluteMin;
        return span == 0 ? 0 : (value - mAbsoluteMin) / span;
    }
}
