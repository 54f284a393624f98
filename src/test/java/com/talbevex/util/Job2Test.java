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

		private List<Object> column(ArrayList<HashMap<String, Object>> rows, String key) {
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
