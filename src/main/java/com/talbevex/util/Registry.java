package com.talbevex.util;

import com.talbevex.info.DB;

import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * Reads the lookup settings stored in db.properties as <section>.<key> (names matching ignoring
 * case), from the same file that DB reads.
 */
public class Registry {
	private HashMap<String, String> settings = null;

	public Registry() throws Exception {
		this(null, null);
	}

	public Registry(ServletContext application) throws Exception {
		this(application, null);
	}

	public Registry(ServletContext application, String pathDBProperties) throws Exception {
		settings = DB.readSettings(application, pathDBProperties);
	}

	public String getLookupDataRegistry(String section, String key) {
		return processGetLookupDataRegistry("", section, key);
	}

	public String getLookupDataRegistry(String root, String section, String key) {
		return processGetLookupDataRegistry(root, section, key);
	}

	/**
	 * The value stored under the non-blank parts of root, section and key joined by dots, or ""
	 * when there is none.
	 */
	public String processGetLookupDataRegistry(String root, String section, String key) {
		String name = "";
		for (String part : new String[] { root, section, key }) {
			if (part != null && part.trim().length() > 0) name += (name.length() > 0 ? "." : "") + part;
		}
		String value = settings.get(name.toLowerCase());
		return value == null ? "" : value;
	}
}
