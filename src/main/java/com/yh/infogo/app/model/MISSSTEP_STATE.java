/*
 * Lists the three states of a single mission step with codes 0 to 2 and display messages, and maps
 * codes to states or messages by scanning the values.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 任务步骤状态
 */
public enum MISSSTEP_STATE {

    NOEXEC(0, "未执行"), EXECUTING(1, "正在执行"), FINISHED(2, "已执行完成");

    private int code;
    private String msg;

    private MISSSTEP_STATE(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Packs the code and message into a new JSON object under the keys code and msg, for example
     * code 1 for EXECUTING.
     */
    public JSONObject getMsgJson() {
        JSONObject rst = new JSONObject();
        rst.put("code", code);
        rst.put("msg", msg);
        return rst;
    }

    public static String msg(int code) {
        for (MISSSTEP_STATE m : MISSSTEP_STATE.values()) {
            if (m.getCode() == code) {
                return m.getMsg();
            }
        }
        return null;
    }

    /**
     * Any code other than 0, 1 or 2 yields null.
     */
    public static MISSSTEP_STATE code(int code) {
        for (MISSSTEP_STATE m : MISSSTEP_STATE.values()) {
            if (m.getCode() == code) {
                return m;
            }

        }
        return null;
    }
}
