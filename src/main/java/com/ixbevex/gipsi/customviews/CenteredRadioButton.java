/*
 * Draws a radio button's image centered horizontally in the view. The constructor keeps the
 * drawable from the android:button attribute, then sets a transparent button so the parent draws
 * none. onDraw draws the kept drawable itself, in the view's current state, after the normal
 * drawing.
 */
package com.ixbevex.gipsi.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;

import com.ixbevex.gipsi.R;

/**
 * Centers the drawable that is used as a RadioButton.
 */
@SuppressLint("AppCompatCustomView")
public class CenteredRadioButton extends RadioButton {

	Drawable buttonDrawable;

	/**
	 * Application's normal constructor
	 *
	 * @param context Context
	 * @param attrs   Attributes
	 */
	@SuppressWarnings("unused")
	public CenteredRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads the XML button drawable before the transparent one replaces it.
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
		buttonDrawable = styledAttributes.getDrawable(R.styleable.CompoundButton_android_button);
		setButtonDrawable(android.R.color.transparent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (buttonDrawable != null) {
			// Copies checked and pressed state so the drawable shows the matching image.
			buttonDrawable.setState(getDrawableState());

			int height = buttonDrawable.getIntrinsicHeight();

			int y;

			// Only vertical gravity picks y: a 100 px tall view with a 40 px drawable gets y 30
			// when centered and 60 at the bottom, while top or other gravity falls to y 0.
			final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			switch (verticalGravity) {
				case Gravity.BOTTOM:
					y = getHeight() - height;
					break;

				case Gravity.CENTER_VERTICAL:
					y = (getHeight() - height) / 2;
					break;

				default:
					Log.w("CenteredRadioButton", "onDraw: switch default case is running");
					y = 0;
					break;
			}

			int buttonWidth = buttonDrawable.getIntrinsicWidth();
			// Horizontal placement ignores gravity: a 200 px wide view with a 48 px drawable gets
			// left 76.
			int buttonLeft = (getWidth() - buttonWidth) / 2;
			buttonDrawable.setBounds(buttonLeft, y, buttonLeft + buttonWidth, y + height);
			buttonDrawable.draw(canvas);
		}
	}
}
