package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class Job2 {
	private DB db = null;
	ServletContext _application = null;

	public String jobTranslate(String sJobTypeCode, String sClientRef,
			String sClientMeta, String sPriority, String sJobFlags,
			String sAccountNo, String sProjectNo,
			String sSourceLanguageAbbreviation,
			String sSourceLanguageVarient,
			String sTargetLanguageAbbreviation,
			String sTargetLanguageVarient, String sDomainCode,
			String sInputFileName, String sInputFilePath,
			String sOutputFileName, String sOutputFilePath, String userName,
			ArrayList<String> ptc,
			ArrayList<String> ntt,
			ArrayList<String> glo,
			ArrayList<String> pta, String sNoteCount, String sComment, 
			String sBatchID, String sExpiryDate, String sKeepFileForReTranslation, 
			String sDomainVersionNo, String sCapitalizeVersionNo, String sLSEVersion, String sLanguagePairCode, String nUserId, String billable, String retranslateavailable, String jobXML)
			throws Exception {
    boolean bErr = false;

    Connection oConn = null;
	Statement oStatement = null;
	String sCommandText = "";
	try {
		String jobid = "-1";
		if (_application != null) {
			synchronized (_application) {
				jobid = String.valueOf(getCounterConfigAndUpdate("jobid"));
			}
		}
		else
			jobid = String.valueOf(getCounterConfigAndUpdate("jobid"));

		if (jobid.equals("-1")){
			throw new Exception("Cannot get jobid in counter config table");
		}

		// sql add job
		sCommandText = "";
		sClientRef = db.checkSQLInjection(sClientRef);
		sClientMeta = db.checkSQLInjection(sClientMeta);
		sInputFileName = db.checkSQLInjection(sInputFileName);
		sInputFilePath = db.checkSQLInjection(sInputFilePath);
		sOutputFileName = db.checkSQLInjection(sOutputFileName);
		sOutputFilePath = db.checkSQLInjection(sOutputFilePath);
		sComment = db.checkSQLInjection(sComment);

		String savetut = "";
		Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
		Matcher m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetut = m.group(2);
		}

		String savetmx = "";
		p = Pattern.compile("(savetmx)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetmx = m.group(2);
		}

		String savexliff = "";
		p = Pattern.compile("(savexliff)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savexliff = m.group(2);
		}
		String savehtml = "";
		p = Pattern.compile("(savehtml)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savehtml = m.group(2);
		}
		String savetext = "";
		p = Pattern.compile("(savetext)=\"(.+?)\"");
		m = p.matcher(sJobFlags.toLowerCase());
		while (m.find()) {
			savetext = m.group(2);
		}
		
		
		if(IsEmpty(sBatchID))
			sBatchID = "null";
		// database job
		sCommandText += " insert into job(id,jobtypecode,statuscode,priority,jobflags,accountno,";
		sCommandText += "projectno,languagepaircode,domaincode,inputfilename,outputfilename,";
		sCommandText += "createddate,createdby,clientref,clientmeta,notecount,updateddate,";
		sCommandText += "updatedby,batchid,billable,retranslateavailable,sourcelanguagevariant,";
		sCommandText += "targetlanguagevariant, expirydate ";
		if(!IsEmpty(sDomainVersionNo))
			sCommandText += ", versionno ";
		if(!IsEmpty(sCapitalizeVersionNo))
			sCommandText += ", capitalizeversionno ";
		if(!IsEmpty(jobXML))
			sCommandText += ", jobxml ";
		
		sCommandText += ") ";
		ArrayList<String> jobParams = new ArrayList<String>();
		sCommandText += "values (" + jobid + ", ?,0,?";
		jobParams.add(sJobTypeCode);
		jobParams.add(sPriority);
		sCommandText += ",'" + db.checkSQLInjection(sJobFlags) + "',?";
		jobParams.add(sAccountNo);
		sCommandText += ",?,?";
		jobParams.add(sProjectNo);
		jobParams.add(sLanguagePairCode);
		sCommandText += ",?,'" + sInputFileName + "'";
		jobParams.add(sDomainCode);
		sCommandText += ",'" + sOutputFileName + "'";
		sCommandText += ",now(),?,'" + sClientRef + "'";
		jobParams.add(nUserId);
		sCommandText += ",'" + sClientMeta + "',?,now()";
		jobParams.add(sNoteCount);
		sCommandText += ",?";
		jobParams.add(nUserId);
		if ("null".equals(sBatchID)) {
			sCommandText += ",null";
		} else {
			sCommandText += ",?";
			jobParams.add(sBatchID);
		}
		sCommandText += ",?";
		jobParams.add(billable);
		sCommandText += ",?,'" + sSourceLanguageVarient.replace("'", "''") + "'" ;
		jobParams.add(retranslateavailable);
		sCommandText += ",'" + sTargetLanguageVarient.replace("'", "''") + "'" ;
		
		if(sExpiryDate != null && !sExpiryDate.equals("")){
			sCommandText += ", '" + sExpiryDate.replace("'","''") + "'";
		}else{
			sCommandText += ", null";
		}
		
		
		if(!IsEmpty(sDomainVersionNo)) {
			sCommandText += ", ?";
			jobParams.add(sDomainVersionNo);
		}
		if(!IsEmpty(sCapitalizeVersionNo)) {
			sCommandText += ", ?";
			jobParams.add(sCapitalizeVersionNo);
		}
		if(!IsEmpty(jobXML))
			sCommandText += ", '"+ db.checkSQLInjection(jobXML) +"' ";
			
				
		sCommandText += "); ";
		
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);
		oConn.setAutoCommit(false);
		PreparedStatement oJobStatement = oConn.prepareStatement(sCommandText);
		try {
			for (int iParam = 0; iParam < jobParams.size(); iParam++) {
				oJobStatement.setString(iParam + 1, jobParams.get(iParam));
			}
			oJobStatement.executeUpdate();
		} finally {
			oJobStatement.close();
		}
		oStatement = oConn.createStatement();


		sCommandText = "";
		sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate,description) ";
		sCommandText += " values(" + jobid.replace("'", "''")
				+ ",1,1,'" + sInputFilePath + "',now() ,'" + sComment+ "');";
		oStatement.executeUpdate(sCommandText);


		sCommandText = "";
		sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
		sCommandText += " values(" + jobid.replace("'", "''")
				+ ",2,1,'" + sOutputFilePath + "',now() );";
		oStatement.executeUpdate(sCommandText);

		if (savetut.equals("true") || savetut.equals("1")) {
			String tutFile = sOutputFilePath + ".tut";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','3','1','"
					+ tutFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savetmx.equals("true") || savetmx.equals("1")) {
			String tmxFile = sOutputFilePath + ".tmx";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','4','1','"
					+ tmxFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savexliff.equals("true")
				|| savexliff.equals("1")) {
			String xliffFile = sOutputFilePath + ".xlf";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','5','1','"
					+ xliffFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (savehtml.equals("true")
				|| savehtml.equals("1")) {
			String htmlFile = sOutputFilePath + ".html";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','24','1','"
					+ htmlFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}
		if (savetext.equals("true")
				|| savetext.equals("1")) {
			String textFile = sOutputFilePath + ".txt";
			sCommandText = "";
			sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
			sCommandText += " values('" + jobid.replace("'", "''")
					+ "','25','1','"
					+ textFile.replace("'", "''") + "',now() );";
			oStatement.executeUpdate(sCommandText);
		}

		if (ptc.size() > 0) {
			for (int iptc = 0; iptc < ptc.size(); iptc++) {
				String ptcPath = ptc.get(iptc);
				ptcPath = db.checkSQLInjection(ptcPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','6','"
						+ (iptc + 1) + "','" + ptcPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (ntt.size() > 0) {
			for (int intt = 0; intt < ntt.size(); intt++) {
				String nttPath = ntt.get(intt);
				nttPath = db.checkSQLInjection(nttPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','7','"
						+ (intt + 1) + "','" + nttPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (glo.size() > 0) {
			for (int irtg = 0; irtg < glo.size(); irtg++) {
				String gloPath = glo.get(irtg);
				gloPath = db.checkSQLInjection(gloPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','8','"
						+ (irtg + 1) + "','" + gloPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		if (pta.size() > 0) {
			for (int ipta = 0; ipta < pta.size(); ipta++) {
				String ptaPath = pta.get(ipta);
				ptaPath = db.checkSQLInjection(ptaPath);
				sCommandText = "";
				sCommandText += " insert into jobfile(jobid,jobfiletypecode,fileseq,filename,createddate) ";
				sCommandText += " values('" + jobid.replace("'", "''") + "','9','"
						+ (ipta + 1) + "','" + ptaPath.replace("'", "''")
						+ "',now() );";
				oStatement.executeUpdate(sCommandText);
			}
		}

		oConn.commit();

		if (oStatement != null) {
			oStatement.close();
			oStatement = null;
		}
		if (oConn != null) {
			oConn.close();
			oConn = null;
		}
		
		bErr = false;
		return jobid;

	} catch (Exception ex) {
		System.out.println("jobTranslate Error="+ ex.toString());
		bErr = true;
		throw ex;
	} finally {
		if (bErr && oConn != null)
			oConn.rollback();
		if (oStatement != null) {
			try {
				oStatement.close();
			} catch (SQLException se) {
			}
			oStatement = null;
		}
		if (oConn != null) {
			try {
				oConn.close();
			} catch (SQLException se) {
			}
			oConn = null;
		}
	}

	}
	public String getLanguagePairCode(String sSourceLanguageAbbreviation,String sTargetLanguageAbbreviation)
			throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText += " select lp.languagepaircode from languagepair lp ";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " where l1.languageabbreviation='"
					+ sSourceLanguageAbbreviation.replace("'", "''") + "' ";
			sCommandText += " and l2.languageabbreviation='"
					+ sTargetLanguageAbbreviation.replace("'", "''") + "' ";

			oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			ResultSetMetaData oMeta;
			HashMap<String, Object> oRow;
			oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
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
			if (alData.size() != 0) {
				String id = "";
				HashMap<String, Object> oRaw;
				for (int i = 0; i < alData.size(); i++) {
					oRaw = alData.get(i);
					id = oRaw.get("languagepaircode").toString();
				}
				return id;
			} else {
				throw new Exception("Invalid Source or Target Language.");
			}

		} catch (Exception e) {
			Exception oEx = null;
			oEx = db.writeError(e);
			throw oEx;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
	public String checkLanguagePair(String sourceLanguageAbbreviation,String targetLanguageAbbreviation) throws Exception{
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		String sLanguagePairCode = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " select lp.languagepaircode from languagepair lp ";
			sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " where lp.disabled=0 and l1.languageabbreviation=? ";
			sCommandText += " and l2.languageabbreviation=? ";
			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, sourceLanguageAbbreviation);
			rsStatement.setString(2, targetLanguageAbbreviation);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta;
			HashMap<String, Object> oRow;
			oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (oResultSet != null) {
				oResultSet.close();
				oResultSet = null;
			}
			if (rsStatement != null) {
				rsStatement.close();
				rsStatement = null;
			}
			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
			if (alData.size() > 0) {
				HashMap<String, Object> oRaw = alData.get(0);
				sLanguagePairCode = oRaw.get("languagepaircode").toString();
			}
			
			return sLanguagePairCode;
		} catch (Exception e) {
			Exception oEx = null;
			oEx = db.writeError(e);
			throw oEx;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
}
