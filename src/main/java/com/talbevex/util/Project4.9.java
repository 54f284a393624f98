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
 * Data access for sub-domain versions and their statuses. Every method opens its own connection
 * from db.connectionString and closes it before returning.
 */
public class Project4 {
	private DB db = null;
	
	
	public int					insertSubDomainVersion(String domainCode, String versionNo, String statusCode
			, String typeCode, String description, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate
			, String clientEngineReleaseTargetDate
			, String requiredBilingualSegments, String requiredBilingualSourceWords
			, String requiredBilingualTargetWords, String requiredDictionarySegments
			, String requiredMonolingualUrlCount, String requiredMonolingualDataSize
			, String createdBy, String LSEActiveVersion) throws Exception
	{

		// Passes null for the four fields that only version "4" writes, so a "4" caller stores
		// nothing supplied for them.
		return						insertSubDomainVersion(domainCode, versionNo, statusCode
				, typeCode, description, includePreviousVersionData, clientDataProvisionCompleteTargetDate, clientEngineReleaseTargetDate
				, requiredBilingualSegments, requiredBilingualSourceWords
				, requiredBilingualTargetWords, requiredDictionarySegments
				, requiredMonolingualUrlCount, requiredMonolingualDataSize
				, null, null
				, null, null
				, createdBy, LSEActiveVersion);
	}
	
	
	public int					insertSubDomainVersion(String domainCode, String versionNo, String statusCode
			, String typeCode, String description, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate
			, String clientEngineReleaseTargetDate
			, String requiredBilingualSegments, String requiredBilingualSourceWords
			, String requiredBilingualTargetWords, String requiredDictionarySegments
			, String requiredMonolingualUrlCount, String requiredMonolingualDataSize
			, String includeLanguagePairFoundationData, String includeDomainFoundationData
			, String lastPublicationDate, String publicationStatus
			, String createdBy, String LSEActiveVersion) throws Exception
	{
		// Loads the JDBC driver class so DriverManager can resolve db.connectionString on the next
		// call.
		Class.forName(db.driver).newInstance();
		Connection							con = null;
		PreparedStatement					rsStatement = null;

		int 								subDomainVersionId = -1;

		try{
			con      =    DriverManager.getConnection(db.connectionString);
			String												sql = "";

			// The column list, the placeholder list and the setter calls below must stay in the
			// same order and count. The base part has 14 columns and 14 placeholders.
			sql =  "insert into subdomainversion" 
					+ " (domaincode, versionno, subdomainversionstatuscode, subdomainversiontypecode, description "
					+ ", includepreviousversiondata "
					+ ", clientcataprovisioncompletetargetdate "
					+ ", clientenginereleasetargetdate "
					+ ", requiredbilingualsegments "
					+ ", requiredbilingualsourcewords "
					+ ", requiredbilingualtargetwords "
					+ ", requireddictionarysegments "
					+ ", requiredmonolingualurlcount "
					+ ", requiredmonolingualdatasize "
					;
			// version 4 adds the foundation-data and publication columns
			if (LSEActiveVersion.equals("4")) {
				// LSEActiveVersion must not be null, or equals throws before any SQL runs. Only
				// the exact string "4" adds these five columns.
				sql		   +=	  ", includelanguagepairfoundationdata "
						  +    ", includedomainfoundationdata "
						  +    ", lastchangedate "
						  + 	  ", lastpublicationdate "
						  +    ", publicationstatus "
						  ;
			}

			// createddate and updateddate take now(), so only createdby and updatedby get
			// placeholders here.
			sql		   +=	  ", createddate, createdby, updateddate, updatedby) "
					+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?"
					;

			if (LSEActiveVersion.equals("4")) {
				// Five version-4 columns but four placeholders: the third, lastchangedate, is
				// stamped with now(), matching its place in the column list.
				sql		   +=		",?,?,now(),?,?";
			}
			sql    		+=	",now(),?,now(),?)"
					;
			sql = db.prepareQuery(sql);


			rsStatement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// p must advance once per placeholder. Each optional block below binds exactly the
			// placeholders its matching SQL block added.
			int p = 1;
			rsStatement.setString(p++, (String)	db.getValue2(domainCode));
			rsStatement.setString(p++, (String)	db.getValue2(versionNo));
			rsStatement.setString(p++, (String)	db.getValue2(statusCode));
			rsStatement.setString(p++, (String)	db.getValue2(typeCode));
			rsStatement.setString(p++,description);

			// Boolean columns go through getValue3 and are cast to boolean, unlike the string
			// columns that use getValue2.
			rsStatement.setBoolean(p++, (boolean) db.getValue3(includePreviousVersionData));

			rsStatement.setString(p++,  (String)db.getValue2(clientDataProvisionCompleteTargetDate));
			rsStatement.setString(p++,  (String)db.getValue2(clientEngineReleaseTargetDate));
			rsStatement.setString(p++, (String) db.getValue2(requiredBilingualSegments));
			rsStatement.setString(p++, (String) db.getValue2(requiredBilingualSourceWords));
			rsStatement.setString(p++, (String) db.getValue2(requiredBilingualTargetWords));
			rsStatement.setString(p++,  (String)db.getValue2(requiredDictionarySegments));
			rsStatement.setString(p++,  (String)db.getValue2(requiredMonolingualUrlCount));
			rsStatement.setString(p++,  (String)db.getValue2(requiredMonolingualDataSize));

			if (LSEActiveVersion.equals("4")) {
				rsStatement.setBoolean(p++, (boolean) db.getValue3(includeLanguagePairFoundationData));
				rsStatement.setBoolean(p++, (boolean) db.getValue3(includeDomainFoundationData));
				rsStatement.setString(p++,  (String)db.getValue2(lastPublicationDate));
				rsStatement.setString(p++,  (String)db.getValue2(publicationStatus));
			}
			// createdBy is bound twice, once for createdby and once for updatedby, so a new row
			// starts with both set to its creator.
			rsStatement.setString(p++,(String)db.getValue2(createdBy));
			rsStatement.setString(p++,(String)db.getValue2(createdBy));


			int output = rsStatement.executeUpdate();

			// The id comes from the generated-key row. If no key row is returned, the method
			// returns -1.
			if(output > -1) {
				ResultSet rs = rsStatement.getGeneratedKeys();
				if(rs.next()){
					subDomainVersionId = rs.getInt(1);
				}
			}

			return 						subDomainVersionId;

		}
		catch(Exception e)
		{
			// The exception returned by db.writeError is thrown in place of the original.
			Exception						e1 = db.writeError(e);
			throw 						e1;
		}
		finally
		{
			// The statement is closed before its connection.
			if (rsStatement != null){rsStatement.close();}
			if (con != null){con.close();}
		}
	}//end of method insertSubDomainVersion
	
	
	/**
	 * Sets a status code and stamps the date column tied to that code. statusCode must not be
	 * null. Codes other than 2, 3, 4, 5 and 7 only change the code and the change and update
	 * dates.
	 */
	public void				updateSubDomainVersionStatus(String id, String statusCode, String updatedBy) throws Exception
	{
		Class.forName(db.driver).newInstance();
		Connection							con = null;
		PreparedStatement					rsStatement = null;

		try{
			con      =    DriverManager.getConnection(db.connectionString);
			String		sql = "";

			sql = 		"update subdomainversion set subdomainversionstatuscode=? ";
			if (statusCode.equals("2"))
			{
				sql += ", processingsubmissiondate=now()";
			} else if (statusCode.equals("3"))
			{
				sql += ", processingcompletedate=now()";
			} else if (statusCode.equals("4"))
			{
				sql += ", trainingsubmissiondate=now()";
			} else if (statusCode.equals("5"))
			{
				// Status "5" stamps two milestones at once: training completion and evaluation
				// submission.
				sql += ", trainingcompletedate=now()";
				sql += ", evaluationsubmissiondate=now()";
			} else if (statusCode.equals("7"))
			{
				sql += ", releasedate=now()";
			}

			sql += ", lastchangedate=now()";
			sql +=", updateddate=now(), updatedby=?";
			sql += " where id=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// There are always three bindings here, whatever the status branch, because the
			// branches use now() and no placeholders.
			int p = 1;
			rsStatement.setString(p++, (String)db.getValue2(statusCode));
			rsStatement.setString(p++, (String)db.getValue2(updatedBy));
			rsStatement.setString(p++, (String)db.getValue2(id));

			rsStatement.executeUpdate();


		}
		catch(Exception e)
		{
			Exception						e1 = db.writeError(e);
			throw 						e1;
		}
		finally
		{
			if (rsStatement != null){rsStatement.close();}
			if (con != null){con.close();}
		}
	}
	
	
	
	// Update subdomain version; a non-empty submitProcessing sets the processing submission date
	public void				updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode
			, String submitProcessing, String updatedBy, String LSEActiveVersion) throws Exception
	{
		updateSubDomainVersion(id, domainCode, versionNo, statusCode, null, null, submitProcessing, null, null, null,
				null, null, null, null, null, null, null, null, updatedBy, null, null,
				null, null, null, null, null, null, null,
				null, null, null, null, null, null,
				null, null, null, null, null, LSEActiveVersion);

	}


	/**
	 * Passes null for every management-only date and count. If isManagement is "true", those
	 * columns are still written from these nulls.
	 */
	public void				updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode
			, String typeCode, String description, String submitProcessing, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate
			, String clientEngineReleaseTargetDate
			, String requiredBilingualSegments, String requiredBilingualSourceWords
			, String requiredBilingualTargetWords, String requiredDictionarySegments
			, String requiredMonolingualUrlCount, String requiredMonolingualDataSize
			, String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy, String isManagement, String LSEActiveVersion) throws Exception
	{
		updateSubDomainVersion(id, domainCode, versionNo, statusCode, typeCode, description, submitProcessing, includePreviousVersionData, clientDataProvisionCompleteTargetDate,
				clientEngineReleaseTargetDate, requiredBilingualSegments, requiredBilingualSourceWords,
				requiredBilingualTargetWords, requiredDictionarySegments, requiredMonolingualUrlCount,
				requiredMonolingualDataSize, includeLanguagePairFoundationData, includeDomainFoundationData, updatedBy, null, null,
				null, null, null, null, null, null, null,
				null, null, null, null, null, null,
				null, null, null, null, isManagement, LSEActiveVersion);

	}


	/**
	 * Updates one row matched by both domainCode and id. A domainCode that does not own the id
	 * updates nothing.
	 */
	public void				updateSubDomainVersion(String id, String domainCode, String versionNo, String statusCode
			, String typeCode, String description, String submitProcessing, String includePreviousVersionData, String clientDataProvisionCompleteTargetDate
			, String clientEngineReleaseTargetDate
			, String requiredBilingualSegments, String requiredBilingualSourceWords
			, String requiredBilingualTargetWords, String requiredDictionarySegments
			, String requiredMonolingualUrlCount, String requiredMonolingualDataSize
			, String includeLanguagePairFoundationData, String includeDomainFoundationData, String updatedBy
			, String processingSubmissionDate, String processingEstimateDate, String processingCompleteDate, 
			String trainingSubmissionDate, String trainingEstimateDate, String trainingCompleteDate, 
			String evaluationSubmissionDate, String evaluationEstimateDate, String evaluationCompleteDate, 
			String releaseEstimateDate, String releaseDate, 
			String currentBilingualSegments, String currentBilingualSourceWords, String currentBilingualTargetWords
			, String currentDictionarySegments, String currentMonolingualUrlCount, String currentMonolingualDataSize
			, String createdDate, String updatedDate, String isManagement, String LSEActiveVersion) throws Exception
	{
		Class.forName(db.driver).newInstance();
		// Null is turned into "" so the equals check below cannot throw. Only the exact string
		// "true" turns on the management columns.
		if (isManagement==null) {isManagement="";}
		if (description==null) {description="";}
		Connection							con = null;
		PreparedStatement					rsStatement = null;

		try{
			con      =    DriverManager.getConnection(db.connectionString);
			String		sql = "";

			// The no-op "id=id" lets every optional clause start with a comma, whichever ones are
			// present.
			sql = 		"update subdomainversion set id=id ";
			if (!IsEmpty(versionNo))									{sql	+= ", versionno=?";}
			if (!IsEmpty(statusCode))									{sql	+= ", subdomainversionstatuscode=?";}
			if (!IsEmpty(typeCode))									{sql	+= ", subdomainversiontypecode=?";}
			if (!IsEmpty(includePreviousVersionData))	{sql    += ", includepreviousversiondata=?";}
			// This clause uses now(), so no value is bound for submitProcessing later.
			if (!IsEmpty(submitProcessing))								{sql	+= ", processingsubmissiondate=now()";}
			
			// description and both target dates are always written, even when a shorter overload
			// passed null for them.
			sql += ", description=?";
			sql +=", clientcataprovisioncompletetargetdate=?";
			sql +=", clientenginereleasetargetdate=?";
			
			// LSEActiveVersion must not be null. Under version "4", lastchangedate is stamped even
			// if neither foundation flag is given.
			if (LSEActiveVersion.equals("4")) {
				if (!IsEmpty(includeLanguagePairFoundationData))  {sql    +=", includelanguagepairfoundationdata=?";}
				if (!IsEmpty(includeDomainFoundationData))   	  {sql    +=", includedomainfoundationdata=?";}

				sql += ", lastchangedate=now()";
			}	

			// In this mode every milestone date and every required or current count is written, so
			// empty arguments overwrite the stored values.
			if (isManagement.equals("true")) {
				sql +=", processingsubmissiondate=?";
				sql +=", processingestimatedate=?";
				sql +=", processingcompletedate=?";
				sql +=", trainingsubmissiondate=?";
				sql +=", trainingestimatedate=?";
				sql +=", trainingcompletedate=?";
				sql +=", evaluationsubmissiondate=?";
				sql +=", evaluationestimatedate=?";
				sql +=", evaluationcompletedate=?";
				sql +=", releaseestimatedate=?";
				sql +=", releasedate=?";
				
				sql +=", requiredbilingualsegments=?";
				sql +=", requiredbilingualsourcewords=?";
				sql +=", requiredbilingualtargetwords=?";
				sql +=", requireddictionarysegments=?";
				sql +=", requiredmonolingualurlcount=?";
				sql +=", requiredmonolingualdatasize=?";
				
				sql +=", currentbilingualsegments=?";
				sql +=", currentbilingualsourcewords=?";
				sql +=", currentbilingualtargetwords=?";
				sql +=", currentdictionarysegments=?";
				sql +=", currentmonolingualurlcount=?";
				sql +=", currentmonolingualdatasize=?";
				
				if (!IsEmpty(createdDate)) {sql+=", createddate=?";}
				// An explicit updatedDate replaces the usual now() stamp.
				if (!IsEmpty(updatedDate)) {sql+=", updateddate=?";} 
				else {sql+=", updateddate=now()";}
			} else {	
				sql    += ", updateddate=now()";
			}
			sql   +=", updatedby=?";
			sql += " where domaincode=?";
			sql += " and id=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// The binding order must follow the SET clauses exactly. Each IsEmpty test here has to
			// match its twin above, or the later values land on the wrong placeholders.
			int p = 1;
			
			if (!IsEmpty(versionNo)) {rsStatement.setString(p++, (String)db.getValue2(versionNo));}
			if (!IsEmpty(statusCode)) {rsStatement.setString(p++, (String)db.getValue2(statusCode));}
			if (!IsEmpty(typeCode)) {rsStatement.setString(p++, (String)db.getValue2(typeCode));}			
			if (!IsEmpty(includePreviousVersionData)) {rsStatement.setBoolean(p++, (boolean) db.getValue3(includePreviousVersionData));}
			rsStatement.setString(p++, (String)db.getValue2(description));
			rsStatement.setString(p++, (String)db.getValue2(clientDataProvisionCompleteTargetDate));
			rsStatement.setString(p++, (String)db.getValue2(clientEngineReleaseTargetDate));
			
			if (LSEActiveVersion.equals("4")) {
				// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
				// including "1", binds false.
				if (!IsEmpty(includeLanguagePairFoundationData)) {rsStatement.setBoolean(p++, Boolean.parseBoolean(includeLanguagePairFoundationData));}
				if (!IsEmpty(includeDomainFoundationData)) {rsStatement.setBoolean(p++, (boolean) db.getValue3(includeDomainFoundationData));}
			}
			
			if (isManagement.equals("true")) {
				
				rsStatement.setString(p++, (String)db.getValue2(processingSubmissionDate));
				rsStatement.setString(p++, (String)db.getValue2(processingEstimateDate));
				rsStatement.setString(p++, (String)db.getValue2(processingCompleteDate));
				rsStatement.setString(p++, (String)db.getValue2(trainingSubmissionDate));
				rsStatement.setString(p++, (String)db.getValue2(trainingEstimateDate));
				rsStatement.setString(p++, (String)db.getValue2(trainingCompleteDate));
				rsStatement.setString(p++, (String)db.getValue2(evaluationSubmissionDate));
				rsStatement.setString(p++, (String)db.getValue2(evaluationEstimateDate));
				rsStatement.setString(p++, (String)db.getValue2(evaluationCompleteDate));
				rsStatement.setString(p++, (String)db.getValue2(releaseEstimateDate));
				rsStatement.setString(p++, (String)db.getValue2(releaseDate));
				
				rsStatement.setString(p++, (String)db.getValue2(requiredBilingualSegments));
				rsStatement.setString(p++, (String)db.getValue2(requiredBilingualSourceWords));
				rsStatement.setString(p++, (String)db.getValue2(requiredBilingualTargetWords));
				rsStatement.setString(p++, (String)db.getValue2(requiredDictionarySegments));
				rsStatement.setString(p++, (String)db.getValue2(requiredMonolingualUrlCount));
				rsStatement.setString(p++, (String)db.getValue2(requiredMonolingualDataSize));
				
				rsStatement.setString(p++, (String)db.getValue2(currentBilingualSegments));
				rsStatement.setString(p++, (String)db.getValue2(currentBilingualSourceWords));
				rsStatement.setString(p++, (String)db.getValue2(currentBilingualTargetWords));
				rsStatement.setString(p++, (String)db.getValue2(currentDictionarySegments));
				rsStatement.setString(p++, (String)db.getValue2(currentMonolingualUrlCount));
				rsStatement.setString(p++, (String)db.getValue2(currentMonolingualDataSize));
				
				// These two are bound only when their clauses were added above. When updatedDate
				// is empty, now() needs no binding.
				if (!IsEmpty(createdDate)) {rsStatement.setString(p++, (String)db.getValue2(createdDate));}
				if (!IsEmpty(updatedDate)) {rsStatement.setString(p++, (String)db.getValue2(updatedDate));}
				
			}
			// The last three bindings always come last: updatedby, then domaincode and id for the
			// WHERE clause.
			rsStatement.setString(p++, (String)db.getValue2(updatedBy));
			rsStatement.setString(p++, (String)db.getValue2(domainCode));  
			rsStatement.setString(p++, (String)db.getValue2(id));

			rsStatement.executeUpdate();

		}
		catch(Exception e)
		{
			Exception						e1 = db.writeError(e);
			throw 						e1;
		}
		finally
		{
			if (rsStatement != null){rsStatement.close();}
			if (con != null){con.close();}
		}
	}
	
	
	
	
	
	

	/********************************************************************/
	/* SubDomainVersionStatus
	 */
	public ArrayList<HashMap<String, Object>>		getSubDomainVersionStatus(String code, String name, String desc) throws Exception
	{
		Class.forName(db.driver).newInstance();
		Connection							con = null;
		ResultSet                         	rst = null;
		PreparedStatement					rsStatement = null;
		ArrayList<HashMap<String, Object>>	alData = new ArrayList<HashMap<String, Object>>();

		try{
			con      =    DriverManager.getConnection(db.connectionString);
			String												sql = "";

			// The constant "1=1" lets each filter be appended with "and". With all three filters
			// empty, every status row is returned.
			sql = "SELECT * FROM subdomainversionstatus where 1=1 ";
			if (!IsEmpty(code)) 		{sql += " and subdomainversionstatuscode=?";}
			if (!IsEmpty(name)) 		{sql += " and subdomainversionstatusname=?";}
			if (!IsEmpty(desc)) 		{sql += " and subdomainversionstatusdesc=?";}
			// Rows are returned in sequence order, not code order.
			sql += " order by sequence ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			if (!IsEmpty(code)) { rsStatement.setString(p++, (String)db.getValue2(code));}
			if (!IsEmpty(name)) { rsStatement.setString(p++, (String)db.getValue2(name));}
			if (!IsEmpty(desc)) { rsStatement.setString(p++, (String)db.getValue2(desc));}

			rst = rsStatement.executeQuery();
			ResultSetMetaData								oMeta = rst.getMetaData();
			int												columns = oMeta.getColumnCount();
			while(rst.next())
			{
				// Each row becomes a map keyed by column label, so column order is lost. A
				// repeated label keeps only its last column's value.
				HashMap<String,Object>						oRow = new HashMap<String,Object>();
				for(int i=1; i<=columns; ++i)
				{
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			// No match gives an empty list, never null.
			return 						alData;

		}
		catch(Exception e)
		{
			Exception						e1 = db.writeError(e);
			throw 						e1;
		}
		finally
		{
			if (rst != null){rst.close();}
			if (rsStatement != null){rsStatement.close();}
			if (con != null){con.close();}
		}
	}//end of method getSubDomainVersionStatus
	
	
	


	
}//end of class
