/*
 * Exercises Training against database rows. Each test gets a fresh Rows fixture and Training
 * before it, and Rows.cleanup after it. Rows inserts one account, user, language pair, top-level
 * domain, domain, version and engine, then saves the catalog id counter and pins it to 87500, so
 * catalog rows a test derives get known ids. Cleanup writes the counter back and deletes the test
 * rows, deleting rows found through an engine or group before those rows. Tests add the extra rows
 * they need, call one job, and read results back through col or the parsed XML. The static helpers
 * also serve Training4Test.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.Fakes;
import com.talbevex.TestRows;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Training jobs T1 .. T11, on codes, ids and files 87000-87999 (new catalog files take 87500 up
 * from the saved and restored counter) and names starting with "train-". Training4Test uses the same
 * rows through {@link Rows}.
 */
class TrainingTest {
	/** The rows both Training test classes stand on: one account, domain, version and engine. */
	static class Rows {
		/**
		 * Subquery for the test engines' ids, spliced into the deletes of rows keyed by engine.
		 */
		static final String ENGINES = "select id from engineassembly where domaincode between 87000 and 87999";
		final EngineAssembly ea;
		/**
		 * A fake context from Fakes, passed to the calls that take one.
		 */
		final ServletContext ctx = Fakes.servletContext();
		/**
		 * Ids and keys of the inserted rows, held as strings because the calls under test take
		 * them that way.
		 */
		String acc, user, svid, aid, guidance;
		/**
		 * The catalog id counter as it was before the test, written back first thing in cleanup.
		 */
		Object savedCounter;

		Rows() throws Exception {
			ea = new EngineAssembly();
			// Rows go in parent first: the user takes the account number, the domain takes the
			// language pair, top-level domain and guidance ids, and the version takes the user.
			acc = s(TestRows.insert("insert into account (shortname) values ('train-account')"));
			user = s(TestRows.insert("insert into accountuser (username, accountno) values ('train-user',?)", acc));
			TestRows.insert("insert into language (languagecode, languageabbreviation) values (87001,'train-S'),(87002,'train-T')");
			TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode) values (87001,87001,87002)");
			guidance = s(TestRows.insert("insert into domaincustomizationguidance (email) values ('train@example.com')"));
			// Top-level domain 87001, not named as a test domain, whose default top-level domain
			// 87777 is the one the active-domain lookups ask for.
			TestRows.insert("insert into topleveldomain (id, accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag, defaulttopleveldomain) values (87001,?,'train-tld','train-S','train-T',0,87777)", acc);
			// Domain 87001 starts enabled, with the single site train-siteA and no version number;
			// several tests change these columns.
			TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, topleveldomainid, tempflag, disabled, domaincustomizationguidanceid, locationsite) values (87001,'train-domain',87001,87001,0,0,?,'train-siteA')", guidance);
			TestRows.insert("insert into subdomainversiontype (subdomainversiontypecode, subdomainversiontypename) values (87001,'train-type')");
			// Version 1 of the domain, with status 1, created by the test user.
			svid = s(TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode, subdomainversiontypecode, createdby) values (87001,1,1,87001,?)", user));
			ea.insertEngineAssembly(acc, "87001", "1", "0", "1", "0", "0", "0", "0", "1", "0", "1", "train-comment", user);
			// The engine's id is read back by account, domain and version.
			aid = s(ea.getEngineAssemblyInfo(null, acc, "87001", "1").get(0).get("id"));
			// The counter is saved and then pinned to 87500, so the first catalog row a test
			// derives gets id 87500 and the next gets 87501.
			savedCounter = TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'");
			TestRows.update("update counterconfig set nextvalue=87500 where `key`='datacatalogid'");
		}

		void cleanup() throws Exception {
			TestRows.update("update counterconfig set nextvalue=? where `key`='datacatalogid'", savedCounter);
			// Rows found through ENGINES are deleted before the engine rows. Otherwise the
			// subquery would find no ids and leave them in place.
			TestRows.update("delete from event where eventtypecode between 87000 and 87999 or engineassemblyid in (" + ENGINES + ")");
			TestRows.update("delete from eventarchive where id between 87000 and 87999");
			TestRows.update("delete from eventtype where eventtypecode between 87000 and 87999");
			TestRows.update("delete from processscript where scriptname like 'train-%'");
			// Join rows match by test file or by a group of a test engine, so they are deleted
			// before the groups.
			TestRows.update("delete from datagroupfilejoin where fileid between 87000 and 87999 or datagroupid in (select id from engineassemblydatagroups where engineassemblyid in (" + ENGINES + "))");
			TestRows.update("delete from enginepublication where engineassemblyid in (" + ENGINES + ")");
			TestRows.update("delete from engineassemblydatagroups where engineassemblyid in (" + ENGINES + ")");
			// The engine rows go after every row that is found through their ids.
			TestRows.update("delete from engineassembly where domaincode between 87000 and 87999");
			TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 87000 and 87999");
			// Catalog rows, derived ones included, since the counter starts inside the 87000-87999
			// range.
			TestRows.update("delete from datacatalog where id between 87000 and 87999");
			TestRows.update("delete from accountdomain where domaincode between 87000 and 87999");
			TestRows.update("delete from project where projectno between 87000 and 87999");
			TestRows.update("delete from subdomainversion where domaincode between 87000 and 87999");
			TestRows.update("delete from subdomainversiontype where subdomainversiontypecode between 87000 and 87999");
			TestRows.update("delete from domain where domaincode between 87000 and 87999");
			TestRows.update("delete from topleveldomain where id between 87000 and 87999");
			// Default top-level domains are inserted only by the foundation test.
			TestRows.update("delete from defaulttopleveldomain where id between 87000 and 87999");
			TestRows.update("delete from domaincustomizationguidance where email='train@example.com'");
			TestRows.update("delete from languagepair where languagepaircode between 87000 and 87999");
			TestRows.update("delete from language where languagecode between 87000 and 87999");
			// Training servers from the server pool test, matched by decoder type.
			TestRows.update("delete from trainingserver where decodertype like 'train-%'");
			TestRows.update("delete from user_ where userId between 87000 and 87999");
			// Users are deleted before accounts, since users carry the account number.
			TestRows.update("delete from accountuser where username like 'train-%'");
			TestRows.update("delete from account where shortname like 'train-%'");
		}

		/** A ready catalog file of the test account. */
		void file(int id, String name, int type) throws Exception {
			// Every file gets path /train, languages train-S and train-T with variant -US, catalog
			// type 2 and a fixed update time, which the XML assertions match exactly.
			TestRows.insert("insert into datacatalog (id, accountno, filename, filepath, sourcelanguageabbreviation, targetlanguageabbreviation, targetlanguagevariant, datacatalogfiletypecode, datacatalogtype, updateddate) values (?,?,?,'/train',?,?,'-US',?,2,'2026-01-02 03:04:05')",
					id, acc, name, "train-S", "train-T", type);
		}

		String group(String groupId, String type) throws Exception {
			// The group is named 'train-' plus the group id, and its row id is returned as a
			// string for the config and join calls.
			return s(ea.insertEngineAssemblyDataGroups(aid, "train-" + groupId, groupId, "train-desc", type, user));
		}

		/** Event types 87001 (process type 2, engine events) and 87002 (process type 1, file events). */
		void eventTypes() throws Exception {
			// Both event types share one script, whose name the queue reports as scriptname.
			long script = TestRows.insert("insert into processscript (scriptname) values ('train-script')");
			TestRows.insert("insert into eventtype (eventtypecode, eventtypename, processscriptid, processtype) values (87001,'train-engine',?,2),(87002,'train-file',?,1)", script, script);
		}

		/**
		 * An engine with PP-A (files 87001, 87002), LM-A (87003) and TS-A (the tuning and test sets
		 * 87004, 87005): PP-A listed for the phrase table, source confidence, decompounding (off) and
		 * reordering, LM-A for the language model, true-casing (target only) and recasing.
		 */
		void assembly() throws Exception {
			file(87001, "train-a.txt", 9);
			file(87002, "train-b.txt", 9);
			file(87003, "train-mono.txt", 12);
			file(87004, "train.tuningset.txt", 15);
			file(87005, "train.testset.txt", 16);
			// Group types: PP-A is 1, LM-A is 2 and TS-A is 4.
			String pp = group("PP-A", "1"), lm = group("LM-A", "2"), ts = group("TS-A", "4");
			ea.insertDataGroupFiles(pp, "87001");
			ea.insertDataGroupFiles(pp, "87002");
			ea.insertDataGroupFiles(lm, "87003");
			ea.insertDataGroupFiles(ts, "87004");
			ea.insertDataGroupFiles(ts, "87005");
			// Only 87002 gets multipliers, 2 for phrase pairs and 3 for the language model; the
			// other files show an empty multiplier.
			TestRows.update("update datagroupfilejoin set phrasepairmultiplier=2, languagemodelmultiplier=3 where fileid=87002");
			// Each config entry is 'g', the group type, '_' and the group row id, so if PP-A were
			// stored as row 5 the phrase table would read g1_5.
			ea.updateEngineAssemblyConfigXML(aid, "<a><phrase_table>g1_" + pp + "</phrase_table><language_model>g2_" + lm + "</language_model><tuning_and_testset>g4_" + ts
					+ "</tuning_and_testset><source_confidence>g1_" + pp + "</source_confidence><true_case>g2_" + lm + "</true_case><recase_capitalize>g2_" + lm
					+ "</recase_capitalize><decompounding>g1_" + pp + "</decompounding><reordering>g1_" + pp + "</reordering></a>", user);
			// The settings text gives distortion limit 6 and beam threshold 0.5, which the XML
			// shows as tuning values. Recasing and evaluation of distortions are switched on.
			TestRows.update("update engineassembly set advancedsettingsxml=?, recasing=1, evaluatedistortions=1 where id=?", "[distortion-limit]\n6\n[beam-threshold]\n0.5", aid);
		}
	}

	static String s(Object o) {
		// Uses String.valueOf, so a null becomes the text 'null' rather than an exception.
		return String.valueOf(o);
	}

	static Xml xml(String text) throws Exception {
		return new Xml(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	static Object col(String table, String column, Object id) throws Exception {
		// Table and column are joined into the SQL text; only the id is bound as a parameter.
		return TestRows.value("select " + column + " from " + table + " where id=?", id);
	}

	Rows r;
	Training t;

	@BeforeEach
	void rows() throws Exception {
		r = new Rows();
		t = new Training();
	}

	@AfterEach
	void cleanup() throws Exception {
		r.cleanup();
	}

	// ---- T1, T2 ----

	@Test
	void t1_getEventQueueListsEngineAndFileEventsLiveAndArchived() throws Exception {
		r.eventTypes();
		r.file(87001, "train-a.txt", 9);
		// The link from file 87001 to the version is what gives the file event version 1.
		TestRows.insert("insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid) values (87001,?)", r.svid);
		EventMonitor em = new EventMonitor();
		// The engine event is keyed by the engine id; the file event is keyed by catalog file
		// 87001, with status argument 2.
		String engineEvent = s(em.insertEventMonitor("87001", "0", "5", "&train", r.acc, "", r.aid, r.aid, r.user));
		String fileEvent = s(em.insertEventMonitor("87002", "2", "5", "&train", r.acc, "", "", "87001", r.user));
		// An archived engine event with a start date and an older creation date than the live
		// events.
		TestRows.insert("insert into eventarchive (id, eventtypecode, statuscode, dataid, accountno, createddate, createdby, startdate) values (87001,87001,2,?,?,'2020-01-01',?,'2020-01-01 01:00:00')", r.aid, r.acc, r.user);

		// Only the account filter is set, which returns two live events and the archive row.
		ArrayList<HashMap<String, Object>> q = t.getEventQueue("", "", "", r.acc, "", "", "", "", "", "", "", "", "", "");
		assertEquals(3, q.size());
		HashMap<String, Object> e = q.get(1);
		assertEquals(engineEvent, s(e.get("eventid")), "newest first, then by id");
		assertEquals("Queued", e.get("statusname"));
		assertEquals("train-script", e.get("scriptname"));
		assertEquals("train-user", e.get("username"));
		assertEquals("train-account", e.get("accountname"));
		assertEquals("train-S-train-T", e.get("languagepairname"));
		assertEquals("train-domain", e.get("domainname"));
		// datatype is 1 for the engine event and 2 for the file event.
		assertEquals("1", e.get("datatype"));
		assertEquals(1, e.get("versionno"));
		assertEquals(fileEvent, s(q.get(0).get("eventid")));
		assertEquals("2", q.get(0).get("datatype"), "a file event takes its version through the catalog");
		assertEquals(1, q.get(0).get("versionno"));
		assertEquals("87001", s(q.get(2).get("eventid")));
		assertNotNull(q.get(2).get("startdate"), "the archive keeps its start date");

		// Totals take the list's filters without the paging pair; the third filter at 2 keeps both
		// live rows.
		assertEquals(2, t.getEventQueueTotal("", "", "2", r.acc, "", "", "", "", "", "", "", ""));
		// The eleventh filter at 1 leaves one row.
		assertEquals(1, t.getEventQueueTotal("", "", "", r.acc, "", "", "", "", "", "", "1", ""));
		assertEquals(2, t.getEventQueueTotal("", "", "", r.acc, "", "", "87001", "87001", "1", "", "2", r.aid));
		// The tenth filter takes a comma-separated list of event ids; with the eleventh at 2, only
		// one listed event is counted.
		assertEquals(1, t.getEventQueueTotal("", "", "", "", "", "", "", "", "", engineEvent + "," + fileEvent, "2", ""));
		// The first two filters bound the creation date around the archive row's, and with the
		// user in the sixth, only that row counts.
		assertEquals(1, t.getEventQueueTotal("2019-01-01", "2021-01-01", "", r.acc, "", r.user, "", "", "", "", "", ""));
		// The ninth filter at 2 matches none of the three rows.
		assertEquals(0, t.getEventQueueTotal("", "", "", r.acc, "", "", "", "", "2", "", "", ""));
		// The last two arguments page the list.
		ArrayList<HashMap<String, Object>> page = t.getEventQueue("", "", "", r.acc, "", "", "", "", "", "", "", "", "1", "1");
		assertEquals(1, page.size());
		assertEquals(engineEvent, s(page.get(0).get("eventid")), "offset 1, one row");
	}

	@Test
	void t2_updatePriorityNo() throws Exception {
		String id = s(new EventMonitor().insertEventMonitor("87001", "0", "100", "&train", r.acc, "", r.aid, r.aid, r.user));
		t.updatePriorityNo(id, "7");
		assertEquals(7, col("event", "priority", id));
		// A priority that is not a number throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> t.updatePriorityNo(id, "high"));
	}

	// ---- T3 ----

	@Test
	void t3_registerScriptEventsDeriveCatalogFilesAndAreFoundAsProcessing() throws Exception {
		r.group("PP-A", "1");
		r.file(87001, "train-a.txt", 9);
		// The stored parent path, under which the derived file's path is built.
		TestRows.update("update datacatalog set filepath='00087/DataCatalog/Set-1/87001' where id=87001");
		// The same engine is registered twice: once with the user name and the full engine type,
		// and once with the user id and the basic type.
		t.registerEventMonitor("87001", r.aid, "train-user", r.acc, "&enginetype=full", r.ctx);
		t.registerEventMonitor("87001", r.aid, r.user, r.acc, "&enginetype=basic", r.ctx);
		// The full registration gets priority 99 and the basic one 100; the full one still stores
		// the user's id as createdby.
		assertEquals(99, TestRows.value("select priority from event where engineassemblyid=? and dataid=? and eventargs like '%full'", r.aid, r.aid));
		assertEquals(Integer.valueOf(r.user), TestRows.value("select createdby from event where eventargs like '%full' and engineassemblyid=?", r.aid));
		assertEquals(100, TestRows.value("select priority from event where eventargs like '%basic' and engineassemblyid=?", r.aid));

		// Derives a catalog row from file 87001 and queues its event. The result holds the new id,
		// the event id and the relative path.
		String[] lm = t.registerLMScriptEventMonitor(r.aid, "87001", r.acc, "/acc/00087/DataCatalog/Set-1/87001/train-a.txt", "/acc", r.svid, "12", "train-S", "train-T", r.acc, r.user, "50", "txt", r.ctx);
		assertEquals("87500", lm[0]);
		// Worked path: the parent path, then the new id 87500, then the input name with
		// .LMData.txt appended.
		assertEquals("00087/DataCatalog/Set-1/87001/87500/train-a.txt.LMData.txt", lm[2]);
		assertEquals(87001, col("datacatalog", "derivativeparentid", 87500));
		assertEquals(87001, col("datacatalog", "topderivativeparentid", 87500));
		assertEquals(292, col("datacatalog", "processlinkid", 87500));
		// File type 12 and priority 50 come from the '12' and '50' arguments.
		assertEquals(12, col("datacatalog", "datacatalogfiletypecode", 87500));
		assertEquals(4, col("datacatalog", "datacatalogstatuscode", 87500));
		assertEquals(53, col("event", "eventtypecode", lm[1]));
		assertEquals(50, col("event", "priority", lm[1]));
		assertEquals(87500, col("event", "dataid", lm[1]));
		String args = s(col("event", "eventargs", lm[1]));
		assertTrue(args.contains("&language=train-T&truecase=true&reorder=false"), args);
		// Here the output path is URL-encoded in the arguments, with each '/' becoming %2F, and
		// the new id closes the string.
		assertTrue(args.endsWith("&outputpath=" + URLEncoder.encode("/acc/" + lm[2], "UTF-8") + "&datacatalogid=87500"), args);

		String[] pp = t.registerPPScriptEventMonitor(r.aid, "87001", r.acc, "/acc/train-a.txt", "/acc", r.svid, "18", "train-S", "train-T", r.acc, r.user, "50", "txt", r.ctx);
		assertEquals("87501", pp[0]);
		assertEquals(54, col("event", "eventtypecode", pp[1]));
		assertEquals(293, col("datacatalog", "processlinkid", 87501));
		args = s(col("event", "eventargs", pp[1]));
		// dc carries the parent file id.
		assertTrue(args.contains("&truecase=false&truecasetarget=true&reorder=true&decompound=false&dc=87001&"), args);

		// Events on file 87001 for this engine and process link 292: only the LM event matches,
		// and it carries the derived file's name.
		ArrayList<HashMap<String, Object>> processing = t.checkProcessingFile("87001", r.aid, "292");
		assertEquals(1, processing.size());
		assertEquals(lm[1], s(processing.get(0).get("id")));
		assertEquals("train-a.txt.LMData.txt", processing.get(0).get("filename"));
		TestRows.update("update event set statuscode=9 where id=?", pp[1]);
		// Setting status 9 in the table takes the PP event out of the lookup.
		assertEquals(0, t.checkProcessingFile("87001", r.aid, "293").size(), "a finished event is no longer processing");
		assertEquals(0, t.checkProcessingFile("87001", "87999", "292").size());
	}

	@Test
	void t3_insertDataCatalogWithoutParentFilesUnderTheAccountAndAnUnknownParentInsertsNothing() throws Exception {
		// An empty parent id files the output under the account, and '%20' in the name becomes a
		// space.
		String[] root = t.InsertDataCatalog("", r.acc, "/out/train%20b.rtt", "/acc", r.user, r.svid, "12", "train-S", "train-T", "292", "1", r.ctx);
		// Worked path: the account number is padded to five digits (87 becomes 00087), followed by
		// DataCatalog/Set-1 and id 87500.
		String path = String.format("%05d", Integer.parseInt(r.acc)) + "/DataCatalog/Set-1/87500";
		assertArrayEquals(new String[] { "87500", "/acc/" + path + "/train b.rtt", path + "/train b.rtt" }, root);
		assertEquals("R", col("datacatalog", "processdatastatus", 87500), "an .rtt output is ready");
		assertEquals("train-S", col("datacatalog", "sourcelanguageabbreviation", 87500));
		// No parent id is stored for a root output.
		assertNull(col("datacatalog", "derivativeparentid", 87500));
		// The same call with a .txt name takes 87501 and leaves the ready status unset.
		t.InsertDataCatalog("", r.acc, "/out/train.txt", "/acc", r.user, r.svid, "12", "train-S", "train-T", "292", "1", r.ctx);
		assertNull(col("datacatalog", "processdatastatus", 87501));

		// An unknown parent gives three nulls and takes no counter value, so after 87500 and 87501
		// the counter stands at 87502.
		assertArrayEquals(new String[3], t.InsertDataCatalog("87999", r.acc, "/out/x.txt", "/acc", r.user, r.svid, "12", "", "", "292", "1", r.ctx));
		assertEquals(87502, ((Number) TestRows.value("select nextvalue from counterconfig where `key`='datacatalogid'")).intValue());
	}

	// ---- T4 ----

	@Test
	void t4_domainLookups() throws Exception {
		// The decoder type is set on the domain so it can be seen coming back in the lookup.
		TestRows.update("update domain set decodertype=3 where domaincode=87001");
		HashMap<String, Object> d = t.getDomain("87001", "1").get(0);
		assertEquals("train-domain", d.get("domainname"));
		// The row's id is the engine's id, and accountno is the test account.
		assertEquals(Integer.valueOf(r.aid), d.get("id"));
		assertEquals(Integer.valueOf(r.acc), d.get("accountno"));
		assertEquals(true, d.get("truecasetarget"), "the engine's flag");
		assertEquals(3, d.get("decodertype"), "decoder settings from the domain");
		assertNull(d.get("activeversionno"));
		assertEquals(0, t.getDomain("87001", "2").size());

		// The default top-level domain lookup by domain code returns the top-level name.
		assertEquals("train-tld", t.getDefaultToplevelDomain("87001").get(0).get("topleveldomainname"));
		// With the last flag false the active domain is found; with it true only test domains
		// count, and this domain is not one yet.
		assertEquals(1, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", false).size());
		assertEquals(0, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", true).size());
		assertFalse(t.isTestDomain("87001"));
		TestRows.update("update topleveldomain set topleveldomainname='train-Test' where id=87001");
		assertTrue(t.isTestDomain("87001"));
		// Renaming the top-level domain to train-Test makes domain 87001 a test domain for both
		// lookups.
		assertEquals(87001, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", true).get(0).get("domaincode"));
		TestRows.update("update domain set disabled=1 where domaincode=87001");
		// A disabled domain is no longer active.
		assertEquals(0, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", false).size());

		assertEquals("1", t.getDomainVersionNo("87001"), "no version yet reads as 1");
		// Once a version number is stored, it is returned as text.
		TestRows.update("update domain set versionno=3 where domaincode=87001");
		assertEquals("3", t.getDomainVersionNo("87001"));
		assertEquals("", t.getDomainVersionNo("87999"));

		// Enabled again before the released-version lookup.
		TestRows.update("update domain set disabled=0 where domaincode=87001");
		assertEquals(0, t.getPreviousReleasedDomain("87001", "1").size(), "not released");
		// Status 7 on the version lets the lookup return it with its type name.
		TestRows.update("update subdomainversion set subdomainversionstatuscode=7 where id=?", r.svid);
		assertEquals("train-type", t.getPreviousReleasedDomain("87001", "1").get(0).get("subdomainversiontypename"));

		// Project 87001 of the account on domain 87001 lets getProject join the user, account,
		// guidance email and folder.
		TestRows.insert("insert into project (projectno, accountno, foldername, domaincode) values (87001,?,'train-folder',87001)", r.acc);
		HashMap<String, Object> p = t.getProject(r.acc, "87001", "1").get(0);
		assertEquals("train-user", p.get("username"));
		assertEquals(87001, p.get("projectno"));
		assertEquals(Integer.valueOf(r.user), p.get("id"));
		assertEquals("train@example.com", p.get("email"));
		assertEquals("train-account", p.get("shortname"));
		assertEquals("train-folder", p.get("foldername"));
		assertEquals(0, t.getProject(r.acc, "87001", "2").size());
	}

	// ---- T5 ----

	@Test
	void t5_publishTheFirstVersionActivatesTheDomainAndLinksTheAccount() throws Exception {
		// Disabled first so the publish can be seen enabling it.
		TestRows.update("update domain set disabled=1 where domaincode=87001");
		// This form takes an NMT site, stored in locationsitenmt, just before the account and
		// user.
		t.publishDomain("87001", "1", true, "87009", "train-cap", "2", "train-siteB", "train-siteCap", "train-nmt", r.acc, r.user);
		assertEquals(6, col("subdomainversion", "subdomainversionstatuscode", r.svid));
		assertEquals(2, col("subdomainversion", "capitalizeversionno", r.svid));
		assertNotNull(col("subdomainversion", "releasedate", r.svid));
		assertEquals(1, TestRows.value("select versionno from domain where domaincode=87001"));
		// Worked list: train-siteA from Rows, then ',train-siteB' appended.
		assertEquals("train-siteA,train-siteB", TestRows.value("select locationsite from domain where domaincode=87001"));
		assertEquals("train-nmt", TestRows.value("select locationsitenmt from domain where domaincode=87001"));
		assertEquals(87009, TestRows.value("select capitalizecode from domain where domaincode=87001"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=87001"));
		// The account is linked to the domain with the domain's language pair.
		assertEquals(87001, TestRows.value("select languagepaircode from accountdomain where domaincode=87001 and accountno=?", r.acc));

		t.publishDomain("87001", "1", false, "", "", "", "train-siteB", "", r.acc, r.user);
		assertEquals("train-siteA,train-siteB", TestRows.value("select locationsite from domain where domaincode=87001"), "a known site is not added twice");
	}

	@Test
	void t5_laterVersionsMoveTheDomainOnlyInProduction() throws Exception {
		// The domain already has version 1 before version 2 is published.
		TestRows.update("update domain set versionno=1 where domaincode=87001");
		String v2 = s(TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (87001,2,4)"));
		// publishDomain with the flag false sets version 2 to status 6 but leaves the domain at
		// version 1.
		t.publishDomain("87001", "2", false, "", "", "", "train-siteB", "", r.acc, r.user);
		assertEquals(6, col("subdomainversion", "subdomainversionstatuscode", v2));
		assertEquals(1, TestRows.value("select versionno from domain where domaincode=87001"));
		// DiagnosticPublishDomain with status 7 moves the domain to version 2; neither call adds
		// train-siteB to the site list.
		t.DiagnosticPublishDomain("87001", "2", "7", false, "", "", "", "train-siteB", "", "", r.acc, r.user);
		assertEquals(7, col("subdomainversion", "subdomainversionstatuscode", v2));
		assertEquals(2, TestRows.value("select versionno from domain where domaincode=87001"));
		assertEquals("train-siteA", TestRows.value("select locationsite from domain where domaincode=87001"));
	}

	@Test
	void t5_aDomainWithoutLanguagePairRollsTheWholePublishBack() throws Exception {
		TestRows.update("update domain set languagepaircode=null where domaincode=87001");
		// Publish throws NumberFormatException, and the test finds the version status, the domain
		// version and the account link as they were before the call.
		assertThrows(NumberFormatException.class, () -> t.publishDomain("87001", "1", false, "", "", "", "train-siteB", "", r.acc, r.user));
		assertEquals(1, col("subdomainversion", "subdomainversionstatuscode", r.svid));
		assertNull(TestRows.value("select versionno from domain where domaincode=87001"));
		assertNull(TestRows.value("select id from accountdomain where domaincode=87001"));
	}

	// ---- T6 ----

	static Hashtable<String, String> progress(String start, String status) {
		// Only the preparation start and status vary between calls; the end times, training times
		// and training status 3 are fixed.
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("datapreparationstart", start);
		h.put("datapreparationend", "2026-01-02 04:00:00");
		h.put("datapreparationstatus", status);
		h.put("trainingstart", "2026-01-02 05:00:00");
		h.put("trainingend", "2026-01-02 06:00:00");
		h.put("trainingstatus", "3");
		return h;
	}

	@Test
	void t6_updateGroupProcessInfoStoresPhraseTableAndLanguageModelProgress() throws Exception {
		String pp = r.group("PP-A", "1"), lm = r.group("LM-A", "2");
		Hashtable<String, Hashtable<String, String>> info = new Hashtable<String, Hashtable<String, String>>();
		// Keys are a stage name and a group id joined by a '|'.
		info.put("phrasetable|PP-A", progress("2026-01-02 03:00:00", "2"));
		info.put("languagemodel|LM-A", progress("2026-01-03 03:00:00", "1"));
		// A recaser key on PP-A, whose later start and status 9 must not reach PP-A's phrase table
		// columns.
		info.put("recaser|PP-A", progress("2030-01-01 00:00:00", "9"));
		// The user id passed here goes to updatedby.
		t.updateGroupProcessInfo(r.aid, info, "87011", "87012", r.user);
		// PP-A keeps the phrasetable key's start, read back with a trailing '.0'.
		assertEquals("2026-01-02 03:00:00.0", s(col("engineassemblydatagroups", "phrasetabledatapreparationstartdate", pp)));
		assertEquals(2, col("engineassemblydatagroups", "phrasetabledatapreparationstatus", pp));
		assertEquals(3, col("engineassemblydatagroups", "phrasetabletrainingstatus", pp));
		assertEquals(87012, col("engineassemblydatagroups", "phrasetabletrainingjobid", pp));
		// PP-A gets no language model values.
		assertNull(col("engineassemblydatagroups", "languagemodeltrainingstatus", pp));
		assertEquals("2026-01-03 03:00:00.0", s(col("engineassemblydatagroups", "languagemodeldatapreparationstartdate", lm)));
		// The third argument, 87011, is LM-A's preparation job id.
		assertEquals(87011, col("engineassemblydatagroups", "languagemodeldatapreparationjobid", lm));
		assertEquals(Integer.valueOf(r.user), col("engineassemblydatagroups", "updatedby", lm));

		info.clear();
		info.put("phrasetable|PP-A", progress("2027-01-01 00:00:00", "5"));
		info.put("languagemodel", progress("2027-01-01 00:00:00", "5"));
		// The call throws ArrayIndexOutOfBoundsException.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> t.updateGroupProcessInfo(r.aid, info, "1", "1", r.user));
		assertEquals(2, col("engineassemblydatagroups", "phrasetabledatapreparationstatus", pp), "a key without a group rolls every key back");
	}

	// ---- T7 ----

	@Test
	void t7_tuningAndTestFiles() throws Exception {
		// Two tuning files of type 15, of which only 87001 is joined to the type-4 group.
		r.file(87001, "train.tuningset.txt", 15);
		r.file(87002, "train.tuningset2.txt", 15);
		String ts = r.group("TS-TUNINGDATA", "4");
		r.ea.insertDataGroupFiles(ts, "87001");
		// A type-1 group with no files, which the lookup does not return.
		r.group("PP-A", "1");
		ArrayList<HashMap<String, Object>> files = t.getTUTSFile("87001", "1");
		assertEquals(1, files.size());
		HashMap<String, Object> f = files.get(0);
		assertEquals("TS-TUNINGDATA", f.get("groupid"));
		assertEquals(87001, f.get("fileid"));
		assertEquals("train.tuningset.txt", f.get("filename"));
		assertEquals(0, t.getTUTSFile("87001", "2").size());

		t.updateTUTSFilename("87001", "train.tuningset.tok");
		assertEquals("train.tuningset.tok", col("datacatalog", "filename", 87001));
		// Points the join row, found by its join id, at file 87002.
		t.updateDataGroupFileJoinTUTSFile(s(f.get("datagroupfilejoinid")), "87002");
		assertEquals(87002, col("datagroupfilejoin", "fileid", f.get("datagroupfilejoinid")));
		t.updateDataGroupFileJoinTUTSFile(s(f.get("datagroupfilejoinid")), "");
		assertEquals("train.tuningset2.txt", t.getTUTSFile("87001", "1").get(0).get("filename"), "an empty file id changes nothing");
	}

	// ---- T8 ----

	@Test
	void t8_advancedSettingsDistortionsAndPublications() throws Exception {
		// The two-argument form writes the SMT column; the NMT form writes nmtadvancedsettingsxml.
		t.updateAdvancedSettingsXml(r.aid, "train-smt");
		t.updateAdvancedSettingsXml(r.aid, "train-nmt", "NMT");
		assertEquals("train-smt", col("engineassembly", "advancedsettingsxml", r.aid));
		assertEquals("train-nmt", col("engineassembly", "nmtadvancedsettingsxml", r.aid));
		t.updateDistortionResults(r.aid, "train-distortions");
		assertEquals("train-distortions", col("engineassembly", "distortionresults", r.aid));

		// A publication with status new; its id comes back as an int.
		int pub = r.ea.insertEnginePublication(r.aid, "1", "localhost", "train-u", "train-p", "/train", "new", "train-data", r.user);
		HashMap<String, Object> p = t.getEnginePublication(r.aid).get(0);
		assertEquals("new", p.get("status"));
		assertEquals("localhost", p.get("server"));
		t.updateEnginePublicationStatus(s(pub), "published");
		// An empty id changes no row.
		t.updateEnginePublicationStatus("", "lost");
		assertEquals("published", t.getEnginePublication(r.aid).get(0).get("status"));
		assertEquals(0, t.getEnginePublication("87999").size());
	}

	@Test
	void t8_aDecoderTypeOtherThanSmtOrNmtBuildsNoColumnAndFails() throws Exception {
		// 'SMT' in capitals writes the SMT column.
		t.updateAdvancedSettingsXml(r.aid, "train-smt", "SMT");
		// Lower-case 'smt' matches neither form, and the call throws SQLException with neither
		// column written.
		assertThrows(SQLException.class, () -> t.updateAdvancedSettingsXml(r.aid, "train-x", "smt"));
		assertEquals("train-smt", col("engineassembly", "advancedsettingsxml", r.aid));
		assertNull(col("engineassembly", "nmtadvancedsettingsxml", r.aid));
	}

	// ---- T9 ----

	@Test
	void t9_generateEssemblyXmlParsesAndCarriesEachFile() throws Exception {
		r.assembly();
		String text = t.generateEssemblyXML(r.aid, "1", new Common());
		Xml x = xml(text);
		// The header holds the domain code, account name and source language.
		assertEquals("87001", x.getValueByXPath("/xml/header", "domaincode"));
		assertEquals("train-account", x.getValueByXPath("/xml/header", "accountname"));
		assertEquals("train-S", x.getValueByXPath("/xml/header", "sourcelang"));
		assertEquals("1", x.getValueByXPath("/xml/assembly/properties", "sourceconfidence"));
		String pp = "/xml/assembly/datagroups/bilingual/datagroup[@id='PP-A']/groupfiles/";
		// filetypecode 9 shows as bitext, the target language joins train-T and the variant -US,
		// and lastchangedate is the fixed update time with '.0'.
		assertEquals("/train/train-a.txt", x.getValueByXPath(pp + "file[@id='87001' and @filetype='bitext' and @filetypecode='9' and @sourcelang='train-S' and @targetlang='train-T-US' and @lastchangedate='2026-01-02 03:04:05.0']", "path"));
		assertEquals("/train/train-b.txt", x.getValueByXPath(pp + "file[@id='87002']", "path"));
		assertEquals("/train/train-mono.txt", x.getValueByXPath("/xml/assembly/datagroups/targetlanguagemonolingual/datagroup[@id='LM-A']/groupfiles/file[@filetype='plaintext']", "path"));
		assertEquals("/train/train-a.txt", x.getValueByXPath("/xml/assembly/datagroups/targetlanguagemonolingual/datagroup[@id='LM-A']/groupfiles/file[@id='87001']", "path"), "client bilingual files also feed the LM");
		// The tuning set file appears under the tuning and test sets with filetype tuningset.
		assertEquals("/train/train.tuningset.txt", x.getValueByXPath("/xml/assembly/datagroups/tuningandtestset/datagroup/groupfiles/file[@filetype='tuningset']", "path"));

		String a = "/xml/assembly/assembly/";
		assertEquals("tokenized", x.getValueByXPath(a + "phrasetable/datagroup[@id='PP-A' and @maximumphraselength='5' and count(groupfiles/file)=2 and groupfiles/file[@id='87002' and @multiplier='2']]", "groupfilesmerged"));
		// PP-A's reordering table has no groupfiles element.
		assertEquals("", x.getValueByXPath(a + "reorderingtable/datagroup[@id='PP-A']", "groupfiles"));
		assertEquals("tokenized", x.getValueByXPath(a + "sourceconfidence/datagroup[@id='PP-A' and count(groupfiles/file)=2]", "groupfilesmerged"));
		// The language model holds three files: 87003 with an empty multiplier, and PP-A's file
		// 87001 among them.
		assertEquals("tokenized", x.getValueByXPath(a + "languagemodel/datagroup[@id='LM-A' and count(groupfiles/file)=3 and groupfiles/file[@id='87003' and @multiplier='']]", "groupfilesmerged"));
		// The TS-A group feeds the tuning set with 87004 and the test set with 87005.
		assertEquals("tokenized", x.getValueByXPath(a + "tuningset/datagroup[@id='TS-A' and count(groupfiles/file)=1 and groupfiles/file/@id='87004']", "format"));
		assertEquals("tokenized", x.getValueByXPath(a + "testset/datagroup[@id='TS-A' and groupfiles/file/@id='87005']", "format"));
		assertTrue(has(x, a + "reordering/datagroup[@id='PP-A' and count(groupfiles/file)=2]/groupfilesmerged/sourcepath"));
		// The true-caser has a target path and no source path.
		assertTrue(has(x, a + "truecaser/datagroup[@id='LM-A']/groupfilesmerged[targetpath and not(sourcepath)]"), "target-only true-casing");
		assertTrue(has(x, a + "recaser/datagroup[@id='LM-A' and groupfiles/file/@id='87003']/groupfilesmerged/targetpath"));
		assertFalse(has(x, a + "decompounder"), "decompounding is off");
		// Distortion limit 6 and beam threshold 0.5 come from the settings text, and
		// evaluationdistortions comes from the engine flag.
		assertEquals("6", x.getValueByXPath("/xml/assembly/advancedsettings/tuning", "distortionlimit"));
		assertEquals("0.5", x.getValueByXPath("/xml/assembly/advancedsettings/tuning", "beamthreshold"));
		assertEquals("1", x.getValueByXPath("/xml/assembly/advancedsettings/tuning", "evaluationdistortions"));
		assertEquals("<xml></xml>", t.generateEssemblyXML("87999", "1", new Common()), "no engine rows");
	}

	/** Whether the condition holds on the document, tested through the header it always has. */
	static boolean has(Xml x, String condition) throws Exception {
		// The condition becomes a predicate on the header: has(x, a + "decompounder") asks
		// /xml/header[/xml/assembly/assembly/decompounder] for domaincode, which is empty when no
		// such node exists.
		return !x.getValueByXPath("/xml/header[" + condition + "]", "domaincode").isEmpty();
	}

	@Test
	void t9_foundationGroupsPointAtTheirTrainedModelsOrAreDropped() throws Exception {
		// Default top-level domain 87777 with the test languages, with foundation domain 87002
		// placed under a top-level domain pointing at it.
		TestRows.insert("insert into defaulttopleveldomain (id, sourcelanguage, targetlanguage) values (87777,'train-S','train-T')");
		TestRows.insert("insert into topleveldomain (id, accountno, topleveldomainname, tempflag, defaulttopleveldomain) values (87002,?,'train-ftld',0,87777)", r.acc);
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid, tempflag, versionno) values (87002,'train-foundation',87002,0,1)");
		r.file(87001, "train-a.txt", 9);
		String pp = r.group("PP-A", "1");
		r.ea.insertDataGroupFiles(pp, "87001");
		// Two type-1 groups, PP-F and PP-G, created with domain 87002 and 'true'.
		String f = s(r.ea.insertEngineAssemblyDataGroups(r.aid, "train-f", "PP-F", "train-d", "1", "87002", "1", "true", r.user));
		String g = s(r.ea.insertEngineAssemblyDataGroups(r.aid, "train-g", "PP-G", "train-d", "1", "87002", "1", "true", r.user));
		// The phrase table lists the client group and both foundation groups.
		r.ea.updateEngineAssemblyConfigXML(r.aid, "<a><phrase_table>g1_" + pp + ",g1_" + f + ",g1_" + g + "</phrase_table></a>", r.user);
		// The settings name a phrase model for PP-F and a reordering model RO-F; PP-G has no line.
		TestRows.update("update engineassembly set advancedsettingsxml=? where id=?",
				"[feature]\nPhraseDictionaryMemory name=PP-F num-features=4 path=/models/pp input-factor=0\nLexicalReordering name=RO-F num-features=6 path=/models/ro type=x\n", r.aid);

		// The second argument here is the account number.
		String text = t.generateEssemblyXML(r.aid, r.acc, new Common());
		Xml x = xml(text);
		String a = "/xml/assembly/assembly/";
		// PP-F is marked as a foundation group and points at its phrase model path.
		assertTrue(has(x, a + "phrasetable/datagroup[@id='PP-F' and @foundation='true']/traineddata/@modelpath='/models/pp'"), text);
		// PP-F's reordering table points at the RO-F model path.
		assertTrue(has(x, a + "reorderingtable/datagroup[@id='PP-F']/traineddata/@modelpath='/models/ro'"), text);
		// PP-A keeps its file list but has no merged files, since the engine has a foundation
		// group.
		assertTrue(has(x, a + "phrasetable/datagroup[@id='PP-A' and not(groupfilesmerged) and groupfiles/file/@id='87001']"), "a client group of an engine with a foundation");
		assertFalse(text.contains("id=\"PP-G\" refid"), "a foundation group without a trained model is dropped");
		assertFalse(has(x, "/xml/assembly/datagroups/bilingual/datagroup[@id='PP-G']"));
		assertFalse(has(x, a + "phrasetable/datagroup[@id='PP-G']"));
	}

	@Test
	void t9_getBinaryPathReadsTheTrainedModelOfAGroup() {
		// Feature lines name a group with name= and a model with path=.
		String ini = "[feature]\nPhraseDictionaryMemory name=PP-F num-features=4 path=/models/pp input-factor=0\nKENLM name=LM-F factor=0 path=<LSLMPATH> order=5\n";
		// PP-F's path is read from its own line.
		assertEquals("/models/pp", t.getBinaryPath(ini, "PP-F"));
		assertEquals("", t.getBinaryPath(ini, "LM-F"), "a template path is no model");
		// A name with no line gives an empty string.
		assertEquals("", t.getBinaryPath(ini, "RO-F"));
	}

	// ---- T10 ----

	@Test
	void t10_trainingServerPool() throws Exception {
		// Three servers of one decoder type: one with status null, one with status 1, and one
		// disabled.
		String free = s(TestRows.insert("insert into trainingserver (serverip, decodertype, statuscode, disabled) values ('train-host1','train-SMT',null,0)"));
		String busy = s(TestRows.insert("insert into trainingserver (serverip, decodertype, statuscode, disabled) values ('train-host2','train-SMT',1,0)"));
		TestRows.insert("insert into trainingserver (serverip, decodertype, statuscode, disabled) values ('train-host3','train-SMT',0,1)");
		// Only the first server is offered.
		ArrayList<HashMap<String, Object>> pool = t.getTrainServer("train-SMT");
		assertEquals(1, pool.size());
		assertEquals("train-host1", pool.get(0).get("serverip"));

		// The six-argument form sets status 1, domain 87001, version 1 and a description, which
		// takes the server out of the pool.
		t.updateTrainServer(free, "train-host1", "1", "87001", "1", "train-training");
		assertEquals(0, t.getTrainServer("train-SMT").size());
		// The status lookup finds the server by decoder type, domain and version.
		ArrayList<HashMap<String, Object>> status = t.statusTrainServer("train-SMT", "87001", "1");
		assertEquals(1, status.size());
		assertEquals("train-training", status.get(0).get("description"));
		assertEquals(1, status.get(0).get("statuscode"));

		// The three-argument form with status 0 puts the server back in the pool.
		t.updateTrainServer(free, "train-host1", "0");
		assertEquals(1, t.getTrainServer("train-SMT").size());
		assertNull(col("trainingserver", "description", free), "no message clears the description");
		assertEquals(87001, col("trainingserver", "domaincode", free), "the short form keeps the domain");
		// The four-argument form sets status 10 with a description.
		t.updateTrainServer(busy, "train-host2", "10", "train-stopped");
		assertEquals("train-stopped", col("trainingserver", "description", busy));
		// The address must match as well as the id, so nothing changes.
		t.updateTrainServer(busy, "train-other", "0");
		assertEquals(10, col("trainingserver", "statuscode", busy), "the address must match too");
		// The six-argument form with an empty domain and version clears the domain.
		t.updateTrainServer(free, "train-host1", "0", "", "", "");
		assertNull(col("trainingserver", "domaincode", free));
		assertEquals(0, t.statusTrainServer("train-SMT", "87001", "1").size());

		assertTrue(t.checkOverLimitServer("train-SMT"), "the limit is 0");
		// An unknown decoder type is also reported as over the limit.
		assertTrue(t.checkOverLimitServer("train-none"));
	}

	// ---- T11 ----

	@Test
	void t11_getPasswordFromThePortalUsers() throws Exception {
		TestRows.insert("insert into user_ (userId, screenName, password_) values (87001,'train-portal','train-secret')");
		assertEquals("train-secret", t.getPassword("train-portal"));
		// An unknown screen name gives an empty string.
		assertEquals("", t.getPassword("train-nobody"));
	}
}
