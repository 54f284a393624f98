package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data access for engine assembly data groups. Every method loads the driver named by db and opens
 * and closes its own connection, so calls that chain into each other never share a connection.
 */
public class EngineAssembly {

	private DB db = null;

	/**
	 * Updates one group's descriptive fields by id. A null or empty id does nothing and raises no
	 * error.
	 */
	public void updateEngineAssemblyDataGroups(
			String id, 
			String groupName, 
			String groupId, 
			String groupDescription, 
			String foundation,
			String userId) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			// The login timeout applies only to connections opened after this call.
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
			
			if (id != null && id.length() > 0) {
			  
				sql = "update engineassemblydatagroups set ";
				sql += " groupname=?";
				sql += ", groupid=?";
				sql += ", groupdescription=?";
				sql += ", foundation=?";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
			  
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(p++, groupName);
				stmt.setString(p++, groupId);
				stmt.setString(p++, groupDescription);
				stmt.setBoolean(p++, getBoolean(foundation));
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));
							
				int ret = stmt.executeUpdate();
			
				// executeUpdate returns a count of zero or more, so the follow-up runs even when
				// no row matched.
				if (ret > -1) {
					
					
					updateEngineAssemblyDataGroupLastChangeDate(id);
					updateEngineAssemblyLastChangeDate(null, id);
				}
			}
		} catch (Exception e) {	
			// The exception returned by db.writeError is rethrown in place of the original.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}
	/**
	 * Clears language model parent links for the groups of one assembly, except those the lists
	 * below keep.
	 */
	public void resetEngineAssemblyDataGroupParentId(
		String engineAssemblyId,
		ArrayList<String> targetlmList,
		ArrayList<String> lmList,
		String userId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			if (engineAssemblyId != null && engineAssemblyId.length() > 0) {

				sql = "update engineassemblydatagroups set ";
				sql += " languagemodelparentid=null";
				sql += ", languagemodellastchangedate=now()";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where engineassemblyid=?";
				sql += " and languagemodelparentid is not null ";

				// With both lists, a row keeps its parent only when the parent is in targetlmList
				// and its own id is in lmList. With one list, only that test applies. With
				// neither, every non-null parent in the assembly is cleared.
				if ((targetlmList != null && targetlmList.size() > 0) && (lmList != null && lmList.size() > 0)) {
					sql += " and (";
					sql += " languagemodelparentid not in (";
					for (int i = 0; i < targetlmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
					sql += " or id not in (";
					for (int i = 0; i < lmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
					sql += " )";
				} else if (targetlmList != null && targetlmList.size() > 0) {
					sql += " and languagemodelparentid not in (";
					for (int i = 0; i < targetlmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
				} else if (lmList != null && lmList.size() > 0) {
					sql += " and id not in (";
					for (int i = 0; i < lmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
				}

				int p = 1;

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));

				// Binding order must match the placeholders: userId, engineAssemblyId, then target
				// ids, then lm ids.
				if ((targetlmList != null && targetlmList.size() > 0) && (lmList != null && lmList.size() > 0)) {
					for (int i = 0; i < targetlmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(targetlmList.get(i)));
					}
					for (int i = 0; i < lmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(lmList.get(i)));
					}
				} else if (targetlmList != null && targetlmList.size() > 0) {
					for (int i = 0; i < targetlmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(targetlmList.get(i)));
					}
				} else if (lmList != null && lmList.size() > 0) {
					for (int i = 0; i < lmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(lmList.get(i)));
					}
				}

				int ret = stmt.executeUpdate();

				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}

	/**
	 * Nothing runs unless id is set and at least one of the three optional values is non-empty.
	 */
	public void updateEngineAssemblyDataGroupOptions(
			String id, 
			String phraseTableOptions, 
			String languageModelOptions, 
			String parentId, 
			String userId) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
			
			if (id != null && id.length() > 0 && 
					(!IsEmpty(phraseTableOptions) || !IsEmpty(languageModelOptions) || !IsEmpty(parentId))) {
			  
				// The no-op "id=id" lets every optional clause below start with a comma.
				sql = "update engineassemblydatagroups set id=id ";
			  
				if (!IsEmpty(phraseTableOptions)) {
				  
					sql += ", phrasetableoptions=?";
					sql += ", phrasetablelastchangedate=now()";
				}
			  
				if (!IsEmpty(languageModelOptions) || !IsEmpty(parentId)) {
				  
					// When both are given, languageModelOptions wins and parentId is ignored. The
					// binding block below must make the same choice, or the parameters shift.
					if (!IsEmpty(languageModelOptions))
						sql += ", languagemodeloptions=?";
					else if (!IsEmpty(parentId))
						sql += ", languagemodelparentid=?";

					sql += ", languagemodellastchangedate=now()";
				}
			  
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
			  
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);

				// Parameters are bound in the same order as the clauses were appended above.
				if (!IsEmpty(phraseTableOptions)) {
				  
					stmt.setString(p++, phraseTableOptions);
				}
			  
				if (!IsEmpty(languageModelOptions) || !IsEmpty(parentId)) {
				  
					if (!IsEmpty(languageModelOptions))
						stmt.setString(p++, languageModelOptions);
					else if (!IsEmpty(parentId))
						stmt.setInt(p++, db.getIntegerDB(parentId));
				  
					sql += ", languagemodellastchangedate=now()";
				}
			  
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));
							
				int ret = stmt.executeUpdate();
			
				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(null, id);
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}
	/**
	 * ids is a comma-separated list. Rows are deleted only when they also belong to
	 * engineAssemblyId. Empty ids raises "ID not found." through writeError.
	 */
	public void deleteEngineAssemblyDataGroups(
		String engineAssemblyId,
		String ids) throws Exception {
	
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
		
		  
			
			List<String> jobIdList = new ArrayList<String>(Arrays.asList(ids.split(",")));
				
			if (!IsEmpty(ids)) {
				sql = "delete from engineassemblydatagroups where 1=1 ";
				sql += " and engineassemblyid=?";
				
				sql += " and id in (";
				
				String sValueList = "";
		    	for(int i = 0; i < jobIdList.size(); i++) {
		    		sValueList += "?,";
		    	}		    	
		    	sValueList = sValueList.substring(0 , sValueList.length() - 1);
		    	
		    	sql += sValueList + ")";
				
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
				
				for(int i = 0; i < jobIdList .size(); i++) {
					stmt.setInt(p++, db.getIntegerDB(jobIdList.get(i)));
				}
			  
							
				int ret = stmt.executeUpdate();
			
				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
				}
			} else {
				
				throw new Exception("ID not found.");
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}

	/**
	 * Returns true when at least one join row links the group and the file.
	 */
	public boolean checkDataGroupFileExist(String dataGroupId, String fileId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {

			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			sql += "select * from datagroupfilejoin where datagroupid=?";
			sql += " and fileid=?";
				
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
				
			stmt.setInt(1, db.getIntegerDB(dataGroupId));
			stmt.setInt(2, db.getIntegerDB(fileId));

			rst = stmt.executeQuery();

			// finally still closes the result set, statement and connection after this early
			// return.
			if (!rst.next()) return false;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}

		return true;
	}	

	public ArrayList<String> getEngineAssemblyDataGroupIdByType(String configXml, String type) {
	
		ArrayList<String> ids = new ArrayList<String>();

 
		String key =type;
		// type is placed into the pattern unquoted, so regex metacharacters in it change the
		// match. "." does not cross line breaks, so each line yields at most one find. The greedy
		// parts capture from the last opening tag to the last closing tag on that line.
		String regex = ".*<" + key +">(.*)</" + key +">.*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(configXml);
			
		while (m.find()) {
			String groupList = m.group(1);
			
			if (groupList != null && groupList.length() > 0) {
				String[] groups = groupList.split(",");
                            
				for (int i = 0; i < groups.length; i++) {
					// each entry has the form <prefix>_<id>; keep the id part
					String groupid = groups[i].split("_")[1];
					// Duplicates are dropped and first-seen order is kept.
					if (!ids.contains(groupid)) {
						ids.add(groupid);
					}
				}
			} 
			
		}
		return ids;
	}

	public ArrayList<String> getEngineAssemblyDataGroupByType(String configXml, String type) {
	
		ArrayList<String> ids = new ArrayList<String>();

 
		String key =type;
		String regex = ".*<" + key +">(.*)</" + key +">.*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(configXml);
			
		while (m.find()) {
			String groupList = m.group(1);
			
			if (groupList != null && groupList.length() > 0) {
				String[] groups = groupList.split(",");
                            
				for (int i = 0; i < groups.length; i++) {
					// Entries are kept whole and untrimmed, so " a" and "a" count as different
					// groups.
					String group = groups[i];
					if (!ids.contains(group)) {
						ids.add(group);
					}
				}
			} 
			
		}
		return ids;
	}

	public boolean checkArrayListContainId(ArrayList<String> ids, String gid) {
	
		// gid must be non-null; a null gid throws on the first element.
		for (int d = 0; d < ids.size(); d++) {
			String id = ids.get(d);
			
			if (gid.equals(id)) {
				return true;
			}
		}
		return false;
	}	

	public boolean checkAssemblyConfigTypeContainsDataGroup(String configXml, String type, String dataGroupId) {
		
		ArrayList<String> ids = getEngineAssemblyDataGroupIdByType(configXml, type);

		return checkArrayListContainId(ids, dataGroupId);
	}	

	/**
	 * Passing no config XML makes the lookup below fetch it from the database.
	 */
	public void updateEngineAssemblyDataGroupLastChangeDate(String engineAssemblyDataGroupId) throws Exception {
		updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupId, null);
	}	

	public void updateEngineAssemblyDataGroupLastChangeDate(
			String engineAssemblyDataGroupId, String assemblyConfigXml) throws Exception {


		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			// The config XML is read from the owning assembly only when the caller did not pass
			// one. If no row matches, it stays empty and nothing below runs.
			if (IsEmpty(assemblyConfigXml) && !IsEmpty(engineAssemblyDataGroupId)) {

				sql = "select e.assemblyconfigxml from engineassembly e ";
				sql += " inner join engineassemblydatagroups ed on ed.engineassemblyid=e.id ";
				sql += " where ed.id=?";
				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(engineAssemblyDataGroupId));
				rst = stmt.executeQuery();

				if (rst.next()) {

					assemblyConfigXml = rst.getString(1);
				}
			}


			if (!IsEmpty(assemblyConfigXml) && !IsEmpty(engineAssemblyDataGroupId)) {

				String type = "";
				boolean bPhraseTableExist = false, bLanguageModelExist = false;

				type = "phrase_table";
				bPhraseTableExist = checkAssemblyConfigTypeContainsDataGroup(assemblyConfigXml, type, engineAssemblyDataGroupId);

				type = "language_model";
				bLanguageModelExist = checkAssemblyConfigTypeContainsDataGroup(assemblyConfigXml, type, engineAssemblyDataGroupId);

				// Only the change dates of the sections that reference this group are refreshed. A
				// group in neither section causes no update.
				if (bPhraseTableExist || bLanguageModelExist) {
					updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupId, bPhraseTableExist, bLanguageModelExist);
				}
			}

		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}			
	}	
	public void updateEngineAssemblyDataGroupLastChangeDate(
			String engineAssemblyDataGroupId, boolean phraseTableChanged, boolean languageModelChanged) throws Exception {
		
		// The id may be a comma-separated list, so "3,5" updates groups 3 and 5.
		List<String> engineAssemblyDataGroupIdList = new ArrayList<String>(Arrays.asList(engineAssemblyDataGroupId.split(",")));
		
		updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupIdList, phraseTableChanged, languageModelChanged);
		
	}	
	public void updateEngineAssemblyDataGroupLastChangeDate(
			List<String> engineAssemblyDataGroupIdList, boolean phraseTableChanged, boolean languageModelChanged) throws Exception {
	

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			
			// A null or empty list opens no connection and changes nothing.
			if (engineAssemblyDataGroupIdList != null && engineAssemblyDataGroupIdList.size() > 0) {
				con =  DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
	
				String sql = "";
	
	
				sql = "";
				sql = "update engineassemblydatagroups set id=id ";
	
				if (phraseTableChanged) sql += " , phrasetablelastchangedate=now()";
				if (languageModelChanged) sql += " , languagemodellastchangedate=now()";
	
				// A single id uses "id=?". Several ids become an IN list with one placeholder
				// each.
				if (engineAssemblyDataGroupIdList.size() > 1) {
					sql += " where id in (";
					for (int i = 0; i < engineAssemblyDataGroupIdList.size(); i ++) {
						sql += (i > 0 ? "," : "") + "?";
					}
					sql += ")";
				} else {
					sql += " where id=?";
				}
				int p = 1;

				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql);

				if (engineAssemblyDataGroupIdList.size() > 1) {
					for (int i = 0; i < engineAssemblyDataGroupIdList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(engineAssemblyDataGroupIdList.get(i)));
					}
				} else {
					stmt.setInt(p++, db.getIntegerDB(engineAssemblyDataGroupIdList.get(0)));
				}

				int ret = stmt.executeUpdate();
	
				if (ret > -1) {
					// Only the assembly that owns the first id in the list gets its last change
					// date refreshed.
					updateEngineAssemblyLastChangeDate(null, engineAssemblyDataGroupIdList.get(0));
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}			
	}	

	public int updateEngineAssemblyLastChangeDate(
			String engineAssemblyId, String engineAssemblyDataGroupId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		int ret = -1;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			sql = "update engineassembly set lastchangedate=now()";

			// engineAssemblyId takes precedence over engineAssemblyDataGroupId. If both are empty,
			// the statement has no WHERE clause and touches every engine assembly row.
			if (!IsEmpty(engineAssemblyId)) {
				sql += " where id=?";
			} else if (!IsEmpty(engineAssemblyDataGroupId)) {
				sql += " where id=(select engineassemblyid from engineassemblydatagroups where id=?)";
			}

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			if (!IsEmpty(engineAssemblyId)) {
				stmt.setInt(1, db.getIntegerDB(engineAssemblyId));
			} else if (!IsEmpty(engineAssemblyDataGroupId)) {
				stmt.setInt(1, db.getIntegerDB(engineAssemblyDataGroupId));
			}

			ret = stmt.executeUpdate();

		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}

		return ret;	
	}		
}
