package com.talbevex.util;

import com.talbevex.info.DB;

import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only catalogue queries. Each method opens and closes its own connection and returns one
 * HashMap per row, keyed by column label. No rows gives an empty list, never null.
 */
public class Project4_4p1 {
	
	private DB db=null;
	
	/**
	 * Filters by code, name and description, each applied only when not empty, so with all three
	 * empty every row comes back, ordered by name.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionType(String code, String name, String desc  ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			// "where 1=1" lets each optional filter below be appended as " and ..." without
			// tracking whether it is the first.
			String sql = "SELECT * FROM subdomainversiontype where 1=1 ";
		
			
			if (!IsEmpty( code ))
				sql += " and subdomainversiontypecode=? ";
			
			if (!IsEmpty( name ))
				sql += " and subdomainversiontypename=? ";
			
			if (!IsEmpty( desc ))
				sql += " and subdomainversiontypedesc=? ";
			
			sql += " order by subdomainversiontypename ";
	
	
			// The SQL passes through prepareQuery only after every clause is appended, so clauses
			// added after this call would skip it.
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			// Parameters are bound in the same order and under the same conditions as the clauses
			// above. With only name and desc set, name goes to index 1 and desc to index 2.
			// Reordering either block shifts the binding.
			int p=1;
			
			if (!IsEmpty( code ))
				rsStatement.setString(p++, db.getValue2( code ));
			
			if (!IsEmpty( name ))
				rsStatement.setString(p++, db.getValue2( name ));

			if (!IsEmpty( desc ))
				rsStatement.setString(p++, db.getValue2( desc ));

			rst = rsStatement.executeQuery();
			
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            // Keys are labels, so aliases such as parentcode appear under the alias. When two
	            // columns share a label, the later one overwrites the earlier in the map.
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			// The caller receives whatever writeError returns, not necessarily e itself.
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		// Closed in reverse order of opening. An exception from any close() here replaces an
	  		// exception already leaving the try.
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Self-join from child t2 to its parent t1. The inner join drops types with no matching parent
	 * row. Filters apply to the child, and rows are ordered by parent code, then child code.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogFileType(String code, String name, String desc  ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT t1.datacatalogfiletypecode parentcode, t1.datacatalogfiletypename parentname, t2.* ";
			sql += "FROM datacatalogfiletype t1 ";
			sql += "inner join datacatalogfiletype t2 on t2.parentdatacatalogfiletypecode=t1.datacatalogfiletypecode ";
			sql += "where 1=1 ";
		
			if (!IsEmpty( code ))
				sql += " and t2.datacatalogfiletypecode=? ";
			
			if (!IsEmpty( name ))
				sql += " and t2.datacatalogfiletypename=? ";
			
			if (!IsEmpty( desc ))
				sql += " and t2.datacatalogfiletypedesc=? ";
			
			sql += " order by t1.datacatalogfiletypecode, t2.datacatalogfiletypecode ";
	
	
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			
			if (!IsEmpty( code ))
				rsStatement.setString(p++, db.getValue2( code ));
			
			if (!IsEmpty( name ))
				rsStatement.setString(p++, db.getValue2( name ));

			if (!IsEmpty( desc ))
				rsStatement.setString(p++, db.getValue2( desc ));

			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	public ArrayList<HashMap<String, Object>> getProcessScriptDataCatalog(String processScriptId, String dataCatalogFileTypeCode ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct pd.*, ps.scriptname, ps.description scriptdescription ";
			sql += " FROM processscriptdatacatalog pd ";
			sql += " inner join processscript ps on ps.id=pd.processscriptid ";
			// Joining on the parent code keeps only entries whose file type code is a parent of at
			// least one type. A parent with three children joins three times, and distinct folds
			// those copies back to one row.
			sql += " inner join datacatalogfiletype dt on dt.parentdatacatalogfiletypecode=pd.datacatalogfiletypecode ";
			sql += " where 1=1 ";
		
			if (!IsEmpty( processScriptId ))
				sql += " and pd.processscriptid=? ";
			
			if (!IsEmpty( dataCatalogFileTypeCode ))
				sql += " and pd.datacatalogfiletypecode=? ";
			
	
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			
			if (!IsEmpty( processScriptId ))
				rsStatement.setString(p++, db.getValue2( processScriptId ));
			
			if (!IsEmpty( dataCatalogFileTypeCode ))
				rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * linkType "1" selects script links, "2" tool links, and empty both, joined by union. A
	 * non-empty value other than "1" or "2" adds neither SELECT, so sql stays empty.
	 */
	public ArrayList<HashMap<String, Object>> getProcessDataCatalog(String linkType, String linkId, String dataCatalogFileTypeCode ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "";

			// linkType 1 = process scripts, 2 = process tools, empty = both combined
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("1"))){
				// Both branches select pd.*, processname, processdescription and df.* in the same
				// order, so the union lines up column by column. Union also removes rows repeated
				// across branches.
				sql += " SELECT distinct pd.*, ps.scriptname processname, ps.description processdescription , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processscript ps on ps.id=pd.linkid and pd.processtype=1 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				
				if (!IsEmpty( linkId ))
					sql += " and pd.linkid=? ";
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					sql += " and pd.datacatalogfiletypecode=? ";
			}
				
			if (IsEmpty( linkType ))
				sql += " union ";
			
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("2"))){
			
				sql += " SELECT distinct pd.*, pt.name processname, pt.description processdescription  , df.* ";
				sql += " FROM processdatacatalog pd ";
				sql += " inner join processtool pt on pt.id=pd.linkid and pd.processtype=2 ";
				sql += " inner join datacatalogfiletype df on pd.datacatalogfiletypecode=df.datacatalogfiletypecode ";
				sql += " where 1=1 ";
				
				if (!IsEmpty( linkId ))
					sql += " and pd.processscriptid=? ";
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					sql += " and pd.datacatalogfiletypecode=? ";
			}
	
			
			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			
			int p=1;
			// Binding repeats the branch conditions above. With linkType empty and both filters
			// set there are four placeholders: linkId, code for the script branch, then linkId,
			// code for the tool branch.
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("1"))){
				if (!IsEmpty( linkId ))
					rsStatement.setString(p++, db.getValue2( linkId ));
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			}
			
			if (IsEmpty( linkType ) || (!IsEmpty( linkType ) && linkType.equals("2"))){
				if (!IsEmpty( linkId ))
					rsStatement.setString(p++, db.getValue2( linkId ));
				
				if (!IsEmpty( dataCatalogFileTypeCode ))
					rsStatement.setString(p++, db.getValue2( dataCatalogFileTypeCode ));
			}
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Passes "" for accountno, so no account filter is applied.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId ) throws Exception {
		return getDataCatalogById( dataCatalogId, "" );
	}
	
	/**
	 * dataCatalogId and a non-empty accountno must parse as int. A NumberFormatException is raised
	 * inside the try, so it goes through writeError too. A null accountno fails at length().
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String dataCatalogId, String accountno ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id=? ";
			
			if(accountno.length()>0) sql += " and accountno=?";	
			

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			
			if(accountno.length()>0) rsStatement.setInt(2, Integer.parseInt(accountno));	
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Children of parentId, optionally narrowed to filenames ending with tailfilename.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogChild(String parentId, String tailfilename ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where derivativeparentid=? ";
			
			if(tailfilename.length()>0) sql += " and filename like ?";	
			

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(parentId));
			
			// The leading % makes this a suffix match: ".xml" becomes "%.xml". Any % or _ inside
			// tailfilename still act as LIKE wildcards.
			if(tailfilename.length()>0) rsStatement.setString(2, "%"+tailfilename);	
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Every subdomainversiondatacatalog row linked to the catalog id. dataCatalogId must parse as
	 * int.
	 */
	public ArrayList<HashMap<String, Object>> getSubDomainVersionDataCatalogByDataCatalogId(String dataCatalogId ) throws Exception {
		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM subdomainversiondatacatalog ";
			sql += " where datacatalogid=? ";

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			rsStatement.setInt(1, Integer.parseInt(dataCatalogId));
			
			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}
	
	/**
	 * Looks up several catalog ids within one account. Here accountno is always applied and must
	 * parse as int.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogById(String [] aryDataCatalogId, String accountno ) throws Exception {

		// This quoted list only serves the emptiness test below. Because of the quotes, an array
		// of empty strings such as {""} still yields "''" and passes.
		String strDataCatalogIds = "";
		if(aryDataCatalogId != null && aryDataCatalogId.length > 0)
		{
			for(int i=0; i<aryDataCatalogId.length; i++)
			{
				if(i>0)strDataCatalogIds += ",";
				strDataCatalogIds += "'" + aryDataCatalogId[i] + "'";
			}
		}
		boolean bPass = false;
		// Thrown before the try, so this case never reaches writeError.
		if (strDataCatalogIds.isEmpty())
			throw new InvalidParameterException("aryDataCatatlogId can not be NULL or Empty Array.");

		
	  	Class.forName(db.driver).newInstance();
	  	Connection con = null;
	  	ResultSet rst = null;
	  	PreparedStatement rsStatement = null;
	  	
	  	ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

	  	try
	  	{
			con = DriverManager.getConnection( db.connectionString);
			String sql = "SELECT distinct * FROM datacatalog ";
			sql += " where id in (";
			String sValueList = "";
			for(int i=0; i<aryDataCatalogId.length; i++)
				sValueList += "?,";

			// Drops the trailing comma: three ids give "?,?,?" and the clause "id in (?,?,?)".
			sValueList = sValueList.substring(0, sValueList.length() -1);
			sql += sValueList + ")";
			
			sql += " and accountno=?";	

			sql = db.prepareQuery( sql );

			rsStatement = con.prepareStatement( sql );
			int p = 1;
			for(int i=0; i<aryDataCatalogId.length; i++){
				rsStatement.setInt(p++, db.getIntegerDB(aryDataCatalogId[i]));
			}

			// After n ids the account number lands at index n+1, for example index 4 for three
			// ids.
			rsStatement.setInt(p++, Integer.parseInt(accountno));	

			rst = rsStatement.executeQuery();
			
	        ResultSetMetaData oMeta = rst.getMetaData();

	        int columns = oMeta.getColumnCount ();
	
	        
	        while( rst.next() ){
	        	
	        	HashMap<String, Object> oRow = new HashMap<String, Object>();
	        	  
	          for (int i=1; i<=columns; i++){
	            oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
	          }
	          
	          alData.add(oRow);
	        }
	  		
	  	    return alData;
	  	    
        }
		catch (Exception e)
		{
			if(!bPass)
				e = db.writeError( e );  
			throw e;
		}
	  	finally
	  	{
	  		if (rst != null)
	        {
	  			rst.close();
	            rst = null;
	        }
	  		
	        if (rsStatement != null)
	        {
	        	rsStatement.close();
	            rsStatement = null;
	        }
	        
	        if (con != null)
	        {
	            con.close();
	            con = null;
	        }
	  	}
	}

	
	/**
	 * Defaults: no domain code or name, and isManagement false.
	 */
	public int getDataCatalogTotal(String accountNo, 
									String dataCatalogId, 
									String dataCatalogParentId,
									String fileName, 
									String [] fileTypes,  
									String sourceLanguageAbbreviation, 
									String sourceLanguageVariant, 
									String targetLanguageAbbreviation, 
									String targetLanguageVariant,  
									String createdBy, 
									String createdDateFrom, 
									String createdDateTo,
									String [] tags ) throws Exception
	{
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
				tags, null, null, false );
	}
	
	
	public int getDataCatalogTotal(String accountNo, 
			String dataCatalogId, 
			String dataCatalogParentId,
			String fileName, 
			String [] fileTypes,  
			String sourceLanguageAbbreviation, 
			String sourceLanguageVariant, 
			String targetLanguageAbbreviation, 
			String targetLanguageVariant,  
			String createdBy, 
			String createdDateFrom, 
			String createdDateTo,
			String [] tags,
			boolean isManagement
			) throws Exception{
		return getDataCatalogTotal(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
				tags, null, null, isManagement );
	}
	
	/**
	 * Same as the full overload with isManagement false.
	 */
	public int getDataCatalogTotal(String accountNo, 
			String dataCatalogId, 
			String dataCatalogParentId,
			String fileName, 
			String [] fileTypes,  
			String sourceLanguageAbbreviation, 
			String sourceLanguageVariant, 
			String targetLanguageAbbreviation, 
			String targetLanguageVariant,  
			String createdBy, 
			String createdDateFrom, 
			String createdDateTo,
			String [] tags,
			String domainCode,
			String domainName
			) throws Exception
	{
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
												sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
												targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
												tags, domainCode, domainName, false );
		// The total is the size of the full result list, so every matching row is fetched just to
		// be counted. A null or empty list counts as 0.
		if(list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}
	
	public int getDataCatalogTotal(String accountNo, 
									String dataCatalogId, 
									String dataCatalogParentId,
									String fileName, 
									String [] fileTypes,  
									String sourceLanguageAbbreviation, 
									String sourceLanguageVariant, 
									String targetLanguageAbbreviation, 
									String targetLanguageVariant,  
									String createdBy, 
									String createdDateFrom, 
									String createdDateTo,
									String [] tags,
									String domainCode,
									String domainName,
									boolean isManagement ) throws Exception
	{
		ArrayList<HashMap<String, Object>> list = getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes, 
												sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
												targetLanguageVariant, createdBy, createdDateFrom, createdDateTo,
												tags, domainCode, domainName, isManagement );
		if(list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}
	
}
