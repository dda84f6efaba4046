/*
 * Shows the preference screen built from R.xml.settings and offers static getters that each read
 * one value from the app's default SharedPreferences, using the key constants declared here.
 * Getters read on every call and never write, so they return whatever the screen last saved. Text
 * settings default to an empty string, ID-like settings default to "0", and the sort setting maps
 * a stored index onto a column name.
 */
package com.altebex.samwaitersung;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity {
	/**
	 * These strings are the stored preference names; SeznamFragment reads "servername", "userid"
	 * and "druhid" through its own identical constants, so changing a value here would make that
	 * fragment read a different key.
	 */
	public static final String SERVER_NAME = "servername";
	public static final String USER_NAME = "username";
	public static final String USER_ID = "userid";
	public static final String DRUH_ID = "druhid";
	public static final String DOKLAD = "doklad";
	public static final String FIR = "fir";
	public static final String DOKMNO = "mnozstvo";
	public static final String DOKHOD = "hodnota";
	public static final String VYHRA = "vyhra";
	public static final String STOL = "cislostola";
	public static final String NICK_NAME = "nickname";
	public static final String MOJ_MAIL = "mojmail";
	public static final String DESC = ("desc");
	public static final String ORDER_BY = ("order_by");	
	public static final String USER_PSW = "userpsw";
	public static final String SDKARTA = "sdkarta";
	
	/**
	 * Positions matter: getOrderByColumn uses the stored ORDER_BY value as an index, so 0 is
	 * "pid", 1 is "name" and 2 is "price".
	 */
	protected static final String[] ORDER_BY_COLUMNS =
        { "pid", "name" ,"price"};
	
	    @Override
	    protected void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
	        // Loads the preference widgets from the settings XML, which binds them to the default
	        // SharedPreferences these getters read.
	        addPreferencesFromResource(R.xml.settings);
	    }

	    /**
	     * Stored and returned as a string, with "0" when never set, like the other ID-style
	     * getters below.
	     */
	    public static String getSDkarta(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(SDKARTA, "0");
	    }
	    
	    public static String getServerName(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(SERVER_NAME, "");
	    }
	    
	    public static String getNickName(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(NICK_NAME, "");
	    }
	    
	    public static String getMojMail(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(MOJ_MAIL, "");
	    }
	    
	    public static String getUserId(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(USER_ID, "0");
	    }
	    
	    public static String getDruhId(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(DRUH_ID, "0");
	    }
	    
	    public static String getFir(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(FIR, "0");
	    }
	    
	    public static String getDoklad(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(DOKLAD, "0");
	    }
	    
	    public static String getVyhra(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(VYHRA, "0");
	    }
	    
	    public static String getCislostola(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(STOL, "0");
	    }
	    
	    public static String getDokmno(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(DOKMNO, "0");
	    }
	    
	    public static String getDokhod(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(DOKHOD, "0");
	    }
	    
	    public static String getUserName(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(USER_NAME, "");
	    }
	    
	    public static String getUserPsw(Context ctx){
	    	return PreferenceManager.getDefaultSharedPreferences(ctx)
	    			.getString(USER_PSW, "");
	    }
	    
	    public static String getOrderByColumn(Context ctx) {
	        // The setting is kept as a string, so it is parsed first: "2" gives index 2 and
	        // returns "price". Text that is not a number makes Integer.valueOf throw, and any
	        // number outside 0 to 2 makes the array access throw.
	        int index = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(ctx)
	            .getString(ORDER_BY, "0"));
	        return ORDER_BY_COLUMNS[index];
	    }

	    /**
	     * When the setting was never saved, this returns true.
	     */
	    public static boolean getOrderDesc(Context ctx) {
	        return PreferenceManager.getDefaultSharedPreferences(ctx)
	            .getBoolean(DESC, true);
	    }
}
