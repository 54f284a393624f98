/*
 * Checks DB against the db.properties on the classpath and against one written to a temporary
 * folder. The classpath file must hold a ConnectionStrings.AOV3 entry with the MariaDB driver and
 * a 30-second timeout. The other tests use the value converters, which need no connection once the
 * constructor has read the settings.
 */
package com.talbevex.info;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBTest {
	DB db() throws Exception {
		return new DB("ConnectionStrings", "AOV3");
	}

	@Test
	void connectionNameMatchesIgnoringCase() throws Exception {
		DB upper = db();
		// Both spellings lower-case to the same prefix, because readSettings lower-cases every
		// name and the constructor lower-cases the lookup.
		DB lower = new DB("ConnectionStrings", "aov3");
		assertEquals(upper.connectionString, lower.connectionString);
		assertEquals("org.mariadb.jdbc.Driver", lower.driver);
		assertEquals(30, lower.connectionTimeout);
		// With no connectionstring entry the constructor throws before any field is set.
		assertThrows(Exception.class, () -> new DB("ConnectionStrings", "nosuch"));
	}

	@Test
	void settingsFileGivenByPathWins(@TempDir Path dir) throws Exception {
		File file = dir.resolve("db.properties").toFile();
		// Only the connection string is written, so driver comes back null and the missing timeout
		// falls back to 0.
		Files.writeString(file.toPath(), "ConnectionStrings.AOV3.connectionString=jdbc:mariadb://localhost/other\n");
		DB other = new DB("ConnectionStrings", "AOV3", null, file.getPath());
		assertEquals("jdbc:mariadb://localhost/other", other.connectionString);
		assertEquals(0, other.connectionTimeout);
	}

	@Test
	void hashMapValuesConvert() throws Exception {
		DB db = db();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("t", "true");
		map.put("f", "false");
		map.put("blank", "  ");
		map.put("one", "1");
		map.put("upper", "TRUE");
		map.put("text", "abc");
		assertEquals("1", db.getHashMapValue2(map, "t"));
		assertEquals("0", db.getHashMapValue2(map, "f"));
		assertNull(db.getHashMapValue2(map, "blank"));
		assertNull(db.getHashMapValue2(map, "missing"));
		assertNull(db.getHashMapValue2(null, "t"));
		// getHashMapValue2 compares with equals, so "TRUE" passes through unchanged, while
		// getHashMapValue3 below reads it as true.
		assertEquals("TRUE", db.getHashMapValue2(map, "upper"));

		assertTrue(db.getHashMapValue3(map, "one"));
		assertTrue(db.getHashMapValue3(map, "upper"));
		assertFalse(db.getHashMapValue3(map, "f"));
		// "abc" is neither flag, so the tri-state reader gives null rather than false.
		assertNull(db.getHashMapValue3(map, "text"));
		assertNull(db.getHashMapValue3(map, "missing"));
	}

	@Test
	void booleansAndIntegers() throws Exception {
		DB db = db();
		assertTrue(db.getBoolean("1"));
		assertTrue(db.getBoolean("True"));
		assertFalse(db.getBoolean("0"));
		// getBoolean knows only "1" and "true", so "yes" is false.
		assertFalse(db.getBoolean("yes"));
		assertFalse(db.getBoolean(null));

		// isBoolean rejects only null, blank and the null texts, so "0" and "false" both count.
		assertTrue(db.isBoolean("0"));
		assertTrue(db.isBoolean("false"));
		assertFalse(db.isBoolean(" "));
		assertFalse(db.isBoolean("'null'"));
		assertFalse(db.isBoolean(null));

		assertEquals(12, db.getIntegerDB("12"));
		// Non-string input goes through toString, so the int 7 parses as "7" does.
		assertEquals(7, db.getIntegerDB(7));
		assertEquals(9, db.getIntegerDB(Integer.valueOf(9)));
		assertEquals(0, db.getIntegerDB(""));
		assertEquals(1, db.getIntegerDB("true"));
		// Text that is not a number reaches Integer.parseInt, which throws.
		assertThrows(NumberFormatException.class, () -> db.getIntegerDB("x1"));
	}

	@Test
	void valuesForStatements() throws Exception {
		DB db = db();
		// Each quoted spelling of null in the statement becomes a bare null.
		assertEquals("insert values (null, null)", db.prepareQuery("insert values ('null', 'NULL')"));
		assertNull(db.getValue2(" "));
		assertEquals("1", db.getValue2("true"));
		assertEquals("", db.getValue4(" "));
		assertEquals("O''Neil", db.checkSQLInjection("O'Neil"));
	}
}
