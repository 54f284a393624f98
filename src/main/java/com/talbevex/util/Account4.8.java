package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads and writes account user settings and the account key ring. Each method opens its own
 * connection from db and closes it before returning.
 */
public class Account4 {

	DB db = null;
	
	/**
	 * Only arguments that are non-empty change their column. updatedby and updateddate are always
	 * set. The row is matched on both id and accountNo.
	 */
	public void updateAccountUserPermissions(String id, String isAccountAdmin, String isProjectAdmin, String isTranslate, String isNonTranslation, String apiAccessPermission, String webAccessPermission, String nonBillable, String canTranslate, String canViewQueue
																		,String canManageProjects,String canManageRules, String allowedDomainCodes, String allowedIndustryDomainCodes, String simpleTranslationMode, String userId, String accountNo) throws Exception {
		// Loads the driver class named by db so DriverManager can open a connection from
		// db.connectionString.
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
				// Only the literal text "null" leaves this column out. An empty string still
				// writes it, so this argument must not be a null reference.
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
				// updatedby is always the first placeholder, ahead of every optional column.
				stmt.setString(p++, userId);
				// Each value below is bound in exactly the order its column was added above,
				// guarded by the same test. If only isAccountAdmin and canTranslate are non-empty,
				// the slots are updatedby 1, isaccountadmin 2, cantranslate 3, id 4 and accountno
				// 5.
				if (!IsEmpty(isAccountAdmin)) {
					Boolean isaccountadmin = db.getBoolean(isAccountAdmin);
					// An unparseable flag is written as SQL NULL rather than false.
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
				// These flags have no null branch like the ones above, so the parsed value is
				// unboxed and must not be null.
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

				// id and accountNo fill the two WHERE placeholders, so they are always bound last.
				stmt.setString(p++, id);
				stmt.setString(p++, accountNo);
			stmt.executeUpdate();
		} catch (Exception e) {
			// The exception handed back by db.writeError is the one rethrown to the caller.
			e = db.writeError(e);
			throw e;	
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}
	}

	/**
	 * Empty arguments leave their default unchanged. The row is matched on id and accountNo.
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
				// This column comes last in the SET list, so it is bound after defaultProjectNo
				// even though its argument comes earlier in the signature.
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

			// "1=1" lets each optional filter be appended with " and". With every filter empty,
			// all rows of the table are returned.
			String sql = "select * from accountkeyring where 1=1 ";
			if (!IsEmpty(accountno))	sql += " and accountno=?";
			// key and value are quoted with backticks because they are used as column names.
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
					// Rows are keyed by column label, so an alias in the select list would become
					// the map key.
					oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
				}
				alData.add(oRow);
			}
			// An empty list, not null, is returned when nothing matches.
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

	public String insertAccountKeyRing(String accountNo, String key, String value, String comment, String userid) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			String sql = "";
			con = DriverManager.getConnection(db.connectionString);
			
			// The creation and update fields both start as the same caller and the same time.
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
					// Returns the generated id as text, or "" when the driver returns no key.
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

	public void updateAccountKeyRing(String id, String accountNo, String key, String value, String comment, String userid) throws Exception {
		   Class.forName(db.driver).newInstance(); 
		   Connection con = null;
		   PreparedStatement stmt = null;
		    try {
		       String sql				= "";
		       con						= DriverManager.getConnection(db.connectionString);

				   // The no-op "id=id" lets every following assignment start with a comma.
				   sql += " update accountkeyring set id=id ";
				         sql += ", `value`=? ";
						 sql += ", comment=? ";
						 sql += ", updateddate=now() ";
						 sql += ", updatedby=? ";
				   // A row changes only when id, account and key all match, so this method cannot
				   // move an entry to another key or account.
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

	public void deleteAccountKeyRing(String id, String accountNo, String key) throws Exception {

 	    Class.forName(db.driver).newInstance();
 	   Connection con = null;
 	    Statement stmt = null;
 	   
 	    try {
 	   	con = DriverManager.getConnection(db.connectionString);
 	   	stmt = con.createStatement();
 	   	String sql = "";
 	   	// Deletes only when id, account and key all match, so a wrong key deletes nothing.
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
