/*
 * Wraps one private preferences file that holds the session: user id, name, email, login flag,
 * user type and other app state, each behind a getter and a setter. Every setter commits at once,
 * so the value is on disk before the call returns. The password is kept only in a static field, so
 * all instances share it and it is lost when the process ends. DatabaseHandler reads the user id
 * and type from here on each query, and an empty id means the guest.
 */
package com.raltafen.surattextile.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raltafen.surattextile.DashboardActivity;

/** saves/retrieves the application preferences to the disk */
@SuppressLint("CommitPrefEdits") public class UsersessionmanagerPreferences {
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	Context context;

	public UsersessionmanagerPreferences(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(Constant_strings.App_prefs,Context.MODE_PRIVATE);
		// This single editor is reused by every setter and by logoutUser.
		this.prefsEditor = appSharedPrefs.edit();
		this.context=context;
	}

	public String getUserId() {
		// The empty default is what DatabaseHandler takes as no user, which switches it to the
		// guest rows.
		return appSharedPrefs.getString(Constant_strings.USER_ID, "");
	}

	public void setUserID(String user_id) {
		prefsEditor.putString(Constant_strings.USER_ID, user_id);
		prefsEditor.commit();
	}

	public String getUserName() {
		return appSharedPrefs.getString(Constant_strings.USER_NAME, "");
	}

	public void setUserName(String user_name) {
		prefsEditor.putString(Constant_strings.USER_NAME, user_name);
		prefsEditor.commit();
	}
	
	public String getUserEmail() {
		return appSharedPrefs.getString(Constant_strings.KEY_EMAIL, "");
	}
	
	public void setUserEmail(String user_email) {
		prefsEditor.putString(Constant_strings.KEY_EMAIL, user_email);
		prefsEditor.commit();
	}

	// The password is held in memory for this run only, never written to the preferences file;
	// setting it also drops a copy that an earlier version stored there.
	private static String password = "";

	public String getUserPassword() {
		return password;
	}
	
	public void setUserPassword(String password) {
		UsersessionmanagerPreferences.password = password;
		prefsEditor.remove(Constant_strings.KEY_PASSWORD);
		prefsEditor.commit();
	}

	public boolean getUserLogin() {
		// Defaults to false, so a fresh install reads as logged out.
		return appSharedPrefs.getBoolean(Constant_strings.IS_USER_LOGIN, false);
	}

	public void setUserLogin(boolean isLogin) {
		prefsEditor.putBoolean(Constant_strings.IS_USER_LOGIN, isLogin);
		prefsEditor.commit();
	}

	public String getUserType() {
		// The key is a literal rather than a Constant_strings value; DatabaseHandler pairs this
		// value with the user id in each user-scoped query.
		return appSharedPrefs.getString("usertype", "");
	}

	public void setUserType(String user_type) {
		prefsEditor.putString("usertype", user_type);
		prefsEditor.commit();
	}
	
	public String getLatestAppVersion() {
		return appSharedPrefs.getString("latest_app_version", "");
	}

	public void setLatestAppVersion(String appversion) {
		prefsEditor.putString("latest_app_version", appversion);
		prefsEditor.commit();
	}
	
	public String getTodayDate() {
		return appSharedPrefs.getString("today_date", "");
	}

	public void setTodayDate(String today_date) {
		prefsEditor.putString("today_date", today_date);
		prefsEditor.commit();
	}
	
	public void setBlockState(boolean blockState) {
		prefsEditor.putBoolean("blockState", blockState);
		prefsEditor.commit();
	}

	public boolean getBlockState() {
		// Unlike the other flags this defaults to true, so the block state reads as set until
		// false is stored.
		return appSharedPrefs.getBoolean("blockState", true);
	}
	
	public void setNewDate(String newdt) {
		// Appending "" turns a null argument into the text "null" instead of storing null.
		prefsEditor.putString("new_date", newdt + "");
		prefsEditor.commit();
	}

	public String getNewDate() {
		return appSharedPrefs.getString("new_date", "");
	}
	
	public boolean getThreadBool() {
		return appSharedPrefs.getBoolean("thread_bool", false);
	}
	
	public void setThreadBool(boolean threadBool) {
		prefsEditor.putBoolean("thread_bool", threadBool);
		prefsEditor.commit();
	}
	
	public void setMessageTitle(String msg_title) {
		prefsEditor.putString("message_title", msg_title);
		prefsEditor.commit();
	}

	public String getMessageTitle() {
		return appSharedPrefs.getString("message_title", "");
	}
	
	public void setMessageDesc(String msg_desc) {
		prefsEditor.putString("message_desc", msg_desc);
		prefsEditor.commit();
	}

	public String getMessageDesc() {
		return appSharedPrefs.getString("message_desc", "");
	}
	
	public void setMobileNo(String mobile_no) {
		prefsEditor.putString("mobile_no", mobile_no);
		prefsEditor.commit();
	}

	public String getMobileNo() {
		return appSharedPrefs.getString("mobile_no", "");
	}
	
	public void setCountryCode(String country_code) {
		prefsEditor.putString("country_code", country_code);
		prefsEditor.commit();
	}

	public String getCountryCode() {
		return appSharedPrefs.getString("country_code", "");
	}

	public void setCountryId(String countryid) {
		prefsEditor.putString("countryid", countryid);
		prefsEditor.commit();
	}

	public String getCountryId() {
		return appSharedPrefs.getString("countryid", "");
	}

	public String getIsFirstInstall() {
		// Defaults to "0" when never set; logoutUser carries this value across its clear.
		return appSharedPrefs.getString("FirstInstall", "0");
	}

	public void setIsFirstInstall(String FirstInstall) {
		prefsEditor.putString("FirstInstall", FirstInstall);
		prefsEditor.commit();
	}
	
	public String getIsInstallEntryDone() {
		// Also defaults to "0", but logoutUser does not keep it, so it reads "0" again after a
		// logout.
		return appSharedPrefs.getString("isInstallEntryDone", "0");
	}

	public void setIsInstallEntryDone(String isInstallEntryDone) {
		prefsEditor.putString("isInstallEntryDone", isInstallEntryDone);
		prefsEditor.commit();
	}

	public String getShippingAddress() {
		return appSharedPrefs.getString("shippingaddress", "");
	}
	
	public void setShippingAddress(String shippingaddress) {
		prefsEditor.putString("shippingaddress", shippingaddress);
		prefsEditor.commit();
	}

	// Clear user data and cart, then return to the dashboard
	public void logoutUser() {
		// Only the cart file used by MycartPreference is emptied; the wholesale cart preferences
		// are not touched here.
		try {
			MycartPreference mycartpreference=new MycartPreference(context);
			mycartpreference.clearCartArray();
			// The getter runs before commit, so it still sees the stored value; on commit the
			// editor applies clear first and then the put, so FirstInstall is the one key that
			// survives.
			prefsEditor.clear().putString("FirstInstall", getIsFirstInstall()); // the first run stays done
			prefsEditor.commit();
			// Resetting the static field clears the password for every instance at once.
			password = "";
			Intent i = new Intent(context,DashboardActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK lets the activity start from a context that is not an Activity; CLEAR_TOP
			// removes any activities above an existing dashboard.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starting Dashboard Activity
			context.startActivity(i);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
