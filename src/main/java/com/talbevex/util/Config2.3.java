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
 * Data access for language pairs and for handing out the next language pair, language and domain
 * codes. Each query method opens its own connection from db.connectionString and closes it in its
 * finally block.
 */
@SuppressWarnings("ALL")
public class Config2 {
    private Connection oConn = null;
    private DB db = null;

    public ArrayList<HashMap<String, Object>> getLanguagePairList(String languagePairCode, String sourceLanguageCode, String targetLanguageCode, String languagePair, String disabled, Boolean admin, String capitalize, String accountNo, String startRowIndex, String endRowIndex, String orderBy, String sortType) throws Exception {
        ResultSet oResultSet = null;
        PreparedStatement rsStatement = null;

        String sCommandText = "";

        ArrayList alData = new ArrayList();

        // oConn is a field, so any method that opens a connection replaces it. Insert and update
        // run the duplicate check, which opens and closes oConn, before opening their own.
        oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);

        try {
            if (!IsEmpty(accountNo)) {
                // Starting from accountdomain limits the list to pairs linked to the account.
                // DISTINCT collapses repeats when several accountdomain rows point at the same
                // pair.
                sCommandText += " select distinct lp.languagepaircode languagepaircode,lp.disabled, ";
                sCommandText += " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')') sourcelanguage, ";
                sCommandText += " concat(l2.language,'(',ifnull(l2.languageabbreviation,''),')') targetlanguage, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') languagepair, ";
                sCommandText += " lp.sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
                sCommandText += " lp.targetlanguagecode, l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
                sCommandText += " from accountdomain ad ";
                sCommandText += " inner join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
                sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode ";
                sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

                // "1=1" lets every optional filter below begin with AND.
                sCommandText += " where 1=1 ";

                if (!IsEmpty(capitalize)) {
                    // "true" or "1" keeps only pair code 0, and "false" or "0" excludes it. "TRUE"
                    // matches, but any other value adds no filter.
                    if (capitalize.toLowerCase().equals("true") || capitalize.equals("1")) {
                        sCommandText += " and lp.languagepaircode = 0 ";
                    } else {
                        if (capitalize.toLowerCase().equals("false") || capitalize.equals("0")) {
                            sCommandText += " and lp.languagepaircode <> 0 ";

                        }
                    }
                }
                // admin must not be null, because unboxing a null Boolean throws
                // NullPointerException. Non-admins always see enabled pairs only.
                if (!admin)
                    sCommandText += " AND lp.disabled=0 ";
                else {
                    // Placeholders are appended in a fixed order: disabled, accountNo,
                    // languagePairCode, source, target, languagePair, orderBy, sortType, then the
                    // two limit values. The binding block from line 138 must follow the same
                    // order.
                    if (!IsEmpty(disabled))
                        sCommandText += " AND lp.disabled=?";
                }

                if (!IsEmpty(accountNo))
                    sCommandText += " AND ad.accountno = ?";
                if (!IsEmpty(languagePairCode))
                    sCommandText += " AND lp.languagepaircode = ?";
                if (!IsEmpty(sourceLanguageCode))
                    sCommandText += " AND l1.languagecode = ?";
                if (!IsEmpty(targetLanguageCode))
                    sCommandText += " AND l2.languagecode = ?";
                // The pattern is matched against "code-source(abbr)-target(abbr)". That is not the
                // languagepairname column, which holds only "code-abbr-abbr".
                if (!IsEmpty(languagePair))
                    sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ? ) ";
            } else {
                // Unlike the account branch, this one also returns creator and updater names. The
                // outer joins keep pairs whose createdby or updatedby has no matching accountuser,
                // with null names.
                sCommandText += " select distinct lp.languagepaircode  ,lp.disabled, ";
                sCommandText += " concat(cast(lp.languagepaircode as char(10)),'-',l1.languageabbreviation,'-',l2.languageabbreviation) languagepairname, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')') sourcelanguage, ";
                sCommandText += " concat(l2.language,'(',ifnull(l2.languageabbreviation,''),')') targetlanguage, ";
                sCommandText += " concat(l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') languagepair, ";
                sCommandText += " lp.sourcelanguagecode, l1.languageabbreviation sourcelanguageabbreviation,l1.language sourcelanguagename, ";
                sCommandText += " lp.targetlanguagecode,l2.languageabbreviation targetlanguageabbreviation,l2.language targetlanguagename ";
                sCommandText += " , lp.createdby, cu.username createdbyname, lp.createddate, lp.updatedby, uu.username updatedbyname, lp.updateddate ";

                sCommandText += " from languagepair lp ";
                sCommandText += " inner join language l1 on lp.sourcelanguagecode = l1.languagecode   ";
                sCommandText += " inner join language l2 on lp.targetlanguagecode = l2.languagecode ";

                sCommandText += " left outer join accountuser cu on cu.id = lp.createdby";
                sCommandText += " left outer join accountuser uu on uu.id = lp.updatedby";


                sCommandText += " where 1=1 ";

                if (!IsEmpty(capitalize)) {
                    if (capitalize.toLowerCase().equals("true") || capitalize.equals("1")) {
                        sCommandText += " and lp.languagepaircode = 0 ";
                    } else {
                        if (capitalize.toLowerCase().equals("false") || capitalize.equals("0")) {
                            sCommandText += " and lp.languagepaircode <> 0 ";

                        }
                    }
                }

                if (!admin)
                    sCommandText += " AND lp.disabled=0 ";
                else {
                    if (!IsEmpty(disabled))
                        sCommandText += " AND lp.disabled=?";
                }


                if (!IsEmpty(languagePairCode))
                    sCommandText += " AND lp.languagepaircode = ?";
                if (!IsEmpty(sourceLanguageCode))
                    sCommandText += " AND l1.languagecode = ?";
                if (!IsEmpty(targetLanguageCode))
                    sCommandText += " AND l2.languagecode = ?";
                if (!IsEmpty(languagePair))
                    sCommandText += " AND (concat(cast(lp.languagepaircode as char(10)),'-',l1.language,'(',ifnull(l1.languageabbreviation,''),')','-',l2.language,'(',ifnull(l2.languageabbreviation,''),')') like ? ) ";
            }
            if (!IsEmpty(orderBy)) {
                sCommandText += " order by ?";
            } else {
                sCommandText += " order by languagepaircode";
            }
            if (!IsEmpty(sortType)) {
                sCommandText += " ?";
            } else {
                sCommandText += " asc";
            }

            // Paging applies only when both indexes are given. Otherwise every matching row is
            // returned.
            if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {

                // In the "LIMIT offset, count" form the second value is a row count. For example,
                // start "20" and end "10" return rows 21 to 30.
                sCommandText += " limit ?, ? ";
            }
            sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);
            int p = 1;
            if (admin) {
                if (db.isBoolean(disabled)) {
                    rsStatement.setBoolean(p++, db.getBoolean(disabled));
                }
            }

            if (!IsEmpty(accountNo))
                rsStatement.setString(p++, db.getValue2(accountNo));
            if (!IsEmpty(languagePairCode))
                rsStatement.setString(p++, db.getValue2(languagePairCode));
            if (!IsEmpty(sourceLanguageCode))
                rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            if (!IsEmpty(targetLanguageCode))
                rsStatement.setString(p++, db.getValue2(targetLanguageCode));
            // The % wrapping makes this a substring match.
            if (!IsEmpty(languagePair))
                rsStatement.setString(p++, "%" + languagePair + "%");

            if (!IsEmpty(orderBy)) {
                rsStatement.setString(p++, db.getValue2(orderBy));
            }
            if (!IsEmpty(sortType)) {
                rsStatement.setString(p++, db.getValue2(sortType));
            }


            if (!IsEmpty(startRowIndex) && !IsEmpty(endRowIndex)) {
                // A non-numeric index throws NumberFormatException, which goes through
                // db.writeError like any other failure.
                rsStatement.setInt(p++, Integer.parseInt(startRowIndex));
                rsStatement.setInt(p++, Integer.parseInt(endRowIndex));
            }
            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();

            while (oResultSet.next()) {
                HashMap oRow = new HashMap();

                for (int i = 1; i <= columns; i++) {
                    // Row keys are lower-cased column labels, so callers read aliases such as
                    // "languagepairname" or "sourcelanguage".
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
        } catch (Exception e) {
            // Failures are passed to db.writeError, and the exception it returns is rethrown.
            Exception e2 = db.writeError(e);
            throw e2;
        } finally {
            // enforce closing of DB resources
            if (oResultSet != null)
                oResultSet.close();
            if (oConn != null)
                oConn.close();
            if (rsStatement != null)
                rsStatement.close();
        }
        return alData;
    }

    /**
     * Counts by fetching every matching row. Empty start and end indexes turn paging off, so the
     * size is the full total.
     */
    public int getLanguagePairListTotal(String languagePairCode, String sourceLanguageCode, String targetLanguageCode, String languagePair, String disabled, Boolean admin, String capitalize, String accountNo, String orderBy, String sortType) throws Exception {
        ArrayList<HashMap<String, Object>> languagepairs = this.getLanguagePairList(languagePairCode, sourceLanguageCode, targetLanguageCode, languagePair, disabled, admin, capitalize, accountNo, "", "", orderBy, sortType);
        return languagepairs.size();
    }

    /**
     * Throws "LanguagePair already exists." when the code, or the source and target combination,
     * is already in use.
     */
    public void insertLanguagePair(String code, String sourceLanguageCode, String targetLanguageCode, Boolean disabled, String accountUserId) throws Exception {
        boolean bPass = false;
        String sCommandText = "";
        PreparedStatement rsStatement = null;

        try {
            // check duplicate first
            if (checkLanguagePairExist(code, sourceLanguageCode, targetLanguageCode, "add", "")) {
                // bPass marks the duplicate case, so the catch rethrows it without sending it
                // through db.writeError.
                bPass = true;
                throw new Exception("LanguagePair already exists.");
            }

            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = "insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled, createddate, createdby, updateddate, updatedby) ";
            sCommandText += " values (?,?,?,?,now(),?,now(),?) ";

            sCommandText = db.prepareQuery(sCommandText);

            rsStatement = oConn.prepareStatement(sCommandText);

            rsStatement.setString(1, code);
            rsStatement.setString(2, sourceLanguageCode);
            rsStatement.setString(3, targetLanguageCode);
            // disabled must not be null, because setBoolean unboxes it.
            rsStatement.setBoolean(4, disabled);
            rsStatement.setString(5, accountUserId);
            rsStatement.setString(6, accountUserId);

            rsStatement.executeUpdate();
        } catch (Exception e) {
            // write the error
            if (!bPass) {
                e = db.writeError(e);
            }
            throw e;
        } finally {
            if (oConn != null) {
                oConn.close();
            }
            if (rsStatement != null) {
                rsStatement.close();
            }
        }
    }

    /**
     * code identifies the row to change. newCode, when given, becomes its new code.
     */
    public void updateLanguagePair(String code, String newCode, String sourceLanguageCode, String targetLanguageCode, Boolean disabled, String accountUserId) throws Exception {
        String sCommandText = "";
        PreparedStatement rsStatement = null;

        boolean bPass = false;

        try {
            // The edit check ignores the row being edited. It looks for other rows with the same
            // source and target, or with newCode when the code changes.
            if (checkLanguagePairExist(code, sourceLanguageCode, targetLanguageCode, "edit", newCode)) {
                bPass = true;
                throw new Exception("LanguagePair already exists.");
            }
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);

            sCommandText = "update languagepair ";
            sCommandText += " set updateddate=now() ";
            sCommandText += ", updatedby=?";
            // Both branches add the same placeholder. The binding at line 288 supplies newCode, or
            // the current code when newCode is empty, so the code stays unchanged.
            if (!IsEmpty(newCode)) {
                sCommandText += ", languagepaircode=?";
            } else {
                sCommandText += ", languagepaircode=?";
            }

            // Empty source or target codes leave those columns untouched.
            if (!IsEmpty(sourceLanguageCode)) {
                sCommandText += ", sourcelanguagecode=?";
            }
            if (!IsEmpty(targetLanguageCode)) {
                sCommandText += ", targetlanguagecode=?";
            }
            if (!IsEmpty(disabled)) {
                sCommandText += ", disabled=?";
            }

            // Matches on the old code, which is bound last, after any rename.
            sCommandText += " where languagepaircode=?";

            sCommandText = db.prepareQuery(sCommandText);

            rsStatement = oConn.prepareStatement(sCommandText);

            int p = 1;
            rsStatement.setString(p++, db.getValue2(accountUserId));
            if (!IsEmpty(newCode)) {
                rsStatement.setString(p++, db.getValue2(newCode));
            } else {
                rsStatement.setString(p++, db.getValue2(code));
            }

            if (!IsEmpty(sourceLanguageCode)) {
                rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            }
            if (!IsEmpty(targetLanguageCode)) {
                rsStatement.setString(p++, db.getValue2(targetLanguageCode));
            }
            if (!IsEmpty(disabled)) {
                rsStatement.setBoolean(p++, disabled);
            }
            rsStatement.setString(p++, db.getValue2(code));

            rsStatement.executeUpdate();
        } catch (Exception e) {
            // write the error
            if (!bPass) {
                e = db.writeError(e);
            }
            throw e;
        } finally {
            if (oConn != null) {
                oConn.close();
            }
            if (rsStatement != null) {
                rsStatement.close();
            }
        }
    }

    /**
     * sType must be "add" or "edit", since only those build a WHERE clause for the three or four
     * values bound below. Returns true if any row matches.
     */
    public Boolean checkLanguagePairExist(String code, String sourceLanguageCode, String targetLanguageCode, String sType, String newCode) throws Exception {
        Connection con = null;
        Statement stmt = null;

        Boolean bExist = false;
        PreparedStatement rsStatement = null;
        oConn = DriverManager.getConnection(db.connectionString);
        DriverManager.setLoginTimeout(db.connectionTimeout);

        try {
            ResultSet oResultSet = null;
            String sCommandText = "";
            ArrayList alData = new ArrayList();

            sCommandText = " select languagepaircode from languagepair ";

            if (sType.equals("add")) {
                sCommandText += " where languagepaircode= ? OR (sourcelanguagecode = ? AND targetlanguagecode = ?) ";
            } else if (sType.equals("edit")) {
                sCommandText += " where languagepaircode <> ? ";
                // A rename to a different code must also not collide with an existing code. With
                // an empty or unchanged newCode, only the source and target pair is checked.
                if (!IsEmpty(newCode) && !code.equals(newCode)) {
                    sCommandText += " and (languagepaircode= ? ";
                    sCommandText += " OR (sourcelanguagecode = ? AND targetlanguagecode = ?)) ";
                } else {
                    sCommandText += " AND (sourcelanguagecode = ? AND targetlanguagecode = ?) ";
                }
            }
            sCommandText = db.prepareQuery(sCommandText);
            rsStatement = oConn.prepareStatement(sCommandText);

            int p = 1;
            // The first value is the excluded current code for "edit" and the code to look for in
            // "add".
            rsStatement.setString(p++, db.getValue2(code));
            if (sType.equals("edit") && !IsEmpty(newCode) && !code.equals(newCode)) {
                rsStatement.setString(p++, db.getValue2(newCode));
            }
            rsStatement.setString(p++, db.getValue2(sourceLanguageCode));
            rsStatement.setString(p++, db.getValue2(targetLanguageCode));

            oResultSet = rsStatement.executeQuery();

            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while (oResultSet.next()) {
                HashMap oRow = new HashMap();

                for (int i = 1; i <= columns; i++) {
                    oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
                }
                alData.add(oRow);
            }
            if (alData != null && alData.size() > 0) bExist = true;
        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        } finally {
            // enforce closing of DB resources
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
            if (oConn != null)
                oConn.close();
            if (rsStatement != null)
                rsStatement.close();
        }
        return bExist;
    }

    public String getNextLanguagePair() throws Exception {
        String nextCode = "";
        try {
            // Takes the larger of the code derived from the table and the stored counter, then
            // saves it back as the counter. For example, 41 from the table and 45 from the counter
            // give 45.
            int iNextCode = getNextCode("languagepair", "languagepaircode", "");
            int iNextValue = getCountersConfig("languagepaircode");
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, "languagepaircode");
            }

        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }

    public String getNextLanguage() throws Exception {
        String nextCode = "";
        try {
            int iNextCode = getNextCode("language", "languagecode", "");
            int iNextValue = getCountersConfig("languagecode");
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, "languagecode");
            }

        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }

    /**
     * The domain type serves both as the filter for getNextCode and as the counter key.
     */
    public String getNextDomain(String sDomainType) throws Exception {
        String nextCode = "";
        try {
            int iNextCode = getNextCode("domain", "domaincode", sDomainType);
            int iNextValue = getCountersConfig(sDomainType);
            if (iNextCode > iNextValue) {
                nextCode = String.valueOf(iNextCode);
            } else {
                nextCode = String.valueOf(iNextValue);
            }
            if (!nextCode.equals("")) {
                updateCounterConfig(nextCode, sDomainType);
            }
        } catch (Exception e) {
            Exception e2 = db.writeError(e);
            throw e2;
        }
        return nextCode;
    }

}
