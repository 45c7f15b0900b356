// Stand-in for zcw's ToggleButton (com.zcw:togglebutton-library): an on/off switch, green when on and grey when off, toggled by a click.
package com.zcw.togglebutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Reads no custom attributes; wrap_content gives 50 x 30 dp. */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.rgb(0x4c, 0xd9, 0x64);
    private static final int OFF_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);
    private static final long ANIMATION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator colours = new ArgbEvaluator();
    private boolean toggleOn;
    /** 0 = knob at the off end, 1 = at the on end. */
    private float position;
    private ValueAnimator animator;
    private OnToggleChanged onToggleChanged;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOn = !toggleOn;
                moveKnob(true);
                if (onToggleChanged != null) {
                    onToggleChanged.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    /** Sets the state without calling the listener. */
    public void setToggleOn(boolean animate) {
        toggleOn = true;
        moveKnob(animate);
    }

    public void setToggleOff(boolean animate) {
        toggleOn = false;
        moveKnob(animate);
    }

    private void moveKnob(boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        float target = toggleOn ? 1f : 0f;
        if (!animate) {
            position = target;
            invalidate();
            return;
        }
        // A 200 ms ValueAnimator slides the knob here, whereas the library drives it with a
        // Rebound spring.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor((Integer) colours.evaluate(position, OFF_COLOR, ON_COLOR));
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = height * 0.1f;
        float centerX = track.left + radius + position * (width - 2 * radius);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, track.centerY(), radius - inset, paint);
    }
}
