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
 * Data access for engine assemblies and their publications. Each method opens its own JDBC
 * connection and closes it before returning, and most pass failures through db.writeError before
 * rethrowing.
 */
public class EngineAssembly {

    private DB db = null;
	
    //#region ENGINE ASSEMBLY
    public void updateEngineAssembly(String id, String trueCaseSource, String trueCaseTarget, String lowerCaseSource, 
                                     String lowerCaseTarget, String decompounding, String syntaxParser, String reordering, String recasing, 
                                     String sourceConfidence, String comment, 
                                     String assemblyConfigXmlOld, String assemblyConfigXml, 
                                     String advancedSettingsXml, 
                                     String evaluateDistortions,
                                     String distortions,
                                     String tuningAlgorithm,
                                     String languagePairSpecificPruning,
                                     String userId) throws Exception {
        // Loads the driver class named in db.driver so DriverManager can resolve
        // db.connectionString.
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            // The login timeout applies only to later connection attempts, not to the connection
            // opened just above.
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            
            // A null or empty id makes the whole method do nothing, with no error raised.
            if ((id != null) && (id.length() > 0) )
            {
                // "id=id" changes nothing, but it lets every optional clause below start with a
                // comma.
                sql = "update engineassembly set id=id ";
                // Each flag is written, and its own change date stamped, only when a value is
                // given. A blank argument leaves the stored column untouched.
                if (!IsEmpty(trueCaseSource)) {
                    sql += ", truecasesource=?";
                    sql += ", truecasesourcelastchangedate=now()";
                }
                
                if (!IsEmpty(trueCaseTarget)) {
                    sql += ", truecasetarget=?";
                    sql += ", truecasetargetlastchangedate=now()";
                }
                
                if (!IsEmpty(lowerCaseSource)) {
                    sql += ", lowercasesource=?";
                    sql += ", lowercasesourcelastchangedate=now()";
                }
                
                if (!IsEmpty(lowerCaseTarget)) {
                    sql += ", lowercasetarget=?";
                    sql += ", lowercasetargetlastchangedate=now()";
                }
                
                if (!IsEmpty(decompounding)) {
                    sql += ", decompounding=?";
                    sql += ", decompoundinglastchangedate=now()";
                }
                
                if (!IsEmpty(syntaxParser)) {
                    sql += ", syntaxparser=?";
                    sql += ", syntaxparserlastchangedate=now()";
                }
                
                if (!IsEmpty(reordering)) {
                    sql += ", reordering=?";
                    sql += ", reorderinglastchangedate=now()";
                }
                
                if (!IsEmpty(recasing)) {
                    sql += ", recasing=?";
                    sql += ", recasinglastchangedate=now()";
                }
                
                if (!IsEmpty(sourceConfidence)) {
                    sql += ", sourceconfidence=?";
                    sql += ", sourceconfidencelastchangedate=now()";
                }
                
                // Comment, the settings XML, distortions, tuning algorithm and pruning are always
                // written, so a null or blank argument overwrites the stored value.
                sql += ", comment=?";
                
                // The config XML is written only when non-empty, so a blank value keeps the stored
                // one.
                if (!IsEmpty(assemblyConfigXml)) {
                    sql += ", assemblyconfigxml=?";
                }
                
                sql += ", advancedsettingsxml=?";
                sql += ", evaluatedistortions=?";
                sql += ", distortions=?";
                sql += ", tuningalgorithm=?";
                sql += ", languagepairspecificpruning=?";
                
                sql += ", lastchangedate=now()";
                sql += ", updateddate=now()";
                sql += ", updatedby=?";

                sql += " where id=?";
                
                // Placeholders are bound by position, so the bindings below must test the same
                // IsEmpty conditions in the same order as the SQL was built. A mismatch shifts
                // every later value into the wrong column.
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                int p = 1;
                
                if (!IsEmpty(trueCaseSource)) {
                	stmt.setBoolean(p++, getBoolean(trueCaseSource));
                }
                
                if (!IsEmpty(trueCaseTarget)) {
                	stmt.setBoolean(p++, getBoolean(trueCaseTarget));
                }
                
                if (!IsEmpty(lowerCaseSource)) {
                	stmt.setBoolean(p++, getBoolean(lowerCaseSource));
                }
                
                if (!IsEmpty(lowerCaseTarget)) {
                	stmt.setBoolean(p++, getBoolean(lowerCaseTarget));
                }
                
                if (!IsEmpty(decompounding)) {
                	stmt.setBoolean(p++, getBoolean(decompounding));
                }
                
                if (!IsEmpty(syntaxParser)) {
                	stmt.setBoolean(p++, getBoolean(syntaxParser));
                }
                
                if (!IsEmpty(reordering)) {
                	stmt.setBoolean(p++, getBoolean(reordering));
                }
                
                if (!IsEmpty(recasing)) {
                	stmt.setBoolean(p++, getBoolean(recasing));
                }
                
                if (!IsEmpty(sourceConfidence)) {
                	stmt.setBoolean(p++, getBoolean(sourceConfidence));
                }
                
                stmt.setString(p++, comment);
                
                if (!IsEmpty(assemblyConfigXml)) {
                	stmt.setString(p++, assemblyConfigXml);
                }

                stmt.setString(p++, advancedSettingsXml);
                stmt.setBoolean(p++, getBoolean(evaluateDistortions));
                stmt.setString(p++, distortions);
                stmt.setString(p++, tuningAlgorithm);
                stmt.setBoolean(p++, getBoolean(languagePairSpecificPruning));
                // The last two placeholders are always updatedby and then the where-clause id.
                stmt.setInt(p++,  db.getIntegerDB(userId));
                stmt.setInt(p++,  db.getIntegerDB(id));
                int ret = stmt.executeUpdate();

                // executeUpdate returns a row count of zero or more, so this block also runs when
                // no row matched the id.
                if (ret > -1) {
                    // The data-group check runs when either the old or the new config is
                    // non-empty. The phrase_table ids get their last-change date with the flags
                    // (true, false), and the language_model ids with (false, true).
                    if ((!IsEmpty(assemblyConfigXmlOld)) || (!IsEmpty(assemblyConfigXml))) {
                        // Check and Update Last Change Date for Phrase Table and Language Model
                        ArrayList<String> idChanged = new ArrayList<String>();
                        idChanged = this.getDataGroupChanged(assemblyConfigXmlOld, assemblyConfigXml, "phrase_table");
                        if ((idChanged != null) && (idChanged.size() > 0)) {
                            this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, true, false);
                        }
                        
                        idChanged = this.getDataGroupChanged(assemblyConfigXmlOld, assemblyConfigXml, "language_model");
                        if ((idChanged != null) && (idChanged.size() > 0)) {
                            this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, false, true);
                        }
                    }
                    
                    // Reset the parent ids of the language model data groups
                    ArrayList<HashMap<String, Object>> engineList = this.getEngineAssemblyInfo(id, null, null, null);
                    if ((engineList != null) && (engineList.size() > 0)) {
                        Common oCommon = new Common();
                        String configxml = oCommon.getHashMapValue(engineList.get(0), "assemblyconfigxml");
                        
                        ArrayList<String> e1List = new ArrayList<String>();
                        ArrayList<String> myList = new ArrayList<String>();
                        ArrayList<String> lmList = this.getEngineAssemblyDataGroupByType(configxml, "language_model");
                        if ((lmList != null) && (lmList.size() > 0)) {
                            String gtype, gid;
                            for (int i=0; i<lmList.size(); i++) {
                                // Each entry must contain "_". The part before it is the group
                                // type and the part after it is the group id. An entry without "_"
                                // throws ArrayIndexOutOfBoundsException.
                                gtype = lmList.get(i).split("_")[0];
                                gid = lmList.get(i).split("_")[1];
                                if (gtype.equals("g2")) {
                                    e1List.add(gid);
                                }
                                // myList collects every language model id, while e1List holds only
                                // the "g2" ones.
                                myList.add(gid);
                            }
                            
                            // With no "g2" entry, or no language model at all, the reset is called
                            // with null lists.
                            if (e1List.size() > 0) {
                                this.resetEngineAssemblyDataGroupParentId(id, e1List, myList, userId);
                            }
                            else {
                                this.resetEngineAssemblyDataGroupParentId(id, null, null, userId);
                            }
                        }
                        else {
                            this.resetEngineAssemblyDataGroupParentId(id, null, null, userId);
                        }
                    }
                }


            }
        }
        catch (Exception ex) {
            // The error is passed to db.writeError, and whatever that returns is thrown in place
            // of the original.
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * Returns one more than the highest versionno for the account and domain pair, or 1 when none
     * exists. For example, a maximum of 3 gives 4.
     */
    public int getNextVersion(String accountNo, String domainCode) throws Exception {
        Class.forName(db.driver).newInstance();
        int nextVersion = 1;
        ResultSet rst = null;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sCommandText = "";
            sCommandText += "select ifnull(max(versionno),0) + 1 from engineassembly where accountno=? and domaincode=?";
            sCommandText = db.prepareQuery(sCommandText);
            stmt = con.prepareStatement(sCommandText);
            stmt.setInt(1, db.getIntegerDB(accountNo));
            stmt.setInt(2, db.getIntegerDB(domainCode));
            rst = stmt.executeQuery();
            if (rst.next()) {
                // The SQL always yields exactly one row, so the default of 1 stays only if no row
                // comes back.
                nextVersion = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
        	Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
            if (rst != null)
                rst.close();
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
        return nextVersion;
    }
    
    /**
     * Inserts a new assembly row. A null or empty versionNo is replaced by getNextVersion, which
     * runs on its own connection.
     */
    public void insertEngineAssembly(String accountNo, String domainCode, String versionNo, 
                                     String trueCaseSource, String trueCaseTarget, String lowerCaseSource, 
                                     String lowerCaseTarget, String decompounding, String syntaxParser, String reordering, String recasing, 
                                     String sourceConfidence, String comment, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            if ((versionNo == null) || (versionNo.isEmpty())) {
                versionNo = getNextVersion(accountNo, domainCode) + "";
            }
            // Fifteen placeholders. The two now() calls fill createddate and updateddate.
            sql = "insert into engineassembly (accountno, domaincode, versionno, truecasesource, truecasetarget, lowercasesource, lowercasetarget, decompounding, syntaxparser, reordering, recasing, sourceconfidence, comment, createddate, createdby, updateddate, updatedby) "
            		+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, now(), ?)";

            int p = 1;
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(p++, db.getIntegerDB(accountNo));
            stmt.setInt(p++, db.getIntegerDB(domainCode));
            stmt.setInt(p++, db.getIntegerDB(versionNo));
            stmt.setBoolean(p++, getBoolean(trueCaseSource));
            stmt.setBoolean(p++, getBoolean(trueCaseTarget));
            stmt.setBoolean(p++, getBoolean(lowerCaseSource));
            stmt.setBoolean(p++, getBoolean(lowerCaseTarget));
            stmt.setBoolean(p++, getBoolean(decompounding));
            stmt.setBoolean(p++, getBoolean(syntaxParser));
            stmt.setBoolean(p++, getBoolean(reordering));
            stmt.setBoolean(p++, getBoolean(recasing));
            stmt.setBoolean(p++, getBoolean(sourceConfidence));
            stmt.setString(p++, comment);
            // userId is bound twice, once for createdby and once for updatedby.
            stmt.setInt(p++, db.getIntegerDB(userId));
            stmt.setInt(p++, db.getIntegerDB(userId));
            stmt.executeUpdate();
        }
        catch (Exception e) {
        	Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * Returns the group ids of the given type found in only one of the two configs, compared as
     * multisets. For example, old [a, b, b] and new [b, c] give [a, b, c]: each a-side id consumes
     * one matching b-side id.
     */
    public ArrayList<String> getDataGroupChanged(String configXml1, String configXml2, String type) {
        ArrayList<String> idChanged = new ArrayList<String>();
        ArrayList<String> id1List = this.getEngineAssemblyDataGroupIdByType(configXml1, type);
        ArrayList<String> id2List = this.getEngineAssemblyDataGroupIdByType(configXml2, type);

        for (int i=0; i<id1List.size(); i++) {
            String group1 = id1List.get(i);
            boolean found = false;
            for (int j=0; j<id2List.size(); j++) {
                String group2 = id2List.get(j); 
                if (group1.equals(group2)) {
                    // Removing the match stops one b-side id from pairing with two equal a-side
                    // ids. The inner loop breaks right away, so the shifted indexes are never
                    // read.
                    id2List.remove(j);
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                idChanged.add(group1);
            }
        }

        // Whatever is left in id2List appears only in the second config.
        for (int j=0; j<id2List.size(); j++) {
            String group2 = id2List.get(j);
            idChanged.add(group2);
        }
        
    	return idChanged;
    }

    /**
     * Passes null as the old config, so no data-group last-change date is updated.
     */
    public void updateEngineAssemblyConfigXML(String id, String configXML, String userId) throws Exception {
        updateEngineAssemblyConfigXML(id, null, configXML, userId);
    }

    public void updateEngineAssemblyConfigXML(String id, String configXMLOld, String configXML, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";

            if ((id != null) && (id.length() > 0))
            {
                // Strips every CR and LF, so the stored XML is a single line. A null configXML
                // throws NullPointerException here.
                configXML = configXML.replaceAll("\r\n", "");
                configXML = configXML.replaceAll("\r", "");
                configXML = configXML.replaceAll("\n", "");
                sql = "update engineassembly set  assemblyconfigxml=?, updateddate=now(), updatedby=? where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, configXML);
                stmt.setInt(2,  db.getIntegerDB(userId));
                stmt.setInt(3,  db.getIntegerDB(id));
                int ret = stmt.executeUpdate();

                // The change check needs the old config. Here the engine id, not a list of group
                // ids, is passed on, with a flag for each group type that changed.
                if (ret > -1 && (!IsEmpty(configXMLOld))) {
                    // Check and Update Last Change Date for Phrase Table and Language Model
                    boolean bPhraseTableChanged = false;
                    boolean bLanguageModelChanged = false;

                    ArrayList<String> idChanged = new ArrayList<String>();

                    idChanged = this.getDataGroupChanged(configXMLOld, configXML, "phrase_table");
                    if ((idChanged != null) && (idChanged.size() > 0)) {
                        bPhraseTableChanged = true;
                    }

                    idChanged = this.getDataGroupChanged(configXMLOld, configXML, "language_model");
                    if ((idChanged != null) && (idChanged.size() > 0)) {
                        bLanguageModelChanged = true;
                    }
                    
                    if (bPhraseTableChanged || bLanguageModelChanged) {
                        this.updateEngineAssemblyDataGroupLastChangeDate(id, bPhraseTableChanged, bLanguageModelChanged);
                    }
                }
            }
        }
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Same as updateEngineAssemblyConfigXML, but it writes to templateengineassembly and makes no
     * data-group change check.
     */
    public void updateEngineAssemblyConfigXMLTemplate(String id, String configXML, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";

            if ((id != null) && (id.length() > 0))
            {
                configXML = configXML.replaceAll("\r\n", "");
                configXML = configXML.replaceAll("\r", "");
                configXML = configXML.replaceAll("\n", "");
                sql = "update templateengineassembly set  assemblyconfigxml=?, updateddate=now(), updatedby=? where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, configXML);
                stmt.setInt(2,  db.getIntegerDB(userId));
                stmt.setInt(3,  db.getIntegerDB(id));
                stmt.executeUpdate();
            }
        }
        catch (Exception ex) {
        	// Rethrown as is, without db.writeError, unlike the other methods.
        	throw ex;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }   
    }
    
    /**
     * Returns every enginepublication row matching the non-empty filters, or all rows when both
     * filters are blank. Each row is a map from column label to value.
     */
    public ArrayList<HashMap<String, Object>> getEnginePublication(String id, String engineAssemblyId) throws Exception {
    	Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

        // The connection is opened outside the try, so a connection failure skips db.writeError
        // and leaves nothing to close.
        con = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
    	try {
    		sCommandText += " select e.* ";
            sCommandText += " from enginepublication e ";
            sCommandText += " where 1=1 ";

            if (!IsEmpty(id))
            {
                sCommandText += " and e.id=?";
            }

            if (!IsEmpty(engineAssemblyId))
            {
                sCommandText += " and e.engineassemblyid=?";
            }

            sCommandText = db.prepareQuery(sCommandText);
            stmt = con.prepareStatement(sCommandText);
            int p = 1;

            if (!IsEmpty(id))
            {
            	stmt.setInt(p++,  db.getIntegerDB(id));
            }

            if (!IsEmpty(engineAssemblyId))
            {
            	stmt.setInt(p++,  db.getIntegerDB(engineAssemblyId));
            }
            
            rst = stmt.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; ++i) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
    	}
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
    	finally {
            if (rst != null)
                rst.close();
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }
    
    public int insertEnginePublication(String engineAssemblyId, String componentType, String server, String username, String password, String dataPath, String status, String publicationData, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        // Stays -1 when the insert yields no generated key.
        int id = -1; // Fail
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            
            // Insert engine publication
            {
                sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) "
                    + " values (?,?,?,?,?,?,?,? ) ";
                
                int p = 1;
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                stmt.setInt(p++,  db.getIntegerDB(engineAssemblyId));
                stmt.setInt(p++,  db.getIntegerDB(componentType));
                stmt.setString(p++,  server);
                stmt.setString(p++,  username);
                stmt.setString(p++,  password );
                stmt.setString(p++,  dataPath);
                stmt.setString(p++,  status);
                stmt.setString(p++,  publicationData);
                
                int out = stmt.executeUpdate();
                
                // The assembly's last-change date is updated only after a generated key is read
                // back.
                if (out > -1) {
                	ResultSet rs = stmt.getGeneratedKeys();
                    if (rs.next()) {
                        id = rs.getInt(1);
                        this.updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
                    }
                }
            }
        }
        catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
        
        return id;
    }
    
    /**
     * The delete filters on the publication id only. engineAssemblyid is used just to stamp that
     * assembly's last-change date.
     */
    public void deleteEnginePublication(String engineAssemblyid, String id) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "delete from enginepublication where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1,  db.getIntegerDB(id));
            int ret = stmt.executeUpdate();

            // A count of zero still counts here, so the date is stamped even when no row was
            // deleted.
            if (ret > -1) {
                // Update Last Change Date of the Engine Assembly
                this.updateEngineAssemblyLastChangeDate(engineAssemblyid, null);
            }
        }
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }        
    }
    //#endregion ENGINE ASSEMBLY
}
