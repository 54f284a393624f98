package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each method opens its own connection per call and closes it before returning.
 */
public class Project4 {
	private DB db = null;
	
	/**
	 * Returns one map per row, keyed by column label, so aliases such as sourcelanguagecode become
	 * keys. If two columns share a label, the later one wins. Empty filters are skipped, and an
	 * empty list is returned when nothing matches.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount, String LSEActiveVersion)
			throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement rsStatement = null;
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
			try {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "SELECT td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname, td.accountno ";
				sql += ", d.domaincustomizationguidanceid, dcg.domaincustomizationguidancequalitycode, dcg.knownissues, dcg.targetaudience, dcg.writingstyle, dcg.generalguidance, dcg.email ";
				sql += ", dcgq.domaincustomizationguidancequalityname ";
				sql += ", d.v2domaincode, d.capitalizecode ";
				sql += ", d.domaincode, d.domainname, d.domainname2, d.domaindesc, d.languagepaircode ";
				sql += ", d.sourcelanguagevariant ";
				sql += ", d.targetlanguagevariant ";
				sql += ", d.enginetype, d.aliasdomaincode, d.enginecategory, d.minmemory, d.minserver, d.maxserver, d.serversegmentsize ";
				sql += ", d.truecase, d.reorder, d.decompound, d.sourcetokenizeversion, d.eossegmentcount, d.targettokenizeversion, d.engineclassification ";
				sql += ", d.locationsite, d.enginenote, d.classandpropertybag, d.warningflag, d.confidencescore, d.disabled ";
				sql += ", d.decodertype, d.decodertimeout, d.alignmentmethod, d.minservernmt, d.maxservernmt, d.minlengthnmt ";
				sql += ", CAST(d.qualitythresholdnmt As CHAR) qualitythresholdnmt, d.locationsitenmt ";
				
				// Columns with the ea, eav1 and sdv1 aliases only resolve because of the joins
				// added below. Those joins are added under the same exact "4" test, so keep both
				// tests in step. LSEActiveVersion must not be null.
				if (LSEActiveVersion.equals("4")) {
					sql += ", d.externaltranslationkey1, d.externaltranslationkey2, d.resolveunknownwords, d.resolveunknownwordprovider ";
					sql += ", bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
					sql += ", td.qualityimprovementplan, d.istrial, d.trialretraining, d.istld ";
					sql += ", d.googleapikey ";
					sql += ", ea.id engineassemblyid ";
					sql += ", eav1.id engineassemblyidv1, sdv1.id traningversionidv1 ";
					
				} else {
					sql += ", d.googleapikey ";
				}
				
				sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
				sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
				sql += ", sd.versionno trainingversion ";
				sql += ", sd.id traningversionid, sd.updateddate trainingstatusdate ";
				sql += ", sd.subdomainversionstatuscode trainingstatuscode, sds.subdomainversionstatusname trainingstatus, sds.sequence trainingstatussequence ";
				sql += ", sd.fileprocessstatus trainingfileprocessstatus ";
				sql += ", d.createddate, d.createdby, d.updateddate, d.updatedby ";
				sql += ", p.projectno, p.clientref, p.clientmeta, ps.projectstatusname ";
				sql += ", sdl.versionno liveversion, sdl.bleu ";
				sql += ", sdl.releasedate  ";
				sql += ", u1.username usercreate, u2.username userupdate  ";
				sql += "FROM domain d ";
				sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
				sql += "left outer join domaincustomizationguidance dcg on dcg.id=d.domaincustomizationguidanceid ";
				sql += "left outer join domaincustomizationguidancequality dcgq on dcgq.domaincustomizationguidancequalitycode=dcg.domaincustomizationguidancequalitycode ";
				// The latest version is picked by highest versionno among rows whose status is not
				// 8. A domain with no such version still appears, but its training columns are
				// null.
				sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
				
				// live version only counts when the account is linked to the domain in accountdomain
				sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
				sql += "(select count(id) ";
				sql += "\tfrom accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
				sql += "left outer join subdomainversion sdv1 on sdv1.domaincode=d.domaincode and sdv1.versionno=1 ";
				sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
				sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
				// Inner joins drop domains that have no project or no language pair. A domain with
				// several projects comes back once per project.
				sql += "inner join project p on p.domaincode=d.domaincode ";
				sql += "inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";
				sql += "left outer join accountuser u1 on u1.id=d.createdby ";
				sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
				if (LSEActiveVersion.equals("4")) {
					sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
					sql += "left outer join engineassembly eav1 on eav1.domaincode=sdv1.domaincode and eav1.versionno=sdv1.versionno ";
				}
				// This lets each optional filter below start with " and" whether or not an earlier
				// one was added.
				sql += "where 1=1 ";
				if (!IsEmpty(accountNo)) sql += " and td.accountno=?"; // = top-level domain account no.
				if (!IsEmpty(topLevelDomainId)) sql += " and d.topleveldomainid=?";
				if (!IsEmpty(domainCode)) sql += " and d.domaincode=?";
				// hide temporary domains
				if (LSEActiveVersion.contains("4")) {
					sql += " and td.tempflag=0 and d.tempflag=0 ";
				}
				
				// only plain column lists are accepted as sort order
				if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")) sql += " order by " + orderBy; else sql += " order by d.domainname, d.domainname2 ";
				// MySQL reads "limit n" as a row count and "limit a, b" as offset then count. So
				// startIndex "20" alone returns the first 20 rows, and with rowCount "10" it
				// returns rows 21 to 30. rowCount is ignored when startIndex is empty.
				if (!IsEmpty(startIndex)) {
					sql += " limit ?";
					if (!IsEmpty(rowCount)) sql += ", ?";
				}

				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Bind order must match the order the clauses were appended. With only domainCode
				// and startIndex given, domainCode binds at 1 and startIndex at 2.
				int p = 1;
				if (!IsEmpty(accountNo)) rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(domainCode)) rsStatement.setString(p++, db.getValue2(domainCode));
				if (!IsEmpty(startIndex)) {
					// A non-numeric startIndex or rowCount throws NumberFormatException here. That
					// exception goes through the same writeError path as SQL errors.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					if (!IsEmpty(rowCount)) rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
				rst = rsStatement.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String,Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					alData.add(oRow);
				}
			} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (rst != null) rst.close();
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();
			}
			return alData;
	}
	
	/**
	 * Same row-to-map shape as getSubDomains. Unlike there, status 8 versions are included when
	 * isAdmin is true.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersionInfo(String id, String domainCode, String versionNo, String statusCode, boolean isAdmin)
		throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT * ";
			sql += "FROM subdomainversion ";
			sql += "where 1=1 ";
			
			// non-admins don't see versions with status code 8
			if (!isAdmin) sql += " and subdomainversionstatuscode<>8 ";

			if (!IsEmpty(id)) sql += " and id=?";
			if (!IsEmpty(domainCode)) sql += " and domaincode=?";
			if (!IsEmpty(versionNo)) sql += " and versionno=?";
			if (!IsEmpty(statusCode)) sql += " and subdomainversionstatuscode=?";
			sql += " order by domaincode, versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (!IsEmpty(id)) rsStatement.setString(p++, db.getValue2(id));
			if (!IsEmpty(domainCode)) rsStatement.setString(p++, db.getValue2(domainCode));
			if (!IsEmpty(versionNo)) rsStatement.setString(p++, db.getValue2(versionNo));
			if (!IsEmpty(statusCode)) rsStatement.setString(p++, db.getValue2(statusCode));

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}
		return alData;
}
	
	/**
	 * Delegates with statusCode null and a fixed "3" as the last argument.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, null, "3");
	}
	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, statusCode, "3");
	}
	
}
