/*
 * Integration tests for EngineAssembly that run each call against a live database through TestRows
 * and read the stored rows back to check the effect. A per-test fixture builds an account, user,
 * status, top-level domain, domain and version. The helpers then add engines, data groups and
 * catalog files on top of that chain. Every generated or fixed key stays in the 84000-84999 range
 * or carries an "engine-" prefix, and the cleanup deletes by those same markers. The nested
 * Templates class adds a second fixture that runs after the outer one, so it can use the outer
 * account and user.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * EngineAssembly jobs E1 .. E16, on domains, top-level domains, files and codes 84000-84999 and
 * names, languages and templates starting with "engine-".
 */
class EngineAssemblyTest {
	/**
	 * Selects the ids of every engine in the reserved domain range; cleanup nests it inside the
	 * deletes of child tables, which hold only an engine id.
	 */
	static final String IN_RANGE = "select id from engineassembly where domaincode between 84000 and 84999";
	/**
	 * Template rows are found by their language-pair prefix rather than a domain code, since the
	 * templates made here carry the engine-S / engine-T pair.
	 */
	static final String TEMPLATES = "select id from templateengineassembly where sourcelanguage like 'engine-%'";
	/**
	 * A new EngineAssembly per test; acc, user and svid hold generated keys as strings because the
	 * methods under test take string ids.
	 */
	EngineAssembly ea;
	String acc, user, svid;

	/**
	 * Each insert uses a key made by an earlier one: the account feeds the user and top-level
	 * domain, status and domain 84001 feed the version row. Tempflag 0 on both domain and
	 * top-level domain keeps the engine visible to the joined lookups.
	 */
	@BeforeEach
	void rows() throws Exception {
		ea = new EngineAssembly();
		acc = String.valueOf(TestRows.insert("insert into account (shortname) values ('engine-account')"));
		user = String.valueOf(TestRows.insert("insert into accountuser (username, accountno) values ('engine-user',?)", acc));
		TestRows.insert("insert into subdomainversionstatus (subdomainversionstatuscode, subdomainversionstatusname) values (84001,'engine-status')");
		TestRows.insert("insert into topleveldomain (id, accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag) values (84001,?,'engine-tld','engine-S','engine-T',0)", acc);
		TestRows.insert("insert into domain (domaincode, domainname, domainname2, topleveldomainid, tempflag, customizationtype) values (84001,'engine-domain','engine-domain2',84001,0,2)");
		// svid is the generated key of domain 84001 version 1; tests attach catalog files to it
		// and pass it as the target version of copies.
		svid = String.valueOf(TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (84001,1,84001)"));
	}

	/**
	 * Deletes run child-first, so foreign keys from joins, publications and groups never block the
	 * delete of their parent rows.
	 */
	@AfterEach
	void cleanup() throws Exception {
		// Join rows are caught by file range or by a group of an in-range engine, so this must run
		// while those groups still exist for the subquery to see.
		TestRows.update("delete from datagroupfilejoin where fileid between 84000 and 84999 or datagroupid in (select id from engineassemblydatagroups where engineassemblyid in (" + IN_RANGE + "))");
		TestRows.update("delete from enginepublication where engineassemblyid in (" + IN_RANGE + ")");
		TestRows.update("delete from engineassemblydatagroups where engineassemblyid in (" + IN_RANGE + ")");
		// Engines go only after the three tables whose deletes use IN_RANGE, because that subquery
		// reads this table.
		TestRows.update("delete from engineassembly where domaincode between 84000 and 84999");
		// The template tables mirror the engine order: file joins, publications and groups before
		// the templates the TEMPLATES subquery selects.
		TestRows.update("delete from templatedatagroupfilejoin where templatedatagroupid in (select id from templateengineassemblydatagroups where templateengineassemblyid in (" + TEMPLATES + "))");
		TestRows.update("delete from templateenginepublication where templateengineassemblyid in (" + TEMPLATES + ")");
		TestRows.update("delete from templateengineassemblydatagroups where templateengineassemblyid in (" + TEMPLATES + ")");
		TestRows.update("delete from templateengineassembly where sourcelanguage like 'engine-%'");
		// Tags and version links reference catalog rows, so they go before datacatalog, and the
		// catalog before its file type.
		TestRows.update("delete from datacatalogtags where datacatalogid between 84000 and 84999");
		TestRows.update("delete from subdomainversiondatacatalog where datacatalogid between 84000 and 84999");
		TestRows.update("delete from datacatalog where id between 84000 and 84999");
		TestRows.update("delete from datacatalogfiletype where datacatalogfiletypecode between 84000 and 84999");
		TestRows.update("delete from project where projectno between 84000 and 84999");
		// Versions before domains, domains before top-level domains, and the status only after the
		// versions that use it.
		TestRows.update("delete from subdomainversion where domaincode between 84000 and 84999");
		TestRows.update("delete from domain where domaincode between 84000 and 84999");
		TestRows.update("delete from topleveldomain where id between 84000 and 84999");
		TestRows.update("delete from defaulttopleveldomain where sourcelanguage like 'engine-%'");
		TestRows.update("delete from subdomainversionstatus where subdomainversionstatuscode between 84000 and 84999");
		TestRows.update("delete from languagepairdefaultini where sourcelanguage like 'engine-%'");
		// Users and accounts last, matched by name prefix, which also removes the 'engine-other'
		// account that a catalog search test adds.
		TestRows.update("delete from accountuser where username like 'engine-%'");
		TestRows.update("delete from account where shortname like 'engine-%'");
	}

	// ---- helpers ----

	static String s(Object o) {
		// String.valueOf turns null into "null" and makes an Integer, Long or String key compare
		// equal by text, e.g. 84001 and "84001".
		return String.valueOf(o);
	}

	/**
	 * Linear scan returning the first row whose column matches by text, or null; a null value
	 * matches a row where the key is missing or null, since both become "null".
	 */
	static HashMap<String, Object> find(ArrayList<HashMap<String, Object>> rows, String key, Object value) {
		for (HashMap<String, Object> row : rows)
			if (s(value).equals(s(row.get(key)))) return row;
		return null;
	}

	/** A value of one column of the row with this id. */
	static Object col(String table, String column, Object id) throws Exception {
		// Table and column are spliced into the SQL and only the id is bound, so callers pass
		// fixed names only.
		return TestRows.value("select " + column + " from " + table + " where id=?", id);
	}

	/** An engine assembly of the test account made through insertEngineAssembly; returns its id. */
	String engine(String domainCode, String versionNo) throws Exception {
		// The first flag sets truecasesource and the second truecasetarget, as the later
		// assertions show; the id is read back by account, domain and version, so it takes the
		// first match if two engines share that triple.
		ea.insertEngineAssembly(acc, domainCode, versionNo, "1", "0", "0", "0", "0", "0", "0", "0", "0", "engine-comment", user);
		return s(ea.getEngineAssemblyInfo(null, acc, domainCode, versionNo).get(0).get("id"));
	}

	/**
	 * Passes null for the domain code and version that other overloads fill; type "1" groups
	 * appear as g1_ phrase tables and type "2" as g2_ language models in the configs below.
	 */
	String group(String eid, String name, String groupId, String type, String foundation) throws Exception {
		return s(ea.insertEngineAssemblyDataGroups(eid, name, groupId, "engine-desc", type, null, null, foundation, user));
	}

	/** A ready catalog file of the test account in the engine-S / engine-T pair. */
	void file(int id, String name, int rows) throws Exception {
		// Words derive from rows, so 100 rows give 500 source and 600 target words; `rows` is
		// backquoted as a MySQL reserved word. Status 'R', catalog status 1 and file type 84001
		// are the values the searches match.
		TestRows.insert("insert into datacatalog (id, accountno, filename, filepath, filesizek, `rows`, sourcewords, targetwords, sourcelanguageabbreviation, targetlanguageabbreviation, processdatastatus, datacatalogstatuscode, datacatalogfiletypecode, createdby, createddate) values (?,?,?,'/engine',10,?,?,?,'engine-S','engine-T','R',1,84001,?,now())",
				id, acc, name, rows, rows * 5, rows * 6, user);
	}

	void setConfig(String eid, String xml) throws Exception {
		// Uses the overload with no old XML, which only stores the new config, unlike the
		// four-argument form that compares old and new.
		ea.updateEngineAssemblyConfigXML(eid, xml, user);
	}

	// ---- E1 ----

	@Test
	void e1LookUpEngineAssemblies() throws Exception {
		String id = engine("84001", "1");
		// The project on domain 84001 is what makes checkEngineExist true at the end; the next
		// test runs without it.
		TestRows.insert("insert into project (projectno, accountno, domaincode) values (84001,?,84001)", acc);

		// The joined lookup by id resolves names from the account, domain, status and top-level
		// domain rows the fixture built.
		HashMap<String, Object> e = ea.getEngineAssembly(id, null, null, null, null).get(0);
		assertEquals("engine-account", e.get("accountname"));
		assertEquals("engine-domain", e.get("domainname"));
		assertEquals("engine-status", e.get("subdomainversionstatusname"));
		assertEquals("engine-tld", e.get("topleveldomainname"));
		// Compared as text so the assertion holds whatever numeric type the driver returns.
		assertEquals("2", s(e.get("customizationtype")));
		assertNull(e.get("templatename"));
		// The seven-argument overload adds source and target filters; the swapped pair on the next
		// line finds nothing.
		assertEquals(1, ea.getEngineAssembly(null, acc, "84001", "1", null, "engine-S", "engine-T").size());
		assertEquals(0, ea.getEngineAssembly(null, acc, "84001", "1", null, "engine-T", null).size());
		assertEquals("engine-comment", ea.getEngineAssemblyInfo(null, acc, "84001", "1").get(0).get("comment"));
		// One past the highest existing version: version 1 exists for 84001, giving 2, while 84099
		// has none and gives 1.
		assertEquals(2, ea.getNextVersion(acc, "84001"));
		assertEquals(1, ea.getNextVersion(acc, "84099"));
		// checkEngineAssemblyExist needs only the engine row, while checkEngineExist also needs a
		// project on the domain.
		assertTrue(ea.checkEngineAssemblyExist(acc, "84001"));
		assertFalse(ea.checkEngineAssemblyExist(acc, "84099"));
		assertTrue(ea.checkEngineExist(acc, "84001"));
	}

	@Test
	void e1EngineOfTemporaryDomainOrWithoutProjectIsNotListed() throws Exception {
		String id = engine("84001", "1");
		assertFalse(ea.checkEngineExist(acc, "84001"), "no project on the domain");
		assertFalse(ea.checkEngineExist("", "84001"));
		assertEquals(1, ea.getEngineAssembly(null, acc, null, null, null).size());
		// A fresh engine was never submitted, so the "Submitted to Train" status filter excludes
		// it.
		assertEquals(0, ea.getEngineAssembly(id, null, null, null, "Submitted to Train").size());
		// Marking the domain temporary hides the engine from the joined lookup but not from
		// getEngineAssemblyInfo.
		TestRows.update("update domain set tempflag=1 where domaincode=84001");
		assertEquals(0, ea.getEngineAssembly(id, null, null, null, null).size());
		assertEquals(1, ea.getEngineAssemblyInfo(id, null, null, null).size(), "the plain lookup has no joins");
	}

	// ---- E2 ----

	@Test
	void e2CreateAndEditEngineSettings() throws Exception {
		engine("84001", "1");
		// A null version makes the call pick the next version, so this engine becomes version 2
		// and is read back under "2".
		ea.insertEngineAssembly(acc, "84001", null, "0", "1", "0", "0", "0", "0", "0", "0", "0", "engine-second", user);
		HashMap<String, Object> v2 = ea.getEngineAssemblyInfo(null, acc, "84001", "2").get(0);
		String id = s(v2.get("id"));
		assertEquals("engine-second", v2.get("comment"));
		assertEquals(true, v2.get("truecasetarget"));
		assertEquals(user, s(v2.get("createdby")));

		// "1" sets truecasesource and stamps its change date; an empty string leaves
		// truecasetarget and its date alone; "true" is accepted for lowercasesource.
		ea.updateEngineAssemblyProperties(id, "1", "", "true", "", "", "", "", "", "", "engine-props", user);
		HashMap<String, Object> row = ea.getEngineAssemblyInfo(id, null, null, null).get(0);
		assertEquals(true, row.get("truecasesource"));
		assertNotNull(row.get("truecasesourcelastchangedate"));
		assertEquals(true, row.get("truecasetarget"), "an empty flag is left as it was");
		assertNull(row.get("truecasetargetlastchangedate"));
		assertEquals(true, row.get("lowercasesource"));
		assertEquals("engine-props", row.get("comment"));

		ea.updateEngineAssemblyAdvancedSettings(id, "engine-adv", "1", "engine-dist", user);
		row = ea.getEngineAssemblyInfo(id, null, null, null).get(0);
		assertEquals("engine-adv", row.get("advancedsettingsxml"));
		assertEquals(true, row.get("evaluatedistortions"));
		assertEquals("engine-dist", row.get("distortions"));
		ea.updateEngineAssemblyAdvancedSettingsXml(id, "engine-adv2", user);
		assertEquals("engine-adv2", col("engineassembly", "advancedsettingsxml", id));

		// The short overload sets decoder type, NMT decoder and hybrid flag; the reads after both
		// calls show these survive the long overload.
		ea.updateEngineAssemblyDomainProperties(user, id, "moses", "3", "true");
		ea.updateEngineAssemblyDomainProperties(user, id, null, null, null, null, null, "512", null, "30", null, null, null, "1", "4", "engine-site", "2", null, null, null, null, "0.7", null);
		row = ea.getEngineAssemblyInfo(id, null, null, null).get(0);
		assertEquals("moses", row.get("decodertype"));
		assertEquals(3, row.get("nmtdecoder"));
		assertEquals(true, row.get("nmthybridflag"));
		assertEquals(512, row.get("minmemory"));
		assertEquals(4, row.get("maxserver"));
		assertEquals("engine-site", row.get("locationsite"));
		// Read back as the same string that went in, so the assertion compares text rather than a
		// number.
		assertEquals("0.7", row.get("qualitythresholdnmt"));

		// The date is cleared first so the stamp is observable; the call then reports one updated
		// row for this single engine.
		TestRows.update("update engineassembly set lastchangedate=null where id=?", id);
		assertEquals(1, ea.updateEngineAssemblyLastChangeDate(id, null));
		assertNotNull(col("engineassembly", "lastchangedate", id));
	}

	@Test
	void e2UpdateEngineAssemblyMarksChangedGroupsAndResetsParents() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		String lm1 = group(id, "engine-lm1", "LM-A", "2", "false");
		String lm2 = group(id, "engine-lm2", "LM-B", "2", "false");
		String lm3 = group(id, "engine-lm3", "LM-C", "2", "false");
		// Binds lm1 as the parent of both lm2 and lm3.
		TestRows.update("update engineassemblydatagroups set languagemodelparentid=? where id in (?,?)", lm1, lm2, lm3);
		String oldXml = "<a><phrase_table>g1_" + pp + "</phrase_table></a>";
		// The new config keeps pp as a phrase table and adds lm1 (g2_) and lm2 (g1_) under
		// language_model, while lm3 appears nowhere.
		String newXml = "<a><phrase_table>g1_" + pp + "</phrase_table><language_model>g2_" + lm1 + ",g1_" + lm2 + "</language_model></a>";

		// One call stores properties, config, advanced settings, distortions, tuning algorithm and
		// pruning flag, and compares old and new XML to mark changed groups.
		ea.updateEngineAssembly(id, "1", "1", "", "", "", "", "", "", "", "engine-upd", oldXml, newXml, "engine-adv", "true", "engine-d", "mert", "1", user);

		HashMap<String, Object> row = ea.getEngineAssemblyInfo(id, null, null, null).get(0);
		assertEquals(newXml, row.get("assemblyconfigxml"));
		assertEquals("engine-upd", row.get("comment"));
		assertEquals(true, row.get("evaluatedistortions"));
		assertEquals("mert", row.get("tuningalgorithm"));
		assertEquals(true, row.get("languagepairspecificpruning"));
		// pp is in both configs, so its phrase-table date stays null while the newly listed lm1
		// gets a language-model date.
		assertNull(col("engineassemblydatagroups", "phrasetablelastchangedate", pp), "the phrase table did not change");
		assertNotNull(col("engineassemblydatagroups", "languagemodellastchangedate", lm1));
		// lm2 keeps its g2 parent lm1; lm3 is no language model of the config, so its parent goes
		assertEquals(Integer.valueOf(lm1), col("engineassemblydatagroups", "languagemodelparentid", lm2));
		assertNull(col("engineassemblydatagroups", "languagemodelparentid", lm3));
	}

	// ---- E3 ----

	@Test
	void e3SubmitToTrainQueuesTheEngine() throws Exception {
		String id = engine("84001", "1");
		// Queues the engine; the status filter that excluded a fresh engine in the earlier test
		// now returns it.
		ea.submitToTrain(id, user);
		HashMap<String, Object> queued = ea.getEngineAssembly(null, acc, "84001", "1", "Submitted to Train").get(0);
		assertEquals(id, s(queued.get("id")));
		assertNotNull(queued.get("datesubmittedtotrain"));
		assertNotNull(queued.get("lastchangedate"));
		assertEquals(user, s(queued.get("updatedby")));
	}

	// ---- E4 ----

	@Test
	void e4ConfigXmlMarksOnlyTheChangedDataGroups() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		String lm = group(id, "engine-lm", "LM-A", "2", "false");
		String oldXml = "<a><phrase_table>g1_" + pp + "</phrase_table></a>";
		// The CR LF between elements checks that the stored config is flattened.
		String newXml = "<a><phrase_table>g1_" + pp + "</phrase_table>\r\n<language_model>g2_" + lm + "</language_model></a>";

		ea.updateEngineAssemblyConfigXML(id, oldXml, newXml, user);

		// The stored XML is the new config with CR LF removed.
		assertEquals(newXml.replace("\r\n", ""), col("engineassembly", "assemblyconfigxml", id));
		// Only lm, newly added to language_model, is stamped; pp is unchanged between old and new,
		// so neither of its dates is set.
		assertNotNull(col("engineassemblydatagroups", "languagemodellastchangedate", lm));
		assertNull(col("engineassemblydatagroups", "languagemodellastchangedate", pp));
		assertNull(col("engineassemblydatagroups", "phrasetablelastchangedate", pp));

		// by the group's id alone, the stored config tells which date to mark
		ea.updateEngineAssemblyDataGroupLastChangeDate(pp);
		assertNotNull(col("engineassemblydatagroups", "phrasetablelastchangedate", pp));
		assertNull(col("engineassemblydatagroups", "languagemodellastchangedate", pp));
		// lm is a language model of the stored config, but its parent pp is only a phrase table,
		// and the reset with null filters clears that parent.
		TestRows.update("update engineassemblydatagroups set languagemodelparentid=? where id=?", pp, lm);
		ea.resetEngineAssemblyDataGroupParentId(id, null, null, user);
		assertNull(col("engineassemblydatagroups", "languagemodelparentid", lm));
	}

	@Test
	void e4ConfigXmlParsing() {
		String xml = "<a><phrase_table>g1_5,g1_51,g1_5</phrase_table><language_model>g2_7</language_model></a>";
		// Ids come without the "g1_" prefix, in first-seen order with the repeat of 5 dropped; 5
		// and 51 stay distinct.
		assertEquals(Arrays.asList("5", "51"), ea.getEngineAssemblyDataGroupIdByType(xml, "phrase_table"));
		// This variant keeps the prefixed token as it appears in the XML.
		assertEquals(Arrays.asList("g2_7"), ea.getEngineAssemblyDataGroupByType(xml, "language_model"));
		// The check matches whole ids within the named element, so 7 counts only under
		// language_model.
		assertTrue(ea.checkAssemblyConfigTypeContainsDataGroup(xml, "language_model", "7"));
		assertFalse(ea.checkAssemblyConfigTypeContainsDataGroup(xml, "phrase_table", "7"));
		// Returns the ids in only one of the two lists: a was removed, c added, and b, present in
		// both, is left out.
		assertEquals(Arrays.asList("a", "c"), ea.getDataGroupChanged("<t>g_a,g_b</t>", "<t>g_b,g_c</t>", "t"));
		// Every whole token 5 becomes 42, including the repeat, while 51 is untouched.
		assertEquals("<a><phrase_table>g1_42,g1_51,g1_42</phrase_table><language_model>g2_7</language_model></a>", ea.getUpdateAssemblyConfigXml(xml, "5", "42"));
		assertEquals("", ea.getUpdateAssemblyConfigXml("", "5", "42"));
	}

	// ---- E5 ----

	@Test
	void e5DataGroups() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		// The long overload records domain 84001 version 1 and foundation true; the short one on
		// the next line passes no foundation or domain.
		String f = s(ea.insertEngineAssemblyDataGroups(id, "engine-found", "PP-FOUNDATIONBASE", "engine-d", "1", "84001", "1", "true", user));
		String lm = s(ea.insertEngineAssemblyDataGroups(id, "engine-lm", "LM-A", "engine-d", "2", user));
		file(84001, "engine-a.txt", 100);
		file(84002, "engine-b.txt", 50);
		// Account 0 marks file 84002 as shared, so the group counts one account file and one
		// shared file.
		TestRows.update("update datacatalog set accountno=0 where id=84002");
		ea.insertDataGroupFiles(pp, "84001");
		ea.insertDataGroupFiles(pp, "84002");

		HashMap<String, Object> g = ea.getEngineAssemblyDataGroups(null, id, "PP-A", "engine", "1").get(0);
		assertEquals(pp, s(g.get("id")));
		// Rows sum over the group's files: 100 + 50 = 150.
		assertEquals("150", s(g.get("rows")));
		assertEquals("2", s(g.get("files")));
		assertEquals("1", s(g.get("accountfiles")));
		assertEquals("1", s(g.get("sharedfiles")));
		assertEquals("engine-user", g.get("usercreate"));
		assertEquals(3, ea.getEngineAssemblyDataGroups(id).size());
		// With false, the overload returns two of the three groups, leaving out one; f is the only
		// foundation group here.
		assertEquals(2, ea.getEngineAssemblyDataGroups(id, false).size());
		HashMap<String, Object> fi = ea.getEngineAssemblyDataGroupInfo(f).get(0);
		assertEquals(84001, fi.get("domaincode"));
		assertEquals(true, fi.get("foundation"));
		// All three groups are found by account, domain and version, including pp and lm, which
		// were inserted with no domain code.
		assertEquals(3, ea.getEngineAssemblyDataGroupsDomain(acc, "84001", "1").size());
		assertEquals("LM-A", ea.getDataGroupInList(ea.getEngineAssemblyDataGroups(id), lm).get("groupid"));

		// Renames pp, moves it to group id PP-B and makes it a foundation group.
		ea.updateEngineAssemblyDataGroups(pp, "engine-pp2", "PP-B", "engine-d2", "true", user);
		fi = ea.getEngineAssemblyDataGroupInfo(pp).get(0);
		assertEquals("engine-pp2", fi.get("groupname"));
		assertEquals("PP-B", fi.get("groupid"));
		assertEquals(true, fi.get("foundation"));
		// Empty strings leave the other options alone: the first call sets only pp's phrase-table
		// options, the second only lm's parent.
		ea.updateEngineAssemblyDataGroupOptions(pp, "engine-ptopt", "", "", user);
		ea.updateEngineAssemblyDataGroupOptions(lm, "", "", pp, user);
		assertEquals("engine-ptopt", col("engineassemblydatagroups", "phrasetableoptions", pp));
		assertEquals(Integer.valueOf(pp), col("engineassemblydatagroups", "languagemodelparentid", lm));
		// The import lookup leaves out lm because it now has a parent, leaving two rows.
		assertNull(find(ea.getEngineAssemblyDataGroupsDomainImport(acc, "84001", "1"), "id", lm), "a group with a parent is skipped");
		assertEquals(2, ea.getEngineAssemblyDataGroupsDomainImport(acc, "84001", "1").size());

		// Looked up by domain, version, group id and kind: PP-B and LM-A report a change and the
		// foundation group does not.
		assertTrue(ea.checkEngineAssemblyDataGroupHasChanged("84001", "1", "PP-B", "pp"));
		assertTrue(ea.checkEngineAssemblyDataGroupHasChanged("84001", "1", "LM-A", "lm"));
		assertFalse(ea.checkEngineAssemblyDataGroupHasChanged("84001", "1", "PP-FOUNDATIONBASE", "pp"));
		// An empty exclude id lets the name engine-lm clash with lm; passing lm's own id on the
		// next line removes the clash.
		assertTrue(ea.checkEngineAssemblyDataGroupsExist(id, "", "engine-lm", "x"));
		assertFalse(ea.checkEngineAssemblyDataGroupsExist(id, lm, "engine-lm", "x"), "the edited group itself is no clash");

		// A comma-separated list deletes both groups, leaving only f.
		ea.deleteEngineAssemblyDataGroups(id, pp + "," + lm);
		assertEquals(1, ea.getEngineAssemblyDataGroups(id).size());
	}

	@Test
	void e5DataGroupRules() throws Exception {
		String id = engine("84001", "1");
		String lm = group(id, "engine-lm", "LM-A", "2", "false");
		// language model options win over a parent given with them
		ea.updateEngineAssemblyDataGroupOptions(lm, "", "engine-lmopt", "99", user);
		assertEquals("engine-lmopt", col("engineassemblydatagroups", "languagemodeloptions", lm));
		assertNull(col("engineassemblydatagroups", "languagemodelparentid", lm));
		// A training end a day after the last change makes the changed check false for LM-A.
		TestRows.update("update engineassemblydatagroups set languagemodeltrainingenddate=date_add(now(), interval 1 day) where id=?", lm);
		assertFalse(ea.checkEngineAssemblyDataGroupHasChanged("84001", "1", "LM-A", "lm"), "trained after the last change");
		// With an empty name, the group id LM-A in the last argument finds no clash, while the
		// name engine-lm did in the previous test.
		assertFalse(ea.checkEngineAssemblyDataGroupsExist(id, "", "", "LM-A"));
		// An empty id list is rejected with an exception rather than deleting nothing.
		Exception e = assertThrows(Exception.class, () -> ea.deleteEngineAssemblyDataGroups(id, ""));
		assertEquals("ID not found.", e.getMessage());
		assertNull(ea.getDataGroupInList(new ArrayList<HashMap<String, Object>>(), lm));
	}

	// ---- E6 ----

	@Test
	void e6FilesInADataGroup() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		String other = group(id, "engine-pp2", "PP-B", "1", "false");
		file(84001, "engine-a.txt", 100);
		file(84002, "engine-b.txt", 50);
		// pp is listed as a phrase table, so joining files to it stamps its phrase-table change
		// date.
		setConfig(id, "<a><phrase_table>g1_" + pp + "</phrase_table></a>");

		assertTrue(ea.insertDataGroupFiles(pp, "84001") > 0);
		// A second join of the same file returns -1 instead of a new id.
		assertEquals(-1, ea.insertDataGroupFiles(pp, "84001"), "a file is joined once");
		ea.insertDataGroupFiles(pp, "84002");
		assertTrue(ea.checkDataGroupFileExist(pp, "84001"));
		assertFalse(ea.checkDataGroupFileExist(other, "84001"));
		assertNotNull(col("engineassemblydatagroups", "phrasetablelastchangedate", pp));

		// Kind "1" sets the phrase-pair multiplier (3 for 84001) and kind "2" the language-model
		// multiplier (4 for 84002), each with its own change date.
		ea.updateDataGroupFile(pp, "84001", "1", "", "3", user);
		ea.updateDataGroupFile(pp, "84002", "2", "", "4", user);
		HashMap<String, Object> j1 = ea.getDataGroupFileJoin(null, pp, "84001").get(0);
		assertEquals(3, j1.get("phrasepairmultiplier"));
		assertNotNull(j1.get("phrasepairmultiplierlastchangedate"));
		assertEquals(4, ea.getDataGroupFileJoin(null, pp, "84002").get(0).get("languagemodelmultiplier"));
		// Looked up by engine id alone, the join list covers both files of pp.
		assertEquals(2, ea.getDataGroupFileJoin(id).size());

		// The blank tag between the commas is dropped; the two others read back joined as
		// "engine-x, engine-y".
		ea.updateGroupFile("84001", "engine-note", "engine-x, ,engine-y", user);
		assertEquals("engine-note", col("datacatalog", "comment", 84001));
		ArrayList<HashMap<String, Object>> files = ea.getDataGroupFiles(id);
		assertEquals(2, files.size());
		HashMap<String, Object> a = find(files, "fileid", 84001);
		assertEquals("engine-x, engine-y", a.get("tags"));
		assertEquals("PP-A", a.get("groupid"));
		assertEquals("engine-a.txt", ea.getDataGroupFiles(pp, "84001").get(0).get("filename"));

		// Copies pp's joins into other, keeping the multiplier 3, while pp keeps its own joins.
		ea.mergeEngineAssemblyDataGroupFile(other, pp);
		HashMap<String, Object> merged = ea.getDataGroupFileJoin(null, other, "84001").get(0);
		assertEquals(3, merged.get("phrasepairmultiplier"));
		assertEquals(2, ea.getDataGroupFiles(pp, null).size(), "the merged group keeps its files");

		// Deleting pp's joins leaves the copies in other untouched.
		ea.deleteDataGroupFiles(pp, "84001,84002");
		assertEquals(0, ea.getDataGroupFiles(pp, null).size());
		assertEquals(2, ea.getDataGroupFiles(other, null).size());
	}

	// ---- E7 ----

	@Test
	void e7SearchTheCatalogForFilesToAdd() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		file(84001, "engine-mine.txt", 10);
		file(84002, "engine-joined.txt", 10);
		file(84003, "engine-shared.txt", 10);
		file(84004, "engine-deleted.txt", 10);
		// Four files make four cases: mine is own and linked to version svid, joined is already in
		// pp, shared moves to another account, deleted gets catalog status 3.
		String other = s(TestRows.insert("insert into account (shortname) values ('engine-other')"));
		TestRows.update("update datacatalog set accountno=? where id=84003", other);
		TestRows.update("update datacatalog set datacatalogstatuscode=3 where id=84004");
		TestRows.insert("insert into datacatalogtags (datacatalogid, tag) values (84001,'engine-tag'),(84003,'engine-tag')");
		TestRows.insert("insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid) values (84001,?)", svid);
		ea.insertDataGroupFiles(pp, "84002");

		// With group pp and the tld and domain filters, only engine-mine remains: joined is
		// already in pp, shared belongs to another account, deleted has status 3.
		ArrayList<HashMap<String, Object>> mine = ea.getDataCatalogAccountSearch(acc, pp, "engine-tld", "engine-domain", "", "", "", "", "", "1", "engine-S", "", "engine-T", "", "", "", "", "", "4");
		assertEquals(1, mine.size());
		assertEquals("engine-mine.txt", mine.get(0).get("filename"));
		assertEquals("engine-account", mine.get(0).get("accountname"));
		assertEquals(84001, mine.get(0).get("domaincode"));
		// Without a group or domain filter, joined is no longer excluded, giving mine and joined;
		// "dc.id" is passed in the sort argument.
		assertEquals(2, ea.getDataCatalogAccountSearch(acc, "", "", "", "", "", "", "", "", "1", "engine-S", "", "engine-T", "", "", "", "", "dc.id", "4").size());
		assertEquals(0, ea.getDataCatalogAccountSearch(acc, "", "", "", "", "engine-none", "", "", "", "1", "engine-S", "", "engine-T", "", "", "", "", "", "4").size());

		// The shared search finds the other account's tagged file and, on the next line, none of
		// the test account's own files.
		ArrayList<HashMap<String, Object>> shared = ea.getDataCatalogSharedSearch(acc, pp, "engine-other", "", "", "", "engine-tag", "", "", "", "1", "engine-S", "", "engine-T", "", "", "", "", "", "4");
		assertEquals(1, shared.size());
		assertEquals("engine-shared.txt", shared.get(0).get("filename"));
		assertEquals(0, ea.getDataCatalogSharedSearch(acc, pp, "", "", "", "engine-mine", "", "", "", "", "1", "engine-S", "", "engine-T", "", "", "", "", "", "4").size());
	}

	@Test
	void e7LanguageSearchKinds() throws Exception {
		file(84001, "engine-pair.txt", 10);
		// Three cases: a full pair, a file with no target language, and a pair whose name marks a
		// tuning set.
		file(84002, "engine-mono.txt", 10);
		file(84003, "engine-pair.tuningset.txt", 10);
		TestRows.update("update datacatalog set targetlanguageabbreviation=null where id=84002");
		// 2: source or target; without bilingual only files with one language
		assertEquals(1, ea.getDataCatalogAccountSearch(acc, "", "", "", "", "", "", "", "", "2", "engine-S", "", "", "", "", "", "", "", "4").size());
		assertEquals(3, ea.getDataCatalogAccountSearch(acc, "", "", "", "", "", "", "", "", "2", "engine-S", "", "", "", "true", "", "", "", "4").size());
		// 3: source language alone
		assertEquals("engine-mono.txt", ea.getDataCatalogAccountSearch(acc, "", "", "", "", "", "", "", "", "3", "engine-S", "", "", "", "", "", "", "", "4").get(0).get("filename"));
		// 4: the pair, tuning sets only
		ArrayList<HashMap<String, Object>> tuning = ea.getDataCatalogAccountSearch(acc, "", "", "", "", "", "", "", "", "4", "engine-S", "", "engine-T", "", "", "true", "false", "", "4");
		assertEquals(1, tuning.size());
		assertEquals("engine-pair.tuningset.txt", tuning.get(0).get("filename"));
	}

	// ---- E8 ----

	@Test
	void e8SummaryAndTrainingViews() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		String lm = group(id, "engine-lm", "LM-A", "2", "false");
		// The file type row supplies the type name the training view reports for the original
		// file.
		TestRows.insert("insert into datacatalogfiletype (datacatalogfiletypecode, datacatalogfiletypename) values (84001,'engine-type')");
		file(84001, "engine-a.txt", 100);
		file(84002, "engine-a.rtt", 90);
		file(84003, "engine-b.txt", 40);
		// 84002 becomes a derivative of 84001, both as its top and direct parent.
		TestRows.update("update datacatalog set topderivativeparentid=84001, derivativeparentid=84001 where id=84002");
		ea.insertDataGroupFiles(pp, "84002");
		ea.insertDataGroupFiles(pp, "84003");
		ea.insertDataGroupFiles(lm, "84003");
		// Multiplier 2 on 84002 doubles its share of pp's summary below.
		ea.updateDataGroupFile(pp, "84002", "1", "", "2", user);
		TestRows.insert("insert into datacatalogtags (datacatalogid, tag) values (84002,'engine-t1'),(84002,'engine-t2')");

		// Sums are weighted by multiplier: pp has 90 rows × 2 + 40 × 1 = 220, and source words 450
		// × 2 + 200 = 1100.
		ArrayList<HashMap<String, Object>> sum = ea.getDataGroupSummary(id, "");
		assertEquals(2, sum.size());
		HashMap<String, Object> p = find(sum, "datagroupid", pp);
		assertEquals("220", s(p.get("rows")), "90 rows twice plus 40 rows once");
		assertEquals("1100", s(p.get("sourcewords")));
		assertEquals("40", s(find(sum, "datagroupid", lm).get("rows")));
		assertEquals(1, ea.getDataGroupSummary(id, lm).size());
		// An empty engine id gives no summary rows.
		assertEquals(0, ea.getDataGroupSummary("", "").size());

		ArrayList<HashMap<String, Object>> files = ea.getDataGroupFilesSummary(id, pp, "engine-S", "engine-T");
		assertEquals(2, files.size());
		assertEquals("2", s(find(files, "filename", "engine-a.rtt").get("phrasepairmultiplier")));
		assertEquals("1", s(find(files, "filename", "engine-b.txt").get("phrasepairmultiplier")));
		// The per-file summary is limited to the language pair passed, so another pair yields
		// nothing.
		assertEquals(0, ea.getDataGroupFilesSummary(id, pp, "engine-X", "engine-Y").size());

		// Kind "1" gives pp's two files; an empty kind below also counts lm's join, giving 3.
		ArrayList<HashMap<String, Object>> training = ea.getDataGroupFileTraining(id, "1");
		assertEquals(2, training.size());
		// Each row pairs an original (o columns) with its processed file (p columns): 84002
		// reports 84001 as original, while 84003 has no derivative and a null pid.
		HashMap<String, Object> derived = find(training, "pid", 84002);
		assertEquals(84001, derived.get("oid"), "the original of a derived file");
		assertEquals("engine-type", derived.get("otypename"));
		assertEquals(Integer.valueOf(acc), derived.get("oaccountno"));
		assertNull(find(training, "oid", 84003).get("pid"), "an original file has no processed file");
		assertEquals(3, ea.getDataGroupFileTraining(id, "").size());
		assertEquals(0, ea.getDataGroupFileTraining("", "").size());

		// One row per file join, three here, each carrying the file, group, language and account
		// fields the XML is built from.
		ArrayList<HashMap<String, Object>> gen = ea.getEngineAssemblyToGenerateXML(id);
		assertEquals(3, gen.size());
		HashMap<String, Object> g = find(gen, "fileid", 84002);
		assertEquals("engine-a.rtt", g.get("filename"));
		assertEquals("PP-A", g.get("groupid"));
		assertEquals("engine-S", g.get("sourcelanguageabbreviation"));
		assertEquals(2, g.get("phrasepairmultiplier"));
		assertEquals("engine-account", g.get("accountname"));

		group(id, "engine-empty1", "PP-B", "1", "false");
		group(id, "engine-empty2", "PP-C", "1", "false");
		// The two file-less groups add a row each, raising the summary from 2 to 4 rows.
		assertEquals(4, ea.getDataGroupSummary(id, "").size(), "each group without files has a row of its own");
	}

	// ---- E9 ----

	@Test
	void e9ReadyToTrainDerivatives() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		file(84001, "engine-a.txt", 100);
		file(84002, "engine-a.rtt", 90);
		file(84003, "engine-b.txt", 40);
		// 84002 becomes a derivative of 84001 and is linked to version svid, so 84001 counts as
		// ready to train while 84003 does not.
		TestRows.update("update datacatalog set derivativeparentid=84001 where id=84002");
		TestRows.insert("insert into subdomainversiondatacatalog (datacatalogid, subdomainversionid) values (84002,?)", svid);
		ea.insertDataGroupFiles(pp, "84001");
		ea.insertDataGroupFiles(pp, "84003");

		assertTrue(ea.checkDataReadyToTrain("84001"));
		assertFalse(ea.checkDataReadyToTrain("84003"));
		// The call swaps 84001 in pp for its ready derivative and returns the derivative's id.
		assertEquals(84002, ea.synchronizeDataReadyToTrain(pp, "84001", svid, user));
		assertTrue(ea.checkDataGroupFileExist(pp, "84002"));
		assertFalse(ea.checkDataGroupFileExist(pp, "84001"));
		// With no ready derivative, -1 comes back and 84003 stays in the group.
		assertEquals(-1, ea.synchronizeDataReadyToTrain(pp, "84003", svid, user), "no ready file");
		assertTrue(ea.checkDataGroupFileExist(pp, "84003"));
	}

	// ---- E10 ----

	@Test
	void e10EnginePublications() throws Exception {
		String id = engine("84001", "1");
		// The date is cleared so that the stamp by insertEnginePublication can be seen.
		TestRows.update("update engineassembly set lastchangedate=null where id=?", id);
		int pub = ea.insertEnginePublication(id, "2", "localhost", "engine-u", "engine-p", "/engine", "engine-ready", "engine-data", user);
		assertTrue(pub > 0);
		assertNotNull(col("engineassembly", "lastchangedate", id));
		HashMap<String, Object> row = ea.getEnginePublication(null, id).get(0);
		assertEquals(2, row.get("componenttype"));
		assertEquals("/engine", row.get("datapath"));
		// A publication is found either by its own id or by its engine id.
		assertEquals(1, ea.getEnginePublication(s(pub), null).size());
		ea.deleteEnginePublication(id, s(pub));
		assertEquals(0, ea.getEnginePublication(null, id).size());
	}

	// ---- E11 .. E13: templates ----

	@Nested
	class Templates {
		/**
		 * Set per test by the fixture below, which JUnit runs after the outer fixture, so acc and
		 * user already exist.
		 */
		String id, found, lm1, lm2;

		/** An engine with a foundation phrase table holding file 84001, and a language model lm2 under lm1. */
		@BeforeEach
		void engineWithGroups() throws Exception {
			id = engine("84001", "1");
			found = group(id, "engine-found", "PP-FOUNDATIONBASE", "1", "true");
			lm1 = group(id, "engine-lm1", "LM-A", "2", "false");
			lm2 = group(id, "engine-lm2", "LM-B", "2", "false");
			// The fourth argument makes lm1 the parent of lm2.
			ea.updateEngineAssemblyDataGroupOptions(lm2, "", "", lm1, user);
			file(84001, "engine-a.txt", 10);
			file(84002, "engine-b.txt", 10);
			// Only the foundation group holds a file with a multiplier, which the template's join
			// copy must keep.
			ea.insertDataGroupFiles(found, "84001");
			ea.insertDataGroupFiles(lm1, "84002");
			ea.updateDataGroupFile(found, "84001", "1", "", "2", user);
			ea.insertEnginePublication(id, "1", "localhost", "engine-u", "engine-p", "/engine", "engine-ready", "engine-data", user);
		}

		@Test
		void e11BrowseAndEditTemplates() throws Exception {
			// Saving the engine as a default template copies its groups, joins and publications.
			String tid = s(ea.insertTemplateEngineAssembly(id, "engine-S", "engine-T", "true", "engine-tpl", "engine-dom", user));
			// The default top-level domain row for the pair is what the lookup by default
			// top-level domain joins on; deleting it below empties that lookup.
			TestRows.insert("insert into defaulttopleveldomain (sourcelanguage, targetlanguage) values ('engine-S','engine-T')");

			HashMap<String, Object> t = ea.getTemplateEngeineAssembly(tid, null, null, null, null, null, null, null).get(0);
			assertEquals("engine-tpl", t.get("name"));
			assertEquals(true, t.get("default"));
			assertEquals(1, ea.getTemplateEngeineAssembly(null, "engine-S", "engine-T", "engine-tpl", "engine-dom", "true", "0", "5").size());
			assertEquals(1, ea.getTemplateEngeineAssemblyTotal(null, "engine-S", "engine-T", null, null, null));
			// Filtering on default "false" excludes the one template, which was saved as default.
			assertEquals(0, ea.getTemplateEngeineAssemblyTotal(null, "engine-S", "engine-T", null, null, "false"));
			assertEquals("engine-dom", ea.getTemplateEngeineAssemblyByDefaultTopLvelDomain(null, "engine-S", null, null, null, null).get(0).get("domain"));
			TestRows.update("delete from defaulttopleveldomain where sourcelanguage like 'engine-%'");
			assertEquals(0, ea.getTemplateEngeineAssemblyByDefaultTopLvelDomain(tid, null, null, null, null, null).size());

			assertEquals(3, ea.getTemplateEngineAssemblyDataGroups(tid).size());
			// As with engines, the false overload returns two of the three copied groups.
			assertEquals(2, ea.getTemplateEngineAssemblyDataGroups(tid, false).size());
			ArrayList<HashMap<String, Object>> joins = ea.getTemplateDataGroupFileJoin(tid);
			assertEquals(1, joins.size(), "only foundation groups carry files");
			assertEquals(84001, joins.get(0).get("fileid"));
			assertEquals(2, joins.get(0).get("phrasepairmultiplier"));

			// "0" clears truecasesource and "1" sets truecasetarget on the template.
			ea.updateTemplateEngineAssemblyProperties(tid, "0", "1", "", "", "", "", "", "", "", "ignored", user);
			t = ea.getTemplateEngeineAssembly(tid, null, null, null, null, null, null, null).get(0);
			assertEquals(false, t.get("truecasesource"));
			assertEquals(true, t.get("truecasetarget"));
			// Both the CR LF and the bare LF are removed from the stored config.
			ea.updateEngineAssemblyConfigXMLTemplate(tid, "<a>\r\n<b/>\n</a>", user);
			assertEquals("<a><b/></a>", col("templateengineassembly", "assemblyconfigxml", tid));
		}

		@Test
		void e12SaveEngineAsTemplate() throws Exception {
			// Two templates for the same pair are both saved as default; the second save clears
			// the first one's flag.
			String older = s(ea.insertTemplateEngineAssembly(id, "engine-S", "engine-T", "true", "engine-older", "engine-dom", user));
			String tid = s(ea.insertTemplateEngineAssembly(id, "engine-S", "engine-T", "true", "engine-tpl", "engine-dom", user));
			assertEquals(false, col("templateengineassembly", "`default`", older), "one default per language pair");
			// Saving also links the engine to its new template.
			assertEquals(Integer.valueOf(tid), col("engineassembly", "templateengineassemblyid", id));
			assertEquals("engine-comment", col("templateengineassembly", "comment", tid));
			assertEquals(true, col("templateengineassembly", "truecasesource", tid));
			assertEquals(1L, TestRows.value("select count(*) from templateenginepublication where templateengineassemblyid=?", tid));
			assertParentRemapped(tid);

			// save again over the same template: groups, files and publications are replaced
			TestRows.update("update engineassembly set comment='engine-changed' where id=?", id);
			// Saving over an existing template recopies the engine's comment and replaces groups,
			// joins and publications, so the counts stay 3, 1 and 1.
			ea.updateTemplateEngineAssembly(tid, id, "engine-S", "engine-T", "false", "engine-renamed", "engine-dom2", user);
			HashMap<String, Object> t = ea.getTemplateEngeineAssembly(tid, null, null, null, null, null, null, null).get(0);
			assertEquals("engine-renamed", t.get("name"));
			assertEquals("engine-changed", t.get("comment"));
			assertEquals(false, t.get("default"));
			assertEquals(Integer.valueOf(id), t.get("engineassemblyid"));
			assertEquals(3, ea.getTemplateEngineAssemblyDataGroups(tid).size());
			assertEquals(1, ea.getTemplateDataGroupFileJoin(tid).size());
			assertEquals(1L, TestRows.value("select count(*) from templateenginepublication where templateengineassemblyid=?", tid));
			assertParentRemapped(tid);
		}

		/** The copy of lm2 names the copy of lm1 as its parent. */
		void assertParentRemapped(String tid) throws Exception {
			ArrayList<HashMap<String, Object>> groups = ea.getTemplateEngineAssemblyDataGroups(tid);
			assertEquals(find(groups, "groupid", "LM-A").get("id"), find(groups, "groupid", "LM-B").get("languagemodelparentid"));
		}

		@Test
		void e13ApplyTemplateToEngine() throws Exception {
			// a one-group config, so that the rewritten id can be read back exactly
			setConfig(id, "<a><phrase_table>g1_" + found + "</phrase_table></a>");
			// Only the foundation group remains, so the template has one group to read back.
			ea.deleteEngineAssemblyDataGroups(id, lm1 + "," + lm2);
			String tid = s(ea.insertTemplateEngineAssembly(id, "engine-S", "engine-T", "false", "engine-tpl", "engine-dom", user));
			// Saving rewrites the config to the template's own id for that group.
			String tfound = s(ea.getTemplateEngineAssemblyDataGroups(tid).get(0).get("id"));
			assertEquals("<a><phrase_table>g1_" + tfound + "</phrase_table></a>", col("templateengineassembly", "assemblyconfigxml", tid));

			// load onto another engine: its own groups and publications give way to the template's
			TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (84001,5,84001)");
			String other = engine("84001", "5");
			group(other, "engine-own", "PP-OWN", "1", "false");
			// The third and fourth flags set lowercasesource and lowercasetarget on the template
			// so their transfer to the engine can be seen.
			ea.updateTemplateEngineAssemblyProperties(tid, "", "", "1", "1", "", "", "", "", "", "", user);
			ea.loadEngineAssemblyTemplate(other, tid, user);
			assertEquals(true, col("engineassembly", "lowercasesource", other));
			assertEquals(true, col("engineassembly", "lowercasetarget", other));
			ArrayList<HashMap<String, Object>> groups = ea.getEngineAssemblyDataGroups(other);
			assertEquals(1, groups.size());
			String g = s(groups.get(0).get("id"));
			assertEquals("PP-FOUNDATIONBASE", groups.get(0).get("groupid"));
			assertEquals(2, ea.getDataGroupFileJoin(null, g, "84001").get(0).get("phrasepairmultiplier"));
			// Loading rewrites the config to the engine's new group id and links the engine to the
			// template.
			assertEquals("<a><phrase_table>g1_" + g + "</phrase_table></a>", col("engineassembly", "assemblyconfigxml", other));
			assertEquals(Integer.valueOf(tid), col("engineassembly", "templateengineassemblyid", other));
			assertEquals(1, ea.getEnginePublication(null, other).size());

			// copy into a new engine, then add files to its group by name
			int copy = ea.copyEngineAssemblyTemplate(tid, acc, "84001", "7", user);
			assertTrue(copy > 0);
			assertEquals("engine-comment", col("engineassembly", "comment", copy));
			ArrayList<HashMap<String, Object>> copied = ea.getEngineAssemblyDataGroups(s(copy));
			assertEquals(1, copied.size());
			String cg = s(copied.get(0).get("id"));
			assertEquals("<a><phrase_table>g1_" + cg + "</phrase_table></a>", col("engineassembly", "assemblyconfigxml", copy));
			assertEquals(1, ea.getEnginePublication(null, s(copy)).size());
			// With a group name and file list, the call reuses the version 7 engine, returns its
			// id and joins file 84002 to the named group without adding a group.
			assertEquals(copy, ea.copyEngineAssemblyTemplate(tid, acc, "84001", "7", "engine-found", "84002", user), "an existing engine is reused");
			assertTrue(ea.checkDataGroupFileExist(cg, "84002"));
			assertEquals(1, ea.getEngineAssemblyDataGroups(s(copy)).size());
		}
	}

	// ---- E14 ----

	@Test
	void e14CopyEngineToNewVersion() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		String lm1 = group(id, "engine-lm1", "LM-A", "2", "false");
		// lm2 records domain 84001 version 1, unlike the groups made with the short helper.
		String lm2 = s(ea.insertEngineAssemblyDataGroups(id, "engine-lm2", "LM-B", "engine-d", "2", "84001", "1", "false", user));
		ea.updateEngineAssemblyDataGroupOptions(lm2, "", "", lm1, user);
		file(84001, "engine-a.txt", 10);
		ea.insertDataGroupFiles(pp, "84001");
		ea.updateDataGroupFile(pp, "84001", "1", "", "3", user);
		ea.insertEnginePublication(id, "1", "localhost", "engine-u", "engine-p", "/engine", "engine-ready", "engine-data", user);
		setConfig(id, "<a><phrase_table>g1_" + pp + "</phrase_table><language_model>g2_" + lm1 + ",g2_" + lm2 + "</language_model></a>");
		// The version 2 row must exist; its key is the target version passed to the copy.
		String v2 = s(TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (84001,2,84001)"));

		// Copies version 1 to version 2 with "true", so files come along and are linked to the new
		// version.
		int copy = ea.copyEngineAssemblyVersion(acc, v2, "84001", "1", "2", "true", user);

		HashMap<String, Object> e = ea.getEngineAssemblyInfo(s(copy), null, null, null).get(0);
		assertEquals(2, e.get("versionno"));
		assertEquals("engine-comment", e.get("comment"));
		ArrayList<HashMap<String, Object>> groups = ea.getEngineAssemblyDataGroups(s(copy));
		assertEquals(3, groups.size());
		String npp = s(find(groups, "groupid", "PP-A").get("id"));
		String nlm1 = s(find(groups, "groupid", "LM-A").get("id"));
		HashMap<String, Object> nlm2 = find(groups, "groupid", "LM-B");
		assertEquals(Integer.valueOf(nlm1), nlm2.get("languagemodelparentid"));
		assertEquals(2, nlm2.get("versionno"), "a group's version follows the domain's latest version");
		// Every group id in the copied config is rewritten to its copy's id.
		assertEquals("<a><phrase_table>g1_" + npp + "</phrase_table><language_model>g2_" + nlm1 + ",g2_" + nlm2.get("id") + "</language_model></a>", e.get("assemblyconfigxml"));
		assertEquals(3, ea.getDataGroupFileJoin(null, npp, "84001").get(0).get("phrasepairmultiplier"));
		// File 84001 is linked to the new version exactly once.
		assertEquals(1L, TestRows.value("select count(*) from subdomainversiondatacatalog where datacatalogid=84001 and subdomainversionid=?", v2));
		assertEquals(1, ea.getEnginePublication(null, s(copy)).size());
	}

	@Test
	void e14CopyWithoutDataOrSource() throws Exception {
		String id = engine("84001", "1");
		String pp = group(id, "engine-pp", "PP-A", "1", "false");
		file(84001, "engine-a.txt", 10);
		ea.insertDataGroupFiles(pp, "84001");
		// With "false" the groups are copied without any file joins.
		int copy = ea.copyEngineAssemblyVersion(acc, svid, "84001", "1", "2", "false", user);
		assertEquals(0, ea.getDataGroupFileJoin(s(copy)).size(), "files only with the previous version's data");
		assertEquals(1, ea.getEngineAssemblyDataGroups(s(copy)).size());
		// Copying from version 9, which has no engine, returns -1.
		assertEquals(-1, ea.copyEngineAssemblyVersion(acc, svid, "84001", "9", "10", "true", user));
	}

	// ---- E15 ----

	@Test
	void e15LanguagePairDefaultIni() throws Exception {
		int iniId = ea.insertLanguagePairDefaultINI("engine-S", "engine-T", "[weight]", user);
		assertTrue(iniId > 0);
		assertEquals("[weight]", ea.getLanguagePairDefaultINI(s(iniId), null, null).get(0).get("defaultini"));
		// Updates by language pair rather than by id, and records the updating user.
		ea.updateLanguagePairDefaultINI("engine-S", "engine-T", "[mapping]", user);
		HashMap<String, Object> row = ea.getLanguagePairDefaultINI(null, "engine-S", "engine-T").get(0);
		assertEquals("[mapping]", row.get("defaultini"));
		assertEquals(user, s(row.get("updatedby")));
		assertEquals(0, ea.getLanguagePairDefaultINI(null, "engine-S", "engine-X").size());
	}

	// ---- E16 ----

	@Test
	void e16GenerateIniNamesTheEnginesModelsAndTables() throws Exception {
		String id = engine("84001", "1");
		// The group ids become the names in the generated INI lines.
		String lm = group(id, "engine-lm", "LM-CLIENTDATAPRIMARY", "2", "false");
		String pp1 = group(id, "engine-pp1", "PP-CLIENTDATAPRIMARY", "1", "false");
		String pp2 = group(id, "engine-pp2", "PP-ENGINE", "1", "false");
		setConfig(id, "<a><phrase_table>g1_" + pp1 + ",g1_" + pp2 + "</phrase_table><language_model>g2_" + lm + "</language_model></a>");

		// Built from the engine of domain 84001 version 1 and its stored config.
		String ini = ea.generateINI("84001", "1");

		// The language model line comes from the default template with its name filled in and the
		// path placeholder left.
		assertTrue(ini.contains("\nKENLM name=LM-CLIENTDATAPRIMARY factor=0 path=<LSLMPATH> order=5\n"), ini);
		// Phrase table lines follow the order of the config's phrase_table list.
		assertTrue(ini.contains("\nPhraseDictionaryMemory name=PP-CLIENTDATAPRIMARY num-features=4 path=<LSPPPATH> input-factor=0 output-factor=0\nPhraseDictionaryMemory name=PP-ENGINE "), ini);
		assertTrue(ini.indexOf("name=LM-CLIENTDATAPRIMARY") < ini.indexOf("#LM-GEN-END"));
		// The weight section lists fixed penalties and distortion, then one entry per model.
		assertTrue(ini.contains("[weight]\nUnknownWordPenalty0= 1\nWordPenalty0= -1\nPhrasePenalty0= 0.2\nDistortion0= 0.3\nLM-CLIENTDATAPRIMARY= 0.5\nPP-CLIENTDATAPRIMARY=0.2 0.2 0.2 0.2\n"), ini);
		// The mapping has one line per phrase table, so two tables give 0 T 0 and 1 T 1; with one
		// table below only 0 T 0 remains.
		assertTrue(ini.endsWith("[mapping]\n0 T 0\n1 T 1"), ini);
		// An empty string comes back when no engine exists for the domain and version.
		assertEquals("", ea.generateINI("84099", "1"), "no engine, no INI");
	}

	@Test
	void e16FoundationGroupsTakeTheirLinesFromTheFoundationEngine() throws Exception {
		// foundation engine of domain 84002 (version 1); the custom engine's groups point at its version 2
		TestRows.insert("insert into topleveldomain (id, accountno, topleveldomainname, sourcelanguage, targetlanguage, tempflag, defaulttopleveldomain) values (84002,?,'engine-ftld','engine-S','engine-T',0,84777)", acc);
		TestRows.update("update topleveldomain set defaulttopleveldomain=84777 where id=84001");
		TestRows.insert("insert into defaulttopleveldomain (id, sourcelanguage, targetlanguage) values (84777,'engine-S','engine-T')");
		TestRows.insert("insert into domain (domaincode, domainname, topleveldomainid, tempflag, versionno) values (84002,'engine-foundation',84002,0,1)");
		TestRows.insert("insert into subdomainversion (domaincode, versionno, subdomainversionstatuscode) values (84002,1,84001)");
		String fid = engine("84002", "1");
		// The foundation settings use CR LF and include a commented-out LM line; the output takes
		// only the active line, without CR.
		ea.updateEngineAssemblyAdvancedSettingsXml(fid, "[feature]\r\n# KENLM name=LM-FOUNDATIONBASE old\r\nKENLM name=LM-FOUNDATIONBASE factor=0 path=/f/lm order=5\r\n"
				+ "PhraseDictionaryMemory name=PP-FOUNDATIONBASE num-features=4 path=/f/pp\r\nLexicalReordering name=RO-FOUNDATIONBASE num-features=6 path=/f/ro\r\n", user);
		String id = engine("84001", "1");
		String lm = s(ea.insertEngineAssemblyDataGroups(id, "engine-flm", "LM-FOUNDATIONBASE", "engine-d", "2", "84002", "2", "true", user));
		String pp = s(ea.insertEngineAssemblyDataGroups(id, "engine-fpp", "PP-FOUNDATIONBASE", "engine-d", "1", "84002", "2", "true", user));
		setConfig(id, "<a><phrase_table>g1_" + pp + "</phrase_table><language_model>g2_" + lm + "</language_model></a>");

		String ini = ea.generateINI("84001", "1");
		assertTrue(ini.contains("\nKENLM name=LM-FOUNDATIONBASE factor=0 path=/f/lm order=5\n"), ini);
		// The foundation phrase table brings its lexical reordering line with it.
		assertTrue(ini.contains("\nPhraseDictionaryMemory name=PP-FOUNDATIONBASE num-features=4 path=/f/pp\nLexicalReordering name=RO-FOUNDATIONBASE num-features=6 path=/f/ro\n"), ini);
		// Here each weight entry has as many values as its line's num-features: four for PP and
		// six for RO.
		assertTrue(ini.contains("\nLM-FOUNDATIONBASE= 0.5\nPP-FOUNDATIONBASE=0.2 0.2 0.2 0.2\nRO-FOUNDATIONBASE=0.3 0.3 0.3 0.3 0.3 0.3\n"), ini);
		assertTrue(ini.endsWith("[mapping]\n0 T 0"), ini);

		// Reads a single model line from the foundation engine's settings by group name; an
		// unknown name gives an empty string.
		assertEquals("KENLM name=LM-FOUNDATIONBASE factor=0 path=/f/lm order=5", ea.getINIConfig("84002", "1", "LM-FOUNDATIONBASE", "lm", false, false));
		assertEquals("", ea.getINIConfig("84002", "1", "LM-NONE", "lm", false, false));
		assertEquals("84002", s(ea.getFoundationEngineByCustomEngine(acc, "84001").get(0).get("domaincode")));
		assertEquals(0, ea.getFoundationEngineByCustomEngine(acc, "84099").size());
		// An empty domain code is rejected with InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> ea.getINIConfig("", "1", "LM-A", "lm", false, false));
	}

	@Test
	void e16IniTemplateAndSections() throws Exception {
		// The default advanced settings text holds the model templates between START and END
		// markers.
		String ini = ea.getAdvancedSettingsXmlInit();
		// The text between the markers is keyed DEFAULT.
		assertEquals("KENLM name=<LSLMNAME> factor=0 path=<LSLMPATH> order=5", ea.getINITemplate(ini, "LM-TEMPLATE-START", "LM-TEMPLATE-END").get("DEFAULT"));
		assertEquals(1, ea.getINITemplate(ini, "PP-TEMPLATE-START", "PP-TEMPLATE-END").size());
		// The key b_c matches the heading [b-c]; its old body lines are replaced, and the line
		// starting with ";" is kept.
		assertEquals("[a]\nx\n\n[b-c]\nnew\n;keep", ea.updateINI("[a]\nx\n\n[b-c]\nold1\nold2\n;keep", "b_c", "new"));
		// The text between the #S and #E markers is replaced with the new value, framed by blank
		// lines.
		assertEquals("#S\n\nv\n\n#E\nz", ea.updateINIGroups("#S\nold\n#E\nz", "S", "E", "v"));
	}
}
