/*
 * Callbacks for a request whose success delivers a string result.
 */
package com.yh.infogo.app.util;

public interface OnResultRec {
	//处理结果到使用线程空间(请求成功)
	public abstract void dealResultOK(String str);
	//处理结果到使用线程空间(请求失败)
	public abstract void dealResultFail();
	
}
