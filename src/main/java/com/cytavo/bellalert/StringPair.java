/*
 * Mutable holder pairing a public key string with a value string.
 */
package com.cytavo.bellalert;

class StringPair
{
	public String key;
	public String value;
}
