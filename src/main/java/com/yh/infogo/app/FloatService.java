/*
 * Bound service whose binder hands the caller the running service object itself.
 */
package com.yh.infogo.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 悬浮窗服务
 */
public class FloatService extends Service {
	/**
	 * One binder per service instance; every bind gets this same object back.
	 */
	private MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public FloatService getService() {
			return FloatService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
