/*
 * Checks that JobMonitorConfig reads the jobmonitorconfig table by type. Two rows, of types 1 and
 * 7, are inserted before each test and removed afterwards by their 'jmctest-' name prefix.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JobMonitorConfigTest {
	@BeforeEach
	void rows() throws Exception {
		TestRows.insert("insert into jobmonitorconfig (jobmonitorconfigtype, configname, configvalue) values (1, 'jmctest-interval', '30')");
		TestRows.insert("insert into jobmonitorconfig (jobmonitorconfigtype, configname, configvalue) values (7, 'jmctest-retries', '3')");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from jobmonitorconfig where configname like 'jmctest-%'");
	}

	@Test
	void readsSettingsOfAType() throws Exception {
		JobMonitorConfig config = new JobMonitorConfig();
		// The no-argument call must include the type 1 row and leave out the type 7 one. Passing
		// "7" must return exactly that row, with its configvalue as the string "3".
		ArrayList<HashMap<String, Object>> defaults = config.getJobMonitorConfig();
		assertTrue(defaults.stream().anyMatch(r -> "jmctest-interval".equals(r.get("configname"))));
		assertTrue(defaults.stream().noneMatch(r -> "jmctest-retries".equals(r.get("configname"))));

		ArrayList<HashMap<String, Object>> type7 = config.getJobMonitorConfig("7");
		assertEquals(1, type7.size());
		assertEquals("3", type7.get(0).get("configvalue"));
	}
}
