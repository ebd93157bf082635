package com.yh.infogo.app;

/**
 * Header codes step by 10000 from 50000 to 170000. Keep each value distinct.
 */
public class MSG_HEAD {

    /**
     * 工位
     */
    public static final int WORK_PLATFORM = 50000;

    /**
     * 地标
     */
    public static final int CFG_BP = 60000;

    /**
     * 小车
     */
    public static final int CFG_ROBOT = 70000;

    /**
     * 小车点
     */
    public static final int ROBOT_POINT = 80000;

    public static final int CFG_MISSION = 90000;

    public static final int ROBOT_RT = 100000;


    /**
     * 操作:
     * 0、看图：VIEW = 0;
     * 1、建点：P_CREATE = 1;
     * 2、选点：P_SELECT = 2;
     * 3、连线：L_CREATE = 3;
     * 4、选线：L_SELECT = 4;
     * 5、交规：T_RULE = 5;
     * 6、红绿灯：LIGHT = 6;
     * 7、交管区：TRACTL = 7;
     * 8、AGV定点: AGVPOINT =8;
     * 9、小车控制: MOVROBOT = 9;
     * 10、仿真: SIMULATION = 10;
     */
    public static final int MAIN_FUN = 110000;

    //车区控制系统
    public static final int CFG_ROBOT_AREA = 120000;


    // 电梯控制系统
    public static final int LIFT = 130000;

    // 数据字典系统
    public static final int DICT = 140000;

    // 设备线别操作
    public static final int LINE_OPER = 150000;

    public static final int LINE_PLATFORM = 160000;

    public static final int MISS_QUERY = 170000;
}
