package com.zalrotro.lp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the single "command" table. open() must be called before any query or change, because db
 * is unset until then.
 */
public class DatabaseAdapter {
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// The constructor itself cannot access the database. 
		// It only prepares sqlData object for opening the database.
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);		
		}

		// Creation of existing database actually occurs when you first
		// call getWriteableDatabase or getReadableDatabase to access the
		// database. These methods are inherited from SQLiteOpenHelper.
		
		// This will only called when you first open the database.
		@Override
		public void onCreate(SQLiteDatabase db) {
			try
			{
				db.execSQL(DATABASE_CREATE);
			} 
			catch(SQLException e)
			{
				e.printStackTrace();
			}	
		}

		// Drop the old table and recreate it when the database version changes.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table, so every stored command is lost when DATABASE_VERSION
			// changes.
			db.execSQL("DROP TABLE IF EXISTS command");
			onCreate(db);
		}
	}
	
	static final String DATABASE_NAME = "ZalrotroDatabase";
	static final int DATABASE_VERSION = 1;
	static final String DATABASE_TABLE = "command";

	// column names
	static final String KEY_COMMAND = "voiceCommand";
	static final String KEY_TYPE = "type";
	static final String KEY_INTENT = "intent";
	static final String KEY_CONTACT = "contact";
	static final String KEY_WEBSITE = "website";

	/**
	 * There is no key or unique constraint, so one row per phrase depends on callers checking
	 * getCommand before insertCommand.
	 */
	static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + 	
			" (" +
			KEY_COMMAND + " text not null, " +
			KEY_TYPE + " text not null, " +
			KEY_INTENT + " text, " + 
			KEY_CONTACT + " text, " +
			KEY_WEBSITE + " text" +
			");";

	final Context context;
	
	DatabaseHelper DBHelper;
	SQLiteDatabase db;

	public DatabaseAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}	

	static final String TAG = "DatabaseAdapter";

	// Open the database connection.
	public DatabaseAdapter open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// Close the database connection.
	public void close() 
	{
		// Closing the helper also closes the database that open() obtained; call open() again
		// before further use.
		DBHelper.close();
	}

	// Add a new command set to the database.
	// Return the row ID of the inserted row, or -1 if an error occurs.
	public long insertCommand(String command, String type, String intent, String contact, String website) 
	{
		// Apostrophes are replaced with "/" in every method, so the quoted literal in the where
		// clauses stays well formed. "IT'S" is stored as "IT/S" and is later looked up as "IT/S".
		if (command.contains("'")) {
			command = command.replace("'", "/");
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COMMAND,command);
		initialValues.put(KEY_TYPE,type);
		initialValues.put(KEY_INTENT,intent);
		initialValues.put(KEY_CONTACT,contact);
		initialValues.put(KEY_WEBSITE,website);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	// Deletes a particular command.
	public boolean deleteCommand(String command) 
	{
		if (command.contains("'")) {
			command = command.replace("'", "/");
		}

		return db.delete(DATABASE_TABLE, "voiceCommand=" + "'" + command + "'", null) > 0;
		}

	// Returns a Cursor over all command sets in the database
	public Cursor getAllCommands() 
	{
		return db.query(DATABASE_TABLE, new String[] {KEY_COMMAND,KEY_TYPE, KEY_INTENT,KEY_CONTACT,KEY_WEBSITE}, null, null, null, null, null);
	}

	// Returns a Cursor positioned on the given command, or null if it does not exist
	public Cursor getCommand(String command) throws SQLException 
	{
		if (command.contains("'")) {
			command = command.replace("'", "/");
		}

		// The phrase is matched exactly and is case-sensitive, so lookups need the same upper-case
		// form as the insert.
		Cursor mCursor = db.query(true,  DATABASE_TABLE, new String[] {KEY_COMMAND,KEY_TYPE, KEY_INTENT, KEY_CONTACT, KEY_WEBSITE}, KEY_COMMAND + "=" + "'" + command + "'", null, null, null, null, null);
		// An empty result becomes null, and a non-null result is already positioned on its first
		// row.
		if (!mCursor.moveToFirst()) {
		mCursor.close();
		mCursor = null;
		}

		return mCursor;
	}

	// Update the command set
	public boolean updateCommand(String command,String type, String intent, String contact, String website) 
	{
		if (command.contains("'")) {
			command = command.replace("'", "/");
		}

		ContentValues args = new ContentValues();
		// The command column is rewritten with the same value it is matched on, so only the other
		// columns really change.
		args.put(KEY_COMMAND,command);
		args.put(KEY_TYPE,type);
		args.put(KEY_INTENT,intent);
		args.put(KEY_CONTACT,contact);
		args.put(KEY_WEBSITE, website);

		// Returns true if at least one row was updated. There can be more than one, since
		// duplicates are not prevented by the table.
		return db.update(DATABASE_TABLE, args, KEY_COMMAND + "=" + "'" + command + "'", null) > 0;
	}
}
