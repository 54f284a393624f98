package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each method opens its own connection from db.connectionString, runs one statement and closes it
 * before returning. No connection is kept between calls.
 */
public class Project4 {
	
	private DB db = null;
	
	public void insertSubDomainTags(String domainCode, String tag) throws Exception {

		// Driver loading sits outside the try, so a failure here reaches the caller directly
		// rather than through db.writeError.
		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql = "insert into subdomaintags (domaincode, tag)  values (?, ?)";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// A null or non-numeric domainCode makes parseInt throw inside the try, so it surfaces
			// through db.writeError and nothing is inserted.
			rsStatement.setInt(1, java.lang.Integer.parseInt(domainCode));
			rsStatement.setString(2, tag);
			
			rsStatement.executeUpdate();

		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}

	/**
	 * Removes every tag row for the domain code. A code with no tags deletes nothing and raises no
	 * error.
	 */
	public void deleteSubDomainTags(String domainCode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		PreparedStatement rsStatement = null;

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += "delete from subdomaintags ";
			sql += "where domaincode=?";
			
			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			rsStatement.setInt(1, java.lang.Integer.parseInt(domainCode));

			rsStatement.executeUpdate();
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}

	/**
	 * Gathers defaults from three levels: the account with this language pair, the account with no
	 * language pair, and account '-1' with no language pair. UNION drops identical rows, and with
	 * no ORDER BY the levels come back in no set order. Callers must read accountno and
	 * languagepaircode to tell them apart.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainVersionDefaults(String subDomainVersionTypeCode, String accountNo, String lpCode) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "";
			sql += "select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno=? and languagepaircode=? ";
			sql += " union ";
			sql += " select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno=? and (languagepaircode is null || isempty(languagepaircode)) ";
			sql += " union ";
			sql += " select * from subdomainversiondefaults ";
			sql += " where subdomainversiontypecode=? and accountno='-1' and (languagepaircode is null || isempty(languagepaircode)) ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// There are six placeholders: type, account and pair, then type and account, then type
			// alone, because the last branch fixes the account as '-1'. A new condition needs its
			// bind at the matching position.
			int p=1;
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(lpCode));
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rsStatement.setString(p++, db.getValue2(accountNo));
			rsStatement.setString(p++, db.getValue2(subDomainVersionTypeCode));
			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				// Keys are column labels, so SQL aliases become the map keys. If two columns share
				// a label, the later one overwrites the earlier.
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
			
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Lists an account's top-level domains with their domains and each domain's highest version
	 * whose status is not 8. With bActive, the domain's updateddate must fall within the dates,
	 * inclusive. Otherwise it must lie at or beyond either bound. An empty date leaves that side
	 * open.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getCustomEnginesActive(String accountNo, String startDate, String endDate, boolean bActive) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
			sql += ", td.accountno ";
			sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
			sql += ", d.sourcelanguagevariant ";
			sql += ", d.targetlanguagevariant ";
			sql += ", sd.id trainingversionid ";
			sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			sql += ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
			sql += "FROM topleveldomain td ";
			sql += "left outer join domain d on d.topleveldomainid=td.id ";
			sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion sd where sd.domaincode=d.domaincode and sd.subdomainversionstatuscode<>8) ";
			sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "where 1=1 ";
			// Comparing a NULL with 8 is never true, so a top-level domain with no domain or no
			// version is dropped here even though the joins are outer.
			sql += " and sd.subdomainversionstatuscode<>8 ";
			sql += " and td.accountno=?";
			if (bActive) {
				if (!this.IsEmpty(startDate))
					sql += " and d.updateddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and d.updateddate <= ?";
			}
			else {
				// inactive: last updated before the start date or after the end date
				String dd = "";
				// The OR group is wrapped in parentheses so it stays one term of the AND chain.
				// With both dates the tail reads " and  (d.updateddate <= ? or  d.updateddate >=
				// ?)". With only an end date it reads " and  ( d.updateddate >= ?)". With neither
				// date, no date condition is added.
				if (!this.IsEmpty(startDate)) {
					dd += " (d.updateddate <= ?";
				}
				if (!this.IsEmpty(endDate)) {
					if (dd.length() > 0)
						dd += " or ";
					else
						dd += " (";
					dd += " d.updateddate >= ?";
				}
				if (dd.length() > 0)
					dd += ")";
				if (dd.length() > 0)
					sql += " and " + dd;
			}
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			// Binds must follow the order the clauses were appended: account, then start, then
			// end. Both branches append start before end, so they bind the same way.
			if (bActive) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}
			else {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Returns the count as text, or an empty string if the query yields no value. bGetAll ignores
	 * both dates, and an empty date leaves that side of the range open.
	 */
	public java.lang.String getTopLevelDomainsCreatedCount(String accountNo, String startDate, String endDate, boolean bGetAll) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String resultValue = "";

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT count(id) FROM topleveldomain where accountno=?";
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					sql += " and createddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and createddate <= ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

		}
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return resultValue;
	}
	
	/**
	 * Counts the account's domains by their own updateddate. The result is text, or an empty
	 * string if the query yields no value. bGetAll ignores both dates.
	 */
	public java.lang.String getSubDomainsCreatedCount(String accountNo, String startDate, String endDate, boolean bGetAll) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		String resultValue = "";

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT count(d.domaincode) FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "where td.accountno=?";
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					sql += " and d.updateddate >= ?";
				if (!this.IsEmpty(endDate))
					sql += " and d.updateddate <= ?";
			}

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!bGetAll) {
				if (!this.IsEmpty(startDate))
					rsStatement.setString(p++, startDate);
				if (!this.IsEmpty(endDate))
					rsStatement.setString(p++, endDate);
			}

			rst = rsStatement.executeQuery();
			if (rst.next()) {
				Object oResultValue = rst.getObject(1);
				if (oResultValue != null)
					resultValue = String.valueOf(oResultValue);
			}

		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

		return resultValue;
	}
	
	/**
	 * Lists the account's domains whose updateddate falls within the dates, inclusive. Either
	 * empty date leaves that bound open.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainsChanged(String accountNo, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT d.domaincode, d.topleveldomainid, td.topleveldomainname, td.sourcelanguage, td.targetlanguage ";
			sql += "FROM domain d ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "where td.accountno=?";
			if (!this.IsEmpty(startDate))
				sql += " and d.updateddate >= ?";
			if (!this.IsEmpty(endDate))
				sql += " and d.updateddate <= ?";
			sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p=1;
			rsStatement.setString(p++, db.getValue2(accountNo));
			if (!this.IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!this.IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	/**
	 * Returns only notes with includereport=1 on one domain. The dates filter on the domain's
	 * updateddate, not on the note's own fields.
	 */
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainNotesChanged(String domainCode, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "select n.*, au1.username usercreate, au2.username userupdate ";
			// No comma follows topleveldomainname, so "linkname" on the next line becomes its
			// alias. The row key is linkname, not topleveldomainname, and td.id appears under the
			// key topleveldomaincode.
			sql += ", l.domaincode, l.domainname, td.id topleveldomaincode, td.topleveldomainname ";
			sql += " linkname from note n ";
			sql += "inner join domain l on l.domaincode=n.linkid ";
			sql += "inner join topleveldomain td on td.id=l.topleveldomainid ";
			sql += "left outer join accountuser au1 on au1.id=n.createdby ";
			sql += "left outer join accountuser au2 on au2.id=n.updatedby ";
			sql += " where n.includereport=1 and l.domaincode=?";
			if (!this.IsEmpty(startDate))
				sql += " and l.updateddate >= ?";
			if (!this.IsEmpty(endDate))
				sql += " and l.updateddate <= ?";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			int p = 1;
			rsStatement.setString(p++, db.getValue2(domainCode));
			if (!this.IsEmpty(startDate))
				rsStatement.setString(p++, startDate);
			if (!this.IsEmpty(endDate))
				rsStatement.setString(p++, endDate);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
	public java.util.ArrayList<java.util.HashMap<java.lang.String,java.lang.Object>> getSubDomainVersionsChanged(String accountNo, String domainCode, String startDate, String endDate) throws Exception {

		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<java.lang.String,java.lang.Object>> alData = new ArrayList<HashMap<java.lang.String,java.lang.Object>>();

		try {

			con = java.sql.DriverManager.getConnection(db.connectionString);
			String sql = "SELECT sd.*, sdt.subdomainversiontypename, sds.subdomainversionstatusname ";
			sql += "FROM subdomainversion sd ";
			sql += "inner join domain d on d.domaincode=sd.domaincode ";
			sql += "inner join topleveldomain td on td.id=d.topleveldomainid ";
			sql += "inner join subdomainversiontype sdt on sdt.subdomainversiontypecode=sd.subdomainversiontypecode ";
			sql += "inner join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			sql += "where 1=1 ";
			sql += " and td.accountno=?";
			sql += " and sd.domaincode=?";
			sql += " order by sd.domaincode, sd.versionno ";

			sql = db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);
			// Both codes are parsed as integers. A null or non-numeric value fails inside the try
			// and surfaces through db.writeError. Rows come ordered by version number.
			rsStatement.setInt(1, java.lang.Integer.parseInt(accountNo));
			rsStatement.setInt(2, java.lang.Integer.parseInt(domainCode));

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<java.lang.String,java.lang.Object> oRow = new HashMap<java.lang.String,java.lang.Object>();
				for (int i = 1; i <= columns; i++)
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
				alData.add(oRow);
			}

			return alData;
		} 
		catch(Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (rst != null)
				rst.close();
			if (rsStatement != null)
				rsStatement.close();
			if (con != null)
				con.close();
		}

	}
	
}
