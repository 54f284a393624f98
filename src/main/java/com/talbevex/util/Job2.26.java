package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * Database query methods for translation servers, unknown words, accounts, domains and jobs.
 */
public class Job2 {

  /**
   * Used only by getAccountDomain.
   */
  private Config2 config = null;
  
  /**
   * Supplies the foundation account number to getFoundationDomain.
   */
  private Registry oReg = null;
  /**
   * Supplies the connection string, login timeout, query helpers and error logging for every
   * method.
   */
  private DB db = null;
  

  
  /**
   * Returns the next translateserver id as a string, "1" when the table has no ids.
   */
  private String getMaxTranslateServerID() throws Exception
  {
    ResultSet oResultSet = null;
    String sCommandText = "";
    String nextid = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;
    java.sql.Statement oStatement = null;
    
    
    try
    { 
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);
  
      // MAX with no GROUP BY always yields one row; on an empty table it is NULL, and line 65
      // turns that into "1". With ids 3 and 7 the result is "8".
      sCommandText+=" select max( ifnull( id,0) )+1  nextid from  translateserver ";

      oStatement = oConn.createStatement();
      oResultSet = oStatement.executeQuery(sCommandText);

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) 
      {
        HashMap<String, Object> oRow = new HashMap<String, Object>(); 
        for(int i=1; i<=columns; ++i) 
        {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        } 
        alData.add(oRow); 
      }
      if (alData.size() != 0)
      {
        String id = "";
        for (int i = 0; i < alData.size(); i++)
        {
          HashMap<String, Object> oRow = alData.get(i);
          nextid =  oRow.get("nextid")==null?"1":oRow.get("nextid").toString();
        }

        // Each resource is closed and nulled here so the finally block skips it; on an exception
        // the finally block closes whatever is still open.
        if (oResultSet != null)
        {
          oResultSet.close();
          oResultSet = null;
        }
        if (oStatement != null)
        {
          oStatement.close();
          oStatement = null;
        }
        if (oConn != null)
        {
          oConn.close();
          oConn = null;
        } 
        if (nextid.equals("")){nextid = "1";}
        return nextid;
      }
      return "";
    }
    catch (Exception e)
    {
      // The exception returned by db.writeError is the one rethrown to the caller.
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }    
  }
  
  /**
   * Maps each word to its count as a string, across all domains when domaincode is empty. A null
   * word is stored under the empty-string key.
   */
  public HashMap getUnknownWordsGoogleWithCount(String domaincode) throws Exception{
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    
    Connection oConn = null;
    PreparedStatement oStatement = null;
    ResultSet oResultSet = null;
    HashMap table = new HashMap();
    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      String sCommandText = "";
      sCommandText =
      " SELECT distinct words,count FROM unknownwordsgoogle u where 1=1 ";
      if (!IsEmpty(domaincode))
      {
        sCommandText += " and domaincode=?";
      }
      
      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(domaincode))
      {
        oStatement.setString(1, domaincode);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      
      for (HashMap<String,Object> obj:alData){
        String words = obj.get("words")==null?"":obj.get("words").toString();
        String count = obj.get("count")==null?"":obj.get("count").toString();
        // Several rows can share a word with different counts because DISTINCT covers both
        // columns. The first row wins, and with no ORDER BY the database decides which one that
        // is.
        if (!table.containsKey(words)){
          table.put(words, count);
        }
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (oStatement != null)
      {
        oStatement.close();
        oStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }

    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return (HashMap)table;
  }
  
  
  /**
   * Maps each word to "id|count", across all domains when domaincode is empty. The first row per
   * word is kept.
   */
  public HashMap<String,String> getUnknownWordsGoogleByDomain(String domaincode) throws Exception{
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    
    Connection oConn = null;
    PreparedStatement oStatement = null;
    ResultSet oResultSet = null;
    HashMap<String,String> table = new HashMap<String,String>();
    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      String sCommandText = "";
      sCommandText =
      " SELECT distinct id,words,count FROM unknownwordsgoogle u where 1=1 ";
      if (!IsEmpty(domaincode))
      {
        sCommandText += " and domaincode=?";
      }
      
      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(domaincode))
      {
        oStatement.setString(1, domaincode);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      
      for (HashMap<String,Object> obj:alData){
        String id = obj.get("id")==null?"":obj.get("id").toString();
        String words = obj.get("words")==null?"":obj.get("words").toString();
        String count = obj.get("count")==null?"":obj.get("count").toString();
        if (!table.containsKey(words)){
          // The value packs id and count as "id|count", for example id 12 and count 5 give "12|5".
          // Null parts become empty strings, so a null count gives "12|".
          table.put(words, id+"|"+count);
        }
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (oStatement != null)
      {
        oStatement.close();
        oStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }

    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return table;
  }
  
  /**
   * Column labels are lower-cased, so row keys are accountno, id, username and nonbillable.
   */
  public ArrayList<HashMap<String, Object>> getAccountUser(String accountNo)
      throws Exception {
    ResultSet oResultSet = null;
    PreparedStatement oStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;

    try {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      sCommandText = " SELECT accountno, id, username, nonbillable FROM accountuser ";

      // With an empty account number, users of every account are returned.
      if (!IsEmpty(accountNo)) {
        sCommandText += " where accountno= ?";
      }

      oStatement = oConn.prepareStatement(sCommandText);
      if (!IsEmpty(accountNo)) {
        oStatement.setString(1, accountNo);
      }
      oResultSet = oStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next()) {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i) {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }

      if (oResultSet != null) {
        oResultSet.close();
        oResultSet = null;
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
      CloseConnection(oResultSet, oStatement, oConn);
    }

    return alData;
  }

    /**
     * Delegates to config with two empty strings. Errors are logged through db and rethrown.
     */
    public ArrayList<HashMap<String, Object>> getAccountDomain(String accountNo) throws Exception {
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    try {
      alData = config.getAcountDomain(accountNo, "", "");
    } catch (Exception e) {
      e = db.writeError(e);
      throw e;
    } 

    return alData;
  }

  public ArrayList<HashMap<String, Object>> getFoundationDomain()
      throws Exception {
    ResultSet oResultSet = null;
    PreparedStatement rsStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;

    try {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      //Foundation account-----------------------------------
      String sFoundationAccount = oReg.getLookupDataRegistry("General", "FoundationAccountNo");
      // A missing or empty foundation account skips the query, so the method returns an empty
      // list.
      if(sFoundationAccount != null && sFoundationAccount.length() > 0){
        sCommandText = "SELECT ad.domaincode,dc.domainname,ad.languagepaircode, ad.accountno, dc.versionno defaultversion, sdv.versionno, dc.capitalizecode ";
        sCommandText += ",ifnull(dc.sourcelanguagevariant,'') sourcelanguagevariant, ifnull(dc.targetlanguagevariant,'') targetlanguagevariant, sdv.subdomainversionstatuscode ";
        sCommandText += "FROM accountdomain ad ";
        sCommandText += "inner join domain dc on dc.domaincode=ad.domaincode and dc.languagepaircode=ad.languagepaircode ";
        sCommandText += "inner join topleveldomain td on td.id=dc.topleveldomainid ";
        sCommandText += "inner join subdomainversion sdv on sdv.domaincode=dc.domaincode and sdv.subdomainversionstatuscode=7 ";
        // Only account domains with no dates at all, or whose window contains the current time,
        // are returned.
        sCommandText += "where ((startdate is null and enddate is null) or (now() between startdate and enddate)) ";          
        sCommandText += "AND ad.disabled=0 AND dc.disabled=0 and dc.enginetype=0 and dc.tempflag=0 ";
        sCommandText += "AND ad.accountno = ? ";
        // Grouping yields one row per domain code even when several subdomain versions match.
        sCommandText += "group by dc.domaincode ";
        
        sCommandText = db.prepareQuery(sCommandText);
    
        rsStatement = oConn.prepareStatement(sCommandText);
        rsStatement.setString(1, db.getValue2(sFoundationAccount));
      
        oResultSet = rsStatement.executeQuery();
        ResultSetMetaData oMeta = oResultSet.getMetaData();

        int columns = oMeta.getColumnCount();
        while (oResultSet.next()) {
          HashMap<String, Object> oRow = new HashMap<String, Object>();
          for (int i = 1; i <= columns; ++i) {
            oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
          }
          alData.add(oRow);
        }
      }
      //Foundation account-----------------------------------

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
    } catch (Exception e) {
      e = db.writeError(e);
      throw e;
    } finally {
      CloseConnection(oResultSet, rsStatement, oConn);
    }

    return alData;
  }

  /**
   * Null or blank input gives 0. Trimming applies only to the blank check, so " 7" still reaches
   * parseInt with its space and throws NumberFormatException.
   */
  private int chkNullIntObj(Object object) {
	    if (object == null) {
	        return 0;
	    }
	    if (object.toString().trim().length() == 0) {
	        return 0;
	    }
	    else {
	        return Integer.parseInt(object.toString());
	    }
  }
  
  /**
   * Each close swallows its own SQLException so the remaining resources still get closed. Nulling
   * the parameters does not touch the caller's variables, so callers null their own.
   */
  private void CloseConnection(ResultSet oResultSet,PreparedStatement rsStatement,Connection oConn) {
    if (oResultSet != null) {
      try {
        oResultSet.close();
      } catch (SQLException e) {
      }
      oResultSet = null;
    }
    if (rsStatement != null) {
      try {
        rsStatement.close();
      } catch (SQLException e) {
      }
      rsStatement = null;
    }
    if (oConn != null) {
      try {
        oConn.close();
      } catch (SQLException e) {
      }
      oConn = null;
    }
  }

  /**
   * This overload serves the plain Statement in getMaxTranslateServerID. Calls that pass a
   * PreparedStatement resolve to the more specific overload above.
   */
  private void CloseConnection(ResultSet oResultSet,java.sql.Statement oStatement,Connection oConn) {
    if (oResultSet != null) {
      try {
        oResultSet.close();
      } catch (SQLException e) {
      }
      oResultSet = null;
    }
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
 
  /**
   * Returns at most the rows for the given job id, or an empty list when none exists.
   */
  public ArrayList<HashMap<String, Object>> getJobUnknownInfo(String jobID)
  throws Exception
  {
    ResultSet oResultSet = null;
    PreparedStatement rsStatement = null;
    String sCommandText = "";
    ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
    Connection oConn = null;


    try
    {
      oConn = java.sql.DriverManager.getConnection(db.connectionString);
      DriverManager.setLoginTimeout(db.connectionTimeout);

      // job languages, domain keys and unknown-dictionary setting
      sCommandText = "select j.id, j.languagepaircode, j.domaincode, l1.languageabbreviation sourcelanguage, ";
      sCommandText += " l2.languageabbreviation targetlanguage, c.googleapikey, ";
      sCommandText += " ifnull(c.externaltranslationkey1,'') externaltranslationkey1,";
      sCommandText += " ifnull(c.externaltranslationkey2,'') externaltranslationkey2";
      // Returned as the strings 'true' or 'false'; a null setting counts as false. Unlike the two
      // external keys, googleapikey is not coalesced and may be null.
      sCommandText += " , case ifnull(c.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
      sCommandText += " from job j left outer join domain c on c.domaincode=j.domaincode"; 
      sCommandText += " and c.languagepaircode=j.languagepaircode";
      // The domain must also match on language variants, with null and '' treated as equal.
      sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(c.sourcelanguagevariant,'')";
      sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(c.targetlanguagevariant,'')";
      sCommandText += " left outer join languagepair lp on j.languagepaircode=lp.languagepaircode";
      sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode";
      sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode";
      sCommandText += " where j.id = ?";

      rsStatement = oConn.prepareStatement(sCommandText);
      rsStatement.setString(1, jobID);
      oResultSet = rsStatement.executeQuery();

      ResultSetMetaData oMeta = oResultSet.getMetaData();

      int columns = oMeta.getColumnCount();
      while (oResultSet.next())
      {
        HashMap<String, Object> oRow = new HashMap<String, Object>();
        for (int i = 1; i <= columns; ++i)
        {
          oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));
        }
        alData.add(oRow);
      }
      if (oResultSet != null)
      {
        oResultSet.close();
        oResultSet = null;
      }
      if (rsStatement != null)
      {
        rsStatement.close();
        rsStatement = null;
      }
      if (oConn != null)
      {
        oConn.close();
        oConn = null;
      }
    }
    catch (Exception e)
    {
      e = db.writeError(e);
      throw e;
    }
    finally
    {
      CloseConnection(oResultSet, rsStatement, oConn);
    }
    return alData;
  }


}
