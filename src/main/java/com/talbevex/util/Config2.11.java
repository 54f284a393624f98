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
 * Each method opens its own connection, reads every row into a list of maps and closes the
 * connection before returning.
 */
public class Config2 {
	private Connection oConn=null;
	private DB db = null;

	/**
	 * Get account domain list, filtered by every non-empty argument
	 */
	public ArrayList<HashMap<String, Object>> getAccountDomainsList(String id,String accountno,String languagepaircode,
			String domaincode,String enginecategory,String overrideminserver,String overridemaxserver,
			String defaultpriority,String changeprioritypermission,String realtimeaccesspermission,
			String maxjobrunning,String billable,String retranslateavailable,String startdate,String enddate,
			String enginetype, String disabled,String dedicated,String translateserver,String codelanguagepair,
			String codedomain,String startRowIndex,String endRowIndex, String orderBy) throws Exception  {
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// The joins are wrapped in a derived table so the outer WHERE can filter on computed
			// aliases such as accountname, dedicated and serverip.
			sCommandText+=" SELECT * FROM (";
			sCommandText+=" SELECT ad.*,a.shortname accountname,lp.sourcelanguagecode,l1.language sourcelanguagename,";
			sCommandText+=" l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText+=" lp.targetlanguagecode,l2.language targetlanguagename,d.domainname,d.domainname2,d.enginecategory,d.enginetype,";
			sCommandText+=" d.sourcelanguagevariant, d.targetlanguagevariant, d.versionno, ";
			// An account domain counts as dedicated when it has at least one
			// accountdomaindedicated row, for example 2 rows give true and 0 rows give false.
			sCommandText+=" case when count(adde.id) > 0 then true else false end dedicated,";
			sCommandText+=" cu.username createdbyname, uu.username updatedbyname, ";
			sCommandText+=" (";
			// Comma-separated IPs of the dedicated servers whose servertype is 1 or 2, or null
			// when there are none.
			sCommandText+=" select group_concat(serverip) from translateserver ts";
			sCommandText+=" inner join accountdomaindedicated adde on ts.id = adde.translateserverid and ts.servertype in (1,2)";
			sCommandText+=" where adde.accountdomainid = ad.id";
			sCommandText+=" ) serverip";
			sCommandText+=" FROM accountdomain ad";
			sCommandText+=" inner join account a on ad.accountno = a.accountno";  
			sCommandText+=" inner join languagepair lp on lp.languagepaircode = ad.languagepaircode";
			sCommandText+=" inner join language l1 on lp.sourcelanguagecode = l1.languagecode";
			sCommandText+=" inner join language l2 on lp.targetlanguagecode = l2.languagecode";
			sCommandText+=" inner join domain d on d.domaincode = ad.domaincode and ad.languagepaircode = d.languagepaircode"; 
			sCommandText+=" left outer join accountdomaindedicated adde on ad.id = adde.accountdomainid";
			sCommandText+=" left outer join accountuser cu on cu.id = ad.createdby";
			sCommandText+=" left outer join accountuser uu on uu.id = ad.updatedby";
			sCommandText+=" group by id,accountno,accountname,languagepaircode,sourcelanguagecode,sourcelanguagename ,";
			sCommandText+=" targetlanguagecode,targetlanguagename,ad.domaincode,domainname,domainname2,enginecategory,overrideminserver,";
			sCommandText+=" overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,";
			sCommandText+=" maxjobrunning,billable,retranslateavailable,startdate,enddate,disabled,serverip ";
			sCommandText+=") accountdomain ";
			// "1=1" lets every optional filter below start with AND, whichever filters are
			// present.
			sCommandText+=" where 1=1 ";

			// The order of these appended placeholders must match the binding order below, because
			// each bound value takes the next index p.
			if (!IsEmpty(id)) { sCommandText+=" AND id=?"; }
			if (!IsEmpty(accountno)) { sCommandText+=" AND accountno =?"; }
			if (!IsEmpty(languagepaircode)) { sCommandText+=" AND languagepaircode =?"; }
			if (!IsEmpty(domaincode)) { sCommandText+=" AND domaincode =?"; }
			if (!IsEmpty(enginecategory)) { sCommandText+=" AND enginecategory = ?"; }
			if (!IsEmpty(overrideminserver)) { sCommandText+=" AND overrideminserver =?"; }
			if (!IsEmpty(overridemaxserver)) { sCommandText+=" AND overridemaxserver =?"; }
			if (!IsEmpty(defaultpriority)) { sCommandText+=" AND defaultpriority =?"; }
			if (!IsEmpty(changeprioritypermission)) { sCommandText+=" AND changeprioritypermission =?"; }
			if (!IsEmpty(realtimeaccesspermission)) { sCommandText+=" AND realtimeaccesspermission =?"; }
			if (!IsEmpty(maxjobrunning)) { sCommandText+=" AND maxjobrunning =? "; }
			if (!IsEmpty(billable)) { sCommandText+=" AND billable =?"; }
			if (!IsEmpty(retranslateavailable)) { sCommandText+=" AND retranslateavailable =?"; }
			if (!IsEmpty(startdate)) { sCommandText+=" AND startdate =?"; }
			if (!IsEmpty(enddate)) { sCommandText+=" AND enddate =?"; }
			if (!IsEmpty(dedicated)) { sCommandText+=" AND dedicated =?"; }
			if (!IsEmpty(disabled)) { sCommandText+=" AND disabled =?"; } 
			if (!IsEmpty(enginetype)) { sCommandText+=" AND enginetype =?"; }			
			
			// Matches against text shaped as "code-Source(abbr)-Target(abbr)", and a null
			// abbreviation becomes empty brackets "()".
			if (!IsEmpty(codelanguagepair)) { sCommandText+=" AND (concat(cast(languagepaircode as char(10)),'-',sourcelanguagename,'(',ifnull(sourceabbreviation,''),')','-',targetlanguagename,'(',ifnull(targetabbreviation,''),')') like ?)"; }
			if (!IsEmpty(codedomain)) { sCommandText+=" AND (concat(cast(domaincode as char(10)),'-',domainname) like ?)"; }
			if (!IsEmpty(translateserver)) { sCommandText+=" AND (serverip like ?)"; }
			
			if (!IsEmpty(orderBy)) { sCommandText+=" order by ?"; }

			// Paging is applied only when both indexes are given, so a single index alone returns
			// all rows.
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) { sCommandText+=" limit ?, ?"; }
			
			sCommandText=db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			// p counts placeholders from 1 and goes up once for each filter that was added to the
			// SQL above.
			int p=1;
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(accountno)) { rsStatement.setString(p++, db.getValue2(accountno)); }
			if (!IsEmpty(languagepaircode)) { rsStatement.setString(p++, db.getValue2(languagepaircode)); }
			if (!IsEmpty(domaincode)) { rsStatement.setString(p++, db.getValue2(domaincode)); }
			if (!IsEmpty(enginecategory)) { rsStatement.setString(p++, db.getValue2(enginecategory)); }
			if (!IsEmpty(overrideminserver)) { rsStatement.setString(p++, db.getValue2(overrideminserver)); }
			if (!IsEmpty(overridemaxserver)) { rsStatement.setString(p++, db.getValue2(overridemaxserver)); }
			if (!IsEmpty(defaultpriority)) { rsStatement.setString(p++, db.getValue2(defaultpriority)); }
			if (!IsEmpty(changeprioritypermission)) { 
				Boolean bChangeprioritypermission = false;
				// Only "1" or "true" in any letter case gives true, and any other text such as
				// "yes" or "0" binds false.
				if(changeprioritypermission.equals("1") || changeprioritypermission.toLowerCase().equals("true")){ bChangeprioritypermission = true; }
				rsStatement.setBoolean(p++, bChangeprioritypermission); 
			}
			if (!IsEmpty(realtimeaccesspermission)) { 
				Boolean bRealtimeaccesspermission = false;
				if(realtimeaccesspermission.equals("1") || realtimeaccesspermission.toLowerCase().equals("true")){ bRealtimeaccesspermission = true; }
				rsStatement.setBoolean(p++, bRealtimeaccesspermission); 
			}
			if (!IsEmpty(maxjobrunning)) { rsStatement.setString(p++, db.getValue2(maxjobrunning)); }
			if (!IsEmpty(billable)) {
				Boolean bBillable = false;
				if(billable.equals("1") || billable.toLowerCase().equals("true")){ bBillable = true; }
				rsStatement.setBoolean(p++, bBillable); 
			}
			if (!IsEmpty(retranslateavailable)) {
				Boolean bRetranslateavailable = false;
				if(retranslateavailable.equals("1") || retranslateavailable.toLowerCase().equals("true")){ bRetranslateavailable = true; }
				rsStatement.setBoolean(p++, bRetranslateavailable);
			}
			if (!IsEmpty(startdate)) { rsStatement.setString(p++, db.getValue2(startdate)); }
			if (!IsEmpty(enddate)) { rsStatement.setString(p++, db.getValue2(enddate)); }
			if (!IsEmpty(dedicated)) { 
				Boolean bDedicated = false;
				if(dedicated.equals("1") || dedicated.toLowerCase().equals("true")){ bDedicated = true; }
				rsStatement.setBoolean(p++, bDedicated); 
			}
			if (db.isBoolean(disabled)) { rsStatement.setBoolean(p++, db.getBoolean(disabled)); }
			if (!IsEmpty(enginetype)) { 
				Boolean bEnginetype = false;
				if(enginetype.equals("1") || enginetype.toLowerCase().equals("true")){ bEnginetype = true; }
				rsStatement.setBoolean(p++, bEnginetype); 
			}
			// The value is wrapped in % on both sides for a substring match, so "12" also matches
			// "1203-Legal".
			if (!IsEmpty(codelanguagepair)) { rsStatement.setString(p++, "%"+codelanguagepair+"%"); }
			if (!IsEmpty(codedomain)) { rsStatement.setString(p++, "%"+codedomain+"%"); }
			if (!IsEmpty(translateserver)) { rsStatement.setString(p++, "%"+translateserver+"%"); }
			
			if (!IsEmpty(orderBy)) { rsStatement.setString(p++, orderBy); }
			
			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) { 
				// MySQL reads LIMIT as an offset then a row count, so 20 and 10 return the 21st to
				// 30th rows. A non-numeric value throws NumberFormatException, which the catch
				// below passes to db.writeError.
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex)); 
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex)); 
			}
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					// Map keys are lowercased column labels, so callers look up aliases like
					// "accountname" and "serverip" in lower case.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			// Every failure, including SQL and parse errors, leaves through whatever db.writeError
			// returns.
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); } 
			if (rsStatement !=null) { rsStatement.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get all currently active, enabled account domains
	 */
	public ArrayList<HashMap<String, Object>> getAllAccountDomains() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// Returns the job limit and identifying codes of each account domain that is running
			// now.
			sCommandText+=" SELECT maxjobrunning,accountno,languagepaircode,domaincode FROM accountdomain a ";
			// A row is active when both dates are null or now falls between them. A row with only
			// one date set is left out, because BETWEEN with a null bound is not true. Disabled
			// rows are always left out.
			sCommandText+=" where ((startdate is null and enddate is null) or (now() between startdate and enddate)) and disabled=0 ";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get list of accounts with status code 1
	 */
	public ArrayList<HashMap<String, Object>> getAllAccounts() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			sCommandText+=" SELECT * FROM account a ";
			// Only accounts with status code 1 are returned, with every account column.
			sCommandText+=" where accountstatuscode=1 ";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get account numbers and names
	 */
	public ArrayList<HashMap<String, Object>> getAccount() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {	
			// DISTINCT with ORDER BY gives one row for each account number and name pair, sorted
			// by account number.
			sCommandText=" select distinct accountno, shortname accountname ";
			sCommandText+=" FROM account order by accountno asc";

			Statement oStatement = oConn.createStatement();			
			oResultSet = oStatement.executeQuery(sCommandText);			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); }
		}
		return alData;		
	}
	
	
	/**
	 * Get all enabled domains
	 */
	public ArrayList<HashMap<String, Object>> getDomain() throws Exception{
		// "0" limits the result to enabled domains.
		return getDomain("0");
	}
	
	
	public ArrayList<HashMap<String, Object>> getDomain(String disabled) throws Exception{
		// Empty code and name add no filter, so only the disabled flag narrows the list.
		return getDomainInfo("","",disabled);
	}
	
	
	/**
	 * Get domain info, filtered by code, name and disabled flag
	 */
	public ArrayList<HashMap<String, Object>> getDomainInfo(String domainCode, String domainName, String disabled) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);		
		
		try {
			sCommandText+=" select distinct domaincode, domainname, domainname2, sourcelanguagevariant, targetlanguagevariant ";
			// "1=1" lets each optional filter below start with "and".
			sCommandText+=" from domain where 1=1 "; 	
			
			if (!IsEmpty(domainCode)){ sCommandText+=" and domaincode=?"; }
			if (!IsEmpty(domainName)){ sCommandText+=" and domainname like ?"; }
			// The disabled filter is added only when db.isBoolean accepts the value, and the bind
			// at the same condition keeps the placeholder count in step.
			if (db.isBoolean(disabled)){ sCommandText+=" and disabled=? "; }
			
			sCommandText+=" order by domaincode asc";
			
			sCommandText=db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			int p=1;
			if (!IsEmpty(domainCode)) { rsStatement.setString(p++, db.getValue2(domainCode)); }
			// Domain names match as substrings, so "Leg" finds "Legal".
			if (!IsEmpty(domainName)) { rsStatement.setString(p++, "%"+domainName+"%"); }
			if (db.isBoolean(disabled)) { rsStatement.setBoolean(p++, db.getBoolean(disabled)); }			
			
			oResultSet = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(oResultSet.next()){
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for(int i=1;i<= columns; ++i){
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			//Close everything
			if (oResultSet != null){ oResultSet.close(); }
			if (oConn !=null) { oConn.close(); } 
			if (rsStatement !=null) { rsStatement.close(); }
		}
		return alData;
	}
	
	
	/**
	 * Get domain list by account number, with enabled account domains only
	 */
	public ArrayList<HashMap<String, Object>> getDomainsByAccountNo(String accountNo,String enginecategory,String enginetype) throws Exception {
		// The fourth argument is always "0" in this overload.
		return getDomainsByAccountNo(accountNo,enginecategory,enginetype,"0");
	}
}
