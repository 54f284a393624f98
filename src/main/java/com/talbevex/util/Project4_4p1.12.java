package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1  {
	private DB db = null;
	
	/**
	 * Returns the data catalog rows that belong to a sub domain version, filtered by the given
	 * criteria, ordered and optionally paged. Each row maps column labels to values.
	 */	
	public  ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(
			String accountNo,
			String subDomainVersionId, 
			String dataCatalogId, 
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, 
			String fileTypeCode, 
			String username, 
			String chkOriginal,
			String chkWorking, 
			String chkTraining,
			String chkNonTraining, 
			String chkQueued, 
			String chkProcessing,			
			String chkFinished, 
			String chkError, 
			String chkPlaceHolder,			
			String chkInterim, 
			String chkReadyToTrain, 
			String chkMergeSource,
			String chkMergedTarget,
			String dateFrom,
			String dateTo,
			String topLevelDomainId,
			String domainCode,
			String orderBy,
			String startIndex, 
			String rowCount) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql += "SELECT distinct d.*, dft.datacatalogfiletypename, dft.parentdatacatalogfiletypecode, ";
			sql += " dftp.datacatalogfiletypename parentdatacatalogfiletypename , dfs.datacatalogstatusname, ";
			sql += " sd.id subdomainversionid, sdd.mergedtargetlist , u1.username usercreate, u2.username userupdate ";
			// Rows with no children have no match in ddd, so they report 0 rather than null.
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			// Children with status code 3 are left out here, just as in childcount.
			sql += " ,(select count(id) from datacatalog where derivativeparentid=d.id and datacatalogstatuscode<>3) readytotrain ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT distinct id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=?";
			if(!IsEmpty(dataCatalogId))
				sql += " and d.id=?";
			if(!IsEmpty(fileName))
				sql += " and d.filename like ?";
			if(!IsEmpty(dateFrom))
				sql += " and d.createddate >= ?";
			if(!IsEmpty(dateTo))
				sql += " and d.createddate <= ?";


			//add minifilter
			String miniFilter = "";
			// Boxes within one group are ORed and the groups are ANDed. For example, Original plus
			// Training gives "(O or T)". A group with no box checked adds no condition. Every chk
			// flag must be non-null, since equals is called on it.
			if(chkOriginal.equals("true") || chkWorking.equals("true") || chkTraining.equals("true")|| chkNonTraining.equals("true")){
				miniFilter = "";
				if(chkOriginal.equals("true")){miniFilter += " d.processingdatatype='O'";}
				if(chkWorking.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.processingdatatype='W'";}
				if(chkTraining.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processingdatatype='T'";}
				if(chkNonTraining.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processingdatatype='N'";}
				sql += " and (" + miniFilter + ")";
			}
			if(chkQueued.equals("true") || chkProcessing.equals("true") ||chkFinished.equals("true") || chkError.equals("true")){
				miniFilter = "";
				if(chkQueued.equals("true")){miniFilter += " d.datacatalogstatuscode=4";}
				if(chkProcessing.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=5";}
				if(chkFinished.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=1";}
				if(chkError.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.datacatalogstatuscode=6";}
				sql += " and (" + miniFilter + ")";
			}
			if(chkPlaceHolder.equals("true") || chkInterim.equals("true") ||chkReadyToTrain.equals("true")){
				miniFilter = "";
				if(chkPlaceHolder.equals("true")){miniFilter += " d.processdatastatus='P'";}
				if(chkInterim.equals("true")){miniFilter +=(miniFilter.length()>0?" or ":"") +" d.processdatastatus='I'";}
				if(chkReadyToTrain.equals("true")){ miniFilter += (miniFilter.length()>0?" or ":"") +" d.processdatastatus='R'";}
				sql += " and (" + miniFilter + ")";
			}
			if(!allLevel){
				if(!IsEmpty(dataCatalogParentId))
					sql += " and d.derivativeparentid=? ";
				else
					sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			}

			// Row filters run inside this derived table of ids. The outer joins then add names,
			// counts and tags to the rows that survived.
			sql += " ) dd on d.id=dd.id ";
			sql += " inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += " inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += " inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += " inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += " inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += " inner join domain do on do.domaincode=sd.domaincode ";
			// The tags join adds no selected columns but can repeat a row once per tag. The outer
			// distinct collapses those copies.
			sql += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sql += " left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " left outer join ";
			sql += " ( ";	
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			sql += " where  1=1 ";			
			if(!IsEmpty(subDomainVersionId))
				sql += " and sdd.subdomainversionid=? ";
			if(!IsEmpty(topLevelDomainId))
				sql += " and do.topleveldomainid=? ";
			if(!IsEmpty(domainCode))
				sql += " and do.domaincode=? ";
			if(!IsEmpty(fileTypeCode))
				sql += " and dft.datacatalogfiletypecode=?";
			if(!IsEmpty(username))
				sql += " and u1.username like ?";

			// A false flag keeps only rows whose list is null, and a true flag keeps only
			// non-empty lists. A row holding '' matches neither branch.
			if(chkMergeSource.equals("true")){
				sql += " and (sdd.mergedtargetlist is not null and sdd.mergedtargetlist<>'') ";
			}
			else{
				sql += " and sdd.mergedtargetlist is null ";
			}
			if(chkMergedTarget.equals("true")){
				sql += " and (d.mergedidlist is not null and d.mergedidlist<>'') ";
			}
			else{
				sql += " and d.mergedidlist is null ";
			}
			//order by the given columns when they hold only column names and directions, else the default order
			if(!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";

			//paging
			if(!IsEmpty(startIndex)){
				sql += " limit ?";
				if(!IsEmpty(rowCount)){
					sql += ", ?";
				}
			}
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);	

			// Placeholders are bound in the order they appear in the SQL text, so each setString
			// here must mirror the matching append above. Adding a filter in one place but not the
			// other shifts every later parameter.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if(!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			if(!IsEmpty(fileName))
				rsStatement.setString(p++, "%" + fileName + "%");
			if(!IsEmpty(dateFrom))
				rsStatement.setString(p++, dateFrom);
			if(!IsEmpty(dateTo))
				rsStatement.setString(p++, dateTo);
			if(!allLevel && !IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			if(!IsEmpty(subDomainVersionId))
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			if(!IsEmpty(topLevelDomainId))
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if(!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			if(!IsEmpty(fileTypeCode))
				rsStatement.setString(p++, db.getValue2(fileTypeCode));
			if(!IsEmpty(username))
				rsStatement.setString(p++, "%" + username + "%");
			// MySQL reads "limit a, b" as offset a, count b. With startIndex=20 and rowCount=10 it
			// returns rows 21 to 30. With only startIndex=20 the single value is a count, giving
			// the first 20 rows.
			if(!IsEmpty(startIndex)){
				// A non-numeric startIndex or rowCount throws here and goes through the catch
				// below.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if(!IsEmpty(rowCount)){
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while(rst.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i = 1; i <= columns; i++){
					// Keys are column labels. If two columns share a label, the later one replaces
					// the earlier one.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}	
				alData.add(oRow);
			}	
		} catch (Exception e) {
			// The exception returned by db.writeError is the one rethrown.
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
	 * Counts the rows getDataCatalogReport returns for these filters, with its last three optional
	 * arguments null. A null or empty list gives 0.
	 */
	public int getDataCatalogReportTotal(String startDate, String endDate,
			String accountName, String username, String domainCode,
			String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, boolean isManagement) throws Exception {
		
		ArrayList<HashMap<String, Object>> list = getDataCatalogReport(
				startDate, endDate, accountName, username, domainCode,
				sourceLanguageAbbreviation, sourceLanguageVariant,
				targetLanguageAbbreviation, targetLanguageVariant, null, null, null, isManagement);
				
		if(list!=null && list.size()>0)
			return list.size();
		else
			return 0;
	}
}
