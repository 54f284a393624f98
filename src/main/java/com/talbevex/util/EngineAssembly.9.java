package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class EngineAssembly {

    private DB db = null;

    /**
     * Rebuilds a template engine assembly from an engine assembly. It copies the engine's settings
     * and replaces the template's data groups, file joins and publications with copies of the
     * engine's. It then links the engine back to the template. All of these steps run in one
     * transaction. The config XML update runs only after the commit.
     */
    public void updateTemplateEngineAssembly(String templateengineassemblyid, String engineassemblyid, String sourceLanguage, String targetLanguage, String defaulttemplate, String name, String domain, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        boolean error = false;
        int p = 1;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // With auto-commit off, every statement up to con.commit() succeeds or rolls back
            // together.
            con.setAutoCommit(false);
            String engineAssemblyConfigXml = "";
            // The config XML is read once here. The data group loop then rewrites the ids in it
            // before it is saved at the end.
            ArrayList<HashMap<String, Object>> assemblyList = getEngineAssembly(engineassemblyid, null, null, null, null);
            if ((assemblyList != null) && (assemblyList.size() > 0)) {
                engineAssemblyConfigXml = getHashMapObjectValue(assemblyList.get(0), "assemblyconfigxml");
            }
            String sql = "";
            // defaulttemplate must not be null. When it is "true", every template for this
            // language pair is cleared first, so the row updated below is the only default for
            // that pair.
            if (defaulttemplate.equals("true")) {
                sql = "update templateengineassembly set `default` = false";
                sql += " where sourcelanguage=?";
                sql += " and targetlanguage=?;";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, sourceLanguage);
                stmt.setString(2, targetLanguage);
                stmt.executeUpdate();
            }

            // Settings are copied column by column from the engine row e. If no engine row matches
            // engineassemblyid, no template row is updated either.
            sql = "update templateengineassembly te, engineassembly e set ";
            sql += " te.sourcelanguage=?";
            sql += ", te.targetlanguage=?";
            sql += ", te.`default`=?";
            sql += ", te.name=?";
            sql += ", te.domain=?";
            sql += ", te.recaserdomaincode = e.recaserdomaincode";
            sql += ", te.truecasesource = e.truecasesource";
            sql += ", te.truecasetarget = e.truecasetarget";
            sql += ", te.lowercasesource = e.lowercasesource";
            sql += ", te.lowercasetarget = e.lowercasetarget";
            sql += ", te.sourceconfidence = e.sourceconfidence";
            sql += ", te.decompounding = e.decompounding";
            sql += ", te.syntaxparser = e.syntaxparser";
            sql += ", te.reordering = e.reordering";
            sql += ", te.recasing = e.recasing";
            sql += ", te.comment = e.comment";
            sql += ", te.assemblyconfigxml = e.assemblyconfigxml";
            sql += ", te.advancedsettingsxml = e.advancedsettingsxml";
            sql += ", te.evaluatedistortions = e.evaluatedistortions";
            sql += ", te.distortions = e.distortions";
            sql += ", te.distortionresults = e.distortionresults";
            sql += ", te.tuningalgorithm = e.tuningalgorithm";
            sql += ", te.languagepairspecificpruning = e.languagepairspecificpruning";
            sql += ", te.engineassemblyid = e.id";
            sql += ", te.updateddate=now()";
            sql += ", te.updatedby=?";
            sql += " where te.id =?";
            sql += " and e.id =?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, sourceLanguage);
            stmt.setString(2, targetLanguage);
            stmt.setBoolean(3, getBoolean(defaulttemplate));
            stmt.setString(4, name);
            stmt.setString(5, domain);
            stmt.setInt(6, db.getIntegerDB(userId));
            stmt.setInt(7, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(8, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            // File joins must be deleted before their data groups. The subquery finds them through
            // templateengineassemblydatagroups, so running it after that delete would match
            // nothing and leave the joins behind.
            sql = "delete from templatedatagroupfilejoin ";
            sql += " where templatedatagroupid in (select id from templateengineassemblydatagroups ted where ted.templateengineassemblyid = ?);";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            sql = "delete from templateengineassemblydatagroups ";
            sql += " where templateengineassemblyid = ?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            String sDataGroupIdNew = "";
            String datagroupidOld;
            String groupname;
            String groupid;
            String groupdescription;
            String grouptype;
            String foundation;
            String phrasetableoptions;
            String languagemodeloptions;
            String languagemodelparentid;
            String phrasepairmultiplier;
            String languagemodelmultiplier;
            String backoffmultiplier;
            String datagroupid;
            String fileid;
            boolean isFoundation;
            // -1 until the first generated key is read.
            int templateDatagroupidNew = -1;
            ResultSet rs;
            // Each old parent id appears once, and DataGroupIdMapList maps every old group id to
            // its new one. Together they let parent links be rewritten after all groups exist.
            ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
            HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();

            ArrayList<HashMap<String, Object>> dataGroupsList = getEngineAssemblyDataGroups(engineassemblyid);
            ArrayList<HashMap<String, Object>> dataGroupFileJoinList = getDataGroupFileJoin(engineassemblyid);
            if ((dataGroupsList != null) && (dataGroupsList.size() > 0)) {
                for (int i = 0; i < dataGroupsList.size(); i++) {
                    datagroupidOld = getHashMapObjectValue(dataGroupsList.get(i), "id");
                    groupname = getHashMapObjectValue(dataGroupsList.get(i), "groupname");
                    groupid = getHashMapObjectValue(dataGroupsList.get(i), "groupid");
                    groupdescription = getHashMapObjectValue(dataGroupsList.get(i), "groupdescription");
                    grouptype = getHashMapObjectValue(dataGroupsList.get(i), "grouptype");
                    foundation = getHashMapObjectValue(dataGroupsList.get(i), "foundation");
                    phrasetableoptions = getHashMapObjectValue(dataGroupsList.get(i), "phrasetableoptions");
                    languagemodeloptions = getHashMapObjectValue(dataGroupsList.get(i), "languagemodeloptions");
                    languagemodelparentid = getHashMapObjectValue(dataGroupsList.get(i), "languagemodelparentid");

                    sql = "insert into templateengineassemblydatagroups (templateengineassemblyid, groupname,groupid, groupdescription, ";
                    sql += " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
                    sql += " createdby, createddate, updatedby, updateddate) ";
                    sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
                    sql = db.prepareQuery(sql);
                    // The generated key is needed to map the old group id to the new one and to
                    // attach the copied file joins.
                    stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    // The parameter index restarts for each inserted group.
                    p = 1;
                    stmt.setInt(p++, db.getIntegerDB(templateengineassemblyid));
                    stmt.setString(p++, groupname);
                    stmt.setString(p++, groupid);
                    stmt.setString(p++, groupdescription);
                    stmt.setInt(p++, db.getIntegerDB(grouptype));
                    isFoundation = getBoolean(foundation);
                    stmt.setBoolean(p++, isFoundation);
                    stmt.setString(p++, phrasetableoptions);
                    // The old parent id is stored for now. It is replaced in the second pass
                    // below, because the parent group may not have been inserted yet.
                    stmt.setInt(p++, db.getIntegerDB(languagemodelparentid));
                    stmt.setString(p++, languagemodeloptions);
                    stmt.setInt(p++, db.getIntegerDB(userId));
                    stmt.setInt(p++, db.getIntegerDB(userId));
                    int out = stmt.executeUpdate();
                    if (out > -1) {
                        rs = stmt.getGeneratedKeys();
                        if (rs.next()) {
                            templateDatagroupidNew = rs.getInt(1);
                            sDataGroupIdNew = String.valueOf(templateDatagroupidNew);
                            // An empty parent id means the group has no language model parent, so
                            // nothing needs remapping.
                            if ((languagemodelparentid.length() > 0) && !(ParentDataGroupIdList.contains(languagemodelparentid))) {
                                ParentDataGroupIdList.add(languagemodelparentid);
                            }
                            DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);

                            // Each group's old id in the XML becomes its new id. The XML is
                            // rewritten once per copied group.
                            engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, datagroupidOld, sDataGroupIdNew);
                            // Only foundation groups get their file joins copied. Other groups are
                            // inserted without files.
                            if (isFoundation) {
                                for (int j = 0; j < dataGroupFileJoinList.size(); j++) {
                                    datagroupid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "datagroupid");
                                    if (datagroupidOld.equals(datagroupid)) {
                                        fileid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "fileid");
                                        phrasepairmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "phrasepairmultiplier");
                                        languagemodelmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "languagemodelmultiplier");
                                        backoffmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "backoffmultiplier");
                                        sql = "insert into templatedatagroupfilejoin (templatedatagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
                                        sql += " values (?,?,?,?,? );";
                                        sql = db.prepareQuery(sql);
                                        stmt = con.prepareStatement(sql);
                                        stmt.setInt(1, db.getIntegerDB(templateDatagroupidNew));
                                        stmt.setInt(2, db.getIntegerDB(fileid));
                                        stmt.setInt(3, db.getIntegerDB(phrasepairmultiplier));
                                        stmt.setInt(4, db.getIntegerDB(languagemodelmultiplier));
                                        stmt.setInt(5, db.getIntegerDB(backoffmultiplier));
                                        stmt.executeUpdate();
                                    }
                                }
                            }
                        }
                    }
                }
                // Second pass: every new group id is known now, so parent references can point at
                // the new rows.
                if (ParentDataGroupIdList.size() > 0) {
                    // update/fix new dataGroupId
                    String lparentidold, lparentidnew;
                    for (int i = 0; i < ParentDataGroupIdList.size(); i++) {
                        lparentidold = ParentDataGroupIdList.get(i);
                        // Null when the parent was not among the copied groups.
                        lparentidnew = DataGroupIdMapList.get(lparentidold);

                        sql = "update templateengineassemblydatagroups set languagemodelparentid=? ";
                        sql += " where engineassemblyid=? and languagemodelparentid=?; ";
                        sql = db.prepareQuery(sql);
                        stmt = con.prepareStatement(sql);
                        stmt.setInt(1, db.getIntegerDB(lparentidnew));
                        stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
                        stmt.setInt(3, db.getIntegerDB(lparentidold));
                        stmt.executeUpdate();
                    }
                }
            }
            //Post Publication
            sql = "delete from templateenginepublication ";
            sql += " where templateengineassemblyid = ?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            // Copies every publication row of the engine, including server credentials, under the
            // template's id.
            sql = "insert into templateenginepublication ( templateengineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
            sql += " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
            sql += " from enginepublication ed where ed.engineassemblyid = ?; ";

            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(2, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            //update engineassembly table
            sql = "update engineassembly set templateengineassemblyid = ?";
            sql += " where id=?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(2, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            con.commit();
            // This runs after the commit, so it is not part of the transaction above.
            updateEngineAssemblyConfigXMLTemplate(templateengineassemblyid, engineAssemblyConfigXml, userId);
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            error = true;
            throw e1;
        } finally {
            // Rollback only runs after a failure. Successful runs were already committed.
            if (error) {
                con.rollback();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /*
     * Partial update: only the properties that are not empty are changed.
     */
    public void updateTemplateEngineAssemblyProperties(String id, String trueCaseSource, String trueCaseTarget,
            String lowerCaseSource, String lowerCaseTarget,
            String decompounding, String syntaxParser, String reordering,
            String recasing, String sourceConfidence, String comment,
            String userId) throws Exception {

        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            // Auto-commit is left on, so the single update commits on its own.
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            if (id != null && id.length() > 0) {
                // "id=id" changes nothing. It lets every optional clause start with a comma, and
                // it keeps the statement valid when no property is given.
                sql = "update templateengineassembly set id=id ";
                if (!IsEmpty(trueCaseSource)) {
                    sql += ", truecasesource=?";
                }
                if (!IsEmpty(trueCaseTarget)) {
                    sql += ", truecasetarget=?";
                }
                if (!IsEmpty(lowerCaseSource)) {
                    sql += ", lowercasesource=?";
                }
                if (!IsEmpty(lowerCaseTarget)) {
                    sql += ", lowercasetarget=?";
                }
                if (!IsEmpty(decompounding)) {
                    sql += ", decompounding=?";
                }
                if (!IsEmpty(syntaxParser)) {
                    sql += ", syntaxparser=?";
                }
                if (!IsEmpty(reordering)) {
                    sql += ", reordering=?";
                }
                if (!IsEmpty(recasing)) {
                    sql += ", recasing=?";
                }
                if (!IsEmpty(sourceConfidence)) {
                    sql += ", sourceconfidence=?";
                }
                sql += " where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);

                // Parameters must be bound in the same order and under the same conditions as the
                // clauses above. Otherwise values land in the wrong columns. The id always takes
                // the last index.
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
                stmt.setInt(p++, db.getIntegerDB(id));
                stmt.executeUpdate();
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
    }

    /**
     * The trailing "<" or "," limits the match to the whole id. For old 5 and new 42, "_5<"
     * becomes "_42<" and "_5," becomes "_42,", while "_51<" is left unchanged. An empty configXml
     * is returned as is.
     */
    public String getUpdateAssemblyConfigXml(String configXml, String oldDataGroupId, String newDataGroupId) {
        /* Replaces data group id suffixes such as "_5<" and "_5," with the new id */
        if (configXml.length() > 0) {
            configXml = configXml.replaceAll(
                    new StringBuilder("_").append(oldDataGroupId).append("<").toString(),
                    new StringBuilder("_").append(newDataGroupId).append("<").toString());

            configXml = configXml.replaceAll(
                    new StringBuilder("_").append(oldDataGroupId).append(",").toString(),
                    new StringBuilder("_").append(newDataGroupId).append(",").toString()
            );
        }
        return configXml;
    }
}
