/*
 * Keeps a history of search words in the words table: add inserts a word or refreshes its time if
 * it is already there, findAll lists the words newest first by that time, and clear empties the
 * table. Each call opens its own database and closes it.
 */
package com.bralevo.guard.android.agent.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchDao {
    
    private SearchWordOpenHelper helper=null;

    public SearchDao(Context context) {
        helper=new SearchWordOpenHelper(context);
    }
    /**
     * 添加一个关键字
     * @param word
     */
    public void add(String word){
        SQLiteDatabase db=helper.getWritableDatabase();
        //判断关键字是否已经存在，如果已经存在就只是更新一下关键字时间
        Cursor cursor=db.rawQuery("select count(id) from words where word=?;",
                new String[]{word});
        // Stays 0 if the count query returns no row, so the word is then inserted.
        int count=0;
        if(cursor.moveToFirst()){
            count=cursor.getInt(0);
        }
        if(count<1){//插入
            // The time is stored as the current epoch milliseconds turned into a string. Adding a
            // word again only moves its time forward and does not add a second row.
            db.execSQL("insert into words (word,updatetime) values(?,?);",new String[]{
               word,System.currentTimeMillis()+""
            });
        }else{//更新
            db.execSQL("update words set updatetime=? where word=?;",new String[]{
                System.currentTimeMillis()+"",word
            });
        }
        cursor.close();
        db.close();
    }
    /**
     * 清除所有关键字
     */
    public void clear(){
        SQLiteDatabase db=helper.getWritableDatabase();
        db.execSQL("delete from words;");
        db.close();
    }
    
    public List<String> findAll(){
        SQLiteDatabase db=helper.getWritableDatabase();
        List<String> list=new ArrayList<String>();
        // The newest add or refresh comes first, because rows are sorted by updatetime descending.
        Cursor cursor=db.rawQuery("select word from words order by updatetime desc;",new String[0]);
        String word=null;
        while(cursor.moveToNext()){
            word=cursor.getString(0);
            list.add(word);
        }
        cursor.close();
        db.close();
        return list;
    }
    
}
