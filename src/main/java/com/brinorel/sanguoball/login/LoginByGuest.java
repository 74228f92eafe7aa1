/*
 * Holds static, process-wide guest defaults, user id "1" and city code "010", which the setters
 * can replace.
 */
package com.brinorel.sanguoball.login;

public class LoginByGuest {
	public static String userId = "1";
	
	public static void setuserId(String u){
		userId=u;
	}
	
	
	
	public static String cityCode = "010";
	public static void setCityCode(String cityCode) {
		LoginByGuest.cityCode = cityCode;
	}
}
