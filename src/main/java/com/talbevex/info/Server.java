package com.talbevex.info;

/**
 * Facts about the host the library runs on.
 */
public class Server {
	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}
}
