/*
 * Models the reply as a status string plus one nested Order. The outer class is not Serializable
 * while Order is, so only the nested order can travel in an Intent extra. Order has getters only:
 * its values are set by deserialization and stay as sent, coordinates and money included.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;

/** The whole reply of order/detail. */
public class GetOrderDetail {

	/**
	 * The reply's own status, separate from the order's state field.
	 */
	private String state;
	private Order order;

	public String getState() {
		return state;
	}

	public Order getOrder() {
		return order;
	}

	/** Field names match GetOrderDetailList.Order2: the code copies one into the other through Gson. */
	public static class Order implements Serializable {

		/**
		 * A fixed serialVersionUID keeps serialized copies readable across builds while the fields
		 * stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String state;
		private String type;
		private String sendType;
		private String batch;
		private String batchCnt;
		private String start;
		private String startAddr2;
		private String end;
		private String endAddr2;
		private String shipping;
		private String tip;
		private String price;
		private String mileage;
		private String startLatitude;
		private String startLongitude;
		private String remark;
		private String createAt;

		public String getId() {
			return id;
		}

		public String getState() {
			return state;
		}

		public String getType() {
			return type;
		}

		public String getSendType() {
			return sendType;
		}

		public String getBatch() {
			return batch;
		}

		public String getBatchCnt() {
			return batchCnt;
		}

		public String getStart() {
			return start;
		}

		public String getStartAddr2() {
			return startAddr2;
		}

		public String getEnd() {
			return end;
		}

		public String getEndAddr2() {
			return endAddr2;
		}

		public String getShipping() {
			return shipping;
		}

		public String getTip() {
			return tip;
		}

		public String getPrice() {
			return price;
		}

		public String getMileage() {
			return mileage;
		}

		public String getStartLatitude() {
			return startLatitude;
		}

		public String getStartLongitude() {
			return startLongitude;
		}

		public String getRemark() {
			return remark;
		}

		public String getCreateAt() {
			return createAt;
		}
	}
}
