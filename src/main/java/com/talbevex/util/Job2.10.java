package com.talbevex.util;

import com.talbevex.info.DB;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Job2 {
	private DB db;
	/**
	 * Maps each <argument name="..."> to its text content, with the name lowercased. A repeated
	 * name keeps the last text. If parsing fails, the trace is printed and an empty map is
	 * returned.
	 */
	private HashMap getArgumentToHash(String xmlContent){
        DocumentBuilderFactory	factory = DocumentBuilderFactory.newInstance();
        HashMap hArg = new HashMap();
		try {
			// External entities and external DTDs are turned off, so parsing the string does not
			// fetch outside content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xmlContent)));
			NodeList nodeList = doc.getElementsByTagName("argument");

			for (int i = 0; i < nodeList.getLength(); i++) { 
				Node child = nodeList.item(i);
			
               if (child.getNodeType() == Node.ELEMENT_NODE){
            	   Element arg = (Element) child;
            	   hArg.put(arg.getAttribute("name").toLowerCase(), arg.getTextContent());
               }
			}
			return hArg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hArg;
	}

	/**
	 * Reads the min and max server arguments from generallookup into oMin and oMax. If several
	 * rows match, the last one wins. If none match, both references are left as they were.
	 */
	private void getDefaultMinMaxServer(AtomicReference<String> oMin,AtomicReference<String> oMax,boolean bNMT) throws Exception {
		ResultSet oResultSet=null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			if(bNMT)
			{
				sCommandText ="select lookupvalue from generallookup where lookupkey='TranslationServerArgumentNMT'";
			}
			else
			{
				sCommandText ="select lookupvalue from generallookup where lookupkey='TranslationServerArgument'";
				
			}
			
				
			oStatement = oConn.createStatement();

			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			String value ="";
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// the lookup value holds "min,max"
					value=oResultSet.getObject(i).toString();
					// Parts are not trimmed. "2,8" gives min "2" and max "8", but "2, 8" gives max
					// " 8". A value with no comma makes aValue[1] throw, and a null value throws
					// on toString. Either error goes through db.writeError.
					String[] aValue=value.split(",");
					String min = aValue[0];
					String max = aValue[1];
					oMin.set(min);
					oMax.set(max);
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			// Each handle is set to null after closing, so the finally call receives null for it.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	/**
	 * Appends value to the entry for filetypename with "|" as separator, changing and returning
	 * the same map. For example, "a" plus "b" gives "a|b", and a missing or blank entry plus "b"
	 * gives "b". A blank value leaves the map unchanged. A null value throws.
	 */
	public HashMap<String,Object> UpdateHashMapCustom(HashMap<String,Object> custom,  String filetypename,String value)
	{
		if(value.trim().length()>0)
		{
			String _oldVal="";
			if (custom.containsKey(filetypename)) {
				 _oldVal = custom.get(filetypename).toString().trim();
			}
			if(_oldVal.length()>0)
			{
				_oldVal+="|";
			}
			custom.put(filetypename, _oldVal+value);
		}
		return custom;
	}
	
	
	public ArrayList<HashMap<String, Object>> getCustomFile(String jobID) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct f.jobfiletypecode, f.jobfiletypename,ifnull(filename,'')filename ,defaultname ";
			sCommandText += " ,f.runtimecustomization ";
			sCommandText += " FROM jobfiletype f ";
			// jobid is in the join condition, not in a WHERE clause, so every file type is
			// returned. A type with no file for this job gets filename ''.
			sCommandText += " left outer join jobfile p on p.jobfiletypecode =f.jobfiletypecode ";
			sCommandText += " and p.jobid = ?";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			oPrepared.setString(1, jobID);

			oResultSet = oPrepared.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	public ArrayList<HashMap<String, Object>> getCustomFileRealTime() throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct f.jobfiletypecode, f.jobfiletypename  ,defaultname ";
			sCommandText += " ,f.runtimecustomization ";
			sCommandText += " FROM jobfiletype f ";
			// Only file types that have a default name, with no link to any job.
			sCommandText += " where defaultname is not null ";
			oStatement = oConn.createStatement();

			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	
	
	
	public ArrayList<HashMap<String, Object>> getDailySummary(String startDate,	String endDate) throws Exception {
		// Passes an empty flag, which the three-argument form tests with IsEmpty to decide whether
		// to add the jobtype join.
		return getDailySummary(startDate,endDate,"");
	}
	
	/**
	 * Placeholder order must follow the text order: for each half of the union, the flag (only
	 * when !IsEmpty(jobTypeFlag)) and then start and end date. That gives 6 parameters with a flag
	 * and 4 without.
	 */
	public ArrayList<HashMap<String, Object>> getDailySummary(String startDate,	String endDate, String jobTypeFlag) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " select Year(j.createddate) Year, month(j.createddate) Month,";
			sCommandText += " day(j.createddate) Day, hour(j.createddate) Hour, j.statuscode jobstatuscode,";
			sCommandText += " js.statusname jobstatusname, count(j.id) totaljobs, tucount, sourcewordscount,";
			sCommandText += " j.accountno, a.shortname";
			sCommandText += " from (";
			sCommandText += " select id, statuscode, j.createddate, j.accountno from job j ";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on j.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
			}
			sCommandText += " where j.createddate between ? and ?";
			// UNION, not UNION ALL, so a row with the same id, status, date and account in both
			// job and jobarchive is counted once.
			sCommandText += " union ";
			sCommandText += " select id, statuscode, j.createddate, j.accountno from jobarchive j ";
			if (!IsEmpty(jobTypeFlag)) {
				sCommandText += " inner join jobtype jt on j.jobtypecode=jt.jobtypecode and jt.jobtypeflag = ? ";
			}
			sCommandText += " where j.createddate between ? and ?";
			sCommandText += " ) j";
			sCommandText += " inner join status js on js.statuscode = j.statuscode";
			// Left join keeps jobs that have no jobsummary row.
			sCommandText += " left outer join jobsummary jm on jm.id = j.id";
			sCommandText += " inner join account a on a.accountno = j.accountno" ;
			sCommandText += " group by j.accountno, year(j.createddate), month(j.createddate),";
			sCommandText += " day(j.createddate), hour(j.createddate), js.statusname";
			sCommandText += " order by j.accountno, year(j.createddate), month(j.createddate), day(j.createddate),";
			sCommandText += " hour(j.createddate), js.statusname ";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			int iParam = 1;
			// One pass per half of the union, job then jobarchive. Each pass binds the same values
			// so that both halves filter alike.
			for (int iPart = 0; iPart < 2; ++iPart) {
				if (!IsEmpty(jobTypeFlag)) {
					oPrepared.setString(iParam++, jobTypeFlag);
				}
				oPrepared.setString(iParam++, startDate);
				oPrepared.setString(iParam++, endDate);
			}

			oResultSet = oPrepared.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String, Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Row keys are lowercased column labels, e.g. "year", "totaljobs",
					// "shortname".
					oRow.put( oMeta.getColumnLabel( i ).toLowerCase() , oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}

			return alData;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	
	public ArrayList<HashMap<String, Object>> getDailyStatusSummary(String startDate,	String endDate) throws Exception {
		return getDailyStatusSummary(startDate, endDate,"");
	}
}
