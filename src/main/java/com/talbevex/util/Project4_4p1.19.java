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
 * Each method opens its own connection and closes it in finally, so no JDBC object outlives a
 * call. Query rows come back as maps keyed by column label.
 */
public class Project4_4p1
{
	private DB db = null;

	// ---------------------------------------------------------------------------------------
	//	pull latest datacatalog entry that has an update event (eventtypecode 17)
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDataCatalogUpdate(String dataCatalogId) throws Exception
	{
		// The driver class is loaded before every connection is requested.
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        // Joining eventarchive and ordering by e.id desc with limit 1 returns at most one row,
	        // taken from the newest matching event. If there is no such event, the list is empty.
	        String sql = " select distinct d.*  ";
			sql += " from datacatalog d ";
			sql += " inner join eventarchive e on e.dataid=d.id ";
			sql += " where d.id=?";
			sql += " and e.eventtypecode=17 ";
			sql += " order by e.id desc ";
			sql += " limit 1 ";
			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        // The counter p keeps placeholder indexes in step with the clauses appended above.
	        int p=1;
	        rsStatement.setString(p++, db.getValue2(dataCatalogId));

	        rst = rsStatement.executeQuery();
	        
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		// Column labels are the keys, so SQL aliases become the map keys. A repeated
            		// label keeps only the last column's value.
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	// Every failure is handed to db.writeError, and the exception it returns is what the
	    	// caller sees.
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get summary (file size, rows, sourcewords, targetwords) by subdomainversionid
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDataCatalogSummary(String subDomainVersionId,
			String dataCatalogFileTypeCode) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	// An empty subDomainVersionId returns an empty list without opening a connection. A
	    	// null one throws inside the try and reaches the catch.
	    	if(subDomainVersionId.length() > 0)
	    	{
		    	con = DriverManager.getConnection(db.connectionString);
		
		    	String sql = "";
		    	sql += " select datacatalogfiletypecode, sum(filesizek) filesizek, sum(rows) rows ";
		    	sql += " , sum(sourcewords) sourcewords, sum(targetwords) targetwords ";
		        sql += " from subdomainversiondatacatalog svd ";
		        sql += " inner join datacatalog d on d.id=svd.datacatalogid ";
		        sql += " where svd.subdomainversionid=? ";

		    	// This test must match the one at the binding step, or the placeholder count and
		    	// the bound values disagree.
		    	if(IsEmpty(dataCatalogFileTypeCode) == false)
		    	{
		            sql += " and d.datacatalogfiletypecode=?";
				}

		    	// Grouping gives one summed row per file type code. With a type filter, that means
		    	// at most one row.
		    	sql += " group by d.datacatalogfiletypecode ";

		        sql = db.prepareQuery(sql);

		        rsStatement = con.prepareStatement(sql);	

		        int p=1;
		        rsStatement.setString(p++, db.getValue2(subDomainVersionId));

		    	if(IsEmpty(dataCatalogFileTypeCode) == false)
		    	{
		    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
				}
		    	
		        rst = rsStatement.executeQuery();
	            
	            ResultSetMetaData oMeta = rst.getMetaData();
	            int columns = oMeta.getColumnCount();

	            while(rst.next())
	            {
	            	HashMap<String, Object> oRow = new HashMap<String, Object>();
	            	for(int i=1; i <= columns; ++i)
	            	{
	            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            	}

	            	alData.add(oRow);
	            }
	    	}
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get default top level domain total
	//		uses methods getDefaultTopLevelDomain for query
	// ---------------------------------------------------------------------------------------
	public int getDefaultTopLevelDomainTotal(String id, String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc, String groupTemplateId, String customForAccount) throws Exception
	{
		// Both paging arguments are null, so every matching row is fetched and counted in memory.
		ArrayList<HashMap<String, Object>> list = getDefaultTopLevelDomain(id,
				sourceLanguage,
				targetLanguage,
				topLevelDomainName,
				topLevelDomainDesc,
				groupTemplateId,
				customForAccount,
				null, null);

		if(list != null && list.size() > 0)		return list.size();
		else									return 0;
	}

	// ---------------------------------------------------------------------------------------
	//	get default top level domain
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getDefaultTopLevelDomain(String id,
			String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String groupTemplateId, String customForAccount, 
			String startIndex, String rowCount) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        // The "1=1" lets each optional filter start with "and".
	        String sql = "SELECT * FROM defaulttopleveldomain where 1=1 ";

	        if(IsEmpty(id) == false)
	        {
	            sql += " and id=?";
			}
	        if(IsEmpty(sourceLanguage) == false)
	        {
	            sql += " and sourcelanguage=?";
			}
	        if(IsEmpty(targetLanguage) == false)
	        {
	            sql += " and targetlanguage=?";
			}
	        if(IsEmpty(topLevelDomainName) == false)
	        {
	            sql += " and topleveldomainname=?";
			}
	        if(IsEmpty(topLevelDomainDesc) == false)
	        {
	            sql += " and topleveldomaindesc=?";
			}
	        if(IsEmpty(groupTemplateId) == false)
	        {
	            sql += " and grouptemplateid=?";
			}
	        if(IsEmpty(customForAccount) == false)
	        {
	            sql += " and customforaccount=?";
			}

	        // A limit is added only when startIndex is given, and a rowCount without startIndex is
	        // ignored. With both, "limit ?, ?" puts startIndex first; for example 20 and 10 yields
	        // "limit 20, 10". With only startIndex, it is the single limit argument.
	        if(IsEmpty(startIndex) == false)
	        {
		    	sql += " limit ?";

		    	if(IsEmpty(rowCount) == false)
		    		sql += ", ?";
			}

	        sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        // Values must be bound in exactly the order the filters were appended above.
	        int p=1;
	        if(IsEmpty(id) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(id));
			}
	        if(IsEmpty(sourceLanguage) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
	        if(IsEmpty(targetLanguage) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
	        if(IsEmpty(topLevelDomainName) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(topLevelDomainName));
			}
	        if(IsEmpty(topLevelDomainDesc) == false)
	        {
	    		// The description is bound as given, without db.getValue2, as in the insert.
	    		rsStatement.setString(p++, topLevelDomainDesc);
			}
	        if(IsEmpty(groupTemplateId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(groupTemplateId));
			}
	        if(IsEmpty(customForAccount) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(customForAccount));
			}
	        if(IsEmpty(startIndex) == false)
	        {
	    		// A non-numeric startIndex or rowCount throws NumberFormatException, which is
	    		// passed to db.writeError.
	    		rsStatement.setInt(p++, Integer.parseInt(startIndex));
		    	if(IsEmpty(rowCount) == false)
		    		rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}

	        rst = rsStatement.executeQuery();

            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	insert default top level domain
	// ---------------------------------------------------------------------------------------
	public void insertDefaultTopLevelDomain(String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount,
			String iconPath,
			String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
	    
	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";
	    	// Thirteen columns but eleven placeholders: createddate and updateddate come from
	    	// now(). Adding a column needs a matching placeholder and a bind in the same position.
	    	sql = "insert into defaulttopleveldomain (sourcelanguage, targetlanguage, topleveldomainname";
	    	sql += ", topleveldomaindesc, basiccustomization, fullcustomization, grouptemplateid, customforaccount, iconpath";
	    	sql += ", createddate, createdby, updateddate, updatedby) ";
			sql += " values (";
	    	sql += "?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",?";
	    	sql += ",now()";

	    	sql += ",?";

	    	sql += ",now()";

	    	sql += ",?";

	    	sql += ")";

			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
	        // Bind order follows the column list above.
	        int p=1;
	        rsStatement.setString(p++, db.getValue2(sourceLanguage));
	        rsStatement.setString(p++, db.getValue2(targetLanguage));
	        rsStatement.setString(p++, db.getValue2(topLevelDomainName));
	        rsStatement.setString(p++, topLevelDomainDesc);
	        rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
	        rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
	        rsStatement.setString(p++, db.getValue2(groupTemplateId));
	        rsStatement.setString(p++, db.getValue2(customForAccount));
	        rsStatement.setString(p++, iconPath);

	        // userId is bound twice, once for createdby and once for updatedby.
	        rsStatement.setString(p++, db.getValue2(userId));

	        rsStatement.setString(p++, db.getValue2(userId));

		    rsStatement.executeUpdate();
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	update default top level domain
	// ---------------------------------------------------------------------------------------
	public void updateDefaultTopLevelDomain(String id,
			String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String topLevelDomainDesc,
			String basicCustomization, String fullCustomization, String groupTemplateId, String customForAccount,
			String iconPath,
			String userId) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
		boolean error = false;

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";

	    	// "id=id" changes nothing, but it lets every following assignment begin with a comma,
	    	// including the optional ones.
	    	sql = "update defaulttopleveldomain set id=id ";

	    	// Source and target language are updated only when non-empty. All the other columns
	    	// are always overwritten, even with empty input.
	    	if(IsEmpty(sourceLanguage) == false)
	    	{
		    	sql += ", sourcelanguage=?";
			}
	    	if(IsEmpty(targetLanguage) == false)
	    	{
		    	sql += ", targetlanguage=?";
			}
	    	sql += ", topleveldomainname=?";
	    	sql += ", topleveldomaindesc=?";
	    	sql += ", basiccustomization=?";
	    	sql += ", fullcustomization=?";
	    	sql += ", grouptemplateid=?";
	    	sql += ", customforaccount=?";
	    	sql += ", iconpath=?";

	    	sql += ", updateddate=now()";

	    	sql += ", updatedby=?";

	    	sql += " where id=?";

			sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
	        
	        // The conditional binds here must match the conditional assignments above in order and
	        // in test.
	        int p=1;
	    	if(IsEmpty(sourceLanguage) == false)
	    	{
		        rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
	    	if(IsEmpty(targetLanguage) == false)
	    	{
		        rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
	        rsStatement.setString(p++, db.getValue2(topLevelDomainName));
	        rsStatement.setString(p++, db.getValue2(topLevelDomainDesc));
	        rsStatement.setBoolean(p++, db.getValue3(basicCustomization));
	        rsStatement.setBoolean(p++, db.getValue3(fullCustomization));
	        rsStatement.setString(p++, db.getValue2(groupTemplateId));
	        rsStatement.setString(p++, db.getValue2(customForAccount));

	        rsStatement.setString(p++, db.getValue2(iconPath));

	        rsStatement.setString(p++, db.getValue2(userId));

	        // id is bound last because the where clause comes after all assignments.
	        rsStatement.setString(p++, db.getValue2(id));

	        rsStatement.executeUpdate();
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
	    	error = true;
			throw e1;
	    } finally {
	        if(rsStatement != null)	rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	delete default top level domain
	// ---------------------------------------------------------------------------------------
	public void deleteDefaultTopLevelDomain(String id) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
		PreparedStatement rsStatement = null;
		boolean bPass = false;
	    try
		{
		    // A blank or whitespace-only id fails before any connection opens. A null id throws
		    // NullPointerException instead, and that goes through db.writeError.
		    if(id.trim().length() <= 0)
		    {
		    	// bPass keeps this validation error out of db.writeError.
		    	bPass = true;
		    	throw new Exception("ID not found.");
			}

	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "delete from defaulttopleveldomain where id=?";
	        sql = db.prepareQuery(sql);
	
	        rsStatement = con.prepareStatement(sql);	
	        // id is bound as an integer, so a non-numeric id fails with NumberFormatException.
	        rsStatement.setInt(1, Integer.parseInt(id));
	        rsStatement.executeUpdate();

	    } catch (Exception e) {
	    	Exception e1 = e;
	    	if(bPass == false)
	    		e1 = db.writeError(e1);
			throw e1;
	    } finally {
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }
	}

	// ---------------------------------------------------------------------------------------
	//	get process data catalog entries(all) with script name (and with scripts & tools)
	// ---------------------------------------------------------------------------------------
	public ArrayList<HashMap<String, Object>> getProcessDataCatalogAll(String linkId,  
			String dataCatalogFileTypeCode, String processName) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = "";
    		// The union combines script-backed entries (processtype 1, joined to processscript)
    		// with tool-backed entries (processtype 2, joined to processtool). Union also drops
    		// rows duplicated across the two halves.
    		sql += " SELECT distinct ps.scriptname processname, ps.description processdescription,pd.processtype,pd.linkid ";
	    	sql += " FROM processdatacatalog pd ";
	    	sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
	        sql += " where 1=1 ";
	        
	        if(IsEmpty(linkId) == false)
	        {
	    		sql += " and pd.linkid=? ";
			}
	        if(IsEmpty(processName) == false)
	        {
	            // Each half carries the same three optional filters in the same order, which the
	            // binding step depends on.
	            sql += " and ps.scriptname like ?";
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
				sql += " and pd.datacatalogfiletypecode=?";
			}

    		sql += " union ";
    		sql += " SELECT distinct pt.name processname, pt.description processdescription,pd.processtype,pd.linkid ";
	    	sql += " FROM processdatacatalog pd ";
	    	sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";
	        sql += " where 1=1 ";

	        if(IsEmpty(linkId) == false)
	        {
	    		sql += " and pd.linkid=?";
			}
	        if(IsEmpty(processName) == false)
	        {
	            sql += " and pt.name like ?";
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
				sql += " and pd.datacatalogfiletypecode=?";
			}

	    	sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	
			
	        // The filter values are bound twice, once per union half, each time in the order
	        // linkId, processName, file type code. With all three given there are six
	        // placeholders.
	        int p=1;

	        if(IsEmpty(linkId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(linkId));
			}
	        if(IsEmpty(processName) == false)
	        {
	    		// The name is wrapped in % for a substring match. Any % or _ inside processName
	    		// also acts as a wildcard.
	    		rsStatement.setString(p++, "%" + processName + "%");
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}
	        if(IsEmpty(linkId) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(linkId));
			}
	        if(IsEmpty(processName) == false)
	        {
	    		rsStatement.setString(p++, "%" + processName + "%");
			}
	        if(IsEmpty(dataCatalogFileTypeCode) == false)
	        {
	    		rsStatement.setString(p++, db.getValue2(dataCatalogFileTypeCode));
			}

	        rst = rsStatement.executeQuery();

            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();

            while(rst.next())
            {
            	HashMap<String, Object> oRow = new HashMap<String, Object>();
            	for(int i=1; i <= columns; ++i)
            	{
            		oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
            	}

            	alData.add(oRow);
            }
	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return alData;
	}

	// ---------------------------------------------------------------------------------------
	//	get count of custom engines in development, optionally by account and customizationType
	// ---------------------------------------------------------------------------------------
	public int getCustomEnginesInDevelopmentCount(String accountNo, String customizationType) throws Exception
	{
		Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
		PreparedStatement rsStatement = null;

	    int iCount = 0;

	    try
		{
	    	con = DriverManager.getConnection(db.connectionString);

	        String sql = " ";
	        // Counting distinct domaincode makes a domain with several versions count once.
	        sql += " select count(distinct d.domaincode) ";
	        sql += " from domain d ";
	        sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
	        // The conditions on dv in the where clause are not true for NULL, so a domain with no
	        // subdomainversion row is left out of the count.
	        sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";

	        sql += " where td.tempflag=0 and d.tempflag=0 ";
	        sql += " and dv.subdomainversionstatuscode<>7 ";
	        sql += " and dv.subdomainversionstatuscode<>8 ";

	        if(IsEmpty(accountNo) == false)
	        {
	    		sql += " and td.accountno=?";
			}
	        if(IsEmpty(customizationType) == false)
	        {
				sql += " and d.customizationtype=?";
			}

	        sql = db.prepareQuery(sql);

	        rsStatement = con.prepareStatement(sql);	

	        int p=1;
	        if(IsEmpty(accountNo) == false)
	        {
	    		rsStatement.setInt(p++, db.getIntegerDB(accountNo));
			}
	        if(IsEmpty(customizationType) == false)
	        {
	    		rsStatement.setInt(p++, db.getIntegerDB(customizationType));
			}
	        rst = rsStatement.executeQuery();

	        // The count query returns one row. iCount stays 0 only if no row is read.
	        if(rst.next()) 
	    		iCount = Integer.parseInt(rst.getObject(1).toString());

	    } catch (Exception e) {
	    	Exception e1 = db.writeError(e);
			throw e1;
	    } finally {
	        if(rst != null) 		rst.close();
	        if(rsStatement != null) rsStatement.close();
	        if(con != null) 		con.close();
	    }

	    return iCount;
	}
}
