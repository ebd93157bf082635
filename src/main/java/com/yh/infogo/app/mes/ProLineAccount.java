/*
 * Links a user account to a production line and owns the robot list for that line's page. The JSON
 * constructor reads the relation ids and page titles. It builds a nested ProLine and the account
 * nickname only when those sub-objects are present, and turns each PAGEINFO entry into a
 * ProLineRobot, passing isFrom through unchanged. destory releases every robot and drops the list,
 * after which getProLineRobots returns null.
 */
package com.yh.infogo.app.mes;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户产线关系表
 */
public class ProLineAccount {
    private int id; // 关系ID
    private int userId; // 用户ID
    private int proLineId; // 产线ID
    /**
     * Filled from the USER_TYPE key.
     */
    private int useType; // 使用类型
    private String pageFromTitle; // 起点页面名称
    private String pageToTitle; // 终点页面名称

    /**
     * Null when the source JSON has no PROLINE key, and accountName likewise stays null without
     * ACCOUNT.
     */
    private ProLine proLine; // 产线信息
    private String accountName; // 用户昵称

    // 机器人列表
    private List<ProLineRobot> proLineRobots;

    public ProLineAccount() {

    }

    public ProLineAccount(JSONObject object, boolean isFrom) {
        this.id = object.getIntValue("ID");
        this.userId = object.getIntValue("USER_ID");
        this.proLineId = object.getIntValue("PROLINE_ID");
        this.useType = object.getIntValue("USER_TYPE");
        this.pageFromTitle = object.getString("ACCOUNT_PROLINE_FROM_NAME");
        this.pageToTitle = object.getString("ACCOUNT_PROLINE_TO_NAME");

        // 产线
        if (object.containsKey("PROLINE"))
            proLine = new ProLine(object.getJSONObject("PROLINE"));

        // 用户
        if (object.containsKey("ACCOUNT"))
            accountName = object.getJSONObject("ACCOUNT").getString("NICK_NAME");

        // 机器人
        JSONArray robots = object.getJSONArray("PAGEINFO");
        // The list is created even when PAGEINFO is missing, so right after construction
        // getProLineRobots is non-null and may be empty.
        if (proLineRobots == null)
            proLineRobots = new ArrayList<>();
        if (robots != null) {
            Log.i("LOGIN", "机器人个数：" + robots.size());
            for (int i = 0; i < robots.size(); i++) {
                proLineRobots.add(new ProLineRobot(robots.getJSONObject(i), isFrom));
            }
        } else {
            Log.i("LOGIN", "机器人个数：0");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getProLineId() {
        return proLineId;
    }

    public void setProLineId(int proLineId) {
        this.proLineId = proLineId;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public String getPageFromTitle() {
        return pageFromTitle;
    }

    public String getPageToTitle() {
        return pageToTitle;
    }

    public ProLine getProLine() {
        return proLine;
    }

    public String getAccountName() {
        return accountName;
    }

    public List<ProLineRobot> getProLineRobots() {
        return proLineRobots;
    }

    /**
     * Calls destory on each robot before clearing, then nulls the list. A second call does nothing
     * because of the null check.
     */
    public void destory() {
        if (proLineRobots != null) {
            for (ProLineRobot r : proLineRobots)
                r.destory();
            proLineRobots.clear();
            proLineRobots = null;
        }
    }
}
