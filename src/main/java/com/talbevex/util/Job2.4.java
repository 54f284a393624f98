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
 * Looks up jobs by optional filters and returns each result row as a map keyed by lower-cased
 * column label.
 */
public class Job2 {
    private DB db = null;

    /**
     * Same lookup with LSEVersion defaulted to "3".
     */
    public ArrayList<HashMap<String, Object>> getJobDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {
        return getJobDetail(
            accountNo,
            projectNo,
            jobID,
            username,
            startDate,
            endDate,
            jobStatusCode,
            jobTypeCode,
            languagePairCode,
            domainCode,
            startWordCount,
            endWordCount,
            inputFile,
            outputFile,
            userID,
            "3"
        );
    }

    /**
     * Archive rows are returned only when the current query yields nothing, so the two sources are
     * never merged into one list.
     */
    public ArrayList<HashMap<String, Object>> getJobDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID, String LSEVersion) throws Exception {
        ArrayList<HashMap<String, Object>> alData = new ArrayList();
        try {
            alData = getJobData(
                accountNo,
                projectNo,
                jobID,
                username,
                startDate,
                endDate,
                jobStatusCode,
                jobTypeCode,
                languagePairCode,
                domainCode,
                startWordCount,
                endWordCount,
                inputFile,
                outputFile,
                userID,
                LSEVersion
            );
            // Fall back to the archive when no current job matches
            if (alData == null || alData.size() == 0) {
                alData = getJobArchiveData(
                    accountNo,
                    projectNo,
                    jobID,
                    username,
                    startDate,
                    endDate,
                    jobStatusCode,
                    jobTypeCode,
                    languagePairCode,
                    domainCode,
                    startWordCount,
                    endWordCount,
                    inputFile,
                    outputFile,
                    userID,
                    LSEVersion
                );
            }

            return alData;
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        }
    }

    /**
     * Same query with LSEVersion defaulted to "3".
     */
    public ArrayList<HashMap<String, Object>> getJobData(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {
        return getJobData(
            accountNo,
            projectNo,
            jobID,
            username,
            startDate,
            endDate,
            jobStatusCode,
            jobTypeCode,
            languagePairCode,
            domainCode,
            startWordCount,
            endWordCount,
            inputFile,
            outputFile,
            userID,
            "3"
        );
    }

    /**
     * Every filter for which IsEmpty is false adds exactly one placeholder, except jobID, which
     * adds one per comma-separated id. Numeric filters are parsed with Integer.valueOf or
     * Long.valueOf, so non-numeric text throws NumberFormatException before the query runs.
     */
    public ArrayList<HashMap<String, Object>> getJobData(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID, String LSEVersion) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList();
        Connection oConn = null;

        try {
            oConn = DriverManager.getConnection(this.db.connectionString);
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            // Pieces are not trimmed, so "12, 15" yields " 15" and fails the integer parse later.
            List<String> jobIdList = jobID == null ? new ArrayList<String>() : new ArrayList(Arrays.asList(jobID.split(",")));
            // Columns selected as null or 0 still appear as keys in every row map, so callers can
            // read them without checking for the key.
            sCommandText = sCommandText + " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname";
            sCommandText = sCommandText + " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant, j.targetlanguagevariant, jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText = sCommandText + " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction";
            sCommandText = sCommandText + " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname";
            sCommandText = sCommandText + " ,m.username createdbyusername,dc.domainname,dc.domainname2,f1.filename inputfile, f1.description inputfiledesc,f2.filename outputfile";
            sCommandText = sCommandText + " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText = sCommandText + " , null elapsedtime ,null estimatedtimeremaining,wordsperminute,null currentword ,null currenttu";
            // Duration is in minutes, e.g. 10:00 to 11:30 gives 5400 seconds / 60 = 90. The
            // fallbacks j.enddate and j.startdate are the null columns of the inner select, so
            // duration is null whenever no jobactive row exists.
            sCommandText = sCommandText + " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60 duration ,";
            sCommandText = sCommandText + " null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,";
            sCommandText = sCommandText + " j.outputfilename, j.batchid, jb.batchname, 0 warningcount,j.jobflags ";

            sCommandText = sCommandText + " , j.versionno, j.capitalizeversionno ";
            sCommandText = sCommandText + " from (";
            sCommandText = sCommandText + " ";
            sCommandText = sCommandText + " select j.id ,j.accountno,j.projectno,j.createdby memberid" ;
            sCommandText = sCommandText + " ,j.statuscode, j.priority, j.languagepaircode,j.jobflags" ;
            sCommandText = sCommandText + " ,j.domaincode,j.sourcelanguagevariant, j.targetlanguagevariant,j.jobtypecode" ;
            sCommandText = sCommandText + " ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction" ;
            sCommandText = sCommandText + " ,j.updatedby,j.inputfilename,j.outputfilename,null enddate,null startdate, j.batchid";

            sCommandText = sCommandText + ", j.versionno, j.capitalizeversionno ";
            // Filters on job's own columns go inside this subquery so they narrow job rows before
            // the joins.
            sCommandText = sCommandText + " from job j where 1=1";
            if (!IsEmpty(jobID)) {

                sCommandText = sCommandText + " and id in (";
                String sValueList = "";
                for (int i = 0; i < jobIdList.size(); i++)
                    sValueList = sValueList + "?,";
                // Drops the trailing comma, e.g. two ids give "?,?," and then "?,?".
                sValueList =  sValueList.substring(0,sValueList.length() -1);
                sCommandText = sCommandText + sValueList+")";
            }
            if (!IsEmpty(accountNo))
                sCommandText = sCommandText + " and j.accountno = ?";
            if (!IsEmpty(projectNo))
                sCommandText = sCommandText + " and j.projectno = ?";
            // Both date bounds are inclusive and are bound as strings, leaving conversion to the
            // database.
            if (!IsEmpty(startDate)) {
                sCommandText = sCommandText + " and j.createddate >=?";
            }
            if (!IsEmpty(endDate)) {
                sCommandText = sCommandText + " and j.createddate <=?";
            }
            if (!IsEmpty(jobStatusCode)) {
                sCommandText = sCommandText + " and j.statuscode = ?";
            }
            if (!IsEmpty(jobTypeCode)) {
                sCommandText = sCommandText + " and j.jobtypecode = ?";
            }
            if (!IsEmpty(languagePairCode)) {
                sCommandText = sCommandText + " and j.languagepaircode = ?";
            }
            if (!IsEmpty(domainCode)) {
                sCommandText = sCommandText + " and j.domainCode = ?";
            }
            if (!IsEmpty(userID)) {
                sCommandText = sCommandText + " and j.createdby = ?";
            }
            sCommandText = sCommandText + " ) j";
            // Inner joins drop any job lacking a matching status, job type, account, project or
            // creating user.
            sCommandText = sCommandText + " inner join status js on js.statuscode=j.statuscode";
            sCommandText = sCommandText + " left outer join jobactive ja on ja.id=j.id";
            sCommandText = sCommandText + " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
            sCommandText = sCommandText + " left outer join jobsummary jsm on jsm.id =j.id";
            sCommandText = sCommandText + " inner join account a on a.accountno=j.accountno";
            sCommandText = sCommandText + " left outer join accountuser mu on mu.id=j.updatedby";
            sCommandText = sCommandText + " inner join project po on po.projectno=j.projectno";
            sCommandText = sCommandText + " inner join accountuser m on m.id=j.createdby";
            sCommandText = sCommandText + " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
            // Null variants are compared as '' so a job and a domain that both lack a variant
            // still match.
            sCommandText = sCommandText + " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText = sCommandText + " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            // The language pair is reached through the domain, so languagepairname is null when no
            // domain row matches.
            sCommandText = sCommandText + " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
            sCommandText = sCommandText + " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
            sCommandText = sCommandText + " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
            // A job with several files of one type yields several rows, since distinct removes
            // only fully identical rows.
            sCommandText = sCommandText + " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1'";
            sCommandText = sCommandText + " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2'";
            sCommandText = sCommandText + " left outer join jobbatch jb on jb.batchid =j.batchid";
            // These filters use columns of joined tables, so they can only be applied after the
            // joins.
            sCommandText = sCommandText + " where 1=1";
            if (!IsEmpty(username)) {
                sCommandText = sCommandText + " and m.username = ?";
            }
            if (!IsEmpty(inputFile)) {
                // The value is wrapped in % when bound, making this a substring match; a % or _
                // inside the value also acts as a wildcard.
                sCommandText = sCommandText + " and f1.filename like ?";
            }
            if (!IsEmpty(outputFile)) {
                sCommandText = sCommandText + " and f2.filename like ?";
            }
            if (!IsEmpty(startWordCount)) {
                sCommandText = sCommandText + " and jsm.sourcewordscount >= ?";
            }
            if (!IsEmpty(endWordCount)) {
                sCommandText = sCommandText + " and jsm.sourcewordscount <= ?";
            }

            rsStatement = oConn.prepareStatement(sCommandText);
            // Values must be bound in exactly the order their placeholders were appended: job ids,
            // then the inner-select filters, then the outer where filters. Reordering either side
            // shifts every later parameter.
            int p = 1;
            if (!IsEmpty(jobID))
                for (int i = 0; i < jobIdList.size(); i++)
                    rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)).intValue());
            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, Integer.valueOf(accountNo).intValue());
            }
            if (!IsEmpty(projectNo)) {
                rsStatement.setInt(p++, Integer.valueOf(projectNo).intValue());
            }
            if (!IsEmpty(startDate)) {
                rsStatement.setString(p++, startDate);
            }
            if (!IsEmpty(endDate)) {
                rsStatement.setString(p++, endDate);
            }
            if (!IsEmpty(jobStatusCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobStatusCode).intValue());
            }
            if (!IsEmpty(jobTypeCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobTypeCode).intValue());
            }
            if (!IsEmpty(languagePairCode)) {
                rsStatement.setInt(p++, Integer.valueOf(languagePairCode).intValue());
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.valueOf(domainCode).intValue());
            }
            if (!IsEmpty(userID)) {
                rsStatement.setInt(p++, Integer.valueOf(userID).intValue());
            }
            if (!IsEmpty(username)) {
                rsStatement.setString(p++, username);
            }
            if (!IsEmpty(inputFile)) {
                rsStatement.setString(p++, "%" + inputFile + "%");
            }
            if (!IsEmpty(outputFile)) {
                rsStatement.setString(p++, "%" + outputFile + "%");
            }
            if (!IsEmpty(startWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(startWordCount).longValue());
            }
            if (!IsEmpty(endWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(endWordCount).longValue());
            }
            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            // No match leaves the list empty rather than null.
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    // Keys are lower-cased labels such as "jobid" or "languagepairname", so
                    // aliases in the select decide the map keys.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            // Each handle is set to null once closed, so the finally block receives null for
            // anything already closed on the success path.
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
            return alData;
        } catch (Exception e) {
            Exception e1 = this.db.writeError(e);
            throw e1;
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
    }

}
