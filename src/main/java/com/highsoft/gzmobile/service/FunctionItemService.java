/*
 * Reads and writes the FUNCTION_ITEM table through DBAdapter, opening a new adapter on each call
 * and closing it before the method returns. The query maps each row into a FunctionItemEntity, and
 * the update methods set STATUS for one id or a list of ids. Each method catches its own
 * exceptions: the read then returns the rows gathered so far, and updates return false.
 */
package com.highsoft.gzmobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.highsoft.gzmobile.common.DBAdapter;
import com.highsoft.gzmobile.entity.FunctionItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能项目业务类
 * 
 * 
 */

public class FunctionItemService {

	private Context context;
	private String tableName="FUNCTION_ITEM";
	
	public FunctionItemService(Context c) {
		context = c;
	}
	
	/**
	 * 获取功能项目
	 */
	public List<FunctionItemEntity> select(String status){
		// Columns are selected in the order the loop in getFunctionList reads them by index: 0 id,
		// 1 status, 2 display order.
		String sql="SELECT fun_id,status,display_sn FROM FUNCTION_ITEM where status=? ORDER BY FUN_ID ASC";
		return this.getFunctionList(sql, new String[]{status});
	}
	
	
	
	/**
	 * An exception is printed and the rows added before it are returned, so callers get a possibly
	 * empty list rather than an error.
	 */
	private List<FunctionItemEntity> getFunctionList(String sql,String[] selectionArgs){
		List<FunctionItemEntity> mList=new ArrayList<FunctionItemEntity>();
		Cursor cursor=null;
		DBAdapter db=null;
		try{
			db=new DBAdapter(context);
			cursor=db.open().getDb().rawQuery(sql, selectionArgs);
		    
		    if(cursor!=null && cursor.getCount()>0){
		    	cursor.moveToFirst();
		    	for(int i=0;i<cursor.getCount();i++){
		    		FunctionItemEntity funItem=new FunctionItemEntity();
		    		funItem.setFunId(cursor.getString(0));
		    		funItem.setStatus(cursor.getString(1));
		    		funItem.setDisplaySn(cursor.getString(2));
		    		mList.add(funItem);
		    		cursor.moveToNext();
		    	}
		    }
		    
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
			if(cursor!=null){
				cursor.close();
			}
		}
		return mList;
	}
	
	/**
	 * 更新功能项目
	 * 
	 * @param funId 功能项目ID
	 * @param status 状态
	 * @return 是否更新成功
	 */
	public boolean update(String funId,String status){
		boolean isSuccess=false;
		DBAdapter adapter=null;
		try{
			adapter=new DBAdapter(context);
			ContentValues values = new ContentValues();
			
			values.put("STATUS",status);
			int res=adapter.open().getDb().update(tableName, values, "fun_id=?", new String[]{funId});
			// true only when at least one row matched funId; no match and any exception both give
			// false.
			if(res>=1){
				isSuccess=true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(adapter!=null){
				adapter.close();
			}
		}
		return isSuccess;
		
	}
	
	
	/**
	 * 批量更新
	 * @param funIds 功能项目ID列表
	 * @param status 状态
	 * @return 是否更新成功
	 */
	public boolean batchUpdate(List<String> funIds,String status){
		boolean isSuccess = false;
		DBAdapter db = null;
		try {
			db = new DBAdapter(context);
			
			ContentValues values = new ContentValues();
			values.put("STATUS",status);
			// 每个ID对应一个绑定参数
			String placeholders="";
			// For three ids this builds "?,?,?", and the ids bind in list order; a null list
			// throws at size(), which the catch turns into false.
			for(int i=0;i<funIds.size();i++){
				placeholders+="?";
				if(i!=funIds.size()-1){
					placeholders+=",";
				}
			}
			int result = db.open().getDb().update(tableName, values,"fun_id in ("+placeholders+")", funIds.toArray(new String[0]));
			
			// true if any of the ids matched a row.
			if(result >= 1){
				isSuccess = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		}
		return isSuccess;
	}
	

}
