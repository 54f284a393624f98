package com.talbevex.util;

import com.talbevex.info.DB;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data-access methods that each open their own connection, run one prepared query and return every
 * row as a map from column label to value. No rows gives an empty list.
 */
public class Project4 {
	private DB db = null;

	public ArrayList<HashMap<String, Object>> getSubDomainVersionType(String code, String name, String desc) throws Exception {
		// Loads the JDBC driver class named in db so DriverManager can resolve connectionString.
		// This runs before the try, so a driver failure is thrown without going through
		// writeError.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// The "where 1=1" lets every optional filter be appended with a leading "and", whether
			// or not an earlier filter was added. With all three filters empty, the whole table is
			// returned, ordered by name.
			String sql = "SELECT * FROM subdomainversiontype where 1=1 ";
			if(!IsEmpty(code)){
				sql += " and subdomainversiontypecode=? ";
			}
			if(!IsEmpty(name)){
				sql += " and subdomainversiontypename=? ";
			}
			if(!IsEmpty(desc)){
				sql += " and subdomainversiontypedesc=? ";
			}
			sql += " order by subdomainversiontypename ";
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Parameters must be bound in the same order and under the same conditions as the
			// clauses above. With only name and desc set, name binds at index 1 and desc at index
			// 2.
			int p = 1; // ParameterIndex
			if(!IsEmpty(code)){
				rsStatement.setString(p++, db.getValue2(code));
			}
			if(!IsEmpty(name)){
				rsStatement.setString(p++, db.getValue2(name));
			}
			if(!IsEmpty(desc)){
				rsStatement.setString(p++, db.getValue2(desc));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				// JDBC columns are 1-based. Map keys are column labels, so two columns with the
				// same label keep only the later column's value.
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			// Every failure inside the try is passed to db.writeError, and whatever it returns is
			// thrown in place of the original.
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			// Closing runs in the reverse order of opening: result set, then statement, then
			// connection.
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	
	public ArrayList<HashMap<String, Object>> getDataCatalogFileType(String code, String name, String desc) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// t1 is the parent type and t2 the child. The parent columns are aliased to parentcode
			// and parentname so they get their own keys and do not overwrite t2's code and name in
			// the row map.
			String sql = "SELECT t1.datacatalogfiletypecode parentcode, t1.datacatalogfiletypename parentname, t2.* ";
			sql += "FROM datacatalogfiletype t1 ";
			// The inner join returns only types that have a parent. A type with no parent appears
			// only as parentcode and parentname on its children's rows.
			sql += "inner join datacatalogfiletype t2 on t2.parentdatacatalogfiletypecode=t1.datacatalogfiletypecode ";
			sql += "where 1=1 ";
			// These filters apply to the child row t2, not to the parent.
			if(!IsEmpty(code)){
				sql += " and t2.datacatalogfiletypecode=? ";
			}
			if(!IsEmpty(name)){
				sql += " and t2.datacatalogfiletypename=? ";
			}
			if(!IsEmpty(desc)){
				sql += " and t2.datacatalogfiletypedesc=? ";
			}
			// Rows are grouped by parent code, then ordered by child code within each parent.
			sql += " order by t1.datacatalogfiletypecode, t2.datacatalogfiletypecode ";
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			if(!IsEmpty(code)){
				rsStatement.setString(p++, db.getValue2(code));
			}
			if(!IsEmpty(name)){
				rsStatement.setString(p++, db.getValue2(name));
			}
			if(!IsEmpty(desc)){
				rsStatement.setString(p++, db.getValue2(desc));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getProcessScriptDataCatalog(String processScriptId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// ps.description is aliased to scriptdescription so it has its own key in the row map.
			String sql = "SELECT distinct pd.*, ps.scriptname, ps.description scriptdescription ";
			sql += " FROM processscriptdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.processscriptid ";
			// Joining dt keeps only pd rows whose file type is the parent of at least one other
			// type. It yields one row per child type, and distinct collapses those back to one row
			// each.
			sql += " inner join datacatalogfiletype dt on dt.parentdatacatalogfiletypecode=pd.datacatalogfiletypecode ";
			sql += " where 1=1 ";
			if(!IsEmpty(processScriptId)){
				sql += " and pd.processscriptid=? ";
			}
			if(!IsEmpty(dataCatalogFileTypeCode)){
				sql += " and pd.datacatalogfiletypecode=? ";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			if(!IsEmpty(processScriptId)){
				rsStatement.setString(p++, db.getValue2(processScriptId));
			}
			if(!IsEmpty(dataCatalogFileTypeCode)){
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	/**
	 * 
	 * @param linkType 1 process script, 2 process tool, empty for both
	 * @param linkId id of the linked process script or process tool
	 * @param dataCatalogFileTypeCode data catalog file type code filter
	 */
	public ArrayList<HashMap<String, Object>> getProcessDataCatalog(String linkType, String linkId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			// An empty linkType runs both the script and tool selects joined by union. "1" keeps
			// only the script select and "2" only the tool select.
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("1"))){
				// pd.* and df.* both carry datacatalogfiletypecode. The join makes the two values
				// equal, so it does not matter which one the map key keeps.
				sql += " SELECT distinct pd.*, ps.scriptname processname, ps.description processdescription , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				if(!IsEmpty(linkId)){
					sql += " and pd.linkid=? ";
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and pd.datacatalogfiletypecode=? ";
				}
			}
			if(IsEmpty(linkType)){
				// The union needs both selects to yield the same columns in the same order. It
				// also drops rows that are identical across the two selects.
				sql += " union ";
			}
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("2"))){
				sql += " SELECT distinct pd.*, pt.name processname, pt.description processdescription  , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";		
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				if(!IsEmpty(linkId)){
					sql += " and pd.processscriptid=? ";
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and pd.datacatalogfiletypecode=? ";
				}
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			// Binding repeats the branch conditions above exactly. With both branches and both
			// filters set, the script select takes indexes 1 and 2 and the tool select takes 3 and
			// 4.
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("1"))){
				if(!IsEmpty(linkId)){
					rsStatement.setString(p++, db.getValue2(linkId));
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
			}
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("2"))){
				if(!IsEmpty(linkId)){
					rsStatement.setString(p++, db.getValue2(linkId));
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId) throws Exception {
		// Passing an empty accountno leaves out the account filter.
		return getDataCatalogById(dataCatalogId, "");
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId, String accountno) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id=? ";
			// An empty accountno skips the account filter. A null accountno fails here, inside the
			// try, so it goes through writeError.
			if(accountno.length()>0){
				sql += " and accountno=?";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// dataCatalogId and a non-empty accountno must be decimal integers. Otherwise
			// Integer.parseInt throws NumberFormatException, which goes through writeError.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			if(accountno.length()>0){
				rsStatement.setInt(2, Integer.parseInt(accountno));
				
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogChild(String parentId, String tailfilename) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where derivativeparentid=? ";
			// An empty tailfilename returns every child of parentId.
			if(tailfilename.length()>0){
				sql += " and filename like ?";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, Integer.parseInt(parentId));
			if(tailfilename.length()>0){
				// The leading % makes this an ends-with match, so ".xml" becomes "%.xml". Any % or
				// _ inside tailfilename also acts as a wildcard.
				rsStatement.setString(2, "%"+tailfilename);
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogByDataCatalogId(String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM subdomainversiondatacatalog ";
			sql += " where datacatalogid=? ";
			
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// A non-numeric dataCatalogId throws NumberFormatException here, inside the try.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
	
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String[] aryDataCatalogId, String accountno) throws Exception {
		String strDataCatalogIds = "";
		if(aryDataCatalogId != null && aryDataCatalogId.length > 0){
			for(int i = 0; i < aryDataCatalogId.length; i++){
				if(i > 0){
					strDataCatalogIds += ",";
				}
				// This quoted list only serves the emptiness test below; the query itself binds
				// each id through a placeholder.
				strDataCatalogIds += "'" + aryDataCatalogId[i] + "'";
			}
		}
		boolean bPass = false;
		
		// A null or zero-length array throws before any connection is opened, and this exception
		// does not pass through writeError. An array holding only empty strings still passes this
		// test.
		if(strDataCatalogIds.isEmpty()){
			throw new InvalidParameterException("aryDataCatatlogId can not be NULL or Empty Array.");
		}
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id in (";
			// one placeholder per id
			String sValueList = "";
			for(int i = 0; i < aryDataCatalogId.length; i++){
				sValueList += "?,";
			}
			// Drops the trailing comma, so three ids give "?,?,?".
			sValueList = sValueList.substring(0, sValueList.length() - 1);
			sql += sValueList + ")";
			sql += " and accountno=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			for(int i = 0; i < aryDataCatalogId.length; i++){
				// Each id binds in array order, starting at index 1.
				rsStatement.setInt(p++, db.getIntegerDB(aryDataCatalogId[i]));
			}
			// The account number always binds after the ids, so with three ids it is index 4. Here
			// it is required and must parse as an integer, unlike in the single-id overload.
			rsStatement.setInt(p++, Integer.parseInt(accountno));
			
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = x;
			if(!bPass){ ex = db.writeError(x); }
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	/**
	 * Counts the data catalog rows that match the given filters.
	 */
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception {
		// Passes null domain filters and isManagement false.
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, 
				createdBy, createdDateFrom, createdDateTo, tags, null, null, false);
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement) throws Exception {
		// Passes null domain filters and keeps the caller's isManagement.
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, 
				createdBy, createdDateFrom, createdDateTo, tags, null, null, isManagement);
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName) throws Exception	{
		// Counts by fetching every matching row and taking the list size, so the cost grows with
		// the number of matches. No rows gives 0.
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, 
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, false);
		if(list != null && list.size() > 0){
			return list.size();
		} else {
			return 0;
		}
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, boolean isManagement) throws Exception	{
		// Same count as above, but passes the caller's isManagement through.
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, 
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, isManagement);
		if(list != null && list.size() > 0){
			return list.size();
		} else {
			return 0;
		}
	}
	
}
