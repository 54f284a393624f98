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

/** Config2 jobs C2-1 .. C2-4, on rows with codes 75000-75999 and names starting with "cfg2a". */
class Config2Test {
	static final String[] COUNTERS = { "languagepaircode", "languagecode", "domaincodetranslate", "domaincodecapitalize" };
	final Map<String, Object> savedCounters = new LinkedHashMap<String, Object>();
	String userId;

	@BeforeEach
	void rows() throws Exception {
		for (String key : COUNTERS)
			savedCounters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (75000,'cfg2a Source','C2AS',0),(75001,'cfg2a Target','C2AT',0),(75002,'cfg2a Gone','C2AG',1)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (75000,75000,75001,0)");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, defaultlanguagepaircode, defaultdomaincode, defaultprojectno, defaultlogtranslationstep) values ('cfg2a-user',75000,75000,75077,1)"));
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from accountdomain where accountno=75000 or domaincode between 75000 and 75999");
		TestRows.update("delete from subdomainversion where domaincode between 75000 and 75999");
		TestRows.update("delete from domain where domaincode between 75000 and 75999 or domaincode=99075000");
		TestRows.update("delete from topleveldomain where id between 75000 and 75999");
		TestRows.update("delete from languagepair where languagepaircode between 75000 and 75999");
		TestRows.update("delete from language where languagecode between 75000 and 75999 or language like 'cfg2a%'");
		TestRows.update("delete from accountuser where username like 'cfg2a%'");
		TestRows.update("delete from counterconfig where `key` like 'cfg2a%'");
		for (Map.Entry<String, Object> c : savedCounters.entrySet())
			TestRows.update("update counterconfig set nextvalue=? where `key`=?", c.getValue(), c.getKey());
	}

	/** A translate domain with a released version (status 7) under top-level domain 75000. */
	private void domain(int code, int enginetype, int versionStatus) throws Exception {
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, topleveldomainid, locationsite, disabled) values (?,?,75000,?,75000,'site-cfg2a',0)", code, "cfg2a-" + code, enginetype);
		TestRows.insert("insert into subdomainversion (domaincode, subdomainversionstatuscode) values (?,?)", code, versionStatus);
	}

	private void accountDomain(int accountNo, int domainCode, String startdate, String enddate) throws Exception {
		TestRows.insert("insert into accountdomain (accountno, languagepaircode, domaincode, startdate, enddate, disabled) values (?,75000,?,?,?,0)", accountNo, domainCode, startdate, enddate);
	}

	private static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	// C2-1
	@Test
	void c21DomainsAnAccountCanUse() throws Exception {
		TestRows.insert("insert into topleveldomain (id) values (75000)");
		domain(75000, 0, 7);
		accountDomain(75000, 75000, null, null);
		accountDomain(1, 75000, null, null);
		Config2 config = new Config2();

		ArrayList<HashMap<String, Object>> detail = config.getAccountDomainDetail("75000", "75000", "75000", "C2AS", "C2AT", "0");
		assertEquals(1, detail.size());
		assertEquals("75000-C2AS-C2AT", detail.get(0).get("languagepairname"));
		assertEquals("site-cfg2a", detail.get(0).get("locationsite"));

		ArrayList<HashMap<String, Object>> foundation = config.getFoundationDomain("75000");
		assertEquals(1, foundation.size());
		assertEquals("cfg2a-75000", foundation.get(0).get("domainname"));

		ArrayList<HashMap<String, Object>> domains = config.getDomain("75000", "75000", "75000", "false");
		assertEquals("cfg2a Target", domains.get(0).get("targetlanguagename"));

		ArrayList<HashMap<String, Object>> defaults = config.getDefaultLanguagePairDomain("75000", userId, "4");
		assertEquals(75000, defaults.get(0).get("defaultdomaincode"));
		assertEquals(75077, defaults.get(0).get("defaultprojectno"));
		assertFalse(config.getDefaultLanguagePairDomain("75000", userId).get(0).containsKey("defaultprojectno"), "only version 4 reads the project");
	}

	@Test
	void c21AccountSeesOnlyItsCurrentReleasedDomains() throws Exception {
		TestRows.insert("insert into topleveldomain (id) values (75000)");
		domain(75000, 0, 7);
		domain(75001, 0, 3);
		domain(75002, 0, 7);
		domain(75003, 0, 7);
		accountDomain(75000, 75000, null, null);
		accountDomain(75000, 75001, null, null);
		accountDomain(75000, 75002, "2000-01-01", "2000-12-31");
		accountDomain(75001, 75003, null, null);
		Config2 config = new Config2();

		ArrayList<HashMap<String, Object>> detail = config.getAccountDomainDetail("75000", "", "", "", "", "");
		assertEquals(1, detail.size(), "unreleased, expired and other accounts' domains are left out");
		assertEquals(75000, detail.get(0).get("domaincode"));
		assertEquals(2, config.getAccountDomainDetail("", "75000,75002", "", "", "", "").size(), "without an account every released domain");
		assertTrue(config.getAccountDomainDetail("75000", "75000", "", "", "C2AS", "").isEmpty());

		assertNull(find(config.getDomain("75000", "", "", ""), "domaincode", 75003));
		assertEquals(1, config.getDomain("", "75003", "", "").size());
		assertTrue(config.getDomain("", "75003", "", "true").isEmpty());

		assertTrue(config.getFoundationDomain("75000").isEmpty(), "not a domain of the foundation account");
		assertTrue(config.getDefaultLanguagePairDomain("75000", "-1").isEmpty());
	}

	// C2-2
	@Test
	void c22LanguagePairs() throws Exception {
		Config2 config = new Config2();
		config.insertLanguagePair("75001", "75001", "75000", false, userId);

		ArrayList<HashMap<String, Object>> pair = config.getLanguagePair("75001", "", "", "", "", "", "", "", "");
		assertEquals("75001-C2AT-C2AS", pair.get(0).get("languagepairname"));
		assertEquals(1, config.getLanguagePairList("", "", "", "C2AT", "C2AS", "", "", "").size());
		HashMap<String, Object> listed = config.getLanguagePairList("75001", "", "", "", "", true, "", "", "", "", "", "").get(0);
		assertEquals("cfg2a-user", listed.get("createdbyname"));
		assertEquals(1, config.getLanguagePairListTotal("", "", "", "cfg2a Target(C2AT)-cfg2a Source", "", false, "", "", "", ""));
		assertNotNull(find(config.getAllLanguagePair(), "languagepaircode", 75001));
		assertEquals("cfg2a Target", config.getLanguagePair("75001", "", "", "", "", "", "", "").get(0).get("sourcelanguagename"));

		config.updateLanguagePair("75001", "75003", "", "", true, userId);
		assertEquals(true, TestRows.value("select disabled from languagepair where languagepaircode=75003"));
		assertNull(TestRows.value("select languagepaircode from languagepair where languagepaircode=75001"));
		assertTrue(config.checkLanguagePairExist("75999", "75001", "75000", "add", ""));
		assertFalse(config.checkLanguagePairExist("75999", "75001", "75002", "add", ""));
	}

	@Test
	void c22PairDuplicatesFiltersAndPaging() throws Exception {
		Config2 config = new Config2();
		Exception dup = assertThrows(Exception.class, () -> config.insertLanguagePair("75005", "75000", "75001", false, userId));
		assertEquals("LanguagePair already exists.", dup.getMessage());
		assertThrows(Exception.class, () -> config.insertLanguagePair("75000", "75001", "75000", false, userId));
		config.insertLanguagePair("75001", "75001", "75000", true, userId);

		assertFalse(config.checkLanguagePairExist("75000", "75000", "75001", "edit", ""), "the row being edited does not count");
		assertTrue(config.checkLanguagePairExist("75000", "75000", "75001", "edit", "75001"), "renaming onto another code");
		assertThrows(Exception.class, () -> config.updateLanguagePair("75001", "", "75000", "75001", false, userId));

		assertTrue(config.getLanguagePair("75001", "", "", "", "", "", "", "", "").isEmpty(), "disabled pairs are left out");
		assertNull(find(config.getLanguagePairList("", "75001", "", "", "", false, "", "", "", "", "", ""), "languagepaircode", 75001));
		assertEquals(1, config.getLanguagePairList("", "75001", "", "", "", true, "", "", "", "", "", "").size(), "an admin sees disabled pairs");
		assertTrue(config.getLanguagePairList("", "75001", "", "", "0", true, "", "", "", "", "", "").isEmpty());
		assertEquals(1, config.getLanguagePair("", "", "75001", "false", "0", "1", "languagepaircode", "desc").size());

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
		config.insertLanguage("75003", "cfg2a New", "c2an", "0", userId);

		assertEquals("C2AN", config.getLanguage("75003", "", "").get(0).get("languageabbreviation"));
		assertEquals("cfg2a New", config.getLanguageList("", "C2AN", "", "false").get(0).get("languagename"));
		assertEquals(1, config.getLanguage("", "cfg2a New", "", "0", "0", "10", "language", "asc").size());
		assertEquals(1, config.getLanguageList("", "", "", "", "75003-cfg2a New(C2AN", "", "", "", "").size());
		assertNotNull(find(config.getAllLanguage(), "languagecode", 75003));
		assertEquals("cfg2a-user", config.getLanguageByCode("75003").get(0).get("createdbyname"));

		config.updateLanguage("75003", "cfg2a Renamed", "c2ar", "true", userId);
		HashMap<String, Object> row = config.getLanguageByCode("75003").get(0);
		assertEquals("cfg2a Renamed", row.get("language"));
		assertEquals("C2AR", row.get("languageabbreviation"));
		assertEquals(true, row.get("disabled"));
		assertTrue(config.checkLanguageExist("75999", "", "C2AR", "add"));
	}

	@Test
	void c23LanguageDuplicatesDisabledAndNewCode() throws Exception {
		Config2 config = new Config2();
		assertThrows(Exception.class, () -> config.insertLanguage("75003", "cfg2a Dup", "C2AS", "0", userId), "abbreviation in use");
		assertThrows(Exception.class, () -> config.insertLanguage("75000", "cfg2a Dup", "C2AX", "0", userId), "code in use");
		assertThrows(Exception.class, () -> config.updateLanguage("75000", "cfg2a Source", "C2AT", "0", userId));
		config.updateLanguage("75000", "cfg2a Source", "C2AS", "1", userId);
		assertEquals(true, TestRows.value("select disabled from language where languagecode=75000"));

		assertTrue(config.getLanguage("75002", "", "").isEmpty(), "disabled languages are left out");
		assertEquals(1, config.getLanguageList("75002", "", "", "").size());
		assertTrue(config.getLanguageList("75002", "", "", "0").isEmpty());
		assertTrue(config.getLanguageByCode("75999").isEmpty());

		TestRows.update("update counterconfig set nextvalue=1 where `key`='languagecode'");
		config.insertLanguage("", "cfg2a Numbered", "C2AZ", "0", userId);
		Object code = TestRows.value("select languagecode from language where language='cfg2a Numbered'");
		assertTrue(((Integer) code) > 75002, "a blank code takes the next code");
	}

	// C2-4
	@Test
	void c24NextCodesAndCounters() throws Exception {
		TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('cfg2a-counter', 5)");
		Config2 config = new Config2();
		assertEquals(5, config.getCountersConfig("cfg2a-counter"));
		config.updateCounterConfig("41", "cfg2a-counter");
		assertEquals(42, config.getCountersConfig("cfg2a-counter"));

		assertTrue(config.getNextCode("language", "languagecode", "") > 75002);
		String next = config.getNextLanguage();
		assertTrue(Integer.parseInt(next) > 75002);
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("languagecode"));
		next = config.getNextLanguagePair();
		assertTrue(Integer.parseInt(next) > 75000);
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("languagepaircode"));
		assertTrue(Integer.parseInt(config.getNextLanguagePair(true)) > 75000);

		domain(75050, 1, 7);
		next = config.getNextDomain("domaincodecapitalize");
		assertTrue(Integer.parseInt(next) > 75050);
		assertEquals(Integer.parseInt(next) + 1, config.getCountersConfig("domaincodecapitalize"));
	}

	@Test
	void c24CounterRulesAndEmptyTable() throws Exception {
		Config2 config = new Config2();
		assertEquals(-1, config.getCountersConfig("cfg2a-missing"));

		TestRows.update("update counterconfig set nextvalue=1000000000 where `key`='languagecode'");
		assertEquals("1000000000", config.getNextLanguage(), "the counter wins when it is ahead of the table");
		assertEquals(1000000001, config.getCountersConfig("languagecode"));

		TestRows.update("update counterconfig set nextvalue=1 where `key`='domaincodetranslate'");
		domain(75040, 0, 7);
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, enginetype, disabled) values (99075000,'cfg2a-reserved',75000,0,0)");
		int domainCode = Integer.parseInt(config.getNextDomain("domaincodetranslate"));
		assertTrue(domainCode > 75040 && domainCode < 99000000, "codes 99000000-99999999 are skipped");

		// Pairs of this test are all 800 and above, so below 800 only others' pairs count: none
		// on a fresh database, where the next code is 1 instead of null.
		Object max = TestRows.value("select max(languagepaircode) from languagepair where languagepaircode<800");
		int expected = max == null ? 1 : ((Integer) max) + 1;
		assertEquals(String.valueOf(expected), config.getNextLanguagePair(false));
	}
}
