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

/**
 * Job status changes and lookups, each method opening its own connection from the db settings and
 * closing it before returning.
 */
public class Job2 {

	private DB db = null;


    public void jobDelete(String jobID, String memberID) throws Exception
    {
        String sCommandText="";
    	PreparedStatement rsStatement = null;
    	Connection oConn = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            
			// update job
            sCommandText =" Update job Set statuscode=7,updateddate=now(),updatedby=?";
            // Both updates run whether or not either one matches a row, and no copy into
            // jobarchive is made here.
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
		    // Integer.valueOf throws on a null or non-numeric id; the catch passes that through
		    // writeError and rethrows it.
		    rsStatement.setInt(1, Integer.valueOf(memberID)); // updatedby
			rsStatement.setInt(2, Integer.valueOf(jobID)); // id
			rsStatement.executeUpdate();

			// update jobarchive
			sCommandText =" Update jobarchive Set statuscode=7 ,updatedby=? ";
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
		    rsStatement.setInt(1, Integer.valueOf(memberID)); // updatedby
			rsStatement.setInt(2, Integer.valueOf(jobID)); // id
			rsStatement.executeUpdate();

			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }	
			if (oConn != null) { oConn.close(); oConn = null; }
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			if (rsStatement != null) { try { rsStatement.close(); } catch(SQLException e) {} rsStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch(SQLException e) {} oConn = null; }
		}
    }


    // builds the progress JSON stored as the job's last action
    private String getStringJSon(String totalStep, String currentStep, String currentStepno, String currentStepTitle, String message){

		// Every value is written as a JSON string, so a totalStep of 5 becomes "totalstep":"5"
		// rather than a number.
		String jSon = "{\"message\":\"" + message + "\"" ;
		jSon += ",\"currentsteptitle\":\"" + currentStepTitle + "\"" ;
		jSon += ",\"currentstep\":\"" + currentStep +"\"" ;
		jSon += ",\"currentstepno\":\"" + currentStepno +"\"" ;
		jSon += ",\"totalstep\":\"" + totalStep + "\"" ;
		jSon += "}";

		return jSon;
    }	


    /**
     * Status 8 is the one code updateAndMoveJob does not copy into jobarchive.
     */
    public void jobSuspend(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully suspended.");
			updateAndMoveJob(jobID, memberID, jSon, "8", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


  	/**
  	 * Status 7, the same code the two-argument jobDelete writes, recorded through updateAndMoveJob
  	 * with a progress message as the last action.
  	 */
  	public void jobDelete(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully deleted.");
			updateAndMoveJob(jobID, memberID, jSon, "7", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


	public void jobCancel(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle) throws Exception
	{
		// Defaults LSEVersion to "3", the same default updateAndMoveJob uses.
		jobCancel(jobID, memberID, totalStep,currentStep,currentStepNo, currentStepTitle,"3");
	}

	public void jobCancel(String jobID, String memberID, String totalStep, String currentStep, String currentStepNo, String currentStepTitle,String LSEVersion) throws Exception
	{
		try
		{
			String jSon =  getStringJSon( totalStep,  currentStep, currentStepNo, currentStepTitle,"The job has been successfully cancelled.");
			updateAndMoveJob(jobID, memberID, jSon, "18", LSEVersion);
		}
		catch(Exception e)
		{
		    e = db.writeError(e);
			throw e;
		}
	}


    /**
     * Update statuscode in job and store into jobarchive
     */
    public void updateAndMoveJob(String jobID, String memberID, String sLastAction, String statusCode) throws Exception
    {
		// Defaults LSEVersion to "3".
		updateAndMoveJob(jobID, memberID,  sLastAction,  statusCode,"3");
	}

    /**
     * Update statuscode in job and store into jobarchive;
     * if no job row was updated, the jobarchive row is updated instead
     */
    public void updateAndMoveJob(String jobID, String memberID, String sLastAction, String statusCode, String LSEVersion) throws Exception
    {
        String sCommandText="";
    	PreparedStatement rsStatement = null;
    	Connection oConn = null;
        int output;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

			// update job
            sCommandText =" Update job Set statuscode=?,updateddate=now(),updatedby=?,lastaction=?";
            sCommandText += " Where id=?; ";
			rsStatement = oConn.prepareStatement(sCommandText);
            rsStatement.setInt(1, Integer.valueOf(statusCode)); // statuscode
		    rsStatement.setInt(2, Integer.valueOf(memberID)); // updatedby
			rsStatement.setString(3, sLastAction); // lastaction
			rsStatement.setInt(4, Integer.valueOf(jobID)); // id
			// The number of job rows updated decides the next step: zero means the job is no
			// longer in job, so only its jobarchive row is updated.
			output = rsStatement.executeUpdate();

            if(output <= 0) {
				// update jobarchive
				sCommandText =" Update jobarchive Set statuscode=?,updateddate=now(),updatedby=?,lastaction=? ";
				sCommandText += " Where id=?; ";
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(statusCode)); // statuscode
				rsStatement.setInt(2, Integer.valueOf(memberID)); // updatedby
				rsStatement.setString(3, sLastAction); // lastaction
				rsStatement.setInt(4, Integer.valueOf(jobID)); // id
				rsStatement.executeUpdate();
            }else{  // statuscode !=8
            	// A matched job row is copied into jobarchive for every status except 8, so a
            	// suspended job stays only in job.
            	if(! statusCode.equals("8") )
            		InsertJobArchive(jobID,LSEVersion);
            }

			// Closed here on success; the finally block handles whatever is still open after an
			// exception, and setting these to null keeps them from being closed twice.
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }	
			if (oConn != null) { oConn.close(); oConn = null; }
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			if (rsStatement != null) { try { rsStatement.close(); } catch(SQLException e) {} rsStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch(SQLException e) {} oConn = null; }
		}
    }	
    
    public ArrayList<HashMap<String, Object>> getJobTypeList() throws Exception
    {
    	// With all filters null, only the disabled=0 condition applies, so every enabled job type
    	// is returned.
    	return getJobType (null, null, null);
    }
    

    public ArrayList<HashMap<String, Object>> getJobType(String jobTypeCode, String jobTypeName, String jobTypeExtension) throws Exception
    {
        ResultSet oResultSet = null;
	    String sCommandText="";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        Statement oStatement = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // ifnull makes outputextension an empty string rather than null for job types that
            // have none.
            sCommandText += " select jobtypecode, jobtypename, jobtypedesc, jobtypeextension, disabled, ifnull(outputextension, '') outputextension ";
            sCommandText += " from jobtype where disabled=0 " ;

            // The placeholders are appended in a fixed order, and the binding below must follow
            // that same order so that p matches each ?.
            if (!IsEmpty(jobTypeCode))
				sCommandText += " and jobtypecode = ?";
            if (!IsEmpty(jobTypeName))
    			sCommandText += " and jobtypename = ?";
            if (!IsEmpty(jobTypeExtension))
    			sCommandText += " and jobtypeextension like ?";
    		
            PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
            oStatement = oPrepared;

            int p = 1;
            if (!IsEmpty(jobTypeCode))
				oPrepared.setString(p++, jobTypeCode);
            if (!IsEmpty(jobTypeName))
				oPrepared.setString(p++, jobTypeName);
            if (!IsEmpty(jobTypeExtension))
				oPrepared.setString(p++, "%" + jobTypeExtension + "%");

            oResultSet = oPrepared.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
    		
            while (oResultSet.next())
            {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for(int i = 1; i <= columns; ++i)
                {
    				// Map keys are lowercased column labels, so callers read "outputextension" by
    				// its alias.
    				oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
            if (oStatement != null) { oStatement.close(); oStatement = null; }	
            if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}
    }

    
    public ArrayList<HashMap<String, Object>> getStatus(String statusCode, String statusName) throws Exception
    {
        ResultSet oResultSet = null;
    	PreparedStatement rsStatement = null;
		String sCommandText="";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;

        try
        {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

			// get status
			sCommandText = " SELECT statuscode, statusname, statusdesc ";
			// 1=1 lets each optional filter start with "and" whether or not an earlier one was
			// added.
			sCommandText += " FROM status Where 1=1 ";
			if ( !IsEmpty(statusCode) )
				sCommandText += " and statuscode = ?";
			if ( !IsEmpty(statusName) )
				sCommandText += " and statusname = ?";
				
			rsStatement = oConn.prepareStatement(sCommandText);

			int p = 1;
			if ( !IsEmpty(statusCode) ) 
				rsStatement.setInt(p++, Integer.valueOf(statusCode));
			if ( !IsEmpty(statusName) ) 
				rsStatement.setString(p++, statusName);

			oResultSet = rsStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();
	        
	        while (oResultSet.next())
	        {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for(int i = 1; i <= columns; ++i)
	            {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

            if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
			if (rsStatement != null) { rsStatement.close(); rsStatement = null; }
            if (oConn != null) { oConn.close(); oConn = null; }
			
			return alData;
        }
        catch(Exception e)
        {
		    e = db.writeError(e);
			throw e;
        }
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
    }
	

}
