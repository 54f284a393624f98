package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Reads and updates engine assembly records through the connection settings in DB. Each call opens
 * and closes its own connection.
 */
public class EngineAssembly {
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	
	private DB db = null;

	ServletContext _application = null;
	
	/**
	 * Constructor to connect to the database
	 * @throws Exception
	 */
	public EngineAssembly() throws Exception 
	{
		// Initialize db object
		db = new DB(lookupKey1,lookupKey2);
	}
	
	/**
	 * Constructor to connect to the database
	 * @throws Exception
	 */
	public EngineAssembly(ServletContext application) throws Exception 
	{
		// The servlet context is stored only by this constructor, and stays null when the
		// no-argument constructor is used.
		_application = application;
		// Initialize db object
		db = new DB(lookupKey1,lookupKey2,application);
	}
	
	/*
	 * This function checks to see if a variable is null or blank
	 */
	public boolean IsEmpty(Object object)
	{
		// Whitespace-only values count as empty, so a blank filter argument is ignored rather than
		// matched.
		if (object==null)
		{
			return true;
		}
		else
		{
			if (object.toString().trim().length()==0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/** 
	 * Use this method to retrieve a hashmap object value
	 */
	public String getHashMapObjectValue(HashMap<String,Object> hashMapObject,String columnName)
	{
		// A null map, a missing key and a null value all give "", so callers cannot tell these
		// cases apart.
		if (hashMapObject != null && hashMapObject.get(columnName) != null)
		{
			return hashMapObject.get(columnName).toString();
		}
		else
		{
			return "";
		}
	}
	
	/*
	 * This function checks the string value to see the true value of it
	 */
	private Boolean getBoolean(Object obj)
	{
		if (obj==null)
		{
			return false;
		}
		
		// Only "1" or "true" in any case yields true. The match is not trimmed, so " true" falls
		// through and yields false.
		if (obj.toString().equals("1") || obj.toString().toLowerCase().equals("true"))
		{
			return true;
		}
		
		// This check and the ones below all return false, exactly as the final fallthrough does.
		// Any other text, such as "yes", also gives false.
		if (obj.toString().equals("0") || obj.toString().toLowerCase().equals("false"))
		{
			return false;
		}
		
		if (obj.toString().trim().equals(""))
		{
			return false;
		}
		
		if (obj.toString().toLowerCase().trim().equals("null"))
		{
			return false;
		}
		
		if (obj.toString().toLowerCase().trim().equals("'null'"))
		{
			return false;
		}
		
		return false;
	}


	public ArrayList<HashMap<String, Object>> getEngineAssembly(
			String id,
			String accountNo, 
			String domainCode, 
			String versionNo,
			String status
		) throws Exception
	{
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		// The connection is opened before the try block, so a failure here is thrown directly
		// rather than passed through db.writeError.
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try 
		{
			
			sCommandText += " select e.*, a.shortname accountname, d.domainname, d.domainname2 ";
			sCommandText += " , td.sourcelanguage, td.targetlanguage ";
			sCommandText += " , d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " , td.id topleveldomainid, td.topleveldomainname ";
			sCommandText += " , at.name templatename, at.domain templatedomain, at.default defaulttemplate ";
			sCommandText += " , d.customizationtype customizationtype, dv.subdomainversionstatuscode ";
			sCommandText += " , dvs.subdomainversionstatusname ";
			sCommandText += " , dv.processingsubmissiondate, dv.trainingsubmissiondate ";
			sCommandText += " , dv.evaluationsubmissiondate, dv.releasedate ";
			sCommandText += " from engineassembly e ";
			sCommandText += " inner join account a on a.accountno=e.accountno ";
			// Inner joins drop an engine assembly whose account, domain, version, status or
			// top-level domain row is missing. They also drop it when its domain or top-level
			// domain has a nonzero tempflag.
			sCommandText += " inner join domain d on d.domaincode=e.domaincode and d.tempflag=0 ";
			sCommandText += " inner join subdomainversion dv on dv.domaincode=d.domaincode and dv.versionno=e.versionno ";
			sCommandText += " inner join subdomainversionstatus dvs on dvs.subdomainversionstatuscode=dv.subdomainversionstatuscode ";
			sCommandText += " inner join topleveldomain td on td.id=d.topleveldomainid and td.tempflag=0 ";
			// Engine assemblies without a template are kept by this outer join, and their template
			// columns come back null.
			sCommandText += " left outer join templateengineassembly at on at.id=e.templateengineassemblyid ";
			// "1=1" lets each optional filter below be appended with a leading "and". When every
			// filter is empty, all joined rows are returned.
			sCommandText += " where 1=1 ";
			
			if (!this.IsEmpty(id)) { sCommandText += " and e.id=?"; }
			if (!this.IsEmpty(accountNo)) { sCommandText += " and e.accountno=?"; }
			if (!this.IsEmpty(domainCode)) { sCommandText += " and e.domaincode=?"; }
			if (!this.IsEmpty(versionNo)) { sCommandText += " and e.versionno=?"; }
			if (!this.IsEmpty(status)) { sCommandText += " and e.status=?"; }
			sCommandText += " order by e.accountno, e.domaincode, e.versionno";
			
			int p = 1;
			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);
			// Bind order must match the order the filters were appended above. Parameters are
			// numbered only for the values given, so with only accountNo and status set, accountNo
			// binds to 1 and status to 2.
			if (!this.IsEmpty(id)) { stmt.setInt(p++, db.getIntegerDB(id)); }
			if (!this.IsEmpty(accountNo)) { stmt.setInt(p++, db.getIntegerDB(accountNo)); }
			if (!this.IsEmpty(domainCode)) { stmt.setInt(p++, db.getIntegerDB(domainCode)); }
			if (!this.IsEmpty(versionNo)) { stmt.setInt(p++, db.getIntegerDB(versionNo)); }
			if (!this.IsEmpty(status)) { stmt.setString(p++, status); }
			
			rst = stmt.executeQuery();

			// Copy each row into a map keyed by column label
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; i++)
				{
					// Rows are keyed by column label, so aliased columns appear under their alias,
					// for example "accountname". If two columns share a label, the later column
					// overwrites the earlier one in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
		}
		catch (Exception e) 
		{
			// The exception returned by db.writeError is thrown in place of the original one.
			Exception e2 = db.writeError(e);
			throw e2;
		}
		finally 
		{
			// Resources are closed in the reverse order of opening, and each one only if it was
			// created.
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	    
	  	return alData;
	}
	
	
	public ArrayList<HashMap<String, Object>> getEngineAssembly(
			String id,
			String accountNo, 
			String domainCode, 
			String versionNo,
			String status,
			String sourceLanguage,
			String targetLanguage
		) throws Exception
	{
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try 
		{
			
			sCommandText += " select e.*, a.shortname accountname, d.domainname, d.domainname2 ";
			sCommandText += " , td.sourcelanguage, td.targetlanguage ";
			sCommandText += " , d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " , td.id topleveldomainid, td.topleveldomainname ";
			sCommandText += " , at.name templatename, at.domain templatedomain, at.default defaulttemplate ";
			sCommandText += " , d.customizationtype customizationtype, dv.subdomainversionstatuscode ";
			sCommandText += " , dvs.subdomainversionstatusname ";
			sCommandText += " , dv.processingsubmissiondate, dv.trainingsubmissiondate ";
			sCommandText += " , dv.evaluationsubmissiondate, dv.releasedate ";
			sCommandText += " from engineassembly e ";
			sCommandText += " inner join account a on a.accountno=e.accountno ";
			sCommandText += " inner join domain d on d.domaincode=e.domaincode and d.tempflag=0 ";
			sCommandText += " inner join subdomainversion dv on dv.domaincode=d.domaincode and dv.versionno=e.versionno ";
			sCommandText += " inner join subdomainversionstatus dvs on dvs.subdomainversionstatuscode=dv.subdomainversionstatuscode ";
			sCommandText += " inner join topleveldomain td on td.id=d.topleveldomainid and td.tempflag=0 ";
			sCommandText += " left outer join templateengineassembly at on at.id=e.templateengineassemblyid ";
			sCommandText += " where 1=1 ";
			
			if (!this.IsEmpty(id)) { sCommandText += " and e.id=?"; }
			if (!this.IsEmpty(accountNo)) { sCommandText += " and e.accountno=?"; }
			if (!this.IsEmpty(domainCode)) { sCommandText += " and e.domaincode=?"; }
			if (!this.IsEmpty(versionNo)) { sCommandText += " and e.versionno=?"; }
			if (!this.IsEmpty(status)) { sCommandText += " and e.status=?"; }
			// The language filters apply to the top-level domain's languages, not to the domain's
			// variant columns.
			if (!this.IsEmpty(sourceLanguage)) { sCommandText += " and td.sourcelanguage=?"; }
			if (!this.IsEmpty(targetLanguage)) { sCommandText += " and td.targetlanguage=?"; }
			sCommandText += " order by e.accountno, e.domaincode, e.versionno";
			
			int p = 1;
			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);
			if (!this.IsEmpty(id)) { stmt.setInt(p++, db.getIntegerDB(id)); }
			if (!this.IsEmpty(accountNo)) { stmt.setInt(p++, db.getIntegerDB(accountNo)); }
			if (!this.IsEmpty(domainCode)) { stmt.setInt(p++, db.getIntegerDB(domainCode)); }
			if (!this.IsEmpty(versionNo)) { stmt.setInt(p++, db.getIntegerDB(versionNo)); }
			if (!this.IsEmpty(status)) { stmt.setString(p++, status); }
			if (!this.IsEmpty(sourceLanguage)) { stmt.setString(p++, sourceLanguage); }
			if (!this.IsEmpty(targetLanguage)) { stmt.setString(p++, targetLanguage); }
			rst = stmt.executeQuery();

			// Copy each row into a map keyed by column label
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
		}
		catch (Exception e) 
		{
			Exception e2 = db.writeError(e);
			throw e2;
		}
		finally 
		{
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	    
	  	return alData;
	}
	
	
	public ArrayList<HashMap<String, Object>> getEngineAssemblyInfo(
			String id,
			String accountNo, 
			String domainCode, 
			String versionNo 
		) throws Exception
	{
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try 
		{
			
			// This lookup reads only the engineassembly table, with no joins and no ordering, so
			// rows come back in whatever order the database gives.
			sCommandText += " select * from engineassembly ";
			sCommandText += " where 1=1 ";
			
			if (!this.IsEmpty(id)) { sCommandText += " and id=?"; }
			if (!this.IsEmpty(accountNo)) { sCommandText += " and accountno=?"; }
			if (!this.IsEmpty(domainCode)) { sCommandText += " and domaincode=?"; }
			if (!this.IsEmpty(versionNo)) { sCommandText += " and versionno=?"; }
			
			int p = 1;
			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);
			if (!this.IsEmpty(id)) { stmt.setInt(p++, db.getIntegerDB(id)); }
			if (!this.IsEmpty(accountNo)) { stmt.setInt(p++, db.getIntegerDB(accountNo)); }
			if (!this.IsEmpty(domainCode)) { stmt.setInt(p++, db.getIntegerDB(domainCode)); }
			if (!this.IsEmpty(versionNo)) { stmt.setInt(p++, db.getIntegerDB(versionNo)); }
			
			rst = stmt.executeQuery();

			// Copy each row into a map keyed by column label
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
		}
		catch (Exception e) 
		{
			Exception e2 = db.writeError(e);
			throw e2;
		}
		finally 
		{
			if (rst!=null) rst.close();
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	    
	  	return alData;
	}
	
	/**
	 * Update the engine assembly record with the given ID with the following information
	 * @param id Engine assembly record to be updated
	 * @throws Exception
	 */
	public void updateEngineAssemblyProperties(
			String id,
			String trueCaseSource,
			String trueCaseTarget,
			String lowerCaseSource,
			String lowerCaseTarget,
			String decompounding,
			String syntaxParser,
			String reordering,
			String recasing,
			String sourceConfidence,
			String comment,
			String userId
			
			) throws Exception 
	{
		// Only this method loads the driver class before connecting.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try 
		{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// Create sql query
			String sql = "";
			// When id is null or empty, no statement is built or run and the method returns
			// without error.
			if (id!=null && id.length()>0)
			{
				// "id=id" changes nothing, but it lets every optional column below start with a
				// comma, whatever subset is present.
				sql += "update engineassembly set id=id ";
				if (!IsEmpty(trueCaseSource)) { sql += ", truecasesource=?";
												sql += ", truecasesourcelastchangedate=now()";}
				if (!IsEmpty(trueCaseTarget)) { sql += ", truecasetarget=?";
												sql += ", truecasetargetlastchangedate=now()";}
				if (!IsEmpty(lowerCaseSource)) { sql += ", lowercasesource=?";
												 sql += ", lowercasesourcelastchangedate=now()";}
				if (!IsEmpty(lowerCaseTarget)) { sql += ", lowercasetarget=?";
												 sql += ", lowercasetargetlastchangedate=now()";}
				if (!IsEmpty(decompounding)) { sql += ", decompounding=?";
											   sql += ", decompoundinglastchangedate=now()";}
				if (!IsEmpty(syntaxParser)) { sql += ", syntaxparser=?";
											  sql += ", syntaxparserlastchangedate=now()";}
				if (!IsEmpty(reordering)) { sql += ", reordering=?";
											sql += ", reorderinglastchangedate=now()";}
				if (!IsEmpty(recasing)) { sql += ", recasing=?";
										  sql += ", recasinglastchangedate=now()";}
				if (!IsEmpty(sourceConfidence)) { sql += ", sourceconfidence=?";
												  sql += ", sourceconfidencelastchangedate=now()";}
				sql += ", comment=?";
				sql += ", lastchangedate=now()";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
				sql = db.prepareQuery(sql);
				
				// Set sql parameters
				stmt = con.prepareStatement(sql);
				int p = 1;
				// Binding follows the same order as the set clauses above. An empty argument
				// leaves that flag and its change date untouched, while "0" or "false" still
				// writes false and stamps the date.
				if (!IsEmpty(trueCaseSource)) { stmt.setBoolean(p++, this.getBoolean(trueCaseSource)); }
				if (!IsEmpty(trueCaseTarget)) { stmt.setBoolean(p++, this.getBoolean(trueCaseTarget)); }
				if (!IsEmpty(lowerCaseSource)) { stmt.setBoolean(p++, this.getBoolean(lowerCaseSource)); }
				if (!IsEmpty(lowerCaseTarget)) { stmt.setBoolean(p++, this.getBoolean(lowerCaseTarget)); }
				if (!IsEmpty(decompounding)) { stmt.setBoolean(p++, this.getBoolean(decompounding)); }
				if (!IsEmpty(syntaxParser)) { stmt.setBoolean(p++, this.getBoolean(syntaxParser)); }
				if (!IsEmpty(reordering)) { stmt.setBoolean(p++, this.getBoolean(reordering)); }
				if (!IsEmpty(recasing)) { stmt.setBoolean(p++, this.getBoolean(recasing)); }
				if (!IsEmpty(sourceConfidence)) { stmt.setBoolean(p++, this.getBoolean(sourceConfidence)); }
				// Comment and updatedby are always written, even when no flag argument is given.
				// Comment is bound exactly as received.
				stmt.setString(p++, comment);
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));

				// Update database
				stmt.executeUpdate();
			}
		}
		catch (Exception e) 
		{
			Exception e2 = db.writeError(e);
			throw e2;
		}
		finally 
		{
			if (stmt!=null) stmt.close();
			if (con!=null) con.close();
		}
	}
	

/**
 * Data access for engine assemblies and their publications. Each method opens its own JDBC
 * connection and closes it before returning, and most pass failures through db.writeError before
 * rethrowing.
 */

	
    //#region ENGINE ASSEMBLY
    public void updateEngineAssembly(String id, String trueCaseSource, String trueCaseTarget, String lowerCaseSource, 
                                     String lowerCaseTarget, String decompounding, String syntaxParser, String reordering, String recasing, 
                                     String sourceConfidence, String comment, 
                                     String assemblyConfigXmlOld, String assemblyConfigXml, 
                                     String advancedSettingsXml, 
                                     String evaluateDistortions,
                                     String distortions,
                                     String tuningAlgorithm,
                                     String languagePairSpecificPruning,
                                     String userId) throws Exception {
        // Loads the driver class named in db.driver so DriverManager can resolve
        // db.connectionString.
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            // The login timeout applies only to later connection attempts, not to the connection
            // opened just above.
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            
            // A null or empty id makes the whole method do nothing, with no error raised.
            if ((id != null) && (id.length() > 0) )
            {
                // "id=id" changes nothing, but it lets every optional clause below start with a
                // comma.
                sql = "update engineassembly set id=id ";
                // Each flag is written, and its own change date stamped, only when a value is
                // given. A blank argument leaves the stored column untouched.
                if (!IsEmpty(trueCaseSource)) {
                    sql += ", truecasesource=?";
                    sql += ", truecasesourcelastchangedate=now()";
                }
                
                if (!IsEmpty(trueCaseTarget)) {
                    sql += ", truecasetarget=?";
                    sql += ", truecasetargetlastchangedate=now()";
                }
                
                if (!IsEmpty(lowerCaseSource)) {
                    sql += ", lowercasesource=?";
                    sql += ", lowercasesourcelastchangedate=now()";
                }
                
                if (!IsEmpty(lowerCaseTarget)) {
                    sql += ", lowercasetarget=?";
                    sql += ", lowercasetargetlastchangedate=now()";
                }
                
                if (!IsEmpty(decompounding)) {
                    sql += ", decompounding=?";
                    sql += ", decompoundinglastchangedate=now()";
                }
                
                if (!IsEmpty(syntaxParser)) {
                    sql += ", syntaxparser=?";
                    sql += ", syntaxparserlastchangedate=now()";
                }
                
                if (!IsEmpty(reordering)) {
                    sql += ", reordering=?";
                    sql += ", reorderinglastchangedate=now()";
                }
                
                if (!IsEmpty(recasing)) {
                    sql += ", recasing=?";
                    sql += ", recasinglastchangedate=now()";
                }
                
                if (!IsEmpty(sourceConfidence)) {
                    sql += ", sourceconfidence=?";
                    sql += ", sourceconfidencelastchangedate=now()";
                }
                
                // Comment, the settings XML, distortions, tuning algorithm and pruning are always
                // written, so a null or blank argument overwrites the stored value.
                sql += ", comment=?";
                
                // The config XML is written only when non-empty, so a blank value keeps the stored
                // one.
                if (!IsEmpty(assemblyConfigXml)) {
                    sql += ", assemblyconfigxml=?";
                }
                
                sql += ", advancedsettingsxml=?";
                sql += ", evaluatedistortions=?";
                sql += ", distortions=?";
                sql += ", tuningalgorithm=?";
                sql += ", languagepairspecificpruning=?";
                
                sql += ", lastchangedate=now()";
                sql += ", updateddate=now()";
                sql += ", updatedby=?";

                sql += " where id=?";
                
                // Placeholders are bound by position, so the bindings below must test the same
                // IsEmpty conditions in the same order as the SQL was built. A mismatch shifts
                // every later value into the wrong column.
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                int p = 1;
                
                if (!IsEmpty(trueCaseSource)) {
                	stmt.setBoolean(p++, getBoolean(trueCaseSource));
                }
                
                if (!IsEmpty(trueCaseTarget)) {
                	stmt.setBoolean(p++, getBoolean(trueCaseTarget));
                }
                
                if (!IsEmpty(lowerCaseSource)) {
                	stmt.setBoolean(p++, getBoolean(lowerCaseSource));
                }
                
                if (!IsEmpty(lowerCaseTarget)) {
                	stmt.setBoolean(p++, getBoolean(lowerCaseTarget));
                }
                
                if (!IsEmpty(decompounding)) {
                	stmt.setBoolean(p++, getBoolean(decompounding));
                }
                
                if (!IsEmpty(syntaxParser)) {
                	stmt.setBoolean(p++, getBoolean(syntaxParser));
                }
                
                if (!IsEmpty(reordering)) {
                	stmt.setBoolean(p++, getBoolean(reordering));
                }
                
                if (!IsEmpty(recasing)) {
                	stmt.setBoolean(p++, getBoolean(recasing));
                }
                
                if (!IsEmpty(sourceConfidence)) {
                	stmt.setBoolean(p++, getBoolean(sourceConfidence));
                }
                
                stmt.setString(p++, comment);
                
                if (!IsEmpty(assemblyConfigXml)) {
                	stmt.setString(p++, assemblyConfigXml);
                }

                stmt.setString(p++, advancedSettingsXml);
                stmt.setBoolean(p++, getBoolean(evaluateDistortions));
                stmt.setString(p++, distortions);
                stmt.setString(p++, tuningAlgorithm);
                stmt.setBoolean(p++, getBoolean(languagePairSpecificPruning));
                // The last two placeholders are always updatedby and then the where-clause id.
                stmt.setInt(p++,  db.getIntegerDB(userId));
                stmt.setInt(p++,  db.getIntegerDB(id));
                int ret = stmt.executeUpdate();

                // executeUpdate returns a row count of zero or more, so this block also runs when
                // no row matched the id.
                if (ret > -1) {
                    // The data-group check runs when either the old or the new config is
                    // non-empty. The phrase_table ids get their last-change date with the flags
                    // (true, false), and the language_model ids with (false, true).
                    if ((!IsEmpty(assemblyConfigXmlOld)) || (!IsEmpty(assemblyConfigXml))) {
                        // Check and Update Last Change Date for Phrase Table and Language Model
                        ArrayList<String> idChanged = new ArrayList<String>();
                        idChanged = this.getDataGroupChanged(assemblyConfigXmlOld, assemblyConfigXml, "phrase_table");
                        if ((idChanged != null) && (idChanged.size() > 0)) {
                            this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, true, false);
                        }
                        
                        idChanged = this.getDataGroupChanged(assemblyConfigXmlOld, assemblyConfigXml, "language_model");
                        if ((idChanged != null) && (idChanged.size() > 0)) {
                            this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, false, true);
                        }
                    }
                    
                    // Reset the parent ids of the language model data groups
                    ArrayList<HashMap<String, Object>> engineList = this.getEngineAssemblyInfo(id, null, null, null);
                    if ((engineList != null) && (engineList.size() > 0)) {
                        Common oCommon = new Common();
                        String configxml = oCommon.getHashMapValue(engineList.get(0), "assemblyconfigxml");
                        
                        ArrayList<String> e1List = new ArrayList<String>();
                        ArrayList<String> myList = new ArrayList<String>();
                        ArrayList<String> lmList = this.getEngineAssemblyDataGroupByType(configxml, "language_model");
                        if ((lmList != null) && (lmList.size() > 0)) {
                            String gtype, gid;
                            for (int i=0; i<lmList.size(); i++) {
                                // Each entry must contain "_". The part before it is the group
                                // type and the part after it is the group id. An entry without "_"
                                // throws ArrayIndexOutOfBoundsException.
                                gtype = lmList.get(i).split("_")[0];
                                gid = lmList.get(i).split("_")[1];
                                if (gtype.equals("g2")) {
                                    e1List.add(gid);
                                }
                                // myList collects every language model id, while e1List holds only
                                // the "g2" ones.
                                myList.add(gid);
                            }
                            
                            // With no "g2" entry, or no language model at all, the reset is called
                            // with null lists.
                            if (e1List.size() > 0) {
                                this.resetEngineAssemblyDataGroupParentId(id, e1List, myList, userId);
                            }
                            else {
                                this.resetEngineAssemblyDataGroupParentId(id, null, null, userId);
                            }
                        }
                        else {
                            this.resetEngineAssemblyDataGroupParentId(id, null, null, userId);
                        }
                    }
                }


            }
        }
        catch (Exception ex) {
            // The error is passed to db.writeError, and whatever that returns is thrown in place
            // of the original.
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * Returns one more than the highest versionno for the account and domain pair, or 1 when none
     * exists. For example, a maximum of 3 gives 4.
     */
    public int getNextVersion(String accountNo, String domainCode) throws Exception {
        Class.forName(db.driver).newInstance();
        int nextVersion = 1;
        ResultSet rst = null;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sCommandText = "";
            sCommandText += "select ifnull(max(versionno),0) + 1 from engineassembly where accountno=? and domaincode=?";
            sCommandText = db.prepareQuery(sCommandText);
            stmt = con.prepareStatement(sCommandText);
            stmt.setInt(1, db.getIntegerDB(accountNo));
            stmt.setInt(2, db.getIntegerDB(domainCode));
            rst = stmt.executeQuery();
            if (rst.next()) {
                // The SQL always yields exactly one row, so the default of 1 stays only if no row
                // comes back.
                nextVersion = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
        	Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
            if (rst != null)
                rst.close();
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
        return nextVersion;
    }
    
    /**
     * Inserts a new assembly row. A null or empty versionNo is replaced by getNextVersion, which
     * runs on its own connection.
     */
    public void insertEngineAssembly(String accountNo, String domainCode, String versionNo, 
                                     String trueCaseSource, String trueCaseTarget, String lowerCaseSource, 
                                     String lowerCaseTarget, String decompounding, String syntaxParser, String reordering, String recasing, 
                                     String sourceConfidence, String comment, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            if ((versionNo == null) || (versionNo.isEmpty())) {
                versionNo = getNextVersion(accountNo, domainCode) + "";
            }
            // Fifteen placeholders. The two now() calls fill createddate and updateddate.
            sql = "insert into engineassembly (accountno, domaincode, versionno, truecasesource, truecasetarget, lowercasesource, lowercasetarget, decompounding, syntaxparser, reordering, recasing, sourceconfidence, comment, createddate, createdby, updateddate, updatedby) "
            		+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), ?, now(), ?)";

            int p = 1;
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(p++, db.getIntegerDB(accountNo));
            stmt.setInt(p++, db.getIntegerDB(domainCode));
            stmt.setInt(p++, db.getIntegerDB(versionNo));
            stmt.setBoolean(p++, getBoolean(trueCaseSource));
            stmt.setBoolean(p++, getBoolean(trueCaseTarget));
            stmt.setBoolean(p++, getBoolean(lowerCaseSource));
            stmt.setBoolean(p++, getBoolean(lowerCaseTarget));
            stmt.setBoolean(p++, getBoolean(decompounding));
            stmt.setBoolean(p++, getBoolean(syntaxParser));
            stmt.setBoolean(p++, getBoolean(reordering));
            stmt.setBoolean(p++, getBoolean(recasing));
            stmt.setBoolean(p++, getBoolean(sourceConfidence));
            stmt.setString(p++, comment);
            // userId is bound twice, once for createdby and once for updatedby.
            stmt.setInt(p++, db.getIntegerDB(userId));
            stmt.setInt(p++, db.getIntegerDB(userId));
            stmt.executeUpdate();
        }
        catch (Exception e) {
        	Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * Returns the group ids of the given type found in only one of the two configs, compared as
     * multisets. For example, old [a, b, b] and new [b, c] give [a, b, c]: each a-side id consumes
     * one matching b-side id.
     */
    public ArrayList<String> getDataGroupChanged(String configXml1, String configXml2, String type) {
        ArrayList<String> idChanged = new ArrayList<String>();
        ArrayList<String> id1List = this.getEngineAssemblyDataGroupIdByType(configXml1, type);
        ArrayList<String> id2List = this.getEngineAssemblyDataGroupIdByType(configXml2, type);

        for (int i=0; i<id1List.size(); i++) {
            String group1 = id1List.get(i);
            boolean found = false;
            for (int j=0; j<id2List.size(); j++) {
                String group2 = id2List.get(j); 
                if (group1.equals(group2)) {
                    // Removing the match stops one b-side id from pairing with two equal a-side
                    // ids. The inner loop breaks right away, so the shifted indexes are never
                    // read.
                    id2List.remove(j);
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                idChanged.add(group1);
            }
        }

        // Whatever is left in id2List appears only in the second config.
        for (int j=0; j<id2List.size(); j++) {
            String group2 = id2List.get(j);
            idChanged.add(group2);
        }
        
    	return idChanged;
    }

    /**
     * Passes null as the old config, so no data-group last-change date is updated.
     */
    public void updateEngineAssemblyConfigXML(String id, String configXML, String userId) throws Exception {
        updateEngineAssemblyConfigXML(id, null, configXML, userId);
    }

    public void updateEngineAssemblyConfigXML(String id, String configXMLOld, String configXML, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";

            if ((id != null) && (id.length() > 0))
            {
                // Strips every CR and LF, so the stored XML is a single line. A null configXML
                // throws NullPointerException here.
                configXML = configXML.replaceAll("\r\n", "");
                configXML = configXML.replaceAll("\r", "");
                configXML = configXML.replaceAll("\n", "");
                sql = "update engineassembly set  assemblyconfigxml=?, updateddate=now(), updatedby=? where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, configXML);
                stmt.setInt(2,  db.getIntegerDB(userId));
                stmt.setInt(3,  db.getIntegerDB(id));
                int ret = stmt.executeUpdate();

                // The change check needs the old config. The ids of the groups that changed are
                // passed on, with the flag of their group type.
                if (ret > -1 && (!IsEmpty(configXMLOld))) {
                    // Check and Update Last Change Date for Phrase Table and Language Model
                    ArrayList<String> idChanged = new ArrayList<String>();

                    idChanged = this.getDataGroupChanged(configXMLOld, configXML, "phrase_table");
                    if ((idChanged != null) && (idChanged.size() > 0)) {
                        this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, true, false);
                    }

                    idChanged = this.getDataGroupChanged(configXMLOld, configXML, "language_model");
                    if ((idChanged != null) && (idChanged.size() > 0)) {
                        this.updateEngineAssemblyDataGroupLastChangeDate(idChanged, false, true);
                    }
                }
            }
        }
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Same as updateEngineAssemblyConfigXML, but it writes to templateengineassembly and makes no
     * data-group change check.
     */
    public void updateEngineAssemblyConfigXMLTemplate(String id, String configXML, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";

            if ((id != null) && (id.length() > 0))
            {
                configXML = configXML.replaceAll("\r\n", "");
                configXML = configXML.replaceAll("\r", "");
                configXML = configXML.replaceAll("\n", "");
                sql = "update templateengineassembly set  assemblyconfigxml=?, updateddate=now(), updatedby=? where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, configXML);
                stmt.setInt(2,  db.getIntegerDB(userId));
                stmt.setInt(3,  db.getIntegerDB(id));
                stmt.executeUpdate();
            }
        }
        catch (Exception ex) {
        	// Rethrown as is, without db.writeError, unlike the other methods.
        	throw ex;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }   
    }
    
    /**
     * Returns every enginepublication row matching the non-empty filters, or all rows when both
     * filters are blank. Each row is a map from column label to value.
     */
    public ArrayList<HashMap<String, Object>> getEnginePublication(String id, String engineAssemblyId) throws Exception {
    	Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";

        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

        // The connection is opened outside the try, so a connection failure skips db.writeError
        // and leaves nothing to close.
        con = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);
    	try {
    		sCommandText += " select e.* ";
            sCommandText += " from enginepublication e ";
            sCommandText += " where 1=1 ";

            if (!IsEmpty(id))
            {
                sCommandText += " and e.id=?";
            }

            if (!IsEmpty(engineAssemblyId))
            {
                sCommandText += " and e.engineassemblyid=?";
            }

            sCommandText = db.prepareQuery(sCommandText);
            stmt = con.prepareStatement(sCommandText);
            int p = 1;

            if (!IsEmpty(id))
            {
            	stmt.setInt(p++,  db.getIntegerDB(id));
            }

            if (!IsEmpty(engineAssemblyId))
            {
            	stmt.setInt(p++,  db.getIntegerDB(engineAssemblyId));
            }
            
            rst = stmt.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; ++i) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
            return alData;
    	}
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
    	finally {
            if (rst != null)
                rst.close();
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }
    
    public int insertEnginePublication(String engineAssemblyId, String componentType, String server, String username, String password, String dataPath, String status, String publicationData, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        // Stays -1 when the insert yields no generated key.
        int id = -1; // Fail
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            
            // Insert engine publication
            {
                sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) "
                    + " values (?,?,?,?,?,?,?,? ) ";
                
                int p = 1;
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                stmt.setInt(p++,  db.getIntegerDB(engineAssemblyId));
                stmt.setInt(p++,  db.getIntegerDB(componentType));
                stmt.setString(p++,  server);
                stmt.setString(p++,  username);
                stmt.setString(p++,  password );
                stmt.setString(p++,  dataPath);
                stmt.setString(p++,  status);
                stmt.setString(p++,  publicationData);
                
                int out = stmt.executeUpdate();
                
                // The assembly's last-change date is updated only after a generated key is read
                // back.
                if (out > -1) {
                	ResultSet rs = stmt.getGeneratedKeys();
                    if (rs.next()) {
                        id = rs.getInt(1);
                        this.updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
                    }
                }
            }
        }
        catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }
        
        return id;
    }
    
    /**
     * The delete filters on the publication id only. engineAssemblyid is used just to stamp that
     * assembly's last-change date.
     */
    public void deleteEnginePublication(String engineAssemblyid, String id) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
        	con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "delete from enginepublication where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1,  db.getIntegerDB(id));
            int ret = stmt.executeUpdate();

            // A count of zero still counts here, so the date is stamped even when no row was
            // deleted.
            if (ret > -1) {
                // Update Last Change Date of the Engine Assembly
                this.updateEngineAssemblyLastChangeDate(engineAssemblyid, null);
            }
        }
        catch (Exception ex) {
            Exception e = db.writeError(ex);
            throw e;
        }
        finally {
        	if (stmt!= null)
                stmt.close();
            if (con != null)
                con.close();
        }        
    }
    //#endregion ENGINE ASSEMBLY

/**
 * Row maps returned by the query methods are keyed by column label; when two selected columns
 * share a label, the later one overwrites the earlier.
 */
    

	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(
			String id,
			String engineAssemblyId,
			String groupId,
			String groupName,
			String groupType) throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			// The sums and counts come from left joins, so a group with no files still returns one
			// row, with files = 0 and null sums.
			sCommandText += " select ed.*, sum(d.filesizek) filesizek, sum(d.rows) `rows`, count(d.id) files ";
			// accountfiles and sharedfiles split the group's files by whether the file's account
			// matches the assembly's account.
			sCommandText += " , (select count(df.id) from datagroupfilejoin df inner join datacatalog d on d.id=df.fileid ";
			sCommandText += " \twhere df.datagroupid=ed.id and d.accountno=e.accountno) accountfiles ";
			sCommandText += " , (select count(df.id) from datagroupfilejoin df inner join datacatalog d on d.id=df.fileid ";
			sCommandText += " \twhere df.datagroupid=ed.id and d.accountno<>e.accountno) sharedfiles ";
			sCommandText += " , u1.username usercreate, u2.username userupdate ";
			// ed.* also holds domaincode and versionno, so in the row map "domaincode" and
			// "versionno" hold the assembly's values; the group's own values are kept under
			// fdomaincode and fversionno.
			sCommandText += " , e.domaincode, e.versionno ";
			sCommandText += " , ed.domaincode fdomaincode, ed.versionno fversionno ";
			sCommandText += " from engineassemblydatagroups ed ";
			sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
			sCommandText += " left outer join datagroupfilejoin dj on dj.datagroupid=ed.id ";
			sCommandText += " left outer join datacatalog d on d.id=dj.fileid ";
			sCommandText += " left outer join accountuser u1 on u1.id=ed.createdby ";
			sCommandText += " left outer join accountuser u2 on u2.id=ed.updatedby ";
			sCommandText += " where 1=1 ";

			// Filters are appended in the same order as the bindings below; adding, removing or
			// reordering a condition here requires the same change there, or values shift into the
			// wrong placeholders.
			if (!IsEmpty(id)) {
				sCommandText += " and ed.id=?";
			}
			if (!IsEmpty(engineAssemblyId)) {
				sCommandText += " and ed.engineassemblyid=?";
			}
			if (!IsEmpty(groupId)) {
				sCommandText += " and ed.groupid=?";
			}
			if (!IsEmpty(groupName)) {
				sCommandText += " and ed.groupname like ?";
			}
			if (!IsEmpty(groupType)) {
				sCommandText += " and ed.grouptype=?";
			}

			// Grouping by ed.id collapses the one-row-per-file join back to one row per group.
			sCommandText += " group by ed.id ";
			sCommandText += " order by ed.engineassemblyid, grouptype, groupname";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(id)) {
				stmt.setInt(p++, db.getIntegerDB(id));
			}
			if (!IsEmpty(engineAssemblyId)) {
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
			}
			if (!IsEmpty(groupId)) {
				stmt.setString(p++, db.getValue2(groupId));
			}
			if (!IsEmpty(groupName)) {
				// Wrapped in % so the name matches anywhere in groupname, e.g. "news" matches
				// "Daily news feed".
				stmt.setString(p++, "%" + groupName + "%");
			}
			if (!IsEmpty(groupType)) {
				stmt.setInt(p++, db.getIntegerDB(groupType));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				// Each row becomes a map from column label to value; the order of insertion
				// decides which value survives a label clash.
				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Errors are passed through db.writeError and the exception it returns is thrown. A
			// failure in getConnection happens before the try and skips this.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Closed in reverse order of creation; each is null-checked because the failure may
			// come before it is assigned.
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroupsDomain(
			String accountNo,
			String domainCode,
			String versionNo) throws Exception {

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			// ed.* comes after e.domaincode, so where both tables carry domaincode the row map
			// keeps the group's value under that key.
			sCommandText += " select e.accountno, e.domaincode, ed.* ";
			sCommandText += " from engineassembly e ";
			sCommandText += " inner join engineassemblydatagroups ed on ed.engineassemblyid=e.id";
			sCommandText += " where 1=1 ";

			// Each supplied filter narrows the result; with all three empty, every group of every
			// assembly is returned.
			if (!IsEmpty(accountNo)) {
				sCommandText += " and e.accountno=?";
			}
			if (!IsEmpty(domainCode)) {
				sCommandText += " and e.domaincode=?";
			}
			if (!IsEmpty(versionNo)) {
				sCommandText += " and e.versionno=?";
			}

			sCommandText += " order by e.accountno, e.domaincode, ed.groupname";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(accountNo)) {
				stmt.setInt(p++, db.getIntegerDB(accountNo));
			}
			if (!IsEmpty(domainCode)) {
				stmt.setInt(p++, db.getIntegerDB(domainCode));
			}
			if (!IsEmpty(versionNo)) {
				stmt.setInt(p++, db.getIntegerDB(versionNo));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getDataGroupFiles(
			String engineAssemblyId) throws Exception {
        
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select dj.*, d.filename,d.filepath, d.filesizek, d.rows, d.sourcewords, d.targetwords, d.comment, ";
			sCommandText += " d.sourcelanguageabbreviation, d.sourcelanguagevariant, ";
			sCommandText += " d.targetlanguageabbreviation, d.targetlanguagevariant, ";
			// The tag join multiplies rows per file; GROUP_CONCAT folds them back into one
			// comma-separated string, null when the file has no tags.
			sCommandText += " GROUP_CONCAT(dt.tag SEPARATOR ', ') tags, ";
			sCommandText += " d.processdatastatus, d.datacatalogstatuscode, d.datacatalogfiletypecode, ";
			sCommandText += " eg.groupname, eg.groupid ";
			sCommandText += " from datagroupfilejoin dj ";
			sCommandText += " inner join datacatalog d on d.id=dj.fileid ";
			sCommandText += " inner join engineassemblydatagroups eg on eg.id=dj.datagroupid ";
			sCommandText += " inner join engineassembly e on e.id=eg.engineassemblyid ";
			sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sCommandText += " where 1=1 ";
			sCommandText += " and e.id=?";
			// Grouping by fileid means a file joined to several groups of this assembly appears
			// once.
			sCommandText += " group by dj.fileid";
			sCommandText += " order by dj.datagroupid, d.filename";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
	
	
	public ArrayList<HashMap<String, Object>> getDataGroupFiles(
			String dataGroupId,
			String fileId) throws Exception {
        
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select dj.*, d.filename, d.filesizek, d.rows, d.sourcewords, d.targetwords, d.comment, ";
			sCommandText += " d.sourcelanguageabbreviation, d.sourcelanguagevariant, ";
			sCommandText += " d.targetlanguageabbreviation, d.targetlanguagevariant, ";
			sCommandText += " GROUP_CONCAT(dt.tag SEPARATOR ', ') tags, ";
			sCommandText += " d.processdatastatus, d.datacatalogstatuscode, d.datacatalogfiletypecode ";
			sCommandText += " from datagroupfilejoin dj ";
			sCommandText += " inner join datacatalog d on d.id=dj.fileid ";
			sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sCommandText += " where 1=1 ";
			// With both ids empty, no filter is added and every file in every group is returned.
			if (!IsEmpty(dataGroupId)) {
				sCommandText += " and dj.datagroupid=?";
			}
			if (!IsEmpty(fileId)) {
				sCommandText += " and dj.fileid=?";
			}
			sCommandText += " group by dj.fileid";
			sCommandText += " order by dj.datagroupid, d.filename";
			
			int p = 1;

			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);

			if (!IsEmpty(dataGroupId)) {
				stmt.setInt(p++, db.getIntegerDB(dataGroupId));
			}
			if (!IsEmpty(fileId)) {
				stmt.setInt(p++, db.getIntegerDB(fileId));
			}

			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while ( rst.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for(int i = 1; i <= columns; ++i)
			    	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}	

	/**
	 * Passes null for domain code, version and foundation, so those columns are left out of the
	 * insert.
	 */
	public int insertEngineAssemblyDataGroups(
			String engineAssemblyId,
			String groupName,
			String groupId,
			String groupDescription,
			String groupType,
			String userId) throws Exception {
		return insertEngineAssemblyDataGroups(
				engineAssemblyId,
				groupName,
				groupId,
				groupDescription,
				groupType,
				null, null, null,
				userId);
	}
	
	public int insertEngineAssemblyDataGroups(
		String engineAssemblyId,
		String groupName,
		String groupId,
		String groupDescription,
		String groupType,
		String domainCode,
		String versionNo,
		String foundation,
		String userId) throws Exception {
		// Loads the JDBC driver class before a connection is requested.
		Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        int id = -1;
        
        try{

    	    con = DriverManager.getConnection(db.connectionString);
    		DriverManager.setLoginTimeout(db.connectionTimeout);
        	String sql = "";
        	sql = "insert into engineassemblydatagroups (engineassemblyid, groupname, groupid, groupdescription, grouptype";
				// Optional columns are added only when a value is given. The column list, the
				// placeholder list and the bindings below use the same three checks in the same
				// order, and must be kept in step.
				if (!IsEmpty(domainCode))
					sql += ", domaincode";
				if (!IsEmpty(versionNo))
					sql += ", versionno";
				if (!IsEmpty(foundation))
					sql += ", foundation";
				sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (?";
				sql += ",?";
				sql += ",?";
				sql += ",?";
				sql += ",?";
				if (!IsEmpty(domainCode))
					sql += ",?";
				if (!IsEmpty(versionNo))
					sql += ",?";
				if (!IsEmpty(foundation))
					sql += ",?";
				// Creation and update dates are both set by the database clock; the user id is
				// bound to both createdby and updatedby.
				sql += ",now()";
				sql += ",?";
				sql += ",now()";
				sql += ",?";
			sql += " ) ";

			int p = 1;
			sql = db.prepareQuery(sql);
		    stmt = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS); 
			stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
			stmt.setString(p++, groupName);
			stmt.setString(p++, groupId);
			stmt.setString(p++, groupDescription);
			stmt.setInt(p++, db.getIntegerDB(groupType));
				if (!IsEmpty(domainCode))
					stmt.setInt(p++, db.getIntegerDB(domainCode));
				if (!IsEmpty(versionNo))
					stmt.setInt(p++, db.getIntegerDB(versionNo));
				if (!IsEmpty(foundation))
					stmt.setBoolean(p++, db.getBoolean(foundation));
			stmt.setInt(p++, db.getIntegerDB(userId));
			stmt.setInt(p++, db.getIntegerDB(userId));

			int out = stmt.executeUpdate();
			// id stays -1 when no generated key is returned.
			if (out > -1)
			{
				ResultSet rs = stmt.getGeneratedKeys();
			    if(rs.next()) {
			        id = rs.getInt(1);
			    }
			}
        } catch (Exception e) {
             Exception e1 = db.writeError(e);
             throw e1;
        }finally{
	        if (stmt != null) stmt.close();
	        if (con != null) con.close();
        }    
        
        return id;		
	}
	
	/**
	 * Copies the file links of the merged group into the main group, keeping each link's phrase
	 * and language-model multipliers.
	 */
	public int mergeEngineAssemblyDataGroupFile(
			String mainId,
			String mergeIds) throws Exception {
		Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        int id = -1;
        
        try{

    	    con = DriverManager.getConnection(db.connectionString);
    		DriverManager.setLoginTimeout(db.connectionTimeout);
        	String sql = "";
        	// The source rows are left in place, so files are linked to both groups afterwards.
        	sql += "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier) ";
        	sql += " select ?, fileid, phrasepairmultiplier, languagemodelmultiplier from datagroupfilejoin where datagroupid in (?)";

			sql = db.prepareQuery(sql);
		    stmt = con.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS); 
			stmt.setInt(1, db.getIntegerDB(mainId));
			stmt.setInt(2, db.getIntegerDB(mergeIds));

			int ret = stmt.executeUpdate();
			// update main engineassemblydatagroups.lastchangedate
			if (ret > -1)
				updateEngineAssemblyDataGroupLastChangeDate(mainId);
        } catch (Exception e) {
             Exception e1 = db.writeError(e);
             throw e1;
        }finally{
	        if (stmt != null) stmt.close();
	        if (con != null) con.close();
        }    
        
        return id;		
	}



/**
 * Data access for engine assembly data groups. Every method loads the driver named by db and opens
 * and closes its own connection, so calls that chain into each other never share a connection.
 */


	/**
	 * Updates one group's descriptive fields by id. A null or empty id does nothing and raises no
	 * error.
	 */
	public void updateEngineAssemblyDataGroups(
			String id, 
			String groupName, 
			String groupId, 
			String groupDescription, 
			String foundation,
			String userId) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			// The login timeout applies only to connections opened after this call.
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
			
			if (id != null && id.length() > 0) {
			  
				sql = "update engineassemblydatagroups set ";
				sql += " groupname=?";
				sql += ", groupid=?";
				sql += ", groupdescription=?";
				sql += ", foundation=?";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
			  
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(p++, groupName);
				stmt.setString(p++, groupId);
				stmt.setString(p++, groupDescription);
				stmt.setBoolean(p++, getBoolean(foundation));
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));
							
				int ret = stmt.executeUpdate();
			
				// executeUpdate returns a count of zero or more, so the follow-up runs even when
				// no row matched.
				if (ret > -1) {
					
					
					updateEngineAssemblyDataGroupLastChangeDate(id);
					updateEngineAssemblyLastChangeDate(null, id);
				}
			}
		} catch (Exception e) {	
			// The exception returned by db.writeError is rethrown in place of the original.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}
	/**
	 * Clears language model parent links for the groups of one assembly, except those the lists
	 * below keep.
	 */
	public void resetEngineAssemblyDataGroupParentId(
		String engineAssemblyId,
		ArrayList<String> targetlmList,
		ArrayList<String> lmList,
		String userId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			if (engineAssemblyId != null && engineAssemblyId.length() > 0) {

				sql = "update engineassemblydatagroups set ";
				sql += " languagemodelparentid=null";
				sql += ", languagemodellastchangedate=now()";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where engineassemblyid=?";
				sql += " and languagemodelparentid is not null ";

				// With both lists, a row keeps its parent only when the parent is in targetlmList
				// and its own id is in lmList. With one list, only that test applies. With
				// neither, every non-null parent in the assembly is cleared.
				if ((targetlmList != null && targetlmList.size() > 0) && (lmList != null && lmList.size() > 0)) {
					sql += " and (";
					sql += " languagemodelparentid not in (";
					for (int i = 0; i < targetlmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
					sql += " or id not in (";
					for (int i = 0; i < lmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
					sql += " )";
				} else if (targetlmList != null && targetlmList.size() > 0) {
					sql += " and languagemodelparentid not in (";
					for (int i = 0; i < targetlmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
				} else if (lmList != null && lmList.size() > 0) {
					sql += " and id not in (";
					for (int i = 0; i < lmList.size(); i ++) {
						sql += (i > 0 ? "," : "") + " ?";
					}
					sql += " )";
				}

				int p = 1;

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));

				// Binding order must match the placeholders: userId, engineAssemblyId, then target
				// ids, then lm ids.
				if ((targetlmList != null && targetlmList.size() > 0) && (lmList != null && lmList.size() > 0)) {
					for (int i = 0; i < targetlmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(targetlmList.get(i)));
					}
					for (int i = 0; i < lmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(lmList.get(i)));
					}
				} else if (targetlmList != null && targetlmList.size() > 0) {
					for (int i = 0; i < targetlmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(targetlmList.get(i)));
					}
				} else if (lmList != null && lmList.size() > 0) {
					for (int i = 0; i < lmList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(lmList.get(i)));
					}
				}

				int ret = stmt.executeUpdate();

				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}

	/**
	 * Nothing runs unless id is set and at least one of the three optional values is non-empty.
	 */
	public void updateEngineAssemblyDataGroupOptions(
			String id, 
			String phraseTableOptions, 
			String languageModelOptions, 
			String parentId, 
			String userId) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
			
			if (id != null && id.length() > 0 && 
					(!IsEmpty(phraseTableOptions) || !IsEmpty(languageModelOptions) || !IsEmpty(parentId))) {
			  
				// The no-op "id=id" lets every optional clause below start with a comma.
				sql = "update engineassemblydatagroups set id=id ";
			  
				if (!IsEmpty(phraseTableOptions)) {
				  
					sql += ", phrasetableoptions=?";
					sql += ", phrasetablelastchangedate=now()";
				}
			  
				if (!IsEmpty(languageModelOptions) || !IsEmpty(parentId)) {
				  
					// When both are given, languageModelOptions wins and parentId is ignored. The
					// binding block below must make the same choice, or the parameters shift.
					if (!IsEmpty(languageModelOptions))
						sql += ", languagemodeloptions=?";
					else if (!IsEmpty(parentId))
						sql += ", languagemodelparentid=?";

					sql += ", languagemodellastchangedate=now()";
				}
			  
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";
			  
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);

				// Parameters are bound in the same order as the clauses were appended above.
				if (!IsEmpty(phraseTableOptions)) {
				  
					stmt.setString(p++, phraseTableOptions);
				}
			  
				if (!IsEmpty(languageModelOptions) || !IsEmpty(parentId)) {
				  
					if (!IsEmpty(languageModelOptions))
						stmt.setString(p++, languageModelOptions);
					else if (!IsEmpty(parentId))
						stmt.setInt(p++, db.getIntegerDB(parentId));
				  
					sql += ", languagemodellastchangedate=now()";
				}
			  
				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));
							
				int ret = stmt.executeUpdate();
			
				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(null, id);
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}
	/**
	 * ids is a comma-separated list. Rows are deleted only when they also belong to
	 * engineAssemblyId. Empty ids raises "ID not found." through writeError.
	 */
	public void deleteEngineAssemblyDataGroups(
		String engineAssemblyId,
		String ids) throws Exception {
	
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		try {	
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			String sql = "";
		
		  
			
			List<String> idList = new ArrayList<String>(Arrays.asList(ids.split(",")));
				
			if (!IsEmpty(ids)) {
				sql = "delete from engineassemblydatagroups where 1=1 ";
				sql += " and engineassemblyid=?";
				
				sql += " and id in (";
				
				String sValueList = "";
		    	for(int i = 0; i < idList.size(); i++) {
		    		sValueList += "?,";
		    	}		    	
		    	sValueList = sValueList.substring(0 , sValueList.length() - 1);
		    	
		    	sql += sValueList + ")";
				
				int p = 1;
				

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				
				stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
				
				for(int i = 0; i < idList .size(); i++) {
					stmt.setInt(p++, db.getIntegerDB(idList.get(i)));
				}
			  
							
				int ret = stmt.executeUpdate();
			
				if (ret > -1) {
					updateEngineAssemblyLastChangeDate(engineAssemblyId, null);
				}
			} else {
				
				throw new Exception("ID not found.");
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}	
	}

	/**
	 * Returns true when at least one join row links the group and the file.
	 */
	public boolean checkDataGroupFileExist(String dataGroupId, String fileId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {

			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			sql += "select * from datagroupfilejoin where datagroupid=?";
			sql += " and fileid=?";
				
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
				
			stmt.setInt(1, db.getIntegerDB(dataGroupId));
			stmt.setInt(2, db.getIntegerDB(fileId));

			rst = stmt.executeQuery();

			// finally still closes the result set, statement and connection after this early
			// return.
			if (!rst.next()) return false;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}

		return true;
	}	

	public ArrayList<String> getEngineAssemblyDataGroupIdByType(String configXml, String type) {
	
		ArrayList<String> ids = new ArrayList<String>();

 
		String key =type;
		// type is placed into the pattern unquoted, so regex metacharacters in it change the
		// match. "." does not cross line breaks, so each line yields at most one find. The greedy
		// parts capture from the last opening tag to the last closing tag on that line.
		String regex = ".*<" + key +">(.*)</" + key +">.*";
		if (configXml == null) return ids;
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(configXml);
			
		while (m.find()) {
			String groupList = m.group(1);
			
			if (groupList != null && groupList.length() > 0) {
				String[] groups = groupList.split(",");
                            
				for (int i = 0; i < groups.length; i++) {
					// each entry has the form <prefix>_<id>; keep the id part
					String groupid = groups[i].split("_")[1];
					// Duplicates are dropped and first-seen order is kept.
					if (!ids.contains(groupid)) {
						ids.add(groupid);
					}
				}
			} 
			
		}
		return ids;
	}

	public ArrayList<String> getEngineAssemblyDataGroupByType(String configXml, String type) {
	
		ArrayList<String> ids = new ArrayList<String>();

 
		String key =type;
		String regex = ".*<" + key +">(.*)</" + key +">.*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(configXml);
			
		while (m.find()) {
			String groupList = m.group(1);
			
			if (groupList != null && groupList.length() > 0) {
				String[] groups = groupList.split(",");
                            
				for (int i = 0; i < groups.length; i++) {
					// Entries are kept whole and untrimmed, so " a" and "a" count as different
					// groups.
					String group = groups[i];
					if (!ids.contains(group)) {
						ids.add(group);
					}
				}
			} 
			
		}
		return ids;
	}

	public boolean checkArrayListContainId(ArrayList<String> ids, String gid) {
	
		// gid must be non-null; a null gid throws on the first element.
		for (int d = 0; d < ids.size(); d++) {
			String id = ids.get(d);
			
			if (gid.equals(id)) {
				return true;
			}
		}
		return false;
	}	

	public boolean checkAssemblyConfigTypeContainsDataGroup(String configXml, String type, String dataGroupId) {
		
		ArrayList<String> ids = getEngineAssemblyDataGroupIdByType(configXml, type);

		return checkArrayListContainId(ids, dataGroupId);
	}	

	/**
	 * Passing no config XML makes the lookup below fetch it from the database.
	 */
	public void updateEngineAssemblyDataGroupLastChangeDate(String engineAssemblyDataGroupId) throws Exception {
		updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupId, null);
	}	

	public void updateEngineAssemblyDataGroupLastChangeDate(
			String engineAssemblyDataGroupId, String assemblyConfigXml) throws Exception {


		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			// The config XML is read from the owning assembly only when the caller did not pass
			// one. If no row matches, it stays empty and nothing below runs.
			if (IsEmpty(assemblyConfigXml) && !IsEmpty(engineAssemblyDataGroupId)) {

				sql = "select e.assemblyconfigxml from engineassembly e ";
				sql += " inner join engineassemblydatagroups ed on ed.engineassemblyid=e.id ";
				sql += " where ed.id=?";
				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(engineAssemblyDataGroupId));
				rst = stmt.executeQuery();

				if (rst.next()) {

					assemblyConfigXml = rst.getString(1);
				}
			}


			if (!IsEmpty(assemblyConfigXml) && !IsEmpty(engineAssemblyDataGroupId)) {

				String type = "";
				boolean bPhraseTableExist = false, bLanguageModelExist = false;

				type = "phrase_table";
				bPhraseTableExist = checkAssemblyConfigTypeContainsDataGroup(assemblyConfigXml, type, engineAssemblyDataGroupId);

				type = "language_model";
				bLanguageModelExist = checkAssemblyConfigTypeContainsDataGroup(assemblyConfigXml, type, engineAssemblyDataGroupId);

				// Only the change dates of the sections that reference this group are refreshed. A
				// group in neither section causes no update.
				if (bPhraseTableExist || bLanguageModelExist) {
					updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupId, bPhraseTableExist, bLanguageModelExist);
				}
			}

		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}			
	}	
	public void updateEngineAssemblyDataGroupLastChangeDate(
			String engineAssemblyDataGroupId, boolean phraseTableChanged, boolean languageModelChanged) throws Exception {
		
		// The id may be a comma-separated list, so "3,5" updates groups 3 and 5.
		List<String> engineAssemblyDataGroupIdList = new ArrayList<String>(Arrays.asList(engineAssemblyDataGroupId.split(",")));
		
		updateEngineAssemblyDataGroupLastChangeDate(engineAssemblyDataGroupIdList, phraseTableChanged, languageModelChanged);
		
	}	
	public void updateEngineAssemblyDataGroupLastChangeDate(
			List<String> engineAssemblyDataGroupIdList, boolean phraseTableChanged, boolean languageModelChanged) throws Exception {
	

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		try {
			
			// A null or empty list opens no connection and changes nothing.
			if (engineAssemblyDataGroupIdList != null && engineAssemblyDataGroupIdList.size() > 0) {
				con =  DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
	
				String sql = "";
	
	
				sql = "";
				sql = "update engineassemblydatagroups set id=id ";
	
				if (phraseTableChanged) sql += " , phrasetablelastchangedate=now()";
				if (languageModelChanged) sql += " , languagemodellastchangedate=now()";
	
				// A single id uses "id=?". Several ids become an IN list with one placeholder
				// each.
				if (engineAssemblyDataGroupIdList.size() > 1) {
					sql += " where id in (";
					for (int i = 0; i < engineAssemblyDataGroupIdList.size(); i ++) {
						sql += (i > 0 ? "," : "") + "?";
					}
					sql += ")";
				} else {
					sql += " where id=?";
				}
				int p = 1;

				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql);

				if (engineAssemblyDataGroupIdList.size() > 1) {
					for (int i = 0; i < engineAssemblyDataGroupIdList.size(); i ++) {
						stmt.setInt(p++, db.getIntegerDB(engineAssemblyDataGroupIdList.get(i)));
					}
				} else {
					stmt.setInt(p++, db.getIntegerDB(engineAssemblyDataGroupIdList.get(0)));
				}

				int ret = stmt.executeUpdate();
	
				if (ret > -1) {
					// Only the assembly that owns the first id in the list gets its last change
					// date refreshed.
					updateEngineAssemblyLastChangeDate(null, engineAssemblyDataGroupIdList.get(0));
				}
			}
		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}			
	}	

	public int updateEngineAssemblyLastChangeDate(
			String engineAssemblyId, String engineAssemblyDataGroupId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;
		int ret = -1;
		try {
			con =  DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";

			sql = "update engineassembly set lastchangedate=now()";

			// engineAssemblyId takes precedence over engineAssemblyDataGroupId. If both are empty,
			// the statement has no WHERE clause and touches every engine assembly row.
			if (!IsEmpty(engineAssemblyId)) {
				sql += " where id=?";
			} else if (!IsEmpty(engineAssemblyDataGroupId)) {
				sql += " where id=(select engineassemblyid from engineassemblydatagroups where id=?)";
			}

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			if (!IsEmpty(engineAssemblyId)) {
				stmt.setInt(1, db.getIntegerDB(engineAssemblyId));
			} else if (!IsEmpty(engineAssemblyDataGroupId)) {
				stmt.setInt(1, db.getIntegerDB(engineAssemblyDataGroupId));
			}

			ret = stmt.executeUpdate();

		} catch (Exception e) {	
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {	
			if (rst != null) rst.close();
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}

		return ret;	
	}		

/**
 * Each method opens its own connection, closes it in finally, and passes any exception through
 * db.writeError before rethrowing it.
 */
	//members

	
	//data group files - insert, delete, update
	public int insertDataGroupFiles(String dataGroupId, String fileId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
	    int id = -1;
		try {
			// Returns -1 without inserting when the pair already exists, and also when the driver
			// returns no generated key.
			if (!checkDataGroupFileExist(dataGroupId, fileId)) {
				con = DriverManager.getConnection(db.connectionString);
				// setLoginTimeout is JVM-wide and only affects later getConnection calls, not the
				// connection just opened.
				DriverManager.setLoginTimeout(db.connectionTimeout);
				String sql = "";
				sql = "insert into datagroupfilejoin (datagroupid, fileid) "; 
				sql += " values (?,?) ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);;
				int p=1;			
				stmt.setInt(p++,db.getIntegerDB(dataGroupId));	
				stmt.setInt(p++,db.getIntegerDB(fileId));	
				int out = stmt.executeUpdate();
				if (out > -1) {
					ResultSet rs = stmt.getGeneratedKeys();
					if (rs.next()) {
						id = rs.getInt(1);
						// The group's last change date is touched only after a key comes back from
						// the insert.
						updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
					}
				}
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
		return id;
	}
	public void deleteDataGroupFiles(String dataGroupId, String fileIds) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// One placeholder per comma-separated id. For "3,5,9" this builds "?,?,?", and the
			// substring below drops the trailing comma.
			List<String> idList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));
			sql = "delete from datagroupfilejoin where datagroupid=?";
			sql += " and fileid in (";
			String sValueList= "";
			for (int i=0;i<idList.size();i++) {
				sValueList += "?,";
			}
			sValueList = sValueList.substring(0, sValueList.length()-1);
			sql +=sValueList+")";
			int p=1;
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(p++,db.getIntegerDB(dataGroupId));			
			for (int i=0;i<idList.size();i++) {
				stmt.setInt(p++,db.getIntegerDB(idList.get(i)));	
			}
			int ret = stmt.executeUpdate();
			// executeUpdate returns a row count of zero or more, so the change date is updated
			// even when nothing was deleted.
			if (ret > -1) {
				updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	public void updateDataGroupFile(String dataGroupId, String fileId, String multiplierType, String sortData, String multiplier, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// Nothing is written unless the group, file, multiplier type and multiplier are all
			// given.
			if (!IsEmpty(dataGroupId) && !IsEmpty(fileId) && !IsEmpty(multiplierType) && !IsEmpty(multiplier)) {
				sql = "update datagroupfilejoin set ";
				// The multiplier is bound first, then the group and file ids, matching the
				// placeholder order in the statement.
				if (multiplierType.equals("1")) {
					sql += " phrasepairmultiplier=?";
					sql += " , phrasepairmultiplierlastchangedate=now()";
				}
				else if (multiplierType.equals("2")) {
					sql += " languagemodelmultiplier=?";
					sql += " , languagemodelmultiplierlastchangedate=now()";
				}
				sql += " where datagroupid=?";
				sql += " and fileid=?";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				int p=1;
				if (multiplierType.equals("1")) stmt.setInt(p++,db.getIntegerDB(multiplier));			
				else if (multiplierType.equals("2")) stmt.setInt(p++,db.getIntegerDB(multiplier));	
				
				stmt.setInt(p++,db.getIntegerDB(dataGroupId));
				stmt.setInt(p++,db.getIntegerDB(fileId));
				int ret = stmt.executeUpdate();
				if (ret > -1) {
					updateEngineAssemblyDataGroupLastChangeDate(dataGroupId);
				}
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	public void updateGroupFile(String id, String comment, String tags, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;  
	    PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sql = "";
			// "id=id" is a no-op assignment that lets every following column start with ", ".
			sql = "update datacatalog set id=id";
			sql += ", comment=?";	
			sql += ", updateddate=now()";	
			sql += ", updatedby=?";
			sql += " where id=?";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			int p=1;
			stmt.setString(p++,comment);		
			stmt.setInt(p++,db.getIntegerDB(userId));	
			stmt.setInt(p++,db.getIntegerDB(id));
			stmt.executeUpdate();

			Project4 oProject = new Project4(_application);
			// Tags are replaced as a whole: all existing tags are deleted, then each non-blank
			// entry is inserted as given, without trimming.
			oProject.deleteDataCatalogTags(id);
			String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0) {
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].trim().length()>0) {
						oProject.insertDataCatalogTags(id, tagList[i]);
					}
				}
			}	
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
	}
	
	
	public String getStringQuery(String input) {
		String out = input;
		return out;
	}
	

	
	
	public ArrayList<HashMap<String,Object>> getDataCatalogAccountSearch(
			String accountNo,
			String dataGroupId,
			String topLevelDomainName,
			String domainName,
			String fileName,
			String tags,
			String username,
			String createdDateFrom,
			String createdDateTo,
			String dataType,
			String sourceAbbr,
			String sourceVari,
			String targetAbbr,
			String targetVari,
			String includeBilingual, 
			String tuningSet,
			String testSet,
			String orderBy,
			String LSEActiveVersion
			) throws Exception {
		Class.forName(db.driver).newInstance();
	    Connection con = null;        
	    ResultSet rst = null;
	    Statement stmt = null;   
	    ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "";
			// Distinct is needed because the tag and subdomain left joins can return one row per
			// tag or subdomain link for the same file.
			sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload, a.shortname accountname ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			sql += " SELECT id FROM datacatalog where datacatalogstatuscode<>3 ";
			if (!IsEmpty(accountNo)) {
				sql += " and accountno=?"; 
			}
			// Files already joined to this data group are left out, so the result lists only files
			// that can still be added.
			if (!IsEmpty(dataGroupId)) {
				sql += " and id not in (select fileid from datagroupfilejoin where datagroupid=?)"; 
			}
			sql += " ) dd on dc.id=dd.id ";				
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			// Version "4" leaves out domains flagged tempflag, so files linked only to such
			// domains come back with empty domain columns.
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
			}
			else {
				sql += "left outer join domain d on d.domaincode=sd.domaincode ";
			}
			// The top-level domain table is joined only when it is filtered on, because only that
			// where clause refers to td.
			if (!IsEmpty(topLevelDomainName)) {
				sql += "left outer join topleveldomain td on td.id=d.topleveldomainid ";
			}
			sql += "left outer join account a on a.accountno=dc.accountno ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
			sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
			sql += " where  1=1 ";
			if (!IsEmpty(topLevelDomainName)) {
				sql += " and td.topleveldomainname like ?"; 
			}
			if (!IsEmpty(domainName)) {
				sql += " and (d.domainname like ? or d.domainname2 like ?)";
			}
			if (!IsEmpty(fileName)) {
				sql += " and dc.filename like ?";
			}
			if (!IsEmpty(createdDateFrom)) {
				sql += " and dc.createddate >= ?";
			}
			if (!IsEmpty(createdDateTo)) {
				sql += " and dc.createddate <= ?";
			}
			if (!IsEmpty(username)) {
				sql += " and u1.username like ?";
			}
			
    		// An empty tags string splits to one empty entry, so no tag filter is added. For
    		// "a,,b" only the non-empty entries get placeholders, giving "?,?", which are bound to
    		// a and b.
    		String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].length()>0) {  
						_tags += (_tags.length()>0?",":"")+"?";
					}
				}
				sql += _tags+")";
			}

			String sqlLang = "";
			if (dataType.equals("1") || dataType.equals("4")) { //source and target language, 4 also tuning/test set
				sqlLang += " dc.sourcelanguageabbreviation=?";
				sqlLang += " and dc.targetlanguageabbreviation=?";
				if (!IsEmpty(sourceVari)) {
					sqlLang += " and dc.sourcelanguagevariant=?";	
				}
				if (!IsEmpty(targetVari)) {
					sqlLang += " and dc.targetlanguagevariant=?";
				}
				if (dataType.equals("4")) { //tuning/test set
					String ttSet = "";
					if (tuningSet.equals("true")) {
						// These patterns are literal text with no placeholders, so they do not
						// shift the bind order below.
						ttSet += " dc.filename like '%.tuningset.%'";
					}
					if (testSet.equals("true")) {
						if (ttSet.length()>0) ttSet += " or ";
						ttSet += " dc.filename like '%.testset.%'";
					}
					sql += " and ("+ttSet+")";
				}
			}
			else if (dataType.equals("2")) { //source or target language
				// When both languages are given, a file matches on its source side or on its
				// target side. Unless includeBilingual is "true", each side also requires the
				// other language to be empty.
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					sqlLang += "(";
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari)) {
						sqlLang += " and dc.sourcelanguagevariant=?";	
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";	
					}
					sqlLang += ")";
					sqlLang += " or ";
					sqlLang += "(";
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari)) {
						sqlLang += " and dc.targetlanguagevariant=?";
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";	
					}
					sqlLang += ")";
				}
				else if (!IsEmpty(sourceAbbr)) {
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari)) {
						sqlLang += " and dc.sourcelanguagevariant=?";	
					}
					if (!includeBilingual.equals("true")) {
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";	
					}
				}
				else if (!IsEmpty(targetAbbr)) {
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari)) {
						sqlLang += " and dc.targetlanguagevariant=?";	
					}
					if (IsEmpty(includeBilingual) || !includeBilingual.equals("true")) {
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";	
					}
				}
			}
			else if (dataType.equals("3")) { //source language only, no target language
				sqlLang += " dc.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceVari)) {
					sqlLang += " and dc.sourcelanguagevariant=?";	
				}
				sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
			}
			if (sqlLang.length()>0) sql += " and ("+sqlLang+")";
			
			// orderBy is put into the sql as text, so only column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")) {
				sql += " order by "+orderBy;
			}
			else {
				sql += " order by d.domaincode, dc.filename ";
			}
			
			sql = db.prepareQuery(sql);
			PreparedStatement rsStatement = con.prepareStatement(sql.toString());  
			int p=1;
			if (!IsEmpty(accountNo)) rsStatement.setInt(p++,Integer.parseInt(accountNo));
			if (!IsEmpty(dataGroupId)) rsStatement.setInt(p++,Integer.parseInt(dataGroupId));
			// Every bind below must follow the order in which the placeholders were appended
			// above: account, data group, top-level domain, domain (twice), file name, dates, user
			// name, tags, then language. Adding a filter means adding it at the same position in
			// both places.
			if (!IsEmpty(topLevelDomainName)) rsStatement.setString(p++,("%"+topLevelDomainName+"%"));
			if (!IsEmpty(domainName)) { 
				rsStatement.setString(p++,("%"+domainName+"%"));
				rsStatement.setString(p++,("%"+domainName+"%"));
			}
			if (!IsEmpty(fileName)) rsStatement.setString(p++,("%"+fileName+"%"));
			if (!IsEmpty(createdDateFrom)) rsStatement.setString(p++,createdDateFrom);
			if (!IsEmpty(createdDateTo)) rsStatement.setString(p++,createdDateTo);
			if (!IsEmpty(username)) rsStatement.setString(p++,("%"+username+"%"));

			if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
				for (int i=0;i<tagList.length;i++) {
					if (tagList[i].length()>0) {  
						rsStatement.setString(p++,tagList[i]);
					}
				}
			}
			if (dataType.equals("1") || dataType.equals("4")) { //source and target language, 4 also tuning/test set
				rsStatement.setString(p++, sourceAbbr);
				rsStatement.setString(p++, targetAbbr);
				if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
				if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
			}
			else if (dataType.equals("2")) { //source or target language
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
				}
				else if (!IsEmpty(sourceAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
				}
				else if (!IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari)) rsStatement.setString(p++, targetVari);
				}
			}
			else if (dataType.equals("3")) { //source language only, no target language
				rsStatement.setString(p++, sourceAbbr);
				if (!IsEmpty(sourceVari)) rsStatement.setString(p++, sourceVari);
			}
			
			rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();          
			int columns = oMeta.getColumnCount();
			// Each row is keyed by column label. Labels that repeat across dc.* and the joined
			// columns share one key, and the later column wins.
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i=1;i<=columns;i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		}
	    catch (Exception e) {
	    	e = db.writeError(e);
	         throw e;
	    }
	    finally {
	    	if(rst!=null) rst.close();
	    	if(stmt!=null) stmt.close();
	        if(con!=null) con.close();
	    }
		return alData;
	}
	
	


	/**************************************************************************
	 * Search the data catalog files shared by accounts other than the given
	 * one, optionally excluding files already joined to a data group.
	 **************************************************************************/
	public ArrayList<HashMap<String, Object>> getDataCatalogSharedSearch(String accountNo,
			String dataGroupId, String accountName, String topLevelDomainName,
			String domainName, String fileName, String tags, String username,
			String createdDateFrom, String createdDateTo, String dataType,
			String sourceAbbr, String sourceVari, String targetAbbr,
			String targetVari, String includeBilingual, String tuningSet,
			String testSet, String orderBy, String LSEActiveVersion)
			throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "";

			// Distinct is needed because the left joins, especially tags, can return one row per
			// tag for the same file.
			sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
			sql += ", u1.username userupload, a.shortname accountname ";
			sql += " FROM datacatalog dc inner join ";
			sql += " ( ";
			// The subquery drops files with status code 3 and files owned by the calling account.
			// With a data group given, it also drops files already in that group.
			sql += " SELECT id FROM datacatalog where datacatalogstatuscode<>3 ";
			sql += " and accountno<>?";
			if (!IsEmpty(dataGroupId))
				sql += " and id not in (select fileid from datagroupfilejoin where datagroupid=?)";
			sql += " ) dd on dc.id=dd.id ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";

			if (LSEActiveVersion.equals("4")) {
				// The tempflag test sits in the join condition, so a catalog row without a
				// matching domain is still returned, with null domain columns.
				sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
			} else {
				sql += "left outer join domain d on d.domaincode=sd.domaincode ";
			}

			if (!IsEmpty(topLevelDomainName))
				sql += "left outer join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join account a on a.accountno=dc.accountno ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
			sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
			// Always true, so every optional filter below can start with "and".
			sql += " where  1=1 ";

			if (!IsEmpty(accountName))
				sql += " and a.shortname like ?";
			if (!IsEmpty(topLevelDomainName))
				sql += " and td.topleveldomainname like ?";
			if (!IsEmpty(domainName))
				sql += " and (d.domainname like ? or d.domainname2 like ?)";
			if (!IsEmpty(fileName))
				sql += " and dc.filename like ?";
			if (!IsEmpty(createdDateFrom))
				sql += " and dc.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and dc.createddate <= ?";
			if (!IsEmpty(username))
				sql += " and u1.username like ?";

			// A null tags value throws here. An empty string splits to one empty entry, and a
			// leading comma such as ",a" also leaves an empty first entry, so the whole tag filter
			// is skipped.
			String[] tagList = tags.split(",");
			if (tagList != null && tagList.length > 0
					&& tagList[0].length() > 0) {
				sql += " and dt.tag in (";
				String _tags = "";
				for (int i = 0; i < tagList.length; i++) {
					// Empty entries are skipped here and again when binding, so both counts agree.
					// For example, "a,,b" yields "?,?" and binds "a" then "b".
					if (tagList[i].length() <= 0) {
						continue;
					}
					_tags += (_tags.length() > 0 ? "," : "") + "?";
				}
				sql += _tags + ")";
			}

			String sqlLang = "";
			// Types 1 and 4 bind both abbreviations even when they are empty, so both must be
			// supplied.
			if (dataType.equals("1") || dataType.equals("4")) {
				sqlLang += " dc.sourcelanguageabbreviation=?";
				sqlLang += " and dc.targetlanguageabbreviation=?";

				if (!IsEmpty(sourceVari))
					sqlLang += " and dc.sourcelanguagevariant=?";
				if (!IsEmpty(targetVari))
					sqlLang += " and dc.targetlanguagevariant=?";

				// The tuning and test set text has no placeholders, so binding order is unchanged.
				// It lands in the SQL before the language clause.
				if (dataType.equals("4")) {
					String ttSet = "";
					if (tuningSet.equals("true")) {
						ttSet += " dc.filename like '%.tuningset.%'";
					}
					if (testSet.equals("true")) {
						ttSet += (ttSet.length() > 0 ? " or " : "")
								+ " dc.filename like '%.testset.%'";
					}
					sql += " and (" + ttSet + ")";
				}
			} else if (dataType.equals("2")) {
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					sqlLang += "(";
					sqlLang += " dc.sourcelanguageabbreviation=?";
					if (!IsEmpty(sourceVari))
						sqlLang += " and dc.sourcelanguagevariant=?";
					// Unless bilingual files are included, a source match must have no target
					// language, and a target match must have no source language.
					if (!includeBilingual.equals("true"))
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
					sqlLang += ")";

					sqlLang += " or ";

					sqlLang += "(";
					sqlLang += " dc.targetlanguageabbreviation=?";
					if (!IsEmpty(targetVari))
						sqlLang += " and dc.targetlanguagevariant=?";
					if (!includeBilingual.equals("true"))
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";
					sqlLang += ")";
				} else {
					if (!IsEmpty(sourceAbbr)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						if (!IsEmpty(sourceVari))
							sqlLang += " and dc.sourcelanguagevariant=?";
						if (!includeBilingual.equals("true"))
							sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
					} else if (!IsEmpty(targetAbbr)) {
						sqlLang += " dc.targetlanguageabbreviation=?";
						if (!IsEmpty(targetVari))
							sqlLang += " and dc.targetlanguagevariant=?";
						if (IsEmpty(includeBilingual)
								|| !includeBilingual.equals("true"))
							sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation='')";
					}
				}
			} else if (dataType.equals("3")) {
				sqlLang += " dc.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceVari))
					sqlLang += " and dc.sourcelanguagevariant=?";
				// Type 3 only matches files with no target language.
				sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation='')";
			}

			if (sqlLang.length() > 0)
				sql += " and (" + sqlLang + ")";

			// orderBy is placed into the SQL text, so only plain column lists are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by a.accountno, d.domaincode, dc.filename ";
			}
			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql
					.toString());
			int p = 1;

			// Bind values in exactly the order their placeholders were appended above: account,
			// data group, account name, top-level domain, domain name twice, file name, dates,
			// user name, tags, then the language values. A new filter needs its placeholder and
			// its bind added at matching positions.
			rsStatement.setInt(p++, Integer.parseInt(accountNo));

			if (!IsEmpty(dataGroupId)) {
				rsStatement.setInt(p++, Integer.parseInt(dataGroupId));
			}
			if (!IsEmpty(accountName)) {
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			if (!IsEmpty(topLevelDomainName)) {
				rsStatement.setString(p++, "%" + topLevelDomainName + "%");
			}
			if (!IsEmpty(domainName)) {
				rsStatement.setString(p++, "%" + domainName + "%");
				rsStatement.setString(p++, "%" + domainName + "%");
			}
			if (!IsEmpty(fileName)) {
				rsStatement.setString(p++, "%" + fileName + "%");
			}
			if (!IsEmpty(createdDateFrom)) {
				rsStatement.setString(p++, createdDateFrom);
			}
			if (!IsEmpty(createdDateTo)) {
				rsStatement.setString(p++, createdDateTo);
			}
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, "%" + username + "%");
			}
			if (tagList != null && tagList.length > 0
					&& tagList[0].length() > 0) {
				for (int i = 0; i < tagList.length; i++) {
					if (tagList[i].length() <= 0) {
						continue;
					} else {
						rsStatement.setString(p++, tagList[i]);
					}
				}
			}
			if (dataType.equals("1") || dataType.equals("4")) {
				rsStatement.setString(p++, sourceAbbr);
				rsStatement.setString(p++, targetAbbr);
				if (!IsEmpty(sourceVari))
					rsStatement.setString(p++, sourceVari);
				if (!IsEmpty(targetVari))
					rsStatement.setString(p++, targetVari);
			} else if (dataType.equals("2")) {
				// For type 2 with both languages, the SQL lists the source abbreviation and
				// variant before the target pair. This differs from types 1 and 4, where both
				// abbreviations come first.
				if (!IsEmpty(sourceAbbr) && !IsEmpty(targetAbbr)) {
					rsStatement.setString(p++, sourceAbbr);
					if (!IsEmpty(sourceVari))
						rsStatement.setString(p++, sourceVari);
					rsStatement.setString(p++, targetAbbr);
					if (!IsEmpty(targetVari))
						rsStatement.setString(p++, targetVari);
				} else {
					if (!IsEmpty(sourceAbbr)) {
						rsStatement.setString(p++, sourceAbbr);
						if (!IsEmpty(sourceVari))
							rsStatement.setString(p++, sourceVari);
					} else if (!IsEmpty(targetAbbr)) {
						rsStatement.setString(p++, targetAbbr);
						if (!IsEmpty(targetVari))
							rsStatement.setString(p++, targetVari);
					}
				}
			} else if (dataType.equals("3")) {
				rsStatement.setString(p++, sourceAbbr);
				if (!IsEmpty(sourceVari))
					rsStatement.setString(p++, sourceVari);
			}

			rst = rsStatement.executeQuery();
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			HashMap<String, Object> oRow;
			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				// Rows are keyed by column label, so a repeated label keeps only the last column's
				// value.
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));

				alData.add(oRow);
			}

			return alData;
		} catch (Exception e) {
			// The caller receives whatever exception db.writeError returns.
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
	
	
	/**************************************************************************
	 * Check the engine existing
	 * 
	 **************************************************************************/
	public boolean checkEngineExist(String accountNo, String domainCode)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sql = "";
		boolean isExist = false;

		try {
			// With either input empty, no connection is opened and the result is false.
			if (IsEmpty(accountNo) || IsEmpty(domainCode)) {
				isExist = false;
			} else {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);

				// get engine info by project table
				sql = "SELECT d.domaincode FROM domain d ";
				sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
				sql += "inner join account a on a.accountno=td.accountno ";
				sql += "inner join project p on p.domaincode=d.domaincode ";
				sql += "where td.accountno=? and d.domaincode=?";

				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(accountNo));
				stmt.setInt(2, db.getIntegerDB(domainCode));
				rst = stmt.executeQuery();

				if (rst.next()) {
					isExist = true;
				}
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return isExist;
	}
	/**************************************************************************
	 * Check the engine assembly existing
	 * 
	 **************************************************************************/
	public boolean checkEngineAssemblyExist(String accountNo, String domainCode)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		String sql = "";
		boolean isExist = false;

		try {
			if (IsEmpty(accountNo) || IsEmpty(domainCode)) {
				isExist = false;
			} else {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);

				sql = "SELECT id FROM engineassembly ";
				sql += "where accountno=? and domaincode=?";
				
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, db.getIntegerDB(accountNo));
				stmt.setInt(2, db.getIntegerDB(domainCode));
				rst = stmt.executeQuery();

				// Any matching row is enough, and further duplicates are not read.
				if (rst.next()) {
					isExist = true;
				}

			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}

		return isExist;
	}


/**
 * Data access for engine assemblies and language-pair default INI records. Each method opens its
 * own connection and closes it before returning, so no connection is shared between calls.
 */
    
    /**
     * Returns one summary row per data group of the given assembly, ordered by group name. A
     * non-empty dataGroupIds, given as comma-separated ids, limits the result to those groups. An
     * empty engineAssemblyId returns an empty list without touching the database.
     */
    public ArrayList<HashMap<String, Object>> getDataGroupSummary(String engineAssemblyId, String dataGroupIds) throws Exception {
        // Set up connection, statement, resultset, SQL text
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        if (!IsEmpty(engineAssemblyId)) {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            try {
                // Set up query
                sCommandText += " select e.*, ed.id datagroupid, ed.groupname, df.phrasepairmultiplier, df.languagemodelmultiplier ";
                sCommandText += " , d.sourcelanguageabbreviation, d.sourcelanguagevariant ";
                sCommandText += " , d.targetlanguageabbreviation, d.targetlanguagevariant ";
                // Each file's figures are multiplied by its phrase pair multiplier, and a missing
                // multiplier counts as 1. For example, a file of 1000 rows with multiplier 2 adds
                // 2000 rows to its group.
                sCommandText += " , sum(d.rows*ifnull(df.phrasepairmultiplier,1)) `rows`, sum(d.sourcewords*ifnull(df.phrasepairmultiplier,1)) sourcewords ";
                sCommandText += " , sum(d.targetwords*ifnull(df.phrasepairmultiplier,1)) targetwords, sum(d.filesizek*ifnull(df.phrasepairmultiplier,1)) filesizek ";
                sCommandText += " from engineassemblydatagroups ed ";
                sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
                sCommandText += " left outer join datagroupfilejoin df on df.datagroupid=ed.id ";
                sCommandText += " left outer join datacatalog d on d.id=df.fileid ";
                sCommandText += " where ed.engineassemblyid=?";
                if (!IsEmpty(dataGroupIds)) {
                    List<String> idList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    sCommandText += " and ed.id in (";
                    String sValueList = "";
                    // One placeholder is added per comma-separated id, and the trailing comma is
                    // then cut. For example, "3,7,9" gives "in (?,?,?)".
                    for (int i = 0; i < idList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length()-",".length());
                    sCommandText += sValueList + ")";
                }
                // The sums above are taken per data group, so each returned row stands for one
                // group, not one file.
                sCommandText += " group by ed.id ";
                sCommandText += " order by ed.groupname ";
                // Prepare query
                sCommandText = db.prepareQuery(sCommandText);
                stmt = con.prepareStatement(sCommandText);
                // p advances with each bind, so values must be set in the same order their
                // placeholders were appended.
                int p = 1;
                stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
                if (!IsEmpty(dataGroupIds)) {
                    // This split must give the same count and order as the one at 43, or the ids
                    // bind to the wrong placeholders.
                    List<String> idList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    for (int i = 0; i < idList.size(); i++) {
                        stmt.setInt(p++, db.getIntegerDB(idList.get(i)));
                    }
                }
                // Execute query
                rst = stmt.executeQuery();
                // Get metadata
                ResultSetMetaData oMeta = rst.getMetaData();
                int columns = oMeta.getColumnCount();
                // Get data from resultset
                while (rst.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        // Rows are keyed by column label, so aliases such as datagroupid become
                        // the map keys. A later column with the same label overwrites an earlier
                        // one.
                        oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                    }
                    alData.add(oRow);
                }
            } catch (Exception e) {
                // Every failure is passed to db.writeError, and the exception it returns is what
                // the caller sees.
                Exception e1 = db.writeError(e);
                throw e1;
            } finally {
                // Resources are closed in reverse order of opening, and each is skipped if it was
                // never created.
                if (rst != null) {
                    rst.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
        }
        return alData;
    }
    
    /**
     * Returns one row per ready file in the assembly's data groups whose languages touch either
     * sourceAbbr or targetAbbr. A non-empty dataGroupIds limits it to those groups, and an empty
     * engineAssemblyId returns an empty list.
     */
    public ArrayList<HashMap<String, Object>> getDataGroupFilesSummary(String engineAssemblyId, String dataGroupIds, String sourceAbbr, String targetAbbr) throws Exception {
        // Set up connection, statement, resultset, SQL text
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        String sCommandText = "";
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        if (!IsEmpty(engineAssemblyId)) {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            try {
                // Set up query
                sCommandText += " select distinct e.accountno, e.domaincode, ed.id datagroupid, ed.groupname ";
                // Missing multipliers are reported as 1, matching the weighting used in the group
                // summary.
                sCommandText += " , ifnull(df.phrasepairmultiplier,1) phrasepairmultiplier ";
                sCommandText += " , ifnull(df.languagemodelmultiplier,1) languagemodelmultiplier ";
                sCommandText += " , d.sourcelanguageabbreviation, d.sourcelanguagevariant ";
                sCommandText += " , d.targetlanguageabbreviation, d.targetlanguagevariant ";
                sCommandText += " , d.rows, d.sourcewords, d.targetwords, d.filesizek ";
                sCommandText += " , d.filepath, d.filename ";
                sCommandText += " from engineassemblydatagroups ed ";
                sCommandText += " inner join engineassembly e on e.id=ed.engineassemblyid ";
                // These inner joins drop groups with no files and files missing from the catalog,
                // unlike the outer joins in the group summary.
                sCommandText += " inner join datagroupfilejoin df on df.datagroupid=ed.id ";
                sCommandText += " inner join datacatalog d on d.id=df.fileid ";
                sCommandText += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
                sCommandText += " where ed.engineassemblyid=? ";
                // Only files with processdatastatus 'R' are listed.
                sCommandText += " and d.processdatastatus='R' ";
                sCommandText += " and (d.sourcelanguageabbreviation=? or d.sourcelanguageabbreviation=? ";
                sCommandText += " or d.targetlanguageabbreviation=? or d.targetlanguageabbreviation=?) ";
                if (!IsEmpty(dataGroupIds)) {
                    List<String> idList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    sCommandText += " and ed.id in (";
                    String sValueList = "";
                    for (int i = 0; i < idList.size(); i++) {
                        sValueList += "?,";
                    }
                    sValueList = sValueList.substring(0, sValueList.length()-",".length());
                    sCommandText += sValueList + ")";
                }
                sCommandText += " order by ed.groupname ";
                // Prepare query
                sCommandText = db.prepareQuery(sCommandText);
                stmt = con.prepareStatement(sCommandText);
                int p = 1;
                stmt.setInt(p++, db.getIntegerDB(engineAssemblyId));
                // The binding order is source, target, target, source. It matches the placeholders
                // at 122-123, so a file is kept if either language appears on either side. For
                // example, with source en and target ja, a file with source ja and target en is
                // kept.
                stmt.setString(p++, sourceAbbr);
                stmt.setString(p++, targetAbbr);
                stmt.setString(p++, targetAbbr);
                stmt.setString(p++, sourceAbbr);
                if (!IsEmpty(dataGroupIds)) {
                    List<String> idList = new ArrayList<String>(Arrays.asList(dataGroupIds.split(",")));
                    for (int i = 0; i < idList.size(); i++) {
                        stmt.setInt(p++, db.getIntegerDB(idList.get(i)));
                    }
                }
                // Execute query
                rst = stmt.executeQuery();
                // Get metadata
                ResultSetMetaData oMeta = rst.getMetaData();
                int columns = oMeta.getColumnCount();
                // Get data from resultset
                while (rst.next()) {
                    HashMap<String, Object> oRow = new HashMap<String, Object>();
                    for (int i = 1; i <= columns; i++) {
                        oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                    }
                    alData.add(oRow);
                }
            } catch (Exception e) {
                Exception e1 = db.writeError(e);
                throw e1;
            } finally {
                if (rst != null) {
                    rst.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            }
        }
        return alData;
    }
    
    /**
     * Marks the assembly as submitted for training and stamps the submit and change times with the
     * database clock.
     */
    public void submitToTrain(String id, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "update engineassembly set ";
            sql += "status='Submitted to Train'";
            sql += ", datesubmittedtotrain=now()";
            sql += ", lastchangedate=now()";
            sql += ", updatedby=?";
            sql += " where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(userId));
            stmt.setInt(2, db.getIntegerDB(id));
            stmt.executeUpdate();
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Returns languagepairdefaultini rows matching whichever of id, source and target are
     * non-empty. If all three are empty, every row is returned.
     */
    public ArrayList<HashMap<String, Object>> getLanguagePairDefaultINI(String id, String sourceLanguage, String targetLanguage) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement stmt = null;
        
        ArrayList<HashMap<String, Object>> alData = new ArrayList<>();
        
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "SELECT * from languagepairdefaultini ";
            // 1=1 lets each optional filter be appended with a leading "and".
            sql += " where 1=1 ";
            if (!IsEmpty(id)) {
                sql += " and id=?";
            }
            if (!IsEmpty(sourceLanguage)) {
                sql += " and sourcelanguage=?";
            }
            if (!IsEmpty(targetLanguage)) {
                sql += " and targetlanguage=?";
            }
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            int p = 1;
            // These checks must mirror the ones at 226-232 so the bound values line up with the
            // appended placeholders.
            if (!IsEmpty(id)) {
                stmt.setInt(p++, db.getIntegerDB(id));
            }
            if (!IsEmpty(sourceLanguage)) {
                stmt.setString(p++, sourceLanguage);
            }
            if (!IsEmpty(targetLanguage)) {
                stmt.setString(p++, targetLanguage);
            }
            rst = stmt.executeQuery();
            // Get metadata
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            // Get data from resultset
            while (rst.next()) {
                HashMap<String, Object> oRow = new HashMap<String, Object>();
                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }
                alData.add(oRow);
            }
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
        return alData;
    }
    
    /**
     * Overwrites the advanced settings and distortion fields of one assembly. evaluateDistortions
     * is stored as an integer.
     */
    public void updateEngineAssemblyAdvancedSettings(String id, String advancedSettingsXml, String evaluateDistortions, String distortions, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "update engineassembly set ";
            sql += " advancedsettingsxml=?";
            sql += ", evaluatedistortions=?";
            sql += ", distortions=?";
            sql += ", lastchangedate=now()";
            sql += ", updateddate=now()";
            sql += ", updatedby=?";
            sql += " where id=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, advancedSettingsXml);
            stmt.setInt(2, db.getIntegerDB(evaluateDistortions));
            stmt.setString(3, distortions);
            stmt.setInt(4, db.getIntegerDB(userId));
            stmt.setInt(5, db.getIntegerDB(id));
            stmt.executeUpdate();
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }
    
    /**
     * Inserts a default INI for a language pair and returns its generated id, or -1 if the driver
     * returns no key.
     */
    public int insertLanguagePairDefaultINI(String sourceLanguage, String targetLanguage, String defaultIni, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        int id = -1;
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            sql = "insert languagepairdefaultini (sourcelanguage, targetlanguage, defaultini, createdby, createddate, updatedby, updateddate) ";
            sql += " values ( ";
            sql += " ?";
            sql += ", ?";
            sql += ", ?";
            sql += ", ?";
            sql += ", now()";
            sql += ", ?";
            sql += ", now()";
            sql += " )";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, sourceLanguage);
            stmt.setString(2, targetLanguage);
            stmt.setString(3, defaultIni);
            // The same user is recorded as both creator and last updater.
            stmt.setInt(4, db.getIntegerDB(userId));
            stmt.setInt(5, db.getIntegerDB(userId));
            int out = stmt.executeUpdate();
            // executeUpdate returns a count of zero or more, so the key is read whenever the
            // insert completed.
            if (out > -1) {
                ResultSet rs = stmt.getGeneratedKeys();
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
        return id;
    }
    
    /**
     * Updates every row for the given language pair. If none exists, nothing changes and no row is
     * inserted.
     */
    public void updateLanguagePairDefaultINI(String sourceLanguage, String targetLanguage, String defaultIni, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            // id=id leaves the key unchanged and lets every following assignment begin with a
            // comma.
            sql = "update languagepairdefaultini set id=id";
            sql += ", defaultini=?";
            sql += ", updateddate=now()";
            sql += ", updatedby=?";
            sql += " where sourcelanguage=?";
            sql += " and targetlanguage=?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, defaultIni);
            stmt.setInt(2, db.getIntegerDB(userId));
            stmt.setString(3, sourceLanguage);
            stmt.setString(4, targetLanguage);
            stmt.executeUpdate();
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }


	/**
	 * Copies an engine assembly into a new template: its settings, data groups, foundation file
	 * joins and publications. It then points the assembly at the template and returns the new
	 * template id, or -1 if no row was inserted.
	 */
	public int insertTemplateEngineAssembly(String engineassemblyid, String sourceLanguage, String targetLanguage, String defaulttemplate, String name, String domain, String userId) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		int templateengineassemblyid = -1;
		boolean error = false;
		int i = 0, j =0;
		try{

			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			con.setAutoCommit(false);

			String engineAssemblyConfigXml = "";
			
			// get engine assembly data
			ArrayList<HashMap<String, Object>> assemblyList = getEngineAssembly(engineassemblyid, null, null, null, null);
			if (assemblyList != null && assemblyList.size() > 0)
				engineAssemblyConfigXml = getHashMapObjectValue(assemblyList.get(0), "assemblyconfigxml");
			
			// clear the default flag on existing templates for this language pair
			String sql = "";
			// Any value other than exactly "true" leaves existing defaults alone. Clearing runs
			// before the insert so the new row keeps its own flag.
			if (defaulttemplate.equals("true")){
				sql = "update templateengineassembly set `default` = false";			
				sql = sql + " where sourcelanguage=?";
				sql = sql + " and targetlanguage=?;";
				
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setString(1, sourceLanguage);
				stmt.setString(2, targetLanguage);
				stmt.executeUpdate();
			}
			
			// create template engine assembly
			sql = "insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name, domain, ";
			sql = sql + " recaserdomaincode, truecasesource, truecasetarget, ";
			sql = sql + " lowercasesource, lowercasetarget, sourceconfidence, decompounding,  ";
			sql = sql + " syntaxparser, reordering, recasing, comment, ";
			sql = sql + " advancedsettingsxml, evaluatedistortions, distortions, distortionresults,";
			sql = sql + " tuningalgorithm, languagepairspecificpruning, ";
			sql = sql + " createdby, createddate, updatedby, updateddate) ";
			// Settings are copied by insert-select, so an unknown engineassemblyid inserts nothing
			// and the id stays -1.
			sql = sql + " select ?, ?, ?, ?, ?, ";
			sql = sql + " recaserdomaincode, truecasesource, truecasetarget, ";
			sql = sql + " lowercasesource, lowercasetarget, sourceconfidence, decompounding,  ";
			sql = sql + " syntaxparser, reordering, recasing, comment,  ";
			sql = sql + " advancedsettingsxml, evaluatedistortions, distortions, distortionresults,";
			sql = sql + " tuningalgorithm, languagepairspecificpruning, ";
			sql = sql + " ?, now() ,?, now() ";
			sql = sql + " from engineassembly e where e.id = ?;";
			
			sql = db.prepareQuery(sql);
			// Generated keys are requested because the new id is the foreign key for every later
			// insert.
			stmt = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
			stmt.setString(1, sourceLanguage);
			stmt.setString(2, targetLanguage);
			stmt.setBoolean(3, getBoolean(defaulttemplate));
			stmt.setString(4, name);
			stmt.setString(5, domain);
			stmt.setInt(6, db.getIntegerDB(userId));
			stmt.setInt(7, db.getIntegerDB(userId));
			stmt.setInt(8, db.getIntegerDB(engineassemblyid));	
			int out = stmt.executeUpdate();
			if (out > -1){
				ResultSet rs = stmt.getGeneratedKeys();
				if (rs.next()){
					templateengineassemblyid = rs.getInt(1);
				}					
			}
			
			// create datagroups from engine assembly to new template assembly
			int templateDatagroupidNew = -1; 
			
			ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();  
			HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();  
						
			ArrayList<HashMap<String, Object>> dataGroupsList = getEngineAssemblyDataGroups(engineassemblyid);
			ArrayList<HashMap<String, Object>> dataGroupFileJoinList = getDataGroupFileJoin(engineassemblyid);
			
			// Each new group is first stored with its old languagemodelparentid. Parents are
			// remapped only after all groups exist, because a parent may come later in the list
			// than its child.
			if (dataGroupsList != null && dataGroupsList.size() > 0){
				
				for (i=0; i < dataGroupsList.size(); i++){
					String datagroupidOld = getHashMapObjectValue(dataGroupsList.get(i), "id"); 
					String groupname = getHashMapObjectValue(dataGroupsList.get(i), "groupname"); 
					String groupid = getHashMapObjectValue(dataGroupsList.get(i), "groupid"); 
					String groupdescription = getHashMapObjectValue(dataGroupsList.get(i), "groupdescription");
					String grouptype = getHashMapObjectValue(dataGroupsList.get(i), "grouptype"); 
					String foundation = getHashMapObjectValue(dataGroupsList.get(i), "foundation"); 
					String phrasetableoptions = getHashMapObjectValue(dataGroupsList.get(i), "phrasetableoptions");
					String languagemodeloptions = getHashMapObjectValue(dataGroupsList.get(i), "languagemodeloptions"); 
					String languagemodelparentid = getHashMapObjectValue(dataGroupsList.get(i), "languagemodelparentid"); 
					
					sql = "insert into templateengineassemblydatagroups (templateengineassemblyid, groupname,groupid, groupdescription, ";
					sql = sql + " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
					sql = sql + " createdby, createddate, updatedby, updateddate) ";
					sql = sql + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);
					int p = 1;
					stmt.setInt(p++, db.getIntegerDB(templateengineassemblyid));
					stmt.setString(p++, groupname);
					stmt.setString(p++, groupid);
					stmt.setString(p++, groupdescription);
					stmt.setInt(p++, db.getIntegerDB(grouptype));
					boolean isFoundation = getBoolean(foundation);
					stmt.setBoolean(p++, isFoundation);
					stmt.setString(p++, phrasetableoptions);
					stmt.setInt(p++, db.getIntegerDB(languagemodelparentid));
					stmt.setString(p++, languagemodeloptions);
					stmt.setInt(p++, db.getIntegerDB(userId));	
					stmt.setInt(p++, db.getIntegerDB(userId));	
					out = stmt.executeUpdate();
					if (out > -1){
						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()){
							templateDatagroupidNew = rs.getInt(1);
							
							String sDataGroupIdNew = String.valueOf(templateDatagroupidNew) ;
							
							// An empty parent id means the group has no parent. Each parent is
							// recorded once so the remap below runs once per parent.
							if(languagemodelparentid.length() > 0 && !ParentDataGroupIdList.contains(languagemodelparentid))
							{
								ParentDataGroupIdList.add(languagemodelparentid);
							}
							
							// The old-to-new id map drives the parent remap below.
							DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);
							
							// replace the old datagroup id with the new one in the config xml; new ids carry a
							// NUL mark so later groups do not rewrite them again, and the mark is removed on save
							engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, datagroupidOld, "\u0000" + sDataGroupIdNew);
							
							// Only foundation groups carry file joins over. Non-foundation groups
							// are copied without files.
							if (isFoundation){
								// get datagroup file join records from engine assembly							
								for (j=0;j < dataGroupFileJoinList.size(); j++){
									String datagroupid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "datagroupid");
									if (datagroupidOld.equals(datagroupid))
									{
										String fileid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "fileid");
										String phrasepairmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "phrasepairmultiplier");
										String languagemodelmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "languagemodelmultiplier");
										String backoffmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "backoffmultiplier");
										
										// create new datagroup file join record for new template
										sql = "insert into templatedatagroupfilejoin (templatedatagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
										sql = sql + " values (?,?,?,?,? );";	
										sql = db.prepareQuery(sql);
										stmt = con.prepareStatement(sql);
										stmt.setInt(1, db.getIntegerDB(templateDatagroupidNew));
										stmt.setInt(2, db.getIntegerDB(fileid));
										stmt.setInt(3, db.getIntegerDB(phrasepairmultiplier));
										stmt.setInt(4, db.getIntegerDB(languagemodelmultiplier));
										stmt.setInt(5, db.getIntegerDB(backoffmultiplier));
										
										stmt.executeUpdate();	
									}
								}
							}
						}					
					}
				}
				
				//update New Template DataGroup Language Model Parent
				if(ParentDataGroupIdList.size() > 0)
				{
					for (i=0 ; i <ParentDataGroupIdList.size() ; i++)
					{
						String lparentidold = ParentDataGroupIdList.get(i);
						
						// The map only holds groups copied in this call. A parent id outside this
						// assembly has no entry here.
						String lparentidnew =  DataGroupIdMapList.get(lparentidold) ;
						
						sql = "update templateengineassemblydatagroups set languagemodelparentid=? ";			
						// The update is limited to this template, so groups in other templates
						// with the same old parent id are untouched.
						sql = sql + " where templateengineassemblyid=? and languagemodelparentid=?; ";
						
						sql = db.prepareQuery(sql);
						stmt = con.prepareStatement(sql);
						stmt.setInt(1, db.getIntegerDB(lparentidnew));
						stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
						stmt.setInt(3, db.getIntegerDB(lparentidold));
						stmt.executeUpdate();
					}
				}
				
			}

			// copy publications from engine assembly to new template
			sql = "insert into templateenginepublication (templateengineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
			sql = sql + " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
			sql = sql + " from enginepublication ed where ed.engineassemblyid = ?; ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			
			stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();
			

			// update engine assembly with template reference
			sql = "update engineassembly set templateengineassemblyid = ?";
			sql = sql + " where id=?;";
			
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			// Everything above commits as one unit. On any earlier exception, the rollback in
			// finally discards all of it.
			con.commit();
			
			// update new template config
			updateEngineAssemblyConfigXMLTemplate(String.valueOf(templateengineassemblyid), engineAssemblyConfigXml.replace("_\u0000", "_"), userId); 
		}catch(Exception e){
			// The exception returned by writeError is the one rethrown to the caller.
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		}finally{

			// Rollback only happens on error, and it must run before close.
			if (error && con != null) con.rollback();
			if (con != null) con.close();

		}		
		return templateengineassemblyid; 
	}	



    /**
     * Rebuilds a template engine assembly from an engine assembly. It copies the engine's settings
     * and replaces the template's data groups, file joins and publications with copies of the
     * engine's. It then links the engine back to the template. All of these steps run in one
     * transaction. The config XML update runs only after the commit.
     */
    public void updateTemplateEngineAssembly(String templateengineassemblyid, String engineassemblyid, String sourceLanguage, String targetLanguage, String defaulttemplate, String name, String domain, String userId) throws Exception {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        boolean error = false;
        int p = 1;
        try {
            con = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            // With auto-commit off, every statement up to con.commit() succeeds or rolls back
            // together.
            con.setAutoCommit(false);
            String engineAssemblyConfigXml = "";
            // The config XML is read once here. The data group loop then rewrites the ids in it
            // before it is saved at the end.
            ArrayList<HashMap<String, Object>> assemblyList = getEngineAssembly(engineassemblyid, null, null, null, null);
            if ((assemblyList != null) && (assemblyList.size() > 0)) {
                engineAssemblyConfigXml = getHashMapObjectValue(assemblyList.get(0), "assemblyconfigxml");
            }
            String sql = "";
            // defaulttemplate must not be null. When it is "true", every template for this
            // language pair is cleared first, so the row updated below is the only default for
            // that pair.
            if (defaulttemplate.equals("true")) {
                sql = "update templateengineassembly set `default` = false";
                sql += " where sourcelanguage=?";
                sql += " and targetlanguage=?;";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, sourceLanguage);
                stmt.setString(2, targetLanguage);
                stmt.executeUpdate();
            }

            // Settings are copied column by column from the engine row e. If no engine row matches
            // engineassemblyid, no template row is updated either.
            sql = "update templateengineassembly te, engineassembly e set ";
            sql += " te.sourcelanguage=?";
            sql += ", te.targetlanguage=?";
            sql += ", te.`default`=?";
            sql += ", te.name=?";
            sql += ", te.domain=?";
            sql += ", te.recaserdomaincode = e.recaserdomaincode";
            sql += ", te.truecasesource = e.truecasesource";
            sql += ", te.truecasetarget = e.truecasetarget";
            sql += ", te.lowercasesource = e.lowercasesource";
            sql += ", te.lowercasetarget = e.lowercasetarget";
            sql += ", te.sourceconfidence = e.sourceconfidence";
            sql += ", te.decompounding = e.decompounding";
            sql += ", te.syntaxparser = e.syntaxparser";
            sql += ", te.reordering = e.reordering";
            sql += ", te.recasing = e.recasing";
            sql += ", te.comment = e.comment";
            sql += ", te.assemblyconfigxml = e.assemblyconfigxml";
            sql += ", te.advancedsettingsxml = e.advancedsettingsxml";
            sql += ", te.evaluatedistortions = e.evaluatedistortions";
            sql += ", te.distortions = e.distortions";
            sql += ", te.distortionresults = e.distortionresults";
            sql += ", te.tuningalgorithm = e.tuningalgorithm";
            sql += ", te.languagepairspecificpruning = e.languagepairspecificpruning";
            sql += ", te.engineassemblyid = e.id";
            sql += ", te.updateddate=now()";
            sql += ", te.updatedby=?";
            sql += " where te.id =?";
            sql += " and e.id =?";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, sourceLanguage);
            stmt.setString(2, targetLanguage);
            stmt.setBoolean(3, getBoolean(defaulttemplate));
            stmt.setString(4, name);
            stmt.setString(5, domain);
            stmt.setInt(6, db.getIntegerDB(userId));
            stmt.setInt(7, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(8, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            // File joins must be deleted before their data groups. The subquery finds them through
            // templateengineassemblydatagroups, so running it after that delete would match
            // nothing and leave the joins behind.
            sql = "delete from templatedatagroupfilejoin ";
            sql += " where templatedatagroupid in (select id from templateengineassemblydatagroups ted where ted.templateengineassemblyid = ?);";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            sql = "delete from templateengineassemblydatagroups ";
            sql += " where templateengineassemblyid = ?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            String sDataGroupIdNew = "";
            String datagroupidOld;
            String groupname;
            String groupid;
            String groupdescription;
            String grouptype;
            String foundation;
            String phrasetableoptions;
            String languagemodeloptions;
            String languagemodelparentid;
            String phrasepairmultiplier;
            String languagemodelmultiplier;
            String backoffmultiplier;
            String datagroupid;
            String fileid;
            boolean isFoundation;
            // -1 until the first generated key is read.
            int templateDatagroupidNew = -1;
            ResultSet rs;
            // Each old parent id appears once, and DataGroupIdMapList maps every old group id to
            // its new one. Together they let parent links be rewritten after all groups exist.
            ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
            HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();

            ArrayList<HashMap<String, Object>> dataGroupsList = getEngineAssemblyDataGroups(engineassemblyid);
            ArrayList<HashMap<String, Object>> dataGroupFileJoinList = getDataGroupFileJoin(engineassemblyid);
            if ((dataGroupsList != null) && (dataGroupsList.size() > 0)) {
                for (int i = 0; i < dataGroupsList.size(); i++) {
                    datagroupidOld = getHashMapObjectValue(dataGroupsList.get(i), "id");
                    groupname = getHashMapObjectValue(dataGroupsList.get(i), "groupname");
                    groupid = getHashMapObjectValue(dataGroupsList.get(i), "groupid");
                    groupdescription = getHashMapObjectValue(dataGroupsList.get(i), "groupdescription");
                    grouptype = getHashMapObjectValue(dataGroupsList.get(i), "grouptype");
                    foundation = getHashMapObjectValue(dataGroupsList.get(i), "foundation");
                    phrasetableoptions = getHashMapObjectValue(dataGroupsList.get(i), "phrasetableoptions");
                    languagemodeloptions = getHashMapObjectValue(dataGroupsList.get(i), "languagemodeloptions");
                    languagemodelparentid = getHashMapObjectValue(dataGroupsList.get(i), "languagemodelparentid");

                    sql = "insert into templateengineassemblydatagroups (templateengineassemblyid, groupname,groupid, groupdescription, ";
                    sql += " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
                    sql += " createdby, createddate, updatedby, updateddate) ";
                    sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
                    sql = db.prepareQuery(sql);
                    // The generated key is needed to map the old group id to the new one and to
                    // attach the copied file joins.
                    stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    // The parameter index restarts for each inserted group.
                    p = 1;
                    stmt.setInt(p++, db.getIntegerDB(templateengineassemblyid));
                    stmt.setString(p++, groupname);
                    stmt.setString(p++, groupid);
                    stmt.setString(p++, groupdescription);
                    stmt.setInt(p++, db.getIntegerDB(grouptype));
                    isFoundation = getBoolean(foundation);
                    stmt.setBoolean(p++, isFoundation);
                    stmt.setString(p++, phrasetableoptions);
                    // The old parent id is stored for now. It is replaced in the second pass
                    // below, because the parent group may not have been inserted yet.
                    stmt.setInt(p++, db.getIntegerDB(languagemodelparentid));
                    stmt.setString(p++, languagemodeloptions);
                    stmt.setInt(p++, db.getIntegerDB(userId));
                    stmt.setInt(p++, db.getIntegerDB(userId));
                    int out = stmt.executeUpdate();
                    if (out > -1) {
                        rs = stmt.getGeneratedKeys();
                        if (rs.next()) {
                            templateDatagroupidNew = rs.getInt(1);
                            sDataGroupIdNew = String.valueOf(templateDatagroupidNew);
                            // An empty parent id means the group has no language model parent, so
                            // nothing needs remapping.
                            if ((languagemodelparentid.length() > 0) && !(ParentDataGroupIdList.contains(languagemodelparentid))) {
                                ParentDataGroupIdList.add(languagemodelparentid);
                            }
                            DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);

                            // Each group's old id in the XML becomes its new id. The XML is
                            // rewritten once per copied group. New ids carry a NUL mark so later
                            // groups do not rewrite them again; the mark is removed on save.
                            engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, datagroupidOld, "\u0000" + sDataGroupIdNew);
                            // Only foundation groups get their file joins copied. Other groups are
                            // inserted without files.
                            if (isFoundation) {
                                for (int j = 0; j < dataGroupFileJoinList.size(); j++) {
                                    datagroupid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "datagroupid");
                                    if (datagroupidOld.equals(datagroupid)) {
                                        fileid = getHashMapObjectValue(dataGroupFileJoinList.get(j), "fileid");
                                        phrasepairmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "phrasepairmultiplier");
                                        languagemodelmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "languagemodelmultiplier");
                                        backoffmultiplier = getHashMapObjectValue(dataGroupFileJoinList.get(j), "backoffmultiplier");
                                        sql = "insert into templatedatagroupfilejoin (templatedatagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
                                        sql += " values (?,?,?,?,? );";
                                        sql = db.prepareQuery(sql);
                                        stmt = con.prepareStatement(sql);
                                        stmt.setInt(1, db.getIntegerDB(templateDatagroupidNew));
                                        stmt.setInt(2, db.getIntegerDB(fileid));
                                        stmt.setInt(3, db.getIntegerDB(phrasepairmultiplier));
                                        stmt.setInt(4, db.getIntegerDB(languagemodelmultiplier));
                                        stmt.setInt(5, db.getIntegerDB(backoffmultiplier));
                                        stmt.executeUpdate();
                                    }
                                }
                            }
                        }
                    }
                }
                // Second pass: every new group id is known now, so parent references can point at
                // the new rows.
                if (ParentDataGroupIdList.size() > 0) {
                    // update/fix new dataGroupId
                    String lparentidold, lparentidnew;
                    for (int i = 0; i < ParentDataGroupIdList.size(); i++) {
                        lparentidold = ParentDataGroupIdList.get(i);
                        // Null when the parent was not among the copied groups.
                        lparentidnew = DataGroupIdMapList.get(lparentidold);

                        sql = "update templateengineassemblydatagroups set languagemodelparentid=? ";
                        sql += " where templateengineassemblyid=? and languagemodelparentid=?; ";
                        sql = db.prepareQuery(sql);
                        stmt = con.prepareStatement(sql);
                        stmt.setInt(1, db.getIntegerDB(lparentidnew));
                        stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
                        stmt.setInt(3, db.getIntegerDB(lparentidold));
                        stmt.executeUpdate();
                    }
                }
            }
            //Post Publication
            sql = "delete from templateenginepublication ";
            sql += " where templateengineassemblyid = ?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.executeUpdate();

            // Copies every publication row of the engine, including server credentials, under the
            // template's id.
            sql = "insert into templateenginepublication ( templateengineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
            sql += " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
            sql += " from enginepublication ed where ed.engineassemblyid = ?; ";

            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(2, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            //update engineassembly table
            sql = "update engineassembly set templateengineassemblyid = ?";
            sql += " where id=?;";
            sql = db.prepareQuery(sql);
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, db.getIntegerDB(templateengineassemblyid));
            stmt.setInt(2, db.getIntegerDB(engineassemblyid));
            stmt.executeUpdate();

            con.commit();
            // This runs after the commit, so it is not part of the transaction above.
            updateEngineAssemblyConfigXMLTemplate(templateengineassemblyid, engineAssemblyConfigXml.replace("_\u0000", "_"), userId);
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            error = true;
            throw e1;
        } finally {
            // Rollback only runs after a failure. Successful runs were already committed.
            if (error && con != null) {
                con.rollback();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /*
     * Partial update: only the properties that are not empty are changed.
     */
    public void updateTemplateEngineAssemblyProperties(String id, String trueCaseSource, String trueCaseTarget,
            String lowerCaseSource, String lowerCaseTarget,
            String decompounding, String syntaxParser, String reordering,
            String recasing, String sourceConfidence, String comment,
            String userId) throws Exception {

        Class.forName(db.driver).newInstance();
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = DriverManager.getConnection(db.connectionString);
            // Auto-commit is left on, so the single update commits on its own.
            DriverManager.setLoginTimeout(db.connectionTimeout);
            String sql = "";
            if (id != null && id.length() > 0) {
                // "id=id" changes nothing. It lets every optional clause start with a comma, and
                // it keeps the statement valid when no property is given.
                sql = "update templateengineassembly set id=id ";
                if (!IsEmpty(trueCaseSource)) {
                    sql += ", truecasesource=?";
                }
                if (!IsEmpty(trueCaseTarget)) {
                    sql += ", truecasetarget=?";
                }
                if (!IsEmpty(lowerCaseSource)) {
                    sql += ", lowercasesource=?";
                }
                if (!IsEmpty(lowerCaseTarget)) {
                    sql += ", lowercasetarget=?";
                }
                if (!IsEmpty(decompounding)) {
                    sql += ", decompounding=?";
                }
                if (!IsEmpty(syntaxParser)) {
                    sql += ", syntaxparser=?";
                }
                if (!IsEmpty(reordering)) {
                    sql += ", reordering=?";
                }
                if (!IsEmpty(recasing)) {
                    sql += ", recasing=?";
                }
                if (!IsEmpty(sourceConfidence)) {
                    sql += ", sourceconfidence=?";
                }
                sql += " where id=?";
                sql = db.prepareQuery(sql);
                stmt = con.prepareStatement(sql);

                // Parameters must be bound in the same order and under the same conditions as the
                // clauses above. Otherwise values land in the wrong columns. The id always takes
                // the last index.
                int p = 1;
                if (!IsEmpty(trueCaseSource)) {
                    stmt.setBoolean(p++, getBoolean(trueCaseSource));
                }
                if (!IsEmpty(trueCaseTarget)) {
                    stmt.setBoolean(p++, getBoolean(trueCaseTarget));
                }
                if (!IsEmpty(lowerCaseSource)) {
                    stmt.setBoolean(p++, getBoolean(lowerCaseSource));
                }
                if (!IsEmpty(lowerCaseTarget)) {
                    stmt.setBoolean(p++, getBoolean(lowerCaseTarget));
                }
                if (!IsEmpty(decompounding)) {
                    stmt.setBoolean(p++, getBoolean(decompounding));
                }
                if (!IsEmpty(syntaxParser)) {
                    stmt.setBoolean(p++, getBoolean(syntaxParser));
                }
                if (!IsEmpty(reordering)) {
                    stmt.setBoolean(p++, getBoolean(reordering));
                }
                if (!IsEmpty(recasing)) {
                    stmt.setBoolean(p++, getBoolean(recasing));
                }
                if (!IsEmpty(sourceConfidence)) {
                    stmt.setBoolean(p++, getBoolean(sourceConfidence));
                }
                stmt.setInt(p++, db.getIntegerDB(id));
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            Exception e1 = db.writeError(e);
            throw e1;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * The trailing "<" or "," limits the match to the whole id. For old 5 and new 42, "_5<"
     * becomes "_42<" and "_5," becomes "_42,", while "_51<" is left unchanged. An empty configXml
     * is returned as is.
     */
    public String getUpdateAssemblyConfigXml(String configXml, String oldDataGroupId, String newDataGroupId) {
        /* Replaces data group id suffixes such as "_5<" and "_5," with the new id */
        if (configXml.length() > 0) {
            configXml = configXml.replaceAll(
                    new StringBuilder("_").append(oldDataGroupId).append("<").toString(),
                    new StringBuilder("_").append(newDataGroupId).append("<").toString());

            configXml = configXml.replaceAll(
                    new StringBuilder("_").append(oldDataGroupId).append(",").toString(),
                    new StringBuilder("_").append(newDataGroupId).append(",").toString()
            );
        }
        return configXml;
    }

/**
 * Copies a template engine assembly's settings, data groups, file joins and publication entries
 * onto an existing engine assembly.
 */


	/**
	 * Replaces the target's data groups, file joins and publication rows rather than merging with
	 * them.
	 */
	public void loadEngineAssemblyTemplate(String engineassemblyid, String templateengineassemblyid, String userId) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		boolean error = false;
		int p = 1;
		try {

			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Autocommit is off so every delete and insert below commits together at the single
			// commit, or is rolled back together.
			con.setAutoCommit(false);

			new Common();

			String engineAssemblyConfigXml = "";
			// The template's config XML is read before copying because it still holds template
			// data group ids, which are rewritten one by one below.
			ArrayList<HashMap<String, Object>> templateList = getTemplateEngeineAssembly(templateengineassemblyid, null, null, null, null, null, null, null);
			if (templateList != null && templateList.size() > 0) {
				engineAssemblyConfigXml = getHashMapObjectValue(templateList.get(0), "assemblyconfigxml");
			}

			String sql = "";
			// This multi-table update only touches a row when both ids match, so an unknown
			// template id updates nothing and raises no error.
			sql = "update engineassembly e , templateengineassembly te set ";
			sql += " e.recaserdomaincode = te.recaserdomaincode";
			sql += ", e.truecasesource = te.truecasesource";
			sql += ", e.truecasetarget = te.truecasetarget";
			sql += ", e.lowercasesource = te.lowercasesource";
			sql += ", e.lowercasetarget = te.lowercasetarget";
			sql += ", e.sourceconfidence = te.sourceconfidence";
			sql += ", e.decompounding = te.decompounding";
			sql += ", e.syntaxparser = te.syntaxparser";
			sql += ", e.reordering = te.reordering";
			sql += ", e.recasing = te.recasing";
			sql += ", e.comment = te.comment";
			sql += ", e.assemblyconfigxml = te.assemblyconfigxml";
			sql += ", e.advancedsettingsxml = te.advancedsettingsxml";
			sql += ", e.evaluatedistortions = te.evaluatedistortions";
			sql += ", e.distortions = te.distortions";
			sql += ", e.distortionresults = te.distortionresults";
			sql += ", e.tuningalgorithm = te.tuningalgorithm";
			sql += ", e.languagepairspecificpruning = te.languagepairspecificpruning";
			sql += ", e.templateengineassemblyid = te.id";
			sql += ", e.updateddate=now()";
			sql += ", e.updatedby=?";
			sql += " where e.id =?";
			sql += " and te.id =?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(userId));
			stmt.setInt(2, db.getIntegerDB(engineassemblyid));
			stmt.setInt(3, db.getIntegerDB(templateengineassemblyid));

			stmt.executeUpdate();

			// File joins are found through the target's current data groups, so they must be
			// deleted before those groups are.
			sql = "delete from datagroupfilejoin ";
			sql += " where datagroupid in (select id from engineassemblydatagroups where engineassemblyid=?);";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			sql = "delete from engineassemblydatagroups ";
			sql += " where engineassemblyid = ?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			int datagroupidNew = -1;

			ArrayList<HashMap<String, Object>> templateDataGroupsList = getTemplateEngineAssemblyDataGroups(templateengineassemblyid);
			ArrayList<HashMap<String, Object>> templateDataGroupFileJoinList = this.getTemplateDataGroupFileJoin(templateengineassemblyid);

			if (templateDataGroupsList != null && templateDataGroupsList.size() > 0) {
				for (int i = 0; i < templateDataGroupsList.size(); i++) {
					String templateDatagroupidOld = getHashMapObjectValue(templateDataGroupsList.get(i), "id");
					String groupname = getHashMapObjectValue(templateDataGroupsList.get(i), "groupname");
					String groupid = getHashMapObjectValue(templateDataGroupsList.get(i), "groupid");
					String groupdescription = getHashMapObjectValue(templateDataGroupsList.get(i), "groupdescription");
					String grouptype = getHashMapObjectValue(templateDataGroupsList.get(i), "grouptype");
					String foundation = getHashMapObjectValue(templateDataGroupsList.get(i), "foundation");
					String phrasetableoptions = getHashMapObjectValue(templateDataGroupsList.get(i), "phrasetableoptions");
					String languagemodeloptions = getHashMapObjectValue(templateDataGroupsList.get(i), "languagemodeloptions");

					sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
					sql += " grouptype, foundation, phrasetableoptions, languagemodeloptions, createdby, createddate, updatedby, updateddate) ";
					sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";

					// Parameters bind by position, so the counter restarts for each inserted
					// group.
					p = 1;

					sql = db.prepareQuery(sql);

					// The generated key supplies the new group id used in the config XML and in
					// the copied file joins.
					stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

					stmt.setInt(p++, db.getIntegerDB(engineassemblyid));
					stmt.setString(p++, groupname);
					stmt.setString(p++, groupid);
					stmt.setString(p++, groupdescription);
					stmt.setInt(p++, db.getIntegerDB(grouptype));

					boolean isFoundation = getBoolean(foundation).booleanValue();

					stmt.setBoolean(p++, isFoundation);
					stmt.setString(p++, (phrasetableoptions));
					stmt.setString(p++, (languagemodeloptions));
					stmt.setInt(p++, db.getIntegerDB(userId));
					stmt.setInt(p++, db.getIntegerDB(userId));

					int out = stmt.executeUpdate();
					if (out > -1) {

						ResultSet rs = stmt.getGeneratedKeys();
						if (rs.next()) {
							datagroupidNew = rs.getInt(1);
							String sDataGroupIdNew = String.valueOf(datagroupidNew);

							// Each new group id replaces its template group id in the XML, so
							// after the loop the XML refers only to the target's groups.
							// New ids carry a NUL mark so later groups do not rewrite them again; the
							// mark is removed on save.
							engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml, templateDatagroupidOld, "\u0000" + sDataGroupIdNew);

							// File joins are copied only for foundation groups; other groups are
							// inserted without files.
							if (isFoundation) {

								for (int j = 0; j < templateDataGroupFileJoinList.size(); j++) {

									String templatedatagroupid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "templatedatagroupid");

									if (templateDatagroupidOld.equals(templatedatagroupid)) {

										String fileid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "fileid");
										String phrasepairmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "phrasepairmultiplier");
										String languagemodelmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "languagemodelmultiplier");
										String backoffmultiplier = getHashMapObjectValue(templateDataGroupFileJoinList.get(j), "backoffmultiplier");

										sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
										sql += " values (?,?,?,?,? );";

										sql = db.prepareQuery(sql);
										stmt = con.prepareStatement(sql);
										stmt.setInt(1, datagroupidNew);
										stmt.setInt(2, db.getIntegerDB(fileid));
										stmt.setInt(3, db.getIntegerDB(phrasepairmultiplier));
										stmt.setInt(4, db.getIntegerDB(languagemodelmultiplier));
										stmt.setInt(5, db.getIntegerDB(backoffmultiplier));
										stmt.executeUpdate();
									}
								}
							}
						}
					}
				}
			}

			// Publication rows are replaced wholesale by copies of the template's rows for this
			// template id.
			sql = "delete from enginepublication ";
			sql += " where engineassemblyid = ?;";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.executeUpdate();

			sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, status, publicationdata) ";
			sql += " select ? , componenttype, server, username, password, datapath, status, publicationdata ";
			sql += " from templateenginepublication te where te.templateengineassemblyid = ?; ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, db.getIntegerDB(engineassemblyid));
			stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
			stmt.executeUpdate();

			con.commit();

			// This runs after the commit, outside this transaction, so if it throws, the rollback
			// below cannot undo the copied rows.
			updateEngineAssemblyConfigXML(engineassemblyid, engineAssemblyConfigXml.replace("_\u0000", "_"), userId);

		} catch (Exception e) {
			// The flag makes the finally block roll back only on failure; the caller receives the
			// exception returned by writeError.
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		} finally {
			if (error && con != null) {
				con.rollback();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Forwards to the seven-argument overload, passing empty strings for the two extra arguments.
	 */
	public int copyEngineAssemblyTemplate(String templateengineassemblyid, String accountNo, String domainCode, String versionNo, String userId) throws Exception {
		return this.copyEngineAssemblyTemplate(templateengineassemblyid, accountNo, domainCode, versionNo, "", "", userId);
	}



	
	/**
	 * Returns the id of the engine assembly for this account, domain and version. If none exists,
	 * the template is copied in one transaction. If one exists, only the given files are attached
	 * to its group named groupName.
	 */
	public int copyEngineAssemblyTemplate(String templateengineassemblyid, String accountno, String domaincode,
			String versionno, String groupName, String fileIds, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;

		boolean error = false;
		int engineassemblyid = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// Auto-commit is off so all inserts commit together, or are rolled back in finally if
			// any step throws.
			con.setAutoCommit(false);

			Common oCommon = new Common();

			String sql = "";
			int p = 1;
			int out = -1;
			boolean updateConfig = false;
			String engineAssemblyConfigXml = "";
			
			engineassemblyid = getEngineAssemblyId(accountno, domaincode, versionno);
			if (engineassemblyid == -1) {

				ArrayList<HashMap<String, Object>> templateList = getTemplateEngeineAssembly(templateengineassemblyid,
						null, null, null, null, null, null, null);
				// With no template row, the config XML stays empty and is not written after
				// commit.
				if (templateList != null && templateList.size() > 0) {
					engineAssemblyConfigXml = oCommon.getHashMapValue(templateList.get(0), "assemblyconfigxml");
					updateConfig = true;
				}
				
				sql = "insert into engineassembly (accountno, domaincode, versionno, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml, ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning, ";
				sql += " templateengineassemblyid, createdby, createddate, updatedby, updateddate) ";
				sql += " select ?, ?, ?, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml,  ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning, ";
				// The parameters bind in order: template id, createdby, updatedby, then the
				// template id again for the where clause. If no template row matches, nothing is
				// inserted and the id stays -1.
				sql += " ?, ?, now() ,?, now() ";
				sql += " from templateengineassembly te where te.id = ?;";
				p = 1;
				sql = db.prepareQuery(sql);

				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				stmt.setInt((p++), db.getIntegerDB(accountno));
				stmt.setInt((p++), db.getIntegerDB(domaincode));
				stmt.setInt((p++), db.getIntegerDB(versionno));

				stmt.setInt((p++), db.getIntegerDB(templateengineassemblyid));
				stmt.setInt((p++), db.getIntegerDB(userId));
				stmt.setInt((p++), db.getIntegerDB(userId));
				stmt.setInt((p++), db.getIntegerDB(templateengineassemblyid));
				out = stmt.executeUpdate();

				// Retrieve generated key
				if (out > -1) {
					java.sql.ResultSet rs = stmt.getGeneratedKeys();
					if (rs.next()) {
						engineassemblyid = rs.getInt(1);
					}
				}

				int datagroupidNew = -1;
				ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
				HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();

				ArrayList<HashMap<String, Object>> templateDataGroupsList = getTemplateEngineAssemblyDataGroups(
						templateengineassemblyid);
				ArrayList<HashMap<String, Object>> templateDataGroupFileJoinList = getTemplateDataGroupFileJoin(
						templateengineassemblyid);
				if (templateDataGroupsList != null && templateDataGroupsList.size() > 0) {
					for (int i = 0; i < templateDataGroupsList.size(); i++) {
						// The template group id is the key used to map template ids to new ids for
						// parents and the config XML.
						String templateDatagroupidOld = getHashMapObjectValue(templateDataGroupsList.get(i), "id");
						String groupname = getHashMapObjectValue(templateDataGroupsList.get(i), "groupname");
						String groupid = getHashMapObjectValue(templateDataGroupsList.get(i), "groupid");
						String groupdescription = getHashMapObjectValue(templateDataGroupsList.get(i),
								"groupdescription");
						String grouptype = getHashMapObjectValue(templateDataGroupsList.get(i), "grouptype");
						String foundation = getHashMapObjectValue(templateDataGroupsList.get(i), "foundation");
						String phrasetableoptions = getHashMapObjectValue(templateDataGroupsList.get(i),
								"phrasetableoptions");
						String languagemodelparentid = getHashMapObjectValue(templateDataGroupsList.get(i),
								"languagemodelparentid");
						String languagemodeloptions = getHashMapObjectValue(templateDataGroupsList.get(i),
								"languagemodeloptions");

						sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
						sql += " grouptype, foundation, phrasetableoptions, languagemodelparentid, languagemodeloptions, ";
						sql += " createdby, createddate, updatedby, updateddate) ";
						sql += " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now() , ?, now()); ";
						sql = db.prepareQuery(sql);
						p = 1;

						stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

						stmt.setInt((p++), engineassemblyid);
						stmt.setString((p++), groupname);
						stmt.setString((p++), groupid);
						stmt.setString((p++), groupdescription);
						stmt.setInt((p++), db.getIntegerDB(grouptype));

						boolean isFoundation = getBoolean(foundation);

						stmt.setBoolean((p++), isFoundation);

						stmt.setString((p++), phrasetableoptions);
						stmt.setInt((p++), db.getIntegerDB(languagemodelparentid));
						stmt.setString((p++), languagemodeloptions);

						stmt.setInt((p++), db.getIntegerDB(userId));
						stmt.setInt((p++), db.getIntegerDB(userId));
						out = stmt.executeUpdate();

						// Retrieve generated key
						if (out > -1) {
							java.sql.ResultSet rs = stmt.getGeneratedKeys();
							if (rs.next()) {
								datagroupidNew = rs.getInt(1);
								String sDataGroupIdNew = String.valueOf(datagroupidNew);
								// Parent ids are collected only once each and only when non-empty,
								// so each old parent gets one remapping update below.
								if (languagemodelparentid.length() > 0
										&& (!ParentDataGroupIdList.contains(languagemodelparentid))) {
									ParentDataGroupIdList.add(languagemodelparentid);
								}
								DataGroupIdMapList.put(templateDatagroupidOld, sDataGroupIdNew);

								// Each new group id replaces its template id in the copied config
								// XML, one group at a time.
								// New ids carry a NUL mark so later groups do not rewrite them
								// again; the mark is removed on save.
								engineAssemblyConfigXml = getUpdateAssemblyConfigXml(engineAssemblyConfigXml,
										templateDatagroupidOld, "\u0000" + sDataGroupIdNew);

								// Only foundation groups inherit the template's file joins and
								// their multipliers.
								if (isFoundation) {
									for (int j = 0; j < templateDataGroupFileJoinList.size(); j++) {
										String templatedatagroupid = getHashMapObjectValue(
												templateDataGroupFileJoinList.get(j), "templatedatagroupid");

										if (templateDatagroupidOld.equals(templatedatagroupid)) {
											String fileid = getHashMapObjectValue(templateDataGroupFileJoinList.get(j),
													"fileid");
											String phrasepairmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "phrasepairmultiplier");
											String languagemodelmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "languagemodelmultiplier");
											String backoffmultiplier = getHashMapObjectValue(
													templateDataGroupFileJoinList.get(j), "backoffmultiplier");

											sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, languagemodelmultiplier, backoffmultiplier) ";
											sql += " values (?, ?, ?, ?, ?);";
											sql = db.prepareQuery(sql);

											stmt = con.prepareStatement(sql);
											stmt.setInt(1, datagroupidNew);
											stmt.setInt(2, db.getIntegerDB(fileid));
											stmt.setInt(3, db.getIntegerDB(phrasepairmultiplier));
											stmt.setInt(4, db.getIntegerDB(languagemodelmultiplier));
											stmt.setInt(5, db.getIntegerDB(backoffmultiplier));
											stmt.executeUpdate();
										}
									}
								}

								// Caller files go only to the group whose name exactly matches
								// groupName. fileIds is comma-separated, so "7,9" adds two join
								// rows.
								if (groupName != null && fileIds != null && groupName.length() > 0
										&& fileIds.length() > 0 && groupname.equals(groupName)) {
									List<String> idList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));

									for (int j = 0; j < idList.size(); j++) {
										sql = "insert into datagroupfilejoin (datagroupid, fileid) ";
										sql += " values (?,? );";
										sql = db.prepareQuery(sql);

										stmt = con.prepareStatement(sql);
										stmt.setInt(1, datagroupidNew);
										stmt.setInt(2, db.getIntegerDB(idList.get(j)));
										stmt.executeUpdate();
									}
								}

							}
						}

					}

					// This runs only after every template group is inserted, because a parent
					// group can come after its child. Until then, copied rows still hold the
					// template's parent id. Example: template groups 10 and 11 (parent 10) become
					// 501 and 502; row 502 is first written with parent 10 and this pass sets it
					// to 501.
					if (ParentDataGroupIdList.size() > 0) {
						for (int i = 0; i < ParentDataGroupIdList.size(); i++) {
							String lparentidold = ParentDataGroupIdList.get(i);
							String lparentidnew = DataGroupIdMapList.get(lparentidold);

							sql = "update engineassemblydatagroups set languagemodelparentid=? ";
							sql += " where engineassemblyid=? and languagemodelparentid=?; ";
							sql = db.prepareQuery(sql);

							stmt = con.prepareStatement(sql);
							stmt.setInt(1, db.getIntegerDB(lparentidnew));
							stmt.setInt(2, db.getIntegerDB(engineassemblyid));
							stmt.setInt(3, db.getIntegerDB(lparentidold));
							stmt.executeUpdate();

						}
					}
				}

				// enginepublication
				sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, publicationdata) ";
				sql += " select ? , componenttype, server, username, password, datapath, publicationdata ";
				sql += " from templateenginepublication te where te.templateengineassemblyid = ?; ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, engineassemblyid);
				stmt.setInt(2, db.getIntegerDB(templateengineassemblyid));
				stmt.executeUpdate();

			} else {
				// For an existing assembly the template is not read, and updateConfig stays false,
				// so the config XML is left unchanged.
				if (groupName != null && fileIds != null && groupName.length() > 0 && fileIds.length() > 0) {
					ArrayList<HashMap<String, Object>> dataGroupList = getEngineAssemblyDataGroups(
							String.valueOf(engineassemblyid));

					for (int i = 0; i < dataGroupList.size(); i++) {
						String datagroupid = getHashMapObjectValue(dataGroupList.get(i), "id");
						String groupname = getHashMapObjectValue(dataGroupList.get(i), "groupname");

						if (groupname.equals(groupName)) {
							List<String> idList = new ArrayList<String>(Arrays.asList(fileIds.split(",")));

							for (int j = 0; j < idList.size(); j++) {
								sql = "insert into datagroupfilejoin (datagroupid, fileid) ";
								sql += " values (?,? );";
								sql = db.prepareQuery(sql);

								stmt = con.prepareStatement(sql);
								stmt.setInt(1, db.getIntegerDB(datagroupid));
								stmt.setInt(2, db.getIntegerDB(idList.get(j)));
								stmt.executeUpdate();
							}
						}
					}

				}
			}

			con.commit();

			// This runs after commit, so a failure here is thrown but leaves the copied rows in
			// place.
			if (updateConfig && engineassemblyid > -1) {
				updateEngineAssemblyConfigXML(String.valueOf(engineassemblyid), engineAssemblyConfigXml.replace("_\u0000", "_"), userId);
			}

		} catch (Exception e) {
			// The error goes through db.writeError, and its returned exception is what the caller
			// sees.
			Exception e1 = db.writeError(e);
			error = true;
			throw e1;
		} finally {
			// Rollback happens only on error; the connection is always closed.
			if (error && con != null) {
				con.rollback();
			}
			if (con != null) {
				con.close();
			}
		}

		return engineassemblyid;
	}


/**
 * Data access for engine assemblies. Each public method opens its own JDBC connection through
 * DriverManager, using the driver and connection string held in db.
 */


	/**
	 * Creates a new version from an existing engine assembly version thus copying all the datagroups to the new version.
	 * 
	 * @param accountNo unique identifier of a record in the account table.
	 * @param versionId unique identifier of a record in the project table.
	 * @param domainCode unique identifier of a subdomain of a domain.
	 * @param versionNo unique identifier of an existing version of a subdomain.
	 * @param versionNoCreate identifier of a new version of a subdomain.
	 * @param includePreviousVersionData the previsous version data.
	 * @param userId unique identifier of an end user of a subdomain.
	 * @return int
	 * @throws Exception
	 */	
	public int copyEngineAssemblyVersion(String accountNo, String versionId, String domainCode, String versionNo, String versionNoCreate, String includePreviousVersionData, String userId) throws Exception {
		
		// Loads the JDBC driver class before DriverManager is asked for a connection.
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		boolean error = false;
		
		// -1 means no assembly has been found or created yet; it is returned unchanged when the
		// source version does not exist.
		int engineassemblyid = -1;
		int engineassemblyidnew = -1;
		// Shared placeholder cursor, reset to 1 before each statement is bound.
		int p = 1;
		
		try {

			con = DriverManager.getConnection(this.db.connectionString);
			
            //	LOGIN_TIMEOUT
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
			
			// Auto-commit is off so the assembly, data group, file join and publication inserts
			// are committed together, or rolled back together in the finally block.
			con.setAutoCommit(false);

			String sql = "";
			Common oCommon = new Common();
			String engineAssemblyConfigXml = "";
			
			// Only the first matching row is used as the source assembly. Its config XML is kept
			// so the data group ids inside it can be rewritten for the copy.
			ArrayList<HashMap<String,Object>> assemblyList = this.getEngineAssembly(null, accountNo, domainCode, versionNo, null );
			if (assemblyList!=null && assemblyList.size() > 0) {
				
				String sEngineAssemblyId = oCommon.getHashMapValue( assemblyList.get(0), "id");
				engineassemblyid = Integer.parseInt( sEngineAssemblyId );
				engineAssemblyConfigXml = oCommon.getHashMapValue( assemblyList.get(0), "assemblyconfigxml");
				
			}
			
			// With no source assembly nothing is inserted and the method returns -1.
			if (engineassemblyid != -1) {
				
				sql = "insert into engineassembly (accountno, domaincode, versionno, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml, ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning,";
				sql += " templateengineassemblyid,";
				sql += " createdby, createddate, updatedby, updateddate) ";
				// Every column is copied from the source row except versionno, which becomes
				// versionNoCreate, and the audit columns, which get userId and the current time.
				sql += " select accountno, domaincode, ?, ";
				sql += " recaserdomaincode, truecasesource, truecasetarget, lowercasesource, lowercasetarget, ";
				sql += " sourceconfidence, decompounding,  ";
				sql += " syntaxparser, reordering, recasing, comment, assemblyconfigxml,  ";
				sql += " advancedsettingsxml, evaluatedistortions, distortions, distortionresults, ";
				sql += " tuningalgorithm, languagepairspecificpruning,";
				sql += " templateengineassemblyid,";
				sql += " ?, now() ,?, now() ";
				sql += " from engineassembly e where e.id = ?;";
				
				sql = this.db.prepareQuery(sql);
				// Generated keys are requested so the id of the new engineassembly row can be read
				// back.
				stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

				// Bind order follows the placeholders: new version number, createdby, updatedby,
				// then the source id in the where clause.
				p = 1;
	            stmt.setInt(p++, this.db.getIntegerDB(versionNoCreate));
	            stmt.setInt(p++, this.db.getIntegerDB(userId));
	            stmt.setInt(p++, this.db.getIntegerDB(userId));
	            stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
	            
	            // If no key comes back, engineassemblyidnew stays -1 and the child rows below are
	            // inserted with that value.
	            int out = stmt.executeUpdate();
	            if (out > -1) {
	            	ResultSet rs = stmt.getGeneratedKeys();
	                if(rs.next())
	                {
	                	engineassemblyidnew = rs.getInt(1);
	                }
	            }

	            //update the EngineAssemblyDataGroups table
	            int datagroupidNew = -1;
	            // Old ids of data groups that act as language model parents, each recorded once.
	            // They are remapped in a second pass after all groups exist.
	            ArrayList<String> ParentDataGroupIdList = new ArrayList<String>();
	            // Maps each old data group id to the id of its copy, for example "12" -> "57".
	            HashMap<String, String> DataGroupIdMapList = new HashMap<String, String>();
	            
	            // Both lists are read for the source assembly once, before the loop. File joins
	            // are then matched to each group by its old id.
	            ArrayList<HashMap<String,Object>> oEngineAssemblyDataGroupsList = this.getEngineAssemblyDataGroups( String.valueOf(engineassemblyid) );
	            ArrayList<HashMap<String,Object>> oDataGroupFileList = this.getDataGroupFileJoin( String.valueOf(engineassemblyid) );
	            
	            if (oEngineAssemblyDataGroupsList != null && oEngineAssemblyDataGroupsList.size() > 0) {
	            	for (int i=0;i< oEngineAssemblyDataGroupsList.size();i++) {
	            		
	            		String datagroupidOld = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "id");
	            		
	            		String groupname = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupname");
	       	            String groupid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupid");
	       	            String groupdescription = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "groupdescription");

	       	            String grouptype = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "grouptype");
	       	            String foundation = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "foundation");
	       	            
	       	            String phrasetableoptions = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetableoptions");

	       	            String phrasetablelastchangedate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetablelastchangedate");
	       	            String phrasetabledatapreparationstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationstartdate");
	       	            String phrasetabledatapreparationenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationenddate");
	       	            String phrasetabletrainingstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingstartdate");
	       	            String phrasetabletrainingenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingenddate");
	       	            String phrasetabledatapreparationstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationstatus");
	       	            String phrasetabletrainingstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingstatus");
	       	            
	       	            String phrasetabledatapreparationjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabledatapreparationjobid");
	       	            String phrasetabletrainingjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "phrasetabletrainingjobid");
	       	            
	       	            String languagemodeloptions = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeloptions");
	       	            
	       	            String languagemodelparentid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodelparentid");

	       	            String languagemodellastchangedate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodellastchangedate");
	       	            String languagemodeldatapreparationstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationstartdate");
	       	            String languagemodeldatapreparationenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationenddate");
	       	            String languagemodeltrainingstartdate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingstartdate");
	       	            String languagemodeltrainingenddate = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingenddate");
	       	            String languagemodeldatapreparationstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationstatus");
	       	            String languagemodeltrainingstatus = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingstatus");
	       	     
	       	            String languagemodeldatapreparationjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeldatapreparationjobid");
	       	            String languagemodeltrainingjobid = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "languagemodeltrainingjobid");
	            
	       	            String domaincode = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "domaincode");
	       	            String versionno = this.getHashMapObjectValue( oEngineAssemblyDataGroupsList.get(i), "versionno");
	            
	       	            //get the latest version note the version is part of the datagroups so needs to be update
	       	            if (domaincode.length() > 0) {
	       	            	// The copy points at the newest version of the group's subdomain when
	       	            	// one is found. An empty result keeps the version read from the source
	       	            	// row.
	       	            	Project4 oProject = new Project4(_application);
	       	            	String latestno = oProject.getSubDomainVersionNoLatest( accountNo, domaincode);
	       	            	if (latestno.length() > 0) {
	       	            		versionno = latestno;
	       	            	}
	       	            }

	       	            // Thirty-one placeholders: twenty-nine for the listed columns and two for
	       	            // createdby and updatedby. The setters below must follow the column order
	       	            // exactly.
	       	            sql = "insert into engineassemblydatagroups (engineassemblyid, groupname,groupid, groupdescription, ";
	       	            sql += " grouptype, foundation, phrasetableoptions, ";
	       	            sql += " phrasetablelastchangedate, phrasetabledatapreparationstartdate, phrasetabledatapreparationenddate, ";
	       	            sql += " phrasetabletrainingstartdate, phrasetabletrainingenddate, phrasetabledatapreparationstatus, ";
	       	            sql += " phrasetabletrainingstatus, phrasetabledatapreparationjobid, phrasetabletrainingjobid, ";
	       	            sql += " languagemodelparentid, languagemodeloptions, ";
	       	            sql += " languagemodellastchangedate, languagemodeldatapreparationstartdate, languagemodeldatapreparationenddate, ";
	       	            sql += " languagemodeltrainingstartdate, languagemodeltrainingenddate, languagemodeldatapreparationstatus, ";
	       	            sql += " languagemodeltrainingstatus, languagemodeldatapreparationjobid, languagemodeltrainingjobid, ";
	       	            sql += " domaincode, versionno, ";
	       	            sql += " createdby, createddate, updatedby, updateddate) ";
	       	            sql += " values (?, ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ?, ? ";
	       	            sql += " , ?, ? ";
	       	            sql += " , ?, now() , ?, now()); ";
	            
	       	            p = 1;
	       	            sql = this.db.prepareQuery(sql);
	       	            stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
	            
	       	            // The new group belongs to the new assembly, not the source one.
	       	            stmt.setInt(p++, engineassemblyidnew);
	       	            stmt.setString(p++, groupname);
	       	            stmt.setString(p++, groupid);
	       	            stmt.setString(p++, groupdescription);
	       	            stmt.setInt(p++, this.db.getIntegerDB(grouptype));
	       	            // Parsed once here, because it sets both the foundation column and whether
	       	            // files are added to the data catalog further down.
	       	            boolean isFoundation = getBoolean(foundation);
	       	            stmt.setBoolean(p++, isFoundation );
	       	            stmt.setString(p++, phrasetableoptions);
	       	            stmt.setString(p++, this.db.getValue2(phrasetablelastchangedate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabledatapreparationstartdate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabledatapreparationenddate));
	       	            
	       	            stmt.setString(p++, this.db.getValue2(phrasetabletrainingstartdate));
	       	            stmt.setString(p++, this.db.getValue2(phrasetabletrainingenddate));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabledatapreparationstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabletrainingstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabledatapreparationjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(phrasetabletrainingjobid));

	       	            //this will be either updated later as part of a list or just the parent
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodelparentid));
	       	            stmt.setString(p++, languagemodeloptions);
	       	            stmt.setString(p++, this.db.getValue2(languagemodellastchangedate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeldatapreparationstartdate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeldatapreparationenddate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeltrainingstartdate));
	       	            stmt.setString(p++, this.db.getValue2(languagemodeltrainingenddate));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeldatapreparationstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeltrainingstatus));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeldatapreparationjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(languagemodeltrainingjobid));
	       	            stmt.setInt(p++, this.db.getIntegerDB(domaincode));
	       	            stmt.setInt(p++, this.db.getIntegerDB(versionno));
	       	            stmt.setInt(p++, this.db.getIntegerDB(userId));
		                stmt.setInt(p++, this.db.getIntegerDB(userId));
		                
		                out = stmt.executeUpdate();		            
			            if (out > -1) {
			            	ResultSet rs = stmt.getGeneratedKeys();
			                if(rs.next())
			                {
			                	datagroupidNew = rs.getInt(1);
			                    String sDataGroupIdNew = String.valueOf(datagroupidNew);
			                    
			                    // Only non-empty parent ids are collected. A parent shared by
			                    // several groups is updated once.
			                    if (languagemodelparentid.length() > 0 && !ParentDataGroupIdList.contains( languagemodelparentid )) {
			                    	ParentDataGroupIdList.add(languagemodelparentid);
			                    }
			                    
			                    // Recorded only when the insert returned a key. A parent whose
			                    // copy got no key has no entry here.
			                    DataGroupIdMapList.put(datagroupidOld, sDataGroupIdNew);
			                    
			                    // Old ids are replaced one group at a time, so the XML gathers the
			                    // replacements for every group copied so far.
			                    engineAssemblyConfigXml = this.getUpdateAssemblyConfigXml( engineAssemblyConfigXml, datagroupidOld, sDataGroupIdNew );    
			                    
			                    // Files are copied only when the caller asks for previous version
			                    // data. Without it the new groups have no datagroupfilejoin rows.
			                    boolean isIncludePreviousVersionData = getBoolean( includePreviousVersionData );
					            if (isIncludePreviousVersionData) {
	
					            	Project4 oProject = new Project4(_application);

					            	//add the subdomainversiondatacatalog
					            	for (int j=0; j< oDataGroupFileList.size();j++) {

						            	String datagroupid = this.getHashMapObjectValue( oDataGroupFileList.get(j), "datagroupid");
						            	// The join rows of the source assembly hold old data group
						            	// ids, so only those of the group being copied are taken
						            	// here.
						            	if (datagroupidOld.equals(datagroupid)) {
								            	
						            		String fileid = this.getHashMapObjectValue( oDataGroupFileList.get(j), "fileid");
						            		String phrasepairmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "phrasepairmultiplier");
						            		String phrasepairmultiplierlastchangedate = this.getHashMapObjectValue( oDataGroupFileList.get(j), "phrasepairmultiplierlastchangedate");
						            		String languagemodelmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "languagemodelmultiplier");
						            		String languagemodelmultiplierlastchangedate = this.getHashMapObjectValue( oDataGroupFileList.get(j), "languagemodelmultiplierlastchangedate");
						                    String backoffmultiplier = this.getHashMapObjectValue( oDataGroupFileList.get(j), "backoffmultiplier");

						                    sql = "insert into datagroupfilejoin (datagroupid, fileid, phrasepairmultiplier, phrasepairmultiplierlastchangedate, languagemodelmultiplier, languagemodelmultiplierlastchangedate, backoffmultiplier) ";
						                    sql += " values (?,?,?,?,?,?,? );";
						                    p = 1;
						                    sql = this.db.prepareQuery(sql);
								            stmt = con.prepareStatement(sql);
								            // The join is attached to the new group; the file id
								            // and multipliers are copied as read.
								            stmt.setInt(p++, datagroupidNew);
								            stmt.setInt(p++, this.db.getIntegerDB(fileid));
								            stmt.setInt(p++, this.db.getIntegerDB(phrasepairmultiplier));
								            stmt.setString(p++, this.db.getValue2(phrasepairmultiplierlastchangedate));
								            stmt.setInt(p++, this.db.getIntegerDB(languagemodelmultiplier));
								            stmt.setString(p++, this.db.getValue2(languagemodelmultiplierlastchangedate));
								            stmt.setInt(p++, this.db.getIntegerDB(backoffmultiplier));
								            stmt.executeUpdate();

								            // Foundation groups get the file join but no
								            // subdomainversiondatacatalog entry for versionId.
								            if (!isFoundation) {
								            	oProject.insertSubDomainVersionDataCatalog(fileid, versionId);	
								            }
						            	}
					            	}
					            }

			                }
			            }
	                }
	                
	                //UPDATE the languagemodelparentid
	                if (ParentDataGroupIdList.size() > 0) {
	                	
	                	// This runs after the loop, because a child can be copied before its
	                	// parent, and the parent's new id is known only once every group is
	                	// inserted.
	                	for (int i=0;i<ParentDataGroupIdList.size();i++) {
	                		String lparentidold = ParentDataGroupIdList.get(i);
	                		String lparentidnew = DataGroupIdMapList.get(lparentidold);
	                		
	                		//point the copied data groups at the new parent id
	                		sql = "update engineassemblydatagroups set languagemodelparentid=? ";
	                		// Limited to the new assembly, so the source assembly's groups keep
	                		// their old parent ids.
	                		sql += " where engineassemblyid=? and languagemodelparentid=?; ";
	                		sql = this.db.prepareQuery(sql);
				            stmt = con.prepareStatement(sql);
				            stmt.setInt(1, this.db.getIntegerDB(lparentidnew));
				            stmt.setInt(2, this.db.getIntegerDB(engineassemblyidnew));
				            stmt.setInt(3, this.db.getIntegerDB(lparentidold));
				            stmt.executeUpdate();
	                	}
	                	
	                }
	            }
	            
	            //copy the engine publications to the new engine assembly
	            sql = "insert into enginepublication (engineassemblyid, componenttype, server, username, password, datapath, publicationdata) ";
	            // Publications are copied row for row, including server, username and password,
	            // under the new assembly id.
	            sql += " select ? , componenttype, server, username, password, datapath, publicationdata ";
	            sql += " from enginepublication ep where ep.engineassemblyid = ?; ";
	            sql = this.db.prepareQuery(sql);
	            stmt = con.prepareStatement(sql);
	            stmt.setInt(1, engineassemblyidnew);
	            stmt.setInt(2, this.db.getIntegerDB(engineassemblyid));
	            stmt.executeUpdate();
	            
	            //now go back and update the configuration file

				con.commit();

	            // Runs after the commit, so the copied rows stay in place even if this call
	            // throws. Until it completes, the new row holds the source's assemblyconfigxml.
	            this.updateEngineAssemblyConfigXML(String.valueOf(engineassemblyidnew), engineAssemblyConfigXml, userId );

            }
			
		} catch (Exception e) {
			// writeError returns the exception to rethrow. The flag makes the finally block roll
			// back before the connection is closed.
			Exception e1 = this.db.writeError(e);
			error=true;
			throw e1;
		} finally {
			if (error && con != null) {
                con.rollback();
            }
			if (con != null) {
                con.close();
            }
		}

		return engineassemblyidnew;
	}	

	/**
	 * Returns the id of the first engineassembly row matching account, domain and version, or -1
	 * when there is none. It uses a connection of its own, so it sees only committed data.
	 */
	private int getEngineAssemblyId(String accountNo, String domainCode, String versionNo) throws Exception {
		
		Class.forName(this.db.driver).newInstance();
		int engineassemblyId = -1;
		
		ResultSet rst = null;
        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = DriverManager.getConnection(this.db.connectionString);
            
            //	LOGIN_TIMEOUT
            DriverManager.setLoginTimeout(this.db.connectionTimeout);
            
            String sCommandText = "";
            sCommandText += "select id from engineassembly where accountno=? and domaincode=? and versionno=?";
            sCommandText = this.db.prepareQuery(sCommandText);
            
            stmt = con.prepareStatement(sCommandText);
            stmt.setInt(1, this.db.getIntegerDB(accountNo));
            stmt.setInt(2, this.db.getIntegerDB(domainCode));
            stmt.setInt(3, this.db.getIntegerDB(versionNo));
            

            rst = stmt.executeQuery();
            if (rst.next()) {
            	// The id is read as an object and parsed through its string form, so any numeric
            	// column type gives an int.
            	engineassemblyId = Integer.parseInt( rst.getObject(1).toString() );
            }

		} catch (Exception e) {
			Exception e1 = this.db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) {
                rst.close();
            }
			if (stmt != null) {
                stmt.close();
            }
			if (con != null) {
                con.close();
            }
		}
		
		return engineassemblyId;
		
	}



	/**
	 * Total number of template engine assemblies.
	 * 
	 * @param id unique identifier of an engine assembly.
	 * @param sourceLanguage source language of a translation.
	 * @param targetLanguage target language of a translation.
	 * @param templateName template name.
	 * @param domain domain using a template assembly.
	 * @param defaulttemplate default template in use.
	 * @return int
	 * @throws Exception
	 */	
	public int getTemplateEngeineAssemblyTotal(String id, String sourceLanguage, String targetLanguage, String templateName, String domain, String defaulttemplate) throws Exception {
		
        // Counts the rows returned by the listing query, with the last two filters left null. A
        // null or empty result counts as 0.
        ArrayList<HashMap<String,Object>> assemblyList = this.getTemplateEngeineAssembly(id, sourceLanguage, targetLanguage, templateName, domain, defaulttemplate, null, null );
        if (assemblyList!=null && assemblyList.size() > 0) {       	
        	return assemblyList.size();
        }

		return 0;
	}



/**
 * Read-only queries over the template engine assembly, engine assembly, data group and file join
 * tables. Each call opens its own connection and closes it before returning. Rows come back as one
 * map per row, keyed by column label, and an empty result gives an empty list.
 */


	/**
	 * Each filter is optional: an argument that IsEmpty reports as empty adds no condition. If
	 * every filter is empty, all rows are returned, limited only by startIndex and rowCount.
	 */
	public ArrayList<HashMap<String, Object>> getTemplateEngeineAssembly(String id, String sourceLanguage
			, String targetLanguage,String templateName,String domain, String defaulttemplate, String startIndex, String rowCount) throws Exception {
		// Loads the JDBC driver class named by db.driver so DriverManager can find it before
		// getConnection.
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			// "where 1=1" lets every optional filter below begin with " and", whichever ones are
			// present.
			String sql = "SELECT * FROM templateengineassembly where 1=1 ";


			// The order of these appends must match the binding order below, because each "?" is
			// filled by position through p.
			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(sourceLanguage)){
				sql += " and sourcelanguage=?";
			}
			if(!IsEmpty(targetLanguage)){
				sql += " and targetlanguage=?";
			}
			if(!IsEmpty(templateName)){
				sql += " and name=?";
			}
			if(!IsEmpty(domain)){
				sql += " and domain=?";
			}
			if(!IsEmpty(defaulttemplate)){
				// default is a reserved word in SQL, so the column name is quoted.
				sql += " and `default`=?";
			}
			// limit values are parsed as numbers so that no text reaches the query
			if(!IsEmpty(startIndex)){
				// With only startIndex, "limit 20" returns the first 20 rows. With rowCount as
				// well, "limit 20, 10" skips 20 rows and returns the next 10. rowCount on its own
				// is ignored. Non-numeric text throws NumberFormatException, which is logged and
				// rethrown by the catch below.
				sql +=" limit " + Integer.parseInt(startIndex.trim());
				if(!IsEmpty(rowCount)){
					sql += ", " +  Integer.parseInt(rowCount.trim());
				}
			}

			int p=1;
			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			// Binds in the same order the conditions were appended. p moves forward only for
			// filters that are present.
			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(sourceLanguage)){
				stmt.setString(p++, sourceLanguage);
			}
			if(!IsEmpty(targetLanguage)){
				stmt.setString(p++, targetLanguage);
			}
			if(!IsEmpty(templateName)){
				stmt.setString(p++, templateName);
			}
			if(!IsEmpty(domain)){
				stmt.setString(p++, domain);
			}
			if(!IsEmpty(defaulttemplate)){
				// The flag is bound as a boolean, not as the raw text.
				stmt.setBoolean(p++, getBoolean(defaulttemplate));
			}
			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so an alias in the SELECT becomes the map key.
					// Values are whatever getObject returns for each column type.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			// The exception returned by writeError is the one thrown to the caller.
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}


	/**
	 * Restricts rows to language pairs listed in defaulttopleveldomain, then applies the same
	 * optional filters as getTemplateEngeineAssembly, without paging.
	 */
	public ArrayList<HashMap<String, Object>> getTemplateEngeineAssemblyByDefaultTopLvelDomain(String id, String sourceLanguage
			, String targetLanguage,String templateName,String domain, String defaulttemplate) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			// The column list is explicit, so each row map holds exactly these six keys.
			String sql = "SELECT id, sourcelanguage, targetlanguage, `default`, name, domain ";
			sql += " FROM templateengineassembly ";
			// Source and target are checked separately. A row matches if its source language
			// appears in any defaulttopleveldomain row and its target language appears in any row,
			// not necessarily the same one.
			sql += " where sourcelanguage in (select sourcelanguage from defaulttopleveldomain) ";
			sql += " and targetlanguage in (select targetlanguage from defaulttopleveldomain) ";

			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(sourceLanguage)){
				sql += " and sourcelanguage=?";
			}
			if(!IsEmpty(targetLanguage)){
				sql += " and targetlanguage=?";
			}
			if(!IsEmpty(templateName)){
				sql += " and name=?";
			}
			if(!IsEmpty(domain)){
				sql += " and domain=?";
			}
			if(!IsEmpty(defaulttemplate)){
				sql += " and `default`=?";
			}

			int p=1;
			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(sourceLanguage)){
				stmt.setString(p++, sourceLanguage);
			}
			if(!IsEmpty(targetLanguage)){
				stmt.setString(p++, targetLanguage);
			}
			if(!IsEmpty(templateName)){
				stmt.setString(p++, templateName);
			}
			if(!IsEmpty(domain)){
				stmt.setString(p++, domain);
			}
			if(!IsEmpty(defaulttemplate)){
				stmt.setBoolean(p++, getBoolean(defaulttemplate));
			}


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getTemplateEngineAssemblyDataGroups(String templateengineassemblyid) throws Exception {
		// Foundation groups are included by default.
		return getTemplateEngineAssemblyDataGroups(templateengineassemblyid, true);
	}

	public ArrayList<HashMap<String, Object>> getTemplateEngineAssemblyDataGroups(String templateengineassemblyid, boolean includeFoundation) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from templateengineassemblydatagroups ";
			sql += " where 1=1 ";

			if(!IsEmpty(templateengineassemblyid)){
				sql += " and templateengineassemblyid=?";
			}

			// The literal condition uses no placeholder, so it does not change the parameter
			// numbering.
			if(!includeFoundation){
				sql += " and foundation=0";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(templateengineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(templateengineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getTemplateDataGroupFileJoin(String templateengineassemblyid) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from templatedatagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(templateengineassemblyid)){
				// Matches join rows through their data group's assembly id. An empty id returns
				// every row of templatedatagroupfilejoin.
				sql += " and templatedatagroupid in (select id from templateengineassemblydatagroups where templateengineassemblyid=?)";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(templateengineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(templateengineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}


	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(String engineassemblyid) throws Exception {
		// Foundation groups are included by default.
		return getEngineAssemblyDataGroups( engineassemblyid, true);

	}


	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroups(String engineassemblyid, boolean includeFoundation) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from engineassemblydatagroups ";
			sql += " where 1=1 ";

			if(!IsEmpty(engineassemblyid)){
				sql += " and engineassemblyid=?";
			}

			// The literal condition uses no placeholder, so it does not change the parameter
			// numbering.
			if(!includeFoundation){
				sql += " and foundation=0";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			if(!IsEmpty(engineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;

	}

	/**
	 * Looks up data groups by their own id rather than by assembly id.
	 */
	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroupInfo(String id) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from engineassemblydatagroups ";
			sql += " where id=?";


			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);


			// The id is always bound, because the query has no optional filters.
			stmt.setInt(1, this.db.getIntegerDB(id));


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getDataGroupFileJoin(String engineassemblyid) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from datagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(engineassemblyid)){
				// Matches join rows through their data group's engine assembly id. An empty id
				// returns every row of datagroupfilejoin.
				sql += " and datagroupid in (select id from engineassemblydatagroups where engineassemblyid=?)";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			int p=1;

			if(!IsEmpty(engineassemblyid)){
				stmt.setInt(p++, this.db.getIntegerDB(engineassemblyid));
			}


			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

	/**
	 * All three filters are integer columns and each is optional. Passing all three empty returns
	 * the whole table.
	 */
	public ArrayList<HashMap<String, Object>> getDataGroupFileJoin(String id, String dataGroupId, String fileId) throws Exception {
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow;
		try {
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);

			String sql = "SELECT * from datagroupfilejoin ";
			sql += " where 1=1 ";

			if(!IsEmpty(id)){
				sql += " and id=?";
			}
			if(!IsEmpty(dataGroupId)){
				sql += " and datagroupid=?";
			}
			if(!IsEmpty(fileId)){
				sql += " and fileid=?";
			}

			sql = this.db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);

			int p=1;
			// Binding order must match the order of the appends above.
			if(!IsEmpty(id)){
				stmt.setInt(p++, this.db.getIntegerDB(id));
			}
			if(!IsEmpty(dataGroupId)){
				stmt.setInt(p++, this.db.getIntegerDB(dataGroupId));
			}
			if(!IsEmpty(fileId)){
				stmt.setInt(p++, this.db.getIntegerDB(fileId));
			}

			rst = stmt.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return alData;
	}

/**
 * Reads engine assemblies with their datagroups and data catalog files. Every method returns rows
 * as maps keyed by column label, or a boolean or id.
 */

	// Used for XML generation only
	public ArrayList<HashMap<String, Object>> getEngineAssemblyToGenerateXML(String engineassemblyid) throws Exception 
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
	    PreparedStatement stmt = null;
	    ResultSetMetaData	oMeta;
		HashMap<String, Object>          oRow; 
		int columns,i;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
	    try 
	    {
	      con = DriverManager.getConnection(db.connectionString);
	      DriverManager.setLoginTimeout(db.connectionTimeout);
	      int p=1;
	      // e.* already holds domaincode, so the extra e.domaincode gives a second column with the
	      // same label. Both go to one map key. Columns from the other tables that could clash are
	      // aliased.
	      String sql = " SELECT e.*";
		  sql+= " ,e.domaincode";
		  sql+= " ,d.domainname,d.versionno domainversionno,d.sourcelanguagevariant, d.targetlanguagevariant";
		  sql+= " , td.id topleveldomaincode,td.topleveldomainname,td.sourcelanguage sourcelanguageabbreviation, td.targetlanguage targetlanguageabbreviation";
		  sql+= " ,edg.id datagroupid,edg.groupid,edg.groupname,edg.groupdescription,edg.grouptype,edg.foundation,edg.updateddate groupupdateddate";
		  sql+= " ,dgj.fileid, dgj.phrasepairmultiplier, dgj.languagemodelmultiplier, dgj.backoffmultiplier";
		  sql+= " ,dc.filepath,dc.filename";
		  sql+= " ,dc.sourcelanguageabbreviation filesourcelanguageabbreviation, dc.sourcelanguagevariant filesourcelanguagevariant";
		  sql+= " ,dc.targetlanguageabbreviation filetargetlanguageabbreviation,dc.targetlanguagevariant filetargetlanguagevariant";
		  sql+= " ,dc.updateddate fileupdateddate,dc.accountno fileaccountno, dc.datacatalogfiletypecode";
		  sql+= " ,edg.phrasetableoptions,edg.languagemodelparentid,edg.languagemodeloptions";
		  sql+= " ,sd.id subdomainversionid,sd.includelanguagepairfoundationdata , sd.includedomainfoundationdata";
		  sql+= " ,edg.domaincode foundationdomaincode,edg.versionno foundationversionno";
		  sql+= " ,a.shortname accountname";
	      sql+= " FROM engineassembly e";
	      sql+= " inner join account a on e.accountno = a.accountno";
	      sql+= " inner join domain d on e.domaincode = d.domaincode";
	      sql+= " inner join subdomainversion sd on e.domaincode = sd.domaincode and e.versionno = sd.versionno ";
	      sql+= " inner join topleveldomain td on td.id=d.topleveldomainid";
	      // The inner join drops assemblies that have no datagroups. The outer joins below keep
	      // datagroups that have no file, leaving fileid, filepath and the other file columns
	      // null.
	      sql+= " inner join engineassemblydatagroups edg on e.id = edg.engineassemblyid";
	      sql+= " left outer join datagroupfilejoin dgj on edg.id = dgj.datagroupid";
	      sql+= " left outer join datacatalog dc on dc.id = dgj.fileid";
	      // This check and the one before the bind must agree, or the placeholder count will not
	      // match the bound parameters. An empty id returns every assembly.
	      if (!IsEmpty(engineassemblyid))
		  {
	    	  sql +=" where e.id=?";
		  }
	      sql = db.prepareQuery(sql);
	      stmt = con.prepareStatement(sql);
	      p=1;
	      if (!IsEmpty(engineassemblyid))
		  {
	    	  stmt.setInt(p++, db.getIntegerDB(engineassemblyid));
		  }
	      rst = stmt.executeQuery();
	      oMeta = rst.getMetaData();
	      columns = oMeta.getColumnCount();

	      while (rst.next()) 
	      {
	    	  oRow= new HashMap<String, Object>();

	    	  for (i=1; i<=columns; i++) 
	    	  {
	    		  // getColumnLabel returns the alias, such as "domainversionno". A later column
	    		  // with the same label overwrites the earlier value.
	    		  oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	    	  }
	    	  alData.add(oRow);	        						
	      }
	    }
	    catch (Exception e) 
	    {
	    	Exception e1 =db.writeError(e);
	        throw e1;      
	    }
	    finally 
	    {
	      if (rst != null) 
	      {
	        rst.close();
	      }
	      if (stmt != null) 
	      {
	        stmt.close();
	      }
	      if (con != null) 
	      {
	        con.close();
	      }
	    }
	    return alData;
	}
	
	//Datagroup -> Data Catalog (File) logic for RTT files
	// 1.) Check if there is an existing '.rtt' file derived from the file linked to the datagroup
	// 2.) If there is no '.rtt' file then return -1 as the dataStream Id
	// 3.) If there is a '.rtt' file then 
	//	 3.a) check if the '.rtt' file id is the same as the id of its 'source' document
	//   3.b) If it is then nothing is updated
	//   3.c) If different we update the datagroupfilejoin record
	//   In both cases the '.rtt' file id is returned
	public int synchronizeDataReadyToTrain(String datagroupid,String datacatalogid, String subdomainversionid,String userId) throws Exception 
	{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		int dataStreamid = -1;
		int retId = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			Common oCommon = new Common();
			String updateid = "";
			String fileid = "-1";
			// Only the first join row for this datagroup and file pair is updated.
			ArrayList<HashMap<String, Object>> joinlist = getDataGroupFileJoin(null, datagroupid, datacatalogid);
			if (joinlist != null && joinlist.size()>0)
			{
				updateid = oCommon.getHashMapValue(joinlist.get(0), "id");
			}
			// With no join row, updateid stays empty, so nothing is queried or updated and -1 is
			// returned.
			if (updateid.length()>0)
			{
				// Look up the '.rtt' file of the subdomain version whose parent or top parent is the given file
				sql = "";
				sql+= " select d.id from datacatalog d ";
				// The search only counts '.rtt' files linked to the given subdomain version.
				// checkDataReadyToTrain has no such limit.
				sql+= " inner join subdomainversiondatacatalog vd on vd.datacatalogid=d.id and vd.subdomainversionid=? ";
				sql+= " where (d.topderivativeparentid=? or d.derivativeparentid=?) ";
				sql+= " and d.filename like '%.rtt' ";
				sql = db.prepareQuery(sql);
				stmt = con.prepareStatement(sql);
				int p = 1;
				stmt.setInt(p++, db.getIntegerDB(subdomainversionid));
				stmt.setInt(p++, db.getIntegerDB(datacatalogid));
				stmt.setInt(p++, db.getIntegerDB(datacatalogid));
				ResultSet rs = stmt.executeQuery();
				if (rs.next())
				{
					// If several '.rtt' derivatives match, the first row is used. The query sets
					// no order, so which one is first is not fixed.
					dataStreamid = rs.getInt(1);
					fileid = String.valueOf(dataStreamid);
				}
				// fileid keeps "-1" unless an '.rtt' row was found. The join is only repointed
				// when that id differs from the given file id.
				if (fileid!="-1" && !fileid.equals(datacatalogid))
				{
					sql = "";
					sql += " UPDATE " + "datagroupfilejoin ";
					sql += " set fileid=?";
					sql += " WHERE id=?;";
					sql = db.prepareQuery(sql);
					stmt = con.prepareStatement(sql);
					p = 1;
					stmt.setInt(p++, db.getIntegerDB(fileid));
					stmt.setInt(p++, db.getIntegerDB(updateid));
					retId = stmt.executeUpdate();
					// executeUpdate returns a row count of zero or more. So the last change date
					// is set after every update that does not throw, even one that matched no row.
					if (retId>-1) this.updateEngineAssemblyDataGroupLastChangeDate(datagroupid);
				}
			}

		} catch (Exception e) 
		{
			Exception e1 = db.writeError(e);
			throw e1;  
		} finally 
		{
			if (stmt != null)	{stmt.close();}
			if (con != null) 	{con.close();}
		}
		// The '.rtt' id is returned whether or not an update ran. It is -1 when there is no join
		// row or no '.rtt' file.
		return dataStreamid;
	}
	
	// verify if there exists engineassemblydatagroup with name and/or groupid
	public boolean checkEngineAssemblyDataGroupsExist(String engineassemblyid,String datagroupid,String groupname, String groupid) throws Exception 
	{
		Class.forName(db.driver).newInstance();
		boolean bExist = false;
		// If any of these is empty, no query runs and false is returned. A null argument throws
		// NullPointerException here.
		if (engineassemblyid.length()>0 && groupname.length()>0 && groupid.length()>0)
		{
		    Connection con = null;
		    ResultSet rst = null;
		    PreparedStatement stmt = null;
		    try 
		    {
		      con = DriverManager.getConnection(db.connectionString);
		      DriverManager.setLoginTimeout(db.connectionTimeout);
		      String sql = "SELECT * from engineassemblydatagroups ";
	    	  sql +=" where 1=1 ";
	    	  // A match on either the name or the groupid counts as existing.
	    	  sql +=" and (groupname=? or groupid=?)";
	    	  sql +=" and engineassemblyid=?";
	      	  // When editing an existing datagroup, its own row is excluded so it does not collide
	      	  // with itself.
	      	  if (!IsEmpty(datagroupid)) sql+= " and id<>?";
		      sql = db.prepareQuery(sql);
		      stmt = con.prepareStatement(sql);
		      int p=1;
			  stmt.setString(p++,groupname);
			  stmt.setString(p++,groupid);
			  stmt.setInt(p++,db.getIntegerDB(engineassemblyid));
		      if (!IsEmpty(datagroupid))
			  {
		    	  stmt.setInt(p++,db.getIntegerDB(datagroupid));
			  }
		      rst = stmt.executeQuery();
		      if (rst.next()) bExist = true;
		    }
		    catch (Exception e) 
		    {
		    	Exception e1 = db.writeError(e);
		        throw e1;       
		    }
		    finally 
		    {
		      if (rst != null) 
		      {
		        rst.close();
		      }
		      if (stmt != null) 
		      {
		        stmt.close();
		      }
		      if (con != null) 
		      {
		        con.close();
		      }
		    }
		}
	    return bExist;
	}

	// Retrieve the files of the datagroups of an engineassembly, with the original (top) datacatalog
	// file and, if any, the processed file that has no derivatives of its own
	public ArrayList<HashMap<String, Object>> getDataGroupFileTraining(String engineassemblyid, String groupType) throws Exception 
	{
		 ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		 if (engineassemblyid.length()>0)
		 {
			 Class.forName(db.driver).newInstance();
			 Connection con = null;
			 ResultSet rst = null;
			 PreparedStatement stmt = null;
			 try 
			 {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				String sql = "";
				// datacatalogtags columns are not selected. That join only repeats rows, one per
				// tag, and distinct removes the repeats.
				sql+= " select distinct e.accountno, e.domaincode, ed.id datagroupid, ed.groupname ";	
				sql+= " , dorg.createdby, uorg.accountno oaccountno ";
				sql+= " , dorg.datacatalogfiletypecode otypecode, ft.datacatalogfiletypename otypename ";
				sql+= " , dorg.id oid, dorg.filename ofilename, dorg.rows orows, dorg.sourcewords osourcewords, dorg.targetwords otargetwords, dorg.filesizek ofilesizek ";
				sql+= " , dpro.id pid, dpro.filename pfilename, dpro.rows prows, dpro.sourcewords psourcewords, dpro.targetwords ptargetwords, dpro.filesizek pfilesizek ";
				sql+= " from engineassemblydatagroups ed  ";
				sql+= " inner join engineassembly e on e.id=ed.engineassemblyid ";
				sql+= " inner join datagroupfilejoin df on df.datagroupid=ed.id ";
				sql+= " inner join datacatalog d on d.id=df.fileid ";
				// dorg is d's top parent when d is a derivative. It is d itself when d has no top
				// parent.
				sql+= " inner join datacatalog dorg on ((dorg.id<>d.id and dorg.id=d.topderivativeparentid) or (dorg.id=d.id and dorg.topderivativeparentid is null)) ";
				// dpro is d only when d is not the original and no file names d as parent or top
				// parent. Otherwise every p column is null.
				sql+= " left outer join datacatalog dpro on (dpro.id<>dorg.id and dpro.id=d.id ";
				sql+= " and (select count(id) from datacatalog where derivativeparentid=dpro.id or topderivativeparentid=dpro.id)=0) ";
				sql+= " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
				sql+= " inner join datacatalogfiletype ft on ft.datacatalogfiletypecode=dorg.datacatalogfiletypecode ";
				sql+= " inner join accountuser uorg on uorg.id=dorg.createdby ";
				sql+= " where ed.engineassemblyid=? ";
				if (!IsEmpty(groupType))
				{
					sql +=" and ed.grouptype=?";
				}
				sql+= " order by ed.groupname, dorg.datacatalogfiletypecode, dorg.filename ";
			    sql = db.prepareQuery(sql);
			    stmt = con.prepareStatement(sql);
			    int p=1;
			    stmt.setInt(p++,db.getIntegerDB(engineassemblyid));
			    if (!IsEmpty(groupType))
				{
			    	stmt.setString(p++,groupType);
				}
			    // Execute and return results
				rst = stmt.executeQuery();
			    ResultSetMetaData oMeta = rst.getMetaData();
			    int columns = oMeta.getColumnCount();
			    while (rst.next()) 
			    {
			    	HashMap<String, Object> oRow= new HashMap<String, Object>();
			    	for (int i=1; i<=columns; i++) 
			    	{
			    		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
			    	}
			    	alData.add(oRow);	        						
			    }        
			}
			catch (Exception e) 
			{
				 Exception e1 = db.writeError(e);
				 throw e1;     
			}
			finally 
			{
				if (rst != null) 
				{
					rst.close();
				}
				if (stmt != null) 
				{
					stmt.close();
				}
				if (con != null) 
				{
					con.close();
				}
			}
		 }
		 else
		 {
			 // An empty id is logged through db.writeError and an empty list is returned, instead
			 // of throwing.
			 db.writeError(new Exception("getDataGroupFilesTraining: Not have engineassemblyid to filter"));  
		 }
		 return alData;
	}
	
	// Verify if the dataCatalogId has a derived document of type RTT
	public boolean checkDataReadyToTrain(String dataCatalogId) throws Exception 
	{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement stmt = null;
		boolean bExist = false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "";
			sql+= " select d.id from datacatalog d ";
			sql+= " where (d.topderivativeparentid=? or d.derivativeparentid=?) ";
			sql+= " and d.filename like '%.rtt' ";
			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql);
			int p = 1;
			stmt.setInt(p++, db.getIntegerDB(dataCatalogId));
			stmt.setInt(p++, db.getIntegerDB(dataCatalogId));
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) bExist = true;
		} catch (Exception e) 
		{
			Exception e1 = db.writeError(e);
			throw e1;  
		} finally 
		{
			if (stmt != null)	{stmt.close();}
			if (con != null) 	{con.close();}
		}
		return bExist;
	}


	/**
	 	Get the engineassembly datagroups filtered by account, domain and version
	*/
	public ArrayList<HashMap<String, Object>> getEngineAssemblyDataGroupsDomainImport(String accountNo, String domainCode, String versionNo) throws Exception 
	{
		Connection con = null;
		ResultSet rst = null;
	    PreparedStatement stmt = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    // The connection is opened outside the try, so a failure to connect propagates directly
	    // without going through db.writeError.
	    con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {
			sCommandText += " select e.accountno, e.domaincode, e.versionno, ed.* ";
			sCommandText += " , e.truecasesource, e.truecasetarget, e.lowercasesource, e.lowercasetarget ";
			sCommandText += " , e.sourceconfidence, e.decompounding, e.syntaxparser, e.reordering, e.recasing ";
			sCommandText += " from engineassembly e ";
			sCommandText += " inner join engineassemblydatagroups ed on ed.engineassemblyid=e.id";
			// Both null and 0 mean the datagroup has no language model parent.
			sCommandText += " where (languagemodelparentid is null  or languagemodelparentid=0) "; // Skip datagroups that have a language model parent
			if (!IsEmpty(accountNo))
			{
				sCommandText += " and e.accountno=?";
			}
			if (!IsEmpty(domainCode))
			{
				sCommandText += " and e.domaincode=?";
			}
			if (!IsEmpty(versionNo))
			{
				sCommandText += " and e.versionno=?";
			}
			sCommandText += " order by e.accountno, e.domaincode, ed.groupname";
			int p=1;
			sCommandText = db.prepareQuery(sCommandText);
			stmt = con.prepareStatement(sCommandText);
			// Parameters are bound in the same order the conditions were appended. Each empty
			// filter is left out of both the SQL and the binds.
			if (!IsEmpty(accountNo))
			{
				stmt.setInt(p++,db.getIntegerDB(accountNo));
			}
			if (!IsEmpty(domainCode))
			{
				stmt.setInt(p++,db.getIntegerDB(domainCode));
			}
			if (!IsEmpty(versionNo))
			{
				stmt.setInt(p++,db.getIntegerDB(versionNo));
			}
			rst = stmt.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) 
			{
				HashMap<String, Object> oRow= new HashMap<String, Object>();
				for (int i=1; i<=columns; i++) 
				{
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);	        						
			}        
		} 
		catch (Exception e) 
		{
			Exception e1 = db.writeError(e);
			throw e1;       
		} 
		finally 
		{
			if (rst != null)	{rst.close();}
			if (stmt != null)	{stmt.close();}
			if (con != null)	{con.close();}
		}
		return alData;
	}	


	

	public boolean checkEngineAssemblyDataGroupHasChanged(String domaincode, String versionno, String groupid, String type)
			throws Exception {
		Class.forName(db.driver).newInstance();
		
		boolean bExist = false;
		// Any empty argument skips the query and returns false. A type other than "lm" or "pp"
		// adds no date filter, so any row for the group counts as changed.
		if (domaincode.length() > 0 && versionno.length() > 0 && groupid.length() > 0 && type.length() > 0) {		
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement stmt = null;
			try {
				con = DriverManager.getConnection(db.connectionString);
				DriverManager.setLoginTimeout(db.connectionTimeout);
				
				String sql = "";
				sql += " select ed.* from engineassemblydatagroups ed ";
				sql += " inner join engineassembly e on e.id=ed.engineassemblyid ";
				sql += " where e.domaincode=? and e.versionno=? and ed.groupid=? ";
				// A last-change date counts as changed when there is no training end date or when
				// it is later than the training end.
				if (type.equalsIgnoreCase("lm")){
					sql += " and ((ed.languagemodellastchangedate is not null and ed.languagemodeltrainingenddate is not null ";
					sql += " and ed.languagemodellastchangedate>ed.languagemodeltrainingenddate) ";
					sql += " or (ed.languagemodellastchangedate is not null and ed.languagemodeltrainingenddate is null)) ";
				}else if (type.equalsIgnoreCase("pp")){
					sql += " and ((ed.phrasetablelastchangedate is not null and ed.phrasetabletrainingenddate is not null ";
					sql += " and ed.phrasetablelastchangedate>ed.phrasetabletrainingenddate) ";
					sql += " or (ed.phrasetablelastchangedate is not null and ed.phrasetabletrainingenddate is null)) ";
				}
				sql = db.prepareQuery(sql);
								
				stmt = con.prepareStatement(sql);
				// Bind order must follow the placeholders: domain code, version number, group id.
				int p = 1;
				stmt.setInt(p++, db.getIntegerDB(domaincode));
				stmt.setInt(p++, db.getIntegerDB(versionno));
				stmt.setString(p++, groupid);					
				rst = stmt.executeQuery();
				
				if (rst.next()) {							
					bExist = true;
				}
				
			} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (rst != null) rst.close();
				if (stmt != null) stmt.close();
				if (con != null) con.close();
			}
		}
		
		return bExist;
	}

	
	/**
	 * Returns the foundation account's domains that share the custom domain's default top-level
	 * domain, one map per row keyed by column label. Only non-temporary rows with a positive
	 * version are included, and no match gives an empty list. Non-numeric arguments throw
	 * NumberFormatException.
	 */
	public ArrayList<HashMap<String, Object>> getFoundationEngineByCustomEngine(String foundationAccountNo, String customDomainCode) throws Exception{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement stmt = null;
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
						
			String sql = "";
			sql += " select df.* ";
			sql += " from domain df ";
			sql += " inner join topleveldomain tdf on tdf.id=df.topleveldomainid ";
			sql += " inner join defaulttopleveldomain dtd on dtd.id=tdf.defaulttopleveldomain ";
			sql += " inner join topleveldomain tdc on tdc.defaulttopleveldomain=dtd.id ";
			sql += " inner join domain dc on dc.topleveldomainid=tdc.id ";
			sql += " where tdf.accountno=? ";
			sql += " and tdf.tempflag=0 and tdc.tempflag=0 and df.tempflag=0 and dc.tempflag=0 ";
			sql += " and df.versionno is not null and df.versionno>0 ";
			sql += " and dc.domaincode=?; ";
			sql = db.prepareQuery(sql);
							
			stmt = con.prepareStatement(sql);	
			stmt.setInt(1, Integer.valueOf(foundationAccountNo));
			stmt.setInt(2, Integer.valueOf(customDomainCode));
						
			rst = stmt.executeQuery();
					
			ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	            
	        while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1; i<=columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);            
			}
			return alData;
			
		} catch (Exception e) {
			Exception e1 = e;
			throw e1;
		} finally {
			if (stmt != null) stmt.close();
			if (con != null) con.close();
		}		
	}
	
	
	public String getAdvancedSettingsXmlInit() throws Exception {
		Registry oRegistry = new Registry(_application);	
		return oRegistry.processGetLookupDataRegistry("", "Web", "AssemblyDefaultINI");		
	}
	
	
	/**
	 * Returns the first group whose "id" equals dataGroupId. Returns null for a null or empty list
	 * or when nothing matches.
	 */
	public HashMap<String, Object> getDataGroupInList(ArrayList<HashMap<String, Object>> dataGroupList, String dataGroupId) throws Exception {
		Common oCommon = new Common();
		if (dataGroupList != null && dataGroupList.size()>0){
			//match on the data group's id
			for (int i=0;i<dataGroupList.size();i++){
				HashMap<String, Object> dgInfo = dataGroupList.get(i);
				String id = oCommon.getHashMapValue(dgInfo, "id");
				if (id.equals(dataGroupId)){
					return dgInfo;
				}
			}
		}else{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns an empty string when no engine assembly exists for the domain and version. Otherwise
	 * only the first one found is used.
	 */
	public String generateINI(String domainCode, String versionNo) throws Exception{
		Common oCommon = new Common();
		
		String iniString = "";
		
		ArrayList<HashMap<String, Object>> eList = getEngineAssembly(null, null, domainCode, versionNo, null);
		if (eList != null && eList.size()>0){
			HashMap<String, Object> eInfo = eList.get(0);
			String eId = oCommon.getHashMapValue(eInfo, "id");
			String configXml = oCommon.getHashMapValue(eInfo, "assemblyconfigxml");
			String eAccountNo = oCommon.getHashMapValue(eInfo, "accountno");
			//Get all data groups in this engine
			ArrayList<HashMap<String, Object>> dgList = getEngineAssemblyDataGroups(eId);
			
			//Get default INI
			iniString = getAdvancedSettingsXmlInit();
			
			//Get template for lm and pp
			Map<String, String> lmTemplate = getINITemplate(iniString, "LM-TEMPLATE-START", "LM-TEMPLATE-END");
			Map<String, String> ppTemplate = getINITemplate(iniString, "PP-TEMPLATE-START", "PP-TEMPLATE-END");
			
			//Types: lm=language_model; pp=phrase_table
			String pp_type = "phrase_table";
			String lm_type = "language_model";
			//Values for config
			ArrayList<String> lmupdatevalue = new ArrayList<String>();
			ArrayList<String> ppupdatevalue = new ArrayList<String>();
			ArrayList<String> weightvalue = new ArrayList<String>();
						
			//Foundation engine
			Registry oRegistry = new Registry(_application);
			String foundationAccountNo = oRegistry.getLookupDataRegistry("General", "FoundationAccountNo");
			// The engine counts as foundation when its account is the registry's foundation
			// account or the fixed account number.
			boolean isFoundation = (eAccountNo.equals(foundationAccountNo) || eAccountNo.equals("3636"));
			
			//LM
			ArrayList<String> gList = getEngineAssemblyDataGroupIdByType(configXml, lm_type);
			if (gList != null && gList.size()>0){
				//gid = data group id
				for (int i=0;i<gList.size();i++){
					String gid = gList.get(i);
					HashMap<String, Object> dgInfo = getDataGroupInList(dgList, gid);
					//domaincode, versionno, groupid, foundation
					String fdomaincode = oCommon.getHashMapValue(dgInfo, "domaincode");
					String fversionno = oCommon.getHashMapValue(dgInfo, "versionno");
					String groupid = oCommon.getHashMapValue(dgInfo, "groupid");
					String foundation = oCommon.getHashMapValue(dgInfo, "foundation");
					
					boolean bFoundation = foundation.equalsIgnoreCase("true");
					
					//template
					String lmconfig = "";
					
					// A template keyed by the group id wins over DEFAULT. With neither, the config
					// stays empty and a non-foundation group adds no line.
					if (lmTemplate.get(groupid) != null){
						lmconfig = lmTemplate.get(groupid);
					}else if (lmTemplate.get("DEFAULT") != null){
						lmconfig = lmTemplate.get("DEFAULT");
					}
					
					if (!bFoundation){
						if (isFoundation){
							//engine
							if (lmconfig.length()>0){
								lmconfig = lmconfig.replaceAll("<LSLMNAME>", groupid);
								lmupdatevalue.add(lmconfig);
							}
						}else{
							//custom engine
							if (lmconfig.length()>0){
								lmconfig = lmconfig.replaceAll("<LSLMNAME>", groupid);
								lmupdatevalue.add(lmconfig);
							}
						}
					}else{
						
						//foundation as domaincode and versionno
						if (fdomaincode.length()>0 && !fdomaincode.equals("0") && fversionno.length()>0 && !fversionno.equals("0")){
							//get foundation INI
							boolean bCheckPrev = true;
							
							String fdconfig = getINIConfig(fdomaincode, fversionno, groupid, "lm", bCheckPrev, false);
							if (fdconfig.length()>0) {
								lmupdatevalue.add(fdconfig);
							}
						}else{							
							//engine assembly
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(domainCode, versionNo, groupid, "lm", bCheckPrev, bFoundation);							
							if (fdconfig.length()>0) {
								lmupdatevalue.add(fdconfig);
							}
						}						
					}
				}
			}
			
			//PP
			int ppCount = 0;
			
			gList = getEngineAssemblyDataGroupIdByType(configXml, pp_type);
			if (gList != null && gList.size()>0){
				// This counts data groups, not INI lines, so RO lines and split foundation lines
				// add no mapping rows. Three PP groups give "0 T 0", "1 T 1", "2 T 2".
				ppCount = gList.size();
				//gid = data group id
				for (int i=0;i<gList.size();i++){
					String gid = gList.get(i);
					HashMap<String, Object> dgInfo = getDataGroupInList(dgList, gid);
					//domaincode, versionno, groupid, foundation
					String fdomaincode = oCommon.getHashMapValue(dgInfo, "domaincode");
					String fversionno = oCommon.getHashMapValue(dgInfo, "versionno");
					String groupid = oCommon.getHashMapValue(dgInfo, "groupid");
					String foundation = oCommon.getHashMapValue(dgInfo, "foundation");
					
					boolean bFoundation = foundation.equalsIgnoreCase("true");
					
					//template
					String ppconfig = "";
					
					if (ppTemplate.get(groupid) != null){
						ppconfig = ppTemplate.get(groupid);
					}else if (ppTemplate.get("DEFAULT") != null){
						ppconfig = ppTemplate.get("DEFAULT");
					}
					
					if (!bFoundation){
						if (isFoundation){
							//engine
							if (ppconfig.length()>0){
								ppconfig = ppconfig.replaceAll("<LSPPNAME>", groupid);
								
								//PP
								ppupdatevalue.add(ppconfig);
								
								//RO
								String ro_groupid = groupid.replaceAll("PP-", "RO-");
								// <LSPPPATH> is left in place here; only the name is filled.
								String roconfig = "LexicalReordering name=" + ro_groupid + " num-features=6 type=wbe-msd-bidirectional-fe-allff input-factor=0 output-factor=0 path=<LSPPPATH>";								
								ppupdatevalue.add(roconfig);
							}
						}else{
							//custom engine
							if (ppconfig.length()>0){
								ppconfig = ppconfig.replaceAll("<LSPPNAME>", groupid);
								ppupdatevalue.add(ppconfig);
							}
						}
					}else{
						//foundation as domaincode and versionno
						if (fdomaincode.length()>0 && !fdomaincode.equals("0") && fversionno.length()>0 && !fversionno.equals("0")){
							//get foundation INI
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(fdomaincode, fversionno, groupid, "pp", bCheckPrev, false);
							if (fdconfig.length()>0) {
								// The returned text can hold a PP line followed by its RO line.
								// Each must be its own entry for the weight scan below.
								ppupdatevalue.addAll(Arrays.asList(fdconfig.split("\n")));
							}
						}else{							
							//engine assembly
							boolean bCheckPrev = true;
							String fdconfig = getINIConfig(domainCode, versionNo, groupid, "pp", bCheckPrev, bFoundation);							
							if (fdconfig.length()>0) {
								ppupdatevalue.addAll(Arrays.asList(fdconfig.split("\n")));
							}
						}
					}
					
				}
			}
			
			//Update into ini file
			iniString = updateINIGroups(iniString, "LM-TEMPLATE-END", "LM-GEN-END", String.join("\n", lmupdatevalue));
			iniString = updateINIGroups(iniString, "PP-TEMPLATE-END", "PP-GEN-END", String.join("\n", ppupdatevalue));
			
			//Generate values: weight and mapping
			//weight
			weightvalue.add("UnknownWordPenalty0= 1");
			weightvalue.add("WordPenalty0= -1");
			weightvalue.add("PhrasePenalty0= 0.2");
			weightvalue.add("Distortion0= 0.3");
			for (int i=0;i<lmupdatevalue.size();i++){
				// Longer names are tested before their prefixes, since "name=LM-DOMAINFOUNDATION"
				// is also found inside "name=LM-DOMAINFOUNDATION2". Reordering would give such a
				// line the wrong weight. Each line yields at most one weight, a name at position 0
				// is not matched, and lines matching no name get none.
				if (lmupdatevalue.get(i).indexOf("name=LM-DOMAINFOUNDATION2")>0){
					weightvalue.add("LM-DOMAINFOUNDATION2= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-DOMAINFOUNDATION")>0){
					weightvalue.add("LM-DOMAINFOUNDATION= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-DOMAININDUSTRY")>0){
					weightvalue.add("LM-DOMAININDUSTRY= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-FOUNDATIONBASE2")>0){
					weightvalue.add("LM-FOUNDATIONBASE2= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-FOUNDATIONBASE")>0){
					weightvalue.add("LM-FOUNDATIONBASE= 0.5");
				}else if (lmupdatevalue.get(i).indexOf("name=LM-CLIENTDATAPRIMARY")>0){
					weightvalue.add("LM-CLIENTDATAPRIMARY= 0.5");
				}				
			}
			
			for (int i=0;i<ppupdatevalue.size();i++){				
				// This uses the same longest-first order as above: DOMAINFOUNDATION3, then 2, then
				// the plain name. PP weights carry four values and RO weights six, matching
				// num-features=6 on the generated RO line.
				if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION3")>0){
					weightvalue.add("PP-DOMAINFOUNDATION3=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION2")>0){
					weightvalue.add("PP-DOMAINFOUNDATION2=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-DOMAINFOUNDATION")>0){
					weightvalue.add("PP-DOMAINFOUNDATION=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=RO-DOMAINFOUNDATION")>0){
					weightvalue.add("RO-DOMAINFOUNDATION=0.3 0.3 0.3 0.3 0.3 0.3");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-FOUNDATIONBASE2")>0){
					weightvalue.add("PP-FOUNDATIONBASE2=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-FOUNDATIONBASE")>0){
					weightvalue.add("PP-FOUNDATIONBASE=0.2 0.2 0.2 0.2");
				}else if (ppupdatevalue.get(i).indexOf("name=RO-FOUNDATIONBASE")>0){
					weightvalue.add("RO-FOUNDATIONBASE=0.3 0.3 0.3 0.3 0.3 0.3");
				}else if (ppupdatevalue.get(i).indexOf("name=PP-CLIENTDATAPRIMARY")>0){
					weightvalue.add("PP-CLIENTDATAPRIMARY=0.2 0.2 0.2 0.2");
				}				
			}
			//Update weight
			iniString = updateINI(iniString, "weight", String.join("\n", weightvalue));
			
			//mapping
			ArrayList<String> mappingvalue = new ArrayList<String>();
			for (int i=0;i<ppCount;i++){
				mappingvalue.add(i+" T "+i);
			}
			//Update mapping
			iniString = updateINI(iniString, "mapping", String.join("\n", mappingvalue));
		}
				
		return iniString;
	}
	
	
	//reads the advanced settings stored for the engine
	public String getINIConfig(String domainCode, String versionNo, String groupId, String groupType, boolean bCheckPrev, boolean bFoundation) throws Exception{
		return getINIConfig(domainCode, versionNo, groupId,	groupType, bCheckPrev, bFoundation, "");
	}
	
	//finds the INI line of a group (and its RO line) in the advanced settings
	public String getINIConfig(String domainCode, String versionNo, String groupId, String groupType, boolean bCheckPrev, boolean bFoundation, String advancedsettingsxml) throws Exception{
		String returnValue = "";
		
		if (domainCode.length()>0 && versionNo.length()>0 && groupId.length()>0){
			Common oCommon = new Common(null, _application);
			
			//if foundation, get foundation domain code and version
			if (bFoundation){
				bFoundation = true;
				
				Registry oRegistry = new Registry(_application);
				String foundationAccountNo = oRegistry.getLookupDataRegistry("General", "FoundationAccountNo");
				
				ArrayList<HashMap<String, Object>> engineList = getFoundationEngineByCustomEngine(foundationAccountNo, domainCode);
				if (engineList != null && engineList.size()>0){
					domainCode = oCommon.getHashMapValue(engineList.get(0), "domaincode");
					versionNo = oCommon.getHashMapValue(engineList.get(0), "versionno");
				}
			}
			
			boolean bPrevFound = false;
			//use the previous version
			if(bCheckPrev && versionNo.length()>0){
				bCheckPrev = true;
				String prevNo = "1";
				
				int previousVersion = Integer.parseInt(versionNo)-1;
				if (previousVersion > 0){
					prevNo = String.valueOf(previousVersion);
					//update version No to previous
					versionNo = prevNo;
				}
			}
			
			//Engine assembly
			String engineassemblyid = "";
			
			//Load advancedsettingsxml when it is not given
			if (advancedsettingsxml.length()==0){
				ArrayList<HashMap<String, Object>> engineList = getEngineAssemblyInfo(null, null, domainCode, versionNo);
				if (engineList != null && engineList.size()>0){
					engineassemblyid = oCommon.getHashMapValue(engineList.get(0), "id");
					advancedsettingsxml = oCommon.getHashMapValue(engineList.get(0), "advancedsettingsxml");
					// Normalised so the split on "\n" below sees one entry per line.
					advancedsettingsxml = advancedsettingsxml.replaceAll("\r\n", "\n");
				}
			}			
			
			//Get advanced settings
			if (advancedsettingsxml.length()>0){				
				int indx = 0;
				
				//Split to array by return
				String[] lines = advancedsettingsxml.trim().split("\n");
				for (int i=0;i<lines.length;i++){
					String line = lines[i].trim();
					
					//match
					if (!line.startsWith("#")){
						// The spaces on both sides keep "PP-BASE" from matching "PP-BASE2". A name
						// at the very end of a line has no trailing space, so it is not found.
						// Only the first matching line is kept.
						if (line.contains(" name="+groupId+" ")){
							returnValue = line;
							//first match only
							bPrevFound = true;						
							break;
						}
					}
				}
				
				//Try to get RO groups 				
				if (groupId.startsWith("PP-")){
					//find RO in INI
					String ro_groupid = groupId.replace("PP-", "RO-");
					
					for (int i=0;i<lines.length;i++){
						String line = lines[i].trim();
					
						//match
						if (!line.startsWith("#")){
							if (line.contains(" name="+ro_groupid+" ")){
								returnValue += "\n";
								returnValue += line;
								//first match only
								bPrevFound = true;						
								return returnValue;
							}
						}
					}
										
				}
							
			}					
		}else{
			throw new InvalidParameterException("Invalid parameters.");
		}
		
		return returnValue;
	}

/**
 * Edits INI-style text held in a string and writes engineassembly rows through the db helper.
 */

	// collect "#name value" lines between the start and end comment markers into a map
	public Map<String, String> getINITemplate(String str, String commentStart, String commentEnd) {
		String[] lines;
		String trim = "^\\s+|\\s+$";

		// Only the whole text is trimmed here; each line is trimmed again below for the tests.
		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		boolean isStart = false;
		boolean isFinish = false;

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
				continue;

			// The start marker line is collected too, so if it holds a space it adds an entry
			// keyed by its own name.
			if (t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentStart) == 1)
				isStart = true;
			else if (t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentEnd) == 1)
			{
				isFinish = true;
				break;
			}

			if (isStart && !isFinish)
				op.add(t);
		}

		// The name runs up to the first space and the value is everything after it, e.g. "#port
		// 8080" gives "port" -> "8080". A later duplicate name overwrites an earlier one.
		for (int i=0, len = op.size();i<len;i++)
		{
			String t = op.get(i);
			if (t.indexOf(' ') > 0)
			{
				String tn = t.substring(0, t.indexOf(' '));
				String tv = t.substring(t.indexOf(' ') + 1);

				// Drops the leading '#'; a one-character name is kept as is.
				if (tn.length() > 1)
					tn = tn.substring(1);

				if (tn != null && tn.length() > 0 && tv.length() > 0)
					o.put(tn, tv);
			}
		}

		return o;
	}

	/**
	 * Replaces the body of the section whose [title] matches updatetitle. Blank and ';' lines are
	 * always kept as they were, even inside that section.
	 */
	public String updateINI(String str, String updatetitle, String updatevalue)
	{
		String title = "";
		String[] lines;
		String delim;
		String trim = "^\\s+|\\s+$";

		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		ArrayList<String> newini = new ArrayList<String>();

		boolean isUpdate = false;
		boolean isFinish = false;

		delim = "\\[(.*?)\\]";
		Pattern p = Pattern.compile(delim);
		Matcher m = p.matcher(str);

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
			{
				newini.add(lines[i]);
				continue;
			}

			// Any bracketed text on the line makes it a section header.
			Matcher mt = p.matcher(t);
			if (mt.find())
			{
				isUpdate = false;
				isFinish = true;

				newini.add(lines[i]);

				title = t.replaceAll(delim, "$1");
				// Hyphens become underscores before comparing, so "[en-fr]" matches updatetitle
				// "en_fr".
				title = title.replaceAll("-", "_");

				if (title.equals(updatetitle))
				{
					isUpdate = true;
					isFinish = false;
				}
			}
			else if (isUpdate && !isFinish)
			{
				newini.add(updatevalue);				
				isFinish = true;
			}
			else if (!isUpdate)
			{
				newini.add(lines[i]);
			}
		}

		return String.join("\n", newini);
	}


	/**
	 * Only the first start marker triggers; updatevalue is framed by blank lines right after it.
	 * Lines up to the end marker are dropped, except blank and ';' lines. With no end marker,
	 * everything after the start is dropped.
	 */
	public String updateINIGroups(String str, String commentStart, String commentEnd, String updatevalue)
	{
		String title = "";
		String[] lines;
		String trim = "^\\s+|\\s+$";

		lines = str.replaceAll(trim, "").split("\n");

		ArrayList<String> op = new ArrayList<String>();
		Map<String, String> o = new HashMap<String, String>();

		ArrayList<String> newini = new ArrayList<String>();

		boolean isUpdate = false;
		boolean isFinish = false;

		for (int i=0, len = lines.length;i<len;i++)
		{
			String t = lines[i].replaceAll(trim, "");
			if (t.length() == 0 || t.substring(0, 1).equals(";"))
			{
				newini.add(lines[i]);
				continue;
			}

			if (!isUpdate && t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentStart) == 1)
			{
				newini.add(lines[i]);
				newini.add("");
				newini.add(updatevalue);
				newini.add("");

				isUpdate = true;
			}
			else if (isUpdate && !isFinish && t.length() > 0 && t.substring(0, 1).equals("#") && t.indexOf(commentEnd) == 1)
				isFinish = true;

			// Keeps lines before the block, and the end marker and every line after it.
			if ((!isUpdate && !isFinish) || (isUpdate && isFinish))
				newini.add(lines[i]);
		}

		return String.join("\n", newini);
	}

	public void updateEngineAssemblyAdvancedSettingsXml(String id, String advancedSettingsXml, String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			sql = "update engineassembly set ";
			sql += " advancedsettingsxml=?";
			sql += ", lastchangedate=now()";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=?";	
			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql);

			stmt.setString(1, advancedSettingsXml);
			stmt.setInt(2, db.getIntegerDB(userId));
			stmt.setInt(3, db.getIntegerDB(id));

			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			// The exception returned by writeError is the one thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			// The statement is closed before its connection.
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public void updateEngineAssemblyDomainProperties(String userId, String id, String decoderType, String nmtDecoder, String nmtHybridFlag) throws Exception
	{
		// Nulls leave all other columns untouched, so only the decoder fields and the update
		// stamps change.
		updateEngineAssemblyDomainProperties(userId, id, decoderType, nmtDecoder, nmtHybridFlag, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	// only non-empty values are written; updatedby and the change dates are always set
	public void updateEngineAssemblyDomainProperties(String userId, String id, String decoderType, String nmtDecoder, String nmtHybridFlag, String trueCaseSource, String trueCaseTarget, String minMemory, String serverSegmentSize, String decoderTimeout, String reordering, String syntaxParser, String decompounding, String minServer, String maxServer, String locationSite, String alignmentMethod, String minServerNMT, String maxServerNMT, String locationSiteNMT, String minLengthNMT, String qualityThresholdNMT, String nmtBiasWeight) throws Exception
	{
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			String sql = "";
			int p = 1;

			// With an empty id nothing is written and no error is raised.
			if (id != null && id.length() > 0)
			{
				// "id=id" is a no-op so every optional clause can start with a comma.
				sql = "update engineassembly set id=id ";

				if (!IsEmpty(decoderType))
					sql += ", decodertype=?";
				if (!IsEmpty(nmtDecoder))
					sql += ", nmtdecoder=?";
				if (!IsEmpty(nmtHybridFlag))
					sql += ", nmthybridflag=?";

				if (!IsEmpty(trueCaseSource))
				{
					sql += ", truecasesource=?";
					sql += ", truecasesourcelastchangedate=now()";
				}
				if (!IsEmpty(trueCaseTarget))
				{
					sql += ", truecasetarget=?";
					sql += ", truecasetargetlastchangedate=now()";
				}
				if (!IsEmpty(minMemory))
					sql += ", minmemory=?";
				if (!IsEmpty(serverSegmentSize))
					sql += ", serversegmentsize=?";
				if (!IsEmpty(decoderTimeout))
					sql += ", decodertimeout=?";
				if (!IsEmpty(reordering))
				{
					sql += ", reordering=?";
					sql += ", reorderinglastchangedate=now()";
				}
				if (!IsEmpty(syntaxParser))
				{
					sql += ", syntaxparser=?";
					sql += ", syntaxparserlastchangedate=now()";
				}
				if (!IsEmpty(decompounding))
				{
					sql += ", decompounding=?";
					sql += ", decompoundinglastchangedate=now()";
				}
				if (!IsEmpty(minServer))
					sql += ", minserver=?";
				if (!IsEmpty(maxServer))
					sql += ", maxserver=?";
				if (!IsEmpty(locationSite))
					sql += ", locationsite=?";
				if (!IsEmpty(alignmentMethod))
					sql += ", alignmentmethod=?";

				if (!IsEmpty(minServerNMT))
					sql += ", minservernmt=?";
				if (!IsEmpty(maxServerNMT))
					sql += ", maxservernmt=?";
				if (!IsEmpty(locationSiteNMT))
					sql += ", locationsitenmt=?";
				if (!IsEmpty(minLengthNMT))
					sql += ", minlengthnmt=?";
				if (!IsEmpty(qualityThresholdNMT))
					sql += ", qualitythresholdnmt=?";
				if (!IsEmpty(nmtBiasWeight))
					sql += ", nmtbiasweight=?";

				sql += ", lastchangedate=now()";
				sql += ", updateddate=now()";
				sql += ", updatedby=?";
				sql += " where id=?";	
				sql = db.prepareQuery(sql);

				// Setters must follow the clause order above exactly. With decoderType and
				// minServer given, they take 1 and 2, userId 3 and id 4.
				stmt = con.prepareStatement(sql);

				if (!IsEmpty(decoderType))
					stmt.setString(p++, decoderType);
				if (!IsEmpty(nmtDecoder))
					stmt.setInt(p++, db.getIntegerDB(nmtDecoder));
				if (!IsEmpty(nmtHybridFlag))
					stmt.setBoolean(p++, db.getValue3(nmtHybridFlag));

				if (!IsEmpty(trueCaseSource))
				{
					stmt.setBoolean(p++, getBoolean(trueCaseSource));
				}
				if (!IsEmpty(trueCaseTarget))
				{
					stmt.setBoolean(p++, getBoolean(trueCaseTarget));
				}
				if (!IsEmpty(minMemory))
					stmt.setInt(p++, db.getIntegerDB(minMemory));
				if (!IsEmpty(serverSegmentSize))
					stmt.setInt(p++, db.getIntegerDB(serverSegmentSize));
				if (!IsEmpty(decoderTimeout))
					stmt.setString(p++, decoderTimeout);
				if (!IsEmpty(reordering))
					stmt.setBoolean(p++, getBoolean(reordering));
				if (!IsEmpty(syntaxParser))
					stmt.setBoolean(p++, getBoolean(syntaxParser));
				if (!IsEmpty(decompounding))
					stmt.setBoolean(p++, getBoolean(decompounding));
				if (!IsEmpty(minServer))
					stmt.setInt(p++, db.getIntegerDB(minServer));
				if (!IsEmpty(maxServer))
					stmt.setInt(p++, db.getIntegerDB(maxServer));
				if (!IsEmpty(locationSite))
					stmt.setString(p++, locationSite);
				if (!IsEmpty(alignmentMethod))
					stmt.setInt(p++, db.getIntegerDB(alignmentMethod));

				if (!IsEmpty(minServerNMT))
					stmt.setInt(p++, db.getIntegerDB(minServerNMT));
				if (!IsEmpty(maxServerNMT))
					stmt.setInt(p++, db.getIntegerDB(maxServerNMT));
				if (!IsEmpty(locationSiteNMT))
					stmt.setString(p++, locationSiteNMT);
				if (!IsEmpty(minLengthNMT))
					stmt.setInt(p++, db.getIntegerDB(minLengthNMT));
				if (!IsEmpty(qualityThresholdNMT))
					stmt.setString(p++, qualityThresholdNMT);
				if (!IsEmpty(nmtBiasWeight))
					stmt.setString(p++, nmtBiasWeight);


				stmt.setInt(p++, db.getIntegerDB(userId));
				stmt.setInt(p++, db.getIntegerDB(id));

				stmt.executeUpdate();
			}

		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}
}
