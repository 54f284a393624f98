/*
 * Integration tests that run Config4_4p1 against a live database. Before each test, accounts,
 * languages and language pairs in the 80100-80199 range are seeded; afterwards every row in that
 * range, or with a "pkg-" or "pkg-p1" name, is deleted. Each test writes rows through Config4_4p1
 * or directly through TestRows, reads them back through the class's getters, and checks version 4
 * columns, filters, balance arithmetic, credit consumption and counters. The pack and row helpers
 * turn package inserts and lookups into plain integer ids, so the assertions can compare ids.
 */
package com.talbevex.util;

import static com.talbevex.util.Config4Test.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;
import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Config4_4p1's own versions of C4-1 .. C4-5 and C4-7 .. C4-12, on codes 80100-80199 and names starting with "pkg-". */
class Config4_4p1Test {
	Config4_4p1 config;

	/** A version 4 package of account 80100 through insertUsePackage; returns its id. */
	int pack(String... keyValues) throws Exception {
		// The defaults go in first so that the caller's pairs, merged by putAll, replace them; for
		// example, pack("accountno", "80101") makes a version 4 package for the second account.
		HashMap<String, String> m = map("accountno", "80100", "lseactiveversion", "4", "createdby", "80100");
		m.putAll(map(keyValues));
		config.insertUsePackage(m);
		// The new id is read back as the largest id for the package's account, which assumes ids
		// only grow and nothing else inserts into that account at the same time; the result is
		// cast through Number because the JDBC type of max() is not fixed.
		return ((Number) TestRows.value("select max(id) from usepackage where accountno=?", m.get("accountno"))).intValue();
	}

	/**
	 * Every filter except the id is passed as an empty string, and get(0) throws
	 * IndexOutOfBoundsException when no package has that id.
	 */
	HashMap<String, Object> row(int id) throws Exception {
		return config.getUsePackage(String.valueOf(id), "", "", "", "", "", "", "", "", "", "", "", "", "", "").get(0);
	}

	@BeforeEach
	void rows() throws Exception {
		config = new Config4_4p1(Fakes.servletContext());
		TestRows.insert("insert into account (accountno, shortname) values (80100,'pkg-c4p1 account'),(80101,'pkg-c4p1 other')");
		// Both languages are enabled; their abbreviations PKGA and PKGB come back in the pair and
		// domain names checked later.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (80100,'pkg-Src41','PKGA',0),(80101,'pkg-Tgt41','PKGB',0)");
		// Pair 80100 runs from PKGA to PKGB and is enabled; pair 80101 runs the other way and is
		// disabled, which c4_8 relies on to test the disabled filter.
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (80100,80100,80101,0),(80101,80101,80100,1)");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from usepackage where accountno between 80100 and 80199");
		TestRows.update("delete from usepackagetype where usepackagetypename like 'pkg-%'");
		TestRows.update("delete from accountdomaindedicated where translateserverid between 80100 and 80199");
		TestRows.update("delete from accountdomain where accountno between 80100 and 80199");
		TestRows.update("delete from subdomainversion where domaincode between 80100 and 80199");
		TestRows.update("delete from domain where domaincode between 80100 and 80199");
		TestRows.update("delete from topleveldomain where id between 80100 and 80199");
		TestRows.update("delete from languagepair where languagepaircode between 80100 and 80199");
		TestRows.update("delete from language where languagecode between 80100 and 80199");
		TestRows.update("delete from translatecheck where domaincode between 80100 and 80199");
		// The machineservice links are found through their machines' ipaddress, so they must be
		// deleted before the machine rows, or the subquery would no longer match them.
		TestRows.update("delete from machineservice where machineid in (select id from machine where ipaddress like 'pkg-p1%')");
		TestRows.update("delete from machine where ipaddress like 'pkg-p1%'");
		TestRows.update("delete from service where name like 'pkg-p1%'");
		TestRows.update("delete from counterconfig where `key` like 'pkg-%'");
		// The accounts are deleted last, after the packages, domains and account domain rows that
		// carry their numbers.
		TestRows.update("delete from account where accountno between 80100 and 80199");
	}

	@Test
	void c4_1_packageTypesWithVersion4Defaults() throws Exception {
		// Setting lseactiveversion to 4 takes the version 4 path, which stores the basic engine
		// and language processing defaults.
		config.insertUsePackageType(map("lseactiveversion", "4", "usepackagetypename", "pkg-p1-basic", "defaultwords", "2000", "defaultbasicengines", "2", "defaultbasicenginemonths", "6", "defaultlanguageprocessingmonths", "3"));
		// With no lseactiveversion this is a version 3 insert, so the basic engine default of 9 is
		// expected to be dropped.
		config.insertUsePackageType(map("usepackagetypename", "pkg-p1-v3", "defaultcustomengines", "4", "defaultbasicengines", "9"));
		HashMap<String, Object> basic = config.getUsePackageType("", "pkg-p1-basic", "", "", "", "1000", "3000", "", "", "", "").get(0);
		assertEquals(2, basic.get("defaultbasicengines"));
		assertEquals(3, basic.get("defaultlanguageprocessingmonths"));
		// The like pattern matches both types; the test expects the row that comes back first to
		// be the version 3 type.
		HashMap<String, Object> v3 = config.getUsePackageType("", "pkg-p1-%", "", "4", "4", "", "", "", "", "", "").get(0);
		assertNull(v3.get("defaultbasicengines"), "version 3 writes only the version 3 defaults");

		String code = String.valueOf(basic.get("usepackagetypecode"));
		// A version 4 update rewrites the whole set of version 4 defaults, so defaultbasicengines,
		// which is not in this map, is expected to become null (see the assertion two lines down).
		config.updateUsePackageType(map("lseactiveversion", "4", "usepackagetypecode", code, "usepackagetypename", "pkg-p1-full", "defaultsingleengines", "1", "defaultediscoverygbs", "10"));
		HashMap<String, Object> full = config.getUsePackageType(code, "", "", "", "", "", "", "", "", "", "").get(0);
		assertEquals("pkg-p1-full", full.get("usepackagetypename"));
		assertEquals(10, full.get("defaultediscoverygbs"));
		assertNull(full.get("defaultbasicengines"));
		config.deleteUsePackageType(code);
		assertTrue(config.getUsePackageType(code, "", "", "", "", "", "", "", "", "", "").isEmpty());
	}

	@Test
	void c4_2_listAndCountAnAccountsPackages() throws Exception {
		// Package A: invoice 300 in USD, words starting three days ago; it has the lowest id of
		// the three.
		int first = pack("purchaserefid", "pkg-p1-A", "invoicevalue", "300", "currency", "USD", "wordstartdate", day(-3), "wordsstartbalance", "100");
		pack("purchaserefid", "pkg-p1-B", "disabled", "true", "wordstartdate", day(-1));
		// Belongs to the other account, so the account filter must leave it out while the
		// purchaserefid prefix search also misses it, since it has no reference.
		pack("accountno", "80101");
		ArrayList<HashMap<String, Object>> list = config.getUsePackage("", "80100", "", "", "", "", "", "", "", "", "", "", "", "", "");
		assertEquals(2, list.size());
		assertEquals(first, list.get(0).get("id"));
		// currencyvalue joins the currency and the invoice value with one space: "USD" + " " +
		// "300".
		assertEquals("USD 300", list.get(0).get("currencyvalue"));
		assertEquals("pkg-c4p1 account", list.get(0).get("accountname"));
		// Setting the twelfth argument to "true" narrows the account's two packages to B, the only
		// one created with disabled=true.
		assertEquals(1, config.getUsePackageTotal("", "80100", "", "", "", "", "", "", "", "", "", "true", "", "", ""));
		// With only the purchaserefid prefix "pkg-p1-" given, A and B match across all accounts,
		// giving 2.
		assertEquals(2, config.getUsePackageTotal("", "", "", "", "pkg-p1-", "", "", "", "", "", "", "", "", "", ""));
		assertEquals(first, config.getUsePackage("", "80100", "", "", "", "", "", "", "", "", "", "", "", "", "", "u.id desc", "1", "5").get(0).get("id"));
	}

	@Test
	void c4_3_createAndEditAVersion4Package() throws Exception {
		// One insert fills word, basic engine, eDiscovery, language processing and cost columns
		// together, so one read can check that the version 4 columns round-trip.
		int id = pack("title", "pkg-p1-pack", "wordstartdate", day(-1), "wordenddate", day(30), "wordsstartbalance", "1000", "wordalertdays", "5",
				"basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "4", "basicengineused", "1",
				"ediscoverygbstartbalance", "20", "languageprocessingstartbalance", "7", "engineunitcost", "12.5", "custom2label", "pkg-extra", "comment", "pkg");
		HashMap<String, Object> r = row(id);
		assertEquals("pkg-p1-pack", r.get("title"));
		assertEquals(4, r.get("basicenginestartbalance"));
		assertEquals(1, r.get("basicengineused"));
		assertEquals(20, r.get("ediscoverygbstartbalance"));
		// compareTo ignores scale, so 12.5 equals a decimal column value read back as, say, 12.50,
		// where equals would fail.
		assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) r.get("engineunitcost")));
		assertEquals(false, r.get("disabled"));

		// This version 4 update leaves out basicengineused and every date, and the following
		// asserts show the two different outcomes: the counter keeps its 1, while wordstartdate
		// becomes null.
		config.updateUsePackage(map("lseactiveversion", "4", "usepackageid", String.valueOf(id), "accountno", "80100", "title", "pkg-p1-edit",
				"basicenginestartbalance", "6", "languageprocessingused", "2", "wordsused", "10", "disabled", "true", "updatedby", "80101"));
		r = row(id);
		assertEquals("pkg-p1-edit", r.get("title"));
		assertEquals(6, r.get("basicenginestartbalance"));
		assertEquals(1, r.get("basicengineused"), "a usage counter not supplied stays");
		assertEquals(2, r.get("languageprocessingused"));
		assertEquals(10, r.get("wordsused"));
		assertEquals(true, r.get("disabled"));
		assertNull(r.get("wordstartdate"));

		// No lseactiveversion, so this update takes the version 3 path; it changes the word
		// balance but must not touch the version 4 title set above.
		config.updateUsePackage(map("usepackageid", String.valueOf(id), "accountno", "80100", "wordsstartbalance", "50", "updatedby", "80100"));
		r = row(id);
		assertEquals(50, r.get("wordsstartbalance"));
		assertEquals("pkg-p1-edit", r.get("title"), "version 3 leaves the version 4 columns");
	}

	@Test
	void c4_4_balanceSummaries() throws Exception {
		// 1000 words with 250 used leaves 750 available; this is the only package the active
		// summary should return.
		int words = pack("wordstartdate", day(-10), "wordenddate", day(20), "wordsstartbalance", "1000", "wordsused", "250");
		// Same window and balance as the first package, but disabled, so neither summary counts
		// it.
		pack("wordstartdate", day(-10), "wordenddate", day(20), "wordsstartbalance", "1000", "disabled", "true");
		// The engine window ended 20 days ago, so its 5 engines give 0 available.
		pack("enginestartdate", day(-40), "engineenddate", day(-20), "enginesstartbalance", "5");
		// Basic engines: 3 minus 1 used gives 2. The eDiscovery file balance of -1 is passed
		// through unchanged. Language processing has 9, but the window ended yesterday, so it
		// gives 0.
		pack("basicenginestartdate", day(-10), "basicengineenddate", day(20), "basicenginestartbalance", "3", "basicengineused", "1",
				"ediscoveryfilestartdate", day(-10), "ediscoveryfileenddate", day(20), "ediscoveryfilestartbalance", "-1",
				"languageprocessingstartdate", day(-20), "languageprocessingenddate", day(-1), "languageprocessingstartbalance", "9");

		ArrayList<HashMap<String, Object>> active = config.getActiveUsePackageSummary("80100");
		assertEquals(1, active.size(), "disabled and expired packages are left out");
		assertEquals(words, active.get(0).get("id"));

		ArrayList<HashMap<String, Object>> current = config.getCurrentUsePackageSummary("80100");
		// Three rows: all packages except the disabled one, even those that have expired.
		assertEquals(3, current.size());
		// The totals are summed over every row, so a column a package doesn't use must contribute
		// 0 for these exact sums to hold.
		long words750 = 0, basic = 0, files = 0, language = 0, engines = 0;
		for (HashMap<String, Object> r : current) {
			words750 += ((Number) r.get("wordsavailable")).longValue();
			basic += ((Number) r.get("basicengineavailable")).longValue();
			files += ((Number) r.get("ediscoveryfileavailable")).longValue();
			language += ((Number) r.get("languageprocessingavailable")).longValue();
			engines += ((Number) r.get("enginesavailable")).longValue();
		}
		assertEquals(750, words750);
		assertEquals(2, basic);
		// The other rows give 0, so the total is the -1 of the single eDiscovery file balance.
		assertEquals(-1, files);
		assertEquals(0, language, "expired");
		assertEquals(0, engines, "expired");
	}

	// C4-5, as Project4_4p1 charges engines: sufficient, insufficient and expired sides
	@Test
	void c4_5_checkAndConsumeEngineCredit() throws Exception {
		// Expired package with 9 engines; it must not count as credit.
		pack("enginestartdate", day(-60), "engineenddate", day(-1), "enginesstartbalance", "9");
		// The only open engine credit: 2 engines with 1 used leaves 1.
		int open = pack("enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "2", "enginesused", "1");
		pack("enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "5", "disabled", "true");
		int basic = pack("basicenginestartdate", day(-1), "basicengineenddate", day(20), "basicenginestartbalance", "3");

		// Without a version argument only the engine package counts; passing "4" also brings in
		// the basic engine package.
		assertEquals(1, config.getCustomEngineAvailable("80100").size());
		ArrayList<HashMap<String, Object>> v4 = config.getCustomEngineAvailable("80100", "4");
		assertEquals(2, v4.size());
		assertEquals(3L, ((Number) find(v4, "id", basic).get("basicenginestartbalance")).longValue());
		assertEquals(0L, ((Number) find(v4, "id", basic).get("basicengineused")).longValue());
		// The balance is 2 minus 1 from the open package; the expired and disabled packages add
		// nothing.
		assertEquals(1, config.getCustomEngineCurrentBalance("80100"));

		assertTrue(config.checkCreditAvailableByAccountNo("80100"));
		// Consuming a unit raises enginesused on the open package from 1 to 2 and records 80101 as
		// the updater.
		assertTrue(config.updateCustomEngineUnit("80100", "80101"));
		assertEquals(2, TestRows.value("select enginesused from usepackage where id=?", open));
		assertEquals(80101, TestRows.value("select updatedby from usepackage where id=?", open));
		// After that call 2 of 2 engines are used, so the check fails, a second consume returns
		// false and enginesused stays at 2.
		assertFalse(config.checkCreditAvailableByAccountNo("80100"), "insufficient: used up");
		assertFalse(config.updateCustomEngineUnit("80100", "80101"));
		assertEquals(2, TestRows.value("select enginesused from usepackage where id=?", open));

		// A balance of -1 would be unlimited, but the window has ended, so the check still fails.
		pack("accountno", "80101", "enginestartdate", day(-30), "engineenddate", day(-1), "enginesstartbalance", "-1");
		assertFalse(config.checkCreditAvailableByAccountNo("80101"), "expired unlimited package");
		int unlimited = pack("accountno", "80101", "enginestartdate", day(-1), "engineenddate", day(1), "enginesstartbalance", "-1");
		// The unlimited package starts with no engines used; this call and the count update by id
		// each add one, giving the 2 asserted below.
		assertTrue(config.updateCustomEngineUnit("80101", "80101"));
		config.updateCustomEngineUnitCount(String.valueOf(unlimited), "80101");
		assertEquals(2, TestRows.value("select enginesused from usepackage where id=?", unlimited));
	}

	@Test
	void c4_7_idCounters() throws Exception {
		// The counter starts at 7.
		TestRows.insert("insert into counterconfig (`key`, nextvalue) values ('pkg-p1-counter', 7)");
		// The call returns 7 and leaves 8. The next line raises it to 9, and the call after that
		// returns 9 and leaves 10.
		assertEquals(7, config.getCounterNextValueAndUpdate("pkg-p1-counter"));
		config.updateCounterConfigValue("pkg-p1-counter");
		assertEquals(9, config.getAndUpdateCounterConfigValue("pkg-p1-counter"));
		assertEquals(10, TestRows.value("select nextvalue from counterconfig where `key`='pkg-p1-counter'"));
		// Each thread gets a new instance from the no-argument constructor, so only the database
		// can keep the values apart.
		assertEquals(40, concurrently(() -> new Config4_4p1().getAndUpdateCounterConfigValue("pkg-p1-counter")).size(), "no value is given twice");
		concurrently(() -> { new Config4_4p1().updateCounterConfigValue("pkg-p1-counter"); return 0; });
		// 10, plus 40 taken, gives 50; plus 40 more increments gives 90. A lost update under
		// concurrency would leave the value lower.
		assertEquals(90, TestRows.value("select nextvalue from counterconfig where `key`='pkg-p1-counter'"), "no increment is lost");
		// A key with no counterconfig row gives -1 rather than an exception.
		assertEquals(-1, config.getCounterNextValueAndUpdate("pkg-p1-missing"));
	}

	@Test
	void c4_8_languageLookups() throws Exception {
		assertNotNull(find(config.getLanguageAbbreviationList(), "languageabbreviation", "PKGA"));
		// "false" and "0" are both passed as the disabled filter, and each keeps out pair 80101,
		// which is disabled.
		HashMap<String, Object> pair = config.getLanguagePairByCode("80100", "false").get(0);
		assertEquals("pkg-Tgt41", pair.get("targetlanguagename"));
		assertEquals("PKGA", pair.get("sourceabbreviation"));
		assertTrue(config.getLanguagePairByCode("80101", "0").isEmpty());
		assertTrue(config.checkLanguagePairExist("80101", "80101", "80100"));
		assertFalse(config.checkLanguagePairExist("80100", "80101", ""));
	}

	@Test
	void c4_9_anAccountsDomains() throws Exception {
		// A top-level domain owned by account 80100 that the three domains below hang from.
		TestRows.insert("insert into topleveldomain (id, accountno, tempflag) values (80100,80100,1)");
		// 80100 is released at version 3, 80101 is new and temporary, and 80102 is disabled.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, versionno, disabled, tempflag) values (80100,'pkg-p1-released',80100,80100,3,0,0),(80101,'pkg-p1-new',80100,80100,1,0,1),(80102,'pkg-p1-off',80100,80100,1,1,0)");
		// Domain 80100 has versions 2 and 3, both with status 7; domain 80101 has only version 1,
		// with status 2.
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (80100,3,7),(80100,2,7),(80101,1,2)");
		// Only the disabled domain's access has a date range, and it ended yesterday.
		TestRows.insert("insert into accountdomain (accountno, languagepaircode, domaincode, disabled, startdate, enddate) values (80100,80100,80100,0,null,null),(80100,80100,80101,0,null,null),(80100,80100,80102,0,?,?)", day(-9), day(-1));

		ArrayList<HashMap<String, Object>> owned = config.getDomainByAccount("80100", "");
		assertEquals(3, owned.size(), "version 4.1 keeps temporary domains");
		// The "false" filter leaves out the disabled domain 80102.
		assertEquals(2, config.getDomainByAccount("80100", "false").size());

		ArrayList<HashMap<String, Object>> translate = config.getDomainTranslate("80100", "", "", "false");
		assertEquals(2, translate.size(), "unreleased domains are listed too; ended access is not");
		// The status 7 versions of 80100 are joined in ascending order with a comma: "2,3". Domain
		// 80101 has none, so it gets null.
		assertEquals("2,3", find(translate, "domaincode", 80100).get("versionreleased"));
		assertNull(find(translate, "domaincode", 80101).get("versionreleased"));
		// The name is the pair code and the two language abbreviations joined by hyphens: 80100,
		// PKGA, PKGB.
		assertEquals("80100-PKGA-PKGB", find(translate, "domaincode", 80101).get("languagepairname"));
	}

	@Test
	void c4_10_translateChecks() throws Exception {
		// The check starts disabled, and its generated id is used to enable it.
		long check = TestRows.insert("insert into translatecheck (domaincode, disabled) values (80100,1)");
		assertEquals(1, config.getTranslateCheck("80100", "true").size());
		// Enabling the check moves it from the "true" list to the "false" list and records 80101
		// as the updater.
		config.setDisabledTranslateCheck(String.valueOf(check), "false", "80101");
		assertTrue(config.getTranslateCheck("80100", "true").isEmpty());
		assertEquals(80101, config.getTranslateCheck("80100", "false").get(0).get("updatedby"));
	}

	@Test
	void c4_11_machineAndServiceInventory() throws Exception {
		// One machine and one service, linked below through machineservice with their generated
		// ids.
		long m = TestRows.insert("insert into machine (ipaddress, user, pass, instanceid, disabled) values ('pkg-p1-host','pkg-root','pw','i-9',0)");
		long s = TestRows.insert("insert into service (name, path, user, lbname, realtimeservice, restartseq) values ('pkg-p1-rt','/srv/rt','rt','lb9',1,1)");
		TestRows.insert("insert into machineservice (machineid, serviceid) values (?,?)", m, s);
		HashMap<String, Object> info = config.getMachineServiceInfo("pkg-p1-host", "pkg-p1-rt").get(0);
		assertEquals("i-9", info.get("instanceid"));
		assertEquals("rt", info.get("serviceuser"));
		// With a blank service name, the machine's rows are still returned, carrying the machine's
		// own user.
		assertEquals("pkg-root", config.getMachineServiceInfo("pkg-p1-host", "").get(0).get("machineuser"));
		assertEquals("/srv/rt", find(config.getMachineServiceInfoAll(true), "servicename", "pkg-p1-rt").get("servicepath"));
		TestRows.update("update machine set disabled=1 where id=?", m);
		// Once the machine is disabled, the test expects the false call to leave out its service.
		assertNull(find(config.getMachineServiceInfoAll(false), "servicename", "pkg-p1-rt"));
	}

	@Test
	void c4_12_dropDedicatedServerLinks() throws Exception {
		// Two links on the same account domain, differing only in translate server, so the delete
		// must filter by server and not by account domain.
		TestRows.insert("insert into accountdomaindedicated (accountdomainid, translateserverid) values (5,80100),(5,80101)");
		config.deleteAccountDomainsDedicatedByTranslateServerId("80100");
		// count(*) comes back as a Long, hence 0L and 1L.
		assertEquals(0L, TestRows.value("select count(*) from accountdomaindedicated where translateserverid=80100"));
		assertEquals(1L, TestRows.value("select count(*) from accountdomaindedicated where translateserverid=80101"));
	}
}
