package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs ACC1-ACC6 of Account4. Rows are marked by names starting with "acc4a" and ids 71000-71999. */
class Account4Test {
	private static final int TYPE = 71001;
	private static final int BY = 71500;

	private final Account4 account4;

	Account4Test() throws Exception {
		account4 = new Account4();
	}

	@BeforeEach
	void rows() throws Exception {
		TestRows.insert("insert into accounttype (id, accounttypename, adminusertypeid, adminuserroleid, defaultusertypeid, dashboardpath) values (?, 'acc4a-type', 71002, 71003, ?, 'acc4a/dash')", TYPE, TYPE);
		TestRows.insert("insert into usertypes (id, usertypename) values (?, 'acc4a-usertype')", TYPE);
	}

	@AfterEach
	void cleanup() throws Exception {
		String accounts = "(select accountno from account where shortname like 'acc4a%')";
		TestRows.update("delete from loginhistory where userid in (select id from accountuser where username like 'acc4a%')");
		TestRows.update("delete from accountuser where username like 'acc4a%'");
		TestRows.update("delete from accountrolemember where displayname like 'acc4a%'");
		TestRows.update("delete from accountrole where roletitle like 'acc4a%'");
		TestRows.update("delete from otheraddress where accountno in " + accounts);
		TestRows.update("delete from topleveldomain where accountno in " + accounts);
		TestRows.update("delete from domain where domaincode between 71000 and 71999");
		TestRows.update("delete from account where shortname like 'acc4a%'");
		TestRows.update("delete from usertypes where id=?", TYPE);
		TestRows.update("delete from accounttype where id=?", TYPE);
	}

	private String account(String shortname, String status) throws Exception {
		HashMap<String, String> a = new HashMap<String, String>();
		a.put("shortname", shortname);
		a.put("registeredname", shortname + " Ltd");
		a.put("accountstatuscode", status);
		a.put("city", "Lyon");
		a.put("accounttypeid", String.valueOf(TYPE));
		a.put("istrial", "");
		a.put("createdby", String.valueOf(BY));
		return account4.insertAccount(a);
	}

	private String user(String accountNo, String username, String liferayId, String roleId) throws Exception {
		HashMap<String, String> u = new HashMap<String, String>();
		u.put("userliferayid", liferayId);
		u.put("accountuserstatuscode", "1");
		u.put("accountno", accountNo);
		u.put("username", username);
		u.put("usertypeid", String.valueOf(TYPE));
		u.put("firstname", "Ann");
		u.put("familyname", "Lee");
		u.put("email", username + "@example.com");
		u.put("isaccountadmin", "true");
		u.put("cantranslate", "1");
		u.put("roleid", roleId);
		u.put("createdby", String.valueOf(BY));
		return account4.insertAccountUser(u);
	}

	private Object value(String column, String table, String where, Object... args) throws Exception {
		return TestRows.value("select " + column + " from " + table + " where " + where, args);
	}

	@Test // ACC1
	void findsAndReadsAccounts() throws Exception {
		String alpha = account("acc4a-alpha", "1");
		String beta = account("acc4a-beta", "2");

		assertEquals(2, account4.getAccount("", "acc4a-", "", "").size());
		ArrayList<HashMap<String, Object>> found = account4.getAccount(alpha, "acc4a-", "acc4a-alpha Ltd", "1");
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(alpha), found.get(0).get("accountno"));
		assertEquals(0L, ((Number) found.get(0).get("users")).longValue());

		ArrayList<HashMap<String, Object>> notIn = account4.getAccountNotInAccountStatus("", "acc4a-%", "2");
		assertEquals(1, notIn.size());
		assertEquals("acc4a-alpha", notIn.get(0).get("shortname"));
		notIn = account4.getAccountNotInAccountStatus(alpha, "acc4a-%", "");
		assertEquals(1, notIn.size());
		assertEquals("acc4a-beta", notIn.get(0).get("shortname"));

		HashMap<String, Object> row = account4.getAccountByAccountNo(beta);
		assertEquals("acc4a-beta", row.get("shortname"));
		assertEquals(71002, row.get("adminusertypeid"));
		assertEquals(TYPE, row.get("defaultusertypeid"));
		assertTrue(account4.getAccountByAccountNo("0").isEmpty());

		assertEquals("acc4a-alpha", account4.getAccountName(alpha));
		assertEquals("", account4.getAccountName("987654321"));
	}

	@Test // ACC2
	void createsUpdatesAndSoftDeletesAccount() throws Exception {
		String no = account("acc4a-new", "1");
		assertFalse(no.isEmpty());
		assertEquals(false, value("istrial", "account", "accountno=?", no));
		assertEquals(BY, value("updatedby", "account", "accountno=?", no));

		HashMap<String, String> a = new HashMap<String, String>();
		a.put("accountno", no);
		a.put("shortname", "acc4a-renamed");
		a.put("accountstatuscode", "2");
		a.put("city", "Nice");
		a.put("accounttypeid", String.valueOf(TYPE));
		a.put("updatedby", "71501");
		account4.updateAccount(a);
		HashMap<String, Object> row = account4.getAccountByAccountNo(no);
		assertEquals("acc4a-renamed", row.get("shortname"));
		assertEquals("Nice", row.get("city"));
		assertEquals(2, row.get("accountstatuscode"));
		assertNull(row.get("registeredname"));
		assertEquals(71501, row.get("updatedby"));

		account4.deleteAccount(no, "71502");
		row = account4.getAccountByAccountNo(no);
		assertEquals(3, row.get("accountstatuscode"));
		assertEquals(71502, row.get("updatedby"));
	}

	@Test // ACC3
	void updatesAdminSettingsAndDomainFlagsTogether() throws Exception {
		String no = account("acc4a-admin", "1");
		long tld = TestRows.insert("insert into topleveldomain (accountno) values (?)", no);
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (71001, 'acc4a-own', ?)", tld);
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (71002, 'acc4a-other', ?)", tld + 100000);

		account4.updateAccountAdminSetting(no, "2", "true", "1", "1", "4", "71501");
		HashMap<String, Object> row = account4.getAccountByAccountNo(no);
		assertEquals(2, row.get("alttrans"));
		assertEquals(true, row.get("isv3account"));
		assertEquals(true, row.get("billable"));
		assertEquals(true, row.get("excludefromstoragemeasurement"));
		assertEquals(4, row.get("billingchargestatus"));
		assertEquals(71501, row.get("updatedby"));
		assertEquals(true, value("istld", "domain", "domaincode=71001"));
		assertNull(value("istld", "domain", "domaincode=71002"));

		// the short form leaves billable, storage measurement and charge status as they are
		account4.updateAccountAdminSetting(no, "0", "false", "71502");
		row = account4.getAccountByAccountNo(no);
		assertEquals(0, row.get("alttrans"));
		assertEquals(false, row.get("isv3account"));
		assertEquals(true, row.get("billable"));
		assertEquals(4, row.get("billingchargestatus"));
		assertEquals(false, value("istld", "domain", "domaincode=71001"));
	}

	@Test // ACC4
	void maintainsOtherAddresses() throws Exception {
		String no = account("acc4a-addr", "1");
		String other = account("acc4a-addr2", "1");
		HashMap<String, String> a = new HashMap<String, String>();
		a.put("accountno", no);
		a.put("description", "Warehouse");
		a.put("city", "Lille");
		a.put("createdby", String.valueOf(BY));
		String id = account4.insertOtherAddress(a);

		ArrayList<HashMap<String, Object>> list = account4.getOtherAddressByAccountNo(no);
		assertEquals(1, list.size());
		assertEquals("Warehouse", list.get(0).get("description"));
		assertTrue(account4.getOtherAddressByAccountNo(other).isEmpty());

		a.put("id", id);
		a.put("description", "Office");
		a.put("street", "1 Rue Neuve");
		a.put("updatedby", "71501");
		account4.updateOtherAddress(a);
		HashMap<String, Object> row = account4.getOtherAddressById(id);
		assertEquals("Office", row.get("description"));
		assertEquals("1 Rue Neuve", row.get("street"));
		assertEquals(71501, row.get("updatedby"));
		assertEquals(Integer.valueOf(no), row.get("accountno"));

		// an address is deleted only under its own account
		account4.deleteOtherAddress(id, "71501", other);
		assertFalse(account4.getOtherAddressById(id).isEmpty());
		account4.deleteOtherAddress(id, "71501", no);
		assertTrue(account4.getOtherAddressById(id).isEmpty());
	}

	@Test // ACC5
	void looksUpAccountUsers() throws Exception {
		String no = account("acc4a-users", "1");
		String other = account("acc4a-users2", "1");
		String id = user(no, "acc4a-ann", "71001", null);
		String creator = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4a-creator')"));
		TestRows.update("update accountuser set createdby=? where id=?", creator, id);

		assertTrue(account4.getAccountUser().stream().anyMatch(r -> id.equals(String.valueOf(r.get("id"))) && "acc4a-users".equals(r.get("accountname"))));
		ArrayList<HashMap<String, Object>> list = account4.getAccountUser(no, "ann", String.valueOf(TYPE), "1");
		assertEquals(1, list.size());
		assertEquals("acc4a-ann", list.get(0).get("username"));
		assertTrue(account4.getAccountUser(other, "ann", "", "").isEmpty());
		assertEquals(1L, ((Number) account4.getAccount(no, "acc4a-users", "", "").get(0).get("users")).longValue());

		HashMap<String, Object> row = account4.getAccountUser(id, no);
		assertEquals("acc4a-users", row.get("accountname"));
		assertEquals("acc4a-creator", row.get("usercreate"));
		assertTrue(account4.getAccountUser(id, other).isEmpty());

		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("acc4a-ann@example.com", row.get("email"));
		assertEquals(TYPE, row.get("accounttypeid"));

		row = account4.getAccountUserByUserLiferayId("71001");
		assertEquals(Integer.valueOf(id), row.get("id"));
		assertEquals(1, row.get("accountstatuscode"));
		assertNull(row.get("dashboardpath"));
		assertEquals("acc4a/dash", account4.getAccountUserByUserLiferayId("71001", "4").get("dashboardpath"));
		assertTrue(account4.getAccountUserByUserLiferayId("71999").isEmpty());

		assertTrue(account4.checkUsernameExist("acc4a-ann"));
		assertFalse(account4.checkUsernameExist("acc4a-an"));
	}

	@Test // ACC6
	void maintainsAccountUsers() throws Exception {
		String no = account("acc4a-maint", "1");
		String other = account("acc4a-maint2", "1");
		HashMap<String, String> role = new HashMap<String, String>();
		role.put("accountno", no);
		role.put("roletitle", "acc4a-role");
		role.put("createdby", String.valueOf(BY));
		String roleId = account4.insertAccountRole(role);

		// the new user is given the role through the account service
		String id = user(no, "acc4a-bob", "71002", roleId);
		HashMap<String, Object> row = account4.getAccountUserByAccountUserId(id);
		assertEquals("acc4a-bob", row.get("username"));
		assertEquals(true, row.get("isaccountadmin"));
		assertNull(row.get("isprojectadmin"));
		assertEquals(true, row.get("cantranslate"));
		assertEquals(false, row.get("canviewqueue"));
		Object member = value("accountrolememberid", "accountrole", "id=?", roleId);
		assertNotNull(member);
		ArrayList<HashMap<String, Object>> members = account4.getAccountRoleMember(member.toString());
		assertEquals(1, members.size());
		assertEquals("acc4a-bob", members.get(0).get("displayname"));
		assertEquals("acc4a-bob@example.com", members.get(0).get("email"));
		ArrayList<HashMap<String, Object>> roles = account4.getAccountRole(no, roleId, null);
		assertEquals(1, roles.size());
		assertEquals(member, roles.get(0).get("accountrolememberid"));

		HashMap<String, String> u = new HashMap<String, String>();
		u.put("id", id);
		u.put("accountno", no);
		u.put("updatedby", "71501");
		u.put("familyname", "Brown");
		u.put("city", "Metz");
		u.put("alloweddomaincodes", "1,2");
		u.put("nonbillable", "true");
		account4.updateAccountUser(u);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("Ann", row.get("firstname"));
		assertEquals("Brown", row.get("familyname"));
		assertEquals("Metz", row.get("city"));
		assertEquals("acc4a-bob@example.com", row.get("email"));
		assertEquals("1,2", row.get("alloweddomaincodes"));
		assertEquals(true, row.get("nonbillable"));
		assertEquals(71501, row.get("updatedby"));

		account4.updateAccountUserPermissions(id, "false", "true", "", "", "1", "", "", "", "true", "", "", "null", "7", "", "71502", no);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals(false, row.get("isaccountadmin"));
		assertEquals(true, row.get("isprojectadmin"));
		assertEquals(true, row.get("apiaccesspermission"));
		assertEquals(true, row.get("canviewqueue"));
		assertEquals(true, row.get("cantranslate"));
		assertEquals("1,2", row.get("alloweddomaincodes"));
		assertEquals("7", row.get("allowedindustrydomaincodes"));

		account4.updateAccountUserDefaults(id, "71003", "71004", "true", "", "71503", no);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals(71003, row.get("defaultlanguagepaircode"));
		assertEquals(71004, row.get("defaultdomaincode"));
		assertEquals(true, row.get("defaultlogtranslationstep"));
		assertNull(row.get("defaultprojectno"));
		assertEquals(71503, row.get("updatedby"));

		HashMap<String, String> terms = new HashMap<String, String>();
		terms.put("id", id);
		terms.put("accountno", no);
		terms.put("updatedby", "71504");
		terms.put("agreedtotosversion", "tos-2");
		terms.put("agreedtotosip", "10.0.0.7");
		terms.put("agreedtotouversion", "tou-3");
		account4.updateAccountUserTermOfUse(terms);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("tos-2", row.get("agreedtotosversion"));
		assertEquals("tou-3", row.get("agreedtotouversion"));
		assertNotNull(row.get("agreedtotosdate"));

		account4.insertLoginHistory(id, "10.0.0.7", "2024-05-06 07:08:09");
		assertEquals("10.0.0.7", value("ipaddress", "loginhistory", "userid=?", id));
		assertEquals("2024-05-06 07:08:09", value("date_format(logindate, '%Y-%m-%d %H:%i:%s')", "loginhistory", "userid=?", id));

		// another account's id changes nothing; the own account marks the user deleted
		account4.deleteAccountUser(id, "71505", other);
		assertEquals(1, value("accountuserstatuscode", "accountuser", "id=?", id));
		account4.deleteAccountUser(id, "71505", no);
		ArrayList<HashMap<String, Object>> list = account4.getAccountUser(no, "acc4a-bob", "", "3");
		assertEquals(1, list.size());
		assertEquals("Deleted", list.get(0).get("accountuserstatusname"));
		assertEquals(71505, list.get(0).get("updatedby"));
	}

	@Test // ACC6: rules of the user edits
	void userEditsKeepTheirRules() throws Exception {
		String no = account("acc4a-rules", "1");
		String other = account("acc4a-rules2", "1");
		// without a role to give, the user is still made and no member is written
		String id = user(no, "acc4a-cy", "71003", "71999");
		assertFalse(id.isEmpty());
		assertNull(value("id", "accountrolemember", "displayname='acc4a-cy'"));

		// edits under another account's number leave the user as it was
		account4.updateAccountUserDefaults(id, "71003", "", "", "", "71501", other);
		account4.updateAccountUserPermissions(id, "false", "", "", "", "", "", "", "", "", "", "", "null", "null", "", "71501", other);
		HashMap<String, String> terms = new HashMap<String, String>();
		terms.put("id", id);
		terms.put("accountno", other);
		terms.put("agreedtotosversion", "tos-9");
		account4.updateAccountUserTermOfUse(terms);
		HashMap<String, Object> row = account4.getAccountUserByAccountUserId(id);
		assertNull(row.get("defaultlanguagepaircode"));
		assertEquals(true, row.get("isaccountadmin"));
		assertNull(row.get("agreedtotosversion"));
		assertEquals(BY, row.get("updatedby"));

		// "null" leaves the allowed domain codes out, an empty text clears them
		TestRows.update("update accountuser set alloweddomaincodes='5', allowedindustrydomaincodes='6' where id=?", id);
		account4.updateAccountUserPermissions(id, "", "", "", "", "", "", "", "", "", "", "", "null", "", "", "71501", no);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("5", row.get("alloweddomaincodes"));
		assertNull(row.get("allowedindustrydomaincodes"));
	}
}
