package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Each method opens and closes its own connection, so no transaction spans two calls. Every
 * failure passes through db.writeError and is rethrown.
 */
public class Project4 {

	private DB db = null;
	ServletContext _application = null;

	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String processdatastatus, String accountUserId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		int ret = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "update datacatalog set updateddate=now() ";
			if (! IsEmpty(accountUserId)) sql += ",updatedby=?" ;			
			if (! IsEmpty(datacatalogstatuscode)) sql += ",datacatalogstatuscode=?" ; 
			
			if (! IsEmpty(rows)) sql += ",rows=?";
			if (! IsEmpty(sourcewords)) sql += ",sourcewords=?";
			if (! IsEmpty(targetwords)) sql += ",targetwords=?";
			if (! IsEmpty(filesizek)) sql += ",filesizek=?";
			// This literal adds no placeholder, so the bind sequence below stays unchanged. The
			// type is forced to 'W' only when a status code is supplied.
			if (! IsEmpty(datacatalogstatuscode)) sql += ",processingdatatype='W'";
			if (! IsEmpty(processdatastatus)) sql += ",processdatastatus=?";
			sql += " where id=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			
			// Bindings must follow exactly the order in which the optional clauses were appended
			// above. Adding, removing or reordering a clause on one side without the other shifts
			// every later value into the wrong column.
			p = 1;			
			if (! IsEmpty(accountUserId)) rsStatement.setString(p++, db.getValue2(accountUserId));
			if (! IsEmpty(datacatalogstatuscode)) rsStatement.setString(p++, db.getValue2(datacatalogstatuscode));
			if (! IsEmpty(rows)) rsStatement.setString(p++, db.getValue2(rows));
			if (! IsEmpty(sourcewords)) rsStatement.setString(p++, db.getValue2(sourcewords));
			if (! IsEmpty(targetwords)) rsStatement.setString(p++, db.getValue2(targetwords));
			// Bound as a double, so a non-numeric size throws and the whole update is skipped.
			if (! IsEmpty(filesizek)) rsStatement.setDouble(p++, Double.parseDouble(filesizek));
			if (! IsEmpty(processdatastatus)) rsStatement.setString(p++, db.getValue2(processdatastatus));
			rsStatement.setString(p++, db.getValue2(dataCatalogId));			
			
			rsStatement.executeUpdate();			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return ret;
	} 	
	
	
	public void updateSubDomainVersionDataRequirements(String subDomainVersionId, String fileType, String rows, String sourceWords,	String targetWords,	String size) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
						
			// Empty counts become "0" so they add nothing. A null argument throws here before any
			// SQL is built. Size is not defaulted, so for type 12 it must hold a number.
			if (rows.length() == 0) rows = "0";
			if (sourceWords.length() == 0) sourceWords = "0";
			if (targetWords.length() == 0) targetWords = "0";
			
			// The no-op "id=id" keeps the SET clause valid when the file type matches none of the
			// branches. In that case the statement changes nothing but still runs.
			sql = "update subdomainversion set id=id ";			
			int iFileType = Integer.parseInt(fileType);
			
			if (iFileType == 9) {
				// Each value is added to the stored total, and a null column counts as 0. For
				// example, a stored 100 with rows "20" becomes 120. The parentheses around each
				// placeholder keep a negative value a subtraction.
				sql = sql + ", currentbilingualsegments=(ifnull(currentbilingualsegments,0)+(?))";
				sql = sql + ", currentbilingualsourcewords=(ifnull(currentbilingualsourcewords,0)+(?))";
				sql = sql + ", currentbilingualtargetwords=(ifnull(currentbilingualtargetwords,0)+(?))";
			}  
			else if (iFileType == 10) sql = sql + ", currentdictionarysegments=(ifnull(currentdictionarysegments,0)+(?))";
			else if (iFileType == 12) sql = sql + ", currentmonolingualdatasize=(ifnull(currentmonolingualdatasize,0)+(?))";
			else if (iFileType == 13) sql = sql + ", currentmonolingualurlcount=(ifnull(currentmonolingualurlcount,0)+(?))";
			sql = sql + "where id=?" ;				
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;

			// The bind branches must mirror the SQL branches above one for one, or the id lands in
			// the wrong placeholder.
			if (iFileType == 9) {
				rsStatement.setString(p++, db.getValue2(rows));
				rsStatement.setString(p++, db.getValue2(sourceWords));
				rsStatement.setString(p++, db.getValue2(targetWords));
			}
			else if (iFileType == 10) rsStatement.setString(p++, db.getValue2(rows));
			else if (iFileType == 12) rsStatement.setDouble(p++, Double.parseDouble(size));
			else if (iFileType == 13) rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));			
			
			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}

	}
	

	/**
	 * Rebuilds the totals from scratch and overwrites them, unlike the incremental update above.
	 * An empty catalog list sets every total to zero.
	 */
	public void reCalculateSubDomainVersionDataRequirements(String subDomainVersionId, String accountNo) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {
			Common _common = new Common(null,_application);			

			int sumBilingualSegments = 0;
			int sumBilingualSourceWords = 0;
			int sumBilingualTargetWords = 0;
			int sumDictionarySegments = 0;
			double sumMonolingualDataSize = 0;
			int sumMonolingualURLCount = 0;
			
			int rows = 0;
			int sourceWords = 0;
			int targetWords = 0;
			double size = 0;
			String sRows, sSourceWords, sTargetWords,sSize, fileType; 
			ArrayList<HashMap<String,Object>> dataCatalogList = getSubDomainVersionDataCatalog(accountNo,subDomainVersionId,null, null);
			HashMap<String,Object> dataCatalog;

			// Only file types 9, 10, 12 and 13 contribute; other types are skipped. Empty values
			// count as 0, so rows "10" and "" sum to 10. The int sums wrap silently past
			// Integer.MAX_VALUE.
			if (dataCatalogList != null && dataCatalogList.size() > 0) {
				for (int i = 0; i < dataCatalogList.size(); i++) {
					dataCatalog = dataCatalogList.get(i);
					fileType = _common.getHashMapValue(dataCatalog,"datacatalogfiletypecode");					
					if (fileType.equals("9")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						sSourceWords = _common.getHashMapValue(dataCatalog,"sourcewords");
						sTargetWords = _common.getHashMapValue(dataCatalog,"targetwords");

						if (sRows.length() == 0) sRows = "0";
						if (sSourceWords.length() == 0) sSourceWords = "0";
						if (sTargetWords.length() == 0) sTargetWords = "0";
			
						rows = Integer.parseInt(sRows);
						sourceWords = Integer.parseInt(sSourceWords);
						targetWords = Integer.parseInt(sTargetWords);
						
						sumBilingualSegments = sumBilingualSegments + rows;
						sumBilingualSourceWords = sumBilingualSourceWords + sourceWords;
						sumBilingualTargetWords = sumBilingualTargetWords + targetWords;
					}
					else if (fileType.equals("10")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						if (sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumDictionarySegments = sumDictionarySegments + rows;
					}
					else if (fileType.equals("12")) {
						sSize = _common.getHashMapValue(dataCatalog,"filesizek");
						if (sSize.length() == 0) sSize = "0";
						size = Double.parseDouble(sSize);
						sumMonolingualDataSize = sumMonolingualDataSize + size;
					}
					else if (fileType.equals("13")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						if (sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumMonolingualURLCount = sumMonolingualURLCount + rows;
					}
				}
			}			
			
			
			// The connection opens only after all parsing, so a non-numeric value fails before any
			// database work.
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			int p;
			sql = "update subdomainversion set " ;
			sql = sql +  " currentbilingualsegments=?";
			sql = sql +  ", currentbilingualsourcewords=?";
			sql = sql +  ", currentbilingualtargetwords=?";
			sql = sql +  ", currentdictionarysegments=?";
			sql = sql +  ", currentmonolingualdatasize=?";
			sql = sql +  ", currentmonolingualurlcount=?";
			sql = sql +  " where id=?"  ;			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			

			rsStatement.setInt(p++, sumBilingualSegments);
			rsStatement.setInt(p++, sumBilingualSourceWords);
			rsStatement.setInt(p++, sumBilingualTargetWords);
			rsStatement.setInt(p++, sumDictionarySegments);
			rsStatement.setDouble(p++, sumMonolingualDataSize);
			rsStatement.setInt(p++, sumMonolingualURLCount);
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));			
			
			rsStatement.executeUpdate();
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
		
	}
	
	
	/**
	 * Returns true when at least one link row exists. Both ids must parse as integers, or the call
	 * throws.
	 */
	public boolean isSubDomainVersionDataCatalogExist(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "select * from subdomainversiondatacatalog where datacatalogid=? and subdomainversionid=? ";			

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));	
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));	
			rst = rsStatement.executeQuery();
			// The early return still runs the finally block, so the result set and connection are
			// closed.
			if (! rst.next()) return false;
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return true;
	} 		 
	
	
	/**
	 * Inserts one link without checking for an existing one; isSubDomainVersionDataCatalogExist
	 * answers that question.
	 */
	public void insertSubDomainVersionDataCatalog(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid)  values (?,?)";			

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));	
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));	
			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}
	

	public void deleteDataCatalog(String dataCatalogId) throws Exception {
		deleteDataCatalog(dataCatalogId,null);
	}
	
	public void deleteDataCatalog(String dataCatalogId,String accountNo) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";			
			// Soft delete: the row stays and only its status becomes 3. The account filter is
			// always applied, so an id alone matches nothing unless its account also matches.
			sql = "update datacatalog set datacatalogstatuscode=3,updateddate=now() where id=? and accountno=? ";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(dataCatalogId));	 
			rsStatement.setString(p++, db.getValue2(accountNo));				
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}	
	
	public void deleteSubDomainVersionDataCatalog(String dataCatalogId,String subDomainVersionId) throws Exception {
		deleteSubDomainVersionDataCatalog(dataCatalogId,subDomainVersionId,null, false);
	}
	public void deleteSubDomainVersionDataCatalog(String dataCatalogId,String subDomainVersionId,String accountNo,Boolean checkSecurity) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			// the permission check requires an account that owns the data catalog
			if (checkSecurity) {
				Boolean bCheck = false;
				if (! IsEmpty(accountNo)) {
					Security oSecurity = new Security(_application);
					bCheck = oSecurity.checkSubDomainVersionDataCatalogAccount(accountNo, subDomainVersionId, dataCatalogId);
				}
				// An empty account number, a null result or false all deny the delete before any
				// connection is opened.
				if (bCheck == null || ! bCheck) {
					throw new java.lang.Exception("You don't have permission to delete sub domain version data catalog.");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";			
			sql = "delete from subdomainversiondatacatalog  where datacatalogid=? and subdomainversionid=?";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(dataCatalogId));	 
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));	 				
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}		
	

	public ArrayList<HashMap<String,Object>> getDataCatalogTags(String accountNo, String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			// Distinct collapses a tag repeated across the account's catalogs into one row.
			sql = "select distinct dt.tag ";
			sql += " from datacatalogtags dt ";			
			sql += " inner join datacatalog d on d.id=dt.datacatalogid ";			
			// The account filter is mandatory. The data catalog id only narrows it further when
			// present.
			sql += " where 1=1  ";			
			sql += " and d.accountno=? ";			
			if (! IsEmpty(dataCatalogId))  sql += " and d.id=? ";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			
			rsStatement.setString(p++, db.getValue2(accountNo)); 
			if (! IsEmpty(dataCatalogId))  rsStatement.setString(p++, db.getValue2(dataCatalogId)); 
			rst = rsStatement.executeQuery();
			
			
			// Each row becomes a map keyed by column label, so callers depend on the selected
			// column names.
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	
			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;
	}
	
	
	public void insertDataCatalogTags(String dataCatalogId, String tag) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "insert into datacatalogtags (datacatalogid, tag)  values (?,?)";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			
			rsStatement.setString(p++, db.getValue2(dataCatalogId)); 
			// The tag is bound as given, without passing through getValue2.
			rsStatement.setString(p++, tag); 

			rsStatement.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}
	

	/**
	 * Removes every tag of the catalog at once. The id must parse as an integer.
	 */
	public void deleteDataCatalogTags(String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql += "delete from datacatalogtags where datacatalogid=?";			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId)); 

			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	} 	
	
	
	public ArrayList<HashMap<String,Object>> getDomainCustomizationGuidanceQuality(String code, String name, String desc) throws Exception {	
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			// "1=1" lets every optional filter begin with "and". With all filters empty, every row
			// is returned ordered by code.
			String sql = "SELECT * FROM domaincustomizationguidancequality where 1=1 ";
			
			if(! IsEmpty(code)) sql += 	" and domaincustomizationguidancequalitycode=? ";
			if(! IsEmpty(name)) sql += 	" and domaincustomizationguidancequalityname like  ? ";
			if(! IsEmpty(desc)) sql += 	" and domaincustomizationguidancequalitydesc like ? ";			
			sql += 	" order by domaincustomizationguidancequalitycode ";							
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			
			if(! IsEmpty(code))	rsStatement.setString(p++, db.getValue2(code));
			// Wrapping in % gives a substring match. Any % or _ inside the input also acts as a
			// wildcard, because LIKE treats them that way.
			if(! IsEmpty(name))	rsStatement.setString(p++, "%" + name + "%");
			if(! IsEmpty(desc))	rsStatement.setString(p++, "%" + desc + "%");

			rst = rsStatement.executeQuery();
			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;

	}
	

	public ArrayList<HashMap<String,Object>> getSubDomainTags(String domainCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "select * from subdomaintags where domaincode=? ";
			sql = db.prepareQuery(sql); 
			rsStatement = con.prepareStatement(sql);
			
			// The domain code is bound as given, without passing through getValue2.
			rsStatement.setString(1, domainCode); 
			
			rst = rsStatement.executeQuery();
			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	
			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;
	}		
	
}
