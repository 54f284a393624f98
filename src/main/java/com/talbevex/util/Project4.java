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
import LSBilling.LSBilling_2;
import java.util.concurrent.atomic.AtomicReference;
import java.sql.Statement;
import java.security.InvalidParameterException;
import java.util.regex.Pattern;
import java.util.Iterator;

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


/**
 * Every query method here opens its own connection from the db settings and closes it before
 * returning, so no connection is shared between calls.
 */

	// 查询项目翻译状态
	public ArrayList<HashMap<String, Object>> getTranslationProjectStatus(String code, String name)
			throws Exception {
		// Loads the driver class named in db before DriverManager is asked for a connection.
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			// The "1=1" lets each optional filter be appended as " and ..." whether or not an
			// earlier filter was added. A null or empty code or name adds no filter.
			String sql = "select * from translationprojectstatus where 1=1 ";
			if ((code != null) && (!code.equals("")))
				sql = sql + " and translationprojectstatuscode=? ";
			if ((name != null) && (!name.equals("")))
				sql = sql + " and translationprojectstatusname=? ";

			sql = this.db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			// Parameters are bound in the same order their placeholders were appended, with i
			// counting from 1. Adding a filter means adding it at the same position in both
			// places.
			int i = 1;

			if ((code != null) && (!code.equals("")))
				rsStatement.setString(i++, this.db.getValue2(code));
			if ((name != null) && (!name.equals(""))) {
				rsStatement.setString(i++, this.db.getValue2(name));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					// Keys are column labels, so SQL aliases become the map keys. If two columns
					// share a label, the later one replaces the earlier one in the row.
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			// Returns an empty list, not null, when no rows match.
			return alData;
		} catch (Exception e) {
			// The exception is passed to writeError, and whatever it returns is thrown. The
			// finally block still closes the result set, statement and connection, in that order.
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎状态列表
	public ArrayList<HashMap<String, Object>> getCustomEngineProjectStatus(String code, String name)
			throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "select * from customengineprojectstatus where 1=1 ";
			if ((code != null) && (!code.equals("")))
				sql = sql + " and customengineprojectstatuscode=? ";
			if ((name != null) && (!name.equals(""))) {
				sql = sql + " and customengineprojectstatusname=? ";
			}
			sql = this.db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int i = 1;

			if ((code != null) && (!code.equals("")))
				rsStatement.setString(i++, this.db.getValue2(code));
			if ((name != null) && (!name.equals(""))) {
				rsStatement.setString(i++, this.db.getValue2(name));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎使用情况
	public ArrayList<HashMap<String, Object>> getCustomEngineSummary(
			String accountNo, String disabled) throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "select u.*, a.shortname accountname ";

			sql = sql + " , cu.username createdbyname, uu.username updatedbyname ";
			
			sql = sql + " from usepackage u ";
			
			sql = sql + " inner join account a on a.accountno=u.accountno ";
			
			sql = sql + " left outer join accountuser cu on cu.id = u.createdby ";
			
			sql = sql + " left outer join accountuser uu on uu.id = u.updatedby ";
			
			sql = sql + " where enginesstartbalance is not null ";
			
			// The account number is always bound. Only the disabled filter is optional.
			sql = sql + " and u.accountno=? ";
			if (!IsEmpty(disabled)) {
				sql = sql + " and u.disabled=? ";
			}
			sql = sql + " order by a.accountno, u.enginestartdate";
			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int i = 1;
			rsStatement.setString(i++,  this.db.getValue2(accountNo));		
		
			if (!IsEmpty(disabled)) {
				// The disabled text is converted by getValue3 and bound as a boolean, unlike the
				// string filters.
				rsStatement.setBoolean(i++, this.db.getValue3(disabled));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}
	
	// 查询所有的TopLeveDomain
	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id,
			String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainName) throws Exception {
		// Defaults the version to "3". It contains no "4", so the tempflag filter is not applied.
		return getTopLevelDomain(id, accountNo, sourceLanguage, targetLanguage,
				topLevelDomainName, "3");
	}

	// 查询所有的TopLeveDomain
	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id,
			String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String LSEActiveVersion)
			throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "SELECT * FROM topleveldomain ";

			// "id=id" serves as the anchor for the appended " and ..." filters. In SQL it is not
			// true for rows whose id is null, so those rows are never returned.
			sql = sql + " where id=id";

			if (!IsEmpty(accountNo))
				sql = sql + " and accountno=? ";
			if (!IsEmpty(id))
				sql = sql + " and id=? ";
			if (!IsEmpty(sourceLanguage))
				sql = sql + " and sourcelanguage=? ";
			if (!IsEmpty(targetLanguage))
				sql = sql + " and targetlanguage=? ";
			if (!IsEmpty(topLevelDomainName)) {
				sql = sql + " and topleveldomainname=? ";
			}

			// LSEActiveVersion must not be null. Any value containing "4" limits results to rows
			// with tempflag=0, while "3" leaves them unfiltered.
			if (LSEActiveVersion.contains("4"))
				sql = sql + " and tempflag=0 ";
			// prepareQuery runs after every clause has been appended, so it sees the final SQL
			// text.
			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int i = 1;
			if (!IsEmpty(accountNo))
				rsStatement.setString(i++, this.db.getValue2(accountNo));
			if (!IsEmpty(id))
				rsStatement.setString(i++, this.db.getValue2(id));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(i++, this.db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(i++, this.db.getValue2(targetLanguage));
			if (!IsEmpty(topLevelDomainName))
				rsStatement.setString(i++,
						this.db.getValue2(topLevelDomainName));
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage) throws Exception {
		// Empty versionStatus, orderBy and excludeAccountNo leave those options unused. The
		// version defaults to "3".
		return getCustomEnginesTotal(topLevelDomainId, accountNo,
				sourceLanguage, targetLanguage, "", "", "", "3");
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String LSEActiveVersion)
			throws Exception {
		return getCustomEnginesTotal(topLevelDomainId, accountNo,
				sourceLanguage, targetLanguage, "", "", "", LSEActiveVersion);
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String versionStatus,
			String orderBy, String excludeAccountNo) throws Exception {
		// The count is the size of the full result, fetched with null startIndex and limit so that
		// no paging is applied. A null or empty list gives 0.
		ArrayList<HashMap<String, Object>> list = getCustomEngines(
				topLevelDomainId, accountNo, sourceLanguage, targetLanguage,
				versionStatus, orderBy, excludeAccountNo, null, null, "3");

		if ((list != null) && (list.size() > 0))
			return list.size();

		return 0;
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String versionStatus,
			String orderBy, String excludeAccountNo, String LSEActiveVersion)
			throws Exception {
		ArrayList<HashMap<String, Object>> list = getCustomEngines(
				topLevelDomainId, accountNo, sourceLanguage, targetLanguage,
				versionStatus, orderBy, excludeAccountNo, null, null,
				LSEActiveVersion);

		if ((list != null) && (list.size() > 0))
			return list.size();

		return 0;
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage) throws Exception {
		// The shorter overloads pass empty strings for versionStatus, orderBy and
		// excludeAccountNo, and null for paging unless startIndex and limit are given.
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", null, null, "3");
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", null, null, LSEActiveVersion);
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String startIndex, String limit)
			throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", startIndex, limit, "3");
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String startIndex, String limit,
			String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", startIndex, limit, LSEActiveVersion);
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String versionStatus, String orderBy,
			String excludeAccountNo, String startIndex, String limit)
			throws Exception {
		// Same as the full overload, with the version fixed at "3".
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, versionStatus, orderBy, excludeAccountNo,
				startIndex, limit, "3");
	}

	
	
	 /***********************************Custom Engines****************************************/
   /**
	* get  details about Custom Engines of a given domain system name, in a source language and
	* a target language.
	* 
	* @param topLevelDomainId
	* -          an unique identifier of the engine
	* @param accountNo
	* -          one account number. if provided, this functions returns the engines
	*            belonging to this account exclusively
	* @param sourceLanguage
	* -          source language
	* @param targetLanguage
	* -          target language
	* @return meta-data of one or collection of custom engines
	* @throws Exception
	*/
	 public ArrayList <HashMap<String,Object>> getCustomEngines(String topLevelDomainId,
	            String accountNo,  String sourceLanguage, String targetLanguage, String versionStatus, 
	            String orderBy, String excludeAccountNo, String startIndex, String limit, String LSEActiveVersion)
	   throws Exception
	 {   
		 
	    // The driver class is loaded by name before DriverManager is asked for a connection.
	    Class.forName(db.driver ).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
	    PreparedStatement rsStatement = null;
	    ArrayList <HashMap<String,Object>> alData = new ArrayList <HashMap<String,Object>>();
	    String sql = "";
		    
		try
		{
			con = DriverManager.getConnection(db.connectionString);
		    sql = 
		    	"SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
		    sql = sql + ", td.accountno, a.shortname accountname ";
		    sql = sql + ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
		    sql = sql + ", d.sourcelanguagevariant ";
		    sql = sql + ", d.targetlanguagevariant ";
		    sql = sql + ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
		    sql = sql + ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
		    sql = sql + ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
		    sql = sql + ", sd.updateddate trainingstatusdate ";
		    sql = sql + ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
		    sql = sql + ", sdl.versionno liveversion, sdl.bleu ";
		    sql = sql + ", sdl.releasedate  ";
		    sql = sql + ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
		    sql = sql + ", u1.username usercreate, u2.username userupdate  ";
		    // LSEActiveVersion must be non-null because contains is called on it. A value
		    // containing "4" adds the tempflag filters and the customization columns.
		    if (LSEActiveVersion.contains("4")) {
		    	sql = sql + ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
		    	sql = sql + ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
		    }
		    else
				sql = sql + ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
		    sql = sql + "FROM topleveldomain td ";
			sql = sql + "left outer join account a on a.accountno=td.accountno ";
		    sql = sql + "left outer join domain d on d.topleveldomainid=td.id ";
		    // The tempflag test sits in the join condition, so it filters domains without dropping
		    // an engine that has none.
		    if (LSEActiveVersion.contains("4")) {
			    sql = sql + "and d.tempflag=0 ";
		    }
		    sql = sql + "left outer join project p on p.domaincode=d.domaincode ";
		    // The training version is the highest version number of the domain whose status code
		    // is not 8.
		    sql = sql + "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
		    // The live version is joined only when it matches the domain's current version, has
		    // status code 7, and the engine's account has an accountdomain row for the domain.
		    // Otherwise its columns come back null.
		    sql = sql + "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
		    sql = sql + "(select count(id) ";
		    sql = sql + "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
		    sql = sql + "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
		    sql = sql + "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
		    sql = sql + "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
		    sql = sql + "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
		    sql = sql + "left outer join accountuser u1 on u1.id=td.createdby ";
		    sql = sql + "left outer join accountuser u2 on u2.id=td.updatedby ";
		    sql = sql + "where 1=1 ";
		    
			if (!this.IsEmpty(accountNo)) {
				sql = sql + " and td.accountno=? ";
			}
			if (!this.IsEmpty(topLevelDomainId)) {
				sql = sql + " and td.id=?";
			}
			if (!this.IsEmpty(sourceLanguage)) {
				sql = sql + " and td.sourcelanguage=?";
			}
			if (!this.IsEmpty(targetLanguage)) {
				sql = sql + " and td.targetlanguage=?";
			}
		    if (LSEActiveVersion.contains("4")) {
		    	sql = sql + " and td.tempflag=0 ";
		    }
			// A value with a comma becomes an IN list with one placeholder per non-blank element,
			// so "7,,8" yields "in (?, ?)". Without a comma it is a single equality. The binding
			// block below must apply the same rule.
			if (!this.IsEmpty(versionStatus)) {
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx != null) {
					if (statusx.length > 1) {
						int x = 0;
						sql = sql + " and sd.subdomainversionstatuscode in (";
						for (int i=0;i<statusx.length;i++) {
							if (statusx[i].trim().length()>0) {
								if (x>0) {
									sql = sql + ", ";
								}
								sql = sql + "?";
								x++;							
							}
						}
						sql = sql + ")";
					}
					else
						sql = sql + " and sd.subdomainversionstatuscode=? ";
				}	
	    	}
			// Excluded accounts follow the same split rule as versionStatus: a comma gives a NOT
			// IN list, otherwise a single inequality.
			if (!this.IsEmpty(excludeAccountNo)) {
	    		excludeAccountNo = excludeAccountNo.trim();
	    		String[] exaccounts = excludeAccountNo.split(",");
	    		if (exaccounts != null) {
	    			if (exaccounts.length > 1) {
	    				int x = 0;
	    				sql = sql + " and td.accountno not in (";
	    				for (int i=0;i<exaccounts.length;i++) {
	    					if (exaccounts[i].trim().length()>0) {
	    						if (x>0) {
	    							sql = sql + ", ";
	    						}
	    						sql = sql + "?";
	    						x++;							
	    					}
	    				}
	    				sql = sql + ")";
	    			}
	    			else
	    				sql = sql + " and td.accountno<> ? ";
	    		}
		    }
			// order by is spliced into the SQL text, so only plain column lists are accepted
			if (!this.IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,`\\s]+")) {
	            sql = sql + " order by " + orderBy;
	        } else {
	        	sql = sql + " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
	        }
			
			// Paging is applied only when both values are given. They bind as offset then row
			// count.
			if (!this.IsEmpty(startIndex) && !this.IsEmpty(limit)) {
	    		sql = sql + " limit ?, ? ";	
	    	}
	    	
	        // The query text passes through prepareQuery before it is prepared, so the statement
	        // runs what that call returns.
	        sql = db.prepareQuery(sql);
		    rsStatement = con.prepareStatement(sql);
		    
		    // Placeholders are bound in the same order the conditions were appended above:
		    // account, engine id, source, target, status codes, excluded accounts, then offset and
		    // count. Any change to one block must be mirrored in the other or values land on the
		    // wrong parameter.
		    int p = 1;
			if (!this.IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!this.IsEmpty(topLevelDomainId)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}
			if (!this.IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!this.IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			if (!this.IsEmpty(versionStatus)) {
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx != null) {
					if (statusx.length > 1) {
						for (int i=0;i<statusx.length;i++) {
							if (statusx[i].trim().length()>0) {
								rsStatement.setString(p++, db.getValue2(statusx[i]));
							}
						}
					}
					else
						rsStatement.setString(p++, db.getValue2(versionStatus));
				}
			}
			if (!this.IsEmpty(excludeAccountNo)) {
	    		excludeAccountNo = excludeAccountNo.trim();
	    		String[] exaccounts = excludeAccountNo.split(",");
	    		if (exaccounts != null) {
	    			if (exaccounts.length > 1) {
	    				for (int i=0;i<exaccounts.length;i++) {
	    					if (exaccounts[i].trim().length()>0) {
	    						rsStatement.setString(p++, db.getValue2(exaccounts[i]));
	    					}
	    				}
	    			}
	    			else
	    				rsStatement.setString(p++, db.getValue2(excludeAccountNo));
	    		}
	    	}
	    	if (!this.IsEmpty(startIndex) && !this.IsEmpty(limit)) {
	    		// Non-numeric paging values make parseInt throw, and that exception goes through
	    		// writeError like any query failure.
	    		rsStatement.setInt(p++, Integer.parseInt(startIndex));
	    		rsStatement.setInt(p++, Integer.parseInt(limit));	
	    	}
		    rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData(); 
			int columns = oMeta.getColumnCount();
			
			// Each row becomes a map keyed by column label, so the SQL aliases are the keys
			// callers read. A repeated label would keep only the last column.
			while(rst.next()) { 
				HashMap<String,Object> oRow = new HashMap<String,Object>(); 
				for( int i=1; i<=columns; ++i ) { 
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) ); 
				} 
				alData.add(oRow); 
			}	
	        return alData;
		}
		catch (Exception e)
		{
			// Failures are rethrown as the exception returned by writeError, not the original one.
			Exception e1 = db.writeError(e);
	    	throw e1; 
		}
	    finally
		{
	    	// Resources close in reverse order of opening, and each is closed only if it was
	    	// created.
	    	if (rst != null) rst.close();
	    	if (rsStatement != null) rsStatement.close();
	    	if (con != null) con.close();
	    }
	 }
	 
	 /**
	  * The total is the size of the full unpaged dashboard result, since startIndex and limit are
	  * passed as null. An empty or null list gives 0.
	  */
	 public int getCustomEnginesDashboardTotal(String topLevelDomainId,
	            String accounts,  String sources, String targets, String versionStatus, 
	            String orderBy  , String exAccounts)
	   throws Exception
	   {
		   
		   ArrayList<HashMap<String,Object>> list = this.getCustomEnginesDashboard(topLevelDomainId,
		           accounts, sources, targets, versionStatus,  orderBy, exAccounts, null, null);
		   if (list != null && list.size()>0 ) {
	    		return list.size();
	       }
		   return 0;
	  		
	   }
	 
	 
	 public int getCustomEnginesDashboardTotal(String topLevelDomainId,
	            String accounts,  String sources, String targets, String versionStatus, 
	            String orderBy  , String exAccounts, String LSEActiveVersion)
	   throws Exception
	   {
		   
		   ArrayList<HashMap<String,Object>> list = this.getCustomEnginesDashboard(topLevelDomainId,
		           accounts, sources, targets, versionStatus,  orderBy, exAccounts, null, null, LSEActiveVersion);
		   if (list != null && list.size()>0 ) {
	    		return list.size();
	       }
		   return 0;
	  		
	   }
	 
	 
	 public ArrayList<HashMap<String,Object>> getCustomEnginesDashboard(String topLevelDomainId,
		        String accountNo,  String sourceLanguage, String targetLanguage, String versionStatus,
		        String orderBy, String accounts, String startIndex, String limit)
		   throws Exception
	{   
		   return getCustomEnginesDashboard(topLevelDomainId, accountNo,  sourceLanguage, targetLanguage, versionStatus, orderBy, accounts, startIndex, limit, "3");
	}
	 
	 

/**
 * Project utility functions.
 */
	/**
	 * Every method reads the driver and connection string from this, so it must be set before any
	 * call.
	 */


	/**
	 * Retrieves the list of custom engines for the dashboard
	 * @param accountNo String - the account number this operation is being performed for
	 * @param orderBy String - an optional comma separated list of database columns by which the results can be ordered
	 * @param excludeAccountNo String - an optional comma separated list of accounts to be excluded from the results
	 * @param startIndex String - an optional offset (from a total count of items) for pagination
	 * @param limit String - an optional limit (count of items) for pagination
	 * @return ArrayList<HashMap<String, Object>> - the list of custom engines
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesDashboard (String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String versionStatus, String orderBy, String excludeAccountNo, String startIndex, String limit, String LSEActiveVersion) throws Exception
	{
		// Declare and initialize variables
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();


		// Try getting the data
		try
		{
			// Get a connection from the connectionString
			con = DriverManager.getConnection(db.connectionString); // Get a database connection from the connectionString

			// Build the SQL query
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno, a.shortname accountname, d.v2domaincode ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			// This is non-null only when the account has an accountdomain row for the domain, the
			// domain has a version number, and that version's status code is 7.
			sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			// Add the domain count
			if (LSEActiveVersion.contains("4"))
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			else
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";

			sql += "FROM topleveldomain td ";
			sql += "left outer join account a on a.accountno=td.accountno ";
			sql += "left outer join domain d on d.topleveldomainid=td.id ";
			// This sits in the join condition, not the where clause, so top-level domains whose
			// domains are all temporary still appear, just with null domain columns.
			if (LSEActiveVersion.contains("4"))
				sql += "and d.tempflag=0 ";
			// This joins every version whose status is neither 7 nor 8, so a domain with several
			// such versions gives one row per version. Distinct does not merge them because the
			// version id differs.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno in (select versionno from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode not in (7,8)) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			// Gives every optional condition below a fixed "and" prefix.
			sql += "where 1=1 ";
			if (!IsEmpty(accountNo))
				sql += " and td.accountno=? ";
			if (!IsEmpty(topLevelDomainId))
				sql += " and td.id=?";
			if (!IsEmpty(sourceLanguage))
				sql += " and td.sourcelanguage=?";
			if (!IsEmpty(targetLanguage))
				sql += " and td.targetlanguage=?";
			if (LSEActiveVersion.contains("4"))
				sql += " and td.tempflag=0 ";
			if (!IsEmpty(versionStatus))
			{
				// Blank entries are skipped both here and when binding, so the number of
				// placeholders matches the number of values bound. For example, "2,,5" gives "in
				// (?, ?)" with 2 and 5 bound.
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx.length > 0)
				{
					int x = 0;
					sql += " and sd.subdomainversionstatuscode in (";
					for (int i = 0; i < statusx.length; i++)
					{
						if (statusx[i].trim().length() > 0)
						{
							if (x > 0) sql += ", ";
							sql += "?";
							x++;
						}
					}
					sql += ")";
				}
			}
			if (!IsEmpty(excludeAccountNo))
			{
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts.length > 0)
				{
					int x = 0;
					sql += " and td.accountno not in (";
					for (int i = 0; i < exaccounts.length; i++)
					{
						if (exaccounts[i].trim().length() > 0)
						{
							if (x > 0) sql += ", ";
							sql += "?";
							x++;
						}
					}
					sql += ")";
				}
			}
			// Only a plain list of columns is accepted for ordering
			if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+"))
				sql += " order by " + orderBy;
			else
				sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			// Both values are needed. The form is offset then count: startIndex "20" with limit
			// "10" returns rows 21 to 30.
			if (!IsEmpty(startIndex) && !IsEmpty(limit))
				sql += " limit ?, ? ";
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// Placeholders are numbered in the order the query text added them: accountNo,
			// topLevelDomainId, sourceLanguage, targetLanguage, each status, each excluded
			// account, then offset and count. Any new condition must be added at the same position
			// in both places, or values land on the wrong column.
			int p = 1;
			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(topLevelDomainId))
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			if (!IsEmpty(versionStatus))
			{
				// Must split and skip exactly as the query-building step did, or the placeholder
				// count and bound values fall out of step.
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx.length > 0)
				{
					for (int i = 0; i < statusx.length; i++)
					{
						if (statusx[i].trim().length() > 0)
						{
							// The untrimmed entry is bound. For " 5", only the blank check trims
							// it.
							rsStatement.setString(p++, db.getValue2(statusx[i]));
						}
					}
				}
			}
			if (!IsEmpty(excludeAccountNo))
			{
				excludeAccountNo = excludeAccountNo.trim();
				String[] exaccounts = excludeAccountNo.split(",");
				if (exaccounts.length > 0)
				{
					for (int i = 0; i < exaccounts.length; i++)
					{
						if (exaccounts[i].trim().length() > 0)
						{
							rsStatement.setString(p++, db.getValue2(exaccounts[i]));
						}
					}
				}
			}

			if (!IsEmpty(startIndex) && !IsEmpty(limit))
			{
				// A non-numeric value throws NumberFormatException, which is logged and rethrown
				// like any query error.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}

			// Capture results in ArrayList
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			// Loop through all returned rows
			while (rst.next())
			{
				// Create a new HashMap for the row and add it to the list
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					// Keys are column labels, so aliased columns appear under their alias, such as
					// accountname and trainingstatus.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

			// Return the ArrayList
			return alData;
		}
	    catch (Exception e)
	    {
	    	// Log the error and rethrow it
	    	Exception e1 = db.writeError(e);
	    	throw e1;
	    }
		finally
		{
			// Closed in reverse order of opening, on both the success and error paths.
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}
	}


	/**
	 * The count for the custom engines list
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @param accountNo String - the account this operation is being performed for
	 * @return int - the count of subdomains in the list
	 * @throws Exception
	 */
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception
	{
		// The count is the number of rows in the full, unpaginated list, one per domain or version
		// row, not one per top-level domain.
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
		if (list != null && list.size() > 0)
		{
			return list.size();
		}
		return 0;
	}


	/**
	 * The count for the custom engines list
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @param accountNo String - the account this operation is being performed for
	 * @return int - the count of subdomains in the list
	 * @throws Exception
	 */
	public int getCustomEnginesInDevelopmentTotal(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String LSEActiveVersion) throws Exception
	{
		// All rows are fetched just to count them, so this costs as much as the full query.
		ArrayList<HashMap<String, Object>> list = getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null, LSEActiveVersion);
		if (list != null && list.size() > 0)
		{
			return list.size();
		}
		return 0;
	}

	
	/**
	 * Retrieves the custom engines for the specified account
	 * @param topLevelDomainId
	 * @param accountNo
	 * @param sourceLanguage
	 * @param targetLanguage
	 * @return the list of custom engines
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage) throws Exception
	{
		return getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
	}


	/**
	 * Retrieves the custom engines in development for the specified account
	 * @param topLevelDomainId
	 * @param accountNo
	 * @param sourceLanguage
	 * @param targetLanguage
	 * @param startIndex
	 * @param limit
	 * @return the list of custom engines in development
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit) throws Exception
	{
		// "3" contains no "4", so the tempflag filters stay off.
		return getCustomEnginesInDevelopment(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, startIndex, limit, "3");
	}
	
	
	/**
	 * Retrieves the custom engines in development for the specified account
	 * @param topLevelDomainId
	 * @param accountNo
	 * @param sourceLanguage
	 * @param targetLanguage
	 * @param startIndex
	 * @param limit
	 * @return the list of custom engines in development
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesInDevelopment(String topLevelDomainId, String accountNo, String sourceLanguage, String targetLanguage, String startIndex, String limit, String LSEActiveVersion) throws Exception
	{
		// Declare and initialize variables
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		// Try getting the data
		try
		{
			// Get a connection from the connectionString
			con = DriverManager.getConnection(db.connectionString); // Get a database connection from the connectionString
			
			// Build the SQL query
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", sd.id trainingversionid ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ",if ((select count(id) from accountdomain where accountno=td.accountno and domaincode=d.domaincode) > 0 && d.versionno is not null && (select subdomainversionstatuscode from subdomainversion where domaincode=d.domaincode and versionno=d.versionno)=7, d.versionno, null) liveversion ";
			sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			// Add the domain count
			if (LSEActiveVersion.contains("4"))
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			else
				sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			sql += "FROM topleveldomain td ";
			// An inner join, so top-level domains with no domain are left out.
			sql += "inner join domain d on d.topleveldomainid=td.id ";
			// Only the highest version whose status is not 8 is joined, so each domain gives at
			// most one row.
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "left outer join accountuser u1 on u1.id=td.createdby ";
			sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
			sql += "where 1=1 ";
			sql += " and td.accountno=?";
			// Drops domains whose latest version has status 7 but keeps domains with no version at
			// all.
			sql += " and (sds.subdomainversionstatuscode is null or sds.subdomainversionstatuscode <> 7) ";
			if (!IsEmpty(topLevelDomainId))
				sql += " and td.id=?";
			if (!IsEmpty(sourceLanguage))
				sql += " and td.sourcelanguage=?";
			if (!IsEmpty(targetLanguage))
				sql += " and td.targetlanguage=?";
			if (LSEActiveVersion.contains("4"))
				sql += " and td.tempflag=0 and d.tempflag=0 ";
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			if (!IsEmpty(startIndex) && !IsEmpty(limit))
				sql += " limit ?, ? ";
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			// accountNo is bound without an emptiness check, so this method always filters by
			// account.
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(topLevelDomainId))
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			if (!IsEmpty(startIndex) && !IsEmpty(limit))
			{
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				rsStatement.setInt(p++, Integer.parseInt(limit));
			}
			
			// Capture results in ArrayList
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			// Loop through all returned rows
			while (rst.next())
			{
				// Create a new HashMap for the row and add it to the list
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			
			// Return the ArrayList
			return alData;
		}
		catch (Exception e)
		{
			// Log the error and rethrow it
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}
	}
	
	
	/**
	 * The count for the sub domains list
	 * @param accountNo String - the account this operation is being performed for
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @return int - the count of subdomains in the list
	 * @throws Exception
	 */
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode) throws Exception
	{
		// "3" contains no "4", so the tempflag filters stay off.
		return getSubDomainsTotal(accountNo, topLevelDomainId, domainCode, "3");
	}
	
	
	/**
	 * The count for the sub domains list
	 * @param accountNo String - the account this operation is being performed for
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @return int - the count of subdomains in the list
	 * @throws Exception
	 */
	public int getSubDomainsTotal(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception
	{
		// Null order and paging fetch every row. The total is that row count.
		ArrayList<HashMap<String, Object>> list = getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
		if (list != null && list.size() > 0)
			return list.size();
		
		return 0;
	}
	
	
	/**
	 * Gets the list of sub domains for the specified account and top level domain id.
	 * @param accountNo String - the account this operation is being performed for
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @return ArrayList<HashMap<String, Object>> - the list of sub domains
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode) throws Exception
	{
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null);
	}
	
	
	/**
	 * Gets the list of sub domains for the specified account and top level domain id.
	 * @param accountNo String - the account this operation is being performed for
	 * @param topLevelDomainId String - the topLevelDomainId this operation is being performed for
	 * @return ArrayList<HashMap<String, Object>> - the list of sub domains
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String LSEActiveVersion) throws Exception
	{
		return getSubDomains(accountNo, topLevelDomainId, domainCode, null, null, null, LSEActiveVersion);
	}
	
	
	/**
	 * Retrieves the list of domains for the account
	 * @param accountNo
	 * @param topLevelDomainId
	 * @return the list of domains
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount) throws Exception
	{
		return getSubDomains(accountNo, topLevelDomainId, domainCode, orderBy, startIndex, rowCount, "3");
	}



/**
 * Each method opens its own connection per call and closes it before returning.
 */
	
	/**
	 * Returns one map per row, keyed by column label, so aliases such as sourcelanguagecode become
	 * keys. If two columns share a label, the later one wins. Empty filters are skipped, and an
	 * empty list is returned when nothing matches.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomains(String accountNo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount, String LSEActiveVersion)
			throws Exception {
			Class.forName(db.driver).newInstance();
			Connection con = null;
			ResultSet rst = null;
			PreparedStatement rsStatement = null;
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
			try {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "SELECT td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname, td.accountno ";
				sql += ", d.domaincustomizationguidanceid, dcg.domaincustomizationguidancequalitycode, dcg.knownissues, dcg.targetaudience, dcg.writingstyle, dcg.generalguidance, dcg.email ";
				sql += ", dcgq.domaincustomizationguidancequalityname ";
				sql += ", d.v2domaincode, d.capitalizecode ";
				sql += ", d.domaincode, d.domainname, d.domainname2, d.domaindesc, d.languagepaircode ";
				sql += ", d.sourcelanguagevariant ";
				sql += ", d.targetlanguagevariant ";
				sql += ", d.enginetype, d.aliasdomaincode, d.enginecategory, d.minmemory, d.minserver, d.maxserver, d.serversegmentsize ";
				sql += ", d.truecase, d.reorder, d.decompound, d.sourcetokenizeversion, d.eossegmentcount, d.targettokenizeversion, d.engineclassification ";
				sql += ", d.locationsite, d.enginenote, d.classandpropertybag, d.warningflag, d.confidencescore, d.disabled ";
				sql += ", d.decodertype, d.decodertimeout, d.alignmentmethod, d.minservernmt, d.maxservernmt, d.minlengthnmt ";
				sql += ", CAST(d.qualitythresholdnmt As CHAR) qualitythresholdnmt, d.locationsitenmt ";
				
				// Columns with the ea, eav1 and sdv1 aliases only resolve because of the joins
				// added below. Those joins are added under the same exact "4" test, so keep both
				// tests in step. LSEActiveVersion must not be null.
				if (LSEActiveVersion.equals("4")) {
					sql += ", d.externaltranslationkey1, d.externaltranslationkey2, d.resolveunknownwords, d.resolveunknownwordprovider ";
					sql += ", bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
					sql += ", td.qualityimprovementplan, d.istrial, d.trialretraining, d.istld ";
					sql += ", d.googleapikey ";
					sql += ", ea.id engineassemblyid ";
					sql += ", eav1.id engineassemblyidv1, sdv1.id traningversionidv1 ";
					
				} else {
					sql += ", d.googleapikey ";
				}
				
				sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
				sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
				sql += ", sd.versionno trainingversion ";
				sql += ", sd.id traningversionid, sd.updateddate trainingstatusdate ";
				sql += ", sd.subdomainversionstatuscode trainingstatuscode, sds.subdomainversionstatusname trainingstatus, sds.sequence trainingstatussequence ";
				sql += ", sd.fileprocessstatus trainingfileprocessstatus ";
				sql += ", d.createddate, d.createdby, d.updateddate, d.updatedby ";
				sql += ", p.projectno, p.clientref, p.clientmeta, ps.projectstatusname ";
				sql += ", sdl.versionno liveversion, sdl.bleu ";
				sql += ", sdl.releasedate  ";
				sql += ", u1.username usercreate, u2.username userupdate  ";
				sql += "FROM domain d ";
				sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
				sql += "left outer join domaincustomizationguidance dcg on dcg.id=d.domaincustomizationguidanceid ";
				sql += "left outer join domaincustomizationguidancequality dcgq on dcgq.domaincustomizationguidancequalitycode=dcg.domaincustomizationguidancequalitycode ";
				// The latest version is picked by highest versionno among rows whose status is not
				// 8. A domain with no such version still appears, but its training columns are
				// null.
				sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
				
				// live version only counts when the account is linked to the domain in accountdomain
				sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
				sql += "(select count(id) ";
				sql += "\tfrom accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
				sql += "left outer join subdomainversion sdv1 on sdv1.domaincode=d.domaincode and sdv1.versionno=1 ";
				sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
				sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
				// Inner joins drop domains that have no project or no language pair. A domain with
				// several projects comes back once per project.
				sql += "inner join project p on p.domaincode=d.domaincode ";
				sql += "inner join projectstatus ps on ps.projectstatuscode=p.projectstatuscode ";
				sql += "left outer join accountuser u1 on u1.id=d.createdby ";
				sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
				if (LSEActiveVersion.equals("4")) {
					sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
					sql += "left outer join engineassembly eav1 on eav1.domaincode=sdv1.domaincode and eav1.versionno=sdv1.versionno ";
				}
				// This lets each optional filter below start with " and" whether or not an earlier
				// one was added.
				sql += "where 1=1 ";
				if (!IsEmpty(accountNo)) sql += " and td.accountno=?"; // = top-level domain account no.
				if (!IsEmpty(topLevelDomainId)) sql += " and d.topleveldomainid=?";
				if (!IsEmpty(domainCode)) sql += " and d.domaincode=?";
				// hide temporary domains
				if (LSEActiveVersion.contains("4")) {
					sql += " and td.tempflag=0 and d.tempflag=0 ";
				}
				
				// only plain column lists are accepted as sort order
				if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")) sql += " order by " + orderBy; else sql += " order by d.domainname, d.domainname2 ";
				// MySQL reads "limit n" as a row count and "limit a, b" as offset then count. So
				// startIndex "20" alone returns the first 20 rows, and with rowCount "10" it
				// returns rows 21 to 30. rowCount is ignored when startIndex is empty.
				if (!IsEmpty(startIndex)) {
					sql += " limit ?";
					if (!IsEmpty(rowCount)) sql += ", ?";
				}

				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Bind order must match the order the clauses were appended. With only domainCode
				// and startIndex given, domainCode binds at 1 and startIndex at 2.
				int p = 1;
				if (!IsEmpty(accountNo)) rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(topLevelDomainId)) rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(domainCode)) rsStatement.setString(p++, db.getValue2(domainCode));
				if (!IsEmpty(startIndex)) {
					// A non-numeric startIndex or rowCount throws NumberFormatException here. That
					// exception goes through the same writeError path as SQL errors.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					if (!IsEmpty(rowCount)) rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
				rst = rsStatement.executeQuery();
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String,Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++) oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					alData.add(oRow);
				}
			} catch (Exception e) {
				Exception e1 = db.writeError(e);
				throw e1;
			} finally {
				if (rst != null) rst.close();
				if (rsStatement != null) rsStatement.close();
				if (con != null) con.close();
			}
			return alData;
	}
	
	/**
	 * Same row-to-map shape as getSubDomains. Unlike there, status 8 versions are included when
	 * isAdmin is true.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersionInfo(String id, String domainCode, String versionNo, String statusCode, boolean isAdmin)
		throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT * ";
			sql += "FROM subdomainversion ";
			sql += "where 1=1 ";
			
			// non-admins don't see versions with status code 8
			if (!isAdmin) sql += " and subdomainversionstatuscode<>8 ";

			if (!IsEmpty(id)) sql += " and id=?";
			if (!IsEmpty(domainCode)) sql += " and domaincode=?";
			if (!IsEmpty(versionNo)) sql += " and versionno=?";
			if (!IsEmpty(statusCode)) sql += " and subdomainversionstatuscode=?";
			sql += " order by domaincode, versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (!IsEmpty(id)) rsStatement.setString(p++, db.getValue2(id));
			if (!IsEmpty(domainCode)) rsStatement.setString(p++, db.getValue2(domainCode));
			if (!IsEmpty(versionNo)) rsStatement.setString(p++, db.getValue2(versionNo));
			if (!IsEmpty(statusCode)) rsStatement.setString(p++, db.getValue2(statusCode));

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null) rst.close();
			if (rsStatement != null) rsStatement.close();
			if (con != null) con.close();
		}
		return alData;
}
	
	/**
	 * Delegates with statusCode null and a fixed "3" as the last argument.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, null, "3");
	}
	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode)
			throws Exception {
		return getSubDomainVersions(id, accountNo, domainCode, versionNo, isAdmin, statusCode, "3");
	}
	

/**
 * Data access for subdomain versions and top level domains. The db, _application and oReg fields
 * start null and must be set before any method is called.
 */

	public ArrayList<HashMap<String,Object>> getSubDomainVersions(String id, String accountNo, String domainCode, String versionNo, boolean isAdmin, String statusCode, String LSEActiveVersion) throws Exception {
		// Loads the JDBC driver class named in db.driver so DriverManager can open the connection
		// below.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			Common oComm = new Common(null, _application);
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");
			con = DriverManager.getConnection(db.connectionString);
			
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname, d.languagepaircode ";
			sql += ", td.accountno ";
			sql += ", d.v2domaincode, d.domaincode, d.capitalizecode, d.domainname, d.domainname2, td.id topleveldomainid, td.topleveldomainname ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", d.versionno liveversion ";
			sql += ", sd.createddate trainingstatusdate, sds.subdomainversionstatusname trainingstatus ";
			sql += ", sd.bleu ";
			sql += ", u1.username usercreate, u2.username userupdate  ";
			// LSEActiveVersion must not be null, because equals is called on it. The value "4"
			// switches on extra columns here, the tempflag=0 filters on domain and topleveldomain,
			// and the engineassembly joins below.
			if (LSEActiveVersion.equals("4")) {
				sql += ", ea.id engineassemblyid, bin(td.basiccustomization) basiccustomization, bin(td.fullcustomization) fullcustomization, d.customizationtype ";
				sql += ", td.qualityimprovementplan, d.istrial, d.trialretraining, d.istld, sds.sequence subdomainversionsequence ";
				sql += ", eav1.id engineassemblyidv1, sdv1.id idv1 ";
			}
			// The registry value must be non-null. Only "true", in any letter case, adds these
			// engine assembly columns.
			if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
				sql += ", ea.decodertype, ea.decodertimeout, ea.serversegmentsize, ea.minmemory, ea.truecasesource, ea.truecasetarget ";
				sql += ", ea.reordering, ea.syntaxparser, ea.decompounding, ea.minserver, ea.maxserver, ea.locationsite ";
				sql += ", ea.nmthybridflag, ea.nmtdecoder, ea.alignmentmethod, ea.minservernmt, ea.maxservernmt, ea.locationsitenmt, ea.minlengthnmt, ea.qualitythresholdnmt, ea.nmtbiasweight ";
			}
			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			if (LSEActiveVersion.equals("4")) sql += " and d.tempflag=0 ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			if (LSEActiveVersion.equals("4")) sql += " and td.tempflag=0 ";
			// Pairs each version with version 1 of the same domain. The sdv1 columns come back
			// null when that domain has no version 1.
			sql += "left outer join subdomainversion sdv1 on sdv1.domaincode=d.domaincode and sdv1.versionno=1 ";
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += "inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += "inner join language lt on lt.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=sd.createdby ";
			sql += "left outer join accountuser u2 on u2.id=sd.updatedby ";
			if (LSEActiveVersion.equals("4")) {
				sql += "left outer join engineassembly ea on ea.domaincode=sd.domaincode and ea.versionno=sd.versionno ";
				sql += "left outer join engineassembly eav1 on eav1.domaincode=sdv1.domaincode and eav1.versionno=sdv1.versionno ";
			}
			sql += "where 1=1 ";
			// Non-admin callers never see versions with status code 8.
			if (!isAdmin) sql += " and sd.subdomainversionstatuscode<>8 ";
			// Each filter is added only for a non-empty argument. With all five empty, the query
			// returns every version visible to the caller.
			if (!IsEmpty(accountNo)) sql += " and td.accountno=?";
			if (!IsEmpty(domainCode)) sql += " and sd.domaincode=?";
			if (!IsEmpty(id)) sql += " and sd.id=?";
			if (!IsEmpty(versionNo)) sql += " and sd.versionno=?";
			if (!IsEmpty(statusCode)) sql += " and sd.subdomainversionstatuscode=?";
			// Rows come back grouped by domain code and ascending version number within each
			// domain.
			sql += " order by sd.domaincode, sd.versionno ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Bind in exactly the order the filters were appended above (account, domain, id,
			// version, status). Each value is bound only when its clause was added, so p keeps the
			// placeholder count matched.
			if (!IsEmpty(accountNo)) { rsStatement.setString(p++, db.getValue2(accountNo)); }
			if (!IsEmpty(domainCode)) { rsStatement.setString(p++, db.getValue2(domainCode)); }
			if (!IsEmpty(id)) { rsStatement.setString(p++, db.getValue2(id)); }
			if (!IsEmpty(versionNo)) { rsStatement.setString(p++, db.getValue2(versionNo)); }
			if (!IsEmpty(statusCode)) { rsStatement.setString(p++, db.getValue2(statusCode)); }
			
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow = null;
			int i = 0;
			while(rst.next()) {
				oRow = new HashMap<String, Object>();
				for (i = 1; i <= columns; i++) {
					// Keys are column labels, so aliases such as liveversion and trainingstatus
					// become map keys. When two columns share a label, such as domaincode from
					// sd.* and d.domaincode, the later column overwrites the earlier one in the
					// row map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Any failure goes through db.writeError, and the exception it returns is rethrown to
			// the caller.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Resources are closed in reverse order of opening, whether the method returns or
			// throws.
			if(rst != null) { rst.close(); }
			if(rsStatement != null) { rsStatement.close(); }
			if(con != null) { con.close(); }
		}
	}

	//Top Level Domain

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy, String LSEActiveVersion) throws Exception {
		// Fills the descriptive and customization arguments with null, keeping the caller's
		// LSEActiveVersion.
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, LSEActiveVersion);
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String createdBy) throws Exception {
		// Same defaults as the overload above, with LSEActiveVersion fixed to "3".
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, null, null, null, null, null, createdBy, "3");
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion) throws Exception {
		// isV3Account defaults to "true".
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, createdBy, LSEActiveVersion, "true");
	}

	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion, String isV3Account) throws Exception {
		// Passes an empty domain code and no pack type holder.
		return insertTopLevelDomain(authAccountNo, authUserId, accountNo, sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, createdBy, LSEActiveVersion, isV3Account, "", null);
	}

	/**
	 * The top level domain is inserted through the billing unit transaction, and its returned id
	 * is passed back to the caller. When packType is given, it receives the pack type the billing
	 * call reported.
	 */
	public int insertTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String tempFlag, String createdBy, String LSEActiveVersion, String isV3Account, String domainCode, AtomicReference<Billing.PackType> packType) throws Exception {
		AtomicReference<Integer> errorNo = new AtomicReference<Integer>(); 
		AtomicReference<String> errorText = new AtomicReference<String>();
		
		LSBilling_2 oBill = new LSBilling_2(_application);
		try {
			AtomicReference<Integer> iPackType = new AtomicReference<Integer>();
			int topLevelDomainId = oBill.UnitTransaction.InsertTopLevelDomain(authAccountNo, authUserId, getInt(accountNo), sourceLanguage, targetLanguage, topLevelDomainName, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, tempFlag, LSEActiveVersion, getInt(domainCode), iPackType, errorNo, errorText);
			// the shorter overloads pass no pack type holder
			if (packType != null) {
				// getPackType takes an int, so the billing call must have set iPackType before
				// this line. Otherwise unboxing the holder's null value throws.
				packType.set(getPackType(iPackType.get()));
			}
			if (errorNo.get() != null && errorNo.get() != 0) throw new Exception(errorText.get());
			return topLevelDomainId;
		} finally {
			// Cleanup runs even when the billing call throws.
			oBill.Cleanup();
			oBill = null;
		}
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception {
		// The description, default flag, customization and temp flag arguments are passed as null.
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, null, null, null, null, null, null, createdDate, updatedDate, updatedBy, LSEActiveVersion);
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion) throws Exception {
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion, "true");
	}

	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion, String isV3Account) throws Exception {
		// Passes an empty domain code and no pack type holder.
		updateTopLevelDomain(authAccountNo, authUserId, accountNo, id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, updatedBy, LSEActiveVersion, isV3Account, "", null);
	}

	/**
	 * Updates through the billing unit transaction. When packType is given, it receives the pack
	 * type reported by that call.
	 */
	public void updateTopLevelDomain(int authAccountNo, int authUserId, String accountNo, String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String languagePairChanged, String languagePairCode, String topLevelDomainDesc, String defaultTopLevelDomain, String basicCustomization, String fullCustomization, String fullCustomizationOld, String tempFlag, String createdDate, String updatedDate, String updatedBy, String LSEActiveVersion, String isV3Account, String domainCode, AtomicReference<Billing.PackType> packType) throws Exception {
		AtomicReference<Integer> errorNo = new AtomicReference<Integer>(); 
		AtomicReference<String> errorText = new AtomicReference<String>();
		
		LSBilling_2 oBill = new LSBilling_2(_application);
		try {
			AtomicReference<Integer> iPackType = new AtomicReference<Integer>();
			oBill.UnitTransaction.UpdateTopLevelDomain(authAccountNo, authUserId, getInt(accountNo), id, sourceLanguage, targetLanguage, topLevelDomainName, languagePairChanged, languagePairCode, topLevelDomainDesc, defaultTopLevelDomain, basicCustomization, fullCustomization, fullCustomizationOld, tempFlag, createdDate, updatedDate, LSEActiveVersion, getInt(domainCode), iPackType, errorNo, errorText);
			// the shorter overloads pass no pack type holder
			if (packType != null) {
				packType.set(getPackType(iPackType.get()));
			}
			if (errorNo.get() != null && errorNo.get() != 0) throw new Exception(errorText.get());
		} finally {
			// Cleanup runs even when the billing call throws.
			oBill.Cleanup();
			oBill = null;
		}
	}

	/**
	 * Codes 1 to 4 map to Word, Engine, SingleEngine and Unit. Every other code, including 0 and
	 * negatives, maps to None.
	 */
	private Billing.PackType getPackType(int iPackType) {
		if (iPackType == 1) {
			return Billing.PackType.Word; 
		} else if (iPackType == 2) {
			return Billing.PackType.Engine; 
		} else if (iPackType == 3) {
			return Billing.PackType.SingleEngine; 
		} else if (iPackType == 4) {
			return Billing.PackType.Unit; 
		} else {
			return Billing.PackType.None;
		}
	}

	/**
	 * Only the plan text and audit columns change. updateddate comes from the database clock, not
	 * from the caller.
	 */
	public void updateTopLevelDomainQualityImprovementPlan(String id, String qualityImprovementPlan, String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "update topleveldomain set qualityimprovementplan=? ";
			sql += ", updateddate=now(), updatedby=?";
			sql += " where id=? ";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Placeholders are bound in statement order: plan, updatedBy, id.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(qualityImprovementPlan));
			rsStatement.setInt(p++, db.getIntegerDB(updatedBy));
			rsStatement.setInt(p++, db.getIntegerDB(id));
			rsStatement.executeUpdate();
		} catch(Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {    
			if (rsStatement != null ) { rsStatement.close(); }
			if (con != null ) { con.close(); }
		}
	}

	//Sub-Domain

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String createdBy, String LSEActiveVersion) throws Exception {
		// Leaves customizationType null.
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, null, createdBy, LSEActiveVersion);
	}

	public String insertSubDomain(String domainCode, String languagePairCode, String topLevelDomainId, String v2DomainCode, String domainName, String domainName2, String domainDesc, String sourceLanguageVariant, String targetLanguageVariant, String engineCategory, String engineType, String googleAPIKey, String tags, String quality, String knownIssues, String targetAudience, String writingStyle, String generalGuidance, String email, String tempFlag, String externalTranslationKey1, String externalTranslationKey2, String resolveUnknownWords, String resolveUnknownWordProvider, String disabled, String customizationType, String createdBy, String LSEActiveVersion) throws Exception {
		// Defaults for callers that do not specify trial settings: not a trial, no trial
		// retraining text, and isTLD set to "1".
		String isTrial = "0"; String trialRetraining = ""; String isTLD = "1";
		return insertSubDomain(domainCode, languagePairCode, topLevelDomainId, v2DomainCode, domainName, domainName2, domainDesc, sourceLanguageVariant, targetLanguageVariant, engineCategory, engineType, googleAPIKey, tags, quality, knownIssues, targetAudience, writingStyle, generalGuidance, email, tempFlag, externalTranslationKey1, externalTranslationKey2, resolveUnknownWords, resolveUnknownWordProvider, disabled, customizationType, isTrial, trialRetraining, isTLD, createdBy, LSEActiveVersion);
	}


/**
 * Writes domain records together with their customization guidance row and tags, opening a fresh
 * JDBC connection on each call.
 */

	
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


/*
 * Sub-domain update methods, which write domain, domain customization guidance and project rows
 * and manage sub-domain tags.
 */
	/**
	 * db must be assigned before any method runs, since each one reads db.driver and
	 * db.connectionString first.
	 */
	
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


/**
 * Data access for sub-domain versions and their statuses. Every method opens its own connection
 * from db.connectionString and closes it before returning.
 */
	
	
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
			rsStatement.setString(p++, db.getValue2(domainCode));
			rsStatement.setString(p++, db.getValue2(versionNo));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(typeCode));
			rsStatement.setString(p++,description);

			// Boolean columns go through getValue3 and are cast to boolean, unlike the string
			// columns that use getValue2.
			rsStatement.setBoolean(p++, (boolean) db.getValue3(includePreviousVersionData));

			rsStatement.setString(p++,  db.getValue2(clientDataProvisionCompleteTargetDate));
			rsStatement.setString(p++,  db.getValue2(clientEngineReleaseTargetDate));
			rsStatement.setString(p++, db.getValue2(requiredBilingualSegments));
			rsStatement.setString(p++, db.getValue2(requiredBilingualSourceWords));
			rsStatement.setString(p++, db.getValue2(requiredBilingualTargetWords));
			rsStatement.setString(p++,  db.getValue2(requiredDictionarySegments));
			rsStatement.setString(p++,  db.getValue2(requiredMonolingualUrlCount));
			rsStatement.setString(p++,  db.getValue2(requiredMonolingualDataSize));

			if (LSEActiveVersion.equals("4")) {
				rsStatement.setBoolean(p++, (boolean) db.getValue3(includeLanguagePairFoundationData));
				rsStatement.setBoolean(p++, (boolean) db.getValue3(includeDomainFoundationData));
				rsStatement.setString(p++,  db.getValue2(lastPublicationDate));
				rsStatement.setString(p++,  db.getValue2(publicationStatus));
			}
			// createdBy is bound twice, once for createdby and once for updatedby, so a new row
			// starts with both set to its creator.
			rsStatement.setString(p++,db.getValue2(createdBy));
			rsStatement.setString(p++,db.getValue2(createdBy));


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
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(id));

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
			
			if (!IsEmpty(versionNo)) {rsStatement.setString(p++, db.getValue2(versionNo));}
			if (!IsEmpty(statusCode)) {rsStatement.setString(p++, db.getValue2(statusCode));}
			if (!IsEmpty(typeCode)) {rsStatement.setString(p++, db.getValue2(typeCode));}			
			if (!IsEmpty(includePreviousVersionData)) {rsStatement.setBoolean(p++, (boolean) db.getValue3(includePreviousVersionData));}
			rsStatement.setString(p++, db.getValue2(description));
			rsStatement.setString(p++, db.getValue2(clientDataProvisionCompleteTargetDate));
			rsStatement.setString(p++, db.getValue2(clientEngineReleaseTargetDate));
			
			if (LSEActiveVersion.equals("4")) {
				// Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
				// including "1", binds false.
				if (!IsEmpty(includeLanguagePairFoundationData)) {rsStatement.setBoolean(p++, Boolean.parseBoolean(includeLanguagePairFoundationData));}
				if (!IsEmpty(includeDomainFoundationData)) {rsStatement.setBoolean(p++, (boolean) db.getValue3(includeDomainFoundationData));}
			}
			
			if (isManagement.equals("true")) {
				
				rsStatement.setString(p++, db.getValue2(processingSubmissionDate));
				rsStatement.setString(p++, db.getValue2(processingEstimateDate));
				rsStatement.setString(p++, db.getValue2(processingCompleteDate));
				rsStatement.setString(p++, db.getValue2(trainingSubmissionDate));
				rsStatement.setString(p++, db.getValue2(trainingEstimateDate));
				rsStatement.setString(p++, db.getValue2(trainingCompleteDate));
				rsStatement.setString(p++, db.getValue2(evaluationSubmissionDate));
				rsStatement.setString(p++, db.getValue2(evaluationEstimateDate));
				rsStatement.setString(p++, db.getValue2(evaluationCompleteDate));
				rsStatement.setString(p++, db.getValue2(releaseEstimateDate));
				rsStatement.setString(p++, db.getValue2(releaseDate));
				
				rsStatement.setString(p++, db.getValue2(requiredBilingualSegments));
				rsStatement.setString(p++, db.getValue2(requiredBilingualSourceWords));
				rsStatement.setString(p++, db.getValue2(requiredBilingualTargetWords));
				rsStatement.setString(p++, db.getValue2(requiredDictionarySegments));
				rsStatement.setString(p++, db.getValue2(requiredMonolingualUrlCount));
				rsStatement.setString(p++, db.getValue2(requiredMonolingualDataSize));
				
				rsStatement.setString(p++, db.getValue2(currentBilingualSegments));
				rsStatement.setString(p++, db.getValue2(currentBilingualSourceWords));
				rsStatement.setString(p++, db.getValue2(currentBilingualTargetWords));
				rsStatement.setString(p++, db.getValue2(currentDictionarySegments));
				rsStatement.setString(p++, db.getValue2(currentMonolingualUrlCount));
				rsStatement.setString(p++, db.getValue2(currentMonolingualDataSize));
				
				// These two are bound only when their clauses were added above. When updatedDate
				// is empty, now() needs no binding.
				if (!IsEmpty(createdDate)) {rsStatement.setString(p++, db.getValue2(createdDate));}
				if (!IsEmpty(updatedDate)) {rsStatement.setString(p++, db.getValue2(updatedDate));}
				
			}
			// The last three bindings always come last: updatedby, then domaincode and id for the
			// WHERE clause.
			rsStatement.setString(p++, db.getValue2(updatedBy));
			rsStatement.setString(p++, db.getValue2(domainCode));  
			rsStatement.setString(p++, db.getValue2(id));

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
			if (!IsEmpty(code)) { rsStatement.setString(p++, db.getValue2(code));}
			if (!IsEmpty(name)) { rsStatement.setString(p++, db.getValue2(name));}
			if (!IsEmpty(desc)) { rsStatement.setString(p++, db.getValue2(desc));}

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
	
	
	


	

/**
 * Data-access methods that each open their own connection, run one prepared query and return every
 * row as a map from column label to value. No rows gives an empty list.
 */

	public ArrayList<HashMap<String, Object>> getSubDomainVersionType(String code, String name, String desc) throws Exception {
		// Loads the JDBC driver class named in db so DriverManager can resolve connectionString.
		// This runs before the try, so a driver failure is thrown without going through
		// writeError.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// The "where 1=1" lets every optional filter be appended with a leading "and", whether
			// or not an earlier filter was added. With all three filters empty, the whole table is
			// returned, ordered by name.
			String sql = "SELECT * FROM subdomainversiontype where 1=1 ";
			if(!IsEmpty(code)){
				sql += " and subdomainversiontypecode=? ";
			}
			if(!IsEmpty(name)){
				sql += " and subdomainversiontypename=? ";
			}
			if(!IsEmpty(desc)){
				sql += " and subdomainversiontypedesc=? ";
			}
			sql += " order by subdomainversiontypename ";
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Parameters must be bound in the same order and under the same conditions as the
			// clauses above. With only name and desc set, name binds at index 1 and desc at index
			// 2.
			int p = 1; // ParameterIndex
			if(!IsEmpty(code)){
				rsStatement.setString(p++, db.getValue2(code));
			}
			if(!IsEmpty(name)){
				rsStatement.setString(p++, db.getValue2(name));
			}
			if(!IsEmpty(desc)){
				rsStatement.setString(p++, db.getValue2(desc));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				// JDBC columns are 1-based. Map keys are column labels, so two columns with the
				// same label keep only the later column's value.
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			// Every failure inside the try is passed to db.writeError, and whatever it returns is
			// thrown in place of the original.
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			// Closing runs in the reverse order of opening: result set, then statement, then
			// connection.
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	
	public ArrayList<HashMap<String, Object>> getDataCatalogFileType(String code, String name, String desc) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// t1 is the parent type and t2 the child. The parent columns are aliased to parentcode
			// and parentname so they get their own keys and do not overwrite t2's code and name in
			// the row map.
			String sql = "SELECT t1.datacatalogfiletypecode parentcode, t1.datacatalogfiletypename parentname, t2.* ";
			sql += "FROM datacatalogfiletype t1 ";
			// The inner join returns only types that have a parent. A type with no parent appears
			// only as parentcode and parentname on its children's rows.
			sql += "inner join datacatalogfiletype t2 on t2.parentdatacatalogfiletypecode=t1.datacatalogfiletypecode ";
			sql += "where 1=1 ";
			// These filters apply to the child row t2, not to the parent.
			if(!IsEmpty(code)){
				sql += " and t2.datacatalogfiletypecode=? ";
			}
			if(!IsEmpty(name)){
				sql += " and t2.datacatalogfiletypename=? ";
			}
			if(!IsEmpty(desc)){
				sql += " and t2.datacatalogfiletypedesc=? ";
			}
			// Rows are grouped by parent code, then ordered by child code within each parent.
			sql += " order by t1.datacatalogfiletypecode, t2.datacatalogfiletypecode ";
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			if(!IsEmpty(code)){
				rsStatement.setString(p++, db.getValue2(code));
			}
			if(!IsEmpty(name)){
				rsStatement.setString(p++, db.getValue2(name));
			}
			if(!IsEmpty(desc)){
				rsStatement.setString(p++, db.getValue2(desc));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getProcessScriptDataCatalog(String processScriptId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			// ps.description is aliased to scriptdescription so it has its own key in the row map.
			String sql = "SELECT distinct pd.*, ps.scriptname, ps.description scriptdescription ";
			sql += " FROM processscriptdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.processscriptid ";
			// Joining dt keeps only pd rows whose file type is the parent of at least one other
			// type. It yields one row per child type, and distinct collapses those back to one row
			// each.
			sql += " inner join datacatalogfiletype dt on dt.parentdatacatalogfiletypecode=pd.datacatalogfiletypecode ";
			sql += " where 1=1 ";
			if(!IsEmpty(processScriptId)){
				sql += " and pd.processscriptid=? ";
			}
			if(!IsEmpty(dataCatalogFileTypeCode)){
				sql += " and pd.datacatalogfiletypecode=? ";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			if(!IsEmpty(processScriptId)){
				rsStatement.setString(p++, db.getValue2(processScriptId));
			}
			if(!IsEmpty(dataCatalogFileTypeCode)){
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	/**
	 * 
	 * @param linkType 1 process script, 2 process tool, empty for both
	 * @param linkId id of the linked process script or process tool
	 * @param dataCatalogFileTypeCode data catalog file type code filter
	 */
	public ArrayList<HashMap<String, Object>> getProcessDataCatalog(String linkType, String linkId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			// An empty linkType runs both the script and tool selects joined by union. "1" keeps
			// only the script select and "2" only the tool select.
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("1"))){
				// pd.* and df.* both carry datacatalogfiletypecode. The join makes the two values
				// equal, so it does not matter which one the map key keeps.
				sql += " SELECT distinct pd.*, ps.scriptname processname, ps.description processdescription , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				if(!IsEmpty(linkId)){
					sql += " and pd.linkid=? ";
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and pd.datacatalogfiletypecode=? ";
				}
			}
			if(IsEmpty(linkType)){
				// The union needs both selects to yield the same columns in the same order. It
				// also drops rows that are identical across the two selects.
				sql += " union ";
			}
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("2"))){
				sql += " SELECT distinct pd.*, pt.name processname, pt.description processdescription  , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";		
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				if(!IsEmpty(linkId)){
					sql += " and pd.linkid=? ";
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and pd.datacatalogfiletypecode=? ";
				}
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1; // ParameterIndex
			// Binding repeats the branch conditions above exactly. With both branches and both
			// filters set, the script select takes indexes 1 and 2 and the tool select takes 3 and
			// 4.
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("1"))){
				if(!IsEmpty(linkId)){
					rsStatement.setString(p++, db.getValue2(linkId));
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
			}
			if(IsEmpty(linkType) || (!IsEmpty(linkType) && linkType.equals("2"))){
				if(!IsEmpty(linkId)){
					rsStatement.setString(p++, db.getValue2(linkId));
				}
				if(!IsEmpty(dataCatalogFileTypeCode)){
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId) throws Exception {
		// Passing an empty accountno leaves out the account filter.
		return getDataCatalogById(dataCatalogId, "");
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId, String accountno) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id=? ";
			// An empty accountno skips the account filter. A null accountno fails here, inside the
			// try, so it goes through writeError.
			if(accountno.length()>0){
				sql += " and accountno=?";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// dataCatalogId and a non-empty accountno must be decimal integers. Otherwise
			// Integer.parseInt throws NumberFormatException, which goes through writeError.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			if(accountno.length()>0){
				rsStatement.setInt(2, Integer.parseInt(accountno));
				
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogChild(String parentId, String tailfilename) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where derivativeparentid=? ";
			// An empty tailfilename returns every child of parentId.
			if(tailfilename.length()>0){
				sql += " and filename like ?";
			}
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, Integer.parseInt(parentId));
			if(tailfilename.length()>0){
				// The leading % makes this an ends-with match, so ".xml" becomes "%.xml". Any % or
				// _ inside tailfilename also acts as a wildcard.
				rsStatement.setString(2, "%"+tailfilename);
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogByDataCatalogId(String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM subdomainversiondatacatalog ";
			sql += " where datacatalogid=? ";
			
			//EXECUTE THE QUERY
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// A non-numeric dataCatalogId throws NumberFormatException here, inside the try.
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
	
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = db.writeError(x);
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String[] aryDataCatalogId, String accountno) throws Exception {
		String strDataCatalogIds = "";
		if(aryDataCatalogId != null && aryDataCatalogId.length > 0){
			for(int i = 0; i < aryDataCatalogId.length; i++){
				if(i > 0){
					strDataCatalogIds += ",";
				}
				// This quoted list only serves the emptiness test below; the query itself binds
				// each id through a placeholder.
				strDataCatalogIds += "'" + aryDataCatalogId[i] + "'";
			}
		}
		boolean bPass = false;
		
		// A null or zero-length array throws before any connection is opened, and this exception
		// does not pass through writeError. An array holding only empty strings still passes this
		// test.
		if(strDataCatalogIds.isEmpty()){
			throw new InvalidParameterException("aryDataCatatlogId can not be NULL or Empty Array.");
		}
		Class.forName(db.driver).newInstance();
		Connection con = null;
		
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			//ESTABLISH THE DATABASE CONNECTION
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id in (";
			// one placeholder per id
			String sValueList = "";
			for(int i = 0; i < aryDataCatalogId.length; i++){
				sValueList += "?,";
			}
			// Drops the trailing comma, so three ids give "?,?,?".
			sValueList = sValueList.substring(0, sValueList.length() - 1);
			sql += sValueList + ")";
			sql += " and accountno=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			for(int i = 0; i < aryDataCatalogId.length; i++){
				// Each id binds in array order, starting at index 1.
				rsStatement.setInt(p++, db.getIntegerDB(aryDataCatalogId[i]));
			}
			// The account number always binds after the ids, so with three ids it is index 4. Here
			// it is required and must parse as an integer, unlike in the single-id overload.
			rsStatement.setInt(p++, Integer.parseInt(accountno));
			
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int Columns = oMeta.getColumnCount();
			//LOOP THROUGH THE RESULTS AND ADD RETURN DATA
			while (rst.next()) {
				//GET THE ROW
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i=1;i<=Columns;i++) {
					//ADD THE COLUMN VALUE
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				//ADD THE ROW TO THE COLLECTION
				alData.add(oRow);
			}
			//RETURN THE RESULTS
			return alData;
		} 
		catch (Exception x) {
			Exception ex = x;
			if(!bPass){ ex = db.writeError(x); }
			throw ex;
		}
		finally {		
			//CLEAN UP RESOURCES
			if (rst != null) { rst.close(); }
			if (rsStatement != null) { rsStatement.close(); }
			if (con != null) { con.close(); }
		}
	}
	
	/**
	 * Counts the data catalog rows that match the given filters.
	 */
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception {
		// Passes null domain filters and isManagement false.
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, 
				createdBy, createdDateFrom, createdDateTo, tags, null, null, false);
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement) throws Exception {
		// Passes null domain filters and keeps the caller's isManagement.
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, 
				createdBy, createdDateFrom, createdDateTo, tags, null, null, isManagement);
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName) throws Exception	{
		// Counts by fetching every matching row and taking the list size, so the cost grows with
		// the number of matches. No rows gives 0.
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, 
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, false);
		if(list != null && list.size() > 0){
			return list.size();
		} else {
			return 0;
		}
	}
	
	public int getDataCatalogTotal(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, boolean isManagement) throws Exception	{
		// Same count as above, but passes the caller's isManagement through.
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, 
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, isManagement);
		if(list != null && list.size() > 0){
			return list.size();
		} else {
			return 0;
		}
	}
	

/**
 * Runs the filtered data catalog search. Every overload funnels into the last one, passing null
 * for the filters, ordering and paging it lacks, and false for isManagement unless given.
 */

	/**
	 * orderBy cannot be bound as a parameter, so it must match this: comma-separated names of
	 * letters, digits, underscore, dot or backtick, each optionally followed by asc or desc.
	 * "d.filename desc, d.id" matches; anything with parentheses, quotes or semicolons does not.
	 */
	private static final Pattern ORDER_BY_LIST = Pattern.compile(
			"^\\s*[A-Za-z0-9_.`]+(\\s+(asc|desc))?(\\s*,\\s*[A-Za-z0-9_.`]+(\\s+(asc|desc))?)*\\s*$",
			Pattern.CASE_INSENSITIVE);

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement)
			throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, boolean isManagement) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy,
			String startIndex, String rowCount) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy,
			String startIndex, String rowCount, boolean isManagement) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount,
				isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, String orderBy, String startIndex, String rowCount) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, orderBy, startIndex, rowCount,
				false);
	}

	/**
	 * Each ? appended while building sql must be bound below in the same order and under the same
	 * condition, or values land on the wrong placeholder. Returns one map per row, keyed by column
	 * label.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, String orderBy, String startIndex, String rowCount, boolean isManagement)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			// distinct is needed because the tag join, and the domain joins when used, repeat a
			// catalog row once per matching tag or subdomain link.
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", dft.parentdatacatalogfiletypecode ";
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			sql += " FROM datacatalog d inner join ";
			// subquery
			sql += " ( ";
			// The inner subquery holds the filters on datacatalog's own columns. The outer query
			// adds lookups and the user, tag and domain filters.
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if (!IsEmpty(dataCatalogId))
				sql += " and d.id=? ";
			// Without a parent id, only top-level entries (null or empty derivativeparentid) are
			// returned, never derivatives.
			if (!IsEmpty(dataCatalogParentId))
				sql += " and d.derivativeparentid=? ";
			else
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";

			if (!IsEmpty(fileName))
				sql += " and d.filename like ?";
			// The filter applies only when the first element is non-empty. {"", "x"} drops the
			// whole filter, while {"x", ""} also binds an empty string.
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0) {

				sql += " and d.datacatalogfiletypecode in (";

				for (int i = 0; i < fileTypes.length; i++) {
					sql += (i > 0 ? ", " : "") + "?";
				}

				sql += ")";
			}
			// With both abbreviations, rows match in six shapes: the exact pair, the swapped pair,
			// or either language against an entry whose other side is empty. A variant condition
			// is added only where the tested variant is non-empty. The binding block below repeats
			// these same tests.
			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation)) {
				sql += " and (";
				sql += " (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation=? ";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation=? ";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation='' and d.targetlanguagevariant=''";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' ";
				sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation='' and d.targetlanguagevariant='' ";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' ";
				sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += ") ";

			} else {
				// With only one side given, each supplied field filters on its own column.
				if (!IsEmpty(sourceLanguageAbbreviation))
					sql += " and d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				if (!IsEmpty(targetLanguageAbbreviation))
					sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
			}
			if (!IsEmpty(createdDateFrom))
				sql += " and d.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and d.createddate <= ?";

			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			// These inner joins keep only entries linked to a subdomain version. The domain table
			// is joined only when a name filter needs it.
			if (!IsEmpty(domainCode) || !IsEmpty(domainName)) {
				sql += "inner join subdomainversiondatacatalog svd on svd.datacatalogid=d.id ";
				sql += "inner join subdomainversion sv on sv.id=svd.subdomainversionid ";
				if (!IsEmpty(domainName)) {
					sql += "inner join domain dm on dm.domaincode=sv.domaincode ";
				}
			}
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			// top subquery select children
			sql += " left outer join ";
			sql += " ( ";
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			// where condition filter-1
			sql += " where  1=1 ";
			// Non-management callers see only entries with processingdatatype 'O' whose creator
			// belongs to the same account. Because u1 is a left join, this also drops entries with
			// no matching creator row.
			if (!isManagement)
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if (!IsEmpty(createdBy))
				sql += " and u1.username like ?";
			if (tags != null && tags.length > 0 && tags[0].length() > 0) {
				sql += " and dt.tag in (";
				for (int i = 0; i < tags.length; i++)
					sql += (i > 0 ? ", " : "") + "?";
				sql += ")";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and sv.domaincode=?";
			}
			if (!IsEmpty(domainName)) {
				sql += " and dm.domainname like ?";
			}
			// Checked against ORDER_BY_LIST before concatenation. A mismatch throws, and that
			// exception goes through the catch below like any other failure.
			if (!IsEmpty(orderBy)) {
				if (!ORDER_BY_LIST.matcher(orderBy).matches())
					throw new IllegalArgumentException("Invalid order by: " + orderBy);
				sql += " order by " + orderBy;
			} else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// LIMIT a, b means offset a and count b: "20" and "10" return rows 21–30. With
			// startIndex alone, the single value is a row count, so "20" returns the first 20
			// rows. A rowCount without startIndex is ignored.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount))
					sql += ", ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// p is the next placeholder index and advances only when a value is bound.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			if (!IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			// Wrapped in % for a contains match. Any % or _ inside fileName also acts as a
			// wildcard.
			if (!IsEmpty(fileName))
				rsStatement.setString(p++, "%" + fileName + "%");
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0) {
				for (int i = 0; i < fileTypes.length; i++)
					rsStatement.setString(p++, db.getValue2(fileTypes[i]));
			}
			// Mirrors the six language alternatives above in order. Each variant is bound under
			// the exact emptiness test used when its ? was appended.
			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation)) {

				// (
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// or
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				// or
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				// or
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// or
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				// or
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// )

			} else {
				if (!IsEmpty(sourceLanguageAbbreviation))
					rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				if (!IsEmpty(targetLanguageAbbreviation))
					rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
			}

			if (!IsEmpty(createdDateFrom))
				rsStatement.setString(p++, createdDateFrom);
			if (!IsEmpty(createdDateTo))
				rsStatement.setString(p++, createdDateTo);
			if (!IsEmpty(createdBy))
				rsStatement.setString(p++, "%" + createdBy + "%");
			if (tags != null && tags.length > 0 && tags[0].length() > 0) {
				for (int i = 0; i < tags.length; i++)
					rsStatement.setString(p++, tags[i]);
			}
			if (!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			if (!IsEmpty(domainName))
				rsStatement.setString(p++, "%" + domainName + "%");
			if (!IsEmpty(startIndex)) {
				// Non-numeric startIndex or rowCount throws NumberFormatException here, after the
				// connection is open. The finally block still closes it.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				// Keys are column labels, so a later column with the same label as an earlier one
				// replaces it in the row map.
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Every failure, including the order by rejection and number parsing, is passed to
			// db.writeError, and whatever it returns is thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}



	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
															String subDomainVersionId,
															String dataCatalogId,
															String dataCatalogParentId) throws Exception {
		// Null ordering and paging mean the default sort with no limit, and management mode is on.
		return this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null);
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId, boolean isManagement) throws Exception {
			return this.getSubDomainVersionDataCatalog(accountNo, 
					subDomainVersionId, 
					dataCatalogId, 
					dataCatalogParentId,
					null, null, null, isManagement);
	}

	public int getSubDomainVersionDataCatalogTotal(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId) throws Exception {
		// The total is the size of the full, unpaged result, so every matching row is fetched just
		// to be counted.
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null);
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public int getSubDomainVersionDataCatalogTotal(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId, boolean isManagement) throws Exception {
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalog(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId,
				null, null, null, isManagement);
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			String orderBy, String startIndex, String rowCount) throws Exception {
			return this.getSubDomainVersionDataCatalog(accountNo, 
					subDomainVersionId, 
					dataCatalogId, 
					dataCatalogParentId,
					orderBy, startIndex, rowCount, true);
	}
	
	/**
	 * Builds and runs one query for catalog entries of an account and returns each row as a map
	 * keyed by column label. With isManagement false, rows are further restricted to the creator's
	 * own account and processingdatatype 'O'.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalog(String accountNo,
															String subDomainVersionId,
															String dataCatalogId,
															String dataCatalogParentId,
															String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception {	
		Class.forName(db.driver).newInstance(); 
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString); 
			
			// distinct is needed because the left join on datacatalogtags and several
			// subdomainversion links can repeat the same catalog row.
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			// Entries with no live children have no match in ddd, so ifnull turns the missing
			// count into 0.
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if (!this.IsEmpty(dataCatalogId)) {
				sql += " and d.id=?";
			}

			if (!this.IsEmpty(dataCatalogParentId)) {
				sql += " and d.derivativeparentid=? ";
			} else {
				// Without a parent id only top-level entries are listed; both null and '' count as
				// no parent.
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";
			}

			// The subquery picks ids by account, status, id and parent first; the outer joins only
			// enrich and narrow those ids.
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";

			sql += " left outer join ";
			sql += " ( ";
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			// Status 3 is excluded here as well as from the listing, so childcount never counts
			// entries the listing would hide.
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";

			sql += " where  1=1 ";
			
			// u1 is a left join, but comparing u1.accountno here also drops rows whose creator has
			// no matching accountuser.
			if (!isManagement) {
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}

			if (!this.IsEmpty(subDomainVersionId)) {
				sql += " and sdd.subdomainversionid=? ";
			}

			// orderBy is spliced into the SQL, so only plain column lists are accepted
			if (!this.IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			}
			
			// Written as MySQL "limit offset, count". With startIndex "20" and rowCount "10" rows
			// 21 to 30 come back. With only startIndex "20", the single value is read as a count
			// and the first 20 rows come back. rowCount is ignored when startIndex is empty.
			if (!this.IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!this.IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql); 

			// Binding order must match placeholder order in the SQL: accountNo, dataCatalogId and
			// dataCatalogParentId inside the subquery, then subDomainVersionId in the outer where,
			// then the limit values. Each bind is gated by the same emptiness check that appended
			// its placeholder, so changing one side alone shifts every later parameter.
			int p = 1;			
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			if (!this.IsEmpty(dataCatalogId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			}
			if (!this.IsEmpty(dataCatalogParentId)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			}
			if (!this.IsEmpty(subDomainVersionId)) {
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			}

			if (!this.IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException. It is handled
				// like any query failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!this.IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
	        int columns = oMeta.getColumnCount();
	        
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
	            for (int i=1; i <= columns; ++i) {
	            	// Keys are column labels. If d.* holds a column with the same label as an
	            	// alias, the later column overwrites the earlier one.
	            	oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	        	}
	            alData.add(oRow);
			}
		} catch (Exception e) {
		   // The exception returned by writeError is the one rethrown, not necessarily the
		   // original.
		   e = db.writeError(e);
		   throw e;
		} finally {
		   // Closed in reverse order of opening. A failure in close propagates and skips the
		   // remaining closes.
		   if (rst != null) {
			   rst.close();
		   }
		   if (rsStatement != null) {
			   rsStatement.close();
		   }
		   if (con != null) {
			   con.close();
		   }
		}
		return alData; 
	}

	public int getSubDomainVersionDataCatalogProcessingTotal(String accountNo,
														  String subDomainVersionId,
														  String dataCatalogId,
														  String dataCatalogParentId,
														  boolean allLevel,
														  String fileName, String fileTypeCode, String username,
													      String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
													      String chkQueued, String chkProcessing, String chkFinished, String chkError,
													      String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
													      String chkMergeSource, String chkMergedTarget, String dateFrom,
													      String dateTo
	) throws Exception {

		// The trailing empty strings leave the optional filters of the wider overload unset.
		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalogProcessing(accountNo, 
				subDomainVersionId, 
				dataCatalogId, 
				dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, "", "", "", "", "");
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public int getSubDomainVersionDataCatalogProcessingTotal(
			String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, String fileTypeCode, String username,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
			String chkQueued, String chkProcessing, String chkFinished, String chkError,
			String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
			String chkMergeSource, String chkMergedTarget, String dateFrom,
			String dateTo, String topLevelDomainId, String domainCode) throws Exception {

		ArrayList<HashMap<String, Object>> list = this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId,
				dataCatalogId,
				dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, topLevelDomainId, domainCode, "", "", "");
		if ( list != null) {
			if (list.size() > 0) {
				return list.size();
			}
		}
		return 0;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo,
																   String subDomainVersionId,
																   String dataCatalogId,
																   String dataCatalogParentId,
																   boolean allLevel,
																   String fileName, String fileTypeCode, String username,
																	String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
																	String chkQueued, String chkProcessing, String chkFinished, String chkError,
																	String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
																	String chkMergeSource, String chkMergedTarget, String dateFrom,
																	String dateTo
	) throws Exception {
		return this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId, dataCatalogId, dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, "", "", "", "", "");
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
			String dataCatalogParentId,
			boolean allLevel,
			String fileName, String fileTypeCode, String username,
			String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining,
			String chkQueued, String chkProcessing, String chkFinished, String chkError,
			String chkPlaceHolder, String chkInterim, String chkReadyToTrain,
			String chkMergeSource, String chkMergedTarget, String dateFrom,
			String dateTo, String topLevelDomainId, String domainCode) throws Exception {
		return this.getSubDomainVersionDataCatalogProcessing(accountNo,
				subDomainVersionId, dataCatalogId, dataCatalogParentId, allLevel,
				fileName, fileTypeCode, username,
				chkOriginal, chkWorking, chkTraining, chkNonTraining,
				chkQueued, chkProcessing, chkFinished, chkError,
				chkPlaceHolder, chkInterim, chkReadyToTrain,
				chkMergeSource, chkMergedTarget, dateFrom,
				dateTo, topLevelDomainId, domainCode, "",
                "", "");
	}


/**
 * Builds and runs filtered catalog queries, returning each row as a map keyed by column label.
 */
	
	
	
	/**
	 * Every chk* argument must be non-null because each is compared with equals("true"); any other
	 * value counts as unchecked. Placeholders are bound in the order they are appended to the SQL,
	 * so a new filter needs its binding at the same position.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogProcessing(String accountNo
			, String subDomainVersionId, String dataCatalogId, String dataCatalogParentId, boolean allLevel
			, String fileName, String fileTypeCode, String username
			, String chkOriginal, String chkWorking, String chkTraining, String chkNonTraining
			, String chkQueued, String chkProcessing, String chkFinished, String chkError
			, String chkPlaceHolder, String chkInterim, String chkReadyToTrain
			, String chkMergeSource, String chkMergedTarget
			, String dateFrom, String dateTo, String topLevelDomainId, String domainCode, String orderBy, String startIndex, String rowCount) throws Exception{
		Class.forName(db.driver).newInstance();
		
		Connection con = null;
		
		ResultSet rst = null;
		
		PreparedStatement rsStatement = null;
		
		ArrayList<HashMap<String, Object>> alData = new  ArrayList<HashMap<String, Object>>();
		
		String miniFilter="";
        try{
        	con =	DriverManager.getConnection(db.connectionString);
        	
    		
    		String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dft.parentdatacatalogfiletypecode, ";
    		sql += " dftp.datacatalogfiletypename parentdatacatalogfiletypename , dfs.datacatalogstatusname, ";
    		sql += " sd.id subdomainversionid, sdd.mergedtargetlist , u1.username usercreate, u2.username userupdate ";
    		sql += " ,ifnull(ddd.childcount,0) childcount ";
    		// Counts direct children whose status code is not 3.
    		sql += " ,(select count(id) from datacatalog where derivativeparentid=d.id and datacatalogstatuscode<>3) readytotrain ";
    	
    		// The inner query picks the matching ids first, so the outer joins only add detail
    		// columns. The outer distinct collapses rows repeated by the tag join.
    		sql += " FROM datacatalog d inner join ";
    		sql += " ( ";
    		sql += " SELECT distinct id ";
    		sql += " FROM datacatalog d ";
    		sql += " where ";
    		sql += " d.datacatalogstatuscode<>3 ";
    		sql += " and d.accountno=?";
    		
    		if(!IsEmpty(dataCatalogId)){
    			sql += " and d.id=?";
    		}
    		
    		if(!IsEmpty(fileName)){
    			sql += " and d.filename like ?";
    		}
    		
    		
    		
    		
            if(!IsEmpty(dateFrom)){
    			sql += " and d.createddate >= ?";
    		}
    		
    		if(!IsEmpty(dateTo)){
    			sql += " and d.createddate <= ?";
    		}
    		
    		//try mini filter
    		miniFilter="";
			// Boxes within one group are joined with or, and the groups are joined with and; a
			// group with nothing checked adds no filter. For example, Original and Training give "
			// and ( d.processingdatatype='O' or  d.processingdatatype='T')".
			if(chkOriginal.equals("true") || chkWorking.equals("true") || chkTraining.equals("true") || chkNonTraining.equals("true")){
				miniFilter="";
				if(chkOriginal.equals("true")){
					miniFilter+=(" d.processingdatatype='O'");
				}
				if(chkWorking.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='W'");
				}
				if(chkTraining.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='T'");
				}
				if(chkNonTraining.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processingdatatype='N'");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			// These status values are literals, not placeholders, so this block adds nothing to
			// the bindings.
			if(chkQueued.equals("true") || chkProcessing.equals("true") || chkFinished.equals("true") || chkError.equals("true")){
				miniFilter="";
				if(chkQueued.equals("true")){
					miniFilter+=(" d.datacatalogstatuscode=4");
				}
				if(chkProcessing.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=5");
				}
				if(chkFinished.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=1");
				}
				if(chkError.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.datacatalogstatuscode=6");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			if(chkPlaceHolder.equals("true") || chkInterim.equals("true") || chkReadyToTrain.equals("true")){
				miniFilter="";
				if(chkPlaceHolder.equals("true")){
					miniFilter+=(" d.processdatastatus='P'");
				}
				if(chkInterim.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processdatastatus='I'");
				}
				if(chkReadyToTrain.equals("true")){
					miniFilter+=(miniFilter.length() > 0? " or " : "");
					miniFilter+=(" d.processdatastatus='R'");
				}
				sql +=" and (" + miniFilter + ")";
			}
			
			
			// Without allLevel and without a parent id, only top-level rows match, meaning a
			// parent that is null or empty.
			if(!allLevel){
				if(!IsEmpty(dataCatalogParentId)){
					sql+=" and d.derivativeparentid=? ";
				}else{
					sql+=" and (d.derivativeparentid is null or d.derivativeparentid = '')";
				}
			}
    		
    		sql += " ) dd on d.id=dd.id ";
    		// Inner joins drop catalog rows that have no file type, parent file type, status,
    		// subdomain version or domain.
    		sql += " inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
    		sql += " inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
    		sql += " inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
    		sql += " inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
    		sql += " inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
    		sql += " inner join domain do on do.domaincode=sd.domaincode ";
    		sql += " left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
    		sql += " left outer join accountuser u1 on u1.id=d.createdby ";
    		sql += " left outer join accountuser u2 on u2.id=d.updatedby ";
    		sql += " left outer join ";
    		sql += " ( ";
    		sql += " select count(id) childcount,derivativeparentid ";
    		sql += " from datacatalog ";
    		sql += " where  datacatalogstatuscode<>3 ";
    		sql += " group by derivativeparentid ";
    		// Gives a null childcount for rows with no children; ifnull in the select list turns
    		// this into 0.
    		sql += " ) ddd on ddd.derivativeparentid=d.id ";
    		
    		
    		sql += " where  1=1 ";
    		
    		if(!IsEmpty(subDomainVersionId)){
    			sql += " and sdd.subdomainversionid=? ";
    		}
    		
    		if(!IsEmpty(topLevelDomainId)){
    			sql += " and do.topleveldomainid=? ";
    		}
    		
    		if(!IsEmpty(domainCode)){
    			sql += " and do.domaincode=? ";
    		}
    		
    		
    		if(!IsEmpty(fileTypeCode)){
        		sql+=" and dft.datacatalogfiletypecode=?";
        	}
    		
    		if(!IsEmpty(username)){
    			sql += " and u1.username like ?";
    		}
    		
    		// A mergedtargetlist of '' matches neither branch, so such rows are always excluded.
    		if(chkMergeSource.equals("true")){
    			sql += " and (sdd.mergedtargetlist is not null and sdd.mergedtargetlist<>'') ";
    		}else{
    			sql += " and sdd.mergedtargetlist is null ";
    		}
    		
    		if(chkMergedTarget.equals("true")){
    			sql += " and (d.mergedidlist is not null and d.mergedidlist<>'') ";
    		}else{
    			sql += " and d.mergedidlist is null ";
    		}
    		
    		
			// orderBy is written into the SQL text, so only plain column lists are accepted
			if(!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,\\s]+")){
	    		sql+=" order by " + orderBy;
	    	}else{
	    		sql+=" order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
	    	}
	    	// With one value LIMIT takes it as the row count; with two it reads offset, then
	    	// count.
	    	if(!IsEmpty(startIndex)){
	    		sql+=" limit ?";
	    		if(!IsEmpty(rowCount)){
		    		sql+=", ?";
		    	}
	    	}
    		sql = db.prepareQuery(sql);
    		rsStatement = con.prepareStatement(sql);
    		
    		int p=1;
    		// The account number is always the first placeholder.
    		rsStatement.setString(p++, db.getValue2(accountNo));
    		if(!IsEmpty(dataCatalogId)){
    			rsStatement.setString(p++, db.getValue2(dataCatalogId));
    		}
    		
    		if(!IsEmpty(fileName)){
    			// Wraps the name for a substring match; % or _ in the input also act as wildcards.
    			rsStatement.setString(p++, "%" + fileName + "%");
    		}
    		
    		
    		
    		
            if(!IsEmpty(dateFrom)){
            	rsStatement.setString(p++, dateFrom);
    		}
    		
    		if(!IsEmpty(dateTo)){
    			rsStatement.setString(p++, dateTo);
    		}
    		
    		// Binds the parent id here, after the dates, because its placeholder sits inside the
    		// inner query before the outer where.
    		if(!allLevel){
				if(!IsEmpty(dataCatalogParentId)){
					rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
				}
			}
    		
    		if(!IsEmpty(subDomainVersionId)){
    			rsStatement.setString(p++, db.getValue2(subDomainVersionId));
    		}
    		
    		if(!IsEmpty(topLevelDomainId)){
    			rsStatement.setString(p++, db.getValue2(topLevelDomainId));
    		}
    		
    		if(!IsEmpty(domainCode)){
    			rsStatement.setString(p++, db.getValue2(domainCode));
    		}
    		
    		
    		
    		if(!IsEmpty(fileTypeCode)){
        		rsStatement.setString(p++, db.getValue2(fileTypeCode));
        	}
    		
    		if(!IsEmpty(username)){
    			rsStatement.setString(p++, "%" + username + "%");
    		}
    		
    		if(!IsEmpty(startIndex)){
	    		// A non-numeric value throws NumberFormatException, which goes through the catch
	    		// below.
	    		rsStatement.setInt(p++, Integer.parseInt(startIndex));
	    		if(!IsEmpty(rowCount)){
	    			rsStatement.setInt(p++, Integer.parseInt(rowCount));
		    	}
	    	}
    	
    		rst = rsStatement.executeQuery();
    		
    		 ResultSetMetaData oMeta = rst.getMetaData();
             int columns = oMeta.getColumnCount();
        
        
             while(rst.next()){
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i<= columns;i++){
            		// Rows are keyed by label, so aliases such as usercreate become the keys; a
            		// repeated label keeps the last column's value.
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}
            	alData.add(oRow);
             }
        
        
        
            return alData;
		
        }catch(Exception ex){
			// The exception from writeError is rethrown in place of the original.
			ex=db.writeError(ex);
			throw ex;
		}finally{
			if(rst!=null){
				rst.close();
			}
			if(rsStatement!=null){
				rsStatement.close();
			}
			if(con!=null){
				con.close();
			}
		}
	}
	
	
	public int getDataCatalogReportTotal(String startDate, String endDate, 
			String accountName, String username, String domainCode,
			String sourceLanguageAbbreviation, String sourceLanguageVariant,
			String targetLanguageAbbreviation, String targetLanguageVariant, boolean isManagement) throws Exception  {
		
		// Runs the full report and counts its rows, passing null for the last three report
		// arguments. A null or empty list gives 0.
		ArrayList<HashMap<String, Object>> list = getDataCatalogReport(startDate, endDate, 
				accountName, username, domainCode,
				sourceLanguageAbbreviation, sourceLanguageVariant,
				targetLanguageAbbreviation, targetLanguageVariant, null, null, null, isManagement);
		if(list!=null && list.size()>0){
			return list.size();
		}
		return 0;

	}


	
	public ArrayList<HashMap<String, Object>> getDataCatalogReport(String startDate, String endDate, String accountName, String username, String domainCode, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		
		String sql = "";
		
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "SELECT distinct d.*, a.accountno, a.shortname accountname ";
			sql += ", dft.datacatalogfiletypecode, dftp.datacatalogfiletypecode parentdatacatalogfiletypecode ";
			sql += ", dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", u1.username usercreate, d.createddate ";
			sql += ", td.id topleveldomainid, td.topleveldomainname ";
			sql += ", dc.domaincode, dc.domainname, dc.domainname2, sd.id subdomainversionid, sd.versionno ";
			
			sql += ", dc.sourcelanguagevariant domainsourcelanguagevariant, dc.targetlanguagevariant domaintargetlanguagevariant ";
			sql += ", l1.languageabbreviation domainsourcelanguageabbreviation, l1.language domainsourcelanguagename ";
			sql += ", l2.languageabbreviation domaintargetlanguageabbreviation, l2.language domaintargetlanguagename ";
			
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where d.datacatalogstatuscode=1 ";
			if(!IsEmpty(sourceLanguageAbbreviation)){
				sql += " and d.sourcelanguageabbreviation=?";
			}
			if(!IsEmpty(sourceLanguageVariant)){
				sql += " and d.sourcelanguagevariant=?";
			}
			if(!IsEmpty(targetLanguageAbbreviation)){
				sql += " and d.targetlanguageabbreviation=?";
			}
			if(!IsEmpty(targetLanguageVariant)){
				sql += " and d.targetlanguagevariant=?";
			}
			if(!IsEmpty(startDate)){
				sql += " and d.createddate >= ?";
			}
			if(!IsEmpty(endDate)){
				sql += " and d.createddate <= ?";
			}
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join account a on a.accountno=d.accountno ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join domain dc on dc.domaincode=sd.domaincode ";
			sql += "left outer join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += "left outer join languagepair lp on lp.languagepaircode=dc.languagepaircode ";
			sql += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			
			sql += " where  1=1 ";
			
			if(!isManagement){
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}
			
			if(!IsEmpty(accountName)){
				sql += " and a.shortname like ?";
			}
			
			if(!IsEmpty(domainCode)){
				sql += " and dc.domaincode like ?";
			}
			
			if(!IsEmpty(username)){
				sql += " and u1.username like ?";
			}
			
			if(!IsEmpty(orderBy)){
				sql += " order by " + orderBy;
			}
			else{
				sql += " order by  d.accountno, a.shortname, dc.domaincode ";
			}
			
			if(!IsEmpty(startIndex)){
				sql += " limit ?"; 
				if(!IsEmpty(rowCount)){
					sql += ", ?"; 
				}
			}
			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			
			if(!IsEmpty(sourceLanguageAbbreviation)){
				rsStatement.setString(p++, sourceLanguageAbbreviation);
			}
			
			if(!IsEmpty(sourceLanguageVariant)){
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			
			if(!IsEmpty(targetLanguageAbbreviation)){
				rsStatement.setString(p++, targetLanguageAbbreviation);
			}
			
			if(!IsEmpty(targetLanguageVariant)){
				rsStatement.setString(p++, targetLanguageVariant);
			}
			
			if(!IsEmpty(startDate)){
				rsStatement.setString(p++, startDate);
			}
			
			if(!IsEmpty(endDate)){
				rsStatement.setString(p++, endDate);
			}
			
			if(!IsEmpty(accountName)){
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			
			if(!IsEmpty(domainCode)){
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			
			if(!IsEmpty(username)){
				rsStatement.setString(p++, "%" + username + "%");
			}
			
			if(!IsEmpty(startIndex)){
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if(!IsEmpty(rowCount)){
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while(rst.next()){
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				
				alData.add(oRow);
			}
			
			return alData;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rst != null)
				rst.close();
			if(rsStatement != null)
				rsStatement.close();
			
			if(con!=null){
				con.close();
			}
		}
	}
	
	// STEP 1: retrieve the id from the counter table
	// STEP 2: in the counter table update the nextvalue by adding 1.
	// on a SQL error roll back, if all successful commit
	public String getNextDataCatalog()throws Exception  {
	    int nextValue = -1;
	    ResultSet oResultSet = null;
	    PreparedStatement rsStatement = null;
	    Connection oConn = DriverManager.getConnection(db.connectionString);
	    oConn.setAutoCommit(false);
	    DriverManager.setLoginTimeout(db.connectionTimeout);
	    try 
	    {
	        String key = "datacatalogid";
	        
	        String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";

	        sCommandText += " where `key`= ? for update; ";
	        
	        sCommandText = db.prepareQuery(sCommandText);
			rsStatement = oConn.prepareStatement(sCommandText);
			
			rsStatement.setString(1, key);
	        
	        oResultSet = rsStatement.executeQuery();
	        
	        if (oResultSet.next()) 
	        {
	            nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
			}
	        
	        if (nextValue != -1)
	        {
	            sCommandText = "";
	            sCommandText += "update counterconfig set nextvalue = (? + 1) ";
	            sCommandText += "where `key` = ?; ";
	            sCommandText = db.prepareQuery(sCommandText);
				rsStatement = oConn.prepareStatement(sCommandText);
				
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				
	            rsStatement.executeUpdate();
	        }
	        oConn.commit();
	    }catch (SQLException e) 
	    {
	        if (oConn != null)
	        {
	        	oConn.rollback();
	        }
	        throw e;
	    }
	    finally
	    {
	    	if(oResultSet != null)
	    		oResultSet.close();
	    	if(rsStatement != null)
	    		rsStatement.close();
	        if (oConn != null)
	        {
	            oConn.close();
	        }
	    }

	    return String.valueOf(nextValue);
	} 
	
	public int insertDataCatalog(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String metaData, String createdBy, String subDomainVersionId, String tags, String LSEActiveVersion) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			//get the next id for the data catalog table
			
			String idCounter = "0";
			if(id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}
			
			sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode";

			if(LSEActiveVersion.equals("4")){
				sql += ", metadata ";
			}
			
			sql += ", createddate, createdby, updateddate, updatedby) "; 
			sql += " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			
			if(LSEActiveVersion.equals("4")){
				sql += ",?";
			}
			
			sql += ",now(),?,now(),?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, sourceLanguageVariant);
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, comment);
			rsStatement.setString(p++, db.getValue2(statusCode));
			
			if(LSEActiveVersion.equals("4")){
				rsStatement.setString(p++, metaData);
			}
			
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int ret = rsStatement.executeUpdate();
			
			if(ret > -1){
				String dataCatalogIdString = id;
				
				//insert data catalog mapping
				if(subDomainVersionId.length() > 0){
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
				
				if(tags != null && tags.length() > 0){
					String[] tagList = tags.split(",");
					
					for(int i=0;i<tagList.length;i++){
						if(tagList[i].trim().length() > 0){
							insertDataCatalogTags(dataCatalogIdString, tagList[i]);
						}
					}
				}
			}
			
			return 1;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rsStatement != null){
				rsStatement.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String[] tags, String createdBy) throws Exception{
		return insertDataCatalogFromProcessScript(id, derivativeParentId, topDerivativeParentId, datacatalogType, accountNo, filePath, fileName, fileType, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, rows, sourceWords, targetWords, fileSizeK, comment, statusCode, processingDataType, null, processLinkId, processLinkVersionNo, subDomainVersionId, tags, createdBy);
	}
	
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType, String processingDataStatus, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String[] tags, String createdBy) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement rsStatement = null;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			//get the next id for the data catalog table
			
			String idCounter = "0";
			if(id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}
			
			sql = "";
			sql = "insert into datacatalog (id";
			
			if(derivativeParentId != null){
				sql += ", derivativeparentid";
			}
			
			if(topDerivativeParentId != null){
				sql += ", topderivativeparentid";
			}
			
			if(processingDataStatus != null){
				sql += ", processdatastatus";
			}
			
			sql += ", datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ,processingdatatype, processlinkid ,processlinkversionno ";
			sql += " , createddate, createdby, updateddate, updatedby) "; 
			sql += " values (?";
			
			if(derivativeParentId != null){
				sql += ",?";
			}
			
			if(topDerivativeParentId != null){
				sql += ",?";
			}
		
			if(processingDataStatus != null){
				sql += ",?";
			}												
			
			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(id));
			
			if(derivativeParentId != null){
				rsStatement.setString(p++, db.getValue2(derivativeParentId));
			}
			
			if(topDerivativeParentId != null){
				rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			}
			
			if(processingDataStatus != null){
				rsStatement.setString(p++, db.getValue2(processingDataStatus));
			}
			
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(filePath));
			rsStatement.setString(p++, db.getValue2(fileName));
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(sourceLanguageVariant));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(targetLanguageVariant));
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setDouble(p++, Double.parseDouble(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(processLinkId));
			rsStatement.setString(p++, db.getValue2(processLinkVersionNo));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			
			int ret = rsStatement.executeUpdate();
			
			if(ret > -1){
				String dataCatalogIdString = id;
				
				//insert data catalog mapping
				if(subDomainVersionId.length() > 0){
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
				
				if(tags != null && tags.length > 0){
					for(int i=0;i<tags.length;i++){
						if(tags[i].trim().length() > 0){
							insertDataCatalogTags(dataCatalogIdString, tags[i]);
						}
					}
				}
			}
			
			return 1;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(rsStatement != null){
				rsStatement.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int updateDataCatalog(String dataCatalogId, HashMap<String,String> hmData) throws Exception{
		Class.forName(db.driver).newInstance();
		Connection con = null;
		String sql = "";
		PreparedStatement stmt = null;
		int ret = -1;
		
		try{
			con = DriverManager.getConnection(db.connectionString);
			
			sql = "";
			sql = "update datacatalog set ";
			
			Iterator<String> itKeys = hmData.keySet().iterator();
			String strKey = null;
			String strSetVal = "";
			// values are bound as parameters in the order of the keys
			ArrayList<String> values = new ArrayList<String>();
			while(itKeys.hasNext()){
				strKey = itKeys.next();
				
				if(strSetVal.length() > 0)
					strSetVal += ",";
				
				strSetVal += "`" + strKey + "` = ? ";
				values.add(hmData.get(strKey));
			}
			
			sql += strSetVal;
			sql += " where id=?";

			sql = db.prepareQuery(sql);
			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			
			int p = 1;
			for(String value : values){
				stmt.setString(p++, value);
			}
			stmt.setString(p, dataCatalogId);
			
			ret = stmt.executeUpdate();

			return ret;
		}catch(Exception e){
			Exception e1 = db.writeError(e);
			
			throw e1;
		}finally{
			if(stmt != null){
				stmt.close();
			}
			
			if(con != null){
				con.close();
			}	
		}
	}
	
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String accountUserId) throws Exception{
		return updateDataCatalogFromProcessScript(dataCatalogId, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode, null, accountUserId);
	}

/**
 * Each method opens and closes its own connection, so no transaction spans two calls. Every
 * failure passes through db.writeError and is rethrown.
 */


	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String processdatastatus, String accountUserId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		int ret = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "update datacatalog set updateddate=now() ";
			if (! IsEmpty(accountUserId)) sql += ",updatedby=?" ;			
			if (! IsEmpty(datacatalogstatuscode)) sql += ",datacatalogstatuscode=?" ; 
			
			if (! IsEmpty(rows)) sql += ",`rows`=?";
			if (! IsEmpty(sourcewords)) sql += ",sourcewords=?";
			if (! IsEmpty(targetwords)) sql += ",targetwords=?";
			if (! IsEmpty(filesizek)) sql += ",filesizek=?";
			// This literal adds no placeholder, so the bind sequence below stays unchanged. The
			// type is forced to 'W' only when a status code is supplied.
			if (! IsEmpty(datacatalogstatuscode)) sql += ",processingdatatype='W'";
			if (! IsEmpty(processdatastatus)) sql += ",processdatastatus=?";
			sql += " where id=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			
			// Bindings must follow exactly the order in which the optional clauses were appended
			// above. Adding, removing or reordering a clause on one side without the other shifts
			// every later value into the wrong column.
			p = 1;			
			if (! IsEmpty(accountUserId)) rsStatement.setString(p++, db.getValue2(accountUserId));
			if (! IsEmpty(datacatalogstatuscode)) rsStatement.setString(p++, db.getValue2(datacatalogstatuscode));
			if (! IsEmpty(rows)) rsStatement.setString(p++, db.getValue2(rows));
			if (! IsEmpty(sourcewords)) rsStatement.setString(p++, db.getValue2(sourcewords));
			if (! IsEmpty(targetwords)) rsStatement.setString(p++, db.getValue2(targetwords));
			// Bound as a double, so a non-numeric size throws and the whole update is skipped.
			if (! IsEmpty(filesizek)) rsStatement.setDouble(p++, Double.parseDouble(filesizek));
			if (! IsEmpty(processdatastatus)) rsStatement.setString(p++, db.getValue2(processdatastatus));
			rsStatement.setString(p++, db.getValue2(dataCatalogId));			
			
			ret = rsStatement.executeUpdate();			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return ret;
	} 	
	
	
	public void updateSubDomainVersionDataRequirements(String subDomainVersionId, String fileType, String rows, String sourceWords,	String targetWords,	String size) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
						
			// Empty counts become "0" so they add nothing. A null argument throws here before any
			// SQL is built. Size is not defaulted, so for type 12 it must hold a number.
			if (rows.length() == 0) rows = "0";
			if (sourceWords.length() == 0) sourceWords = "0";
			if (targetWords.length() == 0) targetWords = "0";
			
			// The no-op "id=id" keeps the SET clause valid when the file type matches none of the
			// branches. In that case the statement changes nothing but still runs.
			sql = "update subdomainversion set id=id ";			
			int iFileType = Integer.parseInt(fileType);
			
			if (iFileType == 9) {
				// Each value is added to the stored total, and a null column counts as 0. For
				// example, a stored 100 with rows "20" becomes 120. The parentheses around each
				// placeholder keep a negative value a subtraction.
				sql = sql + ", currentbilingualsegments=(ifnull(currentbilingualsegments,0)+(?))";
				sql = sql + ", currentbilingualsourcewords=(ifnull(currentbilingualsourcewords,0)+(?))";
				sql = sql + ", currentbilingualtargetwords=(ifnull(currentbilingualtargetwords,0)+(?))";
			}  
			else if (iFileType == 10) sql = sql + ", currentdictionarysegments=(ifnull(currentdictionarysegments,0)+(?))";
			else if (iFileType == 12) sql = sql + ", currentmonolingualdatasize=(ifnull(currentmonolingualdatasize,0)+(?))";
			else if (iFileType == 13) sql = sql + ", currentmonolingualurlcount=(ifnull(currentmonolingualurlcount,0)+(?))";
			sql = sql + "where id=?" ;				
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;

			// The bind branches must mirror the SQL branches above one for one, or the id lands in
			// the wrong placeholder.
			if (iFileType == 9) {
				rsStatement.setString(p++, db.getValue2(rows));
				rsStatement.setString(p++, db.getValue2(sourceWords));
				rsStatement.setString(p++, db.getValue2(targetWords));
			}
			else if (iFileType == 10) rsStatement.setString(p++, db.getValue2(rows));
			else if (iFileType == 12) rsStatement.setDouble(p++, Double.parseDouble(size));
			else if (iFileType == 13) rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));			
			
			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}

	}
	

	/**
	 * Rebuilds the totals from scratch and overwrites them, unlike the incremental update above.
	 * An empty catalog list sets every total to zero.
	 */
	public void reCalculateSubDomainVersionDataRequirements(String subDomainVersionId, String accountNo) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {
			Common _common = new Common(null,_application);			

			int sumBilingualSegments = 0;
			int sumBilingualSourceWords = 0;
			int sumBilingualTargetWords = 0;
			int sumDictionarySegments = 0;
			double sumMonolingualDataSize = 0;
			int sumMonolingualURLCount = 0;
			
			int rows = 0;
			int sourceWords = 0;
			int targetWords = 0;
			double size = 0;
			String sRows, sSourceWords, sTargetWords,sSize, fileType; 
			ArrayList<HashMap<String,Object>> dataCatalogList = getSubDomainVersionDataCatalog(accountNo,subDomainVersionId,null, null);
			HashMap<String,Object> dataCatalog;

			// Only file types 9, 10, 12 and 13 contribute; other types are skipped. Empty values
			// count as 0, so rows "10" and "" sum to 10. The int sums wrap silently past
			// Integer.MAX_VALUE.
			if (dataCatalogList != null && dataCatalogList.size() > 0) {
				for (int i = 0; i < dataCatalogList.size(); i++) {
					dataCatalog = dataCatalogList.get(i);
					fileType = _common.getHashMapValue(dataCatalog,"datacatalogfiletypecode");					
					if (fileType.equals("9")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						sSourceWords = _common.getHashMapValue(dataCatalog,"sourcewords");
						sTargetWords = _common.getHashMapValue(dataCatalog,"targetwords");

						if (sRows.length() == 0) sRows = "0";
						if (sSourceWords.length() == 0) sSourceWords = "0";
						if (sTargetWords.length() == 0) sTargetWords = "0";
			
						rows = Integer.parseInt(sRows);
						sourceWords = Integer.parseInt(sSourceWords);
						targetWords = Integer.parseInt(sTargetWords);
						
						sumBilingualSegments = sumBilingualSegments + rows;
						sumBilingualSourceWords = sumBilingualSourceWords + sourceWords;
						sumBilingualTargetWords = sumBilingualTargetWords + targetWords;
					}
					else if (fileType.equals("10")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						if (sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumDictionarySegments = sumDictionarySegments + rows;
					}
					else if (fileType.equals("12")) {
						sSize = _common.getHashMapValue(dataCatalog,"filesizek");
						if (sSize.length() == 0) sSize = "0";
						size = Double.parseDouble(sSize);
						sumMonolingualDataSize = sumMonolingualDataSize + size;
					}
					else if (fileType.equals("13")) {
						sRows = _common.getHashMapValue(dataCatalog,"rows");
						if (sRows.length() == 0) sRows = "0";
						rows = Integer.parseInt(sRows);
						sumMonolingualURLCount = sumMonolingualURLCount + rows;
					}
				}
			}			
			
			
			// The connection opens only after all parsing, so a non-numeric value fails before any
			// database work.
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			int p;
			sql = "update subdomainversion set " ;
			sql = sql +  " currentbilingualsegments=?";
			sql = sql +  ", currentbilingualsourcewords=?";
			sql = sql +  ", currentbilingualtargetwords=?";
			sql = sql +  ", currentdictionarysegments=?";
			sql = sql +  ", currentmonolingualdatasize=?";
			sql = sql +  ", currentmonolingualurlcount=?";
			sql = sql +  " where id=?"  ;			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			

			rsStatement.setInt(p++, sumBilingualSegments);
			rsStatement.setInt(p++, sumBilingualSourceWords);
			rsStatement.setInt(p++, sumBilingualTargetWords);
			rsStatement.setInt(p++, sumDictionarySegments);
			rsStatement.setDouble(p++, sumMonolingualDataSize);
			rsStatement.setInt(p++, sumMonolingualURLCount);
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));			
			
			rsStatement.executeUpdate();
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
		
	}
	
	
	/**
	 * Returns true when at least one link row exists. Both ids must parse as integers, or the call
	 * throws.
	 */
	public boolean isSubDomainVersionDataCatalogExist(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "select * from subdomainversiondatacatalog where datacatalogid=? and subdomainversionid=? ";			

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));	
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));	
			rst = rsStatement.executeQuery();
			// The early return still runs the finally block, so the result set and connection are
			// closed.
			if (! rst.next()) return false;
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return true;
	} 		 
	
	
	/**
	 * Inserts one link without checking for an existing one; isSubDomainVersionDataCatalogExist
	 * answers that question.
	 */
	public void insertSubDomainVersionDataCatalog(String dataCatalogId, String subDomainVersionId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql = "insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid)  values (?,?)";			

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));	
			rsStatement.setInt(2, Integer.parseInt(subDomainVersionId));	
			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}
	

	public void deleteDataCatalog(String dataCatalogId) throws Exception {
		deleteDataCatalog(dataCatalogId,null);
	}
	
	public void deleteDataCatalog(String dataCatalogId,String accountNo) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";			
			// Soft delete: the row stays and only its status becomes 3. The account filter is
			// always applied, so an id alone matches nothing unless its account also matches.
			sql = "update datacatalog set datacatalogstatuscode=3,updateddate=now() where id=? and accountno=? ";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(dataCatalogId));	 
			rsStatement.setString(p++, db.getValue2(accountNo));				
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}	
	
	public void deleteSubDomainVersionDataCatalog(String dataCatalogId,String subDomainVersionId) throws Exception {
		deleteSubDomainVersionDataCatalog(dataCatalogId,subDomainVersionId,null, false);
	}
	public void deleteSubDomainVersionDataCatalog(String dataCatalogId,String subDomainVersionId,String accountNo,Boolean checkSecurity) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			// the permission check requires an account that owns the data catalog
			if (checkSecurity) {
				Boolean bCheck = false;
				if (! IsEmpty(accountNo)) {
					Security oSecurity = new Security(_application);
					bCheck = oSecurity.checkSubDomainVersionDataCatalogAccount(accountNo, subDomainVersionId, dataCatalogId);
				}
				// An empty account number, a null result or false all deny the delete before any
				// connection is opened.
				if (bCheck == null || ! bCheck) {
					throw new java.lang.Exception("You don't have permission to delete sub domain version data catalog.");
				}
			}
			
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";			
			sql = "delete from subdomainversiondatacatalog  where datacatalogid=? and subdomainversionid=?";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			rsStatement.setString(p++, db.getValue2(dataCatalogId));	 
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));	 				
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}		
	

	public ArrayList<HashMap<String,Object>> getDataCatalogTags(String accountNo, String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			// Distinct collapses a tag repeated across the account's catalogs into one row.
			sql = "select distinct dt.tag ";
			sql += " from datacatalogtags dt ";			
			sql += " inner join datacatalog d on d.id=dt.datacatalogid ";			
			// The account filter is mandatory. The data catalog id only narrows it further when
			// present.
			sql += " where 1=1  ";			
			sql += " and d.accountno=? ";			
			if (! IsEmpty(dataCatalogId))  sql += " and d.id=? ";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			
			rsStatement.setString(p++, db.getValue2(accountNo)); 
			if (! IsEmpty(dataCatalogId))  rsStatement.setString(p++, db.getValue2(dataCatalogId)); 
			rst = rsStatement.executeQuery();
			
			
			// Each row becomes a map keyed by column label, so callers depend on the selected
			// column names.
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	
			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;
	}
	
	
	public void insertDataCatalogTags(String dataCatalogId, String tag) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";

			sql = "insert into datacatalogtags (datacatalogid, tag)  values (?,?)";			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;			
			rsStatement.setString(p++, db.getValue2(dataCatalogId)); 
			// The tag is bound as given, without passing through getValue2.
			rsStatement.setString(p++, tag); 

			rsStatement.executeUpdate();

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	}
	

	/**
	 * Removes every tag of the catalog at once. The id must parse as an integer.
	 */
	public void deleteDataCatalogTags(String dataCatalogId) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			
			sql += "delete from datacatalogtags where datacatalogid=?";			
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId)); 

			rsStatement.executeUpdate();			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) 	rsStatement.close();			
			if (con != null) 			con.close();
		}
	} 	
	
	
	public ArrayList<HashMap<String,Object>> getDomainCustomizationGuidanceQuality(String code, String name, String desc) throws Exception {	
		Class.forName(db.driver).newInstance();
		Connection con = null;
		int p;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			// "1=1" lets every optional filter begin with "and". With all filters empty, every row
			// is returned ordered by code.
			String sql = "SELECT * FROM domaincustomizationguidancequality where 1=1 ";
			
			if(! IsEmpty(code)) sql += 	" and domaincustomizationguidancequalitycode=? ";
			if(! IsEmpty(name)) sql += 	" and domaincustomizationguidancequalityname like  ? ";
			if(! IsEmpty(desc)) sql += 	" and domaincustomizationguidancequalitydesc like ? ";			
			sql += 	" order by domaincustomizationguidancequalitycode ";							
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			p = 1;
			
			if(! IsEmpty(code))	rsStatement.setString(p++, db.getValue2(code));
			// Wrapping in % gives a substring match. Any % or _ inside the input also acts as a
			// wildcard, because LIKE treats them that way.
			if(! IsEmpty(name))	rsStatement.setString(p++, "%" + name + "%");
			if(! IsEmpty(desc))	rsStatement.setString(p++, "%" + desc + "%");

			rst = rsStatement.executeQuery();
			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	

		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;

	}
	

	public ArrayList<HashMap<String,Object>> getSubDomainTags(String domainCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "select * from subdomaintags where domaincode=? ";
			sql = db.prepareQuery(sql); 
			rsStatement = con.prepareStatement(sql);
			
			// The domain code is bound as given, without passing through getValue2.
			rsStatement.setString(1, domainCode); 
			
			rst = rsStatement.executeQuery();
			
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next())	{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}	
			
			
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) 			rst.close();
			if (rsStatement != null) 	rsStatement.close();
			if (con != null) 			con.close();
		}
		return alData;
	}		
	

/**
 * Each method opens its own connection from db.connectionString, runs one statement and closes it
 * before returning. No connection is kept between calls.
 */
	
	
	public void insertSubDomainTags(String domainCode, String tag) throws Exception {

		// Driver loading sits outside the try, so a failure here reaches the caller directly
		// rather than through db.writeError.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "insert into subdomaintags (domaincode, tag)  values (?, ?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// A null or non-numeric domainCode makes parseInt throw inside the try, so it surfaces
			// through db.writeError and nothing is inserted.
			rsStatement.setInt(1, java.lang.Integer.parseInt(domainCode));
			rsStatement.setString(2, tag);
			
			rsStatement.executeUpdate();

		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}

	/**
	 * Removes every tag row for the domain code. A code with no tags deletes nothing and raises no
	 * error.
	 */
	public void deleteSubDomainTags(String domainCode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += "delete from subdomaintags ";
			sql += "where domaincode=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, java.lang.Integer.parseInt(domainCode));

			rsStatement.executeUpdate();
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}

	/**
	 * Gathers defaults from three levels: the account with this language pair, the account with no
	 * language pair, and account '-1' with no language pair. UNION drops identical rows, and with
	 * no ORDER BY the levels come back in no set order. Callers must read accountno and
	 * languagepaircode to tell them apart.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainVersionDefaults(String subDomainVersionTypeCode, String accountNo, String lpCode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += "select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno=? and languagepaircode=? ";
			sql += " union ";
			sql += " select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno=? and (languagepaircode is null || languagepaircode='') ";
			sql += " union ";
			sql += " select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno='-1' and (languagepaircode is null || languagepaircode='') ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// There are six placeholders: type, account and pair, then type and account, then type
			// alone, because the last branch fixes the account as '-1'. A new condition needs its
			// bind at the matching position.
			int p=1;
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(lpCode));
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				// Keys are column labels, so SQL aliases become the map keys. If two columns share
				// a label, the later one overwrites the earlier.
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
			
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Lists an account's top-level domains with their domains and each domain's highest version
	 * whose status is not 8. With bActive, the domain's updateddate must fall within the dates,
	 * inclusive. Otherwise it must lie at or beyond either bound. An empty date leaves that side
	 * open.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getCustomEnginesActive(String accountNo, String startDate, String endDate, boolean bActive) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", sd.id trainingversionid ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			sql += "FROM topleveldomain td ";
			sql += "left outer join domain d on d.topleveldomainid=td.id ";
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion sd where sd.domaincode=d.domaincode and sd.subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "where 1=1 ";
			// Comparing a NULL with 8 is never true, so a top-level domain with no domain or no
			// version is dropped here even though the joins are outer.
			sql += " and sd.subdomainversionstatuscode<>8 ";
			sql += " and td.accountno=?";
			if (bActive) {
				if (!this.IsEmpty(startDate))
					sql += " and d.updateddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and d.updateddate <= ?";
			}
			else {
				// inactive: last updated before the start date or after the end date
				String dd = "";
				// The OR group is wrapped in parentheses so it stays one term of the AND chain.
				// With both dates the tail reads " and  (d.updateddate <= ? or  d.updateddate >=
				// ?)". With only an end date it reads " and  ( d.updateddate >= ?)". With neither
				// date, no date condition is added.
				if (!this.IsEmpty(startDate)) {
					dd += " (d.updateddate <= ?";
				}
				if (!this.IsEmpty(endDate)) {
					if (dd.length() > 0)
						dd += " or ";
					else
						dd += " (";
					dd += " d.updateddate >= ?";
				}
				if (dd.length() > 0)
					dd += ")";
				if (dd.length() > 0)
					sql += " and " + dd;
			}
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			// Binds must follow the order the clauses were appended: account, then start, then
			// end. Both branches append start before end, so they bind the same way.
			if (bActive) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}
			else {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Returns the count as text, or an empty string if the query yields no value. bGetAll ignores
	 * both dates, and an empty date leaves that side of the range open.
	 */
	public java.lang.String getTopLevelDomainsCreatedCount(String accountNo, String startDate, String endDate, boolean bGetAll) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String resultValue = "";

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT count(id) FROM topleveldomain where accountno=?";
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					sql += " and createddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and createddate <= ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

		}
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return resultValue;
	}
	
	/**
	 * Counts the account's domains by their own updateddate. The result is text, or an empty
	 * string if the query yields no value. bGetAll ignores both dates.
	 */
	public java.lang.String getSubDomainsCreatedCount(String accountNo, String startDate, String endDate, boolean bGetAll) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String resultValue = "";

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT count(d.domaincode) FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "where td.accountno=?";
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					sql += " and d.updateddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and d.updateddate <= ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return resultValue;
	}
	
	/**
	 * Lists the account's domains whose updateddate falls within the dates, inclusive. Either
	 * empty date leaves that bound open.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainsChanged(String accountNo, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT d.domaincode, d.topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";
			sql += "FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "where td.accountno=?";
			if (!this.IsEmpty(startDate))
				sql += " and d.updateddate >= ?";
			if (!this.IsEmpty(endDate))
				sql += " and d.updateddate <= ?";
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!this.IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!this.IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Returns only notes with includereport=1 on one domain. The dates filter on the domain's
	 * updateddate, not on the note's own fields.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainNotesChanged(String domainCode, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			// No comma follows topleveldomainname, so "linkname" on the next line becomes its
			// alias. The row key is linkname, not topleveldomainname, and td.id appears under the
			// key topleveldomaincode.
			sql += ", l.domaincode, l.domainname, td.id topleveldomaincode, td.topleveldomainname ";
			sql += " linkname from note n ";
			sql += "inner join domain l on l.domaincode=n.linkid ";
			sql += "inner join topleveldomain td on td.id=l.topleveldomainid ";
			sql += "left outer join accountuser au1 on au1.id=n.createdby ";
			sql += "left outer join accountuser au2 on au2.id=n.updatedby ";
			sql += " where n.includereport=1 and l.domaincode=?";
			if (!this.IsEmpty(startDate))
				sql += " and l.updateddate >= ?";
			if (!this.IsEmpty(endDate))
				sql += " and l.updateddate <= ?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(domainCode));
			if (!this.IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!this.IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainVersionsChanged(String accountNo, String domainCode, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname ";
			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "where 1=1 ";
			sql += " and td.accountno=?";
			sql += " and sd.domaincode=?";
			sql += " order by sd.domaincode, sd.versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Both codes are parsed as integers. A null or non-numeric value fails inside the try
			// and surfaces through db.writeError. Rows come ordered by version number.
			rsStatement.setInt(1, java.lang.Integer.parseInt(accountNo));
			rsStatement.setInt(2, java.lang.Integer.parseInt(domainCode));

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	


	public ArrayList<HashMap<String, Object>> getSubDomainVersionNotesChanged(String versionId,String startDate, String endDate) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql="select n.*, au1.username usercreate, au2.username userupdate ";
			sql += ", concat(l.domaincode, '-', d.domainname, ', version ',  l.versionno), td.id topleveldomaincode, td.topleveldomainname ";
			sql += " linkname from note n ";		
			sql += "inner join subdomainversion l on l.id=n.linkid ";
			sql += "inner join domain d on d.domaincode=l.domaincode ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join accountuser au1 on au1.id=n.createdby ";
			sql += "left outer join accountuser au2 on au2.id=n.updatedby ";
			sql += " where n.includereport=1 and l.id=? and includereport=1 ";
			if (!IsEmpty(startDate)) {
				sql += " and l.updateddate >= ?";
			}
			if (!IsEmpty(endDate)) {
				sql += " and l.updateddate <= ?";
			}
		    sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(versionId));
			if (!IsEmpty(startDate)) {
				rsStatement.setString(p++, startDate);
			}
			if (!IsEmpty(endDate)) {
				rsStatement.setString(p++, endDate);
			}
			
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
			if (rst != null) {
				rst.close();
			}	
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogsChanged(String accountNo,String subDomainVersionId,String startDate, String endDate) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql="SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename, u1.username usercreate, u2.username userupdate ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where d.accountno=? ";
			if (!IsEmpty(startDate)) {
				sql += " and d.updateddate >= ?";
			}
			if (!IsEmpty(endDate)) {
				sql += " and d.updateddate <= ?";
			}			
			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";		
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " where datacatalogstatuscode=1 ";
			sql += " and sdd.subdomainversionid=? ";
			sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
		    sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(startDate)) {
				rsStatement.setString(p++, startDate);
			}
			if (!IsEmpty(endDate)) {
				rsStatement.setString(p++, endDate);
			}
			
			rsStatement.setString(p++, db.getValue2(subDomainVersionId));
			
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
			if (rst != null) {
				rst.close();
			}	
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}	
	
	public int getCustomEngineProductionTotal(String accountNo)  throws Exception {
		ArrayList<HashMap<String, Object>> list=this.getCustomEngineProduction(accountNo,null,null,null);
		if (list!=null&&list.size()>0) {
			return list.size();
		} else {
			return 0;
		}
	}		
	public ArrayList<HashMap<String, Object>> getCustomEngineProduction(String accountNo,String orderBy,String startIndex,String rowCount) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql="SELECT distinct ad.domaincode, ad.languagepaircode ";
			sql += ", sum(es.totalwordsday) totalwordsday, sum(es.totalwordsmonth) totalwordsmonth ";
			sql += ", sum(es.totalwordsyear) totalwordsyear, sum(es.totalwordsall) totalwordsall ";		
			sql += ", sum(es.totaljobsday) totaljobsday, sum(es.totaljobsmonth) totaljobsmonth ";
			sql += ", sum(es.totaljobsyear) totaljobsyear, sum(es.totaljobsall) totaljobsall ";	
			sql += ", d.domainname, d.domainname2, d.domaindesc ";	
			sql += ", d.updateddate lastupdated, max(es.lastaccessed) lastaccessed ";			
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", td.accountno, td.id topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";
			sql += "FROM accountdomain ad ";
			sql += "left outer join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
			sql += "left outer join language ls on lp.sourcelanguagecode=ls.languagecode ";	
			sql += "left outer join language lt on lp.targetlanguagecode=lt.languagecode ";
			sql += "left outer join domain d on ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "left outer join accountenginesummary es on es.domaincode=ad.domaincode and es.languagepaircode=ad.languagepaircode ";
			sql += "and es.accountno=ad.accountno ";
			sql += "where ad.disabled=0 and d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";
			
			if (!IsEmpty(accountNo)) {
				sql += " and ad.accountno=? and td.accountno=?";
			}
			sql += " group by ad.languagepaircode, ad.domaincode ";
			if (!IsEmpty(orderBy)) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by td.id, td.sourcelanguage, d.sourcelanguagevariant, td.targetlanguage, d.targetlanguagevariant, d.domainname, d.domainname2, max(es.lastaccessed) desc";
			}
			if (!IsEmpty(startIndex)) { 
				sql += " limit ?";
				if (!IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}
		    sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(startIndex)) {
				rsStatement.setInt(p++,Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));	
				}
			}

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
			if (rst != null) {
				rst.close();
			}	
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDataCatalogFileName(String accountNo,String prefixName,String subfixName) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql="SELECT d.id, d.filename FROM datacatalog d ";
			sql += "where 1=1 ";
			
			if (!IsEmpty(accountNo)) {
				sql += " and d.accountno=?";
			}
			if (!IsEmpty(prefixName)) {
				sql += " and d.filename like ?";
			}			
			if (!IsEmpty(subfixName)) {
				sql += " and d.filename like ?";
			}
			sql += " order by  d.filename ";
		    sql=db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!IsEmpty(prefixName)) {
				rsStatement.setString(p++,prefixName+"%");	
			}			
			if (!IsEmpty(subfixName)) {
				rsStatement.setString(p++,"%"+subfixName);
			}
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
			if (rst != null) {
				rst.close();
			}	
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}
	
	public int insertDataCatalogFromCrawlCut(String id, String derivativeParentId, String topDerivativeParentId,String datacatalogType,
			String accountNo, String filePath, String fileName, String fileType, String targetLanguageAbbreviation, 
			String rows,String sourceWords, String targetWords, String fileSizeK, String statusCode, String processingDataType,String subDomainVersionId, String createdBy) 
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String idCounter = "0";
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;	
			}
			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ,processingdatatype, createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,'','',?,'',?,?,?,?,?,?,now(),?,now(),?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;			
			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);			
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));			
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			int ret = rsStatement.executeUpdate();			
			if (ret > -1) {
				String dataCatalogIdString = id;				
				if (subDomainVersionId.length() > 0) {
					this.insertSubDomainVersionDataCatalog(dataCatalogIdString,subDomainVersionId);
				}
			}			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}
	
	public int insertDataCatalogCrawlerCut(String id, String derivativeParentId, String topDerivativeParentId,String datacatalogType,
			String accountNo, String filePath, String fileName, String fileType, String targetLanguageAbbreviation, String targetLanguageVariant,
			String rows,String sourceWords, String targetWords, String fileSizeK, String statusCode, String processingDataType,String subDomainVersionId, String createdBy) 
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String idCounter = "0";
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;	
			}
			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, datacatalogstatuscode ,processingdatatype, createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,'','',?,?,?,?,?,?,?,?,now(),?,now(),?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;			
			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);			
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));			
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));
			int ret = rsStatement.executeUpdate();			
			if (ret > -1) {
				String dataCatalogIdString = id;				
				if (subDomainVersionId.length() > 0) {
					this.insertSubDomainVersionDataCatalog(dataCatalogIdString,subDomainVersionId);
				}
			}			
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}
	



 /**
  * Lists data catalog files for a subdomain version, optionally narrowed by engine assembly, file
  * type and languages. isManagement drops the account restrictions.
  */
 public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogWizard
	 (
			String accountNo,
			String subDomainVersionId,
			String dataCatalogId,
      String dataCatalogFileTypeCode,
      String sourceLanguage,
      String targetLanguage,
      String engineAssemblyId,
      String orderBy,
      boolean isManagement
 ) throws Exception {

  Class.forName(db.driver).newInstance();

  Connection con = null;
  ResultSet rst = null;
  PreparedStatement rsStatement = null;

  ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

  try {
			con = DriverManager.getConnection(db.connectionString);

   String sql = "SELECT distinct d.*, u1.username userupload ";
			// With no engine assembly, empty constant columns keep both union halves the same
			// width, and callers can always read groupid and groupname.
			if(!IsEmpty(engineAssemblyId)) sql += " , eg.id groupid, eg.groupname groupname ";
			else sql += " , '' groupid, '' groupname ";
   sql += " FROM datacatalog d inner join ";
   sql += " ( ";
   sql += " SELECT id ";
   sql += " FROM datacatalog d ";
   sql += " where ";
   sql += " d.datacatalogstatuscode<>3 ";
			if(!isManagement) sql += " and d.accountno=? ";
   sql += " ) dd on d.id=dd.id ";
   sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
   sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			if(!IsEmpty(subDomainVersionId)) sql += " and sd.id=? ";
			if(!IsEmpty(engineAssemblyId)) {
				sql += "inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
				sql += "inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
				sql += "inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
			}
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " where  1=1 ";
			sql += " and sd.subdomainversionstatuscode<>8 ";
			sql += " and d.processingdatatype='O' ";
			sql += " and (d.derivativeparentid is null or d.derivativeparentid = '') ";
			// This equality is never true when no uploader row is found, so for non-management
			// callers files without a matching accountuser are left out despite the outer join.
			if(!isManagement) sql += " and u1.accountno=d.accountno ";
			if(!IsEmpty(dataCatalogFileTypeCode)){
				sql += " and d.datacatalogfiletypecode=? ";
				if (!IsEmpty(engineAssemblyId) && (dataCatalogFileTypeCode.equals("9") || dataCatalogFileTypeCode.equals("10"))){
					sql += " and eg.groupid like 'PP-%' ";
				} else if (!IsEmpty(engineAssemblyId) && dataCatalogFileTypeCode.equals("12")){
					sql += " and eg.groupid like 'LM-%' ";
				}
			}
			if(!IsEmpty(sourceLanguage)) sql += " and d.sourcelanguageabbreviation=? ";
			if(!IsEmpty(targetLanguage)) sql += " and d.targetlanguageabbreviation=? ";

				// derivative files, listed through their top-level parent
				sql += " union ";
				sql += " SELECT distinct dtop.*, u1.username userupload ";
				if(!IsEmpty(engineAssemblyId)) sql += " , eg.id groupid, eg.groupname groupname ";
				else sql += " , '' groupid, '' groupname ";
				sql += " FROM datacatalog d inner join ";
				sql += " ( ";
				sql += " SELECT id ";
				sql += " FROM datacatalog d ";
				sql += " where ";
				sql += " d.datacatalogstatuscode<>3 ";
				if(!isManagement) sql += " and d.accountno=? ";
				sql += " ) dd on d.id=dd.id ";
				sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
				sql += "inner join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
				sql += "inner join subdomainversion sd on sd.id=sdd.subdomainversionid ";
				if(!IsEmpty(subDomainVersionId)) sql += " and sd.id=? ";
				if(!IsEmpty(engineAssemblyId)) {
					sql += "inner join engineassembly e on e.domaincode=sd.domaincode and e.versionno=sd.versionno ";
					sql += "inner join engineassemblydatagroups eg on eg.engineassemblyid=e.id ";
					sql += "inner join datagroupfilejoin ed on ed.datagroupid=eg.id and ed.fileid=d.id ";
				}
				sql += " inner join datacatalog dtop on dtop.id=d.topderivativeparentid ";
				sql += " left outer join accountuser u1 on u1.id=dtop.createdby ";
				sql += " where  1=1 ";
				sql += " and sd.subdomainversionstatuscode<>8 ";
				sql += " and dtop.processingdatatype='O' ";
				sql += " and (d.derivativeparentid is not null or d.derivativeparentid <> '') ";
				if(!isManagement) sql += " and u1.accountno=dtop.accountno ";
				if(!IsEmpty(dataCatalogFileTypeCode)){
					sql += " and dtop.datacatalogfiletypecode=? ";
					if (!IsEmpty(engineAssemblyId) && (dataCatalogFileTypeCode.equals("9") || dataCatalogFileTypeCode.equals("10"))){
						sql += " and eg.groupid like 'PP-%' ";
					} else if (!IsEmpty(engineAssemblyId) && dataCatalogFileTypeCode.equals("12")){
						sql += " and eg.groupid like 'LM-%' ";
					}
				}
				if(!IsEmpty(sourceLanguage)) sql += " and dtop.sourcelanguageabbreviation=? ";
				if(!IsEmpty(targetLanguage)) sql += " and dtop.targetlanguageabbreviation=? ";

			// orderBy is written into the SQL as is, so only plain column lists are accepted
			if(!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) sql += " order by "+orderBy;
			else {
				// The ORDER BY sorts the whole union, so it may only name columns of the shared
				// select list, such as filename or groupname.
				if(!IsEmpty(engineAssemblyId)) sql += " order by groupname, filename ";
		  	else sql += " order by filename ";
		  }

   sql = db.prepareQuery(sql);
   rsStatement = con.prepareStatement(sql);
			int p=1;
			// Values are bound in placeholder order: accountNo in the inner subquery,
			// subDomainVersionId in the join, then file type, source and target language. The
			// second block repeats this for the union half, so a new placeholder needs a matching
			// setString in both blocks, in the same position.
			if(!isManagement) rsStatement.setString(p++,db.getValue2(accountNo));
			if(!IsEmpty(subDomainVersionId)) rsStatement.setString(p++,db.getValue2(subDomainVersionId));
			if(!IsEmpty(dataCatalogFileTypeCode)) rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
			if(!IsEmpty(sourceLanguage)) rsStatement.setString(p++,db.getValue2(sourceLanguage));
			if(!IsEmpty(targetLanguage)) rsStatement.setString(p++,db.getValue2(targetLanguage));

			if(!isManagement) rsStatement.setString(p++,db.getValue2(accountNo));
			if(!IsEmpty(subDomainVersionId)) rsStatement.setString(p++,db.getValue2(subDomainVersionId));
			if(!IsEmpty(dataCatalogFileTypeCode)) rsStatement.setString(p++,db.getValue2(dataCatalogFileTypeCode));
			if(!IsEmpty(sourceLanguage)) rsStatement.setString(p++,db.getValue2(sourceLanguage));
			if(!IsEmpty(targetLanguage)) rsStatement.setString(p++,db.getValue2(targetLanguage));


   rst = rsStatement.executeQuery();
   HashMap<String, Object> oRow = null;
   ResultSetMetaData oMeta = rst.getMetaData();
   int columns = oMeta.getColumnCount();

   while (rst.next()) {

    oRow = new HashMap<String, Object>();

    // Rows are keyed by column label, so aliases such as userupload appear under that name. If two
    // columns share a label, the later one overwrites the earlier.
    for (int i = 1; i <= columns; i++) {
     oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
    }
    alData.add(oRow);
   }
   // No matches give an empty list, never null.
   return alData;

  } catch (Exception e) {
   // The exception returned by db.writeError is what the caller receives.
   e = db.writeError(e);
   throw e;
  } finally {

   // Closed in reverse order of opening.
   if (rst != null) {
    rst.close();
   }
   if (rsStatement != null) {
    rsStatement.close();
   }
   if (con != null) {
    con.close();
   }
  }

 }

public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(
   String accountNo
   ,String topLevelDomainId
			,String subDomainVersionId
			,String domainCode
   ,String fileTypeCode
			,String fileName
			,String tags
			,String username
   ,String createdDateFrom
   ,String createdDateTo
			,String biSourceLang
			,String biTargetLang
			,String monoSourceLang
			,String monoTargetLang
   ,String orderBy
			,boolean isManagement
) throws Exception {

			return getSubDomainVersionDataCatalogSearch(accountNo, topLevelDomainId, subDomainVersionId, domainCode, fileTypeCode, fileName, tags, username, createdDateFrom, createdDateTo, biSourceLang, biTargetLang, monoSourceLang, monoTargetLang, orderBy, "3", isManagement);
}




	/**
	 * Each comma-separated term may be a column, optionally table-qualified and backticked,
	 * followed by an optional asc or desc. For example "d.domaincode desc, dc.filename" passes.
	 */
	private static final Pattern ORDER_BY_TERM = Pattern.compile("\\s*(`?\\w+`?\\.)?`?\\w+`?(\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);

	private String checkOrderBy(String orderBy) {
		// The limit of -1 keeps trailing empty terms, so "a," yields an empty term that fails the
		// pattern instead of being dropped. Any term that does not match throws, so only
		// whole-list matches reach the SQL.
		for (String term : orderBy.split(",", -1)) {
			if (!ORDER_BY_TERM.matcher(term).matches())
				throw new IllegalArgumentException("Invalid order by: " + orderBy);
		}
		return orderBy;
	}

	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogSearch(String accountNo, String topLevelDomainId, String subDomainVersionId, String domainCode, String fileTypeCode, String fileName, String tags, String username, String createdDateFrom, String createdDateTo, String biSourceLang, String biTargetLang, String monoSourceLang, String monoTargetLang, String orderBy, String LSEActiveVersion, boolean isManagement) throws Exception {
		 // Loading the driver class registers it with DriverManager. db must already be assigned,
		 // because nothing in this class sets it.
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 ResultSet rst = null;
		 PreparedStatement rsStatement = null;
		 ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>(); 
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 // distinct collapses the duplicate rows produced by the one-to-many left joins on
			 // tags and subdomain versions.
			 String sql = "SELECT distinct dc.*, d.domaincode, d.domainname, d.domainname2 ";
				sql += ", u1.username userupload ";
				sql += " FROM datacatalog dc inner join ";
				sql += " ( ";
				
				sql += " SELECT id ";
				sql += " FROM datacatalog";
				sql += " where ";
				sql += " datacatalogstatuscode<>3 ";
				sql += " and accountno=? ";
				sql += " and (derivativeparentid is null or derivativeparentid = '')";
				// Excludes catalogs already linked to the given subdomain version. Its placeholder
				// is bound second, right after accountNo.
				if (!IsEmpty(subDomainVersionId))
					sql += " and id not in (select datacatalogid from subdomainversiondatacatalog where subdomainversionid=?)";
				
				sql += " ) dd on dc.id=dd.id ";
				sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=dc.id ";
				sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
				if (LSEActiveVersion.contains("4"))
					sql += "left outer join domain d on d.domaincode=sd.domaincode and d.tempflag=false ";
				else
					sql += "left outer join domain d on d.domaincode=sd.domaincode ";
				sql += "left outer join datacatalogtags dt on dt.datacatalogid=dc.id ";
				sql += "left outer join accountuser u1 on u1.id=dc.createdby ";
				sql += " where  1=1 ";
				
				// Outside management mode, only rows whose uploader belongs to the same account
				// and whose processingdatatype is 'O' are returned.
				if (!isManagement) {
					sql += " and u1.accountno=dc.accountno and dc.processingdatatype='O' ";
				}
				
				if (!IsEmpty(topLevelDomainId))
					sql += " and d.topleveldomainid=?";
				
				if (!IsEmpty(domainCode))
					sql += " and sd.domaincode=?";
				
				if (!IsEmpty(fileName))
					sql += " and dc.filename like ?";
					
				if (!IsEmpty(fileTypeCode))
					sql += " and dc.datacatalogfiletypecode=?";

				if (!IsEmpty(createdDateFrom))
					sql += " and dc.createddate >= ?";
				
				if (!IsEmpty(createdDateTo))
					sql += " and dc.createddate <= ?";
				
				if (!IsEmpty(username))
					sql += " and u1.username like ?";
				
				// tags must not be null. "".split(",") gives [""], which skips the filter. Empty
				// middle entries are skipped too, so "a,,b" becomes "in (?,?)". If the first entry
				// is empty, as in ",a", the whole tag filter is dropped. The binding loop below
				// repeats these exact checks.
				String[] tagList = tags.split(",");
				if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
					sql += " and dt.tag in (";
					String _tags = "";
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].length()>0)
							_tags += (_tags.length()>0 ? "," : "") + "?";
					}
					sql += _tags + ")";					
				}
				
				// A bilingual filter requires the other language to be non-empty, and a
				// monolingual one requires it to be empty. The alternatives are joined with OR and
				// wrapped in one pair of parentheses so they don't break the surrounding AND
				// chain.
				if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang) || !IsEmpty(monoTargetLang)) {
					String sqlLang = "";
					if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						sqlLang += " and dc.targetlanguageabbreviation=?";
					} else if (!IsEmpty(biSourceLang)) {
						sqlLang += " dc.sourcelanguageabbreviation=?";
						sqlLang += " and dc.targetlanguageabbreviation is not null and dc.targetlanguageabbreviation <> ''";
					} else if (!IsEmpty(biTargetLang)) {
						sqlLang += " dc.targetlanguageabbreviation=?";
						sqlLang += " and dc.sourcelanguageabbreviation is not null and dc.sourcelanguageabbreviation <> ''";
					}
					
					if (!IsEmpty(monoSourceLang)) {
						if (sqlLang.length()>0)
							sqlLang += " or ";
						sqlLang += " (dc.sourcelanguageabbreviation=?";
						sqlLang += " and (dc.targetlanguageabbreviation is null or dc.targetlanguageabbreviation = ''))";
					}
					
					if (!IsEmpty(monoTargetLang)) {
						if (sqlLang.length()>0)
							sqlLang += " or ";
						sqlLang += " (dc.targetlanguageabbreviation=?";
						sqlLang += " and (dc.sourcelanguageabbreviation is null or dc.sourcelanguageabbreviation = ''))";
					}
					
					if (sqlLang.length()>0)
						sql += " and (" + sqlLang + ")";					
				}
				
				if (!IsEmpty(orderBy))
					sql += " order by " + checkOrderBy(orderBy);
				else
					sql += " order by d.domaincode, dc.filename ";
				
				sql = db.prepareQuery(sql);

				rsStatement = con.prepareStatement(sql);
				
				// Parameters must be bound in the same order, and under the same conditions, as
				// their placeholders were appended above.
				int p = 1;
				rsStatement.setString(p++, db.getValue2(accountNo));
				if (!IsEmpty(subDomainVersionId))
					rsStatement.setString(p++, db.getValue2(subDomainVersionId));
				if (!IsEmpty(topLevelDomainId))
					rsStatement.setString(p++, db.getValue2(topLevelDomainId));
				if (!IsEmpty(domainCode))
					rsStatement.setString(p++, db.getValue2(domainCode));
				if (!IsEmpty(fileName))
					rsStatement.setString(p++, "%" + fileName + "%");
				if (!IsEmpty(fileTypeCode))
					rsStatement.setString(p++, db.getValue2(fileTypeCode));
				if (!IsEmpty(createdDateFrom))
					rsStatement.setString(p++, createdDateFrom);
				if (!IsEmpty(createdDateTo))
					rsStatement.setString(p++, createdDateTo);
				if (!IsEmpty(username))
					rsStatement.setString(p++, "%" + username + "%");

				tagList = tags.split(",");
				if (tagList != null && tagList.length > 0 && tagList[0].length()>0) {
					for (int i=0; i<tagList.length; i++) {
						if (tagList[i].length()>0)
							rsStatement.setString(p++, tagList[i]);						
					}
				}
				
				if (!IsEmpty(biSourceLang) || !IsEmpty(biTargetLang) || !IsEmpty(monoSourceLang) || !IsEmpty(monoTargetLang)) {
					String sqlLang = "";
					if (!IsEmpty(biSourceLang) && !IsEmpty(biTargetLang)) {
						rsStatement.setString(p++, biSourceLang);
						rsStatement.setString(p++, biTargetLang);
					} else if (!IsEmpty(biSourceLang)) {
						rsStatement.setString(p++, biSourceLang);
					} else if (!IsEmpty(biTargetLang)) {
						rsStatement.setString(p++, biTargetLang);
					}
					
					if (!IsEmpty(monoSourceLang)) {
						rsStatement.setString(p++, monoSourceLang);
					}
					
					if (!IsEmpty(monoTargetLang)) {
						rsStatement.setString(p++, monoTargetLang);
					}
				}
				
				rst = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = rst.getMetaData();
				int columns = oMeta.getColumnCount();
				while (rst.next()) {
					HashMap<String,Object> oRow = new HashMap<String,Object>();
					for (int i=1; i<=columns; i++) {
						// Rows are keyed by column label. A later column with the same label as an
						// earlier one overwrites it in the map.
						oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
					}
					alData.add(oRow);
				}
			 
		 } catch (Exception e) {
			// The exception is passed to db.writeError, and whatever that returns is rethrown.
			Exception e1 = db.writeError(e);
			throw e1;
		 } finally {
			 if (rst!=null) rst.close();
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		 }
		 return alData;
	}
	
	public ArrayList<HashMap<String, Object>> getTopLevelDomainWizard(String accountNo, String sourceLanguage, String targetLanguage, String orderBy) throws Exception {
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 ResultSet rst = null;
		 PreparedStatement rsStatement = null;
		 ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>(); 
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 String sql = "";
			 sql += " select * from (";
			 sql += "SELECT dtd.id defaultid, dtd.deployed ";
			 // This is a simple CASE on a boolean. A row with a group template uses it. Otherwise
			 // the first default template for the same language pair is used.
			 sql += ", CASE";
			 sql += "    dtd.grouptemplateid is not null";
			 sql += " WHEN";
			 sql += "\ttrue";
			 sql += " THEN";
			 sql += " \tdtd.grouptemplateid";
			 sql += " ELSE";
			 sql += "\t(select id from templateengineassembly where sourcelanguage=dtd.sourcelanguage and targetlanguage=dtd.targetlanguage and `default`=true limit 1)";
			 sql += " END as templateid";
			 sql += ", (select id from topleveldomain where accountno=? and defaulttopleveldomain=dtd.id and tempflag=0) topleveldomainid ";
			 sql += ", dtd.sourcelanguage, dtd.targetlanguage, dtd.topleveldomainname, dtd.topleveldomaindesc";
			 sql += ", bin(dtd.basiccustomization) basiccustomizationdefault, bin(dtd.fullcustomization) fullcustomizationdefault ";
			 sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=0)";
			 sql += " as basiccustomizationlive";
			 sql += ", (select count(d.domaincode) from domain d inner join topleveldomain td on td.id=d.topleveldomainid where td.accountno=? and td.defaulttopleveldomain=dtd.id and td.tempflag=0 and d.tempflag=0 and d.customizationtype=1)";
			 sql += " as fullcustomizationlive";
			 sql += ", dtd.iconpath ";
			 sql += " FROM defaulttopleveldomain dtd";
			 sql += " where dtd.disabled=0 and (customforaccount is null or customforaccount=?)";
			 if (!IsEmpty(sourceLanguage))
				 sql += " and dtd.sourcelanguage=?";
			 if (!IsEmpty(targetLanguage))
				 sql += " and dtd.targetlanguage=?";
			
			 // The outer select exposes derived columns such as templateid and
			 // basiccustomizationlive by name, so the order by can refer to them.
			 sql += ") topleveldomain ";
			 
			 if (!IsEmpty(orderBy))
				sql += " order by " + checkOrderBy(orderBy);
			else
				sql += " order by sourcelanguage, targetlanguage, topleveldomainname ";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			
			int p = 1;
			// accountNo fills the three account subqueries and the customforaccount filter, in
			// that order.
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for (int i=1; i<=columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
		 
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			 if (rst!=null) rst.close();
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		}
		return alData;
	 }
	
	public void updateDataCatalog(String id, String comment, String tags, String engineAssemblyDataGroupIdOld, String engineAssemblyDataGroupIdNew, String userId) throws Exception {
		 Class.forName(db.driver).newInstance();
		 Connection con = null;
		 PreparedStatement rsStatement = null;
		 try {
			 con = DriverManager.getConnection(db.connectionString);
			 String sql = "";
			 // "id=id" lets every following assignment start with a comma.
			 sql = "update datacatalog set id=id";
			 sql += ", comment=?";
			 sql += ", updateddate=now()";
			 sql += ", updatedby=? ";
			 sql += " where id=? ";
			 
			 sql = db.prepareQuery(sql);
			 rsStatement = con.prepareStatement(sql);
			 int p = 1;
			 rsStatement.setString(p++, comment);
			 rsStatement.setString(p++, db.getValue2(userId));
			 rsStatement.setString(p++, db.getValue2(id));
			 rsStatement.executeUpdate();
			 
			 // Tags are replaced as a whole. A blank entry is skipped, but a non-blank one is
			 // inserted without trimming.
			 deleteDataCatalogTags(id);
			 String[] tagList = tags.split(",");
			 if (tagList != null && tagList.length > 0) {
				 for (int i=0; i<tagList.length; i++) {
					 if (tagList[i].trim().length() > 0) {
						 insertDataCatalogTags(id, tagList[i]);
					 }
				 }
			 }
			 
			 // engineAssemblyDataGroupIdOld must not be null. Groups change only when the two ids
			 // differ: files are removed from the old group and added to the new one.
			 if ((!IsEmpty(engineAssemblyDataGroupIdOld) || !IsEmpty(engineAssemblyDataGroupIdNew)) && !engineAssemblyDataGroupIdOld.equals(engineAssemblyDataGroupIdNew)) {
				 EngineAssembly oEngine = new EngineAssembly(_application);
				 if (!IsEmpty(engineAssemblyDataGroupIdOld))
					 oEngine.deleteDataGroupFiles(engineAssemblyDataGroupIdOld, id);
				 if (!IsEmpty(engineAssemblyDataGroupIdNew))
					 oEngine.insertDataGroupFiles(engineAssemblyDataGroupIdNew, id);
			 }
		 } catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		 } finally {
			 if (rsStatement!=null) rsStatement.close();
			 if (con!=null) con.close();
		 }
	}
	
	public int insertDataCatalogReadyToTrain(String dataCatalogId, String subDomainVersionId,String userId, String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		int retId = -1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String newId = "";
			String idCounter = "0";

			// newId is always empty here, so a new id is always fetched. A non-numeric value makes
			// Integer.valueOf throw.
			if (newId.length() == 0) {
				idCounter = getNextDataCatalog();
				newId = idCounter;
				retId = Integer.valueOf(newId);
			}
			
			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, processingdatatype, processdatastatus";
			// The metadata column is added only when LSEActiveVersion is exactly "4". The column
			// list and the select list must change together.
			if (LSEActiveVersion.equals("4"))
				sql +=", metadata ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			// The copy points to its source as parent and keeps the chain root. With source 17, no
			// top parent and new id 42, the copy gets parent 17, top 17, path + "/42" and filename
			// + ".rtt".
			sql += " select ?, id, ifnull(topderivativeparentid, id) , datacatalogtype, accountno, concat(filepath, ?), concat(filename, '.rtt'), datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, `rows`, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode, \'W\', \'R\'";
			if (LSEActiveVersion.equals("4"))
				sql +=", metadata ";
			sql += ", now(), ?, now(), ? ";
			sql += " from datacatalog d where d.id = ?;";
			
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			// Binding order is: new id, path suffix, createdby, updatedby, source id.
			rsStatement.setInt(p++, db.getIntegerDB(newId));
			rsStatement.setString(p++, db.getValue2("/" + newId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(userId));
			rsStatement.setInt(p++, db.getIntegerDB(dataCatalogId));

			int ret = rsStatement.executeUpdate();
			
			// executeUpdate never returns a negative count, so the subdomain link is attempted
			// even when no row was copied. subDomainVersionId must not be null.
			if (ret > -1) {
				String dataCatalogIdString = newId;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString,subDomainVersionId);
				}
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rsStatement!=null) rsStatement.close();
			if (con!=null) con.close();
		}
		return retId;
	}

/**
 * Data access for data catalogs, default top-level domains and process catalogs. Each call opens
 * and closes its own connection, and query results come back as a list of maps, one per row, keyed
 * by column label.
 */
	
	
	public ArrayList<HashMap<String,Object>> getDataCatalogUpdate(String dataCatalogId) throws Exception {
		// Loads the JDBC driver class named by db.driver so DriverManager can resolve
		// db.connectionString on the next step.
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// Only d columns are selected, so the joined event row just picks which catalog row
			// survives. LIMIT 1 after ordering by e.id descending yields at most one row, and none
			// when the catalog has no event of type 17.
			String sql = " select distinct d.*  ";
			sql += " from datacatalog d ";
			sql += " inner join eventarchive e on e.dataid=d.id ";
			sql += " where d.id=?";
			sql += " and e.eventtypecode=17 ";
			sql += " order by e.id desc ";
			sql += " limit 1 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: datacatalog
			rsStatement.setString(i+1, db.getValue2(dataCatalogId));
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                // Keys are column labels, so SQL aliases become the map keys. If two columns
	                // share a label, the later one overwrites the earlier one.
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			// Every failure goes through db.writeError, and whatever exception it returns is
			// rethrown to the caller.
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	/**
	 * subDomainVersionId must not be null. If it is empty, no connection is opened and an empty
	 * list is returned. One row comes back per file type code, with sizes, rows and word counts
	 * summed.
	 */
	public ArrayList<HashMap<String,Object>> getDataCatalogSummary(String subDomainVersionId, String dataCatalogFileTypeCode) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			if (subDomainVersionId.length()>0) {
				con = DriverManager.getConnection(db.connectionString);
				String sql = "";
				sql += " select datacatalogfiletypecode, sum(filesizek) filesizek, sum(`rows`) `rows` ";
				sql += " , sum(sourcewords) sourcewords, sum(targetwords) targetwords ";
				sql += " from subdomainversiondatacatalog svd ";
				sql += " inner join datacatalog d on d.id=svd.datacatalogid ";
				sql += " where svd.subdomainversionid=? ";
				// This condition must stay identical to the one guarding the second binding.
				// Otherwise the placeholder count and the bound values drift apart.
				if (!IsEmpty(dataCatalogFileTypeCode)) {
					sql += " and d.datacatalogfiletypecode=?";
				}
				sql += " group by d.datacatalogfiletypecode ";
				
				sql = db.prepareQuery(sql);
				
				rsStatement = con.prepareStatement(sql);
				
				// table: datacatalog
				rsStatement.setString(p++, db.getValue2(subDomainVersionId));
				if (!IsEmpty(dataCatalogFileTypeCode)) {
					rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
				
				rst = rsStatement.executeQuery();
				
				java.sql.ResultSetMetaData oMeta = rst.getMetaData();
				columns = oMeta.getColumnCount();
		        
		        while ( rst.next() ) {
		            HashMap<String,Object> oRow = new HashMap<String,Object>();
		            for ( i = 1; i <= columns; ++i ) {
		                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
		            }
		
		            alData.add(oRow);
		
		        }
			}
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}

	/**
	 * Counts by loading every matching row with no paging, so the cost grows with the table.
	 */
	public int getDefaultTopLevelDomainTotal(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount, String deployed) throws Exception {
		ArrayList<HashMap<String,Object>> list = getDefaultTopLevelDomain(id,sourceLanguage,targetLanguage,topLevelDomainName,topLevelDomainDesc,groupTemplateId,customForAccount,deployed,null,null);
		if (list!=null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}
	public ArrayList<HashMap<String,Object>> getDefaultTopLevelDomain(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount, String deployed,String startIndex, String rowCount) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			// "1=1" lets every optional filter below start with "and". When all filters are empty,
			// the whole table is returned.
			String sql = "SELECT * FROM defaulttopleveldomain where 1=1 ";
			if (!IsEmpty(id)) {
				sql += " and id=?";
			}
			if (!IsEmpty(sourceLanguage)) {
				sql += " and sourcelanguage=?";
			}
			if (!IsEmpty(targetLanguage)) {
				sql += " and targetlanguage=?";
			}
			if (!IsEmpty(topLevelDomainName)) {
				sql += " and topleveldomainname=?";
			}
			if (!IsEmpty(topLevelDomainDesc)) {
				sql += " and topleveldomaindesc=?";
			}
			if (!IsEmpty(groupTemplateId)) {
				sql += " and grouptemplateid=?";
			}
			if (!IsEmpty(customForAccount)) {
				sql += " and customforaccount=?";
			}
			if (!IsEmpty(deployed)) {
				sql += " and deployed=?";
			}
			// rowCount is ignored unless startIndex is set. With both bound this reads as "LIMIT
			// offset, count". With startIndex alone, that single value caps the row count.
			if (!IsEmpty(startIndex)) {
				sql+=" limit ?";
				if (!IsEmpty(rowCount)) {
					sql+=", ?";
				}
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// Bindings must follow the exact order in which the clauses were appended above, each
			// under the same condition.
			if (!IsEmpty(id)) {
				rsStatement.setString(p++, db.getValue2(id));
			}
			if (!IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			if (!IsEmpty(topLevelDomainName)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			}
			if (!IsEmpty(topLevelDomainDesc)) {
				rsStatement.setString(p++, topLevelDomainDesc);
			}
			if (!IsEmpty(groupTemplateId)) {
				rsStatement.setString(p++, db.getValue2(groupTemplateId));
			}
			if (!IsEmpty(customForAccount)) {
				rsStatement.setString(p++, db.getValue2(customForAccount));
			}
			if (!IsEmpty(deployed)) {
				rsStatement.setBoolean(p++, db.getValue3(deployed));
			}
			if (!IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException, which is
				// logged and rethrown like any other failure.
				rsStatement.setInt(p++,Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++,Integer.parseInt(rowCount));
				}
			}
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}
	
	/**
	 * Twelve placeholders: ten column values, then createdby and updatedby. The two dates come
	 * from now() and are not bound.
	 */
	public void insertDefaultTopLevelDomain(String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount, String iconPath, String deployed, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "insert into defaulttopleveldomain (sourcelanguage, targetlanguage, topleveldomainname";
			sql += ", topleveldomaindesc, basiccustomization, fullcustomization, grouptemplateid, customforaccount, iconpath";
			sql += ", deployed ";
			sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (";
			sql += "?"; // sourcelanguage
			sql += ",?"; // targetlanguage
			sql += ",?"; // topleveldomainname
			sql += ",?"; // topleveldomaindesc
			sql += ",?"; // basiccustomization
			sql += ",?"; // fullcustomization
			sql += ",?"; // grouptemplateid
			sql += ",?"; // customforaccount
			sql += ",?"; // iconpath
			sql += ",?"; // deployed
			sql += ",now()"; // createddate
			sql += ",?"; // createdby
			sql += ",now()"; // updateddate
			sql += ",?"; // updatedby
			sql += ")";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			rsStatement.setString(p++, db.getValue2(sourceLanguage));
			rsStatement.setString(p++, db.getValue2(targetLanguage));
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			// topLevelDomainDesc and iconPath are bound as given, not through getValue2.
			rsStatement.setString(p++, topLevelDomainDesc);
			rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
			rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
			rsStatement.setString(p++, db.getValue2(groupTemplateId));
			rsStatement.setString(p++, db.getValue2(customForAccount));
			rsStatement.setString(p++, iconPath);
			rsStatement.setBoolean(p++, db.getValue3(deployed));
			// userId fills both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(userId));
			rsStatement.setString(p++, db.getValue2(userId));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
	}
	
	public void updateDefaultTopLevelDomain(String id, String sourceLanguage, String targetLanguage, String topLevelDomainName, String topLevelDomainDesc, String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount, String iconPath, String deployed, String userId) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		boolean error=false;
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			// "id=id" is a no-op assignment so every following clause, optional or not, can begin
			// with a comma.
			sql = "update defaulttopleveldomain set id=id ";
			// Empty sourceLanguage or targetLanguage leaves that column unchanged. All the other
			// listed columns are always overwritten.
			if (!IsEmpty(sourceLanguage)) {
				sql += ", sourcelanguage=?";
			}
			if (!IsEmpty(targetLanguage)) {
				sql += ", targetlanguage=?";
			}
			sql += ", topleveldomainname=?";
			sql += ", topleveldomaindesc=?";
			sql += ", basiccustomization=?";
			sql += ", fullcustomization=?";
			sql += ", grouptemplateid=?";
			sql += ", customforaccount=?";
			sql += ", iconpath=?";
			sql += ", deployed=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=?";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			if (!IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
			rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
			rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
			rsStatement.setString(p++, db.getValue2(groupTemplateId));
			rsStatement.setString(p++, db.getValue2(customForAccount));
			rsStatement.setString(p++, db.getValue2(iconPath));
			rsStatement.setBoolean(p++, db.getValue3(deployed));
			rsStatement.setString(p++, db.getValue2(userId));
			// id is bound last to match the trailing WHERE clause.
			rsStatement.setString(p++, db.getValue2(id));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			e = db.writeError(e);
			error=true;
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
	}

	public void deleteDefaultTopLevelDomain(String id) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.PreparedStatement rsStatement = null;
		boolean bPass = false;
		try {
			// id must not be null. A blank id throws "ID not found." and sets bPass, so this
			// expected case skips db.writeError.
			if (id.trim().length()<=0) {
				bPass=true;
				throw new Exception("ID not found.");
			}
			con = DriverManager.getConnection(db.connectionString);
			String sql = "delete from defaulttopleveldomain where id=?";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			// table: defaulttopleveldomain
			rsStatement.setInt(1,Integer.parseInt(id));
			
			rsStatement.executeUpdate();
		} catch (Exception e) {
			if (!bPass) {
				e = db.writeError(e);
			}
			throw e;
		} finally {
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}		
	}
	
	/**
	 * Combines script-backed (processtype 1) and tool-backed (processtype 2) entries. UNION also
	 * removes duplicate rows across the two halves.
	 */
	public ArrayList<HashMap<String,Object>> getProcessDataCatalogAll(String linkId, String dataCatalogFileTypeCode, String processName) throws Exception {
		Class.forName(db.driver).newInstance();
		java.sql.Connection con = null;
		java.sql.ResultSet rst = null;
		java.sql.PreparedStatement rsStatement = null;	
		int i = 0;
		int p = 1;
		int columns = 0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try {
			con = DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += " SELECT distinct ps.scriptname processname, ps.description processdescription,pd.processtype,pd.linkid ";
			sql += " FROM processdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
			sql += " where 1=1 ";
			if (!IsEmpty(linkId)) {
				sql += " and pd.linkid=? ";
			}
			if (!IsEmpty(processName)) {
				// Bound with surrounding % for a substring match, so % or _ inside processName act
				// as wildcards too.
				sql += " and ps.scriptname like ?";
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				sql += " and pd.datacatalogfiletypecode=?";
			}
			// The second half repeats the same three optional filters. Its bindings below are
			// therefore a second pass in the same order.
			sql += " union ";
			sql += " SELECT distinct pt.name processname, pt.description processdescription,pd.processtype,pd.linkid ";
			sql += " FROM processdatacatalog pd ";
			sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 " ;
			sql += " where 1=1 ";
			if (!IsEmpty(linkId)) {
				sql += " and pd.linkid=?";
			}
			if (!IsEmpty(processName)) {
				sql += " and pt.name like ?";
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				sql += " and pd.datacatalogfiletypecode=?";
			}
	
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement(sql);
			
			if (!IsEmpty(linkId)) {
				rsStatement.setString(p++, db.getValue2(linkId));
			}
			if (!IsEmpty(processName)) {
				rsStatement.setString(p++, "%"+processName+"%");
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			// Second pass of bindings, for the half after UNION.
			if (!IsEmpty(linkId)) {
				rsStatement.setString(p++, db.getValue2(linkId));
			}
			if (!IsEmpty(processName)) {
				rsStatement.setString(p++, "%"+processName+"%");
			}
			if (!IsEmpty(dataCatalogFileTypeCode)) {
				rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
			
			rst = rsStatement.executeQuery();
			
			java.sql.ResultSetMetaData oMeta = rst.getMetaData();
			columns = oMeta.getColumnCount();
	        
	        while ( rst.next() ) {
	            HashMap<String,Object> oRow = new HashMap<String,Object>();
	            for ( i = 1; i <= columns; ++i ) {
	                oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) );
	            }
	
	            alData.add(oRow);
	
	        }
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (rst != null) {rst.close();}
			if (rsStatement != null) {rsStatement.close();}
			if (con != null) {con.close();}
		}
		return alData;
	}



    public int getCustomEnginesInDevelopmentCount(String accountNo, String customizationType) throws Exception{
        // Loads the configured JDBC driver before getConnection. It runs outside the try, so a
        // load failure is thrown as is, not through db.writeError.
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try {
            con = DriverManager.getConnection(db.connectionString);

            String sql = " ";
            // The count is of distinct domain codes, so a domain with several matching versions is
            // counted once.
            sql += " select count(distinct d.domaincode) ";
            sql += " from domain d ";
            sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
            // The status tests below compare dv columns, so a domain with no subdomainversion row
            // yields NULL there and is not counted.
            sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";
            sql += " where td.tempflag=0 and d.tempflag=0 ";
            sql += " and dv.subdomainversionstatuscode<>7 ";
            sql += " and dv.subdomainversionstatuscode<>8 ";
            // Only "1" selects customizationtype=1. Any other value, including an empty string,
            // selects 0.
            if (customizationType.equals("1")) {
                sql += " and d.customizationtype=1 ";
            }
            else {
                sql += " and d.customizationtype=0 ";
            }
            // An empty accountNo drops the account filter, so the count covers all accounts.
            if (!IsEmpty(accountNo)) {
                sql += " and td.accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            // Placeholders are bound in the order their clauses were appended. Any new optional
            // clause must be added at the same position in both places, or values go to the wrong
            // placeholder.
            int p = 1;

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
               // A count query always returns one row. The value is read through its string form,
               // so any numeric type the driver returns parses to an int.
               iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    public int getCustomEnginesPreparationCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "1");
    }

    public int getCustomEnginesProcessingCount(String accountNo, String customizationType) throws Exception{
        // Processing uses status 11 for customization type "1" and status 2 for every other type.
        // A null customizationType throws here, outside any try, so db.writeError is not called.
        if (customizationType.equals("1")) {
            return getCustomEnginesCountByStatus(accountNo, customizationType, "11");
        }
        else {
            return getCustomEnginesCountByStatus(accountNo, customizationType, "2");
        }
    }

    public int getCustomEnginesTrainingCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "4");
    }

    public int getCustomEnginesDiagnosticCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "6");
    }

    public int getCustomEnginesProductionCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "7");
    }

    public int getCustomEnginesCountByStatus(String accountNo, String customizationType, String statusCode) throws Exception{
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            sql += " select count(distinct d.domaincode) ";
            sql += " from domain d ";
            sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
            sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";
            sql += " where td.tempflag=0 and d.tempflag=0 ";
            if (customizationType.equals("1")) {
                sql += " and d.customizationtype=1 ";
            }
            else {
                sql += " and d.customizationtype=0 ";
            }
            // An empty statusCode drops the status filter, so every version status counts.
            if (!IsEmpty(statusCode)) {
                sql += " and dv.subdomainversionstatuscode=?";
            }
            if (!IsEmpty(accountNo)) {
                sql += " and td.accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(statusCode)) {
                rsStatement.setInt(p++, db.getIntegerDB(statusCode));
            }
            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
               iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    /**
     * Counts top-level domains that have basic but not full customization, optionally for one
     * account.
     */
    public int getCustomEnginesBasicUsedCount(String accountNo) throws Exception{
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = " ";
            sql += " select count(id) from topleveldomain ";
            sql += " where tempflag=0 ";
            sql += " and basiccustomization=1 ";
            sql += " and fullcustomization=0 ";
            if (!IsEmpty(accountNo)) {
                sql += " and accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
                iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    public void upgradeSubDomainCustomization(int authAccountNo, int authUserId, String accountNo, String topLevelDomainId, String domainCode) throws Exception {
        AtomicReference<Integer> errorNo = new AtomicReference<Integer>();
        AtomicReference<String> errorText = new AtomicReference<String>();
        LSBilling_2 LSBilling = new LSBilling_2(_application);

        try
        {
            // The integer arguments are parsed before the call, so a bad accountNo,
            // topLevelDomainId or domainCode fails before any billing work starts.
            LSBilling.UnitTransaction.UpgradeSubDomainCustomization(authAccountNo, authUserId, getInt(accountNo), getInt(topLevelDomainId), getInt(domainCode), errorNo, errorText);
            if (errorNo.get() != null && errorNo.get() != 0) throw new Exception(errorText.get());
        }
        finally
        {
            // Runs even when the upgrade throws, so the billing object is always cleaned up.
            LSBilling.Cleanup();
            LSBilling = null;
        }
    }

    /**
     * Returns one map per enabled domain row joined to its top-level domain. Each filter is
     * applied only when its argument is non-empty, and the list is empty when nothing matches.
     */
    public ArrayList<HashMap<String, Object>> getActiveDomainByAccountNoAndLP(String accountNo, String sourceLanguageAbbreviation, String targetLanguageAbbreviation) throws Exception
    {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = "SELECT * ";
            sql += " FROM domain dc ";
            sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
            // Only disabled domains are excluded here. Unlike the counts, rows with tempflag set
            // are kept.
            sql += " where  dc.disabled=0 ";
            if (!IsEmpty(accountNo))
            {
                sql += " and td.accountno = ?";
            }

            if (!IsEmpty(sourceLanguageAbbreviation))
            {
                sql += " and td.sourcelanguage = ?";
            }

            if (!IsEmpty(targetLanguageAbbreviation))
            {
                sql += " and td.targetlanguage = ?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(accountNo))
            {
                // The account number is bound as text here, while the count queries bind it as an
                // integer.
                rsStatement.setString(p++, accountNo);
            }

            if (!IsEmpty(sourceLanguageAbbreviation))
            {
                rsStatement.setString(p++, sourceLanguageAbbreviation);
            }

            if (!IsEmpty(targetLanguageAbbreviation))
            {
                rsStatement.setString(p++, targetLanguageAbbreviation);
            }

            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next())
            {
                HashMap<String, Object> oRow = new HashMap<String, Object>();

                for (int i = 1; i <= columns; ++i) {
                    // The keys are column labels, and both joined tables have a tempflag column.
                    // The map keeps one tempflag entry, holding the value of whichever column
                    // comes later in the result.
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }

                alData.add(oRow);
            }

            return alData;
        }
        catch (Exception e)
        {
            throw db.writeError(e);
        }
        finally
        {
            if (rst != null) {
                rst.close();
                }

            if (rsStatement != null) {
               rsStatement.close();
            }

            if (con != null) {
               con.close();
            }
        }
    }

/**
 * Each call opens and closes its own connection; nothing is kept between calls.
 */

	/**
	 * Lists top-level domains with their non-temporary domains, training and live versions. Every
	 * filter is optional and skipped when IsEmpty says so. Ids, domain codes, customization types,
	 * tags, training statuses and users accept comma-separated lists.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesFilter(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainId, String domainCode, String customizationType, String tag, String publishedStart, String publishedEnd, String publicationStart, String publicationEnd, String publicationStatus, String createDateStart, String createDateEnd, String lastChangeDateStart, String lastChangeDateEnd, String trainingDateStart, String trainingDateEnd, String versionDescription, String trainingStatus, String trainingUser, String versionUser, String orderBy, String startIndex, String limit) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try{			 
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
				   sql += ", td.accountno, a.shortname accountname ";
				   sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
				   sql += ", d.sourcelanguagevariant ";
				   sql += ", d.targetlanguagevariant ";
				   sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			   	   sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			   sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
			   sql += ", sd.updateddate trainingstatusdate ";
			   sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			   sql += ", sdl.versionno liveversion, sdl.bleu ";
			   sql += ", sdl.releasedate  ";
			   sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			   sql += ", u1.username usercreate, u2.username userupdate  ";
			   // Counts only non-temporary domains, matching the tempflag condition on the domain
			   // join.
			   sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			   // bin returns the flags as strings of binary digits rather than as numbers.
			   sql += ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
			   sql += "FROM topleveldomain td ";
			   sql += "left outer join account a on a.accountno=td.accountno ";
			   sql += "left outer join domain d on d.topleveldomainid=td.id ";
			   sql += "and d.tempflag=0 ";
			   sql += "left outer join project p on p.domaincode=d.domaincode ";
			   // Joins only the highest version number whose status code is not 8.
			   sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			   // The live version must match the domain's current version number, have status code
			   // 7 and be linked to the account through accountdomain; otherwise its columns are
			   // null.
			   sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			   sql += "(select count(id) ";
			   sql += "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
			   sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			   sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			   sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
				sql += "left outer join accountuser u1 on u1.id=td.createdby ";
				sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
				// Tag and project rows are joined only for filtering. None of their columns is
				// selected, so the distinct collapses the duplicate rows they add.
				sql += "left outer join subdomaintags dt on dt.domaincode=d.domaincode ";	   			   
			   // The constant true condition lets every optional filter start with " and".
			   sql += "where 1=1 ";
					
			   /* search filter */
				if ( !IsEmpty(accountNo) ) {
					sql += " and td.accountno=? ";
				}
				
				if ( !IsEmpty(sourceLanguage) ) {
					sql += " and td.sourcelanguage=?";
				}
				
				if ( !IsEmpty(targetLanguage) ) {
					sql += " and td.targetlanguage=?";
				}
				
				if ( !IsEmpty(topLevelDomainId) ) {
					topLevelDomainId = topLevelDomainId.trim();				
					// A value containing a comma becomes an IN list with one placeholder per
					// non-blank piece, so "3, ,5" gives "in (?, ?)"; the binding block skips the
					// same blank pieces so the counts stay equal.
					String val[] = topLevelDomainId.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and td.id in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							// Without a comma, the whole trimmed value is bound to a single
							// equality placeholder.
							sql += " and td.id=? ";
						}
					}
				}
				
				if ( !IsEmpty(domainCode) ) {
					domainCode = domainCode.trim();
					String val[] = domainCode.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and d.domaincode in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and d.domaincode=? ";
						}
					}
				}
				
				if ( !IsEmpty(customizationType) ) {
					customizationType = customizationType.trim();
					String val[] = customizationType.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and d.customizationtype in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and d.customizationtype=? ";
						}
					}
				}
				
				if ( !IsEmpty(tag) ) {
					tag = tag.trim();
					String val[] = tag.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and dt.id in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and dt.id=? ";
						}
					}
				}
			
				if ( !IsEmpty(publishedStart) ) {
					sql += " and sdl.releasedate >= ?";
				}
				
				if ( !IsEmpty(publishedEnd) ) {
					sql += " and sdl.releasedate <= ?";
				}
		
				if ( !IsEmpty(publicationStart) ) {
					sql += " and sdl.lastpublicationdate >= ?";
				}
				
				if ( !IsEmpty(publicationEnd) ) {
					sql += " and sdl.lastpublicationdate <= ?";
				}
				
				if ( !IsEmpty(createDateStart) ) {
					sql += " and d.createddate >= ?";
				}
				
				if ( !IsEmpty(createDateEnd) ) {
					sql += " and d.createddate <= ?";
				}
				
				if ( !IsEmpty(lastChangeDateStart) ) {
					sql += " and sd.lastchangedate >= ?";
				}
				
				if ( !IsEmpty(lastChangeDateEnd) ) {
					sql += " and sd.lastchangedate <= ?";
				}
				
				if ( !IsEmpty(trainingDateStart) ) {
					sql += " and sd.updateddate >= ?";
				}
				
				if ( !IsEmpty(trainingDateEnd) ) {
					sql += " and sd.updateddate <= ?";
				}
				
				if ( !IsEmpty(versionDescription) ) {
					sql += " and sd.description like ?";
				}
				
				if ( !IsEmpty(trainingStatus) ) {
					trainingStatus = trainingStatus.trim();
					String val[] = trainingStatus.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.subdomainversionstatuscode in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.subdomainversionstatuscode=? ";
						}
					}
				}
				
				if ( !IsEmpty(trainingUser) ) {
					trainingUser = trainingUser.trim();
					String val[] = trainingUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.updatedby in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.updatedby=? ";
						}
					}
				}
				
				if ( !IsEmpty(versionUser) ) {
					versionUser = versionUser.trim();
					String val[] = versionUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.createdby in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.createdby=? ";
						}
					}
				}
				// This condition has no placeholder, so it can follow the filters without shifting
				// any binding.
				sql += " and td.tempflag=0 ";
				
				/* order by: only plain column lists are put into the query */
				if ( !IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+") ) {
					sql += " order by "+orderBy+"";
				} else {
					sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
				}
				
				if ( !IsEmpty(startIndex) && !IsEmpty(limit)) {
					// Offset comes first, then row count. The clause is added only when both are
					// given, so one without the other returns every row.
					sql += " limit ?, ? ";
				}
							
				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Placeholders are bound in the same order the filters above appended them, and
				// each block repeats the same emptiness test and comma split; changing, adding or
				// reordering a filter in one phase without the other shifts every later parameter.
				int p=1;
				/* search filters */		   			
				if ( !IsEmpty(accountNo) ) {
					rsStatement.setString(p++, db.getValue2(accountNo));
				}
				
				if ( !IsEmpty(sourceLanguage) ) {
					rsStatement.setString(p++, db.getValue2(sourceLanguage));
				}
				
				if ( !IsEmpty(targetLanguage) ) {
					rsStatement.setString(p++, db.getValue2(targetLanguage));
				}
				
				if ( !IsEmpty(topLevelDomainId) ) {
					topLevelDomainId = topLevelDomainId.trim();
					String topid[] = topLevelDomainId.split(",");
					if ( topid != null ) {
						if ( topid.length > 1 ) {							
							for (int i=0; i < topid.length; i++) {
								if ( topid[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(topid[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(topLevelDomainId));
						}
					}
				}
				
				if ( !IsEmpty(domainCode) ) {
					domainCode = domainCode.trim();
					String dcode[] = domainCode.split(",");
					if ( dcode != null ) {
						if ( dcode.length > 1 ) {							
							for (int i=0; i < dcode.length; i++) {
								if ( dcode[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(dcode[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(domainCode));
						}
					}
				}
				
				if ( !IsEmpty(customizationType) ) {
					customizationType = customizationType.trim();
					String val[] = customizationType.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(customizationType));
						}
					}
				}
				
				if ( !IsEmpty(tag) ) {
					tag = tag.trim();
					String val[] = tag.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(tag));
						}
					}
				}
		
				if ( !IsEmpty(publishedStart) ) {
					rsStatement.setString(p++, db.getValue2(publishedStart));
				}
				
				if ( !IsEmpty(publishedEnd) ) {
					rsStatement.setString(p++, db.getValue2(publishedEnd));
				}
		
				if ( !IsEmpty(publicationStart) ) {
					rsStatement.setString(p++, db.getValue2(publicationStart));
				}
				
				if ( !IsEmpty(publicationEnd) ) {
					rsStatement.setString(p++, db.getValue2(publicationEnd));
				}
				
				if ( !IsEmpty(createDateStart) ) {
					rsStatement.setString(p++, db.getValue2(createDateStart));
				}
				
				if ( !IsEmpty(createDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(createDateEnd));
				}
				
				if ( !IsEmpty(lastChangeDateStart) ) {
					rsStatement.setString(p++, db.getValue2(lastChangeDateStart));
				}
				
				if ( !IsEmpty(lastChangeDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(lastChangeDateEnd));
				}
				
				if ( !IsEmpty(trainingDateStart) ) {
					rsStatement.setString(p++, db.getValue2(trainingDateStart));
				}
				
				if ( !IsEmpty(trainingDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(trainingDateEnd));
				}
				
				if ( !IsEmpty(versionDescription) ) {
					// The description is matched as a substring. Unlike the other filters, it is
					// not passed through getValue2.
					rsStatement.setString(p++, "%" + versionDescription + "%");
				}
				
				if ( !IsEmpty(trainingStatus) ) {
					trainingStatus = trainingStatus.trim();
					String status[] = trainingStatus.split(",");
					if ( status != null ) {
						if ( status.length > 1 ) {							
							for (int i=0; i < status.length; i++) {
								if ( status[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(status[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(trainingStatus));
						}
					}
				}
				
				if ( !IsEmpty(trainingUser) ) {
					trainingUser = trainingUser.trim();
					String val[] = trainingUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(trainingUser));
						}
					}
				}
				
				if ( !IsEmpty(versionUser) ) {
					versionUser = versionUser.trim();
					String val[] = versionUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(versionUser));
						}
					}
				}
					
				if ( !IsEmpty(startIndex) && !IsEmpty(limit)) {
					// A non-numeric start or limit throws here and goes through db.writeError like
					// any query failure.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					rsStatement.setInt(p++, Integer.parseInt(limit));
				}
	 
			rst = rsStatement.executeQuery();
				 ResultSetMetaData oMeta = rst.getMetaData();
				 int columns = oMeta.getColumnCount();
						
				  while (rst.next()) {
						HashMap<String,Object> oRow = new HashMap<String, Object>();
						for ( int i=1; i<=columns; i++ ) {
							 // Map keys are the column labels, so the aliases in the select list
							 // are the keys; two columns with the same label keep only the last
							 // value.
							 oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
						}
					alData.add(oRow);
				  }		
				  return alData;
		}catch(Exception e){
			// Any failure, whether SQL or a bad number, is handed to db.writeError and the
			// returned exception is thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Closed in reverse order of opening. Each close runs only if the earlier step got
			// that far.
			if ( rst != null ) {
				rst.close();
			}
			if ( rsStatement != null ) {
				rsStatement.close();
			}
			if ( con != null ) {
				con.close();
			}
		}
	}

	/**
	 * Counts the rows the filter query returns without a limit clause. The ordering is still
	 * applied but does not change the count.
	 */
	public int getCustomEnginesFilterTotal(String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainId, String domainCode, String customizationType, String tag, String publishedStart,
			String publishedEnd, String publicationStart, String publicationEnd, String publicationStatus,
			String createDateStart, String createDateEnd, String lastChangeDateStart, String lastChangeDateEnd,
			String trainingDateStart, String trainingDateEnd, String versionDescription, String trainingStatus,
			String trainingUser, String versionUser, String orderBy, String startIndex, String limit) throws Exception {
		// Null start and limit leave out the limit clause, so every matching row is counted.
		ArrayList<HashMap<String, Object>> list = this.getCustomEnginesFilter(accountNo, sourceLanguage, targetLanguage,
				topLevelDomainId, domainCode, customizationType, tag, publishedStart, publishedEnd, publicationStart,
				publicationEnd, publicationStatus, createDateStart, createDateEnd, lastChangeDateStart,
				lastChangeDateEnd, trainingDateStart, trainingDateEnd, versionDescription, trainingStatus, trainingUser,
				versionUser, orderBy, null, null);
		if ( list != null ) {
			if ( list.size() > 0 ) {
				return list.size();
			}
		}
		return 0;
	}

/**
 * Each method opens its own connection, runs one statement, and closes everything in finally;
 * nothing is shared between calls.
 */

	public ArrayList<HashMap<String, Object>> getCustomEngineSubDomainTags(
			String accountNo) throws Exception {
		// Loads the driver class before DriverManager is asked for a connection.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql += " select dt.* from subdomaintags dt ";
			sql += " inner join domain d on d.domaincode=dt.domaincode ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += " where td.accountno=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, accountNo);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {

				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {

					// getColumnLabel keeps SQL aliases as keys; getObject keeps the driver's Java
					// type for each column.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

		}
		catch (Exception e)
		{
			// Errors are passed to writeError and the exception it returns is rethrown, so callers
			// see that one rather than the original.
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			// Closed in reverse order of opening; each is checked for null because a failure can
			// come before it is assigned.
			if (rst != null)rst.close();
			if (rsStatement != null)rsStatement.close();

			if (con != null)con.close();
		}

		return alData;
	}

	public String getSubDomainVersionNoLatest(String accountNo,String domainCode) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		String resultValue = "";

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql += " select max(dv.versionno) from  subdomainversion dv ";
			sql += " inner join domain d on d.domaincode=dv.domaincode ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += " where td.accountno=? and d.domaincode=? ";
			sql += " and dv.subdomainversionstatuscode<>8 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, accountNo);
			rsStatement.setString(2, domainCode);

			rst = rsStatement.executeQuery();
			// max() always returns one row; it is NULL when no version with a status other than 8
			// exists, and the method then returns "".
			if (rst.next())
			{
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null)
				{
					resultValue = oResultValue.toString();
				}
			}

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rst != null)rst.close();
			if (rsStatement != null)rsStatement.close();

			if (con != null)con.close();
		}

		return resultValue;
	}


	//domainjobpackage
	public ArrayList<HashMap<String, Object>> getDomainJobPackage(String accountNo,String domainCode,String versionNo) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql += " select p.* from domainjobpackage p ";
			sql += " inner join domain d on d.domaincode=p.domaincode ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += " where td.accountno=? and p.domaincode=? ";
			sql += " and p.versionno=? ";
			// Packages with status 4 are excluded even when the version matches.
			sql += " and p.packagestatus<>4 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setString(1, accountNo);
			rsStatement.setString(2, domainCode);
			rsStatement.setString(3, versionNo);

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

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rst != null)rst.close();
			if (rsStatement != null)rsStatement.close();

			if (con != null)con.close();
		}

		return alData;
	}


	public ArrayList<HashMap<String, Object>> getTrialEngineLastMonth(String accountNo) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = " select d.* ";
			sql += " from domain d ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			// Keeps only trial, non-temporary domains created less than 30 days before the current
			// database time.
			sql += "where d.tempflag=0 and d.istrial=1 and td.accountno=? and DATE_ADD(d.createddate, INTERVAL 30 day) > now() ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));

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

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();
		}

		return alData;
	}
	public void deductSubDomainEngineRetraining(String domainCode,String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			// Each call subtracts one; this statement does not check the current value first.
			sql = "update domain set trialretraining=(trialretraining-1) ";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where domaincode=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// Integer.valueOf throws on non-numeric ids, before any update is sent; the error goes
			// through writeError like SQL failures.
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(domainCode));
			rsStatement.executeUpdate();

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)rsStatement.close();
			if (con != null)con.close();
		}
	}


	public void updateSubDomainVersionError(String id, String message,String updatedBy) throws Exception {
		// 8=error
		updateSubDomainVersionFileProcessStatus(id, "8", message,updatedBy);
	}

	public void updateSubDomainVersionFileProcessStatus(String id,
			String statuscode, String message,String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update subdomainversion set fileprocessstatus=? ";
			sql += ", fileprocesslastaction=?";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			// The status is bound as text, so callers pass codes such as "8" as strings.
			rsStatement.setString(p++, statuscode);
			rsStatement.setString(p++, message);
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(id));
			rsStatement.executeUpdate();

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)rsStatement.close();
			if (con != null)con.close();
		}
	}

	public void updateSubDomainVersionTrainingLastAction(String id,
			String smtmessage, String nmtmessage,String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update subdomainversion set updateddate=now() ";
			// An empty message leaves its column unchanged rather than clearing it; a null message
			// throws before any SQL runs.
			if(smtmessage.length()>0)
			{
				sql += ", smttraininglastaction=?";
			}
			if(nmtmessage.length()>0)
			{
				sql += ", nmttraininglastaction=?";
			}
			sql += ", updatedby=?";
			sql += " where id=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// The placeholders above were added only for non-empty messages, so values must be
			// bound in the same order and under the same conditions, or every later index shifts
			// onto the wrong column.
			int p = 1;
			if(smtmessage.length()>0)
			{
				rsStatement.setString(p++, smtmessage);
			}
			if(nmtmessage.length()>0)
			{
				rsStatement.setString(p++, nmtmessage);
			}
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(id));
			rsStatement.executeUpdate();

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)rsStatement.close();
			if (con != null)con.close();
		}
	}
	public void updateSubDomainVersionProcessing(int authAccountNo,int authUserId,String id,String accountNo,String domainCode,String versionNo,boolean isExpert,String LSEActiveVersion) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;
		boolean bFail = false;

		try
		{
			String customizationType = "";
			boolean bCanSubmit = false;
			boolean bNeedCredit = false;
			ArrayList<HashMap<String, Object>> versionList = getSubDomainVersions(id, accountNo, domainCode,versionNo,false,null,LSEActiveVersion);

			// Only the last row of the list decides the outcome. An empty or null list leaves
			// bCanSubmit false, which reaches the "Version not found!!!" exception below.
			if(versionList != null && versionList.size()>0)
			{
				Common oCommon = new Common(null,_application);
				String isTLD = oCommon.getHashMapValue(versionList.get(versionList.size()-1), "istld");
				customizationType = oCommon.getHashMapValue(versionList.get(versionList.size()-1), "customizationtype");
				String isTrial = oCommon.getHashMapValue(versionList.get(versionList.size()-1), "istrial");
				oCommon.getHashMapValue(versionList.get(versionList.size()-1), "trialretraining");
				String processingSubmissionDate = oCommon.getHashMapValue(versionList.get(versionList.size()-1), "processingsubmissiondate");

				// Credit is needed only when the domain is neither a top-level domain nor a trial,
				// the version is not "1", and no processing submission date is set. Every other
				// path submits without credit.
				if(isTLD.equalsIgnoreCase("true") || isTLD.equals("1"))
				{
					bCanSubmit = true;
				}
				else
				{
					if(isTrial.equalsIgnoreCase("true") || isTrial.equals("1"))
					{
						bCanSubmit = true;
					}
					else
					{
						if(isTrial.equalsIgnoreCase("true") || isTrial.equals("1"))
						{
							bCanSubmit = true;
						}
						else
						{
							if(versionNo.equals("1"))
							{
								bCanSubmit = true;
							}
							else
							{
								if(processingSubmissionDate.length()>0)
								{
									bCanSubmit = true;
								}
								else
								{
									// a later version not yet submitted for processing needs credit
									bCanSubmit = true;
									bNeedCredit = true;
								}
							}
						}
					}
				}
			}

			if(!bCanSubmit)
			{
				throw new Exception("Version not found!!!");
			}
			AtomicReference<Integer> errorNo = new AtomicReference<Integer>();
			AtomicReference<String> errorText = new AtomicReference<String>();

			LSBilling_2 LSBilling = new LSBilling_2(_application);
			// Inputs are converted with getInt, so a non-numeric account, domain or version
			// reaches billing as 0 rather than failing here.
			try
			{
				LSBilling.UnitTransaction.UpdateSubDomainVersionProcessing(authAccountNo,authUserId,id
					,getInt(accountNo)
					,getInt(domainCode)
					,getInt(versionNo)
					,bNeedCredit,isExpert
					,errorNo,errorText
					);
			}
			finally
			{
				// Runs even when the billing call throws, so the billing object is always cleaned
				// up before the error reaches the outer catch.
				LSBilling.Cleanup();
				LSBilling = null;
			}
			// the billing service's refusal goes back to the caller
			if (errorNo.get() != null && errorNo.get() != 0) throw new Exception(errorText.get());
		}
		catch (Exception e)
		{
			bFail = true;
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)rsStatement.close();

			if (con != null)con.close();
		}
	}
	public ArrayList<HashMap<String, Object>> getSubDomainShortInfo(String domainCode) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = " select d.*, td.accountno, a.shortname, dc.email ";
			sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			sql += ", td.topleveldomainname, td.defaulttopleveldomain ";

			sql += " from domain d ";
			sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += " inner join account a on a.accountno=td.accountno ";

			// subdomain language pair
			sql += " inner join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			sql += " inner join language ls on ls.languagecode=lp.sourcelanguagecode ";
			sql += " inner join language lt on lt.languagecode=lp.targetlanguagecode ";

			// domaincustomizationguidance
			sql += " left outer join domaincustomizationguidance dc on dc.id=d.domaincustomizationguidanceid ";

			sql += "where d.domaincode=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(domainCode));
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {

				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {

					// Keys are column labels, so aliases such as sourcelanguagecode become map
					// keys. If a label repeats, the later column's value replaces the earlier one.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rst != null)rst.close();
			if (rsStatement != null)rsStatement.close();

			if (con != null)con.close();
		}

		return alData;
	}


	public void updateDataCatalogFilename(String dataCatalogId,String fiileName,String updatedBy) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try
		{
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update datacatalog set filename=? ";
			sql += ", updateddate=now()";
			sql += ", updatedby=?";
			sql += " where id=? ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, fiileName);
			// updatedBy and the catalog id must be numeric strings, or Integer.valueOf throws
			// before the update runs.
			rsStatement.setInt(p++, Integer.valueOf(updatedBy));
			rsStatement.setInt(p++, Integer.valueOf(dataCatalogId));
			rsStatement.executeUpdate();

		}
		catch (Exception e)
		{
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)rsStatement.close();
			if (con != null)con.close();
		}
	}

	/**
	 * Null, empty, non-numeric or out-of-int-range input all give 0; parse errors never propagate
	 * from here.
	 */
	public int getInt(Object obj)
	{
		try
		{
			if (obj == null)
			{
				return 0;
			}
			else
			{
				if(obj=="") {
					return 0;
				}else {
				return Integer.parseInt(obj.toString());
				}
			}
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	public String chkNullStrObj(Object obj)
	{
		if (obj == null)
		{
			return "";
		}
		else
		{
			return obj.toString();
		}
	}

	/**
	 * Null or blank text gives 0. Digits with surrounding spaces are not trimmed before parsing,
	 * so " 5" throws NumberFormatException.
	 */
	public int chkNullIntObj(Object object)
	{
		if (object == null)
		{
			return 0;
		}
		else
		{
			if (object.toString().trim().length()==0)
			{
				return 0;
			}
			else
			{
				return Integer.parseInt(object.toString());
			}
		}
	}

	/**
	 * Converts a value to what the database column expects: exactly "true" or "false" become "1"
	 * or "0" (case-sensitive), and null or blank become null.
	 */
	public String getStringNullDB(Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else
		{
			if(obj.toString().equals("true"))
			{
				return "1";
			}
			else
			{
				if(obj.toString().equals("false"))
				{
					return "0";
				}
				else
				{
					if (obj.toString().trim().equals(""))
					{
						return null;
					}
					else
					{
						return obj.toString();
					}
				}
			}
		}
	}
}
