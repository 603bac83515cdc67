/*
 * Reads the favourite attributes of a pris:favorite element as raw text or as a FavoriteState and
 * a collectable flag; MblogExtra keeps one to answer its favourite queries.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class FavoriteInfo extends XmlElement {

    public static final String attrCollectable = "collectable";

    public static final String attrCollected = "collected";

    public FavoriteInfo() {
        super("pris:favorite");
    }

    public final String getCollected() {
        return getChildValue(attrCollected);
    }

    public final String getCollectable() {
        return getChildValue(attrCollectable);
    }

    public final FavoriteState getCollectedState() {
        // -1 is passed as getInt's default. Any value besides 0 and 1, such as 2, 7 or that
        // default, leaves the state at EUnknown.
        int collected = getInt(attrCollected, -1);
        FavoriteState state = FavoriteState.EUnknown;
        switch (collected) {
            case 0:
                state = FavoriteState.EUnFavorite;
                break;
            case 1:
                state = FavoriteState.EFavorited;
                break;
            case 2:
                state = FavoriteState.EUnknown;
                break;
            default:
        }
        return state;
    }

    public final boolean isCollectable() {
        // True only when collectable reads as 1.
        return getInt(attrCollectable, -1) == 1;
    }
}
