/*
 * One points-history entry, with the remark, the creation time and the point amount as strings.
 * Unlike the reply-only beans it has setters, so code can build or edit an entry as well as parse
 * one.
 */
package com.gartavia.runner.jsonbean;

public class PointDetail {

	private String remark;
	private String createAt;
	private String points;

	public String getRemark() {
		return remark;
	}

	public String getCreateAt() {
		return createAt;
	}

	public String getPoints() {
		return points;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
