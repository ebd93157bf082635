/*
 * Holds three mission counters read from one JSON object: executing, not executable and not yet
 * issued.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 任务统计信息
 * 
 */
public class MissionStatics {
    private int execting; // 正在执行
    private int err; // 不能执行
    private int noIssue; // 未下发

    /**
     * Each counter falls back to 0 when its key is absent, because getIntValue returns 0 for a
     * missing key.
     */
    public MissionStatics(JSONObject op) {
        this.execting = op.getIntValue("EXECTING");
        this.err = op.getIntValue("ERR");
        this.noIssue = op.getIntValue("NO_ISSUE");
    }

    public int getExecting() {
        return execting;
    }

    public void setExecting(int execting) {
        this.execting = execting;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getNoIssue() {
        return noIssue;
    }

    public void setNoIssue(int noIssue) {
        this.noIssue = noIssue;
    }

}
