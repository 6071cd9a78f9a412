/*
 * Pairs a point value with its rule text, both strings, and both readable and writable.
 */
package com.gartavia.runner.jsonbean;

public class PointRule {

	private String point;
	private String rule;

	public String getPoint() {
		return point;
	}

	public String getRule() {
		return rule;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}
