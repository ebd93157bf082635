/*
 * Builds JSON commands for robot configuration requests and sends each through SocketClient with a
 * callback that reports the outcome to the handler inherited from ApiService as a Message.what
 * code. The requests cover querying robots by area, listing robot types, adding, deleting,
 * fetching one robot's details and updating its point mapping. Every callback counts a reply as
 * successful only when it is non-null, its top-level result is 0 and its data.code is 0; anything
 * else, or a transport failure, posts the matching FAIL code. On success, query, getRobotTypes and
 * getRobotInfo put parsed objects in msg.obj, while the other requests post empty messages. The
 * remaining helpers search already-parsed lists or turn them into name arrays.
 */
package com.yh.infogo.app.cr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.main.ApiService;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.model.RobotMap;
import com.yh.infogo.app.model.RobotPoint;
import com.yh.infogo.app.model.RobotType;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

public class CfgRobotService extends ApiService {

	public CfgRobotService(User user, Handler hander) {
		super(user, hander);
	}
	
	/**
	 * Codes come in FAIL/SUCCESS pairs where SUCCESS is FAIL plus one, and are posted as
	 * Message.what.
	 */
	public static final int QUERY_FAIL=70000;
	public static final int QUERY_SUCCESS = 70001;
	
	public static final int GET_ROBOTTYPES_FAIL=70002;
	public static final int GET_ROBOTTYPES_SUCCESS=70003;
	
	public static final int GET_AREAS_FAIL=70004;
	public static final int GET_AREAS_SUCCESS=70005;

	public static final int ADD_ROBOT_FAIL=70006;
	public static final int ADD_ROBOT_SUCCESS=70007;
	
	public static final int DEL_ROBOT_FAIL=70008;
	public static final int DEL_ROBOT_SUCCESS=70009;
	
	public static final int GET_ROBOTINFO_FAIL=70010;
	public static final int GET_ROBOTINFO_SUCCESS=70011;
	
	public static final int UPDATE_ROBOTMAP_FAIL=70012;
	public static final int UPDATE_ROBOTMAP_SUCCESS=70013;
	
	
	/**
	 * Sends the full robot configuration plus a flat MAP_POINTS array of pairs that link a robot
	 * point to a business point. The for-each loops and getNavModel() need non-null values, or a
	 * NullPointerException is thrown before anything is sent.
	 */
	public void updateRobotMap(Robot robot){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/updateRobotMap",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        data.put("ID",robot.getId() );
        data.put("AREA_ID", robot.getAreaId());
        data.put("ROBOT_NAME", robot.getName());
        data.put("IP_ADDR", robot.getIp());
        data.put("AGV_TYPEID", robot.getTypeId());
        data.put("ROBOT_DESC", robot.getDesc());
        data.put("IS_SINGLEAREA", robot.isSingleArea());
        data.put("VOLTAGE_WORK_MIN", robot.getVoltageWorkMin());
        data.put("VOLTAGE_CHARGE_OVER", robot.getVoltageChargeOver());
        data.put("VOLTAGE_IDLE_MIN", robot.getVoltageIdleMin());
        data.put("VOLTAGE_IDLE_TIMELEN", robot.getVoltageIdleTimeLen());
        data.put("NAVIGATION_MODEL", robot.getNavModel().getCode());
        
        JSONArray MAP_POINTS=new JSONArray();
        // A single-area robot takes its pairs from getPoints(), and a null or empty list yields an
        // empty array. Otherwise every RobotMap's points are flattened into the same array, so
        // which map a pair came from is not sent.
        if(robot.isSingleArea()){
        	if(robot.getPoints()!=null&&!robot.getPoints().isEmpty()){
        		for(RobotPoint rp:robot.getPoints()){
        			JSONObject pj=new JSONObject();
        			pj.put("ROBOT_POINT_ID", rp.getId());
        			pj.put("BUSS_POINT_ID", rp.getBussPointId());
        			MAP_POINTS.add(pj);
        		}
        	}
        }else{
        	for(RobotMap rm:robot.getMapPoints()){
        		for(RobotPoint rp:rm.getPoints()){
        			JSONObject pj=new JSONObject();
        			pj.put("ROBOT_POINT_ID", rp.getId());
        			pj.put("BUSS_POINT_ID", rp.getBussPointId());
        			MAP_POINTS.add(pj);
        		}
        	}
        }
        data.put("MAP_POINTS", MAP_POINTS);
        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			
			@Override
			public void dealResultOK(String rst) {
				if(rst==null) {
					hander.sendEmptyMessage(UPDATE_ROBOTMAP_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				// getIntValue yields 0 for a missing key, so a reply without result, or without
				// data.code, passes these checks.
				if(rstJ.getIntValue("result")==0){
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						hander.sendEmptyMessage(UPDATE_ROBOTMAP_SUCCESS);
					}else{
						hander.sendEmptyMessage(UPDATE_ROBOTMAP_FAIL);
					}
				}else{
					hander.sendEmptyMessage(UPDATE_ROBOTMAP_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(UPDATE_ROBOTMAP_FAIL);
			}
		});
	}


	/**
	 * Sends only the account. On success msg.obj is a List<RobotType> in the order of the reply's
	 * ROBOT_TYPES array.
	 */
	public void getRobotTypes(){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/getRobotTypes",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        cmd.put("data", data);
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if(rst==null) {
					hander.sendEmptyMessage(GET_ROBOTTYPES_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				if(rstJ.getIntValue("result")==0){
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						List<RobotType> types=new ArrayList<RobotType>();
						JSONArray typesJ=dataJ.getJSONArray("ROBOT_TYPES");
						for(int i=0;i<typesJ.size();i++){
							types.add(jsonToRobotType(typesJ.getJSONObject(i)));
						}
						//通过handler 将返回数据传回去
						Message msg=Message.obtain();
						msg.obj=types;
						msg.what=GET_ROBOTTYPES_SUCCESS;
						hander.sendMessage(msg);
					}else{
						hander.sendEmptyMessage(GET_ROBOTTYPES_FAIL);
					}
				}else{
					hander.sendEmptyMessage(GET_ROBOTTYPES_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(GET_ROBOTTYPES_FAIL);
			}
		});
	}


	
	/**
	 * Sends the same configuration fields as updateRobotMap but no ID and no MAP_POINTS. The
	 * success message carries no data, not even an id for the new robot.
	 */
	public void addRobot(Robot robot){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/addRobot",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        data.put("AREA_ID", robot.getAreaId());
        data.put("ROBOT_NAME", robot.getName());
        data.put("AGV_TYPEID", robot.getTypeId());
        data.put("ROBOT_DESC", robot.getDesc());
        data.put("IP_ADDR", robot.getIp());
        data.put("NAVIGATION_MODEL", robot.getNavModel().getCode());
        data.put("IS_SINGLEAREA", robot.isSingleArea());
        data.put("VOLTAGE_WORK_MIN", robot.getVoltageWorkMin());
        data.put("VOLTAGE_CHARGE_OVER", robot.getVoltageChargeOver());
        data.put("VOLTAGE_IDLE_MIN", robot.getVoltageIdleMin());
        data.put("VOLTAGE_IDLE_TIMELEN", robot.getVoltageIdleTimeLen());
        
        cmd.put("data", data);
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			
			@Override
			public void dealResultOK(String rst) {
				if(rst==null) {
					hander.sendEmptyMessage(ADD_ROBOT_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				if(rstJ.getIntValue("result")==0){
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						hander.sendEmptyMessage(ADD_ROBOT_SUCCESS);
					}else{
						hander.sendEmptyMessage(ADD_ROBOT_FAIL);
					}
				}else{
					hander.sendEmptyMessage(ADD_ROBOT_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(ADD_ROBOT_FAIL);
			}
		});
	}
	
	/**
	 * Parses the ROBOT object with the inherited parseRobotByJson and then attaches points in the
	 * same two shapes that updateRobotMap flattens. On success msg.obj is that Robot.
	 */
	public void getRobotInfo(int robotId){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/getRobotInfo",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        data.put("robot_id", robotId);
        cmd.put("data", data);
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			
			@Override
			public void dealResultOK(String rst) {
				if(rst==null) {
					hander.sendEmptyMessage(GET_ROBOTINFO_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				if(rstJ.getIntValue("result")==0){
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						Robot robot=parseRobotByJson(dataJ.getJSONObject("ROBOT"));
						// This service is created only so its jsonToRobotPoint can be reused. It
						// receives the same user and handler.
						RobotPointService rpService=new RobotPointService(user, hander);
						// The IS_SINGLEAREA flag as parsed decides which array is read: POINTS for
						// a single area, or MAP_POINTS for several areas.
						if(robot.isSingleArea()){
							JSONArray POINTS=dataJ.getJSONObject("ROBOT").getJSONArray("POINTS");
							List<RobotPoint> rps=new ArrayList<RobotPoint>();
							for(int i=0;i<POINTS.size();i++){
								rps.add(rpService.jsonToRobotPoint(POINTS.getJSONObject(i)));
							}
							robot.setPoints(rps);
						}else{
							// Each MAP_POINTS entry becomes one RobotMap holding its area id, area
							// name, map name and its own points. This keeps the per-map grouping
							// that the update request drops.
							JSONArray MAP_POINTS=dataJ.getJSONObject("ROBOT").getJSONArray("MAP_POINTS");
							List<RobotMap> mapPoints=new ArrayList<>();
							for(int i=0;i<MAP_POINTS.size();i++){
								RobotMap one=new RobotMap();
								one.setAreaId(MAP_POINTS.getJSONObject(i).getIntValue("AREA_ID"));
								one.setAreaName(MAP_POINTS.getJSONObject(i).getString("AREA_NAME"));
								one.setMapName(MAP_POINTS.getJSONObject(i).getString("MAP_NAME"));
								List<RobotPoint> rps=new ArrayList<RobotPoint>();
								for(int j=0;j<MAP_POINTS.getJSONObject(i).getJSONArray("POINTS").size();j++){
									rps.add(rpService.jsonToRobotPoint(
											MAP_POINTS.getJSONObject(i).getJSONArray("POINTS").getJSONObject(j)));
								}
								one.setPoints(rps);
								mapPoints.add(one);
							}
							robot.setMapPoints(mapPoints);
						}
						Message msg=Message.obtain();
						msg.what=GET_ROBOTINFO_SUCCESS;
						msg.obj=robot;
						hander.sendMessage(msg);
					}else{
						hander.sendEmptyMessage(GET_ROBOTINFO_FAIL);
					}
				}else{
					hander.sendEmptyMessage(GET_ROBOTINFO_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(GET_ROBOTINFO_FAIL);
			}
		});
	}
	
	/**
	 * Identifies the robot by ID together with its descriptive fields. Success and failure post
	 * empty messages only.
	 */
	public void delRobot(Robot robot){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/deleteRobot",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        data.put("ID", robot.getId());
        data.put("AREA_ID", robot.getAreaId());
        data.put("ROBOT_NAME", robot.getName());
        data.put("AGV_TYPEID", robot.getTypeId());
        data.put("ROBOT_DESC", robot.getDesc());
        data.put("IP_ADDR", robot.getIp());
        cmd.put("data", data);
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			
			@Override
			public void dealResultOK(String rst) {
				if(rst==null) {
					hander.sendEmptyMessage(DEL_ROBOT_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				if(rstJ.getIntValue("result")==0){
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						hander.sendEmptyMessage(DEL_ROBOT_SUCCESS);
					}else{
						hander.sendEmptyMessage(DEL_ROBOT_FAIL);
					}
				}else{
					hander.sendEmptyMessage(DEL_ROBOT_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DEL_ROBOT_FAIL);
			}
		});
	}
	
	
	//按区域、机器人类型和关键字查询各区域的机器人列表
	public void query(int areaId,int robotType,String key){
		JSONObject cmd= Protocol.getCmdHead("cfg/robotCfg/query",user);
		JSONObject data=new JSONObject();
        data.put("account", user.getLoginName());
        // areaId, robotType and key are passed through as given, and no filtering happens on this
        // side.
        data.put("area_id", areaId);
        data.put("robot_type_id", robotType);
        data.put("keyword", key);
        cmd.put("data", data);
        String sendMsg=cmd.toJSONString();
        SocketClient.sendMsg(sendMsg, new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				 // Logs the raw reply under the LOGIN tag before the null check, so a null reply
				 // is logged as well.
				 Log.i("LOGIN", "查询到机器人111:"+rst);
				if(rst==null) {
					hander.sendEmptyMessage(QUERY_FAIL);
					return;
				}
				JSONObject rstJ= JSONObject.parseObject(rst);
				if(rstJ.getIntValue("result")==0){
					Log.i("LOGIN", "查询到机器人2:");
					JSONObject dataJ=rstJ.getJSONObject("data");
					if(dataJ.getIntValue("code")==0){
						Log.i("LOGIN", "查询到机器人3:");
						// The reply groups robots by area. Each AREAS entry is parsed into an
						// Area, its ROBOTS array is attached, and msg.obj becomes a List<Area> in
						// reply order.
						JSONArray AREAS=dataJ.getJSONArray("AREAS");
						List<Area> areas=new ArrayList<Area>();
						for(int i=0;i<AREAS.size();i++){
							JSONObject areaJ=AREAS.getJSONObject(i);
							Area area=parseAreaByJson(areaJ);
							JSONArray ROBOTS=areaJ.getJSONArray("ROBOTS");
							List<Robot> rs=new ArrayList<Robot>();
							for(int j=0;j<ROBOTS.size();j++){
								rs.add(parseRobotByJson(ROBOTS.getJSONObject(j)));
							}
							area.setRobots(rs);
							areas.add(area);
						}
						Log.i("LOGIN", "查询到机器人6:");
						//通过handler 将返回数据传回去
						Message msg=Message.obtain();
						msg.obj=areas;
						msg.what=QUERY_SUCCESS;
						hander.sendMessage(msg);
					}else{
						hander.sendEmptyMessage(QUERY_FAIL);
					}
				}else{
					hander.sendEmptyMessage(QUERY_FAIL);
				}
			}
			
			@Override
			public void dealResultFail() {
				Log.i("LOGIN", "查询到机器人5:");
				hander.sendEmptyMessage(QUERY_FAIL);
			}
		});
	}
	

	/**
	 * Linear scan that returns the first area with a matching id, or null when none matches. The
	 * list itself must be non-null.
	 */
	public Area findAreaById(List<Area> areas,int areaId){
		for(Area area:areas){
			if(area.getId()==areaId){
				return area;
			}
		}
		return null;
	}
	
	/**
	 * Linear scan that returns the first type with a matching id, or null when none matches.
	 */
	public RobotType getRobotTypeById(List<RobotType> types,int id){
		for(RobotType t:types){
			if(t.getId()==id){
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Array index i holds the name of areas.get(i), so an index chosen from this array maps
	 * straight back to the list.
	 */
	public String[] getMyAreaNames(List<Area> areas){
		String[] as=new String[areas.size()];
		int i=0;
		for(Area area:areas){
			as[i++]=area.getName();
		}
		return as;
	}
	
	/**
	 * Index 0 holds a placeholder label, which shifts every area down by one. For example, 3 areas
	 * give an array of length 4, and the area at list index 2 appears at array index 3, so an
	 * index chosen here must be reduced by one before it is used on areas, and 0 matches no area.
	 */
	public String[] getAreaNames(List<Area> areas){
		String[] as=new String[areas.size()+1];
		as[0]="--所有区域--";
		int i=1;
		for(Area area:areas){
			as[i++]=area.getName();
		}
		return as;
	}
	
	/**
	 * Same layout as getMyAreaNames, applied to a list of RobotType: array index i holds the name
	 * of pts.get(i).
	 */
	public String[] getMyPointTypeNames(List<RobotType> pts){
		String[] as=new String[pts.size()];
		int i=0;
		for(RobotType pt:pts){
			as[i++]=pt.getName();
		}
		return as;
	}
	
	/**
	 * Same offset as getAreaNames: a placeholder sits at index 0 and type i is at index i+1, so 2
	 * types give an array of length 3.
	 */
	public String[] getPointTypeNames(List<RobotType> pts){
		String[] as=new String[pts.size()+1];
		as[0]="--全部类型--";
		int i=1;
		for(RobotType pt:pts){
			as[i++]=pt.getName();
		}
		return as;
	}
	
	
	/**
	 * Reads only ID and NAME. A missing ID becomes 0 through getIntValue, and a missing NAME
	 * becomes null.
	 */
	public RobotType jsonToRobotType(JSONObject j){
		RobotType t=new RobotType();
		t.setId(j.getIntValue("ID"));
		t.setName(j.getString("NAME"));
		return t;
	}

}
