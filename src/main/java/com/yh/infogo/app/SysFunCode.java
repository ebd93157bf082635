/*
 * Describes one function entry granted to a user (its code, display name, whether it is a menu
 * item and its sort position), plus string constants that name known codes. Instances sort
 * ascending by orderBy through compareTo. The two isMeBy methods compare the code or the name
 * ignoring case, and User relies on them for its lookups.
 */
package com.yh.infogo.app;

public class SysFunCode implements Comparable<SysFunCode>{
	public static final String MAP="MAP";
	public static final String vary_light_state="vary_light_state";
	public static final String lift_operation="lift_operation";
	
	public static final String BUSS_POINT="BUSS_POINT";
	
	public static final String FUN_ROBOT_OPER="FUN_ROBOT_OPER";

	public static final String ROBOT="ROBOT";
	public static final String MATERIALS="MATERIALS";
	public static final String LINE_SETTING="LINE_SETTING";
	public static final String LINE_MATERIALS="LINE_MATERIALS";
	public static final String LINE_ROBOT="LINE_ROBOT";
	public static final String LINE_TO="LINE_TO";
	public static final String LINE_FROM="LINE_FROM";
	public static final String LIFT_CTL="LIFT_CTL";
	
	public static final String MISSION_PROFILE="MISSION_PROFILE";
	public static final String MISSION_QUERY="MISSION_QUERY";
	public static final String MISSION_CREATE="MISSION_CREATE";
	public static final String MISSION_STOP="MISSION_STOP";
	
	public static final String FUN_MISS_CREATE="FUN_MISS_CREATE";
	public static final String FUN_MISS_NOISSUE="FUN_MISS_NOISSUE";
	public static final String FUN_MISS_EXECTING="FUN_MISS_EXECTING";
	public static final String FUN_MISS_ERR="FUN_MISS_ERR";

	public static final String REPORT="REPORT";
	
	public static final String DICTIONARY="DICTIONARY";
	public static final String ACCOUNT_MANAGER="ACCOUNT_MANAGER";
	public static final String ROLE_MANAGER="ROLE_MANAGER";
	public static final String MY_ACCOUNT="MY_ACCOUNT";
	public static final String INFOGO_RESTART="INFOGO_RESTART";
	
	public static final String LINE_CFGMISS="LINE_CFGMISS";
	/**
	 * User.getMenuFuns leaves any entry with this code, in any letter case, out of the menu names
	 * it returns.
	 */
	public static final String APP_QUIT="APP_QUIT";

	private String code;
	private boolean isMenu;
	private String name;	
	/**
	 * Sort key used by compareTo; smaller values come first.
	 */
	private int orderBy;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public boolean isMenu() {
		return isMenu;
	}
	public void setMenu(boolean isMenu) {
		this.isMenu = isMenu;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	@Override
	public int compareTo(SysFunCode o) {
		// Difference of the sort keys: orderBy 2 against 5 gives -3, so the entry with 2 comes
		// first under Collections.sort, and equal keys give 0.
		return this.orderBy-o.orderBy;
	}
	public boolean isMeByName(String name)
	{
		return this.name.equalsIgnoreCase(name);
	}
	/**
	 * Matches regardless of case, so a stored code MAP answers true for map or Map.
	 */
	public boolean isMeByCode(String code)
	{
		return this.code.equalsIgnoreCase(code);
	}
	
}
