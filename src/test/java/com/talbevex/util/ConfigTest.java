/*
 * Checks Config's regular expression reads against two rows that are inserted before each test and
 * deleted after it under the "cfgtest-" prefix: reading by name, by generated id and all at once,
 * a name with no row, and a non-numeric id that must throw NumberFormatException.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
	long id;

	@BeforeEach
	void rows() throws Exception {
		// The generated id of the email row is kept so the by-id read can be checked against a
		// known name.
		id = TestRows.insert("insert into RegularExpression (RegularName, RegularValue, DateTimeAdded) values (?,?,now())", "cfgtest-email", "^\\S+@\\S+$");
		TestRows.insert("insert into RegularExpression (RegularName, RegularValue, DateTimeAdded) values (?,?,now())", "cfgtest-digits", "^\\d+$");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from RegularExpression where RegularName like 'cfgtest-%'");
	}

	@Test
	void readsRegularExpressionsByIdByNameAndAll() throws Exception {
		Config config = new Config();
		ArrayList<HashMap<String, Object>> byName = config.GetRegularExpressionByName("cfgtest-email");
		assertEquals(1, byName.size());
		// The result map is keyed by lowercase column names, although the columns are written in
		// mixed case.
		assertEquals("^\\S+@\\S+$", byName.get(0).get("regularvalue"));

		ArrayList<HashMap<String, Object>> byId = config.GetRegularExpressionByID(String.valueOf(id));
		assertEquals("cfgtest-email", byId.get(0).get("regularname"));

		// At least 2, not exactly 2, because rows from outside this test may already be in the
		// table.
		assertTrue(config.GetRegularExpression().size() >= 2);
		assertTrue(config.GetRegularExpressionByName("cfgtest-none").isEmpty());
	}

	@Test
	void nonNumericIdIsRefused() {
		assertThrows(NumberFormatException.class, () -> new Config().GetRegularExpressionByID("abc"));
	}
}
