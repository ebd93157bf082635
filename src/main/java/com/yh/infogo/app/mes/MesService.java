/*
 * Sends requests to a server for production-line, robot, material, dictionary and mission data,
 * and turns each reply into an Android Handler message. Every public method follows the same path:
 * it builds a command header from a path string and the stored user, attaches a "data" object
 * holding the arguments, serializes it, and passes it to SocketClient.sendMsg with a callback. The
 * callback checks the reply at two levels, the outer "result" and then the inner "data.code", and
 * sends either a success code, often with a payload in obj, or the matching failure code. The
 * Handler given to the constructor receives every outcome, so the caller tells results apart only
 * by Message.what.
 */
package com.yh.infogo.app.mes;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request method returns nothing; its outcome reaches the caller only as a message on the
 * shared Handler. A reply counts as success only when the top-level "result" and the nested
 * "data.code" are both 0. fastjson's getIntValue gives 0 for an absent key, so a reply that lacks
 * either field is read as 0 on that check. Several calls may be in flight at once, and two calls
 * of the same method produce messages with the same what code. Their results cannot be told apart
 * unless the payload shows which request it answers.
 */
public class MesService {

	/**
	 * Passed to Protocol.getCmdHead on every request. queryLineMatInfo also reads its login name
	 * at send time, so later changes to this object show up in requests sent after them.
	 */
	private User user;
	/**
	 * Receives every success and failure message from every method. It is protected, so subclasses
	 * can read it or swap it; a message sent after a swap goes to whichever Handler is stored when
	 * the callback runs, not when the request was sent.
	 */
	protected Handler hander;
	// 单次下载
	
	public final static int DOWNMESMISS_FAIL = 140072;
	public final static int DOWNMESMISS_SUCCESS = 140073;

	/**
	 * From 140000 through 140073 each number is used exactly once, and every pair keeps the fail
	 * code even and the success code one higher. For example, MESMISSION_QUERY_FAIL is 140068 and
	 * its success is 140069. A new pair should take unused values, because the Handler switches on
	 * these numbers alone.
	 */
	public final static int MESMISSION_QUERY_FAIL = 140068;
	public final static int MESMISSION_QUERY_SUCCESS = 140069;

	/**
	 * Reported by queryLineMatInfo; on success obj holds the raw "LINE_MAT" JSONObject, not a
	 * model object.
	 */
	public final static int QUERYMAT_FAIL = 140070;
	public final static int QUERYMAT_SUCCESS = 140071;

	// 获取产线与机器人的配置
	public final static int PROLINEROBOT_QUERY_SUCCESS = 140059;
	/**
	 * Reported by queryProLineRobot. Here the success code is 140059 and the fail code 140058,
	 * which still fits the even-fail, odd-success rule even though success is declared first.
	 */
	public final static int PROLINEROBOT_QUERY_FAIL = 140058;

	// 获取区域配置
	public final static int PROLINECFGMIS_AREACFMS_SUCCESS = 140057;
	public final static int PROLINECFGMIS_AREACFMS_FAIL = 140056;

	public final static int PROLINECFGMISS_DELETE_SUCCESS = 140055;
	public final static int PROLINECFGMISS_DELETE_FAIL = 140054;

	public final static int PROLINECFGMISS_SAVE_SUCCESS = 140053;
	public final static int PROLINECFGMISS_SAVE_FAIL = 140052;

	public final static int PROLINECFGMISS_GET_SUCCESS = 140051;
	public final static int PROLINECFGMISS_GET_FAIL = 140050;

	public final static int PROLINECFGMISS_QUERY_SUCCESS = 140049;
	public final static int PROLINECFGMISS_QUERY_FAIL = 140048;

	// 获取产线区域业务点
	public final static int PROLINE_AREABP_SUCCESS = 140047;
	public final static int PROLINE_AREABP_FAIL = 140046;

	// 获取产线区域列表
	public final static int PROLINE_AREAS_SUCCESS = 140045;
	public final static int PROLINE_AREAS_FAIL = 140044;

	// 获取生产线信息
	public final static int PROLINE_GETONE_FAIL = 140042;
	public final static int PROLINE_GETONE_SUCCESS = 140043;

	// 配置的机器人所有产线信息
	public final static int PROLINEROBOT_DELETE_SUCCESS = 140065;
	public final static int PROLINEROBOT_DELETE_FAIL = 140064;

	public final static int PROLINEROBOT_SAVE_SUCCESS = 140063;
	public final static int PROLINEROBOT_SAVE_FAIL = 140062;

	public final static int PROLINEROBOT_GET_SUCCESS = 140061;
	public final static int PROLINEROBOT_GET_FAIL = 140060;

	// 获取关联区域的机器人信息
	public final static int PROLINEROBOT_AREARBS_SUCCESS = 140067;
	public final static int PROLINEROBOT_AREARBS_FAIL = 140066;

	// 查询获取生产线信息
	public final static int PROLINE_SEARCH_FAIL = 140040;
	public final static int PROLINE_SEARCH_SUCCESS = 140041;

	// 删除生产线信息
	public final static int PROLINE_DELETE_FAIL = 140038;
	public final static int PROLINE_DELETE_SUCCESS = 140039;

	// 修改生产线信息
	public final static int PROLINE_UPDATE_FAIL = 140036;
	public final static int PROLINE_UPDATE_SUCCESS = 140037;

	// 新增生产线信息
	public final static int PROLINE_INSERT_FAIL = 140034;
	public final static int PROLINE_INSERT_SUCCESS = 140035;

	// 修改生产线物料信息
	public final static int LINEMATER_UPDATE_FAIL = 140030;
	public final static int LINEMATER_UPDATE_SUCCESS = 140031;

	// 新增生产线物料信息
	public final static int LINEMATER_INSERT_FAIL = 140028;
	public final static int LINEMATER_INSERT_SUCCESS = 140029;

	// 查询生产线物料信息
	public final static int LINEMATER_SEARCH_FAIL = 140026;
	public final static int LINEMATER_SEARCH_SUCCESS = 140027;

	// 获取生产线物料信息
	public final static int LINEMATER_GETONE_FAIL = 140024;
	public final static int LINEMATER_GETONE_SUCCESS = 140025;

	// 删除生产线物料信息
	public final static int LINEMATER_DELETE_FAIL = 140032;
	public final static int LINEMATER_DELETE_SUCCESS = 140033;

	// 获取物料信息
	public final static int MATER_GETONE_FAIL = 140022;
	public final static int MATER_GETONE_SUCCESS = 140023;

	// 修改当前配置物料信息
	public final static int MATER_UPDATE_FAIL = 140020;
	public final static int MATER_UPDATE_SUCCESS = 140021;

	// 删除当前配置物料信息
	public final static int MATER_DELETE_FAIL = 140018;
	public final static int MATER_DELETE_SUCCESS = 140019;

	// 新增物料信息
	public final static int MATER_INSERT_FAIL = 140016;
	public final static int MATER_INSERT_SUCCESS = 140017;

	// 查询获取物料信息
	public final static int MATER_SEARCH_FAIL = 140014;
	public final static int MATER_SEARCH_SUCCESS = 140015;

	// 获取生产线列表
	public final static int MATER_GETLINES_FAIL = 140012;
	/**
	 * Reported by getProLines, not by any material method; a Handler waiting for the full line
	 * list must test these two codes, and the fail name ends in GETLINES while the success name
	 * ends in GETLINE.
	 */
	public final static int MATER_GETLINE_SUCCESS = 140013;

	// 新增字典
	public final static int DICT_INSERT_FAIL = 140010;
	public final static int DICT_INSERT_SUCCESS = 140011;

	// 修改字典
	public final static int DICT_UPDATE_FAIL = 140008;
	public final static int DICT_UPDATE_SUCCESS = 140009;

	// 获取字典
	public final static int DICT_GETONE_FAIL = 140006;
	public final static int DICT_GETONE_SUCCESS = 140007;

	// 删除字典
	public final static int DICT_DELETE_FAIL = 140004;
	public final static int DICT_DELETE_SUCCESS = 140005;

	// 查询字典码表
	public final static int DICT_QUERY_FAIL = 140002;
	public final static int DICT_QUERY_SUCCESS = 140003;

	// 查询字典码表
	public final static int DICT_SEARCH_FAIL = 140200;
	/**
	 * These two are the only codes outside 140000–140073 and do not differ by one. They are
	 * reported by searchDictByCodes, whose success obj is the raw "DICTS" JSONArray, while
	 * queryDicts reports DICT_QUERY_* with a list of Dictionary objects.
	 */
	public final static int DICT_SEARCH_SUCCESS = 140300;

	// 查询
	public final static int DICTCODE_QUERY_SUCCESS = 140001;
	/**
	 * Reported by getDictCodes; on success obj is a List of DictionaryCode built from
	 * "DICT_CODES".
	 */
	public final static int DICTCODE_QUERY_FAIL = 140000;

	/**
	 * Stores references only and sends no request. Both values are read again each time a request
	 * is built or a reply arrives, so they must be set before the first call.
	 */
	public MesService(User user, Handler hander) {
		this.user = user;
		this.hander = hander;
	}
	
	/**
	 * Sends the line id, robot id and date range to the mesPlatform downMesMiss path. On success
	 * obj is the raw "RECORD" JSONObject from the reply; otherwise DOWNMESMISS_FAIL arrives with
	 * no payload.
	 */
	public void downMesMiss(int prolineId, int robotId, String dateFrom,String dateTo){
		 // The header comes back as a mutable JSONObject, and the request body is added to it
		 // under "data" so the command path and the arguments travel as one document.
		 JSONObject json = Protocol.getCmdHead("cdfskmes/mesPlatform/downMesMiss", user);
		 JSONObject data = new JSONObject();
		 data.put("PROLINE_ID", prolineId);
		 data.put("ROBOT_ID", robotId);
		 data.put("DATE_FROM", dateFrom);
		 data.put("DATE_TO", dateTo);
		 json.put("data", data); 
		 // sendMsg takes the serialized string; the callback object is the only route by which
		 // this method's outcome reaches the Handler.
		 SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {
			
				@Override
				public void dealResultOK(String rst) {
					// A null reply is handled before parsing, so JSONObject.parseObject is never
					// given null on this path.
					if (rst == null) {
						hander.sendEmptyMessage(DOWNMESMISS_FAIL);
					} else {
						// This local shadows the outer request object inside the anonymous class.
						// From here on it refers only to the reply.
						JSONObject json = JSONObject.parseObject(rst);
						// 请求成功
						if (json.getIntValue("result") == 0) {
							// After this reassignment json no longer holds the envelope but its
							// nested "data" object, so the "code" check below reads the inner
							// status, not the outer "result".
							json = json.getJSONObject("data");
							if (json.getIntValue("code") == 0) {
								// The nested record is passed on unchanged; the Handler must cast
								// obj to JSONObject and read its fields itself.
								JSONObject record = json.getJSONObject("RECORD");
										
								// Message.obtain takes a message from Android's global pool. After
								// sendMessage the Handler owns it, and it is recycled once
								// handled, so the sender must not keep or reuse msg.
								Message msg = Message.obtain();
								msg.obj = record;
								msg.what = DOWNMESMISS_SUCCESS;
								hander.sendMessage(msg);
							} else {
								// code 非0，不成功
								hander.sendEmptyMessage(DOWNMESMISS_FAIL);
							}
						} else {
							// reult 非0，不成功
							hander.sendEmptyMessage(DOWNMESMISS_FAIL);
						}
					}					
					
				}
				@Override
				public void dealResultFail() {
					// Called by the socket layer when it reports that the exchange failed. This
					// sends the same code as a rejected reply, so the Handler cannot tell a
					// transport failure from a server refusal.
					hander.sendEmptyMessage(DOWNMESMISS_FAIL);
				}
			});
	}
	
	/**
	 * Same request shape as downMesMiss plus a page number, sent to the queryMesMiss path. On
	 * success obj is the raw "RECORD" JSONObject, and paging fields, if any, are left inside it
	 * for the caller.
	 */
	public void queryMessMission(int prolineId, int robotId, String dateFrom,String dateTo,int pageNum){
		 JSONObject json = Protocol.getCmdHead("cdfskmes/mesPlatform/queryMesMiss", user);
		 JSONObject data = new JSONObject();
		 data.put("PROLINE_ID", prolineId);
		 data.put("ROBOT_ID", robotId);
		 data.put("DATE_FROM", dateFrom);
		 data.put("DATE_TO", dateTo);
		 // The page number is sent as given, with no range check; whether the first page is 0 or 1
		 // is decided by the server.
		 data.put("PAGE_NUM",pageNum);
		 json.put("data", data); 
		 SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {
			
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MESMISSION_QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
						// The record is forwarded whole, exactly as in downMesMiss; only the what
						// code differs.
						JSONObject record = json.getJSONObject("RECORD");
									
								Message msg = Message.obtain();
								msg.obj = record;
								msg.what = MESMISSION_QUERY_SUCCESS;
								hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MESMISSION_QUERY_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MESMISSION_QUERY_FAIL);
					}
				}			
					
				}
				@Override
				public void dealResultFail() {
					hander.sendEmptyMessage(MESMISSION_QUERY_FAIL);
				}
			});
	}

	/**
	 * Requests the robot configuration for a line from queryProLineRobot. The argument is named
	 * areaId but is sent under the key "PROLINE_ID". On success obj is a List of ProLineRobot
	 * built from the "PROLINE_ROBOTS" array.
	 */
	public void queryProLineRobot(int areaId) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/queryProLineRobot", user);
		JSONObject data = new JSONObject();
		// The key is PROLINE_ID whatever the parameter name says; the server reads the value as a
		// line id.
		data.put("PROLINE_ID", areaId);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINEROBOT_QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							List<ProLineRobot> prs = new ArrayList<ProLineRobot>();
							// The array is looked up by name again on every pass and in the body;
							// both lookups return the same array from the parsed reply. An empty
							// array yields an empty list, still sent as
							// PROLINEROBOT_QUERY_SUCCESS.
							for (int i = 0; i < json.getJSONArray(
									"PROLINE_ROBOTS").size(); i++) {
								prs.add(new ProLineRobot(json.getJSONArray(
										"PROLINE_ROBOTS").getJSONObject(i)));
							}
							Message msg = Message.obtain();
							// Elements keep the server's order, because each is appended at index
							// i.
							msg.obj = prs;
							msg.what = PROLINEROBOT_QUERY_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINEROBOT_QUERY_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINEROBOT_QUERY_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINEROBOT_QUERY_FAIL);
			}
		});
	}

	// 获取区域机器人
	public void getAreaRobots(int areaId) {
		// Sends the area id under "AREA_ID" to getAreaRobots. Unlike most list queries here, the
		// success obj is the raw "ROBOTS" JSONArray, not a list of model objects, so the Handler
		// must cast it to JSONArray.
		JSONObject json = Protocol.getCmdHead("cdfskmes/mes/getAreaRobots",
				user);
		JSONObject data = new JSONObject();
		data.put("AREA_ID", areaId);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINEROBOT_AREARBS_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							// Passed without copying or wrapping; it is part of the parsed reply
							// tree, and no other code here holds a reference to it.
							msg.obj = json.getJSONArray("ROBOTS");
							msg.what = PROLINEROBOT_AREARBS_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINEROBOT_AREARBS_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINEROBOT_AREARBS_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINEROBOT_AREARBS_FAIL);
			}
		});
	}

	/**
	 * Sends a line id under "PROLINE_ID" to getAreaCfgMiss. On success obj is the raw
	 * "AREA_CFGMISS" JSONArray, reported with PROLINECFGMIS_AREACFMS_SUCCESS (note the single S in
	 * CFGMIS).
	 */
	public void getAreaCfgMiss(int proLineId) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getAreaCfgMiss", user);
		JSONObject data = new JSONObject();
		data.put("PROLINE_ID", proLineId);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINECFGMIS_AREACFMS_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							// Like getAreaRobots, this passes a JSONArray rather than a typed
							// list; a Handler that treats obj as a List of ProLineCfgMiss would
							// fail on the cast.
							msg.obj = json.getJSONArray("AREA_CFGMISS");
							msg.what = PROLINECFGMIS_AREACFMS_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINECFGMIS_AREACFMS_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINECFGMIS_AREACFMS_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINECFGMIS_AREACFMS_FAIL);
			}
		});
	}

	/**
	 * Fetches one robot configuration by its record id, sent under "ID". On success obj is a
	 * single ProLineRobot built from "PROLINE_ROBOT".
	 */
	public void getProLineRobot(int id) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getProLineRobot", user);
		JSONObject data = new JSONObject();
		data.put("ID", id);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINEROBOT_GET_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							// The constructor receives whatever object sits under PROLINE_ROBOT,
							// including null if the key is absent; how it handles null depends on
							// ProLineRobot.
							msg.obj = new ProLineRobot(
									json.getJSONObject("PROLINE_ROBOT"));
							msg.what = PROLINEROBOT_GET_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINEROBOT_GET_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINEROBOT_GET_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINEROBOT_GET_FAIL);
			}
		});
	}

	/**
	 * Sends the whole robot configuration, serialized by its own toJson, to saveProLineRobot.
	 * Success carries no payload, so a caller that needs the stored record or a new id must query
	 * again.
	 */
	public void saveProLineRobot(ProLineRobot proLineRobot) {
		JSONObject json = Protocol.getCmdHead("cdfskmes/mes/saveProLineRobot",
				user);
		JSONObject data = new JSONObject();
		// toJson runs now, on the caller's thread, so the object's state at this moment is what is
		// sent; later edits to proLineRobot do not affect this request.
		data.put("PROLINE_ROBOT", proLineRobot.toJson());

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINEROBOT_SAVE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							// sendEmptyMessage sets only what; obj stays null for save, delete,
							// insert and update results.
							hander.sendEmptyMessage(PROLINEROBOT_SAVE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINEROBOT_SAVE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINEROBOT_SAVE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINEROBOT_SAVE_FAIL);
			}
		});
	}

	/**
	 * Builds the same "PROLINE_ROBOT" body as saveProLineRobot; only the path and the reported
	 * codes differ, so the server picks the record to remove from the fields inside the serialized
	 * object.
	 */
	public void delProLineRobot(ProLineRobot proLineRobot) {
		JSONObject json = Protocol.getCmdHead("cdfskmes/mes/delProLineRobot",
				user);
		JSONObject data = new JSONObject();
		data.put("PROLINE_ROBOT", proLineRobot.toJson());

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINEROBOT_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINEROBOT_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINEROBOT_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINEROBOT_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINEROBOT_DELETE_FAIL);
			}
		});
	}

	/**
	 * Lists the configuration entries of one line via queryLineCfgMiss. Each element of
	 * "CFGMISSES" becomes a ProLineCfgMiss, and the list is sent with
	 * PROLINECFGMISS_QUERY_SUCCESS.
	 */
	public void queryLineCfgMiss(int proLineId) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/queryLineCfgMiss", user);
		JSONObject data = new JSONObject();
		data.put("PROLINE_ID", proLineId);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINECFGMISS_QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray records = json
									.getJSONArray("CFGMISSES");
							List<ProLineCfgMiss> plcms = new ArrayList<ProLineCfgMiss>();
							// With zero records the loop does not run and an empty list is still
							// reported as success, so "no entries" and "query failed" remain
							// distinct for the Handler.
							for (int i = 0; i < records.size(); i++) {
								plcms.add(new ProLineCfgMiss(records
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = plcms;
							msg.what = PROLINECFGMISS_QUERY_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINECFGMISS_QUERY_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINECFGMISS_QUERY_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINECFGMISS_QUERY_FAIL);
			}
		});
	}

	/**
	 * Takes a line id, not a record id, and sends it under "PROLINE_ID"; the reply's single
	 * "CFGMISS" object becomes one ProLineCfgMiss in obj.
	 */
	public void getLineCfgMiss(int proLineId) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getLineCfgMiss", user);
		JSONObject data = new JSONObject();
		data.put("PROLINE_ID", proLineId);

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINECFGMISS_GET_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							msg.obj = new ProLineCfgMiss(
									json.getJSONObject("CFGMISS"));
							msg.what = PROLINECFGMISS_GET_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINECFGMISS_GET_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINECFGMISS_GET_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINECFGMISS_GET_FAIL);
			}
		});
	}

	/**
	 * Wraps the serialized entry under "CFGMISS", the same key getLineCfgMiss reads from replies,
	 * and reports only success or failure.
	 */
	public void saveLineCfgMiss(ProLineCfgMiss proLineCfgMiss) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/saveLineCfgMiss", user);
		JSONObject data = new JSONObject();
		data.put("CFGMISS", proLineCfgMiss.toJson());

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINECFGMISS_SAVE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINECFGMISS_SAVE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINECFGMISS_SAVE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINECFGMISS_SAVE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINECFGMISS_SAVE_FAIL);
			}
		});
	}

	/**
	 * Same body as saveLineCfgMiss with the delLineCfgMiss path; the record to delete is
	 * identified only by fields inside the serialized entry.
	 */
	public void delLineCfgMiss(ProLineCfgMiss proLineCfgMiss) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/delLineCfgMiss", user);
		JSONObject data = new JSONObject();
		data.put("CFGMISS", proLineCfgMiss.toJson());

		json.put("data", data);

		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINECFGMISS_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINECFGMISS_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINECFGMISS_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINECFGMISS_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINECFGMISS_DELETE_FAIL);
			}
		});
	}

	/**
	 * 根据编码查询字典信息
	 * 
	 * @param codes
	 *            编码
	 */
	public void searchDictByCodes(JSONArray codes) {
		// Despite the path queryDict, this sends a caller-built array of codes under "DICT_CODES".
		// The success obj is the raw "DICTS" JSONArray with the what code DICT_SEARCH_SUCCESS.
		JSONObject json = Protocol.getCmdHead("cdfskmes/mes/queryDict",
				user);
		JSONObject data = new JSONObject();
		// The array is placed into the request as is, so its elements must already have the form
		// the server expects; an empty array is sent unchanged.
		data.put("DICT_CODES", codes);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_SEARCH_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							// 取出编码码表
							com.alibaba.fastjson.JSONArray dictsJson = json
									.getJSONArray("DICTS");

							Message msg = Message.obtain();
							// Not converted into Dictionary objects, unlike queryDicts, so each
							// element is read straight from JSON by the Handler.
							msg.obj = dictsJson;
							msg.what = DICT_SEARCH_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_SEARCH_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_SEARCH_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_SEARCH_FAIL);
			}
		});
	}

	/**
	 * 获取物料信息
	 * 
	 * @param id
	 *            物料ID
	 */
	public void getMaterial(int id) {
		// Sends a material id under "ID" and wraps the reply's "MATERIAL" object in a Material for
		// obj.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getMaterial", user);
		JSONObject data = new JSONObject();
		data.put("ID", id);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MATER_GETONE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							msg.obj = new Material(
									json.getJSONObject("MATERIAL"));
							msg.what = MATER_GETONE_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_GETONE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_GETONE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_GETONE_FAIL);
			}
		});
	}

	/**
	 * 查询物料信息
	 * 
	 * @param key
	 *            查询条件
	 * 
	 */
	public void searchMaterials(String key) {
		// Sends the search text under "KEY" to searchMaterials. Null or empty text is forwarded as
		// given, and the server decides what such a key matches.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/searchMaterials", user);
		JSONObject data = new JSONObject();
		data.put("KEY", key);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MATER_SEARCH_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray materialsJson = json
									.getJSONArray("MATERIALS");
							List<Material> materials = new ArrayList<Material>();
							// Each array element becomes one Material in reply order; an empty
							// "MATERIALS" array yields an empty list reported as
							// MATER_SEARCH_SUCCESS.
							for (int i = 0; i < materialsJson.size(); i++) {
								materials.add(new Material(materialsJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = materials;
							msg.what = MATER_SEARCH_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_SEARCH_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_SEARCH_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_SEARCH_FAIL);
			}
		});
	}

	/**
	 * 插入物料信息
	 * 
	 * @param m
	 *            物料
	 */
	public void insertMaterial(Material m) {
		// Sends the material, serialized by its toJson, under "MATERIAL". Success has no payload,
		// so any id assigned by the server is not returned here.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/insertMaterial", user);
		JSONObject data = new JSONObject();
		data.put("MATERIAL", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MATER_INSERT_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(MATER_INSERT_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_INSERT_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_INSERT_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_INSERT_FAIL);
			}
		});
	}

	/**
	 * 删除物料信息
	 * 
	 * @param m
	 *            物料
	 */
	public void deleteMaterial(Material m) {
		// Same "MATERIAL" body as insert and update, sent to deleteMaterial; success means the
		// server accepted the request, and the caller's list is not updated here.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/deleteMaterial", user);
		JSONObject data = new JSONObject();
		data.put("MATERIAL", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MATER_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(MATER_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_DELETE_FAIL);
			}
		});
	}

	/**
	 * 修改物料信息
	 * 
	 * @param m
	 *            物料
	 */
	public void updateMaterial(Material m) {
		// Sends the full serialized material to updateMaterial; the server receives every field
		// toJson writes, not only the changed ones.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/updateMaterial", user);
		JSONObject data = new JSONObject();
		data.put("MATERIAL", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MATER_UPDATE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(MATER_UPDATE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_UPDATE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_UPDATE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_UPDATE_FAIL);
			}
		});
	}

	/**
	 * 获取产线信息
	 * 
	 * @param id
	 *            产线ID
	 */
	public void getProLine(int id) {
		// Fetches one line by id, sent under "ID", and wraps "PRO_LINE" in a ProLine.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getProLine", user);
		JSONObject data = new JSONObject();
		data.put("ID", id);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_GETONE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							// The reply key here is "PRO_LINE" with an underscore, matching
							// insert, update and delete, while robot and configuration calls use
							// "PROLINE" without one.
							msg.obj = new ProLine(json.getJSONObject("PRO_LINE"));
							msg.what = PROLINE_GETONE_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_GETONE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_GETONE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_GETONE_FAIL);
			}
		});
	}

	/**
	 * 获取产线区域业务点信息
	 * 
	 * @param areaId
	 *            区域ID
	 */
	public void getProLineBussPoint(int areaId) {
		// Sends an area id under "AREA_ID" and builds a list of BussPoint from "BUSS_POINTS".
		// BussPoint comes from the shared model package, not from this package.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getProLineBussPoint", user);
		JSONObject data = new JSONObject();
		data.put("AREA_ID", areaId);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_AREABP_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray bussPointsJson = json
									.getJSONArray("BUSS_POINTS");
							List<BussPoint> bussPoints = new ArrayList<BussPoint>();
							// One BussPoint per element, in server order; an empty array gives an
							// empty list with PROLINE_AREABP_SUCCESS.
							for (int i = 0; i < bussPointsJson.size(); i++) {
								bussPoints.add(new BussPoint(bussPointsJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = bussPoints;
							msg.what = PROLINE_AREABP_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_AREABP_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_AREABP_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_AREABP_FAIL);
			}
		});
	}

	/**
	 * 获取产线区域信息
	 */
	public void getProLineAreas() {
		// Takes no argument and lists every area from getProLineAreas, each element of "AREAS"
		// becoming an Area.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getProLineAreas", user);
		// Sent empty rather than left out, so the request keeps the same shape as every other
		// call.
		JSONObject data = new JSONObject();

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_AREAS_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray areasJson = json
									.getJSONArray("AREAS");
							List<Area> areas = new ArrayList<Area>();
							for (int i = 0; i < areasJson.size(); i++) {
								areas.add(new Area(areasJson.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = areas;
							msg.what = PROLINE_AREAS_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_AREAS_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_AREAS_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_AREAS_FAIL);
			}
		});
	}

	/**
	 * 获取产线信息
	 */
	public void queryProLines(int proLineId) {
		// Sends the id under "PRO_LINE_ID", a different key from the "PROLINE_ID" used elsewhere,
		// to queryProLines. The reply's "PRO_LINES" array becomes a list of ProLine reported with
		// PROLINE_SEARCH_SUCCESS.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/queryProLines", user);
		JSONObject data = new JSONObject();
		data.put("PRO_LINE_ID", proLineId);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_SEARCH_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray proLinesJson = json
									.getJSONArray("PRO_LINES");
							List<ProLine> proLines = new ArrayList<ProLine>();
							for (int i = 0; i < proLinesJson.size(); i++) {
								proLines.add(new ProLine(proLinesJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = proLines;
							msg.what = PROLINE_SEARCH_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_SEARCH_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_SEARCH_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_SEARCH_FAIL);
			}
		});
	}

	/**
	 * 获取产线信息
	 */
	public void getProLines() {
		// Parses the reply exactly like queryProLines but sends an empty body to getProLines and
		// reports MATER_GETLINE_SUCCESS or MATER_GETLINES_FAIL. A Handler can therefore tell the
		// full line list apart from a filtered search.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getProLines", user);
		JSONObject data = new JSONObject();

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					// Every failure path of this method uses MATER_GETLINES_FAIL, never
					// PROLINE_SEARCH_FAIL.
					hander.sendEmptyMessage(MATER_GETLINES_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray proLinesJson = json
									.getJSONArray("PRO_LINES");
							List<ProLine> proLines = new ArrayList<ProLine>();
							for (int i = 0; i < proLinesJson.size(); i++) {
								proLines.add(new ProLine(proLinesJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = proLines;
							msg.what = MATER_GETLINE_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(MATER_GETLINES_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(MATER_GETLINES_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MATER_GETLINES_FAIL);
			}
		});
	}

	/**
	 * 获取所有编码信息
	 */
	public void getDictCodes() {
		// Lists every dictionary code with an empty body. The path is spelled getDoctCodes, and
		// the server must match that exact string.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getDoctCodes", user);
		JSONObject data = new JSONObject();

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICTCODE_QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							// 取出编码码表
							com.alibaba.fastjson.JSONArray dictsJson = json
									.getJSONArray("DICT_CODES");
							// Each element of "DICT_CODES" becomes a DictionaryCode, kept separate
							// from the Dictionary entries that queryDicts returns.
							List<DictionaryCode> dicts = new ArrayList<DictionaryCode>();
							for (int i = 0; i < dictsJson.size(); i++) {
								dicts.add(new DictionaryCode(dictsJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = dicts;
							msg.what = DICTCODE_QUERY_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICTCODE_QUERY_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICTCODE_QUERY_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICTCODE_QUERY_FAIL);
			}
		});
	}

	/**
	 * 码表查询，根据编码查询码表
	 * 
	 * @param code
	 *            编码
	 */
	public void queryDicts(String code) {
		// Picks one of two server paths from the argument. Both branches read the reply the same
		// way, from "DICTS" into a list of Dictionary sent with DICT_QUERY_SUCCESS.
		JSONObject json;
		JSONObject data = new JSONObject();

		// null and "" both take the first branch. For example, code "" has length 0 and sends
		// getDicts with an empty body, while code "A" has length 1 and sends getDictsByCode with
		// DICT_CODE "A". A string of only spaces has length above 0 and takes the second branch.
		if (code == null || code.length() < 1) {
			// 没有编码，查询所有
			json = Protocol.getCmdHead("cdfskmes/mes/getDicts", user);
		} else {
			// 有编码，查询编码下的所有数据字典
			json = Protocol.getCmdHead(
					"cdfskmes/mes/getDictsByCode", user);
			// Only the filtered branch writes DICT_CODE, so the unfiltered request carries an
			// empty data object.
			data.put("DICT_CODE", code);
		}

		// The header is created inside the branch, so the body can be attached only once the path
		// is fixed.
		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							// 取出编码码表
							com.alibaba.fastjson.JSONArray dictsJson = json
									.getJSONArray("DICTS");
							List<Dictionary> dicts = new ArrayList<Dictionary>();
							for (int i = 0; i < dictsJson.size(); i++) {
								dicts.add(new Dictionary(dictsJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = dicts;
							msg.what = DICT_QUERY_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_QUERY_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_QUERY_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_QUERY_FAIL);
			}
		});
	}

	/**
	 * 新增字典库
	 * 
	 * @param dic
	 *            字典对象
	 */
	public void insertDict(Dictionary dic) {
		// Sends the dictionary entry, serialized by its toJson, under "DICT"; getDictById reads
		// replies under the same key.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/insertDict", user);
		JSONObject data = new JSONObject();
		data.put("DICT", dic.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_INSERT_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(DICT_INSERT_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_INSERT_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_INSERT_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_INSERT_FAIL);
			}
		});

	}

	/**
	 * 根据ＩＤ获取字典库
	 * 
	 * @param id
	 *            字典ID
	 */
	public void getDictById(int id) {
		// The id goes under "DICT_ID" here, not the plain "ID" used by getMaterial and getProLine.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getDictById", user);
		JSONObject data = new JSONObject();
		data.put("DICT_ID", id);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_GETONE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							msg.obj = new Dictionary(json.getJSONObject("DICT"));
							msg.what = DICT_GETONE_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_GETONE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_GETONE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_GETONE_FAIL);
			}
		});
	}

	/**
	 * 编辑字典
	 * 
	 * @param dic
	 *            字典对象
	 */
	public void updateDict(Dictionary dic) {
		// Same "DICT" body as insertDict, sent to updateDict; the server finds the entry to change
		// from fields inside the serialized object.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/updateDict", user);
		JSONObject data = new JSONObject();
		data.put("DICT", dic.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_UPDATE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(DICT_UPDATE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_UPDATE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_UPDATE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_UPDATE_FAIL);
			}
		});
	}

	/**
	 * 删除字典库
	 * 
	 * @param dic
	 *            字典对象
	 */
	public void deleteDict(Dictionary dic) {
		// Sends the whole entry, not only its id, to deleteDict; success carries no payload.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/deleteDict", user);
		JSONObject data = new JSONObject();
		data.put("DICT", dic.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DICT_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(DICT_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(DICT_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(DICT_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DICT_DELETE_FAIL);
			}
		});
	}

	/**
	 * 获取生产线物料信息
	 * 
	 * @param id
	 *            ID id
	 */
	public void getLineMaterials(int id) {
		// Despite the plural name, this fetches one record: it sends "LINE_MATERIAL_ID" to the
		// singular getLineMaterial path and wraps "LINE_MATERIAL" in one LineMaterial.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/getLineMaterial", user);
		JSONObject data = new JSONObject();
		data.put("LINE_MATERIAL_ID", id);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(LINEMATER_GETONE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							msg.obj = new LineMaterial(
									json.getJSONObject("LINE_MATERIAL"));
							msg.what = LINEMATER_GETONE_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(LINEMATER_GETONE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(LINEMATER_GETONE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(LINEMATER_GETONE_FAIL);
			}
		});
	}

	/**
	 * 查询生产线物料信息
	 * 
	 * @param lineId
	 *            生产线ID
	 */
	public void queryLineMaterials(int lineId) {
		// Lists a line's materials by "LINE_ID", a third key spelling for a line id.
		// "LINE_MATERIALS" becomes a list of LineMaterial sent with LINEMATER_SEARCH_SUCCESS.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/queryLineMaterials", user);
		JSONObject data = new JSONObject();
		data.put("LINE_ID", lineId);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(LINEMATER_SEARCH_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							com.alibaba.fastjson.JSONArray lineMaterialsJson = json
									.getJSONArray("LINE_MATERIALS");
							List<LineMaterial> lineMaterials = new ArrayList<LineMaterial>();
							// One LineMaterial per element; an empty array gives an empty list,
							// still reported as success.
							for (int i = 0; i < lineMaterialsJson.size(); i++) {
								lineMaterials.add(new LineMaterial(lineMaterialsJson
										.getJSONObject(i)));
							}

							Message msg = Message.obtain();
							msg.obj = lineMaterials;
							msg.what = LINEMATER_SEARCH_SUCCESS;
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(LINEMATER_SEARCH_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(LINEMATER_SEARCH_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(LINEMATER_SEARCH_FAIL);
			}
		});
	}

	/**
	 * Serializes the record under "LINE_MATERIAL", the key getLineMaterials reads, and reports
	 * only LINEMATER_INSERT_SUCCESS or LINEMATER_INSERT_FAIL.
	 */
	public void insertLineMaterials(LineMaterial mater) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/insertLineMaterials", user);
		JSONObject data = new JSONObject();
		data.put("LINE_MATERIAL", mater.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(LINEMATER_INSERT_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(LINEMATER_INSERT_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(LINEMATER_INSERT_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(LINEMATER_INSERT_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(LINEMATER_INSERT_FAIL);
			}
		});
	}

	/**
	 * Same body as the insert call, sent to updateLineMaterials; the server receives every field
	 * the record's toJson writes.
	 */
	public void updateLineMaterials(LineMaterial mater) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/updateLineMaterials", user);
		JSONObject data = new JSONObject();
		data.put("LINE_MATERIAL", mater.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(LINEMATER_UPDATE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(LINEMATER_UPDATE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(LINEMATER_UPDATE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(LINEMATER_UPDATE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(LINEMATER_UPDATE_FAIL);
			}
		});
	}

	/**
	 * Sends the full record to deleteLineMaterials; refreshing the caller's list after success is
	 * left to a new queryLineMaterials call.
	 */
	public void deleteLineMaterials(LineMaterial mater) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/deleteLineMaterials", user);
		JSONObject data = new JSONObject();
		data.put("LINE_MATERIAL", mater.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(LINEMATER_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(LINEMATER_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(LINEMATER_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(LINEMATER_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(LINEMATER_DELETE_FAIL);
			}
		});
	}

	/**
	 * 新增产线基础信息
	 * 
	 * @param m
	 *            产线对象
	 */
	public void insertProLine(ProLine m) {
		// Sends the line under "PRO_LINE" to insertProLine; a newly assigned id is not returned,
		// since success carries no payload.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/insertProLine", user);
		JSONObject data = new JSONObject();
		data.put("PRO_LINE", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_INSERT_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINE_INSERT_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_INSERT_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_INSERT_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_INSERT_FAIL);
			}
		});
	}

	/**
	 * 删除产线基础信息
	 * 
	 * @param m
	 *            产线对象
	 */
	public void deleteProLine(ProLine m) {
		// Same "PRO_LINE" body as insert and update; the server picks the line to delete from
		// fields inside the serialized object.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/deleteProLine", user);
		JSONObject data = new JSONObject();
		data.put("PRO_LINE", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_DELETE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINE_DELETE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_DELETE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_DELETE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_DELETE_FAIL);
			}
		});
	}

	/**
	 * 更新产线基础信息
	 * 
	 * @param m
	 *            产线对象
	 */
	public void updateProLine(ProLine m) {
		// Sends the full serialized line to updateProLine and reports PROLINE_UPDATE_SUCCESS or
		// PROLINE_UPDATE_FAIL with no payload.
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mes/updateProLine", user);
		JSONObject data = new JSONObject();
		data.put("PRO_LINE", m.toJson());

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(PROLINE_UPDATE_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							hander.sendEmptyMessage(PROLINE_UPDATE_SUCCESS);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(PROLINE_UPDATE_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(PROLINE_UPDATE_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(PROLINE_UPDATE_FAIL);
			}
		});
	}

	/**
	 * The only method that puts a user field into the body as well as the header: it sends the
	 * login name under "ACCOUNT" with the line id to the mesPlatform queryLineMatInfo path. On
	 * success obj is the raw "LINE_MAT" JSONObject.
	 */
	public void queryLineMatInfo(int proLineId) {
		JSONObject json = Protocol.getCmdHead(
				"cdfskmes/mesPlatform/queryLineMatInfo", user);
		JSONObject data = new JSONObject();
		// Read from the user at call time; the value sent is the user's login name at this moment.
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);

		json.put("data", data);
		SocketClient.sendMsg(json.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(QUERYMAT_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// 请求成功
					if (json.getIntValue("result") == 0) {
						json = json.getJSONObject("data");
						if (json.getIntValue("code") == 0) {
							Message msg = Message.obtain();
							// Setting what before obj makes no difference; both must be set before
							// sendMessage hands the message to the Handler.
							msg.what = QUERYMAT_SUCCESS;
							// Passed unconverted, so the Handler must cast obj to JSONObject; this
							// matches the two mission methods and differs from the typed model
							// objects most get methods return.
							msg.obj = json.getJSONObject("LINE_MAT");
							hander.sendMessage(msg);
						} else {
							// code 非0，不成功
							hander.sendEmptyMessage(QUERYMAT_FAIL);
						}
					} else {
						// reult 非0，不成功
						hander.sendEmptyMessage(QUERYMAT_FAIL);
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERYMAT_FAIL);
			}
		});
	}
}
