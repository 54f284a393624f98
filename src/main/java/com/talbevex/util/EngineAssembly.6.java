package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class EngineAssembly {

	private DB db;
	/**************************************************************************
	 * Search the data catalog files shared by accounts other than the given
	 * one, optionally excluding files already joined to a data group.
	 **************************************************************************/
	public ArrayList<HashMap<String, Object>> getDataCatalogSharedSearch(String accountNo,
			String dataGroupId, String accountName, String topLevelDomainName,
			String domainName, String fileName, String tags, String username,
			String createdDateFrom, String createdDateTo, String dataType,
			String sourceAbbr, String sourceVari, String targetAbbr,
			String targetVari, String includeBilingual, String tuningSet,
			String testSet, String orderBy, String LSEActiveVersion)
			throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "";

			// Distinct is needed because the left joins, especially tags, can return one row per
			// tag for the same file.
			sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload, a.shortname accountname ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			// The subquery drops files with status code 3 and files owned by the calling account.
			// With a data group given, it also drops files already in that group.
			sql += " SELECT id FROM datacatalog where datacatalogstatuscode<>3 ";
			sql += " and accountno<>?";
			if (!IsEmpty(dataGroupId))
				sql += " and id not in (select fileid from datagroupfilejoin where datagroupid=?)";
			sql += " ) dd on dc.id=dd.id ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";

			if (LSEActiveVersion.equals("4")) {
				// The tempflag test sits in the join condition, so a catalog row without a
				// matching domain is still returned, with null domain columns.
				sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
			} else {
				sql += "left outer join domain d on d.domaincode=sd.domaincode ";
			}

			if (!IsEmpty(topLevelDomainName))
				sql += "left outer join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join account a on a.accountno=dc.accountno ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
			sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
			// Always true, so every optional filter below can start with "and".
			sql += " where  1=1 ";

			if (!IsEmpty(accountName))
				sql += " and a.shortname like ?";
			if (!IsEmpty(topLevelDomainName))
				sql += " and td.topleveldomainname like ?";
			if (!IsEmpty(domainName))
				sql += " and (d.domainname like ? or d.domainname2 like ?)";
			if (!IsEmpty(fileName))
				sql += " and dc.filename like ?";
			if (!IsEmpty(createdDateFrom))
				sql += " and dc.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and dc.createddate <= ?";
			if (!IsEmpty(username))
				sql += " and u1.username like ?";

			// A null tags value throws here. An empty string splits to one empty entry, and a
			// leading comma such as ",a" also leaves an empty first entry, so the whole tag filter
			// is skipped.
			String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0
					&& tagList[0].length() > 0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i = 0; i < tagList.length; i++) {
					// Empty entries are skipped here and again when binding, so both counts agree.
					// For example, "a,,b" yields "?,?" and binds "a" then "b".
					if (tagList[i].length() <= 0) {
						continue;
					}
					_tags += (_tags.length() > 0 ? "," : "") + "?";
				}
				sql += _tags + ")";
			}

			String sqlLang = "";
			// Types 1 and 4 bind both abbreviations even when they are empty, so both must be
			// supplied.
			if (dataType.equals("1") || dataType.equals("4")) {
				sqlLang += " dc.sourcelanguageabbreviation=?";
				sqlLang += " and dc.targetlanguageabbreviation=?";

				if (!IsEmpty(sourceVari))
					sqlLang += " and dc.sourcelanguagevariant=?";
				if (!IsEmpty(targetVari))
					sqlLang += " and dc.targetlanguagevariant=?";

				// The tuning and test set text has no placeholders, so binding order is unchanged.
				// It lands in the SQL before the language clause.
				if (dataType.equals("4")) {
					String ttSet = "";
					if (tuningSet.equals("true")) {
						ttSet += " dc.filename like '%.tuningset.%'";
					}
					if (testSet.equals("true")) {
						ttSet += (ttSet.length() > 0 ? " or " : "")
								+ " dc.filename like '%.testset.%'";
					}
					sql += " and (" + ttSet + ")";
				}
			} else if (dataType.equals("2")) {
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					sqlLang += "(";
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari))
						sqlLang += " and dc.sourcelanguagevariant=?";
					// Unless bilingual files are included, a source match must have no target
					// language, and a target match must have no source language.
					if (!includeBilingual.equals("true"))
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
					sqlLang += ")";

					sqlLang += " or ";

					sqlLang += "(";
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari))
						sqlLang += " and dc.targetlanguagevariant=?";
					if (!includeBilingual.equals("true"))
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";
					sqlLang += ")";
				} else {
					if (!IsEmpty(sourceAbbr)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						if (!IsEmpty(sourceVari))
							sqlLang += " and dc.sourcelanguagevariant=?";
						if (!includeBilingual.equals("true"))
							sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
					} else if (!IsEmpty(targetAbbr)) {
						sqlLang += " dc.targetlanguageabbreviation=?";
						if (!IsEmpty(targetVari))
							sqlLang += " and dc.targetlanguagevariant=?";
						if (IsEmpty(includeBilingual)
								|| !includeBilingual.equals("true"))
							sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";
					}
				}
			} else if (dataType.equals("3")) {
				sqlLang += " dc.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceVari))
					sqlLang += " and dc.sourcelanguagevariant=?";
				// Type 3 only matches files with no target language.
				sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
			}

			if (sqlLang.length() > 0)
				sql += " and (" + sqlLang + ")";

			// orderBy is placed into the SQL text, so only plain column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by a.accountno, d.domaincode, dc.filename ";
			}
			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql
					.toString());
			int p = 1;

			// Bind values in exactly the order their placeholders were appended above: account,
			// data group, account name, top-level domain, domain name twice, file name, dates,
			// user name, tags, then the language values. A new filter needs its placeholder and
			// its bind added at matching positions.
			rsStatement.setInt(p++, Integer.parseInt(accountNo));

			if (!IsEmpty(dataGroupId)) {
				rsStatement.setInt(p++, Integer.parseInt(dataGroupId));
			}
			if (!IsEmpty(accountName)) {
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			if (!IsEmpty(topLevelDomainName)) {
				rsStatement.setString(p++, "%" + topLevelDomainName + "%");
			}
			if (!IsEmpty(domainName)) {
				rsStatement.setString(p++, "%" + domainName + "%");
				rsStatement.setString(p++, "%" + domainName + "%");
			}
			if (!IsEmpty(fileName)) {
				rsStatement.setString(p++, "%" + fileName + "%");
			}
			if (!IsEmpty(createdDateFrom)) {
				rsStatement.setString(p++, createdDateFrom);
			}
			if (!IsEmpty(createdDateTo)) {
				rsStatement.setString(p++, createdDateTo);
			}
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, "%" + username + "%");
			}
			if (tagList != null && tagList.length > 0
					&& tagList[0].length() > 0) {
				for (int i = 0; i < tagList.length; i++) {
					if (tagList[i].length() <= 0) {
						continue;
					} else {
						rsStatement.setString(p++, tagList[i]);
					}
				}
			}
			if (dataType.equals("1") || dataType.equals("4")) {
				rsStatement.setString(p++, sourceAbbr);
				rsStatement.setString(p++, targetAbbr);
				if (!IsEmpty(sourceVari))
					rsStatement.setString(p++, sourceVari);
				if (!IsEmpty(targetVari))
					rsStatement.setString(p++, targetVari);
			} else if (dataType.equals("2")) {
				// For type 2 with both languages, the SQL lists the source abbreviation and
				// variant before the target pair. This differs from types 1 and 4, where both
				// abbreviations come first.
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari))
						rsStatement.setString(p++, sourceVari);
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari))
						rsStatement.setString(p++, targetVari);
				} else {
					if (!IsEmpty(sourceAbbr)) {
						rsStatement.setString(p++, sourceAbbr);
						if (!IsEmpty(sourceVari))
							rsStatement.setString(p++, sourceVari);
					} else if (!IsEmpty(targetAbbr)) {
						rsStatement.setString(p++, targetAbbr);
						if (!IsEmpty(targetVari))
							rsStatement.setString(p++, targetVari);
					}
				}
			} else if (dataType.equals("3")) {
				rsStatement.setString(p++, sourceAbbr);
				if (!IsEmpty(sourceVari))
					rsStatement.setString(p++, sourceVari);
			}

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			HashMap<String, Object> oRow;
			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				// Rows are keyed by column label, so a repeated label keeps only the last column's
				// value.
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// The caller receives whatever exception db.writeError returns.
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
	
	
	/**************************************************************************
	 * Check the engine existing
	 * 
	 **************************************************************************/
	public boolean checkEngineExist(String accountNo, String domainCode)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sql = "";
		boolean isExist = false;

		try {
			// With either input empty, no connection is opened and the result is false.
			if (IsEmpty(accountNo) || IsEmpty(domainCode)) {
				isExist = false;
			} else {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);

				// get engine info by project table
				sql = "SELECT d.domaincode FROM domain d ";
				sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
				sql += "inner join account a on a.accountno=td.accountno ";
				sql += "inner join project p on p.domaincode=d.domaincode ";
				sql += "where td.accountno=? and d.domaincode=?";

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(accountNo));
				stmt.setInt(2, db.getIntegerDB(domainCode));
				rst = stmt.executeQuery();

				if (rst.next()) {
					isExist = true;
				}
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return isExist;
	}
	/**************************************************************************
	 * Check the engine assembly existing
	 * 
	 **************************************************************************/
	public boolean checkEngineAssemblyExist(String accountNo, String domainCode)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sql = "";
		boolean isExist = false;

		try {
			if (IsEmpty(accountNo) || IsEmpty(domainCode)) {
				isExist = false;
			} else {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);

				sql = "SELECT id FROM engineassembly ";
				sql += "where accountno=? and domaincode=?";
				
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(accountNo));
				stmt.setInt(2, db.getIntegerDB(domainCode));
				rst = stmt.executeQuery();

				// Any matching row is enough, and further duplicates are not read.
				if (rst.next()) {
					isExist = true;
				}

			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return isExist;
	}

}
