package com.talbevex;

import com.talbevex.info.DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Makes and removes the rows a test needs where the library has no insert method of its own,
 * through the shipped settings.
 */
public class TestRows {
	private static Connection connect() throws Exception {
		return DriverManager.getConnection(new DB("ConnectionStrings", "AOV3").connectionString);
	}

	/** Runs an insert and returns the generated key, or 0 when there is none. */
	public static long insert(String sql, Object... args) throws Exception {
		try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < args.length; i++) stmt.setObject(i + 1, args[i]);
			stmt.executeUpdate();
			ResultSet keys = stmt.getGeneratedKeys();
			return keys.next() ? keys.getLong(1) : 0;
		}
	}

	public static int update(String sql, Object... args) throws Exception {
		try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) stmt.setObject(i + 1, args[i]);
			return stmt.executeUpdate();
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... args) throws Exception {
		try (Connection con = connect(); PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) stmt.setObject(i + 1, args[i]);
			ResultSet rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
