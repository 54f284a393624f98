package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access for account domains, their dedicated servers and counters. Each method opens its own
 * connection from db.connectionString and closes it in finally.
 */
public class Config2 {

	private Connection oConn = null;
	private DB db = null;
	private Security oSecurity = null;

	/**
	 * Deletes the accountdomain row only when id and accountNo both match, then its dedicated rows
	 * by accountdomainid = id. The second delete runs whatever the first matched.
	 */
	public void deleteAccountDomains(String id, String accountNo, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		try {
			// userid Permission
			Boolean bPerm = oSecurity.checkAccountTypeByUserId(userId, "", "1");
			if (!bPerm) {
				throw new Exception("You don't have permission to access this account. (userid=" + userId + ")");
			}

			con = DriverManager.getConnection(db.connectionString);
			String sql = "delete from accountdomain where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setInt(p++, db.getIntegerDB(id));
			rsStatement.setInt(p++, db.getIntegerDB(accountNo));
			rsStatement.executeUpdate();

			// Delete Dedicated Server
			sql = "delete from accountdomaindedicated where accountdomainid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, id);
			rsStatement.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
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
	 * Adds one accountdomaindedicated row per pipe-separated server id in translateservers, all in
	 * a single multi-row insert and only after the permission check passes.
	 */
	public void insertAccountDomainsDedicated(String accountdomainsid, String translateservers, String sUserId)
			throws Exception {
		Class.forName(db.driver).newInstance();
		StringBuffer sbSql = new StringBuffer("");
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		try {
			// userid Permission
			Boolean bPerm = oSecurity.checkAccountTypeByUserId(sUserId, "", "1");
			if (!bPerm) {
				throw new Exception("You don't have permission to access this account. (userid=" + sUserId + ")");
			}

			con = DriverManager.getConnection(db.connectionString);

			String translateserverid = "";
			// split takes a regex, so the pipe must be escaped. Trailing empty parts are dropped:
			// "3|7|" gives two ids, a lone "|" gives none, and an empty string gives one empty id.
			String[] arTranslateServer = translateservers.split("\\|");
			// With no ids, no statement is built or run.
			if (arTranslateServer.length > 0) {
				sbSql.append("insert into accountdomaindedicated (accountdomainid, translateserverid ");
				sbSql.append(", createddate, createdby, updateddate, updatedby) ");
				sbSql.append(" values ");
				// "3|7" yields "(?,?, now(), ?, now(), ?),(?,?, now(), ?, now(), ?)", which has 8
				// placeholders.
				for (int i = 0; i < arTranslateServer.length; i++) {
					sbSql.append("(?,?, now(), ?, now(), ?)");
					if (i != (arTranslateServer.length - 1))
						sbSql.append(",");
				}

				String sql = sbSql.toString();
				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				int p = 1;
				// p runs across all tuples, four per row, in column order: accountdomainid,
				// translateserverid, createdby, updatedby.
				for (int i = 0; i < arTranslateServer.length; i++) {
					translateserverid = arTranslateServer[i];
					rsStatement.setString(p++, db.getValue2(accountdomainsid));
					rsStatement.setString(p++, db.getValue2(translateserverid));
					rsStatement.setString(p++, db.getValue2(sUserId));
					rsStatement.setString(p++, db.getValue2(sUserId));
				}
				rsStatement.executeUpdate();

			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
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
	 * Removes one dedicated row, and only if it belongs to accountdomainid.
	 */
	public void deleteAccountDomainsDedicated(String id, String accountdomainid, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		try {
			// userid Permission
			Boolean bPerm = oSecurity.checkAccountTypeByUserId(userId, "", "1");
			if (!bPerm) {
				throw new Exception("You don't have permission to access this account. (userid=" + userId + ")");
			}

			con = DriverManager.getConnection(db.connectionString);
			String sql = "delete from accountdomaindedicated where id=? and accountdomainid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setInt(p++, db.getIntegerDB(id));
			rsStatement.setInt(p++, db.getIntegerDB(accountdomainid));
			rsStatement.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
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
	 * Get the max next value from a single table of the given field,
	 * or the next domain code for the given sType.
	 */
	public int getNextCode(String tableName, String filedName, String sType) throws Exception {
		int nextCode = -1;
		ResultSet oResultSet = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			String sCommandText = "";
			// Domain codes from '99000000' to '99999999' are skipped and never raise the next
			// code. ifnull makes an empty set yield 1, so a max of 41 gives 42.
			if (sType.equals("domaincodetranslate")) {
				sCommandText += "select ifnull(max(domaincode),0) + 1 from domain where enginetype = 0 and (domaincode < '99000000' OR domaincode > '99999999') ";
			} else if (sType.equals("domaincodecapitalize")) {
				sCommandText += "select ifnull(max(domaincode),0) + 1 from domain where enginetype = 1 and (domaincode < '99000000' OR domaincode > '99999999') ";
			}else {
				// Any other sType inserts tableName and filedName into the SQL as identifiers, not
				// as bound parameters.
				sCommandText = "SELECT ifnull(max(" + filedName + "),0) + 1 nextcode FROM " + tableName;
			}
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			if (oResultSet.next()) {
				// toString then parseInt accepts whichever integer type the driver returns. A
				// value past int range throws NumberFormatException.
				nextCode = Integer.parseInt(oResultSet.getObject(1).toString());
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
		return nextCode;
	}
	
	/**
	 * Reads nextvalue for key without incrementing it. A null column gives 1, a missing key gives
	 * -1.
	 */
	public int getCountersConfig(String key) throws Exception {
 		int nextValue = -1;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			// key is backquoted because it is a reserved word in MySQL.
			String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";
			sCommandText += " where `key`= ? ";
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, key);
			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		}
		return nextValue;
	}

	/**
	 * null or whitespace-only text counts as empty.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object.toString().trim().length() == 0)
			return true;

		return false;
	}
	
	public ArrayList<HashMap<String, Object>> getAcountDomain(String accountNo, String languagePairCode
			, String domainCode) throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String nextCode = "";
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			// "1=1" lets every optional filter start with "and". With all filters empty, every row
			// is returned.
			sCommandText += "SELECT * FROM accountdomain where 1=1 ";
			if (!IsEmpty(accountNo)) {
				sCommandText += " and accountno=? ";
			}
			if (!IsEmpty(languagePairCode)) {
				sCommandText += " and languagePairCode=? ";
			}	
			if (!IsEmpty(domainCode)) {
				sCommandText += " and domainCode=? ";
			}			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// These checks must match the clause checks above, in the same order, or the
			// placeholders misalign.
			int p = 1;
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(languagePairCode)) {
				rsStatement.setString(p++, db.getValue2(languagePairCode));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Row keys are lowercased column labels.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		}
		return alData;
	}
	
	/**
	 * null stays null and blank becomes "". Anything else is returned untrimmed.
	 */
	public String getStringDB(Object obj) {
		if (obj == null)
			return null;
		if (obj.toString().trim().equals(""))
			return "";
		return obj.toString();
	}

	/**
	 * Only exact "true"/"false" map to "1"/"0". Blank, null and 'null' (any case) map to null.
	 */
	public String getStringNullDB(Object obj) {
		if (obj == null)
			return null;
		if (obj.toString().equals("true"))
			return "1";
		if (obj.toString().equals("false"))
			return "0";
		if (obj.toString().trim().equals(""))
			return null;
		if (obj.toString().toLowerCase().trim().equals("null"))
			return null;
		if (obj.toString().toLowerCase().trim().equals("'null'"))
			return null;
		return obj.toString();
	}

	/**
	 * Only "1" and "true" in any case yield true. null and every other value yield false.
	 */
	@SuppressWarnings("unused")
	private Boolean getBoolean(Object obj) {
		if ((obj == null))
			return false;
		if (obj.toString().equals("1"))
			return true;
		if (obj.toString().toLowerCase().equals("true"))
			return true;
		if (obj.toString().equals("0"))
			return false;
		if (obj.toString().toLowerCase().equals("false"))
			return false;
		if (obj.toString().trim().equals(""))
			return false;
		if (obj.toString().toLowerCase().trim().equals("null"))
			return false;
		if (obj.toString().toLowerCase().trim().equals("'null'"))
			return false;
		return false;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal: "it's" becomes "it''s".
	 */
	public String getStringQuery(String input) {
		return input.replace("'", "''");
	}

	/**
	 * Null, blank, null and 'null' give false. Any other string, even "abc", gives true, since
	 * parseBoolean does not throw.
	 */
	@SuppressWarnings("unused")
	private static boolean isBoolean(String str) {
		try {
			if (str == null)
				return false;
			if (str.trim().length() == 0)
				return false;

			if (str.toLowerCase().equals("null"))
				return false;
			if (str.toLowerCase().equals("'null'"))
				return false;
			if (str.toLowerCase().equals("0"))
				return true;
			if (str.toLowerCase().equals("1"))
				return true;

			Boolean.valueOf(Boolean.parseBoolean(str));
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Whether the given domain needs denormalizing; an unset flag counts as true,
	 * an unknown domain as false.
	 */
	public Boolean needDENormalize(String domaincode) throws Exception {
		Connection con = null;
		Statement stmt = null;
		Boolean bNormalize = false;
		PreparedStatement rsStatement = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			ResultSet oResultSet = null;
			String sCommandText = "";
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

			// bin() returns the bit flag as text such as "1" or "0", which is why the result is
			// compared with "1".
			sCommandText = " select bin(denormalize) denormalize from domain ";
			sCommandText += " where domaincode= ? ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(domaincode));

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

			if (alData != null) {
				if (alData.size() > 0) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					oRow = alData.get(0);
					// A null flag counts as true. Only the first matching row is used, and an
					// unknown domain leaves the result false.
					String tmp = oRow.get("denormalize") == null ? "true" : oRow.get("denormalize").toString();
					if (tmp.equals("true") || tmp.equals("1")) {
						bNormalize = true;
					} else {
						bNormalize = false;
					}
				}
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		}
		return bNormalize;
	}

}
