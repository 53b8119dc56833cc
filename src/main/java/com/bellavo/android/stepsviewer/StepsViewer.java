/*
 * Draws a horizontal step indicator: a line under a row of circles, one per step, where steps
 * before the current one show a check icon, the current step shows a chevron, and later steps are
 * plain. mCurrentStep decides each circle's state; onDraw rebuilds the circle rectangles through
 * calculateCircles on every frame, and the rectangles need mLine, which onSizeChanged builds.
 * nextStep and previousStep change the step and start a pair of ObjectAnimators that drive the
 * drawing-diameter setters, so the circles that change state grow or shrink while invalidate
 * redraws them. A listener is told about each in-range step change and about reaching either end.
 */
package com.bellavo.android.stepsviewer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;

public class StepsViewer extends View {

    /**
     * Every circle is drawn twice, first with mStrokePaint and then with a fill paint; the 20px
     * stroke is centred on the outline, so its outer 10px stays visible as a ring around the fill.
     */
    private Paint mLinePaint;
    private Paint mStrokePaint;
    private Paint mFutureCirclePaint;
    private Paint mCurrentCirclePaint;
    private Paint mDoneCirclePaint;

    private Paint mCurrentCircleIconPaint;
    private Paint mDoneCircleIconPaint;

    /**
     * Ranges from -1 to mStepCount, because previousStep can go one below the first step and
     * nextStep one past the last.
     */
    private int mCurrentStep = 0;
    private int mStepCount;

    private int mLineHeight;
    private int mLineColor;

    private int mFutureCircleColor;
    private int mCurrentCircleColor;
    private int mCurrentCircleIconColor;
    private int mDoneCircleColor;
    private int mDoneCircleIconColor;
    private int mCircleStrokeColor;

    /**
     * Resting sizes of each circle state; the DrawingDiameter fields below hold the sizes the
     * animators change over time.
     */
    private int mFutureCircleDiameter;
    private int mCurrentCircleDiameter;
    private int mDoneCircleDiameter;

    private int mCurrentCircleDrawingDiameter;
    private int mDoneCircleDrawingDiameter;
    private int mFutureCircleDrawingDiameter;

    private Bitmap mChevronDownIcon;
    private Bitmap mCheckIcon;

    private Rect mLine;
    private RectF mFutureCircleRect;
    private RectF mCurrentCircleRect;
    private RectF mDoneCircleRect;

    /**
     * One rectangle per step, in step order, rebuilt on every draw; onDraw reads entry i as the
     * circle for step i.
     */
    private ArrayList<RectF> mCircles;

    private ValueAnimator mCurrentToDoneCircleAnimator;
    private ValueAnimator mFutureToCurrentCircleAnimator;

    private ValueAnimator mDoneToCurrentCircleAnimator;
    private ValueAnimator mCurrentToFutureCircleAnimator;

    private AnimatorSet mNextAnimatorSet;
    private AnimatorSet mPreviousAnimatorSet;

    private Context mContext;

    private OnStepViewerListener mListener;

    /**
     * changedStep gets only indices from 0 to stepCount - 1; reaching the end or going back to the
     * start is reported through onEnd and onBegin.
     */
    public interface OnStepViewerListener {
        void onBegin();
        void onEnd();
        void changedStep(int step);
    }

    public StepsViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Falls back to one step and a 10px line height when the layout leaves these attributes
        // out; the TypedArray is recycled even if reading fails.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StepsViewer, 0, 0);

        try {
            mStepCount = ta.getInteger(R.styleable.StepsViewer_stepCount, 1);
            mLineHeight = ta.getInteger(R.styleable.StepsViewer_lineHeight, 10);
        } finally {
            ta.recycle();
        }

        Log.v("StepsViewer", "mStepCount: " + mStepCount);
        Log.v("StepsViewer", "mLineHeight: " + mLineHeight);

        mCircles = new ArrayList<>();

        init();
    }

    private void init() {
        mFutureCircleDiameter = 40;
        mCurrentCircleDiameter = 80;
        mDoneCircleDiameter = 60;

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(20f);

        mFutureCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFutureCirclePaint.setStyle(Paint.Style.FILL);

        setLayerType(View.LAYER_TYPE_SOFTWARE, mCurrentCirclePaint);
        mCurrentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurrentCirclePaint.setStyle(Paint.Style.FILL);
        mCurrentCirclePaint.setShadowLayer(4f, .5f, .5f, 0xAA000000);

        mDoneCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDoneCirclePaint.setStyle(Paint.Style.FILL);

        mDoneCircleIconPaint = new Paint();
        mDoneCircleIconPaint.setColorFilter(new LightingColorFilter(ContextCompat.getColor(mContext, R.color.defaultDoneCircleIconColor), 0));

        mCurrentCircleIconPaint = new Paint();
        mCurrentCircleIconPaint.setColorFilter(new LightingColorFilter(ContextCompat.getColor(mContext, R.color.defaultDoneCircleColor), 0));

        mCheckIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_check);
        // Both icons are scaled to the done diameter, which is also the offset onDraw uses to
        // centre them on a circle.
        mCheckIcon = Bitmap.createScaledBitmap(mCheckIcon, mDoneCircleDiameter, mDoneCircleDiameter, false);

        mChevronDownIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_chevron_down);
        mChevronDownIcon = Bitmap.createScaledBitmap(mChevronDownIcon, mDoneCircleDiameter, mDoneCircleDiameter, false);

        mCurrentCircleDrawingDiameter = mFutureCircleDiameter;
        // The property name is matched to setCurrentCircleDrawingDiameter by name, so renaming
        // that setter stops this animator; with the sizes above it grows the new current circle
        // from 40 to 80, overshooting a little.
        mFutureToCurrentCircleAnimator = ObjectAnimator.ofInt(this, "currentCircleDrawingDiameter", mCurrentCircleDrawingDiameter, mCurrentCircleDiameter);
        mFutureToCurrentCircleAnimator.setDuration(500);
        mFutureToCurrentCircleAnimator.setInterpolator(new OvershootInterpolator());

        mDoneCircleDrawingDiameter = mCurrentCircleDiameter;
        // Shrinks the circle just left behind from 80 to 60, first swelling slightly (anticipate)
        // before it shrinks.
        mCurrentToDoneCircleAnimator = ObjectAnimator.ofInt(this, "doneCircleDrawingDiameter", mDoneCircleDrawingDiameter, mDoneCircleDiameter);
        mCurrentToDoneCircleAnimator.setDuration(500);
        mCurrentToDoneCircleAnimator.setInterpolator(new AnticipateInterpolator());

        // This leaves the current circle's drawing size at 80, the full current size, so the first
        // step shows at full size without an animation.
        mCurrentCircleDrawingDiameter = mDoneCircleDrawingDiameter;
        mDoneToCurrentCircleAnimator = ObjectAnimator.ofInt(this, "currentCircleDrawingDiameter", mDoneCircleDiameter, mCurrentCircleDiameter);
        mDoneToCurrentCircleAnimator.setDuration(500);
        mDoneToCurrentCircleAnimator.setInterpolator(new OvershootInterpolator());
        // Until an animation runs, the circle before the current one is drawn at the done size.
        mDoneCircleDrawingDiameter = mDoneCircleDiameter;

        // Used only while going back: the former current circle shrinks from 80 to 40, and
        // calculateCircles reads this size only while mDoneToCurrentCircleAnimator is started.
        mFutureCircleDrawingDiameter = mCurrentCircleDiameter;
        mCurrentToFutureCircleAnimator = ObjectAnimator.ofInt(this, "futureCircleDrawingDiameter", mFutureCircleDrawingDiameter, mFutureCircleDiameter);
        mCurrentToFutureCircleAnimator.setDuration(500);
        mCurrentToFutureCircleAnimator.setInterpolator(new AnticipateInterpolator());

        // Each set runs its two animators at the same time, so one circle grows while its
        // neighbour shrinks.
        mNextAnimatorSet = new AnimatorSet();
        mNextAnimatorSet.playTogether(mFutureToCurrentCircleAnimator, mCurrentToDoneCircleAnimator);
        mPreviousAnimatorSet = new AnimatorSet();
        mPreviousAnimatorSet.playTogether(mDoneToCurrentCircleAnimator, mCurrentToFutureCircleAnimator);

        // default colors
        mLinePaint.setColor(ContextCompat.getColor(mContext, R.color.defaultLineColor));
        mStrokePaint.setColor(ContextCompat.getColor(mContext, R.color.defaulCircleStrokeColor));
        mFutureCirclePaint.setColor(ContextCompat.getColor(mContext, R.color.defaultFutureCircleColor));
        mCurrentCirclePaint.setColor(ContextCompat.getColor(mContext, R.color.defaultCurrentCircleColor));
        mDoneCirclePaint.setColor(ContextCompat.getColor(mContext, R.color.defaultDoneCircleColor));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onBegin fires here only if a listener was set before the view was attached, and only at
        // the first step (a view restored at a later step keeps that step's description).
        if (mListener != null && mCurrentStep == 0) {
            mListener.onBegin();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spans the view's width inside the horizontal padding and starts at the top padding;
        // mLineHeight is read here, so this is where a new line height takes effect.
        mLine = new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), getPaddingTop() + mLineHeight);
    }

    private void calculateCircles() {
        mCircles.removeAll(mCircles);

        // Spaces the circle centres evenly with a gap at each end; for example, width 500 and 4
        // steps give step 100 and centres at x = 100, 200, 300, 400.
        int step = getWidth() / (mStepCount + 1);

        // Picks each circle's size by state: the current and just-done circles use the animated
        // sizes, older done circles use the resting done size, and the circle after the current
        // one uses the animated future size only during a backward animation.
        for (int i = 0; i < mStepCount; i++) {
            if (i == mCurrentStep) {
                // The vertical centre is the average of the line's centre and the top padding, in
                // integer math; with no padding and a 10px line, centreY is 5 and the centre is 2.
                mCurrentCircleRect = new RectF((i + 1) * step - mCurrentCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 - mCurrentCircleDrawingDiameter / 2, (i + 1) * step + mCurrentCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 + mCurrentCircleDrawingDiameter / 2);
                mCircles.add(mCurrentCircleRect);
            } else if (i == mCurrentStep - 1) {
                mDoneCircleRect = new RectF((i + 1) * step - mDoneCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 - mDoneCircleDrawingDiameter / 2, (i + 1) * step + mDoneCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 + mDoneCircleDrawingDiameter / 2);
                mCircles.add(mDoneCircleRect);
            } else if (i < mCurrentStep) {
                mDoneCircleRect = new RectF((i + 1) * step - mDoneCircleDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 - mDoneCircleDiameter / 2, (i + 1) * step + mDoneCircleDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 + mDoneCircleDiameter / 2);
                mCircles.add(mDoneCircleRect);
            } else if (i == mCurrentStep + 1 && mDoneToCurrentCircleAnimator.isStarted()) {
                mFutureCircleRect = new RectF((i + 1) * step - mFutureCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 - mFutureCircleDrawingDiameter / 2, (i + 1) * step + mFutureCircleDrawingDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 + mFutureCircleDrawingDiameter / 2);
                mCircles.add(mFutureCircleRect);
            } else {
                mFutureCircleRect = new RectF((i + 1) * step - mFutureCircleDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 - mFutureCircleDiameter / 2, (i + 1) * step + mFutureCircleDiameter / 2, (mLine.centerY() + getPaddingTop()) / 2 + mFutureCircleDiameter / 2);
                mCircles.add(mFutureCircleRect);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        calculateCircles();

        // The line is painted first, so the circles cover it.
        canvas.drawRect(mLine, mLinePaint);

        for (int i = 0; i < mStepCount; i++) {
            if (i == mCurrentStep) {
                canvas.drawOval(mCircles.get(i), mStrokePaint);
                canvas.drawOval(mCircles.get(i), mCurrentCirclePaint);
                // The chevron is offset by half the done diameter from the circle's centre, which
                // centres it because the bitmap was scaled to that diameter in init.
                canvas.drawBitmap(mChevronDownIcon, mCircles.get(i).centerX() - mDoneCircleDiameter / 2, mCircles.get(i).centerY() - mDoneCircleDiameter / 2, mCurrentCircleIconPaint);
            } else if (i < mCurrentStep) {
                canvas.drawOval(mCircles.get(i), mStrokePaint);
                canvas.drawOval(mCircles.get(i), mDoneCirclePaint);
                canvas.drawBitmap(mCheckIcon, mCircles.get(i).centerX() - mDoneCircleDiameter / 2, mCircles.get(i).centerY() - mDoneCircleDiameter / 2, mDoneCircleIconPaint);
            } else {
                canvas.drawOval(mCircles.get(i), mStrokePaint);
                canvas.drawOval(mCircles.get(i), mFutureCirclePaint);
            }
        }
    }

    public void nextStep() {
        // Allows moving to mStepCount, one past the last step; with 3 steps the step can reach 3,
        // where no circle is current.
        if ((mCurrentStep + 1) <= mStepCount) {
            setCurrentStep(mCurrentStep + 1);
            mNextAnimatorSet.start();
        }

        // With 3 steps this holds when the step is 3, so onEnd fires on arriving there and again
        // on every later call, since the first check then fails and the step stays at 3.
        if ((mCurrentStep + 1) == mStepCount + 1) {
            Log.i("StepsViewer", "StepsViewer finished.");

            if (mListener != null) {
                mListener.onEnd();
            }
        }
    }

    public void previousStep() {
        // Allows moving to -1, one before the first step.
        if ((mCurrentStep - 1) >= -1) {
            setCurrentStep(mCurrentStep - 1);
            mPreviousAnimatorSet.start();
        }

        // True only when the step is now 0, so onBegin fires when coming back from step 1 to 0,
        // not when moving from 0 to -1.
        if ((mCurrentStep - 1) == -1) {
            Log.i("StepsViewer", "StepsViewer at beginning.");

            if (mListener != null) {
                mListener.onBegin();
            }
        }
    }

    // Setters and Getters

    public void setOnStepViewerListener(OnStepViewerListener listener) {
        mListener = listener;
    }

    public int getStepCount() {
        return mStepCount;
    }

    public void setStepCount(int stepCount) {
        mStepCount = stepCount;
        invalidate();
        requestLayout();
    }

    public int getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(int lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
        requestLayout();
    }

    /**
     * Sets the step without animation; the animations are started only by nextStep and
     * previousStep, right after this call.
     */
    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
        requestLayout();
        invalidate();

        // Skips -1 and values from mStepCount upward, so the end positions do not reach
        // changedStep; with 3 steps, 0 to 2 are reported and 3 is not.
        if (mListener != null && currentStep != -1 && currentStep < mStepCount) {
            mListener.changedStep(mCurrentStep);
        }
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    /**
     * Called by the animators through the property name given in init; each call triggers a
     * redraw, and that redraw recomputes the circle rectangles.
     */
    public void setCurrentCircleDrawingDiameter(int currentCircleDrawingDiameter) {
        mCurrentCircleDrawingDiameter = currentCircleDrawingDiameter;
        invalidate();
    }

    public void setDoneCircleDrawingDiameter(int doneCircleDrawingDiameter) {
        mDoneCircleDrawingDiameter = doneCircleDrawingDiameter;
        invalidate();
    }

    public void setFutureCircleDrawingDiameter(int futureCircleDrawingDiameter) {
        mFutureCircleDrawingDiameter = futureCircleDrawingDiameter;
        invalidate();
    }

    /**
     * Read by calculateCircles on the next draw; the animators keep the start and end values they
     * captured from these fields in init.
     */
    public void setDoneCircleDiameter(int doneCircleDiameter) {
        mDoneCircleDiameter = doneCircleDiameter;
        invalidate();
    }

    public void setCurrentCircleDiameter(int currentCircleDiameter) {
        mCurrentCircleDiameter = currentCircleDiameter;
        invalidate();
    }

    public void setFutureCircleDiameter(int futureCircleDiameter) {
        mFutureCircleDiameter = futureCircleDiameter;
        invalidate();
    }

    public void setChevronDownIcon(Bitmap mChevronDownIcon) {
        this.mChevronDownIcon = mChevronDownIcon;
        invalidate();
    }

    public void setCheckIcon(Bitmap mCheckIcon) {
        this.mCheckIcon = mCheckIcon;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
        mLinePaint.setColor(mLineColor);
        invalidate();
    }

    public void setFutureCircleColor(int futureCircleColor) {
        mFutureCircleColor = futureCircleColor;
        mFutureCirclePaint.setColor(mFutureCircleColor);
        invalidate();
    }

    public void setCurrentCircleColor(int currentCircleColor) {
        mCurrentCircleColor = currentCircleColor;
        mCurrentCirclePaint.setColor(mCurrentCircleColor);
        invalidate();
    }

    public void setCurrentCircleIconColor(int currentCircleIconColor) {
        mCurrentCircleIconColor = currentCircleIconColor;
        // A LightingColorFilter with this multiplier and no added light scales each channel of the
        // icon, so a white icon is drawn in exactly this colour.
        mCurrentCircleIconPaint.setColorFilter(new LightingColorFilter(mCurrentCircleIconColor, 0));
        invalidate();
    }

    public void setDoneCircleColor(int doneCircleColor) {
        mDoneCircleColor = doneCircleColor;
        mDoneCirclePaint.setColor(mDoneCircleColor);
        invalidate();
    }

    public void setDoneCircleIconColor(int doneCircleIconColor) {
        mDoneCircleIconColor = doneCircleIconColor;
        mDoneCircleIconPaint.setColorFilter(new LightingColorFilter(mDoneCircleIconColor, 0));
        invalidate();
    }

    public void setCircleStrokeColor(int circleStrokeColor) {
        mCircleStrokeColor = circleStrokeColor;
        mStrokePaint.setColor(mCircleStrokeColor);
        invalidate();
    }
}
