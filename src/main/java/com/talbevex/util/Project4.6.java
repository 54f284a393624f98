package com.talbevex.util;

import LSBilling.LSBilling_2;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * Data access for subdomain versions and top level domains. The db, _application and oReg fields
 * start null and must be set before any method is called.
 */
public class Project4 {
	private DB db = null;
	ServletContext _application = null;
	private Registry oReg = null;

	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode, String LSEActiveVersion) throws Exception {
		// Loads the JDBC driver class named in db.driver so DriverManager can open the connection
		// below.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			Common oComm = new Common(null, _application);
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname, d.languagepaircode ";
			sql += ", td.accountno ";
			sql += ", d.v2domaincode, d.domaincode, d.capitalizecode, d.domainname, d.domainname2, td.id topleveldomainid, td.topleveldomainname ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", d.versionno liveversion ";
			sql += ", sd.createddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sd.bleu ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			// LSEActiveVersion must not be null, because equals is called on it. The value "4"
			// switches on extra columns here, the tempflag=0 filters on domain and topleveldomain,
			// and the engineassembly joins below.
			if (LSEActiveVersion.equals("4")) {
				sql += ", ea.id engineassemblyid, bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan, d.istrial, d.trialretraining, d.istld, sds.sequence subdomainversionsequence ";
				sql += ", eav1.id engineassemblyidv1, sdv1.id idv1 ";
			}
			// The registry value must be non-null. Only "true", in any letter case, adds these
			// engine assembly columns.
			if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
				sql += ", ea.decodertype, ea.decodertimeout, ea.serversegmentsize, ea.minmemory, ea.truecasesource, ea.truecasetarget ";
				sql += ", ea.reordering, ea.syntaxparser, ea.decompounding, ea.minserver, ea.maxserver, ea.locationsite ";
				sql += ", ea.nmthybridflag, ea.nmtdecoder, ea.alignmentmethod, ea.minservernmt, ea.maxservernmt, ea.locationsitenmt, ea.minlengthnmt, ea.qualitythresholdnmt, ea.nmtbiasweight ";
			}
			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			if (LSEActiveVersion.equals("4")) sql += " and d.tempflag=0 ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			if (LSEActiveVersion.equals("4")) sql += " and td.tempflag=0 ";
			// Pairs each version with version 1 of the same domain. The sdv1 columns come back
			// null when that domain has no version 1.
			sql += "left outer join subdomainversion sdv1 on sdv1.domaincode=d.domaincode and sdv1.versionno=1 ";
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=sd.createdby ";
			sql += "left outer join accountuser u2 on u2.id=sd.updatedby ";
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
				sql += "left outer join engineassembly eav1 on eav1.domaincode=sdv1.domaincode and eav1.versionno=sdv1.versionno ";
			}
			sql += "where 1=1 ";
			// Non-admin callers never see versions with status code 8.
			if (!isAdmin) sql += " and sd.subdomainversionstatuscode<>8 ";
			// Each filter is added only for a non-empty argument. With all five empty, the query
			// returns every version visible to the caller.
			if (!IsEmpty(accountNo)) sql += " and td.accountno=?";
			if (!IsEmpty(domainCode)) sql += " and sd.domaincode=?";
			if (!IsEmpty(id)) sql += " and sd.id=?";
			if (!IsEmpty(versionNo)) sql += " and sd.versionno=?";
			if (!IsEmpty(statusCode)) sql += " and sd.subdomainversionstatuscode=?";
			// Rows come back grouped by domain code and ascending version number within each
			// domain.
			sql += " order by sd.domaincode, sd.versionno ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Bind in exactly the order the filters were appended above (account, domain, id,
			// version, status). Each value is bound only when its clause was added, so p keeps the
			// placeholder count matched.
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo)); }
			if (!IsEmpty(domainCode)) { rsStatement.setString(p++, db.getValue2(domainCode)); }
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(versionNo)) { rsStatement.setString(p++, db.getValue2(versionNo)); }
			if (!IsEmpty(statusCode)) { rsStatement.setString(p++, db.getValue2(statusCode)); }
			
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			int i = 0;
			while(rst.next()) {
				oRow = new HashMap<String, Object>();
				for (i = 1; i <= columns; i++) {
					// Keys are column labels, so aliases such as liveversion and trainingstatus
					// become map keys. When two columns share a label, such as domaincode from
					// sd.* and d.domaincode, the later column overwrites the earlier one in the
					// row map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Any failure goes through db.writeError, and the exception it returns is rethrown to
			// the caller.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Resources are closed in reverse order of opening, whether the method returns or
			// throws.
			if(rst != null) { rst.close(); }
			if(rsStatement != null) { rsStatement.close(); }
			if(con != null) { con.close(); }
		}
	}

	//Top Level Domain

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy, String LSEActiveVersion) throws Exception {
		// Fills the descriptive and customization arguments with null, keeping the caller's
		// LSEActiveVersion.
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, LSEActiveVersion);
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy) throws Exception {
		// Same defaults as the overload above, with LSEActiveVersion fixed to "3".
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, "3");
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion) throws Exception {
		// isV3Account defaults to "true".
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, createdBy, LSEActiveVersion, "true");
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion, String isV3Account) throws Exception {
		// Passes an empty domain code and no pack type holder.
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, createdBy, LSEActiveVersion, isV3Account, "", null);
	}

	/**
	 * The top level domain is inserted through the billing unit transaction, and its returned id
	 * is passed back to the caller. When packType is given, it receives the pack type the billing
	 * call reported.
	 */
	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion, String isV3Account, String domainCode, AtomicReference<Billing.PackType> packType) throws Exception {
		AtomicReference<Integer> errorNo = new AtomicReference<Integer>(); 
		AtomicReference<String> errorText = new AtomicReference<String>();
		
		LSBilling_2 oBill = new LSBilling_2(_application);
		try {
			AtomicReference<Integer> iPackType = new AtomicReference<Integer>();
			int topLevelDomainId = oBill.UnitTransaction.InsertTopLevelDomain(authAccountNo, authUserId, getInt(accountNo), sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, LSEActiveVersion, getInt(domainCode), iPackType, errorNo, errorText);
			// the shorter overloads pass no pack type holder
			if (packType != null) {
				// getPackType takes an int, so the billing call must have set iPackType before
				// this line. Otherwise unboxing the holder's null value throws.
				packType.set(getPackType(iPackType.get()));
			}
			return topLevelDomainId;
		} finally {
			// Cleanup runs even when the billing call throws.
			oBill.Cleanup();
			oBill = null;
		}
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception {
		// The description, default flag, customization and temp flag arguments are passed as null.
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, null, null, null, null, null, null, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception {
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion, "true");
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion, String isV3Account) throws Exception {
		// Passes an empty domain code and no pack type holder.
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion, isV3Account, "", null);
	}

	/**
	 * Updates through the billing unit transaction. When packType is given, it receives the pack
	 * type reported by that call.
	 */
	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion, String isV3Account, String domainCode, AtomicReference<Billing.PackType> packType) throws Exception {
		AtomicReference<Integer> errorNo = new AtomicReference<Integer>(); 
		AtomicReference<String> errorText = new AtomicReference<String>();
		
		LSBilling_2 oBill = new LSBilling_2(_application);
		try {
			AtomicReference<Integer> iPackType = new AtomicReference<Integer>();
			oBill.UnitTransaction.UpdateTopLevelDomain(authAccountNo, authUserId, getInt(accountNo), id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, LSEActiveVersion, getInt(domainCode), iPackType, errorNo, errorText);
			// the shorter overloads pass no pack type holder
			if (packType != null) {
				packType.set(getPackType(iPackType.get()));
			}
		} finally {
			// Cleanup runs even when the billing call throws.
			oBill.Cleanup();
			oBill = null;
		}
	}

	/**
	 * Codes 1 to 4 map to Word, Engine, SingleEngine and Unit. Every other code, including 0 and
	 * negatives, maps to None.
	 */
	private Billing.PackType getPackType(int iPackType) {
		if (iPackType == 1) {
			return Billing.PackType.Word; 
		} else if (iPackType == 2) {
			return Billing.PackType.Engine; 
		} else if (iPackType == 3) {
			return Billing.PackType.SingleEngine; 
		} else if (iPackType == 4) {
			return Billing.PackType.Unit; 
		} else {
			return Billing.PackType.None;
		}
	}

	/**
	 * Only the plan text and audit columns change. updateddate comes from the database clock, not
	 * from the caller.
	 */
	public void updateTopLevelDomainQualityImprovementPlan(String id, String qualityImprovementPlan, String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "update topleveldomain set qualityimprovementplan=? ";
			sql += ", updateddate=now(), updatedby=?";
			sql += " where id=? ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Placeholders are bound in statement order: plan, updatedBy, id.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(qualityImprovementPlan));
			rsStatement.setInt(p++, db.getIntegerDB(updatedBy));
			rsStatement.setInt(p++, db.getIntegerDB(id));
			rsStatement.executeUpdate();
		} catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {    
			if (rsStatement != null ) { rsStatement.close(); }
			if (con != null ) { con.close(); }
		}
	}

	//Sub-Domain

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String createdBy, String LSEActiveVersion) throws Exception {
		// Leaves customizationType null.
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, null, createdBy, LSEActiveVersion);
	}

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String customizationType, String createdBy, String LSEActiveVersion) throws Exception {
		// Defaults for callers that do not specify trial settings: not a trial, no trial
		// retraining text, and isTLD set to "1".
		String isTrial = "0"; String trialRetraining = ""; String isTLD = "1";
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, customizationType, isTrial, trialRetraining, isTLD, createdBy, LSEActiveVersion);
	}

}
