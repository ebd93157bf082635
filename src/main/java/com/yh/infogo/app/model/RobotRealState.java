/*
 * Holds one robot's live state for drawing on the map. The JSON constructor reads identity, online
 * flags and the two line endpoints, and resolves those endpoints through MapInfo. Only when both
 * endpoints resolve does it also read position, battery, heading and the status codes that pick a
 * ROBOT_STATUS_COLOR. The screen position lives in x and y: offset moves it, and
 * beginScale/endScale bracket a zoom so that getX/getY report a position scaled about a midpoint
 * until endScale commits it. getFontX/getFontY place the name label next to a point, using
 * getShowTextLen for the label width.
 */
package com.yh.infogo.app.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.MapInfo;
import com.yh.infogo.app.MapPoint;
import com.yh.infogo.app.util.YHUtil;

public class RobotRealState {
	/**
	 * Shared by every instance and, unlike FONT_COLOR, not final, so assigning it changes the
	 * value seen for all robots.
	 */
	public static int AGV_COLOR = Color.argb(255, 128, 0, 255);
	public static final int FONT_COLOR = Color.argb(255, 255, 255, 255);
	
	public static final int FONT_SIZE = 20;
	public static final int radius = 8;
	private int id;
	private String name;
	// 运行状态
	private int state;
	// 电量
	private float battery;
	private String robotX;
	private String robotY;
	private float initX;
	private float initY;

	/**
	 * Public and written directly by offset and endScale; while inScale is true, getX/getY ignore
	 * these fields and return the scaled position instead.
	 */
	public float x;
	public float y;
	private float rotate;
	private int imgIdx;
	/**
	 * No setters exist, so these keep their initial values for the life of the object.
	 */
	private float offsetX = -18.0F;
	private float offsetY = -35.0F;
	private String angle;
	private String speed;
	private Bitmap agvImg;// 对应agv的image
	private float scale;// 相对原始放大比
	/**
	 * Snapshot of x and y taken by beginScale; the scaled position is computed from these, not
	 * from the live x and y.
	 */
	private float scaleStartX;
	private float scaleStartY;

	/**
	 * Pivot of the current zoom; it must be non-null while inScale is true, or
	 * getScalePX/getScalePY throw NullPointerException.
	 */
	private PointF midPoint;
	private boolean inScale = false;
	private boolean exist = true;
	private boolean isOnline;
	private boolean isManuOffline;
	private boolean isDel = false;
	private NAVIGATION_MODEL model;

	private String onLineAUuid;
	private String onLineBUuid;

	private MapPoint startPoint;
	private MapPoint endPoint;
	private boolean showRunDir;// 是否显示行走方向
	private boolean canShow;// 是否可以显示

	/**
	 * Left at 0 when the JSON has no AGV_COLOR key.
	 */
	private int agvColorIdx;// 自定义的AGV颜色

	/**
	 * Stays null when an endpoint is unresolved and the robot is not manually offline.
	 */
	private ROBOT_STATUS_COLOR color;
	private float disToA;
	private String nearPointUuid;
	private float disToAScale;
	private int failStatus;

	private int magneticLineShowTimes;

	public RobotRealState() {

	}

	/**
	 * Missing keys read as 0 or false through fastjson's getIntValue, getFloatValue and
	 * getBooleanValue, and as null through getString.
	 */
	public RobotRealState(JSONObject json) {
		id = json.getIntValue("ROBOT_ID");
		name = json.getString("ROBOT_NAME");
		model = NAVIGATION_MODEL.code(json.getIntValue("NAVIGATION_MODEL"));
		onLineAUuid = json.getString("ON_LINE_A");
		onLineBUuid = json.getString("ON_LINE_B");
		isOnline = json.getBooleanValue("IS_ONLINE");
		isManuOffline = json.getBooleanValue("IS_MANUOFFLINE");
		canShow = json.getBooleanValue("NEED_SHOW");
		if (json.containsKey("AGV_COLOR")) {
			agvColorIdx = json.getIntValue("AGV_COLOR");
		}
		// MapInfo must already hold the map. If either lookup returns null, the block below is
		// skipped and state, battery, position, heading and color keep their defaults.
		startPoint = MapInfo.getInstance().findMapPoint(onLineAUuid);
		endPoint = MapInfo.getInstance().findMapPointByUuid(onLineBUuid);
		showRunDir = json.getBooleanValue("SHOW_RUN_DIR");

		if (startPoint != null && endPoint != null) {
			state = json.getIntValue("STATE");
			battery = json.getFloatValue("BATTERY");
			robotX = json.getString("ROBOT_X");
			robotY = json.getString("ROBOT_Y");
			initX = json.getFloatValue("MAP_X");
			initY = json.getFloatValue("MAP_Y");
			rotate = json.getFloatValue("ROTATE");
			imgIdx = json.getIntValue("IMG");
			angle = json.getString("ANGLE");
			speed = json.getString("SPEED");
			disToA = json.getFloatValue("DIS_TO_A");
			nearPointUuid = json.getString("NEAR_POINT");
			disToAScale = json.getFloatValue("DIS_TO_A_SCALE");
			failStatus = json.getIntValue("FAIL_STATUS");
			// Priority: any FAIL_STATUS above 0 gives FAILED. Otherwise YH_BLOCK equal to 1 gives
			// BLOCK whatever YH_ROBOT_STATUS maps to, and a null result from type() falls back to
			// COMPLETED.
			if (failStatus > 0) {
				color = ROBOT_STATUS_COLOR.FAILED;
			} else {
				color = ROBOT_STATUS_COLOR.type(json.getIntValue("YH_ROBOT_STATUS"));
				if (json.getIntValue("YH_BLOCK") == 1) {
					color = ROBOT_STATUS_COLOR.BLOCK;
				}
				if (color == null) {
					color = ROBOT_STATUS_COLOR.COMPLETED;
				}
				
			}
		} 
		//如果终端手动切换了离线：
		isManuOffline = false;
		// Checked last, so a manual offline overrides every color chosen above, and it applies
		// even when the endpoints did not resolve.
		if (json.getBooleanValue("IS_MANUOFFLINE")) {
			isManuOffline = true;
			color = ROBOT_STATUS_COLOR.MANUOFFLINE;
		}
			
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public float getBattery() {
		return battery;
	}

	public void setBattery(float battery) {
		this.battery = battery;
	}

	public String getRobotX() {
		return robotX;
	}

	public void setRobotX(String robotX) {
		this.robotX = robotX;
	}

	public String getRobotY() {
		return robotY;
	}

	public void setRobotY(String robotY) {
		this.robotY = robotY;
	}

	public float getInitX() {
		return initX;
	}

	public void setInitX(float initX) {
		this.initX = initX;
	}

	public float getInitY() {
		return initY;
	}

	public void setInitY(float initY) {
		this.initY = initY;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public Bitmap getAgvImg() {
		return agvImg;
	}

	public void setAgvImg(Bitmap agvImg) {
		this.agvImg = agvImg;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	/**
	 * While inScale is true this returns the position scaled from the snapshot, not the field x.
	 */
	public float getX() {
		return inScale ? getScalePX() : x;
	}

	public float getY() {
		return inScale ? getScalePY() : y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getScaleStartX() {
		return scaleStartX;
	}

	public void setScaleStartX(float scaleStartX) {
		this.scaleStartX = scaleStartX;
	}

	public float getScaleStartY() {
		return scaleStartY;
	}

	public void setScaleStartY(float scaleStartY) {
		this.scaleStartY = scaleStartY;
	}

	public PointF getMidPoint() {
		return midPoint;
	}

	public void setMidPoint(PointF midPoint) {
		this.midPoint = midPoint;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isInScale() {
		return inScale;
	}

	public void setInScale(boolean inScale) {
		this.inScale = inScale;
	}

	public String getOnLineAUuid() {
		return onLineAUuid;
	}

	public String getOnLineBUuid() {
		return onLineBUuid;
	}

	public float getDisToA() {
		return disToA;
	}

	/**
	 * Scales the snapshot away from the pivot; for example, scaleStartX 100, midPoint.x 60 and
	 * scale 1.5 give 100 + 0.5 * 40 = 120, and scale 1 leaves it at 100.
	 */
	public float getScalePX() {
		return inScale ? scaleStartX + (scale - 1) * (scaleStartX - midPoint.x) : x;
	}

	/**
	 * While inScale is true, getX/getY do not reflect this shift, and endScale overwrites x and y
	 * with the scaled snapshot.
	 */
	public void offset(float _x, float _y) {
		x += _x;
		y += _y;
	}

	/**
	 * Does the same as setScale; the new factor takes effect immediately in getScalePX/getScalePY
	 * while scaling.
	 */
	public void scaleset(float scale) {
		this.scale = scale;
	}

	public float getScalePY() {
		return inScale ? scaleStartY + (scale - 1) * (scaleStartY - midPoint.y) : y;
	}

	/**
	 * Captures the current x and y as the scaling base; calling it again mid-zoom takes a fresh
	 * snapshot from the uncommitted x and y.
	 */
	public void beginScale(PointF midPoint) {
		this.scaleStartX = this.x;
		this.scaleStartY = this.y;
		this.midPoint = midPoint;
		this.inScale = true;
	}

	public void endScale() {
		if (inScale) {
			if (midPoint != null) {
				// These reads must happen before inScale is cleared, because getScalePX returns
				// plain x once inScale is false.
				this.x = getScalePX();
				this.y = getScalePY();
			}
			this.inScale = false;
			this.midPoint = null;
		}
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public MapPoint getA() {
		return startPoint;
	}

	public MapPoint getB() {
		return endPoint;
	}

	public float getDisToAScale() {
		return disToAScale;
	}

	public void setOnLineAUuid(String onLineAUuid) {
		this.onLineAUuid = onLineAUuid;
	}

	public void setA(MapPoint a) {
		this.startPoint = a;
	}

	public void setB(MapPoint b) {
		this.endPoint = b;
	}

	public void setOnLineBUuid(String onLineBUuid) {
		this.onLineBUuid = onLineBUuid;
	}

	public void setDisToA(float disToA) {
		this.disToA = disToA;
	}

	public void setDisToAScale(float disToAScale) {
		this.disToAScale = disToAScale;
	}

	/**
	 * Shifts left by an integer amount, len * 8 * 7 / 10; for example, a name of length 4 gives
	 * 224 / 10 = 22, so x 100 becomes 78.
	 */
	public float getFontX(float x, String name) {
		return (x - (getShowTextLen(name) * (radius) * (7) / 10));
	}

	/**
	 * The name is not used; the label is simply placed 7 units below y.
	 */
	public float getFontY(float y, String name) {
		return (7 + y);
	}

	/**
	 * Counts a character as 2 when YHUtil.isChinese is true for it and as 1 otherwise. An empty
	 * name gives 0, and a null name throws NullPointerException at name.length().
	 */
	public int getShowTextLen(String name) {
		int len = 0;
		for (int i = 0; i < name.length(); i++) {
			if (YHUtil.isChinese(name.charAt(i))) {
				len += 2;
			} else {
				len += 1;
			}
		}
		return len;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public ROBOT_STATUS_COLOR getColor() {
		return color;
	}

	public void setColor(ROBOT_STATUS_COLOR color) {
		this.color = color;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public NAVIGATION_MODEL getModel() {
		return model;
	}

	public void setModel(NAVIGATION_MODEL model) {
		this.model = model;
	}

	public String getNearPointUuid() {
		return nearPointUuid;
	}

	public void setNearPointUuid(String nearPointUuid) {
		this.nearPointUuid = nearPointUuid;
	}

	public int getMagneticLineShowTimes() {
		return magneticLineShowTimes;
	}

	public void setMagneticLineShowTimes(int magneticLineShowTimes) {
		this.magneticLineShowTimes = magneticLineShowTimes;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public int getImgIdx() {
		return imgIdx;
	}

	public void setImgIdx(int imgIdx) {
		this.imgIdx = imgIdx;
	}

	public boolean isCanShow() {
		return canShow;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	public boolean isShowRunDir() {
		return showRunDir;
	}

	public void setShowRunDir(boolean showRunDir) {
		this.showRunDir = showRunDir;
	}

	public int getAgvColorIdx() {
		return agvColorIdx;
	}

	public void setAgvColorIdx(int agvColorIdx) {
		this.agvColorIdx = agvColorIdx;
	}

}
