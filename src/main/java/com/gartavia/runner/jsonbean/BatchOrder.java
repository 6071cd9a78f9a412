/*
 * Deserialization target for a batch: the top-level batch fields plus the list of member orders.
 * It implements Serializable so it can be put in an Intent extra or a Bundle, and Java
 * serialization then needs every Order in orders to be Serializable too.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;
import java.util.List;

/** The "order" (IApplication) or "batch" (FmptOrderImpl) object of order/batch/detail. */
public class BatchOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String state;
	private String type;
	private String batch;
	private String batchCnt;
	private String batchMileage;
	private String mileage;
	private String remark;
	private List<Order> orders;

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getRemark() {
		return remark;
	}

	public String getBatch() {
		return batch;
	}

	public String getBatchMileage() {
		return batchMileage;
	}
}
