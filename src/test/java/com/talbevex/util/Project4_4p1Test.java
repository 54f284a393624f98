package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class Project4_4p1Test {

	/**
	 * Q9..Q17: rows are marked "i18-" and use codes and ids 86500-86999 (domain 86501, language pair
	 * 86501, data catalog ids 86501.., file type 86501).
	 */
	@Nested
	class Part2 {
		Project4_4p1 p;
		String acc, user, tld, v1;
		Object savedCounter;

		@BeforeEach
		void rows() throws Exception {
			p = new Project4_4p1();
			savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'");
			TestRows.update("update counterconfig set nextvalue=86900 where `key`='datacatalogid'");
			acc = String.valueOf(TestRows.insert("insert into account (shortname, accountstatuscode) values ('i18-acc',1)"));
			user = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('i18-alice',?)", acc));
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (86501,'I18ish','I18S',0),(86502,'I18ese','I18T',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (86501,86501,86502,0)");
			tld = String.valueOf(TestRows.insert("insert into topleveldomain (accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag) values (?,'i18-tld','I18S','I18T',0)", acc));
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, versionno, tempflag, updateddate) values (86501,'i18-dom',86501,?,1,0,now())", tld);
			TestRows.insert("insert into subdomainversiontype (subdomainversiontypecode, subdomainversiontypename) values (86501,'i18-type')");
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (86501,'i18-ftype',8)");
			v1 = String.valueOf(version("1", "1"));
		}

		@AfterEach
		void cleanup() throws Exception {
			TestRows.update("update counterconfig set nextvalue=? where `key`='datacatalogid'", savedCounter);
			TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 86500 and 86999 or subdomainversionid in (select id from subdomainversion where domaincode=86501)");
			TestRows.update("delete from datacatalogtags where datacatalogid between 86500 and 86999");
			TestRows.update("delete from datacatalog where id between 86500 and 86999");
			TestRows.update("delete from eventarchive where id between 86500 and 86999");
			TestRows.update("delete from note where createdby=?", user);
			TestRows.update("delete from datagroupfilejoin where fileid between 86500 and 86999");
			TestRows.update("delete from engineassemblydatagroups where groupname like 'i18-%'");
			TestRows.update("delete from engineassembly where domaincode=86501");
			TestRows.update("delete from subdomainversion where domaincode=86501");
			TestRows.update("delete from subdomainversiondefaults where subdomainversiontypecode=86501");
			TestRows.update("delete from subdomaintags where domaincode=86501");
			TestRows.update("delete from processdatacatalog where datacatalogfiletypecode=86501");
			TestRows.update("delete from processscriptdatacatalog where datacatalogfiletypecode=86501");
			TestRows.update("delete from processscript where scriptname like 'i18-%'");
			TestRows.update("delete from processtool where name like 'i18-%'");
			TestRows.update("delete from datacatalogfiletype where datacatalogfiletypecode between 86500 and 86999");
			TestRows.update("delete from subdomainversiontype where subdomainversiontypecode=86501");
			TestRows.update("delete from domain where domaincode=86501");
			TestRows.update("delete from topleveldomain where topleveldomainname like 'i18-%'");
			TestRows.update("delete from languagepair where languagepaircode=86501");
			TestRows.update("delete from language where languagecode between 86500 and 86999");
			TestRows.update("delete from accountuser where username like 'i18-%'");
			TestRows.update("delete from account where shortname like 'i18-%'");
		}

		int version(String versionNo, String status) throws Exception {
			return p.insertSubDomainVersion("86501", versionNo, status, "86501", "i18-v" + versionNo, "true", "2026-01-05", "2026-02-06",
					"100", "1000", "1100", "10", "5", "2048", user, "3");
		}

		/** A catalog file through the library, made visible to account lists (processing data type O). */
		void file(String id, String parent, String type, String rows, String sw, String tw, String size, String tags, String versionId) throws Exception {
			p.insertDataCatalog(id, parent, parent, "1", acc, "/i18", "i18-f" + id + ".txt", type, "I18S", "", "I18T", "", rows, sw, tw, size,
					"i18-c", "1", null, user, versionId, tags, "3");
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

		// Q9 sub-domain tags

		@Test
		void q9_tagsAreAddedListedPerDomainAndAccountAndDeleted() throws Exception {
			p.insertSubDomainTags("86501", "i18-legal");
			p.insertSubDomainTags("86501", "i18-med");
			ArrayList<HashMap<String, Object>> tags = p.getSubDomainTags("86501");
			assertEquals(2, tags.size());
			assertEquals("i18-legal", tags.get(0).get("tag"));
			p.deleteSubDomainTags("86501");
			assertTrue(p.getSubDomainTags("86501").isEmpty());
			assertThrows(NumberFormatException.class, () -> p.insertSubDomainTags("i18-x", "t"));
		}

		// getCustomEnginesActive (named with these jobs): engines by the date their sub-domain changed

		@Test
		void q3_activeEnginesAreThoseChangedInThePeriod() throws Exception {
			ArrayList<HashMap<String, Object>> active = p.getCustomEnginesActive(acc, "2000-01-01", "2099-01-01", true);
			assertEquals(1, active.size());
			HashMap<String, Object> engine = active.get(0);
			assertEquals(86501, ((Number) engine.get("domaincode")).intValue());
			assertEquals(v1, s(engine.get("trainingversionid")));
			assertEquals("Preparation", engine.get("trainingstatus"));
			assertEquals(1L, ((Number) engine.get("domaincount")).longValue());
			assertTrue(p.getCustomEnginesActive(acc, "2000-01-01", "2099-01-01", false).isEmpty(), "changed within the period, so not inactive");
			assertEquals(1, p.getCustomEnginesActive(acc, "2099-01-01", "", false).size());
			assertTrue(p.getCustomEnginesActive(acc, "2099-01-01", "", true).isEmpty());
			assertTrue(p.getCustomEnginesActive("86999", "", "", true).isEmpty());
		}

		// Q10 sub-domain versions

		@Test
		void q10_insertsAndReadsVersionsWithTheirDomainAndLanguages() throws Exception {
			HashMap<String, Object> info = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("i18-v1", info.get("description"));
			assertEquals(1000, ((Number) info.get("requiredbilingualsourcewords")).intValue());
			assertEquals(Boolean.TRUE, info.get("includepreviousversiondata"));
			assertEquals(s(user), s(info.get("createdby")));
			assertEquals(s(user), s(info.get("updatedby")));

			version("2", "1");
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersions(null, acc, "86501", null, false);
			assertEquals(2, list.size());
			HashMap<String, Object> row = list.get(0);
			assertEquals(v1, s(row.get("id")));
			assertEquals("i18-type", row.get("subdomainversiontypename"));
			assertEquals("Preparation", row.get("subdomainversionstatusname"));
			assertEquals("i18-tld", row.get("topleveldomainname"));
			assertEquals("I18S", row.get("sourcelanguageabbreviation"));
			assertEquals("I18ese", row.get("targetlanguagename"));
			assertEquals("i18-alice", row.get("usercreate"));

			TestRows.update("update topleveldomain set basiccustomization=1 where id=?", tld);
			// version 4 stores the foundation and publication columns and lists the engine assemblies
			String v3 = String.valueOf(p.insertSubDomainVersion("86501", "3", "1", "86501", "i18-v3", "false", null, null, null, null, null, null, null, null,
					"true", "false", "2026-04-01", "i18-pub", user, "4"));
			TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,1)");
			String ea3 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,3)"));
			row = p.getSubDomainVersions(v3, acc, "86501", null, false, null, "4").get(0);
			assertEquals(Boolean.TRUE, row.get("includelanguagepairfoundationdata"));
			assertEquals(Boolean.FALSE, row.get("includedomainfoundationdata"));
			assertEquals("i18-pub", row.get("publicationstatus"));
			assertNotNull(row.get("lastchangedate"));
			assertEquals(ea3, s(row.get("engineassemblyid")));
			assertEquals("1", s(row.get("basiccustomization")));
			assertNull(p.getSubDomainVersions(v1, acc, "86501", null, false).get(0).get("engineassemblyid"), "version 3 joins no engine assembly");
		}

		@Test
		void q10_statusAndUpdatesStampTheirDatesAndDeletedVersionsHideFromNonAdmins() throws Exception {
			p.updateSubDomainVersionStatus(v1, "2", user);
			HashMap<String, Object> row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(2, ((Number) row.get("subdomainversionstatuscode")).intValue());
			assertNotNull(row.get("processingsubmissiondate"));
			assertNull(row.get("releasedate"));
			p.updateSubDomainVersionStatus(v1, "5", user);
			assertNotNull(col("select evaluationsubmissiondate from subdomainversion where id=?", v1));
			p.updateSubDomainVersionStatus(v1, "7", user);
			assertNull(col("select releasedate from subdomainversion where id=?", v1), "only codes 2 to 5 stamp a date");

			// plain update: a different domain owns nothing, the right one changes the row
			p.updateSubDomainVersion(v1, "86999", null, "3", null, user, "3");
			assertEquals(7, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v1)).intValue());
			p.updateSubDomainVersion(v1, "86501", null, "8", null, user, "3");
			assertTrue(p.getSubDomainVersionInfo(v1, null, null, null, false).isEmpty());
			assertTrue(p.getSubDomainVersions(v1, acc, "86501", null, false).isEmpty());
			assertEquals(1, p.getSubDomainVersions(v1, acc, "86501", null, true).size());

			// management mode writes the counts and dates given, and clears the ones left empty
			p.updateSubDomainVersion(v1, "86501", "1", "3", "86501", "i18-managed", null, "false", null, null, "7", "70", "77", null, null, null,
					null, null, user, "2026-03-01", null, null, null, null, null, null, null, null, null, null,
					"1", "2", "3", "4", "5", "6", null, null, "true", "3");
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("i18-managed", row.get("description"));
			assertEquals(70, ((Number) row.get("requiredbilingualsourcewords")).intValue());
			assertNull(row.get("requireddictionarysegments"));
			assertEquals(6, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals("2026-03-01", s(row.get("processingsubmissiondate")).substring(0, 10));
			assertNull(row.get("releasedate"));
			assertEquals(Boolean.FALSE, row.get("includepreviousversiondata"));
		}

		@Test
		void q10_defaultsComeFromTheAccountPairTheAccountAndTheFoundationLevel() throws Exception {
			TestRows.insert("insert into subdomainversiondefaults (subdomainversiontypecode, accountno, languagepaircode, requiredbilingualsegments) values (86501,?,86501,1),(86501,?,null,2),(86501,-1,null,3),(86501,-1,86501,4)", acc, acc);
			ArrayList<HashMap<String, Object>> defaults = p.getSubDomainVersionDefaults("86501", acc, "86501");
			ArrayList<Integer> segments = new ArrayList<Integer>();
			for (HashMap<String, Object> row : defaults) segments.add(((Number) row.get("requiredbilingualsegments")).intValue());
			segments.sort(null);
			assertEquals("[1, 2, 3]", segments.toString());
		}

		// Q11 version processing: Project4_4p1 offers none of P11's methods; a version is sent to
		// processing through updateSubDomainVersion's submitProcessing flag and its status

		@Test
		void q11_submittingAVersionForProcessingStampsItsDateAndStatus() throws Exception {
			String v2 = String.valueOf(version("2", "1"));
			p.updateSubDomainVersion(v2, "86501", null, null, "true", user, "3");
			assertNotNull(col("select processingsubmissiondate from subdomainversion where id=?", v2));
			assertNull(col("select processingsubmissiondate from subdomainversion where id=?", v1));
			p.updateSubDomainVersionStatus(v2, "2", user);
			assertEquals("Processing", p.getSubDomainVersions(v2, acc, "86501", null, false).get(0).get("subdomainversionstatusname"));
			p.updateSubDomainVersionStatus(v2, "3", user);
			assertNotNull(col("select processingcompletedate from subdomainversion where id=?", v2));
		}

		// Q12 data-volume counters

		@Test
		void q12_countersAddUpAndAreRecalculatedFromTheLinkedFiles() throws Exception {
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

			file("86501", null, "9", "10", "50", "60", "4", "", v1);
			file("86502", null, "9", "1", "2", "3", "1", "", v1);
			file("86503", null, "10", "8", "", "", "2", "", v1);
			file("86504", null, "12", "", "", "", "30", "", v1);
			file("86505", null, "13", "4", "", "", "", "", v1);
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

		// Q13 data-catalog queries

		@Test
		void q13_catalogListsByIdChildNameUpdateAndTags() throws Exception {
			file("86501", null, "9", "10", "50", "60", "4", "i18-a,i18-b", v1);
			file("86502", null, "86501", "1", "2", "3", "1", "i18-b", "");
			file("86503", "86501", "9", "1", "2", "3", "1", "", "");
			HashMap<String, String> name = new HashMap<String, String>();
			name.put("filename", "i18-f86503.rtt");
			p.updateDataCatalog("86503", name);

			ArrayList<HashMap<String, Object>> list = p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null);
			assertEquals("[86501, 86502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals("Finished", list.get(0).get("datacatalogstatusname"));
			assertEquals("Bilingual", list.get(0).get("parentdatacatalogfiletypename"));
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null));
			assertEquals("[86502]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, new String[] { "i18-b" }, "d.id desc", "1", null)).toString());
			assertEquals("[86501]", ids(p.getDataCatalog(acc, null, null, "f86501", new String[] { "9" }, "I18S", null, null, null, "i18-ali", null, null, null, "86501", "i18-dom")).toString());
			assertEquals("[86503]", ids(p.getDataCatalog(acc, null, "86501", null, null, null, null, null, null, null, null, null, null)).toString());
			assertTrue(p.getDataCatalog("86999", null, null, null, null, null, null, null, null, null, null, null, null).isEmpty());

			assertEquals("i18-f86501.txt", p.getDataCatalogById("86501", acc).get(0).get("filename"));
			assertTrue(p.getDataCatalogById("86501", "86999").isEmpty());
			assertEquals(1, p.getDataCatalogById("86501").size());
			assertEquals(2, p.getDataCatalogById(new String[] { "86501", "86502" }, acc).size());
			assertThrows(java.security.InvalidParameterException.class, () -> p.getDataCatalogById(new String[0], acc));
			assertEquals("[86503]", ids(p.getDataCatalogChild("86501", ".rtt")).toString());
			assertTrue(p.getDataCatalogChild("86501", ".txt").isEmpty());
			assertEquals(3, p.getDataCatalogFileName(acc, "i18-f", null).size());
			assertEquals("[86503]", ids(p.getDataCatalogFileName(acc, "i18-f", ".rtt")).toString());

			assertTrue(p.getDataCatalogUpdate("86501").isEmpty());
			TestRows.insert("insert into eventarchive (id, eventtypecode, dataid) values (86501,17,86501),(86502,5,86502)");
			assertEquals("[86501]", ids(p.getDataCatalogUpdate("86501")).toString());
			assertTrue(p.getDataCatalogUpdate("86502").isEmpty());

			assertEquals(2, p.getDataCatalogTags(acc, null).size());
			assertEquals("i18-b", p.getDataCatalogTags(acc, "86502").get(0).get("tag"));
		}

		@Test
		void q13_nonManagementListsOnlyOriginalFilesOfTheAccountsOwnUsers() throws Exception {
			file("86501", null, "9", "1", "1", "1", "1", "", "");
			p.insertDataCatalog("86502", null, null, "1", acc, "/i18", "i18-work.txt", "9", "I18S", "", "I18T", "", "1", "1", "1", "1", "", "1", null, user, "", "", "3");
			assertEquals("[86501]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null)).toString());
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null, true));
			assertThrows(IllegalArgumentException.class,
					() -> p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, "id; drop", null, null));
		}

		// Q14 data-catalog writes

		@Test
		void q14_insertsTakeTheCounterAndLinkVersionsAndTags() throws Exception {
			assertEquals("86900", p.getNextDataCatalog());
			assertEquals(86901, ((Number) col("select nextvalue from counterconfig where `key`='datacatalogid'")).intValue());

			assertEquals(1, p.insertDataCatalog("", null, null, "1", acc, "/i18", "i18-new.txt", "9", "I18S", "us", "I18T", "", "12", "34", "56", "7",
					"i18-note", "1", "<m/>", user, v1, "i18-x, ,i18-y", "4"));
			HashMap<String, Object> row = p.getDataCatalogById("86901").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("<m/>", row.get("metadata"));
			assertEquals("us", row.get("sourcelanguagevariant"));
			assertTrue(p.isSubDomainVersionDataCatalogExist("86901", v1));
			assertEquals(2, p.getDataCatalogTags(acc, "86901").size());

			p.insertDataCatalogFromProcessScript("86502", "86901", "86901", "2", acc, "/i18/p", "i18-p.txt", "9", "I18S", null, "I18T", null,
					"3", "4", "5", "6", null, "1", "W", "R", "86501", "2", v1, new String[] { "i18-z" }, user);
			row = p.getDataCatalogById("86502").get(0);
			assertEquals("W", row.get("processingdatatype"));
			assertEquals("R", row.get("processdatastatus"));
			assertEquals(86901, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(2, ((Number) row.get("processlinkversionno")).intValue());
			assertEquals(6, ((Number) row.get("filesizek")).intValue());
			assertEquals("i18-z", p.getDataCatalogTags(acc, "86502").get(0).get("tag"));
			p.insertDataCatalogFromProcessScript("86503", null, null, "2", acc, "/i18/p", "i18-q.txt", "9", "I18S", null, "I18T", null,
					"3", "4", "5", "6", null, "1", "W", "86501", "2", "", null, user);
			assertNull(p.getDataCatalogById("86503").get(0).get("processdatastatus"));

			p.insertDataCatalogFromCrawlCut("86504", null, null, "3", acc, "/i18/c", "i18-c.txt", "12", "I18T", "9", "", "", "8", "1", "O", v1, user);
			row = p.getDataCatalogById("86504").get(0);
			assertEquals("", row.get("sourcelanguageabbreviation"));
			assertEquals("I18T", row.get("targetlanguageabbreviation"));
			assertEquals(9, ((Number) row.get("rows")).intValue());
			p.insertDataCatalogCrawlerCut("86505", null, null, "3", acc, "/i18/c", "i18-d.txt", "12", "I18T", "ca", "9", "", "", "8", "1", "O", "", user);
			assertEquals("ca", p.getDataCatalogById("86505").get(0).get("targetlanguagevariant"));
			assertEquals(3, p.getSubDomainVersionDataCatalogByDataCatalogId("86504").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("86502").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("86901").size());

			int copy = p.insertDataCatalogReadyToTrain("86502", v1, user, "3");
			assertEquals(86902, copy);
			row = p.getDataCatalogById(String.valueOf(copy)).get(0);
			assertEquals("i18-p.txt.rtt", row.get("filename"));
			assertEquals("/i18/p/86902", row.get("filepath"));
			assertEquals(86502, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(86901, ((Number) row.get("topderivativeparentid")).intValue());
			assertEquals("R", row.get("processdatastatus"));
			assertTrue(p.isSubDomainVersionDataCatalogExist(String.valueOf(copy), v1));
		}

		@Test
		void q14_updatesSoftDeleteAndTagReplacement() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "i18-a,i18-b", "");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("comment", "i18-hm");
			hm.put("targetwords", "31");
			assertEquals(1, p.updateDataCatalog("86501", hm));
			p.updateDataCatalogFromProcessScript("86501", "", "21", "", "9.0", "5", user);
			HashMap<String, Object> row = p.getDataCatalogById("86501").get(0);
			assertEquals("i18-hm", row.get("comment"));
			assertEquals(10, ((Number) row.get("rows")).intValue());
			assertEquals(21, ((Number) row.get("sourcewords")).intValue());
			assertEquals(31, ((Number) row.get("targetwords")).intValue());
			assertEquals(9, ((Number) row.get("filesizek")).intValue());
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());
			assertEquals("W", row.get("processingdatatype"));
			p.updateDataCatalogFromProcessScript("86501", "12", "", "", "", "", "I", "");
			row = p.getDataCatalogById("86501").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("I", row.get("processdatastatus"));
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());

			p.updateDataCatalog("86501", "i18-comment", "i18-c, i18-d", "", "", user);
			assertEquals("i18-comment", p.getDataCatalogById("86501").get(0).get("comment"));
			assertEquals(2, p.getDataCatalogTags(acc, "86501").size());
			assertEquals(0, ((Number) col("select count(*) from datacatalogtags where datacatalogid=86501 and tag in ('i18-a','i18-b')")).intValue());
			p.insertDataCatalogTags("86501", "i18-e");
			assertEquals(3, p.getDataCatalogTags(acc, "86501").size());
			p.deleteDataCatalogTags("86501");
			assertTrue(p.getDataCatalogTags(acc, "86501").isEmpty());

			p.deleteDataCatalog("86501", "86999");
			assertEquals(5, ((Number) col("select datacatalogstatuscode from datacatalog where id=86501")).intValue());
			p.deleteDataCatalog("86501", acc);
			assertEquals(3, ((Number) col("select datacatalogstatuscode from datacatalog where id=86501")).intValue());
			assertTrue(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, true).isEmpty());
		}

		// Q15 links between versions and files

		@Test
		void q15_versionFileListsAndTheirTotalsAgree() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "i18-a", v1);
			file("86502", null, "12", "1", "", "", "7", "", v1);
			file("86503", "86501", "9", "1", "1", "1", "1", "", v1);
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersionDataCatalog(acc, v1, null, null);
			assertEquals("[86501, 86502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals(2, p.getSubDomainVersionDataCatalogTotal(acc, v1, null, null));
			assertEquals("[86503]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, "86501", false)).toString());
			assertEquals(1, p.getSubDomainVersionDataCatalogTotal(acc, v1, "86502", null, false));
			assertEquals("[86502]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, null, "d.filename desc", "1", null)).toString());

			// the list and its total take the file name, type and user filters in the same places
			String f = "false";
			ArrayList<HashMap<String, Object>> processing = p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, false,
					"f86501", "9", "i18-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null);
			assertEquals("[86501]", ids(processing).toString());
			assertEquals(v1, s(processing.get(0).get("subdomainversionid")));
			assertEquals(1, ((Number) processing.get(0).get("readytotrain")).intValue());
			assertEquals(1, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, false,
					"f86501", "9", "i18-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null));
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "86501").size());
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "86501"));
			assertEquals(0, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, f, "true", f, f, f, f, f, f, f, f, f, f, f, null, null).size());
		}

		@Test
		void q15_wizardSearchAndLinks() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "i18-a", v1);
			file("86502", null, "12", "1", "", "", "7", "", v1);
			file("86503", "86501", "9", "1", "1", "1", "1", "", v1);
			file("86504", null, "9", "1", "1", "1", "1", "i18-free", "");
			// a bilingual file type without an engine assembly lists the version's own files
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", "I18S", "I18T", null, null, false)).toString());
			ArrayList<HashMap<String, Object>> wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, null, null, false);
			assertEquals("[86501, 86502]", ids(wizard).toString());
			assertEquals("i18-alice", wizard.get(0).get("userupload"));
			assertTrue(p.getSubDomainVersionDataCatalogWizard("86999", v1, null, null, null, null, null, null, false).isEmpty());
			// with an engine assembly, bilingual files come from its phrase-table (PP-) groups
			String ea = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,1)"));
			String pp = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'PP-1','i18-pp')", ea));
			String lm = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'LM-1','i18-lm')", ea));
			TestRows.insert("insert into datagroupfilejoin (datagroupid, fileid) values (?,86501),(?,86502)", pp, lm);
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", null, null, ea, null, false);
			assertEquals("[86501]", ids(wizard).toString());
			assertEquals("i18-pp", wizard.get(0).get("groupname"));
			assertEquals("[86502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "12", null, null, ea, null, false)).toString());
			assertTrue(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "10", null, null, ea, null, false).isEmpty());
			// moving a file to another group through the catalog update
			p.updateDataCatalog("86501", "i18-moved", "i18-a", pp, lm, user);
			assertEquals(lm, s(col("select datagroupid from datagroupfilejoin where fileid=86501")));
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, ea, null, true);
			assertEquals("[86501, 86502, 86503]", ids(wizard).toString(), "files in no group of the assembly are listed as not set");
			assertEquals("Not Set", wizard.get(2).get("groupname"));

			// search offers the account's files not yet linked to the version
			assertEquals("[86504]", ids(p.getSubDomainVersionDataCatalogSearch(acc, null, v1, null, null, null, "", null, null, null, null, null, null, null, null, false)).toString());
			assertEquals(3, p.getSubDomainVersionDataCatalogSearch(acc, null, null, null, null, null, "", null, null, null, null, null, null, null, null, false).size());
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", "f865", "i18-a", "i18-ali", null, null, "I18S", "I18T", null, null, "dc.id", false)).toString());
			TestRows.update("update domain set tempflag=1 where domaincode=86501");
			assertTrue(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", null, "", null, null, null, null, null, null, null, null, "4", false).isEmpty(), "version 4 leaves temporary sub-domains out");
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", null, "", null, null, null, null, null, null, null, null, "3", false)).toString());
			TestRows.update("update domain set tempflag=0 where domaincode=86501");

			assertFalse(p.isSubDomainVersionDataCatalogExist("86504", v1));
			p.insertSubDomainVersionDataCatalog("86504", v1);
			assertTrue(p.isSubDomainVersionDataCatalogExist("86504", v1));
			assertEquals(v1, s(p.getSubDomainVersionDataCatalogByDataCatalogId("86504").get(0).get("subdomainversionid")));
			p.deleteSubDomainVersionDataCatalog("86504", v1);
			assertFalse(p.isSubDomainVersionDataCatalogExist("86504", v1));

			// the checked delete needs an account that owns the file
			Exception denied = assertThrows(Exception.class, () -> p.deleteSubDomainVersionDataCatalog("86501", v1, "86999", true));
			assertTrue(denied.getMessage().contains("permission"));
			assertTrue(p.isSubDomainVersionDataCatalogExist("86501", v1));
			p.deleteSubDomainVersionDataCatalog("86501", v1, acc, true);
			assertFalse(p.isSubDomainVersionDataCatalogExist("86501", v1));
		}

		// Q16 process script and tool file types

		@Test
		void q16_fileTypesOfProcessScriptsAndTools() throws Exception {
			String script = String.valueOf(TestRows.insert("insert into processscript (scriptname, description) values ('i18-split','i18-split desc')"));
			String tool = String.valueOf(TestRows.insert("insert into processtool (name, description) values ('i18-clean','i18-clean desc')"));
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (86502,'i18-child',86501)");
			{
				TestRows.insert("insert into processscriptdatacatalog (processscriptid, datacatalogfiletypecode) values (?,86501)", script);
				HashMap<String, Object> row = p.getProcessScriptDataCatalog(script, null).get(0);
				assertEquals("i18-split", row.get("scriptname"));
				assertEquals("i18-split desc", row.get("scriptdescription"));
				assertTrue(p.getProcessScriptDataCatalog(script, "9").isEmpty());

				TestRows.insert("insert into processdatacatalog (processtype, linkid, datacatalogfiletypecode) values (1,?,86501),(2,?,86501)", script, tool);
				assertEquals(2, p.getProcessDataCatalog("", null, "86501").size());
				ArrayList<HashMap<String, Object>> tools = p.getProcessDataCatalog("2", tool, "86501");
				assertEquals(1, tools.size());
				assertEquals("i18-clean", tools.get(0).get("processname"));
				assertEquals("i18-ftype", tools.get(0).get("datacatalogfiletypename"));
				assertEquals("i18-split", p.getProcessDataCatalog("1", script, null).get(0).get("processname"));

				assertEquals(2, p.getProcessDataCatalogAll(null, "86501", null).size());
				ArrayList<HashMap<String, Object>> all = p.getProcessDataCatalogAll(null, "86501", "clean");
				assertEquals(1, all.size());
				assertEquals("i18-clean desc", all.get(0).get("processdescription"));
			}
		}

		// Q17 change reports

		@Test
		void q17_reportAndChangesOfDomainsVersionsNotesAndFiles() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "", v1);
			file("86502", null, "9", "10", "20", "30", "4", "", "");
			p.deleteDataCatalog("86502", acc);
			ArrayList<HashMap<String, Object>> report = p.getDataCatalogReport(null, null, "i18-acc", "i18-ali", null, "I18S", null, "I18T", null, null, null, null, false);
			assertEquals("[86501]", ids(report).toString());
			assertEquals("i18-acc", report.get(0).get("accountname"));
			assertEquals("i18-dom", report.get(0).get("domainname"));
			assertEquals("I18ish", report.get(0).get("domainsourcelanguagename"));
			assertEquals(1, p.getDataCatalogReportTotal(null, null, "i18-acc", null, "86501", null, null, null, null, true));
			assertEquals(0, p.getDataCatalogReportTotal("2099-01-01", null, "i18-acc", null, null, null, null, null, null, true));

			assertEquals("[86501]", ids(p.getDataCatalogsChanged(acc, v1, "2000-01-01", "2099-01-01")).toString());
			assertTrue(p.getDataCatalogsChanged(acc, v1, "2099-01-01", null).isEmpty());

			HashMap<String, Object> domain = p.getSubDomainsChanged(acc, "2000-01-01", "2099-01-01").get(0);
			assertEquals(86501, ((Number) domain.get("domaincode")).intValue());
			assertEquals("I18S", domain.get("sourcelanguage"));
			assertTrue(p.getSubDomainsChanged(acc, "2099-01-01", null).isEmpty());

			TestRows.insert("insert into note (notetypecode, linkid, includereport, createdby) values (1,86501,1,?),(1,86501,0,?),(2,?,1,?)", user, user, v1, user);
			ArrayList<HashMap<String, Object>> notes = p.getSubDomainNotesChanged("86501", null, null);
			assertEquals(1, notes.size());
			assertEquals("i18-alice", notes.get(0).get("usercreate"));
			assertEquals("i18-dom", notes.get(0).get("domainname"));
			assertTrue(p.getSubDomainNotesChanged("86501", "2099-01-01", null).isEmpty());
			ArrayList<HashMap<String, Object>> versionNotes = p.getSubDomainVersionNotesChanged(v1, "2000-01-01", null);
			assertEquals(1, versionNotes.size());
			assertEquals("i18-tld", versionNotes.get(0).get("linkname"));

			version("2", "8");
			ArrayList<HashMap<String, Object>> versions = p.getSubDomainVersionsChanged(acc, "86501", null, null);
			assertEquals(2, versions.size());
			assertEquals("Hidden", versions.get(1).get("subdomainversionstatusname"));
			assertTrue(p.getSubDomainVersionsChanged("86999", "86501", null, null).isEmpty());
		}
	}
}
