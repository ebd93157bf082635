/*
 * Holds the shared request vocabulary: the success result code, the route strings sent in the
 * info-go-url field, and getCmdHead, which builds the common JSON header for a command. A header
 * from getCmdHead carries the route, the source id and a message id, plus the login name and IP
 * when a user is given. RobotRealTime builds the same fields by hand, with the fixed msg_id
 * "realtime", and compares each reply's result with RESULT_OK.
 */
package com.yh.infogo.app.util;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;

/**
 * Every member is static, so no instance state is involved.
 */
public class Protocol {
	
	/**
	 * RobotRealTime hardcodes this same string as its src_id, so both kinds of header name the
	 * same source; change the two together.
	 */
	private static final String SRC_ID = "APP-SERVER";
	
	/** 返回成功 */
	public static final int RESULT_OK = 0;
	
	/** info协议，登陆 */
	public static final String LOGIN                = "users/user/login";
	
	/** info协议，重启系统 */
	public static final String RESTART              = "users/user/restart";
	
	/** info协议，单点登陆检测 */
	public static final String FUN_SINGLE_CHECK     = "users/user/checkSinglePwd";
	
	/** 获取车辆位置数据 */
	public static final String GET_CFGROBOTS         = "cfg/robotCfg/query";
	/** 获取车辆状态数据 */
	public static final String GET_CFGROBOT_INFO     = "cfg/robotCfg/getRobotInfo";
	/** 获取车辆类型 */
	public static final String GET_ROBOTTYPES        = "cfg/robotCfg/getRobotTypes";
	/** 添加车辆信息 */
	public static final String ADD_CFGROBOT          = "cfg/robotCfg/addRobot";
	/** 删除车辆 */
	public static final String DEL_CFGROBOT          = "cfg/robotCfg/deleteRobot";
	/** 更新车辆区域ID */
	public static final String UPDATE_CFGROBOTMAP    = "cfg/robotCfg/updateRobotMap";
	/** 获取车辆区域数据 */
	public static final String CFGROBOTAREA_GETAREAS = "cfg/robotCfg/getAreas";
	/**  添加车辆区域信息 */
	public static final String CFGROBOTAREA_ADD      = "cfg/robotCfg/addArea";
	/** 删除车辆区域信息 */
	public static final String CFGROBOTAREA_DEL      = "cfg/robotCfg/delArea";
	
	/** 获取任务数据 */
	public static final String CFG_MISSION_QUERY      = "cfg/missionCfg/query";
	/** 添加任务数据 */
	public static final String CFG_MISSION_ADD        = "cfg/missionCfg/addMission";
	/** 删除任务数据 */
	public static final String CFG_MISSION_DEL        = "cfg/missionCfg/delMission";
	/** 获取车辆操作表数据 */
	public static final String CFG_MISSION_GETOPERAS  = "cfg/missionCfg/getOperations";
	/** 获取一条任务编辑数据 */
	public static final String CFG_MISSION_GET        = "cfg/missionCfg/get";
	/** 更新任务信息 */
	public static final String CFG_MISSION_UPDATE     = "cfg/missionCfg/updateMission";
	
	/** 获取区域基础动作表数据 */
	public static final String GET_AREAS        = "cfg/busspoint/getareas";	
	/** 获取全部地图区域基础动作表数据 */
	public static final String GET_BUSSP_ALL    = "cfg/busspoint/query";
	/** 获取区域基础动作表数据 */
	public static final String GET_BUSSP        = "cfg/busspoint/getpoint";
	/** 增加基础动作到表中 */
	public static final String ADD_BUSSP        = "cfg/busspoint/addpoint";
	/** 更新基础动作到表中 */
	public static final String UPDATE_BUSSP     = "cfg/busspoint/modifypoint";
	/** 删除一个基础动作 */
	public static final String DEL_BUSSP        = "cfg/busspoint/delete";
	/** 监控上报数据处理 */
	public static final String MONERRRPT_DEAL       = "traff/appTraffCmd/dealMonErrReport";
	/** 监控上报数据 */
	public static final String MONERRRPT_GET        = "traff/appTraffCmd/getMonErrReports";
	/** 任务创建数据 */
	public static final String MISSION_CREATE       = "dis/mission/create";
	/** 交通管制数据 */
	public static final String TRAFF_RULE_GET       = "traff/appTraffCmd/getMapTraffRule";
	/** 实时交通管制数据 */
	public static final String TRAFFCTL_INFO_REAL   = "traff/appTraffCmd/getTraffCtlInfo";
	/** 释放交通管制 */
	public static final String TRAFFCTL_RELEASE   = "traff/appTraffCmd/releaseTraffCtlByApp";
	/** 创建交通 */
	public static final String TRAFF_RULE_SAVE   = "traff/appTraffCmd/createTraffRule";
	/** 删除交通 */
	public static final String TRAFF_RULE_DEL   = "traff/appTraffCmd/deleteTraffRule";
	/** 查询任务 */
	public static final String MISSION_QUERY   = "dis/mission/queryMission";
	/** 实时查询车辆状态 */
	public static final String CFG_ROBOT_REALTIME_INFO    = "traff/appTraffCmd/queryRobotRealTimeState";
	/** 车辆控制命令 */
	public static final String ROBOT_CTL_CMD   = "traff/appTraffCmd/robotControl";
	/** 车辆移动 */
	public static final String ROBOT_MOVE   = "traff/appTraffCmd/moveRobot";
	/** 车辆当前信息  */
	public static final String ROBOT_CURR_INFO        = "traff/appTraffCmd/getRobotCurrInfo";
	/** 车辆移动后任务继续 */
	public static final String ROBOT_RESUMEMISS       = "traff/appTraffCmd/resumeFromMove";
	/** 查询任务数量 */
	public static final String MISSION_QUERYSUM       = "dis/mission/queryMissionSum";
	/** 取消任务 */
	public static final String MISSION_CANCEL   = "dis/mission/cancelMission";
	
	/** 修改车辆位置信息 */
	public static final String UPDATE_ROBOT_POINT   = "cfg/robotCfg/updatePoint";
	
	/** 获取车辆备选位置信息 */
	public static final String GET_ROBOT_POINT   = "cfg/robotCfg/queryPoint";
	
	/** 添加车辆备选位置信息 */
	public static final String ADD_ROBOT_POINT   = "cfg/robotCfg/addPoint";
	
	/** 删除车辆备选位置信息 */
	public static final String DEL_ROBOT_POINT   = "cfg/robotCfg/deletePoint";
	
	/** 更新车辆位置信息 */
	public static final String ROBOT_POINTXY_UPDATE   = "cfg/robotCfg/updateRobotPointXY";
	
	/** 更新车辆开关状态信息 */
	public static final String VARY_LIGHT_STATE       = "traff/appTraffCmd/varyLithtState";
	
	/** 获取仿真数据 */
	public static final String SIMU_GETLIST   = "simu/simuRobot/getList";
	/** 开始仿真 */
	public static final String SIMU_START   = "simu/simuRobot/start";
	/** 结束仿真 */
	public static final String SIMU_STOP   = "simu/simuRobot/stop";
	/** 修改仿真信息 */
	public static final String SIMU_UPDATE   = "simu/simuRobot/update";
	
	/** 获取地图未下发的任务数据  */
	public static final String MISSION_NOISSUED_BYMAP        = "dis/mission/getMissionNoIssuedByMapid";
	
	/** 获取地图错误任务数据 */
	public static final String MISSION_ERR_BYMAP        = "dis/mission/getMissionErrByMapid";
	
	/** 获取地图执行中的任务数据 */
	public static final String MISSION_EXECINT_BYMAP        = "dis/mission/getMissionExectingByMapid";
	
	/** 任务完成 */
	public static final String MISSION_FINISH        = "dis/mission/finishMissionStep";
	
	/** 获取栈板信息数据  */
	public static final String LIFT_QUERY        = "lift/liftDealer/query";
	
	/** 单个取栈板信息数据  */
	public static final String LIFT_QUERYONE        = "lift/liftDealer/queryOne";
	
	
	/** 栈板取货 */
	public static final String LIFT_OPEN        = "lift/liftDealer/open";
	
	/** 栈板卸货 */
	public static final String LIFT_CLOSE        = "lift/liftDealer/close";
	
	
	/** 栈板到层 */
	public static final String LIFT_TOFLOOR        = "lift/liftDealer/toFloor";
	
	/** 栈板释放 */
	public static final String LIFT_RELEASE        = "lift/liftDealer/release";
	
	/** 栈板模式调整 */
	public static final String LIFT_OBTAIN        = "lift/liftDealer/obtain";
	
	/** 获取逻辑地图数据 */
	public static final String GET_MAPS        = "map/logicmap/getmaps";
	
	/** 获取地图数据 */
	public static final String GET_MAPINFO        = "map/logicmap/getmapinfo";
	
	/** 保存地图 */
	public static final String SAVE_MAP        = "map/logicmap/update";
	
	/** 获取地图图片 */
	public static final String GET_MAPIMG        = "map/logicmap/getmapimg";
	
	/** 获取ROBOT图标 */
	public static final String GET_AGVIMG        = "map/logicmap/getAgvImg";
	
	/** 获取XLINES */
	public static final String GET_XLINES        = "map/logicmap/getXLines";
	
	/** APP升级获取新版本号 */
	public static final String APP_VERSION_JUSTIFY        = "cfg/AppVersion/isNeedUpate";
	
	/** APP升级 */
	public static final String APP_UPDATE        = "cfg/AppVersion/getNewApp";
	
	/** 获取字典代码 */
	public static final String DICTCODE_GETALL        = "cdfskmes/mes/getDoctCodes";
	/** 获取字典数据 */
	public static final String DICT_GETALL        = "cdfskmes/mes/getDicts";
	/** 获取字典 */
	public static final String DICT_GETONE        = "cdfskmes/mes/getDictById";
	/** 获取字典 */
	public static final String DICT_GETBYCODE        = "cdfskmes/mes/getDictsByCode";
	/** 更新字典 */
	public static final String DICT_UPDATE        = "cdfskmes/mes/updateDict";
	/** 删除字典 */
	public static final String DICT_DELETE        = "cdfskmes/mes/deleteDict";
	/** 插入字典 */
	public static final String DICT_INSERT        = "cdfskmes/mes/insertDict";
	/** 查询字典 */
	public static final String DICT_QUERY        = "cdfskmes/mes/queryDict";
	
	/** 查询物料 */
	public static final String MATER_SEARCH        = "cdfskmes/mes/searchMaterials";
	/** 获取物料 */
	public static final String MATER_GETONE        = "cdfskmes/mes/getMaterial";
	/** 更新物料 */
	public static final String MATER_UPDATE        = "cdfskmes/mes/updateMaterial";
	/** 删除物料 */
	public static final String MATER_DELETE        = "cdfskmes/mes/deleteMaterial";
	/** 获取产线 */
	public static final String MATER_GETLINES        = "cdfskmes/mes/getProLines";
	/** 插入物料 */
	public static final String MATER_INSERT        = "cdfskmes/mes/insertMaterial";
	
	
	/** 查询产线物料 */
	public static final String MATER_LINE_QUERY        = "cdfskmes/mes/queryLineMaterials";
	/** 获取产线物料 */
	public static final String MATER_LINE_GETONE        = "cdfskmes/mes/getLineMaterial";
	/** 更新产线物料 */
	public static final String MATER_LINE_UPDATE        = "cdfskmes/mes/updateLineMaterials";
	/** 删除产线物料 */
	public static final String MATER_LINE_DELETE        = "cdfskmes/mes/deleteLineMaterials";
	/** 插入产线物料 */
	public static final String MATER_LINE_INSERT        = "cdfskmes/mes/insertLineMaterials";
	
	/** 查询产线 */
	public static final String PROLINE_QUERY        = "cdfskmes/mes/queryProLines";
	/** 获取一条产线 */
	public static final String PROLINE_GETONE        = "cdfskmes/mes/getProLine";
	/** 更新产线 */
	public static final String PROLINE_UPDATE        = "cdfskmes/mes/updateProLine";
	/** 删除产线 */
	public static final String PROLINE_DELETE        = "cdfskmes/mes/deleteProLine";
	/** 获取产线区域 */
	public static final String PROLINE_AREAS        = "cdfskmes/mes/getProLineAreas";
	/** 插入产线 */
	public static final String PROLINE_INSERT        = "cdfskmes/mes/insertProLine";
	/** 获得产线停靠点 */
	public static final String PROLINE_AREABPS        = "cdfskmes/mes/getProLineBussPoint";
	
	
	/** 查询产线AGV */
	public static final String PROLINEROBOT_QUERY        = "cdfskmes/mes/queryProLineRobot";
	/** 产线AGV查找 */
	public static final String PROLINEROBOT_GET        = "cdfskmes/mes/getProLineRobot";
	/** 产线AGV删除 */
	public static final String PROLINEROBOT_DEL        = "cdfskmes/mes/delProLineRobot";
	/** 产线区域车辆 */
	public static final String PROLINEROBOT_AREARBS        = "cdfskmes/mes/getAreaRobots";
	/** 产线AGV保存 */
	public static final String PROLINEROBOT_SAVE        = "cdfskmes/mes/saveProLineRobot";
	
	
	/** 查询产线任务 */
	public static final String PROLINECFGMIS_QUERY        = "cdfskmes/mes/queryLineCfgMiss";
	/** 任务查找 */
	public static final String PROLINECFGMIS_GET        = "cdfskmes/mes/getLineCfgMiss";
	/** 任务删除 */
	public static final String PROLINECFGMIS_DELETE        = "cdfskmes/mes/delLineCfgMiss";
	/** 区域任务 */
	public static final String PROLINECFGMIS_AREACFMS        = "cdfskmes/mes/getAreaCfgMiss";
	/** 保存任务 */
	public static final String PROLINECFGMIS_SAVE        = "cdfskmes/mes/saveLineCfgMiss";
	
	
	/** 获得MES任务 */
	public static final String MESMISSION_QUERY        = "cdfskmes/mesPlatform/queryMesMiss";
	/** MES任务下发 */
	public static final String MESMISSION_DOWNMESMISS        = "cdfskmes/mesPlatform/downMesMiss";
	
	/** 查询产线信息 */
	public static final String LINEPLATFORM_GET        = "cdfskmes/MesPlatform/get";
	/** 产线启动自动流程 */
	public static final String LINEPLATFORM_SETAUTOFLOW        = "cdfskmes/MesPlatform/setAutoFlow";
	
	/** 产线更改栈板状态 */
	public static final String LINEPLATFORM_CHANGETRAILER        = "cdfskmes/MesPlatform/changePointTrailer";
	
	/** 产线准备 */
	public static final String LINEPLATFORM_MATREADY        = "cdfskmes/MesPlatform/matReadyMuti";
	
	/** 产线呼叫物料 */
	public static final String LINEPLATFORM_CALLMAT        = "cdfskmes/MesPlatform/callMat";
	
	/** 产线物料准备AGV */
	public static final String LINEPLATFORM_CALLAGV        = "cdfskmes/MesPlatform/matReadyCallRobot";
	
	/** 产线呼叫回应 */
	public static final String LINEPLATFORM_RESPONSECALL        = "cdfskmes/MesPlatform/responseCallMat";
	/** 产线物料准备取消 */
	public static final String LINEPLATFORM_CANCEL        = "cdfskmes/MesPlatform/matReadyCancel";
	
	/** 设置产线状态 */
	public static final String LINEPLATFORM_SETLINESTATUS        = "cdfskmes/MesPlatform/setLineStatus";
	
	/** 获取产线状态信息 */
	public static final String LINEPLATFORM_GETLINESTATUSINFO        = "cdfskmes/mesPlatform/getLineStatusInfo";

	/** 查询产线物料信息 */
	public static final String LINEPLATFORM_QUERYMAT        = "cdfskmes/mesPlatform/queryLineMatInfo";

	/** 查询AB物料信息 */
	public static final String LINEPLATFORM_QUERYABMAT        = "cdfskmes/mesPlatform/queryABMatinfo";
	
	/** 取消循环任务 */
	public static final String LINEPLATFORM_CLOSELINEROBOT        = "cdfskmes/mesPlatform/setLineRobotClose";
	
	/** 启动保持待命流程 */
	public static final String LINEPLATFORM_SETKEEPWAIT        = "cdfskmes/MesPlatform/setKeepWait";

	/** 产线业务创建任务 */
	public static final String LINEBUSS_CREATEMISS        = "cdfskmes/MesBussOp/createFromMission";
	/** 获取产线业务信息 */
	public static final String LINEBUSS_GETFROM        = "cdfskmes/MesBussOp/getFromInfo";
	/** 获取产线任务的任务号 */
	public static final String LINEBUSS_GETMISSLIST        = "cdfskmes/MesBussOp/getFromCreateMissID";
	/** 获取产线业务信息 */
	public static final String LINEBUSS_BTFROM        = "cdfskmes/MesBussOp/btnFrom";
	/** 获取产线业务动作信息 */
	public static final String LINEBUSS_GETTO        = "cdfskmes/MesBussOp/getToInfo";
	/** 更改产线业务栈板状态 */
	public static final String LINEBUSS_CHANGETRAILER        = "cdfskmes/MesBussOp/changeTrailerStatus";
	/** 产线业务动作信息 */
	public static final String LINEBUSS_BTTO        = "cdfskmes/MesBussOp/btnTo";

	/** 生成命令头，有登录用户时附带登录名和IP */
	public static JSONObject getCmdHead(String cmd, User user) {
		// A new object is built on each call, so fields a caller adds to one header do not leak
		// into another command.
		JSONObject head = new JSONObject();
		head.put("info-go-url", cmd);
		head.put("src_id", SRC_ID);
		// With a null user the header holds only the route, source and message id; login_name and
		// login_ip are left out rather than sent empty.
		if (user != null) {
			head.put("login_name", user.getLoginName());
			head.put("login_ip", user.getMyIp());
		}
		// msg_id is taken from YHUtil.getUUID on every call, unlike the fixed msg_id of the
		// realtime poller.
		head.put("msg_id", YHUtil.getUUID());
		return head;
	}

}
