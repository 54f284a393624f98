/*
 * Account2 reads account, user, project and domain data over JDBC. It uses two DB holders: db for
 * the main tables and dbliferay for the user_ login table. Each public method opens a connection
 * from a holder's connectionString and builds SQL by appending optional conditions with matching
 * placeholders. It copies every result row into a HashMap keyed by the lowercase column label,
 * closes its resources and returns the rows or a value taken from them. The login path first turns
 * a screen name and password into a user id from dbliferay, then finds the matching accountuser
 * row in the main database; getPermission folds that row into a UserInfo. Errors usually go
 * through db.writeError and the exception it returns is rethrown, but getDefaultLogTranslationStep
 * and getDecompoundByDomain return false instead.
 */
package com.talbevex.util;

import com.talbevex.info.DB;
import com.talbevex.object.UserInfo;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class Account2{
	/**
	 * The two keys handed to DB to locate the main database's settings; both are fixed and every
	 * query on db uses them.
	 */
	private String lookupKey1 ="ConnectionStrings";
	private String lookupKey2 ="aov3";
	
	/**
	 * The same kind of key pair, used to build dbliferay, the holder whose connection string
	 * reaches the user_ login table.
	 */
	private String lookupKey1_liferay ="ConnectionStrings";
	private String lookupKey2_liferay ="Liferay";
	
	/**
	 * Connection shared by logIn, the three-argument getUserPermission, validateKey,
	 * validateAccountno, getDomainDetail, getDecompoundByDomain, getTechnology and
	 * getClassAndPropertyBag. Each of these replaces it on entry and closes it on exit, so on one
	 * instance these calls share a single connection slot; the other methods keep their connection
	 * in a local variable instead.
	 */
	private Connection oConn = null;
	/**
	 * Holder for the main database: supplies connectionString and connectionTimeout, rewrites SQL
	 * through prepareQuery and turns caught exceptions into the ones rethrown via writeError.
	 */
	private DB db = null;
	private DB dbliferay = null;
	
	/* Constructor */			
	public Account2() throws Exception
	{
		// Both holders are built from their key pairs alone; any failure inside DB escapes the
		// constructor, so no half-built Account2 is returned.
		this.db = new DB(this.lookupKey1,this.lookupKey2);
		this.dbliferay = new DB(this.lookupKey1_liferay,this.lookupKey2_liferay);
	}
	
	/**
	 * Same two holders, but the ServletContext is passed to DB as well.
	 */
	public Account2(ServletContext application) throws Exception
	{
		this.db = new DB(this.lookupKey1,this.lookupKey2,application);
		this.dbliferay = new DB(this.lookupKey1_liferay,this.lookupKey2_liferay,application);
	}
	
	
	/**
	 * Same two holders, with both the ServletContext and a properties path passed on to DB.
	 */
	public Account2(ServletContext application,String pathDBProperties) throws Exception
	{
		this.db = new DB(this.lookupKey1,this.lookupKey2,application,pathDBProperties);
		this.dbliferay = new DB(this.lookupKey1_liferay,this.lookupKey2_liferay,application,pathDBProperties);
	}
		
	/**
	 * Logs in through Liferay and returns the matching account user id.
	 * @param userName
	 * @param passWord
	 * @return the account user id, or an empty string if none matches
	 * @throws Exception
	 */
	public String logIn(String userName, String passWord) throws Exception
	{
		//---Validate AOV account---//
		String userLiferay = getUserIDLiferay(userName,passWord);
		
		// The login lookup above has already run and, on a miss, left userLiferay as an empty
		// string, which is still bound below as the query parameter.
		ResultSet oResultSet = null;
		
		//--Declaration
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		
		//--Create Connection
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		// The connection is opened on the line above, outside the try, so a failure to connect
		// reaches the caller directly without passing through db.writeError.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{			
			
			// Finds the account user linked to the id that came back from the dbliferay database;
			// the id is bound as text.
			sCommandText = " SELECT id  FROM accountuser a where userliferayid=? ;";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			PreparedStatement oStatement = null;
			oStatement =  this.oConn.prepareStatement(sCommandText);
			oStatement.setString(1, userLiferay);
			oResultSet = oStatement.executeQuery();
			
			// The column count is read once and reused for every row, and labels are lowercased,
			// which is why the row is later read with the key "id".
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				} 
				
				alData.add(oRow);				
			}			
		
			// Resources are closed on the success path before the result is built; the finally
			// block closes the result set and connection again, which JDBC treats as a no-op for
			// objects that are already closed.
			if(oStatement != null)
				oStatement.close();

			if(oResultSet != null) 
				oResultSet.close();

			if(this.oConn != null) 
				this.oConn.close();			
	
			// If several rows match, each pass overwrites userID, so the last row wins: rows with
			// ids 5 then 9 return "9". A null id would throw a NullPointerException, which the
			// catch passes to writeError.
			if(alData.size() != 0)
			{
				String userID = "";
				for(int i=0; i < alData.size(); i++){						
					HashMap<String, Object> oRow = alData.get(i);
				
					userID =  oRow.get("id").toString();
				}
				return userID;
			}
			else{
				return "";
			}
		}
		catch(Exception e)
		{			
			// Callers receive whatever exception writeError returns, not necessarily the one
			// caught here.
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			// Runs on every exit, including after the returns above, so a failed query still
			// releases its result set and the shared connection.
			if(oResultSet != null) 
				oResultSet.close();

			if(this.oConn != null) 
				this.oConn.close();
		}			
	}
	
	/**
	 * Matches screenName and password_ exactly against the user_ table of the dbliferay database
	 * and returns the userid as a string, or an empty string when nothing matches. The password is
	 * bound as given, with no transformation in this code. The SQL text is passed through
	 * this.db's prepareQuery, while the connection itself comes from dbliferay.
	 */
	private String getUserIDLiferay(String userName,String passWord) throws Exception
	{		
		
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement = null;
		//--Declaration		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		Connection oConn=null;
		
		// Unlike logIn, the connection is opened inside the try, so connection failures here also
		// go through db.writeError.
		try
		{
			//--Create Connection
			oConn = DriverManager.getConnection(this.dbliferay.connectionString);
			DriverManager.setLoginTimeout(dbliferay.connectionTimeout);
			
			sCommandText = " SELECT userid FROM user_ u where screenName=? and password_=?";
			// This is this.db's prepareQuery, not dbliferay's; only the connection string comes
			// from dbliferay.
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, userName);
			rsStatement.setString(2, passWord);			
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			

			// Each object is nulled after closing so the finally block skips it; close failures in
			// finally are swallowed so they cannot hide the exception already being thrown.
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement != null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oConn != null) 
			{
				oConn.close();
				oConn = null;
			}
							
			// As in logIn, the last matching row's userid is the one returned; for example, two
			// rows with userid 100 and 200 yield "200".
			if(alData.size() != 0)
			{
				String userID = "";
				for(int i=0; i < alData.size(); i++){						
					HashMap<String, Object> oRow = alData.get(i);
				
					userID =  oRow.get("userid").toString();
				}
				return userID;
			}
			else{
				return "";
			}			
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
					
				oResultSet = null;				
			}	
			if(rsStatement != null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oConn != null) 
			{
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				
				oConn = null;
			}
		}			
	}
		
	/**
	 * Permission for user to login.
	 * @param userName
	 * @param passWord
	 * @param lsUserId
	 * @return
	 * @throws Exception
	 */ 
	public UserInfo getPermission(String userName, String passWord,String lsUserId) throws Exception
	{
		
		// havePermission starts true and is only cleared when the query succeeds but returns no
		// rows.
		UserInfo userInfo = new UserInfo();		
		boolean permission = true;  
		HashMap<String, Object> oRow = null;
		// If neither lsUserId nor the login resolves to an id, getUserPermission throws "Username
		// or password invalid.", and that exception leaves this method instead of producing a
		// UserInfo with havePermission false.
		ArrayList<HashMap<String,Object>> dtOut = getUserPermission(userName,passWord,lsUserId);
		
		if(dtOut != null && dtOut.size() != 0)
		{
			// Every field is overwritten on each row, so with several rows the UserInfo reflects
			// the last one.
			for(int i = 0; i < dtOut.size(); i++)
			{
				oRow = dtOut.get(i);					
				
				// chkStrObj maps null and blank values to an empty string, so these fields are
				// never null.
				userInfo.uesrID = chkStrObj(oRow.get("id")); 
				userInfo.userName = chkStrObj(oRow.get("username")); 
				// A null accounttypeid defaults to 1; otherwise its text form is parsed, so a Long
				// 3 gives 3, and a non-numeric value throws NumberFormatException out of this
				// method.
				userInfo.accountTypeID = oRow.get("accounttypeid")== null? 1 : Integer.parseInt(oRow.get("accounttypeid").toString());
				userInfo.userType = chkStrObj(oRow.get("usertypename"));
				userInfo.accountNo = chkStrObj(oRow.get("accountno"));
				userInfo.accountStatusCode = chkStrObj(oRow.get("accountstatuscode"));
				userInfo.accountUserStatusCode = chkStrObj(oRow.get("accountuserstatuscode"));
				userInfo.allowedDomainCodes = chkStrObj(oRow.get("alloweddomaincodes"));
				userInfo.allowedIndustryDomainCodes = chkStrObj(oRow.get("allowedindustrydomaincodes"));
				userInfo.accountdefaultpriority = chkStrObj(oRow.get("defaultpriority"));
				// chkBoolObj parses the value's text with Boolean.valueOf: a Boolean true prints
				// "true" and reads as true, but a value returned as the Integer 1 prints "1" and
				// reads as false.
				userInfo.isAccountAdmin = chkBoolObj(oRow.get("isaccountadmin"));
				userInfo.isProjectAdmin = chkBoolObj(oRow.get("isprojectadmin"));
				userInfo.isTranslate = chkBoolObj(oRow.get("istranslate"));
				userInfo.isNonTranslation = chkBoolObj(oRow.get("isnontranslation"));
				userInfo.apiAccessPermission = chkBoolObj(oRow.get("apiaccesspermission"));
				userInfo.webAccessPermission = chkBoolObj(oRow.get("webaccesspermission"));
				
			}
		}
		else {			
			// Reached when the user query ran but found no active matching row, or returned null.
			permission = false;
		}
		
		userInfo.havePermission = permission;
		
		return userInfo;
	}
	
	/*
	 * Select user info by user id, or by Liferay login when no user id is given
	 */
	public ArrayList<HashMap<String,Object>> getUserPermission(String userName, String passWord,String lsUserId) throws Exception{
		String userLiferayId = "";
		String userId = ""; 
		// A non-blank lsUserId takes precedence, and the login lookup is skipped; userName and
		// passWord are then ignored.
		if(!IsEmpty(lsUserId)){
			userId = lsUserId;
		}else{
			userLiferayId = getUserIDLiferay(userName,passWord);
		}
		
		boolean bPass = false;
		// Exactly one of the two ids is non-empty past this check. The throw sits before the try,
		// so this message reaches the caller without passing through db.writeError.
		if(userLiferayId.length() == 0 && userId.length() == 0)
		{			
			bPass = true;
			throw new Exception("Username or password invalid.");
		}
		
		ResultSet oResultSet = null;

		PreparedStatement rsStatement = null;
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		
		//--Create Connection
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		// As in logIn, the connection is opened above and outside the try, so a connection failure
		// is not logged through writeError.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{			
			
			sCommandText = "SELECT au.accountno,au.id,username,usertypeid,isaccountadmin, ";
			sCommandText += "isprojectadmin,istranslate,apiaccesspermission,webaccesspermission, ";
			sCommandText += "isnontranslation,au.accountuserstatuscode, a.accountstatuscode ";
			sCommandText += ",au.alloweddomaincodes, au.allowedindustrydomaincodes ";
			sCommandText += ",a.accounttypeid, att.accounttypename,ut.usertypename, a.defaultpriority ";
			sCommandText += "FROM accountuser au ";
			sCommandText += "inner join account a on au.accountno = a.accountno ";
			sCommandText += "inner join accounttype att on a.accounttypeid = att.id ";
			sCommandText += "inner join usertypes ut on au.usertypeid = ut.id ";
			// The first placeholder is bound to the int 1 below, so only users whose
			// accountuserstatuscode is 1 are returned.
			sCommandText += "where accountuserstatuscode = ? ";
			// Only one of these two conditions is ever appended, because only one id was filled in
			// above.
			if(!IsEmpty(userLiferayId)){
				sCommandText += "and userliferayid= ?";
			}
			if(!IsEmpty(userId)){
				sCommandText += "and au.id= ?";
			}
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			// Placeholders are numbered in the order their conditions were appended; with userId
			// "42": position 1 gets status 1 and position 2 gets 42.
			int p =1;
			rsStatement.setInt(p++, 1);
			if(!IsEmpty(userLiferayId)){
				// Long.valueOf throws NumberFormatException for a non-numeric id; the catch logs
				// it through writeError and rethrows.
				rsStatement.setLong(p++, Long.valueOf(userLiferayId));
			}
			if(!IsEmpty(userId)){
				rsStatement.setLong(p++, Long.valueOf(userId));
			}
			
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			
			
			// Rows are keyed by lowercase column labels such as "accounttypeid" and
			// "usertypename", which are the keys getPermission reads. The finally block closes the
			// statement, result set and shared connection after this return.
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = e;
			
			// bPass can only be true after the method has already thrown before the try, so every
			// exception caught here is passed to db.writeError.
			if(!bPass)
			{
				e1 = this.db.writeError(e1);
			}
					
			throw e1;
		}
		finally
		{
			// Closes the statement here as well as the result set and connection; close failures
			// in this block are not caught and would propagate.
			if(oResultSet != null) 			
				oResultSet.close(); 			

			if(rsStatement != null) 			
				rsStatement.close(); 			
			
			if(this.oConn != null) 
				this.oConn.close();
		}
	}
	
	/*
	 * Select user info by user id
	 */
	public ArrayList<HashMap<String,Object>> getUserPermission(String userID) throws Exception
	{		
		// This overload selects by accountuser id only, with no status filter and no joins; the id
		// is bound as text, and an empty list means no user has that id.
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement = null;
		//--Declaration		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		Connection oConn=null;
		
		try
		{
			//--Create Connection
			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// The columns differ from the three-argument overload: accounttypecode comes from
			// accountuser, and there are no status, domain or type-name columns.
			sCommandText = " SELECT accountno,id,username,accounttypecode,isaccountadmin,isprojectadmin,istranslate,apiaccesspermission,webaccesspermission,isnontranslation  FROM accountuser where  id=?";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, userID);
			
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			

			// Resources are closed and nulled on success so the finally block, which swallows
			// close errors, has nothing left to close.
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement != null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oConn != null) 
			{
				oConn.close();
				oConn = null;
			}
							
			return alData;		
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
					
				oResultSet = null;				
			}	
			if(rsStatement != null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oConn != null) 
			{
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				
				oConn = null;
			}
		}			
	}
	
	//not implemented; always returns false
	public boolean isAdmin(String userName,String passWord) throws Exception{
		
		return false;
		 
	}
	/**
	 * Get company name list.     
	 * @throws Exception
	 */
	public ArrayList<HashMap<String,Object>> getAccountDetail(String accountNo)throws Exception
	{		
		// Lists account numbers with their shortname, returned under the key "accountname"; a
		// blank accountNo adds no WHERE clause, so every account is returned.
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement =null;
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn=null;
		
		try
		{
			//--Create Connection
			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// Each fragment starts with a space because the pieces are concatenated with no
			// separator.
			sCommandText += " select distinct a.accountno, a.shortname accountname ";
			sCommandText += " FROM account a ";
			if(!IsEmpty(accountNo)){
				sCommandText += " Where a.AccountNo=?";
			}	
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			if(!IsEmpty(accountNo)){
				// accountNo is parsed as an int, so a value such as "A12" throws
				// NumberFormatException, which is logged through writeError and rethrown.
				rsStatement.setInt(1, Integer.valueOf(accountNo));
			}
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			 
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}		
			
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oConn != null) 
			{
				oConn.close();
				oConn = null;
			}
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oConn != null) 
			{
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				
				oConn = null;
			}
		}			
	}
	
	/**
	 * Get account user list.
	 * @param accountNo
	 * @param projectNo
	 * @param userName
	 * @param accountTypeCode
	 * @param accountUserStatusCode
	 * @throws Exception
	 */
	public ArrayList<HashMap<String,Object>> getAccountUserList(String accountNo, String projectNo, String userName, String accountTypeCode, String accountUserStatusCode)throws Exception
	{		
		// Every filter is optional and is applied only when its argument is non-blank; the numeric
		// filters are parsed as ints and username is matched as text. Rows are sorted by username.
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement =null;
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn=null;
		
		try
		{
			//--Create Connection
			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText += " SELECT a.id,a.username ,a.accountno,at.shortname accountname, ";
			sCommandText += " accounttypecode,a.prefix,a.firstname,a.familyname,a.title,a.street,";
			sCommandText += " a.city,a.province,a.postalcode,a.country,a.phone,a.mobile,a.email,a.skype ";
			sCommandText += " ,a.msn,a.yahoo,a.gtalk,a.description,defaultlanguagepaircode,defaultdomaincode ";
			// Builds a label such as "12-EN-FR" from pair code 12, source abbreviation EN and
			// target abbreviation FR, with an empty string in place of any null variant. CONCAT
			// yields NULL if any other part is NULL, for example when no domain matched.
			sCommandText += " , concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,ifnull(d.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(d.targetlanguagevariant,'')) defaultlanguagepairname ";		
			// With no matched domain the label is an empty string; otherwise it is the code and
			// name, for example "7-Legal".
			sCommandText += " , case when d.domaincode is null then '' else concat(cast(d.domaincode as char(10)),'-',d.domainname) end defaultdomainname ";
			sCommandText += " , ifnull(d.domainname,'') domainname ";
			sCommandText += " , ifnull(d.versionno,'') versionno ";
			sCommandText += " , lp.sourcelanguagecode, lp.targetlanguagecode ";
			sCommandText += " , TRIM(concat(a.prefix, ' ',a.firstname, ' ',a.familyname)) accountusername ";
			sCommandText += " , ifnull(a.alloweddomaincodes,'') alloweddomaincodes, ifnull(a.allowedindustrydomaincodes,'') allowedindustrydomaincodes ";
			sCommandText += " FROM accountuser a ";
			sCommandText += " inner join account at on at.accountno=a.accountno ";
			// The domain must match on both the default domain code and the default language pair;
			// if either differs, all domain, pair and language columns come back null while the
			// user row is kept.
			sCommandText += " left outer join domain d on d.domaincode=a.defaultdomaincode and d.languagepaircode=a.defaultlanguagepaircode ";     //target domain references languagepaircode
			sCommandText += " left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";			 
			// The project join is added only when projectNo is given; it links projects by
			// account, and the projectno condition below narrows it to that one project.
			if(!IsEmpty(projectNo)){
				sCommandText += " inner join project p on p.accountno=a.accountno ";
			}	
			// "Where 1=1" lets every optional condition start with "and", whichever ones are
			// present.
			sCommandText += " Where 1=1 ";
			if(!IsEmpty(accountNo)){
				sCommandText += " and a.accountno=?";
			}
			if(!IsEmpty(projectNo)){
				sCommandText += " and p.projectno=?";
			}
			if(!IsEmpty(userName)){
				sCommandText += " and a.username=?";
			}
			if(!IsEmpty(accountTypeCode)){
				sCommandText += " and a.accounttypecode=?";
			}
			if(!IsEmpty(accountUserStatusCode)){
				sCommandText += " and a.accountuserstatuscode=?";
			}
			sCommandText += "  order by a.username ";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			// Binding order must follow the order the conditions were appended: account, project,
			// username, account type, status. For example, userName "user1" with status "1" binds
			// position 1 to "user1" and position 2 to 1.
			int p =1;
			if(!IsEmpty(accountNo)){
				rsStatement.setInt(p++, Integer.valueOf(accountNo));
			}
			if(!IsEmpty(projectNo)){
				rsStatement.setInt(p++, Integer.valueOf(projectNo));
			}
			if(!IsEmpty(userName)){
				rsStatement.setString(p++, userName);
			}
			if(!IsEmpty(accountTypeCode)){
				rsStatement.setInt(p++, Integer.valueOf(accountTypeCode));
			}
			if(!IsEmpty(accountUserStatusCode)){
				rsStatement.setInt(p++, Integer.valueOf(accountUserStatusCode));
			}
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			
			
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oConn != null) 
			{
				oConn.close();
				oConn = null;
			}
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oConn != null) 
			{
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				
				oConn = null;
			}
		}			
	}
	
	/**
	 * Get Account Project List
	 * @param accountNo
	 * @param projectNo
	 * @param projectTypeCode
	 * @param projectStatusCode
	 * @throws Exception
	 */
	public ArrayList<HashMap<String,Object>> getAccountProjectList(String accountNo, String projectNo,String projectTypeCode,String projectStatusCode)throws Exception
	{		 
		// Lists projects with status, type and creator/updater usernames; each of the four filters
		// is optional and is applied only when non-blank. Rows are ordered by account, then
		// project number.
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement = null;
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn=null;
		
		try
		{
			//--Create Connection
			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// The combined label joins the number and folder name with a hyphen, so project 15
			// with folder "Manuals" becomes "15-Manuals".
			sCommandText += " SELECT p.projectno,p.foldername projectname, CONCAT(p.projectno,'-',p.foldername) project, ";
			sCommandText += " p.projectstatuscode, ps.projectstatusname, p.description, p.projecttypecode,";
			sCommandText += " pt.projecttypename,p.createddate,p.createdby,p.updateddate,"; 
			sCommandText += " p.updatedby,m1.username createdbyusername,m2.username updatedbyusername ";
			sCommandText += " FROM project p ";
			// Outer joins keep a project whose creator, updater, type or status row is missing;
			// those name columns are then null.
			sCommandText += " left outer join accountuser m1 on p.createdby=m1.id ";
			sCommandText += " left outer join accountuser m2 on p.updatedby=m2.id ";
			sCommandText += " left outer join projecttype pt on pt.projecttypecode=p.projecttypecode ";
			sCommandText += " left outer join projectstatus ps on ps.projectstatuscode=p.projectstatuscode";
			sCommandText += " Where 1=1 ";
			if(!IsEmpty(accountNo)){
				sCommandText += " AND p.AccountNo = ?";
			}
			if(!IsEmpty(projectNo)){
				sCommandText += " AND p.projectno=? ";
			}
			if(!IsEmpty(projectTypeCode)){
				sCommandText += " AND p.projecttypecode=? ";
			}
			if(!IsEmpty(projectStatusCode)){
				sCommandText += " AND p.projectstatuscode=? ";
			}
			sCommandText += " ORDER BY p.AccountNo, p.ProjectNo ";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement(sCommandText);
			// Placeholder positions follow the append order: account, project, type, status. Each
			// value is parsed as an int, and non-numeric text throws.
			int p =1;
			if(!IsEmpty(accountNo)){
				rsStatement.setInt(p++, Integer.valueOf(accountNo));
			}
			if(!IsEmpty(projectNo)){
				rsStatement.setInt(p++, Integer.valueOf(projectNo));
			}
			if(!IsEmpty(projectTypeCode)){
				rsStatement.setInt(p++, Integer.valueOf(projectTypeCode));
			}
			if(!IsEmpty(projectStatusCode)){
				rsStatement.setInt(p++, Integer.valueOf(projectStatusCode));
			}
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			 
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			
			
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oConn != null) 
			{
				oConn.close();
				oConn = null;
			}
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oConn != null) 
			{
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				
				oConn = null;
			}
		}			
	}
	
	/**
	 * Get permission for account and project
	 * @param userName
	 * @param accountNo
	 * @param projectNo
	 * @return
	 * @throws Exception
	 */
	public boolean getPermissionUnderAccountProject(String userName, String accountNo, String projectNo )throws Exception
	{
		// Returns true when at least one accountuser row meets every given condition. With all
		// three arguments blank there is no condition at all, so the result is true whenever the
		// accountuser table has any row.
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement = null;
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oCon=null;
		
		try
		{
			//--Create Connection
			oCon = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText += " SELECT a.accountno FROM accountuser a ";
			// The project join is added only for a non-blank projectNo, so the project must belong
			// to the same account as the user.
			if(!IsEmpty(projectNo)){
				sCommandText += " inner join project p on p.accountno=a.accountno";
			}
			sCommandText += " where 1=1";					
			if(!IsEmpty(accountNo)){ 
				sCommandText += " and a.accountno=? ";
			}
			if(!IsEmpty(userName)){
				sCommandText += " and a.username=? "; 
			}			 
			if(!IsEmpty(projectNo)){
				sCommandText += " and p.projectno=?"; 
			}			
			sCommandText = this.db.prepareQuery(sCommandText);
			
			rsStatement = oCon.prepareStatement(sCommandText);
			// Positions follow the append order: account, username, project. With accountNo "3"
			// and userName "user1", position 1 gets 3 and position 2 gets "user1".
			int p =1;
			if(!IsEmpty(accountNo)){ 
				rsStatement.setInt(p++, Integer.valueOf(accountNo));
			}
			if(!IsEmpty(userName)){
				rsStatement.setString(p++, userName); 
			}			 
			if(!IsEmpty(projectNo)){ 
				rsStatement.setInt(p++, Integer.valueOf(projectNo));
			}			
			 
			oResultSet = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			 
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				
				alData.add(oRow);				
			}			
			
			if(oResultSet != null) 
			{
				oResultSet.close();
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				rsStatement.close();
				rsStatement = null;
			}
			if(oCon != null) 
			{
				oCon.close();
				oCon = null;
			}
			
			// Only the row count matters; the fetched account numbers are not read.
			if(alData.size()!=0)
			{
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				
				oResultSet = null;
			}	
			if(rsStatement !=null) 
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oCon != null) 
			{
				try {
					oCon.close();
				} catch (SQLException e) {
				}
				
				oCon = null;
			}
		}			
	}	
		

	/**
	 * Create Account Project (not implemented)
	 * @param accountNo
	 * @param projectName
	 * @param description
	 * @param comment
	 */
	public void createAccountProject(String accountNo,String projectName,String description,String comment)
	{	
	}
	
	/**
	 * Edit Account Project (not implemented)
	 * @param accountNo
	 * @param projectNo
	 * @param projectName
	 * @param description
	 * @param comment
	 */
	public void editAccountProject(String accountNo,String projectNo,String projectName,String description,String comment)
	{
		
	}

	/**
	 * Returns an empty string for null or whitespace-only values, and otherwise the untrimmed
	 * text, so " A " is returned as " A ".
	 */
	private String chkStrObj(Object object)
	{
		if(object == null)
			return "";
		
		if(object.toString().trim().length() == 0)
			return "";			
		
		return object.toString();
	}
	
	/**
	 * Returns 0 for null or whitespace-only values; other text goes to Integer.parseInt, which
	 * throws NumberFormatException for input such as "1.5", and nothing here catches it.
	 */
	private int chkIntObj(Object object)
	{
		if(object == null)
			return 0;
		
		if(object.toString().trim().length() == 0)
			return 0;			
		
		return Integer.parseInt(object.toString());
	}
	
	/**
	 * Null or blank gives false; otherwise the text goes through Boolean.valueOf, so "TRUE" gives
	 * true and "yes" or "1" gives false. Anything thrown is passed to writeError and also yields
	 * false.
	 */
	private Boolean chkBoolObj(Object object) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException
	{
		try
		{
			if(object == null)
				return false;
			
			if(object.toString().trim().length() == 0)
				return false;			
			
			return Boolean.valueOf(object.toString());
		}
		catch(Exception e)
		{
			this.db.writeError(e);
			
			return false;
		}
	}
	
	/**
	 * True for null or whitespace-only input, so both "" and "  " count as empty while "0" does
	 * not; every optional SQL condition in this class depends on this test.
	 */
	private boolean IsEmpty(Object object) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException
	{
		try
		{
			if(object == null)
				return true;
			
			if(object.toString().trim().length() == 0)
				return true;			
			
			return false;
		}
		catch(Exception e)
		{
			this.db.writeError(e);
			
			return false;
		}
	}
	
	
	//--validation function 
	public ArrayList<HashMap<String, Object>> validateKey(String key,String accountno) throws Exception
	{		
		// Returns the id and restapikey of accountuser rows whose key and account number both
		// match, with both values bound as text; an empty list means no match.
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		// The connection is opened before the try, so a connection failure is not passed through
		// writeError.
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{			
			sCommandText += " SELECT id,restapikey FROM accountuser where restapikey=? and accountno=? ";
			sCommandText = this.db.prepareQuery(sCommandText);
			PreparedStatement oStatement = null;
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1,key);
			oStatement.setString(2,accountno);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				alData.add(oRow);				
			}
			
			// On success, the result set and connection are closed before the statement; the
			// finally block closes the first two again.
			if(oResultSet != null) 
			{
				oResultSet.close();
			}		
			if(this.oConn != null)
			{
				this.oConn.close();
			}
			if(oStatement != null)
				oStatement.close();
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				oResultSet.close();
			}
			if(this.oConn != null)
			{
				this.oConn.close();
			}
		}
	}
	
	
	/**
	 * Returns at most one row, because of "limit 0,1", for an account with accountstatuscode 1,
	 * paired with one of its active projects; an empty list means the account is missing or not
	 * active.
	 */
	public ArrayList<HashMap<String, Object>> validateAccountno(String accountno) throws Exception
	{		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			
			sCommandText += " SELECT distinct a.accountno,p.projectno ";
			sCommandText += " FROM account a ";
			// The project status test sits in the ON clause, so an active account with no active
			// project still yields one row with a null projectno.
			sCommandText += " left outer join project p on p.accountno=a.accountno and p.projectstatuscode=1 ";
			sCommandText += " where a.accountno=? ";
			sCommandText += " and  a.accountstatuscode=1 ";			 
			sCommandText += " limit 0,1 ";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			PreparedStatement oStatement = null;
			oStatement =  oConn.prepareStatement(sCommandText);
			oStatement.setString(1,accountno);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				alData.add(oRow);				
			}
			
			if(oResultSet != null) 
			{
				oResultSet.close();
			}		
			if(this.oConn != null)
			{
				this.oConn.close();
			}
			if(oStatement != null)
				oStatement.close();
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				oResultSet.close();
			}
			if(this.oConn != null)
			{
				this.oConn.close();
			}
		}
	}
	
	/**
	 * Requires an enabled domain (disabled 0) that is linked to the given account through
	 * accountdomain; the row also carries that link's realtimeaccesspermission. Both parameters
	 * are bound as text.
	 */
	public ArrayList<HashMap<String, Object>> getDomainDetail(String domaincode,String accountno) throws Exception
	{		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			
			sCommandText += " SELECT d.domaincode, d.languagepaircode,d.sourcelanguagevariant,d.targetlanguagevariant,a.realtimeaccesspermission ";
			sCommandText += " FROM domain d ";
			sCommandText += " inner join accountdomain a on a.domaincode=d.domaincode ";
			sCommandText += " left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sCommandText += " where d.disabled=0 ";			
			sCommandText += " and d.domaincode=? and a.accountno=? ";
			sCommandText = this.db.prepareQuery(sCommandText);
			
			PreparedStatement oStatement = null;
			oStatement =  oConn.prepareStatement(sCommandText);
			oStatement.setString(1,domaincode);
			oStatement.setString(2, accountno);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				alData.add(oRow);				
			}
			// Here the statement is closed first; the finally block then closes the result set and
			// the shared connection a second time.
			if(oStatement != null)
				oStatement.close();
			
			if(oResultSet != null) 
			{
				oResultSet.close();
			}		
			if(this.oConn != null)
			{
				this.oConn.close();
			}
			
			return alData;
		}
		catch(Exception e)
		{			
			Exception e1 = null;
			
			e1 = this.db.writeError(e);
					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				oResultSet.close();
			}
			if(this.oConn != null)
			{
				this.oConn.close();
			}
		}
	}
	
	/**
	 * Returns the defaultlogtranslationstep flag of the first user matching the account and
	 * username. It never rethrows: empty input, a non-numeric accountno, a database error or no
	 * matching row all end in false.
	 */
	public Boolean getDefaultLogTranslationStep(String accountno,String username) throws Exception
	{
		Boolean bLogTranslate = false;
		ResultSet oResultSet = null;
		
		PreparedStatement rsStatement =  null;
		
		String sCommandText = "";		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oCon=null;
		boolean bPass = false;
		
		try
		{	
			// The connection is opened inside the try, before the inputs are checked, so empty
			// inputs still open a connection, which finally then closes.
			oCon = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// bPass marks this deliberate throw so the catch skips writeError for it, while still
			// returning false.
			if(IsEmpty(accountno) || IsEmpty(username))
			{
				bPass = true;
				throw new Exception("Account or username is empty.");
			}
			else{
				sCommandText = " SELECT id, accountno,username, defaultlogtranslationstep  ";
				sCommandText += " FROM accountuser a where accountno=?";				
				sCommandText += " and username = ? ";
				sCommandText = this.db.prepareQuery(sCommandText);				
				rsStatement = oCon.prepareStatement(sCommandText);
				
				// accountno is parsed as an int; "12a" throws NumberFormatException, which the
				// catch logs and turns into false.
				rsStatement.setInt(1,Integer.valueOf(accountno));	
				rsStatement.setString(2, username);
				oResultSet = rsStatement.executeQuery();
								
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount(); 
				
				while(oResultSet.next())
				{
					HashMap<String, Object> oRow = new HashMap<String, Object>();				
									
					for(int i = 1; i <= columns; i++)
					{					
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}	 
					alData.add(oRow);
				}
				if(oResultSet != null) 
				{
					oResultSet.close();
					oResultSet = null;
				}
				if(rsStatement != null)
				{
					rsStatement.close();
					rsStatement = null;
				}
				if(oCon != null) 
				{
					oCon.close();
					oCon = null;
				}
				
				// Only the first row is read; chkBoolObj turns a null or non-"true" value into
				// false.
				if(alData != null && alData.size() > 0)
				{					
					HashMap<String, Object> oRow = alData.get(0);		
				
					bLogTranslate =  chkBoolObj(oRow.get("defaultlogtranslationstep"));
				}
				return bLogTranslate;
			}
		}
		catch(Exception e)
		{
			
			// The value returned by writeError is not rethrown here; the method returns false
			// instead.
			Exception e1 = e;
			
			if(!bPass) 
			{
				e1 = this.db.writeError(e1);
			}
			bLogTranslate = false;
			return bLogTranslate;
		}
		finally
		{	
			if(oResultSet != null)
			{
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				
				oResultSet = null;
			}
			if(rsStatement != null)
			{
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				
				rsStatement = null;
			}
			if(oCon != null) 
			{
				try {
					oCon.close();
				} catch (SQLException e) {
				}
				
				oCon = null;
			}
		}
		
				
	}

	/**
	 * Looks up the decompound flag of a domain by code, narrowed by pair code and language
	 * variants when they are non-blank, and returns the first row's value. Errors are logged and
	 * produce false rather than an exception.
	 */
	public Boolean getDecompoundByDomain(String domaincode,String languagepaircode, String sourcelanguagevariant,String targetlanguagevariant) throws Exception
	{
		Boolean bDecompound = false;
		ResultSet oResultSet = null;	
		String sCommandText = "";		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		// This connection is opened before the try, so a connection failure still propagates
		// instead of returning false.
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
				
		try
		{	
			sCommandText = " SELECT domaincode, languagepaircode, sourcelanguagevariant,  ";
			sCommandText += " targetlanguagevariant, decompound FROM domain d where domaincode = ? ";	
			if(!IsEmpty(languagepaircode)){
				sCommandText += " and languagepaircode=? ";
			}
			if(!IsEmpty(sourcelanguagevariant)){
				sCommandText += " and sourcelanguagevariant=? ";
			}
			if(!IsEmpty(targetlanguagevariant)){
				sCommandText += " and targetlanguagevariant=? ";
			}
			sCommandText = this.db.prepareQuery(sCommandText);			
			PreparedStatement oStatement =null;
			oStatement =  this.oConn.prepareStatement(sCommandText);
			//parameters are numbered in the order their conditions were added
			int p =1;
			oStatement.setString(p++, domaincode);
			if(!IsEmpty(languagepaircode)){
				oStatement.setString(p++, languagepaircode);
			}
			if(!IsEmpty(sourcelanguagevariant)){
				oStatement.setString(p++, sourcelanguagevariant);
			}
			if(!IsEmpty(targetlanguagevariant)){
				oStatement.setString(p++, targetlanguagevariant);
			}
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount(); 
			
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();				
								
				for(int i = 1; i <= columns; i++)
				{					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}				
				alData.add(oRow);				
			}
			
			if(oResultSet != null) 
			{
				oResultSet.close();
			}		
			if(this.oConn != null)
			{
				this.oConn.close();
			}
			if(oStatement != null)
				oStatement.close();
			
			// With no matching domain the result stays false, the same answer as a stored false
			// value.
			if(alData != null && alData.size() > 0)
			{					
				HashMap<String, Object> oRow = alData.get(0);		
			
				bDecompound =  chkBoolObj(oRow.get("decompound"));
			}
			
			return bDecompound;
		}
		catch(Exception e)
		{
			
			// The exception returned by writeError is discarded, and the caller gets false.
			db.writeError(e);
			bDecompound = false;
			return bDecompound;
		}
		finally
		{	
			if(oResultSet != null)
			{
				oResultSet.close();
			}
			if(this.oConn != null)
			{
				this.oConn.close();
			}
		}
		
				
	}
	
	
	
	/**
	 * Returns the technology column of the domain with the given code, as text, with null mapped
	 * to an empty string; with no matching row the empty string set above is returned.
	 */
	public String getTechnology(String domaincode) throws Exception
	{
		ResultSet oResultSet = null;
		String output = "";	
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " SELECT technology FROM domain where  domaincode=?";				
			sCommandText = this.db.prepareQuery(sCommandText);			
			PreparedStatement oStatement = null;
			oStatement =  this.oConn.prepareStatement(sCommandText);
			oStatement.setString(1,domaincode);			
			oResultSet = oStatement.executeQuery();			
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();			
					
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();									
				for(int i = 1; i <= columns; i++)
				{	
					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					// The query has a single column, so output holds that column's value; with
					// several matching rows each one overwrites it and the last row's value is
					// returned.
					output = oResultSet.getObject(i)==null?"":oResultSet.getObject(i).toString();
				}	 
				
				alData.add(oRow);			
			}			

			// The early close on success leaves the finally block to close the result set and
			// connection again.
			if(oResultSet != null) 
			{
				oResultSet.close();
			}	
			
			if(oStatement != null)
				oStatement.close();
			
			if(this.oConn != null) 
				this.oConn.close();			
			
			return output;
		}
		catch(Exception e)
		{
			Exception e1 = e;			
			e1 = this.db.writeError(e1);					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				oResultSet.close();
			}	
			if(this.oConn != null) 
			{
				this.oConn.close();
			}
		}	
	}
	
	
	/**
	 * Same pattern as getTechnology, but reads the classandpropertybag column: the text of the
	 * last matching row, with null or no row giving an empty string.
	 */
	public String getClassAndPropertyBag(String domaincode) throws Exception
	{
		ResultSet oResultSet = null;
		String output = "";	
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sCommandText = "";
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " SELECT classandpropertybag FROM domain where  domaincode=?";				
			sCommandText = this.db.prepareQuery(sCommandText);			
			PreparedStatement oStatement = null;
			oStatement =  this.oConn.prepareStatement(sCommandText);
			oStatement.setString(1,domaincode);			
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();			
					
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();									
				for(int i = 1; i <= columns; i++)
				{	
					
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					// With one selected column, output is that column's text; each further row
					// replaces it.
					output = oResultSet.getObject(i)==null?"":oResultSet.getObject(i).toString();
				}	 
				
				alData.add(oRow);			
			}			

			if(oResultSet != null) 
			{
				oResultSet.close();
			}		
			if(oStatement != null)
				oStatement.close();
			
			if(this.oConn != null) 
				this.oConn.close();			
			
			return output;
		}
		catch(Exception e)
		{
			// writeError's result replaces the caught exception before it is rethrown, so callers
			// see the exception DB returns.
			Exception e1 = e;			
			e1 = this.db.writeError(e1);					
			throw e1;
		}
		finally
		{
			if(oResultSet != null) 
			{
				oResultSet.close();
			}
			if(this.oConn != null) 
			{
				this.oConn.close();
			}
		}	
	}
}
