/*
 * Holds the SQLite file name, the schema version, the table names and the column names for the
 * local database. SQLiteHelper builds its CREATE TABLE and DROP TABLE statements from these
 * constants, so each string value is the identifier stored on disk. onCreate only runs for a new
 * file, so after a rename existing installs keep the old name until the version is raised and
 * onUpgrade rebuilds the tables. Each table's columns share a prefix, except the blood sugar
 * table, whose columns use short names with no prefix.
 */
package com.norrifen.database;

public class SQLiteDatabaseConfig {// 数据库配置
	
	/**
	 * SQLiteOpenHelper opens or creates this file in the app's database directory. Changing the
	 * value starts a new, empty database; it does not rename the old file.
	 */
	public static final String	SQLITE_DATABASE_NAME								= "xtydb.db";	// 数据库名称
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored one is lower. With 5 here, an existing file holds 1 to 4, so the oldVersion <= 4
	 * branch always runs. If this is raised to 6, an upgrade from 5 reaches onUpgrade with
	 * oldVersion 5 and that branch skips it.
	 */
	public static final int		SQLITE_DATABASE_VERSION								= 5;			// 数据库版本号

	/**
	 * These names go into SQL inside square brackets on create and with no quoting on drop, so
	 * they must stay plain identifiers with no spaces or brackets.
	 */
	public static final String	SQLITE_TABLE_NAME_COMMUNICATE_CHATS					= "communicateChats";
	public static final String	SQLITE_TABLE_NAME_FRIENDS							= "friends";
	public static final String	SQLITE_TABLE_NAME_MEDICINE							= "medicine";
	public static final String	SQLITE_TABLE_NAME_LIST_ALL_MEDICINE					= "listAllMedicine";
	public static final String	SQLITE_TABLE_NAME_LIST_KOU_FU_JIANG_TANG_YAO		= "listKouFuJiangTangYao";
	public static final String	SQLITE_TABLE_NAME_LIST_ZHU_SHE_JIANG_TANG_YAO		= "listZhuSheJiangTangYao";
	public static final String	SQLITE_TABLE_NAME_LIST_JIANG_YA_YAO					= "listJiangYaYao";
	public static final String	SQLITE_TABLE_NAME_LIST_JIANG_ZHI_YAO				= "listJiangZhiYao";
	public static final String	SQLITE_TABLE_NAME_TI_XING							= "tiXing";
	public static final String	SQLITE_TABLE_NAME_YONG_YAO							= "yongYao";

	/**
	 * Chat table columns: the first is the autoincrement integer key, the timestamp is declared
	 * datetime, which gives NUMERIC affinity, and the rest are varchar, which SQLite treats as
	 * TEXT affinity.
	 */
	public static final String	COMMUNICATE_CHATS_ID								= "communicateChatsId";
	public static final String	COMMUNICATE_CHATS_CHATID							= "communicateChatsChatId";
	public static final String	COMMUNICATE_CHATS_SENDER_ID							= "communicateChatsSenderId";
	public static final String	COMMUNICATE_CHATS_RECEIVER_ID						= "communicateChatsReceiverId";
	public static final String	COMMUNICATE_CHATS_MESSAGE							= "communicateChatsMessage";
	public static final String	COMMUNICATE_CHATS_TIMESTAMP							= "communicateChatsTimestamp";
	
	/**
	 * Friends table columns. Besides the integer key, only the last-test status and status columns
	 * are integer. Height, weight, birthday and results are varchar, so sorting on them in SQL is
	 * by text, where "10" comes before "9".
	 */
	public static final String	FRIENDS_ID						 					= "friendsId";
	public static final String	FRIENDS_FRIEND_ID						 			= "friendsFriendId";
	public static final String	FRIENDS_USER_ID						 				= "friendsUserId";
	public static final String	FRIENDS_NAME						 				= "friendsName";
	public static final String	FRIENDS_IMAGE_PATH						 			= "friendsImagePath";
	public static final String	FRIENDS_SEX						 					= "friendsSex";
	public static final String	FRIENDS_BIRTHDAY			 			 			= "friendsBirthday";
	public static final String	FRIENDS_HEIGHT						 				= "friendsHeight";
	public static final String	FRIENDS_WEIGHT						 				= "friendsWeight";
	public static final String	FRIENDS_BLOOD_RESULTS						 		= "friendsBloodResults";
	public static final String	FRIENDS_LAST_TEST_RESULT						 	= "friendsLastTestResult";
	public static final String	FRIENDS_LAST_TEST_TIME						 		= "friendsLastTestTime";
	public static final String	FRIENDS_LAST_TEST_STATUS						 	= "friendsLastTestStatus";
	public static final String	FRIENDS_STATUS						 				= "friendsStatus";
	public static final String	FRIENDS_UPDATE_DAY						 			= "friendsUpdateDay";
	public static final String	FRIENDS_UPDATE_TIME						 			= "friendsUpdateTime";
	
	// 用药table
	public static final String MEDICINE_ID 									    = "medicineId";
	/**
	 * Medicine table columns. All but the integer key are varchar, including the upload flag, so
	 * readers get it back as a string.
	 */
	public static final String MEDICINE_ITEM_ID 								= "medicineItemId";
	public static final String MEDICINE_TEST_TIME								= "medicineTestTime";	
	public static final String MEDICINE_UID										= "medicineUid";
	public static final String MEDICINE_IS_UPLOAD								= "medicineIsUpload";
	public static final String MEDICINE_YAO_ARRAY								= "medicineYaoArray";

	/**
	 * TI_XING_ID_ID is the autoincrement key. TI_XING_JI_LIANG, both check columns,
	 * TI_XING_SHOW_IMAGE_VIEW, TI_XING_JI_LU_SHI_JIAN and TI_XING_TI_JIAO are created as integer,
	 * and the other columns as varchar.
	 */
	public static final String TI_XING_ID_ID 									= "tiXingIdId";
	public static final String TI_XING_MEDICINE_PLAN_ID							= "tiXingMedicinePlanId";
	public static final String TI_XING_MEDICINE_ID								= "tiXingMedicineId";
	public static final String TI_XING_MEDICINE_NAME							= "tiXingMedicineName";
	public static final String TI_XING_JI_LIANG									= "tiXingJiLiang";
	public static final String TI_XING_CHXONE									= "tiXingChxOne";	
	public static final String TI_XING_SHOW_IMAGE_VIEW							= "tiXingShowImageView";
	public static final String TI_XING_CHX_TWO									= "tiXingChxTwo";
	public static final String TI_XING_FU_JIA_XIN_XI							= "tiXingFuJiaXinXi";
	public static final String TI_XING_CHONG_FU_ZHOU_QI							= "tiXingChongFuZhouQi";
	public static final String TI_XING_MEI_RI_YONG_YAO_SHI_JIAN					= "tiXingMeiRiYongYaoShiJian";
	public static final String TI_XING_JI_LU_SHI_JIAN							= "tiXingJiLuShiJian";
	public static final String TI_XING_TI_JIAO									= "tiXingTiJiao";
	
	/**
	 * The blood sugar table's name constant sits here rather than with the other table names, and
	 * its column values have no table prefix. TABLE_BLOODSUGAR_ID is declared last but becomes the
	 * first column, the autoincrement key, when the table is built. testResult is varchar, so
	 * readings are stored as text.
	 */
	public static final String TABLE_BLOODSUGAR_NAME							= "bloodsugar_list";
	public static final String TABLE_BLOODSUGAR_ITEMID							= "itemId";
	public static final String TABLE_BLOODSUGAR_USERID							= "userId";
	public static final String TABLE_BLOODSUGAR_TESTRESULT						= "testResult";		// 检测结果
	public static final String TABLE_BLOODSUGAR_TESTSEGMENT						= "testSegment";	// 检测时间（餐前，早餐）
	public static final String TABLE_BLOODSUGAR_TESTTIME						= "testTime";		
	public static final String TABLE_BLOODSUGAR_ISHISTORY						= "isHistory";		// 是否历史
	public static final String TABLE_BLOODSUGAR_GPS								= "gps";
	public static final String TABLE_BLOODSUGAR_ISUPLOAD						= "isUpload";
	public static final String TABLE_BLOODSUGAR_SN								= "sn";				// 测试条编号
	public static final String TABLE_BLOODSUGAR_ID								= "bloodSugarId";
	
	/**
	 * The five list tables, this one and the four below, share one seven-column shape: an _ID_ID
	 * autoincrement key, a separate varchar _ID, then name, short name, unit and dose as varchar
	 * and an integer ISCHECKED. Adding a column to one of them takes a constant here and an append
	 * line in the matching onCreate block.
	 */
	public static final String LIST_ALL_MEDICINE_ID_ID 							= "listAllMedicineIdId";
	public static final String LIST_ALL_MEDICINE_ID 							= "listAllMedicineId";
	public static final String LIST_ALL_MEDICINE_NAME							= "listAllMedicineName";
	public static final String LIST_ALL_MEDICINE_SHORT_NAME						= "listAllMedicineShortName";
	public static final String LIST_ALL_MEDICINE_UNIT							= "listAllMedicineUnit";
	public static final String LIST_ALL_MEDICINE_DOSE							= "listAllMedicineDose";
	public static final String LIST_ALL_MEDICINE_ISCHECKED 						= "listAllMedicineIschecked";
	
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_ID_ID 				= "listKouFuJiangTangYaoIdId";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_ID 					= "listKouFuJiangTangYaoId";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_NAME					= "listKouFuJiangTangYaoName";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_SHORT_NAME			= "listKouFuJiangTangYaoShortName";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_UNIT					= "listKouFuJiangTangYaoUnit";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_DOSE					= "listKouFuJiangTangYaoDose";
	public static final String LIST_KOU_FU_JIANG_TANG_YAO_ISCHECKED 			= "listKouFuJiangTangYaoIschecked";
	
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_ID_ID 				= "listZhuSheJiangTangYaoIdId";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_ID 					= "listZhuSheJiangTangYaoId";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_NAME					= "listZhuSheJiangTangYaoName";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_SHORT_NAME			= "listZhuSheJiangTangYaoShortName";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_UNIT					= "listZhuSheJiangTangYaoUnit";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_DOSE					= "listZhuSheJiangTangYaoDose";
	public static final String LIST_ZHU_SHE_JIANG_TANG_YAO_ISCHECKED 			= "listZhuSheJiangTangYaoIschecked";
	
	public static final String LIST_JIANG_YA_YAO_ID_ID 							= "listJiangYaYaoIdId";
	public static final String LIST_JIANG_YA_YAO_ID 							= "listJiangYaYaoId";
	public static final String LIST_JIANG_YA_YAO_NAME							= "listJiangYaYaoName";
	public static final String LIST_JIANG_YA_YAO_SHORT_NAME						= "listJiangYaYaoShortName";
	public static final String LIST_JIANG_YA_YAO_UNIT							= "listJiangYaYaoUnit";
	public static final String LIST_JIANG_YA_YAO_DOSE							= "listJiangYaYaoDose";
	public static final String LIST_JIANG_YA_YAO_ISCHECKED 						= "listJiangYaYaoIschecked";
	
	public static final String LIST_JIANG_ZHI_YAO_ID_ID 						= "listJiangZhiYaoIdId";
	public static final String LIST_JIANG_ZHI_YAO_ID 							= "listJiangZhiYaoId";
	public static final String LIST_JIANG_ZHI_YAO_NAME							= "listJiangZhiYaoName";
	public static final String LIST_JIANG_ZHI_YAO_SHORT_NAME					= "listJiangZhiYaoShortName";
	public static final String LIST_JIANG_ZHI_YAO_UNIT							= "listJiangZhiYaoUnit";
	public static final String LIST_JIANG_ZHI_YAO_DOSE							= "listJiangZhiYaoDose";
	public static final String LIST_JIANG_ZHI_YAO_ISCHECKED 					= "listJiangZhiYaoIschecked";
	
	//用药table
	public static final String YONG_YAO_ID_ID 									= "yongYaoIdId";
	/**
	 * yongYao columns. Quantity and status are integer. The two update-time columns are declared
	 * long, a type name SQLite maps to NUMERIC affinity, so whole-number values are kept as
	 * integers.
	 */
	public static final String YONG_YAO_ITEM_ID									= "yongYaoItemId";
	public static final String YONG_YAO_MEDICINE_ID								= "yongYaoMedicineId";
	public static final String YONG_YAO_MEDICINE_NAME							= "yongYaoMedicineName";
	public static final String YONG_YAO_TAKE_DATE								= "yongYaoTakeDate";
	public static final String YONG_YAO_TAKE_TIME								= "yongYaoTakeTime";
	public static final String YONG_YAO_QUANTITY 								= "yongYaoQuantity";
	public static final String YONG_YAO_TAKE_MEMO								= "yongYaoTakeMemo";
	public static final String YONG_YAO_STATUS 									= "yongYaoStatus";
	public static final String YONG_YAO_LAST_UPDATE_TIME						= "yongYaoLastUpdateTime";
	public static final String YONG_YAO_SYN_RECORD_UPDATE_TIME					= "yongYaoSynrecordUpdateTime";
}
