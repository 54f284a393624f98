/*
 * Holds static string fields for the signed-in account and user, each starting as "" and shared by
 * all code using this class.
 */
package com.talbevex.info;

public class Login {
	public static String companyId = ""; 
	public static String userId = "";		
	public static String userName = "";		
	public static String password = "";		
	public static String accountNo = "";		
	public static String accountName = "";		
	public static String accountTypeId = "";		
	public static String accountTypeName = "";
	public static String accountFolder = "";
}
