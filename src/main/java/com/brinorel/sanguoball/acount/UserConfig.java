/*
 * Stores one user's settings in SharedPreferences, committing each setter right away.
 * Instance(context, userid) opens the file "accountInfo"+userid and rebinds the static
 * preferences, editor and userId on every call. Because the single returned object works through
 * those statics, all getters and setters act on the user passed to the most recent Instance call.
 * Instance must run before any getter or setter, since sp and editor start out null. setUserProf
 * unpacks a server profile reply into several of these keys in one pass.
 */
package com.brinorel.sanguoball.acount;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class	UserConfig {
    /**
     * Created once and reused; it holds no state of its own, only the statics below.
     */
    private static UserConfig _PersonalConfig;
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    /**
     * Last "userProfile" object passed to setUserProf; a failed lookup leaves the previous value.
     */
    public static JSONObject myprof=null;


    private static final String OPENID 		= "openId";
    private static final String THIRDPARTY_TYPE 		= "thirdparty_type";

    private static final String AUTOLOGIN 	= "autologin";
    private static final String NICKNAME 	= "nickname";
    public  static final String USER_ID 	= "userId";
    public static  final String USER_ACCOUNT = "userAccount";
    public static final String USER_PASSWORD = "password";
    private static final String REMEMBERPW 	= "rememberpw";

    public static final String FIRSTLOGIN 	= "firstlogin";
    public static final String ACCOUNTINFO 	= "accountInfo";

    private static final String IS_NEED_FANS_CARD 	= "need_fans_card";

    /**
     * userId
     */
    public static String userId = "";
    public static UserConfig Instance(Context context,String userid){
        // For userid "42" the file is "accountInfo42"; an empty userid opens "accountInfo".
        String spname=ACCOUNTINFO+userid;
        sp = context.getSharedPreferences(spname, Context.MODE_PRIVATE);
        editor = sp.edit();
        userId = userid;
        // sp and editor are reassigned before this check, so an instance obtained earlier now
        // reads and writes the new user's file.
        if(_PersonalConfig == null){
            _PersonalConfig = new UserConfig();
        }
        return _PersonalConfig;
    }

    public void setUserProf(JSONObject obj) {
        try {
            // getJSONObject throws when "userProfile" is missing or not an object; the catch below
            // then swallows it and no key is written.
            myprof = obj.getJSONObject("userProfile");

            if(myprof!=null){
                if(myprof.has("userName")){
                    setUserName(myprof.getString("userName"));
                }

                // A missing userPicUrl stores an empty string and clears the old picture, whereas
                // a missing userName keeps the stored one.
                if(myprof.has("userPicUrl")){
                    setUserPic(myprof.getString("userPicUrl"));
                }
                else {
                    setUserPic("");
                }


                if(myprof.has("accountType")){
                    // An accountType of 0 is stored as third party true; every other value stores
                    // false.
                    setThirdParty(myprof.getInt("accountType") == 0);
                }

                if(myprof.has("userAccount")){
                    setUserAccount(myprof.getString("userAccount"));
                }

                // The encrypted password from the server is kept under the "password" key.
                if(myprof.has("cryptPasswd")){
                    setUserPassword(myprof.getString("cryptPasswd"));
                }

                // Writes the static userId set by Instance, not a value read from the profile.
                setUserId(userId);
                // optString yields an empty string when nickName is absent, so an older nickname
                // is overwritten.
                setUserNickName(myprof.optString("nickName"));
                setFirstLogin(false);
                setRememberPW(true);
                setAutoLogin(true);
            }

        } catch (Exception e) {
            // Each setter has already committed, so a failure partway through leaves the keys
            // written before it in place.
            e.printStackTrace();
        }
    }

    public void setIsNeedFansCard(boolean flag) {
        editor.putBoolean(IS_NEED_FANS_CARD, flag);
        editor.commit();
    }
    public void setUserName(String name){
        editor.putString("userName", name);
        editor.commit();
    }
    public String getUserName(){
        return sp.getString("userName", "");
    }

    public void setSchoolName(String school_name){
        editor.putString("schoolName", school_name);
        editor.commit();
    }
    public String getSchoolName(){
        return sp.getString("schoolName", "");
    }

    public boolean getIsNeedFansCard() {

        // Defaults to true when the flag was never stored.
        return sp.getBoolean(IS_NEED_FANS_CARD, true);
    }

    public void setShowCreatCardTimes(int times) {
        editor.putInt("ShowCreatCardTimes", times);
        editor.commit();
    }

    public int getShowCreatCardTimes() {
        return sp.getInt("ShowCreatCardTimes", 0);
    }

    public void setselectSchooltimes(int times) {
        editor.putInt("selectSchooltimes", times);
        editor.commit();
    }

    public int getselectSchooltimes() {
        return sp.getInt("selectSchooltimes", 0);
    }



    public void setFirstSelectOrg(boolean isFirst) {
        editor.putBoolean("firstSelectOrg", isFirst);
        editor.commit();
    }

    public boolean getFirstSelectOrg() {
        return sp.getBoolean("firstSelectOrg", false);
    }

    public void setFirstLogin(boolean first) {
        editor.putBoolean(FIRSTLOGIN, first);
        editor.commit();
    }

    public boolean getFirstLogin() {
        // Defaults to true for a new file; setUserProf stores false after a profile is loaded.
        return sp.getBoolean(UserConfig.FIRSTLOGIN, true);
    }

    public void setRememberPW(boolean bl) {
        editor.putBoolean(REMEMBERPW, bl);
        editor.commit();
    }

    public boolean getRememberPW() {
        return sp.getBoolean(REMEMBERPW, false);
    }

    public void setAutoLogin(boolean bl) {
        editor.putBoolean(AUTOLOGIN, bl);
        editor.commit();
    }

    public boolean getAutoLogin() {
        return sp.getBoolean(AUTOLOGIN, false);
    }

    public void setUserId(String id) {
        editor.putString(USER_ID, id);
        editor.commit();
    }

    public String getUserId() {
        return sp.getString(USER_ID, "");
    }

    public void setUserNickName(String nickname) {
        editor.putString(NICKNAME, nickname);
        editor.commit();
    }


    public String getUserNickName() {
        return sp.getString(NICKNAME, "");
    }


    public void setUserAccount(final String account) {
        editor.putString(USER_ACCOUNT, account);
        editor.commit();
    }

    public String getUserAccount() {
        return sp.getString(USER_ACCOUNT, "");
    }


    /**
     * Writes key "openId", which is a separate entry from the "OpenId" key used by setOpenId
     * below.
     */
    public void setUserOpenId(String openId) {
        editor.putString(OPENID, openId);
        editor.commit();
    }

    public String getUserOpenId() {
        return sp.getString(OPENID, "");
    }

    public void setUserPassword(String password) {
        editor.putString(USER_PASSWORD, password);
        editor.commit();
    }

    public String getUserPassword() {
        return sp.getString(USER_PASSWORD, "");
    }

    public void setUserPic(String pic) {

        editor.putString("pic", pic);
        editor.commit();
    }

    public String getUserPic() {
        return sp.getString("pic", "");
    }


    public void setThirdPartyUserPic(String pic) {
        editor.putString("ThirdPartyUserPic", pic);
        editor.commit();
    }

    public String getThirdPartyUserPic() {
        return sp.getString("ThirdPartyUserPic", "");
    }


    //城市
    public void setcityCode(String code) {
        editor.putString("city", code);
        editor.commit();
    }

    public String getcityCode() {
        // Returns "010" when no city has been stored.
        return sp.getString("city", "010");
    }


    public void setThirdParty(boolean isThirdParty) {
        editor.putBoolean("ThirdParty", isThirdParty);
        editor.commit();
    }

    public boolean getThirdParty() {
        return sp.getBoolean("ThirdParty", false);
    }

    public void setOpenId(String openId) {
        editor.putString("OpenId", openId);
        editor.commit();
    }
    public String getOpenId() {
        return sp.getString("OpenId", "");
    }
    /**
     * Wipes every key in the current user's file, password included; the static userId and myprof
     * keep their values.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
