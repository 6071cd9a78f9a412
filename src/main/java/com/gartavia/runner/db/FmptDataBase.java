/*
 * Holds the database file name and, in the nested Order class, the T_Orders column names and the
 * create and drop statements used by FmptDbHelper and FmptDBService.
 */
package com.gartavia.runner.db;

public class FmptDataBase {
	
	public static final String NAME = "fmptrunner.db";
	

	/**
	 * 订单状态
	 *
	 */
	public class Order {

		public static final String NAME = "T_Orders";
		public static final String FIELD_ID = "id";
		public static final String FIELD_ORDERID = "orderId";
		public static final String FIELD_STATE = "state";
		public static final String FIELD_UPDATEDATE = "updateDate";
		/**
		 * id is the row key, while orderId carries no uniqueness constraint.
		 */
		public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + "(" 
							+ "\t" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
							+ "\t" + FIELD_ORDERID + " TEXT, "
							+ FIELD_STATE + " TEXT, "
							+ FIELD_UPDATEDATE + " TEXT)";
		public static final String SQL_DROP = "DROP TABLE IF EXISTS " + NAME;
	}
}
