/*
 * Answers yes-or-no ownership and existence questions against the database, mostly whether a
 * record id belongs to a given account number. Most checks follow the same sequence: load the
 * driver class named by the shared DB helper, open a connection from its connection string, pass
 * the SQL through db.prepareQuery, bind the parameters and run one SELECT. A check is true when
 * the first row's first column is non-null and non-blank. Result set, statement and connection are
 * closed in a finally block, and any failure is handed to db.writeError, whose returned exception
 * is thrown. checkNotePermission chooses its query by note type and may call checkUserInAccount,
 * which opens a second connection of its own.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Each instance keeps one DB helper and no other state between calls, so checks on the same
 * instance share only the driver name, connection string and the helper's query and error methods.
 */
public class Security {
	/**
	 * Assigned by either constructor. Every check reads db.driver and db.connectionString from it,
	 * and the catch blocks rely on db.writeError.
	 */
	DB db =null;
	
	/**
	 * Both constructors give DB the same two names. If DB throws, the exception propagates and no
	 * Security is returned.
	 */
	public Security() throws Exception{
		db= new DB("ConnectionStrings", "AOV3");
	}
	
	/**
	 * Same as the no-argument constructor, but the servlet context is also passed to DB.
	 */
	public Security(ServletContext application) throws Exception{
		db = new DB("ConnectionStrings", "AOV3", application);
	}
	
	/**
	 * Treats null, or any object whose toString is empty or only whitespace, as empty. For
	 * example, "  " is empty and "0" is not. The dynamic queries use it to decide both which
	 * conditions to append and which values to bind.
	 */
	private boolean IsEmpty(Object object){
		if(object == null){
			return true;
		}
		if(object.toString().trim().length()==0){
			return true;
		}
		return false;
	}
	

	/**
	 * True when an accountuser row has this id and this account number. Both values are bound as
	 * strings.
	 */
	public boolean checkUserInformation(String userid, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = "SELECT id FROM accountuser where id=? and accountno=?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, userid);
			stmt.setString(2,accountno);
			rst = stmt.executeQuery();
			// Only the first row is read, so extra matching rows change nothing. A row whose id is
			// SQL NULL leaves value as "", and the check stays false.
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
		} catch (Exception e) {
			// The caller sees the exception returned by db.writeError, not the original one. The
			// finally block still runs after the throw.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Closed in reverse order of opening. The null checks matter because a failure in
			// getConnection or executeQuery leaves the later references null.
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	
	/**
	 * Like checkUserInformation, with a third condition: the stored userliferayid must also match.
	 * All three values are bound as strings, in the order the placeholders appear.
	 */
	public boolean checkChangePassword(String userid, String userliferayid, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = "SELECT id FROM accountuser where id=? and accountno=? and userliferayid=?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, userid);
			stmt.setString(2,accountno);
			stmt.setString(3,userliferayid);
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}

	/**
	 * True when a project row with this project number belongs to the account. The first bound
	 * value is projectNo and the second is accountNo, matching the placeholder order.
	 */
	public boolean checkProjectPermission(String projectNo, String accountNo)throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String result = "";
			String sql = "select projectno from project where projectno=? and accountno=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, projectNo);
			stmt.setString(2, accountNo);
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					result = String.valueOf(oResultValue);
				}
			}
			if(result.trim().length() >0) {
				bAuthorize = true;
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
		return bAuthorize;
	}
	
	/**
	 * Builds the set of note ids reachable from the account through six note types, then keeps
	 * only the row whose id equals noteID. Notes of any other type code, such as 3 or 7, are not
	 * in the union, so for those this returns false. checkNotePermission grants those types
	 * directly instead.
	 */
	public boolean checkNotePermissionByID(String noteID, String accountNo) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String subDomainVersionID="";
			// For type 1 the note's linkid is compared with the account number itself. For types
			// 2, 4, 5, 8 and 9, linkid must be in the account's users, contacts, projects, domains
			// or subdomain versions. Union also removes duplicate ids.
			String sql="select tblNote.id from (select n.id from note n where n.notetypecode=1 and n.linkid=?";
			sql += " union select n.id from note n where n.notetypecode=2 and n.linkid in (select id from accountuser where accountno=?)";
			sql += " union select n.id from note n where n.notetypecode=4 and n.linkid in (select contactno from contact where accountno=?)";
			sql += " union select n.id from note n where n.notetypecode=5 and n.linkid in (select projectno from project where accountno=?)";
			sql += " union select n.id from note n where n.notetypecode=8 and n.linkid in (select d.domaincode from domain d inner join topleveldomain t on d.topleveldomainid = t.id where t.accountno=?)";
			sql += " union select n.id from note n where n.notetypecode=9 and n.linkid in (select s.id from subdomainversion s inner join domain d on s.domaincode = d.domaincode inner join topleveldomain t on d.topleveldomainid = t.id where t.accountno=?)";
			sql += ") tblNote where tblNote.id = ?";
			
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			// accountNo fills the six placeholders inside the union, in order, and noteID fills
			// the seventh, in the outer where clause. Adding a branch to the union means adding
			// one more accountNo binding before noteID.
			stmt.setString(1, accountNo);
			stmt.setString(2, accountNo);
			stmt.setString(3, accountNo);	
			stmt.setString(4, accountNo);
			stmt.setString(5, accountNo);
			stmt.setString(6, accountNo);
			stmt.setString(7, noteID);
			
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					subDomainVersionID = String.valueOf(oResultValue);
				}
			}
			if (subDomainVersionID.trim().length() > 0) {
				bAuthorize = true;
			}
		}catch (Exception e) {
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
		return bAuthorize;
	}
	/**
	 * Decides access from a note's field map rather than from an id. An account type of "1"
	 * short-circuits to true. Otherwise the note type code selects a rule: a string comparison, a
	 * membership lookup or an account-scoped query. Unlisted type codes fall through to false. At
	 * most one case runs, so stmt and rst are opened at most once and closed in the finally block.
	 */
	public boolean checkNotePermission(HashMap<String, String> note)throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			// Returning inside the try still runs the finally block. con is still null at this
			// point, so nothing needs closing.
			if(db.getHashMapValue2(note, "accounttypeid").equals("1")){
				return 	true;
			}
			String linkID = db.getHashMapValue2(note, "linkid");
			String accountNo = db.getHashMapValue2(note, "accountno");
			String userid = db.getHashMapValue2(note, "createdby");
			// A missing or non-numeric notetypecode makes parseInt throw NumberFormatException.
			// That goes through db.writeError like any other failure, so the caller gets an
			// exception, not false.
			int iNoteTypeId = Integer.parseInt(db.getHashMapValue2(note, "notetypecode"));
			// Opened before the switch even though cases 1, 2, 3 and 7 never use it. The finally
			// block closes it in every case.
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			switch(iNoteTypeId){
				case 1: //account note
					// A plain string comparison with no trimming or number parsing. Linkid "42"
					// with accountno "42" is true, but "042" against "42" is false.
					if (linkID.equals(accountNo)){
							bAuthorize = true;
					}
					break;
				case 2://user note
					if (linkID.equals(userid)){
							bAuthorize = true;
					}else{
						//check account admin
						if (db.getHashMapValue3(note, "isaccountadmin")){
							if(checkUserInAccount(linkID, accountNo)){
								bAuthorize = true;
							}
						}
					}
					break;
				// Types 3 and 7 are granted without any lookup. So is any account type of "1",
				// checked above.
				case 3: //no need to check the permission
					bAuthorize = true;
					break;
				case 4: //contact note
					String contactNo = "";
					// The linked contact must exist and belong to the note's account. The pattern
					// for projects, domains and subdomain versions below is the same, with
					// different tables.
					sql = "select contactno from contact where contactno=? and accountno=? ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setString(1, linkID);
					stmt.setString(2, accountNo);

					rst = stmt.executeQuery();

					if (rst.next()) {
						Object oResultValue = rst.getObject(1);
						if(oResultValue != null) {
							contactNo = String.valueOf(oResultValue);
						}
					}
					if (contactNo.trim().length() > 0) {
						bAuthorize = true;
					}
					
					break;
				case 5: //project note
					String projectNo = "";
					sql = "select projectno from project where projectno=? and accountno=? ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setString(1, linkID);
					stmt.setString(2, accountNo);
					
					rst = stmt.executeQuery();
					
					if (rst.next()) {
						Object oResultValue = rst.getObject(1);
						if(oResultValue != null) {
							projectNo = String.valueOf(oResultValue);
						}
					}
					if (projectNo.trim().length() > 0) {
						bAuthorize = true;
					}
					
					break;
				case 7: //no need to check the permission
					bAuthorize = true;
					break;
				// The domain's ownership is found through its top-level domain, because the
				// account number is stored on topleveldomain, not on domain.
				case 8:
					String domainCode = "";
					sql = "select d.domaincode from domain d ";
					sql += "inner join topleveldomain t on d.topleveldomainid = t.id ";
					sql += "where d.domaincode=? and t.accountno=? ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setString(1, linkID);
					stmt.setString(2, accountNo);
					
					rst = stmt.executeQuery();
					
					if (rst.next()) {
						Object oResultValue = rst.getObject(1);
						if(oResultValue != null) {
							domainCode = String.valueOf(oResultValue);
						}
					}
					if (domainCode.trim().length() > 0) {
						bAuthorize = true;
					}
					
					break;
				// The subdomain version is traced through its domain to the top-level domain,
				// which carries the account number.
				case 9:
					String subDomainVersionID="";
					sql="select s.id from subdomainversion s ";
					sql += "inner join domain d on s.domaincode = d.domaincode ";
					sql += "inner join topleveldomain t on d.topleveldomainid = t.id ";
					sql += "where s.id=? and t.accountno=? ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setString(1, linkID);
					stmt.setString(2, accountNo);
					
					rst = stmt.executeQuery();
					if (rst.next()) {
							Object oResultValue = rst.getObject(1);
							if(oResultValue != null) {
								subDomainVersionID = String.valueOf(oResultValue);
							}
					}
					if (subDomainVersionID.trim().length() > 0) {
						bAuthorize = true;
					}
					break;
				// Type 6 and any other code not listed leave bAuthorize false.
				default:
					break;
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
		return bAuthorize;
	}
	
	
	/**
	 * True when an accountuser row matches both id and account number. Each column of the first
	 * row is copied into a map under its label, and the result is decided only by whether that map
	 * is non-empty.
	 */
	public boolean checkUserInAccount(String userid, String accountno)throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "select * from accountuser where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			// The plain Statement from createStatement is closed and stmt is repointed at the
			// prepared statement, so the finally block closes the statement that actually ran.
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			stmt.close();
			stmt = rsStatement;
			rsStatement.setString(1, userid);
			rsStatement.setString(2, accountno);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
		
			// With no row, data stays the empty map created at declaration, and size 0 gives
			// false. With a row, every column is added, so size is the column count.
			if(rst.next()) {
				data = new HashMap<String, Object>();
				for( int i = 1; i<= columns; i++) {
					data.put(oMeta.getColumnLabel(i),rst.getObject(i));
				}
			}
			if (data.size()<=0){
				return false;
			}else{
				return true;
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
	}
	
	
	
	/**
	 * Checks that a user exists, optionally narrowed by account number and account type code. The
	 * user id is bound as a string, and the two optional values are converted with db.getIntegerDB
	 * and bound as ints.
	 */
	public boolean checkAccountTypeByUserId(String userid, String accountno, String accountType)throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		HashMap<String,Object> data = new HashMap<String, Object>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql="SELECT accounttypecode, accountno, id as userid FROM accountuser where id=? ";
			// Each optional condition and its binding are guarded by the same IsEmpty test, so
			// placeholders and values stay paired. For example, accountno "12" with a blank
			// accountType gives "id=? and accountno=?".
			if(!IsEmpty(accountno)){
				sql += " and accountno=? ";
			}
			if(!IsEmpty(accountType)){
				sql += " and accounttypecode=? ";
			}
			
			sql = db.prepareQuery(sql);	
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());
			stmt.close();
			stmt = rsStatement;
			
			// p counts the next placeholder position. In the example above, userid goes to 1 and
			// 12 to 2, and p ends at 3.
			int p = 1;
			rsStatement.setString(p++, userid);
			if(!IsEmpty(accountno)){
				rsStatement.setInt(p++, db.getIntegerDB(accountno));
			}
			if(!IsEmpty(accountType)){
				rsStatement.setInt(p++, db.getIntegerDB(accountType));
			}
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			if(rst.next()) {
				data = new HashMap<String, Object>();
				for( int i = 1; i<= columns; i++) {
					data.put(oMeta.getColumnLabel(i),rst.getObject(i));
				}
			}
			if (data.size()<=0){
				return false;
			}else{
				return true;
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
	}

	/**
	 * A job counts if it belongs to the account in any of three tables: job, jobarchive or
	 * jobhousekeeping. The union lets a single first-row read cover all three.
	 */
	public boolean checkJobStatus(String jobid, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = " select id from job where id=? and accountno=? ";
			sql += " union " ;
			sql += " select id from jobarchive where id=? and accountno=? ";
			sql += " union " ;
			sql += " select id from jobhousekeeping where id=? and accountno=? "; 
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			// The id and account number are bound once per union branch, as pairs 1 and 2, 3 and
			// 4, 5 and 6. Reordering a branch requires reordering its pair.
			stmt.setString(1, jobid);
			stmt.setString(2,accountno);
			stmt.setString(3, jobid);
			stmt.setString(4,accountno);
			stmt.setString(5, jobid);
			stmt.setString(6,accountno);
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when a top-level domain with this id belongs to the account. Both values are bound as
	 * strings.
	 */
	public boolean checkTopLevelDomain(String topleveldomainid, String accountno) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = 	" SELECT id FROM topleveldomain " + 
							"  where id=? and accountno=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1,topleveldomainid);
			stmt.setString(2, accountno);
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * Requires all three to line up: the top-level domain belongs to the account, and a domain
	 * with the given code hangs under it. A domain code from another top-level domain gives false.
	 */
	public boolean checkTopLevelDomain2(String topleveldomainid, String accountno, String domaincode) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = 	" SELECT t.id FROM topleveldomain t " ;
					sql +=  " inner join domain d on t.id=d.topleveldomainid ";
					sql +=  " where t.accountno=? ";
					sql +=  " and t.id=? ";
					sql +=	" and d.domaincode=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			// The binding order follows the where clause: the account number comes first, even
			// though it is the second method parameter.
			stmt.setString(1, accountno);
			stmt.setString(2,topleveldomainid);
			stmt.setString(3, domaincode);
			rst = stmt.executeQuery();
			
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}

	/**
	 * Checks only that the subdomain version belongs to the given domain code. No account number
	 * is involved, so it does not establish ownership by itself.
	 */
	public boolean checkSubdomainVersion(String subdomainversionid, String domaincode) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = 	" select sd.id " ;
					sql +=  " FROM subdomainversion sd " ;
					sql +=  " where " ;
					sql +=  " sd.id=? ";
					sql +=	" and sd.domaincode=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, subdomainversionid);
			stmt.setString(2, domaincode);
			rst = stmt.executeQuery();
			
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}

	/**
	 * Adds an ownership test to the two-argument form, by joining through domain to topleveldomain
	 * and matching its account number.
	 */
	public boolean checkSubdomainVersion(String subdomainversionid, String domaincode, String accountno) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			String sql = 	" select sd.id " ;
					sql +=  " FROM subdomainversion sd " ;
					sql += 	" inner join domain d on sd.domaincode = d.domaincode" ;
					sql += 	" inner join topleveldomain t on d.topleveldomainid = t.id" ;
					sql +=  " where sd.id=? ";
					sql +=	" and sd.domaincode=? ";
					sql +=	" and t.accountno=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, subdomainversionid);
			stmt.setString(2, domaincode);
			stmt.setString(3, accountno);
			rst = stmt.executeQuery();
			
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when the data catalog belongs to the account and is linked to the given subdomain
	 * version. All three values are converted with db.getIntegerDB. They are bound in where-clause
	 * order, which differs from the parameter order.
	 */
	public boolean checkSubDomainVersionDataCatalogAccount(String accountNo, String subDomainVersionId, String dataCataLogId)throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT s.datacatalogid, s.id, d.accountno " ;
			sql += "FROM subdomainversiondatacatalog s ";
			sql += "inner join datacatalog d on s.datacatalogid=d.id ";
			sql += " where d.accountno=? ";
			sql +=" and s.datacatalogid=? ";
			sql+= " and s.subdomainversionid=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1,db.getIntegerDB(accountNo) );
			stmt.setInt(2,db.getIntegerDB(dataCataLogId) );
			stmt.setInt(3,db.getIntegerDB(subDomainVersionId) );
			rst = stmt.executeQuery();
			
			String value = "";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when an accountrole row pairs this account with this member id. Both values are bound
	 * as ints converted by db.getIntegerDB.
	 */
	public boolean checkAccountRole(String accountNo, String accountRoleMemberID)throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT id FROM accountrole where accountno=? and accountrolememberid=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1,db.getIntegerDB(accountNo) );
			stmt.setInt(2, db.getIntegerDB(accountRoleMemberID));
			rst = stmt.executeQuery();
			
			String value = "";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * Not account-scoped. It passes only for a file type name whose row has runtimecustomization
	 * set, and names are compared exactly as stored.
	 */
	public boolean checkCustomFileType(String fileType)throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT jobfiletypename FROM jobfiletype ";
			sql += "where runtimecustomization = true and jobfiletypename=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fileType);
			rst = stmt.executeQuery();
			String value = "";
			
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when an otheraddress row with this id belongs to the account.
	 */
	public boolean checkOtherAddress(String id, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = " select id from otheraddress where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.setString(2, accountno);
			rst = stmt.executeQuery();
			String value = "";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when a contact with this contact number belongs to the account. This is the same query
	 * as note type 4 in checkNotePermission.
	 */
	public boolean checkContact(String contactno, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = "  select contactno from contact where contactno=? and accountno=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, contactno);
			stmt.setString(2, accountno);
			rst = stmt.executeQuery();
			String value = "";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	
	/**
	 * True when a datacatalog row with this id belongs to the account. Unlike
	 * checkSubDomainVersionDataCatalogAccount, both values are bound as strings here.
	 */
	public boolean checkDatacalog(String id, String accountno) throws Exception{
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try{
			con = DriverManager.getConnection(db.connectionString);
			String sql = "  SELECT id FROM datacatalog where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.setString(2, accountno);
			rst = stmt.executeQuery();
			String value = "";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}

	/**
	 * The subdomain version must belong to the account. Top-level domain id, domain code and
	 * version number each add a condition only when non-empty. Every bound value, domain code
	 * included, goes through db.getIntegerDB and setInt.
	 */
	public boolean checkSubdomainVersion(String subdomainversionid, String domaincode, String accountno, String topleveldomainid, String versionno) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String value = "";
			
			String sql="select s.id from subdomainversion s ";
			sql += " inner join domain d on s.domaincode = d.domaincode ";
			sql += " inner join topleveldomain t on d.topleveldomainid = t.id ";
			sql += " where s.id=? and t.accountno=? ";
			// For example, topleveldomainid "7", a blank domaincode and versionno "3" produce four
			// placeholders: s.id, accountno, d.topleveldomainid and s.versionno.
			if(!IsEmpty(topleveldomainid)){
				sql +=" and d.topleveldomainid =? ";
			}
			if(!IsEmpty(domaincode)){
				sql +=" and d.domaincode =? ";
			}
			if(!IsEmpty(versionno)){
				sql +=" and s.versionno =? ";
			}
				
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			
			// The same IsEmpty tests as above decide which values are bound, so p ends one past
			// the placeholder count. In the example that is 5.
			int p = 1;
			stmt.setInt(p++,db.getIntegerDB(subdomainversionid));
			stmt.setInt(p++, db.getIntegerDB(accountno));
			if(!IsEmpty(topleveldomainid)){
				stmt.setInt(p++,db.getIntegerDB(topleveldomainid) );
			}
			if(!IsEmpty(domaincode)){
				stmt.setInt(p++, db.getIntegerDB(domaincode));
			}
			if(!IsEmpty(versionno)){
				stmt.setInt(p++, db.getIntegerDB(versionno));
			}
			
			rst = stmt.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if(oResultValue != null) {
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length() >0) {
				bAuthorize = true;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}
	/**
	 * Same ownership test as checkProjectPermission, with an added rule: the project must have
	 * status code 1. A project in any other status gives false.
	 */
	public boolean checkDeleteProject(String projectno, String accountno) throws Exception {
		boolean bAuthorize = false;
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = " select projectno from project where projectno =? and accountno=? and projectstatuscode=1 ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, projectno);
			stmt.setString(2, accountno);
			rst = stmt.executeQuery();
			String value ="";
			if (rst.next()){
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null){
					value = String.valueOf(oResultValue);
				}
			}
			if(value.trim().length()>0){
				bAuthorize=true;
			}
		}catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
		return bAuthorize;
	}

}
