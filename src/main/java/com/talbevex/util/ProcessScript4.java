/*
 * Data access for process scripts and their numbered versions. It searches and fetches scripts,
 * inserts and edits them, switches which version is online and active, lists the type, subtype and
 * status lookup tables, and reads default names per job file type out of the online version's XML.
 * Each method loads the driver named by db, opens its own connection from db's connection string,
 * and passes every SQL text through db.prepareQuery before preparing it. Result rows are copied
 * into HashMaps keyed by column label, and resources are closed in finally. The update methods run
 * several statements in a fixed order on one connection: existing status-2 versions are reset to 1
 * before the chosen version is set to 2.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * No field changes after construction, and no method keeps a connection or statement between
 * calls, so calls on one instance don't depend on each other's order.
 */
public class ProcessScript4 {

	/**
	 * Supplies driver, connectionString, connectionTimeout, prepareQuery and the value converters
	 * used by every database method; both constructors assign it.
	 */
	DB db = null;
	/**
	 * Only getActiveDefaultCustomFileByProcessScriptId uses this, to read values out of row maps.
	 */
	Common common = new Common();

	/**
	 * Builds db from the "ConnectionStrings" and "AOV3" pair without a servlet context; an
	 * exception thrown by DB aborts construction.
	 */
	public ProcessScript4() throws Exception {
		db = new DB("ConnectionStrings", "AOV3");
	}

	/**
	 * Same settings pair as the no-argument constructor, but the servlet context is also handed to
	 * DB.
	 */
	public ProcessScript4(ServletContext application) throws Exception {
		db = new DB("ConnectionStrings", "AOV3", application);
	}

	/**
	 * Shorthand for the three-argument form with isChar true, so a missing key or a null map
	 * yields "" rather than null.
	 */
	public String getHashMapValue(HashMap<String, String> hashMapObject, String columnName) {
		return getHashMapValue(hashMapObject, columnName, true);
	}

	/**
	 * Worked cases: {"name":"O'Neil"} gives "O''Neil". A value of "  " with isChar false gives
	 * null, but with isChar true it gives "  " unchanged. A missing key gives "" when isChar is
	 * true and null when it is false.
	 */
	public String getHashMapValue(HashMap<String, String> hashMapObject, String columnName, boolean isChar) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			String val = hashMapObject.get(columnName);
			// Blank values become null only when isChar is false; character values keep their
			// whitespace.
			if (isChar == false && val.trim().length() == 0) {
				val = null;
			} else {
				// Doubles each single quote, the SQL way of writing a quote inside a quoted
				// literal, e.g. O'Neil becomes O''Neil.
				val = val.replaceAll("'", "''");
			}
			return val;
		} else {
			return (isChar) ? "" : null;
		}
	}

	/**
	 * Same quote doubling as getHashMapValue but with no null check, so a null input throws
	 * NullPointerException.
	 */
	public String getStringQuery(String input) {
		return input.replaceAll("'", "''");
	}

	/**
	 * Uses toString so any object can be tested. null, "" and whitespace-only text such as " \t"
	 * count as empty, while "0" does not.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object.toString().trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches processscript joined to the last updater's username. Each non-empty filter adds one
	 * condition: the five text filters match as substrings, the status matches exactly, and the
	 * two dates bound updateddate inclusively. It returns one map per distinct row, or an empty
	 * list when nothing matches; no filters at all returns every script.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptList(
	// Search condition
			String id, String scriptname, String processscripttypecode,
				String processscriptsubtypecode, String username,
				String processstatuscode, String updateddatefrom, String updateddateto) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select distinct ps.*, au.username author from processscript ps "
				+ " left outer join accountuser au on au.id=ps.updatedby"
				+ " where 1=1 ";

			// where 1=1 lets each condition start with "and" whatever comes before it. The checks
			// here and the binding block below must stay in the same order with the same IsEmpty
			// tests, because p counts placeholders in the order they were appended.
			if (!IsEmpty(id)) {
				sql += " and ps.id like ? ";
			}
			if (!IsEmpty(scriptname)) {
				sql += " and ps.scriptname like ? ";
			}
			if (!IsEmpty(processscripttypecode)) {
				sql += " and ps.processscripttypecode like ? ";
			}
			if (!IsEmpty(processscriptsubtypecode)) {
				sql += " and ps.processscriptsubtypecode like ? ";
			}
			if (!IsEmpty(username)) {
				sql += " and au.username like ? ";
			}
			if (!IsEmpty(processstatuscode)) {
				sql += " and ps.processstatuscode = ? ";
			}
			if (!IsEmpty(updateddatefrom)) {
				sql += " and ps.updateddate >= ? ";
			}
			if (!IsEmpty(updateddateto)) {
				sql += " and ps.updateddate <= ? ";
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			// p is the next 1-based placeholder index. For example, with only scriptname and
			// processstatuscode given, scriptname binds to 1 and the status to 2.
			int p = 1;

			if (!IsEmpty(id)) {
				// Wrapping the value in % turns like into a contains match; e.g. id "12" matches
				// 12, 112 and 1203.
				rsStatement.setString(p++, "%" + id + "%");
			}
			if (!IsEmpty(scriptname)) {
				rsStatement.setString(p++, "%" + scriptname + "%");
			}
			if (!IsEmpty(processscripttypecode)) {
				rsStatement.setString(p++, "%" + processscripttypecode + "%");
			}
			if (!IsEmpty(processscriptsubtypecode)) {
				rsStatement.setString(p++, "%" + processscriptsubtypecode + "%");
			}
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, "%" + username + "%");
			}
			if (!IsEmpty(processstatuscode)) {
				// The status is parsed and bound as an int, so a non-numeric value throws
				// NumberFormatException before the query runs.
				rsStatement.setInt(p++, Integer.parseInt(processstatuscode));
			}
			if (!IsEmpty(updateddatefrom)) {
				// Both dates are bound as text exactly as given, so how they compare with
				// updateddate is left to the database.
				rsStatement.setString(p++, updateddatefrom);
			}
			if (!IsEmpty(updateddateto)) {
				rsStatement.setString(p++, updateddateto);
			}

			rst = rsStatement.executeQuery();

			// Labels honour the aliases in the select list, so each row map holds the joined
			// username under the key author.
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			// Each row gets its own map. Values are whatever getObject returns for the column,
			// including null for absent joined users.
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			return alData;

		} catch (Exception e) {
			// The exception is rethrown unchanged; finally still closes whatever was opened.
			throw e;
		} finally {

			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		}
	}

	/**
	 * Returns the script row plus the creator's and last updater's usernames under usercreate and
	 * userupdate, or an empty map when no row has that id. The id is converted by db.getIntegerDB
	 * and bound as an int.
	 */
	public HashMap<String, Object> getProcessScriptById(String processScriptId) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		HashMap<String, Object> data = new HashMap<String, Object>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select ps.*, u1.username usercreate, u2.username userupdate from processscript ps "
				+ " left outer join accountuser u1 on u1.id=ps.createdby "
				+ " left outer join accountuser u2 on u2.id=ps.updatedby "
				+ " where ps.id=?";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptId));

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			// Only the first row is copied. With no row, the empty map created above is what the
			// caller receives.
			if (rst.next()) {
				data = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					data.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
			}
			return data;

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Reads activeversionno for one script, or returns 0 when no script has that id. The column is
	 * read as text and parsed, so a null value in it throws NumberFormatException.
	 */
	public int getActiveVersionNoByProcessScriptId(String processScriptId) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;


		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select activeversionno from processscript "
				+ " where id=?";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptId));

			rst = stmt.executeQuery();

			// With no matching row, control falls through to the 0 result below.
			if (rst != null && rst.next()) {
				return Integer.parseInt(rst.getString("activeversionno"));
			}

			int activeVersionNo = 0;
			return activeVersionNo;

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Finds the version number of a status-2 version of the script, or -1 when none matches. A
	 * non-empty versionNo also requires that exact version, so the call then tells whether that
	 * version is the online one. versionNo must not be null because equals is called on it; pass
	 * "" to accept any version.
	 */
	public int getOnlineVersion(String processScriptId, String versionNo) throws Exception{
		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		// Stays -1 unless a row is read below.
		int iVersion = -1;

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select versionno from processscript p " +
			" inner join processscriptversion pv on p.id = pv.processscriptid " +
			" where pv.processstatuscode = 2 " +
			" and p.id = ?";

			// The second placeholder exists only when versionNo is non-empty, and the same test
			// guards its binding below, so the two must change together.
			if(!versionNo.equals("")){
				sql += " and pv.versionno = ?";
			}

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptId));
			if(!versionNo.equals("")){
				stmt.setInt(2, db.getIntegerDB(versionNo));
			}

			rst = stmt.executeQuery();

			// If several versions of the script are at status 2, only the first row returned is
			// used.
			if (rst != null && rst.next()) {
				iVersion = Integer.parseInt(rst.getString("versionno"));
			}

			return iVersion;
		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Inserts one script from the map's string values and returns the generated key, or -1 if none
	 * comes back. The keys read are scriptname, description, processscripttypecode,
	 * processscriptsubtypecode, processstatuscode, activeversionno, comment and createdby. Both
	 * dates come from now() in the SQL. No version rows are touched, so activeversionno is stored
	 * without any version being put online.
	 */
	public int insertProcessScript(
			HashMap<String, String> processScript) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		PreparedStatement stmt = null;
		int id = -1;

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			// get the newly inserted ID and return it.

			sql = "insert into processscript (scriptname, description, processscripttypecode, processscriptsubtypecode, "
				+ "processstatuscode, activeversionno, comment,"
				+ " createddate, createdby, updateddate, updatedby) "
				+ " values (?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			// RETURN_GENERATED_KEYS is needed for getGeneratedKeys below to hand back the new
			// row's key.
			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			stmt.setString(1,
					db.getHashMapValue2(processScript, "scriptname"));
			stmt.setString(2,
					db.getHashMapValue2(processScript, "description"));
			stmt.setString(3, db.getHashMapValue2(processScript,
			"processscripttypecode"));
			stmt.setString(4, db.getHashMapValue2(processScript,
			"processscriptsubtypecode"));
			stmt.setString(5,
					db.getHashMapValue2(processScript, "processstatuscode"));
			stmt.setString(6,
					db.getHashMapValue2(processScript, "activeversionno"));
			stmt.setString(7,
					db.getHashMapValue2(processScript, "comment"));
			stmt.setString(8,
					db.getHashMapValue2(processScript, "createdby"));
			// updatedby also takes createdby, so a new row shows its creator as its last updater.
			stmt.setString(9,
					db.getHashMapValue2(processScript, "createdby"));

			int ret = stmt.executeUpdate();

			if(ret > -1){
				// The first column of the first generated-key row becomes the result; if the
				// driver returns no key row, id stays -1.
				ResultSet rs = stmt.getGeneratedKeys();
				if(rs.next()){
					id = rs.getInt(1);
				}
			}

			return id;

		} catch (Exception e) {
			throw e;
		} finally {
			// 4. Close the connection
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Overwrites every editable column of the script whose id is in the map, with updatedby from
	 * the map. It then resets that script's status-2 versions to 1 and, unless activeversionno is
	 * "0", sets the version with that number to 2. The map must supply scriptname, description,
	 * both type codes, processstatuscode, activeversionno, comment, updatedby and id.
	 */
	public void updateProcessScript(HashMap<String, String> processScript) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";

			// if active version no is greater than 0 then change related
			// version's status code to 2 (online)
			// else set all version status code to 1 (offline)

			// 4. Update data
			sql = "update processscript set scriptname=?,description=?,processscripttypecode=?,processscriptsubtypecode=?,processstatuscode=?,"
				+ "activeversionno=?,comment=?,updateddate=now(),updatedby=? where id=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1,
					db.getHashMapValue2(processScript, "scriptname"));
			stmt.setString(2,
					db.getHashMapValue2(processScript, "description"));
			stmt.setString(3, db.getHashMapValue2(processScript,
			"processscripttypecode"));
			stmt.setString(4, db.getHashMapValue2(processScript,
			"processscriptsubtypecode"));
			stmt.setString(5,
					db.getHashMapValue2(processScript, "processstatuscode"));
			stmt.setString(6,
					db.getHashMapValue2(processScript, "activeversionno"));
			stmt.setString(7,
					db.getHashMapValue2(processScript, "comment"));
			stmt.setString(8,
					db.getHashMapValue2(processScript, "updatedby"));
			stmt.setString(9,
					db.getHashMapValue2(processScript, "id"));

			// The update count is not checked, so an id matching no row still goes on to the
			// version updates.
			stmt.executeUpdate();

			// Kept as text and compared with "0" below, so any other text, e.g. "00", is treated
			// as a version number to bring online.
			String activeVersionNo = db.getHashMapValue2(processScript,"activeversionno");
			sql = "";

			// change previous active version's status to 1 (offline)
			sql += "update processscriptversion set processstatuscode=1,updateddate=now(),updatedby=? "
				+ "where processscriptid=? and processstatuscode=2";

			sql = db.prepareQuery(sql);
			// The first statement is closed before the variable is reused, because finally only
			// closes the last statement assigned to it.
			stmt.close();
			stmt = con.prepareStatement(sql);

			stmt.setString(1,
					db.getHashMapValue2(processScript, "updatedby"));
			stmt.setString(2,
					db.getHashMapValue2(processScript, "id"));

			stmt.executeUpdate();

			// The reset has already run, so the chosen version ends as this script's status-2 row.
			// With "0", none of the script's versions is left at status 2.
			if (!activeVersionNo.equals("0")) {
				sql = "";
				// change selected version to 2 (online)
				sql += "update processscriptversion set processstatuscode=2,updateddate=now(),updatedby=? "
					+ "where processscriptid=? and versionno=?";

				sql = db.prepareQuery(sql);
				stmt.close();
				stmt = con.prepareStatement(sql);

				stmt.setString(1,
						db.getHashMapValue2(processScript, "updatedby"));
				stmt.setString(2,
						db.getHashMapValue2(processScript, "id"));
				stmt.setString(3, activeVersionNo);

				stmt.executeUpdate();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same version switch as updateProcessScript, but only activeversionno, updateddate and
	 * updatedby change on the script row. For example, "3" sets the script's status-2 versions to
	 * 1 and then version 3 to 2, while "0" runs only the reset. All values are bound as strings.
	 */
	public void updateProcessScriptActiveVersion(
	// Process script attributes
			String processScriptId, String activeVersionNo,
			// user id
			String userId) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";

			// if active version no is greater than 0 then change related
			// version's status code to 2 (online)
			// else set all version status code to 1 (offline)

			// 4. Update data
			sql = "update processscript set activeversionno=?,updateddate=now(),updatedby=? where id=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, activeVersionNo);
			stmt.setString(2, userId);
			stmt.setString(3, processScriptId);

			stmt.executeUpdate();

			sql = "";

			// change previous active version's status to 1 (offline)
			sql += "update processscriptversion set processstatuscode=1,updateddate=now(),updatedby=? "
				+ "where processscriptid=? and processstatuscode=2";

			sql = db.prepareQuery(sql);
			stmt.close();
			stmt = con.prepareStatement(sql);

			stmt.setString(1, userId);
			stmt.setString(2, processScriptId);

			// This reset must run before the selected version is set to 2; in the other order it
			// would take the selected version straight back offline.
			stmt.executeUpdate();

			// activeVersionNo must not be null, since equals is called on it.
			if (!activeVersionNo.equals("0")) {
				sql = "";

				// change selected version to 2 (online)
				sql += "update processscriptversion set processstatuscode=2,updateddate=now(),updatedby=? "
					+ "where processscriptid=? and versionno=?";

				sql = db.prepareQuery(sql);
				stmt.close();
				stmt = con.prepareStatement(sql);

				stmt.setString(1, userId);
				stmt.setString(2, processScriptId);
				stmt.setString(3, activeVersionNo);

				stmt.executeUpdate();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Updates one version's status and/or comment. Status "2" first moves the script's other
	 * status-2 versions to 1 and records processScriptVersionNo as the script's active number.
	 * Status "1" afterwards sets the script's activeversionno to 0, but only if none of its
	 * versions is still at status 2. The caller must keep processScriptVersionId and
	 * processScriptVersionNo describing the same version, since they are not checked against each
	 * other.
	 */
	public void updateProcessScriptVersion(
	// Process script attributes
			String processScriptId,
			// Process script version attributes
			String processScriptVersionId, String processScriptVersionNo, String statusId, String comment,
			// user id
			String userId) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";

			// setting a version online takes the previously online version
			// offline and makes it the script's active version

			if (statusId != null && statusId.equals("2")) {

				// change previous active version's status to 1 (offline)
				sql += "update processscriptversion set processstatuscode=1,updateddate=now(),updatedby=? "
					+ "where processscriptid=? and processstatuscode=2;";

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);

				stmt.setString(1, userId);
				stmt.setString(2, processScriptId);

				stmt.executeUpdate();

				sql = "";
				// The script's active number comes from processScriptVersionNo as given.
				sql += "update processscript set activeversionno=? "
					+ " ,updateddate=now(),updatedby=? "
					+ " where id=? ";

				sql = db.prepareQuery(sql);
				stmt.close();
				stmt = con.prepareStatement(sql);

				stmt.setString(1, processScriptVersionNo);
				stmt.setString(2, userId);
				stmt.setString(3, processScriptId);

				stmt.executeUpdate();
			}

			// 4. Update data
			// processstatuscode comment
			sql = "";
			// set id=? rebinds the version's own id. It gives the SET list a fixed first item, so
			// each optional part below can begin with a comma.
			sql = "update processscriptversion set id=?";
			// An empty status or comment leaves that column as it is. For example, status "" with
			// comment "done" gives set id=?,comment=?,updateddate=now(),updatedby=? where id=?.
			if (!IsEmpty(statusId)) {
				sql += ",processstatuscode=?";
			}
			if (!IsEmpty(comment)) {
				sql += ",comment=?";
			}

			sql += ",updateddate=now(),updatedby=? where id=?";

			sql = db.prepareQuery(sql);
			// stmt is still null here when the status was not "2", hence the null check before
			// closing.
			if (stmt != null) {
				stmt.close();
			}
			stmt = con.prepareStatement(sql);

			// Binding follows the order of appending: id, optional status, optional comment, user,
			// then the id again for the where clause.
			int p = 1;
			stmt.setString(p++, processScriptVersionId);

			if (!IsEmpty(statusId)) {
				stmt.setString(p++, statusId);
			}
			if (!IsEmpty(comment)) {
				stmt.setString(p++, comment);
			}

			stmt.setString(p++, userId);
			stmt.setString(p++, processScriptVersionId);

			stmt.executeUpdate();

			// The count subquery guards the reset. For example, taking version 2 offline while
			// version 3 is still at status 2 leaves activeversionno untouched.
			if (statusId != null && statusId.equals("1")) {
				sql = "";

				sql += "update processscript set activeversionno=0,updateddate=now()";

				sql += ",updatedby=? where (select count(id)";

				sql += " from processscriptversion where processstatuscode=2 and processscriptid=?) = 0 and id=?";

				sql = db.prepareQuery(sql);
				stmt.close();
				stmt = con.prepareStatement(sql);

				stmt.setString(1, userId);
				stmt.setString(2, processScriptId);
				// processScriptId is bound twice: once for the subquery's count and once for the
				// outer where.
				stmt.setString(3, processScriptId);

				stmt.executeUpdate();
			}

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Lists every version row of one script with creator and updater usernames, or an empty list
	 * when it has none. There is no order by, so row order is whatever the database returns.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptVersionByProcessScriptId(
	// Process script attributes
			String processScriptId)
			throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select psv.*, au1.username usercreate, au2.username userupdate  from processscriptversion psv "
				+ " left outer join accountuser au1 on au1.id=psv.createdby "
				+ " left outer join accountuser au2 on au2.id=psv.updatedby "
				+ " where psv.processscriptid=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptId));

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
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
			throw e;
		} finally {

			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Returns one version row found by its own id, with usercreate and userupdate added, or an
	 * empty map when no row has that id.
	 */
	public HashMap<String, Object> getProcessScriptVersionById(
	// Process script version attributes
			String processScriptVersionId)
			throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select psv.*, u1.username usercreate, u2.username userupdate from processscriptversion psv "
				+" left outer join accountuser u1 on u1.id=psv.createdby "
				+" left outer join accountuser u2 on u2.id=psv.updatedby "
				+" where psv.id=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptVersionId));

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			if (rst.next()) {
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
			}

			return oRow;

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Returns the version whose number equals the script's activeversionno, joined with the
	 * script's name, description, type, subtype and version status names. An activeversionno of 0
	 * gives an empty map unless a version numbered 0 exists.
	 */
	public HashMap<String, Object> getProcessScriptVersionActiveVersionByProcessScriptId(
	// Process script attributes
			String processScriptId)
			throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select psv.*,ps.scriptname,ps.description,ps.processscripttypecode,pst.processscripttypename,"
				+ "psv.processstatuscode, ps.processscriptsubtypecode,psst.processscriptsubtypename,"
				+ "psvs.processscriptversionstatusname, u1.username usercreate, u2.username userupdate"
				+ " from processscriptversion psv "
				+ " inner join processscript ps on psv.processscriptid=ps.id "
				+ " left outer join processscripttype pst on ps.processscripttypecode=pst.processscripttypecode "
				+ " left outer join processscriptsubtype psst on ps.processscriptsubtypecode=psst.processscriptsubtypecode "
				+ " left outer join processscriptversionstatus psvs on psv.processstatuscode=psvs.processscriptversionstatuscode "
				+ " left outer join accountuser u1 on u1.id=psv.createdby "
				+ " left outer join accountuser u2 on u2.id=psv.updatedby "
				+ " where psv.processscriptid =? and versionno = (select activeversionno from processscript where id = ?) ";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			// 5. Set data
			stmt.setInt(1, db.getIntegerDB(processScriptId));
			// The same script id fills both the outer filter and the subquery that reads
			// activeversionno.
			stmt.setInt(2, db.getIntegerDB(processScriptId));

			// 6. Execute query
			rst = stmt.executeQuery();

			// psv.processstatuscode appears both inside psv.* and by name, under the same label
			// and value, so the map keeps a single entry for it.
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			// The body ends in break, so this loop acts as an if: only the first row is copied.
			while (rst.next()) {
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				break;
			}

			return oRow;

		} catch (Exception e) {
			throw e;
		} finally {
			// 7. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same joined detail as the active-version lookup, but it selects the version by its own id.
	 * It returns an empty map when no row has that id.
	 */
	public HashMap<String, Object> getProcessScriptVersionByProcessScriptVersionId(
			String processScriptVersionId)
			throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select psv.*,ps.scriptname,ps.description,ps.processscripttypecode,pst.processscripttypename,"
				+ "psv.processstatuscode, ps.processscriptsubtypecode,psst.processscriptsubtypename,"
				+ "psvs.processscriptversionstatusname, u1.username usercreate, u2.username userupdate"
				+ " from processscriptversion psv "
				+ " inner join processscript ps on psv.processscriptid=ps.id "
				+ " left outer join processscripttype pst on ps.processscripttypecode=pst.processscripttypecode "
				+ " left outer join processscriptsubtype psst on ps.processscriptsubtypecode=psst.processscriptsubtypecode "
				+ " left outer join processscriptversionstatus psvs on psv.processstatuscode=psvs.processscriptversionstatuscode "
				+ " left outer join accountuser u1 on u1.id=psv.createdby "
				+ " left outer join accountuser u2 on u2.id=psv.updatedby "
				+ " where psv.id =? ";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			// 5. Set data
			stmt.setInt(1, db.getIntegerDB(processScriptVersionId));

			// 6. Execute query
			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				break;
			}

			return oRow;

		} catch (Exception e) {
			throw e;
		} finally {
			// 7. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Returns one version of the script with the given status code, or an empty map.
	 * getActiveDefaultCustomFileByProcessScriptId calls it with "2" to reach the online version's
	 * scriptdata. Both arguments are converted by db.getIntegerDB and bound as ints.
	 */
	public HashMap<String, Object> getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(
	// Process script version attributes
			String processScriptId,
			// Process script version status attributes
			String statusId)
			throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select * from processscriptversion "
				+ " where processscriptid=? and processstatuscode=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, db.getIntegerDB(processScriptId));
			stmt.setInt(2, db.getIntegerDB(statusId));

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			// Need to find a way to do this better, since if there is range
			// (multiple rows are getting returned. Currently just uses the
			// first row
			if (rst.next()) {
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
			}

			return oRow;

		} catch (Exception e) {
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Lists processscripttype rows, filtered by exact code and/or exact name when given. With both
	 * arguments null or "", it returns the whole table. The code is bound as an int after
	 * db.getIntegerDB, the name as text.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptType(
	// Process script type attributes
			String code, String name) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select * from processscripttype where 1=1 ";

			// Only null and "" are skipped here, unlike the IsEmpty checks above, so a name of " "
			// becomes a filter that must match exactly.
			if (code != null && !code.equals("")) {
				sql += " and processscripttypecode=?";
			}
			if (name != null && !name.equals("")) {
				sql += " and processscripttypename=?";
			}

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			int p = 1;
			if (code != null && !code.equals("") ) {
				stmt.setInt(p++, db.getIntegerDB(code));
			}
			if (name != null && !name.equals("")) {
				stmt.setString(p++, name);
			}

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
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
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same pattern as getProcessScriptType, against processscriptsubtype and its code and name
	 * columns.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptSubType(
	// Process script sub type attributes
			String code, String name) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select * from processscriptsubtype where 1=1 ";

			if (code != null && !code.equals("")) {
				sql += " and processscriptsubtypecode=?";
			}
			if (name != null && !name.equals("")) {
				sql += " and processscriptsubtypename=?";
			}

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			int p = 1;
			if (code != null && !code.equals("")) {
				stmt.setInt(p++, db.getIntegerDB(code));
			}
			if (name != null && !name.equals("")) {
				stmt.setString(p++, name);
			}

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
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
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same pattern as getProcessScriptType, against processscriptstatus.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptStatus(
	// Process script status attributes
			String code, String name) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select * from processscriptstatus where 1=1 ";
			if (code != null && !code.equals("")) {
				sql += " and processscriptstatuscode=?";
			}
			if (name != null && !name.equals("")) {
				sql += " and processscriptstatusname=?";
			}

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			int p = 1;
			if (code != null && !code.equals( "")) {
				stmt.setInt(p++, db.getIntegerDB(code));
			}
			if (name != null && !name.equals("")) {
				stmt.setString(p++, name);
			}

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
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
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Same pattern against processscriptversionstatus, the table whose names the version detail
	 * queries join as processscriptversionstatusname.
	 */
	public ArrayList<HashMap<String, Object>> getProcessScriptVersionStatus(
	// Process script version status attributes
			String code, String name) throws Exception {

		// 1. Create an instance of the JDBC driver
		Class.forName(db.driver).newInstance();

		// 2. Initialize the objects
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			// 3. Connect to the data base
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// 4. Query data
			String sql = "select * from processscriptversionstatus where 1=1 ";
			if (code != null && !code.equals("")) {
				sql += " and processscriptversionstatuscode=?";
			}
			if (name != null && !name.equals("")) {
				sql += " and processscriptversionstatusname=?";
			}

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			int p = 1;
			if (code != null && !code.equals("")) {
				stmt.setInt(p++, db.getIntegerDB(code));
			}
			if (name != null && !name.equals("")) {
				stmt.setString(p++, name);
			}

			rst = stmt.executeQuery();

			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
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
			throw e;
		} finally {
			// 5. Close the connection
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}
	/**
	 * Parses the status-2 version's scriptdata as XML. For each job file type from
	 * Job4.getJobFileType, it reads the name of the Process-step whose jobfiletypename equals that
	 * type's lowercased name. Without customType, the map holds lowercased type name to name for
	 * every type with a non-blank name. With customType, the method returns as soon as that type
	 * is reached, so types listed after it are never added.
	 */
	public HashMap<String, Object> getActiveDefaultCustomFileByProcessScriptId(
		String processScriptId,String customType) throws Exception{

		// Initialize the objects
		HashMap<String, Object> versionInfo = getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(processScriptId,"2");
		String scriptData ="";
		HashMap<String, Object> customDefault = new HashMap<String, Object>();
		// The lookup answers an empty map, never null, when the script has no online version.
		if(versionInfo != null && !versionInfo.isEmpty()){

			scriptData = common.getHashMapValue(versionInfo, "scriptdata");
			// The scriptdata text is encoded as UTF-8 bytes and handed to Xml as a stream.
			Xml _xml = new Xml(new ByteArrayInputStream(scriptData.getBytes("UTF-8")));
			Job4 job = new Job4();
			// The order of this list decides the order entries are added and where a customType
			// search stops.
			ArrayList<HashMap<String, Object>> jobFileTypeList = job.getJobFileType(null,null,null,null,"1",null);

			String jobFileTypeName, defaultName;

			// Both customType and each type name are lowercased, so the match ignores case; e.g.
			// "Report" matches a type named "report".
			customType = (customType!=null)?customType.toLowerCase():customType;
			// A blank customType counts as absent, so every type is collected.
			boolean bCustomType = ( customType != null && customType.trim().length() >0 )?true:false;

			for(int i=0; i< jobFileTypeList.size(); i++){

				jobFileTypeName = common.getHashMapValue(jobFileTypeList.get(i), "jobfiletypename").toLowerCase();
				defaultName = "";
				// Both branches run the same XPath; the branch only decides between returning at
				// once and going on to the next type.
				if(bCustomType && customType.equals(jobFileTypeName)){
					defaultName = _xml.getValueByXPath("//Process-step[jobfiletypename='"+ jobFileTypeName +"']","name");
					if(defaultName != null && defaultName.trim().length()>0){
						customDefault.put(customType, defaultName);
					}
					return customDefault;
				}else{
					defaultName = _xml.getValueByXPath("//Process-step[jobfiletypename='"+ jobFileTypeName +"']","name");
					if(defaultName != null && defaultName.trim().length()>0){
						customDefault.put(jobFileTypeName, defaultName);
					}
				}
			}
		}

		return customDefault;
	}

	/**
	 * Sets the script's publish column to the given text and stamps updateddate and updatedby. All
	 * three values, including the id, are bound as strings.
	 */
	public void setPublishProcessScript(
			// Process script attributes
					String processScriptId, String publish, String updatedBy) throws Exception {

				// 1. Create an instance of the JDBC driver
				Class.forName(db.driver).newInstance();

				// 2. Initialize the objects
				Connection con = null;
				PreparedStatement stmt = null;

				try {
					// 3. Connect to the data base
					con = DriverManager.getConnection(db.connectionString);
					DriverManager.setLoginTimeout(db.connectionTimeout);

					String sql = "";

					// 4. Query data
					sql = "update processscript set publish=?,updateddate=now(),updatedby=? where id=?";

					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);

					stmt.setString(1, publish);
					stmt.setString(2, updatedBy);
					stmt.setString(3, processScriptId);

					// The update count is not checked, so an id that matches no row raises no
					// error.
					stmt.executeUpdate();
				} catch (Exception e) {
					throw e;
				} finally {

					// 5. Close the connection
					if (stmt != null) {
						stmt.close();
					}
					if (con != null) {
						con.close();
					}
				}
			}

}
