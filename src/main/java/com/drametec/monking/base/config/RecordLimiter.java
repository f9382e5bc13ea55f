/*
 * Keeps per-user rate records in the local database. Hello records are mirrored in a static
 * in-memory list that is reloaded after each successful save. Qa-limit records are queried fresh
 * on every check.
 */
package com.drametec.monking.base.config;

import com.drametec.monking.base.general.DatabaseHolder;
import com.drametec.monking.base.model.RecordHello;
import com.drametec.monking.base.model.RecordQaLimit;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.List;

public class RecordLimiter {

	/**
	 * Holds every RecordHello row, not only one user's; it stays null until first loaded.
	 */
	private static List<RecordHello> helloRecords;

	public static boolean saveHello(long uid) {
		boolean result = false;

		RecordHello hello = new RecordHello();
		hello.setUid(uid);
		hello.setCreated(System.currentTimeMillis());
		long rowId = DatabaseHolder.getLiteOrm().save(hello);
		
		if (rowId > 0) {			// 返回的是rowID
			// Reloading keeps hasRecentHello in step with the row just written.
			reloadHelloRecords();
			result = true;
		}
		
		return result;
	}
	
	public static boolean hasRecentHello(long uid){
		boolean result = false;
		if(helloRecords == null) reloadHelloRecords();
		for(RecordHello hello : helloRecords){
			if(uid == hello.getUid() && 
					System.currentTimeMillis() - hello.getCreated() < Constant.TIME_ONE_HOUR * 24){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static void reloadHelloRecords(){
		helloRecords = DatabaseHolder.getLiteOrm().query(RecordHello.class);
	}
	
	// //////////////////////////////////////////
	// 数据库-问答记录
	// //////////////////////////////////////////

	public static boolean saveQaLimit(long uid) {
		boolean result = false;

		RecordQaLimit qLimit = new RecordQaLimit();
		qLimit.setUid(uid);
		qLimit.setCreated(System.currentTimeMillis());
		long rowId = DatabaseHolder.getLiteOrm().save(qLimit);
		
		if (rowId > 0) {			// 返回的是rowID
			result = true;
		}

		return result;
	}

	public static boolean isQaLimitReached(long uid) {
		boolean result = false;

		QueryBuilder<RecordQaLimit> builder = new QueryBuilder<RecordQaLimit>(RecordQaLimit.class);
		builder.where("uid = ?", new Object[] { uid });
		List<RecordQaLimit> records = DatabaseHolder.getLiteOrm().query(builder);
		
		// Two or more stored records for the uid reach the limit. Records have no expiry here, so
		// the count only drops through deleteQaLimit.
		if (records.size() >= 2) {
			result = true;
		}

		return result;
	}
	
	public static boolean deleteQaLimit(long uid){
		boolean result = false;
		
		WhereBuilder builder = new WhereBuilder(RecordQaLimit.class);
		builder.where("uid = ?", new Object[] { uid });
		long deleted = DatabaseHolder.getLiteOrm().delete(builder);
		if(deleted > 0) result = true;
		
		return result;
	}

}
