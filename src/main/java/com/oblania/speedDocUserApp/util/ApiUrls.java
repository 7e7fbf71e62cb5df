/*
 * Central table of server endpoint strings, each built once at class initialisation by appending a
 * path to BASE_URL. Callers read a constant and append the query value themselves, so constants
 * ending in '=' are incomplete until a token or phone number is added. Several constants are plain
 * aliases of another, so changing the target path in one place changes every alias with it.
 */
package com.oblania.speedDocUserApp.util;

/**
 * 接口地址。BASE_URL 取自设置 speeddoc.server（默认本机 8080 端口），以 "/" 结尾。
 * 以 "?token=" 或 "?phone=" 结尾的地址由调用处接上用户 token 或手机号。
 * 同一接口的两个名字指向同一地址。
 */
public final class ApiUrls {

    /**
     * Read from the JVM system property only once, at class initialisation; changing the property
     * later does not affect constants already built from it. The value must end with '/' because
     * every path is appended with no separator.
     */
    public static final String BASE_URL = System.getProperty("speeddoc.server", "http://127.0.0.1:8080/");

    /** 分享出去的网页 */
    public static final String SHARE_URL = BASE_URL + "share";

    // 账号
    public static final String SEND_CODE = BASE_URL + "sms/code?phone=";
    /**
     * Both aliases resolve to the same sms/code address as SEND_CODE, and the caller appends the
     * phone number.
     */
    public static final String GET_VERIFICATION_CODE = SEND_CODE;
    public static final String PASSWORD_CODE_URL = SEND_CODE;
    /**
     * Unlike SEND_CODE, this one takes the user token as its query value, not a phone number.
     */
    public static final String PHONE_CODE_URL = BASE_URL + "sms/phoneCode?token=";
    public static final String REGISTER = BASE_URL + "user/register";
    public static final String LOGIN = BASE_URL + "user/login";
    /** 带 token：本人资料；带 baseId：聊天对象（患者或医生）的资料 */
    public static final String USER_INFO = BASE_URL + "user/info?token=";
    /**
     * RONG_USER_INFO, RONG_USER_INFO_URL and USER_INFO_URL are the same string as USER_INFO, so
     * only editing USER_INFO changes them.
     */
    public static final String RONG_USER_INFO = USER_INFO;
    public static final String RONG_USER_INFO_URL = USER_INFO;
    public static final String USER_INFO_URL = USER_INFO;
    /**
     * Ends with '?token=' like the other per-user endpoints, so the token must be appended before
     * use.
     */
    public static final String UPDATE_USER_INFO_URL = BASE_URL + "user/update?token=";
    /**
     * Has no query suffix; UPDATE_PASSWORD_URL shares this same resetPassword address.
     */
    public static final String FORGET_PASSWORD = BASE_URL + "user/resetPassword";
    public static final String UPDATE_PASSWORD_URL = FORGET_PASSWORD;
    public static final String UPDATE_PHONE_URL = BASE_URL + "user/updatePhone?token=";
    public static final String USER_AGREEMENT_URL = BASE_URL + "agreement";
    public static final String CONFIGURE = BASE_URL + "configure";
    public static final String CONFIGURE_URL = CONFIGURE;

    // 医院、科室、医生
    public static final String HOSPITAL_LIST = BASE_URL + "hospital/list";
    /**
     * Listing, saving and deleting hospital cards all carry the token in the query, while the
     * plain hospital and department lists need none.
     */
    public static final String HOSPITAL_CARD_LIST = BASE_URL + "hospitalCard/list?token=";
    public static final String HOSPITAL_CARD_SAVE_URL = BASE_URL + "hospitalCard/save?token=";
    public static final String HOSPITAL_CARD_DELETE = BASE_URL + "hospitalCard/delete?token=";
    public static final String LEVEL_DEPARTMENTS_URL = BASE_URL + "department/levelList";
    public static final String CHILD_DEPARTMENTS_URL = BASE_URL + "department/childList";
    public static final String HOT_DEPARTMENT_LIST = BASE_URL + "department/hotList";
    public static final String DOCTOR_LEVELS = BASE_URL + "doctor/levels";
    public static final String DOCTOR_LIST = BASE_URL + "doctor/list";
    public static final String DOCTOR_LIST_URL = DOCTOR_LIST;
    public static final String DOCTOR_DETAILS_URL = BASE_URL + "doctor/details?token=";
    public static final String COLLECT_DOCTOR_URL = BASE_URL + "doctor/collect?token=";
    public static final String DOCTOR_COLLECTION_LIST = BASE_URL + "doctor/collectionList?token=";
    public static final String REFERRAL_LIST = BASE_URL + "doctor/referralList?token=";
    public static final String DOCTOR_TIME_LIST = BASE_URL + "doctor/times";
    public static final String REPORT_TO_DOCTOR = BASE_URL + "report/toDoctor?token=";
    public static final String REPORT_FAILED_DETAILS = BASE_URL + "report/failedDetails";

    // 预约、订单、支付
    public static final String CREATE_ORDER = BASE_URL + "reserve/createOrder?token=";
    public static final String BOOKING_LIST = BASE_URL + "reserve/list?token=";
    public static final String BOOKING_LIST_URL = BOOKING_LIST;
    /**
     * Ends with no query part, so appending a value directly would extend the path instead of
     * adding a parameter.
     */
    public static final String BOOKING_DETAILS = BASE_URL + "reserve/details";
    public static final String DIAGNOSIS_DETAILS_URL = BASE_URL + "reserve/diagnosis";
    public static final String PAY_URL = BASE_URL + "order/pay?token=";
    public static final String PAYMENT_NOTICE_LIST = BASE_URL + "order/paymentList?token=";

    // 病例、健康信息、随访
    public static final String CASE_LIST = BASE_URL + "case/list?token=";
    public static final String CASE_DETAILS_URL = BASE_URL + "case/details";
    public static final String ADD_CASE_URL = BASE_URL + "case/add?token=";
    public static final String UPDATE_CASE_URL = BASE_URL + "case/update?token=";
    public static final String HEALTH_INFO_URL = BASE_URL + "healthInfo/details?token=";
    public static final String EDIT_HEALTH_INFO = BASE_URL + "healthInfo/edit?token=";
    public static final String FOLLOW_UP_DETAIL = BASE_URL + "followUp/details?token=";
    public static final String FOLLOW_UP_SUBMIT = BASE_URL + "followUp/submit?token=";

    // 通知、资讯
    public static final String NOTICE_LIST = BASE_URL + "notice/list?token=";
    public static final String NOTICES_URL = NOTICE_LIST;
    /**
     * NOTICE_URL and NOT_READ_MESSAGE_COUNT both resolve to notice/notReadCount, not to the notice
     * list.
     */
    public static final String NOTICE_URL = BASE_URL + "notice/notReadCount?token=";
    public static final String NOT_READ_MESSAGE_COUNT = NOTICE_URL;
    public static final String NOTICE_DETAILS_URL = BASE_URL + "notice/details?token=";
    /**
     * VISIT_DETAILS is the same string as NOTICE_DETAILS_URL, so both read notice/details with the
     * token appended.
     */
    public static final String VISIT_DETAILS = NOTICE_DETAILS_URL;
    public static final String LATEST_NEWS_LIST = BASE_URL + "notice/latestList?token=";
    public static final String ARTICLE_DETAILS_URL = BASE_URL + "information/details";
    public static final String TOGGLE_COLLECT_URL = BASE_URL + "information/collect?token=";
    public static final String COLLECTED_ARTICLES_URL = BASE_URL + "information/collectionList?token=";

    // 其他
    public static final String OPERATING_INSTRUCTIONS_LIST = BASE_URL + "instruction/list";
    public static final String FEEDBACK = BASE_URL + "feedback?token=";

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private ApiUrls() {
    }
}
