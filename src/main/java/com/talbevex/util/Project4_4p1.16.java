package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Class.newInstance, used to load the JDBC driver in every method, is deprecated; this keeps those
 * calls from warning.
 */
@SuppressWarnings("deprecation")
public class Project4_4p1 {
	private DB db = null;

	/**
	 * Each order term is a bare column or table.column with an optional asc or desc, in any case,
	 * so "td.id desc, d.domainname" passes but "max(es.lastaccessed)" or anything with quotes,
	 * parentheses or semicolons does not.
	 */
	private static final String ORDER_TERM = "[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?(\\s+(?i:asc|desc))?\\s*";
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile("^\\s*" + ORDER_TERM + "(,\\s*" + ORDER_TERM + ")*$");

	/**
	 * Column names cannot be bound as placeholders, so this pattern is the only thing between
	 * caller text and the SQL; it returns the input unchanged or throws IllegalArgumentException.
	 */
	private static String checkOrderBy(String orderBy) {
		if (!ORDER_BY_PATTERN.matcher(orderBy).matches())
			throw new IllegalArgumentException("Invalid order by clause");
		return orderBy;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getSubDomainVersionNotesChanged(String versionId, String startDate, String endDate) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			sql += ", concat(l.domaincode, '-', d.domainname, ', version ',  l.versionno), td.id topleveldomaincode, td.topleveldomainname ";
			sql += " linkname from note n ";
			sql += "inner join subdomainversion l on l.id=n.linkid ";			
			sql += "inner join domain d on d.domaincode=l.domaincode ";		
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";			
			sql += "left outer join accountuser au1 on au1.id=n.createdby ";

			sql += "left outer join accountuser au2 on au2.id=n.updatedby ";
			sql += " where n.includereport=1 and l.id=? and includereport=1 ";

			// Both date bounds are inclusive and are bound as strings, so their format must
			// compare correctly against updateddate.
			if (!IsEmpty(startDate))
				sql += " and l.updateddate >= ?";
			if (!IsEmpty(endDate))
				sql += " and l.updateddate <= ?";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			// Parameters are bound in the same order and under the same conditions as the
			// placeholders were appended above; changing one side without the other shifts every
			// later value.
			int p = 1;

			rsStatement.setString(p++, db.getValue2(versionId));

			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {

					// Rows are keyed by column label; if two columns share a label, the later one
					// overwrites the earlier one in the map.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			// writeError returns the exception to rethrow, so the caller sees that result rather
			// than the original.
			e = db.writeError(e);
			throw e;
		} finally {
			// Resources are closed in reverse order of opening: result set, then statement, then
			// connection.
			if (rst != null)
				rst.close();

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return alData;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getDataCatalogsChanged(String accountNo, String subDomainVersionId, String startDate, String endDate) throws Exception  {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename, u1.username usercreate, u2.username userupdate ";
			sql += " FROM datacatalog d inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			// The inner select narrows to one account and the optional date range before the joins
			// and the outer filters run.
			sql += " where d.accountno=? ";

			if (!IsEmpty(startDate))
				sql += " and d.updateddate >= ?";
			if (!IsEmpty(endDate))
				sql += " and d.updateddate <= ?";
			sql += " ) dd on d.id=dd.id ";

			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";			
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			sql += " where datacatalogstatuscode=1 ";
			// The version id is the last placeholder because it sits in the outer where clause,
			// after the account and date placeholders of the inner select.
			sql += " and sdd.subdomainversionid=? ";
			
			sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rsStatement.setString(p++, db.getValue2(subDomainVersionId));

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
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

	public int getCustomEngineProductionTotal(String accountNo) throws Exception {
		// No order or paging is passed, so every grouped row, one per language pair and domain, is
		// fetched and counted.
		ArrayList<HashMap<String, Object>> list = getCustomEngineProduction(accountNo, null, null, null);

		if (list != null && list.size() > 0)
			return list.size();
		else
			return 0;
	}

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getCustomEngineProduction(String accountNo, String orderBy, String startIndex, String rowCount) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct ad.domaincode, ad.languagepaircode ";
			sql += ", sum(es.totalwordsday) totalwordsday, sum(es.totalwordsmonth) totalwordsmonth ";
			sql += ", sum(es.totalwordsyear) totalwordsyear, sum(es.totalwordsall) totalwordsall ";
			sql += ", sum(es.totaljobsday) totaljobsday, sum(es.totaljobsmonth) totaljobsmonth ";
			sql += ", sum(es.totaljobsyear) totaljobsyear, sum(es.totaljobsall) totaljobsall ";
			sql += ", d.domainname, d.domainname2, d.domaindesc ";
			sql += ", d.updateddate lastupdated, max(es.lastaccessed) lastaccessed ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", td.accountno, td.id topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";

			sql += "FROM accountdomain ad ";
			sql += "left outer join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
			sql += "left outer join language ls on lp.sourcelanguagecode=ls.languagecode ";
			sql += "left outer join language lt on lp.targetlanguagecode=lt.languagecode ";

			sql += "left outer join domain d on ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";

			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";

			sql += "left outer join accountenginesummary es on es.domaincode=ad.domaincode and es.languagepaircode=ad.languagepaircode ";
			sql += "and es.accountno=ad.accountno ";
			
			sql += "where ad.disabled=0 and d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";

			if (!IsEmpty(accountNo))
				sql += " and ad.accountno=? and td.accountno=?";
			sql += " group by ad.languagepaircode, ad.domaincode ";
			if (!IsEmpty(orderBy))
				sql += " order by " + checkOrderBy(orderBy);
			else
				sql += " order by td.id, td.sourcelanguage, d.sourcelanguagevariant, td.targetlanguage, d.targetlanguagevariant, d.domainname, d.domainname2, max(es.lastaccessed) desc";

			// With only startIndex set, "limit ?" is a row count, not an offset; rowCount is
			// ignored unless startIndex is also set, and then the clause is "limit offset, count".
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount))
					sql += ", ?";
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			// The account number is bound twice because both the account domain and the top level
			// domain must belong to the same account.
			if (!IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
				rsStatement.setString(p++, db.getValue2(accountNo));
			}

			if (!IsEmpty(startIndex)) {
				// A non-numeric startIndex or rowCount throws NumberFormatException, which is
				// logged and rethrown like any query failure.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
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

	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, Object>> getDataCatalogFileName(String accountNo, String prefixName, String subfixName) throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<>();

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "SELECT d.id, d.filename FROM datacatalog d ";
			// The constant true condition lets every optional filter below start with "and".
			sql += "where 1=1 ";

			if (!IsEmpty(accountNo))
				sql += " and d.accountno=?";

			if (!IsEmpty(prefixName))
				sql += " and d.filename like ?";

			if (!IsEmpty(subfixName))
				sql += " and d.filename like ?";

			sql += " order by  d.filename ";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, db.getValue2(accountNo));

			if (!IsEmpty(prefixName))
				rsStatement.setString(p++, prefixName + "%");

			if (!IsEmpty(subfixName))
				rsStatement.setString(p++, "%" + subfixName);

			rst = rsStatement.executeQuery();

			HashMap<String, Object> oRow;
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				oRow = new HashMap<>();

				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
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

	public int insertDataCatalogFromCrawlCut(String id, String derivativeParentId, String topDerivativeParentId,
			String datacatalogType, String accountNo, String filePath, String fileName, String fileType,
			String targetLanguageAbbreviation, String rows, String sourceWords, String targetWords, String fileSizeK,
			String statusCode, String processingDataType, String subDomainVersionId, String createdBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			
			// An empty id means a new id is taken from the counter; a null id throws
			// NullPointerException here.
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,";
			sql += "sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode ,";
			sql += "processingdatatype, createddate, createdby, updateddate, updatedby) ";
			// Both source language columns and the target variant are always stored as empty
			// strings by this method.
			sql += " values (?,?,?,?,?,?,?,?,'','',?,'',?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;

			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);

			rsStatement.setString(p++, db.getValue2(fileType));

			rsStatement.setString(p++, targetLanguageAbbreviation);

			rsStatement.setString(p++, db.getValue2(rows));

			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));

			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));

			// The creator is written as both createdby and updatedby, and both dates are set by
			// the database clock.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;
				// The link to a sub domain version is only written for a non-empty id; a null
				// value throws NullPointerException.
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		// Success always returns 1; any failure surfaces as an exception instead.
		return 1;
	}
	
	public int insertDataCatalogCrawlerCut(String id, String derivativeParentId, String topDerivativeParentId,
			String datacatalogType, String accountNo, String filePath, String fileName, String fileType,
			String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords,
			String targetWords, String fileSizeK, String statusCode, String processingDataType, String subDomainVersionId,
			String createdBy) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";

			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation,";
			sql += "sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode ,";
			sql += "processingdatatype, createddate, createdby, updateddate, updatedby) ";
			// Unlike the other insert, this one stores the caller's target language variant.
			sql += " values (?,?,?,?,?,?,?,?,'','',?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;

			rsStatement.setString(p++, db.getValue2(id));
			rsStatement.setString(p++, db.getValue2(derivativeParentId));
			rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, filePath);
			rsStatement.setString(p++, fileName);
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}
			}

		} catch (Exception e) {

			e = db.writeError(e);
			throw e;
		} finally {

			if (rsStatement != null)
				rsStatement.close();

			if (con != null)
				con.close();

		}

		return 1;
	}
}
