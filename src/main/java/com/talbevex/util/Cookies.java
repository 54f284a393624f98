package com.talbevex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Cookies {
	
	/**
	 * <p> Find Cookie </p>
	 * @param request
	 * @param sName
	 * @return Cookie Decoded Value
	 */
	public static String getCookie(HttpServletRequest request, String sName) {
		// Returns "" when there are no cookies or none has this name; the first matching cookie
		// wins.
		Cookie[] cookies = request.getCookies();
		String  sDecodedValue="";
		
	  	if (cookies != null) {
	      for (int i = 0; i < cookies.length; i++) {
	      	if (cookies[i].getName().equals(sName)) {
	           // The one-argument decode uses the platform default charset; %20 and + both become
	           // a space.
	           try {
	               sDecodedValue = URLDecoder.decode(cookies[i].getValue());
	           } catch (IllegalArgumentException e) {
	               sDecodedValue = cookies[i].getValue();
	           }
	           break;
	         }
	      }
	    }else{
	    	sDecodedValue = "";   
	    }
	  	return sDecodedValue;
	}
	
	/**
	 * <p> Find Cookie Return in Form </p>
	 * @param request
	 * @param sName
	 * @return String Value Forms
	 */
	public static String getCookieForm(HttpServletRequest request, String sName) {
		String sValue = getCookie( request, sName);
		
		try {
			// Decodes a second time, so a stored %2541 comes back as A. A malformed escape leaves
			// the value as it was after the first decode.
			sValue = URLDecoder.decode(sValue, "UTF-8");
		}catch (UnsupportedEncodingException | IllegalArgumentException e) {
		}
		
		return sValue;
	}
	
	
	/**
	 * <p> Find Cookies</p>
	 * @param request
	 * @param sName
	 * @param nCnt
	 * @return always null
	 */
	public static String[] getCookieFormValues(HttpServletRequest request, String sName, int nCnt) {
		return null;
	}
	
	/**
	 * <P> Set Cookie Value</P>
	 * @param response
	 * @param sName
	 * @param sValue
	 */
	public static void setCookie(HttpServletResponse response, String sName, String sValue) {
		// Expires 3600 seconds, one hour, after the browser receives it.
		Cookie cookie = new Cookie(sName, sValue);
			cookie.setMaxAge(3600); 			
		response.addCookie(cookie);
	}
	
	
	/**
	 * <P> Remove Cookie</P>
	 * @param request
	 * @param sName
	 */
	public static void removeCookie(HttpServletRequest request, String sName) {
	    Cookie[] cookies = request.getCookies();
	    if (cookies != null) {
	      for (int i = 0; i < cookies.length; i++) {
	        if (cookies[i].getName().equals(sName)) {
	        	cookies[i].setMaxAge(0); 
	        }
	      }
	    }
	}
	
	//Session Utility
	static String prefixSession = "";	
	public static String getSession(HttpSession session, String sName) {
		String output = "";
		
		try{
			output = getSession(session, sName, false);
		}catch(Exception e){
			String message = e.getMessage();
			
			// An exception whose message mentions an invalidated session yields "".
			if (message != null && message.toLowerCase().contains("session already invalidated")){
				output = "";
			}
		}
		return output;
	}
	
	/**
	 * Every key is prefixSession plus the name, so all getters, setters and removers here must use
	 * the same prefix. isMP does not affect the lookup. Non-string attributes come back through
	 * toString.
	 */
	public static String getSession(HttpSession session, String sName, boolean isMP) {
		if (session.getAttribute(prefixSession+sName) == null) {
			return "";
		}else{ 		
			return session.getAttribute(prefixSession+sName).toString();			
		}
	}

    /**
     * Returns the stored object itself, or null when it is absent.
     */
    public static Object getSessionObject(HttpSession session, String sName) {
        if (session.getAttribute(prefixSession+sName) == null) {
            return null;
        }else{
            return session.getAttribute(prefixSession+sName);
        }
    }
	
	public static void setSession(HttpSession session, String sName, String sValue) {
		setSession(session, sName, sValue, false);
	}
	
	public static void setSession(HttpSession session, String sName, String sValue, boolean isMP) {
		// Under the servlet API, a null sValue removes the attribute.
		session.setAttribute(prefixSession+sName, sValue);
	}

	public static void setSessionObject(HttpSession session, String sName, Object sValue) {
		session.setAttribute(prefixSession+sName, sValue);
	}

	public static void removeSession(HttpSession session, String sName) {
		removeSession(session, sName, false);
	}
	
	public static void removeSession(HttpSession session, String sName, boolean isMP) {
		session.removeAttribute(prefixSession+sName);
	}
}
