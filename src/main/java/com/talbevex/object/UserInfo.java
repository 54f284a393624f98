/*
 * Holds one user's identity, account and permission data in public fields that callers read and
 * write directly. Every field has a preset value: strings start as "", most flags as false,
 * accountTypeID as 1 and nonBillable as true. No method checks or links the fields.
 */
package com.talbevex.object;

public class UserInfo {
	public String uesrID = "";
	public String userName = "";
	public String accountNo = "";
	public Boolean isAdmin = false;	
	public Integer accountTypeID = 1;
	public String userType = "";
	public Boolean havePermission = false;	
	public Boolean isAccountAdmin = false;	
	public Boolean isProjectAdmin = false;	
	public Boolean isTranslate = false;	
	public Boolean isNonTranslation = false;	
	public Boolean apiAccessPermission = false;		
	public Boolean webAccessPermission = false;		
	public String apiPermissionScope = "";
	public String webPermissionScope = "";
	public String accountPermissionScope = "";
	public String translatePermissionScope = "";
	public String nonTranslatePermissionScope = "";
	public String accountUserStatusCode = "";
	public String accountStatusCode = "";
	public String allowedDomainCodes  = "";
	public String allowedIndustryDomainCodes = "";
	public Boolean nonBillable = true;
	public String accountdefaultpriority = "";
}
