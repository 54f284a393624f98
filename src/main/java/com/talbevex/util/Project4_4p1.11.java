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
 * Each query method opens and closes its own connection. Rows come back as one HashMap per row,
 * keyed by column label.
 */
public class Project4_4p1 {

	private DB db = null;

	/**
	 * Get this AccountUserID subdomain version data catalog with SubDomainVersionID
	 * Return it in List<HashMap<String, Object>> 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @return List<HashMap>
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID) throws Exception{
		// Delegates with no ordering or paging. The default ordering is used and all rows are
		// returned.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null);
	}	
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean IsManagement) throws Exception{
		// Same as above, but the caller chooses the IsManagement filter.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null, IsManagement);
	}
	/*
	 * Return total number of subdomain datacatalog
	 */
	public int getSubDomainVersionDataCatalogTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID) throws Exception{
		// The total is the size of a full unpaged fetch. An empty result gives 0.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null);
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	public int getSubDomainVersionDataCatalogTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean IsManagement) throws Exception{
		// As above, with the caller's IsManagement filter applied to the count.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, null, null, null, IsManagement);
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	/**
	 * Get this AccountUserID subdomain version data catalog with SubDomainVersionID
	 * Return it in List<HashMap<String, Object>> 
	 * Limit the result with OrderBy StartIndex rowCount parameters
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param OrderBy
	 * @param StartIndex
	 * @param rowCount
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, String OrderBy, String StartIndex, String rowCount) throws Exception{
		// IsManagement defaults to true here, so the creator/processing-type restriction is not
		// applied.
		return getSubDomainVersionDataCatalog(AccountNo, SubDomainVersionID, DataCatalogID, DataCatalogParentID, OrderBy, StartIndex, rowCount, true);
	}
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, String OrderBy, String StartIndex, String rowCount, boolean IsManagement)
	throws Exception{
		
		// The driver class is loaded and instantiated before DriverManager is asked for a
		// connection, on every call.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if(!this.IsEmpty(DataCatalogID))
				sql += " and d.id=?";
			// With no parent id given, only rows without a parent match, whether that column is
			// null or an empty string.
			if(!this.IsEmpty(DataCatalogParentID))
				sql += " and d.derivativeparentid=? ";
			else
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			// The inner select narrows the ids first. The left join on datacatalogtags can repeat
			// a row per tag, which is why the outer select uses distinct.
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
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			// childcount counts a row's direct children, excluding status code 3 as the main
			// filter does. ifnull above turns "no children" into 0.
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			sql += " where  1=1 ";
			// Outside management mode, u1 is matched against the row's account, so rows with no
			// creator are dropped even though u1 is a left join.
			if(!IsManagement)
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if(!this.IsEmpty(SubDomainVersionID))
				sql += " and sdd.subdomainversionid=? ";
			// only a plain column list is appended to the query text
			if(!this.IsEmpty(OrderBy) && OrderBy.matches("[A-Za-z0-9_.,\\s]+")){
				sql += " order by " + OrderBy;
			}else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// In the MySQL form "limit a, b", a rows are skipped and b returned, so StartIndex
			// "20" with rowCount "10" gives rows 21 to 30. With StartIndex alone, the single value
			// is a row count, not an offset. rowCount without StartIndex is ignored.
			if(!this.IsEmpty(StartIndex)){
				sql += " limit ?";
				if(!this.IsEmpty(rowCount))
					sql += ", ?";
			}
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);		
			// Bind order must match the order the placeholders were appended: account, catalog id,
			// parent id, subdomain version, then the limit values. A new condition has to be added
			// to both sequences at the same position, or every later value shifts.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(AccountNo));
			if(!this.IsEmpty(DataCatalogID))
				rsStatement.setString(p++, db.getValue2(DataCatalogID));
			if(!this.IsEmpty(DataCatalogParentID))
				rsStatement.setString(p++, db.getValue2(DataCatalogParentID));
			if(!this.IsEmpty(SubDomainVersionID))
				rsStatement.setString(p++, db.getValue2(SubDomainVersionID));
			if(!this.IsEmpty(StartIndex)){
				// A non-numeric StartIndex or rowCount throws NumberFormatException here, which
				// goes through the catch below.
				rsStatement.setInt(p++, Integer.parseInt(StartIndex));
				if(!this.IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=columns;i++) {
					// Keys are column labels, so the aliases (usercreate, childcount, ...) are the
					// keys. If two columns share a label, the later one replaces the earlier.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// The exception thrown is the one db.writeError returns, not necessarily e.
			Exception ex = db.writeError(e);
			throw ex;
		}
		finally {
			// Closed in reverse order of opening.
			if(rst!=null) rst.close();
			if(rsStatement!=null) rsStatement.close();
			if(con!=null) con.close();
		}
	}	

	
	/**
	 * Return total number of processing DataCatalog rows (by status, date) 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param DataCatalogID
	 * @param DataCatalogParentID
	 * @param FileName
	 * @param FileTypeCode
	 * @param UserName
	 * @param chkOriginal
	 * @param chkWorking
	 * @param chkTraining
	 * @param chkNonTraining
	 * @param chkQueued
	 * @param chkProcessing
	 * @param chkFinished
	 * @param chkError
	 * @param chkPlaceHolder
	 * @param chkInterim
	 * @param chkReadyToTrain
	 * @param DateFrom
	 * @param DateTo
	 * @return Total number of matching rows
	 * @throws Exception
	 */
	public int getSubDomainVersionDataCatalogProcessingTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo)
			throws Exception {
		// The count comes from the full row list. The five trailing String arguments are passed as
		// empty strings.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, "", "", "", "", "");
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}
	public int getSubDomainVersionDataCatalogProcessingTotal(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo,
			String TopLevelDomainID, String DomainCode) throws Exception {
		// Same count, but TopLevelDomainID and DomainCode are passed through and the last three
		// trailing arguments are empty.
		ArrayList<HashMap<String, Object>> alData = getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID,  AllLevel,
				FileName, FileTypeCode, UserName,
				chkOriginal, chkWorking, chkTraining, chkNonTraining, 
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, TopLevelDomainID, DomainCode, "", "", "");
		if(alData!=null && alData.size()>0)
			return alData.size();
		else 
			return 0;
	}

	/**
	 * Get this AccountUserID subdomain version data catalog with status for processing Start/Finish date 
	 * Return it in List<HashMap<String, Object>> 
	 * @param AccountNo
	 * @param SubDomainVersionID
	 * @param DataCatalogID
	 * @param DataCatalogParentID
	 * @param FileName
	 * @param FileTypeCode
	 * @param UserName
	 * @param chkOriginal
	 * @param chkWorking
	 * @param chkTraining
	 * @param chkNonTraining
	 * @param chkQueued
	 * @param chkProcessing
	 * @param chkFinished
	 * @param chkError
	 * @param chkPlaceHolder
	 * @param chkInterim
	 * @param chkReadyToTrain
	 * @param DateFrom
	 * @param DateTo
	 * @return List<HashMap> a list name-value pair
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo)
			throws Exception {
		// Delegates to the wider overload, with empty strings for the five trailing String
		// arguments.
		return getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				FileName, FileTypeCode, UserName,
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, "", "", "", "", "");
	}
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String AccountNo,
			String SubDomainVersionID, String DataCatalogID, String DataCatalogParentID, boolean AllLevel,
			String FileName, String FileTypeCode, String UserName,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining, 
			String chkQueued, String chkProcessing, String chkFinished, String chkError, String chkPlaceHolder, 
			String chkInterim, String chkReadyToTrain, 
			String chkMergeSource, String chkMergedTarget,
			String DateFrom, String DateTo, 
			String TopLevelDomainID, String DomainCode)
			throws Exception {
		// Delegates to the wider overload, passing TopLevelDomainID and DomainCode and empty
		// strings for the last three arguments.
		return getSubDomainVersionDataCatalogProcessing(AccountNo, SubDomainVersionID, 
				DataCatalogID, DataCatalogParentID, AllLevel,
				chkOriginal, chkWorking, chkTraining, chkNonTraining, 
				FileName, FileTypeCode, UserName,
				chkQueued, chkProcessing, chkFinished, chkError, chkPlaceHolder, 
				chkInterim, chkReadyToTrain, 
				chkMergeSource, chkMergedTarget,
				DateFrom, DateTo, TopLevelDomainID, DomainCode, "", "", "");
	}

}
