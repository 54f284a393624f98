package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Job2 {

	private DB db = null;

	public ArrayList<HashMap<String, Object>> getJobByDateAndStatus(String startDate, String endDate, String statusCodeList, String startRowIndex,
			String endRowIndex, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// "job", "jobarchive" or "all" (both tables combined with a union)
			String sTableName = getTableNameByStatus(statusCodeList);
			if (statusCodeList != null && statusCodeList.trim().length() > 0) {
				statusCodeList = toNumberList(statusCodeList);
			}
			if (!sTableName.equals("all")) {
				sCommandText += "Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";
				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				if (sTableName.equals("jobarchive")) {
					sCommandText += ", ifnull(j.warningcount, 0) warningcount, ifnull(j.retryjoberror, 0) retryjoberror ";
				} else {
					sCommandText += ", 0 warningcount, 0 retryjoberror ";
				}
				sCommandText += "From " + sTableName + " j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					String statusCommand = "";
					if (sTableName.equals("job") || (sTableName.equals("jobarchive") && !statusCodeList.contains("2"))) {
						sCommandText += " AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
					} else {
						sCommandText += " AND (";
						String[] arStatus = statusCodeList.split(",");
						for (int i = 0; i < arStatus.length; i++) {
							String _status = arStatus[i].trim();
							if (statusCommand.length() > 0)
								statusCommand += " OR ";
							if (_status.equals("2"))
								statusCommand += "(" + "j.statuscode=" + _status.replace("'", "''")
										+ " AND (ifnull(j.warningcount, 0) > 0 OR ifnull(j.retryjoberror, 0) > 0)) ";
							else
								statusCommand += "j.statuscode=" + _status.replace("'", "''");
						}
						sCommandText += statusCommand;
						sCommandText += ")";
					}
				}
				sCommandText += " Order By j.updateddate, statusseq desc ";
				if (startRowIndex != null && startRowIndex.trim().length() > 0 && endRowIndex != null && endRowIndex.trim().length() > 0) {
					sCommandText += " limit " + Long.parseLong(startRowIndex.trim()) + ", " + Long.parseLong(endRowIndex.trim());
				}
			} else {
				sCommandText += "select * from (";
				sCommandText += " Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";

				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				sCommandText += ", 0 warningcount, 0 retryjoberror ";
				sCommandText += "From job j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					sCommandText += "AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
				}
				sCommandText += " union ";
				sCommandText += "Select j.id, j.accountno, a.shortname";
				sCommandText += ", j.jobtypecode, jt.jobtypename, au.username, js.statusname jobstatusname, j.createddate";
				sCommandText += ", j.updateddate, j.statuscode jobstatuscode, ifnull(jsm.sourcewordscount, 0) sourcewordscount";
				sCommandText += ", j.projectno, j.languagepaircode lpcode";
				sCommandText += ", j.domaincode dccode, j.inputfilename, j.outputfilename";
				sCommandText += ", CASE j.statuscode WHEN 2 THEN '1' ";
				sCommandText += " WHEN 1 THEN '2' ";
				sCommandText += " WHEN 0 THEN '3' ";
				sCommandText += " WHEN 9 THEN '4' ";
				sCommandText += " WHEN 18 THEN '5' ";
				sCommandText += " WHEN 8 THEN '6' ";
				sCommandText += " WHEN 7 THEN '7' ";
				sCommandText += " ELSE '99' END statusseq ";
				sCommandText += ", IFNULL(j.lastaction, '') lastaction ";
				sCommandText += ", ifnull(j.warningcount, 0) warningcount, ifnull(j.retryjoberror, 0) retryjoberror ";
				sCommandText += "From jobarchive j ";
				sCommandText += "Inner Join jobtype jt on j.jobtypecode = jt.jobtypecode ";
				if (!IsEmpty(jobTypeFlag)) {
					sCommandText += " and jt.jobtypeflag = '" + jobTypeFlag.replace("'", "''") + "' ";
				}
				sCommandText += "Inner Join status js on j.statuscode = js.statuscode ";
				sCommandText += "Inner Join account a on j.accountno = a.accountno ";
				sCommandText += "Inner Join accountuser au on j.createdby = au.id ";
				sCommandText += "Left outer Join jobsummary jsm on j.id = jsm.id ";
				sCommandText += "Where j.createdby Is Not Null ";
				sCommandText += "AND j.updateddate between '" + startDate.replace("'", "''") + "' and '" + endDate.replace("'", "''") + "' ";
				if (statusCodeList != null && statusCodeList.trim().length() > 0) {
					String statusCommand = "";
					if (statusCodeList.contains("2")) {
						sCommandText += " AND (";
						String[] arStatus = statusCodeList.split(",");
						for (int i = 0; i < arStatus.length; i++) {
							String _status = arStatus[i].trim();
							if (statusCommand.length() > 0)
								statusCommand += " OR ";
							if (_status.equals("2"))
								statusCommand += "(" + "j.statuscode=" + _status.replace("'", "''")
										+ " AND (ifnull(j.warningcount, 0) > 0 OR ifnull(j.retryjoberror, 0) > 0)) ";
							else
								statusCommand += "j.statuscode=" + _status.replace("'", "''");
						}
						sCommandText += statusCommand;
						sCommandText += ")";

					} else {
						sCommandText += " AND j.statuscode IN (" + statusCodeList.replace("'", "''") + ")";
					}
				}
				sCommandText += ") aj ";
				sCommandText += "Order By updateddate, statusseq desc ";
				if (startRowIndex != null && startRowIndex.trim().length() > 0 && endRowIndex != null && endRowIndex.trim().length() > 0) {
					sCommandText += " limit " + Long.parseLong(startRowIndex.trim()) + ", " + Long.parseLong(endRowIndex.trim());
				}
			}
			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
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
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	private static String toNumberList(String list) {
		StringBuilder sb = new StringBuilder();
		for (String item : list.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Long.parseLong(item.trim()));
		}
		return sb.toString();
	}

	public void InsertJobArchive(String jobID) throws Exception {
		InsertJobArchive(jobID, "3");
	}

}
