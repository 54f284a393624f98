package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;
import com.talbevex.TestRows;
import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class Job2Test {

	/**
	 * Job2 jobs J2-9 .. J2-16 (domains, language pairs, lookups, batches, daily reports, unknown
	 * words, portal password), on rows with codes and ids 82500-82999 and names starting with "i12-".
	 */
	@Nested
	class Part2 {
		String userId;
		Job2 job2;

		@BeforeEach
		void rows() throws Exception {
			TestRows.insert("insert into language (languagecode, language, languageabbreviation) values (82500,'i12-Source','I12S'),(82501,'i12-Target','I12T')");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (82500,82500,82501,0),(82501,82501,82500,1)");
			TestRows.insert("insert into account (accountno, shortname) values (82500,'i12-account'),(82501,'i12-other')");
			userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno, alloweddomaincodes, nonbillable) values ('i12-user',82500,'82500, 82502',1)"));
			TestRows.insert("insert into topleveldomain (id) values (82500)");
			// 82500 and 82503 translate (engine type 0), 82501 capitalizes (engine type 1)
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, versionno, capitalizecode, topleveldomainid, googleapikey, readallunknowndictionaries) values "
					+ "(82500,'i12-domain',82500,0,3,82501,82500,'i12-gkey',1),(82501,'i12-capitalize',82500,1,2,0,82500,null,null),(82503,'i12-notallowed',82500,0,1,0,82500,null,null)");
			TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (82500,3,7),(82500,4,5),(82501,2,7),(82503,1,7)");
			TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, defaultpriority, changeprioritypermission) values (82500,82500,82500,6,1),(82500,82503,82500,2,0),(1,82500,82500,1,0)");
			job2 = new Job2();
		}

		private List<Object> column(List<HashMap<String, Object>> rows, String key) {
			List<Object> values = new ArrayList<Object>();
			for (HashMap<String, Object> row : rows)
				values.add(row.get(key) == null ? null : String.valueOf(row.get(key)));
			return values;
		}

		@Test
		void j2_9_domainPermissionAndVersions() throws Exception {
			assertEquals("82500, 82502", job2.getAllowedDomainCodes(userId, "82500"));
			assertTrue(job2.checkDomainCanTranslate("82500", "82500", "82500", "", "", userId, false));
			assertTrue(job2.checkAccountDomainExist("82500", "82500", "82500", "", ""));

			ArrayList<HashMap<String, Object>> versions = job2.getAccountDomainExist("82500", "82500", "82500", "", "", "4", "5", "0");
			assertEquals(Arrays.asList("4"), column(versions, "versionno"));
			assertEquals("3", String.valueOf(versions.get(0).get("defaultversionno")));
			assertEquals("82501", String.valueOf(versions.get(0).get("capitalizecode")));

			HashMap<String, Object> domain = job2.getDomainVersion("82500", "82500", "", "");
			assertEquals(3, domain.get("versionno"));
			assertEquals(82501, domain.get("capitalizecode"));
			ArrayList<HashMap<String, Object>> capitalize = job2.getCapitalizeVersion("82501", "", "", "", "");
			assertEquals(Arrays.asList("2"), column(capitalize, "versionno"));

			ArrayList<HashMap<String, Object>> priority = job2.getPriorityFromAccountDomain("82500", "82500", "82500");
			assertEquals(1, priority.size());
			assertEquals(6, priority.get(0).get("defaultpriority"));
			assertEquals(Arrays.asList("6", "2"), column(job2.getPriorityFromAccountDomain("82500", "", ""), "defaultpriority"));

			Job2 web = new Job2(Fakes.servletContext());
			assertEquals(Arrays.asList("82500", "82503"), column(web.getAccountDomain("82500"), "domaincode"));
			ArrayList<HashMap<String, Object>> foundation = web.getFoundationDomain();
			HashMap<String, Object> found = null;
			for (HashMap<String, Object> row : foundation)
				if ("82500".equals(String.valueOf(row.get("domaincode")))) found = row;
			assertEquals("i12-domain", found.get("domainname"));
			assertEquals("3", String.valueOf(found.get("versionno")));
		}

		@Test
		void domainPermissionIsRefusedOutsideTheAllowedListAndTheAccountDomains() throws Exception {
			assertFalse(job2.checkDomainCanTranslate("82500", "82503", "82500", "", "", userId, false), "82503 is not in the user's allowed list");
			assertFalse(job2.checkDomainCanTranslate("82500", "82502", "82500", "", "", userId, false), "allowed but no account domain");
			assertFalse(job2.checkDomainCanTranslate("82501", "82500", "82500", "", "", userId, false), "another account");
			assertTrue(job2.checkDomainCanTranslate("82501", "82500", "82500", "", "", userId, true), "an admin looks across accounts");
			assertFalse(job2.checkAccountDomainExist("82500", "82500", "82500", "-US", ""), "another language variant");
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, sourcelanguagevariant) values (82504,'i12-us',82500,0,'-US')");
			TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (82504,1,7)");
			TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode) values (82500,82504,82500)");
			assertTrue(job2.checkAccountDomainExist("82500", "82504", "82500", "-US", ""));
			assertFalse(job2.checkAccountDomainExist("82500", "82504", "82500", "", ""));
			assertEquals(Arrays.asList("82504"), column(Arrays.asList(job2.getDomainVersion("82504", "82500", "-US", "")), "domaincode"));

			TestRows.update("update accountuser set alloweddomaincodes=null where username='i12-user'");
			assertTrue(job2.checkDomainCanTranslate("82500", "82503", "82500", "", "", userId, false), "no allowed list allows every domain");

			TestRows.update("update accountdomain set startdate=now() - interval 2 day, enddate=now() - interval 1 day where accountno=82500 and domaincode=82503");
			assertFalse(job2.checkAccountDomainExist("82500", "82503", "82500", "", ""), "expired account domain");
			TestRows.update("update subdomainversion set subdomainversionstatuscode=5 where domaincode=82500");
			assertFalse(job2.checkAccountDomainExist("82500", "82500", "82500", "", ""), "no released version");
			assertTrue(job2.getAccountDomainExist("82500", "82500", "82500", "", "", "", "", "1").isEmpty(), "engine type 1 only");
			assertNull(job2.getDomainVersion("82599", "82500", "", ""));
		}

		@Test
		void j2_10_languagePairs() throws Exception {
			assertEquals("82500", job2.getLanguagePairCode("I12S", "I12T"));
			assertEquals("82500", job2.checkLanguagePair("I12S", "I12T"));
			assertEquals(Arrays.asList("82500"), column(job2.getLanguagePair("I12S", "I12T"), "languagepaircode"));

			assertEquals("", job2.checkLanguagePair("I12T", "I12S"), "pair 82501 is disabled");
			assertTrue(job2.getLanguagePair("I12T", "I12S").isEmpty());
			Exception e = assertThrows(Exception.class, () -> job2.getLanguagePairCode("I12S", "I12X"));
			assertEquals("Invalid Source or Target Language.", e.getMessage());
		}

		@Test
		void j2_11_referenceLists() throws Exception {
			TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypeextension, outputextension, disabled) values (82500,'i12-type','i12x',null,0),(82501,'i12-off','i12x','pdf',1)");
			TestRows.insert("insert into datasettype (datasettypecode, datasettypename) values (82500,'i12-set'),(82501,'i12-set2')");
			List<Object> codes = column(job2.getJobTypeList(), "jobtypecode");
			assertTrue(codes.contains("82500") && !codes.contains("82501"), "disabled job types are left out");
			ArrayList<HashMap<String, Object>> type = job2.getJobType("", "", "i12x");
			assertEquals(1, type.size());
			assertEquals("i12-type", type.get(0).get("jobtypename"));
			assertEquals("", type.get(0).get("outputextension"));
			assertEquals(1, job2.getJobType("82500", "i12-type", "").size());
			assertTrue(job2.getJobType("82500", "i12-off", "").isEmpty());

			assertEquals(Arrays.asList("Completed"), column(job2.getStatus("2", ""), "statusname"));
			assertEquals(Arrays.asList("18"), column(job2.getStatus("", "Cancelled"), "statuscode"));

			assertEquals(Arrays.asList("i12-set2"), column(job2.getDatasetType("82501"), "datasettypename"));
			assertTrue(job2.getDatasetType("").size() >= 2);

			ArrayList<HashMap<String, Object>> users = job2.getAccountUser("82500");
			assertEquals(Arrays.asList("i12-user"), column(users, "username"));
			assertEquals(userId, String.valueOf(users.get(0).get("id")));
			assertEquals(true, users.get(0).get("nonbillable"));
		}

		@Test
		void j2_12_jobBatches() throws Exception {
			assertFalse(job2.jobBatchIsExist("i12-batch"));
			assertEquals("", job2.getJobBatchId("i12-batch"));
			int batchId = job2.insertJobBatch("i12-batch", "i12-desc", userId);
			assertTrue(batchId > 0);
			assertTrue(job2.jobBatchIsExist("i12-batch"));
			assertEquals(String.valueOf(batchId), job2.getJobBatchId("i12-batch"));
			assertEquals("", job2.getJobBatchId(" "));

			ArrayList<HashMap<String, Object>> batch = job2.getJobBatch(String.valueOf(batchId), "");
			assertEquals(1, batch.size());
			assertEquals("i12-desc", batch.get(0).get("batchdesc"));
			assertEquals(Integer.valueOf(userId), batch.get(0).get("createdby"));
			assertEquals(1, job2.getJobBatch("", "i12-batch").size());
			assertTrue(job2.getJobBatch(String.valueOf(batchId), "i12-other").isEmpty());
		}

		/** Rows of account 82500 as "hour status jobs tucount words" (hour left out when absent). */
		private List<String> summary(ArrayList<HashMap<String, Object>> rows) {
			List<String> lines = new ArrayList<String>();
			for (HashMap<String, Object> r : rows)
				if ("82500".equals(String.valueOf(r.get("accountno"))))
					lines.add((r.containsKey("hour") ? r.get("hour") + " " : "") + r.get("jobstatusname") + " " + r.get("totaljobs") + " "
							+ r.get("tucount") + " " + r.get("sourcewordscount"));
			return lines;
		}

		@Test
		void j2_13_dailyReports() throws Exception {
			TestRows.insert("insert into jobtype (jobtypecode, jobtypename, jobtypeflag) values (82500,'i12-a','i12-flag'),(82501,'i12-b','i12-other')");
			TestRows.insert("insert into job (id, statuscode, accountno, jobtypecode, createddate) values (82500,1,82500,82500,'2001-02-03 10:15:00')");
			TestRows.insert("insert into jobarchive (id, statuscode, accountno, jobtypecode, createddate) values "
					+ "(82501,2,82500,82501,'2001-02-03 10:20:00'),(82502,2,82500,82500,'2001-02-03 11:05:00'),(82503,2,82500,82500,'2001-02-04 11:05:00')");
			TestRows.insert("insert into jobsummary (id, tucount, sourcewordscount) values (82501,4,40),(82502,1,10),(82503,7,70)");
			String from = "2001-02-03 00:00:00", to = "2001-02-03 23:59:59";

			assertEquals(Arrays.asList("10 Completed 1 4 40", "10 Processing 1 null null", "11 Completed 1 1 10"), summary(job2.getDailySummary(from, to)));
			assertEquals(Arrays.asList("10 Processing 1 null null", "11 Completed 1 1 10"), summary(job2.getDailySummary(from, to, "i12-flag")));

			assertEquals(Arrays.asList("Completed 2 5 50", "Processing 1 0 0"), summary(job2.getDailyStatusSummary(from, to)));
			assertEquals(Arrays.asList("Completed 1 1 10", "Processing 1 0 0"), summary(job2.getDailyStatusSummary(from, to, "i12-flag")));
			assertTrue(summary(job2.getDailyStatusSummary("2001-01-01", "2001-01-02")).isEmpty());
			assertEquals(Arrays.asList("i12-account Completed 2 50 " + from, "i12-account Processing 1 0 " + from, "i12-account Completed 1 10 " + from,
					"i12-account Processing 1 0 " + from), stored("select concat_ws(' ', accountname, statusname, totaljobs, sourcewordscount, startdatetime) "
					+ "from accountjobsummary where accountno=82500 order by id"), "each report is stored per account and status");
		}

		/** The first column of every row of a query, as text. */
		private List<Object> stored(String sql, Object... args) throws Exception {
			List<Object> values = new ArrayList<Object>();
			try (Connection con = DriverManager.getConnection(new DB("ConnectionStrings", "AOV3").connectionString);
					PreparedStatement stmt = con.prepareStatement(sql)) {
				for (int i = 0; i < args.length; i++) stmt.setObject(i + 1, args[i]);
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) values.add(rs.getString(1));
			}
			return values;
		}

		@Test
		void j2_16_portalPasswordLookup() throws Exception {
			TestRows.insert("insert into user_ (userId, screenName, password_) values (82500,'i12-user','i12-secret')");
			assertEquals("i12-secret", job2.getPassword("i12-user"));
			assertEquals("", job2.getPassword("i12-nobody"));
		}

		@SafeVarargs
		private final <K> HashMap<K, String> entries(K[] keys, String... values) {
			HashMap<K, String> map = new LinkedHashMap<K, String>();
			for (int i = 0; i < keys.length; i++) map.put(keys[i], values[i]);
			return map;
		}

		private HashMap<String, Object> keyed(Object... keysAndMaps) {
			HashMap<String, Object> map = new LinkedHashMap<String, Object>();
			for (int i = 0; i < keysAndMaps.length; i += 2) map.put((String) keysAndMaps[i], keysAndMaps[i + 1]);
			return map;
		}

		@Test
		void j2_14_resolvedUnknownWordDictionary() throws Exception {
			int id = job2.insertUnknownWords("82500", "i12-hello", "i12-bonjour", 2, userId);
			String sid = String.valueOf(id);
			assertEquals(Arrays.asList("i12-bonjour"), column(job2.getUnknownWords(sid, "", "", "", ""), "targetwords"));
			job2.updateUnknownWords(sid, "", "", "i12-salut", "3", userId);
			job2.updateUnknownWordsCount(sid, userId);
			job2.updateUnknownWordsCount(sid + ",82599", "4", userId);
			job2.updateUnknownWordsCount(entries(new Long[] { (long) id }, "5"), userId);
			job2.updateUnknownWordsCount(keyed("82500_82500_" + userId, entries(new Long[] { (long) id }, "1"), "82501_82500_" + userId, entries(new Long[] { (long) id }, "2")));
			ArrayList<HashMap<String, Object>> word = job2.getUnknownWords("82500", "'i12-hello','i12-none'");
			assertEquals(1, word.size());
			assertEquals("i12-salut", word.get(0).get("targetwords"));
			assertEquals(2 + 3 + 1 + 4 + 5 + 1 + 2, word.get(0).get("count"));

			// batches with explicit ids: a skipped entry (empty target, zero count) leaves the others stored
			job2.insertUnknownWords("82500", entries(new Long[] { 82500L, 82501L, 82502L }, "i12-a|i12-A|1", "i12-b||1", "i12-c|i12-C|2"), userId, "82500");
			job2.insertUnknownWords(82501, entries(new Long[] { 82503L, 82504L }, "i12-d|i12-D|0", "i12-e|i12-E|1"), userId);
			job2.insertUnknownWords(keyed("x_82500_82500_" + userId, entries(new Long[] { 82505L, 82506L }, "i12-f|i12-F|0", "i12-g|i12-G|1"),
					"x_82500_82500_" + userId, entries(new Long[] { 82507L }, "i12-h|i12-H|3")));
			assertEquals(Arrays.asList("82500 82500 i12-a i12-A 1", "82502 82500 i12-c i12-C 2", "82504 null i12-e i12-E 1", "82507 82500 i12-h i12-H 3"),
					stored("select concat_ws(' ', id, ifnull(languagepaircode,'null'), sourcewords, targetwords, count) from unknownwords where id between 82500 and 82507 order by id"));

			// a word resolved in the dictionary wins over the same word still queued, a queued one has no target
			job2.insertUnknownWordsGoogle("82500", "i12-a", 1, userId);
			job2.insertUnknownWordsGoogle("82500", "i12-q", 1, userId);
			HashMap<String, Object> service = job2.getUnknownWordsService("82500", "'i12-a','i12-q','i12-none'");
			assertEquals(Arrays.asList("i12-a", "i12-q"), new ArrayList<String>(new java.util.TreeSet<String>(service.keySet())));
			assertEquals("i12-A", ((HashMap<?, ?>) service.get("i12-a")).get("targetwords"));
			assertEquals("", ((HashMap<?, ?>) service.get("i12-q")).get("targetwords"));
			assertEquals(1, job2.getUnknownWordsService("82500", "'i12-a','i12-q'", "82500").size(), "queued i12-q has no language pair");
			assertTrue(job2.getUnknownWordsService("82500", " ").isEmpty());
		}

		@Test
		void j2_14_unknownWordContexts() throws Exception {
			int ctx = job2.insertUnknownContext("82500", "i12-ctx", userId);
			assertEquals(Arrays.asList("82500 i12-ctx"), stored("select concat_ws(' ', jobid, context) from unknowncontext where id=?", ctx));

			job2.insertUnknownWordsContext("82501", entries(new String[] { "i12-ctx A", "" }, ",82500,82502", "82501"), userId, "1");
			job2.insertUnknownWordsContext(keyed("82502_x_" + userId, entries(new String[] { "i12-ctx B", "i12-ctx C" }, "82500,,82505", "82507")), "1");
			assertEquals(Arrays.asList("82501 i12-ctx A 82500 1", "82501 i12-ctx A 82502 1", "82502 i12-ctx B 82500 1", "82502 i12-ctx B 82505 1", "82502 i12-ctx C 82507 1"),
					stored("select concat_ws(' ', c.jobid, c.context, w.unknownwordsid, w.unknowntype) from unknownwordscontext w "
							+ "inner join unknowncontext c on c.id=w.unknowncontextid where c.jobid between 82501 and 82502 order by w.id"));

			job2.insertUnknownWordsContext("82503", "82500", new ArrayList<String>(Arrays.asList("82500|i12-ctx D", "82502|i12-it's E")), userId);
			job2.insertUnknownWords("82504", "82500", "i12-ctx F", new ArrayList<String>(Arrays.asList("i12-h|i12-H", "i12-x|", "i12-nopipe")), userId);
			assertEquals(Arrays.asList("82503 82500 i12-ctx D 1", "82503 82502 i12-it's E 1", "82504 i12-h i12-ctx F 1"),
					stored("select concat_ws(' ', w.jobid, ifnull(u.sourcewords, w.unknownwordsid), w.context, w.unknowntype) from unknownwordscontext w "
							+ "left join unknownwords u on u.id=w.unknownwordsid and w.jobid=82504 where w.jobid between 82503 and 82504 order by w.id"));
			assertEquals(Arrays.asList("i12-h"), stored("select sourcewords from unknownwords where domaincode=82500"), "entries without a target are skipped");

			Exception e = assertThrows(Exception.class, () -> job2.insertUnknownWords("82504", "82500", "i12-ctx", new ArrayList<String>(), userId));
			assertEquals("source and target word not found.", e.getMessage());
		}

		@Test
		void j2_15_unresolvedWordQueue() throws Exception {
			int gid = job2.insertUnknownWordsGoogle("82500", "i12-q", 3, userId);
			String sgid = String.valueOf(gid);
			assertTrue(job2.checkUnknownWordsGoogleExist("82500", "i12-q"));
			assertEquals(sgid, job2.getUnknownWordsGoogleId("82500", "i12-q"));
			job2.updateUnknownWordsGoogle(sgid, "", "i12-r", "2", userId);
			job2.updateUnknownWordsGoogleCount(sgid + ",82599", "1", userId);
			job2.updateUnknownWordsGoogleCount(keyed("a_b_" + userId, entries(new Long[] { (long) gid }, "2"), "c_d_" + userId, entries(new Long[] { (long) gid }, "1")));
			job2.updateUnknownWordsGoogleCount(entries(new Long[] { (long) gid }, "1"), userId, 5);
			job2.updateUnknownWordsGoogleCount(entries(new Long[] { (long) gid }, "6"), userId, 5);
			assertFalse(job2.checkUnknownWordsGoogleExist("82500", "i12-q"));
			assertEquals("10", job2.getUnknownWordsGoogleWithCount("82500").get("i12-r"), "3 + 2 + 1 + 3 + 1, the retry over 5 is left out");

			// batches with explicit ids: a skipped entry (zero count, no words) leaves the others stored
			job2.insertUnknownWordsGoogle("82500", entries(new Long[] { 82510L, 82511L, 82512L }, "i12-s|2", "i12-skip|0", "i12-t|1"), userId, "82500");
			job2.insertUnknownWordsGoogle(82501, entries(new Long[] { 82513L, 82514L }, "|1", "i12-u|1"), userId);
			job2.insertUnknownWordsGoogle(keyed("x_82500_82500_" + userId, entries(new Long[] { 82515L, 82516L }, "i12-skip|0", "i12-v|4"),
					"x__82501_" + userId, entries(new Long[] { 82517L }, "i12-w|5")));
			assertEquals(Arrays.asList("82510 82500 82500 i12-s 2", "82512 82500 82500 i12-t 1", "82514 null 82501 i12-u 1", "82516 82500 82500 i12-v 4", "82517 null 82501 i12-w 5"),
					stored("select concat_ws(' ', id, ifnull(languagepaircode,'null'), domaincode, words, count) from unknownwordsgoogle where id between 82510 and 82517 order by id"));

			job2.insertUnknownWordsGoogle("82500", new ArrayList<String>(Arrays.asList("i12-x1", "i12-x2")), "7", userId);
			job2.insertUnknownWordsGoogle("82505", "82500", "i12-ctx G", new ArrayList<String>(Arrays.asList("i12-y", "")), userId);
			job2.insertUnknownWordsGoogle("82506", "82500", "i12-ctx H", "i12-z", "2", userId);
			job2.insertUnknownWordsGoogleContext("82507", "82500", new ArrayList<String>(Arrays.asList("82510|i12-ctx I")), userId);
			assertEquals(Arrays.asList("82505 i12-y i12-ctx G 2", "82506 i12-z i12-ctx H 2", "82507 i12-s i12-ctx I 2"),
					stored("select concat_ws(' ', w.jobid, g.words, w.context, w.unknowntype) from unknownwordscontext w "
							+ "inner join unknownwordsgoogle g on g.id=w.unknownwordsid where w.jobid between 82505 and 82507 order by w.jobid"));

			assertEquals(8, job2.countUnknownWordsGoogle("82500"));
			assertEquals(Arrays.asList("i12-s", "i12-t"), column(job2.getUnknownWordsGoogle("82500", "'i12-t','i12-s'"), "words").stream().sorted().collect(java.util.stream.Collectors.toList()));
			assertEquals(Arrays.asList("i12-s"), column(job2.getUnknownWordsGoogle("", "'i12-s','i12-u'", "82500"), "words"));
			assertTrue(job2.getUnknownWordsGoogle("", "'i12-s'", "").isEmpty());
			ArrayList<HashMap<String, Object>> page = job2.getUnknownWordsGoogleLimit("82500", 2, 3);
			assertEquals(3, page.size());
			assertEquals("82500", page.get(0).get("domaincode"));
			assertEquals(8, job2.getUnknownWordsGoogleLimit("82500", null, null).size());
			assertEquals("82510|2", job2.getUnknownWordsGoogleByDomain("82500").get("i12-s"));
			assertEquals("7", job2.getUnknownWordsGoogleWithCount("82500").get("i12-x2"));

			TestRows.insert("insert into job (id, languagepaircode, domaincode, statuscode) values (82508,82500,82500,1),(82509,82500,82599,1)");
			ArrayList<HashMap<String, Object>> info = job2.getJobUnknownInfo("82508");
			assertEquals(1, info.size());
			assertEquals("I12S I12T i12-gkey  true", info.get(0).get("sourcelanguage") + " " + info.get(0).get("targetlanguage") + " "
					+ info.get(0).get("googleapikey") + " " + info.get(0).get("externaltranslationkey1") + " " + info.get(0).get("readallunknowndictionaries"));
			assertEquals("false", job2.getJobUnknownInfo("82509").get(0).get("readallunknowndictionaries"), "no domain row");
			assertTrue(job2.getJobUnknownInfo("82599").isEmpty());
		}

		@Test
		void longListsAreSentInBatchesAndAllStored() throws Exception {
			ArrayList<String> words = new ArrayList<String>(), contexts = new ArrayList<String>();
			for (int i = 0; i < 201; i++) words.add("i12-w" + i);
			for (int i = 0; i < 101; i++) contexts.add((82500 + i) + "|i12-c" + i);
			job2.insertUnknownWordsGoogle("82502", words, "1", userId);
			job2.insertUnknownWordsContext("82510", "82502", contexts, userId);
			job2.insertUnknownWordsGoogleContext("82511", "82502", new ArrayList<String>(words.stream()
					.map(w -> "82500|" + w).collect(java.util.stream.Collectors.toList())), userId);
			assertEquals(201, job2.countUnknownWordsGoogle("82502"));
			assertEquals(Arrays.asList("82510 101 1", "82511 201 2"), stored("select concat_ws(' ', jobid, count(*), max(unknowntype)) from unknownwordscontext "
					+ "where jobid in (82510, 82511) group by jobid order by jobid"));
		}

		@AfterEach
		void cleanup() throws Exception {
			String ctx = "(select id from unknowncontext where jobid between 82500 and 82999)";
			String words = "(select id from unknownwords where domaincode between 82500 and 82999)";
			String queue = "(select id from unknownwordsgoogle where domaincode between 82500 and 82999)";
			String[] sql = {
				"delete from unknownwordscontext where jobid between 82500 and 82999 or unknowncontextid in " + ctx
						+ " or unknownwordsid in " + words + " or unknownwordsid in " + queue,
				"delete from unknowncontext where jobid between 82500 and 82999",
				"delete from unknownwords where domaincode between 82500 and 82999 or id between 82500 and 82999",
				"delete from unknownwordsgoogle where domaincode between 82500 and 82999 or id between 82500 and 82999",
				"delete from job where id between 82500 and 82999", "delete from jobarchive where id between 82500 and 82999",
				"delete from jobsummary where id between 82500 and 82999",
				"delete from accountjobsummary where accountno between 82500 and 82999",
				"delete from jobtype where jobtypecode between 82500 and 82999",
				"delete from datasettype where datasettypecode between 82500 and 82999",
				"delete from jobbatch where batchname like 'i12-%'",
				"delete from accountdomain where domaincode between 82500 and 82999",
				"delete from subdomainversion where domaincode between 82500 and 82999",
				"delete from domain where domaincode between 82500 and 82999",
				"delete from topleveldomain where id between 82500 and 82999",
				"delete from accountuser where username like 'i12-%'",
				"delete from account where accountno between 82500 and 82999",
				"delete from languagepair where languagepaircode between 82500 and 82999",
				"delete from language where languagecode between 82500 and 82999",
				"delete from user_ where userId between 82500 and 82999" };
			for (String s : sql)
				TestRows.update(s);
		}
	}
}
