package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Data access for domain rows, their customization guidance row, their tags and the projects that
 * point at them. Every method reads db first, so db must be assigned before any call.
 */
public class Project4_4p1 {
	private DB db = null;
	ServletContext _application = null;
	
	public String insertSubDomain(
								String domainCode,
								
								String languagePairCode,
								String topLevelDomainId,
								String v2DomainCode,
								String domainName,
								String domainName2,
								String domainDesc,
								String sourceLanguageVariant,
								String targetLanguageVariant,
								String engineCategory,
								String engineType,
								String googleAPIKey,
								String tags,
								
								String quality,
								String knownIssues,
								String targetAudience,
								String writingStyle,
								String generalGuidance,
								String email,
								
								String tempFlag,
								
								String externalTranslationKey1,
								String externalTranslationKey2,
								String resolveUnknownWords,
								String resolveUnknownWordProvider,
								String disabled,
								String customizationType,
								
								String createdBy,
								String LSEActiveVersion
								) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		
		// Stays -1 if no generated key comes back, and is still bound as the domain's guidance id.
		int domainCustomizationGuidanceId = -1;
		
		boolean bPass = false;
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			con.setAutoCommit(false);
			
			Config2 _config = new Config2(_application);
			
			// An empty domainCode is replaced by the next generated code. The generated value is
			// what this method returns.
			if (domainCode.length() == 0) {
				domainCode = _config.getNextDomain("domaincodetranslate");
			}

			//Check if Domain Exists
			String sExist = _config.checkDomainExist(domainCode, languagePairCode, languagePairCode, sourceLanguageVariant, targetLanguageVariant, sourceLanguageVariant, targetLanguageVariant, "add", engineType).trim();
			// checkDomainExist in "add" mode answers "exist" or "true" for a duplicate. Both stop
			// the insert before any row is written.
			if (sExist.equals("exist") || sExist.equals("true")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}
			
			String sql = "";
			//Insert guidance
			sql = "insert into domaincustomizationguidance (domaincustomizationguidancequalitycode, knownissues, targetaudience, writingstyle, "
						+ "generalguidance, email, createddate, createdby, updateddate, updatedby) " 
						+ " values (?,?,?,?,?,?,now(),?,now(),?)";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(quality));
			rsStatement.setString(p++, db.getValue2(knownIssues));
			rsStatement.setString(p++, db.getValue2(targetAudience));
			rsStatement.setString(p++, db.getValue2(writingStyle));
			rsStatement.setString(p++, db.getValue2(generalGuidance));
			rsStatement.setString(p++, db.getValue2(email));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int output = rsStatement.executeUpdate();
			if (output > -1) {
				ResultSet rs = rsStatement.getGeneratedKeys();
				if (rs.next()) {
					domainCustomizationGuidanceId = rs.getInt(1);
				}
			}
			
			// The domain row is written only when the guidance insert reported exactly one row.
			// Otherwise domainCode is returned with nothing committed on this connection.
			if (output == 1) {
				//Create Domain
				sql = "";
				sql = "insert into domain (domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant " +
						", topleveldomainid, v2domaincode " +
						", domaincustomizationguidanceid, domainname, domainname2, domaindesc, enginecategory, enginetype";
				
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						sql += ", tempflag";
					}
					sql += ", externaltranslationkey1, externaltranslationkey2";
					sql += ", resolveunknownwords, resolveunknownwordprovider";
					if (!IsEmpty(customizationType)) {
						sql += ", customizationtype ";
					}
				} else {
					sql += ", googleapikey";
				}
				
				// Placeholder count must equal the column count. For version "4" with tempFlag and
				// customizationType set: 12 base, 1 tempflag, 4 keys and resolve fields, 1
				// customizationtype, then 3 for disabled and the two user columns, 21 in all.
				// Other versions: 12 + 1 googleapikey + 3 = 16. The dates use now() and take no
				// placeholder.
				sql += ", disabled, createddate, createdby, updateddate, updatedby) " +
						" values (?,?,?,?,?,?,?,?,?,?,?,?";
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						sql += ",?";
					}
					sql += ",?,?,?,?";
					if (!IsEmpty(customizationType)) {
						sql += ",? ";
					}
				} else {
					sql += ",?";
				}
				sql += ",?,now(),?,now(),?)";
				sql = db.prepareQuery(sql);
				
				rsStatement = con.prepareStatement(sql);
				
				// Binding order must mirror the column list above, including the same tempFlag and
				// customizationType tests. A mismatch shifts every later value into the wrong
				// column.
				p = 1;
				rsStatement.setString(p++, db.getValue2(domainCode));
				rsStatement.setString(p++, db.getValue2(languagePairCode));
				rsStatement.setString(p++, sourceLanguageVariant);
				rsStatement.setString(p++, targetLanguageVariant);
				
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				rsStatement.setString(p++, db.getValue2(v2DomainCode));
				
				rsStatement.setInt(p++, domainCustomizationGuidanceId);
				rsStatement.setString(p++, db.getValue2(domainName));
				rsStatement.setString(p++, db.getValue2(domainName2));
				rsStatement.setString(p++, db.getValue2(domainDesc));
				rsStatement.setString(p++, db.getValue2(engineCategory));
				rsStatement.setBoolean(p++, db.getValue3(engineType));
				if (LSEActiveVersion.equals("4")) {
					if (!tempFlag.equals("")) {
						rsStatement.setBoolean(p++, db.getValue3(tempFlag));
					}
					rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
					rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
					rsStatement.setBoolean(p++, db.getValue3(resolveUnknownWords));
					rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
					if (!IsEmpty(customizationType)) {
						rsStatement.setInt(p++, db.getIntegerDB(customizationType));
					}
				} else {
					// An empty key is stored as SQL NULL rather than an empty string.
					rsStatement.setString(p++, ((googleAPIKey.length() > 0)?googleAPIKey:null));
				}
				rsStatement.setBoolean(p++, db.getValue3(disabled));
				rsStatement.setString(p++, db.getValue2(createdBy));
				rsStatement.setString(p++, db.getValue2(createdBy));
				rsStatement.executeUpdate();
				
				// The commit comes before the tags are added. If a tag insert then fails, the
				// rollback in finally cannot undo the domain and guidance rows already committed.
				con.commit();
				
				//Insert Tags
				if (tags != null && tags.length() > 0) {
					// Tags are comma-separated. Blank entries are skipped, but non-blank entries
					// are passed as they are, surrounding spaces included.
					String[] tagList = tags.split(",");
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].trim().length() > 0) {
							insertSubDomainTags(domainCode, tagList[i]);
						}
					}
				}
			}
			return domainCode;
		} catch (Exception e) {
			// bPass marks the duplicate-domain case, so that expected exception is rethrown
			// without going through db.writeError.
			if (!bPass) {
				e = db.writeError(e);
			}
			error = true;
			throw e;
		} finally {
			// Rollback runs only on failure, because auto-commit was turned off above.
			if (error) con.rollback();
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}
	public void updateSubDomain(
			String domainCode,
			
			String languagePairCode,
			String v2DomainCode,
			String domainName,
			String domainName2,
			String domainDesc,
			
			String sourceLanguageVariant,
			String sourceLanguageVariantNew,
			String targetLanguageVariant,
			String targetLanguageVariantNew,
			
			String engineType,
			String googleAPIKey,
			String tags,
			
			String domainCustomizationGuidanceId,
			String quality,
			String knownIssues,
			String targetAudience,
			String writingStyle,
			String generalGuidance,
			String email,
			
			String tempFlag,
			String externalTranslationKey1,
			String externalTranslationKey2,
			String resolveUnknownWords,
			String resolveUnknownWordProvider,
			String disabled,
			
			String updatedBy,
			String LSEActiveVersion
			) throws Exception {
		// Forwards with customizationType null, so this overload never supplies a customization
		// type.
		updateSubDomain(domainCode,
				languagePairCode,
				v2DomainCode,
				domainName,
				domainName2,
				domainDesc,
				
				sourceLanguageVariant,
				sourceLanguageVariantNew,
				targetLanguageVariant,
				targetLanguageVariantNew,
				
				engineType,
				googleAPIKey,
				tags,
				
				domainCustomizationGuidanceId,
				quality,
				knownIssues,
				targetAudience,
				writingStyle,
				generalGuidance,
				email,
				
				tempFlag,
				externalTranslationKey1,
				externalTranslationKey2,
				resolveUnknownWords,
				resolveUnknownWordProvider,
				disabled,
				null,
				
				updatedBy,
				LSEActiveVersion);
	}
	public void updateSubDomain(
			String domainCode,
			
			String languagePairCode,
			String v2DomainCode,
			String domainName,
			String domainName2,
			String domainDesc,
			
			String sourceLanguageVariant,
			String sourceLanguageVariantNew,
			String targetLanguageVariant,
			String targetLanguageVariantNew,
			
			String engineType,
			String googleAPIKey,
			String tags,
			
			String domainCustomizationGuidanceId,
			String quality,
			String knownIssues,
			String targetAudience,
			String writingStyle,
			String generalGuidance,
			String email,
			
			String tempFlag,
			String externalTranslationKey1,
			String externalTranslationKey2,
			String resolveUnknownWords,
			String resolveUnknownWordProvider,
			String disabled,
			String customizationType,
			
			String updatedBy,
			String LSEActiveVersion
			) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		
		boolean bPass = false;
		
		try {
			// Auto-commit keeps its JDBC default of on here. Each statement below takes effect as
			// it runs, and a later failure does not undo earlier ones.
			con = DriverManager.getConnection(db.connectionString);
			
			Config2 _config = new Config2(_application);
			
			String sql = "";
			
			// With no guidance id given, the id stored on the existing domain is used.
			if (domainCustomizationGuidanceId.trim().length() == 0) {
				ArrayList<HashMap<String, Object>> dList = _config.getDomain("", domainCode, languagePairCode, "");
				if (dList != null && dList.size() > 0) {
					Common _common = new Common();
					domainCustomizationGuidanceId = _common.getHashMapValue(dList.get(0), "domaincustomizationguidanceid");
				}
			}
			
			// Still blank means the domain has no guidance yet, so a new row is created and its
			// key is used for the domain below.
			if (domainCustomizationGuidanceId.trim().length() == 0) {
				//Insert guidance
				sql = "insert into domaincustomizationguidance (domaincustomizationguidancequalitycode, knownissues, targetaudience, writingstyle, "
							+ "generalguidance, email, createddate, createdby, updateddate, updatedby) " 
							+ " values (?,?,?,?,?,?,now(),?,now(),?)";
					sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				int p = 1;
				rsStatement.setString(p++, db.getValue2(quality));
				rsStatement.setString(p++, db.getValue2(knownIssues));
				rsStatement.setString(p++, db.getValue2(targetAudience));
				rsStatement.setString(p++, db.getValue2(writingStyle));
				rsStatement.setString(p++, db.getValue2(generalGuidance));
				rsStatement.setString(p++, db.getValue2(email));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				
				int iDomainCustomizationGuidanceid = -1;
				int output = rsStatement.executeUpdate();
				if (output > -1) {
					ResultSet rs = rsStatement.getGeneratedKeys();
					if (rs.next()) {
						iDomainCustomizationGuidanceid = rs.getInt(1);
					}
				}
				// If no key is returned, the id stays blank and is bound that way into the domain
				// update.
				if (iDomainCustomizationGuidanceid > -1) {
					domainCustomizationGuidanceId = String.valueOf(iDomainCustomizationGuidanceid);
				}
			} else {
				//Update guidance
				sql = "update domaincustomizationguidance set id=id ";
				// The leading "id=id" is a no-op, so every real assignment can start with a comma.
				sql += ", domaincustomizationguidancequalitycode=?";
				sql += ", knownissues=?";
				sql += ", targetaudience=?";
				sql += ", writingstyle=?";
				sql += ", generalguidance=?";
				sql += ", email=?";
				
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
					sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				int p = 1;
				rsStatement.setString(p++, db.getValue2(quality));
				rsStatement.setString(p++, db.getValue2(knownIssues));
				rsStatement.setString(p++, db.getValue2(targetAudience));
				rsStatement.setString(p++, db.getValue2(writingStyle));
				rsStatement.setString(p++, db.getValue2(generalGuidance));
				rsStatement.setString(p++, db.getValue2(email));
				rsStatement.setString(p++, db.getValue2(updatedBy));
				rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
				rsStatement.executeUpdate();
			}
			
			sql = "";
			//Update Domain
			sql = "update domain set domaincode=domaincode ";
			
			// A variant column changes only when a new value is given and differs from the current
			// one. The binding below must repeat exactly these tests.
			if (!IsEmpty(sourceLanguageVariantNew)) {
				if (!sourceLanguageVariant.equals(sourceLanguageVariantNew)) {
					sql += ", sourcelanguagevariant=?";
				}
			}
			if (!IsEmpty(targetLanguageVariantNew)) {
				if (!targetLanguageVariantNew.equals(targetLanguageVariant)) {
					sql += ", targetlanguagevariant=?";
				}
			}
			
			sql += ", domaincustomizationguidanceid=?";
			sql += ", v2domaincode=?";
			
			// An empty languagePairCode, domainName or disabled leaves that column unchanged.
			if (languagePairCode.length() > 0) {
				sql += ", languagepaircode=?";
			}
			if (domainName.length() > 0) {
				sql += ", domainname=?";
			}
			// domainname2, domaindesc, v2domaincode and the guidance id are always overwritten,
			// even with empty input.
			sql += ", domainname2=?";
			sql += ", domaindesc=?";
			if (disabled.length() > 0) {
				sql += ", disabled=?";
			}
			
			if (LSEActiveVersion.equals("4")) {
				if (tempFlag.length() > 0) {
					sql += ", tempflag=?";
				}
				if (resolveUnknownWords.length() > 0) {
					sql += ", resolveunknownwords=?";
				}
				if (resolveUnknownWordProvider.length() > 0) {
					sql += ", resolveunknownwordprovider=?";
				}
				sql += ", externaltranslationkey1=?";
				sql += ", externaltranslationkey2=?";
				if (!IsEmpty(customizationType)) {
					sql += ", customizationtype=? ";
				}
			} else {
				sql += ", googleapikey=?";
			}
			
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=?";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Parameters are bound in the same conditional order the SET clauses were appended.
			if (!IsEmpty(sourceLanguageVariantNew)) {
				if (!sourceLanguageVariant.equals(sourceLanguageVariantNew)) {
					rsStatement.setString(p++, sourceLanguageVariantNew);
				}
			}
			if (!IsEmpty(targetLanguageVariantNew)) {
				if (!targetLanguageVariantNew.equals(targetLanguageVariant)) {
					rsStatement.setString(p++, targetLanguageVariantNew);
				}
			}
			
			rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
			rsStatement.setString(p++, db.getValue2(v2DomainCode));
			
			if (languagePairCode.length() > 0) {
				rsStatement.setString(p++, db.getValue2(languagePairCode));
			}
			if (domainName.length() > 0) {
				rsStatement.setString(p++, db.getValue2(domainName));
			}
			rsStatement.setString(p++, db.getValue2(domainName2));
			rsStatement.setString(p++, db.getValue2(domainDesc));
			if (disabled.length() > 0) {
				rsStatement.setBoolean(p++, db.getValue3(disabled));
			}
			
			if (LSEActiveVersion.equals("4")) {
				if (tempFlag.length() > 0) {
					rsStatement.setBoolean(p++, db.getValue3(tempFlag));
				}
				if (resolveUnknownWords.length() > 0) {
					rsStatement.setBoolean(p++, db.getValue3(resolveUnknownWords));
				}
				if (resolveUnknownWordProvider.length() > 0) {
					rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
				}
				rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
				rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
				if (!IsEmpty(customizationType)) {
					rsStatement.setInt(p++, db.getIntegerDB(customizationType));
				}
			} else {
				rsStatement.setString(p++, ((googleAPIKey.length() > 0)?googleAPIKey:null));
			}
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.executeUpdate();
			
			//Delete Tags
			deleteSubDomainTags(domainCode);
			
			//Insert Tags
			if (tags != null && tags.length() > 0) {
				// All tags were deleted just before this, so an empty tags string leaves the
				// domain with none.
				String[] tagList = tags.split(",");
				for (int i=0; i<tagList.length; i++) {
					if (tagList[i].trim().length() > 0) {
						insertSubDomainTags(domainCode, tagList[i]);
					}
				}
			}
			
			sql = "";
			//Update Project 
			sql = "update project set domaincode=?";
			// The project folder name follows domainName. Unlike the domain update, it is written
			// even when domainName is empty.
			sql += ", foldername=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=?";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.setString(p++, db.getValue2(domainName));
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.executeUpdate();	

						
		} catch (Exception e) {
			// bPass is never set in this method, so every failure goes through db.writeError.
			if (!bPass) {
				e = db.writeError(e);
			}
			error = true;
			throw e;
		} finally {
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}
	public void updateSubDomainActive(
			String topLevelDomainId,
			String domainCode,
			String versionNo,
			String updatedBy) throws Exception { 
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		
		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			//Update Domain
			sql = "update domain set domaincode=domaincode ";
			sql += ", versionno=?";
			// Activating a version also re-enables the domain.
			sql += ", disabled=0";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=? ";
			// The row must match both the domain code and the top-level domain.
			sql += " and topleveldomainid=? ";
				sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// All four inputs, domainCode and updatedBy included, are parsed as integers.
			// Non-numeric text throws NumberFormatException before the update runs.
			rsStatement.setInt(p++, Integer.valueOf(versionNo));
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(domainCode));
			rsStatement.setInt(p++, Integer.valueOf(topLevelDomainId));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) rsStatement.close(); rsStatement = null;
			if (con != null) con.close(); con = null;
		}
	}

	public int insertSubDomainVersion(
			String domainCode,
			
			String versionNo,
			String statusCode,
			String typeCode,
			String description,
			
			String includePreviousVersionData,
			String clientDataProvisionCompleteTargetDate,
			String clientEngineReleaseTargetDate,
			String requiredBilingualSegments,
			String requiredBilingualSourceWords,
			String requiredBilingualTargetWords,
			String requiredDictionarySegments,
			String requiredMonolingualUrlCount,
			String requiredMonolingualDataSize,
			
			String createdBy,
			String LSEActiveVersion
			) throws Exception {
		// Forwards with null for the four extra parameters that sit between
		// requiredMonolingualDataSize and createdBy.
		return insertSubDomainVersion(domainCode,
						versionNo,
						statusCode,
						typeCode,
						description,
						
						includePreviousVersionData,
						clientDataProvisionCompleteTargetDate,
						clientEngineReleaseTargetDate,
						requiredBilingualSegments,
						requiredBilingualSourceWords,
						requiredBilingualTargetWords,
						requiredDictionarySegments,
						requiredMonolingualUrlCount,
						requiredMonolingualDataSize,
						null,
						null,
						null,
						null,
						
						createdBy,
						LSEActiveVersion);
	}
}
