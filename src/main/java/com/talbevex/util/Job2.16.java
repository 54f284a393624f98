package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Data access for job files, account domains, dataset types and job batches. Each query opens its
 * own connection and returns rows as maps keyed by lower-cased column label.
 */
public class Job2
{

	private DB db = null;

	public ArrayList<HashMap<String, Object>> getJobFileCompletion(String jobId, boolean originalfile, boolean translatedfile, boolean tmxfile, boolean tmxifile, boolean tutfile, boolean xlifffile, String batchName) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// Both arguments must be non-null, since each is dereferenced here. Only jobId is
			// trimmed. The connection opened above is still released by the finally block on this
			// early return.
			if(jobId.trim().length() == 0 && batchName.length() == 0)
				return alData;

			// comma-separated list of the requested job file type codes
			String _type = "";

			if (originalfile)
				_type += "'1',";
			if (translatedfile)
				_type += "'2',";
			if (tmxfile)
				_type += "'4',";
			if (tutfile)
				_type += "'3',";	
			if (xlifffile)
				_type += "'5',";	

			// Drops the trailing comma, so originalfile plus tmxfile gives "'1','4'". When no flag
			// is set the list stays empty and no type filter is added, so every file type is
			// returned.
			if (_type.endsWith(","))
				_type = _type.substring(0, _type.length() - 1);

			// Each comma-separated id must parse as an integer, because all three bind loops below
			// call Integer.valueOf on it. Example: "10, 11" has a space after the comma, so " 11"
			// does not parse and the call fails.
			List<String> jobIdList = new ArrayList<String>(Arrays.asList(jobId.split(",")));
			String sValueList = "";
			// A non-blank jobId takes precedence, and batchName is then ignored.
			if(!IsEmpty(jobId))
			{
				sCommandText += " SELECT t.jobfiletypename, jf.filename, jf.jobid, ";
				// Account and project come from job when it has a matching row, and from
				// jobarchive otherwise. Both are left joins, so a file whose job has none of the
				// listed status codes still appears, with null accountno and projectno.
				sCommandText += "CASE WHEN j.accountno IS NULL THEN ja.accountno ELSE j.accountno END AS accountno, ";
				sCommandText += "CASE WHEN j.projectno IS NULL THEN ja.projectno ELSE j.projectno END AS projectno ";
				sCommandText += "FROM ";
				sCommandText += "(select filename, jobid, jobfiletypecode from jobfile where jobid in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ") ";
				if (!IsEmpty(_type))
					sCommandText += " and jobfiletypecode in (" + _type + ") ";
				sCommandText += ") jf ";
				sCommandText += "inner join jobfiletype t on t.jobfiletypecode=jf.jobfiletypecode ";
				sCommandText += "left join ( ";
				sCommandText += "SELECT id, accountno, projectno FROM job where statuscode in (2,7,9,18) ";
				sCommandText += "and id in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ") ";
				sCommandText += ") j on j.id = jf.jobid ";
				sCommandText += "left join ( ";
				sCommandText += "SELECT id, accountno, projectno FROM jobarchive where statuscode in (2,7,9,18) ";
				sCommandText += "and id in (";
				sValueList = "";
				for (int i = 0; i < jobIdList.size(); i++)
				{
					sValueList += "?,";
				}
				sValueList = sValueList.substring(0, sValueList.length() - 1);
				sCommandText += sValueList + ")";
				sCommandText += ") ja  ";
				sCommandText += "on ja.id = jf.jobid ";
				sCommandText += " order by jobid, jobfiletypename ";

				// The id list goes into three IN lists, so the placeholders and bind loops must
				// stay in the same order. Example: jobId "10,11" builds "?,?" three times and
				// binds parameters 1 to 6 as 10,11,10,11,10,11.
				rsStatement = oConn.prepareStatement(sCommandText);
				int p = 1;
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				for (int i = 0; i < jobIdList.size(); i++)
				{
					rsStatement.setInt(p++, Integer.valueOf(jobIdList.get(i)));
				}
				
				oResultSet = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();

				while (oResultSet.next())
				{
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++)
					{
						// Keys are lower-cased labels, so callers look up "accountno" and not the
						// case the driver reports.
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					alData.add(oRow);
				}
			}
			else if( !IsEmpty( batchName ) )
			{
				sCommandText += " SELECT t.jobfiletypename, jf.filename, jf.jobid, j.accountno, j.projectno ";
				sCommandText += "FROM jobfile jf ";
				sCommandText += "inner join ( ";
				sCommandText += "select id, accountno, projectno from job where statuscode in (2,7,9,18) ";
				// The batch-name subquery is compared with "=", so it must return at most one row.
				// Otherwise the database rejects the query.
				sCommandText += "and batchid = ( ";
				sCommandText += "select batchid from jobbatch where batchname = ?) ";
				// The union merges batch jobs from job and jobarchive. The inner join then keeps
				// only files of jobs with the listed status codes.
				sCommandText += "union ";
				sCommandText += "select id, accountno, projectno from jobarchive where statuscode in (2,7,9,18) ";
				sCommandText += "and batchid = ( ";
				sCommandText += "select batchid from jobbatch where batchname = ?) ";
				sCommandText += ") j on jf.jobid = j.id ";
				sCommandText += "inner join jobfiletype t on t.jobfiletypecode=jf.jobfiletypecode ";
				
				if (!IsEmpty(_type))
					sCommandText += " where jf.jobfiletypecode in (" + _type + ") ";	
				
				sCommandText += " order by jobid, jobfiletypename ";
				rsStatement = oConn.prepareStatement(sCommandText);
				// The batch name appears twice in the query, once per side of the union, so it is
				// bound twice.
				rsStatement.setString(1, batchName);
				rsStatement.setString(2, batchName);
				oResultSet = rsStatement.executeQuery();
				
				ResultSetMetaData oMeta = oResultSet.getMetaData();
				int columns = oMeta.getColumnCount();

				while (oResultSet.next())
				{
					HashMap<String, Object> oRow = new HashMap<String, Object>();
					for (int i = 1; i <= columns; i++)
					{
						oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
					}
					alData.add(oRow);
				}	
			}

			// Resources are closed and nulled on the normal path, which leaves only what is still
			// open for the finally block.
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			// The exception returned by writeError is rethrown in place of the original.
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return alData;
	}

	/**
	 * The accountno argument is required and, like the optional filters, must be a numeric string.
	 */
	public ArrayList<HashMap<String, Object>> getPriorityFromAccountDomain(String accountno, String languagepaircode, String domaincode) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT accountno, languagepaircode, domaincode, defaultpriority, changeprioritypermission ";
			sCommandText += " FROM accountdomain ";
			sCommandText += " Where accountno=? ";
			// The parameter index p advances only for filters that are present. The append order
			// here must match the bind order below.
			if (!IsEmpty(languagepaircode))
				sCommandText += " and languagePairCode=? ";
			if (!IsEmpty(domaincode))
				sCommandText += " and domainCode=? ";
			rsStatement = oConn.prepareStatement(sCommandText);

			rsStatement.setInt(p++, Integer.valueOf(accountno));

			if (!IsEmpty(languagepaircode))
				rsStatement.setInt(p++, Integer.valueOf(languagepaircode));
			if (!IsEmpty(domaincode))
				rsStatement.setInt(p++, Integer.valueOf(domaincode));

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}

		return alData;
	}

	/**
	 * A blank code returns every dataset type.
	 */
	public ArrayList<HashMap<String, Object>> getDatasetType( String datasetTypeCode ) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement oStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT * FROM datasettype ";
			
			if( !IsEmpty( datasetTypeCode ) )
				sCommandText += " where datasettypecode= ?";

			oStatement = oConn.prepareStatement(sCommandText);
			if( !IsEmpty( datasetTypeCode ) )
				oStatement.setString(1, datasetTypeCode);
			oResultSet = oStatement.executeQuery();		
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}

		return alData;
	}
	
	/**
	 * Returns the generated batchid, or -1 when the driver yields no generated key.
	 */
	public int insertJobBatch( String batchname, String batchdesc, String createdby ) throws Exception
	{
		// Loads the JDBC driver class before the connection is requested.
		Class.forName(db.driver).newInstance();
		java.sql.Connection oConn = null;
		java.sql.Statement stmt = null;			
		java.sql.PreparedStatement rsStatement = null;
		int p = 1, batchid = -1;
		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
		
			stmt = oConn.createStatement();

			String sql = "";

			sql = "insert into jobbatch (batchname, batchdesc, createddate, createdby, updateddate, updatedby) ";
			sql += " values (?";
			sql += " ,?";
			sql += " , now(), ?";
			sql += " , now(), ?";
			sql += " )";

			rsStatement = oConn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
		
			rsStatement.setString(p++, batchname);
			rsStatement.setString(p++, batchdesc);
			// The same user id fills both createdby and updatedby, so it must be a numeric string.
			rsStatement.setInt(p++, Integer.valueOf(createdby));
			rsStatement.setInt(p++, Integer.valueOf(createdby));

			int out = rsStatement.executeUpdate();
			if(out > -1)
			{
				java.sql.ResultSet rs = rsStatement.getGeneratedKeys();
				
				if (rs.next())
				{
					batchid = rs.getInt(1);
				}
			}

			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}

			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}

		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			if (rsStatement != null)
			{
				try
				{
					rsStatement.close();
				}
				catch (SQLException e)
				{
				}
				rsStatement = null;
			}
			if (oConn != null)
			{
				try
				{
					oConn.close();
				}
				catch (SQLException e)
				{
				}
				oConn = null;
			}		
		}
			
		return batchid;
	}
	
	/**
	 * True when at least one jobbatch row has this exact name.
	 */
	public Boolean jobBatchIsExist( String batchname ) throws Exception
{
	Class.forName(db.driver).newInstance();
	java.sql.Connection oConn = null;
	java.sql.ResultSet oResultSet = null;
	java.sql.PreparedStatement oStatement = null;
	Boolean bExist = false;

	try
	{
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);		
		
		String sCommandText = "";
		
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		sCommandText = " select batchid from jobbatch where batchname = ?";

		oStatement = oConn.prepareStatement(sCommandText);
		oStatement.setString(1, batchname);
		oResultSet = oStatement.executeQuery();		
		
		ResultSetMetaData oMeta = oResultSet.getMetaData();
		int columns = oMeta.getColumnCount();

		while (oResultSet.next())
		{
			HashMap<String, Object> oRow = new HashMap<String, Object>();
			for (int i = 1; i <= columns; i++)
			{
				oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
			}
			alData.add(oRow);
		}

		if(alData != null && alData.size() > 0)
			bExist = true;

		if (oResultSet != null)
		{
			oResultSet.close();
			oResultSet = null;
		}
		if (oStatement != null)
		{
			oStatement.close();
			oStatement = null;
		}
		if (oConn != null)
		{
			oConn.close();
			oConn = null;
		}

	}
	catch (Exception e)
	{
		Exception e1 = db.writeError(e);
		throw e1;
	}
	finally
	{
		CloseConnection(oResultSet, oStatement, oConn);
	}

	return bExist;
}

	/**
	 * A null or blank name returns "" without querying.
	 */
	public String getJobBatchId( String batchname ) throws Exception
	{
		if( batchname == null || batchname.trim().length() == 0 )
			return "";
		
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement rsStatement = null;
		int p = 1;
		String sCommandText = "";
		String sBatchId = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT batchid FROM jobbatch where batchname=?";
			rsStatement = oConn.prepareStatement(sCommandText);

			rsStatement.setString(p++, batchname);
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			// If several batches share the name, the first row returned wins. The result is ""
			// when none match.
			if(alData != null && alData.size() > 0)
			{
				HashMap<String, Object> oRow = alData.get(0);
				sBatchId = ChkNullStrObj(oRow.get("batchid"));
			}
				
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null)
			{
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return sBatchId;
	}
	
	public ArrayList<HashMap<String, Object>> getJobBatch( String batchid, String batchname ) throws Exception
	{
		java.sql.Connection oConn = null;
		java.sql.ResultSet oResultSet = null;
		java.sql.PreparedStatement oStatement = null;
		int p = 1;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try
		{
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			// "1=1" lets each optional filter start with "and". With both arguments blank, every
			// batch is returned.
			sCommandText = " SELECT * FROM jobbatch where 1=1 ";

			if( !IsEmpty( batchid ) )
				sCommandText += " and batchid=?";
			if( !IsEmpty( batchname ) )
				sCommandText += " and batchname=?";

			oStatement = oConn.prepareStatement(sCommandText);
			// Here batchid is bound as a string, unlike the integer binds used elsewhere.
			if( !IsEmpty( batchid ) )
				oStatement.setString(p++, batchid);
			if( !IsEmpty( batchname ) )
				oStatement.setString(p++, batchname);
			oResultSet = oStatement.executeQuery();		
			
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next())
			{
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++)
				{
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			Exception e1 = db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}

		return alData;
	}

	/**
	 * Whitespace-only text, and any object whose toString is blank, counts as empty.
	 */
	public boolean IsEmpty(Object object)
	{
		if (object == null)
			return true;
		else if (object.toString().trim().length() == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Turns null into "" so callers can treat missing columns as empty text.
	 */
	public String ChkNullStrObj(Object obj)
	{
		try
		{
			if (obj == null)
				return "";
			else
				return obj.toString();
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Only the exact strings "true" and "1" give true, so "TRUE" or "yes" give false. A null
	 * argument throws inside the try and also yields false.
	 */
	public boolean ChkNullBoolObj(Object obj)
	{
		try
		{
			String sObj = obj.toString();
			if (sObj.equals("true") || sObj.equals("1"))
				return true;
			else
				return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

}
