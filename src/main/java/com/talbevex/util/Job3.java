/*
 * Reads and updates the job and event queue tables (job, jobactive, jobsummary, jobarchive, event,
 * eventactive, eventarchive and their lookups) over plain JDBC, opening a connection per call from
 * db.connectionString. Readers turn each result row into a HashMap keyed by column name or label
 * and return the rows in an ArrayList. Writers that touch several tables switch off auto-commit,
 * commit at the end, and roll back when the catch block has set an error flag. A job row is
 * selected by getNextJob's query, marked by the assignment and jobactive methods, closed out
 * through jobsummary and jobactive, and moved to jobarchive by updateJobAllStatus or
 * scriptJobRecovery. Values are either bound through inListPlaceholders and bindParams or inlined
 * after doubling single quotes, and any exception is handed to db.writeError, whose returned
 * exception is the one thrown.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Keeps no per-call data beyond the db settings and the oConn field; each database method opens
 * its own connection and closes it before returning.
 */
public class Job3 {
	
	/**
	 * Both constructors pass this value and lookupKey2, in this order, as the first two arguments
	 * of the DB constructor.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	
	/**
	 * Assigned and closed only by getNextJob and getJobQueue; the other methods declare a local
	 * variable of the same name that shadows this field.
	 */
	private java.sql.Connection oConn = null;
	private DB db = null;
	
	public Job3() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
	}
	
	/**
	 * Same as the no-argument constructor but also passes the servlet context to DB; any exception
	 * from the DB constructor propagates to the caller.
	 */
	public Job3(ServletContext application) throws Exception {
		db = new DB(lookupKey1, lookupKey2, application);
	}
	
	/**
	 * Defaults LSEActiveVersion to "3", which takes the inner-join branch of the query and leaves
	 * processscriptid out of the returned rows.
	 */
	public ArrayList<HashMap<String, Object>> getNextJob(String jobTypeID, String exceptAccountDomainList, String limit, String retrycount) throws Exception {
		return getNextJob(jobTypeID, exceptAccountDomainList, limit, retrycount, "3");
	}
	
	/**
	 * Passes a null retryjoberror, so the extra retryjoberror condition is not added to the
	 * ready-job filter.
	 */
	public ArrayList<HashMap<String, Object>> getNextJob(String jobTypeID, String exceptAccountDomainList, String limit, String retrycount, String LSEActiveVersion) throws Exception {
		return getNextJob(jobTypeID, exceptAccountDomainList, limit, retrycount, null, LSEActiveVersion);
		
	}
	
	/**
	 * Passes "" as exceptAccountList; IsEmpty treats that as absent, so no account exclusion
	 * clause is built.
	 */
	public ArrayList<HashMap<String, Object>> getNextJob(String jobTypeID, String exceptAccountDomainList, String limit, String retrycount, String retryjoberror, String LSEActiveVersion) throws Exception {
		return getNextJob(jobTypeID,"", exceptAccountDomainList, limit, retrycount, retryjoberror, LSEActiveVersion);
		
	}

	/**
	 * Returns the next ready jobs, at most maxjobrunning per domain and at most limit overall. The
	 * innermost subquery keeps jobs with statuscode 0 that are either new (no assigneddate,
	 * retrycount 0) or due for retry; that set is joined to its lookup tables, ranked per
	 * domaincode, cut at each row's maxjobrunning and ordered by priority, createddate and id.
	 * LSEActiveVersion and exceptAccountList must not be null because equals and IsEmpty are
	 * called on them.
	 */
	public ArrayList<HashMap<String, Object>> getNextJob(String jobTypeID, String exceptAccountList, String exceptAccountDomainList, String limit, String retrycount, String retryjoberror, String LSEActiveVersion) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		// The connection is opened before the try block, so a connection failure reaches the
		// caller directly without passing through db.writeError.
		oConn = DriverManager.getConnection(db.connectionString);
		// setLoginTimeout is a DriverManager-wide setting; set here after the connection already
		// exists, it applies to later connection attempts in the same JVM.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			// Parameters are collected in the order their ? markers appear in the text: the
			// maxjobrunning fallback, then excluded accounts, then excluded account/pair/domain
			// triples, then the final limit.
			ArrayList<Object> params = new ArrayList<Object>();
			sCommandText = " SELECT *";
			sCommandText += " FROM";
			sCommandText += " (";
			sCommandText += " SELECT  *,";
			// Numbers the jobs of each domaincode from 1 in ascending priority, then createddate,
			// then id; with maxjobrunning 2 and five ready jobs in one domain, only the rows
			// numbered 1 and 2 survive the outer rn filter.
			sCommandText += " ROW_NUMBER() OVER (PARTITION BY domaincode ORDER BY priority, createddate, id) AS rn";
			sCommandText += " FROM";
			sCommandText += " (";
			sCommandText += " select pq.id,jt.jobtypecode, jt.jobtypename,jt.jobtypedesc,";
			// Only version "4" selects processscriptid, so callers get that key in the row maps
			// only in that mode.
			if (LSEActiveVersion.equals("4")) {
				sCommandText += " jt.processscriptid,";
			}
			sCommandText += " pq.retrycount,pq.priority,pq.createddate,";
			sCommandText += " pq.languagepaircode,l1.language sourcelanguage,l1.languageabbreviation sourcelanguageabbreviation,";
			sCommandText += " l2.language targetlanguage,l2.languageabbreviation targetlanguageabbreviation,pq.domaincode,d.domainname,";
			// Without a limit the fallback is null, so a job whose account and domain have no
			// accountdomain row gets a null maxjobrunning; rn <= null is not true in SQL, so such
			// jobs are not returned.
			if (limit == null) {
				sCommandText += " pq.accountno,a.registeredname as accountname,pq.createdby,au.username,ifnull(ad.maxjobrunning, null) maxjobrunning";
			} else {
				// With a limit, the limit also serves as the per-domain cap for jobs that have no
				// accountdomain row; for limit "5" such a domain yields up to five rows before the
				// overall limit is applied.
				sCommandText += " pq.accountno,a.registeredname as accountname,pq.createdby,au.username,ifnull(ad.maxjobrunning, ?) maxjobrunning";
				// limit is trimmed and parsed here and again for the final limit clause; a
				// non-numeric value throws NumberFormatException inside the try, so it goes
				// through db.writeError.
				params.add(Integer.valueOf(limit.trim()));
			}
			sCommandText += " from";
			sCommandText += " (";
			sCommandText += " select id, priority, createddate,createdby, retrycount, accountno, languagepaircode, domaincode, jobtypecode from job";
			sCommandText += " where statuscode=0 and ";
			sCommandText += " (";
			// retrycount is parsed and increased by one so the strict comparison includes the
			// given value: "3" produces retrycount < 4, letting retried jobs with counts 1 to 3
			// through once their assigneddate is in the past. A null or non-numeric retrycount
			// throws here.
			sCommandText += " (assigneddate is null and retrycount = 0) or (assigneddate is not null and assigneddate < now() and retrycount > 0 and retrycount < " + (Integer.parseInt(retrycount) + 1) + ")";
			if (retryjoberror != null) {
				// Adds unassigned jobs whose retryjoberror is between 1 and the given value
				// inclusive; for "2" the text becomes retryjoberror < 3.
				sCommandText += " or (assigneddate is null and retryjoberror > 0 and retryjoberror < " + (Integer.parseInt(retryjoberror) + 1) + ")";
			}
			sCommandText += " )	";
			
			//prepare job type list
			if(!(jobTypeID==null)){
				// jobTypeID is inlined as a quoted literal with any single quote doubled, not
				// bound as a parameter.
				sCommandText += " and jobtypecode='"+jobTypeID.replace("'", "''")+"' ";
			}
			
			//prepare except account list
			if (!IsEmpty(exceptAccountList)){
				// Entries are separated by "|", escaped because split takes a regular expression;
				// "acc1|acc2" becomes " and ( !(accountno=?) and !(accountno=?) ) " with
				// parameters acc1 and acc2.
				String[] arExceptList = exceptAccountList.split("\\|");
				String sExceptCommandText = "";
				for (String sExcept:arExceptList){
					if (sExceptCommandText.equals(""))
						sExceptCommandText += " !(accountno=?) ";
					else
						sExceptCommandText += " and !(accountno=?) ";
					params.add(sExcept.trim());
				}
				// An input made only of separators, such as "|", splits into an empty array, and
				// this check keeps an empty " and ( ) " out of the SQL.
				if (!sExceptCommandText.equals("")) {
					sCommandText += " and (" ;
					sCommandText += sExceptCommandText;
					sCommandText += " ) ";
				}
				
			}
			
			//prepare except account domain list
			if (!IsEmpty(exceptAccountDomainList)){
				// Each "|" entry must hold three comma-separated values, account, language pair
				// and domain; "acc1,lp1,dom1" binds acc1, lp1 and dom1 to one negated triple, and
				// an entry with fewer than three fields throws ArrayIndexOutOfBoundsException.
				String[] arExceptList = exceptAccountDomainList.split("\\|");
				String sExceptCommandText = "";
				for (String sExcept:arExceptList){
					String[] arValList = sExcept.split(",");
					
					if (sExceptCommandText.equals(""))
						sExceptCommandText += " !(accountno=? and languagepaircode=? and domaincode=?) ";
					else
						sExceptCommandText += " and !(accountno=? and languagepaircode=? and domaincode=?) ";
					params.add(arValList[0].trim());
					params.add(arValList[1].trim());
					params.add(arValList[2].trim());
				}
				if (!sExceptCommandText.equals("")) {
					sCommandText += " and (" ;
					sCommandText += sExceptCommandText;
					sCommandText += " ) ";
				}
				
			}
			// Closes the filtered job subquery, which the joins below refer to as pq.
			sCommandText += " ) ";
			sCommandText += " pq ";
			sCommandText += " inner join account a on pq.accountno = a.accountno ";
			
			// Version "4" uses left joins, so jobs whose language pair, languages or domain have
			// no matching row are still returned with null names; the other branch uses inner
			// joins, which drop such jobs.
			if (LSEActiveVersion.equals("4")) {
				sCommandText += " left join languagepair lp on pq.languagepaircode = lp.languagepaircode ";
				sCommandText += " left join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText += " left join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText += " left join domain d on pq.domaincode = d.domaincode ";
			} else {
				sCommandText += " inner join languagepair lp on pq.languagepaircode = lp.languagepaircode ";
				sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText += " inner join domain d on pq.domaincode = d.domaincode ";
			}
			
			// The jobtype join is inner, so a job whose jobtypecode has no jobtype row is never
			// selected; the accountuser join is outer, so username may be null.
			sCommandText += " inner join jobtype jt on pq.jobtypecode = jt.jobtypecode ";
			sCommandText += " left outer join accountuser au on pq.createdby = au.id ";
			// The accountdomain row is matched on both domain and account, and it supplies the
			// per-row maxjobrunning used by the rn filter below.
			sCommandText += " left outer join accountdomain ad on pq.domaincode = ad.domaincode and (pq.accountno = ad.accountno)";
			sCommandText += " ) AS tAll ";
			sCommandText += " ORDER BY domaincode , priority, createddate ,id ";
			sCommandText +=" ) AS tGroupDomain ";
			// Each row is compared with its own maxjobrunning, while rn counts within the whole
			// domain, so jobs of different accounts in one domain share the numbering.
			sCommandText +=" WHERE rn <= maxjobrunning ";
			sCommandText +=" order by priority, createddate,id";
			if (!(limit==null)){
				// The limit is bound a second time here because it appears twice in the text; the
				// list order already matches, the select-list marker coming first.
				sCommandText +=" limit ?";
				params.add(Integer.valueOf(limit.trim()));
			}
			
			java.sql.PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			bindParams(oStatement, params);
			oResultSet = oStatement.executeQuery();
			
			// Rows are keyed by getColumnName, while the other readers in this class use
			// getColumnLabel; a change between the two should be checked against aliased keys such
			// as accountname, sourcelanguage and rn.
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnName(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			// Closing in the try covers the normal path; the finally block repeats the close for
			// the error path, and JDBC treats closing an already closed result set or connection
			// as a no-op.
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			// The exception returned by db.writeError is thrown instead of the original, so
			// callers see whatever that call returns.
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	
	
	/**
	 * Returns how many jobs are ready by the same status and retry rule as getNextJob, without the
	 * retryjoberror branch, account-only exclusions, joins or per-domain cap. exceptList uses the
	 * same "acc,pair,domain|..." format as exceptAccountDomainList, and retrycount "3" again means
	 * counts up to 3.
	 */
	public int getJobQueue(String jobTypeID, String exceptList,String retrycount) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		int iJobCount = 0;
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			ArrayList<Object> params = new ArrayList<Object>();
			sCommandText = " select count(pq.id) ";
			sCommandText += " from ";
			sCommandText += " (select id, priority, createddate,createdby, retrycount, accountno, languagepaircode, domaincode, jobtypecode from job";
			sCommandText += " where statuscode=0 and ((assigneddate is null and retrycount = 0)";
			// This query uses the && operator where getNextJob uses and; both mean logical AND in
			// MySQL.
			sCommandText += " or (assigneddate is not null && assigneddate < now()";
			sCommandText += " && retrycount > 0 && retrycount < " + (Integer.parseInt(retrycount) +1) + " ))";
			
			//prepare job type list
			if(!(jobTypeID==null)){
				sCommandText += " and jobtypecode='"+jobTypeID.replace("'", "''")+"' ";
			}
			
			//prepare except list
			if (!IsEmpty(exceptList)){
				String[] arExceptList = exceptList.split("\\|");
				String sExceptCommandText = "";
				for (String sExcept:arExceptList){
					String[] arValList = sExcept.split(",");
					
					if (sExceptCommandText.equals(""))
						sExceptCommandText += " !(accountno=? and languagepaircode=? and domaincode=?) ";
					else
						sExceptCommandText += " and !(accountno=? and languagepaircode=? and domaincode=?) ";
					params.add(arValList[0].trim());
					params.add(arValList[1].trim());
					params.add(arValList[2].trim());
				}
				if (!sExceptCommandText.equals("")) {
					sCommandText += " and (" ;
					sCommandText += sExceptCommandText;
					sCommandText += " ) ";
				}
				
			}
			sCommandText += ") pq  ";
			
			java.sql.PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			bindParams(oStatement, params);
			oResultSet = oStatement.executeQuery();
			
			// count() yields one row, but its value is turned into text first so that a missing or
			// null value leaves "" behind.
			String resultValue = "";
			if(oResultSet.next()) {
				Object oResultValue = oResultSet.getObject(1);
				if (!(oResultValue == null)) {
					resultValue = String.valueOf(oResultValue);
				}
			}
			
			// Parsing "" fails, db.writeError receives the error, and the exception is swallowed,
			// so the method then returns 0 rather than throwing.
			try
			{
				iJobCount = Integer.parseInt(resultValue);
			}catch(Exception e) {
				db.writeError(e);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return iJobCount;
	}
	
	/**
	 * Sets assigneddate and updateddate to now for one or more jobs, optionally also statuscode
	 * and lastaction. qID is a comma list such as "12, 15", which becomes "where id in (?,?)"
	 * bound with "12" and "15"; the SET parameters are added first so they line up with their
	 * markers.
	 */
	public void updateJobAssigned(String qID, String statusCode, String stepTitle) throws Exception {
		// Loads and instantiates the class named by db.driver before connecting; a missing class
		// throws here, before the try block.
		Class.forName(db.driver).newInstance();
  		java.sql.Connection con = null;
  		java.sql.PreparedStatement stmt = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			ArrayList<Object> params = new ArrayList<Object>();
			
			String sql = "";
			sql = "update job set assigneddate=now(), updateddate=now()";
			// An empty or blank statusCode or stepTitle leaves that column unchanged instead of
			// writing an empty value.
			if (!IsEmpty(statusCode)) {
				sql += ", statuscode = ?";
				params.add(statusCode);
			}
			if (!IsEmpty(stepTitle)) {
				sql += ", lastaction = ?";
				params.add(stepTitle);
			}
			
			// inListPlaceholders is called after the SET values are added, so the id parameters
			// land after them in params, matching their position in the text.
			sql += " where id in (" + inListPlaceholders(qID, params) + ")";
			stmt = con.prepareStatement(sql);
			bindParams(stmt, params);
			stmt.executeUpdate();
			
			if (con != null) con.close();
            if (stmt != null) stmt.close();
		} catch (Exception e) {
			Exception ee = db.writeError(e);
			// The message is printed to standard output in addition to being thrown.
			System.out.println(ee.getMessage());
			throw ee;
		} finally {
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}
	
	/**
	 * Sets statuscode 9, updateddate and updatedby on one job id, with both values inlined as
	 * quoted literals; a null memberID or jobID throws NullPointerException inside the try, so it
	 * also goes through db.writeError.
	 */
	public void jobError(String jobID, String memberID) throws Exception {
		String sCommandText = "";
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = " Update job Set statuscode=9,updateddate=now(),updatedby='"+memberID.replace("'", "''")+"' ";
			sCommandText += " Where id ='"+jobID.replace("'", "''")+"'";
			java.sql.Statement oStatement = oConn.createStatement();

			oStatement.executeUpdate(sCommandText);
			
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Puts jobs back in the queue: statuscode 0, retrycount increased by one and assigneddate
	 * moved into the future, so getNextJob's retry branch picks them up once that time has passed
	 * and the count is within its limit. waitNextRetry is in milliseconds and divided by 1000 in
	 * SQL; "60000" delays by 60 seconds.
	 */
	public void updateJobAssignedNext(String jobID, String waitNextRetry) throws Exception {
		Class.forName(db.driver).newInstance();
  		java.sql.Connection con = null;
  		java.sql.PreparedStatement stmt = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			ArrayList<Object> params = new ArrayList<Object>();
			
			String sql = "";
			// An empty waitNextRetry uses the built-in delay of 900000/1000, that is 900 seconds;
			// a null value throws NullPointerException here.
			if(waitNextRetry.equals("")){
				sql = "update job set statuscode=0, assigneddate=DATE_ADD(now(), INTERVAL 900000/1000 SECOND)";
			}else{
				sql = "update job set statuscode=0, assigneddate=DATE_ADD(now(), INTERVAL ?/1000 SECOND)";
				params.add(waitNextRetry.trim());
			}
			
			sql += ", retrycount = retrycount + 1, updateddate=now()";
			// jobID may list several ids separated by commas, each trimmed and bound after the
			// delay parameter.
			sql += " where id in (" + inListPlaceholders(jobID, params) + ")";
			stmt = con.prepareStatement(sql);
			bindParams(stmt, params);
			stmt.executeUpdate();
			
			if (stmt != null) stmt.close();
            if (con != null) con.close();
            
		} catch (Exception e) {
			Exception ee = db.writeError(e);
			System.out.println(ee.getMessage());
			throw ee;
		} finally {
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}

	/**
	 * Creates the jobactive row for a job and updates the job row in one transaction. Both
	 * statements must succeed together, which is why auto-commit is switched off and the commit
	 * happens only after the second update.
	 */
	public void insertJobActive(String jobID, String statusCode) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();
			
			
			sCommandText = "";
			// insert ignore leaves an existing jobactive row with this id untouched and does not
			// stop the following job update.
			sCommandText += "insert ignore into jobactive (id, statuscode, startdate, enddate, updateddate) ";
			sCommandText += " values(?, ?, now(), null, now());";
			
			java.sql.PreparedStatement oInsertStatement = oConn.prepareStatement(sCommandText);
			oInsertStatement.setString(1, jobID);
			oInsertStatement.setString(2, statusCode);
			oInsertStatement.executeUpdate();
			oInsertStatement.close();
	
			
			//very import update job table
			ArrayList<Object> params = new ArrayList<Object>();
			// statusCode is bound before jobID because the optional SET clause comes before the
			// where clause; an empty statusCode only refreshes updateddate.
			sCommandText = " update job set updateddate=now()";
			if (!IsEmpty(statusCode)) {
				sCommandText += ", statuscode=?";
				params.add(statusCode);
			}
			sCommandText += " where id=?; ";
			params.add(jobID);
			java.sql.PreparedStatement oUpdateStatement = oConn.prepareStatement(sCommandText);
			bindParams(oUpdateStatement, params);
			oUpdateStatement.executeUpdate();
			oUpdateStatement.close();
			
			if (oConn != null) oConn.commit();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			//bypass duplicate error
			String message = e.getMessage();
			// An error whose message contains "duplicate entry" is dropped: the method returns
			// normally, error stays false and no rollback is issued before the connection closes.
			if (!message.toLowerCase().contains("duplicate entry"))
			{
				Exception ee = db.writeError(e);
				error = true;
				throw ee;
			}
			return;

		} finally {
 			// Rollback runs only when the catch block set error, that is for failures other than
 			// the duplicate case.
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Defaults txuUnknownResolved to "0", which chkIntObj turns into 0 in the jobsummary insert.
	 */
	public void updateJobInfo(String jobID, String statusCode, String currentStep, String lastAction, String tuCount
			, String sourceWordsCount, String targetWordsCount, String unknownWordsCountTotal
			, String unknownWordsCountUnique, String wordsPerMinute) throws Exception {
		updateJobInfo(jobID, statusCode, currentStep, lastAction, tuCount
				, sourceWordsCount, targetWordsCount, unknownWordsCountTotal
				, unknownWordsCountUnique, wordsPerMinute, "0");
	}
	
	/**
	 * Records a job's status. A statusCode other than "0" and "1" closes the job out: when it is
	 * "2" and no jobsummary row exists, one is created from the jobactive row with the given
	 * counts, then jobactive gets enddate and status and job gets status and lastaction. "0" and
	 * "1" update job and jobactive without setting enddate. A null statusCode throws
	 * NullPointerException. currentStep is not used in the SQL.
	 */
	public void updateJobInfo(String jobID, String statusCode, String currentStep, String lastAction, String tuCount
			, String sourceWordsCount, String targetWordsCount, String unknownWordsCountTotal
			, String unknownWordsCountUnique, String wordsPerMinute, String txuUnknownResolved) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		java.sql.Statement stmt = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement(); 
	
			
			//very import update job table
			if (!statusCode.equals("0") && !statusCode.equals("1")) {
				// jobSummaryExist opens its own connection, so this check runs outside the current
				// transaction.
				if (jobSummaryExist(jobID) == false && statusCode.equals("2")) {
					sCommandText = "";
					sCommandText += "insert into jobsummary (id, tucount, sourcewordscount, targetwordscount, unknownwordscounttotal, unknownwordscountunique, wordsperminute, startdate, enddate, txuUnknownResolved) ";
					sCommandText += " select id";
					// Each count goes through chkIntObj and is inlined as a bare integer: "120"
					// gives ", 120", null or blank gives ", 0", and a non-numeric value throws and
					// rolls the transaction back.
					sCommandText += ", " + chkIntObj(tuCount);
					sCommandText += ", " + chkIntObj(sourceWordsCount);
					sCommandText += ", " + chkIntObj(targetWordsCount);
					sCommandText += ", " + chkIntObj(unknownWordsCountTotal);
					sCommandText += ", " + chkIntObj(unknownWordsCountUnique);
					sCommandText += ", " + chkIntObj(wordsPerMinute);
					sCommandText += ", startdate, now()";
					sCommandText += ", " + chkIntObj(txuUnknownResolved);
					// The summary is selected from jobactive, taking startdate from it; when no
					// jobactive row exists, nothing is inserted and no error is raised.
					sCommandText += " from jobactive where id='" + jobID.replace("'", "''") + "';";
					oStatement.executeUpdate(sCommandText);
				}
				
				sCommandText = " update jobactive set updateddate=now(), enddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
				
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				// lastAction goes through getStringQuery, which doubles backslashes as well as
				// quotes, while ids and status codes only have quotes doubled.
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
			}
			else {
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
									
				sCommandText = " update jobactive set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
			}
			
			// Commit covers the summary insert and both updates together; a failure before this
			// point is rolled back in finally.
			if (oConn != null) oConn.commit();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Same status handling as updateJobInfo but without creating a jobsummary row; statuses other
	 * than "0" and "1" set jobactive's enddate, the rest only refresh updateddate and status.
	 * currentStep is not used in the SQL.
	 */
	public void updateJobTools(String jobID, String statusCode, String currentStep, String lastAction) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement(); 
	
			
			//very import update job table
			if (!statusCode.equals("0") && !statusCode.equals("1")) {
				
				sCommandText = " update jobactive set updateddate=now(), enddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
				
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
			}
			else {
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
									
				sCommandText = " update jobactive set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
			}
			
			if (oConn != null) oConn.commit();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Replaces jobinfo on the jobsummary row of one job, with the text escaped by getStringQuery;
	 * runs in auto-commit mode, and no matching row means no change and no error.
	 */
	public void updateJobSummary(String jobID, String jobInfo) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
  		java.sql.Statement stmt = null;
  		
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			String sql = "";
			sql = "update jobsummary set jobinfo='" + getStringQuery(jobInfo) + "'";
			sql += " where id = '" + jobID.replace("'", "''") + "'";
			
			stmt.executeUpdate(sql);
			if (stmt != null) stmt.close();
			if (con != null) con.close();
			
		} catch (Exception e) {
			Exception ee = db.writeError(e);
			System.out.println(ee.getMessage());
			throw ee;
		} finally {
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}
	
	/**
	 * Passes a null status, so only the job id filter applies.
	 */
	public ArrayList<HashMap<String, Object>> getJobInfo(String jobID) throws Exception {
		return getJobInfo(jobID, null);
	}
	
	/**
	 * Returns jobs with their jobactive dates, status name, jobsummary counts and creator name.
	 * Both filters are optional and parsed with Integer.valueOf, so a non-numeric jobID or
	 * statusCode throws; with both empty, every job row is returned. Because j.* is selected last
	 * and rows are maps, a job column whose label repeats an earlier one replaces that value.
	 */
	public ArrayList<HashMap<String, Object>> getJobInfo(String jobID, String statusCode) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		java.sql.PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			
		java.sql.Connection oConn = null;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select js.tucount, js.sourcewordscount,";
			sCommandText += " js.targetwordscount, js.unknownwordscounttotal, jss.statusname, ";
			sCommandText += " js.unknownwordscountunique, js.wordsperminute, ";
			sCommandText += " ja.startdate, ja.enddate,a.username, j.* ";
			sCommandText += " from job j";
			sCommandText += " left outer join jobtype jt on j.jobtypecode = jt.jobtypecode";
			sCommandText += " left outer join jobactive ja on j.id = ja.id";
			sCommandText += " left outer join status jss on j.statuscode = jss.statuscode";
			sCommandText += " left outer join jobsummary js on j.id = js.id ";
			sCommandText += " left outer join accountuser a on j.createdby = a.id ";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(jobID)) { sCommandText += " and j.id = ?"; }
			if (!IsEmpty(statusCode)) { sCommandText += " and j.statuscode = ?"; }
			rsStatement = oConn.prepareStatement(sCommandText);
			
			// The index advances only for clauses that were appended, so with jobID "42" and no
			// status the single marker is bound at position 1.
			int p = 1;
			if (!IsEmpty(jobID)) { rsStatement.setInt(p++, Integer.valueOf(jobID)); }
			if (!IsEmpty(statusCode)) { rsStatement.setInt(p++, Integer.valueOf(statusCode)); }			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			// References are nulled after closing so the finally block skips them on the normal
			// path.
			if (oResultSet != null) {oResultSet.close(); oResultSet = null;}
			if (rsStatement != null) {rsStatement.close(); rsStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;}
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			// On the error path each close is wrapped in its own try so a close failure does not
			// replace the exception already being thrown.
			if (oResultSet != null) {try {oResultSet.close();} catch (SQLException e) {} oResultSet = null;}
			if (rsStatement != null) {try {rsStatement.close();} catch (SQLException e) {} rsStatement = null;}
			if (oConn != null) {try {oConn.close();} catch (SQLException e) {} oConn = null;}
		}
		return alData;
	}
	
	/**
	 * Returns jobactive rows, filtered by one inlined id when jobID is not empty and unfiltered
	 * otherwise.
	 */
	public ArrayList<HashMap<String, Object>> getJobActive(String jobID) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select j.* ";
			sCommandText += " from jobactive j";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(jobID)) { sCommandText += " and j.id = '" + jobID.replace("'", "''") + "'"; }
			
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oStatement != null) oStatement.close();
			if (oConn != null) oConn.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	public ArrayList<HashMap<String, Object>> getJobProcessing(String jobID) throws Exception {
		// Includes realtime files by default, so no filename filter is added.
		return getJobProcessing(jobID, true);
	}
	
	/**
	 * Returns jobs with statuscode 1 together with their jobactive startdate; jobID may be a comma
	 * list such as "7,9". The join to jobfile rows of type 1 yields one result row per matching
	 * file, so a job with two such files appears twice.
	 */
	public ArrayList<HashMap<String, Object>> getJobProcessing(String jobID, boolean bIncludeRealtime) throws Exception 
	{
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select j.*,jc.startdate from job j ";
			sCommandText += " left outer join jobactive jc on j.id = jc.id  ";
			sCommandText += " left outer join jobfile jf on j.id = jf.jobid and jobfiletypecode = 1 ";
			sCommandText += " where j.statuscode=1 ";
			ArrayList<Object> params = new ArrayList<Object>();
			// When jobID is empty no placeholders are added and bindParams has nothing to bind.
			if (!IsEmpty(jobID)) { sCommandText += " and j.id in (" + inListPlaceholders(jobID, params) + ")"; }
			// filename comes from the outer-joined jobfile, so when this filter is applied, jobs
			// without a type-1 file have a null filename, the NOT LIKE test is not true, and they
			// drop out.
			if (!bIncludeRealtime) {
				sCommandText += " and filename not like '%realtime.txt%'";
			}
			
			java.sql.PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			bindParams(oStatement, params);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	/**
	 * Returns the job row with id jobID plus the usernames of its creator and last updater,
	 * joining accountuser twice under different aliases; a null jobID throws inside the try.
	 */
	public ArrayList<HashMap<String, Object>> getJob(String jobID) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText = "select j.*, cu.username createdbyname, uu.username updatedbyname ";
			sCommandText += " from job j";
			sCommandText += " left outer join accountuser cu on cu.id = j.createdby";
			sCommandText += " left outer join accountuser uu on uu.id = j.updatedby";
			sCommandText += " where j.id = '" + jobID.replace("'", "''") + "'";
			
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	/**
	 * Returns archived jobs with status names and jobsummary counts, optionally filtered by a
	 * jobID parsed as an integer. startdate and enddate are read from the archive row itself and
	 * appear again through j.*, with the same values.
	 */
	public ArrayList<HashMap<String, Object>> getJobArchive(String jobID) throws Exception {
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			
		java.sql.Connection oConn = null;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select js.tucount, js.sourcewordscount,";
			sCommandText += " js.targetwordscount, js.unknownwordscounttotal, jss.statusname,";
			sCommandText += " js.unknownwordscountunique, js.wordsperminute,";
			sCommandText += " j.startdate, j.enddate, j.* from jobarchive j";
			sCommandText += " left outer join jobtype jt on j.jobtypecode = jt.jobtypecode";
			sCommandText += " left outer join status jss on j.statuscode = jss.statuscode";
			sCommandText += " left outer join jobsummary js on j.id = js.id where 1=1 ";
			if (!IsEmpty(jobID)) { sCommandText += " and j.id = ?"; }
			
			rsStatement = oConn.prepareStatement(sCommandText);
			if (!IsEmpty(jobID)) { rsStatement.setInt(1, Integer.valueOf(jobID)); }
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) {oResultSet.close(); oResultSet = null;}
			if (rsStatement != null) {rsStatement.close(); rsStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;}
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) {try {oResultSet.close();}catch (SQLException e) {}  oResultSet = null;}
			if(rsStatement != null) {try {rsStatement.close();}catch (SQLException e) {}  rsStatement = null;}
			if(oConn != null) {try {oConn.close();}catch (SQLException e) {}  oConn = null;}
		}
		
		return alData;
	}
	
	/**
	 * Returns jobmonitorconfig rows whose type equals the given value, inlined as a quoted string.
	 */
	public ArrayList<HashMap<String, Object>> getJobMonitorConfig(String jobmonitorconfigtype) throws Exception{
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select * from jobmonitorconfig where jobmonitorconfigtype='"+jobmonitorconfigtype.replace("'", "''")+"' ";
			
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	/**
	 * Same rows as the single-argument version for type 1, with the value written as a number in
	 * the SQL.
	 */
	public ArrayList<HashMap<String, Object>> getJobMonitorConfig() throws Exception{
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select * from jobmonitorconfig where jobmonitorconfigtype=1";
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	/**
	 * Reports whether jobsummary already has a row for this id, using its own connection;
	 * updateJobInfo and updateJobAllStatus call it before inserting a summary.
	 */
	public boolean jobSummaryExist(String jobID)throws Exception{
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		boolean isExist=false;
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = "select id from jobsummary where id='" + jobID.replace("'", "''") + "'";
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			if (oResultSet.next())
			{
				isExist = true;
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return isExist;
	}	
	

	/**
	 * Creates the eventactive row and updates the event's status in one transaction. Unlike
	 * insertJobActive this is a plain insert with no duplicate bypass, so an existing row makes it
	 * fail and roll back.
	 */
	public void insertEventActive(String eventId, String statusCode) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();
			
			sCommandText = "insert into eventactive (id, statuscode, startdate, enddate, updateddate) ";
			sCommandText += " values('" + eventId.replace("'", "''") + "', '" + statusCode.replace("'", "''") + "', now(), null, now());";
			
			oStatement.executeUpdate(sCommandText);
			
			//very import update event table
			sCommandText = " update event set updateddate=now()";
			// An empty statusCode only refreshes updateddate on the event row; the insert above
			// still stores the value given.
			if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
			sCommandText += " where id='" + eventId.replace("'", "''") + "'; ";
			oStatement.executeUpdate(sCommandText);
			
			oConn.commit();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
			if (error && oConn != null) {
				oConn.rollback();
			}
			if(oConn != null) oConn.close();
		}
	}
	
	
	public void updateEventInfo(String eventId, String statusCode) throws Exception {
		// Passes a null lastAction, so lastaction is left unchanged.
		updateEventInfo(eventId, statusCode, null);
	}
	
	/**
	 * Mirrors updateJobTools for events. Statuses other than "0" and "1" set enddate on
	 * eventactive and update event through bound parameters; status "8" skips the eventactive
	 * update entirely, leaving its enddate unset. "0" and "1" update both rows through inlined SQL
	 * without an enddate.
	 */
	public void updateEventInfo(String eventId, String statusCode, String lastAction) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement(); 
	
			
			if (!statusCode.equals("0") && !statusCode.equals("1")) {
				if (!statusCode.equals("8")){
					ArrayList<Object> activeParams = new ArrayList<Object>();
					sCommandText = " update eventactive set updateddate=now(), enddate=now()";
					// Parameters are added in the same order as their markers: status when
					// present, then the id.
					if (!IsEmpty(statusCode)) { sCommandText += ", statuscode=?"; activeParams.add(statusCode); }
					sCommandText += " where id=?; ";
					activeParams.add(eventId);
					java.sql.PreparedStatement oActiveStatement = oConn.prepareStatement(sCommandText);
					bindParams(oActiveStatement, activeParams);
					oActiveStatement.executeUpdate();
					oActiveStatement.close();
				}

				ArrayList<Object> eventParams = new ArrayList<Object>();
				sCommandText = " update event set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode=?"; eventParams.add(statusCode); }
				// In this branch lastAction is bound as is; the inlined branch below escapes it
				// with getStringQuery instead.
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction=?"; eventParams.add(lastAction); }
				sCommandText += " where id=?; ";
				eventParams.add(eventId);
				java.sql.PreparedStatement oEventStatement = oConn.prepareStatement(sCommandText);
				bindParams(oEventStatement, eventParams);
				oEventStatement.executeUpdate();
				oEventStatement.close();
			}
			else {
				sCommandText = " update event set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + eventId.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
									
				sCommandText = " update eventactive set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				sCommandText += " where id='" + eventId.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
			}
			
			oConn.commit();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Returns events with their event type display name and creator username; an empty eventId
	 * returns every event.
	 */
	public ArrayList<HashMap<String, Object>> getEvent(String eventId) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText = "select et.eventdisplayname, au.username createdbyname, e.* from event e";
			sCommandText += " left outer join eventtype et on e.eventtypecode = et.eventtypecode";
			sCommandText += " left outer join accountuser au on e.createdby = au.id";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(eventId)){ sCommandText += " and e.id = '" + eventId.replace("'", "''") + "'"; }
			
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	public ArrayList<HashMap<String, Object>> getEventInfo(String eventId) throws Exception {
		return getEventInfo(eventId, null);
	}
	
	/**
	 * Returns events with their eventactive start and end dates, optionally filtered by id and by
	 * status, both compared as quoted strings.
	 */
	public ArrayList<HashMap<String, Object>> getEventInfo(String eventId, String statusCode) throws Exception {
		java.sql.ResultSet oResultSet = null;
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText = "select ea.startdate, ea.enddate, e.* from event e";
			sCommandText += " left outer join eventtype et on e.eventtypecode = et.eventtypecode";
			sCommandText += " left outer join eventactive ea on e.id = ea.id";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(eventId)){ sCommandText += " and e.id = '" + eventId.replace("'", "''") + "'"; }
			if (!IsEmpty(statusCode)){ sCommandText += " and e.statuscode = '" + statusCode.replace("'", "''") + "'"; }
			
			java.sql.Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1;i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
				alData.add(oRow);
			}
			
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
		}
		
		return alData;
	}
	
	/**
	 * Moves one finished event to eventarchive in a single transaction: the copy only takes events
	 * whose status is not 0 or 1, and the eventactive and event rows are deleted only when exactly
	 * one archive row was inserted. An unfinished or missing event inserts nothing, deletes
	 * nothing, and the empty transaction is committed.
	 */
	public void insertEventArchive(String eventId) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();			
			
			sCommandText += " Insert into eventarchive(id, eventtypecode, statuscode, priority, eventargs, accountno, projectno, ";
			sCommandText += " startdate, enddate, lastaction, createddate, createdby, assigneddate, updateddate, updatedby,engineassemblyid,dataid,retrycount) ";
			sCommandText += " select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.accountno, e.projectno, ";
			sCommandText += " ea.startdate, ea.enddate, e.lastaction, e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby,e.engineassemblyid,e.dataid,e.retrycount ";
			sCommandText += " from event e ";
			sCommandText += " left outer join eventactive ea on ea.id = e.id ";
			sCommandText += " where e.id='" + eventId.replace("'", "''") + "'" + " and e.statuscode not in (0,1); ";
			int output=oStatement.executeUpdate(sCommandText);
			
			if(output==1){
				sCommandText =" delete from eventactive where id = '" + eventId.replace("'", "''") + "'" + ";";
				output=oStatement.executeUpdate(sCommandText);
				
				// The status condition is repeated on the delete so the event row is removed only
				// in the state that was archived.
				sCommandText =" delete from event where id='" + eventId.replace("'", "''") + "'" + " and statuscode not in (0,1); ";
				output=oStatement.executeUpdate(sCommandText);
			}
			
			oConn.commit();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
			if (error && oConn != null) {
				oConn.rollback();
			}
			if(oConn != null) oConn.close();
		}
	}
	
	
	/**
	 * Archives every job whose status is not 0, 1 or 8 in one transaction, computing expirydate as
	 * jobactive's enddate plus the ExpiryDay days from generallookup. insert ignore skips ids
	 * already present in jobarchive, but the deletes select by status rather than by the inserted
	 * ids, so once at least one row is copied, skipped jobs are deleted as well.
	 */
	public void scriptJobRecovery() throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();			
			
			sCommandText ="insert ignore into jobarchive(id, jobtypecode, retranslateparentid, clientref,  ";
			sCommandText +=	"clientmeta, statuscode, priority, jobflags, retranslatecount, retrycount,  ";
			sCommandText +="accountno, projectno, languagepaircode, domaincode, batchid,  ";
			sCommandText +="notecount, inputfilename, outputfilename, billable, startdate,  ";
			sCommandText +="enddate, expirydate,  retranslateavailable, lastaction, createddate, createdby, assigneddate, ";
			sCommandText +="updateddate, updatedby ) ";
			sCommandText +="  SELECT j.id, j.jobtypecode, j.retranslateparentid, j.clientref, j.clientmeta, ";
			sCommandText +=" j.statuscode, j.priority, j.jobflags, j.retranslatecount, j.retrycount,";
			sCommandText +=" j.accountno, j.projectno, j.languagepaircode, j.domaincode, j.batchid,";
			sCommandText +="  j.notecount, j.inputfilename, j.outputfilename, j.billable, ja.startdate, ";
			sCommandText +="  ja.enddate, DATE_ADD(ja.enddate, ";
			// The ExpiryDay subquery must return one row; several rows raise an error and roll
			// back the sweep, and no row makes the interval null, which gives a null expirydate.
			sCommandText +=" INTERVAL (SELECT lookupvalue as expiryday FROM generallookup where lookupkey='ExpiryDay') DAY) expirydate,";
			sCommandText +=" j.retranslateavailable, j.lastaction, j.createddate, j.createdby, ";
			sCommandText +=" j.assigneddate, j.updateddate, j.updatedby ";
			sCommandText +=" FROM job j ";
			sCommandText +=" left outer join jobactive ja on ja.id=j.id";
			sCommandText +=" where j.statuscode not in (0,1,8); ";
			int output=oStatement.executeUpdate(sCommandText);
			
			if(output>0){
				// jobactive is cleared first because its delete finds ids through the job table,
				// which is emptied next.
				sCommandText =" delete from jobactive where id in (select id from job where statuscode not in (0,1,8));";
				oStatement.executeUpdate(sCommandText);
				
				sCommandText =" delete from job where statuscode not in (0,1,8);";
				oStatement.executeUpdate(sCommandText);
			}
			
			oConn.commit();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
			if (error && oConn != null) {
				oConn.rollback();
			}
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Same sweep as scriptJobRecovery for events, but with a plain insert; if eventarchive rejects
	 * any row, the exception rolls back the whole sweep.
	 */
	public void scriptEventRecovery() throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();				
			
			sCommandText ="insert into eventarchive(id, eventtypecode, statuscode, priority, ";
			sCommandText +=" eventargs, accountno, projectno, startdate, enddate, lastaction, createddate, ";
			sCommandText +=" createdby, assigneddate, updateddate, updatedby,engineassemblyid,dataid,retrycount) ";
			sCommandText +=" select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.accountno, ";
			sCommandText +=" e.projectno, ea.startdate, ea.enddate, e.lastaction, e.createddate, e.createdby, ";
			sCommandText +=" e.assigneddate, e.updateddate, e.updatedby,e.engineassemblyid,e.dataid,e.retrycount from event e  ";
			sCommandText +=" left outer join eventactive ea on ea.id = e.id where e.statuscode not in (0,1,8); ";
			
			
			int output=oStatement.executeUpdate(sCommandText);
			
			if(output>0){
				sCommandText =" delete from eventactive where id in (select id from event where statuscode not in (0,1,8));";
				oStatement.executeUpdate(sCommandText);
				
				sCommandText =" delete from event where statuscode not in (0,1,8);";
				oStatement.executeUpdate(sCommandText);
			}
			
			oConn.commit();
			if (oConn != null) oConn.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
			if (error && oConn != null) {
				oConn.rollback();
			}
			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Treats null and any value whose text is blank after trimming as empty; for example "  " is
	 * empty, "0" is not.
	 */
	public boolean IsEmpty(Object object)
	{
		if (object == null) return true;
		if (object.toString().trim().length() == 0) return true;
		
		return false;
	}
	
	/**
	 * Null or blank gives 0; otherwise the untrimmed text is parsed, so "5" gives 5 but " 5"
	 * throws NumberFormatException.
	 */
	public int chkIntObj(Object object) {
		if (object == null) return 0;
		if (object.toString().trim().length() == 0) return 0;
		
		return Integer.parseInt(object.toString());
	}
	/**
	 * Like chkIntObj, but the literal "aoclearao", compared after trimming, also gives 0.
	 */
	public int chkIntObjClear(Object object) {
		if (object == null) return 0;
		if (object.toString().trim().length() == 0) return 0;
		if (object.toString().trim().equals("aoclearao")) return 0;
		
		return Integer.parseInt(object.toString());
	}
	
	/**
	 * Doubles backslashes, then single quotes, for text inlined between quotes: O'Neil\x becomes
	 * O''Neil\\x. A null input throws NullPointerException.
	 */
	public String getStringQuery(String input) {
		return input.replace("\\", "\\\\").replaceAll("'", "''");
	}
	
	/**
	 * Turns a comma list into ? markers and appends each trimmed value as a string parameter: "7,
	 * 9,11" gives "?,?,?" with "7", "9" and "11". Null gives the text null, so "in (null)" matches
	 * no row; "" gives one marker bound to "".
	 */
	private String inListPlaceholders(String values, ArrayList<Object> params) {
		if (values == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (String value : values.split(",")) {
			if (sb.length() > 0) sb.append(",");
			sb.append("?");
			params.add(value.trim());
		}
		return sb.toString();
	}
	
	/**
	 * Binds in list order starting at index 1, so the list must follow the order of the ? markers
	 * in the SQL text.
	 */
	private void bindParams(java.sql.PreparedStatement statement, ArrayList<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
	}
	
	/*STORE SCRIPT LOG TIME AND WARNING COUNTS IN JOB ARCHIVE*/
	public void updateJobArchiveJobInfo(String jobid,String scriptLogTime,Integer iTotalWarningCount,Integer iRealTotalWarningCount) throws Exception {
		// Values are inlined as quoted text, warning counts included; a null scriptLogTime, count
		// or jobid throws before the update, and on failure the SQL built so far is printed with
		// the message.
		Class.forName(db.driver).newInstance();
  		java.sql.Connection con = null;
  		java.sql.Statement stmt = null;
  		String sql="";
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			sql ="update jobarchive set jobinfo='"+scriptLogTime.replace("'", "''")+"' ";
			sql += ", warningcount='"+iTotalWarningCount.toString().replace("'", "''")+"'";
			sql += ", hwarningcount='"+iRealTotalWarningCount.toString().replace("'", "''")+"'";
			sql += " where id='"+jobid.replace("'", "''")+"' ";
			
			stmt.executeUpdate(sql);
			stmt.close();
			if (stmt != null) stmt.close();
            if (con != null) con.close();
		} catch (Exception e) {
			Exception ee = db.writeError(e);
			System.out.println("sql="+sql);
			System.out.println(ee.getMessage());
			throw ee;
		} finally {
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}
	
	public void insertScore(String jobID, String domainCode, String score, String createBy) throws Exception {
		// Passes "" for account number, TU count and word count, which the insert stores as empty
		// quoted literals.
		insertScore(jobID, domainCode, score, createBy, "", "", "");
	}
	
	/**
	 * Inserts one score row inside a transaction; every argument is inlined as a quoted string, so
	 * a null argument throws NullPointerException and the catch path rolls back.
	 */
	public void insertScore(String jobID, String domainCode, String score, String createBy, String accountNo, String tuCount, String wordCount) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		boolean error = false;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement();
			
			
			//insert job score
			sCommandText = "insert into score (jobid, domaincode, score, createddate, createdby, accountno, tucount, wordcount) ";
			sCommandText += " values('" + jobID.replace("'", "''") + "', '" + domainCode.replace("'", "''") + "', '" 
							+ score.replace("'", "''") + "', now(), '" + createBy.replace("'", "''") + "', '" 
							+ accountNo.replace("'", "''") + "', '" 
							+ tuCount.replace("'", "''") + "', '"
							+ wordCount.replace("'", "''") + "');";
			oStatement.executeUpdate(sCommandText);
			
			oConn.commit();
			if (oStatement != null) oStatement.close();
			if (oConn != null) oConn.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Replaces a quoted 'null' in the casings null, NULL and Null with a bare null, so
	 * "values('a','null')" becomes "values('a',null)"; other casings such as 'nULL' stay quoted.
	 */
	public String prepareQuery(String input) {
		input = input.replace("'null'", "null");
		input = input.replace("'NULL'", "null");
		input = input.replace("'Null'", "null");
		return input;
	}
	
	/**
	 * Sets a job's status and, for statuses other than "0" and "1", also writes the summary,
	 * closes jobactive and moves the job to jobarchive with scriptLogTime as jobinfo and
	 * iTotalWarningCount as warningcount. "0" and "1" update job and then either create the
	 * jobactive row (stepname "gjp") or update it. stepname is read only in the "0"/"1" branch,
	 * where a null value throws.
	 */
	public void updateJobAllStatus(String jobID, String statusCode, String stepname, String lastAction, String tuCount
			, String sourceWordsCount, String targetWordsCount, String unknownWordsCountTotal
			, String unknownWordsCountUnique, String wordsPerMinute, String txuUnknownResolved, String scriptLogTime
			, Integer iTotalWarningCount, String expiryDay) throws Exception {
		Class.forName(db.driver).newInstance();
 		java.sql.Connection oConn = null;
 		java.sql.Statement stmt = null;
 		boolean error = false;
		java.sql.PreparedStatement rsStatement = null;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			String sCommandText = "";
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			java.sql.Statement oStatement = oConn.createStatement(); 
	
			
			//very import update job table
			if (!statusCode.equals("0") && !statusCode.equals("1")) {
				if (jobSummaryExist(jobID) == false && statusCode.equals("2")) {
					sCommandText = "";
					sCommandText += "insert into jobsummary (id, tucount, sourcewordscount, targetwordscount, unknownwordscounttotal, unknownwordscountunique, wordsperminute, startdate, enddate, txuUnknownResolved) ";
					sCommandText += " select id";
					sCommandText += ", " + chkIntObj(tuCount);
					sCommandText += ", " + chkIntObj(sourceWordsCount);
					sCommandText += ", " + chkIntObj(targetWordsCount);
					sCommandText += ", " + chkIntObj(unknownWordsCountTotal);
					sCommandText += ", " + chkIntObj(unknownWordsCountUnique);
					sCommandText += ", " + chkIntObj(wordsPerMinute);
					sCommandText += ", startdate, now()";
					sCommandText += ", " + chkIntObj(txuUnknownResolved);
					sCommandText += " from jobactive where id='" + jobID.replace("'", "''") + "';";
					oStatement.executeUpdate(sCommandText);
				}
				
				sCommandText = " update jobactive set updateddate=now(), enddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
				
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "' "; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
				
				// This commit makes the status updates permanent before archiving starts, so a
				// failure in the archive steps rolls back only the archive insert and deletes.
				oConn.commit();
				sCommandText = " Insert into jobarchive(id , jobtypecode, retranslateparentid, clientref, clientmeta, statuscode, priority, ";
				sCommandText += " jobflags, retranslatecount, retrycount, accountno,  projectno, languagepaircode, ";
				sCommandText += " domaincode, sourcelanguagevariant, targetlanguagevariant, batchid, notecount, inputfilename, outputfilename, billable, startdate, ";
				sCommandText += " enddate, expirydate, retranslateavailable, lastaction, createddate, createdby, assigneddate, updateddate, updatedby, ";
				sCommandText += " versionno, capitalizeversionno, jobxml, jobinfo, warningcount)";
				sCommandText += " SELECT j.id, j.jobtypecode, j.retranslateparentid, j.clientref, j.clientmeta, j.statuscode, j.priority, ";
				sCommandText += " j.jobflags, j.retranslatecount, j.retrycount, j.accountno,  j.projectno, j.languagepaircode , ";
				sCommandText += " j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant, j.batchid, j.notecount, j.inputfilename, j.outputfilename, j.billable, ";
				sCommandText += " ja.startdate, ja.enddate, j.expirydate,";
				sCommandText += " j.retranslateavailable, j.lastaction, j.createddate , ";
				sCommandText += " j.createdby, j.assigneddate, j.updateddate, j.updatedby, ";
				sCommandText += " j.versionno, j.capitalizeversionno, jobxml, ";
				sCommandText += " '"+scriptLogTime.replace("'", "''")+"', ";
				sCommandText += " '"+iTotalWarningCount.toString().replace("'", "''")+"' ";
				sCommandText += " FROM job j ";
				sCommandText += " left outer join jobactive ja on ja.id=j.id ";
				// The archive copy is bound with jobID parsed as an integer; a non-numeric id
				// throws here, after the status updates have already been committed.
				sCommandText += " where j.id=? and j.statuscode not in (0,1); ";
				
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(jobID));
				int output=rsStatement.executeUpdate();
				
				// The job and jobactive rows are deleted only when exactly one archive row was
				// inserted, so a job still in status 0 or 1 stays in place.
				if(output==1){
					sCommandText =" delete from job where id=? and statuscode not in (0,1); ";
					rsStatement = oConn.prepareStatement(sCommandText);
					rsStatement.setInt(1, Integer.valueOf(jobID));
					rsStatement.executeUpdate();
					
					sCommandText =" delete from jobactive where id = ?;";
					rsStatement = oConn.prepareStatement(sCommandText);
					rsStatement.setInt(1, Integer.valueOf(jobID));
					rsStatement.executeUpdate();
				}
			}
			else {
				
				sCommandText = " update job set updateddate=now()";
				if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
				if (!IsEmpty(lastAction)) { sCommandText += ", lastaction='" +getStringQuery(lastAction)+ "'"; }
				sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
				oStatement.executeUpdate(sCommandText);
				
				if(stepname.equals("gjp")){
					// insert ignore keeps an existing jobactive row, so repeating this step for
					// the same job does not fail.
					sCommandText = "insert ignore into jobactive (id, statuscode, startdate, enddate, updateddate) ";
					sCommandText += " values(?, ?, now(), null, now());";
					java.sql.PreparedStatement oInsertStatement = oConn.prepareStatement(sCommandText);
					oInsertStatement.setString(1, jobID);
					oInsertStatement.setString(2, statusCode);
					oInsertStatement.executeUpdate();
					oInsertStatement.close();
				}else{
					sCommandText = " update jobactive set updateddate=now()";
					if (!IsEmpty(statusCode)) { sCommandText += ", statuscode='" +statusCode.replace("'", "''")+ "'"; }
					sCommandText += " where id='" + jobID.replace("'", "''") + "'; ";
					oStatement.executeUpdate(sCommandText);
				}
				
			}
			
			oConn.commit();
			if (rsStatement != null) rsStatement.close();
			if (oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			error = true;
			throw ee;
		} finally {
 			if (error && oConn != null) {
 				oConn.rollback();
 			}
 			if(oConn != null) oConn.close();
		}
	}
	
	/**
	 * Returns the job's retryjoberror, with null read as 0 by ifnull, or -1 when no job has this
	 * id.
	 */
	public Integer getCurrentRetry(String jobid) throws Exception {
		int nextValue =-1;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		String sCommandText = "";
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "select ifnull(retryjoberror,0) retryjoberror from job where id=? ";
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, jobid);
			oResultSet = rsStatement.executeQuery();
			
			if(oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(1).toString());
			}
			
			if(rsStatement != null) rsStatement.close();
			if(oResultSet != null) oResultSet.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(rsStatement != null) rsStatement.close();
		}
		
		return nextValue;
	}
	
	/**
	 * Returns true when the current schema's job table has a retryjoberror column, found through
	 * information_schema; getNextJob's retryjoberror branch, getCurrentRetry and
	 * resetRetryJobError all read or write that column.
	 */
	public boolean hasColRetryJobError() throws Exception {
		boolean bHave=false;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		String sCommandText = "";
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
			sCommandText = "SELECT * FROM information_schema.`COLUMNS` C where table_schema=database() and table_name='job' and column_name='retryjoberror';";
			
			rsStatement = oConn.prepareStatement(sCommandText);
			oResultSet = rsStatement.executeQuery();
			
			if(oResultSet.next()) {
				bHave=true;
			}
			
			if(rsStatement != null) rsStatement.close();
			if(oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(rsStatement != null) rsStatement.close();
		}
		return bHave;
	}
	
	/**
	 * Removes the jobactive row and, unless the job status is 7 or 18, increments retryjoberror,
	 * sets status 0, priority 1 and clears lastaction and assigneddate, which puts the job in
	 * getNextJob's retryjoberror branch. The statements run in auto-commit mode, so the jobactive
	 * delete stands even when the status condition leaves the job row unchanged.
	 */
	public void resetRetryJobError(String jobid) throws Exception {
		String sCommandText = "";
		java.sql.Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		java.sql.ResultSet oResultSet = null;
		java.sql.Statement oStatement = null;
		try
		{
			sCommandText = "delete from jobactive where id='"+jobid.replace("'", "''")+"'";
			oStatement = oConn.createStatement();
			oStatement.executeUpdate(sCommandText);
			
			// Setting priority 1 moves the job ahead of jobs with larger priority values, since
			// getNextJob orders by priority ascending.
			sCommandText = "update job set retryjoberror=ifnull(retryjoberror,0)+1 ,statuscode=0,lastaction=null,assigneddate = null,priority=1 where statuscode not in (7,18) and id='"+jobid.replace("'", "''")+"'";
			oStatement = oConn.createStatement();
			oStatement.executeUpdate(sCommandText);
			
			oStatement.close();
			
			if(oResultSet != null) oResultSet.close();
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
		}
		catch (Exception e)
		{
			Exception ee = db.writeError(e);
			throw ee;
		} finally {
			if(oConn != null) oConn.close();
			if(oStatement != null) oStatement.close();
			if(oResultSet != null) oResultSet.close();
		}
	}
}
