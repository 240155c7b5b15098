/*
 * Serves databases through ContentProvider calls: DBCommandUriParser splits each request URI into
 * database name, command, calling thread id and an optional transaction id or version, and the
 * matching DatabaseCenter method does the work. Writes, transaction control, and opening, closing
 * or deleting a database all go through update, chosen by the command segment. Raw SQL queries go
 * through query, and call is handed to the preferences helper. Any failure is logged and rethrown
 * as an IllegalStateException whose message starts with "DBERR:", which ProviderDatabase turns
 * back into an SQLiteException.
 */
package com.landicorp.android.actsoul.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.landicorp.android.actsoul.db.DatabaseCenter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class ASEDataProvider extends ContentProvider {

	private DatabaseCenter center;
	private DynamicSharePreferences preferences;

	@Override
	public boolean onCreate() {
		center = new DatabaseCenter(getContext());
		preferences = new DynamicSharePreferences(getContext());
		return true;
	}

	/**
	 * Deletes arrive through update with a delete command, so this entry point does nothing.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// unsupported yet.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// unsupported yet.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// unsupported yet.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return queryForDb(uri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * The selection holds the full SQL text and selectionArgs its placeholder values; projection
	 * and sortOrder are not used.
	 */
	public Cursor queryForDb(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor revalCursor = null;
		try {
			DBCommandUriParser s = new DBCommandUriParser(uri);
			revalCursor = center.query(s.getDatabaseName(), s.getTid(),
					s.getTransactionPid(), selection, selectionArgs);
		} catch (SQLiteException e) {
			changeException(e);
		} catch (RuntimeException e) {
			changeException(e);
		}
		return revalCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return updateForDb(uri, values, selection, selectionArgs);
	}

	public int updateForDb(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		DBCommandUriParser s = new DBCommandUriParser(uri);
		int reval = -1;
		try {
			switch (s.getType()) {
			case OPEN:
				reval = center.openDatabase(s.getDatabaseName(), s.getTid(),
						s.getVersion());
				break;
			case VER:
				reval = center.setDatabaseVersion(s.getDatabaseName(),
						s.getTid(), s.getTransactionPid(), values);
				break;
			case CLOSE:
				reval = center.closeDatabase(s.getDatabaseName(), s.getTid());
				break;
			case INSERT:
				reval = (int) center.insert(s.getDatabaseName(), s.getTid(),
						s.getTransactionPid(), values.getAsString(":sql:"),
						values);
				break;
			case DELETE:
			case UPDATE:
				reval = center.updateOrDelete(s.getDatabaseName(), s.getTid(),
						s.getTransactionPid(), values.getAsString(":sql:"),
						values);
				break;
			case EXEC:
				reval = center.execSQL(s.getDatabaseName(), s.getTid(),
						s.getTransactionPid(), values.getAsString(":sql:"));
				break;
			case BEGIN:
				reval = center.beginTransaction(s.getDatabaseName(), s.getTid());
				break;
			case TXN_SUCC:
				reval = center.setTransactionSuccessful(s.getDatabaseName(), s.getTid(), s
						.getTransactionPid());
				break;
			case END:
				reval = center.endTransaction(s.getDatabaseName(), s.getTid(), s.getTransactionPid());
				break;
			case DELETEDB:
				reval = center.deleteDatabase(s.getDatabaseName(), s.getTid());
				break;
			case LOADTB:
				reval = center.loadTables(s.getDatabaseName(), s.getTid(), values.getAsString("path"));
				break;
			// Unknown commands, and a query sent through update, return -2.
			default:
				reval = -2;
				break;
			}
		} catch (SQLiteException e) {
			changeException(e);
		} catch (RuntimeException e) {
			changeException(e);
		}
		return reval;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// Runs the whole batch in one transaction on the database named by the first operation's
		// URI, using that URI's thread id for each step; an empty list returns null.
		ContentProviderResult[] reval = null;
		if (!operations.isEmpty()) {
			DBCommandUriParser s = new DBCommandUriParser(operations.get(0)
					.getUri());
			String databaseName = s.getDatabaseName();
			boolean SuccessfulOrRollBackFlag = false;
			// If any operation throws, the flag stays false and the transaction is ended without
			// being marked successful.
			try {
				center.beginTransaction(databaseName, s.getTid());
				reval = super.applyBatch(operations);
				center.setTransactionSuccessful(databaseName, s.getTid(), null);
				SuccessfulOrRollBackFlag = true;
			} finally {
				// 出错时结束事务
				if (!SuccessfulOrRollBackFlag)
					center.endTransaction(databaseName, s.getTid(), null);
			}
		}
		return reval;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		return preferences.execute(method, arg, extras);
	}

	/**
	 * The stack trace is logged here because only the message reaches the caller;
	 * IllegalStateException is one of the types a binder call carries back, and the "DBERR:"
	 * prefix lets the client tell database errors apart.
	 */
	private void changeException(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Log.e("AndroidRuntime", sw.toString());
		throw new IllegalStateException("DBERR:" + e.getMessage());
	}
}
