/*
 * Reads and maintains lookup tables (brand/product, term, data lookup and their header tables)
 * through plain JDBC, returning query rows as lists of Hashtables whose keys are lower-cased
 * column labels and whose values are all Strings. Two DB settings objects are built at
 * construction: db serves the brand, term and header tables and the two-argument getDataLookup,
 * while dbdatalookup serves the three-argument data lookup queries. Each public method opens its
 * own connection into the shared oConn field, builds SQL text whose placeholders match the
 * non-empty inputs, passes it through the DB helper where used, binds values in the same order and
 * closes the connection in finally. Errors go through writeError on the matching DB object and the
 * exception it returns is rethrown.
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
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

public class DataLookup {
	/**
	 * Key pair handed to the DB constructor to select the settings used for the db connection.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	
	/**
	 * Key pair for the dbdatalookup settings; only the second key differs from the db pair.
	 */
	private String lookupKey1_datalookup = "ConnectionStrings";
	private String lookupKey2_datalookup = "Datalookup";

	/**
	 * Every public method assigns a newly opened connection here and closes it in its finally
	 * block, so each call replaces whatever the previous call stored.
	 */
	private Connection oConn = null;
	private DB db = null;
	private DB dbdatalookup = null;

	/**
	 * Builds both DB settings objects from their key pairs alone; a failure in either constructor
	 * propagates to the caller.
	 */
	public DataLookup() throws Exception{
		db = new DB(this.lookupKey1,this.lookupKey2);
		
		dbdatalookup = new DB(this.lookupKey1_datalookup,this.lookupKey2_datalookup);
	}
	
	public DataLookup(ServletContext application) throws Exception{
		// Only db receives the servlet context; dbdatalookup below is built from its key pair
		// alone, as in the no-argument constructor.
		db = new DB(this.lookupKey1,this.lookupKey2,application);

		dbdatalookup = new DB(lookupKey1_datalookup, lookupKey2_datalookup);
	}
	
	public DataLookup(ServletContext application, String pathDBProperties) throws Exception{
		// The properties path is passed to db only; dbdatalookup still uses the two-argument DB
		// constructor.
		db = new DB(this.lookupKey1,this.lookupKey2,application,pathDBProperties);
		
		dbdatalookup = new DB(lookupKey1_datalookup, lookupKey2_datalookup);
	}

	/**
	 * domainCode must be non-null because length() is called on it; an empty string drops the
	 * domain filter and returns every enabled brand/product row.
	 */
	public ArrayList<Hashtable<String,Object>> getBrandProductLookup(String domainCode) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		// The driver is loaded and the connection opened before the try block, so a failure here
		// is thrown directly without passing through writeError.
		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM brandproductlookup";
			// Rows count as enabled when disabled is 0 or SQL NULL; any other value is excluded.
			sCommandText += " WHERE (disabled=0 or disabled is null) ";
			if(domainCode.length()>0){
				sCommandText += " and domaincode=? ";
			}

			// The query reaches prepareQuery only after every clause is appended, so the number of
			// ? markers is final when the statement is prepared.
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// The binding uses the same test as the clause above, keeping one bound value per ?
			// marker.
			if(domainCode.length()>0){
				rsStatement.setString(1,domainCode);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					// Column labels are lower-cased so callers look up "domaincode" whatever case
					// the driver reports; chkNullStrObj turns SQL NULL into "" because a Hashtable
					// throws on null values.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			// The exception returned by writeError replaces the caught one, so callers receive
			// whatever that method hands back.
			e = db.writeError(e);
			throw e;
		}
		finally{
			// Runs on success and failure alike, so the connection is closed whether the query
			// returned or threw.
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Queries through dbdatalookup; each of the three arguments must be non-null, and an empty one
	 * removes its filter, so three empty strings return every enabled row.
	 */
	public ArrayList<Hashtable<String,Object>> getDataLookup(String type, String slanguage, String tlanguage) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(dbdatalookup.driver).newInstance();
		oConn = DriverManager.getConnection(dbdatalookup.connectionString);
		DriverManager.setLoginTimeout(dbdatalookup.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM datalookup";
			sCommandText += " WHERE (disabled=0 or disabled is null) ";
			if(slanguage.length()>0)sCommandText += " and sourcelanguage=? ";
			if(tlanguage.length()>0)sCommandText += " and targetlanguage=? ";
			if(type.length()>0)sCommandText += " and type=? ";

			sCommandText = dbdatalookup.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			// p advances only for filters that were added; for slanguage "", tlanguage "fr", type
			// "x" the SQL ends "and targetlanguage=? and type=?" and "fr" binds to 1, "x" to 2.
			int p=1;
			if(slanguage.length()>0)rsStatement.setString(p++,slanguage);
			if(tlanguage.length()>0)rsStatement.setString(p++,tlanguage);
			if(type.length()>0)rsStatement.setString(p++, type);

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = dbdatalookup.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}
	
	/**
	 * Unlike getBrandProductLookup there is no disabled filter, so an empty domainCode returns
	 * every header row.
	 */
	public ArrayList<Hashtable<String,Object>> getBrandProductLookupHeader(String domainCode) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM brandproductlookupheader";
			if(domainCode.length()>0){
				// Without a disabled clause this is the first condition, so it starts with WHERE
				// rather than and.
				sCommandText += " WHERE domaincode=? ";
			}

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			if(domainCode.length()>0){
				rsStatement.setString(1,domainCode);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * language must be non-null; an empty string returns all rows of termlookupheader with no
	 * disabled filter.
	 */
	public ArrayList<Hashtable<String,Object>> getTermLookupHeader(String language) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM termlookupheader";
			if(language.length()>0){
				sCommandText += " WHERE language=? ";
			}

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			if(language.length()>0){
				rsStatement.setString(1,language);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}
	
	/**
	 * Same filters and binding order as the three-argument getDataLookup, but against the header
	 * table and with no disabled filter.
	 */
	public ArrayList<Hashtable<String,Object>> getDataLookupHeader(String type, String slanguage, String tlanguage) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(dbdatalookup.driver).newInstance();
		oConn = DriverManager.getConnection(dbdatalookup.connectionString);
		DriverManager.setLoginTimeout(dbdatalookup.connectionTimeout);

		try{
			// WHERE 1=1 lets every optional filter begin with "and" regardless of which ones are
			// present.
			sCommandText = " SELECT * FROM datalookupheader WHERE 1=1 ";
			if(slanguage.length()>0)sCommandText += " and sourcelanguage=? ";
			if(tlanguage.length()>0)sCommandText += " and targetlanguage=? ";
			if(type.length()>0)sCommandText += " and type=? ";

			sCommandText = dbdatalookup.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			int p=1;
			if(slanguage.length()>0)rsStatement.setString(p++,slanguage);
			if(tlanguage.length()>0)rsStatement.setString(p++,tlanguage);
			if(type.length()>0)rsStatement.setString(p++,type);

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = dbdatalookup.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Used for every result value, so numbers and dates reach callers as their toString() text,
	 * e.g. an integer 5 becomes "5", and SQL NULL becomes "".
	 */
	public String chkNullStrObj(Object obj){
		if(obj==null){
			return "";
		}
		else{
			return obj.toString();
		}
	}

	/**
	 * Inserts one enabled row (disabled 0) per non-blank line of sBrandLists, all under
	 * sDomainCode, in a single multi-row INSERT.
	 */
	public void insertBrandList(String sBrandLists, String sDomainCode) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			// Null or whitespace-only input is rejected before any SQL is built; the throw is
			// caught below and goes through writeError.
			if(sBrandLists==null||sBrandLists.trim().length()==0){
				throw new Exception("sBrandLists is require.");
			}
			String sBrandAdd = "";
			ArrayList<String> alParams = new ArrayList<String>();
			// CRLF is normalised to LF so splitting on "\n" leaves no trailing carriage return; a
			// lone CR is not split on.
			sBrandLists = sBrandLists.replace("\r\n", "\n");
			String[] saBrandLists = sBrandLists.split("\n");
			for(int l=0;l<saBrandLists.length;l++){
				String sBrand = chkNullStrObj(saBrandLists[l]);
				// Blank lines are skipped; for "alpha\r\n\r\nbeta" the split gives three entries
				// and only two tuples are built, "(?,?,0),(?,?,0);", with params [domain, alpha,
				// domain, beta].
				if(sBrand.trim().length()!=0){
					if(sBrandAdd.length()==0){
						sBrandAdd = "(?,?,0)";
					}
					else{
						sBrandAdd += ",(?,?,0)";
					}
					alParams.add(sDomainCode);
					alParams.add(sBrand.trim());
					// The terminating semicolon is added only when the last split entry itself is
					// non-blank.
					if(l==saBrandLists.length-1){
						sBrandAdd += ";";
					}
				}
			}
			// Reached when every line was blank after trimming, e.g. input of "\n\n" passes the
			// first check only if it has non-space text, so this catches lines containing only
			// spaces and tabs.
			if(sBrandAdd==null||sBrandAdd.trim().length()==0){
				throw new Exception("sBrandAdd is require.");
			}

			sCommandText = "INSERT INTO brandproductlookup (domaincode,brandname,disabled) ";
			sCommandText += " values " + sBrandAdd;

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// alParams holds two values per tuple in the order (domain, name), matching the
			// "(?,?,0)" markers left to right.
			for(int i=0;i<alParams.size();i++){
				rsStatement.setString(i+1, alParams.get(i));
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Same line parsing as insertBrandList, writing (language, term, 0) rows into termlookup.
	 */
	public void insertTermList(String sTermLists, String sLanguage) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sTermLists==null||sTermLists.trim().length()==0){
				throw new Exception("sTermLists is require.");
			}
			// String.valueOf turns a null sLanguage into the text "null", so that text is what
			// gets bound for every row in that case.
			String sLanguageValue = String.valueOf(sLanguage);
			String sTermAdd = "";
			ArrayList<String> alParams = new ArrayList<String>();
			sTermLists = sTermLists.replace("\r\n", "\n");
			String[] saTermLists = sTermLists.split("\n");
			for(int l=0;l<saTermLists.length;l++){
				String sTerm = chkNullStrObj(saTermLists[l]);
				if(sTerm.trim().length()!=0){
					if(sTermAdd.length()==0){
						sTermAdd = "(?,?,0)";
					}
					else{
						sTermAdd += ",(?,?,0)";
					}
					alParams.add(sLanguageValue);
					alParams.add(sTerm.trim());
					if(l==saTermLists.length-1){
						sTermAdd += ";";
					}
				}
			}
			if(sTermAdd==null||sTermAdd.trim().length()==0){
				throw new Exception("sTermAdd is require.");
			}

			sCommandText = "INSERT INTO termlookup (language,term,disabled) ";
			sCommandText += " values " + sTermAdd;

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			for(int i=0;i<alParams.size();i++){
				rsStatement.setString(i+1, alParams.get(i));
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}
	
	/**
	 * Zips three newline-separated lists by line index into brandproductlookup rows under
	 * sDomainCode; a line blank in one list becomes SQL NULL in that column.
	 */
	public void insertBrandProductGLList(String sBrandLists, String sProductLists, String sGLLists, String sDomainCode) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			// Throws only when all three lists are blank; the replace calls below call methods on
			// each list.
			if((sBrandLists==null||sBrandLists.trim().length()==0)
					&&(sProductLists==null||sProductLists.trim().length()==0)
					&&(sGLLists==null||sGLLists.trim().length()==0)){
				throw new Exception("Parameter brand or product or GL is require");
			}

			String sDataAdd = "";
			ArrayList<String> alParams = new ArrayList<String>();
			sBrandLists = sBrandLists.replace("\r\n", "\n");
			String[] saBrandLists = sBrandLists.split("\n");
			Integer iBrand = saBrandLists.length;
			sProductLists = sProductLists.replace("\r\n", "\n");
			String[] saProductLists = sProductLists.split("\n");
			Integer iProduct = saProductLists.length;
			sGLLists = sGLLists.replace("\r\n", "\n");
			String[] saGLLists = sGLLists.split("\n");
			Integer iGL = saGLLists.length;

			// iMax is the longest list's line count, so shorter lists contribute "" for the
			// missing indices; an empty string still splits into one entry.
			Integer iMax = iBrand;
			if(iProduct>iMax){
				iMax = iProduct;
			}
			if(iGL>iMax){
				iMax = iGL;
			}

			String sBrand = "";
			String sProduct = "";
			String sGL = "";

			for(int l=0;l<iMax;l++){
				sBrand = "";
				sProduct = "";
				sGL = "";

				if(l<iBrand){
					sBrand = chkNullStrObj(saBrandLists[l]);
				}
				if(l<iProduct){
					sProduct = chkNullStrObj(saProductLists[l]);
				}
				if(l<iGL){
					sGL = chkNullStrObj(saGLLists[l]);
				}

				// A line index yields a row when at least one of the three values is non-blank.
				if(sBrand.trim().length()!=0||sProduct.trim().length()!=0||sGL.trim().length()!=0){
					alParams.add(sDomainCode);
					// A blank value is written into the SQL as the literal null and adds no
					// parameter, so alParams grows only by the ? markers actually emitted and
					// stays aligned with them.
					if(sBrand.trim().length()==0){
						sBrand = "null";
					}
					else{
						alParams.add(sBrand.trim());
						sBrand = "?";
					}
					if(sProduct.trim().length()==0){
						sProduct = "null";
					}
					else{
						alParams.add(sProduct.trim());
						sProduct = "?";
					}
					if(sGL.trim().length()==0){
						sGL = "null";
					}
					else{
						alParams.add(sGL.trim());
						sGL = "?";
					}

					if(sDataAdd.length()==0){
						sDataAdd = "(?," + sBrand + "," + sProduct + "," + sGL + ",0)";
					}
					else{
						sDataAdd += ",(?," + sBrand + "," + sProduct + "," + sGL + ",0)";
					}
					if(l==iMax-1){
						sDataAdd += ";";
					}
				}
			}
			if(sDataAdd==null||sDataAdd.trim().length()==0){
				throw new Exception("sDataAdd is require.");
			}

			// INSERT IGNORE lets the database skip rows it would reject, such as duplicate keys,
			// instead of failing the statement; group is quoted with backticks because it is a
			// reserved word.
			sCommandText = "INSERT IGNORE INTO brandproductlookup (domaincode,brandname,productname,`group`,disabled) ";
			sCommandText += " values " + sDataAdd;

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			for(int i=0;i<alParams.size();i++){
				rsStatement.setString(i+1, alParams.get(i));
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Sets disabled to sDisabled for every row whose brandname equals one of the non-blank trimmed
	 * lines of sBrandLists, across all domains.
	 */
	public void disabledBrandList(String sBrandLists, String sDisabled) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sBrandLists==null||sBrandLists.trim().length()==0){
				throw new Exception("sBrandLists is require.");
			}
			String sBrandAdd = "";
			ArrayList<String> alParams = new ArrayList<String>();
			sBrandLists = sBrandLists.replace("\r\n", "\n");
			String[] saBrandLists = sBrandLists.split("\n");
			for(int l=0;l<saBrandLists.length;l++){
				String sBrand = chkNullStrObj(saBrandLists[l]);
				if(sBrand.trim().length()!=0){
					if(sBrandAdd.length()==0){
						// Builds the IN list as "?, ?, ..." with one marker per non-blank line, so
						// "a\n\nb" yields "?, ?" with params [a, b].
						sBrandAdd = "?";
					}
					else{
						sBrandAdd += ", ?";
					}
					alParams.add(sBrand.trim());
				}
			}
			if(sBrandAdd==null||sBrandAdd.trim().length()==0){
				throw new Exception("sBrandAdd is require.");
			}

			sCommandText = "update brandproductlookup set disabled = ? where brandname in (";
			sCommandText += sBrandAdd + "); ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// Placeholder 1 is the disabled value, so the list values start at index 2; in the
			// example above a binds to 2 and b to 3.
			rsStatement.setString(1, sDisabled);
			for(int i=0;i<alParams.size();i++){
				rsStatement.setString(i+2, alParams.get(i));
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Same as disabledBrandList but matches term in termlookup.
	 */
	public void disabledTermList(String sTermLists, String sDisabled) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sTermLists==null||sTermLists.trim().length()==0){
				throw new Exception("sTermLists is require.");
			}
			String sTermAdd = "";
			ArrayList<String> alParams = new ArrayList<String>();
			sTermLists = sTermLists.replace("\r\n", "\n");
			String[] saTermLists = sTermLists.split("\n");
			for(int l=0;l<saTermLists.length;l++){
				String sTerm = chkNullStrObj(saTermLists[l]);
				if(sTerm.trim().length()!=0){
					if(sTermAdd.length()==0){
						sTermAdd = "?";
					}
					else{
						sTermAdd += ", ?";
					}
					alParams.add(sTerm.trim());
				}
			}
			if(sTermAdd==null||sTermAdd.trim().length()==0){
				throw new Exception("sTermAdd is require.");
			}

			sCommandText = "update termlookup set disabled = ? where term in (";
			sCommandText += sTermAdd + "); ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, sDisabled);
			for(int i=0;i<alParams.size();i++){
				rsStatement.setString(i+2, alParams.get(i));
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Sets disabled on brandproductlookup rows matching any brand/product pair formed by line
	 * index across the two lists; sProductLists must be non-null.
	 */
	public void disabledPair(String sBrandLists, String sProductLists, String sDisabled) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sBrandLists==null||sBrandLists.trim().length()==0){
				throw new Exception("sBrandLists is require.");
			}
			String sDataAdd = "";
			sBrandLists = sBrandLists.replace("\r\n", "\n");
			String[] saBrandLists = sBrandLists.split("\n");
			Integer iBrand = saBrandLists.length;
			sProductLists = sProductLists.replace("\r\n", "\n");
			String[] saProductLists = sProductLists.split("\n");
			Integer iProduct = saProductLists.length;

			Integer iMax = iBrand;
			if(iProduct>iMax){
				iMax = iProduct;
			}

			String sBrand = "";
			String sProduct = "";
			ArrayList<String> alPairParams = new ArrayList<String>();
			for(int l=0;l<iMax;l++){
				sBrand = "";
				sProduct = "";

				if(l<iBrand){
					sBrand = chkNullStrObj(saBrandLists[l]);
				}
				if(l<iProduct){
					sProduct = chkNullStrObj(saProductLists[l]);
				}

				// A pair is used when either side is non-blank; the blank side must be NULL in the
				// row, tested with "is null" since "= NULL" never matches in SQL.
				if(sBrand.trim().length()!=0||sProduct.trim().length()!=0){
					if(sBrand.trim().length()==0){
						sBrand = "is null";
					}
					else{
						alPairParams.add(sBrand.trim());
						sBrand = "= ?";
					}
					if(sProduct.trim().length()==0){
						sProduct = "is null";
					}
					else{
						alPairParams.add(sProduct.trim());
						sProduct = "= ?";
					}

					if(sDataAdd.length()==0){
						sDataAdd = "(brandname " + sBrand + " and productname " + sProduct + ")";
					}
					else{
						// For brands "a\nb" and products "x" the condition becomes "(brandname = ?
						// and productname = ?) OR (brandname = ? and productname is null)" with
						// params a, x, b.
						sDataAdd += " OR (brandname " + sBrand + " and productname " + sProduct + ")";
					}
				}
			}
			if(sDataAdd==null||sDataAdd.trim().length()==0){
				throw new Exception("sDataAdd is require.");
			}

			sCommandText = "update brandproductlookup set disabled = ? where ";
			sCommandText += sDataAdd + "; ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			// sDisabled takes placeholder 1 and the pair values follow from 2 in the order they
			// were collected.
			rsStatement.setString(1, sDisabled);
			for(int i=0;i<alPairParams.size();i++){
				rsStatement.setString(i+2, alPairParams.get(i));
			}

			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Both arguments must be non-null; an empty one drops its filter, and this overload applies no
	 * disabled filter.
	 */
	public ArrayList<Hashtable<String,Object>> getBrandProductLookup(String sBrand, String sProduct) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM brandproductlookup where 1=1 ";
			if(sBrand.length()>0){
				// A value starting or ending with % is matched with LIKE and bound unchanged, so
				// "ab%" finds prefixes while "a%b" without a % at either end is compared with
				// equality.
				if(sBrand.startsWith("%")||sBrand.endsWith("%")){
					sCommandText += " and brandname like ? ";
				}
				else{
					sCommandText += " and brandname=? ";
				}
			}
			if(sProduct.length()>0){
				if(sProduct.startsWith("%")||sProduct.endsWith("%")){
					sCommandText += " and productname like ? ";
				}
				else{
					sCommandText += " and productname=? ";
				}
			}

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			int p=1;
			if(sBrand.length()>0){
				rsStatement.setString(p++,sBrand);
			}
			if(sProduct.length()>0){
				rsStatement.setString(p++,sProduct);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * An empty sTerm returns all termlookup rows; a leading or trailing % switches to LIKE
	 * matching.
	 */
	public ArrayList<Hashtable<String,Object>> getTermLookup(String sTerm) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM termlookup where 1=1 ";
			if(sTerm.length()>0){
				if(sTerm.startsWith("%")||sTerm.endsWith("%")){
					sCommandText += " and term like ? ";
				}
				else{
					sCommandText += " and term=? ";
				}
			}

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			int p=1;
			if(sTerm.length()>0){
				rsStatement.setString(p++,sTerm);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Runs against db rather than dbdatalookup and filters on the source and target columns, with
	 * the same LIKE rule as getBrandProductLookup.
	 */
	public ArrayList<Hashtable<String,Object>> getDataLookup(String source, String target) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<Hashtable<String,Object>> alData = new ArrayList<Hashtable<String,Object>>();

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			sCommandText = " SELECT * FROM datalookup where 1=1 ";
			if(source.length()>0){
				if(source.startsWith("%")||source.endsWith("%")){
					sCommandText += " and source like ? ";
				}
				else{
					sCommandText += " and source=? ";
				}
			}
			if(target.length()>0){
				if(target.startsWith("%")||target.endsWith("%")){
					sCommandText += " and target like ? ";
				}
				else{
					sCommandText += " and target=? ";
				}
			}

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);

			int p=1;
			if(source.length()>0){
				rsStatement.setString(p++,source);
			}
			if(target.length()>0){
				rsStatement.setString(p++,target);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while(oResultSet.next()){
				Hashtable<String,Object> oRow = new Hashtable<String,Object>();
				for(int i=1;i<=columns;i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),chkNullStrObj(oResultSet.getObject(i)));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * sIDList must be non-blank; it is split on commas with no other validation of the pieces.
	 */
	public void deleteBrandProduct(String sIDList) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sIDList==null||sIDList.trim().length()==0){
				throw new Exception("sIDList is require.");
			}
			// one placeholder per comma-separated id
			String[] saIDList = sIDList.split(",");
			sCommandText = "delete from brandproductlookup where id in (";
			for(int i=0;i<saIDList.length;i++){
				sCommandText += (i==0 ? "?" : ",?");
			}
			sCommandText += "); ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			for(int i=0;i<saIDList.length;i++){
				// Each piece is trimmed before binding, so "1, 2,3" binds "1", "2" and "3"; an
				// empty piece such as in "1,,2" binds an empty string.
				rsStatement.setString(i+1, saIDList[i].trim());
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Same as deleteBrandProduct but deletes from termlookup.
	 */
	public void deleteTerm(String sIDList) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			if(sIDList==null||sIDList.trim().length()==0){
				throw new Exception("sIDList is require.");
			}
			// one placeholder per comma-separated id
			String[] saIDList = sIDList.split(",");
			sCommandText = "delete from termlookup where id in (";
			for(int i=0;i<saIDList.length;i++){
				sCommandText += (i==0 ? "?" : ",?");
			}
			sCommandText += "); ";

			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			for(int i=0;i<saIDList.length;i++){
				rsStatement.setString(i+1, saIDList[i].trim());
			}
			rsStatement.executeUpdate();

		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Returns true when at least one enabled row matches both names exactly, and stores that row's
	 * id text in oID; oID is left unchanged when nothing matches.
	 */
	public boolean isBrandProductExist(String brandname, String productname, AtomicReference<String> oID) throws Exception{
		boolean bExist = false;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			StringBuilder sql = new StringBuilder();
			sql.append(" select id from brandproductlookup ");
			// Only rows with disabled exactly 0 match; rows whose disabled is NULL are not found
			// here, unlike getBrandProductLookup(domainCode).
			sql.append(" where disabled=0 ");
			sql.append(" and brandname=? ");
			sql.append(" and productname=? ");
			// The SQL goes straight to prepareStatement without db.prepareQuery.
			rsStatement = oConn.prepareStatement(sql.toString());

			int p=1;
			rsStatement.setString(p++,brandname);
			rsStatement.setString(p++,productname);
			
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

			while(oResultSet.next()){
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;i++){
					// The query selects only id, so each row sets oID once; with several matches
					// oID ends up holding the id of the last row read.
					oRow.put(oMeta.getColumnLabel(i),oResultSet.getObject(i));
					bExist = true;
					oID.set(oResultSet.getObject(i).toString());
				}
				alData.add(oRow);
			}

			return bExist;
		}
		catch(Exception e){
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(oResultSet!=null)oResultSet.close();
			if(oConn!=null)oConn.close();
			if(rsStatement!=null)rsStatement.close();
		}
	}

	/**
	 * Inserts one brandproductlookup row and returns its generated id as text, or "-1" if the
	 * driver returns no key; userid is accepted but not used.
	 */
	public String insertBrandLookup(String brandname, String productname, String disabled, String casesensitive, String translation, String userid) throws Exception{
		Integer id = -1;
		PreparedStatement rsStatement = null;

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try{
			// Autocommit is turned off so the insert is committed here or rolled back in the catch
			// block.
			oConn.setAutoCommit(false);

			StringBuilder sql = new StringBuilder();
			sql.append(" insert into brandproductlookup (createddate");
			
			// Optional columns are added only when non-empty, and the value markers below use the
			// same three tests in the same order so columns and markers line up.
			if(!IsEmpty(brandname))sql.append(",brandname");
			if(!IsEmpty(productname))sql.append(",productname");
			if(!IsEmpty(translation))sql.append(",translation");
			
			// createddate is always set to now() and disabled and casesensitive are always
			// written; "value" is accepted by MySQL as a synonym for "values".
			sql.append(",disabled,casesensitive) value (now()");
			
			if(!IsEmpty(brandname))sql.append(",?");
			if(!IsEmpty(productname))sql.append(",?");
			if(!IsEmpty(translation))sql.append(",?");
			
			sql.append(",?,?) ");

			rsStatement = oConn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			int p = 1;

			if(!IsEmpty(brandname))rsStatement.setString(p++,brandname);
			if(!IsEmpty(productname))rsStatement.setString(p++,productname);
			if(!IsEmpty(translation))rsStatement.setString(p++,translation);
			
			// Only the exact text "true" gives true; "TRUE", "1" or null all store false.
			boolean bdisabled = "true".equals(disabled);
			rsStatement.setBoolean(p++, bdisabled);
			boolean bcasesensitive = "true".equals(casesensitive);
			rsStatement.setBoolean(p++, bcasesensitive);

			int output = rsStatement.executeUpdate();
			
			if(output>-1){
		        // The generated key is read from the first column of the first key row, so a table
		        // with an auto-increment id returns that new id.
		        ResultSet rs = rsStatement.getGeneratedKeys();
		        if(rs.next()){
		        	id = rs.getInt(1);
		        }

			}
			oConn.commit();
		}
		catch(Exception e){
			oConn.rollback();
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(rsStatement!=null)rsStatement.close();
			if(oConn!=null)oConn.close();
		}
		// The returned text is the generated id, e.g. "42", or "-1" when no key was read.
		return id.toString();
	}

	/**
	 * Treats null and any value whose toString() trims to empty as empty; "  " counts as empty,
	 * "0" does not.
	 */
	private boolean IsEmpty(Object object){
		if(object ==null){
			return true;
		}
		if(object.toString().trim().length()==0){
			return true;
		}
		return false;
	}

	/**
	 * Updates only the fields passed as non-empty for the row with the given id and returns the
	 * affected-row count as text; userid is accepted but not used.
	 */
	public String updateBrandLookup(String id, String brandname, String productname, String disabled, String casesensitive, String translation, String userid) throws Exception{
		PreparedStatement rsStatement = null;

		Class.forName(db.driver).newInstance();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		Integer iNERID = -1;

		try{
			oConn.setAutoCommit(false);

			StringBuilder sql = new StringBuilder();
			sql.append(" update brandproductlookup ");
			// "set id=id" gives the SET clause a fixed first assignment so each optional column
			// can be appended with a leading comma even when none is present.
			sql.append(" set id=id ");
			
			if(!this.IsEmpty(brandname)){
				sql.append(" ,brandname=? ");
			}
			if(!this.IsEmpty(productname)){
				sql.append(" ,productname=? ");
			}
			if(!this.IsEmpty(translation)){
				sql.append(" ,translation=? ");
			}
			// A non-empty disabled value is written as true only when it is exactly "true", so
			// "false" or "no" both store false, while an empty value leaves the column unchanged.
			if(!this.IsEmpty(disabled)){
				sql.append(" ,disabled=? ");
			}
			if(!this.IsEmpty(casesensitive)){
				sql.append(" ,casesensitive=? ");
			}
			sql.append(" where id=?");

			rsStatement = oConn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			int p = 1;

			if(!this.IsEmpty(brandname)){
				rsStatement.setString(p++,brandname);
			}
			if(!this.IsEmpty(productname)){
				rsStatement.setString(p++,productname);
			}
			if(!this.IsEmpty(translation)){
				rsStatement.setString(p++,translation);
			}
			if(!this.IsEmpty(disabled)){
				boolean bdisabled = "true".equals(disabled);
				rsStatement.setBoolean(p++, bdisabled);
			}
			if(!this.IsEmpty(casesensitive)){
				boolean bcasesensitive = "true".equals(casesensitive);
				rsStatement.setBoolean(p++, bcasesensitive);
			}
			// id always takes the last placeholder, after however many optional fields were bound.
			rsStatement.setString(p++, id);
			

			// executeUpdate returns the number of rows affected, which is 0 when no row has this
			// id.
			iNERID = rsStatement.executeUpdate();
			oConn.commit();
		}
		catch(Exception e){
			oConn.rollback();
			e = db.writeError(e);
			throw e;
		}
		finally{
			if(rsStatement!=null)rsStatement.close();
			if(oConn!=null)oConn.close();
		}
		// The count is returned as text, e.g. "1" for a matched row or "0" when none matched.
		return iNERID.toString();
	}
}
