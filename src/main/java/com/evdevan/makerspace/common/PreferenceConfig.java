/*
 * Keeps login tokens, shop and group settings, user identity, an update time and two string lists
 * in one private Android preferences file. Each setter opens an editor, stores one value under a
 * key from PreferencesValues and commits it before returning. Each getter reads its key back with
 * a fixed default when it is absent. The constructor must run before any other member is used,
 * because it is the only place the shared handle is set.
 */
package com.evdevan.makerspace.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Silences the lint warning for commit(); every write here uses commit(), which writes to disk on
 * the calling thread.
 */
@SuppressLint("ApplySharedPref")
public class PreferenceConfig {
	/**
	 * Static, so all instances share whichever preferences object the most recently run
	 * constructor fetched; it stays null until then.
	 */
	private static SharedPreferences sharedPreferences;

	public void setRongToken(String mrongToken) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PreferencesValues.RONG_TOKEN, mrongToken);
		editor.commit();
	}
	
	public String getRongToken() {
		return sharedPreferences.getString(PreferencesValues.RONG_TOKEN, "");
	}
	
	public PreferenceConfig(Context context) {
		sharedPreferences = context.getSharedPreferences(
				PreferencesValues.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void setClientState(String state) {

		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.CLIENT_STATE, state);
		edit.commit();
	}
	// 营业状态
	public void setState(String state) {
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.STATE, state);
		edit.commit();
	}
	// 营业状态
	public String getState() {
		
		return sharedPreferences.getString(PreferencesValues.STATE, "");
	}
	// 营业shopid
	public void setShopId(String state) {
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.SHOPID, state);
		edit.commit();
	}
	// 营业shopid
	public String getShopId() {
		
		return sharedPreferences.getString(PreferencesValues.SHOPID, "");
	}
	// 用户群组类型
	public void setGroupType(String state) {
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.GROUPTYPE, state);
		edit.commit();
	}
	// 用户群组类型
	public String getGroupType() {
		
		return sharedPreferences.getString(PreferencesValues.GROUPTYPE, "");
	}
	// 是否在市场中
	public void setMarket(String state) {
		
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.ISMARKET, state);
		edit.commit();
	}
	// 是否在市场中
	public String getMarket() {
		
		return sharedPreferences.getString(PreferencesValues.ISMARKET, "");
	}
	/**
	 * Unlike the other string getters, an unset client state reads as "1" rather than an empty
	 * string.
	 */
	public String getClientState() {
		return sharedPreferences.getString(PreferencesValues.CLIENT_STATE,
				"1");
	}
	
	public void setToken(String token) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.TOKEN, token);
		edit.commit();
	}

	public String getToken() {
		return sharedPreferences.getString(PreferencesValues.TOKEN,
				"");
	}
	public void setUid(String uid) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.UID, uid);
		edit.commit();
	}

	public String getUid() {
		return sharedPreferences.getString(PreferencesValues.UID,
				"");
	}
	/**
	 * Writes the count under PRE_HISTORY_SIZE and each element under PRE_HISTORY plus its index,
	 * so ["a","b"] becomes size 2, PRE_HISTORY0 = "a", PRE_HISTORY1 = "b"; keys at higher indexes
	 * from a longer earlier list stay in place but are ignored, because reads stop at the stored
	 * count.
	 */
	public void setHistory(ArrayList<String> history) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(PreferencesValues.PRE_HISTORY_SIZE, history.size());
		for (int i = 0; i < history.size(); i++) {
			edit.remove(PreferencesValues.PRE_HISTORY + i);
			edit.putString(PreferencesValues.PRE_HISTORY + i,
					history.get(i));
		}
		edit.commit();
	}

	public ArrayList<String> getHistory() {
		// The 3 is only an initial capacity; the list grows to whatever count was stored.
		ArrayList<String> history = new ArrayList<String>(3);
		int size = sharedPreferences
				.getInt(PreferencesValues.PRE_HISTORY_SIZE, 0);
		// With no stored count the loop runs zero times and an empty list is returned; a missing
		// indexed key comes back as an empty string.
		for (int i = 0; i < size; i++) {
			String name = sharedPreferences.getString(
					PreferencesValues.PRE_HISTORY + i, "");
			history.add(name);
		}
		return history;
	}

	/**
	 * Same layout as setHistory but under the school-history keys, so the two lists never
	 * overwrite each other.
	 */
	public void setSchoolHistory(ArrayList<String> history) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(PreferencesValues.PRE_SCHOOL_HISTORY_SIZE, history.size());
		for (int i = 0; i < history.size(); i++) {
			edit.remove(PreferencesValues.PRE_SCHOOL_HISTORY + i);
			edit.putString(PreferencesValues.PRE_SCHOOL_HISTORY + i,
					history.get(i));
		}
		edit.commit();
	}

	public ArrayList<String> getSchoolHistory() {
		ArrayList<String> history = new ArrayList<String>(3);
		int size = sharedPreferences.getInt(
				PreferencesValues.PRE_SCHOOL_HISTORY_SIZE, 0);
		for (int i = 0; i < size; i++) {
			String name = sharedPreferences.getString(
					PreferencesValues.PRE_SCHOOL_HISTORY + i, "");
			history.add(name);
		}
		return history;
	}
	
	public void setUpdateTime(long updateTime) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putLong(PreferencesValues.UPDATE_TIME, updateTime);
		edit.commit();
	}

	public long getUpdateTime() {
		return sharedPreferences.getLong(PreferencesValues.UPDATE_TIME, 0);
	}
	
	public String getSchool() {
		return sharedPreferences.getString(
				PreferencesValues.SCHOOL, "");
	}
	
	public void setSchool(String school) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PreferencesValues.SCHOOL,school);
		edit.commit();
	}
	// 用户身份
		public void setIdentity(String state) {
			
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(PreferencesValues.IDENTITY, state);
			edit.commit();
		}
		// 用户身份
		public String getIdentity() {
			
			return sharedPreferences.getString(PreferencesValues.IDENTITY, "");
		}
}
