/*
 * Creates and migrates the local SQLite database through Android's SQLiteOpenHelper. The helper
 * calls onCreate when the file has no version yet, and onUpgrade when the stored version is below
 * SQLiteDatabaseConfig.SQLITE_DATABASE_VERSION. onCreate builds eleven tables, each from one
 * CREATE TABLE string assembled from the config constants and run with execSQL. When the stored
 * version is 4 or lower, onUpgrade drops those tables plus a doctors table that onCreate never
 * builds, then calls onCreate on the same handle, so rows stored before the upgrade are lost.
 * These callbacks run on the first getWritableDatabase or getReadableDatabase call, not in the
 * constructor.
 */
package com.norrifen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrifen.utils.SMLog;

/**
 * Opens xtydb.db and creates ten tables on first use. An upgrade from version 4 or older drops
 * all of them, drops the doctors table and runs onCreate again.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private Context mContext;

	public SQLiteHelper(Context context) {
		// A null CursorFactory makes queries return the default cursor type. Nothing is opened
		// here; the file is created or migrated on the first call that asks for the database.
		super(context, SQLiteDatabaseConfig.SQLITE_DATABASE_NAME, null, SQLiteDatabaseConfig.SQLITE_DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction for a new file, and onUpgrade runs it
	 * again after its drops. The CREATE statements have no IF NOT EXISTS, so if any of these
	 * tables already exists, that execSQL throws and the tables after it are not created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		{
			// Each table is built in its own brace block, so every block can declare a fresh
			// buffer under the same name.
			StringBuffer buffer = new StringBuffer();
			// For this table the finished string reads " Create TABLE [communicateChats](
			// [communicateChatsId] integer PRIMARY KEY AUTOINCREMENT NOT NULL
			// ,[communicateChatsChatId] varchar ... ); ". The brackets quote each identifier, and
			// each column after the first starts with its own comma, so lines can be added or
			// removed without fixing the list.
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_COMMUNICATE_CHATS + "]( ");
			// With AUTOINCREMENT, SQLite records the highest key used in sqlite_sequence and never
			// reuses a key freed by a delete. Every table here declares its key the same way.
			buffer.append(" [" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_CHATID + "] varchar ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_SENDER_ID + "] varchar ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_RECEIVER_ID + "] varchar ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_MESSAGE + "] varchar ");
			// datetime is not a SQLite storage class. It gives NUMERIC affinity, so a text
			// timestamp that does not look like a number is stored as text.
			buffer.append(" ,[" + SQLiteDatabaseConfig.COMMUNICATE_CHATS_TIMESTAMP + "] datetime ");
			buffer.append(" ); ");
			// execSQL takes a single statement, so each block runs exactly one CREATE, ending with
			// the semicolon appended above.
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_FRIENDS + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.FRIENDS_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_FRIEND_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_USER_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_IMAGE_PATH + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_SEX + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_BIRTHDAY + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_HEIGHT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_WEIGHT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_BLOOD_RESULTS + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_LAST_TEST_RESULT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_LAST_TEST_TIME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_LAST_TEST_STATUS + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_STATUS+ "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_UPDATE_DAY+ "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.FRIENDS_UPDATE_TIME+ "] varchar  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_MEDICINE+ "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.MEDICINE_ID+ "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.MEDICINE_ITEM_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.MEDICINE_TEST_TIME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.MEDICINE_UID + "] varchar  ");
			// This column has TEXT affinity, so a 1 written into it is stored as the text "1" and
			// comes back from a cursor as a string.
			buffer.append(" ,[" + SQLiteDatabaseConfig.MEDICINE_IS_UPLOAD + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.MEDICINE_YAO_ARRAY + "] varchar  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_NAME + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_ITEMID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_USERID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_TESTRESULT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_TESTSEGMENT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_TESTTIME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_ISHISTORY + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_GPS + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_ISUPLOAD + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_SN + "] varchar  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_ALL_MEDICINE + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_SHORT_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_UNIT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_DOSE + "] varchar  ");
			// ISCHECKED is integer in all five list tables, so a Boolean put through ContentValues
			// is stored as 1 or 0.
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ALL_MEDICINE_ISCHECKED + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			// Same seven-column layout as listAllMedicine, built from this table's own constants.
			// A column added to one list table is not added to the others.
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_KOU_FU_JIANG_TANG_YAO + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_SHORT_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_UNIT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_DOSE + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_KOU_FU_JIANG_TANG_YAO_ISCHECKED + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_ZHU_SHE_JIANG_TANG_YAO + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_SHORT_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_UNIT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_DOSE + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_ZHU_SHE_JIANG_TANG_YAO_ISCHECKED + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_JIANG_YA_YAO + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_SHORT_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_UNIT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_DOSE + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_YA_YAO_ISCHECKED + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_JIANG_ZHI_YAO + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_SHORT_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_UNIT + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_DOSE + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.LIST_JIANG_ZHI_YAO_ISCHECKED + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_TI_XING + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.TI_XING_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_MEDICINE_PLAN_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_MEDICINE_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_MEDICINE_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_JI_LIANG + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_CHXONE + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_SHOW_IMAGE_VIEW + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_CHX_TWO + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_FU_JIA_XIN_XI + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_CHONG_FU_ZHOU_QI + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_MEI_RI_YONG_YAO_SHI_JIAN + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_JI_LU_SHI_JIAN + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.TI_XING_TI_JIAO + "] integer  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}

		{
			StringBuffer buffer = new StringBuffer();
			// A SELECT * cursor returns columns in the order created here, so code that reads them
			// by index depends on this order.
			buffer.append(" Create TABLE [" + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_YONG_YAO + "]( ");
			buffer.append(" [" + SQLiteDatabaseConfig.YONG_YAO_ID_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_ITEM_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_MEDICINE_ID + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_MEDICINE_NAME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_TAKE_DATE + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_TAKE_TIME + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_QUANTITY + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_TAKE_MEMO + "] varchar  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_STATUS + "] integer  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_LAST_UPDATE_TIME + "] long  ");
			buffer.append(" ,[" + SQLiteDatabaseConfig.YONG_YAO_SYN_RECORD_UPDATE_TIME + "] long  ");
			buffer.append(" ); ");
			db.execSQL(buffer.toString());
		}
	}

	/**
	 * The beginTransaction below nests inside the transaction SQLiteOpenHelper already opens
	 * around onUpgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.beginTransaction();
			// databases at version 4 or older are dropped and rebuilt
			if (oldVersion <= 4) {
				// The drops come before onCreate because its CREATE statements would fail on
				// existing tables. IF EXISTS lets a drop succeed on an old file that never had
				// that table.
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_COMMUNICATE_CHATS);
				// doctors has no constant and onCreate does not recreate it, so upgraded databases
				// no longer have it.
				db.execSQL("DROP TABLE IF EXISTS " + "doctors");
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_FRIENDS);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_MEDICINE);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.TABLE_BLOODSUGAR_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_ALL_MEDICINE);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_KOU_FU_JIANG_TANG_YAO);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_ZHU_SHE_JIANG_TANG_YAO);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_JIANG_YA_YAO);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_LIST_JIANG_ZHI_YAO);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_TI_XING);
				db.execSQL("DROP TABLE IF EXISTS " + SQLiteDatabaseConfig.SQLITE_TABLE_NAME_YONG_YAO);
				// onCreate reuses this handle, so its eleven creates run in the same transaction
				// as the drops. If one throws, control jumps to the catch below.
				onCreate(db);
			}
			// Reached only when every statement above succeeded, or when oldVersion is above 4, in
			// which case the transaction commits with no changes.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the caller that opened the database
			// sees no error. Because setTransactionSuccessful was skipped, endTransaction below
			// rolls back this transaction's drops and creates.
			SMLog.e("SQLiteHelper onUpgrade 错误: " + e.toString());
		} finally {
			// Runs on both paths, closing the transaction begun above: it commits if the
			// transaction was marked successful and rolls back otherwise.
			db.endTransaction();
		}
	}

}
