/*
 * Checks each ownership and permission test in Security against rows seeded before every test.
 * Most keys are generated by the database and held as strings, since Security takes string
 * arguments; fixed codes from 73101 to 73103 are used where a table needs them. Notes are created
 * per test by a helper that records their ids, because cleanup otherwise finds rows by the marker
 * name or the code range and removes them children first. Cases cover users, projects, notes by id
 * and by type code, top-level domains, subdomain versions, data catalogs, jobs, account roles,
 * addresses, contacts and file types.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rows are marked "acc2sec-sec" and use codes 73100-73199; every check is tried with account A (accepted) and B (refused). */
class SecurityTest {
	/**
	 * Generated keys of the fixture rows, as strings: two accounts, two users of account A, and
	 * A's contact, address, top-level domain and subdomain version.
	 */
	String a, b, alice, carol, contact, address, tld, sdv;
	/**
	 * Ids of the notes made by note(), deleted one by one in cleanup.
	 */
	List<Long> notes = new ArrayList<Long>();

	@BeforeEach
	void rows() throws Exception {
		a = key("insert into account (shortname) values ('acc2sec-sec A')");
		b = key("insert into account (shortname) values ('acc2sec-sec B')");
		// alice and carol both belong to A with account type code 2; their userliferayid values
		// 73101 and 73102 are what the password check compares against.
		alice = key("insert into accountuser (username, accountno, userliferayid, accounttypecode) values ('acc2sec-sec alice',?,73101,2)", a);
		carol = key("insert into accountuser (username, accountno, userliferayid, accounttypecode) values ('acc2sec-sec carol',?,73102,2)", a);
		// Project 73101 has status 1 and 73102 has status 2, which lets the delete check be told
		// apart from the plain permission check.
		TestRows.insert("insert into project (projectno, accountno, foldername, projectstatuscode) values (73101,?,'acc2sec-sec open',1),(73102,?,'acc2sec-sec closed',2)", a, a);
		contact = key("insert into contact (accountno) values (?)", a);
		address = key("insert into otheraddress (accountno) values (?)", a);
		tld = key("insert into topleveldomain (accountno) values (?)", a);
		// Domain 73101 hangs under A's top-level domain and 73102 under none; the subdomain
		// version made next belongs to 73101 with version number 3.
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (73101,'acc2sec-sec dom',?),(73102,'acc2sec-sec other',null)", tld);
		sdv = key("insert into subdomainversion (domaincode, versionno) values (73101,3)");
		// Catalog 73101 belongs to A and is linked to the subdomain version.
		TestRows.insert("insert into datacatalog (id, accountno) values (73101,?)", a);
		TestRows.insert("insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid) values (73101,?)", sdv);
		// Jobs 73101 to 73103 sit in three different tables, all for A, so the job check is
		// expected to look in each one.
		TestRows.insert("insert into job (id, accountno) values (73101,?)", a);
		TestRows.insert("insert into jobarchive (id, accountno) values (73102,?)", a);
		TestRows.insert("insert into jobhousekeeping (id, accountno) values (73103,?)", a);
		TestRows.insert("insert into accountrole (accountno, accountrolememberid) values (?,73101)", a);
		TestRows.insert("insert into jobfiletype (jobfiletypename, runtimecustomization) values ('acc2sec-sec custom',1),('acc2sec-sec fixed',0)");
	}

	private String key(String sql, Object... args) throws Exception {
		// TestRows.insert returns the generated key as a number; turning it into a string matches
		// the argument types of Security.
		return String.valueOf(TestRows.insert(sql, args));
	}

	private String note(int type, Object linkid) throws Exception {
		// Notes have no marker column, so their ids are kept for cleanup.
		long id = TestRows.insert("insert into note (notetypecode, linkid) values (?,?)", type, linkid);
		notes.add(id);
		return String.valueOf(id);
	}

	/**
	 * Builds the map that checkNotePermission reads; accounttypeid defaults to 2, and the case for
	 * account type 1 is made by changing it afterwards.
	 */
	private HashMap<String, String> noteMap(int type, String linkid, String accountno, String createdby, String isaccountadmin) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("accounttypeid", "2");
		m.put("notetypecode", String.valueOf(type));
		m.put("linkid", linkid);
		m.put("accountno", accountno);
		m.put("createdby", createdby);
		m.put("isaccountadmin", isaccountadmin);
		return m;
	}

	@AfterEach
	void cleanup() throws Exception {
		// Notes go first, since they can be found only by their recorded ids.
		for (Long id : notes)
			TestRows.update("delete from note where id=?", id);
		// A subquery selecting the marked accounts, used for tables that carry only an account
		// number.
		String mine = "(select accountno from account where shortname like 'acc2sec-sec%')";
		TestRows.update("delete from jobfiletype where jobfiletypename like 'acc2sec-sec%'");
		TestRows.update("delete from accountrole where accountno in " + mine);
		TestRows.update("delete from job where id between 73100 and 73199");
		TestRows.update("delete from jobarchive where id between 73100 and 73199");
		TestRows.update("delete from jobhousekeeping where id between 73100 and 73199");
		TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 73100 and 73199");
		TestRows.update("delete from datacatalog where id between 73100 and 73199");
		TestRows.update("delete from subdomainversion where domaincode between 73100 and 73199");
		TestRows.update("delete from domain where domaincode between 73100 and 73199");
		TestRows.update("delete from topleveldomain where accountno in " + mine);
		TestRows.update("delete from otheraddress where accountno in " + mine);
		TestRows.update("delete from contact where accountno in " + mine);
		TestRows.update("delete from project where projectno between 73100 and 73199");
		TestRows.update("delete from accountuser where username like 'acc2sec-sec%'");
		TestRows.update("delete from account where shortname like 'acc2sec-sec%'");
	}

	@Test
	void sec1_userBelongsToTheAccount() throws Exception {
		Security security = new Security();
		// checkUserInformation, checkUserInAccount and checkAccountTypeByUserId accept alice only
		// together with her own account.
		assertTrue(security.checkUserInformation(alice, a));
		assertFalse(security.checkUserInformation(alice, b));
		// The second argument must match alice's own userliferayid; 73102 belongs to carol.
		assertTrue(security.checkChangePassword(alice, "73101", a));
		assertFalse(security.checkChangePassword(alice, "73102", a));
		assertFalse(security.checkChangePassword(alice, "73101", b));
		assertTrue(security.checkUserInAccount(alice, a));
		assertFalse(security.checkUserInAccount(alice, b));
		assertTrue(security.checkAccountTypeByUserId(alice, a, "2"));
		assertFalse(security.checkAccountTypeByUserId(alice, b, "2"));
	}

	@Test
	void accountTypeCheckDropsBlankFilters() throws Exception {
		Security security = new Security();
		// A blank account drops that filter, leaving only the type to match.
		assertTrue(security.checkAccountTypeByUserId(alice, "", "2"), "type binds to the first free placeholder");
		// A blank type likewise drops the type filter, while a type other than alice's 2 is
		// refused.
		assertTrue(security.checkAccountTypeByUserId(alice, a, ""));
		assertFalse(security.checkAccountTypeByUserId(alice, a, "3"));
	}

	@Test
	void sec2_projectBelongsToTheAccount() throws Exception {
		Security security = new Security();
		assertTrue(security.checkProjectPermission("73101", a));
		assertTrue(security.checkProjectPermission("73102", a), "any status");
		assertFalse(security.checkProjectPermission("73101", b));
		assertTrue(security.checkDeleteProject("73101", a));
		assertFalse(security.checkDeleteProject("73102", a), "only status 1 may be deleted");
		assertFalse(security.checkDeleteProject("73101", b));
	}

	@Test
	void sec3_noteAccessByIdFollowsTheNoteLink() throws Exception {
		Security security = new Security();
		// Each note links to a row owned by A: the account, alice, the contact, code 73101 for
		// types 5 and 8, and the subdomain version; access follows the link to the account of that
		// row.
		for (String id : new String[] { note(1, a), note(2, alice), note(4, contact), note(5, 73101), note(8, 73101), note(9, sdv) }) {
			assertTrue(security.checkNotePermissionByID(id, a), "note " + id);
			assertFalse(security.checkNotePermissionByID(id, b), "note " + id);
		}
		// Unlike checkNotePermission, which accepts type 3 outright, the id-based check refuses a
		// type 3 note even for its own account.
		assertFalse(security.checkNotePermissionByID(note(3, a), a), "type 3 is in no branch");
	}

	@Test
	void sec3_noteAccessByTypeCode() throws Exception {
		Security security = new Security();
		// Here the accountno in the map decides: the same link with account B is refused.
		assertTrue(security.checkNotePermission(noteMap(1, a, a, alice, "0")));
		assertFalse(security.checkNotePermission(noteMap(1, a, b, alice, "0")));
		assertTrue(security.checkNotePermission(noteMap(4, contact, a, alice, "0")));
		assertFalse(security.checkNotePermission(noteMap(4, contact, b, alice, "0")));
		assertTrue(security.checkNotePermission(noteMap(5, "73101", a, alice, "0")));
		assertFalse(security.checkNotePermission(noteMap(5, "73101", b, alice, "0")));
		assertTrue(security.checkNotePermission(noteMap(8, "73101", a, alice, "0")));
		assertFalse(security.checkNotePermission(noteMap(8, "73101", b, alice, "0")));
		assertTrue(security.checkNotePermission(noteMap(9, sdv, a, alice, "0")));
		assertFalse(security.checkNotePermission(noteMap(9, sdv, b, alice, "0")));
	}

	@Test
	void userNotesNeedTheOwnerOrAnAdminOfTheAccount() throws Exception {
		Security security = new Security();
		// For type 2, users can always reach their own note; another user's note needs
		// isaccountadmin 1 together with the accountno of that user's account.
		assertTrue(security.checkNotePermission(noteMap(2, alice, a, alice, "0")), "own note");
		assertFalse(security.checkNotePermission(noteMap(2, carol, a, alice, "0")), "another user's note");
		assertTrue(security.checkNotePermission(noteMap(2, carol, a, alice, "1")), "admin of carol's account");
		assertFalse(security.checkNotePermission(noteMap(2, carol, b, alice, "1")), "admin of another account");
		// Type 6 is refused under account type 2 but accepted once accounttypeid is 1.
		HashMap<String, String> admin = noteMap(6, "0", b, alice, "0");
		assertFalse(security.checkNotePermission(admin), "type 6 has no case");
		admin.put("accounttypeid", "1");
		assertTrue(security.checkNotePermission(admin), "account type 1 sees every note");
		// Types 3 and 7 are accepted with any link and any account.
		assertTrue(security.checkNotePermission(noteMap(3, "0", b, alice, "0")));
		assertTrue(security.checkNotePermission(noteMap(7, "0", b, alice, "0")));
	}

	@Test
	void sec4_domainVersionAndDataCatalogOwnership() throws Exception {
		Security security = new Security();
		// checkTopLevelDomain2 also needs the domain to sit under that top-level domain.
		assertTrue(security.checkTopLevelDomain(tld, a));
		assertFalse(security.checkTopLevelDomain(tld, b));
		assertTrue(security.checkTopLevelDomain2(tld, a, "73101"));
		assertFalse(security.checkTopLevelDomain2(tld, b, "73101"));
		assertFalse(security.checkTopLevelDomain2(tld, a, "73102"), "domain under no top-level domain");

		// The two-argument form only matches the version's domain; the longer forms add the
		// account, and then the top-level domain and version number 3.
		assertTrue(security.checkSubdomainVersion(sdv, "73101"));
		assertFalse(security.checkSubdomainVersion(sdv, "73102"));
		assertTrue(security.checkSubdomainVersion(sdv, "73101", a));
		assertFalse(security.checkSubdomainVersion(sdv, "73101", b));
		assertTrue(security.checkSubdomainVersion(sdv, "73101", a, tld, "3"));
		assertFalse(security.checkSubdomainVersion(sdv, "73101", b, tld, "3"));

		// Catalog 73101 must belong to A and be linked to the subdomain version.
		assertTrue(security.checkSubDomainVersionDataCatalogAccount(a, sdv, "73101"));
		assertFalse(security.checkSubDomainVersionDataCatalogAccount(b, sdv, "73101"));
		assertTrue(security.checkDatacalog("73101", a));
		assertFalse(security.checkDatacalog("73101", b));
	}

	@Test
	void subdomainVersionCheckAddsOnlyTheGivenFilters() throws Exception {
		Security security = new Security();
		// Blank domain and top-level domain arguments are skipped, while a non-blank version
		// number must equal 3 and a non-blank domain must be the version's own.
		assertTrue(security.checkSubdomainVersion(sdv, "", a, "", ""));
		assertTrue(security.checkSubdomainVersion(sdv, "", a, "", "3"));
		assertFalse(security.checkSubdomainVersion(sdv, "", a, "", "4"));
		assertFalse(security.checkSubdomainVersion(sdv, "73102", a, "", ""));
	}

	@Test
	void sec5_otherOwnershipChecks() throws Exception {
		Security security = new Security();
		// Each id lives in a different job table, and all of them are owned by A.
		for (String job : new String[] { "73101", "73102", "73103" }) {
			assertTrue(security.checkJobStatus(job, a), "job, jobarchive and jobhousekeeping: " + job);
			assertFalse(security.checkJobStatus(job, b));
		}
		// Account A is expected to have role member 73101.
		assertTrue(security.checkAccountRole(a, "73101"));
		assertFalse(security.checkAccountRole(b, "73101"));
		assertTrue(security.checkOtherAddress(address, a));
		assertFalse(security.checkOtherAddress(address, b));
		assertTrue(security.checkContact(contact, a));
		assertFalse(security.checkContact(contact, b));
		// The file type is matched by name, and only the type with runtimecustomization 1 passes.
		assertTrue(security.checkCustomFileType("acc2sec-sec custom"));
		assertFalse(security.checkCustomFileType("acc2sec-sec fixed"), "not flagged for runtime customization");
	}
}
