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

/**
 * Data access for the account and otheraddress tables. Each method opens its own connection,
 * builds its SQL, passes any exception through db.writeError and rethrows what that returns.
 */
public class Account4 {


	DB db = null;
	ServletContext application_= null;

	/**
	 * Builds the DB settings from the "ConnectionStrings"/"AOV3" entry without a servlet context.
	 */
	public Account4() throws Exception {
		db = new DB("ConnectionStrings","AOV3");
	}

	/**
	 * Same settings, but resolved through the servlet context, which is also kept on the instance.
	 */
	public Account4(ServletContext application) throws Exception {
		db = new DB("ConnectionStrings","AOV3",application);
		application_=application;
	}

	/**
	 * True for null, and for any object whose toString is empty or only whitespace. For example, "
	 * " counts as empty.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null) return true;
	    if (object.toString().trim().length() == 0) {return true;} else {return false;}
	}

	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName){
		return getHashMapValue(hashMapObject, columnName, true);
	}

	/**
	 * Returns null when the map or the key is missing. When isChar is false, a whitespace-only
	 * value also becomes null. When isChar is true, the value is returned unchanged, even if
	 * blank.
	 */
	public String getHashMapValue(HashMap<String,String> hashMapObject, String columnName, boolean isChar){
		String val = null;
		if(hashMapObject==null || hashMapObject.get(columnName)==null) return val;
		val = hashMapObject.get(columnName);
		if(isChar==false && val.trim().length()==0) return null;
		return val;
	}

	/**
	 * Doubles each single quote for use inside a SQL string literal, so O'Neil becomes O''Neil.
	 */
	public String getStringQuery(String str){
		return str.replaceAll("'", "''");
	}

	public ArrayList<HashMap<String,Object>> getAccount(String accountno, String shortname, String registeredname, String accountstatuscode) throws Exception {

		// Loading the driver class first lets DriverManager resolve db.connectionString. The same
		// step opens every method below.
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
			// "users" is the number of accountuser rows that share the account's accountno.
			sql += "(select count(id) from accountuser where accountno=a.accountno) users  ";
			sql += "from account a ";
			// The "1=1" lets every optional filter start with " and" no matter which filters are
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
			// Parameters are bound in the same order and under the same IsEmpty tests as the
			// clauses above. Adding, removing or reordering one filter means changing both blocks,
			// or later values land on the wrong placeholder.
			int p=1;
			if(!IsEmpty(accountno)) {
				// The value is wrapped in % for a substring match, so "12" becomes "%12%" and also
				// matches "A12B".
				rsStatement.setString(p++,"%"+accountno+"%");
			}
			if(!IsEmpty(shortname)) {
				rsStatement.setString(p++,"%"+shortname+"%");
			}
			if(!IsEmpty(registeredname)) {
				rsStatement.setString(p++,"%"+registeredname+"%");
			}
			if(!IsEmpty(accountstatuscode)) {
				// The status code must be integer text. Anything else throws
				// NumberFormatException, which is logged and rethrown like a database error.
				rsStatement.setInt(p++,Integer.parseInt(accountstatuscode));
			}
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++){
					// Keys are column labels, so the "users" alias becomes a key. A later column
					// with the same label replaces an earlier one in the row map.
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
				// These filters exclude a single account and a single status, unlike the substring
				// filters in getAccount.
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
				// The account number is bound as an int here, so non-numeric input throws before
				// the query runs.
				rsStatement.setInt(p++,Integer.parseInt(accountno));
			}
			if(!IsEmpty(shortname)) {
				// No % is added here, so the pattern only matches as broadly as the caller writes
				// it.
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

	public HashMap<String,Object> getAccountByAccountNo(String accountNo) throws Exception {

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
			// a.accounttypeid is already covered by a.*. Both columns share one label, so the map
			// keeps a single entry.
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
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			rsStatement.setString(1,accountNo);
			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			// Only the first row is used. With no match the caller gets an empty map rather than
			// null.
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
			if(con!=null) con.close();
		}
	}

	public String insertAccount(HashMap<String,String> account) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "insert into account (shortname, registeredname, accountstatuscode, street, city, province, postalcode, country, phone, fax, web, billingstreet, billingcity, billingprovince, billingpostalcode, billingcountry, billingemailaddress, reportemailaddress, accountlanguage, accounttypeid, customurl, countryid, billingcountryid, billingname, companyregno, companytaxid, istrial, createddate, createdby, updateddate, updatedby) ";
			// There are 29 placeholders. The first 27 follow the column list up to istrial, and
			// the other two are createdby and updatedby between the now() calls. Each setString
			// below must keep this order.
			sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			int p=1;
			sql = db.prepareQuery(sql);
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
			// An empty istrial is stored as "0". Any other value is passed through as given.
			stmt.setString(p++, ((isTrial.length()>0)? isTrial : "0"));
			stmt.setString(p++, db.getHashMapValue2(account,"createdby"));
			// The creator is also written as the first updater, so a new row starts with createdby
			// equal to updatedby.
			stmt.setString(p++, db.getHashMapValue2(account,"createdby"));

			int ret = stmt.executeUpdate();
			// The generated key is read as an int and returned as text. The result is "" when the
			// update count is negative or the driver returns no key row.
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
			// updateddate comes from the database clock. The created columns are not part of this
			// update.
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
			// accountno fills the where placeholder, so it must remain the last value bound.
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

	public void deleteAccount(String accountNo, String deleteBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			// Deleting keeps the row and only sets accountstatuscode to '3' with the updater and
			// time. Readers that filter on status are what hide it.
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
			// Same single-row rule as getAccountByAccountNo: an empty map when no address has this
			// id.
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

	public String insertOtherAddress(HashMap<String,String> address) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "insert into otheraddress (accountno, description, street, city, province, postalcode, country, phone, fax, createddate, createdby, updateddate, updatedby) ";
			// There are 11 placeholders. The explicit indexes below follow the column list, and
			// createdby fills both the createdby and updatedby slots.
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
			// The row is found by id. accountno is not in the set list, so an address never moves
			// to another account here.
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
			// Index 10 is the where-clause id. The numbering must shift if a set column is added.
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
}
