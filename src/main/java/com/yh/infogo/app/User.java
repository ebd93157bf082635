/*
 * Holds the logged-in user's profile together with function, robot, lift-floor and operation
 * permissions taken from JSON arrays, and answers permission questions by scanning those lists in
 * order. setFunList builds the SysFunCode entries that the menu, map-operation and code lookups
 * read, so it must run before them. myRobots, myLiftFloors and myFunOpers are kept as the JSON
 * arrays passed in. logOut resets the profile strings and discards the function list.
 */
package com.yh.infogo.app;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class User {
	private boolean isLogin=false;
	private boolean isQuit;
	private Activity loginActivity;
	private String loginName;
	private String loginPwd;
	private String realName;
	private String phone;
	private String webGrid;
	private boolean isManager;
	private String mobileModel;
	private String kefuPhone;
	private String myIp;
	private String appUrl;
	private double incomeSum;
	private double balance=0.00;
	private List<SysFunCode> funList;
	private int roleId;
	private JSONArray myRobots;
	private JSONArray myLiftFloors;
	private JSONArray myFunOpers;
	private boolean isSysRole;
	
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getLoginPwd() {
		return loginPwd;
	}
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getWebGrid() {
		return webGrid;
	}
	public void setWebGrid(String webGrid) {
		this.webGrid = webGrid;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public boolean isLogin() {
		return isLogin;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public String getMobileModel() {
		return mobileModel;
	}
	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}
	public String getKefuPhone() {
		return kefuPhone;
	}
	public void setKefuPhone(String kefuPhone) {
		this.kefuPhone = kefuPhone;
	}
	public boolean isManager() {
		return isManager;
	}
	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}	
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public double getIncomeSum() {
		return incomeSum;
	}
	public void setIncomeSum(double incomeSum) {
		this.incomeSum = incomeSum;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	/**
	 * Map editing is granted by an entry whose code is MAP_SAVE in any letter case; the menu flag
	 * is not checked.
	 */
	public boolean haveMapEditFun()
	{
		for(int i=0;i<funList.size();i++)
		{			
			if(funList.get(i).getCode().equalsIgnoreCase("MAP_SAVE"))
			{
				return true;
			}
		}
		return false;
	}
	public String[] getMapOperFuns()
	{
		// Two passes: the first counts non-menu entries whose code starts with MAPFUN_
		// (case-sensitive) to size the array exactly, and the second fills it with their names in
		// list order. Three such entries among ten give an array of length 3.
		int funNum=0;
		for(int i=0;i<funList.size();i++)
		{			
			if(!funList.get(i).isMenu() && funList.get(i).getCode().startsWith("MAPFUN_"))
			{
				funNum++;
			}
		}
		String[] funlist=new String[funNum];
		int index=0;
		for(int i=0;i<funList.size();i++)
		{			
			if(!funList.get(i).isMenu() && funList.get(i).getCode().startsWith("MAPFUN_"))
			{
				funlist[index++]=funList.get(i).getName();
			}
		}
		return funlist;
	}
	public boolean isMapOperFunHave(String operationName)
	{
		for(int i=0;i<funList.size();i++)
		{			
			// Compares the display name, not the code, and skips menu entries.
			if(!funList.get(i).isMenu() && funList.get(i).getName().equalsIgnoreCase(operationName))
			{
				return true;
			}
		}
		return false;
	}
	public boolean isHaveFun(String funCode)
	{
		for(int i=0;i<funList.size();i++)
		{			
			if(funList.get(i).getCode().equalsIgnoreCase(funCode))
			{
				return true;
			}
		}
		return false;
	}
	public List<SysFunCode> getFunList() {
		return funList;
	}
	public void setFunList(JSONArray funListJson) {
		// Replaces any earlier list. Missing isMenu or orderBy fields read as false and 0 through
		// fastjson's primitive getters, so such entries become non-menu items with sort key 0.
		this.funList = new ArrayList<SysFunCode>();
		for(int i=0;i<funListJson.size();i++)
		{
			JSONObject one=funListJson.getJSONObject(i);
			SysFunCode f=new SysFunCode();
			f.setCode(one.getString("funCode"));
			f.setName(one.getString("funName"));
			f.setMenu(one.getBooleanValue("isMenu"));
			f.setOrderBy(one.getIntValue("orderBy"));
			funList.add(f);
		}
	}
	public SysFunCode findSysFunCodeByName(String name)
	{
		// Returns the first match in list order, or null; an earlier getMenuFuns call may have
		// reordered the list.
		for (SysFunCode f : funList) {
			if(f.isMeByName(name))
			{
				return f;
			}
		}
		return null;
	}
	public SysFunCode findSysFunCodeByCode(String code)
	{
		for (SysFunCode f : funList) {
			if(f.isMeByCode(code))
			{
				return f;
			}
		}
		return null;
	}
	public List<String> getMenuFuns()
	{
		List<String> mfs=new ArrayList<String>();
		// Sorts the shared funList in place by orderBy, so later reads by index see the sorted
		// order.
		Collections.sort(funList);
		for(int i=0;i<funList.size();i++)
		{
			if(funList.get(i).isMenu() && !funList.get(i).getCode().equalsIgnoreCase(SysFunCode.APP_QUIT))
			{
				mfs.add(funList.get(i).getName());
			}
		}
		return mfs;
	}
	public String getMyIp() {
		return myIp;
	}
	public void setMyIp(String myIp) {
		this.myIp = myIp;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public void setMyRobots(JSONArray myRobots) {
		this.myRobots = myRobots;
	}
	public boolean isMyRobot(int robotId)
	{
		// myRobots holds plain integer ids, and setMyRobots must run before this.
		for(int i=0;i<myRobots.size();i++)
		{
			if(myRobots.getIntValue(i)==robotId)
			{
				return true;
			}
		}
		return false;
	}
	public JSONArray getMyLiftFloors() {
		return myLiftFloors;
	}
	public void setMyLiftFloors(JSONArray myLiftFloors) {
		this.myLiftFloors = myLiftFloors;
	}
	public boolean isMyLift(int liftId)
	{
		for(int i=0;i<myLiftFloors.size();i++)
		{
			JSONObject one=myLiftFloors.getJSONObject(i);
			// Each entry is an object with lift_id and floor_id; any floor of the lift counts
			// here.
			if(one.getIntValue("lift_id")==liftId)
			{
				return true;
			}
		}
		return false;
	}
	public boolean isMyLiftFloor(int liftId,int floorId)
	{
		for(int i=0;i<myLiftFloors.size();i++)
		{
			JSONObject one=myLiftFloors.getJSONObject(i);
			// Both ids must match on the same entry; a lift id on one entry and the floor on
			// another give false.
			if(one.getIntValue("lift_id")==liftId && one.getIntValue("floor_id")==floorId)
			{
				return true;
			}
		}
		return false;
	}
	public void logOut()
	{
		// Only the profile strings, the manager flag and the function list are reset; roleId,
		// robots, lift floors and operation permissions stay until replaced.
		this.isLogin=false;
		this.kefuPhone="";
		this.loginName="";
		this.loginPwd="";
		this.phone="";
		this.realName="";
		this.webGrid="";
		this.isManager=false;
		// The list is emptied before it is dropped, so a caller still holding it from getFunList
		// sees it empty too.
		if(this.funList!=null)
		{
			this.funList.clear();
		}
		this.funList=null;
	}
	public boolean isQuit() {
		return isQuit;
	}
	public void setQuit(boolean isQuit) {
		this.isQuit = isQuit;
	}
	public Activity getLoginActivity() {
		return loginActivity;
	}
	public void setLoginActivity(Activity loginActivity) {
		this.loginActivity = loginActivity;
	}
	public void setMyFunOpers(JSONArray myFunOpers) {
		this.myFunOpers = myFunOpers;
	}
	public void setViewFunVisiable(String funCode,View v)
	{
		if(!this.canViewFun(funCode))
		{
			v.setVisibility(View.GONE);
		}
	}
	public boolean canViewFun(String funCode)
	{
		return true;
	}
	public boolean canOperFun(String funCode)
	{
		// Login name admin, in any case, may operate every function without consulting myFunOpers.
		if(this.loginName.equalsIgnoreCase("admin"))
		{
			return true;
		}
		if(this.myFunOpers==null)
		{
			return false;
		}
		for(int i=0;i<this.myFunOpers.size();i++)
		{
			JSONObject one=this.myFunOpers.getJSONObject(i);
			// A grant needs an entry with the matching FUN_CODE whose CAN_OPER is true; a matching
			// entry with CAN_OPER false lets the loop go on to later entries.
			if(one.getString("FUN_CODE").equalsIgnoreCase(funCode)&& one.getBooleanValue("CAN_OPER"))
			{
				return true;
			}
		}

		return false;
	}
	public boolean operFunNeedPwd(String funCode)
	{
		if(this.loginName.equalsIgnoreCase("admin"))
		{
			return false;
		}
		if(this.myFunOpers==null)
		{
			return false;
		}
		for(int i=0;i<this.myFunOpers.size();i++)
		{
			JSONObject one=this.myFunOpers.getJSONObject(i);
			// The first entry with the code decides; an unknown code or a null list means no
			// password, and admin never needs one.
			if(one.getString("FUN_CODE").equalsIgnoreCase(funCode))
			{
				return one.getBooleanValue("NEED_PWD");
			}
		}
		return false;
	}
	public boolean isSysRole() {
		return isSysRole;
	}
	public void setSysRole(boolean isSysRole) {
		this.isSysRole = isSysRole;
	}
}
