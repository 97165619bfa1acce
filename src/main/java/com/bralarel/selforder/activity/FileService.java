/*
 * Keeps per-thread download progress in the filedownlog table, one row per download path and
 * thread ID holding the length downloaded so far. save inserts the rows for a new download, update
 * rewrites their lengths as downloading goes on, getData reads them back, and delete drops them.
 * Each call opens its own database and closes it before returning.
 */
package com.bralarel.selforder.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralarel.lib.util.DataBaseHelperApp;

import java.util.HashMap;
import java.util.Map;

public class FileService {

    private DataBaseHelperApp openHelper;

    public FileService(Context context) {
        openHelper = new DataBaseHelperApp(context);
    }

    /**删除数据库中的下载信息
     */
    public void delete(String path){
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
        db.close();
    }

    /**
     * 获取每条线程已经下载的文件长度
     */
    public Map<Integer, Integer> getData(String path){
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // The rows for a path become a thread-ID-to-length map; an unknown path gives an empty
        // map, and a thread ID repeated in the table keeps the last row read.
        Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});

        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while(cursor.moveToNext()){
            //将线程ID和对应已下载的数据长度放入map
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return data;
    }

    /**
     * 保存每条线程已经下载的文件长度
     */
    public void save(String path, Map<Integer, Integer> map){
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            // The inserts run in one transaction, so either every entry is stored or, when one
            // throws, none are.
            for(Map.Entry<Integer, Integer> entry : map.entrySet()){
                db.execSQL(
                        "insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
                        new Object[] { path, entry.getKey(), entry.getValue() });
            }
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
        db.close();
    }

    /**实时更新每条线程已经下载的文件长度
     */
    public void update(String path, Map<Integer, Integer> map){
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try{
            // Only existing rows are changed; a thread ID that save never stored for this path
            // matches no row and its length is not kept.
            for(Map.Entry<Integer, Integer> entry : map.entrySet()){
                db.execSQL(
                        "update filedownlog set downlength=? where downpath=? and threadid=?",
                        new Object[] { entry.getValue(), path, entry.getKey() });
            }
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
        db.close();
    }

}
