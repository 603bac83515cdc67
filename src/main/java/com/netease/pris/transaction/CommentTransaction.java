/*
 * Builds and sends one of several comment, reply or forward requests, chosen by the integer task
 * type that each static factory fixes. doWork maps the type to a RequestBuilder call. Types 805 to
 * 810 first need a stored microblog account, found by resolveShareTarget from shareType and id2,
 * and fail with 501 when there is none. The fields are set once in the constructor and then read
 * by doWork, onResult and onFailure; secondary and tertiary carry different values for different
 * types. onResult marks the entries of microblog types as flagged, and a type 802 failure is
 * turned into a success holding one entry with the origin id.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.note.core.RequestInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.WeiboAccountStore;

public class CommentTransaction extends BaseProtocolTask {
	/**
	 * Used as the entry id in every request, and in resolveShareTarget as the lookup key for the
	 * stored microblog account.
	 */
	String id2;
	String text;
	String userId;
	String subject;
	String secondary; // 标签、openId或时间
	String tertiary;  // 原文id、时间或同步标志
	String reference; // 未赋值，始终为null
	/**
	 * Only SinaMblog and NetEaseMblog lead to a share target; any other value makes types 805 to
	 * 810 fail with 501.
	 */
	FeedType shareType;
	HttpRequest request;
    static final String TAG = "PRISTransactionComment";
    protected CommentTransaction(String id2, String text, String secondary, String tertiary,
    		String userId, String subject, int taskType) {
        super(taskType);
        this.id2 = id2;
        this.text = text;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.userId = userId;
        this.subject = subject;
        // Normal matches neither branch of resolveShareTarget, so this constructor is used only by
        // the factories for types 800 to 804, which never call it.
        this.shareType = FeedType.Normal;
    }
    
    protected CommentTransaction(String id2, String text, String secondary, String tertiary,
    		String userId, String subject, FeedType type, int taskType) {
        super(taskType);
        this.id2 = id2;
        this.text = text;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.userId = userId;
        this.subject = subject;
        this.shareType = type;
    }
    
    public static CommentTransaction commentOn(String id2, String text,
    		String userId, String subject) {
    	return new CommentTransaction(id2, text, null, null, userId, subject, 
    			800);
    }
    
    public static CommentTransaction commentOnWithType(String id2, String text,
    		String userId, String subject, FeedType type) {
    	return new CommentTransaction(id2, text, null, null, userId, subject, type, 
    			805);
    }
    
    public static CommentTransaction commentOnWithExtras(String id2, String text,
    		String userId, String subject, FeedType type, String openId, String time) {
    	return new CommentTransaction(id2, text, openId, time, userId, subject, type, 
    			807);
    }
    
    /**
     * Bit 1 of flag is sync2Blog and bit 2 is sync2Share, and sync2Blog also switches the type
     * from 809 to 810. For example, both true gives type 810 with tertiary "3", and neither gives
     * 809 with "0". The time goes into secondary.
     */
    public static CommentTransaction commentWithFlags(String id2, String text,
    		String userId, String subject, FeedType type, String time, boolean sync2Blog, boolean sync2Share) {
    	int taskType = 809;
    	int flag = 0;
    	if (sync2Blog) {
    	    taskType = 810;
    	    flag |= 1;
    	}
    	if (sync2Share) {
    		flag |= 2;
    	}
    	return new CommentTransaction(id2, text, time, String.valueOf(flag), userId, subject, type, 
    			taskType);
    }
    
    public static CommentTransaction commentWithTag(String id2, String text,
    		String userId, String subject, String tag) {
    	return new CommentTransaction(id2, text, tag, null, userId, subject, 
    			801);
    }
    
    public static CommentTransaction replyTo(String id2, String text,
    		String userId, String subject) {
    	return new CommentTransaction(id2, text, null, null, userId, subject, 
    			804);
    }
    
    public static CommentTransaction replyWithType(String id2, String text,
    		String userId, String subject, FeedType type) {
    	return new CommentTransaction(id2, text, null, null, userId, subject, type, 
    			806);
    }
    
    /**
     * The tag goes into secondary and origin into tertiary; subject is null here, so onResult sets
     * a null source on the result.
     */
    public static CommentTransaction replyWithTag(String id2, String text,
    		String userId, String origin, String tag) {
    	return new CommentTransaction(id2, text, tag, origin, userId, null, 
    			803);
    }
    
    public static CommentTransaction forward(String id2, String text,
    		String userId, String origin) {
    	return new CommentTransaction(id2, text, null, origin, userId, null, 
    			802);
    }
    
    public static CommentTransaction forwardWithType(String id2, String text,
    		String userId, String origin, FeedType type) {
    	return new CommentTransaction(id2, text, null, origin, userId, null, type,
    			808);
    }
    
    /**
     * Loads the stored account for id2 with account type 3 for SinaMblog or 1 for NetEaseMblog and
     * wraps it; returns null for any other feed type or when no account is stored.
     */
    private MblogRequest resolveShareTarget(FeedType type) {
    	if (type == FeedType.SinaMblog) {
    		RequestInfo info = WeiboAccountStore.loadAccountByType(
    				RequestManager.getInstance().getContext(), id2, 3);
    		if (info != null)
    		    return new MblogRequest(info);
    	} else if (type == FeedType.NetEaseMblog) {
    		RequestInfo info = WeiboAccountStore.loadAccountByType(
    				RequestManager.getInstance().getContext(), id2, 1);
    		if (info != null)
    		    return new MblogRequest(info);
    	}
    	return null;
    }

    @Override
    public void doWork() {
        PrisRequest request = null;
        switch (getTaskType()) {
        case 800:
        case 804:
        	// 普通评论、回复
            request = RequestBuilder.createPlainRequest(userId, id2, text);
            break;
        case 801:
            request = RequestBuilder.createEntryPostRequest(userId, secondary, subject, id2, text);
            break;
        case 802:
        	// Guests get no request and fall through to the 10006 failure below; the same holds
        	// for 803.
        	if (RequestManager.getInstance().isGuest())
        		break;
            request = RequestBuilder.createRemoveIdRequest(userId, tertiary, id2, text);
            break;
        case 803:
        	if (RequestManager.getInstance().isGuest())
        		break;
            request = RequestBuilder.createPutEditRequest(userId, tertiary, id2, text, secondary);
            break;
        case 805:
        case 806:
        case 807:
        case 808:
        case 809:
        case 810:
        // Unknown types also land here, so they too need a share target, after which the inner
        // switch leaves the request null.
        default:
        	MblogRequest mblogRequest = resolveShareTarget(shareType);
        	// Returning here skips the 10006 branch, so the caller sees a single failure, code
        	// 501.
        	if (mblogRequest == null) {
        	    notifyFailure(501, null);
        	    removeFromManager();
        	    return;
        	}
        	
    		switch (getTaskType()) {
            case 805:
            case 806:
            	//评论、回复
            	request = RequestBuilder.createEntityPostRequest(userId, mblogRequest, id2, text);
            	break;
            case 807:
            	request = RequestBuilder.createBatchRequest(userId, secondary, subject, mblogRequest, tertiary, id2, text);
            	break;
            case 808:
            	request = RequestBuilder.createDeleteRequest(userId, tertiary, mblogRequest, id2, text);
            	break;
            case 809:
            case 810:
            	request = RequestBuilder.createEditRequest(userId, subject, mblogRequest,
            			secondary, tertiary, id2);
            	break;
            }
            break;
        }
        // Reached for guests on 802 and 803, for unknown task types, and whenever a builder
        // returns null.
        if (request == null) {
            notifyFailure(10006, null);
            removeFromManager();
        } else {
        	this.request = request;
        	sendRequest(request);
        }
    }
    
    @Override
    public void onResult(AtomResult result) {
    	// Set before super.onResult so that the source is already on the result passed on.
    	result.setSource(subject);
    	switch (getTaskType()) {
        // Only types 805 to 810 mark their entries flagged; 800 to 804 pass the result on with
        // nothing changed but the source.
        case 805:
        case 806:
        case 807:
        case 808:
        case 809:
        case 810:
        	for (AtomEntry entry : result.entries) {
        		entry.setFlagged(true);
        	}
        	break;
    	}
    	
    	super.onResult(result);
    }

    @Override
    protected void onFailure(int errorId, Object errorObj) {
    	// 802任务只返回一个带原文id的条目
    	if (getTaskType() == 802) {
    		// The reported code is 0 whatever errorId was, and the single entry carries only the
    		// origin id from tertiary.
    		AtomResult result = new AtomResult();
    		AtomEntry entry = new AtomEntry();
    		entry.setId(tertiary);
    		result.entries.add(entry);
    		notifySuccess(0, result);
    	} else {
    	    super.onFailure(errorId, errorObj);
    	}
    }
}
