package com.talbevex.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Connection settings and value helpers shared by the data-access classes. The settings come from
 * db.properties as <lookupKey1>.<lookupKey2>.driver / connectionString / connectionTimeout, names
 * matching ignoring case. The file is the one at pathDBProperties when given, else the web
 * application's /WEB-INF/db.properties when it has one, else the one on the classpath.
 */
public class DB {
	public String driver = "";
	public String connectionString = "";
	public int connectionTimeout = 0;

	public DB(String lookupKey1, String lookupKey2) throws Exception {
		this(lookupKey1, lookupKey2, null, null);
	}

	public DB(String lookupKey1, String lookupKey2, ServletContext application) throws Exception {
		this(lookupKey1, lookupKey2, application, null);
	}

	public DB(String lookupKey1, String lookupKey2, ServletContext application, String pathDBProperties) throws Exception {
		HashMap<String, String> settings = readSettings(application, pathDBProperties);
		String prefix = (lookupKey1 + "." + lookupKey2 + ".").toLowerCase();
		if (settings.get(prefix + "connectionstring") == null)
			throw new Exception("No connection " + lookupKey1 + "/" + lookupKey2 + " in db.properties");
		driver = settings.get(prefix + "driver");
		connectionString = settings.get(prefix + "connectionstring");
		String timeout = settings.get(prefix + "connectiontimeout");
		connectionTimeout = IsEmpty(timeout) ? 0 : Integer.parseInt(timeout.trim());
		// Set here, so that it bounds the first connection a data-access class opens.
		DriverManager.setLoginTimeout(connectionTimeout);
	}

	/**
	 * Every entry of the settings file, keys lower-cased.
	 */
	public static HashMap<String, String> readSettings(ServletContext application, String pathDBProperties) throws Exception {
		Properties properties = new Properties();
		InputStream in = null;
		if (pathDBProperties != null && pathDBProperties.trim().length() > 0)
			in = new FileInputStream(pathDBProperties);
		else if (application != null)
			in = application.getResourceAsStream("/WEB-INF/db.properties");
		if (in == null)
			in = DB.class.getResourceAsStream("/db.properties");
		if (in == null)
			throw new Exception("db.properties not found");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		HashMap<String, String> settings = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames())
			settings.put(name.toLowerCase(), properties.getProperty(name));
		return settings;
	}

	private boolean IsEmpty(Object object) {
		return object == null || object.toString().trim().length() == 0;
	}

	/**
	 * Reports the error on standard error and returns it for the caller to throw.
	 */
	public Exception writeError(Exception e) {
		System.err.println("DB error: " + e);
		return e;
	}

	/**
	 * Turns a quoted null literal into SQL NULL, so '…' + null concatenation stores NULL instead
	 * of the text "null".
	 */
	public String prepareQuery(String input) {
		input = input.replace("'null'", "null");
		input = input.replace("'NULL'", "null");
		input = input.replace("'Null'", "null");
		return input;
	}

	/**
	 * "true"/"false" become "1"/"0"; null, blank, null and 'null' (any case) become null.
	 */
	public String getValue2(Object obj) {
		if (obj == null)
			return null;
		if (obj.toString().equals("true"))
			return "1";
		if (obj.toString().equals("false"))
			return "0";
		if (obj.toString().trim().equals(""))
			return null;
		if (obj.toString().toLowerCase().trim().equals("null"))
			return null;
		if (obj.toString().toLowerCase().trim().equals("'null'"))
			return null;
		return obj.toString();
	}

	public Boolean getValue3(Object obj) {
		return getBoolean(obj);
	}

	/**
	 * null stays null and blank becomes "". Anything else is returned untrimmed.
	 */
	public String getValue4(Object obj) {
		if (obj == null)
			return null;
		if (obj.toString().trim().equals(""))
			return "";
		return obj.toString();
	}

	/**
	 * "true"/"false" give 1/0; null, blank and null give 0; anything else is parsed as an int.
	 */
	public int getIntegerDB(Object obj) {
		if (obj == null)
			return 0;
		String str = obj.toString().trim();
		if (str.equals("") || str.toLowerCase().equals("null"))
			return 0;
		if (str.toLowerCase().equals("true"))
			return 1;
		if (str.toLowerCase().equals("false"))
			return 0;
		return Integer.parseInt(str);
	}

	/**
	 * Maps the string "true" to "1" and "false" to "0". A null map, a missing key, or a blank
	 * value gives null. Any other value is returned as stored.
	 */
	public String getHashMapValue2(HashMap<String, String> hashMapObject, String columnName) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			String str = hashMapObject.get(columnName);
			if (str.equals("true")) {
				str = "1";
			} else if (str.equals("false")) {
				str = "0";
			} else if (str.trim().equals("")) {
				return null;
			}
			return str;
		} else {
			return null;
		}
	}

	/**
	 * Reads a tri-state flag. "true" and "false" match in any case, and "1" and "0" exactly.
	 * Anything else gives null, as does a missing key or a null map.
	 */
	public Boolean getHashMapValue3(HashMap<String, String> hashMapObject, String columnName) {
		if (hashMapObject != null && hashMapObject.get(columnName) != null) {
			String str = hashMapObject.get(columnName);
			if (str.toLowerCase().equals("true") || str.equals("1")) {
				return true;
			} else if (str.toLowerCase().equals("false") || str.equals("0")) {
				return false;
			}
		}
		return null;
	}

	/**
	 * Only "1" and "true" in any case yield true. null and every other value yield false.
	 */
	public Boolean getBoolean(Object obj) {
		if (obj == null)
			return false;
		if (obj.toString().equals("1"))
			return true;
		if (obj.toString().toLowerCase().equals("true"))
			return true;
		return false;
	}

	/**
	 * Null, blank, null and 'null' give false. Any other string gives true, since parseBoolean
	 * does not throw.
	 */
	public boolean isBoolean(String str) {
		if (str == null)
			return false;
		if (str.trim().length() == 0)
			return false;
		if (str.toLowerCase().equals("null"))
			return false;
		if (str.toLowerCase().equals("'null'"))
			return false;
		return true;
	}

	/**
	 * Doubles single quotes for text that is put inside a quoted SQL literal.
	 */
	public String checkSQLInjection(String input) {
		if (input == null)
			return null;
		return input.replace("'", "''");
	}

	public String combine(String path1, String path2) {
		return new File(path1, path2).getPath();
	}

	/**
	 * Whether the mount folder is there.
	 */
	public boolean checkMount(String path) {
		return path != null && new File(path).isDirectory();
	}
}
