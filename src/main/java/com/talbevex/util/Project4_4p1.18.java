package com.talbevex.util;

import com.talbevex.info.DB;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1 {
	private DB db = null;

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(String accountNo,
			String topLevelDomainId, String subDomainVersionId, String domainCode, String fileTypeCode, String fileName,
			String tags, String username, String createdDateFrom, String createdDateTo, String biSourceLang,
			String biTargetLang, String monoSourceLang, String monoTargetLang, String orderBy, String LSEActiveVersion,
			boolean isManagement) throws Exception {
		// Loads the JDBC driver class before DriverManager looks up the connection string.
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog";
			sql += " where ";
			sql += " datacatalogstatuscode<>3 ";
			sql += " and accountno=? ";
			// Only catalog entries that are not derivatives of another entry are listed.
			sql += " and (derivativeparentid is null or derivativeparentid = '')";
			// Entries already linked to this subdomain version are excluded.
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

			// Outside management, rows must be of processing type 'O' and created by a user of the
			// same account.
			if (!isManagement)
				sql += " and u1.accountno=dc.accountno and dc.processingdatatype='O' ";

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
			// A null tags string throws here. Empty entries get no placeholder, so "a,,b" yields
			// "in (?,?)". If the first entry is empty, as in "" or ",a", the whole tag filter is
			// skipped.
			String tagList[] = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length() > 0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].length() > 0)
						_tags += _tags.length() > 0 ? "," + "?" : "?";
				sql += _tags + ")";
			}

			if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang)
					|| !IsEmpty(monoTargetLang)) {
				String sqlLang = "";
				// A bilingual pair binds two values, and a single bilingual side binds one. The
				// binding block below must keep these same branches.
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

				// The bilingual and monolingual clauses are joined with OR, and the outer
				// parentheses keep that OR from escaping the earlier AND filters. For example,
				// biSource=en with monoSource=fr matches en source rows with a target, or fr
				// source rows without a target.
				if (!IsEmpty(monoSourceLang)) {
					if (sqlLang.length() > 0)
						sqlLang += " or ";

					sqlLang += " (dc.sourcelanguageabbreviation=?";
					sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation = ''))";
				}

				if (!IsEmpty(monoTargetLang)) {
					if (sqlLang.length() > 0)
						sqlLang += " or ";

					sqlLang += " (dc.targetlanguageabbreviation=?";
					sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation = ''))";
				}

				if (sqlLang.length() > 0)
					sql += " and (" + sqlLang + ")";
			}

			// only plain column lists are accepted as sort order
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by d.domaincode, dc.filename ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// Values are bound in the same order their placeholders were appended above: account,
			// subdomain version, top-level domain, domain code, file name, file type, dates, user
			// name, tags, then languages. A new filter must be added at the same position in both
			// lists.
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

			// The same split and skip rules as the placeholder loop, so the number of tag values
			// bound equals the number of "?" written.
			tagList = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length() > 0)
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].length() > 0)
						rsStatement.setString(p++, tagList[i]);

			if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang)
					|| !IsEmpty(monoTargetLang)) {
				String sqlLang = "";
				if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
					rsStatement.setString(p++, biSourceLang);
					rsStatement.setString(p++, biTargetLang);
				} else if (!IsEmpty(biSourceLang)) {
					rsStatement.setString(p++, biSourceLang);
				} else if (!IsEmpty(biTargetLang)) {
					rsStatement.setString(p++, biTargetLang);
				}

				if (!IsEmpty(monoSourceLang))
					rsStatement.setString(p++, monoSourceLang);

				if (!IsEmpty(monoTargetLang))
					rsStatement.setString(p++, monoTargetLang);
			}

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// The exception returned by writeError is what callers receive. The finally block
			// still closes the result set, statement and connection in that order.
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getTopLevelDomainWizard(String accountNo, String sourceLanguage,
			String targetLanguage, String orderBy) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += " select * from (";
			sql += "SELECT dtd.id defaultid";
			// This is the CASE <expr> WHEN true form. It takes the row's group template when one
			// is set, and otherwise the first default template for the same language pair.
			sql += ", CASE";
			sql += "    dtd.grouptemplateid is not null";
			sql += " WHEN";
			sql += "\ttrue";
			sql += " THEN";
			sql += " \tdtd.grouptemplateid";
			sql += " ELSE";
			sql += "\t(select id from templateengineassembly where sourcelanguage=dtd.sourcelanguage and targetlanguage=dtd.targetlanguage and `default`=true limit 1)";
			sql += " END as templateid";
			// accountNo appears five times in this query, at the four subqueries and the
			// customforaccount test. It is bound five times, before the optional language values.
			sql += ", (select id from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0 and topleveldomaintype=0) topleveldomainid ";
			sql += ", dtd.sourcelanguage, dtd.targetlanguage, dtd.topleveldomainname, dtd.topleveldomaindesc";
			sql += ", bin(dtd.basiccustomization) basiccustomizationdefault, bin(dtd.fullcustomization) fullcustomizationdefault ";
			sql += ", (select count(id) from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0 and topleveldomaintype=0) unlimitedcount ";
			sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=0)";
			sql += " as basiccustomizationlive";
			sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=1)";
			sql += " as fullcustomizationlive";
			sql += ", dtd.iconpath ";
			sql += " FROM defaulttopleveldomain dtd";
			sql += " where (customforaccount is null or customforaccount=?)";

			if (!IsEmpty(sourceLanguage))
				sql += " and dtd.sourcelanguage=?";
			if (!IsEmpty(targetLanguage))
				sql += " and dtd.targetlanguage=?";

			sql += ") topleveldomain ";

			// only plain column lists are accepted as sort order
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by sourcelanguage, targetlanguage, topleveldomainname ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public void updateDataCatalog(String id, String comment, String tags, String engineAssemblyDataGroupIdOld,
			String engineAssemblyDataGroupIdNew, String userId) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			// "id=id" lets every following assignment begin with a comma.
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

			// Tags are replaced wholesale. An empty tags string leaves the entry with no tags.
			// Entries are tested trimmed but stored as given.
			deleteDataCatalogTags(id);
			String tagList[] = tags.split(",");
			if (tagList != null && tagList.length > 0)
				for (int i = 0; i < tagList.length; i++)
					if (tagList[i].trim().length() > 0)
						insertDataCatalogTags(id, tagList[i]);

			// Files move between data groups only when the old and new ids differ.
			if ((!IsEmpty(engineAssemblyDataGroupIdOld) || !IsEmpty(engineAssemblyDataGroupIdNew))
					&& !engineAssemblyDataGroupIdOld.equals(engineAssemblyDataGroupIdNew)) {
				EngineAssembly oEngine = new EngineAssembly();
				if (!IsEmpty(engineAssemblyDataGroupIdOld))
					oEngine.deleteDataGroupFiles(engineAssemblyDataGroupIdOld, id);

				if (!IsEmpty(engineAssemblyDataGroupIdNew))
					oEngine.insertDataGroupFiles(engineAssemblyDataGroupIdNew, id);
			}
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	public int insertDataCatalogReadyToTrain(String dataCatalogId, String subDomainVersionId, String userId,
			String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();

		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int retId = -1;

		try {
			con = java.sql.DriverManager.getConnection(db.connectionString);

			String newId = "";
			String idCounter = "0";
			if (newId.length() == 0) {
				// The new id must be numeric, or Integer.valueOf throws.
				idCounter = getNextDataCatalog();

				newId = idCounter;
				retId = Integer.valueOf(newId);
			}

			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, processingdatatype, processdatastatus";
			// The metadata column is added only when the version is exactly "4", and it must be
			// added to the column list and the select list together. Line 41 instead matches any
			// version string containing "4".
			if (LSEActiveVersion.equals("4"))
				sql += ", metadata ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			// This copies the source row as a derivative. With source id 10, no
			// topderivativeparentid and new id 57, the result has parent 10, top 10, filepath with
			// "/57" appended, filename with ".rtt" appended, and types 'W' and 'R'.
			sql += " select ?, id, ifnull(topderivativeparentid, id) , datacatalogtype, accountno, concat(filepath, ?), concat(filename, '.rtt'), datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, 'W', 'R'";
			if (LSEActiveVersion.equals("4"))
				sql += ", metadata ";
			sql += ", now(), ?, now(), ? ";
			sql += " from datacatalog d where d.id = ?;";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setInt(p++, db.getIntegerDB(newId));
			rsStatement.setString(p++, db.getValue2("/" + newId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(dataCatalogId));

			int ret = rsStatement.executeUpdate();
			// executeUpdate returns a row count of zero or more, so this holds even when no source
			// row matched. A null subDomainVersionId throws on the next line.
			if (ret > -1) {
				String dataCatalogIdString = newId;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}
		} catch (Exception ex) {
			throw db.writeError(ex);
		} finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return retId;
	}
}
