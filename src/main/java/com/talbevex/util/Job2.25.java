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
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.ServletContext;

import org.json.JSONObject;

public class Job2 {
    private Registry oReg = null;
    ServletContext _application = null;
    private DB db = null;


    @SuppressWarnings("null")
    public String submitJob(String accountNo, String projectNo, String jobTypeCode, String jobFlags,
                            String inputFileName, String inputFilePath, String outputFileName, String outputFilePath, String userId,
                            String languagePairCode, String sourceLanguageVarient, String targetLanguageVarient,
                            String domainCode, String domainVersionNo, String capitalizeVersionNo, String jobXML)
            throws Exception {
        PreparedStatement rsStatement = null;
        Connection oConn = null;
        boolean error = false;
        try {
            String id = "-1";
            if (this._application != null ) {
                synchronized (this._application) {
                    id = String.valueOf(getCounterConfigAndUpdate("jobid"));
                }
            } else {
                id = String.valueOf(getCounterConfigAndUpdate("jobid"));
            } if (id.equals("-1")) {
                throw new Exception("Cannot get jobid in counter config table");
            }
            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String sCommandText = "";

            oConn.setAutoCommit(false);

            if (!IsEmpty(inputFileName)) {
                inputFileName = this.db.checkSQLInjection(inputFileName);
            }
            if (!IsEmpty(inputFilePath)) {
                inputFilePath = this.db.checkSQLInjection(inputFilePath);
            }
            if (!IsEmpty(outputFileName)) {
                outputFileName = this.db.checkSQLInjection(outputFileName);
            }
            if (!IsEmpty(outputFilePath)) {
                outputFilePath = this.db.checkSQLInjection(outputFilePath);
            }
            sCommandText = sCommandText + " insert into job(id,jobtypecode,statuscode,jobflags,accountno,projectno";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",inputfilename";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",outputfilename";
            }
            sCommandText = sCommandText
                    + ",languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + ", domaincode ";
            }
            if (!IsEmpty(domainVersionNo)) {
                sCommandText = sCommandText + ", versionno ";
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                sCommandText = sCommandText + ", capitalizeversionno ";
            }
            sCommandText = sCommandText + ",createddate,createdby,updateddate,updatedby) ";
            sCommandText = sCommandText + "values (?,?,0,?,?,?";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",?";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",?";
            }
            sCommandText = sCommandText + ",?,?,?,?";
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + ",? ";
            }
            if (!IsEmpty(domainVersionNo)) {
                sCommandText = sCommandText + ",? ";
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                sCommandText = sCommandText + ",? ";
            }
            sCommandText = sCommandText + ",now(),?,now(),?)";

            sCommandText = this.db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);
            int p = 1;
            rsStatement.setInt(p++, Integer.parseInt(id));
            rsStatement.setInt(p++, Integer.parseInt(jobTypeCode));
            rsStatement.setString(p++, this.db.checkSQLInjection(jobFlags));
            rsStatement.setInt(p++, Integer.parseInt(accountNo));
            rsStatement.setInt(p++, Integer.parseInt(projectNo));
            if (!IsEmpty(inputFileName)) {
                rsStatement.setString(p++, inputFileName);
            }
            if (!IsEmpty(outputFileName)) {
                rsStatement.setString(p++, outputFileName);
            }
            if (!IsEmpty(languagePairCode))
                rsStatement.setInt(p++, Integer.parseInt(languagePairCode));
            else {
                rsStatement.setInt(p++, 0);
            }
            if (!IsEmpty(sourceLanguageVarient))
                rsStatement.setString(p++, sourceLanguageVarient);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(targetLanguageVarient))
                rsStatement.setString(p++, targetLanguageVarient);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(jobXML))
                rsStatement.setString(p++, jobXML);
            else {
                rsStatement.setString(p++, "");
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.parseInt(domainCode));
            }
            if (!IsEmpty(domainVersionNo)) {
                rsStatement.setInt(p++, Integer.parseInt(domainVersionNo));
            }
            if (!IsEmpty(capitalizeVersionNo)) {
                rsStatement.setInt(p++, Integer.parseInt(capitalizeVersionNo));
            }
            rsStatement.setInt(p++, Integer.parseInt(userId));
            rsStatement.setInt(p++, Integer.parseInt(userId));
            rsStatement.executeUpdate();

            if (!IsEmpty(inputFilePath)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(?,1,1,?,now());";
                sCommandText = this.db.prepareQuery(sCommandText);
                rsStatement = oConn.prepareStatement(sCommandText);
                rsStatement.setInt(1, Integer.parseInt(id));
                rsStatement.setString(2, inputFilePath);
                rsStatement.executeUpdate();
            }
            if (!IsEmpty(outputFilePath)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(?,2,1,?,now());";
                sCommandText = this.db.prepareQuery(sCommandText);
                rsStatement = oConn.prepareStatement(sCommandText);
                rsStatement.setInt(1, Integer.parseInt(id));
                rsStatement.setString(2, outputFilePath);
                rsStatement.executeUpdate();
            }

            oConn.commit();
            error = false;

            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return id;
        } catch (Exception ex) {
            System.out.println("submitQueue Error=" + ex.toString());
            error = true;
            throw ex;
        } finally {
            if (error && oConn != null) {
                oConn.rollback();
            }
            if (rsStatement != null) {
                try {
                    rsStatement.close();
                } catch (SQLException e) {
                }
                rsStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException e) {
                }
                oConn = null;
            }
        }
    }

    public String jobRetranslateTools(String parentJobID, String uesrID, String comment, String statuscode,
                                      String inputFileName, String inputFilePath, String outputFileName, String outputFilePath)
            throws Exception {
        boolean error = false;
        Connection oConn = null;
        Statement oStatement = null;
        try {
            String id = String.valueOf(getCounterConfigAndUpdate("jobid"));

            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String sCommandText = "";

            oConn.setAutoCommit(false);
            oStatement = oConn.createStatement();
            if (!IsEmpty(inputFileName)) {
                inputFileName = this.db.checkSQLInjection(inputFileName);
            }
            if (!IsEmpty(inputFilePath)) {
                inputFilePath = this.db.checkSQLInjection(inputFilePath);
            }
            if (!IsEmpty(outputFileName)) {
                outputFileName = this.db.checkSQLInjection(outputFileName);
            }
            if (!IsEmpty(outputFilePath)) {
                outputFilePath = this.db.checkSQLInjection(outputFilePath);
            }
            comment = this.db.checkSQLInjection(comment);

            sCommandText = "";
            sCommandText = sCommandText
                    + " insert into job(id,jobtypecode,statuscode,retranslateparentid,jobflags,";
            sCommandText = sCommandText
                    + " accountno,projectno,languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            sCommandText = sCommandText + ",inputfilename,outputfilename";
            sCommandText = sCommandText
                    + " ,domaincode,versionno,capitalizeversionno";
            sCommandText = sCommandText
                    + " ,createddate,createdby,updateddate,updatedby)";
            sCommandText = sCommandText + " select " + id
                    + ",jobtypecode,0,?,jobflags";
            sCommandText = sCommandText
                    + " ,accountno,projectno,languagepaircode,sourcelanguagevariant,targetlanguagevariant,jobxml";
            if (!IsEmpty(inputFileName)) {
                sCommandText = sCommandText + ",?";
            } else {
                sCommandText = sCommandText + ",inputfilename";
            }
            if (!IsEmpty(outputFileName)) {
                sCommandText = sCommandText + ",?";
            } else {
                sCommandText = sCommandText + ",outputfilename";
            }
            sCommandText = sCommandText
                    + ", domaincode,versionno,capitalizeversionno";
            sCommandText = sCommandText + ",now(),?,now(),?";
            sCommandText = sCommandText + " from jobarchive where id=?; ";

            // parent job id, file names and user id are bound as parameters
            PreparedStatement jobStatement = oConn.prepareStatement(sCommandText, 1);
            int p = 1;
            jobStatement.setString(p++, parentJobID);
            if (!IsEmpty(inputFileName)) {
                jobStatement.setString(p++, inputFileName);
            }
            if (!IsEmpty(outputFileName)) {
                jobStatement.setString(p++, outputFileName);
            }
            jobStatement.setString(p++, uesrID);
            jobStatement.setString(p++, uesrID);
            jobStatement.setString(p++, parentJobID);
            jobStatement.executeUpdate();
            ResultSet rs = jobStatement.getGeneratedKeys();
            Integer iId = -1;
            while (rs.next()) {
                iId = Integer.valueOf(rs.getInt(1));
            }
            id = iId.toString();


            if (id.equals("-1")) {
                throw new Exception(
                        "Job could not be rerun because some errors occured.");
            }
            sCommandText = "";
            sCommandText = sCommandText + " update jobarchive "
                    + "set retranslatecount=ifnull(retranslatecount,0)+1 "
                    + "where id=?;  ";
            PreparedStatement updStatement = oConn.prepareStatement(sCommandText);
            updStatement.setString(1, parentJobID);
            updStatement.executeUpdate();
            updStatement.close();

            if ((inputFilePath != null) && (inputFilePath.length() > 0)) {
                sCommandText = "";
                sCommandText = sCommandText + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
                sCommandText = sCommandText + " values(" + id + ",1,1,?,now() ,?);";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, inputFilePath);
                fileStatement.setString(2, comment);
                fileStatement.executeUpdate();
                fileStatement.close();
            } else {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                sCommandText = sCommandText
                        + " select " + id
                        + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid=?"
                        + " and jobfiletypecode=1 and fileseq=1";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, parentJobID);
                fileStatement.executeUpdate();
                fileStatement.close();
            }
            if ((outputFilePath != null) && (outputFilePath.length() > 0)) {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
                sCommandText = sCommandText + " values(" + id + ",2,1,?,now() );";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, outputFilePath);
                fileStatement.executeUpdate();
                fileStatement.close();
            } else {
                sCommandText = "";
                sCommandText = sCommandText
                        + " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,description,createddate) ";
                sCommandText = sCommandText
                        + " select " + id
                        + ",jobfiletypecode,fileseq,filename,description,now() from jobfile where jobid=?"
                        + " and jobfiletypecode=2 and fileseq=1";
                PreparedStatement fileStatement = oConn.prepareStatement(sCommandText);
                fileStatement.setString(1, parentJobID);
                fileStatement.executeUpdate();
                fileStatement.close();
            }
            oConn.commit();

            error = false;
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return id;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            error = true;
            throw e1;
        } finally {
            if (error && oConn != null) {
                oConn.rollback();
            }
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException e) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException e) {
                }
                oConn = null;
            }
        }
    }

    public String getShareServer(String accountno, String domainCode, String enginetype)
            throws Exception {
        String jsonOutput = "";
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        StringBuilder sql = new StringBuilder();
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        Connection oConn = null;
        try {

            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            String rmServerName = this.oReg.getLookupDataRegistry(
                    "ResourceManager", "RMServerName");


            sql.append(" SELECT d.locationsite ");
            sql.append(" FROM domain d ");
            sql.append(" where 1=1 ");
            sql.append(" and d.domaincode=? ");

            rsStatement = oConn.prepareStatement(sql.toString());
            int p = 1;
            rsStatement.setString(p++, domainCode);

            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
                            oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            String locationsite="";
            for (HashMap hashMap : alData) {
                locationsite = hashMap.get("locationsite") == null ? "" : hashMap.get("locationsite").toString();
                locationsite = "'" + locationsite + "'";
                locationsite = locationsite.replace(",", "','");
            }
            rsStatement = null;
            if(locationsite.equals("")){locationsite="''";}

            alData = new ArrayList<>();
            sql = new StringBuilder();
            sql.append(" SELECT t.serverip,t.translationport,t.managementport ");
            sql.append(" FROM translateserver t ");
            sql.append(" where servertype=0 and disabled=0 and enginetype=? ");
            sql.append(" and serverip in (" + locationsite + ") ");
            sql.append(" and allocatedmachine='" + rmServerName + "' ");

            rsStatement = oConn.prepareStatement(sql.toString());
            rsStatement.setString(1, enginetype);
            oResultSet = rsStatement.executeQuery();
            oMeta = oResultSet.getMetaData();
            columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
                            oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            Hashtable hTPort = new Hashtable();
            Hashtable hMPort = new Hashtable();
            for (HashMap hashMap : alData) {
                String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
                String translationport = hashMap.get("translationport") == null ? "" : hashMap.get("translationport").toString();
                String managementport = hashMap.get("managementport") == null ? "" : hashMap.get("managementport").toString();
                if (!hTPort.containsKey(serverip)) {
                    hTPort.put(serverip, translationport);
                } else {
                    String _translationport = hTPort.get(serverip).toString();
                    _translationport += ","+translationport;
                    hTPort.put(serverip, _translationport);
                }
                if (!hMPort.containsKey(serverip)) {
                    hMPort.put(serverip, managementport);
                } else {
                    String _managementport = hMPort.get(serverip).toString();
                    _managementport += ","+managementport;
                    hMPort.put(serverip, _managementport);
                }
            }

            HashMap<String, Object> mapOutput = new HashMap();
            Set<String> keys = hMPort.keySet();
            Integer index=0;
            for (String key : keys) {
                index ++;
                String serverip = key;
                String managementport = hMPort.get(serverip).toString();
                String translationport = hTPort.get(serverip).toString();

                HashMap<String, Object> mapDetail = new HashMap<String, Object>();
                mapDetail.put("translationport",translationport);
                mapDetail.put("managementport",managementport);
                mapDetail.put("serverip",serverip);

                mapOutput.put("serverip"+index.toString(),mapDetail);
            }

            JSONObject jsonObject = new JSONObject(mapOutput);
            jsonOutput = jsonObject.toString();


            if (jsonOutput.equals("{}")) {jsonOutput="";}

            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }

            if (rsStatement != null) {
                rsStatement.close();
                rsStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }

            return jsonOutput;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            throw e1;
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }



}
