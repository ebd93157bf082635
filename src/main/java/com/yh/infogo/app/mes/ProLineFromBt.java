/*
 * Every boolean starts false and every paired alert string starts null. All fields are public and
 * written directly, with no accessors.
 */
package com.yh.infogo.app.mes;

/**
 * 起点功能按钮状态及提示文字
 */
public class ProLineFromBt {
    public boolean A_TO_B = false; // A点到B点
    public String A_TO_B_ALERT;
    public boolean TO_REST = false; // 停靠睡眠点
    public String TO_REST_ALERT;
    public boolean CREATE_MISS = false; // 创建任务
    public String CREATE_MISS_ALERT;
    public boolean TO_RECHARGE = false; // 去充电
    public String TO_RECHARGE_ALERT;
    public boolean B_TO_A = false; // B点到A点
    public String B_TO_A_ALERT;
}
