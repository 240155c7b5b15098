/*
 * Keeps one open SQLiteDatabase per name in dbMap and runs every operation through a DBExecutor,
 * which either runs it in the calling thread or posts it to the main-looper handler and blocks
 * until it finishes. A transaction is recorded in the database's DatabaseInfo (owner tId, start
 * time). Callers with another tId wait on that DatabaseInfo until endTransaction wakes them, or
 * until a worker-started transaction is older than 10 seconds, after which it is ended by force.
 * While a transaction is open, worker-thread calls are moved to the main thread, because SQLite
 * ties a transaction to the thread that began it. beginTransaction returns this process id, and
 * later calls pass it back for checkTransactionPid.
 */
package com.landicorp.android.actsoul.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.landicorp.android.actsoul.annotation.DBTableInfo;
import com.landicorp.android.actsoul.util.DBUtil;
import com.landicorp.android.actsoul.util.ReflectUtil;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 打开多个数据库（的多个线程）；
 * 实现数据库操作的远程事务[操作的独占]；
 * 使事务操作始终获得该数据库的写锁，以保持在被访问的数据表加锁。
 * 
 * 方案为：该类接收数据库操作请求后，使用Handler转换到UI线程进行操作。
 * 遇到main transaction的直接操作，遇到work thread transaction的wait，普通操作继续直接操作。
 * 普通操作为ui线程的transaction也可直接操作。
 * 
 */

public class DatabaseCenter {
	/**
	 * Returned by updateOrDelete below API 11, where the statement runs but no affected-row count
	 * can be had.
	 */
	public static int RET_UNSUPPORT = -3;

	private Context context;
	/**
	 * Maps a database name to its state; it also serves as the lock that orders open, close,
	 * delete and removal after a failure.
	 */
	private Map<String, DatabaseInfo> dbMap;

	public DatabaseCenter(Context context) {
		super();
		if (context == null) {
			throw new IllegalArgumentException("context can't be null!");
		}
		this.context = context;

		dbMap = new HashMap<String, DatabaseInfo>();

	}

	/**
	 * Reuses the entry when the cached version equals the requested one; otherwise closes it and
	 * opens again. DBExecutor.start passes -1, which only runs when no entry exists, and then
	 * takes the file's own version.
	 */
	public int openDatabase(String databaseName, final int tId, int version) {
		synchronized (dbMap) {
			DatabaseInfo dbInfo = dbMap.get(databaseName);
			if (dbInfo != null) {
				synchronized (dbInfo) {
					SQLiteDatabase db = dbInfo.getDb();

					// A version mismatch closes the current handle, and execution falls through to
					// open a new one below.
					if (dbInfo.getVersion() != version) {
						Log.d(TAG, "find diferent db version : old / " + dbInfo.getVersion() + " new / " + version);
						this.closeDatabase(databaseName, tId);
					} else {
						return version;
					}
				}
			}

			SQLiteDatabase db = openDatabase(databaseName);
			// A cleared entry has a closed db, so it is replaced by a fresh DatabaseInfo rather
			// than reused.
			if (dbInfo == null || dbInfo.isCleared()) {
				dbInfo = new DatabaseInfo();
				dbInfo.setName(databaseName);
			}
			dbInfo.setDb(db);
			// The stored version comes from the file, not from the requested value, so a caller
			// asking for 3 on a version-2 file gets 2 back.
			dbInfo.setVersion(db.getVersion());
			dbMap.put(databaseName, dbInfo);
			return dbInfo.getVersion();
		}

	}

	/**
	 * A null cursor factory gives default cursors; the flag skips creating the localized collator.
	 */
	private SQLiteDatabase openDatabase(String databaseName) {
		return context.openOrCreateDatabase(databaseName, SQLiteDatabase.CREATE_IF_NECESSARY
				| Context.MODE_NO_LOCALIZED_COLLATORS, null);
	}

	/**
	 * Creates the tables of a class package once per open database, all inside one SQLite
	 * transaction so a failing package leaves no partial tables.
	 */
	public int loadTables(String databaseName, final int tId, final String packagePath) {
		new DBExecutor<Void>() {

			@Override
			public Void execute(DatabaseInfo info) {
				if (!info.isPackageLoaded(packagePath)) {
					SQLiteDatabase db = info.getDb();
					db.beginTransaction();
					try {
						loadTables(db, packagePath);
						db.setTransactionSuccessful();
					} catch (IOException e) {
						// Rethrown as SQLiteException, a RuntimeException, so DBExecutor.run can
						// catch it and drop the database; the package is then not marked as
						// loaded.
						throw new SQLiteException("load class fail : [" + e.getMessage() + "]");
					} finally {
						db.endTransaction();
					}
					info.addPackageLoaded(packagePath);
				}
				return null;
			}

		}.start(databaseName, tId, false);
		return 0;
	}

	private void loadTables(final SQLiteDatabase db, String packagePath) throws IOException {
		ReflectUtil.forEachClass(context, packagePath, new ReflectUtil.EachClassHandler() {

			@Override
			public void handle(Class<?> clazz) {
				DBTableInfo dbInfo = clazz.getAnnotation(DBTableInfo.class);
				if (dbInfo != null) {
					String[] pkey = dbInfo.primaryKey();
					// Only the first primaryKey entry is used; an empty array means no primary
					// key.
					DBUtil.createOrReplaceTable(db, dbInfo.name(), pkey.length == 0 ? null : pkey[0], clazz);
				}
			}

		});

	}

	/**
	 * The start flags force a worker caller onto the main thread and record tId as owner before
	 * the SQLite transaction begins, so that other callers already wait.
	 */
	public int beginTransaction(String databaseName, final int tId) {
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				// Marks a main-thread transaction only when called directly on the UI thread;
				// these never time out in waitForTransactionEnd.
				info.settId(tId, !inWorkThread());
				info.getDb().beginTransaction();
				info.setTransactionStarted();
				// The pid is the token the caller passes back as transactionPid or transId.
				return android.os.Process.myPid();
			}

		}.start(databaseName, tId, true, true, false);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;

	}

	public int setTransactionSuccessful(String databaseName, final int tId, Integer transactionPid) {
		checkTransactionPid(transactionPid);

		// Forced onto the main thread for worker callers, the same thread on which
		// beginTransaction ran the SQLite call.
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				info.getDb().setTransactionSuccessful();
				return android.os.Process.myPid();
			}

		}.start(databaseName, tId, true, false, transactionPid != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	public int endTransaction(String databaseName, final int tId, Integer transactionPid) {
		checkTransactionPid(transactionPid);
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				// Clears the owner, binder and start time, then wakes every thread blocked in
				// waitForTransactionEnd on this DatabaseInfo.
				info.getDb().endTransaction();
				info.setBinder(null);
				info.settId(0, false);
				info.setTransactionEnd();

				notifyNext();
				return android.os.Process.myPid();
			}

		}.start(databaseName, tId, true, false, transactionPid != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	/**
	 * Returns the row id from executeInsert. A non-null transId means the database must already be
	 * open; if it is not, start returns null and this throws.
	 */
	public long insert(String databaseName, final int tId, Integer transId, final String sql, final ContentValues values) {
		checkTransactionPid(transId);
		Long result = new DBExecutor<Long>() {
			@Override
			public Long execute(DatabaseInfo db) {
				SQLiteStatement statement = prepareStatement(db.getDb(), sql, values);
				if (statement != null) {
					try {
						return statement.executeInsert();
					} finally {
						statement.close();
					}
				} else {
					statement.close();
				}
				return null;
			}

		}.start(databaseName, tId, transId != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	public int updateOrDelete(String databaseName, final int tId, Integer transId, final String sql, final ContentValues values) {
		checkTransactionPid(transId);
		Integer result = new DBExecutor<Integer>() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public Integer execute(DatabaseInfo info) {
				SQLiteStatement statement = prepareStatement(info.getDb(), sql, values);
				if (statement != null) {
					try {
						// executeUpdateDelete only exists from API 11; below that the statement
						// still runs but RET_UNSUPPORT (-3) is returned.
						if (Build.VERSION.SDK_INT < 11) {
							statement.execute();
							return RET_UNSUPPORT;
						} else {
							return statement.executeUpdateDelete();
						}
					} finally {
						statement.close();
					}
				} else {
					statement.close();
				}
				return null;
			}

		}.start(databaseName, tId, transId != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	public int closeDatabase(String databaseName, final int tId) {
		// Close mode keeps start from opening a missing database just to close it; an unknown name
		// does nothing.
		new DBExecutor<Void>() {
			@Override
			public Void execute(DatabaseInfo info) {
				if (!info.isCleared())
					info.clear();
				synchronized (dbMap) {
					dbMap.remove(info.getName());
				}
				return null;
			}

		}.withCloseMode().start(databaseName, tId, false);

		return 0;
	}

	/**
	 * Must be called holding info's monitor; wait releases it so that endTransaction can run and
	 * notify.
	 */
	private void waitForTransactionEnd(DatabaseInfo info, final int tId) {
		long t = System.currentTimeMillis();
		while (info.inTransaction() && info.gettId() != tId) {

			// A worker transaction started 12 s ago gives true for 10 s, sets the timeout flag and
			// lets this request go on; DBExecutor.run then ends that transaction. Main-thread
			// transactions are waited on for as long as they last.
			if (!info.inMainTransaction() && info.checkTransactionTimeout(10)) {
				// 如果发现transaction超时，则只印出log，让请求使用该db
				Log.w(TAG, "find transaction timeout in 10 sec.");
				break;
			}

			try {
				// Waking at least every 10 s lets the timeout check run again even without a
				// notify.
				info.wait(10000);
			} catch (InterruptedException e) {
			}

			if (info.inMainTransaction())
				Log.w(TAG, "wait for transaction end : tid " + tId + " elapsed " + (System.currentTimeMillis() - t)
						+ " msec. the transaction is in the ui thread.");
		}

	}

	/**
	 * Passed to every cursor proxy; while it is null, every Cursor method is routed through a
	 * DBExecutor.
	 */
	private Set<String> unsupportMethodsForCursor = null;

	public Cursor query(String databaseName, final int tId, Integer transId, final String sql, final String[] selectionArgs) {
		checkTransactionPid(transId);
		Cursor result = new DBExecutor<Cursor>() {

			@Override
			public Cursor execute(DatabaseInfo info) {
				Cursor cur = info.getDb().rawQuery(sql, selectionArgs);
				// A cursor made on the main thread for a worker caller is wrapped, so each later
				// Cursor call is also run on the main thread.
				if (inWorkThread()) {
					return new DBInvocationHandler<Cursor>().bind(cur, Cursor.class, unsupportMethodsForCursor, tId);
				} else {
					return cur;
				}
			}

		}.start(databaseName, tId, transId != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	public int execSQL(String databaseName, final int tId, Integer transId, final String sql) {
		checkTransactionPid(transId);
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				info.getDb().execSQL(sql);
				return 0;
			}

		}.start(databaseName, tId, transId != null);
		if (result == null) {
			throw new SQLiteException("database not opened!");
		}
		return result;
	}

	private static final String TAG = "DatabaseCenter";

	private void bindContentValues(SQLiteStatement statement, ContentValues values) {
		// ":order:" 中保存以冒号分隔的键名，按此顺序绑定参数
		String orderString = values.getAsString(":order:");
		if (orderString != null) {
			String[] order = orderString.split(":");
			int idx = 1;
			for (String key : order) {
				if (key.isEmpty())
					continue;

				Object obj = values.get(key);
				if (obj == null) {
					statement.bindNull(idx);
				} else if (obj instanceof byte[]) {
					statement.bindBlob(idx, (byte[]) obj);
				} else if (obj instanceof String) {
					statement.bindString(idx, (String) obj);
				} else if (obj instanceof Integer) {
					statement.bindLong(idx, (Integer) obj);
				} else if (obj instanceof Long) {
					statement.bindLong(idx, (Long) obj);
				} else if (obj instanceof Double) {
					statement.bindDouble(idx, (Double) obj);
				} else if (obj instanceof Float) {
					statement.bindDouble(idx, (Float) obj);
				} else if (obj instanceof Byte) {
					statement.bindLong(idx, (Byte) obj);
				} else if (obj instanceof Short) {
					statement.bindLong(idx, (Short) obj);
				} else if (obj instanceof Boolean) {
					// Booleans are bound as the text "true" or "false".
					statement.bindString(idx, obj.toString());
				}

				// The index moves on even for a type that matches no branch, leaving that
				// parameter unbound, so later keys keep their places.
				idx++;
			}
		}
	}

	private SQLiteStatement prepareStatement(SQLiteDatabase db, String sql, ContentValues values) {

		SQLiteStatement statement = db.compileStatement(sql);
		if (values != null) {
			bindContentValues(statement, values);
		}

		return statement;
	}

	/**
	 * Null means no transaction; otherwise it must equal the pid that beginTransaction returned in
	 * this process.
	 */
	private void checkTransactionPid(Integer pid) {
		if (pid != null && pid.intValue() != android.os.Process.myPid()) {
			throw new SQLiteException("DBERR:transaction process fail!");
		}
	}

	public int deleteDatabase(String databaseName, int tId) {
		// closeDatabase may wait for another client's transaction, whose owner needs dbMap to end
		// it, so it runs before the lock is taken; the lock keeps an open out during the delete.
		closeDatabase(databaseName, tId);
		synchronized (dbMap) {
			context.deleteDatabase(databaseName);
		}
		return 0;
	}

	public int getDatabaseVersion(String databaseName, int tId) {
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				return info.getDb().getVersion();

			}

		}.start(databaseName, tId, false);
		// -1 when start returns null, as when the entry was cleared while this call waited.
		return result != null ? result.intValue() : -1;
	}

	public int setDatabaseVersion(String databaseName, final int tId, Integer transactionId, ContentValues values) {
		// The value is unboxed from the "version" key, so a missing key throws
		// NullPointerException here.
		final int version = values.getAsInteger("version");
		
		Integer result = new DBExecutor<Integer>() {

			@Override
			public Integer execute(DatabaseInfo info) {
				if (info.getDb().getVersion() != version) {
					info.getDb().setVersion(version);
					// Updates the cached version too, so that openDatabase's version check agrees
					// with the file.
					info.setVersion(version);
				}
				return 0;
			}

		}.start(databaseName, tId, transactionId != null);

		return result != null ? result.intValue() : 0;
	}

	/**
	 * One-shot wrapper around one database action; start picks the thread, and run stores the
	 * result or exception for the waiting caller.
	 */
	abstract class DBExecutor<T> implements Runnable {
		private T result;
		/**
		 * True only when run was posted to the handler; execute uses it to learn that its caller
		 * is a worker thread.
		 */
		private boolean inWorkThread;
		private RuntimeException e;
		private DatabaseInfo dbInfo;
		private String databaseName;
		private int tId;
		/**
		 * Set in run when a timed-out transaction is ended by force, so that waiters are woken
		 * after execute unless notifyNext already did it.
		 */
		private boolean needNotify;
		private boolean isCloseMode;

		/**
		 * Clears needNotify so that run does not notify a second time.
		 */
		public void notifyNext() {
			if (dbInfo != null) {
				synchronized (dbInfo) {
					dbInfo.notifyAll();
					needNotify = false;
				}
			}
		}
	
		public DBExecutor<T> withCloseMode() {
			isCloseMode = true;
			return this;
		}

		@Override
		public void run() {
			try {

				// Runs on the main thread, where the stale transaction was begun. Only a flag set
				// earlier by waitForTransactionEnd triggers this, and the owner itself is not
				// affected.
				if (dbInfo != null && tId != dbInfo.gettId() && dbInfo.isTransactionTimeout()) {
					Log.d(TAG, "force close now...");
					if (dbInfo.getDb().inTransaction())
						dbInfo.getDb().endTransaction();
					dbInfo.setTransactionEnd();
					needNotify = true;
				}
				result = execute(dbInfo);
				if (needNotify)
					synchronized (dbInfo) {
						dbInfo.notifyAll();
					}
			} catch (SQLiteConstraintException e) {
				this.e = e;
			} catch (RuntimeException e) {

				// Any other runtime failure removes the entry and closes the db, ending any
				// transaction, so the next request opens it afresh; waiters are woken so that they
				// see isCleared. Constraint failures leave the database as it is.
				if (databaseName != null)
					synchronized (dbMap) {
						dbMap.remove(databaseName);
					}
				if (dbInfo != null) {
					if (dbInfo.getDb().inTransaction())
						dbInfo.getDb().endTransaction();
					dbInfo.clear();
					synchronized (dbInfo) {
						dbInfo.notifyAll();
					}
				}

				this.e = e;
			} finally {
				// Releases the caller blocked in start; run takes this monitor, so the notify
				// cannot come before that wait begins.
				synchronized (DBExecutor.this) {
					this.notifyAll();
				}
			}
		}

		public T getResult() {
			return result;
		}

		public abstract T execute(DatabaseInfo info);

		public T start(String databaseName, int tId, boolean inTransaction) {
			return start(databaseName, tId, false, false, inTransaction);
		}

		/**
		 * Returns null when the database is missing or cleared; exceptions from execute run in the
		 * calling thread pass straight through, without run's cleanup.
		 */
		public T start(String databaseName, int tId, boolean forceInSpecThread, boolean beginningOfTransaction,
				boolean inTransaction) {
			// A null name is used by the cursor proxy: it runs on the main thread without any
			// database lookup or transaction wait.
			if (databaseName == null) {
				synchronized (this) {
					if (Looper.getMainLooper() == Looper.myLooper()) {
						this.run();
						if (e != null) {
							throw e;
						}
						return this.result;
					}
					inWorkThread = true;
					handler.post(this);
					try {
						this.wait();
					} catch (InterruptedException e) {
					}
					if (e != null) {
						throw e;
					}
				}
				return this.result;
			} else {
				this.databaseName = databaseName;
				this.tId = tId;
				DatabaseInfo info;
				synchronized (dbMap) {
					info = dbMap.get(databaseName);
					// Callers that carry a transaction token are not given a newly opened
					// database; a missing entry then yields null.
					if (info == null && !isCloseMode && !inTransaction) {
						openDatabase(databaseName, tId, -1);
						info = dbMap.get(databaseName);
					}
				}

				if (info == null) {
					return null;
				}
				this.dbInfo = info;

				boolean isInUiThread = (Looper.getMainLooper() == Looper.myLooper());
				synchronized (info) {
					// The UI thread never waits while a transaction is open: the owner's posted
					// work and endTransaction need the main thread, so blocking it there would
					// deadlock.
					if ((info.inTransaction() && isInUiThread)) {
						return execute(info);
					}

					waitForTransactionEnd(info, tId);

					// The owner is set inside the same monitor after the wait, so no second
					// beginTransaction can slip in between.
					if (beginningOfTransaction) {
						info.settId(tId, isInUiThread);
						info.setTransactionStarted();
					}

					// Work goes to the main thread only for a worker caller with forceInSpecThread
					// or an open transaction; otherwise execute runs in the caller's thread.
					if (info.isCleared()) {
						Log.d(TAG, "database operation abort.");
						return null;
					} else if (isInUiThread) {
						return execute(info);
					} else if (forceInSpecThread || info.inTransaction()) {

					} else
						return execute(info);

				}

				// The monitor is held from the post until wait, so the notify in run cannot be
				// lost.
				synchronized (this) {

					this.dbInfo = info;
					inWorkThread = true;
					handler.post(this);

					try {
						this.wait();
					} catch (InterruptedException e) {
					}
					if (e != null) {
						throw e;
					}
				}

				return this.result;
			}
		}

		public boolean inWorkThread() {
			return inWorkThread;
		}

	}

	/**
	 * Bound to the main looper; every posted DBExecutor runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Per-database state and monitor: the open handle, cached version, transaction owner and start
	 * time, loaded packages and closed flag.
	 */
	static class DatabaseInfo {
		private SQLiteDatabase db;
		private int version;
		/**
		 * Transaction owner; 0 when no transaction is active.
		 */
		private int tId;
		private boolean isInMainTransaction;
		private IBinder binder;
		private IBinder.DeathRecipient recipient;
		private String name;
		/**
		 * Non-null exactly while a transaction is recorded; inTransaction tests this, not SQLite.
		 */
		private Long transactionStartTime;
		private List<String> packageLoaded;
		/**
		 * Set by checkTransactionTimeout and reset when a transaction starts or ends;
		 * DBExecutor.run uses it to end the transaction by force.
		 */
		private boolean transactionTimeout;
		private boolean cleared;

		public SQLiteDatabase getDb() {
			return db;
		}

		public boolean isPackageLoaded(String packagePath) {
			return packageLoaded == null ? false : packageLoaded.contains(packagePath);
		}

		public void addPackageLoaded(String packagePath) {
			if (packageLoaded == null)
				packageLoaded = new ArrayList<String>();

			packageLoaded.add(packagePath);
		}

		public boolean inMainTransaction() {
			return isInMainTransaction;
		}

		public void setDb(SQLiteDatabase db) {
			this.db = db;
		}

		public int gettId() {
			return tId;
		}

		public void settId(int tId, boolean isMainThread) {
			this.isInMainTransaction = isMainThread;
			this.tId = tId;
		}

		public void setTransactionStarted() {
			transactionTimeout = false;
			this.transactionStartTime = System.currentTimeMillis();
		}

		public void setTransactionEnd() {
			transactionTimeout = false;
			this.transactionStartTime = null;
		}

		/**
		 * Links a death recipient that clears the owner if the remote process dies; null unlinks
		 * the previous one. If linking fails it returns false and the old binder stays.
		 */
		public boolean setBinder(IBinder binder) {
			if (binder != null) {
				recipient = new IBinder.DeathRecipient() {

					@Override
					public void binderDied() {
						synchronized (DatabaseInfo.this) {
							settId(0, false);
							setBinder(null);
						}
					}
				};

				try {
					binder.linkToDeath(recipient, 0);
				} catch (RemoteException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				if (this.binder != null)
					this.binder.unlinkToDeath(recipient, 0);

			}
			this.binder = binder;
			return true;
		}

		public boolean inTransaction() {
			return transactionStartTime != null;
		}

		/**
		 * Example: started at 1000 ms with 10 s gives true once the clock passes 11000 ms. The
		 * caller must first make sure inTransaction is true, since the start time is unboxed here.
		 */
		public boolean checkTransactionTimeout(int timeInSec) {
			transactionTimeout = transactionStartTime + 1000 * timeInSec < System.currentTimeMillis();
			return transactionTimeout;
		}

		public boolean isTransactionTimeout() {
			return transactionTimeout;
		}

		/**
		 * Closes the handle and sets cleared; waiting callers then get null from start, and
		 * openDatabase makes a new entry.
		 */
		public void clear() {
			settId(0, false);
			setBinder(null);
			db.close();
			transactionStartTime = null;
			cleared = true;
		}

		public boolean isCleared() {
			return cleared;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getVersion() {
			return version;
		}

		public void setVersion(int version) {
			this.version = version;
		}

	}

	/**
	 * Dynamic proxy that sends each call on the wrapped object through a DBExecutor, so it runs on
	 * the main thread.
	 */
	class DBInvocationHandler<T> implements InvocationHandler {

		private T object;
		private Set<String> methodUnsupport;
		private int tId;

		/**
		 * Implements only the given interface, so the proxy can be cast to that interface only,
		 * not to the object's class.
		 */
		@SuppressWarnings("unchecked")
		public T bind(T obj, Class<?> interfaze, Set<String> methodUnsupport, int tId) {
			this.object = obj;
			this.methodUnsupport = methodUnsupport;
			this.tId = tId;
			return (T) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[] { interfaze }, this);
		}

		@Override
		public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
			if (methodUnsupport != null && methodUnsupport.contains(method.getName())) {
				return method.invoke(proxy, args);
			}

			// With a null database name, start runs this inline on the main thread and otherwise
			// posts it and waits.
			return new DBExecutor<Object>() {

				@Override
				public Object execute(DatabaseInfo info) {
					try {
						return method.invoke(object, args);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						// Runtime failures of the target are unwrapped and reach the caller
						// through start; other reflection failures give null.
						if (e.getCause() instanceof RuntimeException) {
							throw (RuntimeException) e.getCause();
						}
						e.printStackTrace();
					}

					return null;
				}

			}.start(null, tId, false);
		}

	}
}
