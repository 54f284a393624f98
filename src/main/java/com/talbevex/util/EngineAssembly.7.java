package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Data access for engine assemblies and language-pair default INI records. Each method opens its
 * own connection and closes it before returning, so no connection is shared between calls.
 */
public class EngineAssembly {
    private DB db = null;
    
    /**
     * Returns one summary row per data group of the given assembly, ordered by group name. A
     * non-empty dataGroupIds, given as comma-separated ids, limits the result to those groups. An
     * empty engineAssemblyId returns an empty list without touching the database.
     */
    public ArrayList<HashMap<String, Object>> getDataGroupSummary(String engineAssemblyId, String dataGroupIds) throws Exception {
        // Set up connection, statement, resultset, SQL text
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        if (!IsEmpty(engineAssemblyId)) {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            try {
                // Set up query
                sCommandText += " select e.*, ed.id datagroupid, ed.groupname, df.phrasepairmultiplier, df.languagemodelmultiplier ";
                sCommandText += " , d.sourcelanguageabbreviation, d.sourcelanguagevariant ";
                sCommandText += " , d.targetlanguageabbreviation, d.targetlanguagevariant ";
                // Each file's figures are multiplied by its join multiplier, and a missing
                // multiplier counts as 1. For example, a file of 1000 rows with multiplier 2 adds
                // 2000 rows to its group.
                sCommandText += " , sum(d.rows*ifnull(df.multiplier,1)) rows, sum(d.sourcewords*ifnull(df.multiplier,1)) sourcewords ";
                sCommandText += " , sum(d.targetwords*ifnull(df.multiplier,1)) targetwords, sum(d.filesizek*ifnull(df.multiplier,1)) filesizek ";
                sCommandText += " from engineassemblydatagroups ed ";
                sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
                sCommandText += " left outer join datagroupfilejoin df on df.datagroupid=ed.id ";
                sCommandText += " left outer join datacatalog d on d.id=df.fileid ";
                sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
                sCommandText += " where ed.engineassemblyid=?";
                if (!IsEmpty(dataGroupIds)) {
                    List<String> jobIdList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    sCommandText += " and ed.id in (";
                    String sValueList = "";
                    // One placeholder is added per comma-separated id, and the trailing comma is
                    // then cut. For example, "3,7,9" gives "in (?,?,?)".
                    for (int i = 0; i < jobIdList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length()-",".length());
                    sCommandText += sValueList + ")";
                }
                // The sums above are taken per data group, so each returned row stands for one
                // group, not one file.
                sCommandText += " group by df.datagroupid ";
                sCommandText += " order by ed.groupname ";
                // Prepare query
                sCommandText = db.prepareQuery(sCommandText);
                stmt = con.prepareStatement(sCommandText);
                // p advances with each bind, so values must be set in the same order their
                // placeholders were appended.
                int p = 1;
                stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
                if (!IsEmpty(dataGroupIds)) {
                    // This split must give the same count and order as the one at 43, or the ids
                    // bind to the wrong placeholders.
                    List<String> jobIdList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    for (int i = 0; i < jobIdList.size(); i++) {
                        stmt.setInt(p++, db.getIntegerDB(jobIdList.get(i)));
                    }
                }
                // Execute query
                rst = stmt.executeQuery();
                // Get metadata
                ResultSetMetaData oMeta = rst.getMetaData();
                int columns = oMeta.getColumnCount();
                // Get data from resultset
                while (rst.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        // Rows are keyed by column label, so aliases such as datagroupid become
                        // the map keys. A later column with the same label overwrites an earlier
                        // one.
                        oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                    }
                    alData.add(oRow);
                }
            } catch (Exception e) {
                // Every failure is passed to db.writeError, and the exception it returns is what
                // the caller sees.
                Exception e1 = db.writeError(e);
                throw e1;
            } finally {
                // Resources are closed in reverse order of opening, and each is skipped if it was
                // never created.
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
        return alData;
    }
    
    /**
     * Returns one row per ready file in the assembly's data groups whose languages touch either
     * sourceAbbr or targetAbbr. A non-empty dataGroupIds limits it to those groups, and an empty
     * engineAssemblyId returns an empty list.
     */
    public ArrayList<HashMap<String, Object>> getDataGroupFilesSummary(String engineAssemblyId, String dataGroupIds, String sourceAbbr, String targetAbbr) throws Exception {
        // Set up connection, statement, resultset, SQL text
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        if (!IsEmpty(engineAssemblyId)) {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            try {
                // Set up query
                sCommandText += " select distinct e.accountno, e.domaincode, ed.id datagroupid, ed.groupname ";
                // Missing multipliers are reported as 1, matching the weighting used in the group
                // summary.
                sCommandText += " , ifnull(df.phrasepairmultiplier,1) phrasepairmultiplier ";
                sCommandText += " , ifnull(df.languagemodelmultiplier,1) languagemodelmultiplier ";
                sCommandText += " , d.sourcelanguageabbreviation, d.sourcelanguagevariant ";
                sCommandText += " , d.targetlanguageabbreviation, d.targetlanguagevariant ";
                sCommandText += " , d.rows, d.sourcewords, d.targetwords, d.filesizek ";
                sCommandText += " , d.filepath, d.filename ";
                sCommandText += " from engineassemblydatagroups ed ";
                sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
                // These inner joins drop groups with no files and files missing from the catalog,
                // unlike the outer joins in the group summary.
                sCommandText += " inner join datagroupfilejoin df on df.datagroupid=ed.id ";
                sCommandText += " inner join datacatalog d on d.id=df.fileid ";
                sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
                sCommandText += " where ed.engineassemblyid=? ";
                // Only files with processdatastatus 'R' are listed.
                sCommandText += " and d.processdatastatus='R' ";
                sCommandText += " and (d.sourcelanguageabbreviation=? or d.sourcelanguageabbreviation=? ";
                sCommandText += " or d.targetlanguageabbreviation=? or d.targetlanguageabbreviation=?) ";
                if (!IsEmpty(dataGroupIds)) {
                    List<String> jobIdList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    sCommandText += " and ed.id in (";
                    String sValueList = "";
                    for (int i = 0; i < jobIdList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length()-",".length());
                    sCommandText += sValueList + ")";
                }
                sCommandText += " order by ed.groupname ";
                // Prepare query
                sCommandText = db.prepareQuery(sCommandText);
                stmt = con.prepareStatement(sCommandText);
                int p = 1;
                stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
                // The binding order is source, target, target, source. It matches the placeholders
                // at 122-123, so a file is kept if either language appears on either side. For
                // example, with source en and target ja, a file with source ja and target en is
                // kept.
                stmt.setString(p++, sourceAbbr);
                stmt.setString(p++, targetAbbr);
                stmt.setString(p++, targetAbbr);
                stmt.setString(p++, sourceAbbr);
                if (!IsEmpty(dataGroupIds)) {
                    List<String> jobIdList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    for (int i = 0; i < jobIdList.size(); i++) {
                        stmt.setInt(p++, db.getIntegerDB(jobIdList.get(i)));
                    }
                }
                // Execute query
                rst = stmt.executeQuery();
                // Get metadata
                ResultSetMetaData oMeta = rst.getMetaData();
                int columns = oMeta.getColumnCount();
                // Get data from resultset
                while (rst.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                    }
                    alData.add(oRow);
                }
            } catch (Exception e) {
                Exception e1 = db.writeError(e);
                throw e1;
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
        return alData;
    }
    
    /**
     * Marks the assembly as submitted for training and stamps the submit and change times with the
     * database clock.
     */
    public void submitToTrain(String id, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "update engineassembly set ";
            sql += "status='Submitted to Train'";
            sql += ", datesubmittedtotrain=now()";
            sql += ", lastchangedate=now()";
            sql += ", updatedby=?";
            sql += " where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(userId));
            stmt.setInt(2, db.getIntegerDB(id));
            stmt.executeUpdate();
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
     * Returns languagepairdefaultini rows matching whichever of id, source and target are
     * non-empty. If all three are empty, every row is returned.
     */
    public ArrayList<HashMap<String, Object>> getLanguagePairDefaultINI(String id, String sourceLanguage, String targetLanguage) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "SELECT * from languagepairdefaultini ";
            // 1=1 lets each optional filter be appended with a leading "and".
            sql += " where 1=1 ";
            if (!IsEmpty(id)) {
                sql += " and id=?";
            }
            if (!IsEmpty(sourceLanguage)) {
                sql += " and sourcelanguage=?";
            }
            if (!IsEmpty(targetLanguage)) {
                sql += " and targetlanguage=?";
            }
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            int p = 1;
            // These checks must mirror the ones at 226-232 so the bound values line up with the
            // appended placeholders.
            if (!IsEmpty(id)) {
                stmt.setInt(p++, db.getIntegerDB(id));
            }
            if (!IsEmpty(sourceLanguage)) {
                stmt.setString(p++, sourceLanguage);
            }
            if (!IsEmpty(targetLanguage)) {
                stmt.setString(p++, targetLanguage);
            }
            rst = stmt.executeQuery();
            // Get metadata
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            // Get data from resultset
            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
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
        return alData;
    }
    
    /**
     * Overwrites the advanced settings and distortion fields of one assembly. evaluateDistortions
     * is stored as an integer.
     */
    public void updateEngineAssemblyAdvancedSettings(String id, String advancedSettingsXml, String evaluateDistortions, String distortions, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "update engineassembly set ";
            sql += " advancedsettingsxml=?";
            sql += ", evaluatedistortions=?";
            sql += ", distortions=?";
            sql += ", lastchangedate=now()";
            sql += ", updateddate=now()";
            sql += ", updatedby=?";
            sql += " where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, advancedSettingsXml);
            stmt.setInt(2, db.getIntegerDB(evaluateDistortions));
            stmt.setString(3, distortions);
            stmt.setInt(4, db.getIntegerDB(userId));
            stmt.setInt(5, db.getIntegerDB(id));
            stmt.executeUpdate();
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
     * Inserts a default INI for a language pair and returns its generated id, or -1 if the driver
     * returns no key.
     */
    public int insertLanguagePairDefaultINI(String sourceLanguage, String targetLanguage, String defaultIni, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        int id = -1;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "insert languagepairdefaultini (sourcelanguage, targetlanguage, defaultini, createdby, createddate, updatedby, updateddate) ";
            sql += " values ( ";
            sql += " ?";
            sql += ", ?";
            sql += ", ?";
            sql += ", ?";
            sql += ", now()";
            sql += ", ?";
            sql += ", now()";
            sql += " )";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, sourceLanguage);
            stmt.setString(2, targetLanguage);
            stmt.setString(3, defaultIni);
            // The same user is recorded as both creator and last updater.
            stmt.setInt(4, db.getIntegerDB(userId));
            stmt.setInt(5, db.getIntegerDB(userId));
            int out = stmt.executeUpdate();
            // executeUpdate returns a count of zero or more, so the key is read whenever the
            // insert completed.
            if (out > -1) {
                ResultSet rs = stmt.getGeneratedKeys();
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }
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
        return id;
    }
    
    /**
     * Updates every row for the given language pair. If none exists, nothing changes and no row is
     * inserted.
     */
    public void updateLanguagePairDefaultINI(String sourceLanguage, String targetLanguage, String defaultIni, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            // id=id leaves the key unchanged and lets every following assignment begin with a
            // comma.
            sql = "update languagepairdefaultini set id=id";
            sql += ", defaultini=?";
            sql += ", updateddate=now()";
            sql += ", updatedby=?";
            sql += " where sourcelanguage=?";
            sql += " and targetlanguage=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, defaultIni);
            stmt.setInt(2, db.getIntegerDB(userId));
            stmt.setString(3, sourceLanguage);
            stmt.setString(4, targetLanguage);
            stmt.executeUpdate();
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
}
