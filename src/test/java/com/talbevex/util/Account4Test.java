/*
 * Runs Account4 against a live database through TestRows and checks what each of its calls reads
 * or writes. The outer tests cover accounts, admin settings, other addresses and account users;
 * the nested class covers contacts, roles and members, requests, job summaries, lookup lists and
 * keys. Every test makes its own rows, marked by a name prefix or a reserved id range, and the
 * AfterEach methods delete rows by those same marks. Rows go through Account4 inserts where one
 * exists and through raw TestRows inserts otherwise, and are checked through Account4 getters or
 * single-value queries. Many tests also give another account's number to an edit or delete and
 * expect the row to be left as it was.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.Nested;

/** Jobs ACC1-ACC6 of Account4. Rows are marked by names starting with "acc4a" and ids 71000-71999. */
class Account4Test {
	/**
	 * Serves as both the account type id and the user type id. The account type inserted before
	 * each test names this same id as its default user type, which ACC1 reads back.
	 */
	private static final int TYPE = 71001;
	/**
	 * Written as createdby on every account and user the helpers insert. ACC2 and the rules test
	 * show that the insert also copies it into updatedby.
	 */
	private static final int BY = 71500;

	/**
	 * JUnit 5 makes a new test instance for each test method by default, so each test gets its own
	 * Account4 from the constructor below.
	 */
	private final Account4 account4;

	Account4Test() throws Exception {
		account4 = new Account4();
	}

	@BeforeEach
	void rows() throws Exception {
		// The admin user type 71002 and admin role 71003 are plain numbers with no rows behind
		// them here; ACC1 only checks that they come back through getAccountByAccountNo.
		TestRows.insert("insert into accounttype (id, accounttypename, adminusertypeid, adminuserroleid, defaultusertypeid, dashboardpath) values (?, 'acc4a-type', 71002, 71003, ?, 'acc4a/dash')", TYPE, TYPE);
		// ACC5 filters account users by this type id.
		TestRows.insert("insert into usertypes (id, usertypename) values (?, 'acc4a-usertype')", TYPE);
	}

	@AfterEach
	void cleanup() throws Exception {
		// A subquery text spliced into the deletes below to reach rows that hold an account number
		// rather than a name. It finds nothing once the accounts are gone, so those deletes must
		// run before the account delete.
		String accounts = "(select accountno from account where shortname like 'acc4a%')";
		// Login history points at users by id, so it is removed while the users it names can still
		// be found by their prefix.
		TestRows.update("delete from loginhistory where userid in (select id from accountuser where username like 'acc4a%')");
		TestRows.update("delete from accountuser where username like 'acc4a%'");
		// Members are matched by display name. Account4 copies the username into the display name
		// when a user is given a role, as ACC6 shows, so the acc4a prefix reaches them.
		TestRows.update("delete from accountrolemember where displayname like 'acc4a%'");
		TestRows.update("delete from accountrole where roletitle like 'acc4a%'");
		TestRows.update("delete from otheraddress where accountno in " + accounts);
		TestRows.update("delete from topleveldomain where accountno in " + accounts);
		// Domains are matched by code rather than by account, because ACC3 hangs one domain under
		// a top-level domain id that the account subquery would not reach.
		TestRows.update("delete from domain where domaincode between 71000 and 71999");
		// Accounts go after every row that was found through the subquery above.
		TestRows.update("delete from account where shortname like 'acc4a%'");
		// The user type and account type from the BeforeEach method go last.
		TestRows.update("delete from usertypes where id=?", TYPE);
		TestRows.update("delete from accounttype where id=?", TYPE);
	}

	/**
	 * Inserts a minimal account of the shared type with the given short name and status, and
	 * returns the account number text from insertAccount, which ACC2 checks is not empty. The
	 * registered name is the short name plus a suffix, which ACC1 uses as a filter.
	 */
	private String account(String shortname, String status) throws Exception {
		HashMap<String, String> a = new HashMap<String, String>();
		a.put("shortname", shortname);
		a.put("registeredname", shortname + " Ltd");
		a.put("accountstatuscode", status);
		a.put("city", "Lyon");
		a.put("accounttypeid", String.valueOf(TYPE));
		// ACC2 shows that an empty istrial text is stored as false.
		a.put("istrial", "");
		a.put("createdby", String.valueOf(BY));
		return account4.insertAccount(a);
	}

	/**
	 * Inserts an active, account-admin user of the shared type and returns its id text. roleId may
	 * be null (ACC5), a real role id (ACC6) or an id that no role has (the rules test), and the
	 * user is made in each case. The email is built from the username, which ACC5 and ACC6 read
	 * back.
	 */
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
		// The text "true" here and "1" for cantranslate both read back as true in ACC6.
		u.put("isaccountadmin", "true");
		u.put("cantranslate", "1");
		u.put("roleid", roleId);
		u.put("createdby", String.valueOf(BY));
		return account4.insertAccountUser(u);
	}

	/**
	 * Builds a one-value select from the three texts and binds args to its placeholders. The rules
	 * test relies on it returning null when no row matches.
	 */
	private Object value(String column, String table, String where, Object... args) throws Exception {
		return TestRows.value("select " + column + " from " + table + " where " + where, args);
	}

	@Test // ACC1
	void findsAndReadsAccounts() throws Exception {
		String alpha = account("acc4a-alpha", "1");
		String beta = account("acc4a-beta", "2");

		// Empty texts apply no filter, and the short name "acc4a-" matches both accounts, so the
		// short name is matched as a part rather than exactly. Both statuses are listed.
		assertEquals(2, account4.getAccount("", "acc4a-", "", "").size());
		// Account number, short name, registered name and status "1" together narrow the result to
		// alpha alone.
		ArrayList<HashMap<String, Object>> found = account4.getAccount(alpha, "acc4a-", "acc4a-alpha Ltd", "1");
		assertEquals(1, found.size());
		// The account number comes back as an Integer while the helper returns text, so the text
		// is converted before comparing.
		assertEquals(Integer.valueOf(alpha), found.get(0).get("accountno"));
		// No users exist yet. The count is read through Number so the check holds whatever integer
		// type it comes back as.
		assertEquals(0L, ((Number) found.get(0).get("users")).longValue());

		// Unlike getAccount, the name pattern here is passed with its own wildcard. Status "2"
		// leaves beta out, so only alpha remains.
		ArrayList<HashMap<String, Object>> notIn = account4.getAccountNotInAccountStatus("", "acc4a-%", "2");
		assertEquals(1, notIn.size());
		assertEquals("acc4a-alpha", notIn.get(0).get("shortname"));
		// With no status given and alpha's number as the first argument, only beta is returned, so
		// the given account number is left out rather than matched.
		notIn = account4.getAccountNotInAccountStatus(alpha, "acc4a-%", "");
		assertEquals(1, notIn.size());
		assertEquals("acc4a-beta", notIn.get(0).get("shortname"));

		// This lookup also joins the account type, which is where adminusertypeid and
		// defaultusertypeid come from.
		HashMap<String, Object> row = account4.getAccountByAccountNo(beta);
		assertEquals("acc4a-beta", row.get("shortname"));
		assertEquals(71002, row.get("adminusertypeid"));
		assertEquals(TYPE, row.get("defaultusertypeid"));
		// An unknown number gives an empty map, not null.
		assertTrue(account4.getAccountByAccountNo("0").isEmpty());

		assertEquals("acc4a-alpha", account4.getAccountName(alpha));
		// An unknown number gives an empty text.
		assertEquals("", account4.getAccountName("987654321"));
		// A raw account whose number starts with the digits asked for next; its acc4a name lets
		// the cleanup remove it.
		TestRows.insert("insert into account (accountno, shortname) values (71999170, 'acc4a-longer')");
		assertEquals("", account4.getAccountName("7199917"), "only the exact number counts");
	}

	@Test // ACC2
	void createsUpdatesAndSoftDeletesAccount() throws Exception {
		String no = account("acc4a-new", "1");
		assertFalse(no.isEmpty());
		// The empty istrial text from the helper is stored as false.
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
		// Status codes come back as Integer values.
		assertEquals(2, row.get("accountstatuscode"));
		assertNull(row.get("registeredname"));
		assertEquals(71501, row.get("updatedby"));

		// Deletion keeps the row and sets status 3 with the given updater, so
		// getAccountByAccountNo still finds it.
		account4.deleteAccount(no, "71502");
		row = account4.getAccountByAccountNo(no);
		assertEquals(3, row.get("accountstatuscode"));
		assertEquals(71502, row.get("updatedby"));
	}

	@Test // ACC3
	void updatesAdminSettingsAndDomainFlagsTogether() throws Exception {
		String no = account("acc4a-admin", "1");
		// TestRows.insert returns the generated key, used here as the top-level domain id owned by
		// the account.
		long tld = TestRows.insert("insert into topleveldomain (accountno) values (?)", no);
		// This domain sits under the account's top-level domain, so the domain flag update below
		// should reach it.
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (71001, 'acc4a-own', ?)", tld);
		// This domain sits under a different top-level domain id, not linked to the account, so
		// its istld flag must stay untouched.
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (71002, 'acc4a-other', ?)", tld + 100000);

		// The long form takes the account number, alternate translation value, v3 flag, billable
		// flag, storage measurement exclusion, billing charge status and updater, in the order the
		// assertions below read them back.
		account4.updateAccountAdminSetting(no, "2", "true", "1", "1", "4", "71501");
		HashMap<String, Object> row = account4.getAccountByAccountNo(no);
		assertEquals(2, row.get("alttrans"));
		assertEquals(true, row.get("isv3account"));
		assertEquals(true, row.get("billable"));
		assertEquals(true, row.get("excludefromstoragemeasurement"));
		assertEquals(4, row.get("billingchargestatus"));
		assertEquals(71501, row.get("updatedby"));
		// The v3 flag "true" is copied to istld on the account's own domain and nowhere else.
		assertEquals(true, value("istld", "domain", "domaincode=71001"));
		assertNull(value("istld", "domain", "domaincode=71002"));

		// the short form leaves billable, storage measurement and charge status as they are
		account4.updateAccountAdminSetting(no, "0", "false", "71502");
		// Here "false" for the v3 flag turns istld on the account's own domain back to false,
		// while the billable flag and charge status keep the values set above.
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
		// A second account, used only to show that addresses stay scoped to their owner.
		String other = account("acc4a-addr2", "1");
		HashMap<String, String> a = new HashMap<String, String>();
		a.put("accountno", no);
		a.put("description", "Warehouse");
		a.put("city", "Lille");
		a.put("createdby", String.valueOf(BY));
		// The returned id is the key used by the update, read and delete calls below.
		String id = account4.insertOtherAddress(a);

		ArrayList<HashMap<String, Object>> list = account4.getOtherAddressByAccountNo(no);
		assertEquals(1, list.size());
		assertEquals("Warehouse", list.get(0).get("description"));
		// The address is listed under its own account only.
		assertTrue(account4.getOtherAddressByAccountNo(other).isEmpty());

		// The same map is reused, so accountno and createdby still go into the update along with
		// the new id and fields.
		a.put("id", id);
		a.put("description", "Office");
		a.put("street", "1 Rue Neuve");
		a.put("updatedby", "71501");
		account4.updateOtherAddress(a);
		HashMap<String, Object> row = account4.getOtherAddressById(id);
		assertEquals("Office", row.get("description"));
		assertEquals("1 Rue Neuve", row.get("street"));
		assertEquals(71501, row.get("updatedby"));
		// The owner account comes back as an Integer, so the text number is converted before
		// comparing.
		assertEquals(Integer.valueOf(no), row.get("accountno"));

		// an address is deleted only under its own account
		account4.deleteOtherAddress(id, "71501", other);
		// Deleting under the wrong account left the address in place.
		assertFalse(account4.getOtherAddressById(id).isEmpty());
		account4.deleteOtherAddress(id, "71501", no);
		assertTrue(account4.getOtherAddressById(id).isEmpty());
	}

	@Test // ACC5
	void looksUpAccountUsers() throws Exception {
		String no = account("acc4a-users", "1");
		String other = account("acc4a-users2", "1");
		// No role is given, so no role member is written for this user.
		String id = user(no, "acc4a-ann", "71001", null);
		String creator = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4a-creator')"));
		TestRows.update("update accountuser set createdby=? where id=?", creator, id);

		// The no-argument form lists users of every account, so the test searches for its own row
		// instead of checking the size. The id is compared as text because its boxed type is not
		// pinned here, and accountname comes from the owning account's short name.
		assertTrue(account4.getAccountUser().stream().anyMatch(r -> id.equals(String.valueOf(r.get("id"))) && "acc4a-users".equals(r.get("accountname"))));
		// Filters are account number, part of the username ("ann" matches "acc4a-ann"), user type
		// and status "1".
		ArrayList<HashMap<String, Object>> list = account4.getAccountUser(no, "ann", String.valueOf(TYPE), "1");
		assertEquals(1, list.size());
		assertEquals("acc4a-ann", list.get(0).get("username"));
		// The same username part under the other account finds nothing.
		assertTrue(account4.getAccountUser(other, "ann", "", "").isEmpty());
		// The account listing's user count now sees this one user.
		assertEquals(1L, ((Number) account4.getAccount(no, "acc4a-users", "", "").get(0).get("users")).longValue());

		// This two-argument form returns a single map and only when the user belongs to the given
		// account; otherwise it is empty, as the next check shows.
		HashMap<String, Object> row = account4.getAccountUser(id, no);
		assertEquals("acc4a-users", row.get("accountname"));
		assertEquals("acc4a-creator", row.get("usercreate"));
		assertTrue(account4.getAccountUser(id, other).isEmpty());

		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("acc4a-ann@example.com", row.get("email"));
		// The account type id comes from the user's account, not from the user row.
		assertEquals(TYPE, row.get("accounttypeid"));

		// Found by the userliferayid given at insert. The account's status comes along, but the
		// one-argument form leaves dashboardpath null.
		row = account4.getAccountUserByUserLiferayId("71001");
		assertEquals(Integer.valueOf(id), row.get("id"));
		assertEquals(1, row.get("accountstatuscode"));
		assertNull(row.get("dashboardpath"));
		// With "4" as the second argument, the same lookup also returns the account type's
		// dashboard path set before each test.
		assertEquals("acc4a/dash", account4.getAccountUserByUserLiferayId("71001", "4").get("dashboardpath"));
		// An unknown id gives an empty map.
		assertTrue(account4.getAccountUserByUserLiferayId("71999").isEmpty());

		assertTrue(account4.checkUsernameExist("acc4a-ann"));
		// A username that is only a prefix of an existing one does not count.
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
		// A role of this account with no member yet; the user insert below fills in its member.
		String roleId = account4.insertAccountRole(role);

		// the new user is given the role through the account service
		String id = user(no, "acc4a-bob", "71002", roleId);
		// Keys not in the helper map differ in what they store: isprojectadmin stays null, while
		// canviewqueue is written as false.
		HashMap<String, Object> row = account4.getAccountUserByAccountUserId(id);
		assertEquals("acc4a-bob", row.get("username"));
		assertEquals(true, row.get("isaccountadmin"));
		assertNull(row.get("isprojectadmin"));
		assertEquals(true, row.get("cantranslate"));
		assertEquals(false, row.get("canviewqueue"));
		// After the insert the role holds the id of a new member row, which is the link checked
		// below.
		Object member = value("accountrolememberid", "accountrole", "id=?", roleId);
		assertNotNull(member);
		ArrayList<HashMap<String, Object>> members = account4.getAccountRoleMember(member.toString());
		assertEquals(1, members.size());
		// The member takes the username as its display name and the user's email.
		assertEquals("acc4a-bob", members.get(0).get("displayname"));
		assertEquals("acc4a-bob@example.com", members.get(0).get("email"));
		// A null date means the role is listed with no start or end date check.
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

		// Seventeen texts, starting with the user id and ending with the updater and account
		// number. The text "null" for allowed domain codes keeps the value set above, "7" sets the
		// industry domain codes, and cantranslate, given as an empty text, stays true.
		account4.updateAccountUserPermissions(id, "false", "true", "", "", "1", "", "", "", "true", "", "", "null", "7", "", "71502", no);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals(false, row.get("isaccountadmin"));
		assertEquals(true, row.get("isprojectadmin"));
		assertEquals(true, row.get("apiaccesspermission"));
		assertEquals(true, row.get("canviewqueue"));
		assertEquals(true, row.get("cantranslate"));
		assertEquals("1,2", row.get("alloweddomaincodes"));
		assertEquals("7", row.get("allowedindustrydomaincodes"));

		// Arguments are user id, default language pair, default domain, log translation step flag,
		// default project, updater and account number; the empty project text is stored as null.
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
		// Deleting under the other account leaves the user's status at 1.
		assertEquals(1, value("accountuserstatuscode", "accountuser", "id=?", id));
		account4.deleteAccountUser(id, "71505", no);
		// Status filter "3" finds the deleted user, and the status name comes from the user status
		// table.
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
		// The insert still returns an id when the role id names no role.
		assertFalse(id.isEmpty());
		assertNull(value("id", "accountrolemember", "displayname='acc4a-cy'"));

		// edits under another account's number leave the user as it was
		account4.updateAccountUserDefaults(id, "71003", "", "", "", "71501", other);
		// Each of these three edits names the other account and is expected to change nothing.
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
		// Even updatedby still holds the creator value written at insert, so none of the three
		// edits reached the row.
		assertEquals(BY, row.get("updatedby"));

		// "null" leaves the allowed domain codes out, an empty text clears them
		TestRows.update("update accountuser set alloweddomaincodes='5', allowedindustrydomaincodes='6' where id=?", id);
		account4.updateAccountUserPermissions(id, "", "", "", "", "", "", "", "", "", "", "", "null", "", "", "71501", no);
		row = account4.getAccountUserByAccountUserId(id);
		assertEquals("5", row.get("alloweddomaincodes"));
		assertNull(row.get("allowedindustrydomaincodes"));
	}

	/** Account4: contacts, roles, requests, dashboards, lookups and keys (ACC7 - ACC12). Ids 72000-72999, names "acc4b". */
	@Nested
	class RolesRequestsKeys {
		/**
		 * Account numbers inside the cleanup range. No account rows are made for them; the tests
		 * write them straight into the tables under test.
		 */
		static final String ACC = "72001";
		static final String OTHER = "72002";

		/**
		 * Set again in BeforeEach, so each test gets a fresh Account4 and fresh creator and
		 * updater users.
		 */
		Account4 account4;
		String creator;
		String updater;

		@BeforeEach
		void rows() throws Exception {
			account4 = new Account4();
			// Raw users whose ids go into createdby and updatedby, so the usercreate and
			// userupdate lookups return their usernames.
			creator = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4b-creator')"));
			updater = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4b-updater')"));
		}

		@AfterEach
		void cleanup() throws Exception {
			// Tables keyed by account number are cleared by the reserved range.
			for (String table : new String[] { "contact", "accountrole", "accountenginesummary", "accountdomain", "job", "jobarchive", "accountkeyring", "googleapikeys" })
				TestRows.update("delete from " + table + " where accountno between 72000 and 72999");
			// Job summaries carry no account number, so they are matched by job id instead.
			TestRows.update("delete from jobsummary where id between 72000 and 72999");
			TestRows.update("delete from domain where domaincode between 72000 and 72999");
			TestRows.update("delete from languagepair where languagepaircode between 72000 and 72999");
			TestRows.update("delete from language where languagecode between 72000 and 72999");
			TestRows.update("delete from accountrolemember where displayname like 'acc4b%'");
			TestRows.update("delete from accountrequest where registeredname like 'acc4b%'");
			TestRows.update("delete from trialaccountrequest where companyname like 'acc4b%'");
			TestRows.update("delete from accountstatus where accountstatuscode between 72000 and 72999");
			TestRows.update("delete from accountuserstatus where accountuserstatuscode between 72000 and 72999");
			TestRows.update("delete from contactstatus where contactstatuscode between 72000 and 72999");
			TestRows.update("delete from contactrole where contactrolecode between 72000 and 72999");
			TestRows.update("delete from accounttypeusertypejoin where accounttypeid between 72000 and 72999");
			TestRows.update("delete from accounttype where id between 72000 and 72999");
			TestRows.update("delete from usertypes where id between 72000 and 72999");
			TestRows.update("delete from report where name like 'acc4b%'");
			TestRows.update("delete from reportcategory where name like 'acc4b%'");
			TestRows.update("delete from tool where name like 'acc4b%'");
			TestRows.update("delete from toolcategory where name like 'acc4b%'");
			TestRows.update("delete from legaldocument where id between 72000 and 72999");
			// Users go last; their acc4b prefix covers the creator and updater.
			TestRows.update("delete from accountuser where username like 'acc4b%'");
		}

		/**
		 * Pairs each key with the value after it. It needs an even number of texts, since an odd
		 * count reads past the end of the array.
		 */
		private static HashMap<String, String> map(String... keysAndValues) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
			return map;
		}

		private static List<Object> column(ArrayList<HashMap<String, Object>> rows, String name) {
			return rows.stream().map(r -> r.get(name)).collect(Collectors.toList());
		}

		// ACC7
		@Test
		void acc7ContactsInsertReadUpdateDelete() throws Exception {
			// The contact number is returned as text and used as the key for the reads and the
			// delete below.
			String contactNo = account4.insertContact(map("accountno", ACC, "firstname", "acc4b Ann", "familyname", "Lee", "contactstatuscode", "1",
					"contactrolecode", "2", "email", "ann@acc4b.test", "createdby", creator));
			assertFalse(contactNo.isEmpty());
			ArrayList<HashMap<String, Object>> contacts = account4.getContactInformationByAccountNo(ACC);
			assertEquals(List.of("acc4b Ann"), column(contacts, "firstname"));

			account4.updateContact(map("contactno", contactNo, "firstname", "acc4b Anna", "familyname", "Lee", "contactstatuscode", "1",
					"city", "Bangkok", "updatedby", updater));
			HashMap<String, Object> contact = account4.getContactInformationByContactNo(contactNo);
			assertEquals("acc4b Anna", contact.get("firstname"));
			assertEquals("Bangkok", contact.get("city"));
			assertNull(contact.get("email"), "the update writes every column");
			assertEquals("acc4b-creator", contact.get("usercreate"));
			assertEquals("acc4b-updater", contact.get("userupdate"));

			// The delete takes the owning account's number as well as the contact number.
			account4.deleteContact(contactNo, ACC);
			assertTrue(account4.getContactInformationByContactNo(contactNo).isEmpty());
		}

		@Test
		void acc7OnlyActiveContactsOfTheAccountAndDeleteNeedsTheAccount() throws Exception {
			// Of these three contacts, only the one with status 1 under ACC should be listed for
			// ACC.
			String active = account4.insertContact(map("accountno", ACC, "firstname", "acc4b active", "contactstatuscode", "1", "createdby", creator));
			account4.insertContact(map("accountno", ACC, "firstname", "acc4b inactive", "contactstatuscode", "2", "createdby", creator));
			account4.insertContact(map("accountno", OTHER, "firstname", "acc4b other", "contactstatuscode", "1", "createdby", creator));
			assertEquals(List.of("acc4b active"), column(account4.getContactInformationByAccountNo(ACC), "firstname"));

			account4.deleteContact(active, OTHER);
			assertFalse(account4.getContactInformationByContactNo(active).isEmpty(), "another account's number deletes nothing");
			// An account with no contacts gives an empty list.
			assertTrue(account4.getContactInformationByAccountNo("72999").isEmpty());
		}

		// ACC8
		@Test
		void acc8RolesAndMembersWithImage(@TempDir Path dir) throws Exception {
			// Writes a few raw bytes to a temporary file so the image read can be compared byte
			// for byte.
			Path image = Files.write(dir.resolve("face.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 });
			String memberId = account4.insertAccountRoleMember(map("displayname", "acc4b Member", "imageurl", "'" + image + "'",
					"email", "m@acc4b.test", "phone", "123", "timezone", "Asia/Bangkok", "createdby", creator));
			assertArrayEquals(Files.readAllBytes(image), account4.getAccountRoleImage(memberId));
			HashMap<String, Object> member = account4.getAccountRoleMember(memberId).get(0);
			assertEquals("acc4b Member", member.get("displayname"));
			assertEquals("acc4b-creator", member.get("usercreate"));
			// The search form takes text filters, including part of the display name and part of
			// the email, then paging values "0" and "10", a sort column and a direction.
			assertEquals(List.of("acc4b Member"), column(account4.getAccountRoleMember("", "acc4b Mem", "acc4b.test", "", "", "0", "10", "displayname", "desc"), "displayname"));

			// The role links the member created above and has a start date in the past.
			String roleId = account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Owner",
					"startdate", "2020-01-01", "createdby", creator));
			// A null date applies no date filter, and the joined member's display name comes with
			// the role.
			ArrayList<HashMap<String, Object>> roles = account4.getAccountRole(ACC, "", null);
			assertEquals(1, roles.size());
			assertEquals(Integer.valueOf(roleId), roles.get(0).get("accountroleid"));
			assertEquals("acc4b Member", roles.get(0).get("displayname"));
			assertEquals(1, account4.getAccountRoleByTitle(ACC, "acc4b Owner").size());

			account4.updateAccountRole(map("accountroleid", roleId, "accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Billing",
					"startdate", "2020-01-01", "enddate", "2099-12-31", "updatedby", updater));
			// With today's date the role is found, since it started in the past and ends far in
			// the future.
			HashMap<String, Object> role = account4.getAccountRole(ACC, roleId, new Date()).get(0);
			assertEquals("acc4b Billing", role.get("roletitle"));
			assertEquals("acc4b-updater", role.get("userupdate"));

			Path newImage = Files.write(dir.resolve("new.png"), new byte[] { 9, 8, 7 });
			account4.updateAccountRoleMember(map("accountrolememberid", memberId, "displayname", "acc4b Member2", "imageurl", newImage.toString(),
					"email", "m2@acc4b.test", "updatedby", updater));
			assertArrayEquals(new byte[] { 9, 8, 7 }, account4.getAccountRoleImage(memberId));
			// An empty image path changes the display name but keeps the stored bytes.
			account4.updateAccountRoleMember(map("accountrolememberid", memberId, "displayname", "acc4b Member3", "imageurl", "", "updatedby", updater));
			assertArrayEquals(new byte[] { 9, 8, 7 }, account4.getAccountRoleImage(memberId), "an empty image path keeps the image");
			assertEquals("acc4b Member3", account4.getAccountRoleMember(memberId).get(0).get("displayname"));
		}

		@Test
		void acc8RolesOutsideTheirDatesAreLeftOut(@TempDir Path dir) throws Exception {
			Path image = Files.write(dir.resolve("i.png"), new byte[] { 1 });
			// Here the path is given without quotes, and both forms are accepted.
			String memberId = account4.insertAccountRoleMember(map("displayname", "acc4b M", "imageurl", image.toString(), "createdby", creator));
			// One role has already ended and the other has not yet started, so neither covers
			// today.
			account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Ended", "enddate", "2020-12-31", "createdby", creator));
			account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Later", "startdate", "2099-01-01", "createdby", creator));

			// A null date lists both roles, today's date lists neither, and the title lookup
			// leaves both out, so it always checks the dates.
			assertEquals(2, account4.getAccountRole(ACC, "", null).size(), "no date, no date filter");
			assertTrue(account4.getAccountRole(ACC, "", new Date()).isEmpty());
			assertTrue(account4.getAccountRoleByTitle(ACC, "acc4b Ended").isEmpty());
			assertTrue(account4.getAccountRoleByTitle(ACC, "acc4b Later").isEmpty());
			assertTrue(account4.getAccountRole(OTHER, "", null).isEmpty());

			// A member inserted with no image column makes getAccountRoleImage return null.
			String noImage = String.valueOf(TestRows.insert("insert into accountrolemember (displayname) values ('acc4b none')"));
			assertNull(account4.getAccountRoleImage(noImage));
		}

		// ACC9
		@Test
		void acc9AccountAndTrialRequests() throws Exception {
			// There is no getter for account requests here, so the row is read back by query.
			account4.insertAccountRequest(map("registeredname", "acc4b Co", "city", "Bangkok", "contactemail", "c@acc4b.test", "contactcomment", "Please", "createdby", creator));
			assertEquals("c@acc4b.test", TestRows.value("select contactemail from accountrequest where registeredname='acc4b Co'"));

			// The usemt flag is given once as "true" and once as "0"; the first reads back as
			// Boolean true.
			account4.insertTrialAccountRequest(map("companyname", "acc4b One", "useremail", "one@acc4b.test", "usemt", "true", "createdby", creator));
			account4.insertTrialAccountRequest(map("companyname", "acc4b Two", "usemt", "0", "createdby", creator));
			String one = TestRows.value("select id from trialaccountrequest where companyname='acc4b One'").toString();
			String two = TestRows.value("select id from trialaccountrequest where companyname='acc4b Two'").toString();
			HashMap<String, Object> read = account4.getTrialAccountRequestById(one).get(0);
			assertEquals("one@acc4b.test", read.get("useremail"));
			assertEquals(Boolean.TRUE, read.get("usemt"));

			// The arguments are the new status, a comma-separated list of request ids, and the
			// updater.
			account4.updateTrialAccountRequestStatus("72001", one + "," + two, updater);
			// The arguments are the status filter, the sort expression and two paging values;
			// empty paging values return every row.
			ArrayList<HashMap<String, Object>> approved = account4.getTrialAccountRequestFilter("72001", "ta.companyname", "", "");
			assertEquals(List.of("acc4b One", "acc4b Two"), column(approved, "companyname"));
			assertEquals("acc4b-updater", approved.get(0).get("userupdate"));
			assertEquals(2, account4.getTrialAccountRequestFilterTotal("72001", ""));
			// The id lookup also accepts a comma-separated list.
			assertEquals(2, account4.getTrialAccountRequestById(one + "," + two).size());
		}

		/**
		 * Three requests are made; A is set to status 72001, B to 72002, and C stays unchanged
		 * because its update is given an empty id list.
		 */
		@Test
		void acc9StatusListsPagingAndEmptyUpdate() throws Exception {
			for (String name : new String[] { "acc4b A", "acc4b B", "acc4b C" })
				account4.insertTrialAccountRequest(map("companyname", name, "usemt", "false", "createdby", creator));
			String a = TestRows.value("select id from trialaccountrequest where companyname='acc4b A'").toString();
			String b = TestRows.value("select id from trialaccountrequest where companyname='acc4b B'").toString();
			account4.updateTrialAccountRequestStatus("72001", a, updater);
			account4.updateTrialAccountRequestStatus("72002", b, updater);
			account4.updateTrialAccountRequestStatus("72003", "", updater);

			// The empty entry in the status list is skipped. Sorting by company name in descending
			// order gives B before A.
			assertEquals(List.of("acc4b B", "acc4b A"), column(account4.getTrialAccountRequestFilter("72001,,72002", "ta.companyname desc", null, null), "companyname"));
			// A space after the comma is allowed. With both paging values 1, the ascending list A,
			// B yields only B, so one row is skipped and one kept.
			assertEquals(List.of("acc4b B"), column(account4.getTrialAccountRequestFilter("72001, 72002", "ta.companyname", "1", "1"), "companyname"));
			// A sort text that is not a known column is not used, and both rows still come back.
			assertEquals(2, account4.getTrialAccountRequestFilter("72001,72002", "1; drop table x", "", "").size(), "a bad order falls back");
			// The empty id list above updated nothing, so status 72003 has no rows.
			assertTrue(account4.getTrialAccountRequestFilter("72003", "", "", "").isEmpty(), "no id, no update");
			assertTrue(account4.getTrialAccountRequestById("72999").isEmpty());
		}

		// ACC10
		@Test
		void acc10EngineAndTranslationJobSummaries() throws Exception {
			// Two languages, one pair between them, and two domains on that pair, where the second
			// domain is disabled.
			TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (72001,'acc4b-en','EN',0),(72002,'acc4b-th','TH',0)");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (72001,72001,72002,0)");
			TestRows.insert("insert into domain (domaincode, domainname, domainname2, languagepaircode, disabled) values (72001,'acc4b-it','IT',72001,0),(72002,'acc4b-off','Off',72001,1)");
			// The first two rows share one pair and domain, so the summary sums them: 10 + 20 = 30
			// words today and 5 + 6 = 11 jobs in all. The third row is on the disabled domain and
			// is left out.
			TestRows.insert("insert into accountenginesummary (accountno, languagepaircode, domaincode, totalwordsday, totalwordsall, totaljobsday, totaljobsall) values "
					+ "(72001,72001,72001,10,100,1,5),(72001,72001,72001,20,200,2,6),(72001,72001,72002,1000,1000,1000,1000)");
			TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (72001,72001,72001,0),(72002,72001,72001,0)");
			// Archived jobs 72001 (status 2, today), 72002 (status 9, today) and 72003 (status 2,
			// two days ago), plus a live job 72004 with status 0 today.
			TestRows.insert("insert into jobarchive (id, accountno, domaincode, languagepaircode, statuscode, updateddate) values "
					+ "(72001,72001,72001,72001,2,now()),(72002,72001,72001,72001,9,now()),(72003,72001,72001,72001,2,now() - interval 2 day)");
			TestRows.insert("insert into jobsummary (id, sourcewordscount) values (72001,321),(72003,5)");
			TestRows.insert("insert into job (id, accountno, domaincode, languagepaircode, statuscode, updateddate) values (72004,72001,72001,72001,0,now())");

			ArrayList<HashMap<String, Object>> engines = account4.getAccountEngineSummary(ACC);
			assertEquals(1, engines.size());
			// One row remains after the disabled domain is dropped, holding the sums worked out
			// above.
			assertEquals(30, ((Number) engines.get(0).get("totalwordsday")).intValue(), "the disabled domain is left out");
			assertEquals(11, ((Number) engines.get(0).get("totaljobsall")).intValue());

			ArrayList<HashMap<String, Object>> jobs = account4.getTranslationJobSummary(ACC);
			assertEquals(1, jobs.size());
			HashMap<String, Object> today = jobs.get(0);
			// Today's counts are one complete (72001), one error (72002) and one queued (the live
			// job 72004). Job 72003 is two days old and left out.
			assertEquals(1, ((Number) today.get("jobcomplete")).intValue());
			assertEquals(1, ((Number) today.get("joberror")).intValue());
			assertEquals(1, ((Number) today.get("jobqueued")).intValue());
			// Only job 72001's word count of 321 is summed; the 5 words of job 72003 fall outside
			// today.
			assertEquals(321, ((Number) today.get("totalwordsday")).intValue());
			// The abbreviation comes from the pair's source language, and domainname2 from the
			// domain.
			assertEquals("EN", today.get("sourcelanguageabbreviation"));
			assertEquals("IT", today.get("domainname2"));

			// OTHER has an account domain row but no jobs today, and no engine rows either, so
			// both lists are empty.
			assertTrue(account4.getTranslationJobSummary(OTHER).isEmpty(), "no job today, no row");
			assertTrue(account4.getAccountEngineSummary(OTHER).isEmpty());
		}

		// ACC11
		@Test
		void acc11LookupLists() throws Exception {
			// These inserts have no column list, so they rely on each table's column order.
			TestRows.insert("insert into accountstatus values (72001,'acc4b Active'),(72002,'acc4b Closed')");
			TestRows.insert("insert into accounttype (id, accounttypename) values (72001,'acc4b Corporate')");
			TestRows.insert("insert into usertypes (id, usertypename) values (72001,'acc4b Admin'),(72002,'acc4b Unlinked')");
			// Links the account type to user type 72001 with default role 5; user type 72002 is
			// left unlinked.
			TestRows.insert("insert into accounttypeusertypejoin values (72001,72001,5)");
			TestRows.insert("insert into accountuserstatus values (72001,'acc4b Enabled')");
			TestRows.insert("insert into contactstatus values (72001,'acc4b Current')");
			TestRows.insert("insert into contactrole values (72001,'acc4b Billing')");
			long category = TestRows.insert("insert into reportcategory (name) values ('acc4b Usage')");
			long r1 = TestRows.insert("insert into report (categoryid, name, link, disabled) values (?,'acc4b Words','/r/acc4b-words',0)", category);
			long r2 = TestRows.insert("insert into report (categoryid, name, link, disabled) values (?,'acc4b Jobs','/r/acc4b-jobs',0)", category);
			long r3 = TestRows.insert("insert into report (categoryid, name, link, disabled) values (?,'acc4b Gone','/r/acc4b-gone',1)", category);
			long tools = TestRows.insert("insert into toolcategory (name) values ('acc4b Tools')");
			TestRows.insert("insert into toolcategory (name) values ('acc4b Empty')");
			TestRows.insert("insert into tool (categoryid, name, disabled) values (?,'acc4b Aligner',0),(?,'acc4b Old',1)", tools, tools);
			TestRows.insert("insert into legaldocument (id, seq, disabled) values (72001,2,0),(72002,1,1)");

			// Each lookup filters by code, by name, or by both; an empty text applies no filter.
			assertEquals(List.of("acc4b Closed"), column(account4.getAccountStatus("72002", ""), "accountstatusname"));
			assertEquals(1, account4.getAccountStatus("", "acc4b Active").size());
			assertEquals(List.of("acc4b Corporate"), column(account4.getAccountType("72001", ""), "accounttypename"));
			ArrayList<HashMap<String, Object>> userTypes = account4.getUserType("72001", "", "");
			// The unlinked user type is left out, and defaultroleid comes from the link row.
			assertEquals(List.of("acc4b Admin"), column(userTypes, "usertypename"), "only user types linked to the account type");
			assertEquals(5, userTypes.get(0).get("defaultroleid"));
			assertEquals(List.of("acc4b Enabled"), column(account4.getAccountUserStatus("72001", ""), "accountuserstatusname"));
			assertEquals(List.of("acc4b Current"), column(account4.getContactStatus("", "acc4b Current"), "contactstatusname"));
			assertEquals(List.of("acc4b Billing"), column(account4.getContactRole("72001", ""), "contactrolename"));

			// Three report ids are given as a comma-separated list, and the disabled one is left
			// out. Jobs comes back before Words, the reverse of the order they were inserted.
			ArrayList<HashMap<String, Object>> reports = account4.getReports(r1 + "," + r2 + "," + r3);
			assertEquals(List.of("acc4b Jobs", "acc4b Words"), column(reports, "name"), "disabled reports are left out");
			assertEquals("acc4b Usage", reports.get(0).get("categoryname"));
			// An empty id list returns no reports.
			assertTrue(account4.getReports("").isEmpty());
			assertEquals(List.of("acc4b Words"), column(account4.getReportsByLink("/r/acc4b-words"), "name"));

			// getTools lists every category in the database, so only this test's categories are
			// kept.
			ArrayList<HashMap<String, Object>> mine = account4.getTools().stream()
					.filter(r -> r.get("categoryname").toString().startsWith("acc4b")).collect(Collectors.toCollection(ArrayList::new));
			assertEquals(List.of("acc4b Empty", "acc4b Tools"), column(mine, "categoryname"));
			// The empty category gives one row with a null tool name, and the disabled tool is
			// left out. Arrays.asList is used because List.of rejects null.
			assertEquals(Arrays.asList(null, "acc4b Aligner"), column(mine, "name"), "an empty category still gives a row");

			// The second argument filters by the disabled flag. An empty text keeps the disabled
			// document 72002, while "0" drops it and "false" keeps the enabled 72001.
			assertEquals(List.of(true), column(account4.getLegalDocuments("72002", ""), "disabled"));
			assertTrue(account4.getLegalDocuments("72002", "0").isEmpty());
			assertEquals(List.of(2), column(account4.getLegalDocuments("72001", "false"), "seq"));
		}

		// ACC12
		@Test
		void acc12KeyRing() throws Exception {
			// Arguments are the account, key name, value, comment and creator; the returned id is
			// used by the update and delete below.
			String id = account4.insertAccountKeyRing(ACC, "acc4b-smtp", "secret-1", "mail server", creator);
			// The last two arguments filter by key name and by value, and an empty text skips that
			// filter.
			ArrayList<HashMap<String, Object>> keys = account4.getAccountKeyRing(ACC, "acc4b-smtp", "");
			assertEquals(1, keys.size());
			assertEquals("secret-1", keys.get(0).get("value"));

			account4.updateAccountKeyRing(id, ACC, "acc4b-smtp", "secret-2", "rotated", updater);
			assertEquals("rotated", account4.getAccountKeyRing(ACC, "", "secret-2").get(0).get("comment"));
			// The update only applies when the id, account and key name all match. These two calls
			// each change one of them, and the value stays as it was.
			account4.updateAccountKeyRing(id, ACC, "acc4b-other", "secret-3", "wrong key", updater);
			account4.updateAccountKeyRing(id, OTHER, "acc4b-smtp", "secret-3", "wrong account", updater);
			assertEquals("secret-2", account4.getAccountKeyRing(ACC, "", "").get(0).get("value"), "another key or account changes nothing");

			// The delete has the same rule: a wrong key name or wrong account leaves the key, and
			// only the exact match removes it.
			account4.deleteAccountKeyRing(id, ACC, "acc4b-other");
			account4.deleteAccountKeyRing(id, OTHER, "acc4b-smtp");
			assertEquals(1, account4.getAccountKeyRing(ACC, "", "").size());
			account4.deleteAccountKeyRing(id, ACC, "acc4b-smtp");
			assertTrue(account4.getAccountKeyRing(ACC, "", "").isEmpty());
		}

		@Test
		void acc12GoogleApiKeys() throws Exception {
			for (String key : new String[] { "acc4b-k1", "acc4b-k2", "acc4b-k3" })
				account4.insertGoogleAPIKey(ACC, key, creator);
			// The same key under OTHER shows that deletes stay within the given account.
			account4.insertGoogleAPIKey(OTHER, "acc4b-k1", creator);
			assertEquals(3, account4.getGoogleAPIKeys(ACC).size());

			// Only the listed keys of ACC are removed.
			account4.deleteGoogleAPIKeys(ACC, new String[] { "acc4b-k1", "acc4b-k2" });
			assertEquals(List.of("acc4b-k3"), column(account4.getGoogleAPIKeys(ACC), "googleapikey"));
			// A null key array removes every remaining key of ACC, and OTHER's key is kept.
			account4.deleteGoogleAPIKeys(ACC, null);
			assertTrue(account4.getGoogleAPIKeys(ACC).isEmpty(), "no keys given deletes all of the account's keys");
			assertEquals(1, account4.getGoogleAPIKeys(OTHER).size());
		}
	}
}
