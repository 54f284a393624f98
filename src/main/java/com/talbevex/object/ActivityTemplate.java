/*
 * Declares an empty class with no fields or methods.
 */
package com.talbevex.object;

public class ActivityTemplate {	
}
