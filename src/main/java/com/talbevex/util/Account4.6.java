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
 * Each method opens its own connection, runs one statement, and closes what it opened before
 * returning. Results come back as one map per row, keyed by column label.
 */
public class Account4{
	/**
	 * Every method reads this field before doing anything else, so it must be assigned before the
	 * first call; while it is null, each call fails with a NullPointerException.
	 */
	DB db = null;
	
	//USERTYPES*************************************************************************************
	public ArrayList<HashMap<String,Object>> getUserType(String accountTypeId, String id, String name) throws Exception{

	    Connection connection = null;
	    ResultSet resultSet = null;
	    Statement oStmt = null;
	    PreparedStatement rsStatement;
	    HashMap<String,Object> oRow;
	    ResultSetMetaData oMeta;
	    ArrayList<HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
		
		// This runs outside the try, so a failure to load the driver is thrown as is and does not
		// go through db.writeError.
		Class.forName(db.driver).newInstance();
	    try
	    {
	    	connection = DriverManager.getConnection(db.connectionString);
	    	oStmt = connection.createStatement();
	    	String sql = "";
	    	
	    	// The inner join drops user types with no account-type link. Because of distinct, a
	    	// user type repeats only when it has different defaultroleid values across its links.
	    	sql += " select distinct u.*, au.defaultroleid from usertypes u ";
	    	sql += " inner join accounttypeusertypejoin au on au.usertypeid=u.id ";
	    	// The always-true condition lets every optional filter below start with "and",
	    	// whichever ones are present.
	    	sql += " where 1=1 ";
	    	if(!IsEmpty(accountTypeId))
	    		sql += " and au.accounttypeid=? ";
	    	if(!IsEmpty(id))
	    		sql += " and u.id=? ";
	    	if(!IsEmpty(name))
	    		sql += " and u.usertypename=? ";
	            
	    	// This runs after every clause is appended, so the text it returns is the statement
	    	// that gets prepared.
	    	sql=db.prepareQuery(sql);
	        rsStatement = connection.prepareStatement(sql.toString());
	        
	        // Bindings must follow the same IsEmpty tests, in the same order, as the clauses
	        // above, so each value lands on its own placeholder. For example, with only id and
	        // name given, id binds to 1 and name binds to 2.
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
				// Keys are column labels. If two columns share a label, the later column
				// overwrites the earlier one in the map.
				for(int i=1; i<=columns;++i) oRow.put(oMeta.getColumnLabel(i),resultSet.getObject(i));
				alData.add(oRow);
			}
	             
			return alData;
	    }
	    catch(Exception ex)
	    {
			// The exception returned by db.writeError is the one thrown to the caller, in place of
			// the original.
			Exception err = db.writeError(ex);
			throw err;
	    }
		finally {
			// Resources close in reverse order of opening. Any that never opened are still null
			// and are skipped.
			if (resultSet != null) resultSet.close();
			if (oStmt != null) oStmt.close();
			if (connection != null) connection.close();
		}
	}

	//USERSTATUSES*************************************************************************************
	public ArrayList<HashMap<String,Object>> getAccountUserStatus(String code, String name) throws Exception{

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

	            // A null or "" argument means "no filter on this column". Passing both as null or
	            // "" returns the whole table.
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
		    	// An empty ids string skips the query and connection entirely, and the call
		    	// returns an empty list from the final return. A null ids throws here, and that
		    	// exception goes through db.writeError.
		    	if(ids.length() > 0){
					connection = DriverManager.getConnection(db.connectionString);
					oStmt = connection.createStatement();
					String sql = "";
					sql += "select r.*, rc.name categoryname from report r ";
					sql += " inner join reportcategory rc on rc.id=r.categoryid";
					sql += " where r.disabled=0 ";
					
					// One placeholder is added per comma-separated entry. For example, "3,7" gives
					// "in (?,?)", with 3 bound to 1 and 7 bound to 2. Entries are bound as strings
					// exactly as split, with no trimming.
					String[] idlist = ids.split(",");
					sql += " and r.id in (";
					for(int i=0; i<idlist.length; i++){
						sql += (i>0?",":"") + "?";
					}
					sql += ")";
					
					// Rows are grouped by category id, then sorted by report name within each
					// group.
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
	    // This is reached only when ids is empty. In that case finally found nothing open, because
	    // nothing was opened.
	    return alData;
	}
		
		//REPORTLINK*************************************************************************************
		public ArrayList<HashMap<String,Object>> getReportsByLink(String link) throws Exception{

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
		            // Only the single value given is matched, and a null link is bound as is.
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
				// The disabled filter sits in the join condition, not a where clause. That way a
				// category with no enabled tools still yields one row, with null tool columns,
				// instead of disappearing.
				sql += " left outer join tool t on t.categoryid=tc.id ";
				sql += " and (t.disabled is null or t.disabled=0) ";
				// Sorting is by category name, not category id, so categories that share a name
				// are merged in order.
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
		    	// The id is bound as an integer and disabled as a boolean, after conversion by
		    	// db.getIntegerDB and db.getBoolean. The IsEmpty tests here and at binding must
		    	// stay identical.
		    	if(!IsEmpty(id))
		    		sql += " and id=? ";
		    	if(!IsEmpty(disabled))
		    		sql += " and disabled=? ";
		    	// Rows come back in seq order, whichever filters are applied.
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
		
		public void insertGoogleAPIKey(String accountNo, String googleAPIKey, String userId)throws Exception{
			Connection connection = null;
			Statement oStmt = null;

			Class.forName(db.driver).newInstance();
			try
		    {
				connection = DriverManager.getConnection(db.connectionString);
				oStmt = connection.createStatement();

				String sql="";
				// The creation and update timestamps both come from the database clock via now().
				// The same userId is recorded as both creator and last updater.
				sql="insert into googleapikeys (accountno, googleapikey, createddate, createdby, updateddate, updatedby) "+
						" values (?, ?, now(),?, now(),?)";

				sql=db.prepareQuery(sql);

		    	PreparedStatement st = connection.prepareStatement(sql);

		    	// Parameter order matches the column list: account number, key, creator, updater.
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
		
		public void deleteGoogleAPIKeys(String accountNo, String[] keys)throws Exception{
			Connection connection = null;
			PreparedStatement oStmt = null;

			Class.forName(db.driver).newInstance();
			try
		    {
				connection = DriverManager.getConnection(db.connectionString);
				String sql="";
				sql += "delete from googleapikeys where accountno=? ";
				// When keys is null or empty, no key clause is added, and every key row for the
				// account is deleted. For example, keys {"a","b"} gives "and googleapikey in
				// (?,?)".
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
						// For example, with two keys the first binds to 2 and the second binds to
						// 3.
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
				// Only the prepared statement and the connection are opened here, so nothing else
				// needs closing.
				if (oStmt != null) oStmt.close();
				if (connection != null) connection.close();
			}
		}
		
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
		    	
		    	// The account-number lookup is bound as a single string parameter. No rows gives
		    	// an empty list.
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
		// This returns "" when no account row matches. Only the first row's shortname is used,
		// even if more rows match.
		String accountName ="";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow= new HashMap<String,Object>();
		try{
			// Empty strings are passed for the other filters.
			alData = getAccount(accountno, "", "", "");
			if(alData!=null && alData.size() > 0){
				oRow = alData.get(0);
				// A null shortname makes toString throw. That exception is handled by the catch
				// below like any other failure.
				accountName = oRow.get("shortname").toString();
			}
			return accountName;
		}
		catch (Exception e) {
			// Failures from getAccount also land here, so they pass through db.writeError as well.
			Exception err = db.writeError(e);
			throw err;
		}
	}
}
