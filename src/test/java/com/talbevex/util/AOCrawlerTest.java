/*
 * Exercises AOCrawler against the database. Before each test it creates an account, two languages,
 * a language pair, a domain with a version row, two job statuses and one crawl configuration.
 * Cleanup deletes everything in codes 83200-83299 or with names starting "proc-". versionId and
 * configId carry the generated keys from setup into the tests. Jobs and the configuration are
 * inserted through AOCrawler's own map insert, so a failure there breaks every test that builds on
 * them.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AOCrawler jobs CR1 .. CR5, on rows with codes 83200-83299 and names starting with "proc-". */
class AOCrawlerTest {
	/**
	 * Generated key of the subdomainversion row; TestRows.insert returns it as a long.
	 */
	long versionId;
	int configId;

	@BeforeEach
	void rows() throws Exception {
		TestRows.insert("insert into account (accountno, shortname) values (83200,'proc-crawl-acc')");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (83200,'proc-Crawlish','PROCC',0),(83201,'proc-Crawlese','PROCD',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (83200,83200,83201,0)");
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, disabled) values (83200,'proc-crawl-dom',83200,0)");
		versionId = TestRows.insert("insert into subdomainversion (domaincode, versionno) values (83200,3)");
		TestRows.insert("insert into crawljobstatus (StatusCode, StatusName) values (83200,'proc-waiting'),(83201,'proc-running')");
		// Map keys are column names, and the int that execInsert returns is used as the new
		// configuration's ID.
		configId = new AOCrawler().execInsert(row("ConfigName", "proc-config", "AccountNo", "83200", "DomainCode", "83200", "DomainVersionID", String.valueOf(versionId)), "crawlConfig");
	}

	@AfterEach
	void cleanup() throws Exception {
		// Rows that refer to others go first: schedules and jobs name a configuration, which names
		// the account, domain and version removed after it.
		TestRows.update("delete from crawlconfigadvschedule where ScheduleName like 'proc-%'");
		// The account range also catches the job that CR5 writes under account 83201.
		TestRows.update("delete from crawljobs where AccountNo between 83200 and 83299");
		TestRows.update("delete from crawlconfig where ConfigName like 'proc-%'");
		TestRows.update("delete from crawljobstatus where StatusCode between 83200 and 83299");
		TestRows.update("delete from subdomainversion where domaincode between 83200 and 83299");
		TestRows.update("delete from domain where domaincode between 83200 and 83299");
		TestRows.update("delete from languagepair where languagepaircode between 83200 and 83299");
		TestRows.update("delete from language where languagecode between 83200 and 83299");
		TestRows.update("delete from account where accountno between 83200 and 83299");
	}

	/**
	 * Takes the arguments in pairs, key then value; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static HashMap<String, String> row(String... keyValues) {
		HashMap<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
		return row;
	}

	/**
	 * Inserts a job under the test configuration, account and domain, with status 83200
	 * (proc-waiting) and the given sequence number, and returns its ID.
	 */
	private int job(int seqNum) throws Exception {
		return new AOCrawler().execInsert(row("CrawlConfigID", String.valueOf(configId), "AccountNo", "83200", "DomainCode", "83200",
				"JobStatus", "83200", "SeqNum", String.valueOf(seqNum)), "crawljobs");
	}

	/**
	 * Returns the column as the driver hands it back, which the assertions below compare with
	 * boxed ints.
	 */
	private Object seqNum(int jobId) throws Exception {
		return TestRows.value("select SeqNum from crawljobs where ID=?", jobId);
	}

	// CR1
	@Test
	void cr1_crawlConfigurationsCarryAccountDomainAndVersionNames() throws Exception {
		AOCrawler crawler = new AOCrawler();
		HashMap<String, String> config = crawler.getCrawlConfigById(configId);
		assertEquals("proc-config", config.get("ConfigName"));
		assertEquals("proc-crawl-acc", config.get("AccountShortName"));
		assertEquals("proc-crawl-dom", config.get("DomainName"));
		assertEquals("PROCC", config.get("SourceLanguage"));
		assertEquals("proc-Crawlese", config.get("TargetLanguageName"));
		// Zero and a negative ID match no row, and the expected answer is null rather than an
		// empty map.
		assertNull(crawler.getCrawlConfigById(0));
		assertNull(crawler.getCrawlConfigById(-83200));

		// Even with a null column list, the rows are expected to carry the joined VersionNo and
		// AccountShortName fields.
		ArrayList<HashMap<String, String>> list = crawler.getCrawlConfigList(null, "AccountNo=83200", "ID", 0, 10);
		assertEquals(1, list.size());
		assertEquals("3", list.get(0).get("VersionNo"));
		assertEquals("proc-crawl-acc", list.get(0).get("AccountShortName"));
		// A where clause that matches nothing gives an empty list, not null.
		assertEquals(0, crawler.getCrawlConfigList(new String[] { "ID" }, "AccountNo=83299", null, 0, 0).size());
	}

	// CR2
	@Test
	void cr2_crawlJobQueueStatusAndSequence() throws Exception {
		// Three waiting jobs, with sequence numbers 83201, 83202 and 83203 in insertion order.
		int a = job(83201), b = job(83202), c = job(83203);
		AOCrawler crawler = new AOCrawler();
		HashMap<String, String> first = crawler.getCrawlJobById(a);
		assertEquals("proc-waiting", first.get("StatusName"));
		assertEquals("proc-crawl-dom", first.get("DomainName"));
		assertTrue(crawler.checkCrawlJobInAccount(a, "83200"));
		assertFalse(crawler.checkCrawlJobInAccount(a, "83201"));
		// The next sequence number is one above the largest in the whole table, not only in this
		// account.
		assertEquals(((Number) TestRows.value("select max(SeqNum) from crawljobs")).intValue() + 1, crawler.getNextCrawlJobSeqNum());

		// The first argument is a comma-separated ID list; both jobs move to status 83201
		// (proc-running).
		assertTrue(crawler.updateCrawlJobStatus(a + "," + b, 83201));
		// Ordered by j.ID, so a comes before b, and AccountShortName comes back although it is not
		// among the listed columns.
		ArrayList<HashMap<String, String>> running = crawler.getCrawlJobList(new String[] { "j.ID", "StatusName", "AccountNo" }, "JobStatus=83201", "j.ID", 0, 0);
		assertEquals(Arrays.asList(String.valueOf(a), String.valueOf(b)), Arrays.asList(running.get(0).get("ID"), running.get(1).get("ID")));
		assertEquals("proc-crawl-acc", running.get(0).get("AccountShortName"));
		// No job has ID -83200, so the update reports false.
		assertFalse(crawler.updateCrawlJobStatus("-83200", 83201));

		// Moving c from 83203 to 83201 pushes a and b up by one, giving 83202, 83203 and 83201;
		// moving c back to 83203 shifts them down again.
		assertTrue(crawler.updateCrawlJobSeqNum(String.valueOf(c), "83201"));
		assertEquals(Arrays.asList(83202, 83203, 83201), Arrays.asList(seqNum(a), seqNum(b), seqNum(c)));
		assertTrue(crawler.updateCrawlJobSeqNum(String.valueOf(c), "83203"));
		assertEquals(Arrays.asList(83201, 83202, 83203), Arrays.asList(seqNum(a), seqNum(b), seqNum(c)));
		// A zero or null target position is refused with false.
		assertFalse(crawler.updateCrawlJobSeqNum(String.valueOf(c), "0"));
		assertFalse(crawler.updateCrawlJobSeqNum(String.valueOf(c), null));
	}

	// CR3
	@Test
	void cr3_advancedSchedules() throws Exception {
		AOCrawler crawler = new AOCrawler();
		int first = crawler.execInsert(row("CrawlConfigID", String.valueOf(configId), "ScheduleName", "proc-daily"), "crawlconfigadvschedule");
		crawler.execInsert(row("CrawlConfigID", String.valueOf(configId), "ScheduleName", "proc-weekly"), "crawlconfigadvschedule");
		assertEquals("proc-daily", crawler.getCrawlConfigAdvScheduleById(first).get("ScheduleName"));
		assertNull(crawler.getCrawlConfigAdvScheduleById(0));
		// Sorted by name descending, with 0 and 1 as the last two arguments, only proc-weekly
		// comes back.
		ArrayList<HashMap<String, String>> list = crawler.getCrawlConfigAdvScheduleList(new String[] { "ScheduleName" }, "CrawlConfigID=" + configId, "ScheduleName DESC", 0, 1);
		assertEquals(1, list.size());
		assertEquals("proc-weekly", list.get(0).get("ScheduleName"));
	}

	// CR4
	@Test
	void cr4_namesFromTheMainDatabase() throws Exception {
		AOCrawler crawler = new AOCrawler();
		// 83299 has no account, yet the lookup still answers for 83200; the keys are strings
		// although the input holds Integers.
		assertEquals("proc-crawl-acc", crawler.getAccountShortNameByAccountNoList(new ArrayList<Integer>(Arrays.asList(83200, 83299))).get("83200"));
		String[] domain = crawler.getDomainNameByDomainCodeList(new ArrayList<String>(Arrays.asList("83200"))).get("83200");
		// Each domain maps to five strings: domain name, source abbreviation and name, target
		// abbreviation and name.
		assertEquals(Arrays.asList("proc-crawl-dom", "PROCC", "proc-Crawlish", "PROCD", "proc-Crawlese"), Arrays.asList(domain));
		HashMap<String, String> versions = crawler.getDomainVersionInfoByVersionIdList(new ArrayList<Integer>(Arrays.asList((int) versionId)));
		assertEquals("3", versions.get(String.valueOf(versionId)));
		// An empty code list gives null, not an empty map.
		assertNull(crawler.getAccountShortNameByAccountNoList(new ArrayList<Integer>()));
	}

	// CR5
	@Test
	void cr5_sqlBuiltFromMaps() throws Exception {
		AOCrawler crawler = new AOCrawler();
		int id = job(83250);
		// With ID in the map, the update changes just that job, so one row is reported.
		assertEquals(1, crawler.execUpdate(row("ID", String.valueOf(id), "JobStatus", "83201"), "crawljobs"));
		assertEquals(1, crawler.execUpdate(row("ID", String.valueOf(id), "SeqNum", "83251", "DomainCode", "83201"), "crawljobs"));
		ArrayList<HashMap<String, Object>> rows = crawler.execQuery("SELECT JobStatus, SeqNum, DomainCode FROM crawljobs WHERE ID=" + id);
		// execQuery keeps column types, so the values compare as Integers.
		assertEquals(Arrays.asList(83201, 83251, 83201), Arrays.asList(rows.get(0).get("JobStatus"), rows.get(0).get("SeqNum"), rows.get(0).get("DomainCode")));

		// The SQL-string form adds a second job under account 83201, so the update by account list
		// below changes two rows.
		int other = crawler.execInsert("INSERT INTO crawljobs (AccountNo, SeqNum) VALUES (83201, 83252)");
		assertEquals(2, crawler.execUpdate("UPDATE crawljobs SET JobStatus=83200 WHERE AccountNo IN (83200,83201)"));
		// execQueryArrayListString gives values as text, and a NULL column stays null rather than
		// the text "null".
		ArrayList<HashMap<String, String>> text = crawler.execQueryArrayListString("SELECT ID, JobStatus, CrawlConfigID FROM crawljobs WHERE ID=" + other);
		assertEquals("83200", text.get(0).get("JobStatus"));
		assertNull(text.get(0).get("CrawlConfigID"));
		// a null value is written as NULL, in an update and in an insert
		assertEquals(1, crawler.execUpdate(row("ID", String.valueOf(id), "DomainCode", null), "crawljobs"));
		assertNull(TestRows.value("select DomainCode from crawljobs where ID=?", id));
		int blank = crawler.execInsert(row("AccountNo", "83201", "SeqNum", null, "JobStatus", "83200"), "crawljobs");
		assertNull(TestRows.value("select SeqNum from crawljobs where ID=?", blank));
		// The open ResultSet starts before the first row, so next() is needed before reading.
		ResultSet result = crawler.execQueryResultSet("SELECT SeqNum FROM crawljobs WHERE ID=" + id);
		assertTrue(result.next());
		assertEquals(83251, result.getInt(1));
		// An unknown column makes the statement fail, and the failure reaches the caller as an
		// exception.
		assertThrows(Exception.class, () -> crawler.execUpdate(row("ID", String.valueOf(id), "NoSuchColumn", "1"), "crawljobs"));
	}
}
