/*
 * Turns parser callbacks into typed Atom objects and collects them in one AtomResult that is
 * handed to an AtomListener. selectNode creates the root element from its tag name, and the parent
 * creates each deeper element. Every callback returns false. checkNode must run first, because it
 * creates the result that the closing callbacks write into.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.atom.userinfo.UserSubSummary;
import com.netease.xml.XmlElement;

public  class AtomTreeBuilder implements NodeChecker
{	
    static final String TAG = "PRISReader";
	AtomListener listener;
	AtomResult result;
    
	public AtomTreeBuilder(AtomListener listener)
    {
		this.listener = listener;
    }
    
	
	@Override
	public XmlElement selectNode(XmlElement parent, String tagName, int depth)
	{
	    XmlElement element = null;
	    
	    // Depth 0 is the root: known tag names map to their Atom classes, and any other name
	    // becomes a plain XmlElement.
	    if(depth == 0) {
	        if (tagName.equals("feed")) {
	            element = new FeedDocument();
	        } else if (tagName.equals("entry")) {
	            element = new AtomEntry();
	        } else if ("usrsubsummary".equals(tagName)) {
	        	element = new UserSubSummary();
	        } else if ("error".equals(tagName)) {
	        	element = new AtomError();
	        } else if ("userinfo".equals(tagName)) {
	        	element = new UserInfo();
	        } else {
	            element = new XmlElement(tagName);
	        }
	    }
	    else
	    {
		    // With no parent object there is nothing to attach the child to, so null is returned,
		    // and its whole subtree then gets null parents too.
		    if(parent == null) {
		    	element = null; 
		    }
		    else {
		        element = parent.addEmptyChild(tagName);
		    }
	    }
	    
		return element;
	}

	@Override
	public boolean checkNode(XmlElement e)
	{
		// Created only when missing, so a reused builder keeps adding to the same result.
		if(result == null) {
		    result = new AtomResult();
		}
		
		if (e != null) {
		    if (e instanceof FeedDocument) {
		        result.feed = (FeedDocument)e;
		    }
		}
		if (listener != null) {
			listener.setTaskManager(result);
		}

        return false;
	}

	@Override
	public boolean checkNodePair(XmlElement parent, XmlElement e, int deepth)
	{		
		return false;
	}

	@Override
	public boolean checkNodeReverse(XmlElement e)
	{
		if (listener != null) {
			// A root error goes only to onError; onResultUpdated is not called for it.
			if(e instanceof AtomError) {
				listener.onError((AtomError)e);
			}
			else {
			    if(e instanceof UserSubSummary) {
			    	UserSubSummary us = (UserSubSummary) e;
			        result.setUserInfo(us.getUserInfo());
			        result.setUpdateDate(us.getSubseqUpdatedTime());
			        // The summary's entry list replaces result.entries only when it is non-null;
			        // otherwise the entries gathered so far stay.
			        if (us.getEntries() != null)
			        	result.entries = us.getEntries();
				}
			    else {
			    	if (e instanceof AtomEntry) {
					    result.entries.add((AtomEntry) e);
					    listener.onEntry((AtomEntry)e);
				    } else if(e instanceof FeedDocument){
					    result.feed = (FeedDocument)e;
				    } else if (e instanceof UserInfo) {
				    	result.setUserInfo((UserInfo)e);
				    }
			    }
				listener.onResultUpdated(result);
			}
		}
        return false;
	}

	@Override
	public boolean checkNodePairReverse(XmlElement parent, XmlElement e, int deepth)
	{
	    boolean ret = false;

        // Nested elements end here, and errors and successes are collected only at this level,
        // never from a root element.
        if (listener != null && e != null) {
	        if (e instanceof AtomEntry) {
	            result.entries.add((AtomEntry) e);
				listener.onEntry((AtomEntry)e);
			} else if (e instanceof PrisError) {
				result.errors.add((PrisError) e);
			} else if (e instanceof AtomOkResponse) {
				result.successes.add((AtomOkResponse) e);
			}
	    }
	    
	    return ret;
	}
}
