package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class Project4 {

	private DB db = null;
	ServletContext _application = null;

	/**
	 * Each comma-separated term may be a column, optionally table-qualified and backticked,
	 * followed by an optional asc or desc. For example "d.domaincode desc, dc.filename" passes.
	 */
	private static final Pattern ORDER_BY_TERM = Pattern.compile("\\s*(`?\\w+`?\\.)?`?\\w+`?(\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);

	private String checkOrderBy(String orderBy) {
		// The limit of -1 keeps trailing empty terms, so "a," yields an empty term that fails the
		// pattern instead of being dropped. Any term that does not match throws, so only
		// whole-list matches reach the SQL.
		for (String term : orderBy.split(",", -1)) {
			if (!ORDER_BY_TERM.matcher(term).matches())
				throw new IllegalArgumentException("Invalid order by: " + orderBy);
		}
		return orderBy;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(String accountNo, String topLevelDomainId, String subDomainVersionId, String domainCode, String fileTypeCode, String fileName, String tags, String username, String createdDateFrom, String createdDateTo, String biSourceLang, String biTargetLang, String monoSourceLang, String monoTargetLang, String orderBy, String LSEActiveVersion, boolean isManagement) throws Exception {
		 // Loading the driver class registers it with DriverManager. db must already be assigned,
		 // because nothing in this class sets it.
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 ResultSet rst = null;
		 PreparedStatement rsStatement = null;
		 ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>(); 
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 // distinct collapses the duplicate rows produced by the one-to-many left joins on
			 // tags and subdomain versions.
			 String sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
				sql += ", u1.username userupload ";
				sql += " FROM datacatalog dc inner join ";
				sql += " ( ";
				
				sql += " SELECT id ";
				sql += " FROM datacatalog";
				sql += " where ";
				sql += " datacatalogstatuscode<>3 ";
				sql += " and accountno=? ";
				sql += " and (derivativeparentid is null or derivativeparentid = '')";
				// Excludes catalogs already linked to the given subdomain version. Its placeholder
				// is bound second, right after accountNo.
				if (!IsEmpty(subDomainVersionId))
					sql += " and id not in (select datacatalogid from subdomainversiondatacatalog where subdomainversionid=?)";
				
				sql += " ) dd on dc.id=dd.id ";
				sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
				sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
				if (LSEActiveVersion.contains("4"))
					sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
				else
					sql += "left outer join domain d on d.domaincode=sd.domaincode ";
				sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
				sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
				sql += " where  1=1 ";
				
				// Outside management mode, only rows whose uploader belongs to the same account
				// and whose processingdatatype is 'O' are returned.
				if (!isManagement) {
					sql += " and u1.accountno=dc.accountno and dc.processingdatatype='O' ";
				}
				
				if (!IsEmpty(topLevelDomainId))
					sql += " and d.topleveldomainid=?";
				
				if (!IsEmpty(domainCode))
					sql += " and sd.domaincode=?";
				
				if (!IsEmpty(fileName))
					sql += " and dc.filename like ?";
					
				if (!IsEmpty(fileTypeCode))
					sql += " and dc.datacatalogfiletypecode=?";

				if (!IsEmpty(createdDateFrom))
					sql += " and dc.createddate >= ?";
				
				if (!IsEmpty(createdDateTo))
					sql += " and dc.createddate <= ?";
				
				if (!IsEmpty(username))
					sql += " and u1.username like ?";
				
				// tags must not be null. "".split(",") gives [""], which skips the filter. Empty
				// middle entries are skipped too, so "a,,b" becomes "in (?,?)". If the first entry
				// is empty, as in ",a", the whole tag filter is dropped. The binding loop below
				// repeats these exact checks.
				String[] tagList = tags.split(",");
				if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
					sql += " and dt.tag in (";
					String _tags = "";
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].length()>0)
							_tags += (_tags.length()>0 ? "," : "") + "?";
					}
					sql += _tags + ")";					
				}
				
				// A bilingual filter requires the other language to be non-empty, and a
				// monolingual one requires it to be empty. The alternatives are joined with OR and
				// wrapped in one pair of parentheses so they don't break the surrounding AND
				// chain.
				if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang) || !IsEmpty(monoTargetLang)) {
					String sqlLang = "";
					if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						sqlLang += " and dc.targetlanguageabbreviation=?";
					} else if (!IsEmpty(biSourceLang)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						sqlLang += " and dc.targetlanguageabbreviation is not null and dc.targetlanguageabbreviation <> ''";
					} else if (!IsEmpty(biTargetLang)) {
						sqlLang += " dc.targetlanguageabbreviation=?";
						sqlLang += " and dc.sourcelanguageabbreviation is not null and dc.sourcelanguageabbreviation <> ''";
					}
					
					if (!IsEmpty(monoSourceLang)) {
						if (sqlLang.length()>0)
							sqlLang += " or ";
						sqlLang += " (dc.sourcelanguageabbreviation=?";
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation = ''))";
					}
					
					if (!IsEmpty(monoTargetLang)) {
						if (sqlLang.length()>0)
							sqlLang += " or ";
						sqlLang += " (dc.targetlanguageabbreviation=?";
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation = ''))";
					}
					
					if (sqlLang.length()>0)
						sql += " and (" + sqlLang + ")";					
				}
				
				if (!IsEmpty(orderBy))
					sql += " order by " + checkOrderBy(orderBy);
				else
					sql += " order by d.domaincode, dc.filename ";
				
				sql = db.prepareQuery(sql);

				rsStatement = con.prepareStatement(sql);
				
				// Parameters must be bound in the same order, and under the same conditions, as
				// their placeholders were appended above.
				int p = 1;
				rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(subDomainVersionId))
					rsStatement.setString(p++, db.getValue2(subDomainVersionId));
				if (!IsEmpty(topLevelDomainId))
					rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(domainCode))
					rsStatement.setString(p++, db.getValue2(domainCode));
				if (!IsEmpty(fileName))
					rsStatement.setString(p++, "%" + fileName + "%");
				if (!IsEmpty(fileTypeCode))
					rsStatement.setString(p++, db.getValue2(fileTypeCode));
				if (!IsEmpty(createdDateFrom))
					rsStatement.setString(p++, createdDateFrom);
				if (!IsEmpty(createdDateTo))
					rsStatement.setString(p++, createdDateTo);
				if (!IsEmpty(username))
					rsStatement.setString(p++, "%" + username + "%");

				tagList = tags.split(",");
				if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].length()>0)
							rsStatement.setString(p++, tagList[i]);						
					}
				}
				
				if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang) || !IsEmpty(monoTargetLang)) {
					String sqlLang = "";
					if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
						rsStatement.setString(p++, biSourceLang);
						rsStatement.setString(p++, biTargetLang);
					} else if (!IsEmpty(biSourceLang)) {
						rsStatement.setString(p++, biSourceLang);
					} else if (!IsEmpty(biTargetLang)) {
						rsStatement.setString(p++, biTargetLang);
					}
					
					if (!IsEmpty(monoSourceLang)) {
						rsStatement.setString(p++, monoSourceLang);
					}
					
					if (!IsEmpty(monoTargetLang)) {
						rsStatement.setString(p++, monoTargetLang);
					}
				}
				
				rst = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for (int i=1; i<=columns; i++) {
						// Rows are keyed by column label. A later column with the same label as an
						// earlier one overwrites it in the map.
						oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					}
					alData.add(oRow);
				}
			 
		 } catch (Exception e) {
			// The exception is passed to db.writeError, and whatever that returns is rethrown.
			Exception e1 = db.writeError(e);
			throw e1;
		 } finally {
			 if (rst!=null) rst.close();
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		 }
		 return alData;
	}
	
	public ArrayList<HashMap<String, Object>> getTopLevelDomainWizard(String accountNo, String sourceLanguage, String targetLanguage, String orderBy) throws Exception {
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 ResultSet rst = null;
		 PreparedStatement rsStatement = null;
		 ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>(); 
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 String sql = "";
			 sql += " select * from (";
			 sql += "SELECT dtd.id defaultid, dtd.deployed ";
			 // This is a simple CASE on a boolean. A row with a group template uses it. Otherwise
			 // the first default template for the same language pair is used.
			 sql += ", CASE";
			 sql += "    dtd.grouptemplateid is not null";
			 sql += " WHEN";
			 sql += "\ttrue";
			 sql += " THEN";
			 sql += " \tdtd.grouptemplateid";
			 sql += " ELSE";
			 sql += "\t(select id from templateengineassembly where sourcelanguage=dtd.sourcelanguage and targetlanguage=dtd.targetlanguage and `default`=true limit 1)";
			 sql += " END as templateid";
			 sql += ", (select id from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0) topleveldomainid ";
			 sql += ", dtd.sourcelanguage, dtd.targetlanguage, dtd.topleveldomainname, dtd.topleveldomaindesc";
			 sql += ", bin(dtd.basiccustomization) basiccustomizationdefault, bin(dtd.fullcustomization) fullcustomizationdefault ";
			 sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=0)";
			 sql += " as basiccustomizationlive";
			 sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=1)";
			 sql += " as fullcustomizationlive";
			 sql += ", dtd.iconpath ";
			 sql += " FROM defaulttopleveldomain dtd";
			 sql += " where dtd.disabled=0 and (customforaccount is null or customforaccount=?)";
			 if (!IsEmpty(sourceLanguage))
				 sql += " and dtd.sourcelanguage=?";
			 if (!IsEmpty(targetLanguage))
				 sql += " and dtd.targetlanguage=?";
			
			 // The outer select exposes derived columns such as templateid and
			 // basiccustomizationlive by name, so the order by can refer to them.
			 sql += ") topleveldomain ";
			 
			 if (!IsEmpty(orderBy))
				sql += " order by " + checkOrderBy(orderBy);
			else
				sql += " order by sourcelanguage, targetlanguage, topleveldomainname ";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			// accountNo fills the three account subqueries and the customforaccount filter, in
			// that order.
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		 
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			 if (rst!=null) rst.close();
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		}
		return alData;
	 }
	
	public void updateDataCatalog(String id, String comment, String tags, String engineAssemblyDataGroupIdOld, String engineAssemblyDataGroupIdNew, String userId) throws Exception {
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 PreparedStatement rsStatement = null;
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 String sql = "";
			 // "id=id" lets every following assignment start with a comma.
			 sql = "update datacatalog set id=id";
			 sql += ", comment=?";
			 sql += ", updateddate=now()";
			 sql += ", updatedby=? ";
			 sql += " where id=? ";
			 
			 sql = db.prepareQuery(sql);
			 rsStatement = con.prepareStatement(sql);
			 int p = 1;
			 rsStatement.setString(p++, comment);
			 rsStatement.setString(p++, db.getValue2(userId));
			 rsStatement.setString(p++, db.getValue2(id));
			 rsStatement.executeUpdate();
			 
			 // Tags are replaced as a whole. A blank entry is skipped, but a non-blank one is
			 // inserted without trimming.
			 deleteDataCatalogTags(id);
			 String[] tagList = tags.split(",");
			 if (tagList != null && tagList.length > 0) {
				 for (int i=0; i<tagList.length; i++) {
					 if (tagList[i].trim().length() > 0) {
						 insertDataCatalogTags(id, tagList[i]);
					 }
				 }
			 }
			 
			 // engineAssemblyDataGroupIdOld must not be null. Groups change only when the two ids
			 // differ: files are removed from the old group and added to the new one.
			 if ((!IsEmpty(engineAssemblyDataGroupIdOld) || !IsEmpty(engineAssemblyDataGroupIdNew)) && !engineAssemblyDataGroupIdOld.equals(engineAssemblyDataGroupIdNew)) {
				 EngineAssembly oEngine = new EngineAssembly(_application);
				 if (!IsEmpty(engineAssemblyDataGroupIdOld))
					 oEngine.deleteDataGroupFiles(engineAssemblyDataGroupIdOld, id);
				 if (!IsEmpty(engineAssemblyDataGroupIdNew))
					 oEngine.insertDataGroupFiles(engineAssemblyDataGroupIdNew, id);
			 }
		 } catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		 } finally {
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		 }
	}
	
	public int insertDataCatalogReadyToTrain(String dataCatalogId, String subDomainVersionId,String userId, String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		int retId = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String newId = "";
			String idCounter = "0";

			// newId is always empty here, so a new id is always fetched. A non-numeric value makes
			// Integer.valueOf throw.
			if (newId.length() == 0) {
				idCounter = getNextDataCatalog();
				newId = idCounter;
				retId = Integer.valueOf(newId);
			}
			
			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, processingdatatype, processdatastatus";
			// The metadata column is added only when LSEActiveVersion is exactly "4". The column
			// list and the select list must change together.
			if (LSEActiveVersion.equals("4"))
				sql +=", metadata ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			// The copy points to its source as parent and keeps the chain root. With source 17, no
			// top parent and new id 42, the copy gets parent 17, top 17, path + "/42" and filename
			// + ".rtt".
			sql += " select ?, id, ifnull(topderivativeparentid, id) , datacatalogtype, accountno, concat(filepath, ?), concat(filename, '.rtt'), datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, \'W\', \'R\'";
			if (LSEActiveVersion.equals("4"))
				sql +=", metadata ";
			sql += ", now(), ?, now(), ? ";
			sql += " from datacatalog d where d.id = ?;";
			
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			// Binding order is: new id, path suffix, createdby, updatedby, source id.
			rsStatement.setInt(p++, db.getIntegerDB(newId));
			rsStatement.setString(p++, db.getValue2("/" + newId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(dataCatalogId));

			int ret = rsStatement.executeUpdate();
			
			// executeUpdate never returns a negative count, so the subdomain link is attempted
			// even when no row was copied. subDomainVersionId must not be null.
			if (ret > -1) {
				String dataCatalogIdString = newId;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString,subDomainVersionId);
				}
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement!=null) rsStatement.close();
			if (con!=null) con.close();
		}
		return retId;
	}
}
