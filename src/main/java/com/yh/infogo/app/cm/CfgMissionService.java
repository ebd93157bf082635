/*
 * Sends mission-configuration commands to the server over SocketClient and reports each outcome to
 * the Handler given at construction. Every request method builds a command head with
 * Protocol.getCmdHead for a path and the user, then adds a data object that carries the user's
 * login name. It sends the result as a JSON string. Each reply callback follows the same ladder: a
 * null reply, a nonzero result or a nonzero data.code posts the method's FAIL code. Only code 0
 * posts SUCCESS, with any parsed payload in Message.obj. The what codes are public constants so
 * the receiving Handler can switch on them.
 */
package com.yh.infogo.app.cm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.main.ApiService;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.CfgMission;
import com.yh.infogo.app.model.CfgMissionStep;
import com.yh.infogo.app.model.CfgOperation;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

public class CfgMissionService extends ApiService{

	/**
	 * Both arguments go to ApiService; the user and hander used below are those inherited fields.
	 */
	public CfgMissionService(User user, Handler hander) {
		super(user, hander);
	}
	/**
	 * Codes for the inherited area request, which takes them as arguments, as CfgMissionActivity
	 * does with getAreas.
	 */
	public final static int GET_AREAS_FAIL = 90008;
	public final static int GET_AREAS_SUCCESS = 90009;
	public final static int GET_MISSION_SUCCESS = 90024;
	public final static int GET_MISSION_FAIL = 90023;
	/**
	 * 获取单个任务
	 */
	public void getMission(final int missionId)
    {
		// Fetches one mission with its steps; on success obj holds a CfgMission whose step list is
		// filled in.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/get", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("cfg_mission_id",missionId);		
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				// A null reply is reported the same way as a failed send.
				if (rst == null) {
					hander.sendEmptyMessage(GET_MISSION_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					// result is the outer status and data.code below is the command's own status;
					// both must be 0 for success.
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(GET_MISSION_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0){
						CfgMission mission=new CfgMission(jdata.getJSONObject("CFG_MISSION"));
						// Steps are nested inside the CFG_MISSION object under CFG_STEPS. They are
						// parsed in array order and attached with setSteps after the mission
						// itself is built.
						JSONArray StepsJson=jdata.getJSONObject("CFG_MISSION").getJSONArray("CFG_STEPS");
						List<CfgMissionStep> steps=new ArrayList<CfgMissionStep>();
						for(int i=0;i<StepsJson.size();i++){
							steps.add(new CfgMissionStep(StepsJson.getJSONObject(i)));
						}
						mission.setSteps(steps);
						// Message.obtain takes a message from the platform pool instead of
						// allocating a new one.
						Message msg=Message.obtain();
						msg.obj = mission;
						msg.what=GET_MISSION_SUCCESS;
						hander.sendMessage(msg);
					}else 
						hander.sendEmptyMessage(GET_MISSION_FAIL);
				}
			}
			// Called when the send itself fails. It posts the same code as a rejected reply, so
			// the receiver cannot tell the two apart.
			public void dealResultFail(){
				hander.sendEmptyMessage(GET_MISSION_FAIL);
			}
		});  
    }
	/**
	 * Codes for updateMission; each operation below has its own FAIL/SUCCESS pair declared just
	 * before it.
	 */
	public final static int UPDATE_MISSION_FAIL = 90004;
	public final static int UPDATE_MISSION_SUCCESS = 90005;
	/**
	 * 保存修改
	 */
	public void updateMission(CfgMission mission)
    {
		// Sends the whole mission, including every step serialised by its toJson, so each save
		// carries the full step list in its current order.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/updateMission", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("ID",mission.getId());
		jo_data.put("MISSION_NAME",mission.getName());
		jo_data.put("MISSION_DESC",mission.getDesc());
		jo_data.put("AREA_ID",mission.getAreaId());
		jo_data.put("ASSIGN_ROBOT",mission.isAssignRobot());
		jo_data.put("ROBOT_ID",mission.getRobotId());
		JSONArray steps=new JSONArray();
		// An empty step list still sends an empty STEPS array.
		for(CfgMissionStep s:mission.getSteps()){
			steps.add(s.toJson());
		}
		jo_data.put("STEPS", steps);
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(UPDATE_MISSION_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(UPDATE_MISSION_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					// Success carries no payload; the caller only learns that the save was
					// accepted.
					if (code==0)
						hander.sendEmptyMessage(UPDATE_MISSION_SUCCESS);
					else 
						hander.sendEmptyMessage(UPDATE_MISSION_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(UPDATE_MISSION_FAIL);
			}
		});  
    }
	public final static int ADD_MISSION_FAIL = 90002;
	public final static int ADD_MISSION_SUCCESS = 90003;
	/**
	 * 保存新增
	 */
	public void addMission(CfgMission mission)
    {
		// Builds the same body as updateMission, ID included, and differs only in the command path
		// and the result codes.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/addMission", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("ID",mission.getId());
		jo_data.put("MISSION_NAME",mission.getName());
		jo_data.put("MISSION_DESC",mission.getDesc());
		jo_data.put("AREA_ID",mission.getAreaId());
		jo_data.put("ASSIGN_ROBOT",mission.isAssignRobot());
		jo_data.put("ROBOT_ID",mission.getRobotId());
		JSONArray steps=new JSONArray();
		for(CfgMissionStep s:mission.getSteps()){
			steps.add(s.toJson());
		}
		jo_data.put("STEPS", steps);
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(ADD_MISSION_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(ADD_MISSION_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0)
						hander.sendEmptyMessage(ADD_MISSION_SUCCESS);
					else 
						hander.sendEmptyMessage(ADD_MISSION_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(ADD_MISSION_FAIL);
			}
		});    
    }
	public final static int DEL_MISSION_FAIL = 90006;
	public final static int DEL_MISSION_SUCCESS = 90007;
	/**
	 * 删除某任务
	 * @param mid 要删除的任务id
	 */
	public void delMission(int mid)
    {
		// The mission to delete is identified only by its id, sent as cfg_mission_id.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/delMission", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("cfg_mission_id",mid);
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(DEL_MISSION_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(DEL_MISSION_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0)
						hander.sendEmptyMessage(DEL_MISSION_SUCCESS);
					else 
						hander.sendEmptyMessage(DEL_MISSION_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(DEL_MISSION_FAIL);
			}
		});  
    }
	public final static int GET_OPERAS_FAIL = 90021;
	public final static int GET_OPERAS_SUCCESS = 90022;
	/**
	 * 获取所有操作
	 */
	public void getOperaions()
    {
		// Requests the list of operations, sending only the account.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/getOperations", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(GET_OPERAS_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(GET_OPERAS_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0){
						List<CfgOperation> ops=new ArrayList<CfgOperation>();
						// On success obj is a List of CfgOperation in the order of the OPERATIONS
						// array, possibly empty.
						JSONArray opsJson=jdata.getJSONArray("OPERATIONS");
						for(int i=0;i<opsJson.size();i++){
							ops.add(new CfgOperation(opsJson.getJSONObject(i)));
						}
						Message msg=Message.obtain();
						msg.obj = ops;
						msg.what=GET_OPERAS_SUCCESS;
						hander.sendMessage(msg);
					}else 
						hander.sendEmptyMessage(GET_OPERAS_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(GET_OPERAS_FAIL);
			}
		});  
    }
	public final static int QUERY_MISSION_FAIL = 90000;
	public final static int QUERY_MISSION_SUCCESS = 90001;
	/**
	 * 查询任务
	 * @param areaId 要查找的区域ID
	 * @param keyWord 关键字
	 */
	public void query(int areaId,String keyWord)
    {
		// -1 is what CfgMissionActivity sends for its all-areas choice; the keyword is passed
		// through unchanged.
		JSONObject jo=Protocol.getCmdHead("cfg/missionCfg/query", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("area_id",areaId);
		jo_data.put("keyword",keyWord);
		jo.put("data", jo_data);
    	SocketClient.sendMsg(jo.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(QUERY_MISSION_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(QUERY_MISSION_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0){
						// Each entry of CFG_MISSIONS becomes a CfgMission; unlike getMission, no
						// steps are read here.
						List<CfgMission> missions=new ArrayList<CfgMission>();
				    	JSONArray CFG_MISSIONS=jdata.getJSONArray("CFG_MISSIONS");				    	
				    	for(int i=0;i<CFG_MISSIONS.size();i++){
				    		CfgMission mission=new CfgMission(CFG_MISSIONS.getJSONObject(i));
				    		missions.add(mission);
				    	}
						Message msg=Message.obtain();
						msg.what=QUERY_MISSION_SUCCESS;
						msg.obj=missions;
						hander.sendMessage(msg);
					}else
						hander.sendEmptyMessage(QUERY_MISSION_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(QUERY_MISSION_FAIL);
			}
		});
    }
	public final static int GET_AREAROBOTS_FAIL = 90019;
	public final static int GET_AREAROBOTS_SUCCESS = 90020;
	/**
	 * Loads areas together with their robots through the robot-config query path, sending -1 for
	 * area and point type and an empty keyword.
	 */
	public void getAreaRobots()
    {
		JSONObject jo=Protocol.getCmdHead("cfg/robotCfg/query", this.user);		
		JSONObject jo_data=new JSONObject();   
		jo_data.put("account", user.getLoginName());
		jo_data.put("area_id",-1);
		jo_data.put("point_type",-1);
		jo_data.put("keyword","");
		jo.put("data", jo_data);
    	String sendMsg=jo.toJSONString();
    	SocketClient.sendMsg(sendMsg, new OnResultRec(){
			public void dealResultOK(String rst){   				
				if (rst == null) {
					hander.sendEmptyMessage(GET_AREAROBOTS_FAIL);    					
				} else {   
					JSONObject response=JSONObject.parseObject(rst);
					if (response.getIntValue("result")!=0){
						hander.sendEmptyMessage(GET_AREAROBOTS_FAIL);
						return;
					}	   
					JSONObject jdata=response.getJSONObject("data");
					int code=jdata.getIntValue("code");
					if (code==0){
						JSONArray AREAS=jdata.getJSONArray("AREAS");	
						Log.i("LOGIN","收到areas："+AREAS.toJSONString());
						List<Area> areas=new ArrayList<Area>();
						// Each area object is parsed by the inherited parseAreaByJson. Its nested
						// ROBOTS array is then parsed robot by robot and attached with setRobots
						// before the area is added.
						for(int i1=0;i1<AREAS.size();i1++){
							JSONObject areaJ=AREAS.getJSONObject(i1);
							Area area=parseAreaByJson(areaJ);
				    		JSONArray ROBOTS=areaJ.getJSONArray("ROBOTS");				    		
				    		List<Robot> rs=new ArrayList<Robot>();
				    		for(int j=0;j<ROBOTS.size();j++){
				    			rs.add(parseRobotByJson(ROBOTS.getJSONObject(j)));
				    		}
				    		area.setRobots(rs);
				    		areas.add(area);
				    		Log.i("LOGIN","添加区域");
						}
						// obj holds the areas in server order, each with its own robot list.
						Message msg=Message.obtain();
						msg.obj = areas;
						msg.what=GET_AREAROBOTS_SUCCESS;
						Log.i("LOGIN","区域数："+areas.size());
						hander.sendMessage(msg);
					}else 
						hander.sendEmptyMessage(GET_AREAROBOTS_FAIL);
				}
			}
			public void dealResultFail(){
				hander.sendEmptyMessage(GET_AREAROBOTS_FAIL);
			}
		});  
    }
}
