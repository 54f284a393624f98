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
	 * Only the two DB handles are set up here. oReg, config and _application stay null.
	 */
	public Job2() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay);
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
	
}
