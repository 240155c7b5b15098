/*
 * Reads a database command URI by position in its path segments, returning null, 0 or UNKNOWN when
 * the path is too short for the requested field.
 */
package com.landicorp.android.actsoul.provider;

import android.net.Uri;

import java.util.List;

public class DBCommandUriParser {

	private List<String> pathSegments;

	public DBCommandUriParser(Uri uri) {
		// Path: db/databasename/type[/tid[/transactionPid or version]]
		pathSegments = uri.getPathSegments();
	}

	public String getDatabaseName() {
		if (pathSegments.size() < 2)
			return null;
		return pathSegments.get(1);
	}

	public CommandType getType() {
		if (pathSegments.size() < 3)
			return CommandType.UNKNOWN;
		String commandType = pathSegments.get(2);
		CommandType reval;
		try {
			// Matching ignores case, so "txn_succ" gives TXN_SUCC; a name with no matching
			// constant gives UNKNOWN.
			reval = CommandType.valueOf(commandType.toUpperCase());
		} catch (IllegalArgumentException e) {
			return CommandType.UNKNOWN;
		}
		if (reval == null)
			return CommandType.UNKNOWN;
		return reval;
	}

	/**
	 * Reads the same fifth segment as getTransactionPid; the command decides which reading
	 * applies. A non-numeric segment throws NumberFormatException.
	 */
	public int getVersion() {
		if (pathSegments.size() < 5)
			return 0;
		return Integer.parseInt(pathSegments.get(4));
	}

	public Integer getTransactionPid() {
		if (pathSegments.size() < 5)
			return null;
		return Integer.parseInt(pathSegments.get(4));
	}

	public int getTid() {
		if (pathSegments.size() < 4)
			return 0;
		return Integer.parseInt(pathSegments.get(3));
	}

	public enum CommandType {
		OPEN, VER, QUERY, INSERT, UPDATE, DELETE, EXEC, BEGIN, TXN_SUCC, END, UNKNOWN, CLOSE, DELETEDB, LOADTB
	}
}
