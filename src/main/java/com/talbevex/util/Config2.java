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
import java.io.IOException;
import java.sql.Statement;

/**
 * One instance holds a DB configuration, a Security checker and a Registry reader, all built by
 * the constructor. Nothing is cached between calls except the oConn field, which is overwritten by
 * the next method that assigns it.
 */
public class Config2 {
	/**
	 * The two lookup keys handed to every DB constructor below. All three constructors set them to
	 * the same fixed values, and no method assigns them afterwards.
	 */
	private String lookupKey1;
	private String lookupKey2;
	/**
	 * Connection shared by the methods that do not declare a local variable of the same name. Each
	 * such method assigns a fresh connection here and closes it in its finally block.
	 * getAccountDomainDetail, getFoundationDomain, getDefaultLanguagePairDomain, the nine-argument
	 * getLanguagePair and the three-argument getLanguage declare a local oConn that hides this
	 * field.
	 */
	private Connection oConn;
	/**
	 * Supplies the connection string, login timeout and driver class name, and the helpers
	 * prepareQuery, getValue2, getValue3, isBoolean, getBoolean, getIntegerDB and writeError that
	 * the queries here call.
	 */
	private DB db;
	/**
	 * Used only through checkAccountTypeByUserId(userId, "", "1"). updateAccountDomains,
	 * updateAccountAllDomains, deleteAccountDomains, insertAccountDomainsDedicated and
	 * deleteAccountDomainsDedicated call it before touching the database.
	 */
	private Security oSecurity;
	/**
	 * Registry reader. getFoundationDomain uses it to read the FoundationAccountNo entry of the
	 * General section.
	 */
	private Registry oReg;

	/**
	 * Builds the three helpers with their default configuration source. A failure in the DB,
	 * Security or Registry constructor propagates as the declared Exception, and no instance is
	 * returned.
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
	
	/**
	 * Same setup, but the servlet context is passed to DB, Security and Registry alike.
	 */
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
	 * Like the servlet-context constructor, and also passes pathDBProperties to DB and Registry.
	 * Security gets only the context.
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
	 * Normalises a text value for storage: "true" becomes "1" and "false" becomes "0". A null map,
	 * a missing key, a null value or a blank value gives null. Matching is exact, so "TRUE" or
	 * "True" is returned unchanged. Other values come back untrimmed, so " 5 " stays " 5 ".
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
	 * Reads a map entry as a three-state flag. "true" in any letter case, or exactly "1", gives
	 * true. "false" in any case, or exactly "0", gives false. Anything else gives null, including
	 * a null map, a missing key and " 1 " with spaces.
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
	 * Lists active domains with pair, language and engine details. With a non-blank accountNo it
	 * lists the domains linked to that account through accountdomain; otherwise it lists all
	 * domains. Both branches keep only domains with a subdomainversion row in status 7, a non-zero
	 * pair code and tempflag 0, and both apply the same optional filters. Placeholders are
	 * appended and bound in the order accountNo, each domain code, lpCode, sourceLanguage,
	 * targetLanguage.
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
			// A null dcCode becomes "" so the split below cannot fail. "".split(",") yields one
			// empty element, but the IsEmpty checks keep that element from producing an IN clause
			// or a binding.
			if (dcCode == null){
				dcCode = "";
			}
			// Example: dcCode "12,15" gives ["12","15"]. Each element is later parsed with
			// Integer.valueOf, which does not trim, so "12, 15" fails with NumberFormatException
			// at binding time.
			List<String> domainCodeArray = new ArrayList<String>(Arrays.asList(dcCode.split(",")));
			
			if (!IsEmpty(accountNo)){
				
				// Account branch: starts from accountdomain and joins the domain on both code and
				// pair, so a domain is listed only under the pairs the account was assigned.
				sCommandText = sCommandText + " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, "; 
				sCommandText = sCommandText + "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sCommandText = sCommandText + "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
				sCommandText = sCommandText + "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sCommandText = sCommandText + " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sCommandText = sCommandText + " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
				sCommandText = sCommandText + " ,dc.minmemory, dc.minserver, dc.maxserver, dc.capitalizecode, dc.locationsite, dc.versionno, dc.serversegmentsize";
				sCommandText = sCommandText + " FROM accountdomain ad ";
				sCommandText = sCommandText + " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
				sCommandText = sCommandText + " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
				sCommandText = sCommandText + " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
				sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText = sCommandText + " where dc.languagepaircode <> 0 and dc.tempflag=0 ";
				// Keeps assignments that are open-ended, with both dates null, or whose window
				// contains the current time. A row with only one date set fails both tests,
				// because BETWEEN against a null yields null, and is left out.
				sCommandText = sCommandText + " and ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
				if (!IsEmpty(accountNo)){
					sCommandText = sCommandText + " AND ad.accountno = ?";
				}
				if (!IsEmpty(dcCode)){
					// One placeholder per code. Two codes give "?,?,", the substring drops the
					// last comma, and the clause becomes " and dc.domaincode in (?,?)".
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
				// disabled must be exactly "true"/"1" or "false"/"0", and the chosen value must
				// hold on both the language pair and the domain. These conditions use literals, so
				// they bind nothing. Any other non-blank value adds no condition.
				if (!IsEmpty(disabled)){
					if (disabled.equals("true") || disabled.equals("1")){
						sCommandText = sCommandText + " AND lp.disabled=1 AND dc.disabled=1";
					} else if (disabled.equals("false") || disabled.equals("0")){
						sCommandText = sCommandText + " AND lp.disabled=0 AND dc.disabled=0";
					}
				}
			} else{				
				// All-domains branch: same columns and joins without accountdomain, so there is no
				// date-window test and no account placeholder.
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
			
			// p is the next placeholder index. The checks below mirror the append checks above in
			// both branches; if the two lists drift apart, values land on the wrong placeholders.
			int p = 1;
			if (!IsEmpty(accountNo)){
				// Text values pass through db.getValue2 before binding, while domain codes are
				// bound as ints.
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
			// Each row becomes a HashMap keyed by the lower-cased column label, so aliases such as
			// languagepairname are the keys callers read. If two columns share a label, the later
			// one overwrites the earlier in the map.
			while (oResultSet.next()) 
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) 
				{
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			} 
				
			// On success the resources are closed and set to null here, so the finally block skips
			// them. On failure the finally block closes whatever was opened and ignores errors
			// from those closes.
			if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
			if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
			
		}catch(Exception e){
			// What db.writeError returns is what gets thrown, so callers see the exception that
			// writeError hands back, not necessarily the original one.
			Exception e1 = db.writeError(e);
			throw e1;
		}finally{
			if (oResultSet != null) { try {oResultSet.close(); } catch (SQLException e) {} oResultSet = null; }
			if (rsStatement != null) { try {rsStatement.close(); } catch (SQLException e) {} rsStatement = null; }
			if (oConn != null) { try {oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	
	/**
	 * Lists enabled translate domains (enginetype 0, tempflag 0) that are assigned, by date-valid
	 * enabled accountdomain rows, to the account named in the registry. The result can be narrowed
	 * by a comma list of numeric domain codes. Domains also need a topleveldomain row and a
	 * subdomainversion in status 7.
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
			
			// With no FoundationAccountNo in the registry, or an empty one, the method returns the
			// empty list without querying. At that point only the connection exists, so only its
			// close has any effect.
			String sFoundationAccount = oReg.getLookupDataRegistry("General","FoundationAccountNo");
			if (sFoundationAccount == null || sFoundationAccount.length()==0){
				if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
				if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
				if (oConn != null) { oConn.close(); oConn = null; }
				return alData;
			}
			if (domainCodes == null){
				domainCodes = "";
			}
			// Same split as in getAccountDomainDetail: a null list becomes "", and each element
			// must be a plain integer because it is later bound with Integer.valueOf.
			List<String> domainCodeArray = new ArrayList<String>(Arrays.asList(domainCodes.split(",")));		
			
			sCommandText = "SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase ";
			sCommandText += ", concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname ";
			sCommandText += ", l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";							
			sCommandText += ",l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation\t ";
			sCommandText += ",l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			sCommandText += ",dc.minmemory, dc.minserver, dc.maxserver, dc.capitalizecode, dc.locationsite, dc.versionno, dc.serversegmentsize ";
			sCommandText += "FROM accountdomain ad ";
			sCommandText += "inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
			// The inner join on topleveldomain drops domains whose topleveldomainid has no
			// matching row.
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
			// Grouping by domain code returns one row per code, even when the foundation account
			// holds that code under several pairs.
			sCommandText += " group by dc.domaincode ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p = 1;
			// The foundation account number fills the first placeholder, followed by one int per
			// domain code in list order.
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
	


	
	/**
	 * Returns domains with pair and language details. With a non-blank accountNo it returns those
	 * linked to the account by enabled, date-valid accountdomain rows; otherwise it returns every
	 * domain. Optional filters are an exact domain code, a pair code and the disabled flag, bound
	 * in the order accountNo, dcCode, lpCode. No subdomainversion status is required here, and
	 * dcCode is one value bound as text.
	 */
	public ArrayList<HashMap<String, Object>> getDomain(String accountNo,String dcCode, String lpCode,String disabled) throws Exception
	{
		ResultSet oResultSet=null;
		PreparedStatement rsStatement = null; 
		String sCommandText = ""; 
		ArrayList<HashMap<String, Object>> alReturn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		// The connection is stored in the shared oConn field and opened before the try, so a
		// failed connect is thrown as it is, without going through db.writeError.
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout); 
		 
		try {
			if (!IsEmpty(accountNo))
			{
				
					sCommandText+=" SELECT dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, dc.resolveunknownwords, dc.externaltranslationkey1, ";  
					sCommandText+="  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";  
					sCommandText+="  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, "; 
					sCommandText+="  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
					sCommandText+=" ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
					sCommandText+=" ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
					sCommandText+=" FROM accountdomain ad ";
					sCommandText+=" inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
					sCommandText+=" inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
					sCommandText+=" inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
					sCommandText+=" inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
					sCommandText+=" where 1=1 ";
					
					// ad.disabled=0 drops disabled assignments. The date window works as in
					// getAccountDomainDetail.
					sCommandText+=" and ad.disabled=0 and ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
					
					if (!IsEmpty(accountNo))
					{
						sCommandText+= " AND ad.accountno = ?";
					}
					
					if (!IsEmpty(dcCode))
					{
						sCommandText+= " AND dc.domaincode = ?";
					}
					if (!IsEmpty(lpCode))
					{
						sCommandText+= " AND dc.languagepaircode = ?";
					}
					// Same rule as elsewhere: exact "true"/"1" or "false"/"0" constrains both pair
					// and domain with literals, and other values add nothing.
					if (!IsEmpty(disabled))
					{
						if (disabled.equals("true") || disabled.equals("1") )
							sCommandText+=" AND lp.disabled=1 AND dc.disabled=1";
						else if (disabled.equals("false")|| disabled.equals("0"))
							sCommandText+=" AND lp.disabled=0 AND dc.disabled=0";

					}	
				 
			}
			else
			{
				// No-account branch: selects from domain alone with no pair-code, tempflag or date
				// filters, and adds domaincustomizationguidanceid, which the account branch does
				// not return.
				sCommandText+=" select dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, dc.resolveunknownwords, dc.externaltranslationkey1, ";
				sCommandText+=" dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sCommandText+=" dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, "; 
				sCommandText+=" concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, "; 
				sCommandText+=" l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sCommandText+=" ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sCommandText+=" ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant, dc.domaincustomizationguidanceid ";
				sCommandText+=" from domain dc ";
				sCommandText+="  inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
				sCommandText+="  inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText+="  inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText+=" where 1=1 ";
				 
				if (!IsEmpty(dcCode))
				{
					sCommandText+= " AND dc.domaincode = ? ";
				}		
				if (!IsEmpty(lpCode))
				{
					sCommandText+= " AND dc.languagepaircode =  ? ";
				}
				if (!IsEmpty(disabled))
				{ 
						if (disabled.equals("true") || disabled.equals("1") )
							sCommandText+=" AND lp.disabled=1 AND dc.disabled=1";
						else if (disabled.equals("false") || disabled.equals("0"))
							sCommandText+=" AND lp.disabled=0 AND dc.disabled=0";
					
				}
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p =1;
			
			// Binding order is accountNo, dcCode, lpCode, matching the append order used in both
			// branches. The disabled filter needs no value.
			if (!IsEmpty(accountNo))
			{
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(dcCode))
			{
				rsStatement.setString(p++, db.getValue2(dcCode));
			}
			if (!IsEmpty(lpCode))
			{
				rsStatement.setString(p++, db.getValue2(lpCode));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	           for(int i=1; i<=columns; ++i) {        	   
	        	     oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));	        		    
	           }
	            alData.add(oRow);  
	        }	
			// alReturn is set only after every row is read, so on an exception the method throws
			// and never returns a partial list.
			alReturn = alData;
		} 
		catch (Exception ex) {
			
			ex = db.writeError(ex);
			throw ex;
		} 
		finally {
			//Close the Database Connection 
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

		return alReturn;		
	}
	 
	/**
	 * Two-argument form: passes active version "3", so defaultprojectno is not selected.
	 */
	public ArrayList<HashMap<String, Object>> getDefaultLanguagePairDomain(String accountNo, String userID) throws Exception
	{
		return getDefaultLanguagePairDomain(accountNo, userID, "3");
	}
	/**
	 * Reads defaultlanguagepaircode, defaultdomaincode and defaultlogtranslationstep of the
	 * accountuser row with the given id, plus defaultprojectno when LSEActiveVersion is exactly
	 * "4". LSEActiveVersion must not be null, because equals is called on it.
	 */
	public ArrayList<HashMap<String, Object>> getDefaultLanguagePairDomain(String accountNo, String userID,String LSEActiveVersion) throws Exception
	{
		ResultSet oResultSet=null;
		PreparedStatement rsStatement = null; 
		String sCommandText = ""; 
		ArrayList<HashMap<String, Object>> alReturn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText=" SELECT defaultlanguagepaircode,defaultdomaincode";
			if (LSEActiveVersion.equals("4")) sCommandText+=",defaultprojectno";
			sCommandText+=",defaultlogtranslationstep FROM accountuser a where id=? ";
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			// userID is bound as given, without the db.getValue2 step used by most other bindings
			// here.
			rsStatement.setString(1, userID);
			
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	           for(int i=1; i<=columns; ++i) {        	   
	        	     oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));	        		    
	           }
	            alData.add(oRow);  
	        }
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

		} 
		catch (Exception ex) {
			
			ex = db.writeError(ex);
			throw ex;
		} 
		finally {
			//Close the Database Connection 
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) { }
				oResultSet = null;
			}
			if (rsStatement != null) {
				try {
					rsStatement.close();
				} catch (SQLException e) { }
				rsStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) { }
				oConn = null;
			}

		}
		
		// The list is returned after the finally block. An empty list means no accountuser row has
		// that id.
		alReturn = alData;
		
		return alReturn;
		
	}
	 
	 
	
	/**
	 * Eight-filter form: passes capitalize "0", which adds lp.languagepaircode <> 0, so pair code
	 * 0 never appears in this result.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePairList(String languagePairCode, String sourceLanguageCode,
			String targetLanguageCode, String sourceLanguageAbbreviation, String targetLanguageAbbreviation, String sourceLanguageName, 
			String targetLanguageName,String accountNo) throws Exception {
		
		return getLanguagePair(languagePairCode,sourceLanguageCode,targetLanguageCode,sourceLanguageAbbreviation,targetLanguageAbbreviation,sourceLanguageName,targetLanguageName,"0",accountNo) ;
	   
    }	
	
	/**
	 * Lists enabled language pairs with source and target language details. With a non-blank
	 * accountNo, only pairs the account holds through date-valid accountdomain rows are listed.
	 * capitalize selects pair code 0 alone ("true"/"1"), every pair except 0 ("false"/"0"), or no
	 * restriction (anything else). The seven other filters are exact matches bound as text.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePair(String languagePairCode, String sourceLanguageCode,
			String targetLanguageCode, String sourceLanguageAbbreviation, String targetLanguageAbbreviation, String sourceLanguageName, 
			String targetLanguageName,String capitalize,String accountNo) throws Exception, ClassNotFoundException, InstantiationException, IllegalAccessException, IOException{
		ResultSet oResultSet=null;
		 
		String sCommandText = "";
		
		PreparedStatement rsStatement = null; 
		
		ArrayList<HashMap<String, Object>> alReturn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		Connection oConn = null;
		
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			if (!IsEmpty(accountNo))
			{
				
					// distinct collapses the repeated rows that come from an account holding
					// several domains under the same pair.
					sCommandText+= "  select distinct lp.languagepaircode  ,lp.disabled, ";
					sCommandText+="  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, "; 
					sCommandText+="  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
					sCommandText+="  l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
					sCommandText+="  from accountdomain ad ";
					sCommandText+=" inner join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
					sCommandText+=" inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
					sCommandText+=" inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
					sCommandText+=" where lp.disabled=0 and ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
					sCommandText+=" AND ad.accountno = ?";
					
					// "true"/"false" are compared without regard to case, but "1"/"0" must be
					// exact. For example, "TRUE" adds languagepaircode = 0, while " 1" adds
					// nothing.
					if (!IsEmpty(capitalize))
					{
						if (capitalize.toLowerCase().equals("true") || capitalize.equals("1"))
						{
							sCommandText += " and lp.languagepaircode = 0 ";
						}
						else if (capitalize.toLowerCase().equals("false") || capitalize.equals("0"))
						{
							sCommandText += " and lp.languagepaircode <> 0 ";
						}
									
					}  				
					 
					if (!IsEmpty(languagePairCode))
					{
						sCommandText+= " AND lp.languagepaircode = ?";
					}
					if (!IsEmpty(sourceLanguageCode))
					{
						sCommandText+= " AND l1.languagecode = ?";
					}
					if (!IsEmpty(targetLanguageCode))
					{
						sCommandText+= " AND l2.languagecode = ?";
					}		
					if (!IsEmpty(sourceLanguageAbbreviation))
					{
						sCommandText+= " AND l1.languageabbreviation = ?";
					}
					if (!IsEmpty(targetLanguageAbbreviation))
					{
						sCommandText+= " AND l2.languageabbreviation = ?";
					}
					if (!IsEmpty(sourceLanguageName))
					{
						sCommandText+= " AND l1.language = ?";
					}
					if (!IsEmpty(targetLanguageName))
					{
						sCommandText+= " AND l2.language = ?";
					}			
				 
			}
			else
			{
				// Without an account, every enabled pair is a candidate and no date window
				// applies.
				sCommandText+= " select distinct lp.languagepaircode languagepaircode,lp.disabled, ";   
				sCommandText+= " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, "; 
				sCommandText+= " l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
				sCommandText+= " l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
				sCommandText+= " from languagepair lp ";
				sCommandText+= " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sCommandText+= " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sCommandText+= " where lp.disabled=0 ";
				
				if (!IsEmpty(capitalize))
				{
					if (capitalize.toLowerCase().equals("true") || capitalize.equals("1"))
					{
						sCommandText += " and lp.languagepaircode = 0 ";
					}
					else if (capitalize.toLowerCase().equals("false") || capitalize.equals("0"))
					{
						sCommandText += " and lp.languagepaircode <> 0 ";
					}
								
				}  		
			
			 
				if (!IsEmpty(languagePairCode))
				{
					sCommandText+= " AND lp.languagepaircode = ?";
				}
				if (!IsEmpty(sourceLanguageCode))
				{
					sCommandText+= " AND l1.languagecode = ?";
				}
				if (!IsEmpty(targetLanguageCode))
				{
					sCommandText+= " AND l2.languagecode = ?";
				}
		
				
				if (!IsEmpty(sourceLanguageAbbreviation))
				{
					sCommandText+= " AND l1.languageabbreviation = ?";
				}
				if (!IsEmpty(targetLanguageAbbreviation))
				{
					sCommandText+= " AND l2.languageabbreviation = ?";
				}
				if (!IsEmpty(sourceLanguageName))
				{
					sCommandText+= " AND l1.language = ?";
				}
				if (!IsEmpty(targetLanguageName))
				{
					sCommandText+= " AND l2.language = ?";
				}
			
				
			}
			
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p =1;
			// accountNo is bound first, then the filters in the order of their append checks. That
			// order is the same in both branches, so one binding block serves both.
			if (!IsEmpty(accountNo))
			{
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(languagePairCode))
			{
				rsStatement.setString(p++, db.getValue2(languagePairCode));
			}
			if (!IsEmpty(sourceLanguageCode))
			{
				rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
			}
			if (!IsEmpty(targetLanguageCode))
			{
				rsStatement.setString(p++, db.getValue2(targetLanguageCode));
			}
			if (!IsEmpty(sourceLanguageAbbreviation))
			{
				rsStatement.setString(p++, db.getValue2(sourceLanguageAbbreviation));
			}
			if (!IsEmpty(targetLanguageAbbreviation))
			{
				rsStatement.setString(p++, db.getValue2(targetLanguageAbbreviation));
			}
			if (!IsEmpty(sourceLanguageName))
			{
				rsStatement.setString(p++, db.getValue2(sourceLanguageName));
			}	
			if (!IsEmpty(targetLanguageName))
			{
				rsStatement.setString(p++, db.getValue2(targetLanguageName));
			}	  
			 
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	           for(int i=1; i<=columns; ++i) {        	   
	        	     oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));	        		    
	           }
	            alData.add(oRow);  
	        }	
			alReturn = alData;
			
			//Close the Database Connection 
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

			return alReturn;
		}

			catch (Exception ex) {
			
			ex = db.writeError(ex);
			throw ex;
		} 
		finally {
			//Close the Database Connection 
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) { }
				oResultSet = null;
			}
			if (rsStatement != null) {
				try {
					rsStatement.close();
				} catch (SQLException e) { }
				rsStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) { }
				oConn = null;
			}

		}
		
	}

@SuppressWarnings("ALL")

    public ArrayList<HashMap<String, Object>> getLanguagePairList(String languagePairCode, String sourceLanguageCode, String targetLanguageCode, String languagePair, String disabled, Boolean admin, String capitalize, String accountNo, String startRowIndex, String endRowIndex, String orderBy, String sortType) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;

        String sCommandText = "";

        ArrayList alData = new ArrayList();

        // Stored in the shared oConn field and opened before the try, so a connect failure is
        // thrown without db.writeError.
        oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);

        try {
            if (!IsEmpty(accountNo)) {
                sCommandText += " select distinct lp.languagepaircode languagepaircode,lp.disabled, ";
                sCommandText += " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
                // ifnull stops a null abbreviation from turning the whole concat into null. A
                // language with no abbreviation shows as "English()".
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')') sourcelanguage, ";
                sCommandText += " concat(l2.language,'(',ifnull(l2.languageabbreviation,''),')') targetlanguage, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') languagepair, ";
                sCommandText += " lp.sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
                sCommandText += " lp.targetlanguagecode, l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
                sCommandText += " from accountdomain ad ";
                sCommandText += " inner join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
                sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
                sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

                sCommandText += " where 1=1 ";

                if (!IsEmpty(capitalize)) {
                    if (capitalize.toLowerCase().equals("true") || capitalize.equals("1")) {
                        sCommandText += " and lp.languagepaircode = 0 ";
                    } else {
                        if (capitalize.toLowerCase().equals("false") || capitalize.equals("0")) {
                            sCommandText += " and lp.languagepaircode <> 0 ";

                        }
                    }
                }
                // admin false forces lp.disabled=0 and ignores disabled. admin true adds a
                // disabled placeholder only when disabled is non-blank.
                if (!admin)
                    sCommandText += " AND lp.disabled=0 ";
                else {
                    // Placeholders are appended in a fixed order: disabled, accountNo,
                    // languagePairCode, source, target, languagePair, then the two limit values.
                    // The binding block from line 138 must follow the same order.
                    if (!IsEmpty(disabled))
                        sCommandText += " AND lp.disabled=?";
                }

                if (!IsEmpty(accountNo))
                    sCommandText += " AND ad.accountno = ?";
                if (!IsEmpty(languagePairCode))
                    sCommandText += " AND lp.languagepaircode = ?";
                if (!IsEmpty(sourceLanguageCode))
                    sCommandText += " AND l1.languagecode = ?";
                if (!IsEmpty(targetLanguageCode))
                    sCommandText += " AND l2.languagecode = ?";
                // languagePair is matched with LIKE against "code-Source(SRC)-Target(TGT)" and
                // wrapped in % when bound. For example, "7-English(EN)-French(FR)" contains
                // "English", so languagePair "English" matches pair 7.
                if (!IsEmpty(languagePair))
                    sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ? ) ";
            } else {
                // The left outer joins keep pairs whose creator or updater id has no accountuser
                // row; those names come back null.
                sCommandText += " select distinct lp.languagepaircode  ,lp.disabled, ";
                sCommandText += " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')') sourcelanguage, ";
                sCommandText += " concat(l2.language,'(',ifnull(l2.languageabbreviation,''),')') targetlanguage, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') languagepair, ";
                sCommandText += " lp.sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
                sCommandText += " lp.targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
                sCommandText += " , lp.createdby, cu.username createdbyname, lp.createddate, lp.updatedby, uu.username updatedbyname, lp.updateddate ";

                sCommandText += " from languagepair lp ";
                sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode   ";
                sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

                sCommandText += " left outer join accountuser cu on cu.id = lp.createdby";
                sCommandText += " left outer join accountuser uu on uu.id = lp.updatedby";


                sCommandText += " where 1=1 ";

                if (!IsEmpty(capitalize)) {
                    if (capitalize.toLowerCase().equals("true") || capitalize.equals("1")) {
                        sCommandText += " and lp.languagepaircode = 0 ";
                    } else {
                        if (capitalize.toLowerCase().equals("false") || capitalize.equals("0")) {
                            sCommandText += " and lp.languagepaircode <> 0 ";

                        }
                    }
                }

                if (!admin)
                    sCommandText += " AND lp.disabled=0 ";
                else {
                    if (!IsEmpty(disabled))
                        sCommandText += " AND lp.disabled=?";
                }


                if (!IsEmpty(languagePairCode))
                    sCommandText += " AND lp.languagepaircode = ?";
                if (!IsEmpty(sourceLanguageCode))
                    sCommandText += " AND l1.languagecode = ?";
                if (!IsEmpty(targetLanguageCode))
                    sCommandText += " AND l2.languagecode = ?";
                if (!IsEmpty(languagePair))
                    sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ? ) ";
            }
            // The sort column passes through sqlOrderColumn, which throws IllegalArgumentException
            // for anything but a plain or dotted name; without orderBy the sort is by
            // languagepaircode. Without sortType the direction is asc. An unrecognised sortType
            // becomes "", so the database default direction applies.
            if (!IsEmpty(orderBy)) {
                sCommandText += " order by " + sqlOrderColumn(orderBy);
            } else {
                sCommandText += " order by languagepaircode";
            }
            if (!IsEmpty(sortType)) {
                sCommandText += " " + sqlSortDirection(sortType);
            } else {
                sCommandText += " asc";
            }

            // Paging needs both indexes non-blank. In the MySQL form LIMIT offset, count,
            // startRowIndex is the number of rows skipped and endRowIndex the number returned:
            // "20" and "10" give up to ten rows after the first twenty. Non-numeric values throw
            // NumberFormatException when bound.
            if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {

                sCommandText += " limit ?, ? ";
            }
            sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);
            int p = 1;
            // The disabled value is bound only for admin callers, and only when db.isBoolean
            // accepts it.
            if (admin) {
                if (db.isBoolean(disabled)) {
                    rsStatement.setBoolean(p++, db.getBoolean(disabled));
                }
            }

            if (!IsEmpty(accountNo))
                rsStatement.setString(p++, db.getValue2(accountNo));
            if (!IsEmpty(languagePairCode))
                rsStatement.setString(p++, db.getValue2(languagePairCode));
            if (!IsEmpty(sourceLanguageCode))
                rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            if (!IsEmpty(targetLanguageCode))
                rsStatement.setString(p++, db.getValue2(targetLanguageCode));
            // % is added on both sides for a contains match. Any % or _ typed by the caller keeps
            // its LIKE meaning.
            if (!IsEmpty(languagePair))
                rsStatement.setString(p++, "%" + languagePair + "%");


            if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {
                rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
                rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
            }
            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            while (oResultSet.next()) {
                HashMap oRow = new HashMap();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        } finally {
            // enforce closing of DB resources
            if (oResultSet != null)
                oResultSet.close();
            if (oConn != null)
                oConn.close();
            if (rsStatement != null)
                rsStatement.close();
        }
        return alData;
    }

    /**
     * Counts by running the same list query with blank row indexes, so no LIMIT applies, and
     * returning the number of rows fetched. orderBy still passes through sqlOrderColumn, so an
     * invalid sort column makes the count throw too.
     */
    public int getLanguagePairListTotal(String languagePairCode, String sourceLanguageCode, String targetLanguageCode, String languagePair, String disabled, Boolean admin, String capitalize, String accountNo, String orderBy, String sortType) throws Exception {
        ArrayList<HashMap<String, Object>> languagepairs = this.getLanguagePairList(languagePairCode, sourceLanguageCode, targetLanguageCode, languagePair, disabled, admin, capitalize, accountNo, "", "", orderBy, sortType);
        return languagepairs.size();
    }

    /**
     * Adds a language pair after checking that neither its code nor its source/target combination
     * exists yet. createdby and updatedby both get accountUserId, and both dates get now().
     * disabled is unboxed by setBoolean, so it must not be null.
     */
    public void insertLanguagePair(String code, String sourceLanguageCode, String targetLanguageCode, Boolean disabled, String accountUserId) throws Exception {
        boolean bPass = false;
        String sCommandText = "";
        PreparedStatement rsStatement = null;

        try {
            // check duplicate first
            if (checkLanguagePairExist(code, sourceLanguageCode, targetLanguageCode, "add", "")) {
                // bPass marks the exception as a validation result, so the catch block rethrows it
                // without db.writeError. Any other failure is passed through writeError.
                bPass = true;
                throw new Exception("LanguagePair already exists.");
            }

            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = "insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled, createddate, createdby, updateddate, updatedby) ";
            sCommandText += " values (?,?,?,?,now(),?,now(),?) ";

            sCommandText = db.prepareQuery(sCommandText);

            rsStatement = oConn.prepareStatement(sCommandText);

            // Values here are bound directly, without the db.getValue2 step that
            // updateLanguagePair applies.
            rsStatement.setString(1, code);
            rsStatement.setString(2, sourceLanguageCode);
            rsStatement.setString(3, targetLanguageCode);
            rsStatement.setBoolean(4, disabled);
            rsStatement.setString(5, accountUserId);
            rsStatement.setString(6, accountUserId);

            rsStatement.executeUpdate();
        } catch (Exception e) {
            // write the error
            if (!bPass) {
                e = db.writeError(e);
            }
            throw e;
        } finally {
            if (oConn != null) {
                oConn.close();
            }
            if (rsStatement != null) {
                rsStatement.close();
            }
        }
    }

    /**
     * Updates the pair found by its current code and can rename it to newCode. languagepaircode is
     * always set: to newCode when given, otherwise to code itself, which leaves it unchanged.
     * Source, target and disabled are written only when supplied.
     */
    public void updateLanguagePair(String code, String newCode, String sourceLanguageCode, String targetLanguageCode, Boolean disabled, String accountUserId) throws Exception {
        String sCommandText = "";
        PreparedStatement rsStatement = null;

        boolean bPass = false;

        try {
            // In edit mode the check ignores the row being edited and looks for another pair that
            // already uses newCode or the same source/target combination.
            if (checkLanguagePairExist(code, sourceLanguageCode, targetLanguageCode, "edit", newCode)) {
                bPass = true;
                throw new Exception("LanguagePair already exists.");
            }
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = "update languagepair ";
            sCommandText += " set updateddate=now() ";
            sCommandText += ", updatedby=?";
            // Both branches append the same text; only the value bound below differs. Example:
            // code "5" with newCode "7" binds 7 here and 5 in the WHERE clause, renaming pair 5 to
            // 7.
            if (!IsEmpty(newCode)) {
                sCommandText += ", languagepaircode=?";
            } else {
                sCommandText += ", languagepaircode=?";
            }

            if (!IsEmpty(sourceLanguageCode)) {
                sCommandText += ", sourcelanguagecode=?";
            }
            if (!IsEmpty(targetLanguageCode)) {
                sCommandText += ", targetlanguagecode=?";
            }
            // IsEmpty tests a Boolean through its toString, so only null skips the column, and
            // false still writes disabled=0.
            if (!IsEmpty(disabled)) {
                sCommandText += ", disabled=?";
            }

            sCommandText += " where languagepaircode=?";

            sCommandText = db.prepareQuery(sCommandText);

            rsStatement = oConn.prepareStatement(sCommandText);

            // Binding order: updater, new or current code, optional source, target and disabled,
            // then the current code for the WHERE clause.
            int p = 1;
            rsStatement.setString(p++, db.getValue2(accountUserId));
            if (!IsEmpty(newCode)) {
                rsStatement.setString(p++, db.getValue2(newCode));
            } else {
                rsStatement.setString(p++, db.getValue2(code));
            }

            if (!IsEmpty(sourceLanguageCode)) {
                rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            }
            if (!IsEmpty(targetLanguageCode)) {
                rsStatement.setString(p++, db.getValue2(targetLanguageCode));
            }
            if (!IsEmpty(disabled)) {
                rsStatement.setBoolean(p++, disabled);
            }
            rsStatement.setString(p++, db.getValue2(code));

            rsStatement.executeUpdate();
        } catch (Exception e) {
            // write the error
            if (!bPass) {
                e = db.writeError(e);
            }
            throw e;
        } finally {
            if (oConn != null) {
                oConn.close();
            }
            if (rsStatement != null) {
                rsStatement.close();
            }
        }
    }

    /**
     * Returns true when a conflicting languagepair row exists. For "add", any row with the same
     * code or the same source and target codes conflicts. For "edit", only rows whose code differs
     * from code count; they conflict if they use newCode (when given and different from code) or
     * the same source and target codes.
     */
    public Boolean checkLanguagePairExist(String code, String sourceLanguageCode, String targetLanguageCode, String sType, String newCode) throws Exception {
        Connection con = null;
        Statement stmt = null;

        Boolean bExist = false;
        PreparedStatement rsStatement = null;
        // Stored in the shared oConn field. Callers run this check before they open their own
        // connection there.
        oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);

        try {
            ResultSet oResultSet = null;
            String sCommandText = "";
            ArrayList alData = new ArrayList();

            sCommandText = " select languagepaircode from languagepair ";

            if (sType.equals("add")) {
                sCommandText += " where languagepaircode= ? OR (sourcelanguagecode = ? AND targetlanguagecode = ?) ";
            } else if (sType.equals("edit")) {
                sCommandText += " where languagepaircode <> ? ";
                if (!IsEmpty(newCode) && !code.equals(newCode)) {
                    sCommandText += " and (languagepaircode= ? ";
                    sCommandText += " OR (sourcelanguagecode = ? AND targetlanguagecode = ?)) ";
                } else {
                    sCommandText += " AND (sourcelanguagecode = ? AND targetlanguagecode = ?) ";
                }
            }
            sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);

            int p = 1;
            // code is always the first value. newCode comes second only in the edit case that
            // added its placeholder, and the source and target codes always follow.
            rsStatement.setString(p++, db.getValue2(code));
            if (sType.equals("edit") && !IsEmpty(newCode) && !code.equals(newCode)) {
                rsStatement.setString(p++, db.getValue2(newCode));
            }
            rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            rsStatement.setString(p++, db.getValue2(targetLanguageCode));

            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
            // Any returned row means a conflict; the rows are not inspected.
            if (alData != null && alData.size() > 0) bExist = true;
        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        } finally {
            // enforce closing of DB resources
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
            if (oConn != null)
                oConn.close();
            if (rsStatement != null)
                rsStatement.close();
        }
        return bExist;
    }

    /**
     * Picks the next pair code as the larger of max(languagepaircode)+1 from the table and the
     * counterconfig value stored under languagepaircode, then stores that choice plus one as the
     * counter. Example: highest code 41 and counter 40 give "42", and the counter becomes 43.
     */
    public String getNextLanguagePair() throws Exception {
        String nextCode = "";
        try {
            // An empty sType sends getNextCode to its generic form, SELECT
            // ifnull(max(languagepaircode),0)+1 FROM languagepair, so an empty table gives 1.
            int iNextCode = getNextCode("languagepair", "languagepaircode", "");
            // A missing counter key yields -1, so the table value wins.
            int iNextValue = getCountersConfig("languagepaircode");
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            // String.valueOf of an int is never empty, so this update always runs.
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, "languagepaircode");
            }

        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }

    /**
     * Same scheme for languages, with languagecode as both the column and the counter key.
     * insertLanguage calls this when no code is supplied.
     */
    public String getNextLanguage() throws Exception {
        String nextCode = "";
        try {
            int iNextCode = getNextCode("language", "languagecode", "");
            int iNextValue = getCountersConfig("languagecode");
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, "languagecode");
            }

        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }

    /**
     * Same scheme for domains; sDomainType is both the getNextCode type and the counter key.
     * "domaincodetranslate" and "domaincodecapitalize" count only domains of engine type 0 or 1
     * respectively and skip codes 99000000 to 99999999. Any other value falls back to
     * max(domaincode)+1 over the whole domain table.
     */
    public String getNextDomain(String sDomainType) throws Exception {
        String nextCode = "";
        try {
            int iNextCode = getNextCode("domain", "domaincode", sDomainType);
            int iNextValue = getCountersConfig(sDomainType);
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, sDomainType);
            }
        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }



	/**
	 * Sets the counter stored under key to nextValue plus one, so "42" stores 43; the addition is
	 * done by the database on the bound text. A key with no row updates nothing and raises
	 * nothing.
	 */
	public void updateCounterConfig(String nextValue, String key) throws Exception {
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try {
			sCommandText = "update counterconfig set nextvalue = (? + 1) ";
			sCommandText += "where `key` = ?; ";
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, nextValue);
			rsStatement.setString(2, key);
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (oConn != null) oConn.close();			
			if (rsStatement != null) rsStatement.close();			
		}
	}
	
	
	
	/**
	 * Returns max(languagepaircode)+1 as text without touching counterconfig. When isCapitalize is
	 * false the maximum covers only codes below 800; null or true uses every code. Example: codes
	 * 1 to 45 plus 801 give "46" for false and "802" otherwise.
	 */
	public String getNextLanguagePair(Boolean isCapitalize) throws Exception {
		ResultSet oResultSet = null;
		String nextCode = "";
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try
		{
			// ifnull makes an empty set yield 1; the +1 is applied to the highest code found.
			sCommandText += "SELECT ifnull(max(languagepaircode),0)+1 nextcode FROM languagepair ";
			if(isCapitalize!=null && !(isCapitalize))
				sCommandText += "where languagepaircode<800 ";
			Statement oStatement=oConn.createStatement();
			oResultSet=oStatement.executeQuery(sCommandText);
		    ResultSetMetaData oMeta=oResultSet.getMetaData();
		    int columns=oMeta.getColumnCount();
		    while(oResultSet.next())
		    {
		        HashMap <String, Object> oRow=new HashMap <String,Object >();
		        for(int i=1;i<=columns;i++)
		        {
		            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		        }
		        alData.add(oRow);
		    }
		    // An aggregate without GROUP BY yields one row, so nextCode is normally set. The ""
		    // default remains only if no row comes back.
		    if(alData.size()>0)
		    	nextCode=alData.get(0).get("nextcode").toString();
		}
		catch(Exception e)
		{
			Exception e1= db.writeError(e);
			throw e1;
		}
		finally
		{
			if (oResultSet != null) oResultSet.close();		 
			if (oConn != null) oConn.close();		 
		}
		return nextCode;
	}
	
	/**
	 * Lists languages other than code 0, enabled or not, with exact filters on code, abbreviation
	 * and name and an optional disabled filter. The language column is returned under the label
	 * languagename.
	 */
	public ArrayList <HashMap<String, Object>> getLanguageList(String languageCode, String languageAbbreviation,
			String languageName,String disabled) throws Exception
	{
		 ResultSet oResultSet=null;
		 String sCommandText="";
		 PreparedStatement rsStatement=null;
		 ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		 oConn = DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout (db.connectionTimeout);
		 try
		 {
			 sCommandText += " select languagecode,language languagename,languageabbreviation,disabled ";
			 sCommandText += " from language where languagecode <> 0 ";
             if(!IsEmpty(languageCode))
            	 sCommandText += " AND languagecode = ? ";
             if(!IsEmpty(languageAbbreviation))
            	 sCommandText += " AND languageabbreviation = ? ";
             if(!IsEmpty(languageName))
            	 sCommandText += " AND language = ? ";
             if(!IsEmpty(disabled))
            	 sCommandText += " AND disabled=? ";
             sCommandText = db.prepareQuery(sCommandText);
             rsStatement = oConn.prepareStatement(sCommandText);
 			int p = 1;
 			if(!IsEmpty(languageCode))
 				rsStatement.setString(p++, db.getValue2(languageCode));
 			if(!IsEmpty(languageAbbreviation))
 				rsStatement.setString(p++, db.getValue2(languageAbbreviation));
 			if(!IsEmpty(languageName))
 				rsStatement.setString(p++, db.getValue2(languageName));
 			// The disabled value is bound only when db.isBoolean accepts it.
 			if (db.isBoolean(disabled))
 				rsStatement.setBoolean(p++, db.getBoolean(disabled));
 			oResultSet = rsStatement.executeQuery();
		    ResultSetMetaData oMeta=oResultSet.getMetaData();
		    int columns=oMeta.getColumnCount();
		    while(oResultSet.next())
		    {
		        HashMap <String, Object> oRow=new HashMap <String,Object >();
		        for(int i=1;i<=columns;i++)
		        {
		            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		        }
		        alData.add(oRow);
		    }
		 }
		 catch(Exception e)
		 {
			 Exception e1= db.writeError(e);
			 throw e1;
		 }
		 finally
		 {
		     if (oResultSet != null) oResultSet.close();		 
		     if (oConn != null) oConn.close();		 
	          if (rsStatement != null) rsStatement.close();		 
		 }
		 return alData;
	}
	
	/**
	 * Enabled languages other than code 0, with the same optional exact filters and the same
	 * languagename label as getLanguageList. This method keeps its connection in a local variable
	 * rather than the shared field.
	 */
	public ArrayList <HashMap<String, Object>> getLanguage(String languageCode,String languageAbbreviation,
			String languageName) throws Exception 
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		Connection oConn= null;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout (db.connectionTimeout);
			sCommandText += " select languagecode,language languagename,languageabbreviation,disabled ";
			sCommandText += " from language where disabled=0 and languagecode <> 0 ";
			if(!IsEmpty(languageCode))
           	 sCommandText += " AND languagecode = ? ";
	        if(!IsEmpty(languageAbbreviation))
           	 sCommandText += " AND languageabbreviation = ? ";
	        if(!IsEmpty(languageName))
           	 sCommandText += " AND language = ? ";
	        sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if(!IsEmpty(languageCode))
				rsStatement.setString(p++, db.getValue2(languageCode));
			if(!IsEmpty(languageAbbreviation))
				rsStatement.setString(p++, db.getValue2(languageAbbreviation));
			if(!IsEmpty(languageName))
				rsStatement.setString(p++, db.getValue2(languageName));
			oResultSet = rsStatement.executeQuery();
		    ResultSetMetaData oMeta=oResultSet.getMetaData();
		    int columns=oMeta.getColumnCount();
		    while(oResultSet.next())
		    {
		        HashMap <String, Object> oRow=new HashMap <String,Object >();
		        for(int i=1;i<=columns;i++)
		        {
		            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		        }
		        alData.add(oRow);
		    }
		    if(oResultSet!=null)
		    {
		        oResultSet.close();
		        oResultSet=null;
		    }
		    if(rsStatement!=null)
		    {
		        rsStatement.close();
		        rsStatement=null;
		    }
		    if(oConn != null)
		    {
		        oConn.close();
		        oConn=null;
		    }
		}
		catch(Exception e)
		{
			Exception e1= db.writeError(e);
			throw e1;
		}
		finally
		{
		     if(oResultSet!=null)
		     {
		         try
		         {
		             oResultSet.close();
		         }
		         catch(SQLException e){}
		         oResultSet=null;
		     }
		     if(rsStatement!=null)
		     {
		         try
		         {
		             rsStatement.close();
		         }
		         catch(SQLException e){}
		         rsStatement=null;
		     }
		     if(oConn != null)
		     {
		         try
		         {
		             oConn.close();
		         }
		         catch(SQLException e){}
		         oConn = null;
		     }
		}
		return alData;
	}
	
	/**
	 * Every language row, including code 0 and disabled ones, sorted by name. Here the name keeps
	 * its own label, language, not languagename.
	 */
	public ArrayList <HashMap<String, Object>> getAllLanguage() throws Exception 
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try
		{
			 sCommandText += " select languagecode,language,languageabbreviation,disabled ";
			 sCommandText += " from language ";
			 sCommandText += " order by language asc ";
			 Statement oStatement=oConn.createStatement();
			 oResultSet=oStatement.executeQuery(sCommandText);
			 ResultSetMetaData oMeta=oResultSet.getMetaData();
			 int columns=oMeta.getColumnCount();
			 while(oResultSet.next())
			 {
		         HashMap <String, Object> oRow=new HashMap <String,Object >();
		         for(int i=1;i<=columns;i++)
		         {
		             oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		         }
		         alData.add(oRow);
			 }
		 }
		 catch(Exception e)
		 {
			 Exception e1= db.writeError(e);
			 throw e1;
		 }
		 finally
		 {
			 if (oResultSet != null) oResultSet.close();		 
		     if (oConn != null) oConn.close();		 
		 }
		 return alData;
	}
	
	/**
	 * Paged, sortable language list excluding code 0. Filters are appended as code, abbreviation,
	 * language, disabled and bound in that same order. The order clause is added only when orderBy
	 * is given, so orderOption alone is ignored.
	 */
	public ArrayList <HashMap<String, Object>> getLanguage(String code,String language,String abbreviation,String disabled,String startRowIndex,String endRowIndex,String orderBy,String orderOption) throws Exception 
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try
		{
			sCommandText += " select languagecode,language,languageabbreviation,disabled ";
			sCommandText += " from language ";
			sCommandText += " where 1=1 and languagecode<>0 ";
			if(!IsEmpty(code))
				sCommandText += " AND languagecode = ? ";
			if(!IsEmpty(abbreviation))
				sCommandText += " AND languageabbreviation = ?";
			if(!IsEmpty(language))
				sCommandText += " AND language = ?";
			if(!IsEmpty(disabled))
				sCommandText += " AND disabled = ?";
			if(!IsEmpty(orderBy))
			{
				sCommandText += " order by " + sqlOrderColumn(orderBy) + " ";
				if(!IsEmpty(orderOption))
					sCommandText += " " + sqlSortDirection(orderOption);
			}				
			// Paging follows LIMIT offset, count, as in the pair list; both indexes must be
			// non-blank integers.
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				sCommandText += " limit ?,? ";
			sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText.toString());
			int p = 1;
			if(!IsEmpty(code))
				rsStatement.setString(p++, db.getValue2(code));
			if(!IsEmpty(abbreviation))
				rsStatement.setString(p++, db.getValue2(abbreviation));
			if(!IsEmpty(language))
				rsStatement.setString(p++, db.getValue2(language));
			if (db.isBoolean(disabled))
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
			{
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}
			oResultSet = rsStatement.executeQuery();
		    ResultSetMetaData oMeta=oResultSet.getMetaData();
		    int columns=oMeta.getColumnCount();
		    while(oResultSet.next())
		    {
		        HashMap <String, Object> oRow=new HashMap <String,Object >();
		        for(int i=1;i<=columns;i++)
		        {
		            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		        }
		        alData.add(oRow);
		    }
		}
		catch(Exception e)
		{
			Exception e1= db.writeError(e);
			throw e1;
		}
		finally
		{
		     if (oResultSet != null) oResultSet.close();		 
		     if (oConn != null) oConn.close();		 
		     if (rsStatement != null) rsStatement.close();		 
		}
		return alData;
	}
	
	/**
	 * Like the paged getLanguage, plus codeLanguage, a contains match on the text
	 * "code-Name(ABBR)". Example: code 3, English, EN gives "3-English(EN)", so codeLanguage
	 * "3-Eng" matches.
	 */
	public ArrayList <HashMap<String, Object>> getLanguageList(String code,String language,String abbreviation,String disabled,String codeLanguage,String startRowIndex,String endRowIndex,String orderBy,String orderOption) throws Exception 
	{
		 ResultSet oResultSet=null;
		 String sCommandText="";
		 PreparedStatement rsStatement=null;
		 ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		 oConn = DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout (db.connectionTimeout);
		 try
		 {
			 sCommandText += " select languagecode,language,languageabbreviation,disabled ";
			 sCommandText += " from language ";
			 sCommandText += " where 1=1 and languagecode<>0 ";
			 if(!IsEmpty(code))
				 sCommandText += " AND languagecode = ? ";
			 if(!IsEmpty(abbreviation))
				 sCommandText += " AND languageabbreviation = ? ";
			 if(!IsEmpty(language))
				 sCommandText += " AND language = ? ";
			 if(!IsEmpty(disabled))
				 sCommandText += " AND disabled = ? ";
			 // ifnull keeps languages without an abbreviation searchable: they produce
			 // "3-English()" instead of null.
			 if(!IsEmpty(codeLanguage))
				 sCommandText +=" AND (concat(cast(languagecode as char(10)),'-',language,'(',ifnull(languageabbreviation,''),')') like ?)";
			 if(!IsEmpty(orderBy))
			 {
				 sCommandText += " order by " + sqlOrderColumn(orderBy);
				 if(!IsEmpty(orderOption))
					 sCommandText += " " + sqlSortDirection(orderOption);
			 }	
			 if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				 sCommandText += " limit ?,?";
			 sCommandText = db.prepareQuery(sCommandText);
	         rsStatement = oConn.prepareStatement(sCommandText);
	         int p=1;
	         if(!IsEmpty(code))
	        	 rsStatement.setString(p++,db.getValue2(code));
	         if(!IsEmpty(abbreviation))
	        	 rsStatement.setString(p++, db.getValue2(abbreviation));
	         if(!IsEmpty(language))
	        	 rsStatement.setString(p++,db.getValue2(language));
	         if (db.isBoolean(disabled))
	        	 rsStatement.setBoolean(p++, db.getBoolean(disabled));
	         if(!IsEmpty(codeLanguage))
	        	 rsStatement.setString(p++,"%"+codeLanguage+"%");
	         if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
	         {
	        	 rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
	    		 rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
	         }
	         oResultSet = rsStatement.executeQuery();
			 ResultSetMetaData oMeta=oResultSet.getMetaData();
			 int columns=oMeta.getColumnCount();
			 while(oResultSet.next())
			 {
		         HashMap <String, Object> oRow=new HashMap <String,Object >();
		         for(int i=1;i<=columns;i++)
		         {
		             oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		         }
		         alData.add(oRow);
			 }
		 }
		 catch(Exception e)
		 {
			 Exception e1= db.writeError(e);
			 throw e1;
		 }
		 finally
		 {
			 if (oResultSet != null) oResultSet.close();		 
		     if (oConn != null) oConn.close();		 
		     if (rsStatement != null) rsStatement.close();		 
		 }
		 return alData;
	}
	
	// Builds the statement that sets a counter to one past the highest id in its table.
	private String getCouterConfigCommand(String keyName) {
		String sCommandText = "";

		sCommandText = "update counterconfig set nextvalue = ";
		// Each known key names the table and column whose max()+1 becomes the counter; the two
		// domain keys split domain by enginetype 0 and 1. Example: a highest translateserver id of
		// 17 sets the translateserverid counter to 18. On an empty table max() returns null, so
		// the counter becomes null rather than 1.
		if (keyName.equals("languagecode"))
			sCommandText += "(select max(ifnull(languagecode,0)) + 1 from language) ";
		else if (keyName.equals("accountdomainid"))
			sCommandText += "(select max(ifnull(id,0)) + 1 from accountdomain) ";
		else if (keyName.equals("accountdomaindedicatedid"))
			sCommandText += "(select max(ifnull(id,0)) + 1 from accountdomaindedicated) ";
		else if (keyName.equals("domaincodetranslate"))
			sCommandText += "(select max(ifnull(domaincode,0)) + 1 from domain where enginetype = 0) ";
		else if (keyName.equals("domaincodecapitalize"))
			sCommandText += "(select max(ifnull(domaincode,0)) + 1 from domain where enginetype = 1) ";
		else if (keyName.equals("translateserverid"))
			sCommandText += "(select max(ifnull(id,0)) + 1 from translateserver) ";

		// keyName is written as a quoted literal with single quotes doubled, so a key such as it's
		// becomes 'it''s'.
		sCommandText += "where `key` = '" + keyName.replace("'", "''") + "';";
		
		sCommandText = db.prepareQuery(sCommandText);
		return sCommandText;
	}
	
	/**
	 * Inserts a language, taking the next code from getNextLanguage when code is null or blank.
	 * That call advances the languagecode counter before the existence check and the insert run.
	 * abbreviation is stored upper-cased and must not be null. disabled is true only for "true" in
	 * any case or "1", and must not be null either.
	 */
	public void insertLanguage(String code, String language, String abbreviation, String disabled, String createdby) throws Exception
	{
		 Connection con = null;
		 Statement stmt = null;
		 PreparedStatement rsStatement = null;
	     boolean bPass = false;
	     try
	     {
	    	 if(code==null || code.trim().length() == 0)
				code = getNextLanguage();
	    	// The add check refuses a code or abbreviation already present. It receives the
	    	// abbreviation as passed, before upper-casing.
	    	if (checkLanguageExist(code, language, abbreviation, "add")) {
				bPass = true;
				throw new Exception("Language already exists.");
			}
	    	oConn = DriverManager.getConnection(db.connectionString);
	    	DriverManager.setLoginTimeout (db.connectionTimeout);
			String sql = "";
			sql = "insert into language (languagecode, language, languageabbreviation, disabled, createddate, createdby, updateddate, updatedby) "
					+ " values (?,?,?,?,now(),?,now(),?)";
			sql = db.prepareQuery(sql);
			rsStatement = oConn.prepareStatement(sql);
			rsStatement.setString(1, code);
			rsStatement.setString(2, language);
			rsStatement.setString(3, abbreviation.toUpperCase());
			Boolean bDisable = false;
			if(disabled.toLowerCase().equals("true") || disabled.equals("1")){
				bDisable = true;
			}
			rsStatement.setBoolean(4, bDisable);
			rsStatement.setString(5, createdby);
			rsStatement.setString(6, createdby);
			rsStatement.executeUpdate();			
	    }
		catch(Exception e)
		{
			 Exception e1 = e;
			 if (!bPass) e1 = db.writeError(e1);
			 throw e1;
		}
		finally
		{
	         if (stmt != null) stmt.close();		 
	         if (con != null) con.close();		 
	         if (oConn != null) oConn.close();		 
	         if (rsStatement != null) rsStatement.close();		 
		}
	}


/**
 * Overwrites the name, upper-cased abbreviation, disabled flag and updater of the language with
 * the given code, after checking that no other language uses the abbreviation. An unknown code
 * updates nothing and raises nothing. abbreviation and disabled must not be null.
 */
public void updateLanguage(String code, String language, String abbreviation, String disabled, String updatedby) throws Exception
{

    Connection con = null;
    Statement stmt = null;
    boolean bPass = false;
    PreparedStatement rsStatement = null;
      
    try 
      {     
        if (checkLanguageExist(code, language, abbreviation, "edit")) { bPass = true;  throw new Exception("Language already exists.");}
        oConn = DriverManager.getConnection(db.connectionString);   
        DriverManager.setLoginTimeout(db.connectionTimeout);

        String sql = "";
        sql =  "update language set language=?,languageabbreviation=?, disabled=?,updateddate=now(),updatedby=? where languagecode=? ";
        sql = db.prepareQuery(sql); 
        rsStatement = oConn.prepareStatement(sql);  

        rsStatement.setString(1, language);  
        rsStatement.setString(2, abbreviation.toUpperCase());
        Boolean bDisable = false;
        if(disabled.toLowerCase().equals("true") || disabled.equals("1")) { bDisable = true;}
        rsStatement.setBoolean(3, bDisable);
        rsStatement.setString(4, updatedby);
        rsStatement.setString(5, code);
        rsStatement.executeUpdate();
        
                    
        } 
         catch (Exception e) 
         {
            Exception e1 = e;
             if(bPass == false) {  e1 = db.writeError(e);  }
             throw e1;
         }
         finally 
         {
           if (stmt != null) { stmt.close();} 
           if (con != null) { con.close();} 
           if (oConn != null) { oConn.close();}
           if (rsStatement != null) { rsStatement.close();}
         }
      
}

/**
 * Returns true when a conflicting language exists. For "add", that is a row with the same code or
 * the same abbreviation. For "edit", it is a row with a different code and the same abbreviation.
 * The code and abbreviation are bound as given.
 */
public Boolean checkLanguageExist(String code, String language, String abbreviation, String sType) throws Exception
{
        String driver = db.driver;
        // Loads the driver class named by db.driver before connecting, as the domain, server and
        // account-domain writers also do.
        Class.forName(driver).newInstance();        
        Connection con = null;
        Statement stmt = null;
        ResultSet oResultSet = null;
        String sCommandText = "";
        Boolean bExist = false;
        PreparedStatement rsStatement = null;  
  
        oConn = DriverManager.getConnection(db.connectionString); 
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try 
        {      
                
        	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();
        	HashMap<String, Object> oRow = null;
           
            sCommandText = " select languagecode from language ";
            
            if(sType.equals("add")) {
           	 sCommandText = sCommandText + " where languagecode= ? ";
           	 sCommandText = sCommandText + " OR languageabbreviation = ? ";
            }           
            else if(sType.equals("edit") ) {
           	 sCommandText = sCommandText + " where languagecode <> ? ";
           	 sCommandText = sCommandText + " AND languageabbreviation = ? ";
            }
            
            
            
            sCommandText = db.prepareQuery(sCommandText); 
            rsStatement = oConn.prepareStatement(sCommandText);  
            rsStatement.setString(1, code);
            rsStatement.setString(2, abbreviation);
            oResultSet = rsStatement.executeQuery();          
                   
            ResultSetMetaData oMeta;
            int columns;
            oMeta = oResultSet.getMetaData();
            columns = oMeta.getColumnCount();
            
            while ( oResultSet.next() )
            {
            	oRow = new HashMap<String, Object>();
                
            	for ( int i = 1; i <= columns; ++i )
            		oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                
            	alData.add(oRow);                
            }              

            
            if(alData != null && alData.size() > 0) {  bExist = true; }
            return bExist;
                        
        } 
         catch (Exception e) 
         {
             Exception e1 = db.writeError(e);
             throw e1;
         }
         finally 
         {
           if (stmt != null) { stmt.close();} 
           if (con != null) { con.close();}  
           if (oConn != null) { oConn.close();} 
           if (rsStatement != null) { rsStatement.close();}
         }  
	
}

/**
 * Returns one language with creator and updater usernames, or every language when code is blank.
 * The left joins keep rows whose creator or updater is unknown, with null names.
 */
public ArrayList<HashMap<String, Object>> getLanguageByCode(String code) throws Exception
{
	
	ResultSet oResultSet = null;
	String sCommandText = "";
	PreparedStatement rsStatement = null;  
	oConn = DriverManager.getConnection(db.connectionString); 
	
	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();
	DriverManager.setLoginTimeout(db.connectionTimeout);
		
	try 
	{
		sCommandText = sCommandText + " select l.languagecode,l.language,l.languageabbreviation,l.disabled ";
        sCommandText = sCommandText + " , l.createdby, cu.username createdbyname, l.createddate, l.updatedby, uu.username updatedbyname, l.updateddate ";
        sCommandText = sCommandText + " from language l ";
        sCommandText = sCommandText + " left outer join accountuser cu on cu.id = l.createdby";
        sCommandText = sCommandText + " left outer join accountuser uu on uu.id = l.updatedby";
        
        if(!this.IsEmpty(code) )
        {  sCommandText = sCommandText + " Where l.languagecode = ? ";         
        }
        
        
        sCommandText = db.prepareQuery(sCommandText); 
        rsStatement = oConn.prepareStatement(sCommandText);
        
        if(!this.IsEmpty(code) )
        {   rsStatement.setString(1, code);
        }     
        
		    
		    oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta;
			int columns;
			oMeta = oResultSet.getMetaData();
			columns = oMeta.getColumnCount();				

		    
		    while ( oResultSet.next() )
	        {
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	            
	        	for ( int i = 1; i <= columns; ++i )
	        		oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            
	        	alData.add(oRow);
	        }            
		   
		    return alData;
		} 
		 catch (Exception e) 
		 {
		     Exception e1 = db.writeError(e);
		     throw e1;
		 }
		 finally 
		 {
			if (oResultSet != null) { oResultSet.close();} 
			if (oConn != null) { oConn.close();} 
			if (rsStatement != null) { rsStatement.close();} 
		 }		
}


/**
 * Counts domain rows. -1 is returned only if the count query yields no row.
 */
public int getDomainTotalRows() throws Exception
{
	int nextValue = -1;
	ResultSet oResultSet = null;
	  
	oConn = DriverManager.getConnection(db.connectionString);
	DriverManager.setLoginTimeout(db.connectionTimeout);
		  
		  
	try {
		String sCommandText = "select count(domaincode) total from domain ";
		     
		Statement oStatement = oConn.createStatement();
		oResultSet = oStatement.executeQuery(sCommandText);
		// Read the row count
		if (oResultSet.next())
		{	nextValue = Integer.parseInt(oResultSet.getObject(1).toString()); }

		} 
		 catch (Exception e) 
		 {
		     Exception e1 = db.writeError(e);
		     throw e1;
		 }
		 finally 
		 {
			if (oResultSet != null) { oResultSet.close();} 
			if (oConn != null) { oConn.close();} 
		 }
		
		  return nextValue;

}

/**
 * Exact lookup through the 32-argument getDomain with only code, pair and the two variants set.
 * Passing "" for a variant matches rows whose variant is null or empty, while null adds no variant
 * condition.
 */
public ArrayList<HashMap<String, Object>> getDomainByCode(String code, String languagepaircode, String sourcelanguagevariant,
      String targetlanguagevariant) throws Exception
   {
	
      return getDomain(code, languagepaircode, "", "", "", "", "", "", "", "", "", "",
			"",  "",  "",  "",  "",  "",  "",  "", "", "", "","", "", "", sourcelanguagevariant, targetlanguagevariant, "", "", "", "");
	
}

/**
 * Turns quoted null literals into SQL null: "name='NULL'" becomes "name=null". Only the spellings
 * 'null', 'NULL' and 'Null' are replaced, so 'nUll' stays as text.
 */
public String prepareQuery(String input) {
	
    input = input.replace("'null'", "null");
    input = input.replace("'NULL'", "null");
    input = input.replace("'Null'", "null");
    
    return input;
}




	/**
	 * Searches domains with pair, language, capitalize-domain and user-name details. Names,
	 * description, version, tokenizer versions, classification, site and note are contains
	 * matches; the other fields are exact. Flags are given as "1"/"true" (any case) for true and
	 * any other text for false. Filters are appended and bound in one fixed order, so a new filter
	 * needs an append and a bind at the same position.
	 */
	public ArrayList<HashMap<String,Object>> getDomain(String code, String languagepaircode, String domainname, String domainname2, String domaindesc, String versionno, String enginecategory, 
			String enginetype, String capitalizecode, String minimummemory, String minserver, String maxserver, 
			String serversegmentsize, String truecase, String reorder, String decompound, String eossegment, 
			String sourcetokenizeversion, String targettokenizeversion, String engineclassification, String locationsite, String enginenote, String disabled, String propertybag, String confidencescore,
			String codelanguagepair,
			String sourcelanguagevariant, String targetlanguagevariant,
			String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select d.domaincode,d.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " d.aliasdomaincode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText += " l2.language targetlanguagename,d.domainname,d.domainname2,d.domaindesc,d.versionno, ";
			sCommandText += " d.enginecategory,d.enginetype,d.capitalizecode,dcap.domainname capitalizename,dcap.domainname2 capitalizename2,d.minmemory,d.minserver, ";
			sCommandText += " d.maxserver,d.serversegmentsize,d.truecase,d.reorder,d.decompound,d.eossegmentcount, ";
			sCommandText += " d.sourcetokenizeversion,d.targettokenizeversion,d.engineclassification,d.locationsite,d.enginenote,d.disabled, ";
			sCommandText += " d.classandpropertybag, d.confidencescore ";
			sCommandText += " , d.createdby, cu.username createdbyname, d.createddate, d.updatedby, uu.username updatedbyname, d.updateddate ";
			sCommandText += " , d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " from domain d ";
			sCommandText += " inner join languagepair lp on d.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			// The self join resolves capitalizecode to the names of that capitalize domain, or
			// null when no domain has that code.
			sCommandText += " left outer join domain dcap on d.capitalizecode = dcap.domaincode ";
			sCommandText += " left outer join accountuser cu on cu.id = d.createdby ";
			sCommandText += " left outer join accountuser uu on uu.id = d.updatedby ";
			sCommandText += " where 1=1 ";

			if (!this.IsEmpty(code)) {
				// A code wrapped in % at both ends, such as "%12%", becomes a LIKE filter and is
				// bound as given; any other code must match exactly.
				if (code.startsWith("%") && code.endsWith("%"))
					sCommandText += " AND d.domaincode like ? ";
				else
					sCommandText += " AND d.domaincode=? ";
			}
			if (!this.IsEmpty(languagepaircode))
				sCommandText += " AND d.languagepaircode = ?";

			// Variants have three states: non-blank text matches exactly, "" matches null or
			// empty, and null or whitespace-only text adds nothing.
			if (!this.IsEmpty(sourcelanguagevariant))
				sCommandText += " AND d.sourcelanguagevariant = ?";
			else if (sourcelanguagevariant != null && sourcelanguagevariant.equals(""))
				sCommandText += " AND (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '')";

			if (!this.IsEmpty(targetlanguagevariant))
				sCommandText += " AND d.targetlanguagevariant = ?";
			else if (targetlanguagevariant != null && targetlanguagevariant.equals(""))
				sCommandText += " AND (d.targetlanguagevariant is null or d.targetlanguagevariant = '')";

			if (!this.IsEmpty(domainname))
				sCommandText += " AND d.domainname like ? ";
			if (!this.IsEmpty(domainname2))
				sCommandText += " AND d.domainname2 like ? ";
			if (!this.IsEmpty(domaindesc))
				sCommandText += " AND d.domaindesc like ? ";
			if (!this.IsEmpty(versionno))
				sCommandText += " AND d.versionno like ? ";
			if (!this.IsEmpty(enginecategory))
				sCommandText += " AND d.enginecategory = ?";
			if (!this.IsEmpty(enginetype))
				sCommandText += " AND d.enginetype = ?";
			if (!this.IsEmpty(capitalizecode))
				sCommandText += " AND d.capitalizecode = ?";
			if (!this.IsEmpty(minimummemory))
				sCommandText += " AND d.minmemory = ?";
			if (!this.IsEmpty(minserver))
				sCommandText += " AND d.minserver = ?";
			if (!this.IsEmpty(maxserver))
				sCommandText += " AND d.maxserver = ?";
			if (!this.IsEmpty(serversegmentsize))
				sCommandText += " AND d.serversegmentsize = ?";
			if (!this.IsEmpty(truecase))
				sCommandText += " AND d.truecase = ?";
			if (!this.IsEmpty(reorder))
				sCommandText += " AND d.reorder = ?";
			if (!this.IsEmpty(decompound))
				sCommandText += " AND d.decompound = ?";
			if (!this.IsEmpty(eossegment))
				sCommandText += " AND d.eossegmentcount = ?";

			if (!this.IsEmpty(sourcetokenizeversion))
				sCommandText += " AND d.sourcetokenizeversion like ? ";
			if (!this.IsEmpty(targettokenizeversion))
				sCommandText += " AND d.targettokenizeversion like ? ";
			if (!this.IsEmpty(engineclassification))
				sCommandText += " AND d.engineclassification like ? ";
			if (!this.IsEmpty(locationsite))
				sCommandText += " AND d.locationsite like ? ";
			if (!this.IsEmpty(enginenote))
				sCommandText += " AND d.enginenote like ? ";
			if (!this.IsEmpty(disabled))
				sCommandText += " AND d.disabled = ? ";
			if (!this.IsEmpty(propertybag))
				sCommandText += " AND d.classandpropertybag = ?";
			if (!this.IsEmpty(confidencescore))
				sCommandText += " AND d.confidencescore = ? ";
			if (!this.IsEmpty(codelanguagepair))
				sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ?)";

			if (!this.IsEmpty(orderBy)) {
				// d. is prefixed to the sort column, so orderBy must name a column of domain.
				sCommandText += " order by d." + sqlOrderColumn(orderBy);
				if (!this.IsEmpty(orderOption))
					sCommandText += " " + sqlSortDirection(orderOption);
			}

			if (!this.IsEmpty(startRowIndex) && !this.IsEmpty(endRowIndex))
				sCommandText += " limit ?, ? ";

			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!this.IsEmpty(code))
				if (code.startsWith("%") && code.endsWith("%"))
					rsStatement.setString(p++, db.getValue2(code));
				else
					rsStatement.setString(p++, db.getValue2(code));

			if (!this.IsEmpty(languagepaircode))
				rsStatement.setString(p++, db.getValue2(languagepaircode));

			if (!this.IsEmpty(sourcelanguagevariant))
				rsStatement.setString(p++, db.getValue2(sourcelanguagevariant));

			if (!this.IsEmpty(targetlanguagevariant))
				rsStatement.setString(p++, db.getValue2(targetlanguagevariant));

			if (!this.IsEmpty(domainname))
				rsStatement.setString(p++, "%" + domainname + "%");
			if (!this.IsEmpty(domainname2))
				rsStatement.setString(p++, "%" + domainname2 + "%");
			if (!this.IsEmpty(domaindesc))
				rsStatement.setString(p++, "%" + domaindesc + "%");
			if (!this.IsEmpty(versionno))
				rsStatement.setString(p++, "%" + versionno + "%");
			if (!this.IsEmpty(enginecategory))
				rsStatement.setString(p++, db.getValue2(enginecategory));
			// enginetype, truecase, reorder, decompound and confidencescore are bound as booleans:
			// "1" or "true" in any case gives true, and any other non-blank text gives false.
			if (!this.IsEmpty(enginetype)) {
				Boolean bEnginetype = false;
				if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
					bEnginetype = true;
				rsStatement.setBoolean(p++, bEnginetype);
			}
			if (!this.IsEmpty(capitalizecode))
				rsStatement.setString(p++, db.getValue2(capitalizecode));
			if (!this.IsEmpty(minimummemory))
				rsStatement.setString(p++, db.getValue2(minimummemory));
			if (!this.IsEmpty(minserver))
				rsStatement.setString(p++, db.getValue2(minserver));
			if (!this.IsEmpty(maxserver))
				rsStatement.setString(p++, db.getValue2(maxserver));
			if (!this.IsEmpty(serversegmentsize))
				rsStatement.setString(p++, db.getValue2(serversegmentsize));
			if (!this.IsEmpty(truecase)) {
				Boolean bTruecase = false;
				if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
					bTruecase = true;
				rsStatement.setBoolean(p++, bTruecase);
			}
			if (!this.IsEmpty(reorder)) {
				Boolean bReorder = false;
				if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
					bReorder = true;
				rsStatement.setBoolean(p++, bReorder);
			}
			if (!this.IsEmpty(decompound)) {
				Boolean bDecompound = false;
				if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
					bDecompound = true;
				rsStatement.setBoolean(p++, bDecompound);
			}
			if (!this.IsEmpty(eossegment))
				rsStatement.setString(p++, db.getValue2(eossegment));

			if (!this.IsEmpty(sourcetokenizeversion))
				rsStatement.setString(p++, "%" + sourcetokenizeversion + "%");
			if (!this.IsEmpty(targettokenizeversion))
				rsStatement.setString(p++, "%" + targettokenizeversion + "%");
			if (!this.IsEmpty(engineclassification))
				rsStatement.setString(p++, "%" + engineclassification + "%");
			if (!this.IsEmpty(locationsite))
				rsStatement.setString(p++, "%" + locationsite + "%");
			if (!this.IsEmpty(enginenote))
				rsStatement.setString(p++, "%" + enginenote + "%");
			if (db.isBoolean(disabled))
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			if (!this.IsEmpty(propertybag))
				rsStatement.setString(p++, db.getValue2(propertybag));
			if (!this.IsEmpty(confidencescore)) {
				Boolean bConfidencescore = false;
				if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
					bConfidencescore = true;
				rsStatement.setBoolean(p++, bConfidencescore);
			}
			if (!this.IsEmpty(codelanguagepair))
				rsStatement.setString(p++, "%" + codelanguagepair + "%");

			if (!this.IsEmpty(startRowIndex) && !this.IsEmpty(endRowIndex)) {
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String,Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch (Exception e) {
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * Enabled capitalize domains (enginetype 1, with disabled 0 or null) with pair and language
	 * details, sorted by name. A non-blank languagepaircode restricts them to one pair.
	 */
	public ArrayList<HashMap<String,Object>> getCapitalizeDomain(String languagepaircode) throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select d.domaincode,d.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,d.domainname,d.domainname2, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText += " d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " from domain d ";
			sCommandText += " inner join languagepair lp on d.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

			sCommandText += " where enginetype = 1 and (d.disabled = 0 or d.disabled is null) ";
			if (!this.IsEmpty(languagepaircode)) {
				sCommandText += " and d.languagepaircode = ? ";
			}
			sCommandText += " order by d.domainname ";
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			if (!this.IsEmpty(languagepaircode)) {
				rsStatement.setString(1, languagepaircode);
			}
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String,Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch (Exception e) {
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * Passes true, so pair code 0 is included.
	 */
	public ArrayList<HashMap<String,Object>> getAllLanguagePair() throws Exception {
		return this.getAllLanguagePair(true);
	}



	/**
	 * Paged, sortable pair list with exact filters on code, source and target codes and disabled.
	 * lp. is prefixed to orderBy, so it must name a languagepair column.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePair(String code, String sourcelanguagecode, String targetlanguagecode, String disabled, String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,lp.disabled, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText += " from languagepair lp ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

			sCommandText += " where 1=1 ";

			if (!IsEmpty(code)) {
				sCommandText += " AND lp.languagepaircode = ? ";
			}
			if (!IsEmpty(sourcelanguagecode)) {
				sCommandText += " AND lp.sourcelanguagecode = ? ";
			}
			if (!IsEmpty(targetlanguagecode)) {
				sCommandText += " AND lp.targetlanguagecode = ? ";
			}
			if (!IsEmpty(disabled)) {
				sCommandText += " AND lp.disabled = ?";
			}
			if (!IsEmpty(orderBy)) {
				sCommandText += " order by lp." + sqlOrderColumn(orderBy);
				if (!IsEmpty(orderOption)) {
					sCommandText += " " + sqlSortDirection(orderOption);
				}
			}

			if ((!IsEmpty(startRowIndex)) && (!IsEmpty(endRowIndex))) {
				sCommandText += " limit ?, ? ";
			}
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(code)) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if (!IsEmpty(sourcelanguagecode)) {
				rsStatement.setString(p++, db.getValue2(sourcelanguagecode));
			}
			if (!IsEmpty(targetlanguagecode)) {
				rsStatement.setString(p++, db.getValue2(targetlanguagecode));
			}
			if (db.isBoolean(disabled)) {
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			}
			if ((!IsEmpty(startRowIndex)) && (!IsEmpty(endRowIndex))) {
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}
			
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();
		}
	}

	/**
	 * Every pair regardless of disabled, sorted by source language name. false adds a filter that
	 * drops pair code 0. bGetLPCapitalize must not be null, since it is unboxed.
	 */
	public ArrayList<HashMap<String, Object>> getAllLanguagePair(Boolean bGetLPCapitalize) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);


		try {
			sCommandText += " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,lp.disabled, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText += " from languagepair lp ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			if (!bGetLPCapitalize){
				sCommandText += " where lp.languagepaircode <> 0 ";
			}

			sCommandText += " order by l1.language asc";

			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}

	/**
	 * Delegates with no alias domain code, so aliasdomaincode is stored as null.
	 */
	public void insertDomain(String code, String languagepaircode,
			String domainname, String domaindesc, String versionno,
			String enginecategory, String enginetype, String capitalizecode,
			String minimummemory, String minserver, String maxserver,
			String serversegmentsize, String truecase, String reorder,
			String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String createdby, String domainname2,
			String sourcelanguagevariant, String targetlanguagevariant) throws Exception {
		insertDomain(code, languagepaircode, null, domainname, domaindesc,
				versionno, enginecategory, enginetype, capitalizecode,
				minimummemory, minserver, maxserver, serversegmentsize,
				truecase, reorder, decompound, eossegment,
				sourcetokenizeversion, targettokenizeversion,
				engineclassification, locationsite, enginenote, disabled,
				propertybag, confidencescore, createdby, domainname2,
				sourcelanguagevariant, targetlanguagevariant);
	}

	public void insertDomain(String code, String languagepaircode,
			String aliasdomaincode, String domainname, String domaindesc,
			String versionno, String enginecategory, String enginetype,
			String capitalizecode, String minimummemory, String minserver,
			String maxserver, String serversegmentsize, String truecase,
			String reorder, String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String createdby, String domainname2,
			String sourcelanguagevariant, String targetlanguagevariant) throws Exception {
		// Inserts one domain row. With a missing code it draws the next translate or capitalize
		// code from the counters according to enginetype "0" or "1"; any other enginetype leaves
		// code "0". The row is refused when checkDomainExist reports "exist". enginetype,
		// truecase, reorder, decompound, disabled and confidencescore must not be null, because
		// they are compared as text.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;
		boolean bPass = false;

		PreparedStatement rsStatement = null;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String codeCounter = "0";
			// Only null or "" counts as missing here, so a whitespace-only code is kept as given.
			if (code == null || code.equals("")) {
				if(enginetype.equals("0")){
					codeCounter = getNextDomain("domaincodetranslate");
				}else if(enginetype.equals("1")){
					codeCounter = getNextDomain("domaincodecapitalize");
				}
				
				code = codeCounter;
			}

			// Check domain exist
			if (checkDomainExist(code, languagepaircode, "", sourcelanguagevariant, targetlanguagevariant, "", "", "add", enginetype).equals("exist")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}

			// Capitalize domains without a pair are stored under pair code 0. This runs after the
			// existence check, which for engine type 1 looks at the code only anyway.
			if (enginetype.equals("1")
					&& (languagepaircode == null || languagepaircode.length() == 0))
				languagepaircode = "0";

			String sql = "";
			sql = "insert into domain (domaincode, languagepaircode,";
			sql += "domainname, domaindesc, aliasdomaincode, versionno, enginecategory,";
			sql += "enginetype, capitalizecode, minmemory, minserver,";
			sql += "maxserver, serversegmentsize, truecase, reorder, decompound,";
			sql += "eossegmentcount, sourcetokenizeversion, targettokenizeversion,";
			sql += "engineclassification,locationsite,enginenote, disabled,";
			sql += "classandpropertybag, confidencescore, createddate, createdby, updateddate, updatedby, domainname2, sourcelanguagevariant, targetlanguagevariant) ";

			// The values list follows the column list above. It has four placeholders, then
			// aliasdomaincode and versionno each as a placeholder or a literal null. One
			// placeholder follows for each column up to confidencescore, then the two now() dates
			// with creator and updater, then domainname2 and both variants.
			sql += " values (?,?,?,?";
			if (!IsEmpty(aliasdomaincode))
				sql += ",? ";
			else
				sql += ",null";

			if (!IsEmpty(versionno))
				sql += ",? ";
			else
				sql += ",null";

			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?,?,?,?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// Bindings follow the column order. alias and versionno are bound only when their
			// placeholders exist, so every later value shifts by the number that were skipped.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(code));
			rsStatement.setString(p++, db.getValue2(languagepaircode));
			rsStatement.setString(p++, db.getValue2(domainname));
			rsStatement.setString(p++, db.getValue2(domaindesc));
			if (!IsEmpty(aliasdomaincode))
				rsStatement.setString(p++, db.getValue2(aliasdomaincode));
			if (!IsEmpty(versionno))
				rsStatement.setString(p++, db.getValue2(versionno));
			rsStatement.setString(p++, db.getValue2(enginecategory));

			Boolean bEnginetype = false;
			if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
				bEnginetype = true;

			rsStatement.setBoolean(p++, bEnginetype);
			rsStatement.setString(p++, db.getValue2(capitalizecode));
			rsStatement.setString(p++, db.getValue2(minimummemory));
			rsStatement.setString(p++, db.getValue2(minserver));
			rsStatement.setString(p++, db.getValue2(maxserver));
			rsStatement.setString(p++, db.getValue2(serversegmentsize));

			Boolean bTruecase = false;
			if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
				bTruecase = true;

			rsStatement.setBoolean(p++, bTruecase);

			Boolean bReorder = false;
			if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
				bReorder = true;

			rsStatement.setBoolean(p++, bReorder);

			Boolean bDecompound = false;
			if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
				bDecompound = true;

			rsStatement.setBoolean(p++, bDecompound);
			rsStatement.setString(p++, db.getValue2(eossegment));
			rsStatement.setString(p++, db.getValue2(sourcetokenizeversion));
			rsStatement.setString(p++, db.getValue2(targettokenizeversion));
			rsStatement.setString(p++, db.getValue2(engineclassification));
			rsStatement.setString(p++, db.getValue2(locationsite));
			rsStatement.setString(p++, db.getValue2(enginenote));

			Boolean bDisabled = false;
			if (disabled.equals("1") || disabled.toLowerCase().equals("true"))
				bDisabled = true;

			rsStatement.setBoolean(p++, bDisabled);
			rsStatement.setString(p++, db.getValue2(propertybag));

			Boolean bConfidencescore = false;
			if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
				bConfidencescore = true;

			rsStatement.setBoolean(p++, bConfidencescore);
			rsStatement.setString(p++, db.getValue2(createdby));
			rsStatement.setString(p++, db.getValue2(createdby));
			rsStatement.setString(p++, db.getValue2(domainname2));
			rsStatement.setString(p++, db.getValue2(sourcelanguagevariant));
			rsStatement.setString(p++, db.getValue2(targetlanguagevariant));


			rsStatement.executeUpdate();
		} catch (Exception e) {
			if (!bPass)
				e = db.writeError(e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * Delegates with no alias domain code, so the update sets aliasdomaincode to null.
	 */
	public void updateDomain(String domaincode, String languagepaircodenew,
			String domainname, String domaindesc, String versionno,
			String enginecategory, String enginetype, String capitalizecode,
			String minimummemory, String minserver, String maxserver,
			String serversegmentsize, String truecase, String reorder,
			String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String updatedby,
			String languagepaircode, String domainname2, String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew)
			throws Exception {
		updateDomain(domaincode, languagepaircodenew, null, domainname,
				domaindesc, versionno, enginecategory, enginetype,
				capitalizecode, minimummemory, minserver, maxserver,
				serversegmentsize, truecase, reorder, decompound, eossegment,
				sourcetokenizeversion, targettokenizeversion,
				engineclassification, locationsite, enginenote, disabled,
				propertybag, confidencescore, updatedby, languagepaircode, domainname2, sourcelanguagevariant, targetlanguagevariant, sourcelanguagevariantnew, targetlanguagevariantnew);
	}


	
	
	/**
	 * Update domain.
	 * 
	 * @param domaincode
	 * @param languagepaircodenew
	 * @param aliasdomaincode
	 * @param domainname
	 * @param domaindesc
	 * @param versionno
	 * @param enginecategory
	 * @param enginetype
	 * @param capitalizecode
	 * @param minimummemory
	 * @param minserver
	 * @param maxserver
	 * @param serversegmentsize
	 * @param truecase
	 * @param reorder
	 * @param decompound
	 * @param eossegment
	 * @param sourcetokenizeversion
	 * @param targettokenizeversion
	 * @param engineclassification
	 * @param locationsite
	 * @param enginenote
	 * @param disabled
	 * @param propertybag
	 * @param confidencescore
	 * @param updatedby
	 * @param languagepaircode
	 * @param domainname2
	 * @throws Exception
	 */
	public void updateDomain(String domaincode, String languagepaircodenew, String aliasdomaincode, String domainname, String domaindesc, 
			String versionno, String enginecategory, String enginetype, String capitalizecode, String minimummemory, String minserver, 
			String maxserver, String serversegmentsize, String truecase, String reorder, String decompound, String eossegment, 
			String sourcetokenizeversion, String targettokenizeversion, String engineclassification, String locationsite, String enginenote, 
			String disabled, String propertybag, String confidencescore, String updatedby, String languagepaircode, String domainname2, 
			String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew)
		throws Exception {

		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;
		boolean bPass = false;
		PreparedStatement rsStatement = null;

		try {
			con = DriverManager.getConnection(this.db.connectionString);
			stmt = con.createStatement();
			String sExist = "";
			
			// Capitalize domains (enginetype "1") skip the duplicate check, and both the old pair
			// used in the WHERE clause and the new pair are forced to "0". Translate domains
			// (enginetype "0") ask checkDomainExist in edit mode. Any other enginetype leaves
			// sExist as "" and updates without a check.
			if (enginetype.equals("1")) {
				sExist = "false";
				languagepaircode = "0";
				languagepaircodenew = "0";
			} else if (enginetype.equals("0")) {
				sExist = this.checkDomainExist(domaincode, languagepaircode, languagepaircodenew, sourcelanguagevariant, targetlanguagevariant, sourcelanguagevariantnew, targetlanguagevariantnew, "edit", enginetype);
			}
			
			// "exist" means the requested key is held by another row; bPass makes the exception
			// skip db.writeError.
			if (sExist.equals("exist")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}
			
			String sql = "";

			// "true" means the key stays as it is, so pair and variants are left out of the SET
			// list. Otherwise the new pair is written, and each new variant is either written or
			// cleared to ''.
			if (sExist.equals("true")) {
				sql = "update domain set ";				
			} else {
				sql = "update domain set languagepaircode=?,";				
				if (!this.IsEmpty(sourcelanguagevariantnew)) {
					sql += " sourcelanguagevariant=?,";
				} else {
					sql += " sourcelanguagevariant='',";
				}
				if (!this.IsEmpty(targetlanguagevariantnew)) {
					sql += " targetlanguagevariant=?,";
				} else {
					sql += " targetlanguagevariant='',";
				}
			}
			
			sql += "domainname=?,domaindesc=? ";
			
			if (!this.IsEmpty(aliasdomaincode)) {
				sql += ",aliasdomaincode=? ";
			} else {
				sql += ",aliasdomaincode=null";
			}
			if (!this.IsEmpty(versionno)) {
				sql += ",versionno=? ";
			} else {
				sql += ",versionno=null";
			}
			
			sql += ",enginecategory=?,enginetype=?,capitalizecode=?,minmemory=?,minserver=?,maxserver=?,serversegmentsize=?,truecase=?,reorder=?,decompound=?,eossegmentcount=?,sourcetokenizeversion=?,targettokenizeversion=?,engineclassification=?,locationsite=?,enginenote=?,disabled=?,classandpropertybag=?,confidencescore=?,updateddate=now(),updatedby=?,domainname2=? ";

			// The row is found by its old key: code, old pair and old variants, where a blank old
			// variant matches null or empty. If two rows share code and pair, only the one whose
			// variants match changes.
			sql += " where domaincode=? ";
			sql += " and languagepaircode=? ";

			if (!this.IsEmpty(sourcelanguagevariant)) {
				sql += " and sourcelanguagevariant=? ";
			} else {
				sql += " and (sourcelanguagevariant is null or sourcelanguagevariant='') ";
			}
			if (!this.IsEmpty(targetlanguagevariant)) {
				sql += " and targetlanguagevariant=? ";
			} else {
				sql += " and (targetlanguagevariant is null or targetlanguagevariant='') ";
			}

			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// Bindings follow the SET list. The new pair and any non-blank new variants come
			// first, only when the key changes. The old code, pair and non-blank old variants
			// close the list; blank old variants need no value because their tests use literals.
			int p = 1;
			if (!sExist.equals("true")) {
				rsStatement.setString(p++, this.db.getValue2(languagepaircodenew));
				if (!this.IsEmpty(sourcelanguagevariantnew)) {
					rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariantnew));
				} 
				if (!this.IsEmpty(targetlanguagevariantnew)) {
					rsStatement.setString(p++, this.db.getValue2(targetlanguagevariantnew));
				} 
			}
			rsStatement.setString(p++, this.db.getValue2(domainname));
			rsStatement.setString(p++, this.db.getValue2(domaindesc));
			if (!this.IsEmpty(aliasdomaincode)) {
				rsStatement.setString(p++, this.db.getValue2(aliasdomaincode));
			}
			if (!this.IsEmpty(versionno)) {
				rsStatement.setString(p++, this.db.getValue2(versionno));
			}
			rsStatement.setString(p++, this.db.getValue2(enginecategory));
			Boolean bEnginetype = false;
			if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
				bEnginetype = true;
			rsStatement.setBoolean(p++, bEnginetype);
			rsStatement.setString(p++, this.db.getValue2(capitalizecode));
			rsStatement.setString(p++, this.db.getValue2(minimummemory));
			rsStatement.setString(p++, this.db.getValue2(minserver));
			rsStatement.setString(p++, this.db.getValue2(maxserver));
			rsStatement.setString(p++, this.db.getValue2(serversegmentsize));
			Boolean bTruecase = false;
			 if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
				 bTruecase = true;
			 rsStatement.setBoolean(p++, bTruecase);
			 Boolean bReorder = false;
			 if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
				 bReorder = true;
			 rsStatement.setBoolean(p++, bReorder);
			 Boolean bDecompound = false;
			 if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
				bDecompound = true;
			 rsStatement.setBoolean(p++, bDecompound);
			 rsStatement.setString(p++, this.db.getValue2(eossegment));
			 rsStatement.setString(p++, this.db.getValue2(sourcetokenizeversion));
			 rsStatement.setString(p++, this.db.getValue2(targettokenizeversion));
			 rsStatement.setString(p++, this.db.getValue2(engineclassification));
			 rsStatement.setString(p++, this.db.getValue2(locationsite));
			 rsStatement.setString(p++, this.db.getValue2(enginenote));
			 Boolean bDisabled = false;
			 if (disabled.equals("1") || disabled.toLowerCase().equals("true"))
				 bDisabled = true;
			 rsStatement.setBoolean(p++, bDisabled);
			 rsStatement.setString(p++, this.db.getValue2(propertybag));
			 Boolean bConfidencescore = false;
			 if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
				 bConfidencescore = true;
			 rsStatement.setBoolean(p++, bConfidencescore);
			 rsStatement.setString(p++, this.db.getValue2(updatedby));
			 rsStatement.setString(p++, this.db.getValue2(domainname2));
			 rsStatement.setString(p++, this.db.getValue2(domaincode));
			 rsStatement.setString(p++, this.db.getValue2(languagepaircode));
			 if (!this.IsEmpty(sourcelanguagevariant)) {
				 rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariant));
			 }
			 if (!this.IsEmpty(targetlanguagevariant)) {
				 rsStatement.setString(p++, this.db.getValue2(targetlanguagevariant));
			 }

			 rsStatement.executeUpdate();

		} catch (Exception e) {
			if (!bPass) {
				e = this.db.writeError(e);
			}
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}

	}
	
	/**
	 * Check domain exist.
	 * 
	 * @param domaincode
	 * @param languagepaircode
	 * @param languagepaircodenew
	 * @param sType
	 * @return
	 * @throws Exception
	 */
	public String checkDomainExist(String domaincode, String languagepaircode, String languagepaircodenew, String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew, String sType, String enginetype)
		throws Exception {
		Class.forName(this.db.driver).newInstance();
		
		Connection con = null;
		Statement stmt = null;
		// Three outcomes: "exist" means a conflicting row. "true", in edit mode only, means a row
		// already has exactly the old and unchanged key. "false" means no conflict, which includes
		// a key change onto a free combination.
		String sExist = "false";
		PreparedStatement rsStatement = null;
		
		try {
			
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);
			ResultSet oResultSet = null;
			String sCommandText = "";
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

			sCommandText = " select domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant from domain ";
			// In add mode a translate domain (enginetype "0") conflicts only on the same code,
			// pair and variants, with a blank variant matching null or empty; a blank
			// languagepaircode adds no pair test. Any other enginetype, null included, conflicts
			// on the code alone.
			if (sType.equals("add")) {
				sCommandText += " where domaincode= ? ";
				if (enginetype != null && enginetype.equals("0")) {
					if (!this.IsEmpty(languagepaircode)) {
						sCommandText += " and languagepaircode= ? ";
					}
					if (!this.IsEmpty(sourcelanguagevariant)) {
						sCommandText += " and sourcelanguagevariant= ? ";
					} else {
						sCommandText += " and (sourcelanguagevariant is null or sourcelanguagevariant= '') ";
					}
					if (!this.IsEmpty(targetlanguagevariant)) {
						sCommandText += " and targetlanguagevariant= ? ";
					} else {
						sCommandText += " and (targetlanguagevariant is null or targetlanguagevariant= '') ";
					}
				}
			} else if (sType.equals("edit")) {
				// Edit mode fetches every row with the code, and the decision is made in the loop
				// below.
				sCommandText += " where domaincode = ?";
			}

			sCommandText = this.db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);
			
			int p = 1;
			rsStatement.setString(p++, this.db.getValue2(domaincode));
			if (sType.equals("add")) {
				if (enginetype != null && enginetype.equals("0")) {
					if (!this.IsEmpty(languagepaircode)) {
						rsStatement.setString(p++, this.db.getValue2(languagepaircode));
					}
					if (!this.IsEmpty(sourcelanguagevariant)) {
						rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariant));
					}
					if (!this.IsEmpty(targetlanguagevariant)) {
						rsStatement.setString(p++, this.db.getValue2(targetlanguagevariant));
					}
					
				}
			}
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (alData != null && alData.size() > 0) {
				if (sType.equals("add")) {
					sExist = "exist";
				} else {
					// Row values come through getHashMapValue, so a null column compares as "".
					// Rows are tested in order: an unchanged key sets "true" and the loop goes on,
					// while a row already holding the requested key sets "exist" and stops it.
					String sLP = "";
					String sSLanguageVariant = "";
					String sTLanguageVariant = "";
					sExist = "false";
					for (int r=0; r<alData.size(); r++) {
						sLP = this.getHashMapValue(alData.get(r), "languagepaircode");
						sSLanguageVariant = this.getHashMapValue(alData.get(r), "sourcelanguagevariant");
						sTLanguageVariant = this.getHashMapValue(alData.get(r), "targetlanguagevariant");
						// Example: rows (5, pair 10, "", "") and (5, pair 10, "US", ""). Editing
						// pair 10 to 10 and the source variant "" to "US" makes the first row
						// match no test. The second row matches the first "exist" test, so the
						// edit is refused.
						if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
							sSLanguageVariant.equals(sourcelanguagevariant) && sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
							sTLanguageVariant.equals(targetlanguagevariant) && targetlanguagevariant.equals(targetlanguagevariantnew)) {
							sExist = "true";
						} else {
							// The first three tests catch a variant change, with the pair
							// unchanged, onto variants another row already has. The last catches a
							// pair change onto a pair and variants another row already has.
							if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && !sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && !targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && !sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && !targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircodenew) && !languagepaircode.equals(languagepaircodenew)
									&& sSLanguageVariant.equals(sourcelanguagevariantnew)
									&& sTLanguageVariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} 

						}
					}
				}
			}

		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}
		
		return sExist;
	}
	
	/**
	 * Gets data from the specified hash map object.
	 * 
	 * @param hashMapObject
	 * @param columnName
	 * @return
	 */
	private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
		// Returns "" for a null map or a missing or null value, so checkDomainExist treats a NULL
		// column as an empty string. Other values go through toString, so an Integer pair code 10
		// becomes "10".
		if (hashMapObject != null) {
			if (hashMapObject.get(columnName) != null)
				return hashMapObject.get(columnName).toString();
		}
		
		return "";
	}

	/**
	 * Retrieves the number of all Translate Servers.
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getTranslateServerTotalRows()
		throws Exception {
		// Counts translateserver rows. -1 is returned only if the count query yields no row.
		int nextValue = -1;
		ResultSet oResultSet = null;
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			String sCommandText = "select count(id) total from translateserver ";
			Statement oStatement = this.oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			if (oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(1).toString());
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (this.oConn != null)
				this.oConn.close();
		}

		return nextValue;
    }
	
	/**
	 * Retrieves a Translate Server given the id.
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getTranslateServerById(String id) 
		throws Exception {
		// Every filter except id is "", which IsEmpty and the servertype test treat as absent, and
		// no LIMIT is added. The default order by serverip, translationport and managementport
		// applies with no explicit direction.
		return this.getTranslateServer(id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}
	
	/**
	 * Retrieves Translate Server records for the given engine type, ordered by server ip.
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getTranslateServerByEngineType(String enginetype) 
		throws Exception {
		
		// enginetype "0" reads RMServerName from the ResourceManager lookup; any other value reads
		// it from ResourceManagerCapitalize. enginetype must not be null. The value becomes
		// allocatedmachinefromlookup, a comma list of machines, and the servers come back sorted
		// by serverip ascending.
		GeneralLookup lookup = new GeneralLookup();
		String sRMServerName = "";
		if (enginetype.equals("0"))
			sRMServerName = lookup.getLookupData("ResourceManager", "RMServerName");
		else
			sRMServerName = lookup.getLookupData("ResourceManagerCapitalize", "RMServerName");

		return this.getTranslateServer("", "", "", enginetype, "", "", "", "", sRMServerName, "", "", "", "", "", "", "", "", "", "serverip", "asc");
	}


	
	//translateserver
	public ArrayList<HashMap<String,Object>> getTranslateServer(String id,String serverip, String servertype, String enginetype, String servermemory, String servercores, String segmentsperrequest, String allocatedmachine,String allocatedmachinefromlookup,
				String translationport, String managementport, String locationdatatype, String locationsite, String locationref,String comment, String disabled,String startRowIndex,String endRowIndex,String orderBy,String orderOption) throws Exception
		{  	
		    // Builds a filtered, sorted, optionally paged query over translateserver with creator
		    // and updater names. serverip, allocatedmachine, locationsite, locationref and comment
		    // are contains matches; allocatedmachinefromlookup becomes an IN list; the other
		    // filters are exact.
		    ResultSet oResultSet = null;
		    String sCommandText = "";
		    PreparedStatement rsStatement=null;
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();  
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			try
			{  						
				sCommandText += " SELECT ts.id,serverip,servertype,enginetype,servermemory,servercores,";
				sCommandText += " segmentsperrequest,allocatedmachine,translationport,managementport,locationdatatype,";
				sCommandText += " locationsite,locationref,comment,disabled ";
				sCommandText += " , ts.createdby, cu.username createdbyname, ts.createddate, ts.updatedby, uu.username updatedbyname, ts.updateddate ";
				sCommandText += " FROM translateserver ts ";
				sCommandText += " left outer join accountuser cu on cu.id = ts.createdby ";  
				sCommandText += " left outer join accountuser uu on uu.id = ts.updatedby ";  
				sCommandText += " WHERE 1=1";  
				if (!IsEmpty(id))
				{
					sCommandText +=" AND ts.id=?"; 
				}
				if (!IsEmpty(serverip))
				{
					sCommandText += " AND serverip like ? "; 
				}
				// servertype is tested with equals("") rather than IsEmpty, so it must not be
				// null, and whitespace counts as a value.
				if (!servertype.equals(""))
				{
					sCommandText += " AND servertype = ?"; 
				}
				// The static isBoolean below accepts "0", "1" and any other non-blank text except
				// "null" or "'null'", because Boolean.parseBoolean never throws. For example,
				// "abc" adds this filter.
				if (isBoolean(enginetype))
				{
					sCommandText +=" AND enginetype = ?";  
				}

				if (!IsEmpty(servermemory))
				{
					sCommandText += " AND servermemory = ? ";  
				}
				
				if (!IsEmpty(servercores))
				{
					sCommandText += " AND servercores = ? ";  
				}				

				if (!IsEmpty(segmentsperrequest))
				{
					sCommandText += " AND segmentsperrequest = ? ";  
				}	
				
				if (!IsEmpty(allocatedmachine))
				{
					sCommandText += " AND allocatedmachine like ? ";  
				}		
				
				// The split runs before the emptiness check, so allocatedmachinefromlookup must
				// not be null. "a,b" gives two IN placeholders, and the items are bound as split,
				// untrimmed.
				List<String> itemList = new ArrayList<String>(Arrays.asList(allocatedmachinefromlookup.split(",")));
				if (!IsEmpty(allocatedmachinefromlookup))
				{
					sCommandText += " and allocatedmachine in (";  
					String sValueList = "";
					for(int i=0;i<itemList.size();i++){
						sValueList +="?,";
					}
					sValueList=sValueList.substring(0, sValueList.length() - 1);
					sCommandText +=sValueList+")";  
				}
				
				if (!IsEmpty(translationport))
				{
					sCommandText += " AND translationport = ? ";  
				}	
				
				if (!IsEmpty(managementport))
				{
					sCommandText += " AND managementport = ? ";  
				}	
				
				if (!IsEmpty(locationdatatype))
				{
					sCommandText +=" AND locationdatatype = ?"; 
				}
				if (!IsEmpty(locationsite))
				{
					sCommandText += " AND locationsite like ? ";  
				}		
				
				if (!IsEmpty(locationref))
				{
					sCommandText += " AND locationref like ? ";  
				}	
				
				if (!IsEmpty(comment))
				{
					sCommandText += " AND ts.comment like ? ";  
				}	
				 
				if (isBoolean(disabled))
				{
					sCommandText +=" AND ts.disabled = ?"; 
				}
				if (!IsEmpty(orderBy))
				{
					sCommandText += " order by " + sqlOrderColumn(orderBy);
					if (!IsEmpty(orderOption))
					{
						sCommandText += " " + sqlSortDirection(orderOption);
					} 
				}else{
					// only a plain sort direction may be written into the query text
					String sSortOption = sqlSortDirection(orderOption);
					// Example: orderOption "desc" gives order by serverip desc, translationport
					// desc, managementport desc. A blank or unknown option gives the same columns
					// with no direction.
					sCommandText += " order by serverip "+sSortOption+", translationport "+sSortOption+", managementport "+sSortOption;
				}
				// Paging uses LIMIT offset, count, so endRowIndex is the number of rows returned,
				// not a last index.
				if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				{
					sCommandText += " limit ?, ?";
				}
				sCommandText = db.prepareQuery(sCommandText);
				rsStatement = oConn.prepareStatement(sCommandText);
				int p=1;
				if (!IsEmpty(id))
				{
					rsStatement.setString(p++, db.getValue2(id));
				}
				if (!IsEmpty(serverip))
				{
					rsStatement.setString(p++, "%"+serverip+"%");
				}
				if (!servertype.equals(""))
				{
					rsStatement.setString(p++, db.getValue2(servertype));
				}
				if (db.isBoolean(enginetype)){
					rsStatement.setBoolean(p++, db.getBoolean(enginetype)); 
				}
				if (!IsEmpty(servermemory))
				{
					rsStatement.setString(p++, db.getValue2(servermemory));
				}
				if (!IsEmpty(servercores))
				{
					rsStatement.setString(p++, db.getValue2(servercores));
				}
				if (!IsEmpty(segmentsperrequest))
				{
					rsStatement.setString(p++, db.getValue2(segmentsperrequest));
				}
				if (!IsEmpty(allocatedmachine))
				{
					rsStatement.setString(p++, "%"+allocatedmachine+"%");
				}
				if (!IsEmpty(allocatedmachinefromlookup))
				{
					for(int i=0;i<itemList.size();i++){
						rsStatement.setString(p++, itemList.get(i));
					}
				}	
				if (!IsEmpty(translationport))
				{
					rsStatement.setString(p++, db.getValue2(translationport));
				}
				if (!IsEmpty(managementport))
				{
					rsStatement.setString(p++, db.getValue2(managementport));
				}
				if (!IsEmpty(locationdatatype))
				{
					rsStatement.setString(p++, db.getValue2(locationdatatype));
				}
				if (!IsEmpty(locationsite))
				{
					rsStatement.setString(p++, "%"+locationsite+"%");
				}
				if (!IsEmpty(locationref))
				{
					rsStatement.setString(p++, "%"+locationref+"%");
				}
				if (!IsEmpty(comment))
				{
					rsStatement.setString(p++, "%"+comment+"%");
				}
				if (db.isBoolean(disabled)){
					rsStatement.setBoolean(p++, db.getBoolean(disabled)); 
				}
				if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				{
					rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
					rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
				}
		        oResultSet = rsStatement.executeQuery();
					ResultSetMetaData oMeta = oResultSet.getMetaData();
					int columns = oMeta.getColumnCount();				
					while (oResultSet.next())
					{                        						
						HashMap<String,Object> oRow = new HashMap<String,Object>();
						for(int i=1;i<=columns;i++)
						{                    						
							oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
						}
						alData.add(oRow);
					}									
				return alData;
		    }
			catch(Exception e)
			{
				Exception e1 = db.writeError(e);
				throw e1;
			}
		    finally
		    {
		    	if (oResultSet != null) oResultSet.close();
		    	if (oConn != null) oConn.close();
		    	if (rsStatement!= null) rsStatement.close();
		    }
		}	
	
	public void insertTranslateServer(String id,String serverip, String servertype, String enginetype, String servermemory, String servercores, String segmentsperrequest, String allocatedmachine,
			String translationport, String managementport, String locationdatatype, String locationsite, String locationref,String comment, String disabled,String createdby) throws Exception
	{  
	    // Inserts a translate server whose id comes from the translateserverid counter, then
	    // resets that counter to max(id)+1 with getCouterConfigCommand. The disabled column is
	    // written as 0. isaws is 1 when servertype is "2" and 0 otherwise. virtualname takes
	    // serverip when serverip contains "server", and an empty value otherwise.
	    Class.forName(db.driver).newInstance();
		StringBuffer sbSql=new StringBuffer("");
	    Connection con = null;
	    Statement stmt = null;
	    PreparedStatement rsStatement=null;
	    try
	    {	  
	         con = DriverManager.getConnection(db.connectionString);
	         // getCountersConfig uses the shared oConn field while this method holds its own
	         // connection in the local con, so the two do not interfere. A missing key returns -1,
	         // and that is the id inserted.
	         Integer idCounter = getCountersConfig("translateserverid");
	         
		     sbSql.append("insert into translateserver (id,serverip, servertype,enginetype,servermemory,servercores,segmentsperrequest,allocatedmachine,translationport,managementport,locationdatatype,locationsite,locationref,isaws,comment, disabled, createddate, createdby, updateddate, updatedby,virtualname) ");
		     sbSql.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,now(),?,now(),?,?)");
		     
			 String isaws = "0";
			 if(servertype.equals("2")){
				 isaws = "1";
			 }
			 String sql1=sbSql.toString();
			 sql1 = db.prepareQuery(sql1);
			 rsStatement = con.prepareStatement(sql1);
			 int p=1;
			 
			 rsStatement.setString(p++, idCounter.toString());
			 rsStatement.setString(p++, db.getValue2(serverip));
		     // servertype is converted by db.getIntegerDB and bound as an int here, while
		     // updateTranslateServer binds it as text.
		     rsStatement.setInt(p++, db.getIntegerDB(servertype));
			 Boolean bEnginetype = false;
			 if (enginetype.equals("1") || enginetype.toLowerCase().equals("true")){
				bEnginetype = true;
			 }
			 rsStatement.setBoolean(p++, bEnginetype);		     
		     rsStatement.setString(p++, db.getValue2(servermemory));
		     rsStatement.setString(p++, db.getValue2(servercores));    
		     rsStatement.setString(p++, db.getValue2(segmentsperrequest));
		     rsStatement.setString(p++, db.getValue2(allocatedmachine));
		     rsStatement.setString(p++, db.getValue2(translationport));
		     rsStatement.setString(p++, db.getValue2(managementport));		     
		     rsStatement.setString(p++, db.getValue2(locationdatatype));
		     rsStatement.setString(p++, db.getValue2(locationsite)); 
		     rsStatement.setString(p++, db.getValue2(locationref));
		     rsStatement.setString(p++, db.getValue2(isaws)); 
		     rsStatement.setString(p++, db.getValue2(comment));
		     rsStatement.setString(p++, db.getValue2(createdby));
		     rsStatement.setString(p++, db.getValue2(createdby));
		     if(serverip.contains("server")){
		    	 rsStatement.setString(p++, db.getValue2(serverip));		    	 
		     }else{
		    	 rsStatement.setString(p++, db.getValue2(""));		    	 
		     }
			 rsStatement.executeUpdate(); 
			 
			 // The counter is recomputed from the table after the insert rather than incremented,
			 // so it ends one past the highest id present.
			 String sql = getCouterConfigCommand("translateserverid");
			 rsStatement = con.prepareStatement(sql); 
		     rsStatement.executeUpdate();
		      	     
	    }
		catch(Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
	    finally
	    {
	    	if (stmt != null) stmt.close();
	    	if (con != null) con.close();
	    	if (rsStatement!= null) rsStatement.close();
	    }
	}
	public void updateTranslateServer(String id,String serverip, String servertype, String enginetype, String servermemory, String servercores, String segmentsperrequest, String allocatedmachine,
			String translationport, String managementport, String locationdatatype, String locationsite, String locationref,String comment, String disabled,String updatedby) throws Exception
	{  
	    // Overwrites every column of the server with the given id, including disabled ("1" or
	    // "true" in any case gives true). enginetype and disabled must not be null. An unknown id
	    // changes nothing and raises nothing.
	    Class.forName(db.driver).newInstance();
	    Connection con = null;
	    Statement stmt = null;
	    PreparedStatement rsStatement=null;
	    try
	    {	  
	         con = DriverManager.getConnection(db.connectionString);
	         stmt = con.createStatement();
	         String sql = "";
	         sql = "update translateserver set serverip=?,servertype=?,enginetype=?,servermemory=?,servercores=?,segmentsperrequest=?,allocatedmachine=?,translationport=? ,managementport=?,locationdatatype=?,locationsite=?,locationref=?,comment=?,disabled=?,updateddate=now(),updatedby=?  where id=?";
	         sql = db.prepareQuery(sql);
    		 rsStatement = con.prepareStatement(sql);
    		 int p=1;
    		 
    		 rsStatement.setString(p++, db.getValue2(serverip));
    		 rsStatement.setString(p++, db.getValue2(servertype));
    		 Boolean bEnginetype = false;
			 if (enginetype.equals("1") || enginetype.toLowerCase().equals("true")){
				bEnginetype = true;
			 }
    		 rsStatement.setBoolean(p++, bEnginetype);
    		 rsStatement.setString(p++, db.getValue2(servermemory));
    		 rsStatement.setString(p++, db.getValue2(servercores));    
    		 rsStatement.setString(p++, db.getValue2(segmentsperrequest));
    		 rsStatement.setString(p++, db.getValue2(allocatedmachine));
    		 rsStatement.setString(p++, db.getValue2(translationport));
    		 rsStatement.setString(p++, db.getValue2(managementport));		     
    		 rsStatement.setString(p++, db.getValue2(locationdatatype));
    		 rsStatement.setString(p++, db.getValue2(locationsite)); 
    		 rsStatement.setString(p++, db.getValue2(locationref));
    		 rsStatement.setString(p++, db.getValue2(comment));
    		 Boolean bDisabled = false;
    		 if (disabled.equals("1") || disabled.toLowerCase().equals("true")){
    			bDisabled = true;
    		 }
    		 rsStatement.setBoolean(p++, bDisabled);
    	     rsStatement.setString(p++, db.getValue2(updatedby));
			 rsStatement.setString(p++, db.getValue2(id)); 
			 rsStatement.executeUpdate(); 
	    }
		catch(Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
	    finally
	    {
	    	if (stmt != null) stmt.close();
	    	if (con != null) con.close();
	    	if (rsStatement!= null) rsStatement.close();
	    }
	}
	
	
	public int getAccountDomainsTotalRows() throws Exception
	{  	
		int nextValue =-1;
	    ResultSet oResultSet = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{  
		    // Counts accountdomain rows. -1 is returned only if the count yields no row.
		    String sCommandText = "select count(id) total from accountdomain ";
		    Statement oStatement;
		    oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);                    						
			if (oResultSet.next()) nextValue = Integer.parseInt(oResultSet.getObject(1).toString());
			return nextValue;										
	    }
		
		catch(Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
	    {
	    	if (oResultSet != null) oResultSet.close();
	    	if (oConn != null) oConn.close();
	    }
	}
	
	public ArrayList<HashMap<String,Object>> getAccountDomainsById(String id) throws Exception
	{
		
		// Every filter except id is blank, so no sort and no paging apply.
		return getAccountDomains(id,"","","","","","","","","","","","","","","","","","","");
	}
	



	/*
	 * Builds and runs a filtered, optionally sorted and paged query over account domains,
	 * then returns each row as a map keyed by lower-case column label.
	 */
	public ArrayList<HashMap<String, Object>> getAccountDomains(String id, String accountno, String languagepaircode,
			String domaincode, String enginecategory, String overrideminserver, String overridemaxserver,
			String defaultpriority, String changeprioritypermission, String realtimeaccesspermission,
			String maxjobrunning, String billable, String retranslateavailable, String startdate, String enddate,
			String disabled, String startRowIndex, String endRowIndex, String orderBy, String orderOption)
			throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {

			// prepare command text

			sCommandText = sCommandText + " SELECT ad.*,a.shortname accountname,ad.languagepaircode,lp.sourcelanguagecode,l1.language sourcelanguagename,";
			sCommandText = sCommandText + " lp.targetlanguagecode,l2.language targetlanguagename,d.domainname,d.domainname2,d.enginecategory,d.enginetype,";
			sCommandText = sCommandText + " tld.topleveldomainname,";
			// dedicated is true when the assignment has at least one accountdomaindedicated row.
			// The left join below supplies those rows, and the group by counts them.
			sCommandText = sCommandText + " case when count(adde.id) > 0 then true else false end dedicated,";

			sCommandText = sCommandText + " (";
			// serverip lists, comma-separated by group_concat, the addresses of the type 1 or 2
			// servers dedicated to this assignment, or null when there are none.
			sCommandText = sCommandText + " select group_concat(serverip) from translateserver ts";
			sCommandText = sCommandText + " inner join accountdomaindedicated adde on ts.id = adde.translateserverid and ts.servertype in (1,2)";
			sCommandText = sCommandText + " where adde.accountdomainid = ad.id";
			sCommandText = sCommandText + " ) serverip";

			sCommandText = sCommandText + " FROM accountdomain ad";
			sCommandText = sCommandText + " inner join account a on ad.accountno = a.accountno";
			sCommandText = sCommandText + " inner join languagepair lp on lp.languagepaircode = ad.languagepaircode";
			sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode";
			sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode";

			// The domain is joined on both code and pair, so an assignment whose pair has no
			// domain row with that code is not listed.
			sCommandText = sCommandText + " inner join domain d on d.domaincode = ad.domaincode and ad.languagepaircode = d.languagepaircode";
			sCommandText = sCommandText + " left outer join accountdomaindedicated adde on ad.id = adde.accountdomainid";
			sCommandText = sCommandText + " left outer join topleveldomain tld on d.topleveldomainid = tld.id";

			sCommandText = sCommandText + " where 1=1 ";
			if (IsEmpty(id) == false) {
				sCommandText = sCommandText + " AND ad.id=?";
			}

			if (IsEmpty(accountno) == false) {
				sCommandText = sCommandText + " AND ad.accountno =?";
			}

			if (IsEmpty(languagepaircode) == false) {
				sCommandText = sCommandText + " AND ad.languagepaircode =? ";
			}

			if (IsEmpty(domaincode) == false) {
				sCommandText = sCommandText + " AND ad.domaincode =? ";
			}

			if (IsEmpty(enginecategory) == false) {
				sCommandText = sCommandText + " AND d.enginecategory = ?";
			}

			if (IsEmpty(overrideminserver) == false) {
				sCommandText = sCommandText + " AND ad.overrideminserver =? ";
			}

			if (IsEmpty(overridemaxserver) == false) {
				sCommandText = sCommandText + " AND ad.overridemaxserver =? ";
			}

			if (IsEmpty(defaultpriority) == false) {
				sCommandText = sCommandText + " AND ad.defaultpriority =? ";
			}

			if (IsEmpty(changeprioritypermission) == false) {
				sCommandText = sCommandText + " AND ad.changeprioritypermission =?";
			}

			if (IsEmpty(realtimeaccesspermission) == false) {
				sCommandText = sCommandText + " AND ad.realtimeaccesspermission =?";
			}

			if (IsEmpty(maxjobrunning) == false) {
				sCommandText = sCommandText + " AND ad.maxjobrunning =? ";
			}

			if (IsEmpty(billable) == false) {
				sCommandText = sCommandText + " AND ad.billable =?";
			}

			if (IsEmpty(retranslateavailable) == false) {
				sCommandText = sCommandText + " AND ad.retranslateavailable =?";
			}

			if (IsEmpty(startdate) == false) {
				sCommandText = sCommandText + " AND ad.startdate =?";
			}

			if (IsEmpty(enddate) == false) {
				sCommandText = sCommandText + " AND ad.enddate =?";
			}

			if (IsEmpty(disabled) == false) {
				sCommandText = sCommandText + " AND ad.disabled =?";
			}

			// Grouping by ad.id collapses the extra rows produced by the dedicated left join, one
			// per linked server.
			sCommandText = sCommandText + " group by ad.id,ad.accountno,a.shortname,ad.languagepaircode,lp.sourcelanguagecode,l1.language ,";
			sCommandText = sCommandText + " lp.targetlanguagecode,l2.language,ad.domaincode,d.domainname,d.domainname2,d.enginecategory,overrideminserver,";
			sCommandText = sCommandText + " overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,";
			sCommandText = sCommandText + " maxjobrunning,ad.billable,ad.retranslateavailable,startdate,enddate,ad.disabled,tld.topleveldomainname ";

			if (IsEmpty(orderBy) == false) {
				sCommandText = sCommandText + " order by " + sqlOrderColumn(orderBy);

				if (IsEmpty(orderOption) == false) {
					sCommandText = sCommandText + " " + sqlSortDirection(orderOption);
				}
			}

			if (IsEmpty(startRowIndex) == false && IsEmpty(endRowIndex) == false) {
				sCommandText = sCommandText + " limit ?, ?";
			}

			// prepare data

			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);

			// assign parameter

			int p = 1;

			if (IsEmpty(id) == false) {
				rsStatement.setString(p++, db.getValue2(id));
			}

			if (IsEmpty(accountno) == false) {
				rsStatement.setString(p++, db.getValue2(accountno));
			}

			if (IsEmpty(languagepaircode) == false) {
				rsStatement.setString(p++, db.getValue2(languagepaircode));
			}

			if (IsEmpty(domaincode) == false) {
				rsStatement.setString(p++, db.getValue2(domaincode));
			}

			if (IsEmpty(enginecategory) == false) {
				rsStatement.setString(p++, db.getValue2(enginecategory));
			}

			if (IsEmpty(overrideminserver) == false) {
				rsStatement.setString(p++, db.getValue2(overrideminserver));
			}

			if (IsEmpty(overridemaxserver) == false) {
				rsStatement.setString(p++, db.getValue2(overridemaxserver));
			}

			if (IsEmpty(defaultpriority) == false) {
				rsStatement.setString(p++, db.getValue2(defaultpriority));
			}

			// The permission, billable and retranslate flags are bound as booleans: "1" or "true"
			// in any case gives true, and other non-blank text gives false.
			if (IsEmpty(changeprioritypermission) == false) {
				Boolean bChangeprioritypermission = false;
				if (changeprioritypermission.equals("1") || changeprioritypermission.toLowerCase().equals("true")) {
					bChangeprioritypermission = true;
				}
				rsStatement.setBoolean(p++, bChangeprioritypermission);
			}

			if (IsEmpty(realtimeaccesspermission) == false) {
				Boolean bRealtimeaccesspermission = false;
				if (realtimeaccesspermission.equals("1") || realtimeaccesspermission.toLowerCase().equals("true")) {
					bRealtimeaccesspermission = true;
				}
				rsStatement.setBoolean(p++, bRealtimeaccesspermission);
			}

			if (IsEmpty(maxjobrunning) == false) {
				rsStatement.setString(p++, db.getValue2(maxjobrunning));
			}

			if (IsEmpty(billable) == false) {
				Boolean bBillable = false;
				if (billable.equals("1") || billable.toLowerCase().equals("true")) {
					bBillable = true;
				}
				rsStatement.setBoolean(p++, bBillable);
			}

			if (IsEmpty(retranslateavailable) == false) {
				Boolean bRetranslateavailable = false;
				if (retranslateavailable.equals("1") || retranslateavailable.toLowerCase().equals("true")) {
					bRetranslateavailable = true;
				}
				rsStatement.setBoolean(p++, bRetranslateavailable);
			}

			if (IsEmpty(startdate) == false) {
				rsStatement.setString(p++, db.getValue2(startdate));
			}

			if (IsEmpty(enddate) == false) {
				rsStatement.setString(p++, db.getValue2(enddate));
			}

			// disabled is bound only when db.isBoolean accepts it.
			if (db.isBoolean(disabled)) {
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			}


			if (IsEmpty(startRowIndex) == false && IsEmpty(endRowIndex) == false) {
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}

			// execute command

			oResultSet = rsStatement.executeQuery();

			// return result

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception ex) {
			Exception ex1 = db.writeError(ex);
			throw ex1;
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
	}



	/**
	 * Get account domain list, filtered by every non-empty argument
	 */
	public ArrayList<HashMap<String, Object>> getAccountDomainsList(String id,String accountno,String languagepaircode,
			String domaincode,String enginecategory,String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,String realtimeaccesspermission,
			String maxjobrunning,String billable,String retranslateavailable,String startdate,String enddate,
			String enginetype, String disabled,String dedicated,String translateserver,String codelanguagepair,
			String codedomain,String startRowIndex,String endRowIndex, String orderBy) throws Exception  {
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// The aggregate is wrapped as a derived table named accountdomain. That lets the outer
			// WHERE filter by plain name on the computed dedicated and serverip columns and on the
			// joined names.
			sCommandText+=" SELECT * FROM (";
			sCommandText+=" SELECT ad.*,a.shortname accountname,lp.sourcelanguagecode,l1.language sourcelanguagename,";
			sCommandText+=" l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText+=" lp.targetlanguagecode,l2.language targetlanguagename,d.domainname,d.domainname2,d.enginecategory,d.enginetype,";
			sCommandText+=" d.sourcelanguagevariant, d.targetlanguagevariant, d.versionno, ";
			sCommandText+=" case when count(adde.id) > 0 then true else false end dedicated,";
			sCommandText+=" cu.username createdbyname, uu.username updatedbyname, ";
			sCommandText+=" (";
			sCommandText+=" select group_concat(serverip) from translateserver ts";
			sCommandText+=" inner join accountdomaindedicated adde on ts.id = adde.translateserverid and ts.servertype in (1,2)";
			sCommandText+=" where adde.accountdomainid = ad.id";
			sCommandText+=" ) serverip";
			sCommandText+=" FROM accountdomain ad";
			sCommandText+=" inner join account a on ad.accountno = a.accountno";  
			sCommandText+=" inner join languagepair lp on lp.languagepaircode = ad.languagepaircode";
			sCommandText+=" inner join language l1 on lp.sourcelanguagecode = l1.languagecode";
			sCommandText+=" inner join language l2 on lp.targetlanguagecode = l2.languagecode";
			sCommandText+=" inner join domain d on d.domaincode = ad.domaincode and ad.languagepaircode = d.languagepaircode"; 
			sCommandText+=" left outer join accountdomaindedicated adde on ad.id = adde.accountdomainid";
			sCommandText+=" left outer join accountuser cu on cu.id = ad.createdby";
			sCommandText+=" left outer join accountuser uu on uu.id = ad.updatedby";
			sCommandText+=" group by id,accountno,accountname,languagepaircode,sourcelanguagecode,sourcelanguagename ,";
			sCommandText+=" targetlanguagecode,targetlanguagename,ad.domaincode,domainname,domainname2,enginecategory,overrideminserver,";
			sCommandText+=" overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,";
			sCommandText+=" maxjobrunning,billable,retranslateavailable,startdate,enddate,disabled,serverip ";
			sCommandText+=") accountdomain ";
			sCommandText+=" where 1=1 ";

			if (!IsEmpty(id)) { sCommandText+=" AND id=?"; }
			if (!IsEmpty(accountno)) { sCommandText+=" AND accountno =?"; }
			if (!IsEmpty(languagepaircode)) { sCommandText+=" AND languagepaircode =?"; }
			if (!IsEmpty(domaincode)) { sCommandText+=" AND domaincode =?"; }
			if (!IsEmpty(enginecategory)) { sCommandText+=" AND enginecategory = ?"; }
			if (!IsEmpty(overrideminserver)) { sCommandText+=" AND overrideminserver =?"; }
			if (!IsEmpty(overridemaxserver)) { sCommandText+=" AND overridemaxserver =?"; }
			if (!IsEmpty(defaultpriority)) { sCommandText+=" AND defaultpriority =?"; }
			if (!IsEmpty(changeprioritypermission)) { sCommandText+=" AND changeprioritypermission =?"; }
			if (!IsEmpty(realtimeaccesspermission)) { sCommandText+=" AND realtimeaccesspermission =?"; }
			if (!IsEmpty(maxjobrunning)) { sCommandText+=" AND maxjobrunning =? "; }
			if (!IsEmpty(billable)) { sCommandText+=" AND billable =?"; }
			if (!IsEmpty(retranslateavailable)) { sCommandText+=" AND retranslateavailable =?"; }
			if (!IsEmpty(startdate)) { sCommandText+=" AND startdate =?"; }
			if (!IsEmpty(enddate)) { sCommandText+=" AND enddate =?"; }
			if (!IsEmpty(dedicated)) { sCommandText+=" AND dedicated =?"; }
			if (!IsEmpty(disabled)) { sCommandText+=" AND disabled =?"; } 
			if (!IsEmpty(enginetype)) { sCommandText+=" AND enginetype =?"; }			
			
			// codelanguagepair matches "pair-Source(SRC)-Target(TGT)", and codedomain matches
			// "code-name", such as "101-General". translateserver matches anywhere in the comma
			// list of dedicated addresses.
			if (!IsEmpty(codelanguagepair)) { sCommandText+=" AND (concat(cast(languagepaircode as char(10)),'-',sourcelanguagename,'(',ifnull(sourceabbreviation,''),')','-',targetlanguagename,'(',ifnull(targetabbreviation,''),')') like ?)"; }
			if (!IsEmpty(codedomain)) { sCommandText+=" AND (concat(cast(domaincode as char(10)),'-',domainname) like ?)"; }
			if (!IsEmpty(translateserver)) { sCommandText+=" AND (serverip like ?)"; }
			
			// No direction is appended, so the database default order applies to the chosen
			// column.
			if (!IsEmpty(orderBy)) { sCommandText+=" order by " + sqlOrderColumn(orderBy); }

			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) { sCommandText+=" limit ?, ?"; }
			
			sCommandText=db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p=1;
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(accountno)) { rsStatement.setString(p++, db.getValue2(accountno)); }
			if (!IsEmpty(languagepaircode)) { rsStatement.setString(p++, db.getValue2(languagepaircode)); }
			if (!IsEmpty(domaincode)) { rsStatement.setString(p++, db.getValue2(domaincode)); }
			if (!IsEmpty(enginecategory)) { rsStatement.setString(p++, db.getValue2(enginecategory)); }
			if (!IsEmpty(overrideminserver)) { rsStatement.setString(p++, db.getValue2(overrideminserver)); }
			if (!IsEmpty(overridemaxserver)) { rsStatement.setString(p++, db.getValue2(overridemaxserver)); }
			if (!IsEmpty(defaultpriority)) { rsStatement.setString(p++, db.getValue2(defaultpriority)); }
			if (!IsEmpty(changeprioritypermission)) { 
				Boolean bChangeprioritypermission = false;
				if(changeprioritypermission.equals("1") || changeprioritypermission.toLowerCase().equals("true")){ bChangeprioritypermission = true; }
				rsStatement.setBoolean(p++, bChangeprioritypermission); 
			}
			if (!IsEmpty(realtimeaccesspermission)) { 
				Boolean bRealtimeaccesspermission = false;
				if(realtimeaccesspermission.equals("1") || realtimeaccesspermission.toLowerCase().equals("true")){ bRealtimeaccesspermission = true; }
				rsStatement.setBoolean(p++, bRealtimeaccesspermission); 
			}
			if (!IsEmpty(maxjobrunning)) { rsStatement.setString(p++, db.getValue2(maxjobrunning)); }
			if (!IsEmpty(billable)) {
				Boolean bBillable = false;
				if(billable.equals("1") || billable.toLowerCase().equals("true")){ bBillable = true; }
				rsStatement.setBoolean(p++, bBillable); 
			}
			if (!IsEmpty(retranslateavailable)) {
				Boolean bRetranslateavailable = false;
				if(retranslateavailable.equals("1") || retranslateavailable.toLowerCase().equals("true")){ bRetranslateavailable = true; }
				rsStatement.setBoolean(p++, bRetranslateavailable);
			}
			if (!IsEmpty(startdate)) { rsStatement.setString(p++, db.getValue2(startdate)); }
			if (!IsEmpty(enddate)) { rsStatement.setString(p++, db.getValue2(enddate)); }
			// dedicated is bound as a boolean, with "1" or "true" as true, to compare with the
			// computed flag.
			if (!IsEmpty(dedicated)) { 
				Boolean bDedicated = false;
				if(dedicated.equals("1") || dedicated.toLowerCase().equals("true")){ bDedicated = true; }
				rsStatement.setBoolean(p++, bDedicated); 
			}
			if (db.isBoolean(disabled)) { rsStatement.setBoolean(p++, db.getBoolean(disabled)); }
			if (!IsEmpty(enginetype)) { 
				Boolean bEnginetype = false;
				if(enginetype.equals("1") || enginetype.toLowerCase().equals("true")){ bEnginetype = true; }
				rsStatement.setBoolean(p++, bEnginetype); 
			}
			if (!IsEmpty(codelanguagepair)) { rsStatement.setString(p++, "%"+codelanguagepair+"%"); }
			if (!IsEmpty(codedomain)) { rsStatement.setString(p++, "%"+codedomain+"%"); }
			if (!IsEmpty(translateserver)) { rsStatement.setString(p++, "%"+translateserver+"%"); }
			
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) { 
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex)); 
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex)); 
			}
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); } 
			if (rsStatement !=null) { rsStatement.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get all currently active, enabled account domains
	 */
	public ArrayList<HashMap<String, Object>> getAllAccountDomains() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// Returns the enabled, date-valid assignments with only maxjobrunning and the three
			// key columns.
			sCommandText+=" SELECT maxjobrunning,accountno,languagepaircode,domaincode FROM accountdomain a ";
			sCommandText+=" where ((startdate is null and enddate is null) or (now() between startdate and enddate)) and disabled=0 ";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get list of accounts with status code 1
	 */
	public ArrayList<HashMap<String, Object>> getAllAccounts() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// All columns of accounts whose status code is 1.
			sCommandText+=" SELECT * FROM account a ";
			sCommandText+=" where accountstatuscode=1 ";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get account numbers and names
	 */
	public ArrayList<HashMap<String, Object>> getAccount() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// distinct keeps one row per account number and short name pair, sorted by account
			// number.
			sCommandText=" select distinct accountno, shortname accountname ";
			sCommandText+=" FROM account order by accountno asc";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;		
	}
	
	
	/**
	 * Get all enabled domains
	 */
	public ArrayList<HashMap<String, Object>> getDomain() throws Exception{
		// Passes "0" as the disabled filter to getDomainInfo.
		return getDomain("0");
	}
	
	
	public ArrayList<HashMap<String, Object>> getDomain(String disabled) throws Exception{
		return getDomainInfo("","",disabled);
	}
	
	
	/**
	 * Get domain info, filtered by code, name and disabled flag
	 */
	public ArrayList<HashMap<String, Object>> getDomainInfo(String domainCode, String domainName, String disabled) throws Exception {
		// Distinct code, names and variants from domain, sorted by code. domainName is a contains
		// match. The disabled filter is appended and bound under the same db.isBoolean test, so
		// the two stay in step.
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);		
		
		try {
			sCommandText+=" select distinct domaincode, domainname, domainname2, sourcelanguagevariant, targetlanguagevariant ";
			sCommandText+=" from domain where 1=1 "; 	
			
			if (!IsEmpty(domainCode)){ sCommandText+=" and domaincode=?"; }
			if (!IsEmpty(domainName)){ sCommandText+=" and domainname like ?"; }
			if (db.isBoolean(disabled)){ sCommandText+=" and disabled=? "; }
			
			sCommandText+=" order by domaincode asc";
			
			sCommandText=db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p=1;
			if (!IsEmpty(domainCode)) { rsStatement.setString(p++, db.getValue2(domainCode)); }
			if (!IsEmpty(domainName)) { rsStatement.setString(p++, "%"+domainName+"%"); }
			if (db.isBoolean(disabled)) { rsStatement.setBoolean(p++, db.getBoolean(disabled)); }			
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); } 
			if (rsStatement !=null) { rsStatement.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get domain list by account number, with enabled account domains only
	 */
	public ArrayList<HashMap<String, Object>> getDomainsByAccountNo(String accountNo,String enginecategory,String enginetype) throws Exception {
		// Passes "0" as the disabled filter.
		return getDomainsByAccountNo(accountNo,enginecategory,enginetype,"0");
	}


	public ArrayList<HashMap<String,Object>> getDomainsByAccountNo(String accountNo,String enginecategory,
			String enginetype,String disabled) throws Exception {
		
		// Lists domains with pair and language details, optionally by engine category and type,
		// excluding those the account already holds. enginetype "0" also drops pairs whose source
		// or target language code is 0. A non-blank disabled value constrains both the pair and
		// the domain.
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText += " select d.domaincode,d.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText += " l2.language targetlanguagename,domainname,domainname2,domaindesc,versionno, ";
			sCommandText += " enginecategory,enginetype,capitalizecode,minmemory,minserver, ";
			sCommandText += " maxserver,truecase,reorder,decompound,eossegmentcount, ";
			sCommandText += " sourcetokenizeversion,targettokenizeversion,enginenote,d.disabled ";
			sCommandText += " , d.sourcelanguagevariant, d.targetlanguagevariant";
			sCommandText += " from domain d ";
			sCommandText += " inner join languagepair lp on d.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where 1=1 ";
			if(!IsEmpty(enginecategory)) {
				sCommandText += " AND enginecategory = ?";
			}
			if(!IsEmpty(enginetype)) {
				sCommandText += " AND enginetype = ?";
				if(enginetype.equals("0")) {
					sCommandText += " AND l1.languagecode <> 0";
					sCommandText += " AND l2.languagecode <> 0";
				}
			}
			if(!IsEmpty(accountNo)) {
				// exclude domains already assigned to the account
				sCommandText += " and d.domaincode not in";
				sCommandText += " (";
				sCommandText += "   select d.domaincode from domain d";
				sCommandText += "   inner join languagepair lp on d.languagepaircode = lp.languagepaircode";
				// The subquery joins on code and pair, but NOT IN compares the code only, so a
				// code the account holds under any pair is excluded for all of its pairs.
				sCommandText += "   inner join accountdomain ad on d.domaincode = ad.domaincode and lp.languagepaircode = ad.languagepaircode";
				sCommandText += "   where ad.accountno = ? )";
	        }
			// Two placeholders, one for the pair and one for the domain, receive the same disabled
			// value below.
			if(!IsEmpty(disabled)) {
				sCommandText += " AND lp.disabled=? AND d.disabled=?";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if(!IsEmpty(enginecategory)) {
				rsStatement.setString(p++, db.getValue2(enginecategory));
			}
			if(!IsEmpty(enginetype)) {
				Boolean bEnginetype = false;
				if(enginetype.equals("1") || enginetype.toLowerCase().equals("true")) {
					bEnginetype = true;
				}
				rsStatement.setBoolean(p++, bEnginetype);
			}
			if(!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
	        }
			if(db.isBoolean(disabled)) {
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			}
			oResultSet = rsStatement.executeQuery();

		
			ResultSetMetaData oMeta  = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();       
	        
	        while (oResultSet.next()) 
	        {
	        	HashMap<String,Object> oRow = new HashMap<String,Object>();
	        	for(int i = 1; i <= columns; ++i) {   
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	        	alData.add(oRow);
	        }

			return alData;
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if ( oResultSet != null ) oResultSet.close();
			if ( oConn != null ) oConn.close();
            if ( rsStatement != null ) rsStatement.close();
		}
	}
	
	public ArrayList<HashMap<String,Object>> getAccountDomainsDedicatedByAccountDomainsId(String accountdomainsid) throws Exception {
		
		// Returns the dedicated servers of type 1 or 2 linked to one assignment. The link row's
		// own id is labelled accountdomaindedicatedid, apart from the server fields;
		// deleteAccountDomainsDedicated takes that id.
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText += " SELECT adde.accountdomainid,adde.id accountdomaindedicatedid,serverip,servermemory,allocatedmachine,translationport,managementport,disabled ";
			sCommandText += " FROM accountdomaindedicated adde ";
			sCommandText += " inner join translateserver ts on adde.translateserverid = ts.id ";
			sCommandText += " where ts.servertype in (1,2) and adde.accountdomainid=?";
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, accountdomainsid);
			oResultSet = rsStatement.executeQuery();
		
			ResultSetMetaData oMeta  = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();       
	        
	        while (oResultSet.next()) 
	        {
	        	HashMap<String,Object> oRow = new HashMap<String,Object>();
	        	for(int i = 1; i <= columns; ++i) {   
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	        	alData.add(oRow);
	        }

			return alData;
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if ( oResultSet != null ) oResultSet.close();
			if ( oConn != null ) oConn.close();
            if ( rsStatement != null ) rsStatement.close();
		}
	}
	
	public ArrayList<HashMap<String,Object>> getDedicatedTranslateServerAvaliableByAccountDomainsId(String accountdomainsid) throws Exception {
		
		// Enabled type 1 or 2 servers not yet linked to this assignment. A server linked to other
		// assignments still appears.
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			sCommandText += " SELECT id,serverip,servermemory,allocatedmachine,translationport,managementport,disabled ";
			sCommandText += " FROM translateserver ts ";
			sCommandText += " where ts.servertype in (1,2) and ts.disabled = 0 and ";
			sCommandText += " id not in ";
			sCommandText += " ( ";
			sCommandText += " SELECT translateserverid FROM accountdomaindedicated ";
			sCommandText += " where accountdomainid = ? ) ";
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, accountdomainsid);
			oResultSet = rsStatement.executeQuery();
		
			ResultSetMetaData oMeta  = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();       
	        
	        while (oResultSet.next()) 
	        {
	        	HashMap<String,Object> oRow = new HashMap<String,Object>();
	        	for(int i = 1; i <= columns; ++i) {   
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	        	alData.add(oRow);
	        }

			return alData;
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if ( oResultSet != null ) oResultSet.close();
			if ( oConn != null ) oConn.close();	
            if ( rsStatement != null ) rsStatement.close();
		}
	}	
	
	public void insertAccountDomains(String accountno,String domains,
			String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,
			String realtimeaccesspermission,String maxjobrunning,
			String billable,String retranslateavailable,
			String startdate,String enddate,String disabled, String createdby) throws Exception{
		
		// Inserts one accountdomain row for each entry of domains in a single multi-row INSERT;
		// all rows share the same settings and creator. The disabled column is written as 0.
		Class.forName(db.driver).newInstance();
		StringBuffer sbSql = new StringBuffer("");
		Connection con = null;
        Statement 	stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        	con = DriverManager.getConnection(db.connectionString);
        	String domaincode = "";
        	String languagepaircode = "";
        	// domains: "domaincode,languagepaircode" entries separated by "|"
        	String[] arDomain = domains.split("\\|");
        	
        	// split returns at least one element, so this test always passes. An empty domains
        	// string gives one empty entry, and reading its pair code then throws
        	// ArrayIndexOutOfBoundsException.
        	if(arDomain.length > 0){
        		sbSql.append("insert into accountdomain (accountno, languagepaircode,domaincode,overrideminserver,overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,maxjobrunning,billable,retranslateavailable,startdate,enddate, disabled, createddate, createdby, updateddate, updatedby) ");
        		sbSql.append(" values ");
        		
        		for(int i=0; i<arDomain.length; i++){
        			// split with limit -1 keeps a trailing empty field. "101," gives ["101",""],
        			// so the pair is written as a literal null, while "101" alone has no second
        			// field and throws.
        			domaincode = arDomain[i].split(",", -1)[0];
            		languagepaircode = arDomain[i].split(",", -1)[1];
            		
            		sbSql.append("(?");
	        		if(!IsEmpty(languagepaircode)) {
	        			sbSql.append(",?");
	        		}
	        		else {
	        			sbSql.append(",null");
	        		}
	        		// The remaining placeholders are domaincode and the settings up to enddate.
	        		// disabled is the literal 0, followed by creator and updater with now() dates.
	        		sbSql.append(",?,?,?,?,?,?,?,?,?,?,?,0,now(),?,now(),?)");
            		if(i != arDomain.length - 1){
    	        		sbSql.append(",");
    	        	}
        		}
        		
        		String sql = sbSql.toString();
            	sql = db.prepareQuery(sql);
            	rsStatement = con.prepareStatement(sql);
            	
            	int p = 1;
            	
            	// The second loop splits each entry again and binds in the order the first loop
            	// built. Both loops must test languagepaircode the same way, or the per-row
            	// placeholder counts differ.
            	for(int i=0; i<arDomain.length; i++){
	        		domaincode = arDomain[i].split(",", -1)[0];
	        		languagepaircode = arDomain[i].split(",", -1)[1];
	        		
	        		rsStatement.setString(p++, db.getValue2(accountno));
	        		if(!IsEmpty(languagepaircode)) {
	        			rsStatement.setString(p++, db.getValue2(languagepaircode));
	        		}
	        		rsStatement.setString(p++, db.getValue2(domaincode));
	        		rsStatement.setString(p++, db.getValue2(overrideminserver));
	        		rsStatement.setString(p++, db.getValue2(overridemaxserver));
	        		rsStatement.setString(p++, db.getValue2(defaultpriority));
	        		rsStatement.setBoolean(p++, db.getValue3(changeprioritypermission));
	        		rsStatement.setBoolean(p++, db.getValue3(realtimeaccesspermission));
	        		rsStatement.setString(p++, db.getValue2(maxjobrunning));
	        		rsStatement.setBoolean(p++, db.getValue3(billable));
	        		rsStatement.setBoolean(p++, db.getValue3(retranslateavailable));
	        		// getStringNullDB turns blank, "null" or "'null'" dates into SQL NULL. Other
	        		// text is bound as given for the database to parse.
	        		rsStatement.setString(p++, getStringNullDB(startdate));
	        		rsStatement.setString(p++, getStringNullDB(enddate));
	        		rsStatement.setString(p++, db.getValue2(createdby));
	        		rsStatement.setString(p++, db.getValue2(createdby));
        		}
            	
            	rsStatement.executeUpdate();
        	}
        
		} catch(Exception e){
			Exception e1 = db.writeError(e);
			throw e1;
        } finally{
        	if(stmt != null)stmt.close();
   		 	if(con != null)con.close();
   		 	if(rsStatement != null)rsStatement.close();
        }
	}
	
	
	public void updateAccountDomains(String id,String accountno,String languagepaircode, String domaincode,
		String overrideminserver,String overridemaxserver,
		String defaultpriority,String changeprioritypermission,
		String realtimeaccesspermission,String maxjobrunning,
		String billable,String retranslateavailable,
		String startdate,String enddate,String disabled, String updatedby) throws Exception{
		
		// Rewrites every column of the assignment matched by id and accountno, after a permission
		// check on updatedby and a check that no other assignment of the account has the same pair
		// and domain. accountno is both set and matched, so the row keeps its account.
		Class.forName(db.driver).newInstance();
		Connection con = null;
        Statement 	stmt = null;
        boolean bPass = false;
        PreparedStatement rsStatement = null;
        
        try{
        	// checkAccountTypeByUserId must return true, or the method throws before connecting.
        	// That exception goes through db.writeError, because bPass is still false.
        	if (!oSecurity.checkAccountTypeByUserId(updatedby,"","1")) {
				throw new Exception("You don't have permission to access this account. (userid="+ updatedby + ")"); 
			}
        	
        	if (this.checkAccountDomainExist(id, accountno,languagepaircode,domaincode, "edit")){
		    	bPass = true;
		    	throw new Exception ("Account domain already exists.");
        	}
		    	
		    con = DriverManager.getConnection(db.connectionString);			        
		    String sql = "";
		    
		    sql = "update accountdomain set accountno=?,languagepaircode=?,domaincode=?,overrideminserver=?,overridemaxserver=?,defaultpriority=?,changeprioritypermission=?,realtimeaccesspermission=?,maxjobrunning=?,billable=?,retranslateavailable=?,startdate=?,enddate=?,disabled=?,updateddate=now(),updatedby=? where id=? and accountno=? ";
		    
		    sql = db.prepareQuery(sql);
		    rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++,db.getValue2(accountno));
			rsStatement.setString(p++,db.getValue2(languagepaircode));
			rsStatement.setString(p++,db.getValue2(domaincode));
			rsStatement.setString(p++,db.getValue2(overrideminserver));
			rsStatement.setString(p++,db.getValue2(overridemaxserver));
			rsStatement.setString(p++,db.getValue2(defaultpriority));
			rsStatement.setBoolean(p++,db.getValue3(changeprioritypermission));
			rsStatement.setBoolean(p++,db.getValue3(realtimeaccesspermission));
			rsStatement.setString(p++,db.getValue2(maxjobrunning));
			rsStatement.setBoolean(p++,db.getValue3(billable));
			rsStatement.setBoolean(p++,db.getValue3(retranslateavailable));
			rsStatement.setString(p++,getStringNullDB(startdate));
			rsStatement.setString(p++,getStringNullDB(enddate));
			rsStatement.setBoolean(p++,db.getBoolean(disabled));
			rsStatement.setString(p++,db.getValue2(updatedby));
			rsStatement.setString(p++,db.getValue2(id));
			rsStatement.setString(p++,db.getValue2(accountno));
			
			rsStatement.executeUpdate();
        } catch (Exception e) {
        	// the duplicate check is a validation failure and is not logged
        	if (! bPass) {
				e = db.writeError(e);
        	}
			throw e;		
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}	
	}
	
	public void updateAccountAllDomains
	(String accountno,
			String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,
			String realtimeaccesspermission,String maxjobrunning,
			String billable,String retranslateavailable,
			String startdate,String enddate,String disabled, String updatedby) throws Exception{
		
		// Applies the same settings to every assignment of the account after the permission check.
		// Pair and domain are not touched, and no duplicate check runs.
		Class.forName(db.driver).newInstance();
		Connection con = null;
        Statement 	stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        	if (!oSecurity.checkAccountTypeByUserId(updatedby,"","1")) {
				throw new Exception("You don't have permission to access this account. (userid="+ updatedby + ")"); 
			}
		    	
		    con = DriverManager.getConnection(db.connectionString);			        
		    String sql = "";
		    
		    sql = "update accountdomain set overrideminserver=?,overridemaxserver=?,defaultpriority=?,changeprioritypermission=?,realtimeaccesspermission=?,maxjobrunning=?,billable=?,retranslateavailable=?,startdate=?,enddate=?,disabled=?,updateddate=now(), updatedby=? where accountno=?";
		    
		    sql = db.prepareQuery(sql);
		    rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++,db.getValue2(overrideminserver));
			rsStatement.setString(p++,db.getValue2(overridemaxserver));
			rsStatement.setString(p++,db.getValue2(defaultpriority));
			rsStatement.setBoolean(p++,db.getValue3(changeprioritypermission));
			rsStatement.setBoolean(p++,db.getValue3(realtimeaccesspermission));
			rsStatement.setString(p++,db.getValue2(maxjobrunning));
			rsStatement.setBoolean(p++,db.getValue3(billable));
			rsStatement.setBoolean(p++,db.getValue3(retranslateavailable));
			rsStatement.setString(p++,getStringNullDB(startdate));
			rsStatement.setString(p++,getStringNullDB(enddate));
			rsStatement.setBoolean(p++,db.getBoolean(disabled));
			rsStatement.setString(p++,db.getValue2(updatedby));
			rsStatement.setString(p++,db.getValue2(accountno));
			
			rsStatement.executeUpdate();
        } catch (Exception e) {
        	e = db.writeError(e);
			throw e;		
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}		
	}
	
	public Boolean checkAccountDomainExist(String id, String accountno, String languagepaircode, String domaincode, String sType ) throws Exception{
		
		// Returns true when a matching row exists. For "add", that is the row with this id and the
		// same account, pair and domain. For "edit", it is another id with the same account, pair
		// and domain. For any other sType the query has no WHERE clause and no bindings, so any
		// row in accountdomain gives true.
		Class.forName(db.driver).newInstance();
		Connection con = null;
        Statement 	stmt = null;
        Boolean bExist = false;
        PreparedStatement rsStatement = null;
        
        try{
        	 con = DriverManager.getConnection(db.connectionString);
        	 DriverManager.setLoginTimeout(db.connectionTimeout);
             
        	 ResultSet oResultSet = null;
     		 String sCommandText = "";
     		 ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
    		 
        	 sCommandText = " select id from accountdomain ";
        	 
        	 if(sType.equals("add")){
        		 sCommandText += " where id= ? ";
        		 sCommandText += " AND accountno = ? ";
        		 sCommandText += " AND languagepaircode = ?";
        		 sCommandText += " AND domaincode = ? ";
        	 }else if(sType.equals("edit")){
        		 // look for another record with the same account, language pair and domain
        		 sCommandText += " where id <> ? ";
        		 sCommandText += " AND accountno = ? ";
        		 sCommandText += " AND languagepaircode = ? ";
        		 sCommandText += " AND domaincode = ?  ";
        		 
        	 }
        	 sCommandText = db.prepareQuery(sCommandText);
        	 rsStatement = con.prepareStatement(sCommandText);
         	 
         	 if(sType.equals("add") || sType.equals("edit")){
        	 	int p = 1;
        	 	rsStatement.setString(p++, db.getValue2(id));
        	 	rsStatement.setString(p++, db.getValue2(accountno));
        	 	rsStatement.setString(p++, db.getValue2(languagepaircode));
        	 	rsStatement.setString(p++, db.getValue2(domaincode));
        	 }
         	
        	 oResultSet = rsStatement.executeQuery();
        	 
        	 ResultSetMetaData oMeta  = oResultSet.getMetaData();
        	 int columns = oMeta.getColumnCount();       
	        
        	 while (oResultSet.next()) 
        	 {
	        	HashMap<String,Object> oRow = new HashMap<String,Object>();
	        	for(int i = 1; i <= columns; ++i) {   
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	        	alData.add(oRow);
        	 }
        	 
             if(alData != null && alData.size() > 0) {
             	bExist = true;
             }
             
        }catch(Exception e){
    			Exception e1 = db.writeError(e);
    			throw e1;
            } finally{
            	if(stmt != null)stmt.close();
       		 	if(con != null)con.close();
       		 	if(rsStatement != null)rsStatement.close();
            }
		return bExist;
	}



	/**
	 * Deletes the accountdomain row only when id and accountNo both match, then its dedicated rows
	 * by accountdomainid = id. The second delete runs only when the first removed a row.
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
			// id and accountNo are converted by db.getIntegerDB and bound as ints, while the
			// dedicated delete below binds id as the original text.
			rsStatement.setInt(p++, db.getIntegerDB(id));
			rsStatement.setInt(p++, db.getIntegerDB(accountNo));
			// iDeleted is the number of rows removed. Zero means no row had both id and accountNo,
			// and the dedicated links are then left alone.
			int iDeleted = rsStatement.executeUpdate();

			// Delete Dedicated Server
			if (iDeleted > 0) {
				sql = "delete from accountdomaindedicated where accountdomainid=?";
				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				rsStatement.setString(1, id);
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
	
	public void insertAccountDomainsDedicated(String accountdomainsid, String translateservers, String sUserId)
			throws Exception {
		// Links one assignment to each server id in translateservers, separated by "|", with one
		// multi-row INSERT: "3|7" inserts two links. An empty string still yields one element, so
		// one link with an empty server id is attempted.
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
			String[] arTranslateServer = translateservers.split("\\|");
			if (arTranslateServer.length > 0) {
				sbSql.append("insert into accountdomaindedicated (accountdomainid, translateserverid ");
				sbSql.append(", createddate, createdby, updateddate, updatedby) ");
				sbSql.append(" values ");
				for (int i = 0; i < arTranslateServer.length; i++) {
					sbSql.append("(?,?, now(), ?, now(), ?)");
					if (i != (arTranslateServer.length - 1))
						sbSql.append(",");
				}

				String sql = sbSql.toString();
				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				int p = 1;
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
	
	public void deleteAccountDomainsDedicated(String id, String accountdomainid, String userId) throws Exception {
		// Removes one link only when both its id and its accountdomainid match, after the
		// permission check. Both ids are converted by db.getIntegerDB.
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
			// The two domain types take the maximum per engine type and leave codes 99000000
			// through 99999999 out, so a domain in that range does not raise the next code. Any
			// other sType uses the generic form, where tableName and filedName go into the text as
			// they are and an empty table gives 1.
			if (sType.equals("domaincodetranslate")) {
				sCommandText += "select ifnull(max(domaincode),0) + 1 from domain where enginetype = 0 and (domaincode < '99000000' OR domaincode > '99999999') ";
			} else if (sType.equals("domaincodecapitalize")) {
				sCommandText += "select ifnull(max(domaincode),0) + 1 from domain where enginetype = 1 and (domaincode < '99000000' OR domaincode > '99999999') ";
			}else {
				sCommandText = "SELECT ifnull(max(" + filedName + "),0) + 1 nextcode FROM " + tableName;
			}
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			if (oResultSet.next()) {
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
	
	public int getCountersConfig(String key) throws Exception {
 		int nextValue = -1;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			// A null nextvalue reads as 1. A missing key leaves nextValue at -1, which the
			// next-code methods then lose to the table value.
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
	 * True for null, or for a value whose toString is blank after trimming. " " counts as empty,
	 * while Boolean.FALSE does not, since its text is "false".
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object.toString().trim().length() == 0)
			return true;

		return false;
	}

	// Accepts only a plain column name, optionally qualified, for use in an ORDER BY clause.
	private static String sqlOrderColumn(String column) {
		// Examples: "domainname" and "lp.languagepaircode" pass, trimmed. "name desc", "a.b.c" or
		// "x;y" throw IllegalArgumentException. column must not be null.
		String s = column.trim();
		if (!s.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")) {
			throw new IllegalArgumentException("Invalid sort column: " + column);
		}
		return s;
	}

	// Returns "asc" or "desc" as given, trimmed, so " DESC " gives "DESC". Anything else, ignoring
	// case, becomes empty, so the database's default direction applies.
	private static String sqlSortDirection(String direction) {
		// null gives "" as well.
		String s = direction == null ? "" : direction.trim();
		if (s.equalsIgnoreCase("asc") || s.equalsIgnoreCase("desc")) {
			return s;
		}
		return "";
	}
	
	/**
	 * Returns all accountdomain columns filtered by any non-blank account, pair and domain code.
	 * With all three blank it returns every row.
	 */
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
	 * null stays null, and blank text becomes "". Anything else is its toString, untrimmed, so " a
	 * " stays " a ".
	 */
	public String getStringDB(Object obj) {
		if (obj == null)
			return null;
		if (obj.toString().trim().equals(""))
			return "";
		return obj.toString();
	}

	/**
	 * Maps values for nullable columns: "true" gives "1" and "false" gives "0". null, blank text,
	 * and null or 'null' in any case give null. The true/false matches are exact, so "True" is
	 * returned as "True".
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
	 * Only "1" and "true" in any letter case give true. Every other value gives false, including
	 * null, " 1" and "yes".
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
	 * Doubles each single quote for use inside a quoted SQL literal, so it's becomes it''s. input
	 * must not be null.
	 */
	public String getStringQuery(String input) {
		return input.replace("'", "''");
	}

	/**
	 * Used by getTranslateServer to decide whether the enginetype and disabled filters are added.
	 * Blank text and null or 'null' in any case are rejected. Everything else is accepted, because
	 * parseBoolean accepts any text.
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

			// bin() gives the stored flag as binary digits, so a value of 1 reads back as "1". A
			// null column gives null, which the code below treats as true.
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

			// Only the first row is used. If the code exists under several pairs, the other rows
			// are ignored, and no row at all leaves the result false.
			if (alData != null) {
				if (alData.size() > 0) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					oRow = alData.get(0);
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
