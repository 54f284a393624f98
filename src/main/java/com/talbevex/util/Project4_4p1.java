package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;
import java.sql.Statement;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Data access for project rows. Every call opens its own connection and closes it before
 * returning. Each row comes back as a map keyed by column label.
 */
public class Project4_4p1 {
	enum DataType {
		Char, Date, Int, Bit, None
	};

	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	private DB db = null;
	ServletContext _application = null;

	public Project4_4p1() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
	}

	/**
	 * The application context is kept for the Config2 and Security objects that later calls
	 * create. The no-argument constructor leaves it null.
	 */
	public Project4_4p1(ServletContext application) throws Exception {
		_application = application;
		db = new DB(lookupKey1, lookupKey2, application);
	}

	// Checks if object is null or blank
	public boolean IsEmpty(Object object) {
		// Any object counts, not only strings, so a value whose text trims to "" (for example "
		// ") is treated the same as null.
		if (object == null) {
			return true;
		} else if (object.toString().trim().length() == 0) {
			return true;
		}
		return false;
	}

	public ArrayList<HashMap<String, Object>> getProjects(String accountNo,
			String projectNo, String projectTypeCode, String projectStatusCode)
			throws Exception {
		return getProjects(accountNo, projectNo, projectTypeCode,
				projectStatusCode, null);
	}

	/**
	 * Filters that are null or blank are left out of the query. parentFolder has three cases: null
	 * means any folder, blank means top level only (parentfolder null or ''), and anything else
	 * means that folder.
	 */
	public ArrayList<HashMap<String, Object>> getProjects(String accountNo,
			String projectNo, String projectTypeCode, String projectStatusCode,
			String parentFolder) throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		// The connection is opened before the try block, so a connect failure is thrown directly
		// and does not go through writeError.
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText + " select p.* ";
			sCommandText = sCommandText
					+ " , u1.username usercreate, u2.username userupdate ";
			sCommandText = sCommandText + " from project p ";
			sCommandText = sCommandText
					+ " left outer join accountuser u1 on u1.id=p.createdby ";
			sCommandText = sCommandText
					+ " left outer join accountuser u2 on u2.id=p.updatedby ";
			// "1=1" lets every optional filter below be appended as " and ...".
			sCommandText = sCommandText + " where 1=1 ";

			if (!IsEmpty(accountNo)) {
				sCommandText = sCommandText + " and p.accountno=?";
			}

			if (!IsEmpty(projectNo)) {
				sCommandText = sCommandText + " and p.projectno=?";
			}

			if (!IsEmpty(projectTypeCode)) {
				sCommandText = sCommandText + " and p.projecttypecode=?";
			}

			if (!IsEmpty(projectStatusCode)) {
				sCommandText = sCommandText + " and p.projectstatuscode=?";
			}

			if (parentFolder != null) {
				if (!IsEmpty(parentFolder)) {
					sCommandText = sCommandText + " and p.parentfolder=?";
				} else {
					sCommandText = sCommandText
							+ " and (p.parentfolder is null or p.parentfolder='') ";
				}
			}

			// Grouping by projectno keeps one row per project even if the user joins produce more.
			sCommandText = sCommandText + " group by p.projectno";
			sCommandText = sCommandText + " order by p.projectno asc";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);

			// Placeholders must be bound in the same order and under the same conditions as the
			// filters were appended above. A mismatch shifts every later value.
			int p = 1;

			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(projectNo)) {
				rsStatement.setString(p++, db.getValue2(projectNo));
			}

			if (!IsEmpty(projectTypeCode)) {
				rsStatement.setString(p++, db.getValue2(projectTypeCode));
			}

			if (!IsEmpty(projectStatusCode)) {
				rsStatement.setString(p++, db.getValue2(projectStatusCode));
			}

			if (parentFolder != null) {
				if (!IsEmpty(parentFolder)) {
					rsStatement.setString(p++, db.getValue2(parentFolder));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Column labels are the keys, so aliases such as usercreate appear under that
					// name. If two columns share a label, the later one overwrites the earlier.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			return alData;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * These filters are tested with equals(""), not IsEmpty, so a whitespace-only value still adds
	 * a filter and is bound as given.
	 */
	public ArrayList<HashMap<String, Object>> getProjectsSummary(
			String accountNo, String projectTypeCode, String projectStatusCode)
			throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText
					+ " select pt.projecttypecode, pt.projecttypename, p.accountno, p.projectno, p.foldername, p.createddate, p.updateddate ";
			// lastaccessed is the latest engine-summary access for the project, or null if it has
			// none. The query sorts on it descending within each type.
			sCommandText = sCommandText
					+ " , (select max(lastaccessed) from accountenginesummary where accountno=p.accountno and projectno=p.projectno) lastaccessed ";
			sCommandText = sCommandText + " from projecttype pt ";
			sCommandText = sCommandText
					+ " inner join project p on p.projecttypecode=pt.projecttypecode ";
			sCommandText = sCommandText + " where 1=1 ";

			if (accountNo != null && !accountNo.equals("")) {
				sCommandText = sCommandText + " and p.accountno=? ";
			}
			if (projectTypeCode != null && !projectTypeCode.equals("")) {
				sCommandText = sCommandText + " and p.projecttypecode=? ";
			}
			if (projectStatusCode != null && !projectStatusCode.equals("")) {
				sCommandText = sCommandText + " and p.projectstatuscode=?  ";
			}

			sCommandText = sCommandText
					+ " order by pt.projecttypecode, lastaccessed desc ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);

			int p = 1;

			if (accountNo != null && !accountNo.equals("")) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (projectTypeCode != null && !projectTypeCode.equals("")) {
				rsStatement.setString(p++, db.getValue2(projectTypeCode));
			}
			if (projectStatusCode != null && !projectStatusCode.equals("")) {
				rsStatement.setString(p++, db.getValue2(projectStatusCode));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			return alData;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * projectTypeCode must not be null, because equals("5") is called on it before any emptiness
	 * check. Unlike getProjects, a null parentFolder here means top level, the same as "".
	 */
	public ArrayList<HashMap<String, Object>> getProjectSummary(
			String projectTypeCode, String accountNo, String projectStatusCode,
			String parentFolder) throws Exception {

		// parentFolder may be ""

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText
					+ " select p.*, ps.projectstatusname ";

			// Type "5" adds per-project totals summed over the joined accountenginesummary rows.
			// The group by below collapses those rows to one per project.
			if (projectTypeCode.equals("5")) {
				sCommandText = sCommandText
						+ " , sum(totalwordsday) totalwordsday, sum(totalwordsmonth) totalwordsmonth, sum(totalwordsyear) totalwordsyear, sum(totalwordsall) totalwordsall ";
				sCommandText = sCommandText
						+ " , sum(totaljobsday) totaljobsday, sum(totaljobsmonth) totaljobsmonth, sum(totaljobsyear) totaljobsyear, sum(totaljobsall) totaljobsall ";
				sCommandText = sCommandText + " , max(es.lastaccessed) lastaccessed ";
			}

			// childcount is the number of projects whose parentfolder is this project's number.
			sCommandText = sCommandText
					+ " , (select count(projectno) from project where parentfolder=p.projectno) childcount ";
			sCommandText = sCommandText
					+ " , u1.username usercreate, u2.username userupdate ";
			sCommandText = sCommandText + " from project p ";
			sCommandText = sCommandText
					+ " inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";

			if (projectTypeCode.equals("5")) {
				sCommandText = sCommandText
						+ " left outer join accountenginesummary es on p.projectno=es.projectno ";
			}

			sCommandText = sCommandText
					+ " left outer join accountuser u1 on u1.id=p.createdby ";
			sCommandText = sCommandText
					+ " left outer join accountuser u2 on u2.id=p.updatedby ";
			sCommandText = sCommandText + " where 1=1 ";

			if (!IsEmpty(projectTypeCode)) {
				sCommandText = sCommandText + " and p.projecttypecode=? ";
			}

			if (!IsEmpty(accountNo)) {
				sCommandText = sCommandText + " and p.accountno=? ";
			}

			if (!IsEmpty(projectStatusCode)) {
				sCommandText = sCommandText + " and p.projectstatuscode=? ";
			}

			if (!IsEmpty(parentFolder)) {
				sCommandText = sCommandText + " and p.parentfolder=? ";
			} else {
				sCommandText = sCommandText
						+ " and (p.parentfolder is null or p.parentfolder='') ";
			}

			sCommandText = sCommandText + " group by p.projectno ";
			sCommandText = sCommandText + " order by p.projectno asc ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);

			int p = 1;

			if (!IsEmpty(projectTypeCode)) {
				rsStatement.setString(p++, db.getValue2(projectTypeCode));
			}

			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(projectStatusCode)) {
				rsStatement.setString(p++, db.getValue2(projectStatusCode));
			}

			if (!IsEmpty(parentFolder)) {
				rsStatement.setString(p++, db.getValue2(parentFolder));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			return alData;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * Takes the larger of the next code derived from the project table and the stored counter,
	 * then writes that value back as the counter. For example, 105 and 110 give "110".
	 */
	public String getNextProject() throws Exception {

		String nextCode = "";
		try {
			Config2 _config = new Config2(_application);

			int iNextCode = _config.getNextCode("project", "projectno", "");
			int iNextValue = _config.getCountersConfig("projectno");

			if (iNextCode > iNextValue) {
				nextCode = String.valueOf(iNextCode);
			} else {
				nextCode = String.valueOf(iNextValue);
			}

			if (!nextCode.equals("")) {
				_config.updateCounterConfig(nextCode, "projectno");
			}

		} catch (SQLException e) {
			throw e;
		}
		return nextCode;
	}

	/**
	 * parentFolder, projectStatusCode and projectTypeCode must not be null; they are dereferenced
	 * without a check. The new project number is returned.
	 */
	public String insertProject(String projectTypeCode, String accountNo,
			String domainCode, String folderName, String parentFolder,
			String projectStatusCode, String description, String clientRef,
			String clientMeta, HashMap<String, String> other,
			String accountUserId) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;

		String projectNo = "";

		if (domainCode == null) {
			domainCode = "";
		}

		try {

			// check parent folder permissions
			if (parentFolder.trim().length() > 0) {
				// The parent folder is checked against accountNo before any connection is opened.
				// Blank means top level and needs no check.
				Security secure = new Security(_application);
	
				if (!secure.checkProjectPermission(parentFolder, accountNo)) {
					throw new Exception("insertProject: Invalid parent folder.");
				}
			}

			con = DriverManager.getConnection(db.connectionString);

			sql = "";
			// The counter is advanced here, before the insert runs, so a failed insert still uses
			// up that number.
			projectNo = getNextProject();

			sql = "insert into project (projectno, accountno, domaincode, foldername, parentfolder, projectstatuscode, projecttypecode, description, clientref, clientmeta, createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			rsStatement.setString(p++, db.getValue2(projectNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.setString(p++, db.getValue4(folderName));
			rsStatement.setString(p++, db.getValue2(parentFolder)); // empty or projectno
			// "" is stored as SQL NULL. Any other value must parse as an integer; otherwise
			// NumberFormatException is raised and passed through writeError.
			if (projectStatusCode.equals("")) {
				rsStatement.setNull(p++, Types.INTEGER);
			} else {
				rsStatement.setInt(p++, Integer.parseInt(projectStatusCode));
			}
			if (projectTypeCode.equals("")) {
				rsStatement.setNull(p++, Types.INTEGER);
			} else {
				rsStatement.setInt(p++, Integer.parseInt(projectTypeCode));
			}
			rsStatement.setString(p++, db.getValue2(description));
			rsStatement.setString(p++, db.getValue2(clientRef));
			rsStatement.setString(p++, db.getValue2(clientMeta));
			// The creating user is recorded as both creator and last updater.
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(accountUserId));

			rsStatement.executeUpdate();

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
		return projectNo;
	}

	/**
	 * parentFolder and projectStatusCode must not be null. An empty projectStatusCode leaves the
	 * current status unchanged.
	 */
	public void updateProject(String projectNo, String projectTypeCode,
			String folderName, String parentFolder, String projectStatusCode,
			String description, String clientRefId, String clientMeta,
			HashMap<String, String> other, String accountUserId, String accountNo) throws Exception {

		Class.forName(db.driver).newInstance();

		if (description == null) {
			description = "";
		}

		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;

		try {
			// check parent folder permissions
			Security secure = new Security(_application);
			// Both the target folder and the project itself must pass the permission check for
			// accountNo.
			if (parentFolder.trim().length() > 0 && !secure.checkProjectPermission(parentFolder, accountNo)) {
				throw new Exception("updateProject: Invalid parent folder.");
			}

			if (!secure.checkProjectPermission(projectNo, accountNo)) {
				throw new Exception("updateProject: Invalid permission. (projectNo=" + projectNo + ", accountNo=" + accountNo + ")");
			} 

			con = DriverManager.getConnection(db.connectionString);

			sql = "";

			sql = "update project set foldername=?, parentfolder=?";

			// The status placeholder exists only when a status is given, so its binding below must
			// use the same condition.
			if (!projectStatusCode.equals("")) {
				sql = sql + ", projectstatuscode=?";
			}

			sql = sql
					+ ", description=?,clientref=?, clientmeta=?, updateddate=now(),updatedby=? where projectno=?";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			rsStatement.setString(p++, db.getValue2(folderName));
			// An empty parentFolder is stored as NULL, which moves the project to the top level.
			rsStatement.setString(p++, (parentFolder.equals("") ? null : parentFolder)); // null or projectno
			if (!projectStatusCode.equals("")) {
				rsStatement.setString(p++, (projectStatusCode.equals("") ? null : projectStatusCode));
			}
			rsStatement.setString(p++, description);
			rsStatement.setString(p++, db.getValue2(clientRefId));
			rsStatement.setString(p++, db.getValue2(clientMeta));
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(projectNo));

			rsStatement.executeUpdate();

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * The row is kept. Only its status changes to 2 and its update stamp is set, so lookups
	 * without a status filter still return it.
	 */
	public void deleteProject(String projectNo, String accountUserId, String accountNo) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;

		try {
			Security secure = new Security(_application);
			if (!secure.checkProjectPermission(projectNo, accountNo)) {
				throw new Exception("deleteProject: Invalid permission. (projectNo=" + projectNo + ", accountNo=" + accountNo + ")");
			}	

			con = DriverManager.getConnection(db.connectionString);

			sql = "";
			// soft delete: status 2
			sql = "update project set projectstatuscode=2 ,updateddate=now(),updatedby=? where projectno=?";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(projectNo));
			rsStatement.executeUpdate();

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getProjectStatus(String code,
			String name) throws Exception {

		// Loads the configured JDBC driver class so DriverManager can supply a connection for it.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "select * from projectstatus where 1=1 ";

			// A null or "" code or name adds no filter; with neither given, every status row is
			// returned.
			if (code != null && !code.equals("")) {
				sql = sql + " and projectstatuscode=? ";
			}
			if (name != null && !name.equals("")) {
				sql = sql + " and projectstatusname=? ";
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			if (code != null && !code.equals("")) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if (name != null && !name.equals("")) {
				rsStatement.setString(p++, db.getValue2(name));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}


	
	//-- [Main Functions]

	public ArrayList<HashMap<String, Object>> getTranslationProjectStatus(String code, String name) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			// The 1=1 lets every optional filter below be appended with a leading "and", whatever
			// filters are present. With both code and name null or empty, all rows come back.
			String sql = "select * from translationprojectstatus where 1=1 ";
			if (code != null && !code.equals("")) {
				sql += " and translationprojectstatuscode=? ";
			}
			if (name != null && !name.equals("")) {
				sql += " and translationprojectstatusname=? ";
			}
            sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Parameters must be bound in the same order the "?" clauses were appended. p is the
			// next placeholder position, so with only name given, name binds to position 1.
			if (code != null && !code.equals("")) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if (name != null && !name.equals("")) {
				rsStatement.setString(p++, db.getValue2(name));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Rows are keyed by column label, so an alias becomes the key. If two columns
					// share a label, the later one overwrites the earlier one in the row map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			// Callers receive the exception returned by writeError, not the original e.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Each resource is null-checked because the failure may come before it was assigned.
			// They are closed in reverse order of opening.
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		// This is empty, not null, when no row matches.
		return alData;
	}
	
	/**
	 * Same pattern as getTranslationProjectStatus, run against customengineprojectstatus.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineProjectStatus(String code, String name) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "select * from customengineprojectstatus where 1=1 ";
			if (code != null && !code.equals("")) {
				sql += " and customengineprojectstatuscode=? ";
			}
			if (name != null && !name.equals("")) {
				sql += " and customengineprojectstatusname=? ";
			}
            sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (code != null && !code.equals("")) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if (name != null && !name.equals("")) {
				rsStatement.setString(p++, db.getValue2(name));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		return alData;
	}
	
	/**
	 * accountNo is always bound, so it is a required filter. disabled is optional.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineSummary(String accountNo, String disabled) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "select u.*, a.shortname accountname ";
			sql += " , cu.username createdbyname, uu.username updatedbyname ";
			sql += " from usepackage u ";
			sql += " inner join account a on a.accountno=u.accountno ";
			// These are outer joins, so createdbyname and updatedbyname are null when no matching
			// accountuser row exists.
			sql += " left outer join accountuser cu on cu.id = u.createdby ";
			sql += " left outer join accountuser uu on uu.id = u.updatedby ";
			sql += " where enginesstartbalance is not null ";
			// This is the first placeholder, and the disabled flag, when present, is the second.
			sql += " and u.accountno=? ";
			if (!IsEmpty(disabled)) {
				sql += " and u.disabled=? ";
			}	
			sql += " order by a.accountno, u.enginestartdate";
            sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(disabled)) {
				// disabled is bound as a boolean rather than a string, so it goes through
				// getValue3 and not getValue2.
				rsStatement.setBoolean(p++, db.getValue3(disabled));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		return alData;
	}

	//-- [Top Level Domains]

	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName) throws Exception {
		// Defaults the version to "3". It contains no "4", so the tempflag filter is not applied.
		return getTopLevelDomain(id, accountNo, sourceLanguage, targetLanguage, topLevelDomainName,"3");
	}
	
	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "SELECT * FROM topleveldomain ";
			// The "id=id" condition works like "1=1" and lets each filter below start with "and".
			sql += " where id=id";
			if (!IsEmpty(accountNo)) {
				sql += " and accountno=? ";
			}
			if (!IsEmpty(id)) {
				sql += " and id=? ";
			} 
			if (!IsEmpty(sourceLanguage)) {
				sql += " and sourcelanguage=? ";
			}
			if (!IsEmpty(targetLanguage)) {
				sql += " and targetlanguage=? ";
			}
			if (!IsEmpty(topLevelDomainName)) {
				sql += " and topleveldomainname=? ";
			}
			// LSEActiveVersion must not be null here. Any value containing "4", such as "4" or
			// "14", limits results to rows with tempflag 0. This clause has no placeholder and
			// adds nothing to the bindings.
			if(LSEActiveVersion.contains("4")) {
				sql += " and tempflag=0 ";
			}
			
            sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
            // Binding order must match the clause order above: accountNo, id, sourceLanguage,
            // targetLanguage, topLevelDomainName.
            if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
            if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
            if (!IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			if (!IsEmpty(topLevelDomainName)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

		return alData;
	}

	//-- [Custom Engines]

	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception {
		// Defaults versionStatus, orderBy and excludeAccountNo to empty strings and the version to
		// "3".
		return getCustomEnginesTotal(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "","3");
	}
	
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String LSEActiveVersion) throws Exception {
		return getCustomEnginesTotal(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "",LSEActiveVersion);
	}

	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String versionStatus, String orderBy, String excludeAccountNo) throws Exception {
		// The total is the size of the full result list, fetched without startIndex or limit. A
		// null or empty list counts as 0.
		ArrayList<HashMap<String, Object>> list = getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null,"3");
		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String versionStatus, String orderBy, String excludeAccountNo,String LSEActiveVersion) throws Exception {
		ArrayList<HashMap<String, Object>> list = getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null,LSEActiveVersion);
		if (list != null && list.size() > 0) {
			return list.size();
		}
		return 0;
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception {
		// Passes null startIndex and limit together with empty optional filters.
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "",null,null,"3");
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "",null,null,LSEActiveVersion);
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "",startIndex,limit,"3");
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,String startIndex, String limit,String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, "", "", "",startIndex,limit,LSEActiveVersion);
	}

	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit) throws Exception {
		
	return getCustomEngines(topLevelDomainId,accountNo,sourceLanguage,targetLanguage,versionStatus,orderBy, excludeAccountNo,startIndex,limit,"3");
	}

	


	/*Declaring the Variables*/

	/**
	 * Loads custom engines as one map per row, keyed by column label. Blank filters are skipped.
	 * No match gives an empty list. LSEActiveVersion must not be null, since contains() is called
	 * on it.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit, String LSEActiveVersion ) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			// p contributes no columns, so distinct collapses the duplicate rows its join would
			// otherwise produce per project.
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno, a.shortname accountname ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
			sql += ", sd.updateddate trainingstatusdate ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sdl.versionno liveversion, sdl.bleu ";
			sql += ", sdl.releasedate  ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			// A version containing "4" adds these columns and limits to tempflag=0 in three
			// places: the domaincount subquery, the domain join and the where clause.
			if (LSEActiveVersion.contains("4")){
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
				sql += ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
				sql += ", td.topleveldomaintype ";
			} else {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			}

			sql += "FROM topleveldomain td ";
			sql += "left outer join account a on a.accountno=td.accountno ";
			sql += "left outer join domain d on d.topleveldomainid=td.id ";
			if (LSEActiveVersion.contains("4")){
				sql += "and d.tempflag=0 ";
			} 

			sql += "left outer join project p on p.domaincode=d.domaincode ";

			// sd: latest training version; sdl: live version, only for domains assigned to the account
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			sql += "(select count(id) ";
			sql += "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";

			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			// Lets every optional filter below start with "and".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo)){
				sql += " and td.accountno=? ";
			}

			if (!IsEmpty(topLevelDomainId)){
				sql += " and td.id=?";
			}

			if (!IsEmpty(sourceLanguage)){
				sql += " and td.sourcelanguage=?";
			}

			if (!IsEmpty(targetLanguage)){
				sql += " and td.targetlanguage=?";
			}

			if (LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 ";
			}

			// versionStatus may be a comma separated list of status codes
			if (!IsEmpty(versionStatus)){
				versionStatus = versionStatus.trim();
				// Blank entries get no placeholder, so "7, ,8" yields "in (?, ?)". The binding
				// loop must skip the same entries or the counts differ.
				String[] statusx = versionStatus.split(",");
				if (statusx != null){
					if (statusx.length > 1){
						int x = 0;
						sql += " and sd.subdomainversionstatuscode in (";
						for (int i=0; i<statusx.length; i++){
							if (statusx[i].trim().length() > 0){
								if (x>0) sql += ", ";
								sql += "?";
								x=x+1;
							}
						}
						sql += ")";
					}else{
						sql += " and sd.subdomainversionstatuscode=? ";
					}
				}
			}

			// excludeAccountNo may be a comma separated list of account numbers
			if (!IsEmpty(excludeAccountNo)){
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts != null){
					if (exaccounts.length > 1){
						int x = 0;
						sql += " and td.accountno not in (";
						for (int i=0; i<exaccounts.length; i++){
							if (exaccounts[i].trim().length() > 0){
								if (x>0) sql += ", ";
								sql += "?";
								x=x+1;
							}
						}
						sql += ")";
					}else{
						sql += " and td.accountno<> ? ";
					}
				}
			}

			// orderBy is put into the query as is, so only column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")){
				sql += " order by " + orderBy;
			}else{
				sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			}

			// "limit ?, ?" takes offset then row count. It is added only when both are given.
			if (!IsEmpty(startIndex) && !IsEmpty(limit)){
				sql += " limit ?, ? ";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// Values must be bound in the exact order their placeholders were appended: account,
			// domain id, source, target, statuses, excluded accounts, offset, limit. A new filter
			// needs the same position in both sections.
			int p = 1;
			if (!IsEmpty(accountNo)){
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(topLevelDomainId)){
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}

			if (!IsEmpty(sourceLanguage)){
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}

			if (!IsEmpty(targetLanguage)){
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}

			if (!IsEmpty(versionStatus)){
				versionStatus = versionStatus.trim();
				// Repeats the split from the query section, so it binds one value per placeholder
				// written there.
				String[] statusx = versionStatus.split(",");
				if (statusx != null){
					if (statusx.length > 1){
						for (int i=0; i<statusx.length; i++){
							if (statusx[i].trim().length() > 0){
								rsStatement.setString(p++, db.getValue2(statusx[i]));
							}
						}
					}else{
						rsStatement.setString(p++, db.getValue2(versionStatus));
					}
				}
			}

			if (!IsEmpty(excludeAccountNo)){
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts != null){
					if (exaccounts.length > 1){
						for (int i=0; i<exaccounts.length; i++){
							if (exaccounts[i].trim().length() > 0){
								rsStatement.setString(p++, db.getValue2(exaccounts[i]));
							}
						}
					}else{
						rsStatement.setString(p++, db.getValue2(excludeAccountNo));
					}
				}
			}

			if (!IsEmpty(startIndex) && !IsEmpty(limit)){
				// A non-numeric value throws NumberFormatException here, which reaches the catch
				// below.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// The label, not the column name, is the key, so aliases such as accountname
					// and liveversion become keys. Rows with the same label overwrite each other
					// in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

		} catch (Exception e) {
			// The caught exception goes through writeError, and whatever that returns is thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	public int getCustomEnginesDashboardTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo) throws Exception {
		// The total is the size of the full unpaged result, so every matching row is fetched.
		// Returns 0 when nothing matches.
		ArrayList<HashMap<String, Object>> list = getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null);
		if (list !=null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	public int getCustomEnginesDashboardTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String LSEActiveVersion) throws Exception {
		ArrayList<HashMap<String, Object>> list = getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null, LSEActiveVersion);
		if (list !=null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	public ArrayList<HashMap<String, Object>> getCustomEnginesDashboard(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit) throws Exception {
		return getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, startIndex, limit, "3");
	}

/**
 * Runs the engine and sub-domain listing queries. Each call opens and closes its own connection
 * and returns one map per row, keyed by column label.
 */
	
	/**
	 * Each filter is optional: an empty one adds no condition and binds no parameter.
	 * LSEActiveVersion must not be null, since contains() is called on it. A value containing "4"
	 * keeps only rows with tempflag 0.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesDashboard(
			String topLevelDomainId,
			String accountNo,
			String sourceLanguage,
			String targetLanguage,
			String versionStatus,
			String orderBy,
			String excludeAccountNo,
			String startIndex, 
			String limit,
			String LSEActiveVersion
		) throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement rsStatement = null;
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
			try {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname "; 
				sql += ", td.accountno, a.shortname accountname, d.v2domaincode ";
				sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
				sql += ", d.sourcelanguagevariant ";
				sql += ", d.targetlanguagevariant ";
				sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
				sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
				sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
				sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
				// A live version is reported only when the account is linked to the domain in
				// accountdomain and the domain's current version has status 7. Otherwise this
				// column is null.
				sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
				sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
				sql += ", u1.username usercreate, u2.username userupdate  ";

				if (LSEActiveVersion.contains("4")) {
					sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
				} else {
					sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
				}
				
				sql += "FROM topleveldomain td ";
				sql += "left outer join account a on a.accountno=td.accountno ";
				sql += "left outer join domain d on d.topleveldomainid=td.id ";
				// The filter sits in the ON clause rather than in WHERE. A top-level domain whose
				// domains are all temporary still appears once, with null domain columns.
				if (LSEActiveVersion.contains("4")) {
					sql += "and d.tempflag=0 ";
				}
				// This yields one row per version whose status is not 7 or 8, so a domain can
				// appear several times. A domain with no such version still appears, with null
				// training columns.
				sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno in (select versionno from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode not in (7,8)) ";
				sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
				sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
				sql += "left outer join accountuser u1 on u1.id=td.createdby ";
				sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
				
				// "1=1" lets every optional filter below start with "and".
				sql += "where 1=1 ";
				if (!IsEmpty(accountNo)) sql += " and td.accountno=? ";
				if (!IsEmpty(topLevelDomainId)) sql += " and td.id=?";
				if (!IsEmpty(sourceLanguage)) sql += " and td.sourcelanguage=?";
				if (!IsEmpty(targetLanguage)) sql += " and td.targetlanguage=?";
				if (LSEActiveVersion.contains("4")) sql += " and td.tempflag=0 ";
				
				// Selecting by training status drops rows that have no training version, because
				// their status code is null. Blank items such as "3,,5" get no placeholder.
				if (!IsEmpty(versionStatus)) {
					versionStatus = versionStatus.trim();
					String[] statusx = versionStatus.split(",");
					if (statusx.length > 0) {
						int x=0;
						sql += " and sd.subdomainversionstatuscode in (";
						for (int i=0; i < statusx.length; i++) {
							if (statusx[i].trim().length() > 0) {
								if (x > 0) sql += ", ";
								sql += "?";
								x++;
							}
						}
						sql += ")";
					}
				}
				if (!IsEmpty(excludeAccountNo)) {
					excludeAccountNo = excludeAccountNo.trim();
					String[] exaccounts = excludeAccountNo.split(",");
					if (exaccounts.length > 0) {
						int x=0;
						sql += " and td.accountno not in (";
						for (int i=0; i < exaccounts.length; i++) {
							if (exaccounts[i].trim().length() > 0) {
								if (x > 0) sql += ", ";
								sql += "?";
								x++;
							}
						}
						sql += ")";
					}
				}
				// orderBy is put into the SQL text, so only column lists are accepted
				if (!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+")) sql += " order by " + orderBy;
				else sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
				
				// MySQL form "limit offset, count". It is added only when both values are given,
				// so a single value returns every row.
				if (!IsEmpty(startIndex) && !IsEmpty(limit)) sql += " limit ?, ? ";

				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Parameters must be bound in the same order and under the same blank-item
				// skipping as the placeholders above. A change to one block needs the matching
				// change to the other.
				int p = 1;
				if (!IsEmpty(accountNo)) rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(sourceLanguage)) rsStatement.setString(p++, db.getValue2(sourceLanguage));
				if (!IsEmpty(targetLanguage)) rsStatement.setString(p++, db.getValue2(targetLanguage));
				if (!IsEmpty(versionStatus)) {
					versionStatus = versionStatus.trim();
					String[] statusx = versionStatus.split(",");
					if (statusx.length > 0) {
						for (int i=0; i < statusx.length; i++) {
							if (statusx[i].trim().length() > 0) rsStatement.setString(p++, db.getValue2(statusx[i]));
						}
					}
				}
				if (!IsEmpty(excludeAccountNo)) {
					excludeAccountNo = excludeAccountNo.trim();
					String[] exaccounts = excludeAccountNo.split(",");
					if (exaccounts.length > 0) {
						for (int i=0; i < exaccounts.length; i++) {
							if (exaccounts[i].trim().length() > 0) rsStatement.setString(p++, db.getValue2(exaccounts[i]));
						}
					}
				}
				if (!IsEmpty(startIndex) && !IsEmpty(limit)) {
					// A non-numeric startIndex or limit throws NumberFormatException. That
					// exception goes through db.writeError like any query failure.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					rsStatement.setInt(p++, Integer.parseInt(limit));
				}
				
				rst = rsStatement.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {
						// Two columns with the same label would share one key, and the later
						// column would win.
						oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					}
					alData.add(oRow);
				}
				return alData;
			} catch (Exception e) {
				// The exception thrown is whatever db.writeError returns, not necessarily e.
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (rst != null) rst.close();
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();
			}
		}
	

	/**
	 * Counts by fetching every matching row without paging. It returns 0 when nothing matches.
	 */
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception{
		
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}

	
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String LSEActiveVersion) throws Exception{
		
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null, LSEActiveVersion);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception {
		return getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
	}

	
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit) throws Exception {
		// "3" contains no "4", so tempflag is not filtered.
		return getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, startIndex, limit, "3");
	}

	// Engines of the account whose latest version is not live yet
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit, String LSEActiveVersion) throws Exception {
		// accountNo is always bound, with no empty check, so it is required here.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname "; 
			sql += ", td.accountno ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", sd.id trainingversionid ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			if (LSEActiveVersion.contains("4")) {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			} else {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			}
			sql += "FROM topleveldomain td ";
			// An inner join, unlike the dashboard query: top-level domains with no domain are left
			// out.
			sql += "inner join domain d on d.topleveldomainid=td.id ";
			// Only the highest version number whose status is not 8 is joined. This gives at most
			// one version per domain.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			
			sql += "where 1=1 ";
			sql += " and td.accountno=?";
			// Drops domains whose latest version is live (status 7). Domains with no version, or
			// with a status missing from subdomainversionstatus, are kept.
			sql += " and (sds.subdomainversionstatuscode is null or sds.subdomainversionstatuscode <> 7) ";
			if (!IsEmpty(topLevelDomainId)) sql += " and td.id=?";
			if (!IsEmpty(sourceLanguage)) sql += " and td.sourcelanguage=?";
			if (!IsEmpty(targetLanguage)) sql += " and td.targetlanguage=?";
			
			if (LSEActiveVersion.contains("4")) sql += " and td.tempflag=0 and d.tempflag=0 ";

			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			if (!IsEmpty(startIndex) && !IsEmpty(limit)) sql += " limit ?, ? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if (!IsEmpty(sourceLanguage)) rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage)) rsStatement.setString(p++, db.getValue2(targetLanguage));
			
			if (!IsEmpty(startIndex) && !IsEmpty(limit)) {
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}
			
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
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
		
	
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode) throws Exception {
		return getSubDomainsTotal(accountNo, topLevelDomainId, domainCode, "3");
	}
	
	/**
	 * The total is the size of the full unpaged list, so it loads every matching row.
	 */
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception {
		ArrayList<HashMap<String, Object>> list = getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}

	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null);
	}
	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
	}

	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, orderBy, startIndex, rowCount, "3");
	}
	



	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount, String LSEActiveVersion) throws Exception {
		// Loads the configured JDBC driver class before DriverManager is asked for a connection.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname, td.accountno ";
			sql += ", d.domaincustomizationguidanceid, dcg.domaincustomizationguidancequalitycode, dcg.knownissues, dcg.targetaudience, dcg.writingstyle, dcg.generalguidance, dcg.email ";
			sql += ", dcgq.domaincustomizationguidancequalityname ";
			sql += ", d.v2domaincode, d.capitalizecode ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.domaindesc, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			// A null LSEActiveVersion throws NullPointerException here.
			if(LSEActiveVersion.equals("4")){
				sql += ", d.externaltranslationkey1, d.externaltranslationkey2, d.resolveunknownwords, d.resolveunknownwordprovider ";
				sql += ", bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan ";
			}else{
				sql += ", d.googleapikey ";
			}
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";

			sql += ", sd.versionno traningversion ";
			sql += ", sd.id traningversionid, sd.updateddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", d.createddate, d.createdby, d.updateddate, d.updatedby ";
			sql += ", p.projectno, p.clientref, p.clientmeta, ps.projectstatusname ";
			sql += ", sdl.versionno liveversion, sdl.bleu ";
			sql += ", sdl.releasedate  ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			sql += "FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join domaincustomizationguidance dcg on dcg.id=d.domaincustomizationguidanceid ";
			sql += "left outer join domaincustomizationguidancequality dcgq on dcgq.domaincustomizationguidancequalitycode=dcg.domaincustomizationguidancequalitycode ";
			// Joins only the highest version whose status is not 8. The training columns describe
			// that version, or are null if the domain has none.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			// The live version is joined only when it matches d.versionno, has status 7, and the
			// account has an accountdomain row for the domain. Otherwise liveversion, bleu and
			// releasedate come back null.
			sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			sql += "(select count(id) ";
			sql += "\tfrom accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			// Because this is an inner join, domains with no project row are left out, and a
			// domain with several projects appears once per project.
			sql += "inner join project p on p.domaincode=d.domaincode ";
			sql += "inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";

			// Lets every optional filter be appended uniformly as " and ...".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo)) {
				sql += " and td.accountno=?";
			}
			if (!IsEmpty(topLevelDomainId)) {
				sql += " and d.topleveldomainid=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and d.domaincode=?";
			}
			
			// This uses contains, not equals, so any version string containing "4" gets the
			// tempflag filter. The extra columns above are added only for exactly "4".
			if(LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 and d.tempflag=0 ";
			}

			// only plain column lists are accepted in the order clause
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+")) {
				sql += " order by " + orderBy;
			} else {
				// Used both when orderBy is empty and when it fails the pattern. A rejected value
				// raises no error.
				sql += " order by d.domainname, d.domainname2 ";
			}

			// MySQL limit syntax. With startIndex "20" and rowCount "10" this becomes "limit 20,
			// 10", which skips 20 rows and returns 10. With startIndex "20" alone it becomes
			// "limit 20", which returns the first 20 rows. rowCount is ignored when startIndex is
			// empty.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			// Bind values in the same order the filters were appended above. Each "?" is numbered
			// by position, so reordering either block puts values on the wrong columns.
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(topLevelDomainId)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(startIndex)) {

				// A non-numeric startIndex or rowCount throws NumberFormatException here, and it
				// reaches the catch block like any query error.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so aliases such as "traningversion" are the map keys
					// exactly as spelled. When two columns share a label, the later one overwrites
					// the earlier.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// Every failure, including connection and number parsing errors, goes through
			// db.writeError, and the exception it returns is what the caller sees.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Resources are closed in reverse order of opening. An exception thrown by a close
			// here replaces any exception already propagating.
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionInfo(String id, String domainCode, String versionNo, String statusCode, boolean isAdmin)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT * ";
			sql += "FROM subdomainversion ";
			sql += "where 1=1 ";
			// Non-admin callers never see versions with status code 8.
			if (!isAdmin) {
				sql += " and subdomainversionstatuscode<>8 ";
			}
			if (!IsEmpty(id)) {
				sql += " and id=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and domaincode=?";
			}
			if (!IsEmpty(versionNo)) {
				sql += " and versionno=?";
			}
			if (!IsEmpty(statusCode)) {
				sql += " and subdomainversionstatuscode=?";
			}

			sql += " order by domaincode, versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(versionNo)) {
				rsStatement.setString(p++, db.getValue2(versionNo));
			}
			if (!IsEmpty(statusCode)) {
				rsStatement.setString(p++, db.getValue2(statusCode));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin)
			throws Exception {
		// Defaults are no status filter and LSEActiveVersion "3". The version-4 columns, the
		// engineassembly join and the tempflag conditions are therefore left out.
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, null, "3");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, statusCode, "3");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode,
			String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			// sd.* already contains domaincode, and the later d.domaincode overwrites it in the
			// row map with the same value, since the join matches on it.
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname, d.languagepaircode ";
			sql += ", td.accountno ";
			sql += ", d.v2domaincode, d.domaincode, d.domainname, d.domainname2, td.id topleveldomainid, td.topleveldomainname ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", d.versionno liveversion ";
			sql += ", sd.createddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sd.bleu ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			if (LSEActiveVersion.equals("4")) {
				// engineassemblyid is null when no engineassembly row matches both the domain code
				// and the version number.
				sql += ", ea.id engineassemblyid, bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan ";
			}

			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			// The condition sits in the inner join's on clause, so it drops the same rows a
			// where-clause filter would.
			if(LSEActiveVersion.contains("4")){
				sql += " and d.tempflag=0 ";
			}
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			if(LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 ";
			}
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=sd.createdby ";
			sql += "left outer join accountuser u2 on u2.id=sd.updatedby ";
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
			}

			sql += "where 1=1 ";

			if (!isAdmin) {
				sql += " and sd.subdomainversionstatuscode<>8 ";
			}
			if (!IsEmpty(accountNo)) {
				sql += " and td.accountno=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and sd.domaincode=?";
			}
			if (!IsEmpty(id)) {
				sql += " and sd.id=?";
			}
			if (!IsEmpty(versionNo)) {
				sql += " and sd.versionno=?";
			}
			if (!IsEmpty(statusCode)) {
				sql += " and sd.subdomainversionstatuscode=?";
			}

			sql += " order by sd.domaincode, sd.versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(versionNo)) {
				rsStatement.setString(p++, db.getValue2(versionNo));
			}
			if (!IsEmpty(statusCode)) {
				rsStatement.setString(p++, db.getValue2(statusCode));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	
	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy,
			String LSEActiveVersion) throws Exception {
		// Passes null for the description, default, both customization flags and tempFlag.
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, LSEActiveVersion);
	}

	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy)
			throws Exception {
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, "3");
	}
	
	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc,
			String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion)
					throws Exception {
		// Forwards the literal "false" in the argument position just before tempFlag.
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, "false", tempFlag, createdBy, LSEActiveVersion);
	}


/**
 * Data access for top-level domain rows. Each method opens its own connection. The insert and the
 * full update also draw engine credit from a use package in the same transaction, so a failed
 * credit check undoes the row change as well.
 */

	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String topLevelDomainType, String tempFlag, String createdBy, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		String sql;
		boolean bPass = true;
		
		int topLevelDomainId = -1;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			con.setAutoCommit(false);
			
			sql = "";

			sql = "insert into topleveldomain (accountno, sourcelanguage, targetlanguage, topleveldomainname";
			// The column list is built in three version-4 blocks. Their order (desc, default,
			// basic, full, tempflag, plan, type) must match the seven placeholders below and the
			// binding sequence further down.
			if (LSEActiveVersion.equals("4")) {
				sql +=", topleveldomaindesc, defaulttopleveldomain, basiccustomization, fullcustomization, tempflag";
			}			
			if (LSEActiveVersion.equals("4")) {
				sql +=", qualityimprovementplan";
			}
			if (LSEActiveVersion.equals("4")) {
				sql +=", topleveldomaintype";
			}	
			sql +=", createddate, createdby, updateddate, updatedby) ";
			sql +=" values (?,?,?,?";		
		
			if (LSEActiveVersion.equals("4")) {
				// Version 4 binds thirteen values in all (four here, seven added, then the two
				// user columns). Other versions bind six.
				sql +=",?,?,?,?,?,?,?";
			}			
			sql +=",now()";		
			sql +=",?";		
			sql +=",now()";		
			sql +=",?";		
		
			sql +=")";
		
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(sourceLanguage));
			rsStatement.setString(p++, db.getValue2(targetLanguage));
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
				rsStatement.setString(p++, db.getValue2(defaultTopLevelDomain));
				rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
				rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
				rsStatement.setBoolean(p++, db.getValue3(tempFlag));
			}	
			if (LSEActiveVersion.equals("4")) {
				// Every new version-4 engine starts with this fixed HTML notice as its plan.
				// updateTopLevelDomainQualityImprovementPlan overwrites it.
				rsStatement.setString(p++, "<h2 style=\"color:red;\"><strong>A Quality Improvement Plan for this custom engine has not yet been created. </strong></h2><h2>Please upload any initial training data that you have for this engine and then contact your Account Manager to begin the process of defining a Quality Improvement Plan specific to this custom engine.</h2>");
			}		
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainType));
			}
			// The creator is bound as both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
		
			int output = rsStatement.executeUpdate();
			
			// executeUpdate never returns a negative count, so the key is always read. The id
			// stays -1 only if no key row comes back.
			if(output > -1){				
				ResultSet rs = rsStatement.getGeneratedKeys();
								
				if (rs.next()) {			
					topLevelDomainId = rs.getInt(1);			
				}				
			}
			
			// Credit is charged only after exactly one row was inserted, and for version 4 only
			// when tempFlag is "false". A null tempFlag or customization flag or type (the short
			// overloads pass null) reads as "false" or as a single engine.
			if(output == 1 && (LSEActiveVersion.equals("4") == false || (LSEActiveVersion.equals("4") && (tempFlag == null || tempFlag.equals("false"))))) {
				Config4_4p1 _config = new Config4_4p1(_application);
				int enginesStartBalance = 0;
				int enginesUsed = 0;
				boolean isAvailable = false;
				String usePackageId = "";

				boolean isBasicEngine = "true".equals(basicCustomization) ;
				boolean isFullEngine = "true".equals(fullCustomization);
				// Any type other than "0", including an empty string, counts as a single engine.
				boolean isSingleEngine = "0".equals(topLevelDomainType) ? false : true;
				
				// Full customization takes precedence over basic when both are "true". The counter
				// chosen here must match the balance and used columns read in the loop.
				if(isFullEngine) {
					if(isSingleEngine) {
						sql = "update usepackage set singleengineused=ifnull(singleengineused, 0)+1 where id=?";
					}else {
						sql = "update usepackage set enginesused=ifnull(enginesused, 0)+1 where id=?";
					}
				} else if(isBasicEngine) {
					sql = "update usepackage set basicengineused=ifnull(basicengineused, 0)+1 where id=?";
				}
				else {
					sql = "update usepackage set enginesused=ifnull(enginesused, 0)+1 where id=?";
				}

				ArrayList<HashMap<String, Object>> dt = _config.getCustomEngineAvailable(accountNo, LSEActiveVersion);

				//Find the first use package with remaining credit (-1 means unlimited)
				for(int i=0;i<dt.size();i++){	
					HashMap<String, Object> oRow = dt.get(i);

					enginesStartBalance = 0;

					usePackageId = chkNullStrObj(oRow.get("id"));

					if(isFullEngine) {
						if(isSingleEngine) {
							enginesStartBalance = chkNullIntObj(oRow.get("singleenginestartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("singleengineused"));
						} else {
							enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("enginesused"));
						}
					} else if(isBasicEngine) {
						enginesStartBalance = chkNullIntObj(oRow.get("basicenginestartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("basicengineused"));
					}else{
						enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("enginesused"));
					}
					
                    // A -1 start balance is taken regardless of usage. Otherwise a start of 5 with
                    // 5 used is skipped, and 5 with 4 used is taken.
                    if(enginesStartBalance == -1){          
                        isAvailable = true;
						
						break;
                    }else{
                        if(enginesStartBalance-enginesUsed > 0){
                            isAvailable = true;
							
							break;
                        }
                    }
				}
				
				// When no package has credit, the exception reaches the catch, which sets error so
				// the finally block rolls back the inserted row too.
				if(!isAvailable){
					bPass = false;
					
					throw new Exception("Credit not available!!!");					
				}

				sql = db.prepareQuery(sql);
			
				rsStatement = con.prepareStatement(sql);
				rsStatement.setInt(1, Integer.parseInt(usePackageId));

				rsStatement.executeUpdate();
			}

			//commit
			if(bPass){
				con.commit();	
			}
		}
		catch(Exception e){				
			// The exception returned by writeError is the one rethrown.
			e = db.writeError(e);			
			error = true;
			
			throw e;
		}
		finally{							
			if (error && con != null) {				
				con.rollback();				
			} 	
			
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
		
		return topLevelDomainId;
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		// Passes null for every version-4 field, so those columns are left unchanged.
		updateTopLevelDomain(accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, null, null, null, null, null, null, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		// Passes an empty type, which the credit step treats as a single engine when full
		// customization is set.
		updateTopLevelDomain(accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, "", tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String topLevelDomainType, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		String sql;
		boolean bPass = true;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			con.setAutoCommit(false);
		
			sql = "";
			// The no-op "id=id" lets every optional column below be appended with a leading comma.
			sql = "update topleveldomain set id=id "; 
			// A column is set only when IsEmpty reports its value non-empty. Otherwise the stored
			// value is kept.
			if(IsEmpty(sourceLanguage) == false) { sql += ", sourcelanguage=?"; }
			if(IsEmpty(targetLanguage) == false) { sql += ", targetlanguage=?"; }
			if(IsEmpty(topLevelDomainName) == false) { sql += ", topleveldomainname=?"; }
			if (LSEActiveVersion.equals("4")) {
				// Here default comes before desc, unlike the insert. The binding block below
				// repeats these conditions in the same order and must stay in step.
				if(IsEmpty(defaultTopLevelDomain) == false) { sql += ", defaulttopleveldomain=?"; }
				if(IsEmpty(topLevelDomainDesc) == false) { sql += ", topleveldomaindesc=?"; }
				if(IsEmpty(tempFlag) == false) { sql += ", tempflag=?"; }
				if(IsEmpty(basicCustomization) == false) { sql += ", basiccustomization=?"; }
				if(IsEmpty(fullCustomization) == false) { sql += ", fullcustomization=?"; }
				if (IsEmpty(topLevelDomainType)== false) {
					sql += ", topleveldomaintype=?";
				}
			}
			if(IsEmpty(createdDate) == false) { sql += ", createddate=?"; }
			// With no updatedDate the database time is used and no placeholder is added.
			if(IsEmpty(updatedDate) == false) { sql += ", updateddate=?"; } else { sql += ", updateddate=now()"; }
			sql += ", updatedby=?"; 
			sql += " where id=?";
	
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			if(IsEmpty(sourceLanguage) == false) { rsStatement.setString(p++, db.getValue2(sourceLanguage)); }
			if(IsEmpty(targetLanguage) == false) { rsStatement.setString(p++, db.getValue2(targetLanguage)); }
			if(IsEmpty(topLevelDomainName) == false) { rsStatement.setString(p++, db.getValue2(topLevelDomainName)); }
			if (LSEActiveVersion.equals("4")) {
				if(IsEmpty(defaultTopLevelDomain) == false) { rsStatement.setString(p++, db.getValue2(defaultTopLevelDomain)); }
				if(IsEmpty(topLevelDomainDesc) == false) { rsStatement.setString(p++, db.getValue2(topLevelDomainDesc)); }
				if(IsEmpty(tempFlag) == false) { rsStatement.setBoolean(p++, db.getValue3(tempFlag)); }
				if(IsEmpty(basicCustomization) == false) { rsStatement.setBoolean(p++, db.getValue3(basicCustomization)); }
				if(IsEmpty(fullCustomization) == false) { rsStatement.setBoolean(p++, db.getValue3(fullCustomization)); }
				if (IsEmpty(topLevelDomainType)== false) {
					rsStatement.setString(p++, db.getValue2(topLevelDomainType));
				}
			}
			if(IsEmpty(createdDate) == false) { rsStatement.setString(p++, db.getValue2(createdDate)); }
			if(IsEmpty(updatedDate) == false) { rsStatement.setString(p++, db.getValue2(updatedDate)); }
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(id));

			rsStatement.executeUpdate();
			
			// Credit is drawn only for version 4 with tempFlag "false" and when
			// fullCustomizationOld is not "true", so saving an engine that was already full
			// charges nothing. tempFlag and fullCustomizationOld must be non-null here.
			if(LSEActiveVersion.equals("4") && tempFlag.equals("false") && fullCustomizationOld.equals("true") == false) {
				Config4_4p1 _config = new Config4_4p1(_application);
				int enginesStartBalance = 0;
				int enginesUsed = 0;
				boolean isAvailable = false;
				String usePackageId = "";
				
				// Nulls become "" so the equals checks below read them as false. An empty type
				// then counts as a single engine.
				if(basicCustomization == null) {
					basicCustomization = "";
				}
				
				if(fullCustomization == null) {
					fullCustomization = "";
				}
				
				if(topLevelDomainType == null) {
					topLevelDomainType = "";
				}
				
				boolean isBasicEngine = basicCustomization.equals("true");
				boolean isFullEngine = fullCustomization.equals("true");
				boolean isSingleEngine = topLevelDomainType.equals("0") ? false : true;
				
				sql = "";
				if(isFullEngine) {
					if(isSingleEngine) {
						sql = "update usepackage set updateddate=now(), updatedby=?, singleengineused=ifnull(singleengineused, 0)+1 where id=?";
					} else {
						sql = "update usepackage set updateddate=now(), updatedby=?, enginesused=ifnull(enginesused, 0)+1 where id=?";
					}
				} else if(isBasicEngine) {
					sql = "update usepackage set updateddate=now(), updatedby=?, basicengineused=ifnull(basicengineused, 0)+1 where id=?";
				} else {
					sql = "update usepackage set updateddate=now(), updatedby=?, enginesused=ifnull(enginesused, 0)+1 where id=?";
				}
								
				isAvailable = false;
				ArrayList<HashMap<String, Object>> dt = _config.getCustomEngineAvailable(accountNo, LSEActiveVersion);
				
				//Find the first use package with remaining credit (-1 means unlimited)
				for(int i=0;i<dt.size();i++){	
					HashMap<String, Object> oRow = dt.get(i);

					enginesStartBalance = 0;

					usePackageId = chkNullStrObj(oRow.get("id"));

					if(isFullEngine) {
						if(isSingleEngine) {
							enginesStartBalance = chkNullIntObj(oRow.get("singleenginestartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("singleengineused"));
						} else {
							enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("enginesused"));
						}
					} else if(isBasicEngine) {
						enginesStartBalance = chkNullIntObj(oRow.get("basicenginestartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("basicengineused"));
					}else{
						enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("enginesused"));
					}
					
                    if(enginesStartBalance == -1){          
                        isAvailable = true;
						
						break;
                    }else{
                        if(enginesStartBalance-enginesUsed > 0){
                            isAvailable = true;
							
							break;
                        }
                    }
				}
				
				if(!isAvailable){
					bPass = false;
					
					throw new Exception("Credit not available!!!");					
				}

				sql = db.prepareQuery(sql);
			
				rsStatement = con.prepareStatement(sql);
				
				// updatedBy and usePackageId must parse as integers. A NumberFormatException rolls
				// back the whole update, including the topleveldomain change.
				rsStatement.setInt(1, Integer.parseInt(updatedBy));
				rsStatement.setInt(2, Integer.parseInt(usePackageId));

				rsStatement.executeUpdate();
			}

			//commit
			if(bPass){
				// Every domain row under this top-level domain gets the new language pair code in
				// the same transaction. languagePairChanged must be non-null.
				if(languagePairChanged.equals("true") && IsEmpty(languagePairCode) == false){
					sql = "";
					sql = "update domain set domaincode=domaincode "; 
					sql += ", languagepaircode=?"; 
					sql += " where topleveldomainid=?";

					sql = db.prepareQuery(sql);
		
					rsStatement = con.prepareStatement(sql);

					rsStatement.setInt(1, Integer.parseInt(languagePairCode));
					rsStatement.setInt(2, Integer.parseInt(id));

					rsStatement.executeUpdate();
				}
				
				con.commit();
			}
		}
		catch(Exception e){				
			// Only the credit failure passes through writeError. Other exceptions are rethrown
			// unchanged, though all of them roll back.
			if(!bPass){
				e = db.writeError(e);
			}

			error = true;
			
			throw e;
		}
		finally{							
			if (error && con != null) {				
				con.rollback();				
			} 	
			
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
	}

	public void updateTopLevelDomainQualityImprovementPlan(String id, String qualityImprovementPlan, String updatedBy) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		String sql;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "";
			// Auto-commit stays at the JDBC default, so this single statement commits on its own.
			sql = "update topleveldomain set qualityimprovementplan=? "; 
			sql+= ", updateddate=now(), updatedby=?"; 
			sql+= " where id=? ";
	
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(qualityImprovementPlan));
			rsStatement.setInt(p++, db.getIntegerDB(updatedBy));
			rsStatement.setInt(p++, db.getIntegerDB(id));
			
			rsStatement.executeUpdate();
		}
		catch(Exception e){				
			e = db.writeError(e);
			
			throw e;
		}
		finally{							
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
	}

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String createdBy, String LSEActiveVersion) throws Exception{
		// Passes null for the parameter just before createdBy.
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, null, createdBy, LSEActiveVersion);
	}
	
	

/**
 * Data access for domain rows, their customization guidance row, their tags and the projects that
 * point at them. Every method reads db first, so db must be assigned before any call.
 */
	
	public String insertSubDomain(
								String domainCode,
								
								String languagePairCode,
								String topLevelDomainId,
								String v2DomainCode,
								String domainName,
								String domainName2,
								String domainDesc,
								String sourceLanguageVariant,
								String targetLanguageVariant,
								String engineCategory,
								String engineType,
								String googleAPIKey,
								String tags,
								
								String quality,
								String knownIssues,
								String targetAudience,
								String writingStyle,
								String generalGuidance,
								String email,
								
								String tempFlag,
								
								String externalTranslationKey1,
								String externalTranslationKey2,
								String resolveUnknownWords,
								String resolveUnknownWordProvider,
								String disabled,
								String customizationType,
								
								String createdBy,
								String LSEActiveVersion
								) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		
		// Stays -1 if no generated key comes back, and is still bound as the domain's guidance id.
		int domainCustomizationGuidanceId = -1;
		
		boolean bPass = false;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			con.setAutoCommit(false);
			
			Config2 _config = new Config2(_application);
			
			// An empty domainCode is replaced by the next generated code. The generated value is
			// what this method returns.
			if (domainCode.length() == 0) {
				domainCode = _config.getNextDomain("domaincodetranslate");
			}

			//Check if Domain Exists
			String sExist = _config.checkDomainExist(domainCode, languagePairCode, languagePairCode, sourceLanguageVariant, targetLanguageVariant, sourceLanguageVariant, targetLanguageVariant, "add", engineType).trim();
			// checkDomainExist in "add" mode answers "exist" or "true" for a duplicate. Both stop
			// the insert before any row is written.
			if (sExist.equals("exist") || sExist.equals("true")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}
			
			String sql = "";
			//Insert guidance
			sql = "insert into domaincustomizationguidance (domaincustomizationguidancequalitycode, knownissues, targetaudience, writingstyle, "
						+ "generalguidance, email, createddate, createdby, updateddate, updatedby) " 
						+ " values (?,?,?,?,?,?,now(),?,now(),?)";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(quality));
			rsStatement.setString(p++, db.getValue2(knownIssues));
			rsStatement.setString(p++, db.getValue2(targetAudience));
			rsStatement.setString(p++, db.getValue2(writingStyle));
			rsStatement.setString(p++, db.getValue2(generalGuidance));
			rsStatement.setString(p++, db.getValue2(email));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int output = rsStatement.executeUpdate();
			if (output > -1) {
				ResultSet rs = rsStatement.getGeneratedKeys();
				if (rs.next()) {
					domainCustomizationGuidanceId = rs.getInt(1);
				}
			}
			
			// The domain row is written only when the guidance insert reported exactly one row.
			// Otherwise domainCode is returned with nothing committed on this connection.
			if (output == 1) {
				//Create Domain
				sql = "";
				sql = "insert into domain (domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant " +
						", topleveldomainid, v2domaincode " +
						", domaincustomizationguidanceid, domainname, domainname2, domaindesc, enginecategory, enginetype";
				
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						sql += ", tempflag";
					}
					sql += ", externaltranslationkey1, externaltranslationkey2";
					sql += ", resolveunknownwords, resolveunknownwordprovider";
					if (!IsEmpty(customizationType)) {
						sql += ", customizationtype ";
					}
				} else {
					sql += ", googleapikey";
				}
				
				// Placeholder count must equal the column count. For version "4" with tempFlag and
				// customizationType set: 12 base, 1 tempflag, 4 keys and resolve fields, 1
				// customizationtype, then 3 for disabled and the two user columns, 21 in all.
				// Other versions: 12 + 1 googleapikey + 3 = 16. The dates use now() and take no
				// placeholder.
				sql += ", disabled, createddate, createdby, updateddate, updatedby) " +
						" values (?,?,?,?,?,?,?,?,?,?,?,?";
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						sql += ",?";
					}
					sql += ",?,?,?,?";
					if (!IsEmpty(customizationType)) {
						sql += ",? ";
					}
				} else {
					sql += ",?";
				}
				sql += ",?,now(),?,now(),?)";
				sql = db.prepareQuery(sql);
				
				rsStatement = con.prepareStatement(sql);
				
				// Binding order must mirror the column list above, including the same tempFlag and
				// customizationType tests. A mismatch shifts every later value into the wrong
				// column.
				p = 1;
				rsStatement.setString(p++, db.getValue2(domainCode));
				rsStatement.setString(p++, db.getValue2(languagePairCode));
				rsStatement.setString(p++, sourceLanguageVariant);
				rsStatement.setString(p++, targetLanguageVariant);
				
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				rsStatement.setString(p++, db.getValue2(v2DomainCode));
				
				rsStatement.setInt(p++, domainCustomizationGuidanceId);
				rsStatement.setString(p++, db.getValue2(domainName));
				rsStatement.setString(p++, db.getValue2(domainName2));
				rsStatement.setString(p++, db.getValue2(domainDesc));
				rsStatement.setString(p++, db.getValue2(engineCategory));
				rsStatement.setBoolean(p++, db.getValue3(engineType));
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						rsStatement.setBoolean(p++, db.getValue3(tempFlag));
					}
					rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
					rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
					rsStatement.setBoolean(p++, db.getValue3(resolveUnknownWords));
					rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
					if (!IsEmpty(customizationType)) {
						rsStatement.setInt(p++, db.getIntegerDB(customizationType));
					}
				} else {
					// An empty key is stored as SQL NULL rather than an empty string.
					rsStatement.setString(p++, ((googleAPIKey.length() > 0)?googleAPIKey:null));
				}
				rsStatement.setBoolean(p++, db.getValue3(disabled));
				rsStatement.setString(p++, db.getValue2(createdBy));
				rsStatement.setString(p++, db.getValue2(createdBy));
				rsStatement.executeUpdate();
				
				// The commit comes before the tags are added. If a tag insert then fails, the
				// rollback in finally cannot undo the domain and guidance rows already committed.
				con.commit();
				
				//Insert Tags
				if (tags != null && tags.length() > 0) {
					// Tags are comma-separated. Blank entries are skipped, but non-blank entries
					// are passed as they are, surrounding spaces included.
					String[] tagList = tags.split(",");
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].trim().length() > 0) {
							insertSubDomainTags(domainCode, tagList[i]);
						}
					}
				}
			}
			return domainCode;
		} catch (Exception e) {
			// bPass marks the duplicate-domain case, so that expected exception is rethrown
			// without going through db.writeError.
			if (!bPass) {
				e = db.writeError(e);
			}
			error = true;
			throw e;
		} finally {
			// Rollback runs only on failure, because auto-commit was turned off above.
			if (error && con != null) con.rollback();
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}
	public void updateSubDomain(
			String domainCode,
			
			String languagePairCode,
			String v2DomainCode,
			String domainName,
			String domainName2,
			String domainDesc,
			
			String sourceLanguageVariant,
			String sourceLanguageVariantNew,
			String targetLanguageVariant,
			String targetLanguageVariantNew,
			
			String engineType,
			String googleAPIKey,
			String tags,
			
			String domainCustomizationGuidanceId,
			String quality,
			String knownIssues,
			String targetAudience,
			String writingStyle,
			String generalGuidance,
			String email,
			
			String tempFlag,
			String externalTranslationKey1,
			String externalTranslationKey2,
			String resolveUnknownWords,
			String resolveUnknownWordProvider,
			String disabled,
			
			String updatedBy,
			String LSEActiveVersion
			) throws Exception {
		// Forwards with customizationType null, so this overload never supplies a customization
		// type.
		updateSubDomain(domainCode,
				languagePairCode,
				v2DomainCode,
				domainName,
				domainName2,
				domainDesc,
				
				sourceLanguageVariant,
				sourceLanguageVariantNew,
				targetLanguageVariant,
				targetLanguageVariantNew,
				
				engineType,
				googleAPIKey,
				tags,
				
				domainCustomizationGuidanceId,
				quality,
				knownIssues,
				targetAudience,
				writingStyle,
				generalGuidance,
				email,
				
				tempFlag,
				externalTranslationKey1,
				externalTranslationKey2,
				resolveUnknownWords,
				resolveUnknownWordProvider,
				disabled,
				null,
				
				updatedBy,
				LSEActiveVersion);
	}
	public void updateSubDomain(
			String domainCode,
			
			String languagePairCode,
			String v2DomainCode,
			String domainName,
			String domainName2,
			String domainDesc,
			
			String sourceLanguageVariant,
			String sourceLanguageVariantNew,
			String targetLanguageVariant,
			String targetLanguageVariantNew,
			
			String engineType,
			String googleAPIKey,
			String tags,
			
			String domainCustomizationGuidanceId,
			String quality,
			String knownIssues,
			String targetAudience,
			String writingStyle,
			String generalGuidance,
			String email,
			
			String tempFlag,
			String externalTranslationKey1,
			String externalTranslationKey2,
			String resolveUnknownWords,
			String resolveUnknownWordProvider,
			String disabled,
			String customizationType,
			
			String updatedBy,
			String LSEActiveVersion
			) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		
		boolean bPass = false;
		
		try {
			// Auto-commit keeps its JDBC default of on here. Each statement below takes effect as
			// it runs, and a later failure does not undo earlier ones.
			con = DriverManager.getConnection(db.connectionString);
			
			Config2 _config = new Config2(_application);
			
			String sql = "";
			
			// With no guidance id given, the id stored on the existing domain is used.
			if (domainCustomizationGuidanceId.trim().length() == 0) {
				ArrayList<HashMap<String, Object>> dList = _config.getDomain("", domainCode, languagePairCode, "");
				if (dList != null && dList.size() > 0) {
					Common _common = new Common();
					domainCustomizationGuidanceId = _common.getHashMapValue(dList.get(0), "domaincustomizationguidanceid");
				}
			}
			
			// Still blank means the domain has no guidance yet, so a new row is created and its
			// key is used for the domain below.
			if (domainCustomizationGuidanceId.trim().length() == 0) {
				//Insert guidance
				sql = "insert into domaincustomizationguidance (domaincustomizationguidancequalitycode, knownissues, targetaudience, writingstyle, "
							+ "generalguidance, email, createddate, createdby, updateddate, updatedby) " 
							+ " values (?,?,?,?,?,?,now(),?,now(),?)";
					sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				int p = 1;
				rsStatement.setString(p++, db.getValue2(quality));
				rsStatement.setString(p++, db.getValue2(knownIssues));
				rsStatement.setString(p++, db.getValue2(targetAudience));
				rsStatement.setString(p++, db.getValue2(writingStyle));
				rsStatement.setString(p++, db.getValue2(generalGuidance));
				rsStatement.setString(p++, db.getValue2(email));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				
				int iDomainCustomizationGuidanceid = -1;
				int output = rsStatement.executeUpdate();
				if (output > -1) {
					ResultSet rs = rsStatement.getGeneratedKeys();
					if (rs.next()) {
						iDomainCustomizationGuidanceid = rs.getInt(1);
					}
				}
				// If no key is returned, the id stays blank and is bound that way into the domain
				// update.
				if (iDomainCustomizationGuidanceid > -1) {
					domainCustomizationGuidanceId = String.valueOf(iDomainCustomizationGuidanceid);
				}
			} else {
				//Update guidance
				sql = "update domaincustomizationguidance set id=id ";
				// The leading "id=id" is a no-op, so every real assignment can start with a comma.
				sql += ", domaincustomizationguidancequalitycode=?";
				sql += ", knownissues=?";
				sql += ", targetaudience=?";
				sql += ", writingstyle=?";
				sql += ", generalguidance=?";
				sql += ", email=?";
				
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
					sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				int p = 1;
				rsStatement.setString(p++, db.getValue2(quality));
				rsStatement.setString(p++, db.getValue2(knownIssues));
				rsStatement.setString(p++, db.getValue2(targetAudience));
				rsStatement.setString(p++, db.getValue2(writingStyle));
				rsStatement.setString(p++, db.getValue2(generalGuidance));
				rsStatement.setString(p++, db.getValue2(email));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
				rsStatement.executeUpdate();
			}
			
			sql = "";
			//Update Domain
			sql = "update domain set domaincode=domaincode ";
			
			// A variant column changes only when a new value is given and differs from the current
			// one. The binding below must repeat exactly these tests.
			if (!IsEmpty(sourceLanguageVariantNew)) {
				if (!sourceLanguageVariant.equals(sourceLanguageVariantNew)) {
					sql += ", sourcelanguagevariant=?";
				}
			}
			if (!IsEmpty(targetLanguageVariantNew)) {
				if (!targetLanguageVariantNew.equals(targetLanguageVariant)) {
					sql += ", targetlanguagevariant=?";
				}
			}
			
			sql += ", domaincustomizationguidanceid=?";
			sql += ", v2domaincode=?";
			
			// An empty languagePairCode, domainName or disabled leaves that column unchanged.
			if (languagePairCode.length() > 0) {
				sql += ", languagepaircode=?";
			}
			if (domainName.length() > 0) {
				sql += ", domainname=?";
			}
			// domainname2, domaindesc, v2domaincode and the guidance id are always overwritten,
			// even with empty input.
			sql += ", domainname2=?";
			sql += ", domaindesc=?";
			if (disabled.length() > 0) {
				sql += ", disabled=?";
			}
			
			if (LSEActiveVersion.equals("4")) {
				if (tempFlag.length() > 0) {
					sql += ", tempflag=?";
				}
				if (resolveUnknownWords.length() > 0) {
					sql += ", resolveunknownwords=?";
				}
				if (resolveUnknownWordProvider.length() > 0) {
					sql += ", resolveunknownwordprovider=?";
				}
				sql += ", externaltranslationkey1=?";
				sql += ", externaltranslationkey2=?";
				if (!IsEmpty(customizationType)) {
					sql += ", customizationtype=? ";
				}
			} else {
				sql += ", googleapikey=?";
			}
			
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=?";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Parameters are bound in the same conditional order the SET clauses were appended.
			if (!IsEmpty(sourceLanguageVariantNew)) {
				if (!sourceLanguageVariant.equals(sourceLanguageVariantNew)) {
					rsStatement.setString(p++, sourceLanguageVariantNew);
				}
			}
			if (!IsEmpty(targetLanguageVariantNew)) {
				if (!targetLanguageVariantNew.equals(targetLanguageVariant)) {
					rsStatement.setString(p++, targetLanguageVariantNew);
				}
			}
			
			rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
			rsStatement.setString(p++, db.getValue2(v2DomainCode));
			
			if (languagePairCode.length() > 0) {
				rsStatement.setString(p++, db.getValue2(languagePairCode));
			}
			if (domainName.length() > 0) {
				rsStatement.setString(p++, db.getValue2(domainName));
			}
			rsStatement.setString(p++, db.getValue2(domainName2));
			rsStatement.setString(p++, db.getValue2(domainDesc));
			if (disabled.length() > 0) {
				rsStatement.setBoolean(p++, db.getValue3(disabled));
			}
			
			if (LSEActiveVersion.equals("4")) {
				if (tempFlag.length() > 0) {
					rsStatement.setBoolean(p++, db.getValue3(tempFlag));
				}
				if (resolveUnknownWords.length() > 0) {
					rsStatement.setBoolean(p++, db.getValue3(resolveUnknownWords));
				}
				if (resolveUnknownWordProvider.length() > 0) {
					rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
				}
				rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
				rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
				if (!IsEmpty(customizationType)) {
					rsStatement.setInt(p++, db.getIntegerDB(customizationType));
				}
			} else {
				rsStatement.setString(p++, ((googleAPIKey.length() > 0)?googleAPIKey:null));
			}
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.executeUpdate();
			
			//Delete Tags
			deleteSubDomainTags(domainCode);
			
			//Insert Tags
			if (tags != null && tags.length() > 0) {
				// All tags were deleted just before this, so an empty tags string leaves the
				// domain with none.
				String[] tagList = tags.split(",");
				for (int i=0; i<tagList.length; i++) {
					if (tagList[i].trim().length() > 0) {
						insertSubDomainTags(domainCode, tagList[i]);
					}
				}
			}
			
			sql = "";
			//Update Project 
			sql = "update project set domaincode=?";
			// The project folder name follows domainName. Unlike the domain update, it is written
			// even when domainName is empty.
			sql += ", foldername=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=?";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.setString(p++, db.getValue2(domainName));
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.executeUpdate();	

						
		} catch (Exception e) {
			// bPass is never set in this method, so every failure goes through db.writeError.
			if (!bPass) {
				e = db.writeError(e);
			}
			error = true;
			throw e;
		} finally {
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}
	public void updateSubDomainActive(
			String topLevelDomainId,
			String domainCode,
			String versionNo,
			String updatedBy) throws Exception { 
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			//Update Domain
			sql = "update domain set domaincode=domaincode ";
			sql += ", versionno=?";
			// Activating a version also re-enables the domain.
			sql += ", disabled=0";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=? ";
			// The row must match both the domain code and the top-level domain.
			sql += " and topleveldomainid=? ";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// All four inputs, domainCode and updatedBy included, are parsed as integers.
			// Non-numeric text throws NumberFormatException before the update runs.
			rsStatement.setInt(p++, Integer.valueOf(versionNo));
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(domainCode));
			rsStatement.setInt(p++, Integer.valueOf(topLevelDomainId));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}

	public int insertSubDomainVersion(
			String domainCode,
			
			String versionNo,
			String statusCode,
			String typeCode,
			String description,
			
			String includePreviousVersionData,
			String clientDataProvisionCompleteTargetDate,
			String clientEngineReleaseTargetDate,
			String requiredBilingualSegments,
			String requiredBilingualSourceWords,
			String requiredBilingualTargetWords,
			String requiredDictionarySegments,
			String requiredMonolingualUrlCount,
			String requiredMonolingualDataSize,
			
			String createdBy,
			String LSEActiveVersion
			) throws Exception {
		// Forwards with null for the four extra parameters that sit between
		// requiredMonolingualDataSize and createdBy.
		return insertSubDomainVersion(domainCode,
						versionNo,
						statusCode,
						typeCode,
						description,
						
						includePreviousVersionData,
						clientDataProvisionCompleteTargetDate,
						clientEngineReleaseTargetDate,
						requiredBilingualSegments,
						requiredBilingualSourceWords,
						requiredBilingualTargetWords,
						requiredDictionarySegments,
						requiredMonolingualUrlCount,
						requiredMonolingualDataSize,
						null,
						null,
						null,
						null,
						
						createdBy,
						LSEActiveVersion);
	}

/**
 * Each method opens and closes its own connection and loads the driver class on every call.
 * Failures are passed through db.writeError and its returned exception is thrown.
 */
	
	
	/**
	 * Inserts one row and returns the generated key, or -1 if the driver returns no key. The extra
	 * columns are written only when LSEActiveVersion is "4".
	 */
	public int insertSubDomainVersion(String domainCode, String versionNo, String statusCode, String typeCode, String description, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate, String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords, String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize, String includeLanguagePairFoundationData, String includeDomainFoundationData, String lastPublicationDate, String publicationStatus, String createdBy, String LSEActiveVersion) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        PreparedStatement rsStatement=null;
        int subDomainVersionId = -1;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	sql = "insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, subdomainversiontypecode, description ";           	
        	sql += ", includepreviousversiondata ";
        	sql += ", clientcataprovisioncompletetargetdate ";
        	sql += ", clientenginereleasetargetdate ";
        	sql += ", requiredbilingualsegments ";
        	sql += ", requiredbilingualsourcewords ";
        	sql += ", requiredbilingualtargetwords ";
        	sql += ", requireddictionarysegments ";
        	sql += ", requiredmonolingualurlcount ";
        	sql += ", requiredmonolingualdatasize ";
        	// The column list and the placeholder list are built apart, so both "4" branches must
        	// add columns and values in the same order. A null LSEActiveVersion throws here,
        	// inside the try.
        	if(LSEActiveVersion.equals("4")) {
        		sql += ", includelanguagepairfoundationdata ";
        		sql += ", includedomainfoundationdata ";
        		sql += ", lastchangedate ";
        		sql += ", lastpublicationdate ";
        		sql += ", publicationstatus ";
        	}        	
        	// Fourteen placeholders match the fourteen columns listed before the "4" block.
        	sql += ", createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        	if(LSEActiveVersion.equals("4")) {
        		// This fills includelanguagepairfoundationdata, includedomainfoundationdata,
        		// lastchangedate, lastpublicationdate and publicationstatus. lastchangedate takes
        		// now(), so it needs no bound value.
        		sql += ",?,?,now(),?,?";
        	}
        	// createddate and updateddate take now(). Only createdby and updatedby are bound.
        	sql += ",now(),?,now(),?)";
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            // The bind order must follow the placeholder order exactly, so p counts 14, then 4
            // more for "4", then 2.
            int p = 1;
            rsStatement.setString(p++,db.getValue2(domainCode));
            rsStatement.setString(p++,db.getValue2(versionNo));
            rsStatement.setString(p++,db.getValue2(statusCode));
            rsStatement.setString(p++,db.getValue2(typeCode));
            rsStatement.setString(p++,description);            
            rsStatement.setBoolean(p++, db.getValue3(includePreviousVersionData));
    
            rsStatement.setString(p++, db.getValue2(clientDataProvisionCompleteTargetDate));
            rsStatement.setString(p++, db.getValue2(clientEngineReleaseTargetDate));
            rsStatement.setString(p++, db.getValue2(requiredBilingualSegments));
            rsStatement.setString(p++, db.getValue2(requiredBilingualSourceWords));
            rsStatement.setString(p++, db.getValue2(requiredBilingualTargetWords));
            rsStatement.setString(p++, db.getValue2(requiredDictionarySegments));
            rsStatement.setString(p++, db.getValue2(requiredMonolingualUrlCount));
            rsStatement.setString(p++, db.getValue2(requiredMonolingualDataSize));
            if(LSEActiveVersion.equals("4")) {
	            rsStatement.setBoolean(p++, db.getValue3(includeLanguagePairFoundationData));
	            rsStatement.setBoolean(p++, db.getValue3(includeDomainFoundationData));
	            rsStatement.setString(p++, db.getValue2(lastPublicationDate));
	            rsStatement.setString(p++, db.getValue2(publicationStatus));
            }
            // createdBy is bound twice, as both createdby and updatedby.
            rsStatement.setString(p++,db.getValue2(createdBy));
            rsStatement.setString(p++,db.getValue2(createdBy));
            int output = rsStatement.executeUpdate();            
            // executeUpdate returns a row count of 0 or more, so this test always passes. Closing
            // the statement also closes the generated-key result set.
            if(output>-1) {                	
            	ResultSet rs = rsStatement.getGeneratedKeys();                	
    			if(rs.next()) {
    				subDomainVersionId = rs.getInt(1);
    			}                	
            }            	
            
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
		return subDomainVersionId;
	}
	
	/**
	 * Sets the status and updatedby, and stamps the matching stage date for codes "2" to "5". Any
	 * other code changes only the status and the change dates. A null statusCode throws at the
	 * first equals.
	 */
	public void updateSubDomainVersionStatus(String id, String statusCode, String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        PreparedStatement rsStatement=null;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	sql = "update subdomainversion set subdomainversionstatuscode=? ";           	
        	
        	if(statusCode.equals("2")) { // processing
        		sql += ", processingsubmissiondate=now()";
        	} else if (statusCode.equals("3")) { // processing completed
        		sql += ", processingcompletedate=now()";
        	} else if (statusCode.equals("4")) { // training
        		sql += ", trainingsubmissiondate=now()";
        	} else if(statusCode.equals("5")) {
        		sql += ", trainingcompletedate=now()";
        		sql += ", evaluationsubmissiondate=now()";
        	}
        	
        	sql += ", lastchangedate=now()";
        	sql += ", updateddate=now(), updatedby=?";       	
        	
        	sql += " where id=? ";
        	
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            // Only three values are bound whatever the code, because the stage dates all use
            // now().
            int p = 1;
            rsStatement.setString(p++,db.getValue2(statusCode));            
            rsStatement.setString(p++,db.getValue2(updatedBy));
            rsStatement.setString(p++,db.getValue2(id));                        
            rsStatement.executeUpdate();
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
	}
	
	/**
	 * Fills every other field with null and isManagement with null, which counts as
	 * non-management. description, clientcataprovisioncompletetargetdate and
	 * clientenginereleasetargetdate are still always written, from "" and null.
	 */
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
			String submitProcessing, String updatedBy, String LSEActiveVersion) throws Exception {
		updateSubDomainVersion(id, domainCode, versionNo, statusCode, null, null, submitProcessing, 
				null, null, null, null, null, 
				null, null, null, null, 
				null, null, updatedBy, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, LSEActiveVersion);
	}
	
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
				String typeCode, String description,
				String submitProcessing, String includePreviousVersionData,
				String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate,
				String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords,
				String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize,
				String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy, String isManagement,
				String LSEActiveVersion) throws Exception {
		
			// Passes null for all management-only fields and for createdDate and updatedDate, so
			// updateddate falls back to now().
			updateSubDomainVersion(id, domainCode, versionNo, statusCode,
					typeCode, description, submitProcessing, includePreviousVersionData,
					clientDataProvisionCompleteTargetDate, clientEngineReleaseTargetDate,
					requiredBilingualSegments, requiredBilingualSourceWords, requiredBilingualTargetWords,
					requiredDictionarySegments, requiredMonolingualUrlCount, requiredMonolingualDataSize,
					includeLanguagePairFoundationData, includeDomainFoundationData, updatedBy, null,
					null, null, null, null,
					null, null, null, null,
					null, null, null, null,
					null, null, null, null, null,
					null, isManagement, LSEActiveVersion);
	}
	
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
			String typeCode, String description,
			String submitProcessing, String includePreviousVersionData,
			String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate,
			String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords,
			String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize,
			String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy,
			// below items are only written when isManagement is "true"
			String processingSubmissionDate, String processingEstimateDate, String processingCompleteDate,
			String trainingSubmissionDate, String trainingEstimateDate, String trainingCompleteDate,
			String evaluationSubmissionDate, String evaluationEstimateDate, String evaluationCompleteDate,
			String releaseEstimateDate, String releaseDate,
			String currentBilingualSegments, String currentBilingualSourceWords, String currentBilingualTargetWords,
			String currentDictionarySegments, String currentMonolingualUrlCount, String currentMonolingualDataSize,
			String createdDate, String updatedDate, String isManagement, String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		// Defaulting to "" lets the later equals("true") calls run without a null check.
		if(isManagement==null) {
			isManagement = "";
		}
		if(description==null) {
			description = "";
		}
		Connection con = null;
        PreparedStatement rsStatement=null;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	// "id=id" changes nothing. It gives every optional clause below a leading comma to
        	// attach to.
        	sql = "update subdomainversion set id=id ";

        	// Each optional SET clause here has a matching bind below under the same IsEmpty test.
        	// Adding or reordering one without the other shifts every later parameter.
        	if(!IsEmpty(versionNo)) sql += ", versionno=?";
        	if(!IsEmpty(statusCode)) sql += ", subdomainversionstatuscode=?";
        	if(!IsEmpty(typeCode)) sql += ", subdomainversiontypecode=?";
        	if(!IsEmpty(includePreviousVersionData)) sql += ", includepreviousversiondata=?";
        	        	
        	// submitProcessing only switches on this clause and binds no value.
        	if(!IsEmpty(submitProcessing)) sql += ", processingsubmissiondate=now()";
        	        	
        	// These three are set on every call, even when the caller passed nothing for them.
        	sql += ", description=?";
        	sql += ", clientcataprovisioncompletetargetdate=?";
        	sql += ", clientenginereleasetargetdate=?";
        	// LSEActiveVersion must be non-null here. Any value other than "4" skips these
        	// columns.
        	if(LSEActiveVersion.equals("4")) {
	        	if(!IsEmpty(includeLanguagePairFoundationData)) sql += ", includelanguagepairfoundationdata=?";
	        	if(!IsEmpty(includeDomainFoundationData)) sql += ", includedomainfoundationdata=?";
	        	sql += ", lastchangedate=now()";        		
        	}
        	
        	// Only the exact string "true" enables the management columns. The required* counts
        	// are written only in this branch.
        	if(isManagement.equals("true")) {
        		sql += ", processingsubmissiondate=?";
        		sql += ", processingestimatedate=?";
        		sql += ", processingcompletedate=?";
        		sql += ", trainingsubmissiondate=?";
        		sql += ", trainingestimatedate=?";
        		sql += ", trainingcompletedate=?";
        		sql += ", evaluationsubmissiondate=?";
        		sql += ", evaluationestimatedate=?";
        		sql += ", evaluationcompletedate=?";
        		sql += ", releaseestimatedate=?";
        		sql += ", releasedate=?";        		
        		sql += ", requiredbilingualsegments=?";
        		sql += ", requiredbilingualsourcewords=?";
        		sql += ", requiredbilingualtargetwords=?";
        		sql += ", requireddictionarysegments=?";
        		sql += ", requiredmonolingualurlcount=?";
        		sql += ", requiredmonolingualdatasize=?";
        		sql += ", currentbilingualsegments=?";
        		sql += ", currentbilingualsourcewords=?";
        		sql += ", currentbilingualtargetwords=?";
        		sql += ", currentdictionarysegments=?";
        		sql += ", currentmonolingualurlcount=?";
        		sql += ", currentmonolingualdatasize=?";        	
        		// createdDate is optional. updateddate takes the given value if present and
        		// otherwise now().
        		if(!IsEmpty(createdDate)) sql += ", createddate=?";
        		if(!IsEmpty(updatedDate)) {
        			sql += ", updateddate=?";
        		} else {
        			sql += ", updateddate=now()";
        		}
        	} else {
        		sql += ", updateddate=now()";        		
        	}
        	sql += ", updatedby=?";        	
        	        	
        	// Both domaincode and id must match. A mismatch updates no rows, and the count is not
        	// checked.
        	sql += " where domaincode=?";
        	sql += " and id=?";
        	
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            int p = 1;
            if(!IsEmpty(versionNo)) rsStatement.setString(p++,db.getValue2(versionNo));
            if(!IsEmpty(statusCode)) rsStatement.setString(p++,db.getValue2(statusCode));            
            if(!IsEmpty(typeCode)) rsStatement.setString(p++,db.getValue2(typeCode));                    
            if(!IsEmpty(includePreviousVersionData)) rsStatement.setBoolean(p++, db.getValue3(includePreviousVersionData));            
            
            rsStatement.setString(p++, db.getValue2(description));
            rsStatement.setString(p++, db.getValue2(clientDataProvisionCompleteTargetDate));
            rsStatement.setString(p++, db.getValue2(clientEngineReleaseTargetDate));
            
            if(LSEActiveVersion.equals("4")) {
            	// Boolean.parseBoolean gives true only for "true", ignoring case. Every other
            	// non-empty value stores false.
            	if(!IsEmpty(includeLanguagePairFoundationData)) rsStatement.setBoolean(p++, Boolean.parseBoolean(includeLanguagePairFoundationData));
            	 if(!IsEmpty(includeDomainFoundationData)) rsStatement.setBoolean(p++, db.getValue3(includeDomainFoundationData));
            }
            
            if(isManagement.equals("true")) {
            	rsStatement.setString(p++,db.getValue2(processingSubmissionDate));
                rsStatement.setString(p++,db.getValue2(processingEstimateDate));
                rsStatement.setString(p++,db.getValue2(processingCompleteDate));
                rsStatement.setString(p++,db.getValue2(trainingSubmissionDate));
                rsStatement.setString(p++,db.getValue2(trainingEstimateDate));
                rsStatement.setString(p++,db.getValue2(trainingCompleteDate));
                rsStatement.setString(p++,db.getValue2(evaluationSubmissionDate));
                rsStatement.setString(p++,db.getValue2(evaluationEstimateDate));
                rsStatement.setString(p++,db.getValue2(evaluationCompleteDate));
                rsStatement.setString(p++,db.getValue2(releaseEstimateDate));
                rsStatement.setString(p++,db.getValue2(releaseDate));
                rsStatement.setString(p++,db.getValue2(requiredBilingualSegments));
                rsStatement.setString(p++,db.getValue2(requiredBilingualSourceWords));
                rsStatement.setString(p++,db.getValue2(requiredBilingualTargetWords));
                rsStatement.setString(p++,db.getValue2(requiredDictionarySegments));
                rsStatement.setString(p++,db.getValue2(requiredMonolingualUrlCount));
                rsStatement.setString(p++,db.getValue2(requiredMonolingualDataSize));
                rsStatement.setString(p++,db.getValue2(currentBilingualSegments));
                rsStatement.setString(p++,db.getValue2(currentBilingualSourceWords));
                rsStatement.setString(p++,db.getValue2(currentBilingualTargetWords));
                rsStatement.setString(p++,db.getValue2(currentDictionarySegments));
                rsStatement.setString(p++,db.getValue2(currentMonolingualUrlCount));
                rsStatement.setString(p++,db.getValue2(currentMonolingualDataSize));
                // These two binds must stay in the same order as their SQL clauses at 248 and 249.
                if(!IsEmpty(createdDate)) rsStatement.setString(p++,db.getValue2(createdDate));
                if(!IsEmpty(updatedDate)) rsStatement.setString(p++,db.getValue2(updatedDate));
            }             
            
            // The last three binds follow the fixed tail: updatedby, domaincode, id.
            rsStatement.setString(p++,db.getValue2(updatedBy));
            rsStatement.setString(p++,db.getValue2(domainCode));
            rsStatement.setString(p++,db.getValue2(id));                        
            rsStatement.executeUpdate();
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
	}

	/**
	 * Each empty filter is left out, so with all three empty every status row is returned, ordered
	 * by sequence.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionStatus(String code, String name, String desc) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	// "1=1" lets each filter start with " and ".
        	String sql = "SELECT * FROM subdomainversionstatus where 1=1 ";
        	if (!IsEmpty(code)) {
        		sql += " and subdomainversionstatuscode=?";
        	}
        	if (!IsEmpty(name)) {
        		sql += " and subdomainversionstatusname=?";
        	}
        	if (!IsEmpty(desc)) {
        		sql += " and subdomainversionstatusdesc=?";        	}
        	sql += " order by sequence ";
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            int p = 1;
            if(!IsEmpty(code)) rsStatement.setString(p++, db.getValue2(code));
            if(!IsEmpty(name)) rsStatement.setString(p++, db.getValue2(name));
            if(!IsEmpty(desc)) rsStatement.setString(p++, db.getValue2(desc));            
            rst = rsStatement.executeQuery();
            HashMap<String, Object> oRow = null;
            ResultSetMetaData oMeta = rst.getMetaData();
		  	int columns = oMeta.getColumnCount();
		  	while(rst.next()){
		  		oRow = new HashMap<String, Object>();
		        for(int i=1;i<=columns;i++){
		        	// Keys are column labels. If two columns share a label, the later value
		        	// replaces the earlier one in the map.
		        	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
		        }
		        alData.add(oRow);
		  	}
			
        } catch(Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rst!=null) rst.close();
        	if(rsStatement!=null) rsStatement.close();
        	if(con!=null) con.close();
        }
		

		return alData;
	}

/**
 * Read-only catalogue queries. Each method opens and closes its own connection and returns one
 * HashMap per row, keyed by column label. No rows gives an empty list, never null.
 */
	
	
	/**
	 * Filters by code, name and description, each applied only when not empty, so with all three
	 * empty every row comes back, ordered by name.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionType(String code, String name, String desc  ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			// "where 1=1" lets each optional filter below be appended as " and ..." without
			// tracking whether it is the first.
			String sql = "SELECT * FROM subdomainversiontype where 1=1 ";
		
			
			if (!IsEmpty( code ))
				sql += " and subdomainversiontypecode=? ";
			
			if (!IsEmpty( name ))
				sql += " and subdomainversiontypename=? ";
			
			if (!IsEmpty( desc ))
				sql += " and subdomainversiontypedesc=? ";
			
			sql += " order by subdomainversiontypename ";
	
	
			// The SQL passes through prepareQuery only after every clause is appended, so clauses
			// added after this call would skip it.
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			// Parameters are bound in the same order and under the same conditions as the clauses
			// above. With only name and desc set, name goes to index 1 and desc to index 2.
			// Reordering either block shifts the binding.
			int p=1;
			
			if (!IsEmpty( code ))
				rsStatement.setString(p++, db.getValue2( code ));
			
			if (!IsEmpty( name ))
				rsStatement.setString(p++, db.getValue2( name ));

			if (!IsEmpty( desc ))
				rsStatement.setString(p++, db.getValue2( desc ));

			rst = rsStatement.executeQuery();
			
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            // Keys are labels, so aliases such as parentcode appear under the alias. When two
	            // columns share a label, the later one overwrites the earlier in the map.
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			// The caller receives whatever writeError returns, not necessarily e itself.
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		// Closed in reverse order of opening. An exception from any close() here replaces an
	  		// exception already leaving the try.
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Self-join from child t2 to its parent t1. The inner join drops types with no matching parent
	 * row. Filters apply to the child, and rows are ordered by parent code, then child code.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogFileType(String code, String name, String desc  ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT t1.datacatalogfiletypecode parentcode, t1.datacatalogfiletypename parentname, t2.* ";
			sql += "FROM datacatalogfiletype t1 ";
			sql += "inner join datacatalogfiletype t2 on t2.parentdatacatalogfiletypecode=t1.datacatalogfiletypecode ";
			sql += "where 1=1 ";
		
			if (!IsEmpty( code ))
				sql += " and t2.datacatalogfiletypecode=? ";
			
			if (!IsEmpty( name ))
				sql += " and t2.datacatalogfiletypename=? ";
			
			if (!IsEmpty( desc ))
				sql += " and t2.datacatalogfiletypedesc=? ";
			
			sql += " order by t1.datacatalogfiletypecode, t2.datacatalogfiletypecode ";
	
	
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			
			if (!IsEmpty( code ))
				rsStatement.setString(p++, db.getValue2( code ));
			
			if (!IsEmpty( name ))
				rsStatement.setString(p++, db.getValue2( name ));

			if (!IsEmpty( desc ))
				rsStatement.setString(p++, db.getValue2( desc ));

			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	public ArrayList<HashMap<String, Object>> getProcessScriptDataCatalog(String processScriptId, String dataCatalogFileTypeCode ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct pd.*, ps.scriptname, ps.description scriptdescription ";
			sql += " FROM processscriptdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.processscriptid ";
			// Joining on the parent code keeps only entries whose file type code is a parent of at
			// least one type. A parent with three children joins three times, and distinct folds
			// those copies back to one row.
			sql += " inner join datacatalogfiletype dt on dt.parentdatacatalogfiletypecode=pd.datacatalogfiletypecode ";
			sql += " where 1=1 ";
		
			if (!IsEmpty( processScriptId ))
				sql += " and pd.processscriptid=? ";
			
			if (!IsEmpty( dataCatalogFileTypeCode ))
				sql += " and pd.datacatalogfiletypecode=? ";
			
	
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			
			if (!IsEmpty( processScriptId ))
				rsStatement.setString(p++, db.getValue2( processScriptId ));
			
			if (!IsEmpty( dataCatalogFileTypeCode ))
				rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * linkType "1" selects script links, "2" tool links, and empty both, joined by union. A
	 * non-empty value other than "1" or "2" adds neither SELECT, so sql stays empty.
	 */
	public ArrayList<HashMap<String, Object>> getProcessDataCatalog(String linkType, String linkId, String dataCatalogFileTypeCode ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "";

			// linkType 1 = process scripts, 2 = process tools, empty = both combined
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("1"))){
				// Both branches select pd.*, processname, processdescription and df.* in the same
				// order, so the union lines up column by column. Union also removes rows repeated
				// across branches.
				sql += " SELECT distinct pd.*, ps.scriptname processname, ps.description processdescription , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				
				if (!IsEmpty( linkId ))
					sql += " and pd.linkid=? ";
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					sql += " and pd.datacatalogfiletypecode=? ";
			}
				
			if (IsEmpty( linkType ))
				sql += " union ";
			
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("2"))){
			
				sql += " SELECT distinct pd.*, pt.name processname, pt.description processdescription  , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				
				if (!IsEmpty( linkId ))
					sql += " and pd.linkid=? ";
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					sql += " and pd.datacatalogfiletypecode=? ";
			}
	
			
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			// Binding repeats the branch conditions above. With linkType empty and both filters
			// set there are four placeholders: linkId, code for the script branch, then linkId,
			// code for the tool branch.
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("1"))){
				if (!IsEmpty( linkId ))
					rsStatement.setString(p++, db.getValue2( linkId ));
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			}
			
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("2"))){
				if (!IsEmpty( linkId ))
					rsStatement.setString(p++, db.getValue2( linkId ));
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			}
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Passes "" for accountno, so no account filter is applied.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId ) throws Exception {
		return getDataCatalogById( dataCatalogId, "" );
	}
	
	/**
	 * dataCatalogId and a non-empty accountno must parse as int. A NumberFormatException is raised
	 * inside the try, so it goes through writeError too. A null accountno fails at length().
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId, String accountno ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id=? ";
			
			if(accountno.length()>0) sql += " and accountno=?";	
			

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			
			if(accountno.length()>0) rsStatement.setInt(2, Integer.parseInt(accountno));	
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Children of parentId, optionally narrowed to filenames ending with tailfilename.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogChild(String parentId, String tailfilename ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where derivativeparentid=? ";
			
			if(tailfilename.length()>0) sql += " and filename like ?";	
			

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(parentId));
			
			// The leading % makes this a suffix match: ".xml" becomes "%.xml". Any % or _ inside
			// tailfilename still act as LIKE wildcards.
			if(tailfilename.length()>0) rsStatement.setString(2, "%"+tailfilename);	
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Every subdomainversiondatacatalog row linked to the catalog id. dataCatalogId must parse as
	 * int.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogByDataCatalogId(String dataCatalogId ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM subdomainversiondatacatalog ";
			sql += " where datacatalogid=? ";

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Looks up several catalog ids within one account. Here accountno is always applied and must
	 * parse as int.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String [] aryDataCatalogId, String accountno ) throws Exception {

		// This quoted list only serves the emptiness test below. Because of the quotes, an array
		// of empty strings such as {""} still yields "''" and passes.
		String strDataCatalogIds = "";
		if(aryDataCatalogId != null && aryDataCatalogId.length > 0)
		{
			for(int i=0; i<aryDataCatalogId.length; i++)
			{
				if(i>0)strDataCatalogIds += ",";
				strDataCatalogIds += "'" + aryDataCatalogId[i] + "'";
			}
		}
		boolean bPass = false;
		// Thrown before the try, so this case never reaches writeError.
		if (strDataCatalogIds.isEmpty())
			throw new InvalidParameterException("aryDataCatatlogId can not be NULL or Empty Array.");

		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id in (";
			String sValueList = "";
			for(int i=0; i<aryDataCatalogId.length; i++)
				sValueList += "?,";

			// Drops the trailing comma: three ids give "?,?,?" and the clause "id in (?,?,?)".
			sValueList = sValueList.substring(0, sValueList.length() -1);
			sql += sValueList + ")";
			
			sql += " and accountno=?";	

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			int p = 1;
			for(int i=0; i<aryDataCatalogId.length; i++){
				rsStatement.setInt(p++, db.getIntegerDB(aryDataCatalogId[i]));
			}

			// After n ids the account number lands at index n+1, for example index 4 for three
			// ids.
			rsStatement.setInt(p++, Integer.parseInt(accountno));	

			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			if(!bPass)
				e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}

	
	/**
	 * Defaults: no domain code or name, and isManagement false.
	 */
	public int getDataCatalogTotal(String accountNo, 
									String dataCatalogId, 
									String dataCatalogParentId,
									String fileName, 
									String [] fileTypes,  
									String sourceLanguageAbbreviation, 
									String sourceLanguageVariant, 
									String targetLanguageAbbreviation, 
									String targetLanguageVariant,  
									String createdBy, 
									String createdDateFrom, 
									String createdDateTo,
									String [] tags ) throws Exception
	{
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
				tags, null, null, false );
	}
	
	
	public int getDataCatalogTotal(String accountNo, 
			String dataCatalogId, 
			String dataCatalogParentId,
			String fileName, 
			String [] fileTypes,  
			String sourceLanguageAbbreviation, 
			String sourceLanguageVariant, 
			String targetLanguageAbbreviation, 
			String targetLanguageVariant,  
			String createdBy, 
			String createdDateFrom, 
			String createdDateTo,
			String [] tags,
			boolean isManagement
			) throws Exception{
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
				tags, null, null, isManagement );
	}
	
	/**
	 * Same as the full overload with isManagement false.
	 */
	public int getDataCatalogTotal(String accountNo, 
			String dataCatalogId, 
			String dataCatalogParentId,
			String fileName, 
			String [] fileTypes,  
			String sourceLanguageAbbreviation, 
			String sourceLanguageVariant, 
			String targetLanguageAbbreviation, 
			String targetLanguageVariant,  
			String createdBy, 
			String createdDateFrom, 
			String createdDateTo,
			String [] tags,
			String domainCode,
			String domainName
			) throws Exception
	{
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
												sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
												targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
												tags, domainCode, domainName, false );
		// The total is the size of the full result list, so every matching row is fetched just to
		// be counted. A null or empty list counts as 0.
		if(list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}
	
	public int getDataCatalogTotal(String accountNo, 
									String dataCatalogId, 
									String dataCatalogParentId,
									String fileName, 
									String [] fileTypes,  
									String sourceLanguageAbbreviation, 
									String sourceLanguageVariant, 
									String targetLanguageAbbreviation, 
									String targetLanguageVariant,  
									String createdBy, 
									String createdDateFrom, 
									String createdDateTo,
									String [] tags,
									String domainCode,
									String domainName,
									boolean isManagement ) throws Exception
	{
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
												sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
												targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
												tags, domainCode, domainName, isManagement );
		if(list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}
	

/**
 * Builds and runs the data catalog search query; the shorter getDataCatalog overloads pass null
 * for the domain and paging arguments and false for isManagement.
 */
	
	// ************************************************************
	// Data Catalog ****************************************************
	// ************************************************************
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy, String startIndex, String rowCount) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, String orderBy, String startIndex, String rowCount) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, orderBy, startIndex, rowCount, false);		
	}
	
	/**
	 * Every optional filter adds its SQL fragment only when its value is non-empty and later binds
	 * a value under the same test in the same order. The counter p depends on that mirroring, so a
	 * change to one side must be made on the other.
	 */
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception
	{
	    // Loads the JDBC driver class named by db.driver before DriverManager is asked for a
	    // connection.
	    Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
	    PreparedStatement rsStatement = null;
	    ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
	    try
	    {
			con = DriverManager.getConnection(db.connectionString);
			
   		    // DISTINCT is needed because the tag join, and the subdomain joins when a domain is
   		    // given, can return the same catalog row more than once.
   		    String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
   		    sql += ", dfs.datacatalogstatusname ";
   		    sql += ", dft.parentdatacatalogfiletypecode ";
   		    // Rows with no non-deleted children get no match from the ddd join, so their child
   		    // count is reported as 0 instead of null.
   		    sql +=" ,ifnull(ddd.childcount,0) childcount ";
   		    sql +=", u1.username usercreate, u2.username userupdate ";
   		    sql +=" FROM datacatalog d inner join ";
   		    sql +=" ( ";
   		    sql +=" SELECT id ";
   		    sql +=" FROM datacatalog d ";
   			sql +=" where ";    
   			// Status 3 rows are left out here and in the child count below.
   			sql +=" d.datacatalogstatuscode<>3 "; 
   			sql +=" and d.accountno=? ";
   			if (!IsEmpty(dataCatalogId))
   				sql += " and d.id=? ";
   			// With no parent id only top-level entries are returned, meaning those whose
   			// derivativeparentid is null or an empty string.
   			if (!IsEmpty(dataCatalogParentId))
   					sql += " and d.derivativeparentid=? ";
   			else
   				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";  				
   			// Bound as "%" + fileName + "%", so this is a substring match, and any % or _ typed by
   			// the caller also acts as a wildcard.
   			if (!IsEmpty(fileName))
   				sql += " and d.filename like ?";
   			// Only the first element is checked for emptiness; every element, including later
   			// empty ones, gets its own placeholder.
   			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0)
   			{
   				sql += " and d.datacatalogfiletypecode in (";
   				for (int i = 0; i < fileTypes.length; i++)
   					sql += (i > 0? ", " : "") + "?";
   				sql += ")";
   			}
   			// When both languages are given, a row matches in either direction, or when one of its
   			// sides is empty and the other matches. Each variant placeholder here is added under a
   			// condition that the binding block below repeats exactly.
   			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation) )
   			{
   	   			sql += " and (";
   				
   					//both source language and target language defined
   				sql +=  " (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation=? ";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";

   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation=? ";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   					//source language matches, target language empty
   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation='' and d.targetlanguagevariant=''" ;
   				sql +=" )";

   					//vice versa - source language empty, target language matches
   				sql +=" or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' " ;
   				sql +=" and d.targetlanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   				sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   					//source language matches, target language empty
   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation='' and d.targetlanguagevariant='' " ;
   				sql +=" )";

   					//vice versa - source language empty, target language matches
   				sql +=" or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' " ;
   				sql +=" and d.targetlanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   				
   				sql +=") ";
   				
   			}
   			else
   			{
	   			if (!IsEmpty(sourceLanguageAbbreviation))
	   				sql+=" and d.sourcelanguageabbreviation=?";
	   			if (!IsEmpty(sourceLanguageVariant))
	   				sql+=" and d.sourcelanguagevariant=?";
	   			if (!IsEmpty(targetLanguageAbbreviation))
	   				sql+=" and d.targetlanguageabbreviation=?";
	   			if (!IsEmpty(targetLanguageVariant))
	   				sql+=" and d.targetlanguagevariant=?";
   			}
   			if (!IsEmpty(createdDateFrom))
				sql += " and d.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and d.createddate <= ?";
	   		// The inner subquery only selects ids; the outer query joins back on id to add names,
	   		// counts and users.
	   		sql +=" ) dd on d.id=dd.id ";
		    sql +="inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql +="inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
		    sql +="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
		    // This is a left join, but a tag filter in the outer WHERE drops rows with no matching
		    // tag. A row is kept if it has any one of the given tags.
		    sql +="left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
		    if (!IsEmpty(domainCode) || !IsEmpty(domainName))
		    {
		    	// The subdomain tables are joined only when a domain filter is present, so sv and
		    	// dm exist only in those queries.
		    	sql +="inner join subdomainversiondatacatalog svd on svd.datacatalogid=d.id ";
		    	sql +="inner join subdomainversion sv on sv.id=svd.subdomainversionid ";
			    if (!IsEmpty(domainName))
			    	sql +="inner join domain dm on dm.domaincode=sv.domaincode ";
		    }
		    sql +="left outer join accountuser u1 on u1.id=d.createdby ";
		    sql +="left outer join accountuser u2 on u2.id=d.updatedby ";    
		    sql +=" left outer join ";
		    sql +=" ( ";
		    sql +=" select count(id) childcount,derivativeparentid ";
		    sql +=" from datacatalog ";
		    sql +=" where  datacatalogstatuscode<>3 ";
		    sql +=" group by derivativeparentid ";
		    sql +=" ) ddd on ddd.derivativeparentid=d.id ";
			sql +=" where  1=1 ";
			// Outside management mode the creator must belong to the row's account. Because u1 is
			// compared in WHERE, rows with no matching creator are also dropped.
			if (!isManagement)
				sql +=" and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if (!IsEmpty(createdBy))
				sql +=" and u1.username like ?";
			if (tags != null && tags.length > 0 && tags[0].length() > 0)
			{
				sql += " and dt.tag in (";
				for (int i = 0; i < tags.length; i++)
					sql += (i > 0? ", " : "") + "?";
				sql += ")";
			}
			if (!IsEmpty(domainCode))
				sql += " and sv.domaincode=?";
			if (!IsEmpty(domainName))
				sql += " and dm.domainname like ?";
			// ORDER BY cannot take a bound parameter, so the text is concatenated after
			// isOrderByList accepts it.
			if (!IsEmpty(orderBy))
			{
				if (!isOrderByList(orderBy))
					throw new IllegalArgumentException("Invalid order by: " + orderBy);
				sql +=" order by "+orderBy;
			}
			else
				sql +=" order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// These are MySQL-style LIMIT clauses. "LIMIT 20, 10" skips 20 rows and returns 10,
			// but with startIndex alone "LIMIT 20" returns the first 20 rows.
			if (!IsEmpty(startIndex))
			{
				sql +=" limit ?";
				if (!IsEmpty(rowCount))
					sql +=", ?";
			}
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// JDBC parameter indexes start at 1, and the account number is always the first one.
			int p = 1;

			rsStatement.setString(p++, db.getValue2(accountNo)); 

			if (!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId)); 

			if (!IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId)); 
			if (!IsEmpty(fileName))
				rsStatement.setString(p++, "%"+fileName+"%"); 
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0)
				for (int i = 0; i < fileTypes.length; i++)
					rsStatement.setString(p++, db.getValue2(fileTypes[i])); 

			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation) )
			{
					//both source language and target language defined
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 

				// This mirrors the second OR branch above, where each variant is added or skipped
				// under the opposite language's variant test.
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 
				
					//source language matches, target language empty
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 

					//vice versa - source language empty, target language matches
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
				
					//source language matches, target language empty
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 

					//vice versa - source language empty, target language matches
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
			}
			else
			{
				if (!IsEmpty(sourceLanguageAbbreviation))
					rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 
				if (!IsEmpty(targetLanguageAbbreviation))
					rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
			}
			if (!IsEmpty(createdDateFrom))
				rsStatement.setString(p++, createdDateFrom); 
			if (!IsEmpty(createdDateTo))
				rsStatement.setString(p++, createdDateTo); 

			if (!IsEmpty(createdBy))
				rsStatement.setString(p++, "%"+createdBy+"%");

			if (tags != null && tags.length > 0 && tags[0].length() > 0)
				for (int i = 0; i < tags.length; i++)
					rsStatement.setString(p++, tags[i]); 

			if (!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			
			if (!IsEmpty(domainName))
				rsStatement.setString(p++, "%"+domainName+"%");
			
			if (!IsEmpty(startIndex))
			{
				// A non-numeric startIndex or rowCount throws NumberFormatException here, which is
				// passed to the catch block like any other failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex)); 
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount)); 
			}
			

		    rst = rsStatement.executeQuery();

		    ResultSetMetaData oMeta = rst.getMetaData();
		    int columns = oMeta.getColumnCount();
				
			while (rst.next())
			{
	    		// Keys are column labels, so aliases such as usercreate and childcount appear
	    		// under those names. If two columns have the same label, the later one overwrites
	    		// the earlier.
	    		HashMap<String,Object> oRow = new HashMap<String,Object>();
	    		for (int i = 1; i <= columns; i++)
	    			oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	   			alData.add(oRow);
			}
			
			
	    	return alData;
	    }
	    catch (Exception e)
	    {
	    	// The exception that is rethrown is the one returned by db.writeError, not necessarily
	    	// the one caught.
	    	e = db.writeError(e);
	    	throw e;
	    }
	    finally
	    {
			// Resources are closed in reverse order of opening, and each is closed only if it was
			// created before a failure.
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
	    }
	}
	
	/**
	 * Accepts one or more comma-separated names made of word characters, dots and backticks, each
	 * optionally followed by asc or desc, in any case. For example, "d.filename desc, d.id"
	 * passes, while anything with parentheses, quotes or semicolons is rejected.
	 */
	private static boolean isOrderByList(String orderBy)
	{
		return orderBy.trim().matches("(?i)[`\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[`\\w.]+(\\s+(asc|desc))?)*");
	}

/**
 * Each query method opens and closes its own connection. Rows come back as one HashMap per row,
 * keyed by column label.
 */


	/**
	 * Get this AccountUserID subdomain version data catalog with SubDomainVersionID
	 * Return it in List<HashMap<String, Object>> 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @return List<HashMap>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID) throws Exception{
		// Delegates with no ordering or paging. The default ordering is used and all rows are
		// returned.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null);
	}	
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean IsManagement) throws Exception{
		// Same as above, but the caller chooses the IsManagement filter.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null, IsManagement);
	}
	/*
	 * Return total number of subdomain datacatalog
	 */
	public int getSubDomainVersionDataCatalogTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID) throws Exception{
		// The total is the size of a full unpaged fetch. An empty result gives 0.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null);
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	public int getSubDomainVersionDataCatalogTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean IsManagement) throws Exception{
		// As above, with the caller's IsManagement filter applied to the count.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null, IsManagement);
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	/**
	 * Get this AccountUserID subdomain version data catalog with SubDomainVersionID
	 * Return it in List<HashMap<String, Object>> 
	 * Limit the result with OrderBy StartIndex rowCount parameters
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param OrderBy
	 * @param StartIndex
	 * @param rowCount
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, String OrderBy, String StartIndex, String rowCount) throws Exception{
		// IsManagement defaults to true here, so the creator/processing-type restriction is not
		// applied.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, OrderBy, StartIndex, rowCount, true);
	}
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, String OrderBy, String StartIndex, String rowCount, boolean IsManagement)
	throws Exception{
		
		// The driver class is loaded and instantiated before DriverManager is asked for a
		// connection, on every call.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if(!this.IsEmpty(DataCatalogID))
				sql += " and d.id=?";
			// With no parent id given, only rows without a parent match, whether that column is
			// null or an empty string.
			if(!this.IsEmpty(DataCatalogParentID))
				sql += " and d.derivativeparentid=? ";
			else
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			// The inner select narrows the ids first. The left join on datacatalogtags can repeat
			// a row per tag, which is why the outer select uses distinct.
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " left outer join ";
			sql += " ( ";
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			// childcount counts a row's direct children, excluding status code 3 as the main
			// filter does. ifnull above turns "no children" into 0.
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			sql += " where  1=1 ";
			// Outside management mode, u1 is matched against the row's account, so rows with no
			// creator are dropped even though u1 is a left join.
			if(!IsManagement)
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if(!this.IsEmpty(SubDomainVersionID))
				sql += " and sdd.subdomainversionid=? ";
			// only a plain column list is appended to the query text
			if(!this.IsEmpty(OrderBy) && OrderBy.matches("[A-Za-z0-9_.,\\s]+")){
				sql += " order by " + OrderBy;
			}else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// In the MySQL form "limit a, b", a rows are skipped and b returned, so StartIndex
			// "20" with rowCount "10" gives rows 21 to 30. With StartIndex alone, the single value
			// is a row count, not an offset. rowCount without StartIndex is ignored.
			if(!this.IsEmpty(StartIndex)){
				sql += " limit ?";
				if(!this.IsEmpty(rowCount))
					sql += ", ?";
			}
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);		
			// Bind order must match the order the placeholders were appended: account, catalog id,
			// parent id, subdomain version, then the limit values. A new condition has to be added
			// to both sequences at the same position, or every later value shifts.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(AccountNo));
			if(!this.IsEmpty(DataCatalogID))
				rsStatement.setString(p++, db.getValue2(DataCatalogID));
			if(!this.IsEmpty(DataCatalogParentID))
				rsStatement.setString(p++, db.getValue2(DataCatalogParentID));
			if(!this.IsEmpty(SubDomainVersionID))
				rsStatement.setString(p++, db.getValue2(SubDomainVersionID));
			if(!this.IsEmpty(StartIndex)){
				// A non-numeric StartIndex or rowCount throws NumberFormatException here, which
				// goes through the catch below.
				rsStatement.setInt(p++, Integer.parseInt(StartIndex));
				if(!this.IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=columns;i++) {
					// Keys are column labels, so the aliases (usercreate, childcount, ...) are the
					// keys. If two columns share a label, the later one replaces the earlier.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// The exception thrown is the one db.writeError returns, not necessarily e.
			Exception ex = db.writeError(e);
			throw ex;
		}
		finally {
			// Closed in reverse order of opening.
			if(rst!=null) rst.close();
			if(rsStatement!=null) rsStatement.close();
			if(con!=null) con.close();
		}
	}	

	
	/**
	 * Return total number of processing DataCatalog rows (by status, date) 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param DataCatalogID
	 * @param DataCatalogParentID
	 * @param FileName
	 * @param FileTypeCode
	 * @param UserName
	 * @param chkOriginal
	 * @param chkWorking
	 * @param chkTraining
	 * @param chkNonTraining
	 * @param chkQueued
	 * @param chkProcessing
	 * @param chkFinished
	 * @param chkError
	 * @param chkPlaceHolder
	 * @param chkInterim
	 * @param chkReadyToTrain
	 * @param DateFrom
	 * @param DateTo
	 * @return Total number of matching rows
	 * @throws Exception
	 */
	public int getSubDomainVersionDataCatalogProcessingTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo)
			throws Exception {
		// The count comes from the full row list. The five trailing String arguments are passed as
		// empty strings.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, "", "", "", "", "");
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	public int getSubDomainVersionDataCatalogProcessingTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo,
			String TopLevelDomainID, String DomainCode) throws Exception {
		// Same count, but TopLevelDomainID and DomainCode are passed through and the last three
		// trailing arguments are empty.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID,  AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining, 
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, TopLevelDomainID, DomainCode, "", "", "");
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}

	/**
	 * Get this AccountUserID subdomain version data catalog with status for processing Start/Finish date 
	 * Return it in List<HashMap<String, Object>> 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param DataCatalogID
	 * @param DataCatalogParentID
	 * @param FileName
	 * @param FileTypeCode
	 * @param UserName
	 * @param chkOriginal
	 * @param chkWorking
	 * @param chkTraining
	 * @param chkNonTraining
	 * @param chkQueued
	 * @param chkProcessing
	 * @param chkFinished
	 * @param chkError
	 * @param chkPlaceHolder
	 * @param chkInterim
	 * @param chkReadyToTrain
	 * @param DateFrom
	 * @param DateTo
	 * @return List<HashMap> a list name-value pair
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo)
			throws Exception {
		// Delegates to the wider overload, with empty strings for the five trailing String
		// arguments.
		return getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, "", "", "", "", "");
	}
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo, 
			String TopLevelDomainID, String DomainCode)
			throws Exception {
		// Delegates to the wider overload, passing TopLevelDomainID and DomainCode and empty
		// strings for the last three arguments.
		return getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining, 
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, TopLevelDomainID, DomainCode, "", "", "");
	}


	
	/**
	 * Returns the data catalog rows that belong to a sub domain version, filtered by the given
	 * criteria, ordered and optionally paged. Each row maps column labels to values.
	 */	
	public  ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(
			String accountNo,
			String subDomainVersionId, 
			String dataCatalogId, 
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, 
			String fileTypeCode, 
			String username, 
			String chkOriginal,
			String chkWorking, 
			String chkTraining,
			String chkNonTraining, 
			String chkQueued, 
			String chkProcessing,			
			String chkFinished, 
			String chkError, 
			String chkPlaceHolder,			
			String chkInterim, 
			String chkReadyToTrain, 
			String chkMergeSource,
			String chkMergedTarget,
			String dateFrom,
			String dateTo,
			String topLevelDomainId,
			String domainCode,
			String orderBy,
			String startIndex, 
			String rowCount) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql += "SELECT distinct d.*, dft.datacatalogfiletypename, dft.parentdatacatalogfiletypecode, ";
			sql += " dftp.datacatalogfiletypename parentdatacatalogfiletypename , dfs.datacatalogstatusname, ";
			sql += " sd.id subdomainversionid, sdd.mergedtargetlist , u1.username usercreate, u2.username userupdate ";
			// Rows with no children have no match in ddd, so they report 0 rather than null.
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			// Children with status code 3 are left out here, just as in childcount.
			sql += " ,(select count(id) from datacatalog where derivativeparentid=d.id and datacatalogstatuscode<>3) readytotrain ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT distinct id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=?";
			if(!IsEmpty(dataCatalogId))
				sql += " and d.id=?";
			if(!IsEmpty(fileName))
				sql += " and d.filename like ?";
			if(!IsEmpty(dateFrom))
				sql += " and d.createddate >= ?";
			if(!IsEmpty(dateTo))
				sql += " and d.createddate <= ?";


			//add minifilter
			String miniFilter = "";
			// Boxes within one group are ORed and the groups are ANDed. For example, Original plus
			// Training gives "(O or T)". A group with no box checked adds no condition. Every chk
			// flag must be non-null, since equals is called on it.
			if(chkOriginal.equals("true") || chkWorking.equals("true") || chkTraining.equals("true")|| chkNonTraining.equals("true")){
				miniFilter = "";
				if(chkOriginal.equals("true")){miniFilter += " d.processingdatatype='O'";}
				if(chkWorking.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.processingdatatype='W'";}
				if(chkTraining.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processingdatatype='T'";}
				if(chkNonTraining.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processingdatatype='N'";}
				sql += " and (" + miniFilter + ")";
			}
			if(chkQueued.equals("true") || chkProcessing.equals("true") ||chkFinished.equals("true") || chkError.equals("true")){
				miniFilter = "";
				if(chkQueued.equals("true")){miniFilter += " d.datacatalogstatuscode=4";}
				if(chkProcessing.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=5";}
				if(chkFinished.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=1";}
				if(chkError.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=6";}
				sql += " and (" + miniFilter + ")";
			}
			if(chkPlaceHolder.equals("true") || chkInterim.equals("true") ||chkReadyToTrain.equals("true")){
				miniFilter = "";
				if(chkPlaceHolder.equals("true")){miniFilter += " d.processdatastatus='P'";}
				if(chkInterim.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.processdatastatus='I'";}
				if(chkReadyToTrain.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processdatastatus='R'";}
				sql += " and (" + miniFilter + ")";
			}
			if(!allLevel){
				if(!IsEmpty(dataCatalogParentId))
					sql += " and d.derivativeparentid=? ";
				else
					sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			}

			// Row filters run inside this derived table of ids. The outer joins then add names,
			// counts and tags to the rows that survived.
			sql += " ) dd on d.id=dd.id ";
			sql += " inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += " inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += " inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += " inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += " inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += " inner join domain do on do.domaincode=sd.domaincode ";
			// The tags join adds no selected columns but can repeat a row once per tag. The outer
			// distinct collapses those copies.
			sql += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sql += " left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " left outer join ";
			sql += " ( ";	
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			sql += " where  1=1 ";			
			if(!IsEmpty(subDomainVersionId))
				sql += " and sdd.subdomainversionid=? ";
			if(!IsEmpty(topLevelDomainId))
				sql += " and do.topleveldomainid=? ";
			if(!IsEmpty(domainCode))
				sql += " and do.domaincode=? ";
			if(!IsEmpty(fileTypeCode))
				sql += " and dft.datacatalogfiletypecode=?";
			if(!IsEmpty(username))
				sql += " and u1.username like ?";

			// A false flag keeps only rows whose list is null, and a true flag keeps only
			// non-empty lists. A row holding '' matches neither branch.
			if(chkMergeSource.equals("true")){
				sql += " and (sdd.mergedtargetlist is not null and sdd.mergedtargetlist<>'') ";
			}
			else{
				sql += " and sdd.mergedtargetlist is null ";
			}
			if(chkMergedTarget.equals("true")){
				sql += " and (d.mergedidlist is not null and d.mergedidlist<>'') ";
			}
			else{
				sql += " and d.mergedidlist is null ";
			}
			//order by the given columns when they hold only column names and directions, else the default order
			if(!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";

			//paging
			if(!IsEmpty(startIndex)){
				sql += " limit ?";
				if(!IsEmpty(rowCount)){
					sql += ", ?";
				}
			}
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);	

			// Placeholders are bound in the order they appear in the SQL text, so each setString
			// here must mirror the matching append above. Adding a filter in one place but not the
			// other shifts every later parameter.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if(!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			if(!IsEmpty(fileName))
				rsStatement.setString(p++, "%" + fileName + "%");
			if(!IsEmpty(dateFrom))
				rsStatement.setString(p++, dateFrom);
			if(!IsEmpty(dateTo))
				rsStatement.setString(p++, dateTo);
			if(!allLevel && !IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			if(!IsEmpty(subDomainVersionId))
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			if(!IsEmpty(topLevelDomainId))
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if(!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			if(!IsEmpty(fileTypeCode))
				rsStatement.setString(p++, db.getValue2(fileTypeCode));
			if(!IsEmpty(username))
				rsStatement.setString(p++, "%" + username + "%");
			// MySQL reads "limit a, b" as offset a, count b. With startIndex=20 and rowCount=10 it
			// returns rows 21 to 30. With only startIndex=20 the single value is a count, giving
			// the first 20 rows.
			if(!IsEmpty(startIndex)){
				// A non-numeric startIndex or rowCount throws here and goes through the catch
				// below.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if(!IsEmpty(rowCount)){
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i = 1; i <= columns; i++){
					// Keys are column labels. If two columns share a label, the later one replaces
					// the earlier one.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}	
				alData.add(oRow);
			}	
		} catch (Exception e) {
			// The exception returned by db.writeError is the one rethrown.
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}

		return alData;		

	}	
	
	/**
	 * Counts the rows getDataCatalogReport returns for these filters, with its last three optional
	 * arguments null. A null or empty list gives 0.
	 */
	public int getDataCatalogReportTotal(String startDate, String endDate,
			String accountName, String username, String domainCode,
			String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, boolean isManagement) throws Exception {
		
		ArrayList<HashMap<String, Object>> list = getDataCatalogReport(
				startDate, endDate, accountName, username, domainCode,
				sourceLanguageAbbreviation, sourceLanguageVariant,
				targetLanguageAbbreviation, targetLanguageVariant, null, null, null, isManagement);
				
		if(list!=null && list.size()>0)
			return list.size();
		else
			return 0;
	}



	/**
	 * Data catalog report that returns each datacatalog item only once.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogReport(String startDate, String endDate, String accountName, String username, String domainCode, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "SELECT distinct d.*, a.accountno, a.shortname accountname ";
			sql += ", dft.datacatalogfiletypecode, dftp.datacatalogfiletypecode parentdatacatalogfiletypecode ";
			sql += ", dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", u1.username usercreate, d.createddate ";
			sql += ", td.id topleveldomainid, td.topleveldomainname ";
			sql += ", dc.domaincode, dc.domainname, dc.domainname2, sd.id subdomainversionid, sd.versionno ";
			sql += ", dc.sourcelanguagevariant domainsourcelanguagevariant, dc.targetlanguagevariant domaintargetlanguagevariant ";
			sql += ", l1.languageabbreviation domainsourcelanguageabbreviation, l1.language domainsourcelanguagename ";
			sql += ", l2.languageabbreviation domaintargetlanguageabbreviation, l2.language domaintargetlanguagename ";
			sql += " FROM datacatalog d ";

			// Subquery selecting the ids of the matching active entries, which are then joined with the other tables for additional info.
			sql += "inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where d.datacatalogstatuscode=1 ";

			if (!IsEmpty(sourceLanguageAbbreviation)) {
				sql += " and d.sourcelanguageabbreviation=?";
			}
			if (!IsEmpty(sourceLanguageVariant)) {
				sql += " and d.sourcelanguagevariant=?";
			}
			if (!IsEmpty(targetLanguageAbbreviation)) {
				sql += " and d.targetlanguageabbreviation=?";
			}
			if (!IsEmpty(targetLanguageVariant)) {
				sql += " and d.targetlanguagevariant=?";
			}
			if (!IsEmpty(startDate)) {
				sql += " and d.createddate >= ?";
			}
			if (!IsEmpty(endDate)) {
				sql += " and d.createddate <= ?";
			}

			sql += " ) dd on d.id=dd.id ";

			sql += "inner join account a on a.accountno=d.accountno ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join domain dc on dc.domaincode=sd.domaincode ";
			sql += "left outer join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += "left outer join languagepair lp on lp.languagepaircode=dc.languagepaircode ";
			sql += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " where  1=1 ";

			if (!isManagement) {
				// Comparing u1.accountno drops rows with no matching creator, so for
				// non-management callers the left join on accountuser acts as an inner join.
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}

			if (!IsEmpty(accountName)) {
				sql += " and a.shortname like ?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and dc.domaincode like ?";
			}
			if (!IsEmpty(username)) {
				sql += " and u1.username like ?";
			}

			// Only a plain list of columns and sort directions is accepted as sort order.
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by  d.accountno, a.shortname, dc.domaincode ";
			}

			// With only startIndex, the single limit value is read as a row count, not an offset.
			// With both, the first is the offset and the second the count. rowCount is ignored
			// when startIndex is empty.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";

				if (!IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// Binding order must match the order the placeholders were appended above: the
			// subquery filters first, then account, domain and user, then the limit values. A
			// condition added there needs its bind added at the same position here.
			int p = 1;
			if (!IsEmpty(sourceLanguageAbbreviation)) {
				rsStatement.setString(p++, sourceLanguageAbbreviation);
			}
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageAbbreviation)) {
				rsStatement.setString(p++, targetLanguageAbbreviation);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			if (!IsEmpty(startDate)) {
				rsStatement.setString(p++, startDate);
			}
			if (!IsEmpty(endDate)) {
				rsStatement.setString(p++, endDate);
			}
			if (!IsEmpty(accountName)) {
				// Account name and username are wrapped in wildcards for substring matching. The
				// domain code is bound without wildcards, so its like only matches patterns the
				// caller supplies.
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, "%" + username + "%");
			}
			if (!IsEmpty(startIndex)) {
				rsStatement.setInt(p++, Integer.parseInt(startIndex));

				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so the aliases given in the select are the map keys.
					// A repeated label, such as createddate from d.* and again explicitly, keeps
					// the value of the later column.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

			return alData;

		} catch (Exception e) {
			// Every failure, including the parse of startIndex or rowCount, is passed through
			// writeError before reaching the caller. The finally block still closes the result
			// set, statement and connection.
			throw db.writeError(e);
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

	}

	/**
	 * Get next data catalog ID
	 */
	public String getNextDataCatalog() throws Exception {
		int nextValue = -1;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		oConn.setAutoCommit(false);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			String key = "datacatalogid";
			// A missing nextvalue is read as 1. A missing key row leaves nextValue at -1, skips
			// the update and returns "-1".
			String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";
			sCommandText += " where `key`= ? for update; ";
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, key);
			oResultSet = rsStatement.executeQuery();

			if (oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
			}

			// Autocommit is off, so the read and the increment commit together. For example, a
			// stored 41 is returned as "41" and the counter becomes 42.
			if (nextValue != -1) {
				sCommandText = "";
				sCommandText += "update counterconfig set nextvalue = (? + 1) ";
				sCommandText += "where `key` = ?; ";
				sCommandText = db.prepareQuery(sCommandText);

				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				rsStatement.executeUpdate();
			}

			oConn.commit();
		} catch (SQLException e) {
			if (oConn != null) {
				oConn.rollback();
			}
			throw e;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

		return String.valueOf(nextValue);
	}

	public int insertDataCatalog(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String metaData, String createdBy,
			String subDomainVersionId, String tags, String LSEActiveVersion) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			// An empty id takes the next counter value. A null id throws before any insert.
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode";
			// The metadata column and its placeholder are added under the same condition. Both
			// checks, and the bind below, must stay in step or the placeholder count no longer
			// matches.
			if (LSEActiveVersion.equals("4")) {
				sql += ", metadata ";
			}
			sql += ", createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			if (LSEActiveVersion.equals("4")) {
				sql += ",?";
			}
			sql += ",now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, sourceLanguageVariant);
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, comment);
			rsStatement.setString(p++, db.getValue2(statusCode));
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, metaData);
			}
			// The creating user is bound twice, as both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;

				// Link the data catalog to the sub domain version
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}

				// Assign tags to the new data catalog (if any)
				if (tags != null && tags.length() > 0) {
					// Blank entries such as in "a,,b" are skipped. Entries are passed without
					// trimming, so " b" keeps its leading space.
					String[] tagList = tags.split(",");
					for (int i = 0; i < tagList.length; i++) {
						if (tagList[i].trim().length() > 0) {
							insertDataCatalogTags(dataCatalogIdString, tagList[i]);
						}
					}
					// Every path that does not throw returns 1, whether or not a link or tags were
					// added.
					return 1;
				}
			}

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}

	/**
	 * Insert into datacatalog the entries found within the process script wrapper file, without a processing data status.
	 */
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType,
			String processLinkId, String processLinkVersionNo, String subDomainVersionId, String tags[], String createdBy) throws Exception {

		// Passing null as the processing data status leaves the processdatastatus column out of
		// the insert.
		return insertDataCatalogFromProcessScript(id, derivativeParentId, topDerivativeParentId, datacatalogType, accountNo, filePath, fileName, fileType, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, rows, sourceWords, targetWords, fileSizeK, comment, statusCode, processingDataType, null, processLinkId, processLinkVersionNo, subDomainVersionId, tags, createdBy);

	}

	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType,
			String processingDataStatus, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String tags[], String createdBy) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";
			sql = "insert into datacatalog (id";

			// A null parent id omits the column so the table default applies, while an empty
			// string is still bound as a value. The three optional columns and their placeholders
			// and binds must keep the same order.
			if (derivativeParentId != null) {
				sql += ", derivativeparentid";
			}
			if (topDerivativeParentId != null) {
				sql += ", topderivativeparentid";
			}
			if (processingDataStatus != null) {
				sql += ", processdatastatus";
			}

			sql += ", datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ";
			sql += ",processingdatatype, processlinkid ,processlinkversionno  , createddate, createdby, updateddate, updatedby)  values (?";

			if (derivativeParentId != null) {
				sql += ",?";
			}
			if (topDerivativeParentId != null) {
				sql += ",?";
			}
			if (processingDataStatus != null) {
				sql += ",?";
			}

			// After the leading id placeholder, these seventeen placeholders cover datacatalogtype
			// through processlinkversionno. The last two cover createdby and updatedby.
			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(id));

			if (derivativeParentId != null) {
				rsStatement.setString(p++, db.getValue2(derivativeParentId));
			}
			if (topDerivativeParentId != null) {
				rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			}
			if (processingDataStatus != null) {
				rsStatement.setString(p++, db.getValue2(processingDataStatus));
			}

			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(filePath));
			rsStatement.setString(p++, db.getValue2(fileName));
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(sourceLanguageVariant));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(targetLanguageVariant));
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			// fileSizeK must parse as a number. An empty or null value throws before the insert
			// and is rethrown through writeError.
			rsStatement.setDouble(p++, Double.parseDouble(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(processLinkId));
			rsStatement.setString(p++, db.getValue2(processLinkVersionNo));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;

				// Link the data catalog to the sub domain version
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}

				// Assign tags to the new data catalog (if any)
				if (tags != null && tags.length > 0) {
					for (int i = 0; i < tags.length; i++) {
						if (tags[i].trim().length() > 0) {
							insertDataCatalogTags(dataCatalogIdString, tags[i]);
						}
					}
					return 1;
				}
			}

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}

	/**
	 * Update a datacatalog entry, given a data catalog id and hashmap of field name/value pairs to update.
	 */
	public int updateDataCatalog(String dataCatalogId, HashMap<String, String> hmData) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		int ret = -1;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update datacatalog set ";

			// Keys are put into the SQL text as column names, so only datacatalog column names may
			// be keys. Values are collected in the same loop, which keeps them aligned with their
			// placeholders. An empty map produces "set  where", which the database rejects.
			Iterator<String> itKeys = hmData.keySet().iterator();
			String strKey = null;
			String strSetVal = "";
			ArrayList<String> values = new ArrayList<String>();

			while (itKeys.hasNext()) {
				strKey = itKeys.next();
				if (strSetVal.length() > 0) {
					strSetVal += ",";

				}
				strSetVal += "`" + strKey + "` = ? ";
				values.add(hmData.get(strKey));
			}

			sql += strSetVal;
			sql += " where id=?";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			int p = 1;
			for (String value : values) {
				stmt.setString(p++, value);
			}
			// The id is bound last to match the trailing where placeholder.
			stmt.setString(p++, dataCatalogId);

			// Returns the number of rows updated, which is 0 when no entry has this id.
			ret = stmt.executeUpdate();

			return ret;

		} catch (Exception e) {
			throw db.writeError(e);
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
	 * Update a datacatalog entry added in a process script wrapper file, without a processing data status.
	 */
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String accountUserId) throws Exception {
		// Delegates with null in the processing data status position.
		return updateDataCatalogFromProcessScript(dataCatalogId, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode, null, accountUserId);
	}

/**
 * Database methods for data catalogs, sub domain version data requirements,
 * data catalog tags and domain customization guidance quality.
 */
	
	/**
	 * Every method reads db.driver and db.connectionString first, so db must be assigned before
	 * any call.
	 */
	/**
	 * This is used only to build the Security check in deleteSubDomainVersionDataCatalog.
	 */
	
	
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String processdatastatus, String accountUserId) throws Exception {
		// Each method loads the driver, opens its own connection, and in finally closes the
		// statement before the connection. Any exception is passed through db.writeError, and its
		// result is rethrown.
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		int ret = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "update datacatalog set updateddate=now() ";

			// Each optional column is added only when its value is non-empty, and the binding
			// block below must follow this same order. Reordering either block shifts every later
			// parameter onto the wrong column.
			if(! IsEmpty(accountUserId)) {
				sql += ",updatedby=?";
			}
			if(! IsEmpty(datacatalogstatuscode)) {
				sql += ",datacatalogstatuscode=?";
			}
			if(! IsEmpty(rows)) {
				sql += ",`rows`=?";
			}
			if(! IsEmpty(sourcewords)) {
				sql += ",sourcewords=?";
			}
			if(! IsEmpty(targetwords)) {
				sql += ",targetwords=?";
			}
			if(! IsEmpty(filesizek)) {
				sql += ",filesizek=?";
			}
			if(! IsEmpty(datacatalogstatuscode)) {
				// A non-empty status code also sets processingdatatype to the literal 'W'. It
				// takes no placeholder, so the binding block has no matching setString and p is
				// not advanced for it.
				sql += ",processingdatatype='W'";
			}
			if(! IsEmpty(processdatastatus)) {
				sql += ",processdatastatus=?";
			}
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			if(! IsEmpty(accountUserId)) {
				rsStatement.setString(p++,db.getValue2(accountUserId));
			}
			
			if(! IsEmpty(datacatalogstatuscode)) {
				rsStatement.setString(p++,db.getValue2(datacatalogstatuscode));
			}
			
			if(! IsEmpty(rows)) {
				rsStatement.setString(p++,db.getValue2(rows));
			}
			
			if(! IsEmpty(sourcewords)) {
				rsStatement.setString(p++,db.getValue2(sourcewords));
			}
			
			if(! IsEmpty(targetwords)) {
				rsStatement.setString(p++,db.getValue2(targetwords));
			}
			
			if(! IsEmpty(filesizek)) {
				// filesizek is bound as a double, so a non-numeric value throws
				// NumberFormatException before the update runs.
				rsStatement.setDouble(p++,Double.parseDouble(filesizek));
			}
			
			if(! IsEmpty(processdatastatus)) {
				rsStatement.setString(p++,db.getValue2(processdatastatus));
			}
			
			rsStatement.setString(p++,db.getValue2(dataCatalogId));

			ret = rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
			
		}
		return ret;
	}

	/**
	 * Update sub domain version data requirements
	 * @param subDomainVersionId
	 * @param fileType
	 * @param rows
	 * @param sourceWords
	 * @param targetWords
	 * @param size
	 * @throws Exception
	 */
	public void updateSubDomainVersionDataRequirements(String subDomainVersionId, String fileType, String rows, String sourceWords, String targetWords, String size) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			// Empty counts become "0" so the addition leaves the total unchanged. A null argument
			// here throws before any SQL runs.
			if(rows.length()==0) rows="0";
			if(sourceWords.length()==0) sourceWords="0";
			if(targetWords.length()==0) targetWords="0";
			
            String sql = "";
            // The no-op "id=id" gives the SET list a first entry, so each file-type clause can
            // start with a comma. For any file type other than 9, 10, 12 or 13 the statement
            // changes nothing.
            sql = "update subdomainversion set id=id ";
			// add the given amounts to the current totals of the file type
			int iFileType=Integer.parseInt(fileType);
			if(iFileType == 9) {
				// The given amounts are added to the stored totals, and a NULL total counts as 0.
				// Calling this twice for the same file double-counts it;
				// reCalculateSubDomainVersionDataRequirements rebuilds the totals from scratch.
				sql += ", currentbilingualsegments=(ifnull(currentbilingualsegments,0)+(?))";
				sql += ", currentbilingualsourcewords=(ifnull(currentbilingualsourcewords,0)+(?))";
				sql += ", currentbilingualtargetwords=(ifnull(currentbilingualtargetwords,0)+(?))";
			} else if(iFileType == 10) {
				sql += ", currentdictionarysegments=(ifnull(currentdictionarysegments,0)+(?))";
			} else if(iFileType == 12) {
				sql += ", currentmonolingualdatasize=(ifnull(currentmonolingualdatasize,0)+(?))";
			} else if(iFileType == 13) {
				sql += ", currentmonolingualurlcount=(ifnull(currentmonolingualurlcount,0)+(?))";
			}
			// The text before this always ends in a space or a closing parenthesis, so "where"
			// needs no leading space.
			sql += "where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			// This binds in the same branch order as the SQL above. Only type 9 takes three
			// values, and type 12 binds size instead of rows.
			if(iFileType == 9) {
				rsStatement.setString(p++,db.getValue2(rows));
				rsStatement.setString(p++,db.getValue2(sourceWords));
				rsStatement.setString(p++,db.getValue2(targetWords));
			} else if(iFileType == 10) {
				rsStatement.setString(p++,db.getValue2(rows));
			} else if(iFileType == 12) {
				rsStatement.setDouble(p++,Double.parseDouble(size));
			} else if(iFileType == 13) {
				rsStatement.setString(p++,db.getValue2(rows));
			}
			
			rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            rsStatement.executeUpdate();

		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}
	
	/**
	 * Recalculate and replace sub domain version data requirements
	 * @param subDomainVersionId
	 * @param accountNo
	 * @throws Exception
	 */
	public void reCalculateSubDomainVersionDataRequirements(String subDomainVersionId, String accountNo) throws Exception { 
		// get data catalog associated with this domain version and sum-up the data
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			Common _common = new Common();
			int sumBilingualSegments = 0;
			int sumBilingualSourceWords = 0;
			int sumBilingualTargetWords = 0;
			int sumDictionarySegments = 0;
			double sumMonolingualDataSize = 0;
			int sumMonolingualURLCount = 0;
			
			int rows = 0;
			int sourceWords = 0;
			int targetWords = 0;
			double size = 0;
			
			// The catalog list is read before the connection below is opened. A failure while
			// summing therefore leaves con null, and finally has nothing to close.
			ArrayList<HashMap<String, Object>> dataCatalogList = getSubDomainVersionDataCatalog(accountNo, subDomainVersionId, null, null);
			if(dataCatalogList != null && dataCatalogList.size() > 0) {
				for(int i=0; i < dataCatalogList.size(); i++) {
					HashMap<String, Object> dataCatalog = dataCatalogList.get(i);
					String fileType = _common.getHashMapValue(dataCatalog, "datacatalogfiletypecode");		
					// File types other than 9, 10, 12 and 13 do not count toward any total. Empty
					// values count as 0, and a non-numeric value throws, so nothing is written.
					if(fileType.equals("9")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						String sSourceWords = _common.getHashMapValue(dataCatalog, "sourcewords");
						String sTargetWords = _common.getHashMapValue(dataCatalog, "targetwords");

						if(sRows.length() == 0) sRows = "0";
						if(sSourceWords.length() == 0) sSourceWords = "0";
						if(sTargetWords.length() == 0) sTargetWords = "0";
						
						rows = Integer.parseInt(sRows);
						sourceWords = Integer.parseInt(sSourceWords);
						targetWords = Integer.parseInt(sTargetWords);
						
						sumBilingualSegments += rows;
						sumBilingualSourceWords += sourceWords;
						sumBilingualTargetWords += targetWords;
					}
					else if(fileType.equals("10")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						if(sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumDictionarySegments += rows;
					}
					else if(fileType.equals("12")) {
						String sSize = _common.getHashMapValue(dataCatalog, "filesizek");
						if(sSize.length() == 0) sSize = "0";
						size = Double.parseDouble(sSize);
						sumMonolingualDataSize += size;
					}
					else if(fileType.equals("13")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						if(sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumMonolingualURLCount += rows;
					}
				}
			}
				
			// replace value for current**
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "update subdomainversion set ";
			sql += " currentbilingualsegments=?";
			sql += ", currentbilingualsourcewords=?";
			sql += ", currentbilingualtargetwords=?";
			sql += ", currentdictionarysegments=?";
			sql += ", currentmonolingualdatasize=?";
			sql += ", currentmonolingualurlcount=?";
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setInt(p++,sumBilingualSegments);
			rsStatement.setInt(p++,sumBilingualSourceWords);
			rsStatement.setInt(p++,sumBilingualTargetWords);
			rsStatement.setInt(p++,sumDictionarySegments);
			rsStatement.setDouble(p++,sumMonolingualDataSize);
			rsStatement.setInt(p++,sumMonolingualURLCount);
			rsStatement.setString(p++,db.getValue2(subDomainVersionId));
            rsStatement.executeUpdate();

		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}

	
	/**
	 * Checks if the sub domain version data catalog link exists
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isSubDomainVersionDataCatalogExist(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";

	        sql = "select * from subdomainversiondatacatalog where datacatalogid=? and subdomainversionid=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Both ids must parse as int, so a null or non-numeric id throws instead of returning
			// false. The finally block still closes everything after the early return.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));

			rst = rsStatement.executeQuery();
			// The result is true as soon as at least one link row exists, whatever the count.
			if(rst.next()){
	           return true;
	        }
			return false;
		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
				rst = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}


	/**
	 * Insert sub domain version data catalog
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @throws Exception
	 */
	public void insertSubDomainVersionDataCatalog(String dataCatalogId, String subDomainVersionId) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            // This method does no existence check of its own; isSubDomainVersionDataCatalogExist
            // is the check in this class.
            sql = "insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid)  values (?,?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}

	/**
	 * Delete data catalog
	 * @param dataCatalogId
	 * @throws Exception
	 */
	public void deleteDataCatalog (String dataCatalogId) throws Exception {
		// This passes a null account number on to the accountno=? condition.
		deleteDataCatalog(dataCatalogId, null);
	}
	
	/**
	 * Marks the account's data catalog as deleted (status 3)
	 * @param dataCatalogId
	 * @param accountNo
	 * @throws Exception
	 */
	public void deleteDataCatalog (String dataCatalogId, String accountNo) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            // This is a soft delete: the row stays with status code 3. Links in
            // subdomainversiondatacatalog and rows in datacatalogtags are left unchanged. The id
            // must also match accountno, so another account's catalog is not affected.
            sql = "update datacatalog set datacatalogstatuscode=3,updateddate=now() where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			rsStatement.setString(p++, db.getValue2(accountNo));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}

	/**
	 * Delete sub domain version data catalog without security check
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @exception Exception
	 */
	public void deleteSubDomainVersionDataCatalog (String dataCatalogId, String subDomainVersionId) throws Exception {
		// This overload always skips the permission check.
		deleteSubDomainVersionDataCatalog (dataCatalogId, subDomainVersionId, null, false);
	}
	
	/**
	 * Delete sub domain version data catalog
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @param accountNo
	 * @param checkSecurity
	 * @exception Exception
	 */
	public void deleteSubDomainVersionDataCatalog (String dataCatalogId, String subDomainVersionId, String accountNo, Boolean checkSecurity) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			// The permission check runs only when checkSecurity is true and accountNo is
			// non-empty. An empty accountNo deletes the link unchecked. A null checkSecurity
			// throws on unboxing.
			if (checkSecurity && (!IsEmpty(accountNo))) {
				Security oSecurity = new Security(_application);
				// The check happens before a connection is opened, so a refused delete never
				// touches the database.
				Boolean bCheck = oSecurity.checkSubDomainVersionDataCatalogAccount(accountNo, subDomainVersionId, dataCatalogId);
				if (!bCheck) {
					throw new Exception("You don't have permission to delete sub domain version data catalog.");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "delete from subdomainversiondatacatalog  where datacatalogid=? and subdomainversionid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			
            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}
	
	/**
	 * Get distinct data catalog tags of an account
	 * @param accountNo
	 * @param dataCatalogId
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogTags(String accountNo, String dataCatalogId) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";

            // The result is distinct tags across the account's catalogs, or one catalog's tags
            // when dataCatalogId is given. Each row map holds a single "tag" key, and no match
            // gives an empty list.
            sql = "select distinct dt.tag ";
			sql += " from datacatalogtags dt ";
			sql += " inner join datacatalog d on d.id=dt.datacatalogid ";
            // "1=1" lets every condition that follows start with "and".
            sql += " where 1=1  ";
			sql += " and d.accountno=? ";
			
			if (! IsEmpty(dataCatalogId)) {
				sql += " and d.id=? ";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			if (! IsEmpty(dataCatalogId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			}

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
   			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}
	
	/**
	 * Insert data catalog tag
	 * @param dataCatalogId
	 * @param tag
	 * @throws Exception
	 */
	public void insertDataCatalogTags(String dataCatalogId, String tag) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "insert into datacatalogtags (datacatalogid, tag)  values (?,?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			// The tag is bound as given, without db.getValue2.
			rsStatement.setString(p++, tag);
			
            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}

	/**
	 * Delete data catalog tags
	 * @param dataCatalogId
	 * @throws Exception
	 */
	public void deleteDataCatalogTags(String dataCatalogId) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            // This removes every tag of the catalog in one statement.
            sql += "delete from datacatalogtags where datacatalogid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// dataCatalogId must parse as int here, while the other methods bind it as a string.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}
	
	/**
	 * @param code
	 * @param name
	 * @param desc
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getDomainCustomizationGuidanceQuality(String code, String name, String desc) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "SELECT * FROM domaincustomizationguidancequality where 1=1 ";
			
            if ( ! IsEmpty(code)) {
				sql += " and domaincustomizationguidancequalitycode=? ";
			}
			if ( ! IsEmpty(name)) {
				sql += " and domaincustomizationguidancequalityname like  ? ";
			}
			if ( ! IsEmpty(desc)) {
				sql += " and domaincustomizationguidancequalitydesc like ? ";
			}
			sql += " order by domaincustomizationguidancequalitycode ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if ( ! IsEmpty(code)) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if ( ! IsEmpty(name)) {
				// Name and description match as substrings. A % or _ typed in the input also acts
				// as a wildcard. With all three filters empty, every row is returned in code
				// order.
				rsStatement.setString(p++, "%"+name+"%");
			}
			if ( ! IsEmpty(desc)) {
				rsStatement.setString(p++, "%"+desc+"%");
			}

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}
	
	/**
	 * @param domainCode
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainTags(String domainCode) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            sql = "select * from subdomaintags where domaincode=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// domainCode is bound as given, without db.getValue2. Each row map is keyed by column
			// label.
			rsStatement.setString(1, domainCode);

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}	

// Database helper methods that insert, delete and query sub-domain data.
	
	public void insertSubDomainTags(String domainCode, String tag)
	throws Exception
	{
		// Loads the configured JDBC driver class before DriverManager is asked for a connection.
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try
		{				
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";			
			
			sql = "insert into subdomaintags (domaincode, tag) " +
				  " values (?, ?)"; 
			
			sql = db.prepareQuery(sql);			
			rsStatement = con.prepareStatement( sql );			
			// Integer.parseInt throws NumberFormatException for null or non-numeric domainCode. It
			// is caught below, and the exception returned by db.writeError is thrown in its place.
			rsStatement.setInt(1, Integer.parseInt(domainCode));
			rsStatement.setString(2, tag);
			rsStatement.executeUpdate();
			
		}
		catch (Exception e)
		{
			// Every failure, including connection and parse errors, leaves through db.writeError's
			// returned exception, not the original one.
			Exception e1 = db.writeError(e);			
			throw e1;		
		}
		finally
		{
			// Closes in reverse order of opening; the null checks cover failures before the
			// statement or connection was created.
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();			
		}
		
	}	
	
	public void deleteSubDomainTags(String domainCode) 
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try
		{				
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";			
			
			sql += "delete from subdomaintags ";
			sql += "where domaincode=?"; 
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement( sql );			
			rsStatement.setInt(1, Integer.parseInt(domainCode));
			rsStatement.executeUpdate();
			
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);			
			throw e1;		
		}
		finally
		{
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();			
		}
		
	}
	
	/**
	 * Returns one map per row, keyed by column label, holding the defaults that match the version
	 * type and account or language pair.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersionDefaults( 
			String subDomainVersionTypeCode,
			String accountNo,
			String lpCode)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";
			
			// Three queries are combined, narrowest first: exact account and language pair, then
			// the account with no language pair, then accountno '-1' with no language pair. UNION
			// removes duplicate rows and guarantees no row order, so callers cannot rely on the
			// first row being the most specific match.
			sql = "select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno=? and languagepaircode=? ";
			
			sql+= " union ";
			sql+= " select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno=? and (languagepaircode is null || languagepaircode='') ";
			
			sql+= " union ";
			sql+= " select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno='-1' and (languagepaircode is null || languagepaircode='') ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			// Six placeholders are bound in query order: three for the first select, two for the
			// second, one for the third.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(lpCode));

			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));	
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					// Keys are column labels, so a later column with the same label replaces an
					// earlier one in the row map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
            }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	/**
	 * Lists top-level domains for the account with their domains and latest non-8 training
	 * version. bActive keeps domains updated within the dates, or outside them when false.
	 */
	public ArrayList<HashMap<String,Object>> getCustomEnginesActive( 
										String accountNo,
										String startDate,
										String endDate,
										boolean bActive)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql+= ", td.accountno ";
			sql+= ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql+= ", d.sourcelanguagevariant ";
			sql+= ", d.targetlanguagevariant ";
			sql+= ", sd.id trainingversionid ";
			sql+= ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			// Counts every domain under the top-level domain, independent of the date filters
			// applied to the outer query.
			sql+= ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			
			sql+= "FROM topleveldomain td ";
			
			sql+= "left outer join domain d on d.topleveldomainid=td.id ";
				
			// Joins only the highest versionno per domain among versions whose status code is not
			// 8, so each domain contributes at most one version row.
			sql+= "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  "; 
			sql+= "subdomainversion sd where sd.domaincode=d.domaincode and sd.subdomainversionstatuscode<>8) ";
			
			sql+= "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				
			// Lets every following condition begin with " and" whatever is appended.
			sql+= "where 1=1 ";

			// Because this comparison sits in the WHERE clause, rows with no matching
			// subdomainversion are dropped: a NULL status code never satisfies <>8.
			sql+= " and sd.subdomainversionstatuscode<>8 ";
				
			sql+= " and td.accountno=?";
			
			
			
			// Empty start or end dates add no bound, so with both empty every date matches.
			if (bActive)
			{
				if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";		
			}
			else
			{
				// inactive: not updated inside the period
				String dd = "";
				
				if (!IsEmpty(startDate)) dd+= " (d.updateddate <= ?";
				if (!IsEmpty(endDate)) 
				{
					if (dd.length()>0)
					{
						dd+= " or ";
					}
					else
					{
						dd+= " (";
					}					
					dd+= " d.updateddate >= ?";
				}
				
				if (dd.length()>0) dd+=")";
				if (dd.length()>0) sql += " and " + dd;
			}
			
			
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			// Placeholders were appended as start then end in both branches, so the binding order
			// is the same. These IsEmpty checks must match the ones used to build the SQL, or the
			// parameter count will not line up.
			if (bActive)
			{
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);
			}
			else
			{
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
            }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}

	/**
	 * Returns the count as a string, or "" when no row comes back or the value is null.
	 */
	public String getTopLevelDomainsCreatedCount( 
			String accountNo,
			String startDate,
			String endDate,
			boolean bGetAll)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		
		String resultValue = "";
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT count(id) FROM topleveldomain where accountno=?";
			
			// With bGetAll set, the dates are ignored and all top-level domains of the account are
			// counted.
			if (!bGetAll)
			{				
				if (!IsEmpty(startDate)) sql+= " and createddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and createddate <= ?";				
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			// Must use the same bGetAll and IsEmpty tests as the SQL building above so each
			// placeholder gets a value.
			if (!bGetAll)
			{
							
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			}
			
			rst = rsStatement.executeQuery();
			
			if (rst.next()) 
			{
				Object oResultValue = rst.getObject(1);
				if (oResultValue!=null)
				{
					resultValue = String.valueOf(oResultValue);
				}		          
            }			
			
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
		return resultValue;
	}	
	
	/**
	 * Counts domains by updateddate, not createddate, within the optional date range.
	 */
	public String getSubDomainsCreatedCount( 
			String accountNo,
			String startDate,
			String endDate,
			boolean bGetAll)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		
		String resultValue = "";
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT count(d.domaincode) FROM domain d ";
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql+= "where td.accountno=?";
			
			if (!bGetAll)
			{				
				if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";				
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			if (!bGetAll)
			{
							
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			}
			
			rst = rsStatement.executeQuery();
			
			if (rst.next()) 
			{
				Object oResultValue = rst.getObject(1);
				if (oResultValue!=null)
				{
					resultValue = String.valueOf(oResultValue);
				}		          
           }			
			
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
		return resultValue;
	}	
	
	
	/**
	 * Rows are ordered by languages, top-level domain name, then domain names, so one top-level
	 * domain's domains stay together.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainsChanged(String accountNo, String startDate, String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT d.domaincode, d.topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";			
			sql+= "FROM domain d ";			
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql+= "where td.accountno=?";			
			
			if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
			if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";		
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	/**
	 * Only notes with includereport=1 linked to the given domain code are returned. The dates
	 * filter on the domain's updateddate, not the note's.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainNotesChanged(String domainCode, String startDate, String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			
			sql+= ", l.domaincode, l.domainname, td.id topleveldomaincode, td.topleveldomainname ";
					
			// The alias on this line attaches to td.topleveldomainname from the line above, so
			// that column comes back keyed as linkname, not topleveldomainname.
			sql+= " linkname from note n ";			
			sql+= "inner join domain l on l.domaincode=n.linkid "; 	
			sql+= "inner join topleveldomain td on td.id=l.topleveldomainid "; 
			sql+= "left outer join accountuser au1 on au1.id=n.createdby ";
			sql+= "left outer join accountuser au2 on au2.id=n.updatedby ";

			sql+= " where n.includereport=1 and l.domaincode=?";			
			
			if (!IsEmpty(startDate)) sql+= " and l.updateddate >= ?";
			if (!IsEmpty(endDate)) sql+= " and l.updateddate <= ?";				
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(domainCode));
				
			if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	
	public ArrayList<HashMap<String,Object>> getSubDomainVersionsChanged(
			String accountNo, 
			String domainCode,
			String startDate, 
			String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname ";
						
			sql+= "FROM subdomainversion sd ";
			
			sql+= "inner join domain d on d.domaincode=sd.domaincode ";
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			
			sql+= "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
				
			sql+= "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				
			sql+= "where 1=1 ";
				
			sql+= " and td.accountno=?";
			
			sql+= " and sd.domaincode=?";
			
			// Ordered by versionno so each domain's versions come back oldest number first.
			sql += " order by sd.domaincode, sd.versionno ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			// Both values are bound as integers here, so a non-numeric accountNo or domainCode
			// fails before the query runs.
			rsStatement.setInt(1, Integer.parseInt(accountNo));
			
			rsStatement.setInt(2, Integer.parseInt(domainCode));
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	

/**
 * Class.newInstance, used to load the JDBC driver in every method, is deprecated; this keeps those
 * calls from warning.
 */
@SuppressWarnings("deprecation")

	/**
	 * Each order term is a bare column or table.column with an optional asc or desc, in any case,
	 * so "td.id desc, d.domainname" passes but "max(es.lastaccessed)" or anything with quotes,
	 * parentheses or semicolons does not.
	 */
	private static final String ORDER_TERM = "[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?(\\s+(?i:asc|desc))?\\s*";
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile("^\\s*" + ORDER_TERM + "(,\\s*" + ORDER_TERM + ")*$");

	/**
	 * Column names cannot be bound as placeholders, so this pattern is the only thing between
	 * caller text and the SQL; it returns the input unchanged or throws IllegalArgumentException.
	 */
	private static String checkOrderBy(String orderBy) {
		if (!ORDER_BY_PATTERN.matcher(orderBy).matches())
			throw new IllegalArgumentException("Invalid order by clause");
		return orderBy;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getSubDomainVersionNotesChanged(String versionId, String startDate, String endDate) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			sql += ", concat(l.domaincode, '-', d.domainname, ', version ',  l.versionno), td.id topleveldomaincode, td.topleveldomainname ";
			sql += " linkname from note n ";
			sql += "inner join subdomainversion l on l.id=n.linkid ";			
			sql += "inner join domain d on d.domaincode=l.domaincode ";		
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";			
			sql += "left outer join accountuser au1 on au1.id=n.createdby ";

			sql += "left outer join accountuser au2 on au2.id=n.updatedby ";
			sql += " where n.includereport=1 and l.id=? and includereport=1 ";

			// Both date bounds are inclusive and are bound as strings, so their format must
			// compare correctly against updateddate.
			if (!IsEmpty(startDate))
				sql += " and l.updateddate >= ?";
			if (!IsEmpty(endDate))
				sql += " and l.updateddate <= ?";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			// Parameters are bound in the same order and under the same conditions as the
			// placeholders were appended above; changing one side without the other shifts every
			// later value.
			int p = 1;

			rsStatement.setString(p++, db.getValue2(versionId));

			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {

					// Rows are keyed by column label; if two columns share a label, the later one
					// overwrites the earlier one in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			// writeError returns the exception to rethrow, so the caller sees that result rather
			// than the original.
			e = db.writeError(e);
			throw e;
		} finally {
			// Resources are closed in reverse order of opening: result set, then statement, then
			// connection.
			if (rst != null)
				rst.close();

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return alData;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getDataCatalogsChanged(String accountNo, String subDomainVersionId, String startDate, String endDate) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename, u1.username usercreate, u2.username userupdate ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			// The inner select narrows to one account and the optional date range before the joins
			// and the outer filters run.
			sql += " where d.accountno=? ";

			if (!IsEmpty(startDate))
				sql += " and d.updateddate >= ?";
			if (!IsEmpty(endDate))
				sql += " and d.updateddate <= ?";
			sql += " ) dd on d.id=dd.id ";

			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";			
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " where datacatalogstatuscode=1 ";
			// The version id is the last placeholder because it sits in the outer where clause,
			// after the account and date placeholders of the inner select.
			sql += " and sdd.subdomainversionid=? ";
			
			sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rsStatement.setString(p++, db.getValue2(subDomainVersionId));

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return alData;
	}

	public int getCustomEngineProductionTotal(String accountNo) throws Exception {
		// No order or paging is passed, so every grouped row, one per language pair and domain, is
		// fetched and counted.
		ArrayList<HashMap<String, Object>> list = getCustomEngineProduction(accountNo, null, null, null);

		if (list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getCustomEngineProduction(String accountNo, String orderBy, String startIndex, String rowCount) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct ad.domaincode, ad.languagepaircode ";
			sql += ", sum(es.totalwordsday) totalwordsday, sum(es.totalwordsmonth) totalwordsmonth ";
			sql += ", sum(es.totalwordsyear) totalwordsyear, sum(es.totalwordsall) totalwordsall ";
			sql += ", sum(es.totaljobsday) totaljobsday, sum(es.totaljobsmonth) totaljobsmonth ";
			sql += ", sum(es.totaljobsyear) totaljobsyear, sum(es.totaljobsall) totaljobsall ";
			sql += ", d.domainname, d.domainname2, d.domaindesc ";
			sql += ", d.updateddate lastupdated, max(es.lastaccessed) lastaccessed ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", td.accountno, td.id topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";

			sql += "FROM accountdomain ad ";
			sql += "left outer join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
			sql += "left outer join language ls on lp.sourcelanguagecode=ls.languagecode ";
			sql += "left outer join language lt on lp.targetlanguagecode=lt.languagecode ";

			sql += "left outer join domain d on ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";

			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";

			sql += "left outer join accountenginesummary es on es.domaincode=ad.domaincode and es.languagepaircode=ad.languagepaircode ";
			sql += "and es.accountno=ad.accountno ";
			
			sql += "where ad.disabled=0 and d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";

			if (!IsEmpty(accountNo))
				sql += " and ad.accountno=? and td.accountno=?";
			sql += " group by ad.languagepaircode, ad.domaincode ";
			if (!IsEmpty(orderBy))
				sql += " order by " + checkOrderBy(orderBy);
			else
				sql += " order by td.id, td.sourcelanguage, d.sourcelanguagevariant, td.targetlanguage, d.targetlanguagevariant, d.domainname, d.domainname2, max(es.lastaccessed) desc";

			// With only startIndex set, "limit ?" is a row count, not an offset; rowCount is
			// ignored unless startIndex is also set, and then the clause is "limit offset, count".
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount))
					sql += ", ?";
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			// The account number is bound twice because both the account domain and the top level
			// domain must belong to the same account.
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException, which is
				// logged and rethrown like any query failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return alData;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getDataCatalogFileName(String accountNo, String prefixName, String subfixName) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "SELECT d.id, d.filename FROM datacatalog d ";
			// The constant true condition lets every optional filter below start with "and".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo))
				sql += " and d.accountno=?";

			if (!IsEmpty(prefixName))
				sql += " and d.filename like ?";

			if (!IsEmpty(subfixName))
				sql += " and d.filename like ?";

			sql += " order by  d.filename ";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(prefixName))
				rsStatement.setString(p++, prefixName + "%");

			if (!IsEmpty(subfixName))
				rsStatement.setString(p++, "%" + subfixName);

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return alData;
	}

	public int insertDataCatalogFromCrawlCut(String id, String derivativeParentId, String topDerivativeParentId,
			String datacatalogType, String accountNo, String filePath, String fileName, String fileType,
			String targetLanguageAbbreviation, String rows, String sourceWords, String targetWords, String fileSizeK,
			String statusCode, String processingDataType, String subDomainVersionId, String createdBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			
			// An empty id means a new id is taken from the counter; a null id throws
			// NullPointerException here.
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,";
			sql += "sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ,";
			sql += "processingdatatype, createddate, createdby, updateddate, updatedby) ";
			// Both source language columns and the target variant are always stored as empty
			// strings by this method.
			sql += " values (?,?,?,?,?,?,?,?,'','',?,'',?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;

			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);

			rsStatement.setString(p++, db.getValue2(fileType));

			rsStatement.setString(p++, targetLanguageAbbreviation);

			rsStatement.setString(p++, db.getValue2(rows));

			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));

			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));

			// The creator is written as both createdby and updatedby, and both dates are set by
			// the database clock.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;
				// The link to a sub domain version is only written for a non-empty id; a null
				// value throws NullPointerException.
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		// Success always returns 1; any failure surfaces as an exception instead.
		return 1;
	}
	
	public int insertDataCatalogCrawlerCut(String id, String derivativeParentId, String topDerivativeParentId,
			String datacatalogType, String accountNo, String filePath, String fileName, String fileType,
			String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords,
			String targetWords, String fileSizeK, String statusCode, String processingDataType, String subDomainVersionId,
			String createdBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,";
			sql += "sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ,";
			sql += "processingdatatype, createddate, createdby, updateddate, updatedby) ";
			// Unlike the other insert, this one stores the caller's target language variant.
			sql += " values (?,?,?,?,?,?,?,?,'','',?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;

			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return 1;
	}

/**
 * Builds filtered data catalog listings for a subdomain version. Each row comes back as a map of
 * column label to value.
 */

    /**
     * Lists catalog files for one account, or for all accounts when isManagement is set. Each
     * empty filter argument leaves its condition out, and dataCatalogId is not read.
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogWizard_OLD
                        (String accountNo,String subDomainVersionId,String dataCatalogId,
                         String dataCatalogFileTypeCode,String sourceLanguage,String targetLanguage,String engineAssemblyId,String orderBy,boolean isManagement) throws Exception {
        // Loads the JDBC driver class on every call so DriverManager can resolve the connection
        // string.
        Class.forName(db.driver).newInstance();
        Connection con=null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;
        ArrayList <HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
        try {
            con=DriverManager.getConnection(db.connectionString);
            String sql="SELECT distinct d.*, u1.username userupload ";

            if(!IsEmpty(engineAssemblyId))
                sql+=" , eg.id groupid, eg.groupname groupname ";
            else
                sql+=" , '' groupid, '' groupname ";

            sql+=" FROM datacatalog d inner join ";
            sql+=" ( ";
            sql+=" SELECT id ";
            sql+=" FROM datacatalog d ";
            sql+=" where ";
            sql+=" d.datacatalogstatuscode<>3 ";
            if(!isManagement)
                sql+=" and d.accountno=? ";
            sql+=" ) dd on d.id=dd.id ";

            sql+="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
            sql+="inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
            sql+="inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
            // In an inner join this ON condition limits rows the same way a where condition would.
            if(!IsEmpty(subDomainVersionId))
                sql+=" and sd.id=? ";

            if(!IsEmpty(engineAssemblyId)){
                sql+="inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+="inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+="inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
            }

            sql+="left outer join accountuser u1 on u1.id=d.createdby ";
            sql+=" where  1=1 ";
            // Non-management callers see files of status 1 versions only when the uploader's
            // account matches the file's account, the file is 'O' data and it has no derivative
            // parent. Versions with any other status except 8 are shown without those checks.
            if(!isManagement){
                sql+=" and (( ";
                sql+=" \tsd.subdomainversionstatuscode=1 and u1.accountno=d.accountno and d.processingdatatype='O' ";
                sql+=" \tand (d.derivativeparentid is null or d.derivativeparentid = '') ";
                sql+=" ) or ( ";
                sql+=" \tsd.subdomainversionstatuscode<>1 and sd.subdomainversionstatuscode<>8 ";
                sql+=" )) ";
            }
            if(!IsEmpty(dataCatalogFileTypeCode))
                sql+=" and d.datacatalogfiletypecode=? ";
            if(!IsEmpty(sourceLanguage))
                sql+=" and d.sourcelanguageabbreviation=? ";
            if(!IsEmpty(targetLanguage))
                sql+=" and d.targetlanguageabbreviation=? ";
            //only plain column lists are accepted as sort order
            if(!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+"))
                sql+=" order by "+orderBy;
            else
                if(!IsEmpty(engineAssemblyId))
                    sql+=" order by eg.groupname, d.filename ";
                else
                    sql+=" order by d.filename ";
            sql=db.prepareQuery(sql);
            rsStatement=con.prepareStatement(sql);
            int p=1;

            // Bind order mirrors the placeholders: account in the subquery, sd.id in the join,
            // then the file type and language filters in the where clause.
            if(!isManagement)
                rsStatement.setString(p++,db.getValue2(accountNo));

            if(!IsEmpty(subDomainVersionId))
                rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            if(!IsEmpty(dataCatalogFileTypeCode))
                rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));

            if(!IsEmpty(sourceLanguage))
                rsStatement.setString(p++,db.getValue2(sourceLanguage));

            if(!IsEmpty(targetLanguage))
                rsStatement.setString(p++,db.getValue2(targetLanguage));

            rst=rsStatement.executeQuery();
            //Output all columns
            ResultSetMetaData oMeta=rst.getMetaData();
            int columns=oMeta.getColumnCount();
            while(rst.next()) {
                HashMap<String,Object> oRow=new HashMap<String,Object>();

                for (int i=1; i<=columns; i++) {
                    // Keys are column labels, so aliases such as userupload, groupid and groupname
                    // become keys. A repeated label keeps the value of the last column. No
                    // matching rows gives an empty list.
                    oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
        }
        catch(Exception e) {
            // The exception returned by writeError is the one rethrown, so callers see whatever it
            // returns.
            e=db.writeError(e);
            throw e;
        }
        finally {
            if(rst!=null) rst.close();
            if(rsStatement!=null) rsStatement.close();
            if (con!=null) con.close();
        }
    }

    /**
     * Same listing, but with an engine assembly given, the files outside its data groups are added
     * under a 'Not Set' group through a union. Here the ownership and 'O' checks apply to every
     * subdomain version status.
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogWizard
                        (String accountNo,String subDomainVersionId,String dataCatalogId,
                         String dataCatalogFileTypeCode,String sourceLanguage,String targetLanguage,String engineAssemblyId,String orderBy,boolean isManagement) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con=null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;
        ArrayList <HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
        try {
            con=DriverManager.getConnection(db.connectionString);

            String sql="";

            // Only whether engineAssemblyId is empty matters here; the value is never bound.
            // Groups come from every engine assembly whose domain code and version number match
            // the subdomain version.
            if(!IsEmpty(engineAssemblyId)){
                //Not set section
                sql+=" select x.* from ";
                sql+=" ((SELECT distinct d.*, u1.username userupload ";
                sql+=" , 'NOTSET' groupid, 'Not Set' groupname ";
                sql+=" FROM datacatalog d inner join ";
                sql+=" ( ";
                sql+=" SELECT id ";
                sql+=" FROM datacatalog d ";
                sql+=" where ";
                sql+=" d.datacatalogstatuscode<>3 ";
                if(!isManagement){
                    sql+=" and d.accountno=? ";
                    sql+=" and d.processingdatatype='O' ";
                    sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '') ";
                }
                if(!IsEmpty(dataCatalogFileTypeCode))
                    sql+=" and d.datacatalogfiletypecode=? ";
                if(!IsEmpty(sourceLanguage))
                    sql+=" and d.sourcelanguageabbreviation=? ";
                if(!IsEmpty(targetLanguage))
                    sql+=" and d.targetlanguageabbreviation=? ";
                sql+=" ) dd on d.id=dd.id ";
                sql+=" inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
                sql+=" inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
                sql+=" inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
                if(!IsEmpty(subDomainVersionId))
                    sql+=" and sd.id=? ";
                sql+=" inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+=" inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+=" left outer join datagroupfilejoin ed on  ed.datagroupid=eg.id and ed.fileid=dd.id ";
                sql+=" left outer join accountuser u1 on u1.id=d.createdby ";
                sql+=" where  1=1 ";
                if(!isManagement){
                    sql+=" and sd.subdomainversionstatuscode<>8 ";
                    sql+=" and u1.accountno=d.accountno ";
                }
                // Keeps only files that sit in no data group of the same engine assembly. Adding
                // the constant 'NOTSET' group with distinct collapses the repeats from the eg join
                // to one row per file.
                sql+=" and d.id not in (select fileid from datagroupfilejoin xdg ";
                sql+=" inner join engineassemblydatagroups xeg on xeg.id=xdg.datagroupid ";
                sql+=" where xeg.engineassemblyid=e.id) ";
                sql+=" ) ";
                sql+=" union ";
                sql+=" ( ";
            }

            sql+="SELECT distinct d.*, u1.username userupload ";
            if(!IsEmpty(engineAssemblyId))
                sql+=" , eg.id groupid, eg.groupname groupname ";
            else
                sql+=" , '' groupid, '' groupname ";
            sql+=" FROM datacatalog d inner join ";
            sql+=" ( ";
            sql+=" SELECT id ";
            sql+=" FROM datacatalog d ";
            sql+=" where ";
            sql+=" d.datacatalogstatuscode<>3 ";
            if(!isManagement){
                sql+=" and d.accountno=? ";
                sql+=" and d.processingdatatype='O' ";
                sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '') ";
            }
            if(!IsEmpty(dataCatalogFileTypeCode))
                sql+=" and d.datacatalogfiletypecode=? ";
            if(!IsEmpty(sourceLanguage))
                sql+=" and d.sourcelanguageabbreviation=? ";
            if(!IsEmpty(targetLanguage))
                sql+=" and d.targetlanguageabbreviation=? ";

            sql+=" ) dd on d.id=dd.id ";
            sql+="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
            sql+="inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
            sql+="inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
            if(!IsEmpty(subDomainVersionId))
                sql+=" and sd.id=? ";
            if(!IsEmpty(engineAssemblyId)){
                sql+="inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+="inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+="inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
            }
            sql+="left outer join accountuser u1 on u1.id=d.createdby ";
            sql+=" where  1=1 ";
            if(!isManagement){
                sql+=" and sd.subdomainversionstatuscode<>8 ";
                sql+=" and u1.accountno=d.accountno ";
            }
            // Closes the brackets opened at the start of the union and of its second branch.
            if(!IsEmpty(engineAssemblyId))
                sql+=" )) x ";

            //only plain column lists are accepted as sort order
            if(!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+"))
                sql+=" order by "+orderBy;
            else
                if(!IsEmpty(engineAssemblyId))
                    sql+=" order by x.groupname, x.filename ";
                else
                    sql+=" order by d.filename ";

                // This runs for every ordering branch, because each if/else above holds only a
                // single statement.
                sql=db.prepareQuery(sql);
                rsStatement=con.prepareStatement(sql);
                int p=1;

            // Bind order must follow placeholder order in the first union branch: the account and
            // file filters sit in the inner subquery, so they come before the sd.id placeholder in
            // the join. Each filter is therefore bound twice, once per branch.
            if(!IsEmpty(engineAssemblyId)){
                if(!isManagement)
                    rsStatement.setString(p++,db.getValue2(accountNo));
                if(!IsEmpty(dataCatalogFileTypeCode))
                    rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
                if(!IsEmpty(sourceLanguage))
                    rsStatement.setString(p++,db.getValue2(sourceLanguage));
                if(!IsEmpty(targetLanguage))
                    rsStatement.setString(p++,db.getValue2(targetLanguage));
                if(!IsEmpty(subDomainVersionId))
                    rsStatement.setString(p++,db.getValue2(subDomainVersionId));
            }
            if(!isManagement)
                rsStatement.setString(p++,db.getValue2(accountNo));
            if(!IsEmpty(dataCatalogFileTypeCode))
                rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
            if(!IsEmpty(sourceLanguage))
                rsStatement.setString(p++,db.getValue2(sourceLanguage));
            if(!IsEmpty(targetLanguage))
                rsStatement.setString(p++,db.getValue2(targetLanguage));
            if(!IsEmpty(subDomainVersionId))
                rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            rst=rsStatement.executeQuery();
            //Output all columns
            ResultSetMetaData oMeta=rst.getMetaData();
            int columns=oMeta.getColumnCount();
            while(rst.next()) {
                HashMap<String,Object> oRow=new HashMap<String,Object>();

                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
        }
        catch(Exception e) {
            e=db.writeError(e);
            throw e;
        }
        finally {
            if(rst!=null) rst.close();
            if(rsStatement!=null) rsStatement.close();
            if (con!=null) con.close();
        }
    }

    /**
     * The same search, with the extra argument before isManagement fixed at "3".
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogSearch
                        (String accountNo,String topLevelDomainId,String subDomainVersionId,String domainCode,
                         String fileTypeCode,String fileName,String tags,String username, String createdDateFrom,
                         String createdDateTo,String biSourceLang,String biTargetLang,String monoSourceLang,
                         String monoTargetLang,String orderBy,boolean isManagement) throws Exception {
        return getSubDomainVersionDataCatalogSearch(accountNo,topLevelDomainId,subDomainVersionId,domainCode,fileTypeCode,fileName,
        tags,username,createdDateFrom,createdDateTo, biSourceLang, biTargetLang, monoSourceLang,monoTargetLang,orderBy,"3",isManagement);
    }



	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(String accountNo,
			String topLevelDomainId, String subDomainVersionId, String domainCode, String fileTypeCode, String fileName,
			String tags, String username, String createdDateFrom, String createdDateTo, String biSourceLang,
			String biTargetLang, String monoSourceLang, String monoTargetLang, String orderBy, String LSEActiveVersion,
			boolean isManagement) throws Exception {
		// Loads the JDBC driver class before DriverManager looks up the connection string.
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog";
			sql += " where ";
			sql += " datacatalogstatuscode<>3 ";
			sql += " and accountno=? ";
			// Only catalog entries that are not derivatives of another entry are listed.
			sql += " and (derivativeparentid is null or derivativeparentid = '')";
			// Entries already linked to this subdomain version are excluded.
			if (!IsEmpty(subDomainVersionId))
				sql += " and id not in (select datacatalogid from subdomainversiondatacatalog where subdomainversionid=?)";

			sql += " ) dd on dc.id=dd.id ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			if (LSEActiveVersion.contains("4"))
				sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
			else
				sql += "left outer join domain d on d.domaincode=sd.domaincode ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
			sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
			sql += " where  1=1 ";

			// Outside management, rows must be of processing type 'O' and created by a user of the
			// same account.
			if (!isManagement)
				sql += " and u1.accountno=dc.accountno and dc.processingdatatype='O' ";

			if (!IsEmpty(topLevelDomainId))
				sql += " and d.topleveldomainid=?";
			if (!IsEmpty(domainCode))
				sql += " and sd.domaincode=?";
			if (!IsEmpty(fileName))
				sql += " and dc.filename like ?";
			if (!IsEmpty(fileTypeCode))
				sql += " and dc.datacatalogfiletypecode=?";
			if (!IsEmpty(createdDateFrom))
				sql += " and dc.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and dc.createddate <= ?";
			if (!IsEmpty(username))
				sql += " and u1.username like ?";
			// A null tags string throws here. Empty entries get no placeholder, so "a,,b" yields
			// "in (?,?)". If the first entry is empty, as in "" or ",a", the whole tag filter is
			// skipped.
			String tagList[] = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length() > 0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].length() > 0)
						_tags += _tags.length() > 0 ? "," + "?" : "?";
				sql += _tags + ")";
			}

			if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang)
					|| !IsEmpty(monoTargetLang)) {
				String sqlLang = "";
				// A bilingual pair binds two values, and a single bilingual side binds one. The
				// binding block below must keep these same branches.
				if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
					sqlLang += " dc.sourcelanguageabbreviation=?";
					sqlLang += " and dc.targetlanguageabbreviation=?";
				} else if (!IsEmpty(biSourceLang)) {
					sqlLang += " dc.sourcelanguageabbreviation=?";
					sqlLang += " and dc.targetlanguageabbreviation is not null and dc.targetlanguageabbreviation <> ''";
				} else if (!IsEmpty(biTargetLang)) {
					sqlLang += " dc.targetlanguageabbreviation=?";
					sqlLang += " and dc.sourcelanguageabbreviation is not null and dc.sourcelanguageabbreviation <> ''";
				}

				// The bilingual and monolingual clauses are joined with OR, and the outer
				// parentheses keep that OR from escaping the earlier AND filters. For example,
				// biSource=en with monoSource=fr matches en source rows with a target, or fr
				// source rows without a target.
				if (!IsEmpty(monoSourceLang)) {
					if (sqlLang.length() > 0)
						sqlLang += " or ";

					sqlLang += " (dc.sourcelanguageabbreviation=?";
					sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation = ''))";
				}

				if (!IsEmpty(monoTargetLang)) {
					if (sqlLang.length() > 0)
						sqlLang += " or ";

					sqlLang += " (dc.targetlanguageabbreviation=?";
					sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation = ''))";
				}

				if (sqlLang.length() > 0)
					sql += " and (" + sqlLang + ")";
			}

			// only plain column lists are accepted as sort order
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by d.domaincode, dc.filename ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// Values are bound in the same order their placeholders were appended above: account,
			// subdomain version, top-level domain, domain code, file name, file type, dates, user
			// name, tags, then languages. A new filter must be added at the same position in both
			// lists.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(subDomainVersionId))
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			if (!IsEmpty(topLevelDomainId))
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if (!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			if (!IsEmpty(fileName))
				rsStatement.setString(p++, "%" + fileName + "%");
			if (!IsEmpty(fileTypeCode))
				rsStatement.setString(p++, db.getValue2(fileTypeCode));
			if (!IsEmpty(createdDateFrom))
				rsStatement.setString(p++, createdDateFrom);
			if (!IsEmpty(createdDateTo))
				rsStatement.setString(p++, createdDateTo);
			if (!IsEmpty(username))
				rsStatement.setString(p++, "%" + username + "%");

			// The same split and skip rules as the placeholder loop, so the number of tag values
			// bound equals the number of "?" written.
			tagList = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length() > 0)
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].length() > 0)
						rsStatement.setString(p++, tagList[i]);

			if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang)
					|| !IsEmpty(monoTargetLang)) {
				String sqlLang = "";
				if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
					rsStatement.setString(p++, biSourceLang);
					rsStatement.setString(p++, biTargetLang);
				} else if (!IsEmpty(biSourceLang)) {
					rsStatement.setString(p++, biSourceLang);
				} else if (!IsEmpty(biTargetLang)) {
					rsStatement.setString(p++, biTargetLang);
				}

				if (!IsEmpty(monoSourceLang))
					rsStatement.setString(p++, monoSourceLang);

				if (!IsEmpty(monoTargetLang))
					rsStatement.setString(p++, monoTargetLang);
			}

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// The exception returned by writeError is what callers receive. The finally block
			// still closes the result set, statement and connection in that order.
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getTopLevelDomainWizard(String accountNo, String sourceLanguage,
			String targetLanguage, String orderBy) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += " select * from (";
			sql += "SELECT dtd.id defaultid";
			// This is the CASE <expr> WHEN true form. It takes the row's group template when one
			// is set, and otherwise the first default template for the same language pair.
			sql += ", CASE";
			sql += "    dtd.grouptemplateid is not null";
			sql += " WHEN";
			sql += "\ttrue";
			sql += " THEN";
			sql += " \tdtd.grouptemplateid";
			sql += " ELSE";
			sql += "\t(select id from templateengineassembly where sourcelanguage=dtd.sourcelanguage and targetlanguage=dtd.targetlanguage and `default`=true limit 1)";
			sql += " END as templateid";
			// accountNo appears five times in this query, at the four subqueries and the
			// customforaccount test. It is bound five times, before the optional language values.
			sql += ", (select id from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0 and topleveldomaintype=0) topleveldomainid ";
			sql += ", dtd.sourcelanguage, dtd.targetlanguage, dtd.topleveldomainname, dtd.topleveldomaindesc";
			sql += ", bin(dtd.basiccustomization) basiccustomizationdefault, bin(dtd.fullcustomization) fullcustomizationdefault ";
			sql += ", (select count(id) from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0 and topleveldomaintype=0) unlimitedcount ";
			sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=0)";
			sql += " as basiccustomizationlive";
			sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=1)";
			sql += " as fullcustomizationlive";
			sql += ", dtd.iconpath ";
			sql += " FROM defaulttopleveldomain dtd";
			sql += " where (customforaccount is null or customforaccount=?)";

			if (!IsEmpty(sourceLanguage))
				sql += " and dtd.sourcelanguage=?";
			if (!IsEmpty(targetLanguage))
				sql += " and dtd.targetlanguage=?";

			sql += ") topleveldomain ";

			// only plain column lists are accepted as sort order
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by sourcelanguage, targetlanguage, topleveldomainname ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public void updateDataCatalog(String id, String comment, String tags, String engineAssemblyDataGroupIdOld,
			String engineAssemblyDataGroupIdNew, String userId) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			// "id=id" lets every following assignment begin with a comma.
			sql = "update datacatalog set id=id";
			sql += ", comment=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=? ";
			sql += " where id=? ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, comment);
			rsStatement.setString(p++, db.getValue2(userId));
			rsStatement.setString(p++, db.getValue2(id));

			rsStatement.executeUpdate();

			// Tags are replaced wholesale. An empty tags string leaves the entry with no tags.
			// Entries are tested trimmed but stored as given.
			deleteDataCatalogTags(id);
			String tagList[] = tags.split(",");
			if (tagList != null && tagList.length > 0)
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].trim().length() > 0)
						insertDataCatalogTags(id, tagList[i]);

			// Files move between data groups only when the old and new ids differ.
			if ((!IsEmpty(engineAssemblyDataGroupIdOld) || !IsEmpty(engineAssemblyDataGroupIdNew))
					&& !engineAssemblyDataGroupIdOld.equals(engineAssemblyDataGroupIdNew)) {
				EngineAssembly oEngine = new EngineAssembly();
				if (!IsEmpty(engineAssemblyDataGroupIdOld))
					oEngine.deleteDataGroupFiles(engineAssemblyDataGroupIdOld, id);

				if (!IsEmpty(engineAssemblyDataGroupIdNew))
					oEngine.insertDataGroupFiles(engineAssemblyDataGroupIdNew, id);
			}
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public int insertDataCatalogReadyToTrain(String dataCatalogId, String subDomainVersionId, String userId,
			String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int retId = -1;

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);

			String newId = "";
			String idCounter = "0";
			if (newId.length() == 0) {
				// The new id must be numeric, or Integer.valueOf throws.
				idCounter = getNextDataCatalog();

				newId = idCounter;
				retId = Integer.valueOf(newId);
			}

			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, processingdatatype, processdatastatus";
			// The metadata column is added only when the version is exactly "4", and it must be
			// added to the column list and the select list together. Line 41 instead matches any
			// version string containing "4".
			if (LSEActiveVersion.equals("4"))
				sql += ", metadata ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			// This copies the source row as a derivative. With source id 10, no
			// topderivativeparentid and new id 57, the result has parent 10, top 10, filepath with
			// "/57" appended, filename with ".rtt" appended, and types 'W' and 'R'.
			sql += " select ?, id, ifnull(topderivativeparentid, id) , datacatalogtype, accountno, concat(filepath, ?), concat(filename, '.rtt'), datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, 'W', 'R'";
			if (LSEActiveVersion.equals("4"))
				sql += ", metadata ";
			sql += ", now(), ?, now(), ? ";
			sql += " from datacatalog d where d.id = ?;";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setInt(p++, db.getIntegerDB(newId));
			rsStatement.setString(p++, db.getValue2("/" + newId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(dataCatalogId));

			int ret = rsStatement.executeUpdate();
			// executeUpdate returns a row count of zero or more, so this holds even when no source
			// row matched. A null subDomainVersionId throws on the next line.
			if (ret > -1) {
				String dataCatalogIdString = newId;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}
		} catch (Exception ex) {
			throw db.writeError(ex);
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return retId;
	}

/**
 * Each method opens its own connection and closes it in finally, so no JDBC object outlives a
 * call. Query rows come back as maps keyed by column label.
 */

	// ---------------------------------------------------------------------------------------
	//	pull latest datacatalog entry that has an update event (eventtypecode 17)
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDataCatalogUpdate(String dataCatalogId) throws Exception
	{
		// The driver class is loaded before every connection is requested.
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        // Joining eventarchive and ordering by e.id desc with limit 1 returns at most one row,
	        // taken from the newest matching event. If there is no such event, the list is empty.
	        String sql = " select distinct d.*  ";
			sql += " from datacatalog d ";
			sql += " inner join eventarchive e on e.dataid=d.id ";
			sql += " where d.id=?";
			sql += " and e.eventtypecode=17 ";
			sql += " order by e.id desc ";
			sql += " limit 1 ";
			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        // The counter p keeps placeholder indexes in step with the clauses appended above.
	        int p=1;
	        rsStatement.setString(p++, db.getValue2(dataCatalogId));

	        rst = rsStatement.executeQuery();
	        
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		// Column labels are the keys, so SQL aliases become the map keys. A repeated
            		// label keeps only the last column's value.
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	// Every failure is handed to db.writeError, and the exception it returns is what the
	    	// caller sees.
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get summary (file size, rows, sourcewords, targetwords) by subdomainversionid
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDataCatalogSummary(String subDomainVersionId,
			String dataCatalogFileTypeCode) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	// An empty subDomainVersionId returns an empty list without opening a connection. A
	    	// null one throws inside the try and reaches the catch.
	    	if(subDomainVersionId.length() > 0)
	    	{
		    	con = DriverManager.getConnection(db.connectionString);
		
		    	String sql = "";
		    	sql += " select datacatalogfiletypecode, sum(filesizek) filesizek, sum(`rows`) `rows` ";
		    	sql += " , sum(sourcewords) sourcewords, sum(targetwords) targetwords ";
		        sql += " from subdomainversiondatacatalog svd ";
		        sql += " inner join datacatalog d on d.id=svd.datacatalogid ";
		        sql += " where svd.subdomainversionid=? ";

		    	// This test must match the one at the binding step, or the placeholder count and
		    	// the bound values disagree.
		    	if(IsEmpty(dataCatalogFileTypeCode) == false)
		    	{
		            sql += " and d.datacatalogfiletypecode=?";
				}

		    	// Grouping gives one summed row per file type code. With a type filter, that means
		    	// at most one row.
		    	sql += " group by d.datacatalogfiletypecode ";

		        sql = db.prepareQuery(sql);

		        rsStatement = con.prepareStatement(sql);	

		        int p=1;
		        rsStatement.setString(p++, db.getValue2(subDomainVersionId));

		    	if(IsEmpty(dataCatalogFileTypeCode) == false)
		    	{
		    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
		    	
		        rst = rsStatement.executeQuery();
	            
	            ResultSetMetaData oMeta = rst.getMetaData();
	            int columns = oMeta.getColumnCount();

	            while(rst.next())
	            {
	            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	            	for(int i=1; i <= columns; ++i)
	            	{
	            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            	}

	            	alData.add(oRow);
	            }
	    	}
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get default top level domain total
	//		uses methods getDefaultTopLevelDomain for query
	// ---------------------------------------------------------------------------------------
	public int getDefaultTopLevelDomainTotal(String id, String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount) throws Exception
	{
		// Both paging arguments are null, so every matching row is fetched and counted in memory.
		ArrayList<HashMap<String, Object>> list = getDefaultTopLevelDomain(id,
				sourceLanguage,
				targetLanguage,
				topLevelDomainName,
				topLevelDomainDesc,
				groupTemplateId,
				customForAccount,
				null, null);

		if(list != null && list.size() > 0)		return list.size();
		else									return 0;
	}

	// ---------------------------------------------------------------------------------------
	//	get default top level domain
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDefaultTopLevelDomain(String id,
			String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String groupTemplateId, String customForAccount, 
			String startIndex, String rowCount) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        // The "1=1" lets each optional filter start with "and".
	        String sql = "SELECT * FROM defaulttopleveldomain where 1=1 ";

	        if(IsEmpty(id) == false)
	        {
	            sql += " and id=?";
			}
	        if(IsEmpty(sourceLanguage) == false)
	        {
	            sql += " and sourcelanguage=?";
			}
	        if(IsEmpty(targetLanguage) == false)
	        {
	            sql += " and targetlanguage=?";
			}
	        if(IsEmpty(topLevelDomainName) == false)
	        {
	            sql += " and topleveldomainname=?";
			}
	        if(IsEmpty(topLevelDomainDesc) == false)
	        {
	            sql += " and topleveldomaindesc=?";
			}
	        if(IsEmpty(groupTemplateId) == false)
	        {
	            sql += " and grouptemplateid=?";
			}
	        if(IsEmpty(customForAccount) == false)
	        {
	            sql += " and customforaccount=?";
			}

	        // A limit is added only when startIndex is given, and a rowCount without startIndex is
	        // ignored. With both, "limit ?, ?" puts startIndex first; for example 20 and 10 yields
	        // "limit 20, 10". With only startIndex, it is the single limit argument.
	        if(IsEmpty(startIndex) == false)
	        {
		    	sql += " limit ?";

		    	if(IsEmpty(rowCount) == false)
		    		sql += ", ?";
			}

	        sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        // Values must be bound in exactly the order the filters were appended above.
	        int p=1;
	        if(IsEmpty(id) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(id));
			}
	        if(IsEmpty(sourceLanguage) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
	        if(IsEmpty(targetLanguage) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
	        if(IsEmpty(topLevelDomainName) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			}
	        if(IsEmpty(topLevelDomainDesc) == false)
	        {
	    		// The description is bound as given, without db.getValue2, as in the insert.
	    		rsStatement.setString(p++, topLevelDomainDesc);
			}
	        if(IsEmpty(groupTemplateId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(groupTemplateId));
			}
	        if(IsEmpty(customForAccount) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(customForAccount));
			}
	        if(IsEmpty(startIndex) == false)
	        {
	    		// A non-numeric startIndex or rowCount throws NumberFormatException, which is
	    		// passed to db.writeError.
	    		rsStatement.setInt(p++, Integer.parseInt(startIndex));
		    	if(IsEmpty(rowCount) == false)
		    		rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}

	        rst = rsStatement.executeQuery();

            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	insert default top level domain
	// ---------------------------------------------------------------------------------------
	public void insertDefaultTopLevelDomain(String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount,
			String iconPath,
			String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
	    
	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";
	    	// Thirteen columns but eleven placeholders: createddate and updateddate come from
	    	// now(). Adding a column needs a matching placeholder and a bind in the same position.
	    	sql = "insert into defaulttopleveldomain (sourcelanguage, targetlanguage, topleveldomainname";
	    	sql += ", topleveldomaindesc, basiccustomization, fullcustomization, grouptemplateid, customforaccount, iconpath";
	    	sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (";
	    	sql += "?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",now()";

	    	sql += ",?";

	    	sql += ",now()";

	    	sql += ",?";

	    	sql += ")";

			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
	        // Bind order follows the column list above.
	        int p=1;
	        rsStatement.setString(p++, db.getValue2(sourceLanguage));
	        rsStatement.setString(p++, db.getValue2(targetLanguage));
	        rsStatement.setString(p++, db.getValue2(topLevelDomainName));
	        rsStatement.setString(p++, topLevelDomainDesc);
	        rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
	        rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
	        rsStatement.setString(p++, db.getValue2(groupTemplateId));
	        rsStatement.setString(p++, db.getValue2(customForAccount));
	        rsStatement.setString(p++, iconPath);

	        // userId is bound twice, once for createdby and once for updatedby.
	        rsStatement.setString(p++, db.getValue2(userId));

	        rsStatement.setString(p++, db.getValue2(userId));

		    rsStatement.executeUpdate();
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	update default top level domain
	// ---------------------------------------------------------------------------------------
	public void updateDefaultTopLevelDomain(String id,
			String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount,
			String iconPath,
			String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";

	    	// "id=id" changes nothing, but it lets every following assignment begin with a comma,
	    	// including the optional ones.
	    	sql = "update defaulttopleveldomain set id=id ";

	    	// Source and target language are updated only when non-empty. All the other columns
	    	// are always overwritten, even with empty input.
	    	if(IsEmpty(sourceLanguage) == false)
	    	{
		    	sql += ", sourcelanguage=?";
			}
	    	if(IsEmpty(targetLanguage) == false)
	    	{
		    	sql += ", targetlanguage=?";
			}
	    	sql += ", topleveldomainname=?";
	    	sql += ", topleveldomaindesc=?";
	    	sql += ", basiccustomization=?";
	    	sql += ", fullcustomization=?";
	    	sql += ", grouptemplateid=?";
	    	sql += ", customforaccount=?";
	    	sql += ", iconpath=?";

	    	sql += ", updateddate=now()";

	    	sql += ", updatedby=?";

	    	sql += " where id=?";

			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
	        
	        // The conditional binds here must match the conditional assignments above in order and
	        // in test.
	        int p=1;
	    	if(IsEmpty(sourceLanguage) == false)
	    	{
		        rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
	    	if(IsEmpty(targetLanguage) == false)
	    	{
		        rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
	        rsStatement.setString(p++, db.getValue2(topLevelDomainName));
	        rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
	        rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
	        rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
	        rsStatement.setString(p++, db.getValue2(groupTemplateId));
	        rsStatement.setString(p++, db.getValue2(customForAccount));

	        rsStatement.setString(p++, db.getValue2(iconPath));

	        rsStatement.setString(p++, db.getValue2(userId));

	        // id is bound last because the where clause comes after all assignments.
	        rsStatement.setString(p++, db.getValue2(id));

	        rsStatement.executeUpdate();
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
	    	error = true;
			throw e1;
	    } finally {
	        if(rsStatement != null)	rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	delete default top level domain
	// ---------------------------------------------------------------------------------------
	public void deleteDefaultTopLevelDomain(String id) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
		boolean bPass = false;
	    try
		{
		    // A blank or whitespace-only id fails before any connection opens. A null id throws
		    // NullPointerException instead, and that goes through db.writeError.
		    if(id.trim().length() <= 0)
		    {
		    	// bPass keeps this validation error out of db.writeError.
		    	bPass = true;
		    	throw new Exception("ID not found.");
			}

	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "delete from defaulttopleveldomain where id=?";
	        sql = db.prepareQuery(sql);
	
	        rsStatement = con.prepareStatement(sql);	
	        // id is bound as an integer, so a non-numeric id fails with NumberFormatException.
	        rsStatement.setInt(1, Integer.parseInt(id));
	        rsStatement.executeUpdate();

	    } catch (Exception e) {
	    	Exception e1 = e;
	    	if(bPass == false)
	    		e1 = db.writeError(e1);
			throw e1;
	    } finally {
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	get process data catalog entries(all) with script name (and with scripts & tools)
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getProcessDataCatalogAll(String linkId,  
			String dataCatalogFileTypeCode, String processName) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";
    		// The union combines script-backed entries (processtype 1, joined to processscript)
    		// with tool-backed entries (processtype 2, joined to processtool). Union also drops
    		// rows duplicated across the two halves.
    		sql += " SELECT distinct ps.scriptname processname, ps.description processdescription,pd.processtype,pd.linkid ";
	    	sql += " FROM processdatacatalog pd ";
	    	sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
	        sql += " where 1=1 ";
	        
	        if(IsEmpty(linkId) == false)
	        {
	    		sql += " and pd.linkid=? ";
			}
	        if(IsEmpty(processName) == false)
	        {
	            // Each half carries the same three optional filters in the same order, which the
	            // binding step depends on.
	            sql += " and ps.scriptname like ?";
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
				sql += " and pd.datacatalogfiletypecode=?";
			}

    		sql += " union ";
    		sql += " SELECT distinct pt.name processname, pt.description processdescription,pd.processtype,pd.linkid ";
	    	sql += " FROM processdatacatalog pd ";
	    	sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";
	        sql += " where 1=1 ";

	        if(IsEmpty(linkId) == false)
	        {
	    		sql += " and pd.linkid=?";
			}
	        if(IsEmpty(processName) == false)
	        {
	            sql += " and pt.name like ?";
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
				sql += " and pd.datacatalogfiletypecode=?";
			}

	    	sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
			
	        // The filter values are bound twice, once per union half, each time in the order
	        // linkId, processName, file type code. With all three given there are six
	        // placeholders.
	        int p=1;

	        if(IsEmpty(linkId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(linkId));
			}
	        if(IsEmpty(processName) == false)
	        {
	    		// The name is wrapped in % for a substring match. Any % or _ inside processName
	    		// also acts as a wildcard.
	    		rsStatement.setString(p++, "%" + processName + "%");
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
	        if(IsEmpty(linkId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(linkId));
			}
	        if(IsEmpty(processName) == false)
	        {
	    		rsStatement.setString(p++, "%" + processName + "%");
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}

	        rst = rsStatement.executeQuery();

            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get count of custom engines in development, optionally by account and customizationType
	// ---------------------------------------------------------------------------------------
	public int getCustomEnginesInDevelopmentCount(String accountNo, String customizationType) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    int iCount = 0;

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = " ";
	        // Counting distinct domaincode makes a domain with several versions count once.
	        sql += " select count(distinct d.domaincode) ";
	        sql += " from domain d ";
	        sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
	        // The conditions on dv in the where clause are not true for NULL, so a domain with no
	        // subdomainversion row is left out of the count.
	        sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";

	        sql += " where td.tempflag=0 and d.tempflag=0 ";
	        sql += " and dv.subdomainversionstatuscode<>7 ";
	        sql += " and dv.subdomainversionstatuscode<>8 ";

	        if(IsEmpty(accountNo) == false)
	        {
	    		sql += " and td.accountno=?";
			}
	        if(IsEmpty(customizationType) == false)
	        {
				sql += " and d.customizationtype=?";
			}

	        sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        int p=1;
	        if(IsEmpty(accountNo) == false)
	        {
	    		rsStatement.setInt(p++, db.getIntegerDB(accountNo));
			}
	        if(IsEmpty(customizationType) == false)
	        {
	    		rsStatement.setInt(p++, db.getIntegerDB(customizationType));
			}
	        rst = rsStatement.executeQuery();

	        // The count query returns one row. iCount stays 0 only if no row is read.
	        if(rst.next()) 
	    		iCount = Integer.parseInt(rst.getObject(1).toString());

	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return iCount;
	}



	/**
	 * Function getCustomEnginesProductionCount
	 * 
	 * @param accountNo
	 * @param customizationType
	 * @return
	 * @throws Exception
	 */

	public int getCustomEnginesProductionCount(String accountNo,String customizationType)
			throws Exception {
		// Loads the driver class before any connection is opened.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		int iCount = 0;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			// The joins can give one domain several rows, so distinct makes each domain code count
			// once.
			sql += " select count(distinct d.domaincode) ";
			sql += " from domain d ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
	
			sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";
			sql += " inner join accountdomain ad on ad.domaincode=d.domaincode ";
			sql += " where td.tempflag=0 and d.tempflag=0 ";
			sql += " and dv.subdomainversionstatuscode=7 ";
			
			// Each optional filter appends its placeholder here and binds it below under the same
			// test and in the same order, so parameter positions stay aligned when a filter is
			// skipped.
			if (!IsEmpty(accountNo))
				sql += " and td.accountno=?";

			if (!IsEmpty(customizationType))
				sql += " and d.customizationtype=? ";

			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);
			int p = 1;

			// p advances only for filters actually appended, so with no account number the
			// customization type binds at position 1.
			if (!IsEmpty(accountNo))
				rsStatement.setInt(p++, db.getIntegerDB(accountNo));

			if (!IsEmpty(customizationType))
				rsStatement.setInt(p++, db.getIntegerDB(customizationType));

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				// Parsing the text form accepts whatever numeric type the driver returns for
				// count; if no row comes back the result stays 0.
				iCount = Integer.parseInt(rst.getObject(1).toString());

			}
		} catch (Exception e) {		
			throw db.writeError(e);
		} finally {
			// Resources are closed in reverse order of opening, and this runs even when writeError
			// rethrows.
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
		return iCount;

	}
	
	
	
	/**
	 * Function getCustomEnginesBasicUsedCount
	 * 
	 * @param accountNo
	 * @return
	 * @throws Exception
	 */

	public int getCustomEnginesBasicUsedCount(String accountNo)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		int iCount = 0;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = " ";
			sql += " select count(id) from topleveldomain ";
	
			sql += " where tempflag=0 ";
			sql += " and basiccustomization=1 ";
			sql += " and fullcustomization=0 ";
			
			if (!IsEmpty(accountNo))
				sql += " and accountno=?";

			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);
			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setInt(p++, db.getIntegerDB(accountNo));

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				iCount = Integer.parseInt(rst.getObject(1).toString());

			}
		} catch (Exception e) {		
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
		return iCount;

	}
	
	/**
	 * Function upgradeSubDomainCustomization
	 * 
	 * @param topLevelDomainId
	 * @param domainCode
	 * @param customizationType
	 * @param updatedBy
	 * @throws Exception
	 */
	public void upgradeSubDomainCustomization(String topLevelDomainId,
			String domainCode, String customizationType, String updatedBy)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "update domain set customizationtype=? ";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=? ";
			sql += " and topleveldomainid=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// A null or non-numeric argument throws NumberFormatException here, which the catch
			// passes to db.writeError.
			rsStatement.setInt(p++, Integer.valueOf(customizationType));
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(domainCode));
			rsStatement.setInt(p++, Integer.valueOf(topLevelDomainId));

			rsStatement.executeUpdate();
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	
	/**
	 * Function to fetch Active customer engines by AccountNo and LP
	 * 
	 * @param accountNo
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getActiveDomainByAccountNoAndLP(
			String accountNo, String sourceLanguageAbbreviation,
			String targetLanguageAbbreviation) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		// Stays empty, never null, when no rows match.
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT * ";

			sql += " FROM domain dc ";
			sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += " where  dc.disabled=0 ";

			if (!IsEmpty(accountNo))
				sql += " and td.accountno = ?";

			if (!IsEmpty(sourceLanguageAbbreviation))
				sql += " and td.sourcelanguage = ?";

			if (!IsEmpty(targetLanguageAbbreviation))
				sql += " and td.targetlanguage = ?";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, accountNo);

			if (!IsEmpty(sourceLanguageAbbreviation))
				rsStatement.setString(p++, sourceLanguageAbbreviation);

			if (!IsEmpty(targetLanguageAbbreviation))
				rsStatement.setString(p++, targetLanguageAbbreviation);

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) 
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	
	
	/**
	 * Function to handle null
	 * 
	 * @param obj
	 * @return
	 */
	public String chkNullStrObj(Object obj) {
		if (obj == null)
			return "";
		else
			return obj.toString();

	}
	
	/**
	 * Function to handle null Integer
	 * 
	 * @param object
	 * @return
	 */
	public int chkNullIntObj(Object object) {
		// Null or blank input gives 0; other input is parsed untrimmed, so " 5" throws
		// NumberFormatException.
		if (object == null)
			return 0;
		else if (object.toString().trim().length() == 0)
			return 0;
		else
			return Integer.parseInt(object.toString());

	}
	
	/**
	 * Function to convert null object to null String, If boolean, then return
	 * 1/0
	 * 
	 * @param obj
	 * @return
	 */
	public String getStringNullDB(Object obj) {
		// Null and blank both map to null; "true" and "false" become "1" and "0" only in that
		// exact lower case, so "TRUE" is returned as is.
		if (obj == null)
			return null;
		else if (obj.toString().equals("true"))
			return "1";
		else if (obj.toString().equals("false"))
			return "0";
		else if (obj.toString().trim().equals(""))
			return null;
		else
			return (obj.toString());
	}
	
}
