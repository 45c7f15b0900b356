/*
 * Records where a touch went down and, after each click, grows a translucent grey circle from that
 * point (or from the centre when there was no touch) to the furthest corner over RIPPLE_DURATION
 * ms, drawn above the children. animator holds the running ripple and radius its current size;
 * when the animation ends the circle is cleared and then the completion listener is called.
 */
package com.ixbevex.gipsi.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws a ripple from the touch point when clicked and, once the ripple
 * has finished, tells its OnRippleCompleteListener. Ordinary OnClickListeners still get the click
 * straight away.
 */
public class RippleView extends RelativeLayout {

    private static final int RIPPLE_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A radius of 0 means no circle is drawn.
     */
    private float rippleX, rippleY, radius;
    /**
     * True only from a touch-down until the next ripple starts.
     */
    private boolean hasTouchPoint;
    private ValueAnimator animator;
    private OnRippleCompleteListener onCompletionListener;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // Clickable so the view takes touches and performClick runs even with no OnClickListener
        // set.
        setClickable(true);
        paint.setStyle(Paint.Style.FILL);
        // Grey at alpha 70 of 255, so the children show through.
        paint.setColor(Color.argb(70, 128, 128, 128));
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            rippleX = event.getX();
            rippleY = event.getY();
            hasTouchPoint = true;
        }
        // Only records the point; super still does the press and click handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Click listeners run first, before the ripple starts.
        boolean handled = super.performClick();
        startRipple();
        return handled;
    }

    /**
     * A click during a running ripple gets no second ripple and no second completion.
     */
    private void startRipple() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // A click with no recorded touch, such as a direct performClick, starts from the centre.
        if (!hasTouchPoint) {
            rippleX = getWidth() / 2f;
            rippleY = getHeight() / 2f;
        }
        hasTouchPoint = false;
        // Far enough to reach the furthest corner from the touch point.
        float maxRadius = (float) Math.hypot(Math.max(rippleX, getWidth() - rippleX),
                Math.max(rippleY, getHeight() - rippleY));
        // E.g. a 200 by 100 view touched at (50, 20): max(50, 150) = 150 and max(20, 80) = 80, so
        // the ripple grows to hypot(150, 80) = 170.
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The circle is cleared before the listener runs.
                radius = 0;
                invalidate();
                if (onCompletionListener != null) {
                    onCompletionListener.onComplete(RippleView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the circle covers them.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(rippleX, rippleY, radius, paint);
        }
    }
}
