/*
 * Sends production-line logistics commands to a server through SocketClient and reports each
 * outcome to an Android Handler as a Message. Each public method builds a command header with
 * Protocol.getCmdHead, using its own service path and the stored User. It then adds a "data"
 * object with the login name and that call's own fields, and sends the command with a callback.
 * The callback checks the reply in three steps and posts one success or failure code declared
 * here, attaching parsed data only for the three query calls. Calls return at once and share only
 * the Handler and User, so several may be in flight, and replies carry no request id.
 */
package com.yh.infogo.app.mes;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 产线物流现场管理服务
 */
public class LinePlatformService {
	/**
	 * 获取平面物流点位信息
	 */
	public static final int GET_SUCCESS = 160001;
	/**
	 * Every pair in this class uses the same scheme: the failure code is even and its success code
	 * is one higher, as with 160000 and 160001 here. All twenty-six values, 160000 through 160025,
	 * are distinct, so a Handler can switch on Message.what alone.
	 */
	public static final int GET_FAIL = 160000;
	/**
	 * 拖车状态切换
	 */
	public static final int TRAILER_CHANGE_SUCCESS = 160003;
	public static final int TRAILER_CHANGE_FAIL = 160002;
	/**
	 * AB物料点位点击物料查询
	 */
	public static final int QUERYABMAT_SUCCESS = 160019;
	public static final int QUERYABMAT_FAIL = 160018;
	
	/**
	 * 物料就绪点击/料框点击:物料就绪
	 */
	public static final int MAT_READY_SUCCESS = 160005;
	/**
	 * These two codes are shared by matReady and matReady2, so a receiver cannot tell from what
	 * alone which of the two calls answered.
	 */
	public static final int MAT_READY_FAIL = 160004;
	/**
	 * 物料就绪点击/料框点击:取消物料就绪
	 */
	public static final int MAT_READY_CANCEL_SUCCESS = 160007;
	public static final int MAT_READY_CANCEL_FAIL = 160006;

	/**
	 * 物料就绪点击/料框点击:物料就绪并呼叫AGV到此
	 */
	public static final int MAT_READY_CALLAGV_SUCCESS = 160009;
	public static final int MAT_READY_CALLAGV_FAIL = 160008;

	/**
	 * 设置产线自动流转
	 */
	public static final int SET_AUTO_FLOW_FAIL = 160010;
	public static final int SET_AUTO_FLOW_SUCCESS = 160011;
	/**
	 * 叫料
	 */
	public static final int CALL_MAT_SUCCESS = 160013;
	public static final int CALL_MAT_FAIL = 160012;
	
	/**
	 * 相应叫料
	 */
	public static final int CALL_RESP_SUCCESS = 160015;
	public static final int CALL_RESP_FAIL = 160014;

	
	
	/**
	 * Results of setKeepWait; as with the other pairs, the failure value is the success value
	 * minus one.
	 */
	public static final int SET_KEEPWAIT_SUCCESS = 160017;
	public static final int SET_KEEPWAIT_FAIL = 160016;
	
	/**
	 * 设置产线和机器人状态：
	 */
	public static final int SETLINESTATUS_SUCCESS = 160021;
	public static final int SETLINESTATUS_FAIL = 160020;
	/**
	 * 获取产线状态信息
	 */
	public static final int GETLINESTATUSINFO_FAIL = 160022;
	public static final int GETLINESTATUSINFO_SUCCESS = 160023;
	/**
	 * 关闭产线机器人
	 */
	public static final int CLOSELINEROBOT_FAIL = 160024;
	public static final int CLOSELINEROBOT_SUCCESS = 160025;
	/**
	 * Receives every result. Message.what is one of the constants above, and obj is filled only
	 * for GET_SUCCESS, GETLINESTATUSINFO_SUCCESS and QUERYABMAT_SUCCESS; every other message is
	 * empty.
	 */
	protected Handler hander;
	/**
	 * Passed to Protocol.getCmdHead for each command header and read again through getLoginName()
	 * at each send for ACCOUNT, so it must stay non-null for the service's whole life.
	 */
	private User user;
	
	/**
	 * Neither argument is checked here; both are first used when a request method runs or a reply
	 * arrives.
	 */
	public LinePlatformService(Handler hander, User user) {
		this.hander = hander;
		this.user = user;
	}
	
	/**
	 * 关闭产线机器人
	 */
	public void closeLineRobot(int lineId, int robotId){
		// Requests are built in two layers: a header from Protocol.getCmdHead keyed by the service
		// path, then a "data" object with ACCOUNT plus the call's own fields. Every method in the
		// class repeats this shape.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/mesPlatform/setLineRobotClose", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		// Both ids go out as JSON numbers exactly as passed; nothing checks them against the line
		// data returned by get().
		data.put("ROBOT_ID", robotId);
		cmd.put("data", data);
		// sendMsg returns before any reply, so the outcome reaches the caller only through the
		// Handler, never as a return value of this method.
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				// Reply handling shared by every method: a null reply, a non-zero top-level
				// "result", or a non-zero "data.code" each yield the failure code, and success is
				// posted only when both are zero. fastjson's getIntValue gives 0 for a missing
				// key, so an absent "result" or "code" counts as zero here.
				if( null == rst ){
					hander.sendEmptyMessage(CLOSELINEROBOT_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(CLOSELINEROBOT_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(CLOSELINEROBOT_FAIL);
						}else{
							hander.sendEmptyMessage(CLOSELINEROBOT_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CLOSELINEROBOT_FAIL);
			}
			
		});
	}
	

	/**
	 * 获取产线状态信息
	 */
	public void getLineStatusInfo(int lineId){
		// Asks for the status of one line, unlike get(), which sends no line id and returns every
		// line.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/mesPlatform/getLineStatusInfo", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(GETLINESTATUSINFO_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(GETLINESTATUSINFO_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(GETLINESTATUSINFO_FAIL);
						}else{
							// The whole "data" object, including its "code" field, is handed over
							// as obj, and the receiver reads status fields from it directly.
							// Message.obtain takes a pooled Message instead of allocating a new
							// one.
							Message msg = Message.obtain();
							msg.obj = data;
							msg.what = GETLINESTATUSINFO_SUCCESS;
							hander.sendMessage(msg);
						}
					}		
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(GETLINESTATUSINFO_FAIL);
			}
		});
	}
	
	
	/**
	 * 获取所有产线的状态信息
	 */
	public void get(){
		// Only ACCOUNT is sent; with no PROLINE_ID the reply describes all lines at once.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/get", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(GET_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(GET_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(GET_FAIL);
						}else{
							// Each PLATFORMS element is wrapped in a LinePlatFormLine in array
							// order. For example, three elements give a list of size 3 whose first
							// entry comes from PLATFORMS[0]. An empty array yields an empty list,
							// which is still posted as GET_SUCCESS.
							JSONArray PLATFORMS = data.getJSONArray("PLATFORMS");
							List<LinePlatFormLine> lps = new ArrayList<LinePlatFormLine>();
							for( int i = 0 ; i < PLATFORMS.size() ; i++ ){
								lps.add(new LinePlatFormLine(PLATFORMS.getJSONObject(i)));
							}
							Message msg = Message.obtain();
							// obj holds a List<LinePlatFormLine>, so the receiver must cast it to
							// that type.
							msg.obj = lps;
							msg.what = GET_SUCCESS;
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(GET_FAIL);
			}
		});
	}
	
	/**
	 * 拖车状态切换
	 * @param lineId 产线id
	 * @param pointName 点位name
	 * @param isHaveTrailer 当前有无拖车
	 */
	public void changeTrailerStatus(int lineId, String pointName, boolean isHaveTrailer){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/changePointTrailer", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		data.put("POINT_NAME", pointName);
		// HAVE_TRAILER carries the caller's boolean exactly as passed; no toggling or comparison
		// with the current point state happens on this side.
		data.put("HAVE_TRAILER", isHaveTrailer);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(TRAILER_CHANGE_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(TRAILER_CHANGE_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(TRAILER_CHANGE_FAIL);
						}else{
							hander.sendEmptyMessage(TRAILER_CHANGE_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(TRAILER_CHANGE_FAIL);
			}
		});
	}
	
	/**
	 * AB物料点位点击物料查询
	 * @param lineId 产线id
	 * @param pointName 点位name
	 */
	public void queryABMat(int lineId, String pointName){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/mesPlatform/queryABMatinfo", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		data.put("POINT_NAME", pointName);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(QUERYABMAT_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(QUERYABMAT_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(QUERYABMAT_FAIL);
						}else{
							Message msg = Message.obtain();
							msg.what = QUERYABMAT_SUCCESS;
							// Only the POINT_MAT sub-object is passed on. fastjson returns null
							// for a missing key, so a success message can carry a null obj and the
							// receiver has to check for that.
							msg.obj = data.getJSONObject("POINT_MAT");
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERYABMAT_FAIL);
			}
		});
	}
	
	/**
	 * 物料就绪点击/料框点击:物料就绪,支持批量
	 * @param lineId 产线id
	 * @param pointName 点位name
	 * @param mats 物料组,JSONArray
	 * @param remarks 扩展字段
	 */	
	public void matReady(int lineId, String pointName, JSONArray mats, String remarks){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/matReadyMuti", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		data.put("POINT_NAME", pointName);
		// The mats array is placed under LINE_MATERIALS as given. Nothing here reads its elements,
		// so their layout is set entirely by the caller.
		data.put("LINE_MATERIALS", mats);
		data.put("REMARKS", remarks);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(MAT_READY_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(MAT_READY_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(MAT_READY_FAIL);
						}else{
							hander.sendEmptyMessage(MAT_READY_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MAT_READY_FAIL);
			}
		});
	}
	
	/**
	 * 物料就绪点击/料框点击:物料就绪,支持单个
	 * @param proLineId 产线id
	 * @param pointName 点位name
	 * @param matTypeId 物料id
	 * @param matTypeNum 物料数量
	 * @param remarks 扩展字段
	 */
	public void matReady2(int proLineId, String pointName, int matTypeId, int matTypeNum, String remarks){
		// Uses the same service path and result codes as matReady, but sends one material as
		// LINE_MATERIAL_ID and MATERIAL_NUM instead of a LINE_MATERIALS array. The two calls
		// differ only in payload shape.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/matReadyMuti", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		data.put("POINT_NAME", pointName);
		data.put("LINE_MATERIAL_ID", matTypeId);
		data.put("MATERIAL_NUM", matTypeNum);
		data.put("REMARKS", remarks);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(MAT_READY_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(MAT_READY_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(MAT_READY_FAIL);
						}else{
							hander.sendEmptyMessage(MAT_READY_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MAT_READY_FAIL);
			}
		});
	}
	
	/**
	 * 物料就绪点击/料框点击:取消物料就绪
	 * @param proLineId 产线id
	 * @param pointName 点位name
	 */
	public void matReadyCancel(int proLineId, String pointName){
		// Only line and point are sent; no material list, so the request addresses the point as a
		// whole.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/matReadyCancel", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		data.put("POINT_NAME", pointName);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(MAT_READY_CANCEL_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(MAT_READY_CANCEL_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(MAT_READY_CANCEL_FAIL);
						}else{
							hander.sendEmptyMessage(MAT_READY_CANCEL_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MAT_READY_CANCEL_FAIL);
			}
		});
	}
	
	/**
	 * 物料就绪点击/料框点击:物料就绪并呼叫AGV到此
	 * @param proLineId 产线id
	 * @param pointName 点位name
	 */
	public void matReadyCallRobot(int proLineId, String pointName){
		// Like matReadyCancel, the request names only line and point and carries no material
		// details, but it goes to its own path and reports with the CALLAGV codes.
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/matReadyCallRobot", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		data.put("POINT_NAME", pointName);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(MAT_READY_CALLAGV_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(MAT_READY_CALLAGV_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(MAT_READY_CALLAGV_FAIL);
						}else{
							hander.sendEmptyMessage(MAT_READY_CALLAGV_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MAT_READY_CALLAGV_FAIL);
			}
		});
	}
	
	/**
	 * 设置产线状态
	 */
	public void setLineStatus(int lineId, int lineStatus, JSONArray lineClosePoints, JSONArray operRobots){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/setLineStatus", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", lineId);
		data.put("LINE_STATUS", lineStatus);
		// Both arrays are passed through untouched. A null array is still put into data, and with
		// fastjson's default settings a null entry is left out of the serialized text.
		data.put("LINE_CLOSE_POINTS", lineClosePoints);
		data.put("OPER_ROBOTS", operRobots);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(SETLINESTATUS_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(SETLINESTATUS_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(SETLINESTATUS_FAIL);
						}else{
							hander.sendEmptyMessage(SETLINESTATUS_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(SETLINESTATUS_FAIL);
			}
		});
	}
	
	/**
	 * 设置产线保持等待
	 */
	public void setKeepWait(int proLineId, boolean isAuto){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/setKeepWait", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		// The isAuto parameter is sent unchanged under the key IS_KEEP_WAIT as a JSON boolean.
		data.put("IS_KEEP_WAIT", isAuto);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(SET_KEEPWAIT_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(SET_KEEPWAIT_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(SET_KEEPWAIT_FAIL);
						}else{
							hander.sendEmptyMessage(SET_KEEPWAIT_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(SET_KEEPWAIT_FAIL);
			}
		});
	}
	
	/**
	 * 设置产线自动流转
	 */
	public void setAutoFlow(int proLineId, boolean isAuto){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/setAutoFlow", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		// IS_AUTO_FLOW carries isAuto as a JSON boolean; the reply gives no new state back, only
		// success or failure.
		data.put("IS_AUTO_FLOW", isAuto);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(SET_AUTO_FLOW_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(SET_AUTO_FLOW_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(SET_AUTO_FLOW_FAIL);
						}else{
							hander.sendEmptyMessage(SET_AUTO_FLOW_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(SET_AUTO_FLOW_FAIL);
			}
		});
	}
	
	/**
	 * 叫料
	 */
	public void callMat(int proLineId, String msg){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/callMat", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		// The caller's text goes out as CALL_MSG. A null text is dropped from the serialized JSON
		// under fastjson's defaults instead of being sent as null.
		data.put("CALL_MSG", msg);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(CALL_MAT_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(CALL_MAT_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(CALL_MAT_FAIL);
						}else{
							hander.sendEmptyMessage(CALL_MAT_SUCCESS);
						}
					}				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CALL_MAT_FAIL);
			}
		});
	}
	
	/**
	 * 相应叫料
	 */
	public void responseCallMat(int proLineId, String msg){
		JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesPlatform/responseCallMat", user);
		JSONObject data = new JSONObject();
		data.put("ACCOUNT", user.getLoginName());
		data.put("PROLINE_ID", proLineId);
		// The reply text goes out as RESPONSE_MSG, the counterpart of callMat's CALL_MSG, under
		// its own path and the CALL_RESP codes.
		data.put("RESPONSE_MSG", msg);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if( null == rst ){
					hander.sendEmptyMessage(CALL_RESP_FAIL);
				}else{
					JSONObject dt = JSONObject.parseObject(rst);
					if( 0 != dt.getIntValue("result") ){
						hander.sendEmptyMessage(CALL_RESP_FAIL);
					}else{
						JSONObject data = dt.getJSONObject("data");
						if( 0 != data.getIntValue("code") ){
							hander.sendEmptyMessage(CALL_RESP_FAIL);
						}else{
							hander.sendEmptyMessage(CALL_RESP_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CALL_RESP_FAIL);
			}
		});
	}
}
