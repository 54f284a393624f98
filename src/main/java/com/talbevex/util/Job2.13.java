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

public class Job2 {

	private DB db = null;

	// Copies a finished job into jobarchive and, if that succeeded, removes it from job and jobactive.
	public void InsertJobArchive(String jobID, String LSEVersion) throws Exception {
		boolean error = false;
		PreparedStatement rsStatement = null;
		Connection oConn = null;
		String sCommandText = "";

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			// The login timeout is set after connecting, so it applies only to later connections.
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Auto-commit is off so the insert and both deletes commit together; any exception
			// rolls all three back in the finally block.
			oConn.setAutoCommit(false);

			sCommandText += " Insert into jobarchive(id , jobtypecode, retranslateparentid, clientref, clientmeta, statuscode, priority, ";
			sCommandText += " jobflags, retranslatecount, retrycount, accountno,  projectno, languagepaircode, ";
			sCommandText += " domaincode, sourcelanguagevariant, targetlanguagevariant, batchid, notecount, inputfilename, outputfilename, billable, startdate, ";
			sCommandText += " enddate, expirydate, retranslateavailable, lastaction, createddate, createdby, assigneddate, updateddate, updatedby ";
			sCommandText += ", versionno, capitalizeversionno, jobxml,retryjoberror, jobcategory ";
			sCommandText += " )";
			sCommandText += " SELECT j.id, j.jobtypecode, j.retranslateparentid, j.clientref, j.clientmeta, j.statuscode, j.priority, ";
			sCommandText += " j.jobflags, j.retranslatecount, j.retrycount, j.accountno,  j.projectno, j.languagepaircode , ";
			sCommandText += " j.domaincode, j.sourcelanguagevariant, j.targetlanguagevariant, j.batchid, j.notecount, j.inputfilename, j.outputfilename, j.billable, ";
			// The dates come from jobactive through the left join, so they are archived as null
			// when the job has no jobactive row.
			sCommandText += " ja.startdate, ja.enddate,";
			sCommandText += " j.expirydate,";
			sCommandText += " j.retranslateavailable, j.lastaction, j.createddate , ";
			sCommandText += " j.createdby, j.assigneddate, j.updateddate, j.updatedby ";
			sCommandText += ", j.versionno, j.capitalizeversionno, jobxml,retryjoberror, j.jobcategory ";
			sCommandText += " FROM job j ";
			sCommandText += " left outer join jobactive ja on ja.id=j.id ";
			// Status 0 and 1 are excluded here and in the delete; isJobRetranslating treats these
			// same codes as still in progress.
			sCommandText += " where j.id=? and j.statuscode not in (0,1); ";

			rsStatement = oConn.prepareStatement(sCommandText);
			// A null or non-numeric jobID throws NumberFormatException, which is logged and
			// rethrown like an SQL failure.
			rsStatement.setInt(1, Integer.valueOf(jobID));
			int output = rsStatement.executeUpdate();
			// Deletes run only when exactly one row was copied; with zero rows (unknown id, or
			// status 0 or 1) the job stays live and the commit writes nothing.
			if (output == 1) {

				// Each delete also requires the id to already be in jobarchive, so a job is never
				// removed without its archived copy.
				sCommandText = " delete from job where id=? and statuscode not in (0,1) and id in (select id from jobarchive where id=?); ";

				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(jobID));
				rsStatement.setInt(2, Integer.valueOf(jobID));
				rsStatement.executeUpdate();

				sCommandText = " delete from jobactive where id = ? and id in (select id from jobarchive where id=?); ";
				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, Integer.valueOf(jobID));
				rsStatement.setInt(2, Integer.valueOf(jobID));
				rsStatement.executeUpdate();
			}

			oConn.commit();
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			System.out.println("sCommandText=" + sCommandText);
			System.out.println(e1.getMessage());
			error = true;
			throw e1;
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

	/**
	 * Returns true when at least one job naming jobID as its retranslate parent still has status 0
	 * or 1.
	 */
	public boolean isJobRetranslating(String jobID) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "  SELECT id FROM job j where retranslateparentid=? and statuscode in  (0,1)";
			PreparedStatement pStatement = oConn.prepareStatement(sCommandText);
			oStatement = pStatement;
			pStatement.setString(1, String.valueOf(jobID));
			oResultSet = pStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			boolean isRerun = false;
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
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

			if (alData.size() == 0)
				isRerun = false;
			else
				isRerun = true;

			return isRerun;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}

	/**
	 * Returns true only when no archived, billable retranslation with status 2 exists for this
	 * parent, so it turns false once one has been archived.
	 */
	public boolean isBillable (String retranslateParentId) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {

			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "select id, statuscode, bin(billable) billable ";
			sCommandText += "from jobarchive where billable = 1 and statuscode = 2 ";
			sCommandText += "and retranslateparentid = ?";

			PreparedStatement pStatement = oConn.prepareStatement(sCommandText);
			oStatement = pStatement;
			pStatement.setString(1, retranslateParentId);
			oResultSet = pStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			boolean isBillable = false;
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			// An empty result means billable; any matching row means not billable.
			if (alData.size() == 0)
				isBillable = true;
			else
				isBillable = false;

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

			return isBillable;

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}

	}

}
