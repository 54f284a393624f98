/*
 * Exercises LPDC's catalogue reads against language, languagepair and domain rows that rows()
 * inserts. cleanup() deletes the domains first, then the pairs, then the languages, so no row is
 * removed while rows naming it remain. The fixtures include a disabled language, a disabled pair
 * and a domain whose capitalizecode points at the other domain, so each listing can be checked for
 * what it leaves out.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LPDCTest {
	@BeforeEach
	void rows() throws Exception {
		TestRows.insert("insert into language (languagecode, language, languageabbreviation, disabled) values (9001,'Lpdcish','LQ',0),(9002,'Lpdcese','LR',0),(9003,'Gone','LZ',1)");
		TestRows.insert("insert into languagepair (languagepaircode, sourcelanguagecode, targetlanguagecode, disabled) values (9901,9001,9002,0),(9902,9002,9001,1)");
		TestRows.insert("insert into domain (domaincode, domainname, languagepaircode, capitalizecode, minmemory, locationsite, disabled) values (99001,'lpdctest',9901,0,512,'site-a',0),(99002,'lpdctest-cap',9901,99001,256,'site-b',0)");
	}

	@AfterEach
	void cleanup() throws Exception {
		TestRows.update("delete from domain where domaincode in (99001,99002)");
		TestRows.update("delete from languagepair where languagepaircode in (9901,9902)");
		TestRows.update("delete from language where languagecode in (9001,9002,9003)");
	}

	@Test
	void readsDomainLanguagePairAndLanguageCatalogue() throws Exception {
		LPDC lpdc = new LPDC();
		// Domain 99002 has a nonzero capitalizecode and must be dropped. The pair name is built
		// from the pair code and the source and target abbreviations, here 9901, LQ and LR.
		ArrayList<HashMap<String, Object>> domains = lpdc.getDomainCombination("", "", "9901");
		assertEquals(1, domains.size(), "capitalize domains are left out");
		assertEquals("9901-LQ-LR", domains.get(0).get("languagepairname"));
		assertEquals("Lpdcese", domains.get(0).get("targetlanguagename"));

		ArrayList<HashMap<String, Object>> pairs = lpdc.getLanguagePair("", "", "", "LQ", "", "", "", "", "");
		assertEquals(1, pairs.size(), "disabled pairs are left out");
		assertEquals("9901-LQ-LR", pairs.get(0).get("languagepairname"));

		ArrayList<HashMap<String, Object>> languages = lpdc.getLanguage("", "LR", "");
		assertEquals("Lpdcese", languages.get(0).get("languagename"));
		assertTrue(lpdc.getLanguage("", "LZ", "").isEmpty(), "disabled languages are left out");
		// new String("") gives empty strings that are not the interned literal. The call must
		// still match the literal-empty call, so LPDC has to treat them as empty by content.
		assertEquals(1, lpdc.getLanguage(new String(""), "LR", new String("")).size(), "empty filters made at run time");

		ArrayList<HashMap<String, Object>> sites = lpdc.getDomainCombination("99002", "");
		assertEquals("site-b", sites.get(0).get("locationsite"));
	}

	@Test
	void capitalizeFlagSplitsPairCodesAt800() throws Exception {
		LPDC lpdc = new LPDC();
		// Pair 9901 is listed when the eighth argument is "true" and not when it is "0", so that
		// flag decides which pair codes come back.
		assertEquals(1, lpdc.getLanguagePair("9901", "", "", "", "", "", "", "true", "").size());
		assertTrue(lpdc.getLanguagePair("9901", "", "", "", "", "", "", "0", "").isEmpty());
	}
}
