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
 * Reads job records for an archive view from the database configured in db.
 */
public class Job2 {

    private DB db = null;

    /**
     * Returns one map per job that matches every non-empty filter. Ids, codes and user id must be
     * numeric text, and word counts must parse as long. Dates are bound as strings and compared
     * with createddate inclusively. A caller gets an empty list when neither table has a match.
     */
    public ArrayList<HashMap<String, Object>> getJobArchiveData(String accountNo, String projectNo, String jobID, String username,
                                                                String startDate, String endDate, String jobStatusCode, String jobTypeCode, String languagePairCode,
                                                                String domainCode, String startWordCount, String endWordCount, String inputFile,
                                                                String outputFile, String userID, String LSEVersion) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        Connection oConn = null;
        try {

            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            // A null jobID gives an empty list. The list is only read when jobID is not empty. Ids
            // must be bare integers separated by commas with no spaces, since " 2" makes
            // Integer.valueOf throw.
            List<String> jobIdList = jobID == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(jobID.split(",")));

            // data from the jobarchive table
            sCommandText += " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
            sCommandText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,ja.startdate,ja.enddate,jsm.sourcewordscount,j.lastaction ";
            sCommandText += " ,jsm.tucount,null currentstep,j.retranslatecount, a.shortname accountname,po.foldername projectname ";
            sCommandText += " ,m.username createdbyusername,dc.domainname,dc.domainname2,f1.filename inputfile,f1.description inputfiledesc,f2.filename outputfile ";
            // Builds a label such as source abbreviation plus variant, a hyphen, then target
            // abbreviation plus variant. The languages come through the domain join, so the label
            // is null when no domain row matches.
            sCommandText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname ";
            sCommandText += " , null elapsedtime ,null estimatedtimeremaining,wordsperminute, null currentword ,null currenttu ";
            // Duration is in minutes. It prefers the jobactive dates and falls back to the
            // archived ones. For example, a job that ran 1h30m gives 5400 seconds / 60 = 90.
            sCommandText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(ja.enddate,j.enddate), ifnull(ja.startdate,j.startdate)))/60  duration ";
            sCommandText += " ,null currentsteptitle,null currentsteppercent,mu.username updatedbyusername,targetwordscount,j.inputfilename,j.outputfilename  ";
            sCommandText += " ,j.batchid, jb.batchname, j.warningcount,j.jobflags ";
            sCommandText += ", j.versionno, j.capitalizeversionno ";
            sCommandText += " from ( ";

            sCommandText += " select j.id, j.accountno,j.projectno,j.createdby memberid ";
            sCommandText += " ,j.statuscode, j.priority,j.languagepaircode,j.jobflags ";
            sCommandText += " ,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,j.jobtypecode ";
            sCommandText += " ,j.createddate,j.assigneddate,j.updateddate,j.retranslatecount,j.createdby ";
            sCommandText += " ,j.lastaction,j.updatedby,j.inputfilename,j.outputfilename, enddate, startdate ";
            sCommandText += " ,j.batchid, ifnull(j.warningcount, 0) warningcount ";
            sCommandText += ", j.versionno, j.capitalizeversionno ";
            // Job-level filters are applied inside this derived table, so the rows are narrowed
            // before the joins below.
            sCommandText += " from jobarchive j where 1=1 ";

            if (!IsEmpty(jobID)) {
                sCommandText += " and j.id in (";

                String sValueList = "";
                for (int i = 0; i < jobIdList.size(); i++) {
                    sValueList += "?,";
                }
                // Drops the trailing comma, so "5,9,12" gives three entries and "?,?,?". The list
                // always has at least one entry here, so the substring never gets a negative
                // length.
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sCommandText += sValueList + ")";
            }

            if (!IsEmpty(accountNo)) {
                sCommandText += " and j.accountNo = ?";
            }
            if (!IsEmpty(projectNo)) {
                sCommandText += " and j.projectNo = ?";
            }
            if (!IsEmpty(startDate)) {
                sCommandText += " and j.createddate >=?";
            }
            if (!IsEmpty(endDate)) {
                sCommandText += " and j.createddate <=?";
            }
            if (!IsEmpty(jobStatusCode)) {
                sCommandText += " and j.statuscode = ?";
            }
            if (!IsEmpty(jobTypeCode)) {
                sCommandText += " and j.jobtypecode = ?";
            }
            if (!IsEmpty(languagePairCode)) {
                sCommandText += " and j.languagepaircode = ?";
            }
            if (!IsEmpty(domainCode)) {
                sCommandText += " and j.domaincode = ?";
            }
            if (!IsEmpty(userID)) {
                sCommandText += " and j.createdby = ?";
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
            // Missing variants are compared as empty strings, so a job with no variants matches a
            // domain row that also has none.
            sCommandText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode ";
            sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(dc.sourcelanguagevariant,'') ";
            sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(dc.targetlanguagevariant,'') ";
            sCommandText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode ";
            sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
            sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
            sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode='1' ";
            sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode='2' ";
            sCommandText += " left outer join jobbatch jb on jb.batchid=j.batchid ";
            sCommandText += " where 1=1 ";

            // These conditions reference joined tables, so they go in the outer WHERE. Because
            // jsm, f1 and f2 are outer-joined, a word-count or file filter also drops any job with
            // no matching row in those tables.
            if (!IsEmpty(username)) {
                sCommandText += " and m.username = ?";
            }
            if (!IsEmpty(inputFile)) {
                sCommandText += " and f1.filename like ?";
            }
            if (!IsEmpty(outputFile)) {
                sCommandText += " and f2.filename like ?";
            }
            if (!IsEmpty(startWordCount)) {
                sCommandText += " and jsm.sourcewordscount >= ?";
            }
            if (!IsEmpty(endWordCount)) {
                sCommandText += " and jsm.sourcewordscount <= ?";
            }

            rsStatement = oConn.prepareStatement(sCommandText);
            // Placeholders are bound in exactly the order their conditions were appended above:
            // job ids, then the jobarchive filters, then the outer filters. Any new filter must be
            // added at the same position in both lists, or every later value shifts onto the wrong
            // column.
            int p = 1;
            if (!IsEmpty(jobID)) {
                for (int i = 0; i < jobIdList.size(); i++) {
                    rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
                }
            }

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, Integer.valueOf(accountNo));
            }
            if (!IsEmpty(projectNo)) {
                rsStatement.setInt(p++, Integer.valueOf(projectNo));
            }
            if (!IsEmpty(startDate)) {
                rsStatement.setString(p++, startDate);
            }
            if (!IsEmpty(endDate)) {
                rsStatement.setString(p++, endDate);
            }
            if (!IsEmpty(jobStatusCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobStatusCode));
            }
            if (!IsEmpty(jobTypeCode)) {
                rsStatement.setInt(p++, Integer.valueOf(jobTypeCode));
            }
            if (!IsEmpty(languagePairCode)) {
                rsStatement.setInt(p++, Integer.valueOf(languagePairCode));
            }
            if (!IsEmpty(domainCode)) {
                rsStatement.setInt(p++, Integer.valueOf(domainCode));
            }
            if (!IsEmpty(userID)) {
                rsStatement.setInt(p++, Integer.valueOf(userID));
            }

            if (!IsEmpty(username)) {
                rsStatement.setString(p++, username);
            }
            if (!IsEmpty(inputFile)) {
                // The value is wrapped in % for a substring match. Any % or _ the caller passes is
                // treated as a wildcard too.
                rsStatement.setString(p++, "%" + inputFile + "%");
            }
            if (!IsEmpty(outputFile)) {
                rsStatement.setString(p++, "%" + outputFile + "%");
            }
            if (!IsEmpty(startWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(startWordCount));

            }
            if (!IsEmpty(endWordCount)) {
                rsStatement.setLong(p++, Long.valueOf(endWordCount));

            }

            oResultSet = rsStatement.executeQuery();
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i++) {
                    // Map keys are the lowercased column labels, such as "jobid" or
                    // "languagepairname", not the underlying column names.
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }


                alData.add(oRow);
            }

            // fall back to the jobhousekeeping table if nothing was found in jobarchive
            if (alData == null || alData.size() == 0) {
                String sCommandArchivedText = "";
                sCommandArchivedText += " select distinct j.id jobid,j.accountno,j.projectno,j.createdby memberid,j.statuscode jobstatuscode,js.statusname jobstatusname ";
                sCommandArchivedText += " ,j.priority jobpriority,j.languagepaircode,j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant,jt.jobtypecode,jt.jobtypename, jt.jobtypedesc ";
                sCommandArchivedText += " ,j.createddate,j.assigneddate,j.updateddate,j.startdate,j.enddate,j.sourcewordscount,j.lastaction ";
                sCommandArchivedText += " ,j.tucount, null currentstep,j.retranslatecount, a.shortname accountname, po.foldername projectname ";
                sCommandArchivedText += " ,m.username createdbyusername,dc.domainname,dc.domainname2, j.inputfile ";
                sCommandText += ", j.versionno, j.capitalizeversionno ";
                sCommandArchivedText += " ,IF(j.jobtypecode = 28, phrase, IF(j.jobtypecode = 30, url, '')) inputfiledesc, j.outputfile ";
                sCommandArchivedText += " ,concat(l1.languageabbreviation,ifnull(j.sourcelanguagevariant,''),'-',l2.languageabbreviation,ifnull(j.targetlanguagevariant,'')) languagepairname ";
                sCommandArchivedText += " , null elapsedtime ,null estimatedtimeremaining, wordsperminute, null currentword ,null currenttu ";
                sCommandArchivedText += " ,null parentstep,TIME_TO_SEC(TIMEDIFF(ifnull(j.enddate,j.enddate), ifnull(j.startdate,j.startdate)))/60  duration ";
                sCommandArchivedText += " ,null currentsteptitle,null currentsteppercent, mu.username updatedbyusername, targetwordscount ";
                sCommandArchivedText += " , j.inputfilename, j.outputfilename, j.batchid, jb.batchname, ifnull(j.warningcount, 0) warningcount ";
                sCommandArchivedText += " from (";

                // In jobhousekeeping the file names, word counts and dates sit on the job row
                // itself. That is why the outer filters below test j columns, and why there are no
                // jobactive, jobsummary or jobfile joins.
                sCommandArchivedText += " select * from jobhousekeeping j where 1=1 ";

                if (!IsEmpty(jobID)) {
                    sCommandArchivedText += " and j.id in (";

                    String sValueList = "";
                    for (int i = 0; i < jobIdList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length() - 1);
                    sCommandArchivedText += sValueList + ")";
                }

                if (!IsEmpty(accountNo)) {
                    sCommandArchivedText += " and j.accountNo = ?";
                }
                if (!IsEmpty(projectNo)) {
                    sCommandArchivedText += " and j.projectNo = ?";
                }
                if (!IsEmpty(startDate)) {
                    sCommandArchivedText += " and j.createddate >=?";
                }
                if (!IsEmpty(endDate)) {
                    sCommandArchivedText += " and j.createddate <=?";
                }
                if (!IsEmpty(jobStatusCode)) {
                    sCommandArchivedText += " and j.statuscode = ?";
                }
                if (!IsEmpty(jobTypeCode)) {
                    sCommandArchivedText += " and j.jobtypecode = ?";
                }
                if (!IsEmpty(languagePairCode)) {
                    sCommandArchivedText += " and j.languagepaircode = ?";
                }
                if (!IsEmpty(domainCode)) {
                    sCommandArchivedText += " and j.domaincode = ?";
                }
                if (!IsEmpty(userID)) {
                    sCommandArchivedText += " and j.createdby = ?";
                }
                sCommandArchivedText += " ) j";
                sCommandArchivedText += " inner join status js on js.statuscode=j.statuscode";
                sCommandArchivedText += " inner join jobtype jt on j.jobtypecode =jt.jobtypecode";
                sCommandArchivedText += " inner join account a on a.accountno=j.accountno";
                sCommandArchivedText += " left outer join accountuser mu on mu.id=j.updatedby";
                sCommandArchivedText += " inner join project po on po.projectno=j.projectno";
                sCommandArchivedText += " inner join accountuser m on m.id=j.createdby";
                sCommandArchivedText += " left outer join domain dc on dc.domaincode=j.domaincode and j.languagepaircode=dc.languagepaircode";
                sCommandArchivedText += " left outer join languagepair lp on dc.languagepaircode=lp.languagepaircode";
                sCommandArchivedText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
                sCommandArchivedText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
                sCommandArchivedText += " left outer join jobbatch jb on jb.batchid=j.batchid";
                sCommandArchivedText += " where 1=1";

                if (!IsEmpty(username)) {
                    sCommandArchivedText += " and m.username = ?";
                }
                if (!IsEmpty(inputFile)) {
                    sCommandArchivedText += " and j.inputfile like ?";
                }
                if (!IsEmpty(outputFile)) {
                    sCommandArchivedText += " and j.outputfile like ?";
                }
                if (!IsEmpty(startWordCount)) {
                    sCommandArchivedText += " and j.sourcewordscount >= ?";
                }
                if (!IsEmpty(endWordCount)) {
                    sCommandArchivedText += " and j.sourcewordscount <= ?";
                }

                rsStatement = oConn.prepareStatement(sCommandArchivedText);
                // Numbering restarts at 1 for the second statement, and values are bound in the
                // same order as the first query.
                p = 1;
                if (!IsEmpty(jobID)) {
                    for (int i = 0; i < jobIdList.size(); i++) {
                        rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
                    }
                }

                if (!IsEmpty(accountNo)) {
                    rsStatement.setInt(p++, Integer.valueOf(accountNo));
                }
                if (!IsEmpty(projectNo)) {
                    rsStatement.setInt(p++, Integer.valueOf(projectNo));
                }
                if (!IsEmpty(startDate)) {
                    rsStatement.setString(p++, startDate);
                }
                if (!IsEmpty(endDate)) {
                    rsStatement.setString(p++, endDate);
                }
                if (!IsEmpty(jobStatusCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(jobStatusCode));
                }
                if (!IsEmpty(jobTypeCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(jobTypeCode));
                }
                if (!IsEmpty(languagePairCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(languagePairCode));
                }
                if (!IsEmpty(domainCode)) {
                    rsStatement.setInt(p++, Integer.valueOf(domainCode));
                }
                if (!IsEmpty(userID)) {
                    rsStatement.setInt(p++, Integer.valueOf(userID));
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
                    rsStatement.setLong(p++, Long.valueOf(startWordCount));

                }
                if (!IsEmpty(endWordCount)) {
                    rsStatement.setLong(p++, Long.valueOf(endWordCount));

                }
                oResultSet = rsStatement.executeQuery();
                oMeta = oResultSet.getMetaData();
                columns = oMeta.getColumnCount();
                while (oResultSet.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                    }
                    alData.add(oRow);

                }

            }

            // Resources are closed and nulled on the success path, so CloseConnection in the
            // finally block receives nulls for anything already closed.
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
        } catch (Exception e) {
            // Every failure, including a non-numeric id, code or word count, is passed to
            // db.writeError, and whatever that returns is thrown.
            throw db.writeError(e);
        } finally {
            CloseConnection(oResultSet, rsStatement, oConn);
        }
        return alData;
    }
}
