package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

// Database helper methods that insert, delete and query sub-domain data.
public class Project4_4p1 
{
	private DB db = null;
	
	public void insertSubDomainTags(String domainCode, String tag)
	throws Exception
	{
		// Loads the configured JDBC driver class before DriverManager is asked for a connection.
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try
		{				
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";			
			
			sql = "insert into subdomaintags (domaincode, tag) " +
				  " values (?, ?)"; 
			
			sql = db.prepareQuery(sql);			
			rsStatement = con.prepareStatement( sql );			
			// Integer.parseInt throws NumberFormatException for null or non-numeric domainCode. It
			// is caught below, and the exception returned by db.writeError is thrown in its place.
			rsStatement.setInt(1, Integer.parseInt(domainCode));
			rsStatement.setString(2, tag);
			rsStatement.executeUpdate();
			
		}
		catch (Exception e)
		{
			// Every failure, including connection and parse errors, leaves through db.writeError's
			// returned exception, not the original one.
			Exception e1 = db.writeError(e);			
			throw e1;		
		}
		finally
		{
			// Closes in reverse order of opening; the null checks cover failures before the
			// statement or connection was created.
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();			
		}
		
	}	
	
	public void deleteSubDomainTags(String domainCode) 
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		PreparedStatement  rsStatement = null;
		try
		{				
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";			
			
			sql += "delete from subdomaintags ";
			sql += "where domaincode=?"; 
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement( sql );			
			rsStatement.setInt(1, Integer.parseInt(domainCode));
			rsStatement.executeUpdate();
			
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);			
			throw e1;		
		}
		finally
		{
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();			
		}
		
	}
	
	/**
	 * Returns one map per row, keyed by column label, holding the defaults that match the version
	 * type and account or language pair.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainVersionDefaults( 
			String subDomainVersionTypeCode,
			String accountNo,
			String lpCode)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "";
			
			// Three queries are combined, narrowest first: exact account and language pair, then
			// the account with no language pair, then accountno '-1' with no language pair. UNION
			// removes duplicate rows and guarantees no row order, so callers cannot rely on the
			// first row being the most specific match.
			sql = "select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno=? and languagepaircode=? ";
			
			sql+= " union ";
			sql+= " select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno=? and (languagepaircode is null || isempty(languagepaircode)) ";
			
			sql+= " union ";
			sql+= " select * from subdomainversiondefaults ";
			sql+= " where subdomainversiontypecode=? and accountno='-1' and (languagepaircode is null || isempty(languagepaircode)) ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			// Six placeholders are bound in query order: three for the first select, two for the
			// second, one for the third.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(lpCode));

			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));	
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					// Keys are column labels, so a later column with the same label replaces an
					// earlier one in the row map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
            }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	/**
	 * Lists top-level domains for the account with their domains and latest non-8 training
	 * version. bActive keeps domains updated within the dates, or outside them when false.
	 */
	public ArrayList<HashMap<String,Object>> getCustomEnginesActive( 
										String accountNo,
										String startDate,
										String endDate,
										boolean bActive)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql+= ", td.accountno ";
			sql+= ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql+= ", d.sourcelanguagevariant ";
			sql+= ", d.targetlanguagevariant ";
			sql+= ", sd.id trainingversionid ";
			sql+= ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			// Counts every domain under the top-level domain, independent of the date filters
			// applied to the outer query.
			sql+= ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			
			sql+= "FROM topleveldomain td ";
			
			sql+= "left outer join domain d on d.topleveldomainid=td.id ";
				
			// Joins only the highest versionno per domain among versions whose status code is not
			// 8, so each domain contributes at most one version row.
			sql+= "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  "; 
			sql+= "subdomainversion sd where sd.domaincode=d.domaincode and sd.subdomainversionstatuscode<>8) ";
			
			sql+= "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				
			// Lets every following condition begin with " and" whatever is appended.
			sql+= "where 1=1 ";

			// Because this comparison sits in the WHERE clause, rows with no matching
			// subdomainversion are dropped: a NULL status code never satisfies <>8.
			sql+= " and sd.subdomainversionstatuscode<>8 ";
				
			sql+= " and td.accountno=?";
			
			
			
			// Empty start or end dates add no bound, so with both empty every date matches.
			if (bActive)
			{
				if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";		
			}
			else
			{
				// inactive: not updated inside the period
				String dd = "";
				
				if (!IsEmpty(startDate)) dd+= " (d.updateddate <= ?";
				if (!IsEmpty(endDate)) 
				{
					if (dd.length()>0)
					{
						dd+= " or ";
					}
					else
					{
						dd+= " (";
					}					
					dd+= " d.updateddate >= ?";
				}
				
				if (dd.length()>0) dd+=")";
				if (dd.length()>0) sql += " and " + dd;
			}
			
			
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			// Placeholders were appended as start then end in both branches, so the binding order
			// is the same. These IsEmpty checks must match the ones used to build the SQL, or the
			// parameter count will not line up.
			if (bActive)
			{
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);
			}
			else
			{
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);
			}
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
            }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}

	/**
	 * Returns the count as a string, or "" when no row comes back or the value is null.
	 */
	public String getTopLevelDomainsCreatedCount( 
			String accountNo,
			String startDate,
			String endDate,
			boolean bGetAll)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		
		String resultValue = "";
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT count(id) FROM topleveldomain where accountno=?";
			
			// With bGetAll set, the dates are ignored and all top-level domains of the account are
			// counted.
			if (!bGetAll)
			{				
				if (!IsEmpty(startDate)) sql+= " and createddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and createddate <= ?";				
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			// Must use the same bGetAll and IsEmpty tests as the SQL building above so each
			// placeholder gets a value.
			if (!bGetAll)
			{
							
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			}
			
			rst = rsStatement.executeQuery();
			
			if (rst.next()) 
			{
				Object oResultValue = (Object) rst.getObject(1);
				if (oResultValue!=null)
				{
					resultValue = String.valueOf(oResultValue);
				}		          
            }			
			
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
		return resultValue;
	}	
	
	/**
	 * Counts domains by updateddate, not createddate, within the optional date range.
	 */
	public String getSubDomainsCreatedCount( 
			String accountNo,
			String startDate,
			String endDate,
			boolean bGetAll)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		
		String resultValue = "";
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT count(d.domaincode) FROM domain d ";
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql+= "where td.accountno=?";
			
			if (!bGetAll)
			{				
				if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
				if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";				
			}
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			if (!bGetAll)
			{
							
				if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
				if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			}
			
			rst = rsStatement.executeQuery();
			
			if (rst.next()) 
			{
				Object oResultValue = (Object) rst.getObject(1);
				if (oResultValue!=null)
				{
					resultValue = String.valueOf(oResultValue);
				}		          
           }			
			
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
		return resultValue;
	}	
	
	
	/**
	 * Rows are ordered by languages, top-level domain name, then domain names, so one top-level
	 * domain's domains stay together.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainsChanged(String accountNo, String startDate, String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT d.domaincode, d.topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";			
			sql+= "FROM domain d ";			
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql+= "where td.accountno=?";			
			
			if (!IsEmpty(startDate)) sql+= " and d.updateddate >= ?";
			if (!IsEmpty(endDate)) sql+= " and d.updateddate <= ?";		
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(accountNo));
				
			if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	/**
	 * Only notes with includereport=1 linked to the given domain code are returned. The dates
	 * filter on the domain's updateddate, not the note's.
	 */
	public ArrayList<HashMap<String,Object>> getSubDomainNotesChanged(String domainCode, String startDate, String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			
			sql+= ", l.domaincode, l.domainname, td.id topleveldomaincode, td.topleveldomainname ";
					
			// The alias on this line attaches to td.topleveldomainname from the line above, so
			// that column comes back keyed as linkname, not topleveldomainname.
			sql+= " linkname from note n ";			
			sql+= "inner join domain l on l.domaincode=n.linkid "; 	
			sql+= "inner join topleveldomain td on td.id=l.topleveldomainid "; 
			sql+= "left outer join accountuser au1 on au1.id=n.createdby ";
			sql+= "left outer join accountuser au2 on au2.id=n.updatedby ";

			sql+= " where n.includereport=1 and l.domaincode=?";			
			
			if (!IsEmpty(startDate)) sql+= " and l.updateddate >= ?";
			if (!IsEmpty(endDate)) sql+= " and l.updateddate <= ?";				
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			int p = 1;
			
			rsStatement.setString(p++, db.getValue2(domainCode));
				
			if (!IsEmpty(startDate)) rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate)) rsStatement.setString(p++, endDate);		
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	
	public ArrayList<HashMap<String,Object>> getSubDomainVersionsChanged(
			String accountNo, 
			String domainCode,
			String startDate, 
			String endDate)
	throws Exception
	{
		Class.forName( db.driver ).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement  rsStatement = null;	
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		
		try
		{
			con = DriverManager.getConnection( db.connectionString );
			
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname ";
						
			sql+= "FROM subdomainversion sd ";
			
			sql+= "inner join domain d on d.domaincode=sd.domaincode ";
			sql+= "inner join topleveldomain td on td.id=d.topleveldomainid ";
			
			sql+= "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
				
			sql+= "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
				
			sql+= "where 1=1 ";
				
			sql+= " and td.accountno=?";
			
			sql+= " and sd.domaincode=?";
			
			// Ordered by versionno so each domain's versions come back oldest number first.
			sql += " order by sd.domaincode, sd.versionno ";
			
			sql = db.prepareQuery(sql);
			
			rsStatement = con.prepareStatement( sql );
			
			// Both values are bound as integers here, so a non-numeric accountNo or domainCode
			// fails before the query runs.
			rsStatement.setInt(1, Integer.parseInt(accountNo));
			
			rsStatement.setInt(2, Integer.parseInt(domainCode));
			
			rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
            
			while(rst.next()) 
			{
				HashMap<String,Object> oRow = new HashMap<String,Object>();
				for(int i = 1; i <= columns; i++)
	            {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	            }
				alData.add(oRow);
           }
			return alData;
		}
		catch (Exception e)
		{	
			Exception e1 = db.writeError(e);
			throw e1;		
		}
		finally
		{
			if (rst!=null) rst.close();
			if (rsStatement!=null)  rsStatement.close();
			if (con!=null) con.close();
			
		}
		
	}	
	
	
}
