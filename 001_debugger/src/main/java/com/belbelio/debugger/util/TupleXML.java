package com.belbelio.debugger.util;

import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.io.IOException;

/**
 * Utility that handles loading/saving tuple lists
 */
public class TupleXML {
	private static final String TUPLE_LIST_TAG = "tuplelist";
	private static final String TUPLE_TAG = "tuple";
	private static final String TUPLE_FIRST = "ta";
	private static final String TUPLE_SECOND = "tb";

	/**
	 * Writes <tuplelist><tuple><ta>first</ta><tb>second</tb></tuple>...</tuplelist>, with the
	 * values encoded.
	 */
	public void saveState(XMLWriter writer, TupleList<String, String> tuples) {
		writer.startTag(TUPLE_LIST_TAG);
		writer.finishTagEOL();

		for (Tuple<String, String> tuple : tuples) {
			writer.startTag(TUPLE_TAG);
			writer.finishTag();

			// save the first entry
			writer.startTag(TUPLE_FIRST);
			writer.finishTag();
			writer.writeEncodedData(tuple.ta);
			writer.endTagEOL(TUPLE_FIRST, false);

			// save the second entry
			writer.startTag(TUPLE_SECOND);
			writer.finishTag();
			writer.writeEncodedData(tuple.tb);
			writer.endTagEOL(TUPLE_SECOND, false);

			writer.endTagEOL(TUPLE_TAG, false);
		}

		writer.endTagEOL(TUPLE_LIST_TAG, false);
	}

	/**
	 * Exactly one tuplelist element is required; none or a second one throws IOException. Other
	 * top-level tags are skipped.
	 */
	public TupleList<String, String> readState(XMLReader reader) throws IOException {
		TupleList<String, String> tuples = new TupleList<String, String>();
		boolean foundTuples = false;

		// Get contents of document
		XMLNodeType type = reader.next();
		while (type != XMLNodeType.END_DOCUMENT) {
			// check the tags
			if (type == XMLNodeType.START_TAG) {
				String tagName = reader.getName();

				if (TUPLE_LIST_TAG.equals(tagName)) {
					if (foundTuples)
						throw new IOException("Can't read saved state");
					foundTuples = true;
					readTuples(reader, tuples);
				} else {
					reader.skipTag(tagName);
				}

				// The current node is taken rather than calling next, so the node the reader
				// stopped on is not skipped.
				type = reader.getType();
			} else {
				type = reader.next();
			}
		}

		// success?
		if (foundTuples == false)
			throw new IOException("Can't read saved state");

		return tuples;
	}

	private void readTuples(XMLReader reader, TupleList<String, String> tuples) throws IOException {
		// Get contents of node
		String marker = reader.getMarker();
		do {
			// get the first tag, keep entering nodes until we end up at the end
			// of the destination node
			XMLNodeType type = reader.next();

			if (type == XMLNodeType.START_TAG) {
				String tag = reader.getName();

				// Other tags inside the list are ignored.
				if (TUPLE_TAG.equals(tag)) {
					tuples.add(readTuple(reader));

				}
			}
		} while (reader.withinMarker(marker));
	}

	private Tuple<String, String> readTuple(XMLReader reader) throws IOException {
		String first = null;
		String second = null;
		// Get contents of node
		String marker = reader.getMarker();
		do {
			// get the first tag, keep entering nodes until we end up at the end
			// of the destination node
			XMLNodeType type = reader.next();

			if (type == XMLNodeType.START_TAG) {
				String tag = reader.getName();

				// A missing ta or tb leaves null in the tuple; a repeated one keeps the last
				// value.
				if (TUPLE_FIRST.equals(tag)) {
					first = reader.readText();
				} else if (TUPLE_SECOND.equals(tag)) {
					second = reader.readText();
				}
			}
		} while (reader.withinMarker(marker));

		return new Tuple<String, String>(first, second);

	}
}
