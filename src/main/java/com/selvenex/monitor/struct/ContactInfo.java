/*
 * Pairs a contact name with a phone number; both start null.
 */
package com.selvenex.monitor.struct;

public class ContactInfo {
	public String mstrContact = null;
	public String mstrPhoneNumber = null;
}
