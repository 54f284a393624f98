/*
 * Account, user, contact, role, address, key-ring and lookup-table records are read and written
 * here through JDBC, with each public method running its own query or update. Most database
 * methods follow one path: load the class named by db.driver, open a connection from
 * db.connectionString, and build SQL text in which optional filters or columns are appended only
 * when their argument is non-empty. The text is then passed through db.prepareQuery, and the
 * parameters are bound under the same conditions and in the same order used to build it. Results
 * come back as HashMaps keyed by column label, or as lists of them, so SQL aliases become map
 * keys. On failure the exception is passed to db.writeError and the exception it returns is
 * rethrown, and statements and connections are closed in finally blocks.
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
import LSAccount.LSAccount_2;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicReference;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.Date;
import java.util.regex.Pattern;

public class Account4 {


	/**
	 * The SQL methods read db.driver and db.connectionString from this field and send query text,
	 * map lookups, value conversions and errors through its methods, so it must be set before any
	 * of them run; both constructors set it.
	 */
	DB db = null;
	/**
	 * Set only by the ServletContext constructor. With the no-argument constructor it stays null,
	 * and insertAccountUser then passes null to LSAccount_2.
	 */
	ServletContext application_= null;

	/**
	 * Builds the field from the two fixed names without a servlet context; anything thrown while
	 * constructing it propagates to the caller.
	 */
	public Account4() throws Exception {
		db = new DB("ConnectionStrings","AOV3");
	}

	/**
	 * Same construction, also given the servlet context, which is kept so insertAccountUser can
	 * hand it on.
	 */
	public Account4(ServletContext application) throws Exception {
		db = new DB("ConnectionStrings","AOV3",application);
		application_=application;
	}

	/**
	 * Treats null, and anything whose toString is blank after trimming, as empty. Used throughout
	 * to decide whether an optional filter or column goes into the SQL. Example: null and "  "
	 * give true, "0" gives false, and a Date always gives false because its text is never blank.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) return true;
	    if (object.toString().trim().length() == 0) {return true;} else {return false;}
	}

	/**
	 * Shorthand for the three-argument form with isChar true, so a blank value comes back
	 * unchanged rather than as null.
	 */
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName){
		return getHashMapValue(hashMapObject, columnName, true);
	}

	/**
	 * Returns null when the map is null or the key's value is null; otherwise returns the stored
	 * string, except that with isChar false a blank string becomes null. Example: with {"fax": "
	 * "}, isChar true returns " " and isChar false returns null.
	 */
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName, boolean isChar){
		String val = null;
		if(hashMapObject==null || hashMapObject.get(columnName)==null) return val;
		val = hashMapObject.get(columnName);
		if(isChar==false && val.trim().length()==0) return null;
		return val;
	}

	/**
	 * Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; a null argument throws.
	 */
	public String getStringQuery(String str){
		return str.replaceAll("'", "''");
	}

	/**
	 * Searches accounts with optional filters and counts each account's users in a correlated
	 * subquery exposed as "users". The three text filters are substring matches, wrapped in %
	 * here, while accountstatuscode must parse as an int. Example: accountno "12" with
	 * accountstatuscode "1" produces two placeholders, bound to "%12%" and 1. A non-numeric status
	 * code makes parseInt throw, and that exception goes through db.writeError and is rethrown.
	 */
	public ArrayList<HashMap<String,Object>> getAccount(String accountno, String shortname, String registeredname, String accountstatuscode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement=null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "select a.* , ";
			sql += "(select count(id) from accountuser where accountno=a.accountno) users  ";
			sql += "from account a ";
			// "where 1=1" lets every optional filter begin with " and", whichever combination is
			// present.
			sql += "where 1=1 ";
			if(!IsEmpty(accountno)) {
				sql += " and a.accountno like ?";
			}
			if(!IsEmpty(shortname)) {
				sql += " and a.shortname like ?";
			}
			if(!IsEmpty(registeredname)) {
				sql += " and a.registeredname like ?";
			}
			if(!IsEmpty(accountstatuscode)) {
				sql += " and a.accountstatuscode=?";
			}
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// The index advances only for filters that were appended above. These tests must stay
			// in the same order as the SQL building, or values land on the wrong placeholders.
			int p=1;
			if(!IsEmpty(accountno)) {
				rsStatement.setString(p++,"%"+accountno+"%");
			}
			if(!IsEmpty(shortname)) {
				rsStatement.setString(p++,"%"+shortname+"%");
			}
			if(!IsEmpty(registeredname)) {
				rsStatement.setString(p++,"%"+registeredname+"%");
			}
			if(!IsEmpty(accountstatuscode)) {
				rsStatement.setInt(p++,Integer.parseInt(accountstatuscode));
			}
			rst = rsStatement.executeQuery();

			// Each row becomes a new map keyed by column label, so the alias "users" appears as a
			// key beside the account columns.
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
			if (rsStatement!=null) rsStatement.close();
		}
	}

	/**
	 * Lists accounts other than the given account number and outside the given status. Both of
	 * those are parsed as ints, so non-numeric text throws, and the exception goes through
	 * db.writeError before being rethrown. shortname is bound as given, with no wildcards added,
	 * so it matches exactly unless the caller includes % characters.
	 */
	public ArrayList<HashMap<String,Object>> getAccountNotInAccountStatus(String accountno, String shortname, String accountstatuscode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		PreparedStatement rsStatement=null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "select a.* , ";
			sql += "(select count(id) from accountuser where accountno=a.accountno) users  ";
			sql += "from account a ";
			sql += "where 1=1 ";
			if(!IsEmpty(accountno)) {
				sql += " and a.accountno <> ?";
			}
			if(!IsEmpty(shortname)) {
				sql += " and a.shortname like ?";
			}
			if(!IsEmpty(accountstatuscode)) {
				sql += " and a.accountstatuscode <> ?";
			}
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			if(!IsEmpty(accountno)) {
				rsStatement.setInt(p++,Integer.parseInt(accountno));
			}
			if(!IsEmpty(shortname)) {
				rsStatement.setString(p++,shortname);
			}
			if(!IsEmpty(accountstatuscode)) {
				rsStatement.setInt(p++,Integer.parseInt(accountstatuscode));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
			if (rsStatement!=null) rsStatement.close();
		}
	}

	/**
	 * Loads one account with its type's admin user type, admin role and default user type, plus
	 * the creator and updater usernames. The inner join on accounttype means an account with no
	 * matching type row is not found. The left joins keep accounts whose createdby or updatedby
	 * has no user. Returns the first row, or an empty map when nothing matches.
	 */
	public HashMap<String,Object> getAccountByAccountNo(String accountNo) throws Exception {
		PreparedStatement rsStatement = null;

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		HashMap<String,Object> data = new HashMap<String,Object>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select distinct a.*, ";
			sql += "u1.username usercreate, ";
			sql += "u2.username userupdate, ";
			sql += "a.accounttypeid, ";
			sql += "at.adminusertypeid, ";
			sql += "at.adminuserroleid, ";
			sql += "at.defaultusertypeid  ";
			sql += "from account a  ";
			sql += "inner join accounttype at on at.id=a.accounttypeid  ";
			sql += "left outer join accountuser u1 on u1.id=a.createdby  ";
			sql += "left outer join accountuser u2 on u2.id=a.updatedby  ";
			sql += "where a.accountno=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql.toString());
			rsStatement.setString(1,accountNo);
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			// Returning inside the loop keeps only the first row.
			while(rst.next()){
				data = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					data.put( oMeta.getColumnLabel(i), rst.getObject(i));
				}
				return data;
			}

			return data;

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if(rst!=null) rst.close();
			if(stmt!=null) stmt.close();
			if(rsStatement!=null) rsStatement.close();
			if(con!=null) con.close();
		}
	}

	/**
	 * Inserts an account and returns its generated key as a string, or "" when no key comes back.
	 * The 26 text columns before istrial are read from the map under the same names as the column
	 * list, and both timestamps come from the database's now(). Binding is positional, so a new
	 * column needs an entry in the column list and in the setString sequence at the same position.
	 */
	public String insertAccount(HashMap<String,String> account) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "insert into account (shortname, registeredname, accountstatuscode, street, city, province, postalcode, country, phone, fax, web, billingstreet, billingcity, billingprovince, billingpostalcode, billingcountry, billingemailaddress, reportemailaddress, accountlanguage, accounttypeid, customurl, countryid, billingcountryid, billingname, companyregno, companytaxid, istrial, createddate, createdby, updateddate, updatedby) ";
			sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			int p=1;
			sql = db.prepareQuery(sql);
			// Generated keys are requested so that getGeneratedKeys below can supply the new row's
			// key.
			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			stmt.setString(p++, db.getHashMapValue2(account,"shortname"));
			stmt.setString(p++, db.getHashMapValue2(account,"registeredname"));
			stmt.setString(p++, db.getHashMapValue2(account,"accountstatuscode"));
			stmt.setString(p++, db.getHashMapValue2(account,"street"));
			stmt.setString(p++, db.getHashMapValue2(account,"city"));
			stmt.setString(p++, db.getHashMapValue2(account,"province"));
			stmt.setString(p++, db.getHashMapValue2(account,"postalcode"));
			stmt.setString(p++, db.getHashMapValue2(account,"country"));
			stmt.setString(p++, db.getHashMapValue2(account,"phone"));
			stmt.setString(p++, db.getHashMapValue2(account,"fax"));
			stmt.setString(p++, db.getHashMapValue2(account,"web"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingstreet"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcity"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingprovince"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingpostalcode"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcountry"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingemailaddress"));
			stmt.setString(p++, db.getHashMapValue2(account,"reportemailaddress"));
			stmt.setString(p++, db.getHashMapValue2(account,"accountlanguage"));
			stmt.setString(p++, db.getHashMapValue2(account,"accounttypeid"));
			stmt.setString(p++, db.getHashMapValue2(account,"customurl"));
			stmt.setString(p++, db.getHashMapValue2(account,"countryid"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcountryid"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingname"));
			stmt.setString(p++, db.getHashMapValue2(account,"companyregno"));
			stmt.setString(p++, db.getHashMapValue2(account,"companytaxid"));

			String isTrial = db.getHashMapValue2(account,"istrial");
			// A missing or empty istrial is stored as "0". Any other value is passed through as given.
			stmt.setString(p++, ((isTrial!=null && isTrial.length()>0)? isTrial : "0"));
			// createdby fills both the createdby and updatedby columns, so a new account starts
			// out as last updated by its creator.
			stmt.setString(p++, db.getHashMapValue2(account,"createdby"));
			stmt.setString(p++, db.getHashMapValue2(account,"createdby"));

			// The key is read only after the update reports a non-negative count; otherwise "" is
			// returned.
			int ret = stmt.executeUpdate();
			if(ret<=-1){
				return "";
			} else {
				//Retrieve the auto generated key(s).
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					return String.valueOf(rs.getInt(1));
				} else {
					return "";
				}
			}

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if(stmt!=null) stmt.close();
			if(con!=null) con.close();
		}
	}

	/**
	 * Overwrites every editable account column from the map for the row matched on accountno, and
	 * stamps updateddate with now(). No column here is optional, so the caller must supply the
	 * full set; whatever db.getHashMapValue2 gives for an absent key is written. The 28
	 * placeholders are bound by position, so the setString sequence must follow the SET list
	 * order.
	 */
	public void updateAccount(HashMap<String,String> account) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
	 		sql += "update account set  ";
			sql += "shortname=?," ;
			sql += "registeredname=?," ;
			sql += "accountstatuscode=?," ;
			sql += "street=?," ;
			sql += "city=?," ;
			sql += "province=?," ;
			sql += "postalcode=?," ;
			sql += "country=?," ;
			sql += "phone=?," ;
			sql += "fax=?," ;
			sql += "web=?," ;
			sql += "billingstreet=?," ;
			sql += "billingcity=?," ;
			sql += "billingprovince=?," ;
			sql += "billingpostalcode=?," ;
			sql += "billingcountry=?," ;
			sql += "billingemailaddress=?," ;
			sql += "reportemailaddress=?," ;
			sql += "accountlanguage=?," ;
			sql += "accounttypeid=?," ;
			sql += "customurl=?," ;
			sql += "countryid=?," ;
			sql += "billingcountryid=?," ;
			sql += "billingname=?," ;
			sql += "companyregno=?," ;
			sql += "companytaxid=?," ;
			sql += "updateddate=now()," ;
			sql += "updatedby=? ";
			sql += "  where accountno=? ";

			sql = db.prepareQuery(sql);

			int p=1;
			stmt = con.prepareStatement(sql.toString());
			stmt.setString(p++, db.getHashMapValue2(account,"shortname"));
			stmt.setString(p++, db.getHashMapValue2(account,"registeredname"));
			stmt.setString(p++, db.getHashMapValue2(account,"accountstatuscode"));
			stmt.setString(p++, db.getHashMapValue2(account,"street"));
			stmt.setString(p++, db.getHashMapValue2(account,"city"));
			stmt.setString(p++, db.getHashMapValue2(account,"province"));
			stmt.setString(p++, db.getHashMapValue2(account,"postalcode"));
			stmt.setString(p++, db.getHashMapValue2(account,"country"));
			stmt.setString(p++, db.getHashMapValue2(account,"phone"));
			stmt.setString(p++, db.getHashMapValue2(account,"fax"));
			stmt.setString(p++, db.getHashMapValue2(account,"web"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingstreet"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcity"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingprovince"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingpostalcode"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcountry"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingemailaddress"));
			stmt.setString(p++, db.getHashMapValue2(account,"reportemailaddress"));
			stmt.setString(p++, db.getHashMapValue2(account,"accountlanguage"));
			stmt.setString(p++, db.getHashMapValue2(account,"accounttypeid"));
			stmt.setString(p++, db.getHashMapValue2(account,"customurl"));
			stmt.setString(p++, db.getHashMapValue2(account,"countryid"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingcountryid"));
			stmt.setString(p++, db.getHashMapValue2(account,"billingname"));
			stmt.setString(p++, db.getHashMapValue2(account,"companyregno"));
			stmt.setString(p++, db.getHashMapValue2(account,"companytaxid"));
			stmt.setString(p++, db.getHashMapValue2(account,"updatedby"));
			stmt.setString(p++, db.getHashMapValue2(account,"accountno"));

			stmt.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}

	/**
	 * Sets the account's status code to '3' and records who made the change and when, instead of
	 * removing the row.
	 */
	public void deleteAccount(String accountNo, String deleteBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update account set accountstatuscode='3' , updateddate=now(), updatedby=? where accountno=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql.toString());
			stmt.setString(1, deleteBy);
			stmt.setString(2, accountNo);
			stmt.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}

	/**
	 * Returns every otheraddress row for the account, one map per row, or an empty list.
	 */
	public ArrayList<HashMap<String,Object>> getOtherAddressByAccountNo(String accountNo) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			stmt = con.createStatement();
			String sql = "select * from otheraddress where accountno=?";
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			rsStatement.setString(1,accountNo);
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}

	/**
	 * Fetches one otheraddress row by id along with the creator and updater usernames. The left
	 * joins keep the address when those users are missing. Returns an empty map when no row
	 * matches.
	 */
	public HashMap<String,Object> getOtherAddressById(String id) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		HashMap<String,Object> data = new HashMap<String,Object>();

		try {

			con = DriverManager.getConnection(db.connectionString);

			stmt = con.createStatement();
			String sql = "select o.*, ";
			sql += "u1.username usercreate, ";
			sql += "u2.username userupdate  ";
			sql += "from otheraddress o  ";
			sql += "left outer join accountuser u1 on u1.id=o.createdby  ";
			sql += "left outer join accountuser u2 on u2.id=o.updatedby  ";
			sql += "where o.id=?";
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			rsStatement.setString(1,id);
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				data = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					data.put( oMeta.getColumnLabel(i), rst.getObject(i));
				}
				return data;
			}

			return data;

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}

	/**
	 * Inserts an address for the account named in the map and returns the generated key as a
	 * string, or "" when none comes back. Positions 1 to 9 follow the nine columns; createdby is
	 * bound at 10 and again at 11 so that updatedby starts equal to it.
	 */
	public String insertOtherAddress(HashMap<String,String> address) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "insert into otheraddress (accountno, description, street, city, province, postalcode, country, phone, fax, createddate, createdby, updateddate, updatedby) ";
			sql += " values (?,?,?,?,?,?,?,?,?,now(),?,now(),?)";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, db.getHashMapValue2(address,"accountno"));
			stmt.setString(2, db.getHashMapValue2(address,"description"));
			stmt.setString(3, db.getHashMapValue2(address,"street"));
			stmt.setString(4, db.getHashMapValue2(address,"city"));
			stmt.setString(5, db.getHashMapValue2(address,"province"));
			stmt.setString(6, db.getHashMapValue2(address,"postalcode"));
			stmt.setString(7, db.getHashMapValue2(address,"country"));
			stmt.setString(8, db.getHashMapValue2(address,"phone"));
			stmt.setString(9, db.getHashMapValue2(address,"fax"));
			stmt.setString(10, db.getHashMapValue2(address,"createdby"));
			stmt.setString(11, db.getHashMapValue2(address,"createdby"));

			int ret = stmt.executeUpdate();
			if(ret<=-1){
				return "";
			} else {
				//Retrieve the auto generated key(s).
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					return String.valueOf(rs.getInt(1));
				} else {
					return "";
				}
			}

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}

	/**
	 * Rewrites an address matched on id alone; accountno in the map is not read, so the address
	 * keeps its account. All eight fields are overwritten, with updatedby at position 9 and the id
	 * at 10.
	 */
	public void updateOtherAddress(HashMap<String,String> address) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

	 		sql += "update otheraddress set  ";
			sql += "description=?," ;
			sql += "street=?," ;
			sql += "city=?," ;
			sql += "province=?," ;
			sql += "postalcode=?," ;
			sql += "country=?," ;
			sql += "phone=?," ;
			sql += "fax=?," ;
			sql += "updateddate=now()," ;
			sql += "updatedby=? ";
			sql += "where id=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql.toString());
			stmt.setString(1, db.getHashMapValue2(address,"description"));
			stmt.setString(2, db.getHashMapValue2(address,"street"));
			stmt.setString(3, db.getHashMapValue2(address,"city"));
			stmt.setString(4, db.getHashMapValue2(address,"province"));
			stmt.setString(5, db.getHashMapValue2(address,"postalcode"));
			stmt.setString(6, db.getHashMapValue2(address,"country"));
			stmt.setString(7, db.getHashMapValue2(address,"phone"));
			stmt.setString(8, db.getHashMapValue2(address,"fax"));
			stmt.setString(9, db.getHashMapValue2(address,"updatedby"));
			stmt.setString(10, db.getHashMapValue2(address,"id"));
			stmt.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}


 
    /**
     * Removes the address row itself, unlike the account and user deletes, which only change a
     * status. Both id and accountNo must match, so an id that belongs to another account removes
     * nothing. Both values go through db.getIntegerDB before setInt.
     */
    public void deleteOtherAddress(String id, String deleteBy, String accountNo) throws Exception{
        Class.forName(db.driver).newInstance();
        Connection con = null;
        Statement stmt = null;
        try {
            con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();     
            String sql="";        
            sql = "delete from otheraddress where id=? and accountno=? ";

            sql = db.prepareQuery(sql); 
            PreparedStatement st = con.prepareStatement(sql);
            st.setInt(1, db.getIntegerDB(id));
            st.setInt(2, db.getIntegerDB(accountNo));
            st.executeUpdate();	        
        }
        catch (Exception e) {
             throw db.writeError(e);
        }
        finally {
            if (stmt != null) stmt.close();
            if (con != null) con.close();
        }
     }
   
    /**
     * Lists every user with its account's short name and type, ordered by username. The inner join
     * drops users whose accountno has no account row. With no parameters, the plain Statement runs
     * the query text directly.
     */
    public ArrayList<HashMap<String, Object>> getAccountUser() throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select au.*, a.shortname accountname, a.accounttypeid ";
            sql += " from accountuser au ";
            sql += " inner join account a on a.accountno = au.accountno";
            sql += " order by username";
            sql = db.prepareQuery(sql);	 
            rst = stmt.executeQuery(sql);
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            while (rst.next())
            {  
                HashMap<String, Object> oRow = new HashMap<String, Object>();  
                for (int i = 1; i <= columns; ++i)  {
                   oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
            if (stmt != null) stmt.close();
            if (con != null) con.close();
        }
        return alData;
    }
	   
    /**
     * Searches users with optional filters: exact account number, username substring wrapped in %,
     * exact user type and exact status. The status name comes from a left join, so users with an
     * unknown status code are still listed with a null name. The inner join on account drops users
     * that have no account. Example: username "ann" alone binds "%ann%" at position 1.
     */
    public ArrayList<HashMap<String, Object>> getAccountUser(String accountNo, String username, String userTypeId, String accountUserStatusCode) throws Exception {        
		Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select u.*, us.accountuserstatusname, a.shortname accountname from accountuser u "
                    + " left outer join accountuserstatus us on us.accountuserstatuscode=u.accountuserstatuscode"
                    + " inner join account a on a.accountno=u.accountno"
                    + " where 1=1 ";
            if (!IsEmpty(accountNo)) sql += " and u.accountno=?";
            if (!IsEmpty(username)) sql += " and u.username like ?";
            if (!IsEmpty(userTypeId)) sql += " and u.usertypeid=?";
            if (!IsEmpty(accountUserStatusCode)) sql += " and u.accountuserstatuscode=?";
            sql += " order by username";
            sql = db.prepareQuery(sql);
            PreparedStatement rsStatement = null;
            rsStatement = con.prepareStatement(sql.toString());
            int p = 1;
            if (!IsEmpty(accountNo)) rsStatement.setString(p++, accountNo);
            if (!IsEmpty(username)) rsStatement.setString(p++, "%" + username + "%");
            if (!IsEmpty(userTypeId)) rsStatement.setString(p++, userTypeId);
            if (!IsEmpty(accountUserStatusCode)) rsStatement.setString(p++, accountUserStatusCode);
            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            while (rst.next())
            {  
                HashMap<String, Object> oRow = new HashMap<String, Object>();  
                for (int i = 1; i <= columns; ++i)  {
                   oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
            if (stmt != null) stmt.close();
            if (con != null) con.close();
        }
        return alData;
    }
	  
    /**
     * Reports whether any user has exactly this username. Only the first row is read; a matching
     * row puts one entry per column into the map, so a non-empty map means a match was found.
     */
    public boolean checkUsernameExist(String username) throws Exception {
         Class.forName(db.driver).newInstance();
         Connection con = null;
         ResultSet rst = null;
         Statement stmt = null;
        	 
        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select * from accountuser where username=?";
        	sql = db.prepareQuery(sql);
        	PreparedStatement rsStatement = null;
        	rsStatement = con.prepareStatement(sql.toString());
        	rsStatement.setString(1, username);
            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            if (rst.next())
            {  
            	data = new HashMap<String, Object>();
            	for (int i = 1; i <= columns; ++i)  {
            	   data.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            }
            if (data.size()>0)
            {
            	return true;
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
        	if (stmt != null) stmt.close();
        	if (con != null) con.close();
        }
        return false;
    }
  
    /**
     * Loads one user only when both the id and the account number match, so an id from another
     * account yields an empty map. Also returns the account's short name and type and the creator
     * and updater usernames.
     */
    public HashMap<String, Object> getAccountUser(String accountUserId, String accountNo) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;       	 
        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select u.*, a.shortname accountname, u1.username usercreate, u2.username userupdate, a.accounttypeid from accountuser u"
                    + " inner join account a on a.accountno=u.accountno"
                    + " left outer join accountuser u1 on u1.id=u.createdby"
                    + " left outer join accountuser u2 on u2.id=u.updatedby"
                    + " where u.id=? and u.accountno=?";
        	sql = db.prepareQuery(sql);
        	PreparedStatement rsStatement = null;
        	rsStatement = con.prepareStatement(sql.toString());
        	rsStatement.setString(1, accountUserId);
        	rsStatement.setString(2, accountNo);
            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            if (rst.next())
            {  
            	data = new HashMap<String, Object>();
            	for (int i = 1; i <= columns; ++i)  {
            	   data.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            	return data;
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
        	if (stmt != null) stmt.close();
        	if (con != null) con.close();
        }
        return data;
    }
   
    /**
     * Same lookup as the two-argument form but by id alone, with distinct applied. Returns the
     * first row or an empty map.
     */
    public HashMap<String, Object> getAccountUserByAccountUserId(String accountUserId) throws Exception {

        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        HashMap<String, Object> data = new HashMap<String, Object>();
        
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select distinct u.*, a.shortname accountname, u1.username usercreate, u2.username userupdate, a.accounttypeid from accountuser u"
                    + " inner join account a on a.accountno=u.accountno"
                    + " left outer join accountuser u1 on u1.id=u.createdby"
                    + " left outer join accountuser u2 on u2.id=u.updatedby"
                    + " where u.id=?";
        	sql = db.prepareQuery(sql);
        	PreparedStatement rsStatement = null;
        	rsStatement = con.prepareStatement(sql.toString());
        	rsStatement.setString(1, accountUserId);
            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            if (rst.next())
            {  
            	data = new HashMap<String, Object>();
            	for (int i = 1; i <= columns; ++i)  {
            	   data.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            	return data;
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
        	if (stmt != null) stmt.close();
        	if (con != null) con.close();
        }
        return data;
    }
    
    /**
     * Passes "3" as the version, so the version-4 columns and the accounttype join are left out.
     */
    public HashMap<String, Object> getAccountUserByUserLiferayId(String userLiferayId) throws Exception {
    	return getAccountUserByUserLiferayId( userLiferayId, "3"); 
    }
    
    /**
     * Finds a user by the external user id. Version "4" adds the account type's dashboardpath and
     * the account's customurl and isv3account, which requires an inner join on accounttype. For
     * the single id "10196" the account join is a left outer join, so that user is returned even
     * without an account row; every other id needs a matching account. A matching usertypes row is
     * needed in every case. Returns the first row or an empty map.
     */
    public HashMap<String, Object> getAccountUserByUserLiferayId(String userLiferayId, 
    		String LSEActiveVersion) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        HashMap<String, Object> data = new HashMap<String, Object>();
        
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            String sql="select u.*, a.shortname accountname, a.accountstatuscode, a.accounttypeid ";
           	if (LSEActiveVersion.equals("4"))
        		sql += ", at.dashboardpath, a.customurl, a.isv3account ";
           	sql += " from accountuser u ";
            if (userLiferayId.equals("10196")) {
            	sql += " left outer join account a on a.accountno=u.accountno ";
                sql += " inner join usertypes t on t.id=u.usertypeid ";
                if (LSEActiveVersion.equals("4"))
                	sql += " inner join accounttype at on at.id=a.accounttypeid ";
            } else {
	            sql += " inner join account a on a.accountno=u.accountno ";
	            sql += " inner join usertypes t on t.id=u.usertypeid ";
	            if (LSEActiveVersion.equals("4"))
	            	sql += " inner join accounttype at on at.id=a.accounttypeid ";
            }
            sql += " where u.userliferayid=? ";
            if (userLiferayId.equals("10196")) {
            	
            }
            if (LSEActiveVersion.equals("4")) {
            	
            }            
        	sql = db.prepareQuery(sql);
        	PreparedStatement rsStatement = null;
        	rsStatement = con.prepareStatement(sql.toString());
        	rsStatement.setString(1, userLiferayId);
            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();             
            int columns = oMeta.getColumnCount();                     
            if (rst.next())
            {  
            	data = new HashMap<String, Object>();
            	for (int i = 1; i <= columns; ++i)  {
            	   data.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            	return data;
            }
        }
        catch (Exception e) {
        	throw db.writeError(e);
        }
        finally {
            if (rst != null) rst.close();
        	if (stmt != null) stmt.close();
        	if (con != null) con.close();
        }
        return data;
    }
    
    /**
     * Inserts a user, assigns it a role through LSAccount_2, and returns the new id as a string.
     * When the map's lseactiveversion is "4", defaultprojectno is added to both the column list
     * and the values list. The same test is repeated at the binding step, so the placeholder count
     * and the bindings stay aligned. Timestamps come from now(), and createdby fills both audit
     * user columns.
     */
    public String insertAccountUser(HashMap<String, String> user) throws Exception {       	
    		Class.forName(db.driver).newInstance();
    		Connection con = null;
    		PreparedStatement stmt = null;
    		LSAccount_2 LSAccount = null;
	
    		try {
    			con = DriverManager.getConnection( db.connectionString );
    			String lseactiveversion = getHashMapValue(user, "lseactiveversion");
    			String sql="";
    			sql = "insert into accountuser (userliferayid, accountuserstatuscode, accountno, restapikey, username, ";   
    			sql += "usertypeid, prefix, firstname, familyname, title, ";
                sql += "street, city, province, postalcode, country, ";
                sql += "phone, mobile, email, skype, msn, ";
                sql += "yahoo, gtalk, description, defaultlanguagepaircode, defaultdomaincode, ";
                sql += "defaultlogtranslationstep, nonbillable, isaccountadmin, isprojectadmin, istranslate, ";
                sql += "isnontranslation, apiaccesspermission, webaccesspermission, ";
                sql += "cantranslate, canviewqueue, canmanageprojects, canmanagerules, alloweddomaincodes, ";
                sql += "simpletranslationmode, ";
                sql += "createddate, createdby, updateddate, updatedby";
                if (lseactiveversion != null && lseactiveversion.equals("4")) {
                	sql += ",defaultprojectno";
                }
                // The placeholders on this line and the next must equal the columns listed before
                // createddate, so any edit to the column list needs the same change here.
                sql += ")  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
                sql += "?,?,?,?,?,?,";
                sql += "now(),?,now(),?";
                if (lseactiveversion != null && lseactiveversion.equals("4")) {
                	sql += ",?";
                }
                sql += ")";
                
                sql = db.prepareQuery(sql);
                int p = 1;
                stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
                stmt.setString(p++, db.getHashMapValue2(user, "userliferayid"));
                stmt.setString(p++, db.getHashMapValue2(user, "accountuserstatuscode"));
                stmt.setString(p++, db.getHashMapValue2(user, "accountno"));
                stmt.setString(p++, db.getHashMapValue2(user, "restapikey"));                      
                stmt.setString(p++, db.getHashMapValue2(user, "username"));
                stmt.setString(p++, db.getHashMapValue2(user, "usertypeid"));
                stmt.setString(p++, db.getHashMapValue2(user, "prefix"));
                stmt.setString(p++, db.getHashMapValue2(user, "firstname"));
                stmt.setString(p++, db.getHashMapValue2(user, "familyname"));
                stmt.setString(p++, db.getHashMapValue2(user, "title"));
                stmt.setString(p++, db.getHashMapValue2(user, "street"));
                stmt.setString(p++, db.getHashMapValue2(user, "city"));
                stmt.setString(p++, db.getHashMapValue2(user, "province"));
                stmt.setString(p++, db.getHashMapValue2(user, "postalcode"));
                stmt.setString(p++, db.getHashMapValue2(user, "country"));
                stmt.setString(p++, db.getHashMapValue2(user, "phone"));
                stmt.setString(p++, db.getHashMapValue2(user, "mobile"));
                stmt.setString(p++, db.getHashMapValue2(user, "email"));
                stmt.setString(p++, db.getHashMapValue2(user, "skype"));
                stmt.setString(p++, db.getHashMapValue2(user, "msn"));
                stmt.setString(p++, db.getHashMapValue2(user, "yahoo"));
                stmt.setString(p++, db.getHashMapValue2(user, "gtalk"));
                stmt.setString(p++, db.getHashMapValue2(user, "description"));
                stmt.setString(p++, db.getHashMapValue2(user, "defaultlanguagepaircode"));
                stmt.setString(p++, db.getHashMapValue2(user, "defaultdomaincode"));
                // The first eight flags are written as SQL NULL when db.getHashMapValue3 gives
                // null, so an absent flag stays unset rather than false.
                Boolean defaultlogtranslationstep = db.getHashMapValue3(user, "defaultlogtranslationstep");
                if (defaultlogtranslationstep==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, defaultlogtranslationstep);
                Boolean nonbillable = db.getHashMapValue3(user, "nonbillable");
                if (nonbillable==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, nonbillable);
                Boolean isaccountadmin = db.getHashMapValue3(user, "isaccountadmin");
                if (isaccountadmin==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, isaccountadmin);
                Boolean isprojectadmin = db.getHashMapValue3(user, "isprojectadmin");
                if (isprojectadmin==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, isprojectadmin);
                Boolean istranslate = db.getHashMapValue3(user, "istranslate");
                if (istranslate==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, istranslate);
                Boolean isnontranslation = db.getHashMapValue3(user, "isnontranslation");
                if (isnontranslation==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, isnontranslation);
                Boolean apiaccesspermission = db.getHashMapValue3(user, "apiaccesspermission");
                if (apiaccesspermission==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, apiaccesspermission);
                Boolean webaccesspermission = db.getHashMapValue3(user, "webaccesspermission");
                if (webaccesspermission==null)
                	stmt.setNull(p++, Types.BIT);
                else
                	stmt.setBoolean(p++, webaccesspermission);
                // The can* flags and simpletranslationmode go through db.getBoolean instead, with
                // no SQL NULL branch.
                Boolean cantranslate = db.getHashMapValue3(user, "cantranslate");
                stmt.setBoolean(p++, db.getBoolean(cantranslate));
                Boolean canviewqueue = db.getHashMapValue3(user, "canviewqueue");
                stmt.setBoolean(p++, db.getBoolean(canviewqueue));
                Boolean canmanageprojects = db.getHashMapValue3(user, "canmanageprojects");
                stmt.setBoolean(p++, db.getBoolean(canmanageprojects));
                Boolean canmanagerules = db.getHashMapValue3(user, "canmanagerules");
                stmt.setBoolean(p++, db.getBoolean(canmanagerules));
                stmt.setString(p++, db.getHashMapValue2(user, "alloweddomaincodes"));
                Boolean simpletranslationmode = db.getHashMapValue3(user, "simpletranslationmode");
                stmt.setBoolean(p++, db.getBoolean(simpletranslationmode));
            
                stmt.setString(p++, db.getHashMapValue2(user, "createdby"));
                stmt.setString(p++, db.getHashMapValue2(user, "createdby"));
                if (lseactiveversion != null && lseactiveversion.equals("4")) 
                	stmt.setString(p++, db.getHashMapValue2(user, "defaultprojectno"));

                // newuserid stays "" when no generated key is returned. getInt("") then gives 0,
                // so the role call below receives 0 as the user id.
                String newuserid = "";
                int ret = stmt.executeUpdate();
                if (ret>-1)
                {
                	ResultSet rs = stmt.getGeneratedKeys();
                	if (rs.next()) {
                		newuserid = String.valueOf(rs.getInt(1));
                	}
                }
                
                // role to assign to the new user
                int roleId = getInt(db.getHashMapValue2(user, "roleid"));
                
                // The role is set after the insert, on an object built from application_. errorNo
                // starts at 1 and errorText at "", and both go to Set as AtomicReferences so it
                // can replace their values. The first argument is a fixed 0. The creator id and
                // role id pass through getInt, so missing or non-numeric values become 0.
                LSAccount = new LSAccount_2(application_);
    			AtomicReference<Integer> errorNo = new AtomicReference<Integer>(1);
    			AtomicReference<String> errorText = new AtomicReference<String>("");
                
    			LSAccount.User.Permissions.AccountRole.Set(0, getInt(db.getHashMapValue2(user, "createdby")),
    					getInt(newuserid), roleId, errorNo, errorText);
                
    			return newuserid;
    		}
    		catch (Exception e) {
    			throw db.writeError(e);
    		}
    		finally {
    			if (stmt != null) stmt.close();
    			if (con != null) con.close();
    		}
    	}
	
    /**
     * Lenient integer conversion: null, "" and anything Integer.parseInt rejects all give 0.
     * Example: "42" gives 42 and "4x" gives 0. " 42" also gives 0, because parseInt does not trim.
     */
    public int getInt(Object obj) {
		try {
			if (obj == null) { return 0; }
			if (obj.equals("")) { return 0; }
			
			return Integer.parseInt(obj.toString());
		}
		catch ( Exception ex)
		{
			return 0;
		}
	}


	
	/**
	 * Updates a user matched on id and accountno. updatedby, updateddate, restapikey, the address
	 * and messaging fields and the two defaults are always set. Other columns are written only
	 * when the map holds a non-blank value, so leaving a flag out keeps its current value. Each
	 * optional column is tested twice: once to add "col=?" and once to bind it, with the same test
	 * in the same order. A new optional column needs both edits in matching positions.
	 */
	public void updateAccountUser(HashMap<String, String> oUser) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		PreparedStatement pstmt = null;
		
		try {
			
			cn = DriverManager.getConnection(db.connectionString);
			
			String sqlstr = "";
			sqlstr = "update accountuser set updateddate=now() ";
			sqlstr += ",updatedby=? ";
			if (!IsEmpty(getHashMapValue(oUser, "accountuserstatuscode"))) sqlstr += ",accountuserstatuscode=? ";
			if (!IsEmpty(getHashMapValue(oUser, "accountno"))) sqlstr += ",accountno=? ";
			if (!IsEmpty(getHashMapValue(oUser, "usertypeid"))) sqlstr += ",usertypeid=? ";
			if (!IsEmpty(getHashMapValue(oUser, "prefix"))) sqlstr += ",prefix=? ";
			if (!IsEmpty(getHashMapValue(oUser, "firstname"))) sqlstr += ",firstname=? ";
			if (!IsEmpty(getHashMapValue(oUser, "familyname"))) sqlstr += ",familyname=? ";
			sqlstr += ",restapikey=? ";
			sqlstr += ",title=? ";
			sqlstr += ",street=? ";
			sqlstr += ",city=? ";
			sqlstr += ",province=? ";
			sqlstr += ",postalcode=? ";
			sqlstr += ",country=? ";
			sqlstr += ",phone=? ";
			sqlstr += ",mobile=? ";
			if (!IsEmpty(getHashMapValue(oUser, "email"))) sqlstr += ",email=? ";
			sqlstr += ",skype=? ";
			sqlstr += ",msn=? ";
			sqlstr += ",yahoo=? ";
			sqlstr += ",gtalk=? ";
			sqlstr += ",description=? ";
			sqlstr += ",defaultlanguagepaircode=? ";
			sqlstr += ",defaultdomaincode=? ";
			if (!IsEmpty(getHashMapValue(oUser, "defaultlogtranslationstep"))) sqlstr += ",defaultlogtranslationstep=? ";
			if (!IsEmpty(getHashMapValue(oUser, "nonbillable"))) sqlstr += ",nonbillable=? ";
			if (!IsEmpty(getHashMapValue(oUser, "isaccountadmin"))) sqlstr += ",isaccountadmin=? ";
			if (!IsEmpty(getHashMapValue(oUser, "isprojectadmin"))) sqlstr += ",isprojectadmin=? ";
			if (!IsEmpty(getHashMapValue(oUser, "istranslate"))) sqlstr += ",istranslate=? ";
			if (!IsEmpty(getHashMapValue(oUser, "isnontranslation"))) sqlstr += ",isnontranslation=? ";
			if (!IsEmpty(getHashMapValue(oUser, "apiaccesspermission"))) sqlstr += ",apiaccesspermission=? ";
			if (!IsEmpty(getHashMapValue(oUser, "webaccesspermission"))) sqlstr += ",webaccesspermission=? ";
			if (!IsEmpty(getHashMapValue(oUser, "cantranslate"))) sqlstr += ",cantranslate=? ";
			if (!IsEmpty(getHashMapValue(oUser, "canviewqueue"))) sqlstr += ",canviewqueue=? ";
			if (!IsEmpty(getHashMapValue(oUser, "canmanageprojects"))) sqlstr += ",canmanageprojects=? ";
			if (!IsEmpty(getHashMapValue(oUser, "canmanagerules"))) sqlstr += ",canmanagerules=? ";
			// alloweddomaincodes follows a different rule: it is written unless its value is the
			// literal text "null", so an empty string is still stored. The map must therefore hold
			// this key, since equals is called on the value looked up.
			if (!getHashMapValue(oUser, "alloweddomaincodes").equals("null")) sqlstr += ",alloweddomaincodes=? ";
			if (!IsEmpty(getHashMapValue(oUser, "simpletranslationmode"))) sqlstr += ",simpletranslationmode=? ";
			// agreedtotosdate takes the database time and has no placeholder, so it has no
			// matching bind below.
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosdate"))) sqlstr += ",agreedtotosdate=now()";
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosversion"))) sqlstr += ",agreedtotosversion=? ";
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosip"))) sqlstr += ",agreedtotosip=? ";
			
			// Version "4" adds defaultprojectno as the last SET column, and its bind is likewise
			// placed after all other SET values.
			String lseactiveversion = getHashMapValue(oUser, "lseactiveversion");
			if (lseactiveversion != null && lseactiveversion.equals("4")){
				sqlstr += ",defaultprojectno=? ";
			}
			
			sqlstr += " where id=? and accountno=?";
			sqlstr = db.prepareQuery(sqlstr);
			pstmt = cn.prepareStatement(sqlstr);
			
			// Bindings start with updatedby and then follow the SET list order above, skipping
			// exactly the columns that were skipped there.
			int i = 1;
			pstmt.setString(i++, db.getHashMapValue2(oUser, "updatedby"));
			
			if (!IsEmpty(getHashMapValue(oUser, "accountuserstatuscode"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "accountuserstatuscode"));
			if (!IsEmpty(getHashMapValue(oUser, "accountno"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "accountno"));
			if (!IsEmpty(getHashMapValue(oUser, "usertypeid"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "usertypeid"));
			if (!IsEmpty(getHashMapValue(oUser, "prefix"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "prefix"));
			if (!IsEmpty(getHashMapValue(oUser, "firstname"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "firstname"));
			if (!IsEmpty(getHashMapValue(oUser, "familyname"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "familyname"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "restapikey"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "title"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "street"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "city"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "province"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "postalcode"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "country"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "phone"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "mobile"));
			if (!IsEmpty(getHashMapValue(oUser, "email"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "email"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "skype"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "msn"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "yahoo"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "gtalk"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "description"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "defaultlanguagepaircode"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "defaultdomaincode"));
			
			// Inside these blocks, a value that is non-blank but gives null from
			// db.getHashMapValue3 is stored as SQL NULL.
			if (!IsEmpty(getHashMapValue(oUser, "defaultlogtranslationstep"))) {
				Boolean val = db.getHashMapValue3(oUser, "defaultlogtranslationstep");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "nonbillable"))) {
				Boolean val = db.getHashMapValue3(oUser, "nonbillable");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "isaccountadmin"))) {
				Boolean val = db.getHashMapValue3(oUser, "isaccountadmin");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "isprojectadmin"))) {
				Boolean val = db.getHashMapValue3(oUser, "isprojectadmin");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "istranslate"))) {
				Boolean val = db.getHashMapValue3(oUser, "istranslate");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "isnontranslation"))) {
				Boolean val = db.getHashMapValue3(oUser, "isnontranslation");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "apiaccesspermission"))) {
				Boolean val = db.getHashMapValue3(oUser, "apiaccesspermission");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "webaccesspermission"))) {
				Boolean val = db.getHashMapValue3(oUser, "webaccesspermission");
				if (val == null)
					pstmt.setNull(i++, java.sql.Types.BIT);
				else
					pstmt.setBoolean(i++, val);
			}
			
			if (!IsEmpty(getHashMapValue(oUser, "cantranslate"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "cantranslate"));
			if (!IsEmpty(getHashMapValue(oUser, "canviewqueue"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canviewqueue"));
			if (!IsEmpty(getHashMapValue(oUser, "canmanageprojects"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canmanageprojects"));
			if (!IsEmpty(getHashMapValue(oUser, "canmanagerules"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canmanagerules"));
			if (!getHashMapValue(oUser, "alloweddomaincodes").equals("null")) pstmt.setString(i++, db.getHashMapValue2(oUser, "alloweddomaincodes"));
			if (!IsEmpty(getHashMapValue(oUser, "simpletranslationmode"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "simpletranslationmode"));
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosversion"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosversion"));
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosip"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosip"));
			
			if (lseactiveversion != null && lseactiveversion.equals("4")){
				pstmt.setString(i++, db.getHashMapValue2(oUser, "defaultprojectno"));
			}		
			
			pstmt.setString(i++, db.getHashMapValue2(oUser, "id"));	
			if (!IsEmpty(getHashMapValue(oUser, "accountno"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "accountno"));
			
			pstmt.executeUpdate();
		} catch (Exception e) {
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (pstmt != null) pstmt.close();     
			if (cn != null) cn.close();
		}
	}
	
	/**
	 * Records acceptance of terms for the user matched on id and accountno. The database time goes
	 * into agreedtotosdate, and the version, IP and agreedtotouversion values come from the map.
	 * Unlike updateAccountUser, all four columns are always written.
	 */
	public void updateAccountUserTermOfUse(HashMap<String, String> oUser) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		PreparedStatement pstmt = null;
		
		try {
			
			cn = DriverManager.getConnection(db.connectionString);
			
			String sqlstr = "";
			sqlstr = "update accountuser set updateddate=now() ";
			sqlstr += ",updatedby=? ";
			sqlstr += ",agreedtotosdate=now()";
			sqlstr += ",agreedtotosversion=? ";
			sqlstr += ",agreedtotosip=? ";
			sqlstr += ",agreedtotouversion=? ";
			sqlstr += " where id=? and accountno=?";
			sqlstr = db.prepareQuery(sqlstr);
			pstmt = cn.prepareStatement(sqlstr);

			int i = 1;
			pstmt.setString(i++, db.getHashMapValue2(oUser, "updatedby"));
			
			pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosversion"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosip"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotouversion"));
			
			pstmt.setString(i++, db.getHashMapValue2(oUser, "id"));
			pstmt.setString(i++, db.getHashMapValue2(oUser, "accountno"));
			
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (pstmt != null) pstmt.close();     
			if (cn != null) cn.close();
		}
	}
	
	// Marks the user as deleted (status 3) rather than removing the row.
	public void deleteAccountUser(String accountUserId, String deleteBy, String accountNo) throws Exception{
		
		// The update is limited by accountNo as well as the id, so an id from another account
		// leaves no row changed.
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		Statement stmt = null;
		
		PreparedStatement rsStatement = null;
		
		try {
			
			cn = DriverManager.getConnection(db.connectionString);
			stmt = cn.createStatement();
			
			String sqlstr = "";
			sqlstr = "update accountuser set accountuserstatuscode=3, updateddate=now(), ";
			sqlstr += " updatedby=? where id=? and accountno=?";
			sqlstr = db.prepareQuery(sqlstr);
			rsStatement = cn.prepareStatement(sqlstr);
			rsStatement.setString(1, deleteBy);
			rsStatement.setString(2, accountUserId);
			rsStatement.setString(3, accountNo);
			
			rsStatement.executeUpdate();
			
		} catch (Exception e) {
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (stmt != null) stmt.close();     
			if (cn != null) cn.close();
		}
	}
	
	
	/**
	 * Lists only the account's contacts whose contactstatuscode is 1; contacts with any other
	 * status are left out.
	 */
	public ArrayList<HashMap<String, Object>> getContactInformationByAccountNo(String accountno) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		Statement stmt = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
		
		try {
			cn = DriverManager.getConnection(db.connectionString);
			stmt = cn.createStatement();
			
			String sqlstr = "";
			sqlstr = "select * from contact where contactstatuscode=1 and accountno=? ";
			sqlstr = db.prepareQuery(sqlstr);
			rsStatement = cn.prepareStatement(sqlstr);
			rsStatement.setString(1, accountno);
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();;
			
			while (rst.next()) {
				
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
			
		} catch (Exception e) {
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();     
			if (cn != null) cn.close();
		}
		
	}
	
	/**
	 * Loads one contact by contactno, with creator and updater usernames from left joins; returns
	 * an empty map when none matches. The contact's account is not checked.
	 */
	public HashMap<String, Object> getContactInformationByContactNo(String contactno) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		Statement stmt = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		try {
			cn = DriverManager.getConnection(db.connectionString);
			stmt = cn.createStatement();
			
			String sqlstr = "";
			sqlstr = "select c.*, u1.username usercreate, u2.username userupdate from contact c left outer join accountuser u1 on u1.id=c.createdby left outer join accountuser u2 on u2.id=c.updatedby where ";
			sqlstr += "c.contactno=? ";
			sqlstr = db.prepareQuery(sqlstr);
			rsStatement = cn.prepareStatement(sqlstr);
			rsStatement.setString(1, contactno);
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();;
			
			if (rst.next()) {
				data = new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) {
					data.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
			}
			
		} catch (Exception e) {
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();     
			if (cn != null) cn.close();
		}
		return data;
	}
	

/*
 * Database methods for contacts, account roles and account role members:
 * inserting, updating, deleting, and querying rows.
 */


	public String insertContact(HashMap<String, String> contact) throws Exception {

		// Inserts a contact and returns its generated key as a string, or "" when none comes back.
		// Positions 1 to 20 follow the column list, and createdby is bound at 21 and 22 so that
		// updatedby starts equal to it.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);

			// insert
			String sql = "";
			sql = "insert into contact (accountno, prefix, firstname, familyname, contactstatuscode, title, contactrolecode, street, city, province, postalcode, country, phone, mobile, email, skype, msn, yahoo, gtalk, description, createddate, createdby, updateddate, updatedby) " +
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			
			stmt.setString(1, db.getHashMapValue2(contact, "accountno"));
			stmt.setString(2, db.getHashMapValue2(contact, "prefix"));
			stmt.setString(3, db.getHashMapValue2(contact, "firstname"));
			stmt.setString(4, db.getHashMapValue2(contact, "familyname"));
			stmt.setString(5, db.getHashMapValue2(contact, "contactstatuscode"));
			stmt.setString(6, db.getHashMapValue2(contact, "title"));
			stmt.setString(7, db.getHashMapValue2(contact, "contactrolecode"));
			stmt.setString(8, db.getHashMapValue2(contact, "street"));
			stmt.setString(9, db.getHashMapValue2(contact, "city"));
			stmt.setString(10, db.getHashMapValue2(contact, "province"));
			stmt.setString(11, db.getHashMapValue2(contact, "postalcode"));
			stmt.setString(12, db.getHashMapValue2(contact, "country"));
			stmt.setString(13, db.getHashMapValue2(contact, "phone"));
			stmt.setString(14, db.getHashMapValue2(contact, "mobile"));
			stmt.setString(15, db.getHashMapValue2(contact, "email"));
			stmt.setString(16, db.getHashMapValue2(contact, "skype"));
			stmt.setString(17, db.getHashMapValue2(contact, "msn"));
			stmt.setString(18, db.getHashMapValue2(contact, "yahoo"));
			stmt.setString(19, db.getHashMapValue2(contact, "gtalk"));
			stmt.setString(20, db.getHashMapValue2(contact, "description"));
			stmt.setString(21, db.getHashMapValue2(contact, "createdby"));
			stmt.setString(22, db.getHashMapValue2(contact, "createdby"));

			int ret = stmt.executeUpdate();

			if (ret <= -1)
				return "";

			ResultSet rs = stmt.getGeneratedKeys();

			if (rs.next())
				return String.valueOf(rs.getInt(1));
			else
				return "";

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * Overwrites all editable contact fields for the row matched on contactno alone; the account
	 * number is neither changed nor checked. Positions 1 to 19 hold the fields, 20 holds updatedby
	 * and 21 the contactno.
	 */
	public void updateContact(HashMap<String, String> contact) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update contact set " +
			 " prefix=?,firstname=?,familyname=?,contactstatuscode=?,title=?,contactrolecode=?," +
			"street=?,city=?,province=?,postalcode=?,country=?,phone=?,mobile=?,email=?,skype=?,msn=?,yahoo=?,gtalk=?,description=?," +
			"updateddate=now(),updatedby=? " +
			"where contactno=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString());

			stmt.setString(1, db.getHashMapValue2(contact, "prefix"));
			stmt.setString(2, db.getHashMapValue2(contact, "firstname"));
			stmt.setString(3, db.getHashMapValue2(contact, "familyname"));
			stmt.setString(4, db.getHashMapValue2(contact, "contactstatuscode"));
			stmt.setString(5, db.getHashMapValue2(contact, "title"));
			stmt.setString(6, db.getHashMapValue2(contact, "contactrolecode"));						
			stmt.setString(7, db.getHashMapValue2(contact, "street"));
			stmt.setString(8, db.getHashMapValue2(contact, "city"));
			stmt.setString(9, db.getHashMapValue2(contact, "province"));
			stmt.setString(10, db.getHashMapValue2(contact, "postalcode"));
			stmt.setString(11, db.getHashMapValue2(contact, "country"));
			stmt.setString(12, db.getHashMapValue2(contact, "phone"));
			stmt.setString(13, db.getHashMapValue2(contact, "mobile"));
			stmt.setString(14, db.getHashMapValue2(contact, "email"));
			stmt.setString(15, db.getHashMapValue2(contact, "skype"));
			stmt.setString(16, db.getHashMapValue2(contact, "msn"));
			stmt.setString(17, db.getHashMapValue2(contact, "yahoo"));
			stmt.setString(18, db.getHashMapValue2(contact, "gtalk"));
			stmt.setString(19, db.getHashMapValue2(contact, "description"));
			stmt.setString(20, db.getHashMapValue2(contact, "updatedby"));

			stmt.setString(21, db.getHashMapValue2(contact, "contactno"));

			stmt.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * Removes the contact row only when both contactNo and accountNo match, each passed through
	 * db.getIntegerDB. The row itself is deleted, rather than given a new status.
	 */
	public void deleteContact(String contactNo, String accountNo) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;

		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "delete from contact where contactno=? and accountno=? ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			rsStatement.setInt(1, db.getIntegerDB(contactNo));
			rsStatement.setInt(2, db.getIntegerDB(accountNo));

			rsStatement.executeUpdate();

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	/**
	 * Lists roles with their members and the creator and updater names. When date is given, a role
	 * must have started by the database's current date and must end on or after the given date; a
	 * null start or end counts as open. Empty accountNo or accountRoleId skip those filters, so
	 * with all three arguments empty every role is returned. The inner join on accountrolemember
	 * drops roles whose member row is missing.
	 */
	public ArrayList<HashMap<String, Object>> getAccountRole(String accountNo, String accountRoleId, Date date) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select distinct ar.id accountroleid, ar.roletitle, ar.startdate, ar.enddate, arm.id accountrolememberid, arm.displayname, arm.email, arm.phone, arm.timezone " +
					" , ar.createddate, ar.updateddate, u1.username usercreate, u2.username userupdate " +
					"from accountrole ar " +
					" inner join accountrolemember arm on ar.accountrolememberid=arm.id " +
					" left outer join accountuser u1 on u1.id=ar.createdby " +
					" left outer join accountuser u2 on u2.id=ar.updatedby " +

					" where 1=1 ";

			// IsEmpty(date) and the date != null test below always agree, because a non-null
			// Date's text is never blank, so the placeholder and its bind appear together.
			if (!IsEmpty(date)) {
				sql += " and (ar.startdate is null or ar.startdate <= curdate()) "; // if null value, condition is true	
				sql += " and (ar.enddate is null or ar.enddate >= ?)";
			}

			if (!IsEmpty(accountNo))
				sql += " and ar.accountno=? ";

			if (!IsEmpty(accountRoleId))
				sql += " and ar.id=?";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			// The date passes through Common.convertDateToDB, and its result is bound as a string.
			if (date != null) {
				Common _common = new Common();
				rsStatement.setString(p++, _common.convertDateToDB(date, false));
			}
			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, accountNo);
			if (!IsEmpty(accountRoleId))
				rsStatement.setString(p++, accountRoleId);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					// to get label as key, aliases to be used
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	/**
	 * Same columns as getAccountRole, but limited to roles active on the database's current date,
	 * with optional exact account and role title filters.
	 */
	public ArrayList<HashMap<String, Object>> getAccountRoleByTitle(String accountNo, String title) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select distinct ar.id accountroleid, ar.roletitle, ar.startdate, ar.enddate, arm.id accountrolememberid, arm.displayname, arm.email, arm.phone, arm.timezone " +
					" , ar.createddate, ar.updateddate, u1.username usercreate, u2.username userupdate " +
					"from accountrole ar " +
					" inner join accountrolemember arm on ar.accountrolememberid=arm.id " +
					" left outer join accountuser u1 on u1.id=ar.createdby " +
					" left outer join accountuser u2 on u2.id=ar.updatedby " +

					" where 1=1 ";

			sql += " and (ar.startdate is null or ar.startdate <= curdate()) ";
			sql += " and (ar.enddate is null or ar.enddate >= curdate())";

			if (!IsEmpty(accountNo))
				sql += " and ar.accountno=? ";

			if (!IsEmpty(title))
				sql += " and ar.roletitle=? ";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, accountNo);
			if (!IsEmpty(title))
				rsStatement.setString(p++, title);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					// to get label as key, aliases to be used
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	/**
	 * Returns one member, or every member when the id is empty, with creator and updater names,
	 * ordered by display name.
	 */
	public ArrayList<HashMap<String, Object>> getAccountRoleMember(String accountRoleMemberId) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select arm.*, u1.username usercreate, u2.username userupdate " +
					"from accountrolemember arm " +
					" left outer join accountuser u1 on u1.id=arm.createdby " +
					" left outer join accountuser u2 on u2.id=arm.updatedby " +

					" where 1=1";

			if (!IsEmpty(accountRoleMemberId))
				sql += " and arm.id=? ";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;
			if (!IsEmpty(accountRoleMemberId))
				rsStatement.setString(p++, accountRoleMemberId);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i)); // to get label as key, aliases to be used
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	/**
	 * Paged, sortable member search. id matches exactly, and the four text filters are substring
	 * matches wrapped in %. orderBy and the row indices are written into the SQL text, so they are
	 * checked against patterns first; when orderBy fails the check, the list falls back to display
	 * name order. The limit uses the offset, count form. Example: start "20" and end "10" give
	 * "limit 20, 10", which is rows 21 to 30.
	 */
	public ArrayList<HashMap<String, Object>> getAccountRoleMember(String id, String displayname, String email, String phone, String timezone,
																				String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		String sql = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			sql = "SELECT * FROM accountrolemember arm";
			sql += " where 1=1";

			if (!IsEmpty(id))
				sql += " and id=?";

			if (!IsEmpty(displayname))
				sql += " and displayname like ?";

			if (!IsEmpty(email))
				sql += " and email like ?";

			if (!IsEmpty(phone))
				sql += " and phone like ?";

			if (!IsEmpty(timezone))
				sql += " and timezone like ?";

			// order and limit values are put into the query text, so only plain column lists and numbers are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_., ]+")) {
				// orderOption is appended only when it is asc or desc in any letter case, with
				// optional surrounding spaces; anything else keeps the default direction.
				sql += " order by " + orderBy;
				if (!IsEmpty(orderOption) && orderOption.matches("\\s*(?i)(asc|desc)\\s*"))
					sql += " " + orderOption;
			} else
				sql += " order by arm.displayname asc ";

			// The limit is added only when both values are all digits; otherwise every matching
			// row is returned.
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)
					&& startRowIndex.trim().matches("\\d+") && endRowIndex.trim().matches("\\d+"))
				sql += " limit " + startRowIndex + ", " + endRowIndex;

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			// Binds follow the filter order above; the order and limit text has no placeholders.
			int p = 1;
			if (!IsEmpty(id))
				rsStatement.setString(p++, id);

			if (!IsEmpty(displayname))
				rsStatement.setString(p++, "%" + displayname + "%");

			if (!IsEmpty(email))
				rsStatement.setString(p++, "%" + email + "%");

			if (!IsEmpty(phone))
				rsStatement.setString(p++, "%" + phone + "%");

			if (!IsEmpty(timezone))
				rsStatement.setString(p++, "%" + timezone + "%");

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i)); // to get label as key, aliases to be used
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	/**
	 * Returns the member's image bytes, or null when no row matches or the image column is null.
	 * Blob positions start at 1, so getBytes(1, length) reads the whole value into memory.
	 */
	public byte[] getAccountRoleImage(String accountRoleMemberId) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		Blob blob = null;
		byte[] bytes = null;

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select arm.image from accountrolemember arm  ";

			sql += " where id=? ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			if (!IsEmpty(accountRoleMemberId))
				rsStatement.setString(p++, accountRoleMemberId);

			rst = rsStatement.executeQuery();

			if (rst.next()) {
				blob = rst.getBlob(1);
				// a member without an image has a null blob
				if (blob != null)
					bytes = blob.getBytes(1, (int) blob.length());

			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return bytes;
	}

	/**
	 * Inserts a member with its image read from the file named by the map's imageurl, and returns
	 * the generated key as a string, or "" when none. The map must hold imageurl, and the file
	 * must exist, since FileInputStream throws otherwise; that exception goes through
	 * db.writeError like any other. The stream is closed in finally, after the statement.
	 */
	public String insertAccountRoleMember(HashMap<String, String> accountRoleMember) throws Exception {
		InputStream is = null;

		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);

			// insert
			String sql = "";
			sql = "insert into accountrolemember (displayname, image, email, phone, timezone, createddate, createdby, updateddate, updatedby) " +
					" values (?,?,?,?,?,now(),?,now(),?)";

			String imageUrl = getHashMapValue(accountRoleMember, "imageurl");

			// strip surrounding single quotes from the image path
			if (imageUrl.startsWith("'"))
				imageUrl = imageUrl.substring(1, imageUrl.length());

			if (imageUrl.endsWith("'"))
				imageUrl = imageUrl.substring(0, imageUrl.length() - 1);

			// Example: "'x.png'" becomes x.png after the two strips, while a path without quotes
			// is left alone.
			File image = new File(imageUrl);
			is = new FileInputStream(image);

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, db.getHashMapValue2(accountRoleMember, "displayname"));
			// The stream is read for the file's length as measured when this line runs.
			stmt.setBinaryStream(2, is, (int) image.length());
			stmt.setString(3, db.getHashMapValue2(accountRoleMember, "email"));
			stmt.setString(4, db.getHashMapValue2(accountRoleMember, "phone"));
			stmt.setString(5, db.getHashMapValue2(accountRoleMember, "timezone"));
			stmt.setString(6, db.getHashMapValue2(accountRoleMember, "createdby"));
			stmt.setString(7, db.getHashMapValue2(accountRoleMember, "createdby"));

			int ret = stmt.executeUpdate();

			if (ret <= -1)
				return "";

			ResultSet rs = stmt.getGeneratedKeys();

			if (rs.next())
				return String.valueOf(rs.getInt(1));
			else
				return "";

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (is != null)
				is.close();
			if (con != null)
				con.close();
		}
	}





/*
 The argument must contain the following keys:
  imageurl (optional, path of the image file to store),
  updatedby, displayname, email, phone, timezone, accountrolememberid
*/

 public void updateAccountRoleMember(HashMap<String,String> data) throws Exception
 {
  // The image column is added only when a non-blank path remains after removing one leading and
  // one trailing quote; otherwise the stored image is left as it is. When present, its placeholder
  // sits after updatedby and before the id, matching the bind order below.
  Class.forName(db.driver).newInstance();
  InputStream is = null;

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "update accountrolemember set displayname=? ";
   sql += ",email=?,phone=?,timezone=?,updateddate=now(),updatedby=?";

   String iUrl = getHashMapValue(data,"imageurl");
   // A missing imageurl is treated as "", so the quote checks never run on null.
   if (iUrl == null) iUrl = "";
   if (iUrl.startsWith("'")) iUrl = iUrl.substring(1,iUrl.length()); 
   if (iUrl.endsWith("'")) iUrl = iUrl.substring(0,iUrl.length()-1); 

   if (iUrl.length() > 0) sql += ",image=?";

   sql += " where id=? " ;

   sql = db.prepareQuery(sql);


   stmt = con.prepareStatement(sql);
   int p = 1;

   stmt.setString(p++,db.getHashMapValue2(data,"displayname"));
   stmt.setString(p++,db.getHashMapValue2(data,"email"));
   stmt.setString(p++,db.getHashMapValue2(data,"phone"));
   stmt.setString(p++,db.getHashMapValue2(data,"timezone"));
   stmt.setString(p++,db.getHashMapValue2(data,"updatedby"));

   if (iUrl.length() > 0) 
   {
    File image = new File(iUrl);
    is = new FileInputStream(image);
    stmt.setBinaryStream(p++,is, (int)image.length());
   }

   stmt.setString(p++,db.getHashMapValue2(data,"accountrolememberid"));

   stmt.executeUpdate();
  }
  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (stmt != null) stmt.close();
   if (is != null) is.close();
   if (con != null) con.close();
  }
 }

 

/*
 The argument must contain the following keys:
  accountno, accountrolememberid, roletitle, startdate, enddate, createdby
 Returns the generated id, or an empty string when none was generated.
*/

 public String insertAccountRole(HashMap<String,String> data) throws Exception
 {
  // startdate and enddate are bound as strings and left to the database to convert; createdby
  // fills both audit user columns.
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "insert into accountrole";

   sql += " (accountno, accountrolememberid, roletitle, startdate, enddate, createddate, createdby, updateddate, updatedby) ";

   sql +=  " values ";
   sql += " (?,?,?,?,?,now(),?,now(),?)";
   sql = db.prepareQuery(sql);

   stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
   stmt.setString(1,db.getHashMapValue2(data,"accountno"));
   stmt.setString(2,db.getHashMapValue2(data,"accountrolememberid"));
   stmt.setString(3,db.getHashMapValue2(data,"roletitle"));
   stmt.setString(4,db.getHashMapValue2(data,"startdate"));
   stmt.setString(5,db.getHashMapValue2(data,"enddate"));
   stmt.setString(6,db.getHashMapValue2(data,"createdby"));
   stmt.setString(7,db.getHashMapValue2(data,"createdby"));

    int ret = stmt.executeUpdate();
    if (ret > -1)
    {
     ResultSet rs = stmt.getGeneratedKeys();
     if (rs.next()) return String.valueOf(rs.getInt(1));
    }
    return "";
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
  }
 }

/*
 The argument must contain the following keys:
  accountno, accountrolememberid, roletitle, startdate, enddate, updatedby, accountroleid
*/
 public void updateAccountRole(HashMap<String,String> data) throws Exception
 {
  // Every listed column, including accountno and the member id, is overwritten for the row matched
  // on accountroleid.
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;
  PreparedStatement psmnt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "update accountrole set ";

   sql += " accountno=? ";
   sql += ",accountrolememberid=? ";
   sql += ",roletitle=? ";
   sql += ",startdate=? ";
   sql += ",enddate=? ";
   sql += ",updateddate=now(),updatedby=? ";


   sql += " where id=? " ;

   sql = db.prepareQuery(sql);


   stmt = con.prepareStatement(sql.toString());
   stmt.setString(1,db.getHashMapValue2(data,"accountno"));
   stmt.setString(2,db.getHashMapValue2(data,"accountrolememberid"));
   stmt.setString(3,db.getHashMapValue2(data,"roletitle"));
   stmt.setString(4,db.getHashMapValue2(data,"startdate"));
   stmt.setString(5,db.getHashMapValue2(data,"enddate"));
   stmt.setString(6,db.getHashMapValue2(data,"updatedby"));
   stmt.setString(7,db.getHashMapValue2(data,"accountroleid"));
   stmt.executeUpdate();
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
   if (psmnt != null) psmnt.close();
  }
 }


/*
 The argument must contain the following keys:
  registeredname, street, city, province, postalcode, country, phone, fax, web,
  contactprefix, contactfirstname, contactfamilyname, contacttitle, contactstreet,
  contactcity, contactprovince, contactpostalcode, contactcountry, contactphone,
  contactmobile, contactemail, contactskype, contactmsn, contactyahoo, contactgtalk,
  contactcomment, createdby
*/

 public void insertAccountRequest(HashMap<String,String> data) throws Exception
 {
  // Stores a request row without returning a key. Positions 1 to 26 follow the column list, and
  // createdby is bound at 27 and 28 for both audit user columns.
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "insert into accountrequest";

   sql += " (registeredname, street, city, province, postalcode, country, phone, fax, web ";
   sql += ", contactprefix, contactfirstname, contactfamilyname, contacttitle, contactstreet, contactcity, contactprovince, contactpostalcode ";
   sql += ", contactcountry, contactphone, contactmobile, contactemail ";
   sql += ", contactskype, contactmsn, contactyahoo, contactgtalk, contactcomment ";
   sql += ", createddate, createdby, updateddate, updatedby) ";

   sql +=  " values ";
   sql += " (?,?,?,?,?,?,?,?,? ,?,?,?,?,?,?,?,? ,?,?,?,? ,?,?,?,?,? ,now(),?,now(),?)";
   sql = db.prepareQuery(sql);

   stmt = con.prepareStatement(sql.toString());
   stmt.setString(1,db.getHashMapValue2(data,"registeredname"));
   stmt.setString(2,db.getHashMapValue2(data,"street"));
   stmt.setString(3,db.getHashMapValue2(data,"city"));
   stmt.setString(4,db.getHashMapValue2(data,"province"));
   stmt.setString(5,db.getHashMapValue2(data,"postalcode"));
   stmt.setString(6,db.getHashMapValue2(data,"country"));
   stmt.setString(7,db.getHashMapValue2(data,"phone"));
   stmt.setString(8,db.getHashMapValue2(data,"fax"));
   stmt.setString(9,db.getHashMapValue2(data,"web"));
   stmt.setString(10,db.getHashMapValue2(data,"contactprefix"));
   stmt.setString(11,db.getHashMapValue2(data,"contactfirstname"));
   stmt.setString(12,db.getHashMapValue2(data,"contactfamilyname"));
   stmt.setString(13,db.getHashMapValue2(data,"contacttitle"));
   stmt.setString(14,db.getHashMapValue2(data,"contactstreet"));
   stmt.setString(15,db.getHashMapValue2(data,"contactcity"));
   stmt.setString(16,db.getHashMapValue2(data,"contactprovince"));
   stmt.setString(17,db.getHashMapValue2(data,"contactpostalcode"));
   stmt.setString(18,db.getHashMapValue2(data,"contactcountry"));
   stmt.setString(19,db.getHashMapValue2(data,"contactphone"));
   stmt.setString(20,db.getHashMapValue2(data,"contactmobile"));
   stmt.setString(21,db.getHashMapValue2(data,"contactemail"));
   stmt.setString(22,db.getHashMapValue2(data,"contactskype"));
   stmt.setString(23,db.getHashMapValue2(data,"contactmsn"));
   stmt.setString(24,db.getHashMapValue2(data,"contactyahoo"));
   stmt.setString(25,db.getHashMapValue2(data,"contactgtalk"));
   stmt.setString(26,db.getHashMapValue2(data,"contactcomment"));
   stmt.setString(27,db.getHashMapValue2(data,"createdby"));
   stmt.setString(28,db.getHashMapValue2(data,"createdby"));

    stmt.executeUpdate();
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
  }
 }

 /*
  returns the summed word and job totals of a particular account
  (all accounts grouped by account when no account number is given)
  columns: totalwordsday, totalwordsmonth, totalwordsyear, totalwordsall,
           totaljobsday, totaljobsmonth, totaljobsyear, totaljobsall
 */
 public ArrayList<HashMap<String,Object>> getAccountEngineSummary(String accountNo) throws Exception{
	 // Sums cover only summary rows whose domain, language pair and both languages are enabled,
	 // with the domain matched on both domain code and language pair. Grouping by account gives
	 // one row per account, so a given accountNo yields at most one row.
	 Class.forName(db.driver).newInstance();

	  Connection con = null;
	  ResultSet rst = null;
	  Statement stmt = null;

	  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

	  try
	  {   
	   con = DriverManager.getConnection(db.connectionString); 
	   stmt = con.createStatement();
	   String sql ="";

	   sql = "SELECT sum(es.totalwordsday) totalwordsday, sum(es.totalwordsmonth) totalwordsmonth ";
	   sql += ", sum(es.totalwordsyear) totalwordsyear, sum(es.totalwordsall) totalwordsall ";
	   sql += ", sum(es.totaljobsday) totaljobsday, sum(es.totaljobsmonth) totaljobsmonth ";
	   sql += ", sum(es.totaljobsyear) totaljobsyear, sum(es.totaljobsall) totaljobsall ";
	   sql += "FROM accountenginesummary es ";
	   sql += "inner join languagepair lp on es.languagepaircode=lp.languagepaircode ";
	   sql += "inner join language ls on lp.sourcelanguagecode=ls.languagecode ";
	   sql += "inner join language lt on lp.targetlanguagecode=lt.languagecode ";
	   sql += "inner join domain d on es.domaincode=d.domaincode and lp.languagepaircode=d.languagepaircode ";
	   sql += "where d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";
	  
	   // The account filter is the only placeholder, so it is always bound at index 1.
	   if (accountNo!=null && accountNo.length()>0) sql+=" and es.accountno=? ";

	   sql += " group by es.accountno ";

	   sql = db.prepareQuery(sql);

	   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

	   if (accountNo!=null && accountNo.length()>0) rsStatement.setString(1,accountNo);

	   rst = rsStatement.executeQuery(); 

	   ResultSetMetaData oMeta = rst.getMetaData();
	   int columns = oMeta.getColumnCount();

	   while(rst.next())
	   {
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		for(int i = 1; i <= columns; i++){
			oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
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
	   if (rst != null) rst.close();
	   if (stmt != null) stmt.close();
	   if (con != null) con.close();
	  }
 }
 /*
  returns today's translation job counts and word totals per domain and language pair
  of a particular account
  columns: domaincode, languagepaircode, joberror, jobcomplete, jobqueued, totalwordsday,
           sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation,
           targetlanguagevariant, domainname, domainname2, lastupdated
 */
 public ArrayList<HashMap<String,Object>> getTranslationJobSummary(String accountNo) throws Exception{
	 // Each row is one enabled domain and language pair of the account, with four correlated
	 // values for today. These are jobarchive rows with statuscode 9 as joberror and statuscode 2
	 // as jobcomplete, job rows with statuscode 0 as jobqueued, and the source word sum of today's
	 // archived status-2 jobs. "Today" runs from midnight of the database's current date to the
	 // next midnight, and between includes both ends.
	 Class.forName(db.driver).newInstance();

	  Connection con = null;
	  ResultSet rst = null;
	  Statement stmt = null;

	  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

	  try
	  {   
	   con = DriverManager.getConnection(db.connectionString); 
	   stmt = con.createStatement();
	   String sql ="";

	   sql = "SELECT distinct ad.domaincode, ad.languagepaircode ";
	   sql += ", ( ";
	   sql += "select count(id) from jobarchive where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=9 and accountno=ad.accountno ";
	   sql += ") joberror ";
	   sql += ", ( ";
	   sql += "select count(id) from jobarchive where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=2 and accountno=ad.accountno ";
	   sql += ") jobcomplete ";
	   sql += ", ( ";
	   sql += "select count(id) from job where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=0 and accountno=ad.accountno ";
	   sql += ") jobqueued ";
	   sql += ", ( ";
	   sql += "select sum(js.sourcewordscount) ";
	   sql += "from jobsummary js ";
	   sql += "inner join jobarchive ja on ja.id=js.id ";
	   sql += "where ja.domaincode=ad.domaincode and ja.languagepaircode=ad.languagepaircode ";
	   sql += "and ja.updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=2 ";
	   sql += "and ja.accountno=ad.accountno";
	   sql += ") totalwordsday ";

	   sql += ", ls.languageabbreviation sourcelanguageabbreviation, d.sourcelanguagevariant ";
	   sql += ", lt.languageabbreviation targetlanguageabbreviation, d.targetlanguagevariant ";
	   sql += ", d.domainname, d.domainname2, d.updateddate lastupdated ";

	   sql += "FROM accountdomain ad ";
	   sql += "inner join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
	   sql += "inner join language ls on lp.sourcelanguagecode=ls.languagecode ";
	   sql += "inner join language lt on lp.targetlanguagecode=lt.languagecode ";
	   sql += "inner join domain d on ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";

	   sql += "where ad.disabled=0 and d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";

	   // This is the only placeholder; the subqueries read ad.accountno from the outer row. When
	   // accountNo is empty, rows of every account qualify.
	   if (accountNo!=null && accountNo.length()>0) sql+=" and ad.accountno=? ";

	   // These two filters check the domain code and the language pair separately against the
	   // account's archived jobs for today. A row therefore passes when each code appeared in some
	   // job today, even if not in the same job. Example: jobs today in domain A with pair P1, and
	   // in domain B with pair P2, also admit an accountdomain row for A with P2.
	   sql +=" and ad.domaincode in (select domaincode from jobarchive where updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql +=" and accountno=ad.accountno";
	   sql +=")";		

	   sql +=" and ad.languagepaircode in (select languagepaircode from jobarchive where updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql +=" and accountno=ad.accountno";
	   sql +=")";		

	   sql = db.prepareQuery(sql);


	   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

	   if (accountNo!=null && accountNo.length()>0) rsStatement.setString(1,accountNo);

	   rst = rsStatement.executeQuery(); 

	   ResultSetMetaData oMeta = rst.getMetaData();
	   int columns = oMeta.getColumnCount();

	   while(rst.next())
	   {
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		for(int i = 1; i <= columns; i++){
			oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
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
	   if (rst != null) rst.close();
	   if (stmt != null) stmt.close();
	   if (con != null) con.close();
	  }
 }

 /*
  returns the account statuses, filtered by status code and/or status name when given
 */
 public ArrayList<HashMap<String,Object>> getAccountStatus(String code, String name) throws Exception
 {
  // Code and name are exact matches; a null or empty value skips its filter, so two empty
  // arguments list every status.
  Class.forName(db.driver).newInstance();

  Connection con = null;
  ResultSet rst = null;
  Statement stmt = null;

  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

  try
  {   
   con = DriverManager.getConnection(db.connectionString); 
   stmt = con.createStatement();
   String sql ="";


   sql = "select * from accountstatus where 1=1 ";

   if (code!=null && !code.equals("")) sql+=" and accountstatuscode=? ";
   if (name!=null && !name.equals("")) sql+=" and accountstatusname=? ";

   sql = db.prepareQuery(sql);
   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

   int p =1;
   if (code!=null && !code.equals("")) rsStatement.setString(p++,code);
   if (name!=null && !name.equals("")) rsStatement.setString(p++,name);

   rst = rsStatement.executeQuery(); 

   ResultSetMetaData oMeta = rst.getMetaData();
   int columns = oMeta.getColumnCount();

   while(rst.next())
   {
    HashMap<String,Object> oRow = new HashMap<String,Object>();
    for(int i = 1; i <= columns; i++){
     oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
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
   if (rst != null) rst.close();
   if (stmt != null) stmt.close();
   if (con != null) con.close();
  }
 }



	
	//USERTYPES*************************************************************************************
	public ArrayList<HashMap<String,Object>> getUserType(String accountTypeId, String id, String name) throws Exception{

	    // Lists user types joined to their account type links, with each link's default role.
	    // distinct removes duplicate rows, but when accountTypeId is not given, a user type linked
	    // to several account types with different default roles appears once per role.
	    Connection connection = null;
	    ResultSet resultSet = null;
	    Statement oStmt = null;
	    PreparedStatement rsStatement;
	    HashMap<String,Object> oRow;
	    ResultSetMetaData oMeta;
	    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
		
		Class.forName(db.driver).newInstance();
	    try
	    {
	    	connection = DriverManager.getConnection(db.connectionString);
	    	oStmt = connection.createStatement();
	    	String sql = "";
	    	
	    	sql += " select distinct u.*, au.defaultroleid from usertypes u ";
	    	sql += " inner join accounttypeusertypejoin au on au.usertypeid=u.id ";
	    	sql += " where 1=1 ";
	    	if(!IsEmpty(accountTypeId))
	    		sql += " and au.accounttypeid=? ";
	    	if(!IsEmpty(id))
	    		sql += " and u.id=? ";
	    	if(!IsEmpty(name))
	    		sql += " and u.usertypename=? ";
	            
	    	sql=db.prepareQuery(sql);
	        rsStatement = connection.prepareStatement(sql.toString());
	        
	        int p = 1;
	        if(!IsEmpty(accountTypeId))
	        	rsStatement.setString(p++, accountTypeId);	
	        if(!IsEmpty(id))
	        	rsStatement.setString(p++, id);	
	        if(!IsEmpty(name))
	        	rsStatement.setString(p++, name);
	        
	        resultSet = rsStatement.executeQuery();
	        oMeta = resultSet.getMetaData();
	         
			int columns = oMeta.getColumnCount();
			while(resultSet.next()){
				oRow=new HashMap<String,Object>();
				for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
				alData.add(oRow);
			}
	             
			return alData;
	    }
	    catch(Exception ex)
	    {
			Exception err = db.writeError(ex);
			throw err;
	    }
		finally {
			if (resultSet != null) resultSet.close();
			if (oStmt != null) oStmt.close();
			if (connection != null) connection.close();
		}
	}

	//USERSTATUSES*************************************************************************************
	public ArrayList<HashMap<String,Object>> getAccountUserStatus(String code, String name) throws Exception{

	    // Lists user statuses with optional exact code and name filters; null or empty values skip
	    // their filter.
	    Connection connection = null;
	    ResultSet resultSet = null;
	    Statement oStmt = null;
	    PreparedStatement rsStatement;
	    HashMap<String,Object> oRow;
	    ResultSetMetaData oMeta;
	    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
		
		Class.forName(db.driver).newInstance();
	    try
	    {
	    	connection = DriverManager.getConnection(db.connectionString);
	    	oStmt = connection.createStatement();
	            
	            String sql = "";
	            
	            sql += "select * from accountuserstatus where 1=1 ";

	            if(code != null && !code.equals(""))
	            	sql += " and accountuserstatuscode=? ";
	            if(name != null && !name.equals(""))
	            	sql += " and accountuserstatusname=? ";

	            sql=db.prepareQuery(sql);
	            rsStatement = connection.prepareStatement(sql.toString());
	            
	            int p = 1;
	            if(code != null && !code.equals(""))
	            	rsStatement.setString(p++, code);	
	            if(name != null && !name.equals(""))
	            	rsStatement.setString(p++, name);
	            
	            resultSet = rsStatement.executeQuery();
	            oMeta = resultSet.getMetaData();
	             
				int columns = oMeta.getColumnCount();
				while(resultSet.next()){
					oRow=new HashMap<String,Object>();
					for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
					alData.add(oRow);
				}
	             
				return alData;
	    }
	    catch(Exception ex)
	    {
			Exception err = db.writeError(ex);
			throw err;
	    }
		finally {
			if (resultSet != null) resultSet.close();
			if (oStmt != null) oStmt.close();
			if (connection != null) connection.close();
		}
	}

	//CONTACTSTATUSES*************************************************************************************
	public ArrayList<HashMap<String,Object>> getContactStatus(String code, String name) throws Exception{

	    // Lists contact statuses with optional exact code and name filters; null or empty values
	    // skip their filter.
	    Connection connection = null;
	    ResultSet resultSet = null;
	    Statement oStmt = null;
	    PreparedStatement rsStatement;
	    HashMap<String,Object> oRow;
	    ResultSetMetaData oMeta;
	    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
		
		Class.forName(db.driver).newInstance();
	    try
	    {
	    	connection = DriverManager.getConnection(db.connectionString);
	    	oStmt = connection.createStatement();
	            
	            String sql = "";
	            
	            sql += "select * from contactstatus where 1=1 ";

	            if(code != null && !code.equals(""))
	            	sql += " and contactstatuscode=? ";
	            if(name != null && !name.equals(""))
	            	sql += " and contactstatusname=? ";

	            sql=db.prepareQuery(sql);
	            rsStatement = connection.prepareStatement(sql.toString());
	            
	            int p = 1;
	            if(code != null && !code.equals(""))
	            	rsStatement.setString(p++, code);	
	            if(name != null && !name.equals(""))
	            	rsStatement.setString(p++, name);
	            
	            resultSet = rsStatement.executeQuery();
	            oMeta = resultSet.getMetaData();
	             
				int columns = oMeta.getColumnCount();
				while(resultSet.next()){
					oRow=new HashMap<String,Object>();
					for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
					alData.add(oRow);
				}
	             
				return alData;
	    }
	    catch(Exception ex)
	    {
			Exception err = db.writeError(ex);
			throw err;
	    }
		finally {
			if (resultSet != null) resultSet.close();
			if (oStmt != null) oStmt.close();
			if (connection != null) connection.close();
		}
	}

	//CONTACTROLES*************************************************************************************
		public ArrayList<HashMap<String,Object>> getContactRole(String code, String name) throws Exception{

		    // Lists contact roles with optional exact code and name filters; null or empty values
		    // skip their filter.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		            
		            String sql = "";
		            
		            sql += "select * from contactrole where 1=1 ";

		            if(code != null && !code.equals(""))
		            	sql += " and contactrolecode=? ";
		            if(name != null && !name.equals(""))
		            	sql += " and contactrolename=? ";

		            sql=db.prepareQuery(sql);
		            rsStatement = connection.prepareStatement(sql.toString());
		            
		            int p = 1;
		            if(code != null && !code.equals(""))
		            	rsStatement.setString(p++, code);	
		            if(name != null && !name.equals(""))
		            	rsStatement.setString(p++, name);
		            
		            resultSet = rsStatement.executeQuery();
		            oMeta = resultSet.getMetaData();
		             
					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}
		             
					return alData;
		    }
		    catch(Exception ex)
		    {
				Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}

		//REPORT*************************************************************************************
		public ArrayList<HashMap<String,Object>> getReports(String ids) throws Exception{

		    // Returns enabled reports whose id is in the comma-separated list, ordered by category
		    // then name, with the category name taken from an inner join. Each comma-separated
		    // piece gets its own placeholder, so "3,5" binds "3" and "5", and an empty middle
		    // piece as in "3,,5" is bound as "". An empty ids string skips the query and returns
		    // the empty list.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
		    	if(ids.length() > 0){
					connection = DriverManager.getConnection(db.connectionString);
					oStmt = connection.createStatement();
					String sql = "";
					sql += "select r.*, rc.name categoryname from report r ";
					sql += " inner join reportcategory rc on rc.id=r.categoryid";
					sql += " where r.disabled=0 ";
					
					String[] idlist = ids.split(",");
					sql += " and r.id in (";
					for(int i=0; i<idlist.length; i++){
						sql += (i>0?",":"") + "?";
					}
					sql += ")";
					
					sql += " order by r.categoryid, r.name ";

					sql=db.prepareQuery(sql);
					rsStatement = connection.prepareStatement(sql.toString());

					int p = 1;
					for(int i=0; i<idlist.length; i++){
						String id = idlist[i];
						rsStatement.setString(p++, id);
					}

					resultSet = rsStatement.executeQuery();
					oMeta = resultSet.getMetaData();

					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}

					return alData;
				}
	    }
	    catch(Exception ex)
	    {
	    	Exception err = db.writeError(ex);
			throw err;
	    }
		finally {
			if (resultSet != null) resultSet.close();
			if (oStmt != null) oStmt.close();
			if (connection != null) connection.close();
		}
	    return alData;
	}
		
		//REPORTLINK*************************************************************************************
		public ArrayList<HashMap<String,Object>> getReportsByLink(String link) throws Exception{

		    // Returns reports whose link equals the argument exactly, whether enabled or not.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		            String sql = "";
		            sql += "select * from report where link = ? ";

		            sql=db.prepareQuery(sql);
		            rsStatement = connection.prepareStatement(sql.toString());
		            
		            int p = 1;
		            rsStatement.setString(p++, link);	

		            resultSet = rsStatement.executeQuery();
		            oMeta = resultSet.getMetaData();
		             
					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}
		             
					return alData;
		    }
		    catch(Exception ex)
		    {
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}

		//TOOLS*************************************************************************************
		public ArrayList<HashMap<String,Object>> getTools() throws Exception{

		    // The disabled test sits in the join's ON clause rather than in a WHERE, so a category
		    // with no enabled tools still appears once, with null tool columns. Rows are ordered
		    // by category name, then tool name.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
				connection = DriverManager.getConnection(db.connectionString);
				oStmt = connection.createStatement();

				String sql = "";

				sql += "select tc.name categoryname, t.* ";
				sql += " from toolcategory tc ";
				sql += " left outer join tool t on t.categoryid=tc.id ";
				sql += " and (t.disabled is null or t.disabled=0) ";
				sql += " order by tc.name, t.name ";

				sql=db.prepareQuery(sql);
				rsStatement = connection.prepareStatement(sql.toString());

				resultSet = rsStatement.executeQuery();
				oMeta = resultSet.getMetaData();

				int columns = oMeta.getColumnCount();
				while(resultSet.next()){
					oRow=new HashMap<String,Object>();
					for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
					alData.add(oRow);
				}

				return alData;
		    }
		    catch(Exception ex)
		    {
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
		//LEGALDOCUMENT*********************************************************************************************
		public ArrayList<HashMap<String,Object>> getLegalDocuments(String id, String disabled) throws Exception{

		    // Lists legal documents ordered by seq. id goes through db.getIntegerDB and disabled
		    // through db.getBoolean, and either filter is skipped when empty.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		    	String sql = "";
		    	
		    	sql += "select * from legaldocument ";
		    	sql += " where 1=1 ";
		    	if(!IsEmpty(id))
		    		sql += " and id=? ";
		    	if(!IsEmpty(disabled))
		    		sql += " and disabled=? ";
		    	sql += " order by seq ";

				sql=db.prepareQuery(sql);
				rsStatement = connection.prepareStatement(sql.toString());

				int p = 1;
				if(!IsEmpty(id))
					rsStatement.setInt(p++, db.getIntegerDB(id));	
				if(!IsEmpty(disabled))
					rsStatement.setBoolean(p++, db.getBoolean(disabled));

				resultSet = rsStatement.executeQuery();
				oMeta = resultSet.getMetaData();

				int columns = oMeta.getColumnCount();
				while(resultSet.next()){
					oRow=new HashMap<String,Object>();
					for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
					alData.add(oRow);
				}

				return alData;
		    }
		    catch(Exception ex)
		    {
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
		//GOOGLEAPIKEYS*************************************************************************************
		public ArrayList<HashMap<String,Object>> getGoogleAPIKeys(String accountNo) throws Exception{

		    // Returns every stored key row for the account.
		    Connection connection = null;
		    ResultSet resultSet = null;
		    Statement oStmt = null;
		    PreparedStatement rsStatement;
		    HashMap<String,Object> oRow;
		    ResultSetMetaData oMeta;
		    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
		    try
		    {
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		    	String sql = "";
		    	
		    	sql += "select * from googleapikeys where accountno=? ";

		            sql=db.prepareQuery(sql);
		            rsStatement = connection.prepareStatement(sql.toString());
		            
		            int p = 1;
		            rsStatement.setString(p++, accountNo);	

		            resultSet = rsStatement.executeQuery();
		            oMeta = resultSet.getMetaData();
		             
					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}
		             
					return alData;
		    }
		    catch(Exception ex)
		    {
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
		/**
		 * Stores one key for the account; userId fills both createdby and updatedby, and both
		 * dates come from now().
		 */
		public void insertGoogleAPIKey(String accountNo, String googleAPIKey, String userId)throws Exception{
			Connection connection = null;
			Statement oStmt = null;

			Class.forName(db.driver).newInstance();
			try
		    {
				connection = DriverManager.getConnection(db.connectionString);
				oStmt = connection.createStatement();

				String sql="";
				sql="insert into googleapikeys (accountno, googleapikey, createddate, createdby, updateddate, updatedby) "+
						" values (?, ?, now(),?, now(),?)";

				sql=db.prepareQuery(sql);

		    	PreparedStatement st = connection.prepareStatement(sql);

		    	st.setString(1, accountNo);
	    		st.setString(2, googleAPIKey);
	    		st.setString(3, userId);
	    		st.setString(4, userId);

		    	st.executeUpdate();
		    }
			catch (Exception ex) {
				Exception err = db.writeError(ex);
				throw err;
			}
			finally {
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
		/**
		 * Deletes the listed keys of the account, or every key of the account when keys is null or
		 * empty. Example: two keys produce "in (?,?)", with the account at index 1 and the keys at
		 * 2 and 3.
		 */
		public void deleteGoogleAPIKeys(String accountNo, String[] keys)throws Exception{
			Connection connection = null;
			PreparedStatement oStmt = null;

			Class.forName(db.driver).newInstance();
			try
		    {
				connection = DriverManager.getConnection(db.connectionString);
				String sql="";
				sql += "delete from googleapikeys where accountno=? ";
				if(keys!=null && keys.length > 0){
					sql += " and googleapikey in (";
					for(int i=0; i<keys.length; i++){
						sql += (i > 0 ? ",":"") + "?";
					}
					sql += ")";
				}

				sql=db.prepareQuery(sql);
				oStmt = connection.prepareStatement(sql.toString());
				oStmt.setString(1, accountNo);
				// key parameters follow the account number
				if(keys!=null){
					for(int i=0; i<keys.length; i++){
						oStmt.setString(i + 2, keys[i]);
					}
				}
				oStmt.executeUpdate();
		    }
			catch (Exception ex) {
				Exception err = db.writeError(ex);
				throw err;
			}
			finally {
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
		/**
		 * Returns domain rows whose domainname equals name exactly.
		 */
		public ArrayList<HashMap<String,Object>> test(String name) throws Exception{

			Connection connection = null;
			ResultSet resultSet = null;
			Statement oStmt = null;
			PreparedStatement rsStatement;
			HashMap<String,Object> oRow;
			ResultSetMetaData oMeta;
			ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
			try{	
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		    	String sql = "";
		    	
		    	sql += "select * from domain where domainname=? ";

		            sql=db.prepareQuery(sql);
		            rsStatement = connection.prepareStatement(sql.toString());
		            
		            int p = 1;
		            rsStatement.setString(p++, name);

		            resultSet = rsStatement.executeQuery();
		            oMeta = resultSet.getMetaData();
		             
					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}
					return alData;
		    }
			catch(Exception ex){
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		/**
		 * Returns domain rows whose domainname equals name exactly; the query text matches test's
		 * except for a trailing space.
		 */
		public ArrayList<HashMap<String,Object>> test2(String name) throws Exception{

			Connection connection = null;
			ResultSet resultSet = null;
			Statement oStmt = null;
			PreparedStatement rsStatement;
			HashMap<String,Object> oRow;
			ResultSetMetaData oMeta;
			ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
			
			Class.forName(db.driver).newInstance();
			try{	
		    	connection = DriverManager.getConnection(db.connectionString);
		    	oStmt = connection.createStatement();
		    	String sql = "";
		    	
		    	sql += "select * from domain where domainname=?";

		            sql=db.prepareQuery(sql);
		            rsStatement = connection.prepareStatement(sql.toString());
		            
		            int p = 1;
		            rsStatement.setString(p++, name);

		            resultSet = rsStatement.executeQuery();
		            oMeta = resultSet.getMetaData();
		             
					int columns = oMeta.getColumnCount();
					while(resultSet.next()){
						oRow=new HashMap<String,Object>();
						for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
						alData.add(oRow);
					}
					return alData;
		    }
			catch(Exception ex){
		    	Exception err = db.writeError(ex);
				throw err;
		    }
			finally {
				if (resultSet != null) resultSet.close();
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
	
	//account short name by account number******************************************************************
	
	public String getAccountName(String accountno)throws Exception{
		// This returns "" when no account row matches. Only the row whose accountno equals the
		// argument exactly is used.
		String accountName ="";
		// getAccount matches accountno as a substring, so "12" also returns account 123; the loop
		// keeps only the row whose accountno text equals the argument. A null accountno switches
		// off the filter in getAccount, and then no row compares equal, so the result is "".
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow= new HashMap<String,Object>();
		try{
			alData = getAccount(accountno, "", "", "");
			if(alData!=null && alData.size() > 0){
				for (HashMap<String,Object> row : alData) {
					if (row.get("accountno") != null && row.get("accountno").toString().equals(accountno)) {
						oRow = row;
						accountName = oRow.get("shortname").toString();
						break;
					}
				}
			}
			return accountName;
		}
		catch (Exception e) {
			Exception err = db.writeError(e);
			throw err;
		}
	}

	
	
	/**
	 * Accepts one or more comma-separated names made of word characters, dots and backticks, each
	 * optionally followed by asc or desc in any letter case, with surrounding spaces allowed.
	 * Example: "ta.status asc, ta.createddate DESC" matches, while "status;" or any text with
	 * parentheses or quotes does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"^\\s*[\\w.`]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.`]+(\\s+(?i:asc|desc))?)*\\s*$");
	
	/**
	 * Null fails the check, so callers fall back to their default order.
	 */
	private static boolean isValidOrderBy(String orderBy) {
		return orderBy != null && ORDER_BY_PATTERN.matcher(orderBy).matches();
	}
	
	/**
	 * Records a login. userid goes through db.getIntegerDB, and loginDate is bound as the string
	 * given, so its format is up to the caller.
	 */
	public void insertLoginHistory(String userid,String ipaddress, String loginDate) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null; 
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			
			sql = "insert into loginhistory (userid, ipaddress, logindate) ";
			sql+=" values (?,?,?) ";
			
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			
			stmt.setInt(1, db.getIntegerDB(userid));
			stmt.setString(2, ipaddress);
			stmt.setString(3, loginDate);
			
			stmt.executeUpdate();
			
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		
	}

	/**
	 * Lists account types with optional exact id and name filters; null or empty values skip their
	 * filter.
	 */
	public ArrayList<HashMap<String, Object>> getAccountType(String id, String name ) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		ResultSet  rst  = null;
		Statement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData= new ArrayList<HashMap<String, Object>>();
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			String sql = "select * from accounttype where 1=1 ";
			
			if (id!=null && !id.equals("")) {
				sql+=" and id=? ";
			}
			if (name!=null && !name.equals("")) {
				sql+=" and accounttypename=? ";
			}
			
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			int p = 1;
			
			if (id!=null && !id.equals("")) {
				rsStatement.setString(p++, id);
			}
			if (name!=null && !name.equals("")) {
				rsStatement.setString(p++, name);
			}
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta  = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next())  {  			    	 
		         HashMap<String, Object> oRow = new HashMap<String, Object>();
		        
		        for(int i = 1; i <= columns; ++i) {
		        		oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
		        }
		        alData.add(oRow);
		    }
			
			return alData;
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (rst!=null) {
				rst.close();
			}
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		
	}

	/**
	 * Stores a trial account request using 24 placeholders, with createddate from now(). usemt is
	 * bound with setBoolean from db.getHashMapValue3, and every other value is bound as a string.
	 */
	public void insertTrialAccountRequest(HashMap<String, String> trialAccountRequest) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null; 
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			
			sql = "insert into trialaccountrequest (companyname, street, city, province, postalcode,";
			sql+=" country, website, phone, organizationtype, numberofemployee,";
			sql+=" userprefix, userfirstname, userfamilyname, usertitle, useremail,";
			sql+=" userphone, desktopsoftware, managementsoftware, languagepair, domain,";
			sql+=" usemt, usemtdetail, hearaboutasiaonline, createddate, createdby) ";
			sql+=" values (?,?,?,?,?,";
			sql+=" ?,?,?,?,?,";
			sql+=" ?,?,?,?,?,";
			sql+=" ?,?,?,?,?,";
			sql+=" ?,?,?,now(),?";
			sql+=" ) ";
						
			sql = db.prepareQuery(sql);
			int p = 1;
			stmt = con.prepareStatement(sql.toString()); 
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"companyname")); 
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"street"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"city"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"province"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"postalcode"));
			
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"country"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"website"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"phone"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"organizationtype"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"numberofemployee"));
			
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"userprefix"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"userfirstname"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"userfamilyname"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"usertitle"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"useremail"));
			
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"userphone"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"desktopsoftware"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"managementsoftware"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"languagepair"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"domain"));
			
			stmt.setBoolean(p++, db.getHashMapValue3(trialAccountRequest,"usemt"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"usemtdetail"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"hearaboutasiaonline"));
			stmt.setString(p++, db.getHashMapValue2(trialAccountRequest,"createdby"));
			
			stmt.executeUpdate();
			
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		
	}
	
	
	/**
	 * Counts by loading every matching row, with no paging, and returning the list size.
	 */
	public int getTrialAccountRequestFilterTotal(String status, String orderBy ) throws Exception {
		
		Class.forName(db.driver).newInstance();
		ArrayList<HashMap<String, Object>> rows = this.getTrialAccountRequestFilter(status, orderBy, null, null);				
				
		return rows.size();
	}
	
	/**
	 * Lists trial requests with an optional status filter and sort, newest first by default.
	 * orderBy is written into the SQL only after isValidOrderBy accepts it. Both row indices are
	 * parsed as ints before going into the limit, so non-numeric indices throw, and the exception
	 * goes through db.writeError before being rethrown.
	 */
	public  ArrayList<HashMap<String, Object>> getTrialAccountRequestFilter(String status, String orderBy, String startRowIndex, String endRowIndex ) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		ResultSet  rst  = null;
		Statement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData= new ArrayList<HashMap<String, Object>>();
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
						
			String sql = "select ta.*, u.username userupdate from trialaccountrequest ta ";
			
			sql+=" left outer join accountuser u on u.id=ta.updatedby ";
			
			sql+=" where 1=1 ";
			
			if (status!=null && !status.equals("")) {
				status=status.trim();
				
				String[] val = status.split(",");
				
				if (val != null) {
				
					// With more than one piece, only non-blank pieces get a placeholder, and the
					// bind loop below applies the same test. Example: "a, ,b" becomes "in (?, ?)",
					// bound to the db.getValue2 results for a and b.
					if (val.length > 1) {
						int x=0;
						sql+=" and ta.status in (";
						for( int i=0; i<val.length;i++ ) {
							if (val[i].trim().length() > 0 ) {
								if (x>0) {sql+=", " ;}
								sql+="?";
								x++;
							}
						}						
						sql+=")";
					} else {
						sql+=" and ta.status=? ";
					}
				}
			}
						
			if (!IsEmpty(orderBy) && isValidOrderBy(orderBy)) {
				sql+=" order by "+orderBy.trim();
			} else {
				sql+=" order by ta.createddate desc ";
			}
			
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)){
				sql+= " limit " + Integer.parseInt(startRowIndex.trim())+", "+Integer.parseInt(endRowIndex.trim());
			}
			
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			int p = 1;
			
			if (!IsEmpty(status)) {
				status=status.trim();
				
				String[] statusx = status.split(",");
				
				if (statusx != null) {
					if (statusx.length > 1) {						
						for( int i=0; i<statusx.length;i++ ) {
							if (statusx[i].trim().length() > 0 ) {
								rsStatement.setString(p++, db.getValue2(statusx[i]));
							}
						}
					} else {
						rsStatement.setString(p++, db.getValue2(status));
					}
				}
				
			}
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta  = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next())  {  			    	 
		         HashMap<String, Object> oRow = new HashMap<String, Object>();
		        
		        for(int i = 1; i <= columns; ++i) {
		        		oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
		        }
		        alData.add(oRow);
		    }
			
			return alData;
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (rst!=null) {
				rst.close();
			}
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		
	}
	
	/**
	 * Returns trial requests by a single id or by a comma-separated list, using the same
	 * placeholder scheme as the status filter; an empty id returns every request.
	 */
	public ArrayList<HashMap<String, Object>> getTrialAccountRequestById(String id ) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		ResultSet  rst  = null;
		Statement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData= new ArrayList<HashMap<String, Object>>();
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			String sql = "select * from trialaccountrequest where 1=1 ";
			
			if (id!=null && !id.equals("")) {
				
				id=id.trim();				
				String[] val = id.split(",");
				
				if (val != null) {
				
					if (val.length > 1) {
						int x=0;
						sql+=" and id in (";
						for( int i=0; i<val.length;i++ ) {
							if (val[i].trim().length() > 0 ) {
								if (x>0) {sql+=", " ;}
								sql+="?";
								x++;
							}
						}						
						sql+=")";
					} else {
						sql+=" and id=? ";
					}
				}
			}			
						
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			int p = 1;
			
			if (!IsEmpty(id)) {
				id=id.trim();
				
				String[] idx = id.split(",");
				
				if (idx != null) {
					if (idx.length > 1) {						
						for( int i=0; i<idx.length;i++ ) {
							if (idx[i].trim().length() > 0 ) {
								rsStatement.setString(p++, db.getValue2(idx[i]));
							}
						}
					} else {
						rsStatement.setString(p++, db.getValue2(id));
					}
				}
				
			}
			
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta  = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next())  {  			    	 
		         HashMap<String, Object> oRow = new HashMap<String, Object>();
		        
		        for(int i = 1; i <= columns; ++i) {
		        		oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
		        }
		        alData.add(oRow);
		    }
			
			return alData;
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (rst!=null) {
				rst.close();
			}
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		

	}

	/**
	 * Sets the status of one request or of a comma-separated list of requests, and stamps the
	 * updater. An empty id list returns before any SQL runs, so the update can never reach every
	 * row. Example: "4, 7" builds "id in (?, ?)"; status and updatedBy take positions 1 and 2, so
	 * the ids bind at 3 and 4.
	 */
	public void updateTrialAccountRequestStatus(String status, String data, String updatedBy) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null;
		PreparedStatement psmnt = null;
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			
			sql = "update trialaccountrequest set status=?, updateddate=now() ,updatedby=? where 1=1 ";
			
			if (!IsEmpty(data)) {
				data=data.trim();				
				String[] val = data.split(",");
				
				if (val != null) {
				
					if (val.length > 1) {
						int x=0;
						sql+=" and id in (";
						for( int i=0; i<val.length;i++ ) {
							if (val[i].trim().length() > 0 ) {
								if (x>0) {sql+=", " ;}
								sql+="?";
								x++;
							}
						}						
						sql+=")";
					} else {
						sql+=" and id=? ";
					}
				}
			} else {
				return;			
			}
			
			sql = db.prepareQuery(sql);
			
			int p = 1;
			stmt = con.prepareStatement(sql.toString());
			stmt.setString(p++, status);
			stmt.setString(p++, updatedBy);      
		     
			if (!IsEmpty(data)) {
				data=data.trim();				
				String[] datax = data.split(",");
				
				if (datax != null) {
					if (datax.length > 1) {						
						for( int i=0; i<datax.length;i++ ) {
							if (datax[i].trim().length() > 0 ) {
								stmt.setString(p++, db.getValue2(datax[i]));
							}
						}
					} else {
						stmt.setString(p++, db.getValue2(data));
					}
				}				
			}
			
			stmt.executeUpdate();
			
			
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}finally {
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
			if (psmnt!=null) {
				psmnt.close();
			}
		}		
	}

	/**
	 * Passes null for billable and both storage settings, so those columns are left unchanged.
	 */
	public void updateAccountAdminSetting(String accountNo, String altTrans, String isV3Account,String userid) throws Exception {
		updateAccountAdminSetting(accountNo, altTrans, isV3Account,null,null,null, userid);
	}
	
	/**
	 * Runs two updates in one transaction: first the account's settings, then the istld flag of
	 * domains under the account's top-level domains. That flag is set to 1 when isV3Account gives
	 * true through db.getBoolean, and to 0 otherwise. Auto-commit is turned off so both updates
	 * commit together. Any failure rolls both back before the exception from db.writeError is
	 * rethrown. The optional columns are added only for non-blank arguments, with binds in the
	 * same order.
	 */
	public void updateAccountAdminSetting(String accountNo, String altTrans, String isV3Account,String billable,String storageMeasurement,String storageChargable, String userid) throws Exception {
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null; 
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			con.setAutoCommit(false);
			
			String sql = "";
			
			sql = "update account set alttrans=?, isv3account=? ";
			
			if (!IsEmpty(billable)) {
				sql+=", billable=?";
			}
			
			if (!IsEmpty(storageMeasurement)) {
				sql+=", excludefromstoragemeasurement=?";
			}
			
			if (!IsEmpty(storageChargable)) {
				sql+=", billingchargestatus=?";
			}
			
			sql+=" , updateddate=now(),updatedby=?";
			
			sql+=" where accountno=? ";
						
			sql = db.prepareQuery(sql);
			int p=1;
			stmt = con.prepareStatement(sql.toString()); 
			stmt.setInt(p++, db.getIntegerDB(altTrans)); 
			stmt.setBoolean(p++, db.getBoolean(isV3Account));
			
			if (!IsEmpty(billable)) {
				stmt.setInt(p++, db.getIntegerDB(billable));
			}
			
			if (!IsEmpty(storageMeasurement)) {
				stmt.setInt(p++, db.getIntegerDB(storageMeasurement));
			}
			
			if (!IsEmpty(storageChargable)) {
				stmt.setInt(p++, db.getIntegerDB(storageChargable));
			}
			
			stmt.setInt(p++, db.getIntegerDB(userid));
			stmt.setInt(p++, db.getIntegerDB(accountNo));
						
			stmt.executeUpdate();
			// The first statement is closed here because the variable is reused; the finally block
			// closes only the second.
			stmt.close();
			
			sql = "update domain set istld=? where topleveldomainid in (select id from topleveldomain where accountno=?); ";
			
			sql = db.prepareQuery(sql);
			 p=1;
			stmt = con.prepareStatement(sql.toString()); 
			stmt.setInt(p++, db.getBoolean(isV3Account) ? 1 : 0);
			stmt.setInt(p++, db.getIntegerDB(accountNo));
				
			stmt.executeUpdate();
			
			con.commit();
		}catch (Exception e) {
			Exception e1 = db.writeError(e);						
			if (con!=null) {
				con.rollback();
			}
			
			throw e1;
		}finally {
			if (stmt!=null) {
				stmt.close();
			}
			if (con!=null) {
				con.close();
			}
		}		
	}
	


	
	/**
	 * Updates a user's permission flags for the row matched on id and accountNo, always setting
	 * updatedby to userId. Each flag is written only when its argument is non-blank, and the first
	 * seven are stored as SQL NULL when db.getBoolean gives null. allowedDomainCodes and
	 * allowedIndustryDomainCodes are written unless they are the literal text "null", and neither
	 * may be null. The bind section repeats every test in the same order so the positions line up.
	 */
	public void updateAccountUserPermissions(String id, String isAccountAdmin, String isProjectAdmin, String isTranslate, String isNonTranslation, String apiAccessPermission, String webAccessPermission, String nonBillable, String canTranslate, String canViewQueue
																		,String canManageProjects,String canManageRules, String allowedDomainCodes, String allowedIndustryDomainCodes, String simpleTranslationMode, String userId, String accountNo) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String sql = "";
			con = DriverManager.getConnection(db.connectionString);
			sql = "update accountuser set updateddate=now() ";
				sql += ",updatedby=? ";
				if (!IsEmpty(isAccountAdmin)) {
					sql += ",isaccountadmin=? ";
				}
				if (!IsEmpty(isProjectAdmin)) {
					sql += ",isprojectadmin=? ";
				}
				if (!IsEmpty(isTranslate)) {
					sql += ",istranslate=? ";
				}
				if (!IsEmpty(isNonTranslation)) {
					sql += ",isnontranslation=? ";
				}
				if (!IsEmpty(apiAccessPermission)) {
					sql += ",apiaccesspermission=? ";
				}
				if (!IsEmpty(webAccessPermission)) {
					sql += ",webaccesspermission=? ";
				}
				if (!IsEmpty(nonBillable)) {
					sql += ",nonbillable=? ";
				}
				if (!IsEmpty(canTranslate)) {
					sql += ",cantranslate=? ";
				}
				if (!IsEmpty(canViewQueue)) {
					sql += ",canviewqueue=? ";
				}
				if (!IsEmpty(canManageProjects)) {
					sql += ",canmanageprojects=? ";
				}
				if (!IsEmpty(canManageRules)) {
					sql += ",canmanagerules=? ";
				}
				if (!allowedDomainCodes.equals("null")) {
					sql += ",alloweddomaincodes=? ";
				}
				if(!allowedIndustryDomainCodes.equals("null")) {
					sql += ",allowedindustrydomaincodes=? ";
				}
				if (!IsEmpty(simpleTranslationMode)) {
					sql += ",simpletranslationmode=? ";
				}
				sql += " where id=? and accountno=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql.toString());
			int p = 1;
				stmt.setString(p++, userId);
				if (!IsEmpty(isAccountAdmin)) {
					Boolean isaccountadmin = db.getBoolean(isAccountAdmin);
					if (isaccountadmin == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, isaccountadmin);
					}
				}
				if (!IsEmpty(isProjectAdmin)) {
					Boolean isprojectadmin = db.getBoolean(isProjectAdmin);
					if (isprojectadmin == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, isprojectadmin);
					}
				}
				if (!IsEmpty(isTranslate)) {
					Boolean istranslate = db.getBoolean(isTranslate);
					if (istranslate == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, istranslate);
					}
				}
				if (!IsEmpty(isNonTranslation)) {
					Boolean isnontranslation = db.getBoolean(isNonTranslation);
					if (isnontranslation == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, isnontranslation);
					}
				}
				if (!IsEmpty(apiAccessPermission)) {
					Boolean apiaccesspermission = db.getBoolean(apiAccessPermission);
					if (apiaccesspermission == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, apiaccesspermission);
					}
				}
				if (!IsEmpty(webAccessPermission)) {
					Boolean webaccesspermission = db.getBoolean(webAccessPermission);
					if (webaccesspermission == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, webaccesspermission);
					}
				}
				if (!IsEmpty(nonBillable)) {
					Boolean nonbillable = db.getBoolean(nonBillable);
					if (nonbillable == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, nonbillable);
					}
				}
				if (!IsEmpty(canTranslate)) {
					stmt.setBoolean(p++, db.getBoolean(canTranslate));
				}
				if (!IsEmpty(canViewQueue)) {
					stmt.setBoolean(p++, db.getBoolean(canViewQueue));
				}
				if (!IsEmpty(canManageProjects)) {
					stmt.setBoolean(p++, db.getBoolean(canManageProjects));
				}
				if (!IsEmpty(canManageRules)) {
					stmt.setBoolean(p++, db.getBoolean(canManageRules));
				}
				if (!allowedDomainCodes.equals("null")) {
					stmt.setString(p++, db.getValue2(allowedDomainCodes));
				}
				if (!allowedIndustryDomainCodes.equals("null")) {
	                stmt.setString(p++, db.getValue2(allowedIndustryDomainCodes));
				    }
				if (!IsEmpty(simpleTranslationMode)) {
	                stmt.setBoolean(p++, db.getBoolean(simpleTranslationMode));
				    }

				stmt.setString(p++, id);
				stmt.setString(p++, accountNo);
			stmt.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;	
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}

	/**
	 * Updates a user's default language pair, domain, project and logging flag for the row matched
	 * on id and accountNo, each only when non-blank; userId becomes updatedby. The text values
	 * pass through db.getValue2, and the flag is stored as SQL NULL when db.getBoolean gives null.
	 */
	public void updateAccountUserDefaults(String id, String defaultLanguagePairCode, String defaultDomainCode, String defaultLogTranslationStep,
			String defaultProjectNo, String userId, String accountNo) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String sql = "";
			con = DriverManager.getConnection(db.connectionString);
			sql = "update accountuser set updateddate=now() ";
				sql += ",updatedby=? ";
				if (!IsEmpty(defaultLanguagePairCode)) {
					sql += ",defaultlanguagepaircode=? ";
				}
				if (!IsEmpty(defaultDomainCode)) {
					sql += ",defaultdomaincode=? ";
				}
				if (!IsEmpty(defaultProjectNo)) {
					sql += ",defaultprojectno=? ";
				}
				if (!IsEmpty(defaultLogTranslationStep)) {
					sql += ",defaultlogtranslationstep=? ";
				}

				sql += " where id=? and accountno=?";

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql.toString());
			int p = 1;
				stmt.setString(p++, userId);

				if (!IsEmpty(defaultLanguagePairCode)) {
					stmt.setString(p++, db.getValue2(defaultLanguagePairCode));
				}
				if (!IsEmpty(defaultDomainCode)) {
					stmt.setString(p++, db.getValue2(defaultDomainCode));
				}
				if (!IsEmpty(defaultProjectNo)) {
					stmt.setString(p++, db.getValue2(defaultProjectNo));
				}
				if (!IsEmpty(defaultLogTranslationStep)) {
					Boolean defaultlogtranslationstep = db.getBoolean(defaultLogTranslationStep);
					if (defaultlogtranslationstep == null) {
						stmt.setNull(p++, Types.BIT);
					} else {
						stmt.setBoolean(p++, defaultlogtranslationstep);
					}
				}
				stmt.setString(p++, id);
				stmt.setString(p++, accountNo);

			stmt.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
			
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}

	/**
	 * Lists key-ring entries with optional exact account, key and value filters; accountno is
	 * bound as an int from db.getIntegerDB. The key and value columns are quoted with backticks so
	 * they are read as column names.
	 */
	public ArrayList<HashMap<String, Object>> getAccountKeyRing(String accountno, String key, String value) throws Exception {
		ArrayList<HashMap<String, Object>> alData;
		ResultSetMetaData oMeta;
		HashMap<String, Object> oRow;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		Statement stmt = null;
		int columns;

        Class.forName(db.driver).newInstance();
		Connection con = null;
		try {
			alData			= new ArrayList<HashMap<String, Object>>();
			con				= DriverManager.getConnection(db.connectionString);

			String sql = "select * from accountkeyring where 1=1 ";
			if (!IsEmpty(accountno))	sql += " and accountno=?";
			if (!IsEmpty(key))			sql += " and `key`=?";
			if (!IsEmpty(value)) 		sql += " and `value`=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (!IsEmpty(accountno)) 	rsStatement.setInt(p++, db.getIntegerDB(accountno));
			if (!IsEmpty(key))			rsStatement.setString(p++, key);
			if (!IsEmpty(value))		rsStatement.setString(p++, value);
			rst	= rsStatement.executeQuery();
			oMeta = rst.getMetaData();
			columns			= oMeta.getColumnCount();
			
			while(rst.next()){
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
			
		}catch (Exception e){
			e = db.writeError(e);
			throw e;
		}finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
			if (rsStatement != null) rsStatement.close();
		}
	}

	/**
	 * Adds an entry and returns its generated id as a string, or "" when none comes back. The
	 * account and user ids go through db.getIntegerDB, and userid fills both audit user columns.
	 */
	public String insertAccountKeyRing(String accountNo, String key, String value, String comment, String userid) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String sql = "";
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "insert into accountkeyring (accountno, `key`, `value`, comment, createddate, createdby, updateddate, updatedby) ";
			sql += " values (?,?,?,?,now(),?,now(),?); ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			int p = 1;
			stmt.setInt(p++, db.getIntegerDB(accountNo));
			stmt.setString(p++, key);
			stmt.setString(p++, value);
			stmt.setString(p++, comment);
			stmt.setInt(p++, db.getIntegerDB(userid));
			stmt.setInt(p++, db.getIntegerDB(userid));
			int ret = stmt.executeUpdate();	
			if (ret > -1) {
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()) {
					return String.valueOf(rs.getInt(1));
				}
			}
			return "";
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
			
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}

	/**
	 * Only value, comment and the audit fields change. The key is part of the match together with
	 * the id and the account, so a mismatched key updates nothing.
	 */
	public void updateAccountKeyRing(String id, String accountNo, String key, String value, String comment, String userid) throws Exception {
		   Class.forName(db.driver).newInstance(); 
		   Connection con = null;
		   PreparedStatement stmt = null;
		    try {
		       String sql				= "";
		       con						= DriverManager.getConnection(db.connectionString);

				   // "set id=id" changes nothing, but it lets each real assignment after it begin
				   // with a comma.
				   sql += " update accountkeyring set id=id ";
				         sql += ", `value`=? ";
						 sql += ", comment=? ";
						 sql += ", updateddate=now() ";
						 sql += ", updatedby=? ";
				   sql += " where id=? ";
				   sql += " and accountno=? ";
				   sql += " and `key`=? ";

				   sql 			= db.prepareQuery(sql);
				   stmt			= con.prepareStatement(sql);

				int p 		= 1;

				   stmt.setString(p++, value);
				   stmt.setString(p++, comment);
				   stmt.setInt(p++, db.getIntegerDB(userid));

				   stmt.setInt(p++, db.getIntegerDB(id));
				   stmt.setInt(p++, db.getIntegerDB(accountNo));
				   stmt.setString(p++, key);

				   stmt.executeUpdate();

		    }catch(Exception e) {
		          e = db.writeError(e);
		          throw e;
		    }finally {
		       if (stmt != null) stmt.close();
		       if (con != null) con.close();
		    }
	}

	/**
	 * Removes the entry only when id, account and key all match; id and account go through
	 * db.getIntegerDB before setInt.
	 */
	public void deleteAccountKeyRing(String id, String accountNo, String key) throws Exception {

 	    Class.forName(db.driver).newInstance();
 	   Connection con = null;
 	    Statement stmt = null;
 	   
 	    try {
 	   	con = DriverManager.getConnection(db.connectionString);
 	   	stmt = con.createStatement();
 	   	String sql = "";
 	   	sql = "delete from accountkeyring where id=? and accountno=? and `key`=? ";
 	   	sql = db.prepareQuery(sql);
 	   	PreparedStatement st = con.prepareStatement(sql);
 	   	st.setInt(1, db.getIntegerDB(id));
 	   	st.setInt(2, db.getIntegerDB(accountNo));
 	   	st.setString(3, key);

 	   	st.executeUpdate();

 	    } catch (Exception e) {
 	   	e = db.writeError(e);
 	   	throw e;

 	    } finally {
 	   	if (stmt != null) stmt.close();
 	   	if (con != null) con.close();
 	    }
    	}

}
