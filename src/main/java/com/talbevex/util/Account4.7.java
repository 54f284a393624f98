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
import java.util.regex.Pattern;

public class Account4 {
	
	DB db = null;
	
	/**
	 * Only comma-separated identifiers (letters, digits, underscore, dot, backtick), each
	 * optionally followed by asc or desc, match. "ta.createddate desc, ta.id" passes; anything
	 * with spaces inside a name, quotes, parentheses or semicolons does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"^\\s*[\\w.`]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.`]+(\\s+(?i:asc|desc))?)*\\s*$");
	
	private static boolean isValidOrderBy(String orderBy) {
		return orderBy != null && ORDER_BY_PATTERN.matcher(orderBy).matches();
	}
	
	public void insertLoginHistory(String userid,String ipaddress, String loginDate) throws Exception {
		
		// Loads the JDBC driver class named by db.driver before DriverManager is asked for a
		// connection.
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

	public ArrayList<HashMap<String, Object>> getAccountType(String id, String name ) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		ResultSet  rst  = null;
		Statement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData= new ArrayList<HashMap<String, Object>>();
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			
			// "where 1=1" lets each filter start with "and". Null or empty filters are left out,
			// so with neither given every account type is returned.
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
			
			// Bound under the same conditions that appended the placeholders, so p always matches
			// the placeholder count.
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
		        		// Rows are keyed by column label, so a column alias becomes the key.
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

	public void insertTrialAccountRequest(HashMap<String, String> trialAccountRequest) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null; 
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "";
			
			// Twenty-five columns but twenty-four placeholders, because createddate takes now().
			// The setters below must follow this column order.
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
			
			// usemt is the only non-string column here and is bound as a boolean.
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
	
	
	public int getTrialAccountRequestFilterTotal(String status, String orderBy ) throws Exception {
		
		Class.forName(db.driver).newInstance();
		// Both range values are null, so no limit is added and every matching row is fetched just
		// to be counted; orderBy only changes the order.
		ArrayList<HashMap<String, Object>> rows = this.getTrialAccountRequestFilter(status, orderBy, null, null);				
				
		return rows.size();
	}
	
	public  ArrayList<HashMap<String, Object>> getTrialAccountRequestFilter(String status, String orderBy, String startRowIndex, String endRowIndex ) throws Exception {
		
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		ResultSet  rst  = null;
		Statement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData= new ArrayList<HashMap<String, Object>>();
				
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
						
			// The left join keeps requests with no matching updatedby; userupdate is then null.
			String sql = "select ta.*, u.username userupdate from trialaccountrequest ta ";
			
			sql+=" left outer join accountuser u on u.id=ta.updatedby ";
			
			sql+=" where 1=1 ";
			
			if (status!=null && !status.equals("")) {
				status=status.trim();
				
				String[] val = status.split(",");
				
				if (val != null) {
				
					if (val.length > 1) {
						int x=0;
						sql+=" and ta.status in (";
						// This loop and the binding loop below must skip exactly the same blank
						// entries, or the placeholder count and bound values diverge. For "a,,b",
						// split gives three entries, this writes "in (?, ?)", and the binding loop
						// sets 1 and 2.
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
						
			// Column names cannot be bound as parameters, so orderBy is concatenated only after it
			// matches ORDER_BY_PATTERN; any other value falls back to newest-first.
			if (!IsEmpty(orderBy) && isValidOrderBy(orderBy)) {
				sql+=" order by "+orderBy.trim();
			} else {
				sql+=" order by ta.createddate desc ";
			}
			
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)){
				// Both values go through Integer.parseInt, so only integers reach the SQL text; a
				// non-numeric value throws here, and the catch below passes it to writeError.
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
			
			// A single id uses "id=?"; a comma list becomes an "in" list with one placeholder per
			// non-blank entry.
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

	public void updateAccountAdminSetting(String accountNo, String altTrans, String isV3Account,String userid) throws Exception {
		// Passing null for billable, storageMeasurement and storageChargable leaves those columns
		// out of the update, so their stored values stay as they are.
		updateAccountAdminSetting(accountNo, altTrans, isV3Account,null,null,null, userid);
	}
	
	public void updateAccountAdminSetting(String accountNo, String altTrans, String isV3Account,String billable,String storageMeasurement,String storageChargable, String userid) throws Exception {
		Class.forName(db.driver).newInstance();
				
		Connection con = null;
		PreparedStatement stmt = null; 
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			// The account row and the domain flags are committed together; any failure rolls both
			// back in the catch.
			con.setAutoCommit(false);
			
			String sql = "";
			
			sql = "update account set alttrans=?, isv3account=? ";
			
			// Optional columns are appended only when a value is given, and bound below in the
			// same order: billable, storage measurement, charge status, then updatedby and
			// accountno last.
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
			// Closed here because stmt is reassigned below; finally only closes the second
			// statement.
			stmt.close();
			
			sql = "update domain set istld=? where topleveldomainid in (select id from topleveldomain where accountno=?); ";
			
			sql = db.prepareQuery(sql);
			 p=1;
			stmt = con.prepareStatement(sql.toString()); 
			// istld is written as 1 or 0 from the same isV3Account value used for the account row.
			stmt.setInt(p++, db.getBoolean(isV3Account) ? 1 : 0);
			stmt.setInt(p++, db.getIntegerDB(accountNo));
				
			stmt.executeUpdate();
			
			con.commit();
		}catch (Exception e) {
			Exception e1 = db.writeError(e);						
			// writeError runs before rollback; con is null only if the connection could not be
			// opened.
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
	
}
