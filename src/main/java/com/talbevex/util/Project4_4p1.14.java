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
 * Database methods for data catalogs, sub domain version data requirements,
 * data catalog tags and domain customization guidance quality.
 */
public class Project4_4p1 {
	
	/**
	 * Every method reads db.driver and db.connectionString first, so db must be assigned before
	 * any call.
	 */
	private DB db = null;
	/**
	 * This is used only to build the Security check in deleteSubDomainVersionDataCatalog.
	 */
	ServletContext _application = null;
	
	
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String processdatastatus, String accountUserId) throws Exception {
		// Each method loads the driver, opens its own connection, and in finally closes the
		// statement before the connection. Any exception is passed through db.writeError, and its
		// result is rethrown.
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		int ret = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "update datacatalog set updateddate=now() ";

			// Each optional column is added only when its value is non-empty, and the binding
			// block below must follow this same order. Reordering either block shifts every later
			// parameter onto the wrong column.
			if(! IsEmpty(accountUserId)) {
				sql += ",updatedby=?";
			}
			if(! IsEmpty(datacatalogstatuscode)) {
				sql += ",datacatalogstatuscode=?";
			}
			if(! IsEmpty(rows)) {
				sql += ",rows=?";
			}
			if(! IsEmpty(sourcewords)) {
				sql += ",sourcewords=?";
			}
			if(! IsEmpty(targetwords)) {
				sql += ",targetwords=?";
			}
			if(! IsEmpty(filesizek)) {
				sql += ",filesizek=?";
			}
			if(! IsEmpty(datacatalogstatuscode)) {
				// A non-empty status code also sets processingdatatype to the literal 'W'. It
				// takes no placeholder, so the binding block has no matching setString and p is
				// not advanced for it.
				sql += ",processingdatatype='W'";
			}
			if(! IsEmpty(processdatastatus)) {
				sql += ",processdatastatus=?";
			}
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			if(! IsEmpty(accountUserId)) {
				rsStatement.setString(p++,db.getValue2(accountUserId));
			}
			
			if(! IsEmpty(datacatalogstatuscode)) {
				rsStatement.setString(p++,db.getValue2(datacatalogstatuscode));
			}
			
			if(! IsEmpty(rows)) {
				rsStatement.setString(p++,db.getValue2(rows));
			}
			
			if(! IsEmpty(sourcewords)) {
				rsStatement.setString(p++,db.getValue2(sourcewords));
			}
			
			if(! IsEmpty(targetwords)) {
				rsStatement.setString(p++,db.getValue2(targetwords));
			}
			
			if(! IsEmpty(filesizek)) {
				// filesizek is bound as a double, so a non-numeric value throws
				// NumberFormatException before the update runs.
				rsStatement.setDouble(p++,Double.parseDouble(filesizek));
			}
			
			if(! IsEmpty(processdatastatus)) {
				rsStatement.setString(p++,db.getValue2(processdatastatus));
			}
			
			rsStatement.setString(p++,db.getValue2(dataCatalogId));

			rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
			
		}
		return ret;
	}

	/**
	 * Update sub domain version data requirements
	 * @param subDomainVersionId
	 * @param fileType
	 * @param rows
	 * @param sourceWords
	 * @param targetWords
	 * @param size
	 * @throws Exception
	 */
	public void updateSubDomainVersionDataRequirements(String subDomainVersionId, String fileType, String rows, String sourceWords, String targetWords, String size) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			
			// Empty counts become "0" so the addition leaves the total unchanged. A null argument
			// here throws before any SQL runs.
			if(rows.length()==0) rows="0";
			if(sourceWords.length()==0) sourceWords="0";
			if(targetWords.length()==0) targetWords="0";
			
            String sql = "";
            // The no-op "id=id" gives the SET list a first entry, so each file-type clause can
            // start with a comma. For any file type other than 9, 10, 12 or 13 the statement
            // changes nothing.
            sql = "update subdomainversion set id=id ";
			// add the given amounts to the current totals of the file type
			int iFileType=Integer.parseInt(fileType);
			if(iFileType == 9) {
				// The given amounts are added to the stored totals, and a NULL total counts as 0.
				// Calling this twice for the same file double-counts it;
				// reCalculateSubDomainVersionDataRequirements rebuilds the totals from scratch.
				sql += ", currentbilingualsegments=(ifnull(currentbilingualsegments,0)+(?))";
				sql += ", currentbilingualsourcewords=(ifnull(currentbilingualsourcewords,0)+(?))";
				sql += ", currentbilingualtargetwords=(ifnull(currentbilingualtargetwords,0)+(?))";
			} else if(iFileType == 10) {
				sql += ", currentdictionarysegments=(ifnull(currentdictionarysegments,0)+(?))";
			} else if(iFileType == 12) {
				sql += ", currentmonolingualdatasize=(ifnull(currentmonolingualdatasize,0)+(?))";
			} else if(iFileType == 13) {
				sql += ", currentmonolingualurlcount=(ifnull(currentmonolingualurlcount,0)+(?))";
			}
			// The text before this always ends in a space or a closing parenthesis, so "where"
			// needs no leading space.
			sql += "where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			// This binds in the same branch order as the SQL above. Only type 9 takes three
			// values, and type 12 binds size instead of rows.
			if(iFileType == 9) {
				rsStatement.setString(p++,db.getValue2(rows));
				rsStatement.setString(p++,db.getValue2(sourceWords));
				rsStatement.setString(p++,db.getValue2(targetWords));
			} else if(iFileType == 10) {
				rsStatement.setString(p++,db.getValue2(rows));
			} else if(iFileType == 12) {
				rsStatement.setDouble(p++,Double.parseDouble(size));
			} else if(iFileType == 13) {
				rsStatement.setString(p++,db.getValue2(rows));
			}
			
			rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            rsStatement.executeUpdate();

		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}
	
	/**
	 * Recalculate and replace sub domain version data requirements
	 * @param subDomainVersionId
	 * @param accountNo
	 * @throws Exception
	 */
	public void reCalculateSubDomainVersionDataRequirements(String subDomainVersionId, String accountNo) throws Exception { 
		// get data catalog associated with this domain version and sum-up the data
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			Common _common = new Common();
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
			
			// The catalog list is read before the connection below is opened. A failure while
			// summing therefore leaves con null, and finally has nothing to close.
			ArrayList<HashMap<String, Object>> dataCatalogList = getSubDomainVersionDataCatalog(accountNo, subDomainVersionId, null, null);
			if(dataCatalogList != null && dataCatalogList.size() > 0) {
				for(int i=0; i < dataCatalogList.size(); i++) {
					HashMap<String, Object> dataCatalog = dataCatalogList.get(i);
					String fileType = _common.getHashMapValue(dataCatalog, "datacatalogfiletypecode");		
					// File types other than 9, 10, 12 and 13 do not count toward any total. Empty
					// values count as 0, and a non-numeric value throws, so nothing is written.
					if(fileType.equals("9")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						String sSourceWords = _common.getHashMapValue(dataCatalog, "sourcewords");
						String sTargetWords = _common.getHashMapValue(dataCatalog, "targetwords");

						if(sRows.length() == 0) sRows = "0";
						if(sSourceWords.length() == 0) sSourceWords = "0";
						if(sTargetWords.length() == 0) sTargetWords = "0";
						
						rows = Integer.parseInt(sRows);
						sourceWords = Integer.parseInt(sSourceWords);
						targetWords = Integer.parseInt(sTargetWords);
						
						sumBilingualSegments += rows;
						sumBilingualSourceWords += sourceWords;
						sumBilingualTargetWords += targetWords;
					}
					else if(fileType.equals("10")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						if(sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumDictionarySegments += rows;
					}
					else if(fileType.equals("12")) {
						String sSize = _common.getHashMapValue(dataCatalog, "filesizek");
						if(sSize.length() == 0) sSize = "0";
						size = Double.parseDouble(sSize);
						sumMonolingualDataSize += size;
					}
					else if(fileType.equals("13")) {
						String sRows = _common.getHashMapValue(dataCatalog, "rows");
						if(sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumMonolingualURLCount += rows;
					}
				}
			}
				
			// replace value for current**
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "update subdomainversion set ";
			sql += " currentbilingualsegments=?";
			sql += ", currentbilingualsourcewords=?";
			sql += ", currentbilingualtargetwords=?";
			sql += ", currentdictionarysegments=?";
			sql += ", currentmonolingualdatasize=?";
			sql += ", currentmonolingualurlcount=?";
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setInt(p++,sumBilingualSegments);
			rsStatement.setInt(p++,sumBilingualSourceWords);
			rsStatement.setInt(p++,sumBilingualTargetWords);
			rsStatement.setInt(p++,sumDictionarySegments);
			rsStatement.setDouble(p++,sumMonolingualDataSize);
			rsStatement.setInt(p++,sumMonolingualURLCount);
			rsStatement.setString(p++,db.getValue2(subDomainVersionId));
            rsStatement.executeUpdate();

		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}

	
	/**
	 * Checks if the sub domain version data catalog link exists
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @return boolean
	 * @throws Exception
	 */
	public boolean isSubDomainVersionDataCatalogExist(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";

	        sql = "select * from subdomainversiondatacatalog where datacatalogid=? and subdomainversionid=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Both ids must parse as int, so a null or non-numeric id throws instead of returning
			// false. The finally block still closes everything after the early return.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));

			rst = rsStatement.executeQuery();
			// The result is true as soon as at least one link row exists, whatever the count.
			if(rst.next()){
	           return true;
	        }
			return false;
		} catch (Exception e) {
			e=db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
				rst = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}


	/**
	 * Insert sub domain version data catalog
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @throws Exception
	 */
	public void insertSubDomainVersionDataCatalog(String dataCatalogId, String subDomainVersionId) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            // This method does no existence check of its own; isSubDomainVersionDataCatalogExist
            // is the check in this class.
            sql = "insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid)  values (?,?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		}
	}

	/**
	 * Delete data catalog
	 * @param dataCatalogId
	 * @throws Exception
	 */
	public void deleteDataCatalog (String dataCatalogId) throws Exception {
		// This passes a null account number on to the accountno=? condition.
		deleteDataCatalog(dataCatalogId, null);
	}
	
	/**
	 * Marks the account's data catalog as deleted (status 3)
	 * @param dataCatalogId
	 * @param accountNo
	 * @throws Exception
	 */
	public void deleteDataCatalog (String dataCatalogId, String accountNo) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            // This is a soft delete: the row stays with status code 3. Links in
            // subdomainversiondatacatalog and rows in datacatalogtags are left unchanged. The id
            // must also match accountno, so another account's catalog is not affected.
            sql = "update datacatalog set datacatalogstatuscode=3,updateddate=now() where id=? and accountno=? ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			rsStatement.setString(p++, db.getValue2(accountNo));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}

	/**
	 * Delete sub domain version data catalog without security check
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @exception Exception
	 */
	public void deleteSubDomainVersionDataCatalog (String dataCatalogId, String subDomainVersionId) throws Exception {
		// This overload always skips the permission check.
		deleteSubDomainVersionDataCatalog (dataCatalogId, subDomainVersionId, null, false);
	}
	
	/**
	 * Delete sub domain version data catalog
	 * @param dataCatalogId
	 * @param subDomainVersionId
	 * @param accountNo
	 * @param checkSecurity
	 * @exception Exception
	 */
	public void deleteSubDomainVersionDataCatalog (String dataCatalogId, String subDomainVersionId, String accountNo, Boolean checkSecurity) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			// The permission check runs only when checkSecurity is true and accountNo is
			// non-empty. An empty accountNo deletes the link unchecked. A null checkSecurity
			// throws on unboxing.
			if (checkSecurity && (!IsEmpty(accountNo))) {
				Security oSecurity = new Security(_application);
				// The check happens before a connection is opened, so a refused delete never
				// touches the database.
				Boolean bCheck = oSecurity.checkSubDomainVersionDataCatalogAccount(accountNo, subDomainVersionId, dataCatalogId);
				if (!bCheck) {
					throw new Exception("You don't have permission to delete sub domain version data catalog.");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "delete from subdomainversiondatacatalog  where datacatalogid=? and subdomainversionid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			
            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}
	
	/**
	 * Get distinct data catalog tags of an account
	 * @param accountNo
	 * @param dataCatalogId
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogTags(String accountNo, String dataCatalogId) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";

            // The result is distinct tags across the account's catalogs, or one catalog's tags
            // when dataCatalogId is given. Each row map holds a single "tag" key, and no match
            // gives an empty list.
            sql = "select distinct dt.tag ";
			sql += " from datacatalogtags dt ";
			sql += " inner join datacatalog d on d.id=dt.datacatalogid ";
            // "1=1" lets every condition that follows start with "and".
            sql += " where 1=1  ";
			sql += " and d.accountno=? ";
			
			if (! IsEmpty(dataCatalogId)) {
				sql += " and d.id=? ";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			if (! IsEmpty(dataCatalogId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			}

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
   			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}
	
	/**
	 * Insert data catalog tag
	 * @param dataCatalogId
	 * @param tag
	 * @throws Exception
	 */
	public void insertDataCatalogTags(String dataCatalogId, String tag) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            sql = "insert into datacatalogtags (datacatalogid, tag)  values (?,?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(dataCatalogId));
			// The tag is bound as given, without db.getValue2.
			rsStatement.setString(p++, tag);
			
            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}

	/**
	 * Delete data catalog tags
	 * @param dataCatalogId
	 * @throws Exception
	 */
	public void deleteDataCatalogTags(String dataCatalogId) throws Exception {

		Class.forName (db.driver).newInstance ();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
            String sql = "";
            // This removes every tag of the catalog in one statement.
            sql += "delete from datacatalogtags where datacatalogid=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// dataCatalogId must parse as int here, while the other methods bind it as a string.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));

            rsStatement.executeUpdate();

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}	
		}
	}
	
	/**
	 * @param code
	 * @param name
	 * @param desc
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getDomainCustomizationGuidanceQuality(String code, String name, String desc) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "SELECT * FROM domaincustomizationguidancequality where 1=1 ";
			
            if ( ! IsEmpty(code)) {
				sql += " and domaincustomizationguidancequalitycode=? ";
			}
			if ( ! IsEmpty(name)) {
				sql += " and domaincustomizationguidancequalityname like  ? ";
			}
			if ( ! IsEmpty(desc)) {
				sql += " and domaincustomizationguidancequalitydesc like ? ";
			}
			sql += " order by domaincustomizationguidancequalitycode ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if ( ! IsEmpty(code)) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if ( ! IsEmpty(name)) {
				// Name and description match as substrings. A % or _ typed in the input also acts
				// as a wildcard. With all three filters empty, every row is returned in code
				// order.
				rsStatement.setString(p++, "%"+name+"%");
			}
			if ( ! IsEmpty(desc)) {
				rsStatement.setString(p++, "%"+desc+"%");
			}

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}
	
	/**
	 * @param domainCode
	 * @return ArrayList<HashMap<String, Object>>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainTags(String domainCode) throws Exception {
		Class.forName (db.driver).newInstance ();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {

			con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            sql = "select * from subdomaintags where domaincode=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// domainCode is bound as given, without db.getValue2. Each row map is keyed by column
			// label.
			rsStatement.setString(1, domainCode);

			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String,Object> oRow = new HashMap<String, Object>();
                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
			}
            return alData;

		} catch (Exception e) {

			e=db.writeError(e);
			throw e;
		} finally {

			if(rst!=null){
				rst.close();
				rst=null;
			}
			if(rsStatement!=null){
				rsStatement.close();
				rsStatement=null;
			}

			if (con != null) {
				con.close();
				con = null;
			}

		}
	}	
}
