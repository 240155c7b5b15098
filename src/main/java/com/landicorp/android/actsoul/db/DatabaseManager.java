/*
 * Maps annotated Java classes onto SQLite tables through reflection, using one SQLiteDatabase
 * opened in the constructor. load scans the app's own dex for classes under a package and, for
 * each one carrying DBTableInfo, creates the table from its declared field names or rebuilds it
 * when the columns differ. add, update, delete and query build their SQL from that same
 * declared-field list, so column names and parameter order follow getDeclaredFields. Values move
 * between fields and columns through bindFieldValue and setFieldValue. startDBTransaction runs
 * caller work in a transaction that commits only when the work returns true.
 */
package com.landicorp.android.actsoul.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.landicorp.android.actsoul.annotation.DBTableInfo;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

@TargetApi(9)
public class DatabaseManager
{
	/**
	 * Callback for startDBTransaction: returning true commits the work, and returning false rolls
	 * it back.
	 */
	public interface DBTransaction
	{
		boolean excute();
	}

	private String dbName;
	private String packageName;
	private PackageManager pm;
	private SQLiteDatabase db;
	/**
	 * Set at the start of load, before any scanning, so it stays true even when load throws
	 * partway through.
	 */
	private boolean isLoad;

	public DatabaseManager(Context context, String dbName)
	{
		// Opens the file without version tracking, so onDatabaseCreate and onDatabaseUpgrade are
		// never called on this path.
		this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE,
				null);
		this.pm = context.getPackageManager();
		this.packageName = context.getPackageName();
		this.dbName = dbName;
	}

	public DatabaseManager(Context context, String dbName, int newVersion)
	{
		// The helper forwards its create and upgrade callbacks to the overridable hooks. They fire
		// inside getWritableDatabase, before pm and packageName are assigned, so a hook must not
		// call load.
		SQLiteOpenHelper openHelper = new SQLiteOpenHelper(context, dbName, null,
				newVersion)
		{

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion)
			{
				DatabaseManager.this.onDatabaseUpgrade(db, oldVersion,
						newVersion);
			}

			@Override
			public void onCreate(SQLiteDatabase db)
			{
				DatabaseManager.this.onDatabaseCreate(db);
			}
		};
		this.db = openHelper.getWritableDatabase();
		this.pm = context.getPackageManager();
		this.packageName = context.getPackageName();
		this.dbName = dbName;
	}

	public DatabaseManager(Context context)
	{
		this(context, "ase_app.db");
	}

	public String getName()
	{
		return this.dbName;
	}

	protected void onDatabaseCreate(SQLiteDatabase db)
	{
	}

	protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion)
	{
	}

	/**
	 * Returns true whenever no exception escapes. Only classes in the app's own APK (sourceDir)
	 * are seen. packagePath must be a dotted package prefix.
	 */
	public boolean load(String packagePath) throws IOException,
			PackageManager.NameNotFoundException, ClassNotFoundException
	{

		this.isLoad = true;
		ApplicationInfo info = this.pm.getApplicationInfo(this.packageName, 0);
		String path = info.sourceDir;
		DexFile dexfile = new DexFile(path);
		try
		{
		Enumeration<String> entries = dexfile.entries();
		while (entries.hasMoreElements())
		{
			String className = entries.nextElement();
			// Only names that start with packagePath, are longer than it, and have a '.' right
			// after its end are scanned: with "com.x", "com.x.Row" passes (dot at index 5) but
			// "com.xy.Row" does not.
			if (className.startsWith(packagePath)
					&& className.length() != packagePath.length() && className.charAt(packagePath.length()) == '.')
			{
				// forName initializes every matching class, running its static initializers even
				// when it has no DBTableInfo.
				Class<?> clazz = Class.forName(className);
				DBTableInfo dbInfo = clazz.getAnnotation(DBTableInfo.class);
				if (dbInfo == null)
					continue;
				// Only the first primary key name is used; an empty array yields a table with no
				// primary key.
				String[] pkey = dbInfo.primaryKey();
				createOrReplaceTable(dbInfo.name(),
						pkey.length == 0 ? null : pkey[0], clazz);
			}
		}
		} finally
		{
			dexfile.close();
		}
		return true;
	}

	private void createOrReplaceTable(String tableName, String primeryKey,
			Class<?> tableClass)
	{
		List<String> fieldNames = getFieldNames(tableClass);
		// A rebuilt table is dropped first, so every row it held is lost.
		if (!isTableExists(tableName))
			createTable(tableName, primeryKey, fieldNames);
		else if (isCurrentTableOld(tableName, fieldNames))
		{
			dropTable(tableName);
			createTable(tableName, primeryKey, fieldNames);
		}

	}

	/**
	 * Lists every declared field in reflection order, static ones included. Returns null, not an
	 * empty list, when the class declares no fields.
	 */
	private List<String> getFieldNames(Class<?> tableClass)
	{
		Field[] fields = tableClass.getDeclaredFields();
		List<String> fieldNames = null;
		if (fields.length != 0)
		{
			fieldNames = new ArrayList<String>();
			for (Field f : fields)
			{
				fieldNames.add(f.getName());
			}
		}
		return fieldNames;
	}

	/**
	 * Columns are created without types, and the key is matched case-insensitively. Fields id and
	 * name with key "ID" give "create table t(id primary key not null,name);".
	 */
	private boolean createTable(String tableName, String primeryKey,
			List<String> fieldNames)
	{
		StringBuilder sql = new StringBuilder("create table ");
		sql.append(tableName);
		sql.append("(");
		for (String f : fieldNames)
		{
			sql.append(f);
			if (f.equalsIgnoreCase(primeryKey))
				sql.append(" primary key not null");
			sql.append(",");
		}
		// Removes the trailing comma left by the loop.
		sql.setLength(sql.length() - 1);
		sql.append(");");
		this.db.execSQL(sql.toString());

		return true;
	}

	public void dropTable(String tableName)
	{
		this.db.execSQL("drop table " + tableName);
	}

	private boolean isTableExists(String tableName)
	{
		// A count query always returns one row, so the first row decides the result.
		Cursor cur = this.db.rawQuery(
				"select count(0) from sqlite_master where type = 'table' and tbl_name = '"
						+ tableName + "'", null);
		try
		{
			while (cur.moveToNext())
			{
				if (cur.getInt(0) > 0)
					return true;
				return false;
			}
			return false;
		} finally
		{
			cur.close();
		}
	}

	/**
	 * The first query names each field plus count(0); if any field has no column, SQLite throws
	 * and the catch reports the table as old. The second query compares the real column count: for
	 * fields a and b, fieldList has length 3, but a table with columns a, b and c returns 4
	 * columns, so the table is rebuilt.
	 */
	private boolean isCurrentTableOld(String tableName, List<String> fields)
	{
		try
		{
			String[] fieldList = new String[fields.size() + 1];
			fields.toArray(fieldList);
			fieldList[fields.size()] = "count(0)";
			Cursor cur = this.db.query(tableName, fieldList, null, null, null, null, null);
			if (cur == null)
				return true;
			// count(0) is an aggregate, so the cursor normally holds one row even when the table
			// is empty.
			if (cur.getCount() == 0)
			{
				cur.close();
				return true;
			}
			cur.close();
			cur = this.db.query(tableName, new String[] { "*", "count(0)" }, null, null, null, null, null);
			boolean old = cur.getColumnCount() != fieldList.length;
			cur.close();
			return old;
		} catch (Exception e){
			Log.w("DatabaseManager", "table field changed ! - " + tableName);
			return true;
		}

	}

	public boolean isLoad()
	{
		return this.isLoad;
	}

	/**
	 * The condition is appended as-is after the table name, so it must carry its own keyword, such
	 * as "where id=1" or "order by id". Returns null when the class lacks DBTableInfo or when a
	 * row object cannot be created through its no-argument constructor.
	 */
	public <T> List<T> query(Class<T> clazz, String condition) {
		DBTableInfo tableInfo = clazz.getAnnotation(DBTableInfo.class);
		if (tableInfo == null)
			return null;
		Cursor c = this.db.rawQuery("select * from " + tableInfo.name() + " "
				+ (condition == null ? "" : condition), null);
		List<T> result = new ArrayList<T>();
		try {
			while (c.moveToNext())
				try {
					T data = clazz.newInstance();
					Field[] fields = clazz.getDeclaredFields();
					for (int i = 0; i < fields.length; i++)
						setFieldValue(c, fields[i], data);
					result.add(data);
				} catch (InstantiationException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				}
			return result;
		} finally {
			c.close();
		}
	}

	/**
	 * Booleans are read back as the text "true", which mirrors bindFieldValue. Fields of types not
	 * listed here keep their default values.
	 */
	private <T> void setFieldValue(Cursor c, Field f, T data)
			throws IllegalArgumentException, IllegalAccessException
	{
		f.setAccessible(true);
		int i = c.getColumnIndex(f.getName());
		Class<?> type = f.getType();
		if (type.isAssignableFrom(byte[].class))
			f.set(data, c.getBlob(i));
		else if (type.isAssignableFrom(Integer.TYPE))
			f.setInt(data, c.getInt(i));
		else if (type.isAssignableFrom(Boolean.TYPE))
			f.setBoolean(data, "true".equals(c.getString(i)));
		else if (type.isAssignableFrom(Short.TYPE))
			f.setShort(data, c.getShort(i));
		else if (type.isAssignableFrom(Double.TYPE))
			f.setDouble(data, c.getDouble(i));
		else if (type.isAssignableFrom(Float.TYPE))
			f.setFloat(data, c.getFloat(i));
		else if (type.isAssignableFrom(Long.TYPE))
			f.setLong(data, c.getLong(i));
		else if (type.isAssignableFrom(String.class))
			f.set(data, c.getString(i));
	}

	/**
	 * Sets every non-key field and binds the key last, in step with the placeholders. For fields
	 * id, name and age with key id, the SQL is "update t set name=?,age=? where id = ? " and the
	 * bind indexes are name=1, age=2, id=3.
	 */
	public <T> boolean update(T data)
	{
		Class<?> clazz = data.getClass();
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info == null)
			return false;
		String name = info.name();
		String[] id = info.primaryKey();
		if (id.length == 0)
			return false;
		SQLiteStatement statement = null;
		try
		{
			StringBuilder sql = new StringBuilder("update " + name + " set ");
			List<String> fieldNames = getFieldNames(clazz);
			for (String f : fieldNames)
			{
				if (f.equalsIgnoreCase(id[0]))
					continue;
				sql.append(f);
				sql.append("=?,");
			}
			sql.setLength(sql.length() - 1);
			sql.append(" where " + id[0] + " = ? ");
			statement = db.compileStatement(sql.toString());
			int i = 1;
			for (String fieldName : fieldNames)
			{
				if (fieldName.equalsIgnoreCase(id[0]))
					continue;
				Field f = clazz.getDeclaredField(fieldName);
				bindFieldValue(statement, f, i++, data);
			}
			Field f = clazz.getDeclaredField(id[0]);
			bindFieldValue(statement, f, i++, data);

			statement.execute();
			return true;
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} finally
		{
			if (statement != null)
				statement.close();
		}
		return false;
	}

	/**
	 * The condition is appended raw, so it needs its own "where". A null or empty condition
	 * deletes every row.
	 */
	public <T> boolean delete(Class<T> clazz, String condition)
	{
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info == null)
			return false;
		String name = info.name();
		SQLiteStatement statement = null;
		try
		{
			StringBuilder sql = new StringBuilder("delete from " + name);
			if ((condition != null) && (!(condition.isEmpty())))
			{
				sql.append(" " + condition);
			}
			statement = this.db.compileStatement(sql.toString());
			statement.execute();
			return true;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Matches the row on every field, not only the key. Null String or byte[] fields use "is ?",
	 * because "= NULL" never matches in SQL.
	 */
	public <T> boolean delete(T data)
	{
		Class<?> clazz = data.getClass();
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info == null)
			return false;
		String name = info.name();
		String[] id = info.primaryKey();
		if (id.length == 0)
			return false;
		SQLiteStatement statement = null;
		try
		{
			StringBuilder sql = new StringBuilder("delete from " + name
					+ " where ");
			List<String> fieldNames = getFieldNames(clazz);
			for (String f : fieldNames)
			{
				sql.append(f);
				if (isFieldDataNull(data, f))
				{
					sql.append(" is ? AND ");
					continue;
				}
				sql.append("=? AND ");
			}
			// Strips the final " AND " (five characters), so "a=? AND b is ? AND " becomes "a=?
			// AND b is ?".
			sql.setLength(sql.length() - 5);
			statement = db.compileStatement(sql.toString());
			int i = 1;
			for (String fieldName : fieldNames)
			{
				Field f = clazz.getDeclaredField(fieldName);
				bindFieldValue(statement, f, i++, data);
			}
			statement.execute();
			return true;
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} finally
		{
			if (statement != null)
				statement.close();
		}
		return false;
	}

	/**
	 * Inserts every declared field. A SQLException raised by execute, such as a key conflict, is
	 * not caught and reaches the caller.
	 */
	public <T> boolean add(T data)
	{
		Class<?> clazz = data.getClass();
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info == null)
			return false;
		String name = info.name();
		SQLiteStatement statement = null;
		try
		{
			StringBuilder sql = new StringBuilder("insert into " + name + "(");
			List<String> fieldNames = getFieldNames(clazz);
			for (String fieldName : fieldNames)
			{
				sql.append(fieldName);
				sql.append(',');
			}
			sql.setLength(sql.length() - 1);
			sql.append(") values (");
			for (int i = 0; i < fieldNames.size(); i++)
			{
				sql.append("?,");
			}
			sql.setLength(sql.length() - 1);
			sql.append(')');
			statement = this.db.compileStatement(sql.toString());
			int i = 1;
			for (String fieldName : fieldNames)
			{
				Field f = clazz.getDeclaredField(fieldName);
				bindFieldValue(statement, f, i++, data);
			}
			statement.execute();
			return true;
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (statement != null)
				statement.close();
		}

		// Reached only after NoSuchFieldException, when a listed field cannot be looked up again.
		return false;
	}

	/**
	 * Booleans are stored as the text "true" or "false". Short and float fields are read through
	 * the widening getInt and getDouble. Fields of any other type are left unbound.
	 */
	private <T> void bindFieldValue(SQLiteStatement statement, Field f,
			int index, T data) throws IllegalArgumentException,
			IllegalAccessException
	{
		f.setAccessible(true);
		Class<?> type = f.getType();
		if (type.isAssignableFrom(byte[].class))
		{
			byte[] d = (byte[]) f.get(data);
			if (d == null)
				statement.bindNull(index);
			else
				statement.bindBlob(index, (byte[]) f.get(data));
		} else if (type.isAssignableFrom(Integer.TYPE))
			statement.bindLong(index, f.getInt(data));
		else if (type.isAssignableFrom(Long.TYPE))
			statement.bindLong(index, f.getLong(data));
		else if (type.isAssignableFrom(String.class))
		{
			String d = (String) f.get(data);
			if (d == null)
				statement.bindNull(index);
			else
				statement.bindString(index, d);
		} else if (type.isAssignableFrom(Short.TYPE))
			statement.bindLong(index, f.getInt(data));
		else if (type.isAssignableFrom(Boolean.TYPE))
			statement.bindString(index, String.valueOf(f.getBoolean(data)));
		else if (type.isAssignableFrom(Double.TYPE))
			statement.bindDouble(index, f.getDouble(data));
		else if (type.isAssignableFrom(Float.TYPE))
			statement.bindDouble(index, f.getDouble(data));
	}

	/**
	 * Only String and byte[] fields can be null; primitive fields always return false here.
	 */
	private boolean isFieldDataNull(Object o, String fieldName)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException
	{
		Field field = o.getClass().getDeclaredField(fieldName);
		Class<?> type = field.getType();
		if ((type.isAssignableFrom(String.class))
				|| (type.isAssignableFrom(byte[].class)))
		{
			field.setAccessible(true);
			if (field.get(o) == null)
				return true;
		}
		return false;
	}

	public void dropTable(Class<?> clazz)
	{
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info != null)
			dropTable(info.name());
	}

	public boolean clear(Class<?> clazz)
	{
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		if (info != null)
		{
			String tableName = info.name();
			// Removes all rows but keeps the table, unlike dropTable.
			if (tableName != null)
			{
				this.db.execSQL("delete from " + tableName);
				return true;
			}
		}
		return false;
	}

	public int getRecordCount(Class<?> clazz)
	{
		DBTableInfo info = clazz.getAnnotation(DBTableInfo.class);
		// Returns -1 when the class has no DBTableInfo, which keeps it apart from a real count of
		// 0.
		if (info == null)
			return -1;

		return getRecordCount(info.name(), null);
	}

	/**
	 * The condition goes in as a selection, so it is a WHERE body without the keyword, unlike the
	 * raw suffix taken by query and delete.
	 */
	public int getRecordCount(String tableName, String condition)
	{
		Cursor cur = this.db.query(tableName, new String[]{"count(0)"}, condition, null, null, null, null);
		try
		{
			if (cur.moveToNext())
				return cur.getInt(0);
		} finally
		{
			cur.close();
		}
		return -1;
	}

	public SQLiteDatabase getDatabase()
	{
		return this.db;
	}

	/**
	 * Returns false and rolls back when the work returns false or throws SQLiteException. Any
	 * other exception still ends the transaction without commit, then propagates.
	 */
	public boolean startDBTransaction(DBTransaction transaction)
	{
		boolean result = false;

		this.db.beginTransaction();
		try
		{
			result = transaction.excute();
			if (result)
				this.db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			result = false;
		} finally
		{
			this.db.endTransaction();
		}
		return result;
	}
}
