package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Config2 {

	private Connection oConn = null;
	private DB db = null;

	/*
	 * Builds and runs a filtered, optionally sorted and paged query over account domains,
	 * then returns each row as a map keyed by lower-case column label.
	 */
	public ArrayList<HashMap<String, Object>> getAccountDomains(String id, String accountno, String languagepaircode,
			String domaincode, String enginecategory, String overrideminserver, String overridemaxserver,
			String defaultpriority, String changeprioritypermission, String realtimeaccesspermission,
			String maxjobrunning, String billable, String retranslateavailable, String startdate, String enddate,
			String disabled, String startRowIndex, String endRowIndex, String orderBy, String orderOption)
			throws Exception {

		ResultSet oResultSet = null;
		String sCommandText = "";
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		oConn = DriverManager.getConnection(db.connectionString);
		DriverManager.setLoginTimeout(db.connectionTimeout);

		try {

			// prepare command text

			sCommandText = sCommandText + " SELECT ad.*,a.shortname accountname,ad.languagepaircode,lp.sourcelanguagecode,l1.language sourcelanguagename,";
			sCommandText = sCommandText + " lp.targetlanguagecode,l2.language targetlanguagename,d.domainname,d.domainname2,d.enginecategory,d.enginetype,";
			sCommandText = sCommandText + " tld.topleveldomainname,";
			// dedicated is true when at least one accountdomaindedicated row exists for the
			// account domain.
			sCommandText = sCommandText + " case when count(adde.id) > 0 then true else false end dedicated,";

			sCommandText = sCommandText + " (";
			// This gives a comma-joined list of IPs of dedicated servers whose type is 1 or 2. It
			// is null when there are none.
			sCommandText = sCommandText + " select group_concat(serverip) from translateserver ts";
			sCommandText = sCommandText + " inner join accountdomaindedicated adde on ts.id = adde.translateserverid and ts.servertype in (1,2)";
			sCommandText = sCommandText + " where adde.accountdomainid = ad.id";
			sCommandText = sCommandText + " ) serverip";

			sCommandText = sCommandText + " FROM accountdomain ad";
			sCommandText = sCommandText + " inner join account a on ad.accountno = a.accountno";
			sCommandText = sCommandText + " inner join languagepair lp on lp.languagepaircode = ad.languagepaircode";
			sCommandText = sCommandText + " inner join language l1 on lp.sourcelanguagecode = l1.languagecode";
			sCommandText = sCommandText + " inner join language l2 on lp.targetlanguagecode = l2.languagecode";

			// A domain is matched on both its code and the language pair of the account domain.
			sCommandText = sCommandText + " inner join domain d on d.domaincode = ad.domaincode and ad.languagepaircode = d.languagepaircode";
			sCommandText = sCommandText + " left outer join accountdomaindedicated adde on ad.id = adde.accountdomainid";
			sCommandText = sCommandText + " left outer join topleveldomain tld on d.topleveldomainid = tld.id";

			// The always-true condition lets every optional filter begin with AND.
			sCommandText = sCommandText + " where 1=1 ";
			if (IsEmpty(id) == false) {
				sCommandText = sCommandText + " AND ad.id=?";
			}

			if (IsEmpty(accountno) == false) {
				sCommandText = sCommandText + " AND ad.accountno =?";
			}

			if (IsEmpty(languagepaircode) == false) {
				sCommandText = sCommandText + " AND ad.languagepaircode =? ";
			}

			if (IsEmpty(domaincode) == false) {
				sCommandText = sCommandText + " AND ad.domaincode =? ";
			}

			if (IsEmpty(enginecategory) == false) {
				sCommandText = sCommandText + " AND d.enginecategory = ?";
			}

			if (IsEmpty(overrideminserver) == false) {
				sCommandText = sCommandText + " AND ad.overrideminserver =? ";
			}

			if (IsEmpty(overridemaxserver) == false) {
				sCommandText = sCommandText + " AND ad.overridemaxserver =? ";
			}

			if (IsEmpty(defaultpriority) == false) {
				sCommandText = sCommandText + " AND ad.defaultpriority =? ";
			}

			if (IsEmpty(changeprioritypermission) == false) {
				sCommandText = sCommandText + " AND ad.changeprioritypermission =?";
			}

			if (IsEmpty(realtimeaccesspermission) == false) {
				sCommandText = sCommandText + " AND ad.realtimeaccesspermission =?";
			}

			if (IsEmpty(maxjobrunning) == false) {
				sCommandText = sCommandText + " AND ad.maxjobrunning =? ";
			}

			if (IsEmpty(billable) == false) {
				sCommandText = sCommandText + " AND ad.billable =?";
			}

			if (IsEmpty(retranslateavailable) == false) {
				sCommandText = sCommandText + " AND ad.retranslateavailable =?";
			}

			if (IsEmpty(startdate) == false) {
				sCommandText = sCommandText + " AND ad.startdate =?";
			}

			if (IsEmpty(enddate) == false) {
				sCommandText = sCommandText + " AND ad.enddate =?";
			}

			if (IsEmpty(disabled) == false) {
				sCommandText = sCommandText + " AND ad.disabled =?";
			}

			// The left join to accountdomaindedicated yields one row per dedicated entry. Grouping
			// collapses these back to one row per account domain, which the count in the dedicated
			// column relies on.
			sCommandText = sCommandText + " group by ad.id,ad.accountno,a.shortname,ad.languagepaircode,lp.sourcelanguagecode,l1.language ,";
			sCommandText = sCommandText + " lp.targetlanguagecode,l2.language,ad.domaincode,d.domainname,d.domainname2,d.enginecategory,overrideminserver,";
			sCommandText = sCommandText + " overridemaxserver,defaultpriority,changeprioritypermission,realtimeaccesspermission,";
			sCommandText = sCommandText + " maxjobrunning,ad.billable,ad.retranslateavailable,startdate,enddate,ad.disabled,tld.topleveldomainname ";

			if (IsEmpty(orderBy) == false) {
				sCommandText = sCommandText + " order by ?";

				if (IsEmpty(orderOption) == false) {
					sCommandText = sCommandText + " ?";
				}
			}

			// Paging needs both indexes; if either is empty, every matching row is returned. The
			// clause takes an offset and then a row count, so endRowIndex is bound as a count, not
			// an end position: "20" and "10" return rows 21 to 30.
			if (IsEmpty(startRowIndex) == false && IsEmpty(endRowIndex) == false) {
				sCommandText = sCommandText + " limit ?, ?";
			}

			// prepare data

			sCommandText = db.prepareQuery(sCommandText);

			rsStatement = oConn.prepareStatement(sCommandText);

			// assign parameter

			int p = 1;

			// Placeholders are bound in the same order their clauses were appended above, and each
			// filter is bound only under the same test that added it. p tracks the next
			// placeholder position, so adding, removing or reordering a filter means changing both
			// blocks together.
			if (IsEmpty(id) == false) {
				rsStatement.setString(p++, db.getValue2(id));
			}

			if (IsEmpty(accountno) == false) {
				rsStatement.setString(p++, db.getValue2(accountno));
			}

			if (IsEmpty(languagepaircode) == false) {
				rsStatement.setString(p++, db.getValue2(languagepaircode));
			}

			if (IsEmpty(domaincode) == false) {
				rsStatement.setString(p++, db.getValue2(domaincode));
			}

			if (IsEmpty(enginecategory) == false) {
				rsStatement.setString(p++, db.getValue2(enginecategory));
			}

			if (IsEmpty(overrideminserver) == false) {
				rsStatement.setString(p++, db.getValue2(overrideminserver));
			}

			if (IsEmpty(overridemaxserver) == false) {
				rsStatement.setString(p++, db.getValue2(overridemaxserver));
			}

			if (IsEmpty(defaultpriority) == false) {
				rsStatement.setString(p++, db.getValue2(defaultpriority));
			}

			if (IsEmpty(changeprioritypermission) == false) {
				// Only "1" or "true", in any case, bind true. Any other non-empty value, such as
				// "yes", binds false.
				Boolean bChangeprioritypermission = false;
				if (changeprioritypermission.equals("1") || changeprioritypermission.toLowerCase().equals("true")) {
					bChangeprioritypermission = true;
				}
				rsStatement.setBoolean(p++, bChangeprioritypermission);
			}

			if (IsEmpty(realtimeaccesspermission) == false) {
				Boolean bRealtimeaccesspermission = false;
				if (realtimeaccesspermission.equals("1") || realtimeaccesspermission.toLowerCase().equals("true")) {
					bRealtimeaccesspermission = true;
				}
				rsStatement.setBoolean(p++, bRealtimeaccesspermission);
			}

			if (IsEmpty(maxjobrunning) == false) {
				rsStatement.setString(p++, db.getValue2(maxjobrunning));
			}

			if (IsEmpty(billable) == false) {
				Boolean bBillable = false;
				if (billable.equals("1") || billable.toLowerCase().equals("true")) {
					bBillable = true;
				}
				rsStatement.setBoolean(p++, bBillable);
			}

			if (IsEmpty(retranslateavailable) == false) {
				Boolean bRetranslateavailable = false;
				if (retranslateavailable.equals("1") || retranslateavailable.toLowerCase().equals("true")) {
					bRetranslateavailable = true;
				}
				rsStatement.setBoolean(p++, bRetranslateavailable);
			}

			if (IsEmpty(startdate) == false) {
				rsStatement.setString(p++, db.getValue2(startdate));
			}

			if (IsEmpty(enddate) == false) {
				rsStatement.setString(p++, db.getValue2(enddate));
			}

			if (db.isBoolean(disabled)) {
				rsStatement.setBoolean(p++, db.getBoolean(disabled));
			}

			if (IsEmpty(orderBy) == false) {
				rsStatement.setString(p++, orderBy);

				if (IsEmpty(orderOption) == false) {
					rsStatement.setString(p++, orderOption);
				}
			}

			if (IsEmpty(startRowIndex) == false && IsEmpty(endRowIndex) == false) {
				// A non-numeric index throws here and is passed through the catch block below.
				rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
				rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
			}

			// execute command

			oResultSet = rsStatement.executeQuery();

			// return result

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; i++) {
					// Keys are lower-case labels. When two columns share a label, such as
					// languagepaircode from ad.* and the explicit column, the later one overwrites
					// the earlier.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}
			return alData;

		} catch (Exception ex) {
			// Every failure is passed to db.writeError, and whatever exception it returns is
			// rethrown.
			Exception ex1 = db.writeError(ex);
			throw ex1;
		} finally {
			// The finally block runs on both success and failure, so the result set, connection
			// and statement are closed either way.
			if (oResultSet != null) {
				oResultSet.close();
			}
			if (oConn != null) {
				oConn.close();
			}
			if (rsStatement != null) {
				rsStatement.close();
			}
		}
	}

}
