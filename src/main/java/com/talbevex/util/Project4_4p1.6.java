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
 * Data access for top-level domain rows. Each method opens its own connection. The insert and the
 * full update also draw engine credit from a use package in the same transaction, so a failed
 * credit check undoes the row change as well.
 */
public class Project4_4p1 {
	ServletContext _application;

	public int insertTopLevelDomain(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String topLevelDomainType, String tempFlag, String createdBy, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		String sql;
		boolean bPass = true;
		
		int topLevelDomainId = -1;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			con.setAutoCommit(false);
			
			sql = "";

			sql = "insert into topleveldomain (accountno, sourcelanguage, targetlanguage, topleveldomainname";
			// The column list is built in three version-4 blocks. Their order (desc, default,
			// basic, full, tempflag, plan, type) must match the seven placeholders below and the
			// binding sequence further down.
			if (LSEActiveVersion.equals("4")) {
				sql +=", topleveldomaindesc, defaulttopleveldomain, basiccustomization, fullcustomization, tempflag";
			}			
			if (LSEActiveVersion.equals("4")) {
				sql +=", qualityimprovementplan";
			}
			if (LSEActiveVersion.equals("4")) {
				sql +=", topleveldomaintype";
			}	
			sql +=", createddate, createdby, updateddate, updatedby) ";
			sql +=" values (?,?,?,?";		
		
			if (LSEActiveVersion.equals("4")) {
				// Version 4 binds thirteen values in all (four here, seven added, then the two
				// user columns). Other versions bind six.
				sql +=",?,?,?,?,?,?,?";
			}			
			sql +=",now()";		
			sql +=",?";		
			sql +=",now()";		
			sql +=",?";		
		
			sql +=")";
		
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(sourceLanguage));
			rsStatement.setString(p++, db.getValue2(targetLanguage));
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
				rsStatement.setString(p++, db.getValue2(defaultTopLevelDomain));
				rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
				rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
				rsStatement.setBoolean(p++, db.getValue3(tempFlag));
			}	
			if (LSEActiveVersion.equals("4")) {
				// Every new version-4 engine starts with this fixed HTML notice as its plan.
				// updateTopLevelDomainQualityImprovementPlan overwrites it.
				rsStatement.setString(p++, "<h2 style=\"color:red;\"><strong>A Quality Improvement Plan for this custom engine has not yet been created. </strong></h2><h2>Please upload any initial training data that you have for this engine and then contact your Account Manager to begin the process of defining a Quality Improvement Plan specific to this custom engine.</h2>");
			}		
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainType));
			}
			// The creator is bound as both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
		
			int output = rsStatement.executeUpdate();
			
			// executeUpdate never returns a negative count, so the key is always read. The id
			// stays -1 only if no key row comes back.
			if(output > -1){				
				ResultSet rs = rsStatement.getGeneratedKeys();
								
				if (rs.next()) {			
					topLevelDomainId = rs.getInt(1);			
				}				
			}
			
			// Credit is charged only after exactly one row was inserted, and for version 4 only
			// when tempFlag is the literal "false". basicCustomization, fullCustomization and
			// topLevelDomainType must be non-null here because equals is called on them.
			if(output == 1 && (LSEActiveVersion.equals("4") == false || (LSEActiveVersion.equals("4") && tempFlag.equals("false")))) {
				Config4_4p1 _config = new Config4_4p1(_application);
				int enginesStartBalance = 0;
				int enginesUsed = 0;
				boolean isAvailable = false;
				String usePackageId = "";

				boolean isBasicEngine = basicCustomization.equals("true") ;
				boolean isFullEngine = fullCustomization.equals("true");
				// Any type other than "0", including an empty string, counts as a single engine.
				boolean isSingleEngine = topLevelDomainType.equals("0") ? false : true;
				
				// Full customization takes precedence over basic when both are "true". The counter
				// chosen here must match the balance and used columns read in the loop.
				if(isFullEngine) {
					if(isSingleEngine) {
						sql = "update usepackage set singleengineused=ifnull(singleengineused, 0)+1 where id=?";
					}else {
						sql = "update usepackage set enginesused=ifnull(enginesused, 0)+1 where id=?";
					}
				} else if(isBasicEngine) {
					sql = "update usepackage set basicengineused=ifnull(basicengineused, 0)+1 where id=?";
				}
				else {
					sql = "update usepackage set enginesused=ifnull(enginesused, 0)+1 where id=?";
				}

				ArrayList<HashMap<String, Object>> dt = _config.getCustomEngineAvailable(accountNo, LSEActiveVersion);

				//Find the first use package with remaining credit (-1 means unlimited)
				for(int i=0;i<dt.size();i++){	
					HashMap<String, Object> oRow = dt.get(i);

					enginesStartBalance = 0;

					usePackageId = chkNullStrObj(oRow.get("id"));

					if(isFullEngine) {
						if(isSingleEngine) {
							enginesStartBalance = chkNullIntObj(oRow.get("singleenginestartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("singleengineused"));
						} else {
							enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("enginesused"));
						}
					} else if(isBasicEngine) {
						enginesStartBalance = chkNullIntObj(oRow.get("basicenginestartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("basicengineused"));
					}else{
						enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("enginesused"));
					}
					
                    // A -1 start balance is taken regardless of usage. Otherwise a start of 5 with
                    // 5 used is skipped, and 5 with 4 used is taken.
                    if(enginesStartBalance == -1){          
                        isAvailable = true;
						
						break;
                    }else{
                        if(enginesStartBalance-enginesUsed > 0){
                            isAvailable = true;
							
							break;
                        }
                    }
				}
				
				// When no package has credit, the exception reaches the catch, which sets error so
				// the finally block rolls back the inserted row too.
				if(!isAvailable){
					bPass = false;
					
					throw new Exception("Credit not available!!!");					
				}

				sql = db.prepareQuery(sql);
			
				rsStatement = con.prepareStatement(sql);
				rsStatement.setInt(1, Integer.parseInt(usePackageId));

				rsStatement.executeUpdate();
			}

			//commit
			if(bPass){
				con.commit();	
			}
		}
		catch(Exception e){				
			// The exception returned by writeError is the one rethrown.
			e = db.writeError(e);			
			error = true;
			
			throw e;
		}
		finally{							
			if (error) {				
				con.rollback();				
			} 	
			
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
		
		return topLevelDomainId;
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		// Passes null for every version-4 field, so those columns are left unchanged.
		updateTopLevelDomain(accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, null, null, null, null, null, null, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		// Passes an empty type, which the credit step treats as a single engine when full
		// customization is set.
		updateTopLevelDomain(accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, "", tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}
	
	public void updateTopLevelDomain(String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String topLevelDomainType, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;
		String sql;
		boolean bPass = true;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			con.setAutoCommit(false);
		
			sql = "";
			// The no-op "id=id" lets every optional column below be appended with a leading comma.
			sql = "update topleveldomain set id=id "; 
			// A column is set only when IsEmpty reports its value non-empty. Otherwise the stored
			// value is kept.
			if(IsEmpty(sourceLanguage) == false) { sql += ", sourcelanguage=?"; }
			if(IsEmpty(targetLanguage) == false) { sql += ", targetlanguage=?"; }
			if(IsEmpty(topLevelDomainName) == false) { sql += ", topleveldomainname=?"; }
			if (LSEActiveVersion.equals("4")) {
				// Here default comes before desc, unlike the insert. The binding block below
				// repeats these conditions in the same order and must stay in step.
				if(IsEmpty(defaultTopLevelDomain) == false) { sql += ", defaulttopleveldomain=?"; }
				if(IsEmpty(topLevelDomainDesc) == false) { sql += ", topleveldomaindesc=?"; }
				if(IsEmpty(tempFlag) == false) { sql += ", tempflag=?"; }
				if(IsEmpty(basicCustomization) == false) { sql += ", basiccustomization=?"; }
				if(IsEmpty(fullCustomization) == false) { sql += ", fullcustomization=?"; }
				if (IsEmpty(topLevelDomainType)== false) {
					sql += ", topleveldomaintype=?";
				}
			}
			if(IsEmpty(createdDate) == false) { sql += ", createddate=?"; }
			// With no updatedDate the database time is used and no placeholder is added.
			if(IsEmpty(updatedDate) == false) { sql += ", updateddate=?"; } else { sql += ", updateddate=now()"; }
			sql += ", updatedby=?"; 
			sql += " where id=?";
	
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			if(IsEmpty(sourceLanguage) == false) { rsStatement.setString(p++, db.getValue2(sourceLanguage)); }
			if(IsEmpty(targetLanguage) == false) { rsStatement.setString(p++, db.getValue2(targetLanguage)); }
			if(IsEmpty(topLevelDomainName) == false) { rsStatement.setString(p++, db.getValue2(topLevelDomainName)); }
			if (LSEActiveVersion.equals("4")) {
				if(IsEmpty(defaultTopLevelDomain) == false) { rsStatement.setString(p++, db.getValue2(defaultTopLevelDomain)); }
				if(IsEmpty(topLevelDomainDesc) == false) { rsStatement.setString(p++, db.getValue2(topLevelDomainDesc)); }
				if(IsEmpty(tempFlag) == false) { rsStatement.setBoolean(p++, db.getValue3(tempFlag)); }
				if(IsEmpty(basicCustomization) == false) { rsStatement.setBoolean(p++, db.getValue3(basicCustomization)); }
				if(IsEmpty(fullCustomization) == false) { rsStatement.setBoolean(p++, db.getValue3(fullCustomization)); }
				if (IsEmpty(topLevelDomainType)== false) {
					rsStatement.setString(p++, db.getValue2(topLevelDomainType));
				}
			}
			if(IsEmpty(createdDate) == false) { rsStatement.setString(p++, db.getValue2(createdDate)); }
			if(IsEmpty(updatedDate) == false) { rsStatement.setString(p++, db.getValue2(updatedDate)); }
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(id));

			rsStatement.executeUpdate();
			
			// Credit is drawn only for version 4 with tempFlag "false" and when
			// fullCustomizationOld is not "true", so saving an engine that was already full
			// charges nothing. tempFlag and fullCustomizationOld must be non-null here.
			if(LSEActiveVersion.equals("4") && tempFlag.equals("false") && fullCustomizationOld.equals("true") == false) {
				Config4_4p1 _config = new Config4_4p1(_application);
				int enginesStartBalance = 0;
				int enginesUsed = 0;
				boolean isAvailable = false;
				String usePackageId = "";
				
				// Nulls become "" so the equals checks below read them as false. An empty type
				// then counts as a single engine.
				if(basicCustomization == null) {
					basicCustomization = "";
				}
				
				if(fullCustomization == null) {
					fullCustomization = "";
				}
				
				if(topLevelDomainType == null) {
					topLevelDomainType = "";
				}
				
				boolean isBasicEngine = basicCustomization.equals("true");
				boolean isFullEngine = fullCustomization.equals("true");
				boolean isSingleEngine = topLevelDomainType.equals("0") ? false : true;
				
				sql = "";
				if(isFullEngine) {
					if(isSingleEngine) {
						sql = "update usepackage set updateddate=now(), updatedby=?, singleengineused=ifnull(singleengineused, 0)+1 where id=?";
					} else {
						sql = "update usepackage set updateddate=now(), updatedby=?, enginesused=ifnull(enginesused, 0)+1 where id=?";
					}
				} else if(isBasicEngine) {
					sql = "update usepackage set updateddate=now(), updatedby=?, basicengineused=ifnull(basicengineused, 0)+1 where id=?";
				} else {
					sql = "update usepackage set updateddate=now(), updatedby=?, enginesused=ifnull(enginesused, 0)+1 where id=?";
				}
								
				isAvailable = false;
				ArrayList<HashMap<String, Object>> dt = _config.getCustomEngineAvailable(accountNo, LSEActiveVersion);
				
				//Find the first use package with remaining credit (-1 means unlimited)
				for(int i=0;i<dt.size();i++){	
					HashMap<String, Object> oRow = dt.get(i);

					enginesStartBalance = 0;

					usePackageId = chkNullStrObj(oRow.get("id"));

					if(isFullEngine) {
						if(isSingleEngine) {
							enginesStartBalance = chkNullIntObj(oRow.get("singleenginestartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("singleengineused"));
						} else {
							enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
							enginesUsed = chkNullIntObj(oRow.get("enginesused"));
						}
					} else if(isBasicEngine) {
						enginesStartBalance = chkNullIntObj(oRow.get("basicenginestartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("basicengineused"));
					}else{
						enginesStartBalance = chkNullIntObj(oRow.get("enginesstartbalance"));
						enginesUsed = chkNullIntObj(oRow.get("enginesused"));
					}
					
                    if(enginesStartBalance == -1){          
                        isAvailable = true;
						
						break;
                    }else{
                        if(enginesStartBalance-enginesUsed > 0){
                            isAvailable = true;
							
							break;
                        }
                    }
				}
				
				if(!isAvailable){
					bPass = false;
					
					throw new Exception("Credit not available!!!");					
				}

				sql = db.prepareQuery(sql);
			
				rsStatement = con.prepareStatement(sql);
				
				// updatedBy and usePackageId must parse as integers. A NumberFormatException rolls
				// back the whole update, including the topleveldomain change.
				rsStatement.setInt(1, Integer.parseInt(updatedBy));
				rsStatement.setInt(2, Integer.parseInt(usePackageId));

				rsStatement.executeUpdate();
			}

			//commit
			if(bPass){
				// Every domain row under this top-level domain gets the new language pair code in
				// the same transaction. languagePairChanged must be non-null.
				if(languagePairChanged.equals("true") && IsEmpty(languagePairCode) == false){
					sql = "";
					sql = "update domain set domaincode=domaincode "; 
					sql += ", languagepaircode=?"; 
					sql += " where topleveldomainid=?";

					sql = db.prepareQuery(sql);
		
					rsStatement = con.prepareStatement(sql);

					rsStatement.setInt(1, Integer.parseInt(languagePairCode));
					rsStatement.setInt(2, Integer.parseInt(id));

					rsStatement.executeUpdate();
				}
				
				con.commit();
			}
		}
		catch(Exception e){				
			// Only the credit failure passes through writeError. Other exceptions are rethrown
			// unchanged, though all of them roll back.
			if(!bPass){
				e = db.writeError(e);
			}

			error = true;
			
			throw e;
		}
		finally{							
			if (error) {				
				con.rollback();				
			} 	
			
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
	}

	public void updateTopLevelDomainQualityImprovementPlan(String id, String qualityImprovementPlan, String updatedBy) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		String sql;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "";
			// Auto-commit stays at the JDBC default, so this single statement commits on its own.
			sql = "update topleveldomain set qualityimprovementplan=? "; 
			sql+= ", updateddate=now(), updatedby=?"; 
			sql+= " where id=? ";
	
			sql = db.prepareQuery(sql);
		
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(qualityImprovementPlan));
			rsStatement.setInt(p++, db.getIntegerDB(updatedBy));
			rsStatement.setInt(p++, db.getIntegerDB(id));
			
			rsStatement.executeUpdate();
		}
		catch(Exception e){				
			e = db.writeError(e);
			
			throw e;
		}
		finally{							
			//close open statement and connection
			if(rsStatement != null)
				rsStatement.close();
			
			if(con != null)
				con.close();
		}
	}

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String createdBy, String LSEActiveVersion) throws Exception{
		// Passes null for the parameter just before createdBy.
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, null, createdBy, LSEActiveVersion);
	}
	
	
	private DB db = null;
}
