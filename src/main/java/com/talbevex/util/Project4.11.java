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
 * Runs the filtered data catalog search. Every overload funnels into the last one, passing null
 * for the filters, ordering and paging it lacks, and false for isManagement unless given.
 */
public class Project4 {
	private DB db = null;

	/**
	 * orderBy cannot be bound as a parameter, so it must match this: comma-separated names of
	 * letters, digits, underscore, dot or backtick, each optionally followed by asc or desc.
	 * "d.filename desc, d.id" matches; anything with parentheses, quotes or semicolons does not.
	 */
	private static final Pattern ORDER_BY_LIST = Pattern.compile(
			"^\\s*[A-Za-z0-9_.`]+(\\s+(asc|desc))?(\\s*,\\s*[A-Za-z0-9_.`]+(\\s+(asc|desc))?)*\\s*$",
			Pattern.CASE_INSENSITIVE);

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, boolean isManagement)
			throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, null, null, null, isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, boolean isManagement) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, null, null, null, isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy,
			String startIndex, String rowCount) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount, false);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String orderBy,
			String startIndex, String rowCount, boolean isManagement) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, null, null, orderBy, startIndex, rowCount,
				isManagement);
	}

	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, String orderBy, String startIndex, String rowCount) throws Exception {
		return getDataCatalog(accountNo, dataCatalogId, dataCatalogParentId, fileName, fileTypes,
				sourceLanguageAbbreviation, sourceLanguageVariant, targetLanguageAbbreviation, targetLanguageVariant,
				createdBy, createdDateFrom, createdDateTo, tags, domainCode, domainName, orderBy, startIndex, rowCount,
				false);
	}

	/**
	 * Each ? appended while building sql must be bound below in the same order and under the same
	 * condition, or values land on the wrong placeholder. Returns one map per row, keyed by column
	 * label.
	 */
	public ArrayList<HashMap<String, Object>> getDataCatalog(String accountNo, String dataCatalogId,
			String dataCatalogParentId, String fileName, String[] fileTypes, String sourceLanguageAbbreviation,
			String sourceLanguageVariant, String targetLanguageAbbreviation, String targetLanguageVariant,
			String createdBy, String createdDateFrom, String createdDateTo, String[] tags, String domainCode,
			String domainName, String orderBy, String startIndex, String rowCount, boolean isManagement)
			throws Exception {
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {
			con = DriverManager.getConnection(db.connectionString);
			// distinct is needed because the tag join, and the domain joins when used, repeat a
			// catalog row once per matching tag or subdomain link.
			String sql = "SELECT distinct d.*, dft.datacatalogfiletypename, dftp.datacatalogfiletypename parentdatacatalogfiletypename ";
			sql += ", dfs.datacatalogstatusname ";
			sql += ", dft.parentdatacatalogfiletypecode ";
			sql += " ,ifnull(ddd.childcount,0) childcount ";
			sql += ", u1.username usercreate, u2.username userupdate ";
			sql += " FROM datacatalog d inner join ";
			// subquery
			sql += " ( ";
			// The inner subquery holds the filters on datacatalog's own columns. The outer query
			// adds lookups and the user, tag and domain filters.
			sql += " SELECT id ";
			sql += " FROM datacatalog d ";
			sql += " where ";
			sql += " d.datacatalogstatuscode<>3 ";
			sql += " and d.accountno=? ";
			if (!IsEmpty(dataCatalogId))
				sql += " and d.id=? ";
			// Without a parent id, only top-level entries (null or empty derivativeparentid) are
			// returned, never derivatives.
			if (!IsEmpty(dataCatalogParentId))
				sql += " and d.derivativeparentid=? ";
			else
				sql += " and (d.derivativeparentid is null or d.derivativeparentid = '')";

			if (!IsEmpty(fileName))
				sql += " and d.filename like ?";
			// The filter applies only when the first element is non-empty. {"", "x"} drops the
			// whole filter, while {"x", ""} also binds an empty string.
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0) {

				sql += " and d.datacatalogfiletypecode in (";

				for (int i = 0; i < fileTypes.length; i++) {
					sql += (i > 0 ? ", " : "") + "?";
				}

				sql += ")";
			}
			// With both abbreviations, rows match in six shapes: the exact pair, the swapped pair,
			// or either language against an entry whose other side is empty. A variant condition
			// is added only where the tested variant is non-empty. The binding block below repeats
			// these same tests.
			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation)) {
				sql += " and (";
				sql += " (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation=? ";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation=? ";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation='' and d.targetlanguagevariant=''";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' ";
				sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				sql += " and d.targetlanguageabbreviation='' and d.targetlanguagevariant='' ";
				sql += " )";

				sql += " or (d.sourcelanguageabbreviation='' and d.sourcelanguagevariant='' ";
				sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
				sql += " )";

				sql += ") ";

			} else {
				// With only one side given, each supplied field filters on its own column.
				if (!IsEmpty(sourceLanguageAbbreviation))
					sql += " and d.sourcelanguageabbreviation=?";
				if (!IsEmpty(sourceLanguageVariant))
					sql += " and d.sourcelanguagevariant=?";
				if (!IsEmpty(targetLanguageAbbreviation))
					sql += " and d.targetlanguageabbreviation=?";
				if (!IsEmpty(targetLanguageVariant))
					sql += " and d.targetlanguagevariant=?";
			}
			if (!IsEmpty(createdDateFrom))
				sql += " and d.createddate >= ?";
			if (!IsEmpty(createdDateTo))
				sql += " and d.createddate <= ?";

			sql += " ) dd on d.id=dd.id ";
			sql += "inner join datacatalogfiletype dft on dft.datacatalogfiletypecode=d.datacatalogfiletypecode ";
			sql += "inner join datacatalogfiletype dftp on dftp.datacatalogfiletypecode=dft.parentdatacatalogfiletypecode ";
			sql += "inner join datacatalogstatus dfs on dfs.datacatalogstatuscode=d.datacatalogstatuscode ";
			sql += "left outer join datacatalogtags dt on dt.datacatalogid=d.id ";
			// These inner joins keep only entries linked to a subdomain version. The domain table
			// is joined only when a name filter needs it.
			if (!IsEmpty(domainCode) || !IsEmpty(domainName)) {
				sql += "inner join subdomainversiondatacatalog svd on svd.datacatalogid=d.id ";
				sql += "inner join subdomainversion sv on sv.id=svd.subdomainversionid ";
				if (!IsEmpty(domainName)) {
					sql += "inner join domain dm on dm.domaincode=sv.domaincode ";
				}
			}
			sql += "left outer join accountuser u1 on u1.id=d.createdby ";
			sql += "left outer join accountuser u2 on u2.id=d.updatedby ";
			// top subquery select children
			sql += " left outer join ";
			sql += " ( ";
			sql += " select count(id) childcount,derivativeparentid ";
			sql += " from datacatalog ";
			sql += " where  datacatalogstatuscode<>3 ";
			sql += " group by derivativeparentid ";
			sql += " ) ddd on ddd.derivativeparentid=d.id ";
			// where condition filter-1
			sql += " where  1=1 ";
			// Non-management callers see only entries with processingdatatype 'O' whose creator
			// belongs to the same account. Because u1 is a left join, this also drops entries with
			// no matching creator row.
			if (!isManagement)
				sql += " and u1.accountno=d.accountno and d.processingdatatype='O' ";
			if (!IsEmpty(createdBy))
				sql += " and u1.username like ?";
			if (tags != null && tags.length > 0 && tags[0].length() > 0) {
				sql += " and dt.tag in (";
				for (int i = 0; i < tags.length; i++)
					sql += (i > 0 ? ", " : "") + "?";
				sql += ")";
			}
			if (!IsEmpty(domainCode)) {
				sql += " and sv.domaincode=?";
			}
			if (!IsEmpty(domainName)) {
				sql += " and dm.domainname like ?";
			}
			// Checked against ORDER_BY_LIST before concatenation. A mismatch throws, and that
			// exception goes through the catch below like any other failure.
			if (!IsEmpty(orderBy)) {
				if (!ORDER_BY_LIST.matcher(orderBy).matches())
					throw new IllegalArgumentException("Invalid order by: " + orderBy);
				sql += " order by " + orderBy;
			} else
				sql += " order by  dft.parentdatacatalogfiletypecode, dft.datacatalogfiletypecode, d.filename ";
			// LIMIT a, b means offset a and count b: "20" and "10" return rows 21–30. With
			// startIndex alone, the single value is a row count, so "20" returns the first 20
			// rows. A rowCount without startIndex is ignored.
			if (!IsEmpty(startIndex)) {
				sql += " limit ?";
				if (!IsEmpty(rowCount))
					sql += ", ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// p is the next placeholder index and advances only when a value is bound.
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!IsEmpty(dataCatalogId))
				rsStatement.setString(p++, db.getValue2(dataCatalogId));
			if (!IsEmpty(dataCatalogParentId))
				rsStatement.setString(p++, db.getValue2(dataCatalogParentId));
			// Wrapped in % for a contains match. Any % or _ inside fileName also acts as a
			// wildcard.
			if (!IsEmpty(fileName))
				rsStatement.setString(p++, "%" + fileName + "%");
			if (fileTypes != null && fileTypes.length > 0 && fileTypes[0].length() > 0) {
				for (int i = 0; i < fileTypes.length; i++)
					rsStatement.setString(p++, db.getValue2(fileTypes[i]));
			}
			// Mirrors the six language alternatives above in order. Each variant is bound under
			// the exact emptiness test used when its ? was appended.
			if (!IsEmpty(sourceLanguageAbbreviation) && !IsEmpty(targetLanguageAbbreviation)) {

				// (
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// or
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// or
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				// or
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(sourceLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// or
				rsStatement.setString(p++, sourceLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, sourceLanguageVariant);
				// or
				rsStatement.setString(p++, targetLanguageAbbreviation);
				if (!IsEmpty(targetLanguageVariant))
					rsStatement.setString(p++, targetLanguageVariant);
				// )

			} else {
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
				rsStatement.setString(p++, "%" + createdBy + "%");
			if (tags != null && tags.length > 0 && tags[0].length() > 0) {
				for (int i = 0; i < tags.length; i++)
					rsStatement.setString(p++, tags[i]);
			}
			if (!IsEmpty(domainCode))
				rsStatement.setString(p++, db.getValue2(domainCode));
			if (!IsEmpty(domainName))
				rsStatement.setString(p++, "%" + domainName + "%");
			if (!IsEmpty(startIndex)) {
				// Non-numeric startIndex or rowCount throws NumberFormatException here, after the
				// connection is open. The finally block still closes it.
				rsStatement.setInt(p++, Integer.parseInt(startIndex));
				if (!IsEmpty(rowCount))
					rsStatement.setInt(p++, Integer.parseInt(rowCount));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				// Keys are column labels, so a later column with the same label as an earlier one
				// replaces it in the row map.
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			// Every failure, including the order by rejection and number parsing, is passed to
			// db.writeError, and whatever it returns is thrown.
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
	}

}
