/*
 * Models a road segment between two map points, A (start) and B (end), together with the traffic
 * lights at each end, an optional curve control point, and simulation settings such as speeds,
 * length and block switches. Each end keeps at most one light per other line joined at that point.
 * MapPoint calls addLightFromLine and delLightFromLine as lines are connected or removed, while
 * initLightsA and initLightsB rebuild a side from scratch. The direction decides which sides may
 * keep their lights in use. A pinch zoom must call beginScale, then scaleset, then endScale, so
 * the control point is first shown scaled and then committed.
 */
package com.yh.infogo.app;

import android.graphics.Color;
import android.graphics.PointF;

import com.yh.infogo.app.model.TraffSet;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MapLine extends TraffSet {
	public static final float width = 5;// 线的粗细
	public static final int DIRICTION_STROKEWIDTH = 1;// 路线上的箭头、方向 的粗细
	public static final int DIRICTION_TRI_HEI = 3;// 路线上的箭头三角形高
	public static final int DIRICTION_TRI_LEN = 6;// 路线上的箭头、方向 长度
	public static final int DIRECTION_LINE_LEN = 20;// 路线上的箭头、方向长度

	private String uuid = YHUtil.getUUID();// 唯一标识
	private MapPoint startPoint;
	private MapPoint endPoint;
	private LINE_TYPE type = LINE_TYPE.CREATED;// 线类型
	private LINE_DIRECTION direction = LINE_DIRECTION.NO;// 线方向
	private int color = LINE_TYPE.CREATED.getColor();
	public static final int PATH_STROKEWIDTH = 1;// 连接线上的箭头、方向 的粗细

	public static final int COLOR_DEFAULT = Color.argb(255, 13, 121, 4);
	public static final int COLOR_SELECTED = Color.argb(255, 127, 0, 0);

	/**
	 * Holds current screen coordinates and only matters when model is MODEL_CURVE; it is seeded at
	 * the midpoint of A and B when the line first turns curved.
	 */
	private float[] curvexy = new float[2];// 控制点
	private float[] curveInitxy = new float[2];// 控制点 原始坐标
	private PointF midPoint;
	/**
	 * Snapshot of curvexy taken by beginScale, so getCurvexy scales from a fixed base and repeated
	 * scaleset calls do not compound.
	 */
	private float scaleStartX, scaleStartY;// 拖动的缩放中开始的 x y
	private float scale;// 缩放比例
	private boolean inScale = false;

	/** 道路A交通灯 */
	private List<TrafficLight> lightsA = new ArrayList<TrafficLight>();
	/** 道路B交通灯 */
	private List<TrafficLight> lightsB = new ArrayList<TrafficLight>();
	private float[] lightsAxy;
	private float[] lightsBxy;
	/** lightsA是否被使用 */
	private boolean isUseLightsA = false;
	/** lightsB是否被使用 */
	private boolean isUseLightsB = false;
	private boolean isShowLightsA = true;
	private boolean isShowLightsB = true;

	/** 单向红绿灯是否 闪烁 */
	private boolean needSparkleLightA = false;
	private int sparkleLightAColor;
	private boolean needSparkleLightB = false;
	private int sparkleLightBColor;

	// 车辆仿真地图
	private String maxSpeed;// 道路最大限速
	private String ctlSpeed;// 道路控制限速

	private int dbId;

	// 长度
	private int len;

	// 车辆仿真 - 断路开关 道路闭塞开关
	private boolean blockOpen;// 断开连接 开关
	private boolean blockAuto;// 自动闭塞 开关

	/**
	 * setModel only acts on the change from MODEL_STRAIGHT to MODEL_CURVE.
	 */
	private int model = MODEL_STRAIGHT;// 是否直线
	public static final int MODEL_STRAIGHT = 0;// 是否直线
	public static final int MODEL_CURVE = 1;// 是否曲线

	public MapPoint getA() {
		return startPoint;
	}

	public void setA(MapPoint startPoint) {
		this.startPoint = startPoint;
	}

	public MapPoint getB() {
		return endPoint;
	}

	public void setB(MapPoint endPoint) {
		this.endPoint = endPoint;
	}

	public LINE_DIRECTION getDirection() {
		return direction;
	}

	public void setDirection(LINE_DIRECTION direction) {
		this.direction = direction;

		boolean isLightAValid = true;
		boolean isLightBValid = true;

		// The enum values are compared through getDirect(). NO invalidates both sides, A_2_B
		// invalidates side A and B_2_A invalidates side B; any other direction leaves both sides
		// valid.
		if (direction.getDirect() == LINE_DIRECTION.NO.getDirect()) {
			isLightAValid = false;
			isLightBValid = false;
		} else if (direction.getDirect() == LINE_DIRECTION.A_2_B.getDirect()) {
			isLightAValid = false;
		} else if (direction.getDirect() == LINE_DIRECTION.B_2_A.getDirect()) {
			isLightBValid = false;
		}

		// 如果方向 不对,交通灯不需要使用
		if (!isLightAValid) {
			// An invalid side loses its use flag and each of its lights is marked unused. A valid
			// side is not switched back on here, so its lights stay off until they are re-enabled
			// elsewhere.
			isUseLightsA = false;
			for (TrafficLight light : lightsA) {
				light.setUse(false);
			}
		}
		if (!isLightBValid) {
			isUseLightsB = false;
			for (TrafficLight light : lightsB) {
				light.setUse(false);
			}
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * The match ignores case, so a uuid that differs only in letter case still identifies this
	 * line.
	 */
	public boolean isMe(String uuid) {
		return this.uuid.equalsIgnoreCase(uuid);
	}

	public LINE_TYPE getType() {
		return type;
	}

	public void setType(LINE_TYPE type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		// 如果修改为曲线
		if (this.model == MODEL_STRAIGHT && model == MODEL_CURVE) {
			// Only the change from straight to curve seeds the control point, using the midpoint
			// of the endpoints in both initial and current coordinates: A at (0,0) and B at
			// (100,40) give (50,20). Going back to straight keeps the old point, and both
			// endpoints must be set.
			curveInitxy[0] = (startPoint.getInitX() + endPoint.getInitX()) / 2;
			curveInitxy[1] = (startPoint.getInitY() + endPoint.getInitY()) / 2;
			curvexy[0] = (startPoint.x + endPoint.x) / 2;
			curvexy[1] = (startPoint.y + endPoint.y) / 2;
		}
		this.model = model;
	}

	public float[] getCurvexy() {
		// While scaling, this returns a new array scaled about midPoint from the snapshot: start x
		// 110, mid x 100 and scale 2 give 110 + 1 × 10 = 120. Otherwise it returns the stored
		// array itself, so a caller that changes it changes the line.
		if (inScale) {
			float[] f = new float[2];
			f[0] = scaleStartX + (scale - 1) * (scaleStartX - midPoint.x);
			f[1] = scaleStartY + (scale - 1) * (scaleStartY - midPoint.y);
			return f;
		}
		return curvexy;
	}

	public void setCurvexy(float[] curvexy) {
		this.curvexy = curvexy;
	}

	public float[] getCurveInitxy() {
		return curveInitxy;
	}

	public void setCurveInitxy(float[] curveInitxy) {
		this.curveInitxy = curveInitxy;
	}

	public void beginScale(PointF midPoint) {
		// Must come before scaleset, because it snapshots the current control point as the base
		// for scaling.
		this.scaleStartX = curvexy[0];
		this.scaleStartY = curvexy[1];
		this.midPoint = midPoint;
		inScale = true;
	}

	public void scaleset(float scale) {
		this.scale = scale;
	}

	public void endScale() {
		if (inScale) {
			if (midPoint != null) {
				// This stores the scaled array before inScale is cleared, which commits the zoom.
				// Without a midpoint the control point keeps its pre-zoom value.
				curvexy = getCurvexy();
			}

			inScale = false;
			midPoint = null;
		}
	}

	// 获取线路与水平方向之间的夹角
	public float getAngle() {
		// Stays 0 when either endpoint is missing.
		float angle = 0;
		if (getA() != null && getB() != null) {
			float[] ePoint2 = null;
			float[] ePoint = new float[] { getA().x,
					getA().y };
			float[] ePoint1 = new float[] { getB().x, getB().y };
			// The reference point lies 100 units from A along the horizontal, on the side away
			// from B. B, that point and A are then passed to YHUtil.getDegree, using the raw x and
			// y rather than the scaled positions.
			if (getB().x >= getA().x) {
				ePoint2 = new float[] { getA().x - 100,
						getA().y };
			} else {
				ePoint2 = new float[] { getA().x + 100,
						getA().y };
			}
			angle = YHUtil.getDegree(ePoint1, ePoint2, ePoint);
		}
		return angle;
	}

	/**
	 * 获取某个点 针对某条控制路径 对应的所在道口信号灯
	 * 
	 * @param point 道口点
	 * @param ctlLine 控制路径
	 * @return 对应的信号灯
	 */
	public TrafficLight getTrafficLightByPointCtlLine(MapPoint point,
			MapLine ctlLine) {
		MapPoint p = null;
		List<TrafficLight> lights = null;
		// The point picks the side: A's lights if it is the start point, B's if it is the end
		// point, and null for any other point. The first light whose control line has ctlLine's
		// uuid is returned, or null if there is none.
		if (startPoint.isMe(point.getUuid())) {
			p = startPoint;
			lights = lightsA;
		} else if (endPoint.isMe(point.getUuid())) {
			p = endPoint;
			lights = lightsB;
		}

		if (lights != null) {
			TrafficLight light = null;
			for (TrafficLight _light : lights) {
				if (_light.getCtlLine().isMe(ctlLine.getUuid())) {
					light = _light;
					return light;
				}
			}
		}

		return null;
	}

	/**
	 * 针对 某个点的 某条路径，有新的路径连接
	 * 
	 * 自动添加道口信号灯
	 * 
	 * @param point 点
	 * @param line 控制路径
	 */
	public void addLightFromLine(MapPoint point, MapLine line) {
		MapPoint p = null;
		List<TrafficLight> lights = null;
		// Does nothing when the point is neither end. Because of the duplicate check below,
		// calling this again for the same control line adds no second light.
		if (startPoint.isMe(point.getUuid())) {
			p = startPoint;
			lights = lightsA;
		} else if (endPoint.isMe(point.getUuid())) {
			p = endPoint;
			lights = lightsB;
		}

		if (lights != null) {
			boolean have = false;
			for (TrafficLight light : lights) {
				if (light.getCtlLine().isMe(line.getUuid())) {
					have = true;
					break;
				}
			}
			if (!have) {
				// The new light is anchored at this end, owned by this line and controlled by the
				// line that has just joined.
				TrafficLight light = new TrafficLight(p, this, line);
				lights.add(light);
			}
		}
	}

	/**
	 * 针对 某个点的 某条路径，有路径被删除
	 * 
	 * 自动删除道口信号灯
	 * 
	 * @param point 点
	 * @param line 控制路径
	 */
	public void delLightFromLine(MapPoint point, MapLine line) {
		List<TrafficLight> lights = null;
		if (startPoint.isMe(point.getUuid())) {
			lights = lightsA;
		} else if (endPoint.isMe(point.getUuid())) {
			lights = lightsB;
		}

		if (lights != null) {
			TrafficLight light = null;
			for (TrafficLight _light : lights) {
				if (_light.getPoint().isMe(point.getUuid())
						&& _light.getCtlLine().isMe(line.getUuid())) {
					light = _light;
					break;
				}
			}
			// The light is removed only after the loop ends, because removing from the list during
			// iteration would throw ConcurrentModificationException. Only the first light that
			// matches both the point and the control line is removed.
			if (light != null) {
				lights.remove(light);
			}
		}
	}

	/**
	 * 初始化A边 交通灯
	 */
	public void initLightsA() {
		// Existing lights are destroyed first. The side then gets a new list with one light for
		// each line at the start point other than this one, so a point with no other lines leaves
		// an empty list. The use flag is not changed.
		clearLightsA();

		lightsA = new ArrayList<TrafficLight>();
		TrafficLight light = null;
		for (MapLine line : startPoint.getLines()) {
			if (!line.isMe(uuid)) {
				light = new TrafficLight(startPoint, this, line);
				lightsA.add(light);
			}
		}
	}

	/**
	 * 初始化B边 交通灯
	 */
	public void initLightsB() {
		// Same rebuild as initLightsA, using the lines at the end point.
		clearLightsB();

		lightsB = new ArrayList<TrafficLight>();
		TrafficLight light = null;
		for (MapLine line : endPoint.getLines()) {
			if (!line.isMe(uuid)) {
				light = new TrafficLight(endPoint, this, line);
				lightsB.add(light);
			}
		}
	}

	/**
	 * 清空A边 交通灯
	 */
	private void clearLightsA() {
		// Each light's destory runs before the light is removed, and a null list is ignored.
		if (lightsA != null) {
			while (!lightsA.isEmpty()) {
				lightsA.get(0).destory();
				lightsA.remove(lightsA.get(0));
			}
			lightsA.clear();
		}
	}

	/**
	 * 清空B边 交通灯
	 */
	private void clearLightsB() {
		if (lightsB != null) {
			while (!lightsB.isEmpty()) {
				lightsB.get(0).destory();
				lightsB.remove(lightsB.get(0));
			}
			lightsB.clear();
		}
	}

	public boolean isUseLightsA() {
		return isUseLightsA;
	}

	public void setUseLightsA(boolean isUseLightsA) {
		this.isUseLightsA = isUseLightsA;
	}

	public boolean isUseLightsB() {
		return isUseLightsB;
	}

	public void setUseLightsB(boolean isUseLightsB) {
		this.isUseLightsB = isUseLightsB;
	}

	public List<TrafficLight> getLightsA() {
		return lightsA;
	}

	public List<TrafficLight> getLightsB() {
		return lightsB;
	}

	public boolean isShowLightsA() {
		return isShowLightsA;
	}

	public void setShowLightsA(boolean isShowLightsA) {
		this.isShowLightsA = isShowLightsA;
	}

	public boolean isShowLightsB() {
		return isShowLightsB;
	}

	public void setShowLightsB(boolean isShowLightsB) {
		this.isShowLightsB = isShowLightsB;
	}

	public void setLightsA(List<TrafficLight> lightsA) {
		this.lightsA = lightsA;
	}

	public void setLightsB(List<TrafficLight> lightsB) {
		this.lightsB = lightsB;
	}

	public float[] getLightsAxy() {
		return lightsAxy;
	}

	public void setLightsAxy(float[] lightsAxy) {
		this.lightsAxy = lightsAxy;
	}

	public float[] getLightsBxy() {
		return lightsBxy;
	}

	public void setLightsBxy(float[] lightsBxy) {
		this.lightsBxy = lightsBxy;
	}

	public boolean isNeedSparkleLightA() {
		return needSparkleLightA;
	}

	public void setNeedSparkleLightA(boolean needSparkleLightA) {
		this.needSparkleLightA = needSparkleLightA;
	}

	public boolean isNeedSparkleLightB() {
		return needSparkleLightB;
	}

	public void setNeedSparkleLightB(boolean needSparkleLightB) {
		this.needSparkleLightB = needSparkleLightB;
	}

	public int getSparkleLightAColor() {
		return sparkleLightAColor;
	}

	public void setSparkleLightAColor(int sparkleLightAColor) {
		this.sparkleLightAColor = sparkleLightAColor;
	}

	public int getSparkleLightBColor() {
		return sparkleLightBColor;
	}

	public void setSparkleLightBColor(int sparkleLightBColor) {
		this.sparkleLightBColor = sparkleLightBColor;
	}

	/**
	 * 交换试验道口信号灯
	 * 
	 * @param point
	 * @param oldLineName
	 * @param newLieName
	 */
	public void changeLightSeq(MapPoint point, String oldLineName,
			String newLieName) {
		// Only the lights at the matching end are reordered. For each name it finds the last index
		// whose control line matches, then swaps the two entries; if either name is missing, or
		// the point is neither end, nothing changes.
		if (startPoint.isMe(point.getUuid())) {
			int oldLight = -1;
			int newLight = -1;
			for (int i = 0; i < lightsA.size(); i++) {
				if (lightsA.get(i).isMeByCtlLineName(oldLineName)) {
					oldLight = i;
				}
				if (lightsA.get(i).isMeByCtlLineName(newLieName)) {
					newLight = i;
				}
			}
			if (oldLight > -1 && newLight > -1) {
				Collections.swap(lightsA, oldLight, newLight);
			}
		} else if (endPoint.isMe(point.getUuid())) {
			int oldLight = -1;
			int newLight = -1;
			for (int i = 0; i < lightsB.size(); i++) {
				if (lightsB.get(i).isMeByCtlLineName(oldLineName)) {
					oldLight = i;
				}
				if (lightsB.get(i).isMeByCtlLineName(newLieName)) {
					newLight = i;
				}
			}
			if (oldLight > -1 && newLight > -1) {
				Collections.swap(lightsB, oldLight, newLight);
			}
		}
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getCtlSpeed() {
		return ctlSpeed;
	}

	public void setCtlSpeed(String ctlSpeed) {
		this.ctlSpeed = ctlSpeed;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public boolean isBlockAuto() {
		return blockAuto;
	}

	public void setBlockAuto(boolean blockAuto) {
		this.blockAuto = blockAuto;
	}

	public boolean isBlockOpen() {
		return blockOpen;
	}

	public void setBlockOpen(boolean blockOpen) {
		this.blockOpen = blockOpen;
	}

	/** 线路名称 */
	public String getLineName() {
		// Built from the endpoints' point ids, so ids 3 and 7 give "3-7"; both endpoints must be
		// set.
		return startPoint.getPointId() + "-" + endPoint.getPointId();
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void destory() {
		// Destroys every light on both sides, then drops the endpoints, the lists and the
		// direction. Methods that read the endpoints or the light lists must not be called
		// afterwards.
		clearLightsA();
		clearLightsB();

		direction = null;
		startPoint = null;
		endPoint = null;
		lightsA = null;
		lightsB = null;
		midPoint = null;
	}
}
