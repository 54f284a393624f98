/*
 * Data access for use packages, package types, counters, domains, language pairs, translate checks
 * and machine services, written in MySQL syntax, plus small converters that turn map entries and
 * objects into SQL-ready values. Each database method opens its own JDBC connection from the DB
 * helper's connection string. It appends a condition only for each non-blank argument, binds the
 * arguments in that same order, and copies result rows into HashMaps keyed by column label. The
 * converters (getHashMapValue variants, getBoolean, chkNull helpers) feed the insert and update
 * methods. The credit methods build on getCustomEngineAvailable to check and consume engine units.
 * Most failures are passed to db.writeError, and the exception it returns is rethrown.
 */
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

import javax.servlet.ServletContext;

public class Config4 {

    /**
     * Connection field shared by getCounterNextValueAndUpdate and the list queries for language
     * abbreviations, domains by account, language pairs, translate checks, machine services,
     * engine translation and measurement; each assigns a fresh connection here and closes it in
     * its finally block, so the field carries no state that one call hands to the next.
     */
    private Connection oConn = null;
    /**
     * Supplies the driver class, connection string, timeout and the prepareQuery, getValue2,
     * getIntegerDB and writeError helpers the database methods use; it is set once by a
     * constructor.
     */
    private DB db = null;
    /**
     * Chooses how getHashMapValue and getHashMapValueDB treat missing and blank entries; Bit has
     * its own case only in getHashMapValueDB.
     */
    enum DataType { Char, Date, Int, Bit }

    /**
     * Builds the DB helper from the two lookup keys; lookupKey1 and lookupKey2 are declared
     * further down, but Java runs field initializers before the constructor body, so they already
     * hold their values here.
     */
    public Config4() throws Exception {
        db = new DB(lookupKey1, lookupKey2);
    }
    
    /**
     * Same as the no-argument constructor, but also hands the servlet context to DB.
     */
    public Config4(ServletContext application) throws Exception {
        db = new DB(lookupKey1, lookupKey2, application);
    }
    
    /**
     * Judges emptiness on toString(), so null and whitespace-only text are empty: "  " is empty,
     * "0" is not. The optional filters below use it both to decide whether to append a SQL
     * condition and whether to bind its parameter, so the two decisions always agree.
     */
    public boolean IsEmpty(Object object){
    	
    	if (object == null){
    		return true;
    	}
    	else if (object.toString().trim().length() == 0){
    		return true;
    	}
    	else{
    		return false;
    	}
    }
    
    /**
     * Key names passed to DB by both constructors.
     */
    private String lookupKey1 = "ConnectionStrings";
    private String lookupKey2 = "AOV3";

	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName){
		// Defaults to Char, so a missing map or key comes back as an empty string rather than
		// null.
		return getHashMapValue(hashMapObject, columnName, DataType.Char);
	}
	
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName, DataType dataType){
		
		// strNull is what a missing map or key yields: "" for Char, null for Date and Int; Bit has
		// no case in this switch and keeps the initial null.
		String strNull = null, val = null;
		switch (dataType) {
		case Char:
			strNull = "";
			break;
		case Date:
		case Int:
			strNull = null;
			break;
		}
		
		if (hashMapObject==null){
			val = strNull;
		}
		else if (hashMapObject.get(columnName)==null){
			val = strNull;
		}
		else{
			// A present value is returned untrimmed, except that a blank one becomes null for
			// every type, Char included; e.g. {"name":"  "} gives null, while a missing "name"
			// gives "" for Char.
			val = hashMapObject.get(columnName);
			if (val.trim().length()==0){
				val = null;
			}
		}
		return val;
	}
	
	// Maps "true"/"false" to "1"/"0" and blank values to null
	public String getHashMapValue2(HashMap<String,String> hashMapObject, String columnName){
		
		// There is no type here: a missing map or key always gives null, and only the exact
		// lowercase strings "true" and "false" become "1" and "0", so "TRUE" or " true" pass
		// through unchanged. The insert and update methods bind this result directly, so blank
		// form fields become SQL NULL.
		String strNull = null, val = null;
		
		if (hashMapObject==null){
			val = strNull;
		}
		else if (hashMapObject.get(columnName)==null){
			val = strNull;
		}
		else{
			val = hashMapObject.get(columnName);
			if (val.equals("true")){
				val = "1";
			}
			else if (val.equals("false")){
				val = "0";
			}
			else if (val.trim().equals("")){
				// Blank values return null at once; every other string is returned as stored,
				// untrimmed.
				return null;
			}
		}
		return val;
	}
	
	public Boolean getHashMapValue3(HashMap<String,String> hashMapObject, String columnName){
		
		// Starts false, so a missing map, a missing key or any unrecognised text all end as false.
		Boolean bReturn = false;
		String val = null;
		
		if (hashMapObject==null){
			bReturn = false;
		}
		else if (hashMapObject.get(columnName)==null){
			bReturn = false;
		}
		else{
			val = hashMapObject.get(columnName);
			// "true" matches in any case, but "1" must match exactly; e.g. "True" and "1" give
			// true, while " 1" and "yes" give false.
			if (val.toLowerCase().equals("true") || val.equals("1")){
				bReturn = true;
			}
			else if (val.toLowerCase().equals("false") || val.equals("0")){
				bReturn = false;
			}
			else{
				bReturn = false;
			}
		}
		return bReturn;
	}
	
	public String getHashMapValueDB(HashMap<String,String> hashMapObject, String columnName){
		// Defaults to Char, which keeps blank values and doubles single quotes.
		return getHashMapValueDB(hashMapObject, columnName, DataType.Char);
	}
	
	public String getHashMapValueDB(HashMap<String,String> hashMapObject, String columnName, DataType dataType){
		
		// A missing map or key gives "" for Char and null for Date, Int and Bit.
		String strNull = null, val = null;
		switch (dataType) {
		case Char:
			strNull = "";
			break;
		case Date:
		case Int:
		case Bit:
			strNull = null;
			break;
		}
		
		if (hashMapObject==null){
			val = strNull;
		}
		else if (hashMapObject.get(columnName)==null){
			val = strNull;
		}
		else{
			val = hashMapObject.get(columnName);
			// Blank values are returned unchanged for Char (e.g. "  " stays "  ") but become null
			// for the other types.
			if (val.trim().length()==0){
				if (dataType != DataType.Char){
					val = null;
				}
			}
			else{
				// Char and Date values have each single quote doubled so they can sit inside SQL
				// string literals, e.g. it's becomes it''s; non-blank Int values are returned
				// unchanged.
				if (dataType == DataType.Char || dataType == DataType.Date) {
					val = val.replaceAll("'", "''");
				}
				else if (dataType == DataType.Bit){
					if (val.trim().equals("true")){
						val = "1";
					}
					else if (val.trim().equals("false")){
						val = "0";
					}
					else{
						val = null;
					}
				}
			}
		}
		return val;
	}
	
	/**
	 * Reads the counter row for key under a row lock, stores its value plus one and returns the
	 * value it read; e.g. a stored nextvalue of 41 returns 41 and leaves 42. If no row has that
	 * key, nothing is updated and -1 is returned.
	 */
	public int getCounterNextValueAndUpdate(String key) throws Exception{

		int nextValue = -1;
		String sCommandText = "";
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;

		// setLoginTimeout is a static DriverManager setting, so it applies to every later
		// connection attempt in the JVM, not only this one.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		oConn = DriverManager.getConnection(db.connectionString);
		// With auto-commit off, the lock taken by select ... for update lasts until commit, so a
		// second caller for the same key waits at its select until this one has stored the
		// incremented value.
		oConn.setAutoCommit(false);
		try{

			sCommandText = "select `key`, nextvalue from counterconfig ";
			sCommandText += " where `key`= ? for update ";

			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, key);
			
			
			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next()){
					
				// The second selected column is nextvalue, read through getObject().toString(); a
				// value that does not parse as an int makes parseInt throw, and the error path
				// runs.
				nextValue = Integer.parseInt(oResultSet.getObject(2).toString());

				// The increment is done in SQL on the bound value read above (?+1), not on the
				// column's current contents.
				sCommandText = "update counterconfig set nextvalue=?+1 where `key`=?";
				sCommandText = db.prepareQuery(sCommandText);
	
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				
				rsStatement.executeUpdate();
			}
			// Commit also runs when no row matched; the transaction then ends with no change and
			// the method returns -1.
			oConn.commit();
		}catch (Exception e){

	        // db.writeError receives the original exception, and the exception it returns is the
	        // one the caller sees; the same pattern recurs in most methods below.
	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return nextValue;
	}

	/**
	 * Searches usepackagetype by exact type code, LIKE on name and description, and inclusive
	 * numeric ranges on the four default columns. A null or blank argument adds no filter, and a
	 * range bound that isLong rejects (e.g. "ten" or "1.5") is also dropped, without any error.
	 * Returns one map per row keyed by column label, or an empty list when nothing matches.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackageType(String id, String usepackagetypename, String usepackagetypedesc, 
		String defaultcustomenginesFrom, String defaultcustomenginesTo,
		String defaultWordsFrom, String defaultWordsTo,
		String defaultEngineMonthsFrom, String defaultEngineMonthsTo,
		String defaultWordMonthsFrom, String defaultWordMonthsTo ) throws Exception {

        // Loads the JDBC driver class named by db.driver before connecting.
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);

			// "where 1=1" lets every optional filter begin with " and", whichever filters are
			// present.
			String sql = "select * from usepackagetype where 1=1 ";
			
		    if (!IsEmpty(id)){
		    	sql += " and usepackagetypecode=?";
		    }
		    if (!IsEmpty(usepackagetypename)){
		    	// The LIKE values are bound as given, through db.getValue2, with no % added in
		    	// this method, so partial matching depends on the value the caller passes.
		    	sql += " and usepackagetypename like ?";
		    }
		    if (!IsEmpty(usepackagetypedesc)){
		    	sql += " and usepackagetypedesc like ?";
		    }
		    
			// From/To pairs form inclusive ranges; e.g. defaultWordsFrom "1000" and defaultWordsTo
			// "5000" add defaultwords >= ? and defaultwords <= ?, while a single bound gives an
			// open-ended range.
			if (!IsEmpty(defaultcustomenginesFrom) && isLong(defaultcustomenginesFrom) ){
				
				sql += " and defaultcustomengines >= ?";
				
			}
			if (!IsEmpty(defaultcustomenginesTo) && isLong(defaultcustomenginesTo) ){
				
				sql += " and defaultcustomengines <= ?";
				
			}
			if (!IsEmpty(defaultWordsFrom) && isLong(defaultWordsFrom) ){
				
				sql += " and defaultwords >= ?";
				
			}
			if (!IsEmpty(defaultWordsTo) && isLong(defaultWordsTo) ){
				
				sql += " and defaultwords <= ?";
				
			}
			if (!IsEmpty(defaultEngineMonthsFrom) && isLong(defaultEngineMonthsFrom) ){
				
				sql += " and defaultenginemonths >= ?";
				
			}
			if (!IsEmpty(defaultEngineMonthsTo) && isLong(defaultEngineMonthsTo) ){
				
				sql += " and defaultenginemonths <= ?";
				
			}
			if (!IsEmpty(defaultWordMonthsFrom) && isLong(defaultWordMonthsFrom) ){
				
				sql += " and defaultwordmonths >= ?";
				
			}
			if (!IsEmpty(defaultWordMonthsTo) && isLong(defaultWordMonthsTo) ){
				
				sql += " and defaultwordmonths <= ?";
				
			}
	
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	    	// Parameters are bound under the same conditions and in the same order as the clauses
	    	// were appended above; changing one list without the other shifts every later
	    	// placeholder. p counts only placeholders that were actually added.
	    	int p = 1;
			if (!IsEmpty(id)){
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(usepackagetypename)){
				rsStatement.setString(p++, db.getValue2(usepackagetypename));
			}
			if (!IsEmpty(usepackagetypedesc)){
				rsStatement.setString(p++, db.getValue2(usepackagetypedesc));
			}
			if (!IsEmpty(defaultcustomenginesFrom) && isLong(defaultcustomenginesFrom) ){
				
				rsStatement.setString(p++, db.getValue2(defaultcustomenginesFrom));
				
			}
			if (!IsEmpty(defaultcustomenginesTo) && isLong(defaultcustomenginesTo) ){
				
				rsStatement.setString(p++, db.getValue2(defaultcustomenginesTo));
				
			}
			if (!IsEmpty(defaultWordsFrom) && isLong(defaultWordsFrom) ){
				
				rsStatement.setString(p++, db.getValue2(defaultWordsFrom));
				
			}
			if (!IsEmpty(defaultWordsTo) && isLong(defaultWordsTo) ){
				
				rsStatement.setString(p++, db.getValue2(defaultWordsTo));
				
			}
			if (!IsEmpty(defaultEngineMonthsFrom) && isLong(defaultEngineMonthsFrom) ){
				
				rsStatement.setString(p++, db.getValue2(defaultEngineMonthsFrom));
				
			}
			if (!IsEmpty(defaultEngineMonthsTo) && isLong(defaultEngineMonthsTo) ){
				
				rsStatement.setString(p++, db.getValue2(defaultEngineMonthsTo));
				
			}
			if (!IsEmpty(defaultWordMonthsFrom) && isLong(defaultWordMonthsFrom) ){
				
				rsStatement.setString(p++, db.getValue2(defaultWordMonthsFrom));
				
			}
			if (!IsEmpty(defaultWordMonthsTo) && isLong(defaultWordMonthsTo) ){
				
				rsStatement.setString(p++, db.getValue2(defaultWordMonthsTo));
				
			}

	        rst = rsStatement.executeQuery();
	        // Column labels (aliases where given) become map keys in their original case; each row
	        // gets its own map, and values keep the Java type getObject returns.
	        ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (rst.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
	            alData.add(oRow);
	        }
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(rst!=null) rst.close();
            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}

        return alData;
	}
	
	/**
	 * Inserts one package type from a map of form values. Each column is read with
	 * getHashMapValue2, so blank or missing entries become NULL and "true"/"false" become "1"/"0".
	 * No type code is supplied, so that column gets whatever the table assigns.
	 */
	public void insertUsePackageType(HashMap<String,String> usePackageType) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
		PreparedStatement rsStatement = null;

        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "insert into usepackagetype (usepackagetypename, usepackagetypedesc, defaultcustomengines, defaultwords, defaultenginemonths, defaultwordmonths) ";
	        sql += " values (?,?,?,?,?,?)";
	        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	
	    	// The bind order must match the column list in the insert statement above.
	    	rsStatement.setString(1, getHashMapValue2(usePackageType, "usepackagetypename"));
	    	rsStatement.setString(2, getHashMapValue2(usePackageType, "usepackagetypedesc"));
	    	rsStatement.setString(3, getHashMapValue2(usePackageType, "defaultcustomengines"));
	    	rsStatement.setString(4, getHashMapValue2(usePackageType, "defaultwords"));
	    	rsStatement.setString(5, getHashMapValue2(usePackageType, "defaultenginemonths"));
	    	rsStatement.setString(6, getHashMapValue2(usePackageType, "defaultwordmonths"));
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
		
	}
	
	/**
	 * Overwrites all six editable columns of the package type whose usepackagetypecode is in the
	 * map; a missing code binds NULL, and since = NULL matches no row, nothing is updated.
	 */
	public void updateUsePackageType(HashMap<String,String> usePackageType) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "update usepackagetype set ";
	        sql += "usepackagetypename=?,usepackagetypedesc=?,defaultcustomengines=?,defaultwords=?,defaultenginemonths=?,defaultwordmonths=?";
	        sql += " where usepackagetypecode=?";
	                
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	
	    	rsStatement.setString(1, getHashMapValue2(usePackageType, "usepackagetypename"));
	    	rsStatement.setString(2, getHashMapValue2(usePackageType, "usepackagetypedesc"));
	    	rsStatement.setString(3, getHashMapValue2(usePackageType, "defaultcustomengines"));
	    	rsStatement.setString(4, getHashMapValue2(usePackageType, "defaultwords"));
	    	rsStatement.setString(5, getHashMapValue2(usePackageType, "defaultenginemonths"));
	    	rsStatement.setString(6, getHashMapValue2(usePackageType, "defaultwordmonths"));
	    	rsStatement.setString(7, getHashMapValue2(usePackageType, "usepackagetypecode"));
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
		
	}
	
	/**
	 * Deletes the package type with the given code; a code that matches no row deletes nothing and
	 * raises no error.
	 */
	public void deleteUsePackageType(String usePackageTypeCode) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "delete from usepackagetype where usepackagetypecode=?";
	                        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	
	    	rsStatement.setString(1, usePackageTypeCode);
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
		
	}
	
	/**
	 * Counts matching packages by running the full unpaged getUsePackage query and taking the list
	 * size, so every matching row is fetched just to be counted.
	 */
	public int getUsePackageTotal(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance,
			String disabled,
			String invoiceNo, String invoiceValue, String currency) throws Exception {

		// Goes through the 15-argument getUsePackage, which leaves billable, status, ordering and
		// paging unset.
		ArrayList<HashMap<String, Object>> list = getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
				purchaseRefId, 
				engineStartDate, engineEndDate, enginesstartbalance, 
				wordStartDate, wordEndDate, wordsstartbalance, 
				disabled,
				invoiceNo, invoiceValue, currency);

        // getUsePackage builds and returns a new list rather than null, so this amounts to
        // list.size(); an empty result gives 0.
        if( (list != null) && (list.size() > 0) ){
        	return list.size();
        }
        else{
        	return 0;
        }
		
	}
	
	/**
	 * The same count as the 15-argument form, with billable and status filters added.
	 */
	public int getUsePackageTotal(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance, 
			String disabled,
			String invoiceNo, String invoiceValue, String currency,
			String billable, String status) throws Exception {

		ArrayList<HashMap<String, Object>> list = getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
				purchaseRefId, 
				engineStartDate, engineEndDate, enginesstartbalance, 
				wordStartDate, wordEndDate, wordsstartbalance, 
				disabled,
				invoiceNo, invoiceValue, currency,
				billable, status);

        if( (list != null) && (list.size() > 0) ){
        	return list.size();
        }
        else{
        	return 0;
        }
		
	}
	
	/**
	 * Calls the 18-argument overload with null orderBy, startIndex and rowCount; that overload in
	 * turn passes null billable and status, so the result is the unfiltered, unpaged list in
	 * default order.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance,
			String disabled,
			String invoiceNo, String invoiceValue, String currency) throws Exception {
		
		return getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
				purchaseRefId, 
				engineStartDate, engineEndDate, enginesstartbalance, 
				wordStartDate, wordEndDate, wordsstartbalance,
				disabled,
				invoiceNo, invoiceValue, currency, 
				null, null, null);
		
	}
	
	/**
	 * Adds billable and status filters, but leaves ordering and paging at their defaults.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance, 
			String disabled,
			String invoiceNo, String invoiceValue, String currency,
			String billable, String status ) throws Exception {
		
		return getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
				purchaseRefId, 
				engineStartDate, engineEndDate, enginesstartbalance, 
				wordStartDate, wordEndDate, wordsstartbalance, 
				disabled,
				invoiceNo, invoiceValue, currency, 
				billable, status,
				null, null, null);
		
	}
	
	/**
	 * A paged, ordered search without billable and status filters; null is passed for both.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance, 
			String disabled,
			String invoiceNo, String invoiceValue, String currency, 
			String orderBy, 
			String startIndex, String rowCount) throws Exception {
		
		return getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
				purchaseRefId, 
				engineStartDate, engineEndDate, enginesstartbalance, 
				wordStartDate, wordEndDate, wordsstartbalance, 
				disabled,
				invoiceNo, invoiceValue, currency, 
				null, null,
				orderBy, 
				startIndex, rowCount);
		
	}
	
	/**
	 * The overload that runs the query. Each usepackage row is joined to its account by an inner
	 * join, so packages without a matching account are dropped, and to the creating and updating
	 * users by outer joins, so those names may be null. Filters are added only for non-blank
	 * arguments, and numeric ones only when isLong accepts them. Ordering is caller-chosen when it
	 * passes a pattern check, and paging applies only when both startIndex and rowCount are
	 * integers.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			String purchaseRefId, 
			String engineStartDate, String engineEndDate, String enginesstartbalance,
			String wordStartDate, String wordEndDate, String wordsstartbalance,
			String disabled,
			String invoiceNo, String invoiceValue, String currency, 
			String billable, String status,
			String orderBy, 
			String startIndex, String rowCount) throws Exception {
		
	    Connection oConn = null;
	    ResultSet oResultSet = null;
	    PreparedStatement rsStatement = null;
	
	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
	    
	    try {
	        
	        oConn = DriverManager.getConnection(db.connectionString);
	        DriverManager.setLoginTimeout(db.connectionTimeout);
	        
	        String sql = "";
	
			// currencyvalue joins currency and invoice value with a space, e.g. USD and 250.00
			// give "USD 250.00", and TRIM strips spaces from both ends of the result.
			sql = "select u.*, TRIM(CONCAT(u.currency,' ',u.invoicevalue)) currencyvalue";
			sql += " , a.shortname accountname ";
			sql += " , cu.username createdbyname, uu.username updatedbyname ";
			sql += " from usepackage u ";
			sql += " inner join account a on a.accountno=u.accountno ";
			sql += " left outer join accountuser cu on cu.id = u.createdby ";
			sql += " left outer join accountuser uu on uu.id = u.updatedby ";
	        sql += " where 1=1 ";
	        
		    if (!IsEmpty(id)){
		    	sql += " and u.id=?";
		    }
		     
		    if (!IsEmpty(accountNo)){
		    	sql += " and u.accountno=?";
		    }
		    
		    // Purchase-date bounds are inclusive and compared with the bound strings;
		    // startPurchaseDate alone gives an open-ended range.
		    if (!IsEmpty(startPurchaseDate)){
		    	sql += " and u.purchasedate >= ?";
		    }
		    if (!IsEmpty(endPurchaseDate)){
		    	sql += " and u.purchasedate <= ?";
		    }
		    
		    if (!IsEmpty(purchaseRefId)){
		    	// The reference id is matched as a substring, because the binding step wraps it in
		    	// % on both sides.
		    	sql += " and u.purchaserefid like ?";
		    }
		    
		    // The start filter uses >= and the end filter uses <=, so a package matches only when
		    // its whole word window lies inside the given dates; the engine filters below work the
		    // same way.
		    if (!IsEmpty(wordStartDate)){
		    	sql += " and u.wordstartdate >= ?";
		    }
		    if (!IsEmpty(wordEndDate)){
		    	sql += " and u.wordenddate <= ?";
		    }
		    // Balances are matched exactly, and only when the text parses as a long.
		    if (!IsEmpty(wordsstartbalance) && isLong(wordsstartbalance) ){
		    	sql += " and u.wordsstartbalance = ?";
		    }
		    
			if (!IsEmpty(engineStartDate)){
				sql += " and u.enginestartdate >= ?";
			}
			if (!IsEmpty(engineEndDate)){
				sql += " and u.engineenddate <= ?";
			}
		    if (!IsEmpty(enginesstartbalance) && isLong(enginesstartbalance) ){
		    	sql += " and u.enginesstartbalance = ?";
		    }
		    
			// disabled is bound as a boolean through getBoolean, so only "1" or "true" search for
			// disabled packages; any other non-blank text, e.g. "yes", searches for enabled ones.
			if (!IsEmpty(disabled)){
				sql += " and u.disabled = ?";
		    }
	
			// billable and status are bound as integers through db.getIntegerDB.
			if (!IsEmpty(billable)){
			    sql += " and u.billable= ?";
			}
			
			if (!IsEmpty(status)){
			    sql += " and u.status= ?";
			}
			
		    if (!IsEmpty(invoiceNo)){
		    	sql += " and u.invoiceno=?";
		    }
		    
			// invoiceValue is filtered only when it is a whole number; e.g. "250" filters, while
			// "250.50" is ignored without notice.
			if (!IsEmpty(invoiceValue) && isLong(invoiceValue) ){
		    	sql += " and u.invoicevalue=?";
		    }
		    
			if (!IsEmpty(currency)){
		    	sql += " and u.currency=?";
		    }
		    
	        // orderBy is concatenated into the SQL text, so it must match this pattern:
	        // comma-separated names made of letters, digits, underscores and dots, each optionally
	        // followed by asc or desc in any case, e.g. "u.purchasedate desc, a.shortname".
	        // Anything else, blank included, falls back to ordering by account, engine start and
	        // word start.
	        if (!IsEmpty(orderBy) && orderBy.trim().matches("[A-Za-z0-9_.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z0-9_.]+(\\s+(?i:asc|desc))?)*")){
	            sql +=" order by " + orderBy;
	        }
	        else{
	            sql +=" order by a.accountno, u.enginestartdate, u.wordstartdate ";
	        }
	
            // Paging uses limit offset, count: startIndex "20" with rowCount "10" returns rows 21
            // to 30. Both must parse as longs, so only digits and an optional sign reach the SQL
            // text.
            if (!IsEmpty(startIndex) && !IsEmpty(rowCount) && isLong(startIndex) && isLong(rowCount)){
        		startIndex = startIndex.replace("'", "''");
        		rowCount = rowCount.replace("'", "''");
	            sql +=" limit " + startIndex + ", "+ rowCount;
	        }
	        
	        rsStatement = oConn.prepareStatement(sql);
	        // Binding follows the clause order above exactly, including the word filters coming
	        // before the engine filters; p advances only for placeholders that were added.
	        int p=1;
			if (!IsEmpty(id)){
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(accountNo)){
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(startPurchaseDate)){
				rsStatement.setString(p++, db.getValue2(startPurchaseDate));
			}
			if (!IsEmpty(endPurchaseDate)){
				rsStatement.setString(p++, db.getValue2(endPurchaseDate));
			}
			if (!IsEmpty(purchaseRefId)){
				// The raw value is wrapped in % for a substring match; unlike the other values
				// here, it is not passed through db.getValue2.
				rsStatement.setString(p++, "%"+purchaseRefId+"%");
			}
			
			if (!IsEmpty(wordStartDate)){
				rsStatement.setString(p++, db.getValue2(wordStartDate));
			}
			if (!IsEmpty(wordEndDate)){
				rsStatement.setString(p++, db.getValue2(wordEndDate));
			}
			if (!IsEmpty(wordsstartbalance) && isLong(wordsstartbalance) ){
				rsStatement.setString(p++, db.getValue2(wordsstartbalance));
			}
			if (!IsEmpty(engineStartDate)){
				rsStatement.setString(p++, db.getValue2(engineStartDate));
			}
			if (!IsEmpty(engineEndDate)){
				rsStatement.setString(p++, db.getValue2(engineEndDate));
			}
			if (!IsEmpty(enginesstartbalance) && isLong(enginesstartbalance) ){
				rsStatement.setString(p++, db.getValue2(enginesstartbalance));
			}
			
			if (!IsEmpty(disabled)){
				rsStatement.setBoolean(p++, getBoolean(disabled));
			}
	
			if (!IsEmpty(billable)){
				rsStatement.setInt(p++, db.getIntegerDB(billable));
			}
			if (!IsEmpty(status)){
				rsStatement.setInt(p++, db.getIntegerDB(status));
			}
	
			if (!IsEmpty(invoiceNo)){
				rsStatement.setString(p++, db.getValue2(invoiceNo));
			}
			if (!IsEmpty(invoiceValue) && isLong(invoiceValue) ){
				rsStatement.setString(p++, db.getValue2(invoiceValue));
			}
			if (!IsEmpty(currency) ){
				rsStatement.setString(p++, db.getValue2(currency));
			}
	        
	        oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
	        // On success, resources are closed here and set to null so the finally block skips
	        // them; after a failure, the finally block closes whatever is still open and ignores
	        // errors from close.
	        if (oResultSet != null){
				oResultSet.close();
				oResultSet = null;
			}
			
			if(rsStatement!=null) {
				rsStatement.close();
				rsStatement = null;
			}
			
	        if(oConn!=null) {
	        	oConn.close();
	        	oConn = null;
	        }
	
	    } catch (Exception e) {
	
	        Exception e1 = db.writeError(e);
	        throw e1;
	
	    }finally{
	
	    	if (oResultSet != null){
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				oResultSet = null;
			}
			if (rsStatement != null){
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				rsStatement = null;
			}
			if (oConn != null){
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				oConn = null;
			}
	    }
	
	    return alData;
	}
	
	/**
	 * Reports whether Long.parseLong accepts the text, i.e. an optional sign followed by decimal
	 * digits within the long range. E.g. "42" and "-7" are true, while "4.2", " 42", "" and null
	 * are false, since parseLong throws NumberFormatException for each of them.
	 */
	public static boolean isLong(String str) {  
	    try  
	    {  
	        double d = Long.parseLong(str);  
	    }  
	    catch(NumberFormatException nfe)  
	    {  
	        return false;  
	    } catch (Exception ex){
	    	return false;  
	    }
	    return true;  
	}
    
	/**
	 * Lists packages with status 2 that currently have usable words or engine units, optionally
	 * for one account. A side counts as usable when now() lies inside its start and end dates and
	 * its start balance is either -1 or greater than what was used, with nulls counted as 0.
	 */
	public ArrayList<HashMap<String, Object>> getActiveUsePackageSummary(String accountNo) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			
	        sql = "select u.*, a.shortname accountname ";
			sql += " , cu.username createdbyname, uu.username updatedbyname ";
	        sql += " from usepackage u ";
	        sql += " inner join account a on a.accountno=u.accountno ";
			sql += " left outer join accountuser cu on cu.id = u.createdby ";
			sql += " left outer join accountuser uu on uu.id = u.updatedby ";
	        
	        sql += " where 1=1 ";
	        
		    if (!IsEmpty(accountNo)){
		    	sql += " and u.accountno=?";
		    }
		    
		    sql += " and ";
		    sql += "(";
		    sql += " (u.wordstartdate <= now()";
		    sql += " and u.wordenddate >= now()";
		    // Example: wordsstartbalance 1000 with wordsused 1000 leaves 0, so the word side
		    // fails, but the row still appears if its engine side passes. A null balance counts as
		    // 0 and never passes.
		    sql += " and (ifnull(u.wordsstartbalance,0) = -1 or ifnull(u.wordsstartbalance,0) - ifnull(u.wordsused,0) > 0)) ";
		    sql += " or " ;
		    sql += " (u.enginestartdate <= now()";
		    sql += " and u.engineenddate >= now()";
		    sql += " and (ifnull(u.enginesstartbalance,0) = -1 or ifnull(u.enginesstartbalance,0) - ifnull(u.enginesused,0) > 0)) ";
		    sql += ")";
		    // Only status-2 packages are returned, whatever their dates and balances.
		    sql += " and u.status=2 ";
		    sql += " order by a.accountno, u.enginestartdate, u.wordstartdate ";
	
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
			// The account number is the only possible placeholder, so it is always index 1; it is
			// bound as given, without db.getValue2.
			if (!IsEmpty(accountNo)){
				rsStatement.setString(1, accountNo);
			}
	
	        rst = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (rst.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
	            alData.add(oRow);
	        }
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(rst!=null) rst.close();
            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}

        return alData;
	}
	
	/**
	 * Defaults isV3Account to "true", which reports the enginesstartbalance and enginesused
	 * columns.
	 */
	public ArrayList<HashMap<String, Object>> getCurrentUsePackageSummary(String accountNo) throws Exception {
		return this.getCurrentUsePackageSummary(accountNo,"true");
	}
	/**
	 * Returns one row per status-2 package, optionally for one account, with the words and engines
	 * available now. Each figure is -1 when the balance is unlimited, start balance minus used
	 * when now() is inside the window, and 0 otherwise. isV3Account must not be null, since equals
	 * is called on it; any value other than "true" switches the engine figures to the singleengine
	 * columns.
	 */
	public ArrayList<HashMap<String, Object>> getCurrentUsePackageSummary(String accountNo,String isV3Account) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);

			String sql = "select ";
			sql += " case when u.wordstartdate <= now() and u.wordenddate >= now() " ;
			sql += " then ";
			sql += " \tcase when u.wordsstartbalance = -1 ";
			sql += " \tthen -1 ";
			// Example: wordsstartbalance 500 with wordsused 120 inside the window gives 380; the
			// same package after its wordenddate gives 0.
			sql += " \telse ifnull(u.wordsstartbalance, 0) - ifnull(u.wordsused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " \t0 ";
			sql += " end as wordsavailable ";
			// Both branches use the alias enginesavailable, so callers read one key whatever the
			// account type.
			if(!isV3Account.equals("true")){
				sql += " , ";
				sql += " case when u.singleenginestartdate <= now() and u.singleengineenddate >= now() ";
				sql += " then ";
				sql += " \tcase when u.singleenginestartbalance = -1 ";
				sql += " \tthen -1 ";
				sql += " \telse ifnull(u.singleenginestartbalance, 0) - ifnull(u.singleengineused, 0) ";
				sql += " \tend ";
				sql += " else ";
				sql += " 0 ";
				sql += " end as enginesavailable ";
			}else{
				sql += " , ";
				sql += " case when u.enginestartdate <= now() and u.engineenddate >= now() ";
				sql += " then ";
				sql += " \tcase when u.enginesstartbalance = -1 ";
				sql += " \tthen -1 ";
				sql += " \telse ifnull(u.enginesstartbalance, 0) - ifnull(u.enginesused, 0) ";
				sql += " \tend ";
				sql += " else ";
				sql += " 0 ";
				sql += " end as enginesavailable ";
			}
			sql += " , u.wordsused ";
			// The usage column differs by branch: singleengineused or enginesused, each under its
			// own name.
			if(!isV3Account.equals("true")){
				sql += " , u.singleengineused ";
			}else{
				sql += " , u.enginesused ";
			}
			sql += " from usepackage u ";
			
	        sql += " where 1=1 ";
	        
		    if (!IsEmpty(accountNo)){
		    	sql += " and u.accountno=?";
		    }
		    sql += " and u.status=2 ";
		    sql += " order by u.accountno, u.enginestartdate, u.wordstartdate ";
	
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
			if (!IsEmpty(accountNo)){
				rsStatement.setString(1, accountNo);
			}
	
	        rst = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (rst.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
	            alData.add(oRow);
	        }
        }catch (Exception e){

	        // Unlike the other methods, this one rethrows the exception as is, without passing it
	        // through db.writeError.
	        throw e;

		}finally{

            if(rst!=null) rst.close();
            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}

        return alData;
	}
	
	/**
	 * Inserts a full usepackage row from a map of form values. Text and numeric columns go through
	 * getHashMapValue2, so blank or missing entries become NULL, while billable and status are
	 * converted by db.getIntegerDB. Creation and update dates are now(), and the map's createdby
	 * value fills both createdby and updatedby.
	 */
	public void insertUsePackage(HashMap<String,String> usePackage) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
		PreparedStatement rsStatement = null;

        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "insert into usepackage (accountno, title, purchasedate, purchaserefid, invoiceno, invoicevalue, currency, ";
	        sql += "enginestartdate, engineenddate, wordstartdate, wordenddate, wordsstartbalance, ";
	        sql += "wordsused, enginesstartbalance, enginesused, ";
	        sql += "custom1startdate, custom1enddate, ";
	        sql += "custom1startbalance, custom1used, custom1label, custom1alertdays, custom1alertbalance, ";
	        sql += "custom2startdate, custom2enddate, ";
	        sql += "custom2startbalance, custom2used, custom2label, custom2alertdays, custom2alertbalance, ";
	        sql += "singleenginestartdate, singleengineenddate, singleenginestartbalance, singleengineused, ";
	        sql += "comment, ";
	        sql += "billable, status, ";
	        sql += "createddate, createdby, updateddate, updatedby) ";
	        // The placeholder groups mirror the column lines above: 38 placeholders in all,
	        // matched one-to-one by the p++ bindings below, with the two dates supplied by now()
	        // instead of placeholders.
	        sql += " values (?,?,?,?,?,?,?,";
	        sql += "?,?,?,?,?,";
	        sql += "?,?,?,";
	        sql += "?,?,";
	        sql += "?,?,?,?,?,";
	        sql += "?,?,";
	        sql += "?,?,?,?,?,";
	        sql += "?,?,?,?,";
	        sql += "?,";
	        sql += "?,?,";
	        sql += "now(),?,now(),?)";
	        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	    	int p = 1;
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "accountno"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "title"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "purchasedate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "purchaserefid"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "invoiceno"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "invoicevalue"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "currency"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "enginestartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "engineenddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "wordstartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "wordenddate"));
	   		rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsstartbalance"));
	   		
	   		rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsused"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesstartbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesused"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1startdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1enddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1startbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1used"));
	   		rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1label"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1alertdays"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1alertbalance"));

	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2startdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2enddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2startbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2used"));
	   		rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2label"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2alertdays"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2alertbalance"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineenddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineused"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "comment"));
	    	
	    	// billable and status pass through getHashMapValue2 first, so "true" and "false" reach
	    	// getIntegerDB as "1" and "0".
	    	rsStatement.setInt(p++, db.getIntegerDB(getHashMapValue2(usePackage, "billable")));
	    	rsStatement.setInt(p++, db.getIntegerDB(getHashMapValue2(usePackage, "status")));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "createdby"));
	    	// createdby is bound twice, once for createdby and once for updatedby.
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "createdby"));
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
		
	}
	
	/**
	 * Rewrites the package whose id is the map's usepackageid. The descriptive, date, balance and
	 * flag columns are always overwritten, with blank entries becoming NULL. The five usage
	 * counters are written only when their map entry is non-blank. updateddate is set to now(),
	 * and updatedby comes from the map.
	 */
	public void updateUsePackage(HashMap<String,String> usePackage) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
    
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "update usepackage set ";
	        sql += "accountno=?,title=?, purchasedate=?, purchaserefid=?, invoiceno=?, invoicevalue=?, currency=?, ";
	        sql += "enginestartdate=?, engineenddate=?, wordstartdate=?, wordenddate=?, wordsstartbalance=?, ";
	        sql += "enginesstartbalance=?, ";
	        sql += "custom1startdate=?, custom1enddate=?, ";
	        sql += "custom1startbalance=?, custom1label=?, custom1alertdays=?, custom1alertbalance=?, ";
	        sql += "custom2startdate=?, custom2enddate=?, ";
	        sql += "custom2startbalance=?, custom2label=?, custom2alertdays=?, custom2alertbalance=?, ";
	        sql += "singleenginestartdate=?, singleengineenddate=?, singleenginestartbalance=?, ";
	        sql += "comment=?, ";
	        sql += "billable=?, status=?, ";
	        sql += "updateddate=now(), updatedby=? ";
	        
	        // Usage counters are only updated when supplied
	        if(getHashMapValue(usePackage,"wordsused",DataType.Int) != null){
	        	sql +=",wordsused=?";
	        }
	        if(getHashMapValue(usePackage,"enginesused",DataType.Int) != null){
	        	sql +=",enginesused=?";
	        }
	        if(getHashMapValue(usePackage,"custom1used",DataType.Int) != null){
	        	sql +=",custom1used=?";
	        }
	        if(getHashMapValue(usePackage,"custom2used",DataType.Int) != null){
	        	sql +=",custom2used=?";
	        }
	    	if(getHashMapValue(usePackage,"singleengineused",DataType.Int) != null){
    			sql +=",singleengineused=?";
	    	}
	    	
	        // The id placeholder always comes last, after however many optional counter clauses
	        // were added.
	        sql += " where id=? ";
	        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	    	int p = 1;
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "accountno"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "title"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "purchasedate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "purchaserefid"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "invoiceno"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "invoicevalue"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "currency"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "enginestartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "engineenddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "wordstartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "wordenddate"));
	   		rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsstartbalance"));
	   		
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesstartbalance"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1startdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1enddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1startbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1label"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1alertdays"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1alertbalance"));
	    	
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2startdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2enddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2startbalance"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2label"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2alertdays"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2alertbalance"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartdate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineenddate"));
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartbalance"));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "comment"));
	    	
	    	// billable and status are read with getHashMapValue here, so a missing key reaches
	    	// getIntegerDB as "", a blank value as null, and "true"/"false" as is.
	    	rsStatement.setInt(p++, db.getIntegerDB(getHashMapValue(usePackage, "billable")));
	    	rsStatement.setInt(p++, db.getIntegerDB(getHashMapValue(usePackage, "status")));
	    	
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "updatedby"));
	    	
	        // These five checks, in the same order as the set clauses above, decide which counter
	        // values are bound, so the placeholders after updatedby line up; e.g. with only
	        // enginesused supplied, one extra value sits between updatedby and the id.
	        if(getHashMapValue(usePackage,"wordsused",DataType.Int) != null){
	        	rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsused"));
	        }
	        if(getHashMapValue(usePackage,"enginesused",DataType.Int) != null){
	    		rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesused"));
	        }
	        if(getHashMapValue(usePackage,"custom1used",DataType.Int) != null){
	        	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1used"));
	        }
	        if(getHashMapValue(usePackage,"custom2used",DataType.Int) != null){
	        	rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2used"));
	        }
	    	if(getHashMapValue(usePackage,"singleengineused",DataType.Int) != null){
	    		rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineused"));
	    	}
	    	
	    	// The row is chosen by the map's usepackageid entry, which binds to the id column.
	    	rsStatement.setString(p++, getHashMapValue2(usePackage, "usepackageid"));
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();

		}
		
	}
	
	/**
	 * Removes every accountdomaindedicated row tied to the given translate server id; finding no
	 * rows is not an error.
	 */
	public void deleteAccountDomainsDedicatedByTranslateServerId(String translateServerId) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "delete from accountdomaindedicated where translateserverid=?";
	                        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	
	    	rsStatement.setString(1, translateServerId);
	        
	        rsStatement.executeUpdate();
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
	}
	
/**
 * Returns true when at least one language pair matches the given pair code, source language code
 * and target language code, each applied only if non-blank. With all three blank, it is true
 * whenever any pair exists whose source and target both appear in the language table.
 */
public boolean checkLanguagePairExist(
			String code, String sourcelanguagecode, String targetlanguagecode ) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		boolean bExist = false;

        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	        DriverManager.setLoginTimeout(db.connectionTimeout);

	        ResultSet oResultSet = null;
	        String sql = "";
        	
        	// Rows are collected only so their number can be checked; the selected
        	// languagepaircode is never returned.
        	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

        	sql = " SELECT lp.languagepaircode FROM languagepair lp ";
        	sql += " inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
        	sql += " inner join language lt on lt.languagecode=lp.targetlanguagecode ";
            sql += " where 1=1 ";
            
    	    if (!IsEmpty(code)){
    	    	sql += " and lp.languagepaircode=? ";
    		}
    	    if (!IsEmpty(sourcelanguagecode)){
    	    	sql += " and ls.languagecode=? ";
    		}
    	    if (!IsEmpty(targetlanguagecode)){
    	    	sql += " and lt.languagecode=? ";
    		}
            
            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);
            int p = 1;
            
            if (!IsEmpty(code)){
            	rsStatement.setString( p++, db.getValue2(code));
    		}
        	if (!IsEmpty(sourcelanguagecode)){
            	rsStatement.setString(p++, db.getValue2(sourcelanguagecode));
    		}
        	if (!IsEmpty(targetlanguagecode)){
            	rsStatement.setString(p++, db.getValue2(targetlanguagecode));
    		}
            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i += 1) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            if(alData != null){
            	if(alData.size() > 0){
            		bExist = true;
            	}
            }
        	
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}
		return bExist;
	}

	/**
	 * Defaults the version to "3", which checks only the engine window.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineAvailable(String accountNo) throws Exception {
		return getCustomEngineAvailable(accountNo, "3");
	}
	
	/**
	 * Lists the account's status-2 packages that are inside an engine window right now, whether or
	 * not any balance remains; balances and used counts come back with nulls replaced by 0. With
	 * LSEActiveVersion "4", the single-engine and custom1 columns are added and a package
	 * qualifies through any of the three windows. LSEActiveVersion must not be null, since equals
	 * is called on it.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineAvailable(String accountNo, String LSEActiveVersion) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			
			sql = "select u.id, u.enginestartdate, u.engineenddate, "
					+ "ifnull(u.enginesstartbalance,0) enginesstartbalance, ifnull(u.enginesused, 0) enginesused ";
			// Only the exact string "4" adds the extra columns; "3", "4 " or any other value use
			// the engine-only query.
			if (LSEActiveVersion.equals("4")) {
				sql += ", ifnull(u.singleenginestartbalance,0) singleenginestartbalance, ifnull(u.singleengineused, 0) singleengineused";
				sql += ", ifnull(u.custom1startbalance,0) custom1startbalance, ifnull(u.custom1used, 0) custom1used, custom1label ";
			}			
			sql +=" from usepackage u ";

	        // The account filter is always applied and bound at index 1; there is no all-accounts
	        // mode.
	        sql += " where u.accountno=?";
	        sql += " and u.status=2";
	        
	        
	        
	        if (LSEActiveVersion.equals("4")) {
	        	sql += " and (";
	        	sql += " (u.enginesstartbalance is not null ";
	        	sql += " and u.enginestartdate <= now()";
	        	sql += " and u.engineenddate >= now())";
	        	sql += " or " ;
	        	sql += " (u.singleenginestartbalance is not null ";
	        	sql += " and u.singleenginestartdate <= now()";
	        	sql += " and u.singleengineenddate >= now())";
	        	sql += " or " ;
	        	sql += " (u.custom1startbalance is not null ";
	        	sql += " and u.custom1startdate <= now()";
	        	sql += " and u.custom1enddate >= now())";
	        	sql += " ) ";
			}else {
				sql += " and u.enginesstartbalance is not null ";
				sql += " and u.enginestartdate <= now()";
				sql += " and u.engineenddate >= now()";	
			}
			
	        // Earliest-starting packages come first, and updateCustomEngineUnit charges the first
	        // usable package in this order.
	        sql += " order by u.accountno, u.enginestartdate, u.engineenddate ";
	
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
			rsStatement.setString(1, accountNo);
	
	        rst = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (rst.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
	            alData.add(oRow);
	        }
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(rst!=null) rst.close();
            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}

        return alData;
	}

/**
 * Sums start balance minus used over the account's status-2 packages whose engine window contains
 * now() and whose start balance is set. Example: one package with 10 units and 3 used, another
 * with 5 and 5 used, give 7 + 0 = 7. A -1 balance is summed as -1 minus its used count, like any
 * other number.
 */
public int getCustomEngineCurrentBalance(String accountNo) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        int currentBalance=0;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			
			sql = "select u.id, u.enginestartdate, u.engineenddate, "
					+ "ifnull(u.enginesstartbalance,0) enginesstartbalance, ifnull(u.enginesused, 0) enginesused ";
			sql +=" from usepackage u ";

	        sql += " where u.accountno=? ";
			// Packages with a null enginesstartbalance are left out of the query, so they never
			// add to the sum.
			sql += " and u.enginesstartbalance is not null ";
			sql += " and u.enginestartdate <= now()";
			sql += " and u.engineenddate >= now()";	
			
			sql += " and u.status=2";	        
	        sql += " order by u.accountno, u.enginestartdate, u.engineenddate ";
	
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
			rsStatement.setString(1, accountNo);
	
	        rst = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (rst.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
	        // Each value passes through Common.getHashMapValue and then chkNullIntObj, which turns
	        // null or blank into 0 and parses everything else as an int.
	        Common _common = new Common();
	        int balance=0;
	        int used = 0;
	        for(int i=0; i<alData.size(); i++) {
	        	balance =chkNullIntObj(_common.getHashMapValue(alData.get(i),"enginesstartbalance"));
	        	used = chkNullIntObj(_common.getHashMapValue(alData.get(i),"enginesused"));
	        	currentBalance += balance - used;
	        }
	        
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(rst!=null) rst.close();
            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}

        return currentBalance;
	}
	
	
	/**
	 * Returns true as soon as one of the account's current engine packages is unlimited (-1) or
	 * has units left, and false when there is no such package; nothing is changed. It uses the
	 * version-3 rows from getCustomEngineAvailable. Example: rows with 5 of 5 used and then 10
	 * with 2 used: the first fails, the second has 8 left, so the result is true.
	 */
	public boolean checkCreditAvailableByAccountNo(String accountNo) throws Exception {
		
		boolean isAvailable=false;
		
		int enginesStartBalance=0; 
		int enginesUsed=0; 
		
		ArrayList<HashMap<String, Object>> dt;
		dt = getCustomEngineAvailable(accountNo);

		// isAvailable is reset for each row, but the loop stops at the first usable row, so the
		// result tells whether any row passed.
		for(int i=0; i<dt.size(); i++) {
			HashMap<String, Object> oRow = dt.get(i);
			isAvailable=false;

			enginesStartBalance = 0;
			enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
			enginesUsed = chkNullIntObj(oRow.get("enginesused"));

			// A start balance of -1 means unlimited
			if (enginesStartBalance == -1)
	        {
				isAvailable = true;
	            break;
	        }
	        else
	        {
	            // Example: a balance of 10 with 10 used gives 0 and is skipped; 10 with 9 used
	            // gives 1 and passes.
	            if (enginesStartBalance - enginesUsed > 0)
	            {
	            	isAvailable = true;
	                break;
	            }
	        }  
		}
		        
		return isAvailable;

	}
	
	/**
	 * Charges one engine unit to the first package, in getCustomEngineAvailable's start-date
	 * order, that is unlimited or still has units, and returns whether any package was charged.
	 * Example: rows with 5 of 5 used and then 10 with 2 used leave the first untouched and raise
	 * the second's enginesused to 3. The list is read first, and the increment runs afterwards as
	 * a separate statement on its own connection.
	 */
	public boolean updateCustomEngineUnit(String accountNo, String updatedBy) throws Exception {
	
		int enginesStartBalance=0; 
		int enginesUsed=0;
		String usePackageId="";
		boolean isAvailable=false;
		
        ArrayList<HashMap<String, Object>> dt;
        dt = getCustomEngineAvailable(accountNo);

        for(int i=0; i<dt.size(); i++) {

        	HashMap<String, Object> oRow = dt.get(i);
            enginesStartBalance = 0;
            // chkNullStrObj turns a missing id into "", which then matches no package in the
            // update.
            usePackageId = chkNullStrObj(oRow.get("id"));	            
            enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
            enginesUsed = chkNullIntObj(oRow.get("enginesused"));

            if (enginesStartBalance == -1)
            {
                this.updateCustomEngineUnitCount(usePackageId, updatedBy);
                isAvailable = true;
                break;
            }
            else
            {
                if (enginesStartBalance - enginesUsed  > 0)
                {
                    this.updateCustomEngineUnitCount(usePackageId, updatedBy);
                    isAvailable = true;
                    break;
                }
            }
        }
		        
		return isAvailable;

	}
	
	/**
	 * Adds one to enginesused for the package with usePackageId and stamps updateddate and
	 * updatedby; ifnull makes a null counter start from 0, so it becomes 1. It does not look at
	 * the balance; updateCustomEngineUnit checks that before calling it.
	 */
	public void updateCustomEngineUnitCount(String usePackageId, String updatedBy) throws Exception {
		
        boolean error = false;
        String sql = "";

        PreparedStatement rsStatement = null;
        Connection con = DriverManager.getConnection(db.connectionString);
        Statement stmt = null;
        try{
	        DriverManager.setLoginTimeout(db.connectionTimeout);
	        sql = "update usepackage set updateddate = now()  , updatedby = ? , enginesused=ifnull(enginesused, 0)+1  where id=?";
	        
	        sql = db.prepareQuery(sql);
	        rsStatement = con.prepareStatement(sql);
	        rsStatement.setString(1, updatedBy );
	        rsStatement.setString(2, usePackageId);
	        rsStatement.executeUpdate();
        }catch (Exception e){

            Exception e1 = db.writeError(e);
            error=true;
            throw e1;

		}finally{

            if(stmt!=null) stmt.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}
		
	}
	
	/**
	 * Returns "" for null and toString() for everything else.
	 */
	public String chkNullStrObj(Object obj) {
		
		if(obj == null) {
			return "";
		}else {
			return obj.toString();
		}
		
	}
	
	/**
	 * Null or blank (after trimming) gives 0. Other values are parsed from their untrimmed
	 * toString(), so " 5" or "5.0" throws NumberFormatException to the caller.
	 */
	public int chkNullIntObj(Object object) {
		
    	if (object == null){
    		return 0;
    	}
    	else if (object.toString().trim().length() == 0){
    		return 0;
    	}
    	else{
    		return Integer.parseInt(object.toString());
    	}
		
	}
	
	/**
	 * Returns each distinct abbreviation of enabled languages whose code is not 0, one map per
	 * value keyed by "languageabbreviation"; a plain Statement is used since nothing is bound.
	 */
	public ArrayList<HashMap<String, Object>> getLanguageAbbreviationList() throws Exception{
		
        ResultSet oResultSet = null;
        Statement oStatement = null;

        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{
			
			sCommandText = " select distinct languageabbreviation from language where 1=1 and languagecode<>0 and disabled=0 ";

			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oStatement!=null) oStatement.close();
            if(oConn!=null) oConn.close();

		}
		
		return alData;

	}
	
	/**
	 * Sets the counter for key to one more than the value returned by
	 * Config2.getCountersConfig(key), inside a transaction that holds the row lock from select ...
	 * for update. That select's result set is never read; it only takes the lock. Nothing is
	 * returned; getAndUpdateCounterConfigValue does the same and returns the value it read.
	 */
	public void updateCounterConfigValue(String key) throws Exception {
		Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
			// The row stays locked until commit, so a concurrent call reads the counter only after this one has stored it.
			con.setAutoCommit(false);
			rsStatement = con.prepareStatement(db.prepareQuery("select nextvalue from counterconfig where `key` = ? for update"));
			rsStatement.setString(1, key);
			rsStatement.executeQuery();
			int codeCounter=0;
			Config2 _config = new Config2();
			codeCounter = _config.getCountersConfig(key);
			
			String sql="update counterconfig set nextvalue=? where `key` = ?;";
			
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	        // The new value is bound as text, e.g. a read value of 99 stores "100".
	        rsStatement.setString(1, String.valueOf(codeCounter+1));
	        rsStatement.setString(2, key );
	        
	        rsStatement.executeUpdate(); 
	        con.commit();
	    	
	    }catch(Exception e){
			
	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{
			
			if(stmt!=null) stmt.close();
            if(con!=null) con.close();
            
			if(rsStatement!=null) rsStatement.close();
			
		}
		
	}
	
	/**
	 * Same locking and increment as updateCounterConfigValue, but returns the value read before
	 * the increment; e.g. reading 7 stores 8 and returns 7. If Config2 throws, commit is never
	 * reached and the error goes through db.writeError.
	 */
	public int getAndUpdateCounterConfigValue(String key) throws Exception {
		int codeCounter=0;
		Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        PreparedStatement rsStatement = null;
        
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
			// The row stays locked until commit, so a concurrent call reads the counter only after this one has stored it.
			con.setAutoCommit(false);
			rsStatement = con.prepareStatement(db.prepareQuery("select nextvalue from counterconfig where `key` = ? for update"));
			rsStatement.setString(1, key);
			rsStatement.executeQuery();
			
			Config2 _config = new Config2();
			codeCounter = _config.getCountersConfig(key);
			
			String sql="update counterconfig set nextvalue=? where `key` = ?;";
			
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	        rsStatement.setString(1, String.valueOf(codeCounter+1));
	        rsStatement.setString(2, key );
	        
	        rsStatement.executeUpdate(); 
	        con.commit();
	    	
	    }catch(Exception e){
			
	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{
			
			if(stmt!=null) stmt.close();
            if(con!=null) con.close();
            
			if(rsStatement!=null) rsStatement.close();
			
		}
		return codeCounter;
	}

	/**
	 * Lists domains with their language pair and both languages' codes, abbreviations and names,
	 * optionally limited to one account and one disabled state. languagepairname is built as
	 * code-source-target, e.g. 12-en-fr. Map keys are the lower-cased column labels.
	 */
	public ArrayList<HashMap<String, Object>> getDomainByAccount(String accountNo, String disabled) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{
			
			sCommandText = sCommandText + "SELECT dc.domaincode,dc.domainname,dc.domainname2, ";
			sCommandText = sCommandText + "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
			sCommandText = sCommandText + "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText = sCommandText + "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
			sCommandText = sCommandText + " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
			sCommandText = sCommandText + " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			sCommandText = sCommandText + " FROM domain dc ";
			sCommandText = sCommandText + " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText = sCommandText + " inner join topleveldomain t on t.id=dc.topleveldomainid ";
			// tempflag 0 on both the top-level domain and the domain excludes temporary rows.
			sCommandText += " where t.tempflag=0 AND dc.tempflag=0 ";

			if(!IsEmpty(accountNo)) {
				sCommandText += " AND t.accountno=?";
			}
			if(!IsEmpty(disabled)) {
				sCommandText += " AND dc.disabled=?";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			if(!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if(!IsEmpty(disabled)) {
				// disabled is bound through getBoolean, so "1" or "true" selects disabled domains,
				// and any other non-blank text selects enabled ones.
				rsStatement.setBoolean(p++, getBoolean(disabled));
			}
			
			oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	
	/**
	 * Lists domains assigned to accounts through accountdomain, optionally filtered by account,
	 * domain code and language pair. The assignment must be undated or have now() between its
	 * startdate and enddate. versionactive is the domain's own versionno, and versionreleased
	 * lists its status-7 versions, e.g. "1,3,4".
	 */
	public ArrayList<HashMap<String, Object>> getDomainTranslate(String accountNo,String dcCode, String lpCode, String disabled) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
        Connection oConn = null;

        try{

        	oConn = DriverManager.getConnection(db.connectionString);
        	DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText += " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, ";
			sCommandText += "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
			sCommandText += "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
			sCommandText += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
			sCommandText += " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			sCommandText += " , dc.versionno versionactive ";
			sCommandText += " , GROUP_CONCAT(DISTINCT CAST(sdv.versionno as CHAR) SEPARATOR ',') versionreleased ";
			sCommandText += " FROM accountdomain ad ";
			sCommandText += " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode and dc.tempflag=0 ";
			// The inner join on status-7 versions drops any domain that has none.
			sCommandText += " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
			sCommandText += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
			
			if(!IsEmpty(accountNo)) {
				sCommandText += " AND ad.accountno = ? ";
			}
			
			if(!IsEmpty(dcCode)) {
				sCommandText += " AND dc.domaincode = ? ";
			}
			if(!IsEmpty(lpCode)) {
				sCommandText += " AND dc.languagepaircode = ? ";
			}
			// Only the exact strings true/1 or false/0 add a filter, and each requires the account
			// assignment, language pair and domain all to be in that state; other text adds no
			// filter. The condition is written into the SQL text rather than bound, so it takes no
			// placeholder.
			if(!IsEmpty(disabled)) {
				if(disabled.equals("true") || disabled.equals("1")) {
					sCommandText += " AND ad.disabled=1 AND lp.disabled=1 AND dc.disabled=1";
				}else if(disabled.equals("false") || disabled.equals("0")) {
					sCommandText += " AND ad.disabled=0 AND lp.disabled=0 AND dc.disabled=0";
				}
			}

			// Grouping by domaincode folds the one-row-per-version join into one row per domain,
			// letting GROUP_CONCAT gather the version numbers.
			sCommandText += " group by dc.domaincode ";
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			// Placeholders are bound in the order the account, domain and pair filters were
			// appended.
			if(!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo) );
			}
			if(!IsEmpty(dcCode)) {
				rsStatement.setString(p++,  db.getValue2(dcCode));
			}
			if(!IsEmpty(lpCode)) {
				rsStatement.setString(p++, db.getValue2(lpCode) );
			}

			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        if (oResultSet != null){
				oResultSet.close();
				oResultSet = null;
			}
	        
	        if (rsStatement != null){
				rsStatement.close();
				rsStatement = null;
			}
	        
			if (oConn != null){
				oConn.close();
				oConn = null;
			}

		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{
			
			if (oResultSet != null){
				try {
					oResultSet.close();
				} catch (SQLException e) {
				}
				oResultSet = null;
			}
			if (rsStatement != null){
				try {
					rsStatement.close();
				} catch (SQLException e) {
				}
				rsStatement = null;
			}
			if (oConn != null){
				try {
					oConn.close();
				} catch (SQLException e) {
				}
				oConn = null;
			}
			
		}
        return alData;
	}
	
	/**
	 * Returns language pairs with source and target language names and abbreviations, optionally
	 * one pair by code and only pairs in the given disabled state; map keys are lower-cased
	 * labels.
	 */
	public ArrayList<HashMap<String, Object>> getLanguagePairByCode(String code, String disabled) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{

			sCommandText = sCommandText + " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText = sCommandText + " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText = sCommandText + " l2.language targetlanguagename,lp.disabled, ";
			sCommandText = sCommandText + " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText = sCommandText + " from languagepair lp ";
			sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where 1=1 ";

			if(!IsEmpty(code)) {
				sCommandText += " AND lp.languagepaircode = ? ";
			}
			if(!IsEmpty(disabled)) {
				sCommandText += " AND lp.disabled = ?";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			if(!IsEmpty(code)) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if(!IsEmpty(disabled)) {
				rsStatement.setBoolean(p++, getBoolean(disabled));
			}
			
 			oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	/**
	 * Returns translatecheck rows, optionally for one domain code and one disabled state.
	 * domaincode is selected twice, once explicitly and once through t.*, and both land under the
	 * same lower-cased key, so each map holds it once.
	 */
	public ArrayList<HashMap<String, Object>> getTranslateCheck(String domainCode, String disabled) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{
			
			sCommandText += " SELECT distinct t.domaincode, t.* FROM translatecheck t ";
			sCommandText += " where 1=1 ";
			
			if(!IsEmpty(domainCode)) {
				sCommandText += " AND t.domaincode = ?";
			}
			if(!IsEmpty(disabled)) {
				// As in getDomainTranslate, only true/1 and false/0 add a literal condition; other
				// text is ignored.
				if(disabled.equals("true") || disabled.equals("1")) {
					sCommandText += " AND t.disabled=1 ";
				}else if(disabled.equals("false") || disabled.equals("0")) {
					sCommandText += " AND t.disabled=0 ";
				}
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			if(!IsEmpty(domainCode)) {
				// domainCode is the only possible placeholder, so it is always index 1.
				rsStatement.setString(1, domainCode);
			}

	 		oResultSet = rsStatement.executeQuery();
	 		ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	/**
	 * Sets the disabled flag of one translatecheck row and records who changed it and when;
	 * disabled goes through getBoolean, so anything other than "1" or "true" stores false.
	 */
	public void setDisabledTranslateCheck(String id, String disabled, String by) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
		PreparedStatement rsStatement = null;

        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "update translatecheck ";
	        sql += "set ";
	        sql += " disabled=? ";
	        sql += ", updateddate=now()";
	        sql += ", updatedby=? ";
	        sql += " where id=? ";
	        
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);
	    	
	    	rsStatement.setBoolean(1, getBoolean(disabled));
	    	rsStatement.setString(2, by);
	        rsStatement.setString(3, id);
	        
	        rsStatement.executeUpdate();
	       
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
		}
	}
	
	/**
	 * Returns each machine-service link's machine address, user and pass columns and instance id,
	 * optionally for one IP address. When serviceName is given, the service join and columns are
	 * added and rows are limited to that name. Without it, each link still gives a row with
	 * machine columns only, so a machine with several services repeats.
	 */
	public ArrayList<HashMap<String, Object>> getMachineServiceInfo(String hostAddress, String serviceName) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{

			// The machine's user and pass columns are aliased machineuser and machinepass so they
			// do not collide with the service's serviceuser and servicepass.
			sCommandText += " select m.ipaddress, m.user machineuser, m.pass machinepass, m.instanceid ";
			if(!IsEmpty(serviceName)) {
				sCommandText += " , s.name servicename, s.path servicepath, s.user serviceuser, s.pass servicepass, s.lbname ";
			}
			sCommandText += " from machineservice ms ";
			sCommandText += " inner join machine m on m.id=ms.machineid ";
			if(!IsEmpty(serviceName)) {
				sCommandText += " inner join service s on s.id=ms.serviceid ";
			}
			sCommandText += " where 1=1 ";
			
			if(!IsEmpty(hostAddress)) {
				sCommandText += " AND m.ipaddress=? ";
			}
			if(!IsEmpty(serviceName)) {
				sCommandText += " AND s.name=? ";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			if(!IsEmpty(hostAddress)) {
				rsStatement.setString(p++, db.getValue2(hostAddress));
			}
			if(!IsEmpty(serviceName)) {
				rsStatement.setString(p++, db.getValue2(serviceName));
			}

			oResultSet = rsStatement.executeQuery();

	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	        
		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

        	if(oResultSet!=null) oResultSet.close();
        	if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	/**
	 * Returns every link between an enabled machine and a service, with machine and service
	 * details, ordered by the service's restartseq and then its name; with bRealtimeService true,
	 * only services with realtimeservice = 1 are included. Only that flag shapes the SQL, so a
	 * plain Statement is used.
	 */
	public ArrayList<HashMap<String, Object>> getMachineServiceInfoAll(boolean bRealtimeService) throws Exception {
		
        ResultSet oResultSet = null;

        String sCommandText = "";
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try{

			sCommandText += " select m.ipaddress, m.user machineuser, m.pass machinepass , ";
			sCommandText += " s.name servicename, s.path servicepath, s.user serviceuser,  ";
			sCommandText += " s.pass servicepass, s.lbname,s.clientmeta, m.instanceid ";
			sCommandText += " from machineservice ms  ";
			sCommandText += " inner join machine m on m.id=ms.machineid  ";
			sCommandText += " inner join service s on s.id=ms.serviceid  ";
			sCommandText += " where m.disabled = 0 ";
			if (bRealtimeService){
				sCommandText += " and s.realtimeservice = 1 ";
			}
			sCommandText += " order by s.restartseq,s.name ";
			
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();

		}
		return alData;
	}
	
	/**
	 * Lists assigned, enabled, non-temporary domains that have a status-7 version, one row per
	 * domain ordered by source and then target language name; without accountNo it covers all
	 * accounts. The date window and version columns work as in getDomainTranslate.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineTranslate(String accountNo) throws Exception {
		
        ResultSet oResultSet = null;
        
        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{

			sCommandText += " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.languagepaircode, ";
			sCommandText += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation, dc.sourcelanguagevariant,l1.language sourcelanguagename ";
			sCommandText += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation, dc.targetlanguagevariant, l2.language targetlanguagename ";
			sCommandText += " , dc.versionno versionactive ";
			sCommandText += " , GROUP_CONCAT(DISTINCT CAST(sdv.versionno as CHAR) SEPARATOR ',') versionreleased ";
			sCommandText += " FROM accountdomain ad ";
			sCommandText += " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
			sCommandText += " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
			sCommandText += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";

			if(!IsEmpty(accountNo)) {
				sCommandText += " AND ad.accountno = ? ";
			}
			
			// ad.languagepaircode <> 0 drops assignments on pair code 0, in addition to any
			// disabled or temporary entries.
			sCommandText +=" AND ad.disabled=0 AND lp.disabled=0 AND dc.disabled=0 and ad.languagepaircode<>0 and dc.tempflag=0 ";

			sCommandText += " group by dc.domaincode ";
			
			sCommandText += " order by l1.language, l2.language ";
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			if(!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			
			oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i += 1) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

		}catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

            if(oResultSet!=null) oResultSet.close();
            if(oConn!=null) oConn.close();
			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	
	/**
	 * Like getCustomEngineTranslate, but it needs a non-empty accountNo, keeps only enginetype 0
	 * domains under non-temporary top-level domains, and returns getDomainTranslate's extra domain
	 * columns. An empty accountNo returns an empty list without connecting; a null one fails on
	 * length(), and that failure goes through db.writeError.
	 */
	public ArrayList<HashMap<String, Object>> getDomainFoundation(String accountNo) throws Exception {
		Connection con = null;
		ResultSet rst = null;
	    PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
	    try{
	    	
	    	if (accountNo.length() > 0) {
		        con = DriverManager.getConnection(db.connectionString);
		        DriverManager.setLoginTimeout(db.connectionTimeout);
		   
		        String sql = "";
		
		        sql += " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, ";
				sql += "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
				sql += "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
				sql += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
				sql += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
				sql += " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
				sql += " , dc.versionno versionactive ";
				sql += " , GROUP_CONCAT(DISTINCT CAST(sdv.versionno as CHAR) SEPARATOR ',') versionreleased ";
				sql += " FROM accountdomain ad ";
				sql += " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
				sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
				sql += " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
				sql += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
				sql += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
				sql += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
				sql += " where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
				sql += " AND ad.disabled=0 AND lp.disabled=0 AND dc.disabled=0 and dc.enginetype=0 and td.tempflag=0 and dc.tempflag=0 ";
				sql += " AND ad.accountno = ? ";
				sql += " group by dc.domaincode ";
				sql += " order by l1.language, l2.language ";
		
				sql = db.prepareQuery(sql);
		
				rsStatement = con.prepareStatement(sql);
				
				int p = 1;
				
				if(!IsEmpty(accountNo)) {
					rsStatement.setString(p++, db.getValue2(accountNo));
				}
				
		        rst = rsStatement.executeQuery();
		        ResultSetMetaData oMeta = rst.getMetaData();
		        int columns = oMeta.getColumnCount();
		        while (rst.next()) {
		            HashMap<String, Object> oRow = new HashMap<String, Object>();
		            for (int i = 1; i <= columns; i += 1) {
		                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), rst.getObject(i));
		            }
		            alData.add(oRow);
		        }
	    	}
	        
	    }catch (Exception e){
	
	        Exception e1 = db.writeError(e);
	        throw e1;
	
		}finally{
	
            if(rst!=null) rst.close();
            if(con!=null) con.close();

			if(rsStatement!=null) rsStatement.close();

		}
		return alData;
	}
	
	/**
	 * Inserts one trial package giving the account engineBalance single-engine units from now
	 * until durationMonth months later, with usage 0, disabled 0 and userId as both creator and
	 * updater. Example: durationMonth "3" and engineBalance "5" give a package with 5 units that
	 * ends three months from now.
	 */
	public void insertUsePackageCustomEngineTrial(String accountNo, String engineBalance, String durationMonth, String userId) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
		PreparedStatement rsStatement = null;

        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	
			String sql = "";
	
	        sql = "insert into usepackage (accountno, purchasedate, singleenginestartdate, singleengineenddate, singleenginestartbalance, singleengineused , disabled, createddate, createdby, updateddate, updatedby) ";
	        // The month count is bound as the INTERVAL value, so durationMonth must be text the
	        // database accepts as a number.
	        sql += " values (?,now(),now(),DATE_ADD(now(),INTERVAL ? MONTH),?,0";
	        sql += " ,0,";
	        sql += "now(),?,now(),?)";
	        
	    	int p = 1;
			
			sql = db.prepareQuery(sql);
	
	    	rsStatement = con.prepareStatement(sql);	    	
	    	
	    	rsStatement.setString(p++, accountNo );
	    	rsStatement.setString(p++, durationMonth );
	    	rsStatement.setString(p++, engineBalance );
	    	rsStatement.setString(p++, userId );
	    	rsStatement.setString(p++, userId );

	        rsStatement.executeUpdate();
	        
        }catch (Exception e){

	        Exception e1 = db.writeError(e);
	        throw e1;

		}finally{

			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
			if(rsStatement!=null) rsStatement.close();
			
		}
	}

	// Inserts one word package per month of the trial, in a single transaction
	public void insertUsePackageWordTrial(String accountNo, String wordBalance, String durationMonth, String userId) throws Exception {
		
        Class.forName(db.driver).newInstance();
        Connection con = null;
		PreparedStatement rsStatement = null;
		
		boolean error = false;
		
        try{
        
	        con = DriverManager.getConnection(db.connectionString);
	        con.setAutoCommit(false);
			
	        // A durationMonth that does not parse, or is 0, falls back to 12 months; a negative
	        // number leaves the loop empty, so only the commit runs and no rows are added.
	        int iDurationMonth=0;
	        
	        try {
	        	iDurationMonth = Integer.parseInt(durationMonth);
	        }catch (Exception e) {
	        	
	        }
	        
	        if( iDurationMonth == 0 ) {
	        	iDurationMonth = 12;
	        }
	        
			String sql = "";
			
			// Package i runs from i to i+1 months after now, each with the full wordBalance; e.g.
			// durationMonth "3" adds packages starting now, in one month and in two months, each
			// lasting one month.
			for(int i=0; i<iDurationMonth; i++) {
				
				sql = "insert into usepackage (accountno, purchasedate, wordstartdate, wordenddate, wordsstartbalance, wordsused , disabled, createddate, createdby, updateddate, updatedby) ";
		        // i is a loop int, so writing it into the SQL text adds only digits; every other
		        // value remains a bound placeholder.
		        sql += " values (?,now(),DATE_ADD(now(),INTERVAL "+ String.valueOf(i) +" MONTH),DATE_ADD(now(),INTERVAL "+ String.valueOf(i+1) +" MONTH),?,0";
		        sql += " ,0,";
		        sql += "now(),?,now(),?)";
		        
		    	int p = 1;
				
				sql = db.prepareQuery(sql);
		
		    	rsStatement = con.prepareStatement(sql);	    	
		    	
		    	rsStatement.setString(p++, accountNo );
		    	rsStatement.setString(p++, wordBalance );
		    	rsStatement.setString(p++, userId );
		    	rsStatement.setString(p++, userId );
		
		        rsStatement.executeUpdate();
		        
			}

			con.commit();
        }catch (Exception e){
	        Exception e1 = db.writeError(e);
	        error=true;
	        throw e1;

		}finally{
			// On any failure the months already inserted are rolled back together, so the account
			// is never left with part of a trial.
			if(error && con!=null){
				con.rollback();
			}
			if(rsStatement!=null) rsStatement.close();
			if(con!=null) con.close();
		}
	}
	
	/**
	 * Returns the same columns as getCustomEngineTranslate, but versions with status 6 as well as
	 * 7 count toward versionreleased, and the domain's tempflag is not checked.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineMeasurement(String accountNo) throws Exception {
		
        ResultSet oResultSet = null;
        
        String sCommandText = "";
        PreparedStatement rsStatement = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {

			sCommandText += " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.languagepaircode, ";
			sCommandText += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation, dc.sourcelanguagevariant,l1.language sourcelanguagename ";
			sCommandText += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation, dc.targetlanguagevariant, l2.language targetlanguagename ";
			sCommandText += " , dc.versionno versionactive ";
			sCommandText += " , GROUP_CONCAT(DISTINCT CAST(sdv.versionno as CHAR) SEPARATOR ',') versionreleased ";
			sCommandText += " FROM accountdomain ad ";
			sCommandText += " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
			sCommandText += " inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and (sdv.subdomainversionstatuscode=6 || sdv.subdomainversionstatuscode=7) ";
			sCommandText += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";

			if (!IsEmpty(accountNo)) {
				sCommandText += " AND ad.accountno = ? ";
			}

			sCommandText += " AND ad.disabled=0 AND lp.disabled=0 AND dc.disabled=0 and ad.languagepaircode<>0 ";

			sCommandText += " group by dc.domaincode ";

			sCommandText += " order by l1.language, l2.language ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;

			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i += 1) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

		} catch (Exception e) {

			Exception e1 = db.writeError(e);
			throw e1;

		} finally {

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
	 * Only "1" or "true" in any case, with no surrounding spaces, gives true; null, blank, "0",
	 * "false", the words null or 'null', and any other text give false.
	 */
	private Boolean getBoolean(Object obj) {
		if(obj == null) {
			return false;
		}
		if(obj.toString().equals("1") || obj.toString().toLowerCase().equals("true")) {
			return true;
		}else if(obj.toString().equals("0") || obj.toString().toLowerCase().equals("false")) {
			return false;
		}else if(obj.toString().trim().equals("")) {
			return false;
		}else if(obj.toString().toLowerCase().trim().equals("null")) {
			return false;
		}else if(obj.toString().toLowerCase().trim().equals("'null'")) {
			return false;
		}else {
			return false;
		}
	}
	
}
