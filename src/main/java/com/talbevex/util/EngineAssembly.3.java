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
 * Row maps returned by the query methods are keyed by column label; when two selected columns
 * share a label, the later one overwrites the earlier.
 */
public class EngineAssembly {
    
	private DB db = null;

	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(
			String id,
			String engineAssemblyId,
			String groupId,
			String groupName,
			String groupType) throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			// The sums and counts come from left joins, so a group with no files still returns one
			// row, with files = 0 and null sums.
			sCommandText += " select ed.*, sum(d.filesizek) filesizek, sum(d.rows) rows, count(d.id) files ";
			// accountfiles and sharedfiles split the group's files by whether the file's account
			// matches the assembly's account.
			sCommandText += " , (select count(df.id) from datagroupfilejoin df inner join datacatalog d on d.id=df.fileid ";
			sCommandText += " \twhere df.datagroupid=ed.id and d.accountno=e.accountno) accountfiles ";
			sCommandText += " , (select count(df.id) from datagroupfilejoin df inner join datacatalog d on d.id=df.fileid ";
			sCommandText += " \twhere df.datagroupid=ed.id and d.accountno<>e.accountno) sharedfiles ";
			sCommandText += " , u1.username usercreate, u2.username userupdate ";
			// ed.* also holds domaincode and versionno, so in the row map "domaincode" and
			// "versionno" hold the assembly's values; the group's own values are kept under
			// fdomaincode and fversionno.
			sCommandText += " , e.domaincode, e.versionno ";
			sCommandText += " , ed.domaincode fdomaincode, ed.versionno fversionno ";
			sCommandText += " from engineassemblydatagroups ed ";
			sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
			sCommandText += " left outer join datagroupfilejoin dj on dj.datagroupid=ed.id ";
			sCommandText += " left outer join datacatalog d on d.id=dj.fileid ";
			sCommandText += " left outer join accountuser u1 on u1.id=ed.createdby ";
			sCommandText += " left outer join accountuser u2 on u2.id=ed.updatedby ";
			sCommandText += " where 1=1 ";

			// Filters are appended in the same order as the bindings below; adding, removing or
			// reordering a condition here requires the same change there, or values shift into the
			// wrong placeholders.
			if (!IsEmpty(id)) {
				sCommandText += " and ed.id=?";
			}
			if (!IsEmpty(engineAssemblyId)) {
				sCommandText += " and ed.engineassemblyid=?";
			}
			if (!IsEmpty(groupId)) {
				sCommandText += " and ed.groupid=?";
			}
			if (!IsEmpty(groupName)) {
				sCommandText += " and ed.groupname like ?";
			}
			if (!IsEmpty(groupType)) {
				sCommandText += " and ed.grouptype=?";
			}

			// Grouping by ed.id collapses the one-row-per-file join back to one row per group.
			sCommandText += " group by ed.id ";
			sCommandText += " order by ed.engineassemblyid, grouptype, groupname";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(id)) {
				stmt.setInt(p++, db.getIntegerDB(id));
			}
			if (!IsEmpty(engineAssemblyId)) {
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
			}
			if (!IsEmpty(groupId)) {
				stmt.setString(p++, db.getValue2(groupId));
			}
			if (!IsEmpty(groupName)) {
				// Wrapped in % so the name matches anywhere in groupname, e.g. "news" matches
				// "Daily news feed".
				stmt.setString(p++, "%" + groupName + "%");
			}
			if (!IsEmpty(groupType)) {
				stmt.setInt(p++, db.getIntegerDB(groupType));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				// Each row becomes a map from column label to value; the order of insertion
				// decides which value survives a label clash.
				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Errors are passed through db.writeError and the exception it returns is thrown. A
			// failure in getConnection happens before the try and skips this.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Closed in reverse order of creation; each is null-checked because the failure may
			// come before it is assigned.
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroupsDomain(
			String accountNo,
			String domainCode,
			String versionNo) throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			// ed.* comes after e.domaincode, so where both tables carry domaincode the row map
			// keeps the group's value under that key.
			sCommandText += " select e.accountno, e.domaincode, ed.* ";
			sCommandText += " from engineassembly e ";
			sCommandText += " inner join engineassemblydatagroups ed on ed.engineassemblyid=e.id";
			sCommandText += " where 1=1 ";

			// Each supplied filter narrows the result; with all three empty, every group of every
			// assembly is returned.
			if (!IsEmpty(accountNo)) {
				sCommandText += " and e.accountno=?";
			}
			if (!IsEmpty(domainCode)) {
				sCommandText += " and e.domaincode=?";
			}
			if (!IsEmpty(versionNo)) {
				sCommandText += " and e.versionno=?";
			}

			sCommandText += " order by e.accountno, e.domaincode, ed.groupname";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(accountNo)) {
				stmt.setInt(p++, db.getIntegerDB(accountNo));
			}
			if (!IsEmpty(domainCode)) {
				stmt.setInt(p++, db.getIntegerDB(domainCode));
			}
			if (!IsEmpty(versionNo)) {
				stmt.setInt(p++, db.getIntegerDB(versionNo));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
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

	public ArrayList<HashMap<String, Object>> getDataGroupFiles(
			String engineAssemblyId) throws Exception {
        
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select dj.*, d.filename,d.filepath, d.filesizek, d.rows, d.sourcewords, d.targetwords, d.comment, ";
			sCommandText += " d.sourcelanguageabbreviation, d.sourcelanguagevariant, ";
			sCommandText += " d.targetlanguageabbreviation, d.targetlanguagevariant, ";
			// The tag join multiplies rows per file; GROUP_CONCAT folds them back into one
			// comma-separated string, null when the file has no tags.
			sCommandText += " GROUP_CONCAT(dt.tag SEPARATOR ', ') tags, ";
			sCommandText += " d.processdatastatus, d.datacatalogstatuscode, d.datacatalogfiletypecode, ";
			sCommandText += " eg.groupname, eg.groupid ";
			sCommandText += " from datagroupfilejoin dj ";
			sCommandText += " inner join datacatalog d on d.id=dj.fileid ";
			sCommandText += " inner join engineassemblydatagroups eg on eg.id=dj.datagroupid ";
			sCommandText += " inner join engineassembly e on e.id=eg.engineassemblyid ";
			sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sCommandText += " where 1=1 ";
			sCommandText += " and e.id=?";
			// Grouping by fileid means a file joined to several groups of this assembly appears
			// once.
			sCommandText += " group by dj.fileid";
			sCommandText += " order by dj.datagroupid, d.filename";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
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
	
	
	public ArrayList<HashMap<String, Object>> getDataGroupFiles(
			String dataGroupId,
			String fileId) throws Exception {
        
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select dj.*, d.filename, d.filesizek, d.rows, d.sourcewords, d.targetwords, d.comment, ";
			sCommandText += " d.sourcelanguageabbreviation, d.sourcelanguagevariant, ";
			sCommandText += " d.targetlanguageabbreviation, d.targetlanguagevariant, ";
			sCommandText += " GROUP_CONCAT(dt.tag SEPARATOR ', ') tags, ";
			sCommandText += " d.processdatastatus, d.datacatalogstatuscode, d.datacatalogfiletypecode ";
			sCommandText += " from datagroupfilejoin dj ";
			sCommandText += " inner join datacatalog d on d.id=dj.fileid ";
			sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sCommandText += " where 1=1 ";
			// With both ids empty, no filter is added and every file in every group is returned.
			if (!IsEmpty(dataGroupId)) {
				sCommandText += " and dj.datagroupid=?";
			}
			if (!IsEmpty(fileId)) {
				sCommandText += " and dj.fileid=?";
			}
			sCommandText += " group by dj.fileid";
			sCommandText += " order by dj.datagroupid, d.filename";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(dataGroupId)) {
				stmt.setInt(p++, db.getIntegerDB(dataGroupId));
			}
			if (!IsEmpty(fileId)) {
				stmt.setInt(p++, db.getIntegerDB(fileId));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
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
	 * Passes null for domain code, version and foundation, so those columns are left out of the
	 * insert.
	 */
	public int insertEngineAssemblyDataGroups(
			String engineAssemblyId,
			String groupName,
			String groupId,
			String groupDescription,
			String groupType,
			String userId) throws Exception {
		return insertEngineAssemblyDataGroups(
				engineAssemblyId,
				groupName,
				groupId,
				groupDescription,
				groupType,
				null, null, null,
				userId);
	}
	
	public int insertEngineAssemblyDataGroups(
		String engineAssemblyId,
		String groupName,
		String groupId,
		String groupDescription,
		String groupType,
		String domainCode,
		String versionNo,
		String foundation,
		String userId) throws Exception {
		// Loads the JDBC driver class before a connection is requested.
		Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        int id = -1;
        
        try{

    	    con = DriverManager.getConnection(db.connectionString);
    		DriverManager.setLoginTimeout(db.connectionTimeout);
        	String sql = "";
        	sql = "insert into engineassemblydatagroups (engineassemblyid, groupname, groupid, groupdescription, grouptype";
				// Optional columns are added only when a value is given. The column list, the
				// placeholder list and the bindings below use the same three checks in the same
				// order, and must be kept in step.
				if (!IsEmpty(domainCode))
					sql += ", domaincode";
				if (!IsEmpty(versionNo))
					sql += ", versionno";
				if (!IsEmpty(foundation))
					sql += ", foundation";
				sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (?";
				sql += ",?";
				sql += ",?";
				sql += ",?";
				sql += ",?";
				if (!IsEmpty(domainCode))
					sql += ",?";
				if (!IsEmpty(versionNo))
					sql += ",?";
				if (!IsEmpty(foundation))
					sql += ",?";
				// Creation and update dates are both set by the database clock; the user id is
				// bound to both createdby and updatedby.
				sql += ",now()";
				sql += ",?";
				sql += ",now()";
				sql += ",?";
			sql += " ) ";

			int p = 1;
			sql = db.prepareQuery(sql);
		    stmt = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS); 
			stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
			stmt.setString(p++, groupName);
			stmt.setString(p++, groupId);
			stmt.setString(p++, groupDescription);
			stmt.setInt(p++, db.getIntegerDB(groupType));
				if (!IsEmpty(domainCode))
					stmt.setInt(p++, db.getIntegerDB(domainCode));
				if (!IsEmpty(versionNo))
					stmt.setInt(p++, db.getIntegerDB(versionNo));
				if (!IsEmpty(foundation))
					stmt.setBoolean(p++, db.getBoolean(foundation));
			stmt.setInt(p++, db.getIntegerDB(userId));
			stmt.setInt(p++, db.getIntegerDB(userId));

			int out = stmt.executeUpdate();
			// id stays -1 when no generated key is returned.
			if (out > -1)
			{
				ResultSet rs = stmt.getGeneratedKeys();
			    if(rs.next()) {
			        id = rs.getInt(1);
			    }
			}
        } catch (Exception e) {
             Exception e1 = db.writeError(e);
             throw e1;
        }finally{
	        if (stmt != null) stmt.close();
	        if (con != null) con.close();
        }    
        
        return id;		
	}
	
	/**
	 * Copies the file links of the merged group into the main group, keeping each link's phrase
	 * and language-model multipliers.
	 */
	public int mergeEngineAssemblyDataGroupFile(
			String mainId,
			String mergeIds) throws Exception {
		Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        int id = -1;
        
        try{

    	    con = DriverManager.getConnection(db.connectionString);
    		DriverManager.setLoginTimeout(db.connectionTimeout);
        	String sql = "";
        	// The source rows are left in place, so files are linked to both groups afterwards.
        	sql += "insert into datagroupfilejoin (datagroupid, fileid, phrasemultiplier, languagemodelmultiplier) ";
        	sql += " select ?, fileid, phrasemultiplier, languagemodelmultiplier from datagroupfilejoin where datagroupid in (?)";

			sql = db.prepareQuery(sql);
		    stmt = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS); 
			stmt.setInt(1, db.getIntegerDB(mainId));
			stmt.setInt(2, db.getIntegerDB(mergeIds));

			int ret = stmt.executeUpdate();
			// update main engineassemblydatagroups.lastchangedate
			if (ret > -1)
				updateEngineAssemblyDataGroupLastChangeDate(mainId);
        } catch (Exception e) {
             Exception e1 = db.writeError(e);
             throw e1;
        }finally{
	        if (stmt != null) stmt.close();
	        if (con != null) con.close();
        }    
        
        return id;		
	}


}
