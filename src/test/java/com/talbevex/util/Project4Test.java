/*
 * Tests Project4 against a live database through TestRows, in two groups that each set up and
 * remove their own rows. The outer class works on codes 85000-85499 and the "prja-" prefix. Its
 * setup saves the projectno counter and adds two languages, one pair, two accounts and a user.
 * engine() and the small builders add top-level domains, sub-domains and versions. It covers
 * projects, code tables, custom-engine lists and counts, billing refusals, default top-level
 * domains, and sub-domain reads and writes. The nested Part2 uses "cata-" rows and pins the
 * datacatalogid counter, covering tags, versions, data catalog files and change reports. Each
 * cleanup deletes children before parents and restores the saved counters.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import LSBilling.LSBilling_2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Project4 jobs P1 .. P8, on rows with codes and numbers 85000-85499 and names starting with
 * "prja-". The custom engine made by engine(): top-level domain 85000 of account 85000 (PRJAS to
 * PRJAT) with sub-domain 85000 (version 1 live with status 7, version 2 in training with status 4)
 * and sub-domain 85001 (version 1 in preparation).
 */
class Project4Test {
	/**
	 * Keys of the counterconfig rows that project inserts advance. Their values are saved before
	 * each test and written back in cleanup.
	 */
	static final String[] COUNTERS = { "projectno" };
	/**
	 * LinkedHashMap keeps the keys in save order. Each value is written back exactly as it was
	 * read.
	 */
	final Map<String, Object> savedCounters = new LinkedHashMap<String, Object>();
	/**
	 * Id of the test user in account 85000, kept as a string because Project4 takes user ids as
	 * strings.
	 */
	String userId;
	Project4 project;

	@BeforeEach
	void rows() throws Exception {
		// Read before any insert, so the restore in cleanup returns the counter to its value from
		// before the test, whatever numbers insertProject takes.
		for (String key : COUNTERS)
			savedCounters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
		// Both languages carry abbreviations (PRJAS, PRJAT). The top-level domain rows and the
		// list filters refer to them by abbreviation, not by code.
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (85000,'prja-Source','PRJAS',0),(85001,'prja-Target','PRJAT',0)");
		// Pair 85000 joins the two languages. domain() always uses it, and the tests that take a
		// language filter match through it.
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (85000,85000,85001,0)");
		// Account 85001 has no user. It owns the foreign project and the second default top-level
		// domain, giving permission checks and account filters something to reject.
		TestRows.insert("insert into account (accountno, shortname) values (85000,'prja-account'),(85001,'prja-other')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('prja-user',85000)"));
		project = new Project4();
	}

	@AfterEach
	void cleanup() throws Exception {
		// Guidance rows are found through their domains, so this must run before the domain delete
		// further down. The email prefix also catches rows whose domain link was never set.
		TestRows.update("delete from domaincustomizationguidance where id in (select domaincustomizationguidanceid from domain where domaincode between 85000 and 85499) or email like 'prja-%'");
		TestRows.update("delete from subdomaintags where domaincode between 85000 and 85499");
		TestRows.update("delete from subdomainversion where domaincode between 85000 and 85499");
		TestRows.update("delete from accountdomain where accountno between 85000 and 85499");
		TestRows.update("delete from accountenginesummary where accountno between 85000 and 85499");
		TestRows.update("delete from domain where domaincode between 85000 and 85499");
		// Top-level domains are matched by id or by account, which also catches rows the class
		// inserted with an id of its own choosing.
		TestRows.update("delete from topleveldomain where id between 85000 and 85499 or accountno between 85000 and 85499");
		TestRows.update("delete from defaulttopleveldomain where topleveldomainname like 'prja-%'");
		TestRows.update("delete from templateengineassembly where name like 'prja-%'");
		TestRows.update("delete from project where accountno between 85000 and 85499");
		TestRows.update("delete from projecttype where projecttypecode between 85000 and 85499");
		TestRows.update("delete from projectstatus where projectstatuscode between 85000 and 85499");
		TestRows.update("delete from usepackage where accountno between 85000 and 85499");
		// Each of these tables names its key column as the table name plus "code", so one
		// statement pattern covers all five.
		for (String table : new String[] { "translationprojectstatus", "customengineprojectstatus", "subdomainversiontype", "domaincustomizationguidancequality", "datacatalogfiletype" })
			TestRows.update("delete from " + table + " where " + table + "code between 85000 and 85499");
		TestRows.update("delete from languagepair where languagepaircode between 85000 and 85499");
		TestRows.update("delete from language where languagecode between 85000 and 85499");
		TestRows.update("delete from account where accountno between 85000 and 85499");
		TestRows.update("delete from accountuser where username like 'prja-%'");
		// Runs last, after the rows that used the numbers are gone.
		for (Map.Entry<String, Object> c : savedCounters.entrySet())
			TestRows.update("update counterconfig set nextvalue=? where `key`=?", c.getValue(), c.getKey());
	}

	/** A top-level domain of account 85000 (or another account) for PRJAS to PRJAT. */
	private void topLevelDomain(int id, int accountNo, int basic, int full, int tempflag) throws Exception {
		// Creates one top-level domain for PRJAS to PRJAT. basic and full are customization flags.
		// A tempflag of 1 marks a temporary top-level domain, which the version "4" lists and
		// counts leave out (see p3 and p4).
		TestRows.insert("insert into topleveldomain (id, accountno, sourcelanguage, targetlanguage, topleveldomainname, basiccustomization, fullcustomization, tempflag, createddate, createdby, updateddate) values (?,?,'PRJAS','PRJAT',?,?,?,?,now(),?,now())",
				id, accountNo, "prja-tld-" + id, basic, full, tempflag, userId);
	}

	/**
	 * Sub-domain builder. customizationType 1 is treated as full and 0 as basic by the count
	 * tests. liveVersion goes into domain.versionno and may be null when nothing is live.
	 */
	private void domain(int code, int tld, int customizationType, Integer liveVersion) throws Exception {
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, customizationtype, versionno, tempflag, disabled, istrial, trialretraining, createddate, createdby, updateddate) values (?,?,85000,?,?,?,0,0,0,0,now(),?,now())",
				code, "prja-d" + code, tld, customizationType, liveVersion, userId);
	}

	/**
	 * Only a status-7 version gets a bleu of 41.5 and a release date, which is what the filter and
	 * production tests read back. Every other status stores nulls in both.
	 */
	private void version(int code, int versionNo, int status) throws Exception {
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, bleu, releasedate, updateddate) values (?,?,?,?,?,now())",
				code, versionNo, status, status == 7 ? 41.5 : null, status == 7 ? "2026-01-02 00:00:00" : null);
	}

	/** The engine described in the class comment, with a project for sub-domain 85000. */
	private void engine() throws Exception {
		// Full and basic customization both on, not temporary.
		topLevelDomain(85000, 85000, 1, 1, 0);
		// Sub-domain 85000 is full customization with version 1 live.
		domain(85000, 85000, 1, 1);
		// Sub-domain 85001 is basic customization with nothing live.
		domain(85001, 85000, 0, null);
		version(85000, 1, 7);
		version(85000, 2, 4);
		version(85001, 1, 1);
		// Only sub-domain 85000 is linked to the account through accountdomain.
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (85000,85000,85000,0)");
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85000,'prja-open')");
		// A project for sub-domain 85000 with type 5 and status 85000. p7 shows getSubDomains
		// lists only sub-domains that have a project, so 85001 drops out there.
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode, clientref) values (85000,85000,85000,'prja-folder',85000,5,'prja-ref')");
	}

	/**
	 * Finds the first row whose column equals the value once both are turned into strings, so an
	 * Integer 85000 matches a Long or String column. If no row matches it returns null, and the
	 * caller's next get throws a NullPointerException.
	 */
	private static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	private static String str(Object value) {
		return String.valueOf(value);
	}

	// P1
	@Test
	void p1Projects() throws Exception {
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85001,'prja-active')");
		TestRows.insert("insert into projecttype (projecttypecode, projecttypename) values (85000,'prja-type')");
		// insertProject returns the new project number as a string and advances the counter past
		// it. The assertion checks the counter is then that number plus one.
		String parent = project.insertProject("85000", "85000", "", "prja-parent", "", "85001", "d", "ref", "meta", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "the counter moves past the number given");
		// The parent's number is passed in the fifth place. The child takes the next counter
		// value, so it is the parent's number plus one.
		String child = project.insertProject("85000", "85000", "85000", "prja-child", parent, "85001", "", "", "", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, Integer.parseInt(child));
		// Two engine summary rows for the parent project. The summaries report the later
		// lastaccessed of the two.
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (85000,?,10,1,'2026-01-01'),(85000,?,5,2,'2026-02-01')", parent, parent);

		ArrayList<HashMap<String, Object>> top = project.getProjects("85000", "", "", "", "");
		assertEquals(1, top.size(), "only the top-level folder");
		assertEquals("prja-parent", top.get(0).get("foldername"));
		assertEquals("prja-user", top.get(0).get("usercreate"));
		assertEquals(2, project.getProjects("85000", "", "", "85001").size());
		assertEquals("prja-child", project.getProjects("85000", "", "", "", parent).get(0).get("foldername"));

		// The project summary joins the project type name and takes the latest lastaccessed from
		// the two summary rows.
		HashMap<String, Object> summary = project.getProjectsSummary("85000", "85000", "").get(0);
		assertEquals("prja-type", summary.get("projecttypename"));
		assertEquals("2026-02-01 00:00:00.0", str(summary.get("lastaccessed")));
		HashMap<String, Object> folder = project.getProjectSummary("85000", "85000", "", "").get(0);
		// childcount is 1 because the child was created under this folder.
		assertEquals(1L, ((Number) folder.get("childcount")).longValue());
		assertEquals("prja-active", folder.get("projectstatusname"));

		// An empty parent argument moves the child to the top level, so the top-level list then
		// holds two folders.
		project.updateProject(child, "85000", "prja-moved", "", "", "new", "r2", "m2", null, userId, "85000");
		assertEquals(2, project.getProjects("85000", "", "", "", "").size(), "moved to the top");
		assertEquals("new", TestRows.value("select description from project where projectno=?", child));
		// deleteProject keeps the row and sets its status to 2. getProjectStatus names status 2
		// "Deleted".
		project.deleteProject(child, userId, "85000");
		assertEquals(2, TestRows.value("select projectstatuscode from project where projectno=?", child));
		assertEquals("Deleted", project.getProjectStatus("2", "").get(0).get("projectstatusname"));
	}

	@Test
	void p1EngineProjectTotalsAndRefusals() throws Exception {
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85001,'prja-active')");
		// Two type-5 projects: 85000 belongs to account 85000 and 85001 belongs to account 85001,
		// the account no test call acts for.
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode, projecttypecode) values (85000,85000,'prja-engines',85001,5),(85001,85001,'prja-foreign',85001,5)");
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (85000,85000,10,1,'2026-01-01'),(85000,85000,5,2,'2026-02-01')");
		// For project type 5 the summary adds up the account's engine summary rows: 10+5 = 15
		// words a day, 1+2 = 3 jobs, and the later lastaccessed.
		HashMap<String, Object> engines = project.getProjectSummary("5", "85000", "", "").get(0);
		assertEquals(15, ((Number) engines.get("totalwordsday")).intValue());
		assertEquals(3, ((Number) engines.get("totaljobsall")).intValue());
		assertEquals("2026-02-01 00:00:00.0", str(engines.get("lastaccessed")));

		// Account 85000 tries to change a project of account 85001. The exception message starts
		// with "updateProject: Invalid permission.", and the next lines check that neither the
		// update nor the delete changed the row.
		Exception e = assertThrows(Exception.class, () -> project.updateProject("85001", "5", "prja-x", "", "", "", "", "", null, userId, "85000"));
		assertTrue(e.getMessage().startsWith("updateProject: Invalid permission."));
		assertThrows(Exception.class, () -> project.deleteProject("85001", userId, "85000"));
		assertEquals("prja-foreign", TestRows.value("select foldername from project where projectno=85001"));
		assertEquals(85001, TestRows.value("select projectstatuscode from project where projectno=85001"));
		// The counter is read before the refused insert so the test can show that no project
		// number was used up.
		Object counter = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		// Parent 85001 belongs to the other account, so the insert is refused with this exact
		// message before a number is taken.
		e = assertThrows(Exception.class, () -> project.insertProject("5", "85000", "", "prja-y", "85001", "85001", "", "", "", null, userId));
		assertEquals("insertProject: Invalid parent folder.", e.getMessage());
		assertEquals(counter, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "no number taken");
	}

	// P2
	@Test
	void p2CodeTables() throws Exception {
		// These inserts give no column list, so the values must follow each table's column order,
		// code first.
		TestRows.insert("insert into translationprojectstatus values (85000,'prja-translating')");
		TestRows.insert("insert into customengineprojectstatus values (85000,'prja-building')");
		TestRows.insert("insert into subdomainversiontype values (85000,'prja-type','prja-desc')");
		TestRows.insert("insert into domaincustomizationguidancequality values (85000,'prja-high','prja-best'),(85001,'prja-low','prja-worst')");
		// Type 85000 has no parent. Type 85001 is its child, and only child types are listed, with
		// their parent's name.
		TestRows.insert("insert into datacatalogfiletype values (85000,'prja-parent','',null),(85001,'prja-child','prja-cd',85000)");

		assertEquals("prja-translating", project.getTranslationProjectStatus("85000", "").get(0).get("translationprojectstatusname"));
		assertEquals(1, project.getTranslationProjectStatus("", "prja-translating").size());
		assertEquals("prja-building", project.getCustomEngineProjectStatus("85000", "").get(0).get("customengineprojectstatusname"));
		assertEquals("prja-desc", project.getSubDomainVersionType("", "prja-type", "").get(0).get("subdomainversiontypedesc"));
		// Version status 7 is named "Production".
		assertEquals("Production", project.getSubDomainVersionStatus("7", "", "").get(0).get("subdomainversionstatusname"));
		// Counts the version statuses the database already holds. No test adds any, so the total
		// of nine comes from those rows alone.
		assertEquals(9, project.getSubDomainVersionStatus("", "", "").size(), "the shipped version statuses");
		// The name filter takes "prja-l%" as a LIKE pattern, which matches only prja-low.
		assertEquals(85001, project.getDomainCustomizationGuidanceQuality("", "prja-l%", "").get(0).get("domaincustomizationguidancequalitycode"));
		HashMap<String, Object> type = project.getDataCatalogFileType("", "prja-child", "").get(0);
		assertEquals("prja-parent", type.get("parentname"));
		assertTrue(project.getDataCatalogFileType("", "prja-parent", "").isEmpty(), "only child types are listed");
	}

	// P3
	@Test
	void p3CustomEngineLists() throws Exception {
		engine();
		// A second top-level domain with basic customization only, flagged temporary.
		topLevelDomain(85001, 85000, 1, 0, 1);
		// The last argument "4" leaves the temporary top-level domain out. The five-argument call
		// without it returns both.
		ArrayList<HashMap<String, Object>> tld = project.getTopLevelDomain("", "85000", "PRJAS", "PRJAT", "", "4");
		assertEquals(1, tld.size(), "temporary top-level domains are left out in version 4");
		assertEquals(2, project.getTopLevelDomain("", "85000", "", "", "").size());

		// For sub-domain 85000: version 2 (status 4) is reported as the training version named
		// "Training", and version 1 as the live version. domaincount 2 counts both sub-domains
		// under top-level domain 85000.
		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("85000", "85000", "PRJAS", "PRJAT", "4");
		HashMap<String, Object> d0 = find(engines, "domaincode", 85000);
		assertEquals(2, d0.get("trainingversion"));
		assertEquals("Training", d0.get("trainingstatus"));
		assertEquals(1, d0.get("liveversion"));
		assertEquals(2L, ((Number) d0.get("domaincount")).longValue());
		assertEquals("prja-account", d0.get("accountname"));
		assertEquals("prja-Source", d0.get("sourcelanguagename"));
		// The version-4 total for account 85000 is the two sub-domains of the non-temporary
		// top-level domain.
		assertEquals(2, project.getCustomEnginesTotal("", "85000", "", "", "4"));
		assertEquals(1, project.getCustomEnginesTotal("", "85000", "", "", "1,2", "", "", "4"));
		assertEquals(0, project.getCustomEnginesTotal("", "", "", "", "4", "", "85000", "4"));

		// The order text carries a semicolon and other characters, so it is not used. The list
		// "85001,85002" leaves those domain codes out, so 85000 comes first.
		ArrayList<HashMap<String, Object>> ordered = project.getCustomEngines("85000", "", "", "", "", "d.domaincode desc; delete from domain", "85001,85002", null, null, "4");
		assertEquals(85000, ordered.get(0).get("domaincode"), "an order by with other characters falls back to the names");
		// A plain "d.domaincode desc" is applied as given, so 85001 comes before 85000.
		assertEquals(85001, project.getCustomEngines("85000", "", "", "", "", "d.domaincode desc", "", null, null, "4").get(0).get("domaincode"));
		// Leaving out both domain codes empties the list, which confirms that this argument
		// excludes codes.
		assertTrue(project.getCustomEngines("85000", "", "", "", "", "", "85001,85000", null, null, "4").isEmpty());

		ArrayList<HashMap<String, Object>> dashboard = project.getCustomEnginesDashboard("", "85000", "", "", "", "", "", null, null, "4");
		assertEquals(1, find(dashboard, "domaincode", 85000).get("liveversion"));
		assertEquals(2, project.getCustomEnginesDashboardTotal("", "85000", "", "", "", "", "", "4"), "the temporary engine is left out as in the list");
		// Without the "4" the dashboard total also counts the temporary top-level domain, giving 3
		// instead of 2.
		assertEquals(3, project.getCustomEnginesDashboardTotal("", "85000", "", "", "", "", ""));
		assertEquals(1, project.getCustomEnginesDashboard("", "85000", "", "", "", "", "", "2", "5").size(), "paged");

		// "0" and "10" page the development list, and "4" applies the version-4 rules.
		ArrayList<HashMap<String, Object>> development = project.getCustomEnginesInDevelopment("", "85000", "", "", "0", "10", "4");
		assertEquals(2, development.size(), "no version of either sub-domain is live in training");
		assertEquals(2, project.getCustomEnginesInDevelopmentTotal("", "85000", "", "", "4"));
		// The overloads without paging or a version must count the same rows the matching list
		// returns.
		assertEquals(project.getCustomEnginesInDevelopmentTotal("", "85000", "", ""), project.getCustomEnginesInDevelopment("", "85000", "", "").size(), "the short list and its total agree");

		// Filters on account, languages, sub-domain 85000, a "1" flag and a date range around the
		// release date that version() stores for status 7. Only version 1 of 85000 has that date,
		// so one row comes back.
		ArrayList<HashMap<String, Object>> filtered = project.getCustomEnginesFilter("85000", "PRJAS", "PRJAT", "85000", "", "1", "", "2026-01-01", "2026-01-03",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		assertEquals(1, filtered.size());
		// The bleu of 41.5 comes back as a decimal with four places.
		assertEquals("41.5000", str(filtered.get(0).get("bleu")));
		// A list of both domain codes counts both sub-domains.
		assertEquals(2, project.getCustomEnginesFilterTotal("85000", "", "", "", "85000,85001", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));

		// With the last argument true both sub-domains of the account count as active within the
		// range. With false none do.
		ArrayList<HashMap<String, Object>> active = project.getCustomEnginesActive("85000", "2000-01-01", "2099-01-01", true);
		assertEquals(2, active.size());
		assertTrue(project.getCustomEnginesActive("85000", "2000-01-01", "2099-01-01", false).isEmpty());
	}

	@Test
	void p3ProductionEngines() throws Exception {
		engine();
		// Two summary rows for sub-domain 85000. The production list adds them to 100+50 = 150
		// words and takes the later lastaccessed.
		TestRows.insert("insert into accountenginesummary (accountno, domaincode, languagepaircode, totalwordsall, totaljobsall, lastaccessed) values (85000,85000,85000,100,2,'2026-03-01'),(85000,85000,85000,50,1,'2026-03-05')");
		// Only sub-domain 85000 has a live version, so the production list and its total hold one
		// engine. Account 85001 has none.
		ArrayList<HashMap<String, Object>> production = project.getCustomEngineProduction("85000", "", "0", "10");
		assertEquals(1, production.size());
		assertEquals(150, ((Number) production.get(0).get("totalwordsall")).intValue());
		assertEquals("2026-03-05 00:00:00.0", str(production.get(0).get("lastaccessed")));
		assertEquals(1, project.getCustomEngineProductionTotal("85000"));
		assertEquals(0, project.getCustomEngineProductionTotal("85001"));
	}

	// P4
	@Test
	void p4DashboardCounts() throws Exception {
		engine();
		// The second argument selects customization: "1" counts full sub-domains (85000) and "0"
		// basic ones (85001). Each kind has one sub-domain still in development.
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("85000", "1"), "85000 has a version in training");
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("85000", "0"));
		// The training count comes from version 2 of 85000 (status 4). The production count comes
		// from its live version 1 (status 7).
		assertEquals(1, project.getCustomEnginesTrainingCount("85000", "1"));
		assertEquals(1, project.getCustomEnginesProductionCount("85000", "1"));
		// The preparation count for basic customization comes from version 1 of 85001 (status 1).
		assertEquals(1, project.getCustomEnginesPreparationCount("85000", "0"));
		assertEquals(0, project.getCustomEnginesPreparationCount("85000", "1"));
		assertEquals(0, project.getCustomEnginesDiagnosticCount("85000", "1"));
		assertEquals(0, project.getCustomEnginesProcessingCount("85000", "1"));
		// A status-2 version for the basic sub-domain. The processing count and the count by
		// explicit status "2" both see it.
		version(85001, 2, 2);
		assertEquals(1, project.getCustomEnginesProcessingCount("85000", "0"), "status 2 for basic customization");
		assertEquals(1, project.getCustomEnginesCountByStatus("85000", "0", "2"));

		// Two more basic-only top-level domains, one of them temporary. Of the three, only 85001
		// is basic-only and not temporary, since 85000 also has full customization.
		topLevelDomain(85001, 85000, 1, 0, 0);
		topLevelDomain(85002, 85000, 1, 0, 1);
		assertEquals(1, project.getCustomEnginesBasicUsedCount("85000"), "basic only and not temporary");
		// Created counts come back as strings. Empty dates with the last argument true count all
		// three top-level domains. A range years before their now() creation dates counts none.
		assertEquals("3", project.getTopLevelDomainsCreatedCount("85000", "", "", true));
		assertEquals("0", project.getTopLevelDomainsCreatedCount("85000", "2000-01-01", "2000-12-31", false));
		// A wide range counts both sub-domains of account 85000. Account 85001 owns none.
		assertEquals("2", project.getSubDomainsCreatedCount("85000", "2000-01-01", "2099-12-31", false));
		assertEquals("0", project.getSubDomainsCreatedCount("85001", "", "", true));

		// Three usage packages: enabled with an engine balance of 5, enabled with a null balance,
		// and disabled with a balance of 3.
		TestRows.insert("insert into usepackage (accountno, enginesstartbalance, enginestartdate, disabled, createdby) values (85000,5,'2026-01-01',0,?),(85000,null,'2026-01-01',0,?),(85000,3,'2025-01-01',1,?)", userId, userId, userId);
		// With "0" only the enabled package with an engine balance is listed, together with its
		// creator's user name. An empty second argument returns two rows.
		ArrayList<HashMap<String, Object>> packages = project.getCustomEngineSummary("85000", "0");
		assertEquals(1, packages.size(), "enabled packages with engines");
		assertEquals(5, packages.get(0).get("enginesstartbalance"));
		assertEquals("prja-user", packages.get(0).get("createdbyname"));
		assertEquals(2, project.getCustomEngineSummary("85000", "").size());
	}

	// P5
	@Test
	void p5TopLevelDomainsRefusedByBilling() throws Exception {
		// Out parameter for the pack type the billing check chose. After the refusal it holds
		// None.
		AtomicReference<Billing.PackType> packType = new AtomicReference<Billing.PackType>();
		// The billing service refuses, and the exception message is the LSBilling_2.REFUSAL text.
		// The count check that follows shows no top-level domain row was written.
		Exception e = assertThrows(Exception.class, () -> project.insertTopLevelDomain(85000, Integer.parseInt(userId), "85000", "PRJAS", "PRJAT", "prja-new", "d", "", "1", "0", "false", userId, "4", "true", "", packType));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		assertEquals(Billing.PackType.None, packType.get());
		assertEquals(0L, ((Number) TestRows.value("select count(*) from topleveldomain where accountno=85000")).longValue(), "nothing written");

		// A basic-only top-level domain with a basic sub-domain, so the refused update and upgrade
		// have rows to act on. The checks show the name, the full-customization flag and the
		// customization type all stay as built.
		topLevelDomain(85000, 85000, 1, 0, 0);
		domain(85000, 85000, 0, null);
		e = assertThrows(Exception.class, () -> project.updateTopLevelDomain(85000, Integer.parseInt(userId), "85000", "85000", "PRJAS", "PRJAT", "prja-renamed", "false", "", "d", "", "1", "1", "0", "false", "", "", userId, "4"));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		e = assertThrows(Exception.class, () -> project.upgradeSubDomainCustomization(85000, Integer.parseInt(userId), "85000", "85000", "85000"));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		assertEquals("prja-tld-85000", TestRows.value("select topleveldomainname from topleveldomain where id=85000"));
		assertEquals(false, TestRows.value("select fullcustomization from topleveldomain where id=85000"));
		assertEquals(0, TestRows.value("select customizationtype from domain where domaincode=85000"));

		// This update goes through without a billing check. It stores the plan and records the
		// user as updatedby.
		project.updateTopLevelDomainQualityImprovementPlan("85000", "prja-plan", userId);
		assertEquals("prja-plan", TestRows.value("select qualityimprovementplan from topleveldomain where id=85000"));
		assertEquals(Integer.parseInt(userId), TestRows.value("select updatedby from topleveldomain where id=85000"));
	}

	// P6
	@Test
	void p6DefaultTopLevelDomainsAndWizard() throws Exception {
		// Default top-level domain for the pair with an icon path. The second default carries
		// "85001" and is the one the wizard drops for account 85000.
		project.insertDefaultTopLevelDomain("PRJAS", "PRJAT", "prja-legal", "law", "1", "1", "", "", "/icons/law.png", "1", userId);
		project.insertDefaultTopLevelDomain("PRJAS", "PRJAT", "prja-other", "only for 85001", "1", "0", "", "85001", "", "1", userId);
		// The name filter matches only prja-legal. Its generated id is read back for the later
		// calls.
		ArrayList<HashMap<String, Object>> defaults = project.getDefaultTopLevelDomain("", "PRJAS", "PRJAT", "prja-legal", "", "", "", "", "", "");
		assertEquals(1, defaults.size());
		String id = str(defaults.get(0).get("id"));
		assertEquals("/icons/law.png", defaults.get(0).get("iconpath"));
		assertEquals(2, project.getDefaultTopLevelDomainTotal("", "PRJAS", "PRJAT", "", "", "", "", ""));

		// The update replaces the description and sets the full-customization default to "0". The
		// wizard later reads that back as fullcustomizationdefault.
		project.updateDefaultTopLevelDomain(id, "PRJAS", "PRJAT", "prja-legal", "contracts", "1", "0", "", "", "/icons/law.png", "1", userId);
		assertEquals("contracts", project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "", "").get(0).get("topleveldomaindesc"));

		// The default template for the pair. Its generated id must come back as the wizard's
		// templateid.
		long templateId = TestRows.insert("insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name) values ('PRJAS','PRJAT',1,'prja-template')");
		topLevelDomain(85000, 85000, 1, 0, 0);
		// Links the account's top-level domain to the default, so the wizard reports it as
		// topleveldomainid with its live counts.
		TestRows.update("update topleveldomain set defaulttopleveldomain=? where id=85000", id);
		// Under that top-level domain: one basic sub-domain (85000) and two full ones (85001,
		// 85002). The wizard counts 1 basic and 2 full.
		domain(85000, 85000, 0, null);
		domain(85001, 85000, 1, null);
		domain(85002, 85000, 1, null);
		ArrayList<HashMap<String, Object>> wizard = project.getTopLevelDomainWizard("85000", "PRJAS", "PRJAT", "");
		assertEquals(1, wizard.size(), "the template made for another account is left out");
		HashMap<String, Object> legal = wizard.get(0);
		assertEquals(templateId, ((Number) legal.get("templateid")).longValue());
		assertEquals(85000, legal.get("topleveldomainid"));
		assertEquals(1L, ((Number) legal.get("basiccustomizationlive")).longValue());
		assertEquals(2L, ((Number) legal.get("fullcustomizationlive")).longValue());
		assertEquals("0", str(legal.get("fullcustomizationdefault")));
		// For account 85001 both defaults are listed, and a plain order text is accepted.
		assertEquals(2, project.getTopLevelDomainWizard("85001", "PRJAS", "PRJAT", "topleveldomainname desc").size());
		// Here an order text with a semicolon raises an exception instead of falling back as
		// getCustomEngines does.
		assertThrows(Exception.class, () -> project.getTopLevelDomainWizard("85000", "PRJAS", "PRJAT", "topleveldomainname; delete from domain"));

		project.deleteDefaultTopLevelDomain(id);
		assertTrue(project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "", "").isEmpty());
	}

	// P7
	@Test
	void p7SubDomainReads() throws Exception {
		engine();
		// Lists account 85000's sub-domains under top-level domain 85000, paged from 0 with 10
		// rows, under the version-4 rules.
		ArrayList<HashMap<String, Object>> subs = project.getSubDomains("85000", "85000", "", "", "0", "10", "4");
		assertEquals(1, subs.size(), "only sub-domains with a project");
		HashMap<String, Object> sub = subs.get(0);
		assertEquals(2, sub.get("trainingversion"));
		assertEquals(1, sub.get("liveversion"));
		assertEquals("prja-ref", sub.get("clientref"));
		assertEquals("prja-open", sub.get("projectstatusname"));
		assertEquals("PRJAT", sub.get("targetlanguageabbreviation"));
		assertEquals(1, project.getSubDomainsTotal("85000", "", "85000", "4"));
		assertEquals(0, project.getSubDomainsTotal("85001", "", "", "4"));
		// A temporary sub-domain 85002 with its own project. The version-4 total leaves it out,
		// the plain total includes it, and ordering by code descending puts it first.
		domain(85002, 85000, 0, null);
		TestRows.update("update domain set tempflag=1 where domaincode=85002");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode) values (85002,85000,85002,'prja-temp',85000)");
		assertEquals(1, project.getSubDomainsTotal("85000", "85000", "", "4"), "temporary sub-domains are left out in version 4");
		assertEquals(2, project.getSubDomainsTotal("85000", "85000", ""));
		assertEquals(85002, project.getSubDomains("85000", "", "", "d.domaincode desc", "0", "1").get(0).get("domaincode"));

		TestRows.insert("insert into domaincustomizationguidance (email) values ('prja-guide@example.com')");
		// Links sub-domain 85000 to the newest guidance row with the prefix, so the short info can
		// report its email.
		TestRows.update("update domain set domaincustomizationguidanceid=(select max(id) from domaincustomizationguidance where email like 'prja-%') where domaincode=85000");
		HashMap<String, Object> info = project.getSubDomainShortInfo("85000").get(0);
		assertEquals("prja-account", info.get("shortname"));
		assertEquals("prja-guide@example.com", info.get("email"));
		assertEquals("prja-Target", info.get("targetlanguagename"));

		// The pair has three enabled sub-domains: 85000, 85001 and 85002. Disabling 85001 leaves
		// two, and the reversed pair has none.
		assertEquals(3, project.getActiveDomainByAccountNoAndLP("85000", "PRJAS", "PRJAT").size());
		TestRows.update("update domain set disabled=1 where domaincode=85001");
		assertEquals(2, project.getActiveDomainByAccountNoAndLP("85000", "PRJAS", "PRJAT").size());
		assertTrue(project.getActiveDomainByAccountNoAndLP("85000", "PRJAT", "PRJAS").isEmpty());

		TestRows.update("update domain set istrial=1 where domaincode=85000");
		// Sub-domain 85000 is a trial created today and 85001 one created forty days ago. Only
		// 85000 falls within the last 30 days.
		TestRows.update("update domain set istrial=1, createddate=now() - interval 40 day where domaincode=85001");
		ArrayList<HashMap<String, Object>> trials = project.getTrialEngineLastMonth("85000");
		assertEquals(1, trials.size(), "trials of the last 30 days");
		assertEquals(85000, trials.get(0).get("domaincode"));
	}

	// P8
	@Test
	void p8SubDomainWrites() throws Exception {
		topLevelDomain(85000, 85000, 1, 1, 0);
		// insertSubDomain takes the sub-domain code in the first place and returns it. The
		// customization type 1, trial retraining 3 and guidance email passed here are read back
		// through the short info.
		String code = project.insertSubDomain("85010", "85000", "85000", "", "prja-new", "", "desc", "", "", "1", "0", "", "", "85000", "issues", "audience", "style", "guidance", "prja-a@example.com",
				"0", "k1", "k2", "1", "prov", "0", "1", "1", "3", "0", userId, "4");
		assertEquals("85010", code);
		HashMap<String, Object> sub = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("prja-new", sub.get("domainname"));
		assertEquals(1, sub.get("customizationtype"));
		assertEquals(3, sub.get("trialretraining"));
		assertEquals("prja-a@example.com", sub.get("email"));
		// Inserting code 85010 a second time throws with this exact message, before any row is
		// added.
		Exception e = assertThrows(Exception.class, () -> project.insertSubDomain("85010", "85000", "85000", "", "prja-again", "", "", "", "", "1", "0", "", "", "", "", "", "", "", "", "0", "", "", "0", "", "0", "1", "0", "", "0", userId, "4"));
		assertEquals("Domanin already exists.", e.getMessage());

		// The update passes no guidance id. The count and id checks show it still updates the row
		// linked to the sub-domain instead of adding one.
		String guidanceId = str(sub.get("domaincustomizationguidanceid"));
		project.updateSubDomain("85010", "85000", "", "prja-renamed", "", "desc2", "", "", "", "", "0", "", "", "", "85000", "issues2", "aud2", "style2", "guid2", "prja-b@example.com",
				"0", "k1", "k2", "0", "", "", "", "", "", "", userId, "4");
		sub = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("prja-renamed", sub.get("domainname"));
		assertEquals("prja-b@example.com", sub.get("email"));
		assertEquals(1L, ((Number) TestRows.value("select count(*) from domaincustomizationguidance where email like 'prja-%'")).longValue(), "the guidance row is updated, not added");
		assertEquals(guidanceId, str(sub.get("domaincustomizationguidanceid")), "the domain's own guidance row, looked up without an id");

		// The admin update writes the engine settings as well as the sub-domain fields. The checks
		// read back memory 2048, location sites, decoder timeout 30, and a quality threshold of
		// 0.75 stored with four decimals.
		project.updateSubDomainAdmin("85010", "85000", "", "prja-admin", "", "desc3", "", "", "", "", "0", "", "", "", "85000", "", "", "", "", "prja-c@example.com", "0", "", "", "0", "", "0", "1",
				"", "1", "0", "2048", "1", "3", "500", "1", "0", "0", "", "", "1", "cls", "site-prja", "note", "", "0", "0", "1", "30", "2", "1", "2", "5", "0.75", "nmt-prja", userId, "4");
		HashMap<String, Object> admin = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("prja-admin", admin.get("domainname"));
		// The email goes to the guidance row found by the saved id, the same row the plain update
		// wrote.
		assertEquals("prja-c@example.com", TestRows.value("select email from domaincustomizationguidance where id=?", guidanceId), "the admin update writes the domain's guidance row");
		assertEquals(2048, admin.get("minmemory"));
		assertEquals("site-prja", admin.get("locationsite"));
		assertEquals("nmt-prja", admin.get("locationsitenmt"));
		assertEquals(30, admin.get("decodertimeout"));
		assertEquals("0.7500", str(admin.get("qualitythresholdnmt")));

		// A training version 2 for the new sub-domain. Activating it through top-level domain
		// 85000 sets domain.versionno to 2.
		version(85010, 2, 4);
		project.updateSubDomainActive("85000", "85010", "2", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85010"));
		// Deducting a retraining lowers trialretraining from the 3 given at insert to 2.
		project.deductSubDomainEngineRetraining("85010", userId);
		assertEquals(2, TestRows.value("select trialretraining from domain where domaincode=85010"));
	}

	@Test
	void p8ActivatingMovesTheCapitalizeEngineToo() throws Exception {
		topLevelDomain(85000, 85000, 1, 1, 0);
		domain(85000, 85000, 1, 1);
		domain(85400, 85000, 1, 1);
		version(85400, 2, 4);
		// Both sub-domains start disabled, so the checks below show what activation switches back
		// on.
		TestRows.update("update domain set disabled=1 where domaincode in (85000,85400)");
		// The five-argument form also activates sub-domain 85400. Its version 2 moves to status 7
		// and becomes the domain's version, and sub-domain 85000 also takes version 2 and is
		// re-enabled.
		project.updateSubDomainActive("85000", "85000", "85400", "2", userId);
		assertEquals(7, TestRows.value("select subdomainversionstatuscode from subdomainversion where domaincode=85400 and versionno=2"));
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85400"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=85000"));
		// Top-level domain 85001 is not the parent of 85000, so asking for version 3 leaves its
		// version at 2.
		project.updateSubDomainActive("85001", "85000", "3", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85000"), "another top-level domain changes nothing");
	}

	/**
	 * P9..P17: rows are marked "cata-" and use codes and ids 85500-85999 (domain 85501, language pair
	 * 85501, data catalog ids 85501.., file type 85501).
	 */
	@Nested
	class Part2 {
		/**
		 * Instance of the class under test, made again for each test.
		 */
		Project4 p;
		/**
		 * Generated ids of the Part2 account, user and top-level domain, and of version 1 of
		 * sub-domain 85501, kept as strings.
		 */
		String acc, user, tld, v1;
		/**
		 * Value of the datacatalogid counter before the test, written back in cleanup.
		 */
		Object savedCounter;

		@BeforeEach
		void rows() throws Exception {
			p = new Project4();
			// The counter is saved and then pinned at 85900, so getNextDataCatalog gives 85900 and
			// the next insert that draws from the counter gets 85901. Both stay inside the range
			// cleanup deletes.
			savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'");
			TestRows.update("update counterconfig set nextvalue=85900 where `key`='datacatalogid'");
			// The account and user get generated ids outside the code range, so cleanup finds them
			// by the "cata-" prefix.
			acc = String.valueOf(TestRows.insert("insert into account (shortname, accountstatuscode) values ('cata-acc',1)"));
			user = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('cata-alice',?)", acc));
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (85501,'CATAish','QA',0),(85502,'CATAese','QB',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (85501,85501,85502,0)");
			tld = String.valueOf(TestRows.insert("insert into topleveldomain (accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag) values (?,'cata-tld','QA','QB',0)", acc));
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, versionno, tempflag, updateddate) values (85501,'cata-dom',85501,?,1,0,now())", tld);
			TestRows.insert("insert into subdomainversiontype (subdomainversiontypecode, subdomainversiontypename) values (85501,'cata-type')");
			// File type 85501 has parent type 8.
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (85501,'cata-ftype',8)");
			// Version 1 is created through insertSubDomainVersion with status "1", which p10 shows
			// is named "Preparation".
			v1 = String.valueOf(version("1", "1"));
		}

		@AfterEach
		void cleanup() throws Exception {
			TestRows.update("update counterconfig set nextvalue=? where `key`='datacatalogid'", savedCounter);
			// Links are removed by catalog id range or by a version of sub-domain 85501. This must
			// run before the versions and catalog rows they point to are deleted.
			TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 85500 and 85999 or subdomainversionid in (select id from subdomainversion where domaincode=85501)");
			TestRows.update("delete from datacatalogtags where datacatalogid between 85500 and 85999");
			TestRows.update("delete from datacatalog where id between 85500 and 85999");
			TestRows.update("delete from eventarchive where id between 85500 and 85999");
			// Notes are found by their creator, so this runs before the user row is deleted.
			TestRows.update("delete from note where createdby=?", user);
			TestRows.update("delete from datagroupfilejoin where fileid between 85500 and 85999");
			TestRows.update("delete from engineassemblydatagroups where groupname like 'cata-%'");
			TestRows.update("delete from engineassembly where domaincode=85501");
			TestRows.update("delete from subdomainversion where domaincode=85501");
			TestRows.update("delete from subdomainversiondefaults where subdomainversiontypecode=85501");
			TestRows.update("delete from subdomaintags where domaincode=85501");
			TestRows.update("delete from domainjobpackage where domaincode=85501");
			TestRows.update("delete from processdatacatalog where datacatalogfiletypecode=85501");
			TestRows.update("delete from processscriptdatacatalog where datacatalogfiletypecode=85501");
			TestRows.update("delete from processscript where scriptname like 'cata-%'");
			TestRows.update("delete from processtool where name like 'cata-%'");
			TestRows.update("delete from datacatalogfiletype where datacatalogfiletypecode between 85500 and 85999");
			TestRows.update("delete from subdomainversiontype where subdomainversiontypecode=85501");
			TestRows.update("delete from domain where domaincode=85501");
			TestRows.update("delete from topleveldomain where topleveldomainname like 'cata-%'");
			TestRows.update("delete from languagepair where languagepaircode=85501");
			TestRows.update("delete from language where languagecode between 85500 and 85999");
			TestRows.update("delete from accountuser where username like 'cata-%'");
			TestRows.update("delete from account where shortname like 'cata-%'");
		}

		/**
		 * Inserts a version of sub-domain 85501 with fixed counts, including 1000 required
		 * bilingual source words, under the version-3 rules. Returns the new version's id.
		 */
		int version(String versionNo, String status) throws Exception {
			return p.insertSubDomainVersion("85501", versionNo, status, "85501", "cata-v" + versionNo, "true", "2026-01-05", "2026-02-06",
					"100", "1000", "1100", "10", "5", "2048", user, "3");
		}

		/** A catalog file through the library, made visible to account lists (processing data type O). */
		void file(String id, String parent, String type, String rows, String sw, String tw, String size, String tags, String versionId) throws Exception {
			// The last argument "3" selects the version-3 insert. The catalog rows, words and size
			// passed in are the figures the recalculation and summary tests add up.
			p.insertDataCatalog(id, parent, parent, "1", acc, "/cata", "cata-f" + id + ".txt", type, "QA", "", "QB", "", rows, sw, tw, size,
					"cata-c", "1", null, user, versionId, tags, "3");
			// Catalog rows are listed for the account only once their processing data type is "O",
			// so every file gets it through the map update.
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

		/**
		 * Turns a list into its id strings in list order, so a whole result can be compared as one
		 * string such as "[85501, 85502]".
		 */
		ArrayList<String> ids(ArrayList<HashMap<String, Object>> list) {
			ArrayList<String> out = new ArrayList<String>();
			for (HashMap<String, Object> row : list) out.add(s(row.get("id")));
			return out;
		}

		// P9 sub-domain tags

		@Test
		void p9_tagsAreAddedListedPerDomainAndAccountAndDeleted() throws Exception {
			// Two tags on sub-domain 85501, read back in insert order. The account-wide list finds
			// both through the domain's top-level domain.
			p.insertSubDomainTags("85501", "cata-legal");
			p.insertSubDomainTags("85501", "cata-med");
			ArrayList<HashMap<String, Object>> tags = p.getSubDomainTags("85501");
			assertEquals(2, tags.size());
			assertEquals("cata-legal", tags.get(0).get("tag"));
			assertEquals(2, p.getCustomEngineSubDomainTags(acc).size());
			assertEquals(0, p.getCustomEngineSubDomainTags("85999").size());
			p.deleteSubDomainTags("85501");
			assertTrue(p.getSubDomainTags("85501").isEmpty());
			// A domain code that is not a number is parsed before anything is written, and the
			// parse throws NumberFormatException.
			assertThrows(NumberFormatException.class, () -> p.insertSubDomainTags("cata-x", "t"));
		}

		// P10 sub-domain versions

		@Test
		void p10_insertsAndReadsVersionsWithTheirDomainAndLanguages() throws Exception {
			// version() set both the creator and the updater to the Part2 user, and the "true" it
			// passed reads back as Boolean true.
			HashMap<String, Object> info = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("cata-v1", info.get("description"));
			assertEquals(1000, ((Number) info.get("requiredbilingualsourcewords")).intValue());
			assertEquals(Boolean.TRUE, info.get("includepreviousversiondata"));
			assertEquals(s(user), s(info.get("createdby")));
			assertEquals(s(user), s(info.get("updatedby")));

			// A second version. The list returns version 1 first, and the latest version number
			// then reads "2".
			version("2", "1");
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersions(null, acc, "85501", null, false);
			assertEquals(2, list.size());
			HashMap<String, Object> row = list.get(0);
			assertEquals(v1, s(row.get("id")));
			assertEquals("cata-type", row.get("subdomainversiontypename"));
			assertEquals("Preparation", row.get("subdomainversionstatusname"));
			assertEquals("cata-tld", row.get("topleveldomainname"));
			assertEquals("QA", row.get("sourcelanguageabbreviation"));
			assertEquals("CATAese", row.get("targetlanguagename"));
			assertEquals("cata-alice", row.get("usercreate"));
			assertEquals("2", p.getSubDomainVersionNoLatest(acc, "85501"));

			// version 4 stores the foundation and publication columns and lists the engine assemblies
			String v3 = String.valueOf(p.insertSubDomainVersion("85501", "3", "1", "85501", "cata-v3", "false", null, null, null, null, null, null, null, null,
					"true", "false", "2026-04-01", "cata-pub", user, "4"));
			// Assemblies for versions 1 and 3. The version-4 read of version 3 gives its own
			// assembly, version 1's assembly, and version 1's id.
			String ea1 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,1)"));
			String ea3 = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,3)"));
			row = p.getSubDomainVersions(v3, acc, "85501", null, false, null, "4").get(0);
			assertEquals(Boolean.TRUE, row.get("includelanguagepairfoundationdata"));
			assertEquals(Boolean.FALSE, row.get("includedomainfoundationdata"));
			assertEquals("cata-pub", row.get("publicationstatus"));
			assertNotNull(row.get("lastchangedate"));
			assertEquals(ea3, s(row.get("engineassemblyid")));
			assertEquals(ea1, s(row.get("engineassemblyidv1")));
			assertEquals(v1, s(row.get("idv1")));
			// An account with no versions gives an empty string rather than null.
			assertEquals("", p.getSubDomainVersionNoLatest(acc, "85999"));
		}

		@Test
		void p10_statusAndUpdatesStampTheirDatesAndDeletedVersionsHideFromNonAdmins() throws Exception {
			// Status 2 stamps the processing submission date and leaves the release date empty.
			// Status 7 stamps the release date.
			p.updateSubDomainVersionStatus(v1, "2", user);
			HashMap<String, Object> row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(2, ((Number) row.get("subdomainversionstatuscode")).intValue());
			assertNotNull(row.get("processingsubmissiondate"));
			assertNull(row.get("releasedate"));
			p.updateSubDomainVersionStatus(v1, "7", user);
			assertNotNull(col("select releasedate from subdomainversion where id=?", v1));

			// plain update: a different domain owns nothing, the right one changes the row
			p.updateSubDomainVersion(v1, "85999", null, "3", null, user, "3");
			assertEquals(7, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v1)).intValue());
			// Status 8 hides the version from reads without the admin flag, while the admin flag
			// (true) still lists it. With its only version hidden, the latest version number reads
			// "".
			p.updateSubDomainVersion(v1, "85501", null, "8", null, user, "3");
			assertTrue(p.getSubDomainVersionInfo(v1, null, null, null, false).isEmpty());
			assertTrue(p.getSubDomainVersions(v1, acc, "85501", null, false).isEmpty());
			assertEquals(1, p.getSubDomainVersions(v1, acc, "85501", null, true).size());
			assertEquals("", p.getSubDomainVersionNoLatest(acc, "85501"));

			// management mode writes the counts and dates given, and clears the ones left empty
			p.updateSubDomainVersion(v1, "85501", "1", "3", "85501", "cata-managed", null, "false", null, null, "7", "70", "77", null, null, null,
					null, null, user, "2026-03-01", null, null, null, null, null, null, null, null, null, null,
					"1", "2", "3", "4", "5", "6", null, null, "true", "3");
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals("cata-managed", row.get("description"));
			assertEquals(70, ((Number) row.get("requiredbilingualsourcewords")).intValue());
			assertNull(row.get("requireddictionarysegments"));
			assertEquals(6, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals("2026-03-01", s(row.get("processingsubmissiondate")).substring(0, 10));
			assertNull(row.get("releasedate"));
			assertEquals(Boolean.FALSE, row.get("includepreviousversiondata"));
		}

		@Test
		void p10_defaultsComeFromTheAccountPairTheAccountAndTheFoundationLevel() throws Exception {
			// Four defaults: account plus pair (1), account only (2), account -1 without a pair
			// (3), and account -1 with the pair (4). The result holds 1, 2 and 3, so the last row
			// is not returned. The values are sorted before comparing.
			TestRows.insert("insert into subdomainversiondefaults (subdomainversiontypecode, accountno, languagepaircode, requiredbilingualsegments) values (85501,?,85501,1),(85501,?,null,2),(85501,-1,null,3),(85501,-1,85501,4)", acc, acc);
			ArrayList<HashMap<String, Object>> defaults = p.getSubDomainVersionDefaults("85501", acc, "85501");
			ArrayList<Integer> segments = new ArrayList<Integer>();
			for (HashMap<String, Object> row : defaults) segments.add(((Number) row.get("requiredbilingualsegments")).intValue());
			segments.sort(null);
			assertEquals("[1, 2, 3]", segments.toString());
		}

		// P11 version processing and training state

		@Test
		void p11_processingIsRefusedByTheBillingServiceAndNothingIsWritten() throws Exception {
			// The second version is the one whose processing needs credit.
			String v2 = String.valueOf(version("2", "1"));
			Exception refused = assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(Integer.parseInt(acc), Integer.parseInt(user), v2, acc, "85501", "2", false, "3"));
			assertEquals(LSBilling_2.REFUSAL, refused.getMessage());
			// version 1 needs no credit, but the billing service still answers unpaid
			assertEquals(LSBilling_2.REFUSAL, assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(0, 0, v1, acc, "85501", "1", false, "3")).getMessage());
			assertNull(col("select processingsubmissiondate from subdomainversion where id=?", v2));
			assertEquals(1, ((Number) col("select subdomainversionstatuscode from subdomainversion where id=?", v2)).intValue());
			// a version of another account is not found
			assertEquals("Version not found!!!", assertThrows(Exception.class,
					() -> p.updateSubDomainVersionProcessing(0, 0, v2, "85999", "85501", "2", false, "3")).getMessage());
		}

		@Test
		void p11_fileProcessStatusErrorAndTrainingLastActionAreStored() throws Exception {
			// Status 4 and a last-action text are stored. Recording an error sets the status to 8
			// and replaces the last action.
			p.updateSubDomainVersionFileProcessStatus(v1, "4", "cata-cutting", user);
			assertEquals(4, ((Number) col("select fileprocessstatus from subdomainversion where id=?", v1)).intValue());
			assertEquals("cata-cutting", col("select fileprocesslastaction from subdomainversion where id=?", v1));
			p.updateSubDomainVersionError(v1, "cata-failed", user);
			assertEquals(8, ((Number) col("select fileprocessstatus from subdomainversion where id=?", v1)).intValue());
			assertEquals("cata-failed", col("select fileprocesslastaction from subdomainversion where id=?", v1));

			p.updateSubDomainVersionTrainingLastAction(v1, "cata-smt", "cata-nmt", user);
			// An empty NMT action leaves the earlier NMT text in place, while the SMT action is
			// replaced.
			p.updateSubDomainVersionTrainingLastAction(v1, "cata-smt2", "", user);
			assertEquals("cata-smt2", col("select smttraininglastaction from subdomainversion where id=?", v1));
			assertEquals("cata-nmt", col("select nmttraininglastaction from subdomainversion where id=?", v1));
		}

		@Test
		void p11_jobPackagesOfAVersionLeaveOutStatus4() throws Exception {
			// Three packages. Version 2's package and the status-4 package are both left out, so
			// version 1 lists one package with status 1.
			TestRows.insert("insert into domainjobpackage (domaincode, versionno, packagestatus) values (85501,1,1),(85501,1,4),(85501,2,1)");
			ArrayList<HashMap<String, Object>> packages = p.getDomainJobPackage(acc, "85501", "1");
			assertEquals(1, packages.size());
			assertEquals(1, ((Number) packages.get(0).get("packagestatus")).intValue());
			assertTrue(p.getDomainJobPackage("85999", "85501", "1").isEmpty());
		}

		// P12 data-volume counters

		@Test
		void p12_countersAddUpAndAreRecalculatedFromTheLinkedFiles() throws Exception {
			// The first argument is the file type, and each call adds to the counters. Type 9
			// gives 20+5 = 25 segments, 100 source words and 110+10 = 120 target words. Type 12
			// adds monolingual size 7 and type 13 a URL count of 3. The dictionary count is never
			// touched, so it stays null.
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

			// Five files linked to version 1. Recalculation replaces the counters with sums over
			// them. Type 9 gives 10+1 = 11 segments, 50+2 = 52 source and 60+3 = 63 target words.
			// Type 10 gives 8 dictionary segments, type 12 a size of 30, and type 13 a URL count
			// of 4 from its rows.
			file("85501", null, "9", "10", "50", "60", "4", "", v1);
			file("85502", null, "9", "1", "2", "3", "1", "", v1);
			file("85503", null, "10", "8", "", "", "2", "", v1);
			file("85504", null, "12", "", "", "", "30", "", v1);
			file("85505", null, "13", "4", "", "", "", "", v1);
			p.reCalculateSubDomainVersionDataRequirements(v1, acc);
			row = p.getSubDomainVersionInfo(v1, null, null, null, false).get(0);
			assertEquals(11, ((Number) row.get("currentbilingualsegments")).intValue());
			assertEquals(52, ((Number) row.get("currentbilingualsourcewords")).intValue());
			assertEquals(63, ((Number) row.get("currentbilingualtargetwords")).intValue());
			assertEquals(8, ((Number) row.get("currentdictionarysegments")).intValue());
			assertEquals(30, ((Number) row.get("currentmonolingualdatasize")).intValue());
			assertEquals(4, ((Number) row.get("currentmonolingualurlcount")).intValue());

			// One summary row per file type present (9, 10, 12 and 13). The type 9 row adds sizes
			// 4+1 = 5. An empty version id gives an empty list.
			ArrayList<HashMap<String, Object>> summary = p.getDataCatalogSummary(v1, "");
			assertEquals(4, summary.size());
			HashMap<String, Object> bilingual = p.getDataCatalogSummary(v1, "9").get(0);
			assertEquals(11, ((Number) bilingual.get("rows")).intValue());
			assertEquals(5, ((Number) bilingual.get("filesizek")).intValue());
			assertEquals(63, ((Number) bilingual.get("targetwords")).intValue());
			assertTrue(p.getDataCatalogSummary("", "").isEmpty());
		}

		// P13 data-catalog queries

		@Test
		void p13_catalogListsByIdChildNameUpdateAndTags() throws Exception {
			// 85501 and 85502 are top-level files and 85503 is a child of 85501. Renaming 85503 to
			// ".rtt" lets the extension filters below pick it out.
			file("85501", null, "9", "10", "50", "60", "4", "cata-a,cata-b", v1);
			file("85502", null, "85501", "1", "2", "3", "1", "cata-b", "");
			file("85503", "85501", "9", "1", "2", "3", "1", "", "");
			p.updateDataCatalogFilename("85503", "cata-f85503.rtt", user);

			// The account list holds only top-level files. 85501 reports one child, and its type 9
			// reports the parent type name "Bilingual".
			ArrayList<HashMap<String, Object>> list = p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null);
			assertEquals("[85501, 85502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals("Finished", list.get(0).get("datacatalogstatusname"));
			assertEquals("Bilingual", list.get(0).get("parentdatacatalogfiletypename"));
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null));
			// Both top-level files carry cata-b. With id descending order and a "1" after it, only
			// 85502 comes back.
			assertEquals("[85502]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, new String[] { "cata-b" }, "d.id desc", "1", null)).toString());
			assertEquals("[85501]", ids(p.getDataCatalog(acc, null, null, "f85501", new String[] { "9" }, "QA", null, null, null, "cata-ali", null, null, null, "85501", "cata-dom")).toString());
			assertEquals("[85501, 85502]", ids(p.getDataCatalog(acc, null, null, null, null, "QB", null, "QA", null, null, null, null, null)).toString(), "a pair stored the other way round");
			// The third argument is a parent id, so this lists 85501's child.
			assertEquals("[85503]", ids(p.getDataCatalog(acc, null, "85501", null, null, null, null, null, null, null, null, null, null)).toString());
			assertTrue(p.getDataCatalog("85999", null, null, null, null, null, null, null, null, null, null, null, null).isEmpty());

			assertEquals("cata-f85501.txt", p.getDataCatalogById("85501", acc).get(0).get("filename"));
			assertTrue(p.getDataCatalogById("85501", "85999").isEmpty());
			assertEquals(1, p.getDataCatalogById("85501").size());
			assertEquals(2, p.getDataCatalogById(new String[] { "85501", "85502" }, acc).size());
			// An empty id array raises InvalidParameterException.
			assertThrows(java.security.InvalidParameterException.class, () -> p.getDataCatalogById(new String[0], acc));
			// Children are matched by file extension: ".rtt" finds 85503 and ".txt" finds nothing.
			assertEquals("[85503]", ids(p.getDataCatalogChild("85501", ".rtt")).toString());
			assertTrue(p.getDataCatalogChild("85501", ".txt").isEmpty());
			assertEquals(3, p.getDataCatalogFileName(acc, "cata-f", null).size());
			assertEquals("[85503]", ids(p.getDataCatalogFileName(acc, "cata-f", ".rtt")).toString());

			assertTrue(p.getDataCatalogUpdate("85501").isEmpty());
			// Only the archive event of type 17 is reported as a catalog update. The type 5 event
			// for 85502 is not.
			TestRows.insert("insert into eventarchive (id, eventtypecode, dataid) values (85501,17,85501),(85502,5,85502)");
			assertEquals("[85501]", ids(p.getDataCatalogUpdate("85501")).toString());
			assertTrue(p.getDataCatalogUpdate("85502").isEmpty());

			assertEquals(2, p.getDataCatalogTags(acc, null).size());
			assertEquals("cata-b", p.getDataCatalogTags(acc, "85502").get(0).get("tag"));
		}

		@Test
		void p13_nonManagementListsOnlyOriginalFilesOfTheAccountsOwnUsers() throws Exception {
			file("85501", null, "9", "1", "1", "1", "1", "", "");
			// File 85502 never gets processing data type "O", so the list leaves it out. The total
			// with the last argument true still counts it.
			p.insertDataCatalog("85502", null, null, "1", acc, "/cata", "cata-work.txt", "9", "QA", "", "QB", "", "1", "1", "1", "1", "", "1", null, user, "", "", "3");
			assertEquals("[85501]", ids(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null)).toString());
			assertEquals(2, p.getDataCatalogTotal(acc, null, null, null, null, null, null, null, null, null, null, null, null, true));
			assertThrows(IllegalArgumentException.class,
					() -> p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, "id; drop", null, null));
		}

		// P14 data-catalog writes

		@Test
		void p14_insertsTakeTheCounterAndLinkVersionsAndTags() throws Exception {
			// Takes 85900 from the pinned counter and advances it to 85901.
			assertEquals("85900", p.getNextDataCatalog());
			assertEquals(85901, ((Number) col("select nextvalue from counterconfig where `key`='datacatalogid'")).intValue());

			// An empty id draws 85901 from the counter, and the insert returns 1. The tag text
			// "cata-x, ,cata-y" stores two tags because the blank entry is dropped.
			assertEquals(1, p.insertDataCatalog("", null, null, "1", acc, "/cata", "cata-new.txt", "9", "QA", "us", "QB", "", "12", "34", "56", "7",
					"cata-note", "1", "<m/>", user, v1, "cata-x, ,cata-y", "4"));
			HashMap<String, Object> row = p.getDataCatalogById("85901").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("<m/>", row.get("metadata"));
			assertEquals("us", row.get("sourcelanguagevariant"));
			assertTrue(p.isSubDomainVersionDataCatalogExist("85901", v1));
			assertEquals(2, p.getDataCatalogTags(acc, "85901").size());

			// The process-script insert stores processing type "W", status "R", version number 2,
			// and the derivative parent 85901. It links the file to version 1.
			p.insertDataCatalogFromProcessScript("85502", "85901", "85901", "2", acc, "/cata/p", "cata-p.txt", "9", "QA", null, "QB", null,
					"3", "4", "5", "6", null, "1", "W", "R", "85501", "2", v1, new String[] { "cata-z" }, user);
			row = p.getDataCatalogById("85502").get(0);
			assertEquals("W", row.get("processingdatatype"));
			assertEquals("R", row.get("processdatastatus"));
			assertEquals(85901, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(2, ((Number) row.get("processlinkversionno")).intValue());
			assertEquals(6, ((Number) row.get("filesizek")).intValue());
			assertEquals("cata-z", p.getDataCatalogTags(acc, "85502").get(0).get("tag"));
			// This shorter form takes no process status, so processdatastatus reads back null. Its
			// empty version id links nothing.
			p.insertDataCatalogFromProcessScript("85503", null, null, "2", acc, "/cata/p", "cata-q.txt", "9", "QA", null, "QB", null,
					"3", "4", "5", "6", null, "1", "W", "85501", "2", "", null, user);
			assertNull(p.getDataCatalogById("85503").get(0).get("processdatastatus"));

			// The crawl-cut insert leaves the source language empty, sets the target to QB, and
			// stores 9 rows. It links the file to version 1.
			p.insertDataCatalogFromCrawlCut("85504", null, null, "3", acc, "/cata/c", "cata-c.txt", "12", "QB", "9", "", "", "8", "1", "O", v1, user);
			row = p.getDataCatalogById("85504").get(0);
			assertEquals("", row.get("sourcelanguageabbreviation"));
			assertEquals("QB", row.get("targetlanguageabbreviation"));
			assertEquals(9, ((Number) row.get("rows")).intValue());
			p.insertDataCatalogCrawlerCut("85505", null, null, "3", acc, "/cata/c", "cata-d.txt", "12", "QB", "ca", "9", "", "", "8", "1", "O", "", user);
			assertEquals("ca", p.getDataCatalogById("85505").get(0).get("targetlanguagevariant"));
			// Three links in all: 85504, 85502 and 85901 each belong to version 1. 85505 was given
			// no version.
			assertEquals(3, p.getSubDomainVersionDataCatalogByDataCatalogId("85504").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("85502").size() + p.getSubDomainVersionDataCatalogByDataCatalogId("85901").size());

			// The ready-to-train copy takes id 85902 from the counter and appends ".rtt" to the
			// name. Its path is the source path plus "/85902". It points to 85502 as parent and
			// inherits 85901 as top parent, gets status "R", and is linked to the version.
			int copy = p.insertDataCatalogReadyToTrain("85502", v1, user, "3");
			assertEquals(85902, copy);
			row = p.getDataCatalogById(String.valueOf(copy)).get(0);
			assertEquals("cata-p.txt.rtt", row.get("filename"));
			assertEquals("/cata/p/85902", row.get("filepath"));
			assertEquals(85502, ((Number) row.get("derivativeparentid")).intValue());
			assertEquals(85901, ((Number) row.get("topderivativeparentid")).intValue());
			assertEquals("R", row.get("processdatastatus"));
			assertTrue(p.isSubDomainVersionDataCatalogExist(String.valueOf(copy), v1));
		}

		@Test
		void p14_updatesSoftDeleteAndTagReplacement() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "cata-a,cata-b", "");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("comment", "cata-hm");
			hm.put("targetwords", "31");
			hm.put("rows", "11");
			// The map update changes one row and returns 1.
			assertEquals(1, p.updateDataCatalog("85501", hm));
			// Empty arguments keep their columns. "9.0" is stored as a file size of 9, the status
			// becomes 5, and the processing data type becomes "W".
			assertEquals(1, p.updateDataCatalogFromProcessScript("85501", "", "21", "", "9.0", "5", user));
			HashMap<String, Object> row = p.getDataCatalogById("85501").get(0);
			assertEquals("cata-hm", row.get("comment"));
			assertEquals(11, ((Number) row.get("rows")).intValue());
			assertEquals(21, ((Number) row.get("sourcewords")).intValue());
			assertEquals(31, ((Number) row.get("targetwords")).intValue());
			assertEquals(9, ((Number) row.get("filesizek")).intValue());
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());
			assertEquals("W", row.get("processingdatatype"));
			// The eight-argument form writes 12 rows and status "I" and leaves the catalog status
			// code at 5.
			p.updateDataCatalogFromProcessScript("85501", "12", "", "", "", "", "I", "");
			row = p.getDataCatalogById("85501").get(0);
			assertEquals(12, ((Number) row.get("rows")).intValue());
			assertEquals("I", row.get("processdatastatus"));
			assertEquals(5, ((Number) row.get("datacatalogstatuscode")).intValue());

			p.updateDataCatalogFilename("85501", "cata-renamed.txt", user);
			assertEquals("cata-renamed.txt", p.getDataCatalogById("85501").get(0).get("filename"));

			// The tag list replaces the old tags: cata-a and cata-b are removed and cata-c and
			// cata-d added.
			p.updateDataCatalog("85501", "cata-comment", "cata-c, cata-d", "", "", user);
			assertEquals("cata-comment", p.getDataCatalogById("85501").get(0).get("comment"));
			assertEquals(2, p.getDataCatalogTags(acc, "85501").size());
			assertEquals(0, ((Number) col("select count(*) from datacatalogtags where datacatalogid=85501 and tag in ('cata-a','cata-b')")).intValue());
			p.insertDataCatalogTags("85501", "cata-e");
			assertEquals(3, p.getDataCatalogTags(acc, "85501").size());
			p.deleteDataCatalogTags("85501");
			assertTrue(p.getDataCatalogTags(acc, "85501").isEmpty());

			// Account 85999 does not own the file, so its status stays 5. The owning account's
			// delete sets status 3, and the list with the last argument true then shows nothing.
			p.deleteDataCatalog("85501", "85999");
			assertEquals(5, ((Number) col("select datacatalogstatuscode from datacatalog where id=85501")).intValue());
			p.deleteDataCatalog("85501", acc);
			assertEquals(3, ((Number) col("select datacatalogstatuscode from datacatalog where id=85501")).intValue());
			assertTrue(p.getDataCatalog(acc, null, null, null, null, null, null, null, null, null, null, null, null, true).isEmpty());
		}

		// P15 links between versions and files

		@Test
		void p15_versionFileListsAndTheirTotalsAgree() throws Exception {
			// Two top-level files and a child of 85501, all linked to version 1.
			file("85501", null, "9", "10", "20", "30", "4", "cata-a", v1);
			file("85502", null, "12", "1", "", "", "7", "", v1);
			file("85503", "85501", "9", "1", "1", "1", "1", "", v1);
			ArrayList<HashMap<String, Object>> list = p.getSubDomainVersionDataCatalog(acc, v1, null, null);
			assertEquals("[85501, 85502]", ids(list).toString());
			assertEquals(1, ((Number) list.get(0).get("childcount")).intValue());
			assertEquals(2, p.getSubDomainVersionDataCatalogTotal(acc, v1, null, null));
			assertEquals("[85503]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, "85501", false)).toString());
			assertEquals(1, p.getSubDomainVersionDataCatalogTotal(acc, v1, "85502", null, false));
			// Ordered by file name descending, with a "1" after the order, only 85502 comes back.
			assertEquals("[85502]", ids(p.getSubDomainVersionDataCatalog(acc, v1, null, null, "d.filename desc", "1", null)).toString());

			// the list and its total take the file name, type and user filters in the same places
			String f = "false";
			// The list filters by file name, type 9 and user name prefix, and sets every "false"
			// flag off. It reports the version id and a readytotrain of 1.
			ArrayList<HashMap<String, Object>> processing = p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, false,
					"f85501", "9", "cata-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null);
			assertEquals("[85501]", ids(processing).toString());
			assertEquals(v1, s(processing.get(0).get("subdomainversionid")));
			assertEquals(1, ((Number) processing.get(0).get("readytotrain")).intValue());
			assertEquals(1, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, false,
					"f85501", "9", "cata-ali", f, f, f, f, f, f, f, f, f, f, f, f, f, null, null));
			// The true flag with the top-level domain and sub-domain filters includes all three
			// files, children too, and the total agrees.
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "85501").size());
			assertEquals(3, p.getSubDomainVersionDataCatalogProcessingTotal(acc, v1, null, null, true,
					null, null, null, "true", f, f, f, f, f, "true", f, f, f, f, f, f, null, null, tld, "85501"));
			// A true flag in the second flag position matches none of the files.
			assertEquals(0, p.getSubDomainVersionDataCatalogProcessing(acc, v1, null, null, true,
					null, null, null, f, "true", f, f, f, f, f, f, f, f, f, f, f, null, null).size());
		}

		@Test
		void p15_wizardSearchAndLinks() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "cata-a", v1);
			file("85502", null, "12", "1", "", "", "7", "", v1);
			file("85503", "85501", "9", "1", "1", "1", "1", "", v1);
			file("85504", null, "9", "1", "1", "1", "1", "cata-free", "");
			// a bilingual file type without an engine assembly lists the version's own files
			assertEquals("[85501]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", "QA", "QB", null, null, false)).toString());
			// Without filters the wizard lists the version's two top-level files with the
			// uploader's user name. Another account gets nothing.
			ArrayList<HashMap<String, Object>> wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, null, null, false);
			assertEquals("[85501, 85502]", ids(wizard).toString());
			assertEquals("cata-alice", wizard.get(0).get("userupload"));
			assertTrue(p.getSubDomainVersionDataCatalogWizard("85999", v1, null, null, null, null, null, null, false).isEmpty());
			// with an engine assembly, bilingual files come from its phrase-table (PP-) groups
			String ea = String.valueOf(TestRows.insert("insert into engineassembly (domaincode, versionno) values (85501,1)"));
			// The PP group holds 85501 and the LM group holds 85502. Type 9 draws from the PP
			// group, type 12 finds 85502 through the LM group, and type 10 finds nothing.
			String pp = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'PP-1','cata-pp')", ea));
			String lm = String.valueOf(TestRows.insert("insert into engineassemblydatagroups (engineassemblyid, groupid, groupname) values (?,'LM-1','cata-lm')", ea));
			TestRows.insert("insert into datagroupfilejoin (datagroupid, fileid) values (?,85501),(?,85502)", pp, lm);
			wizard = p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "9", null, null, ea, null, false);
			assertEquals("[85501]", ids(wizard).toString());
			assertEquals("cata-pp", wizard.get(0).get("groupname"));
			assertEquals("[85502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "12", null, null, ea, null, false)).toString());
			assertTrue(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, "10", null, null, ea, null, false).isEmpty());
			// moving a file to another group through the catalog update
			p.updateDataCatalog("85501", "cata-moved", "cata-a", pp, lm, user);
			assertEquals(lm, s(col("select datagroupid from datagroupfilejoin where fileid=85501")));
			assertEquals("[85501, 85502]", ids(p.getSubDomainVersionDataCatalogWizard(acc, v1, null, null, null, null, ea, null, true)).toString());

			// search offers the account's files not yet linked to the version
			assertEquals("[85504]", ids(p.getSubDomainVersionDataCatalogSearch(acc, null, v1, null, null, null, "", null, null, null, null, null, null, null, null, false)).toString());
			assertEquals(3, p.getSubDomainVersionDataCatalogSearch(acc, null, null, null, null, null, "", null, null, null, null, null, null, null, null, false).size());
			// Narrowing by top-level domain, sub-domain, type, name, tag, user prefix and
			// languages leaves 85501.
			assertEquals("[85501]", ids(p.getSubDomainVersionDataCatalogSearch(acc, tld, null, "85501", "9", "f855", "cata-a", "cata-ali", null, null, "QA", "QB", null, null, "dc.id", false)).toString());

			assertFalse(p.isSubDomainVersionDataCatalogExist("85504", v1));
			// A plain link and unlink with no account check, confirmed through the existence test.
			p.insertSubDomainVersionDataCatalog("85504", v1);
			assertTrue(p.isSubDomainVersionDataCatalogExist("85504", v1));
			assertEquals(v1, s(p.getSubDomainVersionDataCatalogByDataCatalogId("85504").get(0).get("subdomainversionid")));
			p.deleteSubDomainVersionDataCatalog("85504", v1);
			assertFalse(p.isSubDomainVersionDataCatalogExist("85504", v1));

			// the checked delete needs an account that owns the file
			Exception denied = assertThrows(Exception.class, () -> p.deleteSubDomainVersionDataCatalog("85501", v1, "85999", true));
			assertTrue(denied.getMessage().contains("permission"));
			assertThrows(Exception.class, () -> p.deleteSubDomainVersionDataCatalog("85501", v1, "", true));
			assertTrue(p.isSubDomainVersionDataCatalogExist("85501", v1));
			p.deleteSubDomainVersionDataCatalog("85501", v1, acc, true);
			assertFalse(p.isSubDomainVersionDataCatalogExist("85501", v1));
		}

		// P16 process script and tool file types

		@Test
		void p16_fileTypesOfProcessScriptsAndTools() throws Exception {
			String script = String.valueOf(TestRows.insert("insert into processscript (scriptname, description) values ('cata-split','cata-split desc')"));
			String tool = String.valueOf(TestRows.insert("insert into processtool (name, description) values ('cata-clean','cata-clean desc')"));
			TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename, parentdatacatalogfiletypecode) values (85502,'cata-child',85501)");
			{
				// Links the script to file type 85501. Filtering by type 9 finds none.
				TestRows.insert("insert into processscriptdatacatalog (processscriptid, datacatalogfiletypecode) values (?,85501)", script);
				HashMap<String, Object> row = p.getProcessScriptDataCatalog(script, null).get(0);
				assertEquals("cata-split", row.get("scriptname"));
				assertEquals("cata-split desc", row.get("scriptdescription"));
				assertTrue(p.getProcessScriptDataCatalog(script, "9").isEmpty());

				// Process type 1 links the script and type 2 the tool to file type 85501. The
				// process lists report the script or tool name as processname.
				TestRows.insert("insert into processdatacatalog (processtype, linkid, datacatalogfiletypecode) values (1,?,85501),(2,?,85501)", script, tool);
				assertEquals(2, p.getProcessDataCatalog("", null, "85501").size());
				ArrayList<HashMap<String, Object>> tools = p.getProcessDataCatalog("2", tool, "85501");
				assertEquals(1, tools.size());
				assertEquals("cata-clean", tools.get(0).get("processname"));
				assertEquals("cata-ftype", tools.get(0).get("datacatalogfiletypename"));
				assertEquals("cata-split", p.getProcessDataCatalog("1", script, null).get(0).get("processname"));

				assertEquals(2, p.getProcessDataCatalogAll(null, "85501", null).size());
				// The "clean" filter matches only the tool, whose description comes back as
				// processdescription.
				ArrayList<HashMap<String, Object>> all = p.getProcessDataCatalogAll(null, "85501", "clean");
				assertEquals(1, all.size());
				assertEquals("cata-clean desc", all.get(0).get("processdescription"));
			}
		}

		// P17 change reports

		@Test
		void p17_reportAndChangesOfDomainsVersionsNotesAndFiles() throws Exception {
			file("85501", null, "9", "10", "20", "30", "4", "", v1);
			// The second file is deleted before the report, and only 85501 is reported. The report
			// joins the account name, domain name and domain source language.
			file("85502", null, "9", "10", "20", "30", "4", "", "");
			p.deleteDataCatalog("85502", acc);
			ArrayList<HashMap<String, Object>> report = p.getDataCatalogReport(null, null, "cata-acc", "cata-ali", null, "QA", null, "QB", null, null, null, null, false);
			assertEquals("[85501]", ids(report).toString());
			assertEquals("cata-acc", report.get(0).get("accountname"));
			assertEquals("cata-dom", report.get(0).get("domainname"));
			assertEquals("CATAish", report.get(0).get("domainsourcelanguagename"));
			assertEquals(1, p.getDataCatalogReportTotal(null, null, "cata-acc", null, "85501", null, null, null, null, true));
			// A from date far in the future counts nothing.
			assertEquals(0, p.getDataCatalogReportTotal("2099-01-01", null, "cata-acc", null, null, null, null, null, null, true));

			assertEquals("[85501]", ids(p.getDataCatalogsChanged(acc, v1, "2000-01-01", "2099-01-01")).toString());
			assertTrue(p.getDataCatalogsChanged(acc, v1, "2099-01-01", null).isEmpty());

			HashMap<String, Object> domain = p.getSubDomainsChanged(acc, "2000-01-01", "2099-01-01").get(0);
			assertEquals(85501, ((Number) domain.get("domaincode")).intValue());
			assertEquals("QA", domain.get("sourcelanguage"));
			assertTrue(p.getSubDomainsChanged(acc, "2099-01-01", null).isEmpty());

			// Two notes of type 1 on domain 85501, only one marked for the report, and one of type
			// 2 on version 1. Each change list returns one note, and the version note's linkname
			// is the top-level domain name.
			TestRows.insert("insert into note (notetypecode, linkid, includereport, createdby) values (1,85501,1,?),(1,85501,0,?),(2,?,1,?)", user, user, v1, user);
			ArrayList<HashMap<String, Object>> notes = p.getSubDomainNotesChanged("85501", null, null);
			assertEquals(1, notes.size());
			assertEquals("cata-alice", notes.get(0).get("usercreate"));
			assertEquals("cata-dom", notes.get(0).get("domainname"));
			assertTrue(p.getSubDomainNotesChanged("85501", "2099-01-01", null).isEmpty());
			ArrayList<HashMap<String, Object>> versionNotes = p.getSubDomainVersionNotesChanged(v1, "2000-01-01", null);
			assertEquals(1, versionNotes.size());
			assertEquals("cata-tld", versionNotes.get(0).get("linkname"));

			// Version 2 with status 8. The change list still includes it and names the status
			// "Hidden".
			version("2", "8");
			ArrayList<HashMap<String, Object>> versions = p.getSubDomainVersionsChanged(acc, "85501", null, null);
			assertEquals(2, versions.size());
			assertEquals("Hidden", versions.get(1).get("subdomainversionstatusname"));
			assertTrue(p.getSubDomainVersionsChanged("85999", "85501", null, null).isEmpty());
		}
	}
}
