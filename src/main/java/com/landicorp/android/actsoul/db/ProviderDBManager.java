/*
 * Maps annotated Java classes onto tables of a ProviderDatabase and runs create, read, update and
 * delete operations on them by reflection. The constructor opens the database, runs the create or
 * upgrade hook inside a transaction when the stored version differs, and then calls the open hook.
 * Each entity method reads the table name and primary key from the class's DBTableInfo annotation
 * and matches columns to declared field names, so column names must equal field names. Writes
 * share one field-to-ContentValues conversion and reads share one cursor-to-field conversion,
 * while startDBTransaction lets a callback group several calls on one database.
 */
package com.landicorp.android.actsoul.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.landicorp.android.actsoul.annotation.DBTableInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Subclasses override the three protected hooks to build or migrate the schema; the hooks receive
 * the same database this manager keeps.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ProviderDBManager {

    /**
     * Opened once in the constructor and shared by every method and by transaction callbacks.
     */
    private ProviderDatabase db;
    public static final String TAG = ProviderDBManager.class.getSimpleName();

    private String dbName;

    private Class<?> clazz;

    /**
     * Set by load and only read back through isLoad().
     */
    private boolean isLoad;

    /**
     * DATABASE_VERSION is the target version; the version stored in the database is compared with
     * it to choose between creating, upgrading or doing nothing.
     */
    public ProviderDBManager(Context context, String authorities, String DATABASE_NAME, int DATABASE_VERSION) {
        this.db = ProviderDatabase.openOrCreateDatabase(context, authorities, DATABASE_NAME, DATABASE_VERSION);
        this.dbName = DATABASE_NAME;
        int version = db.getVersion();
        int oldVersion = db.getOldVersion();
        if (oldVersion != version) {
            try {
                db.beginTransaction();
                // A stored version of 0 means no version was recorded yet, so the create hook runs
                // instead of the upgrade hook.
                if (db.getOldVersion() == 0) {
                    onDatabaseCreate(db);
                } else {
                    // A downgrade is only logged; the upgrade hook still runs with oldVersion
                    // greater than newVersion, so overrides must handle that order themselves.
                    if (oldVersion > version) {
                        Log.wtf(TAG, "Can't downgrade read-only database from version " +
                                oldVersion + " to " + version + ": " + db.getPath());
                    }
                    onDatabaseUpgrade(db, oldVersion, version);
                }
                // The new version is written inside the same transaction and after the hook, so if
                // the hook throws, setTransactionSuccessful is skipped before endTransaction runs.
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Runs on every construction, whether or not a version change happened, and only after the
        // transaction has ended.
        onDatabaseOpen(db);
    }

    /**
     * Uses target version 0, so with a stored version of 0 the versions match, neither hook runs,
     * and control goes straight to onDatabaseOpen.
     */
    public ProviderDBManager(Context context, String authorities) {
        this(context, authorities, "ase_app_pr.db", 0);
    }

    public String getName() {
        return dbName;
    }

    /**
     * Called with the transaction already open; the manager writes the version afterwards, so
     * overrides need not.
     */
    protected void onDatabaseCreate(ProviderDatabase db) {

    }

    /**
     * Receives the stored and target versions, for example 1 and 3, so an override can step the
     * schema through each version between them.
     */
    protected void onDatabaseUpgrade(ProviderDatabase db, int oldVersion, int newVersion) {

    }

    protected void onDatabaseOpen(ProviderDatabase db) {

    }

    /**
     * The flag is set before loadTables runs, so it stays true even when loadTables throws one of
     * the declared exceptions; on success the method returns true.
     */
    public boolean load(String packagePath) throws IOException,
            PackageManager.NameNotFoundException, ClassNotFoundException {
        isLoad = true;
        db.loadTables(packagePath);
        return true;
    }

    /**
     * Returns the names of all declared fields, static ones included, in reflection order, or null
     * when the class declares no fields; the insert, update and delete paths walk this list.
     */
    private List<String> getFieldNames(Class<?> cls) {
        Field[] fields = cls.getDeclaredFields();
        if (fields.length == 0) {
            return null;
        } else {
            List<String> list = new ArrayList<String>();
            for (Field f : fields) {
                list.add(f.getName());
            }
            return list;
        }
    }

    public boolean isLoad() {
        return isLoad;
    }

    /**
     * Builds "select <column> from <table> <where>" with column and where inserted as written, for
     * example column "a,b" and where "where a>1"; the caller owns the returned cursor and must
     * close it. Returns null when the class has no DBTableInfo annotation.
     */
    public Cursor queryForCursor(Class<?> cls, String column, String where){
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select ").append(column).append(" from ").append(tableInfo.name()).append(" ").append(where == null ? "" : where);
            return db.rawQuery(sb.toString(), null);
        }
        return null;
    }

    /**
     * Appends "limit 1" to the caller's clause, so "where id=3 order by ts" becomes "select * from
     * t where id=3 order by ts limit 1"; the clause therefore must not carry its own limit. A null
     * result and an empty list both give null.
     */
    public <T> T queryOne(Class<T> cls, String where) {
        List<T> list = query(cls, where == null ? "limit 1" : where + " limit 1");
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Returns null when the class lacks DBTableInfo, otherwise a new list that may be empty; the
     * finally block closes the cursor on every path, including the early null return after a
     * reflection failure.
     */
    public <T> List<T> query(Class<T> cls, String where) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(tableInfo.name()).append(" ").append(where == null ? "" : where);
            Cursor cursor = db.rawQuery(sb.toString(), null);
            List<T> list = new ArrayList<T>();
            try {
                while (cursor.moveToNext()) {
                    try {
                        // The class needs an accessible no-argument constructor; each row gets a
                        // fresh instance filled from columns named like its fields.
                        T instance = cls.newInstance();
                        Field[] fields = cls.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            // Static fields belong to the class rather than the row, so they are
                            // never filled from the cursor.
                            if (Modifier.isStatic(fields[i].getModifiers())) continue;
                            setFieldValue(cursor, fields[i], instance);
                        }
                        list.add(instance);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        // One failing row discards every row already built, and the whole query
                        // returns null.
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return list;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Writes the non-null fields of obj to the row whose first primary-key column equals obj's
     * value for it; only key[0] is used even when several keys are declared. Returns false without
     * a DBTableInfo annotation, without a primary key, or when a reflection step fails.
     */
    public <T> boolean update(T obj) {
        Class<?> cls = obj.getClass();
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        String[] key = tableInfo.primaryKey();
        if (key.length == 0) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            List<String> fields = getFieldNames(cls);
            for (String f : fields) {
                setFieldValue(values, obj, f);
            }
            // The key value is taken out of the SET list and bound into the WHERE clause instead;
            // for key "id", id=5 and name="a" this runs update t set name='a' where id=5,
            // returning true only when at least one row changed.
            Object value = values.get(key[0]);
            values.remove(key[0]);
            int ret = db.update(name, values, key[0] + "=?", new Object[]{value});
            return ret > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as update, except that any entry holding a null value is removed from the values
     * before the row is written, so those columns keep their stored contents.
     */
    public <T> boolean updateIgnoreNullValue(T obj) {
        Class<?> cls = obj.getClass();
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        String[] key = tableInfo.primaryKey();
        if (key.length == 0) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            List<String> fields = getFieldNames(cls);
            for (String f : fields) {
                setFieldValue(values, obj, f);
            }
            List<String> ignoreValues = new ArrayList<String>();
            // Keys are collected first and removed in a second pass so the value set is not
            // modified while it is being iterated.
            for (Map.Entry<String, Object> value : values.valueSet()) {
                if (value.getValue() == null) {
                    ignoreValues.add(value.getKey());
                }
            }
            for (String k : ignoreValues) {
                values.remove(k);
            }
            ignoreValues.clear();
            Object value = values.get(key[0]);
            values.remove(key[0]);
            int ret = db.update(name, values, key[0] + "=?", new Object[]{value});
            return ret > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends where verbatim after "delete from <table>", so a null or empty where deletes every
     * row. Returns true whenever execSQL does not throw IllegalArgumentException, even if no row
     * matched, since no row count is read here.
     */
    public <T> boolean delete(Class<T> cls, String where) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        try {
            StringBuilder sb = new StringBuilder("delete from " + name);
            if (where != null && !where.isEmpty()) {
                sb.append(" " + where);
            }
            db.execSQL(sb.toString());
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Deletes rows whose every column matches the object's field values.
    public <T> boolean delete(T obj) {
        Class<?> cls = obj.getClass();
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        // The primary key never enters the clause; the method only refuses to run, returning
        // false, for classes that declare none.
        String[] key = tableInfo.primaryKey();
        if (key.length == 0) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder();
            List<String> fields = getFieldNames(cls);
            // Each field adds "name=? AND " or "name is null AND "; primitive fields are never
            // null, and a null reference becomes "is null" because comparing a column with a bound
            // null using = never matches in SQL.
            for (String f : fields) {
                sb.append(f);
                if (isFieldDataNull(obj, f)) {
                    sb.append(" is null AND ");
                } else {
                    sb.append("=? AND ");
                }
            }
            // drop the trailing " AND "
            sb.setLength(sb.length() - 5);
            // Arguments follow the same field order and skip the same null fields as the clause,
            // so each ? lines up with its value; for id=3 and name=null the clause is "id=? AND
            // name is null" with arguments [3].
            List<Object> args = new ArrayList<Object>();
            for (String f : fields) {
                Object value = getFieldValue(obj, f);
                if (value != null) {
                    args.add(value);
                }
            }
            int ret = db.delete(name, sb.toString(), args.toArray());
            return ret > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts one row from the non-null supported fields; null references are left out, so those
     * columns take their table defaults. The row id result is cast to int and only a value above
     * zero counts as success.
     */
    public <T> boolean add(T obj) {
        Class<?> cls = obj.getClass();
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        try {
            ContentValues values = new ContentValues();
            List<String> fields = getFieldNames(cls);
            for (String f : fields) {
                setFieldValue(values, obj, f);
            }
            int ret = (int) db.insert(name, null, values);
            return ret > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as add but through insertOrIgnore; any result of zero or less, from an ignored conflict
     * or a failure alike, returns false, which is what lets addOrUpdate fall back to update.
     */
    public <T> boolean addOrIgnore(T obj) {
        Class<?> cls = obj.getClass();
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        try {
            ContentValues values = new ContentValues();
            List<String> fields = getFieldNames(cls);
            for (String f : fields) {
                setFieldValue(values, obj, f);
            }
            int ret = (int) db.insertOrIgnore(name, null, values);
            return ret > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public <T> boolean addOrUpdate(T obj) {
        // update runs only when addOrIgnore inserted nothing, and its result becomes the return
        // value.
        boolean ret = addOrIgnore(obj);
        if (!ret) {
            ret = update(obj);
        }
        return ret;
    }

    /**
     * Runs the same two steps as addOrUpdate: insert-or-ignore first, then update(obj) when
     * nothing was inserted.
     */
    public <T> boolean addOrUpdateIgnoreNullValue(T obj) {
        boolean ret = addOrIgnore(obj);
        if (!ret) {
            ret = update(obj);
        }
        return ret;
    }

    /**
     * Reads the column as epoch milliseconds, the same form the write path stores for Date fields;
     * a value of 1000 gives a Date one second after the epoch.
     */
    public static Date getDate(Cursor cursor, String columnName) {
        long time = cursor.getLong(cursor.getColumnIndex(columnName));
        return new Date(time);
    }


    /**
     * Finds the column by the field's name and converts by the field's declared type. The first
     * chain handles String, primitives and byte[]; any other type gets null and an early return
     * when the column is null, and otherwise falls through to the second chain for Date and boxed
     * types. A type neither chain matches keeps its default.
     */
    private <T> void setFieldValue(Cursor cursor, Field field, T instance) throws IllegalArgumentException, IllegalAccessException {
        field.setAccessible(true);
        int columnIndex = cursor.getColumnIndex(field.getName());
        Class<?> type = field.getType();
        // isAssignableFrom also accepts supertypes, so a field declared as Object or CharSequence
        // takes this branch and receives the column's text.
        if (type.isAssignableFrom(String.class)) {
            field.set(instance, cursor.getString(columnIndex));
        } else if (type.isAssignableFrom(int.class)) {
            field.setInt(instance, cursor.getInt(columnIndex));
        } else if (type.isAssignableFrom(long.class)) {
            field.setLong(instance, cursor.getLong(columnIndex));
        } else if (type.isAssignableFrom(double.class)) {
            field.setDouble(instance, cursor.getDouble(columnIndex));
        } else if (type.isAssignableFrom(boolean.class)) {
            // Only the exact text "true" gives true; any other text, a number's text form, or null
            // gives false.
            field.setBoolean(instance, "true".equals(cursor.getString(columnIndex)));
        } else if (type.isAssignableFrom(float.class)) {
            field.setFloat(instance, cursor.getFloat(columnIndex));
        } else if (type.isAssignableFrom(short.class)) {
            field.setShort(instance, cursor.getShort(columnIndex));
        } else if (type.isAssignableFrom(byte.class)) {
            field.setByte(instance, (byte) cursor.getInt(columnIndex));
        } else if (type.isAssignableFrom(byte[].class)) {
            field.set(instance, cursor.getBlob(columnIndex));
        } else {
            if (cursor.isNull(columnIndex)) {
                try {
                    field.set(instance, null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Date columns hold epoch milliseconds, mirroring the getTime() value stored on write.
        if (type.isAssignableFrom(Date.class)) {
            field.set(instance, new Date(cursor.getLong(columnIndex)));
        } else if (type.isAssignableFrom(Integer.class)) {
            field.set(instance, cursor.getInt(columnIndex));
        } else if (type.isAssignableFrom(Double.class)) {
            field.set(instance, cursor.getDouble(columnIndex));
        } else if (type.isAssignableFrom(Boolean.class)) {
            field.set(instance, "true".equals(cursor.getString(columnIndex)));
        } else if (type.isAssignableFrom(Long.class)) {
            field.set(instance, cursor.getLong(columnIndex));
        } else if (type.isAssignableFrom(Short.class)) {
            field.set(instance, cursor.getShort(columnIndex));
        } else if (type.isAssignableFrom(Float.class)) {
            field.set(instance, cursor.getFloat(columnIndex));
        } else if (type.isAssignableFrom(Byte.class)) {
            field.set(instance, (byte) cursor.getInt(columnIndex));
        }
    }

    /**
     * Uses exact type equality, unlike the cursor reader, and puts nothing for a null reference or
     * an unlisted type, so such columns are absent from the values. A Date is stored as getTime(),
     * so one second after the epoch becomes 1000.
     */
    private void setFieldValue(ContentValues values, Object obj, String fieldName) throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == byte[].class) {
            byte[] f = (byte[]) field.get(obj);
            if (f != null)
                values.put(field.getName(), f);
        } else if (type == String.class) {
            String f = (String) field.get(obj);
            if (f != null)
                values.put(field.getName(), f);
        } else if (type == Date.class) {
            Object f = (Object) field.get(obj);
            if (f != null) {
                values.put(field.getName(), ((Date) f).getTime());
            }
        } else if (type == int.class) {
            values.put(field.getName(), (int) field.getInt(obj));
        } else if (type == double.class) {
            values.put(field.getName(), (double)field.getDouble(obj));
        } else if (type == long.class) {
            values.put(field.getName(),(long) field.getLong(obj));
        } else if (type == boolean.class) {
            values.put(field.getName(), (boolean) field.getBoolean(obj));
        } else if (type == short.class) {
            values.put(field.getName(), (short) field.getShort(obj));
        } else if (type == float.class) {
            values.put(field.getName(), (float) field.getFloat(obj));
        } else if (type == byte.class) {
            values.put(field.getName(), (byte) field.getByte(obj));
        } else{
            // Boxed values are read once and written only when non-null; any other reference type,
            // such as an enum or a list, is skipped without error.
            Object f = (Object) field.get(obj);
            if (f != null) {
                if (type == Integer.class) {
                    values.put(field.getName(), (Integer)f);
                } else if (type == Long.class) {
                    values.put(field.getName(), (Long) f);
                } else if (type == Double.class) {
                    values.put(field.getName(), (Double) f);
                } else if (type == Boolean.class) {
                    values.put(field.getName(), (Boolean) f);
                } else if (type == Short.class) {
                    values.put(field.getName(), (Short) f);
                } else if (type == Float.class) {
                    values.put(field.getName(), (Float) f);
                } else if (type == Byte.class) {
                    values.put(field.getName(), (Byte) f);
                }
            }
        }
    }

    /**
     * Supplies the value bound to a "=?" placeholder in delete(obj): Dates become milliseconds to
     * match their stored form, other references are returned as they are, and primitives are
     * boxed.
     */
    private Object getFieldValue(Object obj, String fieldName) throws IllegalArgumentException, IllegalAccessException,
            NoSuchFieldException {
        Object value = null;
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (Object.class.isAssignableFrom(type)) {
            if (type.isAssignableFrom(Date.class)) {
                Date f = (Date) field.get(obj);
                if (f != null) {
                    value = f.getTime();
                }
            } else {
                value = field.get(obj);
            }
        } else if (type == int.class) {
            value = field.getInt(obj);
        } else if (type == boolean.class) {
            value = field.getBoolean(obj);
        } else if (type == double.class) {
            value = field.getDouble(obj);
        } else if (type == long.class) {
            value = field.getLong(obj);
        } else if (type == short.class) {
            value = field.getShort(obj);
        } else if (type == float.class) {
            value = field.getFloat(obj);
        } else if (type == byte.class) {
            value = field.getByte(obj);
        } else {
            Object f = field.get(obj);
            if (f instanceof Number) {
                value = f;
            }
        }
        return value;
    }

    /**
     * Primitive fields always count as non-null; reference fields, Date included, follow their
     * current value, which keeps the "is null" clauses in step with the arguments getFieldValue
     * returns.
     */
    private boolean isFieldDataNull(Object obj, String fieldName) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        boolean ret = true;
        Field field = obj.getClass().getDeclaredField(fieldName);
        Class<?> type = field.getType();
        if (Object.class.isAssignableFrom(type)) {
            field.setAccessible(true);
            ret = field.get(obj) == null;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Does nothing when the class has no DBTableInfo annotation; otherwise drops the table under
     * its annotated name.
     */
    public void dropTable(Class<?> cls) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return;
        }
        String name = tableInfo.name();
        dropTable(name);
    }

    /**
     * The name is inserted as written, with no "if exists" guard.
     */
    public void dropTable(String name) {
        StringBuilder sb = new StringBuilder("drop table ");
        sb.append(name);
        db.execSQL(sb.toString());
    }

    /**
     * Removes every row but keeps the table, and returns true whenever the class is annotated.
     */
    public boolean clear(Class<?> cls) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return false;
        }
        String name = tableInfo.name();
        StringBuilder sb = new StringBuilder("delete from ");
        sb.append(name);
        db.execSQL(sb.toString());
        return true;
    }

    /**
     * Returns -1 for a class without DBTableInfo, the same value the string overload gives when
     * the count query yields no row.
     */
    public int getRecordCount(Class<?> cls) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return -1;
        }
        String name = tableInfo.name();
        return getRecordCount(name, null);
    }

    public int getRecordCount(Class<?> cls, String where) {
        DBTableInfo tableInfo = cls.getAnnotation(DBTableInfo.class);
        if (tableInfo == null) {
            return -1;
        }
        String name = tableInfo.name();
        return getRecordCount(name, where);
    }

    /**
     * A clause of only spaces is ignored, so "  " counts every row; otherwise it is appended as
     * written, for example "where a=1" gives "select count(0) from t where a=1".
     */
    public int getRecordCount(String name, String where) {
        StringBuilder sb = new StringBuilder("select count(0) from ");
        sb.append(name);
        if (where != null && !where.trim().isEmpty()) {
            sb.append(" ").append(where);
        }
        Cursor cur = db.rawQuery(sb.toString());
        // Starts at -1 so a result set without a row reports -1 rather than 0.
        int n = -1;
        try {
            if (cur.moveToNext()) {
                n = cur.getInt(0);
                return n;
            } else {
                return n;
            }
        } finally {
            cur.close();
        }
    }

    public ProviderDatabase getDatabase() {
        return db;
    }

    /**
     * The callback's boolean decides commit or rollback; it receives this manager so it can use
     * the same database while the transaction is open.
     */
    public interface DBTransaction {
        /**
         * @return - true,commit; false,rollback;
         */
        boolean excute(ProviderDBManager db);
    }

    /**
     * Returns true when the callback returned true without throwing SQLiteException;
     * endTransaction runs on every path, and other runtime exceptions from the callback still
     * propagate after it.
     */
    public boolean startDBTransaction(DBTransaction transaction) {
        boolean ret = false;
        db.beginTransaction();
        try {
            if (transaction.excute(this)) {
                db.setTransactionSuccessful();
                ret = true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
