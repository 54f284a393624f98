package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Copies a template engine assembly's settings, data groups, file joins and publication entries
 * onto an existing engine assembly.
 */
public class EngineAssembly {

	private DB db = null;

	/**
	 * Replaces the target's data groups, file joins and publication rows rather than merging with
	 * them.
	 */
	public void loadEngineAssemblyTemplate(String engineassemblyid, String templateengineassemblyid, String userId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		boolean error = false;
		int p = 1;
		try {

			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Autocommit is off so every delete and insert below commits together at the single
			// commit, or is rolled back together.
			con.setAutoCommit(false);

			new Common();

			String engineAssemblyConfigXml = "";
			// The template's config XML is read before copying because it still holds template
			// data group ids, which are rewritten one by one below.
			ArrayList<HashMap<String, Object>> templateList = getTemplateEngeineAssembly(templateengineassemblyid, null, null, null, null, null, null, null);
			if (templateList != null && templateList.size() > 0) {
				engineAssemblyConfigXml = getHashMapObjectValue(templateList.get(0), "assemblyconfigxml");
			}

			String sql = "";
			// This multi-table update only touches a row when both ids match, so an unknown
			// template id updates nothing and raises no error.
			sql = "update engineassembly e , templateengineassembly te set ";
			sql += " e.recaserdomaincode = te.recaserdomaincode";
			sql += ", e.truecasesource = te.truecasesource";
			sql += ", e.truecasetarget = te.truecasetarget";
			sql += ", e.sourceconfidence = te.sourceconfidence";
			sql += ", e.decompounding = te.decompounding";
			sql += ", e.syntaxparser = te.syntaxparser";
			sql += ", e.reordering = te.reordering";
			sql += ", e.recasing = te.recasing";
			sql += ", e.comment = te.comment";
			sql += ", e.assemblyconfigxml = te.assemblyconfigxml";
			sql += ", e.advancedsettingsxml = te.advancedsettingsxml";
			sql += ", e.evaluatedistortions = te.evaluatedistortions";
			sql += ", e.distortions = te.distortions";
			sql += ", e.distortionresults = te.distortionresults";
			sql += ", e.tuningalgorithm = te.tuningalgorithm";
			sql += ", e.languagepairspecificpruning = te.languagepairspecificpruning";
			sql += ", e.templateengineassemblyid = te.id";
			sql += ", e.updateddate=now()";
			sql += ", e.updatedby=?";
			sql += " where e.id =?";
			sql += " and te.id =?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(userId));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.setInt(3, db.getIntegerDB(templateengineassemblyid));

			stmt.executeUpdate();

			// File joins are found through the target's current data groups, so they must be
			// deleted before those groups are.
			sql = "delete from datagroupfilejoin ";
			sql += " where datagroupid in (select id from engineassemblydatagroups where engineassemblyid=?);";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			sql = "delete from engineassemblydatagroups ";
			sql += " where engineassemblyid = ?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			int datagroupidNew = -1;

			ArrayList<HashMap<String, Object>> templateDataGroupsList = getTemplateEngineAssemblyDataGroups(templateengineassemblyid);
			ArrayList<HashMap<String, Object>> templateDataGroupFileJoinList = this.getTemplateDataGroupFileJoin(templateengineassemblyid);

			if (templateDataGroupsList != null && templateDataGroupsList.size() > 0) {
				for (int i = 0; i < templateDataGroupsList.size(); i++) {
					String templateDatagroupidOld = getHashMapObjectValue(templateDataGroupsList.get(i), "id");
					String groupname = getHashMapObjectValue(templateDataGroupsList.get(i), "groupname");
					String groupid = getHashMapObjectValue(templateDataGroupsList.get(i), "groupid");
					String groupdescription = getHashMapObjectValue(templateDataGroupsList.get(i), "groupdescription");
					String grouptype = getHashMapObjectValue(templateDataGroupsList.get(i), "grouptype");
					String foundation = getHashMapObjectValue(templateDataGroupsList.get(i), "foundation");
					String phrasetableoptions = getHashMapObjectValue(templateDataGroupsList.get(i), "phrasetableoptions");
					String languagemodeloptions = getHashMapObjectValue(templateDataGroupsList.get(i), "languagemodeloptions");

					sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
					sql += " grouptype, foundation, phrasetableoptions, languagemodeloptions, createdby, createddate, updatedby, updateddate) ";
					sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";

					// Parameters bind by position, so the counter restarts for each inserted
					// group.
					p = 1;

					sql = db.prepareQuery(sql);

					// The generated key supplies the new group id used in the config XML and in
					// the copied file joins.
					stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

					stmt.setInt(p++, db.getIntegerDB(engineassemblyid));
					stmt.setString(p++, groupname);
					stmt.setString(p++, groupid);
					stmt.setString(p++, groupdescription);
					stmt.setInt(p++, db.getIntegerDB(grouptype));

					boolean isFoundation = getBoolean(foundation).booleanValue();

					stmt.setBoolean(p++, isFoundation);
					stmt.setString(p++, (phrasetableoptions));
					stmt.setString(p++, (languagemodeloptions));
					stmt.setInt(p++, db.getIntegerDB(userId));
					stmt.setInt(p++, db.getIntegerDB(userId));

					int out = stmt.executeUpdate();
					if (out > -1) {

						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()) {
							datagroupidNew = rs.getInt(1);
							String sDataGroupIdNew = String.valueOf(datagroupidNew);

							// Each new group id replaces its template group id in the XML, so
							// after the loop the XML refers only to the target's groups.
							engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, templateDatagroupidOld, sDataGroupIdNew);

							// File joins are copied only for foundation groups; other groups are
							// inserted without files.
							if (isFoundation) {

								for (int j = 0; j < templateDataGroupFileJoinList.size(); j++) {

									String templatedatagroupid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "templatedatagroupid");

									if (templateDatagroupidOld.equals(templatedatagroupid)) {

										String fileid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "fileid");
										String phrasepairmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "phrasepairmultiplier");
										String languagemodelmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "languagemodelmultiplier");
										String backoffmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "backoffmultiplier");

										sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
										sql += " values (?,?,?,?,? );";

										sql = db.prepareQuery(sql);
										stmt = con.prepareStatement(sql);
										stmt.setInt(1, datagroupidNew);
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
			}

			// Publication rows are replaced wholesale by copies of the template's rows for this
			// template id.
			sql = "delete from enginepublication ";
			sql += " where engineassemblyid = ?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
			sql += " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
			sql += " from templateenginepublication te where te.templateengineassemblyid = ?; ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
			stmt.executeUpdate();

			con.commit();

			// This runs after the commit, outside this transaction, so if it throws, the rollback
			// below cannot undo the copied rows.
			updateEngineAssemblyConfigXML(engineassemblyid, engineAssemblyConfigXml, userId);

		} catch (Exception e) {
			// The flag makes the finally block roll back only on failure; the caller receives the
			// exception returned by writeError.
			Exception e1 = db.writeError(e);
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
	 * Forwards to the seven-argument overload, passing empty strings for the two extra arguments.
	 */
	public int copyEngineAssemblyTemplate(String templateengineassemblyid, String accountNo, String domainCode, String versionNo, String userId) throws Exception {
		return this.copyEngineAssemblyTemplate(templateengineassemblyid, accountNo, domainCode, versionNo, "", "", userId);
	}

}
