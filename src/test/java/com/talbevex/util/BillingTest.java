/*
 * Tests for Billing: checking, reserving, settling and reporting credit held in prepaid packages.
 * The static helpers buy packages through Config4.insertUsePackage and read back package columns,
 * reservation sums and unit rates with raw SQL. Each test then calls Billing and compares the
 * returned MyBilling/MyPack values and the stored rows. Package balances throughout are start
 * balance minus used minus what other jobs have reserved. A start balance of -1 marks an unlimited
 * package.
 */
package com.talbevex.util;

import static com.talbevex.util.Config4Test.day;
import static com.talbevex.util.Config4Test.find;
import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;
import com.talbevex.util.Billing.MyBilling;
import com.talbevex.util.Billing.MyPack;
import com.talbevex.util.Billing.PackType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Billing jobs BIL1 .. BIL8 on packages of accounts 80200-80399 (jobs 80200-80399, names "pkg-"). Every
 * package is bought through Config4.insertUsePackage with real dates: the sufficient sides are reached
 * only through packages inside their date window.
 */
class BillingTest {
	/**
	 * The message expected from Billing when an account has only expired packages of the kind
	 * asked for.
	 */
	static final String EXPIRED = "Account expired. Please contact your account manager.";
	Billing billing;

	/** A package of the account bought through Config4; returns its id. */
	static int pack(int accountNo, String... keyValues) throws Exception {
		// Defaults here can be overridden, because the caller's key/value pairs are applied
		// afterwards.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("accountno", String.valueOf(accountNo));
		m.put("status", "2");
		m.put("createdby", "80200");
		// Keys and values alternate, so keyValues must have even length or the i + 1 read goes out
		// of bounds.
		for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
		new Config4().insertUsePackage(m);
		// Takes the account's highest id as the new package. That holds only while packages of one
		// account are created one after another.
		return ((Number) TestRows.value("select max(id) from usepackage where accountno=?", accountNo)).intValue();
	}

	/**
	 * A word package whose start and end are passed through day(). The balance and used count are
	 * written as strings.
	 */
	static int words(int accountNo, int start, int end, int balance, int used) throws Exception {
		return pack(accountNo, "wordstartdate", day(start), "wordenddate", day(end), "wordsstartbalance", "" + balance, "wordsused", "" + used);
	}

	/**
	 * A unit package in the custom1 columns. invoicevalue is its price, which the cost checks
	 * divide by the balance.
	 */
	static int units(int accountNo, int start, int end, int balance, int used, int invoice) throws Exception {
		return pack(accountNo, "custom1startdate", day(start), "custom1enddate", day(end), "custom1startbalance", "" + balance, "custom1used", "" + used, "invoicevalue", "" + invoice);
	}

	static Object value(String column, int id) throws Exception {
		return TestRows.value("select " + column + " from usepackage where id=?", id);
	}

	/**
	 * A job can hold several reservation rows on one package, so they are summed. No rows gives 0
	 * instead of a null sum.
	 */
	static long reserved(int jobId, int packId, String column) throws Exception {
		Object sum = TestRows.value("select sum(" + column + ") from usepackagereservedcredit where jobid=? and usepackageid=?", jobId, packId);
		return sum == null ? 0 : ((Number) sum).longValue();
	}

	static int rate(String key) throws Exception {
		return ((Number) TestRows.value("select rate from unitrate where unitkey=?", key)).intValue();
	}

	@BeforeEach
	void rows() throws Exception {
		billing = new Billing();
		// Only 80200 has a report address; bil7 relies on the others falling back to a user
		// address.
		TestRows.insert("insert into account (accountno, shortname, reportemailaddress) values (80200,'pkg-bil A','pkg-a@report'),(80201,'pkg-bil B',null),(80202,'pkg-bil C',null),(80203,'pkg-bil D',null)");
	}

	@AfterEach
	void cleanup() throws Exception {
		// Child rows are removed before usepackage and account. Reservations are matched both by
		// job id and by belonging to a test package, since some are inserted directly.
		TestRows.update("delete from usepackagereservedcredit where jobid between 80200 and 80399 or usepackageid in (select id from usepackage where accountno between 80200 and 80399)");
		TestRows.update("delete from usepackagehistory where accountno between 80200 and 80399");
		TestRows.update("delete from accountusepackagesummary where accountno between 80200 and 80399");
		TestRows.update("delete from usepackage where accountno between 80200 and 80399");
		TestRows.update("delete from accountuser where username like 'pkg-bil%'");
		TestRows.update("delete from domain where domaincode between 80200 and 80399");
		TestRows.update("delete from topleveldomain where id between 80200 and 80399");
		TestRows.update("delete from unitrate where unitkey like 'pkg-%'");
		TestRows.update("delete from unitbilling where unitkey like 'pkg-%'");
		TestRows.update("delete from account where accountno between 80200 and 80399");
	}

	// BIL1
	@Test
	void bil1_checkCreditAndReserveSplitsTheWordsOverPackages() throws Exception {
		// The third package lies wholly in the past, so its 5000 words must not count.
		int older = words(80200, -10, 20, 1000, 0);
		int newer = words(80200, -5, 20, 800, 0);
		words(80200, -60, -30, 5000, 0);
		// 1500 words fill the older package first (1000), then take 500 from the newer one. The
		// last argument, 3, is stored as tucount.
		assertTrue(billing.CheckCreditAndReserve("80200", "1", "80200", "80200", 1500, 3));
		assertEquals(1000, reserved(80200, older, "wordsused"));
		assertEquals(500, reserved(80200, newer, "wordsused"));
		assertEquals(3, TestRows.value("select tucount from usepackagereservedcredit where jobid=80200 and usepackageid=?", newer));

		// Job 80200 left 300 words on the newer package, so 301 fails and reserves nothing.
		// Exactly 300 then succeeds.
		assertFalse(billing.CheckCreditAndReserve("80201", "1", "80200", "80200", 301, 1), "insufficient: other jobs' reservations count as spent");
		assertEquals(0L, TestRows.value("select count(*) from usepackagereservedcredit where jobid=80201"));
		assertTrue(billing.CheckCreditAndReserve("80201", "1", "80200", "80200", 300, 1));
		assertEquals(300, reserved(80201, newer, "wordsused"));
	}

	@Test
	void bil1_expiredAndUnlimitedWordPackages() throws Exception {
		words(80201, -60, -1, 5000, 0);
		// Only an expired limited package leads to an exception rather than a false result.
		Exception expired = assertThrows(Exception.class, () -> billing.CheckCreditAndReserve("80202", "1", "80201", "80200", 10, 1));
		assertEquals(EXPIRED, expired.getMessage());
		words(80202, -60, -1, -1, 0);
		assertEquals(EXPIRED, assertThrows(Exception.class, () -> billing.CheckCreditAndReserve("80202", "1", "80202", "80200", 10, 1)).getMessage());
		// An account with no package at all gives false, not the expired exception.
		assertFalse(billing.CheckCreditAndReserve("80202", "1", "80203", "80200", 0, 1), "no package at all");

		int unlimited = words(80202, -1, 30, -1, 0);
		// An unlimited package in its window covers any amount, here 999999.
		assertTrue(billing.CheckCreditAndReserve("80202", "2", "80202", "80200", 999999, 4));
		assertEquals(999999, reserved(80202, unlimited, "wordsused"));
		// A second reservation for the same job adds a row: 999999 + 5 = 1000004.
		billing.insertUsePackageReservedCredit(String.valueOf(unlimited), "80202", 5, "80200", "3", 1);
		assertEquals(1000004, reserved(80202, unlimited, "wordsused"));
	}

	@Test
	void bil1_checkWordCreditAndReserveForV3Accounts() throws Exception {
		// The first package has 400 - 100 = 300 words left and the second 500, so 600 words take
		// 300 from each, oldest first.
		int first = words(80200, -10, 20, 400, 100);
		int second = words(80200, -5, 20, 500, 0);
		MyBilling ok = billing.checkWordCreditAndReserve("80203", "1", "80200", "80200", 600, 2, "0", "true");
		assertTrue(ok.sufficientCredit);
		assertEquals(600, ok.packUsedTotal);
		assertEquals(2, ok.packList.size());
		assertEquals(300, ok.packList.get(0).used);
		assertEquals(String.valueOf(second), ok.packList.get(1).id);
		assertEquals(300, reserved(80203, first, "wordsused"));
		assertEquals(300, reserved(80203, second, "wordsused"));

		// After job 80203, 0 + 200 words remain, so 201 fails. packUsedTotal stays 0 and no row is
		// written.
		MyBilling short1 = billing.checkWordCreditAndReserve("80204", "1", "80200", "80200", 201, 2, "0", "1");
		assertFalse(short1.sufficientCredit, "insufficient: 200 words left");
		assertEquals(0, short1.packUsedTotal);
		assertEquals(0L, TestRows.value("select count(*) from usepackagereservedcredit where jobid=80204"));

		words(80201, -30, -1, 5000, 0);
		// Unlike CheckCreditAndReserve, this method reports insufficient for expired limited
		// packages. An expired unlimited package added next makes it throw.
		assertFalse(billing.checkWordCreditAndReserve("80204", "1", "80201", "80200", 1, 1, "0", "true").sufficientCredit, "expired limited packages alone read as insufficient");
		words(80201, -30, -1, -1, 0);
		assertEquals(EXPIRED, assertThrows(Exception.class, () -> billing.checkWordCreditAndReserve("80204", "1", "80201", "80200", 1, 1, "0", "true")).getMessage());
		int unlimited = words(80202, -1, 5, -1, 0);
		MyBilling all = billing.checkWordCreditAndReserve("80205", "1", "80202", "80200", 70000, 1, "0", "true");
		assertTrue(all.sufficientCredit);
		assertEquals(70000, reserved(80205, unlimited, "wordsused"));
	}

	@Test
	void bil1_checkWordCreditAndReserveBuysTheShortfallWithUnits() throws Exception {
		// 600 words cover part of a 1000-word job; the remaining 400 are bought from the unit
		// package at the word-basic rate.
		int wordPack = words(80200, -10, 20, 600, 0);
		int unitPack = units(80200, -10, 20, 100000, 0, 1000);
		int rate = rate("word-basic");
		MyBilling b = billing.checkWordCreditAndReserve("80210", "1", "80200", "80200", 1000, 1, "0", "false");
		assertTrue(b.sufficientCredit);
		assertEquals(600, b.packUsedTotal);
		assertEquals(rate, b.unitRate);
		assertEquals(400 * rate, b.unitsUsedTotal);
		assertEquals(600, reserved(80210, wordPack, "wordsused"));
		// The shortfall is reserved in custom1used: 400 × rate units.
		assertEquals(400 * rate, reserved(80210, unitPack, "custom1used"));
		assertEquals(PackType.Unit, b.packList.get(1).type);

		// Engine type "2" prices words at word-industry. The words are already reserved by job
		// 80210, so all 100000 must be bought, and only 100000 - 400 × basic rate units remain.
		// unitsNeeded is the difference.
		MyBilling industry = billing.checkWordCreditAndReserve("80211", "1", "80200", "80200", 100000, 1, "2", "false");
		assertFalse(industry.sufficientCredit, "insufficient units");
		assertEquals(100000 * rate("word-industry") - (100000 - 400 * rate), industry.unitsNeeded);
		assertEquals(0L, TestRows.value("select count(*) from usepackagereservedcredit where jobid=80211"));
		// Engine type "7" has no unit rate, which is reported as insufficient.
		assertFalse(billing.checkWordCreditAndReserve("80212", "1", "80200", "80200", 10, 1, "7", "false").sufficientCredit, "no unit rate for this engine type");

		// With both the unit and the unlimited word packages expired, the check throws.
		units(80201, -40, -10, 5000, 0, 50);
		words(80201, -40, -10, -1, 0);
		assertEquals(EXPIRED, assertThrows(Exception.class, () -> billing.checkWordCreditAndReserve("80213", "1", "80201", "80200", 1, 1, "0", "false")).getMessage());
	}

	// BIL2
	@Test
	void bil2_readPackageBalances() throws Exception {
		// w1 has 1000 - 100 - 200 (reserved below) = 700 left, plus 500 on the second package,
		// giving the total of 1200. The third has not started.
		int w1 = words(80200, -10, 20, 1000, 100);
		words(80200, -5, 20, 500, 0);
		words(80200, 5, 20, 700, 0);
		billing.insertUsePackageReservedCredit(String.valueOf(w1), "80220", 200, "80200", "1", 1);
		AtomicReference<Integer> total = new AtomicReference<Integer>(0);
		ArrayList<HashMap<String, Object>> limited = billing.getUsePackage("80200", total);
		assertEquals(2, limited.size(), "a package not yet started is left out");
		assertEquals(1200, total.get());
		assertEquals(700, ((Number) limited.get(0).get("wordremain")).intValue());
		words(80201, -9, -1, 100, 0);
		assertEquals(EXPIRED, assertThrows(Exception.class, () -> billing.getUsePackage("80201", total)).getMessage());

		AtomicReference<Boolean> expired = new AtomicReference<Boolean>();
		// The out-parameter tells "no unlimited package" (false) apart from "only an expired one"
		// (true); both return "".
		assertEquals("", billing.getUsePackageUnlimit("80200", expired));
		assertFalse(expired.get());
		words(80201, -9, -1, -1, 0);
		assertEquals("", billing.getUsePackageUnlimit("80201", expired));
		assertTrue(expired.get());
		int unlimited = words(80201, -1, 1, -1, 0);
		assertEquals(String.valueOf(unlimited), billing.getUsePackageUnlimit("80201", expired));
		assertFalse(expired.get());

		// u1 has 1000 - 200 - 300 reserved units = 500. The word reservation of 50 leaves custom1
		// unchanged. The second package has expired.
		int u1 = units(80202, -10, 20, 1000, 200, 1200);
		units(80202, -10, -1, 900, 0, 100);
		TestRows.insert("insert into usepackagereservedcredit (usepackageid, jobid, custom1used) values (?,80221,300)", u1);
		billing.insertUsePackageReservedCredit(String.valueOf(u1), "80221", 50, "80200", "1", 1);
		ArrayList<HashMap<String, Object>> unitRows = billing.getUsePackageUnit("80202", total);
		assertEquals(1, unitRows.size());
		assertEquals(500, total.get(), "word reservations do not lower units");
		AtomicReference<Integer> cost = new AtomicReference<Integer>();
		billing.getUsePackageUnitCost("80202", total, cost);
		assertEquals(500, total.get());
		// The cost of the remaining units is invoice × remaining / balance: 1200 × 500 / 1000 =
		// 600.
		assertEquals(600, cost.get(), "1200 * 500 / 1000");

		// Engines left: e1 3 - 1 = 2, the second has expired, and the single-engine package has 4
		// - 3 = 1.
		int e1 = pack(80203, "enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "3", "enginesused", "1");
		pack(80203, "enginestartdate", day(-10), "engineenddate", day(-2), "enginesstartbalance", "5");
		pack(80203, "singleenginestartdate", day(-10), "singleengineenddate", day(20), "singleenginestartbalance", "4", "singleengineused", "3");
		assertEquals(String.valueOf(e1), String.valueOf(billing.getUsePackageEngine("80203", total).get(0).get("id")));
		assertEquals(2, total.get());
		assertEquals(1, billing.getUsePackageSingleEngine("80203", total).size());
		assertEquals(1, total.get());
		assertEquals("", billing.getUsePackageEngineUnlimit("80203", expired));
		assertFalse(expired.get());
		pack(80203, "enginestartdate", day(-10), "engineenddate", day(-2), "enginesstartbalance", "-1");
		assertEquals("", billing.getUsePackageEngineUnlimit("80203", expired));
		assertTrue(expired.get());
	}

	// BIL3
	@Test
	void bil3_checkEngineCreditForV3Accounts() throws Exception {
		// The first package is used up and the second has one engine left, so only the second
		// appears in packList.
		pack(80200, "enginestartdate", day(-10), "engineenddate", day(20), "enginesstartbalance", "1", "enginesused", "1");
		int open = pack(80200, "enginestartdate", day(-5), "engineenddate", day(20), "enginesstartbalance", "2", "enginesused", "1");
		MyBilling ok = billing.checkEngineCreditAvailable("80200", "1", true);
		assertTrue(ok.sufficientCredit);
		assertEquals(PackType.Engine, ok.packType);
		assertEquals(1, ok.packAvailable);
		assertEquals(String.valueOf(open), ok.packList.get(0).id);

		TestRows.update("update usepackage set enginesused=2 where id=?", open);
		assertFalse(billing.checkEngineCreditAvailable("80200", "1", true).sufficientCredit, "insufficient: used up");
		// Expired unlimited engine packages give insufficient with an empty list, not the
		// exception.
		pack(80201, "enginestartdate", day(-10), "engineenddate", day(-1), "enginesstartbalance", "-1");
		MyBilling lapsed = billing.checkEngineCreditAvailable("80201", "1", true);
		assertFalse(lapsed.sufficientCredit, "expired engine packages are reported as insufficient");
		assertTrue(lapsed.packList.isEmpty());
		int unlimited = pack(80201, "enginestartdate", day(-1), "engineenddate", day(20), "enginesstartbalance", "-1");
		assertEquals(String.valueOf(unlimited), billing.checkEngineCreditAvailable("80201", "1", true).packList.get(0).id);
	}

	@Test
	void bil3_checkEngineCreditFromSingleEnginesOrUnits() throws Exception {
		// Engine type "0" with the flag false draws on the single-engine package while one is
		// left.
		int single = pack(80200, "singleenginestartdate", day(-10), "singleengineenddate", day(20), "singleenginestartbalance", "1", "singleengineused", "0");
		MyBilling trial = billing.checkEngineCreditAvailable("80200", "0", false);
		assertTrue(trial.sufficientCredit);
		assertEquals(PackType.SingleEngine, trial.packType);
		assertEquals(String.valueOf(single), trial.packList.get(0).id);

		// A trial domain created now under this account's top-level domain uses the monthly trial.
		// The check then switches to unit packages.
		TestRows.insert("insert into topleveldomain (id, accountno) values (80200,80200)");
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid, istrial, tempflag, createddate) values (80200,'pkg-trial',80200,1,0,now())");
		MyBilling exceeded = billing.checkEngineCreditAvailable("80200", "0", false);
		assertTrue(exceeded.trialExceed, "one trial engine a month");
		assertFalse(exceeded.sufficientCredit, "and no unit package to bill instead");
		assertEquals(PackType.Unit, exceeded.packType);

		int basic = rate("engine-basic");
		// Each unit is priced at invoice / balance. small has 10 units left worth 10 × 10 / 100 =
		// 1. big is priced at 1000 / 500 = 2 per unit, so its 500 units are worth 1000; available
		// cost is 1 + 1000 = 1001.
		int small = units(80200, -10, 20, 100, 90, 10);
		int big = units(80200, -5, 20, 500, 0, 1000);
		MyBilling byUnits = billing.checkEngineCreditAvailable("80200", "0", false);
		assertTrue(byUnits.sufficientCredit);
		assertEquals(basic, byUnits.unitsUsedCost);
		assertEquals(1001, byUnits.packAvailableCost);
		MyPack drained = byUnits.packList.get(0), rest = byUnits.packList.get(1);
		assertEquals(String.valueOf(small), drained.id);
		assertEquals(10, drained.used);
		assertEquals(1, drained.cost, "10 of 100 units left at 10 for the package");
		assertEquals(String.valueOf(big), rest.id);
		// The engine-basic cost is met first by small's value of 1; the rest, basic - 1, becomes
		// units of big at 500 / 1000 per cost unit.
		assertEquals((basic - 1) * 500 / 1000, rest.used);
		assertEquals(10 + (basic - 1) * 500 / 1000, byUnits.unitsUsedTotal);

		// 5 units left on big are worth 10, and small's are still worth 1, so 11 is available. The
		// professional rate minus 11 is still needed.
		TestRows.update("update usepackage set custom1used=495 where id=?", big);
		MyBilling professional = billing.checkEngineCreditAvailable("80200", "1", false);
		assertFalse(professional.sufficientCredit, "insufficient units");
		assertEquals(11, professional.packAvailableCost);
		assertEquals(rate("engine-professional") - 11, professional.unitsNeededCost);
		assertFalse(billing.checkEngineCreditAvailable("80200", "2", false).sufficientCredit, "no unit rate for this engine type");
		units(80201, -30, -1, 1000, 0, 1000);
		assertFalse(billing.checkEngineCreditAvailable("80201", "1", false).sufficientCredit, "expired unit packages");
	}

	@Test
	void bil3_checkRetrainAndUpgradeCredit() throws Exception {
		// A 1:1 unit package (1000 units for 1000), so costs and units coincide in the retrain
		// checks.
		int pack = units(80200, -10, 20, 1000, 0, 1000);
		MyBilling expert = billing.checkRetrainCreditAvailable("80200", "1", true);
		assertTrue(expert.sufficientCredit);
		// Engine type "1" with true uses the expert retrain rate; with false it uses the immediate
		// rate, and type "0" uses the basic retrain rate.
		assertEquals(rate("engine-retrain-professional-expert"), expert.unitRate);
		assertEquals(String.valueOf(pack), expert.packList.get(0).id);
		assertEquals(rate("engine-retrain-professional-expert"), expert.packList.get(0).used);
		assertEquals(rate("engine-retrain-professional-immediate"), billing.checkRetrainCreditAvailable("80200", "1", false).unitsUsedTotal);
		assertEquals(rate("engine-retrain-basic"), billing.checkRetrainCreditAvailable("80200", "0", false).unitsUsedCost);
		assertFalse(billing.checkRetrainCreditAvailable("80200", "5", false).sufficientCredit);

		// An upgrade costs the difference between the professional and basic engine rates.
		MyBilling upgrade = billing.checkUpgradeCreditAvailable("80200");
		int gap = rate("engine-professional") - rate("engine-basic");
		assertTrue(upgrade.sufficientCredit);
		assertEquals(gap, upgrade.unitRate);
		assertEquals(gap, upgrade.unitsUsedTotal);

		// One unit is left, so the amount still needed is each rate minus 1.
		TestRows.update("update usepackage set custom1used=999 where id=?", pack);
		MyBilling shortRetrain = billing.checkRetrainCreditAvailable("80200", "0", false);
		assertFalse(shortRetrain.sufficientCredit, "insufficient");
		assertEquals(rate("engine-retrain-basic") - 1, shortRetrain.unitsNeededCost);
		assertEquals(gap - 1, billing.checkUpgradeCreditAvailable("80200").unitsNeededCost);
		// Moving the end date into the past makes both checks insufficient, even with all units
		// unused.
		TestRows.update("update usepackage set custom1used=0, custom1enddate=? where id=?", day(-1), pack);
		assertFalse(billing.checkRetrainCreditAvailable("80200", "0", false).sufficientCredit, "expired");
		assertFalse(billing.checkUpgradeCreditAvailable("80200").sufficientCredit, "expired");

		TestRows.insert("insert into unitrate (unitkey, rate) values ('pkg-rate', 17)");
		assertEquals(17, billing.getUnitRate("pkg-rate"));
		assertEquals(0, billing.getUnitRate("pkg-none"));
		// Expects 100 from 1000, 500 and 200, consistent with 200 × 500 / 1000.
		assertEquals(100, billing.getUnitsAmountByCost(1000, 500, 200));
	}

	// BIL4
	@Test
	void bil4_settleOrReleaseReservations() throws Exception {
		// Words start at 100 used and units at 10 used, so charges can be read as increases.
		int pack = words(80200, -10, 20, 5000, 100);
		int unitPack = units(80200, -10, 20, 900, 10, 900);
		billing.insertUsePackageReservedCredit(String.valueOf(pack), "80230", 300, "80200", "1", 2);
		billing.insertUsePackageReservedCredit(String.valueOf(pack), "80230", 200, "80200", "2", 2);
		// The unit reservation is written directly, in custom1used, as chunk 3 of the same job.
		TestRows.insert("insert into usepackagereservedcredit (usepackageid, jobid, chunkno, custom1used) values (?,80230,3,40)", unitPack);
		billing.insertUsePackageReservedCredit(String.valueOf(pack), "80231", 70, "80200", "1", 1);

		assertEquals(3, billing.getReserveCredit("80230").size());
		// Totals are grouped per package: 300 + 200 words on pack, 40 units on unitPack.
		ArrayList<HashMap<String, Object>> totals = billing.getReserveCreditTotal("80230");
		HashMap<String, Object> words = find(totals, "usepackageid", pack);
		assertEquals(500, ((Number) words.get("wordsused")).intValue());
		assertEquals(40, ((Number) find(totals, "usepackageid", unitPack).get("custom1used")).intValue());

		// Writing a history entry charges its 500 words at once: 100 + 500 = 600.
		billing.insertUsepackagehistory("80230", "80200", String.valueOf(pack), "500", "80200", "7", "80000", "80001", "-US", "-GB");
		assertEquals(600, value("wordsused", pack));
		Object max = TestRows.value("select max(id) from usepackagehistory");
		assertEquals(500, TestRows.value("select wordsused from usepackagehistory where id=? and usepackageid=? and jobid=80230 and projectno=7 and targetlanguagevariant='-GB'", max, pack));

		// Settling adds the job's reservations on top: 600 + 500 = 1100 words and 10 + 40 = 50
		// units. An empty string is returned and the job's reservations are removed.
		assertEquals("", billing.updateUsePackageByReserveCredit("80230"));
		assertEquals(1100, value("wordsused", pack));
		assertEquals(50, value("custom1used", unitPack));
		assertTrue(billing.getReserveCredit("80230").isEmpty());
		assertEquals(1, billing.getReserveCredit("80231").size(), "other jobs keep theirs");

		// The argument is a job id; all of that job's reservations are dropped without touching
		// the package.
		billing.deleteUsePackageReservedCreditByID("80231");
		assertTrue(billing.getReserveCredit("80231").isEmpty());
		assertEquals(1100, value("wordsused", pack), "a released reservation charges nothing");
	}

	// BIL5
	@Test
	void bil5_chargeAnAccountDirectly() throws Exception {
		int first = words(80200, -10, 20, 1000, 0);
		int second = words(80200, -5, 20, 800, 0);
		billing.insertUsePackageReservedCredit(String.valueOf(first), "80240", 200, "80200", "1", 1);
		// 200 of first's 1000 words are held for job 80240, so 800 are charged there and 200 on
		// second. The second argument is written as updatedby.
		assertEquals("", billing.updateUsePackageByAccountNo("80241", "80201", "80200", 1000));
		assertEquals(800, value("wordsused", first), "reserved words stay for their job");
		assertEquals(200, value("wordsused", second));
		assertEquals(80201, value("updatedby", second));

		// Only 600 words are left on second, so a 5000-word charge stops at 800 used.
		billing.updateUsePackageByAccountNo("80241", "80201", "80200", 5000);
		assertEquals(800, value("wordsused", second), "insufficient: charged up to what is left, no further");

		// The unlimited package takes the whole charge before the limited one is touched.
		int unlimited = words(80201, -1, 20, -1, 0);
		int limited = words(80201, -10, 20, 500, 0);
		billing.updateUsePackageByAccountNo("80242", "80200", "80201", 7000);
		assertEquals(7000, value("wordsused", unlimited));
		assertEquals(0, value("wordsused", limited));

		words(80202, -10, -1, 500, 0);
		assertEquals(EXPIRED, assertThrows(Exception.class, () -> billing.updateUsePackageByAccountNo("80243", "80200", "80202", 10)).getMessage());
	}

	// BIL6
	@Test
	void bil6_customPrefixBalanceTracking() throws Exception {
		// Any column prefix works; custom2 is used here. The second package is outside its date
		// window.
		int id = pack(80200, "custom2startdate", day(-10), "custom2enddate", day(20), "custom2startbalance", "100", "custom2used", "10", "custom2label", "pkg-pages");
		pack(80200, "custom2startdate", day(-30), "custom2enddate", day(-1), "custom2startbalance", "100");
		ArrayList<HashMap<String, Object>> rows = billing.getUsePackageTracking("80200", "custom2");
		assertEquals(1, rows.size(), "only the package inside its window");
		assertEquals(100L, ((Number) rows.get(0).get("custom2startbalance")).longValue());
		assertEquals(10L, ((Number) rows.get(0).get("custom2used")).longValue());

		// update adds to custom2used and rollback subtracts. The Hashtable forms apply a
		// per-package amount: 10 + 5 + 20 - 5 - 30 = 0.
		billing.updateUsePackageTracking(String.valueOf(id), "5", "custom2");
		assertEquals(15, value("custom2used", id));
		Hashtable<String, Object> amounts = new Hashtable<String, Object>();
		amounts.put(String.valueOf(id), 20);
		billing.updateUsePackageTracking(amounts, "custom2");
		assertEquals(35, value("custom2used", id));
		billing.rollbackUsePackageTracking(String.valueOf(id), "5", "custom2");
		assertEquals(30, value("custom2used", id));
		amounts.put(String.valueOf(id), 30);
		billing.rollbackUsePackageTracking(amounts, "custom2");
		assertEquals(0, value("custom2used", id));
	}

	// BIL7
	@Test
	void bil7_expiryAndLowCreditAlertLists() throws Exception {
		TestRows.insert("insert into accountuser (username, accountno, email) values ('pkg-bil user',80200,'pkg-a@user'),('pkg-bil other',80201,'pkg-b@user'),('pkg-bil nomail',80202,'')");
		// 80200's word and engine packages end inside the day 1 to 7 window, with 3000 words and 2
		// engines left.
		pack(80200, "wordstartdate", day(-30), "wordenddate", day(3), "wordsstartbalance", "5000", "wordsused", "2000");
		pack(80200, "enginestartdate", day(-30), "engineenddate", day(5), "enginesstartbalance", "3", "enginesused", "1");
		pack(80201, "wordstartdate", day(-30), "wordenddate", day(40), "wordsstartbalance", "-1");
		pack(80202, "wordstartdate", day(-30), "wordenddate", day(40), "wordsstartbalance", "1000", "wordsused", "900");

		ArrayList<HashMap<String, Object>> expiring = billing.getUsePackageNotifyExpire(day(1), day(7));
		HashMap<String, Object> a = find(expiring, "accountno", 80200);
		assertEquals(3000L, ((Number) a.get("wordcreditremaining")).longValue());
		assertEquals(2L, ((Number) a.get("enginecreditremaining")).longValue());
		// 80201's package ends on day 40, outside the window.
		assertNull(find(expiring, "accountno", 80201));
		// Each call also writes a summary row; expiry rows leave creditavailable null.
		assertEquals(3000, TestRows.value("select wordcreditremaining from accountusepackagesummary where accountno=80200 and usepackagetype=1 and creditavailable is null"));

		// The threshold is 1500: 80200 has 3000 left and 80201 is unlimited, so only 80202 (100
		// left) is listed. Its summary row stores the threshold.
		ArrayList<HashMap<String, Object>> low = billing.getUsePackageNotifyCredit(day(0), "1500", "0");
		assertNull(find(low, "accountno", 80200));
		assertNull(find(low, "accountno", 80201), "unlimited");
		assertEquals(100L, ((Number) find(low, "accountno", 80202).get("wordcreditremaining")).longValue());
		assertEquals(1500, TestRows.value("select creditavailable from accountusepackagesummary where accountno=80202 and usepackagetype=2 and startdate is null"));

		// This package ends within its 7 alert days and is below its alert balance of 100, with 50
		// left; quiet has 990 and ends on day 30.
		int alert = pack(80203, "custom1startdate", day(-30), "custom1enddate", day(5), "custom1startbalance", "1000", "custom1used", "950", "custom1alertdays", "7", "custom1alertbalance", "100", "custom1label", "pkg-pages");
		int quiet = pack(80203, "custom1startdate", day(-30), "custom1enddate", day(30), "custom1startbalance", "1000", "custom1used", "10", "custom1alertdays", "7", "custom1alertbalance", "100");
		HashMap<String, Object> soon = find(billing.getUsePackageCustomNotifyExpire(day(0), "custom1"), "accountno", 80203);
		assertEquals(50L, ((Number) soon.get("custom1creditremaining")).longValue(), "only the package ending within its alert days");
		HashMap<String, Object> lowUnits = find(billing.getUsePackageCustomNotifyCredit(day(0), "custom1"), "accountno", 80203);
		assertEquals(50L, ((Number) lowUnits.get("custom1creditremaining")).longValue());
		// Only the package that qualified for an alert gets a sent date.
		billing.updateUsepackageAlertSentDate(day(0), "custom1");
		assertNotNull(value("custom1alertsentdate", alert));
		assertNull(value("custom1alertsentdate", quiet));

		// Every account in the list gets a row. The account's report address is preferred, as
		// 80200 shows, and the user's address is used when none is set, as 80201 shows.
		ArrayList<HashMap<String, Object>> emails = billing.getAccountEmails("80200,80201,80202");
		assertEquals(3, emails.size());
		assertNotNull(find(emails, "email", "pkg-a@report"));
		assertEquals("pkg-b@user", find(emails, "accountno", 80201).get("email"));
	}

	// BIL8
	@Test
	void bil8_unitBillingTable() throws Exception {
		// The unitkey prefix matches the cleanup pattern, so the row is removed afterwards.
		TestRows.insert("insert into unitbilling (unitkey, units, price) values ('pkg-units-1000', 1000, 90)");
		HashMap<String, Object> row = find(billing.getUnitBilling(), "unitkey", "pkg-units-1000");
		assertEquals(1000, row.get("units"));
		assertEquals(90, row.get("price"));
	}
}
