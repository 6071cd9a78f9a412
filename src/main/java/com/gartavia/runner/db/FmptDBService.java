/*
 * Keeps a local record of order IDs, each with a state and a last-update time, in the T_Orders
 * table through FmptDbHelper. Each method opens the database, runs one query, write or delete,
 * then closes the cursor and database in its finally block, so no connection is kept between
 * calls. Exceptions are logged and turned into false or an empty or partial list instead of being
 * thrown. Writes run inside a transaction that is committed only once setTransactionSuccessful is
 * reached.
 */
package com.gartavia.runner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartavia.runner.db.FmptDataBase.Order;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FmptDBService {

	private static final String TAG = "FmptDBService";

	private FmptDbHelper dbHelper;
	@SuppressWarnings("unused")
	private Context context;
	@SuppressWarnings("unused")
	private Gson gson;
	/**
	 * The pattern uses zero-padded fields and 24-hour hours, so stored updateDate strings sort in
	 * time order as plain text.
	 */
	private SimpleDateFormat dateFormatTime;

	public FmptDBService(Context context) {
		dbHelper = new FmptDbHelper(context);
		this.context = context;
		this.gson = new Gson();
		if(this.dateFormatTime==null){
			this.dateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	}

	public boolean checkOrderID(String orderId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cs = null;
		try {
			cs = db.query(Order.NAME, null, Order.FIELD_ORDERID + " = ?", new String[]{orderId}, null, null, null);
			// Returns true when at least one row has this order ID, whatever its state.
			if(cs.moveToNext()){
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			return false;
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean insertOrUpDateUserOrder(String orderId, String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cs = null;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(Order.FIELD_STATE, state);
			values.put(Order.FIELD_ORDERID, orderId);
			values.put(Order.FIELD_UPDATEDATE, this.dateFormatTime.format(System.currentTimeMillis()));
			
			// The update-or-insert choice comes from looking the order ID up inside the same
			// transaction. If several rows share the ID, all of them are overwritten with the new
			// state and time.
			cs = db.query(Order.NAME, null, Order.FIELD_ORDERID + " = ?", new String[]{orderId}, null, null, null);
			if(cs.moveToNext()){
				db.update(Order.NAME, values, Order.FIELD_ORDERID + " = ?",
						new String[] { orderId });
			}else{
				db.insert(Order.NAME, null, values);
			}
			
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			return false;
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				// endTransaction rolls back unless setTransactionSuccessful ran, so a failure in
				// the query, update or insert leaves the table unchanged.
				db.endTransaction();
				db.close();
			}
		}
	}

	public List<String> queryOrders(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<String> list = new ArrayList<String>();
		String orderId = "";
		Cursor cs = null;
		try {
			cs = db.query(Order.NAME, null, null, null, null, null, null);
			while(cs.moveToNext()){
				orderId = cs.getString(cs.getColumnIndex(Order.FIELD_ORDERID));
				// orderId is not unique in the schema, so duplicates are collapsed here while
				// keeping the order in which rows were first seen.
				if(!list.contains(orderId)){
					list.add(orderId);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	public boolean isIgnoreOrder(String orderID){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		Cursor cs = null;
		try {
			cs = db.query(Order.NAME, null, Order.FIELD_ORDERID + "=?", new String[]{orderID}, null, null, null);
			// Only the first matching row is checked. An order counts as ignored only when its
			// state is exactly "-1"; a missing row or a null state gives false.
			if(cs.moveToNext()){
				String state = cs.getString(cs.getColumnIndex(Order.FIELD_STATE));
				if(state==null){
					return false;
				}else{
					return state.equals("-1");
				}
			}else{
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			return false;
		} finally {
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	
	public boolean delOrder(String orderID){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			long c = db.delete(Order.NAME, Order.FIELD_ORDERID + "=?", new String[]{orderID});
			db.setTransactionSuccessful();
			// Returns true when at least one row was deleted. Deleting an unknown ID still commits
			// and returns false.
			if(c>0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
}
