package com.talbevex.util;

import com.talbevex.info.DB;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class EngineAssembly {
	
	private DB db = null;
	ServletContext _application = null;

	public boolean checkEngineAssemblyDataGroupHasChanged(String domaincode, String versionno, String groupid, String type)
			throws Exception {
		Class.forName(db.driver).newInstance();
		
		boolean bExist = false;
		// Any empty argument skips the query and returns false. A type other than "lm" or "pp"
		// adds no date filter, so any row for the group counts as changed.
		if (domaincode.length() > 0 && versionno.length() > 0 && groupid.length() > 0 && type.length() > 0) {		
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement stmt = null;
			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				
				String sql = "";
				sql += " select ed.* from engineassemblydatagroups ed ";
				sql += " inner join engineassembly e on e.id=ed.engineassemblyid ";
				sql += " where e.domaincode=? and e.versionno=? and ed.groupid=? ";
				// A last-change date counts as changed when there is no training end date or when
				// it is later than the training end.
				if (type.equalsIgnoreCase("lm")){
					sql += " and ((ed.languagemodellastchangedate is not null and ed.languagemodeltrainingenddate is not null ";
					sql += " and ed.languagemodellastchangedate>ed.languagemodeltrainingenddate) ";
					sql += " or (ed.languagemodellastchangedate is not null and ed.languagemodeltrainingenddate is null)) ";
				}else if (type.equalsIgnoreCase("pp")){
					sql += " and ((ed.phrasetablelastchangedate is not null and ed.phrasetabletrainingenddate is not null ";
					sql += " and ed.phrasetablelastchangedate>ed.phrasetabletrainingenddate) ";
					sql += " or (ed.phrasetablelastchangedate is not null and ed.phrasetabletrainingenddate is null)) ";
				}
				sql = db.prepareQuery(sql);
								
				stmt = con.prepareStatement(sql);
				// Bind order must follow the placeholders: domain code, version number, group id.
				int p = 1;
				stmt.setInt(p++, db.getIntegerDB(domaincode));
				stmt.setInt(p++, db.getIntegerDB(versionno));
				stmt.setString(p++, groupid);					
				rst = stmt.executeQuery();
				
				if (rst.next()) {							
					bExist = true;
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
		
		return bExist;
	}

	
	/**
	 * Returns the foundation account's domains that share the custom domain's default top-level
	 * domain, one map per row keyed by column label. Only non-temporary rows with a positive
	 * version are included, and no match gives an empty list. Non-numeric arguments throw
	 * NumberFormatException.
	 */
	public ArrayList<HashMap<String, Object>> getFoundationEngineByCustomEngine(String foundationAccountNo, String customDomainCode) throws Exception{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
						
			String sql = "";
			sql += " select df.* ";
			sql += " from domain df ";
			sql += " inner join topleveldomain tdf on tdf.id=df.topleveldomainid ";
			sql += " inner join defaulttopleveldomain dtd on dtd.id=tdf.defaulttopleveldomain ";
			sql += " inner join topleveldomain tdc on tdc.defaulttopleveldomain=dtd.id ";
			sql += " inner join domain dc on dc.topleveldomainid=tdc.id ";
			sql += " where tdf.accountno=? ";
			sql += " and tdf.tempflag=0 and tdc.tempflag=0 and df.tempflag=0 and dc.tempflag=0 ";
			sql += " and df.versionno is not null and df.versionno>0 ";
			sql += " and dc.domaincode=?; ";
			sql = db.prepareQuery(sql);
							
			stmt = con.prepareStatement(sql);	
			stmt.setInt(1, Integer.valueOf(foundationAccountNo));
			stmt.setInt(2, Integer.valueOf(customDomainCode));
						
			rst = stmt.executeQuery();
					
			ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	            
	        while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1; i<=columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);            
			}
			return alData;
			
		} catch (Exception e) {
			Exception e1 = e;
			throw e1;
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}		
	}
	
	
	public String getAdvancedSettingsXmlInit() throws Exception {
		Registry oRegistry = new Registry(_application);	
		return oRegistry.processGetLookupDataRegistry("", "Web", "AssemblyDefaultINI");		
	}
	
	
	/**
	 * Returns the first group whose "id" equals dataGroupId. Returns null for a null or empty list
	 * or when nothing matches.
	 */
	public HashMap<String, Object> getDataGroupInList(ArrayList<HashMap<String, Object>> dataGroupList, String dataGroupId) throws Exception {
		Common oCommon = new Common();
		if (dataGroupList != null && dataGroupList.size()>0){
			//match on the data group's id
			for (int i=0;i<dataGroupList.size();i++){
				HashMap<String, Object> dgInfo = dataGroupList.get(i);
				String id = oCommon.getHashMapValue(dgInfo, "id");
				if (id.equals(dataGroupId)){
					return dgInfo;
				}
			}
		}else{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns an empty string when no engine assembly exists for the domain and version. Otherwise
	 * only the first one found is used.
	 */
	public String generateINI(String domainCode, String versionNo) throws Exception{
		Common oCommon = new Common();
		
		String iniString = "";
		
		ArrayList<HashMap<String, Object>> eList = getEngineAssembly(null, null, domainCode, versionNo, null);
		if (eList != null && eList.size()>0){
			HashMap<String, Object> eInfo = eList.get(0);
			String eId = oCommon.getHashMapValue(eInfo, "id");
			String configXml = oCommon.getHashMapValue(eInfo, "assemblyconfigxml");
			String eAccountNo = oCommon.getHashMapValue(eInfo, "accountno");
			//Get all data groups in this engine
			ArrayList<HashMap<String, Object>> dgList = getEngineAssemblyDataGroups(eId);
			
			//Get default INI
			iniString = getAdvancedSettingsXmlInit();
			
			//Get template for lm and pp
			Map<String, String> lmTemplate = getINITemplate(iniString, "LM-TEMPLATE-START", "LM-TEMPLATE-END");
			Map<String, String> ppTemplate = getINITemplate(iniString, "PP-TEMPLATE-START", "PP-TEMPLATE-END");
			
			//Types: lm=language_model; pp=phrase_table
			String pp_type = "phrase_table";
			String lm_type = "language_model";
			//Values for config
			ArrayList<String> lmupdatevalue = new ArrayList<String>();
			ArrayList<String> ppupdatevalue = new ArrayList<String>();
			ArrayList<String> weightvalue = new ArrayList<String>();
						
			//Foundation engine
			Registry oRegistry = new Registry(_application);
			String foundationAccountNo = oRegistry.getLookupDataRegistry("General", "FoundationAccountNo");
			// The engine counts as foundation when its account is the registry's foundation
			// account or the fixed account number.
			boolean isFoundation = (eAccountNo.equals(foundationAccountNo) || eAccountNo.equals("3636"));
			
			//LM
			ArrayList<String> gList = getEngineAssemblyDataGroupIdByType(configXml, lm_type);
			if (gList != null && gList.size()>0){
				//gid = data group id
				for (int i=0;i<gList.size();i++){
					String gid = gList.get(i);
					HashMap<String, Object> dgInfo = getDataGroupInList(dgList, gid);
					//domaincode, versionno, groupid, foundation
					String fdomaincode = oCommon.getHashMapValue(dgInfo, "domaincode");
					String fversionno = oCommon.getHashMapValue(dgInfo, "versionno");
					String groupid = oCommon.getHashMapValue(dgInfo, "groupid");
					String foundation = oCommon.getHashMapValue(dgInfo, "foundation");
					
					boolean bFoundation = foundation.equalsIgnoreCase("true");
					
					//template
					String lmconfig = "";
					
					// A template keyed by the group id wins over DEFAULT. With neither, the config
					// stays empty and a non-foundation group adds no line.
					if (lmTemplate.get(groupid) != null){
						lmconfig = lmTemplate.get(groupid);
					}else if (lmTemplate.get("DEFAULT") != null){
						lmconfig = lmTemplate.get("DEFAULT");
					}
					
					if (!bFoundation){
						if (isFoundation){
							//engine
							if (lmconfig.length()>0){
								lmconfig = lmconfig.replaceAll("<LSLMNAME>", groupid);
								lmupdatevalue.add(lmconfig);
							}
						}else{
							//custom engine
							if (lmconfig.length()>0){
								lmconfig = lmconfig.replaceAll("<LSLMNAME>", groupid);
								lmupdatevalue.add(lmconfig);
							}
						}
					}else{
						
						//foundation as domaincode and versionno
						if (fdomaincode.length()>0 && !fdomaincode.equals("0") && fversionno.length()>0 && !fversionno.equals("0")){
							//get foundation INI
							boolean bCheckPrev = true;
							
							String fdconfig = getINIConfig(fdomaincode, fversionno, groupid, "lm", bCheckPrev, false);
							if (fdconfig.length()>0) {
								lmupdatevalue.add(fdconfig);
							}
						}else{							
							//engine assembly
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(domainCode, versionNo, groupid, "lm", bCheckPrev, bFoundation);							
							if (fdconfig.length()>0) {
								lmupdatevalue.add(fdconfig);
							}
						}						
					}
				}
			}
			
			//PP
			int ppCount = 0;
			
			gList = getEngineAssemblyDataGroupIdByType(configXml, pp_type);
			if (gList != null && gList.size()>0){
				// This counts data groups, not INI lines, so RO lines and split foundation lines
				// add no mapping rows. Three PP groups give "0 T 0", "1 T 1", "2 T 2".
				ppCount = gList.size();
				//gid = data group id
				for (int i=0;i<gList.size();i++){
					String gid = gList.get(i);
					HashMap<String, Object> dgInfo = getDataGroupInList(dgList, gid);
					//domaincode, versionno, groupid, foundation
					String fdomaincode = oCommon.getHashMapValue(dgInfo, "domaincode");
					String fversionno = oCommon.getHashMapValue(dgInfo, "versionno");
					String groupid = oCommon.getHashMapValue(dgInfo, "groupid");
					String foundation = oCommon.getHashMapValue(dgInfo, "foundation");
					
					boolean bFoundation = foundation.equalsIgnoreCase("true");
					
					//template
					String ppconfig = "";
					
					if (ppTemplate.get(groupid) != null){
						ppconfig = ppTemplate.get(groupid);
					}else if (ppTemplate.get("DEFAULT") != null){
						ppconfig = ppTemplate.get("DEFAULT");
					}
					
					if (!bFoundation){
						if (isFoundation){
							//engine
							if (ppconfig.length()>0){
								ppconfig = ppconfig.replaceAll("<LSPPNAME>", groupid);
								
								//PP
								ppupdatevalue.add(ppconfig);
								
								//RO
								String ro_groupid = groupid.replaceAll("PP-", "RO-");
								// <LSPPPATH> is left in place here; only the name is filled.
								String roconfig = "LexicalReordering name=" + ro_groupid + " num-features=6 type=wbe-msd-bidirectional-fe-allff input-factor=0 output-factor=0 path=<LSPPPATH>";								
								ppupdatevalue.add(roconfig);
							}
						}else{
							//custom engine
							if (ppconfig.length()>0){
								ppconfig = ppconfig.replaceAll("<LSPPNAME>", groupid);
								ppupdatevalue.add(ppconfig);
							}
						}
					}else{
						//foundation as domaincode and versionno
						if (fdomaincode.length()>0 && !fdomaincode.equals("0") && fversionno.length()>0 && !fversionno.equals("0")){
							//get foundation INI
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(fdomaincode, fversionno, groupid, "pp", bCheckPrev, false);
							if (fdconfig.length()>0) {
								// The returned text can hold a PP line followed by its RO line.
								// Each must be its own entry for the weight scan below.
								ppupdatevalue.addAll(Arrays.asList(fdconfig.split("\n")));
							}
						}else{							
							//engine assembly
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(domainCode, versionNo, groupid, "pp", bCheckPrev, bFoundation);							
							if (fdconfig.length()>0) {
								ppupdatevalue.addAll(Arrays.asList(fdconfig.split("\n")));
							}
						}
					}
					
				}
			}
			
			//Update into ini file
			iniString = updateINIGroups(iniString, "LM-TEMPLATE-END", "LM-GEN-END", String.join("\n", lmupdatevalue));
			iniString = updateINIGroups(iniString, "PP-TEMPLATE-END", "PP-GEN-END", String.join("\n", ppupdatevalue));
			
			//Generate values: weight and mapping
			//weight
			weightvalue.add("UnknownWordPenalty0= 1");
			weightvalue.add("WordPenalty0= -1");
			weightvalue.add("PhrasePenalty0= 0.2");
			weightvalue.add("Distortion0= 0.3");
			for (int i=0;i<lmupdatevalue.size();i++){
				// Longer names are tested before their prefixes, since "name=LM-DOMAINFOUNDATION"
				// is also found inside "name=LM-DOMAINFOUNDATION2". Reordering would give such a
				// line the wrong weight. Each line yields at most one weight, a name at position 0
				// is not matched, and lines matching no name get none.
				if (lmupdatevalue.get(i).indexOf("name=LM-DOMAINFOUNDATION2")>0){
					weightvalue.add("LM-DOMAINFOUNDATION2= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-DOMAINFOUNDATION")>0){
					weightvalue.add("LM-DOMAINFOUNDATION= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-DOMAININDUSTRY")>0){
					weightvalue.add("LM-DOMAININDUSTRY= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-FOUNDATIONBASE2")>0){
					weightvalue.add("LM-FOUNDATIONBASE2= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-FOUNDATIONBASE")>0){
					weightvalue.add("LM-FOUNDATIONBASE= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-CLIENTDATAPRIMARY")>0){
					weightvalue.add("LM-CLIENTDATAPRIMARY= 0.5");
				}				
			}
			
			for (int i=0;i<ppupdatevalue.size();i++){				
				// This uses the same longest-first order as above: DOMAINFOUNDATION3, then 2, then
				// the plain name. PP weights carry four values and RO weights six, matching
				// num-features=6 on the generated RO line.
				if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION3")>0){
					weightvalue.add("PP-DOMAINFOUNDATION3=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION2")>0){
					weightvalue.add("PP-DOMAINFOUNDATION2=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION")>0){
					weightvalue.add("PP-DOMAINFOUNDATION=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=RO-DOMAINFOUNDATION")>0){
					weightvalue.add("RO-DOMAINFOUNDATION=0.3 0.3 0.3 0.3 0.3 0.3");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-FOUNDATIONBASE2")>0){
					weightvalue.add("PP-FOUNDATIONBASE2=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-FOUNDATIONBASE")>0){
					weightvalue.add("PP-FOUNDATIONBASE=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=RO-FOUNDATIONBASE")>0){
					weightvalue.add("RO-FOUNDATIONBASE=0.3 0.3 0.3 0.3 0.3 0.3");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-CLIENTDATAPRIMARY")>0){
					weightvalue.add("PP-CLIENTDATAPRIMARY=0.2 0.2 0.2 0.2");
				}				
			}
			//Update weight
			iniString = updateINI(iniString, "weight", String.join("\n", weightvalue));
			
			//mapping
			ArrayList<String> mappingvalue = new ArrayList<String>();
			for (int i=0;i<ppCount;i++){
				mappingvalue.add(i+" T "+i);
			}
			//Update mapping
			iniString = updateINI(iniString, "mapping", String.join("\n", mappingvalue));
		}
				
		return iniString;
	}
	
	
	//reads the advanced settings stored for the engine
	public String getINIConfig(String domainCode, String versionNo, String groupId, String groupType, boolean bCheckPrev, boolean bFoundation) throws Exception{
		return getINIConfig(domainCode, versionNo, groupId,	groupType, bCheckPrev, bFoundation, "");
	}
	
	//finds the INI line of a group (and its RO line) in the advanced settings
	public String getINIConfig(String domainCode, String versionNo, String groupId, String groupType, boolean bCheckPrev, boolean bFoundation, String advancedsettingsxml) throws Exception{
		String returnValue = "";
		
		if (domainCode.length()>0 && versionNo.length()>0 && groupId.length()>0){
			Common oCommon = new Common(null, _application);
			
			//if foundation, get foundation domain code and version
			if (bFoundation){
				bFoundation = true;
				
				Registry oRegistry = new Registry(_application);
				String foundationAccountNo = oRegistry.getLookupDataRegistry("General", "FoundationAccountNo");
				
				ArrayList<HashMap<String, Object>> engineList = getFoundationEngineByCustomEngine(foundationAccountNo, domainCode);
				if (engineList != null && engineList.size()>0){
					domainCode = oCommon.getHashMapValue(engineList.get(0), "domaincode");
					versionNo = oCommon.getHashMapValue(engineList.get(0), "versionno");
				}
			}
			
			boolean bPrevFound = false;
			//use the previous version
			if(bCheckPrev && versionNo.length()>0){
				bCheckPrev = true;
				String prevNo = "1";
				
				int previousVersion = Integer.parseInt(versionNo)-1;
				if (previousVersion > 0){
					prevNo = String.valueOf(previousVersion);
					//update version No to previous
					versionNo = prevNo;
				}
			}
			
			//Engine assembly
			String engineassemblyid = "";
			
			//Load advancedsettingsxml when it is not given
			if (advancedsettingsxml.length()==0){
				ArrayList<HashMap<String, Object>> engineList = getEngineAssemblyInfo(null, null, domainCode, versionNo);
				if (engineList != null && engineList.size()>0){
					engineassemblyid = oCommon.getHashMapValue(engineList.get(0), "id");
					advancedsettingsxml = oCommon.getHashMapValue(engineList.get(0), "advancedsettingsxml");
					// Normalised so the split on "\n" below sees one entry per line.
					advancedsettingsxml = advancedsettingsxml.replaceAll("\r\n", "\n");
				}
			}			
			
			//Get advanced settings
			if (advancedsettingsxml.length()>0){				
				int indx = 0;
				
				//Split to array by return
				String[] lines = advancedsettingsxml.trim().split("\n");
				for (int i=0;i<lines.length;i++){
					String line = lines[i].trim();
					
					//match
					if (!line.startsWith("#")){
						// The spaces on both sides keep "PP-BASE" from matching "PP-BASE2". A name
						// at the very end of a line has no trailing space, so it is not found.
						// Only the first matching line is kept.
						if (line.contains(" name="+groupId+" ")){
							returnValue = line;
							//first match only
							bPrevFound = true;						
							break;
						}
					}
				}
				
				//Try to get RO groups 				
				if (groupId.startsWith("PP-")){
					//find RO in INI
					String ro_groupid = groupId.replace("PP-", "RO-");
					
					for (int i=0;i<lines.length;i++){
						String line = lines[i].trim();
					
						//match
						if (!line.startsWith("#")){
							if (line.contains(" name="+ro_groupid+" ")){
								returnValue += "\n";
								returnValue += line;
								//first match only
								bPrevFound = true;						
								return returnValue;
							}
						}
					}
										
				}
							
			}					
		}else{
			throw new InvalidParameterException("Invalid parameters.");
		}
		
		return returnValue;
	}
}
