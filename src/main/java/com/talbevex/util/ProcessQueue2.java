/*
 * Reads and writes translation job records in a relational database over JDBC, using the
 * connection string and timeout held by the DB object that each constructor builds. Each method
 * that runs SQL opens its own connection through DriverManager, runs its statements and closes the
 * connection in a finally block, so calls share no connection or transaction. List-returning
 * queries turn every result row into a HashMap keyed by the lower-cased column label. translation
 * creates a job together with its file, progress and custom-file rows in one transaction.
 * getQueueJobProperty turns a job into full file paths using registry settings and getCustomFile,
 * while jobCancel, jobDelete, jobSuspend and jobRerun change an existing job found by its id.
 */
package com.talbevex.util;

import com.talbevex.info.DB;
import com.talbevex.info.Server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

public class ProcessQueue2
{
    /**
     * Registry lookup key passed with lookupKey2 into the DB constructor; the db.connectionString
     * and db.connectionTimeout that every query uses come from the object built from these two
     * keys.
     */
    private String lookupKey1 = "ConnectionStrings";
    private String lookupKey2 = "AOV3";
     private  Connection oConn = null;
    /**
     * Set once by a constructor and read by every SQL method for connectionString and
     * connectionTimeout, and by getQueueJobProperty for checkMount and combine.
     */
    private  DB db = null;
    
 
    /*
     * Default Constructor
     * Transfer registry lookup keys to DB class
    */
    public ProcessQueue2() throws Exception
    {
        db = new DB(this.lookupKey1,this.lookupKey2);
    }
    /**
     * Builds the same DB settings as the default constructor, but also hands the servlet context
     * on to DB.
     */
    public ProcessQueue2(javax.servlet.ServletContext application) throws Exception
    {
        db = new DB(this.lookupKey1,this.lookupKey2,application);
    }
    /*
     * Get Translation Job Types
     */
     public ArrayList<HashMap<String, Object>> getTranslationJobType() throws Exception
    {
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        // The connection is opened before the try, so a failure to connect reaches the caller
        // directly and the finally block below never runs; the same holds in every method of this
        // class.
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	        // Only types with disabled=0 are returned, sorted by type name; the query takes no
	        // input, so a plain Statement is enough here.
	        sCommandText = sCommandText + " select  processQueueTypeCode, processqueuetype, processqueuetypedesc,processqueuetypeextension,disabled ";
	           sCommandText = sCommandText + " from processqueuetype where   disabled=0  ";   
	             sCommandText = sCommandText + " order by processqueuetype ";     
	                // Create object
	                Statement oStatement = oConn.createStatement();
	                //execute query
	                oResultSet = oStatement.executeQuery(sCommandText);
	                ResultSetMetaData oMeta = oResultSet.getMetaData();
	                int columns = oMeta.getColumnCount();
	
	                // Each row becomes a map keyed by the lower-cased column label, so
	                // processQueueTypeCode is read back as processqueuetypecode; an empty table
	                // gives an empty list, never null.
	                while (oResultSet.next())
	                {
	                    HashMap<String, Object> oRow = new HashMap<String, Object>();
	                    for (int i = 1; i <= columns; i++)
	                    {
	                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                    }
	                    alData.add(oRow);
	                }
	                 
	          
	            
        }catch(Exception ex) {
			  // The exception reaches the caller unchanged, after the finally block has closed the
			  // result set and the connection.
			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) { oConn.close();  }
        
        }
		  return alData;
    }
     /**
      * Lists status codes, optionally narrowed to one code, one status text or both; a null or
      * empty argument drops that filter, so two empty arguments return every status.
      */
     public ArrayList<HashMap<String, Object>> getProcessQueueStatus(String processQueueStatusCode, String processQueueStatusName) throws Exception
     {
         ResultSet oResultSet = null;
         String sCommandText = "";
         ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
         Connection oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         try{
	        // The status text is aliased, so callers read it under the key processqueuestatusname
	        // rather than processqueuestatustext.
	        sCommandText = sCommandText + " SELECT  ProcessQueueStatusCode,ProcessQueueStatusText as ProcessQueueStatusName,ProcessQueueStatusCodeDesc ";
	        // Where 1=1 lets each optional filter below start with a leading and, whichever
	        // filters end up present.
	        sCommandText = sCommandText + " FROM ProcessQueueStatusCode Where 1=1 ";
	         
          
            // Placeholders and their values are appended in step, so the position of each value in
            // params matches its question mark; a code of "5" with an empty name gives one ? bound
            // to "5".
            ArrayList<String> params = new ArrayList<String>();
            if (processQueueStatusCode != null && !processQueueStatusCode.isEmpty()) { sCommandText = sCommandText + " and ProcessQueueStatusCode = ? "; params.add(processQueueStatusCode); }
            if (processQueueStatusName != null && !processQueueStatusName.isEmpty()) { sCommandText = sCommandText + " and ProcessQueueStatusText=? "; params.add(processQueueStatusName); }
	             
	                // Create object
	                PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	                // JDBC parameter indexes start at 1, hence p + 1 for the zero-based list.
	                for (int p = 0; p < params.size(); p++) { oStatement.setString(p + 1, params.get(p)); }
	                //execute query
	                oResultSet = oStatement.executeQuery();
	                ResultSetMetaData oMeta = oResultSet.getMetaData();
	                int columns = oMeta.getColumnCount();
	
	                while (oResultSet.next())
	                {
	                    HashMap<String, Object> oRow = new HashMap<String, Object>();
	                    for (int i = 1; i <= columns; i++)
	                    {
	                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                    }
	                    alData.add(oRow);
	                }
	                 
	          
	            
         }catch(Exception ex) {
 			  throw ex;	
         } finally{
         		if (oResultSet != null) { oResultSet.close();  }
         		if (oConn != null) { oConn.close();  }
         
         }
 		  return alData;
     }
    /**
     * Returns every file row of one job with its file type name. Rows flagged deleted are
     * included, unlike getJobFileV2, and a file whose FileTypeID has no filetype row is left out
     * by the inner join.
     */
    public ArrayList<HashMap<String, Object>> getProcessQueueJobFile(String processQueueID) throws Exception
    {
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	            sCommandText = sCommandText + "  SELECT PQJF.ID, PQJF.FileTypeID, PQJF.ProcessQueueID, PQJF.Data, PQJF.Comment, FT.FileTypeName ";
	            sCommandText = sCommandText + "  FROM processqueuejobfiles PQJF  ";
	            sCommandText = sCommandText + " INNER JOIN filetype FT ON PQJF.FileTypeID = FT.ID ";
	            sCommandText = sCommandText + " WHERE PQJF.ProcessQueueID = ? ";
	          
	            // Create object
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute query
	            oResultSet = oStatement.executeQuery();
	            ResultSetMetaData oMeta = oResultSet.getMetaData();
	            int columns = oMeta.getColumnCount();
	            while (oResultSet.next())
	            {
	                HashMap<String, Object> oRow = new HashMap<String, Object>();
	                for (int i = 1; i <= columns; i++)
	                {
	                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                }
	                alData.add(oRow);
	            }
	             
        
        
        }catch(Exception ex) {
			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) { oConn.close();  }
        
        }
		  return alData;
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    /*
     * Get Job Detail
     */
    public ArrayList<HashMap<String, Object>> getJobDetail(String accountNo,String projectNo,String processQueueID,String username,String startDate,String endDate,String processQueueStatusCode ,String processQueueTypeCode,String languagePairCode,String domainCombinationCode,String startWordCount,String endWordCount,String inputFile,String outputFile,String userID ,String processQueueIDs) throws Exception
    { 
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	        // Selects one row per job with its status name, type name, account, project, member,
	        // domain combination, language pair abbreviations, input and output paths and live
	        // progress counters; StartTime, EndTime and Duration are always returned as null.
	        sCommandText = sCommandText + " SELECT distinct p.id ProcessQueueID,p.AccountNo,p.projectno,p.AddedByMemberID memberid,p.ProcessQueueStatusCode,ps.processqueuestatustext as processqueuestatusname ";
	          sCommandText = sCommandText + " ,p.Priority processqueuePriority,p.LanguagePairCode,p.DomainCombinationCode,p.processQueueTypeCode,pt.ProcessQueueType ProcessQueueTypename ";
	             sCommandText = sCommandText + " ,p.DatetimeAdded,p.DateTimeAssigned,p.DateTimeLastUpdated,null StartTime,null EndTime,null Duration,l.WordCount ";
	                sCommandText = sCommandText + " ,l.TUCount,l.TotalChildSteps TotalSteps,l.CurrentChildStep CurrentStep,l.CurrentStepTitle,l.CurrentStepPercent  ";
	                   sCommandText = sCommandText + " ,p.ReTranslate, a.shortname accountname,po.foldername projectname,m.username,dc.DomainCombinationName ";
	                     sCommandText = sCommandText + " ,concat(l1.Abbreviation,'-',l2.Abbreviation) languagepairname,f1.data inputfile ,f2.data outputfile  ";
	                    // WordCount is selected a second time here; both columns map to the key
	                    // wordcount, so the later one overwrites the earlier with the same value.
	                    sCommandText = sCommandText + " , l.ElapsedTime ,l.EstimatedTimeRemaining, l.WordPerMinute, l.Wordcount,l.CurrentWord ,l.currenttu,l.errormessage,l.parentstep ";
            sCommandText = sCommandText + " FROM processqueue p ";
            // Every join is an inner join, so a job is left out when it lacks a live lookup row,
            // any of the joined reference rows, or either a type 1 or a type 2 file row.
            sCommandText = sCommandText + " inner join processqueuelivelookup l on l.processqueueid=p.id  ";
            sCommandText = sCommandText + " inner join processqueuestatuscode ps on ps.processqueuestatuscode=p.processqueuestatuscode  ";
            sCommandText = sCommandText + " inner join processqueuetype pt on p.processQueueTypeCode=pt.processQueueTypeCode ";
            sCommandText = sCommandText + " inner join account a on a.accountno=p.accountno ";
            sCommandText = sCommandText + " inner join project po on po.projectno=p.projectno ";
            sCommandText = sCommandText + " inner join accountuser m on m.accountuserid=p.AddedByMemberID ";
            sCommandText = sCommandText + " inner join domaincombination dc on dc.code=p.domaincombinationcode  ";
            // The pair shown as languagepairname comes through the domain combination's pair,
            // while the languagePairCode filter below tests p.languagePairCode directly.
            sCommandText = sCommandText + " inner join languagepair lp on dc.languagepaircode=lp.code  ";
            sCommandText = sCommandText + " inner join language l1 on l1.code=lp.SourceLanguageCode ";
            sCommandText = sCommandText + " inner join language l2 on l2.code=lp.TargetLanguageCode ";
            // The input file is the type 1 row and the output the type 2 row; a job with several
            // rows of one type gives several rows, which distinct merges only when every selected
            // column is equal.
            sCommandText = sCommandText + " inner join processqueuejobfiles f1 on f1.processqueueid=p.id and f1.filetypeid='1' ";
            sCommandText = sCommandText + " inner join processqueuejobfiles f2 on f2.processqueueid=p.id and f2.filetypeid='2' ";
            
           
           
              // Starts the where clause so every optional filter below can begin with and.
              sCommandText = sCommandText + " Where 1=1 ";
              
           
              
              
              // Values are collected in the same order as their placeholders, which the binding
              // loop relies on; moving a filter block must move its value with it, as each block
              // does now.
              ArrayList<String> params = new ArrayList<String>();
              // processQueueIDs is a comma-separated list: " 5, 9" splits into " 5" and " 9",
              // which are trimmed and bound, and the clause becomes p.id in( ?,? ); an empty
              // middle entry, as in "5,,9", is bound as an empty string.
              if (processQueueIDs != null && !processQueueIDs.isEmpty()) {
                  // bind each id so the list is only ever read as values
                  String ids = "";
                  for (String pid : processQueueIDs.split(",")) {
                      // A comma goes before every placeholder after the first, which builds ?,?
                      // rather than ,?,?.
                      if (!ids.isEmpty()) { ids = ids + ","; }
                      ids = ids + "?";
                      params.add(pid.trim());
                  }
                  sCommandText = sCommandText + " and p.id in( " + ids + " ) ";
              }
              if (accountNo!= null && !accountNo.isEmpty()) { sCommandText = sCommandText + " and p.accountNo = ? "; params.add(accountNo); }
              if (projectNo!= null && !projectNo.isEmpty()) { sCommandText = sCommandText + " and p.projectNo = ? "; params.add(projectNo); }
              // Filters combine with and, so a single id here together with the id list narrows
              // the result to an id present in both.
              if (processQueueID!= null && !processQueueID.isEmpty()) { sCommandText = sCommandText + " and p.id = ? "; params.add(processQueueID); }
              if (username!= null && !username.isEmpty()) { sCommandText = sCommandText + " and m.username = ? "; params.add(username); }
              // Dates are bound as strings, so their format must be one the database can compare
              // with DatetimeAdded; both date bounds are inclusive.
              if (startDate!= null && !startDate.isEmpty()) { sCommandText = sCommandText + " and p.DatetimeAdded >=? "; params.add(startDate); }
              if (endDate!= null && !endDate.isEmpty()) { sCommandText = sCommandText + " and p.DatetimeAdded <=? "; params.add(endDate); }
              if (processQueueStatusCode!= null && !processQueueStatusCode.isEmpty()) { sCommandText = sCommandText + " and p.processqueuestatuscode = ? "; params.add(processQueueStatusCode); }
              if (processQueueTypeCode!= null && !processQueueTypeCode.isEmpty()) { sCommandText = sCommandText + " and p.processQueueTypeCode = ? "; params.add(processQueueTypeCode); }
              if (languagePairCode!= null && !languagePairCode.isEmpty()) { sCommandText = sCommandText + " and p.languagePairCode = ? "; params.add(languagePairCode); }
              if (domainCombinationCode!= null && !domainCombinationCode.isEmpty()) { sCommandText = sCommandText + " and p.domainCombinationCode = ? "; params.add(domainCombinationCode); }
              // Word count bounds are inclusive, are bound as strings and test the live lookup's
              // WordCount.
              if (startWordCount!= null && !startWordCount.isEmpty()) { sCommandText = sCommandText + " and l.WordCount >= ? "; params.add(startWordCount); }
              if (endWordCount!= null && !endWordCount.isEmpty()) { sCommandText = sCommandText + " and l.WordCount <= ? "; params.add(endWordCount); }
              // File filters are substring matches: "report" becomes %report%, and a % or _ inside
              // the argument still acts as a LIKE wildcard.
              if (inputFile!= null && !inputFile.isEmpty()) { sCommandText = sCommandText + " and f1.data like ? "; params.add("%" + inputFile + "%"); }
              if (outputFile!= null && !outputFile.isEmpty()) { sCommandText = sCommandText + " and f2.data like ? "; params.add("%" + outputFile + "%"); }
              // Filters on the member who added the job, the same column the username filter
              // reaches through the accountuser join.
              if (userID!= null && !userID.isEmpty()) { sCommandText = sCommandText + " and p.AddedByMemberID = ? "; params.add(userID); }
             
              
      
            // Create object
            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
            // Binds every collected value in order as a string; with no filters the loop binds
            // nothing and all joined jobs are returned.
            for (int p = 0; p < params.size(); p++) { oStatement.setString(p + 1, params.get(p)); }
            //execute query
            oResultSet = oStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            while (oResultSet.next())
            {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i++)
                {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
            
        
        
        }catch(Exception ex) {
			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) { oConn.close();  }
        
        }
		  return alData;
    }
    
  
    /*
     * Get Job  Files
     */
    public ArrayList<HashMap<String, Object>> getJobFile(String processQueueID) throws Exception
    { 
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	            // Pairs the job's input file (type 1) with its output file (type 2) in one row;
	            // the left outer join keeps the row with outputfile null when no type 2 row
	            // exists, while a missing type 1 row gives an empty list.
	            sCommandText = sCommandText + " SELECT f1.data inputfile,f2.data outputfile ";
	            sCommandText = sCommandText + " FROM processqueuejobfiles f1 ";
	            sCommandText = sCommandText + " left outer join processqueuejobfiles f2 on f2.processqueueid=f1.processqueueid ";
	            // The id appears twice, once in the join condition and once in the where clause,
	            // matching the two setString calls below.
	            sCommandText = sCommandText + " and f2.filetypeid='2' and f2.processqueueid=? ";
	            sCommandText = sCommandText + " where f1.processqueueid=?  ";
	            sCommandText = sCommandText + " and f1.filetypeid='1' ";
                 // Create object
	                PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	                oStatement.setString(1, processQueueID);
	                oStatement.setString(2, processQueueID);
	                //execute query
	                oResultSet = oStatement.executeQuery();
	                ResultSetMetaData oMeta = oResultSet.getMetaData();
	                int columns = oMeta.getColumnCount();
	
	                while (oResultSet.next())
	                {
	                    HashMap<String, Object> oRow = new HashMap<String, Object>();
	                    for (int i = 1; i <= columns; i++)
	                    {
	                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                    }
	                    alData.add(oRow);
	                }
	                
             
            
        }catch(Exception ex) {
			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) { oConn.close();  }
        
        }
		  return alData;
    }
    
    
    
    
    /*
     * Get Job  Files
     */
    public ArrayList<HashMap<String, Object>> getJobFileV2(String processQueueID) throws Exception
    { 
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	        // Same file listing as getProcessQueueJobFile, plus the deleted flag, which is always
	        // 0 here because of the filter below.
	        sCommandText = sCommandText + " select pqjf.id, pqjf.filetypeid, pqjf.processqueueid, pqjf.data, pqjf.comment, ft.filetypename, pqjf.deleted ";
	            sCommandText = sCommandText + " from processqueuejobfiles pqjf  ";
	            sCommandText = sCommandText + " inner join filetype ft on pqjf.filetypeid = ft.id  ";
	            sCommandText = sCommandText + " where pqjf.processqueueid = ? ";
	            // Hides rows that deleteProcessQueueJobFiles has marked, which the other file
	            // queries in this class still return.
	            sCommandText = sCommandText + " and pqjf.deleted=0 ";
                 // Create object
	                PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	                oStatement.setString(1, processQueueID);
	                //execute query
	                oResultSet = oStatement.executeQuery();
	                ResultSetMetaData oMeta = oResultSet.getMetaData();
	                int columns = oMeta.getColumnCount();
	
	                while (oResultSet.next())
	                {
	                    HashMap<String, Object> oRow = new HashMap<String, Object>();
	                    for (int i = 1; i <= columns; i++)
	                    {
	                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	                    }
	                    alData.add(oRow);
	                }
	                
             
            
        }catch(Exception ex) {
			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) { oConn.close();  }
        
        }
		  return alData;
    }
    
    
    
    
    
    /*
     * Job  Cancel
     */
    public void jobCancel(String processQueueID) throws Exception
    {        
        String sCommandText = "";   
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	            // Only the status code changes, to 18; an id that matches no row updates nothing
	            // and raises no error, since the update count is not checked.
	            sCommandText = sCommandText + " Update ProcessQueue Set ProcessQueueStatusCode=18 ";
	            sCommandText = sCommandText + " Where ID=? ";
  
	            // Create object
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute        
	            oStatement.executeUpdate();
            
        
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        
        }
    }
    
    
    
    
    
  
     /*
     * Job  Rerun
     */
    public void jobRerun(String processQueueID) throws Exception
    {        
          
    	// Resets the queue row first and the live progress row second; each step opens and commits
    	// on its own connection, so a failure in the second leaves the first update in place.
    	updateProcessQueueRerun(processQueueID) ;
    	updateProcessQueueLiveLookupRerun(processQueueID);
    	
    	return ;
    }
    /*
     * Job  UpdateProcessQueueRerun
     */
    private void updateProcessQueueRerun(String processQueueID) throws Exception
    {        
        String sCommandText = "";
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	            // Clears Retry, sets status 0, the same code translation gives a new job, clears
	            // the assignment time and counts the rerun in ReTranslate, so 2 becomes 3.
	            sCommandText = sCommandText + " UPDATE processqueue SET Retry=0 ";
	            sCommandText = sCommandText + " ,DateTimeLastUpdated = now() ";
	            sCommandText = sCommandText + " ,ProcessQueueStatusCode = 0 ";
	            sCommandText = sCommandText + " ,DateTimeAssigned=null";
	            sCommandText = sCommandText + " ,ReTranslate=ReTranslate+1 ";
	            sCommandText = sCommandText + " WHERE ID = ? ";

            // Create object
            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
            oStatement.setString(1, processQueueID);
            //execute        
            oStatement.executeUpdate();
            
        
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        }        
        
        
      
    }
    /*
     * delete  ProcessQueueJobFiles
     */
    public void deleteProcessQueueJobFiles(String processQueueID , String dataType) throws Exception
    {        
        String sCommandText = "";
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
		        // Marks every file row of the job with Deleted=1 instead of removing it; the rows
		        // stay in the table and only getJobFileV2 filters them out.
		        sCommandText = sCommandText + "  UPDATE processqueuejobfiles ";
		        sCommandText = sCommandText + "  SET Deleted =1  ";
		        sCommandText = sCommandText + "  WHERE ProcessQueueID = ? ";
		
		        // Create object
		        PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
		        oStatement.setString(1, processQueueID);
		        //execute        
		        oStatement.executeUpdate();
        
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        }        
        
        
      
    }
    
    
    
    /*
     * Job  UpdateProcessqueueLiveLookupRerun
     */
    private void updateProcessQueueLiveLookupRerun(String processQueueID) throws Exception
    {        
        String sCommandText = "";
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
		        // Nulls every progress field of the job's live lookup row, ErrorMessage included,
		        // so no value from the previous run remains; unlike the row translation inserts,
		        // CurrentChildStep, CurrentStepPercent and PercentComplete become null rather than
		        // 0.
		        sCommandText = sCommandText + "  UPDATE ProcessQueueLiveLookup ";
		        sCommandText = sCommandText + "  SET TotalChildSteps =null, ";
		        sCommandText = sCommandText + "  CurrentChildStep =null, ";
		        sCommandText = sCommandText + "  CurrentStepTitle =null, ";
		        sCommandText = sCommandText + "  TUCount =null, ";
		        sCommandText = sCommandText + "  CurrentTU =null, ";
		        sCommandText = sCommandText + "  CurrentStepPercent =null, ";
		        sCommandText = sCommandText + "  PercentComplete =null, ";
		        sCommandText = sCommandText + "  WordCount =null, ";
		        sCommandText = sCommandText + "  CurrentWord =null, ";
		        sCommandText = sCommandText + "  WordPerMinute =null, ";
		        sCommandText = sCommandText + "  ParentStep =null, ";
		        sCommandText = sCommandText + "  TranslateErrorTU =null, ";
		        sCommandText = sCommandText + "  CapitalizeErrorTU =null, ";
		        sCommandText = sCommandText + "  StartTimeTranslate =null, ";
		        sCommandText = sCommandText + "  StartTimeCapitalize =null, ";
		        sCommandText = sCommandText + "  EndTimeTranslate =null, ";
		        sCommandText = sCommandText + "  EndTimeCapitalize =null, ";
		        sCommandText = sCommandText + "  ElapsedTime =null, ";
		        sCommandText = sCommandText + "  EstimatedTimeRemaining =null, ";
		        sCommandText = sCommandText + "  TranslateEngineStatus =null,  ";
		        sCommandText = sCommandText + " ErrorMessage=null ";
		        sCommandText = sCommandText + "  WHERE ProcessQueueID = ? ";
		
		        // Create object
		        PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
		        oStatement.setString(1, processQueueID);
		        //execute        
		        oStatement.executeUpdate();
        
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        }
     
        
    }
    
  
    /*
     * Job Delete
     */
    public void jobDelete(String processQueueID) throws Exception
    {   
    	 String sCommandText = "";   
         Connection oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         try{
        	 // Sets status 7 without removing anything; the job's file, custom file and live
        	 // lookup rows all remain.
        	 sCommandText = sCommandText + " Update ProcessQueue Set ProcessQueueStatusCode=7 ";
             sCommandText = sCommandText + " Where ID=? ";
             // Create object    
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute        
	            oStatement.executeUpdate();    
        	
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        }   
        
    }
    
    
     /*
     * Job Suspend
     */
    public void jobSuspend(String processQueueID) throws Exception
    {   
    	 String sCommandText = "";   
         Connection oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         try{
        	 // Same shape as jobCancel and jobDelete, differing only in the status code written, 8
        	 // here.
        	 sCommandText = sCommandText + " Update ProcessQueue Set ProcessQueueStatusCode=8 ";
             sCommandText = sCommandText + " Where ID=? ";
             // Create object    
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute        
	            oStatement.executeUpdate();    
        	
        }catch(Exception ex) {
			   throw ex;	
        } finally{
        		if (oConn != null) { oConn.close();  }
        }   
    }
    
    
     /*
     * User Permission for Job
     */
    public boolean getPermissionOwnerJob(String userid, String processQueueID) throws Exception
    {
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
        	
        	  // A row matches only when the job has the given id and was added by the given
        	  // member, so the result tells whether userid owns processQueueID.
        	  sCommandText = " SELECT * FROM processqueue  p ";
              sCommandText = sCommandText + "  where id=? and addedbymemberid=? ";
             
          
               
                 // Create object
                PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
                oStatement.setString(1, processQueueID);
                oStatement.setString(2, userid);
                 //execute query
                oResultSet = oStatement.executeQuery();
                ResultSetMetaData oMeta = oResultSet.getMetaData();
                int columns = oMeta.getColumnCount();
  
                 while (oResultSet.next())
                 {
                     HashMap<String, Object> oRow = new HashMap<String, Object>();
                     for (int i = 1; i <= columns; i++)
                     {
                         oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                     }
                     alData.add(oRow);
                 }
                 
          // True when at least one row matched, false when none did, which covers both an unknown
          // job and a job added by someone else.
          if(alData.size()!=0)
        	  return true;
          else
        	  return false;
  	            
  		}catch(Exception ex){
  			throw ex;
  			
  		}finally{
  			if (oResultSet != null) { oResultSet.close();  } 
  			if (oConn != null) { oConn.close();  }
  		}
    }
    
    
    /*
     * Always reports the project as not deleted
     */
    public boolean isProjectDelete(String projectNo) throws SQLException
    {
    	return false;
    	
    	
    }
    public void test()
    { 
	    	        
    	
    }
    
    
   
     
    /*
    * add translation
    */
   public String translation(String processQueueTypeCode,String accountNo,String projectNo,String userName,String sourceLanguageAbbreviation,String sourceLanguageVarient,
		   String targetLanguageAbbreviation,String targetLanguageVarient,String domainCombinationCode, String customTUDelimiter,
		   boolean keepUnknownTag, boolean withSentenceSegmentation, String tagsNottoProcess, String tagstoProcess,
		   boolean logTranslationStep, boolean saveTMX, boolean saveTUT, boolean customUserTuTags,String inputFile, String outputFile,
		   ArrayList<String>ptc,ArrayList<String>ntt,ArrayList<String>rtg,ArrayList<String>pta,String comment, String priority) throws Exception
   {
	   	// Set only by the catch, so the finally block rolls back exactly when a step failed before
	   	// commit.
	   	boolean error=false;   
	   	// This one connection carries every insert below; the user and language pair lookups run
	   	// on connections of their own and are not part of this transaction.
	   	Connection oConn = DriverManager.getConnection(db.connectionString);
	   	try{    
		   	//convert Boolean to Int
		   	int _keepUnknownTag = (keepUnknownTag) ? 1 : 0;
		   	int _withSentenceSegmentation = (withSentenceSegmentation) ? 1 : 0;
		   	int _logTranslationStep = (logTranslationStep) ? 1 : 0;
		   	int _saveTMX = (saveTMX) ? 1 : 0;
		   	int _saveTUT = (saveTUT) ? 1 : 0;
		   	int _customUserTuTags = (customUserTuTags) ? 1 : 0;
		   
		   	// Create object    
            PreparedStatement oStatement;
		   	
		   	
		   	String sCommandText = "";
		   	DriverManager.setLoginTimeout(db.connectionTimeout);
		   	 // With auto-commit off before the first insert, the job, file, progress and custom
		   	 // file rows are committed together at the end or rolled back together.
		   	 oConn.setAutoCommit(false);
		   	// Both lookups throw when nothing matches, for example "Invalid User Name." for an
		   	// unknown user, before any insert runs, so nothing is written in that case.
		   	String userID=getUserID(userName);
		   	String languagePairCode=getLanguagePairCode( sourceLanguageAbbreviation, sourceLanguageVarient,
		    		  targetLanguageAbbreviation,  targetLanguageVarient);
		   	
		   
		   	
		   	sCommandText = sCommandText + " insert into processqueue( processqueuetypecode,processqueuestatuscode,datetimeadded,datetimeassigned,datetimelastupdated,priority,retry,retranslate,comment,keepunknowntag,withsentencesegmentation,logtranslationstep,savetmx,savetut,customusertutags,tagsnottoprocess,tagstoprocess,customtudelimiter,addedbymemberid,lastupdatedbymemberid,accountno,projectno,languagepaircode,domaincombinationcode) ";
		 
		   	// Of the 24 columns, status is fixed at 0, datetimeadded at now(), the assigned and
		   	// updated times at null, retry and retranslate at 0 and comment at null; the 11
		   	// placeholders take the type code, priority, both tag lists, the delimiter, the user
		   	// id twice, account, project, language pair and domain combination, in that order.
		   	sCommandText = sCommandText + "  values(?,0,now(),null,null,?,0,0,null,'" + _keepUnknownTag + "','" + _withSentenceSegmentation + "','" + _logTranslationStep + "','" + _saveTMX + "','" + _saveTUT + "','" + _customUserTuTags + "',?,?,?,?,?,?,?,?,?)";
		    
		   	oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
		   	oStatement.setString(1, processQueueTypeCode);
		   	oStatement.setString(2, priority);
		   	oStatement.setString(3, tagsNottoProcess);
		   	oStatement.setString(4, tagstoProcess);
		   	oStatement.setString(5, customTUDelimiter);
		   	// The same user id fills both addedbymemberid and lastupdatedbymemberid.
		   	oStatement.setString(6, userID);
		   	oStatement.setString(7, userID);
		   	oStatement.setString(8, accountNo);
		   	oStatement.setString(9, projectNo);
		   	oStatement.setString(10, languagePairCode);
		   	oStatement.setString(11, domainCombinationCode);
		   	oStatement.executeUpdate();
		   	// The generated key of the new processqueue row becomes the job id for every later
		   	// insert and the return value.
		   	ResultSet rs = oStatement.getGeneratedKeys();
		   	
		   	// Stays -1 if the driver returns no generated key, and then the later rows are written
		   	// with id "-1"; if several keys come back, the last one is kept.
		   	Integer iId = -1;
		   	while (rs.next()) {
               iId = rs.getInt(1);

		    }
		   String id = iId.toString();
		   	
		 	sCommandText = "";
		   	sCommandText = sCommandText + " insert into processqueuejobfiles(filetypeid,processqueueid,data,comment,deleted,datetimeadded) ";
		    
		   	// The type 1 row holds the input path and the caller's comment; String.valueOf turns a
		   	// null comment into the text "null".
		   	sCommandText = sCommandText + " values('1',?,?,?,0,now())" ;
		   	oStatement = oConn.prepareStatement(sCommandText);
		   	oStatement.setString(1, id);
		   	oStatement.setString(2, inputFile);
		   	oStatement.setString(3, String.valueOf(comment));
		   	oStatement.executeUpdate();
		   	 
		   	
		   	sCommandText = "";
		   	sCommandText = sCommandText + " insert into processqueuejobfiles(filetypeid,processqueueid,data,comment,deleted,datetimeadded) ";
		    
		   	// The type 2 row holds the output path and has no comment; getJobDetail and
		   	// getQueueJobProperty need both this row and the type 1 row to list the job.
		   	sCommandText = sCommandText + " values('2',?,?,null,0,now())" ;
		   	oStatement = oConn.prepareStatement(sCommandText);
		   	oStatement.setString(1, id);
		   	oStatement.setString(2, outputFile);
		   	oStatement.executeUpdate();
		   	
		   	
		   	// With saveTUT, a type 12 row is added with .tut appended to the output path, so
		   	// out/doc.xlf becomes out/doc.xlf.tut; saveTMX below does the same with type 13 and
		   	// .tmx.
		   	if(saveTUT){
		   		 String tutFile=outputFile + ".tut";
		   		 
		   		 sCommandText = "";
		     	sCommandText = sCommandText + " insert into processqueuejobfiles(filetypeid,processqueueid,data,comment,deleted,datetimeadded) ";
		        
		     	sCommandText = sCommandText + " values('12',?,?,null,0,now())"; 
		     	oStatement = oConn.prepareStatement(sCommandText);
		     	oStatement.setString(1, id);
		     	oStatement.setString(2, tutFile);
		     	oStatement.executeUpdate();
		   	}
		   	
		   	
		   	if(saveTMX){
		   		 String tmxFile=outputFile + ".tmx";
		   		 sCommandText = "";
		    	sCommandText = sCommandText + " insert into processqueuejobfiles(filetypeid,processqueueid,data,comment,deleted,datetimeadded) ";
		         
		    	sCommandText = sCommandText + " values('13',?,?,null,0,now())"; 
		    	oStatement = oConn.prepareStatement(sCommandText);
		    	oStatement.setString(1, id);
		    	oStatement.setString(2, tmxFile);
		    	oStatement.executeUpdate();
		   	}
		   	
		   	
		   	
		   	sCommandText = "";
		   	sCommandText = sCommandText + " insert into processqueuelivelookup(processqueueid ,totalchildsteps ,currentchildstep ,currentsteptitle ,tucount ,currenttu ,currentsteppercent ,percentcomplete  ,wordcount ,currentword  ,wordperminute ,parentstep ,translateerrortu  ,capitalizeerrortu ,starttimetranslate  ,starttimecapitalize ,endtimetranslate ,endtimecapitalize  ,elapsedtime ,estimatedtimeremaining  ,translateenginestatus,datetimeadded ) ";
		    
		   	// Creates the job's live progress row, which the inner join in getJobDetail needs; the
		   	// counters start at 0 or null.
		   	sCommandText = sCommandText + " values(?,null,0,null,null,null,0,0,null,null,null,null,null,null,null,null,null,null,null,null,null,now())" ;
		   	oStatement = oConn.prepareStatement(sCommandText);
		   	oStatement.setString(1, id);
		   	oStatement.executeUpdate();
		   	
		   	
		   	// Each path in ptc, ntt, rtg and pta becomes one processqueuecustomfiles row with
		   	// FileTypeID 3, 4, 5 and 6 respectively, which getCustomFile reads back; the four
		   	// lists must not be null, while an empty list adds no row.
		   	if(ptc.size()>0){
		   		for(int iptc=0;iptc<ptc.size();iptc++){
		   			String ptcPath=ptc.get(iptc);
		   			sCommandText = "";
		   			sCommandText = sCommandText + " insert into processqueuecustomfiles(processqueueid ,FileTypeID ,Data,datetimeadded) ";
		   			sCommandText = sCommandText + " values(?,'3',?,now())";
		   			oStatement = oConn.prepareStatement(sCommandText);
		   			oStatement.setString(1, id);
		   			oStatement.setString(2, ptcPath);
		   			 	
		   			oStatement.executeUpdate();
		   		}
		   	}
		   	if(ntt.size()>0){
		   		for(int intt=0;intt<ntt.size();intt++){
		   			String nttPath=ntt.get(intt);
		   			sCommandText = "";
		   			sCommandText = sCommandText + " insert into processqueuecustomfiles(processqueueid ,FileTypeID ,Data,datetimeadded) ";
		   			sCommandText = sCommandText + " values(?,'4',?,now())";
		   			oStatement = oConn.prepareStatement(sCommandText);
		   			oStatement.setString(1, id);
		   			oStatement.setString(2, nttPath);
		   			oStatement.executeUpdate();
		   		}
		   	}
		   	if(rtg.size()>0){
		   		for(int irtg=0;irtg<rtg.size();irtg++){
		   			String rtgPath=rtg.get(irtg);
		   			sCommandText = "";
		   			sCommandText = sCommandText + " insert into processqueuecustomfiles(processqueueid ,FileTypeID ,Data,datetimeadded) ";
		   			sCommandText = sCommandText + " values(?,'5',?,now())";
		   			oStatement = oConn.prepareStatement(sCommandText);
		   			oStatement.setString(1, id);
		   			oStatement.setString(2, rtgPath);
		   			oStatement.executeUpdate();
		   		}
		   	}
		   	if(pta.size()>0){
		   		for(int ipta=0;ipta<pta.size();ipta++){
		   			String ptaPath=pta.get(ipta);
		   			sCommandText = "";
		   			sCommandText = sCommandText + " insert into processqueuecustomfiles(processqueueid ,FileTypeID ,Data,datetimeadded) ";
		   			sCommandText = sCommandText + " values(?,'6',?,now())";
		   			oStatement = oConn.prepareStatement(sCommandText);
		   			oStatement.setString(1, id);
		   			oStatement.setString(2, ptaPath);
		   			oStatement.executeUpdate();
		   		}
		   	}
		   	// Commit comes last, so the returned id refers to rows that were committed together.
		   	oConn.commit();
		    
		    return id;
		   	
	   	}catch(Exception ex){
	   		error = true;
				throw ex;
	   	}finally{

	            // Rollback errors are swallowed, so the caller sees the original exception that
	            // the catch rethrew.
	            if (error)
	            {
	                //Rollback
	                try { oConn.rollback(); } catch (SQLException rollbackEx) { }
	            }	           	            
	            if (oConn != null) { oConn.close();  }	 
	   			
	    }	
   }
  
   public String getLanguagePairCode(String sourceLanguageAbbreviation,String sourceLanguageVarient,
  		  String targetLanguageAbbreviation, String targetLanguageVarient) throws Exception
  {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
      Connection oConn = DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);
      try{    	
	      // Finds the language pair whose source and target languages have the given abbreviations
	      // and variants.
	      sCommandText = sCommandText + " select  lp.code  from languagepair lp inner join language l1 on l1.code=lp.sourcelanguagecode";
	          sCommandText = sCommandText + " inner join language l2 on l2.code=lp.targetlanguagecode where";
	           
	           
	          ArrayList<String> params = new ArrayList<String>();
	          sCommandText = sCommandText + " l1.abbreviation=? and";
	          params.add(sourceLanguageAbbreviation);
	          sCommandText = sCommandText + " l2.abbreviation=? ";
	          params.add(targetLanguageAbbreviation);
	           
	          // An empty or null variant requires a null variant in the table, not any variant;
	          // source en with no variant and target fr with variant CA gives params en, fr, CA
	          // and the clauses l1.languagevariant is null and l2.languagevariant =?.
	          if (sourceLanguageVarient != null && !sourceLanguageVarient.isEmpty()) { sCommandText = sCommandText + " and l1.languagevariant =? "; params.add(sourceLanguageVarient); }else{sCommandText = sCommandText + " and l1.languagevariant is null "; }
	          if (targetLanguageVarient != null && !targetLanguageVarient.isEmpty()) { sCommandText = sCommandText + " and l2.languagevariant =? "; params.add(targetLanguageVarient); }
	          else{sCommandText = sCommandText + " and l2.languagevariant is null "; }
  
              // Create object
              PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
              for (int p = 0; p < params.size(); p++) { oStatement.setString(p + 1, params.get(p)); }
              //execute query
              oResultSet = oStatement.executeQuery();
              ResultSetMetaData oMeta = oResultSet.getMetaData();
              int columns = oMeta.getColumnCount();
  
              while (oResultSet.next())
              {
                  HashMap<String, Object> oRow = new HashMap<String, Object>();
                  for (int i = 1; i <= columns; i++)
                  {
                      oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                  }
                  alData.add(oRow);
              }
               
         
         
	          // With several matches the loop keeps overwriting id, so the code of the last row
	          // returned wins; with no match it throws "Invalid Language Pair.", and the catch
	          // rethrows that unchanged.
	          if(alData.size()!=0){
      		   HashMap<String, Object> oRow;
      		   String id="";
      		   for (int i = 0; i < alData.size(); i++) {
      			   oRow = alData.get(i);
      		   
      			  id = oRow.get("code").toString();
      		   }
      		   return id;  	  
	          } else{
	        	  throw new Exception("Invalid Language Pair.");
	          }
	            
      }catch(Exception ex) {
			  throw ex;	
      } finally{
      		if (oResultSet != null) { oResultSet.close();  }
      		if (oConn != null) { oConn.close();  }
   
      }
  }
   /**
    * Turns a user name into the accountuserid that translation stores as both the adding and the
    * updating member of a job.
    */
   private String getUserID(String userName) throws Exception
   {
       ResultSet oResultSet = null;
       String sCommandText = "";       
       ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
       Connection oConn = DriverManager.getConnection(db.connectionString);
       DriverManager.setLoginTimeout(db.connectionTimeout);
       try{    	       
	        sCommandText = sCommandText + " select accountuserid from accountuser a where username=? ";
	          // Create object
	        PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	        oStatement.setString(1, userName);
	        //execute query
	        oResultSet = oStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	
	        while (oResultSet.next())
	        {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i++)
	            {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	    	// As in getLanguagePairCode, the last matching row's id wins, and no match throws
	    	// "Invalid User Name.".
	    	if(alData.size()!=0){
		   		 HashMap<String, Object> oRow;
		   		 String id="";
		   		 for (int i = 0; i < alData.size(); i++) {
		   			   	  oRow = alData.get(i);
		   		   
		   			  id = oRow.get("accountuserid").toString();
		   		 }
		   		 return id;   	  
	    	} else{
	    	  throw new Exception("Invalid User Name.");
	    	 }
            
       }catch(Exception ex) {
   			  throw ex;	
       } finally{
       		if (oResultSet != null) { oResultSet.close();  }
       		if (oConn != null) { oConn.close();  }
    
       }
   }
      
   /**
    * Returns one more than the highest job id, as text.
    */
   public String getNextProcessQueueID() throws Exception
   {
       ResultSet oResultSet = null;
       String sCommandText = "";
       ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
       Connection oConn = DriverManager.getConnection(db.connectionString);
       DriverManager.setLoginTimeout(db.connectionTimeout);
       try{     
	        // An aggregate query always returns exactly one row; a highest id of 41 gives nextid
	        // 42.
	        sCommandText = " SELECT max(id)+1 nextid FROM processqueue ";
	        // Create object
	        Statement oStatement = oConn.createStatement();
	        //execute query
	        oResultSet = oStatement.executeQuery(sCommandText);
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	
	        while (oResultSet.next())
	        {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; i++)
	            {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }
	         
	     	if(alData.size()!=0){
		   		 HashMap<String, Object> oRow;
		   		 String id="";
		   		 for (int i = 0; i < alData.size(); i++) {
		   			   	  oRow = alData.get(i);
		   		   
		   			  // max(id)+1 is NULL on an empty table, which gives the first id "1".
		   			  id = (oRow.get("nextid") != null) ? oRow.get("nextid").toString() : "1";
		   		 }
		   		 return id;   	  
	    	} else{
	    	  // Reached only if no row came back at all, and it gives the same "1" as an empty
	    	  // table.
	    	  return "1";
	    	 }
       
     
       }catch(Exception ex) {
  			  throw ex;	
       } finally{
       		if (oResultSet != null) { oResultSet.close();  }
       		if (oConn != null) { oConn.close();  }
    
       }
   }  

   
    public ArrayList<HashMap<String, Object>> getQueueJobProperty(String processQueueID) throws Exception
    {
    	ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        try{
	        // Reads one job's settings with its domain combination options and its input and
	        // output paths; for type 30 the input path is the type 1 file's data and comment
	        // joined by a bar.
	        sCommandText = sCommandText + " SELECT p.ID,p.ProcessQueueTypeCode,p.ProcessQueueStatusCode,p.Priority,p.ReTranslate,p.KeepUnknownTag,p.WithSentenceSegmentation ";
	            sCommandText = sCommandText + " ,p.LogTranslationStep,p.SaveTMX,p.SaveTUT,p.CustomUserTuTags,p.TagsNottoProcess,p.TagstoProcess,p.CustomTUDelimiter,p.LanguagePairCode ";
	            sCommandText = sCommandText + " ,p.DomainCombinationCode,c.TrueCase,c.MinServer,c.MaxServer,c.ServerSegmentSize,c.Reorder,c.DeCompound,c.AOEOSAO, case processqueuetypecode when 30 then concat( f1.data ,'|',f1.comment) else f1.data end InputPath ,f2.data OutputPath ";
	            // DocumentType is a fixed text per type code, so code 2 gives msword; a code not
	            // listed gives null.
	            sCommandText = sCommandText + " ,case  p.ProcessQueueTypeCode ";
	            sCommandText = sCommandText + " when 1 then 'xliff' ";
	            sCommandText = sCommandText + " when 2 then 'msword' ";
	            sCommandText = sCommandText + " when 3 then 'msexcel' ";
	            sCommandText = sCommandText + " when 4 then 'mspowerpoint' ";
	            sCommandText = sCommandText + " when 26 then 'xml' ";
	            sCommandText = sCommandText + " when 28 then 'singlephrase' ";
	            sCommandText = sCommandText + " when 29 then 'html' ";
	            sCommandText = sCommandText + " when 30 then 'url' ";
	            
	            sCommandText = sCommandText + " when 31 then 'plaintext' ";
	            sCommandText = sCommandText + " when 32 then 'tmx' ";
	            
	            sCommandText = sCommandText + " end DocumentType ";
	            // Joins abbreviation and variant, with a null variant read as empty, so a language
	            // without a variant gives just its abbreviation.
	            sCommandText = sCommandText + " ,concat( l1.Abbreviation,ifnull(l1.LanguageVariant,'')) sourcelanguage";
	            sCommandText = sCommandText + " ,concat( l2.Abbreviation,ifnull(l2.LanguageVariant,'')) targetlanguage";
	            // f1.comment is returned a second time as inputurl, holding the comment stored
	            // with the input file.
	            sCommandText = sCommandText + " ,p.accountno,p.projectno,f1.comment inputurl ";
           
	            // Inner joins mean that a job missing its domain combination, either file row, or
	            // its language pair or languages returns an empty list.
	            sCommandText = sCommandText + " FROM processqueue p inner join domaincombination c on c.code=p.domaincombinationcode ";
	            sCommandText = sCommandText + " inner join processqueuejobfiles f1 on f1.processqueueid=p.id and f1.FileTypeID=1";
	            sCommandText = sCommandText + " inner join processqueuejobfiles f2 on f2.processqueueid=p.id and f2.FileTypeID=2";
	            sCommandText = sCommandText + " inner join languagepair lp on p.languagepaircode=lp.code";
	            sCommandText = sCommandText + " inner join language l1 on l1.code=lp.sourcelanguagecode";
	            sCommandText = sCommandText + " inner join language l2 on l2.code=lp.targetlanguagecode";
	            sCommandText = sCommandText + " Where p.ID=?";
	             
	            
	            // Create object
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute query
	            oResultSet = oStatement.executeQuery();
	            ResultSetMetaData oMeta = oResultSet.getMetaData();
	            int columns = oMeta.getColumnCount();
	            
	            // The registry values read here, AccountPath, MountPath and enable_mount, shape
	            // every path written into the result below.
	            Registry registry = new Registry();
		  		String accountFilePath= registry.getLookupDataRegistry ("AccountPath",null,null);
		  		
		  		
		  		String mountPath = registry.getLookupDataRegistry ("General","MountPath");
		  		String enable_moutn = registry.getLookupDataRegistry ("General","enable_mount");
		  		// Only the exact text "1" turns the mount check on; any other value, "0" included,
		  		// turns it off.
		  		boolean bEnableMount = enable_moutn.equals("1")?true:false;
				// checkMount always runs, but its result matters only when the check is on; then a
				// failed check throws "Mount Path is disconnected." before any row is read.
				boolean isMount = db.checkMount(mountPath);
				if (!isMount && bEnableMount){
					throw new Exception("Mount Path is disconnected.");
				}
					
		  		// The account path is joined onto the mount path through db.combine, and the
		  		// result is put in front of every input, output and custom file path below.
		  		accountFilePath = db.combine(mountPath, accountFilePath);
	  		
	  		
	            while (oResultSet.next())
	            {
	                HashMap<String, Object> oRow = new HashMap<String, Object>();
	                String  columnName="";
	                Object value = "";
	                for (int i = 1; i <= columns; i++)
	                {
	                    columnName = oMeta.getColumnLabel(i).toLowerCase();
	                    value = oResultSet.getObject(i) ;
	                    
	                   
	                    // Path columns get the account path and a backslash in front, then every
	                    // separator becomes the server's kind: /mnt/acc with 12/in.docx gives
	                    // /mnt/acc\12/in.docx, then /mnt/acc/12/in.docx off Windows; a null value
	                    // is appended as the text null.
	                    if(columnName.equals("inputpath")||columnName.equals("outputpath")){
		                 	 value=accountFilePath+"\\"+value; 
		                 	 if( Server.isWindows())            			
					    		value = value.toString().replace("/", "\\");
					    	else
					    		value = value.toString().replace("\\", "/");
	                     }
	                    oRow.put(columnName, value );
	                }         
	                String ptc="";
	                String ntt="";
	                String rtg="";
	                String pta="";
	                String prejs1="";
	            	String prejs2="";
	            	String prejs3="";
	            	String postjs1="";
	            	String postjs2="";
	            	
 	                // Custom files are fetched once per result row through getCustomFile, which
 	                // opens a second connection while this one is still open.
 	                ArrayList<HashMap<String, Object>> aCustom = getCustomFile( processQueueID);
 	                for (int i = 0; i < aCustom.size(); i++) {
  	                	HashMap<String, Object> oRow2 = aCustom.get(i);
  	                	// The type name is lower-cased before the comparisons, so PTC and ptc land
  	                	// in the same list; names other than the nine tested below add nothing.
  	                	String filetypename=oRow2.get("filetypename").toString().toLowerCase();
  	                 
  	                	String data=oRow2.get("data").toString();
  	                	
  	                	// Custom paths get the same account path prefix and separator conversion
  	                	// as the input and output paths.
  	                	data=accountFilePath+"\\"+data;
  	            		if( Server.isWindows())            		
				    		data = data.toString().replace("/", "\\");
					    else
					    	data = data.toString().replace("\\", "/");
  	            		
  	                	// Each list grows as path plus a bar per file, so two ptc files a and b
  	                	// give a|b| until the trailing bar is cut below.
  	                	if(filetypename.equals("ptc"))
  	                		ptc+=data+"|";
  	                	else if(filetypename.equals("ntt"))
  	                		ntt+=data+"|";
  	                	else if(filetypename.equals("rtg"))
  	                		rtg+=data+"|";
  	                	else if(filetypename.equals("pta"))
  	                		pta+=data+"|";
  	                	else if(filetypename.equals("prejs1"))
  	                		prejs1+=data+"|";
  	            		else if(filetypename.equals("prejs2"))
  	            			prejs2+=data+"|";
  	            		else if(filetypename.equals("prejs3"))
  	            			prejs3+=data+"|";
  	            		else if(filetypename.equals("postjs1"))
  	            			postjs1+=data+"|";
  	            		else if(filetypename.equals("postjs2"))
  	            			postjs2+=data+"|";
	                }
  	                // Removes the single trailing bar; a list with no files stays the empty
  	                // string.
  	                if(ptc.endsWith("|"))
  	                	ptc= ptc.substring(0, ptc.length()-1);
  	                
  	                if(ntt.endsWith("|"))
  	                	ntt= ntt.substring(0, ntt.length()-1);
 	                
  	                if(rtg.endsWith("|"))
  	                	rtg= rtg.substring(0, rtg.length()-1);
  	                
  	                if(pta.endsWith("|"))
  	                	pta= pta.substring(0, pta.length()-1);
  	                
  	                if(prejs1.endsWith("|"))
  	                	prejs1= prejs1.substring(0, prejs1.length()-1);
  	                
  	              
  	                if(prejs2.endsWith("|"))
  	                	prejs2= prejs2.substring(0, prejs2.length()-1);
  	                
	              
  	                if(prejs3.endsWith("|"))
  	                	prejs3= prejs3.substring(0, prejs3.length()-1);
  	                
	              
  	                if(postjs1.endsWith("|"))
  	                	postjs1= postjs1.substring(0, postjs1.length()-1);
	              
	              
  	                if(postjs2.endsWith("|"))
  	                	postjs2= postjs2.substring(0, postjs2.length()-1);
 	              
	                
	                // All nine keys are put on every row, each holding an empty string when the
	                // job has no custom file of that kind.
	                oRow.put("ptc",ptc);
	                oRow.put("ntt",ntt);
	                oRow.put("rtg",rtg);
	                oRow.put("pta",pta);
	                oRow.put("prejs1",prejs1);
	                oRow.put("prejs2",prejs2);
	                oRow.put("prejs3",prejs3);
	                oRow.put("postjs1",postjs1);
	                oRow.put("postjs2",postjs2);
	                alData.add(oRow);
	            }
             
     
        }catch(Exception ex) {
  			  throw ex;	
        } finally{
        		if (oResultSet != null) { oResultSet.close();  }
        		if (oConn != null) {
                    oConn.close();  
        		}       
        }
       
        return alData;
    }
      public ArrayList<HashMap<String, Object>> getCustomFile(String processQueueID) throws Exception
        {
            ResultSet oResultSet = null;
            String sCommandText = "";            
            ArrayList<HashMap<String, Object>> alData=new ArrayList<HashMap<String, Object>>();
            Connection oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            try{        	        	
            	
		        // Lists the job's custom file rows with type id, type name and stored path, as
		        // translation wrote them; a row whose FileTypeID has no filetype row is left out
		        // by the inner join.
		        sCommandText = sCommandText + " SELECT filetypeid,f.FileTypeName,data ";
		            sCommandText = sCommandText + " FROM processqueuecustomfiles p ";
		            sCommandText = sCommandText + " inner join filetype f on f.id=p.filetypeid ";
		            sCommandText = sCommandText + " where processqueueid=? ";
	            // Create object
	            PreparedStatement oStatement = oConn.prepareStatement(sCommandText);
	            oStatement.setString(1, processQueueID);
	            //execute query
	            oResultSet = oStatement.executeQuery();
	            ResultSetMetaData oMeta = oResultSet.getMetaData();
	            int columns = oMeta.getColumnCount();
  
                // Uses the same lower-cased label mapping as the other queries, which is why
                // getQueueJobProperty reads the keys filetypename and data.
                while (oResultSet.next())
                {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++)
                    {
                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                    }
                    alData.add(oRow);
                }
             
            
		  		               
            }catch(Exception ex) {
      			  throw ex;	
            } finally{
            		if (oResultSet != null) { 
            			oResultSet.close();  
            		}
            		if (oConn != null) { 
            			oConn.close();  
            		}
         
            }
           
            return alData;
        }

}
