/*
 * Collects color resources from XML elements. start saves the element's name attribute in the
 * shared entry, and end parses the element text as a color and maps that name to the resulting
 * int.
 */
package com.evlerio.util;

import android.graphics.Color;
import android.sax.TextElementListener;

import java.util.HashMap;

import org.xml.sax.Attributes;

final class ColorValueListener implements TextElementListener {
	final ResourceParser parser;
	final HashMap values;
	final ResourceParser.ParseEntry entry;

	ColorValueListener(ResourceParser resourceParser, HashMap hashMap,
					   ResourceParser.ParseEntry parseEntry) {
		this.parser = resourceParser;
		this.values = hashMap;
		this.entry = parseEntry;
	}

	@Override
	public final void start(Attributes attributes) {
		this.entry.name = attributes.getValue("name");
	}

	@Override
	public final void end(String body) {
		// Color.parseColor accepts #RRGGBB, #AARRGGBB and named colors. Any other text throws
		// IllegalArgumentException, which leaves this listener and nothing is stored.
		int intColor = Color.parseColor(body);
		this.values.put(this.entry.name, intColor);
	}
}
