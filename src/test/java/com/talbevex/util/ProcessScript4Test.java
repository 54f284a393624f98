package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** ProcessScript4 jobs PS1 .. PS5, on rows with codes 83100-83199 and names starting with "i13-". */
class ProcessScript4Test {
	static final String XML = "<Process><Process-step><jobfiletypename>i13-ptc</jobfiletypename><name>i13-terms.ptc</name></Process-step>"
			+ "<Process-step><jobfiletypename>i13-ntt</jobfiletypename><name>i13-keep.ntt</name></Process-step></Process>";
	long authorId, editorId;
	int scriptId;

	@BeforeEach
	void rows() throws Exception {
		authorId = TestRows.insert("insert into accountuser (username) values ('i13-author')");
		editorId = TestRows.insert("insert into accountuser (username) values ('i13-editor')");
		TestRows.insert("insert into processscripttype (processscripttypecode, processscripttypename) values (83100,'i13-type')");
		TestRows.insert("insert into processscriptsubtype (processscriptsubtypecode, processscriptsubtypename) values (83100,'i13-subtype')");
		TestRows.insert("insert into processscriptstatus (processscriptstatuscode, processscriptstatusname) values (83100,'i13-status')");
		HashMap<String, String> script = new HashMap<String, String>();
		script.put("scriptname", "i13-script");
		script.put("description", "i13 description");
		script.put("processscripttypecode", "83100");
		script.put("processscriptsubtypecode", "83100");
		script.put("processstatuscode", "83100");
		script.put("activeversionno", "1");
		script.put("createdby", String.valueOf(authorId));
		scriptId = new ProcessScript4().insertProcessScript(script);
		TestRows.insert("insert into processscriptversion (processscriptid, versionno, processstatuscode, scriptdata, createdby) values (?,1,2,?,?),(?,2,1,'<Process/>',?)",
				scriptId, XML, authorId, scriptId, authorId);
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from processscriptversion where processscriptid in (select id from processscript where scriptname like 'i13-%')");
		TestRows.update("delete from processscript where scriptname like 'i13-%'");
		TestRows.update("delete from processscripttype where processscripttypecode between 83100 and 83199");
		TestRows.update("delete from processscriptsubtype where processscriptsubtypecode between 83100 and 83199");
		TestRows.update("delete from processscriptstatus where processscriptstatuscode between 83100 and 83199");
		TestRows.update("delete from jobfiletype where jobfiletypename like 'i13-%'");
		TestRows.update("delete from accountuser where username like 'i13-%'");
	}

	private String id() {
		return String.valueOf(scriptId);
	}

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
		ArrayList<HashMap<String, Object>> found = ps.getProcessScriptList(null, "i13-scr", "83100", "83100", "i13-auth", "83100", null, null);
		assertEquals(1, found.size());
		assertEquals(scriptId, found.get(0).get("id"));
		assertEquals("i13-author", found.get(0).get("author"));
		assertEquals(0, ps.getProcessScriptList(null, "i13-scr", null, null, "i13-editor", null, null, null).size());

		HashMap<String, Object> script = ps.getProcessScriptById(id());
		assertEquals("i13 description", script.get("description"));
		assertEquals("i13-author", script.get("usercreate"));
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
		script.put("scriptname", "i13-renamed");
		script.put("processstatuscode", "83100");
		script.put("activeversionno", "2");
		script.put("updatedby", String.valueOf(editorId));
		ps.updateProcessScript(script);
		assertEquals("i13-renamed", ps.getProcessScriptById(id()).get("scriptname"));
		assertEquals("i13-editor", ps.getProcessScriptById(id()).get("userupdate"));
		assertEquals(1, versionStatus(1));
		assertEquals(2, versionStatus(2));

		ps.updateProcessScriptActiveVersion(id(), "1", String.valueOf(editorId));
		assertEquals(1, activeVersion());
		assertEquals(2, versionStatus(1));
		assertEquals(1, versionStatus(2));

		ps.updateProcessScriptActiveVersion(id(), "0", String.valueOf(editorId));
		assertEquals(0, activeVersion());
		assertEquals(1, versionStatus(1));

		ps.setPublishProcessScript(id(), "1", String.valueOf(editorId));
		assertEquals(true, TestRows.value("select publish from processscript where id=?", scriptId));
	}

	// PS3
	@Test
	void ps3_versionsOnlineOfflineAndReads() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		assertEquals(1, ps.getOnlineVersion(id(), ""));
		assertEquals(-1, ps.getOnlineVersion(id(), "2"));
		assertEquals(2, ps.getProcessScriptVersionByProcessScriptId(id()).size());
		assertEquals(2, ps.getProcessScriptVersionById(versionId(2)).get("versionno"));

		ps.updateProcessScriptVersion(id(), versionId(2), "2", "2", "i13 goes online", String.valueOf(editorId));
		assertEquals(2, versionStatus(2));
		assertEquals(1, versionStatus(1));
		assertEquals(2, activeVersion());
		HashMap<String, Object> active = ps.getProcessScriptVersionActiveVersionByProcessScriptId(id());
		assertEquals("i13 goes online", active.get("comment"));
		assertEquals("i13-type", active.get("processscripttypename"));
		assertEquals("i13-subtype", active.get("processscriptsubtypename"));
		assertEquals("Online", active.get("processscriptversionstatusname"));
		assertEquals("i13-editor", active.get("userupdate"));
		assertEquals("Offline", ps.getProcessScriptVersionByProcessScriptVersionId(versionId(1)).get("processscriptversionstatusname"));
		assertEquals(2, ps.getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(id(), "2").get("versionno"));

		ps.updateProcessScriptVersion(id(), versionId(2), "2", "1", null, String.valueOf(editorId));
		assertEquals(0, activeVersion());
		assertTrue(ps.getProcessScriptVersionByProcessScriptIdAndProcessStatusCode(id(), "2").isEmpty());
		assertTrue(ps.getProcessScriptVersionActiveVersionByProcessScriptId(id()).isEmpty());
	}

	@Test
	void ps3_takingOneVersionOfflineKeepsTheActiveVersionWhileAnotherIsOnline() throws Exception {
		new ProcessScript4().updateProcessScriptVersion(id(), versionId(2), "2", "1", "i13 stays offline", String.valueOf(editorId));
		assertEquals(1, activeVersion());
		assertEquals("i13 stays offline", TestRows.value("select comment from processscriptversion where id=?", versionId(2)));
	}

	// PS4
	@Test
	void ps4_lookupsByCodeOrName() throws Exception {
		ProcessScript4 ps = new ProcessScript4();
		assertEquals("i13-type", ps.getProcessScriptType("83100", null).get(0).get("processscripttypename"));
		assertEquals(83100, ps.getProcessScriptSubType(null, "i13-subtype").get(0).get("processscriptsubtypecode"));
		assertEquals(1, ps.getProcessScriptStatus("83100", "i13-status").size());
		assertEquals(0, ps.getProcessScriptStatus("83100", "i13-other").size());
		assertEquals("Online", ps.getProcessScriptVersionStatus("2", null).get(0).get("processscriptversionstatusname"));
		assertTrue(ps.getProcessScriptVersionStatus("", "").size() >= 2);
	}

	// PS5
	@Test
	void ps5_defaultCustomFileNamesFromTheOnlineScript() throws Exception {
		TestRows.insert("insert into jobfiletype (jobfiletypename, runtimecustomization, seq) values ('i13-ptc',1,83101),('i13-ntt',1,83102),('i13-rtg',1,83103),('i13-off',0,83104)");
		ProcessScript4 ps = new ProcessScript4();
		HashMap<String, Object> all = ps.getActiveDefaultCustomFileByProcessScriptId(id(), null);
		assertEquals("i13-terms.ptc", all.get("i13-ptc"));
		assertEquals("i13-keep.ntt", all.get("i13-ntt"));
		assertFalse(all.containsKey("i13-rtg"));

		// A named type stops the reading there: the later i13-ntt is not read.
		HashMap<String, Object> one = ps.getActiveDefaultCustomFileByProcessScriptId(id(), "I13-PTC");
		assertEquals(1, one.size());
		assertEquals("i13-terms.ptc", one.get("i13-ptc"));

		TestRows.update("update processscriptversion set processstatuscode=1 where processscriptid=?", scriptId);
		assertTrue(ps.getActiveDefaultCustomFileByProcessScriptId(id(), null).isEmpty());
	}
}
