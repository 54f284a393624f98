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
 * Writes domain records together with their customization guidance row and tags, opening a fresh
 * JDBC connection on each call.
 */
public class Project4 {
	private DB db = null;

	ServletContext _application = null;
	
	/**
	 * Inserts a new domain and its guidance row in one transaction and returns the domain code
	 * used, which may be generated. Every String parameter whose length or equals is taken must be
	 * non-null.
	 */
	public String insertSubDomain(String domainCode, 
			String languagePairCode
			, String topLevelDomainId
			, String v2DomainCode
			, String domainName
			, String domainName2
			, String domainDesc
			, String sourceLanguageVariant
			, String targetLanguageVariant
			, String engineCategory
			, String engineType
			, String googleAPIKey
			, String tags
			, String quality
			, String knownIssues
			, String targetAudience
			, String writingStyle
			, String generalGuidance
			, String email
			, String tempFlag
			, String externalTranslationKey1
			, String externalTranslationKey2
			, String resolveUnknownWords
			, String resolveUnknownWordProvider
			, String disabled
			, String customizationType	
			, String isTrial
			, String trialRetraining
			, String isTLD
			, String createdBy
			, String LSEActiveVersion
		) throws Exception {
		
		// Loads the JDBC driver class named by db.driver so DriverManager can find it before
		// connecting.
		Class.forName(db.driver).newInstance();

        Connection con = null;
        PreparedStatement rsStatement = null;
        String sql = "";

        boolean error = false;
        
        int domainCustomizationGuidanceId = -1;
        
        boolean bPass = false;
        
        try {        	
            con = DriverManager.getConnection(db.connectionString);
            // Auto-commit is off so the guidance row and the domain row become visible together at
            // the commit below. If either insert fails, the finally block rolls both back.
            con.setAutoCommit(false);
            
            Config2 _config = new Config2(_application);
            
        	// An empty domainCode is replaced by the next code from Config2, and that generated
        	// code is what the method returns. A null domainCode throws here.
        	if (domainCode.length() == 0) {
        		domainCode = _config.getNextDomain("domaincodetranslate");
        	}

    		// The existence check runs before any insert, so a duplicate leaves the database
    		// untouched.
    		String sExist = _config.checkDomainExist(domainCode, languagePairCode
    				, languagePairCode
    				, sourceLanguageVariant
    				, targetLanguageVariant
    				, sourceLanguageVariant
    				, targetLanguageVariant
    				, "add"
    				, engineType
    				).trim();
    		
    		// bPass marks this as an expected duplicate, so the catch rethrows it as is instead of
    		// passing it through db.writeError.
    		if (sExist.equals("exist") || sExist.equals("true")) {
    	    	bPass = true;
	            	throw new Exception("Domanin already exists.");
    		}
        	
        	//insert into domaincustomizationguidance
            sql = "";
            sql = "insert into domaincustomizationguidance (" 
            		+ "domaincustomizationguidancequalitycode"
            		+ ", knownissues"
            		+ ", targetaudience"
            		+ ", writingstyle"
            		+ ", generalguidance"
            		+ ", email"
            		
            		+ ", createddate"
            		+ ", createdby"
            		+ ", updateddate"
            		+ ", updatedby" 
            		+ ")  values (" 
            		+ "?"
            		+ ",?"
            		+ ",?"
            		+ ",?"
            		+ ",?"
            		+ ",?"

            		+ ",now()"
            		+ ",?"
            		+ ",now()"
            		+ ",?" 
            		+ ")"
            		;
            sql = db.prepareQuery(sql);
            // Generated keys are requested so the new guidance id can be linked from the domain
            // row.
            rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            
            // Binding order follows the column list. createdBy fills both createdby and updatedby,
            // while the two dates come from now() in SQL.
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
            
            //get the generate key of domaincustomizationguidance
			if(output > -1){
				ResultSet rs = rsStatement.getGeneratedKeys();
				if(rs.next()){
					domainCustomizationGuidanceId = rs.getInt(1);
				}
			}
            
			//continue on to insert domain
            if (output == 1) {
                sql = "";
                sql = "insert into domain (" 
                		+ "domaincode"
                		+ ", languagepaircode"
                		+ ", sourcelanguagevariant"
                		+ ", targetlanguagevariant "
                		+ ", topleveldomainid"
                		+ ", v2domaincode "
                		+ ", domaincustomizationguidanceid"
                		
                		+ ", domainname"
                		+ ", domainname2"
                		+ ", domaindesc"
                		+ ", enginecategory"
                		+ ", enginetype"
                		;
                
                // The column list, the placeholder list at 202 and the binding block at 243 are
                // built in three separate passes. Every condition and column order here must be
                // repeated exactly in the other two, or values shift into the wrong columns.
                // Parameter counts: 16 in the otherwise branch, 23 for version "4" with no
                // tempFlag and no customizationType, and 25 with both.
                if (LSEActiveVersion.equals("4")) {
	                // tempFlag must not be null. Only the empty string leaves the tempflag column
	                // out, and the same test guards its placeholder and its binding.
	                if (!tempFlag.equals("")) {
	                	sql = sql + ", tempflag";
	                }
                	sql = sql + ", externaltranslationkey1, externaltranslationkey2";
	                sql = sql + ", resolveunknownwords, resolveunknownwordprovider";
	                
	    			if (!IsEmpty(customizationType)) {
	    				sql = sql + ", customizationtype ";
	    			}
	                
	                sql = sql + ", istrial, trialretraining, istld";
	                sql = sql  + ", googleapikey";
	                
                } else {
                	sql = sql  + ", googleapikey";
                }
                
                sql = sql + ", disabled"
                		
                		+ ", createddate"
                		+ ", createdby"
                		+ ", updateddate"
                		+ ", updatedby" 
                		
                		+ ")  values (" 
                		+ "?"
                		+ ",?"
                		+ ",?"                		
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		;
                if (LSEActiveVersion.equals("4")) {
                	if (!tempFlag.equals("")) {
                		sql = sql + ",?";
                	}
	                sql = sql + ",?,?,?,?";
	                if (!IsEmpty(customizationType)) {
	    				sql = sql + ",? ";
	    			}
	                sql = sql + ", ?, ?, ?";
	                sql = sql + ",?";
                } else {
                	sql = sql + ",?";
                }
	            sql = sql + ",?"
	            		
                		+ ",now()"
                		+ ",?"
                		+ ",now()"
                		+ ",?" 
                		
                		+ ")";
                sql = db.prepareQuery(sql);
                rsStatement = con.prepareStatement(sql);
                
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
                // engineType is stored as a boolean via getValue3, unlike the string-valued
                // engineCategory.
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
	
	    			rsStatement.setBoolean(p++, db.getValue3(isTrial));
	                rsStatement.setInt(p++, db.getIntegerDB(trialRetraining));
	                rsStatement.setBoolean(p++, db.getValue3(isTLD));
	                
                	// An empty googleAPIKey is stored as SQL NULL; a null googleAPIKey throws
                	// here.
                	rsStatement.setString(p++, googleAPIKey.length() > 0 ? googleAPIKey : null);
	                
                } else {
                	rsStatement.setString(p++, googleAPIKey.length() > 0 ? googleAPIKey : null);
                }
                
                rsStatement.setBoolean(p++, db.getValue3(disabled));

                rsStatement.setString(p++, db.getValue2(createdBy));
                rsStatement.setString(p++, db.getValue2(createdBy));
                
                rsStatement.executeUpdate();
                // Tags are written after this commit, and insertSubDomainTags is not given this
                // connection. A failing tag insert still throws, but it cannot undo the committed
                // domain and guidance rows.
                con.commit();
                
                //insert tags table
                if (tags != null && tags.length() > 0) {
                	// Tags are split on commas and blank entries are skipped, but kept entries are
                	// passed untrimmed. For example, "a, b,,c" gives "a", " b" and "c", with " b"
                	// keeping its leading space.
                	String[] tagList = tags.split(",");
                	
                	for (int i = 0; i < tagList.length; i++) {
                		if (tagList[i].trim().length() > 0) {
                			insertSubDomainTags(domainCode, tagList[i]);
                		}
                	}
                }
            }
            
        	return domainCode;
            
        } catch (Exception e) {
        	// Any other error is replaced by what db.writeError returns, and that result is what
        	// the caller receives.
        	Exception e1 = e;
        	if (!bPass) {
        		e1 = db.writeError(e1);
        	}
        	error = true;
    		throw e1;
        } finally {
            // Rollback runs only after a failure; on success the commit above has already
            // happened.
            if (error && con != null)
            	con.rollback();
            
            if (rsStatement != null)
            	rsStatement.close();
            
            if (con != null)
            	con.close();                        
        }
        
	}

	/**
	 * Passes null for customizationType to the next overload.
	 */
	public void updateSubDomain(String domainCode, String languagePairCode
			, String v2DomainCode
			, String domainName
			, String domainName2
			, String domainDesc
			, String sourceLanguageVariant
			, String sourceLanguageVariantNew
			, String targetLanguageVariant
			, String targetLanguageVariantNew
			, String engineType
			, String googleAPIKey
			, String tags
			, String domainCustomizationGuidanceId
			, String quality
			, String knownIssues
			, String targetAudience
			, String writingStyle
			, String generalGuidance
			, String email
			, String tempFlag
			, String externalTranslationKey1
			, String externalTranslationKey2
			, String resolveUnknownWords
			, String resolveUnknownWordProvider
			, String disabled
			, String updatedBy
			, String LSEActiveVersion
	) throws Exception {
		
		updateSubDomain(domainCode, languagePairCode
				, v2DomainCode
				, domainName
				, domainName2
				, domainDesc
				, sourceLanguageVariant
				, sourceLanguageVariantNew
				, targetLanguageVariant
				, targetLanguageVariantNew
				, engineType
				, googleAPIKey
				, tags
				, domainCustomizationGuidanceId
				, quality
				, knownIssues
				, targetAudience
				, writingStyle
				, generalGuidance
				, email
				, tempFlag
				, externalTranslationKey1
				, externalTranslationKey2
				, resolveUnknownWords
				, resolveUnknownWordProvider
				, disabled
				
				, null
				, updatedBy
				, LSEActiveVersion
			);

	}
	
	/**
	 * Passes empty strings for isTrial, trialRetraining and isTLD. The full overload adds each of
	 * those columns only when IsEmpty reports it non-empty.
	 */
	public void updateSubDomain(String domainCode, String languagePairCode
			, String v2DomainCode
			, String domainName
			, String domainName2
			, String domainDesc
			, String sourceLanguageVariant
			, String sourceLanguageVariantNew
			, String targetLanguageVariant
			, String targetLanguageVariantNew
			, String engineType
			, String googleAPIKey
			, String tags
			, String domainCustomizationGuidanceId
			, String quality
			, String knownIssues
			, String targetAudience
			, String writingStyle
			, String generalGuidance
			, String email
			, String tempFlag
			, String externalTranslationKey1
			, String externalTranslationKey2
			, String resolveUnknownWords
			, String resolveUnknownWordProvider
			, String disabled
			, String customizationType
			, String updatedBy
			, String LSEActiveVersion
	) throws Exception {
		
		String isTrial = "";
		String trialRetraining = "";
		String isTLD = "";
		
		updateSubDomain(domainCode, languagePairCode
				, v2DomainCode
				, domainName
				, domainName2
				, domainDesc
				, sourceLanguageVariant
				, sourceLanguageVariantNew
				, targetLanguageVariant
				, targetLanguageVariantNew
				, engineType
				, googleAPIKey
				, tags
				, domainCustomizationGuidanceId
				, quality
				, knownIssues
				, targetAudience
				, writingStyle
				, generalGuidance
				, email
				, tempFlag
				, externalTranslationKey1
				, externalTranslationKey2
				, resolveUnknownWords
				, resolveUnknownWordProvider
				, disabled
				, customizationType
				, isTrial
				, trialRetraining
				, isTLD
				, updatedBy
				, LSEActiveVersion
			);
	}
	
	/**
	 * The connection keeps its default auto-commit, so each statement below takes effect as soon
	 * as it runs. A failure part way leaves the earlier guidance, domain and tag changes in place.
	 */
	public void updateSubDomain(String domainCode, String languagePairCode
			, String v2DomainCode
			, String domainName
			, String domainName2
			, String domainDesc
			, String sourceLanguageVariant
			, String sourceLanguageVariantNew
			, String targetLanguageVariant
			, String targetLanguageVariantNew
			, String engineType
			, String googleAPIKey
			, String tags
			, String domainCustomizationGuidanceId
			, String quality
			, String knownIssues
			, String targetAudience
			, String writingStyle
			, String generalGuidance
			, String email
			, String tempFlag
			, String externalTranslationKey1
			, String externalTranslationKey2
			, String resolveUnknownWords
			, String resolveUnknownWordProvider
			, String disabled
			, String customizationType
			, String isTrial
			, String trialRetraining
			, String isTLD
			, String updatedBy
			, String LSEActiveVersion			
		) throws Exception {
		
		Class.forName(db.driver).newInstance();

        Connection con = null;
        PreparedStatement rsStatement = null;
        String sql = "";
        
        boolean error = false;
        
        boolean bPass = false;
        
        try {        	
            con = DriverManager.getConnection(db.connectionString);
            
            Config2 _config = new Config2(_application);
        	
            sql = "";
            
        	//update domaincustomizationguidance
            int p = 1;
            
            // A blank id means the caller did not supply one, so the domain's existing guidance id
            // is looked up first. A null id throws here.
            if (domainCustomizationGuidanceId.trim().length() == 0) {
            	
            	//get domaincustomizationguidanceid
        		ArrayList<HashMap<String, Object>> dList = _config.getDomain("", domainCode, languagePairCode, "");
        		if (dList != null && dList.size() > 0) {
        			Common _common = new Common(null, _application);        		
        			domainCustomizationGuidanceId = _common.getHashMapValue(dList.get(0), "domaincustomizationguidanceid");
        		}

            }
            
            // Still blank means the domain has no guidance row, so a new one is inserted and its
            // generated id is linked below. updatedBy fills both createdby and updatedby.
            if (domainCustomizationGuidanceId.trim().length() == 0) {
            	//we do insert here since there is none exist earlier
                sql = "insert into domaincustomizationguidance (" 
                		+ "domaincustomizationguidancequalitycode"
                		+ ", knownissues"
                		+ ", targetaudience"
                		+ ", writingstyle"
                		+ ", generalguidance"
                		+ ", email"
                		
                		+ ", createddate"
                		+ ", createdby"
                		+ ", updateddate"
                		+ ", updatedby" 
                		+ ")  values (" 
                		+ "?"
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		+ ",?"
                		+ ",?"

                		+ ",now()"
                		+ ",?"
                		+ ",now()"
                		+ ",?" 
                		+ ")"
                		;
                sql = db.prepareQuery(sql);
                rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                
                p = 1;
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
	            
	            if(output > -1){
					ResultSet rs = rsStatement.getGeneratedKeys();
					if(rs.next()){
						iDomainCustomizationGuidanceid = rs.getInt(1);
					}
				}
	            
	            // If no key comes back the id stays blank, and that blank value is what gets
	            // written to the domain's guidance id.
	            if (iDomainCustomizationGuidanceid > -1) {
	            	domainCustomizationGuidanceId = String.valueOf(iDomainCustomizationGuidanceid);
	            }	            
            } else {
            
	            // "id=id" changes nothing; it only lets every following clause start with a comma.
	            sql = "update domaincustomizationguidance set id=id ";
	            
		            //parameter at index 1
		            sql = sql + ", domaincustomizationguidancequalitycode=?";
		
		            //parameter at index 2
		            sql = sql + ", knownissues=?";
		
		            //parameter at index 3
		            sql = sql + ", targetaudience=?";
		
		            //parameter at index 4
		            sql = sql + ", writingstyle=?";
		            
		            //parameter at index 5
		            sql = sql + ", generalguidance=?";
		            
		            //parameter at index 6
			    	sql = sql + ", email=?";
			    	
		            sql = sql + ", updateddate=now()";
		            //parameter at index 7
		            sql = sql + ", updatedby=?";
		            
	            sql = sql + " where id=?";
		            
	            sql = db.prepareQuery(sql);
	            rsStatement = con.prepareStatement(sql);
	            
	            //for domaincustomizationguidance
	            p = 1;
	            rsStatement.setString(p++, db.getValue2(quality));
	            rsStatement.setString(p++, db.getValue2(knownIssues));
	            rsStatement.setString(p++, db.getValue2(targetAudience));
	            rsStatement.setString(p++, db.getValue2(writingStyle));
	            rsStatement.setString(p++, db.getValue2(generalGuidance));
	            
	            rsStatement.setString(p++, db.getValue2(email));
	            
	            rsStatement.setString(p++, db.getValue2(updatedBy));
	            // Parameter 8 is the id in the where clause, bound as a string.
	            rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
	            
	            rsStatement.executeUpdate();
            }
            
            //update domain
            sql = "";
            
            // "domaincode=domaincode" only lets the following clauses start with a comma. The
            // domain code itself is never changed here; it only selects the row.
            sql = "update domain set domaincode=domaincode ";
            
            // A variant column is only written when the new value differs from the old one. This
            // test must match the one guarding its binding below.
            if (!(sourceLanguageVariant.equals(sourceLanguageVariantNew))) {
	            sql = sql + ", sourcelanguagevariant=?";
            }
            
            if (!(targetLanguageVariant.equals(targetLanguageVariantNew))) {
	            sql = sql + ", targetlanguagevariant=?";
            }
            
            sql = sql + ", domaincustomizationguidanceid=?";
            
            sql = sql + ", v2domaincode=?";
            
            // An empty languagePairCode, domainName or disabled leaves that column as stored.
            // v2domaincode, domainname2, domaindesc and the guidance id are always overwritten,
            // with whatever db.getValue2 makes of an empty string.
            if (languagePairCode.length() > 0) {
            	sql = sql + ", languagepaircode=?";
            }
            
            if (domainName.length() > 0) {
            	sql = sql + ", domainname=?";
            }

            sql = sql + ", domainname2=?";
            
            sql = sql + ", domaindesc=?";
            
    		if (disabled.length() > 0) {
	    		sql = sql + ", disabled=?";
    		}
    		
            // As in insertSubDomain, every condition here is repeated in the same order in the
            // binding block below. The otherwise branch binds only googleapikey among these
            // columns.
            if (LSEActiveVersion.equals("4")) {
                if (tempFlag.length() > 0) {
	        		sql = sql + ", tempflag=?";
                }
                
                if (resolveUnknownWords.length() > 0) {
	        		sql = sql + ", resolveunknownwords=?";
                }
                
                
	    		sql = sql + ", resolveunknownwordprovider=?";
	    		
	    		sql = sql + ", externaltranslationkey1=?";
	    		
	    		sql = sql + ", externaltranslationkey2=?";
	    		
    			if (!IsEmpty(customizationType)) {
    	    		sql = sql + ", customizationtype=? ";
    			}
    			
    			if (!IsEmpty(isTrial)) {
    	    		sql = sql + ", istrial=? ";
    			}
    			
    			if (!IsEmpty(trialRetraining)) {
    	    		sql = sql + ", trialretraining=? ";
    			}
    			
    			
    			if (!IsEmpty(isTLD)) {
    	    		sql = sql + ", istld=?";
    			}

    	    	sql = sql  + ", googleapikey=?";    			
    			
            } else {
        		sql = sql + ", googleapikey=?";
            }
    		
            sql = sql + ", updateddate=now()";

    		sql = sql + ", updatedby=?";

    		sql = sql + " where domaincode=?";            
            
            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);
            
            p = 1;
            if (!(sourceLanguageVariant.equals(sourceLanguageVariantNew))) {
            	rsStatement.setString(p++, sourceLanguageVariantNew);
            }
            
            if (!(targetLanguageVariant.equals(targetLanguageVariantNew))) {
            	rsStatement.setString(p++, targetLanguageVariantNew);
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
                
	    		rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
	    		
	    		rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
	    		
	    		rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
	    		
    			if (!IsEmpty(customizationType)) {
	        		rsStatement.setInt(p++, db.getIntegerDB(customizationType));
    			}
    			
    			if (!IsEmpty(isTrial)) {
	        		rsStatement.setBoolean(p++, db.getValue3(isTrial));
    			}
    			
    			if (!IsEmpty(trialRetraining)) {
	        		rsStatement.setInt(p++, db.getIntegerDB(trialRetraining));
    			}
    			
    			
    			if (!IsEmpty(isTLD)) {
	        		rsStatement.setBoolean(p++, db.getValue3(isTLD));
    			}
    			
                rsStatement.setString(p++, googleAPIKey.length() > 0 ? googleAPIKey : null);	                    			
                
            } else {
                rsStatement.setString(p++, googleAPIKey.length() > 0 ? googleAPIKey : null);	
            }
            
            rsStatement.setString(p++, db.getValue2(updatedBy));            
            rsStatement.setString(p++, db.getValue2(domainCode));            
            rsStatement.executeUpdate();
            
            //update tags table
        	deleteSubDomainTags(domainCode);
            if (tags != null && tags.length() > 0) {
            	String[] tagList = tags.split(",");
            	
            	for (int i = 0; i < tagList.length; i++) {
            		if (tagList[i].trim().length() > 0) {
            			insertSubDomainTags(domainCode, tagList[i]);
            		}
            	}
            }
            
            //update project table, set foldername to the domain name
            sql = "";
            // Every project row with this domain code gets foldername set to domainName, even when
            // domainName is empty and the domain row kept its old name above.
            sql = "update project set domaincode=?";
            
            sql = sql + ", foldername=?";
            
            sql = sql + ", updateddate=now()";
            sql = sql + ", updatedby=?";
            
            sql = sql + " where domaincode=?";
            
            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);
            
            p = 1;
            rsStatement.setString(p++, db.getValue2(domainCode));
            rsStatement.setString(p++, db.getValue2(domainName));            
            rsStatement.setString(p++, db.getValue2(updatedBy));            
            rsStatement.setString(p++, db.getValue2(domainCode));            
            rsStatement.executeUpdate();

            
        } catch (Exception e) {
        	Exception e1 = e;
        	if (!bPass) {
        		e1 = db.writeError(e1);
        	}
        	error = true;
    		throw e1;
        } finally {
            if (rsStatement != null)
            	rsStatement.close();

            if (con != null)
            	con.close();                        
        }
        
		
	}

}
