package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Looks up job details across the active job table and the archive table with one parameterized
 * query.
 */
public class Job2 {
    private DB db = null;

    /**
     * Emits one placeholder per comma-separated item and appends the trimmed items to params in
     * the same order, e.g. "5, 7" gives "?,?" and adds "5","7". An empty item between commas is
     * bound as an empty string; trailing empty items are dropped by split.
     */
    private static String addListParams(String list, ArrayList<String> params) {
        StringBuilder sb = new StringBuilder();
        for (String item : list.split(",")) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            params.add(item.trim());
        }
        return sb.toString();
    }

    /**
     * Returns the details of the active and archived jobs that match the given filters.
     * Empty filters are ignored.
     * <p>
     *
     * @param jobID comma-separated list of job ids
     * @return one map per job, keyed by lower-case column label
     * @throws Exception the error returned by db.writeError
     */
    public ArrayList<HashMap<String, Object>> getJobsDetail(String accountNo, String projectNo, String jobID, String username, String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode, String domainCode, String startWordCount, String endWordCount, String inputFile, String outputFile, String userID) throws Exception {

        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        // values bound to the ? placeholders, in order
        ArrayList<String> alParams = new ArrayList<>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // The outer distinct wraps both halves of the union, so each row is one job plus its
            // joined details.
            sCommandText += " select distinct * from ( ";
            sCommandText += " select j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname";
            sCommandText += " ,m.username createdbyusername,dc.domainname,f1.filename inputfile, f1.description inputfiledesc,f2.filename outputfile";
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute,null currentword ,null currenttu";
            // Duration is in minutes, e.g. 5400 seconds between start and end gives 90. Active-job
            // dates come from jobactive, because the inner select sets enddate and startdate to
            // null.
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60 duration ,";
            sCommandText += " null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,";
            sCommandText += " j.outputfilename";
            sCommandText += " from (";
            sCommandText += " ";
            // Filters on job columns are applied here, before the joins, so they narrow the rows
            // that get joined.
            sCommandText += " select j.id ,j.accountno,j.projectno,j.createdby memberid";
            sCommandText += " ,j.statuscode, j.priority, j.languagepaircode";
            sCommandText += " ,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,j.jobtypecode ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction";
            // These null columns keep the column list aligned with the archive subquery and make
            // ifnull fall back to the jobactive dates.
            sCommandText += " ,j.updatedby,j.inputfilename,j.outputfilename,null enddate,null startdate";
            sCommandText += " from job j where 1=1";

            // Placeholders must be added in the same order as their values in alParams, because
            // binding is by position.
            if (!this.IsEmpty(jobID)) {
                sCommandText += " and j.id in ( " + addListParams(jobID, alParams) + " ) ";
            }

            if (!this.IsEmpty(accountNo)) {
                sCommandText += " and j.accountno = ?";
                alParams.add(accountNo);
            }
            if (!this.IsEmpty(projectNo)) {
                sCommandText += " and j.projectno = ?";
                alParams.add(projectNo);
            }
            if (!this.IsEmpty(startDate)) {
                sCommandText += " and j.createddate >= ? ";
                alParams.add(startDate);
            }
            if (!this.IsEmpty(endDate)) {
                sCommandText += " and j.createddate <= ? ";
                alParams.add(endDate);
            }
            if (!this.IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
                alParams.add(jobStatusCode);
            }
            if (!this.IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
                alParams.add(jobTypeCode);
            }
            if (!this.IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
                alParams.add(languagePairCode);
            }
            if (!this.IsEmpty(domainCode)) {
                sCommandText += " and j.domainCode = ?";
                alParams.add(domainCode);
            }
            if (!this.IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
                alParams.add(userID);
            }


            sCommandText += " ) j";
            // Inner joins drop any job that has no matching status, job type, account, project or
            // creating user.
            sCommandText += " inner join status js on js.statuscode=j.statuscode";
            sCommandText += " left outer join jobactive ja on ja.id=j.id";
            sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
            sCommandText += " left outer join jobsummary jsm on jsm.id =j.id";
            sCommandText += " inner join account a on a.accountno=j.accountno";
            sCommandText += " left outer join accountuser mu on mu.id=j.updatedby";
            sCommandText += " inner join project po on po.projectno=j.projectno";
            sCommandText += " inner join accountuser m on m.id=j.createdby";
            // Variants are compared through ifnull so that a null variant on the job matches a
            // null variant on the domain.
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            // The language pair is reached through the domain row. When no domain matches, l1 and
            // l2 are null and concat makes languagepairname null.
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
            // Type '1' rows feed the input-file columns and type '2' rows feed the output-file
            // columns.
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1'";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2'";
            // These filters apply after the left joins. A job with no matching jobfile or
            // jobsummary row is excluded whenever the related filter is given.
            sCommandText += " where 1=1";

            if (!this.IsEmpty(username)) {
                sCommandText += " and m.username = ? ";
                alParams.add(username);
            }

            if (!this.IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ? ";
                // The value is wrapped for a substring match; a % or _ inside it also acts as a
                // wildcard.
                alParams.add("%" + inputFile + "%");
            }

            if (!this.IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ? ";
                alParams.add("%" + outputFile + "%");
            }

            if (!this.IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
                alParams.add(startWordCount);
            }

            if (!this.IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
                alParams.add(endWordCount);
            }

            // same query against the archived jobs
            sCommandText += " union ";
            // The column count and order must match the active half exactly, because union pairs
            // columns by position.
            sCommandText += " select j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction ";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname ";
            sCommandText += " ,m.username createdbyusername,dc.domainname,f1.filename inputfile,f1.description inputfiledesc,f2.filename outputfile ";
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute, null currentword ,null currenttu ";
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60  duration ";
            sCommandText += " ,null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,j.outputfilename  ";
            sCommandText += " from ( ";
            sCommandText += " select j.id, j.accountno,j.projectno,j.createdby memberid ";
            sCommandText += " ,j.statuscode, j.priority,j.languagepaircode ";
            sCommandText += " ,j.domaincode,j.sourcelanguagevariant,j.targetlanguagevariant,j.jobtypecode ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby,j.lastaction,j.updatedby,j.inputfilename,j.outputfilename, enddate,  startdate ";
            // The archive supplies its own startdate and enddate, so duration uses them when
            // jobactive has no row.
            sCommandText += " from jobarchive j where 1=1 ";

            // Every filter value is bound a second time for this half, so alParams holds the
            // archive values after all the active ones.
            if (!this.IsEmpty(jobID)) {
                sCommandText += " and j.id in ( " + addListParams(jobID, alParams) + " ) ";
            }

            if (!this.IsEmpty(accountNo)) {
                sCommandText += " and j.accountNo = ?";
                alParams.add(accountNo);
            }
            if (!this.IsEmpty(projectNo)) {
                sCommandText += " and j.projectNo = ?";
                alParams.add(projectNo);
            }
            if (!this.IsEmpty(startDate)) {
                sCommandText += " and j.createddate >= ? ";
                alParams.add(startDate);
            }
            if (!this.IsEmpty(endDate)) {
                sCommandText += " and j.createddate <= ? ";
                alParams.add(endDate);
            }
            if (!this.IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
                alParams.add(jobStatusCode);
            }
            if (!this.IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
                alParams.add(jobTypeCode);
            }
            if (!this.IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
                alParams.add(languagePairCode);
            }
            if (!this.IsEmpty(domainCode)) {
                sCommandText += " and j.domaincode = ?";
                alParams.add(domainCode);
            }
            if (!this.IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
                alParams.add(userID);
            }
            sCommandText += " ) j ";
            sCommandText += " inner join status js on js.statuscode=j.statuscode ";
            sCommandText += " left outer join jobactive ja on ja.id=j.id ";
            sCommandText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode ";
            sCommandText += " left outer join jobsummary jsm on jsm.id =j.id ";
            sCommandText += " inner join account a on a.accountno=j.accountno ";
            sCommandText += " left outer join accountuser mu on mu.id=j.updatedby ";
            sCommandText += " inner join project po on po.projectno=j.projectno ";
            sCommandText += " inner join accountuser m on m.id=j.createdby ";
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode ";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1' ";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2' ";
            sCommandText += " where 1=1 ";

            if (!this.IsEmpty(username)) {
                sCommandText += " and m.username = ? ";
                alParams.add(username);
            }

            if (!this.IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ? ";
                alParams.add("%" + inputFile + "%");
            }

            if (!this.IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ? ";
                alParams.add("%" + outputFile + "%");
            }

            if (!this.IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
                alParams.add(startWordCount);
            }

            if (!this.IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
                alParams.add(endWordCount);
            }

            // The derived table needs an alias for the outer select.
            sCommandText += " ) aj ";

            PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
            oStatement = oPrepared;
            // JDBC parameters are 1-based. All values, including word counts and dates, are bound
            // as strings.
            for (int p = 0; p < alParams.size(); p++) {
                oPrepared.setString(p + 1, alParams.get(p));
            }
            oResultSet = oPrepared.executeQuery();

            // Obtain the meta-data
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            // Get the number of data fields
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; ++i) {
                    // Keys are lower-cased labels, so callers look up aliases such as "jobid" and
                    // "languagepairname". A later column whose label matches an earlier one
                    // overwrites it.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
            // Each resource is nulled after closing, so the finally block receives null for
            // anything already closed.
            if (oResultSet != null) {
                oResultSet.close();
                oResultSet = null;
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
            return alData;
        } catch (Exception e) {
            // The exception returned by db.writeError is thrown instead of the original one.
            Exception e1 = db.writeError(e);

            throw e1;
        } finally {
            this.CloseConnection(oResultSet, oStatement, oConn);
        }
    }
}
