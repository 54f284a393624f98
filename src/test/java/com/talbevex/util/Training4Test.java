/*
 * Runs the Training4 jobs on the rows of TrainingTest.Rows. Before each test a fresh Rows and
 * Training4 are built, and after it Rows.cleanup deletes the test rows and restores the catalog id
 * counter. Many tests match those of TrainingTest, using the argument lists and results that
 * Training4 has: its domain lookup takes only a code, publishDomain has no NMT site argument, and
 * its assembly XML keeps the advanced settings as raw text. Catalog ids derived in a test come
 * from the counter that Rows sets to 87500, so they are known in advance.
 */
package com.talbevex.util;

import static com.talbevex.util.TrainingTest.col;
import static com.talbevex.util.TrainingTest.progress;
import static com.talbevex.util.TrainingTest.s;
import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Training4 jobs T1 .. T9 and T11 (it has no training-server pool), on the rows of
 * {@link TrainingTest.Rows}: codes, ids and files 87000-87999 and names starting with "train-".
 */
class Training4Test {
	TrainingTest.Rows r;
	Training4 t;

	@BeforeEach
	void rows() throws Exception {
		r = new TrainingTest.Rows();
		// Training4 is built with the fake servlet context of the same Rows.
		t = new Training4(r.ctx);
	}

	@AfterEach
	void cleanup() throws Exception {
		r.cleanup();
	}

	@Test
	void t1_getEventQueueListsEngineAndFileEventsLiveAndArchived() throws Exception {
		r.eventTypes();
		r.file(87001, "train-a.txt", 9);
		// Links file 87001 to the test version, so the file event can be tied to a domain version.
		TestRows.insert("insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid) values (87001,?)", r.svid);
		EventMonitor em = new EventMonitor();
		// An engine event on type 87001 keyed by the engine id, and a file event on type 87002
		// keyed by file 87001. Both returned ids are stringified so they can be compared with
		// eventid.
		String engineEvent = s(em.insertEventMonitor("87001", "0", "5", "&train", r.acc, "", r.aid, r.aid, r.user));
		String fileEvent = s(em.insertEventMonitor("87002", "1", "5", "&train", r.acc, "", "", "87001", r.user));
		// An archived engine event, so the queue mixes live and archived rows; the test expects it
		// last, shown as Completed.
		TestRows.insert("insert into eventarchive (id, eventtypecode, statuscode, dataid, accountno, createddate, createdby) values (87001,87001,2,?,?,'2020-01-01',?)", r.aid, r.acc, r.user);

		ArrayList<HashMap<String, Object>> q = t.getEventQueue("", "", "", r.acc, "", "", "", "", "", "", "", "", "", "");
		assertEquals(3, q.size());
		// The file event, inserted with status argument 1, is listed first and shown as Processing
		// with datatype 2.
		assertEquals(fileEvent, s(q.get(0).get("eventid")));
		assertEquals("Processing", q.get(0).get("statusname"));
		assertEquals("2", q.get(0).get("datatype"));
		HashMap<String, Object> e = q.get(1);
		assertEquals(engineEvent, s(e.get("eventid")));
		assertEquals("train-script", e.get("scriptname"));
		assertEquals("train-S-train-T", e.get("languagepairname"));
		assertEquals(1, e.get("versionno"));
		assertEquals("Completed", q.get(2).get("statusname"));
		// Totals take the list's filters without the two paging ones. The third filter at 2 leaves
		// one row, while the eleventh at 2 with the engine id in the twelfth leaves two.
		assertEquals(1, t.getEventQueueTotal("", "", "2", r.acc, "", "", "", "", "", "", "", ""));
		assertEquals(2, t.getEventQueueTotal("", "", "", r.acc, "", "", "", "", "", "", "2", r.aid));
		// Paging arguments 1 and 1 skip one row and return one, which lands on the engine event.
		assertEquals(engineEvent, s(t.getEventQueue("", "", "", r.acc, "", "", "", "", "", "", "", "", "1", "1").get(0).get("eventid")));
	}

	@Test
	void t2_updatePriorityNo() throws Exception {
		// Inserted at priority 100 so the change to 7 shows.
		String id = s(new EventMonitor().insertEventMonitor("87001", "0", "100", "&train", r.acc, "", r.aid, r.aid, r.user));
		t.updatePriorityNo(id, "7");
		assertEquals(7, col("event", "priority", id));
	}

	@Test
	void t3_registerScriptEventsDeriveCatalogFilesAndAreFoundAsProcessing() throws Exception {
		r.group("PP-A", "1");
		r.file(87001, "train-a.txt", 9);
		// The derived file's path is built under this stored parent path.
		TestRows.update("update datacatalog set filepath='00087/DataCatalog/Set-1/87001' where id=87001");
		// Registered with the user name and the full engine type. The event's data id is the
		// engine id, and its priority is 99.
		t.registerEventMonitor("87001", r.aid, "train-user", r.acc, "&enginetype=full", r.ctx);
		assertEquals(99, TestRows.value("select priority from event where engineassemblyid=? and dataid=?", r.aid, r.aid));

		// Derives a catalog row from file 87001 and queues an event on it. The result holds the
		// new id, the event id and the relative path.
		String[] lm = t.registerLMScriptEventMonitor(r.aid, "87001", r.acc, "/acc/train-a.txt", "/acc", r.svid, "12", "train-S", "train-T", r.acc, r.user, "50", "txt", r.ctx);
		assertEquals("87500", lm[0]);
		// Worked path: parent path 00087/DataCatalog/Set-1/87001, then the new id 87500, then the
		// input name train-a.txt with .LMData.txt appended.
		assertEquals("00087/DataCatalog/Set-1/87001/87500/train-a.txt.LMData.txt", lm[2]);
		assertEquals(87001, col("datacatalog", "derivativeparentid", 87500));
		assertEquals(292, col("datacatalog", "processlinkid", 87500));
		assertEquals(53, col("event", "eventtypecode", lm[1]));
		assertEquals(87500, col("event", "dataid", lm[1]));
		String args = s(col("event", "eventargs", lm[1]));
		// Training4 writes the input and output paths into the event arguments as plain text. The
		// output path is the account root /acc joined to the relative path.
		assertTrue(args.contains("&inputpath=/acc/train-a.txt&language=train-T&truecase=true&reorder=false&decompound=false"), args);
		assertTrue(args.endsWith("&outputpath=/acc/" + lm[2] + "&datacatalogid=87500"), args);

		// The second derivation takes the next counter value, 87501, which the process link check
		// below reads.
		String[] pp = t.registerPPScriptEventMonitor(r.aid, "87001", r.acc, "/acc/train-a.txt", "/acc", r.svid, "18", "train-S", "train-T", r.acc, r.user, "50", "txt", r.ctx);
		assertEquals(54, col("event", "eventtypecode", pp[1]));
		assertEquals(293, col("datacatalog", "processlinkid", 87501));
		args = s(col("event", "eventargs", pp[1]));
		assertTrue(args.contains("&truecase=false&truecasetarget=true&reorder=true&decompound=false&sentencesegment"), args);

		// Events on file 87001 for this engine and process link 292: only the LM event matches,
		// since the PP event has link 293.
		ArrayList<HashMap<String, Object>> processing = t.checkProcessingFile("87001", r.aid, "292");
		assertEquals(1, processing.size());
		assertEquals(lm[1], s(processing.get(0).get("id")));
		// Status 9 is set straight in the table to see whether the lookup filters out finished
		// events.
		TestRows.update("update event set statuscode=9 where id=?", pp[1]);
		assertEquals(1, t.checkProcessingFile("87001", r.aid, "293").size(), "Training4 keeps finished events");
		// An engine id with no rows finds nothing, even for the right file and link.
		assertEquals(0, t.checkProcessingFile("87001", "87999", "292").size());

		// An empty parent id files the output under the account itself.
		String[] root = t.InsertDataCatalog("", r.acc, "/out/train.txt", "/acc", r.user, r.svid, "12", "train-S", "train-T", "292", "1", r.ctx);
		// Worked path: the account number is padded to five digits (87 becomes 00087), followed by
		// DataCatalog/Set-1 and the next counter value 87502.
		String path = String.format("%05d", Integer.parseInt(r.acc)) + "/DataCatalog/Set-1/87502";
		// The array holds the new id, the absolute path under /acc and the relative path; the file
		// name is taken from the input path.
		assertArrayEquals(new String[] { "87502", "/acc/" + path + "/train.txt", path + "/train.txt" }, root);
		assertEquals("R", col("datacatalog", "processdatastatus", 87502), "every root output is ready");
		// A parent id with no catalog row returns an array of three nulls.
		assertArrayEquals(new String[3], t.InsertDataCatalog("87999", r.acc, "/out/x.txt", "/acc", r.user, r.svid, "12", "", "", "292", "1", r.ctx));
	}

	@Test
	void t4_domainLookups() throws Exception {
		HashMap<String, Object> d = t.getDomain("87001").get(0);
		assertEquals("train-domain", d.get("domainname"));
		assertEquals(87001, d.get("languagepaircode"));
		assertEquals(0, t.getDomain("87999").size());
		// Reads the default top-level domain 87777 that Rows set on the top-level row.
		assertEquals(87777, t.getDefaultToplevelDomain("87001").get(0).get("defaulttopleveldomain"));
		// The last flag restricts the lookup to test domains. None matches at first, and one
		// matches after the top-level name becomes train-Test, the same change that turns
		// isTestDomain true.
		assertEquals(1, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", false).size());
		assertEquals(0, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", true).size());
		assertFalse(t.isTestDomain("87001"));
		TestRows.update("update topleveldomain set topleveldomainname='train-Test' where id=87001");
		assertTrue(t.isTestDomain("87001"));
		assertEquals(1, t.getActiveDomainByAccountNoAndLP(r.acc, "train-S", "train-T", "87777", true).size());
		// A known domain gives its version as text; an unknown one gives an empty string.
		assertEquals("1", t.getDomainVersionNo("87001"));
		assertEquals("", t.getDomainVersionNo("87999"));
		// No earlier released version is found until the test version's status becomes 7.
		assertEquals(0, t.getPreviousReleasedDomain("87001", "1").size());
		TestRows.update("update subdomainversion set subdomainversionstatuscode=7 where id=?", r.svid);
		assertEquals("train-type", t.getPreviousReleasedDomain("87001", "1").get(0).get("subdomainversiontypename"));
		// A project tying the account to the domain, so getProject can add the user, the guidance
		// email and the folder.
		TestRows.insert("insert into project (projectno, accountno, foldername, domaincode) values (87001,?,'train-folder',87001)", r.acc);
		HashMap<String, Object> p = t.getProject(r.acc, "87001", "1").get(0);
		assertEquals("train-user", p.get("username"));
		assertEquals("train@example.com", p.get("email"));
		assertEquals("train-folder", p.get("foldername"));
	}

	@Test
	void t5_publishDomainSetsDiagnosticAndActivatesTheFirstVersion() throws Exception {
		// Disabled first so the publish can be seen enabling it.
		TestRows.update("update domain set disabled=1 where domaincode=87001");
		// Publishing version 1 with the flag true moves the version to status 6 and stores the
		// capitalize code and capitalize version.
		t.publishDomain("87001", "1", true, "87009", "train-cap", "2", "train-siteB", "train-siteCap", r.acc, r.user);
		assertEquals(6, col("subdomainversion", "subdomainversionstatuscode", r.svid));
		assertEquals(2, col("subdomainversion", "capitalizeversionno", r.svid));
		assertEquals(1, TestRows.value("select versionno from domain where domaincode=87001"));
		// Worked list: Rows starts the domain at train-siteA, and train-siteB is appended after a
		// comma.
		assertEquals("train-siteA,train-siteB", TestRows.value("select locationsite from domain where domaincode=87001"), "the translation site joins the list");
		assertEquals(87009, TestRows.value("select capitalizecode from domain where domaincode=87001"));
		assertEquals(false, TestRows.value("select disabled from domain where domaincode=87001"));
		assertEquals(87001, TestRows.value("select languagepaircode from accountdomain where domaincode=87001 and accountno=?", r.acc));

		// A second version with status 4, published with the flag false: its status becomes 6, but
		// the domain keeps version 1 and its site list.
		String v2 = s(TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (87001,2,4)"));
		t.publishDomain("87001", "2", false, "", "", "", "train-siteC", "", r.acc, r.user);
		assertEquals(6, col("subdomainversion", "subdomainversionstatuscode", v2));
		assertEquals(1, TestRows.value("select versionno from domain where domaincode=87001"));
		assertEquals("train-siteA,train-siteB", TestRows.value("select locationsite from domain where domaincode=87001"));
	}

	@Test
	void t5_aDomainWithoutLanguagePairRollsTheWholePublishBack() throws Exception {
		TestRows.update("update domain set languagepaircode=null where domaincode=87001");
		// A domain without a language pair makes publish throw NumberFormatException. The asserts
		// after it check that the version status and the account link were not kept.
		assertThrows(NumberFormatException.class, () -> t.publishDomain("87001", "1", false, "", "", "", "train-siteB", "", r.acc, r.user));
		assertEquals(1, col("subdomainversion", "subdomainversionstatuscode", r.svid));
		assertNull(TestRows.value("select id from accountdomain where domaincode=87001"));
	}

	@Test
	void t6_updateGroupProcessInfo() throws Exception {
		// Creates groups PP-A (type 1) and LM-A (type 2). Each map key names a stage and a group
		// id joined by a '|'.
		String pp = r.group("PP-A", "1"), lm = r.group("LM-A", "2");
		Hashtable<String, Hashtable<String, String>> info = new Hashtable<String, Hashtable<String, String>>();
		info.put("phrasetable|PP-A", progress("2026-01-02 03:00:00", "2"));
		info.put("languagemodel|LM-A", progress("2026-01-03 03:00:00", "1"));
		// 87011 and 87012 are job ids; the phrase table's training job id comes out as 87012.
		t.updateGroupProcessInfo(r.aid, info, "87011", "87012", r.user);
		assertEquals(2, col("engineassemblydatagroups", "phrasetabledatapreparationstatus", pp));
		assertEquals(87012, col("engineassemblydatagroups", "phrasetabletrainingjobid", pp));
		// A timestamp read back ends in '.0' when turned into a string.
		assertEquals("2026-01-03 03:00:00.0", s(col("engineassemblydatagroups", "languagemodeldatapreparationstartdate", lm)));

		info.put("phrasetable|PP-A", progress("2027-01-01 00:00:00", "5"));
		info.put("languagemodel", progress("2027-01-01 00:00:00", "5"));
		// A key with no group part makes the call throw ArrayIndexOutOfBoundsException, and PP-A's
		// status stays 2 even though its own key was valid.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> t.updateGroupProcessInfo(r.aid, info, "1", "1", r.user));
		assertEquals(2, col("engineassemblydatagroups", "phrasetabledatapreparationstatus", pp));
	}

	@Test
	void t7_tuningFiles() throws Exception {
		r.file(87001, "train.tuningset.txt", 15);
		r.ea.insertDataGroupFiles(r.group("TS-TUNINGDATA", "4"), "87001");
		// Looked up by domain code and version; the row carries the catalog id and the stored
		// path.
		ArrayList<HashMap<String, Object>> files = t.getTUTSFile("87001", "1");
		assertEquals(1, files.size());
		assertEquals(87001, files.get(0).get("fileid"));
		assertEquals("/train", files.get(0).get("filepath"));
		t.updateTUTSFilename("87001", "train.tuningset.tok");
		assertEquals("train.tuningset.tok", t.getTUTSFile("87001", "1").get(0).get("filename"));
	}

	@Test
	void t8_enginePublications() throws Exception {
		int pub = r.ea.insertEnginePublication(r.aid, "1", "localhost", "train-u", "train-p", "/train", "new", "train-data", r.user);
		assertEquals("new", t.getEnginePublication(r.aid).get(0).get("status"));
		t.updateEnginePublicationStatus(s(pub), "published");
		// A null id changes no row, so the status stays published.
		t.updateEnginePublicationStatus(null, "lost");
		assertEquals("published", t.getEnginePublication(r.aid).get(0).get("status"));
	}

	@Test
	void t9_generateEssemblyXmlParsesAndCarriesEachFile() throws Exception {
		r.assembly();
		String text = t.generateEssemblyXML(r.aid, new Common());
		Xml x = TrainingTest.xml(text);
		assertEquals(r.aid, x.getValueByXPath("/xml/header", "assemblyid"));
		assertEquals("train-account", x.getValueByXPath("/xml/header", "accountname"));
		// evaluationdistortions reflects the engine's evaluatedistortions flag, which
		// Rows.assembly sets to 1.
		assertEquals("1", x.getValueByXPath("/xml/assembly/advancedsettings/tuning", "evaluationdistortions"));
		String pp = "/xml/assembly/datagroups/bilingual/datagroup[@id='PP-A']/groupfiles/";
		// The target language joins the abbreviation and the variant, train-T and -US; the source
		// tasks are empty.
		assertEquals("/train/train-a.txt", x.getValueByXPath(pp + "file[@id='87001' and @filetype='bitext' and @sourcelang='train-S' and @targetlang='train-T-US' and @sourcetasks='']", "path"));
		assertEquals("/train/train-b.txt", x.getValueByXPath(pp + "file[@id='87002']", "path"));
		// LM-A's own file list holds only the monolingual file, so an XPath for 87001 there yields
		// an empty string.
		assertEquals("", x.getValueByXPath("/xml/assembly/datagroups/targetlanguagemonolingual/datagroup[@id='LM-A']/groupfiles/file[@id='87001']", "path"), "only the group's own files");
		assertEquals("/train/train-mono.txt", x.getValueByXPath("/xml/assembly/datagroups/targetlanguagemonolingual/datagroup[@id='LM-A']/groupfiles/file[@filetype='plaintext']", "path"));

		String a = "/xml/assembly/assembly/";
		// The merged phrase table lists both PP-A files, with 87002 carrying the multiplier 2 from
		// its join row.
		assertEquals("tokenized", x.getValueByXPath(a + "phrasetable/datagroup[@id='PP-A' and count(groupfiles/file)=2 and groupfiles/file[@id='87002' and @multiplier='2']]", "groupfilesmerged"));
		assertEquals("tokenized", x.getValueByXPath(a + "sourceconfidence/datagroup[@id='PP-A' and count(groupfiles/file)=2]", "groupfilesmerged"));
		assertEquals("tokenized", x.getValueByXPath(a + "languagemodel/datagroup[@id='LM-A' and count(groupfiles/file)=1]", "groupfilesmerged"));
		assertEquals("tokenized", x.getValueByXPath(a + "testset/datagroup[@id='TS-A' and groupfiles/file/@id='87005']", "format"));
		assertTrue(TrainingTest.has(x, a + "reordering/datagroup[@id='PP-A' and count(groupfiles/file)=2]/groupfilesmerged/sourcepath"));
		assertTrue(TrainingTest.has(x, a + "truecaser/datagroup[@id='LM-A']/groupfilesmerged[targetpath and not(sourcepath)]"));
		assertTrue(TrainingTest.has(x, a + "recaser/datagroup[@id='LM-A']/groupfilesmerged/targetpath"));
		// There is no decompounder element, although the config lists PP-A under decompounding.
		assertFalse(TrainingTest.has(x, a + "decompounder"));
		// The settings text is kept whole under ini, line breaks included.
		assertEquals("[distortion-limit]\n6\n[beam-threshold]\n0.5", x.getValueByXPath("/xml/assembly/advancedsettings", "ini"));

		TestRows.update("update engineassemblydatagroups set foundation=1 where groupid='LM-A' and engineassemblyid=?", r.aid);
		assertEquals("", TrainingTest.xml(t.generateEssemblyXML(r.aid, new Common())).getValueByXPath(a + "languagemodel", "datagroup"), "foundation groups are not assembled");
		assertEquals("<xml></xml>", t.generateEssemblyXML("87999", new Common()));
	}

	@Test
	void t11_getPassword() throws Exception {
		TestRows.insert("insert into user_ (userId, screenName, password_) values (87001,'train-portal','train-secret')");
		assertEquals("train-secret", t.getPassword("train-portal"));
		// An unknown screen name gives an empty string, not null.
		assertEquals("", t.getPassword("train-nobody"));
	}
}
