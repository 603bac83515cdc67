/*
 * Models an exif element. createChild keeps the title and subtitle children in fields and appends
 * each info child to a list, and getExifText joins them into text. Each info entry is read through
 * its key and value children. Every child, matched or not, is attached with addChild.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.XmlElement;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *   XML: <pris:exif>
 *   A title, a subtitle and a list of key/value info entries.
 */
public class PrisExif extends XmlElement {	
	public static final String KEY = "key";
	
	public static final String VALUE = "value";
	
	/**
	 * Created on the first info child; null means there are none.
	 */
	LinkedList infos;
	XmlElement title;
	XmlElement subtitle;
	
	public PrisExif() {
		super("pris:exif");
	}
	
	private void addInfo(XmlElement info) {
		if (infos == null) {
			infos = new LinkedList();
		}
		infos.add(info);
	}
	
	@Override
	public XmlElement createChild(String name, String value) {
		// Built without a value; the value is set afterwards only when it is non-null.
		XmlElement child = new XmlElement(name);
		
		if (!TextUtils.isEmpty(name)) {
			// The first character narrows the name to one equals check. The isEmpty guard keeps
			// charAt(0) from failing. Names matching no case are only attached.
			switch (name.charAt(0)) {
			case 's': 
				if (name.equals("subtitle")) {
					subtitle = child;
				}
				break;
				
			case 't': 
				if (name.equals("title")) {
					title = child;
				}
				break;
				
			case 'i': 
				if (name.equals("info")) {
					addInfo(child);
				}
				break;
			}
		}
		
		if (value != null) {
			child.setValue(value);
		}
		
		return addChild(child);
	}
	
	public boolean hasTitle() {
		return title != null;
	}
	
	public boolean hasSubtitle() {
		return subtitle != null;
	}
	
	public String getTitle() {
		return hasTitle() ? title.getValue() : null;
	}
	
	public String getSubtitle() {
		return hasSubtitle() ? subtitle.getValue() : null;
	}
	
	/**
	 * Title, subtitle and "key : value" entries, one per line.
	 */
	public String getExifText() {
		StringBuilder sb = new StringBuilder();
		if(hasTitle() && !TextUtils.isEmpty(getTitle())){
			sb.append(getTitle());
			sb.append("\n");
		}
		if(hasSubtitle() && !TextUtils.isEmpty(getSubtitle())){
			sb.append(getSubtitle());
			sb.append("\n");
		}
		if (infos != null) {
			for (Iterator iterator = infos.iterator(); iterator.hasNext();) {
				XmlElement callbackextension = (XmlElement)iterator.next();
				String itemkey = callbackextension.getChildValue(KEY);
				// A key with no value gives just the key. A value with no key gives " : value".
				if(!TextUtils.isEmpty(itemkey)){
				    sb.append(itemkey);
				}
				String itemvalue = callbackextension.getChildValue(VALUE);
				if(!TextUtils.isEmpty(itemvalue)){
				    sb.append(" : ");
				    sb.append(itemvalue);
				}
				sb.append("\n");
			}
		}
		// Removes the newline after the last line. For example, title "A" plus one info with key
		// ISO and value 100 gives "A\nISO : 100". With nothing to show, the result is the empty
		// string.
		if(sb.length()>0){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
}
