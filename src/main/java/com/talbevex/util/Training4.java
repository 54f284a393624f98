/*
 * Serves a web application's engine-training and domain-publishing pages with JDBC reads and
 * writes, and builds the XML that describes one engine assembly. Each database method opens its
 * own connection from the db settings (getPassword uses dbliferay), binds values into a
 * PreparedStatement, turns each result row into a column-label-to-value HashMap and closes its
 * resources in finally. updateGroupProcessInfo and publishDomain run several statements in one
 * transaction that commits at the end and rolls back on failure. generateEssemblyXML loads
 * assembly rows through EngineAssembly, files them into two nested LinkedHashMaps and writes the
 * XML sections with the private generate and display helpers. The register methods create a
 * datacatalog row through InsertDataCatalog and then queue an event through EventMonitor with a
 * query-string argument list.
 */
package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.File;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
 * Holds two DB configurations, built in the constructor, as its only instance state besides fixed
 * strings, so each public method stands alone and can be called in any order once the object
 * exists.
 */
public class Training4 {

    /**
     * Lookup key pair handed to the DB constructor for db; the _liferay pair below is handed over
     * in the same way for dbliferay.
     */
    private String lookupKey1 = "ConnectionStrings";
    private String lookupKey2 = "AOV3";
    private String lookupKey1_liferay = "ConnectionStrings";
    private String lookupKey2_liferay = "Liferay";

    /**
     * Main database settings: supplies connectionString, connectionTimeout, driver, prepareQuery
     * and writeError to the methods here.
     */
    private DB db = null;
    /**
     * Second configuration; only getPassword opens its connection from it.
     */
    private DB dbliferay = null;

    /**
     * Builds both configurations from the lookup keys alone; an exception from either DB
     * constructor propagates, so no instance is created.
     */
    public Training4() throws Exception{
        db = new DB(lookupKey1, lookupKey2);
        dbliferay = new DB (lookupKey1_liferay, lookupKey2_liferay);
    }
    
    /**
     * Same as the no-argument constructor, but the servlet context is also passed to both DB
     * constructors.
     */
    public Training4(ServletContext application) throws Exception{
        db = new DB(lookupKey1, lookupKey2, application);
        dbliferay = new DB (lookupKey1_liferay, lookupKey2_liferay, application);
    }

    /**
     * Returns event rows from the event and eventarchive tables, joined to their descriptive
     * tables, newest first. Each argument is a string filter that is skipped when IsEmpty is true.
     * Numeric filters are parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException before the query runs. accountNo "0" also means no account filter.
     * eventIds is a comma list such as "12,15" and must not be null, because it is split before
     * its emptiness is checked. Paging applies only when both row indexes are set.
     */
    public ArrayList<HashMap<String, Object>> getEventQueue(String startDateTimeAdded, String endDateTimeAdded, String statusCode, String accountNo, String projectNo, 
            String userId, String lpCode, String domainCode, String version, String eventIds, String processType, String assemblyId, String startRowIndex, String endRowIndex) throws Exception {
        ResultSet rst = null;
        String sql = "";
        PreparedStatement stmt = null;
        Connection con = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            // Splits the id list once; each id later gets its own placeholder and its own setInt
            // call, so "12,15" gives two ids and "in (?,?)". Spaces are not trimmed, so "12, 15"
            // fails in Integer.valueOf on " 15".
            List<String> idList = new ArrayList<>(Arrays.asList(eventIds.split(",")));

            // The statement is one outer select over a union of two halves. The first half covers
            // event types with processtype 2 or 3, joined through engineassembly; the second
            // covers processtype 1, joined through datacatalog and subdomainversion. Each half
            // itself unions live event rows with eventarchive rows, so the same filter clauses are
            // written four times and bound four times.
            sql += "select * from ( ";
            sql += "select * from (( ";
            sql += "select distinct ";
            sql += " e.id eventid, e.*, js.statusname, ps.scriptname,et.processtype";
            sql += ", e.createdby useradded , au.username";
            sql += ", a.shortname accountname, p.foldername projectname ";
            sql += ", d.languagepaircode,concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
            sql += ", d.domaincode,d.domainname, d.domainname2 ";
            // datatype '1' tags rows from this first half so that callers can tell them from the
            // '2' rows of the second half.
            sql += ", ea.versionno, '1' datatype ";
            sql += " from ";
            sql += " (";
            // Live events have no start or end date here, so null columns keep this select's
            // column list the same length as the archive select it is unioned with.
            sql += " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, null startdate, null enddate, e.updateddate, e.updatedby ";
            sql += " from event e ";
            sql += " where 1=1 ";

            // Builds one placeholder per id: for three ids the loop makes "?,?,?," and the
            // substring drops the trailing comma. The order of these if-blocks must match the
            // binding passes after prepareStatement, since placeholders are positional.
            if (!IsEmpty(eventIds)) {
                sql += " and e.id in (";
                String sValueList = "";
                for (int i = 0; i < idList.size(); i++) {
                    sValueList += "?,";
                }
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sql += sValueList + ")";
            }
            // Each single-value filter adds exactly one placeholder only when its value is set;
            // with projectNo "5" and statusCode empty, only " and e.projectno=?" is added here.
            if (!IsEmpty(projectNo)) {
                sql += " and e.projectno=?";
            }
            if (!IsEmpty(statusCode)) {
                sql += " and e.statuscode=?";
            }
            if (!IsEmpty(userId)) {
                sql += " and e.createdby=?";
            }
            if (!IsEmpty(assemblyId)) {
                sql += " and e.dataid=?";
            }
            // Both date bounds are inclusive on createddate. They are bound as strings, so their
            // text must be in a format the database can compare with that column.
            if (!IsEmpty(startDateTimeAdded)) {
                sql += " and e.createddate >= ?";
            }
            if (!IsEmpty(endDateTimeAdded)) {
                sql += " and e.createddate <= ?";
            }

            // The account clause is skipped for "0" as well as for an empty value, and the binding
            // passes test the same condition so the placeholder count stays equal.
            if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
                sql += " and e.accountno=?";
            }

            // union without ALL removes rows that are identical across the event and eventarchive
            // selects.
            sql += ")";
            sql += " union ";
            sql += " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, e.startdate, e.enddate, e.updateddate, e.updatedby ";
            sql += " from eventarchive e";
            sql += " where 1=1 ";

            // The archive select repeats the same clauses in the same order; changing one filter
            // means changing all four copies and all four binding passes together.
            if (!IsEmpty(eventIds)) {
                sql += " and id in (";
                String sValueList = "";
                for (int i = 0; i < idList.size(); i++) {
                    sValueList += "?,";
                }
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sql += sValueList + ")";
            }
            if (!IsEmpty(projectNo)) {
                sql += " and e.projectno=?";
            }
            if (!IsEmpty(statusCode)) {
                sql += " and e.statuscode=?";
            }
            if (!IsEmpty(userId)) {
                sql += " and e.createdby=?";
            }
            if (!IsEmpty(assemblyId)) {
                sql += " and e.dataid=?";
            }
            if (!IsEmpty(startDateTimeAdded)) {
                sql += " and e.createddate >= ?";
            }
            if (!IsEmpty(endDateTimeAdded)) {
                sql += " and e.createddate <= ?";
            }

            if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
                sql += " and accountno=?";
            }

            sql += ")";
            sql += " ) as e  ";
            // Restricts the first half to processtype 2 or 3. The inner joins drop events whose
            // type, script, assembly, status, user or account row is missing, while project,
            // domain and language data are optional through the left joins.
            sql += "inner join eventtype et on e.eventtypecode = et.eventtypecode and et.processtype in (2,3) ";
            sql += "inner join processscript ps on et.processscriptid = ps.id ";
            // In this half e.dataid is matched against an engine assembly id.
            sql += "inner join engineassembly ea on e.dataid = ea.id ";
            sql += "inner join status js on e.statuscode = js.statuscode ";
            sql += "inner join accountuser au on e.createdby = au.id ";
            sql += "inner join account a on e.accountno = a.accountno ";
            sql += "left outer join project p on e.projectno = p.projectno ";
            sql += "left outer join domain d on ea.domaincode=d.domaincode ";
            sql += "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
            sql += "left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
            sql += "left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
            sql += "))" + " as e ";

            sql += " union ";

            // Second half: the same filters, but rows are tagged '2' and take versionno from
            // subdomainversion instead of engineassembly.
            sql += "select * from (( ";
            sql += "select distinct ";
            sql += " e.id eventid, e.*, js.statusname, ps.scriptname,et.processtype";
            sql += ", e.createdby useradded , au.username";
            sql += ", a.shortname accountname, p.foldername projectname ";
            sql += ", d.languagepaircode,concat(l1.languageabbreviation, ifnull(d.sourcelanguagevariant, ''), '-', l2.languageabbreviation, ifnull(d.targetlanguagevariant, '')) languagepairname ";
            sql += ", d.domaincode,d.domainname, d.domainname2 ";
            sql += ", sdv.versionno , '2' datatype ";
            sql += " from ";
            sql += " (";
            // Again null start and end dates in the live-event branch, matching the archive
            // columns.
            sql += " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, null startdate, null enddate, e.updateddate, e.updatedby ";
            sql += " from event e";
            sql += " where 1=1 ";

            if (!IsEmpty(eventIds)) {
                sql += " and id in (";
                String sValueList = "";
                for (int i = 0; i < idList.size(); i++) {
                    sValueList += "?,";
                }
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sql += sValueList + ")";
            }
            if (!IsEmpty(projectNo)) {
                sql += " and e.projectno=?";
            }
            if (!IsEmpty(statusCode)) {
                sql += " and e.statuscode=?";
            }
            if (!IsEmpty(userId)) {
                sql += " and e.createdby=?";
            }
            if (!IsEmpty(assemblyId)) {
                sql += " and e.dataid=?";
            }
            if (!IsEmpty(startDateTimeAdded)) {
                sql += " and e.createddate >= ?";
            }
            if (!IsEmpty(endDateTimeAdded)) {
                sql += " and e.createddate <= ?";
            }

            if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
                sql += " and e.accountno=?";
            }

            sql += ")";
            sql += " union ";
            sql += " (select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, e.createddate, e.createdby, e.assigneddate, e.startdate, e.enddate, e.updateddate, e.updatedby ";
            sql += " from eventarchive e ";
            sql += " where 1=1 ";

            if (!IsEmpty(eventIds)) {
                sql += " and e.id in (";
                String sValueList = "";
                for (int i = 0; i < idList.size(); i++) {
                    sValueList += "?,";
                }
                sValueList = sValueList.substring(0, sValueList.length() - 1);
                sql += sValueList + ")";
            }
            if (!IsEmpty(projectNo)) {
                sql += " and e.projectno=?";
            }
            if (!IsEmpty(statusCode)) {
                sql += " and e.statuscode=?";
            }
            if (!IsEmpty(userId)) {
                sql += " and e.createdby=?";
            }
            if (!IsEmpty(assemblyId)) {
                sql += " and e.dataid=?";
            }
            if (!IsEmpty(startDateTimeAdded)) {
                sql += " and e.createddate >= ?";
            }
            if (!IsEmpty(endDateTimeAdded)) {
                sql += " and e.createddate <= ?";
            }

            if (!IsEmpty(accountNo) && !accountNo.equals("0")) {
                sql += " and e.accountno=?";
            }

            sql += ")";
            sql += " ) as e  ";
            // processtype=1 does not overlap the 2 and 3 of the first half, so an event type falls
            // into only one half.
            sql += "inner join eventtype et on e.eventtypecode = et.eventtypecode and et.processtype=1 ";
            sql += "inner join processscript ps on et.processscriptid = ps.id ";
            // SUBSTRING_INDEX keeps the text before the first comma of dataid, so an event whose
            // dataid is "15,16" joins to datacatalog row 15.
            sql += "inner join datacatalog dc on dc.id = SUBSTRING_INDEX(e.dataid,',',1) ";
            sql += "inner join subdomainversiondatacatalog sdvd on dc.id = sdvd.datacatalogid ";
            sql += "inner join subdomainversion sdv on sdv.id = sdvd.subdomainversionid ";
            sql += "inner join status js on e.statuscode = js.statuscode ";
            sql += "inner join accountuser au on e.createdby = au.id ";
            sql += "inner join account a on e.accountno = a.accountno ";
            sql += "left outer join project p on e.projectno = p.projectno ";
            // In this half the domain comes from the subdomain version rather than from an engine
            // assembly.
            sql += "left outer join domain d on sdv.domaincode=d.domaincode ";
            sql += "left outer join languagepair lp on d.languagepaircode=lp.languagepaircode ";
            sql += "left outer join language l1 on lp.sourcelanguagecode=l1.languagecode ";
            sql += "left outer join language l2 on lp.targetlanguagecode=l2.languagecode ";
            sql += "))" + " as e ";

            // The outer filters apply to the combined rows of both halves, using column names that
            // both halves expose.
            sql += ") as e where 1=1 ";
            
            if (!IsEmpty(processType)) {
                sql += " and processtype=?";
            }
            
            if (!IsEmpty(lpCode)) {
                sql += " and languagepaircode=?";
            }
            if (!IsEmpty(domainCode)) {
                sql += " and domaincode=?";
            }
            if (!IsEmpty(version)) {
                sql += " and versionno=?";
            }
            // Orders by creation date and then id, both descending, so rows with the same date
            // still come in a fixed order from page to page.
            sql += " order by e.createddate desc, e.id desc ";
            // In MySQL's limit syntax the first value is an offset and the second a row count, so
            // startRowIndex 20 with endRowIndex 10 returns rows 21 to 30 of the ordered set.
            if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {
                sql += " limit ?, ?"; // allow for paging
            }
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);

            //set value into SQL parameters
            int p = 1; // used to increment SQL parameter index
            // First of four identical binding passes, one for each filtered select, in the exact
            // order the clauses were appended: ids, project, status, user, assembly, start date,
            // end date, account.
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

            // Second pass, for the eventarchive select of the first half.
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

            // Third pass, for the live-event select of the second half.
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

            // Fourth pass, for the eventarchive select of the second half.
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
            
            // The outer filters bind last, in the order they were appended after the union.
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
            // Offset and then row count for the limit clause.
            if (!IsEmpty(startRowIndex)) {
                stmt.setInt(p++, Integer.valueOf(startRowIndex));
            }
            if (!IsEmpty(endRowIndex)) {
                stmt.setInt(p++, Integer.valueOf(endRowIndex));
            }
            rst = stmt.executeQuery();

            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            // Column labels are lower-cased as map keys, so callers read keys such as "eventid" or
            // "languagepairname" whatever casing the driver reports.
            int columns = oMeta.getColumnCount();

            // Each row becomes a new map; no matching rows gives an empty list, not null.
            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), rst.getObject(i));
                }
                alData.add(oRow);
            }

            // Return the array list
            return alData;

        } catch (Exception ex) {
            // Rethrows the exception unchanged; the finally block still closes the result set, the
            // statement and the connection, in that order.
            throw ex;
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Counts matching rows by running getEventQueue with empty paging arguments, so every matching
     * row is fetched and turned into a map only to take the list size.
     */
    public int getEventQueueTotal(String startDateTimeAdded, String endDateTimeAdded, String statusCode, String accountNo, String projectNo, String userId, String lpCode, String domainCode, String version, String eventIds, String processType, String assemblyId) throws Exception {
        ArrayList<HashMap<String, Object>> jobs = getEventQueue(startDateTimeAdded, endDateTimeAdded, statusCode, accountNo, projectNo, userId, lpCode, domainCode, version, eventIds, processType, assemblyId, "", "");
        return jobs.size();
    }
    
    /**
     * Sets the priority of one row in the event table; eventarchive rows are not touched. Both
     * arguments must parse as integers.
     */
    public void updatePriorityNo(String evenid, String priority) throws Exception {
        // Loading and instantiating the class named by db.driver registers that JDBC driver with
        // DriverManager before getConnection looks for one.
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
            // When no row has that id the update changes nothing and no exception is thrown.
            stmt.executeUpdate();
        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Sets the filename column of one datacatalog row; datacatalogid must parse as an integer,
     * while filename is bound as text.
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
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Returns every enginepublication row for one engine assembly, keyed by column labels as the
     * driver reports them, not lower-cased.
     */
    public ArrayList<HashMap<String, Object>> getEnginePublication(String engineassemblyid) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "select *  from enginepublication  where engineassemblyid=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Integer.valueOf(engineassemblyid));
            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Returns the domain rows with the given code; an empty list means there is no such domain.
     */
    public ArrayList<HashMap<String, Object>> getDomain(String domaincode) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "select *  from domain  where domaincode=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Integer.valueOf(domaincode));
            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Writes data preparation and training status for groups of one engine assembly in a single
     * transaction. Each key of hashInfo is "type|groupid", such as "phrasetable|G7", and its inner
     * table supplies datapreparationstart, datapreparationend, datapreparationstatus,
     * trainingstart, trainingend and trainingstatus. The two job ids and the user apply to every
     * group.
     */
    public void updateGroupProcessInfo(String engineEssemblyId, Hashtable<String, Hashtable<String, String>> hashInfo, String datapreparationjobid, String trainingjobid, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rst = null;
        boolean error = false;

        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            // With auto-commit off, all group updates are committed together at the end or rolled
            // back together in finally.
            con.setAutoCommit(false);

            // updating datagroup
            String sql = "";
            // Keys are handled in the order of the Hashtable's key set, which Hashtable does not
            // define.
            List<String> keys = new ArrayList<String>(hashInfo.keySet());

            for (String key : keys) {
                // Splits on a literal pipe, which the character class keeps from meaning regex
                // alternation: "languagemodel|G2" gives type "languagemodel" and group "G2". A key
                // without a pipe throws ArrayIndexOutOfBoundsException, which rolls the whole
                // transaction back.
                String assemblyType = key.split("[|]")[0];
                String groupId = key.split("[|]")[1];

                // Only phrasetable and languagemodel keys write anything; other types are skipped
                // without error. The two branches differ only in the prefix of the status columns.
                if (assemblyType.equals("phrasetable")) {

                    sql = "update engineassemblydatagroups set phrasetabledatapreparationstartdate=?,phrasetabledatapreparationenddate=?,phrasetabledatapreparationstatus=?,phrasetabledatapreparationjobid=?,";
                    sql += " phrasetabletrainingstartdate=?,phrasetabletrainingenddate=?,phrasetabletrainingstatus=?,phrasetabletrainingjobid=?,";
                    // Both the created and the updated columns are set to now() and to userId on
                    // every call.
                    sql += " createddate=now(),createdby=?,updateddate=now(),updatedby=? where engineassemblyid=? and groupid=?";
                    sql = db.prepareQuery(sql);
                    stmt = con.prepareStatement(sql);
                    Hashtable<String, String> hashDetail = hashInfo.get(key);
                    // A detail key that is missing from the inner table yields null from
                    // Hashtable.get, and that null is passed straight to setString.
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
                    sql = "update engineassemblydatagroups set languagemodeldatapreparationstartdate=?,languagemodeldatapreparationenddate=?,languagemodeldatapreparationstatus=?,languagemodeldatapreparationjobid=?,";
                    sql += " languagemodeltrainingstartdate=?,languagemodeltrainingenddate=?,languagemodeltrainingstatus=?,languagemodeltrainingjobid=?,";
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
            // db.writeError may return a different exception to throw; if writeError itself fails,
            // the original exception is kept and rethrown.
            Exception e1 = e;
            try {
                e1 = db.writeError(e1);
            } catch (Exception ex) {
                // keep the original exception if logging fails
            }
            error = true;
            throw e1;
        } finally {
            // Rollback runs only when the catch block has flagged an error, and it runs before the
            // connection is closed.
            if (error && con != null) {
                con.rollback();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Marks a subdomain version as released and, for version "1" only, also updates the domain row
     * and links the domain to the account, all in one transaction. The capitalization values apply
     * only when bInsertCapitalize is true and the matching code or version is non-empty.
     * accountNo, userId, domainCode and domainVersion must parse as integers.
     */
    public void publishDomain(String domainCode, String domainVersion, boolean bInsertCapitalize, String capitalizeCode, String capitalizeName
            , String capitalizeVersion, String locationsiteTx, String locationsiteCap, String accountNo, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rst = null;
        boolean error = false;

        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            con.setAutoCommit(false);

            String sql = "";
            int p = 1;
            
            // updating subdomainversion
            sql = "update subdomainversion set subdomainversionstatuscode=6,fileprocessstatus=null,fileprocesslastaction=null,";
            // The optional capitalizeversionno placeholder comes first, so every later index
            // shifts by one when it is present: with it, userId binds at 2 and 3; without it, at 1
            // and 2. That is why p restarts at 1 before binding.
            if (bInsertCapitalize && !IsEmpty(capitalizeVersion)) {
                sql += " capitalizeversionno=?, ";
            }
            sql += " releasedate=now(),lastchangedate=now(),";
            sql += " createddate=now(),createdby=?,updateddate=now(),updatedby=?";
            sql += " where domaincode=? and versionno=?";
            
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            p = 1;
            if(bInsertCapitalize && !IsEmpty(capitalizeVersion))
                stmt.setInt(p++, Integer.valueOf(capitalizeVersion));
            stmt.setInt(p++, Integer.valueOf(userId));
            stmt.setInt(p++, Integer.valueOf(userId));
            stmt.setInt(p++, Integer.valueOf(domainCode));
            stmt.setInt(p++, Integer.valueOf(domainVersion));
            stmt.executeUpdate();
            
             //***if first version, update domain table and add accountdomain
            if(domainVersion.equals("1"))
            {
                // Reads locationsite and languagepaircode from the domain row by comparing column
                // labels case-insensitively; if several rows match, the last row's values win, and
                // a null column becomes an empty string.
                String locationSiteTxExist="";
                String languagePairCode="";
                sql = "select * from domain where domaincode=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setInt(1, Integer.valueOf(domainCode));
                rst = stmt.executeQuery();
                ResultSetMetaData oMeta = rst.getMetaData();
                int columns = oMeta.getColumnCount();

                while (rst.next()) {
                    for (int i = 1; i <= columns; i++) {
                        if(oMeta.getColumnLabel(i).toLowerCase().equals("locationsite"))
                            locationSiteTxExist = rst.getObject(i)==null?"":rst.getObject(i).toString();
                        if(oMeta.getColumnLabel(i).toLowerCase().equals("languagepaircode"))
                            languagePairCode = rst.getObject(i)==null?"":rst.getObject(i).toString();
                    }
                }
                // start update domain                
                sql = "update domain set versionno=?,locationsite=?,disabled=0,";
                // Same shifting-index rule as above: the optional capitalizecode placeholder sits
                // after versionno and locationsite, moving userId and domainCode one place along.
                if (bInsertCapitalize && !IsEmpty(capitalizeCode)) 
                    sql += " capitalizecode=?,";
                sql += " createddate=now(),createdby=?,updateddate=now(),updatedby=?";
                sql += " where domaincode=?";

                 sql = db.prepareQuery(sql);
                 stmt = con.prepareStatement(sql);
                 p = 1;
                 stmt.setInt(p++, Integer.valueOf(domainVersion));  
                 
                // Merges locationsiteTx into the stored comma list without repeating it: stored
                // "s1,s2" with "s3" becomes "s1,s2,s3", while "s2" leaves it unchanged. An empty
                // stored value is simply replaced by locationsiteTx.
                if(locationSiteTxExist.length()!=0)
                {
                    String[] arList = locationSiteTxExist.split(",");
                    boolean bFound = false;
                    for (String val : arList) 
                    {
                       if(val.equals(locationsiteTx))
                       {
                           bFound=true;
                           break;
                       }
                    }
                    if(!bFound)
                        locationSiteTxExist += ","+ locationsiteTx;
                }
                else
                    locationSiteTxExist = locationsiteTx;
                stmt.setString(p++, locationSiteTxExist);
                if (bInsertCapitalize && !IsEmpty(capitalizeCode)) {
                    stmt.setInt(p++, Integer.valueOf(capitalizeCode));
                }
                stmt.setInt(p++, Integer.valueOf(userId));
                stmt.setInt(p++, Integer.valueOf(userId));
                stmt.setInt(p++, Integer.valueOf(domainCode));                
                stmt.executeUpdate();
                
                //adding records in  accountdomain
                sql = "insert into accountdomain (accountno, languagepaircode, domaincode,createddate,createdby,updateddate,updatedby) ";
                sql += " VALUES (?,?,?,now(),?,now(),?)";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);

                // languagePairCode comes from the domain read above; if the domain row was absent
                // or its code null, the empty string fails Integer.valueOf and the transaction
                // rolls back, undoing the subdomainversion update as well.
                stmt.setInt(1, Integer.valueOf(accountNo));
                stmt.setInt(2, Integer.valueOf(languagePairCode));
                stmt.setInt(3, Integer.valueOf(domainCode));
                stmt.setInt(4, Integer.valueOf(userId));
                stmt.setInt(5, Integer.valueOf(userId));              
                stmt.executeUpdate();
            }
                        
            // Commits the subdomainversion change, together with the domain update and the
            // accountdomain insert when the version is "1".
            con.commit();
        } catch (Exception e) {
            Exception e1 = e;
            try {
                e1 = db.writeError(e1);
            } catch (Exception ex) {
                // keep the original exception if logging fails
            }
            error = true;
            throw e1;
        } finally {
            if (error && con != null) {
               con.rollback();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * True for null or for a value whose toString is blank after trim, such as "  ". "0" counts as
     * non-empty, which is why the account filters test for "0" on their own.
     */
    public boolean IsEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object.toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the domain belongs to a top-level domain whose name ends in "Test", as the
     * LIKE pattern requires; true as soon as one joined row exists.
     */
    public boolean isTestDomain(String domainCode) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        boolean bFound=false;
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
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
                bFound=true;
            }
            return bFound;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }    

    /**
     * Returns the topleveldomain rows with the given id, with column labels as the driver reports
     * them.
     */
    public ArrayList<HashMap<String, Object>>  getDefaultToplevelDomain(String topleveldomainid) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "SELECT *  FROM topleveldomain td ";
            sql += " where  td.id=?";
 
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Integer.valueOf(topleveldomainid));
              
            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Lists the account's projects on a domain together with the creator of the given domain
     * version. The creator id is exposed under the label "id", and a missing accountuser row
     * leaves username null because of the left join. The inner join to domaincustomizationguidance
     * drops domains without a guidance row.
     */
    public ArrayList<HashMap<String, Object>>  getProject(String accountno,String domaincode,String domainversion ) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql="SELECT username,projectno,sdv.createdby id,dcg.email,shortname,foldername  FROM project p ";            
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
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    } 
    
    /**
     * Finds files of the 'TS-TUNINGDATA' data group of the engine assembly for a domain and
     * version. Because of the left joins, a group without files still returns a row, with null
     * fileid, filepath and filename.
     */
    public ArrayList<HashMap<String, Object>>  getTUTSFile(String domaincode,String domainversion ) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql=" select ed.id ,ed.groupid, d.id fileid,d.filepath,d.filename from engineassembly e ";   
            sql += " inner join subdomainversion sdv on sdv.domaincode = e.domaincode  ";           
            sql += " inner join engineassemblydatagroups ed on ed.engineassemblyid = e.id ";
            sql += " left outer join datagroupfilejoin df on df.datagroupid = ed.id  ";
            sql += " left outer join datacatalog d on d.id = df.fileid  ";
            sql += " where e.domaincode=? and e.versionno=?  and ed.groupid='TS-TUNINGDATA' ";
 
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Integer.valueOf(domaincode));
            stmt.setInt(2, Integer.valueOf(domainversion));
           
            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    } 

    /**
     * Looks up a user by screenName through the dbliferay connection and returns the password_
     * column of the last matching row, or "" when none match. Errors go through db.writeError, and
     * the exception it returns is the one thrown.
     */
    public String getPassword(String userName) throws Exception 
    {
        PreparedStatement stmt = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        String sql = "";
        Connection con = null;
        ResultSet rst = null;
        try {
            con = DriverManager.getConnection(dbliferay.connectionString);
            DriverManager.setLoginTimeout(dbliferay.connectionTimeout);
            sql = " SELECT * FROM user_ u where screenName=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, userName);

            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));                   
                }
                
                alData.add(oRow);
            }
            
            if (alData.size() != 0)
            {
                String password="";
                for (int i = 0; i < alData.size(); i++) {
                    HashMap<String, Object> oRow = alData.get(i);
                    password = oRow.get("password_").toString();                    
                }
                return password;
            }
            else
                return "";
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Lists enabled, non-temporary domains whose non-temporary top-level domain matches the
     * account, both languages and the default flag; bTestDomain further limits the result to
     * top-level names ending in "Test". The languages bind as strings, the account and the flag as
     * integers.
     */
    public ArrayList<HashMap<String, Object>>  getActiveDomainByAccountNoAndLP(String foundationAccountNo,String sourceLanguage,String targetLanguage,String defaultToplevelDomain, boolean bTestDomain) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "SELECT *  FROM domain dc ";
            sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
            sql += " where  dc.disabled=0 and td.tempflag=0 and dc.tempflag=0 and td.accountno = ? and td.sourcelanguage = ? and td.targetlanguage = ? and td.defaulttopleveldomain=?";
            if (bTestDomain)
                 sql += " and td.topleveldomainname like '%Test'";
                
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, Integer.valueOf(foundationAccountNo));
            stmt.setString(2, sourceLanguage);
            stmt.setString(3, targetLanguage);
            stmt.setInt(4, Integer.valueOf(defaultToplevelDomain));
               
            rst = stmt.executeQuery();
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }            
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Returns the domain's version number as text: "1" when the column is null, through ifnull, or
     * "" when no domain row matches. Only the first row is read, and the code is bound as a
     * string.
     */
    public String getDomainVersionNo(String domaincode) throws Exception {
        String versioNo = "";
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;
        // The connection is opened before the try, so a connection failure propagates without
        // passing through writeError.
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
            if (oResultSet != null) {
                oResultSet.close();
            }
            if (oConn != null) {
                oConn.close();
            }
            if (rsStatement != null) {
                rsStatement.close();
            }
        }
        return versioNo;
    }
    
    /**
     * Returns the given domain version row joined with its domain, top-level domain, type and
     * status, but only when the domain is enabled and the version's status code is 7.
     */
    public ArrayList<HashMap<String, Object>>  getPreviousReleasedDomain(String sDomainCode,String sPreviousVersion) throws Exception 
    {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;

        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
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
            // Read the column names and values for each row.
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }            
            // Return the array list
            return alData;

        } catch (Exception e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    
    /**
     * Updates the status of one enginepublication row; a null or empty id skips the update without
     * error, though a connection is still opened and closed.
     */
    public void updateEnginePublicationStatus(String id, String status) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {

            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";

            if (id != null && id.length() > 0) {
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
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }    
    
    /**
     * Builds the XML document for one engine assembly. With no assembly rows the result is just
     * "<xml></xml>". Otherwise the first row supplies header, training, properties and advanced
     * settings, while every row, one per data file, is filed twice: by group type and group id for
     * the datagroups section, and by assembly type and sequence for the inner assembly section.
     * Both maps are LinkedHashMaps, so output follows row order except where sequences are sorted.
     */
    public String generateEssemblyXML(String assemblyId, Common oCommon) throws Exception
    {
        StringBuilder xml = new StringBuilder();
        
        try
        {
            EngineAssembly oAssembly = new EngineAssembly();
            // Each row carries one file of one data group together with the assembly's own
            // columns; only row 0 is used for the assembly-level values.
            ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(assemblyId);
        
            xml.append("<xml>");

            // Without assembly rows no header, properties or groups are written.
            if (assemblyList != null && assemblyList.size() > 0) {
                 xml.append(this.generateHeaderEssemblyXML(assemblyList.get(0)));
                   
                 xml.append(this.generateTrainingEssemblyXML(oCommon));
                  
                 xml.append(this.generateReleaseHistoryEssemblyXML());

                 // The element opened here is closed after the advanced settings; a second
                 // assembly element, opened before the assembly types, is closed just before them.
                 xml.append("<assembly>");

                 // generatePropertiesEssemblyXML fills this reference with an enabled flag per
                 // assembly type, which getAssemblyType then uses to ignore disabled types.
                 AtomicReference<Hashtable<String, Boolean>> hashProp = new AtomicReference<>();
                 xml.append(this.generatePropertiesEssemblyXML(assemblyList.get(0), hashProp));

                 // Read from row 0 and used only in the truecaser closing block, where each
                 // decides whether a sourcepath or targetpath element is written.
                 String trueCaseSource = this.getHashMapValue(assemblyList.get(0), "truecasesource");
                 String trueCaseTarget = this.getHashMapValue(assemblyList.get(0), "truecasetarget");

                 // Nesting is group type, then group id, then file id, then the row:
                 // hashGroupType["1"]["G7"]["305"] is the row for file 305 in bilingual group G7.
                 // hashAssemblyType has the same shape, with assembly type and padded sequence in
                 // place of group type and group id. hashGroup and hashFile are reused as cursors
                 // into these maps.
                 LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>> hashGroupType = new LinkedHashMap<>();
                 LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>>> hashAssemblyType = new LinkedHashMap<>();
                 LinkedHashMap<String, LinkedHashMap<String, HashMap<String, Object>>> hashGroup = new LinkedHashMap<>();
                 LinkedHashMap<String, HashMap<String, Object>> hashFile = new LinkedHashMap<>();

                 for (int i = 0; i < assemblyList.size(); i++) {
                   
                     // grouptype and datagroupid identify the group inside the assembly config
                     // XML, filename drives the tuning/test split, and the row itself is stored
                     // unchanged in the maps.
                     String grouptype = this.getHashMapValue(assemblyList.get(i), "grouptype");
                     String datagroupid = this.getHashMapValue(assemblyList.get(i), "datagroupid");
                     String assemblyconfigxml = this.getHashMapValue(assemblyList.get(i), "assemblyconfigxml");
                     String filename = this.getHashMapValue(assemblyList.get(i), "filename");
                     // Returns entries such as "phrasetable,00002"; a file in no enabled assembly
                     // type still yields one empty entry, so the loop below runs once and files it
                     // only under its group type.
                     String[] assemblyGroupList = this.getAssemblyType(assemblyconfigxml, grouptype, datagroupid, hashProp.get());

                     for (int k = 0; k < assemblyGroupList.length; k++) 
                     {
                         String assemblyGroup = assemblyGroupList[k];

                         String assemblytype = "";
                         String groupSeq = "";
                         // An entry without a comma leaves assemblytype empty, so the file enters
                         // only the datagroups map.
                         if (assemblyGroup.length() > 0 && assemblyGroup.contains(",")) 
                         {
                             assemblytype = assemblyGroup.split(",")[0];
                            // A combined tuning-and-test entry is narrowed by the lower-cased file
                            // name: "x.tuningset.txt" becomes tuningset and "x.testset.txt"
                            // becomes testset. Any other name keeps tuningandtestset, which has no
                            // output branch below and so yields an empty element.
                            if (assemblytype.equals("tuningandtestset") && filename.toLowerCase().contains(".tuningset.")) 
                                assemblytype = "tuningset";
                             else
                                if (assemblytype.equals("tuningandtestset") && filename.toLowerCase().contains(".testset."))
                                    assemblytype = "testset";                             
                             groupSeq = assemblyGroup.split(",")[1];
                         }

                         // groupid keys the datagroups level and fileid the file level; rows
                         // without a file share the empty fileid key inside their group.
                         String groupid=this.getHashMapValue(assemblyList.get(i), "groupid");
                         String fileid=this.getHashMapValue(assemblyList.get(i), "fileid");

                         // Creates the group-type and group-id levels on first sight and otherwise
                         // adds to them; a repeated file id in the same group replaces the earlier
                         // row but keeps its first position, as LinkedHashMap does on
                         // re-insertion.
                         if (!hashGroupType.containsKey(grouptype)) 
                         {
                             hashFile = new LinkedHashMap<>();
                             hashFile.put(fileid, assemblyList.get(i));
                             hashGroup = new LinkedHashMap<>();
                             hashGroup.put(groupid, hashFile);
                             hashGroupType.put(grouptype, hashGroup);
                         } 
                         else 
                         {
                             // Adding to the maps fetched here is enough, because hashGroup and
                             // hashFile point at the maps stored inside hashGroupType.
                             hashGroup = hashGroupType.get(grouptype);
                             if (!hashGroup.containsKey(groupid)) 
                             {
                                 hashFile = new LinkedHashMap<>();
                                 hashFile.put(fileid, assemblyList.get(i));
                                 hashGroup.put(groupid, hashFile);
                             } 
                             else 
                             {
                                 hashFile = hashGroup.get(groupid);
                                 hashFile.put(fileid, assemblyList.get(i));
                             }
                         }

                         // The same file can appear under several assembly types, since each
                         // enabled type whose config lists the group gives its own entry.
                         if (assemblytype.length() > 0) {
                             // The same three-level insert keyed by assembly type and padded
                             // sequence, so all files of one group under one type share a sequence
                             // key.
                             if (!hashAssemblyType.containsKey(assemblytype)) {
                                 hashFile = new LinkedHashMap<>();
                                 hashFile.put(fileid, assemblyList.get(i));
                                 hashGroup = new LinkedHashMap<>();
                                 hashGroup.put(groupSeq, hashFile);
                                 hashAssemblyType.put(assemblytype, hashGroup);
                             } 
                             else 
                             {
                                 hashGroup = hashAssemblyType.get(assemblytype);
                                 if (!hashGroup.containsKey(groupSeq)) 
                                 {
                                     hashFile = new LinkedHashMap<>();
                                     hashFile.put(fileid, assemblyList.get(i));
                                     hashGroup.put(groupSeq, hashFile);
                                 } else 
                                 {   hashFile = hashGroup.get(groupSeq);
                                     hashFile.put(fileid, assemblyList.get(i));
                                 }
                             }
                         }
                     } 

                 }

                 // Datagroups section: for each group type an opening tag such as <bilingual>,
                 // then one datagroup per group id with its files, then the closing tag. A group
                 // type code outside 1 to 4 is written as the bare code by getGroupTypeDisplay.
                 xml.append("<datagroups>");

                 List<String> groupTypeKeys = new ArrayList<>(hashGroupType.keySet());

                 for (String groupType : groupTypeKeys) 
                 {
                     xml.append(this.getGroupTypeDisplay(groupType, true, true));

                     hashGroup = hashGroupType.get(groupType);
                     List<String> groupIdKeys = new ArrayList<>(hashGroup.keySet());

                     // bAppendGroup makes the datagroup opening tag appear once per group, written
                     // just before that group's first file.
                     for (String groupId : groupIdKeys) 
                     {
                         boolean bAppendGroup = false;

                         hashFile = hashGroup.get(groupId);
                         List<String> fileKeys = new ArrayList<>(hashFile.keySet());

                         for (String fileId : fileKeys) 
                         {
                             HashMap<String, Object> file = hashFile.get(fileId);

                             // The group's attributes are taken from its first file row.
                             if (!bAppendGroup) 
                             {
                                 xml.append("<datagroup id=\"" + this.escapeXML(groupId) + "\" " +
                                             "refid=\"" + this.getHashMapValue(file, "datagroupid") + "\" " +
                                             "grouptype=\"" + getGroupTypeDisplay(groupType, false, false) + "\" " +
                                             "name=\"" + this.escapeXML(this.getHashMapValue(file, "groupname")) + "\" " +
                                             "description=\"" + this.escapeXML(this.getHashMapValue(file, "groupdescription")) + "\" " +
                                             "foundation=\"" + this.escapeXML(this.getHashMapValue(file, "foundation")) + "\" " +
                                             "owningaccount=\"" + this.escapeXML(this.getHashMapValue(file, "fileaccountno")) + "\" " +
                                             "lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "groupupdateddate")) + "\">");

                                 xml.append("<groupfiles>");

                                 bAppendGroup = true;
                             }

                             // java.io.File joins the stored folder and file name with the
                             // platform separator, so "00042/DataCatalog" and "a.txt" give
                             // "00042/DataCatalog/a.txt" on Unix-like systems.
                             String filepath = new File(getHashMapValue(file, "filepath"), this.getHashMapValue(file, "filename")).getPath();
                             String fileid = this.getHashMapValue(file, "fileid");

                             // Rows from the left joins may lack a file and so have an empty
                             // fileid; such a row still opens its group but adds no file element,
                             // so a group without files gets an empty groupfiles list.
                             if (fileid.length() > 0) 
                             {
                                 String filetype = this.getHashMapValue(file, "datacatalogfiletypecode");
                                 // The display file type depends on group type, numeric type code
                                 // and file name; an unmatched combination yields an empty
                                 // filetype attribute.
                                 String filetypeDisplay = this.getFileTypeDisplay(filetype, groupType, this.getHashMapValue(file, "filename"));

                                 // Bilingual groups, type "1", also receive empty sourcetasks and
                                 // targettasks attributes.
                                 xml.append("<file id=\"" + this.escapeXML(this.getHashMapValue(file, "fileid")) + "\" " + 
                                 "filetype=\"" + filetypeDisplay + "\" " + 
                                 "filetypecode=\"" + this.escapeXML(this.getHashMapValue(file, "datacatalogfiletypecode")) + "\" " + 
                                 "fileaccountno=\"" + this.escapeXML(this.getHashMapValue(file, "fileaccountno")) + "\" " + 
                                 "sourcelang=\"" + this.escapeXML(this.getHashMapValue(file, "filesourcelanguageabbreviation") + this.getHashMapValue(file, "filesourcelanguagevariant")) + "\" " +
                                 "targetlang=\"" + this.escapeXML(this.getHashMapValue(file, "filetargetlanguageabbreviation") + this.getHashMapValue(file, "filetargetlanguagevariant")) + "\"" + 
                                 (groupType.equals("1") ? " sourcetasks=\"\" targettasks=\"\" " : "") + 
                                 " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "fileupdateddate")) + "\">");

                                 xml.append("<path>" + this.escapeXML(filepath) + "</path>");

                                 xml.append("</file>");
                             }
                         }

                         // groupfiles and datagroup close after every group; each group holds at
                         // least one row, so its opening tag has been written.
                         xml.append("</groupfiles>");

                         xml.append("</datagroup>");
                     }

                     // Closing tag of the group type, such as </bilingual>.
                     xml.append(this.getGroupTypeDisplay(groupType, true, false));
                 }

                 xml.append("</datagroups>");

                 // Collects copies of the phrasetable datagroup opening tags, each closed with
                 // </datagroup> and without files, for the reorderingtable element written after
                 // </phrasetable>.
                 String reorderingtable = "";
                 xml.append("<assembly>");

                 List<String> assemblyTypeKeys = new ArrayList<>(hashAssemblyType.keySet());

                 // Assembly types come out in the order they were first met in the rows.
                 for (String assemblyType : assemblyTypeKeys) {
                     xml.append("<" + assemblyType + ">");

                     hashGroup = hashAssemblyType.get(assemblyType);
                     List<String> groupSeqKeys = new ArrayList<>(hashGroup.keySet());
                     // Sorts the sequence keys as strings; the five-digit padding from
                     // getAssemblyType keeps that in numeric order, so "00002" comes before
                     // "00010", where "2" and "10" would sort the other way.
                     Collections.sort(groupSeqKeys);
                     for (String groupSeq : groupSeqKeys) {
                         boolean bAppendGroup = false;

                         hashFile = hashGroup.get(groupSeq);
                         List<String> fileKeys = new ArrayList<>(hashFile.keySet());

                         // foundation holds the value of the last file seen in the group; after
                         // the loop it decides whether the group's closing tags are written.
                         String foundation = "false";
                         for (String fileId : fileKeys) {
                             HashMap<String, Object> file = hashFile.get(fileId);

                             foundation = this.getHashMapValue(file, "foundation");
                             // Only files whose foundation value is exactly "false" are written;
                             // "true", the empty value of a missing column and any other text are
                             // skipped, and a group whose files are all skipped writes nothing.
                             if (!foundation.equals("false")) {
                                 continue;
                             }
                             // Each type writes its datagroup opening tag with the first
                             // non-foundation file and then one file element per file that has an
                             // id; the attributes differ by type.
                             if (assemblyType.equals("phrasetable")) {
                                 if (!bAppendGroup) {
                                     String phrasetableoptions = this.getHashMapValue(file, "phrasetableoptions");

                                     // An empty options column falls back to a built-in default,
                                     // from which getOptionValue reads backoff "0",
                                     // maximumphraselength "5", probabilitythreshold "0.0001" and
                                     // both remaining flags as "0".
                                     if (phrasetableoptions.length() == 0) {
                                         phrasetableoptions = "<phrasetableoptions><backoff>false</backoff><maximumphraselength>5</maximumphraselength><probabilitythreshold>0.0001</probabilitythreshold><enableincrementaltraining>false</enableincrementaltraining><enableoperationalsequencemodel>false</enableoperationalsequencemodel></phrasetableoptions>";
                                     }

                                     // The preparation and training attributes are written empty.
                                     String datagroup = "<datagroup id=\"" + this.escapeXML(this.getHashMapValue(file, "groupid")) + "\""
                                             + " refid=\"" + this.getHashMapValue(file, "datagroupid") + "\""
                                             + " backoff=\"" + this.getOptionValue(phrasetableoptions, "backoff") + "\""
                                             + " maximumphraselength=\"" + this.getOptionValue(phrasetableoptions, "maximumphraselength") + "\""
                                             + " probabilitythreshold=\"" + this.getOptionValue(phrasetableoptions, "probabilitythreshold") + "\""
                                             + " incrementaltraining=\"" + this.getOptionValue(phrasetableoptions, "enableincrementaltraining") + "\""
                                             + " operationalsequence=\"" + this.getOptionValue(phrasetableoptions, "enableoperationalsequencemodel") + "\""
                                             + " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
                                             + " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "groupupdateddate")) + "\">";

                                     xml.append(datagroup);
                                     reorderingtable += datagroup;

                                     xml.append("<groupfiles>");

                                     bAppendGroup = true;
                                 }

                                 String fileid = this.getHashMapValue(file, "fileid");

                                 if (fileid.length() > 0) {
                                     // multiplier comes from the phrasepairmultiplier column for
                                     // phrase tables; an empty column gives an empty attribute.
                                     xml.append("<file id=\"" + this.escapeXML(this.getHashMapValue(file, "fileid")) + "\""
                                             + " multiplier=\"" + this.getMultiplier(assemblyType, file) + "\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "fileupdateddate")) + "\""
                                             + "/>");
                                 }
                             } else if (assemblyType.equals("languagemodel")) {
                                 if (!bAppendGroup) {
                                     String languagemodeloptions = this.getHashMapValue(file, "languagemodeloptions");

                                     // This default gives maximumngramlength "5", datastructure
                                     // "Probe", compression "1" and quantificationbits "8". When
                                     // stored options omit a tag, the inline fallbacks below
                                     // supply the same values, except compression, which is then
                                     // empty.
                                     if (languagemodeloptions.length() == 0) {
                                         languagemodeloptions = "<languagemodeloptions><maximumngramlength>5</maximumngramlength><datastructure>Probe</datastructure><enablecompression>true</enablecompression><quantificationbits>8</quantificationbits></languagemodeloptions>";
                                     }

                                     String datagroup = "<datagroup id=\"" + this.escapeXML(this.getHashMapValue(file, "groupid")) + "\""
                                             + " refid=\"" + this.getHashMapValue(file, "datagroupid") + "\""
                                             + " maximumngramlength=\"" + (this.getOptionValue(languagemodeloptions, "maximumngramlength").length() == 0 ? "5" : this.getOptionValue(languagemodeloptions, "maximumngramlength")) + "\""
                                             + " datastructure=\"" + (this.getOptionValue(languagemodeloptions, "datastructure").length() == 0 ? "Probe" : this.getOptionValue(languagemodeloptions, "datastructure")) + "\""
                                             + " compression=\"" + this.getOptionValue(languagemodeloptions, "enablecompression") + "\""
                                             + " quantificationbits=\"" + (this.getOptionValue(languagemodeloptions, "quantificationbits").length() == 0 ? "8" : this.getOptionValue(languagemodeloptions, "quantificationbits")) + "\""
                                             + " languagemodelparentid=\"" + this.getHashMapValue(file, "languagemodelparentid") + "\""
                                             + " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
                                             + " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "groupupdateddate")) + "\">";

                                     xml.append(datagroup);

                                     xml.append("<groupfiles>");

                                     bAppendGroup = true;
                                 }

                                 String fileid = this.getHashMapValue(file, "fileid");

                                 if (fileid.length() > 0) {
                                     xml.append("<file id=\"" + this.escapeXML(this.getHashMapValue(file, "fileid")) + "\""
                                             + " multiplier=\"" + this.getMultiplier(assemblyType, file) + "\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "fileupdateddate")) + "\""
                                             + "/>");
                                 }
                             } else if (assemblyType.equals("sourceconfidence") || assemblyType.equals("truecaser") || assemblyType.equals("recaser") || assemblyType.equals("decompounder") || assemblyType.equals("reordering")) {
                                 if (!bAppendGroup) {
                                     String datagroup = "<datagroup id=\"" + this.escapeXML(this.getHashMapValue(file, "groupid")) + "\""
                                             + " refid=\"" + this.getHashMapValue(file, "datagroupid") + "\""
                                             + " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
                                             + " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "groupupdateddate")) + "\">";

                                     xml.append(datagroup);

                                     xml.append("<groupfiles>");

                                     bAppendGroup = true;
                                 }

                                 String fileid = this.getHashMapValue(file, "fileid");

                                 if (fileid.length() > 0) {
                                     xml.append("<file id=\"" + this.escapeXML(this.getHashMapValue(file, "fileid")) + "\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "fileupdateddate")) + "\""
                                             + "/>");
                                 }
                             } else if (assemblyType.equals("tuningset") || assemblyType.equals("testset")) {
                                 // tuningset and testset entries exist only through the file-name
                                 // split of tuningandtestset entries.
                                 if (!bAppendGroup) {
                                     String datagroup = "<datagroup id=\"" + this.escapeXML(this.getHashMapValue(file, "groupid")) + "\""
                                             + " refid=\"" + this.getHashMapValue(file, "datagroupid") + "\""
                                             + " datapreparationstart=\"\" datapreparationend=\"\" datapreparationstatus=\"\""
                                             + " trainingstart=\"\" trainingend=\"\" trainingstatus=\"\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "groupupdateddate")) + "\">";

                                     xml.append(datagroup);

                                     xml.append("<groupfiles>");

                                     bAppendGroup = true;
                                 }

                                 String fileid = this.getHashMapValue(file, "fileid");

                                 if (fileid.length() > 0) {
                                     xml.append("<file id=\"" + this.escapeXML(this.getHashMapValue(file, "fileid")) + "\""
                                             + " lastchangedate=\"" + this.escapeXML(this.getHashMapValue(file, "fileupdateddate")) + "\""
                                             + "/>");
                                 }
                             }
                         }

                         // Skips the closing tags when the last file seen was not a "false"
                         // foundation file.
                         if (!foundation.equals("false")) {
                             continue;
                         }

                         // The closing blocks differ in which empty merged paths each type gets:
                         // phrase tables get source and target, sourceconfidence, decompounder and
                         // reordering get source only, languagemodel and recaser get target only.
                         if (assemblyType.equals("phrasetable")) {
                             xml.append("</groupfiles>");

                             xml.append("<groupfilesmerged>");

                             xml.append("<format>tokenized</format>");
                             xml.append("<sourcepath></sourcepath>");
                             xml.append("<targetpath></targetpath>");

                             xml.append("</groupfilesmerged>");

                             xml.append("</datagroup>");

                             reorderingtable += "</datagroup>";
                         } else if (assemblyType.equals("sourceconfidence") || assemblyType.equals("decompounder") || assemblyType.equals("reordering")) {
                             xml.append("</groupfiles>");

                             xml.append("<groupfilesmerged>");

                             xml.append("<format>tokenized</format>");
                             xml.append("<sourcepath></sourcepath>");

                             xml.append("</groupfilesmerged>");

                             xml.append("</datagroup>");
                         } else if (assemblyType.equals("languagemodel") || assemblyType.equals("recaser")) {
                             xml.append("</groupfiles>");

                             xml.append("<groupfilesmerged>");

                             xml.append("<format>tokenized</format>");
                             xml.append("<targetpath></targetpath>");

                             xml.append("</groupfilesmerged>");

                             xml.append("</datagroup>");
                         } else if (assemblyType.equals("tuningset") || assemblyType.equals("testset")) {
                             xml.append("</groupfiles>");

                             xml.append("<format>tokenized</format>");
                             xml.append("<sourcepath></sourcepath>");
                             xml.append("<targetpath></targetpath>");

                             xml.append("</datagroup>");
                         } else if (assemblyType.equals("truecaser")) {
                             xml.append("</groupfiles>");

                             xml.append("<groupfilesmerged>");

                             xml.append("<format>tokenized</format>");
                             if (trueCaseSource.equals("true")) {
                                 xml.append("<sourcepath></sourcepath>");
                             }
                             if (trueCaseTarget.equals("true")) {
                                 xml.append("<targetpath></targetpath>");
                             }

                             xml.append("</groupfilesmerged>");

                             xml.append("</datagroup>");
                         }
                     }
                    // Closes the type element and, after phrasetable only, writes the collected
                    // reorderingtable; the string is never reset, so it holds every phrasetable
                    // group.
                    xml.append("</" + assemblyType + ">");
                     
                    if(assemblyType.equals("phrasetable"))
                     xml.append("<reorderingtable>" + reorderingtable + "</reorderingtable>");                      
                 }

                 xml.append("</assembly>");

                 // Advanced settings, all from row 0, sit inside the outer assembly element after
                 // the inner one.
                 xml.append(this.generateAdvancedsettingsEssemblyXML(assemblyList.get(0)));

                  xml.append("</assembly>");

            }     
             
            // Closes the root element for empty and non-empty results alike.
            xml.append("</xml>");
        }
        catch(Exception ex)
        {
            throw ex;
        }
         
        return xml.toString();
    }
    
    /**
     * Extracts the text of the last <key>...</key> element in xmlOption, with DOTALL so it may
     * span lines, and maps "true" to "1" and "false" to "0". For "<backoff>false</backoff>" and
     * key "backoff" it returns "0"; with no such element it returns "".
     */
    private String getOptionValue(String xmlOption, String key) {				 
        String value = "";

        String regex = "<" + key + ">(.+?)</" + key + ">";

        Pattern p = Pattern.compile(regex, Pattern.DOTALL);
	Matcher m = p.matcher(xmlOption);

	while (m.find()) 
        {
            value = m.group(1);
            
            if (value.equals("true")) 
                value = "1";
            else if (value.equals("false")) 
                value = "0";
	}
        
        return value;
    }

    /**
     * Writes the header from row 0; the two include flags become "true" or "false" through
     * getConvertToBoolean, and other values are escaped text. versionno fills both assemblyversion
     * and domainversion.
     */
    private String generateHeaderEssemblyXML(HashMap<String, Object> assembly) {
        StringBuilder xml = new StringBuilder();
        xml.append("<header>");
        xml.append("<assemblyid>" + this.escapeXML(this.getHashMapValue(assembly, "id")) + "</assemblyid>");
        xml.append("<assemblyversion>" + this.escapeXML(this.getHashMapValue(assembly, "versionno")) + "</assemblyversion>");
        xml.append("<account>" + this.escapeXML(this.getHashMapValue(assembly, "accountno")) + "</account>");
        xml.append("<accountname>" + this.escapeXML(this.getHashMapValue(assembly, "accountname")) + "</accountname>");
        xml.append("<topleveldomaincode>" + this.escapeXML(this.getHashMapValue(assembly, "topleveldomaincode")) + "</topleveldomaincode>");
        xml.append("<topleveldisplayname>" + this.escapeXML(this.getHashMapValue(assembly, "topleveldomainname")) + "</topleveldisplayname>");
        xml.append("<domaincode>" + this.escapeXML(this.getHashMapValue(assembly, "domaincode")) + "</domaincode>");
        xml.append("<subdomainversionid>" + this.escapeXML(this.getHashMapValue(assembly, "subdomainversionid")) + "</subdomainversionid>");
        xml.append("<domaindisplayname>" + this.escapeXML(this.getHashMapValue(assembly, "domainname")) + "</domaindisplayname>");
        String domainversion = this.getHashMapValue(assembly, "versionno");
        xml.append("<domainversion>" + this.escapeXML(domainversion) + "</domainversion>");
        xml.append("<sourcelang>" + this.escapeXML(this.getHashMapValue(assembly, "sourcelanguageabbreviation") + this.getHashMapValue(assembly, "sourcelanguagevariant")) + "</sourcelang>");
        xml.append("<targetlang>" + this.escapeXML(this.getHashMapValue(assembly, "targetlanguageabbreviation") + this.getHashMapValue(assembly, "targetlanguagevariant")) + "</targetlang>");
        xml.append("<includelanguagepairfoundationdata>" + this.getConvertToBoolean(this.getHashMapValue(assembly, "includelanguagepairfoundationdata")) + "</includelanguagepairfoundationdata>");
        xml.append("<includedomainfoundationdata>" + this.getConvertToBoolean(this.getHashMapValue(assembly, "includedomainfoundationdata")) + "</includedomainfoundationdata>");
        xml.append("<fromdatagrouptemplateid>" + this.escapeXML(this.getHashMapValue(assembly, "templateengineassemblyid")) + "</fromdatagrouptemplateid>");
        xml.append("</header>");
        
        return xml.toString();
    }
    
    /**
     * Writes the training element with the current time in both lastchangedate and submitteddate;
     * every job and date field is left empty.
     */
    private String generateTrainingEssemblyXML(Common oCommon)
    {
        StringBuilder xml = new StringBuilder();
        
        String currentDate = this.escapeXML(this.getCurrentDate(oCommon));
        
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
     * Formats the present moment through Common.convertDateToDisplay with the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    private String getCurrentDate(Common oCommon)
    {
        Calendar currentDate = Calendar.getInstance();//Get the current date
        return oCommon.convertDateToDisplay(currentDate.getTime(), false, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Emits a releasehistory element whose only content is an XML comment.
     */
    private String generateReleaseHistoryEssemblyXML()
    {
         StringBuilder xml = new StringBuilder();
         
         xml.append("<releasehistory>");
         
         xml.append("<!--TODO-->");         
         
         xml.append("</releasehistory>");
         
         return xml.toString();
    }
    
    /**
     * Writes the properties element and, as a second result through hashProp, the table of
     * assembly types that getAssemblyType may use. phrasetable, languagemodel and tuningandtestset
     * are enabled in every case; truecaser is enabled when either truecasesource or truecasetarget
     * is "true" in any letter case; the rest follow their own column. Every type getAssemblyType
     * checks is put here, which keeps its unboxing of hashProp.get from meeting null.
     */
    private String generatePropertiesEssemblyXML(HashMap<String, Object> assembly, AtomicReference<Hashtable<String, Boolean>> hashProp)
    {
        StringBuilder xml = new StringBuilder();
        
        Hashtable<String, Boolean> _hashProp = new Hashtable<>();
       
        xml.append("<properties>");

        // Each property element carries its own last change date as an attribute and a "1" or "0"
        // value from getDisplayBoolean.
        xml.append("<lowercasesource lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "lowercasesourcelastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "lowercasesource"))) + "</lowercasesource>");
        xml.append("<lowercasetarget lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "lowercasetargetlastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "lowercasetarget"))) + "</lowercasetarget>");
        xml.append("<sourceconfidence lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "sourceconfidencelastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "sourceconfidence"))) + "</sourceconfidence>");
        xml.append("<truecasesource lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "truecasesourcelastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "truecasesource"))) + "</truecasesource>");
        xml.append("<truecasetarget lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "truecasetargetlastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "truecasetarget"))) + "</truecasetarget>");
        xml.append("<decompounding lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "decompoundinglastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "decompounding"))) + "</decompounding>");
        xml.append("<syntaxparser lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "syntaxparserlastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "syntaxparser"))) + "</syntaxparser>");
        xml.append("<reordering lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "reorderinglastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "reordering"))) + "</reordering>");
        xml.append("<recasing lastchangedate=\"" + this.escapeXML(this.getHashMapValue(assembly, "recasinglastchangedate")) + "\">" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "recasing"))) + "</recasing>");
        
        xml.append("<comment>" + this.escapeXML(this.getHashMapValue(assembly, "comment")) + "</comment>");
        
        // setup the hashProp
        _hashProp.put("phrasetable", true);
        _hashProp.put("languagemodel", true);
        _hashProp.put("tuningandtestset", true);

        _hashProp.put("sourceconfidence", this.getConvertToBoolean(this.getHashMapValue(assembly, "sourceconfidence")));

        boolean bTrueCaser = this.getConvertToBoolean(this.getHashMapValue(assembly, "truecasesource"));

        if (!bTrueCaser) {
             bTrueCaser = this.getConvertToBoolean(this.getHashMapValue(assembly, "truecasetarget"));
        }

        _hashProp.put("truecaser", bTrueCaser);
        _hashProp.put("decompounder", this.getConvertToBoolean(this.getHashMapValue(assembly, "decompounding"))); 
        _hashProp.put("reordering", this.getConvertToBoolean(this.getHashMapValue(assembly, "reordering")));
        _hashProp.put("recaser", this.getConvertToBoolean(this.getHashMapValue(assembly, "recasing")));
        
        hashProp.set(_hashProp);

        xml.append("</properties>");
         
        return xml.toString();
    }
    
    /**
     * Maps group type codes "1" to "4" to bilingual, targetlanguagemonolingual,
     * sourcelanguagemonolingual and tuningandtestset, either as a bare name or, with isTag, as an
     * opening or closing tag: ("2", true, false) gives "</targetlanguagemonolingual>". Other codes
     * come back unchanged whatever the flags.
     */
    private String getGroupTypeDisplay(String grouptype, boolean isTag, boolean isOpen)
    {
        if (isTag) 
        {
            if (grouptype.equals("1")) 
                grouptype = "<" + (isOpen ? "" : "/") + "bilingual>";
            else if (grouptype.equals("2")) 
                grouptype = "<" + (isOpen ? "" : "/") + "targetlanguagemonolingual>";
            else if (grouptype.equals("3")) 
                grouptype = "<" + (isOpen ? "" : "/") + "sourcelanguagemonolingual>";
            else if (grouptype.equals("4")) 
                grouptype = "<" + (isOpen ? "" : "/") + "tuningandtestset>";
        } 
        else {
            if (grouptype.equals("1")) 
                grouptype = "bilingual";
            else if (grouptype.equals("2")) 
                grouptype = "targetlanguagemonolingual";
            else if (grouptype.equals("3")) 
                grouptype = "sourcelanguagemonolingual";
            else if (grouptype.equals("4")) 
                grouptype = "tuningandtestset";
        }
        
        return grouptype;
    }
    
    /**
     * Checks run in order and the first match wins: codes 9 and 18 in group types 1 to 3 are
     * bitext before any other rule, and in group type 4 a name containing "tuningset" is tested
     * before "testset", so a name containing both is tuningset. Name matching here is
     * case-sensitive. No match returns "".
     */
    private String getFileTypeDisplay(String filetype, String grouptype, String filename) {				
        String fileType = "";

        if (((grouptype.equals("1") || grouptype.equals("2") || grouptype.equals("3")) && (filetype.equals("9") || filetype.equals("18")))) {
            fileType = "bitext";
        } 
        else if (((grouptype.equals("1") || grouptype.equals("2")) && filetype.equals("27"))) {
            fileType = "ntt";
        } 
        else if (((grouptype.equals("1") || grouptype.equals("2")) && filetype.equals("10"))) {
            fileType = "glo";
        } 
        else if (grouptype.equals("2") && filetype.equals("12")) {
            fileType = "plaintext";
        } 
        else if (grouptype.equals("3") && filetype.equals("11")) {
            fileType = "source";
        } 
        else if (grouptype.equals("4") && (filename.contains("tuningset") && (filetype.equals("15") || filetype.equals("9") || filetype.equals("18")))) {
            fileType = "tuningset";
        }
        else if (grouptype.equals("4") && (filename.contains("testset") && (filetype.equals("16") || filetype.equals("9") || filetype.equals("18")))) {
            fileType = "testset";
        }

        return fileType;
    }
    
    /**
     * Finds every enabled assembly type whose section in the assembly config XML lists this group,
     * returning "type,position" entries. The group is named g<groupType>_<datagroupid>, such as
     * "g1_7". With "<phrase_table>g2_3,g1_7</phrase_table>" and phrasetable enabled, the result is
     * ["phrasetable,00002"], the position being the 1-based index in that comma list. No match
     * returns [""], since splitting an empty string gives one empty element.
     */
    private String[] getAssemblyType(String xml, String groupType, String datagroupid, Hashtable<String, Boolean> hashProp) 
    {
        String assemblyType = "";
        
        // xml tag | assembly type
        String[] assemblyTypeList = "phrase_table|phrasetable,language_model|languagemodel,tuning_and_testset|tuningandtestset,source_confidence|sourceconfidence,true_case|truecaser,recase_capitalize|recaser,decompounding|decompounder,reordering|reordering"
                                     .split(",");
        
        for (int j = 0; j < assemblyTypeList.length; j++) {
	    String key = assemblyTypeList[j].split("[|]")[0];
	    String type = assemblyTypeList[j].split("[|]")[1];

	    // The matches pre-check is a substring test, so "g1_7" also passes for a list holding
	    // "g1_70"; the exact equals in the loop below decides which entries count.
	    if (hashProp.get(type) == true && xml.matches(".*<" + key + ">.*?g" + groupType + "_" + datagroupid + ".*?<\\/" + key + ">.*")) {							
                String regex = "<" + key + ">(.+?)</" + key + ">";

                Pattern p = Pattern.compile(regex, Pattern.DOTALL);

                Matcher m = p.matcher(xml);

                // Every occurrence of the tag is scanned, and a group listed twice yields two
                // entries with different positions.
                while (m.find()) {
                      String groupList = m.group(1);
                      String[] groups = groupList.split(",");

                      String checkGroup = "g" + groupType + "_" + datagroupid;

                      for (int i = 0; i < groups.length; i++) {
                            if ((checkGroup.equals(groups[i]))) {
                                if (assemblyType.length() != 0)
                                    assemblyType += "|";
                                // %05d pads the 1-based position to five digits so that sequences
                                // sort correctly as strings.
                                assemblyType += type + "," + String.format("%05d", new Object[]{i + 1});
                            }
                      }
                }
            }
        }

        return assemblyType.split("[|]");
    }
    
    /**
     * Reads the per-file multiplier column for phrasetable and languagemodel, and gives "1" for
     * any other type; a missing column gives "".
     */
    private String getMultiplier(String assemblyType, HashMap<String, Object> file) {
        String multiplier = "1";

        if (assemblyType.equals("phrasetable")) 
        {
            multiplier = this.getHashMapValue(file, "phrasepairmultiplier");
        } 
        else if (assemblyType.equals("languagemodel")) 
        {
            multiplier = this.getHashMapValue(file, "languagemodelmultiplier");
        }

        return multiplier;
    }
    
    /**
     * Writes the advanced settings from row 0; the advancedsettingsxml column is inserted without
     * escaping, so its stored text becomes part of the markup, while the other values are escaped.
     */
    private String generateAdvancedsettingsEssemblyXML(HashMap<String, Object> assembly) {
         StringBuilder xml = new StringBuilder();
         
         xml.append("<advancedsettings>");
         
         xml.append("<phrasetablepruning>");
         
         // The pruning and tuning values are copied as escaped text, with evaluatedistortions
         // shown as "1" or "0".
         xml.append("<languagepairspecificpruning>" + this.escapeXML(this.getHashMapValue(assembly, "languagepairspecificpruning")) + "</languagepairspecificpruning>");
         xml.append("<custompruningscriptpath>" + this.escapeXML(this.getHashMapValue(assembly, "custompruningscript")) + "</custompruningscriptpath>");         
         
         xml.append("</phrasetablepruning>");
         
         xml.append("<tuning>");
         
         xml.append("<tuningalgorithm>" + this.escapeXML(this.getHashMapValue(assembly, "tuningalgorithm")) + "</tuningalgorithm>");
         xml.append("<evaluationdistortions>" + this.escapeXML(this.getDisplayBoolean(this.getHashMapValue(assembly, "evaluatedistortions"))) + "</evaluationdistortions>");
         xml.append("<distortion>" + this.escapeXML(this.getHashMapValue(assembly, "distortions")) + "</distortion>");
    
         xml.append("</tuning>");
         
         xml.append("<ini>" + this.getHashMapValue(assembly, "advancedsettingsxml") + "</ini>");
        
         xml.append("<inirecasing></inirecasing>");
         
         xml.append("</advancedsettings>");
         
         return xml.toString();
    }
    
    /**
     * Delegates to commons-lang3, which replaces &, <, >, double quotes and single quotes with XML
     * entities.
     */
    private String escapeXML(String input)
    {
        return StringEscapeUtils.escapeXml(input);
    }
    
    /**
     * Case-insensitive: "TRUE" and "true" give "1"; anything else, including "", gives "0".
     */
    private String getDisplayBoolean(String input)
    {
        return (input.toLowerCase().equals("true") ? "1" : "0");
    }
    
    /**
     * Case-insensitive: only "true" in any letter case gives true, and "" gives false.
     */
    private boolean getConvertToBoolean(String input)
    {
        return input.toLowerCase().equals("true");
    }
    
    /**
     * Null-safe column read: a null map, a missing key and a SQL NULL value all give "", so
     * callers never get null.
     */
    private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName)
    {
        if (hashMapObject != null && hashMapObject.get(columnName) != null) 
             return hashMapObject.get(columnName).toString();
        else
             return "";
    }
    
    public String generateINIFromGroupFiles()
    {
        return "";
    }
    
    /**
     * Queues an event for an engine assembly through EventMonitor, passing the assembly id both as
     * the assembly and as the data id. Priority is "100", or "99" when eventargs contains
     * "enginetype=full".
     */
    public void registerEventMonitor(String eventType, String engineassemblyid, String username, String accountno, String eventargs, ServletContext _app) throws Exception
    {
        EventMonitor event = new EventMonitor(_app);
        try 
        {
            String priority = "100";
            if (eventargs.contains("enginetype=full"))
                priority = "99";
            event.insertEventMonitor(eventType, "0", priority, eventargs, accountno, "", engineassemblyid, engineassemblyid, username);
        } 
        catch (Exception ex) 
        {
            throw ex;
        }
    }
    
    // event type, script id
    private String basicLMScriptId = "53,292";
    /**
     * Both script fields are split on the comma where they are used: index 0 is the event type and
     * index 1 the script id.
     */
    private String basicPPScriptId = "54,293";

    /**
     * Reads the assembly's truecase, reordering and decompounding flags from the first
     * EngineAssembly row and delegates to the full overload.
     */
    public String[] registerLMScriptEventMonitor(String engineassemblyId, String dataCatalogId,String accountNo, String datacatalogFullpath,String accountPath, 
            String subdomainversionid, String filetypecode,String sourcelang, String targetlang, String submitaccountno,                         
            String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception 
    {
        String trueCaseSource = "false";
        String trueCaseTarget = "false";
        String reordering = "false";
        String decompounding = "false";
        
        // An empty id skips the assembly lookup, and with no rows the flags also stay "false".
        if (engineassemblyId.length() > 0) 
        {
            EngineAssembly oAssembly = new EngineAssembly();
            ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(engineassemblyId);
            
            if (assemblyList != null && assemblyList.size() > 0) 
            {
                trueCaseSource = this.getHashMapValue(assemblyList.get(0), "truecasesource");
                trueCaseTarget = this.getHashMapValue(assemblyList.get(0), "truecasetarget");
                reordering = this.getHashMapValue(assemblyList.get(0), "reordering");
                decompounding = this.getHashMapValue(assemblyList.get(0), "decompounding");
            }
        }
        
        return registerLMScriptEventMonitor(engineassemblyId,dataCatalogId,accountNo,datacatalogFullpath,accountPath,
                subdomainversionid, filetypecode, sourcelang, targetlang, trueCaseSource,trueCaseTarget,reordering,decompounding,
                submitaccountno,submitcreatedby, priority,fileExtension, _app);
    }
    
    /**
     * Creates a derived datacatalog entry for the language-model output, then queues the script
     * event with arguments that point the script at the input path and at the new entry's output
     * path. Returns {new datacatalog id, event id, relative path}. Only the target language and
     * the target truecase flag reach the arguments; reordering and decompounding are sent as
     * false.
     */
    public String[] registerLMScriptEventMonitor(String engineassemblyId, String dataCatalogId,String accountNo, String datacatalogFullpath,String accountPath, 
            String subdomainversionid, String filetypecode,String sourcelang, String targetlang, String sTrueCaseSource,String sTrueCaseTarget,String sReordering,
            String sDecompounding, String submitaccountno,                         
            String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception
    {
        String[] data = new String[3];
        EventMonitor event = new EventMonitor(_app);
        
        //insert into datacatalog
        String[] dataInsert = this.InsertDataCatalog(dataCatalogId, accountNo, datacatalogFullpath + ".LMData." + fileExtension,
                                  accountPath, submitcreatedby, subdomainversionid, filetypecode, sourcelang, targetlang, 
                                  basicLMScriptId.split(",")[1], "1",_app);
        // InsertDataCatalog names the new file after the last path segment of datacatalogFullpath
        // plus ".LMData." and the extension: ".../corpus.txt" with extension "txt" gives
        // "corpus.txt.LMData.txt". If the parent entry is not found, dataInsert holds nulls and
        // the arguments carry the text "null".
        String datacatalogidNew = dataInsert[0];
        
        //inputpath = datacatalogFullpath
        //outputpath = filepath with dataid+filename
        String eventArgs = "&eventtype=" + basicLMScriptId.split(",")[0] + "&scriptid=" + basicLMScriptId.split(",")[1] + "&scriptversion=1" + "&inputpath=" + datacatalogFullpath + "&language=" + targetlang 
                                   + "&truecase=" + sTrueCaseTarget + "&reorder=false" + "&decompound=false" + "&dicttoverify=false" + "&outputsorttype=length%7Casc" + "&outputpath=" + dataInsert[1] 
                                   + "&datacatalogid=" + datacatalogidNew;

        // The event's data id is the new datacatalog id, so the queued event refers to the output
        // entry rather than to its input.
        int eventId = event.insertEventMonitor(basicLMScriptId.split(",")[0], "0", priority, eventArgs, submitaccountno, "", engineassemblyId, datacatalogidNew, submitcreatedby);
        data[0] = datacatalogidNew;
        data[1] = String.valueOf(eventId);
        data[2] = dataInsert[2];
        return data;
    }

    /**
     * Same flag lookup as the language-model variant, followed by the full preprocessing overload.
     */
    public String[] registerPPScriptEventMonitor(String engineassemblyId, String dataCatalogId,String accountNo, String datacatalogFullpath,String accountPath, 
            String subdomainversionid, String filetypecode,String sourcelang, String targetlang, String submitaccountno,                         
            String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception 
    {
        String trueCaseSource = "false";
        String trueCaseTarget = "false";
        String reordering = "false";
        String decompounding = "false";
        
        // An empty id skips the assembly lookup, and with no rows the flags also stay "false".
        if (engineassemblyId.length() > 0) 
        {
            EngineAssembly oAssembly = new EngineAssembly();
            ArrayList<HashMap<String, Object>> assemblyList = oAssembly.getEngineAssemblyToGenerateXML(engineassemblyId);
            
            if (assemblyList != null && assemblyList.size() > 0) 
            {
                trueCaseSource = this.getHashMapValue(assemblyList.get(0), "truecasesource");
                trueCaseTarget = this.getHashMapValue(assemblyList.get(0), "truecasetarget");
                reordering = this.getHashMapValue(assemblyList.get(0), "reordering");
                decompounding = this.getHashMapValue(assemblyList.get(0), "decompounding");
            }
        }
        
        return registerPPScriptEventMonitor(engineassemblyId,dataCatalogId,accountNo,datacatalogFullpath,accountPath,
                subdomainversionid, filetypecode, sourcelang, targetlang, trueCaseSource,trueCaseTarget,reordering,decompounding,
                submitaccountno,submitcreatedby, priority,fileExtension, _app);
    }
    
    /**
     * Same flow as the language-model variant, with ".PPData." in the output name; here both
     * languages and all four assembly flags reach the script, followed by fixed segmentation,
     * alignment and filtering settings.
     */
    public String[] registerPPScriptEventMonitor(String engineassemblyId, String dataCatalogId,String accountNo, String datacatalogFullpath,String accountPath, 
            String subdomainversionid, String filetypecode,String sourcelang, String targetlang, String sTrueCaseSource,String sTrueCaseTarget,String sReordering,
            String sDecompounding, String submitaccountno,                         
            String submitcreatedby, String priority, String fileExtension, ServletContext _app) throws Exception 
    {

        String[] data = new String[3];        
        EventMonitor event = new EventMonitor(_app);
          
        //insert into datacatalog
        String[] dataInsert = this.InsertDataCatalog(dataCatalogId, accountNo, datacatalogFullpath + ".PPData." + fileExtension, 
                                                     accountPath, submitcreatedby, subdomainversionid, filetypecode, sourcelang, targetlang, basicPPScriptId.split(",")[1], "1", _app);

        // The first entry of dataInsert is the new datacatalog id, used both in the arguments and
        // as the event's data id.
        String datacatalogidNew = dataInsert[0];

        String eventArgs = "&eventtype=" + basicPPScriptId.split(",")[0] 
                         + "&scriptid=" + basicPPScriptId.split(",")[1] + "&scriptversion=1" 
                         + "&inputpath=" + datacatalogFullpath
                         + "&sourcelanguage=" + sourcelang 
                         + "&targetlanguage=" + targetlang 
                         + "&truecase=" + sTrueCaseSource
                         + "&truecasetarget=" + sTrueCaseTarget 
                         + "&reorder=" + sReordering 
                         + "&decompound=" + sDecompounding 
                         + "&sentencesegment=false" 
                         + "&rejectmultiplesentences=true" 
                         + "&alignment=false" 
                         + "&minalignscore=-1" 
                         + "&shortwordcountpercent=50" 
                         + "&midwordcountpercent=30" 
                         + "&longwordcountpercent=20" 
                         + "&rejectsourcetargetsame=true" 
                         + "&rejectcommonrules=true" 
                         + "&outputpath=" + dataInsert[1]
                         + "&datacatalogid=" + datacatalogidNew;

         // As in the language-model variant, the event's data id is the new entry, and the result
         // is {new id, event id, relative path}.
         int eventId = event.insertEventMonitor(basicPPScriptId.split(",")[0], "0", priority, eventArgs, submitaccountno, "", engineassemblyId, datacatalogidNew,submitcreatedby);
        data[0] = datacatalogidNew;
        data[1] = String.valueOf(eventId);
        data[2] = dataInsert[2];
        return data;
    }
    
    /**
     * Registers a new datacatalog row for a script's output and returns {new id,
     * accountPath-prefixed full path, relative path}. With a parent, the new row inherits the
     * parent's type, account, folder and languages and records the top of the derivation chain;
     * without one, it is filed under the account's own folder. If a parent id is given but not
     * found, nothing is inserted and all three entries stay null.
     */
    public String[] InsertDataCatalog(String parentId, String accountNo, String outputpath, 
                                      String accountPath, String userid, String subdomainversionid,
                                      String filetypecode, String sourceLang, String targetLang, String scriptId, String scriptVersion, ServletContext _app) throws Exception 
    {
        Project4 project = new Project4(_app);
        String[] data = new String[3];
        // Only the first id of a comma list is the parent: "15,16" becomes "15". An empty parentId
        // takes the no-parent branch.
        parentId = parentId.split(",")[0];
        if (parentId.length() > 0) 
        {
            // The lookup is limited to the given account; an empty result skips the insert.
            ArrayList<HashMap<String, Object>> catalogList = project.getDataCatalogById(parentId, accountNo);
            if (catalogList != null && catalogList.size() > 0) 
            {
                HashMap<String, Object> oRow = catalogList.get(0);
                
                // A parent without topderivativeparentid is itself the top of the derivation
                // chain.
                String strTopParentId = this.getHashMapValue(oRow,"topderivativeparentid");
                if(strTopParentId.isEmpty())
                    strTopParentId = parentId;
                
                String dataCatalogIdNew="";
                
                // Holding the servlet context's lock from getNextDataCatalog through the insert
                // keeps two callers in this application from taking the same next id.
                synchronized(_app)
                {
                    dataCatalogIdNew = project.getNextDataCatalog();
                    // The new file lives in a folder named after its own id under the parent's
                    // folder: parent folder "00042/DataCatalog/Set-1/15" and new id "301" give
                    // "00042/DataCatalog/Set-1/15/301".
                    String strFilePath = this.getHashMapValue(oRow,"filepath") + "/" + dataCatalogIdNew;
                    File f = new File(outputpath);
                    // The file name is the last segment of outputpath, URL-decoded, so
                    // "my%20file.txt" becomes "my file.txt".
                    String strFilenName =  URLDecoder.decode(f.getName());    
                    
                    // Passes the new id, the parent, the top parent and the parent's own type,
                    // account and languages; the fixed flag arguments differ from those of the
                    // no-parent call below.
                    project.insertDataCatalogFromProcessScript(dataCatalogIdNew, parentId, strTopParentId, 
                            this.getHashMapValue(oRow,"datacatalogtype"), this.getHashMapValue(oRow, "accountno"), strFilePath, 
                            strFilenName, filetypecode, 
                            this.getHashMapValue(oRow,"sourcelanguageabbreviation"), this.getHashMapValue(oRow,"sourcelanguagevariant"), 
                            this.getHashMapValue(oRow,"targetlanguageabbreviation"), this.getHashMapValue(oRow,"targetlanguagevariant"), 
                            "0", "0", "0", "0",  
                            null, "4", "W", 
                            scriptId, scriptVersion, subdomainversionid, null, userid);
                    
                    data[0] = dataCatalogIdNew;
                    // data[1] puts accountPath in front of the same relative path stored in
                    // data[2].
                    data[1] = accountPath + "/" + strFilePath + "/" + strFilenName;
                    data[2] = strFilePath + "/" + strFilenName;
                }
            }
        } 
        else 
        {
            String dataCatalogIdNew="";
            synchronized(_app)
            {
                dataCatalogIdNew = project.getNextDataCatalog();
                // Without a parent, the folder is the account number padded to five digits, a
                // fixed DataCatalog/Set-1 path and the new id: account "42" and id "301" give
                // "00042/DataCatalog/Set-1/301". A non-numeric accountNo throws
                // NumberFormatException here, before the insert.
                String strFilePath =  String.format("%05d", Integer.parseInt(accountNo)) + "/DataCatalog/Set-1/" + dataCatalogIdNew;
                
                File f = new File(outputpath);
                String strFilenName =  URLDecoder.decode(f.getName());    
                    
                // Rows without a parent get datacatalog type "2" and the languages passed in, with
                // both variants null.
                project.insertDataCatalogFromProcessScript(dataCatalogIdNew, null, null, 
                        "2", accountNo, strFilePath,
                        strFilenName, filetypecode, 
                        sourceLang, null, targetLang, null, "0", "0", "0", "0", 
                        null, "1", "W", "R", scriptId, scriptVersion, subdomainversionid, null, userid);

                data[0] = dataCatalogIdNew;
                data[1] = accountPath + "/" + strFilePath + "/" + strFilenName;
                data[2] = strFilePath + "/" + strFilenName;
            }
        }

        return data;
    }
    
    /**
     * Finds events, live or archived, whose data is a datacatalog entry derived from the given
     * parent by the given process script for the given assembly, and returns the event id, the
     * data id and the file's folder and name. Live events take their start date from eventactive
     * through a left join, so a live event without an eventactive row has a null start.
     */
    public ArrayList<HashMap<String, Object>> checkProcessingFile(String parentDatacatalogId, String engineassemblyid, String processScriptId) throws Exception {
    	Class.forName(db.driver).newInstance();
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        // The connection is opened before the try, so a failure here propagates directly;
        // Integer.parseInt throws NumberFormatException for any non-numeric argument.
        Connection oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
        PreparedStatement oStatement = null;
        try {
          	sCommandText = "select e.id,e.dataid,d.filepath,d.filename from";
        	sCommandText += "( ";
            sCommandText += "select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, ";
            sCommandText += "e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, ";
            sCommandText += "e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, ";
            sCommandText += "ea.startdate, null enddate ";
            sCommandText += "from event e ";
            // union without ALL merges live and archived rows, and the where clause applies to the
            // merged set.
            sCommandText += "left join eventactive ea on e.id = ea.id ";
            sCommandText += "union ";
            sCommandText += "select e.id, e.eventtypecode, e.statuscode, e.priority, e.eventargs, ";
            sCommandText += "e.engineassemblyid,e.dataid, e.accountno, e.retrycount, e.projectno, e.lastaction, ";
            sCommandText += "e.createddate, e.createdby, e.assigneddate, e.updateddate, e.updatedby, ";
            sCommandText += "e.startdate, e.enddate ";
            sCommandText += "from eventarchive e ";
            sCommandText += ") as e ";
            sCommandText += " inner join datacatalog d on e.dataid = d.id "; 
            // derivativeparentid ties the output entry to its input entry, and processlinkid to
            // the process script.
            sCommandText += " where d.derivativeparentid=? and e.engineassemblyid=? and d.processlinkid=?; ";
            
            sCommandText = db.prepareQuery(sCommandText);
            oStatement = oConn.prepareStatement(sCommandText);


            //set value into SQL parameters
            int p = 1;
            oStatement.setInt(p++, Integer.parseInt(parentDatacatalogId));
            oStatement.setInt(p++, Integer.parseInt(engineassemblyid));
            oStatement.setInt(p++, Integer.parseInt(processScriptId));
            oResultSet = oStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            while (oResultSet.next()) {
                HashMap<String, Object> oRow = new HashMap<>();

                for (int i = 1; i <= columns; i++) {
                	oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }

            return alData;
        } catch (Exception e) {
            throw e;
        } finally {
            if (oResultSet != null) {
                oResultSet.close();
            }
            if (oConn != null) {
                oConn.close();
            }
            if (oStatement != null) {
                oStatement.close();
            }
        }
    }
}
