package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1  {
	private DB db = null;
	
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

	
}
