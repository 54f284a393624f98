/*
 * Tests Note4's notes, attachments, activity log and type lookups on a live database. rows()
 * creates account A with a user, a project, a top-level domain and a domain, plus an account B
 * that owns none of them. Each test writes notes with fixed ids through insertNote using the
 * note() map, then reads them back through Note4 or through direct TestRows queries. Access is
 * granted or refused by comparing the caller's account with the owner of what the note links to,
 * and getNoteById with true skips that check. cleanup() deletes log, attachment and note rows
 * before the domain, project, user and account rows they refer to.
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

/** Rows are marked "queue-n4" and use codes and note ids 81300-81399; account A owns the links, account B is refused. */
class Note4Test {
	/**
	 * Keys returned by TestRows.insert for the two accounts, the user and the top-level domain,
	 * set anew by rows() for each test. They are kept as strings because Note4 takes string maps
	 * and arguments.
	 */
	String a, b, alice, tld;

	@BeforeEach
	void rows() throws Exception {
		a = String.valueOf(TestRows.insert("insert into account (shortname) values ('queue-n4 A')"));
		b = String.valueOf(TestRows.insert("insert into account (shortname) values ('queue-n4 B')"));
		alice = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('queue-n4 alice',?)", a));
		TestRows.insert("insert into project (projectno, accountno, foldername) values (81301,?,'queue-n4 folder')", a);
		tld = String.valueOf(TestRows.insert("insert into topleveldomain (accountno, topleveldomainname) values (?,'queue-n4 tld')", a));
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid) values (81301,'queue-n4 dom',?)", tld);
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from noteactivity where noteid between 81300 and 81399");
		TestRows.update("delete from noteattachment where noteid between 81300 and 81399");
		TestRows.update("delete from note where id between 81300 and 81399");
		TestRows.update("delete from subdomainversion where domaincode between 81300 and 81399");
		TestRows.update("delete from domain where domaincode between 81300 and 81399");
		TestRows.update("delete from topleveldomain where topleveldomainname like 'queue-%'");
		TestRows.update("delete from project where projectno between 81300 and 81399");
		TestRows.update("delete from accountuser where username like 'queue-%'");
		TestRows.update("delete from account where shortname like 'queue-%'");
	}

	/**
	 * Builds the field map that insertNote and updateNote read. linkid names the account, project,
	 * domain or subdomainversion row the note is tied to, depending on notetypecode. The flags
	 * come in mixed forms, "1", "true" and "0", which n4_3 shows stored as 1, 1 and 0.
	 */
	private HashMap<String, String> note(String id, String type, String linkid, String accountno) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("id", id);
		m.put("notetypecode", type);
		m.put("linkid", linkid);
		m.put("accountno", accountno);
		m.put("accounttypeid", "2");
		m.put("title", "queue-n4 note " + id);
		m.put("body", "body of " + id);
		m.put("isprivate", "1");
		m.put("isimportant", "true");
		m.put("isincludereport", "0");
		m.put("createdby", alice);
		m.put("updatedby", alice);
		return m;
	}

	/**
	 * Joins a note's log rows as activitytypecode/createdby/attachment id, with "-" where there is
	 * no attachment, comma-separated in id order, so a test can compare the whole sequence at
	 * once.
	 */
	private String activities(String noteId) throws Exception {
		return String.valueOf(TestRows.value("select group_concat(concat(activitytypecode, '/', createdby, '/', ifnull(noteattachmentid, '-')) order by id) from noteactivity where noteid=?", noteId));
	}

	/**
	 * Collects the id column so result sets compare as plain lists; the ids come back as Integer,
	 * hence List.of(81301) rather than strings.
	 */
	private List<Object> ids(ArrayList<HashMap<String, Object>> rows) {
		List<Object> ids = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) ids.add(row.get("id"));
		return ids;
	}

	@Test
	void n4_1_listNotesOfWhatTheyAreLinkedTo() throws Exception {
		Note4 notes = new Note4();
		notes.insertNote(note("81301", "1", a, a), true);
		// Notes 81302 and 81303 link to project 81301 and domain 81301, both owned by A, while
		// 81304 is B's note on its own account.
		notes.insertNote(note("81302", "5", "81301", a), true);
		notes.insertNote(note("81303", "8", "81301", a), true);
		notes.insertNote(note("81304", "1", b, b), true);
		// getNoteList takes the type, the link id and the reader's account. Asking for A's link as
		// B returns an empty list rather than throwing.
		ArrayList<HashMap<String, Object>> list = notes.getNoteList("1", a, a);
		assertEquals(List.of(81301), ids(list));
		assertEquals("queue-n4 alice", list.get(0).get("usercreate"));
		assertEquals(0L, ((Number) list.get(0).get("attachmentcount")).longValue());
		assertEquals(List.of(), ids(notes.getNoteList("1", a, b)), "another account's link");
		assertEquals(List.of(81302), ids(notes.getNoteList("5", "81301", a)));
		// A fourth argument narrows domain notes to a top-level domain; an id with no such domain,
		// 81399, yields nothing.
		assertEquals(List.of(81303), ids(notes.getNoteList("8", "81301", a, tld)));
		assertEquals(List.of(), ids(notes.getNoteList("8", "81301", a, "81399")));
		// getNoteListForTest takes a raw condition and ordering on alias n, so it lists the notes
		// of both accounts.
		assertEquals(List.of(81301, 81302, 81303, 81304), ids(notes.getNoteListForTest("n.title like 'queue-n4%' order by n.id")));
	}

	@Test
	void n4_2_aNoteIsReadOnlyByItsAccountOrAnAdmin() throws Exception {
		Note4 notes = new Note4();
		notes.insertNote(note("81301", "1", a, a), true);
		notes.insertNote(note("81302", "5", "81301", a), true);
		// getNoteById adds a linkname taken from the linked row: the account's shortname for type
		// 1 and the project's foldername for type 5.
		HashMap<String, Object> read = notes.getNoteById("1", "81301", a, false);
		assertEquals("queue-n4 note 81301", read.get("title"));
		assertEquals("queue-n4 A", read.get("linkname"));
		assertEquals("queue-n4 alice", read.get("usercreate"));
		assertEquals("queue-n4 folder", notes.getNoteById("5", "81302", a, false).get("linkname"));
		// B reading A's note without the admin flag throws. Read as admin, an id with no note
		// gives an empty map rather than null.
		Exception refused = assertThrows(Exception.class, () -> notes.getNoteById("1", "81301", b, false));
		assertTrue(refused.getMessage().contains("Invalid permission"));
		assertEquals("body of 81301", notes.getNoteById("1", "81301", b, true).get("body"), "admins skip the check");
		assertTrue(notes.getNoteById("1", "81399", a, true).isEmpty());

		notes.insertNote(note("81303", "8", "81301", a), true);
		HashMap<String, Object> domainNote = notes.getNoteById("8", "81303", a, true);
		assertEquals("queue-n4 dom", domainNote.get("linkname"));
		assertEquals("queue-n4 tld", domainNote.get("topleveldomainname"));
		// For a note linked to a subdomainversion id, linkname joins the domain code, the domain
		// name and the version number, here 81301, "queue-n4 dom" and 2.
		String version = String.valueOf(TestRows.insert("insert into subdomainversion (domaincode, versionno) values (81301, 2)"));
		notes.insertNote(note("81304", "9", version, a), true);
		assertEquals("81301-queue-n4 dom, version 2", notes.getNoteById("9", "81304", a, true).get("linkname"));
	}

	@Test
	void n4_3_createEditAndViewNotes() throws Exception {
		Note4 notes = new Note4();
		notes.insertNote(note("81301", "1", a, a), false);
		// With the check on, A's own note is written and its flag strings "1", "true" and "0" land
		// as 1, 1 and 0.
		assertEquals("queue-n4 note 81301|1|1|0|" + alice, TestRows.value("select concat_ws('|', title, private, important, includereport, createdby) from note where id=81301"));
		// A note claiming link a under account B is refused before anything reaches the note
		// table.
		assertThrows(Exception.class, () -> notes.insertNote(note("81302", "1", a, b), false));
		assertNull(TestRows.value("select id from note where id=81302"), "a refused note is not written");

		HashMap<String, String> edit = note("81301", "1", a, a);
		// The apostrophe checks that the title reaches the row unaltered. The explicit createddate
		// shows that updateNote writes that column from the map too.
		edit.put("title", "queue-n4 it's edited");
		edit.put("isprivate", "0");
		edit.put("createddate", "2026-01-01 08:00:00");
		notes.updateNote(edit, false);
		assertEquals("queue-n4 it's edited|0|2026-01-01 08:00:00", TestRows.value("select concat_ws('|', title, private, createddate) from note where id=81301"));
		HashMap<String, String> foreign = note("81301", "1", a, b);
		foreign.put("title", "queue-n4 taken");
		assertThrows(Exception.class, () -> notes.updateNote(foreign, false));
		// After the insert, the edit and viewNote, the log holds a code 2 entry followed by a code
		// 1 entry, the code n4_5 names View, both by alice and with no attachment.
		notes.viewNote("81301", alice);
		assertEquals("2/" + alice + "/-,1/" + alice + "/-", activities("81301"));

		// The noteid counter is shared by the whole database, so its value is saved here and
		// restored in finally whatever the asserts do.
		Object saved = TestRows.value("select nextvalue from counterconfig where `key`='noteid'");
		try {
			// When the counter, 5, lies below the highest note id, getNextNote returns one past
			// that id, 81302, and stores 81303. When the counter is 81390, above every note id, it
			// is returned as it is.
			TestRows.update("update counterconfig set nextvalue=5 where `key`='noteid'");
			assertEquals("81302", notes.getNextNote(), "one past the highest note id when the counter is behind");
			assertEquals(81303, TestRows.value("select nextvalue from counterconfig where `key`='noteid'"));
			TestRows.update("update counterconfig set nextvalue=81390 where `key`='noteid'");
			assertEquals("81390", notes.getNextNote(), "the counter when it is ahead");
		} finally {
			TestRows.update("update counterconfig set nextvalue=? where `key`='noteid'", saved);
		}
	}

	@Test
	void n4_4_attachmentsFollowTheNotePermission() throws Exception {
		Note4 notes = new Note4();
		notes.insertNote(note("81301", "1", a, a), true);
		HashMap<String, String> file = new HashMap<String, String>();
		file.put("noteid", "81301");
		file.put("filename", "queue-n4.pdf");
		file.put("comment", "scan");
		file.put("downloadcount", "0");
		file.put("filesize", "2048");
		file.put("filedeleted", "0");
		file.put("createdby", alice);
		// insertNoteAttachment checks account A against the note's owner, returns the new
		// attachment id and logs code 4 carrying that id. B's attempt throws and leaves the count
		// at one.
		int id = notes.insertNoteAttachment(file, a, false);
		assertTrue(id > 0);
		assertEquals("4/" + alice + "/" + id, activities("81301"));
		assertThrows(Exception.class, () -> notes.insertNoteAttachment(file, b, false));
		assertEquals(1L, TestRows.value("select count(*) from noteattachment where noteid=81301"));

		ArrayList<HashMap<String, Object>> list = notes.getNoteAttachmentByNoteId("81301", a, false);
		assertEquals(List.of(id), ids(list));
		assertEquals("queue-n4 alice", list.get(0).get("usercreate"));
		// filesize and downloadcount come back as integers even though the map held strings.
		assertEquals(2048, list.get(0).get("filesize"));
		assertThrows(Exception.class, () -> notes.getNoteAttachmentByNoteId("81301", b, false));
		// The note list's attachmentcount now counts this file.
		assertEquals(1L, ((Number) notes.getNoteList("1", a, a).get(0).get("attachmentcount")).longValue());

		HashMap<String, String> download = new HashMap<String, String>();
		download.put("id", String.valueOf(id));
		download.put("noteid", "81301");
		download.put("downloadcount", "1");
		download.put("updatedby", alice);
		// downloadcount in the map is an increment, not a new value: two updates of 1 on a count
		// of 0 leave 2. Each update logs code 5, named Download in n4_5.
		notes.updateNoteAttachment(download, a, false);
		notes.updateNoteAttachment(download, a, false);
		assertEquals(2, notes.getNoteAttachmentById(String.valueOf(id)).get("downloadcount"));
		assertTrue(activities("81301").endsWith(",5/" + alice + "/-,5/" + alice + "/-"));
		assertThrows(Exception.class, () -> notes.updateNoteAttachment(download, b, false));

		// The delete map is a copy without downloadcount, so the stored count stays 2, and it sets
		// filedeleted with activity code 2. Afterwards the file is hidden from both reads, even
		// with the admin flag.
		HashMap<String, String> delete = new HashMap<String, String>(download);
		delete.remove("downloadcount");
		delete.put("filedeleted", "1");
		delete.put("activitytype", "2");
		notes.updateNoteAttachment(delete, a, false);
		assertNull(notes.getNoteAttachmentById(String.valueOf(id)), "deleted files are hidden");
		assertEquals(0, notes.getNoteAttachmentByNoteId("81301", a, true).size());
		assertEquals(2, TestRows.value("select downloadcount from noteattachment where id=?", id));
		assertTrue(activities("81301").endsWith(",2/" + alice + "/-"));
	}

	@Test
	void n4_5_noteAndActivityTypes() throws Exception {
		Note4 notes = new Note4();
		// Each lookup filters by code, by name or by both together, and empty strings mean no
		// filter. So the note types number eight in all, and code 5 together with the name View
		// matches nothing.
		assertEquals("Account", notes.getNoteType("1", "").get(0).get("notetypename"));
		assertEquals(5, notes.getNoteType("", "Project").get(0).get("notetypecode"));
		assertEquals(8, notes.getNoteType("", "").size());
		assertEquals("Download", notes.getActivityType("5", "").get(0).get("activitytypename"));
		assertEquals(1, notes.getActivityType("", "View").get(0).get("activitytypecode"));
		assertEquals(0, notes.getActivityType("5", "View").size());
	}
}
