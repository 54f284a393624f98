/*
 * Reads and writes usage-package, counter, domain, language-pair, translate-check and
 * machine-service rows over JDBC, and returns query results as lists of HashMaps keyed by column
 * label. Each query method builds its SQL text by appending a clause only for each non-blank
 * filter, then binds parameters with the same tests in the same order, so the two sequences must
 * stay aligned. The HashMap helpers first normalise form-style input: blank becomes null,
 * "true"/"false" become "1"/"0", and an lseactiveversion of "4" widens the insert and update
 * column lists. The credit methods pick the first current package with an unlimited (-1) or
 * positive remaining engine balance, then increment its used count.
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

public class Config4_4p1 {

	/**
	 * Chooses how getHashMapValue and getHashMapValueDB treat a value. For a missing key, Char
	 * yields "" and every other type yields null. In the DB variant, Char and Date also get their
	 * single quotes doubled, and Bit maps "true"/"false" to "1"/"0".
	 */
	enum DataType { Char, Date, Int, Bit}
	
	/**
	 * Both lookup keys are passed unchanged to the DB constructor by each of the two constructors;
	 * the instance never reads them again.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	/**
	 * Shared connection slot. Several query methods assign a fresh connection here on entry and
	 * close it in their own finally block, so it holds nothing useful between calls.
	 */
	private java.sql.Connection oConn = null;

	/**
	 * Source of connectionString, connectionTimeout and driver for every method, and the target of
	 * writeError in every catch block except the one in getCurrentUsePackageSummary.
	 */
	private DB db = null;
	
	/**
	 * Builds db from the two lookup keys alone. Any exception from that construction propagates to
	 * the caller, and the instance is not created.
	 */
	public Config4_4p1() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
	}
	
	/**
	 * Same as the no-argument constructor, but the servlet context is also handed to the DB
	 * constructor along with the two keys.
	 */
	public Config4_4p1(ServletContext application) throws Exception {
		db = new DB(lookupKey1, lookupKey2, application);
	}
	
	/**
	 * Returns true for null or for any value whose toString is only whitespace, e.g. "  " gives
	 * true and "0" gives false. Every query builder here uses it to decide both whether a filter
	 * clause is appended and whether its parameter is bound.
	 */
	public boolean IsEmpty(Object object)
	{
		if (object == null) { return true; }
		if (object.toString().trim().length() == 0) { return true; }
		return false;
	}
	
	/**
	 * Defaults to Char, so a missing map, a missing key or a null value yields "" rather than
	 * null. A present but blank value still yields null.
	 */
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName) {
		return getHashMapValue(hashMapObject, columnName, DataType.Char);
	}

	/**
	 * A present value is returned untrimmed unless it is whitespace-only, in which case it becomes
	 * null whatever the type. For example, {"wordsused":" "} with Int gives null,
	 * {"wordsused":"5"} gives "5", and an absent key gives "" for Char but null for Int.
	 * updateUsePackage relies on the Int form to test whether a used-count entry was supplied.
	 */
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName, DataType dataType) {
		
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
    		String val = hashMapObject.get(columnName);
    		if (val.trim().length() == 0) { val = null; }
    		return val;
    	}else {
    		return (dataType == DataType.Char) ? "" : null;
    	}
	}
	
	/**
	 * Produces the string bound into insert and update statements. Exact, case-sensitive "true"
	 * and "false" become "1" and "0", blank or absent values become null (so the column receives
	 * SQL NULL), and anything else passes through untrimmed. For example, "TRUE" stays "TRUE" and
	 * " 7" stays " 7".
	 */
	public String getHashMapValue2(HashMap<String,String> hashMapObject, String columnName) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			String val = hashMapObject.get(columnName);
			if (val.equals("true")) {
				val = "1";
    		}else if(val.equals("false")){
    			val = "0";
    		}else if(val.trim().equals("")) {
    			return null;
    		}
			return val;
		} else {
    		return null;
    	}
	}
	
	/**
	 * Maps "true" in any case, or "1", to true. Every other value, including "0", "yes", blank, a
	 * missing key or a null map, yields false, so the result is never null.
	 */
	public Boolean getHashMapValue3(HashMap<String,String> hashMapObject, String columnName) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			String val = hashMapObject.get(columnName);
			// toLowerCase applies only to the "true"/"false" comparison; the digits are compared
			// exactly, so " 1" with a space is false.
			if (val.toLowerCase().equals("true") || val.equals("1")) {
				return true;
			}else if(val.toLowerCase().equals("false") || val.equals("0")){
				return false;
    		}else {
    			return false;
	    	}
    	} else {
    		return false;
    	}
	}
	
	/**
	 * Char variant of getHashMapValueDB: a missing key gives "", and a present value has its
	 * single quotes doubled.
	 */
	public String getHashMapValueDB(HashMap<String,String> hashMapObject, String columnName) {
		return getHashMapValueDB(hashMapObject, columnName, DataType.Char);
	}

	/**
	 * Blank input stays as the original blank string for Char and becomes null for the other
	 * types. Non-blank Char or Date values have each ' doubled, e.g. "O'Neil" becomes "O''Neil".
	 * Bit values are trimmed, then "true" gives "1", "false" gives "0" and anything else gives
	 * null. Int values pass through unchanged.
	 */
	public String getHashMapValueDB(HashMap<String,String> hashMapObject, String columnName, DataType dataType) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
    		String val = hashMapObject.get(columnName);
    		if (val.trim().length() == 0) {
    			if (dataType != DataType.Char) { val = null; }
    		}else {
	    		if (dataType == DataType.Char || dataType == DataType.Date) {
	    			val = val.replaceAll("'", "''");
	    		}else if (dataType == DataType.Bit) {
	    			if (val.trim().equals("true")) { val="1"; }
	    			else if (val.trim().equals("false")) { val="0"; }
	    			else { val=null; }
	    		}
    		}
    		return val;
    	}else {
    		return (dataType == DataType.Char) ? "" : null;
    	}
	}

	/**
	 * Returns the current nextvalue for the key and stores that value plus one, inside one
	 * transaction, e.g. a stored 41 is returned and the row then holds 42. If no row matches the
	 * key, nothing is updated, the empty transaction is committed and -1 is returned.
	 */
	public int getCounterNextValueAndUpdate(String key) throws Exception
	{
		int nextValue=-1;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		
		oConn = DriverManager.getConnection(db.connectionString);
		// setLoginTimeout is a JVM-wide DriverManager setting that applies to connection attempts
		// made after this call.
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {
			// With auto-commit off, the row lock taken by SELECT ... FOR UPDATE lasts until the
			// commit below, so the read and the increment act as one step against other
			// transactions on the same key.
			oConn.setAutoCommit(false);

			String sCommandText = "select `key`, nextvalue from counterconfig ";
			sCommandText += " where `key`= ? for update ";
			
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, key);

			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next())
			{
				// The second column is read as an object and parsed with Integer.parseInt. A
				// stored value that does not parse throws NumberFormatException, which goes to the
				// catch block before any update runs.
				nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
	
				// The increment is done in SQL on the bound value that was read under the lock,
				// e.g. ?=41 stores 42.
				sCommandText = "update counterconfig set nextvalue=?+1 where `key`=?";
				sCommandText = db.prepareQuery(sCommandText);
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				rsStatement.executeUpdate();
			}
			oConn.commit();
		}
		catch(Exception e)
		{
			// The exception returned by db.writeError, not the original one, is what reaches the
			// caller.
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
		
		return nextValue;
	}
	
	//=========================================== USE PACKAGE TYPE ===========================================
	public ArrayList<HashMap<String,Object>> getUsePackageType(String id, String usepackagetypename, String usepackagetypedesc,
															   String defaultcustomenginesFrom, String defaultcustomenginesTo, 
															   String defaultWordsFrom, String defaultWordsTo,
															   String defaultEngineMonthsFrom, String defaultEngineMonthsTo,
															   String defaultWordMonthsFrom, String defaultWordMonthsTo
															   ) throws Exception   
	{
		// Loading the driver class by name runs its static initialiser, which is how a JDBC driver
		// makes itself available to DriverManager.
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// The constant "1=1" lets every optional filter below begin with "and", whichever of
			// them are present.
			String sql = "select * from usepackagetype where 1=1 ";
			
			if (!IsEmpty(id)) { sql += " and usepackagetypecode=?"; }
			// Name and description are bound as given, with no wildcards added here, so a LIKE
			// matches substrings only if the caller includes % itself.
			if (!IsEmpty(usepackagetypename)) { sql += " and usepackagetypename like ?"; }
			if (!IsEmpty(usepackagetypedesc)) { sql += " and usepackagetypedesc like ?"; }
			// Numeric range bounds are added only when the text also parses as a long. For
			// example, defaultWordsFrom="100" with defaultWordsTo="abc" adds only "defaultwords >=
			// ?".
			if (!IsEmpty(defaultcustomenginesFrom) && isLong(defaultcustomenginesFrom)) { sql += " and defaultcustomengines >= ?"; }
			if (!IsEmpty(defaultcustomenginesTo) && isLong(defaultcustomenginesTo)) { sql += " and defaultcustomengines <= ?"; }
			if (!IsEmpty(defaultWordsFrom) && isLong(defaultWordsFrom)) { sql += " and defaultwords >= ?"; }
			if (!IsEmpty(defaultWordsTo) && isLong(defaultWordsTo)) { sql += " and defaultwords <= ?"; }
			if (!IsEmpty(defaultEngineMonthsFrom) && isLong(defaultEngineMonthsFrom)) { sql += " and defaultenginemonths >= ?"; }
			if (!IsEmpty(defaultEngineMonthsTo) && isLong(defaultEngineMonthsTo)) { sql += " and defaultenginemonths <= ?"; }
			if (!IsEmpty(defaultWordMonthsFrom) && isLong(defaultWordMonthsFrom)) { sql += " and defaultwordmonths >= ?"; }
			if (!IsEmpty(defaultWordMonthsTo) && isLong(defaultWordMonthsTo)) { sql += " and defaultwordmonths <= ?"; }
			

			sql=db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql); 
			// p is the next placeholder index. Each binding test below must repeat the matching
			// clause test above, in the same order, or values land in the wrong placeholders or
			// the statement is left with unbound parameters.
			int p=1;
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(usepackagetypename)) { rsStatement.setString(p++, db.getValue2(usepackagetypename)); }
			if (!IsEmpty(usepackagetypedesc)) { rsStatement.setString(p++, db.getValue2(usepackagetypedesc)); }
			if (!IsEmpty(defaultcustomenginesFrom) && isLong(defaultcustomenginesFrom)) { rsStatement.setString(p++, db.getValue2(defaultcustomenginesFrom)); }
			if (!IsEmpty(defaultcustomenginesTo) && isLong(defaultcustomenginesTo)) { rsStatement.setString(p++, db.getValue2(defaultcustomenginesTo)); }
			if (!IsEmpty(defaultWordsFrom) && isLong(defaultWordsFrom)) { rsStatement.setString(p++, db.getValue2(defaultWordsFrom)); }
			if (!IsEmpty(defaultWordsTo) && isLong(defaultWordsTo)) { rsStatement.setString(p++, db.getValue2(defaultWordsTo)); }
			if (!IsEmpty(defaultEngineMonthsFrom) && isLong(defaultEngineMonthsFrom)) { rsStatement.setString(p++, db.getValue2(defaultEngineMonthsFrom)); }
			if (!IsEmpty(defaultEngineMonthsTo) && isLong(defaultEngineMonthsTo)) { rsStatement.setString(p++, db.getValue2(defaultEngineMonthsTo)); }
			if (!IsEmpty(defaultWordMonthsFrom) && isLong(defaultWordMonthsFrom)) { rsStatement.setString(p++, db.getValue2(defaultWordMonthsFrom)); }
			if (!IsEmpty(defaultWordMonthsTo) && isLong(defaultWordMonthsTo)) { rsStatement.setString(p++, db.getValue2(defaultWordMonthsTo)); }
			

			rst = rsStatement.executeQuery();
			
			// Each row becomes a HashMap from column label to the driver's value object. Labels
			// are kept as the driver returns them, unlike several later methods that lowercase
			// them.
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			// The list is returned from inside the try block; the finally block still runs and
			// closes the result set, statements and connection before the caller receives it.
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
		
	/**
	 * Inserts one package type. The six base columns are always written, and an lseactiveversion
	 * of "4" adds ten more column/placeholder pairs, giving sixteen parameters.
	 */
	public void insertUsePackageType(HashMap<String,String> usePackageType) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String lseactiveversion = getHashMapValue(usePackageType, "lseactiveversion", DataType.Char);
			boolean isV4 = false;
			// "4".equals tolerates the null that getHashMapValue returns when the entry is present
			// but blank; such a value is treated as not version 4.
			if("4".equals(lseactiveversion)){ isV4 = true; }
			
			String sql = "";
			sql = "insert into usepackagetype ";
			sql += "(usepackagetypename, usepackagetypedesc, defaultcustomengines, defaultwords, defaultenginemonths, defaultwordmonths";
			if(isV4){
				sql += ",defaultsingleengines, defaultsingleenginemonths ";
				sql += ",defaultbasicengines, defaultbasicenginemonths ";
				sql += ",defaultediscoverygbs, defaultediscoverygbmonths ";
				sql += ",defaultediscoveryfiles, defaultediscoveryfilemonths ";
				sql += ",defaultlanguageprocessing, defaultlanguageprocessingmonths ";
			}
			sql += ") ";
			// The placeholder list grows alongside the column list: six, plus five ",?,?" pairs
			// for version 4. The counts must match the column names above and the bindings below.
			sql += " values (?,?,?,?,?,?";
			if(isV4){
				sql += ",?,? ";
				sql += ",?,? ";
				sql += ",?,? ";
				sql += ",?,? ";
				sql += ",?,? ";
			}
			sql += ") ";
			
			sql = db.prepareQuery(sql);
			
			int p=1;
			rsStatement = con.prepareStatement(sql);
			// Each value goes through getHashMapValue2, so blank fields become NULL and
			// "true"/"false" become "1"/"0". Everything is bound with setString, and the database
			// converts it to the column type.
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "usepackagetypename"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "usepackagetypedesc"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultcustomengines"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultwords"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultenginemonths"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultwordmonths"));
			if(isV4){
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultsingleengines"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultsingleenginemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultbasicengines"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultbasicenginemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoverygbs"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoverygbmonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoveryfiles"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoveryfilemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultlanguageprocessing"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultlanguageprocessingmonths"));
			}
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Rewrites every listed column of the package type identified by its usepackagetypecode.
	 * Absent or blank entries in the map set the column to NULL rather than leaving it unchanged.
	 */
	public void updateUsePackageType(HashMap<String,String> usePackageType) throws Exception 
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String lseactiveversion = getHashMapValue(usePackageType, "lseactiveversion", DataType.Char);
			boolean isV4 = false;
			if(lseactiveversion.equals("4")){ isV4 = true; }
			
			String sql = "";
			sql = "update usepackagetype set ";
			
			sql += "usepackagetypename=?,usepackagetypedesc=?,defaultcustomengines=?,defaultwords=?,defaultenginemonths=?,defaultwordmonths=?";
			if(isV4){
				sql += ",defaultsingleengines=?,defaultsingleenginemonths=?";
				sql += ",defaultbasicengines=?,defaultbasicenginemonths=?";
				sql += ",defaultediscoverygbs=?,defaultediscoverygbmonths=?";
				sql += ",defaultediscoveryfiles=?,defaultediscoveryfilemonths=?";
				sql += ",defaultlanguageprocessing=?,defaultlanguageprocessingmonths=?";
			}
			// The key placeholder comes last, after the optional version-4 assignments, so its
			// binding must also come last.
			sql += " where usepackagetypecode=?";
			
			int p=1;
			
			sql=db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "usepackagetypename"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "usepackagetypedesc"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultcustomengines"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultwords"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultenginemonths"));
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultwordmonths"));
			if(isV4){
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultsingleengines"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultsingleenginemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultbasicengines"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultbasicenginemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoverygbs"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoverygbmonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoveryfiles"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultediscoveryfilemonths"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultlanguageprocessing"));
				rsStatement.setString(p++, getHashMapValue2(usePackageType, "defaultlanguageprocessingmonths"));
			}
			
			// Bound after any version-4 values, matching the WHERE placeholder that ends the
			// statement.
			rsStatement.setString(p++, getHashMapValue2(usePackageType, "usepackagetypecode") );
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Counts matches by fetching the full unpaged result through getUsePackage and taking its
	 * size. No rows gives 0.
	 */
	public int getUsePackageTotal(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
								  String purchaseRefId, String engineStartDate, String engineEndDate, String enginesstartbalance,
								  String wordStartDate, String wordEndDate, String wordsstartbalance,
								  String disabled, String  invoiceNo, String invoiceValue, String currency
								  ) throws Exception
	{
		ArrayList<HashMap<String, Object>> list = getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate,
																purchaseRefId, engineStartDate, engineEndDate, enginesstartbalance,
																wordStartDate, wordEndDate, wordsstartbalance,
																disabled, invoiceNo, invoiceValue, currency);
		
		if(list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}
	
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
														   String purchaseRefId, String engineStartDate, String engineEndDate, String enginesstartbalance,
														   String wordStartDate, String wordEndDate, String wordsstartbalance,
														   String disabled, String invoiceNo, String invoiceValue, String currency
														   ) throws Exception
	{
		// Passing null for orderBy, startIndex and rowCount selects the default ordering and no
		// LIMIT in the full overload.
		return getUsePackage(id, accountNo, startPurchaseDate, endPurchaseDate, purchaseRefId, engineStartDate, engineEndDate, 
				enginesstartbalance, wordStartDate, wordEndDate, wordsstartbalance, disabled, invoiceNo, invoiceValue, currency,
				null, null, null);
	}
	
	/**
	 * Lists packages with their account short name and creator/updater user names. The inner join
	 * drops packages whose accountno has no account row, while the left joins keep packages whose
	 * createdby or updatedby has no matching user.
	 */
	public ArrayList<HashMap<String, Object>> getUsePackage(String id, String accountNo, String startPurchaseDate, String endPurchaseDate,
			   String purchaseRefId, String engineStartDate, String engineEndDate, String enginesstartbalance,
			   String wordStartDate, String wordEndDate, String wordsstartbalance,
			   String disabled, String invoiceNo, String invoiceValue, String currency, 
			   String orderBy, String startIndex, String rowCount
			   ) throws Exception	   
	{
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			// currencyvalue joins currency and invoicevalue with a space, e.g. "USD" and 250 give
			// "USD 250". In MySQL, CONCAT yields NULL if either part is NULL, and so does the TRIM
			// around it.
			String sql = "select u.*, TRIM(CONCAT(u.currency,' ',u.invoicevalue)) currencyvalue , a.shortname accountname ";
			sql += " , cu.username createdbyname, uu.username updatedbyname ";
			sql += " from usepackage u ";
			sql += " inner join account a on a.accountno=u.accountno ";
			sql += " left outer join accountuser cu on cu.id = u.createdby ";
			sql += " left outer join accountuser uu on uu.id = u.updatedby ";
			sql += " where 1=1 ";
			if (!IsEmpty(id)) { sql += " and u.id=?"; }
			if (!IsEmpty(accountNo)) { sql += " and u.accountno=?"; }
			// Date bounds are independent, so either end of a range may be given alone. Word and
			// engine end dates are compared to their own columns with <=.
			if (!IsEmpty(startPurchaseDate)) { sql += " and u.purchasedate >= ?"; }
			if (!IsEmpty(endPurchaseDate)) { sql += " and u.purchasedate <= ?"; }
			if (!IsEmpty(purchaseRefId)) { sql += " and u.purchaserefid like ?"; } 
			if (!IsEmpty(wordStartDate)) { sql += " and u.wordstartdate >= ?"; }
			if (!IsEmpty(wordEndDate)) { sql += " and u.wordenddate <= ?"; }
			// Balance filters are exact matches, and they are added only when the value parses as
			// a long, so a non-numeric balance is ignored rather than rejected.
			if (!IsEmpty(wordsstartbalance) && isLong(wordsstartbalance) ) { sql += " and u.wordsstartbalance = ?"; }
			if (!IsEmpty(engineStartDate)) { sql += " and u.enginestartdate >= ?"; }
			if (!IsEmpty(engineEndDate)) { sql += " and u.engineenddate <= ?"; }
			if (!IsEmpty(enginesstartbalance) && isLong(enginesstartbalance) ) { sql += " and u.enginesstartbalance = ?"; }
			if (!IsEmpty(disabled)) { sql += " and u.disabled = ?"; }
			if (!IsEmpty(invoiceNo)) { sql += " and u.invoiceno=?"; }
			if (!IsEmpty(invoiceValue) && isLong(invoiceValue) ) { sql += " and u.invoicevalue=?"; }
			if (!IsEmpty(currency)) { sql += " and u.currency=?"; }
			
			// A caller-supplied ORDER BY is concatenated only if it is a comma-separated list of
			// identifiers (letters, digits, underscore, dot), each optionally followed by asc or
			// desc in any case. For example, "u.purchasedate desc, a.accountno" is accepted, while
			// "count(u.id)" fails the pattern and falls back to the default account and start-date
			// order.
			if (!IsEmpty(orderBy) && orderBy.matches("(?i)\\s*[A-Za-z0-9_.]+(\\s+(asc|desc))?\\s*(,\\s*[A-Za-z0-9_.]+(\\s+(asc|desc))?\\s*)*")) { sql += " order by " + orderBy; }
			else { sql += " order by a.accountno, u.enginestartdate, u.wordstartdate "; }
			
			// paging values are concatenated into the query, so only whole numbers are accepted
			if (!IsEmpty(startIndex) && !IsEmpty(rowCount) && isLong(startIndex) && isLong(rowCount)) {
				startIndex = startIndex.replace("'", "''");
				rowCount = rowCount.replace("'", "''");
				// MySQL LIMIT offset, count: startIndex "20" with rowCount "10" returns the 21st
				// to 30th rows of the ordered result.
				sql += " limit " + startIndex + ", " + rowCount;
			}
			
			rsStatement = oConn.prepareStatement(sql);
			int p=1;
			// The bindings follow the clause order above exactly, including the isLong tests on
			// the three numeric filters.
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo)); }
			if (!IsEmpty(startPurchaseDate)) { rsStatement.setString(p++, db.getValue2(startPurchaseDate)); }
			if (!IsEmpty(endPurchaseDate)) { rsStatement.setString(p++, db.getValue2(endPurchaseDate)); }
			// purchaseRefId is wrapped in % on both sides for a substring match, e.g. "abc"
			// becomes "%abc%".
			if (!IsEmpty(purchaseRefId)) { rsStatement.setString(p++, "%" + purchaseRefId + "%"); }
			if (!IsEmpty(wordStartDate)) { rsStatement.setString(p++, db.getValue2(wordStartDate)); }
			if (!IsEmpty(wordEndDate)) { rsStatement.setString(p++, db.getValue2(wordEndDate)); }
			if (!IsEmpty(wordsstartbalance) && isLong(wordsstartbalance) ) { rsStatement.setString(p++, db.getValue2(wordsstartbalance)); }
			if (!IsEmpty(engineStartDate)) { rsStatement.setString(p++, db.getValue2(engineStartDate)); }
			if (!IsEmpty(engineEndDate)) { rsStatement.setString(p++, db.getValue2(engineEndDate)); }
			if (!IsEmpty(enginesstartbalance) && isLong(enginesstartbalance) ) { rsStatement.setString(p++, db.getValue2(enginesstartbalance)); }
			// disabled is bound as a boolean through getBoolean: "1" or "true" in any case gives
			// true, and any other non-blank text gives false.
			if (!IsEmpty(disabled)) { rsStatement.setBoolean(p++, getBoolean(disabled)); }
			if (!IsEmpty(invoiceNo)) { rsStatement.setString(p++, db.getValue2(invoiceNo)); }
			if (!IsEmpty(invoiceValue) && isLong(invoiceValue) ) { rsStatement.setString(p++, db.getValue2(invoiceValue)); }
			if (!IsEmpty(currency)) { rsStatement.setString(p++, db.getValue2(currency)); }

			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			// This method's connection lives in oConn, so closing it here is what releases it.
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}

	/**
	 * Returns true only if Long.parseLong accepts the whole text: "42" and "-7" pass, while "4.5",
	 * " 42" with a space, a value beyond the long range, and null (which makes parseLong throw
	 * NumberFormatException) return false.
	 */
	public static boolean isLong(String str)
	{
		try {
			double d = Long.parseLong(str);
			return true;
		}    
		catch(NumberFormatException nfe) {
			return false;
		}
		catch(Exception ex) {
			return false;
		}  
	}

	
	//=========================================== USE PACKAGE ===========================================
	public ArrayList<HashMap<String, Object>> getActiveUsePackageSummary(String accountNo) throws Exception
	{
		// A package counts as active for the account if either its word window or its engine
		// window contains today and, for that same resource, the start balance is -1 or the start
		// balance minus the used count is above zero. Disabled packages are excluded. For example,
		// words 1000/1000 used fails the word test, but a current engine window with 10 start and
		// 3 used still qualifies the row.
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "select u.*, a.shortname accountname ";
			sql += " , cu.username createdbyname, uu.username updatedbyname ";
			sql += " from usepackage u ";
			sql += " inner join account a on a.accountno=u.accountno ";
			sql += " left outer join accountuser cu on cu.id = u.createdby ";
			sql += " left outer join accountuser uu on uu.id = u.updatedby ";
			sql += " where 1=1 ";
			if (!IsEmpty(accountNo)) { sql += " and u.accountno=?"; }
			sql += " and ";
			sql += "(";
			sql += " (u.wordstartdate <= curdate()";
				sql += " and u.wordenddate >= curdate()";
				// ifnull turns a NULL start balance into 0, so a package with no balance set never
				// passes on that resource, e.g. NULL start and NULL used give 0 - 0, which is not
				// above zero.
				sql += " and (ifnull(u.wordsstartbalance,0) = -1 or ifnull(u.wordsstartbalance,0) - ifnull(u.wordsused,0) > 0)) ";
			sql += " or ";
			sql += " (u.enginestartdate <= curdate()";
				sql += " and u.engineenddate >= curdate()";
				sql += " and (ifnull(u.enginesstartbalance,0) = -1 or ifnull(u.enginesstartbalance,0) - ifnull(u.enginesused,0) > 0)) ";
			sql += ")";
			sql += " and u.disabled=0 ";
			sql += " order by a.accountno, u.enginestartdate, u.wordstartdate ";
			
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			// The single placeholder exists only when accountNo is non-blank. Otherwise no
			// parameter is bound and packages for all accounts are returned.
			if (!IsEmpty(accountNo)) { rsStatement.setString(1, accountNo); }
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getCurrentUsePackageSummary(String accountNo) throws Exception
	{
		// For each enabled package, yields an "available" figure for seven resources: -1 when the
		// start balance is -1, the start balance minus the used count when today lies inside that
		// resource's window, and 0 outside the window. For example, engines 10 start and 3 used
		// inside the window give 7, and give 0 after the end date.
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "select ";
			sql += " case when u.wordstartdate <= curdate() and u.wordenddate >= curdate() ";
			sql += " then ";
			sql += " \tcase when u.wordsstartbalance = -1 ";
			sql += " \tthen -1 ";
			// Inside the window, a NULL start balance fails the "= -1" test and is treated as 0,
			// so NULL start with 2 used gives -2.
			sql += " \telse ifnull(u.wordsstartbalance, 0) - ifnull(u.wordsused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " \t0 ";
			sql += " end as wordsavailable ";
			sql += " , u.wordsused ";
			
			sql += " , ";
			sql += " case when u.enginestartdate <= curdate() and u.engineenddate >= curdate() ";
			sql += " then ";
			sql += " \tcase when u.enginesstartbalance = -1 ";
			sql += " \tthen -1 ";
			sql += " \telse ifnull(u.enginesstartbalance, 0) - ifnull(u.enginesused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as enginesavailable ";
			sql += " , u.enginesused ";

			sql += " , ";
			sql += " case when u.basicenginestartdate <= curdate() and u.basicengineenddate >= curdate() ";
			sql += " then ";
			sql += " \tcase when u.basicenginestartbalance = -1 ";
			sql += " \tthen -1 ";
			sql += " \telse ifnull(u.basicenginestartbalance, 0) - ifnull(u.basicengineused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as basicengineavailable ";
			sql += " , u.basicengineused ";

			sql += " , ";
			sql += " case when u.singleenginestartdate <= curdate() and u.singleengineenddate >= curdate() ";
			sql += " then ";
			sql += " \tcase when u.singleenginestartbalance = -1 ";
			sql += " \tthen -1 ";
			sql += " \telse ifnull(u.singleenginestartbalance, 0) - ifnull(u.singleengineused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as singleengineavailable ";
			sql += " , u.singleengineused ";
			
			sql += " , ";
		    sql += " case when u.ediscoverygbstartdate <= curdate() and u.ediscoverygbenddate >= curdate() ";
	        sql += " then ";
	        sql += " \tcase when u.ediscoverygbstartbalance = -1 ";
	        sql += " \tthen -1 ";
	        sql += " \telse ifnull(u.ediscoverygbstartbalance, 0) - ifnull(u.ediscoverygbused, 0) ";
	        sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as ediscoverygbavailable ";
			sql += " , u.ediscoverygbused ";

			sql += " , ";
			sql += " case when u.ediscoveryfilestartdate <= curdate() and u.ediscoveryfileenddate >= curdate() ";
			sql += " then ";
	        sql += " \tcase when u.ediscoveryfilestartbalance = -1 ";
	        sql += " \tthen -1 ";
	        sql += " \telse ifnull(u.ediscoveryfilestartbalance, 0) - ifnull(u.ediscoveryfileused, 0) ";
	        sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as ediscoveryfileavailable ";
			sql += " , u.ediscoveryfileused ";

			sql += " , ";
			sql += " case when u.languageprocessingstartdate <= curdate() and u.languageprocessingenddate >= curdate() ";
			sql += " then ";
			sql += " \tcase when u.languageprocessingstartbalance = -1 ";
			sql += " \tthen -1 ";
			sql += " \telse ifnull(u.languageprocessingstartbalance, 0) - ifnull(u.languageprocessingused, 0) ";
			sql += " \tend ";
			sql += " else ";
			sql += " 0 ";
			sql += " end as languageprocessingavailable ";
			sql += " , u.languageprocessingused ";
			
		    sql += " from usepackage u ";
			sql += " where 1=1 ";
			if (!IsEmpty(accountNo)) { sql += " and u.accountno=?"; }
			sql += " and u.disabled=0 ";
			sql += " order by u.accountno, u.enginestartdate, u.wordstartdate ";
			
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			// With only one possible placeholder, index 1 is bound directly when accountNo is
			// non-blank.
			if (!IsEmpty(accountNo)) { rsStatement.setString(1, accountNo); }
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// This method rethrows the original exception without passing it to db.writeError,
			// unlike the other methods here.
			throw e;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
		
	public void insertUsePackage(HashMap<String,String> usePackage) throws Exception
	{
		// Inserts one usage package with creation and update timestamps from now(). The base form
		// writes 36 columns from 36 parameters; an lseactiveversion of "4" adds 31 alert, window
		// and title values plus 9 unit costs, for 76 parameters.
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String lseactiveversion = getHashMapValue(usePackage, "lseactiveversion", DataType.Char);
			boolean isV4 = false;
			// lseactiveversion is read with Char, so a missing entry gives "" and is simply not
			// version 4.
			if(lseactiveversion.equals("4")){ isV4 = true; }
			
			String sql = "";
			sql = "insert into usepackage ";
			sql += "(accountno, purchasedate, purchaserefid, invoiceno, invoicevalue, currency, wordstartdate, wordenddate, wordsstartbalance, wordsused, enginestartdate, engineenddate, enginesstartbalance, enginesused, singleenginestartdate, singleengineenddate, singleenginestartbalance, singleengineused, custom1startdate, custom1enddate, custom1startbalance, custom1used, custom1label, custom1alertdays, custom1alertbalance, ";
			sql += " custom2startdate, custom2enddate, custom2startbalance, custom2used, custom2label, custom2alertdays, custom2alertbalance, ";
			if(isV4){
				sql += "title, wordalertdays, wordalertbalance, ";
				sql += " basicenginestartdate, basicengineenddate, basicenginestartbalance, basicengineused, basicenginealertdays, basicenginealertbalance, ";
				sql += " enginealertdays, enginealertbalance, ";
			    sql += " singleenginealertdays, singleenginealertbalance, ";
			    sql += " ediscoverygbstartdate, ediscoverygbenddate, ediscoverygbstartbalance, ediscoverygbused, ediscoverygbalertdays, ediscoverygbalertbalance, ";
			    sql += " ediscoveryfilestartdate, ediscoveryfileenddate, ediscoveryfilestartbalance, ediscoveryfileused, ediscoveryfilealertdays, ediscoveryfilealertbalance, ";
			    sql += " languageprocessingstartdate, languageprocessingenddate, languageprocessingstartbalance, languageprocessingused, languageprocessingalertdays, languageprocessingalertbalance, ";
			    sql += "wordunitcost, engineunitcost, singleengineunitcost, basicengineunitcost, ediscoverygbunitcost, ediscoveryfileunitcost, languageprocessingunitcost, custom1unitcost, custom2unitcost, ";
			}
			sql += " comment, disabled, createddate, createdby, updateddate, updatedby) ";
			// Thirty-two placeholders for the base columns listed above. The version-4 block adds
			// 31 and then 9 more, and the tail adds 4, with the two date columns filled by now().
			sql += " values (" + "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,";
			if(isV4){
				sql += "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,";
				sql += "?,?,?,?,?,?,?,?,?,";
			}
			sql += "?,?,now(),?,now(),?)";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p=1;
			// The bindings run in exactly the column order of the INSERT. Adding or moving a
			// column means changing the column list, the placeholder count and this sequence
			// together.
			rsStatement.setString(p++, getHashMapValue2(usePackage, "accountno"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "purchasedate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "purchaserefid"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "invoiceno"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "invoicevalue"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "currency"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordstartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsstartbalance"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsused"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "enginestartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "engineenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesstartbalance"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesused"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartbalance"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineused"));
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
			if(isV4){
				rsStatement.setString(p++, getHashMapValue2(usePackage, "title"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordalertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginestartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginestartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineused"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "enginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "enginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbstartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbstartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbused"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbalertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilestartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilestartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileused"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingstartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingstartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingused"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingalertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "engineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1unitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2unitcost"));
			}
			rsStatement.setString(p++, getHashMapValue2(usePackage, "comment"));
			// disabled is bound as a boolean through getHashMapValue3, so a missing or
			// unrecognised value stores false.
			rsStatement.setBoolean(p++, getHashMapValue3(usePackage, "disabled"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "createdby"));
			// The updatedby placeholder also receives the createdby entry, so a new row names its
			// creator as the last updater.
			rsStatement.setString(p++, getHashMapValue2(usePackage, "createdby"));
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
		
	/**
	 * Updates the usage package whose id comes from the "usepackageid" entry. The 30 base
	 * assignments always run, so blank fields become NULL. The used counts are written only when
	 * supplied, which leaves existing counts alone when a field is omitted.
	 */
	public void updateUsePackage(HashMap<String,String> usePackage) throws Exception 
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String lseactiveversion = getHashMapValue(usePackage, "lseactiveversion", DataType.Char);
			boolean isV4 = false;
			if(lseactiveversion.equals("4")){ isV4 = true; }
			
			String sql = "";
			sql = "update usepackage set accountno=?,purchasedate=?,purchaserefid=?,invoiceno=?,invoicevalue=?,currency=?,wordstartdate=?,wordenddate=?,wordsstartbalance=?,enginestartdate=?,engineenddate=?,enginesstartbalance=?,singleenginestartdate=?,singleengineenddate=?,singleenginestartbalance=?,custom1startdate=?,custom1enddate=?,custom1startbalance=?,custom1label=?,custom1alertdays=?,custom1alertbalance=?,custom2startdate=?,custom2enddate=?,custom2startbalance=?,custom2label=?,custom2alertdays=?,custom2alertbalance=?,comment=?,disabled=?,updateddate=now(),updatedby=? ";
			// getHashMapValue with Int returns null for a missing key or a blank value, so
			// "wordsused" set to "" adds no assignment and keeps the stored count, while "0" adds
			// one and resets it.
			if(getHashMapValue(usePackage, "wordsused", DataType.Int) != null) { sql += ",wordsused=?"; }
			if(getHashMapValue(usePackage, "enginesused", DataType.Int) != null) { sql += ",enginesused=?"; }
			if(getHashMapValue(usePackage, "singleengineused", DataType.Int) != null) { sql += ",singleengineused=?"; }
			if(getHashMapValue(usePackage, "custom1used", DataType.Int) != null) { sql += ",custom1used=?"; }
			if(getHashMapValue(usePackage, "custom2used", DataType.Int) != null) { sql += ",custom2used=?"; }
			if(isV4){
				sql += ",title=?";
				sql += ",wordalertdays=?,wordalertbalance=?";
				sql += ",basicenginestartdate=?,basicengineenddate=?,basicenginestartbalance=?,basicenginealertdays=?,basicenginealertbalance=?";
			    sql += ",enginealertdays=?,enginealertbalance=?";
			    sql += ",singleenginealertdays=?,singleenginealertbalance=?";
			    sql += ",ediscoverygbstartdate=?,ediscoverygbenddate=?,ediscoverygbstartbalance=?,ediscoverygbalertdays=?,ediscoverygbalertbalance=?";
			    sql += ",ediscoveryfilestartdate=?,ediscoveryfileenddate=?,ediscoveryfilestartbalance=?,ediscoveryfilealertdays=?,ediscoveryfilealertbalance=?";
			    sql += ",languageprocessingstartdate=?,languageprocessingenddate=?,languageprocessingstartbalance=?,languageprocessingalertdays=?,languageprocessingalertbalance=?";
			    // The version-4 used counts follow the same rule: they are appended only when
			    // non-blank, after the 27 fixed version-4 assignments and before the nine unit
			    // costs.
			    if(getHashMapValue(usePackage, "basicengineused", DataType.Int) != null) { sql += ",basicengineused=?"; }
				if(getHashMapValue(usePackage, "ediscoverygbused", DataType.Int) != null) { sql += ",ediscoverygbused=?"; }
				if(getHashMapValue(usePackage, "ediscoveryfileused", DataType.Int) != null) { sql += ",ediscoveryfileused=?"; }
				if(getHashMapValue(usePackage, "languageprocessingused", DataType.Int) != null) { sql += ",languageprocessingused=?"; }
			    sql += ",wordunitcost=?, engineunitcost=?, singleengineunitcost=?, basicengineunitcost=?, ediscoverygbunitcost=?, ediscoveryfileunitcost=?, languageprocessingunitcost=?, custom1unitcost=?, custom2unitcost=?";
			}
			sql += " where id=? ";
			
			int p=1;
			
			sql=db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(p++, getHashMapValue2(usePackage, "accountno"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "purchasedate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "purchaserefid"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "invoiceno"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "invoicevalue"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "currency"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordstartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsstartbalance"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "enginestartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "engineenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesstartbalance"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartdate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineenddate"));
			rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginestartbalance"));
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
			rsStatement.setString(p++, getHashMapValue2(usePackage, "comment"));
			rsStatement.setBoolean(p++, getHashMapValue3(usePackage, "disabled"));
			// At this point 30 parameters are bound, one for each "?" in the fixed SET list;
			// updateddate is set by now() and takes no parameter.
			rsStatement.setString(p++, getHashMapValue2(usePackage, "updatedby"));
			// Each test repeats its counterpart in the SQL builder, so a used-count value is bound
			// only where its assignment was appended.
			if(getHashMapValue(usePackage, "wordsused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "wordsused")); }
			if(getHashMapValue(usePackage, "enginesused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "enginesused")); }
			if(getHashMapValue(usePackage, "singleengineused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineused")); }
			if(getHashMapValue(usePackage, "custom1used", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1used")); }
			if(getHashMapValue(usePackage, "custom2used", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2used")); }
			if(isV4){
				rsStatement.setString(p++, getHashMapValue2(usePackage, "title"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordalertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginestartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginestartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicenginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "enginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "enginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleenginealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbstartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbstartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbalertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilestartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilestartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilealertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfilealertbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingstartdate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingenddate"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingstartbalance"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingalertdays"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingalertbalance"));
				// These four tests likewise mirror the version-4 builder; they must stay between
				// the language-processing values and the unit costs.
				if(getHashMapValue(usePackage, "basicengineused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineused")); }
				if(getHashMapValue(usePackage, "ediscoverygbused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbused")); }
				if(getHashMapValue(usePackage, "ediscoveryfileused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileused")); }
				if(getHashMapValue(usePackage, "languageprocessingused", DataType.Int) != null) { rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingused")); }
				rsStatement.setString(p++, getHashMapValue2(usePackage, "wordunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "engineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "singleengineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "basicengineunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoverygbunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "ediscoveryfileunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "languageprocessingunitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "custom1unitcost"));
				rsStatement.setString(p++, getHashMapValue2(usePackage, "custom2unitcost"));
			}
			// The WHERE id parameter is read from the "usepackageid" entry, not from "id", and is
			// bound last.
			rsStatement.setString(p++, getHashMapValue2(usePackage, "usepackageid"));
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Deletes every accountdomaindedicated row for the given translate server id. If no rows
	 * match, the call does nothing and raises no error.
	 */
	public void deleteAccountDomainsDedicatedByTranslateServerId(String translateServerId) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "delete from accountdomaindedicated where translateserverid=?";
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, translateServerId);
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Returns true when at least one language pair matches all of the non-blank filters. Because
	 * of the inner joins, both the source and target codes must exist in the language table. With
	 * all three filters blank, it returns true if any such pair exists.
	 */
	public boolean checkLanguagePairExist(String code, String sourcelanguagecode, String targetlanguagecode) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		boolean bExist = false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			ResultSet oResultSet = null;
			
			String sql = "";
			final ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
			sql = " SELECT lp.languagepaircode FROM languagepair lp ";
			sql += " inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += " inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += " where 1=1 ";
			if (!IsEmpty(code)) { sql += " and lp.languagepaircode=? "; }
			if (!IsEmpty(sourcelanguagecode)) { sql += " and ls.languagecode=? "; }
			if (!IsEmpty(targetlanguagecode)) { sql += " and lt.languagecode=? "; }
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p=1;
			if (!IsEmpty(code)) { rsStatement.setString(p++, db.getValue2(code)); }
			if (!IsEmpty(sourcelanguagecode)) { rsStatement.setString(p++, db.getValue2(sourcelanguagecode)); }
			if (!IsEmpty(targetlanguagecode)) { rsStatement.setString(p++, db.getValue2(targetlanguagecode)); }
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			// Rows are collected only so they can be counted; the lowercase keys are never read.
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
			
			if (alData != null && alData.size() > 0)
				bExist = true;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
		return bExist;
	}
	
	/**
	 * Uses version "3", which limits the result to packages with a current custom-engine window.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineAvailable(String accountNo) throws Exception {
		return getCustomEngineAvailable(accountNo, "3");
	}
	
	/**
	 * Returns the account's enabled packages, earliest engine start first. With version "4", a
	 * package is included if any of its engine, single-engine or basic-engine windows contains
	 * today with a non-null start balance, and the extra balance and used columns are selected.
	 * Any other version requires the engine window alone.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngineAvailable(String accountNo, String LSEActiveVersion) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// ifnull converts NULL balances and used counts to 0 in the returned columns, so
			// callers read numbers rather than nulls.
			String sql = "select u.id, u.enginestartdate, u.engineenddate, ifnull(u.enginesstartbalance,0) enginesstartbalance, ifnull(u.enginesused, 0) enginesused ";
			if(LSEActiveVersion.equals("4")){
				sql += ", ifnull(u.basicenginestartbalance,0) basicenginestartbalance, ifnull(u.basicengineused, 0) basicengineused";
				sql += ", ifnull(u.singleenginestartbalance,0) singleenginestartbalance, ifnull(u.singleengineused, 0) singleengineused";
			}
			sql += " from usepackage u ";
			sql += " where u.accountno=?";
			if(LSEActiveVersion.equals("4")){
				sql += " and (";
					sql += " (u.enginesstartbalance is not null ";
					sql += " and u.enginestartdate <= curdate()";
					sql += " and u.engineenddate >= curdate())";
				sql += " or (u.singleenginestartbalance is not null ";
					sql += " and u.singleenginestartdate <= curdate()";
					sql += " and u.singleengineenddate >= curdate())";
				sql += " or (u.basicenginestartbalance is not null ";
					sql += " and u.basicenginestartdate <= curdate()";
					sql += " and u.basicengineenddate >= curdate())";
				sql += " ) ";
			}else{
				sql += " and u.enginesstartbalance is not null ";
				sql += " and u.enginestartdate <= curdate()";
				sql += " and u.engineenddate >= curdate()";
			}
			sql += " and u.disabled=0";
			sql += " order by u.accountno, u.enginestartdate, u.engineenddate ";
			
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, accountNo);
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Sums the start balance minus the used count across the account's enabled packages whose
	 * engine window contains today. For example, packages of 10 with 4 used and 5 with 5 used give
	 * 6 + 0 = 6. No rows gives 0.
	 */
	public int getCustomEngineCurrentBalance(String accountNo) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		int currentBalance = 0;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "select u.id, u.enginestartdate, u.engineenddate, ifnull(u.enginesstartbalance,0) enginesstartbalance, ifnull(u.enginesused, 0) enginesused ";
			sql += " from usepackage u ";
			sql += " where u.accountno=? ";
			sql += " and u.enginesstartbalance is not null ";
			sql += " and u.enginestartdate <= curdate()";
			sql += " and u.engineenddate >= curdate()";
			sql += " and u.disabled=0";
			sql += " order by u.accountno, u.enginestartdate, u.engineenddate ";
			
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, accountNo);
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
				}
				alData.add(oRow);
			}
			
			Common _common = new Common();
			for (int i=0; i<alData.size(); i++) {
				// Values are read through Common.getHashMapValue and converted by chkNullIntObj.
				// The SQL ifnull has already replaced NULL with 0.
				int balance = chkNullIntObj(_common.getHashMapValue(alData.get(i), "enginesstartbalance"));
				int used = chkNullIntObj(_common.getHashMapValue(alData.get(i), "enginesused"));
				currentBalance += balance - used;
			}
			
			return currentBalance;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (rst != null) { rst.close(); }
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Scans the version-3 packages in start-date order and returns true at the first one with a -1
	 * start balance or a positive remainder. For example, rows (5 start, 5 used) and (10 start, 3
	 * used) return true on the second. An empty list returns false.
	 */
	public boolean checkCreditAvailableByAccountNo(String accountNo) throws Exception
	{
		boolean isAvailable = false;
		
		int enginesStartBalance = 0;
		int enginesUsed = 0;
		ArrayList<HashMap<String,Object>> dt = getCustomEngineAvailable(accountNo);
		for (int i=0; i<dt.size(); i++) {
			HashMap<String,Object> oRow = dt.get(i);
			isAvailable = false;
			enginesStartBalance = 0;
			enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
			enginesUsed = chkNullIntObj(oRow.get("enginesused"));
			if (enginesStartBalance == -1) {
				isAvailable = true;
				break;
			}
			if (enginesStartBalance -  enginesUsed > 0){
				isAvailable = true;
				break;
			}
		}
		
		return isAvailable;
	}
	
	/**
	 * Uses the same scan as checkCreditAvailableByAccountNo but charges one engine unit to the
	 * first qualifying package before returning true. If no package qualifies, nothing is written
	 * and the result is false.
	 */
	public boolean updateCustomEngineUnit(String accountNo, String updatedBy) throws Exception
	{
		int enginesStartBalance = 0;
		int enginesUsed = 0;
		String usePackageId = "";
		boolean isAvailable = false;
		ArrayList<HashMap<String, Object>> dt = getCustomEngineAvailable(accountNo);
		for (int i=0; i<dt.size(); i++) {
			HashMap<String,Object> oRow = dt.get(i);
			enginesStartBalance = 0;
			// The id is read as text for the update; a null id becomes "".
			usePackageId = chkNullStrObj(oRow.get("id"));
			enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
			enginesUsed = chkNullIntObj(oRow.get("enginesused"));
			if (enginesStartBalance == -1) {
				updateCustomEngineUnitCount(usePackageId, updatedBy);
				isAvailable = true;
				break;
			}
			if(enginesStartBalance -  enginesUsed > 0) {
				updateCustomEngineUnitCount(usePackageId, updatedBy);
				isAvailable = true;
				break;
			}
		}
		return isAvailable;
	}
	
	/**
	 * Adds one to enginesused and stamps updateddate and updatedby on one package row. ifnull
	 * makes a NULL count become 1. The connection is opened before the try block, so a connection
	 * failure reaches the caller without db.writeError.
	 */
	public void updateCustomEngineUnitCount(String usePackageId, String updatedBy) throws Exception {
		boolean error = false;
		String sql = "";
		PreparedStatement rsStatement = null;
		Connection con = DriverManager.getConnection(db.connectionString);
		Statement stmt = null;
		try {
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sql = "update usepackage set updateddate = now() ";
			sql += " , updatedby = ?";
			sql += " , enginesused=ifnull(enginesused, 0)+1 ";
			sql += " where id=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, updatedBy);
			rsStatement.setString(2, usePackageId);
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Returns "" for null and the object's toString otherwise.
	 */
	public String chkNullStrObj(Object obj) {
		if (obj == null) { return ""; }
		else { return obj.toString(); }
	}
	
	/**
	 * Null or blank values give 0; otherwise the untrimmed text goes to Integer.parseInt. " 5" and
	 * a decimal printed as "5.00" both throw NumberFormatException.
	 */
	public int chkNullIntObj(Object object) {
		if (object == null) { return 0; }
		if (object.toString().trim().length() == 0) { return 0; }
		return Integer.parseInt(object.toString());
	}
	
	/**
	 * Returns the distinct abbreviations of enabled languages, excluding language code 0, with
	 * lowercased keys, so each row holds "languageabbreviation". The query has no parameters, so a
	 * plain Statement is used.
	 */
	public ArrayList<HashMap<String,Object>> getLanguageAbbreviationList() throws Exception
	{
		ResultSet oResultSet = null;
		Statement oStatement = null;
		String sCommandText = "";
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText = " select distinct languageabbreviation from language where 1=1 and languagecode<>0 and disabled=0 ";
			
			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oStatement != null) { oStatement.close(); }
			if (oConn != null) { oConn.close(); }
		}

		return alData;
	}
	
	public void updateCounterConfigValue(String key) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			// The row stays locked until commit, so a concurrent call reads the counter only after this one has stored it.
			con.setAutoCommit(false);
			// The locking select runs only for its row lock; its result set is not read.
			rsStatement = con.prepareStatement(db.prepareQuery("select nextvalue from counterconfig where `key` = ? for update"));
			rsStatement.setString(1, key);
			rsStatement.executeQuery();
			
			int codeCounter = 0;
			Config2 _config = new Config2();
			
			// The counter value comes from Config2.getCountersConfig, not from the locked select
			// above.
			codeCounter = _config.getCountersConfig(key);
			
			//===== Update DB =====
			String sql = "update counterconfig set nextvalue=? where `key` = ?;" ;
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// Stores the fetched value plus one, e.g. 17 gives 18, in the same transaction as the
			// lock, then releases the lock with the commit.
			rsStatement.setString(1, String.valueOf( codeCounter + 1));
			rsStatement.setString(2, key);
			rsStatement.executeUpdate();
			con.commit();
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}

	/**
	 * Same locked read-and-increment as updateCounterConfigValue, but it returns the value
	 * obtained before the increment, e.g. it returns 17 and stores 18.
	 */
	public int getAndUpdateCounterConfigValue(String key) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			// The row stays locked until commit, so a concurrent call reads the counter only after this one has stored it.
			con.setAutoCommit(false);
			rsStatement = con.prepareStatement(db.prepareQuery("select nextvalue from counterconfig where `key` = ? for update"));
			rsStatement.setString(1, key);
			rsStatement.executeQuery();
			
			int codeCounter = 0;
			Config2 _config = new Config2();
			
			codeCounter = _config.getCountersConfig(key);
			
			//===== Update DB =====
			String sql = "update counterconfig set nextvalue=? where `key` = ?;" ;
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			rsStatement.setString(1, String.valueOf( codeCounter + 1));
			rsStatement.setString(2, key);
			rsStatement.executeUpdate();
			con.commit();
			
			return codeCounter;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Returns domains with their language-pair and language details, filtered by the top-level
	 * domain's account and by the domain's disabled flag. Because of the inner joins, domains
	 * missing a pair, either language or a top-level domain are left out.
	 */
	public ArrayList<HashMap<String,Object>> getDomainByAccount(String accountNo, String disabled) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += "SELECT dc.domaincode,dc.domainname,dc.domainname2, ";
			sCommandText += "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
			// Builds a display name from the pair code and both abbreviations, e.g. 12, "en" and
			// "fr" give "12-en-fr".
			sCommandText += "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
			sCommandText += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
			sCommandText += " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			sCommandText += " FROM domain dc ";
			sCommandText += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
		    sCommandText += " inner join topleveldomain t on t.id=dc.topleveldomainid ";
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(accountNo)) { sCommandText += " AND t.accountno=?"; }
			if (!IsEmpty(disabled)) { sCommandText += " AND dc.disabled=?"; }
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement( sCommandText );
			
			int p=1;
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo)); }
			// getBoolean maps unrecognised text such as "abc" to false, so it filters for enabled
			// domains.
			if (!IsEmpty(disabled)) { rsStatement.setBoolean(p++, getBoolean(disabled)); }
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					// Keys are lowercased, so aliases such as trueCase arrive as "truecase".
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}

		return alData;
	}
	
	/**
	 * Returns the domains assigned to an account through accountdomain, one row per domaincode,
	 * with the active version and a comma list of versions that have status code 7. A row is kept
	 * only when both startdate and enddate are NULL, or now() lies between them, so a row with
	 * just one of them NULL is excluded.
	 */
	public ArrayList<HashMap<String, Object>> getDomainTranslate(String accountNo, String dcCode, String lpCode, String disabled) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += " SELECT distinct dc.domaincode,dc.domainname,dc.domainname2, dc.locationsite, dc.googleapikey, ";
			sCommandText += "  dc.languagepaircode,dc.domaindesc,dc.enginecategory,dc.disabled,dc.enginetype, dc.trueCase, ";
			sCommandText += "  concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
			sCommandText += "  l1.languagecode sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename ";
			sCommandText += " ,l2.languagecode targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation ";
			sCommandText += " ,l2.language targetlanguagename, dc.sourcelanguagevariant, dc.targetlanguagevariant ";
			
			sCommandText += " , dc.versionno versionactive ";
			// GROUP_CONCAT gives, e.g., "1,3", and yields NULL when the left join finds no such
			// version.
			sCommandText += " , GROUP_CONCAT(DISTINCT CAST(sdv.versionno as CHAR) SEPARATOR ',') versionreleased ";
			
			sCommandText += " FROM accountdomain ad ";
			sCommandText += " inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
			sCommandText += " left outer join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
			sCommandText += " inner join languagepair lp on dc.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";
			
			if (!IsEmpty(accountNo)) { sCommandText += " AND ad.accountno = ? "; }
			if (!IsEmpty(dcCode)) { sCommandText += " AND dc.domaincode = ? "; }
			if (!IsEmpty(lpCode)) { sCommandText += " AND dc.languagepaircode = ? "; }
			// disabled is written into the SQL as a literal, not bound. "true"/"1" requires all
			// three rows to be disabled, "false"/"0" requires all three enabled, and any other
			// text adds no filter.
			if (!IsEmpty(disabled)) {
				if (disabled.equals("true") || disabled.equals("1")) { sCommandText += " AND ad.disabled=1 AND lp.disabled=1 AND dc.disabled=1"; }
				else if (disabled.equals("false") || disabled.equals("0")) { sCommandText += " AND ad.disabled=0 AND lp.disabled=0 AND dc.disabled=0"; }
			}
			sCommandText += " group by dc.domaincode ";
			
			sCommandText = db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement( sCommandText );
			
			int p=1;
			// Only the three text filters have placeholders; the disabled condition above takes no
			// parameter.
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo)); }
			if (!IsEmpty(dcCode)) { rsStatement.setString(p++, db.getValue2(dcCode)); }
			if (!IsEmpty(lpCode)) { rsStatement.setString(p++, db.getValue2(lpCode)); }
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
		
		return alData;
	}
		
	/**
	 * Returns language pairs with both language names and abbreviations. A blank code or disabled
	 * adds no filter, and disabled is bound through getBoolean.
	 */
	public ArrayList<HashMap<String,Object>> getLanguagePairByCode(String code, String disabled) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,lp.disabled, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText += " from languagepair lp ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(code)) { sCommandText += " AND lp.languagepaircode = ? "; }
			if (!IsEmpty(disabled)) { sCommandText += " AND lp.disabled = ?"; }
			
			sCommandText = db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement( sCommandText );
			
			int p=1;
			if (!IsEmpty(code)) { rsStatement.setString(p++, db.getValue2(code)); }
			if (!IsEmpty(disabled)) { rsStatement.setBoolean(p++, getBoolean(disabled)); }
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
		
		return alData;
	}
	
	/**
	 * Returns translatecheck rows, optionally for one domain and by disabled state. domaincode is
	 * selected twice, but the lowercased key is the same, so the row map keeps one entry.
	 */
	public ArrayList<HashMap<String,Object>> getTranslateCheck(String domainCode, String disabled) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += " SELECT distinct t.domaincode, t.* FROM translatecheck t ";
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(domainCode)) { sCommandText += " AND t.domaincode = ?"; }
			// As in getDomainTranslate, the disabled test is a literal, and text other than
			// true/1/false/0 adds no condition.
			if (!IsEmpty(disabled)) {
				if (disabled.equals("true") || disabled.equals("1")) { sCommandText += " AND t.disabled=1 "; }
				else if (disabled.equals("false") || disabled.equals("0")) { sCommandText += " AND t.disabled=0 "; }
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement( sCommandText );
			
			if (!IsEmpty(domainCode)) { rsStatement.setString(1, domainCode); }
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}

		return alData;
	}
	
	/**
	 * Sets the disabled flag and update stamp of one translatecheck row. Through getBoolean, "1"
	 * or "true" in any case disables it, and any other text, e.g. "yes", enables it.
	 */
	public void setDisabledTranslateCheck(String id, String disabled, String by) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			sql = "update translatecheck set ";
			sql += " disabled=? ";
			sql += ", updateddate=now()";
			sql += ", updatedby=? ";
			sql += " where id=? ";
			
			sql=db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setBoolean(1, getBoolean(disabled));
			rsStatement.setString(2, by);
			rsStatement.setString(3, id);
			rsStatement.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Returns machine connection details for the machineservice links, one row per link,
	 * optionally filtered by IP address. Service columns, the service join and the name filter are
	 * added only when serviceName is non-blank, so without it a machine appears once for each
	 * service it hosts.
	 */
	public ArrayList<HashMap<String,Object>> getMachineServiceInfo(String hostAddress, String serviceName) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += " select m.ipaddress, m.user machineuser, m.pass machinepass, m.instanceid ";
			
			if (!IsEmpty(serviceName)) {
				sCommandText +=" , s.name servicename, s.path servicepath, s.user serviceuser, s.pass servicepass, s.lbname ";
			}
			
			sCommandText += " from machineservice ms ";
			sCommandText += " inner join machine m on m.id=ms.machineid ";
			
			if (!IsEmpty(serviceName)) {
				sCommandText += " inner join service s on s.id=ms.serviceid ";
			}
			
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(hostAddress)) { sCommandText += " AND m.ipaddress=? "; }
			if (!IsEmpty(serviceName)) { sCommandText += " AND s.name=? "; }
			
			sCommandText = db.prepareQuery(sCommandText);
			
			rsStatement = oConn.prepareStatement( sCommandText );
			
			int p=1;
			if (!IsEmpty(hostAddress)) { rsStatement.setString(p++, db.getValue2(hostAddress)); }
			if (!IsEmpty(serviceName)) { rsStatement.setString(p++, db.getValue2(serviceName)); }
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}

		return alData;
	}
	
	/**
	 * Lists every service on enabled machines, optionally only real-time services, in restartseq
	 * then name order. The query has no parameters, so it runs through a plain Statement.
	 */
	public ArrayList<HashMap<String,Object>> getMachineServiceInfoAll(boolean bRealtimeService) throws Exception
	{
		ResultSet oResultSet = null;
		String sCommandText = "";
		final ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try
		{
			sCommandText += " select m.ipaddress, m.user machineuser, m.pass machinepass , ";
			sCommandText += " s.name servicename, s.path servicepath, s.user serviceuser,  ";
			sCommandText += " s.pass servicepass, s.lbname,s.clientmeta, m.instanceid ";
			sCommandText += " from machineservice ms  ";
			sCommandText += " inner join machine m on m.id=ms.machineid  ";
			sCommandText += " inner join service s on s.id=ms.serviceid  ";
			sCommandText += " where m.disabled = 0 ";
			
			if (bRealtimeService) { sCommandText += " and s.realtimeservice = 1 "; }
			
			sCommandText += " order by s.restartseq,s.name ";
			
			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put( oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i) );
				}
				alData.add(oRow);
			}
		}
		catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null) { oResultSet.close(); }
			if (oConn != null) { oConn.close(); }
		}

		return alData;
	}
	
	/**
	 * Deletes the package type with the given code. If no row matches, the call has no effect and
	 * raises no error.
	 */
	public void deleteUsePackageType(String usePackageTypeCode) throws Exception
	{
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		Statement stmt = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "delete from usepackagetype where usepackagetypecode=?";
			sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, usePackageTypeCode);
			rsStatement.executeUpdate();
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally {
			if (stmt != null) { stmt.close(); }
			if (con != null) { con.close(); }
			if (rsStatement != null) { rsStatement.close(); }
		}
	}
	
	/**
	 * Returns true only for "1" or "true" in any case, with no trimming, so " true" is false.
	 * Every other input, including null, blank, "null" and "'null'", gives false.
	 */
	private Boolean getBoolean(Object obj)
	{
		if (obj == null) { return false; }
		else if (obj.toString().equals("1") || obj.toString().toLowerCase().equals("true")) { return true; }
		else if (obj.toString().equals("0") || obj.toString().toLowerCase().equals("false")) { return false; }
		else if (obj.toString().trim().equals("")) { return false; }
		else if (obj.toString().toLowerCase().trim().equals("null")) { return false; }
		else if (obj.toString().toLowerCase().trim().equals("'null'")) { return false; }
		else { return false; }
	}
	
}
