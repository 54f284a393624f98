package com.talbevex.util;

import com.talbevex.info.DB;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Account4 {

 DB db = null;


/*
 The argument must contain the following keys:
  imageurl (optional, path of the image file to store),
  updatedby, displayname, email, phone, timezone, accountrolememberid
*/

 public void updateAccountRoleMember(HashMap<String,String> data) throws Exception
 {
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "update accountrolemember set displayname=? ";
   sql += ",email=?,phone=?,timezone=?,updateddate=now(),updatedby=?";

   String iUrl = getHashMapValue(data,"imageurl");
   if (iUrl.startsWith("'")) iUrl = iUrl.substring(1,iUrl.length()); 
   if (iUrl.endsWith("'")) iUrl = iUrl.substring(0,iUrl.length()-1); 

   if (iUrl.length() > 0) sql += ",image=?";

   sql += " where id=? " ;

   sql = db.prepareQuery(sql);


   stmt = con.prepareStatement(sql);
   int p = 1;

   stmt.setString(p++,db.getHashMapValue2(data,"displayname"));
   stmt.setString(p++,db.getHashMapValue2(data,"email"));
   stmt.setString(p++,db.getHashMapValue2(data,"phone"));
   stmt.setString(p++,db.getHashMapValue2(data,"timezone"));
   stmt.setString(p++,db.getHashMapValue2(data,"updatedby"));

   if (iUrl.length() > 0) 
   {
    File image = new File(iUrl);
    InputStream is = new FileInputStream(image);
    stmt.setBinaryStream(p++,is, (int)image.length());
   }

   stmt.setString(p++,db.getHashMapValue2(data,"accountrolememberid"));

   stmt.executeUpdate();
  }
  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (stmt != null) stmt.close();
   if (con != null) con.close();
  }
 }

 

/*
 The argument must contain the following keys:
  accountno, accountrolememberid, roletitle, startdate, enddate, createdby
 Returns the generated id, or an empty string when none was generated.
*/

 public String insertAccountRole(HashMap<String,String> data) throws Exception
 {
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "insert into accountrole";

   sql += " (accountno, accountrolememberid, roletitle, startdate, enddate, createddate, createdby, updateddate, updatedby) ";

   sql +=  " values ";
   sql += " (?,?,?,?,?,now(),?,now(),?)";
   sql = db.prepareQuery(sql);

   stmt = con.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
   stmt.setString(1,db.getHashMapValue2(data,"accountno"));
   stmt.setString(2,db.getHashMapValue2(data,"accountrolememberid"));
   stmt.setString(3,db.getHashMapValue2(data,"roletitle"));
   stmt.setString(4,db.getHashMapValue2(data,"startdate"));
   stmt.setString(5,db.getHashMapValue2(data,"enddate"));
   stmt.setString(6,db.getHashMapValue2(data,"createdby"));
   stmt.setString(7,db.getHashMapValue2(data,"createdby"));

    int ret = stmt.executeUpdate();
    if (ret > -1)
    {
     ResultSet rs = stmt.getGeneratedKeys();
     if (rs.next()) return String.valueOf(rs.getInt(1));
    }
    return "";
  }
  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (stmt != null) stmt.close();
   if (con != null) con.close();
  }
 }

/*
 The argument must contain the following keys:
  accountno, accountrolememberid, roletitle, startdate, enddate, updatedby, accountroleid
*/
 public void updateAccountRole(HashMap<String,String> data) throws Exception
 {
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;
  PreparedStatement psmnt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "update accountrole set ";

   sql += " accountno=? ";
   sql += ",accountrolememberid=? ";
   sql += ",roletitle=? ";
   sql += ",startdate=? ";
   sql += ",enddate=? ";
   sql += ",updateddate=now(),updatedby=? ";


   sql += " where id=? " ;

   sql = db.prepareQuery(sql);


   stmt = con.prepareStatement(sql.toString());
   stmt.setString(1,db.getHashMapValue2(data,"accountno"));
   stmt.setString(2,db.getHashMapValue2(data,"accountrolememberid"));
   stmt.setString(3,db.getHashMapValue2(data,"roletitle"));
   stmt.setString(4,db.getHashMapValue2(data,"startdate"));
   stmt.setString(5,db.getHashMapValue2(data,"enddate"));
   stmt.setString(6,db.getHashMapValue2(data,"updatedby"));
   stmt.setString(7,db.getHashMapValue2(data,"accountroleid"));
   stmt.executeUpdate();
  }
  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (stmt != null) stmt.close();
   if (con != null) con.close();
   if (psmnt != null) psmnt.close();
  }
 }


/*
 The argument must contain the following keys:
  registeredname, street, city, province, postalcode, country, phone, fax, web,
  contactprefix, contactfirstname, contactfamilyname, contacttitle, contactstreet,
  contactcity, contactprovince, contactpostalcode, contactcountry, contactphone,
  contactmobile, contactemail, contactskype, contactmsn, contactyahoo, contactgtalk,
  contactcomment, createdby
*/

 public void insertAccountRequest(HashMap<String,String> data) throws Exception
 {
  Class.forName(db.driver).newInstance();

  Connection con = null;
  PreparedStatement stmt = null;

  try
  {
   con = DriverManager.getConnection(db.connectionString); 

   String sql="";

   sql = "insert into accountrequest";

   sql += " (registeredname, street, city, province, postalcode, country, phone, fax, web ";
   sql += ", contactprefix, contactfirstname, contactfamilyname, contacttitle, contactstreet, contactcity, contactprovince, contactpostalcode ";
   sql += ", contactcountry, contactphone, contactmobile, contactemail ";
   sql += ", contactskype, contactmsn, contactyahoo, contactgtalk, contactcomment ";
   sql += ", createddate, createdby, updateddate, updatedby) ";

   sql +=  " values ";
   sql += " (?,?,?,?,?,?,?,?,? ,?,?,?,?,?,?,?,? ,?,?,?,? ,?,?,?,?,? ,now(),?,now(),?)";
   sql = db.prepareQuery(sql);

   stmt = con.prepareStatement(sql.toString());
   stmt.setString(1,db.getHashMapValue2(data,"registeredname"));
   stmt.setString(2,db.getHashMapValue2(data,"street"));
   stmt.setString(3,db.getHashMapValue2(data,"city"));
   stmt.setString(4,db.getHashMapValue2(data,"province"));
   stmt.setString(5,db.getHashMapValue2(data,"postalcode"));
   stmt.setString(6,db.getHashMapValue2(data,"country"));
   stmt.setString(7,db.getHashMapValue2(data,"phone"));
   stmt.setString(8,db.getHashMapValue2(data,"fax"));
   stmt.setString(9,db.getHashMapValue2(data,"web"));
   stmt.setString(10,db.getHashMapValue2(data,"contactprefix"));
   stmt.setString(11,db.getHashMapValue2(data,"contactfirstname"));
   stmt.setString(12,db.getHashMapValue2(data,"contactfamilyname"));
   stmt.setString(13,db.getHashMapValue2(data,"contacttitle"));
   stmt.setString(14,db.getHashMapValue2(data,"contactstreet"));
   stmt.setString(15,db.getHashMapValue2(data,"contactcity"));
   stmt.setString(16,db.getHashMapValue2(data,"contactprovince"));
   stmt.setString(17,db.getHashMapValue2(data,"contactpostalcode"));
   stmt.setString(18,db.getHashMapValue2(data,"contactcountry"));
   stmt.setString(19,db.getHashMapValue2(data,"contactphone"));
   stmt.setString(20,db.getHashMapValue2(data,"contactmobile"));
   stmt.setString(21,db.getHashMapValue2(data,"contactemail"));
   stmt.setString(22,db.getHashMapValue2(data,"contactskype"));
   stmt.setString(23,db.getHashMapValue2(data,"contactmsn"));
   stmt.setString(24,db.getHashMapValue2(data,"contactyahoo"));
   stmt.setString(25,db.getHashMapValue2(data,"contactgtalk"));
   stmt.setString(26,db.getHashMapValue2(data,"contactcomment"));
   stmt.setString(27,db.getHashMapValue2(data,"createdby"));
   stmt.setString(28,db.getHashMapValue2(data,"createdby"));

    stmt.executeUpdate();
  }
  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (stmt != null) stmt.close();
   if (con != null) con.close();
  }
 }

 /*
  returns the summed word and job totals of a particular account
  (all accounts grouped by account when no account number is given)
  columns: totalwordsday, totalwordsmonth, totalwordsyear, totalwordsall,
           totaljobsday, totaljobsmonth, totaljobsyear, totaljobsall
 */
 public ArrayList<HashMap<String,Object>> getAccountEngineSummary(String accountNo) throws Exception{
	 Class.forName(db.driver).newInstance();

	  Connection con = null;
	  ResultSet rst = null;
	  Statement stmt = null;

	  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

	  try
	  {   
	   con = DriverManager.getConnection(db.connectionString); 
	   stmt = con.createStatement();
	   String sql ="";

	   sql = "SELECT sum(es.totalwordsday) totalwordsday, sum(es.totalwordsmonth) totalwordsmonth ";
	   sql += ", sum(es.totalwordsyear) totalwordsyear, sum(es.totalwordsall) totalwordsall ";
	   sql += ", sum(es.totaljobsday) totaljobsday, sum(es.totaljobsmonth) totaljobsmonth ";
	   sql += ", sum(es.totaljobsyear) totaljobsyear, sum(es.totaljobsall) totaljobsall ";
	   sql += "FROM accountenginesummary es ";
	   sql += "inner join languagepair lp on es.languagepaircode=lp.languagepaircode ";
	   sql += "inner join language ls on lp.sourcelanguagecode=ls.languagecode ";
	   sql += "inner join language lt on lp.targetlanguagecode=lt.languagecode ";
	   sql += "inner join domain d on es.domaincode=d.domaincode and lp.languagepaircode=d.languagepaircode ";
	   sql += "where d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";
	  
	   if (accountNo!=null && accountNo.length()>0) sql+=" and es.accountno=? ";

	   sql += " group by es.accountno ";

	   sql = db.prepareQuery(sql);

	   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

	   if (accountNo!=null && accountNo.length()>0) rsStatement.setString(1,accountNo);

	   rst = rsStatement.executeQuery(); 

	   ResultSetMetaData oMeta = rst.getMetaData();
	   int columns = oMeta.getColumnCount();

	   while(rst.next())
	   {
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		for(int i = 1; i <= columns; i++){
			oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
		}
		alData.add(oRow);
	   }
	   return alData;
	  }

	  catch(Exception e)
	  {
	   Exception e1 = db.writeError(e);
	   throw e1;
	  }
	  finally
	  {
	   if (rst != null) rst.close();
	   if (stmt != null) stmt.close();
	   if (con != null) con.close();
	  }
 }
 /*
  returns today's translation job counts and word totals per domain and language pair
  of a particular account
  columns: domaincode, languagepaircode, joberror, jobcomplete, jobqueued, totalwordsday,
           sourcelanguageabbreviation, sourcelanguagevariant, targetlanguageabbreviation,
           targetlanguagevariant, domainname, domainname2, lastupdated
 */
 public ArrayList<HashMap<String,Object>> getTranslationJobSummary(String accountNo) throws Exception{
	 Class.forName(db.driver).newInstance();

	  Connection con = null;
	  ResultSet rst = null;
	  Statement stmt = null;

	  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

	  try
	  {   
	   con = DriverManager.getConnection(db.connectionString); 
	   stmt = con.createStatement();
	   String sql ="";

	   sql = "SELECT distinct ad.domaincode, ad.languagepaircode ";
	   sql += ", ( ";
	   sql += "select count(id) from jobarchive where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=9 and accountno=ad.accountno ";
	   sql += ") joberror ";
	   sql += ", ( ";
	   sql += "select count(id) from jobarchive where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=2 and accountno=ad.accountno ";
	   sql += ") jobcomplete ";
	   sql += ", ( ";
	   sql += "select count(id) from job where domaincode=ad.domaincode and languagepaircode=ad.languagepaircode ";
	   sql += "and updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=0 and accountno=ad.accountno ";
	   sql += ") jobqueued ";
	   sql += ", ( ";
	   sql += "select sum(js.sourcewordscount) ";
	   sql += "from jobsummary js ";
	   sql += "inner join jobarchive ja on ja.id=js.id ";
	   sql += "where ja.domaincode=ad.domaincode and ja.languagepaircode=ad.languagepaircode ";
	   sql += "and ja.updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql += "and statuscode=2 ";
	   sql += "and ja.accountno=ad.accountno";
	   sql += ") totalwordsday ";

	   sql += ", ls.languageabbreviation sourcelanguageabbreviation, d.sourcelanguagevariant ";
	   sql += ", lt.languageabbreviation targetlanguageabbreviation, d.targetlanguagevariant ";
	   sql += ", d.domainname, d.domainname2, d.updateddate lastupdated ";

	   sql += "FROM accountdomain ad ";
	   sql += "inner join languagepair lp on ad.languagepaircode=lp.languagepaircode ";
	   sql += "inner join language ls on lp.sourcelanguagecode=ls.languagecode ";
	   sql += "inner join language lt on lp.targetlanguagecode=lt.languagecode ";
	   sql += "inner join domain d on ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";

	   sql += "where ad.disabled=0 and d.disabled=0 and lp.disabled=0 and ls.disabled=0 and lt.disabled=0 ";

	   if (accountNo!=null && accountNo.length()>0) sql+=" and ad.accountno=? ";

	   sql +=" and ad.domaincode in (select domaincode from jobarchive where updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql +=" and accountno=ad.accountno";
	   sql +=")";		

	   sql +=" and ad.languagepaircode in (select languagepaircode from jobarchive where updateddate between concat(curdate(), ' 00:00:00') and concat(ADDDATE(curdate(), 1), ' 00:00:00') ";
	   sql +=" and accountno=ad.accountno";
	   sql +=")";		

	   sql = db.prepareQuery(sql);


	   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

	   if (accountNo!=null && accountNo.length()>0) rsStatement.setString(1,accountNo);

	   rst = rsStatement.executeQuery(); 

	   ResultSetMetaData oMeta = rst.getMetaData();
	   int columns = oMeta.getColumnCount();

	   while(rst.next())
	   {
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		for(int i = 1; i <= columns; i++){
			oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
		}
		alData.add(oRow);
	   }
	   return alData;
	  }

	  catch(Exception e)
	  {
	   Exception e1 = db.writeError(e);
	   throw e1;
	  }
	  finally
	  {
	   if (rst != null) rst.close();
	   if (stmt != null) stmt.close();
	   if (con != null) con.close();
	  }
 }

 /*
  returns the account statuses, filtered by status code and/or status name when given
 */
 public ArrayList<HashMap<String,Object>> getAccountStatus(String code, String name) throws Exception
 {
  Class.forName(db.driver).newInstance();

  Connection con = null;
  ResultSet rst = null;
  Statement stmt = null;

  ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();

  try
  {   
   con = DriverManager.getConnection(db.connectionString); 
   stmt = con.createStatement();
   String sql ="";


   sql = "select * from accountstatus where 1=1 ";

   if (code!=null && !code.equals("")) sql+=" and accountstatuscode=? ";
   if (name!=null && !name.equals("")) sql+=" and accountstatusname=? ";

   sql = db.prepareQuery(sql);
   PreparedStatement rsStatement = con.prepareStatement(sql.toString());

   int p =1;
   if (code!=null && !code.equals("")) rsStatement.setString(p++,code);
   if (name!=null && !name.equals("")) rsStatement.setString(p++,name);

   rst = rsStatement.executeQuery(); 

   ResultSetMetaData oMeta = rst.getMetaData();
   int columns = oMeta.getColumnCount();

   while(rst.next())
   {
    HashMap<String,Object> oRow = new HashMap<String,Object>();
    for(int i = 1; i <= columns; i++){
     oRow.put(oMeta.getColumnLabel(i),rst.getObject(i));
    }
    alData.add(oRow);
   }
   return alData;
  }

  catch(Exception e)
  {
   Exception e1 = db.writeError(e);
   throw e1;
  }
  finally
  {
   if (rst != null) rst.close();
   if (stmt != null) stmt.close();
   if (con != null) con.close();
  }
 }


}
