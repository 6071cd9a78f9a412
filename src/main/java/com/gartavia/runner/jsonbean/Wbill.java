/*
 * One bill line with time, remark, type and amount as strings. Amount alone has a setter, so it is
 * the only field code can change after parsing.
 */
package com.gartavia.runner.jsonbean;

public class Wbill {

	private String createAt;
	private String remark;
	private String type;
	private String amount;

	public String getCreateAt() {
		return createAt;
	}

	public String getRemark() {
		return remark;
	}

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
