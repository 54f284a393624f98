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

import javax.servlet.ServletContext;

/**
 * Each method opens its own connection, closes it in finally, and passes any exception through
 * db.writeError before rethrowing it.
 */
public class EngineAssembly {
	//members
	private DB db = null;
	ServletContext _application = null;

	
	//data group files - insert, delete, update
	public int insertDataGroupFiles(String dataGroupId, String fileId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
	    int id = -1;
		try {
			// Returns -1 without inserting when the pair already exists, and also when the driver
			// returns no generated key.
			if (!checkDataGroupFileExist(dataGroupId, fileId)) {
				con = DriverManager.getConnection(db.connectionString);
				// setLoginTimeout is JVM-wide and only affects later getConnection calls, not the
				// connection just opened.
				DriverManager.setLoginTimeout(db.connectionTimeout);
				String sql = "";
				sql = "insert into datagroupfilejoin (datagroupid, fileid) "; 
				sql += " values (?,?) ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);;
				int p=1;			
				stmt.setInt(p++,db.getIntegerDB(dataGroupId));	
				stmt.setInt(p++,db.getIntegerDB(fileId));	
				int out = stmt.executeUpdate();
				if (out > -1) {
					ResultSet rs = stmt.getGeneratedKeys();
					if (rs.next()) {
						id = rs.getInt(1);
						// The group's last change date is touched only after a key comes back from
						// the insert.
						updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
					}
				}
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
		return id;
	}
	public void deleteDataGroupFiles(String dataGroupId, String fileIds) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// One placeholder per comma-separated id. For "3,5,9" this builds "?,?,?", and the
			// substring below drops the trailing comma.
			List<String> jobIdList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));
			sql = "delete from datagroupfilejoin where datagroupid=?";
			sql += " and fileid in (";
			String sValueList= "";
			for (int i=0;i<jobIdList.size();i++) {
				sValueList += "?,";
			}
			sValueList = sValueList.substring(0, sValueList.length()-1);
			sql +=sValueList+")";
			int p=1;
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(p++,db.getIntegerDB(dataGroupId));			
			for (int i=0;i<jobIdList.size();i++) {
				stmt.setInt(p++,db.getIntegerDB(jobIdList.get(i)));	
			}
			int ret = stmt.executeUpdate();
			// executeUpdate returns a row count of zero or more, so the change date is updated
			// even when nothing was deleted.
			if (ret > -1) {
				updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	public void updateDataGroupFile(String dataGroupId, String fileId, String multiplierType, String sortData, String multiplier, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// Nothing is written unless the group, file, multiplier type and multiplier are all
			// given.
			if (!IsEmpty(dataGroupId) && !IsEmpty(fileId) && !IsEmpty(multiplierType) && !IsEmpty(multiplier)) {
				sql = "update datagroupfilejoin set ";
				// The multiplier is bound first, then the group and file ids, matching the
				// placeholder order in the statement.
				if (multiplierType.equals("1")) {
					sql += " phrasepairmultiplier=?";
					sql += " , phrasepairmultiplierlastchangedate=now()";
				}
				else if (multiplierType.equals("2")) {
					sql += " languagemodelmultiplier=?";
					sql += " , languagemodelmultiplierlastchangedate=now()";
				}
				sql += " where datagroupid=?";
				sql += " and fileid=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				int p=1;
				if (multiplierType.equals("1")) stmt.setInt(p++,db.getIntegerDB(multiplier));			
				else if (multiplierType.equals("2")) stmt.setInt(p++,db.getIntegerDB(multiplier));	
				
				stmt.setInt(p++,db.getIntegerDB(dataGroupId));
				stmt.setInt(p++,db.getIntegerDB(fileId));
				int ret = stmt.executeUpdate();
				if (ret > -1) {
					updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
				}
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	public void updateGroupFile(String id, String comment, String tags, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// "id=id" is a no-op assignment that lets every following column start with ", ".
			sql = "update datacatalog set id=id";
			sql += ", comment=?";	
			sql += ", updateddate=now()";	
			sql += ", updatedby=?";
			sql += " where id=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			int p=1;
			stmt.setString(p++,comment);		
			stmt.setInt(p++,db.getIntegerDB(userId));	
			stmt.setInt(p++,db.getIntegerDB(id));
			stmt.executeUpdate();

			Project4 oProject = new Project4(_application);
			// Tags are replaced as a whole: all existing tags are deleted, then each non-blank
			// entry is inserted as given, without trimming.
			oProject.deleteDataCatalogTags(id);
			String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0) {
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].trim().length()>0) {
						oProject.insertDataCatalogTags(id, tagList[i]);
					}
				}
			}	
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	
	
	public String getStringQuery(String input) {
		String out = input;
		return out;
	}
	

	
	
	public ArrayList<HashMap<String,Object>> getDataCatalogAccountSearch(
			String accountNo,
			String dataGroupId,
			String topLevelDomainName,
			String domainName,
			String fileName,
			String tags,
			String username,
			String createdDateFrom,
			String createdDateTo,
			String dataType,
			String sourceAbbr,
			String sourceVari,
			String targetAbbr,
			String targetVari,
			String includeBilingual, 
			String tuningSet,
			String testSet,
			String orderBy,
			String LSEActiveVersion
			) throws Exception {
		Class.forName(db.driver).newInstance();
	    Connection con = null;        
	    ResultSet rst = null;
	    Statement stmt = null;   
	    ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "";
			// Distinct is needed because the tag and subdomain left joins can return one row per
			// tag or subdomain link for the same file.
			sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload, a.shortname accountname ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			sql += " SELECT id FROM datacatalog where datacatalogstatuscode<>3 ";
			if (!IsEmpty(accountNo)) {
				sql += " and accountno=?"; 
			}
			// Files already joined to this data group are left out, so the result lists only files
			// that can still be added.
			if (!IsEmpty(dataGroupId)) {
				sql += " and id not in (select fileid from datagroupfilejoin where datagroupid=?)"; 
			}
			sql += " ) dd on dc.id=dd.id ";				
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			// Version "4" leaves out domains flagged tempflag, so files linked only to such
			// domains come back with empty domain columns.
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
			}
			else {
				sql += "left outer join domain d on d.domaincode=sd.domaincode ";
			}
			// The top-level domain table is joined only when it is filtered on, because only that
			// where clause refers to td.
			if (!IsEmpty(topLevelDomainName)) {
				sql += "left outer join topleveldomain td on td.id=d.topleveldomainid ";
			}
			sql += "left outer join account a on a.accountno=dc.accountno ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
			sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
			sql += " where  1=1 ";
			if (!IsEmpty(topLevelDomainName)) {
				sql += " and td.topleveldomainname like ?"; 
			}
			if (!IsEmpty(domainName)) {
				sql += " and (d.domainname like ? or d.domainname2 like ?)";
			}
			if (!IsEmpty(fileName)) {
				sql += " and dc.filename like ?";
			}
			if (!IsEmpty(createdDateFrom)) {
				sql += " and dc.createddate >= ?";
			}
			if (!IsEmpty(createdDateTo)) {
				sql += " and dc.createddate <= ?";
			}
			if (!IsEmpty(username)) {
				sql += " and u1.username like ?";
			}
			
    		// An empty tags string splits to one empty entry, so no tag filter is added. For
    		// "a,,b" only the non-empty entries get placeholders, giving "?,?", which are bound to
    		// a and b.
    		String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].length()>0) {  
						_tags += (_tags.length()>0?",":"")+"?";
					}
				}
				sql += _tags+")";
			}

			String sqlLang = "";
			if (dataType.equals("1") || dataType.equals("4")) { //source and target language, 4 also tuning/test set
				sqlLang += " dc.sourcelanguageabbreviation=?";
				sqlLang += " and dc.targetlanguageabbreviation=?";
				if (!IsEmpty(sourceVari)) {
					sqlLang += " and dc.sourcelanguagevariant=?";	
				}
				if (!IsEmpty(targetVari)) {
					sqlLang += " and dc.targetlanguagevariant=?";
				}
				if (dataType.equals("4")) { //tuning/test set
					String ttSet = "";
					if (tuningSet.equals("true")) {
						// These patterns are literal text with no placeholders, so they do not
						// shift the bind order below.
						ttSet += " dc.filename like '%.tuningset.%'";
					}
					if (testSet.equals("true")) {
						if (ttSet.length()>0) ttSet += " or ";
						ttSet += " dc.filename like '%.testset.%'";
					}
					sql += " and ("+ttSet+")";
				}
			}
			else if (dataType.equals("2")) { //source or target language
				// When both languages are given, a file matches on its source side or on its
				// target side. Unless includeBilingual is "true", each side also requires the
				// other language to be empty.
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					sqlLang += "(";
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari)) {
						sqlLang += " and dc.sourcelanguagevariant=?";	
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";	
					}
					sqlLang += ")";
					sqlLang += " or ";
					sqlLang += "(";
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari)) {
						sqlLang += " and dc.targetlanguagevariant=?";
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";	
					}
					sqlLang += ")";
				}
				else if (!IsEmpty(sourceAbbr)) {
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari)) {
						sqlLang += " and dc.sourcelanguagevariant=?";	
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";	
					}
				}
				else if (!IsEmpty(targetAbbr)) {
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari)) {
						sqlLang += " and dc.targetlanguagevariant=?";	
					}
					if (IsEmpty(includeBilingual) || !includeBilingual.equals("true")) {
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";	
					}
				}
			}
			else if (dataType.equals("3")) { //source language only, no target language
				sqlLang += " dc.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceVari)) {
					sqlLang += " and dc.sourcelanguagevariant=?";	
				}
				sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
			}
			if (sqlLang.length()>0) sql += " and ("+sqlLang+")";
			
			// orderBy is put into the sql as text, so only column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")) {
				sql += " order by "+orderBy;
			}
			else {
				sql += " order by d.domaincode, dc.filename ";
			}
			
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());  
			int p=1;
			if (!IsEmpty(accountNo)) rsStatement.setInt(p++,Integer.parseInt(accountNo));
			if (!IsEmpty(dataGroupId)) rsStatement.setInt(p++,Integer.parseInt(dataGroupId));
			// Every bind below must follow the order in which the placeholders were appended
			// above: account, data group, top-level domain, domain (twice), file name, dates, user
			// name, tags, then language. Adding a filter means adding it at the same position in
			// both places.
			if (!IsEmpty(topLevelDomainName)) rsStatement.setString(p++,("%"+topLevelDomainName+"%"));
			if (!IsEmpty(domainName)) { 
				rsStatement.setString(p++,("%"+domainName+"%"));
				rsStatement.setString(p++,("%"+domainName+"%"));
			}
			if (!IsEmpty(fileName)) rsStatement.setString(p++,("%"+fileName+"%"));
			if (!IsEmpty(createdDateFrom)) rsStatement.setString(p++,createdDateFrom);
			if (!IsEmpty(createdDateTo)) rsStatement.setString(p++,createdDateTo);
			if (!IsEmpty(username)) rsStatement.setString(p++,("%"+username+"%"));

			if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].length()>0) {  
						rsStatement.setString(p++,tagList[i]);
					}
				}
			}
			if (dataType.equals("1") || dataType.equals("4")) { //source and target language, 4 also tuning/test set
				rsStatement.setString(p++, sourceAbbr);
				rsStatement.setString(p++, targetAbbr);
				if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
				if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
			}
			else if (dataType.equals("2")) { //source or target language
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
				}
				else if (!IsEmpty(sourceAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
				}
				else if (!IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
				}
			}
			else if (dataType.equals("3")) { //source language only, no target language
				rsStatement.setString(p++, sourceAbbr);
				if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
			}
			
			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();          
			int columns = oMeta.getColumnCount();
			// Each row is keyed by column label. Labels that repeat across dc.* and the joined
			// columns share one key, and the later column wins.
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i=1;i<=columns;i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(rst!=null) rst.close();
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
		return alData;
	}
	
	
}
