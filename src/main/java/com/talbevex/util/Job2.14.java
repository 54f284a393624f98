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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class Job2 {

	private DB db = null;
    ServletContext _application = null;
    
    public String jobRetranslate(String parentJobID, String jobflags, String priority, String uesrID,String status,
    		String clientRef, String clientMeta, String billable, String accountNo,String projectNo,
    		String sourceLanguageAbbreviation , String sourceLanguageVarient, String targetLanguageAbbreviation,
    		String targetLanguageVarient,String domainCode,String inputFileName,String inputFilePath, String outputFileName,
    		String outputFilePath,ArrayList<String> ptc, ArrayList<String> ntt, ArrayList<String> glo
    		,ArrayList<String> pta, String noteCount, String comment,String batchId) throws Exception {
        boolean error = false;   
        Connection oConn = null;
        Statement oStatement = null;
        try
        {
            String id = "-1";   
            String sCommandText = "";        
            clientRef = db.checkSQLInjection(clientRef);
            clientMeta = db.checkSQLInjection(clientMeta);
            if (inputFileName != null && inputFileName.length() > 0)
            	inputFileName=db.checkSQLInjection(inputFileName);
            if (inputFilePath != null && inputFilePath.length() > 0) 
            	inputFilePath=db.checkSQLInjection(inputFilePath);
            outputFileName=db.checkSQLInjection(outputFileName);
            outputFilePath=db.checkSQLInjection(outputFilePath);
            comment =db.checkSQLInjection(comment);

            // read the save flags from jobflags
            Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
            Matcher m = p.matcher(jobflags.toLowerCase());
            String _saveTUT="";
            while (m.find()) {
            	_saveTUT=m.group(2);
            }
            p = Pattern.compile("(savetmx)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveTMX="";
            while (m.find()) {
            	_saveTMX=m.group(2);
            }
            p = Pattern.compile("(savexliff)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveXLIFF="";
            while (m.find()) {
            	_saveXLIFF=m.group(2);
            }
            p = Pattern.compile("(savehtml)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveHTML="";
            while (m.find()) {
            	_saveHTML=m.group(2);
            }
            p = Pattern.compile("(savetext)=\"(.+?)\"");
            m = p.matcher(jobflags.toLowerCase());
            String _saveTEXT="";
            while (m.find()) {
            	_saveTEXT=m.group(2);
            }
            oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oConn.setAutoCommit(false);
			oStatement =  oConn.createStatement();
            
            if (status.equals("8")) {
            	// status 8: no new job is added, the parent job is updated
                if (priority == null || priority.equals("")) {
                	//when priority null or empty get priority from previous job
                	ArrayList<HashMap<String, Object>> alJob = getJob(parentJobID);
            		if (alJob != null && alJob.size() > 0) {
            			HashMap<String, Object> rJob = alJob.get(0);
            			priority=rJob.get("priority")== null ? "" : rJob.get("priority").toString();
            		}
                }
            	sCommandText=" update job set statuscode=0" + ((!IsEmpty(clientRef)) ? " ,clientref='" + clientRef +"' " : "");
                sCommandText+= ((!IsEmpty(clientMeta)) ? " ,clientmeta='" + clientMeta +"' " : "");
                if (!IsEmpty(priority))
                	sCommandText+= " ,priority='" + priority.replace("'", "''") +"' ";
                if (!IsEmpty(jobflags))
                    sCommandText+= " ,jobflags='" + jobflags.replace("'", "''")+"' ";
                sCommandText+= " ,retranslatecount=ifnull(retranslatecount,0)+1 ";
                sCommandText+= " ,lastaction=null ";
                sCommandText+= " ,assigneddate=null ";
                sCommandText+= " ,updateddate=now() ";
                sCommandText+= " ,updatedby='" + uesrID.replace("'", "''")+ "' ";
                sCommandText+= " where id='" +parentJobID.replace("'", "''")+ "' ";
                oStatement.executeUpdate(sCommandText);
                id=parentJobID;
            } else {
            	if (_application != null) {
            		synchronized (_application) {
		            	// increment counter and get job id
		                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            		}
            	} else {
	            	// increment counter and get job id
	                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            	}
            	if (id.equals("-1")) throw new Exception("Cannot get jobid in counter config table");

                int iBillable = 0;
				if (billable.equals("true")) {
					// check if the parent is billable
	                if (isBillable(parentJobID)) {
	                	iBillable = 1;
	                }
				}
            	
            	// insert job
                if (priority != null && !priority.equals(""))
                	priority = "'" +priority.replace("'", "''") + "'";
                else
                	priority = "priority";
                if (clientRef != null && !clientRef.equals(""))
                	clientRef = "'" +clientRef + "'";
                else
                	clientRef = "clientref";
                if (clientMeta != null && !clientMeta.equals(""))
                	clientMeta = "'" +clientMeta + "'";
                else
                	clientMeta = "clientmeta";
                if (batchId != null && !batchId.equals("") )
                	batchId = "'"+batchId.replace("'", "''")+"'";
                else
                	batchId="null";

                sCommandText = "";
                sCommandText += " insert into job(id,jobtypecode,statuscode,retranslateparentid,priority,jobflags,";
                sCommandText += " accountno,projectno,languagepaircode,domaincode,inputfilename,";
                sCommandText += " outputfilename,createddate,createdby,notecount,updateddate,updatedby,";
                sCommandText += " batchid,billable,retranslateavailable,clientref,clientmeta,";
                sCommandText += " sourcelanguagevariant, targetlanguagevariant, expirydate, versionno, capitalizeversionno)";
                sCommandText += " select " + id + ",jobtypecode,0,?," + priority; 
                sCommandText += " ,'" + jobflags.replace("'", "''") + "',accountno,projectno,languagepaircode,domaincode";
                if (inputFileName != null && inputFileName.length() > 0) {
                	sCommandText += ",'" + inputFileName +"'";
                } else {
                	sCommandText += ",inputfilename";
                }
                
                sCommandText += ",'" + outputFileName + "',now(),?";            
                sCommandText += ",?,now(),?," + batchId + "";
                sCommandText += ", " + iBillable + ", 0,"+clientRef+","+clientMeta+""; // 0 retranslateavailable
                sCommandText += ", sourcelanguagevariant, targetlanguagevariant, expirydate";
                sCommandText += ", versionno, capitalizeversionno";
                sCommandText+= " from jobarchive where id=?";
                PreparedStatement oInsertJob = oConn.prepareStatement(sCommandText);
                try {
                    oInsertJob.setString(1, parentJobID);
                    oInsertJob.setString(2, uesrID);
                    oInsertJob.setString(3, noteCount);
                    oInsertJob.setString(4, uesrID);
                    oInsertJob.setString(5, parentJobID);
                    oInsertJob.executeUpdate();
                } finally {
                    oInsertJob.close();
                }
                
                sCommandText="";
                sCommandText+=" update jobarchive set retranslatecount=ifnull(retranslatecount,0)+1 where id='"+parentJobID.replace("'", "''")+ "';  ";
                oStatement.executeUpdate(sCommandText);
                if (inputFilePath != null && inputFilePath.length() > 0) {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
                    sCommandText+=" values(" + id + ",1,1,'" + inputFilePath + "',now() ,'"+comment+"');";                 
                    oStatement.executeUpdate(sCommandText);
                } else {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                    sCommandText+=" select " + id + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid='" + parentJobID.replace("'", "''")  + "' and jobfiletypecode=1 and fileseq=1";
                    oStatement.executeUpdate(sCommandText);
                }                              
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                    sCommandText+=" values(" + id + ",2,1,'" + outputFilePath + "',now() );";                 
                    oStatement.executeUpdate(sCommandText);
                } else {
                	sCommandText="";
                	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                    sCommandText+=" select " + id + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid='" + parentJobID.replace("'", "''")  + "' and jobfiletypecode=2 and fileseq=1";
                    oStatement.executeUpdate(sCommandText);
                }
            }
                                
            if (_saveTUT.equals("true") || _saveTUT.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String tutFile=outputFilePath + ".tut";
                	sCommandText+=" values(" + id + ",3,1,'" + tutFile.replace("'", "''")  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",3,1,concat(filename,'.tut'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveTMX.equals("true") || _saveTMX.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String tmxFile=outputFilePath + ".tmx";
                	sCommandText+=" values(" + id + ",4,1,'" + tmxFile.replace("'", "''")  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",4,1,concat(filename,'.tmx'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }

            if (_saveXLIFF.equals("true") || _saveXLIFF.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String xliffFile=outputFilePath + ".xlf";
                	sCommandText+=" values(" + id + ",5,1,'" + xliffFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",5,1,concat(filename,'.xliff'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveHTML.equals("true") || _saveHTML.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String htmlFile=outputFilePath + ".html";
                	sCommandText+=" values(" + id + ",24,1,'" + htmlFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",24,1,concat(filename,'.html'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            if (_saveTEXT.equals("true") || _saveTEXT.equals("1")) {
            	sCommandText="";
            	sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                if (outputFilePath != null && outputFilePath.length() > 0) {
                	String textFile=outputFilePath + ".txt";
                	sCommandText+=" values(" + id + ",25,1,'" + textFile  + "',now() );";
                } else {
                	sCommandText+=" select " + id + ",25,1,concat(filename,'.txt'),now() from jobfile where jobid='" + parentJobID.replace("'", "''") +"' and jobfiletypecode=2;";
                }
                oStatement.executeUpdate(sCommandText);
            }
            
            // insert ptc file
			if (ptc != null && ptc.size() > 0) {
				for(int iptc=0;iptc<ptc.size();iptc++) { 
					String ptcPath = ptc.get(iptc);
					ptcPath=db.checkSQLInjection(ptcPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",6," + (iptc+1) + ",'" + ptcPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert ntt file
			if (ntt != null && ntt.size() > 0) {
				for(int intt=0;intt<ntt.size();intt++) { 
					String nttPath = ntt.get(intt);
					nttPath=db.checkSQLInjection(nttPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",7," + (intt+1) + ",'" + nttPath + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert glo file
			if (glo != null && glo.size() > 0) {
				for(int irtg=0;irtg<glo.size();irtg++) { 
					String gloPath = glo.get(irtg);
					gloPath=db.checkSQLInjection(gloPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",8," + (irtg+1) + ",'" + gloPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			// insert pta file
			if (pta != null && pta.size() > 0) {
				for(int ipta=0;ipta<pta.size();ipta++) { 
					String ptaPath = pta.get(ipta);
					ptaPath=db.checkSQLInjection(ptaPath);
					sCommandText="";
					sCommandText+=" insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
					sCommandText+=" values(" + id + ",9," + (ipta+1) + ",'" + ptaPath.replace("'", "''") + "',now() );";
					oStatement.executeUpdate(sCommandText);
				}
			}
			
			oConn.commit();
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
            error = false;
            return id;
        }
        catch(Exception e)
        {
            Exception e1 = db.writeError(e);
            error = true;
            throw e1;
        } finally {
			if (error && oConn != null) oConn.rollback();
			if (oStatement != null) {
				try { oStatement.close(); } catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try { oConn.close(); } catch (SQLException e) {}
				oConn = null;
			}
        }
    }

    
    public ArrayList<HashMap<String, Object>> getJobArchive(String jobID) throws Exception {
    	ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
        	oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = " SELECT * FROM jobarchive j where id= '" +jobID.replace("'", "''")+ "'";
            
            oStatement =  oConn.createStatement();
            oResultSet   = oStatement.executeQuery(sCommandText);
            
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1; i<=columns; i++){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
                oConn.close();
                oConn = null;
            }

            return alData;
        } catch(Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
			CloseConnection(oResultSet, oStatement, oConn);
        }
    }
}
