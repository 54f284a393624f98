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
 * Reads and updates domain and translate server rows. Each database method opens its own
 * connection from the db settings and closes it in a finally block.
 */
public class Config2 {
	private Connection oConn = null;
	
	private DB db = null;
	
	/**
	 * Update domain.
	 * 
	 * @param domaincode
	 * @param languagepaircodenew
	 * @param aliasdomaincode
	 * @param domainname
	 * @param domaindesc
	 * @param versionno
	 * @param enginecategory
	 * @param enginetype
	 * @param capitalizecode
	 * @param minimummemory
	 * @param minserver
	 * @param maxserver
	 * @param serversegmentsize
	 * @param truecase
	 * @param reorder
	 * @param decompound
	 * @param eossegment
	 * @param sourcetokenizeversion
	 * @param targettokenizeversion
	 * @param engineclassification
	 * @param locationsite
	 * @param enginenote
	 * @param disabled
	 * @param propertybag
	 * @param confidencescore
	 * @param updatedby
	 * @param languagepaircode
	 * @param domainname2
	 * @throws Exception
	 */
	public void updateDomain(String domaincode, String languagepaircodenew, String aliasdomaincode, String domainname, String domaindesc, 
			String versionno, String enginecategory, String enginetype, String capitalizecode, String minimummemory, String minserver, 
			String maxserver, String serversegmentsize, String truecase, String reorder, String decompound, String eossegment, 
			String sourcetokenizeversion, String targettokenizeversion, String engineclassification, String locationsite, String enginenote, 
			String disabled, String propertybag, String confidencescore, String updatedby, String languagepaircode, String domainname2, 
			String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew)
		throws Exception {

		// Loads the JDBC driver class named in db.driver before DriverManager is asked for a
		// connection.
		Class.forName(this.db.driver).newInstance();

		Connection con = null;
		Statement stmt = null;
		boolean bPass = false;
		PreparedStatement rsStatement = null;

		try {
			con = DriverManager.getConnection(this.db.connectionString);
			stmt = con.createStatement();
			String sExist = "";
			
			// Engine type "1" skips the duplicate check and forces both pair codes to "0", so the
			// row is matched and stored under pair "0". A type other than "0" or "1" leaves sExist
			// empty, which also takes the full update path.
			if (enginetype.equals("1")) {
				sExist = "false";
				languagepaircode = "0";
				languagepaircodenew = "0";
			} else if (enginetype.equals("0")) {
				sExist = this.checkDomainExist(domaincode, languagepaircode, languagepaircodenew, sourcelanguagevariant, targetlanguagevariant, sourcelanguagevariantnew, targetlanguagevariantnew, "edit", enginetype);
			}
			
			if (sExist.equals("exist")) {
				bPass = true;
				throw new Exception("Domanin already exists.");
			}
			
			String sql = "";

			// "true" means the row keeps its language pair and both variants, so only the other
			// columns are set. Any other result also rewrites languagepaircode and both variants
			// with the new values.
			if (sExist.equals("true")) {
				sql = "update domain set ";				
			} else {
				sql = "update domain set languagepaircode=?,";				
				if (!this.IsEmpty(sourcelanguagevariantnew)) {
					sql += " sourcelanguagevariant=?,";
				} else {
					// An empty new variant is written as the literal '' with no placeholder, so no
					// value is bound for it below.
					sql += " sourcelanguagevariant='',";
				}
				if (!this.IsEmpty(targetlanguagevariantnew)) {
					sql += " targetlanguagevariant=?,";
				} else {
					sql += " targetlanguagevariant='',";
				}
			}
			
			sql += "domainname=?,domaindesc=? ";
			
			// An empty alias or version number sets the column to NULL and adds no placeholder.
			if (!this.IsEmpty(aliasdomaincode)) {
				sql += ",aliasdomaincode=? ";
			} else {
				sql += ",aliasdomaincode=null";
			}
			if (!this.IsEmpty(versionno)) {
				sql += ",versionno=? ";
			} else {
				sql += ",versionno=null";
			}
			
			sql += ",enginecategory=?,enginetype=?,capitalizecode=?,minmemory=?,minserver=?,maxserver=?,serversegmentsize=?,truecase=?,reorder=?,decompound=?,eossegmentcount=?,sourcetokenizeversion=?,targettokenizeversion=?,engineclassification=?,locationsite=?,enginenote=?,disabled=?,classandpropertybag=?,confidencescore=?,updateddate=now(),updatedby=?,domainname2=? ";

			sql += " where domaincode=? ";
			sql += " and languagepaircode=? ";

			// The WHERE clause matches the old pair and old variants. An empty old variant matches
			// both NULL and '' in the table.
			if (!this.IsEmpty(sourcelanguagevariant)) {
				sql += " and sourcelanguagevariant=? ";
			} else {
				sql += " and (sourcelanguagevariant is null or sourcelanguagevariant='') ";
			}
			if (!this.IsEmpty(targetlanguagevariant)) {
				sql += " and targetlanguagevariant=? ";
			} else {
				sql += " and (targetlanguagevariant is null or targetlanguagevariant='') ";
			}

			sql = this.db.prepareQuery(sql);
			rsStatement = con.prepareStatement(sql);

			// Binding follows the SQL text built above, clause by clause. Every optional
			// placeholder is bound under the same IsEmpty test that added it, so changing one side
			// without the other shifts every later index.
			int p = 1;
			if (!sExist.equals("true")) {
				rsStatement.setString(p++, this.db.getValue2(languagepaircodenew));
				if (!this.IsEmpty(sourcelanguagevariantnew)) {
					rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariantnew));
				} 
				if (!this.IsEmpty(targetlanguagevariantnew)) {
					rsStatement.setString(p++, this.db.getValue2(targetlanguagevariantnew));
				} 
			}
			rsStatement.setString(p++, this.db.getValue2(domainname));
			rsStatement.setString(p++, this.db.getValue2(domaindesc));
			if (!this.IsEmpty(aliasdomaincode)) {
				rsStatement.setString(p++, this.db.getValue2(aliasdomaincode));
			}
			if (!this.IsEmpty(versionno)) {
				rsStatement.setString(p++, this.db.getValue2(versionno));
			}
			rsStatement.setString(p++, this.db.getValue2(enginecategory));
			Boolean bEnginetype = false;
			// This flag and the ones below are true only for "1" or "true" in any case; anything
			// else is false. A null argument throws a NullPointerException.
			if (enginetype.equals("1") || enginetype.toLowerCase().equals("true"))
				bEnginetype = true;
			rsStatement.setBoolean(p++, bEnginetype);
			rsStatement.setString(p++, this.db.getValue2(capitalizecode));
			rsStatement.setString(p++, this.db.getValue2(minimummemory));
			rsStatement.setString(p++, this.db.getValue2(minserver));
			rsStatement.setString(p++, this.db.getValue2(maxserver));
			rsStatement.setString(p++, this.db.getValue2(serversegmentsize));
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
			 rsStatement.setString(p++, this.db.getValue2(eossegment));
			 rsStatement.setString(p++, this.db.getValue2(sourcetokenizeversion));
			 rsStatement.setString(p++, this.db.getValue2(targettokenizeversion));
			 rsStatement.setString(p++, this.db.getValue2(engineclassification));
			 rsStatement.setString(p++, this.db.getValue2(locationsite));
			 rsStatement.setString(p++, this.db.getValue2(enginenote));
			 Boolean bDisabled = false;
			 if (disabled.equals("1") || disabled.toLowerCase().equals("true"))
				 bDisabled = true;
			 rsStatement.setBoolean(p++, bDisabled);
			 rsStatement.setString(p++, this.db.getValue2(propertybag));
			 Boolean bConfidencescore = false;
			 if (confidencescore.equals("1") || confidencescore.toLowerCase().equals("true"))
				 bConfidencescore = true;
			 rsStatement.setBoolean(p++, bConfidencescore);
			 rsStatement.setString(p++, this.db.getValue2(updatedby));
			 rsStatement.setString(p++, this.db.getValue2(domainname2));
			 rsStatement.setString(p++, this.db.getValue2(domaincode));
			 rsStatement.setString(p++, this.db.getValue2(languagepaircode));
			 if (!this.IsEmpty(sourcelanguagevariant)) {
				 rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariant));
			 }
			 if (!this.IsEmpty(targetlanguagevariant)) {
				 rsStatement.setString(p++, this.db.getValue2(targetlanguagevariant));
			 }

			 rsStatement.executeUpdate();

		} catch (Exception e) {
			// bPass marks the duplicate-domain exception thrown above, so it reaches the caller
			// unchanged instead of going through writeError.
			if (!bPass) {
				e = this.db.writeError(e);
			}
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
	 * Check domain exist.
	 * 
	 * @param domaincode
	 * @param languagepaircode
	 * @param languagepaircodenew
	 * @param sType
	 * @return
	 * @throws Exception
	 */
	public String checkDomainExist(String domaincode, String languagepaircode, String languagepaircodenew, String sourcelanguagevariant, String targetlanguagevariant, String sourcelanguagevariantnew, String targetlanguagevariantnew, String sType, String enginetype)
		throws Exception {
		Class.forName(this.db.driver).newInstance();
		
		Connection con = null;
		Statement stmt = null;
		String sExist = "false";
		PreparedStatement rsStatement = null;
		
		try {
			
			con = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);
			ResultSet oResultSet = null;
			String sCommandText = "";
			ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

			sCommandText = " select domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant from domain ";
			// For "add", any matching row means "exist". Only engine type "0" narrows the match by
			// pair and variants, so other types clash on the domain code alone.
			if (sType.equals("add")) {
				sCommandText += " where domaincode= ? ";
				if (enginetype != null && enginetype.equals("0")) {
					if (!this.IsEmpty(languagepaircode)) {
						sCommandText += " and languagepaircode= ? ";
					}
					if (!this.IsEmpty(sourcelanguagevariant)) {
						sCommandText += " and sourcelanguagevariant= ? ";
					} else {
						sCommandText += " and (sourcelanguagevariant is null or sourcelanguagevariant= '') ";
					}
					if (!this.IsEmpty(targetlanguagevariant)) {
						sCommandText += " and targetlanguagevariant= ? ";
					} else {
						sCommandText += " and (targetlanguagevariant is null or targetlanguagevariant= '') ";
					}
				}
			} else if (sType.equals("edit")) {
				// For "edit", every row with the domain code is fetched and then classified in the
				// loop below against the old and new keys.
				sCommandText += " where domaincode = ?";
			}

			sCommandText = this.db.prepareQuery(sCommandText);
			rsStatement = con.prepareStatement(sCommandText);
			
			int p = 1;
			rsStatement.setString(p++, this.db.getValue2(domaincode));
			if (sType.equals("add")) {
				if (enginetype != null && enginetype.equals("0")) {
					if (!this.IsEmpty(languagepaircode)) {
						rsStatement.setString(p++, this.db.getValue2(languagepaircode));
					}
					if (!this.IsEmpty(sourcelanguagevariant)) {
						rsStatement.setString(p++, this.db.getValue2(sourcelanguagevariant));
					}
					if (!this.IsEmpty(targetlanguagevariant)) {
						rsStatement.setString(p++, this.db.getValue2(targetlanguagevariant));
					}
					
				}
			}
			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			
			while (oResultSet.next()) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for (int i = 1; i <= columns; ++i) {
					// Keys are lower-cased column labels, which the lower-case names passed to
					// getHashMapValue below rely on.
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

			if (alData != null && alData.size() > 0) {
				if (sType.equals("add")) {
					sExist = "exist";
				} else {
					String sLP = "";
					String sSLanguageVariant = "";
					String sTLanguageVariant = "";
					sExist = "false";
					for (int r=0; r<alData.size(); r++) {
						sLP = this.getHashMapValue(alData.get(r), "languagepaircode");
						sSLanguageVariant = this.getHashMapValue(alData.get(r), "sourcelanguagevariant");
						sTLanguageVariant = this.getHashMapValue(alData.get(r), "targetlanguagevariant");
						// A row with the old key, while nothing in the key changes, marks "true"
						// but the loop goes on. A later row can still turn the result into
						// "exist".
						if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
							sSLanguageVariant.equals(sourcelanguagevariant) && sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
							sTLanguageVariant.equals(targetlanguagevariant) && targetlanguagevariant.equals(targetlanguagevariantnew)) {
							sExist = "true";
						} else {
							// The branches below mark "exist" when some row already holds the new
							// key while the pair or a variant is being changed, so the edit would
							// collide with it. For example, changing source variant "a" to "b"
							// fails if a row with variant "b" already exists for the same domain
							// and pair.
							if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && !sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && !targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircode) && languagepaircode.equals(languagepaircodenew) &&
									sSLanguageVariant.equals(sourcelanguagevariantnew) && !sourcelanguagevariant.equals(sourcelanguagevariantnew) &&
									sTLanguageVariant.equals(targetlanguagevariantnew) && !targetlanguagevariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} else if (sLP.equals(languagepaircodenew) && !languagepaircode.equals(languagepaircodenew)
									&& sSLanguageVariant.equals(sourcelanguagevariantnew)
									&& sTLanguageVariant.equals(targetlanguagevariantnew)) {
								sExist = "exist";
								break;
							} 

						}
					}
				}
			}

		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (con != null)
				con.close();
			if (rsStatement != null)
				rsStatement.close();
		}
		
		return sExist;
	}
	
	/**
	 * Gets data from the specified hash map object.
	 * 
	 * @param hashMapObject
	 * @param columnName
	 * @return
	 */
	private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
		// A NULL column comes back as "", so a stored NULL variant compares equal to an empty
		// variant argument.
		if (hashMapObject != null) {
			if (hashMapObject.get(columnName) != null)
				return hashMapObject.get(columnName).toString();
		}
		
		return "";
	}

	/**
	 * Retrieves the number of all Translate Servers.
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getTranslateServerTotalRows()
		throws Exception {
		// Stays -1 when the count query returns no row.
		int nextValue = -1;
		ResultSet oResultSet = null;
		// The connection is kept in the oConn field rather than a local, so each call replaces
		// whatever connection that field held on this instance.
		this.oConn = DriverManager.getConnection(this.db.connectionString);
		DriverManager.setLoginTimeout(this.db.connectionTimeout);
		try {
			String sCommandText = "select count(id) total from translateserver ";
			Statement oStatement = this.oConn.createStatement();
			oResultSet = oStatement.executeQuery(sCommandText);

			if (oResultSet.next()) {
				nextValue = Integer.parseInt(oResultSet.getObject(1).toString());
			}
		} catch (Exception e) {
			e = this.db.writeError(e);
			throw e;
		} finally {
			if (oResultSet != null)
				oResultSet.close();
			if (this.oConn != null)
				this.oConn.close();
		}

		return nextValue;
    }
	
	/**
	 * Retrieves a Translate Server given the id.
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getTranslateServerById(String id) 
		throws Exception {
		// Only the id filter is set; every other argument is empty.
		return this.getTranslateServer(id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}
	
	/**
	 * Retrieves Translate Server records for the given engine type, ordered by server ip.
	 * 
	 * @return
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, Object>> getTranslateServerByEngineType(String enginetype) 
		throws Exception {
		
		GeneralLookup lookup = new GeneralLookup();
		String sRMServerName = "";
		// Engine type "0" takes RMServerName from the ResourceManager lookup; any other value
		// takes it from ResourceManagerCapitalize.
		if (enginetype.equals("0"))
			sRMServerName = lookup.getLookupData("ResourceManager", "RMServerName");
		else
			sRMServerName = lookup.getLookupData("ResourceManagerCapitalize", "RMServerName");

		// The lookup result is passed as a filter, and the rows come back ordered by serverip
		// ascending.
		return this.getTranslateServer("", "", "", enginetype, "", "", "", "", sRMServerName, "", "", "", "", "", "", "", "", "", "serverip", "asc");
	}

}
