/*
 * Tests DataLookup's brand/product, term and data lookup tables against a live database, using
 * names starting with "dlrm" and domain codes 77000-77999, all deleted after each test. The brand
 * and term tests write through multi-line list inserts and single-row inserts, then check that
 * lines are split and trimmed, blank input is rejected, like patterns are applied, and disabled
 * flags and deletes by comma-separated ids work. The data lookup tests insert rows directly and
 * check which overload filters disabled rows. They also check which database connection each
 * overload reads from, by pointing one connection at a database that does not exist.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataLookupTest {
	@AfterEach
	void cleanup() throws Exception {
		// Brand rows are matched by prefix on either name or by domain code, since some rows have
		// a null product.
		TestRows.update("delete from brandproductlookup where brandname like 'dlrm%' or productname like 'dlrm%' or domaincode between 77000 and 77999");
		TestRows.update("delete from brandproductlookupheader where domaincode between 77000 and 77999");
		TestRows.update("delete from termlookup where language like 'dlrm%' or term like 'dlrm%'");
		TestRows.update("delete from termlookupheader where language like 'dlrm%'");
		TestRows.update("delete from datalookup where type like 'dlrm%'");
		TestRows.update("delete from datalookupheader where type like 'dlrm%'");
	}

	/**
	 * Joins the id column with commas, for example "12,13", which is the form deleteBrandProduct
	 * and deleteTerm take.
	 */
	private static String ids(ArrayList<Hashtable<String, Object>> rows) {
		StringBuilder s = new StringBuilder();
		for (Hashtable<String, Object> row : rows) s.append(s.length() == 0 ? "" : ",").append(row.get("id"));
		return s.toString();
	}

	// DL1
	@Test
	void dl1MaintainsBrandProductLookup() throws Exception {
		DataLookup dl = new DataLookup();
		// The list is split on \r\n and \n, blank lines are skipped and each name is trimmed, so
		// this input yields two brands: dlrmAcme and dlrmBolt.
		dl.insertBrandList("dlrmAcme\r\n\r\n dlrmBolt \n", "77001");
		ArrayList<Hashtable<String, Object>> rows = dl.getBrandProductLookup("77001");
		assertEquals(2, rows.size());
		assertEquals(1, dl.getBrandProductLookup("dlrmBolt", "").size(), "names are stored trimmed");

		// Products are paired with brands by line position: Cork gets Widget, and Dune gets no
		// product, which is read back as an empty string.
		dl.insertBrandProductGLList("dlrmCork\ndlrmDune", "dlrmWidget", "dlrmGL1", "77002");
		rows = dl.getBrandProductLookup("dlrmCork", "dlrmWidget");
		assertEquals(1, rows.size());
		assertEquals("dlrmGL1", rows.get(0).get("group"));
		assertEquals("", dl.getBrandProductLookup("dlrmDune", "").get(0).get("productname"), "a short list leaves the column null");
		dl.insertBrandProductGLList("dlrmFrost", "", " dlrmGL2 ", "77009");
		assertEquals("dlrmGL2", dl.getBrandProductLookup("dlrmFrost", "").get(0).get("group"), "the group is trimmed like the others");

		dl.disabledBrandList("dlrmAcme", "1");
		rows = dl.getBrandProductLookup("77001");
		assertEquals(1, rows.size());
		assertEquals("dlrmBolt", rows.get(0).get("brandname"));
		// disabledPair uses the same line pairing, so it disables (Cork, Widget) and (Dune, null),
		// emptying domain 77002.
		dl.disabledPair("dlrmCork\ndlrmDune", "dlrmWidget", "1");
		assertTrue(dl.getBrandProductLookup("77002").isEmpty(), "(Cork, Widget) and (Dune, null) are disabled");

		// The id comes back as a string. The third and fourth arguments set disabled to false and
		// casesensitive to true.
		String id = dl.insertBrandLookup("dlrmEcho", "dlrmGizmo", "false", "true", "dlrm-trans", "1");
		AtomicReference<String> found = new AtomicReference<String>();
		assertTrue(dl.isBrandProductExist("dlrmEcho", "dlrmGizmo", found));
		assertEquals(id, found.get());
		// The update returns "1", the number of rows changed. The blank brand and the blank
		// case-sensitive flag keep their old values, while the product, the translation and
		// disabled ("true") change.
		assertEquals("1", dl.updateBrandLookup(id, "", "dlrmGadget", "true", "", "dlrm-trans2", "1"));
		Hashtable<String, Object> row = dl.getBrandProductLookup("dlrmEcho", "").get(0);
		assertEquals("dlrmGadget", row.get("productname"));
		assertEquals("dlrm-trans2", row.get("translation"));
		assertEquals("true", row.get("disabled"));
		assertEquals("true", row.get("casesensitive"), "a blank flag is left as it was");
		assertFalse(dl.isBrandProductExist("dlrmEcho", "dlrmGadget", found), "disabled rows are not found");

		TestRows.insert("insert into brandproductlookupheader (domaincode) values (77001)");
		assertEquals(1, dl.getBrandProductLookupHeader("77001").size());

		// Collects the ids of every remaining dlrm brand row so that one comma-separated delete
		// removes them all.
		dl.deleteBrandProduct(ids(dl.getBrandProductLookup("dlrm%", "")));
		assertTrue(dl.getBrandProductLookup("dlrm%", "").isEmpty());
	}

	// DL1: filters, blank input and missing rows
	@Test
	void brandRulesOnFiltersBlankInputAndMissingRows() throws Exception {
		DataLookup dl = new DataLookup();
		dl.insertBrandList("dlrmAlpha\ndlrmAlps", "77003");
		// Only a trailing % switches the search to like; the inner % below is compared as a
		// literal character and matches nothing.
		assertEquals(2, dl.getBrandProductLookup("dlrmAl%", "").size(), "a trailing % searches with like");
		assertTrue(dl.getBrandProductLookup("dlrm%lpha", "").isEmpty(), "an inner % is compared literally");
		assertTrue(dl.getBrandProductLookup("77004").isEmpty());

		// Input with no non-blank line throws, and the count check below shows nothing was
		// written.
		assertThrows(Exception.class, () -> dl.insertBrandList(" \n \n", "77003"));
		assertThrows(Exception.class, () -> dl.insertBrandProductGLList("", "", "", "77003"));
		assertEquals(2, dl.getBrandProductLookup("77003").size(), "nothing written on blank input");

		// Updating an id with no row returns "0" instead of throwing.
		assertEquals("0", dl.updateBrandLookup("77999", "dlrmNone", "", "", "", "", "1"));
		String id = dl.insertBrandLookup("dlrmNoProduct", "", "", "", "", "1");
		// The brand was inserted with a blank product, which is stored as null, and a null product
		// never matches, even against the same blank product.
		assertFalse(dl.isBrandProductExist("dlrmNoProduct", "", new AtomicReference<String>()), "a null product is never matched");
		// A blank disabled flag is stored as false.
		assertEquals("false", dl.getBrandProductLookup("dlrmNoProduct", "").get(0).get("disabled"));
		assertNotEquals("-1", id);
	}

	// DL2
	@Test
	void dl2MaintainsTermLookup() throws Exception {
		DataLookup dl = new DataLookup();
		// Same line splitting as the brand lists: two terms, with the blank trailing lines
		// skipped.
		dl.insertTermList("dlrmalpha\r\ndlrmbeta\n\n", "dlrmlang");
		ArrayList<Hashtable<String, Object>> rows = dl.getTermLookup("dlrm%");
		assertEquals(2, rows.size());
		assertEquals("dlrmlang", rows.get(0).get("language"));

		// Disabling works by term text, and the other term stays "false".
		dl.disabledTermList("dlrmalpha", "1");
		assertEquals("true", dl.getTermLookup("dlrmalpha").get(0).get("disabled"));
		assertEquals("false", dl.getTermLookup("dlrmbeta").get(0).get("disabled"));

		TestRows.insert("insert into termlookupheader (language) values ('dlrmlang')");
		assertEquals(1, dl.getTermLookupHeader("dlrmlang").size());

		dl.deleteTerm(ids(rows));
		assertTrue(dl.getTermLookup("dlrm%").isEmpty());
		assertThrows(Exception.class, () -> dl.insertTermList("\n", "dlrmlang"));
		// A blank id list throws instead of deleting nothing.
		assertThrows(Exception.class, () -> dl.deleteTerm(" "));
	}

	// DL3
	@Test
	void dl3ReadsDataLookupThroughBothConnections() throws Exception {
		// Three rows: one enabled, one disabled, and one whose disabled is null, to test each side
		// of the disabled filter.
		TestRows.insert("insert into datalookup (type, sourcelanguage, targetlanguage, source, target, disabled) values "
				+ "('dlrmtype','dlrmEN','dlrmFR','dlrm-hello','dlrm-bonjour',0),"
				+ "('dlrmtype','dlrmEN','dlrmFR','dlrm-bye','dlrm-aurevoir',1),"
				+ "('dlrmtype','dlrmEN','dlrmDE','dlrm-hallo-src','dlrm-hallo',null)");
		TestRows.insert("insert into datalookupheader (type, sourcelanguage, targetlanguage) values "
				+ "('dlrmtype','dlrmEN','dlrmFR'),('dlrmtype2','dlrmEN','dlrmDE')");
		DataLookup dl = new DataLookup();

		ArrayList<Hashtable<String, Object>> rows = dl.getDataLookup("dlrmtype", "dlrmEN", "dlrmFR");
		assertEquals(1, rows.size(), "disabled rows are left out");
		assertEquals("dlrm-bonjour", rows.get(0).get("target"));
		// The blank source language is not applied as a filter, so only type and target language
		// select the row.
		rows = dl.getDataLookup("dlrmtype", "", "dlrmDE");
		assertEquals(1, rows.size(), "a null disabled counts as enabled");
		assertEquals("dlrm-hallo", rows.get(0).get("target"));

		// The two-argument overload matches on source and target text rather than on type and
		// languages.
		rows = dl.getDataLookup("dlrm-hello", "");
		assertEquals(1, rows.size());
		assertEquals("dlrm-bonjour", rows.get(0).get("target"));
		// It also takes like patterns and finds the disabled "dlrm-bye" row, since this overload
		// has no disabled filter.
		assertEquals(1, dl.getDataLookup("dlrm-b%", "dlrm-au%").size(), "this overload has no disabled filter");

		assertEquals(1, dl.getDataLookupHeader("dlrmtype", "", "").size());
		// A source language alone matches header rows of both types.
		assertEquals(2, dl.getDataLookupHeader("", "dlrmEN", "").size());
		assertTrue(dl.getDataLookupHeader("dlrmtype", "dlrmEN", "dlrmDE").isEmpty());
	}

	// DL3: the three-argument overload and the header read the "Datalookup" connection, the
	// two-argument overload the main one
	@Test
	void dataLookupOverloadsUseTheirOwnConnection(@TempDir Path dir) throws Exception {
		TestRows.insert("insert into datalookup (type, sourcelanguage, targetlanguage, source, target, disabled) values ('dlrmconn','dlrmEN','dlrmFR','dlrm-yes','dlrm-oui',0)");
		File settings = dir.resolve("db.properties").toFile();
		// Only the AOV3 entry is given, and it points at a database that does not exist; any read
		// through that connection must fail.
		Files.writeString(settings.toPath(), "ConnectionStrings.AOV3.driver=org.mariadb.jdbc.Driver\n"
				+ "ConnectionStrings.AOV3.connectionString=jdbc:mariadb://localhost:3306/dlrm_no_such_db?user=ao&password=ao\n");
		// The second constructor argument is the path of the settings file written above.
		DataLookup dl = new DataLookup(null, settings.getPath());
		// The three-argument overload still finds the row inserted through TestRows, so it does
		// not read through the failing AOV3 entry.
		assertEquals(1, dl.getDataLookup("dlrmconn", "", "").size());
		assertThrows(Exception.class, () -> dl.getDataLookup("dlrm-yes", ""));
	}
}
