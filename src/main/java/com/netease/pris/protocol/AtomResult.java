/*
 * Holds what one parsed reply yields: an optional feed, lists of entries, errors and successes,
 * and also user info, tags, extras, a page index and an update date. One int of bit flags records
 * which parts were loaded through addFlags. The subscribed bit sits in the same int but changes
 * only through setSubscribed. The builder fills the public lists while parsing, and release
 * empties and drops them, so toString and setEntriesSubscribed belong before release.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.atom.userinfo.UserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AtomResult
{	
	public static final int FLAG_FEED = 1;
	public static final int FLAG_ENTRIES = 2;
	public static final int FLAG_ERRORS = 4;
	public static final int FLAG_SUCCESSES = 8;
	public static final int FLAG_TAGS = 0x10;
	public static final int FLAG_USER_INFO = 0x20;
	
	// Lies outside the low byte that addFlags accepts.
	private static final int FLAG_SUBSCRIBED = 0x100;
	
    private int pageIndex;
    
    /**
     * Bit set of FLAG_* values; each isXxxLoaded method tests one bit of it.
     */
    private int flags;
    
    public int getPageIndex() {
        return pageIndex;
    }
    
    public FeedDocument feed;
    public LinkedList<AtomEntry> entries;
    public LinkedList<PrisError> errors;
    public LinkedList<AtomOkResponse> successes;
    
    private Map extras;
    private List tags;
    private UserInfo userInfo;
    private Date updateDate;
    
    public String source;

    public String getSource() {
        return source;
    }
    
    
    /**
     * Starts with empty lists so the builder can append to them without null checks.
     */
    public AtomResult()
    {
    	entries = new LinkedList();
		errors = new LinkedList();
		successes = new LinkedList();
		
		flags = 0;
    }
    
    /**
     * Keeps the caller's list object itself as entries, so later changes and release act on that
     * same list; flags keep the default 0.
     */
    public AtomResult(LinkedList entries)
    {
        this.entries = entries;
		errors = new LinkedList();
		successes = new LinkedList();
    }
    
    
    public void setPageIndex(int pageIndex) {
        // Negative values are clamped: setPageIndex(-3) stores 0, while setPageIndex(2) stores 2.
        this.pageIndex = pageIndex > 0 ? pageIndex : 0;
    }
    
    public void setUpdateDate(long time) {
    	// A time of 0 or less leaves any earlier date in place, so getUpdateDate may stay null.
    	if (time > 0)
    		updateDate = new Date(time);
    }
    
    public void setUserInfo(UserInfo userInfo) {
    	this.userInfo = userInfo;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    public void setExtras(HashMap extras) {
    	this.extras = extras;
    }
    
    public void setTags(List tags) {
    	this.tags = tags;
    }
    
    public void setSubscribed(boolean subs) {
    	if (subs)
    		flags |= FLAG_SUBSCRIBED;
    	else
    		flags &= ~FLAG_SUBSCRIBED;
    }
    
    public void addFlags(int flag) {
    	// Only the low eight bits are kept: addFlags(0x101) sets FLAG_FEED but not the subscribed
    	// bit.
    	flags |= (flag & 0xff);
    }
    
    public void setEntriesSubscribed(boolean subs) {
    	// Sets every entry currently in the list to ESubscribed or EUnSubscired; entries added
    	// later are not touched.
    	for (Iterator it = entries.iterator(); it.hasNext();) {
    		AtomEntry entry = (AtomEntry)it.next();
    		entry.setSubscribeState(subs ? SubscribeState.ESubscribed : SubscribeState.EUnSubscired);
    	}
    }
    
    public UserInfo getUserInfo() {
    	return userInfo;
    }
    
    public Map getExtras() {
    	return extras;
    }
    
    public List getTags() {
    	return tags;
    }
    
    public boolean isSubscribed() {
    	return (flags & FLAG_SUBSCRIBED) != 0;
    }
    
    public boolean isFeedLoaded() {
    	return (flags & FLAG_FEED) != 0;
    }
    
    public boolean isEntriesLoaded() {
    	return (flags & FLAG_ENTRIES) != 0;
    }
    
    public boolean isSuccessesLoaded() {
    	return (flags & FLAG_SUCCESSES) != 0;
    }
    
    public boolean isErrorsLoaded() {
    	return (flags & FLAG_ERRORS) != 0;
    }
    
    public boolean isTagsLoaded() {
    	return (flags & FLAG_TAGS) != 0;
    }
    
    public boolean isUserInfoLoaded() {
    	return (flags & FLAG_USER_INFO) != 0;
    }
    
    /**
     * Each list is cleared before it is dropped, which empties the list object itself, so another
     * holder of the same list, such as one passed to the constructor, also sees it empty; extras,
     * user info and the date are left as they are.
     */
    public void release() {
        if (tags != null) {
            tags = null;
        }
        if (feed != null) {
            feed.clear();
            feed = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (errors != null) {
            errors.clear();
            errors = null;
        }
        if (successes != null) {
            successes.clear();
            successes = null;
        }
    }

    public Date getUpdateDate() {
    	return updateDate;
    }
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		if (feed != null)
			sb.append("Feed is:" + feed.toString());
		
		// Walks the three lists by index, so they must still be non-null here.
		for (int i = 0; i < entries.size(); i++)
			sb.append("Entry is:" + entries.get(i).toString());
		
		for (int i = 0; i < errors.size(); i++)
			sb.append("PRISATOMError is:" + errors.get(i).toString());
		
		for (int i = 0; i < successes.size(); i++)
			sb.append("PRISATOMOK is:" + successes.get(i).toString());
		
		return sb.toString();
	}
}
