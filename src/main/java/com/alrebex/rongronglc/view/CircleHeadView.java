/*
 * Clips the drawn picture to a circular path that is rebuilt whenever the view's size changes.
 */
package com.alrebex.rongronglc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// An ImageView whose picture is cut to the largest centred circle.
public class CircleHeadView extends ImageView {

	private final Path circle = new Path();

	public CircleHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		circle.reset();
		// The radius is half the shorter side: a 200×120 view gets a circle of radius 60 centred
		// at (100, 60).
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore keep the clip from reaching anything drawn after this view's own
		// content.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
