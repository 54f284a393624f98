/*
 * Checks GeneralLookup.getLookupData on a parent lookup type with two child types, each holding a
 * "colour" key with a different value. Lookups go by child type and key, optionally narrowed by a
 * parent type name; a missing key yields an empty string. Cleanup removes the lookup rows through
 * a join on the type name before it removes the types.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talbevex.TestRows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GeneralLookupTest {
	@BeforeEach
	void rows() throws Exception {
		TestRows.insert("insert into generallookuptype (typeid, typesubid, typename) values (9101, null, 'gltest-parent')");
		TestRows.insert("insert into generallookuptype (typeid, typesubid, typename) values (9102, 9101, 'gltest-child')");
		TestRows.insert("insert into generallookuptype (typeid, typesubid, typename) values (9103, 9101, 'gltest-other')");
		// The insert-select takes the child's generated type id by name, since the lookup row must
		// reference it.
		TestRows.insert("insert into generallookup (generallookuptypeid, lookupkey, lookupvalue) select generallookuptypeid, 'colour', 'blue' from generallookuptype where typename='gltest-child'");
		TestRows.insert("insert into generallookup (generallookuptypeid, lookupkey, lookupvalue) select generallookuptypeid, 'colour', 'red' from generallookuptype where typename='gltest-other'");
	}

	@AfterEach
	void cleanup() throws Exception {
		// The lookup rows go first because they are found only through their type's name.
		TestRows.update("delete g from generallookup g join generallookuptype t on g.generallookuptypeid=t.generallookuptypeid where t.typename like 'gltest-%'");
		TestRows.update("delete from generallookuptype where typename like 'gltest-%'");
	}

	@Test
	void readsValueByTypeAndKey() throws Exception {
		GeneralLookup lookup = new GeneralLookup();
		assertEquals("blue", lookup.getLookupData("gltest-child", "colour"));
		assertEquals("red", lookup.getLookupData("gltest-other", "colour"));
		assertEquals("", lookup.getLookupData("gltest-child", "size"));
	}

	@Test
	void parentTypeNarrowsTheType() throws Exception {
		GeneralLookup lookup = new GeneralLookup();
		assertEquals("blue", lookup.getLookupData("gltest-parent", "gltest-child", "colour"));
		// "gltest-other" is not the parent of "gltest-child", so nothing matches.
		assertEquals("", lookup.getLookupData("gltest-other", "gltest-child", "colour"));
		// A new String instance is not the same object as the literal, so this passes only if the
		// empty parent is detected by content rather than by reference.
		assertEquals("blue", lookup.getLookupData(new String(""), "gltest-child", "colour"), "an empty parent made at run time");
	}
}
