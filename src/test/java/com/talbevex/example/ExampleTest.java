/*
 * Runs Example.main with standard output captured, checks the printed text, and deletes every
 * display whose name starts with "Maintenance ".
 */
package com.talbevex.example;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ExampleTest {
	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from scheduleddisplay where displayname like 'Maintenance %'");
	}

	@Test
	void examplePrintsTheRowItWrote() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Example.main(new String[0]);
		} finally {
			// Restored in finally so that a failing main still gives later tests the real
			// System.out.
			System.setOut(out);
		}
		// matches() must fit the whole output, so a second printed row fails; the message shows
		// what was printed.
		assertTrue(printed.toString().matches("(?s)scheduled display \\d+: Maintenance \\d+ \\| The service stops on Sunday at 02:00\\. \\| 2020-01-01 to 2099-12-31\\s*"), printed.toString());
	}
}
