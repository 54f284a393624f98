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

/**
 * Data access for domains, account-domain assignments and dedicated translate servers. Each method
 * opens its own connection and closes it in finally. Query methods return one map per row, keyed
 * by the lower-cased column label. Errors are passed through db.writeError and the result is
 * rethrown.
 */
public class Config2 { 
	private Connection oConn = null;
	private DB db = null;
	private Security oSecurity = null;

	/**
	 * Lists domains with their language pair and language names. Empty filter arguments are
	 * skipped. With accountNo set, domains already assigned to that account are excluded.
	 */
	public ArrayList<HashMap<String,Object>> getDomainsByAccountNo(String accountNo,String enginecategory,
			String enginetype,String disabled) throws Exception {
		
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
			// Lets every optional filter below start with AND, whichever ones are present.
			sCommandText += " where 1=1 ";
			if(!IsEmpty(enginecategory)) {
				sCommandText += " AND enginecategory = ?";
			}
			if(!IsEmpty(enginetype)) {
				sCommandText += " AND enginetype = ?";
				// With enginetype "0", rows whose source or target language code is 0 are also
				// left out.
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
				// A domain counts as assigned only when both its domain code and its language pair
				// match the account's row.
				sCommandText += "   inner join accountdomain ad on d.domaincode = ad.domaincode and lp.languagepaircode = ad.languagepaircode";
				sCommandText += "   where ad.accountno = ? )";
	        }
			if(!IsEmpty(disabled)) {
				sCommandText += " AND lp.disabled=? AND d.disabled=?";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// Parameters must be bound in the same order and under the same conditions as the
			// fragments above were appended. Otherwise every later index shifts.
			int p = 1;
			if(!IsEmpty(enginecategory)) {
				rsStatement.setString(p++, db.getValue2(enginecategory));
			}
			if(!IsEmpty(enginetype)) {
				Boolean bEnginetype = false;
				// Only "1" or "true" (any case) bind true. "0" and any other text bind false.
				if(enginetype.equals("1") || enginetype.toLowerCase().equals("true")) {
					bEnginetype = true;
				}
				rsStatement.setBoolean(p++, bEnginetype);
			}
			if(!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
	        }
			// The same value fills both placeholders, lp.disabled and d.disabled.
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
	                // If two columns share a label, the later one overwrites the earlier one in
	                // the map.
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
	
	/**
	 * Lists the dedicated servers of one account domain, limited to servers of type 1 or 2. The id
	 * is bound as given, without db.getValue2.
	 */
	public ArrayList<HashMap<String,Object>> getAccountDomainsDedicatedByAccountDomainsId(String accountdomainsid) throws Exception {
		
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
	
	/**
	 * Lists enabled servers of type 1 or 2 that are not yet dedicated to the given account domain.
	 */
	public ArrayList<HashMap<String,Object>> getDedicatedTranslateServerAvaliableByAccountDomainsId(String accountdomainsid) throws Exception {
		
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
			// A server already dedicated to this account domain is excluded however many times it
			// appears.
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
	
	/**
	 * Inserts one accountdomain row per entry of domains in a single multi-row statement. All rows
	 * share the same settings and account.
	 */
	public void insertAccountDomains(String accountno,String domains,
			String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,
			String realtimeaccesspermission,String maxjobrunning,
			String billable,String retranslateavailable,
			String startdate,String enddate,String disabled, String createdby) throws Exception{
		
		// Loads the driver class so DriverManager can resolve db.connectionString.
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
        	
        	// The VALUES list and the bindings below are built from the same arDomain array.
        	if(arDomain.length > 0){
        		sbSql.append("insert into accountdomain (accountno, languagepaircode,domaincode,overrideminserver,overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,maxjobrunning,billable,retranslateavailable,startdate,enddate, disabled, createddate, createdby, updateddate, updatedby) ");
        		sbSql.append(" values ");
        		
        		for(int i=0; i<arDomain.length; i++){
        			// The -1 limit keeps a trailing empty field, so "D2," gives languagepaircode
        			// "" and that row gets a null literal instead of a placeholder. An entry with
        			// no comma has no index 1 and throws.
        			domaincode = arDomain[i].split(",", -1)[0];
            		languagepaircode = arDomain[i].split(",", -1)[1];
            		
            		sbSql.append("(?");
	        		if(!IsEmpty(languagepaircode)) {
	        			sbSql.append(",?");
	        		}
	        		else {
	        			sbSql.append(",null");
	        		}
	        		// With a language pair each row has 15 placeholders, without one 14. For
	        		// "D1,LP1|D2," that is 15 + 14 = 29 parameters. New rows are always stored
	        		// with disabled = 0, and created and updated dates set to now().
	        		sbSql.append(",?,?,?,?,?,?,?,?,?,?,?,0,now(),?,now(),?)");
            		// A comma separates row tuples; none follows the last.
            		if(i != arDomain.length - 1){
    	        		sbSql.append(",");
    	        	}
        		}
        		
        		String sql = sbSql.toString();
            	sql = db.prepareQuery(sql);
            	rsStatement = con.prepareStatement(sql);
            	
            	int p = 1;
            	
            	// This loop must split the entries exactly as the loop above and bind in the same
            	// column order. Otherwise the running index p drifts from the placeholders built
            	// per row.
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
	        		rsStatement.setString(p++, getStringNullDB(startdate));
	        		rsStatement.setString(p++, getStringNullDB(enddate));
	        		// Bound twice: once as createdby and once as updatedby.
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
	
	
	/**
	 * Updates one account-domain row after a permission check and a duplicate check.
	 */
	public void updateAccountDomains(String id,String accountno,String languagepaircode, String domaincode,
		String overrideminserver,String overridemaxserver,
		String defaultpriority,String changeprioritypermission,
		String realtimeaccesspermission,String maxjobrunning,
		String billable,String retranslateavailable,
		String startdate,String enddate,String disabled, String updatedby) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
        Statement 	stmt = null;
        boolean bPass = false;
        PreparedStatement rsStatement = null;
        
        try{
        	// The user must pass this check or nothing is written.
        	if (!oSecurity.checkAccountTypeByUserId(updatedby,"","1")) {
				throw new Exception("You don't have permission to access this account. (userid="+ updatedby + ")"); 
			}
        	
        	// In edit mode this looks for a different row with the same account, language pair and
        	// domain. A match aborts the update before any connection is opened.
        	if (this.checkAccountDomainExist(id, accountno,languagepaircode,domaincode, "edit")){
		    	// Set before throwing so the catch below rethrows without logging.
		    	bPass = true;
		    	throw new Exception ("Account domain already exists.");
        	}
		    	
		    con = DriverManager.getConnection(db.connectionString);			        
		    String sql = "";
		    
		    // accountno is bound both as the new value and in the filter. So a row is updated only
		    // if it already has that account number, and it keeps it.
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
	
	/**
	 * Bulk update of the shared settings on all domains of one account.
	 */
	public void updateAccountAllDomains
	(String accountno,
			String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,
			String realtimeaccesspermission,String maxjobrunning,
			String billable,String retranslateavailable,
			String startdate,String enddate,String disabled, String updatedby) throws Exception{
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
        Statement 	stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        	// The user must pass this check before any row of the account is changed.
        	if (!oSecurity.checkAccountTypeByUserId(updatedby,"","1")) {
				throw new Exception("You don't have permission to access this account. (userid="+ updatedby + ")"); 
			}
		    	
		    con = DriverManager.getConnection(db.connectionString);			        
		    String sql = "";
		    
		    // Applies to every accountdomain row of the account. Language pair and domain code are
		    // left untouched.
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
	
	/**
	 * Returns true when at least one matching row exists. "add" matches the given id, "edit"
	 * matches any other id. For any other sType the query has no filter and no parameters, so any
	 * row in accountdomain yields true.
	 */
	public Boolean checkAccountDomainExist(String id, String accountno, String languagepaircode, String domaincode, String sType ) throws Exception{
		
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
        	 
             // Any returned row means the combination is taken.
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
}
