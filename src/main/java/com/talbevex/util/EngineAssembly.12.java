package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Data access for engine assemblies. Each public method opens its own JDBC connection through
 * DriverManager, using the driver and connection string held in db.
 */
public class EngineAssembly {

	private DB db = null;
    ServletContext _application = null;

	/**
	 * Creates a new version from an existing engine assembly version thus copying all the datagroups to the new version.
	 * 
	 * @param accountNo unique identifier of a record in the account table.
	 * @param versionId unique identifier of a record in the project table.
	 * @param domainCode unique identifier of a subdomain of a domain.
	 * @param versionNo unique identifier of an existing version of a subdomain.
	 * @param versionNoCreate identifier of a new version of a subdomain.
	 * @param includePreviousVersionData the previsous version data.
	 * @param userId unique identifier of an end user of a subdomain.
	 * @return int
	 * @throws Exception
	 */	
	public int copyEngineAssemblyVersion(String accountNo, String versionId, String domainCode, String versionNo, String versionNoCreate, String includePreviousVersionData, String userId) throws Exception {
		
		// Loads the JDBC driver class before DriverManager is asked for a connection.
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		boolean error = false;
		
		// -1 means no assembly has been found or created yet; it is returned unchanged when the
		// source version does not exist.
		int engineassemblyid = -1;
		int engineassemblyidnew = -1;
		// Shared placeholder cursor, reset to 1 before each statement is bound.
		int p = 1;
		
		try {

			con = DriverManager.getConnection(this.db.connectionString);
			
            //	LOGIN_TIMEOUT
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
			
			// Auto-commit is off so the assembly, data group, file join and publication inserts
			// are committed together, or rolled back together in the finally block.
			con.setAutoCommit(false);

			String sql = "";
			Common oCommon = new Common();
			String engineAssemblyConfigXml = "";
			
			// Only the first matching row is used as the source assembly. Its config XML is kept
			// so the data group ids inside it can be rewritten for the copy.
			ArrayList<HashMap<String,Object>> assemblyList = this.getEngineAssembly(null, accountNo, domainCode, versionNo, null );
			if (assemblyList!=null && assemblyList.size() > 0) {
				
				String sEngineAssemblyId = oCommon.getHashMapValue( assemblyList.get(0), "id");
				engineassemblyid = Integer.parseInt( sEngineAssemblyId );
				engineAssemblyConfigXml = oCommon.getHashMapValue( assemblyList.get(0), "assemblyconfigxml");
				
			}
			
			// With no source assembly nothing is inserted and the method returns -1.
			if (engineassemblyid != -1) {
				
				sql = "insert into engineassembly (accountno, domaincode, versionno, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml, ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning,";
				sql += " templateengineassemblyid,";
				sql += " createdby, createddate, updatedby, updateddate) ";
				// Every column is copied from the source row except versionno, which becomes
				// versionNoCreate, and the audit columns, which get userId and the current time.
				sql += " select accountno, domaincode, ?, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml,  ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning,";
				sql += " templateengineassemblyid,";
				sql += " ?, now() ,?, now() ";
				sql += " from engineassembly e where e.id = ?;";
				
				sql = this.db.prepareQuery(sql);
				// Generated keys are requested so the id of the new engineassembly row can be read
				// back.
				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				// Bind order follows the placeholders: new version number, createdby, updatedby,
				// then the source id in the where clause.
				p = 1;
	            stmt.setInt(p++, this.db.getIntegerDB(versionNoCreate));
	            stmt.setInt(p++, this.db.getIntegerDB(userId));
	            stmt.setInt(p++, this.db.getIntegerDB(userId));
	            stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
	            
	            // If no key comes back, engineassemblyidnew stays -1 and the child rows below are
	            // inserted with that value.
	            int out = stmt.executeUpdate();
	            if (out > -1) {
	            	ResultSet rs = stmt.getGeneratedKeys();
	                if(rs.next())
	                {
	                	engineassemblyidnew = rs.getInt(1);
	                }
	            }

	            //update the EngineAssemblyDataGroups table
	            int datagroupidNew = -1;
	            // Old ids of data groups that act as language model parents, each recorded once.
	            // They are remapped in a second pass after all groups exist.
	            ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
	            // Maps each old data group id to the id of its copy, for example "12" -> "57".
	            HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();
	            
	            // Both lists are read for the source assembly once, before the loop. File joins
	            // are then matched to each group by its old id.
	            ArrayList<HashMap<String,Object>> oEngineAssemblyDataGroupsList = this.getEngineAssemblyDataGroups( String.valueOf(engineassemblyid) );
	            ArrayList<HashMap<String,Object>> oDataGroupFileList = this.getDataGroupFileJoin( String.valueOf(engineassemblyid) );
	            
	            if (oEngineAssemblyDataGroupsList != null && oEngineAssemblyDataGroupsList.size() > 0) {
	            	for (int i=0;i< oEngineAssemblyDataGroupsList.size();i++) {
	            		
	            		String datagroupidOld = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "id");
	            		
	            		String groupname = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupname");
	       	            String groupid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupid");
	       	            String groupdescription = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupdescription");

	       	            String grouptype = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "grouptype");
	       	            String foundation = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "foundation");
	       	            
	       	            String phrasetableoptions = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetableoptions");

	       	            String phrasetablelastchangedate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetablelastchangedate");
	       	            String phrasetabledatapreparationstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationstartdate");
	       	            String phrasetabledatapreparationenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationenddate");
	       	            String phrasetabletrainingstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingstartdate");
	       	            String phrasetabletrainingenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingenddate");
	       	            String phrasetabledatapreparationstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationstatus");
	       	            String phrasetabletrainingstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingstatus");
	       	            
	       	            String phrasetabledatapreparationjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationjobid");
	       	            String phrasetabletrainingjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingjobid");
	       	            
	       	            String languagemodeloptions = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeloptions");
	       	            
	       	            String languagemodelparentid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodelparentid");

	       	            String languagemodellastchangedate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodellastchangedate");
	       	            String languagemodeldatapreparationstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationstartdate");
	       	            String languagemodeldatapreparationenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationenddate");
	       	            String languagemodeltrainingstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingstartdate");
	       	            String languagemodeltrainingenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingenddate");
	       	            String languagemodeldatapreparationstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationstatus");
	       	            String languagemodeltrainingstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingstatus");
	       	     
	       	            String languagemodeldatapreparationjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationjobid");
	       	            String languagemodeltrainingjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingjobid");
	            
	       	            String domaincode = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "domaincode");
	       	            String versionno = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "versionno");
	            
	       	            //get the latest version note the version is part of the datagroups so needs to be update
	       	            if (domaincode.length() > 0) {
	       	            	// The copy points at the newest version of the group's subdomain when
	       	            	// one is found. An empty result keeps the version read from the source
	       	            	// row.
	       	            	Project4 oProject = new Project4(_application);
	       	            	String latestno = oProject.getSubDomainVersionNoLatest( accountNo, domaincode);
	       	            	if (latestno.length() > 0) {
	       	            		versionno = latestno;
	       	            	}
	       	            }

	       	            // Thirty-one placeholders: twenty-nine for the listed columns and two for
	       	            // createdby and updatedby. The setters below must follow the column order
	       	            // exactly.
	       	            sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
	       	            sql += " grouptype, foundation, phrasetableoptions, ";
	       	            sql += " phrasetablelastchangedate, phrasetabledatapreparationstartdate, phrasetabledatapreparationenddate, ";
	       	            sql += " phrasetabletrainingstartdate, phrasetabletrainingenddate, phrasetabledatapreparationstatus, ";
	       	            sql += " phrasetabletrainingstatus, phrasetabledatapreparationjobid, phrasetabletrainingjobid, ";
	       	            sql += " languagemodelparentid, languagemodeloptions, ";
	       	            sql += " languagemodellastchangedate, languagemodeldatapreparationstartdate, languagemodeldatapreparationenddate, ";
	       	            sql += " languagemodeltrainingstartdate, languagemodeltrainingenddate, languagemodeldatapreparationstatus, ";
	       	            sql += " languagemodeltrainingstatus, languagemodeldatapreparationjobid, languagemodeltrainingjobid, ";
	       	            sql += " domaincode, versionno, ";
	       	            sql += " createdby, createddate, updatedby, updateddate) ";
	       	            sql += " values (?, ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ? ";
	       	            sql += " , ?, now() , ?, now()); ";
	            
	       	            p = 1;
	       	            sql = this.db.prepareQuery(sql);
	       	            stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	            
	       	            // The new group belongs to the new assembly, not the source one.
	       	            stmt.setInt(p++, engineassemblyidnew);
	       	            stmt.setString(p++, groupname);
	       	            stmt.setString(p++, groupid);
	       	            stmt.setString(p++, groupdescription);
	       	            stmt.setInt(p++, this.db.getIntegerDB(grouptype));
	       	            // Parsed once here, because it sets both the foundation column and whether
	       	            // files are added to the data catalog further down.
	       	            boolean isFoundation = getBoolean(foundation);
	       	            stmt.setBoolean(p++, isFoundation );
	       	            stmt.setString(p++, phrasetableoptions);
	       	            stmt.setString(p++, this.db.getValue2(phrasetablelastchangedate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabledatapreparationstartdate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabledatapreparationenddate));
	       	            
	       	            stmt.setString(p++, this.db.getValue2(phrasetabletrainingstartdate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabletrainingenddate));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabledatapreparationstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabletrainingstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabledatapreparationjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabletrainingjobid));

	       	            //this will be either updated later as part of a list or just the parent
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodelparentid));
	       	            stmt.setString(p++, languagemodeloptions);
	       	            stmt.setString(p++, this.db.getValue2(languagemodellastchangedate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeldatapreparationstartdate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeldatapreparationenddate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeltrainingstartdate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeltrainingenddate));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeldatapreparationstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeltrainingstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeldatapreparationjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeltrainingjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(domaincode));
	       	            stmt.setInt(p++, this.db.getIntegerDB(versionno));
	       	            stmt.setInt(p++, this.db.getIntegerDB(userId));
		                stmt.setInt(p++, this.db.getIntegerDB(userId));
		                
		                out = stmt.executeUpdate();		            
			            if (out > -1) {
			            	ResultSet rs = stmt.getGeneratedKeys();
			                if(rs.next())
			                {
			                	datagroupidNew = rs.getInt(1);
			                    String sDataGroupIdNew = String.valueOf(datagroupidNew);
			                    
			                    // Only non-empty parent ids are collected. A parent shared by
			                    // several groups is updated once.
			                    if (languagemodelparentid.length() > 0 && !ParentDataGroupIdList.contains( languagemodelparentid )) {
			                    	ParentDataGroupIdList.add(languagemodelparentid);
			                    }
			                    
			                    // Recorded only when the insert returned a key. A parent whose
			                    // copy got no key has no entry here.
			                    DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);
			                    
			                    // Old ids are replaced one group at a time, so the XML gathers the
			                    // replacements for every group copied so far.
			                    engineAssemblyConfigXml = this.getUpdateAssemblyConfigXml( engineAssemblyConfigXml, datagroupidOld, sDataGroupIdNew );    
			                    
			                    // Files are copied only when the caller asks for previous version
			                    // data. Without it the new groups have no datagroupfilejoin rows.
			                    boolean isIncludePreviousVersionData = getBoolean( includePreviousVersionData );
					            if (isIncludePreviousVersionData) {
	
					            	Project4 oProject = new Project4(_application);

					            	//add the subdomainversiondatacatalog
					            	for (int j=0; j< oDataGroupFileList.size();j++) {

						            	String datagroupid = this.getHashMapObjectValue( oDataGroupFileList.get(j), "datagroupid");
						            	// The join rows of the source assembly hold old data group
						            	// ids, so only those of the group being copied are taken
						            	// here.
						            	if (datagroupidOld.equals(datagroupid)) {
								            	
						            		String fileid = this.getHashMapObjectValue( oDataGroupFileList.get(j), "fileid");
						            		String phrasepairmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "phrasepairmultiplier");
						            		String phrasepairmultiplierlastchangedate = this.getHashMapObjectValue( oDataGroupFileList.get(j), "phrasepairmultiplierlastchangedate");
						            		String languagemodelmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "languagemodelmultiplier");
						            		String languagemodelmultiplierlastchangedate = this.getHashMapObjectValue( oDataGroupFileList.get(j), "languagemodelmultiplierlastchangedate");
						                    String backoffmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "backoffmultiplier");

						                    sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, phrasepairmultiplierlastchangedate, languagemodelmultiplier, languagemodelmultiplierlastchangedate, backoffmultiplier) ";
						                    sql += " values (?,?,?,?,?,?,? );";
						                    p = 1;
						                    sql = this.db.prepareQuery(sql);
								            stmt = con.prepareStatement(sql);
								            // The join is attached to the new group; the file id
								            // and multipliers are copied as read.
								            stmt.setInt(p++, datagroupidNew);
								            stmt.setInt(p++, this.db.getIntegerDB(fileid));
								            stmt.setInt(p++, this.db.getIntegerDB(phrasepairmultiplier));
								            stmt.setString(p++, this.db.getValue2(phrasepairmultiplierlastchangedate));
								            stmt.setInt(p++, this.db.getIntegerDB(languagemodelmultiplier));
								            stmt.setString(p++, this.db.getValue2(languagemodelmultiplierlastchangedate));
								            stmt.setInt(p++, this.db.getIntegerDB(backoffmultiplier));
								            stmt.executeUpdate();

								            // Foundation groups get the file join but no
								            // subdomainversiondatacatalog entry for versionId.
								            if (!isFoundation) {
								            	oProject.insertSubDomainVersionDataCatalog(fileid, versionId);	
								            }
						            	}
					            	}
					            }

			                }
			            }
	                }
	                
	                //UPDATE the languagemodelparentid
	                if (ParentDataGroupIdList.size() > 0) {
	                	
	                	// This runs after the loop, because a child can be copied before its
	                	// parent, and the parent's new id is known only once every group is
	                	// inserted.
	                	for (int i=0;i<ParentDataGroupIdList.size();i++) {
	                		String lparentidold = ParentDataGroupIdList.get(i);
	                		String lparentidnew = DataGroupIdMapList.get(lparentidold);
	                		
	                		//point the copied data groups at the new parent id
	                		sql = "update engineassemblydatagroups set languagemodelparentid=? ";
	                		// Limited to the new assembly, so the source assembly's groups keep
	                		// their old parent ids.
	                		sql += " where engineassemblyid=? and languagemodelparentid=?; ";
	                		sql = this.db.prepareQuery(sql);
				            stmt = con.prepareStatement(sql);
				            stmt.setInt(1, this.db.getIntegerDB(lparentidnew));
				            stmt.setInt(2, this.db.getIntegerDB(engineassemblyidnew));
				            stmt.setInt(3, this.db.getIntegerDB(lparentidold));
				            stmt.executeUpdate();
	                	}
	                	
	                }
	            }
	            
	            //copy the engine publications to the new engine assembly
	            sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, publicationdata) ";
	            // Publications are copied row for row, including server, username and password,
	            // under the new assembly id.
	            sql += " select ? , componenttype, server, username, password, datapath, publicationdata ";
	            sql += " from enginepublication ep where ep.engineassemblyid = ?; ";
	            sql = this.db.prepareQuery(sql);
	            stmt = con.prepareStatement(sql);
	            stmt.setInt(1, engineassemblyidnew);
	            stmt.setInt(2, this.db.getIntegerDB(engineassemblyid));
	            stmt.executeUpdate();
	            
	            //now go back and update the configuration file

				con.commit();

	            // Runs after the commit, so the copied rows stay in place even if this call
	            // throws. Until it completes, the new row holds the source's assemblyconfigxml.
	            this.updateEngineAssemblyConfigXML(String.valueOf(engineassemblyidnew), engineAssemblyConfigXml, userId );

            }
			
		} catch (Exception e) {
			// writeError returns the exception to rethrow. The flag makes the finally block roll
			// back before the connection is closed.
			Exception e1 = this.db.writeError(e);
			error=true;
			throw e1;
		} finally {
			if (error && con != null) {
                con.rollback();
            }
			if (con != null) {
                con.close();
            }
		}

		return engineassemblyidnew;
	}	

	/**
	 * Returns the id of the first engineassembly row matching account, domain and version, or -1
	 * when there is none. It uses a connection of its own, so it sees only committed data.
	 */
	private int getEngineAssemblyId(String accountNo, String domainCode, String versionNo) throws Exception {
		
		Class.forName(this.db.driver).newInstance();
		int engineassemblyId = -1;
		
		ResultSet rst = null;
        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = DriverManager.getConnection(this.db.connectionString);
            
            //	LOGIN_TIMEOUT
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            
            String sCommandText = "";
            sCommandText += "select id from engineassembly where accountno=? and domaincode=? and versionno=?";
            sCommandText = this.db.prepareQuery(sCommandText);
            
            stmt = con.prepareStatement(sCommandText);
            stmt.setInt(1, this.db.getIntegerDB(accountNo));
            stmt.setInt(2, this.db.getIntegerDB(domainCode));
            stmt.setInt(3, this.db.getIntegerDB(versionNo));
            

            rst = stmt.executeQuery();
            if (rst.next()) {
            	// The id is read as an object and parsed through its string form, so any numeric
            	// column type gives an int.
            	engineassemblyId = Integer.parseInt( rst.getObject(1).toString() );
            }

		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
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
		
		return engineassemblyId;
		
	}



	/**
	 * Total number of template engine assemblies.
	 * 
	 * @param id unique identifier of an engine assembly.
	 * @param sourceLanguage source language of a translation.
	 * @param targetLanguage target language of a translation.
	 * @param templateName template name.
	 * @param domain domain using a template assembly.
	 * @param defaulttemplate default template in use.
	 * @return int
	 * @throws Exception
	 */	
	public int getTemplateEngeineAssemblyTotal(String id, String sourceLanguage, String targetLanguage, String templateName, String domain, String defaulttemplate) throws Exception {
		
        // Counts the rows returned by the listing query, with the last two filters left null. A
        // null or empty result counts as 0.
        ArrayList<HashMap<String,Object>> assemblyList = this.getTemplateEngeineAssembly(id, sourceLanguage, targetLanguage, templateName, domain, defaulttemplate, null, null );
        if (assemblyList!=null && assemblyList.size() > 0) {       	
        	return assemblyList.size();
        }

		return 0;
	}


}
