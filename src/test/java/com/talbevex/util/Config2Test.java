/*
 * Exercises Config2 against a live database, with each test seeding rows in reserved code ranges,
 * calling Config2 reads and writes, and checking the results directly or through TestRows queries.
 * The outer class covers domain lookups for accounts, language pairs, languages and code counters
 * on 75000-75999 and "cfg2a" names. The nested class covers domains, translate servers, account
 * domains, dedicated servers and accounts on 76000-76999 and "cfg2b" names. Setup saves the
 * counterconfig values a test may advance before inserting anything. Cleanup deletes child rows
 * before the rows they point at, then writes the saved counter values back.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Nested;

/** Config2 jobs C2-1 .. C2-4, on rows with codes 75000-75999 and names starting with "cfg2a". */
class Config2Test {
	/**
	 * Counter keys that Config2 advances when it hands out a code, for example through
	 * getNextLanguage or insertLanguage with a blank code. They are saved before each test and
	 * restored after it.
	 */
	static final String[] COUNTERS = { "languagepaircode", "languagecode", "domaincodetranslate", "domaincodecapitalize" };
	/**
	 * JUnit makes a new instance for each test method by default, so this map starts empty every
	 * time. The LinkedHashMap restores keys in the order of COUNTERS.
	 */
	final Map<String, Object> savedCounters = new LinkedHashMap<String, Object>();
	/**
	 * Holds the value TestRows.insert returns for the cfg2a-user row. It is passed as the acting
	 * user to every write and as the user in getDefaultLanguagePairDomain.
	 */
	String userId;

	@BeforeEach
	void rows() throws Exception {
		// Reads the counters before any seeding, so cleanup can put them back even when a test
		// advances a counter or sets it to 1 or 1000000000.
		for (String key : COUNTERS)
			savedCounters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
		// Seeds three languages: 75000 source and 75001 target are enabled, and 75002 is disabled.
		// The disabled one lets the tests check that getLanguage leaves it out while
		// getLanguageList still lists it.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (75000,'cfg2a Source','C2AS',0),(75001,'cfg2a Target','C2AT',0),(75002,'cfg2a Gone','C2AG',1)");
		// The only seeded pair, C2AS to C2AT. Inserting another pair with these two languages must
		// fail as a duplicate.
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (75000,75000,75001,0)");
		// The user's defaults point at pair 75000, domain 75000 and project 75077, which
		// getDefaultLanguagePairDomain reads back in C2-1.
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, defaultlanguagepaircode, defaultdomaincode, defaultprojectno, defaultlogtranslationstep) values ('cfg2a-user',75000,75000,75077,1)"));
	}

	@AfterEach
	void cleanup() throws Exception {
		// Account domains go first because they refer to domains; subdomainversion rows also go
		// before their domain.
		TestRows.update("delete from accountdomain where accountno=75000 or domaincode between 75000 and 75999");
		TestRows.update("delete from subdomainversion where domaincode between 75000 and 75999");
		// Domain 99075000 lies outside the test range, so it is named separately;
		// c24CounterRulesAndEmptyTable inserts it.
		TestRows.update("delete from domain where domaincode between 75000 and 75999 or domaincode=99075000");
		TestRows.update("delete from topleveldomain where id between 75000 and 75999");
		TestRows.update("delete from languagepair where languagepaircode between 75000 and 75999");
		// The name match also catches languages whose code came from the counter and may fall
		// outside 75000-75999, such as "cfg2a Numbered".
		TestRows.update("delete from language where languagecode between 75000 and 75999 or language like 'cfg2a%'");
		TestRows.update("delete from accountuser where username like 'cfg2a%'");
		// Removes counter keys the tests created themselves, such as cfg2a-counter.
		TestRows.update("delete from counterconfig where `key` like 'cfg2a%'");
		// Restoring comes after the deletes so the shared counters end where they started,
		// whatever the test set them to.
		for (Map.Entry<String, Object> c : savedCounters.entrySet())
			TestRows.update("update counterconfig set nextvalue=? where `key`=?", c.getValue(), c.getKey());
	}

	/** A translate domain with a released version (status 7) under top-level domain 75000. */
	private void domain(int code, int enginetype, int versionStatus) throws Exception {
		// Every helper domain hangs under pair 75000 and top-level domain 75000. Tests that query
		// by top-level domain insert that row themselves.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, topleveldomainid, locationsite, disabled) values (?,?,75000,?,75000,'site-cfg2a',0)", code, "cfg2a-" + code, enginetype);
		// One version row per domain carries the status. Tests pass 7 for a released version and 3
		// for an unreleased one, and C2-1 shows the status 3 domain left out.
		TestRows.insert("insert into subdomainversion (domaincode, subdomainversionstatuscode) values (?,?)", code, versionStatus);
	}

	/**
	 * Null start and end dates make an open-ended link that counts as current. The 2000 dates used
	 * in C2-1 make an expired link.
	 */
	private void accountDomain(int accountNo, int domainCode, String startdate, String enddate) throws Exception {
		TestRows.insert("insert into accountdomain (accountno, languagepaircode, domaincode, startdate, enddate, disabled) values (?,75000,?,?,?,0)", accountNo, domainCode, startdate, enddate);
	}

	/**
	 * Compares the two values through String.valueOf, so an Integer argument matches whatever
	 * numeric type the driver returns. For example, 75001 against a row holding 75001 compares
	 * "75001" with "75001". It returns the first matching row, or null when none matches.
	 */
	private static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	// C2-1
	@Test
	void c21DomainsAnAccountCanUse() throws Exception {
		// The domain row refers to top-level domain 75000, so that row is created first.
		TestRows.insert("insert into topleveldomain (id) values (75000)");
		domain(75000, 0, 7);
		accountDomain(75000, 75000, null, null);
		// Account 1 also gets the domain. The next test shows getFoundationDomain returning
		// nothing without this row.
		accountDomain(1, 75000, null, null);
		Config2 config = new Config2();

		// The pair code and both abbreviations match the seeded pair, so exactly one row comes
		// back.
		ArrayList<HashMap<String, Object>> detail = config.getAccountDomainDetail("75000", "75000", "75000", "C2AS", "C2AT", "0");
		assertEquals(1, detail.size());
		// The pair name is built as code, source abbreviation and target abbreviation joined by
		// hyphens: 75000, C2AS and C2AT give "75000-C2AS-C2AT".
		assertEquals("75000-C2AS-C2AT", detail.get(0).get("languagepairname"));
		assertEquals("site-cfg2a", detail.get(0).get("locationsite"));

		ArrayList<HashMap<String, Object>> foundation = config.getFoundationDomain("75000");
		assertEquals(1, foundation.size());
		assertEquals("cfg2a-75000", foundation.get(0).get("domainname"));

		ArrayList<HashMap<String, Object>> domains = config.getDomain("75000", "75000", "75000", "false");
		assertEquals("cfg2a Target", domains.get(0).get("targetlanguagename"));

		// The third argument "4" selects the version that also returns defaultprojectno. The
		// two-argument call below lacks that key.
		ArrayList<HashMap<String, Object>> defaults = config.getDefaultLanguagePairDomain("75000", userId, "4");
		// Numeric columns come back as Integer, so the expected values are int literals rather
		// than strings.
		assertEquals(75000, defaults.get(0).get("defaultdomaincode"));
		assertEquals(75077, defaults.get(0).get("defaultprojectno"));
		assertFalse(config.getDefaultLanguagePairDomain("75000", userId).get(0).containsKey("defaultprojectno"), "only version 4 reads the project");
	}

	@Test
	void c21AccountSeesOnlyItsCurrentReleasedDomains() throws Exception {
		TestRows.insert("insert into topleveldomain (id) values (75000)");
		// Four domains isolate one rule each. 75000 is released and current, 75001 has status 3,
		// 75002 is released but linked only from 2000, and 75003 belongs to account 75001.
		domain(75000, 0, 7);
		domain(75001, 0, 3);
		domain(75002, 0, 7);
		domain(75003, 0, 7);
		accountDomain(75000, 75000, null, null);
		accountDomain(75000, 75001, null, null);
		accountDomain(75000, 75002, "2000-01-01", "2000-12-31");
		accountDomain(75001, 75003, null, null);
		Config2 config = new Config2();

		// Blank filters other than the account keep every linked domain, yet only 75000 passes the
		// status, date and account checks.
		ArrayList<HashMap<String, Object>> detail = config.getAccountDomainDetail("75000", "", "", "", "", "");
		assertEquals(1, detail.size(), "unreleased, expired and other accounts' domains are left out");
		assertEquals(75000, detail.get(0).get("domaincode"));
		// With a blank account, both listed codes come back, so the expired 2000 dates of 75002
		// play no part in that query.
		assertEquals(2, config.getAccountDomainDetail("", "75000,75002", "", "", "", "").size(), "without an account every released domain");
		// The first test passes C2AT in the fifth position; C2AS there matches no row.
		assertTrue(config.getAccountDomainDetail("75000", "75000", "", "", "C2AS", "").isEmpty());

		// Domain 75003 is linked to account 75001 only, so it is missing for account 75000.
		assertNull(find(config.getDomain("75000", "", "", ""), "domaincode", 75003));
		assertEquals(1, config.getDomain("", "75003", "", "").size());
		// The same lookup with "true" as the fourth argument instead of blank returns nothing.
		assertTrue(config.getDomain("", "75003", "", "true").isEmpty());

		assertTrue(config.getFoundationDomain("75000").isEmpty(), "not a domain of the foundation account");
		// An unknown user id gives an empty list rather than an exception.
		assertTrue(config.getDefaultLanguagePairDomain("75000", "-1").isEmpty());
	}

	// C2-2
	@Test
	void c22LanguagePairs() throws Exception {
		Config2 config = new Config2();
		// Inserts pair 75001 with the languages reversed, target to source, as an enabled pair
		// created by the test user.
		config.insertLanguagePair("75001", "75001", "75000", false, userId);

		ArrayList<HashMap<String, Object>> pair = config.getLanguagePair("75001", "", "", "", "", "", "", "", "");
		// Because the pair is reversed, its name reads 75001-C2AT-C2AS.
		assertEquals("75001-C2AT-C2AS", pair.get(0).get("languagepairname"));
		assertEquals(1, config.getLanguagePairList("", "", "", "C2AT", "C2AS", "", "", "").size());
		// The twelve-argument list with true in the sixth position joins the creating user, so
		// createdbyname is the test user's name.
		HashMap<String, Object> listed = config.getLanguagePairList("75001", "", "", "", "", true, "", "", "", "", "", "").get(0);
		assertEquals("cfg2a-user", listed.get("createdbyname"));
		// The search text matches the display form language name(abbreviation)-language name.
		assertEquals(1, config.getLanguagePairListTotal("", "", "", "cfg2a Target(C2AT)-cfg2a Source", "", false, "", "", "", ""));
		assertNotNull(find(config.getAllLanguagePair(), "languagepaircode", 75001));
		assertEquals("cfg2a Target", config.getLanguagePair("75001", "", "", "", "", "", "", "").get(0).get("sourcelanguagename"));

		// Moves the pair from code 75001 to 75003 and disables it, so the old code is gone
		// afterwards.
		config.updateLanguagePair("75001", "75003", "", "", true, userId);
		assertEquals(true, TestRows.value("select disabled from languagepair where languagepaircode=75003"));
		assertNull(TestRows.value("select languagepaircode from languagepair where languagepaircode=75001"));
		// In add mode, a pair with these two languages is found under its new code 75003, even
		// though the checked code 75999 is unused.
		assertTrue(config.checkLanguagePairExist("75999", "75001", "75000", "add", ""));
		assertFalse(config.checkLanguagePairExist("75999", "75001", "75002", "add", ""));
	}

	@Test
	void c22PairDuplicatesFiltersAndPaging() throws Exception {
		Config2 config = new Config2();
		// The seeded pair already joins C2AS to C2AT, so a new code with the same languages is
		// refused with this message.
		Exception dup = assertThrows(Exception.class, () -> config.insertLanguagePair("75005", "75000", "75001", false, userId));
		assertEquals("LanguagePair already exists.", dup.getMessage());
		// Code 75000 is taken, so the insert fails even though these languages form a new
		// direction.
		assertThrows(Exception.class, () -> config.insertLanguagePair("75000", "75001", "75000", false, userId));
		config.insertLanguagePair("75001", "75001", "75000", true, userId);

		// In edit mode the row with the given code is skipped, so pair 75000 does not clash with
		// itself.
		assertFalse(config.checkLanguagePairExist("75000", "75000", "75001", "edit", ""), "the row being edited does not count");
		// Naming code 75001 in the last argument makes the check count pair 75001, which now
		// exists as a disabled pair.
		assertTrue(config.checkLanguagePairExist("75000", "75000", "75001", "edit", "75001"), "renaming onto another code");
		// Giving pair 75001 the languages of pair 75000 would create a second pair for the same
		// direction, so the update fails.
		assertThrows(Exception.class, () -> config.updateLanguagePair("75001", "", "75000", "75001", false, userId));

		assertTrue(config.getLanguagePair("75001", "", "", "", "", "", "", "", "").isEmpty(), "disabled pairs are left out");
		assertNull(find(config.getLanguagePairList("", "75001", "", "", "", false, "", "", "", "", "", ""), "languagepaircode", 75001));
		// Only the admin flag (true) lists the disabled pair. A "0" in the fifth position, on the
		// next line, filters it out again.
		assertEquals(1, config.getLanguagePairList("", "75001", "", "", "", true, "", "", "", "", "", "").size(), "an admin sees disabled pairs");
		assertTrue(config.getLanguagePairList("", "75001", "", "", "0", true, "", "", "", "", "", "").isEmpty());
		// "0" and "1" act as offset and row count, and the last two arguments give a sort column
		// and direction.
		assertEquals(1, config.getLanguagePair("", "", "75001", "false", "0", "1", "languagepaircode", "desc").size());
		assertEquals(1, config.getLanguagePair("", "", "75001", "false", "0", "1", "", "").size(), "paging without a sort column");

		// The account filter needs an accountdomain row on the pair, so the list stays empty until
		// one is inserted.
		assertTrue(config.getLanguagePairList("", "", "", "", "", "", "", "75000").isEmpty(), "no pair of the account yet");
		accountDomain(75000, 75000, null, null);
		assertEquals(1, config.getLanguagePairList("", "", "", "", "", "", "", "75000").size());
		assertEquals(1, config.getLanguagePairListTotal("", "", "", "", "", false, "", "75000", "", ""));
		assertEquals(1, config.getLanguagePairList("", "", "", "", "", false, "", "", "0", "1", "", "").size(), "limit 0,1");
	}

	// C2-3
	@Test
	void c23Languages() throws Exception {
		Config2 config = new Config2();
		// The abbreviation is given in lower case. The read below shows it stored as C2AN.
		config.insertLanguage("75003", "cfg2a New", "c2an", "0", userId);

		assertEquals("C2AN", config.getLanguage("75003", "", "").get(0).get("languageabbreviation"));
		assertEquals("cfg2a New", config.getLanguageList("", "C2AN", "", "false").get(0).get("languagename"));
		assertEquals(1, config.getLanguage("", "cfg2a New", "", "0", "0", "10", "language", "asc").size());
		// The search text is a prefix of code-name(abbreviation), so "75003-cfg2a New(C2AN" finds
		// the new language.
		assertEquals(1, config.getLanguageList("", "", "", "", "75003-cfg2a New(C2AN", "", "", "", "").size());
		assertNotNull(find(config.getAllLanguage(), "languagecode", 75003));
		assertEquals("cfg2a-user", config.getLanguageByCode("75003").get(0).get("createdbyname"));

		// "true" as the disabled argument is stored as a true flag, and the abbreviation is
		// upper-cased again.
		config.updateLanguage("75003", "cfg2a Renamed", "c2ar", "true", userId);
		HashMap<String, Object> row = config.getLanguageByCode("75003").get(0);
		assertEquals("cfg2a Renamed", row.get("language"));
		assertEquals("C2AR", row.get("languageabbreviation"));
		assertEquals(true, row.get("disabled"));
		// Add mode finds the abbreviation C2AR in use whatever code is checked.
		assertTrue(config.checkLanguageExist("75999", "", "C2AR", "add"));
	}

	@Test
	void c23LanguageDuplicatesDisabledAndNewCode() throws Exception {
		Config2 config = new Config2();
		// C2AS belongs to language 75000, so a new language cannot reuse it.
		assertThrows(Exception.class, () -> config.insertLanguage("75003", "cfg2a Dup", "C2AS", "0", userId), "abbreviation in use");
		assertThrows(Exception.class, () -> config.insertLanguage("75000", "cfg2a Dup", "C2AX", "0", userId), "code in use");
		// Changing 75000's abbreviation to C2AT, which 75001 holds, is refused.
		assertThrows(Exception.class, () -> config.updateLanguage("75000", "cfg2a Source", "C2AT", "0", userId));
		// Keeping its own abbreviation is allowed, and "1" disables the language.
		config.updateLanguage("75000", "cfg2a Source", "C2AS", "1", userId);
		assertEquals(true, TestRows.value("select disabled from language where languagecode=75000"));

		assertTrue(config.getLanguage("75002", "", "").isEmpty(), "disabled languages are left out");
		// getLanguageList includes disabled languages unless the fourth argument is "0".
		assertEquals(1, config.getLanguageList("75002", "", "", "").size());
		assertTrue(config.getLanguageList("75002", "", "", "0").isEmpty());
		assertTrue(config.getLanguageByCode("75999").isEmpty());

		// The counter is set below the table's codes. The new language still gets a code above the
		// highest seeded code 75002, so a stale counter is not used as is.
		TestRows.update("update counterconfig set nextvalue=1 where `key`='languagecode'");
		config.insertLanguage("", "cfg2a Numbered", "C2AZ", "0", userId);
		Object code = TestRows.value("select languagecode from language where language='cfg2a Numbered'");
		assertTrue(((Integer) code) > 75002, "a blank code takes the next code");
	}

	// C2-4
	@Test
	void c24NextCodesAndCounters() throws Exception {
		// A private counter key with value 5, so the test can read and set it without touching the
		// shared counters.
		TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('cfg2a-counter', 5)");
		Config2 config = new Config2();
		assertEquals(5, config.getCountersConfig("cfg2a-counter"));
		// Writing "41" makes the next read return 42, so the stored value is the given one plus
		// one.
		config.updateCounterConfig("41", "cfg2a-counter");
		assertEquals(42, config.getCountersConfig("cfg2a-counter"));

		// The table and column arguments give the next free language code, which lies above the
		// seeded 75002.
		assertTrue(config.getNextCode("language", "languagecode", "") > 75002);
		String next = config.getNextLanguage();
		assertTrue(Integer.parseInt(next) > 75002);
		// Handing out a language code moves its counter to one past the code returned, for example
		// 75003 leaves the counter at 75004.
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("languagecode"));
		next = config.getNextLanguagePair();
		assertTrue(Integer.parseInt(next) > 75000);
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("languagepaircode"));
		assertTrue(Integer.parseInt(config.getNextLanguagePair(true)) > 75000);

		// Engine type 1 puts the domain under the capitalize counter, which the next call uses.
		domain(75050, 1, 7);
		next = config.getNextDomain("domaincodecapitalize");
		assertTrue(Integer.parseInt(next) > 75050);
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("domaincodecapitalize"));
	}

	@Test
	void c24CounterRulesAndEmptyTable() throws Exception {
		Config2 config = new Config2();
		// A missing key reads as -1, not as an exception.
		assertEquals(-1, config.getCountersConfig("cfg2a-missing"));

		TestRows.update("update counterconfig set nextvalue=1000000000 where `key`='languagecode'");
		// With the counter far above every language code, the counter's value is returned
		// unchanged.
		assertEquals("1000000000", config.getNextLanguage(), "the counter wins when it is ahead of the table");
		// The counter then moves one past it, to 1000000001.
		assertEquals(1000000001, config.getCountersConfig("languagecode"));

		TestRows.update("update counterconfig set nextvalue=1 where `key`='domaincodetranslate'");
		domain(75040, 0, 7);
		// A domain in the 99000000-99999999 range, with the translate counter at 1, so the next
		// code could only come from the table.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, disabled) values (99075000,'cfg2a-reserved',75000,0,0)");
		int domainCode = Integer.parseInt(config.getNextDomain("domaincodetranslate"));
		// The result lies above 75040 but below 99000000, so 99075000 is ignored when the next
		// code is taken.
		assertTrue(domainCode > 75040 && domainCode < 99000000, "codes 99000000-99999999 are skipped");

		// Pairs of this test are all 800 and above, so below 800 only others' pairs count: none
		// on a fresh database, where the next code is 1 instead of null.
		Object max = TestRows.value("select max(languagepaircode) from languagepair where languagepaircode<800");
		int expected = max == null ? 1 : ((Integer) max) + 1;
		// The false variant works on pairs below code 800. If the highest such pair were 12, the
		// expected code would be "13".
		assertEquals(String.valueOf(expected), config.getNextLanguagePair(false));
	}

	/** Config2 jobs C2-5 … C2-9 on rows with codes and ids 76000-76999 and names starting "cfg2b". */
	@Nested
	class DomainsServersAccounts {
		/**
		 * Accountuser ids of the test users. ADMIN has accounttypecode 1 and USER 2, and the tests
		 * show account domain changes by USER throwing while the same changes by ADMIN pass.
		 */
		private static final String ADMIN = "76001";
		private static final String USER = "76002";
		/**
		 * JUnit makes a new instance for each nested test, so this map holds only the current
		 * test's values. Restore order does not matter.
		 */
		private final HashMap<String, Object> counters = new HashMap<>();

		@BeforeEach
		void rows() throws Exception {
			// The outer rows() method runs before this one for nested tests, so the cfg2a rows and
			// outer saved counters also exist here. These three keys are the ones nested tests
			// advance.
			for (String key : new String[] {"domaincodetranslate", "domaincodecapitalize", "translateserverid"})
				counters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (76001,'Cfgish','C1',0),(76002,'Cfgese','C2',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (76001,76001,76002,0)");
			// Account 76001 has status 1 and 76002 status 2. C2-9 lists only status 1 accounts in
			// getAllAccounts.
			TestRows.insert("insert into account (accountno, shortname, accountstatuscode) values (76001,'cfg2b-active',1),(76002,'cfg2b-closed',2)");
			TestRows.insert("insert into accountuser (id, username, accountno, accounttypecode) values (76001,'cfg2b-admin',76001,1),(76002,'cfg2b-user',76001,2)");
		}

		@AfterEach
		void cleanup() throws Exception {
			// Dedicated rows refer to both account domains and servers, so they go first, matched
			// through either parent.
			TestRows.update("delete from accountdomaindedicated where accountdomainid in (select id from accountdomain where accountno in (76001,76002)) or translateserverid in (select id from translateserver where serverip like 'cfg2b%')");
			TestRows.update("delete from accountdomain where accountno in (76001,76002)");
			TestRows.update("delete from translateserver where serverip like 'cfg2b%'");
			// Domains are matched by name because a domain inserted without a code gets a counter
			// code that may lie outside 76000-76999.
			TestRows.update("delete from domain where domainname like 'cfg2b%'");
			TestRows.update("delete from topleveldomain where topleveldomainname like 'cfg2b%'");
			TestRows.update("delete from languagepair where languagepaircode=76001");
			TestRows.update("delete from language where languagecode in (76001,76002)");
			TestRows.update("delete from account where accountno in (76001,76002)");
			TestRows.update("delete from accountuser where id in (76001,76002)");
			TestRows.update("delete from generallookup where lookupvalue like 'cfg2b%'");
			// The lookup rows come from c2_6_serversByEngineTypeFollowTheLookupList. The value row
			// goes before its type row.
			TestRows.update("delete from generallookuptype where typeid=76001");
			for (String key : counters.keySet())
				TestRows.update("update counterconfig set nextvalue=? where `key`=?", counters.get(key), key);
		}

		private static void insertDomain(Config2 config, String code, String name, String enginetype, String disabled) throws Exception {
			// All helper domains use pair 76001, minmemory 512 and site-a, are created by ADMIN,
			// and take name-2 as the second name that getDomainInfo returns as domainname2.
			config.insertDomain(code, "76001", name, "desc of " + name, "", "", enginetype, "", "512", "1", "2", "", "0", "0", "0", "",
					"", "", "", "site-a", "", disabled, "", "0", ADMIN, name + "-2", "", "");
		}

		private static void updateDomain(Config2 config, String name, String disabled, String sourceVariantNew) throws Exception {
			// Updates domain 76001 on pair 76001 as ADMIN. It sets minmemory 1024 and site-b, and
			// a flag that was "0" on insert becomes "1", read back as truecase.
			config.updateDomain("76001", "76001", name, "new desc", "", "", "0", "", "1024", "1", "3", "", "1", "0", "0", "",
					"", "", "", "site-b", "", disabled, "", "0", ADMIN, "76001", name + "-2", "", "", sourceVariantNew, "");
		}

		private static void insertServer(Config2 config, String ip, String servertype, String enginetype, String machine) throws Exception {
			// The id is blank, so the translateserverid counter supplies it; the tests set that
			// counter to 76001 first, so the ids run 76001, 76002 and so on.
			config.insertTranslateServer("", ip, servertype, enginetype, "8", "4", "10", machine, "7000", "7001", "", "site-a", "", "cfg2b", "0", ADMIN);
		}

		private static ArrayList<HashMap<String, Object>> server(Config2 config, String ip) throws Exception {
			// Only the second filter is set, the server ip; every other filter is blank.
			return config.getTranslateServer("", ip, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		}

		private static ArrayList<HashMap<String, Object>> accountDomains(Config2 config, String id, String accountno) throws Exception {
			return config.getAccountDomains(id, accountno, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		}

		private static List<Object> column(List<HashMap<String, Object>> rows, String name) {
			// Keeps row order and nulls, so a list can be compared with List.of in a fixed order.
			return rows.stream().map(r -> r.get(name)).collect(Collectors.toList());
		}

		private static long count(String sql) throws Exception {
			// Counts go through Number because the driver's type for count(*) is not pinned down
			// here.
			return ((Number) TestRows.value(sql)).longValue();
		}

		@Test
		void c2_5_insertReadAndUpdateDomain() throws Exception {
			Config2 config = new Config2();
			insertDomain(config, "76001", "cfg2b-legal", "0", "0");

			// Reading by code and pair joins the language and user tables, giving the source
			// language name and creator name checked below.
			HashMap<String, Object> row = config.getDomainByCode("76001", "76001", "", "").get(0);
			assertEquals("cfg2b-legal", row.get("domainname"));
			assertEquals("Cfgish", row.get("sourcelanguagename"));
			assertEquals("cfg2b-admin", row.get("createdbyname"));
			assertEquals(512, row.get("minmemory"));
			// One match for the partial name cfg2b-leg together with the pair display form
			// "76001-Cfgish(C1)".
			assertEquals(1, config.getDomain("", "", "cfg2b-leg", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "", "",
					"76001-Cfgish(C1)", null, null, "", "", "", "").size());
			assertEquals("cfg2b-legal-2", config.getDomainInfo("76001", "", "0").get(0).get("domainname2"));
			assertTrue(column(config.getDomain(), "domaincode").contains(76001));
			// The total covers the whole domain table, so it is compared with a count of all rows.
			assertEquals(count("select count(*) from domain"), config.getDomainTotalRows());
			// checkDomainExist returns strings: "exist" here, and "true" or "false" in the next
			// test.
			assertEquals("exist", config.checkDomainExist("76001", "76001", "", "", "", "", "", "add", "0"));

			updateDomain(config, "cfg2b-legal-new", "1", "");
			row = config.getDomainByCode("76001", "76001", "", "").get(0);
			assertEquals("cfg2b-legal-new", row.get("domainname"));
			assertEquals(1024, row.get("minmemory"));
			assertEquals(true, row.get("truecase"));
			assertEquals("cfg2b-admin", row.get("updatedbyname"));
			// The update disabled the domain, so getDomainInfo finds nothing.
			assertTrue(config.getDomainInfo("76001", "", "0").isEmpty(), "disabled domains are left out");
			// The insert never set denormalize, and needDENormalize still returns true.
			assertTrue(config.needDENormalize("76001"), "an unset flag counts as true");

			insertDomain(config, "76002", "cfg2b-caps", "1", "0");
			// Only engine type 1 domains count as capitalize domains, so 76001 (type 0) is left
			// out.
			assertEquals(List.of(76002), column(config.getCapitalizeDomain("76001"), "domaincode"));
		}

		@Test
		void c2_5_domainRules() throws Exception {
			Config2 config = new Config2();
			insertDomain(config, "76001", "cfg2b-legal", "0", "0");
			// Same code and same pair as an existing domain is refused with this message.
			Exception dup = assertThrows(Exception.class, () -> insertDomain(config, "76001", "cfg2b-again", "0", "0"));
			assertEquals("Domanin already exists.", dup.getMessage());
			// the same code under another language pair is another domain row
			config.insertDomain("76001", "76002", "cfg2b-other-pair", "", "", "", "0", "", "512", "1", "2", "", "0", "0", "0", "",
					"", "", "", "site-a", "", "0", "", "0", ADMIN, "", "", "");
			// Code 76001 now has two rows, one for each pair.
			assertEquals(2L, count("select count(*) from domain where domaincode=76001"));
			assertEquals("false", config.checkDomainExist("76003", "76001", "", "", "", "", "", "add", "0"));
			assertEquals("true", config.checkDomainExist("76001", "76001", "76001", "", "", "", "", "edit", "0"));
			// Changing the sixth argument from blank to "a" turns the edit-mode result from "true"
			// to "false".
			assertEquals("false", config.checkDomainExist("76001", "76001", "76001", "", "", "a", "", "edit", "0"));

			// a domain given without a code takes the next code of its engine type, and the counter moves past it
			insertDomain(config, "", "cfg2b-auto", "1", "0");
			int code = (Integer) TestRows.value("select domaincode from domain where domainname='cfg2b-auto'");
			// The new code is at least the capitalize counter saved in setup, since that counter
			// handed it out.
			assertTrue(code >= (Integer) counters.get("domaincodecapitalize"));
			assertEquals(code + 1, config.getCountersConfig("domaincodecapitalize"));
			assertTrue(config.getCapitalizeDomain("76001").stream().anyMatch(r -> r.get("domaincode").equals(code)));
			// Null arguments are accepted, and an unknown code gives an empty list.
			assertTrue(config.getDomainByCode("76099", "", null, null).isEmpty());

			// Setting the flag directly shows that needDENormalize reads it: 0 gives false and 1
			// gives true.
			TestRows.update("update domain set denormalize=0 where domaincode=76001");
			assertFalse(config.needDENormalize("76001"));
			TestRows.update("update domain set denormalize=1 where domaincode=76001");
			assertTrue(config.needDENormalize("76001"));
			assertFalse(config.needDENormalize("76099"), "an unknown domain gives false");
		}

		@Test
		void c2_6_translateServers() throws Exception {
			Config2 config = new Config2();
			// Fixes the next server id at 76001 so the first insert can be read back by id.
			TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
			insertServer(config, "cfg2b-server-1", "2", "0", "cfg2b-m1");
			HashMap<String, Object> row = config.getTranslateServerById("76001").get(0);
			assertEquals("cfg2b-server-1", row.get("serverip"));
			assertEquals("cfg2b-admin", row.get("createdbyname"));
			assertEquals("cfg2b-server-1", TestRows.value("select virtualname from translateserver where id=76001"));
			// A type 2 server gets its ip as virtualname and isaws set to true. The type 1 server
			// below keeps virtualname null.
			assertEquals(true, TestRows.value("select isaws from translateserver where id=76001"));
			// Each insert moves the counter on by one: 76002 after the first, 76003 after the
			// second.
			assertEquals(76002, config.getCountersConfig("translateserverid"));
			insertServer(config, "cfg2b-10.0.0.2", "1", "1", "cfg2b-m2");
			assertEquals(1, server(config, "cfg2b-10.0.0.2").size());
			assertEquals(76003, config.getCountersConfig("translateserverid"));
			assertNull(TestRows.value("select virtualname from translateserver where id=76002"));
			assertEquals(count("select count(*) from translateserver"), config.getTranslateServerTotalRows());

			// USER may update a server, unlike account domains, and becomes its updater.
			config.updateTranslateServer("76001", "cfg2b-server-1", "2", "0", "16", "8", "20", "cfg2b-m1", "7000", "7001", "", "site-b", "", "changed", "1", USER);
			row = server(config, "cfg2b-server-1").get(0);
			assertEquals(16, row.get("servermemory"));
			assertEquals("changed", row.get("comment"));
			assertEquals(true, row.get("disabled"));
			assertEquals("cfg2b-user", row.get("updatedbyname"));
			// The "cfg2b" ip filter together with "1" in the sixteenth position leaves only the
			// disabled server.
			assertEquals(List.of("cfg2b-server-1"), column(config.getTranslateServer("", "cfg2b", "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", "", "", ""), "serverip"));
		}

		@Test
		void c2_6_serversByEngineTypeFollowTheLookupList() throws Exception {
			Config2 config = new Config2();
			TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
			// Two type 1 servers on machines m1 and m3, and one type 0 server, inserted with
			// cfg2b-b first.
			insertServer(config, "cfg2b-b", "1", "1", "cfg2b-m1");
			insertServer(config, "cfg2b-a", "1", "1", "cfg2b-m3");
			insertServer(config, "cfg2b-c", "1", "0", "cfg2b-m1");
			List<Object> all = column(config.getTranslateServerByEngineType("1"), "serverip");
			assertTrue(all.containsAll(List.of("cfg2b-a", "cfg2b-b")) && !all.contains("cfg2b-c"), "no lookup value: every server of the type");
			// cfg2b-a comes before cfg2b-b although it was inserted later, so the rows are sorted
			// by ip.
			assertEquals(List.of("cfg2b-a", "cfg2b-b"), all.stream().filter(ip -> ip.toString().startsWith("cfg2b")).collect(Collectors.toList()), "ordered by server ip");

			TestRows.insert("insert into generallookuptype (typeid, typename) values (76001, 'ResourceManagerCapitalize')");
			// The lookup value lists machines m1 and m2. After this, only type 1 servers on a
			// listed machine are returned: cfg2b-b on m1 stays and cfg2b-a on m3 drops out.
			TestRows.insert("insert into generallookup (generallookuptypeid, lookupkey, lookupvalue) select generallookuptypeid, 'RMServerName', 'cfg2b-m1,cfg2b-m2' from generallookuptype where typeid=76001");
			assertEquals(List.of("cfg2b-b"), column(config.getTranslateServerByEngineType("1"), "serverip"));
			assertTrue(config.getTranslateServerById("76999").isEmpty());
		}

		@Test
		void c2_7_accountDomains() throws Exception {
			Config2 config = new Config2();
			insertDomain(config, "76001", "cfg2b-legal", "0", "0");
			insertDomain(config, "76002", "cfg2b-medical", "0", "0");
			insertDomain(config, "76003", "cfg2b-free", "0", "0");
			// Entries are separated by "|", each giving domain code then pair code, so this links
			// domains 76001 and 76002 on pair 76001 to account 76001.
			config.insertAccountDomains("76001", "76001,76001|76002,76001", "1", "2", "3", "1", "0", "4", "1", "0", "", "", "0", ADMIN);

			ArrayList<HashMap<String, Object>> rows = config.getAcountDomain("76001", "", "");
			assertEquals(2, rows.size());
			// Filtering by pair 76001 and domain 76002 keeps one of the two rows.
			assertEquals(1, config.getAcountDomain("76001", "76001", "76002").size());
			String id = rows.get(0).get("id").toString();
			HashMap<String, Object> row = config.getAccountDomainsById(id).get(0);
			assertEquals("cfg2b-active", row.get("accountname"));
			assertEquals("Cfgese", row.get("targetlanguagename"));
			assertEquals(4, row.get("maxjobrunning"));
			assertEquals(true, row.get("changeprioritypermission"));
			assertEquals(List.of("cfg2b-medical"), column(config.getAccountDomains("", "76001", "", "76002", "", "", "", "", "1", "", "", "1", "", "", "", "0", "", "", "", ""), "domainname"));
			ArrayList<HashMap<String, Object>> list = config.getAccountDomainsList("", "76001", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "0", "0", "", "76001-Cfgish", "legal", "", "", "");
			assertEquals(List.of("cfg2b-legal"), column(list, "domainname"));
			assertEquals("cfg2b-admin", list.get(0).get("createdbyname"));
			assertEquals(count("select count(*) from accountdomain"), config.getAccountDomainsTotalRows());
			assertEquals(2, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count());
			// Only 76003 is not yet linked to the account, and it is the one offered among the
			// test domains.
			assertEquals(List.of(76003), column(config.getDomainsByAccountNo("76001", "", "0").stream()
					.filter(r -> r.get("domaincode").toString().startsWith("7600")).collect(Collectors.toList()), "domaincode"));
			// Add mode finds the existing link, so a second identical link would clash.
			assertTrue(config.checkAccountDomainExist(id, "76001", "76001", row.get("domaincode").toString(), "add"));

			// Sets the 2020 dates, maxjobrunning 9 and disabled.
			config.updateAccountDomains(id, "76001", "76001", row.get("domaincode").toString(), "1", "2", "5", "0", "1", "9", "0", "1", "2020-01-01", "2020-12-31", "1", ADMIN);
			row = config.getAccountDomainsById(id).get(0);
			assertEquals(9, row.get("maxjobrunning"));
			assertEquals(true, row.get("disabled"));
			assertTrue(row.get("startdate").toString().startsWith("2020-01-01"));
			// The disabled link no longer counts, leaving one row for the account.
			assertEquals(1, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count(), "disabled rows are left out");

			// Applies one setting to every link of the account: defaultpriority becomes 7 on both,
			// and the blank dates clear the start date set above.
			config.updateAccountAllDomains("76001", "1", "2", "7", "0", "0", "3", "0", "0", "", "", "0", ADMIN);
			assertEquals(List.of(7, 7), column(config.getAcountDomain("76001", "", ""), "defaultpriority"));
			assertNull(config.getAccountDomainsById(id).get(0).get("startdate"));

			// A dedicated row on the link, to show that deleting the link also removes it.
			TestRows.insert("insert into accountdomaindedicated (accountdomainid) values (?)", id);
			config.deleteAccountDomains(id, "76002", ADMIN);
			// The id belongs to account 76001, so a delete naming 76002 leaves both rows in place.
			assertEquals(1, count("select count(*) from accountdomaindedicated where accountdomainid=" + id), "under another account nothing is deleted");
			config.deleteAccountDomains(id, "76001", ADMIN);
			assertTrue(config.getAccountDomainsById(id).isEmpty());
			assertEquals(1, config.getAcountDomain("76001", "", "").size());
		}

		@Test
		void c2_7_accountDomainRules() throws Exception {
			Config2 config = new Config2();
			insertDomain(config, "76001", "cfg2b-legal", "0", "0");
			insertDomain(config, "76002", "cfg2b-medical", "0", "0");
			config.insertAccountDomains("76001", "76001,76001|76002,76001", "1", "2", "3", "0", "0", "4", "0", "0", "", "", "0", ADMIN);
			String first = TestRows.value("select id from accountdomain where accountno=76001 and domaincode=76001").toString();

			// Pointing the first link at domain 76002, which the account already has on this pair,
			// is refused with this message.
			Exception dup = assertThrows(Exception.class, () -> config.updateAccountDomains(first, "76001", "76001", "76002", "1", "2", "3", "0", "0", "4", "0", "0", "", "", "0", ADMIN));
			assertEquals("Account domain already exists.", dup.getMessage());
			assertTrue(config.checkAccountDomainExist(first, "76001", "76001", "76002", "edit"));
			assertFalse(config.checkAccountDomainExist(first, "76001", "76001", "76001", "edit"));

			// USER's calls throw, for a single link, for all links and for a delete.
			assertThrows(Exception.class, () -> config.updateAccountDomains(first, "76001", "76001", "76001", "1", "2", "3", "0", "0", "9", "0", "0", "", "", "0", USER));
			assertThrows(Exception.class, () -> config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "9", "0", "0", "", "", "0", USER));
			assertThrows(Exception.class, () -> config.deleteAccountDomains(first, "76001", USER));
			config.deleteAccountDomains(first, "76002", ADMIN);
			// Both links still have maxjobrunning 4 after the refused and foreign-account calls.
			assertEquals(List.of(4, 4), column(config.getAcountDomain("76001", "", ""), "maxjobrunning"), "refused or foreign-account calls change nothing");

			// only rows running now count as active: both dates unset, or now between them
			config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "4", "0", "0", "2000-01-01", "2999-01-01", "0", ADMIN);
			assertEquals(2, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count());
			// A start date with a blank end date no longer counts as active, so the account drops
			// out.
			config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "4", "0", "0", "2000-01-01", "", "0", ADMIN);
			assertEquals(0, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count());
			assertTrue(accountDomains(config, "", "76002").isEmpty());
		}

		@Test
		void c2_8_dedicatedServers() throws Exception {
			Config2 config = new Config2();
			insertDomain(config, "76001", "cfg2b-legal", "0", "0");
			// One link, domain 76001 on pair 76001. Its id is read back for the dedicated calls.
			config.insertAccountDomains("76001", "76001,76001", "1", "2", "3", "0", "0", "4", "0", "0", "", "", "0", ADMIN);
			String ad = TestRows.value("select id from accountdomain where accountno=76001").toString();
			TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
			insertServer(config, "cfg2b-dedicated", "1", "0", "cfg2b-m1");
			insertServer(config, "cfg2b-aws", "2", "0", "cfg2b-m1");
			insertServer(config, "cfg2b-shared", "0", "0", "cfg2b-m1");

			List<Object> available = column(config.getDedicatedTranslateServerAvaliableByAccountDomainsId(ad), "serverip");
			// Server types 1 and 2 can be dedicated and type 0 cannot, so cfg2b-shared is never
			// offered.
			assertTrue(available.containsAll(List.of("cfg2b-dedicated", "cfg2b-aws")) && !available.contains("cfg2b-shared"));
			// Server ids separated by "|"; with the counter at 76001 these are cfg2b-dedicated and
			// cfg2b-aws.
			config.insertAccountDomainsDedicated(ad, "76001|76002", ADMIN);
			ArrayList<HashMap<String, Object>> dedicated = config.getAccountDomainsDedicatedByAccountDomainsId(ad);
			assertEquals(2, dedicated.size());
			available = column(config.getDedicatedTranslateServerAvaliableByAccountDomainsId(ad), "serverip");
			// Servers already dedicated to this link are no longer offered.
			assertFalse(available.contains("cfg2b-dedicated") || available.contains("cfg2b-aws"));
			HashMap<String, Object> row = accountDomains(config, ad, "").get(0);
			assertEquals("1", row.get("dedicated").toString());
			// The link's serverip joins both dedicated servers with commas.
			assertEquals(2, row.get("serverip").toString().split(",").length);

			String dedicatedId = dedicated.get(0).get("accountdomaindedicatedid").toString();
			assertThrows(Exception.class, () -> config.insertAccountDomainsDedicated(ad, "76003", USER));
			assertThrows(Exception.class, () -> config.deleteAccountDomainsDedicated(dedicatedId, ad, USER));
			// The dedicated row does not belong to link 76999, so nothing is removed.
			config.deleteAccountDomainsDedicated(dedicatedId, "76999", ADMIN);
			assertEquals(2, config.getAccountDomainsDedicatedByAccountDomainsId(ad).size(), "another account domain's row is not removed");
			config.deleteAccountDomainsDedicated(dedicatedId, ad, ADMIN);
			assertEquals(1, config.getAccountDomainsDedicatedByAccountDomainsId(ad).size());

			config.deleteAccountDomains(ad, "76001", ADMIN);
			// Deleting the link removes its remaining dedicated row as well.
			assertEquals(0, count("select count(*) from accountdomaindedicated where accountdomainid=" + Integer.parseInt(ad)));
		}

		@Test
		void c2_9_listAccounts() throws Exception {
			Config2 config = new Config2();
			List<Object> active = column(config.getAllAccounts(), "shortname");
			assertTrue(active.contains("cfg2b-active") && !active.contains("cfg2b-closed"), "only status 1");
			// getAccount lists accounts of every status, so the closed account appears here too.
			List<Object> all = column(config.getAccount(), "accountname");
			assertTrue(all.containsAll(List.of("cfg2b-active", "cfg2b-closed")));
		}
	}
}
