/*
 * Abstract base whose single method parses a JSON response string into subclass fields.
 */
package com.norrifen.response;

public abstract class BaseRespone {
	public abstract void paseRespones(String jss);
}
