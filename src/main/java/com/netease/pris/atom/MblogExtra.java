/*
 * Reads a pris:mblog_extra element. Its pris:favorite and pris:assess children are built as
 * FavoriteInfo and AtomAssess objects and kept in fields. Its link children are searched by rel to
 * find the add-favourite, remove-favourite and repost URLs. The getters return fixed values when a
 * child is missing.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

import java.util.List;

public class MblogExtra extends XmlElement {
    FavoriteInfo favorite;

    AtomAssess assess;

    public MblogExtra() {
        super("pris:mblog_extra");
    }

    /**
     * Returns the href of the first link child whose rel equals the argument, or null when no link
     * matches or there are no link children. The argument is the receiver of equals, so a link
     * with a null rel is simply skipped.
     */
    private String findLinkHref(String rel) {
        List<XmlElement> links = getChildren("link");
        if (links != null) {
            for (XmlElement el : links) {
                String href = el.getChildValue("rel");
                if (rel.equals(href)) {
                    return el.getChildValue(AtomLink.attrHref);
                }
            }
        }
        return null;
    }

    @Override
    public XmlElement createChild(String name, String data) {
        XmlElement el = new XmlElement(name, data);
        if (name != null) {
            if (name.equals("pris:favorite")) {
                favorite = new FavoriteInfo();
                el = favorite;
            } else if (name.equals("pris:assess")) {
                assess = new AtomAssess();
                el = assess;
            }
        }
        // The value is set after the swap so that the specialised element also receives the text.
        if (data != null) {
            el.setValue(data);
        }
        return addChild(el);
    }

    public final FavoriteState getFavoriteState() {
        // Without a favorite child the state is EUnFavorite, while FavoriteInfo gives EUnknown for
        // a missing code.
        return (favorite != null) ? favorite.getCollectedState() : FavoriteState.EUnFavorite;
    }

    public final boolean isFavorite() {
        return (favorite != null) ? favorite.isCollectable() : false;
    }

    public int getAssessMaxLength() {
        return (assess != null) ? assess.getMaxLength() : 120;
    }

    public int getAssessTimes() {
        return (assess != null) ? assess.getTimes() : 0;
    }

    public String getAssessHref() {
        return (assess != null) ? assess.getHref() : null;
    }

    public String getAddFavoriteUrl() {
        return findLinkHref("mblog_addfavorite");
    }

    public String getDelFavoriteUrl() {
        return findLinkHref("mblog_delfavorite");
    }

    public String getRepostUrl() {
        return findLinkHref("mblog_repost");
    }
}
