package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads engine assemblies with their datagroups and data catalog files. Every method returns rows
 * as maps keyed by column label, or a boolean or id.
 */
public class EngineAssembly 
{
	private DB db;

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

}
