/*
 * Checks that TermsOfUse lists terms-of-use rows (type 2) apart from terms-of-service rows (type
 * 1), filters them, and turns creator and updater ids into user names. Each test inserts two users
 * and one row of each type, all tagged 'toutest', and cleanup deletes rows by that tag.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TermsOfUseTest {
	@BeforeEach
	void rows() throws Exception {
		long user = TestRows.insert("insert into accountuser (username) values ('toutest-admin')");
		long editor = TestRows.insert("insert into accountuser (username) values ('toutest-editor')");
		// Only this row has an updater, so userupdate can be checked against the second user.
		TestRows.insert("insert into termsofuse (type, version, activeversion, versioninfo, versiontext, createdby, updateddate, updatedby) values (2,'tou-1','1','toutest use v1','Use it well',?,now(),?)", user, editor);
		TestRows.insert("insert into termsofuse (type, version, activeversion, versioninfo, versiontext, createdby, updateddate) values (1,'tos-1','1','toutest service v1','Service terms',?,now())", user);
	}

	@AfterEach
	void cleanup() throws Exception {
		// Terms rows are deleted before the users that their createdby and updatedby ids point at.
		TestRows.update("delete from termsofuse where versioninfo like 'toutest%'");
		TestRows.update("delete from accountuser where username like 'toutest-%'");
	}

	@Test
	void listsTermsOfUseAndOfServiceApart() throws Exception {
		TermsOfUse terms = new TermsOfUse();
		// Only the third filter is set, to the tag that every test row's version info starts with,
		// so exactly the type-2 row comes back.
		ArrayList<HashMap<String, Object>> use = terms.getTermsOfUse("", "", "toutest", "");
		assertEquals(1, use.size());
		assertEquals("tou-1", use.get(0).get("version"));
		assertEquals("toutest-admin", use.get(0).get("usercreate"));
		assertEquals("toutest-editor", use.get(0).get("userupdate"));

		ArrayList<HashMap<String, Object>> service = terms.getTermsOfService("", "", "toutest", "");
		assertEquals(1, service.size());
		assertEquals("tos-1", service.get(0).get("version"));

		assertTrue(terms.getTermsOfUse("tou-1", "", "", "nothing like this").isEmpty());
	}
}
