package com.landicorp.android.actsoul.example;

import com.landicorp.android.actsoul.annotation.DBTableInfo;

/**
 * A table of DatabaseManager: one column a field.
 */
@DBTableInfo(name = "Note", primaryKey = "id")
public class Note {
	public int id;
	public String text;
}
