package com.yh.infogo.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * 作地图 操作的接口
 */
public interface MapOpInterface {

	// 移动
	public void move(float moveX, float moveY);

	// 缩放
	public void zoomStart(PointF midPoint);

	/**
	 * Called repeatedly between zoomStart and zoomEnd. The scale is relative to the state at
	 * zoomStart.
	 */
	public void zoomingScale(float scale);

	public void zoomEnd();

	/**
	 * 点击
	 * 
	 * @param moveX
	 * @param moveY
	 * @param x
	 * @param y
	 */
	public void tap(float moveX, float moveY, float x, float y);

	/**
	 * 作地图绘制
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void draw(Canvas canvas, Paint paint);
}
