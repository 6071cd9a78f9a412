/*
 * Holds one member of a batch. Only the start coordinates have getters, so the other fields can be
 * read only through reflection-based serialization. It implements Serializable because BatchOrder,
 * which lists it, does.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;

/** One order inside the "orders" array of a batch (order/batch/detail). */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	private String start;
	private String startAddr2;
	private String end;
	private String endAddr2;
	private String remark;
	private String startLatitude;
	private String startLongitude;

	public String getStartLatitude() {
		return startLatitude;
	}

	public String getStartLongitude() {
		return startLongitude;
	}
}
