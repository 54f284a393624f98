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
 * Builds filtered data catalog listings for a subdomain version. Each row comes back as a map of
 * column label to value.
 */
public class Project4_4p1 {
    private DB db=null;

    /**
     * Lists catalog files for one account, or for all accounts when isManagement is set. Each
     * empty filter argument leaves its condition out, and dataCatalogId is not read.
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogWizard_OLD
                        (String accountNo,String subDomainVersionId,String dataCatalogId,
                         String dataCatalogFileTypeCode,String sourceLanguage,String targetLanguage,String engineAssemblyId,String orderBy,boolean isManagement) throws Exception {
        // Loads the JDBC driver class on every call so DriverManager can resolve the connection
        // string.
        Class.forName(db.driver).newInstance();
        Connection con=null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;
        ArrayList <HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
        try {
            con=DriverManager.getConnection(db.connectionString);
            String sql="SELECT distinct d.*, u1.username userupload ";

            if(!IsEmpty(engineAssemblyId))
                sql+=" , eg.id groupid, eg.groupname groupname ";
            else
                sql+=" , '' groupid, '' groupname ";

            sql+=" FROM datacatalog d inner join ";
            sql+=" ( ";
            sql+=" SELECT id ";
            sql+=" FROM datacatalog d ";
            sql+=" where ";
            sql+=" d.datacatalogstatuscode<>3 ";
            if(!isManagement)
                sql+=" and d.accountno=? ";
            sql+=" ) dd on d.id=dd.id ";

            sql+="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
            sql+="inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
            sql+="inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
            // In an inner join this ON condition limits rows the same way a where condition would.
            if(!IsEmpty(subDomainVersionId))
                sql+=" and sd.id=? ";

            if(!IsEmpty(engineAssemblyId)){
                sql+="inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+="inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+="inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
            }

            sql+="left outer join accountuser u1 on u1.id=d.createdby ";
            sql+=" where  1=1 ";
            // Non-management callers see files of status 1 versions only when the uploader's
            // account matches the file's account, the file is 'O' data and it has no derivative
            // parent. Versions with any other status except 8 are shown without those checks.
            if(!isManagement){
                sql+=" and (( ";
                sql+=" \tsd.subdomainversionstatuscode=1 and u1.accountno=d.accountno and d.processingdatatype='O' ";
                sql+=" \tand (d.derivativeparentid is null or d.derivativeparentid = '') ";
                sql+=" ) or ( ";
                sql+=" \tsd.subdomainversionstatuscode<>1 and sd.subdomainversionstatuscode<>8 ";
                sql+=" )) ";
            }
            if(!IsEmpty(dataCatalogFileTypeCode))
                sql+=" and d.datacatalogfiletypecode=? ";
            if(!IsEmpty(sourceLanguage))
                sql+=" and d.sourcelanguageabbreviation=? ";
            if(!IsEmpty(targetLanguage))
                sql+=" and d.targetlanguageabbreviation=? ";
            //only plain column lists are accepted as sort order
            if(!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+"))
                sql+=" order by "+orderBy;
            else
                if(!IsEmpty(engineAssemblyId))
                    sql+=" order by eg.groupname, d.filename ";
                else
                    sql+=" order by d.filename ";
            sql=db.prepareQuery(sql);
            rsStatement=con.prepareStatement(sql);
            int p=1;

            // Bind order mirrors the placeholders: account in the subquery, sd.id in the join,
            // then the file type and language filters in the where clause.
            if(!isManagement)
                rsStatement.setString(p++,db.getValue2(accountNo));

            if(!IsEmpty(subDomainVersionId))
                rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            if(!IsEmpty(dataCatalogFileTypeCode))
                rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));

            if(!IsEmpty(sourceLanguage))
                rsStatement.setString(p++,db.getValue2(sourceLanguage));

            if(!IsEmpty(targetLanguage))
                rsStatement.setString(p++,db.getValue2(targetLanguage));

            rst=rsStatement.executeQuery();
            //Output all columns
            ResultSetMetaData oMeta=rst.getMetaData();
            int columns=oMeta.getColumnCount();
            while(rst.next()) {
                HashMap<String,Object> oRow=new HashMap<String,Object>();

                for (int i=1; i<=columns; i++) {
                    // Keys are column labels, so aliases such as userupload, groupid and groupname
                    // become keys. A repeated label keeps the value of the last column. No
                    // matching rows gives an empty list.
                    oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
        }
        catch(Exception e) {
            // The exception returned by writeError is the one rethrown, so callers see whatever it
            // returns.
            e=db.writeError(e);
            throw e;
        }
        finally {
            if(rst!=null) rst.close();
            if(rsStatement!=null) rsStatement.close();
            if (con!=null) con.close();
        }
    }

    /**
     * Same listing, but with an engine assembly given, the files outside its data groups are added
     * under a 'Not Set' group through a union. Here the ownership and 'O' checks apply to every
     * subdomain version status.
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogWizard
                        (String accountNo,String subDomainVersionId,String dataCatalogId,
                         String dataCatalogFileTypeCode,String sourceLanguage,String targetLanguage,String engineAssemblyId,String orderBy,boolean isManagement) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con=null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;
        ArrayList <HashMap<String,Object>> alData=new ArrayList<HashMap<String,Object>>();
        try {
            con=DriverManager.getConnection(db.connectionString);

            String sql="";

            // Only whether engineAssemblyId is empty matters here; the value is never bound.
            // Groups come from every engine assembly whose domain code and version number match
            // the subdomain version.
            if(!IsEmpty(engineAssemblyId)){
                //Not set section
                sql+=" select x.* from ";
                sql+=" ((SELECT distinct d.*, u1.username userupload ";
                sql+=" , 'NOTSET' groupid, 'Not Set' groupname ";
                sql+=" FROM datacatalog d inner join ";
                sql+=" ( ";
                sql+=" SELECT id ";
                sql+=" FROM datacatalog d ";
                sql+=" where ";
                sql+=" d.datacatalogstatuscode<>3 ";
                if(!isManagement){
                    sql+=" and d.accountno=? ";
                    sql+=" and d.processingdatatype='O' ";
                    sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '') ";
                }
                if(!IsEmpty(dataCatalogFileTypeCode))
                    sql+=" and d.datacatalogfiletypecode=? ";
                if(!IsEmpty(sourceLanguage))
                    sql+=" and d.sourcelanguageabbreviation=? ";
                if(!IsEmpty(targetLanguage))
                    sql+=" and d.targetlanguageabbreviation=? ";
                sql+=" ) dd on d.id=dd.id ";
                sql+=" inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
                sql+=" inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
                sql+=" inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
                if(!IsEmpty(subDomainVersionId))
                    sql+=" and sd.id=? ";
                sql+=" inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+=" inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+=" left outer join datagroupfilejoin ed on  ed.datagroupid=eg.id and ed.fileid=dd.id ";
                sql+=" left outer join accountuser u1 on u1.id=d.createdby ";
                sql+=" where  1=1 ";
                if(!isManagement){
                    sql+=" and sd.subdomainversionstatuscode<>8 ";
                    sql+=" and u1.accountno=d.accountno ";
                }
                // Keeps only files that sit in no data group of the same engine assembly. Adding
                // the constant 'NOTSET' group with distinct collapses the repeats from the eg join
                // to one row per file.
                sql+=" and d.id not in (select fileid from datagroupfilejoin xdg ";
                sql+=" inner join engineassemblydatagroups xeg on xeg.id=xdg.datagroupid ";
                sql+=" where xeg.engineassemblyid=e.id) ";
                sql+=" ) ";
                sql+=" union ";
                sql+=" ( ";
            }

            sql+="SELECT distinct d.*, u1.username userupload ";
            if(!IsEmpty(engineAssemblyId))
                sql+=" , eg.id groupid, eg.groupname groupname ";
            else
                sql+=" , '' groupid, '' groupname ";
            sql+=" FROM datacatalog d inner join ";
            sql+=" ( ";
            sql+=" SELECT id ";
            sql+=" FROM datacatalog d ";
            sql+=" where ";
            sql+=" d.datacatalogstatuscode<>3 ";
            if(!isManagement){
                sql+=" and d.accountno=? ";
                sql+=" and d.processingdatatype='O' ";
                sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '') ";
            }
            if(!IsEmpty(dataCatalogFileTypeCode))
                sql+=" and d.datacatalogfiletypecode=? ";
            if(!IsEmpty(sourceLanguage))
                sql+=" and d.sourcelanguageabbreviation=? ";
            if(!IsEmpty(targetLanguage))
                sql+=" and d.targetlanguageabbreviation=? ";

            sql+=" ) dd on d.id=dd.id ";
            sql+="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
            sql+="inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
            sql+="inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
            if(!IsEmpty(subDomainVersionId))
                sql+=" and sd.id=? ";
            if(!IsEmpty(engineAssemblyId)){
                sql+="inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
                sql+="inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
                sql+="inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
            }
            sql+="left outer join accountuser u1 on u1.id=d.createdby ";
            sql+=" where  1=1 ";
            if(!isManagement){
                sql+=" and sd.subdomainversionstatuscode<>8 ";
                sql+=" and u1.accountno=d.accountno ";
            }
            // Closes the brackets opened at the start of the union and of its second branch.
            if(!IsEmpty(engineAssemblyId))
                sql+=" )) x ";

            //only plain column lists are accepted as sort order
            if(!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+"))
                sql+=" order by "+orderBy;
            else
                if(!IsEmpty(engineAssemblyId))
                    sql+=" order by x.groupname, x.filename ";
                else
                    sql+=" order by d.filename ";

                // This runs for every ordering branch, because each if/else above holds only a
                // single statement.
                sql=db.prepareQuery(sql);
                rsStatement=con.prepareStatement(sql);
                int p=1;

            // Bind order must follow placeholder order in the first union branch: the account and
            // file filters sit in the inner subquery, so they come before the sd.id placeholder in
            // the join. Each filter is therefore bound twice, once per branch.
            if(!IsEmpty(engineAssemblyId)){
                if(!isManagement)
                    rsStatement.setString(p++,db.getValue2(accountNo));
                if(!IsEmpty(dataCatalogFileTypeCode))
                    rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
                if(!IsEmpty(sourceLanguage))
                    rsStatement.setString(p++,db.getValue2(sourceLanguage));
                if(!IsEmpty(targetLanguage))
                    rsStatement.setString(p++,db.getValue2(targetLanguage));
                if(!IsEmpty(subDomainVersionId))
                    rsStatement.setString(p++,db.getValue2(subDomainVersionId));
            }
            if(!isManagement)
                rsStatement.setString(p++,db.getValue2(accountNo));
            if(!IsEmpty(dataCatalogFileTypeCode))
                rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
            if(!IsEmpty(sourceLanguage))
                rsStatement.setString(p++,db.getValue2(sourceLanguage));
            if(!IsEmpty(targetLanguage))
                rsStatement.setString(p++,db.getValue2(targetLanguage));
            if(!IsEmpty(subDomainVersionId))
                rsStatement.setString(p++,db.getValue2(subDomainVersionId));

            rst=rsStatement.executeQuery();
            //Output all columns
            ResultSetMetaData oMeta=rst.getMetaData();
            int columns=oMeta.getColumnCount();
            while(rst.next()) {
                HashMap<String,Object> oRow=new HashMap<String,Object>();

                for (int i=1; i<=columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
        }
        catch(Exception e) {
            e=db.writeError(e);
            throw e;
        }
        finally {
            if(rst!=null) rst.close();
            if(rsStatement!=null) rsStatement.close();
            if (con!=null) con.close();
        }
    }

    /**
     * The same search, with the extra argument before isManagement fixed at "3".
     */
    public ArrayList<HashMap<String,Object>>getSubDomainVersionDataCatalogSearch
                        (String accountNo,String topLevelDomainId,String subDomainVersionId,String domainCode,
                         String fileTypeCode,String fileName,String tags,String username, String createdDateFrom,
                         String createdDateTo,String biSourceLang,String biTargetLang,String monoSourceLang,
                         String monoTargetLang,String orderBy,boolean isManagement) throws Exception {
        return getSubDomainVersionDataCatalogSearch(accountNo,topLevelDomainId,subDomainVersionId,domainCode,fileTypeCode,fileName,
        tags,username,createdDateFrom,createdDateTo, biSourceLang, biTargetLang, monoSourceLang,monoTargetLang,orderBy,"3",isManagement);
    }

}
