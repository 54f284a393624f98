package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

public class Config2 {
	private String lookupKey1;
	private String lookupKey2;
	private Connection oConn;
	private DB db;
	private Security oSecurity;
	private Registry oReg;

	/**
	 * All three constructors use the same lookup keys for the DB settings. They differ only in
	 * whether a ServletContext and a properties path are passed on to DB, Security and Registry.
	 */
	public Config2() throws Exception{
		lookupKey1 = "ConnectionStrings";
		lookupKey2 = "AOV3";
		oConn = null;
		db = null;
		oSecurity = null;
		oReg = null;
		
		db = new DB(lookupKey1,lookupKey2);
		oSecurity = new Security();
		oReg = new Registry();
	}
	
	public Config2(ServletContext application) throws Exception{
		lookupKey1 = "ConnectionStrings";
		lookupKey2 = "AOV3";
		oConn = null;
		db = null;
		oSecurity = null;
		oReg = null;
		
		db = new DB(lookupKey1,lookupKey2,application);
		oSecurity = new Security(application);
		oReg = new Registry(application);
	}
	
	/**
	 * pathDBProperties goes to DB and Registry, but not to Security.
	 */
	public Config2(ServletContext application, String pathDBProperties) throws Exception{
		lookupKey1 = "ConnectionStrings";
		lookupKey2 = "AOV3";
		oConn = null;
		db = null;
		oSecurity = null;
		oReg = null;
		
		db = new DB(lookupKey1,lookupKey2,application,pathDBProperties);
		oSecurity = new Security(application);
		oReg = new Registry(application,pathDBProperties);
	}
	
	/**
	 * Maps the string "true" to "1" and "false" to "0". The match is case-sensitive, so "TRUE"
	 * comes back unchanged. A null map, a missing key, or a blank or whitespace-only value gives
	 * null. Any other value is returned as stored, without trimming.
	 */
	public String getHashMapValue2(HashMap<String,String> hashMapObject, String columnName){
		if (hashMapObject != null && hashMapObject.get(columnName) != null){
			String str = hashMapObject.get(columnName);
				if (str.equals("true")){
					str = "1";
				} else if (str.equals("false")){
					str = "0";
				} else if (str.trim().equals("")){
					return null;
				} 
						
			return str;
		} else {
			return null;
		}
	}
	
	/**
	 * Reads a tri-state flag. "true" and "false" match in any case, and "1" and "0" must match
	 * exactly. Anything else gives null, as does a missing key or a null map.
	 */
	public Boolean getHashMapValue3(HashMap<String,String> hashMapObject, String columnName){
		if (hashMapObject != null && hashMapObject.get(columnName) != null){
			String str = hashMapObject.get(columnName);
				if (str.toLowerCase().equals("true") || str.equals("1")){
					return true;
				} else if (str.toLowerCase().equals("false")  || str.equals("0")){
					return false;
				} 
						
		}
		return null;
	}
	

	/**
	 * Returns the active domains visible to an account, or every active domain when accountNo is
	 * empty. Each row maps the lower-cased column label to its value, so aliased columns appear
	 * under their alias, such as "languagepairname". Any failure is passed through db.writeError
	 * and rethrown.
	 */
	public ArrayList<HashMap<String, Object>> getAccountDomainDetail(String accountNo, String dcCode, String lpCode, String sourceLanguage, String targetLanguage, String disabled) throws Exception
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn=null;
		
		try{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			if (dcCode == null){
				dcCode = "";
			}
			// dcCode is a comma-separated list of integer codes, such as "12,40". Every element is
			// later bound with Integer.valueOf, so a blank or non-numeric element like "12,,40"
			// throws when binding.
			List<String> domainCodeArray = new ArrayList<String>(Arrays.asList(dcCode.split(",")));
			
			// The two branches differ only in the join through accountdomain and the date-window
			// check. A filter added to one branch usually needs adding to the other, with its
			// binding added in the same position.
			if (!IsEmpty(accountNo)){
				
				sCommandText = sCommandText + " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, "; 
				sCommandText = sCommandText + "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sCommandText = sCommandText + "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
				sCommandText = sCommandText + "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sCommandText = sCommandText + " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sCommandText = sCommandText + " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
				sCommandText = sCommandText + " ,dc.minmemory, dc.minserver, dc.maxserver, dc.capitalizecode, dc.locationsite, dc.versionno, dc.serversegmentsize";
				sCommandText = sCommandText + " FROM accountdomain ad ";
				sCommandText = sCommandText + " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
				// Status code 7 is the only subdomain version status that admits a domain in this
				// query.
				sCommandText = sCommandText + " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
				sCommandText = sCommandText + " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
				sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText = sCommandText + " where dc.languagepaircode <> 0 and dc.tempflag=0 ";
				sCommandText = sCommandText + " and ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
				if (!IsEmpty(accountNo)){
					sCommandText = sCommandText + " AND ad.accountno = ?";
				}
				if (!IsEmpty(dcCode)){
					sCommandText = sCommandText + " and dc.domaincode in (";
					String sValueList = "";
					// One "?" for each list element, with the trailing comma cut off. "12,40"
					// becomes "?,?".
					for(int i=0;i<domainCodeArray.size();i++) {
						 sValueList = sValueList + "?,";
					 }
					sValueList = sValueList.substring(0, sValueList.length()-1);
					sCommandText = sCommandText + sValueList + ")";
				}
				if (!IsEmpty(lpCode)){
					sCommandText = sCommandText + " AND dc.languagepaircode = ?";
				}
				if (!IsEmpty(sourceLanguage)){
					sCommandText = sCommandText + " AND l1.languageabbreviation = ?";
				}
				if (!IsEmpty(targetLanguage)){
					sCommandText = sCommandText + " AND l2.languageabbreviation = ?";
				}		
				// disabled is written into the SQL as literals and takes no parameter, so it adds
				// nothing to the binding order. Values other than true/1/false/0 leave the flag
				// unfiltered.
				if (!IsEmpty(disabled)){
					if (disabled.equals("true") || disabled.equals("1")){
						sCommandText = sCommandText + " AND lp.disabled=1 AND dc.disabled=1";
					} else if (disabled.equals("false") || disabled.equals("0")){
						sCommandText = sCommandText + " AND lp.disabled=0 AND dc.disabled=0";
					}
				}
			} else{				
				sCommandText = sCommandText + " select distinct dc.domaincode,dc.domainname,dc.domainname2, ";
				sCommandText = sCommandText + " dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sCommandText = sCommandText + " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
				sCommandText = sCommandText + " l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sCommandText = sCommandText + " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sCommandText = sCommandText + " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
				sCommandText = sCommandText + " ,dc.minmemory, dc.minserver, dc.maxserver, dc.capitalizecode, dc.locationsite, dc.versionno, dc.serversegmentsize";
				sCommandText = sCommandText + " from domain dc ";
				sCommandText = sCommandText + " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
				sCommandText = sCommandText + "  inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
				sCommandText = sCommandText + "  inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText = sCommandText + "  inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText = sCommandText + " where dc.languagepaircode <> 0 and dc.tempflag=0 ";

				if (!IsEmpty(dcCode)){
					sCommandText = sCommandText + " and dc.domaincode in (";
					String sValueList = "";
					for(int i=0;i<domainCodeArray.size();i++) {
						 sValueList = sValueList + "?,";
					 }
					sValueList = sValueList.substring(0, sValueList.length()-1);
					sCommandText = sCommandText + sValueList + ")";
				}
				if (!IsEmpty(lpCode)){
					sCommandText = sCommandText + " AND dc.languagepaircode = ?";
				}
				if (!IsEmpty(sourceLanguage)){
					sCommandText = sCommandText + " AND l1.languageabbreviation = ?";
				}
				if (!IsEmpty(targetLanguage)){
					sCommandText = sCommandText + " AND l2.languageabbreviation = ?";
				}		
				if (!IsEmpty(disabled)){
					if (disabled.equals("true") || disabled.equals("1")){
						sCommandText = sCommandText + " AND lp.disabled=1 AND dc.disabled=1";
					} else if (disabled.equals("false") || disabled.equals("0")){
						sCommandText = sCommandText + " AND lp.disabled=0 AND dc.disabled=0";
					}
				}

			}
				
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			// Parameters are bound in the same order the placeholders were appended: account,
			// domain codes, language pair, source, then target. Reordering either side shifts
			// every later index.
			int p = 1;
			if (!IsEmpty(accountNo)){
				rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(dcCode)){
					for(int i=0;i<domainCodeArray.size();i++) {
						rsStatement.setInt(p++, Integer.valueOf(domainCodeArray.get(i)));
					}
				}
				if (!IsEmpty(lpCode)){
					rsStatement.setString(p++, db.getValue2(lpCode));
				}		
				if (!IsEmpty(sourceLanguage)){
					rsStatement.setString(p++, db.getValue2(sourceLanguage));
				}		
				if (!IsEmpty(targetLanguage)){
					rsStatement.setString(p++, db.getValue2(targetLanguage));
				}
			} else{
				if (!IsEmpty(dcCode)){
					for(int i=0;i<domainCodeArray.size();i++) {
						rsStatement.setInt(p++, Integer.valueOf(domainCodeArray.get(i)));
					}
				}
				if (!IsEmpty(lpCode)){
					rsStatement.setString(p++, db.getValue2(lpCode));
				}
				if (!IsEmpty(sourceLanguage)){
					rsStatement.setString(p++, db.getValue2(sourceLanguage));
				}		
				if (!IsEmpty(targetLanguage)){
					rsStatement.setString(p++, db.getValue2(targetLanguage));
				}
			}

			oResultSet = rsStatement.executeQuery();
				
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			// Row maps use lower-cased column labels as keys. When two columns share a label, the
			// later column overwrites the earlier one.
			while (oResultSet.next()) 
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) 
				{
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			} 
				
			if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
			if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
			
		}catch(Exception e){
			// The exception returned by writeError is thrown in place of the original one.
			Exception e1 = db.writeError(e);
			throw e1;
		}finally{
			// These closes still run when the query or binding fails. Close errors are ignored
			// here, so they cannot hide the exception being thrown.
			if (oResultSet != null) { try {oResultSet.close(); } catch (SQLException e) {} oResultSet = null; }
			if (rsStatement != null) { try {rsStatement.close(); } catch (SQLException e) {} rsStatement = null; }
			if (oConn != null) { try {oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	
	/**
	 * Lists the active, enabled, engine type 0 domains of the account named by the registry entry
	 * General/FoundationAccountNo. When domainCodes is not empty, only those codes are listed.
	 */
	public ArrayList<HashMap<String, Object>> getFoundationDomain(String domainCodes) throws Exception
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn=null;
		
		try{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			String sFoundationAccount = oReg.getLookupDataRegistry("General","FoundationAccountNo");
			// With no foundation account configured, no query runs and an empty list is returned.
			if (sFoundationAccount == null || sFoundationAccount.length()==0){
				if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
				if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
				if (oConn != null) { oConn.close(); oConn = null; }
				return alData;
			}
			if (domainCodes == null){
				domainCodes = "";
			}
			// The same comma-separated integer format as dcCode above. Each element must parse
			// with Integer.valueOf.
			List<String> domainCodeArray = new ArrayList<String>(Arrays.asList(domainCodes.split(",")));		
			
			sCommandText = "SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase ";
			sCommandText += ", concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname ";
			sCommandText += ", l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";							
			sCommandText += ",l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation\t ";
			sCommandText += ",l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			sCommandText += ",dc.minmemory, dc.minserver, dc.maxserver, dc.capitalizecode, dc.locationsite, dc.versionno, dc.serversegmentsize ";
			sCommandText += "FROM accountdomain ad ";
			sCommandText += "inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
			sCommandText += "inner join topleveldomain td on td.id=dc.topleveldomainid ";
			sCommandText += "inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
			sCommandText += "inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += "inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += "inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += "where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
			sCommandText += "AND ad.disabled=0 AND dc.disabled=0 and dc.enginetype=0 and dc.tempflag=0 ";		
			sCommandText += "AND ad.accountno = ? ";
			if (!IsEmpty(domainCodes)){
				sCommandText += " and dc.domaincode in (";
				String sValueList = "";
				for(int i=0;i<domainCodeArray.size();i++) {
					 sValueList = sValueList + "?,";
				 }
				sValueList = sValueList.substring(0, sValueList.length()-1);
				sCommandText += sValueList + ")";
			}
			// Grouping by domaincode gives each domain a single row, even when several subdomain
			// versions or account links match.
			sCommandText += " group by dc.domaincode ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p = 1;
			// The foundation account is always the first parameter, and the domain codes follow in
			// list order.
			rsStatement.setString(p++, db.getValue2(sFoundationAccount));
			if (!IsEmpty(domainCodes)){
				for(int i=0;i<domainCodeArray.size();i++) {
					rsStatement.setInt(p++, Integer.valueOf(domainCodeArray.get(i)));
				}
			}			
			
			oResultSet = rsStatement.executeQuery();
				
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) 
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) 
				{
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			} 
				
			if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
			if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
			
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			throw e1;
		}finally{
			if (oResultSet != null) { try {oResultSet.close(); } catch (SQLException e) {} oResultSet = null; }
			if (rsStatement != null) { try {rsStatement.close(); } catch (SQLException e) {} rsStatement = null; }
			if (oConn != null) { try {oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	

}
