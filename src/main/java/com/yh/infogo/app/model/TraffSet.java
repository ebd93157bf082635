/*
 * Adds two TraffRuleIn slots, A and B, to a Sparkle. toTraffSetJson writes whichever slots are set
 * under TRAFF_A and TRAFF_B and leaves an empty slot out.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.Sparkle;

public abstract class TraffSet extends Sparkle{
	
	private TraffRuleIn traffRuleInA;
	private TraffRuleIn traffRuleInB;

	public TraffSet(){}
	
	public JSONObject toTraffSetJson(){
		JSONObject info = new JSONObject();
		if(traffRuleInA != null)
			info.put("TRAFF_A", traffRuleInA.toJson());
		if(traffRuleInB != null)
			info.put("TRAFF_B", traffRuleInB.toJson());
		return info;
	}
	
	/**
	 * Destroys and clears only the chosen slot. That slot must be non-null, since it is
	 * dereferenced without a check.
	 */
	public void destory(boolean isA){
		if(isA){
			traffRuleInA.destory();
			traffRuleInA = null;
		}else{
			traffRuleInB.destory();
			traffRuleInB = null;
		}
	}

	public TraffRuleIn getTraffRuleInA() {
		return traffRuleInA;
	}

	public void setTraffRuleInA(TraffRuleIn traffRuleInA) {
		this.traffRuleInA = traffRuleInA;
	}

	public TraffRuleIn getTraffRuleInB() {
		return traffRuleInB;
	}

	public void setTraffRuleInB(TraffRuleIn traffRuleInB) {
		this.traffRuleInB = traffRuleInB;
	}
}
