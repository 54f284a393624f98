package com.talbevex.util;

import com.talbevex.info.DB;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class Job2 {
	
	private Registry oReg = null;
	private DB db = null;
	
	public ArrayList<HashMap<String, Object>> getJobPropertyRealtime(String jobID, String accountno, String domaincode, String projectno, String inputtext, 
			String jobtypecode, String documenttype, String keepunknowntag, String withsentencesegmentation, String defaultruntime, 
			String realtime, String createdby, String steptotal, String versionno, String capitalizeversionno, String jobFlags, String usernonbillable, String jobbillable) throws Exception {
		AtomicReference<String> oMin = new AtomicReference<>();
		AtomicReference<String> oMax = new AtomicReference<>();
		AtomicReference<String> oMinNMT = new AtomicReference<>();
		AtomicReference<String> oMaxNMT = new AtomicReference<>();
		ResultSet oResultSet = null;
		String sCommandText = "";
		ArrayList<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> oRow = new HashMap<String, Object>();
		Connection oConn = null;
		Statement oStatement = null;
		try {
			getDefaultMinMaxServer(oMin, oMax, false);
			getDefaultMinMaxServer(oMinNMT, oMaxNMT, true);
			String minLengthNMT = oReg.getLookupDataRegistry("TranslationProcessing", "minlengthnmt");
			String qualityThresholdNMT = oReg.getLookupDataRegistry("TranslationProcessing", "qualitythresholdnmt");
			String moveDomainToEngineAssembly = oReg.getLookupDataRegistry("General", "MoveDomainToEngineAssembly");
			inputtext = db.checkSQLInjection(inputtext);
			jobFlags = db.checkSQLInjection(jobFlags);
			String sBillable = "1";
			if (!this.IsEmpty(jobbillable))  {
				sBillable = jobbillable;
			} else if (usernonbillable.equals("1") || usernonbillable.equalsIgnoreCase("true"))
				sBillable = "0";
			oConn = DriverManager.getConnection(db.connectionString);
			DriverManager.setLoginTimeout(db.connectionTimeout);
			if (withsentencesegmentation.equals("1")) 
	  			  withsentencesegmentation = "true";
	  		else 
	  			  withsentencesegmentation = "false";

	  		if (keepunknowntag.equals("1")) 
	  			  keepunknowntag = "true";
	  		else 
	  			  keepunknowntag = "false";
	  		
	  		sCommandText = " select distinct d.googleapikey, d.aliasdomaincode, d.aliasdomaincodenmt, ";
	  		sCommandText += jobID + " as id, " + jobtypecode + " as jobtypecode, '" +  documenttype + "' as documenttype, ";
	  	    // language from master
	  		sCommandText += "d.languagepaircode ,d.domaincode, ";
	  	    // versionno,truecase,truecasetarget,decoder timeout, alignment from specific or default version
	  		if (!this.IsEmpty(versionno)) sCommandText += versionno + " as versionno,";
	  		else sCommandText += " d.versionno as versionno,";
	  		
	  		if (!this.IsEmpty(capitalizeversionno)) sCommandText += capitalizeversionno + " as capitalizeversionno,";
	  		else sCommandText += " c.versionno as capitalizeversionno,";
	  		
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " case ifnull(es.truecasesource,0) when 0 then 'false' else 'true' end truecase,";
	  	  		sCommandText += " case ifnull(es.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
	  	  		sCommandText += " es.decodertimeout, es.alignmentmethod, es.decodertype, es.nmtdecoder, ";
	  	  		sCommandText += " case ifnull(es.reordering,0) when 0 then 'false' else 'true' end reorder,";
	  	  		sCommandText += " case ifnull(es.decompounding,0) when 0 then 'false' else 'true' end decompound,";
	  		} else {
	  			sCommandText += " case ifnull(d.truecase,0) when 0 then 'false' else 'true' end truecase,";
	  	  		sCommandText += " case ifnull(d.truecasetarget,0) when 0 then 'false' else 'true' end truecasetarget,";
	  	  		sCommandText += " d.decodertimeout, d.alignmentmethod, d.decodertype, d.nmtdecoder, ";
	  	  		sCommandText += " case ifnull(d.reorder,0) when 0 then 'false' else 'true' end reorder,";
	  	  		sCommandText += " case ifnull(d.decompound,0) when 0 then 'false' else 'true' end decompound,";
	  		}
	  		
	  		sCommandText += " ifnull(d.externaltranslationkey1,'') externaltranslationkey1, ifnull(d.externaltranslationkey2,'') externaltranslationkey2 ";
	  		
	  		// advanced option
	  		sCommandText += " , case ifnull(d.resolveunknownwords,0) when 0 then 'false' else 'true' end resolveunknownwords ";
	  		sCommandText += " , case ifnull(d.readallunknowndictionaries,0) when 0 then 'false' else 'true' end readallunknowndictionaries ";
	  		sCommandText += " , ifnull(d.resolveunknownwordprovider,0) resolveunknownwordprovider, ";
	  		
	  		// domain information
	  		// servers
	  		sCommandText += "ad.overrideminserver, ad.overridemaxserver, ad.overrideminservernmt, ad.overridemaxservernmt, ";
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " es.minserver domainminserver,'" + oMin.get().toString() + "' minserver, "; 
		  		sCommandText += " es.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver, "; 
		  		sCommandText += " es.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt, "; 
		  		sCommandText += " es.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt, "; 
		  		sCommandText += " es.locationsitenmt translatelocationsitenmt, "; 
		  		// min length and quality threshold
		  		sCommandText += " es.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,  "; 
		  		sCommandText += " es.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
		  		// nmt biasweight
		  		sCommandText += " es.nmtbiasweight, ";
		  		// nmt hybridflag
		  		sCommandText += " case ifnull(es.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
		  		// translate location site
		  		sCommandText += " es.minmemory translateminmemory,es.locationsite translatelocationsite, ";
		  		sCommandText += " ifnull(es.serversegmentsize,0) serversegmentsize, ";
		  		// capitalize location site
		  		sCommandText += " esc.maxserver capitalizedomainmaxserver,esc.minserver capitalizedomainminserver ";
		  		sCommandText += " ,esc.minmemory capitalizeminmemory,esc.locationsite capitalizelocationsite ,ifnull(esc.serversegmentsize,0) capitalizeserversegmentsize ";
		  		// alias
		  		sCommandText += " ,esa.locationsite aliastranslatelocationsite ";
		  		sCommandText += " ,esa.maxserver aliasdomainmaxserver,esa.minserver aliasdomainminserver ";
		  		sCommandText += " ,esa.minmemory aliasminmemory, ifnull(esa.serversegmentsize,0) aliasserversegmentsize, ";
		  		// alias nmt
		  		sCommandText += " esan.locationsitenmt aliastranslatelocationsitenmt ";
		  		sCommandText += " ,esan.maxserver aliasdomainmaxservernmt,esan.minserver aliasdomainminservernmt ";
		  		sCommandText += " ,esan.minmemory aliasminmemorynmt, ifnull(esan.serversegmentsize,0) aliasserversegmentsizenmt, ";	
	  		} else {
	  			sCommandText += " d.minserver domainminserver,'" + oMin.get().toString() + "' minserver, "; 
		  		sCommandText += " d.maxserver domainmaxserver,'" + oMax.get().toString() + "' maxserver, "; 
		  		sCommandText += " d.minservernmt domainminservernmt,'" + oMinNMT.get().toString() + "' minservernmt, "; 
		  		sCommandText += " d.maxservernmt domainmaxservernmt,'" + oMaxNMT.get().toString() + "' maxservernmt, "; 
		  		sCommandText += " d.locationsitenmt translatelocationsitenmt, "; 
		  		
		  		// min length and quality threshold
		  		sCommandText += " d.minlengthnmt domainminlengthnmt,'" + minLengthNMT + "' minlengthnmt,"; 
		  		sCommandText += " d.qualitythresholdnmt domainqualitythresholdnmt,'" + qualityThresholdNMT + "' qualitythresholdnmt,  ";
		  		// nmt biasweight
		  		sCommandText += " d.nmtbiasweight, ";
		  		// nmt hybridflag
		  		sCommandText += " case ifnull(d.nmthybridflag,0) when 0 then 'false' else 'true' end nmthybridflag, ";
		  		
		  		sCommandText += " d.minmemory translateminmemory,d.locationsite translatelocationsite, ";
		  		sCommandText += " ifnull(d.serversegmentsize,0) serversegmentsize, ";
		  		// capitalize
		  		sCommandText += " c.maxserver capitalizedomainmaxserver,c.minserver capitalizedomainminserver ";
		  		sCommandText += " ,c.minmemory capitalizeminmemory,c.locationsite capitalizelocationsite ,ifnull(c.serversegmentsize,0) capitalizeserversegmentsize ";
		  		// alias
		  		sCommandText += " ,c3.locationsite aliastranslatelocationsite ";
		  		sCommandText += " ,c3.maxserver aliasdomainmaxserver,c3.minserver aliasdomainminserver ";
		  		sCommandText += " ,c3.minmemory aliasminmemory, ifnull(c3.serversegmentsize,0) aliasserversegmentsize, ";	
		  		// alias nmt
		  		sCommandText += " c4.locationsitenmt aliastranslatelocationsitenmt ";
		  		sCommandText += " ,c4.maxserver aliasdomainmaxservernmt,c4.minserver aliasdomainminservernmt ";
		  		sCommandText += " ,c4.minmemory aliasminmemorynmt, ifnull(c4.serversegmentsize,0) aliasserversegmentsizenmt, ";		
	  		}
	  		
	  		sCommandText += "case d.alttrans when 1 then 'true' else 'false' end domainalttrans, ";
	  		sCommandText += "ifnull(d.eossegmentcount,0) eossegmentcount, ";
	  		sCommandText += "d.sourcelanguagevariant, d.targetlanguagevariant, ad.billable accbillable, '" + realtime + "' as realtime,";
	  		sCommandText += "'" + createdby + "' as createdby, '" + steptotal + "' as steptotal,";
	  		
	  		sCommandText += "concat(l1.languageabbreviation,ifnull(d.sourcelanguagevariant,'')) sourcelanguage, ";
	  		sCommandText += "concat(l2.languageabbreviation,ifnull(d.targetlanguagevariant,'')) targetlanguage, ";
	  		sCommandText += accountno + " as accountno," + projectno + " as projectno,'" + inputtext + "' as inputurl, ";
	  		sCommandText += "d.capitalizecode, case ifnull(d.confidencescore,0) when 0 then 'false' else 'true' end confidencescore, ";
	  		sCommandText += "'" + keepunknowntag + "' as keepunknowntag ,'" + withsentencesegmentation + "' as withsentencesegmentation, ";
	  		sCommandText += "'" + oMin.get().toString() + "' capitalizeminserver, '" + oMax.get().toLowerCase() + "' capitalizemaxserver, ";
	  		sCommandText += "ad2.overrideminserver capitalizeoverrideminserver, ";
	  		sCommandText += "ad2.overridemaxserver capitalizeoverridemaxserver, ";
	  		sCommandText += "d.classandpropertybag, ";
	  		sCommandText += "case d.classandpropertybag when 0 then 'false' when 1 then 'false' when 2 then 'true' when 3 then 'true' end classbag,";
	  		sCommandText += "case d.classandpropertybag when 0 then 'false' when 1 then 'true' when 2 then 'false' when 3 then 'true' end propertybag,";
	  		sCommandText += "d.warningflag, ad.retranslateavailable, d.domainname, ";
	  		sCommandText += "d.customizationtype, td.accountno engineaccountno, ";
	  		sCommandText += "'" + jobFlags + "' jobflags ";
	  		if (!this.IsEmpty(jobbillable))
	  			sCommandText += ", case '" + jobbillable + "' when '1' then 'true' else 'false' end as billable ";
	  		else
	  			sCommandText += ", case '" + sBillable + "' when '0' then 'false' else (case ifnull(ad.billable,0) when 1 then 'true' else 'false' end) end as billable ";
	  		sCommandText += " from domain d ";
	  		sCommandText += " left outer join topleveldomain td on td.id=d.topleveldomainid ";
	  		sCommandText += " left outer join domain c on d.capitalizecode=c.domaincode ";
	  		sCommandText += " left outer join domain c3 on d.aliasdomaincode=c3.domaincode ";
	  		sCommandText += " left outer join domain c4 on d.aliasdomaincodenmt=c4.domaincode ";
	  		sCommandText += " left outer join accountdomain ad on ad.accountno=" +accountno ;
	  		sCommandText += " and ad.domaincode=d.domaincode and ad.languagepaircode=d.languagepaircode ";
	  		sCommandText += " left outer join accountdomain ad2 on ad2.accountno=" +accountno ;
	  		sCommandText += " and ad2.domaincode=c.domaincode  and ad2.languagepaircode=c.languagepaircode ";
	  		sCommandText += " inner join languagepair lp on d.languagepaircode=lp.languagepaircode ";
	  		sCommandText += " inner join language l1 on l1.languagecode=lp.sourcelanguagecode ";
	  		sCommandText += " inner join language l2 on l2.languagecode=lp.targetlanguagecode ";
	  		sCommandText += " inner join accountuser au on au.id=" + createdby;
	  		// add version control table
	  		if (moveDomainToEngineAssembly.equalsIgnoreCase("true")) {
	  			sCommandText += " left outer join engineassembly es on";
		  		sCommandText += " es.domaincode=d.domaincode ";
		  		if (!this.IsEmpty(versionno)) sCommandText += " and es.versionno=" + versionno;
		  		else sCommandText += " and es.versionno=d.versionno";
		  		
		  		// capitalize
		  		sCommandText += " left outer join engineassembly esc on ";
		  		sCommandText += " esc.domaincode=c.domaincode ";
		  		if (!this.IsEmpty(capitalizeversionno)) sCommandText += " and esc.versionno=" + capitalizeversionno;
		  		else sCommandText += " and esc.versionno=c.versionno";
		  		
		  		// alias
		  		sCommandText += " left outer join engineassembly esa on ";
		  		sCommandText += " esa.domaincode=c3.domaincode and esa.versionno=c3.versionno";
		  		
		  		// and nmt
		  		sCommandText += " left outer join engineassembly esan on ";
		  		sCommandText += " esan.domaincode=c4.domaincode and esan.versionno=c4.versionno";
	  		}
	  		sCommandText += " where d.domaincode=" + domaincode + "; ";
	  		
			// Get dataset
			oStatement = oConn.createStatement(); 
			oResultSet = oStatement.executeQuery(sCommandText);
			oRow = getHashData(oResultSet, jobID, oMin, oMax, oMinNMT, oMaxNMT, minLengthNMT, qualityThresholdNMT, true);
			alData.add(oRow);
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
		} catch (Exception ex) {
			Exception e = db.writeError(ex);
			throw e;
		} finally {
			CloseConnection(oResultSet, oStatement, oConn);
		}
		return alData;
	}
}
