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
 * Every query method here opens its own connection from the db settings and closes it before
 * returning, so no connection is shared between calls.
 */
public class Project4 {
	private DB db = null;

	// 查询项目翻译状态
	public ArrayList<HashMap<String, Object>> getTranslationProjectStatus(String code, String name)
			throws Exception {
		// Loads the driver class named in db before DriverManager is asked for a connection.
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			// The "1=1" lets each optional filter be appended as " and ..." whether or not an
			// earlier filter was added. A null or empty code or name adds no filter.
			String sql = "select * from translationprojectstatus where 1=1 ";
			if ((code != null) && (!code.equals("")))
				sql = sql + " and translationprojectstatuscode=? ";
			if ((name != null) && (!name.equals("")))
				sql = sql + " and translationprojectstatusname=? ";

			sql = this.db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			// Parameters are bound in the same order their placeholders were appended, with i
			// counting from 1. Adding a filter means adding it at the same position in both
			// places.
			int i = 1;

			if ((code != null) && (!code.equals("")))
				rsStatement.setString(i++, this.db.getValue2(code));
			if ((name != null) && (!name.equals(""))) {
				rsStatement.setString(i++, this.db.getValue2(name));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					// Keys are column labels, so SQL aliases become the map keys. If two columns
					// share a label, the later one replaces the earlier one in the row.
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			// Returns an empty list, not null, when no rows match.
			return alData;
		} catch (Exception e) {
			// The exception is passed to writeError, and whatever it returns is thrown. The
			// finally block still closes the result set, statement and connection, in that order.
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎状态列表
	public ArrayList<HashMap<String, Object>> getCustomEngineProjectStatus(String code, String name)
			throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "select * from customengineprojectstatus where 1=1 ";
			if ((code != null) && (!code.equals("")))
				sql = sql + " and customengineprojectstatuscode=? ";
			if ((name != null) && (!name.equals(""))) {
				sql = sql + " and customengineprojectstatusname=? ";
			}
			sql = this.db.prepareQuery(sql);

			rsStatement = con.prepareStatement(sql);
			int i = 1;

			if ((code != null) && (!code.equals("")))
				rsStatement.setString(i++, this.db.getValue2(code));
			if ((name != null) && (!name.equals(""))) {
				rsStatement.setString(i++, this.db.getValue2(name));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎使用情况
	public ArrayList<HashMap<String, Object>> getCustomEngineSummary(
			String accountNo, String disabled) throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "select u.*, a.shortname accountname ";

			sql = sql + " , cu.username createdbyname, uu.username updatedbyname ";
			
			sql = sql + " from usepackage u ";
			
			sql = sql + " inner join account a on a.accountno=u.accountno ";
			
			sql = sql + " left outer join accountuser cu on cu.id = u.createdby ";
			
			sql = sql + " left outer join accountuser uu on uu.id = u.updatedby ";
			
			sql = sql + " where enginesstartbalance is not null ";
			
			// The account number is always bound. Only the disabled filter is optional.
			sql = sql + " and u.accountno=? ";
			if (!IsEmpty(disabled)) {
				sql = sql + " and u.disabled=? ";
			}
			sql = sql + " order by a.accountno, u.enginestartdate";
			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int i = 1;
			rsStatement.setString(i++,  this.db.getValue2(accountNo));		
		
			if (!IsEmpty(disabled)) {
				// The disabled text is converted by getValue3 and bound as a boolean, unlike the
				// string filters.
				rsStatement.setBoolean(i++, this.db.getValue3(disabled));
			}
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}
	
	// 查询所有的TopLeveDomain
	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id,
			String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainName) throws Exception {
		// Defaults the version to "3". It contains no "4", so the tempflag filter is not applied.
		return getTopLevelDomain(id, accountNo, sourceLanguage, targetLanguage,
				topLevelDomainName, "3");
	}

	// 查询所有的TopLeveDomain
	public ArrayList<HashMap<String, Object>> getTopLevelDomain(String id,
			String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainName, String LSEActiveVersion)
			throws Exception {
		Class.forName(this.db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			con = DriverManager.getConnection(this.db.connectionString);

			String sql = "SELECT * FROM topleveldomain ";

			// "id=id" serves as the anchor for the appended " and ..." filters. In SQL it is not
			// true for rows whose id is null, so those rows are never returned.
			sql = sql + " where id=id";

			if (!IsEmpty(accountNo))
				sql = sql + " and accountno=? ";
			if (!IsEmpty(id))
				sql = sql + " and id=? ";
			if (!IsEmpty(sourceLanguage))
				sql = sql + " and sourcelanguage=? ";
			if (!IsEmpty(targetLanguage))
				sql = sql + " and targetlanguage=? ";
			if (!IsEmpty(topLevelDomainName)) {
				sql = sql + " and topleveldomainname=? ";
			}

			// LSEActiveVersion must not be null. Any value containing "4" limits results to rows
			// with tempflag=0, while "3" leaves them unfiltered.
			if (LSEActiveVersion.contains("4"))
				sql = sql + " and tempflag=0 ";
			// prepareQuery runs after every clause has been appended, so it sees the final SQL
			// text.
			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			int i = 1;
			if (!IsEmpty(accountNo))
				rsStatement.setString(i++, this.db.getValue2(accountNo));
			if (!IsEmpty(id))
				rsStatement.setString(i++, this.db.getValue2(id));
			if (!IsEmpty(sourceLanguage))
				rsStatement.setString(i++, this.db.getValue2(sourceLanguage));
			if (!IsEmpty(targetLanguage))
				rsStatement.setString(i++, this.db.getValue2(targetLanguage));
			if (!IsEmpty(topLevelDomainName))
				rsStatement.setString(i++,
						this.db.getValue2(topLevelDomainName));
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();
			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int j = 1; j <= columns; j++) {
					oRow.put(oMeta.getColumnLabel(j), rst.getObject(j));
				}
				alData.add(oRow);
			}
			return alData;
		} catch (Exception e) {
			Exception e2 = this.db.writeError(e);
			throw e2;
		} finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage) throws Exception {
		// Empty versionStatus, orderBy and excludeAccountNo leave those options unused. The
		// version defaults to "3".
		return getCustomEnginesTotal(topLevelDomainId, accountNo,
				sourceLanguage, targetLanguage, "", "", "", "3");
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String LSEActiveVersion)
			throws Exception {
		return getCustomEnginesTotal(topLevelDomainId, accountNo,
				sourceLanguage, targetLanguage, "", "", "", LSEActiveVersion);
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String versionStatus,
			String orderBy, String excludeAccountNo) throws Exception {
		// The count is the size of the full result, fetched with null startIndex and limit so that
		// no paging is applied. A null or empty list gives 0.
		ArrayList<HashMap<String, Object>> list = getCustomEngines(
				topLevelDomainId, accountNo, sourceLanguage, targetLanguage,
				versionStatus, orderBy, excludeAccountNo, null, null, "3");

		if ((list != null) && (list.size() > 0))
			return list.size();

		return 0;
	}

	// 查询自定义引擎总数
	public int getCustomEnginesTotal(String topLevelDomainId, String accountNo,
			String sourceLanguage, String targetLanguage, String versionStatus,
			String orderBy, String excludeAccountNo, String LSEActiveVersion)
			throws Exception {
		ArrayList<HashMap<String, Object>> list = getCustomEngines(
				topLevelDomainId, accountNo, sourceLanguage, targetLanguage,
				versionStatus, orderBy, excludeAccountNo, null, null,
				LSEActiveVersion);

		if ((list != null) && (list.size() > 0))
			return list.size();

		return 0;
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage) throws Exception {
		// The shorter overloads pass empty strings for versionStatus, orderBy and
		// excludeAccountNo, and null for paging unless startIndex and limit are given.
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", null, null, "3");
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", null, null, LSEActiveVersion);
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String startIndex, String limit)
			throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", startIndex, limit, "3");
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String startIndex, String limit,
			String LSEActiveVersion) throws Exception {
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, "", "", "", startIndex, limit, LSEActiveVersion);
	}

	// 查询自定义引擎
	public ArrayList<HashMap<String, Object>> getCustomEngines(
			String topLevelDomainId, String accountNo, String sourceLanguage,
			String targetLanguage, String versionStatus, String orderBy,
			String excludeAccountNo, String startIndex, String limit)
			throws Exception {
		// Same as the full overload, with the version fixed at "3".
		return getCustomEngines(topLevelDomainId, accountNo, sourceLanguage,
				targetLanguage, versionStatus, orderBy, excludeAccountNo,
				startIndex, limit, "3");
	}
}
