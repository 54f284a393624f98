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

 /**
  * Lists data catalog files for a subdomain version, optionally narrowed by engine assembly, file
  * type and languages. isManagement drops the account restrictions.
  */
 public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogWizard
	 (
			String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
      String dataCatalogFileTypeCode,
      String sourceLanguage,
      String targetLanguage,
      String engineAssemblyId,
      String orderBy,
      boolean isManagement
 ) throws Exception {

  Class.forName(db.driver).newInstance();

  Connection con = null;
  ResultSet rst = null;
  PreparedStatement rsStatement = null;

  ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

  try {
			con = DriverManager.getConnection(db.connectionString);

   String sql = "SELECT distinct d.*, u1.username userupload ";
			// With no engine assembly, empty constant columns keep both union halves the same
			// width, and callers can always read groupid and groupname.
			if(!IsEmpty(engineAssemblyId)) sql += " , eg.id groupid, eg.groupname groupname ";
			else sql += " , '' groupid, '' groupname ";
   sql += " FROM datacatalog d inner join ";
   sql += " ( ";
   sql += " SELECT id ";
   sql += " FROM datacatalog d ";
   sql += " where ";
   sql += " d.datacatalogstatuscode<>3 ";
			if(!isManagement) sql += " and d.accountno=? ";
   sql += " ) dd on d.id=dd.id ";
   sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
   sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			if(!IsEmpty(subDomainVersionId)) sql += " and sd.id=? ";
			if(!IsEmpty(engineAssemblyId)) {
				sql += "inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
				sql += "inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
				sql += "inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
			}
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " where  1=1 ";
			sql += " and sd.subdomainversionstatuscode<>8 ";
			sql += " and d.processingdatatype='O' ";
			sql += " and (d.derivativeparentid is null or d.derivativeparentid = '') ";
			// This equality is never true when no uploader row is found, so for non-management
			// callers files without a matching accountuser are left out despite the outer join.
			if(!isManagement) sql += " and u1.accountno=d.accountno ";
			if(!IsEmpty(dataCatalogFileTypeCode)){
				sql += " and d.datacatalogfiletypecode=? ";
				if (dataCatalogFileTypeCode.equals("9") || dataCatalogFileTypeCode.equals("10")){
					sql += " and eg.groupid like 'PP-%' ";
				} else if (dataCatalogFileTypeCode.equals("12")){
					sql += " and eg.groupid like 'LM-%' ";
				}
			}
			if(!IsEmpty(sourceLanguage)) sql += " and d.sourcelanguageabbreviation=? ";
			if(!IsEmpty(targetLanguage)) sql += " and d.targetlanguageabbreviation=? ";

				// derivative files, listed through their top-level parent
				sql += " union ";
				sql += " SELECT distinct dtop.*, u1.username userupload ";
				if(!IsEmpty(engineAssemblyId)) sql += " , eg.id groupid, eg.groupname groupname ";
				else sql += " , '' groupid, '' groupname ";
				sql += " FROM datacatalog d inner join ";
				sql += " ( ";
				sql += " SELECT id ";
				sql += " FROM datacatalog d ";
				sql += " where ";
				sql += " d.datacatalogstatuscode<>3 ";
				if(!isManagement) sql += " and d.accountno=? ";
				sql += " ) dd on d.id=dd.id ";
				sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
				sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
				sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
				if(!IsEmpty(subDomainVersionId)) sql += " and sd.id=? ";
				if(!IsEmpty(engineAssemblyId)) {
					sql += "inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
					sql += "inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
					sql += "inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
				}
				sql += " inner join datacatalog dtop on dtop.id=d.topderivativeparentid ";
				sql += " left outer join accountuser u1 on u1.id=dtop.createdby ";
				sql += " where  1=1 ";
				sql += " and sd.subdomainversionstatuscode<>8 ";
				sql += " and dtop.processingdatatype='O' ";
				sql += " and (d.derivativeparentid is not null or d.derivativeparentid <> '') ";
				if(!isManagement) sql += " and u1.accountno=dtop.accountno ";
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and dtop.datacatalogfiletypecode=? ";
					if (dataCatalogFileTypeCode.equals("9") || dataCatalogFileTypeCode.equals("10")){
						sql += " and eg.groupid like 'PP-%' ";
					} else if (dataCatalogFileTypeCode.equals("12")){
						sql += " and eg.groupid like 'LM-%' ";
					}
				}
				if(!IsEmpty(sourceLanguage)) sql += " and dtop.sourcelanguageabbreviation=? ";
				if(!IsEmpty(targetLanguage)) sql += " and dtop.targetlanguageabbreviation=? ";

			// orderBy is written into the SQL as is, so only plain column lists are accepted
			if(!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) sql += " order by "+orderBy;
			else {
				// The ORDER BY sorts the whole union, so it may only name columns of the shared
				// select list, such as filename or groupname.
				if(!IsEmpty(engineAssemblyId)) sql += " order by groupname, filename ";
		  	else sql += " order by filename ";
		  }

   sql = db.prepareQuery(sql);
   rsStatement = con.prepareStatement(sql);
			int p=1;
			// Values are bound in placeholder order: accountNo in the inner subquery,
			// subDomainVersionId in the join, then file type, source and target language. The
			// second block repeats this for the union half, so a new placeholder needs a matching
			// setString in both blocks, in the same position.
			if(!isManagement) rsStatement.setString(p++,db.getValue2(accountNo));
			if(!IsEmpty(subDomainVersionId)) rsStatement.setString(p++,db.getValue2(subDomainVersionId));
			if(!IsEmpty(dataCatalogFileTypeCode)) rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
			if(!IsEmpty(sourceLanguage)) rsStatement.setString(p++,db.getValue2(sourceLanguage));
			if(!IsEmpty(targetLanguage)) rsStatement.setString(p++,db.getValue2(targetLanguage));

			if(!isManagement) rsStatement.setString(p++,db.getValue2(accountNo));
			if(!IsEmpty(subDomainVersionId)) rsStatement.setString(p++,db.getValue2(subDomainVersionId));
			if(!IsEmpty(dataCatalogFileTypeCode)) rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
			if(!IsEmpty(sourceLanguage)) rsStatement.setString(p++,db.getValue2(sourceLanguage));
			if(!IsEmpty(targetLanguage)) rsStatement.setString(p++,db.getValue2(targetLanguage));


   rst = rsStatement.executeQuery();
   HashMap<String, Object> oRow = null;
   ResultSetMetaData oMeta = rst.getMetaData();
   int columns = oMeta.getColumnCount();

   while (rst.next()) {

    oRow = new HashMap<String, Object>();

    // Rows are keyed by column label, so aliases such as userupload appear under that name. If two
    // columns share a label, the later one overwrites the earlier.
    for (int i = 1; i <= columns; i++) {
     oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
    }
    alData.add(oRow);
   }
   // No matches give an empty list, never null.
   return alData;

  } catch (Exception e) {
   // The exception returned by db.writeError is what the caller receives.
   e = db.writeError(e);
   throw e;
  } finally {

   // Closed in reverse order of opening.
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

 }

public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(
   String accountNo
   ,String topLevelDomainId
			,String subDomainVersionId
			,String domainCode
   ,String fileTypeCode
			,String fileName
			,String tags
			,String username
   ,String createdDateFrom
   ,String createdDateTo
			,String biSourceLang
			,String biTargetLang
			,String monoSourceLang
			,String monoTargetLang
   ,String orderBy
			,boolean isManagement
) throws Exception {

			return getSubDomainVersionDataCatalogSearch(accountNo, topLevelDomainId, subDomainVersionId, domainCode, fileTypeCode, fileName, tags, username, createdDateFrom, createdDateTo, biSourceLang, biTargetLang, monoSourceLang, monoTargetLang, orderBy, "3", isManagement);
}

}
