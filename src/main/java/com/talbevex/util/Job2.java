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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicReference;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import com.talbevex.info.Server;
import java.io.File;
import java.util.UUID;
import java.util.Hashtable;
import java.util.Set;
import org.json.JSONObject;

public class Job2 {
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	private String lookupKey1_liferay = "ConnectionStrings";
	private String lookupKey2_liferay = "Liferay";
	private Config2 config = null;
	private Registry oReg = null;
	private DB db = null;
	private DB dbliferay = null;
	ServletContext _application = null;
	
	/**
	 * The two DB handles, oReg and config are set up from the shipped settings. _application stays null.
	 */
	public Job2() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay);
		oReg = new Registry();
		config = new Config2();
	}

	public Job2(ServletContext application) throws Exception {
		_application = application;
		
		db = new DB(lookupKey1, lookupKey2, application);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay, application);
		oReg = new Registry(application);
		config = new Config2(application);
	}

	/**
	 * Same as the single-argument constructor, except each component is built from the given
	 * properties path.
	 */
	public Job2(ServletContext application, String pathDBProperties) throws Exception {
		_application = application;
		db = new DB(lookupKey1, lookupKey2, application, pathDBProperties);
		oReg = new Registry(application, pathDBProperties);
		config = new Config2(application, pathDBProperties);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay, application, pathDBProperties);
	}

	/**
	 * Marks the archived job's files as deleted, then stamps deleteddate on its jobfile rows.
	 * dataType, if given, is a comma-separated list of file extensions.
	 */
	public void deleteJobFiles(String jobID, String userID, String dataType)
			throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			// The login timeout is set after the connection is opened, so it applies to later
			// getConnection calls, not this one.
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// flag the archived job's files as deleted
			sCommandText = "";
			sCommandText = " UPDATE jobarchive ";
			sCommandText += " SET filesdeleted =1,updateddate=now(),updatedby=?  ";
			sCommandText += " WHERE id = ?";
			sCommandText += " ; ";
			
			oStatement = oConn.prepareStatement(sCommandText);
			// String.valueOf turns a null userID into the text "null" rather than SQL NULL.
			oStatement.setString(1, String.valueOf(userID));
			oStatement.setString(2, jobID);
			oStatement.executeUpdate();
			oStatement.close();
			oStatement = null;
			
			// Under JDBC's default auto-commit, each update commits on its own. If this one fails,
			// the jobarchive row stays flagged.
			sCommandText = "";
			sCommandText += "  UPDATE jobfile ";
			sCommandText += "  SET deleteddate=now() ";
			sCommandText += "  WHERE jobid = ?";
			
			// Stays empty when no data types are given, so the binding loop below adds nothing
			// after the job id.
			String[] aDataType = new String[0];
			// For dataType "pdf,docx" this builds " and ( filename like ? or filename like ? )".
			// The patterns bound below are "%.pdf" and "%.docx".
			if (!this.IsEmpty(dataType)) {
				sCommandText += " and ( ";
				
				aDataType = dataType.split(",");
				int len = aDataType.length;
				int index = 0;

				for (String ext : aDataType) {
					if (index < len - 1)
						sCommandText += " filename like ? or ";
					else
						sCommandText += " filename like ? ";
					index++;
				}
				
				sCommandText += " ) ";
			}
			
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			oStatement.setString(p++, jobID);
			for (String ext : aDataType) {
				oStatement.setString(p++, "%." + ext);
			}
			oStatement.executeUpdate();

			
			
			// Resources are closed and nulled on the success path. The finally block then finds
			// them null and does not close them again.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			// Every failure is passed to writeError, and the exception it returns is the one
			// rethrown.
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			// Close errors are swallowed here so they cannot replace an exception already
			// propagating from the try block.
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				oConn = null;
			}
		}
	}
	
	/**
	 * Reads matching rows from both job and jobarchive. jobID and statusCode are comma-separated
	 * numeric lists.
	 */
	public ArrayList<HashMap<String, Object>> getJobAndJobArchiveStatus(String jobID,
			String statusCode) throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// split is called before the emptiness check, so jobID and statusCode must not be
			// null. Each piece goes to Integer.valueOf untrimmed, so "1, 2" fails on " 2".
			List<String> jobIdList = new ArrayList<String>(
					Arrays.asList(jobID.split(",")));
			List<String> statusCodeList = new ArrayList<String>(
					Arrays.asList(statusCode.split(",")));

			sCommandText = " SELECT id, statuscode,jobtypecode,lastaction,retranslateparentid,";
			sCommandText += " retranslateavailable, accountno, projectno, expirydate, (expirydate > now()) isExpired ";
			// "1=1" lets every optional filter be appended with a leading " and".
			sCommandText += " FROM job where 1=1";
			if (!this.IsEmpty(jobID)) {
				sCommandText += " and id in (";
				String sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++) {
					sValueList += "?,";
				}
				// Drops the trailing comma. For example, three ids give "?,?,?," and this leaves
				// "?,?,?".
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			if (!this.IsEmpty(statusCode)) {
				sCommandText += " and statuscode in (";
				String sValueList = "";
				for (int i = 0; i < statusCodeList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			
			// UNION, not UNION ALL, so a row that is identical in job and jobarchive comes back
			// once. Both halves must keep the same column count and order.
			sCommandText += " union";
			sCommandText += " SELECT id, statuscode,jobtypecode,lastaction,retranslateparentid,";
			// The label here is spelled in lower case and the other half uses mixed case. Map keys
			// are lower-cased when rows are read, so both halves end up under "isexpired".
			sCommandText += " retranslateavailable, accountno, projectno, expirydate, (expirydate > now()) isexpired ";
			sCommandText += " FROM jobarchive where 1=1";
			if (!this.IsEmpty(jobID)) {
				sCommandText += " and id in (";
				String sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			if (!this.IsEmpty(statusCode)) {
				sCommandText += " and statuscode in (";
				String sValueList = "";
				for (int i = 0; i < statusCodeList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}

			
			rsStatement = oConn.prepareStatement(sCommandText);

			// Parameters are bound in the same order as the placeholders were written: job ids,
			// then status codes for the job half, then both lists again for the jobarchive half of
			// the UNION. Adding or moving a filter in one place means changing it in the other.
			int p = 1;
			if (!this.IsEmpty(jobID)) {
				for (int i = 0; i < jobIdList.size(); i++) {
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
			}
			if (!this.IsEmpty(statusCode)) {
				for (int i = 0; i < statusCodeList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(statusCodeList.get(i)));
				}
			}
			
			if (!this.IsEmpty(jobID)) {
				for (int i = 0; i < jobIdList.size(); i++) {
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
			}
			if (!this.IsEmpty(statusCode)) {
				for (int i = 0; i < statusCodeList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(statusCodeList.get(i)));
				}
			}
			
			oResultSet = rsStatement.executeQuery();

			// Each row becomes a map from lower-cased column label to value, in result order.
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Column labels are lower-cased to form the map keys, so callers must look
					// values up in lower case.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
	
	public ArrayList<HashMap<String, Object>> getJobStatus(String jobID) throws Exception {
		// Delegates with an empty status code string.
		return getJobStatus(jobID, "");
	}
	
	public ArrayList<HashMap<String, Object>> getJobStatus(String jobID,
			String statusCode) throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			List<String> jobIdList = new ArrayList<String>(
					Arrays.asList(jobID.split(",")));
			List<String> statusCodeList = new ArrayList<String>(
					Arrays.asList(statusCode.split(",")));

			sCommandText = " SELECT id, statuscode,jobtypecode,lastaction,";
			sCommandText += " retranslateparentid,retranslateavailable, accountno, projectno ";
			sCommandText += " FROM job where 1=1";
			if (!this.IsEmpty(jobID)) {
				sCommandText += " and id in (";
				String sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			if (!this.IsEmpty(statusCode)) {
				sCommandText += " and statuscode in (";
				String sValueList = "";
				for (int i = 0; i < statusCodeList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}

			rsStatement = oConn.prepareStatement(sCommandText);

			int p = 1;
			if (!this.IsEmpty(jobID)) {
				for (int i = 0; i < jobIdList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(jobIdList.get(i)));
				}
			}
			if (!this.IsEmpty(statusCode)) {
				for (int i = 0; i < statusCodeList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(statusCodeList.get(i)));
				}
			}

			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
	
	/**
	 * Reads summary rows for a comma-separated list of job ids.
	 */
	public ArrayList<HashMap<String, Object>> getJobSummary(String jobID)
			throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		PreparedStatement oStatement = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String[] aJobId = new String[0];
			sCommandText = " SELECT tucount, sourcewordscount, targetwordscount, unknownwordscounttotal, unknownwordscountunique,txuunknownresolved, wordsperminute, startdate, enddate ";
			sCommandText += " FROM jobsummary where 1=1";
			// A null or empty jobID adds no filter, so every jobsummary row is returned.
			if (jobID != null && jobID.length() > 0) {
				aJobId = jobID.split(",");
				String sValueList = "";
				for (int i = 0; i < aJobId.length; i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += " and id in (" + sValueList + ")";
			}

			oStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < aJobId.length; i++) {
				// Unlike the status queries, ids are trimmed here, so "3, 7" binds 3 and 7.
				oStatement.setInt(i + 1, Integer.parseInt(aJobId[i].trim()));
			}
			oResultSet = oStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	
	/**
	 * Reads jobarchive rows only, filtered like getJobStatus.
	 */
	public ArrayList<HashMap<String, Object>> getJobArchiveStatus(String jobID,
			String statusCode) throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			List<String> jobIdList = new ArrayList<String>(
					Arrays.asList(jobID.split(",")));
			List<String> statusCodeList = new ArrayList<String>(
					Arrays.asList(statusCode.split(",")));
			
			sCommandText = " SELECT id, statuscode,jobtypecode,lastaction,retranslateparentid,retranslateavailable, accountno, projectno ";
			sCommandText += " FROM jobarchive where 1=1";
			if (!this.IsEmpty(jobID)) {
				sCommandText += " and id in (";
				String sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			if (!this.IsEmpty(statusCode)) {
				sCommandText += " and statuscode in (";
				String sValueList = "";
				for (int i = 0; i < statusCodeList.size(); i++) {
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
			}
			
			int p = 1;
			rsStatement = oConn.prepareStatement(sCommandText);
			if (!this.IsEmpty(jobID)) {
				for (int i = 0; i < jobIdList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(jobIdList.get(i)));
				}
			}
			if (!this.IsEmpty(statusCode)) {
				for (int i = 0; i < statusCodeList.size(); i++) {
					rsStatement.setInt(p++,
							Integer.valueOf(statusCodeList.get(i)));
				}
			}

			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
	
	/**
	 * Reads the file names of archived jobs, optionally limited to one account.
	 */
	public ArrayList<HashMap<String, Object>> getJobArchiveDownload(
			String jobIDs, String accountNo) throws Exception {

		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// jobIDs must hold at least one numeric id. An empty string splits to one empty piece,
			// and Integer.valueOf fails on it.
			List<String> jobIdList = new ArrayList<String>(
					Arrays.asList(jobIDs.split(",")));

			sCommandText = " SELECT id, accountno, projectno, inputfilename, outputfilename ";
			sCommandText += " FROM jobarchive ";
			sCommandText += " where id in (";

			String sValueList = "";
			for (int i = 0; i < jobIdList.size(); i++) {
				sValueList += "?,";
			}
			sValueList = sValueList.substring(0, sValueList.length() - 1);
			sCommandText += sValueList + ")";

			// The account filter is optional, while the id list is always applied.
			if (!this.IsEmpty(accountNo)) {
				sCommandText += " and accountno = ?";
			}

			int p = 1;
			rsStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < jobIdList.size(); i++) {
				rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
			}
			if (!this.IsEmpty(accountNo)) {
				// The account number is bound as an int, so it must be numeric.
				rsStatement.setInt(p++, Integer.valueOf(accountNo));
			}

			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
	

/**
 * Job status changes and lookups, each method opening its own connection from the db settings and
 * closing it before returning.
 */



    public void jobDelete(String jobID, String memberID) throws Exception
    {
        String sCommandText="";
    	PreparedStatement rsStatement = null;
    	Connection oConn = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            
			// update job
            sCommandText =" Update job Set statuscode=7,updateddate=now(),updatedby=?";
            // Both updates run whether or not either one matches a row, and no copy into
            // jobarchive is made here.
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
		    // Integer.valueOf throws on a null or non-numeric id; the catch passes that through
		    // writeError and rethrows it.
		    rsStatement.setInt(1, Integer.valueOf(memberID)); // updatedby
			rsStatement.setInt(2, Integer.valueOf(jobID)); // id
			rsStatement.executeUpdate();

			// update jobarchive
			sCommandText =" Update jobarchive Set statuscode=7 ,updatedby=? ";
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
		    rsStatement.setInt(1, Integer.valueOf(memberID)); // updatedby
			rsStatement.setInt(2, Integer.valueOf(jobID)); // id
			rsStatement.executeUpdate();

			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }	
			if (oConn != null) { oConn.close(); oConn = null; }
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			if (rsStatement != null) { try { rsStatement.close(); } catch(SQLException e) {} rsStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch(SQLException e) {} oConn = null; }
		}
    }


    // builds the progress JSON stored as the job's last action
    private String getStringJSon(String totalStep, String currentStep, String currentStepno, String currentStepTitle, String message){

		// Every value is written as a JSON string, so a totalStep of 5 becomes "totalstep":"5"
		// rather than a number.
		String jSon = "{\"message\":\"" + message + "\"" ;
		jSon += ",\"currentsteptitle\":\"" + currentStepTitle + "\"" ;
		jSon += ",\"currentstep\":\"" + currentStep +"\"" ;
		jSon += ",\"currentstepno\":\"" + currentStepno +"\"" ;
		jSon += ",\"totalstep\":\"" + totalStep + "\"" ;
		jSon += "}";

		return jSon;
    }	


    /**
     * Status 8 is the one code updateAndMoveJob does not copy into jobarchive.
     */
    public void jobSuspend(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully suspended.");
			updateAndMoveJob(jobID, memberID, jSon, "8", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


  	/**
  	 * Status 7, the same code the two-argument jobDelete writes, recorded through updateAndMoveJob
  	 * with a progress message as the last action.
  	 */
  	public void jobDelete(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully deleted.");
			updateAndMoveJob(jobID, memberID, jSon, "7", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


	public void jobCancel(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle) throws Exception
	{
		// Defaults LSEVersion to "3", the same default updateAndMoveJob uses.
		jobCancel(jobID, memberID, totalStep,currentStep,currentStepNo, currentStepTitle,"3");
	}

	public void jobCancel(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully cancelled.");
			updateAndMoveJob(jobID, memberID, jSon, "18", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


    /**
     * Update statuscode in job and store into jobarchive
     */
    public void updateAndMoveJob(String jobID, String memberID, String sLastAction, String statusCode) throws Exception
    {
		// Defaults LSEVersion to "3".
		updateAndMoveJob(jobID, memberID,  sLastAction,  statusCode,"3");
	}

    /**
     * Update statuscode in job and store into jobarchive;
     * if no job row was updated, the jobarchive row is updated instead
     */
    public void updateAndMoveJob(String jobID, String memberID, String sLastAction, String statusCode, String LSEVersion) throws Exception
    {
        String sCommandText="";
    	PreparedStatement rsStatement = null;
    	Connection oConn = null;
        int output;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

			// update job
            sCommandText =" Update job Set statuscode=?,updateddate=now(),updatedby=?,lastaction=?";
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
            rsStatement.setInt(1, Integer.valueOf(statusCode)); // statuscode
		    rsStatement.setInt(2, Integer.valueOf(memberID)); // updatedby
			rsStatement.setString(3, sLastAction); // lastaction
			rsStatement.setInt(4, Integer.valueOf(jobID)); // id
			// The number of job rows updated decides the next step: zero means the job is no
			// longer in job, so only its jobarchive row is updated.
			output = rsStatement.executeUpdate();

            if(output <= 0) {
				// update jobarchive
				sCommandText =" Update jobarchive Set statuscode=?,updateddate=now(),updatedby=?,lastaction=? ";
				sCommandText += " Where id=?; ";
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(statusCode)); // statuscode
				rsStatement.setInt(2, Integer.valueOf(memberID)); // updatedby
				rsStatement.setString(3, sLastAction); // lastaction
				rsStatement.setInt(4, Integer.valueOf(jobID)); // id
				rsStatement.executeUpdate();
            }else{  // statuscode !=8
            	// A matched job row is copied into jobarchive for every status except 8, so a
            	// suspended job stays only in job.
            	if(! statusCode.equals("8") )
            		InsertJobArchive(jobID,LSEVersion);
            }

			// Closed here on success; the finally block handles whatever is still open after an
			// exception, and setting these to null keeps them from being closed twice.
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }	
			if (oConn != null) { oConn.close(); oConn = null; }
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			if (rsStatement != null) { try { rsStatement.close(); } catch(SQLException e) {} rsStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch(SQLException e) {} oConn = null; }
		}
    }	
    
    public ArrayList<HashMap<String, Object>> getJobTypeList() throws Exception
    {
    	// With all filters null, only the disabled=0 condition applies, so every enabled job type
    	// is returned.
    	return getJobType (null, null, null);
    }
    

    public ArrayList<HashMap<String, Object>> getJobType(String jobTypeCode, String jobTypeName, String jobTypeExtension) throws Exception
    {
        ResultSet oResultSet = null;
	    String sCommandText="";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        Statement oStatement = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // ifnull makes outputextension an empty string rather than null for job types that
            // have none.
            sCommandText += " select jobtypecode, jobtypename, jobtypedesc, jobtypeextension, disabled, ifnull(outputextension, '') outputextension ";
            sCommandText += " from jobtype where disabled=0 " ;

            // The placeholders are appended in a fixed order, and the binding below must follow
            // that same order so that p matches each ?.
            if (!IsEmpty(jobTypeCode))
				sCommandText += " and jobtypecode = ?";
            if (!IsEmpty(jobTypeName))
    			sCommandText += " and jobtypename = ?";
            if (!IsEmpty(jobTypeExtension))
    			sCommandText += " and jobtypeextension like ?";
    		
            PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
            oStatement = oPrepared;

            int p = 1;
            if (!IsEmpty(jobTypeCode))
				oPrepared.setString(p++, jobTypeCode);
            if (!IsEmpty(jobTypeName))
				oPrepared.setString(p++, jobTypeName);
            if (!IsEmpty(jobTypeExtension))
				oPrepared.setString(p++, "%" + jobTypeExtension + "%");

            oResultSet = oPrepared.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
    		
            while (oResultSet.next())
            {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for(int i = 1; i <= columns; ++i)
                {
    				// Map keys are lowercased column labels, so callers read "outputextension" by
    				// its alias.
    				oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
            if (oStatement != null) { oStatement.close(); oStatement = null; }	
            if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}
    }

    
    public ArrayList<HashMap<String, Object>> getStatus(String statusCode, String statusName) throws Exception
    {
        ResultSet oResultSet = null;
    	PreparedStatement rsStatement = null;
		String sCommandText="";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

			// get status
			sCommandText = " SELECT statuscode, statusname, statusdesc ";
			// 1=1 lets each optional filter start with "and" whether or not an earlier one was
			// added.
			sCommandText += " FROM status Where 1=1 ";
			if ( !IsEmpty(statusCode) )
				sCommandText += " and statuscode = ?";
			if ( !IsEmpty(statusName) )
				sCommandText += " and statusname = ?";
				
			rsStatement = oConn.prepareStatement(sCommandText);

			int p = 1;
			if ( !IsEmpty(statusCode) ) 
				rsStatement.setInt(p++, Integer.valueOf(statusCode));
			if ( !IsEmpty(statusName) ) 
				rsStatement.setString(p++, statusName);

			oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        
	        while (oResultSet.next())
	        {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for(int i = 1; i <= columns; ++i)
	            {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

            if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
            if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
    }
	


/**
 * Looks up job details across the active job table and the archive table with one parameterized
 * query.
 */

    /**
     * Emits one placeholder per comma-separated item and appends the trimmed items to params in
     * the same order, e.g. "5, 7" gives "?,?" and adds "5","7". An empty item between commas is
     * bound as an empty string; trailing empty items are dropped by split.
     */
    private static String addListParams(String list, ArrayList<String> params) {
        StringBuilder sb = new StringBuilder();
        for (String item : list.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            params.add(item.trim());
        }
        return sb.toString();
    }

    /**
     * Returns the details of the active and archived jobs that match the given filters.
     * Empty filters are ignored.
     * <p>
     *
     * @param jobID comma-separated list of job ids
     * @return one map per job, keyed by lower-case column label
     * @throws Exception the error returned by db.writeError
     */
    public ArrayList<HashMap<String, Object>> getJobsDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {

        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        // values bound to the ? placeholders, in order
        ArrayList<String> alParams = new ArrayList<>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // The outer distinct wraps both halves of the union, so each row is one job plus its
            // joined details.
            sCommandText += " select distinct * from ( ";
            sCommandText += " select j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname";
            sCommandText += " ,m.username createdbyusername,dc.domainname,f1.filename inputfile, f1.description inputfiledesc,f2.filename outputfile";
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute,null currentword ,null currenttu";
            // Duration is in minutes, e.g. 5400 seconds between start and end gives 90. Active-job
            // dates come from jobactive, because the inner select sets enddate and startdate to
            // null.
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60 duration ,";
            sCommandText += " null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,";
            sCommandText += " j.outputfilename";
            sCommandText += " from (";
            sCommandText += " ";
            // Filters on job columns are applied here, before the joins, so they narrow the rows
            // that get joined.
            sCommandText += " select j.id ,j.accountno,j.projectno,j.createdby memberid";
            sCommandText += " ,j.statuscode, j.priority, j.languagepaircode";
            sCommandText += " ,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,j.jobtypecode ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction";
            // These null columns keep the column list aligned with the archive subquery and make
            // ifnull fall back to the jobactive dates.
            sCommandText += " ,j.updatedby,j.inputfilename,j.outputfilename,null enddate,null startdate";
            sCommandText += " from job j where 1=1";

            // Placeholders must be added in the same order as their values in alParams, because
            // binding is by position.
            if (!this.IsEmpty(jobID)) {
                sCommandText += " and j.id in ( " + addListParams(jobID, alParams) + " ) ";
            }

            if (!this.IsEmpty(accountNo)) {
                sCommandText += " and j.accountno = ?";
                alParams.add(accountNo);
            }
            if (!this.IsEmpty(projectNo)) {
                sCommandText += " and j.projectno = ?";
                alParams.add(projectNo);
            }
            if (!this.IsEmpty(startDate)) {
                sCommandText += " and j.createddate >= ? ";
                alParams.add(startDate);
            }
            if (!this.IsEmpty(endDate)) {
                sCommandText += " and j.createddate <= ? ";
                alParams.add(endDate);
            }
            if (!this.IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
                alParams.add(jobStatusCode);
            }
            if (!this.IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
                alParams.add(jobTypeCode);
            }
            if (!this.IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
                alParams.add(languagePairCode);
            }
            if (!this.IsEmpty(domainCode)) {
                sCommandText += " and j.domainCode = ?";
                alParams.add(domainCode);
            }
            if (!this.IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
                alParams.add(userID);
            }


            sCommandText += " ) j";
            // Inner joins drop any job that has no matching status, job type, account, project or
            // creating user.
            sCommandText += " inner join status js on js.statuscode=j.statuscode";
            sCommandText += " left outer join jobactive ja on ja.id=j.id";
            sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
            sCommandText += " left outer join jobsummary jsm on jsm.id =j.id";
            sCommandText += " inner join account a on a.accountno=j.accountno";
            sCommandText += " left outer join accountuser mu on mu.id=j.updatedby";
            sCommandText += " inner join project po on po.projectno=j.projectno";
            sCommandText += " inner join accountuser m on m.id=j.createdby";
            // Variants are compared through ifnull so that a null variant on the job matches a
            // null variant on the domain.
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            // The language pair is reached through the domain row. When no domain matches, l1 and
            // l2 are null and concat makes languagepairname null.
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
            // Type '1' rows feed the input-file columns and type '2' rows feed the output-file
            // columns.
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1'";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2'";
            // These filters apply after the left joins. A job with no matching jobfile or
            // jobsummary row is excluded whenever the related filter is given.
            sCommandText += " where 1=1";

            if (!this.IsEmpty(username)) {
                sCommandText += " and m.username = ? ";
                alParams.add(username);
            }

            if (!this.IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ? ";
                // The value is wrapped for a substring match; a % or _ inside it also acts as a
                // wildcard.
                alParams.add("%" + inputFile + "%");
            }

            if (!this.IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ? ";
                alParams.add("%" + outputFile + "%");
            }

            if (!this.IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
                alParams.add(startWordCount);
            }

            if (!this.IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
                alParams.add(endWordCount);
            }

            // same query against the archived jobs
            sCommandText += " union ";
            // The column count and order must match the active half exactly, because union pairs
            // columns by position.
            sCommandText += " select j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction ";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname ";
            sCommandText += " ,m.username createdbyusername,dc.domainname,f1.filename inputfile,f1.description inputfiledesc,f2.filename outputfile ";
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute, null currentword ,null currenttu ";
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60  duration ";
            sCommandText += " ,null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,j.outputfilename  ";
            sCommandText += " from ( ";
            sCommandText += " select j.id, j.accountno,j.projectno,j.createdby memberid ";
            sCommandText += " ,j.statuscode, j.priority,j.languagepaircode ";
            sCommandText += " ,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,j.jobtypecode ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction,j.updatedby,j.inputfilename,j.outputfilename, enddate,  startdate ";
            // The archive supplies its own startdate and enddate, so duration uses them when
            // jobactive has no row.
            sCommandText += " from jobarchive j where 1=1 ";

            // Every filter value is bound a second time for this half, so alParams holds the
            // archive values after all the active ones.
            if (!this.IsEmpty(jobID)) {
                sCommandText += " and j.id in ( " + addListParams(jobID, alParams) + " ) ";
            }

            if (!this.IsEmpty(accountNo)) {
                sCommandText += " and j.accountNo = ?";
                alParams.add(accountNo);
            }
            if (!this.IsEmpty(projectNo)) {
                sCommandText += " and j.projectNo = ?";
                alParams.add(projectNo);
            }
            if (!this.IsEmpty(startDate)) {
                sCommandText += " and j.createddate >= ? ";
                alParams.add(startDate);
            }
            if (!this.IsEmpty(endDate)) {
                sCommandText += " and j.createddate <= ? ";
                alParams.add(endDate);
            }
            if (!this.IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
                alParams.add(jobStatusCode);
            }
            if (!this.IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
                alParams.add(jobTypeCode);
            }
            if (!this.IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
                alParams.add(languagePairCode);
            }
            if (!this.IsEmpty(domainCode)) {
                sCommandText += " and j.domaincode = ?";
                alParams.add(domainCode);
            }
            if (!this.IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
                alParams.add(userID);
            }
            sCommandText += " ) j ";
            sCommandText += " inner join status js on js.statuscode=j.statuscode ";
            sCommandText += " left outer join jobactive ja on ja.id=j.id ";
            sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode ";
            sCommandText += " left outer join jobsummary jsm on jsm.id =j.id ";
            sCommandText += " inner join account a on a.accountno=j.accountno ";
            sCommandText += " left outer join accountuser mu on mu.id=j.updatedby ";
            sCommandText += " inner join project po on po.projectno=j.projectno ";
            sCommandText += " inner join accountuser m on m.id=j.createdby ";
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode ";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1' ";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2' ";
            sCommandText += " where 1=1 ";

            if (!this.IsEmpty(username)) {
                sCommandText += " and m.username = ? ";
                alParams.add(username);
            }

            if (!this.IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ? ";
                alParams.add("%" + inputFile + "%");
            }

            if (!this.IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ? ";
                alParams.add("%" + outputFile + "%");
            }

            if (!this.IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
                alParams.add(startWordCount);
            }

            if (!this.IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
                alParams.add(endWordCount);
            }

            // The derived table needs an alias for the outer select.
            sCommandText += " ) aj ";

            PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
            oStatement = oPrepared;
            // JDBC parameters are 1-based. All values, including word counts and dates, are bound
            // as strings.
            for (int p = 0; p < alParams.size(); p++) {
                oPrepared.setString(p + 1, alParams.get(p));
            }
            oResultSet = oPrepared.executeQuery();

            // Obtain the meta-data
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            // Get the number of data fields
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; ++i) {
                    // Keys are lower-cased labels, so callers look up aliases such as "jobid" and
                    // "languagepairname". A later column whose label matches an earlier one
                    // overwrites it.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
            // Each resource is nulled after closing, so the finally block receives null for
            // anything already closed.
            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return alData;
        } catch (Exception e) {
            // The exception returned by db.writeError is thrown instead of the original one.
            Exception e1 = db.writeError(e);

            throw e1;
        } finally {
            this.CloseConnection(oResultSet, oStatement, oConn);
        }
    }

/**
 * Looks up jobs by optional filters and returns each result row as a map keyed by lower-cased
 * column label.
 */

    /**
     * Same lookup with LSEVersion defaulted to "3".
     */
    public ArrayList<HashMap<String, Object>> getJobDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {
        return getJobDetail(
            accountNo,
            projectNo,
            jobID,
            username,
            startDate,
            endDate,
            jobStatusCode,
            jobTypeCode,
            languagePairCode,
            domainCode,
            startWordCount,
            endWordCount,
            inputFile,
            outputFile,
            userID,
            "3"
        );
    }

    /**
     * Archive rows are returned only when the current query yields nothing, so the two sources are
     * never merged into one list.
     */
    public ArrayList<HashMap<String, Object>> getJobDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID, String LSEVersion) throws Exception {
        ArrayList<HashMap<String, Object>> alData = new ArrayList();
        try {
            alData = getJobData(
                accountNo,
                projectNo,
                jobID,
                username,
                startDate,
                endDate,
                jobStatusCode,
                jobTypeCode,
                languagePairCode,
                domainCode,
                startWordCount,
                endWordCount,
                inputFile,
                outputFile,
                userID,
                LSEVersion
            );
            // Fall back to the archive when no current job matches
            if (alData == null || alData.size() == 0) {
                alData = getJobArchiveData(
                    accountNo,
                    projectNo,
                    jobID,
                    username,
                    startDate,
                    endDate,
                    jobStatusCode,
                    jobTypeCode,
                    languagePairCode,
                    domainCode,
                    startWordCount,
                    endWordCount,
                    inputFile,
                    outputFile,
                    userID,
                    LSEVersion
                );
            }

            return alData;
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        }
    }

    /**
     * Same query with LSEVersion defaulted to "3".
     */
    public ArrayList<HashMap<String, Object>> getJobData(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {
        return getJobData(
            accountNo,
            projectNo,
            jobID,
            username,
            startDate,
            endDate,
            jobStatusCode,
            jobTypeCode,
            languagePairCode,
            domainCode,
            startWordCount,
            endWordCount,
            inputFile,
            outputFile,
            userID,
            "3"
        );
    }

    /**
     * Every filter for which IsEmpty is false adds exactly one placeholder, except jobID, which
     * adds one per comma-separated id. Numeric filters are parsed with Integer.valueOf or
     * Long.valueOf, so non-numeric text throws NumberFormatException before the query runs.
     */
    public ArrayList<HashMap<String, Object>> getJobData(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID, String LSEVersion) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList();
        Connection oConn = null;

        try {
            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            // Pieces are not trimmed, so "12, 15" yields " 15" and fails the integer parse later.
            List<String> jobIdList = jobID == null ? new ArrayList<String>() : new ArrayList(Arrays.asList(jobID.split(",")));
            // Columns selected as null or 0 still appear as keys in every row map, so callers can
            // read them without checking for the key.
            sCommandText = sCommandText + " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname";
            sCommandText = sCommandText + " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant, j.targetlanguagevariant, jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText = sCommandText + " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction";
            sCommandText = sCommandText + " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname";
            sCommandText = sCommandText + " ,m.username createdbyusername,dc.domainname,dc.domainname2,f1.filename inputfile, f1.description inputfiledesc,f2.filename outputfile";
            sCommandText = sCommandText + " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText = sCommandText + " , null elapsedtime ,null estimatedtimeremaining,wordsperminute,null currentword ,null currenttu";
            // Duration is in minutes, e.g. 10:00 to 11:30 gives 5400 seconds / 60 = 90. The
            // fallbacks j.enddate and j.startdate are the null columns of the inner select, so
            // duration is null whenever no jobactive row exists.
            sCommandText = sCommandText + " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60 duration ,";
            sCommandText = sCommandText + " null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,";
            sCommandText = sCommandText + " j.outputfilename, j.batchid, jb.batchname, 0 warningcount,j.jobflags ";

            sCommandText = sCommandText + " , j.versionno, j.capitalizeversionno ";
            sCommandText = sCommandText + " from (";
            sCommandText = sCommandText + " ";
            sCommandText = sCommandText + " select j.id ,j.accountno,j.projectno,j.createdby memberid" ;
            sCommandText = sCommandText + " ,j.statuscode, j.priority, j.languagepaircode,j.jobflags" ;
            sCommandText = sCommandText + " ,j.domaincode,j.sourcelanguagevariant, j.targetlanguagevariant,j.jobtypecode" ;
            sCommandText = sCommandText + " ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction" ;
            sCommandText = sCommandText + " ,j.updatedby,j.inputfilename,j.outputfilename,null enddate,null startdate, j.batchid";

            sCommandText = sCommandText + ", j.versionno, j.capitalizeversionno ";
            // Filters on job's own columns go inside this subquery so they narrow job rows before
            // the joins.
            sCommandText = sCommandText + " from job j where 1=1";
            if (!IsEmpty(jobID)) {

                sCommandText = sCommandText + " and id in (";
                String sValueList = "";
                for (int i = 0; i < jobIdList.size(); i++)
                    sValueList = sValueList + "?,";
                // Drops the trailing comma, e.g. two ids give "?,?," and then "?,?".
                sValueList =  sValueList.substring(0,sValueList.length() -1);
                sCommandText = sCommandText + sValueList+")";
            }
            if (!IsEmpty(accountNo))
                sCommandText = sCommandText + " and j.accountno = ?";
            if (!IsEmpty(projectNo))
                sCommandText = sCommandText + " and j.projectno = ?";
            // Both date bounds are inclusive and are bound as strings, leaving conversion to the
            // database.
            if (!IsEmpty(startDate)) {
                sCommandText = sCommandText + " and j.createddate >=?";
            }
            if (!IsEmpty(endDate)) {
                sCommandText = sCommandText + " and j.createddate <=?";
            }
            if (!IsEmpty(jobStatusCode)) {
                sCommandText = sCommandText + " and j.statuscode = ?";
            }
            if (!IsEmpty(jobTypeCode)) {
                sCommandText = sCommandText + " and j.jobtypecode = ?";
            }
            if (!IsEmpty(languagePairCode)) {
                sCommandText = sCommandText + " and j.languagepaircode = ?";
            }
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + " and j.domainCode = ?";
            }
            if (!IsEmpty(userID)) {
                sCommandText = sCommandText + " and j.createdby = ?";
            }
            sCommandText = sCommandText + " ) j";
            // Inner joins drop any job lacking a matching status, job type, account, project or
            // creating user.
            sCommandText = sCommandText + " inner join status js on js.statuscode=j.statuscode";
            sCommandText = sCommandText + " left outer join jobactive ja on ja.id=j.id";
            sCommandText = sCommandText + " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
            sCommandText = sCommandText + " left outer join jobsummary jsm on jsm.id =j.id";
            sCommandText = sCommandText + " inner join account a on a.accountno=j.accountno";
            sCommandText = sCommandText + " left outer join accountuser mu on mu.id=j.updatedby";
            sCommandText = sCommandText + " inner join project po on po.projectno=j.projectno";
            sCommandText = sCommandText + " inner join accountuser m on m.id=j.createdby";
            sCommandText = sCommandText + " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
            // Null variants are compared as '' so a job and a domain that both lack a variant
            // still match.
            sCommandText = sCommandText + " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText = sCommandText + " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            // The language pair is reached through the domain, so languagepairname is null when no
            // domain row matches.
            sCommandText = sCommandText + " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
            sCommandText = sCommandText + " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
            sCommandText = sCommandText + " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
            // A job with several files of one type yields several rows, since distinct removes
            // only fully identical rows.
            sCommandText = sCommandText + " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1'";
            sCommandText = sCommandText + " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2'";
            sCommandText = sCommandText + " left outer join jobbatch jb on jb.batchid =j.batchid";
            // These filters use columns of joined tables, so they can only be applied after the
            // joins.
            sCommandText = sCommandText + " where 1=1";
            if (!IsEmpty(username)) {
                sCommandText = sCommandText + " and m.username = ?";
            }
            if (!IsEmpty(inputFile)) {
                // The value is wrapped in % when bound, making this a substring match; a % or _
                // inside the value also acts as a wildcard.
                sCommandText = sCommandText + " and f1.filename like ?";
            }
            if (!IsEmpty(outputFile)) {
                sCommandText = sCommandText + " and f2.filename like ?";
            }
            if (!IsEmpty(startWordCount)) {
                sCommandText = sCommandText + " and jsm.sourcewordscount >= ?";
            }
            if (!IsEmpty(endWordCount)) {
                sCommandText = sCommandText + " and jsm.sourcewordscount <= ?";
            }

            rsStatement = oConn.prepareStatement(sCommandText);
            // Values must be bound in exactly the order their placeholders were appended: job ids,
            // then the inner-select filters, then the outer where filters. Reordering either side
            // shifts every later parameter.
            int p = 1;
            if (!IsEmpty(jobID))
                for (int i = 0; i < jobIdList.size(); i++)
                    rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)).intValue());
            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, Integer.valueOf(accountNo).intValue());
            }
            if (!IsEmpty(projectNo)) {
                rsStatement.setInt(p++, Integer.valueOf(projectNo).intValue());
            }
            if (!IsEmpty(startDate)) {
                rsStatement.setString(p++, startDate);
            }
            if (!IsEmpty(endDate)) {
                rsStatement.setString(p++, endDate);
            }
            if (!IsEmpty(jobStatusCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobStatusCode).intValue());
            }
            if (!IsEmpty(jobTypeCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobTypeCode).intValue());
            }
            if (!IsEmpty(languagePairCode)) {
                rsStatement.setInt(p++, Integer.valueOf(languagePairCode).intValue());
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.valueOf(domainCode).intValue());
            }
            if (!IsEmpty(userID)) {
                rsStatement.setInt(p++, Integer.valueOf(userID).intValue());
            }
            if (!IsEmpty(username)) {
                rsStatement.setString(p++, username);
            }
            if (!IsEmpty(inputFile)) {
                rsStatement.setString(p++, "%" + inputFile + "%");
            }
            if (!IsEmpty(outputFile)) {
                rsStatement.setString(p++, "%" + outputFile + "%");
            }
            if (!IsEmpty(startWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(startWordCount).longValue());
            }
            if (!IsEmpty(endWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(endWordCount).longValue());
            }
            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            // No match leaves the list empty rather than null.
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    // Keys are lower-cased labels such as "jobid" or "languagepairname", so
                    // aliases in the select decide the map keys.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            // Each handle is set to null once closed, so the finally block receives null for
            // anything already closed on the success path.
            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }
            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return alData;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            throw e1;
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }


/**
 * Reads job records for an archive view from the database configured in db.
 */


    /**
     * Returns one map per job that matches every non-empty filter. Ids, codes and user id must be
     * numeric text, and word counts must parse as long. Dates are bound as strings and compared
     * with createddate inclusively. A caller gets an empty list when neither table has a match.
     */
    public ArrayList<HashMap<String, Object>> getJobArchiveData(String accountNo, String projectNo, String jobID, String username,
                                                                String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode,
                                                                String domainCode, String startWordCount, String endWordCount, String inputFile,
                                                                String outputFile, String userID, String LSEVersion) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        try {

            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            // A null jobID gives an empty list. The list is only read when jobID is not empty. Ids
            // must be bare integers separated by commas with no spaces, since " 2" makes
            // Integer.valueOf throw.
            List<String> jobIdList = jobID == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(jobID.split(",")));

            // data from the jobarchive table
            sCommandText += " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction ";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname ";
            sCommandText += " ,m.username createdbyusername,dc.domainname,dc.domainname2,f1.filename inputfile,f1.description inputfiledesc,f2.filename outputfile ";
            // Builds a label such as source abbreviation plus variant, a hyphen, then target
            // abbreviation plus variant. The languages come through the domain join, so the label
            // is null when no domain row matches.
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname ";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute, null currentword ,null currenttu ";
            // Duration is in minutes. It prefers the jobactive dates and falls back to the
            // archived ones. For example, a job that ran 1h30m gives 5400 seconds / 60 = 90.
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60  duration ";
            sCommandText += " ,null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,j.outputfilename  ";
            sCommandText += " ,j.batchid, jb.batchname, j.warningcount,j.jobflags ";
            sCommandText += ", j.versionno, j.capitalizeversionno ";
            sCommandText += " from ( ";

            sCommandText += " select j.id, j.accountno,j.projectno,j.createdby memberid ";
            sCommandText += " ,j.statuscode, j.priority,j.languagepaircode,j.jobflags ";
            sCommandText += " ,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,j.jobtypecode ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby ";
            sCommandText += " ,j.lastaction,j.updatedby,j.inputfilename,j.outputfilename, enddate, startdate ";
            sCommandText += " ,j.batchid, ifnull(j.warningcount, 0) warningcount ";
            sCommandText += ", j.versionno, j.capitalizeversionno ";
            // Job-level filters are applied inside this derived table, so the rows are narrowed
            // before the joins below.
            sCommandText += " from jobarchive j where 1=1 ";

            if (!IsEmpty(jobID)) {
                sCommandText += " and j.id in (";

                String sValueList = "";
                for (int i = 0; i < jobIdList.size(); i++) {
                    sValueList += "?,";
                }
                // Drops the trailing comma, so "5,9,12" gives three entries and "?,?,?". The list
                // always has at least one entry here, so the substring never gets a negative
                // length.
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sCommandText += sValueList + ")";
            }

            if (!IsEmpty(accountNo)) {
                sCommandText += " and j.accountNo = ?";
            }
            if (!IsEmpty(projectNo)) {
                sCommandText += " and j.projectNo = ?";
            }
            if (!IsEmpty(startDate)) {
                sCommandText += " and j.createddate >=?";
            }
            if (!IsEmpty(endDate)) {
                sCommandText += " and j.createddate <=?";
            }
            if (!IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
            }
            if (!IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
            }
            if (!IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
            }
            if (!IsEmpty(domainCode)) {
                sCommandText += " and j.domaincode = ?";
            }
            if (!IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
            }

            sCommandText += " ) j ";

            sCommandText += " inner join status js on js.statuscode=j.statuscode ";
            sCommandText += " left outer join jobactive ja on ja.id=j.id ";
            sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode ";
            sCommandText += " left outer join jobsummary jsm on jsm.id =j.id ";
            sCommandText += " inner join account a on a.accountno=j.accountno ";
            sCommandText += " left outer join accountuser mu on mu.id=j.updatedby ";
            sCommandText += " inner join project po on po.projectno=j.projectno ";
            sCommandText += " inner join accountuser m on m.id=j.createdby ";
            // Missing variants are compared as empty strings, so a job with no variants matches a
            // domain row that also has none.
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode ";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1' ";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2' ";
            sCommandText += " left outer join jobbatch jb on jb.batchid=j.batchid ";
            sCommandText += " where 1=1 ";

            // These conditions reference joined tables, so they go in the outer WHERE. Because
            // jsm, f1 and f2 are outer-joined, a word-count or file filter also drops any job with
            // no matching row in those tables.
            if (!IsEmpty(username)) {
                sCommandText += " and m.username = ?";
            }
            if (!IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ?";
            }
            if (!IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ?";
            }
            if (!IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
            }
            if (!IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
            }

            rsStatement = oConn.prepareStatement(sCommandText);
            // Placeholders are bound in exactly the order their conditions were appended above:
            // job ids, then the jobarchive filters, then the outer filters. Any new filter must be
            // added at the same position in both lists, or every later value shifts onto the wrong
            // column.
            int p = 1;
            if (!IsEmpty(jobID)) {
                for (int i = 0; i < jobIdList.size(); i++) {
                    rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
                }
            }

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, Integer.valueOf(accountNo));
            }
            if (!IsEmpty(projectNo)) {
                rsStatement.setInt(p++, Integer.valueOf(projectNo));
            }
            if (!IsEmpty(startDate)) {
                rsStatement.setString(p++, startDate);
            }
            if (!IsEmpty(endDate)) {
                rsStatement.setString(p++, endDate);
            }
            if (!IsEmpty(jobStatusCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobStatusCode));
            }
            if (!IsEmpty(jobTypeCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobTypeCode));
            }
            if (!IsEmpty(languagePairCode)) {
                rsStatement.setInt(p++, Integer.valueOf(languagePairCode));
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.valueOf(domainCode));
            }
            if (!IsEmpty(userID)) {
                rsStatement.setInt(p++, Integer.valueOf(userID));
            }

            if (!IsEmpty(username)) {
                rsStatement.setString(p++, username);
            }
            if (!IsEmpty(inputFile)) {
                // The value is wrapped in % for a substring match. Any % or _ the caller passes is
                // treated as a wildcard too.
                rsStatement.setString(p++, "%" + inputFile + "%");
            }
            if (!IsEmpty(outputFile)) {
                rsStatement.setString(p++, "%" + outputFile + "%");
            }
            if (!IsEmpty(startWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(startWordCount));

            }
            if (!IsEmpty(endWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(endWordCount));

            }

            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i++) {
                    // Map keys are the lowercased column labels, such as "jobid" or
                    // "languagepairname", not the underlying column names.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }


                alData.add(oRow);
            }

            // fall back to the jobhousekeeping table if nothing was found in jobarchive
            if (alData == null || alData.size() == 0) {
                String sCommandArchivedText = "";
                sCommandArchivedText += " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
                sCommandArchivedText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
                sCommandArchivedText += " ,j.createddate,j.assigneddate,j.updateddate,j.startdate,j.enddate,j.sourcewordscount,j.lastaction ";
                sCommandArchivedText += " ,j.tucount, null currentstep,j.retranslatecount, a.shortname accountname, po.foldername projectname ";
                sCommandArchivedText += " ,m.username createdbyusername,dc.domainname,dc.domainname2, j.inputfile ";
                sCommandArchivedText += ", j.versionno, j.capitalizeversionno ";
                sCommandArchivedText += " ,IF(j.jobtypecode = 28, phrase, IF(j.jobtypecode = 30, url, '')) inputfiledesc, j.outputfile ";
                sCommandArchivedText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname ";
                sCommandArchivedText += " , null elapsedtime ,null estimatedtimeremaining, wordsperminute, null currentword ,null currenttu ";
                sCommandArchivedText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(j.enddate,j.enddate), ifnull(j.startdate,j.startdate)))/60  duration ";
                sCommandArchivedText += " ,null currentsteptitle,null currentsteppercent, mu.username updatedbyusername, targetwordscount ";
                sCommandArchivedText += " , j.inputfilename, j.outputfilename, j.batchid, jb.batchname, ifnull(j.warningcount, 0) warningcount ";
                sCommandArchivedText += " from (";

                // In jobhousekeeping the file names, word counts and dates sit on the job row
                // itself. That is why the outer filters below test j columns, and why there are no
                // jobactive, jobsummary or jobfile joins.
                sCommandArchivedText += " select * from jobhousekeeping j where 1=1 ";

                if (!IsEmpty(jobID)) {
                    sCommandArchivedText += " and j.id in (";

                    String sValueList = "";
                    for (int i = 0; i < jobIdList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length() - 1);
                    sCommandArchivedText += sValueList + ")";
                }

                if (!IsEmpty(accountNo)) {
                    sCommandArchivedText += " and j.accountNo = ?";
                }
                if (!IsEmpty(projectNo)) {
                    sCommandArchivedText += " and j.projectNo = ?";
                }
                if (!IsEmpty(startDate)) {
                    sCommandArchivedText += " and j.createddate >=?";
                }
                if (!IsEmpty(endDate)) {
                    sCommandArchivedText += " and j.createddate <=?";
                }
                if (!IsEmpty(jobStatusCode)) {
                    sCommandArchivedText += " and j.statuscode = ?";
                }
                if (!IsEmpty(jobTypeCode)) {
                    sCommandArchivedText += " and j.jobtypecode = ?";
                }
                if (!IsEmpty(languagePairCode)) {
                    sCommandArchivedText += " and j.languagepaircode = ?";
                }
                if (!IsEmpty(domainCode)) {
                    sCommandArchivedText += " and j.domaincode = ?";
                }
                if (!IsEmpty(userID)) {
                    sCommandArchivedText += " and j.createdby = ?";
                }
                sCommandArchivedText += " ) j";
                sCommandArchivedText += " inner join status js on js.statuscode=j.statuscode";
                sCommandArchivedText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
                sCommandArchivedText += " inner join account a on a.accountno=j.accountno";
                sCommandArchivedText += " left outer join accountuser mu on mu.id=j.updatedby";
                sCommandArchivedText += " inner join project po on po.projectno=j.projectno";
                sCommandArchivedText += " inner join accountuser m on m.id=j.createdby";
                sCommandArchivedText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
                sCommandArchivedText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
                sCommandArchivedText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
                sCommandArchivedText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
                sCommandArchivedText += " left outer join jobbatch jb on jb.batchid=j.batchid";
                sCommandArchivedText += " where 1=1";

                if (!IsEmpty(username)) {
                    sCommandArchivedText += " and m.username = ?";
                }
                if (!IsEmpty(inputFile)) {
                    sCommandArchivedText += " and j.inputfile like ?";
                }
                if (!IsEmpty(outputFile)) {
                    sCommandArchivedText += " and j.outputfile like ?";
                }
                if (!IsEmpty(startWordCount)) {
                    sCommandArchivedText += " and j.sourcewordscount >= ?";
                }
                if (!IsEmpty(endWordCount)) {
                    sCommandArchivedText += " and j.sourcewordscount <= ?";
                }

                rsStatement = oConn.prepareStatement(sCommandArchivedText);
                // Numbering restarts at 1 for the second statement, and values are bound in the
                // same order as the first query.
                p = 1;
                if (!IsEmpty(jobID)) {
                    for (int i = 0; i < jobIdList.size(); i++) {
                        rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
                    }
                }

                if (!IsEmpty(accountNo)) {
                    rsStatement.setInt(p++, Integer.valueOf(accountNo));
                }
                if (!IsEmpty(projectNo)) {
                    rsStatement.setInt(p++, Integer.valueOf(projectNo));
                }
                if (!IsEmpty(startDate)) {
                    rsStatement.setString(p++, startDate);
                }
                if (!IsEmpty(endDate)) {
                    rsStatement.setString(p++, endDate);
                }
                if (!IsEmpty(jobStatusCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(jobStatusCode));
                }
                if (!IsEmpty(jobTypeCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(jobTypeCode));
                }
                if (!IsEmpty(languagePairCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(languagePairCode));
                }
                if (!IsEmpty(domainCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(domainCode));
                }
                if (!IsEmpty(userID)) {
                    rsStatement.setInt(p++, Integer.valueOf(userID));
                }

                if (!IsEmpty(username)) {
                    rsStatement.setString(p++, username);
                }
                if (!IsEmpty(inputFile)) {
                    rsStatement.setString(p++, "%" + inputFile + "%");
                }
                if (!IsEmpty(outputFile)) {
                    rsStatement.setString(p++, "%" + outputFile + "%");
                }
                if (!IsEmpty(startWordCount)) {
                    rsStatement.setLong(p++, Long.valueOf(startWordCount));

                }
                if (!IsEmpty(endWordCount)) {
                    rsStatement.setLong(p++, Long.valueOf(endWordCount));

                }
                oResultSet = rsStatement.executeQuery();
                oMeta = oResultSet.getMetaData();
                columns = oMeta.getColumnCount();
                while (oResultSet.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                    }
                    alData.add(oRow);

                }

            }

            // Resources are closed and nulled on the success path, so CloseConnection in the
            // finally block receives nulls for anything already closed.
            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }
            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            // Every failure, including a non-numeric id, code or word count, is passed to
            // db.writeError, and whatever that returns is thrown.
            throw db.writeError(e);
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
        return alData;
    }

/**
 * Job, domain and counter lookups; each method opens its own connection and reports errors through
 * db.writeError before rethrowing.
 */

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean getPermissionOwnerJob( String userid, String jobID ) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement oStatement = null;
		try {
			// setLoginTimeout is process wide in DriverManager and applies to later connection
			// attempts, not the one opened on the line above.
			oConn = DriverManager.getConnection( db.connectionString );
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			sCommandText = " SELECT * FROM job where id=? and createdby=? ";
		
			oStatement = oConn.prepareStatement( sCommandText );
			oStatement.setString( 1, jobID );
			oStatement.setString( 2, userid );
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while( oResultSet.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for( int i = 1; i <= columns; ++ i ) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));				
				}
				alData.add(oRow);
			}
		
			// Closed and nulled here so the finally block is only handed what an exception left
			// open.
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
		
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
		
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		
			// True when at least one job row matches both the id and its creator.
			if (alData.size() != 0) {
				return true;
			} else {
				return false;
			}
	
		} catch (Exception e) {
			final Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
    
    public boolean isProjectDelete( String projectNo ) throws Exception{
    		// Always false; projectNo is not consulted.
    		return false;
    }
    
    /**
     * Null yields "", and so does a toString that throws.
     */
    public String getStringObject( Object object ){
        try{
            if( object == null ){
                return "";
            }else{
                return object.toString();
            }
        }catch( Exception ex ){
            return "";
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String getNextJobID() throws Exception {
        
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection( db.connectionString );
            DriverManager.setLoginTimeout(db.connectionTimeout);
            
            // Taking the max over both job and jobarchive keeps ids of archived jobs from being
            // handed out again, e.g. job max 41 and jobarchive max 57 give "58". When both tables
            // are empty the max is null, so the row holds null and "1" is returned.
            sCommandText = " select max(id)+1 id from (select max(id) id from job union select max(id) id from jobarchive) as p ";
            
            oStatement = oConn.createStatement();
            oResultSet = oStatement.executeQuery( sCommandText );
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while( oResultSet.next() ) {
                HashMap oRow = new HashMap(); 
                for( int i = 1; i <= columns; ++ i ) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));                
                }
                alData.add(oRow);
            }
            
            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }
            
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            
            if (alData.size() != 0) {
                String id = "";
                for(int i=0; i<alData.size(); i++){
                    HashMap oRow = (HashMap)alData.get(i);
                    // The query yields a single row, so this keeps that row's value.
                    id = oRow.get("id") == null ? "1" : oRow.get("id").toString();
                }
                return id;
            } else {
                return "1"; // no existing job: start from the first id
            }
    
        } catch (Exception e) {
            final Exception e1 = db.writeError(e);
            throw e1;
            
        } finally {
            CloseConnection(oResultSet, oStatement, oConn);
        }
    }

    public boolean checkDomainCanTranslate( String accountno, String domaincode, String languagepaircode, String sourcelanguagevariant, String targetlanguagevariant, String userId, Boolean bAdmin )
    throws Exception
    {
    	boolean isValid = false;
    	
        try {
	    	boolean bAllowedDomain = true;
	    	String[] saAllowedDomainCodes;
	    	String sAllowedDomainCodes = "";
	    	
	        sAllowedDomainCodes = getAllowedDomainCodes(userId, accountno);
	
	        // An empty or blank allowed list means every domain is allowed; otherwise the domain
	        // code must equal one of the comma separated entries after each is trimmed.
	        if ( !IsEmpty( sAllowedDomainCodes.trim() ) )
	        {
				bAllowedDomain = false;
				saAllowedDomainCodes = sAllowedDomainCodes.split(",");
				for (int i = 0; i < saAllowedDomainCodes.length; i++) {
					if ( saAllowedDomainCodes[i].trim().equals( domaincode ) )
					{
						bAllowedDomain = true;
						break;
					}
				}
	        }
	                
	        boolean bAccountDomain = false;
	        
	        // Admins pass an empty account number, so the domain only has to be active for some
	        // account.
	        if( bAllowedDomain ) {
	                if( bAdmin ){
	                        bAccountDomain = checkAccountDomainExist( "", domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant );
	                }else{
	                        bAccountDomain = checkAccountDomainExist( accountno, domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant );
	                }
	        }
	        
	        // Both the user's allowed list and an active account domain have to agree.
	        if( bAllowedDomain && bAccountDomain ) {
	        	isValid = true;
	        }
        } catch (Exception e) {
        	final Exception e1 = db.writeError(e);
        	isValid = false;
        	throw e1;
        }
        
        return isValid;
    }
    
    public boolean checkAccountDomainExist(String accountno,String domaincode,String languagepaircode,String sourcelanguagevariant,String targetlanguagevariant)
    throws Exception
    {
    	boolean isvalid = false;
    	HashMap<String, Object> haDomain = null;
    	// No version and no extra statuses are passed, so only subdomain versions with status 7
    	// count, with engine type 0.
    	ArrayList<HashMap<String, Object>> alDomainVersion = getAccountDomainExist(accountno,domaincode,languagepaircode,sourcelanguagevariant,targetlanguagevariant,"","","0");
    	if (alDomainVersion != null && alDomainVersion.size() > 0) {
    	haDomain = alDomainVersion.get(0);
    	}
    	if( haDomain != null){
    			isvalid = true;
    	}
    	return isvalid;
    }

	/**
	 * Returns active account domain rows for the language pair, domain and engine type, narrowed
	 * by the optional filters; column labels are lowercased as map keys.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, Object>> getAccountDomainExist(
			String accountno, String domaincode, String languagepaircode,
			String sourcelanguagevariant, String targetlanguagevariant, String domainversion, String enginestatus, String enginetype)
			throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		Connection oConn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// for domain version
			sCommandText = " select distinct ad.domaincode, ad.accountno, ad.languagepaircode, d.capitalizecode, sdv.subdomainversionstatuscode, ";
			sCommandText += " ifnull(d.sourcelanguagevariant,'') sourcelanguagevariant, ifnull(d.targetlanguagevariant,'') targetlanguagevariant, ";
			sCommandText += " d.versionno defaultversionno, sdv.versionno ";
			sCommandText += " from accountdomain ad";
			// check sub-domains (domain versions) of the global domain
			sCommandText += " inner join domain d on ad.domaincode=d.domaincode and d.disabled=0 and d.tempflag=0 ";
			// make sure all domains subdomain have correct status 
			if(!IsEmpty( enginestatus )) {
				// enginestatus is a comma separated list of status codes; keep only digits, signs and commas
				String sEngineStatus = enginestatus.replaceAll("[^0-9,\\- ]", "");
				// Status 7 is always accepted in addition to the requested codes, so "3,5" becomes
				// "in (3,5,7)".
				sCommandText += " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode in ("+sEngineStatus+",7) ";
			} else {
				sCommandText += " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode=7 ";
			}
			// A row with only one of startdate or enddate set matches neither branch, since
			// BETWEEN with a null bound is never true.
			sCommandText += " where ad.disabled=0 and ((ad.startdate is null and ad.enddate is null) or (now() between ad.startdate and ad.enddate)) ";
			// engine type used for the domain
			sCommandText += " and d.enginetype=?";
			// An empty accountno drops the account filter, which is how the admin check looks
			// across every account.
			if (!IsEmpty(accountno)) {
				sCommandText += " and ad.accountno=?";
			}
			sCommandText += " and ad.domaincode=?";
			if (!IsEmpty(domainversion)) {
				sCommandText += " and sdv.versionno=? ";
			}
			sCommandText += " and ad.languagepaircode=?";
			
			if (!IsEmpty(sourcelanguagevariant)) {
				sCommandText += " and d.sourcelanguagevariant = ?";
			} else {
				// An empty variant binds no parameter; it matches domains whose variant is null or
				// blank.
				sCommandText += " and (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetlanguagevariant)) {
				sCommandText += " and d.targetlanguagevariant = ?";
			} else {
				sCommandText += " and (d.targetlanguagevariant is null or d.targetlanguagevariant = '') ";
			}
			
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Bind order must follow the order the placeholders were appended above: enginetype,
			// accountno (only if given), domaincode, domainversion (only if given),
			// languagepaircode, then each variant (only if given). A non-numeric id fails in
			// Integer.valueOf and is logged and rethrown.
			rsStatement.setInt(p++, Integer.valueOf(enginetype));
			if (!IsEmpty(accountno)) {
				rsStatement.setInt(p++, Integer.valueOf(accountno));
			}
			rsStatement.setInt(p++, Integer.valueOf(domaincode));
			if (!IsEmpty(domainversion)) {
				rsStatement.setInt(p++, Integer.valueOf(domainversion));
			}

			rsStatement.setInt(p++, Integer.valueOf(languagepaircode));
			if (!IsEmpty(sourcelanguagevariant)) {
				rsStatement.setString(p++, sourcelanguagevariant);
			}
			if (!IsEmpty(targetlanguagevariant)) {
				rsStatement.setString(p++, targetlanguagevariant);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap oRow = new HashMap();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

		} catch (Exception e) {
			final Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return alData;
	}

    public String getAllowedDomainCodes( String userId, String accountNo ) throws Exception {
            ResultSet oResultSet = null;
            PreparedStatement rsStatement = null;
            String sSQL = "", sAllowedDomainCodes = "";
            ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
            Connection oConn = null;
            try {
                    oConn = DriverManager.getConnection( db.connectionString );
                    DriverManager.setLoginTimeout(db.connectionTimeout);

                    // Skips rows whose column holds the text 'null'; a SQL NULL also fails the <>
                    // test. Only the first row is read, and "" comes back when there is none.
                    sSQL = " SELECT alloweddomaincodes FROM accountuser where alloweddomaincodes <> 'null' and id=? and accountno=? ";
                    rsStatement = oConn.prepareStatement( sSQL );
                    rsStatement.setInt(1, db.getIntegerDB(userId));
                    rsStatement.setInt(2,  db.getIntegerDB(accountNo));
                    oResultSet = rsStatement.executeQuery(  );

                    if ( oResultSet.next() )
                    {
                            Object oResultValue = oResultSet.getObject( 1 );
                            if ( oResultValue != null )
                            {
                                    sAllowedDomainCodes = String.valueOf( oResultValue ); 
                            }
                    }
					
                    if (oResultSet != null) {
                            oResultSet.close();
                            oResultSet = null;
                    }

                    if (rsStatement != null) {
                            rsStatement.close();
                            rsStatement = null;
                    }

                    if (oConn != null) {
                            oConn.close();
                            oConn = null;
                    }
            } catch (Exception e) {
                    final Exception e1 = db.writeError(e);
                    throw e1;
            } finally {
                    CloseConnection(oResultSet, rsStatement, oConn);
            }
            return sAllowedDomainCodes;
    }

    /**
     * Returns the stored next value and saves that value plus one, e.g. stored 10 returns 10 and
     * leaves 11.
     */
    public int getCounterConfigAndUpdate( String key ) throws Exception
    {
            int nextValue = -1;

            ResultSet oResultSet = null;
            PreparedStatement rsStatement = null;
            Connection oConn = null;
            try {
                    oConn = DriverManager.getConnection( db.connectionString );
                    DriverManager.setLoginTimeout( db.connectionTimeout );
                    oConn.setAutoCommit(false);

                    // A null nextvalue counts as 1, so it returns 1 and stores 2.
                    String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";
                    sCommandText += " where `key`= ? for update; ";

                    rsStatement = oConn.prepareStatement( sCommandText );
                    rsStatement.setString( 1, key );
                    oResultSet = rsStatement.executeQuery(  );
                    if (oResultSet.next()) {
                            nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
                    }

                    // -1 means the key has no row; nothing is written then and -1 is returned.
                    if (nextValue != -1) {
                        sCommandText = "";
                        sCommandText += "update counterconfig set nextvalue = (" + nextValue + " + 1) ";
                        sCommandText += "where `key` = ?; ";
                        rsStatement = oConn.prepareStatement( sCommandText );
                        rsStatement.setString( 1, key );
                        rsStatement.executeUpdate();
                    }
                    oConn.commit();

                    if (oResultSet != null) {
                            oResultSet.close();
                            oResultSet = null;
                    }

                    if (rsStatement != null) {
                            rsStatement.close();
                            rsStatement = null;
                    }

                    if (oConn != null) {
                            oConn.close();
                            oConn = null;
                    }
            } catch (Exception e) {
                    final Exception e1 = db.writeError(e);
                    throw e1;
            } finally {
                    CloseConnection(oResultSet, rsStatement, oConn);
            }
            return nextValue;
    }

    public String jobTranslate( String jobType, String clientRef, String clientMeta, String priority, String jobFlags, String accountNo, String projectNo,
                String sourceLanguageAbbreviation, String sourceLanguageVarient, String targetLanguageAbbreviation, String targetLanguageVarient, String domainCode,
                String inputFileName, String inputFilePath, String outputFileName, String outputFilePath, String userName, ArrayList<String> alPtcNames,
                ArrayList<String> alNttNames, ArrayList<String> alGloNames, ArrayList<String> alPtaNames, String noteCount, String comment, String batchId,String expiryDate, String keepFileForReTranslation,
                String domainVersionNo, String capitalizeVersionNo, String LSEVersion, String languagePairCode, String userId, String billable, String retranslateavailable )
                throws Exception{
            // Forwards every argument unchanged and adds "" as the final one.
            return jobTranslate( jobType, clientRef, clientMeta, priority, jobFlags, accountNo, projectNo, sourceLanguageAbbreviation, sourceLanguageVarient, targetLanguageAbbreviation, targetLanguageVarient, domainCode
                            , inputFileName, inputFilePath, outputFileName, outputFilePath, userName, alPtcNames, alNttNames, alGloNames, alPtaNames, noteCount, comment
                            , batchId,expiryDate,keepFileForReTranslation, domainVersionNo, capitalizeVersionNo, LSEVersion, languagePairCode, userId, billable, retranslateavailable, "" );
    }


	public String jobTranslate(String sJobTypeCode, String sClientRef,
			String sClientMeta, String sPriority, String sJobFlags,
			String sAccountNo, String sProjectNo,
			String sSourceLanguageAbbreviation,
			String sSourceLanguageVarient,
			String sTargetLanguageAbbreviation,
			String sTargetLanguageVarient, String sDomainCode,
			String sInputFileName, String sInputFilePath,
			String sOutputFileName, String sOutputFilePath, String userName,
			ArrayList<String> ptc,
			ArrayList<String> ntt,
			ArrayList<String> glo,
			ArrayList<String> pta, String sNoteCount, String sComment, 
			String sBatchID, String sExpiryDate, String sKeepFileForReTranslation, 
			String sDomainVersionNo, String sCapitalizeVersionNo, String sLSEVersion, String sLanguagePairCode, String nUserId, String billable, String retranslateavailable, String jobXML)
			throws Exception {
    boolean bErr = false;

    Connection oConn = null;
	Statement oStatement = null;
	String sCommandText = "";
	try {
		String jobid = "-1";
		if (_application != null) {
			synchronized (_application) {
				jobid = String.valueOf(getCounterConfigAndUpdate("jobid"));
			}
		}
		else
			jobid = String.valueOf(getCounterConfigAndUpdate("jobid"));

		if (jobid.equals("-1")){
			throw new Exception("Cannot get jobid in counter config table");
		}

		// sql add job
		sCommandText = "";
		sClientRef = db.checkSQLInjection(sClientRef);
		sClientMeta = db.checkSQLInjection(sClientMeta);
		sInputFileName = db.checkSQLInjection(sInputFileName);
		sInputFilePath = db.checkSQLInjection(sInputFilePath);
		sOutputFileName = db.checkSQLInjection(sOutputFileName);
		sOutputFilePath = db.checkSQLInjection(sOutputFilePath);
		sComment = db.checkSQLInjection(sComment);

		String savetut = "";
		Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
		Matcher m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetut = m.group(2);
		}

		String savetmx = "";
		p = Pattern.compile("(savetmx)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetmx = m.group(2);
		}

		String savexliff = "";
		p = Pattern.compile("(savexliff)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savexliff = m.group(2);
		}
		String savehtml = "";
		p = Pattern.compile("(savehtml)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savehtml = m.group(2);
		}
		String savetext = "";
		p = Pattern.compile("(savetext)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetext = m.group(2);
		}
		
		
		if(IsEmpty(sBatchID))
			sBatchID = "null";
		// database job
		sCommandText += " insert into job(id,jobtypecode,statuscode,priority,jobflags,accountno,";
		sCommandText += "projectno,languagepaircode,domaincode,inputfilename,outputfilename,";
		sCommandText += "createddate,createdby,clientref,clientmeta,notecount,updateddate,";
		sCommandText += "updatedby,batchid,billable,retranslateavailable,sourcelanguagevariant,";
		sCommandText += "targetlanguagevariant, expirydate ";
		if(!IsEmpty(sDomainVersionNo))
			sCommandText += ", versionno ";
		if(!IsEmpty(sCapitalizeVersionNo))
			sCommandText += ", capitalizeversionno ";
		if(!IsEmpty(jobXML))
			sCommandText += ", jobxml ";
		
		sCommandText += ") ";
		ArrayList<String> jobParams = new ArrayList<String>();
		sCommandText += "values (" + jobid + ", ?,0,?";
		jobParams.add(sJobTypeCode);
		jobParams.add(sPriority);
		sCommandText += ",'" + db.checkSQLInjection(sJobFlags) + "',?";
		jobParams.add(sAccountNo);
		sCommandText += ",?,?";
		jobParams.add(sProjectNo);
		jobParams.add(sLanguagePairCode);
		sCommandText += ",?,'" + sInputFileName + "'";
		jobParams.add(sDomainCode);
		sCommandText += ",'" + sOutputFileName + "'";
		sCommandText += ",now(),?,'" + sClientRef + "'";
		jobParams.add(nUserId);
		sCommandText += ",'" + sClientMeta + "',?,now()";
		jobParams.add(sNoteCount);
		sCommandText += ",?";
		jobParams.add(nUserId);
		if ("null".equals(sBatchID)) {
			sCommandText += ",null";
		} else {
			sCommandText += ",?";
			jobParams.add(sBatchID);
		}
		sCommandText += ",?";
		jobParams.add(billable);
		sCommandText += ",?,'" + sSourceLanguageVarient.replace("'", "''") + "'" ;
		jobParams.add(retranslateavailable);
		sCommandText += ",'" + sTargetLanguageVarient.replace("'", "''") + "'" ;
		
		if(sExpiryDate != null && !sExpiryDate.equals("")){
			sCommandText += ", '" + sExpiryDate.replace("'","''") + "'";
		}else{
			sCommandText += ", null";
		}
		
		
		if(!IsEmpty(sDomainVersionNo)) {
			sCommandText += ", ?";
			jobParams.add(sDomainVersionNo);
		}
		if(!IsEmpty(sCapitalizeVersionNo)) {
			sCommandText += ", ?";
			jobParams.add(sCapitalizeVersionNo);
		}
		if(!IsEmpty(jobXML))
			sCommandText += ", '"+ db.checkSQLInjection(jobXML) +"' ";
			
				
		sCommandText += "); ";
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		oConn.setAutoCommit(false);
		PreparedStatement oJobStatement = oConn.prepareStatement(sCommandText);
		try {
			for (int iParam = 0; iParam < jobParams.size(); iParam++) {
				oJobStatement.setString(iParam + 1, jobParams.get(iParam));
			}
			oJobStatement.executeUpdate();
		} finally {
			oJobStatement.close();
		}
		oStatement = oConn.createStatement();


		sCommandText = "";
		sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
		sCommandText += " values(" + jobid.replace("'", "''")
				+ ",1,1,'" + sInputFilePath + "',now() ,'" + sComment+ "');";
		oStatement.executeUpdate(sCommandText);


		sCommandText = "";
		sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
		sCommandText += " values(" + jobid.replace("'", "''")
				+ ",2,1,'" + sOutputFilePath + "',now() );";
		oStatement.executeUpdate(sCommandText);

		if (savetut.equals("true") || savetut.equals("1")) {
			String tutFile = sOutputFilePath + ".tut";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','3','1','"
					+ tutFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savetmx.equals("true") || savetmx.equals("1")) {
			String tmxFile = sOutputFilePath + ".tmx";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','4','1','"
					+ tmxFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savexliff.equals("true")
				|| savexliff.equals("1")) {
			String xliffFile = sOutputFilePath + ".xlf";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','5','1','"
					+ xliffFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savehtml.equals("true")
				|| savehtml.equals("1")) {
			String htmlFile = sOutputFilePath + ".html";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','24','1','"
					+ htmlFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}
		if (savetext.equals("true")
				|| savetext.equals("1")) {
			String textFile = sOutputFilePath + ".txt";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','25','1','"
					+ textFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (ptc.size() > 0) {
			for (int iptc = 0; iptc < ptc.size(); iptc++) {
				String ptcPath = ptc.get(iptc);
				ptcPath = db.checkSQLInjection(ptcPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','6','"
						+ (iptc + 1) + "','" + ptcPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (ntt.size() > 0) {
			for (int intt = 0; intt < ntt.size(); intt++) {
				String nttPath = ntt.get(intt);
				nttPath = db.checkSQLInjection(nttPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','7','"
						+ (intt + 1) + "','" + nttPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (glo.size() > 0) {
			for (int irtg = 0; irtg < glo.size(); irtg++) {
				String gloPath = glo.get(irtg);
				gloPath = db.checkSQLInjection(gloPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','8','"
						+ (irtg + 1) + "','" + gloPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (pta.size() > 0) {
			for (int ipta = 0; ipta < pta.size(); ipta++) {
				String ptaPath = pta.get(ipta);
				ptaPath = db.checkSQLInjection(ptaPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','9','"
						+ (ipta + 1) + "','" + ptaPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		oConn.commit();

		if (oStatement != null) {
			oStatement.close();
			oStatement = null;
		}
		if (oConn != null) {
			oConn.close();
			oConn = null;
		}
		
		bErr = false;
		return jobid;

	} catch (Exception ex) {
		System.out.println("jobTranslate Error="+ ex.toString());
		bErr = true;
		throw ex;
	} finally {
		if (bErr && oConn != null)
			oConn.rollback();
		if (oStatement != null) {
			try {
				oStatement.close();
			} catch (SQLException se) {
			}
			oStatement = null;
		}
		if (oConn != null) {
			try {
				oConn.close();
			} catch (SQLException se) {
			}
			oConn = null;
		}
	}

	}
	public String getLanguagePairCode(String sSourceLanguageAbbreviation,String sTargetLanguageAbbreviation)
			throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText += " select lp.languagepaircode from languagepair lp ";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " where l1.languageabbreviation='"
					+ sSourceLanguageAbbreviation.replace("'", "''") + "' ";
			sCommandText += " and l2.languageabbreviation='"
					+ sTargetLanguageAbbreviation.replace("'", "''") + "' ";

			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			ResultSetMetaData oMeta;
			HashMap<String, Object> oRow;
			oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			if (alData.size() != 0) {
				String id = "";
				HashMap<String, Object> oRaw;
				for (int i = 0; i < alData.size(); i++) {
					oRaw = alData.get(i);
					id = oRaw.get("languagepaircode").toString();
				}
				return id;
			} else {
				throw new Exception("Invalid Source or Target Language.");
			}

		} catch (Exception e) {
			Exception oEx = null;
			oEx = db.writeError(e);
			throw oEx;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	public String checkLanguagePair(String sourceLanguageAbbreviation,String targetLanguageAbbreviation) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		String sLanguagePairCode = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " select lp.languagepaircode from languagepair lp ";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " where lp.disabled=0 and l1.languageabbreviation=? ";
			sCommandText += " and l2.languageabbreviation=? ";
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, sourceLanguageAbbreviation);
			rsStatement.setString(2, targetLanguageAbbreviation);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta;
			HashMap<String, Object> oRow;
			oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			if (alData.size() > 0) {
				HashMap<String, Object> oRaw = alData.get(0);
				sLanguagePairCode = oRaw.get("languagepaircode").toString();
			}
			
			return sLanguagePairCode;
		} catch (Exception e) {
			Exception oEx = null;
			oEx = db.writeError(e);
			throw oEx;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}




	/**
	 * Returns one map per enabled pair (disabled=0) whose source and target abbreviations match;
	 * the list is empty when none match.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePair(
			String sourceLanguageAbbreviation, String targetLanguageAbbreviation)
			throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;
		int columns = 0;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			// The login timeout set here applies only to connections opened after this call, not
			// to oConn.
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText += " select lp.languagepaircode from languagepair lp ";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " where lp.disabled=0 and l1.languageabbreviation=? ";
			sCommandText += " and l2.languageabbreviation=? ";

			rsStatement = oConn.prepareStatement(sCommandText);

			rsStatement.setString(1, sourceLanguageAbbreviation);
			rsStatement.setString(2, targetLanguageAbbreviation);

			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Labels are lower-cased so callers can read keys such as "languagepaircode"
					// whatever case the driver reports.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			// Resources are closed and nulled here so the finally block does not close them a
			// second time.
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception oException) {
			// The exception returned by writeError is the one rethrown.
			oException = db.writeError(oException);
			throw oException;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	private String getUserID(String userName) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;
		Statement oStatement = null;
		int columns = 0;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText += " select id "
					+ "  from accountuser a where username=?; ";

			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			// Kept as a Statement alias so the finally block can close it.
			oStatement = oPrepared;
			oPrepared.setString(1, userName);

			oResultSet = oPrepared.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			// No matching row is an error, not an empty result.
			if (alData.size() == 0) {
				throw new Exception("Invalid User Name.");
			} else {
				String id = "";
				// With several matching rows, the id of the last one is returned.
				for (int i = 0; i < alData.size(); i++) {
					HashMap<String, Object> oRow = alData.get(i);
					id = oRow.get("id").toString();
				}
				return id;
			}

		} catch (Exception oException) {
			oException = db.writeError(oException);
			throw oException;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	public String getPassword(String userName) throws Exception {
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sql = "";
		Connection con = null;
		ResultSet rst = null;
		int columns = 0;
		try {
			con = DriverManager.getConnection(dbliferay.connectionString);
			DriverManager.setLoginTimeout(dbliferay.connectionTimeout);
			sql = " SELECT * FROM user_ u where screenName=?";
			// Runs through db.prepareQuery although the query is executed on the dbliferay
			// connection.
			sql = db.prepareQuery(sql);
										
			stmt = con.prepareStatement(sql);	
			stmt.setString(1, userName);				
						
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();	
				
				for (int i = 1; i <= columns; i++) {
					// Labels are not lower-cased here, so the key "password_" must match the case
					// the driver reports.
					oRow.put(oMeta.getColumnLabel(i),
							rst.getObject(i));				
				}
				alData.add(oRow);
			}
				
			if (alData.size() != 0) {
				String password="";
				for (int i = 0; i < alData.size(); i++) {
					HashMap<String, Object> oRow = alData.get(i);				
					password = oRow.get("password_").toString();
				}
				return password;
			} else {				
				// An unknown screen name returns an empty string instead of throwing.
				return "";
			}
			
		} catch (Exception oException) {
			oException = db.writeError(oException);
			throw oException;
		} finally {
			if (stmt != null) {
				stmt.close();							
			}
			if (con != null) {
				con.close();
			}
		}
	}

/**
 * Loads a job's settings, joined from its account, domain, engine assembly and file rows, into one
 * map per call. The connection settings come from the two lookup keys below.
 */
	

	/**
	 * This procedure loads all the properties of a job into a key/value map
	 * and returns it inside an ArrayList.
	 * 
	 * @param jobID
	 *            The identifier of the job that we want to fetch details for
	 * @return java.util.ArrayList containing the job's key value pairs
	 */
	public ArrayList<HashMap<String,Object>> getJobProperty(String jobID) throws Exception
	{
		// These references act as out-parameters. getDefaultMinMaxServer fills them, and their
		// values are then written into the SQL text as literal columns.
		AtomicReference<String> oMin = new AtomicReference<String>();
		AtomicReference<String> oMax = new AtomicReference<String>();
		AtomicReference<String> oMinNMT = new AtomicReference<String>();
		AtomicReference<String> oMaxNMT = new AtomicReference<String>();
	
		
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		
		// The DB object is rebuilt from the lookup keys only when its connection string is null or
		// empty. Otherwise the existing settings are reused.
		if ((this.db.connectionString == null) || (this.db.connectionString.equals("")))
		{
			// Get the connection string from the configured lookup keys
			this.db = new DB(this.lookupKey1, this.lookupKey2, _application);
		}
			
		Connection oConn = null;
		Statement oStatement = null;

		try
		{
			// Default min and max server
			this.getDefaultMinMaxServer(oMin, oMax,false);
			this.getDefaultMinMaxServer(oMinNMT, oMaxNMT,true);
			String minLengthNMT = oReg.getLookupDataRegistry("TranslationProcessing", "minlengthnmt");
			String qualityThresholdNMT = oReg.getLookupDataRegistry("TranslationProcessing", "qualitythresholdnmt");

			// Only a case-insensitive "true" takes engine settings from engineassembly. Any other
			// value takes them from the domain row.
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");

			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);
			

			// DISTINCT removes only fully identical rows. It cannot merge rows that differ, for
			// example when a job has two jobfile rows of the same type.
			sCommandText += " select distinct  c.googleapikey, j.id,j.jobtypecode,j.statuscode,j.priority,j.retranslateparentid,j.retranslatecount,j.retrycount,j.clientref,j.clientmeta, ";
			sCommandText += " j.languagepaircode, j.createddate, j.assigneddate, j.updateddate, j.createdby, a.username, a.restapikey ";
			sCommandText += " , case ifnull(a.nonbillable,0) when 0 then 'false' else 'true' end nonbillable ";
			// ubillable is 'true' only when the user is nonbillable and accountdomain.billable is
			// exactly 1. A null billable gives 'false'.
			sCommandText += " , case ifnull(a.nonbillable,0) when 0 then 'false' else (case ifnull(ad.billable,0) when 1 then 'true' else 'false' end) end as ubillable ";
	
			sCommandText += " ,j.domaincode, j.versionno, j.capitalizeversionno, c.aliasdomaincode, c.aliasdomaincodenmt, ";
			// This check, the one before the server columns and the one before the joins must all
			// agree. The es, esc, esa and esan aliases exist only when the engineassembly joins
			// are added.
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				sCommandText += " case ifnull(es.truecasesource,0) when 0 then 'false' else 'true' end truecase,";
				sCommandText += " case ifnull(es.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
				sCommandText += " es.decodertimeout, es.alignmentmethod, es.decodertype, es.nmtdecoder, ";
				sCommandText += " case ifnull(es.reordering,0) when 0 then 'false' else 'true' end reorder, ";
				sCommandText += " case ifnull(es.decompounding,0) when 0 then 'false' else 'true' end decompound, ";

			}
			else
			{
				sCommandText += " case ifnull(c.truecase,0) when 0 then 'false' else 'true' end truecase,";
				sCommandText += " case ifnull(c.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
				sCommandText += " c.decodertimeout, c.alignmentmethod, c.decodertype, c.nmtdecoder, ";
				sCommandText += " case ifnull(c.reorder,0) when 0 then 'false' else 'true' end reorder,";
				sCommandText += " case ifnull(c.decompound,0) when 0 then 'false' else 'true' end decompound, ";
			}

			sCommandText += " ifnull(c.externaltranslationkey1,'') externaltranslationkey1, ifnull(c.externaltranslationkey2,'') externaltranslationkey2 ";
			sCommandText += " , case ifnull(c.resolveunknownwords,0) when 0 then 'false' else 'true' end resolveunknownwords ";
			sCommandText += " , case ifnull(c.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
			sCommandText += " , ifnull(c.resolveunknownwordprovider,0) resolveunknownwordprovider, ";
			sCommandText += " ad.overrideminserver, ad.overridemaxserver, ad.overrideminservernmt, ad.overridemaxservernmt, ";
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				// Each row carries both the value for this domain or assembly (domain...) and the
				// registry default as a constant column, so the consumer can choose between them.
				sCommandText += " es.minserver domainminserver,'" + oMin.get().toString() + "' minserver,  ";
				sCommandText += " es.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver,  ";
				sCommandText += " es.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt,  ";
				sCommandText += " es.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt,  ";
				sCommandText += " es.locationsitenmt translatelocationsitenmt, ";
				sCommandText += " es.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  ";
				sCommandText += " es.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
				sCommandText += " es.nmtbiasweight, ";
				sCommandText += " case ifnull(es.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
				sCommandText += " ifnull(es.serversegmentsize,0) serversegmentsize, ";
				sCommandText += " es.minmemory translateminmemory, es.locationsite translatelocationsite, ";
				sCommandText += " esc.maxserver capitalizedomainmaxserver,esc.minserver capitalizedomainminserver ";
				sCommandText += " ,esc.minmemory capitalizeminmemory,esc.locationsite capitalizelocationsite ,ifnull(esc.serversegmentsize,0) capitalizeserversegmentsize ";
				sCommandText += " ,esa.locationsite aliastranslatelocationsite ";
				sCommandText += " ,esa.maxserver aliasdomainmaxserver,esa.minserver aliasdomainminserver ";
				sCommandText += " ,esa.minmemory aliasminmemory,ifnull(esa.serversegmentsize,0) aliasserversegmentsize, ";
				sCommandText += " esan.locationsitenmt aliastranslatelocationsitenmt ";
				sCommandText += " ,esan.maxserver aliasdomainmaxservernmt,esan.minserver aliasdomainminservernmt ";
				sCommandText += " ,esan.minmemory aliasminmemorynmt,ifnull(esan.serversegmentsize,0) aliasserversegmentsizenmt, ";

			}
			else
			{
				sCommandText += " c.minserver domainminserver,'" + oMin.get().toString() + "' minserver,  ";
				sCommandText += " c.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver,  ";
				sCommandText += " c.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt,  ";
				sCommandText += " c.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt,  ";
				sCommandText += " c.locationsitenmt translatelocationsitenmt, ";
				sCommandText += " c.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  ";
				sCommandText += " c.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
				sCommandText += " c.nmtbiasweight, ";
				sCommandText += " case ifnull(c.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
				sCommandText += " ifnull(c.serversegmentsize,0) serversegmentsize, ";
				sCommandText += " c.minmemory translateminmemory, c.locationsite translatelocationsite, ";
				sCommandText += " c2.maxserver capitalizedomainmaxserver,c2.minserver capitalizedomainminserver ";
				sCommandText += " ,c2.minmemory capitalizeminmemory,c2.locationsite capitalizelocationsite ,ifnull(c2.serversegmentsize,0) capitalizeserversegmentsize ";
				sCommandText += " ,c3.locationsite aliastranslatelocationsite ";
				sCommandText += " ,c3.maxserver aliasdomainmaxserver,c3.minserver aliasdomainminserver ";
				sCommandText += " ,c3.minmemory aliasminmemory,ifnull(c3.serversegmentsize,0) aliasserversegmentsize, ";
				sCommandText += " c4.locationsitenmt aliastranslatelocationsitenmt ";
				sCommandText += " ,c4.maxserver aliasdomainmaxservernmt,c4.minserver aliasdomainminservernmt ";
				sCommandText += " ,c4.minmemory aliasminmemorynmt,ifnull(c4.serversegmentsize,0) aliasserversegmentsizenmt, ";

			}
	
			// alttrans values other than 1, including null, read as 'false'.
			sCommandText += " case c.alttrans when 1 then 'true' else 'false' end domainalttrans, ";
			sCommandText += " ifnull(c.eossegmentcount,0) eossegmentcount, ";
			sCommandText += "  f1.filename as inputpath ";
			sCommandText += " ,f2.filename outputpath ";
			sCommandText += " ,f3.filename tutpath ";
			sCommandText += " ,f4.filename tmxpath ";
			sCommandText += " ,f5.filename xliffpath ";
			// These codes get fixed names. Any other code falls back to the name stored in
			// jobtype.
			sCommandText += " ,case  j.jobtypecode ";
			sCommandText += " when 1 then 'xliff' ";
			sCommandText += " when 2 then 'msword' ";
			sCommandText += " when 3 then 'msexcel' ";
			sCommandText += " when 4 then 'mspowerpoint' ";
			sCommandText += " when 26 then 'xml' ";
			sCommandText += " when 28 then 'singlephrase' ";
			sCommandText += " when 29 then 'html' ";
			sCommandText += " when 30 then 'url' ";
			sCommandText += " when 31 then 'plaintext' ";
			sCommandText += " when 32 then 'tmx' ";
			sCommandText += " when 34 then 'passthrough' ";
			sCommandText += " else jt.jobtypename ";
			sCommandText += " end documenttype ";
			sCommandText += " ,c.sourcelanguagevariant, c.targetlanguagevariant";
			sCommandText += " ,concat( l1.languageabbreviation,ifnull(c.sourcelanguagevariant,'')) sourcelanguage ";
			sCommandText += " ,concat( l2.languageabbreviation,ifnull(c.targetlanguagevariant,'')) targetlanguage ";
			sCommandText += " ,j.accountno,j.projectno,j.jobflags,j.jobxml,f1.description inputurl,j.batchid,j.notecount, ";
			sCommandText += " j.inputfilename,j.outputfilename,j.billable,j.lastaction,c.capitalizecode,";
			sCommandText += " c.classandpropertybag, c.warningflag,case ifnull(c.confidencescore,0) when 0 then 'false' else 'true' end confidencescore,ad.retranslateavailable,c.domainname, ";
			sCommandText += "  jt.jobtypename doctype  ";
			sCommandText += " ,case ac.alttrans when 1 then 'true' else 'false' end alttrans ";
			// classandpropertybag works as two bits: 2 is the class bag and 1 is the property bag.
			// For example, 3 gives true/true and 2 gives classbag true, propertybag false. Values
			// outside 0–3 give null.
			sCommandText += " ,case c.classandpropertybag when 0 then 'false' when 1 then 'false' when 2 then 'true' when 3 then 'true' end classbag ";
			sCommandText += " ,case c.classandpropertybag when 0 then 'false' when 1 then 'true' when 2 then 'false' when 3 then 'true' end propertybag ";
			sCommandText += " , '" + oMin.get().toString() + "' capitalizeminserver  , '" + oMax.get().toLowerCase() + "' capitalizemaxserver ";
			sCommandText += " , ad2.overrideminserver capitalizeoverrideminserver, ad2.overridemaxserver capitalizeoverridemaxserver ";	
			sCommandText += " ,c.customizationtype, td.accountno engineaccountno, ac.isv3account ";
	
			sCommandText += " from job j ";
			sCommandText += " inner join account ac on ac.accountno=j.accountno ";
			// The variant checks map null to '' on both sides, so a job with no variant matches a
			// domain with no variant.
			sCommandText += " left outer join domain c on c.domaincode=j.domaincode and c.languagepaircode=j.languagepaircode ";
			sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(c.sourcelanguagevariant,'') ";
			sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(c.targetlanguagevariant,'') ";
			sCommandText += " left outer join topleveldomain td on td.id=c.topleveldomainid ";
			sCommandText += " left outer join domain c2 on c.capitalizecode=c2.domaincode ";
			sCommandText += " left outer join domain c3 on c.aliasdomaincode=c3.domaincode ";
			sCommandText += " left outer join domain c4 on c.aliasdomaincodenmt=c4.domaincode ";
			// The joins to account, accountuser and jobtype are inner joins, so a job missing any
			// of them returns no row.
			sCommandText += " inner join accountuser a on j.createdby=a.id ";
			// ad holds overrides for the job's own domain. ad2 holds overrides for its capitalize
			// domain (c2).
			sCommandText += " left outer join accountdomain ad on ad.accountno=j.accountno and ad.domaincode=c.domaincode and ad.languagepaircode=c.languagepaircode ";
			sCommandText += " left outer join accountdomain ad2 on ad2.accountno=j.accountno and ad2.domaincode=c2.domaincode  and ad2.languagepaircode=c2.languagepaircode ";
	
			
			// File type codes 1 to 5 fill inputpath, outputpath, tutpath, tmxpath and xliffpath. A
			// missing file leaves its column null.
			sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode=1 ";
			sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode=2 ";
			sCommandText += " left outer join jobfile f3 on f3.jobid=j.id and f3.jobfiletypecode=3 ";
			sCommandText += " left outer join jobfile f4 on f4.jobid=j.id and f4.jobfiletypecode=4 ";
			sCommandText += " left outer join jobfile f5 on f5.jobid=j.id and f5.jobfiletypecode=5 ";
			sCommandText += " left outer join languagepair lp on j.languagepaircode=lp.languagepaircode ";
			sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " inner join jobtype jt on jt.jobtypecode=j.jobtypecode ";
			
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				sCommandText += " left outer join engineassembly es on ";
				sCommandText += " es.domaincode=j.domaincode and es.versionno=j.versionno";
				sCommandText += " left outer join engineassembly esc on ";
				sCommandText += " esc.domaincode=c2.domaincode and esc.versionno=c2.versionno";
				sCommandText += " left outer join engineassembly esa on ";
				sCommandText += " esa.domaincode=c3.domaincode and esa.versionno=c3.versionno";
				sCommandText += " left outer join engineassembly esan on ";
				sCommandText += " esan.domaincode=c4.domaincode and esan.versionno=c4.versionno";
			}
				
			sCommandText += " where j.id=?";
			
			PreparedStatement oPreparedStatement = oConn.prepareStatement(sCommandText);
			oStatement = oPreparedStatement;
			// The job id is bound as a parameter rather than concatenated into the text.
			oPreparedStatement.setString(1, jobID);
			oResultSet = oPreparedStatement.executeQuery();

			oRow = getHashData(oResultSet, jobID, oMin, oMax, oMinNMT, oMaxNMT, minLengthNMT, qualityThresholdNMT, false);
			// The list always gets exactly one map, whatever the result set holds.
			alData.add(oRow);


			// Each resource is set to null after closing, so the finally block receives null for
			// anything already closed here.
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			
			if(oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}

			if(oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			// Every failure is passed through writeError, and the exception it returns is the one
			// thrown to the caller.
			Exception e1 = this.db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}
		
		return alData;
	}

	/**
	 * Maps each <argument name="..."> to its text content, with the name lowercased. A repeated
	 * name keeps the last text. If parsing fails, the trace is printed and an empty map is
	 * returned.
	 */
	private HashMap getArgumentToHash(String xmlContent){
        DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
        HashMap hArg = new HashMap();
		try {
			// External entities and external DTDs are turned off, so parsing the string does not
			// fetch outside content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xmlContent)));
			NodeList nodeList = doc.getElementsByTagName("argument");

			for (int i = 0; i < nodeList.getLength(); i++) { 
				Node child = nodeList.item(i);
			
               if (child.getNodeType() == Node.ELEMENT_NODE){
            	   Element arg = (Element) child;
            	   hArg.put(arg.getAttribute("name").toLowerCase(), arg.getTextContent());
               }
			}
			return hArg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hArg;
	}

	/**
	 * Reads the min and max server arguments from generallookup into oMin and oMax. If several
	 * rows match, the last one wins. If none match, both references are left as they were.
	 */
	private void getDefaultMinMaxServer(AtomicReference<String> oMin,AtomicReference<String> oMax,boolean bNMT) throws Exception {
		ResultSet oResultSet=null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			if(bNMT)
			{
				sCommandText ="select lookupvalue from generallookup where lookupkey='TranslationServerArgumentNMT'";
			}
			else
			{
				sCommandText ="select lookupvalue from generallookup where lookupkey='TranslationServerArgument'";
				
			}
			
				
			oStatement = oConn.createStatement();

			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			String value ="";
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// the lookup value holds "min,max"
					value=oResultSet.getObject(i).toString();
					// Parts are not trimmed. "2,8" gives min "2" and max "8", but "2, 8" gives max
					// " 8". A value with no comma makes aValue[1] throw, and a null value throws
					// on toString. Either error goes through db.writeError.
					String[] aValue=value.split(",");
					String min = aValue[0];
					String max = aValue[1];
					oMin.set(min);
					oMax.set(max);
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			// Each handle is set to null after closing, so the finally call receives null for it.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	/**
	 * Appends value to the entry for filetypename with "|" as separator, changing and returning
	 * the same map. For example, "a" plus "b" gives "a|b", and a missing or blank entry plus "b"
	 * gives "b". A blank value leaves the map unchanged. A null value throws.
	 */
	public HashMap<String,Object> UpdateHashMapCustom(HashMap<String,Object> custom,  String filetypename,String value)
	{
		if(value.trim().length()>0)
		{
			String _oldVal="";
			if (custom.containsKey(filetypename)) {
				 _oldVal = custom.get(filetypename).toString().trim();
			}
			if(_oldVal.length()>0)
			{
				_oldVal+="|";
			}
			custom.put(filetypename, _oldVal+value);
		}
		return custom;
	}
	
	
	public ArrayList<HashMap<String, Object>> getCustomFile(String jobID) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct f.jobfiletypecode, f.jobfiletypename,ifnull(filename,'')filename ,defaultname ";
			sCommandText += " ,f.runtimecustomization ";
			sCommandText += " FROM jobfiletype f ";
			// jobid is in the join condition, not in a WHERE clause, so every file type is
			// returned. A type with no file for this job gets filename ''.
			sCommandText += " left outer join jobfile p on p.jobfiletypecode =f.jobfiletypecode ";
			sCommandText += " and p.jobid = ?";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			oPrepared.setString(1, jobID);

			oResultSet = oPrepared.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	public ArrayList<HashMap<String, Object>> getCustomFileRealTime() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct f.jobfiletypecode, f.jobfiletypename  ,defaultname ";
			sCommandText += " ,f.runtimecustomization ";
			sCommandText += " FROM jobfiletype f ";
			// Only file types that have a default name, with no link to any job.
			sCommandText += " where defaultname is not null ";
			oStatement = oConn.createStatement();

			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	
	
	
	public ArrayList<HashMap<String, Object>> getDailySummary(String startDate,	String endDate) throws Exception {
		// Passes an empty flag, which the three-argument form tests with IsEmpty to decide whether
		// to add the jobtype join.
		return getDailySummary(startDate,endDate,"");
	}
	
	/**
	 * Placeholder order must follow the text order: for each half of the union, the flag (only
	 * when !IsEmpty(jobTypeFlag)) and then start and end date. That gives 6 parameters with a flag
	 * and 4 without.
	 */
	public ArrayList<HashMap<String, Object>> getDailySummary(String startDate,	String endDate, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode jobstatuscode,";
			sCommandText += " js.statusname jobstatusname, count(j.id) totaljobs, tucount, sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			sCommandText += " from (";
			sCommandText += " select id, statuscode, j.createddate, j.accountno from job j ";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on j.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
			}
			sCommandText += " where j.createddate between ? and ?";
			// UNION, not UNION ALL, so a row with the same id, status, date and account in both
			// job and jobarchive is counted once.
			sCommandText += " union ";
			sCommandText += " select id, statuscode, j.createddate, j.accountno from jobarchive j ";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on j.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
			}
			sCommandText += " where j.createddate between ? and ?";
			sCommandText += " ) j";
			sCommandText += " inner join status js on js.statuscode = j.statuscode";
			// Left join keeps jobs that have no jobsummary row.
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno" ;
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate),";
			sCommandText += " day(j.createddate), hour(j.createddate), js.statusname";
			sCommandText += " order by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), js.statusname ";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			int iParam = 1;
			// One pass per half of the union, job then jobarchive. Each pass binds the same values
			// so that both halves filter alike.
			for (int iPart = 0; iPart < 2; ++iPart) {
				if (!IsEmpty(jobTypeFlag)) {
					oPrepared.setString(iParam++, jobTypeFlag);
				}
				oPrepared.setString(iParam++, startDate);
				oPrepared.setString(iParam++, endDate);
			}

			oResultSet = oPrepared.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Row keys are lowercased column labels, e.g. "year", "totaljobs",
					// "shortname".
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDailyStatusSummary(String startDate,	String endDate) throws Exception {
		return getDailyStatusSummary(startDate, endDate,"");
	}


	
	/*
	 * ----------------------------------------------------------------------------------------------------------------------------
	 * get job Daily Status Summary
	 * ----------------------------------------------------------------------------------------------------------------------------
	 */
	public ArrayList<HashMap<String, Object>> getDailyStatusSummary(String startDate, String endDate, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		ArrayList<String> alParams = new ArrayList<String>();

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " select statuscode jobstatuscode, statusseq, statusname jobstatusname,";
			sCommandText += " sum(totaljobs) totaljobs, sum(sourcewordscount) sourcewordscount, sum(tucount) tucount,";
			sCommandText += " accountno, shortname";
			sCommandText += " from (";
			sCommandText += " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode, j.statusseq,";
			sCommandText += " j.statusname, count(j.id) totaljobs, sum(ifnull(tucount, 0)) tucount, sum(ifnull(sourcewordscount, 0)) sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			// statusseq only fixes the display order for "order by shortname, statusseq". Status 2
			// sorts first (1), then 1, 0, 9, 18, 8 and 7 (7); any other status gets 99 and sorts
			// last.
			sCommandText += " from (select id, job.createddate, accountno, case when job.statuscode = 2 then 1 else";
			sCommandText += " (case when job.statuscode = 1 then 2 else";
			sCommandText += " (case when job.statuscode = 0 then 3 else";
			sCommandText += " (case when job.statuscode = 9 then 4 else";
			sCommandText += " (case when job.statuscode = 18 then 5 else";
			sCommandText += " (case when job.statuscode = 8 then 6 else";
			sCommandText += " (case when job.statuscode = 7 then 7 else 99 end) end) end) end) end) end) end statusseq,";
			sCommandText += " js.statusname, job.statuscode";
			sCommandText += " from job";
			sCommandText += " inner join status js on js.statuscode = job.statuscode";
			// The jobtype join is added only when a flag is given. Each "?" added here must be
			// pushed to alParams at the same point, because binding is by list position.
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on job.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
				alParams.add(jobTypeFlag);
			}
			// BETWEEN includes both ends, and the dates are bound as strings.
			sCommandText += " where job.createddate between ? and ?";
			alParams.add(startDate);
			alParams.add(endDate);
			sCommandText += " ) j";
			// The left join keeps jobs that have no jobsummary row. For them, ifnull counts their
			// tucount and sourcewordscount as 0.
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno";
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), j.statusname";
			sCommandText += " order by year(j.createddate), month(j.createddate), day(j.createddate), hour(j.createddate), j.statusname";
			sCommandText += " ) al";
			// This outer grouping folds the per-hour buckets into one row per account and status,
			// summing their counts.
			sCommandText += " group by accountno, statusseq, jobstatuscode, jobstatusname";
			// UNION removes duplicates, so a jobarchive summary row with exactly the same values
			// as a job row appears only once in the result.
			sCommandText += " union ";
			// from jobarchive
			sCommandText += " select statuscode jobstatuscode, statusseq, statusname jobstatusname,";
			sCommandText += " sum(totaljobs) totaljobs, sum(sourcewordscount) sourcewordscount, sum(tucount) tucount,";
			sCommandText += " accountno, shortname";
			sCommandText += " from (";
			sCommandText += " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode, j.statusseq,";
			sCommandText += " j.statusname, count(j.id) totaljobs, sum(ifnull(tucount, 0)) tucount, sum(ifnull(sourcewordscount, 0)) sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			sCommandText += " from (select ja.id, ja.createddate, ja.accountno, case when ja.statuscode = 2 then 1 else";
			sCommandText += " (case when ja.statuscode = 1 then 2 else";
			sCommandText += " (case when ja.statuscode = 0 then 3 else";
			sCommandText += " (case when ja.statuscode = 9 then 4 else";
			sCommandText += " (case when ja.statuscode = 18 then 5 else";
			sCommandText += " (case when ja.statuscode = 8 then 6 else";
			sCommandText += " (case when ja.statuscode = 7 then 7 else 99 end) end) end) end) end) end) end statusseq,";
			sCommandText += " js.statusname, ja.statuscode";
			sCommandText += " from jobarchive ja";
			sCommandText += " inner join status js on js.statuscode = ja.statuscode";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on ja.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
				alParams.add(jobTypeFlag);
			}
			sCommandText += " where ja.createddate between ? and ?";
			alParams.add(startDate);
			alParams.add(endDate);
			sCommandText += " ) j";
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno";
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), j.statusname";
			sCommandText += " order by year(j.createddate), month(j.createddate), day(j.createddate), hour(j.createddate), j.statusname";
			sCommandText += " ) al";
			sCommandText += " group by accountno, statusseq, jobstatuscode, jobstatusname";
			sCommandText += " order by shortname, statusseq ";

			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			// The placeholders are bound in list order, 1-based. With a flag the order is flag,
			// start, end, flag, start, end (6 values); without a flag it is start, end, start, end
			// (4 values).
			for (int p = 0; p < alParams.size(); p++) {
				oPrepared.setString(p + 1, alParams.get(p));
			}
			oResultSet = oPrepared.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			HashMap<String, Object> oRow = null;

			// Get data
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys are the lowercased column labels, for example "jobstatuscode",
					// "totaljobs" and "shortname".
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			// The summary is written only when the query returned at least one row.
			if (alData != null && alData.size() > 0) {
				insertAccountJobSummary(alData, startDate, endDate);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			// The exception returned by writeError is rethrown, not the caught one.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	/**
	 * Status codes 0, 1 and 8 point to job; 2, 7, 9, 10 and 18 point to jobarchive; codes from
	 * both sets give "all". Examples: "0,2" gives "all", and "7" gives "jobarchive". An empty
	 * list, unknown codes, or an exception leave the default "job".
	 */
	private String getTableNameByStatus(String statusCodeList) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {
		String tableName = "job";
		try {
			String[] saStatus = statusCodeList.split(",");
			Boolean bJob = false;
			Boolean bJobArchive = false;

			for (int i = 0; i < saStatus.length; i++) {
				String statusCode = saStatus[i];
				if (statusCode.length() > 0 && (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("8"))) {
					bJob = true;
				} else if (statusCode.length() > 0 && ( statusCode.equals("2") || statusCode.equals("7") || statusCode.equals("9") || statusCode.equals("10") || statusCode.equals("18"))) {
					bJobArchive = true;
				}
			}
			if (bJob && bJobArchive) {
				tableName = "all";
			} else if (bJob && !bJobArchive) {
				tableName = "job";
			} else if (!bJob && bJobArchive) {
				tableName = "jobarchive";
			}
		} catch (Exception e) {
			db.writeError(e);
		}
		return tableName;
	}

	public ArrayList<HashMap<String, Object>> getJobByDateAndStatus(String startDate, String endDate, String statusCodeList,
			String startRowIndex, String endRowIndex)throws Exception {
		// This overload passes "" for the last argument.
		return getJobByDateAndStatus(startDate, endDate, statusCodeList, startRowIndex, endRowIndex, "");
	}
	



	public ArrayList<HashMap<String, Object>> getJobByDateAndStatus(String startDate, String endDate, String statusCodeList, String startRowIndex,
			String endRowIndex, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// "job", "jobarchive" or "all" (both tables combined with a union)
			String sTableName = getTableNameByStatus(statusCodeList);
			if (statusCodeList != null && statusCodeList.trim().length() > 0) {
				statusCodeList = toNumberList(statusCodeList);
			}
			if (!sTableName.equals("all")) {
				sCommandText += "Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";
				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				if (sTableName.equals("jobarchive")) {
					sCommandText += ", ifnull(j.warningcount, 0) warningcount, ifnull(j.retryjoberror, 0) retryjoberror ";
				} else {
					sCommandText += ", 0 warningcount, 0 retryjoberror ";
				}
				sCommandText += "From " + sTableName + " j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					String statusCommand = "";
					if (sTableName.equals("job") || (sTableName.equals("jobarchive") && !statusCodeList.contains("2"))) {
						sCommandText += " AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
					} else {
						sCommandText += " AND (";
						String[] arStatus = statusCodeList.split(",");
						for (int i = 0; i < arStatus.length; i++) {
							String _status = arStatus[i].trim();
							if (statusCommand.length() > 0)
								statusCommand += " OR ";
							if (_status.equals("2"))
								statusCommand += "(" + "j.statuscode=" + _status.replace("'", "''")
										+ " AND (ifnull(j.warningcount, 0) > 0 OR ifnull(j.retryjoberror, 0) > 0)) ";
							else
								statusCommand += "j.statuscode=" + _status.replace("'", "''");
						}
						sCommandText += statusCommand;
						sCommandText += ")";
					}
				}
				sCommandText += " Order By j.updateddate, statusseq desc ";
				if (startRowIndex != null && startRowIndex.trim().length() > 0 && endRowIndex != null && endRowIndex.trim().length() > 0) {
					sCommandText += " limit " + Long.parseLong(startRowIndex.trim()) + ", " + Long.parseLong(endRowIndex.trim());
				}
			} else {
				sCommandText += "select * from (";
				sCommandText += " Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";

				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				sCommandText += ", 0 warningcount, 0 retryjoberror ";
				sCommandText += "From job j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					sCommandText += "AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
				}
				sCommandText += " union ";
				sCommandText += "Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";
				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				sCommandText += ", ifnull(j.warningcount, 0) warningcount, ifnull(j.retryjoberror, 0) retryjoberror ";
				sCommandText += "From jobarchive j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					String statusCommand = "";
					if (statusCodeList.contains("2")) {
						sCommandText += " AND (";
						String[] arStatus = statusCodeList.split(",");
						for (int i = 0; i < arStatus.length; i++) {
							String _status = arStatus[i].trim();
							if (statusCommand.length() > 0)
								statusCommand += " OR ";
							if (_status.equals("2"))
								statusCommand += "(" + "j.statuscode=" + _status.replace("'", "''")
										+ " AND (ifnull(j.warningcount, 0) > 0 OR ifnull(j.retryjoberror, 0) > 0)) ";
							else
								statusCommand += "j.statuscode=" + _status.replace("'", "''");
						}
						sCommandText += statusCommand;
						sCommandText += ")";

					} else {
						sCommandText += " AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
					}
				}
				sCommandText += ") aj ";
				sCommandText += "Order By updateddate, statusseq desc ";
				if (startRowIndex != null && startRowIndex.trim().length() > 0 && endRowIndex != null && endRowIndex.trim().length() > 0) {
					sCommandText += " limit " + Long.parseLong(startRowIndex.trim()) + ", " + Long.parseLong(endRowIndex.trim());
				}
			}
			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return alData;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	private static String toNumberList(String list) {
		StringBuilder sb = new StringBuilder();
		for (String item : list.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(item.trim()));
		}
		return sb.toString();
	}

	public void InsertJobArchive(String jobID) throws Exception {
		InsertJobArchive(jobID, "3");
	}




	// Copies a finished job into jobarchive and, if that succeeded, removes it from job and jobactive.
	public void InsertJobArchive(String jobID, String LSEVersion) throws Exception {
		boolean error = false;
		PreparedStatement rsStatement = null;
		Connection oConn = null;
		String sCommandText = "";

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			// The login timeout is set after connecting, so it applies only to later connections.
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Auto-commit is off so the insert and both deletes commit together; any exception
			// rolls all three back in the finally block.
			oConn.setAutoCommit(false);

			sCommandText += " Insert into jobarchive(id , jobtypecode, retranslateparentid, clientref, clientmeta, statuscode, priority, ";
			sCommandText += " jobflags, retranslatecount, retrycount, accountno,  projectno, languagepaircode, ";
			sCommandText += " domaincode, sourcelanguagevariant, targetlanguagevariant, batchid, notecount, inputfilename, outputfilename, billable, startdate, ";
			sCommandText += " enddate, expirydate, retranslateavailable, lastaction, createddate, createdby, assigneddate, updateddate, updatedby ";
			sCommandText += ", versionno, capitalizeversionno, jobxml,retryjoberror, jobcategory ";
			sCommandText += " )";
			sCommandText += " SELECT j.id, j.jobtypecode, j.retranslateparentid, j.clientref, j.clientmeta, j.statuscode, j.priority, ";
			sCommandText += " j.jobflags, j.retranslatecount, j.retrycount, j.accountno,  j.projectno, j.languagepaircode , ";
			sCommandText += " j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant, j.batchid, j.notecount, j.inputfilename, j.outputfilename, j.billable, ";
			// The dates come from jobactive through the left join, so they are archived as null
			// when the job has no jobactive row.
			sCommandText += " ja.startdate, ja.enddate,";
			sCommandText += " j.expirydate,";
			sCommandText += " j.retranslateavailable, j.lastaction, j.createddate , ";
			sCommandText += " j.createdby, j.assigneddate, j.updateddate, j.updatedby ";
			sCommandText += ", j.versionno, j.capitalizeversionno, jobxml,retryjoberror, j.jobcategory ";
			sCommandText += " FROM job j ";
			sCommandText += " left outer join jobactive ja on ja.id=j.id ";
			// Status 0 and 1 are excluded here and in the delete; isJobRetranslating treats these
			// same codes as still in progress.
			sCommandText += " where j.id=? and j.statuscode not in (0,1); ";

			rsStatement = oConn.prepareStatement(sCommandText);
			// A null or non-numeric jobID throws NumberFormatException, which is logged and
			// rethrown like an SQL failure.
			rsStatement.setInt(1, Integer.valueOf(jobID));
			int output = rsStatement.executeUpdate();
			// Deletes run only when exactly one row was copied; with zero rows (unknown id, or
			// status 0 or 1) the job stays live and the commit writes nothing.
			if (output == 1) {

				// Each delete also requires the id to already be in jobarchive, so a job is never
				// removed without its archived copy.
				sCommandText = " delete from job where id=? and statuscode not in (0,1) and id in (select id from jobarchive where id=?); ";

				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(jobID));
				rsStatement.setInt(2, Integer.valueOf(jobID));
				rsStatement.executeUpdate();

				sCommandText = " delete from jobactive where id = ? and id in (select id from jobarchive where id=?); ";
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(jobID));
				rsStatement.setInt(2, Integer.valueOf(jobID));
				rsStatement.executeUpdate();
			}

			oConn.commit();
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			System.out.println("sCommandText=" + sCommandText);
			System.out.println(e1.getMessage());
			error = true;
			throw e1;
		} finally {
			if (error && oConn != null) {
				oConn.rollback();
			}
			if (rsStatement != null) {
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				rsStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				oConn = null;
			}

		}
	}

	/**
	 * Returns true when at least one job naming jobID as its retranslate parent still has status 0
	 * or 1.
	 */
	public boolean isJobRetranslating(String jobID) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "  SELECT id FROM job j where retranslateparentid=? and statuscode in  (0,1)";
			PreparedStatement pStatement = oConn.prepareStatement(sCommandText);
			oStatement = pStatement;
			pStatement.setString(1, String.valueOf(jobID));
			oResultSet = pStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			boolean isRerun = false;
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}

				alData.add(oRow);
			}
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}

			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			if (alData.size() == 0)
				isRerun = false;
			else
				isRerun = true;

			return isRerun;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	/**
	 * Returns true only when no archived, billable retranslation with status 2 exists for this
	 * parent, so it turns false once one has been archived.
	 */
	public boolean isBillable (String retranslateParentId) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {

			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "select id, statuscode, bin(billable) billable ";
			sCommandText += "from jobarchive where billable = 1 and statuscode = 2 ";
			sCommandText += "and retranslateparentid = ?";

			PreparedStatement pStatement = oConn.prepareStatement(sCommandText);
			oStatement = pStatement;
			pStatement.setString(1, retranslateParentId);
			oResultSet = pStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			boolean isBillable = false;
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			// An empty result means billable; any matching row means not billable.
			if (alData.size() == 0)
				isBillable = true;
			else
				isBillable = false;

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return isBillable;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}

	}



    
    public String jobRetranslate(String parentJobID, String jobflags, String priority, String uesrID,String status,
    		String clientRef, String clientMeta, String billable, String accountNo,String projectNo,
    		String sourceLanguageAbbreviation , String sourceLanguageVarient, String targetLanguageAbbreviation,
    		String targetLanguageVarient,String domainCode,String inputFileName,String inputFilePath, String outputFileName,
    		String outputFilePath,ArrayList<String> ptc, ArrayList<String> ntt, ArrayList<String> glo
    		,ArrayList<String> pta, String noteCount, String comment,String batchId) throws Exception {
        boolean error = false;   
        Connection oConn = null;
        Statement oStatement = null;
        try
        {
            String id = "-1";   
            String sCommandText = "";        
            clientRef = db.checkSQLInjection(clientRef);
            clientMeta = db.checkSQLInjection(clientMeta);
            if (inputFileName != null && inputFileName.length() > 0)
            	inputFileName=db.checkSQLInjection(inputFileName);
            if (inputFilePath != null && inputFilePath.length() > 0) 
            	inputFilePath=db.checkSQLInjection(inputFilePath);
            outputFileName=db.checkSQLInjection(outputFileName);
            outputFilePath=db.checkSQLInjection(outputFilePath);
            comment =db.checkSQLInjection(comment);

            // read the save flags from jobflags
            Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
            Matcher m = p.matcher(jobflags.toLowerCase());
            String _saveTUT="";
            while (m.find()) {
            	_saveTUT=m.group(2);
            }
            p = Pattern.compile("(savetmx)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveTMX="";
            while (m.find()) {
            	_saveTMX=m.group(2);
            }
            p = Pattern.compile("(savexliff)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveXLIFF="";
            while (m.find()) {
            	_saveXLIFF=m.group(2);
            }
            p = Pattern.compile("(savehtml)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveHTML="";
            while (m.find()) {
            	_saveHTML=m.group(2);
            }
            p = Pattern.compile("(savetext)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveTEXT="";
            while (m.find()) {
            	_saveTEXT=m.group(2);
            }
            oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			oStatement =  oConn.createStatement();
            
            if (status.equals("8")) {
            	// status 8: no new job is added, the parent job is updated
                if (priority == null || priority.equals("")) {
                	//when priority null or empty get priority from previous job
                	ArrayList<HashMap<String, Object>> alJob = getJob(parentJobID);
            		if (alJob != null && alJob.size() > 0) {
            			HashMap<String, Object> rJob = alJob.get(0);
            			priority=rJob.get("priority")== null ? "" : rJob.get("priority").toString();
            		}
                }
            	sCommandText=" update job set statuscode=0" + ((!IsEmpty(clientRef)) ? " ,clientref='" + clientRef +"' " : "");
                sCommandText+= ((!IsEmpty(clientMeta)) ? " ,clientmeta='" + clientMeta +"' " : "");
                if (!IsEmpty(priority))
                	sCommandText+= " ,priority='" + priority.replace("'", "''") +"' ";
                if (!IsEmpty(jobflags))
                    sCommandText+= " ,jobflags='" + jobflags.replace("'", "''")+"' ";
                sCommandText+= " ,retranslatecount=ifnull(retranslatecount,0)+1 ";
                sCommandText+= " ,lastaction=null ";
                sCommandText+= " ,assigneddate=null ";
                sCommandText+= " ,updateddate=now() ";
                sCommandText+= " ,updatedby='" + uesrID.replace("'", "''")+ "' ";
                sCommandText+= " where id='" +parentJobID.replace("'", "''")+ "' ";
                oStatement.executeUpdate(sCommandText);
                id=parentJobID;
            } else {
            	if (_application != null) {
            		synchronized (_application) {
		            	// increment counter and get job id
		                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            		}
            	} else {
	            	// increment counter and get job id
	                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            	}
            	if (id.equals("-1")) throw new Exception("Cannot get jobid in counter config table");

                int iBillable = 0;
				if (billable.equals("true")) {
					// check if the parent is billable
	                if (isBillable(parentJobID)) {
	                	iBillable = 1;
	                }
				}
            	
            	// insert job
                if (priority != null && !priority.equals(""))
                	priority = "'" +priority.replace("'", "''") + "'";
                else
                	priority = "priority";
                if (clientRef != null && !clientRef.equals(""))
                	clientRef = "'" +clientRef + "'";
                else
                	clientRef = "clientref";
                if (clientMeta != null && !clientMeta.equals(""))
                	clientMeta = "'" +clientMeta + "'";
                else
                	clientMeta = "clientmeta";
                if (batchId != null && !batchId.equals("") )
                	batchId = "'"+batchId.replace("'", "''")+"'";
                else
                	batchId="null";

                sCommandText = "";
                sCommandText += " insert into job(id,jobtypecode,statuscode,retranslateparentid,priority,jobflags,";
                sCommandText += " accountno,projectno,languagepaircode,domaincode,inputfilename,";
                sCommandText += " outputfilename,createddate,createdby,notecount,updateddate,updatedby,";
                sCommandText += " batchid,billable,retranslateavailable,clientref,clientmeta,";
                sCommandText += " sourcelanguagevariant, targetlanguagevariant, expirydate, versionno, capitalizeversionno)";
                sCommandText += " select " + id + ",jobtypecode,0,?," + priority; 
                sCommandText += " ,'" + jobflags.replace("'", "''") + "',accountno,projectno,languagepaircode,domaincode";
                if (inputFileName != null && inputFileName.length() > 0) {
                	sCommandText += ",'" + inputFileName +"'";
                } else {
                	sCommandText += ",inputfilename";
                }
                
                sCommandText += ",'" + outputFileName + "',now(),?";            
                sCommandText += ",?,now(),?," + batchId + "";
                sCommandText += ", " + iBillable + ", 0,"+clientRef+","+clientMeta+""; // 0 retranslateavailable
                sCommandText += ", sourcelanguagevariant, targetlanguagevariant, expirydate";
                sCommandText += ", versionno, capitalizeversionno";
                sCommandText+= " from jobarchive where id=?";
                PreparedStatement oInsertJob = oConn.prepareStatement(sCommandText);
                try {
                    oInsertJob.setString(1, parentJobID);
                    oInsertJob.setString(2, uesrID);
                    oInsertJob.setString(3, noteCount);
                    oInsertJob.setString(4, uesrID);
                    oInsertJob.setString(5, parentJobID);
                    oInsertJob.executeUpdate();
                } finally {
                    oInsertJob.close();
                }
                
                sCommandText="";
                sCommandText+=" update jobarchive set retranslatecount=ifnull(retranslatecount,0)+1 where id='"+parentJobID.replace("'", "''")+ "';  ";
                oStatement.executeUpdate(sCommandText);
                if (inputFilePath != null && inputFilePath.length() > 0) {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
                    sCommandText+=" values(" + id + ",1,1,'" + inputFilePath + "',now() ,'"+comment+"');";                 
                    oStatement.executeUpdate(sCommandText);
                } else {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                    sCommandText+=" select " + id + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid='" + parentJobID.replace("'", "''")  + "' and jobfiletypecode=1 and fileseq=1";
                    oStatement.executeUpdate(sCommandText);
                }                              
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                    sCommandText+=" values(" + id + ",2,1,'" + outputFilePath + "',now() );";                 
                    oStatement.executeUpdate(sCommandText);
                } else {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                    sCommandText+=" select " + id + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid='" + parentJobID.replace("'", "''")  + "' and jobfiletypecode=2 and fileseq=1";
                    oStatement.executeUpdate(sCommandText);
                }
            }
                                
            if (_saveTUT.equals("true") || _saveTUT.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String tutFile=outputFilePath + ".tut";
                	sCommandText+=" values(" + id + ",3,1,'" + tutFile.replace("'", "''")  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",3,1,concat(filename,'.tut'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveTMX.equals("true") || _saveTMX.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String tmxFile=outputFilePath + ".tmx";
                	sCommandText+=" values(" + id + ",4,1,'" + tmxFile.replace("'", "''")  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",4,1,concat(filename,'.tmx'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }

            if (_saveXLIFF.equals("true") || _saveXLIFF.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String xliffFile=outputFilePath + ".xlf";
                	sCommandText+=" values(" + id + ",5,1,'" + xliffFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",5,1,concat(filename,'.xliff'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveHTML.equals("true") || _saveHTML.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String htmlFile=outputFilePath + ".html";
                	sCommandText+=" values(" + id + ",24,1,'" + htmlFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",24,1,concat(filename,'.html'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveTEXT.equals("true") || _saveTEXT.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String textFile=outputFilePath + ".txt";
                	sCommandText+=" values(" + id + ",25,1,'" + textFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",25,1,concat(filename,'.txt'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            // insert ptc file
			if (ptc != null && ptc.size() > 0) {
				for(int iptc=0;iptc<ptc.size();iptc++) { 
					String ptcPath = ptc.get(iptc);
					ptcPath=db.checkSQLInjection(ptcPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",6," + (iptc+1) + ",'" + ptcPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert ntt file
			if (ntt != null && ntt.size() > 0) {
				for(int intt=0;intt<ntt.size();intt++) { 
					String nttPath = ntt.get(intt);
					nttPath=db.checkSQLInjection(nttPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",7," + (intt+1) + ",'" + nttPath + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert glo file
			if (glo != null && glo.size() > 0) {
				for(int irtg=0;irtg<glo.size();irtg++) { 
					String gloPath = glo.get(irtg);
					gloPath=db.checkSQLInjection(gloPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",8," + (irtg+1) + ",'" + gloPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert pta file
			if (pta != null && pta.size() > 0) {
				for(int ipta=0;ipta<pta.size();ipta++) { 
					String ptaPath = pta.get(ipta);
					ptaPath=db.checkSQLInjection(ptaPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",9," + (ipta+1) + ",'" + ptaPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			oConn.commit();
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
            error = false;
            return id;
        }
        catch(Exception e)
        {
            Exception e1 = db.writeError(e);
            error = true;
            throw e1;
        } finally {
			if (error && oConn != null) oConn.rollback();
			if (oStatement != null) {
				try { oStatement.close(); } catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try { oConn.close(); } catch (SQLException e) {}
				oConn = null;
			}
        }
    }

    
    public ArrayList<HashMap<String, Object>> getJobArchive(String jobID) throws Exception {
    	ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
        	oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = " SELECT * FROM jobarchive j where id= '" +jobID.replace("'", "''")+ "'";
            
            oStatement =  oConn.createStatement();
            oResultSet   = oStatement.executeQuery(sCommandText);
            
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1; i<=columns; i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
                oConn.close();
                oConn = null;
            }

            return alData;
        } catch(Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
			CloseConnection(oResultSet, oStatement, oConn);
        }
    }

/**
 * Reads job and job-file rows. Each method opens its own connection from db.connectionString and
 * returns rows as maps keyed by lower-cased column label.
 */
 
    public ArrayList<HashMap<String, Object>> getJob(String jobID) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        try {
            oConn=DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // An id with no matching job gives an empty list, not an error.
            sCommandText = " SELECT * FROM job j where id=?";
            rsStatement = oConn.prepareStatement(sCommandText);          
            // jobID must parse as an int. Null or text such as "abc" throws NumberFormatException,
            // which goes through the catch below.
            rsStatement.setInt(1,Integer.valueOf(jobID));
            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
              HashMap<String, Object> oRow = new HashMap<String, Object>();
              for(int i = 1; i <= columns; ++i) {
                // Labels are used, so aliases such as sourceabbreviation become keys. If two
                // columns share a label, the later column's value replaces the earlier one in the
                // map.
                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
              }  
              alData.add(oRow);
            }
            // Each resource is closed and set to null on the success path, so the finally call
            // receives null for everything already closed here.
            if (oResultSet != null) { 
                oResultSet.close(); 
                oResultSet=null;
            }    
            if (rsStatement != null) { 
                rsStatement.close(); 
                rsStatement=null;  
            }
            if (oConn != null) { oConn.close(); oConn=null; }
            return alData;
        }
        catch (Exception e) {
            // Every failure, including a bad id, passes through db.writeError. The caller receives
            // the exception that call returns, not the original one.
            Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }
    
    public ArrayList<HashMap<String, Object>> getLSJob(String jobID) 
            throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
      	oConn=DriverManager.getConnection(db.connectionString);
    	  DriverManager.setLoginTimeout(db.connectionTimeout);
        sCommandText = "SELECT j.*,au.restapikey ";
        // ifnull turns a missing variant into an empty string, so abbreviation "en" with no
        // variant yields "en" rather than null.
        sCommandText += ",concat(l1.languageabbreviation,ifnull(d.sourcelanguagevariant,'')) sourceabbreviation ";
        sCommandText += ",concat(l2.languageabbreviation,ifnull(d.targetlanguagevariant,'')) targetabbreviation ";
        sCommandText += "FROM job j ";
        // Outer joins keep the job row when no user, domain, language pair or language matches;
        // the added columns are then null.
        sCommandText += "left outer join accountuser au on au.id=j.createdby ";
        sCommandText += "left outer join domain d on d.domaincode=j.domaincode ";
        sCommandText += "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
        sCommandText += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
        sCommandText += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
        sCommandText += "where j.id=?; ";    
        
        rsStatement = oConn.prepareStatement(sCommandText);
        rsStatement.setInt(1,Integer.valueOf(jobID));           
        oResultSet = rsStatement.executeQuery();
   
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for(int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
          }  
          alData.add(oRow);
        }
        if (oResultSet != null) { 
            oResultSet.close(); 
            oResultSet=null;  
        }    
        if (rsStatement != null) { 
            rsStatement.close(); 
            rsStatement=null;  
        }
        if (oConn != null) { oConn.close(); oConn=null; }
        return alData;
        
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    
    public String getColumnFromJob(String column, String jobID) 
            throws Exception {
      ResultSet oResultSet = null;
      String sCommandText = "";
      String columnValue = "";
      Connection oConn = null;
      PreparedStatement oStatement = null;
      try {
          oConn=DriverManager.getConnection(db.connectionString);
          DriverManager.setLoginTimeout(db.connectionTimeout);
          // the column name goes into the SQL text, so only plain identifiers are accepted
          if (column == null || !column.matches("\\w+")) {
              throw new IllegalArgumentException("Invalid column name");
          }
          // The same id is bound twice, once for job and once for jobarchive. UNION merges
          // identical rows from the two tables.
          sCommandText ="select job."+column+" from(select "+column+" from job where id= ?";
          sCommandText += " union select "+column+" from jobarchive where id=?) job;";


                  oStatement = oConn.prepareStatement(sCommandText);
                  oStatement.setString(1, jobID);
                  oStatement.setString(2, jobID);
                  oResultSet = oStatement.executeQuery();
                  
                  ResultSetMetaData oMeta = oResultSet.getMetaData();
                  oMeta.getColumnCount();
                  // Only the first row is read. With no match the result stays the empty string.
                  if (oResultSet.next()) {
                    columnValue=oResultSet.getString(column);
                  }
                  if (oResultSet != null) { 
                      oResultSet.close(); 
                      oResultSet=null;  
                  }    
                  if (oStatement != null) { 
                      oStatement.close(); 
                      oStatement=null;  
                  }
                  if (oConn != null) { oConn.close(); oConn=null; }
              return columnValue;

          
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, oStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFile(String jobid, String jobfiletypecode, String deleteddate) 
            throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
        oConn=DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        // The type codes arrive comma-separated: "3,5" gives ["3","5"], and each must parse as an
        // int when bound below.
        List<String> jobTypeList = new ArrayList<String>(Arrays.asList(jobfiletypecode.split(",")));
        sCommandText = " SELECT jf.*, jft.jobfiletypename FROM jobfile jf ";
        sCommandText += "inner join jobfiletype jft on jf.jobfiletypecode = jft.jobfiletypecode ";
        // "1=1" lets every optional filter be appended with a leading " and", whichever of them
        // are present.
        sCommandText += "where 1=1 ";
        if(!IsEmpty(jobid))
            sCommandText += " and jf.jobid=?";
        if(!IsEmpty(jobfiletypecode)){
            sCommandText += " and jft.jobfiletypecode in (";
            String sValueList="";
            for(int i=0;i<jobTypeList.size();i++){
                sValueList+="?,";
            }    
            // One placeholder per code with the trailing comma trimmed, so two codes give "?,?".
            sValueList=sValueList.substring(0,sValueList.length()-1);
            sCommandText +=sValueList+")";
        }
        if(!IsEmpty(deleteddate))
            sCommandText += " and jf.deleteddate = ? ";
        rsStatement = oConn.prepareStatement(sCommandText);
        // Parameters are bound in the order their clauses were appended: job id, then each type
        // code, then deleted date. Reordering one without the other misaligns the placeholders.
        int p=1;
        if(!IsEmpty(jobid))
            rsStatement.setInt(p++, Integer.valueOf(jobid));
        if(!IsEmpty(jobfiletypecode))
            for(int i=0;i<jobTypeList.size();i++){
                rsStatement.setInt(p++, Integer.valueOf(jobTypeList.get(i)));
            }
        if(!IsEmpty(deleteddate))
            rsStatement.setString(p++, deleteddate);
  
        oResultSet = rsStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for(int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
          }  
          alData.add(oRow);
        }
        if (oResultSet != null) { 
            oResultSet.close(); 
            oResultSet=null;
        }    
        if (rsStatement != null) { 
            rsStatement.close(); 
            rsStatement=null;  
        }
        if (oConn != null) { oConn.close(); oConn=null; }
        return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFile(String jobID,
            boolean downloadoriginalsource, boolean downloadtranslatedoutput,
            boolean downloadtmx, boolean downloadtmxi, boolean downloadtut,
            boolean downloadxliff) throws Exception {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      PreparedStatement oStatement = null;
      try {
          oConn=DriverManager.getConnection(db.connectionString);
          DriverManager.setLoginTimeout(db.connectionTimeout);
          String _type = "";
          // Each selected file type adds its quoted code to an IN list that goes straight into the
          // SQL text. The order of codes does not affect the match.
          if (downloadoriginalsource) _type += "'1',";
          if (downloadtranslatedoutput) _type += "'2',";
          if (downloadtmx) _type += "'4',";
          if (downloadtut) _type += "'3',";
          if (downloadxliff) _type += "'5',";
          // The trailing comma is trimmed: original source plus tmx gives "'1','4'".
          if (_type.endsWith(",")) {
              _type = _type.substring(0,_type.length() - 1);
          }
          sCommandText = " SELECT t.jobfiletypename, f.filename ";
          sCommandText += "FROM jobfile f ";
          sCommandText += "inner join jobfiletype t on t.jobfiletypecode=f.jobfiletypecode ";
          // The inner join on jobarchive limits results to files of jobs present in jobarchive.
          sCommandText += "inner join jobarchive j on j.id=f.jobid ";
          sCommandText += "where f.jobid= ? ";          
          sCommandText += " and f.jobfiletypecode in ("+_type+") ";
          oStatement = oConn.prepareStatement(sCommandText);
          oStatement.setString(1, jobID);
          oResultSet = oStatement.executeQuery();
          ResultSetMetaData oMeta = oResultSet.getMetaData();
          int columns = oMeta.getColumnCount();
          while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i <= columns; ++i) {
              oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
            }  
            alData.add(oRow);
          }
          if (oResultSet != null) { 
              oResultSet.close(); 
              oResultSet=null;
          }    
          if (oStatement != null) { 
              oStatement.close(); 
              oStatement=null;  
          }
          if (oConn != null) { oConn.close(); oConn=null; }
          return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, oStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFileCompletion_old(String jobID, boolean downloadoriginalsource,
         boolean downloadtranslatedoutput,  boolean downloadtmx, 
         boolean downloadtmxi, boolean downloadtut, boolean downloadxliff,
         String batchName) throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
    	  oConn=DriverManager.getConnection(db.connectionString);
    	  DriverManager.setLoginTimeout(db.connectionTimeout);
          String _type = "";
          if (downloadoriginalsource) _type += "'1',";
          if (downloadtranslatedoutput) _type += "'2',";
          if (downloadtmx) _type += "'4',";
          if (downloadtut) _type += "'3',";
          if (downloadxliff) _type += "'5',";
          if (_type.endsWith(",")) {
              _type = _type.substring(0,_type.length() - 1);
          }
          // Several ids may be passed comma-separated: "10,11" produces two placeholders, and each
          // part must parse as an int.
          List<String> jobIdList = new ArrayList<String>(Arrays.asList(jobID.split(",")));
          sCommandText = " SELECT t.jobfiletypename, f.filename, f.jobid, j.accountno, ";
          sCommandText += "j.projectno ";
          sCommandText += "FROM jobfile f ";
          sCommandText += "inner join jobfiletype t on t.jobfiletypecode=f.jobfiletypecode ";
          // Jobs come from jobarchive plus job rows with the listed status codes. DISTINCT
          // collapses rows that are identical in id, accountno and projectno.
          sCommandText += "inner join (SELECT distinct id, accountno, projectno FROM ";
          sCommandText += "(SELECT id, accountno, projectno FROM jobarchive ";
          sCommandText += "union SELECT id, accountno, projectno FROM job where statuscode in (2,7,9,18)) ju) ";
          sCommandText += " j on j.id=f.jobid ";
          sCommandText += "where 1=1 ";          
          if(!IsEmpty(jobID)){
           sCommandText += " and f.jobid in (";
           String sValueList="";
            for(int i=0;i<jobIdList.size();i++){
                sValueList+="?,";
            }    
            sValueList=sValueList.substring(0,sValueList.length()-1);
            sCommandText +=sValueList+")";
          }
          if(!IsEmpty(batchName)){ 
            sCommandText += " and (f.jobid in (";
            // The batch id is compared with "=", so the inner select must return at most one row.
            // Two batches sharing a name make the query fail.
            sCommandText += "SELECT distinct id FROM (SELECT id FROM jobarchive union SELECT id FROM job where statuscode in (2,7,9,18)) j where batchid=(";
            sCommandText +="select batchid from jobbatch where batchname=?))) ";
          }
          // The type codes are inlined as literals here and take no bound parameter.
          if(!IsEmpty(_type)){
              sCommandText += " and f.jobfiletypecode in ("+_type+") ";
          }  
          // Sorting groups each job's files together, then orders them by file-type name.
          sCommandText += " order by f.jobid, t.jobfiletypename ";  
				
          rsStatement = oConn.prepareStatement(sCommandText);  
          // Binding order is every job id first, then the batch name, matching the order the
          // clauses were appended.
          int p=1;
          if(!IsEmpty(jobID))
            for(int i=0;i<jobIdList.size();i++){
                rsStatement.setInt(p++,Integer.valueOf(jobIdList.get(i)));
            }  
          if (!IsEmpty(batchName))
            rsStatement.setString(p++,batchName);
          oResultSet = rsStatement.executeQuery();
          ResultSetMetaData oMeta = oResultSet.getMetaData();
          int columns = oMeta.getColumnCount();
          while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i <= columns; ++i) {
              oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
            }  
            alData.add(oRow);
          }
          if (oResultSet != null) { 
              oResultSet.close(); 
              oResultSet=null;
          }    
          if (rsStatement != null) { 
              rsStatement.close(); 
              rsStatement=null;  
          }
          if (oConn != null) { oConn.close(); oConn=null; }
          return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    



/**
 * Data access for job files, account domains, dataset types and job batches. Each query opens its
 * own connection and returns rows as maps keyed by lower-cased column label.
 */


	public ArrayList<HashMap<String, Object>> getJobFileCompletion(String jobId, boolean originalfile, boolean translatedfile, boolean tmxfile, boolean tmxifile, boolean tutfile, boolean xlifffile, String batchName) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// Both arguments must be non-null, since each is dereferenced here. Only jobId is
			// trimmed. The connection opened above is still released by the finally block on this
			// early return.
			if(jobId.trim().length() == 0 && batchName.length() == 0)
				return alData;

			// comma-separated list of the requested job file type codes
			String _type = "";

			if (originalfile)
				_type += "'1',";
			if (translatedfile)
				_type += "'2',";
			if (tmxfile)
				_type += "'4',";
			if (tutfile)
				_type += "'3',";	
			if (xlifffile)
				_type += "'5',";	

			// Drops the trailing comma, so originalfile plus tmxfile gives "'1','4'". When no flag
			// is set the list stays empty and no type filter is added, so every file type is
			// returned.
			if (_type.endsWith(","))
				_type = _type.substring(0, _type.length() - 1);

			// Each comma-separated id must parse as an integer, because all three bind loops below
			// call Integer.valueOf on it. Example: "10, 11" has a space after the comma, so " 11"
			// does not parse and the call fails.
			List<String> jobIdList = new ArrayList<String>(Arrays.asList(jobId.split(",")));
			String sValueList = "";
			// A non-blank jobId takes precedence, and batchName is then ignored.
			if(!IsEmpty(jobId))
			{
				sCommandText += " SELECT t.jobfiletypename, jf.filename, jf.jobid, ";
				// Account and project come from job when it has a matching row, and from
				// jobarchive otherwise. Both are left joins, so a file whose job has none of the
				// listed status codes still appears, with null accountno and projectno.
				sCommandText += "CASE WHEN j.accountno IS NULL THEN ja.accountno ELSE j.accountno END AS accountno, ";
				sCommandText += "CASE WHEN j.projectno IS NULL THEN ja.projectno ELSE j.projectno END AS projectno ";
				sCommandText += "FROM ";
				sCommandText += "(select filename, jobid, jobfiletypecode from jobfile where jobid in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ") ";
				if (!IsEmpty(_type))
					sCommandText += " and jobfiletypecode in (" + _type + ") ";
				sCommandText += ") jf ";
				sCommandText += "inner join jobfiletype t on t.jobfiletypecode=jf.jobfiletypecode ";
				sCommandText += "left join ( ";
				sCommandText += "SELECT id, accountno, projectno FROM job where statuscode in (2,7,9,18) ";
				sCommandText += "and id in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ") ";
				sCommandText += ") j on j.id = jf.jobid ";
				sCommandText += "left join ( ";
				sCommandText += "SELECT id, accountno, projectno FROM jobarchive where statuscode in (2,7,9,18) ";
				sCommandText += "and id in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
				sCommandText += ") ja  ";
				sCommandText += "on ja.id = jf.jobid ";
				sCommandText += " order by jobid, jobfiletypename ";

				// The id list goes into three IN lists, so the placeholders and bind loops must
				// stay in the same order. Example: jobId "10,11" builds "?,?" three times and
				// binds parameters 1 to 6 as 10,11,10,11,10,11.
				rsStatement = oConn.prepareStatement(sCommandText);
				int p = 1;
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				
				oResultSet = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();

				while (oResultSet.next())
				{
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++)
					{
						// Keys are lower-cased labels, so callers look up "accountno" and not the
						// case the driver reports.
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					alData.add(oRow);
				}
			}
			else if( !IsEmpty( batchName ) )
			{
				sCommandText += " SELECT t.jobfiletypename, jf.filename, jf.jobid, j.accountno, j.projectno ";
				sCommandText += "FROM jobfile jf ";
				sCommandText += "inner join ( ";
				sCommandText += "select id, accountno, projectno from job where statuscode in (2,7,9,18) ";
				// The batch-name subquery is compared with "=", so it must return at most one row.
				// Otherwise the database rejects the query.
				sCommandText += "and batchid = ( ";
				sCommandText += "select batchid from jobbatch where batchname = ?) ";
				// The union merges batch jobs from job and jobarchive. The inner join then keeps
				// only files of jobs with the listed status codes.
				sCommandText += "union ";
				sCommandText += "select id, accountno, projectno from jobarchive where statuscode in (2,7,9,18) ";
				sCommandText += "and batchid = ( ";
				sCommandText += "select batchid from jobbatch where batchname = ?) ";
				sCommandText += ") j on jf.jobid = j.id ";
				sCommandText += "inner join jobfiletype t on t.jobfiletypecode=jf.jobfiletypecode ";
				
				if (!IsEmpty(_type))
					sCommandText += " where jf.jobfiletypecode in (" + _type + ") ";	
				
				sCommandText += " order by jobid, jobfiletypename ";
				rsStatement = oConn.prepareStatement(sCommandText);
				// The batch name appears twice in the query, once per side of the union, so it is
				// bound twice.
				rsStatement.setString(1, batchName);
				rsStatement.setString(2, batchName);
				oResultSet = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();

				while (oResultSet.next())
				{
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++)
					{
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					alData.add(oRow);
				}	
			}

			// Resources are closed and nulled on the normal path, which leaves only what is still
			// open for the finally block.
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			// The exception returned by writeError is rethrown in place of the original.
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return alData;
	}

	/**
	 * The accountno argument is required and, like the optional filters, must be a numeric string.
	 */
	public ArrayList<HashMap<String, Object>> getPriorityFromAccountDomain(String accountno, String languagepaircode, String domaincode) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT accountno, languagepaircode, domaincode, defaultpriority, changeprioritypermission ";
			sCommandText += " FROM accountdomain ";
			sCommandText += " Where accountno=? ";
			// The parameter index p advances only for filters that are present. The append order
			// here must match the bind order below.
			if (!IsEmpty(languagepaircode))
				sCommandText += " and languagePairCode=? ";
			if (!IsEmpty(domaincode))
				sCommandText += " and domainCode=? ";
			rsStatement = oConn.prepareStatement(sCommandText);

			rsStatement.setInt(p++, Integer.valueOf(accountno));

			if (!IsEmpty(languagepaircode))
				rsStatement.setInt(p++, Integer.valueOf(languagepaircode));
			if (!IsEmpty(domaincode))
				rsStatement.setInt(p++, Integer.valueOf(domaincode));

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}

		return alData;
	}

	/**
	 * A blank code returns every dataset type.
	 */
	public ArrayList<HashMap<String, Object>> getDatasetType( String datasetTypeCode ) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement oStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT * FROM datasettype ";
			
			if( !IsEmpty( datasetTypeCode ) )
				sCommandText += " where datasettypecode= ?";

			oStatement = oConn.prepareStatement(sCommandText);
			if( !IsEmpty( datasetTypeCode ) )
				oStatement.setString(1, datasetTypeCode);
			oResultSet = oStatement.executeQuery();		
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}

		return alData;
	}
	
	/**
	 * Returns the generated batchid, or -1 when the driver yields no generated key.
	 */
	public int insertJobBatch( String batchname, String batchdesc, String createdby ) throws Exception
	{
		// Loads the JDBC driver class before the connection is requested.
		Class.forName(db.driver).newInstance();
		java.sql.Connection oConn = null;
		java.sql.Statement stmt = null;			
		java.sql.PreparedStatement rsStatement = null;
		int p = 1, batchid = -1;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
		
			stmt = oConn.createStatement();

			String sql = "";

			sql = "insert into jobbatch (batchname, batchdesc, createddate, createdby, updateddate, updatedby) ";
			sql += " values (?";
			sql += " ,?";
			sql += " , now(), ?";
			sql += " , now(), ?";
			sql += " )";

			rsStatement = oConn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		
			rsStatement.setString(p++, batchname);
			rsStatement.setString(p++, batchdesc);
			// The same user id fills both createdby and updatedby, so it must be a numeric string.
			rsStatement.setInt(p++, Integer.valueOf(createdby));
			rsStatement.setInt(p++, Integer.valueOf(createdby));

			int out = rsStatement.executeUpdate();
			if(out > -1)
			{
				java.sql.ResultSet rs = rsStatement.getGeneratedKeys();
				
				if (rs.next())
				{
					batchid = rs.getInt(1);
				}
			}

			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}

			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}

		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)
			{
				try
				{
					rsStatement.close();
				}
				catch (SQLException e)
				{
				}
				rsStatement = null;
			}
			if (oConn != null)
			{
				try
				{
					oConn.close();
				}
				catch (SQLException e)
				{
				}
				oConn = null;
			}		
		}
			
		return batchid;
	}
	
	/**
	 * True when at least one jobbatch row has this exact name.
	 */
	public Boolean jobBatchIsExist( String batchname ) throws Exception
{
	Class.forName(db.driver).newInstance();
	java.sql.Connection oConn = null;
	java.sql.ResultSet oResultSet = null;
	java.sql.PreparedStatement oStatement = null;
	Boolean bExist = false;

	try
	{
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);		
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		sCommandText = " select batchid from jobbatch where batchname = ?";

		oStatement = oConn.prepareStatement(sCommandText);
		oStatement.setString(1, batchname);
		oResultSet = oStatement.executeQuery();		
		
		ResultSetMetaData oMeta = oResultSet.getMetaData();
		int columns = oMeta.getColumnCount();

		while (oResultSet.next())
		{
			HashMap<String, Object> oRow = new HashMap<String, Object>();
			for (int i = 1; i <= columns; i++)
			{
				oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
			}
			alData.add(oRow);
		}

		if(alData != null && alData.size() > 0)
			bExist = true;

		if (oResultSet != null)
		{
			oResultSet.close();
			oResultSet = null;
		}
		if (oStatement != null)
		{
			oStatement.close();
			oStatement = null;
		}
		if (oConn != null)
		{
			oConn.close();
			oConn = null;
		}

	}
	catch (Exception e)
	{
		Exception e1 = db.writeError(e);
		throw e1;
	}
	finally
	{
		CloseConnection(oResultSet, oStatement, oConn);
	}

	return bExist;
}

	/**
	 * A null or blank name returns "" without querying.
	 */
	public String getJobBatchId( String batchname ) throws Exception
	{
		if( batchname == null || batchname.trim().length() == 0 )
			return "";
		
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		String sCommandText = "";
		String sBatchId = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT batchid FROM jobbatch where batchname=?";
			rsStatement = oConn.prepareStatement(sCommandText);

			rsStatement.setString(p++, batchname);
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			// If several batches share the name, the first row returned wins. The result is ""
			// when none match.
			if(alData != null && alData.size() > 0)
			{
				HashMap<String, Object> oRow = alData.get(0);
				sBatchId = ChkNullStrObj(oRow.get("batchid"));
			}
				
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return sBatchId;
	}
	
	public ArrayList<HashMap<String, Object>> getJobBatch( String batchid, String batchname ) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement oStatement = null;
		int p = 1;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// "1=1" lets each optional filter start with "and". With both arguments blank, every
			// batch is returned.
			sCommandText = " SELECT * FROM jobbatch where 1=1 ";

			if( !IsEmpty( batchid ) )
				sCommandText += " and batchid=?";
			if( !IsEmpty( batchname ) )
				sCommandText += " and batchname=?";

			oStatement = oConn.prepareStatement(sCommandText);
			// Here batchid is bound as a string, unlike the integer binds used elsewhere.
			if( !IsEmpty( batchid ) )
				oStatement.setString(p++, batchid);
			if( !IsEmpty( batchname ) )
				oStatement.setString(p++, batchname);
			oResultSet = oStatement.executeQuery();		
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}

		return alData;
	}

	/**
	 * Whitespace-only text, and any object whose toString is blank, counts as empty.
	 */
	public boolean IsEmpty(Object object)
	{
		if (object == null)
			return true;
		else if (object.toString().trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Turns null into "" so callers can treat missing columns as empty text.
	 */
	public String ChkNullStrObj(Object obj)
	{
		try
		{
			if (obj == null)
				return "";
			else
				return obj.toString();
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Only the exact strings "true" and "1" give true, so "TRUE" or "yes" give false. A null
	 * argument throws inside the try and also yields false.
	 */
	public boolean ChkNullBoolObj(Object obj)
	{
		try
		{
			String sObj = obj.toString();
			if (sObj.equals("true") || sObj.equals("1"))
				return true;
			else
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}


   public String getStackTrace(Exception exception) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {     
      String sError = "";
      Writer writer = null;
      try {
         // store the output such that we can add it to the return
         writer = new StringWriter();
         PrintWriter printWriter = new PrintWriter(writer);
         exception.printStackTrace(printWriter);
         sError = writer.toString();
      }
      catch (Exception e) {   
         db.writeError(e);
      }
      finally {
         if (writer != null) try { writer.close(); } catch (IOException e) {}
      }
      return sError;
   }
   
   private void insertAccountJobSummary(ArrayList<HashMap<String, Object>> alData, String startDate, String endDate) throws Exception {
      Class.forName(db.driver).newInstance();
      Connection oConn = null;
      Statement stmt = null;
      StringBuilder sbQuery = null;
            
      try {
         if (alData == null || alData.size() == 0) {
            return;
         }
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         stmt = oConn.createStatement();
                
         sbQuery = new StringBuilder();

         sbQuery.append("insert into accountjobsummary (accountno, accountname, statuscode, statusname, totaljobs, sourcewordscount, startdatetime, enddatetime) ");
         sbQuery.append("values ");
            
         for (int i = 0; i < alData.size(); i++) {
            sbQuery.append("(");               
            sbQuery.append(getHashMapValue(alData.get(i), "accountno").replace("'", "''") + ",");
            sbQuery.append("'" + getHashMapValue(alData.get(i), "shortname").replace("'", "''") + "',");
            sbQuery.append(getHashMapValue(alData.get(i), "jobstatuscode").replace("'", "''") + ",");
            sbQuery.append("'" + getHashMapValue(alData.get(i), "jobstatusname").replace("'", "''") + "',");
            sbQuery.append(getHashMapValue(alData.get(i), "totaljobs").replace("'", "''") + ",");
            sbQuery.append(getHashMapValue(alData.get(i), "sourcewordscount").replace("'", "''") + ",");
            sbQuery.append("'" + startDate.replace("'", "''") + "',");
            sbQuery.append("'" + endDate.replace("'", "''") + "'");
            if (i < alData.size() - 1) {
               sbQuery.append("), ");
            }
            else {
               sbQuery.append(") ");
            }
         }
         sbQuery.append("; ");
            
         stmt.executeUpdate(sbQuery.toString());
         
         if (stmt != null) { stmt.close(); stmt = null; }
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         if (stmt != null) try { stmt.close(); } catch (SQLException e) {} stmt = null;
         if (oConn != null) try { oConn.close(); } catch (SQLException e) {} oConn = null;
      }         
   }
   
   private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
      String returnString = "";
      if (hashMapObject != null && hashMapObject.get(columnName) != null) {
         returnString = hashMapObject.get(columnName).toString();
      }
      return returnString;
   }
   
   public ArrayList<HashMap<String, Object>> getUnknownWords(String domaincode, String sourcewordslist) throws Exception  {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      Statement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " SELECT distinct id, domaincode, sourcewords, targetwords, count, ";
         sCommandText += "createddate, createdby, updateddate, updatedby ";
         sCommandText += "FROM unknownwords j where 1=1 ";
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode='" + domaincode.replace("'", "''") + "'";
         }
         if (!IsEmpty(sourcewordslist)) {
            sCommandText += " and sourcewords in ("+sourcewordslist+")";
         }
         oStatement = oConn.createStatement();
         oResultSet = oStatement.executeQuery(sCommandText);
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }    
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, oStatement, oConn);
      }
      return alData;
   }
   
   public HashMap<String, Object> getUnknownWordsService(String domaincode, String sourcewordslist) throws Exception  {
      return getUnknownWordsService(domaincode, sourcewordslist, "");
   }
   
   public HashMap<String, Object> getUnknownWordsService(String domaincode, String sourcewordslist, String languagepaircode) throws Exception  {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      int p;
      HashMap<String,Object> hmUnknownWords = new HashMap<String, Object>();
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
         if (sourcewordslist == null || sourcewordslist.trim().length() == 0) {
            return hmUnknownWords;
         }
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         
         sCommandText = " Select * from ( ";
         sCommandText += " SELECT distinct id, domaincode, sourcewords, targetwords, count ";
         sCommandText += " FROM unknownwords where sourcewords in (" + sourcewordslist + ") ";
         
         if (!IsEmpty(languagepaircode)) {
            sCommandText += " and languagepaircode=?";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode=?";
         }
         
         sCommandText += " union distinct ";
         sCommandText += " SELECT distinct id, domaincode, words sourcewords, 'LSUNGLS' targetwords, count FROM ";
         sCommandText += " unknownwordsgoogle where words in (" + sourcewordslist + ") ";

         if (!IsEmpty(languagepaircode)) {
            sCommandText += " and languagepaircode=?";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode=?";
         }
         
         sCommandText += " ) au order by sourcewords;";
         
         rsStatement = oConn.prepareStatement(sCommandText);
         p = 1;         
         if (!IsEmpty(languagepaircode)) {
            rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
         }
         if (!IsEmpty(domaincode)) {
            rsStatement.setInt(p++, db.getIntegerDB(domaincode));
         }
         
         if (!IsEmpty(languagepaircode)) {
            rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
         }
         if (!IsEmpty(domaincode)) {
            rsStatement.setInt(p++, db.getIntegerDB(domaincode));
         }
         
         oResultSet = rsStatement.executeQuery();
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }

         // Rows with a real translation take precedence over "LSUNGLS" placeholder rows
         String sourcewords = "";
         String targetwords = "";
         for (HashMap<String, Object> hashMap : alData) {
            sourcewords = hashMap.get("sourcewords") == null ? "" : hashMap.get("sourcewords").toString();
            targetwords = hashMap.get("targetwords") == null ? "" : hashMap.get("targetwords").toString();
            if (!hmUnknownWords.containsKey(sourcewords)) {
               if (targetwords.equals("LSUNGLS")) {
                  hashMap.put("targetwords", "");
               }
               hmUnknownWords.put(sourcewords, hashMap);
            }
            else if (hmUnknownWords.containsKey(sourcewords) && !targetwords.equals("LSUNGLS")) {
               hmUnknownWords.put(sourcewords, hashMap);
            }
         }
         
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (rsStatement != null) { rsStatement.close(); rsStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, rsStatement, oConn);
      }
      return hmUnknownWords;
   }
   
   public ArrayList<HashMap<String, Object>> getUnknownWords(String id, String domaincode, String sourcewords, String targetwords, String count) throws Exception  {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      Statement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " SELECT distinct id, domaincode, sourcewords, targetwords, count, ";
         sCommandText += "createddate, createdby, updateddate, updatedby ";
         sCommandText += "FROM unknownwords j where 1=1 ";
         if (!IsEmpty(id)) {
            sCommandText += " and id='" + id.replace("'", "''") + "'";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode='" + domaincode.replace("'", "''") + "'";
         }
         if (!IsEmpty(sourcewords)) {
            sCommandText += " and sourcewords='" + sourcewords.replace("'", "''") + "'";
         }
         if (!IsEmpty(targetwords)) {
            sCommandText += " and targetwords='" + targetwords.replace("'", "''") + "'";
         }
         if (!IsEmpty(count)) {
            sCommandText += " and count='" + count.replace("'", "''") + "'";
         }
         oStatement = oConn.createStatement();
         oResultSet = oStatement.executeQuery(sCommandText);
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }    
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, oStatement, oConn);
      }
      return alData;
   }
   
   public int insertUnknownWords(String domaincode, String sourcewords, String targetwords, int iCount, String userid) throws Exception {
      String sCommandText = "";
      int unknownwordsid = 0;
      Connection oConn = null;
      PreparedStatement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " insert into unknownwords (domaincode, sourcewords, ";
         sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
         sCommandText += "values (?, ";
         sCommandText += "?, ";
         sCommandText += "?, ";
         sCommandText += iCount + ", now(), ";
         
         sCommandText += "?, now(), ?)";         
         oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
         oStatement.setString(1, domaincode);
         oStatement.setString(2, sourcewords);
         oStatement.setString(3, targetwords);
         oStatement.setString(4, userid);
         oStatement.setString(5, userid);
         int output = oStatement.executeUpdate();
         if (output > -1)
         {
            ResultSet rs = oStatement.getGeneratedKeys();        
            if (rs.next()){ 
                unknownwordsid = rs.getInt(1);
            }
         }         
               
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }

      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         if (oStatement != null) try { oStatement.close(); } catch (SQLException e) {} oStatement = null;
         if (oConn != null) try { oConn.close(); } catch (SQLException e) {} oConn = null;
      }
      return unknownwordsid;
   }
   
   public int insertUnknownContext(String jobid, String context, String userid) throws Exception {
      String sCommandText = "";
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      int contextid = -1;
      Connection oConn = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = "insert into unknowncontext (jobid, context, createddate, createdby, updateddate, updatedby) ";
         sCommandText += "VALUES(?,?,now(), ?,now(), ?) ";
         rsStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
         rsStatement.setString(1, jobid);
         rsStatement.setString(2, context);
         rsStatement.setString(3, userid);
         rsStatement.setString(4, userid);
         int output = rsStatement.executeUpdate();
         if (output > -1)
         { 
            oResultSet = rsStatement.getGeneratedKeys();        
            if (oResultSet.next()){ 
                contextid = oResultSet.getInt(1);
            }
         }         
               
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (rsStatement != null) { rsStatement.close(); rsStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }

      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, rsStatement, oConn);
      }
      return contextid;
   }   



	public void 	insertUnknownWords(HashMap<String, Object> hInsertUnknownResolved) throws Exception {
		String sCommandText = "";
		Statement oStatement = null;
		Connection oConn = null;
		try {
			if ((hInsertUnknownResolved == null) || (hInsertUnknownResolved.size() == 0))
				return;
			
			int iCount = 1, iMaxSize = 0;
			sCommandText = "";
			
			// 1. lopp through the hashmap
			Iterator<Entry<String, Object>> it = hInsertUnknownResolved.entrySet().iterator();
			while (it.hasNext()) {
				// 1.1 if have data, construct command text insert into database
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();

				try {
					String sLPCode = ChkNullStrObj(sKey.split("[_]")[1]);
					String sDomainCode = ChkNullStrObj(sKey.split("[_]")[2]);
					String sUserId = ChkNullStrObj(sKey.split("[_]")[3]);

					HashMap<Long, String> hmInsertUnknownWords = (HashMap<Long, String>) hInsertUnknownResolved.get(sKey);

					String sSourceTarget = "";
					long lUnknownWordId = 0;
					iMaxSize += hmInsertUnknownWords.size();

					// 1.1.1 loop through the hmInsertUnknownWords
					for (Entry<Long, String> uData : hmInsertUnknownWords.entrySet()) {
						sSourceTarget = uData.getValue();
						if (sSourceTarget == null)
							continue;

						lUnknownWordId = uData.getKey();
						if (lUnknownWordId == 0)
							continue;

						if (sSourceTarget.length() <= 0)
							continue;
						
						String[] saSourceTarget = sSourceTarget.split("[|]");
						if (saSourceTarget.length < 3)
							continue;

						String sourcewords = saSourceTarget[0];
						String targetwords = saSourceTarget[1];
						Integer iCountTimes = Integer.valueOf(saSourceTarget[2]);

						if ( (sourcewords.length() == 0)
						  || (targetwords.length() == 0)
						  || (iCountTimes == 0) ) {
							continue;
						}

						if (iCount == 1) {
							sCommandText = " INSERT IGNORE into unknownwords (id, languagepaircode, domaincode, sourcewords, ";
							sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
							sCommandText += "values ";
						}

						if (iCount > 1)
							sCommandText += ", ";
						// id
						sCommandText += "(" + lUnknownWordId + ", ";
						// languagepaircode
						sCommandText += (IsEmpty(sLPCode) ? "null" : sLPCode) + ", ";
						// domaincode
						sCommandText += sDomainCode + ", ";
						// sourcewords
						sCommandText += "'" + sourcewords.replace("'", "''").replace("\\", "\\\\") + "', ";
						// targetwords
						sCommandText += "'" + targetwords.replace("'", "''").replace("\\", "\\\\") + "', ";
						// count
						sCommandText += iCountTimes.toString() + ", ";
						// createddate, createdby, updateddate, updatedby
						sCommandText += "now(), " + sUserId + ", now(), " + sUserId + ")";

						iCount++;
					}
				}
				catch (Exception e) {
				}
			}

			// 2. execute command text to insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
			}

			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			this.CloseConnection(null, oStatement, oConn);
		}
	}


	public void insertUnknownWords(Integer domaincode, HashMap<Long, String> hmData, String userid) throws Exception {
		this.insertUnknownWords(String.valueOf(domaincode), hmData, userid, "");
	}

	public void 	insertUnknownWords(String domaincode, HashMap<Long, String> hmData, String userid, String languagepaircode) throws Exception {
		String sCommandText = "";
		Statement oStatement = null;
		Connection oConn = null;
		try {

			if ((hmData == null) || (hmData.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database.
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();

			int iCount = 1;
			sCommandText = "";
			String sSourceTarget = "";
			long lUnknownWordId = 0;
			// 2. loop through the hmData
			for (Entry<Long, String> uData : hmData.entrySet()) {
				// 2.1 if have data, construct command text insert into database
				sSourceTarget = uData.getValue();
				if (sSourceTarget == null)
					continue;

				lUnknownWordId = uData.getKey();
				if (lUnknownWordId == 0)
					continue;

				if (sSourceTarget.length() <= 0)
					continue;

				String[] saSourceTarget = sSourceTarget.split("[|]");
				if (saSourceTarget.length < 3)
					continue;

				String sourcewords = saSourceTarget[0];
				String targetwords = saSourceTarget[1];
				Integer iCountTimes = Integer.valueOf(saSourceTarget[2]);

				if ( (sourcewords.length() == 0)
				  || (targetwords.length() == 0)
				  || (iCountTimes == 0) ) {
					continue;
				}

				if (iCount == 1) {
					sCommandText += " INSERT IGNORE into unknownwords (id, languagepaircode, domaincode, sourcewords, ";
					sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
					sCommandText += "values ";
				}

				if (iCount > 1)
					sCommandText += ", ";
				// id
				sCommandText += "(" + lUnknownWordId + ", ";
				// languagepaircode
				sCommandText += (IsEmpty(languagepaircode) ? "null" : languagepaircode) + ", ";
				// domaincode
				sCommandText += domaincode + ", ";
				// sourcewords
				sCommandText += "'" + sourcewords.replace("'", "''").replace("\\", "\\\\") + "', ";
				// targetwords
				sCommandText += "'" + targetwords.replace("'", "''").replace("\\", "\\\\") + "', ";
				// count
				sCommandText += iCountTimes.toString() + ", ";
				// createddate, createdby, updateddate, updatedby
				sCommandText += "now(), " + userid + ", now(), " + userid + ")";

				iCount++;
			}

			// 3. execute command text to insert into database
			if (sCommandText.length() > 0) {
				oStatement.executeUpdate(sCommandText);
			}

			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}
	public void 	insertUnknownWordsContext(HashMap<String, Object> hInsertContextResolved, String unknowntype) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {

			if ((hInsertContextResolved == null) || (hInsertContextResolved.size() == 0))
				return;

			int iCount = 1, iMaxSize = 0;
			sCommandText = "";
			// 1. lopp through the hashmap
			Iterator<Entry<String, Object>> it = hInsertContextResolved.entrySet().iterator();
			while (it.hasNext()) {
				// 1.1 if have data, construct command text insert into database
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();

				try {
					String sJobId   = this.ChkNullStrObj(sKey.split("[_]")[0]);
					String sUserId  = this.ChkNullStrObj(sKey.split("[_]")[2]);

					HashMap<String, String> hmContext = (HashMap<String, String>) hInsertContextResolved.get(sKey);

					String  context = "", uidList;
					for (Entry<String, String> uData : hmContext.entrySet()) {
						// 1.1.1 loop through each unknown words
						uidList = uData.getValue();
						if (uidList == null)
							continue;

						context = uData.getKey();
						if (context == null)
							continue;

						if (context.length() == 0)
							continue;

						long contextid = this.insertUnknownContext(sJobId, context, sUserId);
						if (contextid == -1)
							continue;

						if (uidList.length() <= 0)
							continue;

						String[] saUIdList = uidList.split(",");
						iMaxSize += saUIdList.length;
						for (String sUId : saUIdList) {
							if (sUId.length() == 0)
								continue;

							if (iCount == 1) {
								// 1.1.2 construct command text
								sCommandText += " insert into unknownwordscontext (unknowncontextid, unknownwordsid, ";
								sCommandText += "unknowntype, createddate, createdby, updateddate, updatedby) ";
								sCommandText += "values ";
							}

							if (iCount > 1)
								sCommandText += ", ";
							// unknowncontextid
							sCommandText += "(" + contextid + ", ";
							// unknownwordsid
							sCommandText += sUId + ", ";
							// unknowntype
							sCommandText += unknowntype + ", ";
							// createddate, createdby, updateddate, updatedby
							sCommandText += "now(), " + sUserId + ", now(), " + sUserId + ")";

							iCount++;
						}
					}
				}
				catch (Exception e) {
				}
			}

			// 1.2 execute command text to insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			this.CloseConnection(null, oStatement, oConn);
		}
	}

	public void 	insertUnknownWordsContext(String jobid, HashMap<String, String> contextList, String userid, String unknowntype) throws Exception {
		String sCommandText = "", sCommandConText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if ((contextList == null) || (contextList.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			
			String context = "", uidList;
			// 2. lopp through the Context List
			for (Entry<String, String> uData : contextList.entrySet()) {
				// 2.1 loop through each unknown words
				uidList = uData.getValue();
				if (uidList == null)
					continue;

				context = uData.getKey();

				if (context == null)
					continue;

				if (context.length() == 0)
					continue;

				long contextid = this.insertUnknownContext(jobid, context, userid);
				if (contextid == -1)
					continue;

				if (uidList.length() <= 0)
					continue;

				int iCount = 1;
				String[] saUIdList = uidList.split(",");
				sCommandText = "";
				for (String sUId : saUIdList) {
					if (sUId.length() == 0)
						continue;

					if (iCount == 1) {
						// 2.1.1 construct command text
						sCommandText += " insert into unknownwordscontext (unknowncontextid, unknownwordsid, ";
						sCommandText += "unknowntype, createddate, createdby, updateddate, updatedby) ";
						sCommandText += "values ";
					}

					if (iCount > 1)
						sCommandText += ", ";
					// unknowncontextid
					sCommandText += "(" + contextid + ", ";
					// unknownwordsid
					sCommandText += sUId + ", ";
					// unknowntype
					sCommandText += unknowntype + ", ";
					// createddate, createdby, updateddate, updatedby
					sCommandText += "now(), " + userid + ", now(), " + userid + ")";

					iCount++;
				}

					
				// 2.2 execute command text to insert into database - by context
				if (sCommandText.length() > 0) {
					oStatement.executeUpdate(sCommandText);
				}
			}

			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}
	public void 	insertUnknownWordsContext(String jobid, String domaincode, ArrayList<String> contextList, String userid) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if ((contextList == null) || (contextList.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database.
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();

			// rows are sent in batches of at most iMaxExcute per statement
			int iMaxExcute = 100, iCount = 1;

			// 3. lopp through the Context List
			for (int i = 0; i < contextList.size(); i++) {
				// 3.1 loop through each unknown words
				if (iCount == 1) {
					sCommandText = "";
					sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
					sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
					sCommandText += "values ";
				}

				String[] idcontext = contextList.get(i).split("[|]");
				sCommandText += "(" + idcontext[0] + ", ";
				sCommandText += "'" + idcontext[1].replace("'", "''").replace("\\", "\\\\") + "', ";
				sCommandText += jobid + ", 1, ";
				sCommandText += "now(), " + userid + ", now(), " + userid + ")";

				if (i != contextList.size() - 1) {
					if (iCount < iMaxExcute)
						sCommandText += ", ";
					
				}

				if (iCount == iMaxExcute) {
					iCount = 1;
					sCommandText += "; ";
					oStatement.executeUpdate(sCommandText);
					sCommandText = "";
				}
				else
					iCount++;
			}

			// 4. execute command text to insert into database
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
			}

			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}


/**
 * Each method opens its own connection from db.connectionString and closes it before returning, so
 * no connection or statement is shared between calls.
 */
	public void insertUnknownWords(
			String jobid,
			String domaincode,
			String context, 
			ArrayList<String> sourcetargetlist,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		 
		 
		try {
			/* CHECK NULL OBJECT */
			if(sourcetargetlist == null || sourcetargetlist.size()==0 ){
				throw new Exception( "source and target word not found." );  
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sourcewords = "";
			String targetwords = "";
			int unknownwordsid = 0;
			for(int i=0; i< sourcetargetlist.size(); i++){
				if(sourcetargetlist.get(i).contains("|")){
					// The -1 limit keeps trailing empty parts, so "abc|" gives source "abc" and
					// target "", which the check below then skips. Only the first two parts are
					// used: "a|b|c" saves source "a" and target "b".
					sourcewords = sourcetargetlist.get(i).split("[|]", -1)[0];
					targetwords = sourcetargetlist.get(i).split("[|]", -1)[1];
					
					// Entries with no "|" or with an empty side are skipped without error, so a
					// list may save fewer rows than it has entries.
					if( (sourcewords.length() != 0) && (targetwords.length() != 0) ){
						//SAVE UNKNOWN WORDS
						sCommandText = " insert into unknownwords (domaincode, sourcewords, ";
						sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
						sCommandText += "values (?, ?, ?, 1, now(), ?, now(), ?)";
						oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
						oStatement.setString(1, domaincode);
						oStatement.setString(2, sourcewords);
						oStatement.setString(3, targetwords);
						oStatement.setString(4, userid);
						oStatement.setString(5, userid);
						int output = oStatement.executeUpdate();
						// The context row depends on the generated key. If the driver returns no
						// key, unknownwordsid stays 0 and no context row is written for this
						// entry.
						if(output > -1){
							oResultSet = oStatement.getGeneratedKeys();
							if(oResultSet.next()){
								unknownwordsid = oResultSet.getInt(1);
							}
						}
						
						//SAVE UNKNOWN WORDS - CONTEXT
						if(unknownwordsid > 0){
							sCommandText = "";
							 sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
							sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
							sCommandText += "values (?, ?, ?, 1, now(), ?, now(), ?)";
							PreparedStatement oContextStatement = oConn.prepareStatement(sCommandText);
							try {
								oContextStatement.setInt(1, unknownwordsid);
								// String.valueOf stores a null context as the text "null", not as
								// SQL NULL.
								oContextStatement.setString(2, String.valueOf(context));
								oContextStatement.setString(3, jobid);
								oContextStatement.setString(4, userid);
								oContextStatement.setString(5, userid);
								oContextStatement.executeUpdate();
							} finally {
								oContextStatement.close();
							}
						}
						
						// Reset for each entry so that an entry without a generated key never
						// attaches its context to the previous entry's id.
						sourcewords = "";
						targetwords = "";
						unknownwordsid = 0;
						// Each entry prepares a new statement, so the previous one is closed here.
						// The finally block closes only the last one, if it is still open.
						if (oStatement != null) {
							oStatement.close();
							oStatement = null;
						}
					}
				}
			}
		} catch (Exception e) {
				// Every failure is passed to db.writeError, and the exception it returns is what
				// the caller receives.
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}

	
	/**
	 * count is added to the stored value, not assigned. Null or empty fields leave their column
	 * unchanged, and updateddate is always refreshed.
	 */
	public void updateUnknownWords(
			String id,
			String domaincode, 
			String sourcewords, 
			String targetwords,
			String count,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// Parameters are collected in the same order that their placeholders are appended, and
			// the binding loop depends on that order.
			ArrayList<String> params = new ArrayList<String>();
			sCommandText = " update unknownwords set count = count + ?";
			params.add(count);
			
			if (!IsEmpty(domaincode)) {
				sCommandText += ", domaincode = ?";
				params.add(domaincode);
			}
			
			if (!IsEmpty(sourcewords)) {
				sCommandText += ", sourcewords = ?";
				params.add(sourcewords);
			}
			
			if (!IsEmpty(targetwords)) {
				sCommandText += ", targetwords = ?";
				params.add(targetwords);
			}
			
			sCommandText += ", updateddate = now() ";
			
			if (!IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			sCommandText += " where id = ?";
			params.add(id);
			
			oStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < params.size(); i++) {
				oStatement.setString(i + 1, params.get(i));
			}
			oStatement.executeUpdate();
			
			// Each close is followed by nulling the variable so the finally block does not close
			// the same object twice.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	//Multiple records, same count added to each
	public void updateUnknownWordsCount(
			String idslist, 
			String count,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			ArrayList<String> params = new ArrayList<String>();
			sCommandText = " update unknownwords set count = count + ?";
			params.add(count);
			sCommandText += ", updateddate = now() ";
			
			if (!IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			// The -1 limit keeps empty ids: "3, 8" binds "3" and "8" after trimming, while "5,,7"
			// binds "5", "" and "7". A null list gives "in (?)" bound to null, which matches no
			// row.
			String[] ids = (idslist == null) ? new String[] { null } : idslist.split(",", -1);
			StringBuilder sbIds = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) sbIds.append(",");
				sbIds.append("?");
				params.add(ids[i] == null ? null : ids[i].trim());
			}
			sCommandText += " where id in ("+ sbIds +")";
			
			oStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < params.size(); i++) {
				oStatement.setString(i + 1, params.get(i));
			}
			oStatement.executeUpdate();
			
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	/**
	 * Each key must contain at least three "_"-separated parts, and the third part is used as the
	 * user id. Each value must be a HashMap<Long, String> of id to count to add.
	 */
	public void updateUnknownWordsCount( HashMap<String, Object> hUpdateUnknownResolved )throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		String sCommandText ="";
		 
		try {
			/* CHECK NULL OBJECT */
			if (hUpdateUnknownResolved == null || hUpdateUnknownResolved.size() == 0 ) {
				return;
			}
			
			HashMap<String, String> hmUpdateCount = new HashMap<String, String>();
			
			Iterator<Map.Entry<String, Object>> it = hUpdateUnknownResolved.entrySet().iterator();
			while (it.hasNext()) {
				
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();
				String sUserId = ChkNullStrObj(sKey.split("[_]")[2]);
				
				HashMap<Long, String> hmUpdateUnknownWords = (HashMap<Long, String>) hUpdateUnknownResolved.get(sKey);
				String sUnknownWordId = "";
				
				for (Map.Entry<Long, String> uData : hmUpdateUnknownWords.entrySet()) {
					String sCount = uData.getValue();
					if(sCount == null) continue;
					
					sUnknownWordId = String.valueOf(uData.getKey());
					// Id 0 and null counts are skipped, and empty counts are skipped below.
					if(sUnknownWordId.length() == 0 || sUnknownWordId.equals("0")) continue;
					
					if(sCount.length()>0 && sUnknownWordId.length()>0) {
						// Counts for the same id under different keys are summed, and the user id
						// of whichever key is merged last is kept. HashMap order decides which
						// user that is: for id 5, "2" and "3" become "5|user".
						if( hmUpdateCount.containsKey(sUnknownWordId) ) {
							String sOldData = hmUpdateCount.get(sUnknownWordId);
							int iCount = chkNullIntObj(sOldData.split("[|]")[0]);
							int iNew = chkNullIntObj(sCount);
							hmUpdateCount.put(sUnknownWordId, String.valueOf(iCount + iNew) + "|" + sUserId);
						} else {
							hmUpdateCount.put(sUnknownWordId, sCount + "|" + sUserId);
						}
					}
				} //END for (Map.Entry<Long, String> uData : hmUpdateUnknownWords.entrySet())
			} //END while (it.hasNext())
			
			if(hmUpdateCount==null || hmUpdateCount.size()==0) return;
			
			String sWhereId = "";
			String sCaseCount = "";
			String sCaseUser = "";
			ArrayList<String> countParams = new ArrayList<String>();
			ArrayList<String> userParams = new ArrayList<String>();
			for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {
				String sUnknownWordId = uData.getKey();
				String sCountUser = uData.getValue();
				
				String sCount = sCountUser.split("[|]")[0];
				String sUserId = sCountUser.split("[|]")[1];
				
				if(sWhereId.length()==0) {
					// Ids are written into the SQL text, not bound. They come from Long keys, so
					// they are always numeric.
					sCaseCount = ", count = CASE id WHEN " + sUnknownWordId + " THEN (count + ?) ";
					sCaseUser = ", updatedby = CASE id WHEN " + sUnknownWordId + " THEN ? ";
					sWhereId = sUnknownWordId; 
				} else {
					sCaseCount += " WHEN " + sUnknownWordId + " THEN (count + ?) ";
					sCaseUser += " WHEN " + sUnknownWordId + " THEN ? ";
					sWhereId += "," + sUnknownWordId;
				}
				countParams.add(sCount);
				userParams.add(sUserId);
			} //END for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {
			
			// Every row matched by the WHERE list has its own WHEN, so the CASEs need no ELSE.
			// Example for ids 4 and 9: "count = CASE id WHEN 4 THEN (count + ?) WHEN 9 THEN (count
			// + ?) END, updatedby = CASE id WHEN 4 THEN ? WHEN 9 THEN ? END WHERE id in (4,9)".
			if(sCaseCount.length()>0 && sCaseUser.length()>0 && sWhereId.length()>0) {
				if(sCaseCount.length()>0) sCaseCount += " END ";
				if(sCaseUser.length()>0) sCaseUser += " END ";
				
				sCommandText = "update unknownwords set updateddate = now() ";
				sCommandText += sCaseCount;
				sCommandText += sCaseUser;
				sCommandText += " WHERE id in ("+ sWhereId +") ";
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			if(sCommandText.length()>0) {
				oStatement = oConn.prepareStatement(sCommandText);
				// All count parameters are bound before all user parameters because the count CASE
				// comes first in the SQL.
				int iParam = 1;
				for (String sParam : countParams) {
					oStatement.setString(iParam++, sParam);
				}
				for (String sParam : userParams) {
					oStatement.setString(iParam++, sParam);
				}
				oStatement.executeUpdate();
			}
			
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(null, oStatement, oConn );
		}
	}
	/**
	 * A single userid is applied to every updated row. A null key fails when it is unboxed. Ids
	 * that are not positive are skipped.
	 */
	public void updateUnknownWordsCount(
			HashMap<Long, String> hmData,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			
			/* CHECK NULL OBJECT */
			if (hmData == null || hmData.size() == 0 ) {
				return;
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "";
			String sWhereId = "";
			long lUnknownWordId = 0L;
			ArrayList<String> params = new ArrayList<String>();
			for (Map.Entry<Long, String> uData : hmData.entrySet()) {
				String sCount = uData.getValue();
				if(sCount == null) continue;
				
				lUnknownWordId = uData.getKey();
				if(lUnknownWordId == 0 ) continue;
				
				if(sCount.length()>0 && lUnknownWordId>0) {
					if(sWhereId.length()==0) {
						sCommandText = "update unknownwords set updateddate = now(), count = CASE id WHEN " + String.valueOf(lUnknownWordId) + " THEN (count + ?) ";
						sWhereId = String.valueOf(lUnknownWordId); 
					} else {
						sCommandText += " WHEN " + String.valueOf(lUnknownWordId) + " THEN (count + ?) ";
						sWhereId += "," + String.valueOf(lUnknownWordId);
					}
					params.add(sCount);
				}
			}
			
			// END is added only when at least one WHEN was written. If every entry is skipped,
			// nothing is executed.
			if(sCommandText.length()>0) sCommandText += " END ";
			
			// The updatedby placeholder comes after all count placeholders, so userid is added to
			// params last.
			if(sCommandText.length()>0 && !IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			if(sCommandText.length()>0 && sWhereId.length()>0) sCommandText += " WHERE id in ("+ sWhereId +") ";
			
			if(sCommandText.length() > 0) {
				oStatement = oConn.prepareStatement(sCommandText);
				for (int i = 0; i < params.size(); i++) {
					oStatement.setString(i + 1, params.get(i));
				}
				oStatement.executeUpdate();
			}
			
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	public void updateUnknownWordsCount(
			String id, 
			String userid
			)throws Exception {
		// Adds exactly 1 to the count of one row and leaves the other columns unchanged.
		updateUnknownWords(id, null, null, null, "1", userid);
	}
	
	/**
	 * Sets count to iCount instead of incrementing it. Returns the generated id, or 0 if none is
	 * reported.
	 */
	public int insertUnknownWordsGoogle(
			String domaincode,
			String sourcewords, 
			int iCount,
			String userid
			)throws Exception {
		String sCommandText ="";
		int unknownwordsgoogleid = 0;
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
			sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
			sCommandText += "values (?, ?, ?, now(), ?, now(), ?)";
			oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
			oStatement.setString(1, domaincode);
			oStatement.setString(2, sourcewords);
			oStatement.setInt(3, iCount);
			oStatement.setString(4, userid);
			oStatement.setString(5, userid);
			int output = oStatement.executeUpdate();
			if(output > -1){
				oResultSet = oStatement.getGeneratedKeys();
				if(oResultSet.next()){
					unknownwordsgoogleid = oResultSet.getInt(1);
				}
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
		return unknownwordsgoogleid;
	}
	
	public void insertUnknownWordsGoogle(
			Integer domaincode,
			HashMap<Long, String> hmData,
			String userid
			)throws Exception {
		// A null domaincode is passed on as the text "null".
		insertUnknownWordsGoogle(String.valueOf(domaincode), hmData, userid, "");
	}
	

/**
 * Writes unknown-word rows to unknownwordsgoogle and unknownwordscontext. Each method opens and
 * closes its own DriverManager connection from db.connectionString. Any exception is passed
 * through db.writeError before being rethrown.
 */


    /**
     * Binds params to placeholders 1..n in order and returns the affected row count. The statement
     * is closed even when execution fails. The number of params must match the placeholders in the
     * SQL.
     */
    private static int runUpdate(Connection oConn, String sCommandText, Object... params) throws SQLException {
        PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
        try {
            for (int i = 0; i < params.length; i++) oPrepared.setObject(i + 1, params[i]);
            return oPrepared.executeUpdate();
        } finally {
            oPrepared.close();
        }
    }

    /**
     * Flattens a map of "_"-keyed inner maps into one INSERT IGNORE statement. It does nothing
     * when the map is null or empty.
     */
    @SuppressWarnings("rawtypes")
	public void insertUnknownWordsGoogle(HashMap<String, Object> hInsertUnknownUnResolve) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (hInsertUnknownUnResolve != null && hInsertUnknownUnResolve.size() != 0) {
                String sLPCode = "";
                String sDomainCode = "";
                String sUserId = "";
                String sKey = "";
                String sValue = "";
                String[] saSourceCount = null;
                String sourcewords = "";
                Integer iCountTimes = 0;
                int iCount = 1, iMaxSize = 0;
                sCommandText = "";
                ArrayList<Object> params = new ArrayList<Object>();
                for (Iterator<Map.Entry<String, Object>> entries = hInsertUnknownUnResolve.entrySet().iterator(); entries.hasNext(); ) {
                    Map.Entry entry = entries.next();
                    sKey = entry.getKey().toString();
                    // Any failure for this key is swallowed by the empty catch. That includes a
                    // key with fewer than four "_" parts, an inner value that is not a HashMap, or
                    // a non-numeric count. Rows already appended for the key stay in the SQL and
                    // params.
                    try {
                        // Parts 1, 2 and 3 of the "_"-split key give the language pair, domain and
                        // user, and part 0 is ignored. For example, "a_b_c_d" yields "b", "c" and
                        // "d".
                        sLPCode = ChkNullStrObj(sKey.split("[_]")[1]);
                        sDomainCode = ChkNullStrObj(sKey.split("[_]")[2]);
                        sUserId = ChkNullStrObj(sKey.split("[_]")[3]);
                        HashMap<Long, String> hmInsertUnknownGoogle = (HashMap<Long, String>) hInsertUnknownUnResolve.get(sKey);
                        long lUnknownwordsgoogleid = 0;
                        iMaxSize += hmInsertUnknownGoogle.size();
                        for (Map.Entry<Long, String> uData : hmInsertUnknownGoogle.entrySet()) {
                            sValue = uData.getValue();
                            if (sValue == null) continue;
                            lUnknownwordsgoogleid = uData.getKey();
                            if (lUnknownwordsgoogleid == 0) continue;
                            // Values have the form "words|count" and extra parts are ignored.
                            // "foo|" splits to one element because split drops trailing empty
                            // strings, so it is skipped.
                            saSourceCount = sValue.split("[|]");
                            if (saSourceCount.length < 2) continue;
                            sourcewords = saSourceCount[0];
                            // Integer.valueOf throws NumberFormatException for a non-numeric count
                            // such as "foo|x".
                            iCountTimes = Integer.valueOf(saSourceCount[1]);
                            if (sourcewords.length() == 0 || iCountTimes == 0) continue;
                            if (iCount == 1) {
                                // INSERT IGNORE skips rows whose supplied id collides with an
                                // existing key instead of failing the whole multi-row statement.
                                sCommandText += " INSERT IGNORE into unknownwordsgoogle (id, languagepaircode, domaincode, words, ";
                                sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                                sCommandText += "values ";
                            }
                            // Each row has seven placeholders, filled by the params added just
                            // below in the same order. The two now() calls are not bound.
                            if (iCount > 1) sCommandText += ", ";
                            sCommandText += "(?, ?, ?, ?, ?, now(), ?, now(), ?)";
                            params.add(lUnknownwordsgoogleid);
                            params.add(IsEmpty(sLPCode) ? null : sLPCode);
                            params.add(sDomainCode);
                            params.add(sourcewords);
                            params.add(iCountTimes);
                            params.add(sUserId);
                            params.add(sUserId);
                            iCount++;
                        }
                    } catch (Exception e) {
                    }
                }
                // The connection is opened only after every row is built. A non-empty map whose
                // entries are all skipped still connects but sends nothing.
                oConn = DriverManager.getConnection(db.connectionString);
                // setLoginTimeout is global to DriverManager. It is called after getConnection, so
                // it applies to later connection attempts, not this one.
                DriverManager.setLoginTimeout(db.connectionTimeout);
                if (sCommandText.length() > 0) {
                    runUpdate(oConn, sCommandText, params.toArray());
                }
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            // The exception returned by writeError is the one rethrown.
            e = db.writeError(e);
            throw e;
        } finally {
            CloseConnection(null, oStatement, oConn);
        }
    }

	/**
	 * Inserts every "words|count" entry of hmData that is keyed by a nonzero id, all in one INSERT
	 * IGNORE statement. Null values, zero ids, entries without "|", empty words and zero counts
	 * are skipped. A non-numeric count is not caught here and goes to writeError.
	 */
	public void insertUnknownWordsGoogle(String domaincode, HashMap<Long, String> hmData, String userid, String languagepaircode) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (hmData != null && hmData.size() != 0) {
                oConn = DriverManager.getConnection(db.connectionString);
                DriverManager.setLoginTimeout(db.connectionTimeout);
                int iCount = 1;
                sCommandText = "";
                ArrayList<Object> params = new ArrayList<Object>();
                long lUnknownwordsgoogleid = 0;
                for (Map.Entry<Long, String> uData : hmData.entrySet()) {
                    String sValue = uData.getValue();
                    if (sValue == null) continue;
                    lUnknownwordsgoogleid = uData.getKey();
                    if (lUnknownwordsgoogleid == 0) continue;
                    String[] saSourceCount = sValue.split("[|]");
                    if (saSourceCount.length < 2) continue;
                    String sourcewords = saSourceCount[0];
                    Integer iCountTimes = Integer.valueOf(saSourceCount[1]);
                    if (sourcewords.length() == 0 || iCountTimes == 0) continue;
                    if (iCount == 1) {
                        sCommandText += " INSERT IGNORE into unknownwordsgoogle (id, languagepaircode, domaincode, words, ";
                        sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                        sCommandText += "values ";
                    }
                    if (iCount > 1) sCommandText += ", ";
                    sCommandText += "(?, ?, ?, ?, ?, now(), ?, now(), ?)";
                    params.add(lUnknownwordsgoogleid);
                    params.add(IsEmpty(languagepaircode) ? null : languagepaircode);
                    params.add(domaincode);
                    params.add(sourcewords);
                    params.add(iCountTimes);
                    params.add(userid);
                    params.add(userid);
                    iCount++;
                }
                if (sCommandText.length() > 0) runUpdate(oConn, sCommandText, params.toArray());
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

	/**
	 * Inserts one unknownwordscontext row with unknowntype 2 per "id|context" entry, sending at
	 * most 200 rows per statement.
	 */
	public void insertUnknownWordsGoogleContext(String jobid, String domaincode, ArrayList<String> contextList, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (contextList != null && contextList.size() != 0) {
                oConn = DriverManager.getConnection(db.connectionString);
                DriverManager.setLoginTimeout(db.connectionTimeout);
                // For example, 450 entries run as statements of 200, 200 and 50 rows.
                int iMaxExcute = 200;
                int iCount = 1;
                ArrayList<Object> params = new ArrayList<Object>();
                for (int i = 0; i < contextList.size(); i++) {
                    if (iCount == 1) {
                        sCommandText = "";
                        sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                        sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                        sCommandText += "values ";
                        // Clearing params at the start of each batch keeps each statement's values
                        // aligned with its own placeholders, five per row.
                        params.clear();
                    }
                    // An entry without "|" throws ArrayIndexOutOfBoundsException, which goes to
                    // writeError. Batches sent earlier are not undone here.
                    String[] idcontext = contextList.get(i).split("[|]");
                    sCommandText += "(?, ";
                    params.add(idcontext[0]);
                    sCommandText += "?, ";
                    params.add(idcontext[1]);
                    sCommandText += "?, 2, ";
                    params.add(jobid);
                    sCommandText += "now(), ";
                    sCommandText += "?, now(), ";
                    sCommandText += "?)";
                    params.add(userid);
                    params.add(userid);
                    // No comma is added after the last entry overall or after the last row of a
                    // full batch.
                    if (i != (contextList.size() - 1) && (iCount < iMaxExcute)) sCommandText += ", ";
                    if (iCount == iMaxExcute) {
                        iCount = 1;
                        runUpdate(oConn, sCommandText, params.toArray());
                        // Resetting the text marks the batch as sent, so the final flush below
                        // runs only for a partial batch. With exactly 400 entries it does not run.
                        sCommandText = "";
                    } else iCount++;
                }
                if (sCommandText.length() > 0) {
                    runUpdate(oConn, sCommandText, params.toArray());
                }
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

	/**
	 * Inserts each word with the shared domain, count and user in batches of 200 rows, and the
	 * table assigns the id. An empty list returns before connecting. A null list throws
	 * NullPointerException, which goes to writeError.
	 */
	public void insertUnknownWordsGoogle(String domaincode, ArrayList<String> wordslist, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (wordslist.size() == 0) return;
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int iMaxExcute = 200;
            int iCount = 1;
            String words = "";
            ArrayList<Object> params = new ArrayList<Object>();
            for (int i = 0; i < wordslist.size(); i++) {
                if (iCount == 1) {
                    sCommandText = "";
                    sCommandText += " insert into unknownwordsgoogle (domaincode, words, ";
                    sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                    sCommandText += "values ";
                    params.clear();
                }
                words = wordslist.get(i);
                sCommandText += "(?, ?, ?, now(), ?, now(), ?)";
                params.add(domaincode);
                params.add(words);
                params.add(count);
                params.add(userid);
                params.add(userid);
                if (i != (wordslist.size() - 1) && (iCount < iMaxExcute)) sCommandText += ", ";
                if (iCount == iMaxExcute) {
                    iCount = 1;
                    runUpdate(oConn, sCommandText, params.toArray());
                    sCommandText = "";
                } else iCount++;
            }
            if (sCommandText.length() > 0) {
                runUpdate(oConn, sCommandText, params.toArray());
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

    /**
     * For each non-empty word, inserts an unknownwordsgoogle row with count 1, then links the
     * generated id to context in unknownwordscontext. A null or empty list is reported as an
     * error.
     */
    public void insertUnknownWordsGoogle(String jobid, String domaincode, String context, ArrayList<String> wordslist, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (wordslist == null || wordslist.size() == 0) throw new Exception("words not found.");
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int uwgoogleid = 0;
            String sourcewords = "";
            for (int i = 0; i < wordslist.size(); i++) {
                sourcewords = wordslist.get(i);
                if (sourcewords.length() == 0) continue;
                sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
                sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                sCommandText += "values (?, ?, 1, now(), ?, now(), ?)";
                PreparedStatement oInsert = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
                oStatement = oInsert;
                oInsert.setString(1, domaincode);
                oInsert.setString(2, sourcewords);
                oInsert.setString(3, userid);
                oInsert.setString(4, userid);
                int output = oInsert.executeUpdate();
                if (output > -1) {
                    ResultSet rs = oStatement.getGeneratedKeys();
                    // The generated key is read as an int. When none comes back the id stays 0 and
                    // no context row is written.
                    if (rs.next()) {
                        uwgoogleid = rs.getInt(1);
                    }
                }
                if (uwgoogleid > 0) {
                    sCommandText = "";
                    sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                    sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                    sCommandText += "values (?, ?, ?, 2, ";
                    sCommandText += "now(), ";
                    sCommandText += "?, now(), ";
                    sCommandText += "?)";
                    runUpdate(oConn, sCommandText, uwgoogleid, context, jobid, userid, userid);
                }
                sourcewords = "";
                // Resetting the id keeps a word whose key lookup returns nothing from being linked
                // through the previous word's id.
                uwgoogleid = 0;
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }
	
	/**
	 * This single-word form binds count as a string. It adds a context row only when a generated
	 * key is returned.
	 */
	public void insertUnknownWordsGoogle(String jobid, String domaincode, String context, String words, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int uwgoogleid = 0;
            sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
            sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
            sCommandText += "values (?, ?, ?, now(), ?, now(), ?)";
            PreparedStatement oInsert = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
            oStatement = oInsert;
            oInsert.setString(1, domaincode);
            oInsert.setString(2, words);
            oInsert.setString(3, count);
            oInsert.setString(4, userid);
            oInsert.setString(5, userid);
            int output = oInsert.executeUpdate();
            if (output > -1) {
                ResultSet rs = oStatement.getGeneratedKeys();
                if (rs.next()) {
                    uwgoogleid = rs.getInt(1);
                }
            }
            if (uwgoogleid > 0) {
                sCommandText = "";
                sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                sCommandText += "values (?, ?, ?, 2, ";
                sCommandText += "now(), ";
                sCommandText += "?, now(), ";
                sCommandText += "?)";
                runUpdate(oConn, sCommandText, uwgoogleid, context, jobid, userid, userid);
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

    /**
     * Adds count to the stored count of the row with this id. domaincode, words and updatedby
     * change only when IsEmpty reports them non-empty, and updateddate is always set.
     */
    public void updateUnknownWordsGoogle(String id, String domaincode, String words, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            ArrayList<Object> params = new ArrayList<Object>();
            // Params are added in the same order as the placeholders they fill, with id always
            // last.
            sCommandText = " update unknownwordsgoogle set count = count + ?";
            params.add(count);
            if (!IsEmpty(domaincode)) {
                sCommandText += ", domaincode = ?";
                params.add(domaincode);
            }
            if (!IsEmpty(words)) {
                sCommandText += ", words = ?";
                params.add(words);
            }
            sCommandText += ", updateddate = now() ";
            if (!IsEmpty(userid)) {
                sCommandText += ", updatedby = ?";
                params.add(userid);
            }
            sCommandText += " where id = ?";
            params.add(id);
            runUpdate(oConn, sCommandText, params.toArray());
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

	

	//We will update count for list same data of UnknownWords
	public void updateUnknownWordsGoogleCount(String idslist, String count, String userid) throws Exception {		
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			ArrayList<String> alIds = splitSqlList(idslist);
			// The count is added to the stored value, not assigned. A stored NULL count stays NULL
			// here because there is no ifnull.
			sCommandText = " update unknownwordsgoogle set count = count + ?";
			sCommandText += ", updateddate = now() ";
			if (!IsEmpty(userid))
				sCommandText += ", updatedby = ?";
			// An empty id list yields "in (null)", which matches no row, so the update is a no-op
			// rather than a syntax error.
			sCommandText += " where id in (" + sqlPlaceholders(alIds.size()) + ")";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			int p = 1;
			// Parameters are bound in the same order the SQL text was built: count, then the
			// optional user, then each id.
			oPrepared.setString(p++, count);
			if (!IsEmpty(userid)) oPrepared.setString(p++, userid);
			for (String sId : alIds) oPrepared.setString(p++, sId);
			oPrepared.executeUpdate();
			// Resources are closed and nulled on the success path, so the finally block does not
			// close them a second time.
			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			if (oStatement != null) {try { oStatement.close(); } catch (SQLException e) {} oStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	//We will update count for list Unique IDs of UnknownWords have unique different count
	public void updateUnknownWordsGoogleCount(HashMap<String, Object> hUpdateUnknownUnResolve) throws Exception {

		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			// A null or empty input returns before any connection is opened.
			if(hUpdateUnknownUnResolve == null || hUpdateUnknownUnResolve.size() == 0){
				return;
			}
			//Flatten the list of unique IDs of UnknownWords from hmUpdateUnknownGoogle, summing their counts
			HashMap<String, String> hmUpdateCount = new HashMap<String, String>();
	        Iterator<Map.Entry<String, Object>> it = hUpdateUnknownUnResolve.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();
				// Each key of the outer map must have at least three '_'-separated parts; the
				// third is taken as the user id for every count under that key.
				String sUserId = ChkNullStrObj(sKey.split("[_]")[2]);
				// Each value must be a map from UnknownWords id to a count string; any other type
				// fails here with a ClassCastException, which is rethrown through writeError.
				HashMap<Long, String> hmUpdateUnknownGoogle = (HashMap<Long, String>) hUpdateUnknownUnResolve.get(sKey);
				String sCount = "";
				String sUnknownWordGGId = "";
				String sOldData = "";
				for (Map.Entry<Long, String> uData : hmUpdateUnknownGoogle.entrySet()) {	
					sCount = uData.getValue();
					if (sCount == null)
						continue;						
					sUnknownWordGGId = ChkNullStrObj(uData.getKey());
					
					if (sUnknownWordGGId.length() == 0 || sUnknownWordGGId.equals("0") || sUnknownWordGGId.length() <= 0)
						continue;
					
					// Counts for an id that appears under several keys are summed, and the user of
					// the last entry merged wins. For example, id 42 with counts "2" and "3"
					// becomes "5|u".
					if(hmUpdateCount.containsKey(sUnknownWordGGId)){
						sOldData = hmUpdateCount.get(sUnknownWordGGId);
						int iCount = chkNullIntObj(sOldData.split("[|]")[0]);
						int iNew = chkNullIntObj(sCount);
						hmUpdateCount.put(sUnknownWordGGId, String.valueOf(iCount + iNew) + "|" + sUserId );
					}
					else{
						hmUpdateCount.put(sUnknownWordGGId, sCount + "|" + sUserId);
					}
				}
			}
			
			if(hmUpdateCount == null || hmUpdateCount.size() == 0){
				return;
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			oStatement = oConn.createStatement();	
			
			String sWhereId = "";
			String sCaseCount = "";
			String sCaseUser= "";
			String sUnknownWordGGId = "";
			String sCountUser = "";
			String sCount = "";
			String sUserId = "";
			ArrayList<String> alCountParams = new ArrayList<String>();
			ArrayList<String> alUserParams = new ArrayList<String>();
			for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {	
				sUnknownWordGGId = uData.getKey();
				sCountUser = uData.getValue();
				// Values are stored as "count|userid", so index 0 is the summed count and index 1
				// is the user id.
				sCount = sCountUser.split("[|]")[0];
				sUserId = sCountUser.split("[|]")[1];
				// The first id opens both CASE expressions and later ids only add WHEN branches.
				// The two parameter lists grow in step, one entry per id.
				if(sWhereId.length() == 0){
					// Ids are written into the SQL text as-is. They come from Long map keys, so
					// they are numeric. The count and user go in as parameters.
					sCaseCount = ", count = CASE id WHEN " + sUnknownWordGGId + " THEN (ifnull(count,0) + ?) ";
					sCaseUser = ", updatedby = CASE id WHEN " + sUnknownWordGGId + " THEN ? ";
					alCountParams.add(sCount);
					alUserParams.add(sUserId);
					sWhereId = sUnknownWordGGId;
				}
				else {					
					sCaseCount += " WHEN " + sUnknownWordGGId + " THEN (ifnull(count,0) + ?) ";
					sCaseUser += " WHEN " + sUnknownWordGGId + " THEN ? ";
					alCountParams.add(sCount);
					alUserParams.add(sUserId);
					sWhereId += "," + sUnknownWordGGId;
				}				
			}
			
			if(sCaseCount.length() > 0 && sCaseUser.length() > 0 && sWhereId.length() > 0){
				// Each CASE must be closed with END before the WHERE clause, or the statement does
				// not parse.
				if(sCaseCount.length() > 0) sCaseCount += " END ";
				if(sCaseUser.length() > 0) sCaseUser += " END ";
				sCommandText = "update unknownwordsgoogle set updateddate = now() ";
				sCommandText += sCaseCount;
				sCommandText += sCaseUser;
				sCommandText += " WHERE id in (" + sWhereId +"); ";
			}
			
			if(sCommandText.length() > 0) {
				// The plain Statement is closed before the variable is reused for the prepared
				// statement, so it is not left open.
				oStatement.close();
				PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
				oStatement = oPrepared;
				int p = 1;
				// All count parameters are bound before all user parameters because the count CASE
				// comes before the updatedby CASE in the SQL. Reordering either one misaligns the
				// values.
				for (String sValue : alCountParams) oPrepared.setString(p++, sValue);
				for (String sValue : alUserParams) oPrepared.setString(p++, sValue);
				oPrepared.executeUpdate();
			}
						
			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(null,oStatement,oConn);
		}
	}
	//We will update +1 from current count for list UnknownWords IDs
	public void updateUnknownWordsGoogleCount(HashMap<Long, String> hmData, String userid, Integer iRetryUnknownGoogle) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if(hmData == null || hmData.size() == 0){
				return;
			}
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCount = "";
			long lUnknownWordGGId = 0;
			oStatement = oConn.createStatement();	
			sCommandText = "";
			
			StringBuilder txtID = new StringBuilder();
			for (Map.Entry<Long, String> uData : hmData.entrySet()) {	
				sCount = uData.getValue();
				if (sCount == null)
					continue;
					 
				//skip words already retried more than the allowed number of times
				if(Integer.parseInt(sCount) > iRetryUnknownGoogle){
					continue;
				}
				
				lUnknownWordGGId = uData.getKey();
				if(lUnknownWordGGId == 0 ){
					continue;					
				}
								
				txtID.append(lUnknownWordGGId + ",");
			}
			String txuid=txtID.toString();	
			// Every id is appended with a trailing comma, so the last one is trimmed before the
			// list goes into "in (...)".
			if (txuid.endsWith(",")){
				txuid = txuid.substring(0, txuid.length() - 1);
			}	
			// When no id qualifies, no SQL is built and no update runs.
			if(!txuid.equals("")){
				//update count unknownwordsgoogle
				sCommandText = " update unknownwordsgoogle set count = ifnull(count,0) + 1 ";				
				sCommandText += ", updateddate = now() ";
				if (!IsEmpty(userid))
					sCommandText += ", updatedby = ?";
				sCommandText += " where id in ( "+txuid+") ; ";
			}
						
			if(sCommandText.length() > 0){				
				oStatement.close();
				PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
				oStatement = oPrepared;
				// The user id is the only placeholder in this statement, so it is always parameter
				// 1.
				if (!IsEmpty(userid)) oPrepared.setString(1, userid);
				oPrepared.executeUpdate();
			}

			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			if (oStatement != null) {try { oStatement.close(); } catch (SQLException e) {} oStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	public Boolean checkUnknownWordsGoogleExist(String domaincode, String words) throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		Boolean bExist = false;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
			 
			// "1=1" lets each optional filter be appended with "and". With both arguments empty,
			// any row in the table counts as existing.
			sCommandText = " select id from unknownwordsgoogle where 1=1 ";			
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode=?";
			if (!IsEmpty(words)) sCommandText += " and words=?";		
 
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(domaincode)) oStatement.setString(p++, domaincode);
			if (!IsEmpty(words)) oStatement.setString(p++, words);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				bExist = true;
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return bExist;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public String getUnknownWordsGoogleId(String domaincode, String words) throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sId = "";
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
			 
			sCommandText = " select id from unknownwordsgoogle where 1=1 ";			
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode=?";
			if (!IsEmpty(words)) sCommandText += " and words=?";		
 
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(domaincode)) oStatement.setString(p++, domaincode);
			if (!IsEmpty(words)) oStatement.setString(p++, words);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				// Returns the id of the first row found, or "" when none matches. Without ORDER
				// BY, which row comes first when several match is up to the database.
				sId = alData.get(0).get("id").toString();
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return sId;
		} catch (Exception e) {
			sId = "";
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogle(String domaincode, String wordslist) throws Exception {
		return getUnknownWordsGoogle(domaincode, wordslist, "");
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogle(String domaincode, String wordslist, String languagepaircode) throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement rsStatement = null;
		ResultSet oResultSet = null;
		
		try {
			// Returns an empty list without touching the database when neither the domain nor the
			// language pair is given.
			if (IsEmpty(domaincode) && IsEmpty(languagepaircode)) {
				return alData;
			}
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";

			
			sCommandText = " select distinct id, words, count, domaincode from unknownwordsgoogle ";
			sCommandText += " where 1=1";
			if (!IsEmpty(languagepaircode)) sCommandText += " and languagepaircode = ?";
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode = ?";
			// An empty word list adds no word filter, so all words of the domain or language pair
			// are returned.
			ArrayList<String> alWords = IsEmpty(wordslist) ? new ArrayList<String>() : splitSqlList(wordslist);
			if (!IsEmpty(wordslist)) sCommandText += " and words in (" + sqlPlaceholders(alWords.size()) + ")";

			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// The language pair is bound before the domain because its condition is appended to
			// the SQL first.
			if (!IsEmpty(languagepaircode)) rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
			if (!IsEmpty(domaincode)) rsStatement.setInt(p++, db.getIntegerDB(domaincode));
			for (String sWord : alWords) rsStatement.setString(p++, sWord);

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
		    while(oResultSet.next()) {
		       HashMap<String,Object> oRow = new HashMap<String, Object>();
		       for(int i=1; i<=columns; ++i)
		           oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
		       alData.add(oRow);
		   }

			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (rsStatement != null) {rsStatement.close();rsStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return alData;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,rsStatement,oConn);
		}
	}
	public Integer countUnknownWordsGoogle(String domaincode) throws Exception {
		Integer iCount=0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			 
			sCommandText = " select count(id) countrows from unknownwordsgoogle ";
			sCommandText += " where domaincode=?";
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, domaincode);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				// The count stays 0 when no row is returned.
				iCount = chkNullIntObj(alData.get(0).get("countrows"));
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return iCount;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogleLimit(String domaincode, Integer iStart, Integer iCount) throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement oStatement = null;
		
		try {			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			 
			// The first placeholder sits in the select list, so the domaincode passed in is
			// returned as a column. It is therefore bound twice, once for the select and once for
			// the WHERE.
			sCommandText = " select id, words, count, ? domaincode from unknownwordsgoogle ";
			sCommandText += " where domaincode=?";
			// The limit applies only when both values are given. It skips iStart rows and returns
			// up to iCount. For example, 20 and 10 return rows 21 to 30 of the result.
			if (!IsEmpty(iStart) && !IsEmpty(iCount)) sCommandText += " limit " + iStart + ", "	+  iCount; 			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, domaincode);
			oStatement.setString(2, domaincode);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		        
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return alData;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public Boolean isJobAlive(String jobID) throws Exception {

		Boolean bAlive = false;
		ResultSet oResultSet = null;
		String sCommandText = "";
		String statusCode = "";
		Connection oConn = null;
		PreparedStatement oStatement = null;		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// The job is alive only if an active row with statuscode 1 exists for this id. Any
			// other result returns false.
			sCommandText = " select statuscode from jobactive where statuscode=1 and id=?";
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, jobID);
			oResultSet = oStatement.executeQuery();
			if (oResultSet.next()) {
				Object oResultValue = oResultSet.getObject(1);
				if (oResultValue != null) statusCode = String.valueOf(oResultValue);
				if (statusCode.equals("1")) bAlive = true;
			}
			if (oResultSet != null) {oResultSet.close(); oResultSet = null;}
			if (oStatement != null) {oStatement.close();oStatement=null;}
			if (oConn != null) {oConn.close();oConn = null;}; 		
			return bAlive;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}
	}
	public ArrayList<HashMap<String,Object>> getJobPropertyRealtime(String jobID, String accountno, String domaincode, String projectno, String inputtext, String jobtypecode, String documenttype, String keepunknowntag, String withsentencesegmentation, String defaultruntime, String realtime, String createdby, String steptotal) throws Exception{
		// Same lookup with the five trailing string arguments passed as empty strings.
		return getJobPropertyRealtime( jobID,  accountno,  domaincode,  projectno,  inputtext,  jobtypecode,  documenttype,  keepunknowntag,  withsentencesegmentation, defaultruntime,  realtime,  createdby,  steptotal, "", "", "", "", "");
	}
	//Split a comma separated list of values (quoted or unquoted) into its single values
	private static ArrayList<String> splitSqlList(String list) {
		// Rules: commas and whitespace between items are skipped, so empty items are dropped.
		// Quoted items may contain commas. A doubled quote or a backslash escapes the next
		// character. Unquoted items are trimmed. For example, 'a''b', c ,,"d" gives [a'b, c, d].
		ArrayList<String> items = new ArrayList<String>();
		if (list == null) return items;
		int i = 0, n = list.length();
		while (i < n) {
			char c = list.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) { i++; continue; }
			StringBuilder sb = new StringBuilder();
			if (c == '\'' || c == '"') {
				i++;
				while (i < n) {
					char ch = list.charAt(i++);
					// A backslash as the very last character is dropped, because i reaches n.
					if (ch == '\\' && i < n) sb.append(list.charAt(i++));
					else if (ch == c) {
						if (i < n && list.charAt(i) == c) { sb.append(c); i++; }
						else break;
					}
					else sb.append(ch);
				}
				items.add(sb.toString());
			} else {
				while (i < n && list.charAt(i) != ',') sb.append(list.charAt(i++));
				items.add(sb.toString().trim());
			}
		}
		return items;
	}
	private static String sqlPlaceholders(int n) {
		// Returns "null" for zero or fewer items so that "in (...)" stays valid SQL and matches
		// nothing. For example, 3 gives "?,?,?".
		if (n <= 0) return "null";
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < n; i++) sb.append(",?");
		return sb.toString();
	}

	
	
	public ArrayList<HashMap<String, Object>> getJobPropertyRealtime(String jobID, String accountno, String domaincode, String projectno, String inputtext, 
			String jobtypecode, String documenttype, String keepunknowntag, String withsentencesegmentation, String defaultruntime, 
			String realtime, String createdby, String steptotal, String versionno, String capitalizeversionno, String jobFlags, String usernonbillable, String jobbillable) throws Exception {
		AtomicReference<String> oMin = new AtomicReference<>();
		AtomicReference<String> oMax = new AtomicReference<>();
		AtomicReference<String> oMinNMT = new AtomicReference<>();
		AtomicReference<String> oMaxNMT = new AtomicReference<>();
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow = new HashMap<String, Object>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			getDefaultMinMaxServer(oMin, oMax, false);
			getDefaultMinMaxServer(oMinNMT, oMaxNMT, true);
			String minLengthNMT = oReg.getLookupDataRegistry("TranslationProcessing", "minlengthnmt");
			String qualityThresholdNMT = oReg.getLookupDataRegistry("TranslationProcessing", "qualitythresholdnmt");
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");
			inputtext = db.checkSQLInjection(inputtext);
			jobFlags = db.checkSQLInjection(jobFlags);
			String sBillable = "1";
			if (!this.IsEmpty(jobbillable))  {
				sBillable = jobbillable;
			} else if (usernonbillable.equals("1") || usernonbillable.equalsIgnoreCase("true"))
				sBillable = "0";
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			if (withsentencesegmentation.equals("1")) 
	  			  withsentencesegmentation = "true";
	  		else 
	  			  withsentencesegmentation = "false";

	  		if (keepunknowntag.equals("1")) 
	  			  keepunknowntag = "true";
	  		else 
	  			  keepunknowntag = "false";
	  		
	  		sCommandText = " select distinct d.googleapikey, d.aliasdomaincode, d.aliasdomaincodenmt, ";
	  		sCommandText += jobID + " as id, " + jobtypecode + " as jobtypecode, '" +  documenttype + "' as documenttype, ";
	  	    // language from master
	  		sCommandText += "d.languagepaircode ,d.domaincode, ";
	  	    // versionno,truecase,truecasetarget,decoder timeout, alignment from specific or default version
	  		if (!this.IsEmpty(versionno)) sCommandText += versionno + " as versionno,";
	  		else sCommandText += " d.versionno as versionno,";
	  		
	  		if (!this.IsEmpty(capitalizeversionno)) sCommandText += capitalizeversionno + " as capitalizeversionno,";
	  		else sCommandText += " c.versionno as capitalizeversionno,";
	  		
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " case ifnull(es.truecasesource,0) when 0 then 'false' else 'true' end truecase,";
	  	  		sCommandText += " case ifnull(es.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
	  	  		sCommandText += " es.decodertimeout, es.alignmentmethod, es.decodertype, es.nmtdecoder, ";
	  	  		sCommandText += " case ifnull(es.reordering,0) when 0 then 'false' else 'true' end reorder,";
	  	  		sCommandText += " case ifnull(es.decompounding,0) when 0 then 'false' else 'true' end decompound,";
	  		} else {
	  			sCommandText += " case ifnull(d.truecase,0) when 0 then 'false' else 'true' end truecase,";
	  	  		sCommandText += " case ifnull(d.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
	  	  		sCommandText += " d.decodertimeout, d.alignmentmethod, d.decodertype, d.nmtdecoder, ";
	  	  		sCommandText += " case ifnull(d.reorder,0) when 0 then 'false' else 'true' end reorder,";
	  	  		sCommandText += " case ifnull(d.decompound,0) when 0 then 'false' else 'true' end decompound,";
	  		}
	  		
	  		sCommandText += " ifnull(d.externaltranslationkey1,'') externaltranslationkey1, ifnull(d.externaltranslationkey2,'') externaltranslationkey2 ";
	  		
	  		// advanced option
	  		sCommandText += " , case ifnull(d.resolveunknownwords,0) when 0 then 'false' else 'true' end resolveunknownwords ";
	  		sCommandText += " , case ifnull(d.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
	  		sCommandText += " , ifnull(d.resolveunknownwordprovider,0) resolveunknownwordprovider, ";
	  		
	  		// domain information
	  		// servers
	  		sCommandText += "ad.overrideminserver, ad.overridemaxserver, ad.overrideminservernmt, ad.overridemaxservernmt, ";
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " es.minserver domainminserver,'" + oMin.get().toString() + "' minserver, "; 
		  		sCommandText += " es.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver, "; 
		  		sCommandText += " es.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt, "; 
		  		sCommandText += " es.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt, "; 
		  		sCommandText += " es.locationsitenmt translatelocationsitenmt, "; 
		  		// min length and quality threshold
		  		sCommandText += " es.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  "; 
		  		sCommandText += " es.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
		  		// nmt biasweight
		  		sCommandText += " es.nmtbiasweight, ";
		  		// nmt hybridflag
		  		sCommandText += " case ifnull(es.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
		  		// translate location site
		  		sCommandText += " es.minmemory translateminmemory,es.locationsite translatelocationsite, ";
		  		sCommandText += " ifnull(es.serversegmentsize,0) serversegmentsize, ";
		  		// capitalize location site
		  		sCommandText += " esc.maxserver capitalizedomainmaxserver,esc.minserver capitalizedomainminserver ";
		  		sCommandText += " ,esc.minmemory capitalizeminmemory,esc.locationsite capitalizelocationsite ,ifnull(esc.serversegmentsize,0) capitalizeserversegmentsize ";
		  		// alias
		  		sCommandText += " ,esa.locationsite aliastranslatelocationsite ";
		  		sCommandText += " ,esa.maxserver aliasdomainmaxserver,esa.minserver aliasdomainminserver ";
		  		sCommandText += " ,esa.minmemory aliasminmemory, ifnull(esa.serversegmentsize,0) aliasserversegmentsize, ";
		  		// alias nmt
		  		sCommandText += " esan.locationsitenmt aliastranslatelocationsitenmt ";
		  		sCommandText += " ,esan.maxserver aliasdomainmaxservernmt,esan.minserver aliasdomainminservernmt ";
		  		sCommandText += " ,esan.minmemory aliasminmemorynmt, ifnull(esan.serversegmentsize,0) aliasserversegmentsizenmt, ";	
	  		} else {
	  			sCommandText += " d.minserver domainminserver,'" + oMin.get().toString() + "' minserver, "; 
		  		sCommandText += " d.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver, "; 
		  		sCommandText += " d.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt, "; 
		  		sCommandText += " d.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt, "; 
		  		sCommandText += " d.locationsitenmt translatelocationsitenmt, "; 
		  		
		  		// min length and quality threshold
		  		sCommandText += " d.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,"; 
		  		sCommandText += " d.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
		  		// nmt biasweight
		  		sCommandText += " d.nmtbiasweight, ";
		  		// nmt hybridflag
		  		sCommandText += " case ifnull(d.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
		  		
		  		sCommandText += " d.minmemory translateminmemory,d.locationsite translatelocationsite, ";
		  		sCommandText += " ifnull(d.serversegmentsize,0) serversegmentsize, ";
		  		// capitalize
		  		sCommandText += " c.maxserver capitalizedomainmaxserver,c.minserver capitalizedomainminserver ";
		  		sCommandText += " ,c.minmemory capitalizeminmemory,c.locationsite capitalizelocationsite ,ifnull(c.serversegmentsize,0) capitalizeserversegmentsize ";
		  		// alias
		  		sCommandText += " ,c3.locationsite aliastranslatelocationsite ";
		  		sCommandText += " ,c3.maxserver aliasdomainmaxserver,c3.minserver aliasdomainminserver ";
		  		sCommandText += " ,c3.minmemory aliasminmemory, ifnull(c3.serversegmentsize,0) aliasserversegmentsize, ";	
		  		// alias nmt
		  		sCommandText += " c4.locationsitenmt aliastranslatelocationsitenmt ";
		  		sCommandText += " ,c4.maxserver aliasdomainmaxservernmt,c4.minserver aliasdomainminservernmt ";
		  		sCommandText += " ,c4.minmemory aliasminmemorynmt, ifnull(c4.serversegmentsize,0) aliasserversegmentsizenmt, ";		
	  		}
	  		
	  		sCommandText += "case d.alttrans when 1 then 'true' else 'false' end domainalttrans, ";
	  		sCommandText += "ifnull(d.eossegmentcount,0) eossegmentcount, ";
	  		sCommandText += "d.sourcelanguagevariant, d.targetlanguagevariant, ad.billable accbillable, '" + realtime + "' as realtime,";
	  		sCommandText += "'" + createdby + "' as createdby, '" + steptotal + "' as steptotal,";
	  		
	  		sCommandText += "concat(l1.languageabbreviation,ifnull(d.sourcelanguagevariant,'')) sourcelanguage, ";
	  		sCommandText += "concat(l2.languageabbreviation,ifnull(d.targetlanguagevariant,'')) targetlanguage, ";
	  		sCommandText += accountno + " as accountno," + projectno + " as projectno,'" + inputtext + "' as inputurl, ";
	  		sCommandText += "d.capitalizecode, case ifnull(d.confidencescore,0) when 0 then 'false' else 'true' end confidencescore, ";
	  		sCommandText += "'" + keepunknowntag + "' as keepunknowntag ,'" + withsentencesegmentation + "' as withsentencesegmentation, ";
	  		sCommandText += "'" + oMin.get().toString() + "' capitalizeminserver, '" + oMax.get().toLowerCase() + "' capitalizemaxserver, ";
	  		sCommandText += "ad2.overrideminserver capitalizeoverrideminserver, ";
	  		sCommandText += "ad2.overridemaxserver capitalizeoverridemaxserver, ";
	  		sCommandText += "d.classandpropertybag, ";
	  		sCommandText += "case d.classandpropertybag when 0 then 'false' when 1 then 'false' when 2 then 'true' when 3 then 'true' end classbag,";
	  		sCommandText += "case d.classandpropertybag when 0 then 'false' when 1 then 'true' when 2 then 'false' when 3 then 'true' end propertybag,";
	  		sCommandText += "d.warningflag, ad.retranslateavailable, d.domainname, ";
	  		sCommandText += "d.customizationtype, td.accountno engineaccountno, ";
	  		sCommandText += "'" + jobFlags + "' jobflags ";
	  		if (!this.IsEmpty(jobbillable))
	  			sCommandText += ", case '" + jobbillable + "' when '1' then 'true' else 'false' end as billable ";
	  		else
	  			sCommandText += ", case '" + sBillable + "' when '0' then 'false' else (case ifnull(ad.billable,0) when 1 then 'true' else 'false' end) end as billable ";
	  		sCommandText += " from domain d ";
	  		sCommandText += " left outer join topleveldomain td on td.id=d.topleveldomainid ";
	  		sCommandText += " left outer join domain c on d.capitalizecode=c.domaincode ";
	  		sCommandText += " left outer join domain c3 on d.aliasdomaincode=c3.domaincode ";
	  		sCommandText += " left outer join domain c4 on d.aliasdomaincodenmt=c4.domaincode ";
	  		sCommandText += " left outer join accountdomain ad on ad.accountno=" +accountno ;
	  		sCommandText += " and ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";
	  		sCommandText += " left outer join accountdomain ad2 on ad2.accountno=" +accountno ;
	  		sCommandText += " and ad2.domaincode=c.domaincode  and ad2.languagepaircode=c.languagepaircode ";
	  		sCommandText += " inner join languagepair lp on d.languagepaircode=lp.languagepaircode ";
	  		sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
	  		sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
	  		sCommandText += " inner join accountuser au on au.id=" + createdby;
	  		// add version control table
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " left outer join engineassembly es on";
		  		sCommandText += " es.domaincode=d.domaincode ";
		  		if (!this.IsEmpty(versionno)) sCommandText += " and es.versionno=" + versionno;
		  		else sCommandText += " and es.versionno=d.versionno";
		  		
		  		// capitalize
		  		sCommandText += " left outer join engineassembly esc on ";
		  		sCommandText += " esc.domaincode=c.domaincode ";
		  		if (!this.IsEmpty(capitalizeversionno)) sCommandText += " and esc.versionno=" + capitalizeversionno;
		  		else sCommandText += " and esc.versionno=c.versionno";
		  		
		  		// alias
		  		sCommandText += " left outer join engineassembly esa on ";
		  		sCommandText += " esa.domaincode=c3.domaincode and esa.versionno=c3.versionno";
		  		
		  		// and nmt
		  		sCommandText += " left outer join engineassembly esan on ";
		  		sCommandText += " esan.domaincode=c4.domaincode and esan.versionno=c4.versionno";
	  		}
	  		sCommandText += " where d.domaincode=" + domaincode + "; ";
	  		
			// Get dataset
			oStatement = oConn.createStatement(); 
			oResultSet = oStatement.executeQuery(sCommandText);
			oRow = getHashData(oResultSet, jobID, oMin, oMax, oMinNMT, oMaxNMT, minLengthNMT, qualityThresholdNMT, true);
			alData.add(oRow);
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}			
		} catch (Exception ex) {
			Exception e = db.writeError(ex);
			throw e;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
		return alData;
	}

/**
 * Turns job query results into maps and updates job archive rows. oReg supplies registry lookups,
 * and db supplies connections, path helpers and error logging.
 */



	/**
	 * Walks every row of the result set but starts a new map for each one, so only the last row is
	 * returned, and with no rows the result is an empty map. Column labels are matched in lower
	 * case, and any column not handled below is copied under its label.
	 */
	private HashMap<String, Object> getHashData(ResultSet oResultSet, String jobID, AtomicReference<String> oMin,
			AtomicReference<String> oMax, AtomicReference<String> oMinNMT, AtomicReference<String> oMaxNMT,
			String minLengthNMT, String qualityThresholdNMT, boolean bRealtime) throws Exception {

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			String accountFilePath = oReg.getLookupDataRegistry("General", "AccountPath");
			String mountPath = oReg.getLookupDataRegistry("TranslationProcessing", "MountPath");
			String enable_moutn = oReg.getLookupDataRegistry("TranslationProcessing", "enable_mount");
			boolean bEnableMount = enable_moutn.equals("1");
			boolean isMount = db.checkMount(mountPath);
			// Fails only when enable_mount is "1" and the mount path is not mounted. With mounting
			// disabled, the path is combined below without the check.
			if (!isMount && bEnableMount) {
				throw new Exception("Mount Path is disconnected.");
			}
			accountFilePath = db.combine(mountPath, accountFilePath);

			String _AccountPath = accountFilePath;
			String accountno = "";
			String projectno = "";
			String domaincode = "";
			String capitalizecode = "";
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				String columnName = "";
				Object value = "";
				for (int i = 1; i <= columns; ++i) {
					columnName = oMeta.getColumnLabel(i).toLowerCase();
					value = oResultSet.getObject(i);
					if (columnName.equals("accountno")) {
						accountno = value == null ? "" : value.toString();
					}
					if (columnName.equals("projectno")) {
						projectno = value == null ? "" : value.toString();
					}
					if (columnName.equals("domaincode")) {
						domaincode = value == null ? "" : value.toString();
						// ใส่ dedicateServer , shareServer
						String jsonTX = getDedicateServer(domaincode, "0");
						oRow.put("txdedicate", jsonTX);
						// Reads accountno from the result set by name, so the share lookup works
						// even when accountno comes after domaincode in the column order.
						String _accountno = oResultSet.getObject("accountno") == null ? ""
								: oResultSet.getObject("accountno").toString();
						String jsonTxShare = getShareServer(_accountno, domaincode, "0");
						oRow.put("txshare", jsonTxShare);
						String jsonTxVDedicate = getVirtualDedicateServer(domaincode, "0");
						oRow.put("txvdedicate", jsonTxVDedicate);
					}
					if (columnName.equals("customizationtype")) {
						String customizationtype = (value == null) ? "" : value.toString();
						if (customizationtype.equals("1")) {
							oRow.put("enginetype", "1");
						} else {
							if (customizationtype.equals("0")) {
								oRow.put("enginetype", "0");
							}
						}
					}
					// enginetype is written by whichever of customizationtype and engineaccountno
					// is read later, so column order in the query matters. "2" survives only when
					// engineaccountno comes after customizationtype and matches the foundation
					// account.
					if (columnName.equals("engineaccountno")) {
						String engineaccount = (value == null) ? "" : value.toString();
						String foundationAccount = oReg.getLookupDataRegistry("General", "FoundationAccountNo");
						if (engineaccount.equals(foundationAccount)) {
							oRow.put("enginetype", "2");
						}
					}
					if (columnName.equals("capitalizecode")) {
						capitalizecode = (value == null) ? "" : value.toString();
						// ใส่ capDedicateServer , capShareServer
						String jsonCap = "";
						String jsonCapShare = "";
						String jsonVCapDedicate = "";
						// The capitalize server lookups run only for a non-empty capitalizecode.
						// Otherwise the three keys are stored as "".
						if (!capitalizecode.equals("")) {
							jsonCap = getDedicateServer(capitalizecode, "1");
							jsonVCapDedicate = getVirtualDedicateServer(capitalizecode, "1");
							String _accountno = oResultSet.getObject("accountno") == null ? ""
									: oResultSet.getObject("accountno").toString();
							jsonCapShare = getShareServer(_accountno, capitalizecode, "1");
						}
						oRow.put("capdedicate", jsonCap);
						oRow.put("capshare", jsonCapShare);
						oRow.put("capvdedicate", jsonVCapDedicate);
					}
					if (columnName.equals("inputpath") || columnName.equals("outputpath")) {
						// Prefixes the account path and then turns every separator into the host
						// platform's. For example, on Linux "/mnt/acc" and "job\in" give
						// "/mnt/acc/job/in".
						value = accountFilePath + "\\" + value;
						if (Server.isWindows()) {
							value = value.toString().replace("/", "\\");
						} else {
							value = value.toString().replace("\\", "/");
						}
						oRow.put(columnName, value);
					} else {
						if (columnName.equals("jobxml")) {
							String stopatstep = "";
							String mergeafterstop = "";
							String jobxml = (value == null) ? "" : value.toString();
							if (jobxml.length() > 0) {
								HashMap hArg = this.getArgumentToHash(jobxml);
								if (hArg != null) {
									stopatstep = (hArg.get("stopatstep") == null) ? ""
											: hArg.get("stopatstep").toString();
									mergeafterstop = (hArg.get("mergeafterstop") == null) ? ""
											: hArg.get("mergeafterstop").toString();
								}
							}
							oRow.put("stopatstep", stopatstep);
							oRow.put("mergeafterstop", mergeafterstop);
						} else {
							if (columnName.equals("jobflags")) {
								String keepunknowntag = "";
								String withsentencesegmentation = "";
								String logtranslationstep = "";
								String customusertutags = "";
								String tagsnottoprocess = "";
								String savexliff = "";
								String savetmx = "";
								String savetut = "";
								String savehtml = "";
								String savetext = "";
								String tagstoprocess = "";
								String customtudelimiter = "";
								String jobflags = (value == null) ? "" : value.toString();
								// Flags are matched on the lowered text, so the captured values
								// are lower case too. When a flag appears more than once, the last
								// occurrence wins, and an absent flag stores "".
								Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
								Matcher m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetut = m.group(2);
								}
								oRow.put("savetut", savetut);
								p = Pattern.compile("(savetmx)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetmx = m.group(2);
								}
								oRow.put("savetmx", savetmx);
								p = Pattern.compile("(savexliff)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savexliff = m.group(2);
								}
								oRow.put("savexliff", savexliff);
								p = Pattern.compile("(savehtml)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savehtml = m.group(2);
								}
								oRow.put("savehtml", savehtml);
								p = Pattern.compile("(savetext)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetext = m.group(2);
								}
								oRow.put("savetext", savetext);
								p = Pattern.compile("(keepunknowntag)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									keepunknowntag = m.group(2);
								}
								oRow.put("keepunknowntag", keepunknowntag);
								p = Pattern.compile("(withsentencesegmentation)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									withsentencesegmentation = m.group(2);
								}
								oRow.put("withsentencesegmentation", withsentencesegmentation);
								p = Pattern.compile("(logtranslationstep)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									logtranslationstep = m.group(2);
								}
								oRow.put("logtranslationstep", logtranslationstep);
								p = Pattern.compile("(customusertutags)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									customusertutags = m.group(2);
								}
								oRow.put("customusertutags", customusertutags);
								p = Pattern.compile("(tagsnottoprocess)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									tagsnottoprocess = m.group(2);
								}
								oRow.put("tagsnottoprocess", tagsnottoprocess);
								p = Pattern.compile("(tagstoprocess)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									tagstoprocess = m.group(2);
								}
								oRow.put("tagstoprocess", tagstoprocess);
								p = Pattern.compile("(customtudelimiter)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									customtudelimiter = m.group(2);
								}
								oRow.put("customtudelimiter", customtudelimiter);
							} else {
								if (columnName.equals("username")) {
									String username = (value == null) ? "" : value.toString();
									// The row gains a password entry looked up from the username
									// value.
									String password = this.getPassword(username);
									oRow.put("password", password);
									oRow.put(columnName, value);
								} else {
									oRow.put(columnName, value);
								}
							}
						}
					}
				}
				String AccountPath = _AccountPath;
				// accountno and projectno must hold integers or parseInt throws. Each is
				// zero-padded to five digits, so 42 and 7 give "00042/00007". A row without either
				// column reuses the value from the previous row, and the first row fails on the
				// empty starting value.
				String accountProject = String.format("%05d", Integer.parseInt(accountno)) + "/"
						+ String.format("%05d", Integer.parseInt(projectno));
				oRow.put("accountpath", AccountPath);
				boolean bDoSystemJS = this
						.ChkNullBoolObj(oReg.getLookupDataRegistry("TranslationProcessing", "DoSystemJavaScript"));
				String sysPath = "";
				File file = null;
				ArrayList<HashMap<String, Object>> aCustom;
				if (bRealtime) {
					aCustom = this.getCustomFileRealTime();
				} else {
					aCustom = this.getCustomFile(jobID);
				}
				for (int i = 0; i < aCustom.size(); i++) {
					HashMap<String, Object> oRow2 = aCustom.get(i);
					String filetypename = this.ChkNullStrObj(oRow2.get("jobfiletypename")).toLowerCase().trim();
					String data = this.ChkNullStrObj(oRow2.get("filename"));
					boolean runtimecustomization = this.ChkNullBoolObj(oRow2.get("runtimecustomization"));
					// The account path is only prefixed to a non-empty file name, so a missing
					// file stays "".
					if (!data.equals(""))
						data = accountFilePath + "\\" + data;
					if (Server.isWindows()) {
						data = data.toString().replace("/", "\\");
					} else {
						data = data.toString().replace("\\", "/");
					}
					String defaultName = (oRow2.get("defaultname") == null) ? "" : oRow2.get("defaultname").toString();
					if (null == defaultName || defaultName.equals(""))
						defaultName = "default";
					// tut, xliff and tmx files are applied whatever runtimecustomization says.
					// Other types are applied only when it is set.
					if (filetypename.equals("tut") || filetypename.equals("xliff") || filetypename.equals("tmx")) {
						// exist custom
						oRow = this.UpdateHashMapCustom(oRow, filetypename, data);
					} else {
						if (runtimecustomization) {
							// default file: AccountPath/accountProject/defaultName.domaincode.filetypename
							// is used only when no file of this type is set yet
							if (oRow.containsKey(filetypename) == false) {
								String _fileDefault = AccountPath + "/" + accountProject + "/" + defaultName + "."
										+ domaincode + "." + filetypename;
								if (Server.isWindows()) {
									_fileDefault = _fileDefault.replace("/", "\\");
								} else {
									_fileDefault = _fileDefault.replace("\\", "/");
								}
								file = new File(_fileDefault);
								if (file.exists()) {
									oRow = this.UpdateHashMapCustom(oRow, filetypename, _fileDefault);
								}
								// system JavaScript default file
								if (bDoSystemJS && filetypename.toLowerCase().startsWith("js")) {
									sysPath = db.combine(AccountPath,
											"JavaScript" + "/" + "default." + filetypename.toLowerCase());
									file = new File(sysPath);
									if (file.exists()) {
										oRow = this.UpdateHashMapCustom(oRow, filetypename, sysPath);
									}
								}
							}
							// The file named in the custom row is passed on after any defaults,
							// even when its name is empty.
							oRow = this.UpdateHashMapCustom(oRow, filetypename, data);
						}
					}
				}
				// MaxServer/MinServer: the override value comes first, then the domain value
				String tranlsateMaxServer = (oRow.get("maxserver") == null) ? "0" : oMax.toString();
				String tranlsateMinServer = (oRow.get("minserver") == null) ? "0" : oMin.toString();
				String tranlsateOverrideMinServer = (oRow.get("overrideminserver") == null) ? "0"
						: oRow.get("overrideminserver").toString();
				String tranlsateOverrideMaxServer = (oRow.get("overridemaxserver") == null) ? "0"
						: oRow.get("overridemaxserver").toString();
				String tranlsateDomainMaxServer = (oRow.get("domainmaxserver") == null) ? "0"
						: oRow.get("domainmaxserver").toString();
				String tranlsateDomainMinServer = (oRow.get("domainminserver") == null) ? "0"
						: oRow.get("domainminserver").toString();
				// "0" means unset. The override value wins, then the domain value, then the value
				// passed in through oMin/oMax. For example, override 0 and domain 3 give 3. When
				// the row has no minserver column at all, the fallback is "0" rather than oMin.
				if (!tranlsateOverrideMinServer.equals("0")) {
					tranlsateMinServer = tranlsateOverrideMinServer;
				} else if (!tranlsateDomainMinServer.equals("0")) {
					tranlsateMinServer = tranlsateDomainMinServer;
				}
				if (!tranlsateOverrideMaxServer.equals("0")) {
					tranlsateMaxServer = tranlsateOverrideMaxServer;
				} else if (!tranlsateDomainMaxServer.equals("0")) {
					tranlsateMaxServer = tranlsateDomainMaxServer;
				}
				oRow.remove("maxserver");
				oRow.put("maxserver", tranlsateMaxServer);
				oRow.remove("minserver");
				oRow.put("minserver", tranlsateMinServer);
				// MaxServerNMT/MinServerNMT: the override value comes first, then the domain value
				String sNMTBiasWeight = (oRow.get("nmtbiasweight") == null) ? "1" : oRow.get("nmtbiasweight").toString();
				oRow.put("nmtbiasweight", sNMTBiasWeight);
				oRow.put("nmthybridflag", this.ChkNullBoolObj(oRow.get("nmthybridflag")));
				String tranlsateMaxServerNMT = (oRow.get("maxservernmt") == null) ? "0" : oMaxNMT.toString();
				String tranlsateMinServerNMT = (oRow.get("minservernmt") == null) ? "0" : oMinNMT.toString();
				String tranlsateOverrideMinServerNMT = (oRow.get("overrideminservernmt") == null) ? "0"
						: oRow.get("overrideminservernmt").toString();
				String tranlsateOverrideMaxServerNMT = (oRow.get("overridemaxservernmt") == null) ? "0"
						: oRow.get("overridemaxservernmt").toString();
				String tranlsateDomainMaxServerNMT = (oRow.get("domainmaxservernmt") == null) ? "0"
						: oRow.get("domainmaxservernmt").toString();
				String tranlsateDomainMinServerNMT = (oRow.get("domainminservernmt") == null) ? "0"
						: oRow.get("domainminservernmt").toString();
				if (!tranlsateOverrideMinServerNMT.equals("0")) {
					tranlsateMinServerNMT = tranlsateOverrideMinServerNMT;
				} else if (!tranlsateDomainMinServerNMT.equals("0")) {
					tranlsateMinServerNMT = tranlsateDomainMinServerNMT;
				}
				if (!tranlsateOverrideMaxServerNMT.equals("0")) {
					tranlsateMaxServerNMT = tranlsateOverrideMaxServerNMT;
				} else if (!tranlsateDomainMaxServerNMT.equals("0")) {
					tranlsateMaxServerNMT = tranlsateDomainMaxServerNMT;
				}

				oRow.remove("maxservernmt");
				oRow.put("maxservernmt", tranlsateMaxServerNMT);
				oRow.remove("minservernmt");
				oRow.put("minservernmt", tranlsateMinServerNMT);
				// NMT minlengthnmt & qualitythresholdnmt
				String domainMinLengthNMT = this.ChkNullStrObj(oRow.get("domainminlengthnmt")).trim();
				if (domainMinLengthNMT.length() > 0) {
					minLengthNMT = domainMinLengthNMT;
				}
				String domainQualityThresholdNMT = this.ChkNullStrObj(oRow.get("domainqualitythresholdnmt")).trim();
				if (domainQualityThresholdNMT.length() > 0) {
					qualityThresholdNMT = domainQualityThresholdNMT;
				}
				oRow.remove("minlengthnmt");
				oRow.put("minlengthnmt", minLengthNMT);
				oRow.remove("qualitythresholdnmt");
				oRow.put("qualitythresholdnmt", qualityThresholdNMT);
				// Capitalize
				String capitalizeMaxServer = (oRow.get("capitalizemaxserver") == null) ? "0" : oMax.toString();
				String capitalizeMinServer = (oRow.get("capitalizeminserver") == null) ? "0" : oMin.toString();
				String capitalizeOverrideMinServer = (oRow.get("capitalizeoverrideminserver") == null) ? "0"
						: oRow.get("capitalizeoverrideminserver").toString();
				String capitalizeOverrideMaxServer = (oRow.get("capitalizeoverridemaxserver") == null) ? "0"
						: oRow.get("capitalizeoverridemaxserver").toString();
				String capitalizeDomainMaxServer = (oRow.get("capitalizedomainmaxserver") == null) ? "0"
						: oRow.get("capitalizedomainmaxserver").toString();
				String capitalizeDomainMinServer = (oRow.get("capitalizedomainminserver") == null) ? "0"
						: oRow.get("capitalizedomainminserver").toString();
				if (!capitalizeOverrideMinServer.equals("0")) {
					capitalizeMinServer = capitalizeOverrideMinServer;
				} else if (!capitalizeDomainMinServer.equals("0")) {
					capitalizeMinServer = capitalizeDomainMinServer;
				}
				if (!capitalizeOverrideMaxServer.equals("0")) {
					capitalizeMaxServer = capitalizeOverrideMaxServer;
				} else if (!capitalizeDomainMaxServer.equals("0")) {
					capitalizeMaxServer = capitalizeDomainMaxServer;
				}

				oRow.remove("capitalizemaxserver");
				oRow.put("capitalizemaxserver", capitalizeMaxServer);
				oRow.remove("capitalizeminserver");
				oRow.put("capitalizeminserver", capitalizeMinServer);
			}
			return oRow;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
	}

	/**
	 * jobID is a comma-separated list of ids. Each piece is trimmed and must parse as a long, so
	 * an empty or non-numeric piece throws before the update runs.
	 */
	public void updateLastDownloadDate(String jobID, String userID) throws Exception {
		String sCommandText = "";
		PreparedStatement oStatement = null;
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = sCommandText + "  UPDATE jobarchive ";
			sCommandText = sCommandText + "  SET lastdownloaddate=now(),updatedby=?  ";
			String[] aJobID = jobID.split(",");
			StringBuilder sPlaceholders = new StringBuilder();
			for (int i = 0; i < aJobID.length; i++) {
				if (i > 0) {
					sPlaceholders.append(",");
				}
				sPlaceholders.append("?");
			}
			sCommandText = sCommandText + "  WHERE id in (" + sPlaceholders.toString() + "); ";
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, userID);
			// Index 1 holds userID, so ids bind from index 2. For example, "5, 9" builds "in
			// (?,?)" with 5 at index 2 and 9 at index 3.
			for (int i = 0; i < aJobID.length; i++) {
				oStatement.setLong(i + 2, Long.parseLong(aJobID[i].trim()));
			}
			oStatement.executeUpdate();

			// Closed here on success and in finally on failure. Nulling the references keeps
			// finally from closing them a second time.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {
				}

				oStatement = null;
			}

			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {
				}

				oConn = null;
			}
		}
	}

	/**
	 * Returns the high 64 bits of a random UUID, negated when negative. On any failure the error
	 * is logged and 0 is returned.
	 */
	private Long getUUID()
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {
		long lUUID = 0L;
		try {
			UUID myuuid = UUID.randomUUID();
			lUUID = myuuid.getMostSignificantBits();
			if (lUUID < 0) {
				lUUID = lUUID * -1;
			}
		} catch (Exception e) {
			db.writeError(e);
			lUUID = 0L;
		}
		return lUUID;
	}

/**
 * Lookups against the domain and dedicated-server tables. Each method opens its own connection
 * from db.connectionString and gives it up before returning, so no connection is shared between
 * calls.
 */
	/**
	 * Must be set before getDedicateServer or getVirtualDedicateServer runs, since both read the
	 * resource-manager server name through it.
	 */
	/**
	 * Must be set before any method runs, since every method reads its connection settings from it
	 * and routes errors through it.
	 */

	/**
	 * Returns the first matching domain row as a map keyed by lowercased column label, or null
	 * when no row matches. The query has no ORDER BY, so with several matches the database decides
	 * which row comes first.
	 */
	public HashMap<String, Object> getDomainVersion(String domainCode, String languagePairCode,
			String sourceLanguageVariant, String targetLanguageVariant) throws Exception {
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		HashMap<String, Object> oDomainVersion = null;

		String sCommandText = "";
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " SELECT domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant, versionno, capitalizecode ";
			sCommandText = sCommandText + " FROM domain ";
			sCommandText = sCommandText + " Where domaincode=? AND languagepaircode=?";
			// An empty variant matches rows where the column is null or the empty string, and adds
			// no placeholder.
			if (!IsEmpty(sourceLanguageVariant))
				sCommandText = sCommandText + " and sourcelanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (sourcelanguagevariant is null or sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetLanguageVariant))
				sCommandText = sCommandText + " and targetlanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (targetlanguagevariant is null or targetlanguagevariant = '') ";
			}
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Placeholders are bound in the same order the clauses were appended. A clause added
			// above needs its bind added here at the same position.
			rsStatement.setInt(p++, db.getIntegerDB(domainCode));
			rsStatement.setInt(p++, db.getIntegerDB(languagePairCode));
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			if ((al != null) && (al.size() > 0)) {
				oDomainVersion = al.get(0);
			}
			// Handles are closed and set to null here so that the finally call only acts on what
			// an exception left open.
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return oDomainVersion;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Returns every matching row as a map keyed by lowercased column label. The list may be empty
	 * but is never null.
	 */
	public ArrayList<HashMap<String, Object>> getCapitalizeVersion(String capitalizeCode,
			String sourceLanguageVariant, String targetLanguageVariant, String versionNo, String engineStatus)
			throws Exception {
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct d.domaincode, d.sourcelanguagevariant, d.targetlanguagevariant,";
			sCommandText = sCommandText + " d.versionno defaultversion, sdv.versionno, sdv.subdomainversionstatuscode ";
			sCommandText = sCommandText + " FROM domain d ";
			// engineStatus is put into the SQL text, so only a plain list of status codes is accepted
			if (!IsEmpty(engineStatus) && engineStatus.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*"))
				sCommandText = sCommandText
						+ " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode in ("
						+ engineStatus + ",7) ";
			else {
				// Without a usable status list, only status 7 is joined. With one, status 7 is
				// still appended, e.g. "3, 5" gives "in (3, 5,7)".
				sCommandText = sCommandText
						+ " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode=7 ";
			}
			sCommandText = sCommandText
					+ " Where d.disabled=0 and d.enginetype=1 and d.tempflag=0 ";
			sCommandText = sCommandText + " and d.domaincode=? ";
			if (!IsEmpty(versionNo)) {
				sCommandText = sCommandText + " and sdv.versionno=? ";
			}
			if (!IsEmpty(sourceLanguageVariant))
				sCommandText = sCommandText + " and d.sourcelanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetLanguageVariant))
				sCommandText = sCommandText + " and d.targetlanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (d.targetlanguagevariant is null or d.targetlanguagevariant = '') ";
			}
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Binds follow clause order: domain code, then the optional version, then the variants
			// that are not empty.
			rsStatement.setInt(p++, db.getIntegerDB(capitalizeCode));
			// versionNo is bound as a string, unlike the integer domain code.
			if (!IsEmpty(versionNo))
				rsStatement.setString(p++, versionNo);
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return al;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Returns a JSON object with one entry per distinct server IP, each holding the IP and its
	 * comma-joined ports, or "" when nothing matches.
	 */
	public String getDedicateServer(String domainCode, String enginetype) throws Exception {
		String jsonOutput = "";
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		StringBuilder sql = new StringBuilder();
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// The registry value selects the machine whose servers are dedicated to this domain.
			String rmServerName = this.oReg.getLookupDataRegistry("ResourceManager", "RMServerName");

			sql.append(" SELECT a.domaincode,t.serverip,t.translationport,t.managementport ");
			sql.append(" FROM accountdomaindedicated ad ");
			sql.append(" inner join accountdomain a on ad.accountdomainid=a.id ");
			sql.append(" inner join translateserver t on t.id=ad.translateserverid ");
			sql.append(" where t.allocatedmachine=? ");
			sql.append(" and t.servertype=1 ");
			sql.append(" and t.disabled=0 ");
			sql.append(" and t.enginetype=? ");
			sql.append(" and a.domaincode=? ");

			rsStatement = oConn.prepareStatement(sql.toString());
			int p = 1;
			rsStatement.setString(p++, rmServerName);
			rsStatement.setString(p++, enginetype);
			rsStatement.setString(p++, domainCode);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			Hashtable hTPort = new Hashtable();
			Hashtable hMPort = new Hashtable();
			for (HashMap<String, Object> hashMap : al) {
				// Null columns become "", so rows without an IP are grouped under the key "".
				String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
				String translationport = hashMap.get("translationport") == null ? ""
						: hashMap.get("translationport").toString();
				String managementport = hashMap.get("managementport") == null ? ""
						: hashMap.get("managementport").toString();
				// Rows sharing a server IP are merged by joining their ports with commas in row
				// order. For example, two rows for one IP with translation ports 5001 and 5011
				// give "5001,5011".
				if (!hTPort.containsKey(serverip)) {
					hTPort.put(serverip, translationport);
				} else {
					String _translationport = hTPort.get(serverip).toString();
					_translationport = _translationport + "," + translationport;
					hTPort.put(serverip, _translationport);
				}
				if (!hMPort.containsKey(serverip)) {
					hMPort.put(serverip, managementport);
				} else {
					String _managementport = hMPort.get(serverip).toString();
					_managementport = _managementport + "," + managementport;
					hMPort.put(serverip, _managementport);
				}
			}

			HashMap<String, Object> mapOutput = new HashMap();
			Set<String> keys = hMPort.keySet();
			Integer index = Integer.valueOf(0);
			// Keys are numbered serverip1, serverip2 and so on in Hashtable iteration order, which
			// need not follow the query order.
			for (String key : keys) {
				index = Integer.valueOf(index.intValue() + 1);
				String serverip = key;
				String managementport = hMPort.get(serverip).toString();
				String translationport = hTPort.get(serverip).toString();
				HashMap<String, Object> mapDetail = new HashMap();
				mapDetail.put("translationport", translationport);
				mapDetail.put("managementport", managementport);
				mapDetail.put("serverip", serverip);
				mapOutput.put("serverip" + index.toString(), mapDetail);
			}
			JSONObject jsonObject = new JSONObject(mapOutput);
			jsonOutput = jsonObject.toString();
			// An empty result is reported as "" rather than "{}".
			if (jsonOutput.equals("{}")) {
				jsonOutput = "";
			}
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return jsonOutput;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Same output shape as getDedicateServer, but it looks up servertype 2 on a machine name
	 * suffixed by engine type. When no row matches, it falls back to one generated server.
	 */
	public String getVirtualDedicateServer(String domainCode, String enginetype) throws Exception {
		String jsonOutput = "";
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		StringBuilder sql = new StringBuilder();
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String rmServerName = this.oReg.getLookupDataRegistry("ResourceManager", "RMServerName");
			// enginetype must not be null. "0" appends ".realtime" and "1" appends
			// ".realtime.cap"; any other value leaves the name unchanged.
			if (enginetype.equals("0"))
				rmServerName = rmServerName + ".realtime";
			else if (enginetype.equals("1")) {
				rmServerName = rmServerName + ".realtime.cap";
			}
			sql.append(" SELECT a.domaincode,t.serverip,t.translationport,t.managementport ");
			sql.append(" FROM accountdomaindedicated ad ");
			sql.append(" inner join accountdomain a on ad.accountdomainid=a.id ");
			sql.append(" inner join translateserver t on t.id=ad.translateserverid ");
			sql.append(" where t.allocatedmachine=? ");
			sql.append(" and t.servertype=2 ");
			sql.append(" and t.enginetype=? ");
			sql.append(" and a.domaincode=? ");

			rsStatement = oConn.prepareStatement(sql.toString());
			int p = 1;
			rsStatement.setString(p++, rmServerName);
			rsStatement.setString(p++, enginetype);
			rsStatement.setString(p++, domainCode);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			// No virtual server assigned: fall back to a generated server name with default ports
			if (al.size() == 0) {
				UUID myuuid = UUID.randomUUID();
				Long highbits = Long.valueOf(myuuid.getMostSignificantBits());
				// Negative high bits are flipped to their positive counterpart before the name is
				// built.
				if (highbits.longValue() < 0L) {
					highbits = Long.valueOf(highbits.longValue() * -1L);
				}
				String nextid = highbits.toString();
				String servername = "server" + nextid;
				String translationport = "5001";
				String managementport = "5002";

				// The generated row has no domaincode; only serverip and the two ports are read
				// below.
				HashMap<String, Object> oRow = new HashMap();
				oRow.put("serverip", servername);
				oRow.put("translationport", translationport);
				oRow.put("managementport", managementport);
				al.add(oRow);
			}

			Hashtable hTPort = new Hashtable();
			Hashtable hMPort = new Hashtable();
			for (HashMap<String, Object> hashMap : al) {
				String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
				String translationport = hashMap.get("translationport") == null ? ""
						: hashMap.get("translationport").toString();
				String managementport = hashMap.get("managementport") == null ? ""
						: hashMap.get("managementport").toString();
				if (!hTPort.containsKey(serverip)) {
					hTPort.put(serverip, translationport);
				} else {
					String _translationport = hTPort.get(serverip).toString();
					_translationport = _translationport + "," + translationport;
					hTPort.put(serverip, _translationport);
				}
				if (!hMPort.containsKey(serverip)) {
					hMPort.put(serverip, managementport);
				} else {
					String _managementport = hMPort.get(serverip).toString();
					_managementport = _managementport + "," + managementport;
					hMPort.put(serverip, _managementport);
				}
			}

			HashMap<String, Object> mapOutput = new HashMap();
			Set<String> keys = hMPort.keySet();
			Integer index = Integer.valueOf(0);
			for (String key : keys) {
				index = Integer.valueOf(index.intValue() + 1);
				String serverip = key;
				String managementport = hMPort.get(serverip).toString();
				String translationport = hTPort.get(serverip).toString();
				HashMap<String, Object> mapDetail = new HashMap();
				mapDetail.put("translationport", translationport);
				mapDetail.put("managementport", managementport);
				mapDetail.put("serverip", serverip);
				mapOutput.put("serverip" + index.toString(), mapDetail);
			}
			JSONObject jsonObject = new JSONObject(mapOutput);
			jsonOutput = jsonObject.toString();
			if (jsonOutput.equals("{}")) {
				jsonOutput = "";
			}
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			return jsonOutput;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}



    @SuppressWarnings("null")
    public String submitJob(String accountNo, String projectNo, String jobTypeCode, String jobFlags,
                            String inputFileName, String inputFilePath, String outputFileName, String outputFilePath, String userId,
                            String languagePairCode, String sourceLanguageVarient, String targetLanguageVarient,
                            String domainCode, String domainVersionNo, String capitalizeVersionNo, String jobXML)
            throws Exception {
        PreparedStatement rsStatement = null;
        Connection oConn = null;
        boolean error = false;
        try {
            String id = "-1";
            if (this._application != null ) {
                synchronized (this._application) {
                    id = String.valueOf(getCounterConfigAndUpdate("jobid"));
                }
            } else {
                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            } if (id.equals("-1")) {
                throw new Exception("Cannot get jobid in counter config table");
            }
            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String sCommandText = "";

            oConn.setAutoCommit(false);

            if (!IsEmpty(inputFileName)) {
                inputFileName = this.db.checkSQLInjection(inputFileName);
            }
            if (!IsEmpty(inputFilePath)) {
                inputFilePath = this.db.checkSQLInjection(inputFilePath);
            }
            if (!IsEmpty(outputFileName)) {
                outputFileName = this.db.checkSQLInjection(outputFileName);
            }
            if (!IsEmpty(outputFilePath)) {
                outputFilePath = this.db.checkSQLInjection(outputFilePath);
            }
            sCommandText = sCommandText + " insert into job(id,jobtypecode,statuscode,jobflags,accountno,projectno";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",inputfilename";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",outputfilename";
            }
            sCommandText = sCommandText
                    + ",languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + ", domaincode ";
            }
            if (!IsEmpty(domainVersionNo)) {
                sCommandText = sCommandText + ", versionno ";
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                sCommandText = sCommandText + ", capitalizeversionno ";
            }
            sCommandText = sCommandText + ",createddate,createdby,updateddate,updatedby) ";
            sCommandText = sCommandText + "values (?,?,0,?,?,?";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",?";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",?";
            }
            sCommandText = sCommandText + ",?,?,?,?";
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + ",? ";
            }
            if (!IsEmpty(domainVersionNo)) {
                sCommandText = sCommandText + ",? ";
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                sCommandText = sCommandText + ",? ";
            }
            sCommandText = sCommandText + ",now(),?,now(),?)";

            sCommandText = this.db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);
            int p = 1;
            rsStatement.setInt(p++, Integer.parseInt(id));
            rsStatement.setInt(p++, Integer.parseInt(jobTypeCode));
            rsStatement.setString(p++, this.db.checkSQLInjection(jobFlags));
            rsStatement.setInt(p++, Integer.parseInt(accountNo));
            rsStatement.setInt(p++, Integer.parseInt(projectNo));
            if (!IsEmpty(inputFileName)) {
                rsStatement.setString(p++, inputFileName);
            }
            if (!IsEmpty(outputFileName)) {
                rsStatement.setString(p++, outputFileName);
            }
            if (!IsEmpty(languagePairCode))
                rsStatement.setInt(p++, Integer.parseInt(languagePairCode));
            else {
                rsStatement.setInt(p++, 0);
            }
            if (!IsEmpty(sourceLanguageVarient))
                rsStatement.setString(p++, sourceLanguageVarient);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(targetLanguageVarient))
                rsStatement.setString(p++, targetLanguageVarient);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(jobXML))
                rsStatement.setString(p++, jobXML);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.parseInt(domainCode));
            }
            if (!IsEmpty(domainVersionNo)) {
                rsStatement.setInt(p++, Integer.parseInt(domainVersionNo));
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                rsStatement.setInt(p++, Integer.parseInt(capitalizeVersionNo));
            }
            rsStatement.setInt(p++, Integer.parseInt(userId));
            rsStatement.setInt(p++, Integer.parseInt(userId));
            rsStatement.executeUpdate();

            if (!IsEmpty(inputFilePath)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(?,1,1,?,now());";
                sCommandText = this.db.prepareQuery(sCommandText);
                rsStatement = oConn.prepareStatement(sCommandText);
                rsStatement.setInt(1, Integer.parseInt(id));
                rsStatement.setString(2, inputFilePath);
                rsStatement.executeUpdate();
            }
            if (!IsEmpty(outputFilePath)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(?,2,1,?,now());";
                sCommandText = this.db.prepareQuery(sCommandText);
                rsStatement = oConn.prepareStatement(sCommandText);
                rsStatement.setInt(1, Integer.parseInt(id));
                rsStatement.setString(2, outputFilePath);
                rsStatement.executeUpdate();
            }

            oConn.commit();
            error = false;

            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return id;
        } catch (Exception ex) {
            System.out.println("submitQueue Error=" + ex.toString());
            error = true;
            throw ex;
        } finally {
            if (error && oConn != null) {
                oConn.rollback();
            }
            if (rsStatement != null) {
                try {
                    rsStatement.close();
                } catch (SQLException e) {
                }
                rsStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException e) {
                }
                oConn = null;
            }
        }
    }

    public String jobRetranslateTools(String parentJobID, String uesrID, String comment, String statuscode,
                                      String inputFileName, String inputFilePath, String outputFileName, String outputFilePath)
            throws Exception {
        boolean error = false;
        Connection oConn = null;
        Statement oStatement = null;
        try {
            String id = String.valueOf(getCounterConfigAndUpdate("jobid"));

            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String sCommandText = "";

            oConn.setAutoCommit(false);
            oStatement = oConn.createStatement();
            if (!IsEmpty(inputFileName)) {
                inputFileName = this.db.checkSQLInjection(inputFileName);
            }
            if (!IsEmpty(inputFilePath)) {
                inputFilePath = this.db.checkSQLInjection(inputFilePath);
            }
            if (!IsEmpty(outputFileName)) {
                outputFileName = this.db.checkSQLInjection(outputFileName);
            }
            if (!IsEmpty(outputFilePath)) {
                outputFilePath = this.db.checkSQLInjection(outputFilePath);
            }
            comment = this.db.checkSQLInjection(comment);

            sCommandText = "";
            sCommandText = sCommandText
                    + " insert into job(id,jobtypecode,statuscode,retranslateparentid,jobflags,";
            sCommandText = sCommandText
                    + " accountno,projectno,languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            sCommandText = sCommandText + ",inputfilename,outputfilename";
            sCommandText = sCommandText
                    + " ,domaincode,versionno,capitalizeversionno";
            sCommandText = sCommandText
                    + " ,createddate,createdby,updateddate,updatedby)";
            sCommandText = sCommandText + " select " + id
                    + ",jobtypecode,0,?,jobflags";
            sCommandText = sCommandText
                    + " ,accountno,projectno,languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",?";
            } else {
                sCommandText = sCommandText + ",inputfilename";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",?";
            } else {
                sCommandText = sCommandText + ",outputfilename";
            }
            sCommandText = sCommandText
                    + ", domaincode,versionno,capitalizeversionno";
            sCommandText = sCommandText + ",now(),?,now(),?";
            sCommandText = sCommandText + " from jobarchive where id=?; ";

            // parent job id, file names and user id are bound as parameters
            PreparedStatement jobStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
            int p = 1;
            jobStatement.setString(p++, parentJobID);
            if (!IsEmpty(inputFileName)) {
                jobStatement.setString(p++, inputFileName);
            }
            if (!IsEmpty(outputFileName)) {
                jobStatement.setString(p++, outputFileName);
            }
            jobStatement.setString(p++, uesrID);
            jobStatement.setString(p++, uesrID);
            jobStatement.setString(p++, parentJobID);
            jobStatement.executeUpdate();
            ResultSet rs = jobStatement.getGeneratedKeys();
            Integer iId = -1;
            while (rs.next()) {
                iId = Integer.valueOf(rs.getInt(1));
            }
            id = iId.toString();


            if (id.equals("-1")) {
                throw new Exception(
                        "Job could not be rerun because some errors occured.");
            }
            sCommandText = "";
            sCommandText = sCommandText + " update jobarchive "
                    + "set retranslatecount=ifnull(retranslatecount,0)+1 "
                    + "where id=?;  ";
            PreparedStatement updStatement = oConn.prepareStatement(sCommandText);
            updStatement.setString(1, parentJobID);
            updStatement.executeUpdate();
            updStatement.close();

            if ((inputFilePath != null) && (inputFilePath.length() > 0)) {
                sCommandText = "";
                sCommandText = sCommandText + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
                sCommandText = sCommandText + " values(" + id + ",1,1,?,now() ,?);";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, inputFilePath);
                fileStatement.setString(2, comment);
                fileStatement.executeUpdate();
                fileStatement.close();
            } else {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                sCommandText = sCommandText
                        + " select " + id
                        + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid=?"
                        + " and jobfiletypecode=1 and fileseq=1";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, parentJobID);
                fileStatement.executeUpdate();
                fileStatement.close();
            }
            if ((outputFilePath != null) && (outputFilePath.length() > 0)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(" + id + ",2,1,?,now() );";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, outputFilePath);
                fileStatement.executeUpdate();
                fileStatement.close();
            } else {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                sCommandText = sCommandText
                        + " select " + id
                        + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid=?"
                        + " and jobfiletypecode=2 and fileseq=1";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, parentJobID);
                fileStatement.executeUpdate();
                fileStatement.close();
            }
            oConn.commit();

            error = false;
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return id;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            error = true;
            throw e1;
        } finally {
            if (error && oConn != null) {
                oConn.rollback();
            }
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException e) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException e) {
                }
                oConn = null;
            }
        }
    }

    public String getShareServer(String accountno, String domainCode, String enginetype)
            throws Exception {
        String jsonOutput = "";
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        StringBuilder sql = new StringBuilder();
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        Connection oConn = null;
        try {

            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String rmServerName = this.oReg.getLookupDataRegistry(
                    "ResourceManager", "RMServerName");


            sql.append(" SELECT d.locationsite ");
            sql.append(" FROM domain d ");
            sql.append(" where 1=1 ");
            sql.append(" and d.domaincode=? ");

            rsStatement = oConn.prepareStatement(sql.toString());
            int p = 1;
            rsStatement.setString(p++, domainCode);

            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
                            oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            String locationsite="";
            for (HashMap hashMap : alData) {
                locationsite = hashMap.get("locationsite") == null ? "" : hashMap.get("locationsite").toString();
                locationsite = "'" + locationsite + "'";
                locationsite = locationsite.replace(",", "','");
            }
            rsStatement = null;
            if(locationsite.equals("")){locationsite="''";}

            alData = new ArrayList<>();
            sql = new StringBuilder();
            sql.append(" SELECT t.serverip,t.translationport,t.managementport ");
            sql.append(" FROM translateserver t ");
            sql.append(" where servertype=0 and disabled=0 and enginetype=? ");
            sql.append(" and serverip in (" + locationsite + ") ");
            sql.append(" and allocatedmachine='" + rmServerName + "' ");

            rsStatement = oConn.prepareStatement(sql.toString());
            rsStatement.setString(1, enginetype);
            oResultSet = rsStatement.executeQuery();
            oMeta = oResultSet.getMetaData();
            columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
                            oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            Hashtable hTPort = new Hashtable();
            Hashtable hMPort = new Hashtable();
            for (HashMap hashMap : alData) {
                String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
                String translationport = hashMap.get("translationport") == null ? "" : hashMap.get("translationport").toString();
                String managementport = hashMap.get("managementport") == null ? "" : hashMap.get("managementport").toString();
                if (!hTPort.containsKey(serverip)) {
                    hTPort.put(serverip, translationport);
                } else {
                    String _translationport = hTPort.get(serverip).toString();
                    _translationport += ","+translationport;
                    hTPort.put(serverip, _translationport);
                }
                if (!hMPort.containsKey(serverip)) {
                    hMPort.put(serverip, managementport);
                } else {
                    String _managementport = hMPort.get(serverip).toString();
                    _managementport += ","+managementport;
                    hMPort.put(serverip, _managementport);
                }
            }

            HashMap<String, Object> mapOutput = new HashMap();
            Set<String> keys = hMPort.keySet();
            Integer index=0;
            for (String key : keys) {
                index ++;
                String serverip = key;
                String managementport = hMPort.get(serverip).toString();
                String translationport = hTPort.get(serverip).toString();

                HashMap<String, Object> mapDetail = new HashMap<String, Object>();
                mapDetail.put("translationport",translationport);
                mapDetail.put("managementport",managementport);
                mapDetail.put("serverip",serverip);

                mapOutput.put("serverip"+index.toString(),mapDetail);
            }

            JSONObject jsonObject = new JSONObject(mapOutput);
            jsonOutput = jsonObject.toString();


            if (jsonOutput.equals("{}")) {jsonOutput="";}

            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }

            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }

            return jsonOutput;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            throw e1;
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }




/*
 * Database query methods for translation servers, unknown words, accounts, domains and jobs.
 */

  /**
   * Used only by getAccountDomain.
   */
  
  /**
   * Supplies the foundation account number to getFoundationDomain.
   */
  /**
   * Supplies the connection string, login timeout, query helpers and error logging for every
   * method.
   */
  

  
  /**
   * Returns the next translateserver id as a string, "1" when the table has no ids.
   */
  private String getMaxTranslateServerID() throws Exception
  {
    ResultSet oResultSet = null;
    String sCommandText = "";
    String nextid = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;
    java.sql.Statement oStatement = null;
    
    
    try
    { 
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);
  
      // MAX with no GROUP BY always yields one row; on an empty table it is NULL, and line 65
      // turns that into "1". With ids 3 and 7 the result is "8".
      sCommandText+=" select max( ifnull( id,0) )+1  nextid from  translateserver ";

      oStatement = oConn.createStatement();
      oResultSet = oStatement.executeQuery(sCommandText);

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) 
      {
        HashMap<String, Object> oRow = new HashMap<String, Object>(); 
        for(int i=1; i<=columns; ++i) 
        {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        } 
        alData.add(oRow); 
      }
      if (alData.size() != 0)
      {
        String id = "";
        for (int i = 0; i < alData.size(); i++)
        {
          HashMap<String, Object> oRow = alData.get(i);
          nextid =  oRow.get("nextid")==null?"1":oRow.get("nextid").toString();
        }

        // Each resource is closed and nulled here so the finally block skips it; on an exception
        // the finally block closes whatever is still open.
        if (oResultSet != null)
        {
          oResultSet.close();
          oResultSet = null;
        }
        if (oStatement != null)
        {
          oStatement.close();
          oStatement = null;
        }
        if (oConn != null)
        {
          oConn.close();
          oConn = null;
        } 
        if (nextid.equals("")){nextid = "1";}
        return nextid;
      }
      return "";
    }
    catch (Exception e)
    {
      // The exception returned by db.writeError is the one rethrown to the caller.
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }    
  }
  
  /**
   * Maps each word to its count as a string, across all domains when domaincode is empty. A null
   * word is stored under the empty-string key.
   */
  public HashMap getUnknownWordsGoogleWithCount(String domaincode) throws Exception{
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    
    Connection oConn = null;
    PreparedStatement oStatement = null;
    ResultSet oResultSet = null;
    HashMap table = new HashMap();
    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      String sCommandText = "";
      sCommandText =
      " SELECT distinct words,count FROM unknownwordsgoogle u where 1=1 ";
      if (!IsEmpty(domaincode))
      {
        sCommandText += " and domaincode=?";
      }
      
      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(domaincode))
      {
        oStatement.setString(1, domaincode);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      
      for (HashMap<String,Object> obj:alData){
        String words = obj.get("words")==null?"":obj.get("words").toString();
        String count = obj.get("count")==null?"":obj.get("count").toString();
        // Several rows can share a word with different counts because DISTINCT covers both
        // columns. The first row wins, and with no ORDER BY the database decides which one that
        // is.
        if (!table.containsKey(words)){
          table.put(words, count);
        }
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (oStatement != null)
      {
        oStatement.close();
        oStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }

    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return table;
  }
  
  
  /**
   * Maps each word to "id|count", across all domains when domaincode is empty. The first row per
   * word is kept.
   */
  public HashMap<String,String> getUnknownWordsGoogleByDomain(String domaincode) throws Exception{
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    
    Connection oConn = null;
    PreparedStatement oStatement = null;
    ResultSet oResultSet = null;
    HashMap<String,String> table = new HashMap<String,String>();
    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      String sCommandText = "";
      sCommandText =
      " SELECT distinct id,words,count FROM unknownwordsgoogle u where 1=1 ";
      if (!IsEmpty(domaincode))
      {
        sCommandText += " and domaincode=?";
      }
      
      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(domaincode))
      {
        oStatement.setString(1, domaincode);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      
      for (HashMap<String,Object> obj:alData){
        String id = obj.get("id")==null?"":obj.get("id").toString();
        String words = obj.get("words")==null?"":obj.get("words").toString();
        String count = obj.get("count")==null?"":obj.get("count").toString();
        if (!table.containsKey(words)){
          // The value packs id and count as "id|count", for example id 12 and count 5 give "12|5".
          // Null parts become empty strings, so a null count gives "12|".
          table.put(words, id+"|"+count);
        }
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (oStatement != null)
      {
        oStatement.close();
        oStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }

    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return table;
  }
  
  /**
   * Column labels are lower-cased, so row keys are accountno, id, username and nonbillable.
   */
  public ArrayList<HashMap<String, Object>> getAccountUser(String accountNo)
      throws Exception {
    ResultSet oResultSet = null;
    PreparedStatement oStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;

    try {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      sCommandText = " SELECT accountno, id, username, nonbillable FROM accountuser ";

      // With an empty account number, users of every account are returned.
      if (!IsEmpty(accountNo)) {
        sCommandText += " where accountno= ?";
      }

      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(accountNo)) {
        oStatement.setString(1, accountNo);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }

      if (oResultSet != null) {
        oResultSet.close();
        oResultSet = null;
      }
      if (oStatement != null) {
        oStatement.close();
        oStatement = null;
      }
      if (oConn != null) {
        oConn.close();
        oConn = null;
      }
    } catch (Exception e) {
      e = db.writeError(e);
      throw e;
    } finally {
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return alData;
  }

    /**
     * Delegates to config with two empty strings. Errors are logged through db and rethrown.
     */
    public ArrayList<HashMap<String, Object>> getAccountDomain(String accountNo) throws Exception {
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    try {
      alData = config.getAcountDomain(accountNo, "", "");
    } catch (Exception e) {
      e = db.writeError(e);
      throw e;
    } 

    return alData;
  }

  public ArrayList<HashMap<String, Object>> getFoundationDomain()
      throws Exception {
    ResultSet oResultSet = null;
    PreparedStatement rsStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;

    try {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      //Foundation account-----------------------------------
      String sFoundationAccount = oReg.getLookupDataRegistry("General", "FoundationAccountNo");
      // A missing or empty foundation account skips the query, so the method returns an empty
      // list.
      if(sFoundationAccount != null && sFoundationAccount.length() > 0){
        sCommandText = "SELECT ad.domaincode,dc.domainname,ad.languagepaircode, ad.accountno, dc.versionno defaultversion, sdv.versionno, dc.capitalizecode ";
        sCommandText += ",ifnull(dc.sourcelanguagevariant,'') sourcelanguagevariant, ifnull(dc.targetlanguagevariant,'') targetlanguagevariant, sdv.subdomainversionstatuscode ";
        sCommandText += "FROM accountdomain ad ";
        sCommandText += "inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
        sCommandText += "inner join topleveldomain td on td.id=dc.topleveldomainid ";
        sCommandText += "inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
        // Only account domains with no dates at all, or whose window contains the current time,
        // are returned.
        sCommandText += "where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";          
        sCommandText += "AND ad.disabled=0 AND dc.disabled=0 and dc.enginetype=0 and dc.tempflag=0 ";
        sCommandText += "AND ad.accountno = ? ";
        // Grouping yields one row per domain code even when several subdomain versions match.
        sCommandText += "group by dc.domaincode ";
        
        sCommandText = db.prepareQuery(sCommandText);
    
        rsStatement = oConn.prepareStatement(sCommandText);
        rsStatement.setString(1, db.getValue2(sFoundationAccount));
      
        oResultSet = rsStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();

        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
          }
          alData.add(oRow);
        }
      }
      //Foundation account-----------------------------------

      if (oResultSet != null) {
        oResultSet.close();
        oResultSet = null;
      }
      if (rsStatement != null) {
        rsStatement.close();
        rsStatement = null;
      }
      if (oConn != null) {
        oConn.close();
        oConn = null;
      }
    } catch (Exception e) {
      e = db.writeError(e);
      throw e;
    } finally {
      CloseConnection(oResultSet, rsStatement, oConn);
    }

    return alData;
  }

  /**
   * Null or blank input gives 0. Trimming applies only to the blank check, so " 7" still reaches
   * parseInt with its space and throws NumberFormatException.
   */
  private int chkNullIntObj(Object object) {
	    if (object == null) {
	        return 0;
	    }
	    if (object.toString().trim().length() == 0) {
	        return 0;
	    }
	    else {
	        return Integer.parseInt(object.toString());
	    }
  }
  
  /**
   * Each close swallows its own SQLException so the remaining resources still get closed. Nulling
   * the parameters does not touch the caller's variables, so callers null their own.
   */
  private void CloseConnection(ResultSet oResultSet,PreparedStatement rsStatement,Connection oConn) {
    if (oResultSet != null) {
      try {
        oResultSet.close();
      } catch (SQLException e) {
      }
      oResultSet = null;
    }
    if (rsStatement != null) {
      try {
        rsStatement.close();
      } catch (SQLException e) {
      }
      rsStatement = null;
    }
    if (oConn != null) {
      try {
        oConn.close();
      } catch (SQLException e) {
      }
      oConn = null;
    }
  }

  /**
   * This overload serves the plain Statement in getMaxTranslateServerID. Calls that pass a
   * PreparedStatement resolve to the more specific overload above.
   */
  private void CloseConnection(ResultSet oResultSet,java.sql.Statement oStatement,Connection oConn) {
    if (oResultSet != null) {
      try {
        oResultSet.close();
      } catch (SQLException e) {
      }
      oResultSet = null;
    }
    if (oStatement != null) {
      try {
        oStatement.close();
      } catch (SQLException e) {
      }
      oStatement = null;
    }
    if (oConn != null) {
      try {
        oConn.close();
      } catch (SQLException e) {
      }
      oConn = null;
    }
  }
 
  /**
   * Returns at most the rows for the given job id, or an empty list when none exists.
   */
  public ArrayList<HashMap<String, Object>> getJobUnknownInfo(String jobID)
  throws Exception
  {
    ResultSet oResultSet = null;
    PreparedStatement rsStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;


    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      // job languages, domain keys and unknown-dictionary setting
      sCommandText = "select j.id, j.languagepaircode, j.domaincode, l1.languageabbreviation sourcelanguage, ";
      sCommandText += " l2.languageabbreviation targetlanguage, c.googleapikey, ";
      sCommandText += " ifnull(c.externaltranslationkey1,'') externaltranslationkey1,";
      sCommandText += " ifnull(c.externaltranslationkey2,'') externaltranslationkey2";
      // Returned as the strings 'true' or 'false'; a null setting counts as false. Unlike the two
      // external keys, googleapikey is not coalesced and may be null.
      sCommandText += " , case ifnull(c.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
      sCommandText += " from job j left outer join domain c on c.domaincode=j.domaincode"; 
      sCommandText += " and c.languagepaircode=j.languagepaircode";
      // The domain must also match on language variants, with null and '' treated as equal.
      sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(c.sourcelanguagevariant,'')";
      sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(c.targetlanguagevariant,'')";
      sCommandText += " left outer join languagepair lp on j.languagepaircode=lp.languagepaircode";
      sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
      sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
      sCommandText += " where j.id = ?";

      rsStatement = oConn.prepareStatement(sCommandText);
      rsStatement.setString(1, jobID);
      oResultSet = rsStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next())
      {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i)
        {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (rsStatement != null)
      {
        rsStatement.close();
        rsStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }
    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, rsStatement, oConn);
    }
    return alData;
  }


}
