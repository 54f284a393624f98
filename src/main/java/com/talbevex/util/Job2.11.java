package com.talbevex.util;

import com.talbevex.info.DB;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Job2 {

	private DB db = null;
	
	/*
	 * ----------------------------------------------------------------------------------------------------------------------------
	 * get job Daily Status Summary
	 * ----------------------------------------------------------------------------------------------------------------------------
	 */
	public ArrayList<HashMap<String, Object>> getDailyStatusSummary(String startDate, String endDate, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		ArrayList<String> alParams = new ArrayList<String>();

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " select statuscode jobstatuscode, statusseq, statusname jobstatusname,";
			sCommandText += " sum(totaljobs) totaljobs, sum(sourcewordscount) sourcewordscount, sum(tucount) tucount,";
			sCommandText += " accountno, shortname";
			sCommandText += " from (";
			sCommandText += " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode, j.statusseq,";
			sCommandText += " j.statusname, count(j.id) totaljobs, sum(ifnull(tucount, 0)) tucount, sum(ifnull(sourcewordscount, 0)) sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			// statusseq only fixes the display order for "order by shortname, statusseq". Status 2
			// sorts first (1), then 1, 0, 9, 18, 8 and 7 (7); any other status gets 99 and sorts
			// last.
			sCommandText += " from (select id, job.createddate, accountno, case when job.statuscode = 2 then 1 else";
			sCommandText += " (case when job.statuscode = 1 then 2 else";
			sCommandText += " (case when job.statuscode = 0 then 3 else";
			sCommandText += " (case when job.statuscode = 9 then 4 else";
			sCommandText += " (case when job.statuscode = 18 then 5 else";
			sCommandText += " (case when job.statuscode = 8 then 6 else";
			sCommandText += " (case when job.statuscode = 7 then 7 else 99 end) end) end) end) end) end) end statusseq,";
			sCommandText += " js.statusname, job.statuscode";
			sCommandText += " from job";
			sCommandText += " inner join status js on js.statuscode = job.statuscode";
			// The jobtype join is added only when a flag is given. Each "?" added here must be
			// pushed to alParams at the same point, because binding is by list position.
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on job.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
				alParams.add(jobTypeFlag);
			}
			// BETWEEN includes both ends, and the dates are bound as strings.
			sCommandText += " where job.createddate between ? and ?";
			alParams.add(startDate);
			alParams.add(endDate);
			sCommandText += " ) j";
			// The left join keeps jobs that have no jobsummary row. For them, ifnull counts their
			// tucount and sourcewordscount as 0.
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno";
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), j.statusname";
			sCommandText += " order by year(j.createddate), month(j.createddate), day(j.createddate), hour(j.createddate), j.statusname";
			sCommandText += " ) al";
			// This outer grouping folds the per-hour buckets into one row per account and status,
			// summing their counts.
			sCommandText += " group by accountno, statusseq, jobstatuscode, jobstatusname";
			// UNION removes duplicates, so a jobarchive summary row with exactly the same values
			// as a job row appears only once in the result.
			sCommandText += " union ";
			// from jobarchive
			sCommandText += " select statuscode jobstatuscode, statusseq, statusname jobstatusname,";
			sCommandText += " sum(totaljobs) totaljobs, sum(sourcewordscount) sourcewordscount, sum(tucount) tucount,";
			sCommandText += " accountno, shortname";
			sCommandText += " from (";
			sCommandText += " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode, j.statusseq,";
			sCommandText += " j.statusname, count(j.id) totaljobs, sum(ifnull(tucount, 0)) tucount, sum(ifnull(sourcewordscount, 0)) sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			sCommandText += " from (select ja.id, ja.createddate, ja.accountno, case when ja.statuscode = 2 then 1 else";
			sCommandText += " (case when ja.statuscode = 1 then 2 else";
			sCommandText += " (case when ja.statuscode = 0 then 3 else";
			sCommandText += " (case when ja.statuscode = 9 then 4 else";
			sCommandText += " (case when ja.statuscode = 18 then 5 else";
			sCommandText += " (case when ja.statuscode = 8 then 6 else";
			sCommandText += " (case when ja.statuscode = 7 then 7 else 99 end) end) end) end) end) end) end statusseq,";
			sCommandText += " js.statusname, ja.statuscode";
			sCommandText += " from jobarchive ja";
			sCommandText += " inner join status js on js.statuscode = ja.statuscode";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on ja.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
				alParams.add(jobTypeFlag);
			}
			sCommandText += " where ja.createddate between ? and ?";
			alParams.add(startDate);
			alParams.add(endDate);
			sCommandText += " ) j";
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno";
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), j.statusname";
			sCommandText += " order by year(j.createddate), month(j.createddate), day(j.createddate), hour(j.createddate), j.statusname";
			sCommandText += " ) al";
			sCommandText += " group by accountno, statusseq, jobstatuscode, jobstatusname";
			sCommandText += " order by shortname, statusseq ";

			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			// The placeholders are bound in list order, 1-based. With a flag the order is flag,
			// start, end, flag, start, end (6 values); without a flag it is start, end, start, end
			// (4 values).
			for (int p = 0; p < alParams.size(); p++) {
				oPrepared.setString(p + 1, alParams.get(p));
			}
			oResultSet = oPrepared.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			HashMap<String, Object> oRow = null;

			// Get data
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys are the lowercased column labels, for example "jobstatuscode",
					// "totaljobs" and "shortname".
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			// The summary is written only when the query returned at least one row.
			if (alData != null && alData.size() > 0) {
				insertAccountJobSummary(alData, startDate, endDate);
			}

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
			// The exception returned by writeError is rethrown, not the caught one.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	/**
	 * Status codes 0, 1 and 8 point to job; 2, 7, 9, 10 and 18 point to jobarchive; codes from
	 * both sets give "all". Examples: "0,2" gives "all", and "7" gives "jobarchive". An empty
	 * list, unknown codes, or an exception leave the default "job".
	 */
	private String getTableNameByStatus(String statusCodeList) 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {
		String tableName = "job";
		try {
			String[] saStatus = statusCodeList.split(",");
			Boolean bJob = false;
			Boolean bJobArchive = false;

			for (int i = 0; i < saStatus.length; i++) {
				String statusCode = saStatus[i];
				if (statusCode.length() > 0 && (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("8"))) {
					bJob = true;
				} else if (statusCode.length() > 0 && ( statusCode.equals("2") || statusCode.equals("7") || statusCode.equals("9") || statusCode.equals("10") || statusCode.equals("18"))) {
					bJobArchive = true;
				}
			}
			if (bJob && bJobArchive) {
				tableName = "all";
			} else if (bJob && !bJobArchive) {
				tableName = "job";
			} else if (!bJob && bJobArchive) {
				tableName = "jobarchive";
			}
		} catch (Exception e) {
			db.writeError(e);
		}
		return tableName;
	}

	public ArrayList<HashMap<String, Object>> getJobByDateAndStatus(String startDate, String endDate, String statusCodeList,
			String startRowIndex, String endRowIndex)throws Exception {
		// This overload passes "" for the last argument.
		return getJobByDateAndStatus(startDate, endDate, statusCodeList, startRowIndex, endRowIndex, "");
	}
	
}
