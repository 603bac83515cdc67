/*
 * Holds the state of the open book in one shared instance from getInstance. setContent pulls the
 * parsed table of contents, spine and directory prefixes from a BookContent, and the lookup
 * methods turn entry names into indices, titles, hrefs and neighbouring entries, matching names
 * ignoring case. Two flags choose the source: when hierarchical is true, lookups use primaryItems
 * or secondaryItems as useFirstList picks; otherwise they try the spine first and fall back to
 * primaryItems. reset returns every instance field to its default so the same object can hold
 * another book.
 */
package com.netease.pris.reader.page;

import android.graphics.Bitmap;

import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.epub.parse.LinkUtils;

import java.util.ArrayList;
import java.util.List;

public class BookModel {
	/**
	 * Picks primaryItems when true and secondaryItems when false; hierarchical lookups use it, and
	 * getEntryTitle, getNameChain and getTitleChain use it in either mode.
	 */
	private boolean useFirstList = true;
	private BookContent content = null;
	/**
	 * ChapterInfo entries looked up by their id; findEntry and the non-hierarchical fallbacks read
	 * this list whatever useFirstList says.
	 */
	private List primaryItems = null;
	/**
	 * setContent rebuilds this as a new list holding the same entries as primaryItems, so the two
	 * lists can later be set apart through setSecondaryItems.
	 */
	private List secondaryItems = null;
	/**
	 * Entry names as Strings, read only when hierarchical is false; getEntryName and the spine
	 * branch of getNextLink and getPreviousLink return these strings directly.
	 */
	private List spine = null;
	/**
	 * Prefix put before spine hrefs in getPrefixedHref; setContent overwrites any value given
	 * earlier through setOpfDir.
	 */
	private String opfDir;
	/**
	 * Prefix put before list entry paths in getPrefixedHref, taken from the content's NCX
	 * directory.
	 */
	private String pathPrefix;
	
	private String bookId;
	private String bookPath;
	private String unzipDir;
	/**
	 * True by default, so the list-based lookups apply unless setHierarchical(false) switches to
	 * the spine-based ones.
	 */
	private boolean hierarchical = true;
	
	
	private ReadingProgress location = null;
	private boolean showHeader = false;
	private boolean hasPrevious = false;
	private String bookTitle;
	private String startHref;
	private String backgroundImage;
	private String coverImage;
	private long publishTime;
	private String aliasId;
	private boolean needsRefresh = false;
	private String title = null;	
	private String author = null;
	private boolean finished = false;
	/**
	 * The shared model returned by getInstance; ChapterLoadTask reads the book through it.
	 */
	private static BookModel instance = null;
	
	/**
	 * Creates the model on the first call and hands back that same object afterwards; reset clears
	 * it rather than replacing it.
	 */
	public static BookModel getInstance() {
		if( instance == null )
			instance = new BookModel();
		return instance;
	}

	public BookModel() {
		useFirstList = true;
		finished = false;
	}
	
	/**
	 * Puts every field back to its constructor default, with publishTime at 0 and hierarchical and
	 * useFirstList at true.
	 */
	public void reset() {
		this.content = null;
		this.primaryItems = null;
		this.secondaryItems = null;
		this.spine = null;
		this.opfDir = null;
		this.pathPrefix = null;
		this.bookId = null;
		this.bookPath = null;
		this.unzipDir = null;
		this.bookTitle = null;
		this.startHref = null;
		this.backgroundImage = null;
		this.coverImage = null;
		this.publishTime = 0;
		this.aliasId = null;
		this.hierarchical = true;
		this.location = null;
		this.showHeader = false;
		this.hasPrevious = false;
		this.needsRefresh = false;
		this.title = null;
		this.author = null;
		this.useFirstList = true;
		this.finished = false;
	}

	/**
	 * Adds the entry's position as a fraction of the entry count to version: index 3 of 10 entries
	 * with version 2.0 gives 0.3 + 2.0 = 2.3. With no entries version comes back unchanged; an
	 * unknown name gives index -1, so the result falls 1/count below version.
	 */
	public float getProgress( String name, float version ) {		
		if( getEntryCount() == 0 )
			return version;
		
		return (float)indexOfEntry(name)/(float)getEntryCount() + version;
	}

	public void setUseFirstList(boolean use) {
		this.useFirstList = use;
	}
	
	/**
	 * Copies the given entries into the model's own list, reusing the list object if one exists by
	 * clearing it first; items must not be null, since addAll is called on it.
	 */
	public void setPrimaryItems(List items) {
		if (primaryItems == null)
			primaryItems = new ArrayList();
		else
			primaryItems.clear();
		primaryItems.addAll(items);
	}

	public void setSecondaryItems(List items) {
		if (secondaryItems == null)
			secondaryItems = new ArrayList();
		else
			secondaryItems.clear();
		secondaryItems.addAll(items);
	}
	
	/**
	 * Counts the same list the lookups search. In non-hierarchical mode a non-null spine decides
	 * the count even when it is empty, and primaryItems is counted only when there is no spine at
	 * all.
	 */
	public int getEntryCount() {
		if (hierarchical) {
			if (useFirstList) {
				return primaryItems == null ? 0 : primaryItems.size();
			} else {
				return secondaryItems == null ? 0 : secondaryItems.size();
			}
		} else {
			if (spine != null)
				return spine.size();
			else
				return primaryItems == null ? 0 : primaryItems.size();
		}
	}

	/**
	 * Returns the position of the first match. In non-hierarchical mode a spine match wins, and
	 * otherwise the index is a position in primaryItems, so the number refers to whichever list
	 * matched; -1 when nothing matches.
	 */
	public int indexOfEntry(String name) {
		// find index of name at primary or second items
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				for (int i = 0; i < primary.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primary.get(i);
					if (ci.id.equalsIgnoreCase(name))
						return i;
				}
			}
		} else {
			// find index at spine or primary items
			if (spine != null && spine.size() > 0) {
				for (int i = 0; i < spine.size(); i++) {
					String hrefName = (String) spine.get(i);
					if (hrefName.equalsIgnoreCase(name))
						return i;
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				for (int i = 0; i < primaryItems.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
					if (ci.id.equalsIgnoreCase(name))
						return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Inverse of indexOfEntry: maps a position back to a spine string or an entry id. An index
	 * past the end of the spine falls through to primaryItems; out of range everywhere gives null.
	 */
	public String getEntryName(int index) {
		// get name of chapterinfo at index from primary/secondary/spine
		String name = null;
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				if (index >= 0 && index < primary.size()) {
					ChapterInfo ci = (ChapterInfo) primary.get(index);
					name = ci.id;
					return name;
				}
			}
		} else {
			if (spine != null && spine.size() > 0) {
				if (index >= 0 && index < spine.size()) {
					name = (String) spine.get(index);
					return name;
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				if (index >= 0 && index < primaryItems.size()) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(index);
					name = ci.id;
					return name;
				}
			}
		}
		return name;
	}


	/**
	 * Uses the list picked by useFirstList in either mode and returns the entry's title.
	 */
	public String getEntryTitle( String name ) {
		String title = null;
		List primary = useFirstList ? primaryItems : secondaryItems;
		if ( primary != null ) {
		    for ( int i = 0; i < primary.size(); i ++ ) {
		        ChapterInfo ci = (ChapterInfo)primary.get(i);
		        // The first entry whose id matches ignoring case supplies the title; null when no
		        // entry matches or the list is unset.
		        if( ci.id.equalsIgnoreCase(name) ) {
		            title = ci.title;
		            break;
		        }
		    }
		}
		return title;
	}
	
	/**
	 * Gives the entry's src without its fragment and without any directory prefix:
	 * "text/ch1.html#s2" becomes "text/ch1.html". Spine names go through content.getEntryHref, and
	 * content is always set whenever spine is, because setContent sets both. Null for a null or
	 * unknown name.
	 */
	public String getHrefFor(String name) {
		String href = null;
		if (name == null)
			return href;
		// get href for name from primary/secondary/spine 
		// no need for prefix
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				for (int i = 0; i < primary.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primary.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						href = str;
						return href;
					}
				}
			}
		} else {
			if (spine != null && spine.size() > 0) {
				href = content.getEntryHref(name);
				if (href != null) {
					return href;
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				for (int i = 0; i < primaryItems.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						href = str;
						return href;
					}
				}
			}
		}
		return href;
	}
	
	public String getAuthor() {
		return author;
	}

	/**
	 * A non-empty title set through setBookTitle takes priority; otherwise the title comes from
	 * the content, and null when no content is loaded.
	 */
	public String getBookTitle() {
		if (bookTitle != null && bookTitle.length() > 0) {
			return bookTitle;
		} else if (content != null) {
			return content.getTitle();
		}
		return null;
	}

	/**
	 * Requires setContent to have run, because content is dereferenced without a check.
	 */
	public Bitmap getCoverBitmap() {
		return content.getCoverBitmap();
	}
	
	public BookContent getContent() {
		return content;
	}

	// names of the entry and its parent levels, outermost first, joined by ","
	public String getNameChain(String name) {
		if (name == null)
			return null;
		List primary = useFirstList ? primaryItems : secondaryItems;
		if (primary != null) {
			for (int i = 0; i < primary.size(); i++) {
				ChapterInfo ci = (ChapterInfo) primary.get(i);
				if (name.equalsIgnoreCase(ci.id)) {
					String text = ci.id;
					int level = ci.level;
					// Walks back from the match, and each earlier entry with a lower level becomes
					// the next ancestor until level 0 or the list start. Levels A0 B1 C2 D1 E2 for
					// E: D(1<2) gives "D,E", C(2) and B(1) are skipped, and A(0<1) gives "A,D,E".
					// An unknown name gives "".
					while (level > 0 && i > 0) {
						i--;
						ChapterInfo pci = (ChapterInfo) primary.get(i);
						if (pci.level < level) {
							text = pci.id + "," + text;
							level = pci.level;
						}
					}
					return text;
				}
			}
		}
		return "";
	}

	// titles of the entry and its parent levels, outermost first, joined by "-"
	public String getTitleChain(String name) {
		if (name == null)
			return null;
		List primary = useFirstList ? primaryItems : secondaryItems;
		if (primary != null) {
			for (int i = 0; i < primary.size(); i++) {
				ChapterInfo ci = (ChapterInfo) primary.get(i);
				if (name.equalsIgnoreCase(ci.id)) {
					String text = ci.title;
					int level = ci.level;
					while (level > 0 && i > 0) {
						i--;
						ChapterInfo pci = (ChapterInfo) primary.get(i);
						if (pci.level < level) {
							text = pci.title + "-" + text;
							level = pci.level;
						}
					}
					return text;
				}
			}
		}
		return "";
	}

	public List getPrimaryItems() {
		return primaryItems;
	}
	
	public String getBookId() {
		return bookId;
	}

	public String getBookPath() {
		return bookPath;
	}

	public String getUnzipDir() {
		return unzipDir;
	}

	public String getStartHref() {
		return startHref;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns the id of the first later entry whose file differs once fragments are dropped, so
	 * entries that point into the same file are skipped. With A "c1.html", B "c1.html#s2" and C
	 * "c2.html", the next link of A is C. Null when no later file exists.
	 */
	public String getNextLink(String name) {
		String nextLink = null;
		if (name == null) {
			return nextLink;
		}
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				for (int i = 0; i < primary.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primary.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						for (int j = i + 1; j < primary.size(); j++) {
							ChapterInfo ci2 = (ChapterInfo) primary.get(j);
							String str2 = ci2.src;
							int s2 = str2.indexOf('#');
							if (s2 != -1) {
								str2 = str2.substring(0, s2);
							}
							if (!str.equalsIgnoreCase(str2)) {
								return ci2.id;
							}
						}
					}
				}
			}
		} else {
			// find index at spine or primary items
			if (spine != null && spine.size() > 0) {
				for (int i = 0; i < spine.size(); i++) {
					String hrefName = (String) spine.get(i);
					if (hrefName.equalsIgnoreCase(name)) {
						// The last spine name has no successor here, so the search falls through
						// to the primaryItems scan below.
						if (i < spine.size() - 1) {
							nextLink = (String) spine.get(i + 1);
							return nextLink;
						}
					}
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				for (int i = 0; i < primaryItems.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						for (int j = i + 1; j < primaryItems.size(); j++) {
							ChapterInfo ci2 = (ChapterInfo) primaryItems.get(j);
							String str2 = ci2.src;
							int s2 = str2.indexOf('#');
							if (s2 != -1) {
								str2 = str2.substring(0, s2);
							}
							if (!str.equalsIgnoreCase(str2)) {
								return ci2.id;
							}
						}
					}
				}
			}
		}
		return nextLink;
	}
	
	/**
	 * Mirrors getNextLink, scanning from the end and looking backwards for an entry in a different
	 * file. With A "c1.html", B "c1.html#s2" and C "c2.html", the previous link of C is B, not A.
	 */
	public String getPreviousLink(String name) {
		if (name == null) {
			return null;
		}
		String previous = null;
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				for (int i = primary.size() - 1; i >= 0; i--) {
					ChapterInfo ci = (ChapterInfo) primary.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						for (int j = i - 1; j >= 0; j--) {
							ChapterInfo ci2 = (ChapterInfo) primary.get(j);
							String str2 = ci2.src;
							int s2 = str2.indexOf('#');
							if (s2 != -1) {
								str2 = str2.substring(0, s2);
							}
							if (!str.equalsIgnoreCase(str2)) {
								return ci2.id;
							}
						}
					}
				}
			}
		} else {
			// find index at spine or primary items
			if (spine != null && spine.size() > 0) {
				for (int i = spine.size() - 1; i >= 0; i--) {
					String hrefName = (String) spine.get(i);
					if (hrefName.equalsIgnoreCase(name)) {
						if (i > 0) {
							previous = (String) spine.get(i - 1);
							return previous;
						}
					}
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				for (int i = primaryItems.size() - 1; i >= 0; i--) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						for (int j = i - 1; j >= 0; j--) {
							ChapterInfo ci2 = (ChapterInfo) primaryItems.get(j);
							String str2 = ci2.src;
							int s2 = str2.indexOf('#');
							if (s2 != -1) {
								str2 = str2.substring(0, s2);
							}
							if (!str.equalsIgnoreCase(str2)) {
								return ci2.id;
							}
						}
					}
				}
			}
		}
		return previous;
	}

	/**
	 * When id matches bookId and path matches bookPath or unzipDir
	 * (ignoring case), the open book's NCX path replaces normal resolution. This needs content to
	 * be set.
	 */
	public String resolveNcxPath(String id, String path) {
		String newHref = null;
		if ((bookId != null && bookId.equalsIgnoreCase(id))
				&& ((bookPath != null && bookPath.equalsIgnoreCase(path)) || (unzipDir != null && unzipDir
						.equalsIgnoreCase(path))) && content != null) {
			newHref = content.getNcxPath();
		} else {
			newHref = LinkUtils.resolveNcxPath(path, null);
		}
		return newHref;
	}
	
	/**
	 * Same rule as resolveNcxPath, with the key passed on to normal resolution.
	 */
	public String resolveNcxPathWithKey(String id, String path, String key) {
		String newHref = null;
		if ((bookId != null && bookId.equalsIgnoreCase(id))
				&& ((bookPath != null && bookPath.equalsIgnoreCase(path)) || (unzipDir != null && unzipDir
						.equalsIgnoreCase(path))) && content != null) {
			newHref = content.getNcxPath();
		} else {
			newHref = LinkUtils.resolveNcxPath(path, key);
		}
		return newHref;
	}

	/**
	 * Same rule, giving the OPF path instead.
	 */
	public String resolveOpfPath(String id, String path) {
		String newHref = null;
		if ((bookId != null && bookId.equalsIgnoreCase(id))
				&& ((bookPath != null && bookPath.equalsIgnoreCase(path)) || (unzipDir != null && unzipDir
						.equalsIgnoreCase(path))) && content != null) {
			newHref = content.getOpfPath();
		} else {
			newHref = LinkUtils.resolveOpfPath(path, null);
		}
		return newHref;
	}
	
	/**
	 * Same rule as resolveOpfPath, with the key passed on to LinkUtils when the open book does not
	 * match.
	 */
	public String resolveOpfPathWithKey(String id, String path, String key) {
		String newHref = null;
		if ((bookId != null && bookId.equalsIgnoreCase(id))
				&& ((bookPath != null && bookPath.equalsIgnoreCase(path)) || (unzipDir != null && unzipDir
						.equalsIgnoreCase(path))) && content != null) {
			newHref = content.getOpfPath();
		} else {
			newHref = LinkUtils.resolveOpfPath(path, key);
		}
		return newHref;
	}
	
	/**
	 * List entries use pathPrefix plus the path without its fragment. Spine hrefs from content use
	 * opfDir instead.
	 */
	public String getPrefixedHref(String name) {
		String href = null;
		if (name == null)
			return href;
		if (hierarchical) {
			List primary = useFirstList ? primaryItems : secondaryItems;
			if (primary != null && primary.size() > 0) {
				for (int i = 0; i < primary.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primary.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						// The prefix and path are joined as strings with no separator added, so
						// pathPrefix must end where the path begins.
						href = pathPrefix + str;
						return href;
					}
				}
			}
		} else {
			if (spine != null && spine.size() > 0) {
				href = content.getEntryHref(name);
				if (href != null) {
					// ChapterLoadTask treats a non-null result from this method as the sign that a
					// chapter can be loaded.
					return opfDir + href;
				}
			}
			if (primaryItems != null && primaryItems.size() > 0) {
				for (int i = 0; i < primaryItems.size(); i++) {
					ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
					if (name.equalsIgnoreCase(ci.id)) {
						String str = ci.src;
						int s = str.indexOf('#');
						if (s != -1) {
							str = str.substring(0, s);
						}
						href = pathPrefix + str;
						return href;
					}
				}
			}
		}
		return href;
	}
	
	/**
	 * Searches primaryItems regardless of hierarchical and useFirstList, returning the first id
	 * match ignoring case, or null.
	 */
	public ChapterInfo findEntry(String name) {
		if (primaryItems == null)
			return null;
		for (int i = 0; i < primaryItems.size(); i++) {
			ChapterInfo ci = (ChapterInfo) primaryItems.get(i);
			if (ci.id.equalsIgnoreCase(name))
				return ci;
		}
		return null;
	}
	
	public String getPathPrefix() {
		return pathPrefix;
	}

	public boolean isShowHeader() {
		return showHeader;
	}


	public boolean isHierarchical() {
		return hierarchical;
	}
	
	public boolean isUseFirstList() {
		return useFirstList;
	}

	public boolean isFinished() {
		return finished;
	}



	public boolean isHasPrevious() {
		return hasPrevious;
	}

	public boolean isNeedsRefresh() {
		return needsRefresh;
	}

	public ReadingProgress getLocation() {
		return this.location;
	}	
	
	/**
	 * content must not be null. Spine, opfDir and pathPrefix are replaced together, so a later
	 * setOpfDir is needed to override the directory.
	 */
	public void setContent(BookContent content) {
		this.content = content;
		primaryItems = content.getPrimaryItems();
		secondaryItems = new ArrayList();
		secondaryItems.addAll(primaryItems);
		spine = content.getSpine();
		opfDir = content.getOpfDir();
		pathPrefix = content.getNcxDir();
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}
	
	public void setHasPrevious(boolean hasPrevious) {
		this.hasPrevious = hasPrevious;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	
	public void setStartHref(String startHref) {
		this.startHref = startHref;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setAliasId(String aliasId) {
		this.aliasId = aliasId;
	}
	
	public void setOpfDir(String prefix) {
		this.opfDir = prefix;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public void setUnzipDir(String unzipDir) {
		this.unzipDir = unzipDir;
	}
	
	/**
	 * Reuses one ReadingProgress, creating it only on the first call, so getLocation callers see
	 * later updates to the same object.
	 */
	public void setLocation(String chapter, int word, int paragraph) {
		if (location == null) {
			location = new ReadingProgress();
		}
		location.chapter = chapter;
		location.word = word;
		location.paragraph = paragraph;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	public void setHierarchical(boolean hierarchical) {
		this.hierarchical = hierarchical;
	}

	/**
	 * Joins the subjects with single spaces: ["Fiction", "History"] gives "Fiction History". An
	 * empty subject list gives "", and no content or no subjects gives null.
	 */
	public String getSubjects() {
		String result = null;
		if (content != null && content.getSubjects() != null) {
			List subjects = content.getSubjects();
			result = "";
			for (int i = 0; i < subjects.size(); i++) {
				if (i == 0)
					result = (String) subjects.get(i);
				else
					result = result + " " + (String)subjects.get(i);
			}
		}
		return result;
	}
	
	/**
	 * Both this and getLanguage return null until content is set.
	 */
	public String getPublisher() {
		return content != null ? content.getPublisher() : null;
	}
	
	public String getLanguage() {
		return content != null ? content.getLanguage() : null;
	}
}
