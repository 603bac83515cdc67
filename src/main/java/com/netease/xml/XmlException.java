/*
 * A checked exception that carries only a message string.
 */
package com.netease.xml;

public class XmlException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlException(String msg) {
		super(msg);
	}
}
