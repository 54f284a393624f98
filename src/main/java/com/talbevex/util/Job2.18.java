package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Job2 {

	private DB db = null;

	public void 	insertUnknownWords(HashMap<String, Object> hInsertUnknownResolved) throws Exception {
		String sCommandText = "";
		Statement oStatement = null;
		Connection oConn = null;
		try {
			if ((hInsertUnknownResolved == null) || (hInsertUnknownResolved.size() == 0))
				return;
			
			int iCount = 1, iMaxSize = 0;
			sCommandText = "";
			
			// 1. lopp through the hashmap
			Iterator<Entry<String, Object>> it = hInsertUnknownResolved.entrySet().iterator();
			while (it.hasNext()) {
				// 1.1 if have data, construct command text insert into database
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
				String sKey = entry.getKey();

				if (sCommandText.length() > 0)
					sCommandText += ", ";

				try {
					String sLPCode = ChkNullStrObj(sKey.split("[_]")[1]);
					String sDomainCode = ChkNullStrObj(sKey.split("[_]")[2]);
					String sUserId = ChkNullStrObj(sKey.split("[_]")[3]);

					HashMap<Long, String> hmInsertUnknownWords = (HashMap<Long, String>) hInsertUnknownResolved.get(sKey);

					String sSourceTarget = "";
					long lUnknownWordId = 0;
					iMaxSize += hmInsertUnknownWords.size();

					// 1.1.1 loop through the hmInsertUnknownWords
					for (Entry<Long, String> uData : hmInsertUnknownWords.entrySet()) {
						sSourceTarget = uData.getValue();
						if (sSourceTarget == null)
							continue;

						lUnknownWordId = uData.getKey();
						if (lUnknownWordId == 0)
							continue;

						if (sSourceTarget.length() <= 0)
							continue;
						
						String[] saSourceTarget = sSourceTarget.split("[|]");
						if (saSourceTarget.length < 3)
							continue;

						String sourcewords = saSourceTarget[0];
						String targetwords = saSourceTarget[1];
						Integer iCountTimes = Integer.valueOf(saSourceTarget[2]);

						if ( (sourcewords.length() == 0)
						  || (targetwords.length() == 0)
						  || (iCountTimes == 0) ) {
							continue;
						}

						if (iCount == 1) {
							sCommandText = " INSERT IGNORE into unknownwords (id, languagepaircode, domaincode, sourcewords, ";
							sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
							sCommandText += "values ";
						}

						// id
						sCommandText += "(" + lUnknownWordId + ", ";
						// languagepaircode
						sCommandText += sLPCode + ", ";
						// domaincode
						sCommandText += sDomainCode + ", ";
						// sourcewords
						sCommandText += "'" + sourcewords.replace("'", "''").replace("\\", "\\\\") + "', ";
						// targetwords
						sCommandText += "'" + targetwords.replace("'", "''").replace("\\", "\\\\") + "', ";
						// count
						sCommandText += iCountTimes.toString() + ", ";
						// createddate, createdby, updateddate, updatedby
						sCommandText += "now(), " + sUserId + ", now(), " + sUserId + ")";

						if (iCount < iMaxSize)
							sCommandText += ", ";

						iCount++;
					}
				}
				catch (Exception e) {
				}
			}

			// 2. execute command text to insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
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
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			this.CloseConnection(null, oStatement, oConn);
		}
	}


	public void insertUnknownWords(Integer domaincode, HashMap<Long, String> hmData, String userid) throws Exception {
		this.insertUnknownWords(String.valueOf(domaincode), hmData, userid, "");
	}

	public void 	insertUnknownWords(String domaincode, HashMap<Long, String> hmData, String userid, String languagepaircode) throws Exception {
		String sCommandText = "";
		Statement oStatement = null;
		Connection oConn = null;
		try {

			if ((hmData == null) || (hmData.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database.
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();

			int iCount = 1;
			sCommandText = "";
			String sSourceTarget = "";
			long lUnknownWordId = 0;
			// 2. loop through the hmData
			for (Entry<Long, String> uData : hmData.entrySet()) {
				// 2.1 if have data, construct command text insert into database
				sSourceTarget = uData.getValue();
				if (sSourceTarget == null)
					continue;

				lUnknownWordId = uData.getKey();
				if (lUnknownWordId == 0)
					continue;

				if (sSourceTarget.length() <= 0)
					continue;

				String[] saSourceTarget = sSourceTarget.split("[|]");
				if (saSourceTarget.length < 3)
					continue;

				String sourcewords = saSourceTarget[0];
				String targetwords = saSourceTarget[1];
				Integer iCountTimes = Integer.valueOf(saSourceTarget[2]);

				if ( (sourcewords.length() == 0)
				  || (targetwords.length() == 0)
				  || (iCountTimes == 0) ) {
					continue;
				}

				if (iCount == 1) {
					sCommandText += " INSERT IGNORE into unknownwords (id, languagepaircode, domaincode, sourcewords, ";
					sCommandText += "targetwords, count, createddate, createdby, updateddate, updatedby) ";
					sCommandText += "values ";
				}

				// id
				sCommandText += "(" + lUnknownWordId + ", ";
				// languagepaircode
				sCommandText += languagepaircode + ", ";
				// domaincode
				sCommandText += domaincode + ", ";
				// sourcewords
				sCommandText += "'" + sourcewords.replace("'", "''").replace("\\", "\\\\") + "', ";
				// targetwords
				sCommandText += "'" + targetwords.replace("'", "''").replace("\\", "\\\\") + "', ";
				// count
				sCommandText += iCountTimes.toString() + ", ";
				// createddate, createdby, updateddate, updatedby
				sCommandText += "now(), " + userid + ", now(), " + userid + ")";

				if (iCount < hmData.size())
					sCommandText += ", ";
				else
					sCommandText += "; ";

				iCount++;
			}

			// 3. execute command text to insert into database
			if (sCommandText.length() > 0) {
				oStatement.executeUpdate(sCommandText);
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
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}
	public void 	insertUnknownWordsContext(HashMap<String, Object> hInsertContextResolved, String unknowntype) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {

			if ((hInsertContextResolved == null) || (hInsertContextResolved.size() == 0))
				return;

			int iCount = 1, iMaxSize = 0;
			sCommandText = "";
			// 1. lopp through the hashmap
			Iterator<Entry<String, Object>> it = hInsertContextResolved.entrySet().iterator();
			while (it.hasNext()) {
				// 1.1 if have data, construct command text insert into database
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
				String sKey = entry.getKey();

				try {
					String sJobId   = this.ChkNullStrObj(sKey.split("[_]")[0]);
					String sUserId  = this.ChkNullStrObj(sKey.split("[_]")[2]);

					HashMap<String, String> hmContext = (HashMap<String, String>) hInsertContextResolved.get(sKey);

					String  context = "", uidList;
					for (Entry<String, String> uData : hmContext.entrySet()) {
						// 1.1.1 loop through each unknown words
						uidList = uData.getValue();
						if (uidList == null)
							continue;

						context = uData.getKey();
						if (context == null)
							continue;

						if (context.length() == 0)
							continue;

						long contextid = this.insertUnknownContext(sJobId, context.replace("'", "''").replace("\\", "\\\\"), sUserId);
						if (contextid == -1)
							continue;

						if (uidList.length() <= 0)
							continue;

						String[] saUIdList = uidList.split(",");
						if (sCommandText.length() > 0)
							sCommandText += ", ";

						iMaxSize += saUIdList.length;
						for (String sUId : saUIdList) {
							if (sUId.length() == 0)
								continue;

							if (iCount == 1) {
								// 1.1.2 construct command text
								sCommandText += " insert into unknownwordscontext (unknowncontextid, unknownwordsid, ";
								sCommandText += "unknowntype, createddate, createdby, updateddate, updatedby) ";
								sCommandText += "values ";
							}

							// unknowncontextid
							sCommandText += "(" + contextid + ", ";
							// unknownwordsid
							sCommandText += sUId + ", ";
							// unknowntype
							sCommandText += unknowntype + ", ";
							// createddate, createdby, updateddate, updatedby
							sCommandText += "now(), " + sUserId + ", now(), " + sUserId + ")";

							if (iCount < iMaxSize)
								sCommandText += ", ";

							iCount++;
						}
					}
				}
				catch (Exception e) {
				}
			}

			// 1.2 execute command text to insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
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
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			this.CloseConnection(null, oStatement, oConn);
		}
	}

	public void 	insertUnknownWordsContext(String jobid, HashMap<String, String> contextList, String userid, String unknowntype) throws Exception {
		String sCommandText = "", sCommandConText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if ((contextList == null) || (contextList.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();
			
			String context = "", uidList;
			// 2. lopp through the Context List
			for (Entry<String, String> uData : contextList.entrySet()) {
				// 2.1 loop through each unknown words
				uidList = uData.getValue();
				if (uidList == null)
					continue;

				context = uData.getKey();

				if (context == null)
					continue;

				if (context.length() == 0)
					continue;

				long contextid = this.insertUnknownContext(jobid, context, userid);
				if (contextid == -1)
					continue;

				if (uidList.length() <= 0)
					continue;

				int iCount = 1;
				String[] saUIdList = uidList.split(",");
				sCommandText = "";
				for (String sUId : saUIdList) {
					if (sUId.length() == 0)
						continue;

					if (iCount == 1) {
						// 2.1.1 construct command text
						sCommandText += " insert into unknownwordscontext (unknowncontextid, unknownwordsid, ";
						sCommandText += "unknowntype, createddate, createdby, updateddate, updatedby) ";
						sCommandText += "values ";
					}

					// unknowncontextid
					sCommandText += "(" + contextid + ", ";
					// unknownwordsid
					sCommandText += sUId + ", ";
					// unknowntype
					sCommandText += unknowntype + ", ";
					// createddate, createdby, updateddate, updatedby
					sCommandText += "now(), " + userid + ", now(), " + userid + ")";

					if (iCount < saUIdList.length)
						sCommandText += ", ";
					else
						sCommandText += "; ";

					iCount++;
				}

					
				// 2.2 execute command text to insert into database - by context
				if (sCommandText.length() > 0) {
					oStatement.executeUpdate(sCommandText);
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
		}
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}
	public void 	insertUnknownWordsContext(String jobid, String domaincode, ArrayList<String> contextList, String userid) throws Exception {
		String sCommandText = "";
		Connection oConn = null;
		Statement oStatement = null;
		try {
			if ((contextList == null) || (contextList.size() == 0))
				return;

			// 1. execute command text to initial value for insert into database.
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			oStatement = oConn.createStatement();

			// rows are sent in batches of at most iMaxExcute per statement
			int iMaxExcute = 100, iCount = 1;

			// 3. lopp through the Context List
			for (int i = 0; i < contextList.size(); i++) {
				// 3.1 loop through each unknown words
				if (iCount == 1) {
					sCommandText = "";
					sCommandText += " insert into unknownwordscontext (unknownwordsid, context, ";
					sCommandText += "jobid, unknowntype, createddate, createdby, updateddate, updatedby) ";
					sCommandText += "values ";
				}

				String[] idcontext = contextList.get(i).split("[|]");
				sCommandText += "(" + idcontext[0] + ", ";
				sCommandText += "'" + idcontext[1] + "', ";
				sCommandText += jobid + ", 1, ";
				sCommandText += "now(), " + userid + ", now(), " + userid + ")";

				if (i != contextList.size() - 1) {
					if (iCount < iMaxExcute)
						sCommandText += ", ";
					
				}

				if (iCount == iMaxExcute) {
					iCount = 1;
					sCommandText += "; ";
					oStatement.executeUpdate(sCommandText);
					sCommandText = "";
				}
				else
					iCount++;
			}

			// 4. execute command text to insert into database
			if (sCommandText.length() > 0) {
				sCommandText += "; ";
				oStatement.executeUpdate(sCommandText);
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
		catch (Exception e) {
			throw db.writeError(e);
		}
		finally {
			if (oStatement != null) {
				try {
					oStatement.close();
				} catch (SQLException ignore) {}
				oStatement = null;
			}
			if (oConn != null) {
				try {
					oConn.close();
				} catch (SQLException ignore) {}
				oConn = null;
			}
		}
	}

}
