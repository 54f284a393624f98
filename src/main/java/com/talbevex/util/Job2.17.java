package com.talbevex.util;

import com.talbevex.info.DB;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Job2 {
   private DB db = null;
   public String getStackTrace(Exception exception) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, IOException {     
      String sError = "";
      Writer writer = null;
      try {
         // store the output such that we can add it to the return
         writer = new StringWriter();
         PrintWriter printWriter = new PrintWriter(writer);
         exception.printStackTrace(printWriter);
         sError = writer.toString();
      }
      catch (Exception e) {   
         db.writeError(e);
      }
      finally {
         if (writer != null) try { writer.close(); } catch (IOException e) {}
      }
      return sError;
   }
   
   private void insertAccountJobSummary(ArrayList<HashMap<String, Object>> alData, String startDate, String endDate) throws Exception {
      Class.forName(db.driver).newInstance();
      Connection oConn = null;
      Statement stmt = null;
      StringBuilder sbQuery = null;
            
      try {
         if (alData == null || alData.size() == 0) {
            return;
         }
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         stmt = oConn.createStatement();
                
         sbQuery = new StringBuilder();

         sbQuery.append("insert into accountjobsummary (accountno, accountname, statuscode, statusname, totaljobs, sourcewordscount, startdatetime, enddatetime) ");
         sbQuery.append("values ");
            
         for (int i = 0; i < alData.size(); i++) {
            sbQuery.append("(");               
            sbQuery.append(getHashMapValue(alData.get(i), "accountno").replace("'", "''") + ",");
            sbQuery.append("'" + getHashMapValue(alData.get(i), "shortname").replace("'", "''") + "',");
            sbQuery.append(getHashMapValue(alData.get(i), "jobstatuscode").replace("'", "''") + ",");
            sbQuery.append("'" + getHashMapValue(alData.get(i), "jobstatusname").replace("'", "''") + "',");
            sbQuery.append(getHashMapValue(alData.get(i), "totaljobs").replace("'", "''") + ",");
            sbQuery.append(getHashMapValue(alData.get(i), "sourcewordscount").replace("'", "''") + ",");
            sbQuery.append("'" + startDate.replace("'", "''") + "',");
            sbQuery.append("'" + endDate.replace("'", "''") + "'");
            if (i < alData.size() - 1) {
               sbQuery.append("), ");
            }
            else {
               sbQuery.append(") ");
            }
         }
         sbQuery.append("; ");
            
         stmt.executeUpdate(sbQuery.toString());
         
         if (stmt != null) { stmt.close(); stmt = null; }
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         if (stmt != null) try { stmt.close(); } catch (SQLException e) {} stmt = null;
         if (oConn != null) try { oConn.close(); } catch (SQLException e) {} oConn = null;
      }         
   }
   
   private String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
      String returnString = "";
      if (hashMapObject != null && hashMapObject.get(columnName) != null) {
         returnString = hashMapObject.get(columnName).toString();
      }
      return returnString;
   }
   
   public ArrayList<HashMap<String, Object>> getUnknownWords(String domaincode, String sourcewordslist) throws Exception  {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      Statement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " SELECT distinct id, domaincode, sourcewords, targetwords, count, ";
         sCommandText += "createddate, createdby, updateddate, updatedby ";
         sCommandText += "FROM unknownwords j where 1=1 ";
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode='" + domaincode.replace("'", "''") + "'";
         }
         if (!IsEmpty(sourcewordslist)) {
            sCommandText += " and sourcewords in ("+sourcewordslist+")";
         }
         oStatement = oConn.createStatement();
         oResultSet = oStatement.executeQuery(sCommandText);
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }    
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, oStatement, oConn);
      }
      return alData;
   }
   
   public HashMap<String, Object> getUnknownWordsService(String domaincode, String sourcewordslist) throws Exception  {
      return getUnknownWordsService(domaincode, sourcewordslist, "");
   }
   
   public HashMap<String, Object> getUnknownWordsService(String domaincode, String sourcewordslist, String languagepaircode) throws Exception  {
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      String sCommandText = "";
      int p;
      HashMap<String,Object> hmUnknownWords = new HashMap<String, Object>();
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      try {
         if (sourcewordslist == null || sourcewordslist.trim().length() == 0) {
            return hmUnknownWords;
         }
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         
         sCommandText = " Select * from ( ";
         sCommandText += " SELECT distinct id, domaincode, sourcewords, targetwords, count ";
         sCommandText += " FROM unknownwords where sourcewords in (" + sourcewordslist + ") ";
         
         if (!IsEmpty(languagepaircode)) {
            sCommandText += " and languagepaircode=?";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode=?";
         }
         
         sCommandText += " union distinct ";
         sCommandText += " SELECT distinct id, domaincode, words sourcewords, 'LSUNGLS' targetwords, count FROM ";
         sCommandText += " unknownwordsgoogle where words in (" + sourcewordslist + ") ";

         if (!IsEmpty(languagepaircode)) {
            sCommandText += " and languagepaircode=?";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode=?";
         }
         
         sCommandText += " ) au order by sourcewords;";
         
         rsStatement = oConn.prepareStatement(sCommandText);
         p = 1;         
         if (!IsEmpty(languagepaircode)) {
            rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
         }
         if (!IsEmpty(domaincode)) {
            rsStatement.setInt(p++, db.getIntegerDB(domaincode));
         }
         
         if (!IsEmpty(languagepaircode)) {
            rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
         }
         if (!IsEmpty(domaincode)) {
            rsStatement.setInt(p++, db.getIntegerDB(domaincode));
         }
         
         oResultSet = rsStatement.executeQuery();
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }

         // Rows with a real translation take precedence over "LSUNGLS" placeholder rows
         String sourcewords = "";
         String targetwords = "";
         for (HashMap<String, Object> hashMap : alData) {
            sourcewords = hashMap.get("sourcewords") == null ? "" : hashMap.get("sourcewords").toString();
            targetwords = hashMap.get("targetwords") == null ? "" : hashMap.get("targetwords").toString();
            if (!hmUnknownWords.containsKey(sourcewords)) {
               if (targetwords.equals("LSUNGLS")) {
                  hashMap.put("targetwords", "");
               }
               hmUnknownWords.put(sourcewords, hashMap);
            }
            else if (hmUnknownWords.containsKey(sourcewords) && !targetwords.equals("LSUNGLS")) {
               hmUnknownWords.put(sourcewords, hashMap);
            }
         }
         
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (rsStatement != null) { rsStatement.close(); rsStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, rsStatement, oConn);
      }
      return hmUnknownWords;
   }
   
   public ArrayList<HashMap<String, Object>> getUnknownWords(String id, String domaincode, String sourcewords, String targetwords, String count) throws Exception  {
      ResultSet oResultSet = null;
      String sCommandText = "";
      ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
      Connection oConn = null;
      Statement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " SELECT distinct id, domaincode, sourcewords, targetwords, count, ";
         sCommandText += "createddate, createdby, updateddate, updatedby ";
         sCommandText += "FROM unknownwords j where 1=1 ";
         if (!IsEmpty(id)) {
            sCommandText += " and id='" + id.replace("'", "''") + "'";
         }
         if (!IsEmpty(domaincode)) {
            sCommandText += " and domaincode='" + domaincode.replace("'", "''") + "'";
         }
         if (!IsEmpty(sourcewords)) {
            sCommandText += " and sourcewords='" + sourcewords.replace("'", "''") + "'";
         }
         if (!IsEmpty(targetwords)) {
            sCommandText += " and targetwords='" + targetwords.replace("'", "''") + "'";
         }
         if (!IsEmpty(count)) {
            sCommandText += " and count='" + count.replace("'", "''") + "'";
         }
         oStatement = oConn.createStatement();
         oResultSet = oStatement.executeQuery(sCommandText);
         ResultSetMetaData oMeta = oResultSet.getMetaData();
         int columns = oMeta.getColumnCount();
         while (oResultSet.next()) {
            HashMap<String,Object> oRow = new HashMap<String, Object>();
            for(int i = 1; i<=columns; i++){
               oRow.put((oMeta.getColumnLabel(i)).toLowerCase(), oResultSet.getObject(i));
            }
            alData.add(oRow);
         }    
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }
      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, oStatement, oConn);
      }
      return alData;
   }
   
   public int insertUnknownWords(String domaincode, String sourcewords, String targetwords, int iCount, String userid) throws Exception {
      String sCommandText = "";
      int unknownwordsid = 0;
      Connection oConn = null;
      PreparedStatement oStatement = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = " insert into unknownwords (domaincode, sourcewords, ";
         sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
         sCommandText += "values (?, ";
         sCommandText += "?, ";
         sCommandText += "?, ";
         sCommandText += iCount + ", now(), ";
         
         sCommandText += "?, now(), ?)";         
         oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
         oStatement.setString(1, domaincode);
         oStatement.setString(2, sourcewords);
         oStatement.setString(3, targetwords);
         oStatement.setString(4, userid);
         oStatement.setString(5, userid);
         int output = oStatement.executeUpdate();
         if (output > -1)
         {
            ResultSet rs = oStatement.getGeneratedKeys();        
            if (rs.next()){ 
                unknownwordsid = rs.getInt(1);
            }
         }         
               
         if (oStatement != null) { oStatement.close(); oStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }

      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         if (oStatement != null) try { oStatement.close(); } catch (SQLException e) {} oStatement = null;
         if (oConn != null) try { oConn.close(); } catch (SQLException e) {} oConn = null;
      }
      return unknownwordsid;
   }
   
   public int insertUnknownContext(String jobid, String context, String userid) throws Exception {
      String sCommandText = "";
      ResultSet oResultSet = null;
      PreparedStatement rsStatement = null;
      int contextid = -1;
      Connection oConn = null;

      try {
         oConn = DriverManager.getConnection(db.connectionString);
         DriverManager.setLoginTimeout(db.connectionTimeout);
         sCommandText = "insert into unknowncontext (jobid, context, createddate, createdby, updateddate, updatedby) ";
         sCommandText += "VALUES(?,?,now(), ?,now(), ?) ";
         rsStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
         rsStatement.setString(1, jobid);
         rsStatement.setString(2, context);
         rsStatement.setString(3, userid);
         rsStatement.setString(4, userid);
         int output = rsStatement.executeUpdate();
         if (output > -1)
         { 
            oResultSet = rsStatement.getGeneratedKeys();        
            if (oResultSet.next()){ 
                contextid = oResultSet.getInt(1);
            }
         }         
               
         if (oResultSet != null) { oResultSet.close(); oResultSet = null; }
         if (rsStatement != null) { rsStatement.close(); rsStatement = null; }         
         if (oConn != null) { oConn.close(); oConn = null; }

      }
      catch (Exception e) {
         e = db.writeError(e);
         throw e;
      }
      finally {
         CloseConnection(oResultSet, rsStatement, oConn);
      }
      return contextid;
   }   
}
