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
 * Reads domain records with their language pair, language names and user names, returning each row
 * as a map.
 */
public class Config2 {

	private Connection oConn = null;
	private DB db = null;

	/**
	 * Every filter is optional: a value that IsEmpty reports as empty adds no clause and binds
	 * nothing. Returns an empty list when nothing matches.
	 */
	public ArrayList<HashMap<String,Object>> getDomain(String code, String languagepaircode, String domainname, String domainname2, String domaindesc, String versionno, String enginecategory, 
			String enginetype, String capitalizecode, String minimummemory, String minserver, String maxserver, 
			String serversegmentsize, String truecase, String reorder, String decompound, String eossegment, 
			String sourcetokenizeversion, String targettokenizeversion, String engineclassification, String locationsite, String enginenote, String disabled, String propertybag, String confidencescore,
			String codelanguagepair,
			String sourcelanguagevariant, String targetlanguagevariant,
			String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		// A new connection is opened on each call and closed in the finally block.
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select d.domaincode,d.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " d.aliasdomaincode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText += " l2.language targetlanguagename,d.domainname,d.domainname2,d.domaindesc,d.versionno, ";
			sCommandText += " d.enginecategory,d.enginetype,d.capitalizecode,dcap.domainname capitalizename,dcap.domainname2 capitalizename2,d.minmemory,d.minserver, ";
			sCommandText += " d.maxserver,d.serversegmentsize,d.truecase,d.reorder,d.decompound,d.eossegmentcount, ";
			sCommandText += " d.sourcetokenizeversion,d.targettokenizeversion,d.engineclassification,d.locationsite,d.enginenote,d.disabled, ";
			sCommandText += " d.classandpropertybag, d.confidencescore ";
			sCommandText += " , d.createdby, cu.username createdbyname, d.createddate, d.updatedby, uu.username updatedbyname, d.updateddate ";
			sCommandText += " , d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " from domain d ";
			sCommandText += " inner join languagepair lp on d.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";
			sCommandText += " left outer join domain dcap on d.capitalizecode = dcap.domaincode ";
			sCommandText += " left outer join accountuser cu on cu.id = d.createdby ";
			sCommandText += " left outer join accountuser uu on uu.id = d.updatedby ";
			// Lets every optional filter be appended with a leading AND.
			sCommandText += " where 1=1 ";

			// A code wrapped in % on both ends is matched with LIKE, so "%ab%" finds any code
			// containing "ab"; otherwise it must match exactly.
			if (!this.IsEmpty(code)) {
				if (code.startsWith("%") && code.endsWith("%"))
					sCommandText += " AND d.domaincode like ? ";
				else
					sCommandText += " AND d.domaincode=? ";
			}
			if (!this.IsEmpty(languagepaircode))
				sCommandText += " AND d.languagepaircode = ?";

			// A null variant adds no filter, a non-empty one matches exactly, and an empty string
			// adds a clause with no placeholder that matches rows where the variant is null or
			// blank.
			if (!this.IsEmpty(sourcelanguagevariant))
				sCommandText += " AND d.sourcelanguagevariant = ?";
			else if (sourcelanguagevariant != null && sourcelanguagevariant.equals(""))
				sCommandText += " AND (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '')";

			if (!this.IsEmpty(targetlanguagevariant))
				sCommandText += " AND d.targetlanguagevariant = ?";
			else if (targetlanguagevariant != null && targetlanguagevariant.equals(""))
				sCommandText += " AND (d.targetlanguagevariant is null or d.targetlanguagevariant = '')";

			if (!this.IsEmpty(domainname))
				sCommandText += " AND d.domainname like ? ";
			if (!this.IsEmpty(domainname2))
				sCommandText += " AND d.domainname2 like ? ";
			if (!this.IsEmpty(domaindesc))
				sCommandText += " AND d.domaindesc like ? ";
			if (!this.IsEmpty(versionno))
				sCommandText += " AND d.versionno like ? ";
			if (!this.IsEmpty(enginecategory))
				sCommandText += " AND d.enginecategory = ?";
			if (!this.IsEmpty(enginetype))
				sCommandText += " AND d.enginetype = ?";
			if (!this.IsEmpty(capitalizecode))
				sCommandText += " AND d.capitalizecode = ?";
			if (!this.IsEmpty(minimummemory))
				sCommandText += " AND d.minmemory = ?";
			if (!this.IsEmpty(minserver))
				sCommandText += " AND d.minserver = ?";
			if (!this.IsEmpty(maxserver))
				sCommandText += " AND d.maxserver = ?";
			if (!this.IsEmpty(serversegmentsize))
				sCommandText += " AND d.serversegmentsize = ?";
			if (!this.IsEmpty(truecase))
				sCommandText += " AND d.truecase = ?";
			if (!this.IsEmpty(reorder))
				sCommandText += " AND d.reorder = ?";
			if (!this.IsEmpty(decompound))
				sCommandText += " AND d.decompound = ?";
			if (!this.IsEmpty(eossegment))
				sCommandText += " AND d.eossegmentcount = ?";

			if (!this.IsEmpty(sourcetokenizeversion))
				sCommandText += " AND d.sourcetokenizeversion like ? ";
			if (!this.IsEmpty(targettokenizeversion))
				sCommandText += " AND d.targettokenizeversion like ? ";
			if (!this.IsEmpty(engineclassification))
				sCommandText += " AND d.engineclassification like ? ";
			if (!this.IsEmpty(locationsite))
				sCommandText += " AND d.locationsite like ? ";
			if (!this.IsEmpty(enginenote))
				sCommandText += " AND d.enginenote like ? ";
			if (!this.IsEmpty(disabled))
				sCommandText += " AND d.disabled = ? ";
			if (!this.IsEmpty(propertybag))
				sCommandText += " AND d.classandpropertybag = ?";
			if (!this.IsEmpty(confidencescore))
				sCommandText += " AND d.confidencescore = ? ";
			// Matched against a label such as "12-English(EN)-French(FR)" for pair 12; a missing
			// abbreviation gives "()" through ifnull rather than a null label.
			if (!this.IsEmpty(codelanguagepair))
				sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ?)";

			if (!this.IsEmpty(orderBy)) {
				sCommandText += " order by ?";
				if (!this.IsEmpty(orderOption))
					sCommandText += " ?";
			}

			// Paging applies only when both indices are given; a non-numeric index makes parseInt
			// throw, which reaches the catch below.
			if (!this.IsEmpty(startRowIndex) && !this.IsEmpty(endRowIndex))
				sCommandText += " limit ?, ? ";

			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			// Each setter below must run in the same order and under the same condition as the
			// clause that added its placeholder above, or every later value binds to the wrong
			// column.
			int p = 1;
			if (!this.IsEmpty(code))
				if (code.startsWith("%") && code.endsWith("%"))
					rsStatement.setString(p++, db.getValue2(code));
				else
					rsStatement.setString(p++, db.getValue2(code));

			if (!this.IsEmpty(languagepaircode))
				rsStatement.setString(p++, db.getValue2(languagepaircode));

			// Nothing is bound for an empty-string variant, because its clause above has no
			// placeholder.
			if (!this.IsEmpty(sourcelanguagevariant))
				rsStatement.setString(p++, db.getValue2(sourcelanguagevariant));

			if (!this.IsEmpty(targetlanguagevariant))
				rsStatement.setString(p++, db.getValue2(targetlanguagevariant));

			// Free-text filters match anywhere in the column, so "v2" is bound as "%v2%".
			if (!this.IsEmpty(domainname))
				rsStatement.setString(p++, "%" + domainname + "%");
			if (!this.IsEmpty(domainname2))
				rsStatement.setString(p++, "%" + domainname2 + "%");
			if (!this.IsEmpty(domaindesc))
				rsStatement.setString(p++, "%" + domaindesc + "%");
			if (!this.IsEmpty(versionno))
				rsStatement.setString(p++, "%" + versionno + "%");
			if (!this.IsEmpty(enginecategory))
				rsStatement.setString(p++, db.getValue2(enginecategory));
			if (!this.IsEmpty(enginetype)) {
				// Only "1" or "true" in any case counts as true; any other non-empty text filters
				// on false rather than being skipped.
				Boolean bEnginetype = false;
				if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
					bEnginetype = true;
				rsStatement.setBoolean(p++, bEnginetype);
			}
			if (!this.IsEmpty(capitalizecode))
				rsStatement.setString(p++, db.getValue2(capitalizecode));
			if (!this.IsEmpty(minimummemory))
				rsStatement.setString(p++, db.getValue2(minimummemory));
			if (!this.IsEmpty(minserver))
				rsStatement.setString(p++, db.getValue2(minserver));
			if (!this.IsEmpty(maxserver))
				rsStatement.setString(p++, db.getValue2(maxserver));
			if (!this.IsEmpty(serversegmentsize))
				rsStatement.setString(p++, db.getValue2(serversegmentsize));
			if (!this.IsEmpty(truecase)) {
				Boolean bTruecase = false;
				if (truecase.equals("1") || truecase.toLowerCase().equals("true"))
					bTruecase = true;
				rsStatement.setBoolean(p++, bTruecase);
			}
			if (!this.IsEmpty(reorder)) {
				Boolean bReorder = false;
				if (reorder.equals("1") || reorder.toLowerCase().equals("true"))
					bReorder = true;
				rsStatement.setBoolean(p++, bReorder);
			}
			if (!this.IsEmpty(decompound)) {
				Boolean bDecompound = false;
				if (decompound.equals("1") || decompound.toLowerCase().equals("true"))
					bDecompound = true;
				rsStatement.setBoolean(p++, bDecompound);
			}
			if (!this.IsEmpty(eossegment))
				rsStatement.setString(p++, db.getValue2(eossegment));

			if (!this.IsEmpty(sourcetokenizeversion))
				rsStatement.setString(p++, "%" + sourcetokenizeversion + "%");
			if (!this.IsEmpty(targettokenizeversion))
				rsStatement.setString(p++, "%" + targettokenizeversion + "%");
			if (!this.IsEmpty(engineclassification))
				rsStatement.setString(p++, "%" + engineclassification + "%");
			if (!this.IsEmpty(locationsite))
				rsStatement.setString(p++, "%" + locationsite + "%");
			if (!this.IsEmpty(enginenote))
				rsStatement.setString(p++, "%" + enginenote + "%");
			// Bound only when db.isBoolean accepts the value, and db.getBoolean supplies it.
			if (db.isBoolean(disabled))
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			if (!this.IsEmpty(propertybag))
				rsStatement.setString(p++, db.getValue2(propertybag));
			if (!this.IsEmpty(confidencescore)) {
				Boolean bConfidencescore = false;
				if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
					bConfidencescore = true;
				rsStatement.setBoolean(p++, bConfidencescore);
			}
			if (!this.IsEmpty(codelanguagepair))
				rsStatement.setString(p++, "%" + codelanguagepair + "%");

			if (!this.IsEmpty(orderBy)) {
				rsStatement.setString(p++, "d." + orderBy);
				if (!this.IsEmpty(orderOption))
					rsStatement.setString(p++, orderOption);
			}

			if (!this.IsEmpty(startRowIndex) && !this.IsEmpty(endRowIndex)) {
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String,Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys are lowercased column labels, so aliased columns appear under their
					// alias, such as sourcelanguagename or createdbyname.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch (Exception e) {
			// Every failure is handed to db.writeError, and the exception it returns is what the
			// caller sees.
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * Lists domains usable as capitalize engines for an optional language pair, ordered by domain
	 * name.
	 */
	public ArrayList<HashMap<String,Object>> getCapitalizeDomain(String languagepaircode) throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			sCommandText += " select d.domaincode,d.languagepaircode,lp.sourcelanguagecode, ";
			sCommandText += " l1.language sourcelanguagename,lp.targetlanguagecode, ";
			sCommandText += " l2.language targetlanguagename,d.domainname,d.domainname2, ";
			sCommandText += " l1.languageabbreviation sourceabbreviation, l2.languageabbreviation targetabbreviation, ";
			sCommandText += " d.sourcelanguagevariant, d.targetlanguagevariant ";
			sCommandText += " from domain d ";
			sCommandText += " inner join languagepair lp on d.languagepaircode = lp.languagepaircode ";
			sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
			sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

			// Only engine type 1 qualifies, and a null disabled flag counts as enabled.
			sCommandText += " where enginetype = 1 and (d.disabled = 0 or d.disabled is null) ";
			if (!this.IsEmpty(languagepaircode)) {
				sCommandText += " and d.languagepaircode = ? ";
			}
			sCommandText += " order by d.domainname ";
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			// This is the only placeholder, so it is always index 1 when present.
			if (!this.IsEmpty(languagepaircode)) {
				rsStatement.setString(1, languagepaircode);
			}
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			HashMap<String,Object> oRow;
			while (oResultSet.next()) {
				oRow = new HashMap<String,Object>();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		}
		catch (Exception e) {
			Exception e1=db.writeError(e);
			throw e1;
		}
		finally {
			if (oResultSet != null)
				oResultSet.close();
			if (oConn != null)
				oConn.close();
			if (rsStatement != null)
				rsStatement.close();
		}
	}

	/**
	 * Shorthand for getAllLanguagePair with true.
	 */
	public ArrayList<HashMap<String,Object>> getAllLanguagePair() throws Exception {
		return this.getAllLanguagePair(true);
	}

}
