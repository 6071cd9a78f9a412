/*
 * One read-only record: a phone number and its creation time.
 */
package com.gartavia.runner.jsonbean;

public class RecommList {

	private String phone;
	private String createAt;

	public String getPhone() {
		return phone;
	}

	public String getCreateAt() {
		return createAt;
	}
}
