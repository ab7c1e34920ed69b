/*
 * Keeps one shared SQLiteDatabase handle, opened straight from the app's databases directory. If
 * that open fails, it lets SQLiteOpenHelper create the file and then overwrites it with the copy
 * bundled in assets under the same name. getInstance builds the helper from GlobalVar's context,
 * so GlobalVar must already hold one, and it opens the database at once. onCreate and onUpgrade
 * are empty because the tables come from the bundled file.
 */
package com.lanrevia.tie_cn_en_lite.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanrevia.Utils.GlobalVar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
	private final String TAG = "phraseBook";
	
	private static final String DATABASE_NAME = "tie_db_kor_chi.sqlite";
	private static final int DATABASE_VERSION = 1;	
	private SQLiteDatabase db;
	
	private final Context mContext;
	private final String dbPath;
	private static DBHelper mInstance = null;
	
	private DBHelper() {
		super(GlobalVar.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		mContext = GlobalVar.getApplicationContext();
		dbPath = mContext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
	}	
	
    public static DBHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelper();
            mInstance.getDatabase();
        }
        return mInstance;
    }
    
	public SQLiteDatabase getDatabase() {
		if (db == null) {
			db = openDatabase();
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public synchronized void close() {
		// This closes the handle opened directly by openDatabase first, then lets the superclass
		// close any handle it owns.
		if(db != null) db.close();
		super.close();
	}
	
	// Copy the bundled database from assets into the app's databases directory.
	private void copyDatabase() {
		try {
			InputStream inputFile = mContext.getAssets().open(DATABASE_NAME);
			OutputStream outputFile = new FileOutputStream(dbPath);

			byte[] buffer = new byte[1024];
			int cnt;
			// read returns -1 at the end of the stream, so the loop copies 1024-byte chunks until
			// then.
			while ((cnt = inputFile.read(buffer)) > 0) {
				outputFile.write(buffer, 0, cnt);
			}

			outputFile.flush();
			outputFile.close();
			inputFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createDatabase() {
		// Opening through the helper first makes the databases directory exist, so
		// FileOutputStream on dbPath can create the file.
		getWritableDatabase();
		copyDatabase();
	}
	
	
	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLException e) {
			Log.v(TAG, "Database not found. Try to create...");
		}
		// This is reached only after the first open threw; the second open is not caught, so a
		// failed copy surfaces here.
		if(db == null) {
			createDatabase();
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
			Log.v(TAG, "Database was created.");
		}
		Log.v(TAG, "Open database.");
		return db;
	}
	
}
