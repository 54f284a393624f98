package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4_4p1 {

	/*Declaring the Variables*/
	private DB db = null;

	/**
	 * Loads custom engines as one map per row, keyed by column label. Blank filters are skipped.
	 * No match gives an empty list. LSEActiveVersion must not be null, since contains() is called
	 * on it.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEngines(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit, String LSEActiveVersion ) throws Exception {
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			// p contributes no columns, so distinct collapses the duplicate rows its join would
			// otherwise produce per project.
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno, a.shortname accountname ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
			sql += ", sd.updateddate trainingstatusdate ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sdl.versionno liveversion, sdl.bleu ";
			sql += ", sdl.releasedate  ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";

			// A version containing "4" adds these columns and limits to tempflag=0 in three
			// places: the domaincount subquery, the domain join and the where clause.
			if (LSEActiveVersion.contains("4")){
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
				sql += ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
				sql += ", td.topleveldomaintype ";
			} else {
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			}

			sql += "FROM topleveldomain td ";
			sql += "left outer join account a on a.accountno=td.accountno ";
			sql += "left outer join domain d on d.topleveldomainid=td.id ";
			if (LSEActiveVersion.contains("4")){
				sql += "and d.tempflag=0 ";
			} 

			sql += "left outer join project p on p.domaincode=d.domaincode ";

			// sd: latest training version; sdl: live version, only for domains assigned to the account
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			sql += "(select count(id) ";
			sql += "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";

			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";

			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			// Lets every optional filter below start with "and".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo)){
				sql += " and td.accountno=? ";
			}

			if (!IsEmpty(topLevelDomainId)){
				sql += " and td.id=?";
			}

			if (!IsEmpty(sourceLanguage)){
				sql += " and td.sourcelanguage=?";
			}

			if (!IsEmpty(targetLanguage)){
				sql += " and td.targetlanguage=?";
			}

			if (LSEActiveVersion.contains("4")){
				sql += " and td.tempflag=0 ";
			}

			// versionStatus may be a comma separated list of status codes
			if (!IsEmpty(versionStatus)){
				versionStatus = versionStatus.trim();
				// Blank entries get no placeholder, so "7, ,8" yields "in (?, ?)". The binding
				// loop must skip the same entries or the counts differ.
				String[] statusx = versionStatus.split(",");
				if (statusx != null){
					if (statusx.length > 1){
						int x = 0;
						sql += " and sd.subdomainversionstatuscode in (";
						for (int i=0; i<statusx.length; i++){
							if (statusx[i].trim().length() > 0){
								if (x>0) sql += ", ";
								sql += "?";
								x=x+1;
							}
						}
						sql += ")";
					}else{
						sql += " and sd.subdomainversionstatuscode=? ";
					}
				}
			}

			// excludeAccountNo may be a comma separated list of account numbers
			if (!IsEmpty(excludeAccountNo)){
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts != null){
					if (exaccounts.length > 1){
						int x = 0;
						sql += " and td.accountno not in (";
						for (int i=0; i<exaccounts.length; i++){
							if (exaccounts[i].trim().length() > 0){
								if (x>0) sql += ", ";
								sql += "?";
								x=x+1;
							}
						}
						sql += ")";
					}else{
						sql += " and td.accountno<> ? ";
					}
				}
			}

			// orderBy is put into the query as is, so only column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")){
				sql += " order by " + orderBy;
			}else{
				sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			}

			// "limit ?, ?" takes offset then row count. It is added only when both are given.
			if (!IsEmpty(startIndex) && !IsEmpty(limit)){
				sql += " limit ?, ? ";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// Values must be bound in the exact order their placeholders were appended: account,
			// domain id, source, target, statuses, excluded accounts, offset, limit. A new filter
			// needs the same position in both sections.
			int p = 1;
			if (!IsEmpty(accountNo)){
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(topLevelDomainId)){
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}

			if (!IsEmpty(sourceLanguage)){
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}

			if (!IsEmpty(targetLanguage)){
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}

			if (!IsEmpty(versionStatus)){
				versionStatus = versionStatus.trim();
				// Repeats the split from the query section, so it binds one value per placeholder
				// written there.
				String[] statusx = versionStatus.split(",");
				if (statusx != null){
					if (statusx.length > 1){
						for (int i=0; i<statusx.length; i++){
							if (statusx[i].trim().length() > 0){
								rsStatement.setString(p++, db.getValue2(statusx[i]));
							}
						}
					}else{
						rsStatement.setString(p++, db.getValue2(versionStatus));
					}
				}
			}

			if (!IsEmpty(excludeAccountNo)){
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts != null){
					if (exaccounts.length > 1){
						for (int i=0; i<exaccounts.length; i++){
							if (exaccounts[i].trim().length() > 0){
								rsStatement.setString(p++, db.getValue2(exaccounts[i]));
							}
						}
					}else{
						rsStatement.setString(p++, db.getValue2(excludeAccountNo));
					}
				}
			}

			if (!IsEmpty(startIndex) && !IsEmpty(limit)){
				// A non-numeric value throws NumberFormatException here, which reaches the catch
				// below.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// The label, not the column name, is the key, so aliases such as accountname
					// and liveversion become keys. Rows with the same label overwrite each other
					// in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

		} catch (Exception e) {
			// The caught exception goes through writeError, and whatever that returns is thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	public int getCustomEnginesDashboardTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo) throws Exception {
		// The total is the size of the full unpaged result, so every matching row is fetched.
		// Returns 0 when nothing matches.
		ArrayList<HashMap<String, Object>> list = getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null);
		if (list !=null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	public int getCustomEnginesDashboardTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String LSEActiveVersion) throws Exception {
		// LSEActiveVersion is not passed on, so the count matches the overload above.
		ArrayList<HashMap<String, Object>> list = getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null);
		if (list !=null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	public ArrayList<HashMap<String, Object>> getCustomEnginesDashboard(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage,
			String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit) throws Exception {
		return getCustomEnginesDashboard(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, versionStatus, orderBy, excludeAccountNo, null, null, "3");
	}
}
