/*
 * Reads and writes activity history and category rows over JDBC. Each query method opens its own
 * connection through DriverManager from the db field's driver and connectionString. It builds SQL
 * on a "where 1=1" base, adds an "and" filter only for each non-empty argument, and binds
 * parameters under those same conditions so the placeholder numbers match. Each result row is
 * copied into a HashMap keyed by column label. All insert overloads funnel into the seven-argument
 * insertActivityHistory, and the filter total counts the rows of an unpaged filter query.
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
import java.util.HashMap;

import javax.servlet.ServletContext;

public class ActivityHistory {

	/**
	 * Each constant carries a fixed int, 1 through 7 in declaration order, which getValue returns;
	 * no method in this class uses the enum.
	 */
	public enum Category{
	    CUSTOMENGINE(1),
	    ACCOUNT(2),
	    JOB(3),
	    PROJECT(4),
	    PICKUP(5),
	    RULE(6),
	    FILE(7);
	    
	    private final int value;
	    
	    Category(int newValue){
	    	
	        value = newValue;
	    }
	    
	    public int getValue() { return value; }
	}
	
	DB db = null;
	
	public ActivityHistory(ServletContext application) throws Exception{
		// Every query and insert reads db.driver and db.connectionString, so this constructor must
		// succeed before any of them can run.
		db = new DB("ConnectionStrings", "AOV3", application);
	}

	/**
	 * Null, "" and whitespace-only values all count as empty, so "  " gives true while "0" gives
	 * false; every optional filter in this class is decided by this check.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) return true;
		if (object.toString().trim().length()==0) return true;
		return false;
	}

	public String getHashMapValue(HashMap<String, String> hashMapObject, String columnName) {
		return getHashMapValue(hashMapObject, columnName, true);
	}

	/**
	 * Returns null when the map is null or the key has no value; with isChar false a
	 * whitespace-only value also becomes null, so " " gives null, while the two-argument form
	 * passes isChar true and returns " " unchanged.
	 */
	public String getHashMapValue(HashMap<String, String> hashMapObject, String columnName, boolean isChar) {
		if (hashMapObject == null || hashMapObject.get(columnName)==null) return null;
		
		String val = hashMapObject.get(columnName);
		if (!isChar) if (val.trim().length()==0) val = null;
		return val;
	}
	
	/**
	 * Doubles each single quote, so it's becomes it''s; a null input throws NullPointerException.
	 */
	public String getStringQuery(String input){
		return input.replaceAll("'", "''");
	}
	
	/**
	 * Returns at most count rows, newest createddate first, optionally for one account. The inner
	 * join drops history rows without a matching template, while the left outer join keeps rows
	 * whose createdby matches no user, leaving usercreate null.
	 */
	public ArrayList<HashMap<String, Object>> getActivityHistoryDashboard(String accountNo, String count) throws Exception{
		
		// Loads the class named by db.driver before DriverManager is asked for a connection.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "select ac.*, act.activitytemplate, u.username usercreate ";
			sql += " from activityhistory ac ";
	        sql += " inner join activitymessagetemplate act on act.id=ac.activitytemplateid ";
	        sql += " left outer join accountuser u on u.id=ac.createdby ";
			sql += " where 1=1 ";
			
			// This condition must match the one used at binding, so that the limit is parameter 1
			// when accountNo is empty and parameter 2 when it is set.
			if (IsEmpty(accountNo) == false) sql += " and ac.accountno=?";
			
			sql += " order by createddate desc";
			sql += " limit ?";
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
		
			int p=1;
			if (IsEmpty(accountNo) == false) rsStatement.setString(p++, accountNo);
			// count is trimmed and parsed, so " 25 " binds 25, while a null, empty or non-numeric
			// count throws inside the try and goes to the catch.
			rsStatement.setInt(p++, Integer.parseInt(count.trim()));
			
			rst = rsStatement.executeQuery();			

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
			    // A label that appears twice in the result keeps only the later column's value,
			    // because HashMap.put overwrites.
			    for(int i = 1; i <= columns; i++){
			      oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
			    }
			    alData.add(oRow);
			}
			
			return alData;
		}catch(Exception e){
			// Any failure is passed to db.writeError and the exception it returns is rethrown, so
			// a caller gets an exception rather than a partial list.
			e = db.writeError(e);
			throw e;
		}finally{
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
			if (rsStatement != null) rsStatement.close();
		}
	}
	
	public String generateActivityVariables(String activityTemplateId, String activityVariables) throws Exception {
		return "";
	}
	
	public void insertActivityHistory(String accountNo, String activityTemplateId, String activityVariables, String createdBy) throws Exception {
		// The shorter overloads fill the arguments they don't take with "", so
		// insertActivityHistoryUser(a, u, t, v, c) calls this full method with domainCode and
		// activityMetaData set to "".
		insertActivityHistory(accountNo, "", "", activityTemplateId, activityVariables, "", createdBy);
	}
	
	public void insertActivityHistory(String accountNo, String activityTemplateId, String activityVariables, String activityMetaData, String createdBy) throws Exception {
		insertActivityHistory(accountNo, "", "", activityTemplateId, activityVariables, activityMetaData, createdBy);
	}
	
	public void insertActivityHistoryDomain(String accountNo, String domainCode, String activityTemplateId, String activityVariables, String createdBy) throws Exception {
		insertActivityHistory(accountNo, "", domainCode, activityTemplateId, activityVariables, "", createdBy);
	}
	
	public void insertActivityHistoryDomain(String accountNo, String domainCode, String activityTemplateId, String activityVariables, String activityMetaData, String createdBy) throws Exception {
		insertActivityHistory(accountNo, "", domainCode, activityTemplateId, activityVariables, activityMetaData, createdBy);
	}
	
	public void insertActivityHistoryUser(String accountNo, String userId, String activityTemplateId, String activityVariables, String createdBy) throws Exception {
		insertActivityHistory(accountNo, userId, "", activityTemplateId, activityVariables, "", createdBy);
	}
	
	public void insertActivityHistoryUser(String accountNo, String userId, String activityTemplateId, String activityVariables, String activityMetaData, String createdBy) throws Exception {
		insertActivityHistory(accountNo, userId, "", activityTemplateId, activityVariables, activityMetaData, createdBy);
	}
	
	/**
	 * Inserts one row with createddate from the database's now(), which takes no placeholder.
	 * Parameters 1 to 6 are the six strings in column order, each passed through db.getValue2, and
	 * parameter 7 is createdBy, passed through db.getIntegerDB.
	 */
	public void insertActivityHistory(String accountNo, String userId, String domainCode, String activityTemplateId, String activityVariables, String activityMetaData, String createdBy) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try{
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			sql = "insert into activityhistory (accountno, userid, domaincode, activitytemplateid, activityvariables, activitymetadata, createddate, createdby) "
					+ " values (?,?,?,?,?,?,now(),?)";
		
			int p=1;
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);		
			
			stmt.setString(p++, db.getValue2(accountNo));
			stmt.setString(p++, db.getValue2(userId));
			stmt.setString(p++, db.getValue2(domainCode));
			stmt.setString(p++, db.getValue2(activityTemplateId));
			stmt.setString(p++, db.getValue2(activityVariables));
			stmt.setString(p++, db.getValue2(activityMetaData));
			stmt.setInt(p++, db.getIntegerDB(createdBy));
		
			stmt.executeUpdate();			
		}catch(Exception e){
			e = db.writeError(e);
			throw e;
		}finally{
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}
	
	public ArrayList<HashMap<String, Object>> getActivityCategory() throws Exception{
		// With both filters empty, no "and" clause is added, so every activitycategory row is
		// returned.
		return getActivityCategory("", "");
	}
	
	public ArrayList<HashMap<String, Object>> getActivityCategory(String id, String name) throws Exception{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "select * from activitycategory ";
			sql += " where 1=1 ";
			
			if (IsEmpty(id) == false) sql += " and id=?";
			if (IsEmpty(name) == false) sql += " and name like ?";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
		
			int p=1;
			if (IsEmpty(id) == false) rsStatement.setString(p++, id);
			// The name filter matches anywhere in the text, so "eng" binds "%eng%"; the id is
			// bound as a string.
			if (IsEmpty(name) == false) rsStatement.setString(p++, "%"+name+"%");
			
			rst = rsStatement.executeQuery();			

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
			    for(int i = 1; i <= columns; i++){
			      oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
			    }
			    alData.add(oRow);
			}
			
			return alData;
		}catch(Exception e){
			e = db.writeError(e);
			throw e;
		}finally{
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
			if (rsStatement != null) rsStatement.close();
		}
	}
	
	/**
	 * Runs the full filter with empty orderBy, startIndex and limit, so the default order applies
	 * and no limit is set, then counts the rows in memory; an empty list gives 0.
	 */
	public int getActivityHistoryFilterTotal(String accountNo, String activityType, String activityCategory, String startDate, String endDate) throws Exception{
		ArrayList<HashMap<String, Object>> list = getActivityHistoryFilter(accountNo, activityType, activityCategory, startDate, endDate, "", "", "");
		
		if (list != null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}
	
	/**
	 * Uses the same joins as the dashboard plus an inner join to activitycategory, so rows whose
	 * template has no matching category are dropped. Both date bounds are inclusive and are bound
	 * as strings.
	 */
	public ArrayList<HashMap<String, Object>> getActivityHistoryFilter(String accountNo, String activityType, String activityCategory, String startDate, String endDate, String orderBy, String startIndex, String limit) throws Exception{
		
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "select ac.*, act.activitytype, actc.name activitycategory, act.activitytemplate, u.username usercreate ";
			sql += " from activityhistory ac ";
	        sql += " inner join activitymessagetemplate act on act.id=ac.activitytemplateid ";
	        sql += " inner join activitycategory actc on actc.id=act.activitycategoryid ";
	        sql += " left outer join accountuser u on u.id=ac.createdby ";
			sql += " where 1=1 ";
			
			if (IsEmpty(accountNo) == false) sql += " and ac.accountno=?";
			if (IsEmpty(activityType) == false) sql += " and act.activitytype=?";
			if (IsEmpty(activityCategory) == false) sql += " and act.activitycategoryid=?";
			if (IsEmpty(startDate) == false) sql += " and ac.createddate>=?";
			if (IsEmpty(endDate) == false) sql += " and ac.createddate<=?";
			
			// only column names, commas and sort keywords may go into the order clause
			if (IsEmpty(orderBy) == false && orderBy.matches("[\\w.,\\s]+")){
				sql += " order by "+orderBy;
			}else{
				// This default order is used when orderBy is empty or fails the pattern, so
				// "ac.createddate desc" is used as given while "ac.createddate desc;" falls back
				// here because ';' is not allowed.
				sql += " order by ac.accountno, ac.createddate ";
			}
			
			// Paging is added only when both startIndex and limit are set, and one alone gives no
			// limit at all; in "limit ?, ?" the first value is the offset and the second the row
			// count, so 20 and 10 return rows 21 to 30.
			if (IsEmpty(startIndex) == false && IsEmpty(limit) == false){
				sql += " limit ?, ? ";
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
		
			int p=1;
			if (IsEmpty(accountNo) == false) rsStatement.setString(p++, accountNo);
			if (IsEmpty(activityType) == false) rsStatement.setString(p++, activityType);
			if (IsEmpty(activityCategory) == false) rsStatement.setString(p++, activityCategory);
			if (IsEmpty(startDate) == false) rsStatement.setString(p++, startDate);
			if (IsEmpty(endDate) == false) rsStatement.setString(p++, endDate);
			
			// This must repeat the condition used when the SQL was built, so that the two int
			// parameters follow the filter values; a non-numeric startIndex or limit throws
			// NumberFormatException.
			if (IsEmpty(startIndex) == false && IsEmpty(limit) == false){
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}
			
			rst = rsStatement.executeQuery();			

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
			    for(int i = 1; i <= columns; i++){
			      oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
			    }
			    alData.add(oRow);
			}
			
			return alData;
		}catch(Exception e){
			e = db.writeError(e);
			throw e;
		}finally{
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
			if (rsStatement != null) rsStatement.close();
		}
	}
}
