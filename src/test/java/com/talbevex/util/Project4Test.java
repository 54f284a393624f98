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
import org.junit.jupiter.api.Test;

/**
 * Project4 jobs P1 .. P8, on rows with codes and numbers 85000-85499 and names starting with
 * "i15-". The custom engine made by engine(): top-level domain 85000 of account 85000 (I15S to
 * I15T) with sub-domain 85000 (version 1 live with status 7, version 2 in training with status 4)
 * and sub-domain 85001 (version 1 in preparation).
 */
class Project4Test {
	static final String[] COUNTERS = { "projectno" };
	final Map<String, Object> savedCounters = new LinkedHashMap<String, Object>();
	String userId;
	Project4 project;

	@BeforeEach
	void rows() throws Exception {
		for (String key : COUNTERS)
			savedCounters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (85000,'i15-Source','I15S',0),(85001,'i15-Target','I15T',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (85000,85000,85001,0)");
		TestRows.insert("insert into account (accountno, shortname) values (85000,'i15-account'),(85001,'i15-other')");
		userId = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('i15-user',85000)"));
		project = new Project4();
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from domaincustomizationguidance where id in (select domaincustomizationguidanceid from domain where domaincode between 85000 and 85499) or email like 'i15-%'");
		TestRows.update("delete from subdomaintags where domaincode between 85000 and 85499");
		TestRows.update("delete from subdomainversion where domaincode between 85000 and 85499");
		TestRows.update("delete from accountdomain where accountno between 85000 and 85499");
		TestRows.update("delete from accountenginesummary where accountno between 85000 and 85499");
		TestRows.update("delete from domain where domaincode between 85000 and 85499");
		TestRows.update("delete from topleveldomain where id between 85000 and 85499 or accountno between 85000 and 85499");
		TestRows.update("delete from defaulttopleveldomain where topleveldomainname like 'i15-%'");
		TestRows.update("delete from templateengineassembly where name like 'i15-%'");
		TestRows.update("delete from project where accountno between 85000 and 85499");
		TestRows.update("delete from projecttype where projecttypecode between 85000 and 85499");
		TestRows.update("delete from projectstatus where projectstatuscode between 85000 and 85499");
		TestRows.update("delete from usepackage where accountno between 85000 and 85499");
		for (String table : new String[] { "translationprojectstatus", "customengineprojectstatus", "subdomainversiontype", "domaincustomizationguidancequality", "datacatalogfiletype" })
			TestRows.update("delete from " + table + " where " + table + "code between 85000 and 85499");
		TestRows.update("delete from languagepair where languagepaircode between 85000 and 85499");
		TestRows.update("delete from language where languagecode between 85000 and 85499");
		TestRows.update("delete from account where accountno between 85000 and 85499");
		TestRows.update("delete from accountuser where username like 'i15-%'");
		for (Map.Entry<String, Object> c : savedCounters.entrySet())
			TestRows.update("update counterconfig set nextvalue=? where `key`=?", c.getValue(), c.getKey());
	}

	/** A top-level domain of account 85000 (or another account) for I15S to I15T. */
	private void topLevelDomain(int id, int accountNo, int basic, int full, int tempflag) throws Exception {
		TestRows.insert("insert into topleveldomain (id, accountno, sourcelanguage, targetlanguage, topleveldomainname, basiccustomization, fullcustomization, tempflag, createddate, createdby, updateddate) values (?,?,'I15S','I15T',?,?,?,?,now(),?,now())",
				id, accountNo, "i15-tld-" + id, basic, full, tempflag, userId);
	}

	private void domain(int code, int tld, int customizationType, Integer liveVersion) throws Exception {
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, customizationtype, versionno, tempflag, disabled, istrial, trialretraining, createddate, createdby, updateddate) values (?,?,85000,?,?,?,0,0,0,0,now(),?,now())",
				code, "i15-d" + code, tld, customizationType, liveVersion, userId);
	}

	private void version(int code, int versionNo, int status) throws Exception {
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, bleu, releasedate, updateddate) values (?,?,?,?,?,now())",
				code, versionNo, status, status == 7 ? 41.5 : null, status == 7 ? "2026-01-02 00:00:00" : null);
	}

	/** The engine described in the class comment, with a project for sub-domain 85000. */
	private void engine() throws Exception {
		topLevelDomain(85000, 85000, 1, 1, 0);
		domain(85000, 85000, 1, 1);
		domain(85001, 85000, 0, null);
		version(85000, 1, 7);
		version(85000, 2, 4);
		version(85001, 1, 1);
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (85000,85000,85000,0)");
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85000,'i15-open')");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode, projecttypecode, clientref) values (85000,85000,85000,'i15-folder',85000,5,'i15-ref')");
	}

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
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85001,'i15-active')");
		TestRows.insert("insert into projecttype (projecttypecode, projecttypename) values (85000,'i15-type')");
		String parent = project.insertProject("85000", "85000", "", "i15-parent", "", "85001", "d", "ref", "meta", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "the counter moves past the number given");
		String child = project.insertProject("85000", "85000", "85000", "i15-child", parent, "85001", "", "", "", null, userId);
		assertEquals(Integer.parseInt(parent) + 1, Integer.parseInt(child));
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (85000,?,10,1,'2026-01-01'),(85000,?,5,2,'2026-02-01')", parent, parent);

		ArrayList<HashMap<String, Object>> top = project.getProjects("85000", "", "", "", "");
		assertEquals(1, top.size(), "only the top-level folder");
		assertEquals("i15-parent", top.get(0).get("foldername"));
		assertEquals("i15-user", top.get(0).get("usercreate"));
		assertEquals(2, project.getProjects("85000", "", "", "85001").size());
		assertEquals("i15-child", project.getProjects("85000", "", "", "", parent).get(0).get("foldername"));

		HashMap<String, Object> summary = project.getProjectsSummary("85000", "85000", "").get(0);
		assertEquals("i15-type", summary.get("projecttypename"));
		assertEquals("2026-02-01 00:00:00.0", str(summary.get("lastaccessed")));
		HashMap<String, Object> folder = project.getProjectSummary("85000", "85000", "", "").get(0);
		assertEquals(1L, ((Number) folder.get("childcount")).longValue());
		assertEquals("i15-active", folder.get("projectstatusname"));

		project.updateProject(child, "85000", "i15-moved", "", "", "new", "r2", "m2", null, userId, "85000");
		assertEquals(2, project.getProjects("85000", "", "", "", "").size(), "moved to the top");
		assertEquals("new", TestRows.value("select description from project where projectno=?", child));
		project.deleteProject(child, userId, "85000");
		assertEquals(2, TestRows.value("select projectstatuscode from project where projectno=?", child));
		assertEquals("Deleted", project.getProjectStatus("2", "").get(0).get("projectstatusname"));
	}

	@Test
	void p1EngineProjectTotalsAndRefusals() throws Exception {
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (85001,'i15-active')");
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode, projecttypecode) values (85000,85000,'i15-engines',85001,5),(85001,85001,'i15-foreign',85001,5)");
		TestRows.insert("insert into accountenginesummary (accountno, projectno, totalwordsday, totaljobsall, lastaccessed) values (85000,85000,10,1,'2026-01-01'),(85000,85000,5,2,'2026-02-01')");
		HashMap<String, Object> engines = project.getProjectSummary("5", "85000", "", "").get(0);
		assertEquals(15, ((Number) engines.get("totalwordsday")).intValue());
		assertEquals(3, ((Number) engines.get("totaljobsall")).intValue());
		assertEquals("2026-02-01 00:00:00.0", str(engines.get("lastaccessed")));

		Exception e = assertThrows(Exception.class, () -> project.updateProject("85001", "5", "i15-x", "", "", "", "", "", null, userId, "85000"));
		assertTrue(e.getMessage().startsWith("updateProject: Invalid permission."));
		assertThrows(Exception.class, () -> project.deleteProject("85001", userId, "85000"));
		assertEquals("i15-foreign", TestRows.value("select foldername from project where projectno=85001"));
		assertEquals(85001, TestRows.value("select projectstatuscode from project where projectno=85001"));
		Object counter = TestRows.value("select nextvalue from counterconfig where `key`='projectno'");
		e = assertThrows(Exception.class, () -> project.insertProject("5", "85000", "", "i15-y", "85001", "85001", "", "", "", null, userId));
		assertEquals("insertProject: Invalid parent folder.", e.getMessage());
		assertEquals(counter, TestRows.value("select nextvalue from counterconfig where `key`='projectno'"), "no number taken");
	}

	// P2
	@Test
	void p2CodeTables() throws Exception {
		TestRows.insert("insert into translationprojectstatus values (85000,'i15-translating')");
		TestRows.insert("insert into customengineprojectstatus values (85000,'i15-building')");
		TestRows.insert("insert into subdomainversiontype values (85000,'i15-type','i15-desc')");
		TestRows.insert("insert into domaincustomizationguidancequality values (85000,'i15-high','i15-best'),(85001,'i15-low','i15-worst')");
		TestRows.insert("insert into datacatalogfiletype values (85000,'i15-parent','',null),(85001,'i15-child','i15-cd',85000)");

		assertEquals("i15-translating", project.getTranslationProjectStatus("85000", "").get(0).get("translationprojectstatusname"));
		assertEquals(1, project.getTranslationProjectStatus("", "i15-translating").size());
		assertEquals("i15-building", project.getCustomEngineProjectStatus("85000", "").get(0).get("customengineprojectstatusname"));
		assertEquals("i15-desc", project.getSubDomainVersionType("", "i15-type", "").get(0).get("subdomainversiontypedesc"));
		assertEquals("Production", project.getSubDomainVersionStatus("7", "", "").get(0).get("subdomainversionstatusname"));
		assertEquals(7, project.getSubDomainVersionStatus("", "", "").size(), "the shipped version statuses");
		assertEquals(85001, project.getDomainCustomizationGuidanceQuality("", "i15-l%", "").get(0).get("domaincustomizationguidancequalitycode"));
		HashMap<String, Object> type = project.getDataCatalogFileType("", "i15-child", "").get(0);
		assertEquals("i15-parent", type.get("parentname"));
		assertTrue(project.getDataCatalogFileType("", "i15-parent", "").isEmpty(), "only child types are listed");
	}

	// P3
	@Test
	void p3CustomEngineLists() throws Exception {
		engine();
		topLevelDomain(85001, 85000, 1, 0, 1);
		ArrayList<HashMap<String, Object>> tld = project.getTopLevelDomain("", "85000", "I15S", "I15T", "", "4");
		assertEquals(1, tld.size(), "temporary top-level domains are left out in version 4");
		assertEquals(2, project.getTopLevelDomain("", "85000", "", "", "").size());

		ArrayList<HashMap<String, Object>> engines = project.getCustomEngines("85000", "85000", "I15S", "I15T", "4");
		HashMap<String, Object> d0 = find(engines, "domaincode", 85000);
		assertEquals(2, d0.get("trainingversion"));
		assertEquals("Training", d0.get("trainingstatus"));
		assertEquals(1, d0.get("liveversion"));
		assertEquals(2L, ((Number) d0.get("domaincount")).longValue());
		assertEquals("i15-account", d0.get("accountname"));
		assertEquals("i15-Source", d0.get("sourcelanguagename"));
		assertEquals(2, project.getCustomEnginesTotal("", "85000", "", "", "4"));
		assertEquals(1, project.getCustomEnginesTotal("", "85000", "", "", "1,2", "", "", "4"));
		assertEquals(0, project.getCustomEnginesTotal("", "", "", "", "4", "", "85000", "4"));

		ArrayList<HashMap<String, Object>> ordered = project.getCustomEngines("85000", "", "", "", "", "d.domaincode desc; delete from domain", "85001,85002", null, null, "4");
		assertEquals(85000, ordered.get(0).get("domaincode"), "an order by with other characters falls back to the names");
		assertEquals(85001, project.getCustomEngines("85000", "", "", "", "", "d.domaincode desc", "", null, null, "4").get(0).get("domaincode"));
		assertTrue(project.getCustomEngines("85000", "", "", "", "", "", "85001,85000", null, null, "4").isEmpty());

		ArrayList<HashMap<String, Object>> dashboard = project.getCustomEnginesDashboard("", "85000", "", "", "", "", "", null, null, "4");
		assertEquals(1, find(dashboard, "domaincode", 85000).get("liveversion"));
		assertEquals(2, project.getCustomEnginesDashboardTotal("", "85000", "", "", "", "", "", "4"), "the temporary engine is left out as in the list");
		assertEquals(3, project.getCustomEnginesDashboardTotal("", "85000", "", "", "", "", ""));
		assertEquals(1, project.getCustomEnginesDashboard("", "85000", "", "", "", "", "", "2", "5").size(), "paged");

		ArrayList<HashMap<String, Object>> development = project.getCustomEnginesInDevelopment("", "85000", "", "", "0", "10", "4");
		assertEquals(2, development.size(), "no version of either sub-domain is live in training");
		assertEquals(2, project.getCustomEnginesInDevelopmentTotal("", "85000", "", "", "4"));

		ArrayList<HashMap<String, Object>> filtered = project.getCustomEnginesFilter("85000", "I15S", "I15T", "85000", "", "1", "", "2026-01-01", "2026-01-03",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		assertEquals(1, filtered.size());
		assertEquals("41.5000", str(filtered.get(0).get("bleu")));
		assertEquals(2, project.getCustomEnginesFilterTotal("85000", "", "", "", "85000,85001", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));

		ArrayList<HashMap<String, Object>> active = project.getCustomEnginesActive("85000", "2000-01-01", "2099-01-01", true);
		assertEquals(2, active.size());
		assertTrue(project.getCustomEnginesActive("85000", "2000-01-01", "2099-01-01", false).isEmpty());
	}

	@Test
	void p3ProductionEngines() throws Exception {
		engine();
		TestRows.insert("insert into accountenginesummary (accountno, domaincode, languagepaircode, totalwordsall, totaljobsall, lastaccessed) values (85000,85000,85000,100,2,'2026-03-01'),(85000,85000,85000,50,1,'2026-03-05')");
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
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("85000", "1"), "85000 has a version in training");
		assertEquals(1, project.getCustomEnginesInDevelopmentCount("85000", "0"));
		assertEquals(1, project.getCustomEnginesTrainingCount("85000", "1"));
		assertEquals(1, project.getCustomEnginesProductionCount("85000", "1"));
		assertEquals(1, project.getCustomEnginesPreparationCount("85000", "0"));
		assertEquals(0, project.getCustomEnginesPreparationCount("85000", "1"));
		assertEquals(0, project.getCustomEnginesDiagnosticCount("85000", "1"));
		assertEquals(0, project.getCustomEnginesProcessingCount("85000", "1"));
		version(85001, 2, 2);
		assertEquals(1, project.getCustomEnginesProcessingCount("85000", "0"), "status 2 for basic customization");
		assertEquals(1, project.getCustomEnginesCountByStatus("85000", "0", "2"));

		topLevelDomain(85001, 85000, 1, 0, 0);
		topLevelDomain(85002, 85000, 1, 0, 1);
		assertEquals(1, project.getCustomEnginesBasicUsedCount("85000"), "basic only and not temporary");
		assertEquals("3", project.getTopLevelDomainsCreatedCount("85000", "", "", true));
		assertEquals("0", project.getTopLevelDomainsCreatedCount("85000", "2000-01-01", "2000-12-31", false));
		assertEquals("2", project.getSubDomainsCreatedCount("85000", "2000-01-01", "2099-12-31", false));
		assertEquals("0", project.getSubDomainsCreatedCount("85001", "", "", true));

		TestRows.insert("insert into usepackage (accountno, enginesstartbalance, enginestartdate, disabled, createdby) values (85000,5,'2026-01-01',0,?),(85000,null,'2026-01-01',0,?),(85000,3,'2025-01-01',1,?)", userId, userId, userId);
		ArrayList<HashMap<String, Object>> packages = project.getCustomEngineSummary("85000", "0");
		assertEquals(1, packages.size(), "enabled packages with engines");
		assertEquals(5, packages.get(0).get("enginesstartbalance"));
		assertEquals("i15-user", packages.get(0).get("createdbyname"));
		assertEquals(2, project.getCustomEngineSummary("85000", "").size());
	}

	// P5
	@Test
	void p5TopLevelDomainsRefusedByBilling() throws Exception {
		AtomicReference<Billing.PackType> packType = new AtomicReference<Billing.PackType>();
		Exception e = assertThrows(Exception.class, () -> project.insertTopLevelDomain(85000, Integer.parseInt(userId), "85000", "I15S", "I15T", "i15-new", "d", "", "1", "0", "false", userId, "4", "true", "", packType));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		assertEquals(Billing.PackType.None, packType.get());
		assertEquals(0L, ((Number) TestRows.value("select count(*) from topleveldomain where accountno=85000")).longValue(), "nothing written");

		topLevelDomain(85000, 85000, 1, 0, 0);
		domain(85000, 85000, 0, null);
		e = assertThrows(Exception.class, () -> project.updateTopLevelDomain(85000, Integer.parseInt(userId), "85000", "85000", "I15S", "I15T", "i15-renamed", "false", "", "d", "", "1", "1", "0", "false", "", "", userId, "4"));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		e = assertThrows(Exception.class, () -> project.upgradeSubDomainCustomization(85000, Integer.parseInt(userId), "85000", "85000", "85000"));
		assertEquals(LSBilling_2.REFUSAL, e.getMessage());
		assertEquals("i15-tld-85000", TestRows.value("select topleveldomainname from topleveldomain where id=85000"));
		assertEquals(false, TestRows.value("select fullcustomization from topleveldomain where id=85000"));
		assertEquals(0, TestRows.value("select customizationtype from domain where domaincode=85000"));

		project.updateTopLevelDomainQualityImprovementPlan("85000", "i15-plan", userId);
		assertEquals("i15-plan", TestRows.value("select qualityimprovementplan from topleveldomain where id=85000"));
		assertEquals(Integer.parseInt(userId), TestRows.value("select updatedby from topleveldomain where id=85000"));
	}

	// P6
	@Test
	void p6DefaultTopLevelDomainsAndWizard() throws Exception {
		project.insertDefaultTopLevelDomain("I15S", "I15T", "i15-legal", "law", "1", "1", "", "", "/icons/law.png", "1", userId);
		project.insertDefaultTopLevelDomain("I15S", "I15T", "i15-other", "only for 85001", "1", "0", "", "85001", "", "1", userId);
		ArrayList<HashMap<String, Object>> defaults = project.getDefaultTopLevelDomain("", "I15S", "I15T", "i15-legal", "", "", "", "", "", "");
		assertEquals(1, defaults.size());
		String id = str(defaults.get(0).get("id"));
		assertEquals("/icons/law.png", defaults.get(0).get("iconpath"));
		assertEquals(2, project.getDefaultTopLevelDomainTotal("", "I15S", "I15T", "", "", "", "", ""));

		project.updateDefaultTopLevelDomain(id, "I15S", "I15T", "i15-legal", "contracts", "1", "0", "", "", "/icons/law.png", "1", userId);
		assertEquals("contracts", project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "", "").get(0).get("topleveldomaindesc"));

		long templateId = TestRows.insert("insert into templateengineassembly (sourcelanguage, targetlanguage, `default`, name) values ('I15S','I15T',1,'i15-template')");
		topLevelDomain(85000, 85000, 1, 0, 0);
		TestRows.update("update topleveldomain set defaulttopleveldomain=? where id=85000", id);
		domain(85000, 85000, 0, null);
		domain(85001, 85000, 1, null);
		domain(85002, 85000, 1, null);
		ArrayList<HashMap<String, Object>> wizard = project.getTopLevelDomainWizard("85000", "I15S", "I15T", "");
		assertEquals(1, wizard.size(), "the template made for another account is left out");
		HashMap<String, Object> legal = wizard.get(0);
		assertEquals(templateId, ((Number) legal.get("templateid")).longValue());
		assertEquals(85000, legal.get("topleveldomainid"));
		assertEquals(1L, ((Number) legal.get("basiccustomizationlive")).longValue());
		assertEquals(2L, ((Number) legal.get("fullcustomizationlive")).longValue());
		assertEquals("0", str(legal.get("fullcustomizationdefault")));
		assertEquals(2, project.getTopLevelDomainWizard("85001", "I15S", "I15T", "topleveldomainname desc").size());
		assertThrows(Exception.class, () -> project.getTopLevelDomainWizard("85000", "I15S", "I15T", "topleveldomainname; delete from domain"));

		project.deleteDefaultTopLevelDomain(id);
		assertTrue(project.getDefaultTopLevelDomain(id, "", "", "", "", "", "", "", "", "").isEmpty());
	}

	// P7
	@Test
	void p7SubDomainReads() throws Exception {
		engine();
		ArrayList<HashMap<String, Object>> subs = project.getSubDomains("85000", "85000", "", "", "0", "10", "4");
		assertEquals(1, subs.size(), "only sub-domains with a project");
		HashMap<String, Object> sub = subs.get(0);
		assertEquals(2, sub.get("trainingversion"));
		assertEquals(1, sub.get("liveversion"));
		assertEquals("i15-ref", sub.get("clientref"));
		assertEquals("i15-open", sub.get("projectstatusname"));
		assertEquals("I15T", sub.get("targetlanguageabbreviation"));
		assertEquals(1, project.getSubDomainsTotal("85000", "", "85000", "4"));
		assertEquals(0, project.getSubDomainsTotal("85001", "", "", "4"));
		domain(85002, 85000, 0, null);
		TestRows.update("update domain set tempflag=1 where domaincode=85002");
		TestRows.insert("insert into project (projectno, accountno, domaincode, foldername, projectstatuscode) values (85002,85000,85002,'i15-temp',85000)");
		assertEquals(1, project.getSubDomainsTotal("85000", "85000", "", "4"), "temporary sub-domains are left out in version 4");
		assertEquals(2, project.getSubDomainsTotal("85000", "85000", ""));
		assertEquals(85002, project.getSubDomains("85000", "", "", "d.domaincode desc", "0", "1").get(0).get("domaincode"));

		TestRows.insert("insert into domaincustomizationguidance (email) values ('i15-guide@example.com')");
		TestRows.update("update domain set domaincustomizationguidanceid=(select max(id) from domaincustomizationguidance where email like 'i15-%') where domaincode=85000");
		HashMap<String, Object> info = project.getSubDomainShortInfo("85000").get(0);
		assertEquals("i15-account", info.get("shortname"));
		assertEquals("i15-guide@example.com", info.get("email"));
		assertEquals("i15-Target", info.get("targetlanguagename"));

		assertEquals(3, project.getActiveDomainByAccountNoAndLP("85000", "I15S", "I15T").size());
		TestRows.update("update domain set disabled=1 where domaincode=85001");
		assertEquals(2, project.getActiveDomainByAccountNoAndLP("85000", "I15S", "I15T").size());
		assertTrue(project.getActiveDomainByAccountNoAndLP("85000", "I15T", "I15S").isEmpty());

		TestRows.update("update domain set istrial=1 where domaincode=85000");
		TestRows.update("update domain set istrial=1, createddate=now() - interval 40 day where domaincode=85001");
		ArrayList<HashMap<String, Object>> trials = project.getTrialEngineLastMonth("85000");
		assertEquals(1, trials.size(), "trials of the last 30 days");
		assertEquals(85000, trials.get(0).get("domaincode"));
	}

	// P8
	@Test
	void p8SubDomainWrites() throws Exception {
		topLevelDomain(85000, 85000, 1, 1, 0);
		String code = project.insertSubDomain("85010", "85000", "85000", "", "i15-new", "", "desc", "", "", "1", "0", "", "", "85000", "issues", "audience", "style", "guidance", "i15-a@example.com",
				"0", "k1", "k2", "1", "prov", "0", "1", "1", "3", "0", userId, "4");
		assertEquals("85010", code);
		HashMap<String, Object> sub = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("i15-new", sub.get("domainname"));
		assertEquals(1, sub.get("customizationtype"));
		assertEquals(3, sub.get("trialretraining"));
		assertEquals("i15-a@example.com", sub.get("email"));
		Exception e = assertThrows(Exception.class, () -> project.insertSubDomain("85010", "85000", "85000", "", "i15-again", "", "", "", "", "1", "0", "", "", "", "", "", "", "", "", "0", "", "", "0", "", "0", "1", "0", "", "0", userId, "4"));
		assertEquals("Domanin already exists.", e.getMessage());

		String guidanceId = str(sub.get("domaincustomizationguidanceid"));
		project.updateSubDomain("85010", "85000", "", "i15-renamed", "", "desc2", "", "", "", "", "0", "", "", guidanceId, "85000", "issues2", "aud2", "style2", "guid2", "i15-b@example.com",
				"0", "k1", "k2", "0", "", "", "", "", "", "", userId, "4");
		sub = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("i15-renamed", sub.get("domainname"));
		assertEquals("i15-b@example.com", sub.get("email"));
		assertEquals(1L, ((Number) TestRows.value("select count(*) from domaincustomizationguidance where email like 'i15-%'")).longValue(), "the guidance row is updated, not added");

		project.updateSubDomainAdmin("85010", "85000", "", "i15-admin", "", "desc3", "", "", "", "", "0", "", "", "", "85000", "", "", "", "", "i15-c@example.com", "0", "", "", "0", "", "0", "1",
				"", "1", "0", "2048", "1", "3", "500", "1", "0", "0", "", "", "1", "cls", "site-i15", "note", "", "0", "0", "1", "30", "2", "1", "2", "5", "0.75", "nmt-i15", userId, "4");
		HashMap<String, Object> admin = project.getSubDomainShortInfo("85010").get(0);
		assertEquals("i15-admin", admin.get("domainname"));
		assertEquals(2048, admin.get("minmemory"));
		assertEquals("site-i15", admin.get("locationsite"));
		assertEquals("nmt-i15", admin.get("locationsitenmt"));
		assertEquals(30, admin.get("decodertimeout"));
		assertEquals("0.7500", str(admin.get("qualitythresholdnmt")));

		version(85010, 2, 4);
		project.updateSubDomainActive("85000", "85010", "2", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85010"));
		project.deductSubDomainEngineRetraining("85010", userId);
		assertEquals(2, TestRows.value("select trialretraining from domain where domaincode=85010"));
	}

	@Test
	void p8ActivatingMovesTheCapitalizeEngineToo() throws Exception {
		topLevelDomain(85000, 85000, 1, 1, 0);
		domain(85000, 85000, 1, 1);
		domain(85400, 85000, 1, 1);
		version(85400, 2, 4);
		TestRows.update("update domain set disabled=1 where domaincode in (85000,85400)");
		project.updateSubDomainActive("85000", "85000", "85400", "2", userId);
		assertEquals(7, TestRows.value("select subdomainversionstatuscode from subdomainversion where domaincode=85400 and versionno=2"));
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85400"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=85000"));
		project.updateSubDomainActive("85001", "85000", "3", userId);
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=85000"), "another top-level domain changes nothing");
	}
}
