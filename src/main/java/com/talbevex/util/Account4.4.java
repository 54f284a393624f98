package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * Database methods for contacts, account roles and account role members:
 * inserting, updating, deleting, and querying rows.
 */
public class Account4 {

	DB db = null;

	public String insertContact(HashMap<String, String> contact) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);

			// insert
			String sql = "";
			sql = "insert into contact (accountno, prefix, firstname, familyname, contactstatuscode, title, contactrolecode, street, city, province, postalcode, country, phone, mobile, email, skype, msn, yahoo, gtalk, description, createddate, createdby, updateddate, updatedby) " +
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,now(),?,now(),?)";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			
			stmt.setString(1, db.getHashMapValue2(contact, "accountno"));
			stmt.setString(2, db.getHashMapValue2(contact, "prefix"));
			stmt.setString(3, db.getHashMapValue2(contact, "firstname"));
			stmt.setString(4, db.getHashMapValue2(contact, "familyname"));
			stmt.setString(5, db.getHashMapValue2(contact, "contactstatuscode"));
			stmt.setString(6, db.getHashMapValue2(contact, "title"));
			stmt.setString(7, db.getHashMapValue2(contact, "contactrolecode"));
			stmt.setString(8, db.getHashMapValue2(contact, "street"));
			stmt.setString(9, db.getHashMapValue2(contact, "city"));
			stmt.setString(10, db.getHashMapValue2(contact, "province"));
			stmt.setString(11, db.getHashMapValue2(contact, "postalcode"));
			stmt.setString(12, db.getHashMapValue2(contact, "country"));
			stmt.setString(13, db.getHashMapValue2(contact, "phone"));
			stmt.setString(14, db.getHashMapValue2(contact, "mobile"));
			stmt.setString(15, db.getHashMapValue2(contact, "email"));
			stmt.setString(16, db.getHashMapValue2(contact, "skype"));
			stmt.setString(17, db.getHashMapValue2(contact, "msn"));
			stmt.setString(18, db.getHashMapValue2(contact, "yahoo"));
			stmt.setString(19, db.getHashMapValue2(contact, "gtalk"));
			stmt.setString(20, db.getHashMapValue2(contact, "description"));
			stmt.setString(21, db.getHashMapValue2(contact, "createdby"));
			stmt.setString(22, db.getHashMapValue2(contact, "createdby"));

			int ret = stmt.executeUpdate();

			if (ret <= -1)
				return "";

			ResultSet rs = stmt.getGeneratedKeys();

			if (rs.next())
				return String.valueOf(rs.getInt(1));
			else
				return "";

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public void updateContact(HashMap<String, String> contact) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = DriverManager.getConnection(db.connectionString);

			String sql = "";
			sql = "update contact set " +
			 " prefix=?,firstname=?,familyname=?,contactstatuscode=?,title=?,contactrolecode=?," +
			"street=?,city=?,province=?,postalcode=?,country=?,phone=?,mobile=?,email=?,skype=?,msn=?,yahoo=?,gtalk=?,description=?," +
			"updateddate=now(),updatedby=? " +
			"where contactno=? ";

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString());

			stmt.setString(1, db.getHashMapValue2(contact, "prefix"));
			stmt.setString(2, db.getHashMapValue2(contact, "firstname"));
			stmt.setString(3, db.getHashMapValue2(contact, "familyname"));
			stmt.setString(4, db.getHashMapValue2(contact, "contactstatuscode"));
			stmt.setString(5, db.getHashMapValue2(contact, "title"));
			stmt.setString(6, db.getHashMapValue2(contact, "contactrolecode"));						
			stmt.setString(7, db.getHashMapValue2(contact, "street"));
			stmt.setString(8, db.getHashMapValue2(contact, "city"));
			stmt.setString(9, db.getHashMapValue2(contact, "province"));
			stmt.setString(10, db.getHashMapValue2(contact, "postalcode"));
			stmt.setString(11, db.getHashMapValue2(contact, "country"));
			stmt.setString(12, db.getHashMapValue2(contact, "phone"));
			stmt.setString(13, db.getHashMapValue2(contact, "mobile"));
			stmt.setString(14, db.getHashMapValue2(contact, "email"));
			stmt.setString(15, db.getHashMapValue2(contact, "skype"));
			stmt.setString(16, db.getHashMapValue2(contact, "msn"));
			stmt.setString(17, db.getHashMapValue2(contact, "yahoo"));
			stmt.setString(18, db.getHashMapValue2(contact, "gtalk"));
			stmt.setString(19, db.getHashMapValue2(contact, "description"));
			stmt.setString(20, db.getHashMapValue2(contact, "updatedby"));

			stmt.setString(21, db.getHashMapValue2(contact, "contactno"));

			stmt.executeUpdate();
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public void deleteContact(String contactNo, String accountNo) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;

		try {
			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();
			String sql = "delete from contact where contactno=? and accountno=? ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			rsStatement.setInt(1, db.getIntegerDB(contactNo));
			rsStatement.setInt(2, db.getIntegerDB(accountNo));

			rsStatement.executeUpdate();

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

	public ArrayList<HashMap<String, Object>> getAccountRole(String accountNo, String accountRoleId, Date date) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select distinct ar.id accountroleid, ar.roletitle, ar.startdate, ar.enddate, arm.id accountrolememberid, arm.displayname, arm.email, arm.phone, arm.timezone " +
					" , ar.createddate, ar.updateddate, u1.username usercreate, u2.username userupdate " +
					"from accountrole ar " +
					" inner join accountrolemember arm on ar.accountrolememberid=arm.id " +
					" left outer join accountuser u1 on u1.id=ar.createdby " +
					" left outer join accountuser u2 on u2.id=ar.updatedby " +

					" where 1=1 ";

			if (!IsEmpty(date)) {
				sql += " and (ar.startdate is null or ar.startdate <= curdate()) "; // if null value, condition is true	
				sql += " and (ar.enddate is null or ar.enddate >= ?)";
			}

			if (!IsEmpty(accountNo))
				sql += " and ar.accountno=? ";

			if (!IsEmpty(accountRoleId))
				sql += " and ar.id=?";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			if (date != null) {
				Common _common = new Common();
				rsStatement.setString(p++, _common.convertDateToDB(date, false));
			}
			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, accountNo);
			if (!IsEmpty(accountRoleId))
				rsStatement.setString(p++, accountRoleId);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					// to get label as key, aliases to be used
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
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getAccountRoleByTitle(String accountNo, String title) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select distinct ar.id accountroleid, ar.roletitle, ar.startdate, ar.enddate, arm.id accountrolememberid, arm.displayname, arm.email, arm.phone, arm.timezone " +
					" , ar.createddate, ar.updateddate, u1.username usercreate, u2.username userupdate " +
					"from accountrole ar " +
					" inner join accountrolemember arm on ar.accountrolememberid=arm.id " +
					" left outer join accountuser u1 on u1.id=ar.createdby " +
					" left outer join accountuser u2 on u2.id=ar.updatedby " +

					" where 1=1 ";

			sql += " and (ar.startdate is null or ar.startdate <= curdate()) ";
			sql += " and (ar.enddate is null or ar.enddate >= curdate())";

			if (!IsEmpty(accountNo))
				sql += " and ar.accountno=? ";

			if (!IsEmpty(title))
				sql += " and ar.roletitle=? ";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			if (!IsEmpty(accountNo))
				rsStatement.setString(p++, accountNo);
			if (!IsEmpty(title))
				rsStatement.setString(p++, title);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();

			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					// to get label as key, aliases to be used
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
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getAccountRoleMember(String accountRoleMemberId) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select arm.*, u1.username usercreate, u2.username userupdate " +
					"from accountrolemember arm " +
					" left outer join accountuser u1 on u1.id=arm.createdby " +
					" left outer join accountuser u2 on u2.id=arm.updatedby " +

					" where 1=1";

			if (!IsEmpty(accountRoleMemberId))
				sql += " and arm.id=? ";

			sql += " order by arm.displayname asc ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;
			if (!IsEmpty(accountRoleMemberId))
				rsStatement.setString(p++, accountRoleMemberId);

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i)); // to get label as key, aliases to be used
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	public ArrayList<HashMap<String, Object>> getAccountRoleMember(String id, String displayname, String email, String phone, String timezone,
																				String startRowIndex, String endRowIndex, String orderBy, String orderOption) throws Exception {
		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		String sql = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			sql = "SELECT * FROM accountrolemember arm";
			sql += " where 1=1";

			if (!IsEmpty(id))
				sql += " and id=?";

			if (!IsEmpty(displayname))
				sql += " and displayname like ?";

			if (!IsEmpty(email))
				sql += " and email like ?";

			if (!IsEmpty(phone))
				sql += " and phone like ?";

			if (!IsEmpty(timezone))
				sql += " and timezone like ?";

			// order and limit values are put into the query text, so only plain column lists and numbers are accepted
			if (!IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_., ]+")) {
				sql += " order by " + orderBy;
				if (!IsEmpty(orderOption) && orderOption.matches("\\s*(?i)(asc|desc)\\s*"))
					sql += " " + orderOption;
			} else
				sql += " order by arm.displayname asc ";

			if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)
					&& startRowIndex.trim().matches("\\d+") && endRowIndex.trim().matches("\\d+"))
				sql += " limit " + startRowIndex + ", " + endRowIndex;

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;
			if (!IsEmpty(id))
				rsStatement.setString(p++, id);

			if (!IsEmpty(displayname))
				rsStatement.setString(p++, "%" + displayname + "%");

			if (!IsEmpty(email))
				rsStatement.setString(p++, "%" + email + "%");

			if (!IsEmpty(phone))
				rsStatement.setString(p++, "%" + phone + "%");

			if (!IsEmpty(timezone))
				rsStatement.setString(p++, "%" + timezone + "%");

			rst = rsStatement.executeQuery();
			ResultSetMetaData oMeta = rst.getMetaData();
			int columns = oMeta.getColumnCount();

			while (rst.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();

				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i), rst.getObject(i)); // to get label as key, aliases to be used
				}

				alData.add(oRow);
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return alData;
	}

	public byte[] getAccountRoleImage(String accountRoleMemberId) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		ResultSet rst = null;
		Statement stmt = null;
		Blob blob = null;
		byte[] bytes = null;

		try {

			con = DriverManager.getConnection(db.connectionString);
			stmt = con.createStatement();

			String sql = "select arm.image from accountrolemember arm  ";

			sql += " where id=? ";

			sql = db.prepareQuery(sql);

			PreparedStatement rsStatement = con.prepareStatement(sql.toString());

			int p = 1;

			if (!IsEmpty(accountRoleMemberId))
				rsStatement.setString(p++, accountRoleMemberId);

			rst = rsStatement.executeQuery();

			if (rst.next()) {
				blob = rst.getBlob(1);
				// a member without an image has a null blob
				if (blob != null)
					bytes = blob.getBytes(1, (int) blob.length());

			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (rst != null)
				rst.close();
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
		return bytes;
	}

	public String insertAccountRoleMember(HashMap<String, String> accountRoleMember) throws Exception {

		Class.forName(db.driver).newInstance();

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = DriverManager.getConnection(db.connectionString);

			// insert
			String sql = "";
			sql = "insert into accountrolemember (displayname, image, email, phone, timezone, createddate, createdby, updateddate, updatedby) " +
					" values (?,?,?,?,?,now(),?,now(),?)";

			String imageUrl = getHashMapValue(accountRoleMember, "imageurl");

			// strip surrounding single quotes from the image path
			if (imageUrl.startsWith("'"))
				imageUrl = imageUrl.substring(1, imageUrl.length());

			if (imageUrl.endsWith("'"))
				imageUrl = imageUrl.substring(0, imageUrl.length() - 1);

			File image = new File(imageUrl);
			InputStream is = new FileInputStream(image);

			sql = db.prepareQuery(sql);

			stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, db.getHashMapValue2(accountRoleMember, "displayname"));
			stmt.setBinaryStream(2, is, (int) image.length());
			stmt.setString(3, db.getHashMapValue2(accountRoleMember, "email"));
			stmt.setString(4, db.getHashMapValue2(accountRoleMember, "phone"));
			stmt.setString(5, db.getHashMapValue2(accountRoleMember, "timezone"));
			stmt.setString(6, db.getHashMapValue2(accountRoleMember, "createdby"));
			stmt.setString(7, db.getHashMapValue2(accountRoleMember, "createdby"));

			int ret = stmt.executeUpdate();

			if (ret <= -1)
				return "";

			ResultSet rs = stmt.getGeneratedKeys();

			if (rs.next())
				return String.valueOf(rs.getInt(1));
			else
				return "";

		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
		}
	}

}
