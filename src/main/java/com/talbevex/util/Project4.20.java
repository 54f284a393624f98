package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data access for data catalogs, default top-level domains and process catalogs. Each call opens
 * and closes its own connection, and query results come back as a list of maps, one per row, keyed
 * by column label.
 */
public class Project4 {
	
	private DB db = null;
	
	public ArrayList<HashMap<String,Object>> getDataCatalogUpdate(String dataCatalogId) throws Exception {
		// Loads the JDBC driver class named by db.driver so DriverManager can resolve
		// db.connectionString on the next step.
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// Only d columns are selected, so the joined event row just picks which catalog row
			// survives. LIMIT 1 after ordering by e.id descending yields at most one row, and none
			// when the catalog has no event of type 17.
			String sql = " select distinct d.*  ";
			sql += " from datacatalog d ";
			sql += " inner join eventarchive e on e.dataid=d.id ";
			sql += " where d.id=?";
			sql += " and e.eventtypecode=17 ";
			sql += " order by e.id desc ";
			sql += " limit 1 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: datacatalog
			rsStatement.setString(i+1, db.getValue2(dataCatalogId));
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                // Keys are column labels, so SQL aliases become the map keys. If two columns
	                // share a label, the later one overwrites the earlier one.
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			// Every failure goes through db.writeError, and whatever exception it returns is
			// rethrown to the caller.
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	/**
	 * subDomainVersionId must not be null. If it is empty, no connection is opened and an empty
	 * list is returned. One row comes back per file type code, with sizes, rows and word counts
	 * summed.
	 */
	public ArrayList<HashMap<String,Object>> getDataCatalogSummary(String subDomainVersionId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			if (subDomainVersionId.length()>0) {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "";
				sql += " select datacatalogfiletypecode, sum(filesizek) filesizek, sum(rows) rows ";
				sql += " , sum(sourcewords) sourcewords, sum(targetwords) targetwords ";
				sql += " from subdomainversiondatacatalog svd ";
				sql += " inner join datacatalog d on d.id=svd.datacatalogid ";
				sql += " where svd.subdomainversionid=? ";
				// This condition must stay identical to the one guarding the second binding.
				// Otherwise the placeholder count and the bound values drift apart.
				if (!IsEmpty(dataCatalogFileTypeCode)) {
					sql += " and d.datacatalogfiletypecode=?";
				}
				sql += " group by d.datacatalogfiletypecode ";
				
				sql = db.prepareQuery(sql);
				
				rsStatement = con.prepareStatement(sql);
				
				// table: datacatalog
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
				if (!IsEmpty(dataCatalogFileTypeCode)) {
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
				
				rst = rsStatement.executeQuery();
				
				java.sql.ResultSetMetaData oMeta = rst.getMetaData();
				columns = oMeta.getColumnCount();
		        
		        while ( rst.next() ) {
		            HashMap<String,Object> oRow = new HashMap<String,Object>();
		            for ( i = 1; i <= columns; ++i ) {
		                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
		            }
		
		            alData.add(oRow);
		
		        }
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	/**
	 * Counts by loading every matching row with no paging, so the cost grows with the table.
	 */
	public int getDefaultTopLevelDomainTotal(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount, String deployed) throws Exception {
		ArrayList<HashMap<String,Object>> list = getDefaultTopLevelDomain(id,sourceLanguage,targetLanguage,topLevelDomainName,topLevelDomainDesc,groupTemplateId,customForAccount,deployed,null,null);
		if (list!=null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}
	public ArrayList<HashMap<String,Object>> getDefaultTopLevelDomain(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount, String deployed,String startIndex, String rowCount) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// "1=1" lets every optional filter below start with "and". When all filters are empty,
			// the whole table is returned.
			String sql = "SELECT * FROM defaulttopleveldomain where 1=1 ";
			if (!IsEmpty(id)) {
				sql += " and id=?";
			}
			if (!IsEmpty(sourceLanguage)) {
				sql += " and sourcelanguage=?";
			}
			if (!IsEmpty(targetLanguage)) {
				sql += " and targetlanguage=?";
			}
			if (!IsEmpty(topLevelDomainName)) {
				sql += " and topleveldomainname=?";
			}
			if (!IsEmpty(topLevelDomainDesc)) {
				sql += " and topleveldomaindesc=?";
			}
			if (!IsEmpty(groupTemplateId)) {
				sql += " and grouptemplateid=?";
			}
			if (!IsEmpty(customForAccount)) {
				sql += " and customforaccount=?";
			}
			if (!IsEmpty(deployed)) {
				sql += " and deployed=?";
			}
			// rowCount is ignored unless startIndex is set. With both bound this reads as "LIMIT
			// offset, count". With startIndex alone, that single value caps the row count.
			if (!IsEmpty(startIndex)) {
				sql+=" limit ?";
				if (!IsEmpty(rowCount)) {
					sql+=", ?";
				}
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// Bindings must follow the exact order in which the clauses were appended above, each
			// under the same condition.
			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			if (!IsEmpty(topLevelDomainName)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			}
			if (!IsEmpty(topLevelDomainDesc)) {
				rsStatement.setString(p++, topLevelDomainDesc);
			}
			if (!IsEmpty(groupTemplateId)) {
				rsStatement.setString(p++, db.getValue2(groupTemplateId));
			}
			if (!IsEmpty(customForAccount)) {
				rsStatement.setString(p++, db.getValue2(customForAccount));
			}
			if (!IsEmpty(deployed)) {
				rsStatement.setBoolean(p++, db.getValue3(deployed));
			}
			if (!IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException, which is
				// logged and rethrown like any other failure.
				rsStatement.setInt(p++,Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++,Integer.parseInt(rowCount));
				}
			}
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}
	
	/**
	 * Twelve placeholders: ten column values, then createdby and updatedby. The two dates come
	 * from now() and are not bound.
	 */
	public void insertDefaultTopLevelDomain(String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount, String iconPath, String deployed, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "insert into defaulttopleveldomain (sourcelanguage, targetlanguage, topleveldomainname";
			sql += ", topleveldomaindesc, basiccustomization, fullcustomization, grouptemplateid, customforaccount, iconpath";
			sql += ", deployed ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (";
			sql += "?"; // sourcelanguage
			sql += ",?"; // targetlanguage
			sql += ",?"; // topleveldomainname
			sql += ",?"; // topleveldomaindesc
			sql += ",?"; // basiccustomization
			sql += ",?"; // fullcustomization
			sql += ",?"; // grouptemplateid
			sql += ",?"; // customforaccount
			sql += ",?"; // iconpath
			sql += ",?"; // deployed
			sql += ",now()"; // createddate
			sql += ",?"; // createdby
			sql += ",now()"; // updateddate
			sql += ",?"; // updatedby
			sql += ")";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			rsStatement.setString(p++, db.getValue2(sourceLanguage));
			rsStatement.setString(p++, db.getValue2(targetLanguage));
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			// topLevelDomainDesc and iconPath are bound as given, not through getValue2.
			rsStatement.setString(p++, topLevelDomainDesc);
			rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
			rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
			rsStatement.setString(p++, db.getValue2(groupTemplateId));
			rsStatement.setString(p++, db.getValue2(customForAccount));
			rsStatement.setString(p++, iconPath);
			rsStatement.setBoolean(p++, db.getValue3(deployed));
			// userId fills both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(userId));
			rsStatement.setString(p++, db.getValue2(userId));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
	}
	
	public void updateDefaultTopLevelDomain(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount, String iconPath, String deployed, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		boolean error=false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			// "id=id" is a no-op assignment so every following clause, optional or not, can begin
			// with a comma.
			sql = "update defaulttopleveldomain set id=id ";
			// Empty sourceLanguage or targetLanguage leaves that column unchanged. All the other
			// listed columns are always overwritten.
			if (!IsEmpty(sourceLanguage)) {
				sql += ", sourcelanguage=?";
			}
			if (!IsEmpty(targetLanguage)) {
				sql += ", targetlanguage=?";
			}
			sql += ", topleveldomainname=?";
			sql += ", topleveldomaindesc=?";
			sql += ", basiccustomization=?";
			sql += ", fullcustomization=?";
			sql += ", grouptemplateid=?";
			sql += ", customforaccount=?";
			sql += ", iconpath=?";
			sql += ", deployed=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=?";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			if (!IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
			rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
			rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
			rsStatement.setString(p++, db.getValue2(groupTemplateId));
			rsStatement.setString(p++, db.getValue2(customForAccount));
			rsStatement.setString(p++, db.getValue2(iconPath));
			rsStatement.setBoolean(p++, db.getValue3(deployed));
			rsStatement.setString(p++, db.getValue2(userId));
			// id is bound last to match the trailing WHERE clause.
			rsStatement.setString(p++, db.getValue2(id));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			error=true;
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
	}

	public void deleteDefaultTopLevelDomain(String id) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		boolean bPass = false;
		try {
			// id must not be null. A blank id throws "ID not found." and sets bPass, so this
			// expected case skips db.writeError.
			if (id.trim().length()<=0) {
				bPass=true;
				throw new Exception("ID not found.");
			}
			con = DriverManager.getConnection(db.connectionString);
			String sql = "delete from defaulttopleveldomain where id=?";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			rsStatement.setInt(1,Integer.parseInt(id));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			if (!bPass) {
				e = db.writeError(e);
			}
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}		
	}
	
	/**
	 * Combines script-backed (processtype 1) and tool-backed (processtype 2) entries. UNION also
	 * removes duplicate rows across the two halves.
	 */
	public ArrayList<HashMap<String,Object>> getProcessDataCatalogAll(String linkId, String dataCatalogFileTypeCode, String processName) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += " SELECT distinct ps.scriptname processname, ps.description processdescription,pd.processtype,pd.linkid ";
			sql += " FROM processdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
			sql += " where 1=1 ";
			if (!IsEmpty(linkId)) {
				sql += " and pd.linkid=? ";
			}
			if (!IsEmpty(processName)) {
				// Bound with surrounding % for a substring match, so % or _ inside processName act
				// as wildcards too.
				sql += " and ps.scriptname like ?";
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				sql += " and pd.datacatalogfiletypecode=?";
			}
			// The second half repeats the same three optional filters. Its bindings below are
			// therefore a second pass in the same order.
			sql += " union ";
			sql += " SELECT distinct pt.name processname, pt.description processdescription,pd.processtype,pd.linkid ";
			sql += " FROM processdatacatalog pd ";
			sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 " ;
			sql += " where 1=1 ";
			if (!IsEmpty(linkId)) {
				sql += " and pd.linkid=?";
			}
			if (!IsEmpty(processName)) {
				sql += " and pt.name like ?";
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				sql += " and pd.datacatalogfiletypecode=?";
			}
	
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			if (!IsEmpty(linkId)) {
				rsStatement.setString(p++, db.getValue2(linkId));
			}
			if (!IsEmpty(processName)) {
				rsStatement.setString(p++, "%"+processName+"%");
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			// Second pass of bindings, for the half after UNION.
			if (!IsEmpty(linkId)) {
				rsStatement.setString(p++, db.getValue2(linkId));
			}
			if (!IsEmpty(processName)) {
				rsStatement.setString(p++, "%"+processName+"%");
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

}
