/*
 * Builds JSON commands to add, modify, fetch, delete and query business points and to list areas,
 * sends each through SocketClient, and reports the outcome to the Handler given at construction as
 * a Message whose what is one of the paired fail/success codes. Each reply callback checks for a
 * null reply, then a top-level result of 0, and, in every request except the query, a data.code of
 * 0 before posting success. Parsed results ride in msg.obj: a List<Area> for the area list and the
 * query, or a single BussPoint. The remaining public helpers work on already-loaded lists, turning
 * areas and point types into name arrays and finding an area by name or id.
 */
package com.yh.infogo.app.cm;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.POINT_TYPE;
import com.yh.infogo.app.User;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussLine;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

public class CfgBussPService {
	/**
	 * Codes run from 60000 to 60011 in fail/success pairs; the query uses the
	 * GETBP_ERROR/GETBP_SUCCESS pair, and the single-point fetch uses the GETBP_ONE pair.
	 */
	public static final int MSG_GETBP_ERROR = 60000;
	public static final int MSG_GETBP_SUCCESS = 60001;
	public static final int MSG_DELBP_FAIL = 60002;
	public static final int MSG_DELBP_SUCCESS = 60003;
	public static final int MSG_GETBP_ONE_FAIL = 60004;
	public static final int MSG_GETBP_ONE_SUCCESS = 60005;
	public static final int MSG_GETAREAS_FAIL = 60006;
	public static final int MSG_GETAREAS_SUCCESS = 60007;
	public static final int MSG_UPDATEBP_FAIL = 60008;
	public static final int MSG_UPDATEBP_SUCCESS = 60009;
	public static final int MSG_ADDBP_FAIL = 60010;
	public static final int MSG_ADDBP_SUCCESS = 60011;
	private User user;
	/**
	 * Every request callback posts its result through this handler, and the constructor does not
	 * check it for null.
	 */
	private Handler hander;

	public CfgBussPService(User user, Handler h) {
		this.user = user;
		this.hander = h;
	}

	/**
	 * Sends every editable field but no ID, unlike updateBussPoint; bp.getType() must be non-null
	 * because its code is read while the command is built.
	 */
	public void addBussPoint(BussPoint bp) {
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/addpoint", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		JSONObject pj = new JSONObject();
		pj.put("POINT_CODE", bp.getCode());
		pj.put("POINT_NAME", bp.getName());
		pj.put("POINT_NAME_MAP", bp.getNameMap());
		pj.put("POINT_TYPE", bp.getType().getType());
		pj.put("POINT_DESC", bp.getDesc());
		pj.put("AREA_ID", bp.getAreaId());
		pj.put("NOMISS_WATITIME", bp.getNoMissWaitTime());
		data.put("BUSS_POINT", pj);
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		// The reply is checked in three stages: a null string, a non-zero top-level result, then a
		// non-zero data.code; any failing stage posts MSG_ADDBP_FAIL with no payload.
		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_ADDBP_FAIL);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_ADDBP_FAIL);
						return;
					}
					JSONObject data = bpsJson.getJSONObject("data");
					// getIntValue yields 0 when code is absent, so a reply with data but no code
					// counts as success.
					if (data.getIntValue("code") != 0) {
						hander.sendEmptyMessage(MSG_ADDBP_FAIL);
						return;
					} else {
						hander.sendEmptyMessage(MSG_ADDBP_SUCCESS);
						return;
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_ADDBP_FAIL);
			}
		});
	}

	/**
	 * Same payload as addBussPoint plus ID, which picks the record to modify.
	 */
	public void updateBussPoint(BussPoint bp) {
		JSONObject cmd = Protocol
				.getCmdHead("cfg/busspoint/modifypoint", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		JSONObject pj = new JSONObject();
		pj.put("ID", bp.getId());
		pj.put("POINT_CODE", bp.getCode());
		pj.put("POINT_NAME", bp.getName());
		pj.put("POINT_NAME_MAP", bp.getNameMap());
		pj.put("POINT_TYPE", bp.getType().getType());
		pj.put("POINT_DESC", bp.getDesc());
		pj.put("AREA_ID", bp.getAreaId());
		pj.put("NOMISS_WATITIME", bp.getNoMissWaitTime());
		data.put("BUSS_POINT", pj);
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_UPDATEBP_FAIL);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_UPDATEBP_FAIL);
						return;
					}
					JSONObject data = bpsJson.getJSONObject("data");
					if (data.getIntValue("code") != 0) {
						hander.sendEmptyMessage(MSG_UPDATEBP_FAIL);
						return;
					} else {
						hander.sendEmptyMessage(MSG_UPDATEBP_SUCCESS);
						return;
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_UPDATEBP_FAIL);
			}
		});
	}

	/**
	 * Sends only the account; on success it posts every area, without its points or lines, as a
	 * List<Area> in msg.obj.
	 */
	public void getAreas() {
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/getareas", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_GETAREAS_FAIL);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_GETAREAS_FAIL);
						return;
					}
					JSONObject data = bpsJson.getJSONObject("data");
					if (data.getIntValue("code") != 0) {
						hander.sendEmptyMessage(MSG_GETAREAS_FAIL);
						return;
					}
					// An empty AREAS array still counts as success and posts an empty list.
					List<Area> areas = new ArrayList<Area>();
					JSONArray areasJson = data.getJSONArray("AREAS");
					for (int i = 0; i < areasJson.size(); i++) {
						JSONObject areaJson = areasJson.getJSONObject(i);
						areas.add(parseAreaByJson(areaJson));
					}

					// Message.obtain takes a pooled Message rather than allocating one; the
					// handler reads the list from obj.
					Message msg = Message.obtain();
					msg.what = CfgBussPService.MSG_GETAREAS_SUCCESS;
					msg.obj = areas;
					hander.sendMessage(msg);
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_GETAREAS_FAIL);
			}
		});
	}

	/**
	 * Fetches one point by id and posts it as a BussPoint in msg.obj under MSG_GETBP_ONE_SUCCESS.
	 */
	public void getBussPointById(int bussPointId) {
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/getpoint", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		data.put("buss_point_id", bussPointId);
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_GETBP_ONE_FAIL);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_GETBP_ONE_FAIL);
						return;
					}
					JSONObject data = bpsJson.getJSONObject("data");
					if (data.getIntValue("code") != 0) {
						hander.sendEmptyMessage(MSG_GETBP_ONE_FAIL);
						return;
					}
					// The point sits under data.BUSS_POINT and is parsed with the same field
					// mapping that add and update send.
					JSONObject pJ = data.getJSONObject("BUSS_POINT");
					Message msg = Message.obtain();
					msg.what = CfgBussPService.MSG_GETBP_ONE_SUCCESS;
					msg.obj = parseBussPointByJson(pJ);
					hander.sendMessage(msg);
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_GETBP_ONE_FAIL);
			}
		});
	}

	/**
	 * Only the id and account are sent; success carries no payload.
	 */
	public void deleteBussPoint(int bussPointId) {
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/delete", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		data.put("buss_point_id", bussPointId);
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();

		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_DELBP_FAIL);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_DELBP_FAIL);
						return;
					}
					JSONObject data = bpsJson.getJSONObject("data");
					if (data.getIntValue("code") != 0) {
						hander.sendEmptyMessage(MSG_DELBP_FAIL);
						return;
					} else {
						hander.sendEmptyMessage(MSG_DELBP_SUCCESS);
						return;
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_DELBP_FAIL);
			}
		});
	}

	/**
	 * Missing ID reads as 0 through getIntValue, and missing strings read as null.
	 */
	private Area parseAreaByJson(JSONObject areaJ) {
		Area area = new Area();
		area.setId(areaJ.getIntValue("ID"));
		area.setName(areaJ.getString("AREA_NAME"));
		area.setCode(areaJ.getString("AREA_CODE"));
		area.setDesc(areaJ.getString("AREA_DESC"));
		return area;
	}

	private BussPoint parseBussPointByJson(JSONObject pJ) {
		BussPoint p = new BussPoint();
		p.setId(pJ.getIntValue("ID"));
		p.setCode(pJ.getString("POINT_CODE"));
		p.setName(pJ.getString("POINT_NAME"));
		p.setNameMap(pJ.getString("POINT_NAME_MAP"));
		p.setAreaId(pJ.getIntValue("AREA_ID"));
		// The integer code is mapped back through POINT_TYPE.type, the reverse of the
		// getType().getType() value put on the wire when saving.
		p.setType(POINT_TYPE.type(pJ.getIntValue("POINT_TYPE")));
		p.setDesc(pJ.getString("POINT_DESC"));
		p.setNoMissWaitTime(pJ.getIntValue("NOMISS_WATITIME"));
		return p;
	}

	/**
	 * Lines use the plain keys CODE, NAME and DESC, not the POINT_-prefixed keys that points use.
	 */
	private BussLine parseBussLineByJson(JSONObject pJ) {
		BussLine p = new BussLine();
		p.setId(pJ.getIntValue("ID"));
		p.setCode(pJ.getString("CODE"));
		p.setName(pJ.getString("NAME"));
		p.setAreaId(pJ.getIntValue("AREA_ID"));
		p.setDesc(pJ.getString("DESC"));
		return p;
	}

	/**
	 * Passes the area, point-type and keyword filters to the server unchanged; the reply nests
	 * each area's points and lines, and no data.code check is made before parsing.
	 */
	public void queryBussPoint(int areaId, int pointType, String key) {
		JSONObject cmd = Protocol.getCmdHead("cfg/busspoint/query", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName());
		data.put("area_id", areaId);
		data.put("point_type", pointType);
		data.put("keyword", key);
		cmd.put("data", data);
		String sendMsg = cmd.toJSONString();
		SocketClient.sendMsg(sendMsg, new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MSG_GETBP_ERROR);
				} else {
					JSONObject bpsJson = JSONObject.parseObject(rst);
					if (bpsJson.getInteger("result").intValue() != 0) {
						hander.sendEmptyMessage(MSG_GETBP_ERROR);
					} else {
						JSONObject data = bpsJson.getJSONObject("data");
						JSONArray AREAS = data.getJSONArray("AREAS");
						List<Area> areas = new ArrayList<Area>();

						// Each area gets fresh point and line lists, so the areas in the posted
						// list share no collections; for example, two areas with 3 and 0 points
						// yield lists of size 3 and 0.
						for (int i = 0; i < AREAS.size(); i++) {
							JSONObject areaJ = AREAS.getJSONObject(i);
							Area area = parseAreaByJson(areaJ);
							List<BussPoint> ps = new ArrayList<BussPoint>();
							List<BussLine> ls = new ArrayList<BussLine>();
							JSONArray BUSS_POINTS = areaJ
									.getJSONArray("BUSS_POINTS");

							for (int j = 0; j < BUSS_POINTS.size(); j++) {
								JSONObject pJ = BUSS_POINTS.getJSONObject(j);
								BussPoint p = parseBussPointByJson(pJ);
								ps.add(p);
							}
							// Points are attached before the line array is read, so both lists are
							// filled from the same area object areaJ.
							area.setBps(ps);
							JSONArray BUSS_LINES = areaJ
									.getJSONArray("BUSS_LINES");
							for (int j = 0; j < BUSS_LINES.size(); j++) {
								JSONObject lJ = BUSS_LINES.getJSONObject(j);
								BussLine l = parseBussLineByJson(lJ);
								ls.add(l);
							}
							area.setBls(ls);
							areas.add(area);
						}
						Message msg = Message.obtain();
						msg.what = CfgBussPService.MSG_GETBP_SUCCESS;
						msg.obj = areas;
						hander.sendMessage(msg);
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MSG_GETBP_ERROR);

			}
		});
	}

	/**
	 * Matches names case-insensitively and returns the first hit in list order, or null when none
	 * match or the list is empty.
	 */
	public Area findAreaByName(List<Area> areas, String name) {
		for (Area a : areas) {
			if (a.getName().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The array's length equals the list size and keeps list order, so index i names areas.get(i).
	 */
	public String[] getMyAreaNames(List<Area> areas) {
		String as[] = new String[areas.size()];
		int index = 0;
		for (Area a : areas) {
			as[index++] = a.getName();
		}
		return as;
	}

	/**
	 * Slot 0 holds an all-areas placeholder, so the array is one longer than the list and index i
	 * names areas.get(i - 1); two areas give three entries.
	 */
	public String[] getAreaNames(List<Area> areas) {
		String as[] = new String[areas.size() + 1];
		as[0] = "--所有区域--";
		int index = 1;
		for (Area a : areas) {
			as[index++] = a.getName();
		}
		return as;
	}

	/**
	 * Names appear in list order, one per point type, with no placeholder entry.
	 */
	public String[] getMyPointTypeNames(List<POINT_TYPE> pts) {
		String as[] = new String[pts.size()];
		int index = 0;
		for (POINT_TYPE a : pts) {
			as[index++] = a.getName();
		}
		return as;
	}

	/**
	 * As with getAreaNames, slot 0 is an all-point-types placeholder, and index i names pts.get(i
	 * - 1).
	 */
	public String[] getPointTypeNames(List<POINT_TYPE> pts) {
		String as[] = new String[pts.size() + 1];
		as[0] = "--所有点位--";
		int index = 1;
		for (POINT_TYPE a : pts) {
			as[index++] = a.getName();
		}
		return as;
	}

	/**
	 * Duplicates are judged by the integer code from getType(), not by object identity; a null
	 * argument is ignored and a new type is appended at the end.
	 */
	public void addPOINT_TYPE(List<POINT_TYPE> pts, POINT_TYPE p) {
		if (p == null) {
			return;
		}
		boolean exists = false;
		for (POINT_TYPE one : pts) {
			if (one.getType() == p.getType()) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			pts.add(p);
		}
	}

	/**
	 * Returns the first area whose id equals areaId, or null if none matches.
	 */
	public Area findAreaById(List<Area> areas, int areaId) {
		for (Area a : areas) {
			if (a.getId() == areaId) {
				return a;
			}
		}
		return null;
	}
}
