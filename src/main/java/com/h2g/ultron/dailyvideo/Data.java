/*
 * Keeps one SQLite row per download in table DataForm of HD.db, holding an id, title, status and
 * file name. add inserts a row with status "running", updatestatus changes it, and getstatus and
 * getfilename read it back by id, returning "" when no row matches. Each method opens the database
 * through getWritableDatabase.
 */
package com.h2g.ultron.dailyvideo;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Data extends SQLiteOpenHelper{
	Activity activity;
	SQLiteDatabase db;
	public Data(Activity activity) {
		super(activity, "HD.db", null, 1);
		this.activity=activity;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so the same id can be inserted more than once.
		String sql="Create table DataForm(id INT,title TEXT,status TEXT,filename TEXT)";
		db.execSQL(sql);
		
	}

	/**
	 * Left empty: raising the version given to the constructor would call this and keep the old
	 * table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	/**
	 * Always returns true; the result of insert is not checked.
	 */
	public boolean add(Integer id,String title,String path)
	{SQLiteDatabase db=getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("id", id);
		cv.put("title", title);
		cv.put("status", "running");
		cv.put("filename", path);
		
		db.insert("DataForm", null, cv);
		return true;
		
	}
	void deleterow(int id)
	{SQLiteDatabase db=getWritableDatabase();
		// Removes every row with this id, since ids are not unique.
		String sql="DELETE FROM DataForm WHERE ID ="+id;
		db.execSQL(sql);
		
	}
	void updatestatus(String status,int id)
	{SQLiteDatabase db=getWritableDatabase();
		String query="UPDATE DataForm SET status=? where id=?";
		db.execSQL(query, new Object[]{status, id});
		
	}
	String getstatus(int id)
	{
		// The id is quoted as text, but SQLite applies the INT column's affinity to the literal,
		// so '5' still matches 5.
		String selectQuery = "SELECT  * FROM DataForm  where id='"+id+"'"; 
		  SQLiteDatabase db=getWritableDatabase();
		  Cursor cursor = db.rawQuery(selectQuery, null);
		  String s="";
		  if(cursor.moveToFirst())
		  {
			  do{
				   // Index 2 is status, following the column order in CREATE TABLE; with duplicate
				   // ids, the last row read wins.
				   s=cursor.getString(2);
				  
			  }while(cursor.moveToNext());
		  }
		  cursor.close();
		  return s;
	}
	String getfilename(int id)
	{
		String selectQuery = "SELECT  * FROM DataForm  where id='"+id+"'"; 
		  SQLiteDatabase db=getWritableDatabase();
		  Cursor cursor = db.rawQuery(selectQuery, null);
		  String s="";
		  if(cursor.moveToFirst())
		  {
			  do{
				   s=cursor.getString(3);
				  
			  }while(cursor.moveToNext());
		  }
		  cursor.close();
		  return s;
	}
	
	   public ArrayList<Integer> getAllid() {
	        ArrayList<Integer> ids = new ArrayList<Integer>();
	        // Select All Query
	        String selectQuery = "SELECT  * FROM DataForm"; 
	 
	        SQLiteDatabase db=getWritableDatabase();
	        
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        
	        if (cursor.moveToFirst()) {
	            do {
	                // getAllid and getAllTitles run the same unordered SELECT; DownloadAdapter
	                // pairs their results by position.
	                ids.add(cursor.getInt(0));
	            } while (cursor.moveToNext());
	        }
	 
	        cursor.close();
	        return ids;
	    }
	   public ArrayList<String> getAllTitles() {
	        ArrayList<String> titles = new ArrayList<String>();
	        // Select All Query
	        String selectQuery = "SELECT  * FROM DataForm"; 
	 
	        SQLiteDatabase db=getWritableDatabase();
	        
	        Cursor cursor = db.rawQuery(selectQuery, null);
	        
	        if (cursor.moveToFirst()) {
	            do {
	                titles.add(cursor.getString(1));
	            } while (cursor.moveToNext());
	        }
	 
	        cursor.close();
	        return titles;
	    }
	   /**
	    * Deletes every row but keeps the table.
	    */
	   public void Deletetable()
	   {
		   SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
		   String query="delete from DataForm";
		  sqLiteDatabase.execSQL(query);
		   
	   }

}
