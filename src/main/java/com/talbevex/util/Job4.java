/*
 * Reads and updates job, job file, status and score records over JDBC. Each method that touches
 * the database opens its own connection from the connection string held in db, builds SQL text,
 * copies result rows into maps keyed by column label, and closes the connection before returning.
 * Optional filters are either bound as PreparedStatement parameters or escaped with getStringQuery
 * and written into the text, and IsEmpty decides which ones apply. getJobQueue is the central
 * search: it merges job, jobarchive and jobhousekeeping rows under one column list, and the count
 * methods reuse it with no row limit. Any exception inside a query is given to db.writeError, and
 * the exception that call returns is thrown instead.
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
 * Apart from the db helper set in a constructor, every method keeps its connection, statement and
 * results in locals, so calls share no query state.
 */
public class Job4 {
	/**
	 * Passed unchanged, together with lookupKey2, to every DB constructor call below.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	private Connection oConn = null;
	/**
	 * Set once by a constructor and read by every database method for connectionString,
	 * connectionTimeout, driver and the helper calls.
	 */
	private DB db = null;

	/**
	 * Builds db from the two lookup keys alone; any exception from the DB constructor reaches the
	 * caller.
	 */
	public Job4() throws Exception {
		this.db = new DB(this.lookupKey1, this.lookupKey2);
	}

	/**
	 * Same as the no-argument constructor, but also hands the servlet context to the DB
	 * constructor.
	 */
	public Job4(ServletContext application) throws Exception {
		this.db = new DB(this.lookupKey1, this.lookupKey2, application);
	}

	/**
	 * Doubles every backslash and every single quote so the value can sit inside a single-quoted
	 * SQL literal; for example a\b's becomes a\\b''s. A null input throws NullPointerException, so
	 * every value passed here must be non-null.
	 */
	public String getStringQuery(String input) {
		return input.replace("\\", "\\\\").replaceAll("'", "''");
	}

	// A comma-separated id list as quoted values, for an "in (...)" filter.
	private String getIdListQuery(String input) {
		// Trims and escapes the whole list, then turns each comma and any whitespace around it
		// into ',' and wraps the result in quotes. Example: ' 12 , 15,20 ' gives '12','15','20'.
		// An empty element stays as an empty quoted value, so 12,,15 gives '12','','15'.
		return "'" + getStringQuery(input.trim()).replaceAll("\\s*,\\s*", "','") + "'";
	}

	/**
	 * Accepts only the seven comparison operators after trimming and returns the trimmed form, so
	 * '>= ' becomes '>='. Null or anything else, such as like, throws an Exception that names the
	 * input, and getJobQueue lets it go through its catch block.
	 */
	private String getOperatorQuery(String input) throws Exception {
		if (input == null || !input.trim().matches("=|<>|!=|<|<=|>|>="))
			throw new Exception("Invalid word count operator: " + input);
		return input.trim();
	}

	/**
	 * Accepts a comma-separated list of names made of word characters and dots, each optionally
	 * followed by asc or desc in any case, such as 'j.createddate DESC, j.id'. Spaces inside a
	 * name, parentheses or other punctuation make it fail. Callers check IsEmpty first, because a
	 * null input would throw on trim.
	 */
	private boolean isOrderBy(String input) {
		return input.trim().matches("(?i)[\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(asc|desc))?)*");
	}

	/**
	 * Lists job types ordered by jobtypename, narrowed to one disabled value only when
	 * db.isBoolean accepts the argument and otherwise returning every row. Row keys keep the
	 * column labels exactly as the driver reports them, without lowercasing.
	 */
	public ArrayList<HashMap<String, Object>> getJobType(String disabled) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		// The connection is opened before the try block, so a failure here goes straight to the
		// caller without passing through db.writeError.
		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {

			sCommandText += " select  * ";
			sCommandText += " from jobtype ";
			// The same db.isBoolean test guards both the clause and the binding, so the single
			// placeholder exists exactly when a value is bound to it.
			if (this.db.isBoolean(disabled)) {
				sCommandText += " where disabled=? ";
			}
			sCommandText += " order by jobtypename ";
			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			if (this.db.isBoolean(disabled)) {
				rsStatement.setBoolean(1, this.db.getBoolean(disabled));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			// Each row becomes a new map from column label to the driver's object for that column,
			// appended in result order.
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			// The exception returned by db.writeError is thrown in place of the original one.
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

	}

	/**
	 * Reads status rows, filtering by code and by name only when each is non-null and non-empty.
	 * With both empty it returns the whole table, and because there is no order by, row order is
	 * left to the database.
	 */
	public ArrayList<HashMap<String, Object>> getStatus(String statusCode, String statusName) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {

			sCommandText += " select * ";
			// where 1=1 lets every optional filter start with 'and', whichever of them are
			// present.
			sCommandText += " from status where 1=1 ";
			if (statusCode != null && !statusCode.isEmpty())
				sCommandText += " and statuscode=? ";
			if (statusName != null && !statusName.isEmpty())
				sCommandText += " and statusname=? ";
			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			// p holds the next placeholder index, and each binding repeats the exact test that
			// added its clause. With only a name given, the name binds at index 1.
			int p = 1;
			if (statusCode != null && !statusCode.isEmpty())
				rsStatement.setString(p++, statusCode);
			if (statusName != null && !statusName.isEmpty())
				rsStatement.setString(p++, statusName);

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

	}

	/**
	 * Obtain the job list using various attributes.
	 */
	public ArrayList<HashMap<String, Object>> getJobQueue(String startDateTimeAdded, String endDateTimeAdded,
			String statusCode, String jobTypeCode, String[] accountNoList, String accountNo, String projectNo,
			String userId, String lpCode, String domainCode, String oprWord, String words, String jobId,
			String inputFile, String outputFile, String batchName, String startRowIndex, String endRowIndex,
			String startDateTimeUpdated, String endDateTimeUpdated, String reTranslate, String step, String priority,
			String startExpiryDate, String endExpiryDate, String jobFlags, String lastAction, String billable,
			String filesDeleted, String reTranlsateAvailable, String orderBy, String orderByType, String isAdmin)
			throws Exception {
		// Passes empty strings for userName and jobTypeFlag, which the full overload treats as
		// absent filters.
		return getJobQueue(startDateTimeAdded, endDateTimeAdded, statusCode, jobTypeCode, accountNoList, accountNo,
				projectNo, userId, lpCode, domainCode, oprWord, words, jobId, inputFile, outputFile, batchName,
				startRowIndex, endRowIndex, startDateTimeUpdated, endDateTimeUpdated, reTranslate, step, priority,
				startExpiryDate, endExpiryDate, jobFlags, lastAction, billable, filesDeleted, reTranlsateAvailable, "",
				orderBy, orderByType, isAdmin, "");
	}

	/**
	 * Obtain the job list using various attributes.
	 */
	public ArrayList<HashMap<String, Object>> getJobQueue(String startDateTimeAdded, String endDateTimeAdded,
			String statusCode, String jobTypeCode, String[] accountNoList, String accountNo, String projectNo,
			String userId, String lpCode, String domainCode, String oprWord, String words, String jobId,
			String inputFile, String outputFile, String batchName, String startRowIndex, String endRowIndex,
			String startDateTimeUpdated, String endDateTimeUpdated, String reTranslate, String step, String priority,
			String startExpiryDate, String endExpiryDate, String jobFlags, String lastAction, String billable,
			String filesDeleted, String reTranlsateAvailable, String userName, String orderBy, String orderByType,
			String isAdmin) throws Exception {
		// Adds an empty jobTypeFlag, which leaves the job type join unrestricted.
		return getJobQueue(startDateTimeAdded, endDateTimeAdded, statusCode, jobTypeCode, accountNoList, accountNo,
				projectNo, userId, lpCode, domainCode, oprWord, words, jobId, inputFile, outputFile, batchName,
				startRowIndex, endRowIndex, startDateTimeUpdated, endDateTimeUpdated, reTranslate, step, priority,
				startExpiryDate, endExpiryDate, jobFlags, lastAction, billable, filesDeleted, reTranlsateAvailable,
				userName, orderBy, orderByType, isAdmin, "");
	}

	/**
	 * Obtain the job list using various attributes.
	 */
	public ArrayList<HashMap<String, Object>> getJobQueue(String startDateTimeAdded, String endDateTimeAdded,
			String statusCode, String jobTypeCode, String[] accountNoList, String accountNo, String projectNo,
			String userId, String lpCode, String domainCode, String oprWord, String words, String jobId,
			String inputFile, String outputFile, String batchName, String startRowIndex, String endRowIndex,
			String startDateTimeUpdated, String endDateTimeUpdated, String reTranslate, String step, String priority,
			String startExpiryDate, String endExpiryDate, String jobFlags, String lastAction, String billable,
			String filesDeleted, String reTranlsateAvailable, String userName, String orderBy, String orderByType,
			String isAdmin, String jobTypeFlag) throws Exception {

		// Unlike the other readers, this method opens its connection inside the try block, so
		// connection failures also pass through db.writeError.
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;
		Statement oStatement = null;

		try {

			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			// When isQuery is false, job and jobarchive are replaced by a placeholder row; the
			// housekeeping half of the union is built either way.
			boolean isQuery = true;
			String tableJob = "jobarchive";

			// Status codes 0, 1 and 8 are read from job and every other code from jobarchive. With
			// one of these codes, a filesDeleted or expiry filter turns off that source, which is
			// the same rule the empty-status branch below uses to leave job out of its union.
			if (!IsEmpty(statusCode) && (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("8"))) {
				tableJob = "job";

				if (!IsEmpty(filesDeleted) || !IsEmpty(startExpiryDate) || !IsEmpty(endExpiryDate))
					isQuery = false;
			}

			// Any isAdmin other than exactly 'true' needs accountNo, or the job and jobarchive
			// source gives only the placeholder. Example: isAdmin 'false' with accountNo '' sets
			// isQuery false, while accountNo '0' keeps it true and falls back to accountNoList
			// below.
			if ((IsEmpty(isAdmin) || !isAdmin.equals("true")) && IsEmpty(accountNo))
				isQuery = false;

			// The outer shape is select * from ((first half) union (housekeeping half)) as j.
			// Union pairs columns by position, so both halves list the same 45 columns in the same
			// order, and rows that are identical in both halves collapse into one.
			sCommandText += "select * from (( ";
			sCommandText += "select distinct ";
			sCommandText += " j.id jobid, j.id, j.createddate, j.updateddate, ";
			sCommandText += "j.statuscode, j.jobtypecode, j.retranslateparentid, ";
			sCommandText += "j.sourcelanguagevariant, j.targetlanguagevariant, ";
			sCommandText += "j.priority, j.jobflags, j.retranslatecount, j.retrycount, ";
			sCommandText += "j.batchid, j.notecount, j.billable, j.retranslateavailable, ";
			sCommandText += "j.assigneddate, j.startdate, j.enddate, ";
			sCommandText += "j.warningcount , j.accountno, j.projectno, j.languagepaircode, ";
			sCommandText += "j.domaincode, j.lastaction, j.createdby, js.statusname";

			sCommandText += ", j.createdby useradded ";

			sCommandText += ", jt.jobtypename, jt.jobtypedesc, au.username";
			sCommandText += ", a.shortname accountname, p.foldername projectname ";
			sCommandText += ", jf1.filename fileinput, jf1.description fileinputdescription ";
			sCommandText += ", jf2.filename fileoutput, jf2.description fileoutputdescription ";
			// Joins the two language abbreviations and the domain variants, with ifnull turning a
			// missing variant into nothing. Example: EN, null, '-', FR, CA gives EN-FRCA.
			sCommandText += ", concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
			sCommandText += ", d.domainname, d.domainname2 ";
			sCommandText += ", ifnull(jsum.sourcewordscount, 0) wordcount ";
			sCommandText += ", ifnull(jsum.tucount, 0) tucount, jb.batchname ";
			// Marks rows from job and jobarchive; the housekeeping half sets 'true' instead, so
			// callers can tell where a row came from.
			sCommandText += ", 'false' isarchived ";

			sCommandText += " from ";
			sCommandText += " (";

			// The placeholder row lists the same 26 columns, in the same order, as the table
			// branches, so the derived table j has one shape in every case.
			if (!isQuery) {
				// Empty data
				sCommandText += " (select '' id, '' createddate, '' updateddate, '' statuscode, '' jobtypecode, '' retranslateparentid, '' sourcelanguagevariant, '' targetlanguagevariant ";
				sCommandText += " , '' priority, '' jobflags, '' retranslatecount, '' retrycount, '' batchid, '' notecount, '' billable, '' retranslateavailable  , null assigneddate, null startdate, null enddate ";
				sCommandText += " , '' accountno, '' projectno, '' languagepaircode, '' domaincode, '' lastaction, '' createdby, 0 warningcount ";
				sCommandText += ")";
			} else if (!IsEmpty(statusCode)) {
				// With a status code, only the table chosen above is read. startdate and enddate
				// come from jobarchive but are null for job, and warningcount is 0 for job, so
				// both tables give the same column list.
				sCommandText += " (select id, createddate, updateddate, statuscode, jobtypecode, retranslateparentid, sourcelanguagevariant, targetlanguagevariant ";
				sCommandText += " , priority, jobflags, retranslatecount, retrycount, batchid, notecount, billable, retranslateavailable, assigneddate ";
				if (tableJob.equalsIgnoreCase("job"))
					sCommandText += ", null startdate, null enddate ";
				else if (tableJob.equalsIgnoreCase("jobarchive"))
					sCommandText += ", startdate, enddate ";
				sCommandText += " , accountno, projectno, languagepaircode, domaincode, lastaction, createdby ";
				if (tableJob.equals("jobarchive"))
					sCommandText += ", ifnull(warningcount, 0) warningcount ";
				else
					sCommandText += ", 0 warningcount ";
				sCommandText += " from " + tableJob + " ";
				sCommandText += " where 1=1 ";
				// In this branch the status filter is always present, so the chosen table is
				// narrowed to that one code.
				sCommandText += " and statuscode='" + getStringQuery(statusCode) + "'";
				if (!IsEmpty(jobId))
					sCommandText += " and id in (" + getIdListQuery(jobId) + ")";
				if (!IsEmpty(projectNo))
					sCommandText += " and projectno='" + getStringQuery(projectNo) + "'";
				if (!IsEmpty(userId))
					sCommandText += " and createdby='" + getStringQuery(userId) + "'";
				if (!IsEmpty(lpCode))
					sCommandText += " and languagepaircode='" + getStringQuery(lpCode) + "'";
				if (!IsEmpty(domainCode))
					sCommandText += " and domaincode='" + getStringQuery(domainCode) + "'";
				if (!IsEmpty(jobTypeCode))
					sCommandText += " and jobtypecode='" + getStringQuery(jobTypeCode) + "'";

				// Both date bounds are inclusive and are written as quoted text for the database
				// to compare with the column.
				if (!IsEmpty(startDateTimeAdded))
					sCommandText += " and createddate >= '" + getStringQuery(startDateTimeAdded) + "'";
				if (!IsEmpty(endDateTimeAdded))
					sCommandText += " and createddate <= '" + getStringQuery(endDateTimeAdded) + "'";
				if (!IsEmpty(startDateTimeUpdated))
					sCommandText += " and updateddate >= '" + getStringQuery(startDateTimeUpdated) + "'";
				if (!IsEmpty(endDateTimeUpdated))
					sCommandText += " and updateddate <= '" + getStringQuery(endDateTimeUpdated) + "'";
				// retranslatecount and priority are compared with quoted values for an exact
				// match.
				if (!IsEmpty(reTranslate))
					sCommandText += " and retranslatecount='" + getStringQuery(reTranslate) + "'";
				// Matches lastaction text that contains "currentstepno":"<step>" with the quotes
				// included, so step 3 matches a value holding "currentstepno":"3" but not
				// "currentstepno":"13".
				if (!IsEmpty(step))
					sCommandText += " and lastaction like '%\"currentstepno\":\"" + getStringQuery(step) + "\"%'";
				if (!IsEmpty(priority))
					sCommandText += " and priority='" + getStringQuery(priority) + "'";
				// jobflags and lastaction use substring matching, so a value matches any column
				// text that contains it.
				if (!IsEmpty(jobFlags))
					sCommandText += " and jobflags like '%" + getStringQuery(jobFlags) + "%'";
				if (!IsEmpty(lastAction))
					sCommandText += " and lastaction like '%" + getStringQuery(lastAction) + "%'";
				// billable, retranslateavailable and filesDeleted go through db.getIntegerDB and
				// are written without quotes.
				if (!IsEmpty(billable)) {
					sCommandText += " and billable=" + this.db.getIntegerDB(billable);
				}
				if (!IsEmpty(reTranlsateAvailable)) {
					sCommandText += " and retranslateavailable=" + this.db.getIntegerDB(reTranlsateAvailable);
				}
				// The expiry and filesdeleted filters apply to whichever table was chosen above.
				if (!IsEmpty(startExpiryDate))
					sCommandText += " and expirydate >= '" + getStringQuery(startExpiryDate) + "'";
				if (!IsEmpty(endExpiryDate))
					sCommandText += " and expirydate <= '" + getStringQuery(endExpiryDate) + "'";
				if (!IsEmpty(filesDeleted)) {
					sCommandText += " and filesdeleted=" + this.db.getIntegerDB(filesDeleted);
				}
				// An explicit accountNo other than '0' takes priority. Otherwise a non-admin is
				// limited to accountNoList, and a null or empty list adds 1=0, so this part
				// returns nothing. An admin with an empty accountNo or '0' gets no account filter.
				// IsEmpty on the array is true only for null, which is why its length is checked
				// too.
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sCommandText += " and accountno='" + getStringQuery(accountNo) + "'";
				} else if (IsEmpty(isAdmin) || !isAdmin.equals("true")) {
					if (!IsEmpty(accountNoList) && accountNoList.length > 0) {
						// Example: accountNoList {A1, B2} produces accountno in ('A1', 'B2').
						sCommandText += " and accountno in (";
						for (int i = 0; i < accountNoList.length; i++) {
							if (i > 0)
								sCommandText += ", ";
							sCommandText += "'" + getStringQuery(accountNoList[i]) + "'";
						}
						sCommandText += ")";
					} else
						sCommandText += " and 1=0 ";
				}

				sCommandText += ")";
			} else {

				// Without a status code, job is unioned with jobarchive, but job is left out when
				// any filesDeleted or expiry filter is given, because the job part below carries
				// no filesdeleted or expirydate condition.
				if (IsEmpty(filesDeleted) && IsEmpty(startExpiryDate) && IsEmpty(endExpiryDate)) {
					sCommandText += " (select id, createddate, updateddate, statuscode, jobtypecode, retranslateparentid, sourcelanguagevariant, targetlanguagevariant ";
					sCommandText += " , priority, jobflags, retranslatecount, retrycount, batchid, notecount, billable, retranslateavailable retranslateavailable, assigneddate ";
					sCommandText += " , null startdate, null enddate ";
					sCommandText += " , accountno, projectno, languagepaircode, domaincode, lastaction, createdby ";
					sCommandText += " , 0 warningcount ";
					sCommandText += " from job ";
					sCommandText += " where 1=1 ";
					if (!IsEmpty(jobId))
						sCommandText += " and id in (" + getIdListQuery(jobId) + ")";
					if (!IsEmpty(projectNo))
						sCommandText += " and projectno='" + getStringQuery(projectNo) + "'";
					if (!IsEmpty(userId))
						sCommandText += " and createdby='" + getStringQuery(userId) + "'";
					if (!IsEmpty(lpCode))
						sCommandText += " and languagepaircode='" + getStringQuery(lpCode) + "'";
					if (!IsEmpty(domainCode))
						sCommandText += " and domaincode='" + getStringQuery(domainCode) + "'";
					if (!IsEmpty(jobTypeCode))
						sCommandText += " and jobtypecode='" + getStringQuery(jobTypeCode) + "'";

					if (!IsEmpty(startDateTimeAdded))
						sCommandText += " and createddate >= '" + getStringQuery(startDateTimeAdded) + "'";
					if (!IsEmpty(endDateTimeAdded))
						sCommandText += " and createddate <= '" + getStringQuery(endDateTimeAdded) + "'";
					if (!IsEmpty(startDateTimeUpdated))
						sCommandText += " and updateddate >= '" + getStringQuery(startDateTimeUpdated) + "'";
					if (!IsEmpty(endDateTimeUpdated))
						sCommandText += " and updateddate <= '" + getStringQuery(endDateTimeUpdated) + "'";
					if (!IsEmpty(reTranslate))
						sCommandText += " and retranslatecount='" + getStringQuery(reTranslate) + "'";
					if (!IsEmpty(step))
						sCommandText += " and lastaction like '%\"currentstepno\":\"" + getStringQuery(step) + "\"%'";
					if (!IsEmpty(priority))
						sCommandText += " and priority='" + getStringQuery(priority) + "'";
					if (!IsEmpty(jobFlags))
						sCommandText += " and jobflags like '%" + getStringQuery(jobFlags) + "%'";
					if (!IsEmpty(lastAction))
						sCommandText += " and lastaction like '%" + getStringQuery(lastAction) + "%'";
					if (!IsEmpty(billable)) {
						sCommandText += " and billable=" + this.db.getIntegerDB(billable);
					}
					if (!IsEmpty(reTranlsateAvailable)) {
						sCommandText += " and retranslateavailable=" + this.db.getIntegerDB(reTranlsateAvailable);
					}
					if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
						sCommandText += " and accountno='" + getStringQuery(accountNo) + "'";
					} else if (IsEmpty(isAdmin) || !isAdmin.equals("true")) {
						if (!IsEmpty(accountNoList) && accountNoList.length > 0) {
							sCommandText += " and accountno in (";
							for (int i = 0; i < accountNoList.length; i++) {
								if (i > 0)
									sCommandText += ", ";
								sCommandText += "'" + getStringQuery(accountNoList[i]) + "'";
							}
							sCommandText += ")";
						} else
							sCommandText += " and 1=0 ";
					}

					sCommandText += ")";
					// This union also drops rows that are identical in job and jobarchive.
					sCommandText += " union ";
				}
				// Without a status code the jobarchive part is always present, whether or not job
				// was included.
				sCommandText += " (select id, createddate, updateddate, statuscode, jobtypecode, retranslateparentid, sourcelanguagevariant, targetlanguagevariant ";
				sCommandText += " , priority, jobflags, retranslatecount, retrycount, batchid, notecount, billable, retranslateavailable  , assigneddate ";
				sCommandText += " , startdate, enddate ";
				sCommandText += " , accountno, projectno, languagepaircode, domaincode, lastaction, createdby ";
				sCommandText += " , ifnull(warningcount, 0) warningcount ";
				sCommandText += " from jobarchive ";
				sCommandText += " where 1=1 ";
				// For any isAdmin other than 'true', including null, jobarchive rows with status 7
				// are left out; the job part has no such condition.
				if (isAdmin == null || !isAdmin.equals("true"))
					sCommandText += " and statuscode <> 7 ";
				if (!IsEmpty(jobId))
					sCommandText += " and id in (" + getIdListQuery(jobId) + ")";
				if (!IsEmpty(projectNo))
					sCommandText += " and projectno='" + getStringQuery(projectNo) + "'";
				if (!IsEmpty(userId))
					sCommandText += " and createdby='" + getStringQuery(userId) + "'";
				if (!IsEmpty(lpCode))
					sCommandText += " and languagepaircode='" + getStringQuery(lpCode) + "'";
				if (!IsEmpty(domainCode))
					sCommandText += " and domaincode='" + getStringQuery(domainCode) + "'";
				if (!IsEmpty(jobTypeCode))
					sCommandText += " and jobtypecode='" + getStringQuery(jobTypeCode) + "'";

				if (!IsEmpty(startDateTimeAdded))
					sCommandText += " and createddate >= '" + getStringQuery(startDateTimeAdded) + "'";
				if (!IsEmpty(endDateTimeAdded))
					sCommandText += " and createddate <= '" + getStringQuery(endDateTimeAdded) + "'";
				if (!IsEmpty(startDateTimeUpdated))
					sCommandText += " and updateddate >= '" + getStringQuery(startDateTimeUpdated) + "'";
				if (!IsEmpty(endDateTimeUpdated))
					sCommandText += " and updateddate <= '" + getStringQuery(endDateTimeUpdated) + "'";
				if (!IsEmpty(reTranslate))
					sCommandText += " and retranslatecount='" + getStringQuery(reTranslate) + "'";
				if (!IsEmpty(step))
					sCommandText += " and lastaction like '%\"currentstepno\":\"" + getStringQuery(step) + "\"%'";
				if (!IsEmpty(priority))
					sCommandText += " and priority='" + getStringQuery(priority) + "'";
				if (!IsEmpty(jobFlags))
					sCommandText += " and jobflags like '%" + getStringQuery(jobFlags) + "%'";
				if (!IsEmpty(lastAction))
					sCommandText += " and lastaction like '%" + getStringQuery(lastAction) + "%'";
				if (!IsEmpty(billable)) {
					sCommandText += " and billable=" + this.db.getIntegerDB(billable);
				}
				if (!IsEmpty(reTranlsateAvailable)) {
					sCommandText += " and retranslateavailable=" + this.db.getIntegerDB(reTranlsateAvailable);
				}
				if (!IsEmpty(startExpiryDate))
					sCommandText += " and expirydate >= '" + getStringQuery(startExpiryDate) + "'";
				if (!IsEmpty(endExpiryDate))
					sCommandText += " and expirydate <= '" + getStringQuery(endExpiryDate) + "'";
				if (!IsEmpty(filesDeleted)) {
					sCommandText += " and filesdeleted=" + this.db.getIntegerDB(filesDeleted);
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sCommandText += " and accountno='" + getStringQuery(accountNo) + "'";
				} else if (IsEmpty(isAdmin) || !isAdmin.equals("true")) {
					if (!IsEmpty(accountNoList) && accountNoList.length > 0) {
						sCommandText += " and accountno in (";
						for (int i = 0; i < accountNoList.length; i++) {
							if (i > 0)
								sCommandText += ", ";
							sCommandText += "'" + getStringQuery(accountNoList[i]) + "'";
						}
						sCommandText += ")";
					} else
						sCommandText += " and 1=0 ";
				}
				sCommandText += ")";
			}

			// Closes the derived table j. The inner joins on status, jobtype, accountuser, account
			// and project then drop any job whose code has no matching row in those tables.
			sCommandText += " ) as j  ";
			sCommandText += "inner join status js on j.statuscode = js.statuscode ";
			sCommandText += "inner join jobtype jt on j.jobtypecode = jt.jobtypecode ";
			// jobTypeFlag is added to the inner jobtype join condition, so jobs whose type has a
			// different flag are dropped.
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " and jt.jobtypeflag = '" + getStringQuery(jobTypeFlag) + "' ";
			}
			// The file joins are outer, so a job with no such file row gets nulls here, and those
			// nulls also pass the deleteddate is null test below.
			sCommandText += "left outer join jobfile jf1 on j.id = jf1.jobid AND jf1.jobfiletypecode=1 ";
			sCommandText += "left outer join jobfile jf2 on j.id = jf2.jobid AND jf2.jobfiletypecode=2 ";
			sCommandText += "inner join accountuser au on j.createdby = au.id ";
			sCommandText += "inner join account a on j.accountno = a.accountno ";
			sCommandText += "inner join project p on j.projectno = p.projectno ";
			sCommandText += "left outer join jobbatch jb on jb.batchid=j.batchid ";
			sCommandText += "left outer join languagepair lp on j.languagepaircode=lp.languagepaircode ";
			sCommandText += "left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
			sCommandText += "left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
			// The domain row must match on code, pair and both variants; otherwise domainname is
			// null and languagepairname carries no variant text.
			sCommandText += "left outer join domain d on j.domaincode=d.domaincode ";
			sCommandText += "and d.languagepaircode=j.languagepaircode ";
			sCommandText += "and d.sourcelanguagevariant=j.sourcelanguagevariant ";
			sCommandText += "and d.targetlanguagevariant=j.targetlanguagevariant ";
			sCommandText += "left outer join jobsummary jsum on j.id=jsum.id ";

			// Only enabled job types are listed, and a job whose input or output file row has a
			// deleteddate is left out.
			sCommandText += "Where jt.disabled=0 ";
			sCommandText += "and jf1.deleteddate is null and jf2.deleteddate is null ";
			if (!IsEmpty(batchName)) {
				sCommandText += " and jb.batchname='" + getStringQuery(batchName) + "'";
			}
			// Example: oprWord '>=' and words '500' add and jsum.sourcewordscount >= '500'. An
			// unknown operator throws before any SQL runs.
			if (!IsEmpty(words)) {
				sCommandText += " and jsum.sourcewordscount " + getOperatorQuery(oprWord) + " '"
						+ getStringQuery(words) + "' ";
			}
			if (!IsEmpty(inputFile)) {
				// The file name filters are substring matches built with CONCAT around the escaped
				// text.
				sCommandText += " and jf1.filename like CONCAT('%', '" + getStringQuery(inputFile) + "', '%') ";
			}
			if (!IsEmpty(outputFile)) {
				sCommandText += " and jf2.filename like CONCAT('%', '" + getStringQuery(outputFile) + "', '%') ";
			}
			if (!IsEmpty(userName)) {
				sCommandText += " and au.username='" + getStringQuery(userName) + "'";
			}
			sCommandText += ") ";

			sCommandText += " union ";
			// The housekeeping half reads one table that already holds file names, word counts, tu
			// counts and warning counts, so it needs no jobfile or jobsummary joins. It applies
			// the same filters with the j. prefix.
			sCommandText += " (select distinct ";

			sCommandText += " j.id jobid, j.id, j.createddate, j.updateddate, j.statuscode, j.jobtypecode, j.retranslateparentid, j.sourcelanguagevariant, j.targetlanguagevariant ";
			sCommandText += ", j.priority, j.jobflags, j.retranslatecount, j.retrycount, j.batchid, j.notecount, j.billable, j.retranslateavailable  , j.assigneddate ";
			sCommandText += ", j.startdate, j.enddate, ifnull(j.warningcount, 0) warningcount ";
			sCommandText += ", j.accountno, j.projectno, j.languagepaircode, j.domaincode, j.lastaction, j.createdby ";
			sCommandText += ", js.statusname ";
			sCommandText += ", j.createdby useradded ";
			sCommandText += ", jt.jobtypename, jt.jobtypedesc, au.username";
			sCommandText += ", a.shortname accountname, p.foldername projectname ";
			sCommandText += ", j.inputfile as fileinput ";
			// fileinputdescription is read from phrase when jobtypecode is 28, from url when it is
			// 30, and is empty for any other code.
			sCommandText += ", IF(j.jobtypecode = 28, phrase, IF(j.jobtypecode = 30, url, '')) fileinputdescription ";
			sCommandText += ", j.outputfile as fileoutput, '' fileoutputdescription ";
			sCommandText += ", concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
			sCommandText += ", d.domainname, d.domainname2 ";
			sCommandText += ", ifnull(j.sourcewordscount, 0) wordcount ";
			sCommandText += ", ifnull(j.tucount, 0) tucount, jb.batchname, 'true' isarchived ";
			sCommandText += " from jobhousekeeping j ";
			sCommandText += " inner join status js on j.statuscode = js.statuscode ";
			sCommandText += " inner join jobtype jt on j.jobtypecode = jt.jobtypecode ";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " and jt.jobtypeflag = '" + getStringQuery(jobTypeFlag) + "' ";
			}
			sCommandText += " inner join accountuser au on j.createdby = au.id ";
			sCommandText += " inner join account a on j.accountno = a.accountno ";
			sCommandText += " inner join project p on j.projectno = p.projectno ";
			sCommandText += " left outer join jobbatch jb on jb.batchid=j.batchid ";
			sCommandText += " left outer join languagepair lp on j.languagepaircode=lp.languagepaircode ";
			sCommandText += " left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
			sCommandText += " left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
			sCommandText += " left outer join domain d on j.domaincode=d.domaincode ";
			sCommandText += " and d.languagepaircode=j.languagepaircode ";
			sCommandText += " and d.sourcelanguagevariant=j.sourcelanguagevariant ";
			sCommandText += " and d.targetlanguagevariant=j.targetlanguagevariant ";

			sCommandText += " Where jt.disabled=0 ";

			// Housekeeping rows carry a deletion date for each file, and a row with either file
			// deleted is left out.
			sCommandText += " and j.inputfile_deleteddate is null and j.outputfile_deleteddate is null ";

			if (isAdmin == null || !isAdmin.equals("true"))
				sCommandText += " and j.statuscode <> 7 ";
			// Here the status filter is optional and never changes the table, unlike the first
			// half.
			if (!IsEmpty(statusCode)) {
				sCommandText += " and j.statuscode='" + getStringQuery(statusCode) + "'";
			}
			if (!IsEmpty(jobId)) {
				sCommandText += " and j.id in (" + getIdListQuery(jobId) + ")";
			}
			if (!IsEmpty(projectNo)) {
				sCommandText += " and j.projectno='" + getStringQuery(projectNo) + "'";
			}
			if (!IsEmpty(userId)) {
				sCommandText += " and j.createdby='" + getStringQuery(userId) + "'";
			}
			if (!IsEmpty(lpCode)) {
				sCommandText += " and j.languagepaircode='" + getStringQuery(lpCode) + "'";
			}
			if (!IsEmpty(domainCode)) {
				sCommandText += " and j.domaincode='" + getStringQuery(domainCode) + "'";
			}
			if (!IsEmpty(jobTypeCode)) {
				sCommandText += " and j.jobtypecode='" + getStringQuery(jobTypeCode) + "'";
			}

			if (!IsEmpty(startDateTimeAdded))
				sCommandText += " and j.createddate >= '" + getStringQuery(startDateTimeAdded) + "'";
			if (!IsEmpty(endDateTimeAdded))
				sCommandText += " and j.createddate <= '" + getStringQuery(endDateTimeAdded) + "'";
			if (!IsEmpty(startDateTimeUpdated))
				sCommandText += " and j.updateddate >= '" + getStringQuery(startDateTimeUpdated) + "'";
			if (!IsEmpty(endDateTimeUpdated))
				sCommandText += " and j.updateddate <= '" + getStringQuery(endDateTimeUpdated) + "'";
			if (!IsEmpty(reTranslate))
				sCommandText += " and j.retranslatecount='" + getStringQuery(reTranslate) + "'";
			if (!IsEmpty(step))
				sCommandText += " and j.lastaction like '%\"currentstepno\":\"" + getStringQuery(step) + "\"%'";
			if (!IsEmpty(priority))
				sCommandText += " and j.priority='" + getStringQuery(priority) + "'";
			if (!IsEmpty(jobFlags))
				sCommandText += " and j.jobflags like '%" + getStringQuery(jobFlags) + "%'";
			if (!IsEmpty(lastAction))
				sCommandText += " and j.lastaction like '%" + getStringQuery(lastAction) + "%'";
			if (!IsEmpty(billable)) {
				sCommandText += " and j.billable=" + this.db.getIntegerDB(billable);
			}
			if (!IsEmpty(reTranlsateAvailable)) {
				sCommandText += " and j.retranslateavailable=" + this.db.getIntegerDB(reTranlsateAvailable);
			}
			if (!IsEmpty(startExpiryDate))
				sCommandText += " and j.expirydate >= '" + getStringQuery(startExpiryDate) + "'";
			if (!IsEmpty(endExpiryDate))
				sCommandText += " and j.expirydate <= '" + getStringQuery(endExpiryDate) + "'";
			if (!IsEmpty(filesDeleted)) {
				sCommandText += " and j.filesdeleted=" + this.db.getIntegerDB(filesDeleted);
			}
			// The same account rule as the first half, repeated so that housekeeping rows follow
			// the same account scope.
			if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
				sCommandText += " and j.accountno='" + getStringQuery(accountNo) + "'";
			} else if (IsEmpty(isAdmin) || !isAdmin.equals("true")) {
				if (!IsEmpty(accountNoList) && accountNoList.length > 0) {
					sCommandText += " and j.accountno in (";
					for (int i = 0; i < accountNoList.length; i++) {
						if (i > 0)
							sCommandText += ", ";
						sCommandText += "'" + getStringQuery(accountNoList[i]) + "'";
					}
					sCommandText += ")";
				} else
					sCommandText += " and 1=0 ";
			}
			if (!IsEmpty(batchName)) {
				sCommandText += " and jb.batchname='" + getStringQuery(batchName) + "'";
			}
			if (!IsEmpty(userName)) {
				sCommandText += " and au.username='" + getStringQuery(userName) + "'";
			}
			if (!IsEmpty(words)) {
				sCommandText += " and j.sourcewordscount " + getOperatorQuery(oprWord) + " '"
						+ getStringQuery(words) + "' ";
			}
			if (!IsEmpty(inputFile)) {
				sCommandText += " and j.inputfile like CONCAT('%', '" + getStringQuery(inputFile) + "', '%') ";
			}
			if (!IsEmpty(outputFile)) {
				sCommandText += " and j.outputfile like CONCAT('%', '" + getStringQuery(outputFile) + "', '%') ";
			}

			if (isAdmin == null || !isAdmin.equals("true"))
				sCommandText += " and j.statuscode <> 7 ";

			// Closes the union. Ordering and limit below apply to the merged rows, so one page can
			// mix job, jobarchive and housekeeping rows.
			sCommandText += ")) as j ";

			// A validated orderBy is used as given and must name output columns of the merged j.
			// An asc or desc orderByType is appended with j.id desc as a tie-break; for example
			// orderBy wordcount and orderByType ASC give order by wordcount ASC, j.id desc.
			// Without a valid orderBy, rows sort by newest createddate, then highest id.
			if (!IsEmpty(orderBy) && isOrderBy(orderBy)) {
				sCommandText += " order by " + orderBy;
				if (!IsEmpty(orderByType) && orderByType.trim().matches("(?i)asc|desc")) {
					sCommandText += " " + orderByType + ", j.id desc ";
				}
			} else {
				sCommandText += " order by j.createddate desc, j.id desc ";
			}

			// Paging needs both indexes. They are parsed as ints, so non-numeric text throws
			// NumberFormatException through the catch block. In limit 20, 10 the first number is
			// the rows skipped and the second the most rows returned.
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				sCommandText += " limit " + Integer.parseInt(startRowIndex.trim()) + ", " + Integer.parseInt(endRowIndex.trim());

			// A plain Statement runs the text because every value has already been written into
			// it.
			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Keys are lowercased here, so callers read names such as jobid and isarchived
					// whatever case the driver reports.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			// Each resource is closed and set to null on success, so the finally block finds
			// nothing left to close.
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
			// Close failures are ignored here so they cannot replace an exception that is already
			// propagating.
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException ignored) {
				}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignored) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignored) {
				}
				oConn = null;
			}
		}
	}

	/**
	 * Counts by fetching the full list through getJobQueue and taking its size. The row indexes
	 * are passed as empty strings, so no limit clause is added and every matching row is loaded.
	 */
	public int getJobQueueTotal(String startDateTimeAdded, String endDateTimeAdded, String statusCode,
			String jobTypeCode, String[] accountNoList, String accountNo, String projectNo, String userId,
			String lpCode, String domainCode, String oprWord, String words, String jobId, String inputFile,
			String outputFile, String batchName, String startRowIndex, String endRowIndex, String startDateTimeUpdated,
			String endDateTimeUpdated, String reTranslate, String step, String priority, String startExpiryDate,
			String endExpiryDate, String jobFlags, String lastAction, String billable, String filesDeleted,
			String reTranlsateAvailable, String orderBy, String orderByType, String isAdmin) throws Exception {
		ArrayList<HashMap<String, Object>> jobs = getJobQueue(startDateTimeAdded, endDateTimeAdded, statusCode,
				jobTypeCode, accountNoList, accountNo, projectNo, userId, lpCode, domainCode, oprWord, words, jobId,
				inputFile, outputFile, batchName, "", "", startDateTimeUpdated, endDateTimeUpdated, reTranslate, step,
				priority, startExpiryDate, endExpiryDate, jobFlags, lastAction, billable, filesDeleted,
				reTranlsateAvailable, orderBy, orderByType, isAdmin);
		return jobs.size();
	}

	/**
	 * Same count, but it forwards jobTypeFlag through the full overload and passes userName as
	 * empty.
	 */
	public int getJobQueueTotal(String startDateTimeAdded, String endDateTimeAdded, String statusCode,
			String jobTypeCode, String[] accountNoList, String accountNo, String projectNo, String userId,
			String lpCode, String domainCode, String oprWord, String words, String jobId, String inputFile,
			String outputFile, String batchName, String startRowIndex, String endRowIndex, String startDateTimeUpdated,
			String endDateTimeUpdated, String reTranslate, String step, String priority, String startExpiryDate,
			String endExpiryDate, String jobFlags, String lastAction, String billable, String filesDeleted,
			String reTranlsateAvailable, String orderBy, String orderByType, String isAdmin, String jobTypeFlag)
			throws Exception {
		ArrayList<HashMap<String, Object>> jobs = getJobQueue(startDateTimeAdded, endDateTimeAdded, statusCode,
				jobTypeCode, accountNoList, accountNo, projectNo, userId, lpCode, domainCode, oprWord, words, jobId,
				inputFile, outputFile, batchName, "", "", startDateTimeUpdated, endDateTimeUpdated, reTranslate, step,
				priority, startExpiryDate, endExpiryDate, jobFlags, lastAction, billable, filesDeleted,
				reTranlsateAvailable, "", orderBy, orderByType, isAdmin, jobTypeFlag);
		return jobs.size();
	}

	/**
	 * Lists the file rows of one job that have no deleteddate, joined with their file type
	 * columns, with keys lowercased.
	 */
	public ArrayList<HashMap<String, Object>> getJobFiles(String jobId) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			sCommandText += " select * from jobfile j ";
			sCommandText += " inner join jobfiletype jt on j.jobfiletypecode=jt.jobfiletypecode ";
			// The job id is bound as a string parameter rather than written into the text.
			sCommandText += " where j.deleteddate is null && j.jobid=?";

			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, jobId);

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
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

	}

	/**
	 * Returns true when at least one jobfile row with no deleteddate has exactly this filename;
	 * the rows are collected only so they can be counted.
	 */
	public boolean checkJobFileExist(String filename) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			sCommandText += " select * from jobfile j ";
			sCommandText += " where j.deleteddate is null ";
			sCommandText += " and j.filename=?";

			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, filename);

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
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

		if (alData.size() > 0)
			return true;

		return false;

	}

	/**
	 * Returns the first jobarchive row with this id as a map keyed by unlowered column labels, or
	 * an empty map when no row matches.
	 */
	public HashMap<String, Object> getJobArchiveById(String jobId) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		HashMap<String, Object> oRow = new HashMap<String, Object>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {

			sCommandText += " select * from jobarchive where id=?";
			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, jobId);
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			if (oResultSet.next()) {
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
		return oRow;
	}

	/**
	 * Name, description and default name are matched as substrings by wrapping the untrimmed value
	 * in %, so xl becomes %xl%; code, runtimeCustomization and seq must match exactly. A value
	 * made only of whitespace counts as absent, and results are ordered by seq.
	 */
	public ArrayList<HashMap<String, Object>> getJobFileType(String jobFileTypeCode, String jobFileTypeName,
			String jobFileTypeDesc, String defaultName, String runtimeCustomization, String seq) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {

			sCommandText += " select * from jobfiletype where 1=1 ";
			if (jobFileTypeCode != null && jobFileTypeCode.trim().length() > 0)
				sCommandText += " and jobfiletypecode=? ";
			if (jobFileTypeName != null && jobFileTypeName.trim().length() > 0)
				sCommandText += " and jobfiletypename like ? ";
			if (jobFileTypeDesc != null && jobFileTypeDesc.trim().length() > 0)
				sCommandText += " and jobfiletypedesc like ? ";
			if (defaultName != null && defaultName.trim().length() > 0)
				sCommandText += " and defaultname like ? ";
			if (runtimeCustomization != null && runtimeCustomization.trim().length() > 0)
				sCommandText += " and runtimecustomization=? ";
			if (seq != null && seq.trim().length() > 0)
				sCommandText += " and seq=? ";
			sCommandText += " order by seq ";
			PreparedStatement rsStatement = oConn.prepareStatement(sCommandText);
			// Placeholder order follows the clause order above, and each binding repeats the test
			// of its clause.
			int p = 1;
			if (jobFileTypeCode != null && jobFileTypeCode.trim().length() > 0)
				rsStatement.setString(p++, jobFileTypeCode);
			if (jobFileTypeName != null && jobFileTypeName.trim().length() > 0)
				rsStatement.setString(p++, new StringBuilder().append("%").append(jobFileTypeName).append("%").toString());
			if (jobFileTypeDesc != null && jobFileTypeDesc.trim().length() > 0)
				rsStatement.setString(p++, new StringBuilder().append("%").append(jobFileTypeDesc).append("%").toString());
			if (defaultName != null && defaultName.trim().length() > 0)
				rsStatement.setString(p++, new StringBuilder().append("%").append(defaultName).append("%").toString());
			if (runtimeCustomization != null && runtimeCustomization.trim().length() > 0)
				rsStatement.setString(p++, runtimeCustomization);
			if (seq != null && seq.trim().length() > 0)
				rsStatement.setString(p++, seq);
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

	}

	/**
	 * Updates one jobfiletype row by code. Only fields given as non-blank change, and updateddate
	 * is always set to now() and updatedby always written. jobFileTypeCode and updatedBy are
	 * escaped in every case, so neither may be null.
	 */
	public void updateJobFileType(String jobFileTypeCode, String jobFileTypeName, String jobFileTypeDesc,
			String defaultName, String runtimeCustomization, String seq, String updatedBy) throws Exception {
		// Loads and instantiates the driver class named by db.driver before the connection is
		// requested.
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		Statement stmt = null;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			stmt = con.createStatement();
			String sql = "";
			// Setting jobfiletypecode to itself changes nothing, but it gives the set list a first
			// entry so every optional field can start with a comma.
			sql = "update jobfiletype set jobfiletypecode=jobfiletypecode ";
			if (jobFileTypeName != null && jobFileTypeName.trim().length() > 0)
				sql += ", jobfiletypename='" + getStringQuery(jobFileTypeName) + "'";
			if (jobFileTypeDesc != null && jobFileTypeDesc.trim().length() > 0)
				sql += ", jobfiletypedesc='" + getStringQuery(jobFileTypeDesc) + "'";
			if (defaultName != null && defaultName.trim().length() > 0)
				sql += ", defaultname='" + getStringQuery(defaultName) + "'";
			if (runtimeCustomization != null && runtimeCustomization.trim().length() > 0)
				sql += ", runtimecustomization='" + getStringQuery(runtimeCustomization) + "'";
			if (seq != null && seq.trim().length() > 0)
				sql += ", seq='" + getStringQuery(seq) + "'";
			sql += ", updateddate=now()";
			sql += ", updatedby='" + getStringQuery(updatedBy) + "'";
			sql += " where jobfiletypecode='" + getStringQuery(jobFileTypeCode) + "'";
			// The finished text goes through db.prepareQuery, and the string that call returns is
			// what runs.
			sql = this.db.prepareQuery(sql);
			stmt.executeUpdate(sql);

			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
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
	 * Looks up one job's details in job, then jobarchive, then jobhousekeeping, and returns the
	 * row from the first that has one. An id found in none of them gives an empty map.
	 */
	public HashMap<String, Object> getJobOrJobArchiveDetailById(String jobId) throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {

			// The job and jobarchive queries share this template. @@TABLE_NAME@@ and
			// @@warningcount@@ are filled in below, with job given a constant 0 and jobarchive its
			// own value through ifnull.
			sCommandText += " select distinct j.* ";
			sCommandText += " , j.statuscode jobstatuscode, js.statusname jobstatusname";
			sCommandText += " , jt.jobtypecode, jt.jobtypename, jt.jobtypedesc ";
			// startdate and enddate come from jobactive and the counts from jobsummary, both outer
			// joined, so they are null when those tables have no row for the id.
			sCommandText += " , ja.startdate, ja.enddate";
			sCommandText += " , jsm.sourcewordscount, jsm.tucount";
			sCommandText += " , mu.username updatedbyusername, targetwordscount";
			sCommandText += " , null currentstep, null currentsteptitle, null currentsteppercent, null parentstep";
			sCommandText += " , null elapsedtime , null estimatedtimeremaining, wordsperminute, null currentword , null currenttu";
			sCommandText += " , a.shortname accountname, po.foldername projectname, po.description projectdescription, m.username createdbyusername";
			sCommandText += " , dc.domainname, dc.domainname2 ";
			sCommandText += " , f1.filename inputfile, f1.description inputfiledesc, f2.filename outputfile";
			sCommandText += " , l1.language sourcelanguagename, l1.languageabbreviation sourcelanguageabbreviation, dc.sourcelanguagevariant";
			sCommandText += " , l2.language targetlanguagename, l2.languageabbreviation targetlanguageabbreviation, dc.targetlanguagevariant";
			sCommandText += " , jb.batchname, @@warningcount@@ ";
			sCommandText += " from (";
			sCommandText += " select * from @@TABLE_NAME@@ j where id='" + getStringQuery(jobId) + "'";
			sCommandText += " ) j";

			sCommandText += " inner join status js on js.statuscode=j.statuscode";
			sCommandText += " left outer join jobactive ja on ja.id=j.id";

			sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
			sCommandText += " left outer join jobsummary jsm on jsm.id =j.id";

			sCommandText += " inner join account a on a.accountno=j.accountno";
			sCommandText += " left outer join accountuser mu on mu.id=j.updatedby";
			sCommandText += " inner join project po on po.projectno=j.projectno";
			sCommandText += " inner join accountuser m on m.id=j.createdby";

			// These joins are inner, so a job with no matching domain, language pair, languages,
			// or input and output file rows with codes 1 and 2 is not found in that table, and the
			// search goes on to the next source.
			sCommandText += " inner join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
			sCommandText += " inner join languagepair lp on dc.languagepaircode=lp.languagepaircode";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode";

			sCommandText += " inner join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1'";
			sCommandText += " inner join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2'";

			sCommandText += " left outer join jobbatch jb on jb.batchid=j.batchid";

			sCommandText += " where 1=1";

			String sCommandArchivedText = "";

			// The housekeeping query reads file names, dates and counts from its own row, so it
			// skips jobactive, jobsummary and jobfile. inputfiledesc is phrase for job type 28,
			// url for 30, and empty otherwise.
			sCommandArchivedText += " select distinct j.* ";
			sCommandArchivedText += " , j.statuscode jobstatuscode, js.statusname jobstatusname";
			sCommandArchivedText += " , jt.jobtypecode, jt.jobtypename, jt.jobtypedesc ";
			sCommandArchivedText += " , j.startdate, j.enddate";
			sCommandArchivedText += " , j.sourcewordscount, j.tucount";
			sCommandArchivedText += " , mu.username updatedbyusername, targetwordscount";
			sCommandArchivedText += " , null currentstep, null currentsteptitle, null currentsteppercent, null parentstep";
			sCommandArchivedText += " , null elapsedtime , null estimatedtimeremaining, wordsperminute, null currentword , null currenttu";
			sCommandArchivedText += " , a.shortname accountname, po.foldername projectname, po.description projectdescription, m.username createdbyusername";
			sCommandArchivedText += " , dc.domainname, dc.domainname2 ";
			sCommandArchivedText += " , j.inputfile inputfile";
			sCommandArchivedText += " , IF(j.jobtypecode = 28, phrase, IF(j.jobtypecode = 30, url, '')) inputfiledesc ";
			sCommandArchivedText += " , j.outputfile outputfile";
			sCommandArchivedText += " , l1.language sourcelanguagename, l1.languageabbreviation sourcelanguageabbreviation, dc.sourcelanguagevariant";
			sCommandArchivedText += " , l2.language targetlanguagename, l2.languageabbreviation targetlanguageabbreviation, dc.targetlanguagevariant";
			sCommandArchivedText += " , jb.batchname, ifnull(j.warningcount, 0) warningcount ";
			sCommandArchivedText += " from (";
			sCommandArchivedText += " select * from jobhousekeeping j where id='" + getStringQuery(jobId) + "'";
			sCommandArchivedText += " ) j";

			sCommandArchivedText += " inner join status js on js.statuscode=j.statuscode";

			sCommandArchivedText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";

			sCommandArchivedText += " inner join account a on a.accountno=j.accountno";
			sCommandArchivedText += " left outer join accountuser mu on mu.id=j.updatedby";
			sCommandArchivedText += " inner join project po on po.projectno=j.projectno";
			sCommandArchivedText += " inner join accountuser m on m.id=j.createdby";

			sCommandArchivedText += " inner join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
			sCommandArchivedText += " inner join languagepair lp on dc.languagepaircode=lp.languagepaircode";
			sCommandArchivedText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode";
			sCommandArchivedText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode";

			sCommandArchivedText += " left outer join jobbatch jb on jb.batchid=j.batchid";

			sCommandArchivedText += " where 1=1";

			// replaceAll takes a regular expression, but these markers contain no special
			// characters, so they are replaced literally.
			String sCommandTextJob = sCommandText.replaceAll("@@TABLE_NAME@@", "job");
			sCommandTextJob = sCommandTextJob.replaceAll("@@warningcount@@", "0 warningcount");

			String sCommandTextJobArchive = sCommandText.replaceAll("@@TABLE_NAME@@", "jobarchive");
			sCommandTextJobArchive = sCommandTextJobArchive.replaceAll("@@warningcount@@", "ifnull(j.warningcount, 0) warningcount");

			// Look in job first, then jobarchive, then jobhousekeeping
			int rowCount = 0;

			// Reads every matching row but keeps only the last one in oRow; when the id matches
			// one row, the result is that row.
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandTextJob);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				// A new map for each row, so a later row replaces an earlier one instead of
				// merging with it.
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {

					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				rowCount++;
			}

			// The archive query runs only when job gave no rows, and housekeeping only when both
			// gave none. Until a row is read, oRow still holds the empty map, so an id found
			// nowhere returns it unchanged.
			if (rowCount == 0) {
				rowCount = 0;
				oStatement = oConn.createStatement();
				oResultSet = oStatement.executeQuery(sCommandTextJobArchive);
				oMeta = oResultSet.getMetaData();
				columns = oMeta.getColumnCount();
				while (oResultSet.next()) {
					oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {

						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					rowCount++;
				}
			}

			if (rowCount == 0) {
				rowCount = 0;
				oStatement = oConn.createStatement();
				oResultSet = oStatement.executeQuery(sCommandArchivedText);
				oMeta = oResultSet.getMetaData();
				columns = oMeta.getColumnCount();
				while (oResultSet.next()) {
					oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {

						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					rowCount++;
				}
			}

			if (oStatement != null) {
				oStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return oRow;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
	}

	/**
	 * Counts jobarchive rows for the account, optionally bounded by updateddate at both ends
	 * inclusive, and returns the count as text, for example "42".
	 */
	public String getJobsProcessed(String accountNo, String startDate, String endDate) throws Exception {

		ResultSet oResultSet = null;
		String sql = "";
		String resultValue = "";

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			sql = " SELECT count(id) FROM jobarchive where accountno=? ";
			if (!IsEmpty(startDate))
				sql += " and updateddate >= ? ";
			if (!IsEmpty(endDate))
				sql += " and updateddate <= ? ";
			PreparedStatement rsStatement = oConn.prepareStatement(sql);
			// The account always takes index 1, and each date that is present takes the next index
			// in the same order as its clause.
			int p = 1;
			rsStatement.setString(p++, accountNo);
			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next()) {
				Object oResultValue = oResultSet.getObject(1);
				// resultValue stays the empty string only when the value read is null.
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

		return resultValue;
	}

	/**
	 * Sums sourcewordscount from jobsummary for the account's jobarchive jobs, bounded by the
	 * summary enddate. SUM over no rows gives SQL NULL, so an account with no matching jobs
	 * returns "" rather than "0".
	 */
	public String getWordsTranslated(String accountNo, String startDate, String endDate) throws Exception {

		ResultSet oResultSet = null;
		String sql = "";
		String resultValue = "";

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			sql = " SELECT sum(js.sourcewordscount) FROM jobsummary js ";
			sql += " inner join jobarchive ja on ja.id=js.id";
			sql += " where ja.accountno=? ";
			if (!IsEmpty(startDate))
				sql += " and js.enddate >= ? ";
			if (!IsEmpty(endDate))
				sql += " and js.enddate <= ? ";
			PreparedStatement rsStatement = oConn.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, accountNo);
			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next()) {
				Object oResultValue = oResultSet.getObject(1);
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

		return resultValue;
	}

	/**
	 * Counts scores by loading the full unpaged getScore list and taking its size.
	 */
	public int getScoreTotal(String id, String accountNo, String jobId, String domainCode, String score,
			String dateStart, String dateEnd, String orderBy) throws Exception {
		ArrayList<HashMap<String, Object>> scores = getScore(id, accountNo, jobId, domainCode, score, dateStart, dateEnd,
				orderBy, "", "");
		return scores.size();
	}

	/**
	 * Reads score rows with optional exact filters on id, job, domain and account, a substring
	 * match on score and an inclusive createddate range. Values are escaped and written into the
	 * text, and keys are lowercased.
	 */
	public ArrayList<HashMap<String, Object>> getScore(String id, String accountNo, String jobId, String domainCode,
			String score, String dateStart, String dateEnd, String orderBy, String startRowIndex, String endRowIndex)
			throws Exception {

		ResultSet oResultSet = null;
		String sql = "";
		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			sql = " SELECT s.jobid, s.domaincode, s.score, s.createddate";
			sql += " , s.wordcount, s.tucount, s.accountno ";
			sql += " FROM score s ";
			sql += " where 1=1 ";
			if (!IsEmpty(id)) {
				sql += " and s.id='" + getStringQuery(id) + "'";
			}
			if (!IsEmpty(jobId)) {
				sql += " and s.jobid='" + getStringQuery(jobId) + "' ";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and s.domaincode='" + getStringQuery(domainCode) + "' ";
			}
			if (!IsEmpty(score)) {
				sql += " and s.score like '%" + getStringQuery(score) + "%'";
			}
			if (!IsEmpty(dateStart)) {
				sql += " and s.createddate >= '" + getStringQuery(dateStart) + "'";
			}
			if (!IsEmpty(dateEnd)) {
				sql += " and s.createddate <= '" + getStringQuery(dateEnd) + "'";
			}
			if (!IsEmpty(accountNo)) {
				sql += " and s.accountno='" + getStringQuery(accountNo) + "' ";
			}

			// A validated orderBy is used as given, with any asc or desc written inside it,
			// because this method takes no separate direction argument. Otherwise rows sort by
			// newest createddate, then highest jobid.
			if (!IsEmpty(orderBy) && isOrderBy(orderBy)) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by s.createddate desc, s.jobid desc ";
			}
			// Both indexes must be present and numeric; limit 20, 10 skips 20 rows and returns at
			// most 10.
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {
				sql += " limit " + Integer.parseInt(startRowIndex.trim()) + ", " + Integer.parseInt(endRowIndex.trim());
			}
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sql);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oStatement != null) {
				oStatement.close();
			}

			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
	}

	/**
	 * Returns the newest jobCount jobs as jobid, jobtypecode and createddate, merged from job,
	 * jobarchive and jobhousekeeping. An empty userId or accountNo, or accountNo '0', adds no
	 * filter for that field. jobCount is trimmed and parsed with no null check, so it must hold an
	 * integer.
	 */
	public ArrayList<HashMap<String, Object>> getLastJobs(String accountNo, String userId, String jobCount)
			throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		Connection oConn = null;

		oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {

			sCommandText += "select * from (( ";
			sCommandText += "select distinct ";
			sCommandText += " j.id jobid, j.jobtypecode, j.createddate ";
			sCommandText += " from ";
			sCommandText += " (";
			sCommandText += " (select distinct id, jobtypecode, createddate from job where 1=1 ";
			if (!IsEmpty(userId))
				sCommandText += " and createdby='" + getStringQuery(userId) + "'";
			if (!IsEmpty(accountNo) && !accountNo.equals("0"))
				sCommandText += " and accountno='" + getStringQuery(accountNo) + "'";
			sCommandText += ")";
			sCommandText += " union ";
			// Status 7 is always left out of jobarchive and jobhousekeeping here, with no
			// exception for admins.
			sCommandText += " (select distinct id, jobtypecode, createddate from jobarchive where 1=1 ";
			sCommandText += " and statuscode <> 7 ";
			if (!IsEmpty(userId))
				sCommandText += " and createdby='" + getStringQuery(userId) + "'";
			if (!IsEmpty(accountNo) && !accountNo.equals("0"))
				sCommandText += " and accountno='" + getStringQuery(accountNo) + "'";
			sCommandText += ")";
			sCommandText += " ) as j  ";
			sCommandText += "inner join jobtype jt on j.jobtypecode = jt.jobtypecode ";
			// Unlike getJobQueue, the file joins are inner, so job and jobarchive rows need both
			// an input and an output file row.
			sCommandText += "inner join jobfile jf1 on j.id = jf1.jobid AND jf1.jobfiletypecode=1 ";
			sCommandText += "inner join jobfile jf2 on j.id = jf2.jobid AND jf2.jobfiletypecode=2 ";
			sCommandText += "Where jt.disabled=0 ";
			sCommandText += "and jf1.deleteddate is null and jf2.deleteddate is null ";
			sCommandText += ") ";
			sCommandText += " union ";
			// The union takes its column names from its first member, so the housekeeping id is
			// read as jobid and the order by on j.jobid covers it too.
			sCommandText += " (select distinct j.id, j.jobtypecode, j.createddate ";
			sCommandText += " from jobhousekeeping j ";
			sCommandText += " inner join jobtype jt on j.jobtypecode = jt.jobtypecode ";
			sCommandText += " Where jt.disabled=0 ";
			sCommandText += " and j.inputfile_deleteddate is null and j.outputfile_deleteddate is null ";
			sCommandText += " and j.statuscode <> 7 ";
			if (!IsEmpty(userId))
				sCommandText += " and j.createdby='" + getStringQuery(userId) + "'";
			if (!IsEmpty(accountNo) && !accountNo.equals("0"))
				sCommandText += " and j.accountno='" + getStringQuery(accountNo) + "'";
			sCommandText += ")) as j ";
			sCommandText += " order by j.createddate desc, j.jobid desc ";
			// Example: jobCount ' 5 ' adds limit 5.
			sCommandText += " limit " + Integer.parseInt(jobCount.trim());

			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			if (oStatement != null) {
				oStatement.close();
			}
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
	}

	/**
	 * True for null or for a value whose toString is blank after trimming, so "  " counts as
	 * empty. A String array's toString is never blank, so for arrays this is true only when the
	 * array is null.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null)
			return true;
		if (object.toString().trim().length() == 0)
			return true;
		return false;
	}
}
