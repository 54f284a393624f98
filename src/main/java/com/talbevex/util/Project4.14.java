package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Project4 {

	private DB db = null;
	
	public ArrayList<HashMap<String, Object>> getDataCatalogReport(String startDate, String endDate, String accountName, String username, String domainCode, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		
		String sql = "";
		
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "SELECT distinct d.*, a.accountno, a.shortname accountname ";
			sql += ", dft.datacatalogfiletypecode, dftp.datacatalogfiletypecode parentdatacatalogfiletypecode ";
			sql += ", dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", u1.username usercreate, d.createddate ";
			sql += ", td.id topleveldomainid, td.topleveldomainname ";
			sql += ", dc.domaincode, dc.domainname, dc.domainname2, sd.id subdomainversionid, sd.versionno ";
			
			sql += ", dc.sourcelanguagevariant domainsourcelanguagevariant, dc.targetlanguagevariant domaintargetlanguagevariant ";
			sql += ", l1.languageabbreviation domainsourcelanguageabbreviation, l1.language domainsourcelanguagename ";
			sql += ", l2.languageabbreviation domaintargetlanguageabbreviation, l2.language domaintargetlanguagename ";
			
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where d.datacatalogstatuscode=1 ";
			if(!IsEmpty(sourceLanguageAbbreviation)){
				sql += " and d.sourcelanguageabbreviation=?";
			}
			if(!IsEmpty(sourceLanguageVariant)){
				sql += " and d.sourcelanguagevariant=?";
			}
			if(!IsEmpty(targetLanguageAbbreviation)){
				sql += " and d.targetlanguageabbreviation=?";
			}
			if(!IsEmpty(targetLanguageVariant)){
				sql += " and d.targetlanguagevariant=?";
			}
			if(!IsEmpty(startDate)){
				sql += " and d.createddate >= ?";
			}
			if(!IsEmpty(endDate)){
				sql += " and d.createddate <= ?";
			}
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join account a on a.accountno=d.accountno ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join domain dc on dc.domaincode=sd.domaincode ";
			sql += "left outer join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += "left outer join languagepair lp on lp.languagepaircode=dc.languagepaircode ";
			sql += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			
			sql += " where  1=1 ";
			
			if(!isManagement){
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}
			
			if(!IsEmpty(accountName)){
				sql += " and a.shortname like ?";
			}
			
			if(!IsEmpty(domainCode)){
				sql += " and dc.domaincode like ?";
			}
			
			if(!IsEmpty(username)){
				sql += " and u1.username like ?";
			}
			
			if(!IsEmpty(orderBy)){
				sql += " order by " + orderBy;
			}
			else{
				sql += " order by  d.accountno, a.shortname, dc.domaincode ";
			}
			
			if(!IsEmpty(startIndex)){
				sql += " limit ?"; 
				if(!IsEmpty(rowCount)){
					sql += ", ?"; 
				}
			}
			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			
			if(!IsEmpty(sourceLanguageAbbreviation)){
				rsStatement.setString(p++, sourceLanguageAbbreviation);
			}
			
			if(!IsEmpty(sourceLanguageVariant)){
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			
			if(!IsEmpty(targetLanguageAbbreviation)){
				rsStatement.setString(p++, targetLanguageAbbreviation);
			}
			
			if(!IsEmpty(targetLanguageVariant)){
				rsStatement.setString(p++, targetLanguageVariant);
			}
			
			if(!IsEmpty(startDate)){
				rsStatement.setString(p++, startDate);
			}
			
			if(!IsEmpty(endDate)){
				rsStatement.setString(p++, endDate);
			}
			
			if(!IsEmpty(accountName)){
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			
			if(!IsEmpty(domainCode)){
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			
			if(!IsEmpty(username)){
				rsStatement.setString(p++, "%" + username + "%");
			}
			
			if(!IsEmpty(startIndex)){
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if(!IsEmpty(rowCount)){
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next()){
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				
				alData.add(oRow);
			}
			
			return alData;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rst != null)
				rst.close();
			if(rsStatement != null)
				rsStatement.close();
			
			if(con!=null){
				con.close();
			}
		}
	}
	
	// STEP 1: retrieve the id from the counter table
	// STEP 2: in the counter table update the nextvalue by adding 1.
	// on a SQL error roll back, if all successful commit
	public String getNextDataCatalog()throws Exception  {
	    int nextValue = -1;
	    ResultSet oResultSet = null;
	    PreparedStatement rsStatement = null;
	    Connection oConn = DriverManager.getConnection(db.connectionString);
	    oConn.setAutoCommit(false);
	    DriverManager.setLoginTimeout(db.connectionTimeout);
	    try 
	    {
	        String key = "datacatalogid";
	        
	        String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";

	        sCommandText += " where `key`= ?; ";
	        
	        sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			rsStatement.setString(1, key);
	        
	        oResultSet = rsStatement.executeQuery();
	        
	        if (oResultSet.next()) 
	        {
	            nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
			}
	        
	        if (nextValue != -1)
	        {
	            sCommandText = "";
	            sCommandText += "update counterconfig set nextvalue = (? + 1) ";
	            sCommandText += "where `key` = ?; ";
	            sCommandText = db.prepareQuery(sCommandText);
				rsStatement = oConn.prepareStatement(sCommandText);
				
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				
	            rsStatement.executeUpdate();
	        }
	        oConn.commit();
	    }catch (SQLException e) 
	    {
	        if (oConn != null)
	        {
	        	oConn.rollback();
	        }
	        throw e;
	    }
	    finally
	    {
	    	if(oResultSet != null)
	    		oResultSet.close();
	    	if(rsStatement != null)
	    		rsStatement.close();
	        if (oConn != null)
	        {
	            oConn.close();
	        }
	    }

	    return String.valueOf(nextValue);
	} 
	
	public int insertDataCatalog(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String metaData, String createdBy, String subDomainVersionId, String tags, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			//get the next id for the data catalog table
			
			String idCounter = "0";
			if(id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}
			
			sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode";

			if(LSEActiveVersion.equals("4")){
				sql += ", metadata ";
			}
			
			sql += ", createddate, createdby, updateddate, updatedby) "; 
			sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			
			if(LSEActiveVersion.equals("4")){
				sql += ",?";
			}
			
			sql += ",now(),?,now(),?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, sourceLanguageVariant);
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, comment);
			rsStatement.setString(p++, db.getValue2(statusCode));
			
			if(LSEActiveVersion.equals("4")){
				rsStatement.setString(p++, metaData);
			}
			
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int ret = rsStatement.executeUpdate();
			
			if(ret > -1){
				String dataCatalogIdString = id;
				
				//insert data catalog mapping
				if(subDomainVersionId.length() > 0){
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
				
				if(tags != null && tags.length() > 0){
					String[] tagList = tags.split(",");
					
					for(int i=0;i<tagList.length;i++){
						if(tagList[i].trim().length() > 0){
							insertDataCatalogTags(dataCatalogIdString, tagList[i]);
						}
					}
				}
			}
			
			return 1;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rsStatement != null){
				rsStatement.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String[] tags, String createdBy) throws Exception{
		return insertDataCatalogFromProcessScript(id, derivativeParentId, topDerivativeParentId, datacatalogType, accountNo, filePath, fileName, fileType, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, rows, sourceWords, targetWords, fileSizeK, comment, statusCode, processingDataType, null, processLinkId, processLinkVersionNo, subDomainVersionId, tags, createdBy);
	}
	
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType, String processingDataStatus, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String[] tags, String createdBy) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			//get the next id for the data catalog table
			
			String idCounter = "0";
			if(id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}
			
			sql = "";
			sql = "insert into datacatalog (id";
			
			if(derivativeParentId != null){
				sql += ", derivativeparentid";
			}
			
			if(topDerivativeParentId != null){
				sql += ", topderivativeparentid";
			}
			
			if(processingDataStatus != null){
				sql += ", processdatastatus";
			}
			
			sql += ", datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode ,processingdatatype, processlinkid ,processlinkversionno ";
			sql += " , createddate, createdby, updateddate, updatedby) "; 
			sql += " values (?";
			
			if(derivativeParentId != null){
				sql += ",?";
			}
			
			if(topDerivativeParentId != null){
				sql += ",?";
			}
		
			if(processingDataStatus != null){
				sql += ",?";
			}												
			
			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(id));
			
			if(derivativeParentId != null){
				rsStatement.setString(p++, db.getValue2(derivativeParentId));
			}
			
			if(topDerivativeParentId != null){
				rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			}
			
			if(processingDataStatus != null){
				rsStatement.setString(p++, db.getValue2(processingDataStatus));
			}
			
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(filePath));
			rsStatement.setString(p++, db.getValue2(fileName));
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(sourceLanguageVariant));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(targetLanguageVariant));
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setDouble(p++, Double.parseDouble(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(processLinkId));
			rsStatement.setString(p++, db.getValue2(processLinkVersionNo));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int ret = rsStatement.executeUpdate();
			
			if(ret > -1){
				String dataCatalogIdString = id;
				
				//insert data catalog mapping
				if(subDomainVersionId.length() > 0){
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
				
				if(tags != null && tags.length > 0){
					for(int i=0;i<tags.length;i++){
						if(tags[i].trim().length() > 0){
							insertDataCatalogTags(dataCatalogIdString, tags[i]);
						}
					}
				}
			}
			
			return 1;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rsStatement != null){
				rsStatement.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int updateDataCatalog(String dataCatalogId, HashMap<String,String> hmData) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement stmt = null;
		int ret = -1;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "";
			sql = "update datacatalog set ";
			
			Iterator<String> itKeys = hmData.keySet().iterator();
			String strKey = null;
			String strSetVal = "";
			// values are bound as parameters in the order of the keys
			ArrayList<String> values = new ArrayList<String>();
			while(itKeys.hasNext()){
				strKey = itKeys.next();
				
				if(strSetVal.length() > 0)
					strSetVal += ",";
				
				strSetVal += strKey + " = ? ";
				values.add(hmData.get(strKey));
			}
			
			sql += strSetVal;
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			int p = 1;
			for(String value : values){
				stmt.setString(p++, value);
			}
			stmt.setString(p, dataCatalogId);
			
			ret = stmt.executeUpdate();

			return ret;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(stmt != null){
				stmt.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String accountUserId) throws Exception{
		return updateDataCatalogFromProcessScript(dataCatalogId, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode, null, accountUserId);
	}
}
