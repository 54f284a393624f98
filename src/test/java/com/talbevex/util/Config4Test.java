/*
 * Integration tests for Config4 that run it against a live database through TestRows, seeding rows
 * in the reserved 80000-80099 code range and 'pkg-' names. Each test builds its data either
 * directly with SQL or through the pack helper, which goes through Config4 itself. It then checks
 * Config4's query and update results against counts and values traced from that data. The
 * @BeforeEach method seeds one account pair and a set of languages and language pairs. The
 * @AfterEach method deletes everything in the reserved ranges and restores the shared 'projectno'
 * counter, so tests do not depend on each other's leftovers.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Config4 jobs C4-1 .. C4-12, on rows with codes 80000-80099 and names starting with "pkg-". */
class Config4Test {
	/**
	 * A new Config4 is built before every test, so no state carries between tests through this
	 * field.
	 */
	Config4 config;
	/**
	 * Holds the 'projectno' counter as it was before the test, because c4_7 advances that shared
	 * row and cleanup writes this value back.
	 */
	Object savedCounter;

	/**
	 * Builds a midnight timestamp relative to today in the yyyy-MM-dd HH:mm:ss form, using
	 * LocalDate's ISO text; for example, day(-1) gives yesterday at 00:00:00 and day(20) gives
	 * twenty days ahead.
	 */
	static String day(int offset) {
		return LocalDate.now().plusDays(offset) + " 00:00:00";
	}

	/**
	 * Pairs up alternating keys and values. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later value.
	 */
	static HashMap<String, String> map(String... keyValues) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Steps by two, so keyValues[i] is always a key and keyValues[i + 1] is its value.
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		return m;
	}

	/**
	 * Returns the first row whose column equals the value, or null. Comparing String.valueOf forms
	 * lets an Integer 80000 match a Long 80000 or the text "80000" from the database.
	 */
	static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	/** Four threads make ten calls each at the same time; gives the distinct values returned. */
	static HashSet<Integer> concurrently(Callable<Integer> call) throws Exception {
		// The four threads share these lists, and ArrayList is not thread-safe, so each add is
		// done inside a block synchronized on the list itself.
		ArrayList<Integer> values = new ArrayList<Integer>();
		ArrayList<Exception> errors = new ArrayList<Exception>();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 10; i++) {
					try {
						Integer value = call.call();
						synchronized (values) { values.add(value); }
					} catch (Exception e) {
						synchronized (errors) { errors.add(e); }
					}
				}
			});
			threads[t].start();
		}
		// Joining every thread waits for all 40 calls and also makes the lists' contents visible
		// to this thread before they are read.
		for (Thread thread : threads) thread.join();
		// Only the first failure is rethrown, and only after all threads have finished, so no
		// thread is left running into the next test.
		if (!errors.isEmpty()) throw errors.get(0);
		// Duplicates collapse in the set, so a size of 40 proves that every call returned a
		// different value.
		return new HashSet<Integer>(values);
	}

	/** A package of account 80000 through insertUsePackage; returns its id. */
	int pack(String... keyValues) throws Exception {
		// Defaults give a package of account 80000 with status 2, created by 80000; pack("status",
		// "1") replaces only the status.
		HashMap<String, String> m = map("accountno", "80000", "status", "2", "createdby", "80000");
		// putAll runs after the defaults, so caller pairs override them, including accountno for
		// packages of account 80001.
		m.putAll(map(keyValues));
		config.insertUsePackage(m);
		// Takes the newest id of that account as the inserted package. This holds only while ids
		// increase and nothing else inserts for the account at the same time.
		return ((Number) TestRows.value("select max(id) from usepackage where accountno=?", m.get("accountno"))).intValue();
	}

	/**
	 * Seeds two accounts and three languages, the last one disabled. Pair 80000 runs 80000 to
	 * 80001 and is enabled, while pair 80001 runs the other way and is disabled, which gives the
	 * lookups in c4_8 and c4_9 both sides.
	 */
	@BeforeEach
	void rows() throws Exception {
		config = new Config4();
		// Read before any test code runs, so the value restored in cleanup is the one from before
		// the test.
		savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		TestRows.insert("insert into account (accountno, shortname) values (80000,'pkg-c4 account'),(80001,'pkg-c4 other')");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (80000,'pkg-Source','PKGS',0),(80001,'pkg-Target','PKGT',0),(80002,'pkg-Gone','PKGG',1)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (80000,80000,80001,0),(80001,80001,80000,1)");
	}

	/**
	 * Rows are deleted before the rows they refer to: machineservice before machine and service,
	 * subdomainversion and accountdomain before domain, and usepackage before account. No row is
	 * left pointing at a deleted one.
	 */
	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from usepackage where accountno between 80000 and 80099");
		TestRows.update("delete from usepackagetype where usepackagetypename like 'pkg-%'");
		// Filtered by translateserverid, because the accountdomainid values 1 and 2 used in c4_12
		// lie outside the reserved range.
		TestRows.update("delete from accountdomaindedicated where translateserverid between 80000 and 80099");
		TestRows.update("delete from accountdomain where accountno between 80000 and 80099");
		TestRows.update("delete from subdomainversion where domaincode between 80000 and 80099");
		TestRows.update("delete from domain where domaincode between 80000 and 80099");
		TestRows.update("delete from topleveldomain where id between 80000 and 80099");
		TestRows.update("delete from languagepair where languagepaircode between 80000 and 80099");
		TestRows.update("delete from language where languagecode between 80000 and 80099");
		TestRows.update("delete from translatecheck where domaincode between 80000 and 80099");
		// Link rows are found through the 'pkg-' machines, since machineservice holds only ids.
		TestRows.update("delete from machineservice where machineid in (select id from machine where ipaddress like 'pkg-%')");
		TestRows.update("delete from machine where ipaddress like 'pkg-%'");
		TestRows.update("delete from service where name like 'pkg-%'");
		TestRows.update("delete from counterconfig where `key` like 'pkg-%'");
		// Writes back the saved value even when the test failed partway, so other runs see the
		// counter unchanged.
		TestRows.update("update counterconfig set nextvalue=? where `key`='projectno'", savedCounter);
		TestRows.update("delete from account where accountno between 80000 and 80099");
	}

	/**
	 * Gold has 50000 words, which falls inside the 10000 to 60000 bounds, so it alone matches.
	 * Silver's 1000 words is the row that comes back first when "5000" is given in the seventh
	 * filter.
	 */
	@Test
	void c4_1_packageTypes() throws Exception {
		config.insertUsePackageType(map("usepackagetypename", "pkg-gold", "usepackagetypedesc", "pkg gold", "defaultcustomengines", "3", "defaultwords", "50000", "defaultenginemonths", "12", "defaultwordmonths", "6"));
		config.insertUsePackageType(map("usepackagetypename", "pkg-silver", "defaultwords", "1000"));
		ArrayList<HashMap<String, Object>> gold = config.getUsePackageType("", "pkg-gold", "", "", "", "10000", "60000", "", "", "", "");
		assertEquals(1, gold.size());
		assertEquals(3, gold.get(0).get("defaultcustomengines"));
		assertEquals(2, config.getUsePackageType("", "pkg-%", "", "", "", "", "", "", "", "", "").size());
		assertEquals("pkg-silver", config.getUsePackageType("", "pkg-%", "", "", "", "", "5000", "", "", "", "").get(0).get("usepackagetypename"));

		String code = String.valueOf(gold.get(0).get("usepackagetypecode"));
		// The update supplies only the name and the word count. The test then expects
		// defaultcustomengines to read back null, so callers must pass every column they mean to
		// keep.
		config.updateUsePackageType(map("usepackagetypecode", code, "usepackagetypename", "pkg-platinum", "defaultwords", "90000"));
		HashMap<String, Object> updated = config.getUsePackageType(code, "", "", "", "", "", "", "", "", "", "").get(0);
		assertEquals("pkg-platinum", updated.get("usepackagetypename"));
		assertEquals(90000, updated.get("defaultwords"));
		assertNull(updated.get("defaultcustomengines"), "update writes every column");
		config.deleteUsePackageType(code);
		assertTrue(config.getUsePackageType(code, "", "", "", "", "", "", "", "", "", "").isEmpty());
	}

	@Test
	void c4_2_listAndCountAnAccountsPackages() throws Exception {
		// createdbyname is resolved from accountuser, so a creator with id 80000 is added here.
		// The finally block removes it because cleanup does not cover accountuser.
		TestRows.insert("insert into accountuser (id, username) values (80000,'pkg-c4 creator')");
		try {
			// Package A has the earliest word start date, five days ago, so it is expected first
			// in the account's list. Its invoice value and currency come back joined as "EUR
			// 1200".
			int first = pack("purchaserefid", "pkg-ref-A", "invoiceno", "INV1", "invoicevalue", "1200", "currency", "EUR", "billable", "1", "wordstartdate", day(-5), "wordsstartbalance", "1000");
			pack("purchaserefid", "pkg-ref-B", "status", "1", "wordstartdate", day(-1), "wordsstartbalance", "500");
			// This package belongs to account 80001, so queries filtered to 80000 see two rows,
			// not three.
			pack("accountno", "80001", "purchaserefid", "pkg-ref-C");

			ArrayList<HashMap<String, Object>> all = config.getUsePackage("", "80000", "", "", "", "", "", "", "", "", "", "", "", "", "");
			assertEquals(2, all.size());
			HashMap<String, Object> a = all.get(0);
			assertEquals(first, a.get("id"), "ordered by word start date");
			assertEquals("EUR 1200", a.get("currencyvalue"));
			assertEquals("pkg-c4 account", a.get("accountname"));
			assertEquals("pkg-c4 creator", a.get("createdbyname"));
			assertEquals(2, config.getUsePackageTotal("", "80000", "", "", "pkg-ref", "", "", "", "", "", "", "", "", "", ""));
			assertEquals(1, config.getUsePackageTotal("", "80000", "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "2"));
			// With no account filter, only package B has a starting balance of 500, so the count
			// is 1.
			assertEquals(1, config.getUsePackageTotal("", "", "", "", "", "", "", "", "", "", "500", "false", "", "", ""));
			assertEquals(1, config.getUsePackage("", "80000", "", "", "", "", "", "", "", "", "", "", "INV1", "1200", "EUR").size());
			// Ordered by id descending, the earlier package A comes second, and the trailing
			// arguments 1, 1 are expected to return just that row.
			ArrayList<HashMap<String, Object>> page = config.getUsePackage("", "80000", "", "", "", "", "", "", "", "", "", "", "", "", "", "u.id desc", "1", "1");
			assertEquals(first, page.get(0).get("id"), "second row of the page");
			// Package A's id combined with account 80001 matches nothing, since the filters must
			// all hold together.
			assertEquals(0, config.getUsePackageTotal(String.valueOf(first), "80001", "", "", "", "", "", "", "", "", "", "", "", "", ""));
		} finally {
			TestRows.update("delete from accountuser where id=80000");
		}
	}

	@Test
	void c4_3_createAndEditAPackage() throws Exception {
		// Status and createdby are not passed, so they come from pack's defaults, 2 and 80000, as
		// the assertions below expect.
		int id = pack("title", "pkg-pack", "purchasedate", day(-1), "enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "5", "enginesused", "1",
				"custom1label", "pkg-units", "custom1startbalance", "700", "custom1alertdays", "7", "singleenginestartbalance", "2", "comment", "pkg first");
		HashMap<String, Object> row = config.getUsePackage(String.valueOf(id), "", "", "", "", "", "", "", "", "", "", "", "", "", "").get(0);
		assertEquals("pkg-pack", row.get("title"));
		assertEquals(5, row.get("enginesstartbalance"));
		assertEquals(1, row.get("enginesused"));
		assertEquals(700, row.get("custom1startbalance"));
		assertEquals(2, row.get("status"));
		assertEquals(80000, row.get("createdby"));

		// enginesused and custom1label are left out of this update. The test expects the counter
		// to keep its 1 while the label reads back null.
		config.updateUsePackage(map("usepackageid", String.valueOf(id), "accountno", "80000", "title", "pkg-renamed", "enginesstartbalance", "8", "status", "3", "billable", "1", "custom1used", "40", "updatedby", "80001"));
		row = config.getUsePackage(String.valueOf(id), "", "", "", "", "", "", "", "", "", "", "", "", "", "").get(0);
		assertEquals("pkg-renamed", row.get("title"));
		assertEquals(8, row.get("enginesstartbalance"));
		assertEquals(1, row.get("enginesused"), "a usage counter not supplied stays");
		assertEquals(40, row.get("custom1used"));
		assertEquals(3, row.get("status"));
		assertEquals(1, row.get("billable"));
		assertNull(row.get("custom1label"));
		assertEquals(80001, row.get("updatedby"));
	}

	@Test
	void c4_4_balanceSummaries() throws Exception {
		// Worked numbers: 1000 - 300 = 700 words left, in a current window.
		int words = pack("wordstartdate", day(-10), "wordenddate", day(20), "wordsstartbalance", "1000", "wordsused", "300");
		// The window ended 30 days ago, so this package is expired.
		pack("wordstartdate", day(-60), "wordenddate", day(-30), "wordsstartbalance", "1000");
		// 500 - 500 = 0, so this package is used up.
		pack("wordstartdate", day(-10), "wordenddate", day(20), "wordsstartbalance", "500", "wordsused", "500");
		// Status 1 makes this package inactive, even though its window is current.
		pack("status", "1", "wordstartdate", day(-10), "wordenddate", day(20), "wordsstartbalance", "900");
		// A balance of -1 is treated as unlimited engines, and the single-engine side leaves 3 - 1
		// = 2.
		int engines = pack("enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "-1", "enginesused", "4",
				"singleenginestartdate", day(-10), "singleengineenddate", day(20), "singleenginestartbalance", "3", "singleengineused", "1");

		ArrayList<HashMap<String, Object>> active = config.getActiveUsePackageSummary("80000");
		assertEquals(2, active.size(), "expired, used up and inactive packages are left out");
		assertNotNull(find(active, "id", words));
		assertNotNull(find(active, "id", engines));
		assertEquals("pkg-c4 account", active.get(0).get("accountname"));

		// The four packages with status 2 are counted; the status-1 one is not. Words sum to 700 +
		// 0 (expired) + 0 (used up) + 0 (engines-only) = 700. Engines sum to -1, from the
		// unlimited package alone.
		ArrayList<HashMap<String, Object>> current = config.getCurrentUsePackageSummary("80000");
		assertEquals(4, current.size(), "every active-status package, with what is available now");
		long wordsAvailable = 0, enginesAvailable = 0;
		for (HashMap<String, Object> r : current) {
			wordsAvailable += ((Number) r.get("wordsavailable")).longValue();
			enginesAvailable += ((Number) r.get("enginesavailable")).longValue();
		}
		assertEquals(700, wordsAvailable, "expired package counts 0");
		assertEquals(-1, enginesAvailable, "unlimited engines");
		ArrayList<HashMap<String, Object>> v4 = config.getCurrentUsePackageSummary("80000", "false");
		// With the "false" argument, the single-engine balance of 3 - 1 = 2 is expected to show in
		// enginesavailable for that package.
		assertEquals(2L, ((Number) find(v4, "singleengineused", 1).get("enginesavailable")).longValue(), "version 4 counts single engines");
	}

	// C4-5: sufficient, insufficient and expired sides of the engine credit
	@Test
	void c4_5_checkAndConsumeEngineCredit() throws Exception {
		// Expired yesterday, so it is left out of what is available even though it holds 9
		// engines.
		pack("enginestartdate", day(-60), "engineenddate", day(-1), "enginesstartbalance", "9");
		int used = pack("enginestartdate", day(-20), "engineenddate", day(20), "enginesstartbalance", "2", "enginesused", "2");
		int open = pack("enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "3", "enginesused", "1");

		assertEquals(2, config.getCustomEngineAvailable("80000").size(), "the expired package is not available");
		// The current balance is 0 from the used-up package plus 3 - 1 = 2 from the open package,
		// giving 2.
		assertEquals(2, config.getCustomEngineCurrentBalance("80000"));
		assertTrue(config.checkCreditAvailableByAccountNo("80000"));
		// Each call is expected to charge one engine to the open package. After two calls its
		// enginesused goes 1 to 2 to 3, and the balance reaches 0.
		assertTrue(config.updateCustomEngineUnit("80000", "80000"));
		assertEquals(2, TestRows.value("select enginesused from usepackage where id=?", open), "the first package with credit is charged");
		assertEquals(2, TestRows.value("select enginesused from usepackage where id=?", used));
		assertEquals(80000, TestRows.value("select updatedby from usepackage where id=?", open));
		assertTrue(config.updateCustomEngineUnit("80000", "80000"));
		assertEquals(0, config.getCustomEngineCurrentBalance("80000"));

		assertFalse(config.checkCreditAvailableByAccountNo("80000"), "insufficient: every package used up");
		// With no credit left, the charge reports false and writes nothing, so the open package
		// stays at 3.
		assertFalse(config.updateCustomEngineUnit("80000", "80000"));
		assertEquals(3, TestRows.value("select enginesused from usepackage where id=?", open));
		assertFalse(config.checkCreditAvailableByAccountNo("80001"), "no package");

		pack("accountno", "80001", "enginestartdate", day(-20), "engineenddate", day(-1), "enginesstartbalance", "-1");
		assertFalse(config.checkCreditAvailableByAccountNo("80001"), "expired unlimited package");
		// An unlimited package counts as credit however much is used: 7 goes to 8 through the
		// account call here.
		int unlimited = pack("accountno", "80001", "enginestartdate", day(-1), "engineenddate", day(20), "enginesstartbalance", "-1", "enginesused", "7");
		assertTrue(config.checkCreditAvailableByAccountNo("80001"));
		assertTrue(config.updateCustomEngineUnit("80001", "80001"));
		assertEquals(8, TestRows.value("select enginesused from usepackage where id=?", unlimited));
		// Charges by package id rather than by account, taking the count from 8 to 9.
		config.updateCustomEngineUnitCount(String.valueOf(unlimited), "80000");
		assertEquals(9, TestRows.value("select enginesused from usepackage where id=?", unlimited));

		pack("accountno", "80001", "singleenginestartdate", day(-1), "singleengineenddate", day(20), "singleenginestartbalance", "1",
				"custom1startdate", day(-1), "custom1enddate", day(20), "custom1startbalance", "50", "custom1label", "pkg-units");
		ArrayList<HashMap<String, Object>> v4 = config.getCustomEngineAvailable("80001", "4");
		assertEquals(2, v4.size(), "version 4 also offers single-engine and custom packages");
		assertNotNull(find(v4, "custom1label", "pkg-units"));
	}

	@Test
	void c4_6_grantTrialPackages() throws Exception {
		// A two-engine trial lasting three months is expected to end within the last day before
		// three months from now, which the count query below checks.
		config.insertUsePackageCustomEngineTrial("80001", "2", "3", "80000");
		HashMap<String, Object> engine = config.getUsePackage("", "80001", "", "", "", "", "", "", "", "", "", "", "", "", "").get(0);
		assertEquals(2, engine.get("singleenginestartbalance"));
		assertEquals(0, engine.get("singleengineused"));
		assertEquals(1L, TestRows.value("select count(*) from usepackage where accountno=80001 and singleengineenddate between now() + interval 3 month - interval 1 day and now() + interval 3 month"));

		// Three months of 5000 words are expected to make three packages, with exactly one whose
		// window covers the present moment.
		config.insertUsePackageWordTrial("80000", "5000", "3", "80000");
		ArrayList<HashMap<String, Object>> months = config.getUsePackage("", "80000", "", "", "", "", "", "", "", "", "5000", "", "", "", "");
		assertEquals(3, months.size(), "one word package per month");
		assertEquals(1L, TestRows.value("select count(*) from usepackage where accountno=80000 and wordstartdate <= now() and wordenddate > now()"));
		// An empty duration is expected to default to twelve monthly packages.
		config.insertUsePackageWordTrial("80001", "100", "", "80000");
		assertEquals(12L, TestRows.value("select count(*) from usepackage where accountno=80001 and wordsstartbalance=100"), "no duration gives a year");
	}

	@Test
	void c4_7_idCounters() throws Exception {
		// The counter starts at 41, so the next value handed out is 41 and the stored value
		// becomes 42.
		TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('pkg-counter', 41)");
		assertEquals(41, config.getCounterNextValueAndUpdate("pkg-counter"));
		assertEquals(42, TestRows.value("select nextvalue from counterconfig where `key`='pkg-counter'"));
		assertEquals(-1, config.getCounterNextValueAndUpdate("pkg-missing"));

		// This call only advances the counter, 42 to 43; it returns nothing.
		config.updateCounterConfigValue("pkg-counter");
		assertEquals(43, TestRows.value("select nextvalue from counterconfig where `key`='pkg-counter'"));
		int projectNo = ((Number) savedCounter).intValue();
		assertEquals(projectNo, config.getAndUpdateCounterConfigValue("projectno"));
		assertEquals(projectNo + 1, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"));

		// Forty concurrent calls, each on its own Config4, must return 40 distinct values, which
		// moves the counter from 43 to 83.
		assertEquals(40, concurrently(() -> new Config4().getAndUpdateCounterConfigValue("pkg-counter")).size(), "no value is given twice");
		concurrently(() -> { new Config4().updateCounterConfigValue("pkg-counter"); return 0; });
		// Forty more increments take it from 83 to 83 + 40 = 123. Any lost update would leave the
		// counter lower.
		assertEquals(123, TestRows.value("select nextvalue from counterconfig where `key`='pkg-counter'"), "no increment is lost");
	}

	@Test
	void c4_8_languageLookups() throws Exception {
		ArrayList<HashMap<String, Object>> abbreviations = config.getLanguageAbbreviationList();
		assertNotNull(find(abbreviations, "languageabbreviation", "PKGS"));
		assertNull(find(abbreviations, "languageabbreviation", "PKGG"), "disabled languages are left out");

		HashMap<String, Object> pair = config.getLanguagePairByCode("80000", "").get(0);
		assertEquals("pkg-Source", pair.get("sourcelanguagename"));
		assertEquals("PKGT", pair.get("targetabbreviation"));
		// Pair 80001 is disabled, so the "false" filter drops it and the "true" filter finds it.
		assertTrue(config.getLanguagePairByCode("80001", "false").isEmpty());
		assertEquals(1, config.getLanguagePairByCode("80001", "true").size());

		// Source 80000 to target 80001 matches pair 80000. Code 80001 exists on its own. Code
		// 80000 with the reverse languages matches nothing, and no pair runs 80000 to 80002.
		assertTrue(config.checkLanguagePairExist("", "80000", "80001"));
		assertTrue(config.checkLanguagePairExist("80001", "", ""));
		assertFalse(config.checkLanguagePairExist("80000", "80001", ""));
		assertFalse(config.checkLanguagePairExist("", "80000", "80002"));
	}

	/** Domain of top-level domain 80000 with one version in the given status. */
	private void domain(int code, int enginetype, int tempflag, int versionStatus) throws Exception {
		// Every domain belongs to top-level domain 80000, uses pair 80000, and carries versionno
		// 2.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, topleveldomainid, locationsite, versionno, disabled, tempflag) values (?,?,80000,?,80000,'pkg-site',2,0,?)", code, "pkg-dom" + code, enginetype, tempflag);
		// Adds versions 1 and 2 with the same status, which is what makes versionreleased read
		// "1,2" in c4_9.
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (?,1,?),(?,2,?)", code, versionStatus, code, versionStatus);
	}

	/**
	 * Null dates stand for access with no start or end bound, as the cases in c4_9 show.
	 */
	private void accountDomain(int domainCode, String startdate, String enddate) throws Exception {
		TestRows.insert("insert into accountdomain (accountno, languagepaircode, domaincode, startdate, enddate, disabled) values (80000,80000,?,?,?,0)", domainCode, startdate, enddate);
	}

	@Test
	void c4_9_anAccountsDomains() throws Exception {
		TestRows.insert("insert into topleveldomain (id, accountno, tempflag) values (80000,80000,0)");
		// Cases: 80000 is plain and released. 80001 is engine type 1 with a current dated window.
		// 80002 has version status 6. 80003 is temporary. 80004's access ended ten days ago.
		domain(80000, 0, 0, 7);
		domain(80001, 1, 0, 7);
		domain(80002, 0, 0, 6);
		domain(80003, 0, 1, 7);
		domain(80004, 0, 0, 7);
		accountDomain(80000, null, null);
		accountDomain(80001, day(-1), day(10));
		accountDomain(80002, null, null);
		accountDomain(80003, null, null);
		accountDomain(80004, day(-20), day(-10));

		ArrayList<HashMap<String, Object>> owned = config.getDomainByAccount("80000", "false");
		// Only 80003 is dropped, so the expired and status-6 domains still count here. The pair
		// name joins the code with both abbreviations.
		assertEquals(4, owned.size(), "temporary domains are left out");
		assertEquals("80000-PKGS-PKGT", find(owned, "domaincode", 80000).get("languagepairname"));

		ArrayList<HashMap<String, Object>> translate = config.getDomainTranslate("80000", "", "80000", "false");
		// Only 80000 and 80001 pass: 80002 has status 6, 80003 is temporary, and 80004's access
		// has ended.
		assertEquals(2, translate.size(), "released, current and not temporary");
		HashMap<String, Object> first = find(translate, "domaincode", 80000);
		assertEquals("1,2", first.get("versionreleased"));
		// versionactive is expected to equal the domain's versionno of 2.
		assertEquals(2, first.get("versionactive"));
		assertEquals("pkg-site", first.get("locationsite"));
		assertEquals(1, config.getDomainTranslate("80000", "80001", "", "").size());
		assertTrue(config.getDomainTranslate("80000", "80001", "", "true").isEmpty());

		assertEquals(2, config.getCustomEngineTranslate("80000").size());
		ArrayList<HashMap<String, Object>> foundation = config.getDomainFoundation("80000");
		// Of the type-0 domains, only 80000 is expected back; an empty account gives nothing.
		assertEquals(1, foundation.size(), "foundation domains are engine type 0");
		assertEquals("pkg-dom80000", foundation.get(0).get("domainname"));
		assertTrue(config.getDomainFoundation("").isEmpty());
		ArrayList<HashMap<String, Object>> measured = config.getCustomEngineMeasurement("80000");
		assertEquals(4, measured.size(), "status 6 counts too, and temporary domains are kept");
		assertNull(find(measured, "domaincode", 80004), "the account's access ended");
	}

	@Test
	void c4_10_translateChecks() throws Exception {
		// The returned id is kept so the check can be disabled by id and read back afterward.
		long check = TestRows.insert("insert into translatecheck (domaincode, disabled) values (80000,0)");
		TestRows.insert("insert into translatecheck (domaincode, disabled) values (80000,1),(80001,0)");
		// An empty filter returns both of domain 80000's checks, enabled and disabled; domain
		// 80001's check is never included.
		assertEquals(2, config.getTranslateCheck("80000", "").size());
		assertEquals(check, ((Number) config.getTranslateCheck("80000", "false").get(0).get("id")).longValue());

		config.setDisabledTranslateCheck(String.valueOf(check), "true", "80000");
		// Once disabled, no check of domain 80000 is enabled, so "0" gives none and "1" gives
		// both. The update also records who changed it and when.
		assertTrue(config.getTranslateCheck("80000", "0").isEmpty());
		assertEquals(2, config.getTranslateCheck("80000", "1").size());
		assertEquals(80000, TestRows.value("select updatedby from translatecheck where id=?", check));
		assertNotNull(TestRows.value("select updateddate from translatecheck where id=?", check));
	}

	@Test
	void c4_11_machineAndServiceInventory() throws Exception {
		// Host 1 is enabled and runs both services, while the disabled host 2 runs only the
		// translate service.
		long m1 = TestRows.insert("insert into machine (ipaddress, user, pass, instanceid, disabled) values ('pkg-host-1','pkg-admin','pw1','i-1',0)");
		long m2 = TestRows.insert("insert into machine (ipaddress, user, pass, instanceid, disabled) values ('pkg-host-2','pkg-admin','pw2','i-2',1)");
		long s1 = TestRows.insert("insert into service (name, path, user, pass, lbname, clientmeta, realtimeservice, restartseq) values ('pkg-translate','/opt/t','svc','spw','lb1','{}',1,2)");
		long s2 = TestRows.insert("insert into service (name, path, realtimeservice, restartseq) values ('pkg-batch','/opt/b',0,1)");
		TestRows.insert("insert into machineservice (machineid, serviceid) values (?,?),(?,?),(?,?)", m1, s1, m1, s2, m2, s1);

		ArrayList<HashMap<String, Object>> host = config.getMachineServiceInfo("pkg-host-1", "");
		assertEquals(2, host.size(), "one row per service of the machine");
		assertEquals("pkg-admin", host.get(0).get("machineuser"));
		HashMap<String, Object> translate = config.getMachineServiceInfo("pkg-host-1", "pkg-translate").get(0);
		assertEquals("/opt/t", translate.get("servicepath"));
		assertEquals("lb1", translate.get("lbname"));
		// By service name alone, both hosts' rows come back, including the disabled host.
		assertEquals(2, config.getMachineServiceInfo("", "pkg-translate").size());

		ArrayList<HashMap<String, Object>> all = config.getMachineServiceInfoAll(false);
		assertNotNull(find(all, "servicename", "pkg-batch"));
		assertNull(find(all, "machinepass", "pw2"), "disabled machines are left out");
		// Passing true keeps only services flagged realtime, so the batch service with flag 0 is
		// dropped.
		ArrayList<HashMap<String, Object>> realtime = config.getMachineServiceInfoAll(true);
		assertNull(find(realtime, "servicename", "pkg-batch"));
		assertEquals("{}", find(realtime, "servicename", "pkg-translate").get("clientmeta"));
	}

	@Test
	void c4_12_dropDedicatedServerLinks() throws Exception {
		// Two links point at server 80000 and one at 80001; only the first two should go.
		TestRows.insert("insert into accountdomaindedicated (accountdomainid, translateserverid) values (1,80000),(2,80000),(1,80001)");
		config.deleteAccountDomainsDedicatedByTranslateServerId("80000");
		assertEquals(0L, TestRows.value("select count(*) from accountdomaindedicated where translateserverid=80000"));
		assertEquals(1L, TestRows.value("select count(*) from accountdomaindedicated where translateserverid=80001"));
	}
}
