/*
 * Manages prepaid usage packages kept in the usepackage table. It checks an account's remaining
 * word, engine, single-engine and custom1 unit credit, reserves credit for a job in
 * usepackagereservedcredit, later moves those reservations into the package counters, and builds
 * expiry and low-credit notification lists. Reservation flows first look for an in-range unlimited
 * package (start balance -1) through getUsePackageUnlimit. They then fall back to limited packages
 * read by getUsePackage or getUsePackageUnit, spending them in start-date order and splitting a
 * demand across several packages. Every database method opens its own connection from
 * db.connectionString and closes it in a finally block; multi-statement writes turn off
 * auto-commit and roll back when a step throws.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

public class Billing {
	
	/**
	 * Tags each MyPack and MyBilling.packType with the kind of credit charged: Word for word
	 * balances, Engine and SingleEngine for the two engine balances, Unit for custom1 balances.
	 * None is the default until a path chooses a package.
	 */
	static public enum PackType{Word, Engine, SingleEngine, Unit, None};
	
	/**
	 * The two lookup keys are passed to the DB constructor by both constructors below and are not
	 * read anywhere else.
	 */
	private String lookupKey1 = "ConnectionStrings" ;
	private String lookupKey2 = "AOV3" ;
	private Connection oConn = null;
	private DB db = null ;
	private Job3 job = null ;
	private ServletContext _application = null;
	
	/**
	 * This form leaves _application null, so the Common and Project4 objects that later methods
	 * create are handed a null context.
	 */
	public Billing() throws Exception { db = new DB(lookupKey1, lookupKey2); }
	/**
	 * Keeps the servlet context so checkWordCreditAndReserve and the engine checks can pass it on
	 * to Common and Project4.
	 */
	public Billing(ServletContext application) throws Exception { 
		db = new DB(lookupKey1, lookupKey2, application); 
		_application = application;
	}	
	
	/**
	 * Reserves iSourceWordCount words for one chunk of a job and returns whether credit was found.
	 * An in-range unlimited package takes the whole count in one row and the method returns true
	 * at once. Otherwise the limited packages from getUsePackage are filled in start-date order
	 * inside one transaction, and the method returns false without writing anything when their
	 * combined remainder is too small. iTUCount must be non-null because its text is bound into
	 * every row.
	 */
	public boolean CheckCreditAndReserve(String sJobID, String sChunkNo, String sAccountNo, String sCreatedBy, int iSourceWordCount, Integer iTUCount) throws Exception {
		
		boolean bIsCreditAvailable = false;
		PreparedStatement stmt = null;
		try
		{
			
			// Created empty; getUsePackageUnlimit sets it before it is read, so get() below never
			// returns null.
			AtomicReference<Boolean> bIsExpire = new AtomicReference<Boolean>();
			
			// Besides returning an id, this call reports through bIsExpire whether unlimited
			// packages exist but none is inside its date window.
			String usePackageID = getUsePackageUnlimit(sAccountNo, bIsExpire);
			if(usePackageID.trim().length()>0){
				insertUsePackageReservedCredit(usePackageID, sJobID, iSourceWordCount, sCreatedBy, sChunkNo, iTUCount);
				return true;
			}
			
			
			
			ArrayList<HashMap<String, Object>> dt = null ;
			
			AtomicReference<Integer> iTotalRemain = new AtomicReference<Integer>(0);
			// getUsePackage throws its own "Account expired" exception when limited packages exist
			// but none is in range, so that case leaves the method here and never reaches the test
			// below.
			dt = getUsePackage(sAccountNo, iTotalRemain );
				
			// Expired unlimited packages with no usable limited package raise an error instead of
			// the plain false result. An account with no packages of either kind falls through and
			// returns false.
			if(bIsExpire.get()==true && dt.size()==0) throw new Exception("Account expired. Please contact your account manager.");
			
			// Example: remainders of 600 and 700 give a total of 1300, so a 1000-word request goes
			// on to the reservation step. A 1400-word request returns false with nothing reserved.
			// The size test stops a zero-word request from passing when there are no packages at
			// all.
			if(chkNullIntObj(iTotalRemain.get())>=iSourceWordCount && dt.size()!=0){
				
				// Found package
				bIsCreditAvailable = true;
			}
			else return bIsCreditAvailable;
			
			Integer iRequireUnit = 0;
			Integer unitLimit = 0;
			Integer reservedcredit = 0;
			Integer currentUnitCount = 0;
			Integer remain = 0;
			// The need starts at the full word count and shrinks as each package is consumed in
			// the loop below.
			iRequireUnit = iSourceWordCount;
			
			// Database commit logic
			boolean error = false;
			String sCommandText = "";
			// The connection is opened only after the availability check, so the early returns
			// above never hold one. Every reservation row below uses this connection and is
			// committed together.
			Connection oConn = DriverManager.getConnection(db.connectionString);
			
			try
			{
				DriverManager.setLoginTimeout(db.connectionTimeout);
				oConn.setAutoCommit(false);
				Statement oStatement = oConn.createStatement();
								
				// Traced with remainders 600 then 700 and a need of 1000: the first package gets a
				// 600-word row and the need drops to 400. The second package then gets a 400-word
				// row and the loop breaks. Packages with nothing left are skipped, so no zero-word
				// row is written.
				for(int i=0;i<dt.size();i++){
					HashMap<String, Object>  oRow = (HashMap<String, Object>)dt.get(i);
					
					usePackageID = chkNullStrObj(oRow.get("id"));
					unitLimit = chkNullIntObj(oRow.get("wordsstartbalance"));
					reservedcredit = chkNullIntObj(oRow.get("reservedcredit"));
					currentUnitCount = chkNullIntObj(oRow.get("wordsused"));
					remain = chkNullIntObj(oRow.get("wordremain"));
					
					if(remain<=0) continue;
										
					if(chkNullIntObj(remain)>=chkNullIntObj(iRequireUnit))
					{
						// Insert reserve
						sCommandText = "insert into usepackagereservedcredit";
						sCommandText += "(usepackageid,jobid,chunkno,wordsused,tucount";
						sCommandText += ",createddate,createdby)";
						sCommandText += " values(?,?,?,?,?, now(),?);";
						sCommandText = db.prepareQuery(sCommandText);
						stmt = oConn.prepareStatement(sCommandText.toString());
						stmt.setString(1,usePackageID);
						stmt.setString(2,sJobID);
						stmt.setString(3,sChunkNo);
						// The bound amount is the current need, not the original word count,
						// because earlier packages in the loop may already have taken part of it.
						stmt.setString(4,iRequireUnit.toString());
						stmt.setString(5,iTUCount.toString());
						stmt.setString(6,sCreatedBy);
						stmt.executeUpdate();
						
						break;
					}
					else
					{	//Reserve credit up to remain
						// The need is reduced before the insert; the row then records the whole
						// remainder of this package as reserved.
						iRequireUnit = iRequireUnit - chkNullIntObj(remain);
						
						// Insert reserve
						sCommandText = "insert into usepackagereservedcredit";
						sCommandText += "(usepackageid,jobid,chunkno,wordsused,tucount";
						sCommandText += ",createddate,createdby)";
						sCommandText += " values(?,?,?,?,?, now(),?);";
						sCommandText = db.prepareQuery(sCommandText);
						stmt = oConn.prepareStatement(sCommandText.toString());
						stmt.setString(1,usePackageID);
						stmt.setString(2,sJobID);
						stmt.setString(3,sChunkNo);
						stmt.setString(4,remain.toString());
						stmt.setString(5,iTUCount.toString());
						stmt.setString(6,sCreatedBy);
						stmt.executeUpdate();
						
					}
					
					
				}//end For loop
				
				// The commit comes only after every row is written. An exception sets error, and
				// the finally block then discards any rows already inserted.
				oConn.commit();
				return bIsCreditAvailable;
			} catch(Exception ex)
			{
				error = true;
				throw ex;
			} finally
			{
				// Rollback has to happen before close, because a closed connection can no longer
				// be rolled back.
				if(error)
					oConn.rollback();
				if(oConn != null) oConn.close();
				if(stmt != null) stmt.close();
			}	
			
		} catch (Exception ex)
		{
			throw ex;
		}
		
	}
	
	/**
	 * Returns the id of the first enabled unlimited package (wordsstartbalance -1) of the account
	 * whose word date window contains the current time, or an empty string when there is none.
	 * bIsExpire is reset to false on entry and set to true only when unlimited packages exist but
	 * none of them is in range. The caller must pass a non-null AtomicReference.
	 */
	public String getUsePackageUnlimit(String sAccountNo, AtomicReference<Boolean> bIsExpire) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		String sUsePackageID = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		bIsExpire.set(false);
		try
		{
			// checkstart and checkend are 1 whenever their date test is not true. A comparison
			// with NULL is never true in SQL, so a null start or end date counts as open on that
			// side. Example: a start date in the past and an end date in the future give 1 and 1;
			// an end date already passed gives checkend 0.
			sCommandText = "select id "
					+ " ,case when now() < wordstartdate then 0 else 1 end checkstart "
					+ " ,case when now() > wordenddate  then 0 else 1 end checkend "
					+ " from usepackage where accountno=? and disabled=false "
					+ "  and wordsstartbalance=-1  ";
			sCommandText = db.prepareQuery(sCommandText);
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, sAccountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
		 	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		 	
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                // Labels are lower-cased so the lookups by "id", "checkstart" and "checkend"
	                // below work whatever case the driver reports.
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);			
			}
			
			String id = "";
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			// The query has no ORDER BY, so when several unlimited packages are in range, the one
			// the database returns first is chosen. An early return still passes through the
			// finally block, which closes the result set and the connection.
			for (HashMap<String, Object> hashMap : alData) {
				bFound = true;
				id = (hashMap.get("id")==null? "" :hashMap.get("id").toString());
				checkstart = (hashMap.get("checkstart")==null? "" :hashMap.get("checkstart").toString());
				checkend = (hashMap.get("checkend")==null? "" :hashMap.get("checkend").toString());
				if(checkstart.equals("1") && checkend.equals("1")) return id;
			}
			
			// bFound becomes true on any row. Expiry is therefore flagged only when at least one
			// unlimited package exists and the loop found none in range.
			if(bFound) bIsExpire.set(true);
			
			if(oResultSet != null) oResultSet.close();
			if(oStatement != null) oStatement.close();
			if(oConn != null) oConn.close();
			
			return sUsePackageID;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}			
	}	
	
	/**
	 * Looks up, in one query, an enabled unlimited package of the account whose start or end word
	 * date is null or whose window contains the current time. It returns that package's id, or an
	 * empty string when there is none. The date filter runs in SQL, "limit 1" keeps a single
	 * match, and no expiry state is reported.
	 */
	public String getUsePackageUnlimit_bak(String sAccountNo) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		String sUsePackageID = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select id from usepackage where accountno=? and disabled=false"
					+ " and (wordstartdate is null or wordenddate is null or now() between wordstartdate and wordenddate) "
					+ "and wordsstartbalance=-1 limit 1";
			sCommandText = db.prepareQuery(sCommandText);
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, sAccountNo);
			oResultSet = oStatement.executeQuery();
						
			// Only the first row is read. A null id leaves the empty string in place.
			if(oResultSet.next()){
				Object oResultValue = oResultSet.getObject(1);
				if(oResultValue != null) 
					sUsePackageID = String.valueOf(oResultValue);
			}
			
			if(oResultSet != null) oResultSet.close();
			if(oStatement != null) oStatement.close();
			if(oConn != null) oConn.close();
			
			return sUsePackageID;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}	
		
	}

	
	/**
	 * Reads the account's enabled limited word packages (start balance above 0) with their
	 * reserved totals and computes wordremain = start balance − used − reserved, for example 10000
	 * − 2000 − 500 = 7500. Rows outside their date window are dropped in Java, the kept rows stay
	 * in start-date order, and the sum of their wordremain goes into iTotalRemain. When packages
	 * exist but none is in range, it throws "Account expired" and leaves iTotalRemain untouched.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String accountNo, AtomicReference<Integer> iTotalRemain) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			// The left outer join keeps packages that have no reservations; ifnull turns their
			// missing reservation sum into 0, and a null wordsused into 0. Grouping by package id
			// gives one row per package.
			sCommandText = " select u.id, sum(ifnull(urc.wordsused,0)) reservedcredit, u.wordsstartbalance," 
					+ "u.wordsused, (u.wordsstartbalance-ifnull(u.wordsused,0)-sum(ifnull(urc.wordsused,0))) wordremain "
					+ " ,case when now() < wordstartdate then 0 else 1 end checkstart "
					+ " ,case when now() > wordenddate  then 0 else 1 end checkend "
					+ " from usepackage u "
					+ " left outer join usepackagereservedcredit urc on u.id = urc.usepackageid "
					+ " where  u.accountno=? "
					+ " and u.wordsstartbalance>0 "
					+ " and u.disabled=false "
					+ " group by u.wordsstartbalance,u.wordsused,u.id "
					+ " order by u.wordstartdate; ";
			
	
			// This statement is prepared directly from the text, without the db.prepareQuery step
			// that most other queries here go through.
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			while(oResultSet.next())
			{
				bFound = true;
				
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                // checkstart and checkend are captured while the columns are copied, so the
	                // row can be kept or dropped once it has been read in full.
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkstart")){
	                	checkstart = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkend")){
	                	checkend = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                
				}
				// The CASE expressions in the query yield only 0 or 1, so the row is kept exactly
				// when both date tests pass.
				if(checkstart.equals("1") && checkend.equals("1"))
					alData.add(oRow);			
			}
			
			boolean bAvaliable = false;
			int _iTotalRemain=0;
			// The total adds up only the rows that were kept. A package whose usage and
			// reservations exceed its balance has a negative wordremain and lowers the total.
			for (HashMap<String, Object> hashMap : alData) {
				bAvaliable = true;
				_iTotalRemain+=chkNullIntObj(hashMap.get("wordremain"));
			}
			
			// bFound records that any row came back and bAvaliable that at least one row is in
			// range. Rows that exist but are all out of range are reported as an expired account
			// rather than as an empty list.
			if(bFound==true && bAvaliable==false) throw new Exception("Account expired. Please contact your account manager.");
			
			iTotalRemain.set(_iTotalRemain);
			
			if(oResultSet != null) oResultSet.close();
			if(oStatement != null) oStatement.close();
			if(oConn != null) oConn.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Returns the account's enabled limited word packages whose word window contains the current
	 * time, with the same reservation join and remainder formula. The date test runs in SQL, so
	 * rows with a null start or end date are excluded. Here wordsused is not wrapped in ifnull, so
	 * a package with a null wordsused gets a null wordremain and adds nothing to the total. No
	 * expiry exception is raised.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage_bak(String accountNo, AtomicReference<Integer> iTotalRemain) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = " select u.id, sum(ifnull(urc.wordsused,0)) reservedcredit, u.wordsstartbalance," 
					+ "u.wordsused, (u.wordsstartbalance-u.wordsused-sum(ifnull(urc.wordsused,0))) wordremain from usepackage u "
					+ " left outer join usepackagereservedcredit urc on u.id = urc.usepackageid "
					+ " where  u.accountno=? "
					+ " and u.wordsstartbalance>0 "
					+ " and u.disabled=false "
					+ " and now() between u.wordstartdate and u.wordenddate "
					+ " group by u.wordsstartbalance,u.wordsused,u.id "
					+ " order by u.wordstartdate; ";
			
	
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
		 	int _iTotalRemain=0;
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
					// Only non-null wordremain values are summed while each row is copied; the row
					// itself is kept either way.
					if(oMeta.getColumnLabel(i).toLowerCase().equals("wordremain")){
						if(oResultSet.getObject(i)!=null)
							_iTotalRemain+=chkNullIntObj(oResultSet.getObject(i));
					}
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);			
			}
			iTotalRemain.set(_iTotalRemain);
			
			if(oResultSet != null) oResultSet.close();
			if(oStatement != null) oStatement.close();
			if(oConn != null) oConn.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
	}
	
	/**
	 * Settles a job's reservations. getReserveCreditTotal supplies one total per package. For each
	 * package, reserved words are added to wordsused, or, when there are none, reserved custom1
	 * units are added to custom1used. Then every reservation row of the job is deleted. The
	 * updates and the delete commit together; any failure rolls all of them back and rethrows. It
	 * returns an empty string on success.
	 */
	public String updateUsePackageByReserveCredit(String jobID) throws Exception 
	{
		// Database commit logic
		boolean error = false;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		String sCommandText = "";
		
		PreparedStatement oStatement=null;
		
		try
		{
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			ArrayList<HashMap<String, Object>> dt = null ;
			
			// getReserveCreditTotal opens its own connection, so the totals are read outside this
			// transaction.
			dt = getReserveCreditTotal(jobID);
							
			for(int i=0;i<dt.size();i++){
				
				HashMap<String, Object>  oRow = (HashMap<String, Object>)dt.get(i);
				
				// A group whose package id is null reads as an empty string through chkNullStrObj
				// and is skipped.
				if(chkNullStrObj(oRow.get("usepackageid")).trim().length()>0){
					
					Integer wordsused = chkNullIntObj(oRow.get("wordsused"));
					Integer custom1used = chkNullIntObj(oRow.get("custom1used"));
					String usepackageid = chkNullStrObj(oRow.get("usepackageid"));	
					
					// Example: a package with 300 reserved words and no units has wordsused raised
					// by 300, and one with 0 words and 40 units has custom1used raised by 40. A
					// package with both words and units reserved gets only the word update.
					if(wordsused>0){
						sCommandText = "UPDATE UsePackage SET wordsused = ifnull(wordsused, 0) + ? WHERE id = ? ;";
						sCommandText = db.prepareQuery(sCommandText);
						oStatement = oConn.prepareStatement(sCommandText.toString());
						oStatement.setString(1,wordsused.toString());
						oStatement.setString(2,usepackageid);
						oStatement.executeUpdate();
					}
					else if(custom1used>0){
						sCommandText = "UPDATE UsePackage SET custom1used = ifnull(custom1used, 0) + ? WHERE id = ? ;";
						sCommandText = db.prepareQuery(sCommandText);
						oStatement = oConn.prepareStatement(sCommandText.toString());
						oStatement.setString(1,custom1used.toString());
						oStatement.setString(2,usepackageid);
						oStatement.executeUpdate();
					}
				}
				
			}
			
			// delete reserve
			sCommandText = " Delete from usepackagereservedcredit Where jobid=?";
			
			sCommandText = db.prepareQuery(sCommandText);			
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1,jobID);
			oStatement.executeUpdate();
			
			oConn.commit();
			
			return "";
			
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
			if(oStatement!=null) oStatement.close();
		}	
	
	}
	
	/**
	 * Charges unitCount words to an account directly. First it tries one enabled unlimited package
	 * that is in range or has a null date. If that update touches no row, the count is spread over
	 * the limited packages read before the transaction, in start-date order. createdby is written
	 * to updatedby. An exception inside the try is rolled back and the method returns the same
	 * empty string as on success. An expiry exception from getUsePackage, raised before the try,
	 * propagates to the caller.
	 */
	public String updateUsePackageByAccountNo(String sJobID, String createdby, String accountno, Integer unitCount) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		String usePackageID="";
		String sCommandText = "";
		
		Integer iRequireUnit = 0;
		Integer unitLimit = 0;
		Integer reservedcredit = 0;
		Integer currentUnitCount = 0;
		Integer remain = 0;
				
		PreparedStatement oStatement=null;
		
		
		AtomicReference<Integer> iTotalRemain = new AtomicReference<Integer>(0);
		
		// The package list is read on its own connection before the transaction starts and is used
		// only when no unlimited package matches.
		ArrayList<HashMap<String, Object>> dt = getUsePackage(accountno, iTotalRemain);
		Connection oConn = DriverManager.getConnection(db.connectionString);
		try
		{
			
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			// choose unlimit package
			
			sCommandText = "UPDATE UsePackage SET updateddate = now(), " 
						+ " updatedby = ?, " 
						+ " wordsused = ifnull(wordsused, 0) + ? "						
						+ " WHERE wordsstartbalance=-1 and disabled=false "
						+ " and (wordstartdate is null or wordenddate is null or now() between wordstartdate and wordenddate) "
						+ " and accountno=?  "
						+ " order by wordstartdate limit 1;";
			
			// The statement above uses ORDER BY with LIMIT 1, so only the earliest-starting
			// matching unlimited package is charged. unitCount must be non-null because its text
			// is bound.
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1,createdby);
			oStatement.setString(2,unitCount.toString());
			oStatement.setString(3,accountno);
			
			int output = oStatement.executeUpdate();			
			
			// A count of zero updated rows means no matching unlimited package exists, so the
			// limited packages have to absorb the words.
			if(output==0){
				
				iRequireUnit = unitCount;
						
				
				// Example: 1000 words with remainders 600 and 700. The first package gains 600,
				// the need drops to 400, and the second gains 400, which ends the loop. Packages
				// with a remainder of 0 are not skipped: they take the else branch and add 0. If
				// the remainders run out first, the loop ends after the last package.
				for(int i=0;i<dt.size();i++){
					HashMap<String, Object>  oRow = (HashMap<String, Object>)dt.get(i);
					
					usePackageID = chkNullStrObj(oRow.get("id"));
					unitLimit = chkNullIntObj(oRow.get("wordsstartbalance"));
					reservedcredit = chkNullIntObj(oRow.get("reservedcredit"));
					currentUnitCount = chkNullIntObj(oRow.get("wordsused"));
					remain = chkNullIntObj(oRow.get("wordremain"));
					
											
					if(chkNullIntObj(remain)>=chkNullIntObj(iRequireUnit))
					{
						
						sCommandText = "UPDATE UsePackage SET updateddate = now(), " 
									+ " updatedby = ?, " 
									+ " wordsused = ifnull(wordsused, 0) + ? "						
									+ " WHERE ID = ? ;";
						
						sCommandText = db.prepareQuery(sCommandText);					
						oStatement = oConn.prepareStatement(sCommandText.toString());
						oStatement.setString(1,createdby);
						oStatement.setString(2,iRequireUnit.toString());
						oStatement.setString(3,usePackageID);
						oStatement.executeUpdate();
						
						break;
					}
					else
					{	
						//Use up the remaining words of this package
						iRequireUnit = iRequireUnit - chkNullIntObj(remain);
						
						sCommandText = "UPDATE UsePackage SET updateddate = now(), " 
									+ " updatedby = ? , " 
									+ " wordsused = ifnull(wordsused, 0) + ? "						
									+ " WHERE ID = ? ;";
						
						sCommandText = db.prepareQuery(sCommandText);					
						oStatement = oConn.prepareStatement(sCommandText.toString());
						oStatement.setString(1,createdby);
						oStatement.setString(2,remain.toString());
						oStatement.setString(3,usePackageID);
						oStatement.executeUpdate();
						
						
					}
					
					
				}//end For loop
				
			}
			
			// All package updates of either branch are committed together here.
			oConn.commit();			
		} catch(Exception ex)
		{
			error = true;
			return "";
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
			if(oStatement!=null) oStatement.close();
		}	
		return "";
	}
	
	/**
	 * Adds wordsused to one enabled package by id. When exactly one row changed, it also writes
	 * one usepackagehistory row that sums this job's reservations on that package. Both steps run
	 * in one transaction. accountno, projectno, languagepaircode and domaincode fall back to 0
	 * through ifnull when passed null, and the comment column is written as an empty string.
	 * wordsused is bound as text, so it must be numeric.
	 */
	public void insertUsepackagehistory(String jobID, String createdby,String usePackageID,String wordsused,String accountno,
						String projectno,String languagepaircode,String domaincode,
						String sourcelanguagevariant,String targetlanguagevariant) throws Exception 
	{
		// Database commit logic
		boolean error = false;
		String sCommandText = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		PreparedStatement oStatement=null;
		
		try
		{
			
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			sCommandText = "UPDATE UsePackage SET updateddate = now(), updatedby = ?" 
						+ " , wordsused = ifnull(wordsused, 0) + ? "		
						+ " WHERE disabled=false and ID = ?;";
			
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1,createdby);
			oStatement.setString(2,wordsused);
			oStatement.setString(3,usePackageID);
			
			int output = oStatement.executeUpdate();
			
			
			// Requiring exactly one updated row means a disabled or unknown package id writes no
			// history.
			if(output==1){
				sCommandText = "insert into usepackagehistory (id, usepackageid, accountno, projectno, " 
						+ " jobid, wordsused, languagepaircode, domaincode, sourcelanguagevariant, targetlanguagevariant, "
						+ "comment, createddate, createdby) "
						+ "select (select ifnull(max(cast(id as signed)), 0)+1 from usepackagehistory) id, u.usepackageid, " 
						+ "ifnull(?, 0) accountno, ifnull(?, 0) projectno, u.jobid, sum(u.wordsused) as wordsused, "
                        + "ifnull(?, 0) languagepaircode, ifnull(?, 0) domaincode," 
                        + " ?, ?, '', "
                        + "now(), u.createdby "
                        + "from usepackagereservedcredit u "
                        + "where u.usepackageid=? and jobID=? ";
				
				// The new history id is one above the largest numeric id already stored: ids 1, 2
				// and 10 give 11, and an empty table gives 0 + 1 = 1. The cast compares ids as
				// numbers, so "10" ranks above "9".
				sCommandText = db.prepareQuery(sCommandText);
				oStatement = oConn.prepareStatement(sCommandText);
				oStatement.setString(1,accountno);
				oStatement.setString(2,projectno);
				oStatement.setString(3,languagepaircode);
				oStatement.setString(4,domaincode);
				oStatement.setString(5,sourcelanguagevariant);
				oStatement.setString(6,targetlanguagevariant);
				oStatement.setString(7,usePackageID);
				oStatement.setString(8,jobID);
				oStatement.executeUpdate();
			}
							
			oConn.commit();			
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
			if(oStatement!=null) oStatement.close();
		}		
	}
	
	
	
	/**
	 * Removes every reservation row of the given job, whatever package it belongs to, in its own
	 * transaction. No package counter is changed, so the credit held for the job is simply
	 * released. It rethrows after rolling back on failure.
	 */
	public void deleteUsePackageReservedCreditByID(String jobID) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		String sCommandText = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		PreparedStatement oStatement = null;
		
		try
		{
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			
			// delete reserve
			sCommandText = " Delete from usepackagereservedcredit  Where jobid=? ";
			
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1,jobID);
			oStatement.executeUpdate();
			
			oConn.commit();
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}	
	}
	
	/**
	 * Writes one reservation row: iWordCount goes into the wordsused column, iTUCount into
	 * tucount, and createddate comes from now(). Both Integer arguments must be non-null because
	 * their text is bound. The unlimited-package paths use it to put the whole count on a single
	 * package.
	 */
	public void insertUsePackageReservedCredit(String usePackageID, String jobID, Integer iWordCount, String createdby, String chunkNo, Integer iTUCount) throws Exception 
	{
		// Database commit logic
		boolean error = false;
		String sCommandText = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		PreparedStatement oStatement = null;
		
		try
		{
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			// Insert reserve
			sCommandText = "insert into usepackagereservedcredit";
			sCommandText += "(usepackageid,jobid,chunkno,wordsused,tucount";
			sCommandText += ",createddate,createdby)";
			sCommandText += " values(?,?,?,?,?, now(),?);";
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1,usePackageID);
			oStatement.setString(2,jobID);
			oStatement.setString(3,chunkNo);
			oStatement.setString(4,iWordCount.toString());
			oStatement.setString(5,iTUCount.toString());
			oStatement.setString(6,createdby);
			oStatement.executeUpdate();
			
			oConn.commit();
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}	
	}		
	
	/**
	 * Returns one row per package that the job reserved credit on, holding the word and custom1
	 * totals plus a createdby value. When a package's custom1used values are all null, the sum is
	 * null, and chkNullIntObj later reads it as 0.
	 */
	public ArrayList<HashMap<String, Object>> getReserveCreditTotal(String jobID) throws Exception	
	{
		ResultSet oResultSet = null;
		PreparedStatement oStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " select sum(wordsused) as wordsused, sum(custom1used) as custom1used, usepackageid, createdby from usepackagereservedcredit where jobID=? group by usepackageid;";
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, jobID);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	/**
	 * Returns every column of every reservation row of the job, with lower-cased keys; the list is
	 * empty when there are none.
	 */
	public ArrayList<HashMap<String, Object>> getReserveCredit(String jobID) throws Exception	
	{
		ResultSet oResultSet = null;
		PreparedStatement oStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " select * from usepackagereservedcredit where jobID=? ;";
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, jobID);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	/**
	 * Lists accounts with an enabled package whose word or engine end date lies between startDate
	 * and endDate inclusive. Each account gets one aggregated row joined to its short name. The
	 * result is recorded in accountusepackagesummary as type 1 before it is returned. Dates are
	 * bound as text, so they must be in a form the database compares correctly with its date
	 * columns.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageNotifyExpire(String startDate, String endDate) throws Exception	
	{
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{			
			sCommandText += " select distinct";
			sCommandText += " u.accountno, u.purchasedate, a.shortname, u.wordstartdate, u.wordenddate, u.wordsused";
			sCommandText += " , u.enginestartdate, u.engineenddate, u.enginesused";
			// The minimum start balance is -1 when any matching package of the account is
			// unlimited, and the remaining credit is then reported as -1 instead of a difference.
			// Example: packages of 5000 (1000 used) and 3000 give 8000 − 1000 = 7000; adding an
			// unlimited package makes the result -1.
			sCommandText += " , case when u.minwordsstartbalance = -1 then -1 else u.wordsstartbalance - ifnull(u.wordsused,0) end wordcreditremaining";
			sCommandText += " , case when u.minenginesstartbalance = -1 then -1 else u.enginesstartbalance - ifnull(u.enginesused,0) end enginecreditremaining";
			sCommandText += " from";
			// Only packages inside the end-date window enter the sums, so an account's other
			// packages do not count toward used or remaining credit.
			sCommandText += " (select id, accountno, purchasedate, min(wordstartdate) wordstartdate, max(wordenddate) wordenddate";
			sCommandText += ", sum(ifnull(wordsused,0)) wordsused, sum(ifnull(wordsstartbalance,0)) wordsstartbalance";
			sCommandText += ", min(ifnull(wordsstartbalance,0)) minwordsstartbalance";
			sCommandText += ", min(enginestartdate) enginestartdate, max(engineenddate) engineenddate";
			sCommandText += ", sum(ifnull(enginesused,0)) enginesused, sum(ifnull(enginesstartbalance,0)) enginesstartbalance";
			sCommandText += ", min(ifnull(enginesstartbalance,0)) minenginesstartbalance";
			sCommandText += " from usepackage where disabled=0";
			sCommandText += " and ((wordenddate >= ? and wordenddate <= ?)";
			sCommandText += " or (engineenddate >= ? and engineenddate <= ?))";
			sCommandText += " group by accountno";
			sCommandText += " ) as u";
			sCommandText += " inner join account a on a.accountno=u.accountno";
			sCommandText += " order by a.shortname, u.enginestartdate, u.engineenddate, u.purchasedate";
			
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, startDate);
			oStatement.setString(2, endDate);
			oStatement.setString(3, startDate);
			oStatement.setString(4, endDate);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			// alData is never null here. The summary is written only when at least one account
			// matched.
			if(alData!=null && alData.size()>0){
				insertAccountUsePackageSummary(alData, startDate, endDate, "", 1);
			}
			
			return alData;			
			
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	/**
	 * Performs the same per-account aggregation for the column family named by sPrefixFieldName
	 * (<prefix>startdate, <prefix>used, <prefix>alertdays and so on). It selects packages whose
	 * end date falls between startDate and startDate plus that package's own alertdays. Example:
	 * alertdays 7 picks a package ending 5 days after startDate but not one ending 10 days after;
	 * a null alertdays counts as 0. The prefix is joined into the SQL text, so it must name an
	 * existing column prefix. Nothing is written to the summary table.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageCustomNotifyExpire(String startDate, String sPrefixFieldName) throws Exception	
	{
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{	
			sCommandText += " select distinct";
			sCommandText += " u.accountno, u.purchasedate, a.shortname";
			// The map keys are built from the prefix: with "custom1", the remaining credit appears
			// under "custom1creditremaining" and the alert range under "mincustom1alertdays" and
			// "maxcustom1alertdays".
			sCommandText += " , u." + sPrefixFieldName + "startdate, u." + sPrefixFieldName + "enddate, u." + sPrefixFieldName + "used, u." + sPrefixFieldName + "startbalance";
			sCommandText += " , case when u.min" + sPrefixFieldName + "startbalance = -1 then -1 else u." + sPrefixFieldName + "startbalance - ifnull(u." + sPrefixFieldName + "used,0) end " + sPrefixFieldName + "creditremaining";
			sCommandText += " , u.min" + sPrefixFieldName + "alertdays, u.max" + sPrefixFieldName + "alertdays";
			sCommandText += " from (";
			sCommandText += " select id, accountno, purchasedate, " + sPrefixFieldName + "label, min(" + sPrefixFieldName + "startdate) " + sPrefixFieldName + "startdate, max(" + sPrefixFieldName + "enddate) " + sPrefixFieldName + "enddate";
			sCommandText += " , sum(ifnull(" + sPrefixFieldName + "used,0)) " + sPrefixFieldName + "used";
			sCommandText += " , sum(ifnull(" + sPrefixFieldName + "startbalance,0)) " + sPrefixFieldName + "startbalance";
			sCommandText += " , min(ifnull(" + sPrefixFieldName + "startbalance,0)) min" + sPrefixFieldName + "startbalance";
			sCommandText += " , min(ifnull(" + sPrefixFieldName + "alertdays,0)) min" + sPrefixFieldName + "alertdays, max(ifnull(" + sPrefixFieldName + "alertdays,0)) max" + sPrefixFieldName + "alertdays";
			sCommandText += " from usepackage where disabled=0";
			sCommandText += " and (" + sPrefixFieldName + "enddate between ? and DATE_ADD(?,INTERVAL ifnull(" + sPrefixFieldName + "alertdays,0) DAY))";
			sCommandText += " group by accountno";
			sCommandText += " ) as u";
			sCommandText += " inner join account a on a.accountno=u.accountno";
			sCommandText += " order by a.accountno, u." + sPrefixFieldName + "startdate, u." + sPrefixFieldName + "enddate, u.purchasedate;";
			
			sCommandText = db.prepareQuery(sCommandText);
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, startDate);
			oStatement.setString(2, startDate);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			return alData;			
			
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	/**
	 * Lists accounts whose enabled word or engine packages end on or after endDate and whose
	 * remaining credit is below a threshold: words below creditAvailable or engines below
	 * engineAvailable. A kind is left out of the test when its minimum start balance is -1. The
	 * results go into accountusepackagesummary as type 2, with a null start date and
	 * creditAvailable recorded on every row.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageNotifyCredit(String endDate, String creditAvailable, String engineAvailable) throws Exception	
	{
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{		
			sCommandText += "select * from (";
			sCommandText += " select u.accountno, u.purchasedate, a.shortname, u.wordstartdate, u.wordenddate, u.wordsused";
			// The inner sums already replace null values with 0, so these differences are never
			// null. Example: a balance of 10000 with 9600 used leaves 400, which qualifies when
			// creditAvailable is "500".
			sCommandText += " , u.minwordsstartbalance, (u.wordsstartbalance - u.wordsused) wordcreditremaining";
			sCommandText += " , u.enginestartdate, u.engineenddate, u.enginesused";
			sCommandText += " , u.minenginesstartbalance, (u.enginesstartbalance - u.enginesused) enginecreditremaining ";
			sCommandText += " from (";
			sCommandText += " select id, accountno, purchasedate, min(wordstartdate) wordstartdate, max(wordenddate) wordenddate";
			sCommandText += " , sum(ifnull(wordsused,0)) wordsused, sum(ifnull(wordsstartbalance,0)) wordsstartbalance";
			sCommandText += " , min(ifnull(wordsstartbalance,0)) minwordsstartbalance";
			sCommandText += " , min(enginestartdate) enginestartdate, max(engineenddate) engineenddate";
			sCommandText += " , sum(ifnull(enginesused,0)) enginesused, sum(ifnull(enginesstartbalance,0)) enginesstartbalance";
			sCommandText += " , min(ifnull(enginesstartbalance,0)) minenginesstartbalance ";
			sCommandText += " from usepackage where disabled=0 and";
			sCommandText += " (wordenddate >= ? or engineenddate >= ?)";
			sCommandText += " group by accountno ) u";
			sCommandText += " inner join account a on a.accountno=u.accountno";
			sCommandText += " ) uc";
			sCommandText += " where (uc.minwordsstartbalance > -1 && uc.wordcreditremaining < ?)";
			sCommandText += " or (uc.minenginesstartbalance > -1 && uc.enginecreditremaining < ?)";
			sCommandText += " order by uc.shortname, uc.wordstartdate, uc.wordenddate, uc.enginestartdate, uc.engineenddate, uc.purchasedate";
			
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1, endDate);
			oStatement.setString(2, endDate);
			oStatement.setString(3, creditAvailable);
			oStatement.setString(4, engineAvailable);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			if(alData!=null && alData.size()>0){
				insertAccountUsePackageSummary(alData, "", endDate, creditAvailable, 2);
			}
			
			return alData;			
			
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	/**
	 * For the prefixed column family, lists accounts whose enabled limited packages have a
	 * positive alert balance, end on or after endDate and have less credit left than their own
	 * alertbalance. The per-package test runs before grouping, so the sums cover only packages
	 * already below their alert level. Example: a start balance of 1000, 950 used and an alert of
	 * 100 leave 50, which qualifies. Nothing is written to the summary table.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageCustomNotifyCredit(String endDate, String sPrefixFieldName) throws Exception	
	{
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{	
			sCommandText += "select distinct u.accountno, u.purchasedate, a.shortname";
			sCommandText += " , u." + sPrefixFieldName + "startdate, u." + sPrefixFieldName + "enddate";
			sCommandText += " , u." + sPrefixFieldName + "startbalance, u." + sPrefixFieldName + "used";
			sCommandText += " , (u." + sPrefixFieldName + "startbalance - u." + sPrefixFieldName + "used) " + sPrefixFieldName + "creditremaining";
			sCommandText += " , u.min" + sPrefixFieldName + "alertbalance, u.max" + sPrefixFieldName + "alertbalance ";
			sCommandText += " from (";
			sCommandText += " select id, accountno, purchasedate, " + sPrefixFieldName + "label, min(" + sPrefixFieldName + "startdate) " + sPrefixFieldName + "startdate";
			sCommandText += " , max(" + sPrefixFieldName + "enddate) " + sPrefixFieldName + "enddate, sum(ifnull(" + sPrefixFieldName + "used,0)) " + sPrefixFieldName + "used";
			sCommandText += " , sum(ifnull(" + sPrefixFieldName + "startbalance,0)) " + sPrefixFieldName + "startbalance";
			sCommandText += " , min(ifnull(" + sPrefixFieldName + "alertbalance,0)) min" + sPrefixFieldName + "alertbalance";
			sCommandText += " , max(ifnull(" + sPrefixFieldName + "alertbalance,0)) max" + sPrefixFieldName + "alertbalance";
			sCommandText += " from usepackage where disabled=0";
			sCommandText += " and " + sPrefixFieldName + "enddate >= ?";
			sCommandText += " and " + sPrefixFieldName + "startbalance > -1 and " + sPrefixFieldName + "alertbalance > 0";
			// Here used is not wrapped in ifnull, so a package with a null used value gets a null
			// difference and does not pass this test.
			sCommandText += " and ((" + sPrefixFieldName + "startbalance - " + sPrefixFieldName + "used) < " + sPrefixFieldName + "alertbalance)";
			sCommandText += " group by accountno";
			sCommandText += " ) u";
			sCommandText += " inner join account a on a.accountno=u.accountno";
			sCommandText += " order by a.shortname, u." + sPrefixFieldName + "startdate, u." + sPrefixFieldName + "enddate, u.purchasedate;";
			
			oStatement = oConn.prepareStatement(sCommandText.toString());
			oStatement.setString(1, endDate);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			return alData;			
			
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}			
	}
	
	
	/**
	 * Turns a map value into text, with null becoming an empty string.
	 */
	public String chkNullStrObj(Object obj)
	{
		if(obj==null)
			return "";
		else
			return obj.toString();		
	}
	
	/**
	 * Null or blank text gives 0; anything else is parsed from its toString. Text that is not a
	 * plain integer, such as "12.5", or a number outside the int range throws
	 * NumberFormatException.
	 */
	public int chkNullIntObj(Object object)
	{
		if(object==null) return 0;
		
		if(object.toString().trim().length()==0) return 0;
			
		return Integer.parseInt(object.toString());
	}	
	
	/**
	 * Same conversion as chkNullIntObj but to long, so the tracking increments can exceed the int
	 * range before they are placed in the SQL text.
	 */
	public long chkNullLongObj(Object object)
	{
		if(object==null) return 0;
		
		if(object.toString().trim().length()==0) return 0;
			
		return Long.parseLong(object.toString());
	}
	
	/**
	 * Returns the column's text with single quotes doubled, or an empty string when the map or the
	 * value is null. insertAccountUsePackageSummary uses it to place row values directly into its
	 * INSERT text.
	 */
	private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName){
		if((hashMapObject!=null) && (hashMapObject.get(columnName)!=null)){
			return getStringQuery(hashMapObject.get(columnName).toString());     
		}      
		return "";
	}

	/**
	 * Writes alData as one multi-row INSERT into accountusepackagesummary, placing each value
	 * directly in the SQL text. Dates and the short name go in quotes, empty dates become null,
	 * and startDate, endDate and creditAvailable are repeated on every row. usepackageType is 1
	 * when called from getUsePackageNotifyExpire and 2 from getUsePackageNotifyCredit. Example:
	 * two rows produce "values (...), (...) ;". An empty list returns before any text is built.
	 */
	private void insertAccountUsePackageSummary(ArrayList<HashMap<String, Object>> alData, String startDate, String endDate, String creditAvailable, int usepackageType) throws Exception
	{
		// Loads the driver class named by db.driver before the connection is requested.
		Class.forName( db.driver ).newInstance( );
		Connection con = null;
		Statement stmt = null;
		
		try	{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// This check runs after the connection is opened; the finally block still closes it on
			// this early return.
			if(alData==null || alData.size()==0) return;
			
			stmt = con.createStatement();
			
		 
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("insert into accountusepackagesummary (accountno, accountname, purchasedate, wordstartdate, wordenddate, ");
			sbQuery.append("wordsused, enginestartdate, engineenddate, enginesused, wordcreditremaining, enginecreditremaining, ");
			sbQuery.append("startdate, enddate, creditavailable, usepackagetype) ");
			sbQuery.append("values ");
			for(int i=0;i < alData.size(); i++)
			{
				sbQuery.append("(");
				// accountno, the used counts and the remaining credit are appended unquoted as
				// numbers. Text columns are wrapped in single quotes after getHashMapValue doubles
				// any quote inside them.
				sbQuery.append("".concat(getHashMapValue(alData.get(i),"accountno") ).concat(",") );
				sbQuery.append("'".concat(getHashMapValue(alData.get(i),"shortname") ).concat("',") );
				
				if (getHashMapValue(alData.get(i),"purchasedate").length() == 0) 
					sbQuery.append("null,");
				else
					sbQuery.append("'".concat(getHashMapValue(alData.get(i),"purchasedate") ).concat("',") );
				
				if (getHashMapValue(alData.get(i),"wordstartdate").length() == 0) 
					sbQuery.append("null,");
				else
					sbQuery.append("'".concat(getHashMapValue(alData.get(i),"wordstartdate") ).concat("',") );
				
				if (getHashMapValue(alData.get(i),"wordenddate").length() == 0) 
					sbQuery.append("null,");
				else
					sbQuery.append("'".concat(getHashMapValue(alData.get(i),"wordenddate") ).concat("',") );
				
				sbQuery.append("".concat(getHashMapValue(alData.get(i),"wordsused") ).concat(",") );
				
				if (getHashMapValue(alData.get(i),"enginestartdate").length() == 0) 
					sbQuery.append("null,");
				else				
					sbQuery.append("'".concat(getHashMapValue(alData.get(i),"enginestartdate") ).concat("',") );
                
				if (getHashMapValue(alData.get(i),"engineenddate").length() == 0) 
					sbQuery.append("null,");
				else
					sbQuery.append("'".concat(getHashMapValue(alData.get(i),"engineenddate") ).concat("',") );
                
				sbQuery.append("".concat(getHashMapValue(alData.get(i),"enginesused") ).concat(",") );
				sbQuery.append("".concat(getHashMapValue(alData.get(i),"wordcreditremaining") ).concat(",") );
				sbQuery.append("".concat(getHashMapValue(alData.get(i),"enginecreditremaining") ).concat(",") );
				
				// An empty startDate, as passed by getUsePackageNotifyCredit, is stored as null
				// rather than as an empty string.
				if (startDate.length() == 0) 					
					sbQuery.append("null,");
				else 
					sbQuery.append("'".concat(getStringQuery(startDate)).concat("',") );
				
				if (endDate.length() == 0) 					
					sbQuery.append("null,");
				else 
					sbQuery.append("'".concat( getStringQuery(endDate)).concat("',") );
				
				if (creditAvailable.length() == 0) 					
					sbQuery.append("null,");
				else 
					sbQuery.append("".concat( getStringQuery(creditAvailable)).concat(",") );
				
				// The package type is appended as a bare integer in the last column of each row.
				sbQuery.append(usepackageType);
				
				// Rows before the last are followed by "), " so the values list joins into one
				// statement.
				if(i < (alData.size() - 1))
					sbQuery.append("), ");
				else
					sbQuery.append(") ");
			}
			sbQuery.append("; ");
	 
			String sCommandText = sbQuery.toString();
			sCommandText = db.prepareQuery(sCommandText);
			stmt.executeUpdate(sCommandText);
			
			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
	 
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}
	
	/**
	 * Returns the account's enabled packages whose <prefix> date window contains the current time,
	 * with start balance and used defaulting to 0. BETWEEN is not true for null dates, so undated
	 * packages are excluded, and every returned row has checkstart and checkend equal to 1. Quotes
	 * in the prefix are doubled before it goes into the SQL text.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageTracking(String sAccountNo, String sPrefixFieldName) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try
		{
			sCommandText = "select id, accountno, ifnull(" + getStringQuery(sPrefixFieldName) + "startbalance,0) " + getStringQuery(sPrefixFieldName) + "startbalance "; 
			sCommandText += " ,ifnull(" + getStringQuery(sPrefixFieldName) + "used,0) " + getStringQuery(sPrefixFieldName) + "used "; 
			sCommandText += " ,case when now() < " + getStringQuery(sPrefixFieldName) + "startdate then 0 else 1 end checkstart ";
			sCommandText += " ,case when now() > " + getStringQuery(sPrefixFieldName) + "enddate  then 0 else 1 end checkend ";
			sCommandText += " from usepackage where accountno=? ";
			sCommandText += " and disabled=false and now() between " + getStringQuery(sPrefixFieldName) + "startdate and " + getStringQuery(sPrefixFieldName) + "enddate; ";
			
			sCommandText = db.prepareQuery(sCommandText);
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, sAccountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);			
			}
						
			if(oStatement!=null) oStatement.close();
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}			
	}
	
	/**
	 * Adds sCustomUsed to <prefix>used of one package in its own transaction. The amount is parsed
	 * by chkNullIntObj and written into the SQL text, so null or blank text adds 0, and
	 * non-integer text throws before the update runs. The id is bound as a parameter. Example:
	 * used 40 and sCustomUsed "15" give 55.
	 */
	public void updateUsePackageTracking(String sId, String sCustomUsed, String sPrefixFieldName) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		String sCommandText = "";
		
		try
		{
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			//update usepack custom
			sCommandText = "UPDATE UsePackage SET " + getStringQuery(sPrefixFieldName) + "used = ifnull(" + getStringQuery(sPrefixFieldName) + "used, 0) + " + chkNullIntObj(sCustomUsed);
			sCommandText += " WHERE id = ?;";
						
			sCommandText = db.prepareQuery(sCommandText);
			
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, chkNullStrObj(sId));
			oStatement.executeUpdate();
			
			oConn.commit();
			
			if(oStatement!=null)
				oStatement.close();
				
			if(oConn != null) oConn.close();
						
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
		}	
	}
	
	/**
	 * Applies many increments in one transaction: each key is a package id and each value the
	 * amount to add, read through chkNullLongObj. Empty keys are skipped. Either every update
	 * commits, or a failure rolls back all of them and rethrows. A null or empty table returns at
	 * once, and the finally block still closes the connection.
	 */
	public void updateUsePackageTracking(Hashtable<String, Object> hpUpdateData, String sPrefixFieldName) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		String sCommandText = "";
		
		try
		{
			// The early return happens before auto-commit is changed, so there is nothing to roll
			// back.
			if(hpUpdateData==null || hpUpdateData.size()==0) return;
			
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			PreparedStatement oStatement = null;
			
			for (String key : hpUpdateData.keySet()) {
				if(key.isEmpty()){
					continue;
				}
				
				sCommandText = " UPDATE UsePackage SET " + getStringQuery(sPrefixFieldName) + "used = ifnull(" + getStringQuery(sPrefixFieldName) + "used, 0) + " + chkNullLongObj(String.valueOf(hpUpdateData.get(key)));
				sCommandText += " WHERE id = ?; ";
							
				sCommandText = db.prepareQuery(sCommandText);
				
				// The previous key's statement is closed before the next one is prepared, so at
				// most one statement is open at a time.
				if(oStatement!=null) oStatement.close();
				oStatement = oConn.prepareStatement(sCommandText);
				oStatement.setString(1, chkNullStrObj(key));
				oStatement.executeUpdate();
			}
						
			oConn.commit();
			
			if(oStatement!=null)
				oStatement.close();
								
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
		}	
	}
	
	/**
	 * Subtracts sCustomUsed from <prefix>used of one package in its own transaction, reversing
	 * updateUsePackageTracking. Example: used 55 and an amount of "15" give 40. The amount is
	 * parsed as an int and written into the SQL text; null or blank text subtracts 0.
	 */
	public void rollbackUsePackageTracking(String sId, String sCustomUsed, String sPrefixFieldName) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		String sCommandText = "";
		
		try
		{
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			
			//update usepack custom
			sCommandText = "UPDATE UsePackage SET " + getStringQuery(sPrefixFieldName) + "used = ifnull(" + getStringQuery(sPrefixFieldName) + "used, 0) - " + chkNullIntObj(sCustomUsed);
			sCommandText += " WHERE id = ?;";
						
			sCommandText = db.prepareQuery(sCommandText);
			
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, chkNullStrObj(sId));
			oStatement.executeUpdate();
				
			oConn.commit();
			
			if(oStatement!=null)
				oStatement.close();
				
			
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
		}	
	}
	
	/**
	 * Reverses many increments in one transaction, with each key a package id and each value the
	 * amount to subtract. Values go through chkNullIntObj, so they must fit in an int. Unlike the
	 * update version, empty keys are not skipped here. A null or empty table returns without
	 * changes.
	 */
	public void rollbackUsePackageTracking(Hashtable<String, Object> hRollBackData, String sPrefixFieldName) throws Exception 
	{
		
		// Database commit logic
		boolean error = false;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		String sCommandText = "";
		
		try
		{
			if(hRollBackData==null || hRollBackData.size()==0) return;
			
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			PreparedStatement oStatement = null;
			
			for (String key : hRollBackData.keySet()) {
			
				sCommandText = "UPDATE UsePackage SET " + getStringQuery(sPrefixFieldName) + "used = ifnull(" + getStringQuery(sPrefixFieldName) + "used, 0) - " + chkNullIntObj(hRollBackData.get(key));
				sCommandText += " WHERE id = ?;";
							
				sCommandText = db.prepareQuery(sCommandText);
				
				if(oStatement!=null) oStatement.close();
				oStatement = oConn.prepareStatement(sCommandText);
				oStatement.setString(1, chkNullStrObj(key));
				oStatement.executeUpdate();
			}
				
			oConn.commit();
			
			if(oStatement!=null)
				oStatement.close();
				
			
		} catch(Exception ex)
		{
			error = true;
			throw ex;
		} finally
		{
			if(error)
				oConn.rollback();
			if(oConn != null) oConn.close();
		}	
	}
	
	/**
	 * Returns distinct account and email pairs, taken from account users' emails and from each
	 * account's report address. The two sets are merged by UNION, which drops exact duplicates,
	 * and ordered by account. accountNoList is a comma-separated list of integer account numbers;
	 * blank text means no filter. Example: "12,34" adds "in (?,?)" to both halves and binds 12,
	 * 34, 12, 34. The list must be non-null because split runs before the IsEmpty check, and an
	 * entry that is not an integer, including one with spaces around it, throws
	 * NumberFormatException.
	 */
	public ArrayList<HashMap<String, Object>> getAccountEmails(String accountNoList) throws Exception	
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			List<String> accountList = new ArrayList<String>(Arrays.asList(accountNoList.split(",")));
	        	        
			sCommandText = "select distinct accountno, email ";
			sCommandText += " from accountuser where ifnull(email,'') != '' ";
			
			if (!IsEmpty(accountNoList)) {
				sCommandText += " and accountno in (";
				String sValueList = "";
				for (int i = 0; i < accountList.size(); i++) { sValueList += "?,"; }
				sValueList = sValueList.substring(0, sValueList.length()-1);
				sCommandText += sValueList + ")";
			}
			 
			sCommandText += " union";
			sCommandText += " select distinct accountno, reportemailaddress email from account";
			sCommandText += " where ifnull(reportemailaddress,'') != '' ";
			 
			if (!IsEmpty(accountNoList)) {
				sCommandText += " and accountno in (";
				String sValueList = "";
				for (int i = 0; i < accountList.size(); i++) { sValueList += "?,"; }
				sValueList = sValueList.substring(0, sValueList.length()-1);
				sCommandText += sValueList + ")";
			}
			sCommandText += " order by accountno";
			
			rsStatement = oConn.prepareStatement(sCommandText);
		 
			// Parameters are bound in the order the placeholders appear: first the accountuser
			// half, then the account half, each with the same account numbers.
			int p = 1;
			if (!IsEmpty(accountNoList)) {
				//Account numbers for the accountuser part
				for (int i = 0; i < accountList.size(); i++) { rsStatement.setInt(p++, Integer.valueOf(accountList.get(i))); }
				//Account numbers for the account part
				for (int i = 0; i < accountList.size(); i++) { rsStatement.setInt(p++, Integer.valueOf(accountList.get(i))); }
			}
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				
				alData.add(oRow);			
			}
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();
			
			return alData;			
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();
		}			
	}
	
	/**
	 * Sets <prefix>alertsentdate to now() on packages picked by the low-credit test of
	 * getUsePackageCustomNotifyCredit or by the end-date window of
	 * getUsePackageCustomNotifyExpire. startDate is bound to all three placeholders. Failures are
	 * passed to db.writeError, and the exception it returns is thrown.
	 */
	public void updateUsepackageAlertSentDate(String startDate, String sPrefixFieldName) throws Exception
	{
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " update usepackage set " + sPrefixFieldName + "alertsentdate = now()";
			sCommandText += " where disabled=0";
			sCommandText += " and (" + sPrefixFieldName + "enddate >= ?";
			sCommandText += " and " + sPrefixFieldName + "startbalance > -1 and " + sPrefixFieldName + "alertbalance > 0";
			sCommandText += " and ((" + sPrefixFieldName + "startbalance - " + sPrefixFieldName + "used) < " + sPrefixFieldName + "alertbalance))";
			sCommandText += " or (" + sPrefixFieldName + "enddate between ? and DATE_ADD(?,INTERVAL ifnull(" + sPrefixFieldName + "alertdays,0) DAY));";
						
			rsStatement = oConn.prepareStatement(sCommandText);
		 
			rsStatement.setString(1, startDate);
			rsStatement.setString(2, startDate);
			rsStatement.setString(3, startDate);
			
			rsStatement.executeUpdate();
			
			if(oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally
		{			
			if(oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();
		}	
	}	
	
	/**
	 * Looks up the integer rate for a unit key in unitrate, binding db.getValue2(key) as the key,
	 * and returns 0 when no row matches. The rate's text must parse as an int. The word and engine
	 * checks multiply this rate by the number of words or engines to get units or cost.
	 */
	public int getUnitRate(String key) throws Exception{
		Class.forName( db.driver ).newInstance( );
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		int iRate = 0;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
		
			String sql = "";
			sql += " select rate from unitrate where unitkey=? ";
			
			sql = db.prepareQuery(sql);
						
			rsStatement = con.prepareStatement(sql);
			int p = 1;		
			
			rsStatement.setString(p++, db.getValue2(key));			
	 
			rst = rsStatement.executeQuery();
	 
			// Only the first matching row is read.
			if(rst.next())
			{
				iRate = Integer.parseInt(rst.getObject(1).toString()) ;
			}
						
			if(rst != null) rst.close();
			if(rsStatement!=null) rsStatement.close();
			if(con!=null) con.close();
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}

		return iRate;
	}
	
	/**
	 * Works like getUsePackage but on custom1 columns. For each enabled package with a positive
	 * custom1 start balance, custom1remain = start − used − reserved custom1. Rows are kept only
	 * inside their custom1 date window, in custom1 start-date order, and the kept remainders are
	 * summed into iTotalRemain. No expiry exception is raised, so an account whose unit packages
	 * are all out of range gets an empty list and a total of 0.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageUnit(String accountNo,  AtomicReference<Integer> iTotalRemain) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = " select u.id, sum(ifnull(urc.custom1used,0)) reservedcredit, u.custom1startbalance," 
					+ "u.custom1used, (u.custom1startbalance-ifnull(u.custom1used,0)-sum(ifnull(urc.custom1used,0))) custom1remain "
					+ " ,case when now() < custom1startdate then 0 else 1 end checkstart "
					+ " ,case when now() > custom1enddate  then 0 else 1 end checkend "
					+ " from usepackage u "
					+ " left outer join usepackagereservedcredit urc on u.id = urc.usepackageid "
					+ " where  u.accountno=? "
					+ " and u.custom1startbalance>0 "
					+ " and u.disabled=false "
					+ " group by u.custom1startbalance,u.custom1used,u.id "
					+ " order by u.custom1startdate; ";
			
	
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			while(oResultSet.next())
			{
				bFound = true;
				
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkstart")){
	                	checkstart = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkend")){
	                	checkend = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                
				}
				if(checkstart.equals("1") && checkend.equals("1"))
					alData.add(oRow);			
			}
			
			boolean bAvaliable = false;
			int _iTotalRemain=0;
			for (HashMap<String, Object> hashMap : alData) {
				bAvaliable = true;
				_iTotalRemain+=chkNullIntObj(hashMap.get("custom1remain"));
			}
			
			iTotalRemain.set(_iTotalRemain);
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Same selection as getUsePackageUnit, plus invoicevalue and custom1remaincost = FLOOR(invoice
	 * value × remainder ÷ start balance), the unspent part of the package in invoice terms.
	 * Example: invoice 500, start 1000 and remainder 400 give 200. The custom1startbalance > 0
	 * filter keeps the divisor non-zero. Both totals are written to the two references.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageUnitCost(String accountNo,  AtomicReference<Integer> iTotalRemain,  AtomicReference<Integer> iTotalRemainCost) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " select u.id, sum(ifnull(urc.custom1used,0)) reservedcredit, u.custom1startbalance," 
					+ "u.custom1used,u.invoicevalue ,(u.custom1startbalance-ifnull(u.custom1used,0)-sum(ifnull(urc.custom1used,0))) custom1remain "
					+ " ,FLOOR(ifnull(u.invoicevalue,0) * (u.custom1startbalance-ifnull(u.custom1used,0)-sum(ifnull(urc.custom1used,0))) / u.custom1startbalance) custom1remaincost "
					+ " ,case when now() < custom1startdate then 0 else 1 end checkstart "
					+ " ,case when now() > custom1enddate  then 0 else 1 end checkend "
					+ " from usepackage u "
					+ " left outer join usepackagereservedcredit urc on u.id = urc.usepackageid "
					+ " where  u.accountno=? "
					+ " and u.custom1startbalance>0 "
					+ " and u.disabled=false "
					+ " group by u.custom1startbalance,u.custom1used,u.id "
					+ " order by u.custom1startdate; ";
			
	
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			while(oResultSet.next())
			{
				bFound = true;
				
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkstart")){
	                	checkstart = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkend")){
	                	checkend = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                
				}
				if(checkstart.equals("1") && checkend.equals("1"))
					alData.add(oRow);			
			}
			
			boolean bAvaliable = false;
			int _iTotalRemain=0;
			int _iTotalRemainCost=0;
			for (HashMap<String, Object> hashMap : alData) {
				bAvaliable = true;
				_iTotalRemain+=chkNullIntObj(hashMap.get("custom1remain"));
				_iTotalRemainCost+=chkNullIntObj(hashMap.get("custom1remaincost"));
			}
			
			iTotalRemain.set(_iTotalRemain);
			iTotalRemainCost.set(_iTotalRemainCost);
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Reads the account's enabled packages with a positive engine balance, with enginesremain =
	 * start − used. Reservations are not joined here. Rows outside the engine date window are
	 * dropped, the kept remainders are summed into iTotalRemain, and no expiry exception is
	 * raised.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageEngine(String accountNo,  AtomicReference<Integer> iTotalRemain) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = " select u.id, u.enginesstartbalance, u.enginesused,"
					+ " (u.enginesstartbalance-ifnull(u.enginesused, 0)) enginesremain "
					+ " ,case when now() < enginestartdate then 0 else 1 end checkstart "
					+ " ,case when now() > engineenddate  then 0 else 1 end checkend "
					+ " from usepackage u "
					+ " where  u.accountno=? "
					+ " and u.enginesstartbalance>0 "
					+ " and u.disabled=false "
					+ " group by u.enginesstartbalance, u.enginesused, u.id "
					+ " order by u.enginestartdate; ";
			
	
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			while(oResultSet.next())
			{
				bFound = true;
				
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkstart")){
	                	checkstart = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkend")){
	                	checkend = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                
				}
				if(checkstart.equals("1") && checkend.equals("1"))
					alData.add(oRow);			
			}
			
			boolean bAvaliable = false;
			int _iTotalRemain=0;
			for (HashMap<String, Object> hashMap : alData) {
				bAvaliable = true;
				_iTotalRemain+=chkNullIntObj(hashMap.get("enginesremain"));
			}
			
			iTotalRemain.set(_iTotalRemain);
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Single-engine counterpart of getUsePackageEngine: singleengineremain = start − used, kept
	 * only inside the single-engine date window, ordered by single-engine start date and summed
	 * into iTotalRemain.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageSingleEngine(String accountNo,  AtomicReference<Integer> iTotalRemain) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = " select u.id, u.singleenginestartbalance, u.singleengineused,"
					+ " (u.singleenginestartbalance-ifnull(u.singleengineused, 0)) singleengineremain "
					+ " ,case when now() < singleenginestartdate then 0 else 1 end checkstart "
					+ " ,case when now() > singleengineenddate  then 0 else 1 end checkend "
					+ " from usepackage u "
					+ " where  u.accountno=? "
					+ " and u.singleenginestartbalance>0 "
					+ " and u.disabled=false "
					+ " group by u.singleenginestartbalance, u.singleengineused, u.id "
					+ " order by u.singleenginestartdate; ";
						
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, accountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
			
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			while(oResultSet.next())
			{
				bFound = true;
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkstart")){
	                	checkstart = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                if(oMeta.getColumnLabel(i).toLowerCase().equals("checkend")){
	                	checkend = (oResultSet.getObject(i) == null? "" : oResultSet.getObject(i).toString());	
	                }
	                
				}
				
				if(checkstart.equals("1") && checkend.equals("1"))
					alData.add(oRow);			
			}
			
			boolean bAvaliable = false;
			int _iTotalRemain=0;
			for (HashMap<String, Object> hashMap : alData) {
				bAvaliable = true;
				_iTotalRemain+= chkNullIntObj(hashMap.get("singleengineremain"));
			}
			
			iTotalRemain.set(_iTotalRemain);
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
			
			return alData;
		} catch (Exception ex)
		{
			throw ex;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Holds one package's share of a charge: its kind, package id, amount in that package's own
	 * units and, for unit packages, the cost share. used and cost stay -1 unless a constructor
	 * sets them, and the three-argument constructor leaves cost at -1. As a non-static inner
	 * class, it is created from a Billing instance.
	 */
	public class MyPack{
		public PackType type = PackType.None;
		public String id = "";
		public Integer used = -1;
		public Integer cost = -1;
		MyPack(){
			
		}
		MyPack(PackType _type, String _id, int _used){
			this.type = _type;
			this.id = _id;
			this.used = _used;
		}
		MyPack(PackType _type, String _id, int _used, int _cost){
			this.type = _type;
			this.id = _id;
			this.used = _used;
			this.cost = _cost;
		}
	}
	
	/**
	 * Holds the result of a credit check. sufficientCredit is the verdict and packList lists the
	 * per-package shares. packUsedTotal counts words or engines taken from the primary kind, and
	 * unitsUsedTotal and unitsNeeded count custom1 units used and missing; the Cost fields hold
	 * the same figures in invoice terms. unitRate comes from getUnitRate, and trialExceed marks a
	 * single-engine request refused by the trial check. Fields a path never touches keep 0, false
	 * or None.
	 */
	public class MyBilling{
		public boolean sufficientCredit = false;	
		public boolean trialExceed = false;	
		
		public PackType packType = PackType.None;		
		public Integer packAvailable = 0;
		public Integer packAvailableCost = 0;
		public Integer packUsedTotal = 0;
		public Integer unitsUsedTotal = 0;
		public Integer unitsUsedCost = 0;
		public Integer unitsNeeded = 0;	
		public Integer unitsNeededCost = 0;
		
		public Integer unitRate = 0;
		
		public ArrayList<MyPack> packList = new ArrayList<MyPack>();
	}
			
	/**
	 * Checks and reserves word credit for one chunk and reports the result as MyBilling. An
	 * isV3Account of "true" in any case, or "1", uses word packages only. Any other value also
	 * lets custom1 units cover words missing from word packages, priced by engineType's word rate.
	 * In both paths an in-range unlimited package takes the whole count in one reservation,
	 * leaving packList empty. Other reservations are written, in one transaction, only when
	 * sufficientCredit is true. isV3Account and tuCount must be non-null.
	 */
	public MyBilling checkWordCreditAndReserve(String jobId, String chunkNo, String accountNo, String userId, int sourceWordCount, Integer tuCount, String engineType, String isV3Account) throws Exception 
	{
		boolean bIsV3Account = false;
		
		if(isV3Account.equalsIgnoreCase("true") || isV3Account.equals("1")){
			bIsV3Account = true;
		}
				
		MyBilling myBilling = new MyBilling();
		PreparedStatement stmt = null;
		
		if(bIsV3Account){
			AtomicReference<Boolean> bIsExpire = new AtomicReference<Boolean>();				
			String usePackageID = getUsePackageUnlimit(accountNo, bIsExpire);
			if(usePackageID.trim().length()>0){
				insertUsePackageReservedCredit(usePackageID, jobId, sourceWordCount, userId, chunkNo, tuCount);
				myBilling.packUsedTotal = sourceWordCount;
				myBilling.sufficientCredit = true;
			}
			else{
				ArrayList<HashMap<String, Object>> packages = new ArrayList<HashMap<String, Object>>();
				AtomicReference<Integer> wordAvailable = new AtomicReference<Integer>();						
				try{
					// getUsePackage throws when limited packages exist but none is in range. The
					// empty catch leaves packages empty, and wordAvailable, never set in that
					// case, reads as 0 through chkNullIntObj.
					packages = getUsePackage(accountNo, wordAvailable );
				}catch(Exception ex){
					
				}
					
				// The expiry error is raised only when an out-of-range unlimited package exists
				// and no limited package is usable. An account with no usable package of either
				// kind gets sufficientCredit false and no error.
				if(bIsExpire.get()==true && packages.size()==0) throw new Exception("Account expired. Please contact your account manager.");
				if(packages.size()==0){
					myBilling.packUsedTotal = 0;
					myBilling.sufficientCredit = false;
				}
				else{
					
					int iWordAvailable = chkNullIntObj(wordAvailable.get());
					
					int iWordTotal = sourceWordCount;										
					Integer iWordNeed = iWordTotal;	
											
					// Example: 1300 words available against 1000 needed sets packUsedTotal to 1000
					// and passes; 900 available sets it to 0 and fails.
					if(iWordAvailable>=iWordNeed){
						myBilling.packUsedTotal = iWordNeed;
						myBilling.sufficientCredit = true;									
					}else{
						myBilling.packUsedTotal = 0;
						myBilling.sufficientCredit = false;
					}
								
				
					if(myBilling.sufficientCredit){
				
						// Database commit logic
						boolean error = false;
						String sCommandText = "";
						Connection oConn = DriverManager.getConnection(db.connectionString);
						
						try
						{
							DriverManager.setLoginTimeout(db.connectionTimeout);
							oConn.setAutoCommit(false);
							Statement oStatement = oConn.createStatement();
							// Row values are read through Common's getHashMapValue and parsed with
							// chkNullIntObj.
							Common common = new Common(null, _application);
							
							for(int i=0;i<packages.size();i++){
																	
								String packId = common.getHashMapValue(packages.get(i),"id");
								Integer iRemain = chkNullIntObj(common.getHashMapValue(packages.get(i),"wordremain"));
								
								// Uses the same filling order as CheckCreditAndReserve, and each
								// reserved share is also recorded in packList as a Word MyPack.
								// Example: remainders 600 and 700 with 1000 needed give entries of
								// 600 and 400.
								if(iRemain>=iWordNeed)
								{
									// Insert reserve
									sCommandText = "insert into usepackagereservedcredit";
									sCommandText += "(usepackageid, jobid, chunkno, wordsused, tucount, createddate, createdby)";
									sCommandText += " values(?,?,?,?,?, now(),?);";
									sCommandText = db.prepareQuery(sCommandText);
									stmt = oConn.prepareStatement(sCommandText.toString());
									stmt.setString(1,packId);
									stmt.setString(2,jobId);
									stmt.setString(3,chunkNo);
									stmt.setString(4,iWordNeed.toString());
									stmt.setString(5,tuCount.toString());
									stmt.setString(6,userId);
									stmt.executeUpdate();
									
									myBilling.packList.add(new MyPack(PackType.Word, packId, iWordNeed));
									
									break;
								}
								else
								{
									// Packages with a zero or negative remainder are skipped, so
									// no empty reservation or MyPack is produced for them.
									if(iRemain>0){
										iWordNeed = iWordNeed - iRemain;
										
										// Insert reserve
										sCommandText = "insert into usepackagereservedcredit";
										sCommandText += "(usepackageid, jobid, chunkno, wordsused, tucount, createddate, createdby)";
										sCommandText += " values(?,?,?,?,?, now(),?);";
										sCommandText = db.prepareQuery(sCommandText);
										stmt = oConn.prepareStatement(sCommandText.toString());
										stmt.setString(1,packId);
										stmt.setString(2,jobId);
										stmt.setString(3,chunkNo);
										stmt.setString(4,iRemain.toString());
										stmt.setString(5,tuCount.toString());
										stmt.setString(6,userId);
										stmt.executeUpdate();
										
										myBilling.packList.add(new MyPack(PackType.Word, packId, iRemain));
										
									}
								}
								
							}//end For loop
															
							// An empty packList means nothing was reserved, so the result is
							// marked insufficient even though the total check passed.
							if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
							
							oConn.commit();
						} catch(Exception ex)
						{
							error = true;
							throw ex;
						} finally
						{
							if(error)
								oConn.rollback();
							if(oConn != null) oConn.close();
							if(stmt != null) stmt.close();
						}	
				
					}
				}
			}//end if-else		
			
		}
		else{
			
			// For non-V3 accounts, the unlimited shortcut is the same; after it, word packages and
			// custom1 unit packages are both read.
			AtomicReference<Boolean> bIsExpire = new AtomicReference<Boolean>();				
			String usePackageID = getUsePackageUnlimit(accountNo, bIsExpire);
			if(usePackageID.trim().length()>0){
				insertUsePackageReservedCredit(usePackageID, jobId, sourceWordCount, userId, chunkNo, tuCount);
				myBilling.packUsedTotal = sourceWordCount;
				myBilling.sufficientCredit = true;
			}
			else{
			
				ArrayList<HashMap<String, Object>> packages = new ArrayList<HashMap<String, Object>>();
				AtomicReference<Integer> wordAvailable = new AtomicReference<Integer>();						
				try{
					packages = getUsePackage(accountNo, wordAvailable );
				}catch(Exception ex){
					
				}
										
				ArrayList<HashMap<String, Object>> unitPackages = new ArrayList<HashMap<String, Object>>();
				AtomicReference<Integer> unitAvailable = new AtomicReference<Integer>();
				try{
					// getUsePackageUnit raises no expiry exception of its own; this catch leaves
					// unitPackages empty and unitAvailable unset, which reads as 0.
					unitPackages = getUsePackageUnit(accountNo, unitAvailable);
				}catch(Exception ex){
					
				}
				
				// The expiry error needs an out-of-range unlimited package and no usable package
				// of either kind.
				if(bIsExpire.get()==true && packages.size()==0 && unitPackages.size()==0) throw new Exception("Account expired. Please contact your account manager.");
				if(packages.size()==0 && unitPackages.size()==0){
					myBilling.packUsedTotal = 0;
					myBilling.sufficientCredit = false;
				}
				else{
					
					int iWordAvailable = chkNullIntObj(wordAvailable.get());
					
					int iWordTotal = sourceWordCount;										
					Integer iWordNeed = iWordTotal;	
					
					int iUnitAvailable = chkNullIntObj(unitAvailable.get());
					Integer iUnitNeed = 0;						
											
					// Word packages are used first; unit credit is considered only when they
					// cannot cover the whole count.
					if(iWordAvailable>=iWordNeed){						
						myBilling.packUsedTotal = iWordNeed;
						myBilling.sufficientCredit = true;									
					}else{
						// Word count used up -> go to unit count
						myBilling.packUsedTotal = iWordAvailable;
						String unitKey = "";
						// engineType "2", "0" and "1" select the industry, basic and professional
						// word rates. Any other value leaves the key empty and the check fails.
						if(engineType.equals("2")){
							unitKey = "word-industry";								
						}
						else if(engineType.equals("0")){
							unitKey = "word-basic";
						}else if(engineType.equals("1")){
							unitKey = "word-professional";
						}
										
						if(unitKey.length()>0)
						{
							myBilling.unitRate = getUnitRate(unitKey);
							iUnitNeed = (iWordTotal - myBilling.packUsedTotal) * myBilling.unitRate;
							
							if(iUnitAvailable>=iUnitNeed){
								myBilling.unitsUsedTotal = iUnitNeed;									
								myBilling.sufficientCredit = true;
							}else{
								myBilling.unitsUsedTotal = iUnitAvailable;
								myBilling.unitsNeeded = iUnitNeed - iUnitAvailable;
								myBilling.sufficientCredit = false;
							}
						}
						else
							myBilling.sufficientCredit = false;									
					}
								
				
					if(myBilling.sufficientCredit){
				
						// Database commit logic
						boolean error = false;
						String sCommandText = "";
						Connection oConn = DriverManager.getConnection(db.connectionString);
						
						try
						{
							DriverManager.setLoginTimeout(db.connectionTimeout);
							oConn.setAutoCommit(false);
							Statement oStatement = oConn.createStatement();
							Common common = new Common(null, _application);
							
							// With 1000 words needed and remainders summing to 600, every package
							// with a positive remainder is reserved in full. The loop ends with
							// iWordNeed at 400, which the unit reservations below cover.
							for(int i=0;i<packages.size();i++){
								
								String packId = common.getHashMapValue(packages.get(i),"id");
								Integer iRemain = chkNullIntObj(common.getHashMapValue(packages.get(i),"wordremain"));
								
								if(iRemain>=iWordNeed)
								{
									// Insert reserve
									sCommandText = "insert into usepackagereservedcredit";
									sCommandText += "(usepackageid, jobid, chunkno, wordsused, tucount, createddate, createdby)";
									sCommandText += " values(?,?,?,?,?, now(),?);";
									sCommandText = db.prepareQuery(sCommandText);
									stmt = oConn.prepareStatement(sCommandText.toString());
									stmt.setString(1,packId);
									stmt.setString(2,jobId);
									stmt.setString(3,chunkNo);
									stmt.setString(4,iWordNeed.toString());
									stmt.setString(5,tuCount.toString());
									stmt.setString(6,userId);
									stmt.executeUpdate();
									
									myBilling.packList.add(new MyPack(PackType.Word, packId, iWordNeed));
									
									break;
								}
								else
								{
									if(iRemain>0){
										iWordNeed = iWordNeed - iRemain;
										
										// Insert reserve
										sCommandText = "insert into usepackagereservedcredit";
										sCommandText += "(usepackageid, jobid, chunkno, wordsused, tucount, createddate, createdby)";
										sCommandText += " values(?,?,?,?,?, now(),?);";
										sCommandText = db.prepareQuery(sCommandText);
										stmt = oConn.prepareStatement(sCommandText.toString());
										stmt.setString(1,packId);
										stmt.setString(2,jobId);
										stmt.setString(3,chunkNo);
										stmt.setString(4,iRemain.toString());
										stmt.setString(5,tuCount.toString());
										stmt.setString(6,userId);
										stmt.executeUpdate();
										
										myBilling.packList.add(new MyPack(PackType.Word, packId, iRemain));
										
									}
								}
								
							}//end For loop
							
							// unitsUsedTotal is above 0 only when unit credit was planned and
							// sufficient. iUnitNeed still holds the full unit demand computed
							// above.
							if(myBilling.unitsUsedTotal>0){
								
								for(int i=0;i<unitPackages.size();i++){
									
									String packId = common.getHashMapValue(unitPackages.get(i),"id");
									Integer iRemain = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remain"));
									
									// Unit rows store their amount in custom1used rather than
									// wordsused, which is how updateUsePackageByReserveCredit
									// later tells the two apart. Example: a need of 800 with
									// remainders 500 and 600 reserves 500 and then 300.
									if(iRemain>=iUnitNeed){
										
										// Insert reserve
										sCommandText = "insert into usepackagereservedcredit";
										sCommandText += "(usepackageid, jobid, chunkno, custom1used, tucount, createddate, createdby)";
										sCommandText += " values(?,?,?,?,?, now(),?);";
										sCommandText = db.prepareQuery(sCommandText);
										stmt = oConn.prepareStatement(sCommandText.toString());
										stmt.setString(1,packId);
										stmt.setString(2,jobId);
										stmt.setString(3,chunkNo);
										stmt.setString(4,iUnitNeed.toString());
										stmt.setString(5,tuCount.toString());
										stmt.setString(6,userId);
										stmt.executeUpdate();
										
										myBilling.packList.add(new MyPack(PackType.Unit, packId, iUnitNeed));
										
										break;
										
									}
									else if(iRemain>0)
									{
										// Insert reserve
										sCommandText = "insert into usepackagereservedcredit";
										sCommandText += "(usepackageid, jobid, chunkno, custom1used, tucount, createddate, createdby)";
										sCommandText += " values(?,?,?,?,?, now(),?);";
										sCommandText = db.prepareQuery(sCommandText);
										stmt = oConn.prepareStatement(sCommandText.toString());
										stmt.setString(1,packId);
										stmt.setString(2,jobId);
										stmt.setString(3,chunkNo);
										stmt.setString(4,iRemain.toString());
										stmt.setString(5,tuCount.toString());
										stmt.setString(6,userId);
										stmt.executeUpdate();
										
										myBilling.packList.add(new MyPack(PackType.Unit, packId, iRemain));
										
										iUnitNeed = iUnitNeed - iRemain;
										
									}
								}//end For unit list								
								
							}//end If Unit used total
							
							if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
							
							oConn.commit();
						} catch(Exception ex)
						{
							error = true;
							throw ex;
						} finally
						{
							if(error)
								oConn.rollback();
							if(oConn != null) oConn.close();
							if(stmt != null) stmt.close();
						}	
				
					}
				}
			}//end if-else		
			
		}
					
		return myBilling;
	}
	
	/**
	 * Scales a balance with integer arithmetic, unitBalance × unitRate ÷ unitRateAmount, truncated
	 * toward zero. Example: 50 × 30 ÷ 100 = 15. A zero or negative unitRateAmount returns -1
	 * instead of dividing.
	 */
	public int getUnitCost(int unitRate, int unitRateAmount, int unitBalance) {		
		if(unitRateAmount>0)
			return unitBalance*unitRate/unitRateAmount;
		else
			return -1;
	}
	
	/**
	 * Engine counterpart of getUsePackageUnlimit. It returns the first enabled package with
	 * enginesstartbalance -1 whose engine window contains the current time, or an empty string.
	 * bIsExpire is set only when such packages exist but none is in range.
	 */
	public String getUsePackageEngineUnlimit(String sAccountNo, AtomicReference<Boolean> bIsExpire) throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		String sUsePackageID = "";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		bIsExpire.set(false);
		try
		{
			sCommandText = "select id "
					+ " ,case when now() < enginestartdate then 0 else 1 end checkstart "
					+ " ,case when now() > engineenddate  then 0 else 1 end checkend "
					+ " from usepackage where accountno=? and disabled=false "
					+ "  and enginesstartbalance=-1  ";
			sCommandText = db.prepareQuery(sCommandText);
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, sAccountNo);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
		 	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		 	
		 	
			while(oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);			
			}
			
			String id = "";
			String checkstart = "";
			String checkend = "";
			
			boolean bFound = false;
			
			for (HashMap<String, Object> hashMap : alData) {
				bFound = true;
				id = (hashMap.get("id")==null? "" :hashMap.get("id").toString());
				checkstart = (hashMap.get("checkstart")==null? "" :hashMap.get("checkstart").toString());
				checkend = (hashMap.get("checkend")==null? "" :hashMap.get("checkend").toString());
				if(checkstart.equals("1") && checkend.equals("1")) return id;
			}
			
			if(bFound) bIsExpire.set(true);
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
			
			return sUsePackageID;
		} catch (Exception ex)
		{
			throw ex;
		} finally
		{
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}			
	}	
	
	/**
	 * Decides whether one engine can be charged and to which package, without writing anything.
	 * For V3 accounts it picks an in-range unlimited engine package, or else the first limited
	 * engine package with engines left. Otherwise engineType "0" first tries a single-engine
	 * package, which is refused when getTrialEngineLastMonth returns any row. Failing that, it
	 * falls back to custom1 units priced by the engine rate. Errors pass through db.writeError,
	 * and the exception it returns is thrown.
	 */
	public MyBilling checkEngineCreditAvailable(String accountNo, String engineType, boolean isV3Account) throws Exception
	{
		MyBilling myBilling = new MyBilling();		
		try
		{
			int iEngineNeed = 1;
			Common common = new Common(null, _application);
			
			if(isV3Account){
				AtomicReference<Boolean> bIsExpire = new AtomicReference<Boolean>();
				String usePackageID = getUsePackageEngineUnlimit(accountNo, bIsExpire);
				if(usePackageID.trim().length()>0){
					myBilling.packUsedTotal = iEngineNeed;
					myBilling.sufficientCredit = true;
					
					myBilling.packList.add(new MyPack(PackType.Engine, usePackageID, iEngineNeed));
					myBilling.packType = PackType.Engine;
					
				}else{
					//Engine credit checking
					AtomicReference<Integer> engineAvailable = new AtomicReference<Integer>();
					ArrayList<HashMap<String, Object>> packages = getUsePackageEngine(accountNo, engineAvailable );
					// Expired unlimited engine packages with no in-range limited one give an
					// insufficient result, with packAvailable left at 0.
					if(bIsExpire.get()==true && packages.size()==0){
						myBilling.packAvailable = 0;
						myBilling.sufficientCredit = false;
					}else{			
						
						int iEngineAvailable = chkNullIntObj(engineAvailable.get());
						
						if(iEngineAvailable>0){
							//Engine credit available:
							myBilling.packType = PackType.Engine;
							myBilling.packAvailable = iEngineAvailable;
							myBilling.sufficientCredit = true;
													
							// Only one engine is needed, so the first package with a positive
							// remainder is enough and the loop stops there.
							for (int i=0;i<packages.size();i++)
							{								
								String packId = common.getHashMapValue(packages.get(i),"id");						
								Integer iRemain = chkNullIntObj(common.getHashMapValue(packages.get(i),"enginesremain"));	
								
								if(iRemain>0)
								{
									myBilling.packList.add(new MyPack(PackType.Engine, packId, iEngineNeed));
									break;
								}		
							}
							
							if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
							
							return myBilling;
							
						}else{
							//Engine credit not available
							myBilling.sufficientCredit = false;
						}
					}
				}//end if-else package unlimited			
			}
			else{
																
				if(engineType.equals("0"))
				{
					//Single Engine
					AtomicReference<Integer> singleEngineAvailable = new AtomicReference<Integer>();
					ArrayList<HashMap<String, Object>> singlePackages = getUsePackageSingleEngine(accountNo, singleEngineAvailable );
																			
					int iSingleEngineAvailable = chkNullIntObj(singleEngineAvailable.get());
					
					if(iSingleEngineAvailable>0)
					{
						//Engine credit available:
						myBilling.packType = PackType.SingleEngine;
						
						Project4 oProject = new Project4(_application);
						ArrayList<HashMap<String, Object>> trialList = null;
						trialList = oProject.getTrialEngineLastMonth(accountNo);										
						// A non-empty result here sets trialExceed, and the request goes on to
						// unit billing below.
						if(trialList.size() <= 0)
						{										
							myBilling.packAvailable = iSingleEngineAvailable;
							myBilling.sufficientCredit = true;
							
							for (int i=0;i<singlePackages.size();i++)
							{								
								String packId = common.getHashMapValue(singlePackages.get(i),"id");						
								Integer iRemain = chkNullIntObj(common.getHashMapValue(singlePackages.get(i),"singleengineremain"));	
								
								if(iRemain>0)
								{
									myBilling.packList.add(new MyPack(PackType.SingleEngine, packId, iEngineNeed));
									break;
								}		
							}
							
							if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
												
						}
						else
						{
							//Exceed trial count -> normal billing
							myBilling.sufficientCredit = false;
							myBilling.trialExceed = true;
						}					
					}else{
						//Engine credit not available
						myBilling.sufficientCredit = false;
					}
				}//end if(engineType
				
				//if single engine not avalilable -> normal billing
				if(!myBilling.sufficientCredit){
					
					// Reached for any engineType other than "0", or when the single-engine path
					// did not succeed.
					AtomicReference<Integer> unitAvailable = new AtomicReference<Integer>();
					AtomicReference<Integer> unitAvailableCost = new AtomicReference<Integer>();
					ArrayList<HashMap<String, Object>> unitPackages = getUsePackageUnitCost(accountNo, unitAvailable, unitAvailableCost);
					
					myBilling.packType = PackType.Unit;						
					String unitKey = "";
					// Only types "1" and "0" have engine rates; any other type ends with
					// sufficientCredit false.
					if(engineType.equals("1")){
						unitKey = "engine-professional";
					}else if(engineType.equals("0")){
						unitKey = "engine-basic";
					}
					
					if(unitKey.length()>0)
					{
						myBilling.unitRate = getUnitRate(unitKey);
						
						if(unitPackages.size()>0){
																					
							int iUnitAvailable = chkNullIntObj(unitAvailable.get());
							int iUnitAvailableCost = chkNullIntObj(unitAvailableCost.get());
							// One engine is needed, so the cost to cover equals the rate itself.
							Integer iUnitsNeedCost = iEngineNeed * myBilling.unitRate;
							
							myBilling.packAvailable = iUnitAvailable;
							myBilling.packAvailableCost = iUnitAvailableCost;
							
							if(iUnitAvailableCost>=iUnitsNeedCost){
								
								myBilling.unitsUsedCost = iUnitsNeedCost;
								myBilling.sufficientCredit = true;								
								for (int i=0;i<unitPackages.size();i++)
								{
									
									String packId = common.getHashMapValue(unitPackages.get(i),"id");						
									Integer iRemain = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remain"));
									Integer iRemainCost = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remaincost"));
									Integer iInvoiceValue = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"invoicevalue"));
									Integer iStartBalance = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1startbalance"));
									
									// Example: rate 30; package A has remaincost 20 (40 units),
									// package B has remaincost 50, invoice 500 and start 1000. For
									// A, 20 > 30 fails, so A is taken whole (40 units, cost 20)
									// and the need drops to 10. For B, 50 > 10, so units =
									// floor(10 × 1000 ÷ 500) = 20 at cost 10, and the loop breaks
									// with unitsUsedTotal 60. If a remaining cost equals the need
									// exactly, the else branch takes the whole package and the
									// loop continues with a need of 0.
									if(iRemainCost.intValue()>iUnitsNeedCost.intValue())
									{
										Integer iUnitsNeed = getUnitsAmountByCost(iInvoiceValue, iStartBalance, iUnitsNeedCost);								
										myBilling.packList.add(new MyPack(PackType.Unit, packId, iUnitsNeed, iUnitsNeedCost));
										
										myBilling.unitsUsedTotal += iUnitsNeed;
										
										break;
									}
									else
									{
										myBilling.packList.add(new MyPack(PackType.Unit, packId, iRemain, iRemainCost));
										myBilling.unitsUsedTotal += iRemain;
										iUnitsNeedCost -= iRemainCost;										
									}																			
								}//For
								
								if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
								
								return myBilling;
								
							}else{
								// The shortfall is recorded in cost terms: 20 available against 30
								// needed gives unitsNeededCost 10.
								myBilling.unitsUsedCost = iUnitAvailableCost;
								myBilling.unitsNeededCost = iUnitsNeedCost - iUnitAvailableCost;
								myBilling.sufficientCredit = false;
							}
						}
						else	
							myBilling.sufficientCredit = false;
									
					}
					else
						myBilling.sufficientCredit = false;	
					
				}//If not enough Engine		
			}//end if-else eval isv3account
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}

		return myBilling;
	}
	
	/**
	 * Computes floor(cost × startBalance ÷ invoiceValue) in double arithmetic; for example, 10 ×
	 * 1000 ÷ 500 = 20. A zero invoiceValue gives Infinity, or NaN when the numerator is also zero,
	 * which intValue turns into Integer.MAX_VALUE or 0.
	 */
	public Integer getUnitsAmountByCost(Integer iInvoiceValue, Integer iStartBalance, Integer iUnitsCost) {
		// Converts a cost into units at the package's invoice price per unit
		Double dUnitsCost = Double.parseDouble(iUnitsCost.toString());
		Double dInvoiceValue = Double.parseDouble(iInvoiceValue.toString());
		Double dStartBalance = Double.parseDouble(iStartBalance.toString());
						
		Double iUnitsAmount = Math.floor(dUnitsCost * dStartBalance /dInvoiceValue);				
						
		return iUnitsAmount.intValue();
	}
	
	/**
	 * Uses the same unit-cost selection as the fallback in checkEngineCreditAvailable, priced by a
	 * retrain key. engineType "1" picks the expert key when isExpert is true and the immediate key
	 * otherwise, "0" picks the basic key, and any other type fails. Nothing is written.
	 */
	public MyBilling checkRetrainCreditAvailable(String accountNo, String engineType, boolean isExpert) throws Exception{
		MyBilling myBilling = new MyBilling();		
		try
		{
			int iEngineNeed = 1;
			Common common = new Common(null, _application);
						
			AtomicReference<Integer> unitAvailable = new AtomicReference<Integer>();
			AtomicReference<Integer> unitAvailableCost = new AtomicReference<Integer>();
			ArrayList<HashMap<String, Object>> unitPackages = getUsePackageUnitCost(accountNo, unitAvailable, unitAvailableCost);
			
			myBilling.packType = PackType.Unit;						
			String unitKey = "";
			if(engineType.equals("1")){
				if(isExpert)
					unitKey = "engine-retrain-professional-expert";
				else
					unitKey = "engine-retrain-professional-immediate";
			}else if(engineType.equals("0")){
				unitKey = "engine-retrain-basic";
			}
			
			if(unitKey.length()>0)
			{
				myBilling.unitRate = getUnitRate(unitKey);
				
				if(unitPackages.size()>0){
																			
					int iUnitAvailable = chkNullIntObj(unitAvailable.get());
					int iUnitAvailableCost = chkNullIntObj(unitAvailableCost.get());
					Integer iUnitsNeedCost = iEngineNeed * myBilling.unitRate;
					
					myBilling.packAvailable = iUnitAvailable;
					myBilling.packAvailableCost = iUnitAvailableCost;
					
					if(iUnitAvailableCost>=iUnitsNeedCost){
						
						myBilling.unitsUsedCost = iUnitsNeedCost;
						myBilling.sufficientCredit = true;								
						for (int i=0;i<unitPackages.size();i++)
						{
							
							String packId = common.getHashMapValue(unitPackages.get(i),"id");						
							Integer iRemain = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remain"));
							Integer iRemainCost = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remaincost"));
							Integer iInvoiceValue = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"invoicevalue"));
							Integer iStartBalance = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1startbalance"));
							
							if(iRemainCost.intValue()>iUnitsNeedCost.intValue())
							{
								Integer iUnitsNeed = getUnitsAmountByCost(iInvoiceValue, iStartBalance, iUnitsNeedCost);
								myBilling.packList.add(new MyPack(PackType.Unit, packId, iUnitsNeed, iUnitsNeedCost));
								
								myBilling.unitsUsedTotal += iUnitsNeed;
								
								break;
							}
							else
							{
								myBilling.packList.add(new MyPack(PackType.Unit, packId, iRemain, iRemainCost));
								myBilling.unitsUsedTotal += iRemain;
								iUnitsNeedCost -= iRemainCost;										
							}																			
						}//For
						
						if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
						
						return myBilling;
						
					}else{
						myBilling.unitsUsedCost = iUnitAvailableCost;
						myBilling.unitsNeededCost = iUnitsNeedCost - iUnitAvailableCost;
						myBilling.sufficientCredit = false;
					}
				}
				else	
					myBilling.sufficientCredit = false;
							
			}
			else
				myBilling.sufficientCredit = false;				
					
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}

		return myBilling;
	}
	
	/**
	 * Prices an upgrade as the professional engine rate minus the basic rate; for example, 50 − 20
	 * gives 30 per engine. It then runs the same unit-cost selection as the retrain and engine
	 * checks. Nothing is written.
	 */
	public MyBilling checkUpgradeCreditAvailable(String accountNo) throws Exception{
		MyBilling myBilling = new MyBilling();		
		try
		{
			int iEngineNeed = 1;
			Common common = new Common(null, _application);
						
			AtomicReference<Integer> unitAvailable = new AtomicReference<Integer>();
			AtomicReference<Integer> unitAvailableCost = new AtomicReference<Integer>();
			ArrayList<HashMap<String, Object>> unitPackages = getUsePackageUnitCost(accountNo, unitAvailable, unitAvailableCost);
			
			myBilling.packType = PackType.Unit;						
			String unitKey = "";
			unitKey = "engine-professional";
			Integer rateProf = getUnitRate(unitKey);
			
			unitKey = "engine-basic";
			Integer rateBasic = getUnitRate(unitKey);
			
			myBilling.unitRate = rateProf - rateBasic;
			
			if(unitPackages.size()>0){
																		
				int iUnitAvailable = chkNullIntObj(unitAvailable.get());
				int iUnitAvailableCost = chkNullIntObj(unitAvailableCost.get());
				Integer iUnitsNeedCost = iEngineNeed * myBilling.unitRate;
				
				myBilling.packAvailable = iUnitAvailable;
				myBilling.packAvailableCost = iUnitAvailableCost;
				
				if(iUnitAvailableCost>=iUnitsNeedCost){
					
					myBilling.unitsUsedCost = iUnitsNeedCost;
					myBilling.sufficientCredit = true;								
					for (int i=0;i<unitPackages.size();i++)
					{
						
						String packId = common.getHashMapValue(unitPackages.get(i),"id");						
						Integer iRemain = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remain"));
						Integer iRemainCost = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1remaincost"));
						Integer iInvoiceValue = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"invoicevalue"));
						Integer iStartBalance = chkNullIntObj(common.getHashMapValue(unitPackages.get(i),"custom1startbalance"));
						
						if(iRemainCost.intValue()>iUnitsNeedCost.intValue())
						{
							Integer iUnitsNeed = getUnitsAmountByCost(iInvoiceValue, iStartBalance, iUnitsNeedCost);
							myBilling.packList.add(new MyPack(PackType.Unit, packId, iUnitsNeed, iUnitsNeedCost));
							
							myBilling.unitsUsedTotal += iUnitsNeed;
							
							break;
						}
						else
						{
							myBilling.packList.add(new MyPack(PackType.Unit, packId, iRemain, iRemainCost));
							myBilling.unitsUsedTotal += iRemain;
							iUnitsNeedCost -= iRemainCost;										
						}																			
					}//For
					
					if(myBilling.packList.size()==0) myBilling.sufficientCredit = false;
					
					return myBilling;
					
				}else{
					myBilling.unitsUsedCost = iUnitAvailableCost;
					myBilling.unitsNeededCost = iUnitsNeedCost - iUnitAvailableCost;
					myBilling.sufficientCredit = false;
				}
			}
			else	
				myBilling.sufficientCredit = false;
							
					
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}

		return myBilling;
	}
	
	/**
	 * Returns every unitbilling row. Unlike the other readers here, the keys keep the column
	 * label's case as reported by the driver, so lookups must match that case.
	 */
	public ArrayList<HashMap<String, Object>> getUnitBilling() throws Exception{
		Class.forName( db.driver ).newInstance( );
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
				
			String sql = "select * from unitbilling ";
			
			sql = db.prepareQuery(sql);
						
			rsStatement = con.prepareStatement(sql);
			
			rst = rsStatement.executeQuery();
			 
			ResultSetMetaData oMeta = rst.getMetaData();
		 	int columns = oMeta.getColumnCount();
		 	
		 	while(rst.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				
				for (int i = 1; i <= columns; ++i)
				{
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				
				alData.add(oRow);			
			}
	 
			return alData;
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}

	}
	
	/**
	 * Returns true for null or for text that is empty after trimming.
	 */
	public boolean IsEmpty (Object object) {
        if (object == null) return true;
        if (object.toString().trim().length() == 0) return true;
        return(false);
    }	
	
	/**
	 * Doubles every single quote so the text can be placed inside a quoted SQL literal: "it's"
	 * becomes "it''s". A null input throws NullPointerException.
	 */
	public String getStringQuery(String input){
        return input.replaceAll("'", "''");     
    }
	
}
