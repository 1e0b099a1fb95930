/*
 * Collects string resources from XML elements. start saves the element's name attribute in the
 * shared entry, and end maps that name to the element text after unescaping line breaks.
 */
package com.evlerio.util;

import android.sax.TextElementListener;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class StringValueListener implements TextElementListener {
	final ResourceParser parser;
	final HashMap values;
	final ResourceParser.ParseEntry entry;

	StringValueListener(ResourceParser resourceParser, HashMap hashMap,
						ResourceParser.ParseEntry parseEntry) {
		this.parser = resourceParser;
		this.values = hashMap;
		this.entry = parseEntry;
	}

	@Override
	public final void start(Attributes attributes) {
		// The name is kept in the shared entry between calls, so start must run before end for the
		// same element. If the name attribute is missing, getValue returns null and null becomes
		// the map key.
		this.entry.name = attributes.getValue("name");
	}

	@Override
	public final void end(String body) {
		// Turn escaped "\n" sequences into real line breaks
		String str = body.replace("\\n", "\n");
		this.values.put(this.entry.name, str);
	}
}
