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
 * Project utility functions.
 */
public class Project4
{
	/**
	 * Every method reads the driver and connection string from this, so it must be set before any
	 * call.
	 */
	private DB db = null; // Database class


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
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage, targetLanguage, null, null);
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


}
