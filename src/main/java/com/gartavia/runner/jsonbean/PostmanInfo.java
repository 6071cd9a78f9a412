/*
 * Read-only profile of the logged-in postman as the server sends it: identity, order and earnings
 * counters, balance, points, credit and bank details. It has only getters, so picking up a change
 * means parsing a new copy. FmPtUtils.getUserInfo returns this type, and BaiduLBSService uploads
 * positions only while that call returns non-null.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;

/** The server's "postman" object, stored as JSON under "user_info". */
public class PostmanInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String phone;
	private String name;
	private String icon;
	/**
	 * Type is the one numeric field. All the others, counts and money included, are strings that
	 * must be parsed before any arithmetic.
	 */
	private int type;
	private String state;
	private String profession;
	private String level;
	private String currentOrders;
	private String todayOrders;
	private String todayLucre;
	private String orders;
	private String lucre;
	private String rate;
	private String balance;
	private String mileage;
	private String points;
	private String credit;
	private String bankNumber;
	private String bankName;
	private String account;
	private String zone;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public String getProfession() {
		return profession;
	}

	public String getLevel() {
		return level;
	}

	public String getCurrentOrders() {
		return currentOrders;
	}

	public String getTodayOrders() {
		return todayOrders;
	}

	public String getTodayLucre() {
		return todayLucre;
	}

	public String getOrders() {
		return orders;
	}

	public String getLucre() {
		return lucre;
	}

	public String getRate() {
		return rate;
	}

	public String getBalance() {
		return balance;
	}

	public String getMileage() {
		return mileage;
	}

	public String getPoints() {
		return points;
	}

	public String getCredit() {
		return credit;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public String getAccount() {
		return account;
	}

	public String getZone() {
		return zone;
	}
}
