/*
 * Sends line-side delivery requests to the server and reports each outcome to the caller as a
 * Handler message. Each public method builds a command with Protocol.getCmdHead, using an endpoint
 * path and the user, puts its parameters under "data", and passes the JSON text to
 * SocketClient.sendMsg. The method returns at once, and the reply arrives in an OnResultRec
 * callback. Each callback branch posts one what code to the shared handler. A SUCCESS code is
 * posted only when the reply is non-null, its top-level "result" is 0 and its data "code" is 0;
 * any other branch posts the paired FAIL code.
 */
package com.yh.infogo.app.mes;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

/**
 * 线边业务操作服务
 */
public class LineBussOperService {

    /**
     * Each request has a FAIL code and the next value as its SUCCESS code, for example
     * 150010/150011 for the mission list; the handler tells requests apart only by msg.what, so
     * these values must stay distinct.
     */
    public static final int GET_FROMPAGE_FAIL = 150000;
    public static final int GET_FROMPAGE_SUCCESS = 150001;

    public static final int GET_TOPAGE_FAIL = 150002;
    public static final int GET_TOPAGE_SUCCESS = 150003;
    public static final int BTFROM_FAIL  = 150004;
    public static final int BTFROM_SUCCESS  = 150005;
    public static final int CHANGETRAILER_FAIL  = 150006;
    public static final int CHANGETRAILER_SUCCESS  = 150007;
    public static final int BTTO_FAIL  = 150008;
    public static final int BTTO_SUCCESS  = 150009;
    public static final int GETMISSLIST_FAIL  = 150010;
    public static final int GETMISSLIST_SUCCESS  = 150011;
    public static final int CREATEMISS_FAIL  = 150012;
    public static final int CREATEMISS_SUCCESS  = 150013;

    /**
     * This is the only path back to the caller: no method returns data, and every callback branch
     * posts to it, so the Handler's looper thread receives every outcome.
     */
    protected Handler hander;

    /**
     * Supplies the command head for every request and the login name sent by getToInfo and
     * getFromInfo.
     */
    private User user;

    /**
     * Both references are kept as given and used by every later request, so neither may be null
     * when a request is made.
     */
    public LineBussOperService(User user, Handler hander) {
        this.user = user;
        this.hander = hander;
    }

    /**
     * 获取线边送料车可呼叫的配送任务信息列表
     */
    public void getFromCreateMissID(int prolineID,int robotId){
        // The path string selects the server operation, and the head carries the user's identity,
        // so each method differs mainly in this path and in its data keys.
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/getFromCreateMissID", user);
        JSONObject data = new JSONObject();
        data.put("PROLINE_ID",prolineID);
        data.put("ROBOT_ID",robotId);
        cmd.put("data", data);

        // The call is asynchronous, so the result is known only when the handler receives
        // GETMISSLIST_SUCCESS or GETMISSLIST_FAIL.
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {
                // A null reply counts as a failure, the same as a non-zero status.
                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    // Status is checked at two levels, the top-level "result" and then data
                    // "code". With fastjson, getIntValue reads a missing key as 0, so a reply
                    // without "result" passes this check.
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功，处理对方传过来的数据
                            Message msg = Message.obtain();
                            // This request posts the mission-list codes, not GET_FROMPAGE_*,
                            // although it belongs to the line-side delivery page.
                            msg.what = GETMISSLIST_SUCCESS;
                            // The payload is the raw JSONArray, so the receiver must cast msg.obj
                            // to JSONArray. It is null if the reply has no MISSION_LIST key.
                            msg.obj = dataJson.getJSONArray("MISSION_LIST");
                            hander.sendMessage(msg);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(GETMISSLIST_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(GETMISSLIST_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(GETMISSLIST_FAIL);
                }
            }

            // This posts the same FAIL code as the reply-level failures, so the handler cannot
            // tell a failed send from a rejected request.
            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(GETMISSLIST_FAIL);
            }
        });
    }


    /**
     * 创建线边送料配送任务
     */
    public void createFromMission(int prolineID,int robotId,int matID,String missionName,int qty,String remark){

        // Creates a mission from the values the caller has chosen, typically an entry of the list
        // from getFromCreateMissID, though nothing here checks that.
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/createFromMission", user);
        JSONObject data = new JSONObject();
        data.put("PROLINE_ID", prolineID);   //线编号
        data.put("ROBOT_ID", robotId);
        // The material id goes under LINE_MATERIAL_ID, and the quantity goes under MATERIAL_NUM
        // just below.
        data.put("LINE_MATERIAL_ID", matID);
        data.put("MISSION_NAME", missionName);
        data.put("MATERIAL_NUM",qty);
        // fastjson's toJSONString leaves out null values by default, so a null remark omits the
        // REMARKS key entirely rather than sending null.
        data.put("REMARKS",remark);
        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {

                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // Success carries no payload, so the caller must call getFromCreateMissID
                        // again if it needs to see the new mission.
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功
                            hander.sendEmptyMessage(CREATEMISS_SUCCESS);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(CREATEMISS_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(CREATEMISS_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(CREATEMISS_FAIL);
                }
            }

            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(CREATEMISS_FAIL);
            }
        });
    }


    /**
     * 线边送料车状态信息变更呼叫服务
     * @param point  送料车点位
     * @param haveTrailer  是否有车厢
     */
    public void changeTrailerStatus(int prolineID, String point,boolean haveTrailer){

        // Reports whether a trailer is present at the given point on the line.
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/changeTrailerStatus", user);
        JSONObject data = new JSONObject();
        data.put("PROLINE_ID", prolineID);   //线编号
        data.put("POINT_NAME", point);   //送料车点位
        // The boolean is written as a JSON true/false literal, not as 0/1.
        data.put("HAVE_TRAILER", haveTrailer);   //是否载具
        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {

                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // Code 0 only confirms that the server accepted the request; no new state
                        // is returned.
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功，处理对方传送过来的数据（无），仅仅代表对方接受到了本次请求。
                            hander.sendEmptyMessage(CHANGETRAILER_SUCCESS);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(CHANGETRAILER_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(CHANGETRAILER_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(CHANGETRAILER_FAIL);
                }
            }

            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(CHANGETRAILER_FAIL);
            }
        });
    }


    /**
     * Loads the initial data for the receiving-side page, identified by the login name alone.
     */
    public void getToInfo(){
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/getToInfo", user);
        JSONObject data = new JSONObject();
        // Only the account is sent; the server works out the production line from it, so no line
        // id is passed.
        data.put("ACCOUNT", user.getLoginName());
        cmd.put("data", data);
        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {

                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功，处理对方传过来的数据
                            Message msg = Message.obtain();
                            // The same PROLINE_ACCOUNT object is wrapped here with false and in
                            // getFromInfo with true; that flag, the endpoint and the message codes
                            // are the only differences between the two page loads.
                            msg.obj = new ProLineAccount(dataJson.getJSONObject("PROLINE_ACCOUNT"),false);
                            msg.what = GET_TOPAGE_SUCCESS;
                            hander.sendMessage(msg);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(GET_TOPAGE_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(GET_TOPAGE_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(GET_TOPAGE_FAIL);
                }
            }

            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(GET_TOPAGE_FAIL);
            }
        });
    }

    /**
     * Sends a button press for a robot on a line. Key order in the data object does not matter, so
     * ROBOT_ID coming first is harmless.
     */
    public void btnTo(int prolineID,int robotID,String buttonName){
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/btnTo", user);
        JSONObject data = new JSONObject();
        data.put("ROBOT_ID", robotID);
        data.put("PROLINE_ID", prolineID);
        data.put("BUTTON_NAME",buttonName);
        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {
                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        // Success carries no payload and only means the server accepted the press.
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功，处理对方传送过来的数据（无），仅仅代表对方接受到了本次请求。
                            hander.sendEmptyMessage(BTTO_SUCCESS);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(BTTO_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(BTTO_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(BTTO_FAIL);
                }
            }

            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(BTTO_FAIL);
            }
        });
    }

    /**
     * Same request shape as btnTo; only the endpoint and the BTFROM_* codes differ, so a change to
     * one usually belongs in both.
     */
    public void btnFrom(int prolineID,int robotID,String buttonName){
        JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/btnFrom", user);
        JSONObject data = new JSONObject();
        data.put("ROBOT_ID", robotID);
        data.put("PROLINE_ID", prolineID);
        data.put("BUTTON_NAME",buttonName);
        cmd.put("data", data);

        SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
            @Override
            public void dealResultOK(String result) {
                if(result != null){
                    JSONObject resultJson = JSONObject.parseObject(result);
                    if (resultJson.getIntValue("result") == 0) {

                        JSONObject dataJson = resultJson.getJSONObject("data");
                        if(dataJson.getIntValue("code") == 0){
                            //请求操作成功，处理对方传送过来的数据（无），仅仅代表对方接受到了本次请求。
                            hander.sendEmptyMessage(BTFROM_SUCCESS);
                        }else{
                            //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(BTFROM_FAIL);
                        }

                    }else{
                        //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(BTFROM_FAIL);
                    }
                }else{
                    //请求操作失败，中断当前操作
                    hander.sendEmptyMessage(BTFROM_FAIL);
                }
            }

            @Override
            public void dealResultFail() {
                //请求操作失败，中断当前操作
                hander.sendEmptyMessage(BTFROM_FAIL);
            }
        });
    }

    /**
       *   向服务器获取线边送料车页面的初始化数据
       */
      public void getFromInfo(){
           // Keyed only by login name, like getToInfo, but it posts GET_FROMPAGE_* codes.
           JSONObject cmd = Protocol.getCmdHead("cdfskmes/MesBussOp/getFromInfo", user);
           JSONObject data = new JSONObject();
           data.put("ACCOUNT", user.getLoginName());
           cmd.put("data", data);
           SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
                @Override
               public void dealResultOK(String result) {

                    if(result != null){
                      JSONObject resultJson = JSONObject.parseObject(result);
                       if (resultJson.getIntValue("result") == 0) {

                              JSONObject dataJson = resultJson.getJSONObject("data");
                              // A missing "data" object makes dataJson null, so this check relies
                              // on the server always including it.
                              if(dataJson.getIntValue("code") == 0){
                                 //请求操作成功，处理对方传过来的数据
                                  Message msg = Message.obtain();
                                  // Wraps the account in a ProLineAccount with the flag set to
                                  // true; the receiver casts msg.obj to ProLineAccount.
                                  msg.obj = new ProLineAccount(dataJson.getJSONObject("PROLINE_ACCOUNT"),true);
                                  msg.what = GET_FROMPAGE_SUCCESS;
                                   hander.sendMessage(msg);
                              }else{
                                   //请求操作失败，中断当前操作
                                   hander.sendEmptyMessage(GET_FROMPAGE_FAIL);
                              }

                       }else{
                             //请求操作失败，中断当前操作
                              hander.sendEmptyMessage(GET_FROMPAGE_FAIL);
                          }
                   }else{
                         //请求操作失败，中断当前操作
                            hander.sendEmptyMessage(GET_FROMPAGE_FAIL);
                    }
               }

                // A send failure posts GET_FROMPAGE_FAIL, just like a rejected reply.
                @Override
               public void dealResultFail() {
                     //请求操作失败，中断当前操作
                        hander.sendEmptyMessage(GET_FROMPAGE_FAIL);
                 }
          });
      }
}
