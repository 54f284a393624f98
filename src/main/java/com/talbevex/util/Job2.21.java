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
import java.util.Iterator;
import java.util.Map;

public class Job2 {
	
	private DB db = null;

	//We will update count for list same data of UnknownWords
	public void updateUnknownWordsGoogleCount(String idslist, String count, String userid) throws Exception {		
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			ArrayList<String> alIds = splitSqlList(idslist);
			// The count is added to the stored value, not assigned. A stored NULL count stays NULL
			// here because there is no ifnull.
			sCommandText = " update unknownwordsgoogle set count = count + ?";
			sCommandText += ", updateddate = now() ";
			if (!IsEmpty(userid))
				sCommandText += ", updatedby = ?";
			// An empty id list yields "in (null)", which matches no row, so the update is a no-op
			// rather than a syntax error.
			sCommandText += " where id in (" + sqlPlaceholders(alIds.size()) + ")";
			PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
			oStatement = oPrepared;
			int p = 1;
			// Parameters are bound in the same order the SQL text was built: count, then the
			// optional user, then each id.
			oPrepared.setString(p++, count);
			if (!IsEmpty(userid)) oPrepared.setString(p++, userid);
			for (String sId : alIds) oPrepared.setString(p++, sId);
			oPrepared.executeUpdate();
			// Resources are closed and nulled on the success path, so the finally block does not
			// close them a second time.
			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			if (oStatement != null) {try { oStatement.close(); } catch (SQLException e) {} oStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	//We will update count for list Unique IDs of UnknownWords have unique different count
	public void updateUnknownWordsGoogleCount(HashMap<String, Object> hUpdateUnknownUnResolve) throws Exception {

		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			// A null or empty input returns before any connection is opened.
			if(hUpdateUnknownUnResolve == null || hUpdateUnknownUnResolve.size() == 0){
				return;
			}
			//Flatten the list of unique IDs of UnknownWords from hmUpdateUnknownGoogle, summing their counts
			HashMap<String, String> hmUpdateCount = new HashMap<String, String>();
	        Iterator<Map.Entry<String, Object>> it = hUpdateUnknownUnResolve.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();
				// Each key of the outer map must have at least three '_'-separated parts; the
				// third is taken as the user id for every count under that key.
				String sUserId = ChkNullStrObj(sKey.split("[_]")[2]);
				// Each value must be a map from UnknownWords id to a count string; any other type
				// fails here with a ClassCastException, which is rethrown through writeError.
				HashMap<Long, String> hmUpdateUnknownGoogle = (HashMap<Long, String>) hUpdateUnknownUnResolve.get(sKey);
				String sCount = "";
				String sUnknownWordGGId = "";
				String sOldData = "";
				for (Map.Entry<Long, String> uData : hmUpdateUnknownGoogle.entrySet()) {	
					sCount = uData.getValue();
					if (sCount == null)
						continue;						
					sUnknownWordGGId = ChkNullStrObj(uData.getKey());
					
					if (sUnknownWordGGId.length() == 0 || sUnknownWordGGId.equals("0") || sUnknownWordGGId.length() <= 0)
						continue;
					
					// Counts for an id that appears under several keys are summed, and the user of
					// the last entry merged wins. For example, id 42 with counts "2" and "3"
					// becomes "5|u".
					if(hmUpdateCount.containsKey(sUnknownWordGGId)){
						sOldData = hmUpdateCount.get(sUnknownWordGGId);
						int iCount = chkNullIntObj(sOldData.split("[|]")[0]);
						int iNew = chkNullIntObj(sCount);
						hmUpdateCount.put(sUnknownWordGGId, String.valueOf(iCount + iNew) + "|" + sUserId );
					}
					else{
						hmUpdateCount.put(sUnknownWordGGId, sCount + "|" + sUserId);
					}
				}
			}
			
			if(hmUpdateCount == null || hmUpdateCount.size() == 0){
				return;
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			oStatement = oConn.createStatement();	
			
			String sWhereId = "";
			String sCaseCount = "";
			String sCaseUser= "";
			String sUnknownWordGGId = "";
			String sCountUser = "";
			String sCount = "";
			String sUserId = "";
			ArrayList<String> alCountParams = new ArrayList<String>();
			ArrayList<String> alUserParams = new ArrayList<String>();
			for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {	
				sUnknownWordGGId = uData.getKey();
				sCountUser = uData.getValue();
				// Values are stored as "count|userid", so index 0 is the summed count and index 1
				// is the user id.
				sCount = sCountUser.split("[|]")[0];
				sUserId = sCountUser.split("[|]")[1];
				// The first id opens both CASE expressions and later ids only add WHEN branches.
				// The two parameter lists grow in step, one entry per id.
				if(sWhereId.length() == 0){
					// Ids are written into the SQL text as-is. They come from Long map keys, so
					// they are numeric. The count and user go in as parameters.
					sCaseCount = ", count = CASE id WHEN " + sUnknownWordGGId + " THEN (ifnull(count,0) + ?) ";
					sCaseUser = ", updatedby = CASE id WHEN " + sUnknownWordGGId + " THEN ? ";
					alCountParams.add(sCount);
					alUserParams.add(sUserId);
					sWhereId = sUnknownWordGGId;
				}
				else {					
					sCaseCount += " WHEN " + sUnknownWordGGId + " THEN (ifnull(count,0) + ?) ";
					sCaseUser += " WHEN " + sUnknownWordGGId + " THEN ? ";
					alCountParams.add(sCount);
					alUserParams.add(sUserId);
					sWhereId += "," + sUnknownWordGGId;
				}				
			}
			
			if(sCaseCount.length() > 0 && sCaseUser.length() > 0 && sWhereId.length() > 0){
				// Each CASE must be closed with END before the WHERE clause, or the statement does
				// not parse.
				if(sCaseCount.length() > 0) sCaseCount += " END ";
				if(sCaseUser.length() > 0) sCaseUser += " END ";
				sCommandText = "update unknownwordsgoogle set updateddate = now() ";
				sCommandText += sCaseCount;
				sCommandText += sCaseUser;
				sCommandText += " WHERE id in (" + sWhereId +"); ";
			}
			
			if(sCommandText.length() > 0) {
				// The plain Statement is closed before the variable is reused for the prepared
				// statement, so it is not left open.
				oStatement.close();
				PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
				oStatement = oPrepared;
				int p = 1;
				// All count parameters are bound before all user parameters because the count CASE
				// comes before the updatedby CASE in the SQL. Reordering either one misaligns the
				// values.
				for (String sValue : alCountParams) oPrepared.setString(p++, sValue);
				for (String sValue : alUserParams) oPrepared.setString(p++, sValue);
				oPrepared.executeUpdate();
			}
						
			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(null,oStatement,oConn);
		}
	}
	//We will update +1 from current count for list UnknownWords IDs
	public void updateUnknownWordsGoogleCount(HashMap<Long, String> hmData, String userid, Integer iRetryUnknownGoogle) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if(hmData == null || hmData.size() == 0){
				return;
			}
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCount = "";
			long lUnknownWordGGId = 0;
			oStatement = oConn.createStatement();	
			sCommandText = "";
			
			StringBuilder txtID = new StringBuilder();
			for (Map.Entry<Long, String> uData : hmData.entrySet()) {	
				sCount = uData.getValue();
				if (sCount == null)
					continue;
					 
				//skip words already retried more than the allowed number of times
				if(Integer.parseInt(sCount) > iRetryUnknownGoogle){
					continue;
				}
				
				lUnknownWordGGId = uData.getKey();
				if(lUnknownWordGGId == 0 ){
					continue;					
				}
								
				txtID.append(lUnknownWordGGId + ",");
			}
			String txuid=txtID.toString();	
			// Every id is appended with a trailing comma, so the last one is trimmed before the
			// list goes into "in (...)".
			if (txuid.endsWith(",")){
				txuid = txuid.substring(0, txuid.length() - 1);
			}	
			// When no id qualifies, no SQL is built and no update runs.
			if(!txuid.equals("")){
				//update count unknownwordsgoogle
				sCommandText = " update unknownwordsgoogle set count = ifnull(count,0) + 1 ";				
				sCommandText += ", updateddate = now() ";
				if (!IsEmpty(userid))
					sCommandText += ", updatedby = ?";
				sCommandText += " where id in ( "+txuid+") ; ";
			}
						
			if(sCommandText.length() > 0){				
				oStatement.close();
				PreparedStatement oPrepared = oConn.prepareStatement(sCommandText);
				oStatement = oPrepared;
				// The user id is the only placeholder in this statement, so it is always parameter
				// 1.
				if (!IsEmpty(userid)) oPrepared.setString(1, userid);
				oPrepared.executeUpdate();
			}

			if (oStatement != null) {oStatement.close(); oStatement = null;}
			if (oConn != null) {oConn.close(); oConn = null;};
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			if (oStatement != null) {try { oStatement.close(); } catch (SQLException e) {} oStatement = null; }
			if (oConn != null) { try { oConn.close(); } catch (SQLException e) {} oConn = null; }
		}
	}
	public Boolean checkUnknownWordsGoogleExist(String domaincode, String words) throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		Boolean bExist = false;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
			 
			// "1=1" lets each optional filter be appended with "and". With both arguments empty,
			// any row in the table counts as existing.
			sCommandText = " select id from unknownwordsgoogle where 1=1 ";			
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode=?";
			if (!IsEmpty(words)) sCommandText += " and words=?";		
 
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(domaincode)) oStatement.setString(p++, domaincode);
			if (!IsEmpty(words)) oStatement.setString(p++, words);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				bExist = true;
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return bExist;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public String getUnknownWordsGoogleId(String domaincode, String words) throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		String sId = "";
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
			 
			sCommandText = " select id from unknownwordsgoogle where 1=1 ";			
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode=?";
			if (!IsEmpty(words)) sCommandText += " and words=?";		
 
			oStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			if (!IsEmpty(domaincode)) oStatement.setString(p++, domaincode);
			if (!IsEmpty(words)) oStatement.setString(p++, words);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				// Returns the id of the first row found, or "" when none matches. Without ORDER
				// BY, which row comes first when several match is up to the database.
				sId = alData.get(0).get("id").toString();
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return sId;
		} catch (Exception e) {
			sId = "";
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogle(String domaincode, String wordslist) throws Exception {
		return getUnknownWordsGoogle(domaincode, wordslist, "");
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogle(String domaincode, String wordslist, String languagepaircode) throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement rsStatement = null;
		ResultSet oResultSet = null;
		
		try {
			// Returns an empty list without touching the database when neither the domain nor the
			// language pair is given.
			if (IsEmpty(domaincode) && IsEmpty(languagepaircode)) {
				return alData;
			}
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";

			
			sCommandText = " select distinct id, words, count, domaincode from unknownwordsgoogle ";
			sCommandText += " where 1=1";
			if (!IsEmpty(languagepaircode)) sCommandText += " and languagepaircode = ?";
			if (!IsEmpty(domaincode)) sCommandText += " and domaincode = ?";
			// An empty word list adds no word filter, so all words of the domain or language pair
			// are returned.
			ArrayList<String> alWords = IsEmpty(wordslist) ? new ArrayList<String>() : splitSqlList(wordslist);
			if (!IsEmpty(wordslist)) sCommandText += " and words in (" + sqlPlaceholders(alWords.size()) + ")";

			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// The language pair is bound before the domain because its condition is appended to
			// the SQL first.
			if (!IsEmpty(languagepaircode)) rsStatement.setInt(p++, db.getIntegerDB(languagepaircode));
			if (!IsEmpty(domaincode)) rsStatement.setInt(p++, db.getIntegerDB(domaincode));
			for (String sWord : alWords) rsStatement.setString(p++, sWord);

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
		    while(oResultSet.next()) {
		       HashMap<String,Object> oRow = new HashMap<String, Object>();
		       for(int i=1; i<=columns; ++i)
		           oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
		       alData.add(oRow);
		   }

			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (rsStatement != null) {rsStatement.close();rsStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return alData;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,rsStatement,oConn);
		}
	}
	public Integer countUnknownWordsGoogle(String domaincode) throws Exception {
		Integer iCount=0;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			 
			sCommandText = " select count(id) countrows from unknownwordsgoogle ";
			sCommandText += " where domaincode=?";
			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, domaincode);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		 
			if(alData != null && alData.size() > 0){
				// The count stays 0 when no row is returned.
				iCount = chkNullIntObj(alData.get(0).get("countrows"));
			}	 
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return iCount;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public ArrayList<HashMap<String,Object>> getUnknownWordsGoogleLimit(String domaincode, Integer iStart, Integer iCount) throws Exception {
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		ResultSet oResultSet = null;
		PreparedStatement oStatement = null;
		
		try {			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sCommandText = "";
			 
			// The first placeholder sits in the select list, so the domaincode passed in is
			// returned as a column. It is therefore bound twice, once for the select and once for
			// the WHERE.
			sCommandText = " select id, words, count, ? domaincode from unknownwordsgoogle ";
			sCommandText += " where domaincode=?";
			// The limit applies only when both values are given. It skips iStart rows and returns
			// up to iCount. For example, 20 and 10 return rows 21 to 30 of the result.
			if (!IsEmpty(iStart) && !IsEmpty(iCount)) sCommandText += " limit " + iStart + ", "	+  iCount; 			
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, domaincode);
			oStatement.setString(2, domaincode);
			oResultSet = oStatement.executeQuery();		
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
	        while(oResultSet.next()) {
	            HashMap<String,Object> oRow = new HashMap<String, Object>();
	            for(int i=1; i<=columns; ++i) {
	                oRow.put(oMeta.getColumnLabel(i).toLowerCase(),oResultSet.getObject(i));
	            }
	            alData.add(oRow);
	        }		        
			if (oResultSet != null) {oResultSet.close();oResultSet = null;};
			if (oStatement != null) {oStatement.close();oStatement = null;};
			if (oConn != null) {oConn.close();oConn = null;};
			return alData;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}		 
	}
	public Boolean isJobAlive(String jobID) throws Exception {

		Boolean bAlive = false;
		ResultSet oResultSet = null;
		String sCommandText = "";
		String statusCode = "";
		Connection oConn = null;
		PreparedStatement oStatement = null;		
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			// The job is alive only if an active row with statuscode 1 exists for this id. Any
			// other result returns false.
			sCommandText = " select statuscode from jobactive where statuscode=1 and id=?";
			oStatement = oConn.prepareStatement(sCommandText);
			oStatement.setString(1, jobID);
			oResultSet = oStatement.executeQuery();
			if (oResultSet.next()) {
				Object oResultValue = oResultSet.getObject(1);
				if (oResultValue != null) statusCode = String.valueOf(oResultValue);
				if (statusCode.equals("1")) bAlive = true;
			}
			if (oResultSet != null) {oResultSet.close(); oResultSet = null;}
			if (oStatement != null) {oStatement.close();oStatement=null;}
			if (oConn != null) {oConn.close();oConn = null;}; 		
			return bAlive;
		} catch (Exception e) {
			throw db.writeError(e);	
		} finally {
			CloseConnection(oResultSet,oStatement,oConn);
		}
	}
	public ArrayList<HashMap<String,Object>> getJobPropertyRealtime(String jobID, String accountno, String domaincode, String projectno, String inputtext, String jobtypecode, String documenttype, String keepunknowntag, String withsentencesegmentation, String defaultruntime, String realtime, String createdby, String steptotal) throws Exception{
		// Same lookup with the five trailing string arguments passed as empty strings.
		return getJobPropertyRealtime( jobID,  accountno,  domaincode,  projectno,  inputtext,  jobtypecode,  documenttype,  keepunknowntag,  withsentencesegmentation, defaultruntime,  realtime,  createdby,  steptotal, "", "", "", "", "");
	}
	//Split a comma separated list of values (quoted or unquoted) into its single values
	private static ArrayList<String> splitSqlList(String list) {
		// Rules: commas and whitespace between items are skipped, so empty items are dropped.
		// Quoted items may contain commas. A doubled quote or a backslash escapes the next
		// character. Unquoted items are trimmed. For example, 'a''b', c ,,"d" gives [a'b, c, d].
		ArrayList<String> items = new ArrayList<String>();
		if (list == null) return items;
		int i = 0, n = list.length();
		while (i < n) {
			char c = list.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) { i++; continue; }
			StringBuilder sb = new StringBuilder();
			if (c == '\'' || c == '"') {
				i++;
				while (i < n) {
					char ch = list.charAt(i++);
					// A backslash as the very last character is dropped, because i reaches n.
					if (ch == '\\' && i < n) sb.append(list.charAt(i++));
					else if (ch == c) {
						if (i < n && list.charAt(i) == c) { sb.append(c); i++; }
						else break;
					}
					else sb.append(ch);
				}
				items.add(sb.toString());
			} else {
				while (i < n && list.charAt(i) != ',') sb.append(list.charAt(i++));
				items.add(sb.toString().trim());
			}
		}
		return items;
	}
	private static String sqlPlaceholders(int n) {
		// Returns "null" for zero or fewer items so that "in (...)" stays valid SQL and matches
		// nothing. For example, 3 gives "?,?,?".
		if (n <= 0) return "null";
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < n; i++) sb.append(",?");
		return sb.toString();
	}
}
