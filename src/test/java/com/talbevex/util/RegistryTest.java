/*
 * Reads registry values by section and key, expecting names to match regardless of letter case and
 * an absent key to give an empty string, not an error.
 */
package com.talbevex.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegistryTest {
	@Test
	void readsValueBySectionAndKey() throws Exception {
		Registry registry = new Registry();
		assertEquals("localhost", registry.getLookupDataRegistry("ResourceManager", "RMServerName"));
		assertEquals("localhost", registry.getLookupDataRegistry("resourcemanager", "rmservername"));
		assertEquals("0", registry.processGetLookupDataRegistry("", "General", "enable_mount"));
		assertEquals("", registry.getLookupDataRegistry("General", "NoSuchKey"));
	}
}
