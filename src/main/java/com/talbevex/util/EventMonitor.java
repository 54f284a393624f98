/*
 * Reads and updates an event queue kept in SQL tables (event, eventtype, eventarchive, eventactive
 * and lookup tables) through JDBC, and returns each result row as a HashMap keyed by column name
 * or label. Each public query method opens its own connection using the DB helper's driver,
 * connection string and timeout. It builds SQL whose optional filters add placeholders, binds
 * values in that same order, and closes everything on both success and failure. Pollers read
 * runnable work with getNextEvent or getNextEventItemByEventType, mark it taken with
 * updateEventAssigned, and reschedule a retry with updateEventAssignedNext. That last call pushes
 * assigneddate forward and bumps retrycount so getNextEvent offers the event again later. Detail
 * lookups read live events first and fall back to the archive.
 */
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * Keeps no connection between calls; the only instance state is the DB helper set by a
 * constructor.
 */
public class EventMonitor {
	
	/**
	 * Passed unchanged to every DB constructor call; this class uses them nowhere else.
	 */
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	
	/**
	 * Supplies the driver class name, connection string, login timeout, prepareQuery and
	 * writeError to every method; it is set once by a constructor.
	 */
	private DB db = null;
	
	/**
	 * Builds DB from the two lookup keys alone; if DB fails, the exception propagates and no
	 * instance is made.
	 */
	public EventMonitor() throws Exception{
		db = new DB(lookupKey1, lookupKey2);
	}

	/**
	 * Same as the no-argument constructor, but also hands the servlet context to DB.
	 */
	public EventMonitor(ServletContext application) throws Exception{
		db = new DB(lookupKey1, lookupKey2, application);
	}
	
	/**
	 * Lists pending events (statuscode 0 and never assigned) joined with their event type. A
	 * non-blank eventTypeID restricts the list to one type code. A non-blank limit caps the row
	 * count and must parse as an int, e.g. '10'. Row keys are lower-cased column names.
	 */
	public ArrayList<HashMap<String,Object>> getNextEventItemByEventType(String eventTypeID, String limit) throws Exception {
		// Loads the JDBC driver class named by db so DriverManager can find it before
		// getConnection; every method repeats this step.
		Class.forName(db.driver).newInstance();
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			// Sets DriverManager's process-wide login timeout, which applies to connections opened
			// after this point.
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			limit = limit.replace("'", "''");
			
			sCommandText = "select e.id, e.eventtypecode, priority, eventargs, accountno, projectno, et.processscriptid, et.overridedefaultprocessscriptversionno, et.eventnamealias";
			sCommandText +=" from event e";
			sCommandText +=" inner join eventtype et";
			sCommandText +=" on e.eventtypecode=et.eventtypecode";
			//pre-populate event: fetch all but assigned date is set to null
			sCommandText +=" where e.statuscode=0 and e.assigneddate is null";
			// The clause is added and its value is bound under the same IsEmpty test, so the SQL
			// text and the bind positions stay in step.
			if (!IsEmpty(eventTypeID)) {	
				sCommandText += " and e.eventtypecode=? ";
			}
			
			// Ascending order puts smaller priority numbers first; ties go to the earlier created
			// event.
			sCommandText += " order by e.priority, e.createddate";
			
			if (!IsEmpty(limit)) {
				sCommandText += " limit ?";
			}
			// p is the next bind position: with both filters set, eventTypeID is bound at 1 and
			// limit at 2; with only limit, limit is bound at 1.
			int p = 1;
			// The finished text goes through db.prepareQuery and its return value is what gets
			// prepared, so every clause must be appended before this call.
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			
			if (!IsEmpty(eventTypeID)) {
				oStatement.setString(p++, eventTypeID);
			}
			if (!IsEmpty(limit)) {
				// Integer.parseInt throws NumberFormatException for text such as '5 ' or 'ten';
				// finally still closes the connection before the exception reaches the caller.
				oStatement.setInt(p++, Integer.parseInt(limit));
			}

			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			// Every row becomes its own map; an empty result gives an empty list, never null.
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					// Keys are lower-cased metadata column names; if a name repeats, the map keeps
					// the value of the last such column.
					oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
			// Closing and nulling here on success leaves finally nothing to do; on failure,
			// finally closes whatever was opened and ignores close errors.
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}

	/**
	 * Picks the next batch of runnable events across all types, ordered by priority, creation date
	 * and id. exceptEventTypeIdList is a comma-separated list of type codes to skip. limit caps
	 * the total row count. retrycount is the highest retry count still allowed and must parse as
	 * an int. Rows carry the event and type fields, the script's active version and the creator's
	 * user name.
	 */
	public ArrayList<HashMap<String,Object>> getNextEvent(String exceptEventTypeIdList, String limit, String retrycount) throws Exception {
			Class.forName(db.driver).newInstance();
			ResultSet oResultSet = null;
			String sCommandText = "";
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
			PreparedStatement oStatement  = null;
			
			List<String> idList  = null;
			
			Connection oConn = null;
		
			try {
				oConn = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				
				// at most maxrunningprocess events per event type, numbered with ROW_NUMBER
				sCommandText= "SELECT *";
				// Three query levels: the innermost selects runnable events, the middle one joins
				// type, script and creator and numbers rows per type, and the outer one keeps only
				// rows within each type's cap.
				sCommandText +=" FROM";
				sCommandText +=" (";
				sCommandText +=" SELECT  *,";
				// rn numbers the events of each type by priority, creation date and id, so three
				// queued events of type 7 with maxrunningprocess 2 get rn 1, 2 and 3, and the outer
				// filter drops the third. (Session variables numbered rows in join order on MariaDB.)
				sCommandText +=" ROW_NUMBER() OVER (PARTITION BY eventtypecode ORDER BY priority, createddate, id) AS rn";
				sCommandText +=" FROM";
				sCommandText +=" (";
				// eventtypename and eventdisplayname both come from et.eventdisplayname.
				sCommandText +=" select e.id, e.eventtypecode,et.eventdisplayname eventtypename, e.priority, eventargs, ";
				sCommandText +=" \t\te.accountno, e.projectno, et.processscriptid,et.overridedefaultprocessscriptversionno, ";
				sCommandText +=" \t\tps.activeversionno scriptversion, et.eventnamealias,et.eventdisplayname,e.createdby,";
				sCommandText +="         e.createddate,au.username,ifnull(et.maxrunningprocess,?) maxrunningprocess";
				sCommandText +=" from";
				sCommandText +=" (";
				sCommandText +=" \tselect id, eventtypecode,priority, eventargs, ";
				sCommandText +=" \taccountno, projectno,createdby ,createddate from event";
				// Two kinds of events qualify: fresh ones never assigned and never retried, and
				// retried ones whose assigneddate, pushed into the future by
				// updateEventAssignedNext, has now passed. With retrycount '3' the bound is 4, so
				// retried events with retrycount 1, 2 or 3 qualify and one at 4 is left out.
				sCommandText +=" \twhere statuscode=0 and ((assigneddate is null and retrycount = 0)";
				sCommandText +=" \tor (assigneddate is not null && assigneddate < now() && retrycount > 0 && retrycount < ?)) ";
				if (!IsEmpty(exceptEventTypeIdList)) {
					// Each entry is later bound with Integer.valueOf, so entries must be plain
					// integers: '3,4' works, but '3, 4' throws NumberFormatException on ' 4'.
					idList = new ArrayList<String>(Arrays.asList(exceptEventTypeIdList.split(",")));
					sCommandText += " and eventtypecode not in (";					
					String sValueList="";
					for (int i =0;i<idList.size(); i++) { 
						sValueList +="?,";
					}
					
					// Drops the trailing comma: three ids give '?,?,?,' and then '?,?,?'.
					sValueList = sValueList.substring(0, sValueList.length()-1);
					sCommandText +=sValueList +")";
				}
				sCommandText +=" ) e  inner join eventtype et on e.eventtypecode=et.eventtypecode";
				// Left joins keep events whose type has no process script or whose creator has no
				// accountuser row; scriptversion or username is then null.
				sCommandText +=" left outer join processscript ps on et.processscriptid=ps.id";  
				sCommandText +=" left outer join accountuser au on e.createdby = au.id ";
				sCommandText +=" ) AS tAll ";
				// The outer order below re-sorts the remaining rows across all types.
				sCommandText +=" ORDER BY eventtypecode , priority, createddate ,id ";
				sCommandText +=" ) AS tGroupEventType";
				// Events beyond their type's cap are only left out of this result; their rows are
				// not changed, so a later poll can return them.
				sCommandText +=" WHERE rn <= maxrunningprocess ";
				// The final order mixes types again, so a priority 1 event of one type comes
				// before a priority 2 event of another, whatever their type codes.
				sCommandText +=" order by priority, createddate,id";
				
				if (!IsEmpty(limit)) {
					sCommandText += " limit ?";
				}
				
				sCommandText = db.prepareQuery(sCommandText);
				oStatement = oConn.prepareStatement(sCommandText);
				int p = 1;
				
				if (!IsEmpty(limit)) {
					// The first placeholder is the ifnull default for maxrunningprocess, not the
					// limit clause. The limit therefore also serves as the per-type cap for event
					// types without their own maxrunningprocess. With no limit those event
					// types are not capped.
					oStatement.setInt(p++, Integer.parseInt(limit));
				}else{
					oStatement.setInt(p++, Integer.MAX_VALUE);
				}
				oStatement.setInt(p++, Integer.parseInt(retrycount)+1);  // the retry limit is inclusive, so the bound is one above it
				
				// Excluded type codes are bound after the retry bound because their IN list
				// follows the retrycount test in the SQL text.
				if (!IsEmpty(exceptEventTypeIdList)) {
					for (int i = 0; i < idList.size(); i++) {
						oStatement.setInt(p++, Integer.valueOf(idList.get(i)));
					}
				}
				// limit is bound a second time, now for the trailing limit clause, which makes it
				// the last placeholder.
				if (!IsEmpty(limit)) {
					oStatement.setInt(p++, Integer.parseInt(limit));
				}
				
				
				oResultSet = oStatement.executeQuery();
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();
				while (oResultSet.next()) {
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for(int i=1;i<=columns;++i) {
						// Because the outer SELECT * passes every column through, each row also
						// carries rn and maxrunningprocess under lower-cased keys.
						oRow.put(oMeta.getColumnName(i).toLowerCase(), oResultSet.getObject(i));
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
				e.printStackTrace();
				throw e;
			} finally {
				if (oResultSet != null) {
					try {
						oResultSet.close();
					} catch (SQLException e) {}
					oResultSet = null;
				}
				if (oStatement != null) {
					try {
						oStatement.close();
					} catch (SQLException e) {}
					oStatement = null;
				}
				if (oConn != null) {
					try {
						oConn.close();
					} catch (SQLException e) {}
					oConn = null;
				}
			}
	}
	
	/**
	 * Delegates with no status filter; the two-argument overload loads the driver again itself.
	 */
	public ArrayList<HashMap<String,Object>> getEventInfo(String eventId) throws Exception {
		Class.forName(db.driver).newInstance();
		
		return getEventInfo(eventId, null);
	}
	
	/**
	 * Returns live events for a comma-separated id list, each with its eventactive start date and
	 * the creator's REST API key and user id, optionally limited to one status. eventId must not
	 * be null. A blank id list and a blank status together return every live event.
	 */
	public ArrayList<HashMap<String,Object>> getEventInfo(String eventId, String status) throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		DriverManager.setLoginTimeout(db.connectionTimeout);

		PreparedStatement oStatement  = null;
		List<String> eventIdList = null;
		Connection oConn = null;

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// Quotes are removed outright, so an id written as 12'3 becomes 123.
			eventId=eventId.replace("'", "").replace("''", "");
			// Only one leading comma is dropped: ',5,7' becomes '5,7' and binds two ids.
			if (eventId.startsWith(",")){
				eventId = eventId.substring(1);
			}
					
			// Left joins keep events that have no eventactive row or no matching creator;
			// startdate, restapikey and userid are then null.
			sCommandText = "select e.*, ea.startdate,au.restapikey,au.id userid";
			sCommandText += " from event e";
			sCommandText += " left join eventactive ea on e.id = ea.id";
			sCommandText += " left outer join accountuser au on au.id=e.createdby";
			sCommandText += " where 1=1";
			if (!IsEmpty(eventId)) {
				eventIdList = new ArrayList<String>(Arrays.asList(eventId.split(",")));
				sCommandText += " and e.id in (";
				String sValueList="";
				for (int i =0;i<eventIdList.size(); i++) { 
					sValueList +="?,";
				}
				sValueList = sValueList.substring(0, sValueList.length()-1);
				sCommandText +=sValueList +")";
			}
			if (!IsEmpty(status)) {
				sCommandText += " and e.statuscode = ? ";
			}
			sCommandText = db.prepareQuery(sCommandText);
			int p = 1;
			oStatement = oConn.prepareStatement(sCommandText);
			
			if (!IsEmpty(eventId)) {
				for (int i = 0; i < eventIdList.size(); i++) {
					// Ids are bound as strings here, unlike the int binding in getEventInfoAll, so
					// a non-numeric id does not throw in Java.
					oStatement.setString(p++, eventIdList.get(i));
				}
			}
			if (!IsEmpty(status)) {
				oStatement.setString(p++, status);
			}
			
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					// Keys are column labels with their case kept, so aliases such as userid
					// appear as written; a label repeated between e.* and a join keeps the last
					// value.
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}

	/**
	 * Looks up events by comma-separated id across both the live event table and eventarchive,
	 * giving one column set for both. eventId must not be null; a blank value returns every row of
	 * both tables. Each id must be a plain integer, because ids are bound with Integer.valueOf.
	 */
	public ArrayList<HashMap<String,Object>> getEventInfoAll(String eventId) throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement oStatement  = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		List<String> idList  = null;
		
		Connection oConn = null;
	
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			eventId=eventId.replace("'", "''");
			
			sCommandText="select * from"; //fetch from event and eventarchive
			sCommandText+="( "; //start encapsulate
			sCommandText+="select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, ";
			sCommandText+="e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, ";
			sCommandText+="e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, ";
			// Live rows have no end date in this query, so enddate is a literal null, and
			// startdate comes from eventactive when such a row exists.
			sCommandText+="ea.startdate, null enddate ";
			sCommandText+="from event e "; 
			sCommandText+="left join eventactive ea on e.id = ea.id ";
			// UNION rather than UNION ALL, so a row identical in every selected column across the
			// two halves appears once.
			sCommandText+="union ";
			sCommandText+="select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, ";
			sCommandText+="e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, ";
			sCommandText+="e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, ";
			sCommandText+="e.startdate, e.enddate ";
			sCommandText+="from eventarchive e ";
			// Wrapping the union lets the id filter below apply to both halves at once.
			sCommandText+=") as e "; //end encapsulate
			sCommandText+="where 1=1 ";
			
			if (!IsEmpty(eventId)) {
				idList = new ArrayList<String>(Arrays.asList(eventId.split(",")));
				
				sCommandText += " and e.id in (";					
				String sValueList="";
				for (int i =0;i<idList.size(); i++) { 
					sValueList +="?,";
				}
				sValueList = sValueList.substring(0, sValueList.length()-1);
				
				sCommandText +=sValueList +")";
			}

			sCommandText = db.prepareQuery(sCommandText);
			int p = 1;
			oStatement = oConn.prepareStatement(sCommandText);
			
			if (!IsEmpty(eventId)) {
				for (int i = 0; i < idList.size(); i++) {
					oStatement.setInt(p++, Integer.valueOf(idList.get(i)));
				}
			}
			
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Returns event types for one process script id, or every type when the id is null. Only null
	 * skips the condition here, so an empty string still adds it and is bound as ''.
	 */
	public ArrayList<HashMap<String,Object>> getEventTypesByProcessScriptId(String processScriptId) throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		PreparedStatement oStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		Connection oConn = null;

		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select *"; 
			sCommandText += " from eventtype et";
			sCommandText += " where 1=1";

			if (processScriptId!=null) {
				sCommandText += " and et.processscriptid = ? ";
			}

			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			if (processScriptId!=null) {
				oStatement.setString(1, processScriptId);
			}
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}

	/**
	 * Marks one event as taken by setting assigneddate and updateddate to the database's now(). It
	 * optionally records stepTitle in lastaction and sets statuscode; a blank value leaves that
	 * column unchanged. A non-null assigneddate takes a fresh event out of
	 * getNextEventItemByEventType and out of getNextEvent's never-assigned branch. An id that
	 * matches no row updates nothing and raises no error.
	 */
	public void updateEventAssigned(String id, String status,String stepTitle) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			sql = "update event set assigneddate=now(), updateddate=now()"; 
			
			if (!IsEmpty(stepTitle)) {
				sql += ", lastaction = ? ";
			}
			if (!IsEmpty(status)){
				sql += ", statuscode = ? ";	
			}
			// The where clause comes last, so id is always the final placeholder: position 3 with
			// both options set, position 1 with neither.
			sql = new StringBuilder(sql).append(" where id = ? ").toString();
			
			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			int p = 1;

			if (!IsEmpty(stepTitle)) {
				stmt.setString(p++, stepTitle);
			}
			if (!IsEmpty(status)){
				stmt.setString(p++, status);	
			}
			stmt.setString(p++, id);
			stmt.executeUpdate();
			
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
				stmt = null;
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {

				}
				con = null;
			}
		}
	}
	
	/**
	 * Puts an event back in the queue for a later retry. statuscode returns to 0, retrycount grows
	 * by 1, and assigneddate moves into the future, so getNextEvent's retry branch skips the event
	 * until that time passes. waitNextRetry is the delay in milliseconds and must not be null.
	 */
	public void updateEventAssignedNext(String eventID, String waitNextRetry) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			// Only the exact empty string selects the built-in delay: 900000 ms / 1000 = 900
			// seconds, i.e. 15 minutes. Any other value is bound, so '60000' moves assigneddate 60
			// seconds ahead.
			if (waitNextRetry.equals("")){
				sql = "update event set statuscode=0, assigneddate=DATE_ADD(now(), INTERVAL 900000/1000 SECOND)";
			}else{
				sql = "update event set statuscode=0, assigneddate=DATE_ADD(now(), INTERVAL ?/1000 SECOND)";
			}
			// retrycount is incremented in SQL from the stored value, so each call adds one to
			// whatever the row holds at that moment.
			sql = sql + ", retrycount = retrycount + 1, updateddate=now()";
			
			sql = new StringBuilder(sql).append(" where id = ? ").toString();
			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);
			int p = 1;
			// The delay placeholder exists only in the second SQL form, so it is bound under the
			// same empty-string test that chose that form, ahead of the id.
			if (!waitNextRetry.equals("")){
				stmt.setString(p++, waitNextRetry);
			}
			stmt.setString(p++, eventID);
			stmt.executeUpdate();
			
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
				stmt = null;
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {

				}
				con = null;
			}
		}
	}

	/**
	 * Updates any subset of an event's columns, always setting updateddate too. A null argument
	 * leaves its column unchanged, while an empty string is written as given. The set clauses and
	 * the binds follow one fixed order ending with id, so a new column must be added at the same
	 * position in both lists.
	 */
	public void updateEventMonitor(String id,String eventType, String status, String priority,String eventArgs,
			String accountNo, String projectNo,String userId,String createBy,String updateBy) throws Exception{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql="";
			sql="update event set";
			sql += " updateddate=now()";
			if (eventType != null) {sql += ", eventtypecode=? ";}
			if (status != null) {sql += ", statuscode=? ";}
			if (priority != null) {sql += ", priority=? ";}
			if (eventArgs != null) {sql += ", eventargs=? ";}
			if (accountNo != null) {sql += ", accountno=? ";}
			if (projectNo != null) {sql += ", projectno=? ";}
			if (userId != null) {sql += ", userid=? ";}
			if (createBy != null) {sql += ", createdby=? ";}
			if (updateBy != null) {sql += ", updatedby=? ";}
			sql += " where id=? ";
			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString());
			int p = 1;
			if (eventType != null) {
				stmt.setString(p++, eventType);
			}
			if (status != null) {
				stmt.setString(p++, status);
			}
			if (priority != null) {
				stmt.setString(p++, priority);
			}
			if (eventArgs != null) {
				stmt.setString(p++, eventArgs);
			}
			if (accountNo != null) {
				stmt.setString(p++, accountNo);
			}
			
			if (projectNo != null) {
				stmt.setString(p++, projectNo);
			}
			if (userId != null) {
				stmt.setString(p++, userId);
			}
			if (createBy != null) {
				stmt.setString(p++, createBy);
			}
			if (updateBy != null) {
				stmt.setString(p++, updateBy);
			}
			stmt.setString(p++, id);
			
			stmt.executeUpdate();
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con != null) {
				con.close();
				con = null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
				stmt = null;
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {

				}
				con = null;
			}
		}		
	}
	
	
	/**
	 * Passes an empty engine assembly id, which makes the nine-argument form leave
	 * engineassemblyid out of the insert.
	 */
	public int insertEventMonitor(String eventType, String statusCode, String priority,String eventArgs,
			String accountNo, String projectNo, String dataId, String userName) throws Exception {
		return insertEventMonitor(eventType, statusCode, priority, eventArgs, accountNo, projectNo, "", dataId, userName);
	}

	
	/**
	 * Inserts one event with createddate and updateddate set to now() and assigneddate null, so
	 * getNextEventItemByEventType can see it at once if its status is 0. createdby and updatedby
	 * both get the resolved user id. Returns the generated key, or -1 when the driver returns
	 * none. engineassemblyId must not be null.
	 */
	public int insertEventMonitor(String eventType, String statusCode, String priority,String eventArgs,
			String accountNo, String projectNo,String engineassemblyId, String dataId, String userName) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs=null;
		int eventid=-1;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			String sql="";
			String sUserId="";
			
			// A userName that parses as an int, e.g. '42', is used directly as the id. A name with
			// no matching account gives '', and a null userName leaves '' too; chkParm later turns
			// both into NULL.
			if ( userName!=null){
				try{
					Integer.parseInt(userName);
					sUserId=userName;
				}catch(Exception e){
					// not numeric: look the id up by user name
					sUserId=getAccountUserId(userName);
				}
			}
			
			if (engineassemblyId.length()>0){
				// The two insert forms list the same columns apart from engineassemblyid: 10
				// placeholders with it and 9 without.
				sql="insert into event (eventtypecode, statuscode, priority, eventargs, accountno, projectno,engineassemblyid,dataid, createddate, createdby, assigneddate, updateddate, updatedby)";
				sql += "values (?,?,?,?,?,?,?,?, now(),?, null, now(),?)" ; 
			}else{
				sql="insert into event (eventtypecode, statuscode, priority, eventargs, accountno, projectno,dataid, createddate, createdby, assigneddate, updateddate, updatedby)";
				sql += "values (?,?,?,?,?,?,?, now(),?, null, now(),?)" ; 			
			}
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			int p = 1;
			// chkParm turns blank values into null, so setString writes SQL NULL instead of an
			// empty or whitespace string.
			stmt.setString(p++, chkParm(eventType));
			stmt.setString(p++, chkParm(statusCode));
			stmt.setString(p++, chkParm(priority));
			stmt.setString(p++, chkParm(eventArgs));
			stmt.setString(p++, chkParm(accountNo));
			stmt.setString(p++, chkParm(projectNo));
			
			if (engineassemblyId.length()>0){
				stmt.setString(p++, chkParm(engineassemblyId));
			}
			
			stmt.setString(p++, chkParm(dataId));			
			// The same resolved id fills both createdby and updatedby.
			stmt.setString(p++, chkParm(sUserId));
			stmt.setString(p++, chkParm(sUserId));
			
			// getGeneratedKeys works because the statement was prepared with
			// RETURN_GENERATED_KEYS; the first key column of the first row becomes the returned
			// event id.
			int out=stmt.executeUpdate();
			if(out>-1){
				rs=stmt.getGeneratedKeys();
				if (rs.next()) { 
					eventid=rs.getInt(1); 
				}
			}
			
			if (rs != null) {
				rs.close();
				rs = null;
			}
			
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (con!= null) {
				con.close();
				con = null;
			}


		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {

				}
				rs = null;
			}
			
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {

				}
				stmt = null;
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {

				}
				con = null;
			}
		}
		
		return eventid;
		

	}


	/**
	 * Returns, as text, the id of the first accountuser row whose username equals sUsername
	 * exactly, or '' when none match. It runs on its own connection, separate from the caller's
	 * insert.
	 */
	private String getAccountUserId(String sUsername) throws Exception{
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		String sUserId="";
		String sCommandText = "";
		PreparedStatement oStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText += "SELECT id FROM accountuser where username = ? ";
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			
			oStatement.setString(1, sUsername);
			oResultSet = oStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
			if(alData.size()>0){
				// The key was lower-cased when the row was built, so 'id' is found whatever case
				// the driver reports.
				sUserId=alData.get(0).get("id").toString();
			}
			
			
			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn!= null) {
				oConn.close();
				oConn = null;
			}

			return sUserId;
		} catch (Exception e) {
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {

				}
				oResultSet = null;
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
	
	/**
	 * Searches live events first with the given filters and, only when nothing matches, runs the
	 * same search on eventarchive. With a list of ids, one live match is enough to skip the
	 * archive for all of them, so archived ids in that list are not returned.
	 */
	public ArrayList<HashMap<String,Object>> getEventDetail(String accountNo, String projectNo, String eventID, String username, 
			String startDate,String endDate, String eventStatusCode, String eventTypeCode,String inputFile,String outputFile,String userId)
	throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			alData = getEvent(accountNo, projectNo, eventID, username, startDate, endDate, eventStatusCode, 
					eventTypeCode, inputFile, outputFile, userId);
		
			if (alData == null || alData.size() == 0) {
				alData = getEventArchive(accountNo, projectNo, eventID, username, startDate, endDate, eventStatusCode, 
						eventTypeCode, inputFile, outputFile, userId);
			}
			return alData;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Filtered search of live events, joined with status name, type, account, project, creator and
	 * updater names. Every filter is skipped when blank. accountNo, projectNo, eventStatusCode,
	 * eventTypeCode, userId and each id must parse as ints, since they are bound with
	 * Integer.valueOf.
	 */
	public ArrayList<HashMap<String,Object>> getEvent(String accountNo, String projectNo, String eventId, String username, 
			String startDate,String endDate, String eventStatusCode, String eventTypeCode,String inputFile,String outputFile,String userId)
	throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// split runs before the blank test, so a null eventId throws here; '' splits into one
			// empty entry that is never bound, because IsEmpty then skips the id filter.
			List<String> eventIdList = new ArrayList<String>(Arrays.asList(eventId.split(",")));
			
			sCommandText = " select distinct e.id, e.accountno, e.projectno, e.createdby, e.statuscode, e.eventargs,";
			sCommandText += " es.statusname, e.priority, et.eventtypecode, et.eventdisplayname, et.eventnamealias,";
			sCommandText += " et.description eventdescription, e.createddate, e.assigneddate, e.updateddate,";
			// currentstep and currentsteptitle are literal nulls here, as in the archive variant,
			// so rows from both methods have the same keys.
			sCommandText += " ea.startdate, ea.enddate, null currentstep, a.shortname accountname,";
			sCommandText += " p.foldername projectname,m.username createdbyusername,";
			// duration is the number of minutes between start and end, preferring eventactive
			// dates. The subquery nulls the event's own dates, so without an eventactive row
			// duration is null. A start of 10:00:00 and an end of 10:03:30 give 210 / 60 = 3.5.
			sCommandText += " TIME_TO_SEC(TIMEDIFF(ifnull(ea.enddate,e.enddate),";
			sCommandText += " ifnull(ea.startdate,e.startdate)))/60 duration,";
			sCommandText += " null currentsteptitle,mu.username updatedbyusername, e.retrycount";
			sCommandText += " from (";
			sCommandText += " ";
			sCommandText += " select e.id, e.accountno,e.projectno, e.eventargs, e.statuscode, e.priority,";
			sCommandText += " e.eventtypecode,e.createddate,e.assigneddate,e.updateddate,e.createdby,";
			sCommandText += " e.updatedby, null enddate, null startdate, e.retrycount";
			sCommandText += " from event e where 1=1";
			// Filters on event columns sit inside the subquery, before the joins; username and
			// file filters apply after the joins. The binds below follow this same order.
			if (!IsEmpty(eventId)) {
				sCommandText += " and e.id in (";					
				String sValueList="";
				for (int i =0;i<eventIdList.size(); i++) { 
					sValueList +="?,";
				}
				sValueList = sValueList.substring(0, sValueList.length()-1);
				
				sCommandText +=sValueList +")";
			}
			
			
			if (!IsEmpty(accountNo)) {
				sCommandText += " and e.accountno = ?";
			}
			if (!IsEmpty(projectNo)) {
				sCommandText += " and e.projectno = ?";
			}
			
			if (!IsEmpty(startDate)) {
				sCommandText += " and e.createddate >=?"; 
			}
			if (!IsEmpty(endDate)) {
		        sCommandText += " and e.createddate <=?"; 
			}  
			if (!IsEmpty(eventStatusCode)) {
				sCommandText += " and e.statuscode = ?";
			} 
			if (!IsEmpty(eventTypeCode)) {
				sCommandText += " and e.eventtypecode = ?";
			} 
			if (!IsEmpty(userId)) {
			 	sCommandText += " and e.createdby = ?"; 
			} 
			sCommandText += " ) e";
			sCommandText += " inner join status es on es.statuscode=e.statuscode";
			sCommandText += " left outer join eventactive ea on ea.id=e.id";
			// Inner joins drop events with no matching status, event type, account or creator row;
			// the left joins only leave project and updater names null.
			sCommandText += " inner join eventtype et on e.eventtypecode =et.eventtypecode";
			sCommandText += " inner join account a on a.accountno=e.accountno";
			sCommandText += " left outer join accountuser mu on mu.id=e.updatedby"; 
			sCommandText += " left outer join project p on p.projectno=e.projectno";
			sCommandText += " inner join accountuser m on m.id=e.createdby";
			sCommandText += " where 1=1";
			if (!IsEmpty(username)) {
				sCommandText += " and m.username = ? ";	
			}
			// inputFile and outputFile both match anywhere in eventargs; when both are given, a
			// row must contain both texts.
			if (!IsEmpty(inputFile)) {
				sCommandText += " and e.eventargs like ? ";	
			}
			if (!IsEmpty(outputFile)) {
				sCommandText += " and e.eventargs like ? ";	
			}
			sCommandText = db.prepareQuery(sCommandText);			
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(eventId)) {
				for (int i = 0; i < eventIdList.size(); i++) {
					rsStatement.setInt(p++, Integer.valueOf(eventIdList.get(i)));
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
			if (!IsEmpty(eventStatusCode)) {
				rsStatement.setInt(p++, Integer.valueOf(eventStatusCode));
			} 
			if (!IsEmpty(eventTypeCode)) {
				rsStatement.setInt(p++, Integer.valueOf(eventTypeCode));
			} 
			if (!IsEmpty(userId)) {
				rsStatement.setInt(p++, Integer.valueOf(userId));
			} 
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, username);
			}
			if (!IsEmpty(inputFile)) {
				// Wraps the text in %, so 'a.csv' binds as '%a.csv%'; any % or _ inside the text
				// still acts as a LIKE wildcard.
				rsStatement.setString(p++, "%" + inputFile + "%");
		 	} 
			if (!IsEmpty(outputFile)) {
				rsStatement.setString(p++, "%" + outputFile + "%");
		 	} 
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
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
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Same search as the eleven-argument getEvent, with the same columns and bind order, but over
	 * eventarchive. Here each archived row's stored start and end dates fill in when no
	 * eventactive row exists, so duration is computed from them. eventId must not be null.
	 */
	public ArrayList<HashMap<String,Object>> getEventArchive(String accountNo, String projectNo, String eventId, String username, 
			String startDate,String endDate, String eventStatusCode, String eventTypeCode,String inputFile,String outputFile,String userId)
	throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			List<String> eventIdList = new ArrayList<String>(Arrays.asList(eventId.split(",")));
			
			sCommandText = " select distinct e.id, e.accountno, e.projectno, e.createdby, e.statuscode, e.eventargs,";
			sCommandText += " es.statusname, e.priority, et.eventtypecode, et.eventdisplayname, et.eventnamealias,";
			sCommandText += " et.description eventdescription, e.createddate, e.assigneddate, e.updateddate,";
			// startdate and enddate are returned here, preferring eventactive values and falling
			// back to the archived row's own dates.
			sCommandText += " ifnull(ea.startdate,e.startdate) startdate, ifnull(ea.enddate,e.enddate) enddate, null currentstep, a.shortname accountname,";
			sCommandText += " p.foldername projectname,m.username createdbyusername,";
			sCommandText += " TIME_TO_SEC(TIMEDIFF(ifnull(ea.enddate,e.enddate),";
			sCommandText += " ifnull(ea.startdate,e.startdate)))/60 duration,";
			sCommandText += " null currentsteptitle,mu.username updatedbyusername, e.retrycount";
			sCommandText += " from (";
			sCommandText += " ";
			sCommandText += " select e.id, e.accountno,e.projectno, e.eventargs, e.statuscode, e.priority,";
			sCommandText += " e.eventtypecode,e.createddate,e.assigneddate,e.updateddate,e.createdby,";
			// Archived rows carry their stored retrycount, start and end dates.
			sCommandText += " e.updatedby, e.enddate, e.startdate, e.retrycount";
			sCommandText += " from eventarchive e where 1=1";
			if (!IsEmpty(eventId)) {
				sCommandText += " and e.id in (";					
				String sValueList="";
				for (int i =0;i<eventIdList.size(); i++) { 
					sValueList +="?,";
				}
				sValueList = sValueList.substring(0, sValueList.length()-1);
				
				sCommandText +=sValueList +")";
			}
			if (!IsEmpty(accountNo)) {
				sCommandText += " and e.accountno = ?";
			}
			if (!IsEmpty(projectNo)) {
				sCommandText += " and e.projectno = ?";
			}
			
			if (!IsEmpty(startDate)) {
				sCommandText += " and e.createddate >=?"; 
			}
			if (!IsEmpty(endDate)) {
		        sCommandText += " and e.createddate <=?"; 
			}  
			if (!IsEmpty(eventStatusCode)) {
				sCommandText += " and e.statuscode = ?";
			} 
			if (!IsEmpty(eventTypeCode)) {
				sCommandText += " and e.eventtypecode = ?";
			} 
			if (!IsEmpty(userId)) {
			 	sCommandText += " and e.createdby = ?"; 
			} 
			sCommandText += " ) e";
			sCommandText += " inner join status es on es.statuscode=e.statuscode";
			sCommandText += " left outer join eventactive ea on ea.id=e.id";
			sCommandText += " inner join eventtype et on e.eventtypecode =et.eventtypecode";
			sCommandText += " inner join account a on a.accountno=e.accountno";
			sCommandText += " left outer join accountuser mu on mu.id=e.updatedby"; 
			sCommandText += " left outer join project p on p.projectno=e.projectno";
			sCommandText += " inner join accountuser m on m.id=e.createdby";
			sCommandText += " where 1=1";
			if (!IsEmpty(username)) {
				sCommandText += " and m.username = ? ";	
			}
			if (!IsEmpty(inputFile)) {
				sCommandText += " and e.eventargs like ? ";	
			}
			if (!IsEmpty(outputFile)) {
				sCommandText += " and e.eventargs like ? ";	
			}
			int p = 1;
			rsStatement = oConn.prepareStatement(sCommandText);
			if (!IsEmpty(eventId)) {
				
				for (int i = 0; i < eventIdList.size(); i++) {
					rsStatement.setInt(p++, Integer.valueOf(eventIdList.get(i)));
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
			if (!IsEmpty(eventStatusCode)) {
				rsStatement.setInt(p++, Integer.valueOf(eventStatusCode));  
			} 
			if (!IsEmpty(eventTypeCode)) {
				rsStatement.setInt(p++, Integer.valueOf(eventTypeCode)); 
			} 
			if (!IsEmpty(userId)) {
				rsStatement.setInt(p++, Integer.valueOf(userId)); 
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
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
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
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Returns archived events with their status name, for one id or, when eventId is blank, the
	 * whole archive. A non-blank id must parse as an int.
	 */
	public ArrayList<HashMap<String,Object>> getEventArchive(String eventId) throws Exception {
		Class.forName(db.driver).newInstance();

		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select es.statusname, e.* from eventarchive e";
			sCommandText += " left outer join eventtype et on e.eventtypecode = et.eventtypecode";
			sCommandText += " left outer join status es on e.statuscode = es.statuscode";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(eventId)) {
				sCommandText += " and e.id = ?";
			}

			rsStatement = oConn.prepareStatement(sCommandText);
			if (!IsEmpty(eventId)) {
				rsStatement.setInt(1, Integer.valueOf(eventId));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (rsStatement != null) {
				try {
					rsStatement.close();
				} catch (SQLException e) {}
				rsStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Returns live events, optionally for one id and one status code, each with its status name
	 * and type name; both values must parse as ints. startdate and enddate are literal nulls for
	 * live rows.
	 */
	public ArrayList<HashMap<String,Object>> getEvent(String eventId, String statusCode) throws Exception {
		Class.forName(db.driver).newInstance();

		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select es.statusname, et.eventtypename, ";
			sCommandText += " null startdate, null enddate, e.* ";
			sCommandText += " from event e";
			sCommandText += " left outer join eventtype et on e.eventtypecode = et.eventtypecode";
			sCommandText += " left outer join eventactive ea on e.id = ea.id";
			sCommandText += " left outer join status es on e.statuscode = es.statuscode";
			sCommandText += " where 1=1 ";
			if (!IsEmpty(eventId)) {
				sCommandText += " and e.id = ?";
			}
			if (!IsEmpty(statusCode)) {
				sCommandText += " and e.statuscode = ?";
			}

			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(eventId)) {
				rsStatement.setInt(p++, Integer.valueOf(eventId));
			}
			if (!IsEmpty(statusCode)) {
				rsStatement.setInt(p++, Integer.valueOf(statusCode));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (rsStatement != null) {
				try {
					rsStatement.close();
				} catch (SQLException e) {}
				rsStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Reads id, account, project and eventargs of archived events, for one id or for the whole
	 * archive when the id is blank; live events are not searched.
	 */
	public ArrayList<HashMap<String,Object>> getEventFiles(String eventId)
	throws Exception {
		Class.forName(db.driver).newInstance();

		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			sCommandText = "select id, accountno, projectno, eventargs from eventarchive ";
		   	sCommandText += " where 1=1 ";
			if (!IsEmpty(eventId)) {
			   sCommandText += " and id = ?";
		    }

			rsStatement = oConn.prepareStatement(sCommandText);
			
			if (!IsEmpty(eventId)) {
				rsStatement.setInt(1, Integer.valueOf(eventId));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			 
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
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
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}
	
	/**
	 * Returns event type rows filtered by code and by process script id, skipping each filter when
	 * it is blank; both values are bound as strings.
	 */
	public ArrayList<HashMap<String,Object>> getEventType(String eventTypeCode,String processScriptId) throws Exception {
		Class.forName(db.driver).newInstance();
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement oStatement  = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		Connection oConn = null;
	
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = "SELECT * FROM eventtype ";
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(eventTypeCode)) {
				sCommandText += " and eventtypecode = ? ";
			}
			if (!IsEmpty(processScriptId)) {
				sCommandText += " and processscriptid = ? ";
			}
			
			sCommandText = db.prepareQuery(sCommandText);
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			
			if (!IsEmpty(eventTypeCode)) {
				oStatement.setString(p++, eventTypeCode);
			}
			if (!IsEmpty(processScriptId)) {
				oStatement.setString(p++, processScriptId);
			}
			
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i=1;i<=columns;++i) {
					oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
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
			throw e;
		} finally {
			if (oResultSet != null) {
				try {
					oResultSet.close();
				} catch (SQLException e) {}
				oResultSet = null;
			}
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {}
				oConn = null;
			}
		}
	}	

	/**
	 * Returns live events linked to a data id. An empty dataId returns an empty list without
	 * touching the database. A null dataId throws NullPointerException, and a non-numeric one
	 * fails in Integer.valueOf.
	 */
	public ArrayList<HashMap<String,Object>> getEventByDataId(String dataId) throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		if(dataId.length()>0){
			Class.forName(db.driver).newInstance();
			
			ResultSet oResultSet = null;
			PreparedStatement rsStatement = null;
			String sCommandText = "";
			Connection oConn = null;
			try {
				oConn = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				
				sCommandText = "select * from event where dataid=?";
				rsStatement = oConn.prepareStatement(sCommandText);
				int p = 1;
				rsStatement.setInt(p++, Integer.valueOf(dataId));
				oResultSet = rsStatement.executeQuery();
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();
				while (oResultSet.next()) {
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for(int i=1;i<=columns;++i) {
						oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
					}
					alData.add(oRow);
				}
				 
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
				// Unlike the other methods, errors here pass through db.writeError, and the caller
				// receives the exception that writeError returns.
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (oResultSet != null) {
					try {
						oResultSet.close();
					} catch (SQLException e) {}
					oResultSet = null;
				}
				if (rsStatement != null) {
					try {
						rsStatement.close();
					} catch (SQLException e) {}
					rsStatement = null;
				}
				if (oConn != null) {
					try {
						oConn.close();
					} catch (SQLException e) {}
					oConn = null;
				}
			}
		}
		return alData;
	}

	
	/**
	 * True for null or for any object whose toString is only whitespace, so '  ' counts as empty
	 * and ' 0 ' does not. The query methods use it both to decide whether to add a clause and
	 * whether to bind its value.
	 */
	public boolean IsEmpty( Object object ) {
        if (object == null)
            return true;
        if (object.toString().trim().length() == 0)
            return true;
        return false;
    }
	
	/**
	 * Returns 0 for null or blank input, otherwise parses toString as an int. The blank test trims
	 * but the parse does not, so ' 5' throws NumberFormatException while '5' gives 5.
	 */
	public int chkIntObj(Object object ) {
        if (object == null)
            return 0;
        if (object.toString().trim().length() == 0)
            return 0;
        return Integer.parseInt(object.toString());
    }
	
	/**
	 * Maps null and whitespace-only text to null and returns anything else unchanged, surrounding
	 * spaces included; insertEventMonitor passes every bound value through it so blank arguments
	 * are stored as NULL.
	 */
	public String chkParm(String input){
		if (input==null){ 
			return null; 
		}else if (input.trim().equals("")){
			return null;
		}else{
			return input;	
		}
		
	}
	
}
