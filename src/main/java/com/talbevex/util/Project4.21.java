package com.talbevex.util;

import LSBilling.LSBilling_2;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

public class Project4 {
    private DB db = null;
    ServletContext _application = null;

    public int getCustomEnginesInDevelopmentCount(String accountNo, String customizationType) throws Exception{
        // Loads the configured JDBC driver before getConnection. It runs outside the try, so a
        // load failure is thrown as is, not through db.writeError.
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try {
            con = DriverManager.getConnection(db.connectionString);

            String sql = " ";
            // The count is of distinct domain codes, so a domain with several matching versions is
            // counted once.
            sql += " select count(distinct d.domaincode) ";
            sql += " from domain d ";
            sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
            // The status tests below compare dv columns, so a domain with no subdomainversion row
            // yields NULL there and is not counted.
            sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";
            sql += " where td.tempflag=0 and d.tempflag=0 ";
            sql += " and dv.subdomainversionstatuscode<>7 ";
            sql += " and dv.subdomainversionstatuscode<>8 ";
            // Only "1" selects customizationtype=1. Any other value, including an empty string,
            // selects 0.
            if (customizationType.equals("1")) {
                sql += " and d.customizationtype=1 ";
            }
            else {
                sql += " and d.customizationtype=0 ";
            }
            // An empty accountNo drops the account filter, so the count covers all accounts.
            if (!IsEmpty(accountNo)) {
                sql += " and td.accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            // Placeholders are bound in the order their clauses were appended. Any new optional
            // clause must be added at the same position in both places, or values go to the wrong
            // placeholder.
            int p = 1;

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
               // A count query always returns one row. The value is read through its string form,
               // so any numeric type the driver returns parses to an int.
               iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    public int getCustomEnginesPreparationCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "1");
    }

    public int getCustomEnginesProcessingCount(String accountNo, String customizationType) throws Exception{
        // Processing uses status 11 for customization type "1" and status 2 for every other type.
        // A null customizationType throws here, outside any try, so db.writeError is not called.
        if (customizationType.equals("1")) {
            return getCustomEnginesCountByStatus(accountNo, customizationType, "11");
        }
        else {
            return getCustomEnginesCountByStatus(accountNo, customizationType, "2");
        }
    }

    public int getCustomEnginesTrainingCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "4");
    }

    public int getCustomEnginesDiagnosticCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "6");
    }

    public int getCustomEnginesProductionCount(String accountNo, String customizationType) throws Exception{
        return getCustomEnginesCountByStatus(accountNo, customizationType, "7");
    }

    public int getCustomEnginesCountByStatus(String accountNo, String customizationType, String statusCode) throws Exception{
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = "";
            sql += " select count(distinct d.domaincode) ";
            sql += " from domain d ";
            sql += " inner join topleveldomain td on td.id=d.topleveldomainid ";
            sql += " left outer join subdomainversion dv on dv.domaincode=d.domaincode ";
            sql += " where td.tempflag=0 and d.tempflag=0 ";
            if (customizationType.equals("1")) {
                sql += " and d.customizationtype=1 ";
            }
            else {
                sql += " and d.customizationtype=0 ";
            }
            // An empty statusCode drops the status filter, so every version status counts.
            if (!IsEmpty(statusCode)) {
                sql += " and dv.subdomainversionstatuscode=?";
            }
            if (!IsEmpty(accountNo)) {
                sql += " and td.accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(statusCode)) {
                rsStatement.setInt(p++, db.getIntegerDB(statusCode));
            }
            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
               iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    /**
     * Counts top-level domains that have basic but not full customization, optionally for one
     * account.
     */
    public int getCustomEnginesBasicUsedCount(String accountNo) throws Exception{
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        int iCount = 0;
        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = " ";
            sql += " select count(id) from topleveldomain ";
            sql += " where tempflag=0 ";
            sql += " and basiccustomization=1 ";
            sql += " and fullcustomization=0 ";
            if (!IsEmpty(accountNo)) {
                sql += " and accountno=?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(accountNo)) {
                rsStatement.setInt(p++, db.getIntegerDB(accountNo));
            }

            rst = rsStatement.executeQuery();
            if (rst.next()) {
                iCount = Integer.parseInt(rst.getObject(1).toString());
            }
        }
        catch (Exception e) {
            throw db.writeError(e);
        }
        finally {
            if (rst != null) {
                rst.close();
                }
            if (rsStatement != null) {
               rsStatement.close();
            }
            if (con != null) {
               con.close();
            }
        }
        return iCount;
    }

    public void upgradeSubDomainCustomization(int authAccountNo, int authUserId, String accountNo, String topLevelDomainId, String domainCode) throws Exception {
        AtomicReference<Integer> errorNo = new AtomicReference<Integer>();
        AtomicReference<String> errorText = new AtomicReference<String>();
        LSBilling_2 LSBilling = new LSBilling_2(_application);

        try
        {
            // The integer arguments are parsed before the call, so a bad accountNo,
            // topLevelDomainId or domainCode fails before any billing work starts.
            LSBilling.UnitTransaction.UpgradeSubDomainCustomization(authAccountNo, authUserId, getInt(accountNo), getInt(topLevelDomainId), getInt(domainCode), errorNo, errorText);
        }
        finally
        {
            // Runs even when the upgrade throws, so the billing object is always cleaned up.
            LSBilling.Cleanup();
            LSBilling = null;
        }
    }

    /**
     * Returns one map per enabled domain row joined to its top-level domain. Each filter is
     * applied only when its argument is non-empty, and the list is empty when nothing matches.
     */
    public ArrayList<HashMap<String, Object>> getActiveDomainByAccountNoAndLP(String accountNo, String sourceLanguageAbbreviation, String targetLanguageAbbreviation) throws Exception
    {
        Class.forName(db.driver).newInstance();
        Connection con = null;
        ResultSet rst = null;
        PreparedStatement rsStatement = null;
        ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String,Object>>();

        try
        {
            con = DriverManager.getConnection(db.connectionString);

            String sql = "SELECT * ";
            sql += " FROM domain dc ";
            sql += " inner join topleveldomain td on td.id=dc.topleveldomainid ";
            // Only disabled domains are excluded here. Unlike the counts, rows with tempflag set
            // are kept.
            sql += " where  dc.disabled=0 ";
            if (!IsEmpty(accountNo))
            {
                sql += " and td.accountno = ?";
            }

            if (!IsEmpty(sourceLanguageAbbreviation))
            {
                sql += " and td.sourcelanguage = ?";
            }

            if (!IsEmpty(targetLanguageAbbreviation))
            {
                sql += " and td.targetlanguage = ?";
            }

            sql = db.prepareQuery(sql);
            rsStatement = con.prepareStatement(sql);

            int p = 1;

            if (!IsEmpty(accountNo))
            {
                // The account number is bound as text here, while the count queries bind it as an
                // integer.
                rsStatement.setString(p++, accountNo);
            }

            if (!IsEmpty(sourceLanguageAbbreviation))
            {
                rsStatement.setString(p++, sourceLanguageAbbreviation);
            }

            if (!IsEmpty(targetLanguageAbbreviation))
            {
                rsStatement.setString(p++, targetLanguageAbbreviation);
            }

            rst = rsStatement.executeQuery();
            ResultSetMetaData oMeta = rst.getMetaData();
            int columns = oMeta.getColumnCount();
            while (rst.next())
            {
                HashMap<String, Object> oRow = new HashMap<String, Object>();

                for (int i = 1; i <= columns; ++i) {
                    // The keys are column labels, and both joined tables have a tempflag column.
                    // The map keeps one tempflag entry, holding the value of whichever column
                    // comes later in the result.
                    oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
                }

                alData.add(oRow);
            }

            return alData;
        }
        catch (Exception e)
        {
            throw db.writeError(e);
        }
        finally
        {
            if (rst != null) {
                rst.close();
                }

            if (rsStatement != null) {
               rsStatement.close();
            }

            if (con != null) {
               con.close();
            }
        }
    }
}
