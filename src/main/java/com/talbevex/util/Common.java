package com.talbevex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Value and date helpers shared by the data-access classes.
 */
public class Common {

	public Common() {
	}

	public Common(HttpServletRequest request, ServletContext application) {
	}

	/**
	 * The value's text, or "" when the map, the key or the value is missing.
	 */
	public String getHashMapValue(HashMap<String, Object> hashMapObject, String columnName) {
		if (hashMapObject == null || hashMapObject.get(columnName) == null) return "";
		return hashMapObject.get(columnName).toString();
	}

	/**
	 * The date as the database takes it: yyyy-MM-dd, with HH:mm:ss when withTime is true.
	 */
	public String convertDateToDB(Date date, boolean withTime) {
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(date);
	}

	/**
	 * The date in the given pattern; with a blank pattern, as convertDateToDB gives it.
	 */
	public String convertDateToDisplay(Date date, boolean withTime, String pattern) {
		if (pattern == null || pattern.trim().length() == 0) return convertDateToDB(date, withTime);
		return new SimpleDateFormat(pattern).format(date);
	}
}
