package com.talbevex.util;

import com.talbevex.info.DB;
import com.talbevex.info.Server;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns job query results into maps and updates job archive rows. oReg supplies registry lookups,
 * and db supplies connections, path helpers and error logging.
 */
public class Job2 {

	private Registry oReg = null;

	private DB db = null;

	/**
	 * Walks every row of the result set but starts a new map for each one, so only the last row is
	 * returned, and with no rows the result is an empty map. Column labels are matched in lower
	 * case, and any column not handled below is copied under its label.
	 */
	private HashMap<String, Object> getHashData(ResultSet oResultSet, String jobID, AtomicReference<String> oMin,
			AtomicReference<String> oMax, AtomicReference<String> oMinNMT, AtomicReference<String> oMaxNMT,
			String minLengthNMT, String qualityThresholdNMT, boolean bRealtime) throws Exception {

		HashMap<String, Object> oRow = new HashMap<String, Object>();

		try {
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			String accountFilePath = oReg.getLookupDataRegistry("General", "AccountPath");
			String mountPath = oReg.getLookupDataRegistry("TranslationProcessing", "MountPath");
			String enable_moutn = oReg.getLookupDataRegistry("TranslationProcessing", "enable_mount");
			boolean bEnableMount = enable_moutn.equals("1");
			boolean isMount = db.checkMount(mountPath);
			// Fails only when enable_mount is "1" and the mount path is not mounted. With mounting
			// disabled, the path is combined below without the check.
			if (!isMount && bEnableMount) {
				throw new Exception("Mount Path is disconnected.");
			}
			accountFilePath = db.combine(mountPath, accountFilePath);

			String _AccountPath = accountFilePath;
			String accountno = "";
			String projectno = "";
			String domaincode = "";
			String capitalizecode = "";
			while (oResultSet.next()) {
				oRow = new HashMap<String, Object>();
				String columnName = "";
				Object value = "";
				for (int i = 1; i <= columns; ++i) {
					columnName = oMeta.getColumnLabel(i).toLowerCase();
					value = oResultSet.getObject(i);
					if (columnName.equals("accountno")) {
						accountno = value == null ? "" : value.toString();
					}
					if (columnName.equals("projectno")) {
						projectno = value == null ? "" : value.toString();
					}
					if (columnName.equals("domaincode")) {
						domaincode = value == null ? "" : value.toString();
						// ใส่ dedicateServer , shareServer
						String jsonTX = getDedicateServer(domaincode, "0");
						oRow.put("txdedicate", jsonTX);
						// Reads accountno from the result set by name, so the share lookup works
						// even when accountno comes after domaincode in the column order.
						String _accountno = oResultSet.getObject("accountno") == null ? ""
								: oResultSet.getObject("accountno").toString();
						String jsonTxShare = getShareServer(_accountno, domaincode, "0");
						oRow.put("txshare", jsonTxShare);
						String jsonTxVDedicate = getVirtualDedicateServer(domaincode, "0");
						oRow.put("txvdedicate", jsonTxVDedicate);
					}
					if (columnName.equals("customizationtype")) {
						String customizationtype = (value == null) ? "" : value.toString();
						if (customizationtype.equals("1")) {
							oRow.put("enginetype", "1");
						} else {
							if (customizationtype.equals("0")) {
								oRow.put("enginetype", "0");
							}
						}
					}
					// enginetype is written by whichever of customizationtype and engineaccountno
					// is read later, so column order in the query matters. "2" survives only when
					// engineaccountno comes after customizationtype and matches the foundation
					// account.
					if (columnName.equals("engineaccountno")) {
						String engineaccount = (value == null) ? "" : value.toString();
						String foundationAccount = oReg.getLookupDataRegistry("General", "FoundationAccountNo");
						if (engineaccount.equals(foundationAccount)) {
							oRow.put("enginetype", "2");
						}
					}
					if (columnName.equals("capitalizecode")) {
						capitalizecode = (value == null) ? "" : value.toString();
						// ใส่ capDedicateServer , capShareServer
						String jsonCap = "";
						String jsonCapShare = "";
						String jsonVCapDedicate = "";
						// The capitalize server lookups run only for a non-empty capitalizecode.
						// Otherwise the three keys are stored as "".
						if (!capitalizecode.equals("")) {
							jsonCap = getDedicateServer(capitalizecode, "1");
							jsonVCapDedicate = getVirtualDedicateServer(capitalizecode, "1");
							String _accountno = oResultSet.getObject("accountno") == null ? ""
									: oResultSet.getObject("accountno").toString();
							jsonCapShare = getShareServer(_accountno, capitalizecode, "1");
						}
						oRow.put("capdedicate", jsonCap);
						oRow.put("capshare", jsonCapShare);
						oRow.put("capvdedicate", jsonVCapDedicate);
					}
					if (columnName.equals("inputpath") || columnName.equals("outputpath")) {
						// Prefixes the account path and then turns every separator into the host
						// platform's. For example, on Linux "/mnt/acc" and "job\in" give
						// "/mnt/acc/job/in".
						value = accountFilePath + "\\" + value;
						if (Server.isWindows()) {
							value = value.toString().replace("/", "\\");
						} else {
							value = value.toString().replace("\\", "/");
						}
						oRow.put(columnName, value);
					} else {
						if (columnName.equals("jobxml")) {
							String stopatstep = "";
							String mergeafterstop = "";
							String jobxml = (value == null) ? "" : value.toString();
							if (jobxml.length() > 0) {
								HashMap hArg = this.getArgumentToHash(jobxml);
								if (hArg != null) {
									stopatstep = (hArg.get("stopatstep") == null) ? ""
											: hArg.get("stopatstep").toString();
									mergeafterstop = (hArg.get("mergeafterstop") == null) ? ""
											: hArg.get("mergeafterstop").toString();
								}
							}
							oRow.put("stopatstep", stopatstep);
							oRow.put("mergeafterstop", mergeafterstop);
						} else {
							if (columnName.equals("jobflags")) {
								String keepunknowntag = "";
								String withsentencesegmentation = "";
								String logtranslationstep = "";
								String customusertutags = "";
								String tagsnottoprocess = "";
								String savexliff = "";
								String savetmx = "";
								String savetut = "";
								String savehtml = "";
								String savetext = "";
								String tagstoprocess = "";
								String customtudelimiter = "";
								String jobflags = (value == null) ? "" : value.toString();
								// Flags are matched on the lowered text, so the captured values
								// are lower case too. When a flag appears more than once, the last
								// occurrence wins, and an absent flag stores "".
								Pattern p = Pattern.compile("(savetut)=\"(.+?)\"");
								Matcher m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetut = m.group(2);
								}
								oRow.put("savetut", savetut);
								p = Pattern.compile("(savetmx)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetmx = m.group(2);
								}
								oRow.put("savetmx", savetmx);
								p = Pattern.compile("(savexliff)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savexliff = m.group(2);
								}
								oRow.put("savexliff", savexliff);
								p = Pattern.compile("(savehtml)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savehtml = m.group(2);
								}
								oRow.put("savehtml", savehtml);
								p = Pattern.compile("(savetext)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									savetext = m.group(2);
								}
								oRow.put("savetext", savetext);
								p = Pattern.compile("(keepunknowntag)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									keepunknowntag = m.group(2);
								}
								oRow.put("keepunknowntag", keepunknowntag);
								p = Pattern.compile("(withsentencesegmentation)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									withsentencesegmentation = m.group(2);
								}
								oRow.put("withsentencesegmentation", withsentencesegmentation);
								p = Pattern.compile("(logtranslationstep)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									logtranslationstep = m.group(2);
								}
								oRow.put("logtranslationstep", logtranslationstep);
								p = Pattern.compile("(customusertutags)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									customusertutags = m.group(2);
								}
								oRow.put("customusertutags", customusertutags);
								p = Pattern.compile("(tagsnottoprocess)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									tagsnottoprocess = m.group(2);
								}
								oRow.put("tagsnottoprocess", tagsnottoprocess);
								p = Pattern.compile("(tagstoprocess)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									tagstoprocess = m.group(2);
								}
								oRow.put("tagstoprocess", tagstoprocess);
								p = Pattern.compile("(customtudelimiter)=\"(.+?)\"");
								m = p.matcher(jobflags.toLowerCase());
								while (m.find()) {
									customtudelimiter = m.group(2);
								}
								oRow.put("customtudelimiter", customtudelimiter);
							} else {
								if (columnName.equals("username")) {
									String username = (value == null) ? "" : value.toString();
									// The row gains a password entry looked up from the username
									// value.
									String password = this.getPassword(username);
									oRow.put("password", password);
									oRow.put(columnName, value);
								} else {
									oRow.put(columnName, value);
								}
							}
						}
					}
				}
				String AccountPath = _AccountPath;
				// accountno and projectno must hold integers or parseInt throws. Each is
				// zero-padded to five digits, so 42 and 7 give "00042/00007". A row without either
				// column reuses the value from the previous row, and the first row fails on the
				// empty starting value.
				String accountProject = String.format("%05d", Integer.parseInt(accountno)) + "/"
						+ String.format("%05d", Integer.parseInt(projectno));
				oRow.put("accountpath", AccountPath);
				boolean bDoSystemJS = this
						.ChkNullBoolObj(oReg.getLookupDataRegistry("TranslationProcessing", "DoSystemJavaScript"));
				String sysPath = "";
				File file = null;
				ArrayList<HashMap<String, Object>> aCustom;
				if (bRealtime) {
					aCustom = this.getCustomFile(jobID);
				} else {
					aCustom = this.getCustomFileRealTime();
				}
				for (int i = 0; i < aCustom.size(); i++) {
					HashMap<String, Object> oRow2 = aCustom.get(i);
					String filetypename = this.ChkNullStrObj(oRow2.get("jobfiletypename")).toLowerCase().trim();
					String data = this.ChkNullStrObj(oRow2.get("filename"));
					boolean runtimecustomization = this.ChkNullBoolObj(oRow2.get("runtimecustomization"));
					// The account path is only prefixed to a non-empty file name, so a missing
					// file stays "".
					if (!data.equals(""))
						data = accountFilePath + "\\" + data;
					if (Server.isWindows()) {
						data = data.toString().replace("/", "\\");
					} else {
						data = data.toString().replace("\\", "/");
					}
					String defaultName = (oRow2.get("defaultname") == null) ? "" : oRow2.get("defaultname").toString();
					if (null == defaultName || defaultName.equals(""))
						defaultName = "default";
					// tut, xliff and tmx files are applied whatever runtimecustomization says.
					// Other types are applied only when it is set.
					if (filetypename.equals("tut") || filetypename.equals("xliff") || filetypename.equals("tmx")) {
						// exist custom
						oRow = this.UpdateHashMapCustom(oRow, filetypename, data);
					} else {
						if (runtimecustomization) {
							// default file: AccountPath/accountProject/defaultName.domaincode.filetypename
							// is used only when no file of this type is set yet
							if (oRow.containsKey(filetypename) == false) {
								String _fileDefault = AccountPath + "/" + accountProject + "/" + defaultName + "."
										+ domaincode + "." + filetypename;
								if (Server.isWindows()) {
									_fileDefault = _fileDefault.replace("/", "\\");
								} else {
									_fileDefault = _fileDefault.replace("\\", "/");
								}
								file = new File(_fileDefault);
								if (file.exists()) {
									oRow = this.UpdateHashMapCustom(oRow, filetypename, _fileDefault);
								}
								// system JavaScript default file
								if (bDoSystemJS && filetypename.toLowerCase().startsWith("js")) {
									sysPath = db.combine(AccountPath,
											"JavaScript" + "/" + "default." + filetypename.toLowerCase());
									file = new File(sysPath);
									if (file.exists()) {
										oRow = this.UpdateHashMapCustom(oRow, filetypename, sysPath);
									}
								}
							}
							// The file named in the custom row is passed on after any defaults,
							// even when its name is empty.
							oRow = this.UpdateHashMapCustom(oRow, filetypename, data);
						}
					}
				}
				// MaxServer/MinServer: the override value comes first, then the domain value
				String tranlsateMaxServer = (oRow.get("maxserver") == null) ? "0" : oMax.toString();
				String tranlsateMinServer = (oRow.get("minserver") == null) ? "0" : oMin.toString();
				String tranlsateOverrideMinServer = (oRow.get("overrideminserver") == null) ? "0"
						: oRow.get("overrideminserver").toString();
				String tranlsateOverrideMaxServer = (oRow.get("overridemaxserver") == null) ? "0"
						: oRow.get("overridemaxserver").toString();
				String tranlsateDomainMaxServer = (oRow.get("domainmaxserver") == null) ? "0"
						: oRow.get("domainmaxserver").toString();
				String tranlsateDomainMinServer = (oRow.get("domainminserver") == null) ? "0"
						: oRow.get("domainminserver").toString();
				// "0" means unset. The override value wins, then the domain value, then the value
				// passed in through oMin/oMax. For example, override 0 and domain 3 give 3. When
				// the row has no minserver column at all, the fallback is "0" rather than oMin.
				if (!tranlsateOverrideMinServer.equals("0")) {
					tranlsateMinServer = tranlsateOverrideMinServer;
				} else if (!tranlsateDomainMinServer.equals("0")) {
					tranlsateMinServer = tranlsateDomainMinServer;
				}
				if (!tranlsateOverrideMaxServer.equals("0")) {
					tranlsateMaxServer = tranlsateOverrideMaxServer;
				} else if (!tranlsateDomainMaxServer.equals("0")) {
					tranlsateMaxServer = tranlsateDomainMaxServer;
				}
				oRow.remove("maxserver");
				oRow.put("maxserver", tranlsateMaxServer);
				oRow.remove("minserver");
				oRow.put("minserver", tranlsateMinServer);
				// MaxServerNMT/MinServerNMT: the override value comes first, then the domain value
				String sNMTBiasWeight = (oRow.get("nmtbiasweight") == null) ? "1" : oRow.get("nmtbiasweight").toString();
				oRow.put("nmtbiasweight", sNMTBiasWeight);
				oRow.put("nmthybridflag", this.ChkNullBoolObj(oRow.get("nmthybridflag")));
				String tranlsateMaxServerNMT = (oRow.get("maxservernmt") == null) ? "0" : oMaxNMT.toString();
				String tranlsateMinServerNMT = (oRow.get("minservernmt") == null) ? "0" : oMinNMT.toString();
				String tranlsateOverrideMinServerNMT = (oRow.get("overrideminservernmt") == null) ? "0"
						: oRow.get("overrideminservernmt").toString();
				String tranlsateOverrideMaxServerNMT = (oRow.get("overridemaxservernmt") == null) ? "0"
						: oRow.get("overridemaxservernmt").toString();
				String tranlsateDomainMaxServerNMT = (oRow.get("domainmaxservernmt") == null) ? "0"
						: oRow.get("domainmaxservernmt").toString();
				String tranlsateDomainMinServerNMT = (oRow.get("domainminservernmt") == null) ? "0"
						: oRow.get("domainminservernmt").toString();
				if (!tranlsateOverrideMinServerNMT.equals("0")) {
					tranlsateMinServerNMT = tranlsateOverrideMinServerNMT;
				} else if (!tranlsateDomainMinServerNMT.equals("0")) {
					tranlsateMinServerNMT = tranlsateDomainMinServerNMT;
				}
				if (!tranlsateOverrideMaxServerNMT.equals("0")) {
					tranlsateMaxServerNMT = tranlsateOverrideMaxServerNMT;
				} else if (!tranlsateDomainMaxServerNMT.equals("0")) {
					tranlsateMaxServerNMT = tranlsateDomainMaxServerNMT;
				}

				oRow.remove("maxservernmt");
				oRow.put("maxservernmt", tranlsateMaxServerNMT);
				oRow.remove("minservernmt");
				oRow.put("minservernmt", tranlsateMinServerNMT);
				// NMT minlengthnmt & qualitythresholdnmt
				String domainMinLengthNMT = this.ChkNullStrObj(oRow.get("domainminlengthnmt")).trim();
				if (domainMinLengthNMT.length() > 0) {
					minLengthNMT = domainMinLengthNMT;
				}
				String domainQualityThresholdNMT = this.ChkNullStrObj(oRow.get("domainqualitythresholdnmt")).trim();
				if (domainQualityThresholdNMT.length() > 0) {
					qualityThresholdNMT = domainQualityThresholdNMT;
				}
				oRow.remove("minlengthnmt");
				oRow.put("minlengthnmt", minLengthNMT);
				oRow.remove("qualitythresholdnmt");
				oRow.put("qualitythresholdnmt", qualityThresholdNMT);
				// Capitalize
				String capitalizeMaxServer = (oRow.get("capitalizemaxserver") == null) ? "0" : oMax.toString();
				String capitalizeMinServer = (oRow.get("capitalizeminserver") == null) ? "0" : oMin.toString();
				String capitalizeOverrideMinServer = (oRow.get("capitalizeoverrideminserver") == null) ? "0"
						: oRow.get("capitalizeoverrideminserver").toString();
				String capitalizeOverrideMaxServer = (oRow.get("capitalizeoverridemaxserver") == null) ? "0"
						: oRow.get("capitalizeoverridemaxserver").toString();
				String capitalizeDomainMaxServer = (oRow.get("capitalizedomainmaxserver") == null) ? "0"
						: oRow.get("capitalizedomainmaxserver").toString();
				String capitalizeDomainMinServer = (oRow.get("capitalizedomainminserver") == null) ? "0"
						: oRow.get("capitalizedomainminserver").toString();
				if (!capitalizeOverrideMinServer.equals("0")) {
					capitalizeMinServer = capitalizeOverrideMinServer;
				} else if (!capitalizeDomainMinServer.equals("0")) {
					capitalizeMinServer = capitalizeDomainMinServer;
				}
				if (!capitalizeOverrideMaxServer.equals("0")) {
					capitalizeMaxServer = capitalizeOverrideMaxServer;
				} else if (!capitalizeDomainMaxServer.equals("0")) {
					capitalizeMaxServer = capitalizeDomainMaxServer;
				}

				oRow.remove("capitalizemaxserver");
				oRow.put("capitalizemaxserver", capitalizeMaxServer);
				oRow.remove("capitalizeminserver");
				oRow.put("capitalizeminserver", capitalizeMinServer);
			}
			return oRow;
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		}
	}

	/**
	 * jobID is a comma-separated list of ids. Each piece is trimmed and must parse as a long, so
	 * an empty or non-numeric piece throws before the update runs.
	 */
	public void updateLastDownloadDate(String jobID, String userID) throws Exception {
		String sCommandText = "";
		PreparedStatement oStatement = null;
		Connection oConn = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = sCommandText + "  UPDATE jobarchive ";
			sCommandText = sCommandText + "  SET lastdownloaddate=now(),updatedby=?  ";
			String[] aJobID = jobID.split(",");
			StringBuilder sPlaceholders = new StringBuilder();
			for (int i = 0; i < aJobID.length; i++) {
				if (i > 0) {
					sPlaceholders.append(",");
				}
				sPlaceholders.append("?");
			}
			sCommandText = sCommandText + "  WHERE id in (" + sPlaceholders.toString() + "); ";
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, userID);
			// Index 1 holds userID, so ids bind from index 2. For example, "5, 9" builds "in
			// (?,?)" with 5 at index 2 and 9 at index 3.
			for (int i = 0; i < aJobID.length; i++) {
				oStatement.setLong(i + 2, Long.parseLong(aJobID[i].trim()));
			}
			oStatement.executeUpdate();

			// Closed here on success and in finally on failure. Nulling the references keeps
			// finally from closing them a second time.
			if (oStatement != null) {
				oStatement.close();
				oStatement = null;
			}

			if (oConn != null) {
				oConn.close();
				oConn = null;
			}
		} catch (Exception e) {
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException e) {
				}

				oStatement = null;
			}

			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException e) {
				}

				oConn = null;
			}
		}
	}

	/**
	 * Returns the high 64 bits of a random UUID, negated when negative. On any failure the error
	 * is logged and 0 is returned.
	 */
	private Long getUUID()
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {
		long lUUID = 0L;
		try {
			UUID myuuid = UUID.randomUUID();
			lUUID = myuuid.getMostSignificantBits();
			if (lUUID < 0) {
				lUUID = lUUID * -1;
			}
		} catch (Exception e) {
			db.writeError(e);
			lUUID = 0L;
		}
		return lUUID;
	}
}
