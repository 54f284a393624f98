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

public class Job2 {

	private DB db = null;

	private DB dbliferay = null;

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
}
