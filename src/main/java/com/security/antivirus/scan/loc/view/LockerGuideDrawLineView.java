/*
 * A View that draws a line from a start point through each point added so far, using a 10-pixel
 * stroke in colour R.color.hx. setStartPoint sets the origin, addPoint appends a point and
 * rebuilds the path, and clearTrail removes the points.
 */
package com.security.antivirus.scan.loc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LockerGuideDrawLineView extends View {

	private Paint strokePaint;
	private Path trailPath;

	private float startX;
	private float startY;

	private ArrayList<Point> points = new ArrayList<Point>();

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
		strokePaint = new Paint();
		strokePaint.setColor(ResourceHelper.getColorById(R.color.hx));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(10f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// trailPath is null until the first rebuildPath, so nothing is drawn before then.
			if (trailPath != null) {
				canvas.drawPath(trailPath, strokePaint);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 设置初始坐标
	 */
	public void setStartPoint(float x, float y) {
		// A new start point is used only when the path is next rebuilt.
		startX = x;
		startY = y;
		cleared.set(false);
	}

	/**
	 * 对路径追加连线点
	 */
	public void addPoint(float x, float y) {
		Point pt = new Point(x, y);
		points.add(pt);
		rebuildPath();
	}

	/**
	 * 重新制作当前绘制路径
	 */
	public void rebuildPath() {
		// The whole path is rebuilt from the start point on each call. postInvalidate allows calls
		// from outside the UI thread.
		try {
			trailPath = new Path();
			trailPath.moveTo(startX, startY);
			for (Point pt : points) {
				trailPath.lineTo(pt.pointX, pt.pointY);
			}
			postInvalidate();
		} catch (Exception e) {

		}
	}

	/**
	 * 清空绘制数据
	 */
	public void clearTrail() {
		try {
			// If no path was ever built, reset fails and the exception is caught after the points
			// are already cleared; the start point stays as it was.
			points.clear();
			cleared.set(true);
			trailPath.reset();
			postInvalidate();
		} catch (Exception e) {

		}
	}

	class Point {
		float pointX;
		float pointY;

		Point(float x, float y) {
			this.pointX = x;
			this.pointY = y;
		}
	}


}
