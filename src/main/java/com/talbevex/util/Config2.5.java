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

public class Config2
{
    private Connection oConn = null; 
    private DB db = null;

public void updateLanguage(String code, String language, String abbreviation, String disabled, String updatedby) throws Exception
{

    Connection con = null;
    Statement stmt = null;
    boolean bPass = false;
    PreparedStatement rsStatement = null;
      
    try 
      {     
        // The duplicate check runs before this method opens its own connection. bPass marks this
        // exception as expected, so the catch rethrows it without passing it to db.writeError.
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
        // Only "true" in any letter case or "1" disables the language. Any other value enables it,
        // and a null value fails here.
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
 * In "add" mode, a row matches on the same code or the same abbreviation. In "edit" mode, the
 * language's own row is excluded and only an abbreviation clash counts. The language argument is
 * not used in either query.
 */
public Boolean checkLanguageExist(String code, String language, String abbreviation, String sType) throws Exception
{
        String driver = db.driver;
        Class.forName(driver).newInstance();        
        Connection con = null;
        Statement stmt = null;
        ResultSet oResultSet = null;
        String sCommandText = "";
        Boolean bExist = false;
        PreparedStatement rsStatement = null;  
  
        // This connection opens outside the try, so a connection failure propagates without going
        // through db.writeError.
        oConn = DriverManager.getConnection(db.connectionString); 
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try 
        {      
                
        	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();
        	HashMap<String, Object> oRow = null;
           
            sCommandText = " select languagecode from language ";
            
            // Only "add" and "edit" add the two placeholders that are bound below.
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
        // Outer joins keep languages whose createdby or updatedby has no matching accountuser row.
        // The createdbyname and updatedbyname keys are then null.
        sCommandText = sCommandText + " left outer join accountuser cu on cu.id = l.createdby";
        sCommandText = sCommandText + " left outer join accountuser uu on uu.id = l.updatedby";
        
        // When code is empty, every language is returned. This check must match the one before the
        // bind below, or the placeholder count and the bound parameters disagree.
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


public int getDomainTotalRows() throws Exception
{
	// This method returns -1 only if the count query yields no row.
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

public ArrayList<HashMap<String, Object>> getDomainByCode(String code, String languagepaircode, String sourcelanguagevariant,
      String targetlanguagevariant) throws Exception
   {
	
      // Arguments are positional across 32 slots. code and languagepaircode fill slots 1 and 2,
      // and the variants fill slots 27 and 28. Every other filter is passed as "".
      return getDomain(code, languagepaircode, "", "", "", "", "", "", "", "", "", "",
			"",  "",  "",  "",  "",  "",  "",  "", "", "", "","", "", "", sourcelanguagevariant, targetlanguagevariant, "", "", "", "");
	
}

public String prepareQuery(String input) {
	
    // This turns a quoted null literal into SQL NULL, so '…' + null concatenation stores NULL
    // instead of the text "null". Only these three casings are replaced.
    input = input.replace("'null'", "null");
    input = input.replace("'NULL'", "null");
    input = input.replace("'Null'", "null");
    
    return input;
}

}
