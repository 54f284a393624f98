package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class Project4
{
	
	private DB db = null;
	
	 /***********************************Custom Engines****************************************/
   /**
	* get  details about Custom Engines of a given domain system name, in a source language and
	* a target language.
	* 
	* @param topLevelDomainId
	* -          an unique identifier of the engine
	* @param accountNo
	* -          one account number. if provided, this functions returns the engines
	*            belonging to this account exclusively
	* @param sourceLanguage
	* -          source language
	* @param targetLanguage
	* -          target language
	* @return meta-data of one or collection of custom engines
	* @throws Exception
	*/
	 public ArrayList <HashMap<String,Object>> getCustomEngines(String topLevelDomainId,
	            String accountNo,  String sourceLanguage, String targetLanguage, String versionStatus, 
	            String orderBy, String excludeAccountNo, String startIndex, String limit, String LSEActiveVersion)
	   throws Exception
	 {   
		 
	    // The driver class is loaded by name before DriverManager is asked for a connection.
	    Class.forName(db.driver ).newInstance();
	    Connection con = null;
	    ResultSet rst = null;
	    PreparedStatement rsStatement = null;
	    ArrayList <HashMap<String,Object>> alData = new ArrayList <HashMap<String,Object>>();
	    String sql = "";
		    
		try
		{
			con = DriverManager.getConnection(db.connectionString);
		    sql = 
		    	"SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
		    sql = sql + ", td.accountno, a.shortname accountname ";
		    sql = sql + ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
		    sql = sql + ", d.sourcelanguagevariant ";
		    sql = sql + ", d.targetlanguagevariant ";
		    sql = sql + ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
		    sql = sql + ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
		    sql = sql + ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
		    sql = sql + ", sd.updateddate trainingstatusdate ";
		    sql = sql + ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
		    sql = sql + ", sdl.versionno liveversion, sdl.bleu ";
		    sql = sql + ", sdl.releasedate  ";
		    sql = sql + ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
		    sql = sql + ", u1.username usercreate, u2.username userupdate  ";
		    // LSEActiveVersion must be non-null because contains is called on it. A value
		    // containing "4" adds the tempflag filters and the customization columns.
		    if (LSEActiveVersion.contains("4")) {
		    	sql = sql + ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
		    	sql = sql + ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
		    }
		    else
				sql = sql + ", (select count(domaincode) from domain where topleveldomainid=td.id) domaincount ";
		    sql = sql + "FROM topleveldomain td ";
			sql = sql + "left outer join account a on a.accountno=td.accountno ";
		    sql = sql + "left outer join domain d on d.topleveldomainid=td.id ";
		    // The tempflag test sits in the join condition, so it filters domains without dropping
		    // an engine that has none.
		    if (LSEActiveVersion.contains("4")) {
			    sql = sql + "and d.tempflag=0 ";
		    }
		    sql = sql + "left outer join project p on p.domaincode=d.domaincode ";
		    // The training version is the highest version number of the domain whose status code
		    // is not 8.
		    sql = sql + "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
		    // The live version is joined only when it matches the domain's current version, has
		    // status code 7, and the engine's account has an accountdomain row for the domain.
		    // Otherwise its columns come back null.
		    sql = sql + "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
		    sql = sql + "(select count(id) ";
		    sql = sql + "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
		    sql = sql + "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
		    sql = sql + "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
		    sql = sql + "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
		    sql = sql + "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
		    sql = sql + "left outer join accountuser u1 on u1.id=td.createdby ";
		    sql = sql + "left outer join accountuser u2 on u2.id=td.updatedby ";
		    sql = sql + "where 1=1 ";
		    
			if (!this.IsEmpty(accountNo)) {
				sql = sql + " and td.accountno=? ";
			}
			if (!this.IsEmpty(topLevelDomainId)) {
				sql = sql + " and td.id=?";
			}
			if (!this.IsEmpty(sourceLanguage)) {
				sql = sql + " and td.sourcelanguage=?";
			}
			if (!this.IsEmpty(targetLanguage)) {
				sql = sql + " and td.targetlanguage=?";
			}
		    if (LSEActiveVersion.contains("4")) {
		    	sql = sql + " and td.tempflag=0 ";
		    }
			// A value with a comma becomes an IN list with one placeholder per non-blank element,
			// so "7,,8" yields "in (?, ?)". Without a comma it is a single equality. The binding
			// block below must apply the same rule.
			if (!this.IsEmpty(versionStatus)) {
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx != null) {
					if (statusx.length > 1) {
						int x = 0;
						sql = sql + " and sd.subdomainversionstatuscode in (";
						for (int i=0;i<statusx.length;i++) {
							if (statusx[i].trim().length()>0) {
								if (x>0) {
									sql = sql + ", ";
								}
								sql = sql + "?";
								x++;							
							}
						}
						sql = sql + ")";
					}
					else
						sql = sql + " and sd.subdomainversionstatuscode=? ";
				}	
	    	}
			// Excluded accounts follow the same split rule as versionStatus: a comma gives a NOT
			// IN list, otherwise a single inequality.
			if (!this.IsEmpty(excludeAccountNo)) {
	    		excludeAccountNo = excludeAccountNo.trim();
	    		String[] exaccounts = excludeAccountNo.split(",");
	    		if (exaccounts != null) {
	    			if (exaccounts.length > 1) {
	    				int x = 0;
	    				sql = sql + " and td.accountno not in (";
	    				for (int i=0;i<exaccounts.length;i++) {
	    					if (exaccounts[i].trim().length()>0) {
	    						if (x>0) {
	    							sql = sql + ", ";
	    						}
	    						sql = sql + "?";
	    						x++;							
	    					}
	    				}
	    				sql = sql + ")";
	    			}
	    			else
	    				sql = sql + " and td.accountno<> ? ";
	    		}
		    }
			// order by is spliced into the SQL text, so only plain column lists are accepted
			if (!this.IsEmpty(orderBy) && orderBy.matches("[A-Za-z0-9_.,`\\s]+")) {
	            sql = sql + " order by " + orderBy;
	        } else {
	        	sql = sql + " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
	        }
			
			// Paging is applied only when both values are given. They bind as offset then row
			// count.
			if (!this.IsEmpty(startIndex) && !this.IsEmpty(limit)) {
	    		sql = sql + " limit ?, ? ";	
	    	}
	    	
	        // The query text passes through prepareQuery before it is prepared, so the statement
	        // runs what that call returns.
	        sql = db.prepareQuery(sql);
		    rsStatement = con.prepareStatement(sql);
		    
		    // Placeholders are bound in the same order the conditions were appended above:
		    // account, engine id, source, target, status codes, excluded accounts, then offset and
		    // count. Any change to one block must be mirrored in the other or values land on the
		    // wrong parameter.
		    int p = 1;
			if (!this.IsEmpty(accountNo)) {
				rsStatement.setString(p++, db.getValue2(accountNo));
			}
			if (!this.IsEmpty(topLevelDomainId)) {
				rsStatement.setString(p++, db.getValue2(topLevelDomainId));
			}
			if (!this.IsEmpty(sourceLanguage)) {
				rsStatement.setString(p++, db.getValue2(sourceLanguage));
			}
			if (!this.IsEmpty(targetLanguage)) {
				rsStatement.setString(p++, db.getValue2(targetLanguage));
			}
			if (!this.IsEmpty(versionStatus)) {
				versionStatus = versionStatus.trim();
				String[] statusx = versionStatus.split(",");
				if (statusx != null) {
					if (statusx.length > 1) {
						for (int i=0;i<statusx.length;i++) {
							if (statusx[i].trim().length()>0) {
								rsStatement.setString(p++, db.getValue2(statusx[i]));
							}
						}
					}
					else
						rsStatement.setString(p++, db.getValue2(versionStatus));
				}
			}
			if (!this.IsEmpty(excludeAccountNo)) {
	    		excludeAccountNo = excludeAccountNo.trim();
	    		String[] exaccounts = excludeAccountNo.split(",");
	    		if (exaccounts != null) {
	    			if (exaccounts.length > 1) {
	    				for (int i=0;i<exaccounts.length;i++) {
	    					if (exaccounts[i].trim().length()>0) {
	    						rsStatement.setString(p++, db.getValue2(exaccounts[i]));
	    					}
	    				}
	    			}
	    			else
	    				rsStatement.setString(p++, db.getValue2(excludeAccountNo));
	    		}
	    	}
	    	if (!this.IsEmpty(startIndex) && !this.IsEmpty(limit)) {
	    		// Non-numeric paging values make parseInt throw, and that exception goes through
	    		// writeError like any query failure.
	    		rsStatement.setInt(p++, Integer.parseInt(startIndex));
	    		rsStatement.setInt(p++, Integer.parseInt(limit));	
	    	}
		    rst = rsStatement.executeQuery();
			
			ResultSetMetaData oMeta = rst.getMetaData(); 
			int columns = oMeta.getColumnCount();
			
			// Each row becomes a map keyed by column label, so the SQL aliases are the keys
			// callers read. A repeated label would keep only the last column.
			while(rst.next()) { 
				HashMap<String,Object> oRow = new HashMap<String,Object>(); 
				for( int i=1; i<=columns; ++i ) { 
					oRow.put( oMeta.getColumnLabel(i), rst.getObject(i) ); 
				} 
				alData.add(oRow); 
			}	
	        return alData;
		}
		catch (Exception e)
		{
			// Failures are rethrown as the exception returned by writeError, not the original one.
			Exception e1 = db.writeError(e);
	    	throw e1; 
		}
	    finally
		{
	    	// Resources close in reverse order of opening, and each is closed only if it was
	    	// created.
	    	if (rst != null) rst.close();
	    	if (rsStatement != null) rsStatement.close();
	    	if (con != null) con.close();
	    }
	 }
	 
	 /**
	  * The total is the size of the full unpaged dashboard result, since startIndex and limit are
	  * passed as null. An empty or null list gives 0.
	  */
	 public int getCustomEnginesDashboardTotal(String topLevelDomainId,
	            String accounts,  String sources, String targets, String versionStatus, 
	            String orderBy  , String exAccounts)
	   throws Exception
	   {
		   
		   ArrayList<HashMap<String,Object>> list = this.getCustomEnginesDashboard(topLevelDomainId,
		           accounts, sources, targets, versionStatus,  orderBy, exAccounts, null, null);
		   if (list != null && list.size()>0 ) {
	    		return list.size();
	       }
		   return 0;
	  		
	   }
	 
	 
	 public int getCustomEnginesDashboardTotal(String topLevelDomainId,
	            String accounts,  String sources, String targets, String versionStatus, 
	            String orderBy  , String exAccounts, String LSEActiveVersion)
	   throws Exception
	   {
		   
		   ArrayList<HashMap<String,Object>> list = this.getCustomEnginesDashboard(topLevelDomainId,
		           accounts, sources, targets, versionStatus,  orderBy, exAccounts, null, null);
		   if (list != null && list.size()>0 ) {
	    		return list.size();
	       }
		   return 0;
	  		
	   }
	 
	 
	 public ArrayList<HashMap<String,Object>> getCustomEnginesDashboard(String topLevelDomainId,
		        String accountNo,  String sourceLanguage, String targetLanguage, String versionStatus,
		        String orderBy, String accounts, String startIndex, String limit)
		   throws Exception
	{   
		   return getCustomEnginesDashboard(topLevelDomainId, accountNo,  sourceLanguage, targetLanguage, versionStatus, orderBy, accounts, null, null, "3");
	}
	 
	 
}
