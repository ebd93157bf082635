/*
 * Builds mission-query commands for the backend socket and turns each reply into a message on the
 * Handler given to the constructor. querySum asks for the total number of missions matching the
 * filters. query asks for one batch of mission records, using the same filters plus paging values.
 * Both report success or failure only by message code. getAreaNames turns an area list into
 * spinner labels, with an all-areas entry first.
 */
package com.yh.infogo.app.mq;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.main.ApiService;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.List;

/**
 * 派发记录查询算法
 *
 */
public class MissQueryService extends ApiService {

	/**
	 * Codes carried in Message.what to the caller's Handler, one FAIL/SUCCESS pair per request
	 * kind. The caller's switch must use these same values.
	 */
	public final static int QUERY_FAIL = 170000;// 查询失败
	public final static int QUERY_SUCCESS = 170001;// 查询成功

	public final static int GETAREA_FAIL = 170002;// 获取区域失败
	public final static int GETAREA_SUCCESS = 170003;// 获取区域成功

	public final static int QUERY_SUM_FAIL = 170004;// 查询数量失败
	public final static int QUERY_SUM_SUCCESS = 170005;// 查询数量成功

	public MissQueryService(User user, Handler hander) {
		super(user, hander);
	}

	/**
	 * 后台查询任务总数
	 * @param areaCode
	 * @param missSrc
	 * @param missionStatus
	 * @param date_from
	 * @param date_to
	 */
	public void querySum(String areaCode, String missSrc,
							  int missionStatus, String date_from, String date_to
	) {
		// The filter fields match those of query, so the count and the pages describe the same
		// result set. An empty missSrc or areaCode and a status of -1 are passed through
		// unchanged; the activity sets these when its spinners are on the all entry.
		JSONObject cmdHead = Protocol.getCmdHead("dis/mission/queryMissionSum", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		data.put("mission_src", missSrc);
		data.put("area_code", areaCode);
		data.put("date_from", date_from);
		data.put("date_to", date_to);
		data.put("status", missionStatus);

		cmdHead.put("data", data);
		SocketClient.sendMsg(cmdHead.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String receiveMsg) {
				// A reply fails at three levels: null text, a non-zero top-level result, or a
				// non-zero code inside data. Each sends QUERY_SUM_FAIL with no payload, as a
				// transport failure does, so the receiver cannot tell them apart.
				if (receiveMsg == null) {
					hander.sendEmptyMessage(QUERY_SUM_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(receiveMsg);
					int result = json.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(QUERY_SUM_FAIL);
					} else {
						JSONObject data = json.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(QUERY_SUM_FAIL);
						} else {
							int maxNum = data.getIntValue("MISSION_SUM");
							Message msg = Message.obtain();
							// The count travels boxed as an Integer in msg.obj, and the activity
							// casts it back, so the type must stay Integer.
							msg.obj = Integer.valueOf(maxNum);
							msg.what = QUERY_SUM_SUCCESS;
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERY_SUM_FAIL);
			}
		});

	}
	
	/**
	 * 查询指定页码的数据
	 * @param areaCode
	 * @param missSrc
	 * @param missionStatus
	 * @param date_from
	 * @param date_to
	 */
	public void query(String areaCode, String missSrc,
					  int missionStatus, String date_from, String date_to,
					  int maxNum,int currentPage,int pageNum) {
		// Same filters as querySum plus three paging values. The activity passes its cards-per-row
		// count as line_num, its page counter starting at 0, and 3 for page_num.
		JSONObject cmdHead = Protocol.getCmdHead("dis/mission/queryMission", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		data.put("mission_src", missSrc);
		data.put("area_code", areaCode);
		data.put("date_from", date_from);
		data.put("date_to", date_to);
		data.put("status", missionStatus);
		data.put("line_num", maxNum);// 一页条目数
		data.put("page_no", currentPage);// 第几页
		data.put("page_num", pageNum);// 一次几页

		cmdHead.put("data", data);
		SocketClient.sendMsg(cmdHead.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String receiveMsg) {
				if (receiveMsg == null) {
					hander.sendEmptyMessage(QUERY_FAIL);
				} else {
					JSONObject json = JSONObject.parseObject(receiveMsg);
					int result = json.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(QUERY_FAIL);
					} else {
						JSONObject data = json.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(QUERY_FAIL);
						} else {
							// The MISSIONS array is handed on unchanged and may be null or empty;
							// the activity treats that as the end of the results.
							JSONArray mop = data.getJSONArray("MISSIONS");
							Message msg =Message.obtain();
							msg.obj = mop;
							msg.what = QUERY_SUCCESS;
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERY_FAIL);
			}
		});
	}


	public String[] getAreaNames(List<Area> areas) {
		// Index 0 is the all-areas label and area k sits at index k+1, which is why the activity's
		// area listener subtracts one from the position. An empty list yields a one-entry array.
		String[] areaNames = new String[areas.size() + 1];
		areaNames[0] = "--所有区域--";
		int i = 1;
		for (Area a : areas) {
			areaNames[i] = a.getName();
			i = i + 1;
		}
		return areaNames;
	}
}
