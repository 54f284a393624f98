package com.talbevex.util;

import LSBilling.LSBilling_2;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * Each method opens its own connection, runs one statement, and closes everything in finally;
 * nothing is shared between calls.
 */
public class Project4
{
	private DB db = null;
	ServletContext _application = null;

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
