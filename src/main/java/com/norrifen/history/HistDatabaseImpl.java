/*
 * Keeps each user's blood sugar readings in the SQLite table bloodsugar_list and sends single
 * readings to the server. On the way in, dataBloodsugarToContentValues encrypts testResult, gps
 * and sn with AESUtils; on the way out, createHistDataBloodsugarByCursor decrypts them. Every read
 * and write is wrapped in a QueryExecutor passed to DatabaseManager.executeQuery, and results
 * leave the callback through a holder object or a one-element array that is read after
 * executeQuery returns. Rows are matched either by userId plus testTime or by userId plus itemId,
 * and the isUpload column carries sync state. The static mHasAddedNewRecord and histDataBloodsugar
 * are set by the add and update methods and read or cleared elsewhere.
 */
package com.norrifen.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.request.RequestUploadResult;
import com.norrifen.response.UploadResultResponse;
import com.norrifen.utils.AESUtils;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 数据库操作提供
 */
public class HistDatabaseImpl implements HistDatabase, HistInterface {

	public static String HIST_RECORDS_DATABASE_NAME = "xtydb.db";

	/**
	 * Column names used by the ContentValues and query-builder calls; several raw SQL strings
	 * below spell userId, testTime, itemId and isUpload literally, so renaming a constant does not
	 * rename those.
	 */
	private static final String TABLE_BLOODSUGAR_NAME = "bloodsugar_list"; // 记录列表
	private static final String TABLE_BLOODSUGAR_ITEMID = "itemId"; // 记录ID
	private static final String TABLE_BLOODSUGAR_USERID = "userId"; // 用户ID
	private static final String TABLE_BLOODSUGAR_TESTRESULT = "testResult"; // 记录值
	private static final String TABLE_BLOODSUGAR_TESTSEGMENT = "testSegment"; // 测量时段ID
	private static final String TABLE_BLOODSUGAR_TESTTIME = "testTime"; // 测量时间
	private static final String TABLE_BLOODSUGAR_ISHISTORY = "isHistory"; // 是否为历史数据
	private static final String TABLE_BLOODSUGAR_GPS = "gps"; // GPS信息
	private static final String TABLE_BLOODSUGAR_ISUPLOAD = "isUpload"; // 是否已上传
	private static final String TABLE_BLOODSUGAR_SN = "sn"; // sn

	// 加密字段使用的AES密钥
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

	/**
	 * Lazily created by getInstance; only the Context from the first call is stored, and later
	 * calls return the same object whatever Context they pass.
	 */
	private static HistDatabaseImpl instance = null;

	private Context mContext = null;

	// ***************************************************//
	// 新增了纪录的标志
	// *******************************************************//
	private static boolean mHasAddedNewRecord = false;

	public static final String NULL_ITEMID_STR = "0";
	/**
	 * Holds the last record handed to addHistDataBloodsugar or addHistDataBloodsugarForItemId, or
	 * set through setHistDataBloodsugar; it is static, so every instance shares it.
	 */
	private static HistDataBloodsugar histDataBloodsugar = null;

	/**
	 * True after any add or updateBloodsugar call, until getBloodsugarList resets it to false.
	 */
	public static boolean histHasAddedNewRecord() {
		return mHasAddedNewRecord;
	}

	public static HistDataBloodsugar getHistDataBloodsugar() {
		return histDataBloodsugar;
	}

	public static void setHistDataBloodsugar(
			HistDataBloodsugar histDataBloodsugarVal) {
		histDataBloodsugar = histDataBloodsugarVal;
	}

	/**
	 * Not synchronized: the null check and assignment are not atomic across threads.
	 */
	public static HistDatabaseImpl getInstance(Context c) {

		if (instance == null) {

			instance = new HistDatabaseImpl(c);
		}
		return instance;
	}

	/**
	 * Public, so instances can also be made outside getInstance; they still share the static flag
	 * and record fields.
	 */
	public HistDatabaseImpl(Context c) {
		mContext = c;
	}

	/**
	 * 将HistDataBloodsugar转换为ContentValues
	 * 
	 * @param data
	 * @return
	 */
	private ContentValues dataBloodsugarToContentValues(
			HistDataBloodsugar data) {

		// Only testResult, gps and sn are encrypted; the other columns are stored as given.
		// testResult is a float turned into text first, so 5.6f is stored as the encryption of
		// "5.6", and createHistDataBloodsugarByCursor parses it back with Float.parseFloat.
		ContentValues values = new ContentValues();
		values.put(TABLE_BLOODSUGAR_ITEMID, data.itemId);
		values.put(TABLE_BLOODSUGAR_USERID, data.userId);
		values.put(TABLE_BLOODSUGAR_TESTRESULT,
				AESUtils.encrypt(data.testResult + "", AES_KEY));
		values.put(TABLE_BLOODSUGAR_TESTSEGMENT, data.testSegment);
		values.put(TABLE_BLOODSUGAR_TESTTIME, data.testTime);
		values.put(TABLE_BLOODSUGAR_ISHISTORY, data.isHistory);
		values.put(TABLE_BLOODSUGAR_GPS,
				AESUtils.encrypt(data.gps, AES_KEY));
		values.put(TABLE_BLOODSUGAR_ISUPLOAD, data.isUpload);
		values.put(TABLE_BLOODSUGAR_SN,
				AESUtils.encrypt(data.sn, AES_KEY));

		return values;
	}

	/**
	 * 获取某一条记录通过userid和testTime来确定唯一的那条记录
	 * 
	 * @param userId
	 * @param testTime
	 * @return
	 */
	@Override
	public HistDataBloodsugar getBloodsugar(final String userId,
			final long testTime) {
		// The holder starts with a null itemId and only changes when a matching row is copied into
		// it with asign; that null itemId is how the method tells found from not found.
		final HistDataBloodsugar bloodSugarRecord = new HistDataBloodsugar();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_ITEMID,
								TABLE_BLOODSUGAR_USERID,
								TABLE_BLOODSUGAR_TESTRESULT,
								TABLE_BLOODSUGAR_TESTSEGMENT,
								TABLE_BLOODSUGAR_TESTTIME,
								TABLE_BLOODSUGAR_ISHISTORY,
								TABLE_BLOODSUGAR_GPS,
								TABLE_BLOODSUGAR_ISUPLOAD,
								TABLE_BLOODSUGAR_SN },
						TABLE_BLOODSUGAR_TESTTIME + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { "" + testTime, userId }, null, null,
						null);
				// Several rows may share userId and testTime; only the first one the cursor
				// returns is used.
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					cursor.moveToFirst();
					HistDataBloodsugar bloodsugar = createHistDataBloodsugarByCursor(cursor);
					bloodSugarRecord.asign(bloodsugar);
					cursor.close();
				}
			}
		});
		// A matching row whose stored itemId is null is also reported as null here.
		if (bloodSugarRecord.itemId == null) {
			return null;
		} else {
			return bloodSugarRecord;
		}
	}

	/**
	 * 获取某一条记录根据userId和itemid来确定一条记录
	 * 
	 * @param userId
	 * @param itemId
	 * @return
	 */
	public HistDataBloodsugar getBloodsugarForItemId(final String userId,
			final String itemId) {
		// Same pattern as getBloodsugar, but the row is matched by itemId and userId instead of
		// testTime.
		final HistDataBloodsugar bloodSugarRecord = new HistDataBloodsugar();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_ITEMID,
								TABLE_BLOODSUGAR_USERID,
								TABLE_BLOODSUGAR_TESTRESULT,
								TABLE_BLOODSUGAR_TESTSEGMENT,
								TABLE_BLOODSUGAR_TESTTIME,
								TABLE_BLOODSUGAR_ISHISTORY,
								TABLE_BLOODSUGAR_GPS,
								TABLE_BLOODSUGAR_ISUPLOAD,
								TABLE_BLOODSUGAR_SN },
						TABLE_BLOODSUGAR_ITEMID + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { itemId, userId }, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					HistDataBloodsugar bloodsugar = createHistDataBloodsugarByCursor(cursor);
					bloodSugarRecord.asign(bloodsugar);
				}
				cursor.close();
			}
		});
		if (bloodSugarRecord.itemId == null) {
			return null;
		} else {
			return bloodSugarRecord;
		}
	}

	/**
	 * 根据传入的时间，获取该时间之前未被上传的血糖记录集合
	 * 
	 * @param serverTime
	 * @return
	 */
	public ArrayList<HistDataBloodsugar> getBloodSugarByNoUploadAndLessServerTime(
			final String serverTime) {
		// Matches on UserInfor.userid, not a parameter, and testTime <= serverTime includes a
		// reading taken exactly at serverTime. No ORDER BY is given, so the list comes back in
		// whatever order SQLite returns.
		final ArrayList<HistDataBloodsugar> bloodsugarList = new ArrayList<HistDataBloodsugar>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				String sql = "select * from "
						+ TABLE_BLOODSUGAR_NAME
						+ " where userId =? and testTime<=? and isUpload = 0";
				Cursor cursor = database.rawQuery(sql, new String[] {
						UserInfor.userid, serverTime });
				if (cursor.getCount() > 0) {
					// A fresh cursor sits before the first row, so moveToNext visits every row
					// starting with the first.
					while (cursor.moveToNext()) {
						HistDataBloodsugar bloodsugar = createHistDataBloodsugarByCursor(cursor);
						bloodsugarList.add(bloodsugar);
					}

				}
				cursor.close();

			}
		});
		return bloodsugarList;
	}

	/**
	 * 获取在某个时间之前的最晚的那一条记录
	 * 
	 * @param userId
	 * @param serverTime
	 * @return
	 */
	public HistDataBloodsugar getLateTimeLessServerTime(final String userId,
			final String serverTime) {
		// Strictly earlier than serverTime, newest first, limit 0,1 meaning offset 0 and one row.
		// With rows at 100, 200 and 300 and serverTime 300, the row at 200 is returned.
		final HistDataBloodsugar bloodSugarRecord = new HistDataBloodsugar();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				String sql = "select * from "
						+ TABLE_BLOODSUGAR_NAME
						+ " where userId =? and testTime < ? order by testTime desc limit 0,1 ";
				Cursor cursor = database.rawQuery(sql, new String[] { userId,
						serverTime });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					HistDataBloodsugar bloodsugar = createHistDataBloodsugarByCursor(cursor);
					bloodSugarRecord.asign(bloodsugar);
				}
				cursor.close();
			}
		});
		if (bloodSugarRecord.itemId == null) {
			return null;
		} else {
			return bloodSugarRecord;
		}
	}

	/**
	 * 获取一条血糖最新的记录(根据时间)
	 * 
	 * @param userId
	 * @return
	 */
	public HistDataBloodsugar getLatestBloodsugar(final String userId) {
		// limit 1 means the while loop runs at most once; with no rows, data stays null and is
		// passed to asign as is.
		final HistDataBloodsugar bloodSugarRecord = new HistDataBloodsugar();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				HistDataBloodsugar data = null;
				String sql = "select * from "
						+ TABLE_BLOODSUGAR_NAME
						+ " where userId = ? order by testTime desc limit 1 ";
				Cursor cursor = database.rawQuery(sql, new String[] { userId });
				while (cursor.moveToNext()) {
					data = createHistDataBloodsugarByCursor(cursor);
				}
				cursor.close();
				bloodSugarRecord.asign(data);
			}
		});
		if (bloodSugarRecord.itemId == null) {
			return null;
		} else {
			return bloodSugarRecord;
		}
	}

	/**
	 * 取得血糖值列表
	 */
	@Override
	public synchronized ArrayList<HistRecordsItem> getBloodsugarList(
			final String userId) {
		// Cleared before the query starts, so histHasAddedNewRecord is true afterwards only if an
		// add or updateBloodsugar ran after this call began.
		mHasAddedNewRecord = false;
		final ArrayList<HistRecordsItem> bloodsugarList = new ArrayList<HistRecordsRsp.HistRecordsItem>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = null;
				try {
					// Only five columns are selected, and they are read by position 0 to 4, so the
					// order in this select must match the getString and getInt calls below. Rows
					// whose isUpload is 2 are left out, newest first.
					String sql = "select itemid, testResult, testSegment, testTime, sn from "
							+ TABLE_BLOODSUGAR_NAME
							+ " where  userId =? and isUpload !=? order by testTime desc";
					cursor = database.rawQuery(sql, new String[] { userId, "2" });
					if (cursor !=null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						do {
							// HistRecordsItem is an inner class, so a HistRecordsRsp instance is
							// created for each row to own it.
							HistRecordsItem bloodsugar = new HistRecordsRsp().new HistRecordsItem();
							bloodsugar.itemId = cursor.getString(0);
							// The stored text is decrypted and then parsed; if either step throws,
							// the catch below ends the callback.
							bloodsugar.result = Float.parseFloat(AESUtils.decrypt(
									cursor.getString(1), AES_KEY));
							bloodsugar.status = cursor.getInt(2);
							bloodsugar.time = cursor.getLong(3);
							bloodsugar.sn = AESUtils.decrypt(cursor.getString(4), AES_KEY);
							bloodsugarList.add(bloodsugar);
						} while (cursor.moveToNext());
					}
				} catch (Exception ex) {
					// Rows added before the failing one stay in bloodsugarList, so the caller gets
					// a shortened list and no error.
					return;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		return bloodsugarList;
	}

	/**
	 * 取得某个时间后的的血糖值列表
	 * 
	 * @param userId
	 * @param afterTime
	 *            毫秒
	 * @return
	 */
	public ArrayList<HistDataBloodsugar> getBloodsugarListAfterTime(
			final String userId, final long afterTime) {
		// afterTime is in milliseconds and compared with testTime > afterTime, so a reading
		// exactly at afterTime is excluded; results are newest first.
		final ArrayList<HistDataBloodsugar> bloodsugarList = new ArrayList<HistDataBloodsugar>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_ITEMID,
								TABLE_BLOODSUGAR_USERID,
								TABLE_BLOODSUGAR_TESTRESULT,
								TABLE_BLOODSUGAR_TESTSEGMENT,
								TABLE_BLOODSUGAR_TESTTIME,
								TABLE_BLOODSUGAR_ISHISTORY,
								TABLE_BLOODSUGAR_GPS,
								TABLE_BLOODSUGAR_ISUPLOAD,
								TABLE_BLOODSUGAR_SN },
						TABLE_BLOODSUGAR_USERID + " = ? and "
								+ TABLE_BLOODSUGAR_TESTTIME + " > ?",
						new String[] { userId, afterTime + "" }, null, null,
						TABLE_BLOODSUGAR_TESTTIME + " desc");

				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					cursor.moveToFirst();
					do {
						HistDataBloodsugar bloodsugar = createHistDataBloodsugarByCursor(cursor);
						bloodsugarList.add(bloodsugar);
					} while (cursor.moveToNext());
					cursor.close();
				}
			}
		});
		return bloodsugarList;

	}

	@Override
	public ArrayList<HistDataBloodsugar> getBloodsugarForNotUpload(
			final String userId) {
		// Rows for the user whose isUpload is 0, newest first; the 0 is bound as the string "0".
		final ArrayList<HistDataBloodsugar> bloodsugarList = new ArrayList<HistDataBloodsugar>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_ITEMID,
								TABLE_BLOODSUGAR_USERID,
								TABLE_BLOODSUGAR_TESTRESULT,
								TABLE_BLOODSUGAR_TESTSEGMENT,
								TABLE_BLOODSUGAR_TESTTIME,
								TABLE_BLOODSUGAR_ISHISTORY,
								TABLE_BLOODSUGAR_GPS,
								TABLE_BLOODSUGAR_ISUPLOAD,
								TABLE_BLOODSUGAR_SN },
						TABLE_BLOODSUGAR_USERID + " = ? and "
								+ TABLE_BLOODSUGAR_ISUPLOAD + " = ?",
						new String[] { userId, 0 + "" }, null, null,
						TABLE_BLOODSUGAR_TESTTIME + " desc");

				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					HistDataBloodsugar bloodsugar;
					cursor.moveToFirst();
					do {
						bloodsugar = createHistDataBloodsugarByCursor(cursor);
						bloodsugarList.add(bloodsugar);
					} while (cursor.moveToNext());
					cursor.close();
				}
			}
		});
		return bloodsugarList;
	}

	/**
	 * 取得未同步测试值列表(0 脏值,1 同步,2删除)
	 * 
	 * @param userId
	 * @param isUpload
	 * @return
	 */
	@Override
	public ArrayList<HistDataBloodsugar> getBloodsugarForNotSync(
			final String userId, final String isUpload) {
		// The caller picks the isUpload state, passed as text, for example "0" for rows the method
		// comment calls dirty.
		final ArrayList<HistDataBloodsugar> bloodsugarList = new ArrayList<HistDataBloodsugar>();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				try {
					Cursor cursor = database.query(
							TABLE_BLOODSUGAR_NAME,
							new String[] { TABLE_BLOODSUGAR_ITEMID,
									TABLE_BLOODSUGAR_USERID,
									TABLE_BLOODSUGAR_TESTRESULT,
									TABLE_BLOODSUGAR_TESTSEGMENT,
									TABLE_BLOODSUGAR_TESTTIME,
									TABLE_BLOODSUGAR_ISHISTORY,
									TABLE_BLOODSUGAR_GPS,
									TABLE_BLOODSUGAR_ISUPLOAD,
									TABLE_BLOODSUGAR_SN },
							TABLE_BLOODSUGAR_USERID + " = ? and "
									+ TABLE_BLOODSUGAR_ISUPLOAD + " = ?",
							new String[] { userId, isUpload }, null, null,
							TABLE_BLOODSUGAR_TESTTIME + " desc");

					if (cursor.getCount() == 0) {
						cursor.close();
					} else {
						HistDataBloodsugar bloodsugar;
						cursor.moveToFirst();
						do {
							bloodsugar = createHistDataBloodsugarByCursor(cursor);
							bloodsugarList.add(bloodsugar);
						} while (cursor.moveToNext());
						cursor.close();
					}
				} catch (Exception e) {
					// Any exception is only printed; rows read up to that point are still
					// returned.
					e.printStackTrace();
				}
			}
		});
		return bloodsugarList;
	}

	/**
	 * 取得测量时间前3小时内时段为2的最近一次血糖值(乘以18后取整)
	 * 
	 * @param testTime
	 * @param testStatusId
	 * @param userId
	 * @return
	 */
	public int getTestResult(final long testTime, final int testStatusId, final long userId) {
		 
		// A one-element array lets the callback write a value that the method then returns; it
		// starts at 0, which is also the result when no row matches.
		final int[] result = new int[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				try {
					String sql = "select testResult from " + TABLE_BLOODSUGAR_NAME
							+ " where userId=? and testTime between ? and ? and "
							+ TABLE_BLOODSUGAR_TESTSEGMENT + " = 2 and isUpload !=2" +
							" order by testTime desc limit 1";
					// The window is the three hours before testTime: 3 * 60 * 60 * 1000 =
					// 10,800,000 ms. BETWEEN is inclusive, so for testTime 36,000,000 readings
					// from 25,200,000 through 36,000,000 qualify.
					long time2 = testTime - 3*60 * 60 * 1000;
					
					Cursor cursor = database.rawQuery(sql, new String[] { userId + "", time2 + "", testTime + "" });
					// Only the newest matching reading in segment 2 is used, and rows with
					// isUpload 2 are skipped.
					if (cursor.moveToFirst()) {
						// The decrypted value is multiplied by 18 and cast to int, which truncates
						// toward zero: 5.5 gives 99 and 6.25 gives 112.5, which becomes 112.
						result[0] = (int) (Float.parseFloat(AESUtils.decrypt(cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_TESTRESULT)),
								AES_KEY))*18);
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return result[0]; 
	}

	/**
	 * Builds one upload request from data and sends it through HttpLoadDataTask. The isHistory
	 * argument, not data.isHistory, goes into request.exception.
	 */
	public void uploadTestResult(final Context context, final int isHistory, final HistDataBloodsugar data) {

		RequestUploadResult request = new RequestUploadResult();
		// testType is set only when Constants.beida is true; otherwise it keeps whatever default
		// RequestUploadResult gives it.
		if(Constants.beida){
			request.testType = 1;
		}
		// The user id comes from LxPreferenceCenter for this context and the session from
		// UserInfor.assionid, not from data.userId.
		request.userid = LxPreferenceCenter.getInstance().getUserId(context);
		request.time = data.testTime + "";
		request.sessionid = UserInfor.assionid;
		request.status = data.testSegment + "";
		// The reading is rounded with CommonTools.round before it is sent as text, while the local
		// copy saved below keeps the unrounded data.testResult.
		request.result = CommonTools.round(data.testResult) + "";
		request.sn = data.sn;
		request.exception = isHistory;
		request.phoneType = CommonTools.getMobileInfo();
		new HttpLoadDataTask(context, new IUpdateData() {

			@Override
			public void updateUi(Object rspData) {

				UploadResultResponse rsp = new UploadResultResponse();
				// The raw response object is turned into text and parsed into rsp, which supplies
				// success and itemId.
				rsp.paseRespones(rspData.toString());

				Logger.log("upload result success, itemid = " + rsp.itemId);

				// On failure, or when handleErrorData is called, nothing is stored locally.
				if (rsp.success) {

					// The saved copy takes the server's itemId and isUpload 1; the other fields
					// are copied from data.
					HistDataBloodsugar item = new HistDataBloodsugar(rsp.itemId,
							data.userId, data.testResult, data.testSegment, data.testTime, data.isHistory, data.gps, 1, data.sn, 0, 0);  
					// addHistDataBloodsugar updates an existing row with the same userId and
					// testTime instead of inserting a second one.
					HistDatabaseImpl.getInstance(context).addHistDataBloodsugar(item);
				}
			}

			@Override
			public void handleErrorData(String errorString) {
			}

		}, false).execute(request);
	}

	@Override
	public boolean checkBloodsugar(final HistDataBloodsugar data) {
		// Despite its name, this method also writes: when a row with the same testTime and userId
		// exists, it overwrites it through updateBloodsugar, which also sets mHasAddedNewRecord.
		final boolean[] bool = new boolean[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_TESTTIME,
								TABLE_BLOODSUGAR_USERID },
						TABLE_BLOODSUGAR_TESTTIME + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { "" + data.testTime, data.userId },
						null, null, null);
				if (cursor.getCount() > 0) {
					updateBloodsugar(data);
					bool[0] = true;
				} else {
					bool[0] = false;
				}
				cursor.close();
			}
		});
		return bool[0];
	}

	public boolean checkBloodsugarForItemId(final HistDataBloodsugar data) {
		// A read-only existence check on itemId plus userId.
		final boolean[] bool = new boolean[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				Cursor cursor = database.query(
						TABLE_BLOODSUGAR_NAME,
						new String[] { TABLE_BLOODSUGAR_ITEMID,
								TABLE_BLOODSUGAR_USERID },
						TABLE_BLOODSUGAR_ITEMID + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { data.itemId, data.userId }, null, null,
						null);
				if (cursor.getCount() > 0) {
					bool[0] = true;
				} else {
					bool[0] = false;
				}
				cursor.close();
			}
		});
		return bool[0];
	}

	@Override
	public void addBloodsugar(final HistDataBloodsugar data) {
		// Inserts with no duplicate check; SQLiteDatabase.insert returns -1 on failure, and that
		// value is dropped here.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				ContentValues values = dataBloodsugarToContentValues(data);
				database.insert(TABLE_BLOODSUGAR_NAME, null, values);
			}
		});
	}

	/**
	 * 增加一个血糖记录
	 */
	@Override
	public boolean addHistDataBloodsugar(final HistDataBloodsugar data) {
		// The flag and the shared latest record are set before the write is queued, and the
		// database outcome does not affect them.
		mHasAddedNewRecord = true;
		histDataBloodsugar = data;
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				// Check then write: checkBloodsugar has already updated the row if it exists, so
				// addBloodsugar inserts only when no row has this testTime and userId. Both calls
				// submit their own QueryExecutor from inside this one.
				if (!checkBloodsugar(data)) {
					try {
						addBloodsugar(data);
					} catch (Exception ex) {
						Logger.log("addHistDataBloodsugar:" + ex.toString());
					}
				}
			}
		});
		// A literal true, not a result of the insert or update.
		return true;
	}

	/**
	 * 将数据插入数据库
	 * 
	 * @param data
	 * @return
	 */
	public boolean addHistDataBloodsugarForItemId(final HistDataBloodsugar data) {
		// The body is the same as addHistDataBloodsugar: duplicates are found by userId and
		// testTime, not by itemId.
		mHasAddedNewRecord = true;
		histDataBloodsugar = data;

		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				if (!checkBloodsugar(data)) {
					try {
						addBloodsugar(data);
					} catch (Exception ex) {
						Logger.log("addHistDataBloodsugar:" + ex.toString());
					}
				}
			}
		});
		return true;
	}

	/*
	 * 增加许多记录
	 */
	public boolean addHistDataBloodsugarList(
			final ArrayList<HistDataBloodsugar> dataList) {
		// Upserts the whole list in one transaction, matching each item on testTime and userId.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				database.beginTransaction();
				HistDataBloodsugar data;
				Cursor cursor = null;
				try {
					for (Iterator<HistDataBloodsugar> iterator = dataList
							.iterator(); iterator
							.hasNext();) {

						data = iterator.next();
						// The previous item's cursor is closed before the next lookup, so at most
						// one cursor is open at a time.
						if (cursor != null) {
							cursor.close();
						}
						cursor = database
								.rawQuery(
										"select * from "
												+ TABLE_BLOODSUGAR_NAME
												+ " where "
												+ TABLE_BLOODSUGAR_TESTTIME
												+ " =? and "
												+ TABLE_BLOODSUGAR_USERID
												+ " = ?",
										new String[] { data.testTime + "",
												data.userId });

						ContentValues values = dataBloodsugarToContentValues(data);

						// An existing row is overwritten with every column from data, including
						// itemId and isUpload; otherwise a new row is inserted.
						if (cursor.getCount() > 0) {
							database.update(
									TABLE_BLOODSUGAR_NAME,
									values,
									TABLE_BLOODSUGAR_TESTTIME + " = ? and "
											+ TABLE_BLOODSUGAR_USERID
											+ " = ?",
									new String[] { "" + data.testTime,
											data.userId });
							continue;
						} else {
							database.insert(TABLE_BLOODSUGAR_NAME, null, values);
						}
					}

				} catch (Exception ex) {
					Logger.log("addHistDataBloodsugar:" + ex.toString());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// Reached after an exception too, so rows written before the failing item are
					// committed and the rest of the list is skipped.
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			}
		});
		return true;
	}

	/**
	 * 更新记录
	 */
	@Override
	public void updateBloodsugar(final HistDataBloodsugar data) {
		// Sets the shared flag, then overwrites every column of the row matching data.testTime and
		// data.userId; no row is created when none matches.
		mHasAddedNewRecord = true;
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				ContentValues values = dataBloodsugarToContentValues(data);
				database.update(
						TABLE_BLOODSUGAR_NAME,
						values,
						TABLE_BLOODSUGAR_TESTTIME + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { data.testTime + "", data.userId });
			}
		});
	}

	/**
	 * 根据测量时间更新血糖记录的itemId
	 * 
	 * @param itemId
	 * @param testTime
	 */
	public void updateBloodsugarItemId(final String itemId, final String testTime) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				String sql = "update " + TABLE_BLOODSUGAR_NAME
						+ " set itemId =? where userId =? and testTime=?";
				// Matches UserInfor.userid rather than a parameter; testTime is bound as text.
				database.execSQL(sql, new String[] { itemId, UserInfor.userid, testTime });
			}
		});
	}

	/**
	 * 更新血糖记录表的itemId和testTime，并标记为未上传
	 */
	public void updateBloodsugarByArray(final String[] array) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				String sql = "update "
						+ TABLE_BLOODSUGAR_NAME
						+ " set itemId = ?,testTime = ?,isUpload =0 where userId = ? and testTime = ? ";
				// array must hold four values in this order: new itemId, new testTime, userId, old
				// testTime. For example {"A7", "2000", "u1", "1000"} moves u1's row at 1000 to
				// 2000, gives it itemId A7 and marks it isUpload 0.
				database.execSQL(sql, array);
			}
		});
	}

	/**
	 * 根据itemId和userId更新数据库
	 * 
	 * @param data
	 */
	public void updateBloodsugarForItemId(final HistDataBloodsugar data) {

		// Matches by itemId and userId, so testTime is rewritten from data as well and can change
		// here.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {

				ContentValues values = dataBloodsugarToContentValues(data);

				database.update(TABLE_BLOODSUGAR_NAME, values,
						TABLE_BLOODSUGAR_ITEMID + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { data.itemId, data.userId });
			}
		});
	}

	/**
	 * 删除一条记录
	 */
	@Override
	public void deleteBloodsugar(final HistDataBloodsugar data) {

		// Removes every row with this testTime and userId; itemId is ignored.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				database.delete(TABLE_BLOODSUGAR_NAME,
						TABLE_BLOODSUGAR_TESTTIME + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { data.testTime + "", data.userId });
			}
		});
	}

	/**
	 * 根据userID和itemID删除数据库
	 * 
	 * @param data
	 */
	public void deleteBloodsugarForItemId(final HistDataBloodsugar data) {

		// Removes the rows matching both itemId and userId.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				database.delete(TABLE_BLOODSUGAR_NAME,
						TABLE_BLOODSUGAR_ITEMID + " = ? and "
								+ TABLE_BLOODSUGAR_USERID + " = ?",
						new String[] { data.itemId, data.userId });
			}
		});
	}

	/**
	 * 删除用户的所有数据库
	 * 
	 * @param userid
	 */
	public void deleteBloodsugarAll(final String userid) {
		// Clears only bloodsugar_list for this user; deleteAllRecordsByUserId also clears the
		// medicine table.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase database) {
				String sql = "delete from " + TABLE_BLOODSUGAR_NAME + " where "
						+ TABLE_BLOODSUGAR_USERID + " = ? ";
				database.execSQL(sql, new Object[] { userid });
			}
		});
	}

	/**
	 * cursor封装bloodsugarItem
	 * 
	 * @param cursor
	 * @return
	 */
	private HistDataBloodsugar createHistDataBloodsugarByCursor(Cursor cursor) {
		// Columns are found by name, so the cursor must contain all nine columns, as the explicit
		// column lists and select * queries above do.
		String itemId = cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_ITEMID));
		String usrID = cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_USERID));
		
		String testResult = cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_TESTRESULT));
		String testResult1 = AESUtils.decrypt(testResult, AES_KEY);

		int testSegment = cursor.getInt(cursor.getColumnIndex(TABLE_BLOODSUGAR_TESTSEGMENT));
		long testTime = cursor.getLong(cursor.getColumnIndex(TABLE_BLOODSUGAR_TESTTIME));

		
		String gps = cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_GPS));
		String gps1 = AESUtils.decrypt(gps, AES_KEY);

		int isHistory = cursor.getInt(cursor.getColumnIndex(TABLE_BLOODSUGAR_ISHISTORY));
		int isUpload = cursor.getInt(cursor.getColumnIndex(TABLE_BLOODSUGAR_ISUPLOAD));
		String sn = cursor.getString(cursor.getColumnIndex(TABLE_BLOODSUGAR_SN));
		String sn1 = AESUtils.decrypt(sn, AES_KEY);

		// Float.parseFloat throws if the decrypted text is not a number, and that exception leaves
		// this method. The last two constructor arguments are fixed at 0.
		HistDataBloodsugar data = new HistDataBloodsugar(itemId, usrID, Float.parseFloat(testResult1),
				testSegment, testTime, isHistory, gps1, isUpload, sn1, 0, 0);
		return data;
	}

	/**
	 * 将指定测量时间的记录改为新的testTime，并标记为未上传
	 * 
	 * @param data
	 * @param testTime
	 */
	public void updateDataBloodSugarByTestTime(final HistDataBloodsugar data,
			final long testTime) {
		// Moves a row in time: the row for UserInfor.userid whose testTime equals the testTime
		// parameter gets data.testTime and isUpload 0. With data.testTime 2000 and testTime 1000,
		// the row at 1000 moves to 2000.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				// The single update runs in its own transaction, which is committed right after
				// execSQL.
				database.beginTransaction();
				String sql = "update " + TABLE_BLOODSUGAR_NAME
						+ " set testTime =? ,isUpload = 0 where userId =? and testTime = ?";
				database.execSQL(sql, new Object[] { data.testTime,
						UserInfor.userid, testTime });
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		});
	}

	/**
	 * 添加朋友的血糖数据
	 * 
	 * @param dataList
	 * @param friendId
	 * @return
	 */
	public boolean addHistDataBloodsugarListByFriend(
			final ArrayList<HistDataBloodsugar> dataList, final String friendId) {
		// Same one-transaction upsert as addHistDataBloodsugarList, but each item is matched by
		// itemId and the given friendId instead of testTime.
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				database.beginTransaction();
				Cursor cursor = null;
				try {
					HistDataBloodsugar data;
					for (Iterator<HistDataBloodsugar> iterator = dataList
							.iterator(); iterator.hasNext();) {

						data = iterator.next();

						if (cursor != null) {
							cursor.close();
						}
						cursor = database
								.rawQuery(
										"select * from "
												+ TABLE_BLOODSUGAR_NAME
												+ " where itemId =? and userId = ?",
										new String[] { data.itemId, friendId });
						ContentValues values = dataBloodsugarToContentValues(data);
						// The lookup and the update that follows both match itemId and friendId.
						// The written values carry data.userId as
						// given, not friendId.
						if (cursor.getCount() > 0) {
							database.update(
									TABLE_BLOODSUGAR_NAME,
									values,
									TABLE_BLOODSUGAR_ITEMID + " = ? and "
											+ TABLE_BLOODSUGAR_USERID
											+ " = ?",
									new String[] { data.itemId, friendId });
						} else {
							database.insert(TABLE_BLOODSUGAR_NAME, null, values);
						}
					}

				} catch (Exception ex) {
					Logger.log("addHistDataBloodsugar:" + ex.toString());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// Also runs after an exception, so items processed before the failure are
					// committed.
					database.setTransactionSuccessful();
					database.endTransaction();
				}
			}
		});
		return true;
	}

	/**
	 * No userId filter: every row with this itemId, for any user, gets the new testTime.
	 */
	public boolean updateBooldsugarTimeByItemId(final long time,
			final String itemId) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				String sql = "update " + TABLE_BLOODSUGAR_NAME
						+ " set testTime =? where itemId =? ";
				// The time is bound as its decimal text; the method then returns true without
				// checking whether any row changed.
				database.execSQL(sql, new String[] { time + "", itemId });
			}
		});
		return true;
	}

	/**
	 * Ordered ascending with limit 0,1, so this returns the earliest testTime for
	 * UserInfor.userid, or 0 when that user has no rows; the long is boxed to Long.
	 */
	public Long getLastTimeFromTestRecords() {
		final long[] test = new long[1];
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				long testRecordTime = 0;
				String sql = "select testTime from " + TABLE_BLOODSUGAR_NAME
						+ " where " + TABLE_BLOODSUGAR_USERID
						+ " =? order by testTime limit 0,1";
				Cursor cursor = database.rawQuery(sql,
						new String[] { UserInfor.userid });
				if (cursor.moveToNext()) {
					testRecordTime = cursor.getLong(0);
				}
				cursor.close();
				test[0] = testRecordTime;
			}
		});
		return test[0];
	}

	/**
	 * Deletes the user's rows from bloodsugar_list and from the medicine table, whose user column
	 * is uid, in one transaction, so both deletes are committed together.
	 */
	public void deleteAllRecordsByUserId(final String userId) {
		
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase database) {
				database.beginTransaction();
				database.execSQL("delete from " + TABLE_BLOODSUGAR_NAME + " where userId=?", new Object[] { userId });
				database.execSQL("delete from " + "medicine" + " where uid=?", new Object[] { userId });
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		});
	}
}
