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

/**
 * Data access for accountuser and contact rows. Each method opens its own connection and closes it
 * in finally. The db field starts null and every method reads it first, so it must be assigned
 * before any call.
 */
public class Account4 {
	DB db = null;
	
	/**
	 * Updates one accountuser row matched by id and accountno. Optional fields left empty keep
	 * their stored values, while the always-listed fields are overwritten with whatever the map
	 * holds.
	 */
	public void updateAccountUser(HashMap<String, String> oUser) throws Exception{
		// Loads the JDBC driver class named by db before connecting.
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		PreparedStatement pstmt = null;
		
		try {
			
			cn = DriverManager.getConnection(db.connectionString);
			
			String sqlstr = "";
			sqlstr = "update accountuser set updateddate=now() ";
			sqlstr += ",updatedby=? ";
			// Each optional SET column below is added under a test that is repeated in the same
			// order in the binding pass. Adding, removing or reordering one here without the same
			// change there shifts every later parameter index.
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
			// Unlike its neighbours, this column is skipped only when the value is the literal
			// string "null"; an empty value is still written.
			if (!getHashMapValue(oUser, "alloweddomaincodes").equals("null")) sqlstr += ",alloweddomaincodes=? ";
			if (!IsEmpty(getHashMapValue(oUser, "simpletranslationmode"))) sqlstr += ",simpletranslationmode=? ";
			// This column takes the database clock and has no placeholder, so the binding pass has
			// no matching setString for it.
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosdate"))) sqlstr += ",agreedtotosdate=now()";
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosversion"))) sqlstr += ",agreedtotosversion=? ";
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosip"))) sqlstr += ",agreedtotosip=? ";
			
			String lseactiveversion = getHashMapValue(oUser, "lseactiveversion");
			// Only version "4" adds defaultprojectno; the same check is repeated when binding.
			if (lseactiveversion != null && lseactiveversion.equals("4")){
				sqlstr += ",defaultprojectno=? ";
			}
			
			sqlstr += " where id=? and accountno=?";
			sqlstr = db.prepareQuery(sqlstr);
			pstmt = cn.prepareStatement(sqlstr);
			
			// Parameter index, advanced once per placeholder in SQL order.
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
			
			// A present flag whose parsed value is null is written as SQL NULL of type BIT rather
			// than as false.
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
			
			// These flags bind the parsed value directly, with no NULL branch like the ones above.
			if (!IsEmpty(getHashMapValue(oUser, "cantranslate"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "cantranslate"));
			if (!IsEmpty(getHashMapValue(oUser, "canviewqueue"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canviewqueue"));
			if (!IsEmpty(getHashMapValue(oUser, "canmanageprojects"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canmanageprojects"));
			if (!IsEmpty(getHashMapValue(oUser, "canmanagerules"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "canmanagerules"));
			// Must use the same "null" string test as the SET clause so the placeholder count
			// stays in step.
			if (!getHashMapValue(oUser, "alloweddomaincodes").equals("null")) pstmt.setString(i++, db.getHashMapValue2(oUser, "alloweddomaincodes"));
			if (!IsEmpty(getHashMapValue(oUser, "simpletranslationmode"))) pstmt.setBoolean(i++, db.getHashMapValue3(oUser, "simpletranslationmode"));
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosversion"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosversion"));
			if (!IsEmpty(getHashMapValue(oUser, "agreedtotosip"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "agreedtotosip"));
			
			if (lseactiveversion != null && lseactiveversion.equals("4")){
				pstmt.setString(i++, db.getHashMapValue2(oUser, "defaultprojectno"));
			}		
			
			// The WHERE values come last because their placeholders close the statement.
			pstmt.setString(i++, db.getHashMapValue2(oUser, "id"));	
			// When accountno is given it is bound twice, once for the SET column and once here for
			// the WHERE clause.
			if (!IsEmpty(getHashMapValue(oUser, "accountno"))) pstmt.setString(i++, db.getHashMapValue2(oUser, "accountno"));
			
			pstmt.executeUpdate();
		} catch (Exception e) {
			// Every failure is passed to db.writeError, and the exception it returns is what the
			// caller sees.
			Exception ex = db.writeError(e);
			throw ex;
		}  finally {
			if (pstmt != null) pstmt.close();     
			if (cn != null) cn.close();
		}
	}
	
	/**
	 * Records terms acceptance. All six placeholders are always bound, and the acceptance date
	 * comes from the database clock.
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
		
		Class.forName(db.driver).newInstance();
		Connection cn = null;
		Statement stmt = null;
		
		PreparedStatement rsStatement = null;
		
		try {
			
			cn = DriverManager.getConnection(db.connectionString);
			stmt = cn.createStatement();
			
			String sqlstr = "";
			// The row is kept. Matching on accountno as well means an id from another account
			// updates nothing.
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
	 * Returns one map per contact with status 1 in the account, keyed by column label. The list is
	 * empty when none match.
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
					// If two columns share a label, the later one overwrites the earlier one in
					// the map.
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
	 * Returns the first row for the contact number, or an empty map when there is none.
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
			// The join aliases usercreate and userupdate become keys in the returned map.
			sqlstr = "select c.*, u1.username usercreate, u2.username userupdate from contact c left outer join accountuser u1 on u1.id=c.createdby left outer join accountuser u2 on u2.id=c.createdby where ";
			sqlstr += "c.contactno=? ";
			sqlstr = db.prepareQuery(sqlstr);
			rsStatement = cn.prepareStatement(sqlstr);
			rsStatement.setString(1, contactno);
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();;
			
			// Only the first row is read; any further matches are ignored.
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
	
}
