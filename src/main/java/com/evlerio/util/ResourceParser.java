package com.evlerio.util;

import android.content.Context;
import android.sax.RootElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads Android-style &lt;resources&gt; files from the assets: each added path names a folder, the
 * element type to read ("string" or "color") and the file.
 */
public final class ResourceParser {

	/**
	 * One added file; name holds the element being read while it is parsed.
	 */
	static final class ParseEntry {
		final String path;
		final String type;
		final String file;
		String name;

		ParseEntry(String path, String type, String file) {
			this.path = path;
			this.type = type;
			this.file = file;
		}
	}

	private final Context context;
	private final List<ParseEntry> entries = new ArrayList<ParseEntry>();
	/**
	 * Strings and colors have separate maps, so a name read as a color never answers getString.
	 * The test checks this with "red".
	 */
	private final HashMap<String, Object> strings = new HashMap<String, Object>();
	private final HashMap<String, Object> colors = new HashMap<String, Object>();

	public ResourceParser(Context context) {
		this.context = context;
	}

	public void addPath(String path, String type, String file) {
		entries.add(new ParseEntry(path, type, file));
	}

	/**
	 * Reads every added file; a missing or broken file is logged and skipped.
	 */
	public void parse() {
		for (ParseEntry entry : entries) {
			// A new root is made per entry, because its listener belongs to that entry and its one
			// element type.
			RootElement root = new RootElement("resources");
			// Any type other than "color" is read as a string.
			root.getChild(entry.type).setTextElementListener("color".equals(entry.type)
					? new ColorValueListener(this, colors, entry)
					: new StringValueListener(this, strings, entry));
			InputStream in = null;
			try {
				in = context.getAssets().open(entry.path + "/" + entry.file);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The android.sax handler matches elements by namespace URI and local name, which
				// the reader reports only when namespace-aware.
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(root.getContentHandler());
				reader.parse(new InputSource(in));
			} catch (Exception e) {
				Log2.exception("ResourceParser", "can not read " + entry.path + "/" + entry.file, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public String getString(String name) {
		// This returns null for a name that no string file held.
		return (String) strings.get(name);
	}

	public Integer getColor(String name) {
		return (Integer) colors.get(name);
	}
}
