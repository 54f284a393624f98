/*
 * Reads and writes rows of the scheduleddisplay table over JDBC, using the driver and connection
 * string held by the DB object that the constructors build. Each of the four data methods loads
 * the class named by db.driver, opens its own connection from db.connectionString, and passes its
 * SQL through db.prepareQuery before preparing it. Each closes the connection in a finally block.
 * Failures are handed to db.writeError, and the exception it returns is thrown in their place.
 * Insert and update add width and height columns only when the map's LSEActiveVersion entry equals
 * "4".
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class ScheduledDisplays {
		/**
		 * Holds the driver class name and connection string that every data method reads; both
		 * constructors fill it with the "ConnectionStrings" and "AOV3" arguments.
		 */
		DB db=null;	
		public ScheduledDisplays() throws Exception
		{
			db=new DB("ConnectionStrings","AOV3");	
		}
		
		public ScheduledDisplays(ServletContext application) throws Exception
		{
			db=new DB("ConnectionStrings","AOV3",application);
		}

		public String getHashMapValue(HashMap<String,String> hashMapObject,String columnName)
		{
			return getHashMapValue(hashMapObject,columnName,true);
		}
		
		/**
		 * Returns the map value with single quotes doubled, so "O'Neil" becomes "O''Neil"; isChar
		 * decides how missing or blank values come back.
		 */
		public String getHashMapValue(HashMap<String,String> hashMapObject,String columnName,boolean isChar)
		{
			// A missing map or missing key gives "" for character values and null otherwise.
			if (hashMapObject==null || hashMapObject.get(columnName)==null) return (isChar?"":null);
			String val=hashMapObject.get(columnName);
			// A blank non-character value turns into null; every other value, character or not,
			// has its quotes doubled.
			if (!isChar && val.trim().length()==0) val=null;
			else
				val = val.replaceAll("'", "''");
			return val;
		}
		

	/**
	 * Doubles single quotes; a null input throws NullPointerException from replaceAll.
	 */
	public String getStringQuery(String input) 
	{
		return input.replaceAll("'", "''");
	}
		
		/**
		 * Returns true when some row already has this displayname; a non-null id leaves out the
		 * row with that id, so saving a display under its own name does not count as a clash.
		 */
		public boolean checkScheduledDisplayNameExist(String id,String displayName) throws Exception
		{
			Class.forName(db.driver).newInstance();
			Connection con=null;
			ResultSet rst=null;
			Statement stmt=null;
			// Starts empty so that size() is above zero only after a matching row has been copied
			// in.
			HashMap<String,Object> data = new HashMap<String,Object>();	
			try
			{
				con= DriverManager.getConnection(db.connectionString);   
				stmt= con.createStatement();
				String sql = "select * from scheduleddisplay where displayname=? ";	
				if (id !=null) sql +=" and id<> ? ";	
				sql = db.prepareQuery(sql);
					
				PreparedStatement rsStatement = con.prepareStatement(sql.toString());
				int p=1;
				rsStatement.setString(p++,displayName);
				// The id is bound second, matching the order in which its clause was appended to
				// the SQL.
				if (id!=null) rsStatement.setString(p++,id);
				rst = rsStatement.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				// Only the first match is read, since one match is enough to answer.
				if (rst.next())
				{
					data = new HashMap<String,Object>();
					for(int i=1;i<=columns;i++)
						data.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				if(data.size()>0) return true;
			} catch(Exception e)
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
			// Reached only when no row matched.
			return false;
		}	
		
		/**
		 * Returns the scheduled displays, each as a map, that are active on the given date and
		 * match the type and id; a null or empty argument leaves that filter out, so all nulls
		 * return every row.
		 */
		public ArrayList<HashMap<String,Object>> getScheduledDisplays(String displayType,String scheduleDisplayId,Date date) throws Exception
		{
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement stmt = null;		
			Common _common = new Common();
			ArrayList<HashMap<String,Object>> alData =new ArrayList<HashMap<String,Object>>();
			try
			{
				con = DriverManager.getConnection(db.connectionString);
				
				String sql="select sd.*, u1.username usercreate, u2.username userupdate";
				sql += " from scheduleddisplay sd ";
				sql += " left outer join accountuser u1 on u1.id=sd.createdby ";
				sql += " left outer join accountuser u2 on u2.id=sd.updatedby ";
				// The always-true condition lets each optional filter be appended as " and ...".
				sql += " where 1=1";
				if(date != null)
				{
					// A null startdate or enddate means open-ended. Both the start and the end
					// are compared with the supplied date.
					sql += " and (sd.startdate is null or sd.startdate <= ? )";
					sql += " and (sd.enddate is null or sd.enddate >= ? )";
				}
				if(displayType != null && displayType.length() > 0)
					sql += " and sd.displaytype=? ";
				
				if(scheduleDisplayId != null && scheduleDisplayId.length() > 0)
					sql += " and sd.id=? ";
				
				sql += " order by sd.startdate desc";
			
				sql = db.prepareQuery(sql);
				
				int p = 1;
				stmt = con.prepareStatement(sql);
				
				// Parameters are bound in exactly the order their clauses were appended; the date
				// fills both the start and end placeholders.
				if(date != null)
				{
					stmt.setString(p++, _common.convertDateToDB(date, false));
					stmt.setString(p++, _common.convertDateToDB(date, false));
				}
				if(displayType != null && displayType.length() > 0)
					stmt.setString(p++,displayType);
				
				if(scheduleDisplayId != null && scheduleDisplayId.length() > 0)
					stmt.setString(p++,scheduleDisplayId);
				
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
				Exception e1 = db.writeError(e);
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
		 * Inserts one row from the map's string values and returns the generated id as a string,
		 * or "" when no key comes back.
		 */
		public String insertScheduledDisplay(HashMap<String,String> scheduledDisplay) throws Exception
		{   
			Class.forName(db.driver).newInstance();
			Connection con=null;
			PreparedStatement stmt=null;
			try
			{
				con= DriverManager.getConnection(db.connectionString); 
                               
				 String LSEActiveVersion = db.getHashMapValue2(scheduledDisplay,"LSEActiveVersion");
				 String sql="";
                   sql = "insert into scheduleddisplay (displaytype, displayname, displaytext, ";	
                   // When the version is "4", the width and height columns and their placeholders
                   // are added together, giving 9 bound values instead of 7; both lists must stay
                   // in step.
                   if(LSEActiveVersion !=null && LSEActiveVersion.equals("4"))
                       sql+=" width, height, ";
                    sql+=" startdate, enddate, createddate, createdby, updateddate, updatedby) ";
                    sql+=" values (?,?,?,";
                if(LSEActiveVersion !=null && LSEActiveVersion.equals("4"))
                    sql+=" ?,?,";
                    // createddate and updateddate are set by now() and are not taken from the map.
                    sql+=" ?,?,now(),?,now(),?)";              
                    int p=1;
				sql = db.prepareQuery(sql);		
									
				stmt= con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displaytype"));
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displayname"));
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displaytext"));
                if(LSEActiveVersion !=null && LSEActiveVersion.equals("4"))
                {
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"width"));
                stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"height"));
                }
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"startdate"));
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"enddate"));
                stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"createdby"));
				// The createdby value is bound a second time into updatedby, so a new row starts
				// with its creator as its last updater.
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"createdby"));
				int ret = stmt.executeUpdate();
				if (ret > -1)
				{
					// The first generated key is read as an int and then turned into a string.
					ResultSet rs = stmt.getGeneratedKeys();						
						if (rs.next())
							return String.valueOf(rs.getInt(1));		
				}
					
			} catch (Exception e)
			{
				Exception e1 = db.writeError(e);
				throw e1;
			}
			finally
			{				
				if (stmt != null) stmt.close();
				if (con != null) con.close();
			}
			return "";			
		}

		/**
		 * Overwrites the editable columns of the row whose id is in the map and sets updateddate
		 * with now(); the number of affected rows is not checked, so an unknown id changes nothing
		 * without any error.
		 */
		public void updateScheduledDisplay(HashMap<String,String> scheduledDisplay) throws Exception
		{   
			Class.forName(db.driver).newInstance();
			Connection con=null;
			PreparedStatement stmt=null;
			try
			{
				con= DriverManager.getConnection(db.connectionString);                
                
                 String LSEActiveVersion = db.getHashMapValue2(scheduledDisplay,"LSEActiveVersion");
                   String sql="";
                   sql = "update scheduleddisplay set displaytype=?,displayname=?,displaytext=?,";
                   // Version "4" again adds width and height, so there are 10 bound values instead
                   // of 8, and id is always the last one.
                   if(LSEActiveVersion !=null && LSEActiveVersion.equals("4"))
                    sql += " width=?,height=?,";
                    sql += " startdate=?,enddate=?,updateddate=now(),updatedby=? where id=? ";
                   int p=1;
				sql = db.prepareQuery(sql);
			
				stmt= con.prepareStatement(sql.toString());
					      			
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displaytype")); 
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displayname")); 
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"displaytext"));
                
               if(LSEActiveVersion !=null && LSEActiveVersion.equals("4"))
                {
                stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"width")); 
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"height")); 
               }
                stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"startdate")); 
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"enddate")); 
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"updatedby"));
				stmt.setString(p++,db.getHashMapValue2(scheduledDisplay,"id"));
				stmt.executeUpdate();				
					
			} catch (Exception e)
			{
				Exception e1 = db.writeError(e);
				throw e1;
			}
			finally
			{
				if (stmt != null) stmt.close();			
				if (con != null) con.close();
			}			
		}

       

}
