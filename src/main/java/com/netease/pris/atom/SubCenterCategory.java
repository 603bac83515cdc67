/*
 * A category node in a tree. It is built from a JSON object whose child array is parsed
 * recursively, and it is passed between Android components as a Parcelable. The int typeFlags
 * packs the category type into its low 16 bits and a marked bit above them, so getType and hasFlag
 * read separate parts of one field. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, with -1 standing for a null child array.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCenterCategory implements Parcelable {
    /**
     * Type codes that getType can return when the JSON type field holds them.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SPECIAL = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_SUBSCRIBE = 4;
    public static final int TYPE_RECOMMEND = 5;
    public static final int TYPE_PROMO = 9;
    public static final int TYPE_COLUMN = 10;

    // Kept above the low 16 bits that hold the type.
    private static final int FLAG_MARKED = 0x10000;

    /**
     * Used by the Parcel constructor to read the children array, as well as for unparcelling a
     * whole category.
     */
    public static final Creator CREATOR = new SubCenterCategoryCreator();
    private String url;

    private String hintUrl;

    private String name;
    /**
     * Low 16 bits hold the type from JSON, and bit 16 holds FLAG_MARKED. Example: 0x10003 means
     * type 3 (TYPE_TOPIC) with the flag set.
     */
    private int typeFlags;
    private String extType;

    private String popTemplate;
    private String popWords;

    private SubCenterCategory[] children;

    /**
     * Reads in exactly the order writeToParcel writes: name, typeFlags, url, hintUrl, extType,
     * child count, children, popTemplate, popWords. Changing one side without the other misreads
     * every later field.
     */
    public SubCenterCategory(Parcel in) {
        name = in.readString();
        typeFlags = in.readInt();
        url = in.readString();
        hintUrl = in.readString();
        extType = in.readString();
        int length = in.readInt();
        // A count of -1 marks a null array and leaves children null; 0 gives an empty array.
        if (length >= 0) {
            children = new SubCenterCategory[length];
            in.readTypedArray(children, CREATOR);
        }
        popTemplate = in.readString();
        popWords = in.readString();
    }

    public SubCenterCategory(JSONObject json) {
        this(json, false);
    }

    /**
     * marked flags this node and is passed down to every child, so the whole subtree gets
     * FLAG_MARKED.
     */
    public SubCenterCategory(JSONObject json, boolean marked) {
        // optString and optInt give an empty string and 0 for missing keys.
        name = json.optString("name");
        typeFlags = json.optInt("type");
        extType = json.optString("extype");
        url = json.optString("url");
        hintUrl = json.optString("hinturl");
        JSONArray childrenArray = json.optJSONArray("child");
        // A missing or empty child array leaves children null, so this path never produces an
        // empty array.
        if (childrenArray != null && childrenArray.length() > 0) {
            int length = childrenArray.length();
            children = new SubCenterCategory[length];
            for (int index = 0; index < length; ++index) {
                children[index] = new SubCenterCategory(childrenArray.optJSONObject(index), marked);
            }
        }
        JSONObject popwords = json.optJSONObject("popwords");
        // Without a popwords object, both pop fields stay null.
        if (popwords != null) {
            popTemplate = popwords.optString("template");
            popWords = popwords.optString("words");
        }
        if (marked) {
            markFlag();
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        // Masks off FLAG_MARKED and any other high bits: 0x10005 gives 5 (TYPE_RECOMMEND).
        return typeFlags & 0xffff;
    }

    public boolean hasFlag() {
        return (typeFlags & FLAG_MARKED) != 0;
    }

    public void markFlag() {
        // Sets bit 16 only; the type in the low bits is unchanged, and hasFlag then returns true.
        typeFlags |= FLAG_MARKED;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public boolean isDefaultSearch() {
        // Each of these checks compares extType with one fixed value. The null check covers
        // objects read from a Parcel that held a null string.
        return extType != null && extType.equals("defaultsearch");
    }

    public boolean isCustomContent() {
        return extType != null && extType.equals("iscustomcontent");
    }

    public boolean isTopic() {
        return extType != null && extType.equals("topic");
    }

    public boolean isBanner() {
        return extType != null && extType.equals("banner");
    }

    public String getUrl() {
        return url;
    }

    public String getHintUrl() {
        return hintUrl;
    }

    public String getPopTemplate() {
        return popTemplate;
    }

    public String getPopWords() {
        return popWords;
    }

    public SubCenterCategory[] getChildren() {
        return children;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(typeFlags);
        dest.writeString(url);
        dest.writeString(hintUrl);
        dest.writeString(extType);
        // -1 stands for a null array, so the reader can tell it apart from an empty one.
        if (children == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(children.length);
            // Each child is written with the same flags through its own writeToParcel,
            // recursively.
            dest.writeTypedArray(children, flags);
        }
        dest.writeString(popTemplate);
        dest.writeString(popWords);
    }
}
