package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4 {
    private DB db = null;

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
															String subDomainVersionId,
															String dataCatalogId,
															String dataCatalogParentId) throws Exception {
		// Null ordering and paging mean the default sort with no limit, and management mode is on.
		return this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null);
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId, boolean isManagement) throws Exception {
			return this.getSubDomainVersionDataCatalog(accountNo, 
					subDomainVersionId, 
					dataCatalogId, 
					dataCatalogParentId,
					null, null, null, isManagement);
	}

	public int getSubDomainVersionDataCatalogTotal(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId) throws Exception {
		// The total is the size of the full, unpaged result, so every matching row is fetched just
		// to be counted.
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null);
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public int getSubDomainVersionDataCatalogTotal(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId, boolean isManagement) throws Exception {
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null, isManagement);
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			String orderBy, String startIndex, String rowCount) throws Exception {
			return this.getSubDomainVersionDataCatalog(accountNo, 
					subDomainVersionId, 
					dataCatalogId, 
					dataCatalogParentId,
					orderBy, startIndex, rowCount, true);
	}
	
	/**
	 * Builds and runs one query for catalog entries of an account and returns each row as a map
	 * keyed by column label. With isManagement false, rows are further restricted to the creator's
	 * own account and processingdatatype 'O'.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
															String subDomainVersionId,
															String dataCatalogId,
															String dataCatalogParentId,
															String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception {	
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString); 
			
			// distinct is needed because the left join on datacatalogtags and several
			// subdomainversion links can repeat the same catalog row.
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			// Entries with no live children have no match in ddd, so ifnull turns the missing
			// count into 0.
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if (!this.IsEmpty(dataCatalogId)) {
				sql += " and d.id=?";
			}

			if (!this.IsEmpty(dataCatalogParentId)) {
				sql += " and d.derivativeparentid=? ";
			} else {
				// Without a parent id only top-level entries are listed; both null and '' count as
				// no parent.
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			}

			// The subquery picks ids by account, status, id and parent first; the outer joins only
			// enrich and narrow those ids.
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";

			sql += " left outer join ";
			sql += " ( ";
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			// Status 3 is excluded here as well as from the listing, so childcount never counts
			// entries the listing would hide.
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";

			sql += " where  1=1 ";
			
			// u1 is a left join, but comparing u1.accountno here also drops rows whose creator has
			// no matching accountuser.
			if (!isManagement) {
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}

			if (!this.IsEmpty(subDomainVersionId)) {
				sql += " and sdd.subdomainversionid=? ";
			}

			// orderBy is spliced into the SQL, so only plain column lists are accepted
			if (!this.IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			}
			
			// Written as MySQL "limit offset, count". With startIndex "20" and rowCount "10" rows
			// 21 to 30 come back. With only startIndex "20", the single value is read as a count
			// and the first 20 rows come back. rowCount is ignored when startIndex is empty.
			if (!this.IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!this.IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql); 

			// Binding order must match placeholder order in the SQL: accountNo, dataCatalogId and
			// dataCatalogParentId inside the subquery, then subDomainVersionId in the outer where,
			// then the limit values. Each bind is gated by the same emptiness check that appended
			// its placeholder, so changing one side alone shifts every later parameter.
			int p = 1;			
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			if (!this.IsEmpty(dataCatalogId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			}
			if (!this.IsEmpty(dataCatalogParentId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			}
			if (!this.IsEmpty(subDomainVersionId)) {
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			}

			if (!this.IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException. It is handled
				// like any query failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!this.IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i=1; i <= columns; ++i) {
	            	// Keys are column labels. If d.* holds a column with the same label as an
	            	// alias, the later column overwrites the earlier one.
	            	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	        	}
	            alData.add(oRow);
			}
		} catch (Exception e) {
		   // The exception returned by writeError is the one rethrown, not necessarily the
		   // original.
		   e = db.writeError(e);
		   throw e;
		} finally {
		   // Closed in reverse order of opening. A failure in close propagates and skips the
		   // remaining closes.
		   if (rst != null) {
			   rst.close();
		   }
		   if (rsStatement != null) {
			   rsStatement.close();
		   }
		   if (con != null) {
			   con.close();
		   }
		}
		return alData; 
	}

	public int getSubDomainVersionDataCatalogProcessingTotal(String accountNo,
														  String subDomainVersionId,
														  String dataCatalogId,
														  String dataCatalogParentId,
														  boolean allLevel,
														  String fileName, String fileTypeCode, String username,
													      String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
													      String chkQueued, String chkProcessing, String chkFinished, String chkError,
													      String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
													      String chkMergeSource, String chkMergedTarget, String dateFrom,
													      String dateTo
	) throws Exception {

		// The trailing empty strings leave the optional filters of the wider overload unset.
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalogProcessing(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, "", "", "", "", "");
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public int getSubDomainVersionDataCatalogProcessingTotal(
			String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, String fileTypeCode, String username,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
			String chkQueued, String chkProcessing, String chkFinished, String chkError,
			String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
			String chkMergeSource, String chkMergedTarget, String dateFrom,
			String dateTo, String topLevelDomainId, String domainCode) throws Exception {

		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId,
				dataCatalogId,
				dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, topLevelDomainId, domainCode, "", "", "");
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo,
																   String subDomainVersionId,
																   String dataCatalogId,
																   String dataCatalogParentId,
																   boolean allLevel,
																   String fileName, String fileTypeCode, String username,
																	String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
																	String chkQueued, String chkProcessing, String chkFinished, String chkError,
																	String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
																	String chkMergeSource, String chkMergedTarget, String dateFrom,
																	String dateTo
	) throws Exception {
		return this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId, dataCatalogId, dataCatalogParentId, allLevel,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				fileName, fileTypeCode, username,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, "", "", "", "", "");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, String fileTypeCode, String username,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
			String chkQueued, String chkProcessing, String chkFinished, String chkError,
			String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
			String chkMergeSource, String chkMergedTarget, String dateFrom,
			String dateTo, String topLevelDomainId, String domainCode) throws Exception {
		return this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId, dataCatalogId, dataCatalogParentId, allLevel,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				fileName, fileTypeCode, username,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, topLevelDomainId, domainCode, "",
                "", "");
	}

}
