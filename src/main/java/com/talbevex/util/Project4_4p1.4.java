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
 * Runs the engine and sub-domain listing queries. Each call opens and closes its own connection
 * and returns one map per row, keyed by column label.
 */
public class Project4_4p1 {
	private DB db = null;
	
	/**
	 * Each filter is optional: an empty one adds no condition and binds no parameter.
	 * LSEActiveVersion must not be null, since contains() is called on it. A value containing "4"
	 * keeps only rows with tempflag 0.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesDashboard(
			String topLevelDomainId,
			String accountNo,
			String sourceLanguage,
			String targetLanguage,
			String versionStatus,
			String orderBy,
			String excludeAccountNo,
			String startIndex, 
			String limit,
			String LSEActiveVersion
		) throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement rsStatement = null;
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
			try {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname "; 
				sql += ", td.accountno, a.shortname accountname, d.v2domaincode ";
				sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
				sql += ", d.sourcelanguagevariant ";
				sql += ", d.targetlanguagevariant ";
				sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
				sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
				sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
				sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
				// A live version is reported only when the account is linked to the domain in
				// accountdomain and the domain's current version has status 7. Otherwise this
				// column is null.
				sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
				sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
				sql += ", u1.username usercreate, u2.username userupdate  ";

				if (LSEActiveVersion.contains("4")) {
					sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
				} else {
					sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
				}
				
				sql += "FROM topleveldomain td ";
				sql += "left outer join account a on a.accountno=td.accountno ";
				sql += "left outer join domain d on d.topleveldomainid=td.id ";
				// The filter sits in the ON clause rather than in WHERE. A top-level domain whose
				// domains are all temporary still appears once, with null domain columns.
				if (LSEActiveVersion.contains("4")) {
					sql += "and d.tempflag=0 ";
				}
				// This yields one row per version whose status is not 7 or 8, so a domain can
				// appear several times. A domain with no such version still appears, with null
				// training columns.
				sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno in (select versionno from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode not in (7,8)) ";
				sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
				sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
				sql += "left outer join accountuser u1 on u1.id=td.createdby ";
				sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
				
				// "1=1" lets every optional filter below start with "and".
				sql += "where 1=1 ";
				if (!IsEmpty(accountNo)) sql += " and td.accountno=? ";
				if (!IsEmpty(topLevelDomainId)) sql += " and td.id=?";
				if (!IsEmpty(sourceLanguage)) sql += " and td.sourcelanguage=?";
				if (!IsEmpty(targetLanguage)) sql += " and td.targetlanguage=?";
				if (LSEActiveVersion.contains("4")) sql += " and td.tempflag=0 ";
				
				// Selecting by training status drops rows that have no training version, because
				// their status code is null. Blank items such as "3,,5" get no placeholder.
				if (!IsEmpty(versionStatus)) {
					versionStatus = versionStatus.trim();
					String[] statusx = versionStatus.split(",");
					if (statusx.length > 0) {
						int x=0;
						sql += " and sd.subdomainversionstatuscode in (";
						for (int i=0; i < statusx.length; i++) {
							if (statusx[i].trim().length() > 0) {
								if (x > 0) sql += ", ";
								sql += "?";
								x++;
							}
						}
						sql += ")";
					}
				}
				if (!IsEmpty(excludeAccountNo)) {
					excludeAccountNo = excludeAccountNo.trim();
					String[] exaccounts = excludeAccountNo.split(",");
					if (exaccounts.length > 0) {
						int x=0;
						sql += " and td.accountno not in (";
						for (int i=0; i < exaccounts.length; i++) {
							if (exaccounts[i].trim().length() > 0) {
								if (x > 0) sql += ", ";
								sql += "?";
								x++;
							}
						}
						sql += ")";
					}
				}
				// orderBy is put into the SQL text, so only column lists are accepted
				if (!IsEmpty(orderBy) && orderBy.matches("[\\w\\s.,]+")) sql += " order by " + orderBy;
				else sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
				
				// MySQL form "limit offset, count". It is added only when both values are given,
				// so a single value returns every row.
				if (!IsEmpty(startIndex) && !IsEmpty(limit)) sql += " limit ?, ? ";

				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Parameters must be bound in the same order and under the same blank-item
				// skipping as the placeholders above. A change to one block needs the matching
				// change to the other.
				int p = 1;
				if (!IsEmpty(accountNo)) rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(sourceLanguage)) rsStatement.setString(p++, db.getValue2(sourceLanguage));
				if (!IsEmpty(targetLanguage)) rsStatement.setString(p++, db.getValue2(targetLanguage));
				if (!IsEmpty(versionStatus)) {
					versionStatus = versionStatus.trim();
					String[] statusx = versionStatus.split(",");
					if (statusx.length > 0) {
						for (int i=0; i < statusx.length; i++) {
							if (statusx[i].trim().length() > 0) rsStatement.setString(p++, db.getValue2(statusx[i]));
						}
					}
				}
				if (!IsEmpty(excludeAccountNo)) {
					excludeAccountNo = excludeAccountNo.trim();
					String[] exaccounts = excludeAccountNo.split(",");
					if (exaccounts.length > 0) {
						for (int i=0; i < exaccounts.length; i++) {
							if (exaccounts[i].trim().length() > 0) rsStatement.setString(p++, db.getValue2(exaccounts[i]));
						}
					}
				}
				if (!IsEmpty(startIndex) && !IsEmpty(limit)) {
					// A non-numeric startIndex or limit throws NumberFormatException. That
					// exception goes through db.writeError like any query failure.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					rsStatement.setInt(p++, Integer.parseInt(limit));
				}
				
				rst = rsStatement.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) {
						// Two columns with the same label would share one key, and the later
						// column would win.
						oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					}
					alData.add(oRow);
				}
				return alData;
			} catch (Exception e) {
				// The exception thrown is whatever db.writeError returns, not necessarily e.
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (rst != null) rst.close();
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();
			}
		}
	

	/**
	 * Counts by fetching every matching row without paging. It returns 0 when nothing matches.
	 */
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception{
		
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}

	
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String LSEActiveVersion) throws Exception{
		
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null, LSEActiveVersion);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}
	
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
	}

	
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit) throws Exception {
		// "3" contains no "4", so tempflag is not filtered.
		return getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, startIndex, limit, "3");
	}

	// Engines of the account whose latest version is not live yet
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit, String LSEActiveVersion) throws Exception {
		// accountNo is always bound, with no empty check, so it is required here.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname "; 
			sql += ", td.accountno ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", sd.id trainingversionid ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			if (LSEActiveVersion.contains("4")) {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			} else {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			}
			sql += "FROM topleveldomain td ";
			// An inner join, unlike the dashboard query: top-level domains with no domain are left
			// out.
			sql += "inner join domain d on d.topleveldomainid=td.id ";
			// Only the highest version number whose status is not 8 is joined. This gives at most
			// one version per domain.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			
			sql += "where 1=1 ";
			sql += " and td.accountno=?";
			// Drops domains whose latest version is live (status 7). Domains with no version, or
			// with a status missing from subdomainversionstatus, are kept.
			sql += " and (sds.subdomainversionstatuscode is null or sds.subdomainversionstatuscode <> 7) ";
			if (!IsEmpty(topLevelDomainId)) sql += " and td.id=?";
			if (!IsEmpty(sourceLanguage)) sql += " and td.sourcelanguage=?";
			if (!IsEmpty(targetLanguage)) sql += " and td.targetlanguage=?";
			
			if (LSEActiveVersion.contains("4")) sql += " and td.tempflag=0 and d.tempflag=0 ";

			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			if (!IsEmpty(startIndex) && !IsEmpty(limit)) sql += " limit ?, ? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if (!IsEmpty(sourceLanguage)) rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage)) rsStatement.setString(p++, db.getValue2(targetLanguage));
			
			if (!IsEmpty(startIndex) && !IsEmpty(limit)) {
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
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
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}
	}
		
	
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode) throws Exception {
		return getSubDomainsTotal(accountNo, topLevelDomainId, domainCode, "3");
	}
	
	/**
	 * The total is the size of the full unpaged list, so it loads every matching row.
	 */
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception {
		ArrayList<HashMap<String, Object>> list = getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
		if (list != null && list.size()>0) return list.size();
		else return 0;
	}

	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null);
	}
	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
	}

	
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount) throws Exception {
		return getSubDomains(accountNo, topLevelDomainId, domainCode, orderBy, startIndex, rowCount, "3");
	}
	
}
