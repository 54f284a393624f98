/*
 * Reads RegularExpression rows over JDBC. Both constructors build the db field from the
 * "ConnectionStrings" and "AOV3" lookups, one of them also passing the servlet context. The three
 * shortcut methods call GetRegularExpression(id, name) with "" for the filter they don't take.
 * Each row comes back as a HashMap keyed by the lower-cased column label.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class Config {
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";

	private Connection oConn = null; 
	private DB db = null;

	private String sRegularValue = "";
	
	public Config() throws Exception {
		db = new DB(lookupKey1, lookupKey2);	
	}

	public Config(ServletContext application) throws Exception {
		db = new DB(lookupKey1, lookupKey2, application);	
	}
	
	
	public ArrayList<HashMap<String, Object>> GetRegularExpression() throws Exception {
		return GetRegularExpression("", "");
	}
	
	public ArrayList<HashMap<String, Object>> GetRegularExpressionByID(String id) throws Exception{
		return GetRegularExpression(id, "");
	}
	
	public ArrayList<HashMap<String, Object>> GetRegularExpressionByName(String name) throws Exception{
		return GetRegularExpression("", name);
	}
	
	public ArrayList<HashMap<String, Object>> GetRegularExpression(String id, String name) throws Exception{
		ResultSet oResultSet = null;
		String sCommandText="";
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		// The connection is opened before the try, so a failure to connect is thrown straight to
		// the caller without passing through the finally.
		Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout); 
		
		try{			
			sCommandText += " SELECT ID, RegularName, RegularValue, DateTimeAdded, DateTimeLastUpdated ";
			sCommandText += "FROM RegularExpression ";
			sCommandText += "WHERE 1=1 ";
			
			if (!IsEmpty(id)) sCommandText += " and ID=?";	
			if (!IsEmpty(name)) sCommandText += " and RegularName=?";
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p=1;
			// The id is parsed with Integer.valueOf, so "12" binds 12 and a non-numeric id throws
			// NumberFormatException.
			if (!IsEmpty(id)) rsStatement.setInt(p++, Integer.valueOf(id));
			if (!IsEmpty(name)) rsStatement.setString(p++, name);
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
			    for(int i = 1; i <= columns; i++){
			      // Keys are lower-cased, so RegularValue is read as "regularvalue".
			      oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
			    }
			    alData.add(oRow);
			}
			return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn!=null){
				oConn.close();			
			}
			if (rsStatement != null) rsStatement.close();
		}
	}	
	
	/**
	 * Null, "" and whitespace-only values all count as empty, so " " adds no filter.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) return true;
		if (object.toString().trim().length()==0) return true;
		return false;
	}	
}
