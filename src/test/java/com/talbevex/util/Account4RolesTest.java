package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Account4: contacts, roles, requests, dashboards, lookups and keys (ACC7 - ACC12). Ids 72000-72999, names "acc4b". */
class Account4RolesTest {
	static final String ACC = "72001";
	static final String OTHER = "72002";

	Account4 account4;
	String creator;
	String updater;

	@BeforeEach
	void rows() throws Exception {
		account4 = new Account4();
		creator = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4b-creator')"));
		updater = String.valueOf(TestRows.insert("insert into accountuser (username) values ('acc4b-updater')"));
	}

	@AfterEach
	void cleanup() throws Exception {
		for (String table : new String[] { "contact", "accountrole", "accountenginesummary", "accountdomain", "job", "jobarchive", "accountkeyring", "googleapikeys" })
			TestRows.update("delete from " + table + " where accountno between 72000 and 72999");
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
		TestRows.update("delete from accountuser where username like 'acc4b%'");
	}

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

		account4.deleteContact(contactNo, ACC);
		assertTrue(account4.getContactInformationByContactNo(contactNo).isEmpty());
	}

	@Test
	void acc7OnlyActiveContactsOfTheAccountAndDeleteNeedsTheAccount() throws Exception {
		String active = account4.insertContact(map("accountno", ACC, "firstname", "acc4b active", "contactstatuscode", "1", "createdby", creator));
		account4.insertContact(map("accountno", ACC, "firstname", "acc4b inactive", "contactstatuscode", "2", "createdby", creator));
		account4.insertContact(map("accountno", OTHER, "firstname", "acc4b other", "contactstatuscode", "1", "createdby", creator));
		assertEquals(List.of("acc4b active"), column(account4.getContactInformationByAccountNo(ACC), "firstname"));

		account4.deleteContact(active, OTHER);
		assertFalse(account4.getContactInformationByContactNo(active).isEmpty(), "another account's number deletes nothing");
		assertTrue(account4.getContactInformationByAccountNo("72999").isEmpty());
	}

	// ACC8
	@Test
	void acc8RolesAndMembersWithImage(@TempDir Path dir) throws Exception {
		Path image = Files.write(dir.resolve("face.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 });
		String memberId = account4.insertAccountRoleMember(map("displayname", "acc4b Member", "imageurl", "'" + image + "'",
				"email", "m@acc4b.test", "phone", "123", "timezone", "Asia/Bangkok", "createdby", creator));
		assertArrayEquals(Files.readAllBytes(image), account4.getAccountRoleImage(memberId));
		HashMap<String, Object> member = account4.getAccountRoleMember(memberId).get(0);
		assertEquals("acc4b Member", member.get("displayname"));
		assertEquals("acc4b-creator", member.get("usercreate"));
		assertEquals(List.of("acc4b Member"), column(account4.getAccountRoleMember("", "acc4b Mem", "acc4b.test", "", "", "0", "10", "displayname", "desc"), "displayname"));

		String roleId = account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Owner",
				"startdate", "2020-01-01", "createdby", creator));
		ArrayList<HashMap<String, Object>> roles = account4.getAccountRole(ACC, "", null);
		assertEquals(1, roles.size());
		assertEquals(Integer.valueOf(roleId), roles.get(0).get("accountroleid"));
		assertEquals("acc4b Member", roles.get(0).get("displayname"));
		assertEquals(1, account4.getAccountRoleByTitle(ACC, "acc4b Owner").size());

		account4.updateAccountRole(map("accountroleid", roleId, "accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Billing",
				"startdate", "2020-01-01", "enddate", "2099-12-31", "updatedby", updater));
		HashMap<String, Object> role = account4.getAccountRole(ACC, roleId, new Date()).get(0);
		assertEquals("acc4b Billing", role.get("roletitle"));
		assertEquals("acc4b-updater", role.get("userupdate"));

		Path newImage = Files.write(dir.resolve("new.png"), new byte[] { 9, 8, 7 });
		account4.updateAccountRoleMember(map("accountrolememberid", memberId, "displayname", "acc4b Member2", "imageurl", newImage.toString(),
				"email", "m2@acc4b.test", "updatedby", updater));
		assertArrayEquals(new byte[] { 9, 8, 7 }, account4.getAccountRoleImage(memberId));
		account4.updateAccountRoleMember(map("accountrolememberid", memberId, "displayname", "acc4b Member3", "imageurl", "", "updatedby", updater));
		assertArrayEquals(new byte[] { 9, 8, 7 }, account4.getAccountRoleImage(memberId), "an empty image path keeps the image");
		assertEquals("acc4b Member3", account4.getAccountRoleMember(memberId).get(0).get("displayname"));
	}

	@Test
	void acc8RolesOutsideTheirDatesAreLeftOut(@TempDir Path dir) throws Exception {
		Path image = Files.write(dir.resolve("i.png"), new byte[] { 1 });
		String memberId = account4.insertAccountRoleMember(map("displayname", "acc4b M", "imageurl", image.toString(), "createdby", creator));
		account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Ended", "enddate", "2020-12-31", "createdby", creator));
		account4.insertAccountRole(map("accountno", ACC, "accountrolememberid", memberId, "roletitle", "acc4b Later", "startdate", "2099-01-01", "createdby", creator));

		assertEquals(2, account4.getAccountRole(ACC, "", null).size(), "no date, no date filter");
		assertTrue(account4.getAccountRole(ACC, "", new Date()).isEmpty());
		assertTrue(account4.getAccountRoleByTitle(ACC, "acc4b Ended").isEmpty());
		assertTrue(account4.getAccountRoleByTitle(ACC, "acc4b Later").isEmpty());
		assertTrue(account4.getAccountRole(OTHER, "", null).isEmpty());

		String noImage = String.valueOf(TestRows.insert("insert into accountrolemember (displayname) values ('acc4b none')"));
		assertNull(account4.getAccountRoleImage(noImage));
	}

	// ACC9
	@Test
	void acc9AccountAndTrialRequests() throws Exception {
		account4.insertAccountRequest(map("registeredname", "acc4b Co", "city", "Bangkok", "contactemail", "c@acc4b.test", "contactcomment", "Please", "createdby", creator));
		assertEquals("c@acc4b.test", TestRows.value("select contactemail from accountrequest where registeredname='acc4b Co'"));

		account4.insertTrialAccountRequest(map("companyname", "acc4b One", "useremail", "one@acc4b.test", "usemt", "true", "createdby", creator));
		account4.insertTrialAccountRequest(map("companyname", "acc4b Two", "usemt", "0", "createdby", creator));
		String one = TestRows.value("select id from trialaccountrequest where companyname='acc4b One'").toString();
		String two = TestRows.value("select id from trialaccountrequest where companyname='acc4b Two'").toString();
		HashMap<String, Object> read = account4.getTrialAccountRequestById(one).get(0);
		assertEquals("one@acc4b.test", read.get("useremail"));
		assertEquals(Boolean.TRUE, read.get("usemt"));

		account4.updateTrialAccountRequestStatus("72001", one + "," + two, updater);
		ArrayList<HashMap<String, Object>> approved = account4.getTrialAccountRequestFilter("72001", "ta.companyname", "", "");
		assertEquals(List.of("acc4b One", "acc4b Two"), column(approved, "companyname"));
		assertEquals("acc4b-updater", approved.get(0).get("userupdate"));
		assertEquals(2, account4.getTrialAccountRequestFilterTotal("72001", ""));
		assertEquals(2, account4.getTrialAccountRequestById(one + "," + two).size());
	}

	@Test
	void acc9StatusListsPagingAndEmptyUpdate() throws Exception {
		for (String name : new String[] { "acc4b A", "acc4b B", "acc4b C" })
			account4.insertTrialAccountRequest(map("companyname", name, "usemt", "false", "createdby", creator));
		String a = TestRows.value("select id from trialaccountrequest where companyname='acc4b A'").toString();
		String b = TestRows.value("select id from trialaccountrequest where companyname='acc4b B'").toString();
		account4.updateTrialAccountRequestStatus("72001", a, updater);
		account4.updateTrialAccountRequestStatus("72002", b, updater);
		account4.updateTrialAccountRequestStatus("72003", "", updater);

		assertEquals(List.of("acc4b B", "acc4b A"), column(account4.getTrialAccountRequestFilter("72001,,72002", "ta.companyname desc", null, null), "companyname"));
		assertEquals(List.of("acc4b B"), column(account4.getTrialAccountRequestFilter("72001, 72002", "ta.companyname", "1", "1"), "companyname"));
		assertEquals(2, account4.getTrialAccountRequestFilter("72001,72002", "1; drop table x", "", "").size(), "a bad order falls back");
		assertTrue(account4.getTrialAccountRequestFilter("72003", "", "", "").isEmpty(), "no id, no update");
		assertTrue(account4.getTrialAccountRequestById("72999").isEmpty());
	}

	// ACC10
	@Test
	void acc10EngineAndTranslationJobSummaries() throws Exception {
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (72001,'acc4b-en','EN',0),(72002,'acc4b-th','TH',0)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (72001,72001,72002,0)");
		TestRows.insert("insert into domain (domaincode, domainname, domainname2, languagepaircode, disabled) values (72001,'acc4b-it','IT',72001,0),(72002,'acc4b-off','Off',72001,1)");
		TestRows.insert("insert into accountenginesummary (accountno, languagepaircode, domaincode, totalwordsday, totalwordsall, totaljobsday, totaljobsall) values "
				+ "(72001,72001,72001,10,100,1,5),(72001,72001,72001,20,200,2,6),(72001,72001,72002,1000,1000,1000,1000)");
		TestRows.insert("insert into accountdomain (accountno, domaincode, languagepaircode, disabled) values (72001,72001,72001,0),(72002,72001,72001,0)");
		TestRows.insert("insert into jobarchive (id, accountno, domaincode, languagepaircode, statuscode, updateddate) values "
				+ "(72001,72001,72001,72001,2,now()),(72002,72001,72001,72001,9,now()),(72003,72001,72001,72001,2,now() - interval 2 day)");
		TestRows.insert("insert into jobsummary (id, sourcewordscount) values (72001,321),(72003,5)");
		TestRows.insert("insert into job (id, accountno, domaincode, languagepaircode, statuscode, updateddate) values (72004,72001,72001,72001,0,now())");

		ArrayList<HashMap<String, Object>> engines = account4.getAccountEngineSummary(ACC);
		assertEquals(1, engines.size());
		assertEquals(30, ((Number) engines.get(0).get("totalwordsday")).intValue(), "the disabled domain is left out");
		assertEquals(11, ((Number) engines.get(0).get("totaljobsall")).intValue());

		ArrayList<HashMap<String, Object>> jobs = account4.getTranslationJobSummary(ACC);
		assertEquals(1, jobs.size());
		HashMap<String, Object> today = jobs.get(0);
		assertEquals(1, ((Number) today.get("jobcomplete")).intValue());
		assertEquals(1, ((Number) today.get("joberror")).intValue());
		assertEquals(1, ((Number) today.get("jobqueued")).intValue());
		assertEquals(321, ((Number) today.get("totalwordsday")).intValue());
		assertEquals("EN", today.get("sourcelanguageabbreviation"));
		assertEquals("IT", today.get("domainname2"));

		assertTrue(account4.getTranslationJobSummary(OTHER).isEmpty(), "no job today, no row");
		assertTrue(account4.getAccountEngineSummary(OTHER).isEmpty());
	}

	// ACC11
	@Test
	void acc11LookupLists() throws Exception {
		TestRows.insert("insert into accountstatus values (72001,'acc4b Active'),(72002,'acc4b Closed')");
		TestRows.insert("insert into accounttype (id, accounttypename) values (72001,'acc4b Corporate')");
		TestRows.insert("insert into usertypes (id, usertypename) values (72001,'acc4b Admin'),(72002,'acc4b Unlinked')");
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

		assertEquals(List.of("acc4b Closed"), column(account4.getAccountStatus("72002", ""), "accountstatusname"));
		assertEquals(1, account4.getAccountStatus("", "acc4b Active").size());
		assertEquals(List.of("acc4b Corporate"), column(account4.getAccountType("72001", ""), "accounttypename"));
		ArrayList<HashMap<String, Object>> userTypes = account4.getUserType("72001", "", "");
		assertEquals(List.of("acc4b Admin"), column(userTypes, "usertypename"), "only user types linked to the account type");
		assertEquals(5, userTypes.get(0).get("defaultroleid"));
		assertEquals(List.of("acc4b Enabled"), column(account4.getAccountUserStatus("72001", ""), "accountuserstatusname"));
		assertEquals(List.of("acc4b Current"), column(account4.getContactStatus("", "acc4b Current"), "contactstatusname"));
		assertEquals(List.of("acc4b Billing"), column(account4.getContactRole("72001", ""), "contactrolename"));

		ArrayList<HashMap<String, Object>> reports = account4.getReports(r1 + "," + r2 + "," + r3);
		assertEquals(List.of("acc4b Jobs", "acc4b Words"), column(reports, "name"), "disabled reports are left out");
		assertEquals("acc4b Usage", reports.get(0).get("categoryname"));
		assertTrue(account4.getReports("").isEmpty());
		assertEquals(List.of("acc4b Words"), column(account4.getReportsByLink("/r/acc4b-words"), "name"));

		ArrayList<HashMap<String, Object>> mine = account4.getTools().stream()
				.filter(r -> r.get("categoryname").toString().startsWith("acc4b")).collect(Collectors.toCollection(ArrayList::new));
		assertEquals(List.of("acc4b Empty", "acc4b Tools"), column(mine, "categoryname"));
		assertEquals(Arrays.asList(null, "acc4b Aligner"), column(mine, "name"), "an empty category still gives a row");

		assertEquals(List.of(true), column(account4.getLegalDocuments("72002", ""), "disabled"));
		assertTrue(account4.getLegalDocuments("72002", "0").isEmpty());
		assertEquals(List.of(2), column(account4.getLegalDocuments("72001", "false"), "seq"));
	}

	// ACC12
	@Test
	void acc12KeyRing() throws Exception {
		String id = account4.insertAccountKeyRing(ACC, "acc4b-smtp", "secret-1", "mail server", creator);
		ArrayList<HashMap<String, Object>> keys = account4.getAccountKeyRing(ACC, "acc4b-smtp", "");
		assertEquals(1, keys.size());
		assertEquals("secret-1", keys.get(0).get("value"));

		account4.updateAccountKeyRing(id, ACC, "acc4b-smtp", "secret-2", "rotated", updater);
		assertEquals("rotated", account4.getAccountKeyRing(ACC, "", "secret-2").get(0).get("comment"));
		account4.updateAccountKeyRing(id, ACC, "acc4b-other", "secret-3", "wrong key", updater);
		account4.updateAccountKeyRing(id, OTHER, "acc4b-smtp", "secret-3", "wrong account", updater);
		assertEquals("secret-2", account4.getAccountKeyRing(ACC, "", "").get(0).get("value"), "another key or account changes nothing");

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
		account4.insertGoogleAPIKey(OTHER, "acc4b-k1", creator);
		assertEquals(3, account4.getGoogleAPIKeys(ACC).size());

		account4.deleteGoogleAPIKeys(ACC, new String[] { "acc4b-k1", "acc4b-k2" });
		assertEquals(List.of("acc4b-k3"), column(account4.getGoogleAPIKeys(ACC), "googleapikey"));
		account4.deleteGoogleAPIKeys(ACC, null);
		assertTrue(account4.getGoogleAPIKeys(ACC).isEmpty(), "no keys given deletes all of the account's keys");
		assertEquals(1, account4.getGoogleAPIKeys(OTHER).size());
	}
}
