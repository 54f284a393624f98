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

/**
 * Each public method opens its own connection from db.connectionString and closes it before
 * returning. Every method except the three-argument getLanguage stores that connection in the
 * shared oConn field, so each call overwrites it.
 */
public class Config2 {
	private Connection oConn = null;
	private DB db = null;

	public void updateCounterConfig(String nextValue, String key) throws Exception {
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try {
			// nextValue is bound as a string and the database adds one to it, so "41" stores 42.
			// The backticks are needed because key is a reserved word.
			sCommandText = "update counterconfig set nextvalue = (? + 1) ";
			sCommandText += "where `key` = ?; ";
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, nextValue);
			rsStatement.setString(2, key);
			rsStatement.executeUpdate();
		} catch (Exception e) {
			// db.writeError returns the exception that is rethrown in place of the original.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (oConn != null) oConn.close();			
			if (rsStatement != null) rsStatement.close();			
		}
	}
	
	
	
	public String getNextLanguagePair(Boolean isCapitalize) throws Exception {
		ResultSet oResultSet = null;
		String nextCode = "";
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout (db.connectionTimeout);
		try
		{
			// max over an empty set is NULL, so ifnull only affects individual NULL codes; the +1
			// is applied to the highest code found.
			sCommandText += "SELECT max(ifnull(languagepaircode,0))+1 nextcode FROM languagepair ";
			// When isCapitalize is false, only codes below 800 count. With codes 12 and 805, false
			// gives 13, while null or true gives 806.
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
		            // Keys are lower-cased column labels, which is why the lookup below uses
		            // "nextcode".
		            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
		        }
		        alData.add(oRow);
		    }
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
             // Each filter is applied only when its argument is non-empty. The binding block below
             // must test the same conditions in the same order, because p tracks the next
             // placeholder index.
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
 			// This binding is guarded by db.isBoolean, while the clause above is guarded by
 			// IsEmpty. Both must agree for the placeholder count to match.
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
	
	public ArrayList <HashMap<String, Object>> getLanguage(String languageCode,String languageAbbreviation,
			String languageName) throws Exception 
	{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList <HashMap<String, Object>> alData=new ArrayList <HashMap<String, Object>>();
		// This local connection hides the oConn field, so this method leaves the field untouched.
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
		    // Resources are closed and nulled on success, so the finally block only closes what an
		    // exception left open.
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
			// 1=1 lets every optional filter start with AND. Language code 0 is always excluded.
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
				sCommandText += " order by ? ";
				if(!IsEmpty(orderOption))
					sCommandText += " ?";
			}				
			// The clause becomes limit offset,count, so endRowIndex is used as a row count. For
			// example, 20 and 10 return rows 21 to 30. Paging is applied only when both values are
			// given.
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
			if(!IsEmpty(orderBy))
			{
				rsStatement.setString(p++, orderBy);
				if(!IsEmpty(orderOption))
					rsStatement.setString(p++, orderOption);
			}
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
			{
				// Non-numeric indexes throw NumberFormatException, which is passed through
				// db.writeError.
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
			 if(!IsEmpty(codeLanguage))
				 sCommandText +=" AND (concat(cast(languagecode as char(10)),'-',language,'(',ifnull(languageabbreviation,''),')') like ?)";
			 if(!IsEmpty(orderBy))
			 {
				 sCommandText += " order by ?";
				 if(!IsEmpty(orderOption))
					 sCommandText += " ?";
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
	         if(!IsEmpty(orderBy))
	         {
	        	 rsStatement.setString(p++,orderBy);
	        	 if(!IsEmpty(orderOption))
	        		 rsStatement.setString(p++,orderOption);
	         }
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
		// keyName must not be null, and it selects the table whose highest id sets the counter.
		// The two domain keys keep separate counters for enginetype 0 and enginetype 1 rows.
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

		// The key is inlined rather than bound, so single quotes are doubled to keep it inside the
		// string literal.
		sCommandText += "where `key` = '" + keyName.replace("'", "''") + "';";
		
		sCommandText = db.prepareQuery(sCommandText);
		return sCommandText;
	}
	
	public void insertLanguage(String code, String language, String abbreviation, String disabled, String createdby) throws Exception
	{
		 Connection con = null;
		 Statement stmt = null;
		 PreparedStatement rsStatement = null;
	     boolean bPass = false;
	     try
	     {
	    	 // A null or blank code is replaced by the value from getNextLanguage.
	    	 if(code==null || code.trim().length() == 0)
				code = getNextLanguage();
	    	// The duplicate check runs before any connection is opened here. bPass marks this
	    	// expected error so the catch block rethrows it without passing it through
	    	// db.writeError.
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
			// abbreviation must be non-null and is always stored in upper case.
			rsStatement.setString(3, abbreviation.toUpperCase());
			Boolean bDisable = false;
			// disabled must be non-null. "true" in any case, or "1", gives true; every other value
			// stores false.
			if(disabled.toLowerCase().equals("true") || disabled.equals("1")){
				bDisable = true;
			}
			rsStatement.setBoolean(4, bDisable);
			// createdby is written as both the creator and the updater of the new row.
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
}
