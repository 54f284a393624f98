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
 * Each method opens its own connection from db.connectionString and closes it before returning, so
 * no connection or statement is shared between calls.
 */
public class Job2 {
	private DB db = null;
	public void insertUnknownWords(
			String jobid,
			String domaincode,
			String context, 
			ArrayList<String> sourcetargetlist,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		 
		 
		try {
			/* CHECK NULL OBJECT */
			if(sourcetargetlist == null || sourcetargetlist.size()==0 ){
				throw new Exception( "source and target word not found." );  
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			String sourcewords = "";
			String targetwords = "";
			int unknownwordsid = 0;
			for(int i=0; i< sourcetargetlist.size(); i++){
				if(sourcetargetlist.get(i).contains("|")){
					// The -1 limit keeps trailing empty parts, so "abc|" gives source "abc" and
					// target "", which the check below then skips. Only the first two parts are
					// used: "a|b|c" saves source "a" and target "b".
					sourcewords = sourcetargetlist.get(i).split("[|]", -1)[0];
					targetwords = sourcetargetlist.get(i).split("[|]", -1)[1];
					
					// Entries with no "|" or with an empty side are skipped without error, so a
					// list may save fewer rows than it has entries.
					if( (sourcewords.length() != 0) && (targetwords.length() != 0) ){
						//SAVE UNKNOWN WORDS
						sCommandText = " insert into unknownwords (domaincode, sourcewords, ";
						sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
						sCommandText += "values (?, ?, ?, 1, now(), ?, now(), ?)";
						oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
						oStatement.setString(1, domaincode);
						oStatement.setString(2, sourcewords);
						oStatement.setString(3, targetwords);
						oStatement.setString(4, userid);
						oStatement.setString(5, userid);
						int output = oStatement.executeUpdate();
						// The context row depends on the generated key. If the driver returns no
						// key, unknownwordsid stays 0 and no context row is written for this
						// entry.
						if(output > -1){
							oResultSet = oStatement.getGeneratedKeys();
							if(oResultSet.next()){
								unknownwordsid = oResultSet.getInt(1);
							}
						}
						
						//SAVE UNKNOWN WORDS - CONTEXT
						if(unknownwordsid > 0){
							sCommandText = "";
							 sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
							sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
							sCommandText += "values (?, ?, ?, 1, now(), ?, now(), ?)";
							PreparedStatement oContextStatement = oConn.prepareStatement(sCommandText);
							try {
								oContextStatement.setInt(1, unknownwordsid);
								// String.valueOf stores a null context as the text "null", not as
								// SQL NULL.
								oContextStatement.setString(2, String.valueOf(context));
								oContextStatement.setString(3, jobid);
								oContextStatement.setString(4, userid);
								oContextStatement.setString(5, userid);
								oContextStatement.executeUpdate();
							} finally {
								oContextStatement.close();
							}
						}
						
						// Reset for each entry so that an entry without a generated key never
						// attaches its context to the previous entry's id.
						sourcewords = "";
						targetwords = "";
						unknownwordsid = 0;
						// Each entry prepares a new statement, so the previous one is closed here.
						// The finally block closes only the last one, if it is still open.
						if (oStatement != null) {
							oStatement.close();
							oStatement = null;
						}
					}
				}
			}
		} catch (Exception e) {
				// Every failure is passed to db.writeError, and the exception it returns is what
				// the caller receives.
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}

	
	/**
	 * count is added to the stored value, not assigned. Null or empty fields leave their column
	 * unchanged, and updateddate is always refreshed.
	 */
	public void updateUnknownWords(
			String id,
			String domaincode, 
			String sourcewords, 
			String targetwords,
			String count,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// Parameters are collected in the same order that their placeholders are appended, and
			// the binding loop depends on that order.
			ArrayList<String> params = new ArrayList<String>();
			sCommandText = " update unknownwords set count = count + ?";
			params.add(count);
			
			if (!IsEmpty(domaincode)) {
				sCommandText += ", domaincode = ?";
				params.add(domaincode);
			}
			
			if (!IsEmpty(sourcewords)) {
				sCommandText += ", sourcewords = ?";
				params.add(sourcewords);
			}
			
			if (!IsEmpty(targetwords)) {
				sCommandText += ", targetwords = ?";
				params.add(targetwords);
			}
			
			sCommandText += ", updateddate = now() ";
			
			if (!IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			sCommandText += " where id = ?";
			params.add(id);
			
			oStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < params.size(); i++) {
				oStatement.setString(i + 1, params.get(i));
			}
			oStatement.executeUpdate();
			
			// Each close is followed by nulling the variable so the finally block does not close
			// the same object twice.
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
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	//Multiple records, same count added to each
	public void updateUnknownWordsCount(
			String idslist, 
			String count,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			ArrayList<String> params = new ArrayList<String>();
			sCommandText = " update unknownwords set count = count + ?";
			params.add(count);
			sCommandText += ", updateddate = now() ";
			
			if (!IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			// The -1 limit keeps empty ids: "3, 8" binds "3" and "8" after trimming, while "5,,7"
			// binds "5", "" and "7". A null list gives "in (?)" bound to null, which matches no
			// row.
			String[] ids = (idslist == null) ? new String[] { null } : idslist.split(",", -1);
			StringBuilder sbIds = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				if (i > 0) sbIds.append(",");
				sbIds.append("?");
				params.add(ids[i] == null ? null : ids[i].trim());
			}
			sCommandText += " where id in ("+ sbIds +")";
			
			oStatement = oConn.prepareStatement(sCommandText);
			for (int i = 0; i < params.size(); i++) {
				oStatement.setString(i + 1, params.get(i));
			}
			oStatement.executeUpdate();
			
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
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	/**
	 * Each key must contain at least three "_"-separated parts, and the third part is used as the
	 * user id. Each value must be a HashMap<Long, String> of id to count to add.
	 */
	public void updateUnknownWordsCount( HashMap<String, Object> hUpdateUnknownResolved )throws Exception {
		Connection oConn = null;
		PreparedStatement oStatement = null;
		String sCommandText ="";
		 
		try {
			/* CHECK NULL OBJECT */
			if (hUpdateUnknownResolved == null || hUpdateUnknownResolved.size() == 0 ) {
				return;
			}
			
			HashMap<String, String> hmUpdateCount = new HashMap<String, String>();
			
			Iterator<Map.Entry<String, Object>> it = hUpdateUnknownResolved.entrySet().iterator();
			while (it.hasNext()) {
				
				Map.Entry<String, Object> entry = it.next();
				String sKey = entry.getKey();
				String sUserId = ChkNullStrObj(sKey.split("[_]")[2]);
				
				HashMap<Long, String> hmUpdateUnknownWords = (HashMap<Long, String>) hUpdateUnknownResolved.get(sKey);
				String sUnknownWordId = "";
				
				for (Map.Entry<Long, String> uData : hmUpdateUnknownWords.entrySet()) {
					String sCount = uData.getValue();
					if(sCount == null) continue;
					
					sUnknownWordId = String.valueOf(uData.getKey());
					// Id 0 and null counts are skipped, and empty counts are skipped below.
					if(sUnknownWordId.length() == 0 || sUnknownWordId.equals("0")) continue;
					
					if(sCount.length()>0 && sUnknownWordId.length()>0) {
						// Counts for the same id under different keys are summed, and the user id
						// of whichever key is merged last is kept. HashMap order decides which
						// user that is: for id 5, "2" and "3" become "5|user".
						if( hmUpdateCount.containsKey(sUnknownWordId) ) {
							String sOldData = hmUpdateCount.get(sUnknownWordId);
							int iCount = chkNullIntObj(sOldData.split("[|]")[0]);
							int iNew = chkNullIntObj(sCount);
							hmUpdateCount.put(sUnknownWordId, String.valueOf(iCount + iNew) + "|" + sUserId);
						} else {
							hmUpdateCount.put(sUnknownWordId, sCount + "|" + sUserId);
						}
					}
				} //END for (Map.Entry<Long, String> uData : hmUpdateUnknownWords.entrySet())
			} //END while (it.hasNext())
			
			if(hmUpdateCount==null || hmUpdateCount.size()==0) return;
			
			String sWhereId = "";
			String sCaseCount = "";
			String sCaseUser = "";
			ArrayList<String> countParams = new ArrayList<String>();
			ArrayList<String> userParams = new ArrayList<String>();
			for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {
				String sUnknownWordId = uData.getKey();
				String sCountUser = uData.getValue();
				
				String sCount = sCountUser.split("[|]")[0];
				String sUserId = sCountUser.split("[|]")[1];
				
				if(sWhereId.length()==0) {
					// Ids are written into the SQL text, not bound. They come from Long keys, so
					// they are always numeric.
					sCaseCount = ", count = CASE id WHEN " + sUnknownWordId + " THEN (count + ?) ";
					sCaseUser = ", updatedby = CASE id WHEN " + sUnknownWordId + " THEN ? ";
					sWhereId = sUnknownWordId; 
				} else {
					sCaseCount += " WHEN " + sUnknownWordId + " THEN (count + ?) ";
					sCaseUser += " WHEN " + sUnknownWordId + " THEN ? ";
					sWhereId += "," + sUnknownWordId;
				}
				countParams.add(sCount);
				userParams.add(sUserId);
			} //END for (Map.Entry<String, String> uData : hmUpdateCount.entrySet()) {
			
			// Every row matched by the WHERE list has its own WHEN, so the CASEs need no ELSE.
			// Example for ids 4 and 9: "count = CASE id WHEN 4 THEN (count + ?) WHEN 9 THEN (count
			// + ?) END, updatedby = CASE id WHEN 4 THEN ? WHEN 9 THEN ? END WHERE id in (4,9)".
			if(sCaseCount.length()>0 && sCaseUser.length()>0 && sWhereId.length()>0) {
				if(sCaseCount.length()>0) sCaseCount += " END ";
				if(sCaseUser.length()>0) sCaseUser += " END ";
				
				sCommandText = "update unknownwords set updateddate = now() ";
				sCommandText += sCaseCount;
				sCommandText += sCaseUser;
				sCommandText += " WHERE id in ("+ sWhereId +") ";
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			if(sCommandText.length()>0) {
				oStatement = oConn.prepareStatement(sCommandText);
				// All count parameters are bound before all user parameters because the count CASE
				// comes first in the SQL.
				int iParam = 1;
				for (String sParam : countParams) {
					oStatement.setString(iParam++, sParam);
				}
				for (String sParam : userParams) {
					oStatement.setString(iParam++, sParam);
				}
				oStatement.executeUpdate();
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
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(null, oStatement, oConn );
		}
	}
	/**
	 * A single userid is applied to every updated row. A null key fails when it is unboxed. Ids
	 * that are not positive are skipped.
	 */
	public void updateUnknownWordsCount(
			HashMap<Long, String> hmData,
			String userid
			)throws Exception {
		String sCommandText ="";
		Connection oConn = null;
		PreparedStatement oStatement = null;
		 
		try {
			
			/* CHECK NULL OBJECT */
			if (hmData == null || hmData.size() == 0 ) {
				return;
			}
			
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = "";
			String sWhereId = "";
			long lUnknownWordId = 0L;
			ArrayList<String> params = new ArrayList<String>();
			for (Map.Entry<Long, String> uData : hmData.entrySet()) {
				String sCount = uData.getValue();
				if(sCount == null) continue;
				
				lUnknownWordId = uData.getKey();
				if(lUnknownWordId == 0 ) continue;
				
				if(sCount.length()>0 && lUnknownWordId>0) {
					if(sWhereId.length()==0) {
						sCommandText = "update unknownwords set updateddate = now(), count = CASE id WHEN " + String.valueOf(lUnknownWordId) + " THEN (count + ?) ";
						sWhereId = String.valueOf(lUnknownWordId); 
					} else {
						sCommandText += " WHEN " + String.valueOf(lUnknownWordId) + " THEN (count + ?) ";
						sWhereId += "," + String.valueOf(lUnknownWordId);
					}
					params.add(sCount);
				}
			}
			
			// END is added only when at least one WHEN was written. If every entry is skipped,
			// nothing is executed.
			if(sCommandText.length()>0) sCommandText += " END ";
			
			// The updatedby placeholder comes after all count placeholders, so userid is added to
			// params last.
			if(sCommandText.length()>0 && !IsEmpty(userid)) {
				sCommandText += ", updatedby = ?";
				params.add(userid);
			}
			
			if(sCommandText.length()>0 && sWhereId.length()>0) sCommandText += " WHERE id in ("+ sWhereId +") ";
			
			if(sCommandText.length() > 0) {
				oStatement = oConn.prepareStatement(sCommandText);
				for (int i = 0; i < params.size(); i++) {
					oStatement.setString(i + 1, params.get(i));
				}
				oStatement.executeUpdate();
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
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
	}
	
	public void updateUnknownWordsCount(
			String id, 
			String userid
			)throws Exception {
		// Adds exactly 1 to the count of one row and leaves the other columns unchanged.
		updateUnknownWords(id, null, null, null, "1", userid);
	}
	
	/**
	 * Sets count to iCount instead of incrementing it. Returns the generated id, or 0 if none is
	 * reported.
	 */
	public int insertUnknownWordsGoogle(
			String domaincode,
			String sourcewords, 
			int iCount,
			String userid
			)throws Exception {
		String sCommandText ="";
		int unknownwordsgoogleid = 0;
		Connection oConn = null;
		PreparedStatement oStatement = null;
		ResultSet oResultSet = null;
		 
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			sCommandText = " insert into unknownwordsgoogle (domaincode, words, ";
			sCommandText += "count, createddate, createdby, updateddate, updatedby) ";
			sCommandText += "values (?, ?, ?, now(), ?, now(), ?)";
			oStatement = oConn.prepareStatement(sCommandText, Statement.RETURN_GENERATED_KEYS);
			oStatement.setString(1, domaincode);
			oStatement.setString(2, sourcewords);
			oStatement.setInt(3, iCount);
			oStatement.setString(4, userid);
			oStatement.setString(5, userid);
			int output = oStatement.executeUpdate();
			if(output > -1){
				oResultSet = oStatement.getGeneratedKeys();
				if(oResultSet.next()){
					unknownwordsgoogleid = oResultSet.getInt(1);
				}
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
				Exception e1 = db.writeError(e);
				throw e1;
		} finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException SQLe) {
				}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException SQLe) {
				}
				oConn = null;
			}
		}
		return unknownwordsgoogleid;
	}
	
	public void insertUnknownWordsGoogle(
			Integer domaincode,
			HashMap<Long, String> hmData,
			String userid
			)throws Exception {
		// A null domaincode is passed on as the text "null".
		insertUnknownWordsGoogle(String.valueOf(domaincode), hmData, userid, "");
	}
	
}
