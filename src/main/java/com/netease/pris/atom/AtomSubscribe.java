/*
 * Reads the subscription attributes of a pris:subscribe element either as raw text or as
 * interpreted values: a SubscribeState, a subscribable flag and a count.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlElement;

public class AtomSubscribe extends XmlElement {

    public static final String attrSubscribable = "subscribable";

    public static final String attrSubscribed = "subscribed";

    public static final String attrTimes = "times";

    public static final String attrUpdateFrequency = "updatefrequency";

    public AtomSubscribe() {
        super("pris:subscribe");
    }

    public String getSubscribedValue() {
        return getChildValue(attrSubscribed);
    }

    public String getSubscribableValue() {
        return getChildValue(attrSubscribable);
    }

    public String getTimesText() {
        return getChildValue(attrTimes);
    }

    public String getUpdateFrequency() {
        return getChildValue(attrUpdateFrequency);
    }

    public SubscribeState getSubscribeStatus() {
        // -1 is passed as the default to getInt. Only 0 (EUnSubscired) and 1 (ESubscribed) change
        // the state, so 2, -1 and any other number all leave it at EUnKnown.
        int subscribed = getInt(attrSubscribed, -1);
        SubscribeState state = SubscribeState.EUnKnown;
        switch (subscribed) {
            case 0:
                state = SubscribeState.EUnSubscired;
                break;
            case 1:
                state = SubscribeState.ESubscribed;
                break;
            case 2:
                state = SubscribeState.EUnKnown;
                break;
        }
        return state;
    }

    public boolean isSubscribable() {
        // True only for the value 1.
        return getInt(attrSubscribable, -1) == 1;
    }

    public int getTimes() {
        // Defaults to -1, while getTimesText returns the same attribute as unparsed text.
        return getInt(attrTimes, -1);
    }

}
