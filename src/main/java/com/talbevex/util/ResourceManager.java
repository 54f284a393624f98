/*
 * Reads translation-server, domain, job and engine-status rows from a SQL database over plain JDBC
 * and returns them as lists of maps from column label to value. Each query method opens its own
 * connection from the DB settings, builds its SQL text, binds any parameters, and copies each
 * result row into a HashMap keyed by column label. It then closes the result set and connection in
 * a finally block, so no connection is shared between calls. getDomainLocationsite also expands
 * each domain's comma-separated locationsite into one row per site, resolving entries that contain
 * '*' through getTranslateServer, which opens a second connection while the first is still open.
 */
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
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * Holds only the DB settings object; all other query state is local to each call, so an instance
 * carries nothing from one call to the next apart from db.
 */
public class ResourceManager  {
	/**
	 * Chooses the translateserver enginetype filter: Translate adds enginetype=0 and Capitalize
	 * adds enginetype=1, while a null value adds no filter at all.
	 */
	public enum EngineType {
		Translate,
		Capitalize
	}
	/**
	 * The query methods filter servertype with literals instead of this enum: 0 in
	 * getAllSharedServers and 1 in getAllDedicatedServers.
	 */
	public enum ServerType {
		Share,
		Dedicated
	}
	
	/**
	 * Both keys are passed, in this order, to each DB constructor below.
	 */
	private String lookupKey1 ="ConnectionStrings"; 
	private String lookupKey2 ="AOV3";
	/**
	 * Supplies connectionString and connectionTimeout to every query; it is set once by a
	 * constructor and only read afterwards.
	 */
	private DB db=null;
	
	public ResourceManager() throws Exception{
		db=new DB(lookupKey1,lookupKey2);
	
	}
	
	/**
	 * Same as the no-argument constructor, but also hands the servlet context to DB.
	 */
	public ResourceManager(ServletContext application) throws Exception{
		db=new DB(lookupKey1,lookupKey2,application);
	}
	
	/**
	 * Returns one map per active dedicated assignment: an account domain joined through
	 * accountdomaindedicated to its translate server and to its domain's language pair, so a
	 * domain assigned to three servers yields three rows. A blank or null machineName leaves out
	 * the allocatedmachine filter, and a null engineType leaves out the enginetype filter.
	 */
	public ArrayList<HashMap<String, Object>> getAllDedicatedServers(String machineName,EngineType engineType) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				

			commandText.append("select a.accountno, a.domaincode, t.serverip, t.servermemory, t.processortype, t.processornumber, t.translationport, t.managementport, t.servertype, t.decodertype, t.disabled, a.overrideminserver, a.overridemaxserver");
			// d.decodertype is aliased to domaindecodertype because rows are keyed by column
			// label; without the alias it would share the label decodertype with t.decodertype,
			// and one value would overwrite the other in the row map.
			commandText.append(" , l1.languageabbreviation as sourcelanguage, l2.languageabbreviation as targetlanguage, d.sourcelanguagevariant, d.targetlanguagevariant, d.versionno, d.decodertype as domaindecodertype, d.decodertimeout, d.nmtdecoder, d.alignmentmethod, d.minlengthnmt, d.qualitythresholdnmt, d.nmtbiasweight, d.nmthybridflag");
			commandText.append(" from accountdomain a");
			commandText.append(" inner join accountdomaindedicated ade");
			commandText.append(" on a.id=ade.accountdomainid");
			commandText.append(" inner join translateserver t");
			commandText.append(" on ade.translateserverid=t.id");
			// These inner joins drop any account domain whose domain, language pair or either
			// language row is missing.
			commandText.append(" inner join domain d on a.domaincode=d.domaincode");
			commandText.append(" inner join languagepair lp on d.languagepaircode=lp.languagepaircode");
			commandText.append(" inner join language l1 on lp.sourcelanguagecode=l1.languagecode");
			commandText.append(" inner join language l2 on lp.targetlanguagecode=l2.languagecode");
			// servertype=1 limits the result to dedicated servers, and both the account domain and
			// the server must be enabled.
			commandText.append(" where a.disabled=0 and t.disabled=0 and t.servertype=1");
			if (engineType==EngineType.Translate){
				commandText.append(" and t.enginetype=0");
			}else if (engineType==EngineType.Capitalize){
				commandText.append(" and t.enginetype=1");
			}
			// A whitespace-only name counts as absent, but when a name is present the untrimmed
			// value is the one that gets bound.
			boolean hasMachineName = machineName!=null && machineName.trim().length()>0;
			if (hasMachineName){
				commandText.append(" and t.allocatedmachine=?");
			}
			// A row is kept only when both dates are null or now() falls between them inclusively;
			// a row with just one of the two dates null matches neither branch and is dropped.
			commandText.append(" and ((a.startdate is null and a.enddate is null) or (now() between a.startdate and a.enddate))");
		
		// There is at most one placeholder, so the machine name is always parameter 1.
		PreparedStatement oStatement = oConn.prepareStatement(commandText.toString());
		if (hasMachineName){
			oStatement.setString(1, machineName);
		}
        oResultSet = oStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();

        while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            // JDBC columns are 1-based. getColumnLabel returns the alias when one is given, so map
            // keys follow the aliases in the select list, and when two columns share a label only
            // the later value is kept.
            for (int i = 1; i <= columns; ++i) {
                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
            }
            alData.add(oRow);
        }


		return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			// Runs on both success and failure, and closes the result set before the connection.
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	
	/**
	 * Uses the same row-to-map pattern for shared servers: servertype=0 and enabled, optionally
	 * narrowed by engine type and allocated machine. There is no join, so each matching
	 * translateserver row appears exactly once.
	 */
	public ArrayList<HashMap<String, Object>> getAllSharedServers(String machineName,EngineType engineType) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				

			commandText.append("select serverip, servermemory, translationport, managementport, processortype, processornumber, servertype, decodertype, disabled");
			commandText.append(" from translateserver ");
			commandText.append(" where servertype=0 and disabled=0");			
			if (engineType==EngineType.Translate){
				commandText.append(" and enginetype=0");
			}else if (engineType==EngineType.Capitalize){
				commandText.append(" and enginetype=1");
			}
			boolean hasMachineName = machineName!=null && machineName.trim().length()>0;
			if (hasMachineName){
				commandText.append(" and allocatedmachine=?");
			}
		
		PreparedStatement oStatement = oConn.prepareStatement(commandText.toString());
		if (hasMachineName){
			oStatement.setString(1, machineName);
		}
        oResultSet = oStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();

        while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for (int i = 1; i <= columns; ++i) {
                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
            }
            alData.add(oRow);
        }


		return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	/**
	 * Returns each job row together with its domain's capitalizecode. With a blank or null jobId
	 * no where clause is added, so every job that has a domain comes back; jobs whose domaincode
	 * has no domain row are dropped by the inner join.
	 */
	public ArrayList<HashMap<String, Object>> getProcessQueue(String jobId) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				

			commandText.append("select distinct d.capitalizecode, j.* from job j inner join domain d on d.domaincode=j.domaincode");
			boolean hasJobId = jobId!=null  && jobId.trim().length()>0;
			if (hasJobId){
				commandText.append(" where j.id=?");
			}
		
		PreparedStatement oStatement = oConn.prepareStatement(commandText.toString());
		if (hasJobId){
			// The id is bound as text through setString.
			oStatement.setString(1, jobId);
		}
        oResultSet = oStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();

        while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for (int i = 1; i <= columns; ++i) {
                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
            }
            alData.add(oRow);
        }


		return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	
	/**
	 * Returns every domain row whose domaincode equals the given number as a list of maps. A null
	 * domainCode throws a NullPointerException from toString after the connection is opened; the
	 * finally block still closes it.
	 */
	public ArrayList<HashMap<String, Object>> getDomain(Integer domainCode) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				

			// The code is written straight into the SQL text rather than bound, and as an Integer
			// its text holds only digits with an optional leading minus sign.
			commandText.append("select * from domain where domaincode=" + domainCode.toString().replace("'", "''"));
			
		
		Statement oStatement = oConn.createStatement();
        oResultSet = oStatement.executeQuery(commandText.toString());
        ResultSetMetaData oMeta = oResultSet.getMetaData();
        int columns = oMeta.getColumnCount();

        while (oResultSet.next()) {
            HashMap<String, Object> oRow = new HashMap<String, Object>();
            for (int i = 1; i <= columns; ++i) {
                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
            }
            alData.add(oRow);
        }


		return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	
	/**
	 * Looks up the given domain codes and returns one row per location site rather than one per
	 * domain. An empty list adds no where clause, so every domain is returned, and a null list
	 * fails on size() after the connection is opened.
	 */
	public ArrayList<HashMap<String, Object>> getDomainLocationsite(ArrayList<String> aDomainCode) throws Exception
	{
		ResultSet oResultSet=null;
		String commandText = "";
		ArrayList<HashMap<String, Object>> _alData = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				
			String sWhereDomain="";
			// Builds one '?' per code; for example, three codes give "?,?,?" once the trailing
			// comma is cut. The binding loop below depends on this count matching the list size.
			if (aDomainCode.size()>0){
				for (String dc:aDomainCode){
						sWhereDomain+="?" +",";
				}											
			}
			if (sWhereDomain.endsWith(",")){sWhereDomain=sWhereDomain.substring(0,sWhereDomain.length()-1);}
			
			// The left outer joins keep domains that have no language pair or language, leaving
			// those columns null, and they become empty strings further down. bin(enginetype) is
			// aliased back to enginetype so the later lookup by that key still finds it.
			commandText = "select distinct domaincode,v2domaincode,locationsite,bin(enginetype) enginetype,l1.languageabbreviation sourcelanguage,l2.languageabbreviation targetlanguage,sourcelanguagevariant,targetlanguagevariant from domain d ";
			commandText += " left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			commandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			commandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			if (!sWhereDomain.trim().equals("")){
				commandText += " where domaincode in ("+ sWhereDomain +") ";
			}
			// Ordering by domaincode keeps each domain's expanded rows together in the output.
			commandText += " order by domaincode";
			
		
			PreparedStatement oStatement = oConn.prepareStatement(commandText);
			// Placeholders are 1-based, so list element p is bound to parameter p + 1.
			for (int p = 0; p < aDomainCode.size(); ++p) {
				oStatement.setString(p + 1, aDomainCode.get(p));
			}
	        oResultSet = oStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();

	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
	            _alData.add(oRow);
	        }

	        //split group
	        AtomicReference<String> oStatus=new AtomicReference<String>();
			AtomicReference<String> oDescription=new AtomicReference<String>();
			AtomicReference<String> oUpdateddate=new AtomicReference<String>();
			AtomicReference<String> oUsername=new AtomicReference<String>();
	        for (HashMap<String, Object> hashMap : _alData) {
	        	
	        	// Null column values become empty strings, so every value written into the output
	        	// rows is a String.
	        	String domaincode = hashMap.get("domaincode")==null ? "":hashMap.get("domaincode").toString();
	        	String locationsite = hashMap.get("locationsite")==null ? "":hashMap.get("locationsite").toString();
	        	String enginetype = hashMap.get("enginetype")==null ? "":hashMap.get("enginetype").toString();
	        	String v2domaincode = hashMap.get("v2domaincode")==null ? "":hashMap.get("v2domaincode").toString();
	        	String sourcelanguage = hashMap.get("sourcelanguage")==null ? "":hashMap.get("sourcelanguage").toString();
	        	String targetlanguage = hashMap.get("targetlanguage")==null ? "":hashMap.get("targetlanguage").toString();
	        	String sourcelanguagevariant = hashMap.get("sourcelanguagevariant")==null ? "":hashMap.get("sourcelanguagevariant").toString();
	        	String targetlanguagevariant = hashMap.get("targetlanguagevariant")==null ? "":hashMap.get("targetlanguagevariant").toString();
	        	
	        	// A comma-separated locationsite yields one output row per entry. For example,
	        	// "rackA*,hostB" gives one row for each enabled server IP that starts with rackA,
	        	// then one row with locationsite hostB, all carrying the same domain fields.
	        	// String.split drops trailing empty entries but keeps inner ones, so "a,,b"
	        	// produces a row with an empty locationsite, and entries are not trimmed.
	        	if (locationsite.contains(",")){
	        		String[]aLocation=locationsite.split("[\\,]");
	        		for (String lc:aLocation){
	        			// An entry with '*' anywhere in it is treated as a prefix pattern and
	        			// replaced by the matching server IPs; if no server matches, the entry
	        			// contributes no row.
	        			if (lc.contains("*")){
	        				ArrayList<String> aServerip=getTranslateServer(lc);
			        		for (String ip:aServerip){
			        			HashMap<String, Object> oRow = new HashMap<String, Object>();
                                oRow.put("domaincode", domaincode);
                                oRow.put("locationsite", ip);
                                oRow.put("enginetype", enginetype);
			        			oRow.put("v2domaincode", v2domaincode);
			        			oRow.put("sourcelanguage", sourcelanguage);
			        			oRow.put("targetlanguage", targetlanguage);	
			        			oRow.put("sourcelanguagevariant", sourcelanguagevariant);
			        			oRow.put("targetlanguagevariant", targetlanguagevariant);
			                        alData.add(oRow);
			        		} //end for
	        			}else{
	        				HashMap<String, Object> oRow = new HashMap<String, Object>();
                            oRow.put("domaincode", domaincode);
                            oRow.put("locationsite", lc);
                            oRow.put("enginetype", enginetype);
		        			oRow.put("v2domaincode", v2domaincode);
		        			oRow.put("sourcelanguage", sourcelanguage);
		        			oRow.put("targetlanguage", targetlanguage);	
		        			oRow.put("sourcelanguagevariant", sourcelanguagevariant);
		        			oRow.put("targetlanguagevariant", targetlanguagevariant);
		                        alData.add(oRow);
	        			}
	        		}//end for
	        	}else{
	        		// A single site follows the same rule: with '*' it expands to the matching
	        		// server IPs, possibly none, and otherwise it is copied as it is, which gives
	        		// an empty string when locationsite was null.
	        		if (locationsite.contains("*")){
	        			ArrayList<String> aServerip=getTranslateServer(locationsite);
	        			for (String ip:aServerip){
	        				HashMap<String, Object> oRow = new HashMap<String, Object>();
                            oRow.put("domaincode", domaincode);
                            oRow.put("locationsite", ip);
                            oRow.put("enginetype", enginetype);
		        			oRow.put("v2domaincode", v2domaincode);
		        			oRow.put("sourcelanguage", sourcelanguage);
		        			oRow.put("targetlanguage", targetlanguage);	
		        			oRow.put("sourcelanguagevariant", sourcelanguagevariant);
		        			oRow.put("targetlanguagevariant", targetlanguagevariant);
		                    alData.add(oRow);
	        			}
	        		}else{
	        			HashMap<String, Object> oRow = new HashMap<String, Object>();
                        oRow.put("domaincode", domaincode);
                        oRow.put("locationsite", locationsite);
                        oRow.put("enginetype", enginetype);
	        			oRow.put("v2domaincode", v2domaincode);
	        			oRow.put("sourcelanguage", sourcelanguage);
	        			oRow.put("targetlanguage", targetlanguage);	
	        			oRow.put("sourcelanguagevariant", sourcelanguagevariant);
	        			oRow.put("targetlanguagevariant", targetlanguagevariant);
	                    alData.add(oRow);
	        		}
	        	}
	        }



			return alData;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	
	/**
	 * Returns the distinct serverip values of enabled translate servers whose IP starts with
	 * locationsite once every '*' is removed. For example, "rack1*" becomes the pattern "rack1%",
	 * and a bare "*" becomes "%", which matches every enabled server with a non-null IP. A '%' or
	 * '_' inside the argument also acts as a LIKE wildcard.
	 */
	public ArrayList<String> getTranslateServer(String locationsite) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<String> aServerip = new ArrayList<String>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				
			locationsite=locationsite.replace("*", "");
			commandText.append(" SELECT serverip FROM translateserver  where disabled=0 and serverip like ?");
			
		
			PreparedStatement oStatement = oConn.prepareStatement(commandText.toString());
			oStatement.setString(1, locationsite + "%");
	        oResultSet = oStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();

	        while (oResultSet.next()) {
	        	// A null serverip is stored as an empty string, and the contains check keeps only
	        	// the first occurrence of each value, in query order.
	        	String serverip = oResultSet.getObject(1)==null ? "" : oResultSet.getObject(1).toString();
	        	if (!aServerip.contains(serverip)){
	        		aServerip.add(serverip);
	        	}
	        }

	        return aServerip;
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
	
	/**
	 * Reads the loadenginestatus rows for a domain and server, along with the username of the
	 * account that last updated them, and hands the values back through the four AtomicReference
	 * holders rather than a return value. When no row matches, all four holders are set to empty
	 * strings, and null columns are also stored as empty strings.
	 */
	private void getLoadEngineStatus(String domaincode,String serverip,AtomicReference<String> oStatus,AtomicReference<String> oDescription,AtomicReference<String> oUpdateddate,AtomicReference<String> oUsername) throws Exception
	{
		ResultSet oResultSet=null;
		StringBuilder commandText = new StringBuilder();
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn= DriverManager.getConnection(db.connectionString);
		 DriverManager.setLoginTimeout(db.connectionTimeout);
		try
		{
				

			// The left outer join keeps status rows whose updatedby has no accountuser; in that
			// case username is null and becomes an empty string.
			commandText.append(" SELECT a.username,l.* FROM loadenginestatus l left outer join accountuser a on a.id=l.updatedby where domaincode=? and serverip=?");
			
		
			PreparedStatement oStatement = oConn.prepareStatement(commandText.toString());
			oStatement.setString(1, domaincode);
			oStatement.setString(2, serverip);
	        oResultSet = oStatement.executeQuery();
	        ResultSetMetaData oMeta = oResultSet.getMetaData();
	        int columns = oMeta.getColumnCount();

	        while (oResultSet.next()) {
	            HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i = 1; i <= columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i), oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }

	        if (alData.size()>0){
	      	// When several rows match, each one overwrites the holders, so the caller sees the
	      	// values from the last row returned.
	      	for (HashMap<String, Object> hashMap : alData) {
	
	        		String status = hashMap.get("status")==null ? "":hashMap.get("status").toString();
	        		String description = hashMap.get("description")==null ? "":hashMap.get("description").toString();
	        		String updateddate = hashMap.get("updateddate")==null ? "":hashMap.get("updateddate").toString();
	        		String username = hashMap.get("username")==null ? "":hashMap.get("username").toString();
	        		
	        		oStatus.set(status);
	        		oDescription.set(description);
	        		oUpdateddate.set(updateddate);
	        		oUsername.set(username);
	      	}
	        }else{
	        	oStatus.set("");
        		oDescription.set("");
        		oUpdateddate.set("");
        		oUsername.set("");
	        }
		}catch (Exception ex){
			throw ex;
		}finally{
			if (oResultSet!=null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}
}
