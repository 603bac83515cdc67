/*
 * Models a user profile as an XML element whose name, introduction, labels, gender and icon
 * children are cached in fields for direct access. The addChild override keeps those fields
 * pointing at the latest child of each name, so the setters either update the cached element in
 * place or create it when it is absent. Readers return null, 0 or a default when an element is
 * absent, and the max-length getters fall back to 120. Instances rebuilt from a Parcel resolve the
 * cached fields once, after the superclass has restored the children.
 */
package com.netease.pris.atom.userinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.protocol.XMLParcelableTag;
import com.netease.xml.XmlElement;

import java.util.List;

public class UserInfo extends XMLParcelableTag {
    private static final String GENDER_MALE = "male";
    private static final String GENDER_FEMALE = "female";
    /**
     * Cached children: each is null until a child with the matching name is added or looked up.
     */
    XmlElement nameEntry;
    XmlElement introductionEntry;
    XmlElement labelsEntry;
    XmlElement genderEntry;
    XmlElement iconEntry;
    private static final int MAX_LENGTH_DEFAULT = 120;
    public UserInfo() {
        super("userinfo");
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new UserInfoCreator();

    /**
     * The superclass restores the element tree first, and initEntries then finds the cached
     * children by name, so it must run after super(parcel).
     */
    public UserInfo(Parcel parcel) {
        super(parcel);
        initEntries();
    }

    /**
     * The prefixed form is the one UserSubSummary creates when it parses a pris:userinfo child.
     */
    public UserInfo(boolean prefixed) {
        super(prefixed ? "pris:userinfo" : "userinfo");
    }

    private void initEntries() {
        nameEntry = getChild("name");
        introductionEntry = getChild("introduction");
        labelsEntry = getChild("labels");
        genderEntry = getChild("gender");
        iconEntry = getChild("icon");
    }

    @SuppressWarnings("rawtypes")
    @Override
    public XmlElement addChild(XmlElement child) {
        if (child.getName() != null) {
            if (child.getName().equals("name")) {
                nameEntry = child;
            } else if (child.getName().equals("introduction")) {
                introductionEntry = child;
            } else if (child.getName().equals("labels")) {
                labelsEntry = child;
            } else if (child.getName().equals("gender")) {
                genderEntry = child;
            } else if (child.getName().equals("icon")) {
                iconEntry = child;
            }
        }
        return super.addChild(child);
    }

    @SuppressWarnings("rawtypes")
    public void setIcon(String href, String type) {
        if (iconEntry == null) {
            addEmptyChild("icon");
        } else {
            iconEntry.clearAttributes();
        }
        if (iconEntry != null) {
            iconEntry.addAttribute("href", href);
            iconEntry.addAttribute("type", type);
        }
    }

    /**
     * Updates the cached element's text when it exists, and otherwise creates a new name child
     * holding the value; setIntroduction and setGender follow the same pattern.
     */
    public void setNickname(String name) {
        if (nameEntry != null) {
            nameEntry.setValue(name);
        } else {
            createChild("name", name);
        }
    }

    public void setIntroduction(String introduction) {
        if (introductionEntry != null) {
            introductionEntry.setValue(introduction);
        } else {
            createChild("introduction", introduction);
        }
    }

    public void setGender(String gender) {
        if (genderEntry != null) {
            genderEntry.setValue(gender);
        } else {
            createChild("gender", gender);
        }
    }

    /**
     * Null or empty labels are ignored. Each call appends one label child, so duplicates are kept,
     * and the labels container is created on first use.
     */
    public void addLabel(String label) {
        if (label == null || label.length() == 0) {
            return;
        }
        if (labelsEntry == null) {
            addEmptyChild("labels");
        }
        if (labelsEntry != null) {
            labelsEntry.createChild("label", label);
        }
    }
    
    public boolean hasName() {
        return nameEntry != null;
    }
    
    public boolean hasIntroduction() {
        return introductionEntry != null;
    }
    
    public boolean hasLabels() {
        return labelsEntry != null;
    }
    
    /**
     * Unlike the other has-methods, this one also requires the gender element to carry a value.
     */
    public boolean hasGender() {
        return genderEntry != null && genderEntry.getValue() != null;
    }
    
    public boolean hasIcon() {
        return iconEntry != null;
    }
    
    public String getIntroduction() {
        if (introductionEntry != null) {
            return introductionEntry.getValue();
        }else{
            return null;
        }
    }
    public String getGender() {
        if (genderEntry != null) {
            return genderEntry.getValue();
        }else{
            return null;
        }
    }
    /**
     * Reads max-length from the cached element with 120 as the default, and returns 120 directly
     * when the element is absent.
     */
    public int getNameMaxLength() {
        if (nameEntry != null) {
            return nameEntry.getInt("max-length", MAX_LENGTH_DEFAULT);
        }else{
            return MAX_LENGTH_DEFAULT;
        }
    }
    
    public int getIntroductionMaxLength() {
        if (introductionEntry != null) {
            return introductionEntry.getInt("max-length", MAX_LENGTH_DEFAULT);
        }else{
            return MAX_LENGTH_DEFAULT;
        }
    }
    
    public int getLabelsMaxLength() {
        if (labelsEntry != null) {
            return labelsEntry.getInt("max-length", MAX_LENGTH_DEFAULT);
        }else{
            return MAX_LENGTH_DEFAULT;
        }
    }
    
    /**
     * Counts every child of the labels element, whatever its name; returns 0 when the element or
     * its child list is missing.
     */
    public int getLabelCount(){
        int count=0;
        if(labelsEntry!=null){
            List<?> labelList=labelsEntry.getChildren();
            if(labelList!=null){
                count=labelList.size();
            }
        }
        return count;
    }
    
    @SuppressWarnings("unchecked")
    public String[] getLabels() {
        if (labelsEntry != null) {
            List<XmlElement> list = (List<XmlElement>) labelsEntry.getChildren();
            String[] labels=null;
            if(list != null){
                labels=new String[list.size()];
            }else{
                return null;
            }
            int i = 0;
            for(XmlElement e:list){
                labels[i]=e.getValue();
                i++;
            }
            return labels;
        }else{
            return null;
        }
    }
    
    public String getIconHref() {
        if (iconEntry != null) {
            return iconEntry.getChildValue("href");
        } else {
            return null;
        }
    }

    public String getNickname(){
        if(nameEntry!=null){
            return nameEntry.getValue();
        }
        return null;
    }
    
    /**
     * Only the children are removed; the labels element itself stays, so hasLabels still returns
     * true afterwards.
     */
    public void clearLabels() {
        if (labelsEntry != null) {
            labelsEntry.clearChildren();
        }
    }
}
