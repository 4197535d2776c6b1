/*
 * Holds app-wide settings and state shared across screens: fixed strings, thresholds, paths,
 * request path fragments, shared medicine and alarm lists, and the FunctionTagTable enum giving
 * each request kind its path and flags. Several static fields are set at runtime. initConstants
 * must run with a Context before audioAdapter reflects the audio test result. powerLowCount is
 * raised and reset by DeviceUtil's status checks. The absolute service addresses are fixed once,
 * when the class loads: debug picks between two addresses, and onServer can swap in the host from
 * the norrifen.server system property.
 */
package com.norrifen.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;

import com.norrifen.entities.Medicine;
import com.norrifen.model.ModelShouYeYongYaoTiXing;
import com.norrifen.model.ModelYongYaoFangAn;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static final String VERSION_JIAN_CE_TYPE="v2";

    public static final String COMMON_ACTON = "action=";

    /**
     * Built once at class load by joining the external storage directory's path with a subfolder,
     * so it ends in a slash and a file name can be appended directly.
     */
    public static final String TEMP_PATH = Environment
            .getExternalStorageDirectory() + "/smxt/temp/";

    public static boolean beida = false;
    public static boolean debug = false;
    /**
     * Computed once when the class loads, so assigning debug later does not change this value.
     */
    public static boolean CHECK_USB_CHARGER = !debug;

    public static final String TAG_ONE = "首页";
    public static final String TAG_TWO = "糖讯";
    public static final String TAG_THREE = "关注";

    // 拍照常量
    public static final String FILE_NAME = "usericon.png";
    /**
     * Ends with a slash, so a file name such as FILE_NAME can be appended without a separator.
     */
    public static final String DIR_NAME = new StringBuilder(Environment
            .getExternalStorageDirectory().getAbsolutePath()).append(
            "/shenmin/").toString();

    public static final int BLOOD_HEIGH_VALUE = 600;

    public static final int BLOOD_LOW_VALUE = 20;

    public static final String ADD_MEDICINE_CATEGORY = "category";
    public static final String ADD_MEDICINE_KOUFUJIANGTANGYAO = "口服降糖药";
    public static final String ADD_MEDICINE_ZHUSHEJIANGTANGYAO = "注射降糖药";
    public static final String ADD_MEDICINE_JIANGYAYAO = "降压药";
    public static final String ADD_MEDICINE_JIANGZHIYAO = "降脂药";

    public static final String FIND_PASSWORD_REQUEST = "password";
    public static final String REGISTER_REQUEST = "register";
    public static final String ACTION_YONGYAOTIXING = "com.norrifen.yongyaotixing_receiver";

    public static final String CHANGE_BIND_PHONE = "changebindphone";

    /*
     * 判断是否检测到音频版本类型
     */
    public static boolean audioAdapter = false;

    /**
     * Mutable global flag with no setter shown here; any class can write it directly.
     */
    public static boolean isuploadvideo = false;

    public static boolean completed = false;

    /**
     * Copies the value from LxPreferenceCenter's getAudioTestResult into audioAdapter. Until this
     * runs, audioAdapter keeps its default of false.
     */
    public static void initConstants(Context context) {
        audioAdapter = LxPreferenceCenter.getInstance().getAudioTestResult(
                context);
    }

    /**
     * Shared counter for DeviceUtil's low-voltage check. Each status word with bits 0x4000 and
     * 0x2000 both clear adds one. The third such reading sends BATTERY_LOW and resets the count to
     * 0. A normal reading in DeviceUtil leaves the count unchanged, so the three readings need not
     * be consecutive.
     */
    public static int powerLowCount = 0;

    /**
     * These lists are final references with mutable ArrayList contents shared by every caller, so
     * they are cleared and refilled rather than replaced. ArrayList is unsynchronized, so access
     * from more than one thread needs outside locking.
     */
    public static final ArrayList<Medicine> listAllMedicine = new ArrayList<Medicine>();
    public static final ArrayList<Medicine> listKouFuJiangTangYao = new ArrayList<Medicine>();
    public static final ArrayList<Medicine> listZhuSheJiangTangYao = new ArrayList<Medicine>();
    public static final ArrayList<Medicine> listJiangYaYao = new ArrayList<Medicine>();
    public static final ArrayList<Medicine> listJiangZhiYao = new ArrayList<Medicine>();

    public static final ArrayList<ModelYongYaoFangAn> listFangAn = new ArrayList<ModelYongYaoFangAn>();

    /**
     * Final references: callers change these alarm lists in place, since the fields cannot be
     * reassigned.
     */
    public static final List<ModelShouYeYongYaoTiXing> mTiXingNaoZhongList = new ArrayList<ModelShouYeYongYaoTiXing>();
    public static final List<PendingIntent> mTiXingNaoZhongPendingList = new ArrayList<PendingIntent>();

    public static final List<String> mXueTangJianCeFangAnNaoZhongList = new ArrayList<String>();
    public static final List<PendingIntent> mXueTangJianCeFangAnNaoZhongPendingList = new ArrayList<PendingIntent>();

    /**
     * Each constant carries four values: whether it is a POST request, a function name, an action
     * path, and a flag that getIsRemeber returns unchanged. The constructor decides which of the
     * two strings is kept.
     */
    public enum FunctionTagTable {
        USER_LOGIN(false, "", "user/login", false),
        USER_REGIST(false, "", "user/regist", false),
        USER_GetAuthKey(false, "", "user/receiveValidateCode", false),
        VALIDATE_SESSION(false, "", "user/validateSession", false),
        HISTORY_TEST_RESULTS_LIST(false, "", "test/getAllRecords", false),
        HISTORY_UPDATE_TEST_STATUS(false, "", "test/updateTestStatus", false),
        HISTORY_DELETE_TEST_RESULT(false, "", "test/deleteTestResult", false),
        HISTORY_SYNCTestRecords(false, "", "test/syncTestRecords", false),

        COMMNICATE_DOCTORS_LIST(false, "",
                "communicate/getDoctorsByUserId", false),
        COMMNICATE_FRIENDS_LIST(false, "",
                "communicate/getFriendsByUserId2", false),
        COMMNICATE_FRIEND_DETAIL(false, "",
                "communicate/getFriendDetailsByUserId", false),
        COMMNICATE_FRIEND_DELETE(false, "",
                "communicate/deleteFriend", false),
        COMMNICATE_LIST(false, "", "communicate/getcontactlist", true),
        COMMNICATE_INVITE(false, "", "communicate/inviteContact", false),
        COMMNICATE_ADD_CONTACT(false, "", "communicate/addContact", false),
        COMMUADDFRIEND(false,"","communicate/addFriend",false),
        COMMUNEWFRIENDLIST(false,"","communicate/newFriendsList",false),
        COMMUACCEPTFRIEND(false,"","communicate/acceptFriend",false),
        COMMNICATE_CONTACT_DETAIL(false, "", "communicate/getcontactdetail",
                true),
        COMMNICATE_DELETE_CONTACT(false, "", "communicate/deletecontact",
                false),
        COMMNICATE_DOCTOR_DETAILS(false, "",
                "communicate/getDoctorDetails", false),
        COMMNICATE_DOTOR_LIST(false, "", "communicate/getDoctorList", false),
        COMMNICATE_MESS_SEND(false, "", "communicate/sendMessage", false),
        COMMNICATE_MESS_RECIVE(false, "", "communicate/receiveMessage", true),
        COMMNICATE_HASNEWMSG_RECIVE(false, "", "communicate/hasNewMessage",
                true),
        COMMNICATE_DOTOR_CHANGE(false, "", "communicate/changeDoctor", false),
        DISCOVER_KOWNLAGE_LIST(false, "", "discovery/getDiscoveries", true),
        DISCOVER_KOWNLAGE_DETAIL(false, "", "discovery/getinfordetail", true),

        PAPERSTOCK(false, "", "manager/getitestPaperlist", true),

        PAPERDETAIL(false, "", "manager/getpaperdetail", true),
        PAPERBUY(false, "", "management/order", false),
        USERINFO(false, "", "management/getUserInfo", true),
        UPLOADING_PORTRAIT(true, "", "management/UploadImageFile", true),
        DOCTORINFO(false, "", "management/getDoctorInfo", true),
        HEALTHHISTORY(false, "", "manager/healthHistory", true),
        UPLOADREQUEST(false, "", "test/uploadresult", false),
        BATCHUPLOADREQUEST(true, "test/uploadMultipleResults",
                "test/uploadMultipleResults", false),
        TESTHISTORY(false, "", "test/getresults", true),
        FINDPASSWORD(false, "", "user/findpassword", false),
        FINDPASSWORD2(false, "", "user/updatepassword", false),
        MYORDERLIST(false, "", "management/getOrdersByUserId", true),
        SAVETARGEET(false, "", "manager/savetarget", false),
        GETMEDICINELIST(false, "", "manager/getMedicineList", true),
        GETDISEASE(false, "", "manager/getDiseaseList", true),
        ADDMEDICAL(false, "", "medicine/addMedicine", false),
        DELMEDICAL(false, "", "medicine/delMedicine", false),
        ADDDISEASE(false, "", "manager/addDisease", false),
        ADDDIETANDEXERCISE(false, "", "manager/addDietAndExercise", false),
        SAVEUSERINFO(false, "", "management/updateUserInfo", false),
        REQUPDATEMOBILE(false, "", "management/reqUpdateMobile", false),
        CHANGEMOBILE(false, "", "management/updateMobile", false),
        SAVEDOCTORINFO(false, "", "management/updateDoctorInfo", false),
        EXPRESSINFO(false, "", "manager/getlogistics", false),
        UPATEVASION(false, "", "management/queryVersion", false),
        CHECKDEVICEBIND(false, "", "management/validateSN", false),
        FASTENDEVICE(false, "", "management/bindDevice", false),
        UNBINDDEVICE(false, "", "management/unbindDevice", false),
        UPLOADABNORMAL(false, "", "test/uploadTestAbnormal", false),

        DEVICE_USER_LOGIN(false, "", "user/AIOLogin", false),
        DEVICE_USER_REGIST(false, "", "user/AIORegist", false),
        DEVICE_CFM_VALIDCODE(false, "", "user/AIOVerifyValidateCode", false),
        DEVICE_SN_ACTIVATE(false, "", "user/AIOActivate", false),
        DEVICE_UPLOAD_SN(false, "", "test/uploadTestSn ", false),

        TELECONTROL(false,"","device/telecontrol",false),//设备远程控制

        QUERYREMOTECTRLSETTINGS(false, "", "management/queryRemoteCtrlSettings", false),
        UPDATEREMOTECTRLSETTINGS(false, "", "management/updateRemoteCtrlSettings", false),

        UPLOADREMOTECONNINFO(false,"","management/uploadRemoteConnInfo",false),
        QUERYREMOTECONNINFO(false,"","management/queryRemoteConnInfo",false),
        UPLOADING_VOICEFILE(true, "management/UploadVoiceFile", "management/UploadVoiceFile", false),

        PUSH_MESSAGE(false, "", "push/requestPushMsg", false);

        private boolean isPost = false;
        private String funcationName = "";
        private String atition = "";
        private boolean isremeber = false;

        /**
         * Keeps only one of the two strings. When ispost is true, funcationName takes the second
         * argument and atition stays "". Otherwise atition takes the third argument and
         * funcationName stays "". For example, USER_LOGIN gives getAction() "user/login" and
         * getFuncationName() "". BATCHUPLOADREQUEST passes its path twice, so getFuncationName()
         * returns "test/uploadMultipleResults" and getAction() returns "".
         */
        FunctionTagTable(boolean ispost, String getFuncationName,
                String action, boolean isremeber) {
            this.isPost = ispost;
            this.isremeber = isremeber;
            if (ispost) {
                this.funcationName = getFuncationName;
            } else {
                this.atition = action;
            }
        }

        public boolean getIsPost() {
            return isPost;
        }

        /**
         * Non-empty only for constants built with ispost true.
         */
        public String getFuncationName() {
            return funcationName;
        }

        /**
         * Returns "" for every constant built with ispost true, because the constructor never
         * stores the action for those.
         */
        public String getAction() {
            return atition;
        }

        public boolean getIsRemeber() {
            return isremeber;
        }
    }

    /**
     * A compile-time constant; its value is inlined wherever it is read.
     */
    public static final boolean NEED_NETWORK = true;
    /**
     * The server's host for the addresses below and in ConstantDefine: the system property
     * norrifen.server (e.g. "http://127.0.0.1:8123"), read once. Unset, each address is the code's own.
     */
    public static final String SERVER = System.getProperty("norrifen.server");

    /** The url with its host replaced by SERVER's, its path kept. */
    public static String onServer(String url) {
        // A null or empty property leaves every address exactly as written in code.
        if (SERVER == null || SERVER.isEmpty()) {
            return url;
        }
        return SERVER + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
    /**
     * debug is read while the class initializes, so these addresses are fixed by its value at that
     * moment. With debug false, each one is the second address, passed through onServer.
     */
    public static final String GetMyProductServiceUse = onServer(debug ? "http://203.0.113.10:80/api/Order/GetMyProductServiceUse?" : "http://interface.service.example/api/Order/GetMyProductServiceUse?");
    public static final String BindProductService = onServer(debug ? "http://203.0.113.10:80/api/Order/BindProductService?" : "http://interface.service.example/api/Order/BindProductService?");
    public static final String GetMyProductServiceNoUse = onServer(debug ? "http://203.0.113.10:80/api/Order/GetMyProductServiceNoUse?" : "http://interface.service.example/api/Order/GetMyProductServiceNoUse?");
    public static final String ShippingAddressInsert = onServer(debug ? "http://203.0.113.10:80/api/Customer/ShippingAddressInsert"
            : "http://interface.service.example/api/Customer/ShippingAddressInsert");
    public static final String QueryShippingAddressList = onServer(debug ? "http://203.0.113.10:80/api/Customer/QueryShippingAddressList"
            : "http://interface.service.example/api/Customer/QueryShippingAddressList");
    public static final String WX_URL = onServer(debug? "http://203.0.113.10/api/Pay/UnifiedOrder":"http://interface.service.example/api/Pay/UnifiedOrder");
    public static final String NOTIFY_URL = onServer(debug? "http://203.0.113.10/pay/notify_url.aspx":"http://interface.service.example/pay/notify_url.aspx");
    /**
     * These are bare relative paths that do not go through onServer, so SERVER has no effect on
     * them here.
     */
    public final static String GETLASTTESTANDMEDICINE = "user/getLastTestAndMedicine";
    public final static String ADDMEDICINEPLAN = "medicine/addMedicinePlan";
    public final static String DELETEFANGAN = "medicine/deleteMedicinePlan";
    public final static String GETMEDICINES = "medicine/getMedicines";
    public final static String GETMEDICINEPLANS = "medicine/getMedicinePlans";
    public final static String COMMITMEDICINETAKE = "medicine/commitMedicineTake";
    public final static String DELETEMEDICINETAKE = "medicine/deleteMedicineTake";
    public final static String UPDATEMEDICINEPLAN = "medicine/updateMedicinePlan";
    public final static String UPDATEMEDICINETAKE = "medicine/updateMedicineTake";
    public final static String GETMEDICINETAKES = "medicine/getMedicineTakes";
    public final static String MANUALADDMEDICINETAKE = "medicine/manualAddMedicineTake";
    public final static String SUPPLEMENTMEDICINETAKE = "medicine/supplementMedicineTake";
    public final static String GETTASKS = "tool/getTasks";
    public final static String DELETEMYWEIGHT = "management/deleteMyWeight";
    public final static String UPLOADMYWEIGHT = "management/uploadMyWeight";
    public final static String GETMYWEIGHTS = "management/getMyWeights";
    public final static String GETUSERINFO = "management/getUserInfo";
    public final static String UPLOADIMAGEFILE = "management/uploadImageFile";
    public final static String UPDATEPASSWORD = "management/updatePassword";
    public final static String UPDATEMOBILE = "management/updateMobile";
    public final static String UPDATEUSERINFO = "management/updateUserInfo";
    public final static String GETSYSTEMCONFIG = "management/getSystemConfig";
    public final static String SETSYSTEMCONFIG = "management/setSystemConfig";
    public final static String GETDEVICES = "device/getDevices";
    public final static String GETMYDEVICES = "device/getMyDevices";
    public final static String GETMYTESTPLANV2 = "management/getMyTestPlanV2";
    public final static String REQUPDATEMOBILE = "management/reqUpdateMobile";// 修改手机号码-发送验证码
    public final static String HASNEWATTENTION = "communicate/hasNewAttention";
    public final static String SENDMESSAGE = "communicate/sendMessage";
    public final static String FINDPASSWORD = "user/findpassword";
    public final static String ADDDEVICE = "device/addDevice";//设备绑定
    public final static String DELETEDEVICE = "device/deleteDevice";//设备解绑
    public final static String GETGUIDE = "management/setUserGuideFlags";//新手引导标志
}
