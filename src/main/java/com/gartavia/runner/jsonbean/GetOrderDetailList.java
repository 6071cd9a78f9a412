/*
 * Models the list reply as a list of Order2. Order2 is the bean that both detail screens read from
 * the "order" extra, and it is Serializable as getSerializableExtra requires. On top of the
 * order/detail fields it adds batchMileage, sku and evaluation.
 */
package com.gartavia.runner.jsonbean;

import java.io.Serializable;
import java.util.List;

/** The whole reply of postman/order/list. */
public class GetOrderDetailList {

	/**
	 * Gson leaves this null when the reply has no "orders" key, so check it before iterating.
	 */
	private List<Order2> orders;

	public List<Order2> getOrders() {
		return orders;
	}

	/** Holds GetOrderDetail.Order's fields under the same names, and those of the postman's own list. */
	public static class Order2 implements Serializable {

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
		/**
		 * BatchOrdersDetailActivity shows batchMileage and batchCnt for a batch; the single-order
		 * screen shows mileage instead.
		 */
		private String batchMileage;
		private String sku;
		private String evaluation;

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

		public String getBatchMileage() {
			return batchMileage;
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

		public String getMileage() {
			return mileage;
		}

		public String getRemark() {
			return remark;
		}

		public String getSku() {
			return sku;
		}

		public String getEvaluation() {
			return evaluation;
		}

		/**
		 * State is the only field with a setter; every other value stays fixed once parsed.
		 */
		public void setState(String state) {
			this.state = state;
		}
	}
}
