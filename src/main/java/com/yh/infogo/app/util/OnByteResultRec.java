/*
 * Callbacks for a request whose success carries no payload.
 */
package com.yh.infogo.app.util;

public interface OnByteResultRec {

	//处理结果到使用线程空间(请求成功)
	public abstract void dealResultOK();
	//处理结果到使用线程空间(请求失败)
	public abstract void dealResultFail();
}
