/*
 * Subscription status; FeedDocument reports EUnKnown when the feed has no subscribe element.
 */
package com.netease.pris.atom;

public enum SubscribeState {
    ESubscribed, EUnSubscired, EUnKnown,
};
