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
 * Builds and runs filtered catalog queries, returning each row as a map keyed by column label.
 */
public class Project4 {
	private DB db = null;
	
	
	
	/**
	 * Every chk* argument must be non-null because each is compared with equals("true"); any other
	 * value counts as unchecked. Placeholders are bound in the order they are appended to the SQL,
	 * so a new filter needs its binding at the same position.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo
			, String subDomainVersionId, String dataCatalogId, String dataCatalogParentId, boolean allLevel
			, String fileName, String fileTypeCode, String username
			, String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining
			, String chkQueued, String chkProcessing, String chkFinished, String chkError
			, String chkPlaceHolder, String chkInterim, String chkReadyToTrain
			, String chkMergeSource, String chkMergedTarget
			, String dateFrom, String dateTo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount) throws Exception{
		Class.forName(db.driver).newInstance();
		
		Connection con = null;
		
		ResultSet rst = null;
		
		PreparedStatement rsStatement = null;
		
		ArrayList<HashMap<String, Object>> alData = new  ArrayList<HashMap<String, Object>>();
		
		String miniFilter="";
        try{
        	con =	DriverManager.getConnection(db.connectionString);
        	
    		
    		String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dft.parentdatacatalogfiletypecode, ";
    		sql += " dftp.datacatalogfiletypename parentdatacatalogfiletypename , dfs.datacatalogstatusname, ";
    		sql += " sd.id subdomainversionid, sdd.mergedtargetlist , u1.username usercreate, u2.username userupdate ";
    		sql += " ,ifnull(ddd.childcount,0) childcount ";
    		// Counts direct children whose status code is not 3.
    		sql += " ,(select count(id) from datacatalog where derivativeparentid=d.id and datacatalogstatuscode<>3) readytotrain ";
    	
    		// The inner query picks the matching ids first, so the outer joins only add detail
    		// columns. The outer distinct collapses rows repeated by the tag join.
    		sql += " FROM datacatalog d inner join ";
    		sql += " ( ";
    		sql += " SELECT distinct id ";
    		sql += " FROM datacatalog d ";
    		sql += " where ";
    		sql += " d.datacatalogstatuscode<>3 ";
    		sql += " and d.accountno=?";
    		
    		if(!IsEmpty(dataCatalogId)){
    			sql += " and d.id=?";
    		}
    		
    		if(!IsEmpty(fileName)){
    			sql += " and d.filename like ?";
    		}
    		
    		
    		
    		
            if(!IsEmpty(dateFrom)){
    			sql += " and d.createddate >= ?";
    		}
    		
    		if(!IsEmpty(dateTo)){
    			sql += " and d.createddate <= ?";
    		}
    		
    		//try mini filter
    		miniFilter="";
			// Boxes within one group are joined with or, and the groups are joined with and; a
			// group with nothing checked adds no filter. For example, Original and Training give "
			// and ( d.processingdatatype='O' or  d.processingdatatype='T')".
			if(chkOriginal.equals("true") || chkWorking.equals("true") || chkTraining.equals("true") || chkNonTraining.equals("true")){
				miniFilter="";
				if(chkOriginal.equals("true")){
					miniFilter+=(" d.processingdatatype='O'");
				}
				if(chkWorking.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='W'");
				}
				if(chkTraining.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='T'");
				}
				if(chkNonTraining.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='N'");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			// These status values are literals, not placeholders, so this block adds nothing to
			// the bindings.
			if(chkQueued.equals("true") || chkProcessing.equals("true") || chkFinished.equals("true") || chkError.equals("true")){
				miniFilter="";
				if(chkQueued.equals("true")){
					miniFilter+=(" d.datacatalogstatuscode=4");
				}
				if(chkProcessing.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=5");
				}
				if(chkFinished.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=1");
				}
				if(chkError.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=6");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			if(chkPlaceHolder.equals("true") || chkInterim.equals("true") || chkReadyToTrain.equals("true")){
				miniFilter="";
				if(chkPlaceHolder.equals("true")){
					miniFilter+=(" d.processdatastatus='P'");
				}
				if(chkInterim.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processdatastatus='I'");
				}
				if(chkReadyToTrain.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processdatastatus='R'");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			// Without allLevel and without a parent id, only top-level rows match, meaning a
			// parent that is null or empty.
			if(!allLevel){
				if(!IsEmpty(dataCatalogParentId)){
					sql+=" and d.derivativeparentid=? ";
				}else{
					sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '')";
				}
			}
    		
    		sql += " ) dd on d.id=dd.id ";
    		// Inner joins drop catalog rows that have no file type, parent file type, status,
    		// subdomain version or domain.
    		sql += " inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
    		sql += " inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
    		sql += " inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
    		sql += " inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
    		sql += " inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
    		sql += " inner join domain do on do.domaincode=sd.domaincode ";
    		sql += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
    		sql += " left outer join accountuser u1 on u1.id=d.createdby ";
    		sql += " left outer join accountuser u2 on u2.id=d.updatedby ";
    		sql += " left outer join ";
    		sql += " ( ";
    		sql += " select count(id) childcount,derivativeparentid ";
    		sql += " from datacatalog ";
    		sql += " where  datacatalogstatuscode<>3 ";
    		sql += " group by derivativeparentid ";
    		// Gives a null childcount for rows with no children; ifnull in the select list turns
    		// this into 0.
    		sql += " ) ddd on ddd.derivativeparentid=d.id ";
    		
    		
    		sql += " where  1=1 ";
    		
    		if(!IsEmpty(subDomainVersionId)){
    			sql += " and sdd.subdomainversionid=? ";
    		}
    		
    		if(!IsEmpty(topLevelDomainId)){
    			sql += " and do.topleveldomainid=? ";
    		}
    		
    		if(!IsEmpty(domainCode)){
    			sql += " and do.domaincode=? ";
    		}
    		
    		
    		if(!IsEmpty(fileTypeCode)){
        		sql+=" and dft.datacatalogfiletypecode=?";
        	}
    		
    		if(!IsEmpty(username)){
    			sql += " and u1.username like ?";
    		}
    		
    		// A mergedtargetlist of '' matches neither branch, so such rows are always excluded.
    		if(chkMergeSource.equals("true")){
    			sql += " and (sdd.mergedtargetlist is not null and sdd.mergedtargetlist<>'') ";
    		}else{
    			sql += " and sdd.mergedtargetlist is null ";
    		}
    		
    		if(chkMergedTarget.equals("true")){
    			sql += " and (d.mergedidlist is not null and d.mergedidlist<>'') ";
    		}else{
    			sql += " and d.mergedidlist is null ";
    		}
    		
    		
			// orderBy is written into the SQL text, so only plain column lists are accepted
			if(!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")){
	    		sql+=" order by " + orderBy;
	    	}else{
	    		sql+=" order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
	    	}
	    	// With one value LIMIT takes it as the row count; with two it reads offset, then
	    	// count.
	    	if(!IsEmpty(startIndex)){
	    		sql+=" limit ?";
	    		if(!IsEmpty(rowCount)){
		    		sql+=", ?";
		    	}
	    	}
    		sql = db.prepareQuery(sql);
    		rsStatement = con.prepareStatement(sql);
    		
    		int p=1;
    		// The account number is always the first placeholder.
    		rsStatement.setString(p++, db.getValue2(accountNo));
    		if(!IsEmpty(dataCatalogId)){
    			rsStatement.setString(p++, db.getValue2(dataCatalogId));
    		}
    		
    		if(!IsEmpty(fileName)){
    			// Wraps the name for a substring match; % or _ in the input also act as wildcards.
    			rsStatement.setString(p++, "%" + fileName + "%");
    		}
    		
    		
    		
    		
            if(!IsEmpty(dateFrom)){
            	rsStatement.setString(p++, dateFrom);
    		}
    		
    		if(!IsEmpty(dateTo)){
    			rsStatement.setString(p++, dateTo);
    		}
    		
    		// Binds the parent id here, after the dates, because its placeholder sits inside the
    		// inner query before the outer where.
    		if(!allLevel){
				if(!IsEmpty(dataCatalogParentId)){
					rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
				}
			}
    		
    		if(!IsEmpty(subDomainVersionId)){
    			rsStatement.setString(p++, db.getValue2(subDomainVersionId));
    		}
    		
    		if(!IsEmpty(topLevelDomainId)){
    			rsStatement.setString(p++, db.getValue2(topLevelDomainId));
    		}
    		
    		if(!IsEmpty(domainCode)){
    			rsStatement.setString(p++, db.getValue2(domainCode));
    		}
    		
    		
    		
    		if(!IsEmpty(fileTypeCode)){
        		rsStatement.setString(p++, db.getValue2(fileTypeCode));
        	}
    		
    		if(!IsEmpty(username)){
    			rsStatement.setString(p++, "%" + username + "%");
    		}
    		
    		if(!IsEmpty(startIndex)){
	    		// A non-numeric value throws NumberFormatException, which goes through the catch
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
            	for(int i=1; i<= columns;i++){
            		// Rows are keyed by label, so aliases such as usercreate become the keys; a
            		// repeated label keeps the last column's value.
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            	alData.add(oRow);
             }
        
        
        
            return alData;
		
        }catch(Exception ex){
			// The exception from writeError is rethrown in place of the original.
			ex=db.writeError(ex);
			throw ex;
		}finally{
			if(rst!=null){
				rst.close();
			}
			if(rsStatement!=null){
				rsStatement.close();
			}
			if(con!=null){
				con.close();
			}
		}
	}
	
	
	public int getDataCatalogReportTotal(String startDate, String endDate, 
			String accountName, String username, String domainCode,
			String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, boolean isManagement) throws Exception  {
		
		// Runs the full report and counts its rows, passing null for the last three report
		// arguments. A null or empty list gives 0.
		ArrayList<HashMap<String, Object>> list = getDataCatalogReport(startDate, endDate, 
				accountName, username, domainCode,
				sourceLanguageAbbreviation, sourceLanguageVariant,
				targetLanguageAbbreviation, targetLanguageVariant, null, null, null, isManagement);
		if(list!=null && list.size()>0){
			return list.size();
		}
		return 0;

	}
}
