/*
 * Exercises ProcessScript4 against a live database through TestRows. Before each test it builds
 * one script with type, subtype and status rows coded 83100 and two versions: version 1 holds the
 * two-step XML with status 2, and version 2 holds an empty process with status 1. After each test
 * it deletes the rows the tests can add, matched by the "proc-" prefix or the code range. The
 * private helpers read a version's id or status and the script's active version number straight
 * from the tables. That way the assertions check stored columns rather than the class's own
 * readers.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ProcessScript4 jobs PS1 .. PS5, on rows with codes 83100-83199 and names starting with "proc-". */
class ProcessScript4Test {
	/**
	 * Two Process-step elements, each pairing a jobfiletypename with a file name. PS5 depends on
	 * their order, with proc-ptc first and proc-ntt second.
	 */
	static final String XML = "<Process><Process-step><jobfiletypename>proc-ptc</jobfiletypename><name>proc-terms.ptc</name></Process-step>"
			+ "<Process-step><jobfiletypename>proc-ntt</jobfiletypename><name>proc-keep.ntt</name></Process-step></Process>";
	/**
	 * Ids of the two accountuser rows made for each test. The author creates the script and the
	 * editor makes every later change, so the user-name joins ("usercreate", "userupdate") can be
	 * told apart.
	 */
	long authorId, editorId;
	/**
	 * Key returned by insertProcessScript. Both version rows hang off it as processscriptid.
	 */
	int scriptId;

	@BeforeEach
	void rows() throws Exception {
		authorId = TestRows.insert("insert into accountuser (username) values ('proc-author')");
		editorId = TestRows.insert("insert into accountuser (username) values ('proc-editor')");
		TestRows.insert("insert into processscripttype (processscripttypecode, processscripttypename) values (83100,'proc-type')");
		TestRows.insert("insert into processscriptsubtype (processscriptsubtypecode, processscriptsubtypename) values (83100,'proc-subtype')");
		TestRows.insert("insert into processscriptstatus (processscriptstatuscode, processscriptstatusname) values (83100,'proc-status')");
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("scriptname", "proc-script");
		script.put("description", "proc description");
		script.put("processscripttypecode", "83100");
		script.put("processscriptsubtypecode", "83100");
		script.put("processstatuscode", "83100");
		script.put("activeversionno", "1");
		script.put("createdby", String.valueOf(authorId));
		// The script row itself goes through the class under test, so activeversionno starts at
		// the "1" from the map, matching version 1 being the one with status 2.
		scriptId = new ProcessScript4().insertProcessScript(script);
		// Both versions go in with one statement. The ps3 tests show that status 2 reads back as
		// "Online" and status 1 as "Offline", so version 1 starts online and version 2 offline.
		TestRows.insert("insert into processscriptversion (processscriptid, versionno, processstatuscode, scriptdata, createdby) values (?,1,2,?,?),(?,2,1,'<Process/>',?)",
				scriptId, XML, authorId, scriptId, authorId);
	}

	@AfterEach
	void cleanup() throws Exception {
		// Versions are found through their script rows by name, so they must be deleted before the
		// scripts. In the other order the subquery would match nothing and the version rows would
		// stay behind.
		TestRows.update("delete from processscriptversion where processscriptid in (select id from processscript where scriptname like 'proc-%')");
		TestRows.update("delete from processscript where scriptname like 'proc-%'");
		TestRows.update("delete from processscripttype where processscripttypecode between 83100 and 83199");
		TestRows.update("delete from processscriptsubtype where processscriptsubtypecode between 83100 and 83199");
		TestRows.update("delete from processscriptstatus where processscriptstatuscode between 83100 and 83199");
		// Only ps5 adds jobfiletype rows, but the delete runs after every test so a failed ps5
		// leaves nothing behind.
		TestRows.update("delete from jobfiletype where jobfiletypename like 'proc-%'");
		TestRows.update("delete from accountuser where username like 'proc-%'");
	}

	private String id() {
		return String.valueOf(scriptId);
	}

	/**
	 * Resolves a version number to its row id through the script id. The id is returned as a
	 * string because the class under test takes ids as strings.
	 */
	private String versionId(int versionNo) throws Exception {
		return String.valueOf(TestRows.value("select id from processscriptversion where processscriptid=? and versionno=?", scriptId, versionNo));
	}

	private Object versionStatus(int versionNo) throws Exception {
		return TestRows.value("select processstatuscode from processscriptversion where processscriptid=? and versionno=?", scriptId, versionNo);
	}

	private Object activeVersion() throws Exception {
		return TestRows.value("select activeversionno from processscript where id=?", scriptId);
	}

	// PS1
	@Test
	void ps1_findAndReadScripts() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		// The search passes the name prefix "proc-scr", the three 83100 codes and the author
		// prefix "proc-auth", and finds the one script. The second search uses the editor's name
		// and finds nothing, so the user filter matches the creator, not whoever last updated.
		ArrayList<HashMap<String, Object>> found = ps.getProcessScriptList(null, "proc-scr", "83100", "83100", "proc-auth", "83100", null, null);
		assertEquals(1, found.size());
		assertEquals(scriptId, found.get(0).get("id"));
		assertEquals("proc-author", found.get(0).get("author"));
		assertEquals(0, ps.getProcessScriptList(null, "proc-scr", null, null, "proc-editor", null, null, null).size());

		HashMap<String, Object> script = ps.getProcessScriptById(id());
		assertEquals("proc description", script.get("description"));
		assertEquals("proc-author", script.get("usercreate"));
		// An id with no row gives an empty map rather than null. The active-version lookup for
		// that id gives 0.
		assertTrue(ps.getProcessScriptById("-83100").isEmpty());
		assertEquals(1, ps.getActiveVersionNoByProcessScriptId(id()));
		assertEquals(0, ps.getActiveVersionNoByProcessScriptId("-83100"));
	}

	// PS2
	@Test
	void ps2_editSwitchTheOnlineVersionAndPublish() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("id", id());
		script.put("scriptname", "proc-renamed");
		script.put("processstatuscode", "83100");
		script.put("activeversionno", "2");
		script.put("updatedby", String.valueOf(editorId));
		// Setting activeversionno to 2 through the update also swaps the version statuses: version
		// 1 drops to 1 (offline) and version 2 rises to 2 (online), as the next assertions check.
		ps.updateProcessScript(script);
		assertEquals("proc-renamed", ps.getProcessScriptById(id()).get("scriptname"));
		assertEquals("proc-editor", ps.getProcessScriptById(id()).get("userupdate"));
		assertEquals(1, versionStatus(1));
		assertEquals(2, versionStatus(2));

		// Switching the active version back to 1 swaps the two statuses again.
		ps.updateProcessScriptActiveVersion(id(), "1", String.valueOf(editorId));
		assertEquals(1, activeVersion());
		assertEquals(2, versionStatus(1));
		assertEquals(1, versionStatus(2));

		// An active version of "0" leaves no version online: the script reads 0 and version 1
		// drops to status 1.
		ps.updateProcessScriptActiveVersion(id(), "0", String.valueOf(editorId));
		assertEquals(0, activeVersion());
		assertEquals(1, versionStatus(1));

		ps.setPublishProcessScript(id(), "1", String.valueOf(editorId));
		// The "1" passed for publish reads back from the column as Boolean true.
		assertEquals(true, TestRows.value("select publish from processscript where id=?", scriptId));
	}

	// PS3
	@Test
	void ps3_versionsOnlineOfflineAndReads() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		// With an empty version number the call gives the online version, 1. Asked about version
		// 2, which starts offline, it gives -1.
		assertEquals(1, ps.getOnlineVersion(id(), ""));
		assertEquals(-1, ps.getOnlineVersion(id(), "2"));
		assertEquals(2, ps.getProcessScriptVersionByProcessScriptId(id()).size());
		assertEquals(2, ps.getProcessScriptVersionById(versionId(2)).get("versionno"));

		// Putting version 2 at status 2 takes version 1 offline and moves the script's active
		// version to 2. The comment and the editor are stored on the version row.
		ps.updateProcessScriptVersion(id(), versionId(2), "2", "2", "proc goes online", String.valueOf(editorId));
		assertEquals(2, versionStatus(2));
		assertEquals(1, versionStatus(1));
		assertEquals(2, activeVersion());
		HashMap<String, Object> active = ps.getProcessScriptVersionActiveVersionByProcessScriptId(id());
		assertEquals("proc goes online", active.get("comment"));
		assertEquals("proc-type", active.get("processscripttypename"));
		assertEquals("proc-subtype", active.get("processscriptsubtypename"));
		assertEquals("Online", active.get("processscriptversionstatusname"));
		assertEquals("proc-editor", active.get("userupdate"));
		assertEquals("Offline", ps.getProcessScriptVersionByProcessScriptVersionId(versionId(1)).get("processscriptversionstatusname"));
		assertEquals(2, ps.getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(id(), "2").get("versionno"));

		// Taking the only online version offline sets the active version to 0. Lookups by status 2
		// and by active version then return empty maps.
		ps.updateProcessScriptVersion(id(), versionId(2), "2", "1", null, String.valueOf(editorId));
		assertEquals(0, activeVersion());
		assertTrue(ps.getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(id(), "2").isEmpty());
		assertTrue(ps.getProcessScriptVersionActiveVersionByProcessScriptId(id()).isEmpty());
	}

	@Test
	void ps3_takingOneVersionOfflineKeepsTheActiveVersionWhileAnotherIsOnline() throws Exception {
		// Version 2 is already offline while version 1 is online, so setting version 2 to status 1
		// leaves active version 1 in place. Only the comment is written.
		new ProcessScript4().updateProcessScriptVersion(id(), versionId(2), "2", "1", "proc stays offline", String.valueOf(editorId));
		assertEquals(1, activeVersion());
		assertEquals("proc stays offline", TestRows.value("select comment from processscriptversion where id=?", versionId(2)));
	}

	// PS4
	@Test
	void ps4_lookupsByCodeOrName() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		assertEquals("proc-type", ps.getProcessScriptType("83100", null).get(0).get("processscripttypename"));
		assertEquals(83100, ps.getProcessScriptSubType(null, "proc-subtype").get(0).get("processscriptsubtypecode"));
		assertEquals(1, ps.getProcessScriptStatus("83100", "proc-status").size());
		assertEquals(0, ps.getProcessScriptStatus("83100", "proc-other").size());
		// Version status "2" is named "Online". With both filters empty the list holds at least
		// the two statuses used here.
		assertEquals("Online", ps.getProcessScriptVersionStatus("2", null).get(0).get("processscriptversionstatusname"));
		assertTrue(ps.getProcessScriptVersionStatus("", "").size() >= 2);
	}

	// PS5
	@Test
	void ps5_defaultCustomFileNamesFromTheOnlineScript() throws Exception {
		// Three of the four file types have runtimecustomization 1. proc-rtg is customizable but
		// has no step in the XML, so it never shows up. proc-off has runtimecustomization 0.
		TestRows.insert("insert into jobfiletype (jobfiletypename, runtimecustomization, seq) values ('proc-ptc',1,83101),('proc-ntt',1,83102),('proc-rtg',1,83103),('proc-off',0,83104)");
		ProcessScript4 ps = new ProcessScript4();
		HashMap<String, Object> all = ps.getActiveDefaultCustomFileByProcessScriptId(id(), null);
		assertEquals("proc-terms.ptc", all.get("proc-ptc"));
		assertEquals("proc-keep.ntt", all.get("proc-ntt"));
		assertFalse(all.containsKey("proc-rtg"));

		// A named type stops the reading there: the later proc-ntt is not read.
		HashMap<String, Object> one = ps.getActiveDefaultCustomFileByProcessScriptId(id(), "PROC-PTC");
		// "PROC-PTC" in upper case still finds the lower-case proc-ptc step, so the type name is
		// matched without regard to case. The map holds only that one entry.
		assertEquals(1, one.size());
		assertEquals("proc-terms.ptc", one.get("proc-ptc"));

		// Every version of the script now has status 1, so there is no online XML to read and the
		// result is an empty map.
		TestRows.update("update processscriptversion set processstatuscode=1 where processscriptid=?", scriptId);
		assertTrue(ps.getActiveDefaultCustomFileByProcessScriptId(id(), null).isEmpty());
	}
}
