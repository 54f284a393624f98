package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class EngineAssembly {
	private DB db = null;

	/**
	 * Copies an engine assembly into a new template: its settings, data groups, foundation file
	 * joins and publications. It then points the assembly at the template and returns the new
	 * template id, or -1 if no row was inserted.
	 */
	public int insertTemplateEngineAssembly(String engineassemblyid, String sourceLanguage, String targetLanguage, String defaulttemplate, String name, String domain, String userId) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		int templateengineassemblyid = -1;
		boolean error = false;
		int i = 0, j =0;
		try{

			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			con.setAutoCommit(false);

			String engineAssemblyConfigXml = "";
			
			// get engine assembly data
			ArrayList<HashMap<String, Object>> assemblyList = getEngineAssembly(engineassemblyid, null, null, null, null);
			if (assemblyList != null && assemblyList.size() > 0)
				engineAssemblyConfigXml = getHashMapObjectValue(assemblyList.get(0), "assemblyconfigxml");
			
			// clear the default flag on existing templates for this language pair
			String sql = "";
			// Any value other than exactly "true" leaves existing defaults alone. Clearing runs
			// before the insert so the new row keeps its own flag.
			if (defaulttemplate.equals("true")){
				sql = "update templateengineassembly set `default` = false";			
				sql = sql + " where sourcelanguage=?";
				sql = sql + " and targetlanguage=?;";
				
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(1, sourceLanguage);
				stmt.setString(2, targetLanguage);
				stmt.executeUpdate();
			}
			
			// create template engine assembly
			sql = "insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name, domain, ";
			sql = sql + " recaserdomaincode, truecasesource, truecasetarget, ";
			sql = sql + " lowercasesource, lowercasetarget, sourceconfidence, decompounding,  ";
			sql = sql + " syntaxparser, reordering, recasing, comment, ";
			sql = sql + " advancedsettingsxml, evaluatedistortions, distortions, distortionresults,";
			sql = sql + " tuningalgorithm, languagepairspecificpruning, ";
			sql = sql + " createdby, createddate, updatedby, updateddate) ";
			// Settings are copied by insert-select, so an unknown engineassemblyid inserts nothing
			// and the id stays -1.
			sql = sql + " select ?, ?, ?, ?, ?, ";
			sql = sql + " recaserdomaincode, truecasesource, truecasetarget, ";
			sql = sql + " lowercasesource, lowercasetarget, sourceconfidence, decompounding,  ";
			sql = sql + " syntaxparser, reordering, recasing, comment,  ";
			sql = sql + " advancedsettingsxml, evaluatedistortions, distortions, distortionresults,";
			sql = sql + " tuningalgorithm, languagepairspecificpruning, ";
			sql = sql + " ?, now() ,?, now() ";
			sql = sql + " from engineassembly e where e.id = ?;";
			
			sql = db.prepareQuery(sql);
			// Generated keys are requested because the new id is the foreign key for every later
			// insert.
			stmt = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			stmt.setString(1, sourceLanguage);
			stmt.setString(2, targetLanguage);
			stmt.setBoolean(3, getBoolean(defaulttemplate));
			stmt.setString(4, name);
			stmt.setString(5, domain);
			stmt.setInt(6, db.getIntegerDB(userId));
			stmt.setInt(7, db.getIntegerDB(userId));
			stmt.setInt(8, db.getIntegerDB(engineassemblyid));	
			int out = stmt.executeUpdate();
			if (out > -1){
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()){
					templateengineassemblyid = rs.getInt(1);
				}					
			}
			
			// create datagroups from engine assembly to new template assembly
			int templateDatagroupidNew = -1; 
			
			ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();  
			HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();  
						
			ArrayList<HashMap<String, Object>> dataGroupsList = getEngineAssemblyDataGroups(engineassemblyid);
			ArrayList<HashMap<String, Object>> dataGroupFileJoinList = getDataGroupFileJoin(engineassemblyid);
			
			// Each new group is first stored with its old languagemodelparentid. Parents are
			// remapped only after all groups exist, because a parent may come later in the list
			// than its child.
			if (dataGroupsList != null && dataGroupsList.size() > 0){
				
				for (i=0; i < dataGroupsList.size(); i++){
					String datagroupidOld = getHashMapObjectValue(dataGroupsList.get(i), "id"); 
					String groupname = getHashMapObjectValue(dataGroupsList.get(i), "groupname"); 
					String groupid = getHashMapObjectValue(dataGroupsList.get(i), "groupid"); 
					String groupdescription = getHashMapObjectValue(dataGroupsList.get(i), "groupdescription");
					String grouptype = getHashMapObjectValue(dataGroupsList.get(i), "grouptype"); 
					String foundation = getHashMapObjectValue(dataGroupsList.get(i), "foundation"); 
					String phrasetableoptions = getHashMapObjectValue(dataGroupsList.get(i), "phrasetableoptions");
					String languagemodeloptions = getHashMapObjectValue(dataGroupsList.get(i), "languagemodeloptions"); 
					String languagemodelparentid = getHashMapObjectValue(dataGroupsList.get(i), "languagemodelparentid"); 
					
					sql = "insert into templateengineassemblydatagroups (templateengineassemblyid, groupname,groupid, groupdescription, ";
					sql = sql + " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
					sql = sql + " createdby, createddate, updatedby, updateddate) ";
					sql = sql + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
					int p = 1;
					stmt.setInt(p++, db.getIntegerDB(templateengineassemblyid));
					stmt.setString(p++, groupname);
					stmt.setString(p++, groupid);
					stmt.setString(p++, groupdescription);
					stmt.setInt(p++, db.getIntegerDB(grouptype));
					boolean isFoundation = getBoolean(foundation);
					stmt.setBoolean(p++, isFoundation);
					stmt.setString(p++, phrasetableoptions);
					stmt.setInt(p++, db.getIntegerDB(languagemodelparentid));
					stmt.setString(p++, languagemodeloptions);
					stmt.setInt(p++, db.getIntegerDB(userId));	
					stmt.setInt(p++, db.getIntegerDB(userId));	
					out = stmt.executeUpdate();
					if (out > -1){
						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()){
							templateDatagroupidNew = rs.getInt(1);
							
							String sDataGroupIdNew = String.valueOf(templateDatagroupidNew) ;
							
							// An empty parent id means the group has no parent. Each parent is
							// recorded once so the remap below runs once per parent.
							if(languagemodelparentid.length() > 0 && !ParentDataGroupIdList.contains(languagemodelparentid))
							{
								ParentDataGroupIdList.add(languagemodelparentid);
							}
							
							// The old-to-new id map drives the parent remap below.
							DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);
							
							// replace the old datagroup id with the new one in the config xml
							engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, datagroupidOld, sDataGroupIdNew);
							
							// Only foundation groups carry file joins over. Non-foundation groups
							// are copied without files.
							if (isFoundation){
								// get datagroup file join records from engine assembly							
								for (j=0;j < dataGroupFileJoinList.size(); j++){
									String datagroupid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "datagroupid");
									if (datagroupidOld.equals(datagroupid))
									{
										String fileid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "fileid");
										String phrasepairmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "phrasepairmultiplier");
										String languagemodelmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "languagemodelmultiplier");
										String backoffmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "backoffmultiplier");
										
										// create new datagroup file join record for new template
										sql = "insert into templatedatagroupfilejoin (templatedatagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
										sql = sql + " values (?,?,?,?,? );";	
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
				
				//update New Template DataGroup Language Model Parent
				if(ParentDataGroupIdList.size() > 0)
				{
					for (i=0 ; i <ParentDataGroupIdList.size() ; i++)
					{
						String lparentidold = ParentDataGroupIdList.get(i);
						
						// The map only holds groups copied in this call. A parent id outside this
						// assembly has no entry here.
						String lparentidnew =  DataGroupIdMapList.get(lparentidold) ;
						
						sql = "update templateengineassemblydatagroups set languagemodelparentid=? ";			
						// The update is limited to this template, so groups in other templates
						// with the same old parent id are untouched.
						sql = sql + " where templateengineassemblyid=? and languagemodelparentid=?; ";
						
						sql = db.prepareQuery(sql);
						stmt = con.prepareStatement(sql);
						stmt.setInt(1, db.getIntegerDB(lparentidnew));
						stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
						stmt.setInt(3, db.getIntegerDB(lparentidold));
						stmt.executeUpdate();
					}
				}
				
			}

			// copy publications from engine assembly to new template
			sql = "insert into templateenginepublication (templateengineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
			sql = sql + " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
			sql = sql + " from enginepublication ed where ed.engineassemblyid = ?; ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			
			stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();
			

			// update engine assembly with template reference
			sql = "update engineassembly set templateengineassemblyid = ?";
			sql = sql + " where id=?;";
			
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			// Everything above commits as one unit. On any earlier exception, the rollback in
			// finally discards all of it.
			con.commit();
			
			// update new template config
			updateEngineAssemblyConfigXMLTemplate(String.valueOf(templateengineassemblyid), engineAssemblyConfigXml, userId); 
		}catch(Exception e){
			// The exception returned by writeError is the one rethrown to the caller.
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		}finally{

			// Rollback only happens on error, and it must run before close.
			if (error && con != null) con.rollback();
			if (con != null) con.close();

		}		
		return templateengineassemblyid; 
	}	
}
