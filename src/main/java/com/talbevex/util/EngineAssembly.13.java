package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only queries over the template engine assembly, engine assembly, data group and file join
 * tables. Each call opens its own connection and closes it before returning. Rows come back as one
 * map per row, keyed by column label, and an empty result gives an empty list.
 */
public class EngineAssembly {

	private DB db = null;

	/**
	 * Each filter is optional: an argument that IsEmpty reports as empty adds no condition. If
	 * every filter is empty, all rows are returned, limited only by startIndex and rowCount.
	 */
	public ArrayList<HashMap<String, Object>> getTemplateEngeineAssembly(String id, String sourceLanguage
			, String targetLanguage,String templateName,String domain, String defaulttemplate, String startIndex, String rowCount) throws Exception {
		// Loads the JDBC driver class named by db.driver so DriverManager can find it before
		// getConnection.
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			// "where 1=1" lets every optional filter below begin with " and", whichever ones are
			// present.
			String sql = "SELECT * FROM templateengineassembly where 1=1 ";


			// The order of these appends must match the binding order below, because each "?" is
			// filled by position through p.
			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(sourceLanguage)){
				sql += " and sourcelanguage=?";
			}
			if(!IsEmpty(targetLanguage)){
				sql += " and targetlanguage=?";
			}
			if(!IsEmpty(templateName)){
				sql += " and name=?";
			}
			if(!IsEmpty(domain)){
				sql += " and domain=?";
			}
			if(!IsEmpty(defaulttemplate)){
				// default is a reserved word in SQL, so the column name is quoted.
				sql += " and `default`=?";
			}
			// limit values are parsed as numbers so that no text reaches the query
			if(!IsEmpty(startIndex)){
				// With only startIndex, "limit 20" returns the first 20 rows. With rowCount as
				// well, "limit 20, 10" skips 20 rows and returns the next 10. rowCount on its own
				// is ignored. Non-numeric text throws NumberFormatException, which is logged and
				// rethrown by the catch below.
				sql +=" limit " + Integer.parseInt(startIndex.trim());
				if(!IsEmpty(rowCount)){
					sql += ", " +  Integer.parseInt(rowCount.trim());
				}
			}

			int p=1;
			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			// Binds in the same order the conditions were appended. p moves forward only for
			// filters that are present.
			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(sourceLanguage)){
				stmt.setString(p++, sourceLanguage);
			}
			if(!IsEmpty(targetLanguage)){
				stmt.setString(p++, targetLanguage);
			}
			if(!IsEmpty(templateName)){
				stmt.setString(p++, templateName);
			}
			if(!IsEmpty(domain)){
				stmt.setString(p++, domain);
			}
			if(!IsEmpty(defaulttemplate)){
				// The flag is bound as a boolean, not as the raw text.
				stmt.setBoolean(p++, getBoolean(defaulttemplate));
			}
			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so an alias in the SELECT becomes the map key.
					// Values are whatever getObject returns for each column type.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			// The exception returned by writeError is the one thrown to the caller.
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}


	/**
	 * Restricts rows to language pairs listed in defaulttopleveldomain, then applies the same
	 * optional filters as getTemplateEngeineAssembly, without paging.
	 */
	public ArrayList<HashMap<String, Object>> getTemplateEngeineAssemblyByDefaultTopLvelDomain(String id, String sourceLanguage
			, String targetLanguage,String templateName,String domain, String defaulttemplate) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			// The column list is explicit, so each row map holds exactly these six keys.
			String sql = "SELECT id, sourcelanguage, targetlanguage, `default`, name, domain ";
			sql += " FROM templateengineassembly ";
			// Source and target are checked separately. A row matches if its source language
			// appears in any defaulttopleveldomain row and its target language appears in any row,
			// not necessarily the same one.
			sql += " where sourcelanguage in (select sourcelanguage from defaulttopleveldomain) ";
			sql += " and targetlanguage in (select targetlanguage from defaulttopleveldomain) ";

			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(sourceLanguage)){
				sql += " and sourcelanguage=?";
			}
			if(!IsEmpty(targetLanguage)){
				sql += " and targetlanguage=?";
			}
			if(!IsEmpty(templateName)){
				sql += " and name=?";
			}
			if(!IsEmpty(domain)){
				sql += " and domain=?";
			}
			if(!IsEmpty(defaulttemplate)){
				sql += " and `default`=?";
			}

			int p=1;
			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(sourceLanguage)){
				stmt.setString(p++, sourceLanguage);
			}
			if(!IsEmpty(targetLanguage)){
				stmt.setString(p++, targetLanguage);
			}
			if(!IsEmpty(templateName)){
				stmt.setString(p++, templateName);
			}
			if(!IsEmpty(domain)){
				stmt.setString(p++, domain);
			}
			if(!IsEmpty(defaulttemplate)){
				stmt.setBoolean(p++, getBoolean(defaulttemplate));
			}


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getTemplateEngineAssemblyDataGroups(String templateengineassemblyid) throws Exception {
		// Foundation groups are included by default.
		return getTemplateEngineAssemblyDataGroups(templateengineassemblyid, true);
	}

	public ArrayList<HashMap<String, Object>> getTemplateEngineAssemblyDataGroups(String templateengineassemblyid, boolean includeFoundation) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from templateengineassemblydatagroups ";
			sql += " where 1=1 ";

			if(!IsEmpty(templateengineassemblyid)){
				sql += " and templateengineassemblyid=?";
			}

			// The literal condition uses no placeholder, so it does not change the parameter
			// numbering.
			if(!includeFoundation){
				sql += " and foundation=0";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(templateengineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(templateengineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getTemplateDataGroupFileJoin(String templateengineassemblyid) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from templatedatagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(templateengineassemblyid)){
				// Matches join rows through their data group's assembly id. An empty id returns
				// every row of templatedatagroupfilejoin.
				sql += " and templatedatagroupid in (select id from templateengineassemblydatagroups where templateengineassemblyid=?)";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(templateengineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(templateengineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}


	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(String engineassemblyid) throws Exception {
		// Foundation groups are included by default.
		return getEngineAssemblyDataGroups( engineassemblyid, true);

	}


	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(String engineassemblyid, boolean includeFoundation) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from engineassemblydatagroups ";
			sql += " where 1=1 ";

			if(!IsEmpty(engineassemblyid)){
				sql += " and engineassemblyid=?";
			}

			// The literal condition uses no placeholder, so it does not change the parameter
			// numbering.
			if(!includeFoundation){
				sql += " and foundation=0";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(engineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;

	}

	/**
	 * Looks up data groups by their own id rather than by assembly id.
	 */
	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroupInfo(String id) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from engineassemblydatagroups ";
			sql += " where id=?";


			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);


			// The id is always bound, because the query has no optional filters.
			stmt.setInt(1, this.db.getIntegerDB(id));


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getDataGroupFileJoin(String engineassemblyid) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from datagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(engineassemblyid)){
				// Matches join rows through their data group's engine assembly id. An empty id
				// returns every row of datagroupfilejoin.
				sql += " and datagroupid in (select id from engineassemblydatagroups where engineassemblyid=?)";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			int p=1;

			if(!IsEmpty(engineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
			}


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	/**
	 * All three filters are integer columns and each is optional. Passing all three empty returns
	 * the whole table.
	 */
	public ArrayList<HashMap<String, Object>> getDataGroupFileJoin(String id, String dataGroupId, String fileId) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from datagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(dataGroupId)){
				sql += " and datagroupid=?";
			}
			if(!IsEmpty(fileId)){
				sql += " and fileid=?";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			// Binding order must match the order of the appends above.
			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(dataGroupId)){
				stmt.setInt(p++, this.db.getIntegerDB(dataGroupId));
			}
			if(!IsEmpty(fileId)){
				stmt.setInt(p++, this.db.getIntegerDB(fileId));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}
}
