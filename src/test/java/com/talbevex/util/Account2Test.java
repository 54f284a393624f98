/*
 * Tests Account2 against rows made fresh for each test. Setup creates one account type and user
 * type and two accounts: A has status 1 and priority 5, and B has status 3. It also adds two
 * portal users, a language pair and domain granted to A, one account user per account and two
 * projects in A. Alice on A holds every permission flag, while bob on B has user status 2. Cleanup
 * deletes by the "acc2sec-a2" prefix or codes 73000-73099, removing rows that refer to others
 * first.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;
import com.talbevex.object.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rows are marked "acc2sec-a2" and use codes 73000-73099. */
class Account2Test {
	/**
	 * Generated keys for the account type, the user type, both accounts and the two account users.
	 */
	long typeId, userTypeId, accA, accB, alice, bob;

	@BeforeEach
	void rows() throws Exception {
		typeId = TestRows.insert("insert into accounttype (accounttypename) values ('acc2sec-a2 type')");
		userTypeId = TestRows.insert("insert into usertypes (usertypename) values ('acc2sec-a2 translator')");
		accA = TestRows.insert("insert into account (shortname, accountstatuscode, accounttypeid, defaultpriority) values ('acc2sec-a2 A',1,?,5)", typeId);
		accB = TestRows.insert("insert into account (shortname, accountstatuscode, accounttypeid, defaultpriority) values ('acc2sec-a2 B',3,?,2)", typeId);
		// Portal users get the fixed IDs 73001 and 73002, which the account users below name
		// through userliferayid.
		TestRows.insert("insert into user_ (userId, screenName, password_) values (73001,'acc2sec-a2 alice','secret'),(73002,'acc2sec-a2 bob','pw')");
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (73001,'Acc2secish','XA',0),(73002,'Acc2secese','XB',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (73001,73001,73002,0)");
		// The -US variant, version 2, decompound 1, technology and property bag are the values
		// that ac2_3 and ac2_5 expect back.
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, sourcelanguagevariant, disabled, versionno, decompound, technology, classandpropertybag) values (73001,'acc2sec-a2 dom',73001,'-US',0,2,1,'nmt','<bag/>')");
		// Only account A is granted the domain, with real-time access on.
		TestRows.insert("insert into accountdomain (accountno, domaincode, realtimeaccesspermission) values (?,73001,1)", accA);
		// Alice has every flag set, allowed domains "73001", account type code 2, defaults
		// pointing at the test pair and domain, an API key and log step 1.
		alice = TestRows.insert("insert into accountuser (username, userliferayid, accountno, usertypeid, accountuserstatuscode, isaccountadmin, isprojectadmin, istranslate, isnontranslation, apiaccesspermission, webaccesspermission, alloweddomaincodes, accounttypecode, prefix, firstname, familyname, defaultlanguagepaircode, defaultdomaincode, restapikey, defaultlogtranslationstep) values ('acc2sec-a2 alice',73001,?,?,1,1,1,1,1,1,1,'73001',2,'Ms','Alice','Acc',73001,73001,'acc2sec-a2 key',1)", accA, userTypeId);
		// Bob has status 2 and log step 0 and sets no other flags.
		bob = TestRows.insert("insert into accountuser (username, userliferayid, accountno, usertypeid, accountuserstatuscode, defaultlogtranslationstep) values ('acc2sec-a2 bob',73002,?,?,2,0)", accB, userTypeId);
		TestRows.insert("insert into projecttype (projecttypecode, projecttypename) values (73001,'acc2sec-a2 ptype')");
		TestRows.insert("insert into projectstatus (projectstatuscode, projectstatusname) values (73001,'acc2sec-a2 closed')");
		// Both projects belong to A and were created by alice; 73001 has status 1 and 73002 has
		// the test status 73001.
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode, projecttypecode, createddate, createdby) values (73001,?,'acc2sec-a2 open',1,73001,now(),?),(73002,?,'acc2sec-a2 closed',73001,73001,now(),?)", accA, alice, accA, alice);
	}

	@AfterEach
	void cleanup() throws Exception {
		// Projects go first because they name the account and alice, and the account, user type
		// and account type go last.
		TestRows.update("delete from project where projectno between 73000 and 73099");
		TestRows.update("delete from projecttype where projecttypecode between 73000 and 73099");
		TestRows.update("delete from projectstatus where projectstatuscode between 73000 and 73099");
		TestRows.update("delete from accountuser where username like 'acc2sec-a2%'");
		TestRows.update("delete from accountdomain where domaincode between 73000 and 73099");
		TestRows.update("delete from domain where domaincode between 73000 and 73099");
		TestRows.update("delete from languagepair where languagepaircode between 73000 and 73099");
		TestRows.update("delete from language where languagecode between 73000 and 73099");
		TestRows.update("delete from user_ where userId between 73000 and 73099");
		TestRows.update("delete from account where shortname like 'acc2sec-a2%'");
		TestRows.update("delete from usertypes where usertypename like 'acc2sec-a2%'");
		TestRows.update("delete from accounttype where accounttypename like 'acc2sec-a2%'");
	}

	@Test
	void ac2_1_logInReturnsTheAccountUserOfThePortalUser() throws Exception {
		Account2 account = new Account2();
		// Logging in by portal screen name gives the account-user ID as text, and a wrong password
		// gives "" rather than an exception.
		assertEquals(String.valueOf(alice), account.logIn("acc2sec-a2 alice", "secret"));
		assertEquals("", account.logIn("acc2sec-a2 alice", "wrong"));
	}

	@Test
	void ac2_2_buildsPermissionsByLoginOrByUserId() throws Exception {
		Account2 account = new Account2();
		// A blank user ID makes the lookup go by name and password.
		UserInfo byLogin = account.getPermission("acc2sec-a2 alice", "secret", "");
		assertTrue(byLogin.havePermission);
		assertEquals(String.valueOf(alice), byLogin.uesrID);
		assertEquals(String.valueOf(accA), byLogin.accountNo);
		assertEquals((int) typeId, byLogin.accountTypeID);
		assertEquals("acc2sec-a2 translator", byLogin.userType);
		assertEquals("73001", byLogin.allowedDomainCodes);
		// The account's default priority arrives as the text "5".
		assertEquals("5", byLogin.accountdefaultpriority);
		assertTrue(byLogin.isAccountAdmin && byLogin.isProjectAdmin && byLogin.isTranslate && byLogin.isNonTranslation
				&& byLogin.apiAccessPermission && byLogin.webAccessPermission);

		// Clearing five flags directly in the table shows that each flag is read from the
		// account-user row.
		TestRows.update("update accountuser set isaccountadmin=0, isprojectadmin=0, istranslate=0, isnontranslation=0, apiaccesspermission=0, webaccesspermission=1 where id=?", alice);
		// A blank name and password, with an ID given, select the lookup by account-user ID.
		UserInfo byId = account.getPermission("", "", String.valueOf(alice));
		assertEquals("acc2sec-a2 alice", byId.userName);
		assertFalse(byId.isAccountAdmin || byId.isProjectAdmin || byId.isTranslate || byId.isNonTranslation || byId.apiAccessPermission);
		assertTrue(byId.webAccessPermission);

		ArrayList<HashMap<String, Object>> user = account.getUserPermission(String.valueOf(alice));
		// getUserPermission keeps column types, so the code is the Integer 2.
		assertEquals(2, user.get(0).get("accounttypecode"));
	}

	@Test
	void permissionIsRefusedToInactiveUsersAndBadLogins() throws Exception {
		Account2 account = new Account2();
		assertFalse(account.getPermission("acc2sec-a2 bob", "pw", "").havePermission, "user status 2 is not active");
		// Unlike logIn above, getPermission throws on a wrong password, with this exact message.
		Exception e = assertThrows(Exception.class, () -> account.getPermission("acc2sec-a2 alice", "wrong", ""));
		assertEquals("Username or password invalid.", e.getMessage());
		// An unknown ID gives an empty list, not null.
		assertTrue(account.getUserPermission("73999").isEmpty());
	}

	@Test
	void ac2_3_listsAccountsUsersProjectsAndMembership() throws Exception {
		Account2 account = new Account2();
		ArrayList<HashMap<String, Object>> detail = account.getAccountDetail(String.valueOf(accA));
		assertEquals(1, detail.size());
		assertEquals("acc2sec-a2 A", detail.get(0).get("accountname"));
		// A blank account number lists every account, so at least A and B appear.
		assertTrue(account.getAccountDetail("").size() >= 2, "no account number lists every account");

		ArrayList<HashMap<String, Object>> users = account.getAccountUserList(String.valueOf(accA), "", "", "", "");
		assertEquals(1, users.size());
		HashMap<String, Object> user = users.get(0);
		assertEquals("acc2sec-a2 alice", user.get("username"));
		assertEquals("acc2sec-a2 A", user.get("accountname"));
		// Expected as pair code, source abbreviation with the domain's -US variant, and target
		// abbreviation, joined by dashes; the domain name below is code and name joined the same
		// way.
		assertEquals("73001-XA-US-XB", user.get("defaultlanguagepairname"));
		assertEquals("73001-acc2sec-a2 dom", user.get("defaultdomainname"));
		assertEquals("2", user.get("versionno"));
		// Prefix, first name and family name joined by spaces.
		assertEquals("Ms Alice Acc", user.get("accountusername"));
		// With no account number but with 73001, 2 and 1 in the other filters, exactly one user
		// matches.
		assertEquals(1, account.getAccountUserList("", "73001", "", "2", "1").size());
		// Account B with 73001 matches no user.
		assertTrue(account.getAccountUserList(String.valueOf(accB), "73001", "", "", "").isEmpty());

		ArrayList<HashMap<String, Object>> projects = account.getAccountProjectList(String.valueOf(accA), "", "", "");
		assertEquals(2, projects.size());
		// The project label is the project number and folder name joined by a dash, and the open
		// project comes first.
		assertEquals("73001-acc2sec-a2 open", projects.get(0).get("project"));
		assertEquals("acc2sec-a2 ptype", projects.get(0).get("projecttypename"));
		assertEquals("acc2sec-a2 alice", projects.get(0).get("createdbyusername"));
		// Both projects share type 73001, so only the project with status 73001 fits these last
		// two filters.
		ArrayList<HashMap<String, Object>> closed = account.getAccountProjectList(String.valueOf(accA), "", "73001", "73001");
		assertEquals(1, closed.size());
		assertEquals("acc2sec-a2 closed", closed.get(0).get("projectstatusname"));

		// Alice belongs to A, which owns project 73001; bob's account B owns no project, and alice
		// paired with B and no project also gives false.
		assertTrue(account.getPermissionUnderAccountProject("acc2sec-a2 alice", String.valueOf(accA), "73001"));
		assertFalse(account.getPermissionUnderAccountProject("acc2sec-a2 bob", String.valueOf(accB), "73001"));
		assertFalse(account.getPermissionUnderAccountProject("acc2sec-a2 alice", String.valueOf(accB), ""));
	}

	@Test
	void ac2_4_validatesApiKeyAndAccount() throws Exception {
		Account2 account = new Account2();
		// The API key is accepted only together with the account it belongs to.
		ArrayList<HashMap<String, Object>> key = account.validateKey("acc2sec-a2 key", String.valueOf(accA));
		assertEquals(1, key.size());
		// The ID comes back as some driver number type, so it is compared through Number.
		assertEquals(alice, ((Number) key.get(0).get("id")).longValue());
		assertTrue(account.validateKey("acc2sec-a2 key", String.valueOf(accB)).isEmpty());

		ArrayList<HashMap<String, Object>> acc = account.validateAccountno(String.valueOf(accA));
		assertEquals(1, acc.size());
		// Account A has two projects, but only the one with status 1 is returned.
		assertEquals(73001, acc.get(0).get("projectno"), "only the active project");
		assertTrue(account.validateAccountno(String.valueOf(accB)).isEmpty(), "account status 3 is refused");
	}

	@Test
	void ac2_5_readsDomainAndUserTranslationSettings() throws Exception {
		Account2 account = new Account2();
		ArrayList<HashMap<String, Object>> domain = account.getDomainDetail("73001", String.valueOf(accA));
		assertEquals(1, domain.size());
		// languagepaircode stays an Integer and the real-time flag a Boolean.
		assertEquals(73001, domain.get(0).get("languagepaircode"));
		assertEquals(true, domain.get(0).get("realtimeaccesspermission"));
		// The domain is granted only to A, so B sees nothing.
		assertTrue(account.getDomainDetail("73001", String.valueOf(accB)).isEmpty());

		// The test pair with the -US variant finds decompound 1; 73002 names no language pair or
		// domain in setup, so the answer is false.
		assertTrue(account.getDecompoundByDomain("73001", "73001", "-US", ""));
		assertFalse(account.getDecompoundByDomain("73001", "73002", "", ""));
		assertEquals("nmt", account.getTechnology("73001"));
		assertEquals("<bag/>", account.getClassAndPropertyBag("73001"));
		// An unknown domain gives an empty string rather than null.
		assertEquals("", account.getTechnology("73999"));

		// Alice on A has log step 1 and bob on B has 0; alice paired with B, or a blank user name,
		// gives false.
		assertTrue(account.getDefaultLogTranslationStep(String.valueOf(accA), "acc2sec-a2 alice"));
		assertFalse(account.getDefaultLogTranslationStep(String.valueOf(accB), "acc2sec-a2 bob"));
		assertFalse(account.getDefaultLogTranslationStep(String.valueOf(accB), "acc2sec-a2 alice"));
		assertFalse(account.getDefaultLogTranslationStep(String.valueOf(accA), ""));
	}
}
