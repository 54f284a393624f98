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

/*
 * Sub-domain update methods, which write domain, domain customization guidance and project rows
 * and manage sub-domain tags.
 */
public class Project4 
{
	/**
	 * db must be assigned before any method runs, since each one reads db.driver and
	 * db.connectionString first.
	 */
	private DB db = null;
	ServletContext _application = null;
	
	// <-- SUB-DOMAIN
		public void updateSubDomainAdmin(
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
                String aliasDomainCode,
                String engineCategory,
                String capitalizeCode,
                String minMemory,
                String minServer,
                String maxServer,
                String serverSegmentSize,
                String truecase,
                String reorder,
                String decompound,
                String sourceTokenizeVersion,
                String targetTokenizeVersion,
                String eosSegment,
                String engineClassification,
                String locationSite,
                String engineNote,
                String propertyBag,
                String warningFlag,
                String confidenceScore,
                String updatedBy,            			
    			String LSEActiveVersion
    	) throws Exception
		{
			// Passes null for the eight decoder/NMT fields, so the domain update leaves those
			// columns untouched instead of overwriting them.
			updateSubDomainAdmin(
					domainCode,
	    			languagePairCode,
					v2DomainCode, domainName, domainName2, 
					domainDesc, sourceLanguageVariant, sourceLanguageVariantNew,
	    			targetLanguageVariant, targetLanguageVariantNew, engineType, googleAPIKey, tags, 
					domainCustomizationGuidanceId, quality, knownIssues, targetAudience, writingStyle, 
					generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, 
					resolveUnknownWords, resolveUnknownWordProvider,disabled, customizationType,aliasDomainCode, 
	                engineCategory, capitalizeCode, minMemory, minServer, maxServer, serverSegmentSize, 
	                truecase, reorder, decompound, sourceTokenizeVersion, targetTokenizeVersion, 
	                eosSegment, engineClassification, locationSite, engineNote, propertyBag, warningFlag, confidenceScore,
	                null, null, null, null, null, null, null, null,
					updatedBy, LSEActiveVersion
					);
		}
    	
		/**
		 * Writes a sub-domain in up to four steps: its customization guidance row, the domain row,
		 * its tags and the project rows that point at it. Text fields other than the eight
		 * NMT/decoder ones and tags are dereferenced directly, so passing null throws a
		 * NullPointerException.
		 */
		public void updateSubDomainAdmin(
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
                String aliasDomainCode,
                String engineCategory,
                String capitalizeCode,
                String minMemory,
                String minServer,
                String maxServer,
                String serverSegmentSize,
                String truecase,
                String reorder,
                String decompound,
                String sourceTokenizeVersion,
                String targetTokenizeVersion,
                String eosSegment,
                String engineClassification,
                String locationSite,
                String engineNote,
                String propertyBag,
                String warningFlag,
                String confidenceScore,
				String decoderType,
            	String decoderTimeout,
            	String alignmentMethod,
				String minServerNMT,
				String maxServerNMT,
				String minLengthNMT,
				String qualityThresholdNMT,
				String locationSiteNMT,
                String updatedBy,            			
    			String LSEActiveVersion
    	) throws Exception
		{
			Class.forName(db.driver).newInstance();		
            Connection con = null;
            PreparedStatement rsStatement = null;
            boolean error = false;
            boolean bPass = false;
            try
            {		
        		// The connection is left in JDBC's default auto-commit mode, so each statement
        		// commits on its own. A failure partway through keeps the writes that already ran,
        		// for example a new guidance row with no domain pointing at it.
        		con = DriverManager.getConnection(db.connectionString);
        		Config2 _config = new Config2(_application);
        		String sql = "";
                
	            // When no guidance id is passed, the one already stored on the domain is reused,
	            // so an existing row is updated rather than duplicated.
	            if (domainCustomizationGuidanceId.trim().length() == 0)
	            {
	            	ArrayList<HashMap <String, Object>> dList = _config.getDomain("", domainCode,languagePairCode,"");
	            	if (dList != null && dList.size() > 0)
	            	{
	            		Common _common = new Common(null,_application);
	            		domainCustomizationGuidanceId =  _common.getHashMapValue(dList.get(0), "domaincustomizationguidanceid");
	            	}
	            }
	            // Still empty means the domain has no guidance row yet, so one is inserted and its
	            // generated key becomes the id written to the domain below.
	            if (domainCustomizationGuidanceId.trim().length() == 0)
	            {
	            	    				
					sql = "insert into domaincustomizationguidance (domaincustomizationguidancequalitycode, knownissues, targetaudience, writingstyle, generalguidance, email, createddate, createdby, updateddate, updatedby) "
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
		            // executeUpdate returns a row count of 0 or more, so this always holds once
		            // the insert returns. If no key comes back, the id stays empty.
		            if (output > -1) 
		            {
				    	ResultSet rs = rsStatement.getGeneratedKeys();
				        if( rs.next() )
				        {
				        	iDomainCustomizationGuidanceid = rs.getInt(1);
	           			}
		            }

		            if (iDomainCustomizationGuidanceid > -1)
					{
	            		domainCustomizationGuidanceId = String.valueOf(iDomainCustomizationGuidanceid);
					}
	            }
	            else
	            {	
					// The no-op "id=id" lets every following fragment start with a comma.
					sql = "update domaincustomizationguidance set id=id ";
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
	        	// "domaincode=domaincode" is a no-op so that each optional column can be appended
	        	// as ", col=?" whatever is included before it.
	        	sql = "update domain set domaincode=domaincode ";
	        	// A language variant is written only when the new value differs from the current
	        	// one.
	        	if (sourceLanguageVariant.equals(sourceLanguageVariantNew) == false)
	        	{
	        		sql += ", sourcelanguagevariant=?";
	        	}
	        	if (targetLanguageVariant.equals(targetLanguageVariantNew) == false)
	        	{
	        		sql += ", targetlanguagevariant=?";
	        	}
	        	sql += ", domaincustomizationguidanceid=?";
	        	sql += ", v2domaincode=?";
	        	// An empty language pair code or domain name leaves that column unchanged. Empty
	        	// disabled, tempFlag and resolve-unknown-word values below behave the same way.
	        	if (languagePairCode.length() > 0)
        		{
	        		sql += ", languagepaircode=?";
        		}
	        	if (domainName.length() > 0)
	        	{
	        		sql += ", domainname=?";
	        	}
	        	sql += ", domainname2=?";
	        	sql += ", domaindesc=?";
	        	
	        	if (disabled.length() > 0)
	        	{
        			sql += ", disabled=?";
        		}
	        	if (tempFlag.length() > 0)
	        	{
	        		sql += ", tempflag=?";
	        	}	        
	        	if (resolveUnknownWords.length() > 0)
	        	{
	        		sql += ", resolveunknownwords=?";
	        	}	
	        	if (resolveUnknownWordProvider.length() > 0)
	        	{
	        		sql += ", resolveunknownwordprovider=?";
	        	}
	        	
	        	sql += ", externaltranslationkey1=?";
	        	sql += ", externaltranslationkey2=?";
	        	if (IsEmpty(customizationType) == false)
	        	{
	        		sql += ", customizationtype=? ";
	        	}
	        	sql += ", googleapikey=?";
	        	sql += ", aliasdomaincode=? ";
	        	sql += ", enginecategory=? ";
	        	sql += ", capitalizecode=? ";
	        	sql += ", minmemory=? ";
	        	sql += ", minserver=? ";
	        	sql += ", maxserver=? ";
	        	sql += ", serversegmentsize=? ";
	        	sql += ", truecase=? ";
	        	sql += ", reorder=? ";
	        	sql += ", decompound=? ";
	        	sql += ", sourcetokenizeversion=? ";
	        	sql += ", targettokenizeversion=? ";
	        	sql += ", eossegmentcount=? ";
	        	sql += ", engineclassification=? ";
	        	sql += ", locationsite=? ";
	        	sql += ", enginenote=? ";
	        	sql += ", classandpropertybag=? ";
	        	sql += ", warningflag=? ";
	        	sql += ", confidencescore=? ";
				// For these eight fields, null means "leave the column as it is". Any non-null
				// value, even an empty string, adds the column to the update.
				if (decoderType!=null)
					sql += ", decodertype=? ";
	        	if (decoderTimeout!=null)
	        		sql += ", decodertimeout=? ";
	        	if (alignmentMethod!=null)
	        		sql += ", alignmentmethod=? ";
	        	if (minServerNMT!=null)
	        		sql += ", minservernmt=? ";
	        	if (maxServerNMT!=null)
	        		sql += ", maxservernmt=? ";
	        	if (minLengthNMT!=null)
	        		sql += ", minlengthnmt=? ";
	        	if (qualityThresholdNMT!=null)
	        		sql += ", qualitythresholdnmt=? ";
	        	if (locationSiteNMT!=null)
	        		sql += ", locationsitenmt=? ";

				
	        	sql += ", updateddate=now()";
	        	sql += ", updatedby=?";
	        	
	        	sql += " where domaincode=?";
	        	sql = db.prepareQuery(sql);

	        	rsStatement = con.prepareStatement(sql);
	    		int p = 1;

	        	// Bindings must follow the same order and the same conditions as the SQL built
	        	// above. If a condition is changed in one place but not the other, every later
	        	// placeholder shifts by one.
	        	if (sourceLanguageVariant.equals(sourceLanguageVariantNew) == false)
	        	{
	        		rsStatement.setString(p++, sourceLanguageVariantNew);
	        	}
	        	if (targetLanguageVariant.equals(targetLanguageVariantNew) == false)
	        	{
	        		rsStatement.setString(p++, targetLanguageVariantNew);
	        	}
	        	
				rsStatement.setString(p++, db.getValue2(domainCustomizationGuidanceId));
				rsStatement.setString(p++, db.getValue2(v2DomainCode));
				
				if (languagePairCode.length() > 0)
        		{
        			rsStatement.setString(p++, db.getValue2(languagePairCode));
        		} 
				if (domainName.length() > 0)
	        	{
					rsStatement.setString(p++, db.getValue2(domainName));
	        	}
	        	rsStatement.setString(p++, db.getValue2(domainName2));
	        	rsStatement.setString(p++, db.getValue2(domainDesc));
	        	if (disabled.length() > 0)
	        	{
					rsStatement.setBoolean(p++, db.getValue3(disabled));
	        	}			
	        	if (tempFlag.length() > 0)
	        	{
        			rsStatement.setBoolean(p++, db.getValue3(tempFlag));
	        	}
	        	if (resolveUnknownWords.length() > 0)
	        	{
        			rsStatement.setBoolean(p++, db.getValue3(resolveUnknownWords));
	        	}
	        	if (resolveUnknownWordProvider.length() > 0)
	        	{
					rsStatement.setString(p++, db.getValue2(resolveUnknownWordProvider));
	        	}

	        	rsStatement.setString(p++, db.getValue2(externalTranslationKey1));
	        	rsStatement.setString(p++, db.getValue2(externalTranslationKey2));
	        	if (IsEmpty(customizationType) == false)
	        	{
	        		rsStatement.setInt(p++, db.getIntegerDB(customizationType));	        	
	        	}
	        	// An empty Google API key is stored as SQL NULL.
	        	rsStatement.setString(p++, (googleAPIKey.length() > 0 ?  googleAPIKey : null));
	        	rsStatement.setString(p++, db.getValue2(aliasDomainCode));
	        	rsStatement.setString(p++, db.getValue2(engineCategory));
	        	rsStatement.setString(p++, db.getValue2(capitalizeCode));
	        	rsStatement.setString(p++, db.getValue2(minMemory));
	        	rsStatement.setString(p++, db.getValue2(minServer));
	        	rsStatement.setString(p++, db.getValue2(maxServer));
	        	rsStatement.setString(p++, db.getValue2(serverSegmentSize));
				
	        	// Only "1" or "true" in any case counts as true. Any other value, such as "yes" or
	        	// "", stores false. Reorder, decompound and confidence score use the same rule.
	        	Boolean bTruecase = false;
	        	if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
	        	{
	        		bTruecase = true;
	        	}
	        	rsStatement.setBoolean(p++, bTruecase);
	        	
	        	Boolean bReorder = false;
	        	if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
	        	{
	        		bReorder = true;
	        	}	        	
	        	rsStatement.setBoolean(p++, bReorder);
	        	
	        	Boolean bDecompound = false;
	        	if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
	        	{
	        		bDecompound = true;
	        	}		
	        	rsStatement.setBoolean(p++, bDecompound);
	        	
	        	rsStatement.setString(p++, db.getValue2(sourceTokenizeVersion));
	        	rsStatement.setString(p++, db.getValue2(targetTokenizeVersion));
	        	rsStatement.setString(p++, db.getValue2(eosSegment));
	        	rsStatement.setString(p++, db.getValue2(engineClassification));
	        	rsStatement.setString(p++, db.getValue2(locationSite));
	        	rsStatement.setString(p++, db.getValue2(engineNote));	        	
	        	rsStatement.setString(p++, db.getValue2(propertyBag));	        	
	        	rsStatement.setString(p++, db.getValue2(warningFlag));	        	
	        	
	        	Boolean bConfidencescore = false;
	        	if (confidenceScore.equals("1") || confidenceScore.toLowerCase().equals("true"))
	        	{
	        		bConfidencescore = true;
	        	}	        		        	
	        	rsStatement.setBoolean(p++, bConfidencescore);
				if (decoderType!=null)
					rsStatement.setString(p++, db.getValue2(decoderType));
	        	
				if (decoderTimeout!=null)
		        		rsStatement.setString(p++, db.getValue2(decoderTimeout));

				if (alignmentMethod!=null)
		        		rsStatement.setString(p++, db.getValue2(alignmentMethod));

				if (minServerNMT!=null)
		        		rsStatement.setString(p++, db.getValue2(minServerNMT));
				if (maxServerNMT!=null)
		        		rsStatement.setString(p++, db.getValue2(maxServerNMT));
				if (minLengthNMT!=null)
		        		rsStatement.setString(p++, db.getValue2(minLengthNMT));
				if (qualityThresholdNMT!=null)
		        		rsStatement.setString(p++, db.getValue2(qualityThresholdNMT));
				if (locationSiteNMT!=null)
		        		rsStatement.setString(p++, db.getValue2(locationSiteNMT));
				
	        	rsStatement.setString(p++, db.getValue2(updatedBy));	        	
	        	rsStatement.setString(p++, db.getValue2(domainCode));
	        	
	        	rsStatement.executeUpdate();

	        	// Tags are replaced wholesale: all existing tags are deleted first, so an empty or
	        	// null tags string leaves the sub-domain with no tags.
	        	deleteSubDomainTags(domainCode);
	        		        	
	        	if (tags != null && tags.length() > 0)
	        	{
	        		String[] tagList = tags.split(",");
	        		for (int i = 0; i < tagList.length; i++)
	        		{	        			
	        			// Blank entries are skipped but the others are not trimmed. For example,
	        			// "a,,b" inserts "a" and " b" (the second keeps its leading space).
	        			if (tagList[i].trim().length() > 0)
	        			{		        	
	        				insertSubDomainTags(domainCode, tagList[i]);
	        			}			
	        		}	        		
	        	}	        	
	        	
	        	sql = "";        	
	        	// Project rows keep their domain code. Their foldername takes domainName even when
	        	// it is empty, unlike the domain row above, which skips an empty name.
	        	sql = "update project set domaincode=?";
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
			}
			catch (Exception e)
			{
				// Errors go through db.writeError, and the object it returns is rethrown to the
				// caller.
				if (bPass == false){
				e = db.writeError(e);}
				error = true;
				throw e;
			}
			finally 
			{
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();		
			}			
		}
		
		/**
		 * Without a capitalize code, only the domain's own version is activated.
		 */
		public void updateSubDomainActive(
    			String topLevelDomainId,
    			String domainCode,
    			String versionNo,
    			String updatedBy   			
    			) throws Exception
		{
    		updateSubDomainActive(topLevelDomainId, domainCode, "", versionNo, updatedBy);
		}
	    	
		/**
		 * Activates a version: sets versionno and re-enables the domain within the given top-level
		 * domain. When a capitalize code is given, the matching capitalize sub-domain version is
		 * marked active (status 7) and that domain is moved to the same version.
		 */
		public void updateSubDomainActive(
				String topLevelDomainId,
    			String domainCode, 
    			String domainCapitalizeCode,
    			String versionNo, 
    			String updatedBy   			
    			) throws Exception
		{
			// Loads the JDBC driver class named in db before DriverManager is asked for a
			// connection.
			Class.forName(db.driver).newInstance();		
            Connection con = null;
            PreparedStatement rsStatement = null;
            try
            {
            	con = DriverManager.getConnection(db.connectionString);
            	String sql = "";
	    	    sql = "update domain set domaincode=domaincode ";
	    	    sql += ", versionno=?";
	    	    // Activating always clears the disabled flag.
	    	    sql += ", disabled=0";
	    	    sql += ", updateddate=now()";
	    	    sql += ", updatedby=?";
	    	    sql += " where domaincode=? ";
	    	    sql += " and topleveldomainid=? ";
	    	    sql = db.prepareQuery(sql);
	    	
	        	rsStatement = con.prepareStatement(sql); 
	        	int p = 1;
	        	
	        	// All ids here are parsed with Integer.valueOf, so versionNo, updatedBy,
	        	// domainCode and topLevelDomainId must be numeric strings, or a
	        	// NumberFormatException is thrown. Unlike updateSubDomainAdmin, updatedBy is bound
	        	// as an integer here.
	        	rsStatement.setInt(p++, Integer.valueOf(versionNo));	        	
	        	rsStatement.setInt(p++, Integer.valueOf(updatedBy));	        	
	        	rsStatement.setInt(p++, Integer.valueOf(domainCode));	
	        	rsStatement.setInt(p++, Integer.valueOf(topLevelDomainId));
	        	rsStatement.executeUpdate();
	        	
	    	    if (IsEmpty(domainCapitalizeCode) == false)
	    	    {
	    	    	// Only the first row returned is used for the capitalize version's id and
	    	    	// status.
	    	    	ArrayList <HashMap <String,Object>> vList = getSubDomainVersionInfo(null, domainCapitalizeCode, versionNo, "", false);
	    	    	if (vList != null && vList.size() > 0)
	    	    	{
	    	    		Common oCommon = new Common(null, _application);	    	    		
	    	    		String vId = oCommon.getHashMapValue(vList.get(0), "id");
	    	    		String capitalizeVersionStatusCode = oCommon.getHashMapValue(vList.get(0), "subdomainversionstatuscode");
	    	    		// The status update is skipped when the version is already 7. The domain
	    	    		// update below still runs whenever a version row was found.
	    	    		if (capitalizeVersionStatusCode.equals("7") == false)
	    	    		{
			    	    	sql = "";
			    	    	sql = "update subdomainversion set subdomainversionstatuscode=? ";
			    	    	sql += ", updateddate=now()";
			    	    	sql += ", updatedby=?";
			    	    	sql += " where domaincode=? ";
			    	    	sql += " and versionno=?";
			    	    	sql = db.prepareQuery(sql);
			    	    
			    	    	rsStatement = con.prepareStatement(sql); 
			    	    	p = 1;
			    	    	
			    	    	rsStatement.setInt(p++, Integer.valueOf("7"));//active	        	
			    	    	rsStatement.setInt(p++, Integer.valueOf(updatedBy));	        	
			    	    	rsStatement.setInt(p++, Integer.valueOf(domainCapitalizeCode));	
			    	    	rsStatement.setInt(p++, Integer.valueOf(versionNo));
			    	    	rsStatement.executeUpdate();
	    	    		}
			    	    
			    	    
			    	    
	    	    		sql = "";
			    	    // Unlike the first update, this one has no top-level domain filter, so
			    	    // every domain row with the capitalize code is moved to versionNo.
			    	    sql = "update domain set domaincode=domaincode ";
			    	    sql += ", versionno=?";
			    	    sql += ", disabled=0";
			    	    sql += ", updateddate=now()";
			    	    sql += ", updatedby=?";
			    	    sql += " where domaincode=? ";
			    	    sql = db.prepareQuery(sql);
			    	
			        	rsStatement = con.prepareStatement(sql); 
			        	p = 1;
			        	
			        	rsStatement.setInt(p++, Integer.valueOf(versionNo));	        	
			        	rsStatement.setInt(p++, Integer.valueOf(updatedBy));	        	
			        	rsStatement.setInt(p++, Integer.valueOf(domainCapitalizeCode));	
			        	rsStatement.executeUpdate();
	    	    	}
	    	    }	        	
			}
			catch (Exception e)
			{
				e = db.writeError(e);
				throw e;
			}
			finally 
			{
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();		
			}			
		}
		
		// SUB-DOMAIN -->

}
