package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes unknown-word rows to unknownwordsgoogle and unknownwordscontext. Each method opens and
 * closes its own DriverManager connection from db.connectionString. Any exception is passed
 * through db.writeError before being rethrown.
 */
public class Job2 {

    private DB db = null;

    /**
     * Binds params to placeholders 1..n in order and returns the affected row count. The statement
     * is closed even when execution fails. The number of params must match the placeholders in the
     * SQL.
     */
    private static int runUpdate(Connection oConn, String sCommandText, Object... params) throws SQLException {
        PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
        try {
            for (int i = 0; i < params.length; i++) oPrepared.setObject(i + 1, params[i]);
            return oPrepared.executeUpdate();
        } finally {
            oPrepared.close();
        }
    }

    /**
     * Flattens a map of "_"-keyed inner maps into one INSERT IGNORE statement. It does nothing
     * when the map is null or empty.
     */
    @SuppressWarnings("rawtypes")
	public void insertUnknownWordsGoogle(HashMap<String, Object> hInsertUnknownUnResolve) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (hInsertUnknownUnResolve != null && hInsertUnknownUnResolve.size() != 0) {
                String sLPCode = "";
                String sDomainCode = "";
                String sUserId = "";
                String sKey = "";
                String sValue = "";
                String[] saSourceCount = null;
                String sourcewords = "";
                Integer iCountTimes = 0;
                int iCount = 1, iMaxSize = 0;
                sCommandText = "";
                ArrayList<Object> params = new ArrayList<Object>();
                for (Iterator<Map.Entry<String, Object>> entries = hInsertUnknownUnResolve.entrySet().iterator(); entries.hasNext(); ) {
                    Map.Entry entry = entries.next();
                    sKey = entry.getKey().toString();
                    if (sCommandText.length() > 0) sCommandText += ", ";
                    // Any failure for this key is swallowed by the empty catch. That includes a
                    // key with fewer than four "_" parts, an inner value that is not a HashMap, or
                    // a non-numeric count. Rows already appended for the key stay in the SQL and
                    // params.
                    try {
                        // Parts 1, 2 and 3 of the "_"-split key give the language pair, domain and
                        // user, and part 0 is ignored. For example, "a_b_c_d" yields "b", "c" and
                        // "d".
                        sLPCode = ChkNullStrObj(sKey.split("[_]")[1]);
                        sDomainCode = ChkNullStrObj(sKey.split("[_]")[2]);
                        sUserId = ChkNullStrObj(sKey.split("[_]")[3]);
                        HashMap<Long, String> hmInsertUnknownGoogle = (HashMap<Long, String>) hInsertUnknownUnResolve.get(sKey);
                        long lUnknownwordsgoogleid = 0;
                        // iMaxSize sums the sizes of the inner maps seen so far, counting entries
                        // that are skipped below.
                        iMaxSize += hmInsertUnknownGoogle.size();
                        for (Map.Entry<Long, String> uData : hmInsertUnknownGoogle.entrySet()) {
                            sValue = uData.getValue();
                            if (sValue == null) continue;
                            lUnknownwordsgoogleid = uData.getKey();
                            if (lUnknownwordsgoogleid == 0) continue;
                            // Values have the form "words|count" and extra parts are ignored.
                            // "foo|" splits to one element because split drops trailing empty
                            // strings, so it is skipped.
                            saSourceCount = sValue.split("[|]");
                            if (saSourceCount.length < 2) continue;
                            sourcewords = saSourceCount[0];
                            // Integer.valueOf throws NumberFormatException for a non-numeric count
                            // such as "foo|x".
                            iCountTimes = Integer.valueOf(saSourceCount[1]);
                            if (sourcewords.length() == 0 || iCountTimes == 0) continue;
                            if (iCount == 1) {
                                // INSERT IGNORE skips rows whose supplied id collides with an
                                // existing key instead of failing the whole multi-row statement.
                                sCommandText += " INSERT IGNORE into unknownwordsgoogle (id, languagepaircode, domaincode, words, ";
                                sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                                sCommandText += "values ";
                            }
                            // Each row has seven placeholders, filled by the params added just
                            // below in the same order. The two now() calls are not bound.
                            sCommandText += "(?, ?, ?, ?, ?, now(), ?, now(), ?)";
                            params.add(lUnknownwordsgoogleid);
                            params.add(sLPCode);
                            params.add(sDomainCode);
                            params.add(sourcewords);
                            params.add(iCountTimes);
                            params.add(sUserId);
                            params.add(sUserId);
                            if (iCount < iMaxSize) sCommandText += ", ";
                            iCount++;
                        }
                    } catch (Exception e) {
                    }
                }
                // The connection is opened only after every row is built. A non-empty map whose
                // entries are all skipped still connects but sends nothing.
                oConn = DriverManager.getConnection(db.connectionString);
                // setLoginTimeout is global to DriverManager. It is called after getConnection, so
                // it applies to later connection attempts, not this one.
                DriverManager.setLoginTimeout(db.connectionTimeout);
                if (sCommandText.length() > 0) {
                    runUpdate(oConn, sCommandText, params.toArray());
                }
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            // The exception returned by writeError is the one rethrown.
            e = db.writeError(e);
            throw e;
        } finally {
            CloseConnection(null, oStatement, oConn);
        }
    }

	/**
	 * Inserts every "words|count" entry of hmData that is keyed by a nonzero id, all in one INSERT
	 * IGNORE statement. Null values, zero ids, entries without "|", empty words and zero counts
	 * are skipped. A non-numeric count is not caught here and goes to writeError.
	 */
	public void insertUnknownWordsGoogle(String domaincode, HashMap<Long, String> hmData, String userid, String languagepaircode) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (hmData != null && hmData.size() != 0) {
                oConn = DriverManager.getConnection(db.connectionString);
                DriverManager.setLoginTimeout(db.connectionTimeout);
                int iCount = 1;
                sCommandText = "";
                ArrayList<Object> params = new ArrayList<Object>();
                long lUnknownwordsgoogleid = 0;
                for (Map.Entry<Long, String> uData : hmData.entrySet()) {
                    String sValue = uData.getValue();
                    if (sValue == null) continue;
                    lUnknownwordsgoogleid = uData.getKey();
                    if (lUnknownwordsgoogleid == 0) continue;
                    String[] saSourceCount = sValue.split("[|]");
                    if (saSourceCount.length < 2) continue;
                    String sourcewords = saSourceCount[0];
                    Integer iCountTimes = Integer.valueOf(saSourceCount[1]);
                    if (sourcewords.length() == 0 || iCountTimes == 0) continue;
                    if (iCount == 1) {
                        sCommandText += " INSERT IGNORE into unknownwordsgoogle (id, languagepaircode, domaincode, words, ";
                        sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                        sCommandText += "values ";
                    }
                    sCommandText += "(?, ?, ?, ?, ?, now(), ?, now(), ?)";
                    params.add(lUnknownwordsgoogleid);
                    params.add(languagepaircode);
                    params.add(domaincode);
                    params.add(sourcewords);
                    params.add(iCountTimes);
                    params.add(userid);
                    params.add(userid);
                    if (iCount < hmData.size()) sCommandText += ", ";
                    iCount++;
                }
                if (sCommandText.length() > 0) runUpdate(oConn, sCommandText, params.toArray());
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

	/**
	 * Inserts one unknownwordscontext row with unknowntype 2 per "id|context" entry, sending at
	 * most 200 rows per statement.
	 */
	public void insertUnknownWordsGoogleContext(String jobid, String domaincode, ArrayList<String> contextList, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (contextList != null && contextList.size() != 0) {
                oConn = DriverManager.getConnection(db.connectionString);
                DriverManager.setLoginTimeout(db.connectionTimeout);
                // For example, 450 entries run as statements of 200, 200 and 50 rows.
                int iMaxExcute = 200;
                int iCount = 1;
                ArrayList<Object> params = new ArrayList<Object>();
                for (int i = 0; i < contextList.size(); i++) {
                    if (iCount == 1) {
                        sCommandText = "";
                        sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                        sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                        sCommandText += "values ";
                        // Clearing params at the start of each batch keeps each statement's values
                        // aligned with its own placeholders, five per row.
                        params.clear();
                    }
                    // An entry without "|" throws ArrayIndexOutOfBoundsException, which goes to
                    // writeError. Batches sent earlier are not undone here.
                    String[] idcontext = contextList.get(i).split("[|]");
                    sCommandText += "(?, ";
                    params.add(idcontext[0]);
                    sCommandText += "?, ";
                    params.add(idcontext[1]);
                    sCommandText += "?, 2, ";
                    params.add(jobid);
                    sCommandText += "now(), ";
                    sCommandText += "?, now(), ";
                    sCommandText += "?)";
                    params.add(userid);
                    params.add(userid);
                    // No comma is added after the last entry overall or after the last row of a
                    // full batch.
                    if (i != (contextList.size() - 1) && (iCount < iMaxExcute)) sCommandText += ", ";
                    if (iCount == iMaxExcute) {
                        iCount = 1;
                        runUpdate(oConn, sCommandText, params.toArray());
                        // Resetting the text marks the batch as sent, so the final flush below
                        // runs only for a partial batch. With exactly 400 entries it does not run.
                        sCommandText = "";
                    } else iCount++;
                }
                if (sCommandText.length() > 0) {
                    runUpdate(oConn, sCommandText, params.toArray());
                }
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
                if (oConn != null) {
                    oConn.close();
                    oConn = null;
                }
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

	/**
	 * Inserts each word with the shared domain, count and user in batches of 200 rows, and the
	 * table assigns the id. An empty list returns before connecting. A null list throws
	 * NullPointerException, which goes to writeError.
	 */
	public void insertUnknownWordsGoogle(String domaincode, ArrayList<String> wordslist, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (wordslist.size() == 0) return;
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int iMaxExcute = 200;
            int iCount = 1;
            String words = "";
            ArrayList<Object> params = new ArrayList<Object>();
            for (int i = 0; i < wordslist.size(); i++) {
                if (iCount == 1) {
                    sCommandText = "";
                    sCommandText += " insert into unknownwordsgoogle (domaincode, words, ";
                    sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                    sCommandText += "values ";
                    params.clear();
                }
                words = wordslist.get(i);
                sCommandText += "(?, ?, ?, now(), ?, now(), ?)";
                params.add(domaincode);
                params.add(words);
                params.add(count);
                params.add(userid);
                params.add(userid);
                if (i != (wordslist.size() - 1) && (iCount < iMaxExcute)) sCommandText += ", ";
                if (iCount == iMaxExcute) {
                    iCount = 1;
                    runUpdate(oConn, sCommandText, params.toArray());
                    sCommandText = "";
                } else iCount++;
            }
            if (sCommandText.length() > 0) {
                runUpdate(oConn, sCommandText, params.toArray());
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

    /**
     * For each non-empty word, inserts an unknownwordsgoogle row with count 1, then links the
     * generated id to context in unknownwordscontext. A null or empty list is reported as an
     * error.
     */
    public void insertUnknownWordsGoogle(String jobid, String domaincode, String context, ArrayList<String> wordslist, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            if (wordslist == null || wordslist.size() == 0) throw new Exception("words not found.");
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int uwgoogleid = 0;
            String sourcewords = "";
            for (int i = 0; i < wordslist.size(); i++) {
                sourcewords = wordslist.get(i);
                if (sourcewords.length() == 0) continue;
                sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
                sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
                sCommandText += "values (?, ?, 1, now(), ?, now(), ?)";
                PreparedStatement oInsert = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
                oStatement = oInsert;
                oInsert.setString(1, domaincode);
                oInsert.setString(2, sourcewords);
                oInsert.setString(3, userid);
                oInsert.setString(4, userid);
                int output = oInsert.executeUpdate();
                if (output > -1) {
                    ResultSet rs = oStatement.getGeneratedKeys();
                    // The generated key is read as an int. When none comes back the id stays 0 and
                    // no context row is written.
                    if (rs.next()) {
                        uwgoogleid = rs.getInt(1);
                    }
                }
                if (uwgoogleid > 0) {
                    sCommandText = "";
                    sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                    sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                    sCommandText += "values (?, ?, ?, 2, ";
                    sCommandText += "now(), ";
                    sCommandText += "?, now(), ";
                    sCommandText += "?)";
                    runUpdate(oConn, sCommandText, uwgoogleid, context, jobid, userid, userid);
                }
                sourcewords = "";
                // Resetting the id keeps a word whose key lookup returns nothing from being linked
                // through the previous word's id.
                uwgoogleid = 0;
                if (oStatement != null) {
                    oStatement.close();
                    oStatement = null;
                }
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }
	
	/**
	 * This single-word form binds count as a string. It adds a context row only when a generated
	 * key is returned.
	 */
	public void insertUnknownWordsGoogle(String jobid, String domaincode, String context, String words, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            int uwgoogleid = 0;
            sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
            sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
            sCommandText += "values (?, ?, ?, now(), ?, now(), ?)";
            PreparedStatement oInsert = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
            oStatement = oInsert;
            oInsert.setString(1, domaincode);
            oInsert.setString(2, words);
            oInsert.setString(3, count);
            oInsert.setString(4, userid);
            oInsert.setString(5, userid);
            int output = oInsert.executeUpdate();
            if (output > -1) {
                ResultSet rs = oStatement.getGeneratedKeys();
                if (rs.next()) {
                    uwgoogleid = rs.getInt(1);
                }
            }
            if (uwgoogleid > 0) {
                sCommandText = "";
                sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
                sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
                sCommandText += "values (?, ?, ?, 2, ";
                sCommandText += "now(), ";
                sCommandText += "?, now(), ";
                sCommandText += "?)";
                runUpdate(oConn, sCommandText, uwgoogleid, context, jobid, userid, userid);
            }
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }

    /**
     * Adds count to the stored count of the row with this id. domaincode, words and updatedby
     * change only when IsEmpty reports them non-empty, and updateddate is always set.
     */
    public void updateUnknownWordsGoogle(String id, String domaincode, String words, String count, String userid) throws Exception {
        String sCommandText = "";
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection(db.connectionString);
            DriverManager.setLoginTimeout(db.connectionTimeout);
            ArrayList<Object> params = new ArrayList<Object>();
            // Params are added in the same order as the placeholders they fill, with id always
            // last.
            sCommandText = " update unknownwordsgoogle set count = count + ?";
            params.add(count);
            if (!IsEmpty(domaincode)) {
                sCommandText += ", domaincode = ?";
                params.add(domaincode);
            }
            if (!IsEmpty(words)) {
                sCommandText += ", words = ?";
                params.add(words);
            }
            sCommandText += ", updateddate = now() ";
            if (!IsEmpty(userid)) {
                sCommandText += ", updatedby = ?";
                params.add(userid);
            }
            sCommandText += " where id = ?";
            params.add(id);
            runUpdate(oConn, sCommandText, params.toArray());
            if (oStatement != null) {
                oStatement.close();
                oStatement = null;
            }
            if (oConn != null) {
                oConn.close();
                oConn = null;
            }
        } catch (Exception e) {
            e = db.writeError(e);
            throw e;
        } finally {
            if (oStatement != null) {
                try {
                    oStatement.close();
                } catch (SQLException se) {
                }
                oStatement = null;
            }
            if (oConn != null) {
                try {
                    oConn.close();
                } catch (SQLException se) {
                }
                oConn = null;
            }
        }
    }
}
