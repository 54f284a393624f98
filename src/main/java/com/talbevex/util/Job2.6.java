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
 * Job, domain and counter lookups; each method opens its own connection and reports errors through
 * db.writeError before rethrowing.
 */
public class Job2 {
    private DB db = null;

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean getPermissionOwnerJob( String userid, String jobID ) throws Exception {
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
		Connection oConn = null;
		PreparedStatement oStatement = null;
		try {
			// setLoginTimeout is process wide in DriverManager and applies to later connection
			// attempts, not the one opened on the line above.
			oConn = DriverManager.getConnection( db.connectionString );
			DriverManager.setLoginTimeout(db.connectionTimeout);
		
			sCommandText = " SELECT * FROM job where id=? and createdby=? ";
		
			oStatement = oConn.prepareStatement( sCommandText );
			oStatement.setString( 1, jobID );
			oStatement.setString( 2, userid );
			oResultSet = oStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while( oResultSet.next() ) {
				HashMap<String, Object> oRow = new HashMap<String, Object>();
				for( int i = 1; i <= columns; ++ i ) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(), oResultSet.getObject(i));				
				}
				alData.add(oRow);
			}
		
			// Closed and nulled here so the finally block is only handed what an exception left
			// open.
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
		
			// True when at least one job row matches both the id and its creator.
			if (alData.size() != 0) {
				return true;
			} else {
				return false;
			}
	
		} catch (Exception e) {
			final Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
	}
    
    public boolean isProjectDelete( String projectNo ) throws Exception{
    		// Always false; projectNo is not consulted.
    		return false;
    }
    
    /**
     * Null yields "", and so does a toString that throws.
     */
    public String getStringObject( Object object ){
        try{
            if( object == null ){
                return "";
            }else{
                return object.toString();
            }
        }catch( Exception ex ){
            return "";
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String getNextJobID() throws Exception {
        
        ResultSet oResultSet = null;
        String sCommandText = "";
        ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
        Connection oConn = null;
        Statement oStatement = null;
        try {
            oConn = DriverManager.getConnection( db.connectionString );
            DriverManager.setLoginTimeout(db.connectionTimeout);
            
            // Taking the max over both job and jobarchive keeps ids of archived jobs from being
            // handed out again, e.g. job max 41 and jobarchive max 57 give "58". When both tables
            // are empty the max is null, so the row holds null and "1" is returned.
            sCommandText = " select max(id)+1 id from (select max(id) id from job union select max(id) id from jobarchive) as p ";
            
            oStatement = oConn.createStatement();
            oResultSet = oStatement.executeQuery( sCommandText );
            ResultSetMetaData oMeta = oResultSet.getMetaData();
            int columns = oMeta.getColumnCount();
            while( oResultSet.next() ) {
                HashMap oRow = new HashMap(); 
                for( int i = 1; i <= columns; ++ i ) {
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
            
            if (alData.size() != 0) {
                String id = "";
                for(int i=0; i<alData.size(); i++){
                    HashMap oRow = (HashMap)alData.get(i);
                    // The query yields a single row, so this keeps that row's value.
                    id = oRow.get("id") == null ? "1" : oRow.get("id").toString();
                }
                return id;
            } else {
                return "1"; // no existing job: start from the first id
            }
    
        } catch (Exception e) {
            final Exception e1 = db.writeError(e);
            throw e1;
            
        } finally {
            CloseConnection(oResultSet, oStatement, oConn);
        }
    }

    public boolean checkDomainCanTranslate( String accountno, String domaincode, String languagepaircode, String sourcelanguagevariant, String targetlanguagevariant, String userId, Boolean bAdmin )
    throws Exception
    {
    	boolean isValid = false;
    	
        try {
	    	boolean bAllowedDomain = true;
	    	String[] saAllowedDomainCodes;
	    	String sAllowedDomainCodes = "";
	    	
	        sAllowedDomainCodes = getAllowedDomainCodes(userId, accountno);
	
	        // An empty or blank allowed list means every domain is allowed; otherwise the domain
	        // code must equal one of the comma separated entries after each is trimmed.
	        if ( !IsEmpty( sAllowedDomainCodes.trim() ) )
	        {
				bAllowedDomain = false;
				saAllowedDomainCodes = sAllowedDomainCodes.split(",");
				for (int i = 0; i < saAllowedDomainCodes.length; i++) {
					if ( saAllowedDomainCodes[i].trim().equals( domaincode ) )
					{
						bAllowedDomain = true;
						break;
					}
				}
	        }
	                
	        boolean bAccountDomain = false;
	        
	        // Admins pass an empty account number, so the domain only has to be active for some
	        // account.
	        if( bAllowedDomain ) {
	                if( bAdmin ){
	                        bAccountDomain = checkAccountDomainExist( "", domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant );
	                }else{
	                        bAccountDomain = checkAccountDomainExist( accountno, domaincode, languagepaircode, sourcelanguagevariant, targetlanguagevariant );
	                }
	        }
	        
	        // Both the user's allowed list and an active account domain have to agree.
	        if( bAllowedDomain && bAccountDomain ) {
	        	isValid = true;
	        }
        } catch (Exception e) {
        	final Exception e1 = db.writeError(e);
        	isValid = false;
        	throw e1;
        }
        
        return isValid;
    }
    
    public boolean checkAccountDomainExist(String accountno,String domaincode,String languagepaircode,String sourcelanguagevariant,String targetlanguagevariant)
    throws Exception
    {
    	boolean isvalid = false;
    	HashMap<String, Object> haDomain = null;
    	// No version and no extra statuses are passed, so only subdomain versions with status 7
    	// count, with engine type 0.
    	ArrayList<HashMap<String, Object>> alDomainVersion = getAccountDomainExist(accountno,domaincode,languagepaircode,sourcelanguagevariant,targetlanguagevariant,"","","0");
    	if (alDomainVersion != null && alDomainVersion.size() > 0) {
    	haDomain = (HashMap<String,Object>) alDomainVersion.get(0);
    	}
    	if( haDomain != null){
    			isvalid = true;
    	}
    	return isvalid;
    }

	/**
	 * Returns active account domain rows for the language pair, domain and engine type, narrowed
	 * by the optional filters; column labels are lowercased as map keys.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<HashMap<String, Object>> getAccountDomainExist(
			String accountno, String domaincode, String languagepaircode,
			String sourcelanguagevariant, String targetlanguagevariant, String domainversion, String enginestatus, String enginetype)
			throws Exception {
		ResultSet oResultSet = null;
		PreparedStatement rsStatement = null;
		String sCommandText = "";
		Connection oConn = null;
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		try {
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			
			// for domain version
			sCommandText = " select distinct ad.domaincode, ad.accountno, ad.languagepaircode, d.capitalizecode, sdv.subdomainversionstatuscode, ";
			sCommandText += " ifnull(d.sourcelanguagevariant,'') sourcelanguagevariant, ifnull(d.targetlanguagevariant,'') targetlanguagevariant, ";
			sCommandText += " d.versionno defaultversionno, sdv.versionno ";
			sCommandText += " from accountdomain ad";
			// check sub-domains (domain versions) of the global domain
			sCommandText += " inner join domain d on ad.domaincode=d.domaincode and d.disabled=0 and d.tempflag=0 ";
			// make sure all domains subdomain have correct status 
			if(!IsEmpty( enginestatus )) {
				// enginestatus is a comma separated list of status codes; keep only digits, signs and commas
				String sEngineStatus = enginestatus.replaceAll("[^0-9,\\- ]", "");
				// Status 7 is always accepted in addition to the requested codes, so "3,5" becomes
				// "in (3,5,7)".
				sCommandText += " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode in ("+sEngineStatus+",7) ";
			} else {
				sCommandText += " inner join subdomainversion sdv on sdv.domaincode=d.domaincode and sdv.subdomainversionstatuscode=7 ";
			}
			// A row with only one of startdate or enddate set matches neither branch, since
			// BETWEEN with a null bound is never true.
			sCommandText += " where ad.disabled=0 and ((ad.startdate is null and ad.enddate is null) or (now() between ad.startdate and ad.enddate)) ";
			// engine type used for the domain
			sCommandText += " and d.enginetype=?";
			// An empty accountno drops the account filter, which is how the admin check looks
			// across every account.
			if (!IsEmpty(accountno)) {
				sCommandText += " and ad.accountno=?";
			}
			sCommandText += " and ad.domaincode=?";
			if (!IsEmpty(domainversion)) {
				sCommandText += " and sdv.versionno=? ";
			}
			sCommandText += " and ad.languagepaircode=?";
			
			if (!IsEmpty(sourcelanguagevariant)) {
				sCommandText += " and d.sourcelanguagevariant = ?";
			} else {
				// An empty variant binds no parameter; it matches domains whose variant is null or
				// blank.
				sCommandText += " and (d.sourcelanguagevariant is null or d.sourcelanguagevariant = '') ";
			}
			if (!IsEmpty(targetlanguagevariant)) {
				sCommandText += " and d.targetlanguagevariant = ?";
			} else {
				sCommandText += " and (d.targetlanguagevariant is null or d.targetlanguagevariant = '') ";
			}
			
			rsStatement = oConn.prepareStatement(sCommandText);
			int p = 1;
			// Bind order must follow the order the placeholders were appended above: enginetype,
			// accountno (only if given), domaincode, domainversion (only if given),
			// languagepaircode, then each variant (only if given). A non-numeric id fails in
			// Integer.valueOf and is logged and rethrown.
			rsStatement.setInt(p++, Integer.valueOf(enginetype));
			if (!IsEmpty(accountno)) {
				rsStatement.setInt(p++, Integer.valueOf(accountno));
			}
			rsStatement.setInt(p++, Integer.valueOf(domaincode));
			if (!IsEmpty(domainversion)) {
				rsStatement.setInt(p++, Integer.valueOf(domainversion));
			}

			rsStatement.setInt(p++, Integer.valueOf(languagepaircode));
			if (!IsEmpty(sourcelanguagevariant)) {
				rsStatement.setString(p++, sourcelanguagevariant);
			}
			if (!IsEmpty(targetlanguagevariant)) {
				rsStatement.setString(p++, targetlanguagevariant);
			}

			oResultSet = rsStatement.executeQuery();
			ResultSetMetaData oMeta = oResultSet.getMetaData();
			int columns = oMeta.getColumnCount();
			while (oResultSet.next()) {
				HashMap oRow = new HashMap();
				for (int i = 1; i <= columns; ++i) {
					oRow.put(oMeta.getColumnLabel(i).toLowerCase(),
							oResultSet.getObject(i));
				}
				alData.add(oRow);
			}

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
			final Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			CloseConnection(oResultSet, rsStatement, oConn);
		}
		return alData;
	}

    public String getAllowedDomainCodes( String userId, String accountNo ) throws Exception {
            ResultSet oResultSet = null;
            PreparedStatement rsStatement = null;
            String sSQL = "", sAllowedDomainCodes = "";
            ArrayList<HashMap<String,Object>> alData = new  ArrayList<HashMap<String,Object>>();
            Connection oConn = null;
            try {
                    oConn = DriverManager.getConnection( db.connectionString );
                    DriverManager.setLoginTimeout(db.connectionTimeout);

                    // Skips rows whose column holds the text 'null'; a SQL NULL also fails the <>
                    // test. Only the first row is read, and "" comes back when there is none.
                    sSQL = " SELECT alloweddomaincodes FROM accountuser where alloweddomaincodes <> 'null' and id=? and accountno=? ";
                    sSQL = db.prepareQuery(sSQL);
                    rsStatement = oConn.prepareStatement( sSQL );
                    rsStatement.setInt(1, db.getIntegerDB(userId));
                    rsStatement.setInt(2,  db.getIntegerDB(accountNo));
                    oResultSet = rsStatement.executeQuery(  );

                    if ( oResultSet.next() )
                    {
                            Object oResultValue = oResultSet.getObject( 1 );
                            if ( oResultValue != null )
                            {
                                    sAllowedDomainCodes = String.valueOf( oResultValue ); 
                            }
                    }
					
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
                    final Exception e1 = db.writeError(e);
                    throw e1;
            } finally {
                    CloseConnection(oResultSet, rsStatement, oConn);
            }
            return sAllowedDomainCodes;
    }

    /**
     * Returns the stored next value and saves that value plus one, e.g. stored 10 returns 10 and
     * leaves 11.
     */
    public int getCounterConfigAndUpdate( String key ) throws Exception
    {
            int nextValue = -1;

            ResultSet oResultSet = null;
            PreparedStatement rsStatement = null;
            Connection oConn = null;
            try {
                    oConn = DriverManager.getConnection( db.connectionString );
                    DriverManager.setLoginTimeout( db.connectionTimeout );

                    // A null nextvalue counts as 1, so it returns 1 and stores 2.
                    String sCommandText = "select `key`, ifnull(nextvalue,1) nextvalue from counterconfig ";
                    sCommandText += " where `key`= ?; ";

                    rsStatement = oConn.prepareStatement( sCommandText );
                    rsStatement.setString( 1, key );
                    oResultSet = rsStatement.executeQuery(  );
                    if (oResultSet.next()) {
                            nextValue = Integer.parseInt(oResultSet.getObject(2).toString());
                    }

                    // -1 means the key has no row; nothing is written then and -1 is returned.
                    if (nextValue != -1) {
                        sCommandText = "";
                        sCommandText += "update counterconfig set nextvalue = (" + nextValue + " + 1) ";
                        sCommandText += "where `key` = ?; ";
                        rsStatement = oConn.prepareStatement( sCommandText );
                        rsStatement.setString( 1, key );
                        rsStatement.executeUpdate();
                    }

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
                    final Exception e1 = db.writeError(e);
                    throw e1;
            } finally {
                    CloseConnection(oResultSet, rsStatement, oConn);
            }
            return nextValue;
    }

    public String jobTranslate( String jobType, String clientRef, String clientMeta, String priority, String jobFlags, String accountNo, String projectNo,
                String sourceLanguageAbbreviation, String sourceLanguageVarient, String targetLanguageAbbreviation, String targetLanguageVarient, String domainCode,
                String inputFileName, String inputFilePath, String outputFileName, String outputFilePath, String userName, ArrayList<String> alPtcNames,
                ArrayList<String> alNttNames, ArrayList<String> alGloNames, ArrayList<String> alPtaNames, String noteCount, String comment, String batchId,String expiryDate, String keepFileForReTranslation,
                String domainVersionNo, String capitalizeVersionNo, String LSEVersion, String languagePairCode, String userId, String billable, String retranslateavailable )
                throws Exception{
            // Forwards every argument unchanged and adds "" as the final one.
            return jobTranslate( jobType, clientRef, clientMeta, priority, jobFlags, accountNo, projectNo, sourceLanguageAbbreviation, sourceLanguageVarient, targetLanguageAbbreviation, targetLanguageVarient, domainCode
                            , inputFileName, inputFilePath, outputFileName, outputFilePath, userName, alPtcNames, alNttNames, alGloNames, alPtaNames, noteCount, comment
                            , batchId,expiryDate,keepFileForReTranslation, domainVersionNo, capitalizeVersionNo, LSEVersion, languagePairCode, userId, billable, retranslateavailable, "" );
    }
}
