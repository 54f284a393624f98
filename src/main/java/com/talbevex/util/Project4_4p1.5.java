package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1{

	private DB db = null;

	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount, String LSEActiveVersion) throws Exception {
		// Loads the configured JDBC driver class before DriverManager is asked for a connection.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname, td.accountno ";
			sql += ", d.domaincustomizationguidanceid, dcg.domaincustomizationguidancequalitycode, dcg.knownissues, dcg.targetaudience, dcg.writingstyle, dcg.generalguidance, dcg.email ";
			sql += ", dcgq.domaincustomizationguidancequalityname ";
			sql += ", d.v2domaincode, d.capitalizecode ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.domaindesc, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			// A null LSEActiveVersion throws NullPointerException here.
			if(LSEActiveVersion.equals("4")){
				sql += ", d.externaltranslationkey1, d.externaltranslationkey2, d.resolveunknownwords, d.resolveunknownwordprovider ";
				sql += ", bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan ";
			}else{
				sql += ", d.googleapikey ";
			}
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";

			sql += ", sd.versionno traningversion ";
			sql += ", sd.id traningversionid, sd.updateddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", d.createddate, d.createdby, d.updateddate, d.updatedby ";
			sql += ", p.projectno, p.clientref, p.clientmeta, ps.projectstatusname ";
			sql += ", sdl.versionno liveversion, sdl.bleu ";
			sql += ", sdl.releasedate  ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			sql += "FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join domaincustomizationguidance dcg on dcg.id=d.domaincustomizationguidanceid ";
			sql += "left outer join domaincustomizationguidancequality dcgq on dcgq.domaincustomizationguidancequalitycode=dcg.domaincustomizationguidancequalitycode ";
			// Joins only the highest version whose status is not 8. The training columns describe
			// that version, or are null if the domain has none.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			// The live version is joined only when it matches d.versionno, has status 7, and the
			// account has an accountdomain row for the domain. Otherwise liveversion, bleu and
			// releasedate come back null.
			sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			sql += "(select count(id) ";
			sql += "\tfrom accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			// Because this is an inner join, domains with no project row are left out, and a
			// domain with several projects appears once per project.
			sql += "inner join project p on p.domaincode=d.domaincode ";
			sql += "inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";

			// Lets every optional filter be appended uniformly as " and ...".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo)) {
				sql += " and td.accountno=?";
			}
			if (!IsEmpty(topLevelDomainId)) {
				sql += " and d.topleveldomainid=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and d.domaincode=?";
			}
			
			// This uses contains, not equals, so any version string containing "4" gets the
			// tempflag filter. The extra columns above are added only for exactly "4".
			if(LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 and d.tempflag=0 ";
			}

			// only plain column lists are accepted in the order clause
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+")) {
				sql += " order by " + orderBy;
			} else {
				// Used both when orderBy is empty and when it fails the pattern. A rejected value
				// raises no error.
				sql += " order by d.domainname, d.domainname2 ";
			}

			// MySQL limit syntax. With startIndex "20" and rowCount "10" this becomes "limit 20,
			// 10", which skips 20 rows and returns 10. With startIndex "20" alone it becomes
			// "limit 20", which returns the first 20 rows. rowCount is ignored when startIndex is
			// empty.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			// Bind values in the same order the filters were appended above. Each "?" is numbered
			// by position, so reordering either block puts values on the wrong columns.
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(topLevelDomainId)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(startIndex)) {

				// A non-numeric startIndex or rowCount throws NumberFormatException here, and it
				// reaches the catch block like any query error.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so aliases such as "traningversion" are the map keys
					// exactly as spelled. When two columns share a label, the later one overwrites
					// the earlier.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// Every failure, including connection and number parsing errors, goes through
			// db.writeError, and the exception it returns is what the caller sees.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Resources are closed in reverse order of opening. An exception thrown by a close
			// here replaces any exception already propagating.
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionInfo(String id, String domainCode, String versionNo, String statusCode, boolean isAdmin)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT * ";
			sql += "FROM subdomainversion ";
			sql += "where 1=1 ";
			// Non-admin callers never see versions with status code 8.
			if (!isAdmin) {
				sql += " and subdomainversionstatuscode<>8 ";
			}
			if (!IsEmpty(id)) {
				sql += " and id=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and domaincode=?";
			}
			if (!IsEmpty(versionNo)) {
				sql += " and versionno=?";
			}
			if (!IsEmpty(statusCode)) {
				sql += " and subdomainversionstatuscode=?";
			}

			sql += " order by domaincode, versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(versionNo)) {
				rsStatement.setString(p++, db.getValue2(versionNo));
			}
			if (!IsEmpty(statusCode)) {
				rsStatement.setString(p++, db.getValue2(statusCode));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin)
			throws Exception {
		// Defaults are no status filter and LSEActiveVersion "3". The version-4 columns, the
		// engineassembly join and the tempflag conditions are therefore left out.
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, null, "3");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, statusCode, "3");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode,
			String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			// sd.* already contains domaincode, and the later d.domaincode overwrites it in the
			// row map with the same value, since the join matches on it.
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname, d.languagepaircode ";
			sql += ", td.accountno ";
			sql += ", d.v2domaincode, d.domaincode, d.domainname, d.domainname2, td.id topleveldomainid, td.topleveldomainname ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", d.versionno liveversion ";
			sql += ", sd.createddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sd.bleu ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			if (LSEActiveVersion.equals("4")) {
				// engineassemblyid is null when no engineassembly row matches both the domain code
				// and the version number.
				sql += ", ea.id engineassemblyid, bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan ";
			}

			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			// The condition sits in the inner join's on clause, so it drops the same rows a
			// where-clause filter would.
			if(LSEActiveVersion.contains("4")){
				sql += " and d.tempflag=0 ";
			}
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			if(LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 ";
			}
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=sd.createdby ";
			sql += "left outer join accountuser u2 on u2.id=sd.updatedby ";
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
			}

			sql += "where 1=1 ";

			if (!isAdmin) {
				sql += " and sd.subdomainversionstatuscode<>8 ";
			}
			if (!IsEmpty(accountNo)) {
				sql += " and td.accountno=?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and sd.domaincode=?";
			}
			if (!IsEmpty(id)) {
				sql += " and sd.id=?";
			}
			if (!IsEmpty(versionNo)) {
				sql += " and sd.versionno=?";
			}
			if (!IsEmpty(statusCode)) {
				sql += " and sd.subdomainversionstatuscode=?";
			}

			sql += " order by sd.domaincode, sd.versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;

			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(versionNo)) {
				rsStatement.setString(p++, db.getValue2(versionNo));
			}
			if (!IsEmpty(statusCode)) {
				rsStatement.setString(p++, db.getValue2(statusCode));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}

			if (con != null) {
				con.close();
			}
		}
	}

	
	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy,
			String LSEActiveVersion) throws Exception {
		// Passes null for the description, default, both customization flags and tempFlag.
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, LSEActiveVersion);
	}

	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy)
			throws Exception {
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, "3");
	}
	
	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc,
			String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion)
					throws Exception {
		// Forwards the literal "false" in the argument position just before tempFlag.
		return insertTopLevelDomain(accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, "false", tempFlag, createdBy, LSEActiveVersion);
	}

}
