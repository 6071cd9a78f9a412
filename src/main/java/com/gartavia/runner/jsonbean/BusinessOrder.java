/*
 * Read-only bean filled by JSON deserialization, with getters for every field and no setters.
 * Money amounts, coordinates and the creation time are kept as the strings the server sent, so
 * callers must parse them before doing arithmetic or placing a map marker.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;

/** A service order: the "business" object of business/detail and postman/business/list. */
public class BusinessOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Unlike the String state fields of the order beans, this state is an int, so it is compared
	 * with == instead of equals.
	 */
	private int state;
	private String pCategoryName;
	private String categoryName;
	private String addr;
	private String addr1;
	private String phone;
	private String pay;
	private String price;
	private String lucre;
	private String remark;
	private String latitude;
	private String longitude;
	private String createAt;

	public String getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public String getpCategoryName() {
		return pCategoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getAddr() {
		return addr;
	}

	public String getAddr1() {
		return addr1;
	}

	public String getPhone() {
		return phone;
	}

	public String getPay() {
		return pay;
	}

	public String getPrice() {
		return price;
	}

	public String getLucre() {
		return lucre;
	}

	public String getRemark() {
		return remark;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCreateAt() {
		return createAt;
	}
}
