/*
 * Reads and writes crawl configurations, crawl jobs and advanced schedules in one database, and
 * adds account, domain, language and version details looked up in a second database. Reads build a
 * SQL string and run it through execQueryArrayListString, which opens the shared crawler
 * connection, turns each row into a map from column label to text, and closes the connection
 * again. The set*Info helpers then collect the distinct keys from those rows, fetch a lookup map
 * with one IN query on the second connection, and write extra keys into each row map in place.
 * Writes run on the crawler connection with auto-commit off: they commit on success, roll back on
 * SQLException and close the connection in a finally block.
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
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class AOCrawler {
    
    // crawler database connection
    private String lookupKey1 = "ConnectionStrings";
    /**
     * Key pair handed to the DB constructor for the crawler database; the second pair below does
     * the same for the AOV3 lookups.
     */
    private String lookupKey2 = "AOCrawler";
    private DB db = null;
    /**
     * Shared crawler connection. getConnection opens it lazily and closeConn closes and nulls it,
     * and every read or write method here calls closeConn before returning, so no connection is
     * held between public calls.
     */
    private Connection oConn = null;
    
    // AOV3 database connection
    private String lookupKey1_aov3 = "ConnectionStrings";
    private String lookupKey2_aov3 = "AOV3";
    private DB dbAOV3 = null;
    /**
     * Lookup connection opened by getConnectionAOV3 and closed in the finally block of each lookup
     * method without being nulled; the next getConnectionAOV3 call sees isClosed and reconnects.
     */
    private Connection oConnAOV3 = null;
    
    /**
     * Only builds the two DB objects from their key pairs; no connection is opened until the first
     * query.
     */
    public AOCrawler() throws Exception {
        this.db = new DB(this.lookupKey1, this.lookupKey2); 
        this.dbAOV3 = new DB(this.lookupKey1_aov3, this.lookupKey2_aov3);
    }
    
    /**
     * Same as the no-argument constructor, but the servlet context is passed on to both DB
     * objects.
     */
    public AOCrawler(ServletContext application) throws Exception {
        this.db = new DB(this.lookupKey1, this.lookupKey2, application);
        this.dbAOV3 = new DB(this.lookupKey1_aov3, this.lookupKey2_aov3, application);
    }
    
    /**
     * Returns the first crawlConfig row with this ID, with account and domain details added, or
     * null when the ID is not positive or no row matches; a null ID throws NullPointerException
     * when it is unboxed for the comparison.
     */
    public HashMap<String, String> getCrawlConfigById(Integer intConfigId) throws Exception {
        HashMap<String, String> hmData = null;
        String strSQL = "";
        if (intConfigId > 0) {  
            strSQL = "SELECT * FROM crawlConfig " + " WHERE "
                + "ID="+intConfigId.toString().replace("'","''")+"";
            
            strSQL = this.db.prepareQuery(strSQL);
            ArrayList<HashMap<String, String>> alResult = this.execQueryArrayListString(strSQL);
            if (alResult != null && alResult.size() > 0) {
                // Account details are added before domain details, and each helper adds keys only
                // when the first row already has its source column (AccountNo or DomainCode).
                alResult = this.setAccountInfo(alResult);
                alResult = this.setDomainInfo(alResult);
                return alResult.get(0);
            }
        }
        return hmData;
    }
    
    /**
     * The left join brings the crawlJobStatus columns into the same row map, so a job whose
     * JobStatus has no matching StatusCode still comes back, with null status fields.
     */
    public HashMap<String, String> getCrawlJobById(Integer intJobId) throws Exception {
        HashMap<String, String> hmData = null;
        String strSQL = "";
        if (intJobId > 0) {  
            strSQL = "SELECT * FROM crawljobs "
                    + "LEFT JOIN crawlJobStatus ON JobStatus = StatusCode "
                    + "WHERE "+"ID="+intJobId.toString().replace("'","''")+"";
            
            strSQL = this.db.prepareQuery(strSQL);
            ArrayList<HashMap<String, String>> alResult = this.execQueryArrayListString(strSQL);
            if (alResult != null && alResult.size() > 0) {
                alResult = this.setAccountInfo(alResult);
                alResult = this.setDomainInfo(alResult);
                return alResult.get(0);
            }
        }
        return hmData;
    }
    
    /**
     * Opens its own connection through DriverManager instead of the shared oConn, and binds both
     * values as parameters. It returns true only when a crawljobs row has this ID and account
     * number and its ID reads back as non-blank text.
     */
    public Boolean checkCrawlJobInAccount(Integer intJobId, String accountNo) throws Exception {
        Boolean bAuthorize = false;
        // The driver class named by db.driver is loaded before DriverManager is asked for a
        // connection.
        Class.forName( this.db.driver ).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection( this.db.connectionString );
            String sql = "SELECT ID FROM crawljobs where ID=? and AccountNo=? ";
            sql = this.db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            // Both values go through db.getIntegerDB before they are bound with setInt.
            stmt.setInt(1, this.db.getIntegerDB(intJobId));
            stmt.setInt(2, this.db.getIntegerDB(accountNo));
            rst = stmt.executeQuery();
            String value = "";
            if (rst.next()){
                Object oResultValue = rst.getObject(1);
                if(oResultValue != null) { value = String.valueOf(oResultValue); }
            }
            // value stays empty when no row matched or the ID column was null, so bAuthorize stays
            // false.
            if (value.trim().length() > 0) {
                bAuthorize = true;
            }
        } catch ( Exception e ) {
            // Any failure is passed to db.writeError, and the exception it returns is thrown in
            // place of the original.
            Exception e1 = this.db.writeError(e);
            throw e1;
        } finally {
            // Closed in reverse order of opening; each close is skipped when that step was never
            // reached.
            if(rst != null) { rst.close(); }
            if(stmt != null) { stmt.close(); }
            if(con != null) { con.close(); }
        }
        return bAuthorize;
    }
    
    /**
     * Fetches one advanced-schedule row by ID with no lookups added; it returns null for IDs of
     * zero or less or when no row matches.
     */
    public HashMap<String, String> getCrawlConfigAdvScheduleById(Integer intConfigAdvScheduleId) throws Exception {
        HashMap<String, String> hmData = null;
        String strSQL = "";
        if (intConfigAdvScheduleId > 0) {  
            strSQL = "SELECT * FROM crawlconfigadvschedule "
                    + " WHERE ID="+intConfigAdvScheduleId.toString().replace("'","''")+"";
            
            strSQL = this.db.prepareQuery(strSQL);
            ArrayList<HashMap<String, String>> alResult = this.execQueryArrayListString(strSQL);
            if (alResult != null && alResult.size() > 0) {
                return alResult.get(0);
            }
        }
        return hmData;
    }
    
    /**
     * Joins toString of each element with the separator and then doubles every single quote in the
     * whole result. For example, ["a", null, "O'Neil"] with "," gives "a,,O''Neil". A null array
     * gives null and an empty array gives "". The first element's length times the count only sets
     * the starting buffer capacity.
     */
    public static String join(Object[] array, String separator) {
        if (array == null) { return null; }
        if (separator == null) { separator = ""; }
        int bufSize = (array.length);
        if (bufSize <= 0) { return ""; }
        bufSize *= ((array[0] != null ? array[0].toString().length() : 16) + separator.length());

        StringBuffer buf = new StringBuffer(bufSize);
        for (int i = 0; i < array.length; i++) {
            if (i>0) { buf.append(separator); }
            if (array[i] != null) {
                String value = array[i].toString();
                buf.append(value);
            }
        }
        return buf.toString().replace("'","''");
    }
    
    /**
     * Builds a VALUES list: each non-null element is quoted, with its inner quotes doubled, and
     * each null becomes the keyword NULL. For example, ["x", null, "it's"] with "," gives
     * 'x',NULL,'it''s'.
     */
    public static String joinInsert(Object[] array, String separator) {
        if (array == null) { return null; }
        if (separator == null) { separator = ""; }
        int bufSize = (array.length);
        if (bufSize <= 0) { return ""; }
        bufSize *= ((array[0] != null ? array[0].toString().length() : 16) + separator.length());

        StringBuffer buf = new StringBuffer(bufSize);
        for (int i = 0; i < array.length; i++) {
            if (i>0) { buf.append(separator); }
            if (array[i] != null) {
                String str = String.valueOf(array[i]);
                str = "'"+str.replace("'","''")+"'";
                buf.append(str);
            } else {
                buf.append("NULL");
            }
        }
        return buf.toString();
    }
    
    /**
     * Builds a SELECT over crawlconfigadvschedule from optional parts. strWhereClause is inserted
     * as it stands, while strOrderBy has its quotes doubled. A LIMIT is added only when the start
     * is zero or more and the size is above zero, so start 20 and size 10 give " LIMIT 20,10", and
     * 0 and 0 give no limit. Null start or size throws NullPointerException when it is unboxed.
     */
    public ArrayList<HashMap<String, String>> getCrawlConfigAdvScheduleList(
            String[] aryColumns, String strWhereClause, String strOrderBy, 
            Integer intRowStart, Integer intLimitedsize) throws Exception {
        
        String strSelColumns = "*";
        if (aryColumns != null && aryColumns.length > 0) {
            // Column names are joined with commas; a column list that is null or empty selects
            // every column.
            strSelColumns = join(aryColumns,",");
        }
        
        String strSql = "SELECT "+strSelColumns+" FROM crawlconfigadvschedule ";
        
        if (strWhereClause != null && !strWhereClause.isEmpty()) {
            strSql += "WHERE "+strWhereClause+" ";
        }
        
        if (strOrderBy != null && !strOrderBy.isEmpty()) {
            strSql += "ORDER BY "+strOrderBy.toString().replace("'","''")+" ";
        }
        
        if (intRowStart >= 0 && intLimitedsize > 0) {
            strSql += " LIMIT "+intRowStart.toString().replace("'","''")
                    + "," + intLimitedsize.toString().replace("'","''")+" ";
        }
        
        ArrayList<HashMap<String, String>> alData = null;
        try {
            strSql = this.db.prepareQuery(strSql);
            alData = this.execQueryArrayListString(strSql);
        } catch ( Exception e ) {
            alData = null;
            throw e;
        }
        return alData;
    }
    
    /**
     * Same query building as the schedule list, but over crawlConfig. Rows that come back also get
     * account short names, domain and language fields, and version numbers.
     */
    public ArrayList<HashMap<String, String>> getCrawlConfigList(
            String[] aryColumns, String strWhereClause, String strOrderBy, 
            Integer intRowStart, Integer intLimitedsize) throws Exception {
        
        String strSelColumns = "*";
        if (aryColumns != null && aryColumns.length > 0) {
            strSelColumns = join(aryColumns,",");
        }
        
        String strSql = "SELECT "+strSelColumns+" FROM crawlConfig ";
        
        if (strWhereClause != null && !strWhereClause.isEmpty()) {
            strSql += "WHERE "+strWhereClause+" ";
        }
        
        if (strOrderBy != null && !strOrderBy.isEmpty()) {
            strSql += "ORDER BY "+strOrderBy.toString().replace("'","''")+" ";
        }
        
        if (intRowStart >= 0 && intLimitedsize > 0) {
            strSql += " LIMIT "+intRowStart.toString().replace("'","''")
                    + "," + intLimitedsize.toString().replace("'","''")+" ";
        }
        
        ArrayList<HashMap<String, String>> alData = null;
        try {
            strSql = this.db.prepareQuery(strSql);
            alData = this.execQueryArrayListString(strSql);
        } catch ( Exception e ) {
            alData = null;
            throw e;
        }
        
        if (alData != null && alData.size() > 0) {
            alData = this.setAccountInfo(alData);
            alData = this.setDomainInfo(alData);
            alData = this.setDomainVersionInfo(alData);
        }
        
        return alData;
    }
    
    /**
     * The job table is aliased j and the status table s, so a where or order-by text can refer to
     * j.* or s.* columns. Results are enriched like getCrawlConfigList.
     */
    public ArrayList<HashMap<String, String>> getCrawlJobList(
            String[] aryColumns, String strWhereClause, String strOrderBy, 
            Integer intRowStart, Integer intLimitedsize) throws Exception {
        
        String strSelColumns = "*";
        if (aryColumns != null && aryColumns.length > 0) {
            strSelColumns = join(aryColumns,",");
        }
        
        String strSql = "SELECT "+strSelColumns+" FROM crawljobs j "
                + "LEFT JOIN crawljobstatus "
                + " s ON j.JobStatus = s.StatusCode ";
        
        if (strWhereClause != null && !strWhereClause.isEmpty()) {
            strSql += "WHERE "+strWhereClause+" ";
        }
        
        if (strOrderBy != null && !strOrderBy.isEmpty()) {
            strSql += "ORDER BY "+strOrderBy.toString().replace("'","''")+" ";
        }
        
        if (intRowStart >= 0 && intLimitedsize > 0) {
            strSql += " LIMIT "+intRowStart.toString().replace("'","''")
                    + "," + intLimitedsize.toString().replace("'","''")+" ";
        }
        
        ArrayList<HashMap<String, String>> alData = null;
        strSql = this.db.prepareQuery(strSql);
        alData = this.execQueryArrayListString(strSql);
        
        if (alData != null && alData.size() > 0) {
            alData = this.setAccountInfo(alData);
            alData = this.setDomainInfo(alData);
            alData = this.setDomainVersionInfo(alData);
        }
        return alData;
    }
    
    /**
     * Adds VersionNo to each row from subdomainversion on the lookup connection. For example, rows
     * with DomainVersionID 5, 5 and 7 trigger one lookup for IN (5,7); a row whose ID is not found
     * gets its own DomainVersionID text, which may be null. The list is returned unchanged when
     * the first row lacks the column, no positive IDs exist, or the lookup finds nothing.
     */
    private ArrayList<HashMap<String, String>> setDomainVersionInfo(
            ArrayList<HashMap<String, String>> alData) throws Exception {
        
        // Only the first row is checked for the column, because every row of one query has the
        // same columns.
        if (alData != null && alData.size() > 0 && alData.get(0).containsKey("DomainVersionID")) {
            ArrayList<Integer> lstVersionID = new ArrayList<Integer>();
            int intVersionID = 0;
            for (int i=0;i<alData.size();i++) {
                try {
                    // A null or non-numeric value parses to 0 and is left out of the lookup list.
                    intVersionID = Integer.parseInt(alData.get(i).get("DomainVersionID"));
                } catch (Exception e) {
                    intVersionID = 0;
                }
                if (intVersionID > 0 && !lstVersionID.contains(intVersionID)) {
                    lstVersionID.add(intVersionID);
                }
            }
            
            HashMap<String,String> hmDomainVersion = null; 
            if (lstVersionID.size() > 0) {
                hmDomainVersion = this.getDomainVersionInfoByVersionIdList(lstVersionID);
                if (hmDomainVersion != null && hmDomainVersion.size() > 0) {
                    String strVersionID = null;
                    String strVal = "";
                    for (int i=0;i<alData.size();i++) {
                        strVersionID = alData.get(i).get("DomainVersionID");
                        // The lookup map is keyed by the id column read as text, so a row matches
                        // only when its DomainVersionID text equals that text exactly.
                        if (strVersionID != null && hmDomainVersion.containsKey(strVersionID)) {
                            strVal = hmDomainVersion.get(strVersionID);
                        } else {
                            strVal = strVersionID;
                        }
                        alData.get(i).put("VersionNo", strVal);
                    }
                    return alData;
                } else {
                    return alData;
                }
            } else {
                return alData;
            }
        } else {
            return alData;
        }
    }
    
    /**
     * Returns a map from subdomainversion id text to versionno, or null for an empty list; a null
     * list throws NullPointerException. The lookup connection is closed in the finally block.
     */
    public HashMap<String,String> getDomainVersionInfoByVersionIdList(ArrayList<Integer> lstVersionId) throws Exception {
        HashMap<String,String> hmAccountName = null;
        if (lstVersionId.size() > 0) {
            Statement stmt = null;
            ResultSet result = null;
            // The IDs are integers, so the joined IN list is plain numbers such as "5,7".
            String strListVersionId = join(lstVersionId.toArray(),",");
            String strSql = "SELECT id,domaincode,versionno FROM subdomainversion " +
                            "WHERE ID IN ("+strListVersionId+") ";
            
            try {
                this.getConnectionAOV3();
                stmt = oConnAOV3.createStatement();
                strSql = this.db.prepareQuery(strSql);
                result = stmt.executeQuery(strSql);
                hmAccountName = new HashMap<String,String>();
                while (result.next()) {
                    hmAccountName.put(result.getString("id"), result.getString("versionno"));
                }
            } catch (Exception e) {
                // On any failure the map is dropped and the exception is rethrown, so callers
                // never get a half-filled map.
                result = null;
                hmAccountName = null;
                throw e;
            } finally {
                try {
                    if (result != null) { result.close(); }
                    if (stmt != null) { stmt.close(); }
                    if (oConnAOV3 != null && !oConnAOV3.isClosed()) { oConnAOV3.close(); }
                } catch ( Exception e ) {
                    throw e;
                }
            }
        }
        return hmAccountName;
    }
    
    /**
     * Same pattern as setDomainVersionInfo, but for the account table. Distinct positive AccountNo
     * values are looked up in one query, and each row gets AccountShortName; when a row's number
     * is not found, the raw AccountNo text is stored instead.
     */
    private ArrayList<HashMap<String, String>> setAccountInfo(ArrayList<HashMap<String, String>> alData) throws Exception {
        if (alData != null && alData.size() > 0 && alData.get(0).containsKey("AccountNo")) {
            ArrayList<Integer> lstAccountNo = new ArrayList<Integer>();
            int intAccNo = 0;
            for (int i=0;i<alData.size();i++) {
                try {
                    intAccNo = Integer.parseInt(alData.get(i).get("AccountNo"));
                } catch (Exception e) {
                    intAccNo = 0;
                }
                if (intAccNo > 0 && !lstAccountNo.contains(intAccNo)) {
                    lstAccountNo.add(intAccNo);
                }
            }
            
            HashMap<String,String> hmAccountName = null; 
            if (lstAccountNo.size() > 0) {
                hmAccountName = this.getAccountShortNameByAccountNoList(lstAccountNo);
                if (hmAccountName != null && hmAccountName.size() > 0) {
                    String strAccNo = null;
                    String strVal = "";
                    for (int i=0;i<alData.size();i++) {
                        strAccNo = alData.get(i).get("AccountNo");
                        if (strAccNo != null && hmAccountName.containsKey(strAccNo)) {
                            strVal = hmAccountName.get(strAccNo);
                        } else {
                            strVal = strAccNo;
                        }
                        alData.get(i).put("AccountShortName", strVal);
                    }
                    return alData;
                } else {
                    return alData;
                }
            } else {
                return alData;
            }
            
        } else {
            return alData;
        }
    }
    
    /**
     * Maps AccountNo text to ShortName for the given numbers through one IN query on the lookup
     * connection; it returns null for an empty list and closes the connection when done.
     */
    public HashMap<String,String> getAccountShortNameByAccountNoList(ArrayList<Integer> lstAccountNo) throws Exception {
        HashMap<String,String> hmAccountName = null;
        if (lstAccountNo.size() > 0) {
            Statement stmt = null;
            ResultSet result = null;
            String strListAccountNo = join(lstAccountNo.toArray(),",");
            String strSql = "SELECT AccountNo,ShortName FROM account " +
                            "WHERE AccountNo IN ("+strListAccountNo+") ";
            
            try {
                this.getConnectionAOV3();
                stmt = oConnAOV3.createStatement();
                strSql = this.db.prepareQuery(strSql);
                result = stmt.executeQuery(strSql);
                hmAccountName = new HashMap<String,String>();
                while (result.next()) {
                    hmAccountName.put(result.getString("AccountNo"), result.getString("ShortName"));
                }
            } catch (Exception e) {
                result = null;
                hmAccountName = null;
                throw e;
            } finally {
                try {
                    if (result != null) { result.close(); }
                    if (stmt != null) { stmt.close(); }
                    if (oConnAOV3 != null && !oConnAOV3.isClosed()) { oConnAOV3.close(); }
                } catch ( Exception e ) {
                    throw e;
                }
            }
        }
        return hmAccountName;
    }
    
    /**
     * Adds DomainName and the four language keys to each row from its DomainCode. Distinct codes
     * that are neither null nor empty are looked up once. When the lookup returns any entries,
     * rows whose code is not found get empty strings for all five keys; when it returns none, no
     * row is changed.
     */
    private ArrayList<HashMap<String, String>> setDomainInfo(ArrayList<HashMap<String, String>> alData) throws Exception {
        if (alData != null && alData.size() > 0 && alData.get(0).containsKey("DomainCode")) {
            ArrayList<String> lstDomainCode = new ArrayList<String>();
            String strDomainCode = null;
            for (int i=0;i<alData.size();i++) {
                strDomainCode = alData.get(i).get("DomainCode");
                if (strDomainCode != null && !strDomainCode.isEmpty() && !lstDomainCode.contains(strDomainCode)) {
                    lstDomainCode.add(strDomainCode);
                }
            }
            
            HashMap<String,String[]> hmDomainName = null;
            if (lstDomainCode.size() > 0) {
                hmDomainName = this.getDomainNameByDomainCodeList(lstDomainCode);
                if (hmDomainName != null && hmDomainName.size() > 0) {
                    String[] aryVal = null;
                    for (int i=0;i<alData.size();i++) {
                        strDomainCode = alData.get(i).get("DomainCode");
                        if (strDomainCode != null && hmDomainName.containsKey(strDomainCode)) {
                            aryVal = hmDomainName.get(strDomainCode);
                            // The array order is fixed by getDomainNameByDomainCodeList: 0 is the
                            // domain name, 1 and 3 the source and target abbreviations, and 2 and
                            // 4 the source and target language names.
                            alData.get(i).put("DomainName", aryVal[0]);
                            alData.get(i).put("SourceLanguage", aryVal[1]);
                            alData.get(i).put("SourceLanguageName", aryVal[2]);
                            alData.get(i).put("TargetLanguage", aryVal[3]);
                            alData.get(i).put("TargetLanguageName", aryVal[4]);
                        } else {
                            alData.get(i).put("DomainName", "");
                            alData.get(i).put("SourceLanguage", "");
                            alData.get(i).put("SourceLanguageName", "");
                            alData.get(i).put("TargetLanguage", "");
                            alData.get(i).put("TargetLanguageName", "");
                        }
                    }
                    return alData;
                } else {
                    return alData;
                }
            } else {
                return alData;
            }
            
        } else {
            return alData;
        }
    }
    
    /**
     * Maps each domain code to a five-element array: domain name, source abbreviation, source
     * name, target abbreviation and target name. The codes are joined into the IN list as they
     * stand, with only their quotes doubled by join. The inner joins drop any domain without a
     * language pair or language rows, so those codes are absent from the map.
     */
    public HashMap<String,String[]> getDomainNameByDomainCodeList(ArrayList<String> lstDomainCode) throws Exception {
        HashMap<String,String[]> hmDomainName = null;
        if (lstDomainCode.size() > 0) {
            Statement stmt = null;
            ResultSet result = null;
            String strListDomainCode = join(lstDomainCode.toArray(),",");
            
            String strSql = "SELECT d.domaincode AS DomainCode ,d.domainname AS DomainName, "
                    + "ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation, "
                    + "lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation "
                    + "FROM domain d "
                    + "INNER JOIN languagepair lp ON lp.languagepaircode=d.languagepaircode "
                    + "INNER JOIN language ls ON ls.languagecode=lp.sourcelanguagecode "
                    + "INNER JOIN language lt ON lt.languagecode=lp.targetlanguagecode "
                    + "WHERE d.domaincode IN ("+strListDomainCode+") ";

            try {
                this.getConnectionAOV3();
                stmt = oConnAOV3.createStatement();
                strSql = this.db.prepareQuery(strSql);
                result = stmt.executeQuery(strSql);
                hmDomainName = new HashMap<String,String[]>();
                String[] aryVal = null;
                while (result.next()) {
                    // A new array for each row, because the map keeps a reference to every array
                    // it is given.
                    aryVal = new String[5];
                    aryVal[0] = result.getString("DomainName");
                    aryVal[1] = result.getString("sourcelanguageabbreviation");
                    aryVal[2] = result.getString("sourcelanguagename");
                    aryVal[3] = result.getString("targetlanguageabbreviation");
                    aryVal[4] = result.getString("targetlanguagename");
                    hmDomainName.put(result.getString("DomainCode"), aryVal);
                }
            } catch (Exception e) {
                result = null;
                hmDomainName = null;
                throw e;
            } finally {
                try {
                    if (result != null) { result.close(); }
                    if (stmt != null) { stmt.close(); }
                    if (oConnAOV3 != null && !oConnAOV3.isClosed()) { oConnAOV3.close(); }
                } catch ( Exception e ) {
                    throw e;
                }
            }
        }
        return hmDomainName;
    }
    
    /**
     * Returns one more than the largest SeqNum, counting null SeqNum as 0. For example, a largest
     * value of 41 gives 42. On an empty table MAX gives NULL, strMax is null, and the result is 1.
     */
    public int getNextCrawlJobSeqNum() throws Exception {
        int intSeqNum = 0;
        
        String strSql = "SELECT MAX(IFNULL(SeqNum,0)) AS mx FROM crawljobs ";
        strSql = this.db.prepareQuery(strSql);
        ArrayList<HashMap<String, String>> result = this.execQueryArrayListString(strSql);
        if (result != null && result.size() > 0) {
            HashMap<String, String> row = result.get(0);
            String strMax = "";
            strMax = row.get("mx");
            if (strMax != null) {
                intSeqNum = Integer.parseInt(strMax);
            }
        }
        intSeqNum++;
        
        return intSeqNum;
    }
    
    /**
     * Turns the map into an UPDATE keyed by its ID entry and returns the affected row count.
     */
    public int execUpdate(HashMap<String, String>  hmData, String strTableName) throws Exception {
        String strSQL = this.getUpdateSQL(hmData, strTableName);
        return this.execUpdate(strSQL);
    }
    
    /**
     * Runs one statement in its own transaction and returns the affected row count. A SQLException
     * rolls back and is rethrown, so the -1 is never returned; other exceptions skip the rollback
     * and reach the finally block, which closes the statement and connection.
     */
    public int execUpdate(String sql) throws Exception {
        Statement oStatement = null;
        int intAffectedRows = -1;
        try {
            getConnection();
            // With auto-commit off, commitConn and rollBackConn act; both do nothing while
            // auto-commit is on.
            oConn.setAutoCommit(false);
            oStatement = oConn.createStatement();
            intAffectedRows = oStatement.executeUpdate(sql);
            commitConn();
        } catch (SQLException e) {
            rollBackConn();
            intAffectedRows = -1;
            throw e;
        } finally {
            if(oStatement != null) { oStatement.close(); }
            closeConn();
        }
        return intAffectedRows;
    }
    
    /**
     * Runs an INSERT in its own transaction and returns the first column of the first
     * generated-key row, not the number of affected rows.
     */
    public int execInsert(String sql) throws Exception {
        Statement oStatement = null;
        ResultSet rs = null;
        int intAffectedRows = -1;
        int intInsertedId = 0;
        
        try {
            getConnection();
            oConn.setAutoCommit(false);
            oStatement = oConn.createStatement();
            // RETURN_GENERATED_KEYS is needed for getGeneratedKeys to return the new key.
            intAffectedRows = oStatement.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
            rs = oStatement.getGeneratedKeys();
            rs.next();
            intInsertedId = rs.getInt(1);
            commitConn();
        } catch (SQLException e) {
            intAffectedRows = -1;
            rollBackConn();
            throw e;
        } finally {
            if(rs != null) { rs.close(); }
            if(oStatement != null) { oStatement.close(); }
            closeConn();
        }
        return intInsertedId;
    }
    
    /**
     * Builds the INSERT from the map and returns the generated key of the new row.
     */
    public int execInsert(HashMap<String, String>  hmData, String strTableName) throws Exception {
        String strSQL = this.getInsertSQL(hmData, strTableName);
        return this.execInsert(strSQL);
    }
    
    /**
     * Produces INSERT INTO t (k1,k2) VALUES ('v1',NULL) from the map. Column names come from
     * keySet through join and values from values() through joinInsert. A HashMap that is not
     * changed in between iterates both views in the same order, so each column lines up with its
     * value.
     */
    protected String getInsertSQL(HashMap<String, String>  hmData, String strTableName) throws Exception {
        StringBuilder sbSQL = new StringBuilder();
        
        try {
            String[] aryKeys = new String[hmData.size()];
            aryKeys = hmData.keySet().toArray(aryKeys);
            sbSQL.append("INSERT INTO "+strTableName+" (");
            sbSQL.append(join(hmData.keySet().toArray(),","));
            sbSQL.append(") VALUES (" );
            sbSQL.append(joinInsert(hmData.values().toArray(),",") );
            sbSQL.append(") " );
            
        } catch ( Exception ex ) {
            throw ex;
        }
        
        return sbSQL.toString();
    }
    
    /**
     * Sets JobStatus on every job in a comma-separated ID list and returns true when at least one
     * row changed. For example, "3, 5,,8" is rewritten to "3,5,8" first; a non-numeric entry
     * throws NumberFormatException before any SQL runs, and a null status throws
     * NullPointerException.
     */
    public boolean updateCrawlJobStatus(String strSelId, Integer intStatusVal) throws Exception {
        boolean blnSucc = false;
        strSelId = toIdList(strSelId);
        String strSQL = "UPDATE crawljobs SET JobStatus="
                + intStatusVal.toString().replace("'","''") + " "
                + "WHERE ID IN ("+strSelId+") ";
        
        strSQL = this.db.prepareQuery(strSQL);
        int intAffectedRow = this.execUpdate(strSQL);
        blnSucc = intAffectedRow > 0;
        
        return blnSucc;
    }
    
    /**
     * Moves the selected jobs to position strSeqNum in the SeqNum order, shifting the jobs in
     * between, inside one transaction. It returns false without touching the database when the ID
     * list is empty or the sequence number does not parse to a positive value. It returns true
     * after committing, even when no selected job was found.
     */
    public boolean updateCrawlJobSeqNum(String strSelId, String strSeqNum) throws Exception {
        strSelId = toIdList(strSelId);
        strSeqNum = strSeqNum != null ? strSeqNum.replace("'","''") : null;
        boolean blnSucc = false;
        int intSeqNum = 0;
        
        if (strSeqNum != null && !strSeqNum.isEmpty()) {
            try {
                intSeqNum = Integer.parseInt(strSeqNum);
            } catch (Exception e) {
                intSeqNum = 0;
            }
        }
        
        if (strSelId != null && !strSelId.isEmpty() &&
                intSeqNum > 0) {
            Statement stmt = null;
            
            try {
                String[] selCols = {"ID","SeqNum"};
                String strWhere = "ID IN ("+strSelId+")";
                String strOrderBy = "SeqNum DESC";
                // Start 0 and size 0 add no LIMIT, so every selected job is returned, highest
                // SeqNum first; the old SeqNum values are read once here and used for all the
                // shifts below.
                ArrayList<HashMap<String, String>> alData = this.getCrawlJobList(selCols, strWhere, strOrderBy, 0, 0);
                if (alData != null && alData.size() > 0) {
                    HashMap<String,String> row = null;
                    int intOldSeqNum = 0;
                    int intNewSeqNum = 0;
                    String strCurId = null;
                    int intSize = alData.size();
                    
                    // The list query closed the shared connection, so it is reopened here for the
                    // transaction.
                    this.getConnection();
                    // Auto-commit is off so that all shift and set statements commit together at
                    // the end or roll back together on failure.
                    oConn.setAutoCommit(false);
                    stmt = oConn.createStatement();
                    int intCount = 0;
                    for (int i=0; i < alData.size(); i++) {
                        row = alData.get(i);
                        strCurId = row.get("ID");
                        if (row.get("SeqNum") != null && !row.get("SeqNum").isEmpty()) {
                            intOldSeqNum = Integer.parseInt(row.get("SeqNum"));
                        } else {
                            intOldSeqNum = 0;
                        }
                        String strSql = "";
                        String strSql2 = "";
                        // A job already at the target keeps its place and runs no statements.
                        if (intOldSeqNum != intSeqNum) {
                            // Moving up to a smaller number: rows from the target to the old value
                            // shift up by one, then this job takes the target. For example, a job
                            // at 7 with target 3 sends rows 3 to 6 to 4 to 7, and the job becomes
                            // 3.
                            if (intOldSeqNum > intSeqNum) {
                                strSql = "UPDATE crawlJobs " +
                                            "SET SeqNum = SeqNum + 1 " +
                                            "WHERE SeqNum >= "+intSeqNum+" " +
                                            "AND SeqNum <="+intOldSeqNum;
                                strSql2 = "UPDATE crawlJobs " +
                                            "SET SeqNum = "+intSeqNum+" " +
                                            "WHERE ID="+strCurId;
                            } else if (intOldSeqNum < intSeqNum) {
                                // Moving down to a larger number: intSize counts down once for
                                // each such job, so the first job visited takes the highest slot
                                // after the target. For one job at 2 with target 5, intSize goes
                                // from 1 to 0, rows 2 to 5 shift down by one, and the job becomes
                                // 5.
                                intSize = intSize - 1;
                                intNewSeqNum = intSeqNum + intSize;
                                strSql = "UPDATE crawlJobs " +
                                            "SET SeqNum = SeqNum - 1 " +
                                            "WHERE SeqNum >= "+intOldSeqNum+" " +
                                            "AND SeqNum <="+intNewSeqNum;
                                strSql2 = "UPDATE crawlJobs " +
                                            "SET SeqNum = "+intNewSeqNum+" " +
                                            "WHERE ID="+strCurId;
                            }
                        }
                        // Both statements are run only when one of the two branches built them.
                        if (strSql != null && !strSql.isEmpty() &&
                            strSql2 != null && !strSql2.isEmpty() ) {
                            strSql = this.db.prepareQuery(strSql);
                            strSql2 = this.db.prepareQuery(strSql2);
                            stmt.executeUpdate(strSql);
                            stmt.executeUpdate(strSql2);
                        }
                    }
                }
                // Reached only when every statement succeeded, so true is paired with the commit.
                blnSucc = true;
                this.commitConn();
            } catch (Exception e) {
                blnSucc = false;
                this.rollBackConn();
                
                throw e;
            } finally {
                if(stmt != null) { stmt.close(); }
                closeConn();
            }
        } else {
            blnSucc = false;
        }
        
        return blnSucc;
    }
    
    /**
     * Normalizes a comma list of IDs by trimming each entry, skipping empty ones and re-printing
     * each as an int. For example, " 4 , ,007" gives "4,7". A null input throws
     * NullPointerException and a non-numeric entry throws NumberFormatException.
     */
    private static String toIdList(String strIds) {
        StringBuilder sb = new StringBuilder();
        for (String strId : strIds.split(",")) {
            String s = strId.trim();
            if (s.isEmpty()) { continue; }
            if (sb.length() > 0) { sb.append(","); }
            sb.append(Integer.parseInt(s));
        }
        return sb.toString();
    }
    
    /**
     * Commits only on an open connection with auto-commit off, so it does nothing after a
     * connection failure left oConn null.
     */
    private void commitConn() throws Exception{
        try {
            if(oConn != null && !oConn.isClosed() && !oConn.getAutoCommit()){
                oConn.commit();
            }
        } catch ( Exception e ) {
            throw e;
        }
    }
    /**
     * Rolls back under the same conditions as commitConn; any exception it hits replaces the one
     * that caused the rollback.
     */
    private void rollBackConn() throws Exception{
        try {
            if(oConn != null && !oConn.isClosed() && !oConn.getAutoCommit()){
                oConn.rollback();
            }
        } catch ( Exception e ) {
            throw e;
        }
    }
    /**
     * Nulling the field makes the next getConnection open a fresh connection; when close throws,
     * the field keeps the old reference.
     */
    private void closeConn() throws Exception{
        try{
            if(oConn != null && !oConn.isClosed()){
                oConn.close();
            }
        } catch ( Exception e ) {
            throw e;
        }
        // Reached only when the close succeeded or the connection was already null or closed.
        oConn=null;
    }
    
    /**
     * Appends a SET list, skipping any key equal to ID in any case. Each value is quoted with its
     * quotes doubled, and a null value becomes NULL. For example, {ID=4, Name=it's, Note=null}
     * gives "Name='it''s' ,Note=NULL " in HashMap order. Column names are appended as they stand.
     */
    protected StringBuilder sqlAppendSetDataValues(HashMap<String, String>  hmData, StringBuilder sbSQL) {
        String[] aryKeys = new String[hmData.size()];
        aryKeys = hmData.keySet().toArray(aryKeys);
        int intSize = aryKeys.length;
        String strEnd="";
        for ( int i = 0; i < intSize; i++ ) {
            if ( !aryKeys[i].equalsIgnoreCase("ID") ) {
                // The comma goes before every column but the first, so an ID key read last leaves none dangling.
                String strVal = hmData.get(aryKeys[i]);
                // replaceAll takes a regex, but a lone quote has no special meaning there, so it
                // doubles quotes just as replace does.
                sbSQL.append( strEnd + aryKeys[i] +"="+ (strVal == null ? "NULL" : "'"+ strVal.replaceAll("'","''") +"'") +" " );
                strEnd=",";
            }
        }
        return sbSQL;
    }
    
    public String getUpdateSQL(HashMap<String, String>  hmData, String strTableName) throws Exception {
        StringBuilder sbSQL = new StringBuilder();
        
        try {
            // The ID is parsed first, so a missing or non-numeric ID throws NumberFormatException
            // before any SQL is built, and the WHERE clause always holds a plain integer.
            int intID=Integer.parseInt(hmData.get("ID"));
            sbSQL.append("UPDATE "+strTableName+" SET " );
            sbSQL=this.sqlAppendSetDataValues(hmData, sbSQL);
            // For {ID=4, Name=x} on crawljobs this gives "UPDATE crawljobs SET Name='x' WHERE
            // ID=4".
            sbSQL.append("WHERE ID="+ intID );
            
        } catch ( Exception ex ) {
            throw ex;
        }
        
        return sbSQL.toString();
    }
    
    /**
     * Reuses oConn while it is open, otherwise connects again; a failed attempt leaves the field
     * null so the next call tries again.
     */
    public void getConnection() throws Exception {
        try {
            if (this.oConn == null || (this.oConn != null && this.oConn.isClosed())) {
                //set timeout
                DriverManager.setLoginTimeout(this.db.connectionTimeout);
                this.oConn = DriverManager.getConnection(this.db.connectionString);
            }
        } catch ( Exception e ) {
            this.oConn = null;
            throw e;
        }
    }
    
    /**
     * Reconnects the lookup connection when it is null or closed, and nulls the field when the
     * attempt fails.
     */
    public void getConnectionAOV3() throws Exception {
        try {
            if (this.oConnAOV3 == null || (this.oConnAOV3 != null && this.oConnAOV3.isClosed())) {
                this.oConnAOV3 = DriverManager.getConnection(this.dbAOV3.connectionString);
                //set timeout
                DriverManager.setLoginTimeout(this.dbAOV3.connectionTimeout);
            }
        } catch ( Exception e ) {
            this.oConnAOV3 = null;
            throw e;
        }
    }
    
    /**
     * Copies all rows into a CachedRowSet, so the returned object can still be read after the
     * finally block has closed the statement and connection.
     */
    public ResultSet execQueryResultSet(String sql) throws Exception {
        ResultSet oResultSet = null;
        Statement oStatement = null;
        try {
            getConnection();
            oStatement = oConn.createStatement();
            oResultSet = oStatement.executeQuery(sql);
            CachedRowSet oRowSet = RowSetProvider.newFactory().createCachedRowSet();
            oRowSet.populate(oResultSet);
            oResultSet = oRowSet;
        } catch ( Exception e ) {
            throw e;
        } finally {
            if(oStatement != null) { oStatement.close(); }
            this.closeConn();
        }
        return oResultSet;
    }
    
    /**
     * Returns one map per row through getResultSetToArrayListString, and an empty list when no row
     * matches; on failure it rethrows instead of returning null.
     */
    public ArrayList<HashMap<String, String>> execQueryArrayListString(String sql) throws Exception {
        ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
        ResultSet oResultSet = null;
        Statement oStatement = null;
        try {
            getConnection();
            oStatement = oConn.createStatement();
            oResultSet = oStatement.executeQuery(sql);
            alData = this.getResultSetToArrayListString(oResultSet);
        } catch ( Exception e ) {
            alData = null;
            throw e;
        } finally {
            // Closing the connection through closeConn also nulls oConn, so the next query
            // reconnects.
            if(oResultSet != null) { oResultSet.close(); }
            this.closeConn();
        }
        return alData;
    }
    
    /**
     * Same as execQueryArrayListString but keeps each column's JDBC object instead of its text.
     */
    public ArrayList<HashMap<String, Object>> execQuery(String sql) throws Exception {
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        ResultSet oResultSet = null;
        Statement oStatement = null;
        try {
            getConnection();
            oStatement = oConn.createStatement();
            oResultSet = oStatement.executeQuery(sql);
            alData = this.getResultSetToArrayList(oResultSet);
        } catch ( Exception e ) {
            alData = null;
            throw e;
        } finally {
            if(oResultSet != null) { oResultSet.close(); }
            this.closeConn();
        }
        return alData;
    }
    
    /**
     * Keys each row map by column label, so aliases such as mx are used as the keys. SQL NULL is
     * stored as null and every other value as its toString. When two columns share a label, as can
     * happen in a join, the later column overwrites the earlier one in the map.
     */
    public static ArrayList<HashMap<String, String>> getResultSetToArrayListString(ResultSet oResultSet) throws SQLException {
        ArrayList<HashMap<String, String>> alData = new ArrayList<HashMap<String, String>>();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        HashMap<String, String> row = null;
        while (oResultSet.next()) {
          row = new HashMap<String, String>();
          for(int i = 1; i <= columns; i++) {
              if(oResultSet.getObject(i) == null) {
                  row.put(oMeta.getColumnLabel(i), null);
              } else {
                  row.put(oMeta.getColumnLabel(i), oResultSet.getObject(i).toString());
              }
          }
          alData.add(row);
        }
        return alData;
    }
    
    /**
     * Same row-to-map conversion, keeping getObject values as they come from the driver.
     */
    public static ArrayList<HashMap<String, Object>> getResultSetToArrayList(ResultSet oResultSet) throws SQLException {
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();
        HashMap<String, Object> row = null;
        while (oResultSet.next()) {
          row = new HashMap<String, Object>();
          for(int i = 1; i <= columns; i++) {
            row.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
          }
          alData.add(row);
        }
        return alData;
    }
}
