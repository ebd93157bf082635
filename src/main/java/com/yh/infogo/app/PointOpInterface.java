package com.yh.infogo.app;

/**
 * A false return from createPoint means the point operation was invalid.
 */
public interface PointOpInterface {
	/**
	 * 工位操作中创建点时的调用方法，当点操作合法，返回true
	 * @param e
	 */
	boolean createPoint(MapPoint e);
	
	/**
	 * 当在工位操作中选择一个点时触发
	 * @param e
	 */
	void selectPoint(MapPoint e);
}
