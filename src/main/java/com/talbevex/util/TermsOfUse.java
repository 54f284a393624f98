/*
 * Searches the termsofuse table for two kinds of entries: getTermsOfUse returns rows of type 2 and
 * getTermsOfService rows of type 1, and the two otherwise share the same SQL, filters and row
 * mapping. Each search loads the driver named by db.driver and opens a connection. It appends a
 * clause for each filter argument that IsEmpty does not reject, then binds the values in that same
 * order. It returns the rows as maps keyed by column label, most recently updated first. Errors
 * pass through db.writeError, and the exception it returns is thrown.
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

public class TermsOfUse {
		/**
		 * Holds the driver class name and connection string used by both queries; the constructors
		 * fill it with the "ConnectionStrings" and "AOV3" arguments.
		 */
		DB db=null;	
		public TermsOfUse() throws Exception
		{
			db=new DB("ConnectionStrings","AOV3");	
		}

		public TermsOfUse(ServletContext application) throws Exception
		{
			db=new DB("ConnectionStrings","AOV3",application);
		}

		public String getHashMapValue(HashMap<String,String> hashMapObject,String columnName)
		{
			return getHashMapValue(hashMapObject,columnName,true);
		}

		/**
		 * A missing map or key gives "" when isChar is true and null otherwise; a blank
		 * non-character value becomes null, and any other value has its single quotes doubled.
		 */
		public String getHashMapValue(HashMap<String,String> hashMapObject,String columnName,boolean isChar)
		{
			if (hashMapObject==null || hashMapObject.get(columnName)==null) return (isChar?"":null);
			String val=hashMapObject.get(columnName);
			if (!isChar && val.trim().length()==0) val=null;
			else
				val = val.replaceAll("'", "''");
			return val;
		}

		public String getStringQuery(String input) 
		{
			return input.replaceAll("'", "''");
		}

	
		/**
		 * Treats null, or a value whose string form is only whitespace, as empty; "  " counts as
		 * empty, while "0" does not.
		 */
		public boolean IsEmpty(Object object)
		{
			if(object == null) return true;
			if(object.toString().trim().length() == 0) return true;
			return false;
		}
		
		/**
		 * Every filter is optional: version and activeVersion must match exactly, while
		 * versionInfo and versionText match anywhere in the column.
		 */
		public ArrayList<HashMap<String,Object>> getTermsOfUse(String version,String activeVersion,String versionInfo,String versionText) throws Exception
		{
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement stmt = null;		
			ArrayList<HashMap<String,Object>> alData =new ArrayList<HashMap<String,Object>>();
			try
			{
				con = DriverManager.getConnection(db.connectionString);
				
				String sql="select t.*, u1.username usercreate, u2.username userupdate";
				sql += " from termsofuse t ";
				sql += " left outer join accountuser u1 on u1.id=t.createdby ";
				sql += " left outer join accountuser u2 on u2.id=t.updatedby ";
				// Type 2 marks terms-of-use rows, and the always-true condition lets the filters
				// be appended as " and ...".
				sql += " where 1=1 and type=2 ";
				if(!IsEmpty(version))
					sql += " and t.version=? ";
				
				if(!IsEmpty(activeVersion))
					sql += " and t.activeversion=? ";
				
				if(!IsEmpty(versionInfo))
					sql += " and t.versioninfo like ? ";
				
				if(!IsEmpty(versionText))
					sql += " and t.versiontext like ? ";
				
				sql += " order by t.updateddate desc";
				
				sql = db.prepareQuery(sql);
			
				// The parameter index follows the same IsEmpty checks as the SQL above, so each
				// value lands on its own placeholder.
				int p=1;
				stmt = con.prepareStatement(sql);
				
				if(!IsEmpty(version))
					stmt.setString(p++, version);
				
				if(!IsEmpty(activeVersion))
					stmt.setString(p++, activeVersion);
				
				// Wrapping the value in % makes it a substring match, so "beta" matches "v2 beta
				// release"; any % or _ in the input keeps its LIKE meaning.
				if(!IsEmpty(versionInfo))
					stmt.setString(p++, "%"+versionInfo+"%");
				
				if(!IsEmpty(versionText))
					stmt.setString(p++, "%"+versionText+"%");
			
				rst = stmt.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();	
				int columns = oMeta.getColumnCount();
				while (rst.next())
				{
					// Keys are column labels, so the joined usernames appear as usercreate and
					// userupdate.
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for(int i=1; i<=columns; i++)
							oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					alData.add(oRow);
				}
				return alData;
			} catch (Exception e)
			{
				Exception e1=db.writeError(e);
				throw e1;
			}
			finally
			{
				
				if (rst != null) rst.close();
				if (stmt != null) stmt.close();
				if (con != null) con.close();
				
			}
		}
		
		
		/**
		 * Works the same way as getTermsOfUse but returns rows of type 1.
		 */
		public ArrayList<HashMap<String,Object>> getTermsOfService(String version,String activeVersion,String versionInfo,String versionText) throws Exception
		{
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement stmt = null;		
			ArrayList<HashMap<String,Object>> alData =new ArrayList<HashMap<String,Object>>();
			try
			{
				con = DriverManager.getConnection(db.connectionString);
				
				String sql="select t.*, u1.username usercreate, u2.username userupdate";
				sql += " from termsofuse t ";
				sql += " left outer join accountuser u1 on u1.id=t.createdby ";
				sql += " left outer join accountuser u2 on u2.id=t.updatedby ";
				// Type 1 is the only difference from the terms-of-use query.
				sql += " where 1=1 and type=1 ";
				if(!IsEmpty(version))
					sql += " and t.version=? ";
				
				if(!IsEmpty(activeVersion))
					sql += " and t.activeversion=? ";
				
				if(!IsEmpty(versionInfo))
					sql += " and t.versioninfo like ? ";
				
				if(!IsEmpty(versionText))
					sql += " and t.versiontext like ? ";
				
				sql += " order by t.updateddate desc";
				
				sql = db.prepareQuery(sql);
			
				int p=1;
				stmt = con.prepareStatement(sql);
				
				if(!IsEmpty(version))
					stmt.setString(p++, version);
				
				if(!IsEmpty(activeVersion))
					stmt.setString(p++, activeVersion);
				
				if(!IsEmpty(versionInfo))
					stmt.setString(p++, "%"+versionInfo+"%");
				
				if(!IsEmpty(versionText))
					stmt.setString(p++, "%"+versionText+"%");
			
				rst = stmt.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();	
				int columns = oMeta.getColumnCount();
				while (rst.next())
				{
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for(int i=1; i<=columns; i++)
							oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					alData.add(oRow);
				}
				return alData;
			} catch (Exception e)
			{
				Exception e1= db.writeError(e);
				throw e1;
			}
			finally
			{
				
				if (rst != null) rst.close();
				if (stmt != null) stmt.close();
				if (con != null) con.close();
				
			}
		}
}
