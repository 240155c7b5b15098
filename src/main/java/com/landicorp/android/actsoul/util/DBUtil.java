/*
 * Keeps an SQLite table's columns in step with the fields an entity class declares.
 * createOrReplaceTable reads the class's declared field names by reflection and creates the table
 * when sqlite_master has no entry for it. Otherwise it asks isCurrentTableOld whether the stored
 * columns still match, and on a mismatch drops the table, with all its rows, and creates it again.
 * Columns get no type, and the only constraint added is on the named primary key.
 */
package com.landicorp.android.actsoul.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
    private DBUtil(){}

    /**
     * Existing rows survive only when the column set is unchanged; any added, removed or renamed
     * field leads to a drop and a fresh table.
     */
    public static void createOrReplaceTable(SQLiteDatabase db, String tableName, String primeryKey, Class<?> entityCls) {
        List<String> fields = getFieldNames(entityCls);
        if (!isTableExists(db, tableName)) {
            createTable(db, tableName, primeryKey, fields);
        } else {
            if (isCurrentTableOld(db, tableName, fields)){
                dropTable(db, tableName);
                createTable(db, tableName, primeryKey, fields);
            }
        }
    }

    /**
     * The table is current only when two queries agree: selecting every field by name must
     * succeed, and 'select *' must return exactly as many columns. Example: fields id,name against
     * columns id,name give 2 + 1 = 3 columns in both queries, so the table is current. An extra
     * column age gives 4 against 3, and a missing column makes the first query throw; both count
     * as old.
     */
    public static boolean isCurrentTableOld(SQLiteDatabase db, String tableName, List<String> fieldNames){
        boolean isOld = true;
        Cursor cur = null;
        try
        {
            String [] selectColumns = new String[fieldNames.size() + 1];
            fieldNames.toArray(selectColumns);
            // count(0) makes the query an aggregate, which returns one row even for an empty
            // table, so the getCount check passes whenever all named columns exist.
            selectColumns[fieldNames.size()] = "count(0)";

            cur = db.rawQuery("select " + array2String(selectColumns) + " from " + tableName, null);
            if (cur != null && cur.getCount() != 0) {
                // Closed here because cur is reassigned next; the finally block only sees the
                // second cursor.
                cur.close();
                cur  = db.rawQuery("select *, count(0) from " + tableName, null);
                if (cur.getColumnCount() == selectColumns.length) {
                    cur.close();
                    isOld = false;
                }
            }
        }
        catch (Exception e)
        {
            Log.w("DatabaseManager", "table field changed ! - " + tableName);
        }
        finally
        {
            if (cur != null) {
                cur.close();
            }
        }
        return isOld;
    }

    public static void dropTable(SQLiteDatabase db, String tableName){
        db.execSQL("drop table " + tableName);
    }

    public static boolean createTable(SQLiteDatabase db, String tableName, String primeryKey,  List<String> fieldNames){
        StringBuilder sql = new StringBuilder("create table ");
        sql.append(tableName);
        sql.append("(");

        for (String f : fieldNames){
            sql.append(f);
            if (f.equalsIgnoreCase(primeryKey)){
                sql.append(" primary key not null");
            }
            sql.append(",");

        }

        sql.setLength(sql.length() - 1);
        sql.append(");");

        db.execSQL(sql.toString());

        return true;
    }

    public static boolean isTableExists(SQLiteDatabase db, String tableName){
        boolean isExists = false;

        Cursor cur = db.rawQuery("select count(0) from sqlite_master where type = 'table' and tbl_name = ?", new String[]{tableName});
        try {
            while (cur.moveToNext()) {
                if (cur.getInt(0) > 0) {
                    isExists = true;
                } else {
                    isExists = false;
                }
            }
        }finally {
            cur.close();
        }

        return isExists;

    }

    /**
     * getDeclaredFields includes private and static fields but not inherited ones, so each such
     * field becomes a column; a class declaring none yields null rather than an empty list.
     */
    private static List<String> getFieldNames(Class<?> cls){
        Field[] fields = cls.getDeclaredFields();
        if (fields.length == 0) {
            return null;
        } else {
            List<String> fieldNames = new ArrayList<String>();
            for (Field f : fields) {
                fieldNames.add(f.getName());
            }
            return fieldNames;
        }
    }

    private static String array2String(String[] strs){
        StringBuilder builder = new StringBuilder();
        for (String str : strs) {
            builder.append(str);
            builder.append(',');
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }
}
