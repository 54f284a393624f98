/*
 * Reads rows of the jobmonitorconfig table, either those with type 1 or those matching a
 * caller-given type, and returns each row as a map from lowercased column name to value. Both
 * methods follow one pattern: open a connection from the DB settings built in the constructor, run
 * the query, copy every row, then close the result set and connection in finally.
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

/*********************************************************************************
 *  Class: JobMonitorConfig
 *  Purpose: Get Job monitor configuration value from jobmonitorconfig table
 *
 *********************************************************************************/
public class JobMonitorConfig {
	
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	/**
	 * Each call reassigns this field and closes it in its finally block, so calls on one instance
	 * must not overlap or one would close the other's connection.
	 */
	private Connection oConn = null;
	private DB db = null;
	/**
	 * Constructor
	 * @throws Exception
	 */
	public JobMonitorConfig() throws Exception {
		db = new DB(lookupKey1,lookupKey2);
	}
	
	/**
	 * Constructor
	 * @param application
	 * @throws Exception
	 */
	public JobMonitorConfig(ServletContext application) throws Exception {
		db = new DB(lookupKey1,lookupKey2,application);
	}
	
	/**
	 * Type 1 is fixed in the SQL text, so a plain Statement is used and db.prepareQuery is not
	 * applied.
	 */
	public ArrayList<HashMap<String, Object>> getJobMonitorConfig() throws SQLException {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = "select * from jobmonitorconfig where jobmonitorconfigtype=1";

			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys come from getColumnName, lowercased, so two columns differing only in
					// case collapse to one key and the later column's value wins.
					oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
			// No matching rows gives an empty list, never null.
			return alData;

		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}

	}
	
	public ArrayList<HashMap<String, Object>> getJobMonitorConfig(String jobmonitorconfigtype) throws SQLException {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText =sCommandText  + "select * from jobmonitorconfig "
					+ "where jobmonitorconfigtype=? ";

			// The type is bound with setString, so the caller passes it as text, for example "1"
			// rather than an int.
			sCommandText = db.prepareQuery(sCommandText);

			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, jobmonitorconfigtype);
			oResultSet = oStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			return alData;

		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}

	}
	
	
}
