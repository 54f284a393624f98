package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads domain, language-pair and account defaults, and returns each row as a map keyed by the
 * lower-cased column label.
 */
public class Config2{
	private Connection oConn = null;
	private DB db = null; 
	
	/**
	 * Returns every matching domain row, or an empty list when none match. An account number
	 * limits the result to domains linked to that account, and the other arguments add optional
	 * filters.
	 */
	public ArrayList<HashMap<String, Object>> getDomain(String accountNo,String dcCode, String lpCode,String disabled) throws Exception
	{
		ResultSet oResultSet=null;
		PreparedStatement rsStatement = null; 
		String sCommandText = ""; 
		ArrayList<HashMap<String, Object>> alReturn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout); 
		 
		try {
			// With an account number the query starts from accountdomain, so only domains linked
			// to that account are returned. Without one it lists every domain.
			if (!IsEmpty(accountNo))
			{
				
					sCommandText+=" SELECT dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, dc.resolveunknownwords, dc.externaltranslationkey1, ";  
					sCommandText+="  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";  
					// languagepairname joins the pair code and both abbreviations, so pair 12 from
					// "en" to "ja" gives "12-en-ja".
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
					
					// An account link counts only when it is not disabled and either has no start
					// and end date or the current time falls within them.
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
					// Only "true"/"1" or "false"/"0" add a filter, and the match is
					// case-sensitive. Any other value leaves disabled rows unfiltered. The value
					// is written into the SQL text, so it takes no placeholder.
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
				sCommandText+=" select dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, dc.resolveunknownwords, dc.externaltranslationkey1, ";
				sCommandText+=" dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sCommandText+=" dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, "; 
				sCommandText+=" concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, "; 
				sCommandText+=" l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sCommandText+=" ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sCommandText+=" ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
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
			// Placeholders are bound in the order they were appended: account, domain code, then
			// pair code. With only accountNo and lpCode set, the account goes to 1 and lpCode to
			// 2.
			int p =1;
			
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
			// Keys are lower-cased labels. If two columns share a label, the later one overwrites
			// the earlier.
			while (oResultSet.next()) {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	           for(int i=1; i<=columns; ++i) {        	   
	        	     oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));	        		    
	           }
	            alData.add(oRow);  
	        }	
			alReturn = alData;
		} 
		catch (Exception ex) {
			
			// Any failure goes through db.writeError, and the exception it returns is thrown in
			// place of the original.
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
	 * Uses "3" as the version, so defaultprojectno is left out.
	 */
	public ArrayList<HashMap<String, Object>> getDefaultLanguagePairDomain(String accountNo, String userID) throws Exception
	{
		return getDefaultLanguagePairDomain(accountNo, userID, "3");
	}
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
			// Only version "4" selects defaultprojectno. Any other value returns the other three
			// columns alone.
			if (LSEActiveVersion.equals("4")) sCommandText+=",defaultprojectno";
			sCommandText+=",defaultlogtranslationstep FROM accountuser a where id=? ";
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			// userID is bound as given, without going through db.getValue2 like the other lookups.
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
			// Resources are closed and nulled on success, so the finally block only has to close
			// what a failure left open.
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
				// Close errors are swallowed so that cleanup never replaces the exception already
				// being thrown.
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
		
		// Not reached when an exception is thrown. With no matching user the list is empty.
		alReturn = alData;
		
		return alReturn;
		
	}
	 
	 
	
	public ArrayList<HashMap<String, Object>> getLanguagePairList(String languagePairCode, String sourceLanguageCode,
			String targetLanguageCode, String sourceLanguageAbbreviation, String targetLanguageAbbreviation, String sourceLanguageName, 
			String targetLanguageName,String accountNo) throws Exception {
		
		// Passing capitalize "0" always excludes language pair code 0 from the list.
		return getLanguagePair(languagePairCode,sourceLanguageCode,targetLanguageCode,sourceLanguageAbbreviation,targetLanguageAbbreviation,sourceLanguageName,targetLanguageName,"0",accountNo) ;
	   
    }	
	
	/**
	 * Returns distinct enabled language pairs that match every non-empty filter. An account number
	 * limits them to pairs linked to that account, which also needs an active date window.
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
			
			// The two branches build the same filters over different source tables. Keep their
			// order of appended placeholders identical to the binding order below.
			if (!IsEmpty(accountNo))
			{
				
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
					
					// "true"/"1" keeps only pair code 0, and "false"/"0" drops it. true/false
					// match in any case, and other values add no filter.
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
			// Binding follows the order of the appended conditions: account, pair code, source and
			// target codes, abbreviations, then names. Reordering either list shifts every later
			// value to the wrong column.
			int p =1;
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

			// The finally block still runs after this return. It finds every resource already
			// nulled, so it closes nothing twice.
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
}
