/*
 * Sends elevator commands to the server and reports each outcome to a Handler. Every public method
 * builds a command with Protocol.getCmdHead from a route and the stored user, adds a "data" object
 * holding its parameters, and hands the JSON text to SocketClient.sendMsg with a callback. The
 * callback turns a transport failure, a null reply, a nonzero top-level "result" or a nonzero
 * "data.code" into that method's FAIL message, and anything else into its SUCCESS message. Only
 * the two query methods attach a payload in Message.obj. Methods return before the reply arrives,
 * and no call order is enforced here.
 */
package com.yh.infogo.app.lift;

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
 * 电梯接口请求方法
 */
public class LiftService {
	// 查询电梯结果
	public static final int QUERY_FAIL = 130000;
	/**
	 * Each SUCCESS value is its FAIL value plus one, and all sixteen codes are distinct, so a
	 * Handler switching on Message.what can tell each request and outcome apart.
	 */
	public static final int QUERY_SUCCESS = 130001;
	// 获取指定ID电梯结果
	public static final int QUERYONE_FAIL = 130002;
	public static final int QUERYONE_SUCCESS = 130003;
	// 获取控制电梯结果
	public static final int OBTAIN_FAIL = 130004;
	public static final int OBTAIN_SUCCESS = 130005;
	// 释放控制电梯结果
	public static final int RELEASE_FAIL = 130006;
	public static final int RELEASE_SUCCESS = 130007;
	// 开门结果
	public static final int OPEN_FAIL = 130008;
	public static final int OPEN_SUCCESS = 130009;
	// 关门结果
	public static final int CLOSE_FAIL = 130010;
	public static final int CLOSE_SUCCESS = 130011;
	// 到指定楼结果
	public static final int TOFLOOR_FAIL = 130012;
	public static final int TOFLOOR_SUCCESS = 130013;
	// 检查电梯单权限密码结果
	public static final int CHECK_SINGLE_PWD_FAIL = 130014;
	public static final int CHECK_SINGLE_PWD_SUCCESS = 130015;
	
	/**
	 * Receives every outcome message from the reply callbacks; it is set once in the constructor
	 * and used by all requests.
	 */
	protected Handler hander;
	/**
	 * Supplies the command head for every request, and its login name becomes the account field of
	 * checkSinglePwd.
	 */
	private User user;
	public LiftService(User user, Handler hander) {
		this.user = user;
		this.hander = hander;
	}
	
	/**
	 * 检查电梯单权限密码
	 */
	public void checkSinglePwd(String funCode, String pwd) {
		JSONObject cmd = Protocol.getCmdHead("users/user/checkSinglePwd", user);
		JSONObject data = new JSONObject();
		data.put("account", user.getLoginName()); //账户
		data.put("funcode", funCode); 
		data.put("pwd", pwd); 
		cmd.put("data", data);
		// The send is asynchronous, so this method returns at once and the outcome reaches hander
		// only through the callback below.
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				// A null reply is treated like a transport failure, so the caller sees the same
				// FAIL code either way.
				if (rst == null) { // 失败
					hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
				
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// Two levels of status are checked: the top-level result for the request as a
					// whole, then data.code for the command itself; both must be 0 for success.
					if (json.getIntValue("result") != 0) { // 失败
						hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						// For example, a reply {"result":0,"data":{"code":3}} passes the first
						// check but ends here with CHECK_SINGLE_PWD_FAIL; only code 0 yields
						// CHECK_SINGLE_PWD_SUCCESS.
						if (resData.getIntValue("code") != 0) //失败
							hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
						
						else //成功
							hander.sendEmptyMessage(CHECK_SINGLE_PWD_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
			}
		});
	}
	
	/**
	 * 关门
	 */
	public void close(int liftId, boolean needReleaseCtl) {
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/close", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); 
		data.put("RELEASE_CTL", needReleaseCtl); //关门完成后是否自动释放控制
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(CLOSE_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					// Same check order as checkSinglePwd: null reply, then result, then data.code,
					// each mapping to CLOSE_FAIL.
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(CLOSE_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //关门失败
							hander.sendEmptyMessage(CLOSE_FAIL);
						
						else //成功
							hander.sendEmptyMessage(CLOSE_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CLOSE_FAIL);
			}
		});
	}
	
	/**
	 * 开门
	 */
	public void open(int liftId) {
		// Open sends only the lift id, and its outcome arrives as OPEN_FAIL or OPEN_SUCCESS with
		// no payload.
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/open", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); 
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(OPEN_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(OPEN_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //开门失败
							hander.sendEmptyMessage(OPEN_FAIL);
						
						else //成功
							hander.sendEmptyMessage(OPEN_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(OPEN_FAIL);
			}
		});
	}
	
	/**
	 * 到指定楼
	 */
	public void toFloor(int liftId, int liftFloorId, boolean useModel) {
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/toFloor", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); 
		// LIFT_FLOOR_ID is passed through unchanged; no range check against the lift's floors
		// happens here.
		data.put("LIFT_FLOOR_ID", liftFloorId);
		// The useModel argument travels under the key IS_LOCKED, so the server sees the
		// reservation flag under that name.
		data.put("IS_LOCKED", useModel); //使用电梯预约模式
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(TOFLOOR_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(TOFLOOR_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //指令失败
							hander.sendEmptyMessage(TOFLOOR_FAIL);
						
						else //成功
							hander.sendEmptyMessage(TOFLOOR_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(TOFLOOR_FAIL);
			}
		});
	}
	
	/**
	 * 释放控制电梯
	 */
	public void release(int liftId) {
		// Release and obtain are separate commands; this class does not track whether control is
		// currently held, so the caller decides when to call each.
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/release", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); 
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(RELEASE_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(RELEASE_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //释放控制失败
							hander.sendEmptyMessage(RELEASE_FAIL);
						
						else //成功
							hander.sendEmptyMessage(RELEASE_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(RELEASE_FAIL);
			}
		});
	}
	
	/**
	 * 取得控制电梯
	 */
	public void obtain(int liftId) {
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/obtain", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); //传入电梯ID
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(OBTAIN_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(OBTAIN_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //取得控制失败
							hander.sendEmptyMessage(OBTAIN_FAIL);
						
						else //成功
							hander.sendEmptyMessage(OBTAIN_SUCCESS);
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(OBTAIN_FAIL);
			}
		});
	}
	
	/**
	 * 查询电梯
	 */
	public void query() {
		// An empty data object is still attached, so this command has the same shape as the
		// others.
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/query", user);
		JSONObject data = new JSONObject();
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(QUERY_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(QUERY_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //查询失败
							hander.sendEmptyMessage(QUERY_FAIL);
						
						else { //成功
							// Lifts are added in the order of the LIFTS array; an empty array
							// still yields QUERY_SUCCESS with an empty list.
							List<Lift> list = new ArrayList<Lift>(); //电梯列表
							JSONArray liftsJson = resData.getJSONArray("LIFTS"); //电梯列表
							for (int i = 0; i < liftsJson.size(); i++) {
								list.add(new Lift(liftsJson.getJSONObject(i))); //添加到列表
							}
							// Message.obtain takes a Message from Android's pool; the receiver
							// must cast obj back to List<Lift> when what is QUERY_SUCCESS.
							Message msg = Message.obtain();
							msg.obj = list;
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
	
	/**
	 * 查询指定ID电梯
	 */
	public void query(int liftId) {
		// Though it overloads query, this uses the queryOne route and reports with the QUERYONE
		// codes, not the QUERY ones.
		JSONObject cmd = Protocol.getCmdHead("lift/liftDealer/queryOne", user);
		JSONObject data = new JSONObject();
		data.put("LIFT_ID", liftId); //传入电梯ID
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(QUERYONE_FAIL);
					
				} else {
					JSONObject json = JSONObject.parseObject(rst);
					if (json.getIntValue("result") != 0) {
						hander.sendEmptyMessage(QUERYONE_FAIL);
						
					} else {
						JSONObject resData = json.getJSONObject("data");
						if (resData.getIntValue("code") != 0) //查询失败
							hander.sendEmptyMessage(QUERYONE_FAIL);
						
						else { //成功
							// The single lift comes from data.LIFT, and the Lift object is sent in
							// obj for QUERYONE_SUCCESS.
							Lift lift = new Lift(resData.getJSONObject("LIFT")); //电梯对象
							Message msg = Message.obtain();
							msg.obj = lift;
							msg.what = QUERYONE_SUCCESS;
							hander.sendMessage(msg);
						}
					}
				}
			}
			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERYONE_FAIL);
			}
		});
	}
	
}
