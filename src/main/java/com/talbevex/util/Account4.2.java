package com.talbevex.util;

import LSAccount.LSAccount_2;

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
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * db and application_ must be set before any method runs. With db null, Class.forName(db.driver)
 * fails before the try, so the error skips db.writeError.
 */
public class Account4 {

	DB db = null;
    ServletContext application_ = null;
 
    /**
     * Both id and accountNo must match, so an id from another account deletes nothing. The number
     * of rows deleted is not returned.
     */
    public void deleteOtherAddress(String id, String deleteBy, String accountNo) throws Exception{
        // The driver class is loaded before DriverManager.getConnection is asked for a connection.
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
             // Every failure inside the try, including binding and SQL errors, is handed to
             // db.writeError, and its result is thrown.
             throw db.writeError(e);
        }
        finally {
            // Closed in reverse order of opening, and null checks cover a failure before a
            // resource was created.
            if (stmt != null) stmt.close();
            if (con != null) con.close();
        }
     }
   
    public ArrayList<HashMap<String, Object>> getAccountUser() throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        Statement stmt = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        try {
        	con = DriverManager.getConnection( db.connectionString );
            stmt = con.createStatement();
            // The inner join leaves out users whose accountno has no account row.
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
                   // Keys are column labels, so aliases such as accountname appear under the
                   // alias. If two columns share a label, the later column overwrites the earlier
                   // one.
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
            // Each filter is appended only when IsEmpty is false. The binding below uses the same
            // tests in the same order, so the placeholder numbers stay in step.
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
            // The value is wrapped for a substring match, so "ann" is bound as "%ann%". Any % or _
            // typed by the caller also acts as a wildcard.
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
     * Exact match with =, not like. Any row gives a non-empty map and so true, and no row gives
     * false.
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
     * The row must match both id and accountNo, so an id that belongs to another account gives an
     * empty map. The left joins leave usercreate and userupdate null when createdby or updatedby
     * point at no user.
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
     * Same as the lookup above, but without the account check. An empty map means no user has this
     * id.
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
    
    public HashMap<String, Object> getAccountUserByUserLiferayId(String userLiferayId) throws Exception {
    	// With no version given, "3" is used, so the accounttype columns are left out.
    	return getAccountUserByUserLiferayId( userLiferayId, "3"); 
    }
    
    /**
     * Both arguments must be non-null, because equals is called on them. A null fails inside the
     * try and is thrown through db.writeError. Only the first matching row is returned, and an
     * empty map means no match.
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
           	// The at.* and customurl columns need the accounttype join added below under the same
           	// version "4" test. Adding one without the other breaks the query.
           	if (LSEActiveVersion.equals("4"))
        		sql += ", at.dashboardpath, a.customurl, a.isv3account ";
           	sql += " from accountuser u ";
            // When userLiferayId is "10196" the account join is a left outer join, so that user is
            // still returned with null account columns. Any other id needs a matching account row.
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
                // The placeholders must match the column list one to one: 39 here, then createdby
                // and updatedby after the two now() calls (41), plus defaultprojectno only for
                // version "4" (42).
                sql += ")  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
                sql += "?,?,?,?,?,?,";
                sql += "now(),?,now(),?";
                if (lseactiveversion != null && lseactiveversion.equals("4")) {
                	sql += ",?";
                }
                sql += ")";
                
                sql = db.prepareQuery(sql);
                int p = 1;
                // Each binding below follows the column order above. Adding or moving a column
                // means moving its setter to the same position, or every later value lands in the
                // wrong column.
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
                // The first eight flags store NULL when the key is absent. The can* flags and
                // simpletranslationmode below go through db.getBoolean instead and never call
                // setNull.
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
                // The same "createdby" value fills both createdby and updatedby, so a new row
                // starts with its creator as its last updater.
                stmt.setString(p++, db.getHashMapValue2(user, "createdby"));
                if (lseactiveversion != null && lseactiveversion.equals("4")) 
                	stmt.setString(p++, db.getHashMapValue2(user, "defaultprojectno"));

                String newuserid = "";
                int ret = stmt.executeUpdate();
                if (ret>-1)
                {
                	// newuserid stays "" when no generated key row comes back, and getInt then
                	// turns it into 0 for the role call.
                	ResultSet rs = stmt.getGeneratedKeys();
                	if (rs.next()) {
                		newuserid = String.valueOf(rs.getInt(1));
                	}
                }
                
                // role to assign to the new user
                int roleId = getInt(db.getHashMapValue2(user, "roleid"));
                
                LSAccount = new LSAccount_2(application_);
    			AtomicReference<Integer> errorNo = new AtomicReference<Integer>(1);
    			AtomicReference<String> errorText = new AtomicReference<String>("");
                
    			// This runs after the insert has already executed. newuserid is returned whatever
    			// is left in errorNo and errorText.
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
     * Returns 0 for null, "", values parseInt rejects, and overflow. For example, "12" gives 12,
     * while " 5", "abc" and "2147483648" all give 0.
     */
    public int getInt(Object obj) {
		try {
			if (obj == null) { return 0; }
			if (obj.equals("")) { return 0; }
			
			return (int) Integer.parseInt(obj.toString());
		}
		catch ( Exception ex)
		{
			return 0;
		}
	}

}
