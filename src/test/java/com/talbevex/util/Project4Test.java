package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import LSBilling.LSBilling_2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class Project4Test {

	/**
	 * P9..P17: rows are marked "i16-" and use codes and ids 85500-85999 (domain 85501, language pair
	 * 85501, data catalog ids 85501.., file type 85501).
	 */
	@Nested
	class Part2 {
		Project4 p;
		String acc, user, tld, v1;
		Object savedCounter;

		@BeforeEach
		void rows() throws Exception {
			p = new Project4();
			savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'");
			TestRows.update("update counterconfig set nextvalue=85900 where `key`='datacatalogid'");
			acc = String.valueOf(TestRows.insert("insert into account (shortname, accountstatuscode) values ('i16-acc',1)"));
			user = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('i16-alice',?)", acc));
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (85501,'I16ish','QA',0),(85502,'I16ese','QB',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (85501,85501,85502,0)");
			tld = String.valueOf(TestRows.insert("insert into topleveldomain (accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag) values (?,'i16-tld','QA','QB',0)", acc));
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, versionno, tempflag, updateddate) values (85501,'i16-dom',85501,?,1,0,now())", tld);
			TestRows.insert("insert into subdomainversiontype (subdomainversiontypecode, subdomainversiontypename) values (85501,'i16-type')");
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (85501,'i16-ftype',8)");
			v1 = String.valueOf(version("1", "1"));
		}

		@AfterEach
		void cleanup() throws Exception {
			TestRows.update("update counterconfig set nextvalue=? where `key`='datacatalogid'", savedCounter);
			TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 85500 and 85999 or subdomainversionid in (select id from subdomainversion where domaincode=85501)");
			TestRows.update("delete from datacatalogtags where datacatalogid between 85500 and 85999");
			TestRows.update("delete from datacatalog where id between 85500 and 85999");
			TestRows.update("delete from eventarchive where id between 85500 and 85999");
			TestRows.update("delete from note where createdby=?", user);
			TestRows.update("delete from datagroupfilejoin where fileid between 85500 and 85999");
			TestRows.update("delete from engineassemblydatagroups where groupname like 'i16-%'");
			TestRows.update("delete from engineassembly where domaincode=85501");
			TestRows.update("delete from subdomainversion where domaincode=85501");
			TestRows.update("delete from subdomainversiondefaults where subdomainversiontypecode=85501");
			TestRows.update("delete from subdomaintags where domaincode=85501");
			TestRows.update("delete from domainjobpackage where domaincode=85501");
			TestRows.update("delete from processdatacatalog where datacatalogfiletypecode=85501");
			TestRows.update("delete from processscriptdatacatalog where datacatalogfiletypecode=85501");
			TestRows.update("delete from processscript where scriptname like 'i16-%'");
			TestRows.update("delete from processtool where name like 'i16-%'");
			TestRows.update("delete from datacatalogfiletype where datacatalogfiletypecode between 85500 and 85999");
			TestRows.update("delete from subdomainversiontype where subdomainversiontypecode=85501");
			TestRows.update("delete from domain where domaincode=85501");
			TestRows.update("delete from topleveldomain where topleveldomainname like 'i16-%'");
			TestRows.update("delete from languagepair where languagepaircode=85501");
			TestRows.update("delete from language where languagecode between 85500 and 85999");
			TestRows.update("delete from accountuser where username like 'i16-%'");
			TestRows.update("delete from account where shortname like 'i16-%'");
		}

		int version(String versionNo, String status) throws Exception {
			return p.insertSubDomainVersion("85501", versionNo, status, "85501", "i16-v" + versionNo, "true", "2026-01-05", "2026-02-06",
					"100", "1000", "1100", "10", "5", "2048", user, "3");
		}

		/** A catalog file through the library, made visible to account lists (processing data type O). */
		void file(String id, String parent, String type, String rows, String sw, String tw, String size, String tags, String versionId) throws Exception {
			p.insertDataCatalog(id, parent, parent, "1", acc, "/i16", "i16-f" + id + ".txt", type, "QA", "", "QB", "", rows, sw, tw, size,
					"i16-c", "1", null, user, versionId, tags, "3");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("processingdatatype", "O");
			p.updateDataCatalog(id, hm);
		}

		Object col(String sql, Object... args) throws Exception {
			return TestRows.value(sql, args);
		}

		String s(Object o) {
			return String.valueOf(o);
		}

		ArrayList<String> ids(ArrayList<HashMap<String, Object>> list) {
			ArrayList<String> out = new ArrayList<String>();
			for (HashMap<String, Object> row : list) out.add(s(row.get("id")));
			return out;
		}

		// P9 sub-domain tags

		@Test
		void p9_tagsAreAddedListedPerDomainAndAccountAndDeleted() throws Exception {
			p.insertSubDomainTags("85501", "i16-legal");
			p.insertSubDomainTags("85501", "i16-med");
			ArrayList<HashMap<String, Object>> tags = p.getSubDomainTags("85501");
			assertEquals(2, tags.size());
			assertEquals("i16-legal", tags.get(0).get("tag"));
			assertEquals(2, p.getCustomEngineSubDomainTags(acc).size());
			assertEquals(0, p.getCustomEngineSubDomainTags("85999").size());
			p.deleteSubDomainTags("85501");
			assertTrue(p.getSubDomainTags("85501").isEmpty());
			assertThrows(NumberFormatException.class, () -> p.insertSubDomainTags("i16-x", "t"));
		}

		// P10 sub-domain versions

		@Test
		void p10_insertsAndReadsVersionsWithTheirDomainAndLanguages() throws Exception {
			HashMap<String, Object> info = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("i16-v1", info.get("description"));
			assertEquals(1000, ((Number) info.get("requiredbilingualsourcewords")).intValue());
			assertEquals(Boolean.TRUE, info.get("includepreviousversiondata"));
			assertEquals(s(user), s(info.get("createdby")));
			assertEquals(s(user), s(info.get("updatedby")));

			version("2", "1");
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersions(null, acc, "85501", null, false);
			assertEquals(2, list.size());
			HashMap<String, Object> row = list.get(0);
			assertEquals(v1, s(row.get("id")));
			assertEquals("i16-type", row.get("subdomainversiontypename"));
			assertEquals("Preparation", row.get("subdomainversionstatusname"));
			assertEquals("i16-tld", row.get("topleveldomainname"));
			assertEquals("QA", row.get("sourcelanguageabbreviation"));
			assertEquals("I16ese", row.get("targetlanguagename"));
			assertEquals("i16-alice", row.get("usercreate"));
			assertEquals("2", p.getSubDomainVersionNoLatest(acc, "85501"));

			// version 4 stores the foundation and publication columns and lists the engine assemblies
			String v3 = String.valueOf(p.insertSubDomainVersion("85501", "3", "1", "85501", "i16-v3", "false", null, null, null, null, null, null, null, null,
					"true", "false", "2026-04-01", "i16-pub", user, "4"));
			String ea1 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,1)"));
			String ea3 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,3)"));
			row = p.getSubDomainVersions(v3, acc, "85501", null, false, null, "4").get(0);
			assertEquals(Boolean.TRUE, row.get("includelanguagepairfoundationdata"));
			assertEquals(Boolean.FALSE, row.get("includedomainfoundationdata"));
			assertEquals("i16-pub", row.get("publicationstatus"));
			assertNotNull(row.get("lastchangedate"));
			assertEquals(ea3, s(row.get("engineassemblyid")));
			assertEquals(ea1, s(row.get("engineassemblyidv1")));
			assertEquals(v1, s(row.get("idv1")));
			assertEquals("", p.getSubDomainVersionNoLatest(acc, "85999"));
		}

		@Test
		void p10_statusAndUpdatesStampTheirDatesAndDeletedVersionsHideFromNonAdmins() throws Exception {
			p.updateSubDomainVersionStatus(v1, "2", user);
			HashMap<String, Object> row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(2, ((Number) row.get("subdomainversionstatuscode")).intValue());
			assertNotNull(row.get("processingsubmissiondate"));
			assertNull(row.get("releasedate"));
			p.updateSubDomainVersionStatus(v1, "7", user);
			assertNotNull(col("select releasedate from subdomainversion where id=?", v1));

			// plain update: a different domain owns nothing, the right one changes the row
			p.updateSubDomainVersion(v1, "85999", null, "3", null, user, "3");
			assertEquals(7, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v1)).intValue());
			p.updateSubDomainVersion(v1, "85501", null, "8", null, user, "3");
			assertTrue(p.getSubDomainVersionInfo(v1, null, null, null, false).isEmpty());
			assertTrue(p.getSubDomainVersions(v1, acc, "85501", null, false).isEmpty());
			assertEquals(1, p.getSubDomainVersions(v1, acc, "85501", null, true).size());
			assertEquals("", p.getSubDomainVersionNoLatest(acc, "85501"));

			// management mode writes the counts and dates given, and clears the ones left empty
			p.updateSubDomainVersion(v1, "85501", "1", "3", "85501", "i16-managed", null, "false", null, null, "7", "70", "77", null, null, null,
					null, null, user, "2026-03-01", null, null, null, null, null, null, null, null, null, null,
					"1", "2", "3", "4", "5", "6", null, null, "true", "3");
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("i16-managed", row.get("description"));
			assertEquals(70, ((Number) row.get("requiredbilingualsourcewords")).intValue());
			assertNull(row.get("requireddictionarysegments"));
			assertEquals(6, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals("2026-03-01", s(row.get("processingsubmissiondate")).substring(0, 10));
			assertNull(row.get("releasedate"));
			assertEquals(Boolean.FALSE, row.get("includepreviousversiondata"));
		}

		@Test
		void p10_defaultsComeFromTheAccountPairTheAccountAndTheFoundationLevel() throws Exception {
			TestRows.insert("insert into subdomainversiondefaults (subdomainversiontypecode, accountno, languagepaircode, requiredbilingualsegments) values (85501,?,85501,1),(85501,?,null,2),(85501,-1,null,3),(85501,-1,85501,4)", acc, acc);
			ArrayList<HashMap<String, Object>> defaults = p.getSubDomainVersionDefaults("85501", acc, "85501");
			ArrayList<Integer> segments = new ArrayList<Integer>();
			for (HashMap<String, Object> row : defaults) segments.add(((Number) row.get("requiredbilingualsegments")).intValue());
			segments.sort(null);
			assertEquals("[1, 2, 3]", segments.toString());
		}

		// P11 version processing and training state

		@Test
		void p11_processingIsRefusedByTheBillingServiceAndNothingIsWritten() throws Exception {
			String v2 = String.valueOf(version("2", "1"));
			Exception refused = assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(Integer.parseInt(acc), Integer.parseInt(user), v2, acc, "85501", "2", false, "3"));
			assertEquals(LSBilling_2.REFUSAL, refused.getMessage());
			// version 1 needs no credit, but the billing service still answers unpaid
			assertEquals(LSBilling_2.REFUSAL, assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(0, 0, v1, acc, "85501", "1", false, "3")).getMessage());
			assertNull(col("select processingsubmissiondate from subdomainversion where id=?", v2));
			assertEquals(1, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v2)).intValue());
			// a version of another account is not found
			assertEquals("Version not found!!!", assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(0, 0, v2, "85999", "85501", "2", false, "3")).getMessage());
		}

		@Test
		void p11_fileProcessStatusErrorAndTrainingLastActionAreStored() throws Exception {
			p.updateSubDomainVersionFileProcessStatus(v1, "4", "i16-cutting", user);
			assertEquals(4, ((Number) col("select fileprocessstatus from subdomainversion where id=?", v1)).intValue());
			assertEquals("i16-cutting", col("select fileprocesslastaction from subdomainversion where id=?", v1));
			p.updateSubDomainVersionError(v1, "i16-failed", user);
			assertEquals(8, ((Number) col("select fileprocessstatus from subdomainversion where id=?", v1)).intValue());
			assertEquals("i16-failed", col("select fileprocesslastaction from subdomainversion where id=?", v1));

			p.updateSubDomainVersionTrainingLastAction(v1, "i16-smt", "i16-nmt", user);
			p.updateSubDomainVersionTrainingLastAction(v1, "i16-smt2", "", user);
			assertEquals("i16-smt2", col("select smttraininglastaction from subdomainversion where id=?", v1));
			assertEquals("i16-nmt", col("select nmttraininglastaction from subdomainversion where id=?", v1));
		}

		@Test
		void p11_jobPackagesOfAVersionLeaveOutStatus4() throws Exception {
			TestRows.insert("insert into domainjobpackage (domaincode, versionno, packagestatus) values (85501,1,1),(85501,1,4),(85501,2,1)");
			ArrayList<HashMap<String, Object>> packages = p.getDomainJobPackage(acc, "85501", "1");
			assertEquals(1, packages.size());
			assertEquals(1, ((Number) packages.get(0).get("packagestatus")).intValue());
			assertTrue(p.getDomainJobPackage("85999", "85501", "1").isEmpty());
		}

		// P12 data-volume counters

		@Test
		void p12_countersAddUpAndAreRecalculatedFromTheLinkedFiles() throws Exception {
			p.updateSubDomainVersionDataRequirements(v1, "9", "20", "100", "110", "");
			p.updateSubDomainVersionDataRequirements(v1, "9", "5", "", "10", "");
			p.updateSubDomainVersionDataRequirements(v1, "12", "", "", "", "7");
			p.updateSubDomainVersionDataRequirements(v1, "13", "3", "", "", "");
			HashMap<String, Object> row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(25, ((Number) row.get("currentbilingualsegments")).intValue());
			assertEquals(100, ((Number) row.get("currentbilingualsourcewords")).intValue());
			assertEquals(120, ((Number) row.get("currentbilingualtargetwords")).intValue());
			assertEquals(7, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals(3, ((Number) row.get("currentmonolingualurlcount")).intValue());
			assertNull(row.get("currentdictionarysegments"));

			file("85501", null, "9", "10", "50", "60", "4", "", v1);
			file("85502", null, "9", "1", "2", "3", "1", "", v1);
			file("85503", null, "10", "8", "", "", "2", "", v1);
			file("85504", null, "12", "", "", "", "30", "", v1);
			file("85505", null, "13", "4", "", "", "", "", v1);
			p.reCalculateSubDomainVersionDataRequirements(v1, acc);
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(11, ((Number) row.get("currentbilingualsegments")).intValue());
			assertEquals(52, ((Number) row.get("currentbilingualsourcewords")).intValue());
			assertEquals(63, ((Number) row.get("currentbilingualtargetwords")).intValue());
			assertEquals(8, ((Number) row.get("currentdictionarysegments")).intValue());
			assertEquals(30, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals(4, ((Number) row.get("currentmonolingualurlcount")).intValue());

			ArrayList<HashMap<String, Object>> summary = p.getDataCatalogSummary(v1, "");
			assertEquals(4, summary.size());
			HashMap<String, Object> bilingual = p.getDataCatalogSummary(v1, "9").get(0);
			assertEquals(11, ((Number) bilingual.get("rows")).intValue());
			assertEquals(5, ((Number) bilingual.get("filesizek")).intValue());
			assertEquals(63, ((Number) bilingual.get("targetwords")).intValue());
			assertTrue(p.getDataCatalogSummary("", "").isEmpty());
		}

		// P13 data-catalog queries

		@Test
		void p13_catalogListsByIdChildNameUpdateAndTags() throws Exception {
			file("85501", null, "9", "10", "50", "60", "4", "i16-a,i16-b", v1);
			file("85502", null, "85501", "1", "2", "3", "1", "i16-b", "");
			file("85503", "85501", "9", "1", "2", "3", "1", "", "");
			p.updateDataCatalogFilename("85503", "i16-f85503.rtt", user);

			ArrayList<HashMap<String, Object>> list = p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null);
			assertEquals("[85501, 85502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals("Finished", list.get(0).get("datacatalogstatusname"));
			assertEquals("Bilingual", list.get(0).get("parentdatacatalogfiletypename"));
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null));
			assertEquals("[85502]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, new String[] { "i16-b" }, "d.id desc", "1", null)).toString());
			assertEquals("[85501]", ids(p.getDataCatalog(acc, null, null, "f85501", new String[] { "9" }, "QA", null, null, null, "i16-ali", null, null, null, "85501", "i16-dom")).toString());
			assertEquals("[85503]", ids(p.getDataCatalog(acc, null, "85501", null, null, null, null, null, null, null, null, null, null)).toString());
			assertTrue(p.getDataCatalog("85999", null, null, null, null, null, null, null, null, null, null, null, null).isEmpty());

			assertEquals("i16-f85501.txt", p.getDataCatalogById("85501", acc).get(0).get("filename"));
			assertTrue(p.getDataCatalogById("85501", "85999").isEmpty());
			assertEquals(1, p.getDataCatalogById("85501").size());
			assertEquals(2, p.getDataCatalogById(new String[] { "85501", "85502" }, acc).size());
			assertThrows(java.security.InvalidParameterException.class, () -> p.getDataCatalogById(new String[0], acc));
			assertEquals("[85503]", ids(p.getDataCatalogChild("85501", ".rtt")).toString());
			assertTrue(p.getDataCatalogChild("85501", ".txt").isEmpty());
			assertEquals(3, p.getDataCatalogFileName(acc, "i16-f", null).size());
			assertEquals("[85503]", ids(p.getDataCatalogFileName(acc, "i16-f", ".rtt")).toString());

			assertTrue(p.getDataCatalogUpdate("85501").isEmpty());
			TestRows.insert("insert into eventarchive (id, eventtypecode, dataid) values (85501,17,85501),(85502,5,85502)");
			assertEquals("[85501]", ids(p.getDataCatalogUpdate("85501")).toString());
			assertTrue(p.getDataCatalogUpdate("85502").isEmpty());

			assertEquals(2, p.getDataCatalogTags(acc, null).size());
			assertEquals("i16-b", p.getDataCatalogTags(acc, "85502").get(0).get("tag"));
		}

		@Test
		void p13_nonManagementListsOnlyOriginalFilesOfTheAccountsOwnUsers() throws Exception {
			file("85501", null, "9", "1", "1", "1", "1", "", "");
			p.insertDataCatalog("85502", null, null, "1", acc, "/i16", "i16-work.txt", "9", "QA", "", "QB", "", "1", "1", "1", "1", "", "1", null, user, "", "", "3");
			assertEquals("[85501]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null)).toString());
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null, true));
			assertThrows(IllegalArgumentException.class,
					() -> p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, "id; drop", null, null));
		}

		// P14 data-catalog writes

		@Test
		void p14_insertsTakeTheCounterAndLinkVersionsAndTags() throws Exception {
			assertEquals("85900", p.getNextDataCatalog());
			assertEquals(85901, ((Number) col("select nextvalue from counterconfig where `key`='datacatalogid'")).intValue());

			assertEquals(1, p.insertDataCatalog("", null, null, "1", acc, "/i16", "i16-new.txt", "9", "QA", "us", "QB", "", "12", "34", "56", "7",
					"i16-note", "1", "<m/>", user, v1, "i16-x, ,i16-y", "4"));
			HashMap<String, Object> row = p.getDataCatalogById("85901").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("<m/>", row.get("metadata"));
			assertEquals("us", row.get("sourcelanguagevariant"));
			assertTrue(p.isSubDomainVersionDataCatalogExist("85901", v1));
			assertEquals(2, p.getDataCatalogTags(acc, "85901").size());

			p.insertDataCatalogFromProcessScript("85502", "85901", "85901", "2", acc, "/i16/p", "i16-p.txt", "9", "QA", null, "QB", null,
					"3", "4", "5", "6", null, "1", "W", "R", "85501", "2", v1, new String[] { "i16-z" }, user);
			row = p.getDataCatalogById("85502").get(0);
			assertEquals("W", row.get("processingdatatype"));
			assertEquals("R", row.get("processdatastatus"));
			assertEquals(85901, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(2, ((Number) row.get("processlinkversionno")).intValue());
			assertEquals(6, ((Number) row.get("filesizek")).intValue());
			assertEquals("i16-z", p.getDataCatalogTags(acc, "85502").get(0).get("tag"));
			p.insertDataCatalogFromProcessScript("85503", null, null, "2", acc, "/i16/p", "i16-q.txt", "9", "QA", null, "QB", null,
					"3", "4", "5", "6", null, "1", "W", "85501", "2", "", null, user);
			assertNull(p.getDataCatalogById("85503").get(0).get("processdatastatus"));

			p.insertDataCatalogFromCrawlCut("85504", null, null, "3", acc, "/i16/c", "i16-c.txt", "12", "QB", "9", "", "", "8", "1", "O", v1, user);
			row = p.getDataCatalogById("85504").get(0);
			assertEquals("", row.get("sourcelanguageabbreviation"));
			assertEquals("QB", row.get("targetlanguageabbreviation"));
			assertEquals(9, ((Number) row.get("rows")).intValue());
			p.insertDataCatalogCrawlerCut("85505", null, null, "3", acc, "/i16/c", "i16-d.txt", "12", "QB", "ca", "9", "", "", "8", "1", "O", "", user);
			assertEquals("ca", p.getDataCatalogById("85505").get(0).get("targetlanguagevariant"));
			assertEquals(3, p.getSubDomainVersionDataCatalogByDataCatalogId("85504").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("85502").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("85901").size());

			int copy = p.insertDataCatalogReadyToTrain("85502", v1, user, "3");
			assertEquals(85902, copy);
			row = p.getDataCatalogById(String.valueOf(copy)).get(0);
			assertEquals("i16-p.txt.rtt", row.get("filename"));
			assertEquals("/i16/p/85902", row.get("filepath"));
			assertEquals(85502, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(85901, ((Number) row.get("topderivativeparentid")).intValue());
			assertEquals("R", row.get("processdatastatus"));
			assertTrue(p.isSubDomainVersionDataCatalogExist(String.valueOf(copy), v1));
		}

		@Test
		void p14_updatesSoftDeleteAndTagReplacement() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "i16-a,i16-b", "");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("comment", "i16-hm");
			hm.put("targetwords", "31");
			assertEquals(1, p.updateDataCatalog("85501", hm));
			p.updateDataCatalogFromProcessScript("85501", "", "21", "", "9.0", "5", user);
			HashMap<String, Object> row = p.getDataCatalogById("85501").get(0);
			assertEquals("i16-hm", row.get("comment"));
			assertEquals(10, ((Number) row.get("rows")).intValue());
			assertEquals(21, ((Number) row.get("sourcewords")).intValue());
			assertEquals(31, ((Number) row.get("targetwords")).intValue());
			assertEquals(9, ((Number) row.get("filesizek")).intValue());
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());
			assertEquals("W", row.get("processingdatatype"));
			p.updateDataCatalogFromProcessScript("85501", "12", "", "", "", "", "I", "");
			row = p.getDataCatalogById("85501").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("I", row.get("processdatastatus"));
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());

			p.updateDataCatalogFilename("85501", "i16-renamed.txt", user);
			assertEquals("i16-renamed.txt", p.getDataCatalogById("85501").get(0).get("filename"));

			p.updateDataCatalog("85501", "i16-comment", "i16-c, i16-d", "", "", user);
			assertEquals("i16-comment", p.getDataCatalogById("85501").get(0).get("comment"));
			assertEquals(2, p.getDataCatalogTags(acc, "85501").size());
			assertEquals(0, ((Number) col("select count(*) from datacatalogtags where datacatalogid=85501 and tag in ('i16-a','i16-b')")).intValue());
			p.insertDataCatalogTags("85501", "i16-e");
			assertEquals(3, p.getDataCatalogTags(acc, "85501").size());
			p.deleteDataCatalogTags("85501");
			assertTrue(p.getDataCatalogTags(acc, "85501").isEmpty());

			p.deleteDataCatalog("85501", "85999");
			assertEquals(5, ((Number) col("select datacatalogstatuscode from datacatalog where id=85501")).intValue());
			p.deleteDataCatalog("85501", acc);
			assertEquals(3, ((Number) col("select datacatalogstatuscode from datacatalog where id=85501")).intValue());
			assertTrue(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, true).isEmpty());
		}

		// P15 links between versions and files

		@Test
		void p15_versionFileListsAndTheirTotalsAgree() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "i16-a", v1);
			file("85502", null, "12", "1", "", "", "7", "", v1);
			file("85503", "85501", "9", "1", "1", "1", "1", "", v1);
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersionDataCatalog(acc, v1, null, null);
			assertEquals("[85501, 85502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals(2, p.getSubDomainVersionDataCatalogTotal(acc, v1, null, null));
			assertEquals("[85503]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, "85501", false)).toString());
			assertEquals(1, p.getSubDomainVersionDataCatalogTotal(acc, v1, "85502", null, false));
			assertEquals("[85502]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, null, "d.filename desc", "1", null)).toString());

			// the list and its total take the file name, type and user filters in the same places
			String f = "false";
			ArrayList<HashMap<String, Object>> processing = p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, false,
					"f85501", "9", "i16-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null);
			assertEquals("[85501]", ids(processing).toString());
			assertEquals(v1, s(processing.get(0).get("subdomainversionid")));
			assertEquals(1, ((Number) processing.get(0).get("readytotrain")).intValue());
			assertEquals(1, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, false,
					"f85501", "9", "i16-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null));
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "85501").size());
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "85501"));
			assertEquals(0, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, f, "true", f, f, f, f, f, f, f, f, f, f, f, null, null).size());
		}

		@Test
		void p15_wizardSearchAndLinks() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "i16-a", v1);
			file("85502", null, "12", "1", "", "", "7", "", v1);
			file("85503", "85501", "9", "1", "1", "1", "1", "", v1);
			file("85504", null, "9", "1", "1", "1", "1", "i16-free", "");
			// a bilingual file type without an engine assembly lists the version's own files
			assertEquals("[85501]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", "QA", "QB", null, null, false)).toString());
			ArrayList<HashMap<String, Object>> wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, null, null, false);
			assertEquals("[85501, 85502]", ids(wizard).toString());
			assertEquals("i16-alice", wizard.get(0).get("userupload"));
			assertTrue(p.getSubDomainVersionDataCatalogWizard("85999", v1, null, null, null, null, null, null, false).isEmpty());
			// with an engine assembly, bilingual files come from its phrase-table (PP-) groups
			String ea = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,1)"));
			String pp = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'PP-1','i16-pp')", ea));
			String lm = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'LM-1','i16-lm')", ea));
			TestRows.insert("insert into datagroupfilejoin (datagroupid, fileid) values (?,85501),(?,85502)", pp, lm);
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", null, null, ea, null, false);
			assertEquals("[85501]", ids(wizard).toString());
			assertEquals("i16-pp", wizard.get(0).get("groupname"));
			assertEquals("[85502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "12", null, null, ea, null, false)).toString());
			assertTrue(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "10", null, null, ea, null, false).isEmpty());
			// moving a file to another group through the catalog update
			p.updateDataCatalog("85501", "i16-moved", "i16-a", pp, lm, user);
			assertEquals(lm, s(col("select datagroupid from datagroupfilejoin where fileid=85501")));
			assertEquals("[85501, 85502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, ea, null, true)).toString());

			// search offers the account's files not yet linked to the version
			assertEquals("[85504]", ids(p.getSubDomainVersionDataCatalogSearch(acc, null, v1, null, null, null, "", null, null, null, null, null, null, null, null, false)).toString());
			assertEquals(3, p.getSubDomainVersionDataCatalogSearch(acc, null, null, null, null, null, "", null, null, null, null, null, null, null, null, false).size());
			assertEquals("[85501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "85501", "9", "f855", "i16-a", "i16-ali", null, null, "QA", "QB", null, null, "dc.id", false)).toString());

			assertFalse(p.isSubDomainVersionDataCatalogExist("85504", v1));
			p.insertSubDomainVersionDataCatalog("85504", v1);
			assertTrue(p.isSubDomainVersionDataCatalogExist("85504", v1));
			assertEquals(v1, s(p.getSubDomainVersionDataCatalogByDataCatalogId("85504").get(0).get("subdomainversionid")));
			p.deleteSubDomainVersionDataCatalog("85504", v1);
			assertFalse(p.isSubDomainVersionDataCatalogExist("85504", v1));

			// the checked delete needs an account that owns the file
			Exception denied = assertThrows(Exception.class, () -> p.deleteSubDomainVersionDataCatalog("85501", v1, "85999", true));
			assertTrue(denied.getMessage().contains("permission"));
			assertThrows(Exception.class, () -> p.deleteSubDomainVersionDataCatalog("85501", v1, "", true));
			assertTrue(p.isSubDomainVersionDataCatalogExist("85501", v1));
			p.deleteSubDomainVersionDataCatalog("85501", v1, acc, true);
			assertFalse(p.isSubDomainVersionDataCatalogExist("85501", v1));
		}

		// P16 process script and tool file types

		@Test
		void p16_fileTypesOfProcessScriptsAndTools() throws Exception {
			String script = String.valueOf(TestRows.insert("insert into processscript (scriptname, description) values ('i16-split','i16-split desc')"));
			String tool = String.valueOf(TestRows.insert("insert into processtool (name, description) values ('i16-clean','i16-clean desc')"));
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (85502,'i16-child',85501)");
			{
				TestRows.insert("insert into processscriptdatacatalog (processscriptid, datacatalogfiletypecode) values (?,85501)", script);
				HashMap<String, Object> row = p.getProcessScriptDataCatalog(script, null).get(0);
				assertEquals("i16-split", row.get("scriptname"));
				assertEquals("i16-split desc", row.get("scriptdescription"));
				assertTrue(p.getProcessScriptDataCatalog(script, "9").isEmpty());

				TestRows.insert("insert into processdatacatalog (processtype, linkid, datacatalogfiletypecode) values (1,?,85501),(2,?,85501)", script, tool);
				assertEquals(2, p.getProcessDataCatalog("", null, "85501").size());
				ArrayList<HashMap<String, Object>> tools = p.getProcessDataCatalog("2", tool, "85501");
				assertEquals(1, tools.size());
				assertEquals("i16-clean", tools.get(0).get("processname"));
				assertEquals("i16-ftype", tools.get(0).get("datacatalogfiletypename"));
				assertEquals("i16-split", p.getProcessDataCatalog("1", script, null).get(0).get("processname"));

				assertEquals(2, p.getProcessDataCatalogAll(null, "85501", null).size());
				ArrayList<HashMap<String, Object>> all = p.getProcessDataCatalogAll(null, "85501", "clean");
				assertEquals(1, all.size());
				assertEquals("i16-clean desc", all.get(0).get("processdescription"));
			}
		}

		// P17 change reports

		@Test
		void p17_reportAndChangesOfDomainsVersionsNotesAndFiles() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "", v1);
			file("85502", null, "9", "10", "20", "30", "4", "", "");
			p.deleteDataCatalog("85502", acc);
			ArrayList<HashMap<String, Object>> report = p.getDataCatalogReport(null, null, "i16-acc", "i16-ali", null, "QA", null, "QB", null, null, null, null, false);
			assertEquals("[85501]", ids(report).toString());
			assertEquals("i16-acc", report.get(0).get("accountname"));
			assertEquals("i16-dom", report.get(0).get("domainname"));
			assertEquals("I16ish", report.get(0).get("domainsourcelanguagename"));
			assertEquals(1, p.getDataCatalogReportTotal(null, null, "i16-acc", null, "85501", null, null, null, null, true));
			assertEquals(0, p.getDataCatalogReportTotal("2099-01-01", null, "i16-acc", null, null, null, null, null, null, true));

			assertEquals("[85501]", ids(p.getDataCatalogsChanged(acc, v1, "2000-01-01", "2099-01-01")).toString());
			assertTrue(p.getDataCatalogsChanged(acc, v1, "2099-01-01", null).isEmpty());

			HashMap<String, Object> domain = p.getSubDomainsChanged(acc, "2000-01-01", "2099-01-01").get(0);
			assertEquals(85501, ((Number) domain.get("domaincode")).intValue());
			assertEquals("QA", domain.get("sourcelanguage"));
			assertTrue(p.getSubDomainsChanged(acc, "2099-01-01", null).isEmpty());

			TestRows.insert("insert into note (notetypecode, linkid, includereport, createdby) values (1,85501,1,?),(1,85501,0,?),(2,?,1,?)", user, user, v1, user);
			ArrayList<HashMap<String, Object>> notes = p.getSubDomainNotesChanged("85501", null, null);
			assertEquals(1, notes.size());
			assertEquals("i16-alice", notes.get(0).get("usercreate"));
			assertEquals("i16-dom", notes.get(0).get("domainname"));
			assertTrue(p.getSubDomainNotesChanged("85501", "2099-01-01", null).isEmpty());
			ArrayList<HashMap<String, Object>> versionNotes = p.getSubDomainVersionNotesChanged(v1, "2000-01-01", null);
			assertEquals(1, versionNotes.size());
			assertEquals("i16-tld", versionNotes.get(0).get("linkname"));

			version("2", "8");
			ArrayList<HashMap<String, Object>> versions = p.getSubDomainVersionsChanged(acc, "85501", null, null);
			assertEquals(2, versions.size());
			assertEquals("Hidden", versions.get(1).get("subdomainversionstatusname"));
			assertTrue(p.getSubDomainVersionsChanged("85999", "85501", null, null).isEmpty());
		}
	}
}
