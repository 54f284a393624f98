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
import java.util.Iterator;

public class Project4_4p1 {

	private DB db = null;

	/**
	 * Data catalog report that returns each datacatalog item only once.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalogReport(String startDate, String endDate, String accountName, String username, String domainCode, String sourceLanguageAbbreviation, String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String orderBy, String startIndex, String rowCount, boolean isManagement) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;

		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);

			String sql = "SELECT distinct d.*, a.accountno, a.shortname accountname ";
			sql += ", dft.datacatalogfiletypecode, dftp.datacatalogfiletypecode parentdatacatalogfiletypecode ";
			sql += ", dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", u1.username usercreate, d.createddate ";
			sql += ", td.id topleveldomainid, td.topleveldomainname ";
			sql += ", dc.domaincode, dc.domainname, dc.domainname2, sd.id subdomainversionid, sd.versionno ";
			sql += ", dc.sourcelanguagevariant domainsourcelanguagevariant, dc.targetlanguagevariant domaintargetlanguagevariant ";
			sql += ", l1.languageabbreviation domainsourcelanguageabbreviation, l1.language domainsourcelanguagename ";
			sql += ", l2.languageabbreviation domaintargetlanguageabbreviation, l2.language domaintargetlanguagename ";
			sql += " FROM datacatalog d ";

			// Subquery selecting the ids of the matching active entries, which are then joined with the other tables for additional info.
			sql += "inner join ";
			sql += " ( ";
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where d.datacatalogstatuscode=1 ";

			if (!IsEmpty(sourceLanguageAbbreviation)) {
				sql += " and d.sourcelanguageabbreviation=?";
			}
			if (!IsEmpty(sourceLanguageVariant)) {
				sql += " and d.sourcelanguagevariant=?";
			}
			if (!IsEmpty(targetLanguageAbbreviation)) {
				sql += " and d.targetlanguageabbreviation=?";
			}
			if (!IsEmpty(targetLanguageVariant)) {
				sql += " and d.targetlanguagevariant=?";
			}
			if (!IsEmpty(startDate)) {
				sql += " and d.createddate >= ?";
			}
			if (!IsEmpty(endDate)) {
				sql += " and d.createddate <= ?";
			}

			sql += " ) dd on d.id=dd.id ";

			sql += "inner join account a on a.accountno=d.accountno ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "left outer join subdomainversiondatacatalog sdd on sdd.datacatalogid=d.id ";
			sql += "left outer join subdomainversion sd on sd.id=sdd.subdomainversionid ";
			sql += "left outer join domain dc on dc.domaincode=sd.domaincode ";
			sql += "left outer join topleveldomain td on td.id=dc.topleveldomainid ";
			sql += "left outer join languagepair lp on lp.languagepaircode=dc.languagepaircode ";
			sql += "left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sql += "left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += " where  1=1 ";

			if (!isManagement) {
				// Comparing u1.accountno drops rows with no matching creator, so for
				// non-management callers the left join on accountuser acts as an inner join.
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			}

			if (!IsEmpty(accountName)) {
				sql += " and a.shortname like ?";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and dc.domaincode like ?";
			}
			if (!IsEmpty(username)) {
				sql += " and u1.username like ?";
			}

			// Only a plain list of columns and sort directions is accepted as sort order.
			if (!IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+")) {
				sql += " order by " + orderBy;
			} else {
				sql += " order by  d.accountno, a.shortname, dc.domaincode ";
			}

			// With only startIndex, the single limit value is read as a row count, not an offset.
			// With both, the first is the offset and the second the count. rowCount is ignored
			// when startIndex is empty.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";

				if (!IsEmpty(rowCount)) {
					sql += ", ?";
				}
			}

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			// Binding order must match the order the placeholders were appended above: the
			// subquery filters first, then account, domain and user, then the limit values. A
			// condition added there needs its bind added at the same position here.
			int p = 1;
			if (!IsEmpty(sourceLanguageAbbreviation)) {
				rsStatement.setString(p++, sourceLanguageAbbreviation);
			}
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageAbbreviation)) {
				rsStatement.setString(p++, targetLanguageAbbreviation);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			if (!IsEmpty(startDate)) {
				rsStatement.setString(p++, startDate);
			}
			if (!IsEmpty(endDate)) {
				rsStatement.setString(p++, endDate);
			}
			if (!IsEmpty(accountName)) {
				// Account name and username are wrapped in wildcards for substring matching. The
				// domain code is bound without wildcards, so its like only matches patterns the
				// caller supplies.
				rsStatement.setString(p++, "%" + accountName + "%");
			}
			if (!IsEmpty(domainCode)) {
				rsStatement.setString(p++, db.getValue2(domainCode));
			}
			if (!IsEmpty(username)) {
				rsStatement.setString(p++, "%" + username + "%");
			}
			if (!IsEmpty(startIndex)) {
				rsStatement.setInt(p++, Integer.parseInt(startIndex));

				if (!IsEmpty(rowCount)) {
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
				}
			}

			rst = rsStatement.executeQuery();

			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {

				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Keys are column labels, so the aliases given in the select are the map keys.
					// A repeated label, such as createddate from d.* and again explicitly, keeps
					// the value of the later column.
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}

				alData.add(oRow);

			}

			return alData;

		} catch (Exception e) {
			// Every failure, including the parse of startIndex or rowCount, is passed through
			// writeError before reaching the caller. The finally block still closes the result
			// set, statement and connection.
			throw db.writeError(e);
		} finally {
			if (rst != null) {
				rst.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}

	}

	/**
	 * Get next data catalog ID
	 */
	public String getNextDataCatalog() throws Exception {
		int nextValue = -1;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		Connection oConn = DriverManager.getConnection(db.connectionString);
		oConn.setAutoCommit(false);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {
			String key = "datacatalogid";
			// A missing nextvalue is read as 1. A missing key row leaves nextValue at -1, skips
			// the update and returns "-1".
			String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";
			sCommandText += " where `key`= ?; ";
			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);
			rsStatement.setString(1, key);
			oResultSet = rsStatement.executeQuery();

			if (oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
			}

			// Autocommit is off, so the read and the increment commit together. For example, a
			// stored 41 is returned as "41" and the counter becomes 42.
			if (nextValue != -1) {
				sCommandText = "";
				sCommandText += "update counterconfig set nextvalue = (? + 1) ";
				sCommandText += "where `key` = ?; ";
				sCommandText = db.prepareQuery(sCommandText);

				rsStatement = oConn.prepareStatement(sCommandText);
				rsStatement.setInt(1, nextValue);
				rsStatement.setString(2, key);
				rsStatement.executeUpdate();
			}

			oConn.commit();
		} catch (SQLException e) {
			if (oConn != null) {
				oConn.rollback();
			}
			throw e;
		} finally {
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (oConn != null) {
				oConn.close();
			}
		}

		return String.valueOf(nextValue);
	}

	public int insertDataCatalog(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String metaData, String createdBy,
			String subDomainVersionId, String tags, String LSEActiveVersion) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = DriverManager.getConnection(db.connectionString);

			String idCounter = "0";
			// An empty id takes the next counter value. A null id throws before any insert.
			if (id.length() == 0) {
				idCounter = getNextDataCatalog();
				id = idCounter;
			}

			String sql = "";
			sql = "insert into datacatalog (id, derivativeparentid, topderivativeparentid, datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, comment, datacatalogstatuscode";
			// The metadata column and its placeholder are added under the same condition. Both
			// checks, and the bind below, must stay in step or the placeholder count no longer
			// matches.
			if (LSEActiveVersion.equals("4")) {
				sql += ", metadata ";
			}
			sql += ", createddate, createdby, updateddate, updatedby)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
			if (LSEActiveVersion.equals("4")) {
				sql += ",?";
			}
			sql += ",now(),?,now(),?)";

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
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, sourceLanguageVariant);
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, targetLanguageVariant);
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			rsStatement.setString(p++, db.getValue2(fileSizeK));
			rsStatement.setString(p++, comment);
			rsStatement.setString(p++, db.getValue2(statusCode));
			if (LSEActiveVersion.equals("4")) {
				rsStatement.setString(p++, metaData);
			}
			// The creating user is bound twice, as both createdby and updatedby.
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;

				// Link the data catalog to the sub domain version
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}

				// Assign tags to the new data catalog (if any)
				if (tags != null && tags.length() > 0) {
					// Blank entries such as in "a,,b" are skipped. Entries are passed without
					// trimming, so " b" keeps its leading space.
					String[] tagList = tags.split(",");
					for (int i = 0; i < tagList.length; i++) {
						if (tagList[i].trim().length() > 0) {
							insertDataCatalogTags(dataCatalogIdString, tagList[i]);
						}
					}
					// Every path that does not throw returns 1, whether or not a link or tags were
					// added.
					return 1;
				}
			}

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}

	/**
	 * Insert into datacatalog the entries found within the process script wrapper file, without a processing data status.
	 */
	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType,
			String processLinkId, String processLinkVersionNo, String subDomainVersionId, String tags[], String createdBy) throws Exception {

		// Passing null as the processing data status leaves the processdatastatus column out of
		// the insert.
		return insertDataCatalogFromProcessScript(id, derivativeParentId, topDerivativeParentId, datacatalogType, accountNo, filePath, fileName, fileType, sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation,
				targetLanguageVariant, rows, sourceWords, targetWords, fileSizeK, comment, statusCode, processingDataType, null, processLinkId, processLinkVersionNo, subDomainVersionId, tags, createdBy);

	}

	public int insertDataCatalogFromProcessScript(String id, String derivativeParentId, String topDerivativeParentId, String datacatalogType, String accountNo, String filePath, String fileName, String fileType, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant, String rows, String sourceWords, String targetWords, String fileSizeK, String comment, String statusCode, String processingDataType,
			String processingDataStatus, String processLinkId, String processLinkVersionNo, String subDomainVersionId, String tags[], String createdBy) throws Exception {

		// Load the JDBC driver class.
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
			sql = "insert into datacatalog (id";

			// A null parent id omits the column so the table default applies, while an empty
			// string is still bound as a value. The three optional columns and their placeholders
			// and binds must keep the same order.
			if (derivativeParentId != null) {
				sql += ", derivativeparentid";
			}
			if (topDerivativeParentId != null) {
				sql += ", topderivativeparentid";
			}
			if (processingDataStatus != null) {
				sql += ", processdatastatus";
			}

			sql += ", datacatalogtype, accountno, filepath, filename, datacatalogfiletypecode, sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation, targetlanguagevariant, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode ";
			sql += ",processingdatatype, processlinkid ,processlinkversionno  , createddate, createdby, updateddate, updatedby)  values (?";

			if (derivativeParentId != null) {
				sql += ",?";
			}
			if (topDerivativeParentId != null) {
				sql += ",?";
			}
			if (processingDataStatus != null) {
				sql += ",?";
			}

			// After the leading id placeholder, these seventeen placeholders cover datacatalogtype
			// through processlinkversionno. The last two cover createdby and updatedby.
			sql += ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);

			int p = 1;
			rsStatement.setString(p++, db.getValue2(id));

			if (derivativeParentId != null) {
				rsStatement.setString(p++, db.getValue2(derivativeParentId));
			}
			if (topDerivativeParentId != null) {
				rsStatement.setString(p++, db.getValue2(topDerivativeParentId));
			}
			if (processingDataStatus != null) {
				rsStatement.setString(p++, db.getValue2(processingDataStatus));
			}

			rsStatement.setString(p++, db.getValue2(datacatalogType));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(filePath));
			rsStatement.setString(p++, db.getValue2(fileName));
			rsStatement.setString(p++, db.getValue2(fileType));
			rsStatement.setString(p++, sourceLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(sourceLanguageVariant));
			rsStatement.setString(p++, targetLanguageAbbreviation);
			rsStatement.setString(p++, db.getValue2(targetLanguageVariant));
			rsStatement.setString(p++, db.getValue2(rows));
			rsStatement.setString(p++, db.getValue2(sourceWords));
			rsStatement.setString(p++, db.getValue2(targetWords));
			// fileSizeK must parse as a number. An empty or null value throws before the insert
			// and is rethrown through writeError.
			rsStatement.setDouble(p++, Double.parseDouble(fileSizeK));
			rsStatement.setString(p++, db.getValue2(statusCode));
			rsStatement.setString(p++, db.getValue2(processingDataType));
			rsStatement.setString(p++, db.getValue2(processLinkId));
			rsStatement.setString(p++, db.getValue2(processLinkVersionNo));
			rsStatement.setString(p++, db.getValue2(createdBy));
			rsStatement.setString(p++, db.getValue2(createdBy));

			int ret = rsStatement.executeUpdate();

			if (ret > -1) {
				String dataCatalogIdString = id;

				// Link the data catalog to the sub domain version
				if (subDomainVersionId.length() > 0) {
					insertSubDomainVersionDataCatalog(dataCatalogIdString, subDomainVersionId);
				}

				// Assign tags to the new data catalog (if any)
				if (tags != null && tags.length > 0) {
					for (int i = 0; i < tags.length; i++) {
						if (tags[i].trim().length() > 0) {
							insertDataCatalogTags(dataCatalogIdString, tags[i]);
						}
					}
					return 1;
				}
			}

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (rsStatement != null) {
				rsStatement.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return 1;
	}

	/**
	 * Update a datacatalog entry, given a data catalog id and hashmap of field name/value pairs to update.
	 */
	public int updateDataCatalog(String dataCatalogId, HashMap<String, String> hmData) throws Exception {

		// Load the JDBC driver class.
		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		int ret = -1;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update datacatalog set ";

			// Keys are put into the SQL text as column names, so only datacatalog column names may
			// be keys. Values are collected in the same loop, which keeps them aligned with their
			// placeholders. An empty map produces "set  where", which the database rejects.
			Iterator<String> itKeys = hmData.keySet().iterator();
			String strKey = null;
			String strSetVal = "";
			ArrayList<String> values = new ArrayList<String>();

			while (itKeys.hasNext()) {
				strKey = itKeys.next();
				if (strSetVal.length() > 0) {
					strSetVal += ",";

				}
				strSetVal += strKey + " = ? ";
				values.add(hmData.get(strKey));
			}

			sql += strSetVal;
			sql += " where id=?";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			int p = 1;
			for (String value : values) {
				stmt.setString(p++, value);
			}
			// The id is bound last to match the trailing where placeholder.
			stmt.setString(p++, dataCatalogId);

			// Returns the number of rows updated, which is 0 when no entry has this id.
			ret = stmt.executeUpdate();

			return ret;

		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Update a datacatalog entry added in a process script wrapper file, without a processing data status.
	 */
	public int updateDataCatalogFromProcessScript(String dataCatalogId, String rows, String sourcewords, String targetwords, String filesizek, String datacatalogstatuscode, String accountUserId) throws Exception {
		// Delegates with null in the processing data status position.
		return updateDataCatalogFromProcessScript(dataCatalogId, rows, sourcewords, targetwords, filesizek, datacatalogstatuscode, null, accountUserId);
	}
}
