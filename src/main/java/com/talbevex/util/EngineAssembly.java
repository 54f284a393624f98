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
	
}
