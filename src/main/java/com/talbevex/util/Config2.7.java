package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each query method opens a new connection into the shared oConn field and closes it in its
 * finally block, so no connection outlives a call.
 */
public class Config2 {
	private Connection oConn = null;
	private DB db = null;

	public ArrayList<HashMap<String, Object>> getLanguagePair(String code, String sourcelanguagecode, String targetlanguagecode, String disabled, String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,lp.disabled, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText += " from languagepair lp ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

			sCommandText += " where 1=1 ";

			if (!IsEmpty(code)) {
				sCommandText += " AND lp.languagepaircode = ? ";
			}
			if (!IsEmpty(sourcelanguagecode)) {
				sCommandText += " AND lp.sourcelanguagecode = ? ";
			}
			if (!IsEmpty(targetlanguagecode)) {
				sCommandText += " AND lp.targetlanguagecode = ? ";
			}
			if (!IsEmpty(disabled)) {
				sCommandText += " AND lp.disabled = ?";
			}
			if (!IsEmpty(orderBy)) {
				sCommandText += " order by ?";
				if (!IsEmpty(orderOption)) {
					sCommandText += " ?";
				}
			}

			if ((!IsEmpty(startRowIndex)) && (!IsEmpty(endRowIndex))) {
				// Both values are parsed with Integer.parseInt, so a non-numeric value throws
				// before the query runs. They are bound as LIMIT offset, count: start 20 and end
				// 10 returns at most ten rows, starting after the twentieth.
				sCommandText += "limit ?, ? ";
			}
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			// Parameters are bound under the same conditions and in the same order as the clauses
			// above were appended, because p counts placeholder positions. Adding or reordering a
			// filter means changing both blocks together.
			int p = 1;
			if (!IsEmpty(code)) {
				rsStatement.setString(p++, db.getValue2(code));
			}
			if (!IsEmpty(sourcelanguagecode)) {
				rsStatement.setString(p++, db.getValue2(sourcelanguagecode));
			}
			if (!IsEmpty(targetlanguagecode)) {
				rsStatement.setString(p++, db.getValue2(targetlanguagecode));
			}
			if (db.isBoolean(disabled)) {
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			}
			if (!IsEmpty(orderBy)) {
				// Callers pass a bare column name, and the "lp." prefix is added here.
				rsStatement.setString(p++, "lp." + orderBy);
				if (!IsEmpty(orderOption)) {
					rsStatement.setString(p++, orderOption);
				}
			}
			if ((!IsEmpty(startRowIndex)) && (!IsEmpty(endRowIndex))) {
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}
			
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Map keys are the lowercased column labels, so aliases such as
					// sourcelanguagename become the keys. If two columns share a label, the later
					// one overwrites the earlier.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// The exception returned by writeError is the one rethrown, not necessarily the
			// original.
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
			if (rsStatement != null) rsStatement.close();
		}
	}

	/**
	 * bGetLPCapitalize is unboxed at the check, so passing null throws NullPointerException.
	 * Passing false leaves out language pair 0, the pair that insertDomain assigns to enginetype
	 * "1" domains that have no pair.
	 */
	public ArrayList<HashMap<String, Object>> getAllLanguagePair(Boolean bGetLPCapitalize) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);


		try {
			sCommandText += " select lp.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,lp.disabled, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation ";
			sCommandText += " from languagepair lp ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			if (!bGetLPCapitalize){
				sCommandText += " where lp.languagepaircode <> 0 ";
			}

			sCommandText += " order by l1.language asc";

			Statement oStatement = oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			e = db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null) oResultSet.close();
			if (oConn != null) oConn.close();
		}
	}

	/**
	 * This overload passes a null aliasdomaincode, so the alias column is written as SQL null.
	 */
	public void insertDomain(String code, String languagepaircode,
			String domainname, String domaindesc, String versionno,
			String enginecategory, String enginetype, String capitalizecode,
			String minimummemory, String minserver, String maxserver,
			String serversegmentsize, String truecase, String reorder,
			String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String createdby, String domainname2,
			String sourcelanguagevariant, String targetlanguagevariant) throws Exception {
		insertDomain(code, languagepaircode, null, domainname, domaindesc,
				versionno, enginecategory, enginetype, capitalizecode,
				minimummemory, minserver, maxserver, serversegmentsize,
				truecase, reorder, decompound, eossegment,
				sourcetokenizeversion, targettokenizeversion,
				engineclassification, locationsite, enginenote, disabled,
				propertybag, confidencescore, createdby, domainname2,
				sourcelanguagevariant, targetlanguagevariant);
	}

	public void insertDomain(String code, String languagepaircode,
			String aliasdomaincode, String domainname, String domaindesc,
			String versionno, String enginecategory, String enginetype,
			String capitalizecode, String minimummemory, String minserver,
			String maxserver, String serversegmentsize, String truecase,
			String reorder, String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String createdby, String domainname2,
			String sourcelanguagevariant, String targetlanguagevariant) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;
		boolean bPass = false;

		PreparedStatement rsStatement = null;

		try {
			con = DriverManager.getConnection(db.connectionString);

			// When no code is given, the next code comes from a counter chosen by enginetype: "0"
			// uses the translate counter and "1" the capitalize counter. Any other enginetype
			// leaves the code as "0". A null enginetype throws NullPointerException here.
			String codeCounter = "0";
			if (code == null || code.equals("")) {
				if(enginetype.equals("0")){
					codeCounter = getNextDomain("domaincodetranslate");
				}else if(enginetype.equals("1")){
					codeCounter = getNextDomain("domaincodecapitalize");
				}
				
				code = codeCounter;
			}

			// Check domain exist
			if (checkDomainExist(code, languagepaircode, "", sourcelanguagevariant, targetlanguagevariant, "", "", "add", enginetype).equals("exist")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}

			// Capitalize engines (enginetype "1") with no language pair are stored under pair "0".
			if (enginetype.equals("1")
					&& (languagepaircode == null || languagepaircode.length() == 0))
				languagepaircode = "0";

			String sql = "";
			sql = "insert into domain (domaincode, languagepaircode,";
			sql += "domainname, domaindesc, aliasdomaincode, versionno, enginecategory,";
			sql += "enginetype, capitalizecode, minmemory, minserver,";
			sql += "maxserver, serversegmentsize, truecase, reorder, decompound,";
			sql += "eossegmentcount, sourcetokenizeversion, targettokenizeversion,";
			sql += "engineclassification,locationsite,enginenote, disabled,";
			sql += "classandpropertybag, confidencescore, createddate, createdby, updateddate, updatedby, domainname2, sourcelanguagevariant, targetlanguagevariant) ";

			// An empty aliasdomaincode or versionno is written as a literal null instead of a
			// placeholder. The matching setString calls below are skipped under the same tests, so
			// the placeholder count stays in step.
			sql += " values (?,?,?,?";
			if (!IsEmpty(aliasdomaincode))
				sql += ",? ";
			else
				sql += ",null";

			if (!IsEmpty(versionno))
				sql += ",? ";
			else
				sql += ",null";

			// createddate and updateddate come from the database's now(). All other columns after
			// versionno are placeholders, bound in column order.
			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?,?,?,?)";
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(code));
			rsStatement.setString(p++, db.getValue2(languagepaircode));
			rsStatement.setString(p++, db.getValue2(domainname));
			rsStatement.setString(p++, db.getValue2(domaindesc));
			if (!IsEmpty(aliasdomaincode))
				rsStatement.setString(p++, db.getValue2(aliasdomaincode));
			if (!IsEmpty(versionno))
				rsStatement.setString(p++, db.getValue2(versionno));
			rsStatement.setString(p++, db.getValue2(enginecategory));

			// Each flag is true only for "1" or a case-insensitive "true"; any other text gives
			// false. A null argument throws NullPointerException.
			Boolean bEnginetype = false;
			if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
				bEnginetype = true;

			rsStatement.setBoolean(p++, bEnginetype);
			rsStatement.setString(p++, db.getValue2(capitalizecode));
			rsStatement.setString(p++, db.getValue2(minimummemory));
			rsStatement.setString(p++, db.getValue2(minserver));
			rsStatement.setString(p++, db.getValue2(maxserver));
			rsStatement.setString(p++, db.getValue2(serversegmentsize));

			Boolean bTruecase = false;
			if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
				bTruecase = true;

			rsStatement.setBoolean(p++, bTruecase);

			Boolean bReorder = false;
			if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
				bReorder = true;

			rsStatement.setBoolean(p++, bReorder);

			Boolean bDecompound = false;
			if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
				bDecompound = true;

			rsStatement.setBoolean(p++, bDecompound);
			rsStatement.setString(p++, db.getValue2(eossegment));
			rsStatement.setString(p++, db.getValue2(sourcetokenizeversion));
			rsStatement.setString(p++, db.getValue2(targettokenizeversion));
			rsStatement.setString(p++, db.getValue2(engineclassification));
			rsStatement.setString(p++, db.getValue2(locationsite));
			rsStatement.setString(p++, db.getValue2(enginenote));

			Boolean bDisabled = false;
			if (disabled.equals("1") || disabled.toLowerCase().equals("true"))
				bDisabled = true;

			rsStatement.setBoolean(p++, bDisabled);
			rsStatement.setString(p++, db.getValue2(propertybag));

			// confidencescore is stored as a flag, not a number: "0.9" becomes false.
			Boolean bConfidencescore = false;
			if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
				bConfidencescore = true;

			rsStatement.setBoolean(p++, bConfidencescore);
			// createdby is bound twice, filling both createdby and updatedby on insert.
			rsStatement.setString(p++, db.getValue2(createdby));
			rsStatement.setString(p++, db.getValue2(createdby));
			rsStatement.setString(p++, db.getValue2(domainname2));
			rsStatement.setString(p++, db.getValue2(sourcelanguagevariant));
			rsStatement.setString(p++, db.getValue2(targetlanguagevariant));


			rsStatement.executeUpdate();
		} catch (Exception e) {
			if (!bPass)
				e = db.writeError(e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * This overload passes a null alias domain code to the full updateDomain.
	 */
	public void updateDomain(String domaincode, String languagepaircodenew,
			String domainname, String domaindesc, String versionno,
			String enginecategory, String enginetype, String capitalizecode,
			String minimummemory, String minserver, String maxserver,
			String serversegmentsize, String truecase, String reorder,
			String decompound, String eossegment,
			String sourcetokenizeversion, String targettokenizeversion,
			String engineclassification, String locationsite,
			String enginenote, String disabled, String propertybag,
			String confidencescore, String updatedby,
			String languagepaircode, String domainname2, String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew)
			throws Exception {
		updateDomain(domaincode, languagepaircodenew, null, domainname,
				domaindesc, versionno, enginecategory, enginetype,
				capitalizecode, minimummemory, minserver, maxserver,
				serversegmentsize, truecase, reorder, decompound, eossegment,
				sourcetokenizeversion, targettokenizeversion,
				engineclassification, locationsite, enginenote, disabled,
				propertybag, confidencescore, updatedby, languagepaircode, domainname2, sourcelanguagevariant, targetlanguagevariant, sourcelanguagevariantnew, targetlanguagevariantnew);
	}

}
