/*
 * Collects the app's shared constants in one class: string keys for intent extras, preference
 * names and stored record categories, status strings compared against server data, integer codes
 * used as type values, and the external storage paths. Most fields are static final primitives or
 * strings with constant initializers, so the compiler copies their values into every caller and
 * changing one needs those callers rebuilt. SD_USER_DIR is instead computed when the class is
 * first loaded, and FLAG_D and CURRENT_CODE are plain mutable statics shared by the whole process.
 */
package com.oblania.speedDocUserApp;

import android.os.Environment;

public class Constants {


    public static final boolean FLAG_A = false;

    public static final String PATIENT_ROLE = "patient";//患者角色
    public static final String HOSPITAL_ID_KEY = "hospital_id";//医院id的key
    public static final String EMPTY_STRING = "";
    public static final String HOSPITAL_DATA_KEY = "hospitalData";
    public static final String HOSPITAL_NAME_KEY = "hospitalName";
    public static final String INTENT_DATA_KEY = "intentData";
    public static final String INTENT_TYPE_KEY = "intentType";
    public static final String INTENT_ID_KEY = "intentId";
    public static final String DOCTOR_DETAILS_DATA_KEY = "doctorDetailsData";
    public static final String SELECT_TIME_DATA_KEY = "selectTimeData";
    public static final String USER_TOKEN_KEY = "userToken";
    /**
     * SUCCESS_KEY and SUCCESS_STATUS hold the same text "success", so either one matches the same
     * value; DoctorAdapter compares a booking's reserveStatus.key against SUCCESS_STATUS.
     */
    public static final String SUCCESS_KEY = "success";//成功的状态key
    public static final String VISITS_TYPE_KEY = "visitsType";//当前就诊类型的key
    public static final String PRICE_KEY = "price";//价格的key
    public static final String NO_PAID_KEY = "noPaid";//未付款的订单
    public static final String USER_DATA_PREFS = "SpeedDoctorUserData";
    public static final String PATIENT_PREFS = "SpeedDoctorPatient";//患者信息存储
    public static final String LOGIN_TIME_KEY = "loginTime";
    public static final String IS_FIRST_KEY = "isFirst";
    public static final String IMAGES_KEY = "images";
    public static final String IMAGE_TYPE_KEY = "imageType";
    /**
     * RETURN_ORDER_STATUS and RETURN_ORDER_KEY both hold "returnOrder", so a check written with
     * one constant also accepts a value produced with the other.
     */
    public static final String RETURN_ORDER_STATUS = "returnOrder";
    public static final String SUCCESS_STATUS = "success";//成功的状态
    public static final String RETURN_ORDER_KEY = "returnOrder";
    public static final String PAY_SUCCESS_KEY = "paySuccess";//支付成功的key
    public static final String RONG_YUN_TOKEN_KEY = "rongyunToken";//融云Token的key


    public static final String HISTORY_DATA_KEY = "historyData";
    public static final String CREATE_ORDER_KEY = "createOrder";


    public static final String KEFU_ID = "YOUR_KEFU_ID";//客服id
    /**
     * CODE_201 is the only CODE constant held as a String, so it must be compared with equals and
     * never against an int code.
     */
    public static final String CODE_201 = "201";
    /**
     * The integer codes carry no meaning inside this class; DoctorAdapter, for one, compares its
     * type field against CODE_23, CODE_24, CODE_33 and CODE_34 to choose how a row is drawn.
     */
    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    /**
     * CODE_27 to CODE_46 are each built from the one before, so all twenty still resolve at
     * compile time and follow CODE_26: with CODE_26 at 26, CODE_46 comes out as 26 + 20 = 46, and
     * editing CODE_26 would shift the whole run.
     */
    public static final int CODE_27 = CODE_26 + 1;
    public static final int CODE_28 = CODE_27 + 1;
    public static final int CODE_29 = CODE_28 + 1;
    public static final int CODE_30 = CODE_29 + 1;
    public static final int CODE_31 = CODE_30 + 1;
    public static final int CODE_32 = CODE_31 + 1;
    public static final int CODE_33 = CODE_32 + 1;
    public static final int CODE_34 = CODE_33 + 1;
    public static final int CODE_35 = CODE_34 + 1;
    public static final int CODE_36 = CODE_35 + 1;
    public static final int CODE_37 = CODE_36 + 1;
    public static final int CODE_38 = CODE_37 + 1;
    public static final int CODE_39 = CODE_38 + 1;
    public static final int CODE_40 = CODE_39 + 1;
    public static final int CODE_41 = CODE_40 + 1;
    public static final int CODE_42 = CODE_41 + 1;
    public static final int CODE_43 = CODE_42 + 1;
    public static final int CODE_44 = CODE_43 + 1;
    public static final int CODE_45 = CODE_44 + 1;
    public static final int CODE_46 = CODE_45 + 1;
    /**
     * CODE_47 restarts from a literal, so the chain above does not reach it; only CODE_48 to
     * CODE_51 depend on CODE_47, giving 48, 49, 50 and 51.
     */
    public static final int CODE_47 = 47;
    public static final int CODE_48 = CODE_47 + 1;
    public static final int CODE_49 = CODE_48 + 1;
    public static final int CODE_50 = CODE_49 + 1;
    public static final int CODE_51 = CODE_50 + 1;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_54 = 54;
    public static final int CODE_55 = 55;
    public static final int CODE_56 = 56;
    public static final int CODE_57 = 57;
    public static final int CODE_58 = 58;
    public static final int CODE_59 = 59;
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;
    public static final int CODE_62 = 62;
    public static final int CODE_63 = 63;
    public static final int CODE_64 = 64;
    public static final int CODE_65 = 65;
    public static final int CODE_66 = 66;
    public static final int CODE_67 = 67;
    public static final int CODE_68 = 68;
    public static final int CODE_69 = 69;
    public static final String SURGERY_TRAUMA_RECORD_KEY = "surgeryTraumaRecord";
    public static final String DRUG_ALLERGY_RECORD_KEY = "drugAllergyRecord";
    public static final String FOOD_RECORD_KEY = "foodRecord";
    public static final String PERSONAL_HABITS_RECORD_KEY = "personalHabitsRecord";
    public static final String FAMILY_HISTORY_RECORD_KEY = "familyHistoryRecord";
    public static final int CODE_70 = 70;
    public static final int CODE_71 = 71;
    public static final int CODE_72 = 72;
    public static final int CODE_73 = 73;
    public static final int CODE_74 = 74;
    public static final int CODE_75 = 75;
    public static final int CODE_76 = 76;
    public static final int CODE_77 = 77;
    public static final int CODE_78 = 78;
    public static final int CODE_79 = 79;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final String CLINICAL_MANIFESTATIONS_RECORD_KEY = "clinicalManifestationsRecord";
    public static final String INSPECTION_REPORT_RECORD_KEY = "inspectionInspectionReportRecord";
    public static final String DOCTORS_DIAGNOSIS_RECORD_KEY = "doctorsDiagnosisRecord";
    public static final String DISCHARGE_REPORT_RECORD_KEY = "dischargeReportRecord";
    public static final String ISSUE_LIST_RECORD_KEY = "issueListRecord";
    public static final String REMARK_RECORD_KEY = "remarkRecord";
    /**
     * The literal 82 is skipped between CODE_81 and CODE_83 and appears in this class only as the
     * starting value of CURRENT_CODE.
     */
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_86 = 86;
    public static final int CODE_87 = 87;
    public static final int CODE_88 = 88;
    public static final int CODE_89 = 89;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_95 = 95;
    public static final String SLEEP_RECORD_KEY = "sleepRecord";
    public static final String DIET_RECORD_KEY = "dietRecord";
    public static final String THE_ILLNESS_RECORD_KEY = "theIllnessRecord";
    public static final String MEDICATION_RECORD_KEY = "medicationRecord";
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    public static final String IS_CHAT_KEY = "isChat";//咨询记录
    public static final String NOT_CHAT_KEY = "notChat";//未咨询
    public static final int CODE_101 = 101;
    public static final String BOOKING_DETAILS_STATUS_KEY = "bookingDetailsStatus";
    public static final String PHOTO_TAKE_URL_KEY = "phototakeUrl";


    /**
     * ImageGridAdapter shows its extra add-image cell only while fewer than this many images are
     * listed; at 9 the grid holds exactly 9 image cells.
     */
    public static final int MAX_IMAGE_COUNT = 9;//图片选择器最多可以选中图片的最大数量

    /**
     * Resolved once, when Constants is first initialized, from
     * Environment.getExternalStorageDirectory(); the trailing slash lets a name be appended
     * directly, so a root of /sdcard gives /sdcard/SpeedDocUser/ and then
     * /sdcard/SpeedDocUser/record with RECORD_DIR_NAME.
     */
    public static final String SD_USER_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/SpeedDocUser/";//存储卡根目录路径
    public static final String RECORD_DIR_NAME = "record";//音频文件的目录名
    public static final String AMR_EXTENSION = ".amr";//音频文件后缀
    /**
     * Only SD_USER_DIR carries its own trailing slash, so PATH_SEPARATOR is what separates a file
     * name from RECORD_DIR_NAME when the two are joined.
     */
    public static final String PATH_SEPARATOR = "/";//分隔路径的符号

    public static final int REQUEST_SIZE_LIMIT = 2000;
    /**
     * CODE_23_ALT equals CODE_23 (both 23), so one switch cannot list both as case labels and an
     * == test cannot tell them apart.
     */
    public static final int CODE_23_ALT = 23;
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";//微信APPID
    public static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";
    public static final String RSA_PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    public static final boolean FLAG_B = false;

    public static final boolean FLAG_C = true;
    /**
     * Unlike the final flags around it, FLAG_D can be reassigned at run time, and since non-final
     * fields are not inlined, every reader sees the current value, which starts as false.
     */
    public static boolean FLAG_D = false;
    /**
     * CODE_74_ALT equals CODE_74 (both 74), with the same switch and == consequences as
     * CODE_23_ALT.
     */
    public static final int CODE_74_ALT = 74;
    /**
     * Non-final and starting at 82, so any code may reassign it and every later read in the
     * process sees the last value written.
     */
    public static int CURRENT_CODE = 82;
    public static final boolean FLAG_E = true;
    public static final boolean FLAG_F = false;
    public static final boolean FLAG_G = false;
    public static final boolean FLAG_H = false;
    public static final boolean FLAG_I = false;
    public static final boolean FLAG_J = true;
}
