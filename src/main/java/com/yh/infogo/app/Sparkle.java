package com.yh.infogo.app;

/**
 * 闪烁规则
 *
 */

public abstract class Sparkle {
	/**
	 * Holds counters only: five sparkles by default, with sparkledTimes starting at zero. Nothing
	 * here updates them itself.
	 */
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


	
	
	
	
	
}
