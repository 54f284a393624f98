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

}
