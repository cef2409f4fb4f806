/*
 * Draws a faint full ring, a white arc for the clamped percentage, and the percentage text, all
 * recomputed on each draw from max and progress.
 */
package com.alrebex.rongronglc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring filled clockwise from the top by progress / max, with the percentage in its middle.
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = 4 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is pulled in by half the stroke width, so the ring's outer edge stays inside
		// the view.
		float radius = Math.min(cx, cy) - ringWidth / 2;
		// Clamps progress into 0..max and uses long math. Progress 30 of max 40 gives 75, an arc
		// of 270°; progress 50 gives 100; max 0 gives 0 instead of dividing by zero.
		int percent = max > 0 ? (int) (100L * Math.max(0, Math.min(progress, max)) / max) : 0;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(0x66FFFFFF);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.WHITE);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, 3.6f * percent, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius * 0.6f);
		// Moves the baseline by half of ascent plus descent, so the text is centred vertically on
		// cy.
		canvas.drawText(percent + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
