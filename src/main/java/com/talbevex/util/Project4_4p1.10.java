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
 * Builds and runs the data catalog search query; the shorter getDataCatalog overloads pass null
 * for the domain and paging arguments and false for isManagement.
 */
public class Project4_4p1
{
	private DB db = null;
	
	// ************************************************************
	// Data Catalog ****************************************************
	// ************************************************************
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy, String startIndex, String rowCount) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, false);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, isManagement);		
	}
	
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, String orderBy, String startIndex, String rowCount) throws Exception
	{
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant, createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, orderBy, startIndex, rowCount, false);		
	}
	
	/**
	 * Every optional filter adds its SQL fragment only when its value is non-empty and later binds
	 * a value under the same test in the same order. The counter p depends on that mirroring, so a
	 * change to one side must be made on the other.
	 */
	public ArrayList<HashMap<String,Object>> getDataCatalog(String accountNo, String dataCatalogId, String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode, String domainName, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception
	{
	    // Loads the JDBC driver class named by db.driver before DriverManager is asked for a
	    // connection.
	    Class.forName(db.driver).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
	    PreparedStatement rsStatement = null;
	    ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
	    try
	    {
			con = DriverManager.getConnection(db.connectionString);
			
   		    // DISTINCT is needed because the tag join, and the subdomain joins when a domain is
   		    // given, can return the same catalog row more than once.
   		    String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
   		    sql += ", dfs.datacatalogstatusname ";
   		    sql += ", dft.parentdatacatalogfiletypecode ";
   		    // Rows with no non-deleted children get no match from the ddd join, so their child
   		    // count is reported as 0 instead of null.
   		    sql +=" ,ifnull(ddd.childcount,0) childcount ";
   		    sql +=", u1.username usercreate, u2.username userupdate ";
   		    sql +=" FROM datacatalog d inner join ";
   		    sql +=" ( ";
   		    sql +=" SELECT id ";
   		    sql +=" FROM datacatalog d ";
   			sql +=" where ";    
   			// Status 3 rows are left out here and in the child count below.
   			sql +=" d.datacatalogstatuscode<>3 "; 
   			sql +=" and d.accountno=? ";
   			if (!IsEmpty(dataCatalogId))
   				sql += " and d.id=? ";
   			// With no parent id only top-level entries are returned, meaning those whose
   			// derivativeparentid is null or an empty string.
   			if (!IsEmpty(dataCatalogParentId))
   					sql += " and d.derivativeparentid=? ";
   			else
   				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";  				
   			// Bound as "%" + fileName + "%", so this is a substring match, and any % or _ typed by
   			// the caller also acts as a wildcard.
   			if (!IsEmpty(fileName))
   				sql += " and d.filename like ?";
   			// Only the first element is checked for emptiness; every element, including later
   			// empty ones, gets its own placeholder.
   			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0)
   			{
   				sql += " and d.datacatalogfiletypecode in (";
   				for (int i = 0; i < fileTypes.length; i++)
   					sql += (i > 0? ", " : "") + "?";
   				sql += ")";
   			}
   			// When both languages are given, a row matches in either direction, or when one of its
   			// sides is empty and the other matches. Each variant placeholder here is added under a
   			// condition that the binding block below repeats exactly.
   			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation) )
   			{
   	   			sql += " and (";
   				
   					//both source language and target language defined
   				sql +=  " (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation=? ";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";

   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation=? ";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   					//source language matches, target language empty
   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation='' and d.targetlanguagevariant=''" ;
   				sql +=" )";

   					//vice versa - source language empty, target language matches
   				sql +=" or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' " ;
   				sql +=" and d.targetlanguageabbreviation=?";
   				if (!IsEmpty(sourceLanguageVariant))
   				sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   					//source language matches, target language empty
   				sql +=" or (d.sourcelanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.sourcelanguagevariant=?";
   				sql +=" and d.targetlanguageabbreviation='' and d.targetlanguagevariant='' " ;
   				sql +=" )";

   					//vice versa - source language empty, target language matches
   				sql +=" or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' " ;
   				sql +=" and d.targetlanguageabbreviation=?";
   				if (!IsEmpty(targetLanguageVariant))
   					sql+=" and d.targetlanguagevariant=?";
   				sql +=" )";
   				
   				
   				sql +=") ";
   				
   			}
   			else
   			{
	   			if (!IsEmpty(sourceLanguageAbbreviation))
	   				sql+=" and d.sourcelanguageabbreviation=?";
	   			if (!IsEmpty(sourceLanguageVariant))
	   				sql+=" and d.sourcelanguagevariant=?";
	   			if (!IsEmpty(targetLanguageAbbreviation))
	   				sql+=" and d.targetlanguageabbreviation=?";
	   			if (!IsEmpty(targetLanguageVariant))
	   				sql+=" and d.targetlanguagevariant=?";
   			}
   			if (!IsEmpty(createdDateFrom))
				sql += " and d.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and d.createddate <= ?";
	   		// The inner subquery only selects ids; the outer query joins back on id to add names,
	   		// counts and users.
	   		sql +=" ) dd on d.id=dd.id ";
		    sql +="inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql +="inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
		    sql +="inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
		    // This is a left join, but a tag filter in the outer WHERE drops rows with no matching
		    // tag. A row is kept if it has any one of the given tags.
		    sql +="left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
		    if (!IsEmpty(domainCode) || !IsEmpty(domainName))
		    {
		    	// The subdomain tables are joined only when a domain filter is present, so sv and
		    	// dm exist only in those queries.
		    	sql +="inner join subdomainversiondatacatalog svd on svd.datacatalogid=d.id ";
		    	sql +="inner join subdomainversion sv on sv.id=svd.subdomainversionid ";
			    if (!IsEmpty(domainName))
			    	sql +="inner join domain dm on dm.domaincode=sv.domaincode ";
		    }
		    sql +="left outer join accountuser u1 on u1.id=d.createdby ";
		    sql +="left outer join accountuser u2 on u2.id=d.updatedby ";    
		    sql +=" left outer join ";
		    sql +=" ( ";
		    sql +=" select count(id) childcount,derivativeparentid ";
		    sql +=" from datacatalog ";
		    sql +=" where  datacatalogstatuscode<>3 ";
		    sql +=" group by derivativeparentid ";
		    sql +=" ) ddd on ddd.derivativeparentid=d.id ";
			sql +=" where  1=1 ";
			// Outside management mode the creator must belong to the row's account. Because u1 is
			// compared in WHERE, rows with no matching creator are also dropped.
			if (!isManagement)
				sql +=" and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if (!IsEmpty(createdBy))
				sql +=" and u1.username like ?";
			if (tags != null && tags.length > 0 && tags[0].length() > 0)
			{
				sql += " and dt.tag in (";
				for (int i = 0; i < tags.length; i++)
					sql += (i > 0? ", " : "") + "?";
				sql += ")";
			}
			if (!IsEmpty(domainCode))
				sql += " and sv.domaincode=?";
			if (!IsEmpty(domainName))
				sql += " and dm.domainname like ?";
			// ORDER BY cannot take a bound parameter, so the text is concatenated after
			// isOrderByList accepts it.
			if (!IsEmpty(orderBy))
			{
				if (!isOrderByList(orderBy))
					throw new IllegalArgumentException("Invalid order by: " + orderBy);
				sql +=" order by "+orderBy;
			}
			else
				sql +=" order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// These are MySQL-style LIMIT clauses. "LIMIT 20, 10" skips 20 rows and returns 10,
			// but with startIndex alone "LIMIT 20" returns the first 20 rows.
			if (!IsEmpty(startIndex))
			{
				sql +=" limit ?";
				if (!IsEmpty(rowCount))
					sql +=", ?";
			}
			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// JDBC parameter indexes start at 1, and the account number is always the first one.
			int p = 1;

			rsStatement.setString(p++, db.getValue2(accountNo)); 

			if (!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId)); 

			if (!IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId)); 
			if (!IsEmpty(fileName))
				rsStatement.setString(p++, "%"+fileName+"%"); 
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0)
				for (int i = 0; i < fileTypes.length; i++)
					rsStatement.setString(p++, db.getValue2(fileTypes[i])); 

			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation) )
			{
					//both source language and target language defined
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 

				// This mirrors the second OR branch above, where each variant is added or skipped
				// under the opposite language's variant test.
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
				
					//source language matches, target language empty
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 

					//vice versa - source language empty, target language matches
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
				
					//source language matches, target language empty
				rsStatement.setString(p++, sourceLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant); 

					//vice versa - source language empty, target language matches
				rsStatement.setString(p++, targetLanguageAbbreviation); 
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant); 
			}
			else
			{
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
				rsStatement.setString(p++, "%"+createdBy+"%");

			if (tags != null && tags.length > 0 && tags[0].length() > 0)
				for (int i = 0; i < tags.length; i++)
					rsStatement.setString(p++, tags[i]); 

			if (!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			
			if (!IsEmpty(domainName))
				rsStatement.setString(p++, "%"+domainName+"%");
			
			if (!IsEmpty(startIndex))
			{
				// A non-numeric startIndex or rowCount throws NumberFormatException here, which is
				// passed to the catch block like any other failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex)); 
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount)); 
			}
			

		    rst = rsStatement.executeQuery();

		    ResultSetMetaData oMeta = rst.getMetaData();
		    int columns = oMeta.getColumnCount();
				
			while (rst.next())
			{
	    		// Keys are column labels, so aliases such as usercreate and childcount appear
	    		// under those names. If two columns have the same label, the later one overwrites
	    		// the earlier.
	    		HashMap<String,Object> oRow = new HashMap<String,Object>();
	    		for (int i = 1; i <= columns; i++)
	    			oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	   			alData.add(oRow);
			}
			
			
	    	return alData;
	    }
	    catch (Exception e)
	    {
	    	// The exception that is rethrown is the one returned by db.writeError, not necessarily
	    	// the one caught.
	    	e = db.writeError(e);
	    	throw e;
	    }
	    finally
	    {
			// Resources are closed in reverse order of opening, and each is closed only if it was
			// created before a failure.
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
	    }
	}
	
	/**
	 * Accepts one or more comma-separated names made of word characters, dots and backticks, each
	 * optionally followed by asc or desc, in any case. For example, "d.filename desc, d.id"
	 * passes, while anything with parentheses, quotes or semicolons is rejected.
	 */
	private static boolean isOrderByList(String orderBy)
	{
		return orderBy.trim().matches("(?i)[`\\w.]+(\\s+(asc|desc))?(\\s*,\\s*[`\\w.]+(\\s+(asc|desc))?)*");
	}
}
