/*
 * Base for blinking behaviour. It holds whether blinking is on, the target blink count (default 5)
 * and the count done so far, and declares the begin, update and end hooks a subclass implements
 * for zooming. The four-value scaleset does nothing unless overridden.
 */
package com.yh.infogo.app;

import android.graphics.PointF;

/**
 * 闪烁规则
 *
 */

public abstract class Sparkle {
	private boolean needSparkle=true;//是否需要闪烁
	private int sparkleTimes=5;//默认闪烁次数
	private int sparkledTimes=0;//已经闪烁次数
	
	
	public boolean isNeedSparkle() {
		return needSparkle;
	}
	public void setNeedSparkle(boolean needSparkle) {
		this.needSparkle = needSparkle;
	}
	public int getSparkleTimes() {
		return sparkleTimes;
	}
	public void setSparkleTimes(int sparkleTimes) {
		this.sparkleTimes = sparkleTimes;
	}
	public int getSparkledTimes() {
		return sparkledTimes;
	}
	public void setSparkledTimes(int sparkledTimes) {
		this.sparkledTimes = sparkledTimes;
	}

	/**
	 * 缩放：开始、设置比例、结束
	 */
	public abstract void beginScale(PointF midPoint);
	public abstract void scaleset(float scale);
	public abstract void endScale();
	/**
	 * 按矩阵比例与平移缩放；默认不做处理
	 */
	public void scaleset(float mscale_x, float mtrans_x, float mscale_y,
			float mtrans_y) {
	}


	
	
	
	
	
}
