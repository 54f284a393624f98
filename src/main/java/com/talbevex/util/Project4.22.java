package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each call opens and closes its own connection; nothing is kept between calls.
 */
public class Project4 {
	private DB db = null;

	/**
	 * Lists top-level domains with their non-temporary domains, training and live versions. Every
	 * filter is optional and skipped when IsEmpty says so. Ids, domain codes, customization types,
	 * tags, training statuses and users accept comma-separated lists.
	 */
	public ArrayList<HashMap<String, Object>> getCustomEnginesFilter(String accountNo, String sourceLanguage, String targetLanguage, String topLevelDomainId, String domainCode, String customizationType, String tag, String publishedStart, String publishedEnd, String publicationStart, String publicationEnd, String publicationStatus, String createDateStart, String createDateEnd, String lastChangeDateStart, String lastChangeDateEnd, String trainingDateStart, String trainingDateEnd, String versionDescription, String trainingStatus, String trainingUser, String versionUser, String orderBy, String startIndex, String limit) throws Exception {
		
		Class.forName(db.driver).newInstance();
		Connection con = null;
		ResultSet rst = null;
		PreparedStatement rsStatement = null;
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		try{			 
			con = DriverManager.getConnection(db.connectionString);
			String sql = "SELECT distinct td.id topleveldomainid, td.sourcelanguage, td.targetlanguage, td.topleveldomainname ";
				   sql += ", td.accountno, a.shortname accountname ";
				   sql += ", d.domaincode, d.domainname, d.domainname2, d.languagepaircode ";
				   sql += ", d.sourcelanguagevariant ";
				   sql += ", d.targetlanguagevariant ";
				   sql += ", ls.languagecode sourcelanguagecode, ls.language sourcelanguagename, ls.languageabbreviation sourcelanguageabbreviation ";
			   	   sql += ", lt.languagecode targetlanguagecode, lt.language targetlanguagename, lt.languageabbreviation targetlanguageabbreviation ";
			   sql += ", sd.id trainingversionid, sd.subdomainversionstatuscode trainingstatuscode ";
			   sql += ", sd.updateddate trainingstatusdate ";
			   sql += ", sd.versionno trainingversion, sds.subdomainversionstatusname trainingstatus ";
			   sql += ", sdl.versionno liveversion, sdl.bleu ";
			   sql += ", sdl.releasedate  ";
			   sql += ", td.createdby, td.createddate, td.updatedby, td.updateddate ";
			   sql += ", u1.username usercreate, u2.username userupdate  ";
			   // Counts only non-temporary domains, matching the tempflag condition on the domain
			   // join.
			   sql += ", (select count(domaincode) from domain where topleveldomainid=td.id and tempflag=0) domaincount ";
			   // bin returns the flags as strings of binary digits rather than as numbers.
			   sql += ", bin(td.fullcustomization) fullcustomization, bin(td.basiccustomization) basiccustomization, d.customizationtype ";
			   sql += "FROM topleveldomain td ";
			   sql += "left outer join account a on a.accountno=td.accountno ";
			   sql += "left outer join domain d on d.topleveldomainid=td.id ";
			   sql += "and d.tempflag=0 ";
			   sql += "left outer join project p on p.domaincode=d.domaincode ";
			   // Joins only the highest version number whose status code is not 8.
			   sql += "left outer join subdomainversion sd on sd.domaincode=d.domaincode and sd.versionno=(select max(versionno) from  subdomainversion where domaincode=d.domaincode and subdomainversionstatuscode<>8) ";
			   // The live version must match the domain's current version number, have status code
			   // 7 and be linked to the account through accountdomain; otherwise its columns are
			   // null.
			   sql += "left outer join subdomainversion sdl on sdl.domaincode=d.domaincode and sdl.versionno=d.versionno and sdl.subdomainversionstatuscode=7 and  ";
			   sql += "(select count(id) ";
			   sql += "from accountdomain where accountno=td.accountno and domaincode=d.domaincode and domaincode=sdl.domaincode) > 0 ";
			   sql += "left outer join subdomainversionstatus sds on sds.subdomainversionstatuscode=sd.subdomainversionstatuscode ";
			   sql += "left outer join languagepair lp on lp.languagepaircode=d.languagepaircode ";
			   sql += "left outer join language ls on ls.languagecode=lp.sourcelanguagecode ";
				sql += "left outer join language lt on lt.languagecode=lp.targetlanguagecode ";
				sql += "left outer join accountuser u1 on u1.id=td.createdby ";
				sql += "left outer join accountuser u2 on u2.id=td.updatedby ";
				// Tag and project rows are joined only for filtering. None of their columns is
				// selected, so the distinct collapses the duplicate rows they add.
				sql += "left outer join subdomaintags dt on dt.domaincode=d.domaincode ";	   			   
			   // The constant true condition lets every optional filter start with " and".
			   sql += "where 1=1 ";
					
			   /* search filter */
				if ( !IsEmpty(accountNo) ) {
					sql += " and td.accountno=? ";
				}
				
				if ( !IsEmpty(sourceLanguage) ) {
					sql += " and td.sourcelanguage=?";
				}
				
				if ( !IsEmpty(targetLanguage) ) {
					sql += " and td.targetlanguage=?";
				}
				
				if ( !IsEmpty(topLevelDomainId) ) {
					topLevelDomainId = topLevelDomainId.trim();				
					// A value containing a comma becomes an IN list with one placeholder per
					// non-blank piece, so "3, ,5" gives "in (?, ?)"; the binding block skips the
					// same blank pieces so the counts stay equal.
					String val[] = topLevelDomainId.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and td.id in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							// Without a comma, the whole trimmed value is bound to a single
							// equality placeholder.
							sql += " and td.id=? ";
						}
					}
				}
				
				if ( !IsEmpty(domainCode) ) {
					domainCode = domainCode.trim();
					String val[] = domainCode.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and d.domaincode in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and d.domaincode=? ";
						}
					}
				}
				
				if ( !IsEmpty(customizationType) ) {
					customizationType = customizationType.trim();
					String val[] = customizationType.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and d.customizationtype in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and d.customizationtype=? ";
						}
					}
				}
				
				if ( !IsEmpty(tag) ) {
					tag = tag.trim();
					String val[] = tag.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and dt.id in (";
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and dt.id=? ";
						}
					}
				}
			
				if ( !IsEmpty(publishedStart) ) {
					sql += " and sdl.releasedate >= ?";
				}
				
				if ( !IsEmpty(publishedEnd) ) {
					sql += " and sdl.releasedate <= ?";
				}
		
				if ( !IsEmpty(publicationStart) ) {
					sql += " and sdl.lastpublicationdate >= ?";
				}
				
				if ( !IsEmpty(publicationEnd) ) {
					sql += " and sdl.lastpublicationdate <= ?";
				}
				
				if ( !IsEmpty(createDateStart) ) {
					sql += " and d.createddate >= ?";
				}
				
				if ( !IsEmpty(createDateEnd) ) {
					sql += " and d.createddate <= ?";
				}
				
				if ( !IsEmpty(lastChangeDateStart) ) {
					sql += " and sd.lastchangedate >= ?";
				}
				
				if ( !IsEmpty(lastChangeDateEnd) ) {
					sql += " and sd.lastchangedate <= ?";
				}
				
				if ( !IsEmpty(trainingDateStart) ) {
					sql += " and sd.updateddate >= ?";
				}
				
				if ( !IsEmpty(trainingDateEnd) ) {
					sql += " and sd.updateddate <= ?";
				}
				
				if ( !IsEmpty(versionDescription) ) {
					sql += " and sd.description like ?";
				}
				
				if ( !IsEmpty(trainingStatus) ) {
					trainingStatus = trainingStatus.trim();
					String val[] = trainingStatus.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.subdomainversionstatuscode in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.subdomainversionstatuscode=? ";
						}
					}
				}
				
				if ( !IsEmpty(trainingUser) ) {
					trainingUser = trainingUser.trim();
					String val[] = trainingUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.updatedby in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.updatedby=? ";
						}
					}
				}
				
				if ( !IsEmpty(versionUser) ) {
					versionUser = versionUser.trim();
					String val[] = versionUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							int x=0;
							sql += " and sd.createdby in (";
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									if ( x > 0 ) {
										sql += ", ";
									}
									sql += "?";
									x++;
								}
							}
							sql += ")";
						} else {
							sql += " and sd.createdby=? ";
						}
					}
				}
				// This condition has no placeholder, so it can follow the filters without shifting
				// any binding.
				sql += " and td.tempflag=0 ";
				
				/* order by: only plain column lists are put into the query */
				if ( !IsEmpty(orderBy) && orderBy.matches("[\\w.,\\s]+") ) {
					sql += " order by "+orderBy+"";
				} else {
					sql += " order by td.sourcelanguage, td.targetlanguage, td.topleveldomainname, d.domainname, d.domainname2 ";
				}
				
				if ( !IsEmpty(startIndex) && !IsEmpty(limit)) {
					// Offset comes first, then row count. The clause is added only when both are
					// given, so one without the other returns every row.
					sql += " limit ?, ? ";
				}
							
				sql = db.prepareQuery(sql);
				rsStatement = con.prepareStatement(sql);
				// Placeholders are bound in the same order the filters above appended them, and
				// each block repeats the same emptiness test and comma split; changing, adding or
				// reordering a filter in one phase without the other shifts every later parameter.
				int p=1;
				/* search filters */		   			
				if ( !IsEmpty(accountNo) ) {
					rsStatement.setString(p++, db.getValue2(accountNo));
				}
				
				if ( !IsEmpty(sourceLanguage) ) {
					rsStatement.setString(p++, db.getValue2(sourceLanguage));
				}
				
				if ( !IsEmpty(targetLanguage) ) {
					rsStatement.setString(p++, db.getValue2(targetLanguage));
				}
				
				if ( !IsEmpty(topLevelDomainId) ) {
					topLevelDomainId = topLevelDomainId.trim();
					String topid[] = topLevelDomainId.split(",");
					if ( topid != null ) {
						if ( topid.length > 1 ) {							
							for (int i=0; i < topid.length; i++) {
								if ( topid[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(topid[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(topLevelDomainId));
						}
					}
				}
				
				if ( !IsEmpty(domainCode) ) {
					domainCode = domainCode.trim();
					String dcode[] = domainCode.split(",");
					if ( dcode != null ) {
						if ( dcode.length > 1 ) {							
							for (int i=0; i < dcode.length; i++) {
								if ( dcode[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(dcode[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(domainCode));
						}
					}
				}
				
				if ( !IsEmpty(customizationType) ) {
					customizationType = customizationType.trim();
					String val[] = customizationType.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(customizationType));
						}
					}
				}
				
				if ( !IsEmpty(tag) ) {
					tag = tag.trim();
					String val[] = tag.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i < val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(tag));
						}
					}
				}
		
				if ( !IsEmpty(publishedStart) ) {
					rsStatement.setString(p++, db.getValue2(publishedStart));
				}
				
				if ( !IsEmpty(publishedEnd) ) {
					rsStatement.setString(p++, db.getValue2(publishedEnd));
				}
		
				if ( !IsEmpty(publicationStart) ) {
					rsStatement.setString(p++, db.getValue2(publicationStart));
				}
				
				if ( !IsEmpty(publicationEnd) ) {
					rsStatement.setString(p++, db.getValue2(publicationEnd));
				}
				
				if ( !IsEmpty(createDateStart) ) {
					rsStatement.setString(p++, db.getValue2(createDateStart));
				}
				
				if ( !IsEmpty(createDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(createDateEnd));
				}
				
				if ( !IsEmpty(lastChangeDateStart) ) {
					rsStatement.setString(p++, db.getValue2(lastChangeDateStart));
				}
				
				if ( !IsEmpty(lastChangeDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(lastChangeDateEnd));
				}
				
				if ( !IsEmpty(trainingDateStart) ) {
					rsStatement.setString(p++, db.getValue2(trainingDateStart));
				}
				
				if ( !IsEmpty(trainingDateEnd) ) {
					rsStatement.setString(p++, db.getValue2(trainingDateEnd));
				}
				
				if ( !IsEmpty(versionDescription) ) {
					// The description is matched as a substring. Unlike the other filters, it is
					// not passed through getValue2.
					rsStatement.setString(p++, "%" + versionDescription + "%");
				}
				
				if ( !IsEmpty(trainingStatus) ) {
					trainingStatus = trainingStatus.trim();
					String status[] = trainingStatus.split(",");
					if ( status != null ) {
						if ( status.length > 1 ) {							
							for (int i=0; i < status.length; i++) {
								if ( status[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(status[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(trainingStatus));
						}
					}
				}
				
				if ( !IsEmpty(trainingUser) ) {
					trainingUser = trainingUser.trim();
					String val[] = trainingUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(trainingUser));
						}
					}
				}
				
				if ( !IsEmpty(versionUser) ) {
					versionUser = versionUser.trim();
					String val[] = versionUser.split(",");
					if ( val != null ) {
						if ( val.length > 1 ) {
							for (int i=0; i<val.length; i++) {
								if ( val[i].trim().length() > 0 ) {
									rsStatement.setString(p++, db.getValue2(val[i]));
								}
							}
						} else {
							rsStatement.setString(p++, db.getValue2(versionUser));
						}
					}
				}
					
				if ( !IsEmpty(startIndex) && !IsEmpty(limit)) {
					// A non-numeric start or limit throws here and goes through db.writeError like
					// any query failure.
					rsStatement.setInt(p++, Integer.parseInt(startIndex));
					rsStatement.setInt(p++, Integer.parseInt(limit));
				}
	 
			rst = rsStatement.executeQuery();
				 ResultSetMetaData oMeta = rst.getMetaData();
				 int columns = oMeta.getColumnCount();
						
				  while (rst.next()) {
						HashMap<String,Object> oRow = new HashMap<String, Object>();
						for ( int i=1; i<=columns; i++ ) {
							 // Map keys are the column labels, so the aliases in the select list
							 // are the keys; two columns with the same label keep only the last
							 // value.
							 oRow.put(oMeta.getColumnLabel(i), rst.getObject(i));
						}
					alData.add(oRow);
				  }		
				  return alData;
		}catch(Exception e){
			// Any failure, whether SQL or a bad number, is handed to db.writeError and the
			// returned exception is thrown.
			Exception e1 = db.writeError(e);
			throw e1;
		} finally {
			// Closed in reverse order of opening. Each close runs only if the earlier step got
			// that far.
			if ( rst != null ) {
				rst.close();
			}
			if ( rsStatement != null ) {
				rsStatement.close();
			}
			if ( con != null ) {
				con.close();
			}
		}
	}

	/**
	 * Counts the rows the filter query returns without a limit clause. The ordering is still
	 * applied but does not change the count.
	 */
	public int getCustomEnginesFilterTotal(String accountNo, String sourceLanguage, String targetLanguage,
			String topLevelDomainId, String domainCode, String customizationType, String tag, String publishedStart,
			String publishedEnd, String publicationStart, String publicationEnd, String publicationStatus,
			String createDateStart, String createDateEnd, String lastChangeDateStart, String lastChangeDateEnd,
			String trainingDateStart, String trainingDateEnd, String versionDescription, String trainingStatus,
			String trainingUser, String versionUser, String orderBy, String startIndex, String limit) throws Exception {
		// Null start and limit leave out the limit clause, so every matching row is counted.
		ArrayList<HashMap<String, Object>> list = this.getCustomEnginesFilter(accountNo, sourceLanguage, targetLanguage,
				topLevelDomainId, domainCode, customizationType, tag, publishedStart, publishedEnd, publicationStart,
				publicationEnd, publicationStatus, createDateStart, createDateEnd, lastChangeDateStart,
				lastChangeDateEnd, trainingDateStart, trainingDateEnd, versionDescription, trainingStatus, trainingUser,
				versionUser, orderBy, null, null);
		if ( list != null ) {
			if ( list.size() > 0 ) {
				return list.size();
			}
		}
		return 0;
	}
}
