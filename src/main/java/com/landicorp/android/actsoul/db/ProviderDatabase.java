package com.landicorp.android.actsoul.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Process;

import java.util.Map;

/**
 * 通过ContentProvider访问的数据库。
 * 所有操作都以content URI的形式交给Provider执行，而不是直接使用SQLiteDatabase。
 */
public class ProviderDatabase {

	private String authority;
	private String databaseName;
	private String uriPrefix;
	private int version;
	private int oldVersion;
	private ContentResolver provider;
	private Integer transactionPid;

	/**
	 * 打开或新建数据库。
	 * @param context 任意上下文
	 * @param authorities Provider的authorities
	 * @param databaseName 数据库名称
	 * @param version 数据库版本
	 * @return 已打开的数据库
	 */
	public static ProviderDatabase openOrCreateDatabase(Context context,
			String authorities, String databaseName, int version) {
		ProviderDatabase d = new ProviderDatabase(context, authorities,
				databaseName, version);
		d.open();
		return d;
	}

	/**
	 * 删除数据库。
	 * @param context 任意上下文
	 * @param authorities Provider的authorities
	 * @param databaseName 数据库名称
	 * @return Provider返回0时为true
	 */
	public static boolean deleteDatabase(Context context, String authorities,
			String databaseName) {
		Uri deleteDbUri = Uri.parse("content://" + authorities + "/db/"
				+ databaseName + "/deletedb");
		int result = context.getContentResolver().update(deleteDbUri,
				new ContentValues(), null, null);
		return (result == 0);
	}

	private ProviderDatabase(Context context, String authorities,
			String databaseName, int version) {
		authority = authorities;
		uriPrefix = "content://" + authorities + "/db/" + databaseName;
		this.version = version;
		this.provider = context.getContentResolver();
		this.databaseName = databaseName;
	}

	private void open() {
		try {
			oldVersion = provider.update(getUriWithVersion("open"),
					new ContentValues(), null, null);
		} catch (IllegalStateException e) {
			readException(e, false);
			throw e;
		}
	}

	/**
	 * 关闭数据库。
	 * 
	 */
	public void close() {
		try {
			provider.update(getUri("close", false), new ContentValues(), null,
					null);
		} catch (IllegalStateException e) {
			readException(e, false);
			throw e;
		}
	}

	/**
	 * 加载数据库表模版。
	 * @param path 数据库表模版的存放地址
	 */
	public void loadTables(String path) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("path", path);
			provider.update(getUri("loadtb", true), cv, null, null);
		} catch (IllegalStateException e) {
			readException(e, false);
			throw e;
		}
	}

	public int getOldVersion() {
		return oldVersion;
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int v) {
		ContentValues cv = new ContentValues();
		cv.put("version", v);
		modify("ver", "", cv);
	}

	public String getAuthorities() {
		return authority;
	}

	/**
	 * 启动事务处理。
	 */
	public void beginTransaction() {
		try {
			synchronized (this) {
				int reval = provider.update(getUri("begin", false),
						new ContentValues(), null, null);
				// Provider返回非0值时记录为本次事务的标识
				if (reval != 0) {
					transactionPid = reval;
				}
			}
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}
	}

	/**
	 * 事务处理成功标志，本事务中的数据操作将在调用endTransaction时提交。
	 * 
	 * @exception SQLiteException if the provider returns a different
	 * transaction id than the one recorded by beginTransaction.
	 */
	public void setTransactionSuccessful() {
		try {
			synchronized (this) {
				int pid = provider.update(getUri("txn_succ", true),
						new ContentValues(), null, null);
				if (pid != transactionPid)
					throw new SQLiteException(
							"commit fail, the provider rebuild before!");
			}
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}
	}

	/**
	 * 结束事务处理。
	 * 
	 * @exception SQLiteException if the provider returns a different
	 * transaction id than the one recorded by beginTransaction.
	 */
	public void endTransaction() {
		try {
			synchronized (this) {
				int pid = provider.update(getUri("end", true),
						new ContentValues(), null, null);
				if (pid != transactionPid)
					throw new SQLiteException(
							"commit fail, the provider rebuild before!");
				transactionPid = null;
			}
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}
	}

	/**
	 * 返回是否处于事务处理流程中。
	 */
	public boolean inTransaction() {
		return transactionPid != null;
	}

	/**
	 * <I>原生sql</I>方式进行数据查询。
	 * 
	 * @param sql
	 *            需要执行的sql语句
	 * @return 游标指针
	 */
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	/**
	 * <I>原生SQL</I>方式进行数据查询。
	 * 
	 * @param sql
	 *            需要执行的sql语句
	 * @param and
	 *            sql中的占位符需要进行替换的实际值
	 * @return 游标指针
	 */
	public Cursor rawQuery(String sql, String[] and) {
		try {
			return provider.query(getUri("query", true), null, sql, and, null);
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}
	}

	/**
	 * 执行<I>原生</I>sql语句，如drop table等操作，不返回数据。
	 * 
	 * @param sql
	 *            要执行的sql语句
	 */
	public void execSQL(String sql) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(":sql:", sql);
			provider.update(getUri("exec", true), cv, null, null);
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}
	}

	/**
	 * 拼接update语句并执行。如：
	 * db.update("tablename", "col1=?,col2=?", "col=?", new
	 * Object[]{1,"one"});
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param modification
	 *            需要更新的列表,(col1=?或col1=?,col2=?)
	 * @param where
	 *            需要更新的匹配字段，如："id=?"，可为null
	 * @param and
	 *            语句中的占位的替换数值
	 * @return Provider返回的结果
	 */
	public int update(String table, String modification, String where,
			Object[] and) {
		StringBuilder sb = new StringBuilder();
		sb.append("update ");
		sb.append(table);
		sb.append(" set ");
		sb.append(modification);
		sb.append(where == null ? "" : " where " + where);
		return update(sb.toString(), and);
	}

	/**
	 * 以ContentValues拼接update语句并执行。如：
	 * 
	 * ContentValues cv = new ContentValues(); 
	 * cv.put("col1", 1); 
	 * cv.put("col2",1.0);
	 * cv.put("col3", "2"); 
	 * db.update("tablename", cv, "col1=?", new Object[]{1});
	 * 
	 * values的key作为列名，其值排在where参数之前作为占位符的替换值。
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param values
	 *            columName作key值 <br>
	 * @param where
	 *            需要更新的匹配字段，如："id=?"
	 * @param and
	 *            where语句中的占位的替换数值,如："1"
	 * @return Provider返回的结果
	 */
	public int update(String table, ContentValues values, String where,
			Object[] and) {
		StringBuilder sql = new StringBuilder();

		int length = (and == null ? 0 : and.length) + values.size();
		Object[] args = new Object[length];
		length = 0;
		for (Map.Entry<String, Object> kvp : values.valueSet()) {
			sql.append(kvp.getKey());
			sql.append("=?,");
			args[length++] = kvp.getValue();
		}
		if (and != null)
			for (Object a : and)
				args[length++] = a;
		sql.setCharAt(sql.length() - 1, ' ');
		return update(table, sql.toString(), where, args);
	}

	/**
	 * 拼接insert语句并执行。如：
	 * 
	 * db.insert("tablename", "col1,col2,col3,col4", new Object[] {"1", 2, 2.0, 4});
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param columns
	 *            给出表的定义项。格式："col1,col2,col3,col4"，可为null
	 * @param add
	 *            需要添加的内容。
	 * @return Provider返回的结果
	 */
	public long insert(String table, String columns, Object[] add) {
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ");
		sb.append(table);
		if (columns != null) {
			sb.append("(");
			sb.append(columns);
			sb.append(")values(");
		} else {
			sb.append(" values(");
		}
		for (int i = 0; i < add.length; i++) {
			sb.append("?,");
		}
		sb.setLength(sb.length() - 1);
		sb.append(")");
		return insert(sb.toString(), add);
	}

	/**
	 * 以ContentValues拼接insert语句并执行。如：
	 * 
	 * ContentValues cv = new ContentValues(); cv.put("col1", 1);
	 * cv.put("col2",1.0); cv.put("col3", "2"); 
	 * db.insert("tablename", null, cv);
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param nullColumnHack
	 *            额外加入语句的列名（逗号分隔）。如无此需求，可以传null。
	 * @param values
	 *            需要添加的内容。
	 * @return Provider返回的结果
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		return insertCommand("insert into", table, nullColumnHack, values);
	}

	/**
	 * 数据插入操作。与insert(...)类似，使用insert or ignore语句。
	 */
	public long insertOrIgnore(String table, String nullColumnHack,
			ContentValues values) {
		return insertCommand("insert or ignore into", table, nullColumnHack,
				values);
	}

	private long insertCommand(String prefix, String table,
			String nullColumnHack, ContentValues values) {
		StringBuilder sql = new StringBuilder();
		StringBuilder order = new StringBuilder();
		sql.append(prefix);
		sql.append(" ");
		sql.append(table);
		sql.append("(");
		int length = 0;
		if (nullColumnHack != null && !nullColumnHack.trim().isEmpty()) {
			// 记录sql值顺序
			order.append(nullColumnHack.replace(',', ':').replace(" ", ""));
			order.append(":");
			int pos = 0;
			while (true) {
				pos = nullColumnHack.indexOf(',', pos + 1);
				if (pos < 0)
					break;
				++length;
			}
			++length;
			sql.append(nullColumnHack);
			sql.append(",");
		}
		for (Map.Entry<String, Object> kvp : values.valueSet()) {
			sql.append(kvp.getKey());
			sql.append(",");
			// 记录sql值顺序
			order.append(kvp.getKey());
			order.append(':');
		}
		sql.setLength(sql.length() - 1);
		sql.append(")values(");
		length += values.size();
		for (int i = 0; i < length; i++)
			sql.append("?,");
		sql.setLength(sql.length() - 1);
		sql.append(")");
		values.put(":order:", order.toString());
		return modify("insert", sql.toString(), values);
	}

	/**
	 * 拼接delete语句并执行。如：
	 * 
	 * int a= db.delete("tablename", "col1 =? and col2=?", new Object[]{1,""});
	 * 或 int a = db.delete("tablename", null, null);
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param where
	 *            修饰语句，为null时删除全部记录
	 * @param and
	 *            修饰数据。如：new Object[]{1,""}
	 * @return Provider返回的结果
	 */
	public int delete(String table, String where, Object[] and) {
		if (where != null)
			return delete("delete from " + table + " where " + where, and);
		else
			return delete("delete from " + table, null);
	}

	/**
	 * 拼接delete语句并执行。如：
	 * 
	 * int a= db.delete("tablename", "col1 =? and col2=?", new String[]{"1",""});
	 * 或 int a = db.delete("tablename", null, null);
	 * 
	 * @param table
	 *            需要执行的表名
	 * @param where
	 *            修饰语句，为null时删除全部记录
	 * @param and
	 *            修饰数据。如：new String[]{"1",""}
	 * @return Provider返回的结果
	 */
	public int delete(String table, String where, String[] and) {
		return delete(table, where, (Object[]) and);
	}

	private int insert(String sql, Object[] and) {
		ContentValues cv = new ContentValues();
		args2ContentValues(and, cv);

		return modify("insert", sql, cv);
	}

	private int update(String sql, Object[] and) {
		ContentValues cv = new ContentValues();
		args2ContentValues(and, cv);

		return modify("update", sql, cv);
	}

	private int delete(String sql, Object[] and) {
		ContentValues cv = new ContentValues();
		args2ContentValues(and, cv);
		return modify("delete", sql, cv);
	}

	private int modify(String cmd, String sql, ContentValues cv) {
		cv.put(":sql:", sql);
		int reval = -1;
		try {
			reval = provider.update(getUri(cmd, true), cv, null, null);
		} catch (IllegalStateException e) {
			readException(e);
			throw e;
		}

		if (reval == -3)
			reval = 1;

		return reval;
	}

	private void readException(IllegalStateException e, boolean reopen) {
		// Provider端的数据库错误以"DBERR:"前缀传回
		if (e.getMessage().startsWith("DBERR:")) {
			if (reopen)
				open();
			throw new SQLiteException(
					e.getMessage().substring("DBERR:".length()));
		}
	}

	private void readException(IllegalStateException e) {
		readException(e, true);
	}

	private Uri getUri(String cmd, boolean inTransation) {
		Integer txPid = transactionPid;
		if (inTransation && txPid != null)
			return Uri.parse(uriPrefix + "/" + cmd + "/" + Process.myTid()
					+ "/" + txPid);
		else
			return Uri.parse(uriPrefix + "/" + cmd + "/" + Process.myTid());
	}

	private Uri getUriWithVersion(String cmd) {
		return Uri.parse(uriPrefix + "/" + cmd + "/" + Process.myTid() + "/"
				+ version);
	}

	private void args2ContentValues(Object[] and, ContentValues cv) {
		if (and == null)
			return;
		int index = 0;
		StringBuilder order = new StringBuilder();
		for (Object a : and) {
			order.append(index);
			order.append(":");
			if (a == null) {
				index++;
				continue;
			}
			// put the value to ContentValues.
			String key = "" + index++;
			if (a instanceof String) {
				cv.put(key, (String) a);
			} else if (a instanceof Integer) {
				cv.put(key, (Integer) a);
			} else if (a instanceof Long) {
				cv.put(key, (Long) a);
			} else if (a instanceof Double) {
				cv.put(key, (Double) a);
			} else if (a instanceof Float) {
				cv.put(key, (Float) a);
			} else if (a instanceof Boolean) {
				cv.put(key, (Boolean) a);
			} else if (a instanceof Short) {
				cv.put(key, (Short) a);
			} else if (a instanceof byte[]) {
				cv.put(key, (byte[]) a);
			} else if (a instanceof Byte) {
				cv.put(key, (Byte) a);
			}
		}
		// 获取本句sql值顺序
		cv.put(":order:", order.toString());
	}

	public String getPath() {
		return authority + '/' + databaseName;
	}
}
