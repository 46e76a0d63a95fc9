/*
 * Holds app-wide keys, codes and default values, plus a few static fields that are not final and
 * that any code may reassign. Several keys come paired with a DEFAULT_ value held as text, such as
 * maxSearchSize with "200". pubSessionId is the one value the shown code both reads and writes:
 * HttpAsyncTask rewrites it after each response and passes it to HttpUtil.
 */
package org.solsabex.guahao.util;

import java.util.UUID;

public class IConstants {

	public static final int APP_LOGIN_ERROR_NOLOGIN = 100;
	
	public static final int APP_LOGIN_ERROR_TIMEOUT = 101;

	public final static UUID PUB_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public final static Object LOCK_OBJECT = new Object();
	
	public final static String SETTING = "setting";
	
	public final static String SERVICE_IP = "serviceIp";
	
	public final static String DEFAULT_SERVICE_IP = "";
	
	public final static String MAX_SEARCH_SIZE = "maxSearchSize";
	
	public final static String DEFAULT_MAX_SEARCH_SIZE = "200";
	
	public final static String REFRESH_INTERVAL = "refreshInterval";

	public final static String DEFAULT_REFRESH_INTERVAL = "30";
	
	public final static String BLUETOOTH_ADDRESS = "bluetoothAddress";
	
	public final static String DEFAULT_BLUETOOTH_ADDRESS = "";
	
	public final static String OTHER_ACTIVITY_TO_CALL_MAIN = "other_activity_to_call_main";
	
	public final static String LOGIN_NAME_RECORD = "savedLoginName";
	
	public final static String PASSWORD_RECORD = "savedPassword";
	
	public final static int OPEN_TABLE_DIALOG = 1;
	
	public final static int OPEN_SERVICE_SET = 2;
	
	public final static int OPEN_INTERVAL_SET = 3;
	
	/**
	 * HttpUtil puts this in the stat field of every error JSON it builds.
	 */
	public final static int HTTP_ERROR = 101;
	
	
	/**
	 * A text message, not a number, placed in the code field of the same error JSON.
	 */
	public final static String HTTP_ERROR_CODE = "网络访问失败 ";
	
	
	/**
	 * Starts empty, so the first request sends no Cookie header. HttpAsyncTask writes it from
	 * doInBackground, on a background thread.
	 */
	public static String pubSessionId="";

	public static String NO_RIGHT = "noRight";
	
	public static String NO_LOGIN_NAME = "noLoginName"; 

	public static String PASSWORD_ERROR = "passwordError";

	public static String LOGIN_FAIL = "loginFail";
	
	public static String NAME_NULL = "nameNull";
	
	public static String PASSWORD_NULL = "passwordNull";

	/**
	 * A String, not an int; it is used as errMsg for every non-200 reply.
	 */
	public static String SC_NOT_FOUND = "404";

	public static boolean LOGIN_JUDGE = false;

	public static String RETURN_LOGIN = "returnLogin";
	
	public static String SERVICE_FAIL = "sevice_fail";
	
}
