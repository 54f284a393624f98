package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads job and job-file rows. Each method opens its own connection from db.connectionString and
 * returns rows as maps keyed by lower-cased column label.
 */
public class Job2 {
    private DB db = null;
 
    public ArrayList<HashMap<String, Object>> getJob(String jobID) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        try {
            oConn=DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // An id with no matching job gives an empty list, not an error.
            sCommandText = " SELECT * FROM job j where id=?";
            rsStatement = oConn.prepareStatement(sCommandText);          
            // jobID must parse as an int. Null or text such as "abc" throws NumberFormatException,
            // which goes through the catch below.
            rsStatement.setInt(1,Integer.valueOf(jobID));
            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
              HashMap<String, Object> oRow = new HashMap<String, Object>();
              for(int i = 1; i <= columns; ++i) {
                // Labels are used, so aliases such as sourceabbreviation become keys. If two
                // columns share a label, the later column's value replaces the earlier one in the
                // map.
                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
              }  
              alData.add(oRow);
            }
            // Each resource is closed and set to null on the success path, so the finally call
            // receives null for everything already closed here.
            if (oResultSet != null) { 
                oResultSet.close(); 
                oResultSet=null;
            }    
            if (rsStatement != null) { 
                rsStatement.close(); 
                rsStatement=null;  
            }
            if (oConn != null) { oConn.close(); oConn=null; }
            return alData;
        }
        catch (Exception e) {
            // Every failure, including a bad id, passes through db.writeError. The caller receives
            // the exception that call returns, not the original one.
            Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }
    
    public ArrayList<HashMap<String, Object>> getLSJob(String jobID) 
            throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
      	oConn=DriverManager.getConnection(db.connectionString);
    	  DriverManager.setLoginTimeout(db.connectionTimeout);
        sCommandText = "SELECT j.*,au.restapikey ";
        // ifnull turns a missing variant into an empty string, so abbreviation "en" with no
        // variant yields "en" rather than null.
        sCommandText += ",concat(l1.languageabbreviation,ifnull(d.sourcelanguagevariant,'')) sourceabbreviation ";
        sCommandText += ",concat(l2.languageabbreviation,ifnull(d.targetlanguagevariant,'')) targetabbreviation ";
        sCommandText += "FROM job j ";
        // Outer joins keep the job row when no user, domain, language pair or language matches;
        // the added columns are then null.
        sCommandText += "left outer join accountuser au on au.id=j.createdby ";
        sCommandText += "left outer join domain d on d.domaincode=j.domaincode ";
        sCommandText += "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
        sCommandText += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
        sCommandText += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
        sCommandText += "where j.id=?; ";    
        
        rsStatement = oConn.prepareStatement(sCommandText);
        rsStatement.setInt(1,Integer.valueOf(jobID));           
        oResultSet = rsStatement.executeQuery();
   
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for(int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
          }  
          alData.add(oRow);
        }
        if (oResultSet != null) { 
            oResultSet.close(); 
            oResultSet=null;  
        }    
        if (rsStatement != null) { 
            rsStatement.close(); 
            rsStatement=null;  
        }
        if (oConn != null) { oConn.close(); oConn=null; }
        return alData;
        
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    
    public String getColumnFromJob(String column, String jobID) 
            throws Exception {
      ResultSet oResultSet = null;
      String sCommandText = "";
      String columnValue = "";
      Connection oConn = null;
      PreparedStatement oStatement = null;
      try {
          oConn=DriverManager.getConnection(db.connectionString);
          DriverManager.setLoginTimeout(db.connectionTimeout);
          // the column name goes into the SQL text, so only plain identifiers are accepted
          if (column == null || !column.matches("\\w+")) {
              throw new IllegalArgumentException("Invalid column name");
          }
          // The same id is bound twice, once for job and once for jobarchive. UNION merges
          // identical rows from the two tables.
          sCommandText ="select job.createdby from(select "+column+" from job where id= ?";
          sCommandText += " union select "+column+" from jobarchive where id=?) job;";


                  oStatement = oConn.prepareStatement(sCommandText);
                  oStatement.setString(1, jobID);
                  oStatement.setString(2, jobID);
                  oResultSet = oStatement.executeQuery();
                  
                  ResultSetMetaData oMeta = oResultSet.getMetaData();
                  oMeta.getColumnCount();
                  // Only the first row is read. With no match the result stays the empty string.
                  if (oResultSet.next()) {
                    columnValue=oResultSet.getString(column);
                  }
                  if (oResultSet != null) { 
                      oResultSet.close(); 
                      oResultSet=null;  
                  }    
                  if (oStatement != null) { 
                      oStatement.close(); 
                      oStatement=null;  
                  }
                  if (oConn != null) { oConn.close(); oConn=null; }
              return columnValue;

          
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, oStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFile(String jobid, String jobfiletypecode, String deleteddate) 
            throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
        oConn=DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        // The type codes arrive comma-separated: "3,5" gives ["3","5"], and each must parse as an
        // int when bound below.
        List<String> jobTypeList = new ArrayList<String>(Arrays.asList(jobfiletypecode.split(",")));
        sCommandText = " SELECT jf.*, jft.jobfiletypename FROM jobfile jf ";
        sCommandText += "inner join jobfiletype jft on jf.jobfiletypecode = jft.jobfiletypecode ";
        // "1=1" lets every optional filter be appended with a leading " and", whichever of them
        // are present.
        sCommandText += "where 1=1 ";
        if(!IsEmpty(jobid))
            sCommandText += " and jf.jobid=?";
        if(!IsEmpty(jobfiletypecode)){
            sCommandText += " and jft.jobfiletypecode in (";
            String sValueList="";
            for(int i=0;i<jobTypeList.size();i++){
                sValueList+="?,";
            }    
            // One placeholder per code with the trailing comma trimmed, so two codes give "?,?".
            sValueList=sValueList.substring(0,sValueList.length()-1);
            sCommandText +=sValueList+")";
        }
        if(!IsEmpty(deleteddate))
            sCommandText += " and jf.deleteddate = ? ";
        rsStatement = oConn.prepareStatement(sCommandText);
        // Parameters are bound in the order their clauses were appended: job id, then each type
        // code, then deleted date. Reordering one without the other misaligns the placeholders.
        int p=1;
        if(!IsEmpty(jobid))
            rsStatement.setInt(p++, Integer.valueOf(jobid));
        if(!IsEmpty(jobfiletypecode))
            for(int i=0;i<jobTypeList.size();i++){
                rsStatement.setInt(p++, Integer.valueOf(jobTypeList.get(i)));
            }
        if(!IsEmpty(deleteddate))
            rsStatement.setString(p++, deleteddate);
  
        oResultSet = rsStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for(int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
          }  
          alData.add(oRow);
        }
        if (oResultSet != null) { 
            oResultSet.close(); 
            oResultSet=null;
        }    
        if (rsStatement != null) { 
            rsStatement.close(); 
            rsStatement=null;  
        }
        if (oConn != null) { oConn.close(); oConn=null; }
        return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFile(String jobID,
            boolean downloadoriginalsource, boolean downloadtranslatedoutput,
            boolean downloadtmx, boolean downloadtmxi, boolean downloadtut,
            boolean downloadxliff) throws Exception {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      PreparedStatement oStatement = null;
      try {
          oConn=DriverManager.getConnection(db.connectionString);
          DriverManager.setLoginTimeout(db.connectionTimeout);
          String _type = "";
          // Each selected file type adds its quoted code to an IN list that goes straight into the
          // SQL text. The order of codes does not affect the match.
          if (downloadoriginalsource) _type += "'1',";
          if (downloadtranslatedoutput) _type += "'2',";
          if (downloadtmx) _type += "'4',";
          if (downloadtut) _type += "'3',";
          if (downloadxliff) _type += "'5',";
          // The trailing comma is trimmed: original source plus tmx gives "'1','4'".
          if (_type.endsWith(",")) {
              _type = _type.substring(0,_type.length() - 1);
          }
          sCommandText = " SELECT t.jobfiletypename, f.filename ";
          sCommandText += "FROM jobfile f ";
          sCommandText += "inner join jobfiletype t on t.jobfiletypecode=f.jobfiletypecode ";
          // The inner join on jobarchive limits results to files of jobs present in jobarchive.
          sCommandText += "inner join jobarchive j on j.id=f.jobid ";
          sCommandText += "where f.jobid= ? ";          
          sCommandText += " and f.jobfiletypecode in ("+_type+") ";
          oStatement = oConn.prepareStatement(sCommandText);
          oStatement.setString(1, jobID);
          oResultSet = oStatement.executeQuery();
          ResultSetMetaData oMeta = oResultSet.getMetaData();
          int columns = oMeta.getColumnCount();
          while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i <= columns; ++i) {
              oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
            }  
            alData.add(oRow);
          }
          if (oResultSet != null) { 
              oResultSet.close(); 
              oResultSet=null;
          }    
          if (oStatement != null) { 
              oStatement.close(); 
              oStatement=null;  
          }
          if (oConn != null) { oConn.close(); oConn=null; }
          return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, oStatement, oConn);
      }        
    }
    
    public ArrayList<HashMap<String, Object>> getJobFileCompletion_old(String jobID, boolean downloadoriginalsource,
         boolean downloadtranslatedoutput,  boolean downloadtmx, 
         boolean downloadtmxi, boolean downloadtut, boolean downloadxliff,
         String batchName) throws Exception {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
    	  oConn=DriverManager.getConnection(db.connectionString);
    	  DriverManager.setLoginTimeout(db.connectionTimeout);
          String _type = "";
          if (downloadoriginalsource) _type += "'1',";
          if (downloadtranslatedoutput) _type += "'2',";
          if (downloadtmx) _type += "'4',";
          if (downloadtut) _type += "'3',";
          if (downloadxliff) _type += "'5',";
          if (_type.endsWith(",")) {
              _type = _type.substring(0,_type.length() - 1);
          }
          // Several ids may be passed comma-separated: "10,11" produces two placeholders, and each
          // part must parse as an int.
          List<String> jobIdList = new ArrayList<String>(Arrays.asList(jobID.split(",")));
          sCommandText = " SELECT t.jobfiletypename, f.filename, f.jobid, j.accountno, ";
          sCommandText += "j.projectno ";
          sCommandText += "FROM jobfile f ";
          sCommandText += "inner join jobfiletype t on t.jobfiletypecode=f.jobfiletypecode ";
          // Jobs come from jobarchive plus job rows with the listed status codes. DISTINCT
          // collapses rows that are identical in id, accountno and projectno.
          sCommandText += "inner join (SELECT distinct id, accountno, projectno FROM ";
          sCommandText += "(SELECT id, accountno, projectno FROM jobarchive ";
          sCommandText += "union SELECT id, accountno, projectno FROM job where statuscode in (2,7,9,18)) ju) ";
          sCommandText += " j on j.id=f.jobid ";
          sCommandText += "where 1=1 ";          
          if(!IsEmpty(jobID)){
           sCommandText += " and f.jobid in (";
           String sValueList="";
            for(int i=0;i<jobIdList.size();i++){
                sValueList+="?,";
            }    
            sValueList=sValueList.substring(0,sValueList.length()-1);
            sCommandText +=sValueList+")";
          }
          if(!IsEmpty(batchName)){ 
            sCommandText += " and (f.jobid in (";
            // The batch id is compared with "=", so the inner select must return at most one row.
            // Two batches sharing a name make the query fail.
            sCommandText += "SELECT distinct id FROM (SELECT id FROM jobarchive union SELECT id FROM job where statuscode in (2,7,9,18)) j where batchid=(";
            sCommandText +="select batchid from jobbatch where batchname=?))) ";
          }
          // The type codes are inlined as literals here and take no bound parameter.
          if(!IsEmpty(_type)){
              sCommandText += " and f.jobfiletypecode in ("+_type+") ";
          }  
          // Sorting groups each job's files together, then orders them by file-type name.
          sCommandText += " order by f.jobid, t.jobfiletypename ";  
				
          rsStatement = oConn.prepareStatement(sCommandText);  
          // Binding order is every job id first, then the batch name, matching the order the
          // clauses were appended.
          int p=1;
          if(!IsEmpty(jobID))
            for(int i=0;i<jobIdList.size();i++){
                rsStatement.setInt(p++,Integer.valueOf(jobIdList.get(i)));
            }  
          if (!IsEmpty(batchName))
            rsStatement.setString(p++,batchName);
          oResultSet = rsStatement.executeQuery();
          ResultSetMetaData oMeta = oResultSet.getMetaData();
          int columns = oMeta.getColumnCount();
          while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i <= columns; ++i) {
              oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
            }  
            alData.add(oRow);
          }
          if (oResultSet != null) { 
              oResultSet.close(); 
              oResultSet=null;
          }    
          if (rsStatement != null) { 
              rsStatement.close(); 
              rsStatement=null;  
          }
          if (oConn != null) { oConn.close(); oConn=null; }
          return alData;
      }
      catch (Exception e) {
          Exception e1 = db.writeError(e);
          throw e1;
      }
      finally {
          CloseConnection(oResultSet, rsStatement, oConn);
      }        
    }
    


}
