package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1 {

	private DB db = null;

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
