/*
 * Draws a trail of straight line segments, starting at a start point, through every point added
 * since the last clear. setStartPoint sets the anchor, addPoint appends a point and rebuilds the
 * whole Path, and clearPath empties the list and sets a flag. While that flag is set, onDraw wipes
 * the canvas instead of drawing.
 */
package com.security.antivirus.scan.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 引导页划线轨迹view
 *
 */
public class LockerGuideDrawLineView extends View {
	class StrokePoint {
		float x;
		float y;

		StrokePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private Path path;
	private Paint paint;
	private float startX;
	private float startY;
	/**
	 * Points keep adding up across strokes until clearPath; setStartPoint does not empty the list.
	 */
	private ArrayList<StrokePoint> points = new ArrayList<LockerGuideDrawLineView.StrokePoint>();
	/**
	 * Set by clearPath and reset by setStartPoint; onDraw checks it before drawing the path.
	 */
	private AtomicBoolean cleared = new AtomicBoolean(false);

	public LockerGuideDrawLineView(Context context) {
		super(context);
		initPaint();
	}

	public LockerGuideDrawLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(ResourceHelper.getColorById(R.color.white));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// A CLEAR-mode paint over the whole canvas erases everything drawn so far.
			if (cleared.get()) {
				Paint clearPaint = new Paint();

				clearPaint.setAntiAlias(true);
				clearPaint.setStyle(Paint.Style.STROKE);
				clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(clearPaint);
			} else if (path != null) {
				canvas.drawPath(path, paint);
			}
		} catch (Exception e) {
		}
	}

	public void setStartPoint(float x, float y) {
		this.startX = x;
		this.startY = y;
		cleared.set(false);
	}

	public void addPoint(float moveX, float moveY) {
		StrokePoint point = new StrokePoint(moveX, moveY);
		points.add(point);
		updatePath();
	}

	/**
	 * The whole Path is rebuilt from the start point through every stored point on each call, and
	 * postInvalidate schedules the redraw, so it also works off the UI thread.
	 */
	public void updatePath() {
		try {
			path = new Path();
			path.moveTo(startX, startY);
			for (StrokePoint point : points) {
				path.lineTo(point.x, point.y);
			}
			postInvalidate();
		} catch (Exception e) {
		}

	}

	public void clearPath() {
		try {
			points.clear();
			cleared.set(true);
			postInvalidate();
		} catch (Exception e) {
		}

	}
}
