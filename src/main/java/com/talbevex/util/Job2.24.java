package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Lookups against the domain and dedicated-server tables. Each method opens its own connection
 * from db.connectionString and gives it up before returning, so no connection is shared between
 * calls.
 */
public class Job2 {
	/**
	 * Must be set before getDedicateServer or getVirtualDedicateServer runs, since both read the
	 * resource-manager server name through it.
	 */
	private Registry oReg = null;
	/**
	 * Must be set before any method runs, since every method reads its connection settings from it
	 * and routes errors through it.
	 */
	private DB db = null;

	/**
	 * Returns the first matching domain row as a map keyed by lowercased column label, or null
	 * when no row matches. The query has no ORDER BY, so with several matches the database decides
	 * which row comes first.
	 */
	public HashMap<String, Object> getDomainVersion(String domainCode, String languagePairCode,
			String sourceLanguageVariant, String targetLanguageVariant) throws Exception {
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		HashMap<String, Object> oDomainVersion = null;

		String sCommandText = "";
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " SELECT domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant, versionno, capitalizecode ";
			sCommandText = sCommandText + " FROM domain ";
			sCommandText = sCommandText + " Where domaincode=? AND languagepaircode=?";
			// An empty variant matches rows where the column is null or the empty string, and adds
			// no placeholder.
			if (!IsEmpty(sourceLanguageVariant))
				sCommandText = sCommandText + " and sourcelanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (sourcelanguagevariant is null or sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetLanguageVariant))
				sCommandText = sCommandText + " and targetlanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (targetlanguagevariant is null or targetlanguagevariant = '') ";
			}
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Placeholders are bound in the same order the clauses were appended. A clause added
			// above needs its bind added here at the same position.
			rsStatement.setInt(p++, db.getIntegerDB(domainCode));
			rsStatement.setInt(p++, db.getIntegerDB(languagePairCode));
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			if ((al != null) && (al.size() > 0)) {
				oDomainVersion = al.get(0);
			}
			// Handles are closed and set to null here so that the finally call only acts on what
			// an exception left open.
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
			return oDomainVersion;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Returns every matching row as a map keyed by lowercased column label. The list may be empty
	 * but is never null.
	 */
	public ArrayList<HashMap<String, Object>> getCapitalizeVersion(String capitalizeCode,
			String sourceLanguageVariant, String targetLanguageVariant, String versionNo, String engineStatus)
			throws Exception {
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);

			sCommandText = " SELECT distinct d.domaincode, d.sourcelanguagevariant, d.targetlanguagevariant,";
			sCommandText = sCommandText + " d.versionno defaultversion, sdv.versionno, sdv.subdomainversionstatuscode ";
			sCommandText = sCommandText + " FROM domain d ";
			// engineStatus is put into the SQL text, so only a plain list of status codes is accepted
			if (!IsEmpty(engineStatus) && engineStatus.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*"))
				sCommandText = sCommandText
						+ " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode in ("
						+ engineStatus + ",7) ";
			else {
				// Without a usable status list, only status 7 is joined. With one, status 7 is
				// still appended, e.g. "3, 5" gives "in (3, 5,7)".
				sCommandText = sCommandText
						+ " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode=7 ";
			}
			sCommandText = sCommandText
					+ " Where d.disabled=0 and d.enginetype=1 and d.tempflag=0 ";
			sCommandText = sCommandText + " and d.domaincode=? ";
			if (!IsEmpty(versionNo)) {
				sCommandText = sCommandText + " and sdv.versionno=? ";
			}
			if (!IsEmpty(sourceLanguageVariant))
				sCommandText = sCommandText + " and d.sourcelanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetLanguageVariant))
				sCommandText = sCommandText + " and d.targetlanguagevariant = ?";
			else {
				sCommandText = sCommandText
						+ " and (d.targetlanguagevariant is null or d.targetlanguagevariant = '') ";
			}
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Binds follow clause order: domain code, then the optional version, then the variants
			// that are not empty.
			rsStatement.setInt(p++, db.getIntegerDB(capitalizeCode));
			// versionNo is bound as a string, unlike the integer domain code.
			if (!IsEmpty(versionNo))
				rsStatement.setString(p++, versionNo);
			if (!IsEmpty(sourceLanguageVariant)) {
				rsStatement.setString(p++, sourceLanguageVariant);
			}
			if (!IsEmpty(targetLanguageVariant)) {
				rsStatement.setString(p++, targetLanguageVariant);
			}
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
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
			return al;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Returns a JSON object with one entry per distinct server IP, each holding the IP and its
	 * comma-joined ports, or "" when nothing matches.
	 */
	public String getDedicateServer(String domainCode, String enginetype) throws Exception {
		String jsonOutput = "";
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		StringBuilder sql = new StringBuilder();
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// The registry value selects the machine whose servers are dedicated to this domain.
			String rmServerName = this.oReg.getLookupDataRegistry("ResourceManager", "RMServerName");

			sql.append(" SELECT a.domaincode,t.serverip,t.translationport,t.managementport ");
			sql.append(" FROM accountdomaindedicated ad ");
			sql.append(" inner join accountdomain a on ad.accountdomainid=a.id ");
			sql.append(" inner join translateserver t on t.id=ad.translateserverid ");
			sql.append(" where t.allocatedmachine=? ");
			sql.append(" and t.servertype=1 ");
			sql.append(" and t.disabled=0 ");
			sql.append(" and t.enginetype=? ");
			sql.append(" and a.domaincode=? ");

			rsStatement = oConn.prepareStatement(sql.toString());
			int p = 1;
			rsStatement.setString(p++, rmServerName);
			rsStatement.setString(p++, enginetype);
			rsStatement.setString(p++, domainCode);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			Hashtable hTPort = new Hashtable();
			Hashtable hMPort = new Hashtable();
			for (HashMap<String, Object> hashMap : al) {
				// Null columns become "", so rows without an IP are grouped under the key "".
				String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
				String translationport = hashMap.get("translationport") == null ? ""
						: hashMap.get("translationport").toString();
				String managementport = hashMap.get("managementport") == null ? ""
						: hashMap.get("managementport").toString();
				// Rows sharing a server IP are merged by joining their ports with commas in row
				// order. For example, two rows for one IP with translation ports 5001 and 5011
				// give "5001,5011".
				if (!hTPort.containsKey(serverip)) {
					hTPort.put(serverip, translationport);
				} else {
					String _translationport = hTPort.get(serverip).toString();
					_translationport = _translationport + "," + translationport;
					hTPort.put(serverip, _translationport);
				}
				if (!hMPort.containsKey(serverip)) {
					hMPort.put(serverip, managementport);
				} else {
					String _managementport = hMPort.get(serverip).toString();
					_managementport = _managementport + "," + managementport;
					hMPort.put(serverip, _managementport);
				}
			}

			HashMap<String, Object> mapOutput = new HashMap();
			Set<String> keys = hMPort.keySet();
			Integer index = Integer.valueOf(0);
			// Keys are numbered serverip1, serverip2 and so on in Hashtable iteration order, which
			// need not follow the query order.
			for (String key : keys) {
				index = Integer.valueOf(index.intValue() + 1);
				String serverip = key;
				String managementport = hMPort.get(serverip).toString();
				String translationport = hTPort.get(serverip).toString();
				HashMap<String, Object> mapDetail = new HashMap();
				mapDetail.put("translationport", translationport);
				mapDetail.put("managementport", managementport);
				mapDetail.put("serverip", serverip);
				mapOutput.put("serverip" + index.toString(), mapDetail);
			}
			JSONObject jsonObject = new JSONObject(mapOutput);
			jsonOutput = jsonObject.toString();
			// An empty result is reported as "" rather than "{}".
			if (jsonOutput.equals("{}")) {
				jsonOutput = "";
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
			return jsonOutput;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}

	/**
	 * Same output shape as getDedicateServer, but it looks up servertype 2 on a machine name
	 * suffixed by engine type. When no row matches, it falls back to one generated server.
	 */
	public String getVirtualDedicateServer(String domainCode, String enginetype) throws Exception {
		String jsonOutput = "";
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		StringBuilder sql = new StringBuilder();
		ArrayList<HashMap<String, Object>> al = new ArrayList();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String rmServerName = this.oReg.getLookupDataRegistry("ResourceManager", "RMServerName");
			// enginetype must not be null. "0" appends ".realtime" and "1" appends
			// ".realtime.cap"; any other value leaves the name unchanged.
			if (enginetype.equals("0"))
				rmServerName = rmServerName + ".realtime";
			else if (enginetype.equals("1")) {
				rmServerName = rmServerName + ".realtime.cap";
			}
			sql.append(" SELECT a.domaincode,t.serverip,t.translationport,t.managementport ");
			sql.append(" FROM accountdomaindedicated ad ");
			sql.append(" inner join accountdomain a on ad.accountdomainid=a.id ");
			sql.append(" inner join translateserver t on t.id=ad.translateserverid ");
			sql.append(" where t.allocatedmachine=? ");
			sql.append(" and t.servertype=2 ");
			sql.append(" and t.enginetype=? ");
			sql.append(" and a.domaincode=? ");

			rsStatement = oConn.prepareStatement(sql.toString());
			int p = 1;
			rsStatement.setString(p++, rmServerName);
			rsStatement.setString(p++, enginetype);
			rsStatement.setString(p++, domainCode);
			oResultSet = rsStatement.executeQuery();

			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();

			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap();
				for (int i = 1; i <= columns; i++) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				al.add(oRow);
			}

			// No virtual server assigned: fall back to a generated server name with default ports
			if (al.size() == 0) {
				UUID myuuid = UUID.randomUUID();
				Long highbits = Long.valueOf(myuuid.getMostSignificantBits());
				// Negative high bits are flipped to their positive counterpart before the name is
				// built.
				if (highbits.longValue() < 0L) {
					highbits = Long.valueOf(highbits.longValue() * -1L);
				}
				String nextid = highbits.toString();
				String servername = "server" + nextid;
				String translationport = "5001";
				String managementport = "5002";

				// The generated row has no domaincode; only serverip and the two ports are read
				// below.
				HashMap<String, Object> oRow = new HashMap();
				oRow.put("serverip", servername);
				oRow.put("translationport", translationport);
				oRow.put("managementport", managementport);
				al.add(oRow);
			}

			Hashtable hTPort = new Hashtable();
			Hashtable hMPort = new Hashtable();
			for (HashMap<String, Object> hashMap : al) {
				String serverip = hashMap.get("serverip") == null ? "" : hashMap.get("serverip").toString();
				String translationport = hashMap.get("translationport") == null ? ""
						: hashMap.get("translationport").toString();
				String managementport = hashMap.get("managementport") == null ? ""
						: hashMap.get("managementport").toString();
				if (!hTPort.containsKey(serverip)) {
					hTPort.put(serverip, translationport);
				} else {
					String _translationport = hTPort.get(serverip).toString();
					_translationport = _translationport + "," + translationport;
					hTPort.put(serverip, _translationport);
				}
				if (!hMPort.containsKey(serverip)) {
					hMPort.put(serverip, managementport);
				} else {
					String _managementport = hMPort.get(serverip).toString();
					_managementport = _managementport + "," + managementport;
					hMPort.put(serverip, _managementport);
				}
			}

			HashMap<String, Object> mapOutput = new HashMap();
			Set<String> keys = hMPort.keySet();
			Integer index = Integer.valueOf(0);
			for (String key : keys) {
				index = Integer.valueOf(index.intValue() + 1);
				String serverip = key;
				String managementport = hMPort.get(serverip).toString();
				String translationport = hTPort.get(serverip).toString();
				HashMap<String, Object> mapDetail = new HashMap();
				mapDetail.put("translationport", translationport);
				mapDetail.put("managementport", managementport);
				mapDetail.put("serverip", serverip);
				mapOutput.put("serverip" + index.toString(), mapDetail);
			}
			JSONObject jsonObject = new JSONObject(mapOutput);
			jsonOutput = jsonObject.toString();
			if (jsonOutput.equals("{}")) {
				jsonOutput = "";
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
			return jsonOutput;
		} catch (Exception e) {
			throw db.writeError(e);
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
	}
}
