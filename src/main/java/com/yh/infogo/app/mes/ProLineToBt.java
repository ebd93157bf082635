/*
 * Plain data holder for task-execution buttons: seven public boolean flags, all false by default,
 * each paired by name with an alert string field that starts null.
 */
package com.yh.infogo.app.mes;

/**
 * 执行任务按钮
 */
public class ProLineToBt {
	public boolean AUTO_BTN = false;
	public boolean TO_C_UNLOAD = false;
	public boolean TO_D_UNLOAD = false;
	public boolean TO_C_LOAD = false;
	public boolean TO_D_LOAD = false;
	public boolean TO_D_UNLOAD_C_LOAD = false;
	public boolean TO_C_UNLOAD_D_LOAD = false;
	
	public String TO_D_UNLOAD_C_LOAD_ALERT ;
	public String TO_C_UNLOAD_D_LOAD_ALERT ;
	public String AUTO_BTN_ALERT ;
	public String TO_C_UNLOAD_ALERT ;
	public String TO_D_UNLOAD_ALERT ;
	public String TO_C_LOAD_ALERT ;
	public String TO_D_LOAD_ALERT ;
}
