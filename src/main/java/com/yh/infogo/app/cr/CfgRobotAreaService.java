/*
 * Sends three robot work-area commands to the server, to list, add and delete them, and turns each
 * reply into a handler message. Each method builds a command head from a path and the user,
 * attaches a data object with the login name and the ids, and sends the JSON text through
 * SocketClient.sendMsg. The callback posts the success code only when the reply is not null, its
 * "result" is 0 and its data "code" is 0. Any other reply, or a transport failure, posts the
 * matching fail code. The activities switch on these codes in their own handlers.
 */
package com.yh.infogo.app.cr;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.main.ApiService;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

public class CfgRobotAreaService extends ApiService {

    /**
     * Message codes delivered to the caller's handler. They are distinct, so one handler can tell
     * every outcome apart.
     */
    public final static int GET_AREAS_SUCCESS = 120000;
    public final static int GET_AREAS_FAIL = 120001;
    public final static int ADD_ROBOT_AREA_SUCCESS = 120002;
    public final static int ADD_ROBOT_AREA_FAIL = 120003;
    public final static int DEL_ROBOT_AREA_SUCCESS = 120004;
    public final static int DEL_ROBOT_AREA_FAIL = 120005;
    public final static int GET_ROBOT_AREAS_SUCCESS = 120006;
    public final static int GET_ROBOT_AREAS_FAIL = 120007;

    /**
     * Results are posted through this handler so the callbacks, whatever thread they run on, hand
     * results to the handler's thread.
     */
    public CfgRobotAreaService(User user, Handler hander) {
        super(user, hander);
    }

    /**
     * 获取机器人已定义过的工作区域
     *
     * @param robotId    机器人id
     */
    public void getRobotAreas(int robotId) {
        // The path selects the server action, and the data object carries its arguments.
        JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/getAreas", this.user);
        JSONObject data = new JSONObject();
        data.put("account", this.user.getLoginName());
        data.put("ROBOT_ID", robotId);

        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String rst) {

                // A missing reply is treated the same as a failed one.
                if (rst == null) {
                    hander.sendEmptyMessage(GET_ROBOT_AREAS_FAIL);
                } else {
                    JSONObject obj = JSONObject.parseObject(rst);

                    // Two status levels must both be 0: the outer "result" and the inner data
                    // "code".
                    if (obj.getIntValue("result") != 0) {
                        hander.sendEmptyMessage(GET_ROBOT_AREAS_FAIL);
                    } else {
                        JSONObject json_data = obj.getJSONObject("data");
                        if (json_data.getIntValue("code") != 0) {
                            hander.sendEmptyMessage(GET_ROBOT_AREAS_FAIL);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = CfgRobotAreaService.GET_ROBOT_AREAS_SUCCESS;
                            // The caller receives the raw AREAS array, and
                            // CfgRobotAreaActivity.showInfo reads AREA_ID, AREA_NAME and MAP_NAME
                            // from each element.
                            msg.obj = json_data.getJSONArray("AREAS");

                            hander.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void dealResultFail() {
                // Transport failure produces the same message as a rejected reply, so callers
                // cannot tell them apart.
                hander.sendEmptyMessage(GET_ROBOT_AREAS_FAIL);
            }
        });
    }


    /**
     * 为机器人增加工作区域
     *
     * @param robotId
     * @param areaId
     * @param mapName
     */
    public void addRobot(int robotId, int areaId, String mapName) {
        // Links one area to the robot with a map code. MAP_NAME is sent exactly as entered.
        JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/addArea", this.user);
        JSONObject data = new JSONObject();
        data.put("account", this.user.getLoginName());
        data.put("AREA_ID", areaId);
        data.put("ROBOT_ID", robotId);
        data.put("MAP_NAME", mapName);

        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String rst) {

                if (rst == null) {
                    hander.sendEmptyMessage(ADD_ROBOT_AREA_FAIL);
                } else {
                    JSONObject obj = JSONObject.parseObject(rst);

                    if (obj.getIntValue("result") != 0) {
                        hander.sendEmptyMessage(ADD_ROBOT_AREA_FAIL);
                    } else {
                        JSONObject json_data = obj.getJSONObject("data");
                        if (json_data.getIntValue("code") != 0) {
                            hander.sendEmptyMessage(ADD_ROBOT_AREA_FAIL);
                        } else {
                            // Success carries no payload; the add screen only needs the code to
                            // close itself.
                            hander.sendEmptyMessage(ADD_ROBOT_AREA_SUCCESS);
                        }
                    }
                }
            }

            @Override
            public void dealResultFail() {
                hander.sendEmptyMessage(ADD_ROBOT_AREA_FAIL);
            }
        });

    }

    /**
     * 删除机器人对应与具体区域的信息
     *
     * @param robotId
     * @param areaId
     */
    public void delRobot(int robotId, int areaId) {
        // Removes the link between the robot and one area, identified by both ids.
        JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/delArea", this.user);
        JSONObject data = new JSONObject();
        data.put("account", this.user.getLoginName());
        data.put("AREA_ID", areaId);
        data.put("ROBOT_ID", robotId);

        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String rst) {

                if (rst == null) {
                    hander.sendEmptyMessage(DEL_ROBOT_AREA_FAIL);
                } else {
                    JSONObject obj = JSONObject.parseObject(rst);

                    if (obj.getIntValue("result") != 0) {
                        hander.sendEmptyMessage(DEL_ROBOT_AREA_FAIL);
                    } else {
                        JSONObject json_data = obj.getJSONObject("data");
                        if (json_data.getIntValue("code") != 0) {
                            hander.sendEmptyMessage(DEL_ROBOT_AREA_FAIL);
                        } else {
                            // The list screen reacts to this code by querying again, so the
                            // server's new state is shown.
                            hander.sendEmptyMessage(DEL_ROBOT_AREA_SUCCESS);
                        }
                    }
                }
            }

            @Override
            public void dealResultFail() {
                hander.sendEmptyMessage(DEL_ROBOT_AREA_FAIL);
            }
        });
    }
}
