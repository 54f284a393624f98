package com.talbevex.util;

import static com.talbevex.util.Config4Test.day;
import static com.talbevex.util.Config4Test.map;
import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Project4_4p1 jobs Q1 .. Q8, on rows with codes and numbers 86000-86499 and names starting with
 * "i17-". The custom engine made by engine(): top-level domain 86000 of account 86000 (I17S to
 * I17T) with sub-domain 86000 (version 1 live with status 7, version 2 in training with status 4)
 * and sub-domain 86001 (version 1 in preparation). Engine credit is drawn from usepackage rows of
 * account 86000 bought through Config4_4p1.insertUsePackage.
 */
class Project4_4p1Test {
	Object savedProjectNo;
	String userId;
	Project4_4p1 project;

	@BeforeEach
	void rows() throws Exception {
		savedProjectNo = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (86000,'i17-Source','I17S',0),(86001,'i17-Target','I17T',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (86000,86000,86001,0),(86001,86001,86000,0)");
		TestRows.insert("insert into account (accountno, shortname) values (86000,'i17-account'),(86001,'i17-other')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('i17-user',86000)"));
		project = new Project4_4p1();
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from domaincustomizationguidance where id in (select domaincustomizationguidanceid from domain where domaincode between 86000 and 86499) or email like 'i17-%'");
		TestRows.update("delete from subdomaintags where domaincode between 86000 and 86499");
		TestRows.update("delete from subdomainversion where domaincode between 86000 and 86499");
		TestRows.update("delete from accountdomain where accountno between 86000 and 86499");
		TestRows.update("delete from accountenginesummary where accountno between 86000 and 86499");
		TestRows.update("delete from domain where domaincode between 86000 and 86499");
		TestRows.update("delete from topleveldomain where id between 86000 and 86499 or accountno between 86000 and 86499");
		TestRows.update("delete from defaulttopleveldomain where topleveldomainname like 'i17-%'");
		TestRows.update("delete from templateengineassembly where name like 'i17-%'");
		TestRows.update("delete from project where accountno between 86000 and 86499");
		TestRows.update("delete from projecttype where projecttypecode between 86000 and 86499");
		TestRows.update("delete from projectstatus where projectstatuscode between 86000 and 86499");
		TestRows.update("delete from usepackage where accountno between 86000 and 86499");
		for (String table : new String[] { "translationprojectstatus", "customengineprojectstatus", "subdomainversiontype", "domaincustomizationguidancequality", "datacatalogfiletype" })
			TestRows.update("delete from " + table + " where " + table + "code between 86000 and 86499");
		TestRows.update("delete from languagepair where languagepaircode between 86000 and 86499");
		TestRows.update("delete from language where languagecode between 86000 and 86499");
		TestRows.update("delete from account where accountno between 86000 and 86499");
		TestRows.update("delete from accountuser where username like 'i17-%'");
		TestRows.update("update counterconfig set nextvalue=? where `key`='projectno'", savedProjectNo);
	}

	private void topLevelDomain(int id, int accountNo, int basic, int full, int tempflag) throws Exception {
		TestRows.insert("insert into topleveldomain (id, accountno, sourcelanguage, targetlanguage, topleveldomainname, basiccustomization, fullcustomization, tempflag, topleveldomaintype, createddate, createdby, updateddate) values (?,?,'I17S','I17T',?,?,?,?,0,now(),?,now())",
				id, accountNo, "i17-tld-" + id, basic, full, tempflag, userId);
	}

	private void domain(int code, int tld, int customizationType, Integer liveVersion) throws Exception {
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, customizationtype, versionno, tempflag, disabled, createddate, createdby, updateddate) values (?,?,86000,?,?,?,0,0,now(),?,now())",
				code, "i17-d" + code, tld, customizationType, liveVersion, userId);
	}

	private void version(int code, int versionNo, int status) throws Exception {
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, bleu, releasedate, updateddate) values (?,?,?,?,?,now())",
				code, versionNo, status, status == 7 ? 41.5 : null, status == 7 ? "2026-01-02 00:00:00" : null);
	}

	/** The engine described in the class comment, with a project for sub-domain 86000. */
	private void engine() throws Exception {
		topLevelDomain(86000, 86000, 1, 1, 0);
		domain(86000, 86000, 1, 1);
		domain(86001, 86000, 0, null);
		version(86000, 1, 7);
		version(86000, 2, 4);
		version(86001, 1, 1);
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (86000,86000,86000,0)");
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86000,'i17-open')");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode, clientref) values (86000,86000,86000,'i17-folder',86000,5,'i17-ref')");
	}

	/** A version 4 package of account 86000 bought as an account buys one; returns its id. */
	private int pack(String... keyValues) throws Exception {
		HashMap<String, String> m = map("accountno", "86000", "lseactiveversion", "4", "createdby", userId);
		m.putAll(map(keyValues));
		new Config4_4p1().insertUsePackage(m);
		return ((Number) TestRows.value("select max(id) from usepackage where accountno=86000")).intValue();
	}

	private static Object used(int packageId, String column) throws Exception {
		return TestRows.value("select " + column + " from usepackage where id=?", packageId);
	}

	private static long count(String sql, Object... args) throws Exception {
		return ((Number) TestRows.value(sql, args)).longValue();
	}

	private static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) return row;
		return null;
	}

	// Q1
	@Test
	void q1_projects() throws Exception {
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86001,'i17-active')");
		TestRows.insert("insert into projecttype (projecttypecode, projecttypename) values (86000,'i17-type')");
		String parent = project.insertProject("86000", "86000", "", "i17-parent", "", "86001", "d", "ref", "meta", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "the counter moves past the number given");
		String child = project.insertProject("86000", "86000", "86000", "i17-child", parent, "86001", "", "", "", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, Integer.parseInt(child));
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (86000,?,10,1,'2026-01-01'),(86000,?,5,2,'2026-02-01')", parent, parent);

		ArrayList<HashMap<String, Object>> top = project.getProjects("86000", "", "", "", "");
		assertEquals(1, top.size(), "only the top-level folder");
		assertEquals("i17-parent", top.get(0).get("foldername"));
		assertEquals("i17-user", top.get(0).get("usercreate"));
		assertEquals(2, project.getProjects("86000", "", "", "86001").size());
		assertEquals("i17-child", project.getProjects("86000", "", "", "", parent).get(0).get("foldername"));

		HashMap<String, Object> summary = project.getProjectsSummary("86000", "86000", "").get(0);
		assertEquals("i17-type", summary.get("projecttypename"));
		assertEquals("2026-02-01 00:00:00.0", String.valueOf(summary.get("lastaccessed")));
		HashMap<String, Object> folder = project.getProjectSummary("86000", "86000", "", "").get(0);
		assertEquals(1L, ((Number) folder.get("childcount")).longValue());
		assertEquals("i17-active", folder.get("projectstatusname"));

		project.updateProject(child, "86000", "i17-moved", "", "", "new", "r2", "m2", null, userId, "86000");
		assertEquals(2, project.getProjects("86000", "", "", "", "").size(), "moved to the top");
		assertEquals("new", TestRows.value("select description from project where projectno=?", child));
		project.deleteProject(child, userId, "86000");
		assertEquals(2, TestRows.value("select projectstatuscode from project where projectno=?", child));
		assertEquals("Deleted", project.getProjectStatus("2", "").get(0).get("projectstatusname"));
	}

	@Test
	void q1_engineProjectTotalsAndRefusedFolders() throws Exception {
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86001,'i17-active')");
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode, projecttypecode) values (86000,86000,'i17-engines',86001,5),(86001,86001,'i17-foreign',86001,5)");
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (86000,86000,10,1,'2026-01-01'),(86000,86000,5,2,'2026-02-01')");
		HashMap<String, Object> engines = project.getProjectSummary("5", "86000", "", "").get(0);
		assertEquals(15, ((Number) engines.get("totalwordsday")).intValue());
		assertEquals(3, ((Number) engines.get("totaljobsall")).intValue());
		assertEquals("2026-02-01 00:00:00.0", String.valueOf(engines.get("lastaccessed")));

		Exception e = assertThrows(Exception.class, () -> project.updateProject("86001", "5", "i17-x", "", "", "", "", "", null, userId, "86000"));
		assertTrue(e.getMessage().startsWith("updateProject: Invalid permission."));
		assertThrows(Exception.class, () -> project.deleteProject("86001", userId, "86000"));
		assertEquals("i17-foreign", TestRows.value("select foldername from project where projectno=86001"));
		assertEquals(86001, TestRows.value("select projectstatuscode from project where projectno=86001"));
		Object counter = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		e = assertThrows(Exception.class, () -> project.insertProject("5", "86000", "", "i17-y", "86001", "86001", "", "", "", null, userId));
		assertEquals("insertProject: Invalid parent folder.", e.getMessage());
		assertEquals(counter, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "no number taken");
	}

	// Q2
	@Test
	void q2_codeTables() throws Exception {
		TestRows.insert("insert into translationprojectstatus values (86000,'i17-translating')");
		TestRows.insert("insert into customengineprojectstatus values (86000,'i17-building')");
		TestRows.insert("insert into subdomainversiontype values (86000,'i17-type','i17-desc')");
		TestRows.insert("insert into domaincustomizationguidancequality values (86000,'i17-high','i17-best'),(86001,'i17-low','i17-worst')");
		TestRows.insert("insert into datacatalogfiletype values (86000,'i17-parent','',null),(86001,'i17-child','i17-cd',86000)");

		assertEquals("i17-translating", project.getTranslationProjectStatus("86000", "").get(0).get("translationprojectstatusname"));
		assertEquals(1, project.getTranslationProjectStatus("", "i17-translating").size());
		assertEquals("i17-building", project.getCustomEngineProjectStatus("86000", "").get(0).get("customengineprojectstatusname"));
		assertEquals("i17-desc", project.getSubDomainVersionType("", "i17-type", "").get(0).get("subdomainversiontypedesc"));
		assertEquals("Production", project.getSubDomainVersionStatus("7", "", "").get(0).get("subdomainversionstatusname"));
		assertEquals(86001, project.getDomainCustomizationGuidanceQuality("", "i17-l%", "").get(0).get("domaincustomizationguidancequalitycode"));
		HashMap<String, Object> type = project.getDataCatalogFileType("", "i17-child", "").get(0);
		assertEquals("i17-parent", type.get("parentname"));
		assertTrue(project.getDataCatalogFileType("", "i17-parent", "").isEmpty(), "only child types are listed");
	}

	// Q3
	@Test
	void q3_customEngineLists() throws Exception {
		engine();
		topLevelDomain(86001, 86000, 1, 0, 1);
		assertEquals(1, project.getTopLevelDomain("", "86000", "I17S", "I17T", "", "4").size(), "temporary top-level domains are left out in version 4");
		assertEquals(2, project.getTopLevelDomain("", "86000", "", "", "").size());

		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("86000", "86000", "I17S", "I17T", "4");
		HashMap<String, Object> d0 = find(engines, "domaincode", 86000);
		assertEquals(2, d0.get("trainingversion"));
		assertEquals("Training", d0.get("trainingstatus"));
		assertEquals(1, d0.get("liveversion"));
		assertEquals(2L, ((Number) d0.get("domaincount")).longValue());
		assertEquals(0, d0.get("topleveldomaintype"));
		assertEquals("i17-account", d0.get("accountname"));
		assertEquals("i17-Source", d0.get("sourcelanguagename"));
		assertEquals(2, project.getCustomEnginesTotal("", "86000", "", "", "4"));
		assertEquals(1, project.getCustomEnginesTotal("", "86000", "", "", "1,2", "", "", "4"));
		assertEquals(0, project.getCustomEnginesTotal("", "", "", "", "4", "", "86000", "4"));

		ArrayList<HashMap<String, Object>> dashboard = project.getCustomEnginesDashboard("", "86000", "", "", "", "", "", null, null, "4");
		assertEquals(1, find(dashboard, "domaincode", 86000).get("liveversion"));
		assertEquals(2, project.getCustomEnginesDashboardTotal("", "86000", "", "", "", "", "", "4"), "the temporary engine is left out as in the list");
		assertEquals(3, project.getCustomEnginesDashboardTotal("", "86000", "", "", "", "", ""));
		assertEquals(1, project.getCustomEnginesDashboard("", "86000", "", "", "", "", "", "2", "5").size(), "paged");

		ArrayList<HashMap<String, Object>> development = project.getCustomEnginesInDevelopment("", "86000", "", "", "0", "10", "4");
		assertEquals(2, development.size(), "no version of either sub-domain is live in training");
		assertEquals(2, project.getCustomEnginesInDevelopmentTotal("", "86000", "", "", "4"));
		TestRows.update("update subdomainversion set subdomainversionstatuscode=7 where domaincode=86001");
		assertEquals(1, project.getCustomEnginesInDevelopment("", "86000", "", "").size(), "a sub-domain whose latest version is live is no longer in development");

		assertEquals(2, project.getCustomEnginesActive("86000", "2000-01-01", "2099-01-01", true).size());
		assertTrue(project.getCustomEnginesActive("86000", "2000-01-01", "2099-01-01", false).isEmpty());
	}

	@Test
	void q3_productionEngines() throws Exception {
		engine();
		TestRows.insert("insert into accountenginesummary (accountno, domaincode, languagepaircode, totalwordsall, totaljobsall, lastaccessed) values (86000,86000,86000,100,2,'2026-03-01'),(86000,86000,86000,50,1,'2026-03-05')");
		ArrayList<HashMap<String, Object>> production = project.getCustomEngineProduction("86000", "", "0", "10");
		assertEquals(1, production.size());
		assertEquals(150, ((Number) production.get(0).get("totalwordsall")).intValue());
		assertEquals("2026-03-05 00:00:00.0", String.valueOf(production.get(0).get("lastaccessed")));
		assertEquals(1, project.getCustomEngineProductionTotal("86000"));
		assertEquals(0, project.getCustomEngineProductionTotal("86001"));
	}

	@Test
	void q3_orderByTakesAColumnListOnly() throws Exception {
		engine();
		assertEquals(1, project.getCustomEngineProduction("86000", "d.domainname desc", "", "").size());
		Exception e = assertThrows(Exception.class, () -> project.getCustomEngineProduction("86000", "d.domainname; delete from account", "", ""));
		assertEquals("Invalid order by clause", e.getMessage());
		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("", "86000", "", "", "", "d.domainname desc", "", "", "", "4");
		assertEquals(86001, engines.get(0).get("domaincode"));
		engines = project.getCustomEngines("", "86000", "", "", "", "d.domainname; delete from account", "", "", "", "4");
		assertEquals(86000, engines.get(0).get("domaincode"), "anything else falls back to the default order");
		assertEquals("i17-account", TestRows.value("select shortname from account where accountno=86000"));
	}

	// Q4
	@Test
	void q4_dashboardCountsAndPackageUse() throws Exception {
		engine();
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("86000", "1"), "86000 has a version in training");
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("86000", "0"));
		assertEquals(1, project.getCustomEnginesProductionCount("86000", "1"));
		assertEquals(0, project.getCustomEnginesProductionCount("86000", "0"));

		topLevelDomain(86001, 86000, 1, 0, 0);
		topLevelDomain(86002, 86000, 1, 0, 1);
		assertEquals(1, project.getCustomEnginesBasicUsedCount("86000"), "basic only and not temporary");
		assertEquals("3", project.getTopLevelDomainsCreatedCount("86000", "", "", true));
		assertEquals("0", project.getTopLevelDomainsCreatedCount("86000", "2000-01-01", "2000-12-31", false));
		assertEquals("2", project.getSubDomainsCreatedCount("86000", "2000-01-01", "2099-12-31", false));
		assertEquals("0", project.getSubDomainsCreatedCount("86001", "", "", true));

		pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "5");
		pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "2");
		pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "3", "disabled", "true");
		ArrayList<HashMap<String, Object>> packages = project.getCustomEngineSummary("86000", "0");
		assertEquals(1, packages.size(), "enabled packages with engines");
		assertEquals(5, packages.get(0).get("enginesstartbalance"));
		assertEquals("i17-user", packages.get(0).get("createdbyname"));
		assertEquals("i17-account", packages.get(0).get("accountname"));
		assertEquals(2, project.getCustomEngineSummary("86000", "").size());
	}

	// Q5
	@Test
	void q5_topLevelDomainsDrawEngineCredit() throws Exception {
		int basic = pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "2", "basicengineused", "1");
		int full = pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "1",
				"singleenginestartdate", day(-1), "singleengineenddate", day(30), "singleenginestartbalance", "-1");

		int id = project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-new", "d", "", "true", "false", "0", "false", userId, "4");
		HashMap<String, Object> tld = project.getTopLevelDomain(String.valueOf(id), "86000", "", "", "", "4").get(0);
		assertEquals("i17-new", tld.get("topleveldomainname"));
		assertEquals(0, tld.get("topleveldomaintype"));
		assertTrue(String.valueOf(tld.get("qualityimprovementplan")).contains("Quality Improvement Plan"));
		assertEquals(2, used(basic, "basicengineused"), "a basic engine takes one basic engine credit");

		int single = project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-single", "", "", "false", "true", "1", "false", userId, "4");
		assertEquals(1, used(full, "singleengineused"), "unlimited single engines are still counted");
		assertTrue(project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-temp", "", "", "true", "false", "0", "true", userId, "4") > 0);
		assertEquals(2, used(basic, "basicengineused"), "a temporary engine is not charged");

		domain(86000, id, 0, null);
		project.updateTopLevelDomain("86000", String.valueOf(id), "", "", "i17-upgraded", "true", "86001", "", "", "true", "true", "false", "0", "false", "", "", userId, "4");
		assertEquals(1, used(full, "enginesused"), "the upgrade to full customization takes one engine credit");
		assertEquals(Integer.parseInt(userId), used(full, "updatedby"));
		assertEquals("i17-upgraded", TestRows.value("select topleveldomainname from topleveldomain where id=?", id));
		assertEquals(86001, TestRows.value("select languagepaircode from domain where domaincode=86000"), "the new language pair reaches its sub-domains");
		project.updateTopLevelDomain("86000", String.valueOf(single), "", "", "i17-single2", "false", "", "", "", "false", "true", "true", "1", "false", "", "", userId, "4");
		assertEquals("i17-single2", TestRows.value("select topleveldomainname from topleveldomain where id=?", single));
		assertEquals(1, used(full, "singleengineused"), "saving an engine that was already full charges nothing");

		int v3 = pack("enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "-1");
		TestRows.update("update usepackage set disabled=1 where id=?", full);
		int plain = project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-v3", userId);
		assertEquals("i17-v3", TestRows.value("select topleveldomainname from topleveldomain where id=?", plain));
		assertEquals(1, used(v3, "enginesused"), "version 3 takes an engine credit");
	}

	@Test
	void q5_withoutCreditNothingIsWritten() throws Exception {
		int spent = pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "1", "basicengineused", "1",
				"enginestartdate", day(-1), "engineenddate", day(30), "enginesstartbalance", "2", "enginesused", "2");
		pack("basicenginestartdate", day(-30), "basicengineenddate", day(-1), "basicenginestartbalance", "-1");
		pack("basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "-1", "disabled", "true");
		pack("accountno", "86001", "basicenginestartdate", day(-1), "basicengineenddate", day(30), "basicenginestartbalance", "-1");

		Exception e = assertThrows(Exception.class, () -> project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-refused", "", "", "true", "false", "0", "false", userId, "4"));
		assertEquals("Credit not available!!!", e.getMessage(), "spent, expired, disabled and another account's packages give no credit");
		assertEquals(0L, count("select count(*) from topleveldomain where accountno=86000"), "the new row is rolled back");
		assertEquals(1, used(spent, "basicengineused"));

		topLevelDomain(86000, 86000, 1, 0, 0);
		domain(86000, 86000, 0, null);
		e = assertThrows(Exception.class, () -> project.updateTopLevelDomain("86000", "86000", "", "", "i17-renamed", "true", "86001", "", "", "true", "true", "false", "0", "false", "", "", userId, "4"));
		assertEquals("Credit not available!!!", e.getMessage());
		assertEquals("i17-tld-86000", TestRows.value("select topleveldomainname from topleveldomain where id=86000"));
		assertEquals(false, TestRows.value("select fullcustomization from topleveldomain where id=86000"));
		assertEquals(86000, TestRows.value("select languagepaircode from domain where domaincode=86000"));
		assertEquals(2, used(spent, "enginesused"));

		int fresh = pack("basicenginestartdate", day(0), "basicengineenddate", day(0), "basicenginestartbalance", "1");
		int id = project.insertTopLevelDomain("86000", "I17S", "I17T", "i17-bought", "", "", "true", "false", "0", "false", userId, "4");
		assertEquals("i17-bought", TestRows.value("select topleveldomainname from topleveldomain where id=?", id));
		assertEquals(1, used(fresh, "basicengineused"), "the spent package is passed over for the one bought today");
		assertEquals(1, used(spent, "basicengineused"));
	}

	@Test
	void q5_qualityPlanAndSubDomainUpgrade() throws Exception {
		topLevelDomain(86000, 86000, 1, 1, 0);
		domain(86000, 86000, 0, null);
		project.updateTopLevelDomainQualityImprovementPlan("86000", "i17-plan", userId);
		assertEquals("i17-plan", TestRows.value("select qualityimprovementplan from topleveldomain where id=86000"));
		assertEquals(Integer.parseInt(userId), TestRows.value("select updatedby from topleveldomain where id=86000"));
		project.upgradeSubDomainCustomization("86000", "86000", "1", userId);
		assertEquals(1, TestRows.value("select customizationtype from domain where domaincode=86000"));
		project.upgradeSubDomainCustomization("86001", "86000", "0", userId);
		assertEquals(1, TestRows.value("select customizationtype from domain where domaincode=86000"), "another top-level domain changes nothing");
	}

	// Q6
	@Test
	void q6_defaultTopLevelDomainsAndWizard() throws Exception {
		project.insertDefaultTopLevelDomain("I17S", "I17T", "i17-legal", "law", "1", "1", "", "", "/icons/law.png", userId);
		project.insertDefaultTopLevelDomain("I17S", "I17T", "i17-other", "only for 86001", "1", "0", "", "86001", "", userId);
		ArrayList<HashMap<String, Object>> defaults = project.getDefaultTopLevelDomain("", "I17S", "I17T", "i17-legal", "", "", "", "", "");
		assertEquals(1, defaults.size());
		String id = String.valueOf(defaults.get(0).get("id"));
		assertEquals("/icons/law.png", defaults.get(0).get("iconpath"));
		assertEquals(2, project.getDefaultTopLevelDomainTotal("", "I17S", "I17T", "", "", "", ""));
		assertEquals(1, project.getDefaultTopLevelDomain("", "I17S", "I17T", "", "", "", "", "1", "5").size(), "paged");

		project.updateDefaultTopLevelDomain(id, "I17S", "I17T", "i17-legal", "contracts", "1", "0", "", "", "/icons/law.png", userId);
		assertEquals("contracts", project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "").get(0).get("topleveldomaindesc"));

		long templateId = TestRows.insert("insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name) values ('I17S','I17T',1,'i17-template')");
		topLevelDomain(86000, 86000, 1, 0, 0);
		TestRows.update("update topleveldomain set defaulttopleveldomain=? where id=86000", id);
		domain(86000, 86000, 0, null);
		domain(86001, 86000, 1, null);
		domain(86002, 86000, 1, null);
		ArrayList<HashMap<String, Object>> wizard = project.getTopLevelDomainWizard("86000", "I17S", "I17T", "");
		assertEquals(1, wizard.size(), "the template made for another account is left out");
		HashMap<String, Object> legal = wizard.get(0);
		assertEquals(templateId, ((Number) legal.get("templateid")).longValue());
		assertEquals(86000, legal.get("topleveldomainid"));
		assertEquals(1L, ((Number) legal.get("unlimitedcount")).longValue());
		assertEquals(1L, ((Number) legal.get("basiccustomizationlive")).longValue());
		assertEquals(2L, ((Number) legal.get("fullcustomizationlive")).longValue());
		assertEquals("0", String.valueOf(legal.get("fullcustomizationdefault")));
		TestRows.update("update topleveldomain set topleveldomaintype=1 where id=86000");
		assertNull(project.getTopLevelDomainWizard("86000", "I17S", "I17T", "").get(0).get("topleveldomainid"), "a single engine is not the unlimited one");
		assertEquals(2, project.getTopLevelDomainWizard("86001", "I17S", "I17T", "topleveldomainname desc").size());

		project.deleteDefaultTopLevelDomain(id);
		assertTrue(project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "").isEmpty());
	}

	// Q7
	@Test
	void q7_subDomainReads() throws Exception {
		engine();
		ArrayList<HashMap<String, Object>> subs = project.getSubDomains("86000", "86000", "", "", "0", "10", "4");
		assertEquals(1, subs.size(), "only sub-domains with a project");
		HashMap<String, Object> sub = subs.get(0);
		assertEquals(2, sub.get("traningversion"));
		assertEquals(1, sub.get("liveversion"));
		assertEquals("i17-ref", sub.get("clientref"));
		assertEquals("i17-open", sub.get("projectstatusname"));
		assertEquals("I17T", sub.get("targetlanguageabbreviation"));
		assertEquals(1, project.getSubDomainsTotal("86000", "", "86000", "4"));
		assertEquals(0, project.getSubDomainsTotal("86001", "", "", "4"));

		assertEquals(2, project.getActiveDomainByAccountNoAndLP("86000", "I17S", "I17T").size());
		TestRows.update("update domain set disabled=1 where domaincode=86001");
		assertEquals(1, project.getActiveDomainByAccountNoAndLP("86000", "I17S", "I17T").size());
		assertTrue(project.getActiveDomainByAccountNoAndLP("86000", "I17T", "I17S").isEmpty());
	}

	// Q8
	@Test
	void q8_subDomainWrites() throws Exception {
		topLevelDomain(86000, 86000, 1, 1, 0);
		String code = project.insertSubDomain("86010", "86000", "86000", "", "i17-new", "", "desc", "", "", "1", "0", "", "t1,t2", "86000", "issues", "audience", "style", "guidance", "i17-a@example.com",
				"0", "k1", "k2", "1", "prov", "0", "1", userId, "4");
		assertEquals("86010", code);
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (86000,'i17-open')");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode) values (86010,86000,86010,'i17-new',86000,5)");
		HashMap<String, Object> sub = project.getSubDomains("86000", "", "86010", "4").get(0);
		assertEquals("i17-new", sub.get("domainname"));
		assertEquals(1, sub.get("customizationtype"));
		assertEquals("prov", sub.get("resolveunknownwordprovider"));
		assertEquals("i17-a@example.com", sub.get("email"));
		assertEquals(2L, count("select count(*) from subdomaintags where domaincode=86010"));
		Exception e = assertThrows(Exception.class, () -> project.insertSubDomain("86010", "86000", "86000", "", "i17-again", "", "", "", "", "1", "0", "", "", "", "", "", "", "", "", "0", "", "", "0", "", "0", "1", userId, "4"));
		assertEquals("Domanin already exists.", e.getMessage());

		String guidanceId = String.valueOf(sub.get("domaincustomizationguidanceid"));
		project.updateSubDomain("86010", "86000", "", "i17-renamed", "", "desc2", "", "", "", "", "0", "", "t3", guidanceId, "86000", "issues2", "aud2", "style2", "guid2", "i17-b@example.com",
				"0", "k1", "k3", "0", "", "", userId, "4");
		sub = project.getSubDomains("86000", "", "86010", "4").get(0);
		assertEquals("i17-renamed", sub.get("domainname"));
		assertEquals("k3", sub.get("externaltranslationkey2"));
		assertEquals("i17-b@example.com", sub.get("email"));
		assertEquals("i17-renamed", TestRows.value("select foldername from project where projectno=86010"), "the project folder follows the name");
		assertEquals(1L, count("select count(*) from domaincustomizationguidance where email like 'i17-%'"), "the guidance row is updated, not added");
		assertEquals("t3", TestRows.value("select group_concat(tag) from subdomaintags where domaincode=86010"));

		version(86010, 2, 7);
		TestRows.update("update domain set disabled=1 where domaincode=86010");
		project.updateSubDomainActive("86000", "86010", "2", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=86010"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=86010"));
		project.updateSubDomainActive("86001", "86010", "3", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=86010"), "another top-level domain changes nothing");
	}
}
