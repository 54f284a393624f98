package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Config2 jobs C2-5 … C2-9 on rows with codes and ids 76000-76999 and names starting "cfg2b". */
class Config2DomainsTest {
	private static final String ADMIN = "76001";
	private static final String USER = "76002";
	private final HashMap<String, Object> counters = new HashMap<>();

	@BeforeEach
	void rows() throws Exception {
		for (String key : new String[] {"domaincodetranslate", "domaincodecapitalize", "translateserverid"})
			counters.put(key, TestRows.value("select nextvalue from counterconfig where `key`=?", key));
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (76001,'Cfgish','C1',0),(76002,'Cfgese','C2',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (76001,76001,76002,0)");
		TestRows.insert("insert into account (accountno, shortname, accountstatuscode) values (76001,'cfg2b-active',1),(76002,'cfg2b-closed',2)");
		TestRows.insert("insert into accountuser (id, username, accountno, accounttypecode) values (76001,'cfg2b-admin',76001,1),(76002,'cfg2b-user',76001,2)");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from accountdomaindedicated where accountdomainid in (select id from accountdomain where accountno in (76001,76002)) or translateserverid in (select id from translateserver where serverip like 'cfg2b%')");
		TestRows.update("delete from accountdomain where accountno in (76001,76002)");
		TestRows.update("delete from translateserver where serverip like 'cfg2b%'");
		TestRows.update("delete from domain where domainname like 'cfg2b%'");
		TestRows.update("delete from topleveldomain where topleveldomainname like 'cfg2b%'");
		TestRows.update("delete from languagepair where languagepaircode=76001");
		TestRows.update("delete from language where languagecode in (76001,76002)");
		TestRows.update("delete from account where accountno in (76001,76002)");
		TestRows.update("delete from accountuser where id in (76001,76002)");
		TestRows.update("delete from generallookup where lookupvalue like 'cfg2b%'");
		TestRows.update("delete from generallookuptype where typeid=76001");
		for (String key : counters.keySet())
			TestRows.update("update counterconfig set nextvalue=? where `key`=?", counters.get(key), key);
	}

	private static void insertDomain(Config2 config, String code, String name, String enginetype, String disabled) throws Exception {
		config.insertDomain(code, "76001", name, "desc of " + name, "", "", enginetype, "", "512", "1", "2", "", "0", "0", "0", "",
				"", "", "", "site-a", "", disabled, "", "0", ADMIN, name + "-2", "", "");
	}

	private static void updateDomain(Config2 config, String name, String disabled, String sourceVariantNew) throws Exception {
		config.updateDomain("76001", "76001", name, "new desc", "", "", "0", "", "1024", "1", "3", "", "1", "0", "0", "",
				"", "", "", "site-b", "", disabled, "", "0", ADMIN, "76001", name + "-2", "", "", sourceVariantNew, "");
	}

	private static void insertServer(Config2 config, String ip, String servertype, String enginetype, String machine) throws Exception {
		config.insertTranslateServer("", ip, servertype, enginetype, "8", "4", "10", machine, "7000", "7001", "", "site-a", "", "cfg2b", "0", ADMIN);
	}

	private static ArrayList<HashMap<String, Object>> server(Config2 config, String ip) throws Exception {
		return config.getTranslateServer("", ip, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	private static ArrayList<HashMap<String, Object>> accountDomains(Config2 config, String id, String accountno) throws Exception {
		return config.getAccountDomains(id, accountno, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	}

	private static List<Object> column(List<HashMap<String, Object>> rows, String name) {
		return rows.stream().map(r -> r.get(name)).collect(Collectors.toList());
	}

	private static long count(String sql) throws Exception {
		return ((Number) TestRows.value(sql)).longValue();
	}

	@Test
	void c2_5_insertReadAndUpdateDomain() throws Exception {
		Config2 config = new Config2();
		insertDomain(config, "76001", "cfg2b-legal", "0", "0");

		HashMap<String, Object> row = config.getDomainByCode("76001", "76001", "", "").get(0);
		assertEquals("cfg2b-legal", row.get("domainname"));
		assertEquals("Cfgish", row.get("sourcelanguagename"));
		assertEquals("cfg2b-admin", row.get("createdbyname"));
		assertEquals(512, row.get("minmemory"));
		assertEquals(1, config.getDomain("", "", "cfg2b-leg", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "", "",
				"76001-Cfgish(C1)", null, null, "", "", "", "").size());
		assertEquals("cfg2b-legal-2", config.getDomainInfo("76001", "", "0").get(0).get("domainname2"));
		assertTrue(column(config.getDomain(), "domaincode").contains(76001));
		assertEquals(count("select count(*) from domain"), config.getDomainTotalRows());
		assertEquals("exist", config.checkDomainExist("76001", "76001", "", "", "", "", "", "add", "0"));

		updateDomain(config, "cfg2b-legal-new", "1", "");
		row = config.getDomainByCode("76001", "76001", "", "").get(0);
		assertEquals("cfg2b-legal-new", row.get("domainname"));
		assertEquals(1024, row.get("minmemory"));
		assertEquals(true, row.get("truecase"));
		assertEquals("cfg2b-admin", row.get("updatedbyname"));
		assertTrue(config.getDomainInfo("76001", "", "0").isEmpty(), "disabled domains are left out");
		assertTrue(config.needDENormalize("76001"), "an unset flag counts as true");

		insertDomain(config, "76002", "cfg2b-caps", "1", "0");
		assertEquals(List.of(76002), column(config.getCapitalizeDomain("76001"), "domaincode"));
	}

	@Test
	void c2_5_domainRules() throws Exception {
		Config2 config = new Config2();
		insertDomain(config, "76001", "cfg2b-legal", "0", "0");
		Exception dup = assertThrows(Exception.class, () -> insertDomain(config, "76001", "cfg2b-again", "0", "0"));
		assertEquals("Domanin already exists.", dup.getMessage());
		assertEquals("false", config.checkDomainExist("76003", "76001", "", "", "", "", "", "add", "0"));
		assertEquals("true", config.checkDomainExist("76001", "76001", "76001", "", "", "", "", "edit", "0"));
		assertEquals("false", config.checkDomainExist("76001", "76001", "76001", "", "", "a", "", "edit", "0"));

		// a domain given without a code takes the next code of its engine type, and the counter moves past it
		insertDomain(config, "", "cfg2b-auto", "1", "0");
		int code = (Integer) TestRows.value("select domaincode from domain where domainname='cfg2b-auto'");
		assertTrue(code >= (Integer) counters.get("domaincodecapitalize"));
		assertEquals(code + 1, config.getCountersConfig("domaincodecapitalize"));
		assertTrue(config.getCapitalizeDomain("76001").stream().anyMatch(r -> r.get("domaincode").equals(code)));
		assertTrue(config.getDomainByCode("76099", "", null, null).isEmpty());

		TestRows.update("update domain set denormalize=0 where domaincode=76001");
		assertFalse(config.needDENormalize("76001"));
		TestRows.update("update domain set denormalize=1 where domaincode=76001");
		assertTrue(config.needDENormalize("76001"));
		assertFalse(config.needDENormalize("76099"), "an unknown domain gives false");
	}

	@Test
	void c2_6_translateServers() throws Exception {
		Config2 config = new Config2();
		TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
		insertServer(config, "cfg2b-server-1", "2", "0", "cfg2b-m1");
		HashMap<String, Object> row = config.getTranslateServerById("76001").get(0);
		assertEquals("cfg2b-server-1", row.get("serverip"));
		assertEquals("cfg2b-admin", row.get("createdbyname"));
		assertEquals("cfg2b-server-1", TestRows.value("select virtualname from translateserver where id=76001"));
		assertEquals(true, TestRows.value("select isaws from translateserver where id=76001"));
		assertEquals(76002, config.getCountersConfig("translateserverid"));
		insertServer(config, "cfg2b-10.0.0.2", "1", "1", "cfg2b-m2");
		assertEquals(1, server(config, "cfg2b-10.0.0.2").size());
		assertEquals(76003, config.getCountersConfig("translateserverid"));
		assertNull(TestRows.value("select virtualname from translateserver where id=76002"));
		assertEquals(count("select count(*) from translateserver"), config.getTranslateServerTotalRows());

		config.updateTranslateServer("76001", "cfg2b-server-1", "2", "0", "16", "8", "20", "cfg2b-m1", "7000", "7001", "", "site-b", "", "changed", "1", USER);
		row = server(config, "cfg2b-server-1").get(0);
		assertEquals(16, row.get("servermemory"));
		assertEquals("changed", row.get("comment"));
		assertEquals(true, row.get("disabled"));
		assertEquals("cfg2b-user", row.get("updatedbyname"));
		assertEquals(List.of("cfg2b-server-1"), column(config.getTranslateServer("", "cfg2b", "", "", "", "", "", "", "", "", "", "", "", "", "", "1", "", "", "", ""), "serverip"));
	}

	@Test
	void c2_6_serversByEngineTypeFollowTheLookupList() throws Exception {
		Config2 config = new Config2();
		TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
		insertServer(config, "cfg2b-b", "1", "1", "cfg2b-m1");
		insertServer(config, "cfg2b-a", "1", "1", "cfg2b-m3");
		insertServer(config, "cfg2b-c", "1", "0", "cfg2b-m1");
		List<Object> all = column(config.getTranslateServerByEngineType("1"), "serverip");
		assertTrue(all.containsAll(List.of("cfg2b-a", "cfg2b-b")) && !all.contains("cfg2b-c"), "no lookup value: every server of the type");

		TestRows.insert("insert into generallookuptype (typeid, typename) values (76001, 'ResourceManagerCapitalize')");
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
		config.insertAccountDomains("76001", "76001,76001|76002,76001", "1", "2", "3", "1", "0", "4", "1", "0", "", "", "0", ADMIN);

		ArrayList<HashMap<String, Object>> rows = config.getAcountDomain("76001", "", "");
		assertEquals(2, rows.size());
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
		assertEquals(List.of(76003), column(config.getDomainsByAccountNo("76001", "", "0").stream()
				.filter(r -> r.get("domaincode").toString().startsWith("7600")).collect(Collectors.toList()), "domaincode"));
		assertTrue(config.checkAccountDomainExist(id, "76001", "76001", row.get("domaincode").toString(), "add"));

		config.updateAccountDomains(id, "76001", "76001", row.get("domaincode").toString(), "1", "2", "5", "0", "1", "9", "0", "1", "2020-01-01", "2020-12-31", "1", ADMIN);
		row = config.getAccountDomainsById(id).get(0);
		assertEquals(9, row.get("maxjobrunning"));
		assertEquals(true, row.get("disabled"));
		assertTrue(row.get("startdate").toString().startsWith("2020-01-01"));
		assertEquals(1, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count(), "disabled rows are left out");

		config.updateAccountAllDomains("76001", "1", "2", "7", "0", "0", "3", "0", "0", "", "", "0", ADMIN);
		assertEquals(List.of(7, 7), column(config.getAcountDomain("76001", "", ""), "defaultpriority"));
		assertNull(config.getAccountDomainsById(id).get(0).get("startdate"));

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

		Exception dup = assertThrows(Exception.class, () -> config.updateAccountDomains(first, "76001", "76001", "76002", "1", "2", "3", "0", "0", "4", "0", "0", "", "", "0", ADMIN));
		assertEquals("Account domain already exists.", dup.getMessage());
		assertTrue(config.checkAccountDomainExist(first, "76001", "76001", "76002", "edit"));
		assertFalse(config.checkAccountDomainExist(first, "76001", "76001", "76001", "edit"));

		assertThrows(Exception.class, () -> config.updateAccountDomains(first, "76001", "76001", "76001", "1", "2", "3", "0", "0", "9", "0", "0", "", "", "0", USER));
		assertThrows(Exception.class, () -> config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "9", "0", "0", "", "", "0", USER));
		assertThrows(Exception.class, () -> config.deleteAccountDomains(first, "76001", USER));
		config.deleteAccountDomains(first, "76002", ADMIN);
		assertEquals(List.of(4, 4), column(config.getAcountDomain("76001", "", ""), "maxjobrunning"), "refused or foreign-account calls change nothing");

		// only rows running now count as active: both dates unset, or now between them
		config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "4", "0", "0", "2000-01-01", "2999-01-01", "0", ADMIN);
		assertEquals(2, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count());
		config.updateAccountAllDomains("76001", "1", "2", "3", "0", "0", "4", "0", "0", "2000-01-01", "", "0", ADMIN);
		assertEquals(0, config.getAllAccountDomains().stream().filter(r -> Integer.valueOf(76001).equals(r.get("accountno"))).count());
		assertTrue(accountDomains(config, "", "76002").isEmpty());
	}

	@Test
	void c2_8_dedicatedServers() throws Exception {
		Config2 config = new Config2();
		insertDomain(config, "76001", "cfg2b-legal", "0", "0");
		config.insertAccountDomains("76001", "76001,76001", "1", "2", "3", "0", "0", "4", "0", "0", "", "", "0", ADMIN);
		String ad = TestRows.value("select id from accountdomain where accountno=76001").toString();
		TestRows.update("update counterconfig set nextvalue=76001 where `key`='translateserverid'");
		insertServer(config, "cfg2b-dedicated", "1", "0", "cfg2b-m1");
		insertServer(config, "cfg2b-aws", "2", "0", "cfg2b-m1");
		insertServer(config, "cfg2b-shared", "0", "0", "cfg2b-m1");

		List<Object> available = column(config.getDedicatedTranslateServerAvaliableByAccountDomainsId(ad), "serverip");
		assertTrue(available.containsAll(List.of("cfg2b-dedicated", "cfg2b-aws")) && !available.contains("cfg2b-shared"));
		config.insertAccountDomainsDedicated(ad, "76001|76002", ADMIN);
		ArrayList<HashMap<String, Object>> dedicated = config.getAccountDomainsDedicatedByAccountDomainsId(ad);
		assertEquals(2, dedicated.size());
		available = column(config.getDedicatedTranslateServerAvaliableByAccountDomainsId(ad), "serverip");
		assertFalse(available.contains("cfg2b-dedicated") || available.contains("cfg2b-aws"));
		HashMap<String, Object> row = accountDomains(config, ad, "").get(0);
		assertEquals("1", row.get("dedicated").toString());
		assertEquals(2, row.get("serverip").toString().split(",").length);

		String dedicatedId = dedicated.get(0).get("accountdomaindedicatedid").toString();
		assertThrows(Exception.class, () -> config.insertAccountDomainsDedicated(ad, "76003", USER));
		assertThrows(Exception.class, () -> config.deleteAccountDomainsDedicated(dedicatedId, ad, USER));
		config.deleteAccountDomainsDedicated(dedicatedId, "76999", ADMIN);
		assertEquals(2, config.getAccountDomainsDedicatedByAccountDomainsId(ad).size(), "another account domain's row is not removed");
		config.deleteAccountDomainsDedicated(dedicatedId, ad, ADMIN);
		assertEquals(1, config.getAccountDomainsDedicatedByAccountDomainsId(ad).size());

		config.deleteAccountDomains(ad, "76001", ADMIN);
		assertEquals(0, count("select count(*) from accountdomaindedicated where accountdomainid=" + Integer.parseInt(ad)));
	}

	@Test
	void c2_9_listAccounts() throws Exception {
		Config2 config = new Config2();
		List<Object> active = column(config.getAllAccounts(), "shortname");
		assertTrue(active.contains("cfg2b-active") && !active.contains("cfg2b-closed"), "only status 1");
		List<Object> all = column(config.getAccount(), "accountname");
		assertTrue(all.containsAll(List.of("cfg2b-active", "cfg2b-closed")));
	}
}
