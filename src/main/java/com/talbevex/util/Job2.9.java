package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;

/**
 * Loads a job's settings, joined from its account, domain, engine assembly and file rows, into one
 * map per call. The connection settings come from the two lookup keys below.
 */
public class Job2 {
	private String lookupKey1 = "ConnectionStrings";
	private String lookupKey2 = "AOV3";
	private Registry oReg = null;
	private DB db= null;
	
	ServletContext _application = null;

	/**
	 * This procedure loads all the properties of a job into a key/value map
	 * and returns it inside an ArrayList.
	 * 
	 * @param jobID
	 *            The identifier of the job that we want to fetch details for
	 * @return java.util.ArrayList containing the job's key value pairs
	 */
	public ArrayList<HashMap<String,Object>> getJobProperty(String jobID) throws Exception
	{
		// These references act as out-parameters. getDefaultMinMaxServer fills them, and their
		// values are then written into the SQL text as literal columns.
		AtomicReference<String> oMin = new AtomicReference<String>();
		AtomicReference<String> oMax = new AtomicReference<String>();
		AtomicReference<String> oMinNMT = new AtomicReference<String>();
		AtomicReference<String> oMaxNMT = new AtomicReference<String>();
	
		
		
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String,Object>> alData = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> oRow = new HashMap<String,Object>();
		
		// The DB object is rebuilt from the lookup keys only when its connection string is null or
		// empty. Otherwise the existing settings are reused.
		if ((this.db.connectionString == null) || (this.db.connectionString.equals("")))
		{
			// Get the connection string from the configured lookup keys
			this.db = new DB(this.lookupKey1, this.lookupKey2, _application);
		}
			
		Connection oConn = null;
		Statement oStatement = null;

		try
		{
			// Default min and max server
			this.getDefaultMinMaxServer(oMin, oMax,false);
			this.getDefaultMinMaxServer(oMinNMT, oMaxNMT,true);
			String minLengthNMT = oReg.getLookupDataRegistry("TranslationProcessing", "minlengthnmt");
			String qualityThresholdNMT = oReg.getLookupDataRegistry("TranslationProcessing", "qualitythresholdnmt");

			// Only a case-insensitive "true" takes engine settings from engineassembly. Any other
			// value takes them from the domain row.
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");

			oConn = DriverManager.getConnection(this.db.connectionString);
			DriverManager.setLoginTimeout(this.db.connectionTimeout);
			

			// DISTINCT removes only fully identical rows. It cannot merge rows that differ, for
			// example when a job has two jobfile rows of the same type.
			sCommandText += " select distinct  c.googleapikey, j.id,j.jobtypecode,j.statuscode,j.priority,j.retranslateparentid,j.retranslatecount,j.retrycount,j.clientref,j.clientmeta, ";
			sCommandText += " j.languagepaircode, j.createddate, j.assigneddate, j.updateddate, j.createdby, a.username, a.restapikey ";
			sCommandText += " , case ifnull(a.nonbillable,0) when 0 then 'false' else 'true' end nonbillable ";
			// ubillable is 'true' only when the user is nonbillable and accountdomain.billable is
			// exactly 1. A null billable gives 'false'.
			sCommandText += " , case ifnull(a.nonbillable,0) when 0 then 'false' else (case ifnull(ad.billable,0) when 1 then 'true' else 'false' end) end as ubillable ";
	
			sCommandText += " ,j.domaincode, j.versionno, j.capitalizeversionno, c.aliasdomaincode, c.aliasdomaincodenmt, ";
			// This check, the one before the server columns and the one before the joins must all
			// agree. The es, esc, esa and esan aliases exist only when the engineassembly joins
			// are added.
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				sCommandText += " case ifnull(es.truecasesource,0) when 0 then 'false' else 'true' end truecase,";
				sCommandText += " case ifnull(es.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
				sCommandText += " es.decodertimeout, es.alignmentmethod, es.decodertype, es.nmtdecoder, ";
				sCommandText += " case ifnull(es.reordering,0) when 0 then 'false' else 'true' end reorder, ";
				sCommandText += " case ifnull(es.decompounding,0) when 0 then 'false' else 'true' end decompound, ";

			}
			else
			{
				sCommandText += " case ifnull(c.truecase,0) when 0 then 'false' else 'true' end truecase,";
				sCommandText += " case ifnull(c.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
				sCommandText += " c.decodertimeout, c.alignmentmethod, c.decodertype, c.nmtdecoder, ";
				sCommandText += " case ifnull(c.reorder,0) when 0 then 'false' else 'true' end reorder,";
				sCommandText += " case ifnull(c.decompound,0) when 0 then 'false' else 'true' end decompound, ";
			}

			sCommandText += " ifnull(c.externaltranslationkey1,'') externaltranslationkey1, ifnull(c.externaltranslationkey2,'') externaltranslationkey2 ";
			sCommandText += " , case ifnull(c.resolveunknownwords,0) when 0 then 'false' else 'true' end resolveunknownwords ";
			sCommandText += " , case ifnull(c.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
			sCommandText += " , ifnull(c.resolveunknownwordprovider,0) resolveunknownwordprovider, ";
			sCommandText += " ad.overrideminserver, ad.overridemaxserver, ad.overrideminservernmt, ad.overridemaxservernmt, ";
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				// Each row carries both the value for this domain or assembly (domain...) and the
				// registry default as a constant column, so the consumer can choose between them.
				sCommandText += " es.minserver domainminserver,'" + oMin.get().toString() + "' minserver,  ";
				sCommandText += " es.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver,  ";
				sCommandText += " es.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt,  ";
				sCommandText += " es.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt,  ";
				sCommandText += " es.locationsitenmt translatelocationsitenmt, ";
				sCommandText += " es.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  ";
				sCommandText += " es.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
				sCommandText += " es.nmtbiasweight, ";
				sCommandText += " case ifnull(es.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
				sCommandText += " ifnull(es.serversegmentsize,0) serversegmentsize, ";
				sCommandText += " es.minmemory translateminmemory, es.locationsite translatelocationsite, ";
				sCommandText += " esc.maxserver capitalizedomainmaxserver,esc.minserver capitalizedomainminserver ";
				sCommandText += " ,esc.minmemory capitalizeminmemory,esc.locationsite capitalizelocationsite ,ifnull(esc.serversegmentsize,0) capitalizeserversegmentsize ";
				sCommandText += " ,esa.locationsite aliastranslatelocationsite ";
				sCommandText += " ,esa.maxserver aliasdomainmaxserver,esa.minserver aliasdomainminserver ";
				sCommandText += " ,esa.minmemory aliasminmemory,ifnull(esa.serversegmentsize,0) aliasserversegmentsize, ";
				sCommandText += " esan.locationsitenmt aliastranslatelocationsitenmt ";
				sCommandText += " ,esan.maxserver aliasdomainmaxservernmt,esan.minserver aliasdomainminservernmt ";
				sCommandText += " ,esan.minmemory aliasminmemorynmt,ifnull(esan.serversegmentsize,0) aliasserversegmentsizenmt, ";

			}
			else
			{
				sCommandText += " c.minserver domainminserver,'" + oMin.get().toString() + "' minserver,  ";
				sCommandText += " c.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver,  ";
				sCommandText += " c.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt,  ";
				sCommandText += " c.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt,  ";
				sCommandText += " c.locationsitenmt translatelocationsitenmt, ";
				sCommandText += " c.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  ";
				sCommandText += " c.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
				sCommandText += " c.nmtbiasweight, ";
				sCommandText += " case ifnull(c.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
				sCommandText += " ifnull(c.serversegmentsize,0) serversegmentsize, ";
				sCommandText += " c.minmemory translateminmemory, c.locationsite translatelocationsite, ";
				sCommandText += " c2.maxserver capitalizedomainmaxserver,c2.minserver capitalizedomainminserver ";
				sCommandText += " ,c2.minmemory capitalizeminmemory,c2.locationsite capitalizelocationsite ,ifnull(c2.serversegmentsize,0) capitalizeserversegmentsize ";
				sCommandText += " ,c3.locationsite aliastranslatelocationsite ";
				sCommandText += " ,c3.maxserver aliasdomainmaxserver,c3.minserver aliasdomainminserver ";
				sCommandText += " ,c3.minmemory aliasminmemory,ifnull(c3.serversegmentsize,0) aliasserversegmentsize, ";
				sCommandText += " c4.locationsitenmt aliastranslatelocationsitenmt ";
				sCommandText += " ,c4.maxserver aliasdomainmaxservernmt,c4.minserver aliasdomainminservernmt ";
				sCommandText += " ,c4.minmemory aliasminmemorynmt,ifnull(c4.serversegmentsize,0) aliasserversegmentsizenmt, ";

			}
	
			// alttrans values other than 1, including null, read as 'false'.
			sCommandText += " case c.alttrans when 1 then 'true' else 'false' end domainalttrans, ";
			sCommandText += " ifnull(c.eossegmentcount,0) eossegmentcount, ";
			sCommandText += "  f1.filename as inputpath ";
			sCommandText += " ,f2.filename outputpath ";
			sCommandText += " ,f3.filename tutpath ";
			sCommandText += " ,f4.filename tmxpath ";
			sCommandText += " ,f5.filename xliffpath ";
			// These codes get fixed names. Any other code falls back to the name stored in
			// jobtype.
			sCommandText += " ,case  j.jobtypecode ";
			sCommandText += " when 1 then 'xliff' ";
			sCommandText += " when 2 then 'msword' ";
			sCommandText += " when 3 then 'msexcel' ";
			sCommandText += " when 4 then 'mspowerpoint' ";
			sCommandText += " when 26 then 'xml' ";
			sCommandText += " when 28 then 'singlephrase' ";
			sCommandText += " when 29 then 'html' ";
			sCommandText += " when 30 then 'url' ";
			sCommandText += " when 31 then 'plaintext' ";
			sCommandText += " when 32 then 'tmx' ";
			sCommandText += " when 34 then 'passthrough' ";
			sCommandText += " else jt.jobtypename ";
			sCommandText += " end documenttype ";
			sCommandText += " ,c.sourcelanguagevariant, c.targetlanguagevariant";
			sCommandText += " ,concat( l1.languageabbreviation,ifnull(c.sourcelanguagevariant,'')) sourcelanguage ";
			sCommandText += " ,concat( l2.languageabbreviation,ifnull(c.targetlanguagevariant,'')) targetlanguage ";
			sCommandText += " ,j.accountno,j.projectno,j.jobflags,j.jobxml,f1.description inputurl,j.batchid,j.notecount, ";
			sCommandText += " j.inputfilename,j.outputfilename,j.billable,j.lastaction,c.capitalizecode,";
			sCommandText += " c.classandpropertybag, c.warningflag,case ifnull(c.confidencescore,0) when 0 then 'false' else 'true' end confidencescore,ad.retranslateavailable,c.domainname, ";
			sCommandText += "  jt.jobtypename doctype  ";
			sCommandText += " ,case ac.alttrans when 1 then 'true' else 'false' end alttrans ";
			// classandpropertybag works as two bits: 2 is the class bag and 1 is the property bag.
			// For example, 3 gives true/true and 2 gives classbag true, propertybag false. Values
			// outside 0–3 give null.
			sCommandText += " ,case c.classandpropertybag when 0 then 'false' when 1 then 'false' when 2 then 'true' when 3 then 'true' end classbag ";
			sCommandText += " ,case c.classandpropertybag when 0 then 'false' when 1 then 'true' when 2 then 'false' when 3 then 'true' end propertybag ";
			sCommandText += " , '" + oMin.get().toString() + "' capitalizeminserver  , '" + oMax.get().toLowerCase() + "' capitalizemaxserver ";
			sCommandText += " , ad2.overrideminserver capitalizeoverrideminserver, ad2.overridemaxserver capitalizeoverridemaxserver ";	
			sCommandText += " ,c.customizationtype, td.accountno engineaccountno, ac.isv3account ";
	
			sCommandText += " from job j ";
			sCommandText += " inner join account ac on ac.accountno=j.accountno ";
			// The variant checks map null to '' on both sides, so a job with no variant matches a
			// domain with no variant.
			sCommandText += " left outer join domain c on c.domaincode=j.domaincode and c.languagepaircode=j.languagepaircode ";
			sCommandText += " and ifnull(j.sourcelanguagevariant,'') = ifnull(c.sourcelanguagevariant,'') ";
			sCommandText += " and ifnull(j.targetlanguagevariant,'') = ifnull(c.targetlanguagevariant,'') ";
			sCommandText += " left outer join topleveldomain td on td.id=c.topleveldomainid ";
			sCommandText += " left outer join domain c2 on c.capitalizecode=c2.domaincode ";
			sCommandText += " left outer join domain c3 on c.aliasdomaincode=c3.domaincode ";
			sCommandText += " left outer join domain c4 on c.aliasdomaincodenmt=c4.domaincode ";
			// The joins to account, accountuser and jobtype are inner joins, so a job missing any
			// of them returns no row.
			sCommandText += " inner join accountuser a on j.createdby=a.id ";
			// ad holds overrides for the job's own domain. ad2 holds overrides for its capitalize
			// domain (c2).
			sCommandText += " left outer join accountdomain ad on ad.accountno=j.accountno and ad.domaincode=c.domaincode and ad.languagepaircode=c.languagepaircode ";
			sCommandText += " left outer join accountdomain ad2 on ad2.accountno=j.accountno and ad2.domaincode=c2.domaincode  and ad2.languagepaircode=c2.languagepaircode ";
	
			
			// File type codes 1 to 5 fill inputpath, outputpath, tutpath, tmxpath and xliffpath. A
			// missing file leaves its column null.
			sCommandText += " left outer join jobfile f1 on f1.jobid=j.id and f1.jobfiletypecode=1 ";
			sCommandText += " left outer join jobfile f2 on f2.jobid=j.id and f2.jobfiletypecode=2 ";
			sCommandText += " left outer join jobfile f3 on f3.jobid=j.id and f3.jobfiletypecode=3 ";
			sCommandText += " left outer join jobfile f4 on f4.jobid=j.id and f4.jobfiletypecode=4 ";
			sCommandText += " left outer join jobfile f5 on f5.jobid=j.id and f5.jobfiletypecode=5 ";
			sCommandText += " left outer join languagepair lp on j.languagepaircode=lp.languagepaircode ";
			sCommandText += " left outer join language l1 on l1.languagecode=lp.sourcelanguagecode ";
			sCommandText += " left outer join language l2 on l2.languagecode=lp.targetlanguagecode ";
			sCommandText += " inner join jobtype jt on jt.jobtypecode=j.jobtypecode ";
			
			if(moveDomainToEngineAssembly.equalsIgnoreCase("true"))
			{
				sCommandText += " left outer join engineassembly es on ";
				sCommandText += " es.domaincode=j.domaincode and es.versionno=j.versionno";
				sCommandText += " left outer join engineassembly esc on ";
				sCommandText += " esc.domaincode=c2.domaincode and esc.versionno=c2.versionno";
				sCommandText += " left outer join engineassembly esa on ";
				sCommandText += " esa.domaincode=c3.domaincode and esa.versionno=c3.versionno";
				sCommandText += " left outer join engineassembly esan on ";
				sCommandText += " esan.domaincode=c4.domaincode and esan.versionno=c4.versionno";
			}
				
			sCommandText += " where j.id=?";
			
			PreparedStatement oPreparedStatement = oConn.prepareStatement(sCommandText);
			oStatement = oPreparedStatement;
			// The job id is bound as a parameter rather than concatenated into the text.
			oPreparedStatement.setString(1, jobID);
			oResultSet = oPreparedStatement.executeQuery();

			oRow = getHashData(oResultSet, jobID, oMin, oMax, oMinNMT, oMaxNMT, minLengthNMT, qualityThresholdNMT, false);
			// The list always gets exactly one map, whatever the result set holds.
			alData.add(oRow);


			// Each resource is set to null after closing, so the finally block receives null for
			// anything already closed here.
			if (oResultSet != null)
			{
				oResultSet.close();
				oResultSet = null;
			}
			
			if(oStatement != null)
			{
				oStatement.close();
				oStatement = null;
			}

			if(oConn != null)
			{
				oConn.close();
				oConn = null;
			}
		}
		catch (Exception e)
		{
			// Every failure is passed through writeError, and the exception it returns is the one
			// thrown to the caller.
			Exception e1 = this.db.writeError(e);
			throw e1;
		}
		finally
		{
			CloseConnection(oResultSet, oStatement, oConn);
		}
		
		return alData;
	}
}
