/*
 * Reads and writes event, domain, engine assembly, data catalog, publication and training server
 * rows over JDBC, and builds the assembly XML handed to training scripts. Query methods open a
 * fresh connection per call from the db handle (getPassword uses dbliferay), run parameterized SQL
 * and close everything in finally, returning rows as lists of HashMaps keyed by column label or
 * name. updateGroupProcessInfo and DiagnosticPublishDomain run several statements in one
 * transaction that rolls back on any failure. generateEssemblyXML drives a set of private builders
 * that pass data through an AtomicReference and local maps. The register*ScriptEventMonitor
 * methods chain InsertDataCatalog and EventMonitor.insertEventMonitor to queue script jobs.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Beyond the handles set in the constructor and the two script id pairs, instances keep no state
 * between calls; the only locking in the class is the synchronized block on the ServletContext in
 * InsertDataCatalog.
 */
public class Training {
	/**
	 * Key pair handed to the DB constructor for the main handle db; the _liferay pair below builds
	 * dbliferay, which only getPassword reads.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	private String lookupKey1_liferay = "ConnectionStrings";
	private String lookupKey2_liferay = "Liferay";
	/**
	 * Registry handle; getDomain reads the General/MoveDomainToEngineAssembly value through it to
	 * choose which table supplies the decoder and server columns.
	 */
	private Registry oReg = null;
	private DB db = null;
	private DB dbliferay = null;

	/**
	 * Builds both DB handles and the Registry without a servlet context; any exception from those
	 * constructors propagates and no instance is created.
	 */
	public Training() throws Exception {
		db = new DB(lookupKey1, lookupKey2);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay);
		oReg = new Registry();
	}

	/**
	 * Same wiring as the no-argument constructor, with the application context passed through to
	 * both DB handles and the Registry.
	 */
	public Training(ServletContext application) throws Exception {
		db = new DB(lookupKey1, lookupKey2, application);
		dbliferay = new DB(lookupKey1_liferay, lookupKey2_liferay, application);
		oReg = new Registry(application);
	}
	
	/**
	 * Lists events from both the live event table and eventarchive, enriched with status, script,
	 * account, project, domain and language-pair names. The SQL is the union of two blocks: one
	 * for event types with processtype 2 or 3, whose dataid joins an engine assembly, and one for
	 * processtype 1, whose dataid is a comma list led by a datacatalog id. Every argument is a
	 * string; empty or whitespace-only means no filter, and numeric filters must parse as int or
	 * the call throws NumberFormatException.
	 */
	public ArrayList<HashMap<String, Object>> getEventQueue(String startDateTimeAdded, String endDateTimeAdded,
			String statusCode, String accountNo, String projectNo, String userId, String lpCode, String domainCode, String version, String eventIds, String processType, String assemblyId, String startRowIndex, String endRowIndex)
			throws Exception {
			ResultSet rst = null;
			String sql = "";
			PreparedStatement stmt = null;
			Connection con = null;
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				// eventIds is split before any emptiness test, so it must be non-null; "" splits
				// into one empty element that is never bound, because the IsEmpty checks below
				// skip it. "5,9" becomes ["5","9"], and each entry must parse as an int.
				List<String> idList = new ArrayList<String>(Arrays
						.asList(eventIds.split(",")));

				// The outer select wraps both union blocks so the processType, lpCode, domainCode
				// and version filters, the ordering and the limit apply to the combined rows.
				sql = sql + "select * from ( ";
				sql = sql + "select * from (( ";
				sql = sql + "select distinct ";
				// e.id is exposed again as eventid next to e.*; datatype is the literal '1' in
				// this block and '2' in the second one, which lets a caller see which join path
				// produced a row.
				sql = sql + " e.id eventid, e.*, js.statusname, ps.scriptname,et.processtype";
				sql = sql + ", e.createdby useradded , au.username";
				sql = sql + ", a.shortname accountname, p.foldername projectname ";
				sql = sql + ", d.languagepaircode,concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
				sql = sql + ", d.domaincode,d.domainname, d.domainname2 ";
				sql = sql + ", ea.versionno, '1' datatype ";
				sql = sql + " from ";
				sql = sql + " (";
				// Live events carry no start or end date here, so null placeholders keep the
				// column list aligned with the eventarchive select it is unioned with.
				sql = sql + " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, null startdate, null enddate, e.updateddate, e.updatedby ";
				sql = sql + " from event e ";
				// where 1=1 lets every optional filter begin with "and", whatever subset of
				// filters is present.
				sql = sql + " where 1=1 ";
				if (!IsEmpty(eventIds)) {
					sql = sql + " and e.id in (";
					String sValueList = "";
					// One placeholder per id, with the trailing comma cut off afterwards; for
					// "5,9" this yields "?,?" and the clause "and e.id in (?,?)".
					for (int i = 0; i < idList.size(); i++) {
						sValueList += "?,";
					}
					sValueList = sValueList.substring(0, sValueList.length() - 1);
					sql = sql + sValueList + ")";
				}
				if (!IsEmpty(projectNo)) {
					sql = sql + " and e.projectno=?";
				}
				if (!IsEmpty(statusCode)) {
					sql = sql + " and e.statuscode=?";
				}
				if (!IsEmpty(userId)) {
					sql = sql + " and e.createdby=?";
				}
				if (!IsEmpty(assemblyId)) {
					sql = sql + " and e.dataid=?";
				}
				if (!IsEmpty(startDateTimeAdded)) {
					sql = sql + " and e.createddate >= ?";
				}
				if (!IsEmpty(endDateTimeAdded)) {
					sql = sql + " and e.createddate <= ?";
				}
				// accountNo "0" is treated like an empty value and adds no account filter; the
				// identical test guards the matching bind further down, keeping placeholders and
				// bindings in step.
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sql = sql + " and e.accountno=?";
				}
				sql = sql + ")";
				sql = sql + " union ";
				sql = sql + " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, e.startdate, e.enddate, e.updateddate, e.updatedby ";
				sql = sql + " from eventarchive e";
				sql = sql + " where 1=1 ";
				if (!IsEmpty(eventIds)) {
					sql = sql + " and id in (";
					String sValueList = "";
					for (int i = 0; i < idList.size(); i++) {
						sValueList += "?,";
					}
					sValueList = sValueList.substring(0, sValueList.length() - 1);
					sql = sql + sValueList + ")";
				}
				if (!IsEmpty(projectNo)) {
					sql = sql + " and e.projectno=?";
				}
				if (!IsEmpty(statusCode)) {
					sql = sql + " and e.statuscode=?";
				}
				if (!IsEmpty(userId)) {
					sql = sql + " and e.createdby=?";
				}
				if (!IsEmpty(assemblyId)) {
					sql = sql + " and e.dataid=?";
				}
				if (!IsEmpty(startDateTimeAdded)) {
					sql = sql + " and e.createddate >= ?";
				}
				if (!IsEmpty(endDateTimeAdded)) {
					sql = sql + " and e.createddate <= ?";
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sql = sql + " and accountno=?";
				}
				sql = sql + ")";
				sql = sql + " ) as e  ";
				// This block keeps event types with processtype 2 or 3 and joins engineassembly on
				// dataid; the inner joins drop events whose type, script, assembly, status, user
				// or account row is missing, while project, domain and language data are optional
				// and may come back null.
				sql = sql + "inner join eventtype et on e.eventtypecode = et.eventtypecode and et.processtype in (2,3) ";
				sql = sql + "inner join processscript ps on et.processscriptid = ps.id ";
				sql = sql + "inner join engineassembly ea on e.dataid = ea.id ";
				sql = sql + "inner join status js on e.statuscode = js.statuscode ";
				sql = sql + "inner join accountuser au on e.createdby = au.id ";
				sql = sql + "inner join account a on e.accountno = a.accountno ";
				sql = sql + "left outer join project p on e.projectno = p.projectno ";
				sql = sql + "left outer join domain d on ea.domaincode=d.domaincode ";
				sql = sql + "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
				sql = sql + "left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
				sql = sql + "left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
				sql = sql + ")) as e ";
				sql = sql + " union ";

				sql = sql + "select * from (( ";
				sql = sql + "select distinct ";
				sql = sql + " e.id eventid, e.*, js.statusname, ps.scriptname,et.processtype";
				sql = sql + ", e.createdby useradded , au.username";
				sql = sql + ", a.shortname accountname, p.foldername projectname ";
				sql = sql + ", d.languagepaircode,concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
				sql = sql + ", d.domaincode,d.domainname, d.domainname2 ";
				// In this block the version number comes from subdomainversion rather than
				// engineassembly, and datatype is '2'.
				sql = sql + ", sdv.versionno , '2' datatype ";
				sql = sql + " from ";
				sql = sql + " (";
				sql = sql + " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, null startdate, null enddate, e.updateddate, e.updatedby ";
				sql = sql + " from event e";
				sql = sql + " where 1=1 ";
				if (!IsEmpty(eventIds)) {
					sql = sql + " and id in (";
					String sValueList = "";
					for (int i = 0; i < idList.size(); i++) {
						sValueList += "?,";
					}
					sValueList = sValueList.substring(0, sValueList.length() - 1);
					sql = sql + sValueList + ")";
				}
				if (!IsEmpty(projectNo)) {
					sql = sql + " and e.projectno=?";
				}
				if (!IsEmpty(statusCode)) {
					sql = sql + " and e.statuscode=?";
				}
				if (!IsEmpty(userId)) {
					sql = sql + " and e.createdby=?";
				}
				if (!IsEmpty(assemblyId)) {
					sql = sql + " and e.dataid=?";
				}
				if (!IsEmpty(startDateTimeAdded)) {
					sql = sql + " and e.createddate >= ?";
				}
				if (!IsEmpty(endDateTimeAdded)) {
					sql = sql + " and e.createddate <= ?";
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sql = sql + " and e.accountno=?";
				}
				sql = sql + ")";
				sql = sql + " union ";
				sql = sql + " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, e.startdate, e.enddate, e.updateddate, e.updatedby ";
				sql = sql + " from eventarchive e ";
				sql = sql + " where 1=1 ";
				if (!IsEmpty(eventIds)) {
					sql = sql + " and e.id in (";
					String sValueList = "";
					for (int i = 0; i < idList.size(); i++) {
						sValueList += "?,";
					}
					sValueList = sValueList.substring(0, sValueList.length() - 1);
					sql = sql + sValueList + ")";
				}
				if (!IsEmpty(projectNo)) {
					sql = sql + " and e.projectno=?";
				}
				if (!IsEmpty(statusCode)) {
					sql = sql + " and e.statuscode=?";
				}
				if (!IsEmpty(userId)) {
					sql = sql + " and e.createdby=?";
				}
				if (!IsEmpty(assemblyId)) {
					sql = sql + " and e.dataid=?";
				}
				if (!IsEmpty(startDateTimeAdded)) {
					sql = sql + " and e.createddate >= ?";
				}
				if (!IsEmpty(endDateTimeAdded)) {
					sql = sql + " and e.createddate <= ?";
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					sql = sql + " and e.accountno=?";
				}
				sql = sql + ")";
				sql = sql + " ) as e  ";
				sql = sql + "inner join eventtype et on e.eventtypecode = et.eventtypecode and et.processtype=1 ";
				sql = sql + "inner join processscript ps on et.processscriptid = ps.id ";
				// SUBSTRING_INDEX(e.dataid, ',', 1) takes the text before the first comma, so a
				// dataid of "812,813" joins datacatalog 812; a dataid without commas is used
				// whole.
				sql = sql + "inner join datacatalog dc on dc.id = SUBSTRING_INDEX(e.dataid,',',1) ";
				sql = sql + "inner join subdomainversiondatacatalog sdvd on dc.id = sdvd.datacatalogid ";
				sql = sql + "inner join subdomainversion sdv on sdv.id = sdvd.subdomainversionid ";
				sql = sql + "inner join status js on e.statuscode = js.statuscode ";
				sql = sql + "inner join accountuser au on e.createdby = au.id ";
				sql = sql + "inner join account a on e.accountno = a.accountno ";
				sql = sql + "left outer join project p on e.projectno = p.projectno ";
				sql = sql + "left outer join domain d on sdv.domaincode=d.domaincode ";
				sql = sql + "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
				sql = sql + "left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
				sql = sql + "left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
				sql = sql + ")) as e ";

				// These filters refer to output columns of the union (processtype,
				// languagepaircode, domaincode, versionno), which is why they sit outside both
				// blocks and are bound after the four repeated filter sets.
				sql = sql + ") as e where 1=1 ";

				if (!IsEmpty(processType)) {
					sql = sql + " and processtype=?";
				}
				if (!IsEmpty(lpCode)) {
					sql = sql + " and languagepaircode=?";
				}
				if (!IsEmpty(domainCode)) {
					sql = sql + " and domaincode=?";
				}
				if (!IsEmpty(version)) {
					sql = sql + " and versionno=?";
				}
				// Newest first, with id as a tie breaker so rows sharing a createddate keep a
				// stable order from one page to the next.
				sql = sql + " order by e.createddate desc, e.id desc ";

				// The limit clause is added only when both row indexes are set; MySQL reads "limit
				// ?, ?" as offset followed by row count.
				if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {
					sql = sql + " limit ?, ?";
				}
		
				// The finished text goes through db.prepareQuery before it is prepared, as every
				// other statement built here does.
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				
				// Placeholders are numbered in text order. The four inner selects each received
				// the same filter sequence (ids, project, status, user, assembly, start, end,
				// account), so that sequence is bound four times. Example: eventIds "5,9" and
				// projectNo "3" give three placeholders per select, indexes 1 to 12, then the
				// limit values at 13 and 14. Any change to one filter must be made in all four SQL
				// blocks and all four binding blocks.
				int p = 1;
				if (!IsEmpty(eventIds)) {
					for (int i = 0; i < idList.size(); i++) {
						stmt.setInt(p++, Integer.valueOf(idList.get(i)));
					}
				}
				if (!IsEmpty(projectNo)) {
					stmt.setInt(p++, Integer.valueOf(projectNo));
				}
				if (!IsEmpty(statusCode)) {
					stmt.setInt(p++, Integer.valueOf(statusCode));
				}
				if (!IsEmpty(userId)) {
					stmt.setInt(p++, Integer.valueOf(userId));
				}
				if (!IsEmpty(assemblyId)) {
					stmt.setInt(p++, Integer.valueOf(assemblyId));
				}
				// Date bounds are bound as the strings given; no parsing or format check happens
				// here.
				if (!IsEmpty(startDateTimeAdded)) {
					stmt.setString(p++, startDateTimeAdded);
				}
				if (!IsEmpty(endDateTimeAdded)) {
					stmt.setString(p++, endDateTimeAdded);
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					stmt.setInt(p++, Integer.valueOf(accountNo));
				}
				
				if (!IsEmpty(eventIds)) {
					for (int i = 0; i < idList.size(); i++) {
						stmt.setInt(p++, Integer.valueOf(idList.get(i)));
					}
				}
				if (!IsEmpty(projectNo)) {
					stmt.setInt(p++, Integer.valueOf(projectNo));
				}
				if (!IsEmpty(statusCode)) {
					stmt.setInt(p++, Integer.valueOf(statusCode));
				}
				if (!IsEmpty(userId)) {
					stmt.setInt(p++, Integer.valueOf(userId));
				}
				if (!IsEmpty(assemblyId)) {
					stmt.setInt(p++, Integer.valueOf(assemblyId));
				}
				if (!IsEmpty(startDateTimeAdded)) {
					stmt.setString(p++, startDateTimeAdded);
				}
				if (!IsEmpty(endDateTimeAdded)) {
					stmt.setString(p++, endDateTimeAdded);
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					stmt.setInt(p++, Integer.valueOf(accountNo));
				}
				
				if (!IsEmpty(eventIds)) {
					for (int i = 0; i < idList.size(); i++) {
						stmt.setInt(p++, Integer.valueOf(idList.get(i)));
					}
				}
				if (!IsEmpty(projectNo)) {
					stmt.setInt(p++, Integer.valueOf(projectNo));
				}
				if (!IsEmpty(statusCode)) {
					stmt.setInt(p++, Integer.valueOf(statusCode));
				}
				if (!IsEmpty(userId)) {
					stmt.setInt(p++, Integer.valueOf(userId));
				}
				if (!IsEmpty(assemblyId)) {
					stmt.setInt(p++, Integer.valueOf(assemblyId));
				}
				if (!IsEmpty(startDateTimeAdded)) {
					stmt.setString(p++, startDateTimeAdded);
				}
				if (!IsEmpty(endDateTimeAdded)) {
					stmt.setString(p++, endDateTimeAdded);
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					stmt.setInt(p++, Integer.valueOf(accountNo));
				}
				
				if (!IsEmpty(eventIds)) {
					for (int i = 0; i < idList.size(); i++) {
						stmt.setInt(p++, Integer.valueOf(idList.get(i)));
					}
				}
				if (!IsEmpty(projectNo)) {
					stmt.setInt(p++, Integer.valueOf(projectNo));
				}
				if (!IsEmpty(statusCode)) {
					stmt.setInt(p++, Integer.valueOf(statusCode));
				}
				if (!IsEmpty(userId)) {
					stmt.setInt(p++, Integer.valueOf(userId));
				}
				if (!IsEmpty(assemblyId)) {
					stmt.setInt(p++, Integer.valueOf(assemblyId));
				}
				if (!IsEmpty(startDateTimeAdded)) {
					stmt.setString(p++, startDateTimeAdded);
				}
				if (!IsEmpty(endDateTimeAdded)) {
					stmt.setString(p++, endDateTimeAdded);
				}
				if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
					stmt.setInt(p++, Integer.valueOf(accountNo));
				}
				
				// Outer filters come after the four repeated blocks because their placeholders
				// come last in the text, just before the limit values.
				if (!IsEmpty(processType)) {
					stmt.setInt(p++, Integer.valueOf(processType));
				}
				if (!IsEmpty(lpCode)) {
					stmt.setInt(p++, Integer.valueOf(lpCode));
				}
				if (!IsEmpty(domainCode)) {
					stmt.setInt(p++, Integer.valueOf(domainCode));
				}
				if (!IsEmpty(version)) {
					stmt.setInt(p++, Integer.valueOf(version));
				}

				if (!IsEmpty(startRowIndex)) {
					stmt.setInt(p++, Integer.valueOf(startRowIndex));
				}
				if (!IsEmpty(endRowIndex)) {
					stmt.setInt(p++, Integer.valueOf(endRowIndex));
				}

				// Each row becomes a HashMap keyed by lower-cased column label, so callers read
				// keys such as "eventid", "statusname" or "languagepairname".
				rst = stmt.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), rst.getObject(i));
					}
					alData.add(oRow);
				}
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (rst != null)
				rst.close();
				if (stmt != null)
				stmt.close();
				if (con != null)
				con.close();
			}
			return alData;
	}
	
	/**
	 * Counts matching events by running the full getEventQueue with empty row indexes, so no limit
	 * clause is added and every matching row is fetched just to take the list size.
	 */
	public int getEventQueueTotal(String startDateTimeAdded, String endDateTimeAdded,
			String statusCode, String accountNo, String projectNo, String userId, String lpCode, String domainCode, String version, String eventIds, String processType, String assemblyId)
			throws Exception {
			ArrayList<HashMap<String, Object>> jobs = getEventQueue( startDateTimeAdded,  endDateTimeAdded,
			 statusCode,  accountNo,  projectNo,  userId,  lpCode,  domainCode,  version,  eventIds,  processType, assemblyId, "", "");
			return jobs.size();
	}
	
	/**
	 * Sets the priority of one row in the live event table; both values must parse as int. An id
	 * with no live row, including one already in eventarchive, updates nothing and raises no
	 * error.
	 */
	public void updatePriorityNo(String evenid, String priority) throws Exception	{
		// Loads the class named by db.driver before a connection is requested; a missing class
		// fails here with ClassNotFoundException, before any connection exists.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "update event set priority=?";
			sql += " where id = ?;";								
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(priority));
			stmt.setInt(2, Integer.valueOf(evenid));
			stmt.executeUpdate();			
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}		
	}

	
	/**
	 * Replaces the filename column of one datacatalog row; the stored filepath is left as it was.
	 */
	public void updateTUTSFilename(String datacatalogid, String filename) throws Exception {		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "update datacatalog set filename=?";
			sql += " where id = ?;";								
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, filename);
			stmt.setInt(2, Integer.valueOf(datacatalogid));
			stmt.executeUpdate();			
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}	
	}
	
	/**
	 * Returns every enginepublication row for the engine assembly id, keyed by column label as the
	 * driver reports it, not lower-cased as in getEventQueue.
	 */
	public ArrayList<HashMap<String, Object>> getEnginePublication(String engineassemblyid) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "select *  from enginepublication  where engineassemblyid=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(engineassemblyid));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rst != null)
			rst.close();
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return alData;
	}
	
	/**
	 * Returns the domain row joined with its engine assembly of the given version. Columns in both
	 * tables are qualified: d.versionno comes back as activeversionno and e.versionno as
	 * versionno. d.truecasetarget and e.truecasetarget share the label truecasetarget; since each
	 * row map is filled column by column, the later e.truecasetarget value is the one kept.
	 */
	public ArrayList<HashMap<String, Object>> getDomain(String domaincode, String versionno) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Registry lookup deciding where decoder and server settings are read; only a
			// case-insensitive "true" selects engineassembly, any other string selects domain.
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");		
			String sql="";
			sql=" SELECT d.domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant,  v2domaincode, aliasdomaincode, googleapikey, topleveldomainid, domaincustomizationguidanceid,  d.versionno as activeversionno, standfordversion, domainname, domainname2, domaindesc, enginecategory, enginetype, capitalizecode, "
					+ "  truecase, d.truecasetarget, reorder, decompound, eossegmentcount, classandpropertybag, denormalize, warningflag, confidencescore,"
					+ "   sourcetokenizeversion, targettokenizeversion, engineclassification, enginenote, "
					+ "  externaltranslationkey1, externaltranslationkey2, resolveunknownwords, resolveunknownwordprovider, "
					+ "  readallunknowndictionaries, tempflag, customizationtype, istrial, trialretraining, istld, "
					+ " disabled, d.createddate, d.createdby, d.updateddate, d.updatedby, alttrans , "
					+ " id, accountno, e.versionno, recaserdomaincode, truecasesource, truecasesourcelastchangedate, "
					+ "  e.truecasetarget, truecasetargetlastchangedate, lowercasesource, lowercasesourcelastchangedate, "
					+ "  lowercasetarget, lowercasetargetlastchangedate, sourceconfidence, sourceconfidencelastchangedate, "
					+ "  decompounding, decompoundinglastchangedate, syntaxparser, syntaxparserlastchangedate, reordering, "
					+ "  reorderinglastchangedate, recasing, recasinglastchangedate, comment, datesubmittedtotrain, status, assemblyconfigxml, "
					+ "  advancedsettingsxml, nmtadvancedsettingsxml, evaluatedistortions, distortions, distortionresults, tuningalgorithm, "
					+ "  languagepairspecificpruning, custompruningscript, templateengineassemblyid, lastchangedate,  ";
			// Both branches list the same sixteen column names, so the row maps carry the same
			// keys whichever table supplies them.
			if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
				sql+=" e.decodertype,e.decodertimeout,e.minmemory,e.serversegmentsize,e.minserver,e.maxserver,e.locationsite,e.nmtdecoder,e.nmthybridflag,e.alignmentmethod,e.minlengthnmt,e.qualitythresholdnmt,e.minservernmt,e.maxservernmt,e.locationsitenmt,e.nmtbiasweight ";
			} else {
				sql+=" d.decodertype,d.decodertimeout,d.minmemory,d.serversegmentsize,d.minserver,d.maxserver,d.locationsite,d.nmtdecoder,d.nmthybridflag,d.alignmentmethod,d.minlengthnmt,d.qualitythresholdnmt,d.minservernmt,d.maxservernmt,d.locationsitenmt,d.nmtbiasweight ";
			}			
			// Inner join: a domain without an assembly row of that version yields an empty list
			// rather than a partial row.
			sql+=" FROM ao_production.domain d inner join engineassembly e on d.domaincode = e.domaincode ";
			sql+=" where d.domaincode=? and e.versionno=?;";			
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(domaincode));
			stmt.setInt(2, Integer.valueOf(versionno));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (rst != null)
			rst.close();
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return alData;
	}
	
	/**
	 * Writes data preparation and training start, end and status values for several data groups of
	 * one engine assembly in a single transaction. Each key of hashInfo has the form type|groupId;
	 * its value map supplies datapreparationstart, datapreparationend, datapreparationstatus,
	 * trainingstart, trainingend and trainingstatus, while the two job ids and the user apply to
	 * every group.
	 */
	public void updateGroupProcessInfo(String engineEssemblyId, Hashtable<String, Hashtable<String, String>> hashInfo, String datapreparationjobid, String trainingjobid, String userId)	throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		String sql = "";
		boolean error = false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Autocommit is off so all group updates commit together at the end or not at all: the
			// catch marks error and the finally rolls back before closing.
			con.setAutoCommit(false);	
			List<String> keys = new ArrayList<String>(hashInfo .keySet());
			for (String key : keys) {
				// A key like "languagemodel|G7" splits on the literal pipe into type
				// "languagemodel" and group "G7"; a key without a pipe makes index 1 throw
				// ArrayIndexOutOfBoundsException, which rolls back the whole batch.
				String assemblyType = key.split("[|]")[0];
				String groupId = key.split("[|]")[1];
				// Only phrasetable and languagemodel keys are written; keys of any other type are
				// skipped without error. The two branches differ only in the column prefix.
				if (assemblyType.equals("phrasetable")) {
					sql = "update engineassemblydatagroups set "
							+ "phrasetabledatapreparationstartdate=?,phrasetabledatapreparationenddate=?,phrasetabledatapreparationstatus=?,phrasetabledatapreparationjobid=?,";
					sql += " "
							+ "phrasetabletrainingstartdate=?,phrasetabletrainingenddate=?,phrasetabletrainingstatus=?,phrasetabletrainingjobid=?,";
					// createddate and createdby are overwritten on each update too, set alongside
					// updateddate and updatedby to now() and userId.
					sql += " createddate=now(),createdby=?,updateddate=now(),updatedby=? where engineassemblyid=? and groupid=?";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					Hashtable<String, String> hashDetail = hashInfo.get(key);
					// Detail values are bound as strings exactly as held in the inner Hashtable;
					// no date parsing happens here.
					stmt.setString(1, hashDetail.get("datapreparationstart"));
					stmt.setString(2, hashDetail.get("datapreparationend"));
					stmt.setString(3, hashDetail.get("datapreparationstatus"));
					stmt.setString(4, datapreparationjobid);
					stmt.setString(5, hashDetail.get("trainingstart"));
					stmt.setString(6, hashDetail.get("trainingend"));
					stmt.setString(7, hashDetail.get("trainingstatus"));
					stmt.setString(8, trainingjobid);
					stmt.setInt(9, Integer.valueOf(userId));
					stmt.setInt(10, Integer.valueOf(userId));
					stmt.setInt(11, Integer.valueOf(engineEssemblyId));
					stmt.setString(12, groupId);
					stmt.executeUpdate();
				} else if (assemblyType.equals("languagemodel")) {
					sql = "update engineassemblydatagroups set "
							+ "languagemodeldatapreparationstartdate=?,languagemodeldatapreparationenddate=?,languagemodeldatapreparationstatus=?,languagemodeldatapreparationjobid=?,";
					sql += " "
							+ "languagemodeltrainingstartdate=?,languagemodeltrainingenddate=?,languagemodeltrainingstatus=?,languagemodeltrainingjobid=?,";
					sql += " createddate=now(),createdby=?,updateddate=now(),updatedby=? where engineassemblyid=? and groupid=?";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					Hashtable<String, String> hashDetail = hashInfo.get(key);
					stmt.setString(1, hashDetail.get("datapreparationstart"));
					stmt.setString(2, hashDetail.get("datapreparationend"));
					stmt.setString(3, hashDetail.get("datapreparationstatus"));
					stmt.setString(4, datapreparationjobid);
					stmt.setString(5, hashDetail.get("trainingstart"));
					stmt.setString(6, hashDetail.get("trainingend"));
					stmt.setString(7, hashDetail.get("trainingstatus"));
					stmt.setString(8, trainingjobid);
					stmt.setInt(9, Integer.valueOf(userId));
					stmt.setInt(10, Integer.valueOf(userId));
					stmt.setInt(11, Integer.valueOf(engineEssemblyId));
					stmt.setString(12, groupId);
					stmt.executeUpdate();
				}
			}
			con.commit();
		} catch (Exception e) {
			// db.writeError may replace the exception with the one it returns; if writeError
			// itself fails, that failure is dropped and the original exception is rethrown.
			Exception e1 = e;
			try {
				e1 = db.writeError(e1);
			} catch (Exception ex) {
			}
			error = true;
			throw e1;
		} finally {
			// Rollback runs only after a failure, and before close, so the uncommitted updates on
			// this connection are discarded.
			if (error && con != null) {
				con.rollback();
			}
			if (con != null)
			con.close();
		}
	}
	
	/**
	 * Publishes a domain version with status "6" and an empty NMT location site.
	 */
	public void publishDomain(String domainCode, String domainVersion, boolean bRecasing, String capitalizeCode, String capitalizeName, String capitalizeVersion, String locationsiteTx, String locationsiteCap, String accountNo, String userId)
			throws Exception {
			DiagnosticPublishDomain(domainCode, domainVersion, "6", bRecasing, capitalizeCode, capitalizeName, capitalizeVersion, locationsiteTx, locationsiteCap, "", accountNo, userId);
	}
		
	/**
	 * Same as the other publishDomain, with an NMT location site that a version 1 publish merges
	 * into the domain's locationsitenmt list.
	 */
	public void publishDomain(String domainCode, String domainVersion, boolean bRecasing, String capitalizeCode, String capitalizeName, String capitalizeVersion, String locationsiteTx, String locationsiteCap, String locationsiteNMT, String accountNo, String userId)
			throws Exception {
			DiagnosticPublishDomain(domainCode, domainVersion, "6", bRecasing, capitalizeCode, capitalizeName, capitalizeVersion, locationsiteTx, locationsiteCap, locationsiteNMT, accountNo, userId);
	}
		
	/**
	 * Sets the status of a subdomain version and, depending on version and status, updates the
	 * domain row, all in one transaction. For version "1" it also records the version and location
	 * sites on the domain, enables it and inserts an accountdomain row; for other versions the
	 * domain row changes only when status is "7", and then only its versionno. Status is bound as
	 * a string; all codes and ids must parse as int.
	 */
	public void DiagnosticPublishDomain(String domainCode, String domainVersion, String status, boolean bRecasing, String capitalizeCode, String capitalizeName, String capitalizeVersion, String locationsiteTx, String locationsiteCap, String locationsiteNMT, String accountNo, String userId)
			throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			PreparedStatement stmt = null;
			ResultSet rst = null;
			String sql = "";
			boolean error = false;
			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				con.setAutoCommit(false);
				// Subdomain version status
				sql = "update subdomainversion set subdomainversionstatuscode=?,fileprocessstatus=null,fileprocesslastaction=null,";
				// capitalizeversionno is set only when recasing is on and a capitalize version is
				// given; the identical test guards the bind below so placeholder positions stay in
				// step.
				if (bRecasing && !IsEmpty(capitalizeVersion)) {
					sql = sql + " capitalizeversionno=?, ";
				}
				sql = sql + " releasedate=now(),lastchangedate=now(),";
				sql = sql + " createddate=now(),createdby=?,updateddate=now(),updatedby=?";
				sql = sql + " where domaincode=? and versionno=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				// Example: bRecasing true with capitalizeVersion "3" binds status at 1, 3 at 2,
				// userId at 3 and 4, domain code at 5 and version at 6; without recasing every
				// value after status moves down one position.
				int p = 1;
				stmt.setString(p++, status);
				if (bRecasing && !IsEmpty(capitalizeVersion)) {
					stmt.setInt(p++, Integer.valueOf(capitalizeVersion));
				}
				stmt.setInt(p++, Integer.valueOf(userId));
				stmt.setInt(p++, Integer.valueOf(userId));
				stmt.setInt(p++, Integer.valueOf(domainCode));
				stmt.setInt(p++, Integer.valueOf(domainVersion));
				stmt.executeUpdate();
				// Only the exact string "1" counts as the first version; "01" takes the else
				// branch.
				if (domainVersion.equals("1")) {
					String locationSiteTxExist = "";
					String locationSiteNMTExist = "";
					String languagePairCode = "";
					sql = "select * from domain where domaincode=?";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setInt(1, Integer.valueOf(domainCode));
					rst = stmt.executeQuery();
					ResultSetMetaData oMeta = rst.getMetaData();
					int columns = oMeta.getColumnCount();
					// Reads locationsite, locationsitenmt and languagepaircode from the domain row
					// by case-insensitive label; null columns become "". With no domain row all
					// three stay "", and the later Integer.valueOf(languagePairCode) throws,
					// rolling back the subdomainversion update too.
					while (rst.next()) {
						for (int i = 1; i <= columns; i++) {
							if (oMeta.getColumnLabel(i).toLowerCase().equals("locationsite")) {
								locationSiteTxExist = (rst.getObject(i) == null) ? "" : rst.getObject(i).toString();
							}
							if (oMeta.getColumnLabel(i).toLowerCase().equals("locationsitenmt")) {
								locationSiteNMTExist = (rst.getObject(i) == null) ? "" : rst.getObject(i).toString();
							}
							if (oMeta.getColumnLabel(i).toLowerCase().equals("languagepaircode")) {
								languagePairCode = (rst.getObject(i) == null) ? "" : rst.getObject(i).toString();
							}
						}
					}
					// Set Domain
					sql = "update domain set versionno=?,locationsite=?,locationsitenmt=?,disabled=0,";
					if (bRecasing && !IsEmpty(capitalizeCode)) {
						sql = sql + " capitalizecode=?,";
					}
					sql = sql + " createddate=now(),createdby=?,updateddate=now(),updatedby=?";
					sql = sql + " where domaincode=?";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					p = 1;
					stmt.setInt(p++, Integer.valueOf(domainVersion));
					// Append the site to the existing list if missing
					if (locationSiteTxExist.length() != 0) {
						String[] arList = locationSiteTxExist.split(",");
						boolean bFound = false;
						for (String val : arList) {
							if (val.equals(locationsiteTx)) {
								bFound = true;
							}
						}
						if (!bFound) {
							locationSiteTxExist = locationSiteTxExist + "," + locationsiteTx;
						}
					} else {
						locationSiteTxExist = locationsiteTx;
					}
					stmt.setString(p++, locationSiteTxExist);
					// Same merge rule applied to the NMT site list.
					if (locationSiteNMTExist.length() != 0) {
						String[] arList = locationSiteNMTExist.split(",");
						boolean bFound = false;
						for (String val : arList) {
							if (val.equals(locationsiteNMT)) {
								bFound = true;
							}
						}
						if (!bFound) {
							locationSiteNMTExist = locationSiteNMTExist + "," + locationsiteNMT;
						}
					} else {
						locationSiteNMTExist = locationsiteNMT;
					}
					stmt.setString(p++, locationSiteNMTExist);
					if (bRecasing && !IsEmpty(capitalizeCode)) {
						stmt.setInt(p++, Integer.valueOf(capitalizeCode));
					}
					stmt.setInt(p++, Integer.valueOf(userId));
					stmt.setInt(p++, Integer.valueOf(userId));
					stmt.setInt(p++, Integer.valueOf(domainCode));
					stmt.executeUpdate();
					// Account Domain
					sql = "insert into accountdomain (accountno, languagepaircode, domaincode,createddate,createdby,updateddate,updatedby) ";
					sql += " VALUES (?,?,?,now(),?,now(),?)";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					stmt.setInt(1, Integer.valueOf(accountNo));
					stmt.setInt(2, Integer.valueOf(languagePairCode));
					stmt.setInt(3, Integer.valueOf(domainCode));
					stmt.setInt(4, Integer.valueOf(userId));
					stmt.setInt(5, Integer.valueOf(userId));
					stmt.executeUpdate();
				} else {
					// Status "7" moves the domain's current versionno to this version; any other
					// status for versions after the first changes only the subdomainversion row.
					// getPreviousReleasedDomain filters on this same status code 7.
					if (status.equals("7")) {
						// Set Domain
						sql = "update domain set versionno=?,updateddate=now(),updatedby=?";
						sql = sql + " where domaincode=?";
						sql = db.prepareQuery(sql);
						stmt = con.prepareStatement(sql);
						p = 1;
						stmt.setInt(p++, Integer.valueOf(domainVersion));
						stmt.setInt(p++, Integer.valueOf(userId));
						stmt.setInt(p++, Integer.valueOf(domainCode));
						stmt.executeUpdate();
					}
				}
				con.commit();
			} catch (Exception e) {
				Exception e1 = e;
				try {
					e1 = db.writeError(e1);
				} catch (Exception ex) {
				}
				error = true;
				throw e1;
			} finally {
				if (error && con != null) {
					con.rollback();
				}
				if (con != null)
				con.close();
			}
	}
	
	/**
	 * True for null or for a value whose toString is empty after trimming; "  " counts as empty
	 * but "0" does not, which is why getEventQueue tests accountNo "0" separately.
	 */
	public boolean IsEmpty(Object object) {
		if (object == null)
			return true;
		if (object.toString().trim().length() == 0)
			return true;
		return false;
	}

	/**
	 * True when the domain's top-level domain name ends with "Test" (SQL LIKE '%Test'); the row
	 * maps are built, but only whether any row came back is returned.
	 */
	public boolean isTestDomain(String domainCode) throws Exception	{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		boolean bFound = false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "SELECT * FROM domain dc ";
			sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += " where  td.topleveldomainname like '%Test' and dc.domaincode = ?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(domainCode));		
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
				bFound = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return bFound;
	}

	/**
	 * Returns the topleveldomain row for one id, keyed by label; an unknown id gives an empty
	 * list, a non-numeric one throws NumberFormatException.
	 */
	public ArrayList<HashMap<String, Object>> getDefaultToplevelDomain(String topleveldomainid) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "SELECT *  FROM topleveldomain td ";
			sql += " where  td.id=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, Integer.valueOf(topleveldomainid));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();

			if (con != null)
				con.close();
		}
		return alData;
	}

	/**
	 * Returns one row per matching project and subdomain version with the version's creator (id
	 * and username), guidance email, account short name and project folder. The left join keeps
	 * rows whose creator has no accountuser entry, with username null; the inner join to
	 * domaincustomizationguidance drops domains without guidance.
	 */
	public ArrayList<HashMap<String, Object>> getProject(String accountno, String domaincode,  String domainversion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "SELECT username,projectno,sdv.createdby id,dcg.email,shortname,foldername  FROM project p ";
			sql += " inner join account a on p.accountno = a.accountno  ";
			sql += " inner join subdomainversion sdv on sdv.domaincode = p.domaincode ";
			sql += " inner join domain d on sdv.domaincode = d.domaincode  ";
			sql += " inner join domaincustomizationguidance dcg on dcg.id = d.domaincustomizationguidanceid  ";
			sql += " left outer join accountuser au on sdv.createdby = au.id ";
			sql += " where  p.accountno=? and p.domaincode=? and sdv.versionno=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(accountno));
			stmt.setInt(2, Integer.valueOf(domaincode));		
			stmt.setInt(3, Integer.valueOf(domainversion));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return alData;
	}
	
	/**
	 * Points a datagroupfilejoin row at another file; when either id is empty nothing is updated,
	 * though a connection is still opened and closed. Failures pass through db.writeError and its
	 * result is thrown.
	 */
	public void updateDataGroupFileJoinTUTSFile(String datagroupfilejoinId, String newFileid) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			if (!IsEmpty(datagroupfilejoinId) && !IsEmpty(newFileid)) {
				sql = "update datagroupfilejoin set ";
				sql += " fileid=?";
				sql += " where id=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				int p = 1;
				stmt.setInt(p++, db.getIntegerDB(newFileid));					
				stmt.setInt(p++, db.getIntegerDB(datagroupfilejoinId));				
				stmt.executeUpdate();				
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);				 
			throw e1;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			 con.close();
		}		
	}
	
	/**
	 * Lists the TS-TUNINGDATA data groups of the engine assembly with the given domain and
	 * version, each with its joined files; the left joins keep a group with no files as one row
	 * whose file columns are null. distinct collapses repeats from the subdomainversion join,
	 * which matches on domain code only.
	 */
	public ArrayList<HashMap<String, Object>> getTUTSFile(String domaincode, String domainversion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				String sql = " select distinct ed.id ,ed.groupid, d.id fileid,d.filepath,d.filename,df.id datagroupfilejoinid from engineassembly e ";
				sql += " inner join subdomainversion sdv on sdv.domaincode = e.domaincode  ";
				sql += " inner join engineassemblydatagroups ed on ed.engineassemblyid = e.id ";
				sql += " left outer join datagroupfilejoin df on df.datagroupid = ed.id  " ;				
				sql += " left outer join datacatalog d on d.id = df.fileid  ";
				sql += " where e.domaincode=? and e.versionno=?  and ed.groupid='TS-TUNINGDATA' ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, Integer.valueOf(domaincode));
				stmt.setInt(2, Integer.valueOf(domainversion));
				rst = stmt.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {
						oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					}
					alData.add(oRow);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (stmt != null)
				stmt.close();
				if (con != null)
				con.close();
			}
		return alData;
	}
	
	/**
	 * Looks up user_ rows by screenName and returns the password_ column as stored; with several
	 * matches the last row's value is returned, with none the empty string.
	 */
	public String getPassword(String userName) throws Exception {
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		String sql = "";
		Connection con = null;
		ResultSet rst = null;
		try {
			// Connects with the dbliferay connection string and timeout rather than the main
			// handle's.
			con = DriverManager.getConnection(dbliferay.connectionString);
			DriverManager.setLoginTimeout(dbliferay.connectionTimeout);
			sql = " SELECT * FROM user_ u where screenName=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, userName);
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			if (alData.size() != 0) {
				String password = "";
				for (int i = 0; i < alData.size(); i++) {
					HashMap<String, Object> oRow = alData.get(i);			
					// Each pass overwrites password, so the value from the last row is the one
					// returned.
					password = oRow.get("password_").toString();
				}
				return password;
			} else
				return "";
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}		
	}

	/**
	 * Returns enabled, non-temporary domains of the account whose top-level domain matches the
	 * source and target language and the defaulttopleveldomain value. bTestDomain narrows the
	 * result to top-level domains named with a "Test" suffix; false adds no name filter at all, so
	 * test domains are included.
	 */
	public ArrayList<HashMap<String, Object>> getActiveDomainByAccountNoAndLP(String foundationAccountNo, String sourceLanguage, String targetLanguage, String defaultToplevelDomain, boolean bTestDomain) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "SELECT *  FROM domain dc ";
			sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += " where  dc.disabled=0 and td.tempflag=0 and dc.tempflag=0 and td.accountno = ? and td.sourcelanguage = ? and td.targetlanguage = ? and td.defaulttopleveldomain=?";
			if (bTestDomain){
				sql += " and td.topleveldomainname like '%Test'";
			} 
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(foundationAccountNo));
			stmt.setString(2, sourceLanguage);
			stmt.setString(3, targetLanguage);
			stmt.setInt(4, Integer.valueOf(defaultToplevelDomain));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return alData;
	}
	
	/**
	 * Returns the domain's versionno as text: "1" when the column is null (ifnull) and "" when no
	 * domain row exists. The connection is opened before the try, so a connection failure
	 * propagates directly without going through db.writeError.
	 */
	public String getDomainVersionNo(String domaincode) throws Exception {
		String versioNo = "";
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try {
			String sCommandText = "select ifnull(versionno,1) versiono from domain ";
			sCommandText += " where domaincode= ? ";
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, domaincode);
			oResultSet = rsStatement.executeQuery();
			if (oResultSet.next()) {
				versioNo = oResultSet.getObject(1).toString();
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e); 
			throw e1;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (rsStatement != null)
				rsStatement.close();
		}
		return versioNo;
	}
	
	/**
	 * Returns the subdomain version row of the given domain and version only if its status code is
	 * 7 and the domain is enabled; otherwise the list is empty. select * over five joined tables
	 * can repeat column labels, and for each repeat the row map keeps the later table's value.
	 */
	public ArrayList<HashMap<String, Object>> getPreviousReleasedDomain(String sDomainCode, String sPreviousVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "select * ";
			sql += " FROM subdomainversion sd ";
			sql += " inner join domain d on d.domaincode=sd.domaincode ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += " inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += " inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += " where  d.disabled=0 and sds.subdomainversionstatuscode=7 ";
			sql += " and sd.domaincode = ? ";
			sql += " and sd.versionno = ? ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.valueOf(sDomainCode));
			stmt.setInt(2, Integer.valueOf(sPreviousVersion));
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
		return alData;
	}
	
	/**
	 * Sets the status text of one enginepublication row; a null or empty id skips the update while
	 * still opening and closing a connection.
	 */
	public void updateEnginePublicationStatus(String id, String status) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql="";
			if (id != null  && id.length() > 0) {
				sql = "update enginepublication set  status=? where id=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(1, status);
				stmt.setInt(2, Integer.valueOf(id));
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
	}

	/**
	 * Finds the path= value that follows a data group id in the ini text. The id must be followed
	 * by at least one space, then any characters on that line up to path=, and the value runs
	 * lazily to the next whitespace character, which must be present. Example: datagroupid "G1"
	 * and the line "G1  0 path=/m/a.bin\n" give "/m/a.bin". With several matches the last wins; a
	 * value containing LSPPPATH or LSLMPATH, in any letter case, becomes "".
	 */
	public String getBinaryPath(String xml, String datagroupid) {
		String path = "";
		Pattern p01 = Pattern.compile( datagroupid + "([ ]+).+?path=(?<path>.+?)\\s", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
		Matcher m01 = p01.matcher(xml);
		while (m01.find()) {
			path=m01.group( "path" ) == null ? "" :  m01.group( "path" ).toString().trim();
		}		
		if (path.toUpperCase().contains("LSPPPATH") || path.toUpperCase().contains("LSLMPATH")  ){
			path="";
		}
		return path;
	}

	/**
	 * Defaults to the SMT column, advancedsettingsxml.
	 */
	public void updateAdvancedSettingsXml(String id, String advancedsettingsxml) throws Exception {
		updateAdvancedSettingsXml(id,advancedsettingsxml,"SMT");
	}
	
	/**
	 * decodertype "SMT" writes advancedsettingsxml and "NMT" writes nmtadvancedsettingsxml,
	 * matched case-sensitively; updateddate is refreshed in the same statement, and failures pass
	 * through db.writeError.
	 */
	public void updateAdvancedSettingsXml(String id, String advancedsettingsxml, String decodertype) throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			PreparedStatement stmt = null;
			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				String sql="";

				sql = "update engineassembly set ";
				if (decodertype.equals("SMT")) {
					sql+= " advancedsettingsxml=?";
				} else if (decodertype.equals("NMT")) {
					sql+= " nmtadvancedsettingsxml=?";
				}
				sql+= ", updateddate=now()";
				sql+= " where id=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(1, advancedsettingsxml);
				stmt.setInt(2, Integer.valueOf(id));
				stmt.executeUpdate();
			} catch (Exception e) {
			Exception e1 = db.writeError(e); 
			throw e1;
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}
	}
	
	/**
	 * Stores the distortion results text on one engine assembly and refreshes updateddate;
	 * failures pass through db.writeError before being rethrown.
	 */
	public void updateDistortionResults(String id, String distortionresults) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql="";
			sql = "update engineassembly set "; 
			sql+= " distortionresults=?, updateddate=now()";	
			sql+= " where id=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, distortionresults);
			stmt.setInt(2, Integer.valueOf(id));
			stmt.executeUpdate();			
		} catch (Exception e) {
			Exception e1 = db.writeError(e); 
			throw e1;		
		} finally {
			if (stmt != null)
			stmt.close();
			if (con != null)
			con.close();
		}		
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Utility
	//////////////////////////////////////////////////////////////////////////////////////////	
	public String generateEssemblyXML(String assemblyId,  String foundationAccountNo, Common oCommon) throws Exception {
		// Builds the assembly XML for one engine assembly from the rows of
		// EngineAssembly.getEngineAssemblyToGenerateXML, one row per file per data group with
		// assembly-level columns repeated. The first row supplies header, properties and advanced
		// settings. Rows are indexed twice: by group type, group id and file id for the datagroups
		// section, and by assembly type, sequence and file id for the nested assembly section.
		// Foundation groups without a trained model path are recorded in lRemove and their empty
		// elements stripped at the end.
		StringBuilder xml = new StringBuilder();
		// Ids of foundation data groups that have a foundation domain and version but no model
		// path in the ini text; filled while writing the assembly section, used after </xml> is
		// appended.
		ArrayList<String> lRemove = new ArrayList<String>();
		try {
			EngineAssembly oAssembly = new EngineAssembly();
			ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(assemblyId);
			xml.append("<xml>");
			// With no assembly rows the result is just "<xml></xml>".
			if (assemblyList != null && assemblyList.size() > 0) {
				xml.append(generateHeaderEssemblyXML(assemblyList.get(0)));
				xml.append(generateTrainingEssemblyXML(oCommon));
				xml.append(generateReleaseHistoryEssemblyXML());
				xml.append("<assembly>");
				// generatePropertiesEssemblyXML fills this reference with the map of enabled
				// assembly types, and getAssemblyType reads it for every row below, so that call
				// must come first.
				AtomicReference<Hashtable<String, Boolean>> hashProp = new AtomicReference<Hashtable<String, Boolean>>();
				xml.append(generatePropertiesEssemblyXML(assemblyList.get(0),hashProp));
				String trueCaseSource = getHashMapValue(assemblyList.get(0), "truecasesource");
				String trueCaseTarget = getHashMapValue(assemblyList.get(0), "truecasetarget");
				// The advanced settings ini text, later searched by getBinaryPath for trained
				// model paths of foundation groups.
				String inicontent = getHashMapValue(assemblyList.get(0), "advancedsettingsxml");
				String domainCode=getHashMapValue(assemblyList.get(0), "domaincode");
				EngineAssembly oEngineAssembly = new EngineAssembly();
				// The first foundation engine found for this account and domain supplies default
				// foundation domain code and version for files that carry none; with no foundation
				// engine the defaults stay empty.
				ArrayList<HashMap<String, Object>> foudationList = oEngineAssembly.getFoundationEngineByCustomEngine(foundationAccountNo, domainCode);
				String foundationdomaincodedefault = "";
				String foundationversionnodefault = "";
				if (foudationList != null && foudationList.size() > 0) {
					foundationdomaincodedefault = getHashMapValue(foudationList.get(0), "domaincode");
					foundationversionnodefault = getHashMapValue(foudationList.get(0), "versionno");
				}
				// All indexes are LinkedHashMaps, so output follows the order in which group
				// types, groups, assembly types and files first appear in the rows, except that
				// sequences are sorted later. hashGroup and hashFile are reused as cursors into
				// whichever index is being filled.
				LinkedHashMap<String,LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>> hashGroupType = new LinkedHashMap<String,LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>>();
				LinkedHashMap<String,LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>> hashAssemblyType = new LinkedHashMap<String,LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>>();
				LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>> hashGroup = new LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>();
				LinkedHashMap<String, HashMap<String, Object>> hashFile = new LinkedHashMap<String, HashMap<String, Object>>();
				for (int i = 0; i < assemblyList.size(); i++) {
					String grouptype = getHashMapValue(assemblyList.get(i), "grouptype");
					String datagroupid = getHashMapValue(assemblyList.get(i), "datagroupid");
					String assemblyconfigxml = getHashMapValue(assemblyList.get(i), "assemblyconfigxml");
					String filename = getHashMapValue(assemblyList.get(i), "filename");
					// Returns entries like "phrasetable,00002", one per config list naming this
					// group; with no match it returns a single empty string, and the row is then
					// indexed by group type only.
					String[] assemblyGroupList = getAssemblyType(assemblyconfigxml, grouptype, datagroupid, hashProp.get());
					for (int k = 0; k < assemblyGroupList.length; k++) {
						String assemblyGroup = assemblyGroupList[k];
						String assemblytype = "";
						String groupSeq = "";
						if (assemblyGroup.length() > 0 && assemblyGroup.contains(",")) {
							assemblytype = assemblyGroup.split(",")[0];
							// A tuningandtestset entry is narrowed by lower-cased file name:
							// ".tuningset." gives tuningset and ".testset." gives testset; other
							// names keep tuningandtestset, which produces an empty
							// <tuningandtestset> element in the assembly section.
							if (assemblytype.equals("tuningandtestset") && filename.toLowerCase().contains(".tuningset.")) {
								assemblytype = "tuningset";
							} else if (assemblytype.equals("tuningandtestset") && filename.toLowerCase().contains(".testset.")) {
								assemblytype = "testset";
							}
							groupSeq = assemblyGroup.split(",")[1];
						}
						String groupid = getHashMapValue(assemblyList.get(i), "groupid");
						String fileid = getHashMapValue(assemblyList.get(i), "fileid");
						// hashGroupType
						if (!hashGroupType.containsKey(grouptype)) {
							hashFile = new LinkedHashMap<String, HashMap<String, Object>>();
							hashFile.put(fileid, assemblyList.get(i));
							hashGroup = new LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>();
							hashGroup.put(groupid, hashFile);
							hashGroupType.put(grouptype, hashGroup);
						} else {
							hashGroup = hashGroupType.get(grouptype);
							if (!hashGroup.containsKey(groupid)) {
								hashFile = new LinkedHashMap<String, HashMap<String, Object>>();
								hashFile.put(fileid, assemblyList.get(i));
								hashGroup.put(groupid, hashFile);
							} else {
								hashFile = hashGroup.get(groupid);
								hashFile.put(fileid, assemblyList.get(i));
							}
						}
						// hashAssemblyType
						if (assemblytype.length() > 0) {
							if (!hashAssemblyType.containsKey(assemblytype)) {
								hashFile = new LinkedHashMap<String, HashMap<String, Object>>();
								hashFile.put(fileid, assemblyList.get(i));
								hashGroup = new LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>();
								hashGroup.put(groupSeq, hashFile);
								hashAssemblyType.put(assemblytype, hashGroup);
							} else {
								hashGroup = hashAssemblyType.get(assemblytype);
								if (!hashGroup.containsKey(groupSeq)) {
									hashFile = new LinkedHashMap<String, HashMap<String, Object>>();
									hashFile.put(fileid, assemblyList.get(i));
									hashGroup.put(groupSeq, hashFile);
								} else {
									hashFile = hashGroup.get(groupSeq);
									hashFile.put(fileid, assemblyList.get(i));
								}
							}
						}
					}
				}
				xml.append("<datagroups>");
				List<String> groupTypeKeys = new ArrayList<String>(hashGroupType.keySet());
				// Collects the file elements of non-foundation bilingual (type 1) groups;
				// non-foundation type 2 groups reached later get a copy. It only holds files of
				// type 1 groups already written, so the order of group types in the rows decides
				// what is copied.
				StringBuilder xmlPPClientPrimary = new StringBuilder();
				for (String groupType : groupTypeKeys) {
					// Opening tag for the group type; the matching closing tag is appended after
					// all its groups.
					xml.append(getGroupTypeDisplay(groupType, true, true));
					hashGroup = hashGroupType.get(groupType);
					List<String> groupIdKeys = new ArrayList<String>(hashGroup.keySet());
					for (String groupId : groupIdKeys) {
						boolean bAppendGroup = false;
						boolean bFoundation = false;
						hashFile = hashGroup.get(groupId);
						List<String> fileKeys = new ArrayList<String>(hashFile.keySet());
						for (String fileId : fileKeys) {
							HashMap<String, Object> file = hashFile.get(fileId);
							// The datagroup opening is written once, from the first file of the
							// group, and foundation is decided from that first file alone.
							if (!bAppendGroup) {
								xml.append("<datagroup id=\"" + escapeXML(groupId) + "\" refid=\""
										+ getHashMapValue(file, "datagroupid") + "\" grouptype=\""
										+ getGroupTypeDisplay(groupType, false, false)
										+ "\" name=\"" + escapeXML(getHashMapValue(file, "groupname")) + "\""
										+ " description=\"" + escapeXML(getHashMapValue(file, "groupdescription")) + "\""
										+ " foundation=\"" + escapeXML(getHashMapValue(file, "foundation")) + "\""
										+ " owningaccount=\"" + escapeXML(getHashMapValue(file, "fileaccountno")) + "\""
										+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "groupupdateddate")) + "\""
										+ ">");
								xml.append("<groupfiles>");
								if (getHashMapValue(file, "foundation").equals("true")){
									bFoundation = true;
								}
								// Non-foundation type 2 groups start their groupfiles with the
								// collected type 1 client files, ahead of their own.
								if (groupType.equals("2") && !bFoundation) {
									xml.append(xmlPPClientPrimary.toString());
								}
								bAppendGroup = true;
							}
							// File joins filepath and filename with the platform separator, so the
							// path text depends on the operating system running this code.
							String filepath = new File(getHashMapValue(file, "filepath"),
									getHashMapValue(file, "filename")).getPath();
							String fileid = getHashMapValue(file, "fileid");
							// A row with an empty fileid, such as a group without files, still
							// opens and closes its datagroup but adds no file element.
							if (fileid.length() > 0) {
								String filetype = getHashMapValue(file, "datacatalogfiletypecode");
								String filetypeDisplay = getFileTypeDisplay(filetype, groupType,
										getHashMapValue(file, "filename"));
								String fileXml = "<file id=\""
										+ escapeXML(getHashMapValue(file, "fileid")) + "\"" + " filetype=\""
										+ filetypeDisplay + "\""
										+ " filetypecode=\"" + escapeXML(getHashMapValue(file, "datacatalogfiletypecode")) + "\""
										+ " fileaccountno=\"" + escapeXML(getHashMapValue(file, "fileaccountno")) + "\""
										+ " sourcelang=\"" + escapeXML(getHashMapValue(file, "filesourcelanguageabbreviation")
												+ getHashMapValue(file, "filesourcelanguagevariant")) + "\""
										+ " targetlang=\"" + escapeXML(getHashMapValue(file, "filetargetlanguageabbreviation")
												+ getHashMapValue(file, "filetargetlanguagevariant")) + "\""
										+ (groupType.equals("1") ? " sourcetasks=\"\" targettasks=\"\" " : "")
										+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate")) + "\""
										+ ">";
								// path
								fileXml += "<path>" + escapeXML(filepath) + "</path>";
								// close
								fileXml += "</file>";
								xml.append(fileXml);
								if (groupType.equals("1") && !bFoundation) {
									xmlPPClientPrimary.append(fileXml);
								}
							}
						}
						xml.append("</groupfiles>");
						xml.append("</datagroup>");
					}
					xml.append(getGroupTypeDisplay(groupType, true, false));
				}
				xml.append("</datagroups>");
				// Accumulates, across all phrasetable groups, a copy of each phrasetable datagroup
				// opening plus its reordering model path; it is written as <reorderingtable> right
				// after </phrasetable>.
				String reorderingtable="";
				// A second, nested assembly element opens here; the outer one opened before the
				// properties closes after the advanced settings.
				xml.append("<assembly>");
				List<String> assemblyTypeKeys = new ArrayList<String>(hashAssemblyType.keySet());
				// File rows of non-foundation phrasetable groups; non-foundation languagemodel
				// groups processed afterwards list these files too, with the languagemodel
				// multiplier.
				Hashtable<String,HashMap<String, Object>> hashPPClientPrimary = new Hashtable<String,HashMap<String, Object>>();
				for (String assemblyType : assemblyTypeKeys) {				
					// Each assembly type becomes an element of that name wrapping its groups in
					// sequence order.
					xml.append("<" + assemblyType + ">");
					hashGroup = hashAssemblyType.get(assemblyType);
					List<String> groupSeqKeys = new ArrayList<String>(hashGroup.keySet());
					// Sequences are zero-padded to five digits by getAssemblyType, so a plain
					// string sort gives list order: "00002" sorts before "00010".
					Collections.sort(groupSeqKeys);
					for (String groupSeq : groupSeqKeys) {
						boolean bAppendGroup = false;
						hashFile = hashGroup.get(groupSeq);
						List<String> fileKeys = new ArrayList<String>(hashFile.keySet());
						String foundation = "false";
						String foundationdomaincode = "";
						String foundationversionno = "";
						String groupid = "";
						// foundation, groupid and the foundation codes are overwritten for each
						// file, so the group-level decisions after this loop use the last file's
						// values; empty foundation codes fall back to the defaults from the
						// foundation engine.
						for (String fileId : fileKeys) {														
							HashMap<String, Object> file = hashFile.get(fileId);
							foundationdomaincode = getHashMapValue(file, "foundationdomaincode");
							if (foundationdomaincode.trim().length() == 0){
								foundationdomaincode = foundationdomaincodedefault;
							}						
							foundationversionno = getHashMapValue(file, "foundationversionno");
							if (foundationversionno.trim().length() == 0){
								foundationversionno = foundationversionnodefault;
							}
							groupid = getHashMapValue(file, "groupid");
							foundation = getHashMapValue(file, "foundation");					
							// phrasetable
							if (assemblyType.equals("phrasetable")) {	
								if (!bAppendGroup) {
									String phrasetableoptions = getHashMapValue(file, "phrasetableoptions");
									// Without stored options a fixed default option block is used;
									// getOptionValue turns its true and false values into 1 and 0
									// for the attributes.
									if (phrasetableoptions.length() == 0) {
										phrasetableoptions = "<phrasetableoptions><backoff>false</backoff><maximumphraselength>5</maximumphraselength><probabilitythreshold>0.0001</probabilitythreshold><enableincrementaltraining>false</enableincrementaltraining><enableoperationalsequencemodel>false</enableoperationalsequencemodel></phrasetableoptions>";
									}							
									String datagroup = "<datagroup id=\"" + escapeXML(groupid) + "\""
											+ " refid=\"" + getHashMapValue(file, "datagroupid") + "\""							
											+ " foundation=\"" + getHashMapValue(file, "foundation") + "\""									
											+ " backoff=\"" + getOptionValue(phrasetableoptions, "backoff") + "\""
											+ " maximumphraselength=\"" + getOptionValue(phrasetableoptions, "maximumphraselength") + "\""
											+ " probabilitythreshold=\"" + getOptionValue(phrasetableoptions, "probabilitythreshold") + "\""
											+ " incrementaltraining=\"" + getOptionValue(phrasetableoptions, "enableincrementaltraining") + "\""
											+ " operationalsequence=\"" + getOptionValue(phrasetableoptions, "enableoperationalsequencemodel") + "\""
											+ " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
											+ " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\"" 
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "groupupdateddate")) + "\""
											+ ">";
									xml.append(datagroup);
									// The same opening tag is copied into the reorderingtable
									// text, so the reordering section lists the same groups in the
									// same order.
									reorderingtable = reorderingtable +  datagroup;
									xml.append("<groupfiles>");
									bAppendGroup = true;
								}
								String fileid = getHashMapValue(file, "fileid");
								if (fileid.length() > 0) {
									// Only the exact string "false" counts as non-foundation here;
									// an empty foundation value does not add the file.
									if (foundation.equals("false")) {
										hashPPClientPrimary.put(fileid, file);
									}
									xml.append("<file id=\"" + escapeXML(getHashMapValue(file, "fileid")) + "\""
											+ " multiplier=\"" + getMultiplier(assemblyType, file) + "\""
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate")) + "\"/>");
								}
							}
							// languagemodel
							else if (assemblyType.equals("languagemodel")) {
								if (!bAppendGroup) {
									String languagemodeloptions = getHashMapValue(file, "languagemodeloptions");
									// Empty option values fall back to 5, Probe and 8 for n-gram
									// length, data structure and quantification bits; compression
									// has no fallback and may be written empty.
									if (languagemodeloptions.length() == 0) {
										languagemodeloptions = "<languagemodeloptions><maximumngramlength>5</maximumngramlength><datastructure>Probe</datastructure><enablecompression>true</enablecompression><quantificationbits>8</quantificationbits></languagemodeloptions>";
									}								
									String datagroup = "<datagroup id=\"" + escapeXML(groupid) + "\""
											+ " refid=\"" + getHashMapValue(file, "datagroupid") + "\""
											+ " foundation=\"" + getHashMapValue(file, "foundation") + "\""
											+ " maximumngramlength=\"" + ((getOptionValue(languagemodeloptions, "maximumngramlength").length() == 0) ? "5" : getOptionValue(languagemodeloptions, "maximumngramlength")) + "\""
											+ " datastructure=\"" + ((getOptionValue(languagemodeloptions, "datastructure").length() == 0) ? "Probe" : getOptionValue(languagemodeloptions, "datastructure")) + "\""
											+ " compression=\"" + getOptionValue(languagemodeloptions, "enablecompression") + "\""
											+ " quantificationbits=\"" + ((getOptionValue(languagemodeloptions, "quantificationbits").length() == 0) ? "8" : getOptionValue(languagemodeloptions, "quantificationbits")) + "\""
											+ " languagemodelparentid=\"" + getHashMapValue(file, "languagemodelparentid") + "\""
											+ " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
											+ " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\"" 
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "groupupdateddate")) + "\""
											+ ">";
									xml.append(datagroup);									
									xml.append("<groupfiles>");
									bAppendGroup = true;
								}
								String fileid = getHashMapValue(file, "fileid");
								if (fileid.length() > 0) {
									xml.append("<file id=\"" + escapeXML(getHashMapValue(file, "fileid")) + "\""
											+ " multiplier=\"" + getMultiplier(assemblyType, file) + "\""
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate"))  + "\"/>");
								}
								
							}
							// strings only
							else if (assemblyType.equals("sourceconfidence") || assemblyType.equals("truecaser")
									|| assemblyType.equals("recaser") || assemblyType.equals("decompounder") || assemblyType.equals("reordering") ) {
								if (!bAppendGroup) {
									String datagroup = "<datagroup id=\"" + escapeXML(groupid) + "\""
											+ " refid=\"" + getHashMapValue(file, "datagroupid") + "\""											
											+ " foundation=\"" + getHashMapValue(file, "foundation") + "\""
											+ " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
											+ " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\"" 
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "groupupdateddate"))  + "\""
											+ ">";
									xml.append(datagroup);
									xml.append("<groupfiles>");
									bAppendGroup = true;
								}
								String fileid = getHashMapValue(file, "fileid");
								if (fileid.length() > 0) {
									xml.append("<file id=\"" + escapeXML(getHashMapValue(file, "fileid")) + "\""
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate"))   + "\"/>");
								}								
							}
							// tuningset, testset
							else if (assemblyType.equals("tuningset") || assemblyType.equals("testset")) {								
								if (!bAppendGroup) {
									String datagroup = "<datagroup id=\"" + escapeXML(groupid) + "\""
											+ " refid=\"" + getHashMapValue(file, "datagroupid") + "\""											
											+ " foundation=\"" + getHashMapValue(file, "foundation") + "\""
											+ " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
											+ " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\"" 
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "groupupdateddate"))   + "\""
											+ ">";
									xml.append(datagroup);
									xml.append("<groupfiles>");
									bAppendGroup = true;
								}
								String fileid = getHashMapValue(file, "fileid");
								if (fileid.length() > 0) {
									xml.append("<file id=\"" + escapeXML(getHashMapValue(file, "fileid")) + "\""
											+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate"))   + "\"/>");
								}
							}
						}
						// end datagroup
						if (assemblyType.equals("phrasetable")) {
							xml.append("</groupfiles>");
							// With a foundation domain and version the group refers to an already
							// trained model: the ini path is written as traineddata, or a
							// foundation group without one is marked for removal. Without them an
							// empty groupfilesmerged block is written instead.
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {
								String binaryPath = getBinaryPath(inicontent, groupid);
								if (binaryPath.length() > 0) {
									xml.append("<traineddata modelpath=\"" + binaryPath + "\"/>");
								} else {
									if (foundation.equals("true") && !lRemove.contains(groupid) ) {
										lRemove.add(groupid);
									}
								}
							} else {
								xml.append("<groupfilesmerged>");
								xml.append("<format>tokenized</format>");
								xml.append("<sourcepath></sourcepath>");
								xml.append("<targetpath></targetpath>");
								xml.append("</groupfilesmerged>");							
							}							
							xml.append("</datagroup>");
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {
								// The reordering model of a phrasetable group is looked up under
								// the group id with every "PP" replaced by "RO", e.g. "PP-07"
								// becomes "RO-07".
								String binaryPath = getBinaryPath(inicontent, groupid.replace("PP" , "RO"));
								if (binaryPath.length() > 0) {
									reorderingtable = reorderingtable +  "<traineddata modelpath=\"" + binaryPath + "\"/>";
								} else {	
									if (foundation.equals("true") && !lRemove.contains(groupid) ) {
										lRemove.add(groupid);
									}								
								}
							}
							reorderingtable = reorderingtable +  "</datagroup>";

						} else if (assemblyType.equals("sourceconfidence") || assemblyType.equals("decompounder")
								|| assemblyType.equals("reordering")) {
							xml.append("</groupfiles>");
							// With foundation codes nothing goes between </groupfiles> and
							// </datagroup> for these types.
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {								
							} else {
								xml.append("<groupfilesmerged>");
								xml.append("<format>tokenized</format>");
								xml.append("<sourcepath></sourcepath>");
								xml.append("</groupfilesmerged>");
							}
							xml.append("</datagroup>");
						} else if (assemblyType.equals("languagemodel")) {
							// The files appended here are those of non-foundation phrasetable
							// groups already processed, so they appear only when phrasetable came
							// before languagemodel in the row order.
							if (foundation.equals("false") && hashPPClientPrimary != null && hashPPClientPrimary.size() > 0) {
								List<String> keys = new ArrayList<String>(hashPPClientPrimary.keySet());
								for (String key : keys) {
									HashMap<String, Object> file = hashPPClientPrimary.get(key);
									String fileid = getHashMapValue(file, "fileid");
									if (fileid.length() > 0) {
										xml.append("<file id=\"" + escapeXML(getHashMapValue(file, "fileid")) + "\""
												+ " multiplier=\"" + getMultiplier(assemblyType, file) + "\""
												+ " lastchangedate=\"" + escapeXML(getHashMapValue(file, "fileupdateddate")) + "\"/>");
									}
								}
							}
							xml.append("</groupfiles>");
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {
								String binaryPath = getBinaryPath(inicontent, groupid);
								if (binaryPath.length() > 0) {
									xml.append("<traineddata modelpath=\"" + binaryPath + "\"/>");
								} else {
									if (foundation.equals("true") && !lRemove.contains(groupid) ) {
										lRemove.add(groupid);
									}
								}
							} else {
								xml.append("<groupfilesmerged>");
								xml.append("<format>tokenized</format>");
								xml.append("<targetpath></targetpath>");
								xml.append("</groupfilesmerged>");
							}
							xml.append("</datagroup>");
						} else if (assemblyType.equals("recaser")) {
							xml.append("</groupfiles>");
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {								
							} else {								
								xml.append("<groupfilesmerged>");
								xml.append("<format>tokenized</format>");
								xml.append("<targetpath></targetpath>");
								xml.append("</groupfilesmerged>");
							}
							xml.append("</datagroup>");
						} else if (assemblyType.equals("tuningset") || assemblyType.equals("testset")) {
							// Tuning and test sets have no foundation handling; the format and
							// empty paths are written directly inside the datagroup.
							xml.append("</groupfiles>");
							xml.append("<format>tokenized</format>");
							xml.append("<sourcepath></sourcepath>");
							xml.append("<targetpath></targetpath>");
							xml.append("</datagroup>");
						} else if (assemblyType.equals("truecaser")) {
							xml.append("</groupfiles>");
							if (foundationdomaincode.length() > 0 && foundationversionno.length() > 0) {								
							} else {	
								xml.append("<groupfilesmerged>");
								xml.append("<format>tokenized</format>");
								// The truecaser placeholder carries a sourcepath, a targetpath or
								// both, depending on which flag is exactly "true" in lower case,
								// unlike the case-insensitive getConvertToBoolean.
								if (trueCaseSource.equals("true")) {
									xml.append("<sourcepath></sourcepath>");
								}
								if (trueCaseTarget.equals("true")) {
									xml.append("<targetpath></targetpath>");
								}
								xml.append("</groupfilesmerged>");
							}
							xml.append("</datagroup>");
						}
					}
					xml.append("</" + assemblyType + ">");
					if (assemblyType.equals("phrasetable")) {
						xml.append("<reorderingtable>" + reorderingtable + "</reorderingtable>");
					}
				}
				xml.append("</assembly>");
				xml.append(generateAdvancedsettingsEssemblyXML(assemblyList.get(0)));
				xml.append("</assembly>");
			}
			xml.append("</xml>");	
			// Each marked id is removed by a regex over the whole document: a datagroup opening
			// tag with that id, only non-tag text, an optional empty <groupfiles></groupfiles>,
			// then the closing tag. Groups still holding file elements do not match and stay.
			// Example: id G5 removes <datagroup id="G5" ...></datagroup> from the reorderingtable
			// copy.
			if(lRemove.size() > 0){
				for (int i=0; i<lRemove.size();i++){
					String xmlTemp = xml.toString()
					.replaceAll("(<datagroup[ ]*id=\"" + lRemove.get(i) + "\"[^><]*>)[^><]*((<groupfiles><\\/groupfiles>)?<\\/datagroup>)", "");
					xml = new StringBuilder(xmlTemp);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		return xml.toString();
	}
	
	/**
	 * Returns the text of the last <key>...</key> element in the option XML, with "true" mapped to
	 * "1" and "false" to "0"; an empty element or missing key gives "". Example: key backoff in
	 * the default phrasetable options gives "0".
	 */
	private String getOptionValue(String xmlOption, String key){
		String value = "";
		String regex = "<" + key + ">(.+?)</" + key + ">";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
        Matcher m = p.matcher(xmlOption);
        while (m.find()) {
        	value = m.group(1);
        	if (value.equals("true")) value = "1";
        	else if (value.equals("false")) value = "0";
        }
		return value;
	}
	
	/**
	 * Header values come from the first assembly row; assemblyversion and domainversion both print
	 * versionno. The two include* flags are printed as true or false via getConvertToBoolean, not
	 * as 1 and 0 like the properties.
	 */
	private String generateHeaderEssemblyXML(HashMap<String, Object> assembly) {
		StringBuilder xml = new StringBuilder();
		xml.append("<header>");
		xml.append("<assemblyid>" + escapeXML(getHashMapValue(assembly, "id")) + "</assemblyid>");
		xml.append("<assemblyversion>" + escapeXML(getHashMapValue(assembly, "versionno")) + "</assemblyversion>");
		xml.append("<account>" + escapeXML(getHashMapValue(assembly, "accountno")) + "</account>");
		xml.append("<accountname>" + escapeXML(getHashMapValue(assembly, "accountname")) + "</accountname>");	
		xml.append("<topleveldomaincode>" + escapeXML(getHashMapValue(assembly, "topleveldomaincode")) + "</topleveldomaincode>");
		xml.append("<topleveldisplayname>" + escapeXML(getHashMapValue(assembly, "topleveldomainname")) + "</topleveldisplayname>");
		xml.append("<domaincode>" + escapeXML(getHashMapValue(assembly, "domaincode")) + "</domaincode>");	
		xml.append("<subdomainversionid>" + escapeXML(getHashMapValue(assembly, "subdomainversionid")) + "</subdomainversionid>");	
		xml.append("<domaindisplayname>" + escapeXML(getHashMapValue(assembly, "domainname")) + "</domaindisplayname>");
		String domainversion = getHashMapValue(assembly, "versionno");
		xml.append("<domainversion>" + escapeXML(domainversion) + "</domainversion>");
		// Language codes are abbreviation and variant concatenated with no separator.
		xml.append("<sourcelang>" + escapeXML(getHashMapValue(assembly, "sourcelanguageabbreviation")
				+ getHashMapValue(assembly, "sourcelanguagevariant")) + "</sourcelang>");
		xml.append("<targetlang>" + escapeXML(getHashMapValue(assembly, "targetlanguageabbreviation")
				+ getHashMapValue(assembly, "targetlanguagevariant")) + "</targetlang>");
		
		xml.append("<includelanguagepairfoundationdata>" + getConvertToBoolean(getHashMapValue(assembly, "includelanguagepairfoundationdata")) 
				+ "</includelanguagepairfoundationdata>");
		xml.append("<includedomainfoundationdata>" + getConvertToBoolean(getHashMapValue(assembly, "includedomainfoundationdata")) 
				+ "</includedomainfoundationdata>");
		
		xml.append("<fromdatagrouptemplateid>" + escapeXML(getHashMapValue(assembly, "templateengineassemblyid")) + "</fromdatagrouptemplateid>");			
		xml.append("</header>");
		return xml.toString();
	}

	/**
	 * Stamps submission time and lastchangedate with the current time; every job id and phase date
	 * is left empty.
	 */
	private String generateTrainingEssemblyXML(Common oCommon) {
		StringBuilder xml = new StringBuilder();
		String currentDate = escapeXML(getCurrentDate(oCommon));
		xml.append("<training lastchangedate=\"" + currentDate + "\">");
		xml.append("<submitteddate>" + currentDate + "</submitteddate>");
		xml.append("<preparationstart></preparationstart>");
		xml.append("<preparationend></preparationend>");
		xml.append("<preparationjobid></preparationjobid>");
		xml.append("<trainingstart></trainingstart>");
		xml.append("<trainingend></trainingend>");
		xml.append("<trainingjobid></trainingjobid>");
		xml.append("<publishstart></publishstart>");
		xml.append("<publishend></publishend>");
		xml.append("<publishjobid></publishjobid>");
		xml.append("</training>");
		return xml.toString();
	}
	
	/**
	 * Formats the current time with the pattern yyyy-MM-dd HH:mm:ss through
	 * oCommon.convertDateToDisplay, passing false as its second argument.
	 */
	private String getCurrentDate(Common oCommon){
		Calendar currentDate = Calendar.getInstance();
		return oCommon.convertDateToDisplay(currentDate.getTime(), false, "yyyy-MM-dd HH:mm:ss");
	}
	
	private String generateReleaseHistoryEssemblyXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<releasehistory>");
		xml.append("<!--TODO-->");
		xml.append("</releasehistory>");
		return xml.toString();
	}
	
	/**
	 * Writes each processing flag as 1 or 0 with its last change date, and publishes through
	 * hashProp which assembly types getAssemblyType may assign: phrasetable, languagemodel and
	 * tuningandtestset always, truecaser when either truecase flag is true, the rest from their
	 * own flag. All eight types in getAssemblyType's list get an entry, so its Boolean lookup
	 * never meets null.
	 */
	private String generatePropertiesEssemblyXML(HashMap<String, Object> assembly, AtomicReference<Hashtable<String,Boolean>> hashProp) {
		StringBuilder xml = new StringBuilder();
		Hashtable<String,Boolean> _hashProp = new Hashtable<String,Boolean>();
		xml.append("<properties>");
		xml.append("<lowercasesource lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "lowercasesourcelastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "lowercasesource"))) + "</lowercasesource>");
		xml.append("<lowercasetarget lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "lowercasetargetlastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "lowercasetarget"))) + "</lowercasetarget>");
		xml.append("<sourceconfidence lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "sourceconfidencelastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "sourceconfidence"))) + "</sourceconfidence>");
		xml.append("<truecasesource lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "truecasesourcelastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "truecasesource"))) + "</truecasesource>");		
		xml.append("<truecasetarget lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "truecasetargetlastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "truecasetarget"))) + "</truecasetarget>");
		xml.append("<decompounding lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "decompoundinglastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "decompounding"))) + "</decompounding>");
		xml.append("<syntaxparser lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "syntaxparserlastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "syntaxparser"))) + "</syntaxparser>");
		xml.append("<reordering lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "reorderinglastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "reordering"))) + "</reordering>");
		xml.append("<recasing lastchangedate=\"" + escapeXML(getHashMapValue(assembly, "recasinglastchangedate")) + "\">" 
			+ escapeXML(getDisplayBoolean(getHashMapValue(assembly, "recasing"))) + "</recasing>");
	
		xml.append("<comment>" + escapeXML(getHashMapValue(assembly, "comment")) + "</comment>");
	
		_hashProp.put("phrasetable", true);
		_hashProp.put("languagemodel", true);
		_hashProp.put("tuningandtestset", true);
		_hashProp.put("sourceconfidence", getConvertToBoolean(getHashMapValue(assembly, "sourceconfidence")));
		boolean bTrueCaser = getConvertToBoolean(getHashMapValue(assembly, "truecasesource"));
		if (!bTrueCaser) bTrueCaser = getConvertToBoolean(getHashMapValue(assembly, "truecasetarget"));
		_hashProp.put("truecaser", bTrueCaser);
		_hashProp.put("decompounder", getConvertToBoolean(getHashMapValue(assembly, "decompounding")));
		_hashProp.put("reordering", getConvertToBoolean(getHashMapValue(assembly, "reordering")));
		_hashProp.put("recaser", getConvertToBoolean(getHashMapValue(assembly, "recasing")));
		hashProp.set(_hashProp);
		xml.append("</properties>");
		return xml.toString();
	}

	/**
	 * Maps group type codes 1 to 4 to names, either as an opening or closing tag or as a bare
	 * name; any other code is returned unchanged. Example: ("2", true, false) gives
	 * "</targetlanguagemonolingual>".
	 */
	private String getGroupTypeDisplay(String grouptype, boolean isTag, boolean isOpen) {
		if (isTag) {		
			if (grouptype.equals("1")) {
				grouptype = "<" + (isOpen ? "" : "/") + "bilingual>";
			} else if (grouptype.equals("2")) {
				grouptype = "<" + (isOpen ? "" : "/") + "targetlanguagemonolingual>";
			} else if (grouptype.equals("3")) {
				grouptype = "<" + (isOpen ? "" : "/") + "sourcelanguagemonolingual>";
			} else if (grouptype.equals("4")) {
				grouptype = "<" + (isOpen ? "" : "/") + "tuningandtestset>";
			} 
		} else {				
			if (grouptype.equals("1")) {
				grouptype = "bilingual";
			} else if (grouptype.equals("2")) {
				grouptype = "targetlanguagemonolingual";
			} else if (grouptype.equals("3")) {
				grouptype = "sourcelanguagemonolingual";
			} else if (grouptype.equals("4")) {
				grouptype = "tuningandtestset";
			} 
		}
		return grouptype;
	}

	/**
	 * Derives the display file type from group type, file type code and, for group type 4, the
	 * file name; unmatched combinations give "". Example: group type "4", code "9" and name
	 * "x.tuningset.txt" give "tuningset"; codes 9 and 18 in groups 1 to 3 give "bitext".
	 */
	private String getFileTypeDisplay(String filetype, String grouptype, String filename) {
		String fileType = "";		
		if ((grouptype.equals("1") || grouptype.equals("2") || grouptype.equals("3"))
				&& (filetype.equals("9") || filetype.equals("18"))) {
			fileType = "bitext";
		} else if ((grouptype.equals("1") || grouptype.equals("2")) && filetype.equals("27")) {
			fileType = "ntt";
		} else if ((grouptype.equals("1") || grouptype.equals("2")) && filetype.equals("10")) {
			fileType = "glo";
		} else if (grouptype.equals("2") && filetype.equals("12")) {
			fileType = "plaintext";
		} else if (grouptype.equals("3") && filetype.equals("11")) {
			fileType = "source";
		} else if (grouptype.equals("4") && filename.contains("tuningset") && (filetype.equals("15") || filetype.equals("9") || filetype.equals("18"))) {
			fileType = "tuningset";
		} else if (grouptype.equals("4") && filename.contains("testset") && (filetype.equals("16") || filetype.equals("9") || filetype.equals("18"))) {
			fileType = "testset";
		} 
		return fileType;
	}

	/**
	 * Finds every config list naming this data group and returns "type,NNNNN" entries. Each tag
	 * holds a comma list of refs of the form g<groupType>_<datagroupid>, and NNNNN is the 1-based
	 * position in that list, zero-padded to five digits. Example:
	 * <phrase_table>g1_10,g1_12</phrase_table> with group type 1 and id 12 gives
	 * "phrasetable,00002". Types switched off in hashProp are skipped.
	 */
	private String[] getAssemblyType(String xml, String groupType, String datagroupid, Hashtable<String, Boolean> hashProp) {		
		String assemblyType = "";
		String[] assemblyTypeList = ("phrase_table|phrasetable,language_model|languagemodel,"
				+ "tuning_and_testset|tuningandtestset,source_confidence|sourceconfidence,true_case|truecaser,"
				+ "recase_capitalize|recaser,decompounding|decompounder,reordering|reordering").split(",");
		for (int j = 0; j < assemblyTypeList.length; j++) {		
			String key = assemblyTypeList[j].split("[|]")[0];
			String type = assemblyTypeList[j].split("[|]")[1];			
			// The quick test only checks that the ref text occurs between this tag's open and
			// close; the exact comparison against each comma-separated entry below keeps g1_1 from
			// matching inside g1_12.
			if (hashProp.get(type) && xml.matches(".*<" + key + ">.*?g" + groupType + "_" + datagroupid + ".*?<\\/" + key + ">.*")) {
				String regex = "<" + key + ">(.+?)</" + key + ">";
				Pattern p = Pattern.compile(regex, Pattern.DOTALL);
				Matcher m = p.matcher(xml);
				while (m.find()) {
					String groupList = m.group(1);
					String[] groups = groupList.split(",");
					String checkGroup = "g" + groupType + "_" + datagroupid;					
					for (int i = 0; i < groups.length; i++) {
						if (checkGroup.equals(groups[i])) {
							if (assemblyType.length() != 0) {
								assemblyType += "|";
							}
							assemblyType += type + "," + String.format("%05d", i + 1);
						}
					}		      
			    }								
			}
		}		
		return assemblyType.split("[|]");
	}
	
	/**
	 * phrasetable and languagemodel files use their own multiplier column, "" when missing; every
	 * other type gets "1".
	 */
	private String getMultiplier(String assemblyType, HashMap<String, Object> file) {
		String multiplier = "1";
		if (assemblyType.equals("phrasetable")) { 
			multiplier = getHashMapValue(file, "phrasepairmultiplier");
		} else if (assemblyType.equals("languagemodel")) {
			multiplier = getHashMapValue(file, "languagemodelmultiplier");
		}
		return multiplier;
	}
	

	/**
	 * Copies pruning and tuning columns, picks three decoder values out of the ini text, and
	 * embeds the whole ini escaped for XML.
	 */
	private String generateAdvancedsettingsEssemblyXML(HashMap<String, Object> assembly) {
		StringBuilder xml = new StringBuilder();
		xml.append("<advancedsettings>");
		xml.append("<phrasetablepruning>");
		xml.append("<languagepairspecificpruning>" + escapeXML(getHashMapValue(assembly, "languagepairspecificpruning")) + "</languagepairspecificpruning>");
		xml.append("<custompruningscriptpath>" + escapeXML(getHashMapValue(assembly, "custompruningscript")) + "</custompruningscriptpath>");
		xml.append("</phrasetablepruning>");
		xml.append("<tuning>");
		xml.append("<tuningalgorithm>" + escapeXML(getHashMapValue(assembly, "tuningalgorithm")) + "</tuningalgorithm>");
		xml.append("<evaluationdistortions>" + escapeXML(getDisplayBoolean(getHashMapValue(assembly, "evaluatedistortions"))) + "</evaluationdistortions>");
		xml.append("<distortion>" + escapeXML(getHashMapValue(assembly, "distortions")) + "</distortion>");
		xml.append("<distortionlimit>" + escapeXML(getDecoderSetting("[distortion-limit]", getHashMapValue(assembly, "advancedsettingsxml"))) + "</distortionlimit>");
		xml.append("<beamthreshold>" + escapeXML(getDecoderSetting("[beam-threshold]", getHashMapValue(assembly, "advancedsettingsxml"))) + "</beamthreshold>");
		xml.append("<cubepruningpoplimit>" + escapeXML(getDecoderSetting("[cube-pruning-pop-limit]", getHashMapValue(assembly, "advancedsettingsxml"))) + "</cubepruningpoplimit>");		
		xml.append("</tuning>");
		xml.append("<ini>" + StringEscapeUtils.escapeXml(getHashMapValue(assembly, "advancedsettingsxml")) + "</ini>");
		xml.append("<inirecasing></inirecasing>");
		xml.append("</advancedsettings>");
		return xml.toString();
	}
	
	/**
	 * Returns the trimmed line after the first line containing key, e.g. ini
	 * "[distortion-limit]\n6" gives "6"; CRLF and CR endings are normalised first, and a missing
	 * key gives "".
	 */
	private String getDecoderSetting(String key, String advancedsettingsxml){
		String value = "";		
		String[] arIni = advancedsettingsxml.replace("\r\n", "\n").replace("\r", "\n").split("\n");
		for (int i = 0; i < arIni.length; i++) {
			String line = arIni[i].trim();
			if (line.contains(key)) {
				value = (arIni[i+1]).trim();
				break;
			}
		}
		return value;
	}
	
	private String escapeXML(String input) {		
		return StringEscapeUtils.escapeXml(input);		
	}
	
	/**
	 * Case-insensitive: "TRUE" gives "1"; anything else, including "", gives "0".
	 */
	private String getDisplayBoolean(String input) {	
		return (input.toLowerCase().equals("true") ? "1" : "0");	
	}
	
	/**
	 * Only a case-insensitive "true" is true; "1" or "yes" give false.
	 */
	private boolean getConvertToBoolean(String input) {	
		return input.toLowerCase().equals("true");	
	}
	
	/**
	 * A missing map, an absent key and an SQL NULL value all read as "", which lets the builders
	 * call length, equals and toLowerCase on the result.
	 */
	private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			return hashMapObject.get(columnName).toString();
		} else {
			return "";
		}
	}

	/**
	 * Queues an event for an engine assembly with priority "100", or "99" when the event args
	 * contain enginetype=full; the assembly id fills two argument positions of insertEventMonitor.
	 */
	public void registerEventMonitor(String eventType, String engineassemblyid, String username, String accountno, String eventargs, ServletContext _app) 
			throws Exception {
				EventMonitor event = new EventMonitor(_app);
				try {
					String priority = "100";
					if (eventargs.contains("enginetype=full")) priority = "99";
					event.insertEventMonitor(eventType, "0", priority, eventargs, accountno,
							"", engineassemblyid, engineassemblyid, username);
				} catch (Exception ex) {
					throw ex;
				}
	}

	/**
	 * Each pair is "eventtype,scriptid": the first part is sent as the event type and the second
	 * as the script id, both in the data catalog row and in the event args.
	 */
	private String basicLMScriptId = "53,292";
	private String basicPPScriptId ="54,293";
	/**
	 * Insert data catalog and event monitor for LM
	 * @return String [0]: datacatalog id, [1] event id, [2] datacatalog file path
	 * @throws Exception
	 */
	public String[] registerLMScriptEventMonitor(String engineassemblyId, String dataCatalogId, String accountNo,
			String datacatalogFullpath, String accountPath, String subdomainversionid, String filetypecode, String sourcelang,
			String targetlang, String submitaccountno, String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception {
		// Only truecasetarget is read from the assembly; source truecasing, reordering and
		// decompounding are passed as "false" and the domain code as "", unlike the PP variant.
		String trueCaseSource = "false";
		String trueCaseTarget = "false";
		String reordering = "false";
		String decompounding = "false";
		if (engineassemblyId.length() > 0) {
			EngineAssembly oAssembly = new EngineAssembly();
			ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(engineassemblyId);
			if (assemblyList != null && assemblyList.size() > 0) {
				trueCaseTarget = getHashMapValue(assemblyList.get(0), "truecasetarget");
			}
		}
		return registerLMScriptEventMonitor(engineassemblyId, dataCatalogId, accountNo,
		datacatalogFullpath,  accountPath, subdomainversionid,  filetypecode,  sourcelang,
		targetlang, trueCaseSource, trueCaseTarget, reordering, decompounding, "", submitaccountno, submitcreatedby,priority, fileExtension, _app);
	}
	
	public String[] registerLMScriptEventMonitor(String engineassemblyId, String dataCatalogId, String accountNo,
			String datacatalogFullpath, String accountPath, String subdomainversionid, String filetypecode, String sourcelang,
			String targetlang, String sTrueCaseSource, String sTrueCaseTarget, String sReordering, String sDecompounding, String sDomainCode, String submitaccountno, String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception {
		// Creates the output data catalog row first so its id and path can go into the event args;
		// the output file name is the input path plus ".LMData." and the extension. Returns [new
		// catalog id, event id, catalog-relative path].
		String[] data = new String[3];
		EventMonitor event = new EventMonitor(_app);
		// Insert data catalog
		String[] dataInsert = InsertDataCatalog(dataCatalogId, accountNo,datacatalogFullpath + ".LMData." + fileExtension, accountPath
				, submitcreatedby,subdomainversionid,filetypecode,sourcelang,targetlang,basicLMScriptId.split(",")[1],"1",_app);
		String datacatalogidNew = dataInsert[0];
		// eventargs
		String eventArgs = "&eventtype=" + basicLMScriptId.split(",")[0] + "&scriptid=" + basicLMScriptId.split(",")[1] + "&scriptversion=1" + "&inputpath="
				+ URLEncoder.encode(datacatalogFullpath) + "&language=" + targetlang + "&truecase=" + sTrueCaseTarget + "&reorder=" + sReordering + "&decompound=" + sDecompounding + "&dc=" + sDomainCode + "&dicttoverify=false" + "&outputsorttype=length%7Casc" + "&outputpath="
				+ URLEncoder.encode(dataInsert[1]) + "&datacatalogid=" + datacatalogidNew ;
		// Input and output paths are URL-encoded with the one-argument URLEncoder.encode; the sort
		// type value is already written in encoded form, %7C being a pipe.
		int eventId = event.insertEventMonitor(basicLMScriptId.split(",")[0], "0", priority, eventArgs,
				submitaccountno, "", engineassemblyId,datacatalogidNew, submitcreatedby);
		// Example: datacatalogFullpath "/x/in.txt" with extension "txt" produces the stored file
		// name "in.txt.LMData.txt", and data[2] is that name under the new catalog folder.
		data[0] = datacatalogidNew;
		data[1] = String.valueOf(eventId);
		data[2] = dataInsert[2];
		return data;
	}
	
	/**
	 * Insert data catalog and event monitor for PP
	 * @return String [0]: datacatalog id, [1] event id, [2] datacatalog file path
	 * @throws Exception
	 */
	public String[] registerPPScriptEventMonitor(String engineassemblyId, String dataCatalogId, String accountNo,
			String datacatalogFullpath, String accountPath, String subdomainversionid, String filetypecode, String sourcelang,
			String targetlang, String submitaccountno, String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception {
		// Reads source and target truecasing, reordering, decompounding and the domain code from
		// the assembly; without an assembly id or row all flags stay "false" and the domain code
		// "".
		String trueCaseSource = "false";
		String trueCaseTarget = "false";
		String reordering = "false";
		String decompounding = "false";
		String domaincode = "";
		if (engineassemblyId.length() > 0) {
			EngineAssembly oAssembly = new EngineAssembly();
			ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(engineassemblyId);
			if (assemblyList != null && assemblyList.size() > 0) {
				trueCaseSource = getHashMapValue(assemblyList.get(0), "truecasesource");
				trueCaseTarget = getHashMapValue(assemblyList.get(0), "truecasetarget");
				reordering = getHashMapValue(assemblyList.get(0), "reordering");
				decompounding = getHashMapValue(assemblyList.get(0), "decompounding");
				domaincode=getHashMapValue(assemblyList.get(0), "domaincode");
			}
		}
		return registerPPScriptEventMonitor(engineassemblyId, dataCatalogId, accountNo,
		datacatalogFullpath,  accountPath, subdomainversionid,  filetypecode,  sourcelang,
		targetlang, trueCaseSource, trueCaseTarget, reordering, decompounding, domaincode, submitaccountno, submitcreatedby,priority, fileExtension,_app);
	}
	
	public String[] registerPPScriptEventMonitor(String engineassemblyId, String dataCatalogId, String accountNo,
			String datacatalogFullpath, String accountPath, String subdomainversionid, String filetypecode, String sourcelang,
			String targetlang, String sTrueCaseSource, String sTrueCaseTarget, String sReordering, String sDecompounding, String sDomainCode, String submitaccountno, String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception {
		// Same flow as the LM variant with the ".PPData." suffix and a fixed set of filtering
		// arguments appended to the script's event args.
		String[] data = new String[3];
		EventMonitor event = new EventMonitor(_app);
		// Insert data catalog
		String[] dataInsert = InsertDataCatalog(dataCatalogId, accountNo,datacatalogFullpath + ".PPData." + fileExtension, accountPath
				, submitcreatedby,subdomainversionid,filetypecode,sourcelang,targetlang,basicPPScriptId.split(",")[1],"1",_app);
		String datacatalogidNew = dataInsert[0];
		// eventargs
		String eventArgs =  "&eventtype=" +  basicPPScriptId.split(",")[0] + "&scriptid=" + basicPPScriptId.split(",")[1] + "&scriptversion=1" + "&inputpath="
	    		+ URLEncoder.encode(datacatalogFullpath) + "&sourcelanguage=" + sourcelang + "&targetlanguage=" + targetlang + "&truecase=" + sTrueCaseSource + "&truecasetarget=" 
				+ sTrueCaseTarget + "&reorder=" + sReordering + "&decompound=" + sDecompounding + "&dc=" + sDomainCode + "&sentencesegment=false" + "&rejectmultiplesentences=true"
			    + "&alignment=false" + "&minalignscore=-1" + "&shortwordcountpercent=50" + "&midwordcountpercent=30" +"&longwordcountpercent=20" + "&rejectsourcetargetsame=true"
		    	+ "&rejectcommonrules=true" + "&outputpath=" + URLEncoder.encode(dataInsert[1]) + "&datacatalogid=" + datacatalogidNew;
		int eventId = event.insertEventMonitor(basicPPScriptId.split(",")[0], "0", priority, eventArgs,
				submitaccountno, "", engineassemblyId,datacatalogidNew, submitcreatedby);
		data[0] = datacatalogidNew;
		data[1] = String.valueOf(eventId);
		data[2] = dataInsert[2];
		return data;
	}
	
	////////////////////INSERT////////////////////////////
	/**
	 * Insert datacatalog 
	 * @return String[0] : datacatalog id, String[1] : account path, String[2] : datacatalog filepath
	 * @throws Exception
	 */
	public String[] InsertDataCatalog(String parentId, String accountNo,String outputpath,String accountPath
			, String userid,String subdomainversionid,String filetypecode,String sourceLang, String targetLang, String scriptId,String scriptVersion,ServletContext _app) throws Exception {
	
		// Creates a data catalog row for a script output file and returns [new id, full path under
		// accountPath, catalog-relative path]. With a parent id the row inherits account, catalog
		// type and languages from the parent and sits in a folder named by the new id under the
		// parent's folder; without one it goes under the account's DataCatalog/Set-1 folder with
		// the given languages.
		Project4 project = new Project4(_app);
		String[] data = new String[3];
		// Only the first id of a comma list is used as the parent, e.g. "812,813" gives "812".
		parentId = parentId.split(",")[0];
		if (parentId.length() > 0){
			ArrayList<HashMap<String, Object>> catalogList = project.getDataCatalogById(parentId, accountNo);
			// If the parent row is not found nothing is inserted and all three result entries stay
			// null.
			if (catalogList != null && catalogList.size() > 0) {
				HashMap<String, Object> oRow = catalogList.get(0);
				String strTopParentId = getHashMapValue(oRow, "topderivativeparentid");
				// The top derivative parent is inherited from the parent; a parent without one
				// becomes the top itself.
				if (strTopParentId.isEmpty()) {
					strTopParentId = parentId;
				}
				String dataCatalogIdNew="";
				// Holding the ServletContext monitor keeps the next-id lookup and insert of one
				// caller from interleaving with another caller in this JVM that locks the same
				// context object.
				synchronized (_app){
					dataCatalogIdNew = project.getNextDataCatalog();
					String strFilePath=getHashMapValue(oRow, "filepath") + "/" + dataCatalogIdNew;					
					
					File f = new File(outputpath);									   
					// Only the last path element of outputpath is kept, URL-decoded, as the stored
					// file name.
					String strFilenName=URLDecoder.decode(f.getName());
					
					project.insertDataCatalogFromProcessScript(dataCatalogIdNew,parentId, strTopParentId, getHashMapValue(oRow, "datacatalogtype"),
							getHashMapValue(oRow, "accountno"), strFilePath,strFilenName,						
							filetypecode,
							getHashMapValue(oRow, "sourcelanguageabbreviation"),getHashMapValue(oRow, "sourcelanguagevariant") ,
							getHashMapValue(oRow, "targetlanguageabbreviation"),getHashMapValue(oRow, "targetlanguagevariant") ,
							"0", "0", "0","0", null, "4", "W", scriptId, scriptVersion, subdomainversionid, null, userid);
					
					data[0] = dataCatalogIdNew;
					data[1] = accountPath + "/" + strFilePath + "/" + strFilenName;
					data[2] = strFilePath + "/" + strFilenName;
				}
			}
		} else{
			String dataCatalogIdNew="";
			
			synchronized (_app){				
				dataCatalogIdNew = project.getNextDataCatalog();
				// Account numbers are zero-padded to five digits: account "42" and new id "1001"
				// give "00042/DataCatalog/Set-1/1001"; a non-numeric accountNo throws
				// NumberFormatException.
				String strFilePath=String.format("%05d", Integer.parseInt(accountNo)) + "/DataCatalog/Set-1/" + dataCatalogIdNew;

				File f = new File(outputpath);									   
				String strFilenName=URLDecoder.decode(f.getName());
				
				String processingDataStatus  = "";
				// Files ending in .rtt get processing status "R"; all others get an empty status.
				if (strFilenName.endsWith(".rtt")) processingDataStatus = "R";
				
				project.insertDataCatalogFromProcessScript(dataCatalogIdNew, null, null,"2",
						accountNo, strFilePath,strFilenName, 
						filetypecode,						
						sourceLang, null, targetLang, null,
						"0", "0", "0","0", null, "1", "W", processingDataStatus, scriptId, scriptVersion, subdomainversionid, null, userid);
				
				data[0] = dataCatalogIdNew;
				data[1] = accountPath + "/" +  strFilePath + "/" + strFilenName;
				data[2] = strFilePath + "/" + strFilenName;
			}
		}
		return data;
	}
	
	/**
	 * Returns events, live or archived, whose data catalog file derives from the given parent,
	 * belongs to the engine assembly and is linked to the given process script, limited to status
	 * codes 0, 1 and 2. Live events take startdate from eventactive through a left join, so it is
	 * null without an eventactive row.
	 */
	public ArrayList<HashMap<String, Object>> checkProcessingFile(String parentDatacatalogId, String engineassemblyid, String processScriptId) throws Exception {
		Class.forName(db.driver).newInstance();
		ResultSet oResultSet = null;
		String sCommandText="";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try{
			sCommandText = "select e.id,e.dataid,d.filepath,d.filename from"; 
			sCommandText += "( ";					
			sCommandText += "select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, "; 
			sCommandText += "e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, "; 
			sCommandText += "e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, "; 
			sCommandText += "ea.startdate, null enddate "; 
			sCommandText += "from event e "; 
			sCommandText += "left join eventactive ea on e.id = ea.id "; 
			sCommandText += "union ";					
			sCommandText += "select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, "; 
			sCommandText += "e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, "; 
			sCommandText += "e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, "; 
			sCommandText += "e.startdate, e.enddate "; 
			sCommandText += "from eventarchive e ";					 						
			sCommandText += ") as e ";
			sCommandText += " inner join datacatalog d on e.dataid = d.id ";
			sCommandText += " where d.derivativeparentid=? and e.engineassemblyid=? and d.processlinkid=? and e.statuscode in (0,1,2); ";							
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Ids are parsed with Integer.parseInt; a non-numeric or empty value throws
			// NumberFormatException before the query runs.
			oStatement.setInt(p++, Integer.parseInt(parentDatacatalogId));
			oStatement.setInt(p++, Integer.parseInt(engineassemblyid));
			oStatement.setInt(p++, Integer.parseInt(processScriptId));
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (oStatement != null)
				oStatement.close();
		}			
		return alData;
	}

	
	/////////////////////TRAINER SERVER///////////////////////////////////////
	public ArrayList<HashMap<String, Object>> getTrainServer(String servertypecode) throws Exception {
		// Lists enabled training servers of a decoder type whose status code is 0 or null; row
		// keys are lower-cased column names rather than labels.
		Class.forName(db.driver).newInstance();
		ResultSet oResultSet = null;
		String sCommandText="";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try{
			sCommandText = " SELECT * FROM trainingserver where decodertype=? and ifnull(statuscode,0)=0 and disabled=0 ";			
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			oStatement.setString(p++, servertypecode);
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
		}			
		return alData;
	}
	
	/**
	 * Lists enabled training servers of a decoder type assigned to the given domain and version,
	 * whatever their status code.
	 */
	public ArrayList<HashMap<String, Object>> statusTrainServer(String servertypecode, String domaincode, String versionno) throws Exception {
		Class.forName(db.driver).newInstance();
		ResultSet oResultSet = null;
		String sCommandText="";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try{
			sCommandText = " SELECT * FROM trainingserver where decodertype=? and domaincode=? and versionno=? and disabled=0 ";			
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			oStatement.setString(p++, servertypecode);
			oStatement.setInt(p++, Integer.parseInt(domaincode));
			oStatement.setInt(p++, Integer.parseInt(versionno));
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
		}			
		return alData;
	}
	
	/**
	 * Counts enabled servers of the decoder type whose status is not '10', a null status counting
	 * as '', and compares that count with iMaxServer.
	 */
	public boolean  checkOverLimitServer(String servertypecode) throws Exception {
		Boolean bOverLimit = false;
		Class.forName(db.driver).newInstance();
		ResultSet oResultSet = null;
		String sCommandText="";
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try{
			Integer iMaxServer = 0;
			sCommandText = " SELECT count(id) totalserver FROM trainingserver a where decodertype=? and ifnull(statuscode,'') <> '10' and disabled=0 ";						
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, servertypecode);
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			String totalserver="";
			// count() returns one row with one column; the loop keeps its value as text, and an
			// empty value is treated as "0".
			while (oResultSet.next()) {				
				for (int i = 1; i <= columns; i++) {
					totalserver = (oResultSet.getObject(i) == null) ? "" : oResultSet.getObject(i).toString();
				}
			}	
			if (totalserver.equals("")) totalserver = "0";
			Integer iTotalServer = Integer.parseInt(totalserver) ;	
			if (iTotalServer >= iMaxServer){
				bOverLimit = true;
			} else{
				bOverLimit = false;
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
		}			
		return bOverLimit;
	}

	/**
	 * Sets status, description and updateddate of one training server matched by both IP and id. A
	 * null or empty message clears description to NULL, and the same test decides whether a
	 * description value is bound, keeping placeholder numbering in step.
	 */
	private void processUpdateTrainServer(String serverid, String serverip, String statuscode, String message) throws Exception {
		Class.forName(db.driver).newInstance();	
		StringBuilder sql = new StringBuilder();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try {
			sql.append(" update trainingserver ");
			sql.append(" set statuscode=? ");
			if (message != null && message.length() > 0 ){
				sql.append(" , description=? ");
			} else{
				sql.append(" , description=null ");
			}			
			sql.append(" , updateddate=now() ");
			sql.append(" where serverip=? and id=?");
			String sCommandText = db.prepareQuery(sql.toString());
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			oStatement.setInt(p++, Integer.parseInt(statuscode));
			if (message != null && message.length() > 0){
				oStatement.setString(p++, message);
			}				
			oStatement.setString(p++, serverip);
			oStatement.setInt(p++, Integer.parseInt(serverid));
			oStatement.executeUpdate();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (oConn != null)
				oConn.close();
		}			
	}
	
	/**
	 * Status-only update; the description is cleared to NULL.
	 */
	public void updateTrainServer(String serverid, String serverip, String statuscode) throws Exception {
		processUpdateTrainServer(serverid, serverip, statuscode, null);
	}


	/**
	 * Status update that also stores message as the description when it is non-empty.
	 */
	public void updateTrainServer(String serverid, String serverip, String statuscode,String message) throws Exception {
		processUpdateTrainServer(serverid, serverip, statuscode, message);
	}

	
	/**
	 * Also assigns the server to a domain and version; each null or empty value writes NULL
	 * instead of adding a placeholder. Example: domaincode "" and versionno "4" bind status at 1,
	 * 4 at 2, the message next if present, then serverip and id.
	 */
	public void updateTrainServer(String serverid, String serverip, String statuscode, String domaincode, String versionno, String message) throws Exception {
		Class.forName(db.driver).newInstance();	
		StringBuilder sql = new StringBuilder();
		Connection oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		PreparedStatement oStatement = null;
		try {
			sql.append(" update trainingserver ");
			sql.append(" set statuscode=? ");
			if (domaincode != null && domaincode.length() > 0 ){
				sql.append(" , domaincode=? ");
			} else{
				sql.append(" , domaincode=null ");
			}
			if (versionno != null && versionno.length() > 0 ){
				sql.append(" , versionno=? ");
			} else{
				sql.append(" , versionno=null ");
			}
			sql.append(" , updateddate=now() ");
			if (message != null && message.length() > 0 ){
				sql.append(" , description=? ");
			} else{
				sql.append(" , description=null ");
			}			
			sql.append(" where serverip=? and id=?");
			String sCommandText = db.prepareQuery(sql.toString());
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			oStatement.setInt(p++, Integer.parseInt(statuscode));
			if (domaincode != null && domaincode.length() > 0 ){
				oStatement.setInt(p++, Integer.parseInt(domaincode));
			}
			if (versionno != null && versionno.length() > 0 ){
				oStatement.setInt(p++, Integer.parseInt(versionno));
			}
			if (message != null && message.length() > 0 ){
				oStatement.setString(p++, message);
			}			
			oStatement.setString(p++, serverip);
			oStatement.setInt(p++, Integer.parseInt(serverid));
			oStatement.executeUpdate();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (oConn != null)
				oConn.close();
		}			
	}


}
