/*
 * Abstract base for request services. It keeps the user and the Handler that subclasses share,
 * converts server JSON into Area and Robot models, and implements one request, getAreas. getAreas
 * sends the cfg/busspoint/getareas command through SocketClient and reports back on the Handler
 * with message codes chosen by the caller. On success it puts the parsed area list in Message.obj.
 */
package com.yh.infogo.app.main;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Api请求服务接口
 */
public abstract class ApiService {
	
	/**
	 * Shared with subclasses; every reply callback posts its outcome here.
	 */
	protected Handler hander;
	protected User user;
	
	public ApiService(User user, Handler hander) {
		this.user = user;
		this.hander = hander;
	}
	
	/**
	 * 解析Json对象为区域
	 * @return Area 区域
	 */
	protected Area parseAreaByJson(JSONObject areaJ) {
		// Each area field is read from its upper-case JSON key; a missing ID reads as 0 through
		// getIntValue.
		Area area = new Area();
		area.setId(areaJ.getIntValue("ID"));
		area.setName(areaJ.getString("AREA_NAME"));
		area.setCode(areaJ.getString("AREA_CODE"));
		area.setDesc(areaJ.getString("AREA_DESC"));
		return area;
	}
	
	/**
	 * 提取AGV对象(Json)
	 * @return Robot Robot对象
	 */
	protected Robot parseRobotByJson(JSONObject json) {
		Robot obj = new Robot();
		obj.setId(          json.getIntValue("ID")); //ID
		obj.setAgvUUID(     json.getString("AGV_UUID")); //AGV_UUID
		obj.setName(        json.getString("ROBOT_NAME")); //ROBOT_NAME
		obj.setAreaId(      json.getIntValue("AREA_ID")); //AREA_ID
		obj.setOffline(     json.getBooleanValue("IS_OFFLINE")); //IS_OFFLINE
		obj.setDesc(        json.getString("ROBOT_DESC")); //ROBOT_DESC
		obj.setIp(          json.getString("IP_ADDR")); //IP_ADDR
		obj.setHttpPort(    json.getIntValue("HTTP_PORT")); //HTTP_PORT
		obj.setTypeId(      json.getIntValue("AGV_TYPEID")); //AGV_TYPEID
		// The numeric NAVIGATION_MODEL field is converted through NAVIGATION_MODEL.code before
		// being stored.
		obj.setNavModel(NAVIGATION_MODEL.code( //NAVIGATION_MODEL
				           json.getIntValue("NAVIGATION_MODEL")));
		obj.setSingleArea(  json.getBooleanValue("IS_SINGLEAREA")); //IS_SINGLEAREA
		// The three voltage thresholds are read as floats, while the idle time length is read as
		// an int.
		obj.setVoltageWorkMin(json.getFloatValue("VOLTAGE_WORK_MIN")); //VOLTAGE_WORK_MIN
		obj.setVoltageChargeOver(json.getFloatValue("VOLTAGE_CHARGE_OVER")); //VOLTAGE_CHARGE_OVER
		obj.setVoltageIdleMin(json.getFloatValue("VOLTAGE_IDLE_MIN")); //VOLTAGE_IDLE_MIN
		obj.setVoltageIdleTimeLen(json.getIntValue("VOLTAGE_IDLE_TIMELEN")); //VOLTAGE_IDLE_TIMELEN
		return obj;
	}
	
	/**
	 * 获取区域列表
	 * @param failmsg 失败时发送的消息
	 * @param successmag 成功时发送的消息, obj为区域列表
	 */
	public void getAreas(int failmsg, int successmag) {
		// Because the caller picks failmsg and successmag, different callers can reuse this
		// request and still tell its replies apart on a shared Handler.
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/getareas", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName()); //客户端账户
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		SocketClient.sendMsg(sendMsg, new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(failmsg);
					
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					// A nonzero result means the request itself failed, before data.code is
					// consulted.
					if (bpsJson.getInteger("result") != 0) { //失败
						hander.sendEmptyMessage(failmsg);
						
					} else {
						//成功
						JSONObject data = bpsJson.getJSONObject("data");
						if (data.getIntValue("code") == 0) { //成功
							List<Area> areas = new ArrayList<Area>();
							JSONArray areasJson = data.getJSONArray("AREAS"); //区域列表
							// Areas keep the order of the AREAS array; an empty array still
							// produces successmag with an empty list.
							for (int i=0; i<areasJson.size(); i++) {
								areas.add(parseAreaByJson(areasJson.getJSONObject(i)));
							}
							Message msg = Message.obtain();
							msg.what = successmag;
							msg.obj = areas;
							hander.sendMessage(msg);
							
						} else {
							//出错
							hander.sendEmptyMessage(failmsg);
						}
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(failmsg);
			}
		});
	}

}
