/*
 * Holds the preferences file name and the key strings PreferenceConfig reads and writes; changing
 * a value means data saved under the old key is no longer read.
 */
package com.evdevan.makerspace.common;

public class PreferencesValues {
	public static final String PREFERENCES_NAME = "MAKERSPACE_PREFERENCE";

	public static final String CLIENT_STATE = "CLIENT_STATE";
	public static final String STATE = "state"; // 营业状态
	public static final String SHOPID = "shopid"; // 商户id
	public static final String GROUPTYPE = "grouptype"; // 群组类型
	public static final String ISMARKET = "ismarket"; // 是否在市场中
	public static final String BUSINESS = "BUSINESS";
	public static final String RONG_TOKEN = "RONG_TOKEN"; // 融云token
	
	public static final String UID = "UID";
	public static final String TOKEN = "TOKEN";
	
	
	/**
	 * The history keys are prefixes: an element index is appended, giving PRE_HISTORY0,
	 * PRE_HISTORY1 and so on, while the SIZE keys hold the element count.
	 */
	public static final String PRE_HISTORY_SIZE = "PRE_HISTORY_SIZE";
	public static final String PRE_HISTORY = "PRE_HISTORY";
	public static final String PRE_SCHOOL_HISTORY = "PRE_SCHOOL_HISTORY";
	public static final String PRE_SCHOOL_HISTORY_SIZE = "PRE_SCHOOL_HISTORY_SIZE";
	
	
	public static final String UPDATE_TIME = "update_time";

	public static final String SCHOOL = "school";
	public static final String IDENTITY = "identity";
}
