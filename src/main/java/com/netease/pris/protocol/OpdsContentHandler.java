/*
 * Streams XML events into a tree of XmlElement objects and reports each element to a NodeChecker
 * as it opens and closes. A stack holds the open elements, and its size is the depth passed to the
 * checker, with 0 for the root. Text is gathered between events and trimmed. Text before a child
 * tag becomes an anonymous child of the parent, and text before a closing tag becomes the
 * element's value.
 */
package com.netease.pris.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

import com.netease.xml.XmlContentHandlerAdapter;
import com.netease.xml.XmlElement;
import com.netease.xml.XmlException;

public class OpdsContentHandler extends XmlContentHandlerAdapter {
    static final String TAG = "PRISOPDSReader";
	protected NodeChecker listener;

	protected StringBuffer textBuffer;

	private Map namespaces;

	private Stack elementStack;

	public OpdsContentHandler(NodeChecker listener) {
		textBuffer = new StringBuffer();
		elementStack = new Stack();
		this.listener = listener;
	}
	
	/** Parses a whole reply; a document that does not parse is reported as an XmlException. */
	public void parse(InputStream is) throws IOException, XmlException {
		if (!parseStream(is)) {
			throw new XmlException("malformed reply");
		}
	}

	@Override
	public void setPrefixes(Map ns) {
	    namespaces = ns;
	}
	
	@Override
	public void characters(char[] arg0, int arg1, int arg2) {
	    // Characters may arrive in several pieces, so they are appended until the next start or
	    // end tag takes them.
	    textBuffer.append(arg0, arg1, arg2);
	}
	
	@Override
	public boolean endElement(String uri, String localName, String element) {
	    return closeElement(localName, element, takeText());
	}
	
	@Override
	public boolean startElement(String uri, String localName, String element,
	        Attributes attributes) {
	    if (localName != null && localName.length() > 0) {
	        // A non-empty localName is put in front with a colon, so ("x", "feed") becomes
	        // "x:feed" before it reaches selectNode.
	        element = localName + ":" + element;
	    }
	    return startElement(localName, element, attributes, takeText());
	}
	
	private boolean startElement(String uName, String element,
	        Attributes attributes, String text) {
	    XmlElement parent = null;
	    if (!elementStack.isEmpty()) {
	        parent = (XmlElement) elementStack.peek();
	    }

	    // Text seen before this element belongs to the parent as an anonymous child.
	    if (parent != null) {
	        if (text != null && text.length() > 0) {
	            parent.createChild(null, text);
	        }
	    }
	    // Depth is the stack size before the push: the root gets 0 and its child 1.
	    XmlElement element_ = listener.selectNode(parent, element, elementStack.size());
	    if (element_ != null)
	        element_.addSaxAttributes(attributes, namespaces);

	    boolean ret = false;
	    if (elementStack.isEmpty()) {
	        ret = listener.checkNode(element_);
	    } else {
	        ret = listener.checkNodePair(parent, element_,
	                elementStack.size());
	    }

	    // Pushed even when null, so that each end tag pops exactly one item.
	    elementStack.push(element_);

	    return ret;
	}
	
	private final String takeText() {
	    // Whitespace-only text returns null, and the buffer is emptied either way, so no text goes
	    // to two elements.
	    char[] cs = textBuffer.toString().trim().toCharArray();
	    textBuffer.delete(0, textBuffer.length());
	    return cs.length == 0 ? null : new String(cs);
	}

	public boolean closeElement(String uName, String element, String text) {
	    XmlElement element_ = (XmlElement) elementStack.pop();
	    if (element_ != null) {
	        if (text != null && text.length() > 0) {
	            element_.setValue(text);
	        }
	        element_.init();
	    }
	    boolean ret = false;
	    if (elementStack.isEmpty()) {
	        // The root's check result is not passed on; closing the root always returns false.
	        listener.checkNodeReverse(element_);
	        ret = false;
	    } else {
	        ret = listener
	                .checkNodePairReverse(
	                        (XmlElement) elementStack.peek(), element_, elementStack.size());
	    }
	    return ret;
	}

}
