package com.pelmetro.concurrent.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shares one writable database between threads. Every query opens it through a counter and the
 * last one to finish closes it. Asynchronous queries run one after another on a single worker
 * thread, in the order they were handed in.
 */
public class DatabaseManager {

	private static DatabaseManager instance;

	private final SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "DatabaseManager");
			t.setDaemon(true);
			return t;
		}
	});

	private DatabaseManager(SQLiteOpenHelper helper) {
		mDatabaseHelper = helper;
	}

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	private synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter == 0 || mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		mOpenCounter++;
		return mDatabase;
	}

	private synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter <= 0) {
			mOpenCounter = 0;
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}
	}

	/**
	 * Runs the executor on the calling thread, so its results are there when this returns.
	 */
	public void executeQuery(QueryExecutor executor) {
		SQLiteDatabase database = openDatabase();
		try {
			executor.run(database);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Runs the executor on the worker thread and returns at once. An exception it throws is
	 * logged and does not stop the queries after it.
	 */
	public void executeQueryAsynchronousTask(final QueryExecutor executor) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					executeQuery(executor);
				} catch (RuntimeException e) {
					Log.e("DatabaseManager", "asynchronous query failed", e);
				}
			}
		});
	}
}
