/*
 * Reads translation reference data: domains with their language pair and source and target
 * languages, language pairs, single languages, and the minmemory and locationsite of domains.
 * Every method follows one pattern: append an AND filter for each non-empty argument, pass the
 * text through db.prepareQuery, bind the same arguments in the same order with a running index,
 * then copy each row into a map keyed by the lowercased column label. Connections come from the DB
 * settings built in the constructor and are opened and closed within each call.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/*********************************************************************************
 *  Class: LPDC
 *  Purpose: Get LPDC data
 *
 *********************************************************************************/
public class LPDC {

	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	/**
	 * Each call reassigns this field and closes it in finally, so calls on one instance must not
	 * overlap or one would close the connection the other is still reading.
	 */
	private Connection oConn = null;
	private DB db = null;
	/**
	 * Constructor
	 * @throws Exception
	 */
	public LPDC() throws Exception {
		db = new DB(lookupKey1,lookupKey2);
	}
	
	/**
	 * Constructor
	 * @param application
	 * @throws Exception
	 */
	public LPDC(ServletContext application) throws Exception {
		db = new DB(lookupKey1,lookupKey2,application);
	}
	
	/**
	 * Returns domains joined to their language pair and both languages; dcCode and lpCode are
	 * optional exact-match filters, where null or empty means no filter.
	 */
	public ArrayList<HashMap<String, Object>> getDomainCombination(String accountNo,String dcCode, String lpCode) throws SQLException {
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

		// Opened before the try, so a failure to connect throws straight to the caller with
		// nothing to close.
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText
					+ " select dc.domaincode domaincombinationcode,dc.domainname, dc.languagepaircode,dc.domaindesc,dc.disabled,dc.capitalizecode,dc.trueCase, ";
			// Builds a display name from the pair code and both abbreviations, for example code
			// 101 with abbreviations EN and FR gives 101-EN-FR.
			sCommandText = sCommandText + " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText = sCommandText + " l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename,dc.sourcelanguagevariant sourcelanguageVariant, ";
			sCommandText = sCommandText + " l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename,dc.targetlanguagevariant targetlanguageVariant ";
			sCommandText = sCommandText + " from domain dc inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			// Only domains with Capitalizecode 0 are returned, whatever the other arguments.
			sCommandText = sCommandText + " where 1=1 and  dc.Capitalizecode=0 ";

			if (accountNo != null && accountNo != "") {
				sCommandText = sCommandText +  " ";
			}
			
			if (dcCode != null && !dcCode.equals("")) {
				sCommandText = sCommandText +  " AND dc.domaincode = ? ";
			}

			if (lpCode != null && !lpCode.equals("")) {
				sCommandText = sCommandText +  " AND dc.languagepaircode = ? ";
			}

			sCommandText = db.prepareQuery(sCommandText);

			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			// The placeholder index advances only for filters actually appended, so these checks
			// must match the append checks above in the same order; with only lpCode set it binds
			// to position 1.
			int p = 1;
			 
			if (dcCode != null && !dcCode.equals("")) {
				oStatement.setString(p++, dcCode);
			}

			if (lpCode != null && !lpCode.equals("")) {
				oStatement.setString(p++, lpCode);
			}

			
			oResultSet = oStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// getColumnLabel returns the SQL aliases, so keys are names like
					// domaincombinationcode and languagepairname, and mixed-case aliases such as
					// sourcelanguageVariant become sourcelanguagevariant.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			// No matches return an empty list, not null.
			return alData;

		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}

	}
	
	/**
	 * Returns language pairs with disabled=0 and their languages; each non-empty code,
	 * abbreviation or name argument adds one exact-match filter, and capitalize selects a pair
	 * code range.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePair(String languagePairCode,String sourceLanguageCode,String targetLanguageCode,String sourceLanguageAbbreviation,String targetLanguageAbbreviation,String sourceLanguageName,String targetLanguageName,String capitalize,String accountNo) throws SQLException {
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText
					+ " select  distinct lp.languagepaircode languagepaircode,lp.disabled, ";
			sCommandText = sCommandText
					+ " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText = sCommandText
					+ " l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, d.sourcelanguagevariant, ";
			sCommandText = sCommandText
					+ " l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename, d.targetlanguagevariant ";
			sCommandText = sCommandText + " from   languagepair lp ";
			sCommandText = sCommandText
					+ " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText = sCommandText
					+ " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			// The left outer join keeps pairs with no domain, whose variant columns come back
			// null; because the variants are selected, DISTINCT still yields one row per distinct
			// source and target variant combination among the pair's domains.
			sCommandText = sCommandText
					+ " left outer join domain d on lp.languagepaircode = d.languagepaircode ";

			if (accountNo != null && accountNo != "") {
				sCommandText = sCommandText + " ";
			}
			sCommandText = sCommandText
					+ " where 1=1 and lp.disabled=0 ";
			
			if (accountNo != null && accountNo != "") {
				sCommandText = sCommandText + " ";
			}
			
			// "true" or "1" (the words in any case) adds the >= '800' condition, "false" or "0"
			// adds the <= '800' condition, and an empty or unrecognized value adds no range
			// condition.
			if (capitalize != null && capitalize != "") {
				if(capitalize.toLowerCase().equals("true") || capitalize.equals("1")){
					sCommandText = sCommandText + " AND lp.languagepaircode >= '800' ";
				}else if(capitalize.toLowerCase().equals("false") || capitalize.equals("0")){
					sCommandText = sCommandText + " AND lp.languagepaircode <=  '800' ";
				}
			}
			
			if (languagePairCode != null && !languagePairCode.equals("")) {
				sCommandText = sCommandText + " AND lp.languagepaircode = ? ";
			}

			if (sourceLanguageCode != null && !sourceLanguageCode.equals("")) {
				sCommandText = sCommandText + " AND l1.languagecode = ? ";
			}

			if (targetLanguageCode != null && !targetLanguageCode.equals("")) {
				sCommandText = sCommandText + " AND l2.languagecode = ? ";
			}

			if (sourceLanguageAbbreviation != null && !sourceLanguageAbbreviation.equals("")) {
				sCommandText = sCommandText + " AND l1.languageabbreviation = ? ";
			}

			if (targetLanguageAbbreviation != null && !targetLanguageAbbreviation.equals("")) {
				sCommandText = sCommandText + " AND l2.languageabbreviation = ? ";
			}

			if (sourceLanguageName != null && !sourceLanguageName.equals("")) {
				sCommandText = sCommandText + " AND l1.language = ? ";
			}

			if (targetLanguageName != null && !targetLanguageName.equals("")) {
				sCommandText = sCommandText + " AND l2.language = ? ";
			}

			sCommandText = db.prepareQuery(sCommandText);

			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			// For example, with only sourceLanguageCode and targetLanguageName given, they bind to
			// positions 1 and 2.
			int p = 1;
			 
			if (languagePairCode != null && !languagePairCode.equals("")) {
				oStatement.setString(p++, languagePairCode);
			}

			if (sourceLanguageCode != null && !sourceLanguageCode.equals("")) {
				oStatement.setString(p++, sourceLanguageCode);
			}

			if (targetLanguageCode != null && !targetLanguageCode.equals("")) {
				oStatement.setString(p++, targetLanguageCode);
			}
			
			if (sourceLanguageAbbreviation != null && !sourceLanguageAbbreviation.equals("")) {
				oStatement.setString(p++, sourceLanguageAbbreviation);
			}

			if (targetLanguageAbbreviation != null && !targetLanguageAbbreviation.equals("")) {
				oStatement.setString(p++, targetLanguageAbbreviation);
			}

			if (sourceLanguageName != null && !sourceLanguageName.equals("")) {
				oStatement.setString(p++, sourceLanguageName);
			}

			if (targetLanguageName != null && !targetLanguageName.equals("")) {
				oStatement.setString(p++, targetLanguageName);
			}



			oResultSet = oStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys are the lowercased labels, so the unaliased d.sourcelanguagevariant
					// appears as sourcelanguagevariant alongside the aliased columns.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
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
	
	/**
	 * Returns languages with disabled=0, optionally narrowed by code, abbreviation and name, each
	 * an exact match.
	 */
	public ArrayList<HashMap<String, Object>> getLanguage(String languageCode,String languageAbbreviation,String languageName) throws SQLException {
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText = sCommandText
					+ " select  languagecode,language languagename,languageabbreviation, disabled ";
			sCommandText = sCommandText + " from language ";
			sCommandText = sCommandText + " where disabled=0 ";

			if (languageCode != null && !languageCode.equals("")) {
				sCommandText = sCommandText + " AND languagecode = ? ";
			}

			if (languageAbbreviation != null && !languageAbbreviation.equals("")) {
				sCommandText = sCommandText + " AND languageabbreviation = ? ";
			}

			if (languageName != null && !languageName.equals("")) {
				sCommandText = sCommandText + " AND language = ? ";
			}

			sCommandText = db.prepareQuery(sCommandText);

			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			 
			if (languageCode != null && !languageCode.equals("")) {
				oStatement.setString(p++, languageCode);
			}

			if (languageAbbreviation != null && !languageAbbreviation.equals("")) {
				oStatement.setString(p++, languageAbbreviation);
			}

			if (languageName != null && !languageName.equals("")) {
				oStatement.setString(p++, languageName);
			}

			oResultSet = oStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Each row becomes a map with keys languagecode, languagename,
					// languageabbreviation and disabled.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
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
	
	/**
	 * Returns minmemory and locationsite for domains with the given disabled value, optionally a
	 * single domaincode; unlike the three-argument overload it applies no language join and no
	 * Capitalizecode filter.
	 */
	public ArrayList<HashMap<String, Object>> getDomainCombination(String code, String disabled) throws SQLException {
		ResultSet oResultSet = null;
		
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// Null or empty disabled falls back to "0", so by default only rows with disabled=0
			// are returned.
			if (disabled == null || disabled.equals(""))
				disabled = "0";
			sCommandText += "select minmemory, locationsite from domain where disabled=? ";			
			if (code != null && !code.equals(""))
				sCommandText += " and domaincode=? ";
			sCommandText = db.prepareQuery(sCommandText);
			PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
			// disabled is always parameter 1, so code, when present, is always parameter 2.
			oStatement.setString(1, disabled);
			if (code != null && !code.equals(""))
				oStatement.setString(2, code);
			oResultSet = oStatement.executeQuery();
		    ResultSetMetaData oMeta = oResultSet.getMetaData();
		    int columns = oMeta.getColumnCount();
		    HashMap<String, Object> oRow = null;
		    while (oResultSet.next()) {
		      oRow = new HashMap<String, Object>();
		      for (int i=1; i<=columns; ++i) {
		        oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
		      }
		      alData.add(oRow);
		    }
	      
		    // Without code, every domain with that disabled value yields a row; no match gives an
		    // empty list.
		    return alData;  
		    
		} 
		catch (SQLException ex) {
			throw ex;
		} 
		finally {
			if (oResultSet != null) oResultSet.close();	
			if (oConn != null) oConn.close();
		}	
			 
	}
	
}
