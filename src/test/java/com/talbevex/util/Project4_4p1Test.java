/*
 * Integration tests for Project4_4p1, run against a live database through TestRows. Each test
 * inserts its own marked rows, calls the class under test, and then checks both the returned row
 * maps and the tables themselves. The outer class covers projects, code tables, custom engines,
 * engine credit drawn from use packages, default top-level domains and sub-domains, on codes
 * 86000-86499 and names starting "prjb-". The nested Part2 covers sub-domain tags, sub-domain
 * versions, data catalog files, version links and change reports, on 86500-86999 and names
 * starting "catb-". Each setup saves a counter that the code advances, and each cleanup deletes
 * the marked rows and writes that counter back.
 */
package com.talbevex.util;

import static com.talbevex.util.Config4Test.day;
import static com.talbevex.util.Config4Test.map;
import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Project4_4p1 jobs Q1 .. Q8, on rows with codes and numbers 86000-86499 and names starting with
 * "prjb-". The custom engine made by engine(): top-level domain 86000 of account 86000 (PRJBS to
 * PRJBT) with sub-domain 86000 (version 1 live with status 7, version 2 in training with status 4)
 * and sub-domain 86001 (version 1 in preparation). Engine credit is drawn from usepackage rows of
 * account 86000 bought through Config4_4p1.insertUsePackage.
 */
class Project4_4p1Test {
	/**
	 * Value of the projectno counter before the test. insertProject advances this counter, so
	 * cleanup writes the saved value back to keep later runs numbering from the same place.
	 */
	Object savedProjectNo;
	/**
	 * Generated key of the test's accountuser row, held as a string. It is passed as the acting
	 * user to every write and stored in createdby columns, so joins that resolve a creator's name
	 * (usercreate, createdbyname) find "prjb-user".
	 */
	String userId;
	/**
	 * A fresh instance per test, built in setup; the tests share no instance state through it.
	 */
	Project4_4p1 project;

	/**
	 * JUnit 5 also runs this outer setup, and the outer cleanup, around every test in the nested
	 * Part2, so the prjb rows are present there as well.
	 */
	@BeforeEach
	void rows() throws Exception {
		// Read before any insert, so the saved value is the counter as the previous run left it.
		savedProjectNo = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		// Two languages whose abbreviations PRJBS and PRJBT are the values the top-level domain
		// rows and the language filters of the read methods use.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (86000,'prjb-Source','PRJBS',0),(86001,'prjb-Target','PRJBT',0)");
		// Pair 86000 runs from PRJBS to PRJBT and pair 86001 runs the other way; q5 moves a
		// top-level domain onto 86001 to check that its sub-domains follow.
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (86000,86000,86001,0),(86001,86001,86000,0)");
		// Account 86001 owns the foreign rows that permission checks must refuse, and a package
		// whose credit account 86000 must not draw.
		TestRows.insert("insert into account (accountno, shortname) values (86000,'prjb-account'),(86001,'prjb-other')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('prjb-user',86000)"));
		project = new Project4_4p1();
	}

	@AfterEach
	void cleanup() throws Exception {
		// Must run before the domain rows are deleted further down, because its subquery finds the
		// guidance ids through those domain rows. The email clause also catches guidance rows
		// written by insertSubDomain for a domain the subquery can no longer reach.
		TestRows.update("delete from domaincustomizationguidance where id in (select domaincustomizationguidanceid from domain where domaincode between 86000 and 86499) or email like 'prjb-%'");
		TestRows.update("delete from subdomaintags where domaincode between 86000 and 86499");
		TestRows.update("delete from subdomainversion where domaincode between 86000 and 86499");
		TestRows.update("delete from accountdomain where accountno between 86000 and 86499");
		TestRows.update("delete from accountenginesummary where accountno between 86000 and 86499");
		TestRows.update("delete from domain where domaincode between 86000 and 86499");
		TestRows.update("delete from topleveldomain where id between 86000 and 86499 or accountno between 86000 and 86499");
		TestRows.update("delete from defaulttopleveldomain where topleveldomainname like 'prjb-%'");
		TestRows.update("delete from templateengineassembly where name like 'prjb-%'");
		TestRows.update("delete from project where accountno between 86000 and 86499");
		TestRows.update("delete from projecttype where projecttypecode between 86000 and 86499");
		TestRows.update("delete from projectstatus where projectstatuscode between 86000 and 86499");
		TestRows.update("delete from usepackage where accountno between 86000 and 86499");
		// Each of these code tables keys on a column named after the table plus "code", for
		// example translationprojectstatuscode, so one statement shape serves all five.
		for (String table : new String[] { "translationprojectstatus", "customengineprojectstatus", "subdomainversiontype", "domaincustomizationguidancequality", "datacatalogfiletype" })
			TestRows.update("delete from " + table + " where " + table + "code between 86000 and 86499");
		TestRows.update("delete from languagepair where languagepaircode between 86000 and 86499");
		TestRows.update("delete from language where languagecode between 86000 and 86499");
		TestRows.update("delete from account where accountno between 86000 and 86499");
		TestRows.update("delete from accountuser where username like 'prjb-%'");
		// Puts the projectno counter back to the value saved in setup.
		TestRows.update("update counterconfig set nextvalue=? where `key`='projectno'", savedProjectNo);
	}

	/**
	 * Inserts a top-level domain on PRJBS to PRJBT named "prjb-tld-" plus the id, with
	 * topleveldomaintype 0. The basic, full and tempflag values are stored as given; tests pass 1
	 * or 0.
	 */
	private void topLevelDomain(int id, int accountNo, int basic, int full, int tempflag) throws Exception {
		TestRows.insert("insert into topleveldomain (id, accountno, sourcelanguage, targetlanguage, topleveldomainname, basiccustomization, fullcustomization, tempflag, topleveldomaintype, createddate, createdby, updateddate) values (?,?,'PRJBS','PRJBT',?,?,?,?,0,now(),?,now())",
				id, accountNo, "prjb-tld-" + id, basic, full, tempflag, userId);
	}

	/**
	 * Inserts a sub-domain on pair 86000 under the given top-level domain. liveVersion goes into
	 * versionno and is null for a sub-domain with no version live.
	 */
	private void domain(int code, int tld, int customizationType, Integer liveVersion) throws Exception {
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, customizationtype, versionno, tempflag, disabled, createddate, createdby, updateddate) values (?,?,86000,?,?,?,0,0,now(),?,now())",
				code, "prjb-d" + code, tld, customizationType, liveVersion, userId);
	}

	/**
	 * Inserts one version of a sub-domain. Only status 7 gets a bleu score and a release date, so
	 * only a live version looks released; every other status leaves both null.
	 */
	private void version(int code, int versionNo, int status) throws Exception {
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, bleu, releasedate, updateddate) values (?,?,?,?,?,now())",
				code, versionNo, status, status == 7 ? 41.5 : null, status == 7 ? "2026-01-02 00:00:00" : null);
	}

	/** The engine described in the class comment, with a project for sub-domain 86000. */
	private void engine() throws Exception {
		// Full and basic customization both set, not temporary, so this engine counts as full and
		// never as basic-only in the Q4 counts.
		topLevelDomain(86000, 86000, 1, 1, 0);
		// Sub-domain 86000 has customization type 1 and live version 1, matching version 1 below
		// with status 7.
		domain(86000, 86000, 1, 1);
		// Sub-domain 86001 has type 0 and no live version; its only version has status 1.
		domain(86001, 86000, 0, null);
		version(86000, 1, 7);
		// Version 2 with status 4 is the one the engine lists report as the training version,
		// named "Training".
		version(86000, 2, 4);
		version(86001, 1, 1);
		// Links sub-domain 86000 to account 86000 on pair 86000.
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (86000,86000,86000,0)");
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86000,'prjb-open')");
		// Only sub-domain 86000 gets a project row, and q7 expects getSubDomains to list only
		// sub-domains that have one. Its client reference and status name come back through that
		// join.
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode, clientref) values (86000,86000,86000,'prjb-folder',86000,5,'prjb-ref')");
	}

	/** A version 4 package of account 86000 bought as an account buys one; returns its id. */
	private int pack(String... keyValues) throws Exception {
		// Defaults for a package of account 86000: active version 4, created by the test user. Any
		// key passed in keyValues replaces the default of the same name, because putAll runs
		// afterwards; q5 uses this to buy a package for account 86001.
		HashMap<String, String> m = map("accountno", "86000", "lseactiveversion", "4", "createdby", userId);
		m.putAll(map(keyValues));
		// Goes through Config4_4p1.insertUsePackage, the path an account uses to buy a package, so
		// the columns the credit code reads are filled the way that path fills them.
		new Config4_4p1().insertUsePackage(m);
		// Reads back the highest id of account 86000 as the new package's id. When accountno is
		// overridden to another account, the value returned belongs to an earlier package of
		// 86000, and the caller ignores it.
		return ((Number) TestRows.value("select max(id) from usepackage where accountno=86000")).intValue();
	}

	/**
	 * Reads one column of a usepackage row. The column name is joined into the SQL text, so
	 * callers pass only fixed column names written in the test.
	 */
	private static Object used(int packageId, String column) throws Exception {
		return TestRows.value("select " + column + " from usepackage where id=?", packageId);
	}

	/**
	 * Turns a count(*) result into a long, whatever Number type the driver returns.
	 */
	private static long count(String sql, Object... args) throws Exception {
		return ((Number) TestRows.value(sql, args)).longValue();
	}

	/**
	 * Finds the first row whose value under key has the same string form as the given value.
	 * Comparing strings lets an int 86000 match an Integer or a Long in the row. When nothing
	 * matches it returns null, so a later get on the result fails the test with a
	 * NullPointerException.
	 */
	private static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	// Q1
	@Test
	void q1_projects() throws Exception {
		// Status 86001 and project type 86000 give the joined names that the summaries must
		// return.
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86001,'prjb-active')");
		TestRows.insert("insert into projecttype (projecttypecode, projecttypename) values (86000,'prjb-type')");
		// With no parent, the new folder takes its number from the projectno counter, and the
		// number comes back as a string.
		String parent = project.insertProject("86000", "86000", "", "prjb-parent", "", "86001", "d", "ref", "meta", null, userId);
		// After the insert the counter holds the next free number; if the parent took N, the
		// counter reads N+1.
		assertEquals(Integer.parseInt(parent) + 1, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "the counter moves past the number given");
		String child = project.insertProject("86000", "86000", "86000", "prjb-child", parent, "86001", "", "", "", null, userId);
		// The child takes the next counter value, so it is numbered one above the parent.
		assertEquals(Integer.parseInt(parent) + 1, Integer.parseInt(child));
		// Two summary rows for the parent: the summary must keep the newer of the two lastaccessed
		// values.
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (86000,?,10,1,'2026-01-01'),(86000,?,5,2,'2026-02-01')", parent, parent);

		// With every filter empty, only folders with no parent come back, so the child stays
		// hidden.
		ArrayList<HashMap<String, Object>> top = project.getProjects("86000", "", "", "", "");
		assertEquals(1, top.size(), "only the top-level folder");
		assertEquals("prjb-parent", top.get(0).get("foldername"));
		assertEquals("prjb-user", top.get(0).get("usercreate"));
		// Filtering by status 86001 returns both parent and child, since both carry that status.
		assertEquals(2, project.getProjects("86000", "", "", "86001").size());
		// Passing the parent's number lists its children, here just the child.
		assertEquals("prjb-child", project.getProjects("86000", "", "", "", parent).get(0).get("foldername"));

		// The summary joins the project type name.
		HashMap<String, Object> summary = project.getProjectsSummary("86000", "86000", "").get(0);
		assertEquals("prjb-type", summary.get("projecttypename"));
		// Of the two summary rows, the later lastaccessed wins.
		assertEquals("2026-02-01 00:00:00.0", String.valueOf(summary.get("lastaccessed")));
		HashMap<String, Object> folder = project.getProjectSummary("86000", "86000", "", "").get(0);
		// The parent folder counts its one child.
		assertEquals(1L, ((Number) folder.get("childcount")).longValue());
		assertEquals("prjb-active", folder.get("projectstatusname"));

		// An empty parent argument moves the child to the top level, so the top-level list grows
		// from 1 to 2 and the description becomes "new".
		project.updateProject(child, "86000", "prjb-moved", "", "", "new", "r2", "m2", null, userId, "86000");
		assertEquals(2, project.getProjects("86000", "", "", "", "").size(), "moved to the top");
		assertEquals("new", TestRows.value("select description from project where projectno=?", child));
		// Deleting does not remove the row. It sets projectstatuscode 2, which getProjectStatus
		// names "Deleted".
		project.deleteProject(child, userId, "86000");
		assertEquals(2, TestRows.value("select projectstatuscode from project where projectno=?", child));
		assertEquals("Deleted", project.getProjectStatus("2", "").get(0).get("projectstatusname"));
	}

	@Test
	void q1_engineProjectTotalsAndRefusedFolders() throws Exception {
		// Project 86000 belongs to account 86000 and project 86001 to account 86001, the foreign
		// folder the permission checks below must refuse.
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86001,'prjb-active')");
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode, projecttypecode) values (86000,86000,'prjb-engines',86001,5),(86001,86001,'prjb-foreign',86001,5)");
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (86000,86000,10,1,'2026-01-01'),(86000,86000,5,2,'2026-02-01')");
		// For type 5 the summary sums the account's engine rows: words 10+5 = 15, jobs 1+2 = 3,
		// and the later lastaccessed is kept.
		HashMap<String, Object> engines = project.getProjectSummary("5", "86000", "", "").get(0);
		assertEquals(15, ((Number) engines.get("totalwordsday")).intValue());
		assertEquals(3, ((Number) engines.get("totaljobsall")).intValue());
		assertEquals("2026-02-01 00:00:00.0", String.valueOf(engines.get("lastaccessed")));

		// Account 86000 may not update account 86001's folder. The message must start with the
		// method name and "Invalid permission.", and the row must keep its name and status.
		Exception e = assertThrows(Exception.class, () -> project.updateProject("86001", "5", "prjb-x", "", "", "", "", "", null, userId, "86000"));
		assertTrue(e.getMessage().startsWith("updateProject: Invalid permission."));
		// The delete is refused in the same way and leaves status 86001 in place.
		assertThrows(Exception.class, () -> project.deleteProject("86001", userId, "86000"));
		assertEquals("prjb-foreign", TestRows.value("select foldername from project where projectno=86001"));
		assertEquals(86001, TestRows.value("select projectstatuscode from project where projectno=86001"));
		// Counter value before the refused insert, compared afterwards to show that refusing a
		// foreign parent consumes no project number.
		Object counter = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		// The parent folder 86001 belongs to account 86001, so the insert is refused before any
		// number is taken.
		e = assertThrows(Exception.class, () -> project.insertProject("5", "86000", "", "prjb-y", "86001", "86001", "", "", "", null, userId));
		assertEquals("insertProject: Invalid parent folder.", e.getMessage());
		assertEquals(counter, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "no number taken");
	}

	// Q2
	@Test
	void q2_codeTables() throws Exception {
		// Each code table gets its own row on code 86000, with a name prefix that no existing row
		// uses.
		TestRows.insert("insert into translationprojectstatus values (86000,'prjb-translating')");
		TestRows.insert("insert into customengineprojectstatus values (86000,'prjb-building')");
		TestRows.insert("insert into subdomainversiontype values (86000,'prjb-type','prjb-desc')");
		TestRows.insert("insert into domaincustomizationguidancequality values (86000,'prjb-high','prjb-best'),(86001,'prjb-low','prjb-worst')");
		// Type 86001 points at 86000 as its parent, so only 86001 is a child type.
		TestRows.insert("insert into datacatalogfiletype values (86000,'prjb-parent','',null),(86001,'prjb-child','prjb-cd',86000)");

		assertEquals("prjb-translating", project.getTranslationProjectStatus("86000", "").get(0).get("translationprojectstatusname"));
		// Filtering by name alone finds the one row.
		assertEquals(1, project.getTranslationProjectStatus("", "prjb-translating").size());
		assertEquals("prjb-building", project.getCustomEngineProjectStatus("86000", "").get(0).get("customengineprojectstatusname"));
		assertEquals("prjb-desc", project.getSubDomainVersionType("", "prjb-type", "").get(0).get("subdomainversiontypedesc"));
		// Status 7 is read from rows already in the table, not from ones this test inserts; the
		// name must be "Production".
		assertEquals("Production", project.getSubDomainVersionStatus("7", "", "").get(0).get("subdomainversionstatusname"));
		// The name filter takes a LIKE pattern: "prjb-l%" matches "prjb-low" only, whose code is
		// 86001.
		assertEquals(86001, project.getDomainCustomizationGuidanceQuality("", "prjb-l%", "").get(0).get("domaincustomizationguidancequalitycode"));
		HashMap<String, Object> type = project.getDataCatalogFileType("", "prjb-child", "").get(0);
		// A child type carries its parent's name, joined from the parent row.
		assertEquals("prjb-parent", type.get("parentname"));
		assertTrue(project.getDataCatalogFileType("", "prjb-parent", "").isEmpty(), "only child types are listed");
	}

	// Q3
	@Test
	void q3_customEngineLists() throws Exception {
		// The engine from engine(), plus temporary top-level domain 86001 of the same account,
		// basic only, with no sub-domains.
		engine();
		topLevelDomain(86001, 86000, 1, 0, 1);
		// The version 4 form drops the temporary top-level domain, 1 of 2, while the shorter form
		// without a version argument returns both.
		assertEquals(1, project.getTopLevelDomain("", "86000", "PRJBS", "PRJBT", "", "4").size(), "temporary top-level domains are left out in version 4");
		assertEquals(2, project.getTopLevelDomain("", "86000", "", "", "").size());

		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("86000", "86000", "PRJBS", "PRJBT", "4");
		// Row for sub-domain 86000. Training version 2 with status 4 gives "Training", live
		// version 1 comes from the domain row, and domaincount 2 counts both sub-domains of the
		// top-level domain.
		HashMap<String, Object> d0 = find(engines, "domaincode", 86000);
		assertEquals(2, d0.get("trainingversion"));
		assertEquals("Training", d0.get("trainingstatus"));
		assertEquals(1, d0.get("liveversion"));
		assertEquals(2L, ((Number) d0.get("domaincount")).longValue());
		assertEquals(0, d0.get("topleveldomaintype"));
		assertEquals("prjb-account", d0.get("accountname"));
		assertEquals("prjb-Source", d0.get("sourcelanguagename"));
		// Version 4 counts the two sub-domains of the non-temporary top-level domain.
		assertEquals(2, project.getCustomEnginesTotal("", "86000", "", "", "4"));
		assertEquals(1, project.getCustomEnginesTotal("", "86000", "", "", "1,2", "", "", "4"));
		assertEquals(0, project.getCustomEnginesTotal("", "", "", "", "4", "", "86000", "4"));

		ArrayList<HashMap<String, Object>> dashboard = project.getCustomEnginesDashboard("", "86000", "", "", "", "", "", null, null, "4");
		assertEquals(1, find(dashboard, "domaincode", 86000).get("liveversion"));
		// The version 4 dashboard total leaves the temporary top-level domain out, giving 2.
		// Without a version argument that row is counted too, giving 3, although it has no
		// sub-domains.
		assertEquals(2, project.getCustomEnginesDashboardTotal("", "86000", "", "", "", "", "", "4"), "the temporary engine is left out as in the list");
		assertEquals(3, project.getCustomEnginesDashboardTotal("", "86000", "", "", "", "", ""));
		// Paging the unversioned dashboard with 2 and 5 returns one row of the three that total
		// counts.
		assertEquals(1, project.getCustomEnginesDashboard("", "86000", "", "", "", "", "", "2", "5").size(), "paged");

		ArrayList<HashMap<String, Object>> development = project.getCustomEnginesInDevelopment("", "86000", "", "", "0", "10", "4");
		// Neither sub-domain has its latest version live: 86000's latest is version 2 in training
		// and 86001's only one is in preparation, so both count as in development.
		assertEquals(2, development.size(), "no version of either sub-domain is live in training");
		assertEquals(2, project.getCustomEnginesInDevelopmentTotal("", "86000", "", "", "4"));
		// Making 86001's only version live leaves just 86000 in development, whose latest version
		// is still in training.
		TestRows.update("update subdomainversion set subdomainversionstatuscode=7 where domaincode=86001");
		assertEquals(1, project.getCustomEnginesInDevelopment("", "86000", "", "").size(), "a sub-domain whose latest version is live is no longer in development");

		// With true, both sub-domains changed within this wide period are listed; with false the
		// list is empty. Part2's test expects the reverse outcome for a period that starts in the
		// far future, so the flag picks sub-domains changed inside the period or outside it.
		assertEquals(2, project.getCustomEnginesActive("86000", "2000-01-01", "2099-01-01", true).size());
		assertTrue(project.getCustomEnginesActive("86000", "2000-01-01", "2099-01-01", false).isEmpty());
	}

	@Test
	void q3_productionEngines() throws Exception {
		engine();
		// Two summary rows for sub-domain 86000: the production list must add the words, 100+50 =
		// 150, and keep the later lastaccessed.
		TestRows.insert("insert into accountenginesummary (accountno, domaincode, languagepaircode, totalwordsall, totaljobsall, lastaccessed) values (86000,86000,86000,100,2,'2026-03-01'),(86000,86000,86000,50,1,'2026-03-05')");
		ArrayList<HashMap<String, Object>> production = project.getCustomEngineProduction("86000", "", "0", "10");
		assertEquals(1, production.size());
		assertEquals(150, ((Number) production.get(0).get("totalwordsall")).intValue());
		assertEquals("2026-03-05 00:00:00.0", String.valueOf(production.get(0).get("lastaccessed")));
		// Account 86000 has one live engine and account 86001 none.
		assertEquals(1, project.getCustomEngineProductionTotal("86000"));
		assertEquals(0, project.getCustomEngineProductionTotal("86001"));
	}

	@Test
	void q3_orderByTakesAColumnListOnly() throws Exception {
		engine();
		// A plain column list with a direction is accepted as the order.
		assertEquals(1, project.getCustomEngineProduction("86000", "d.domainname desc", "", "").size());
		// A clause holding anything beyond a column list, here a semicolon and a second statement,
		// makes the production list throw "Invalid order by clause".
		Exception e = assertThrows(Exception.class, () -> project.getCustomEngineProduction("86000", "d.domainname; delete from account", "", ""));
		assertEquals("Invalid order by clause", e.getMessage());
		// Descending by name puts "prjb-d86001" before "prjb-d86000".
		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("", "86000", "", "", "", "d.domainname desc", "", "", "", "4");
		assertEquals(86001, engines.get(0).get("domaincode"));
		// Given the same clause, getCustomEngines does not throw; it ignores the clause and uses
		// its default order, which puts 86000 first.
		engines = project.getCustomEngines("", "86000", "", "", "", "d.domainname; delete from account", "", "", "", "4");
		assertEquals(86000, engines.get(0).get("domaincode"), "anything else falls back to the default order");
		// The account row survives, so the extra statement in the clause never ran.
		assertEquals("prjb-account", TestRows.value("select shortname from account where accountno=86000"));
	}

	// Q4
	@Test
	void q4_dashboardCountsAndPackageUse() throws Exception {
		engine();
		// Sub-domain 86000 has a version in training, so the development count is 1 under both
		// flag values.
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("86000", "1"), "86000 has a version in training");
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("86000", "0"));
		// Live engines count 1 under flag "1" and 0 under "0".
		assertEquals(1, project.getCustomEnginesProductionCount("86000", "1"));
		assertEquals(0, project.getCustomEnginesProductionCount("86000", "0"));

		// Adds a basic-only top-level domain (86001) and a temporary basic-only one (86002). The
		// basic-used count is then 1: 86000 is full and 86002 is temporary.
		topLevelDomain(86001, 86000, 1, 0, 0);
		topLevelDomain(86002, 86000, 1, 0, 1);
		assertEquals(1, project.getCustomEnginesBasicUsedCount("86000"), "basic only and not temporary");
		// The created count comes back as a string. With empty dates and flag true it counts all
		// three top-level domains; a period that ends before the rows were created counts none
		// under flag false.
		assertEquals("3", project.getTopLevelDomainsCreatedCount("86000", "", "", true));
		assertEquals("0", project.getTopLevelDomainsCreatedCount("86000", "2000-01-01", "2000-12-31", false));
		// Both sub-domains of account 86000 fall inside the period; account 86001 has none.
		assertEquals("2", project.getSubDomainsCreatedCount("86000", "2000-01-01", "2099-12-31", false));
		assertEquals("0", project.getSubDomainsCreatedCount("86001", "", "", true));

		// Three packages: enabled with engines, enabled with basic engines only, and disabled with
		// engines. The summary under "0" keeps only the first, since it is enabled and has
		// engines, and joins the creator's and account's names.
		pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "5");
		pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "2");
		pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "3", "disabled", "true");
		ArrayList<HashMap<String, Object>> packages = project.getCustomEngineSummary("86000", "0");
		assertEquals(1, packages.size(), "enabled packages with engines");
		assertEquals(5, packages.get(0).get("enginesstartbalance"));
		assertEquals("prjb-user", packages.get(0).get("createdbyname"));
		assertEquals("prjb-account", packages.get(0).get("accountname"));
		// With an empty second argument the summary returns two of the three packages.
		assertEquals(2, project.getCustomEngineSummary("86000", "").size());
	}

	// Q5
	@Test
	void q5_topLevelDomainsDrawEngineCredit() throws Exception {
		// Basic package with balance 2 and 1 already used, so one basic credit is left.
		int basic = pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "2", "basicengineused", "1");
		// Full package with one engine credit and a single-engine balance of -1, which the
		// assertion message below treats as unlimited.
		int full = pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "1",
				"singleenginestartdate", day(-1), "singleengineenddate", day(30), "singleenginestartbalance", "-1");

		// Basic customization only, not temporary, version 4 form. The new row must read back with
		// type 0 and a quality improvement plan filled with the default text, and one basic credit
		// is used, 1 -> 2.
		int id = project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-new", "d", "", "true", "false", "0", "false", userId, "4");
		HashMap<String, Object> tld = project.getTopLevelDomain(String.valueOf(id), "86000", "", "", "", "4").get(0);
		assertEquals("prjb-new", tld.get("topleveldomainname"));
		assertEquals(0, tld.get("topleveldomaintype"));
		assertTrue(String.valueOf(tld.get("qualityimprovementplan")).contains("Quality Improvement Plan"));
		assertEquals(2, used(basic, "basicengineused"), "a basic engine takes one basic engine credit");

		// A single engine (type 1, full customization) draws from the single-engine balance.
		// Although the balance is -1, singleengineused still rises from 0 to 1.
		int single = project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-single", "", "", "false", "true", "1", "false", userId, "4");
		assertEquals(1, used(full, "singleengineused"), "unlimited single engines are still counted");
		// A temporary top-level domain is inserted and returns a positive id, but no credit is
		// taken: basicengineused stays 2.
		assertTrue(project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-temp", "", "", "true", "false", "0", "true", userId, "4") > 0);
		assertEquals(2, used(basic, "basicengineused"), "a temporary engine is not charged");

		// A basic sub-domain under the new top-level domain, so the upgrade below has a sub-domain
		// to carry onto the new language pair.
		domain(86000, id, 0, null);
		// Raising full customization on a basic-only top-level domain takes one engine credit from
		// the full package (0 -> 1), stamps updatedby on that package, renames the row, and moves
		// its sub-domain to pair 86001.
		project.updateTopLevelDomain("86000", String.valueOf(id), "", "", "prjb-upgraded", "true", "86001", "", "", "true", "true", "false", "0", "false", "", "", userId, "4");
		assertEquals(1, used(full, "enginesused"), "the upgrade to full customization takes one engine credit");
		assertEquals(Integer.parseInt(userId), used(full, "updatedby"));
		assertEquals("prjb-upgraded", TestRows.value("select topleveldomainname from topleveldomain where id=?", id));
		assertEquals(86001, TestRows.value("select languagepaircode from domain where domaincode=86000"), "the new language pair reaches its sub-domains");
		// The single engine was already full, so saving it again under a new name leaves
		// singleengineused at 1.
		project.updateTopLevelDomain("86000", String.valueOf(single), "", "", "prjb-single2", "false", "", "", "", "false", "true", "true", "1", "false", "", "", userId, "4");
		assertEquals("prjb-single2", TestRows.value("select topleveldomainname from topleveldomain where id=?", single));
		assertEquals(1, used(full, "singleengineused"), "saving an engine that was already full charges nothing");

		// A package with an unlimited engine balance. Disabling the full package leaves this one
		// as the only package with engine credit.
		int v3 = pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "-1");
		TestRows.update("update usepackage set disabled=1 where id=?", full);
		// The five-argument form, the version 3 call, takes an engine credit from the remaining
		// package: enginesused 0 -> 1.
		int plain = project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-v3", userId);
		assertEquals("prjb-v3", TestRows.value("select topleveldomainname from topleveldomain where id=?", plain));
		assertEquals(1, used(v3, "enginesused"), "version 3 takes an engine credit");
		// The six-argument version 4 form creates a non-temporary engine and is charged too:
		// enginesused 1 -> 2.
		int six = project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-six", userId, "4");
		assertEquals("prjb-six", TestRows.value("select topleveldomainname from topleveldomain where id=?", six));
		assertEquals(2, used(v3, "enginesused"), "the short version 4 form is not temporary and takes an engine credit");
	}

	@Test
	void q5_withoutCreditNothingIsWritten() throws Exception {
		// Spent package: basic balance 1 with 1 used, and engine balance 2 with 2 used, so nothing
		// is left on either.
		int spent = pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "1", "basicengineused", "1",
				"enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "2", "enginesused", "2");
		// Basic package whose period ended yesterday, so it gives no credit.
		pack("basicenginestartdate", day(-30), "basicengineenddate", day(-1), "basicenginestartbalance", "-1");
		// Unlimited basic package that is disabled, so it gives no credit.
		pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "-1", "disabled", "true");
		// Unlimited basic package bought for account 86001; account 86000 must not draw on it.
		pack("accountno", "86001", "basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "-1");

		// With no usable credit the insert throws "Credit not available!!!".
		Exception e = assertThrows(Exception.class, () -> project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-refused", "", "", "true", "false", "0", "false", userId, "4"));
		assertEquals("Credit not available!!!", e.getMessage(), "spent, expired, disabled and another account's packages give no credit");
		// The top-level domain row does not survive the refusal, and the spent package's counter
		// is unchanged.
		assertEquals(0L, count("select count(*) from topleveldomain where accountno=86000"), "the new row is rolled back");
		assertEquals(1, used(spent, "basicengineused"));

		// An existing basic-only engine with one sub-domain on pair 86000, to be upgraded with no
		// credit left.
		topLevelDomain(86000, 86000, 1, 0, 0);
		domain(86000, 86000, 0, null);
		// Upgrading to full customization needs an engine credit, so it is refused. The name, the
		// full customization flag and the sub-domain's language pair all keep their old values.
		e = assertThrows(Exception.class, () -> project.updateTopLevelDomain("86000", "86000", "", "", "prjb-renamed", "true", "86001", "", "", "true", "true", "false", "0", "false", "", "", userId, "4"));
		assertEquals("Credit not available!!!", e.getMessage());
		assertEquals("prjb-tld-86000", TestRows.value("select topleveldomainname from topleveldomain where id=86000"));
		assertEquals(false, TestRows.value("select fullcustomization from topleveldomain where id=86000"));
		assertEquals(86000, TestRows.value("select languagepaircode from domain where domaincode=86000"));
		assertEquals(2, used(spent, "enginesused"));

		// A package whose period starts and ends on the current day, as day(0) gives it. Its
		// acceptance below shows that both ends of the period count as valid days.
		int fresh = pack("basicenginestartdate", day(0), "basicengineenddate", day(0), "basicenginestartbalance", "1");
		// The insert now succeeds and draws from the package bought today, passing over the spent
		// one.
		int id = project.insertTopLevelDomain("86000", "PRJBS", "PRJBT", "prjb-bought", "", "", "true", "false", "0", "false", userId, "4");
		assertEquals("prjb-bought", TestRows.value("select topleveldomainname from topleveldomain where id=?", id));
		assertEquals(1, used(fresh, "basicengineused"), "the spent package is passed over for the one bought today");
		assertEquals(1, used(spent, "basicengineused"));
	}

	@Test
	void q5_qualityPlanAndSubDomainUpgrade() throws Exception {
		// Top-level domain 86000 with a basic sub-domain 86000 (customization type 0).
		topLevelDomain(86000, 86000, 1, 1, 0);
		domain(86000, 86000, 0, null);
		// The plan text is stored, and updatedby takes the acting user's id.
		project.updateTopLevelDomainQualityImprovementPlan("86000", "prjb-plan", userId);
		assertEquals("prjb-plan", TestRows.value("select qualityimprovementplan from topleveldomain where id=86000"));
		assertEquals(Integer.parseInt(userId), TestRows.value("select updatedby from topleveldomain where id=86000"));
		// With the matching top-level domain, the sub-domain's customization type becomes 1.
		project.upgradeSubDomainCustomization("86000", "86000", "1", userId);
		assertEquals(1, TestRows.value("select customizationtype from domain where domaincode=86000"));
		// With top-level domain 86001, which does not own sub-domain 86000, the call leaves the
		// row at 1.
		project.upgradeSubDomainCustomization("86001", "86000", "0", userId);
		assertEquals(1, TestRows.value("select customizationtype from domain where domaincode=86000"), "another top-level domain changes nothing");
	}

	// Q6
	@Test
	void q6_defaultTopLevelDomainsAndWizard() throws Exception {
		// Two defaults on PRJBS to PRJBT. The second carries account 86001 in one argument, so it
		// is offered only to that account in the wizard below.
		project.insertDefaultTopLevelDomain("PRJBS", "PRJBT", "prjb-legal", "law", "1", "1", "", "", "/icons/law.png", userId);
		project.insertDefaultTopLevelDomain("PRJBS", "PRJBT", "prjb-other", "only for 86001", "1", "0", "", "86001", "", userId);
		// Filtering by name finds only "prjb-legal"; its id is kept for the update, the wizard and
		// the delete.
		ArrayList<HashMap<String, Object>> defaults = project.getDefaultTopLevelDomain("", "PRJBS", "PRJBT", "prjb-legal", "", "", "", "", "");
		assertEquals(1, defaults.size());
		String id = String.valueOf(defaults.get(0).get("id"));
		assertEquals("/icons/law.png", defaults.get(0).get("iconpath"));
		// Both defaults count in the total for the pair.
		assertEquals(2, project.getDefaultTopLevelDomainTotal("", "PRJBS", "PRJBT", "", "", "", ""));
		// Paging with 1 and 5 over the two defaults returns one row.
		assertEquals(1, project.getDefaultTopLevelDomain("", "PRJBS", "PRJBT", "", "", "", "", "1", "5").size(), "paged");

		// The update replaces the description, which reads back by id.
		project.updateDefaultTopLevelDomain(id, "PRJBS", "PRJBT", "prjb-legal", "contracts", "1", "0", "", "", "/icons/law.png", userId);
		assertEquals("contracts", project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "").get(0).get("topleveldomaindesc"));

		// A default engine template on the same pair, whose id the wizard row must carry.
		long templateId = TestRows.insert("insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name) values ('PRJBS','PRJBT',1,'prjb-template')");
		topLevelDomain(86000, 86000, 1, 0, 0);
		// Links engine 86000 to the default, so the wizard row for "prjb-legal" finds it as the
		// account's engine.
		TestRows.update("update topleveldomain set defaulttopleveldomain=? where id=86000", id);
		// One basic sub-domain and two full ones, giving the counts the wizard row reports: basic
		// 1, full 2.
		domain(86000, 86000, 0, null);
		domain(86001, 86000, 1, null);
		domain(86002, 86000, 1, null);
		// Account 86000 gets one wizard row: the default reserved for account 86001 is left out.
		ArrayList<HashMap<String, Object>> wizard = project.getTopLevelDomainWizard("86000", "PRJBS", "PRJBT", "");
		assertEquals(1, wizard.size(), "the template made for another account is left out");
		HashMap<String, Object> legal = wizard.get(0);
		assertEquals(templateId, ((Number) legal.get("templateid")).longValue());
		// The linked engine has type 0, so it shows as the account's unlimited engine and
		// unlimitedcount is 1.
		assertEquals(86000, legal.get("topleveldomainid"));
		assertEquals(1L, ((Number) legal.get("unlimitedcount")).longValue());
		assertEquals(1L, ((Number) legal.get("basiccustomizationlive")).longValue());
		assertEquals(2L, ((Number) legal.get("fullcustomizationlive")).longValue());
		// Full customization default "0" comes from the fifth argument given at insert and update
		// time.
		assertEquals("0", String.valueOf(legal.get("fullcustomizationdefault")));
		// Once the engine's type is 1, a single engine, the wizard no longer reports it as the
		// unlimited engine id.
		TestRows.update("update topleveldomain set topleveldomaintype=1 where id=86000");
		assertNull(project.getTopLevelDomainWizard("86000", "PRJBS", "PRJBT", "").get(0).get("topleveldomainid"), "a single engine is not the unlimited one");
		// Account 86001 sees both defaults, its own reserved one included, here ordered by name
		// descending.
		assertEquals(2, project.getTopLevelDomainWizard("86001", "PRJBS", "PRJBT", "topleveldomainname desc").size());

		// After the delete, lookup by the old id returns nothing.
		project.deleteDefaultTopLevelDomain(id);
		assertTrue(project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "").isEmpty());
	}

	// Q7
	@Test
	void q7_subDomainReads() throws Exception {
		// Only sub-domain 86000 has a project row from engine(), so only it is listed, carrying
		// the training version under the key "traningversion".
		engine();
		ArrayList<HashMap<String, Object>> subs = project.getSubDomains("86000", "86000", "", "", "0", "10", "4");
		assertEquals(1, subs.size(), "only sub-domains with a project");
		HashMap<String, Object> sub = subs.get(0);
		// Version 2 is in training and version 1 is live, as engine() set them up.
		assertEquals(2, sub.get("traningversion"));
		assertEquals(1, sub.get("liveversion"));
		// Client reference and status name come from the project row; the target abbreviation
		// comes from the language pair.
		assertEquals("prjb-ref", sub.get("clientref"));
		assertEquals("prjb-open", sub.get("projectstatusname"));
		assertEquals("PRJBT", sub.get("targetlanguageabbreviation"));
		// Account 86000 has one listed sub-domain and account 86001 none.
		assertEquals(1, project.getSubDomainsTotal("86000", "", "86000", "4"));
		assertEquals(0, project.getSubDomainsTotal("86001", "", "", "4"));

		// Both sub-domains are enabled on PRJBS to PRJBT. Disabling 86001 leaves one, and asking
		// for the reverse direction finds none, since the sub-domains sit on pair 86000 only.
		assertEquals(2, project.getActiveDomainByAccountNoAndLP("86000", "PRJBS", "PRJBT").size());
		TestRows.update("update domain set disabled=1 where domaincode=86001");
		assertEquals(1, project.getActiveDomainByAccountNoAndLP("86000", "PRJBS", "PRJBT").size());
		assertTrue(project.getActiveDomainByAccountNoAndLP("86000", "PRJBT", "PRJBS").isEmpty());
	}

	// Q8
	@Test
	void q8_subDomainWrites() throws Exception {
		// Top-level domain 86000 under which the new sub-domain 86010 is created with a
		// caller-chosen code.
		topLevelDomain(86000, 86000, 1, 1, 0);
		// The code passed in is returned. The tag list "t1,t2" becomes two rows, and the guidance
		// email and unknown-word provider come back through getSubDomains.
		String code = project.insertSubDomain("86010", "86000", "86000", "", "prjb-new", "", "desc", "", "", "1", "0", "", "t1,t2", "86000", "issues", "audience", "style", "guidance", "prjb-a@example.com",
				"0", "k1", "k2", "1", "prov", "0", "1", userId, "4");
		assertEquals("86010", code);
		// insertSubDomain adds no project row, and getSubDomains lists only sub-domains with a
		// project, so the test adds one by hand.
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86000,'prjb-open')");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode) values (86010,86000,86010,'prjb-new',86000,5)");
		HashMap<String, Object> sub = project.getSubDomains("86000", "", "86010", "4").get(0);
		assertEquals("prjb-new", sub.get("domainname"));
		assertEquals(1, sub.get("customizationtype"));
		assertEquals("prov", sub.get("resolveunknownwordprovider"));
		assertEquals("prjb-a@example.com", sub.get("email"));
		assertEquals(2L, count("select count(*) from subdomaintags where domaincode=86010"));
		// A second insert on code 86010 is refused with the message "Domanin already exists.".
		Exception e = assertThrows(Exception.class, () -> project.insertSubDomain("86010", "86000", "86000", "", "prjb-again", "", "", "", "", "1", "0", "", "", "", "", "", "", "", "", "0", "", "", "0", "", "0", "1", userId, "4"));
		assertEquals("Domanin already exists.", e.getMessage());

		// Guidance id before the update, compared afterwards to show that the same row is changed
		// rather than replaced.
		String guidanceId = String.valueOf(sub.get("domaincustomizationguidanceid"));
		// The update renames the sub-domain, replaces its tags with "t3", changes the second
		// external key and the guidance fields, and passes no guidance id.
		project.updateSubDomain("86010", "86000", "", "prjb-renamed", "", "desc2", "", "", "", "", "0", "", "t3", "", "86000", "issues2", "aud2", "style2", "guid2", "prjb-b@example.com",
				"0", "k1", "k3", "0", "", "", userId, "4");
		sub = project.getSubDomains("86000", "", "86010", "4").get(0);
		assertEquals("prjb-renamed", sub.get("domainname"));
		assertEquals("k3", sub.get("externaltranslationkey2"));
		assertEquals("prjb-b@example.com", sub.get("email"));
		// The project folder of the same number takes the new sub-domain name.
		assertEquals("prjb-renamed", TestRows.value("select foldername from project where projectno=86010"), "the project folder follows the name");
		// Only one guidance row carries a prjb email after the update, so the update wrote over
		// the existing row rather than adding one.
		assertEquals(1L, count("select count(*) from domaincustomizationguidance where email like 'prjb-%'"), "the guidance row is updated, not added");
		assertEquals(guidanceId, String.valueOf(sub.get("domaincustomizationguidanceid")), "the domain's own guidance row, looked up without an id");
		// Tags are replaced, not merged: only "t3" remains.
		assertEquals("t3", TestRows.value("select group_concat(tag) from subdomaintags where domaincode=86010"));

		// A live version 2 and a disabled sub-domain, the state from which making a version active
		// must also enable the sub-domain.
		version(86010, 2, 7);
		TestRows.update("update domain set disabled=1 where domaincode=86010");
		// Activating version 2 sets versionno 2 and clears disabled.
		project.updateSubDomainActive("86000", "86010", "2", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=86010"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=86010"));
		// Top-level domain 86001 does not own sub-domain 86010, so asking it to activate version 3
		// leaves versionno at 2.
		project.updateSubDomainActive("86001", "86010", "3", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=86010"), "another top-level domain changes nothing");
	}

	/**
	 * Q9..Q17: rows are marked "catb-" and use codes and ids 86500-86999 (domain 86501, language pair
	 * 86501, data catalog ids 86501.., file type 86501).
	 */
	@Nested
	class Part2 {
		/**
		 * A fresh instance per nested test, separate from the outer project field.
		 */
		Project4_4p1 p;
		/**
		 * Generated keys, as strings, of the account, its user and its top-level domain, and v1,
		 * the id of version 1 of sub-domain 86501 created in setup.
		 */
		String acc, user, tld, v1;
		/**
		 * Value of the datacatalogid counter before the test, written back first thing in cleanup.
		 */
		Object savedCounter;

		@BeforeEach
		void rows() throws Exception {
			p = new Project4_4p1();
			// Saved before the counter is moved, so cleanup can restore it.
			savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'");
			// Starting the counter at 86900 keeps ids taken from it (86900, 86901, 86902 in q14)
			// inside the 86500-86999 range that cleanup deletes.
			TestRows.update("update counterconfig set nextvalue=86900 where `key`='datacatalogid'");
			// The account takes a generated number, so cleanup finds it by its "catb-" short name
			// instead of a code range.
			acc = String.valueOf(TestRows.insert("insert into account (shortname, accountstatuscode) values ('catb-acc',1)"));
			user = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('catb-alice',?)", acc));
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (86501,'CATBish','CATBS',0),(86502,'CATBese','CATBT',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (86501,86501,86502,0)");
			tld = String.valueOf(TestRows.insert("insert into topleveldomain (accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag) values (?,'catb-tld','CATBS','CATBT',0)", acc));
			// Sub-domain 86501 on pair 86501, not temporary. The search tests switch its tempflag
			// to check the version 4 filter.
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, versionno, tempflag, updateddate) values (86501,'catb-dom',86501,?,1,0,now())", tld);
			TestRows.insert("insert into subdomainversiontype (subdomainversiontypecode, subdomainversiontypename) values (86501,'catb-type')");
			// A file type under parent type 8, used by q13 as a file type and by q16 for process
			// links.
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (86501,'catb-ftype',8)");
			// Version 1 with status 1, which later tests read back as "Preparation".
			v1 = String.valueOf(version("1", "1"));
		}

		@AfterEach
		void cleanup() throws Exception {
			// Restored before the deletes, so the counter is back even if a delete fails.
			TestRows.update("update counterconfig set nextvalue=? where `key`='datacatalogid'", savedCounter);
			// Links go by catalog id range or by any version of sub-domain 86501, so links to
			// files outside the range are removed as well.
			TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 86500 and 86999 or subdomainversionid in (select id from subdomainversion where domaincode=86501)");
			TestRows.update("delete from datacatalogtags where datacatalogid between 86500 and 86999");
			TestRows.update("delete from datacatalog where id between 86500 and 86999");
			TestRows.update("delete from eventarchive where id between 86500 and 86999");
			// Notes are found by their creator, the nested test user.
			TestRows.update("delete from note where createdby=?", user);
			TestRows.update("delete from datagroupfilejoin where fileid between 86500 and 86999");
			TestRows.update("delete from engineassemblydatagroups where groupname like 'catb-%'");
			TestRows.update("delete from engineassembly where domaincode=86501");
			TestRows.update("delete from subdomainversion where domaincode=86501");
			TestRows.update("delete from subdomainversiondefaults where subdomainversiontypecode=86501");
			TestRows.update("delete from subdomaintags where domaincode=86501");
			TestRows.update("delete from processdatacatalog where datacatalogfiletypecode=86501");
			TestRows.update("delete from processscriptdatacatalog where datacatalogfiletypecode=86501");
			TestRows.update("delete from processscript where scriptname like 'catb-%'");
			TestRows.update("delete from processtool where name like 'catb-%'");
			TestRows.update("delete from datacatalogfiletype where datacatalogfiletypecode between 86500 and 86999");
			TestRows.update("delete from subdomainversiontype where subdomainversiontypecode=86501");
			TestRows.update("delete from domain where domaincode=86501");
			TestRows.update("delete from topleveldomain where topleveldomainname like 'catb-%'");
			TestRows.update("delete from languagepair where languagepaircode=86501");
			TestRows.update("delete from language where languagecode between 86500 and 86999");
			TestRows.update("delete from accountuser where username like 'catb-%'");
			TestRows.update("delete from account where shortname like 'catb-%'");
		}

		/**
		 * Inserts a version of sub-domain 86501, type 86501, described as "catb-v" plus the
		 * number, created by the test user, in the version 3 form. It returns the new row's id.
		 * The fixed figures include 1000 required bilingual source words and
		 * includepreviousversiondata set, which q10 reads back.
		 */
		int version(String versionNo, String status) throws Exception {
			return p.insertSubDomainVersion("86501", versionNo, status, "86501", "catb-v" + versionNo, "true", "2026-01-05", "2026-02-06",
					"100", "1000", "1100", "10", "5", "2048", user, "3");
		}

		/** A catalog file through the library, made visible to account lists (processing data type O). */
		void file(String id, String parent, String type, String rows, String sw, String tw, String size, String tags, String versionId) throws Exception {
			// The parent id is passed twice. tags is a comma list, and an empty versionId links
			// the file to no version, which keeps it out of the version lists and visible to the
			// search for unlinked files.
			p.insertDataCatalog(id, parent, parent, "1", acc, "/catb", "catb-f" + id + ".txt", type, "CATBS", "", "CATBT", "", rows, sw, tw, size,
					"catb-c", "1", null, user, versionId, tags, "3");
			HashMap<String, String> hm = new HashMap<String, String>();
			// Files must carry processing data type O to appear in the account's non-management
			// lists, as q13 shows for a file inserted without it.
			hm.put("processingdatatype", "O");
			p.updateDataCatalog(id, hm);
		}

		/**
		 * Short form of TestRows.value for single-value reads in the assertions.
		 */
		Object col(String sql, Object... args) throws Exception {
			return TestRows.value(sql, args);
		}

		/**
		 * String form of any value, so ids of any Number type, or null, compare as strings.
		 */
		String s(Object o) {
			return String.valueOf(o);
		}

		/**
		 * The ids of a result in order, as strings, so a test can compare a whole list with one
		 * string such as "[86501, 86502]".
		 */
		ArrayList<String> ids(ArrayList<HashMap<String, Object>> list) {
			ArrayList<String> out = new ArrayList<String>();
			for (HashMap<String, Object> row : list) out.add(s(row.get("id")));
			return out;
		}

		// Q9 sub-domain tags

		@Test
		void q9_tagsAreAddedListedPerDomainAndAccountAndDeleted() throws Exception {
			// Two tags on sub-domain 86501. Listing returns both, with "catb-legal" first;
			// deleting by domain clears them.
			p.insertSubDomainTags("86501", "catb-legal");
			p.insertSubDomainTags("86501", "catb-med");
			ArrayList<HashMap<String, Object>> tags = p.getSubDomainTags("86501");
			assertEquals(2, tags.size());
			assertEquals("catb-legal", tags.get(0).get("tag"));
			p.deleteSubDomainTags("86501");
			assertTrue(p.getSubDomainTags("86501").isEmpty());
			// A domain code that is not a number fails with NumberFormatException, so the code is
			// parsed as a number.
			assertThrows(NumberFormatException.class, () -> p.insertSubDomainTags("catb-x", "t"));
		}

		// getCustomEnginesActive (named with these jobs): engines by the date their sub-domain changed

		@Test
		void q3_activeEnginesAreThoseChangedInThePeriod() throws Exception {
			// The setup's sub-domain changed within this period. Its training version is v1 in
			// status "Preparation", and domaincount counts the one sub-domain of the top-level
			// domain.
			ArrayList<HashMap<String, Object>> active = p.getCustomEnginesActive(acc, "2000-01-01", "2099-01-01", true);
			assertEquals(1, active.size());
			HashMap<String, Object> engine = active.get(0);
			assertEquals(86501, ((Number) engine.get("domaincode")).intValue());
			assertEquals(v1, s(engine.get("trainingversionid")));
			assertEquals("Preparation", engine.get("trainingstatus"));
			assertEquals(1L, ((Number) engine.get("domaincount")).longValue());
			// For a period starting in the far future, flag false lists the sub-domain and flag
			// true does not; an account with no rows gets nothing.
			assertEquals(1, p.getCustomEnginesActive(acc, "2099-01-01", "", false).size());
			assertTrue(p.getCustomEnginesActive(acc, "2099-01-01", "", true).isEmpty());
			assertTrue(p.getCustomEnginesActive("86999", "", "", true).isEmpty());
		}

		// Q10 sub-domain versions

		@Test
		void q10_insertsAndReadsVersionsWithTheirDomainAndLanguages() throws Exception {
			// Reading v1 back shows what the version helper stored, with the creator also recorded
			// as updatedby.
			HashMap<String, Object> info = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("catb-v1", info.get("description"));
			assertEquals(1000, ((Number) info.get("requiredbilingualsourcewords")).intValue());
			assertEquals(Boolean.TRUE, info.get("includepreviousversiondata"));
			assertEquals(s(user), s(info.get("createdby")));
			assertEquals(s(user), s(info.get("updatedby")));

			version("2", "1");
			// The account's versions of sub-domain 86501, v1 first, each joined to its type,
			// status, top-level domain, languages and creator name.
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersions(null, acc, "86501", null, false);
			assertEquals(2, list.size());
			HashMap<String, Object> row = list.get(0);
			assertEquals(v1, s(row.get("id")));
			assertEquals("catb-type", row.get("subdomainversiontypename"));
			assertEquals("Preparation", row.get("subdomainversionstatusname"));
			assertEquals("catb-tld", row.get("topleveldomainname"));
			assertEquals("CATBS", row.get("sourcelanguageabbreviation"));
			assertEquals("CATBese", row.get("targetlanguagename"));
			assertEquals("catb-alice", row.get("usercreate"));

			// Makes the top-level domain basic, so the version 4 row below must report
			// basiccustomization 1.
			TestRows.update("update topleveldomain set basiccustomization=1 where id=?", tld);
			// version 4 stores the foundation and publication columns and lists the engine assemblies
			String v3 = String.valueOf(p.insertSubDomainVersion("86501", "3", "1", "86501", "catb-v3", "false", null, null, null, null, null, null, null, null,
					"true", "false", "2026-04-01", "catb-pub", user, "4"));
			// Engine assemblies for versions 1 and 3. The version 4 read of version 3 must carry
			// the second one's id.
			TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,1)");
			String ea3 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,3)"));
			row = p.getSubDomainVersions(v3, acc, "86501", null, false, null, "4").get(0);
			assertEquals(Boolean.TRUE, row.get("includelanguagepairfoundationdata"));
			assertEquals(Boolean.FALSE, row.get("includedomainfoundationdata"));
			assertEquals("catb-pub", row.get("publicationstatus"));
			assertNotNull(row.get("lastchangedate"));
			assertEquals(ea3, s(row.get("engineassemblyid")));
			assertEquals("1", s(row.get("basiccustomization")));
			// The version 3 read leaves engineassemblyid null even for version 1, which has an
			// assembly.
			assertNull(p.getSubDomainVersions(v1, acc, "86501", null, false).get(0).get("engineassemblyid"), "version 3 joins no engine assembly");
		}

		@Test
		void q10_statusAndUpdatesStampTheirDatesAndDeletedVersionsHideFromNonAdmins() throws Exception {
			// Status 2 stamps processingsubmissiondate and leaves releasedate empty.
			p.updateSubDomainVersionStatus(v1, "2", user);
			HashMap<String, Object> row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(2, ((Number) row.get("subdomainversionstatuscode")).intValue());
			assertNotNull(row.get("processingsubmissiondate"));
			assertNull(row.get("releasedate"));
			// Status 5 stamps the evaluation submission date; status 7 stamps no release date.
			p.updateSubDomainVersionStatus(v1, "5", user);
			assertNotNull(col("select evaluationsubmissiondate from subdomainversion where id=?", v1));
			p.updateSubDomainVersionStatus(v1, "7", user);
			assertNull(col("select releasedate from subdomainversion where id=?", v1), "only codes 2 to 5 stamp a date");

			// plain update: a different domain owns nothing, the right one changes the row
			p.updateSubDomainVersion(v1, "86999", null, "3", null, user, "3");
			assertEquals(7, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v1)).intValue());
			// Status 8 hides the version from the info read and from the non-admin list; the admin
			// list, flag true, still returns it.
			p.updateSubDomainVersion(v1, "86501", null, "8", null, user, "3");
			assertTrue(p.getSubDomainVersionInfo(v1, null, null, null, false).isEmpty());
			assertTrue(p.getSubDomainVersions(v1, acc, "86501", null, false).isEmpty());
			assertEquals(1, p.getSubDomainVersions(v1, acc, "86501", null, true).size());

			// management mode writes the counts and dates given, and clears the ones left empty
			p.updateSubDomainVersion(v1, "86501", "1", "3", "86501", "catb-managed", null, "false", null, null, "7", "70", "77", null, null, null,
					null, null, user, "2026-03-01", null, null, null, null, null, null, null, null, null, null,
					"1", "2", "3", "4", "5", "6", null, null, "true", "3");
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("catb-managed", row.get("description"));
			assertEquals(70, ((Number) row.get("requiredbilingualsourcewords")).intValue());
			assertNull(row.get("requireddictionarysegments"));
			assertEquals(6, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals("2026-03-01", s(row.get("processingsubmissiondate")).substring(0, 10));
			assertNull(row.get("releasedate"));
			assertEquals(Boolean.FALSE, row.get("includepreviousversiondata"));
		}

		@Test
		void q10_defaultsComeFromTheAccountPairTheAccountAndTheFoundationLevel() throws Exception {
			// Four default rows for type 86501: account with pair (1), account without pair (2),
			// -1 without pair (3), and -1 with pair (4).
			TestRows.insert("insert into subdomainversiondefaults (subdomainversiontypecode, accountno, languagepaircode, requiredbilingualsegments) values (86501,?,86501,1),(86501,?,null,2),(86501,-1,null,3),(86501,-1,86501,4)", acc, acc);
			ArrayList<HashMap<String, Object>> defaults = p.getSubDomainVersionDefaults("86501", acc, "86501");
			ArrayList<Integer> segments = new ArrayList<Integer>();
			for (HashMap<String, Object> row : defaults) segments.add(((Number) row.get("requiredbilingualsegments")).intValue());
			// Sorted because the test fixes which rows come back, not their order. Segments 1, 2
			// and 3 are returned; the -1 row with a pair, 4, is not.
			segments.sort(null);
			assertEquals("[1, 2, 3]", segments.toString());
		}

		// Q11 version processing: Project4_4p1 offers none of P11's methods; a version is sent to
		// processing through updateSubDomainVersion's submitProcessing flag and its status

		@Test
		void q11_submittingAVersionForProcessingStampsItsDateAndStatus() throws Exception {
			// A second version, so the test can show that submitting it leaves v1's date
			// untouched.
			String v2 = String.valueOf(version("2", "1"));
			// Submitting for processing through the update stamps processingsubmissiondate on v2
			// only.
			p.updateSubDomainVersion(v2, "86501", null, null, "true", user, "3");
			assertNotNull(col("select processingsubmissiondate from subdomainversion where id=?", v2));
			assertNull(col("select processingsubmissiondate from subdomainversion where id=?", v1));
			// Status 2 reads back as "Processing"; status 3 stamps processingcompletedate.
			p.updateSubDomainVersionStatus(v2, "2", user);
			assertEquals("Processing", p.getSubDomainVersions(v2, acc, "86501", null, false).get(0).get("subdomainversionstatusname"));
			p.updateSubDomainVersionStatus(v2, "3", user);
			assertNotNull(col("select processingcompletedate from subdomainversion where id=?", v2));
		}

		// Q12 data-volume counters

		@Test
		void q12_countersAddUpAndAreRecalculatedFromTheLinkedFiles() throws Exception {
			// Calls with the same file type add up. Type 9 gives segments 20+5 = 25, source words
			// 100 + empty = 100, target words 110+10 = 120. Type 12 sets monolingual size 7 and
			// type 13 sets URL count 3. Type 10 is never given, so dictionary segments stay null.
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

			// Five files linked to v1, with empty figures where a file has none. Recalculation
			// replaces the added-up counters with sums over the linked files.
			file("86501", null, "9", "10", "50", "60", "4", "", v1);
			file("86502", null, "9", "1", "2", "3", "1", "", v1);
			file("86503", null, "10", "8", "", "", "2", "", v1);
			file("86504", null, "12", "", "", "", "30", "", v1);
			file("86505", null, "13", "4", "", "", "", "", v1);
			p.reCalculateSubDomainVersionDataRequirements(v1, acc);
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			// Type 9 sums rows 10+1 = 11, source words 50+2 = 52 and target words 60+3 = 63. Type
			// 10 rows give 8 dictionary segments, type 12 size gives 30, and type 13 rows give 4
			// URLs.
			assertEquals(11, ((Number) row.get("currentbilingualsegments")).intValue());
			assertEquals(52, ((Number) row.get("currentbilingualsourcewords")).intValue());
			assertEquals(63, ((Number) row.get("currentbilingualtargetwords")).intValue());
			assertEquals(8, ((Number) row.get("currentdictionarysegments")).intValue());
			assertEquals(30, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals(4, ((Number) row.get("currentmonolingualurlcount")).intValue());

			// One summary row per file type present (9, 10, 12, 13). The type 9 row sums size 4+1
			// = 5; an empty version id gives nothing.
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
			// Two top-level files, one of type 9 and one of type 86501, plus a child of 86501
			// renamed to end in ".rtt" for the child and name lookups.
			file("86501", null, "9", "10", "50", "60", "4", "catb-a,catb-b", v1);
			file("86502", null, "86501", "1", "2", "3", "1", "catb-b", "");
			file("86503", "86501", "9", "1", "2", "3", "1", "", "");
			HashMap<String, String> name = new HashMap<String, String>();
			name.put("filename", "catb-f86503.rtt");
			p.updateDataCatalog("86503", name);

			// The account list shows only top-level files: 86501, with one child and joined status
			// and parent type names, and 86502.
			ArrayList<HashMap<String, Object>> list = p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null);
			assertEquals("[86501, 86502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals("Finished", list.get(0).get("datacatalogstatusname"));
			assertEquals("Bilingual", list.get(0).get("parentdatacatalogfiletypename"));
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null));
			// Both files carry "catb-b". Under "d.id desc" only 86502, the higher id, comes back.
			assertEquals("[86502]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, new String[] { "catb-b" }, "d.id desc", "1", null)).toString());
			assertEquals("[86501]", ids(p.getDataCatalog(acc, null, null, "f86501", new String[] { "9" }, "CATBS", null, null, null, "catb-ali", null, null, null, "86501", "catb-dom")).toString());
			// Source and target given the other way round still find both files, so the pair is
			// matched in either direction.
			assertEquals("[86501, 86502]", ids(p.getDataCatalog(acc, null, null, null, null, "CATBT", null, "CATBS", null, null, null, null, null)).toString(), "a pair stored the other way round");
			assertEquals("[86503]", ids(p.getDataCatalog(acc, null, "86501", null, null, null, null, null, null, null, null, null, null)).toString());
			assertTrue(p.getDataCatalog("86999", null, null, null, null, null, null, null, null, null, null, null, null).isEmpty());

			assertEquals("catb-f86501.txt", p.getDataCatalogById("86501", acc).get(0).get("filename"));
			assertTrue(p.getDataCatalogById("86501", "86999").isEmpty());
			assertEquals(1, p.getDataCatalogById("86501").size());
			assertEquals(2, p.getDataCatalogById(new String[] { "86501", "86502" }, acc).size());
			// An empty id array throws InvalidParameterException rather than returning an empty
			// list.
			assertThrows(java.security.InvalidParameterException.class, () -> p.getDataCatalogById(new String[0], acc));
			// A child is matched by the ending of its file name: ".rtt" finds 86503 and ".txt"
			// finds nothing.
			assertEquals("[86503]", ids(p.getDataCatalogChild("86501", ".rtt")).toString());
			assertTrue(p.getDataCatalogChild("86501", ".txt").isEmpty());
			// A name prefix finds all three files; adding ".rtt" narrows it to the renamed child.
			assertEquals(3, p.getDataCatalogFileName(acc, "catb-f", null).size());
			assertEquals("[86503]", ids(p.getDataCatalogFileName(acc, "catb-f", ".rtt")).toString());

			assertTrue(p.getDataCatalogUpdate("86501").isEmpty());
			// Two archive events; only the one of type 17 makes getDataCatalogUpdate report its
			// file.
			TestRows.insert("insert into eventarchive (id, eventtypecode, dataid) values (86501,17,86501),(86502,5,86502)");
			assertEquals("[86501]", ids(p.getDataCatalogUpdate("86501")).toString());
			assertTrue(p.getDataCatalogUpdate("86502").isEmpty());

			// Three tag rows over two files give two rows for the account, one per distinct tag;
			// file 86502 has only "catb-b".
			assertEquals(2, p.getDataCatalogTags(acc, null).size());
			assertEquals("catb-b", p.getDataCatalogTags(acc, "86502").get(0).get("tag"));
		}

		@Test
		void q13_nonManagementListsOnlyOriginalFilesOfTheAccountsOwnUsers() throws Exception {
			// One file listed through the helper, which sets type O, and one inserted directly
			// without it.
			file("86501", null, "9", "1", "1", "1", "1", "", "");
			p.insertDataCatalog("86502", null, null, "1", acc, "/catb", "catb-work.txt", "9", "CATBS", "", "CATBT", "", "1", "1", "1", "1", "", "1", null, user, "", "", "3");
			// The non-management list shows only the type O file, while the total with flag true
			// counts both.
			assertEquals("[86501]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null)).toString());
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null, true));
			// An order clause holding a semicolon throws IllegalArgumentException.
			assertThrows(IllegalArgumentException.class,
					() -> p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, "id; drop", null, null));
		}

		// Q14 data-catalog writes

		@Test
		void q14_insertsTakeTheCounterAndLinkVersionsAndTags() throws Exception {
			// Taking the next id returns the counter's value and moves it on by one, 86900 ->
			// 86901.
			assertEquals("86900", p.getNextDataCatalog());
			assertEquals(86901, ((Number) col("select nextvalue from counterconfig where `key`='datacatalogid'")).intValue());

			// An empty id takes the next counter value, 86901. The tag list "catb-x, ,catb-y"
			// stores two tags, with the blank entry left out.
			assertEquals(1, p.insertDataCatalog("", null, null, "1", acc, "/catb", "catb-new.txt", "9", "CATBS", "us", "CATBT", "", "12", "34", "56", "7",
					"catb-note", "1", "<m/>", user, v1, "catb-x, ,catb-y", "4"));
			HashMap<String, Object> row = p.getDataCatalogById("86901").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("<m/>", row.get("metadata"));
			assertEquals("us", row.get("sourcelanguagevariant"));
			assertTrue(p.isSubDomainVersionDataCatalogExist("86901", v1));
			assertEquals(2, p.getDataCatalogTags(acc, "86901").size());

			// A processing output file: derived from 86901, link version 2, processing type W,
			// status R, size 6, tag "catb-z", and linked to v1.
			p.insertDataCatalogFromProcessScript("86502", "86901", "86901", "2", acc, "/catb/p", "catb-p.txt", "9", "CATBS", null, "CATBT", null,
					"3", "4", "5", "6", null, "1", "W", "R", "86501", "2", v1, new String[] { "catb-z" }, user);
			row = p.getDataCatalogById("86502").get(0);
			assertEquals("W", row.get("processingdatatype"));
			assertEquals("R", row.get("processdatastatus"));
			assertEquals(86901, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(2, ((Number) row.get("processlinkversionno")).intValue());
			assertEquals(6, ((Number) row.get("filesizek")).intValue());
			assertEquals("catb-z", p.getDataCatalogTags(acc, "86502").get(0).get("tag"));
			// The shorter overload takes no status argument, so processdatastatus stays null.
			p.insertDataCatalogFromProcessScript("86503", null, null, "2", acc, "/catb/p", "catb-q.txt", "9", "CATBS", null, "CATBT", null,
					"3", "4", "5", "6", null, "1", "W", "86501", "2", "", null, user);
			assertNull(p.getDataCatalogById("86503").get(0).get("processdatastatus"));

			// A monolingual crawl cut stores an empty source abbreviation and the given target;
			// rows come from the "9" argument.
			p.insertDataCatalogFromCrawlCut("86504", null, null, "3", acc, "/catb/c", "catb-c.txt", "12", "CATBT", "9", "", "", "8", "1", "O", v1, user);
			row = p.getDataCatalogById("86504").get(0);
			assertEquals("", row.get("sourcelanguageabbreviation"));
			assertEquals("CATBT", row.get("targetlanguageabbreviation"));
			assertEquals(9, ((Number) row.get("rows")).intValue());
			// The crawler cut form also stores a target variant, here "ca". Its empty version id
			// links it to nothing.
			p.insertDataCatalogCrawlerCut("86505", null, null, "3", acc, "/catb/c", "catb-d.txt", "12", "CATBT", "ca", "9", "", "", "8", "1", "O", "", user);
			assertEquals("ca", p.getDataCatalogById("86505").get(0).get("targetlanguagevariant"));
			// Links to v1: one each for 86504, 86502 and 86901, total 3.
			assertEquals(3, p.getSubDomainVersionDataCatalogByDataCatalogId("86504").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("86502").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("86901").size());

			// The ready-to-train copy of 86502 takes the next counter value, 86902. Its name is
			// the source name plus ".rtt" and its path the source path plus "/86902". Its parent
			// is 86502, its top parent is 86502's parent 86901, its status is R, and it is linked
			// to v1.
			int copy = p.insertDataCatalogReadyToTrain("86502", v1, user, "3");
			assertEquals(86902, copy);
			row = p.getDataCatalogById(String.valueOf(copy)).get(0);
			assertEquals("catb-p.txt.rtt", row.get("filename"));
			assertEquals("/catb/p/86902", row.get("filepath"));
			assertEquals(86502, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(86901, ((Number) row.get("topderivativeparentid")).intValue());
			assertEquals("R", row.get("processdatastatus"));
			assertTrue(p.isSubDomainVersionDataCatalogExist(String.valueOf(copy), v1));
		}

		@Test
		void q14_updatesSoftDeleteAndTagReplacement() throws Exception {
			// A file with two tags, so the later tag replacement can be checked.
			file("86501", null, "9", "10", "20", "30", "4", "catb-a,catb-b", "");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("comment", "catb-hm");
			hm.put("targetwords", "31");
			hm.put("rows", "11");
			// The map update returns 1, one row changed.
			assertEquals(1, p.updateDataCatalog("86501", hm));
			// Empty arguments leave columns as they are, so rows stays 11. Source words become 21,
			// size "9.0" is stored as 9, status becomes 5, and the processing type changes from O
			// to W.
			assertEquals(1, p.updateDataCatalogFromProcessScript("86501", "", "21", "", "9.0", "5", user));
			HashMap<String, Object> row = p.getDataCatalogById("86501").get(0);
			assertEquals("catb-hm", row.get("comment"));
			assertEquals(11, ((Number) row.get("rows")).intValue());
			assertEquals(21, ((Number) row.get("sourcewords")).intValue());
			assertEquals(31, ((Number) row.get("targetwords")).intValue());
			assertEquals(9, ((Number) row.get("filesizek")).intValue());
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());
			assertEquals("W", row.get("processingdatatype"));
			// The longer overload sets rows 12 and processing status I; its empty status argument
			// keeps catalog status 5.
			p.updateDataCatalogFromProcessScript("86501", "12", "", "", "", "", "I", "");
			row = p.getDataCatalogById("86501").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("I", row.get("processdatastatus"));
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());

			// This form replaces the tags: "catb-c, catb-d" give two rows, and the old "catb-a"
			// and "catb-b" are gone.
			p.updateDataCatalog("86501", "catb-comment", "catb-c, catb-d", "", "", user);
			assertEquals("catb-comment", p.getDataCatalogById("86501").get(0).get("comment"));
			assertEquals(2, p.getDataCatalogTags(acc, "86501").size());
			assertEquals(0, ((Number) col("select count(*) from datacatalogtags where datacatalogid=86501 and tag in ('catb-a','catb-b')")).intValue());
			// insertDataCatalogTags adds to the existing tags, 2 -> 3, and deleteDataCatalogTags
			// removes them all.
			p.insertDataCatalogTags("86501", "catb-e");
			assertEquals(3, p.getDataCatalogTags(acc, "86501").size());
			p.deleteDataCatalogTags("86501");
			assertTrue(p.getDataCatalogTags(acc, "86501").isEmpty());

			// Account 86999 does not own the file, so its delete leaves status 5. The owner's
			// delete sets status 3, and the file then drops out of the list under flag true.
			p.deleteDataCatalog("86501", "86999");
			assertEquals(5, ((Number) col("select datacatalogstatuscode from datacatalog where id=86501")).intValue());
			p.deleteDataCatalog("86501", acc);
			assertEquals(3, ((Number) col("select datacatalogstatuscode from datacatalog where id=86501")).intValue());
			assertTrue(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, true).isEmpty());
		}

		// Q15 links between versions and files

		@Test
		void q15_versionFileListsAndTheirTotalsAgree() throws Exception {
			// Two top-level files linked to v1 and a child of 86501 also linked to v1.
			file("86501", null, "9", "10", "20", "30", "4", "catb-a", v1);
			file("86502", null, "12", "1", "", "", "7", "", v1);
			file("86503", "86501", "9", "1", "1", "1", "1", "", v1);
			// The version list shows top-level files only, with 86501 counting its one child; its
			// total agrees.
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersionDataCatalog(acc, v1, null, null);
			assertEquals("[86501, 86502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals(2, p.getSubDomainVersionDataCatalogTotal(acc, v1, null, null));
			assertEquals("[86503]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, "86501", false)).toString());
			assertEquals(1, p.getSubDomainVersionDataCatalogTotal(acc, v1, "86502", null, false));
			// Ordered by file name descending, "catb-f86502.txt" comes first and is the one row
			// returned.
			assertEquals("[86502]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, null, "d.filename desc", "1", null)).toString());

			// the list and its total take the file name, type and user filters in the same places
			String f = "false";
			// Name, type 9 and user name filters pick 86501. The row carries its version id and a
			// readytotrain value of 1, and the total agrees under the same filters.
			ArrayList<HashMap<String, Object>> processing = p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, false,
					"f86501", "9", "catb-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null);
			assertEquals("[86501]", ids(processing).toString());
			assertEquals(v1, s(processing.get(0).get("subdomainversionid")));
			assertEquals(1, ((Number) processing.get(0).get("readytotrain")).intValue());
			assertEquals(1, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, false,
					"f86501", "9", "catb-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null));
			// Management mode with two of the flags set, the top-level domain and the sub-domain
			// lists all three linked files, child included; its total agrees.
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "86501").size());
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "86501"));
			// With a different flag set, management mode finds none of the three files.
			assertEquals(0, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, f, "true", f, f, f, f, f, f, f, f, f, f, f, null, null).size());
		}

		@Test
		void q15_wizardSearchAndLinks() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "catb-a", v1);
			file("86502", null, "12", "1", "", "", "7", "", v1);
			file("86503", "86501", "9", "1", "1", "1", "1", "", v1);
			// File 86504 is linked to no version, so the search for unlinked files offers it.
			file("86504", null, "9", "1", "1", "1", "1", "catb-free", "");
			// a bilingual file type without an engine assembly lists the version's own files
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", "CATBS", "CATBT", null, null, false)).toString());
			// With no filters the wizard lists the version's top-level files with the uploader's
			// name, and another account gets nothing.
			ArrayList<HashMap<String, Object>> wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, null, null, false);
			assertEquals("[86501, 86502]", ids(wizard).toString());
			assertEquals("catb-alice", wizard.get(0).get("userupload"));
			assertTrue(p.getSubDomainVersionDataCatalogWizard("86999", v1, null, null, null, null, null, null, false).isEmpty());
			// with an engine assembly, bilingual files come from its phrase-table (PP-) groups
			String ea = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (86501,1)"));
			// Two groups of the assembly: "PP-1" holds file 86501 and "LM-1" holds file 86502.
			String pp = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'PP-1','catb-pp')", ea));
			String lm = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'LM-1','catb-lm')", ea));
			TestRows.insert("insert into datagroupfilejoin (datagroupid, fileid) values (?,86501),(?,86502)", pp, lm);
			// With the assembly given, type 9 finds 86501 through its PP- group, type 12 finds
			// 86502, and type 10 finds nothing.
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", null, null, ea, null, false);
			assertEquals("[86501]", ids(wizard).toString());
			assertEquals("catb-pp", wizard.get(0).get("groupname"));
			assertEquals("[86502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "12", null, null, ea, null, false)).toString());
			assertTrue(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "10", null, null, ea, null, false).isEmpty());
			// moving a file to another group through the catalog update
			p.updateDataCatalog("86501", "catb-moved", "catb-a", pp, lm, user);
			assertEquals(lm, s(col("select datagroupid from datagroupfilejoin where fileid=86501")));
			// With the last flag true, files in no group of the assembly are added, listed after
			// the grouped ones with group name "Not Set".
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, ea, null, true);
			assertEquals("[86501, 86502, 86503]", ids(wizard).toString(), "files in no group of the assembly are listed as not set");
			assertEquals("Not Set", wizard.get(2).get("groupname"));

			// search offers the account's files not yet linked to the version
			assertEquals("[86504]", ids(p.getSubDomainVersionDataCatalogSearch(acc, null, v1, null, null, null, "", null, null, null, null, null, null, null, null, false)).toString());
			assertEquals(3, p.getSubDomainVersionDataCatalogSearch(acc, null, null, null, null, null, "", null, null, null, null, null, null, null, null, false).size());
			// Domain, type, name prefix, tag, user and both languages together narrow the search
			// to 86501.
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", "f865", "catb-a", "catb-ali", null, null, "CATBS", "CATBT", null, null, "dc.id", false)).toString());
			// With the sub-domain marked temporary, the version "4" search drops it while the
			// version "3" search still finds 86501; the flag is then put back.
			TestRows.update("update domain set tempflag=1 where domaincode=86501");
			assertTrue(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", null, "", null, null, null, null, null, null, null, null, "4", false).isEmpty(), "version 4 leaves temporary sub-domains out");
			assertEquals("[86501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "86501", "9", null, "", null, null, null, null, null, null, null, null, "3", false)).toString());
			TestRows.update("update domain set tempflag=0 where domaincode=86501");

			assertFalse(p.isSubDomainVersionDataCatalogExist("86504", v1));
			// Link then unlink 86504 and v1, checking existence and the lookup by catalog id in
			// between.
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
			// A script and a tool to link to file type 86501, and a child type 86502 under it.
			String script = String.valueOf(TestRows.insert("insert into processscript (scriptname, description) values ('catb-split','catb-split desc')"));
			String tool = String.valueOf(TestRows.insert("insert into processtool (name, description) values ('catb-clean','catb-clean desc')"));
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (86502,'catb-child',86501)");
			{
				// The script's type link returns the script name and description; filtering by
				// type 9 returns nothing.
				TestRows.insert("insert into processscriptdatacatalog (processscriptid, datacatalogfiletypecode) values (?,86501)", script);
				HashMap<String, Object> row = p.getProcessScriptDataCatalog(script, null).get(0);
				assertEquals("catb-split", row.get("scriptname"));
				assertEquals("catb-split desc", row.get("scriptdescription"));
				assertTrue(p.getProcessScriptDataCatalog(script, "9").isEmpty());

				// Process type 1 links the script and type 2 the tool. With no type, both links of
				// file type 86501 come back; giving type 2 and the tool id returns only the tool,
				// with its name and the file type name.
				TestRows.insert("insert into processdatacatalog (processtype, linkid, datacatalogfiletypecode) values (1,?,86501),(2,?,86501)", script, tool);
				assertEquals(2, p.getProcessDataCatalog("", null, "86501").size());
				ArrayList<HashMap<String, Object>> tools = p.getProcessDataCatalog("2", tool, "86501");
				assertEquals(1, tools.size());
				assertEquals("catb-clean", tools.get(0).get("processname"));
				assertEquals("catb-ftype", tools.get(0).get("datacatalogfiletypename"));
				assertEquals("catb-split", p.getProcessDataCatalog("1", script, null).get(0).get("processname"));

				assertEquals(2, p.getProcessDataCatalogAll(null, "86501", null).size());
				// The text filter "clean" matches the tool and not the script, and the row carries
				// the tool's description.
				ArrayList<HashMap<String, Object>> all = p.getProcessDataCatalogAll(null, "86501", "clean");
				assertEquals(1, all.size());
				assertEquals("catb-clean desc", all.get(0).get("processdescription"));
			}
		}

		// Q17 change reports

		@Test
		void q17_reportAndChangesOfDomainsVersionsNotesAndFiles() throws Exception {
			file("86501", null, "9", "10", "20", "30", "4", "", v1);
			file("86502", null, "9", "10", "20", "30", "4", "", "");
			// File 86502 is deleted by its owner, so the report lists only 86501, joined to its
			// account, sub-domain and the sub-domain's source language name.
			p.deleteDataCatalog("86502", acc);
			ArrayList<HashMap<String, Object>> report = p.getDataCatalogReport(null, null, "catb-acc", "catb-ali", null, "CATBS", null, "CATBT", null, null, null, null, false);
			assertEquals("[86501]", ids(report).toString());
			assertEquals("catb-acc", report.get(0).get("accountname"));
			assertEquals("catb-dom", report.get(0).get("domainname"));
			assertEquals("CATBish", report.get(0).get("domainsourcelanguagename"));
			assertEquals(1, p.getDataCatalogReportTotal(null, null, "catb-acc", null, "86501", null, null, null, null, true));
			// A start date in the far future leaves nothing in the report total.
			assertEquals(0, p.getDataCatalogReportTotal("2099-01-01", null, "catb-acc", null, null, null, null, null, null, true));

			// File 86501 is linked to v1 and changed within the period, so it is listed; a period
			// starting in the far future lists nothing.
			assertEquals("[86501]", ids(p.getDataCatalogsChanged(acc, v1, "2000-01-01", "2099-01-01")).toString());
			assertTrue(p.getDataCatalogsChanged(acc, v1, "2099-01-01", null).isEmpty());

			// The sub-domain changed within the period and reports its source language
			// abbreviation.
			HashMap<String, Object> domain = p.getSubDomainsChanged(acc, "2000-01-01", "2099-01-01").get(0);
			assertEquals(86501, ((Number) domain.get("domaincode")).intValue());
			assertEquals("CATBS", domain.get("sourcelanguage"));
			assertTrue(p.getSubDomainsChanged(acc, "2099-01-01", null).isEmpty());

			// Two type 1 notes on the sub-domain, one included in reports and one not, and one
			// type 2 note on v1.
			TestRows.insert("insert into note (notetypecode, linkid, includereport, createdby) values (1,86501,1,?),(1,86501,0,?),(2,?,1,?)", user, user, v1, user);
			// Only the note included in reports is returned, with its creator's name and the
			// sub-domain name.
			ArrayList<HashMap<String, Object>> notes = p.getSubDomainNotesChanged("86501", null, null);
			assertEquals(1, notes.size());
			assertEquals("catb-alice", notes.get(0).get("usercreate"));
			assertEquals("catb-dom", notes.get(0).get("domainname"));
			assertTrue(p.getSubDomainNotesChanged("86501", "2099-01-01", null).isEmpty());
			// The version's note comes back with the top-level domain's name as its link name.
			ArrayList<HashMap<String, Object>> versionNotes = p.getSubDomainVersionNotesChanged(v1, "2000-01-01", null);
			assertEquals(1, versionNotes.size());
			assertEquals("catb-tld", versionNotes.get(0).get("linkname"));

			// A version with status 8 is still listed among changed versions, second, under the
			// status name "Hidden"; an account that owns nothing gets an empty list.
			version("2", "8");
			ArrayList<HashMap<String, Object>> versions = p.getSubDomainVersionsChanged(acc, "86501", null, null);
			assertEquals(2, versions.size());
			assertEquals("Hidden", versions.get(1).get("subdomainversionstatusname"));
			assertTrue(p.getSubDomainVersionsChanged("86999", "86501", null, null).isEmpty());
		}
	}
}
