/*
 * Feeds SAX events from a stream into an XmlHandler, and separately reads entity declarations out
 * of DTD files. parse builds a non-validating reader that is not namespace aware, with this object
 * as both content handler and entity resolver, so every external entity is answered from a fixed
 * string. startElement records xmlns: prefixes for handlers that ask for them and then forwards
 * the element; a true reply from the handler throws StopException, which parse swallows as a
 * normal end. parseMap is static and shares only the ENTITY pattern with the rest.
 */
package com.netease.pris.xml.parse;

import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs an XmlHandler over a stream with the platform SAX parser. Element names reach the handler
 * as written; a handler that returns true from startElement or endElement ends the parse early.
 * External DTDs are never fetched: a declared DOCTYPE gets the common XHTML entities instead.
 */
public class XmlParser extends DefaultHandler {

	/**
	 * Returned for every external entity, so any DOCTYPE's external subset is replaced by these
	 * declarations and an entity like &nbsp; still resolves without a network fetch.
	 */
	private static final String XHTML_ENTITIES = "<!ENTITY nbsp \"&#160;\"><!ENTITY copy \"&#169;\">"
			+ "<!ENTITY reg \"&#174;\"><!ENTITY cent \"&#162;\"><!ENTITY sect \"&#167;\">"
			+ "<!ENTITY middot \"&#183;\"><!ENTITY laquo \"&#171;\"><!ENTITY raquo \"&#187;\">"
			+ "<!ENTITY ndash \"&#8211;\"><!ENTITY mdash \"&#8212;\"><!ENTITY lsquo \"&#8216;\">"
			+ "<!ENTITY rsquo \"&#8217;\"><!ENTITY ldquo \"&#8220;\"><!ENTITY rdquo \"&#8221;\">"
			+ "<!ENTITY hellip \"&#8230;\"><!ENTITY trade \"&#8482;\">";

	/**
	 * Matches only a general entity with a single-word name and a double-quoted value; for example
	 * <!ENTITY nbsp "&#160;"> gives nbsp to &#160;, while parameter entities (with %) and
	 * single-quoted values are skipped.
	 */
	private static final Pattern ENTITY = Pattern.compile("<!ENTITY\\s+(\\w+)\\s+\"([^\"]*)\"\\s*>");

	/** thrown to end the parse when the handler asks to stop */
	private static final class StopException extends SAXException {
		private static final long serialVersionUID = 1L;
	}

	private final XmlHandler handler;

	private InputStream stream;

	private final Map<String, String> namespaces = new HashMap<String, String>();

	public XmlParser(XmlHandler handler, InputStream stream, int bufferSize) throws IOException {
		this.handler = handler;
		// The buffer is never smaller than 512 bytes: a bufferSize of 0 gives 512, and 4096 stays
		// 4096.
		this.stream = new BufferedInputStream(stream, Math.max(bufferSize, 512));
	}

	public void parse() throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness off, qName keeps its prefix (for example "dc:title"), and
			// that is the name the handler receives.
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			reader.setEntityResolver(this);
			reader.parse(new InputSource(stream));
		} catch (StopException e) {
			// the handler has what it needs
		} catch (SAXException e) {
			// Parser errors, except a requested stop, reach the caller as an IOException that
			// carries only the message.
			throw new IOException(e.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void close() {
		stream = null;
	}

	/**
	 * The entities declared in the given DTD files, name to replacement text. Files that cannot
	 * be read throw.
	 */
	public static Map parseMap(List source) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (Object path : source) {
			// Each path is read as UTF-8; a missing or unreadable file throws out of the loop, and
			// the entries already collected are lost.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream((String) path), "UTF-8"));
			try {
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// The whole file is joined before matching, so a declaration broken across
					// lines still matches, because \s+ also accepts newlines.
					text.append(line).append('\n');
				}
				Matcher m = ENTITY.matcher(text);
				while (m.find()) {
					// If a name appears more than once, the last declaration read wins, across
					// files as well as within one.
					map.put(m.group(1), m.group(2));
				}
			} finally {
				reader.close();
			}
		}
		return map;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(XHTML_ENTITIES));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (handler.processNamespaces()) {
			boolean changed = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.getQName(i);
				if (name.startsWith("xmlns:")) {
					// "xmlns:dc" stores the key "dc"; a default xmlns with no colon is not
					// recorded. The map keeps growing for the whole document and is never cleared
					// when an element closes.
					namespaces.put(name.substring(6), attributes.getValue(i));
					changed = true;
				}
			}
			if (changed) {
				// The handler is told only when this element declares at least one prefix, and it
				// gets the same map object each time.
				handler.namespaceMapChanged(namespaces);
			}
		}
		if (handler.startElement(qName, new XmlAttributes(attributes))) {
			throw new StopException();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (handler.endElement(qName)) {
			throw new StopException();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one run of text across several calls, so the handler has to accumulate the
		// text itself.
		handler.characters(ch, start, length);
	}
}
