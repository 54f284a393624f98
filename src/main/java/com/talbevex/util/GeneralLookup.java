/*
 * Looks up one value in the generallookup table by service type name and lookup key, optionally
 * narrowed by a parent type name. Both constructors build a DB from two fixed strings, the second
 * also passing the servlet context. Each query call then reads that DB's connection string and
 * timeout, opens its own connection and closes it before returning.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;

public class GeneralLookup {
	/**
	 * ***********************************************************************
	 * Class: GeneralLookup Purpose: Read values from the generallookup table
	 *
	 ************************************************************************
	 */

	private String lookupKey = "ConnectionStrings";
	private String lookupValue = "AOV3";

	private DB db = null;

	/**
	 * Constructor
	 * 
	 * @throws Exception
	 */
	public GeneralLookup() throws Exception {
		db = new DB(lookupKey, lookupValue);
	}

	/**
	 * Constructor
	 * 
	 * @param applicatoin
	 * @throws Exception
	 */
	public GeneralLookup(ServletContext applicatoin) throws Exception {
		db = new DB(lookupKey, lookupValue, applicatoin);
	}

	public String getLookupData(String serviceName, String lookupKey) throws SQLException {
		// A null parent makes the query keep a single join and two parameters.
		return getLookupData(null, serviceName, lookupKey);
	}

	public String getLookupData(String parentServiceName, String serviceName, String lookupKey)
			throws SQLException {
		String lookupdata = "";
		ResultSet oResultSet = null;
		String sCommandText = "";
		// DriverManager's login timeout is process-wide, so this setting also applies to later
		// connections made anywhere in the program.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		Connection oConn = DriverManager.getConnection(db.connectionString);
		try {
			sCommandText += " SELECT distinct g.lookupvalue FROM generallookup g ";
			sCommandText += " inner join generallookuptype t1 on g.generallookuptypeid=t1.generallookuptypeid ";
			// Null and empty parent names are treated alike: both skip the second join, its where
			// clause and the third parameter, so these three checks must stay in step.
			if (parentServiceName != null && !parentServiceName.isEmpty()) {
				sCommandText += " inner join generallookuptype t2 on t2.typeid=t1.typesubid ";
			}
			sCommandText += " where t1.typename=? ";
			sCommandText += " and g.lookupkey=? ";
			if (parentServiceName != null && !parentServiceName.isEmpty()) {
				sCommandText += " and t2.typename=? ";
			}
			sCommandText = db.prepareQuery(sCommandText);

			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, serviceName);
			oStatement.setString(2, lookupKey);
			if (parentServiceName != null && !parentServiceName.isEmpty()) {
				oStatement.setString(3, parentServiceName);
			}
			oResultSet = oStatement.executeQuery();

			// the last returned row wins
			while (oResultSet.next()) {
				// No rows leaves the empty string set above; a null column value in the chosen row
				// is returned as null.
				lookupdata = (String) oResultSet.getObject(1);
			}

			return lookupdata;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}
	}

}
