package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Reads and writes the project table and its lookups. Each method opens and closes its own
 * connection.
 */
public class Project4
{
	enum DataType { Char, Date, Int, Bit, None };
	
    private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";	        
	private DB db = null;
	ServletContext _application = null;
	private Registry oReg = null;	

		
	public Project4() throws Exception
	{	
		db = new DB(lookupKey1, lookupKey2);
		oReg = new Registry();	
	}
	
	/**
	 * Security and Config2 are built from _application, which stays null when the no-argument
	 * constructor is used.
	 */
	public Project4(ServletContext application) throws Exception
	{	
		_application = application;
		db = new DB(lookupKey1, lookupKey2, application);
		oReg = new Registry(application);	
	}	
	
	/**
	 * An object counts as empty when it is null or its toString() is blank after trimming. This
	 * means non-string values are judged by their text.
	 */
	public boolean IsEmpty(Object object) {
		if ((object == null)) {
			return true;
		} else if (object.toString().trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}	
	
	public ArrayList<HashMap<String, Object>> getProjects(String accountNo, String projectNo, String projectTypeCode, String projectStatusCode) throws Exception 
	{	
		return getProjects(accountNo, projectNo, projectTypeCode, projectStatusCode, null);
	}	
	
	public ArrayList<HashMap<String, Object>> getProjects(String accountNo, String projectNo, String projectTypeCode, String projectStatusCode, String parentFolder) throws Exception 
	{	
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {			
			
			sCommandText += " select p.* ";

			sCommandText += " , u1.username usercreate, u2.username userupdate ";
			
			sCommandText += " from project p ";
			
			sCommandText += " left outer join accountuser u1 on u1.id=p.createdby ";
			
			sCommandText += " left outer join accountuser u2 on u2.id=p.updatedby ";
			
			// The always-true condition lets every optional filter be appended with a leading
			// "and".
			sCommandText += " where 1=1 ";
			
			if (!IsEmpty(accountNo)) {
				sCommandText += " and p.accountno=?";
			}

			if (!IsEmpty(projectNo)) {
				sCommandText += " and p.projectno=?";
			}

			if (!IsEmpty(projectTypeCode)) {
				sCommandText += " and p.projecttypecode=?";
			}

			if (!IsEmpty(projectStatusCode)) {
				sCommandText += " and p.projectstatuscode=?";
			}	

			// A null parentFolder adds no folder filter. An empty or blank one limits the rows to
			// top-level projects, where parentfolder is null or ''. Any other value must match
			// exactly.
			if (parentFolder != null) {
				if (!IsEmpty(parentFolder)) {
					sCommandText += " and p.parentfolder=?";
				} else {
					sCommandText += " and (p.parentfolder is null or p.parentfolder='') ";					
				}
	
			}			
			
			// Grouping by project number keeps one row per project even when joins return several.
			sCommandText += " group by p.projectno";
			
			sCommandText += " order by p.projectno asc";			
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);
			int p = 1;
			
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo));	}
			if (!IsEmpty(projectNo)) { rsStatement.setString(p++, db.getValue2(projectNo));	}
			if (!IsEmpty(projectTypeCode)) { rsStatement.setString(p++, db.getValue2(projectTypeCode));	}
			if (!IsEmpty(projectStatusCode)) { rsStatement.setString(p++, db.getValue2(projectStatusCode));	}
			// Only a non-blank parentFolder binds a value, because the top-level branch above adds
			// no placeholder. The binds must follow the same order as the appended conditions.
			if (parentFolder != null) {
				if (!IsEmpty(parentFolder)) { rsStatement.setString(p++, db.getValue2(parentFolder));}				
			}

			rst = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();	
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Rows are keyed by column label. If two columns share a label, the later one
					// overwrites the earlier in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}			
				alData.add(oRow);
			}
			
			return alData;			

		} catch (Exception e) {

			// Every failure goes through db.writeError, and whatever exception it returns is
			// rethrown.
			Exception e1 = db.writeError(e);
			throw e1;			
			
		} finally {

			// Close in reverse order of opening: result set, statement, connection.
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();			
			if (con != null) con.close();	

		}		

	}

	public ArrayList<HashMap<String, Object>> getProjectsSummary(String accountNo, String projectTypeCode, String projectStatusCode) throws Exception 
	{	
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {			
			
			sCommandText += " select pt.projecttypecode, pt.projecttypename, p.accountno, p.projectno, p.foldername, p.createddate, p.updateddate ";	
			
			// lastaccessed is the newest access time for the project's account and number. It is
			// null when no summary rows exist.
			sCommandText += " , (select max(lastaccessed) from accountenginesummary where accountno=p.accountno and projectno=p.projectno) lastaccessed ";
			
			sCommandText += " from projecttype pt ";	
			
			sCommandText += " inner join project p on p.projecttypecode=pt.projecttypecode ";	
			
			sCommandText += " where 1=1 ";	
			
			// These filters test only for null or "". A whitespace-only value still adds a
			// condition, unlike IsEmpty.
			if (accountNo != null && !accountNo.equals("")) {
				sCommandText += " and p.accountno=? ";
			}
			
			if (projectTypeCode != null && !projectTypeCode.equals("")) {
				sCommandText += " and p.projecttypecode=? ";
			}			
			
			if (projectStatusCode != null && !projectStatusCode.equals("")) {
				sCommandText += " and p.projectstatuscode=?  ";
			}			

			// Within each project type, the most recently used projects come first.
			sCommandText += " order by pt.projecttypecode, lastaccessed desc ";			
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);
			int p = 1;
			
			if (accountNo != null && !accountNo.equals("") ) { rsStatement.setString(p++, db.getValue2(accountNo));	}	
			if (projectTypeCode != null && !projectTypeCode.equals("") ) { rsStatement.setString(p++, db.getValue2(projectTypeCode));	}
			if (projectStatusCode != null && !projectStatusCode.equals("") ) { rsStatement.setString(p++, db.getValue2(projectStatusCode));	}			
			
			
			rst = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();	
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
			return alData;			

		} catch (Exception e) {

			Exception e1 = db.writeError(e);
			throw e1;			
			
		} finally {

			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();			
			if (con != null) con.close();	

		}		

	}
	
	public ArrayList<HashMap<String, Object>> getProjectSummary(String projectTypeCode, String accountNo, String projectStatusCode, String parentFolder) throws Exception 
	{	
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		con = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		
		try {			
			
			sCommandText += " select p.*, ps.projectstatusname ";
            
            
            // projectTypeCode must not be null, because it is compared here before the IsEmpty
            // check below. Type "5" adds summed engine totals and the latest access time.
            if (projectTypeCode.equals("5")) {
                sCommandText += " , sum(totalwordsday) totalwordsday, sum(totalwordsmonth) totalwordsmonth, sum(totalwordsyear) totalwordsyear, sum(totalwordsall) totalwordsall ";
                sCommandText += " , sum(totaljobsday) totaljobsday, sum(totaljobsmonth) totaljobsmonth, sum(totaljobsyear) totaljobsyear, sum(totaljobsall) totaljobsall ";
                sCommandText += " , max(es.lastaccessed) lastaccessed ";
            }

            // childcount is the number of projects whose parentfolder is this project's number. A
            // project with no children gets 0.
            sCommandText += " , (select count(projectno) from project where parentfolder=p.projectno) childcount ";

			sCommandText += " , u1.username usercreate, u2.username userupdate ";
			
			sCommandText += " from project p ";
            
            sCommandText += " inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";
            
            // This join can give one project several accountenginesummary rows. The group by below
            // folds them back into one row, so the sums add up per project.
            if (projectTypeCode.equals("5")) {
                sCommandText += " left outer join accountenginesummary es on p.projectno=es.projectno ";
            }
            
			sCommandText += " left outer join accountuser u1 on u1.id=p.createdby ";
			
			sCommandText += " left outer join accountuser u2 on u2.id=p.updatedby ";			
			
			sCommandText += " where 1=1 ";			
			
			if (!IsEmpty(projectTypeCode)) {
				sCommandText += " and p.projecttypecode=? ";
			}	

			if (!IsEmpty(accountNo)) {
				sCommandText += " and p.accountno=? ";
			}	

			if (!IsEmpty(projectStatusCode)) {
				sCommandText += " and p.projectstatuscode=? ";
			}	
			
			// Unlike getProjects, a null or blank parentFolder here always limits the rows to
			// top-level projects. There is no way to skip the folder filter.
			if (!IsEmpty(parentFolder)) {
				sCommandText += " and p.parentfolder=? ";
			} else {
				sCommandText += " and (p.parentfolder is null or p.parentfolder='') ";
			}
			
            sCommandText += " group by p.projectno ";
            
			sCommandText += " order by p.projectno asc ";			
			
			sCommandText = db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);
			int p = 1;
			
			if (!IsEmpty(projectTypeCode)) { rsStatement.setString(p++, db.getValue2(projectTypeCode));	}				
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo));	}				
			if (!IsEmpty(projectStatusCode)) { rsStatement.setString(p++, db.getValue2(projectStatusCode));	}
			if (!IsEmpty(parentFolder)) { rsStatement.setString(p++, db.getValue2(parentFolder));	}

			rst = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();	
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
			return alData;			

		} catch (Exception e) {

			Exception e1 = db.writeError(e);
			throw e1;			
			
		} finally {

			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();			
			if (con != null) con.close();	

		}		

	}	
	
	// Project	

	public String getNextProject()throws Exception{		
		String nextCode = "";
		try{
			Config2 _config = new Config2(_application);
			int iNextCode = _config.getNextCode("project","projectno", "");
			int iNextValue = 0;
			iNextValue = _config.getCountersConfig("projectno");
			
			// The new number is the larger of the value from the project table and the stored
			// counter. For example, 105 and 110 give 110, which is then written back as the
			// counter.
			if  (iNextCode > iNextValue){
				nextCode = String.valueOf(iNextCode);
			}else{
				nextCode = String.valueOf(iNextValue);
			}
			
			if (!nextCode.equals("")) {
				_config.updateCounterConfig(nextCode, "projectno");
			}			
			
			return nextCode;
			
		}catch(SQLException e){
			throw e;
		}
		
	}	
	
	public String insertProject(String projectTypeCode, String accountNo, String domainCode, String folderName,String parentFolder,String projectStatusCode,String description, String clientRef, String clientMeta, HashMap<String,String> other, String accountUserId) throws Exception	{
		Class.forName(db.driver).newInstance();
		
		Connection con = null ; 
		PreparedStatement rsStatement = null;		
		String sql = "";
		String projectNo = "";
		
		if (domainCode == null) {
			domainCode = "";
		}

		try{	
			// parentFolder must not be null. A blank value means no parent, and then the
			// permission check is skipped.
			if (parentFolder.trim().length() > 0) {
				Security secure = new Security(_application);
				boolean permission = secure.checkProjectPermission(parentFolder, accountNo);
				if (!permission) throw new Exception("insertProject: Invalid parent folder.");
			}

			con = DriverManager.getConnection(db.connectionString);
			
			// The counter is advanced before the insert runs. If the insert fails, that number
			// stays unused.
			projectNo = getNextProject();
			
			sql = "insert into project (projectno, accountno, domaincode, foldername, parentfolder, projectstatuscode, projecttypecode, description, clientref, clientmeta, createddate, createdby, updateddate, updatedby) ";
			sql +=" values (?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";			
			sql = db.prepareQuery(sql);	
			rsStatement = con.prepareStatement(sql);			
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(projectNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.setString(p++, db.getValue4(folderName));
			rsStatement.setString(p++, db.getValue2(parentFolder));
			// An empty status or type code is stored as SQL NULL. Any other value must parse as an
			// int; otherwise NumberFormatException is passed through writeError.
			if (projectStatusCode.equals("")) rsStatement.setNull(p++, Types.INTEGER); else rsStatement.setInt(p++, Integer.parseInt(projectStatusCode));
			if (projectTypeCode.equals("")) rsStatement.setNull(p++, Types.INTEGER); else rsStatement.setInt(p++, Integer.parseInt(projectTypeCode));
			rsStatement.setString(p++, db.getValue2(description));
			rsStatement.setString(p++, db.getValue2(clientRef));
			rsStatement.setString(p++, db.getValue2(clientMeta));
			// The same user is recorded as both creator and last updater.
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.executeUpdate();				
			
		} catch (Exception e) {
			
			Exception e1 = db.writeError(e);
			throw e1;				
			
		} finally {
			
			if (rsStatement != null) rsStatement.close();	
			if (con != null) con.close();	
			
		}
		
		return projectNo;
		
	}

	public void updateProject(String projectNo, String projectTypeCode, String folderName,String parentFolder,String projectStatusCode,String description, String clientRefId, String clientMeta, HashMap<String,String> other, String accountUserId, String accountNo) throws Exception	{
		Class.forName(db.driver).newInstance();
		
		// A null description is stored as an empty string, not NULL.
		if (description == null) {
			description = "";
		}
		
		Connection con = null ; 
		PreparedStatement rsStatement = null;		
		String sql = "";
		
		try{	
			Security secure = new Security(_application);
			
			// The caller's account must own the target parent folder as well as the project being
			// changed. A blank parentFolder skips only the first check.
			if (parentFolder.trim().length()>0 && !secure.checkProjectPermission(parentFolder, accountNo)) {
				throw new Exception("updateProject: Invalid parent folder.");
			}
			
			boolean permi = secure.checkProjectPermission(projectNo, accountNo);
			if (!permi) {
				throw new Exception("updateProject: Invalid permission. (projectNo=" + projectNo + ", accountNo=" + accountNo + ")");
			}
			
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "update project set foldername=?, parentfolder=?";
			
			// projectstatuscode is changed only when a code is given. An empty code keeps the
			// stored status, and the placeholder count depends on this choice.
			if (!projectStatusCode.equals("")) {
				sql += ", projectstatuscode=?";
			}
			
			sql += ", description=?,clientref=?, clientmeta=?, updateddate=now(),updatedby=? where projectno=?";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(folderName));
			// An empty parentFolder is stored as SQL NULL, which makes the project top-level
			// again.
			rsStatement.setString(p++, parentFolder.equals("") ? null : parentFolder);
			
			// This bind must stay under the same condition as the SQL above, or every later
			// parameter shifts by one.
			if (!projectStatusCode.equals("")) {
				rsStatement.setString(p++, projectStatusCode.equals("") ? null : projectStatusCode);
			}			
			
			rsStatement.setString(p++, description);
			rsStatement.setString(p++, db.getValue2(clientRefId));
			rsStatement.setString(p++, db.getValue2(clientMeta));
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(projectNo));
			rsStatement.executeUpdate();			
			
		} catch (Exception e) {
			
			Exception e1 = db.writeError(e);
			throw e1;				
			
		} finally {
			
			if (rsStatement != null) rsStatement.close();		
			if (con != null) con.close();	
			
		}
		
	}

	public void deleteProject(String projectNo, String accountUserId, String accountNo) throws Exception	{
		Class.forName(db.driver).newInstance();
		
		Connection con = null ; 
		PreparedStatement rsStatement = null;		
		String sql = "";
		
		try{
            Security secure = new Security(_application);
            // Only a project that checkProjectPermission accepts for this account can be marked
            // deleted.
            boolean permi = secure.checkProjectPermission(projectNo, accountNo);
            if (!permi) {
            	throw new Exception("deleteProject: Invalid permission. (projectNo=" + projectNo + ", accountNo=" + accountNo + ")");
            }            
            
			con = DriverManager.getConnection(db.connectionString);
			
			// soft delete: mark the project with status 2
			sql = "update project set projectstatuscode=2 ,updateddate=now(),updatedby=? where projectno=?";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountUserId));
			rsStatement.setString(p++, db.getValue2(projectNo));
			
			rsStatement.executeUpdate();			
			
		} catch (Exception e) {
			
			Exception e1 = db.writeError(e);
			throw e1;				
			
		} finally {
			
			if (rsStatement != null) rsStatement.close();	
			if (con != null) con.close();	
			
		}
		
	}	
	
	public ArrayList<HashMap<String, Object>> getProjectStatus(String code, String name) throws Exception 
	{	
		Class.forName(db.driver).newInstance();
		
		Connection con = null ; 
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String sql = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try{
		
			con = DriverManager.getConnection(db.connectionString);
			sql="select * from projectstatus where 1=1 ";
			
			if (code!=null && !code.equals("")){
				sql+=" and projectstatuscode=? ";
			}
			if (name!=null && !name.equals("")){
				sql+=" and projectstatusname=? ";
			}
		  
			
			 sql=db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (code!=null && !code.equals("")) { rsStatement.setString(p++, db.getValue2(code));	}
			if (name!=null && !name.equals("")) { rsStatement.setString(p++, db.getValue2(name));	}
			rst = rsStatement.executeQuery();			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();	
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}			
				alData.add(oRow);
			}
			
			return alData;			
			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;			
		} finally {			
			if (rst!=null) rst.close();
			
			if (rsStatement!=null) rsStatement.close();
			
			if (con!=null) con.close();	
			
		}		
		
	}	

}
