/*
 * Holds the app's shared constants: file paths under one base directory, the preference file name
 * and its keys, request parameter keys and values, result and user-state codes, and UI sizes.
 * Because they are static final primitives and strings, they are compile-time constants and get
 * inlined into each class that reads them, so changing a value means recompiling those classes
 * too. Only makeLogTag has any behavior.
 */
package com.raltafen.util;

public class Constant {

	/**
	 * Because this is a compile-time constant, code guarded by if (DEBUG) elsewhere stays compiled
	 * in while it is true.
	 */
	public static final boolean DEBUG = true;
	/**
	 * Both timeouts fold to 30000 at compile time.
	 */
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;

	public static final String TAG = "RaltaFen_";
	
	/**
	 * DATABASE_FILE, IMAGE_TEMP, CAMERA_TEMP and UPDATE_APK_DIR are each built by appending to
	 * GEWARA_DIR. For example, DATABASE_FILE becomes "/gewara_club/gewara.db", and changing the
	 * base moves all four.
	 */
	public static final String GEWARA_DIR = "/gewara_club";
	public static final String DATABASE_FILE = GEWARA_DIR
			+ "/gewara.db";
	public static final int DATABASE_VERSION = 2;
	public static final String IMAGE_TEMP = GEWARA_DIR
			+ "/images/temp.jpg";
	public static final String CAMERA_TEMP = GEWARA_DIR
			+ "/images/camera_temp.jpg";
	public static final String UPDATE_APK_DIR = GEWARA_DIR
			+ "/download";
	
	public static final String KEY = "YOUR_APP_KEY";
	
	/**
	 * 电影缓存类型
	 */
	public static final String COLLECTION_MOVIE = "movie";
	/**
	 * 影院缓存类型
	 */
	public static final String COLLECTION_CINEMA = "cinema";
	/**
	 * 会员缓存类型
	 */
	public static final String COLLECTION_MEMBER = "member";
	
	/**
	 * 电影周边
	 */
	public static final int SHOW_MY_CARE = 1;
	/**
	 * 影院周边
	 */
	public static final int SHOW_MY_NEAR = 2;
	/**
	 * 相同时段
	 */
	public static final int SHOW_MY_SAME = 3;
	/**
	 * 我发的哇啦
	 */
	public static final int SHOW_MY_WAlA = 4;
	/**
	 * 具体哇啦商家
	 */
	public static final int SHOW_USERNICK = 0;
	/**
	 * SyncSettingActivity sends these as its "FLAG_SNS" extra. The same numbers appear as suffixes
	 * in the preference keys it removes: AccessToken1 and AccessSecret1 for Sina, AccessToken3 and
	 * AccessSecret3 for QQ. Changing a flag value breaks that match.
	 */
	public static final int WEIBO_FLAG_SINA=1;
	public static final int WEIBO_FLAG_QQ=3;
	public static final String YOUKU_PID = "YOUR_YOUKU_PID";
	
	/**
	 * 哇啦类型_评论
	 */
	public static final int WALA_TYPE_COMMENT = 1;
	/**
	 * 哇啦类型_转播
	 */
	public static final int WALA_TYPE_TRANSFER = 3;
	/**
	 * 哇啦类型_推荐
	 */
	public static final int WALA_TYPE_RECOMMENT = 2;
	
	
	/************************************ 接口相关 STR  *************************************/
	
	public static final String AESKEY = "YOUR_AES_KEY";
	
	public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY"; // key_value
	
	public static final String CITY_CODE = "city_code"; // key
	
	public static final String CITY_NAME = "city_name"; // key
	
	public static final String CITY_FEED = "cityFeed"; // 所有城市
	
	/**
	 * Paired with CITY_NAME_DEFAULT below as the fallbacks for the CITY_CODE and CITY_NAME keys,
	 * so an edit to one needs the matching edit to the other.
	 */
	public static final String CITY_CODE_DEFAULT = "310000"; // default
	
	public static final String CITY_NAME_DEFAULT = "上海"; // default
	
	public static final String DEVICEID = "deviceId";

	public static final String KEY_LAST_USE_TIME = "lastUseTime";
	
	public static final String API_VERSION = "1.0"; // key_value
	
	/**
	 * APP_TYPE and APP_TAG hold the same value under separate names, so editing one leaves the
	 * other unchanged.
	 */
	public static final String APP_TYPE = "bar"; // key_value
	
	public static final String APP_TAG = "bar"; // key_value
	
	public static final String APP_VERSION = "appVersion"; //
	
	public static final String APP_SOURCE = "AS07"; // key_value
	
	public static final String OS_TYPE = "ANDROID"; // key_value
	
	/**
	 * This is the same string as MEMBER_ENCODE further down, so both names address one key; both
	 * must be edited together to stay equal.
	 */
	public static final String USER_MEMBEREN_CODE = "memberEncode"; // key_value
	
	public static final String VERSION = "version"; // key_value

	public static final String ACCOUNT_PIC_LIST = "accountpiclist"; // key_value
	
	public static final String MEMBER_ENCODE = "memberEncode"; // 用户加密的会员ID
	
	/**
	 * Of the four result codes, only RESULT_SUCCESS is positive. The three failure codes are
	 * distinct negatives, from -3 for network failure to -1 for generic failure, and none of them
	 * uses 0.
	 */
	public static final int NETWORK_ERROR = -3; // 网络通信失败
	
	public static final int RESULT_IOERROR = -2; // json接口用，从服务器端获得的json数据格式错误
	
	public static final int RESULT_FAILURE = -1; // 失败
	
	public static final int RESULT_SUCCESS = 1; // 成功
	
	public static final String ACTIVITY_BAR_PIC_LIST = "activitybarpiclist";
	
	public static final String MAIN_ACTION = ""; // APP接口相关：接口名XX
	
	public static final String MEMBER_ID = "memberID"; //APP会员登录接口相关：// default
	
	public static final String MEMBER_NICKNAME = "nickName"; // key
	
	public static final String MEMBER_MOBILE = "mobile"; // default
	
	public static final String SENDER_ID = "app@mailer.example";
	
	public static final String UNION_PAY = "chinaSmartMobilePay"; // 银联互动

	public static final String ALI_KUAI_PAY = "aliSmartMobilePay"; // 支付宝快捷

	public static final String GEWARA_PAY = "gewaPay";
	
	/************************************ 接口相关 END  *************************************/
	
	/************************************ SHARED相关 STR  *************************************/
	
	public static final String SHARED = "Gewara"; // key

	public static final String USER_STATE_KEY = "user_state"; // key

	public static final String USER_ACCOUNT = "user_account";

	public static final String USER_PASSWORD = "user_password";
	
	public static final String GPS_CITYCODE = "gps_citycode";
	
	public static final String GPS_CITYNAME = "gps_cityname";

	public static final String GPS_CUR_LOCATION = "gps_cur_location";

	public static final double POINTX_DEFAULT = 121.47494494915009; // default
	
	public static final double POINTY_DEFAULT = 31.234914894041356; // default
	
	public static final String HOTMOVIE_FEED = "hotMovieFeed";
	/**
	 * 用户设置
	 */
	public static final String SHARED_SYNC_SINA = "sync_sina";
	/**
	 * These are boolean keys in the preference file named by SHARED. SyncSettingActivity reads
	 * both with false as the default and writes false when a box is unchecked.
	 */
	public static final String SHARED_SYNC_QQ = "sync_qq";
	public static final int USER_STATE_LOGIN = 1; // default
	public static final int USER_STATE_NORMAL = 0; // default
	public static final int USER_STATE_LOGOUT = -1; // default
	

	
	/************************************ SHARED相关 END *************************************/
	
	/************************************ 版本更新 STR  *************************************/
	
	public static final String MOVIEDETAIL_FEED = "movieDetailFeed"; // 查询电影详情的相关设定
	
	public static final String CINEMADETAIL_FEED = "cinemaDetailFeed"; // 查询影院详情的相关设定
	
	public static final String NOTICE_CHANGE_PLACE = "notice_change";
	
	public static final String CITY_SETTING_CHANGE = "change_setting_change";
	
	public static final String CHANGE_HOTMOVIE_DATA = "change_hotmovie";
	
	public static final String FUTUREMOVIE_FEED = "futureMovieFeed";
	
	/************************************ 版本更新END  *************************************/
	
	/************************************ 图片管理相关 STR *************************************/
	
	public static final String CACHE_DIR = "/gewara_club/images";
	
	/**
	 * IMG_CACHE_MAX_TIME folds 2 * 24 to 48. CACHE_DIR above repeats the directory literal instead
	 * of appending to GEWARA_DIR, so changing GEWARA_DIR alone leaves the image cache where it is
	 * while IMAGE_TEMP and CAMERA_TEMP move.
	 */
	public static final int IMG_CACHE_MAX_SIZE = 5; // 缓存最大容量

	public static final int IMG_CACHE_MAX_TIME = 2 * 24; // 缓存最长时间
	
	/************************************ 图片管理相关 END *************************************/
	
	/************************************ 其他STR *************************************/

	public static final String SPECIAL_IMEI = "000000000000000"; // 山寨机的配置

	public static final String SPECIAL_ANDROID_ID = "9774d56d682e549c"; // 山寨机的配置
	
	public static final String USER_AGENT = "android"; // USER_AGENT
	
	/**
	 * The MENU_* values 280, 290, 322, 294, 296 and 310 are all distinct, so a single int is
	 * enough to tell the tab cases apart.
	 */
	public static final int MENU_NOSELECTED = 280; // TAB没有处于被选中的情况
	
	public static final int MENU_WINEACTIVITYACT = 290; // TAB去新建酒会的情况
	
	public static final int MENU_MOREACT = 322; // TAB去逛街的情况

	public static final int MENU_WINECLUBACT = 294;
	
	public static final int MENU_WINEGAMEACT = 296;
	
	public static final int MENU_WALAACT = 310; // TAB去哇啦的情况

	public static final int head_corner = 6; // 首页头像圆角大小
	
	public static final int SEAT_THUMB_NUM = 30;//选座缩略图缩放大小
	
	public static final int SEAT_WIDTH_HEIGHT = 40; //选座缩略图缩放宽高
	
	/**
	 * ZOOM_NUM at 5 sits below the ZOOM_MAX_NUM cap of 40.
	 */
	public static final int ZOOM_NUM = 5;//原图放大倍数
	
	public static final int  ZOOM_MAX_NUM=40;//最大缩放倍数
	
	/**
	 * Returns TAG cut to Android's 23-character log tag limit. "RaltaFen_" has 9 characters, so
	 * it is never cut, and the class argument does not change the result.
	 */
	public static String makeLogTag(Class cls) {
		String tag = TAG;
		if (tag.length() > 23) {
			tag = tag.substring(0, 23);
		}
		return tag;
	}
	/************************************ 其他END *************************************/
}
