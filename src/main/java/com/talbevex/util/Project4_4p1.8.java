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

/**
 * Each method opens and closes its own connection and loads the driver class on every call.
 * Failures are passed through db.writeError and its returned exception is thrown.
 */
public class Project4_4p1 {
	
	private DB db = null;
	
	/**
	 * Inserts one row and returns the generated key, or -1 if the driver returns no key. The extra
	 * columns are written only when LSEActiveVersion is "4".
	 */
	public int insertSubDomainVersion(String domainCode, String versionNo, String statusCode, String typeCode, String description, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate, String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords, String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize, String includeLanguagePairFoundationData, String includeDomainFoundationData, String lastPublicationDate, String publicationStatus, String createdBy, String LSEActiveVersion) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        PreparedStatement rsStatement=null;
        int subDomainVersionId = -1;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	sql = "insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, subdomainversiontypecode, description ";           	
        	sql += ", includepreviousversiondata ";
        	sql += ", clientcataprovisioncompletetargetdate ";
        	sql += ", clientenginereleasetargetdate ";
        	sql += ", requiredbilingualsegments ";
        	sql += ", requiredbilingualsourcewords ";
        	sql += ", requiredbilingualtargetwords ";
        	sql += ", requireddictionarysegments ";
        	sql += ", requiredmonolingualurlcount ";
        	sql += ", requiredmonolingualdatasize ";
        	// The column list and the placeholder list are built apart, so both "4" branches must
        	// add columns and values in the same order. A null LSEActiveVersion throws here,
        	// inside the try.
        	if(LSEActiveVersion.equals("4")) {
        		sql += ", includelanguagepairfoundationdata ";
        		sql += ", includedomainfoundationdata ";
        		sql += ", lastchangedate ";
        		sql += ", lastpublicationdate ";
        		sql += ", publicationstatus ";
        	}        	
        	// Fourteen placeholders match the fourteen columns listed before the "4" block.
        	sql += ", createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        	if(LSEActiveVersion.equals("4")) {
        		// This fills includelanguagepairfoundationdata, includedomainfoundationdata,
        		// lastchangedate, lastpublicationdate and publicationstatus. lastchangedate takes
        		// now(), so it needs no bound value.
        		sql += ",?,?,now(),?,?";
        	}
        	// createddate and updateddate take now(). Only createdby and updatedby are bound.
        	sql += ",now(),?,now(),?)";
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            // The bind order must follow the placeholder order exactly, so p counts 14, then 4
            // more for "4", then 2.
            int p = 1;
            rsStatement.setString(p++,db.getValue2(domainCode));
            rsStatement.setString(p++,db.getValue2(versionNo));
            rsStatement.setString(p++,db.getValue2(statusCode));
            rsStatement.setString(p++,db.getValue2(typeCode));
            rsStatement.setString(p++,description);            
            rsStatement.setBoolean(p++, db.getValue3(includePreviousVersionData));
    
            rsStatement.setString(p++, db.getValue2(clientDataProvisionCompleteTargetDate));
            rsStatement.setString(p++, db.getValue2(clientEngineReleaseTargetDate));
            rsStatement.setString(p++, db.getValue2(requiredBilingualSegments));
            rsStatement.setString(p++, db.getValue2(requiredBilingualSourceWords));
            rsStatement.setString(p++, db.getValue2(requiredBilingualTargetWords));
            rsStatement.setString(p++, db.getValue2(requiredDictionarySegments));
            rsStatement.setString(p++, db.getValue2(requiredMonolingualUrlCount));
            rsStatement.setString(p++, db.getValue2(requiredMonolingualDataSize));
            if(LSEActiveVersion.equals("4")) {
	            rsStatement.setBoolean(p++, db.getValue3(includeLanguagePairFoundationData));
	            rsStatement.setBoolean(p++, db.getValue3(includeDomainFoundationData));
	            rsStatement.setString(p++, db.getValue2(lastPublicationDate));
	            rsStatement.setString(p++, db.getValue2(publicationStatus));
            }
            // createdBy is bound twice, as both createdby and updatedby.
            rsStatement.setString(p++,db.getValue2(createdBy));
            rsStatement.setString(p++,db.getValue2(createdBy));
            int output = rsStatement.executeUpdate();            
            // executeUpdate returns a row count of 0 or more, so this test always passes. Closing
            // the statement also closes the generated-key result set.
            if(output>-1) {                	
            	ResultSet rs = rsStatement.getGeneratedKeys();                	
    			if(rs.next()) {
    				subDomainVersionId = rs.getInt(1);
    			}                	
            }            	
            
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
		return subDomainVersionId;
	}
	
	/**
	 * Sets the status and updatedby, and stamps the matching stage date for codes "2" to "5". Any
	 * other code changes only the status and the change dates. A null statusCode throws at the
	 * first equals.
	 */
	public void updateSubDomainVersionStatus(String id, String statusCode, String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        PreparedStatement rsStatement=null;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	sql = "update subdomainversion set subdomainversionstatuscode=? ";           	
        	
        	if(statusCode.equals("2")) { // processing
        		sql += ", processingsubmissiondate=now()";
        	} else if (statusCode.equals("3")) { // processing completed
        		sql += ", processingcompletedate=now()";
        	} else if (statusCode.equals("4")) { // training
        		sql += ", trainingsubmissiondate=now()";
        	} else if(statusCode.equals("5")) {
        		sql += ", trainingcompletedate=now()";
        		sql += ", evaluationsubmissiondate=now()";
        	}
        	
        	sql += ", lastchangedate=now()";
        	sql += ", updateddate=now(), updatedby=?";       	
        	
        	sql += " where id=? ";
        	
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            // Only three values are bound whatever the code, because the stage dates all use
            // now().
            int p = 1;
            rsStatement.setString(p++,db.getValue2(statusCode));            
            rsStatement.setString(p++,db.getValue2(updatedBy));
            rsStatement.setString(p++,db.getValue2(id));                        
            rsStatement.executeUpdate();
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
	}
	
	/**
	 * Fills every other field with null and isManagement with null, which counts as
	 * non-management. description, clientcataprovisioncompletetargetdate and
	 * clientenginereleasetargetdate are still always written, from "" and null.
	 */
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
			String submitProcessing, String updatedBy, String LSEActiveVersion) throws Exception {
		updateSubDomainVersion(id, domainCode, versionNo, statusCode, null, null, submitProcessing, 
				null, null, null, null, null, 
				null, null, null, null, 
				null, null, updatedBy, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, null, 
				null, null, null, LSEActiveVersion);
	}
	
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
				String typeCode, String description,
				String submitProcessing, String includePreviousVersionData,
				String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate,
				String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords,
				String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize,
				String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy, String isManagement,
				String LSEActiveVersion) throws Exception {
		
			// Passes null for all management-only fields and for createdDate and updatedDate, so
			// updateddate falls back to now().
			updateSubDomainVersion(id, domainCode, versionNo, statusCode,
					typeCode, description, submitProcessing, includePreviousVersionData,
					clientDataProvisionCompleteTargetDate, clientEngineReleaseTargetDate,
					requiredBilingualSegments, requiredBilingualSourceWords, requiredBilingualTargetWords,
					requiredDictionarySegments, requiredMonolingualUrlCount, requiredMonolingualDataSize,
					includeLanguagePairFoundationData, includeDomainFoundationData, updatedBy, null,
					null, null, null, null,
					null, null, null, null,
					null, null, null, null,
					null, null, null, null, null,
					null, isManagement, LSEActiveVersion);
	}
	
	public void updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode,
			String typeCode, String description,
			String submitProcessing, String includePreviousVersionData,
			String clientDataProvisionCompleteTargetDate, String clientEngineReleaseTargetDate,
			String requiredBilingualSegments, String requiredBilingualSourceWords, String requiredBilingualTargetWords,
			String requiredDictionarySegments, String requiredMonolingualUrlCount, String requiredMonolingualDataSize,
			String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy,
			// below items are only written when isManagement is "true"
			String processingSubmissionDate, String processingEstimateDate, String processingCompleteDate,
			String trainingSubmissionDate, String trainingEstimateDate, String trainingCompleteDate,
			String evaluationSubmissionDate, String evaluationEstimateDate, String evaluationCompleteDate,
			String releaseEstimateDate, String releaseDate,
			String currentBilingualSegments, String currentBilingualSourceWords, String currentBilingualTargetWords,
			String currentDictionarySegments, String currentMonolingualUrlCount, String currentMonolingualDataSize,
			String createdDate, String updatedDate, String isManagement, String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		// Defaulting to "" lets the later equals("true") calls run without a null check.
		if(isManagement==null) {
			isManagement = "";
		}
		if(description==null) {
			description = "";
		}
		Connection con = null;
        PreparedStatement rsStatement=null;
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	String sql = "";
        	// "id=id" changes nothing. It gives every optional clause below a leading comma to
        	// attach to.
        	sql = "update subdomainversion set id=id ";

        	// Each optional SET clause here has a matching bind below under the same IsEmpty test.
        	// Adding or reordering one without the other shifts every later parameter.
        	if(!IsEmpty(versionNo)) sql += ", versionno=?";
        	if(!IsEmpty(statusCode)) sql += ", subdomainversionstatuscode=?";
        	if(!IsEmpty(typeCode)) sql += ", subdomainversiontypecode=?";
        	if(!IsEmpty(includePreviousVersionData)) sql += ", includepreviousversiondata=?";
        	        	
        	// submitProcessing only switches on this clause and binds no value.
        	if(!IsEmpty(submitProcessing)) sql += ", processingsubmissiondate=now()";
        	        	
        	// These three are set on every call, even when the caller passed nothing for them.
        	sql += ", description=?";
        	sql += ", clientcataprovisioncompletetargetdate=?";
        	sql += ", clientenginereleasetargetdate=?";
        	// LSEActiveVersion must be non-null here. Any value other than "4" skips these
        	// columns.
        	if(LSEActiveVersion.equals("4")) {
	        	if(!IsEmpty(includeLanguagePairFoundationData)) sql += ", includelanguagepairfoundationdata=?";
	        	if(!IsEmpty(includeDomainFoundationData)) sql += ", includedomainfoundationdata=?";
	        	sql += ", lastchangedate=now()";        		
        	}
        	
        	// Only the exact string "true" enables the management columns. The required* counts
        	// are written only in this branch.
        	if(isManagement.equals("true")) {
        		sql += ", processingsubmissiondate=?";
        		sql += ", processingestimatedate=?";
        		sql += ", processingcompletedate=?";
        		sql += ", trainingsubmissiondate=?";
        		sql += ", trainingestimatedate=?";
        		sql += ", trainingcompletedate=?";
        		sql += ", evaluationsubmissiondate=?";
        		sql += ", evaluationestimatedate=?";
        		sql += ", evaluationcompletedate=?";
        		sql += ", releaseestimatedate=?";
        		sql += ", releasedate=?";        		
        		sql += ", requiredbilingualsegments=?";
        		sql += ", requiredbilingualsourcewords=?";
        		sql += ", requiredbilingualtargetwords=?";
        		sql += ", requireddictionarysegments=?";
        		sql += ", requiredmonolingualurlcount=?";
        		sql += ", requiredmonolingualdatasize=?";
        		sql += ", currentbilingualsegments=?";
        		sql += ", currentbilingualsourcewords=?";
        		sql += ", currentbilingualtargetwords=?";
        		sql += ", currentdictionarysegments=?";
        		sql += ", currentmonolingualurlcount=?";
        		sql += ", currentmonolingualdatasize=?";        	
        		// createdDate is optional. updateddate takes the given value if present and
        		// otherwise now().
        		if(!IsEmpty(createdDate)) sql += ", createddate=?";
        		if(!IsEmpty(updatedDate)) {
        			sql += ", updateddate=?";
        		} else {
        			sql += ", updateddate=now()";
        		}
        	} else {
        		sql += ", updateddate=now()";        		
        	}
        	sql += ", updatedby=?";        	
        	        	
        	// Both domaincode and id must match. A mismatch updates no rows, and the count is not
        	// checked.
        	sql += " where domaincode=?";
        	sql += " and id=?";
        	
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            int p = 1;
            if(!IsEmpty(versionNo)) rsStatement.setString(p++,db.getValue2(versionNo));
            if(!IsEmpty(statusCode)) rsStatement.setString(p++,db.getValue2(statusCode));            
            if(!IsEmpty(typeCode)) rsStatement.setString(p++,db.getValue2(typeCode));                    
            if(!IsEmpty(includePreviousVersionData)) rsStatement.setBoolean(p++, db.getValue3(includePreviousVersionData));            
            
            rsStatement.setString(p++, db.getValue2(description));
            rsStatement.setString(p++, db.getValue2(clientDataProvisionCompleteTargetDate));
            rsStatement.setString(p++, db.getValue2(clientEngineReleaseTargetDate));
            
            if(LSEActiveVersion.equals("4")) {
            	// Boolean.parseBoolean gives true only for "true", ignoring case. Every other
            	// non-empty value stores false.
            	if(!IsEmpty(includeLanguagePairFoundationData)) rsStatement.setBoolean(p++, Boolean.parseBoolean(includeLanguagePairFoundationData));
            	 if(!IsEmpty(includeDomainFoundationData)) rsStatement.setBoolean(p++, db.getValue3(includeDomainFoundationData));
            }
            
            if(isManagement.equals("true")) {
            	rsStatement.setString(p++,db.getValue2(processingSubmissionDate));
                rsStatement.setString(p++,db.getValue2(processingEstimateDate));
                rsStatement.setString(p++,db.getValue2(processingCompleteDate));
                rsStatement.setString(p++,db.getValue2(trainingSubmissionDate));
                rsStatement.setString(p++,db.getValue2(trainingEstimateDate));
                rsStatement.setString(p++,db.getValue2(trainingCompleteDate));
                rsStatement.setString(p++,db.getValue2(evaluationSubmissionDate));
                rsStatement.setString(p++,db.getValue2(evaluationEstimateDate));
                rsStatement.setString(p++,db.getValue2(evaluationCompleteDate));
                rsStatement.setString(p++,db.getValue2(releaseEstimateDate));
                rsStatement.setString(p++,db.getValue2(releaseDate));
                rsStatement.setString(p++,db.getValue2(requiredBilingualSegments));
                rsStatement.setString(p++,db.getValue2(requiredBilingualSourceWords));
                rsStatement.setString(p++,db.getValue2(requiredBilingualTargetWords));
                rsStatement.setString(p++,db.getValue2(requiredDictionarySegments));
                rsStatement.setString(p++,db.getValue2(requiredMonolingualUrlCount));
                rsStatement.setString(p++,db.getValue2(requiredMonolingualDataSize));
                rsStatement.setString(p++,db.getValue2(currentBilingualSegments));
                rsStatement.setString(p++,db.getValue2(currentBilingualSourceWords));
                rsStatement.setString(p++,db.getValue2(currentBilingualTargetWords));
                rsStatement.setString(p++,db.getValue2(currentDictionarySegments));
                rsStatement.setString(p++,db.getValue2(currentMonolingualUrlCount));
                rsStatement.setString(p++,db.getValue2(currentMonolingualDataSize));
                // These two binds must stay in the same order as their SQL clauses at 248 and 249.
                if(!IsEmpty(createdDate)) rsStatement.setString(p++,db.getValue2(createdDate));
                if(!IsEmpty(updatedDate)) rsStatement.setString(p++,db.getValue2(updatedDate));
            }             
            
            // The last three binds follow the fixed tail: updatedby, domaincode, id.
            rsStatement.setString(p++,db.getValue2(updatedBy));
            rsStatement.setString(p++,db.getValue2(domainCode));
            rsStatement.setString(p++,db.getValue2(id));                        
            rsStatement.executeUpdate();
        }catch (Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rsStatement!=null) {
        		rsStatement.close();
        	}
        	if(con!=null) {
        		con.close();
        	}
        }
	}

	/**
	 * Each empty filter is left out, so with all three empty every status row is returned, ordered
	 * by sequence.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionStatus(String code, String name, String desc) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
        ResultSet rst=null;
        PreparedStatement rsStatement=null;        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
        try {		         	           
        	
        	con = DriverManager.getConnection(db.connectionString);
        	// "1=1" lets each filter start with " and ".
        	String sql = "SELECT * FROM subdomainversionstatus where 1=1 ";
        	if (!IsEmpty(code)) {
        		sql += " and subdomainversionstatuscode=?";
        	}
        	if (!IsEmpty(name)) {
        		sql += " and subdomainversionstatusname=?";
        	}
        	if (!IsEmpty(desc)) {
        		sql += " and subdomainversionstatusdesc=?";        	}
        	sql += " order by sequence ";
        	sql = db.prepareQuery(sql);            
            rsStatement = con.prepareStatement(sql);
            int p = 1;
            if(!IsEmpty(code)) rsStatement.setString(p++, db.getValue2(code));
            if(!IsEmpty(name)) rsStatement.setString(p++, db.getValue2(name));
            if(!IsEmpty(desc)) rsStatement.setString(p++, db.getValue2(desc));            
            rst = rsStatement.executeQuery();
            HashMap<String, Object> oRow = null;
            ResultSetMetaData oMeta = rst.getMetaData();
		  	int columns = oMeta.getColumnCount();
		  	while(rst.next()){
		  		oRow = new HashMap<String, Object>();
		        for(int i=1;i<=columns;i++){
		        	// Keys are column labels. If two columns share a label, the later value
		        	// replaces the earlier one in the map.
		        	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
		        }
		        alData.add(oRow);
		  	}
			
        } catch(Exception e) {
        	Exception e1 = db.writeError(e);
        	throw e1;
        } finally {
        	if(rst!=null) rst.close();
        	if(rsStatement!=null) rsStatement.close();
        	if(con!=null) con.close();
        }
		

		return alData;
	}
}
