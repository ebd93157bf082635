/*
 * Groups one snapshot of fleet state for a caller: aggregate robot counts, the per-robot list and
 * mission statistics, all settable independently with no checks.
 */
package com.yh.infogo.app.model;

import java.util.List;

public class RobotRealTimeInfo {
	private RobotStateStatic stateStatic;
	/**
	 * May be null until setRobotStates is called; no empty list is created.
	 */
	private List<RobotRealState> robotStates;
	private MissionStatics missionStatics;
	public RobotRealTimeInfo() {
		
	}
	public RobotStateStatic getStateStatic() {
		return stateStatic;
	}
	public void setStateStatic(RobotStateStatic stateStatic) {
		this.stateStatic = stateStatic;
	}
	public List<RobotRealState> getRobotStates() {
		return robotStates;
	}
	public void setRobotStates(List<RobotRealState> robotStates) {
		this.robotStates = robotStates;
	}
	public MissionStatics getMissionStatics() {
		return missionStatics;
	}
	public void setMissionStatics(MissionStatics missionStatics) {
		this.missionStatics = missionStatics;
	}	
}
