package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EngineAssembly {
	private DB db = null;

	
	/**
	 * Returns the id of the engine assembly for this account, domain and version. If none exists,
	 * the template is copied in one transaction. If one exists, only the given files are attached
	 * to its group named groupName.
	 */
	public int copyEngineAssemblyTemplate(String templateengineassemblyid, String accountno, String domaincode,
			String versionno, String groupName, String fileIds, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		boolean error = false;
		int engineassemblyid = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Auto-commit is off so all inserts commit together, or are rolled back in finally if
			// any step throws.
			con.setAutoCommit(false);

			Common oCommon = new Common();

			String sql = "";
			int p = 1;
			int out = -1;
			boolean updateConfig = false;
			String engineAssemblyConfigXml = "";
			
			engineassemblyid = getEngineAssemblyId(accountno, domaincode, versionno);
			if (engineassemblyid == -1) {

				ArrayList<HashMap<String, Object>> templateList = getTemplateEngeineAssembly(templateengineassemblyid,
						null, null, null, null, null, null, null);
				// With no template row, the config XML stays empty and is not written after
				// commit.
				if (templateList != null && templateList.size() > 0) {
					engineAssemblyConfigXml = oCommon.getHashMapValue(templateList.get(0), "assemblyconfigxml");
					updateConfig = true;
				}
				
				sql = "insert into engineassembly (accountno, domaincode, versionno, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml, ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning, ";
				sql += " templateengineassemblyid, createdby, createddate, updatedby, updateddate) ";
				sql += " select ?, ?, ?, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml,  ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning, ";
				// The parameters bind in order: template id, createdby, updatedby, then the
				// template id again for the where clause. If no template row matches, nothing is
				// inserted and the id stays -1.
				sql += " ?, ?, now() ,?, now() ";
				sql += " from templateengineassembly te where te.id = ?;";
				p = 1;
				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				stmt.setInt((p++), db.getIntegerDB(accountno));
				stmt.setInt((p++), db.getIntegerDB(domaincode));
				stmt.setInt((p++), db.getIntegerDB(versionno));

				stmt.setInt((p++), db.getIntegerDB(templateengineassemblyid));
				stmt.setInt((p++), db.getIntegerDB(userId));
				stmt.setInt((p++), db.getIntegerDB(userId));
				stmt.setInt((p++), db.getIntegerDB(templateengineassemblyid));
				out = stmt.executeUpdate();

				// Retrieve generated key
				if (out > -1) {
					java.sql.ResultSet rs = stmt.getGeneratedKeys();
					if (rs.next()) {
						engineassemblyid = (int) rs.getInt(1);
					}
				}

				int datagroupidNew = -1;
				ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
				HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();

				ArrayList<HashMap<String, Object>> templateDataGroupsList = getTemplateEngineAssemblyDataGroups(
						templateengineassemblyid);
				ArrayList<HashMap<String, Object>> templateDataGroupFileJoinList = getTemplateDataGroupFileJoin(
						templateengineassemblyid);
				if (templateDataGroupsList != null && templateDataGroupsList.size() > 0) {
					for (int i = 0; i < templateDataGroupsList.size(); i++) {
						// The template group id is the key used to map template ids to new ids for
						// parents and the config XML.
						String templateDatagroupidOld = getHashMapObjectValue(templateDataGroupsList.get(i), "id");
						String groupname = getHashMapObjectValue(templateDataGroupsList.get(i), "groupname");
						String groupid = getHashMapObjectValue(templateDataGroupsList.get(i), "groupid");
						String groupdescription = getHashMapObjectValue(templateDataGroupsList.get(i),
								"groupdescription");
						String grouptype = getHashMapObjectValue(templateDataGroupsList.get(i), "grouptype");
						String foundation = getHashMapObjectValue(templateDataGroupsList.get(i), "foundation");
						String phrasetableoptions = getHashMapObjectValue(templateDataGroupsList.get(i),
								"phrasetableoptions");
						String languagemodelparentid = getHashMapObjectValue(templateDataGroupsList.get(i),
								"languagemodelparentid");
						String languagemodeloptions = getHashMapObjectValue(templateDataGroupsList.get(i),
								"languagemodeloptions");

						sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
						sql += " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
						sql += " createdby, createddate, updatedby, updateddate) ";
						sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
						sql = db.prepareQuery(sql);
						p = 1;

						stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

						stmt.setInt((p++), engineassemblyid);
						stmt.setString((p++), groupname);
						stmt.setString((p++), groupid);
						stmt.setString((p++), groupdescription);
						stmt.setInt((p++), db.getIntegerDB(grouptype));

						boolean isFoundation = getBoolean(foundation);

						stmt.setBoolean((p++), isFoundation);

						stmt.setString((p++), phrasetableoptions);
						stmt.setInt((p++), db.getIntegerDB(languagemodelparentid));
						stmt.setString((p++), languagemodeloptions);

						stmt.setInt((p++), db.getIntegerDB(userId));
						stmt.setInt((p++), db.getIntegerDB(userId));
						out = stmt.executeUpdate();

						// Retrieve generated key
						if (out > -1) {
							java.sql.ResultSet rs = stmt.getGeneratedKeys();
							if (rs.next()) {
								datagroupidNew = (int) rs.getInt(1);
								String sDataGroupIdNew = String.valueOf(datagroupidNew);
								// Parent ids are collected only once each and only when non-empty,
								// so each old parent gets one remapping update below.
								if (languagemodelparentid.length() > 0
										&& (!ParentDataGroupIdList.contains(languagemodelparentid))) {
									ParentDataGroupIdList.add(languagemodelparentid);
								}
								DataGroupIdMapList.put(templateDatagroupidOld, sDataGroupIdNew);

								// Each new group id replaces its template id in the copied config
								// XML, one group at a time.
								engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml,
										templateDatagroupidOld, sDataGroupIdNew);

								// Only foundation groups inherit the template's file joins and
								// their multipliers.
								if (isFoundation) {
									for (int j = 0; j < templateDataGroupFileJoinList.size(); j++) {
										String templatedatagroupid = getHashMapObjectValue(
												templateDataGroupFileJoinList.get(j), "templatedatagroupid");

										if (templateDatagroupidOld.equals(templatedatagroupid)) {
											String fileid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j),
													"fileid");
											String phrasepairmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "phrasepairmultiplier");
											String languagemodelmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "languagemodelmultiplier");
											String backoffmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "backoffmultiplier");

											sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
											sql += " values (?, ?, ?, ?, ?);";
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

								// Caller files go only to the group whose name exactly matches
								// groupName. fileIds is comma-separated, so "7,9" adds two join
								// rows.
								if (groupName != null && fileIds != null && groupName.length() > 0
										&& fileIds.length() > 0 && groupname.equals(groupName)) {
									List<String> jobIdList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));

									for (int j = 0; j < jobIdList.size(); j++) {
										sql = "insert into datagroupfilejoin (datagroupid, fileid) ";
										sql += " values (?,? );";
										sql = db.prepareQuery(sql);

										stmt = con.prepareStatement(sql);
										stmt.setInt(1, datagroupidNew);
										stmt.setInt(2, db.getIntegerDB(jobIdList.get(j)));
										stmt.executeUpdate();
									}
								}

							}
						}

					}

					// This runs only after every template group is inserted, because a parent
					// group can come after its child. Until then, copied rows still hold the
					// template's parent id. Example: template groups 10 and 11 (parent 10) become
					// 501 and 502; row 502 is first written with parent 10 and this pass sets it
					// to 501.
					if (ParentDataGroupIdList.size() > 0) {
						for (int i = 0; i < ParentDataGroupIdList.size(); i++) {
							String lparentidold = ParentDataGroupIdList.get(i);
							String lparentidnew = DataGroupIdMapList.get(lparentidold);

							sql = "update engineassemblydatagroups set languagemodelparentid=? ";
							sql += " where engineassemblyid=? and languagemodelparentid=?; ";
							sql = db.prepareQuery(sql);

							stmt = con.prepareStatement(sql);
							stmt.setInt(1, db.getIntegerDB(lparentidnew));
							stmt.setInt(2, db.getIntegerDB(engineassemblyid));
							stmt.setInt(3, db.getIntegerDB(lparentidold));
							stmt.executeUpdate();

						}
					}
				}

				// enginepublication
				sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, publicationdata) ";
				sql += " select ? , componenttype, server, username, password, datapath, publicationdata ";
				sql += " from templateenginepublication te where te.templateengineassemblyid = ?; ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, engineassemblyid);
				stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
				stmt.executeUpdate();

			} else {
				// For an existing assembly the template is not read, and updateConfig stays false,
				// so the config XML is left unchanged.
				if (groupName != null && fileIds != null && groupName.length() > 0 && fileIds.length() > 0) {
					ArrayList<HashMap<String, Object>> dataGroupList = getEngineAssemblyDataGroups(
							String.valueOf(engineassemblyid));

					for (int i = 0; i < dataGroupList.size(); i++) {
						String datagroupid = getHashMapObjectValue(dataGroupList.get(i), "id");
						String groupname = getHashMapObjectValue(dataGroupList.get(i), "groupname");

						if (groupname.equals(groupName)) {
							List<String> jobIdList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));

							for (int j = 0; j < jobIdList.size(); j++) {
								sql = "insert into datagroupfilejoin (datagroupid, fileid) ";
								sql += " values (?,? );";
								sql = db.prepareQuery(sql);

								stmt = con.prepareStatement(sql);
								stmt.setInt(1, db.getIntegerDB(datagroupid));
								stmt.setInt(2, db.getIntegerDB(jobIdList.get(j)));
								stmt.executeUpdate();
							}
						}
					}

				}
			}

			con.commit();

			// This runs after commit, so a failure here is thrown but leaves the copied rows in
			// place.
			if (updateConfig && engineassemblyid > -1) {
				updateEngineAssemblyConfigXML(String.valueOf(engineassemblyid), engineAssemblyConfigXml, userId);
			}

		} catch (Exception e) {
			// The error goes through db.writeError, and its returned exception is what the caller
			// sees.
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		} finally {
			// Rollback happens only on error; the connection is always closed.
			if (error && con != null) {
				con.rollback();
			}
			if (con != null) {
				con.close();
			}
		}

		return engineassemblyid;
	}

}
