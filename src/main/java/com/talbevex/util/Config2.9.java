package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Data access for the translateserver table. Each method opens its own connection and closes it in
 * its finally block. Failures go through db.writeError, and whatever exception that returns is
 * thrown on.
 */
public class Config2 {
	private Connection oConn = null;
	private DB db = null;
	
	//translateserver
	public ArrayList<HashMap<String,Object>> getTranslateServer(String id,String serverip, String servertype, String enginetype, String servermemory, String servercores, String segmentsperrequest, String allocatedmachine,String allocatedmachinefromlookup,
				String translationport, String managementport, String locationdatatype, String locationsite, String locationref,String comment, String disabled,String startRowIndex,String endRowIndex,String orderBy,String orderOption) throws Exception
		{  	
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
				// Outer joins keep servers whose creator or updater has no accountuser row. The
				// name columns come back null for those.
				sCommandText += " left outer join accountuser cu on cu.id = ts.createdby ";  
				sCommandText += " left outer join accountuser uu on uu.id = ts.updatedby ";  
				// The constant condition lets each optional filter start with AND, whether or not
				// an earlier filter was added.
				sCommandText += " WHERE 1=1";  
				// From here on, every filter added to the query text needs a matching bind further
				// down, under the same condition and in the same order. The counter p walks the
				// placeholders in sequence, so a branch added here alone shifts every later value
				// onto the wrong placeholder.
				if (!IsEmpty(id))
				{
					sCommandText +=" AND ts.id=?"; 
				}
				if (!IsEmpty(serverip))
				{
					sCommandText += " AND serverip like ? "; 
				}
				if (!servertype.equals(""))
				{
					sCommandText += " AND servertype = ?"; 
				}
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
				
				// The list is split before the empty check, and the bind loop below reuses it. For
				// example, "m1,m2,m3" gives three items and " and allocatedmachine in (?,?,?)".
				List<String> itemList = new ArrayList<String>(Arrays.asList(allocatedmachinefromlookup.split(",")));
				if (!IsEmpty(allocatedmachinefromlookup))
				{
					sCommandText += " and allocatedmachine in (";  
					String sValueList = "";
					for(int i=0;i<itemList.size();i++){
						sValueList +="?,";
					}
					// Drops the trailing comma left by the loop, so "?,?," becomes "?,?".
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
					sCommandText += " order by ?";
					if (!IsEmpty(orderOption))
					{
						sCommandText += " ?";
					} 
				}else{
					// only a plain sort direction may be written into the query text
					String sSortOption = orderOption == null ? "" : orderOption.trim();
					// Anything other than asc or desc, ignoring case and surrounding spaces,
					// becomes empty, so the database's default direction applies. " DESC " is
					// trimmed and kept.
					if (!sSortOption.equalsIgnoreCase("asc") && !sSortOption.equalsIgnoreCase("desc")) {
						sSortOption = "";
					}
					sCommandText += " order by serverip "+sSortOption+", translationport "+sSortOption+", managementport "+sSortOption;
				}
				// Paging applies only when both values are present. With one alone, every matching
				// row is returned.
				if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				{
					// In the offset, count form the second number is a row count. For example, 20
					// and 10 return rows 21 to 30.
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
				if (!IsEmpty(orderBy))
				{
					rsStatement.setString(p++, orderBy);
					if (!IsEmpty(orderOption))
					{
						rsStatement.setString(p++, orderOption);
					} 
				}
				if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex))
				{
					// Integer.parseInt throws on non-numeric text. The catch block below reports
					// that like any database error.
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
							// Keys are lower-cased column labels, so aliases such as createdbyname
							// are the keys, and ts.id appears as "id".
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
	    Class.forName(db.driver).newInstance();
		StringBuffer sbSql=new StringBuffer("");
	    Connection con = null;
	    Statement stmt = null;
	    PreparedStatement rsStatement=null;
	    try
	    {	  
	         con = DriverManager.getConnection(db.connectionString);
	         // The id is read from the counter before the insert. The counter is advanced only
	         // after the insert has run, so a failed insert leaves the counter unchanged.
	         Integer idCounter = getCountersConfig("translateserverid");
	         
		     sbSql.append("insert into translateserver (id,serverip, servertype,enginetype,servermemory,servercores,segmentsperrequest,allocatedmachine,translationport,managementport,locationdatatype,locationsite,locationref,isaws,comment, disabled, createddate, createdby, updateddate, updatedby,virtualname) ");
		     // disabled is written as the literal 0, so every new row starts enabled. createddate
		     // and updateddate are both set by the database clock.
		     sbSql.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,now(),?,now(),?,?)");
		     
			 String isaws = "0";
			 // A servertype of exactly "2" marks the row with isaws = 1. Every other type stores
			 // 0.
			 if(servertype.equals("2")){
				 isaws = "1";
			 }
			 String sql1=sbSql.toString();
			 sql1 = db.prepareQuery(sql1);
			 rsStatement = con.prepareStatement(sql1);
			 int p=1;
			 
			 rsStatement.setString(p++, idCounter.toString());
			 rsStatement.setString(p++, db.getValue2(serverip));
		     rsStatement.setInt(p++, db.getIntegerDB(servertype));
			 Boolean bEnginetype = false;
			 // Only "1" or "true" in any case counts as true. Any other text stores false.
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
		     // The creator is bound twice, as both createdby and updatedby.
		     rsStatement.setString(p++, db.getValue2(createdby));
		     // An address containing "server" is also stored as the virtual name. Otherwise the
		     // virtual name gets the value of an empty string.
		     if(serverip.contains("server")){
		    	 rsStatement.setString(p++, db.getValue2(serverip));		    	 
		     }else{
		    	 rsStatement.setString(p++, db.getValue2(""));		    	 
		     }
			 rsStatement.executeUpdate(); 
			 
			 String sql = getCouterConfigCommand("translateserverid");
			 rsStatement = con.prepareStatement(sql); 
		     rsStatement.executeUpdate(sql);
		      	     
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
	    // Loading the driver class registers it with DriverManager before the connection is
	    // opened.
	    Class.forName(db.driver).newInstance();
	    Connection con = null;
	    Statement stmt = null;
	    PreparedStatement rsStatement=null;
	    try
	    {	  
	         con = DriverManager.getConnection(db.connectionString);
	         stmt = con.createStatement();
	         String sql = "";
	         // Every column is overwritten from the arguments, so a caller must pass current
	         // values for fields it does not mean to change. The id is bound last because it
	         // belongs to the WHERE clause.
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
    		 // Same rule as enginetype: "1" or "true" in any case disables the row. Anything else
    		 // enables it.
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
		// Stays -1 only if the query returns no row.
		int nextValue =-1;
	    ResultSet oResultSet = null;
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{  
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
		
		// Looks up by id alone, with every other argument passed as an empty string.
		return getAccountDomains(id,"","","","","","","","","","","","","","","","","","","");
	}
	
}
