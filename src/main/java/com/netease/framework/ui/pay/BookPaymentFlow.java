/*
 * A purchase flow drawn as a single child view. A state byte picks which subclass-built view
 * refreshView shows, and advance moves the state forward and issues the matching SubscribeManager
 * request through invokeManager. In simple display mode, every refresh shows the simple view and
 * advance only sends a batch order. purchaseListener is registered with SubscribeManager only
 * while the view is attached to a window. handleResult and showFailure move the flow to the result
 * state. The pending flag, together with enabled and canPurchase, decides whether confirming or
 * leaving a result goes to the done view or ends the flow through finishFlow.
 */
package com.netease.framework.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.http.cache.CacheManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.sync.BookProgress;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class BookPaymentFlow extends RelativeLayout {
	/**
	 * Result codes; getResultCode reports the stored resultCode only while no payInfo is held.
	 */
	public final static byte RESULT_NONE=0;
	public final static byte RESULT_SUCCESS=1;
	public final static byte RESULT_PENDING=2;
	public final static byte RESULT_ORDER=3;
	public final static byte RESULT_EXIT=4;
	private final static byte STATE_SIMPLE=1; // initial
	private final static byte STATE_ORDER=2; // order screen
	private final static byte STATE_PAY=3; // paying in progress
	private final static byte STATE_RECHARGE=4; // recharge in progress
	private final static byte STATE_RESULT=5; // result screen
	private final static byte STATE_CONFIRM=6;  // payment confirm
	private final static byte STATE_DONE=7; // exit sequence
	
	/**
	 * The intent type of the flow's requests.
	 */
	private final static int FLOW_REQUEST_CODE=679;

	public static final byte MODE_SIMPLE = 1;
	public static final byte MODE_ORDER = 2;
	
	/**
	 * While false, the done view is never entered, and onPurchaseFinished and resetPending never
	 * call finishFlow.
	 */
	boolean enabled=true;
	private byte displayMode=MODE_ORDER;
	/**
	 * Starts at 0, which matches no named state, so refreshView shows the initial view until
	 * advance or a result changes it.
	 */
	byte state;
	
	byte resultCode;
	Subscribe subscribe;
	ChapterInfo book;
	BookProgress payInfo;
	/**
	 * Chapter ids for a multi-chapter order, used only when multiBuy is on and the list is
	 * non-empty. Its elements must be Strings because toArray copies them into a String array.
	 */
	ArrayList selectedIds;

	
	/**
	 * @return the multiBuy
	 */
	public boolean isMultiBuy() {
		return multiBuy;
	}

	/**
	 * @param multiBuy the multiBuy to set
	 */
	public void setMultiBuy(boolean multiBuy) {
		this.multiBuy = multiBuy;
	}

	private boolean canPurchase=true;
	private boolean multiBuy;
	PaymentObserver flowCallback=null;
	/**
	 * Each invokeManager return value is appended, boxed, and nothing in this class removes
	 * entries.
	 */
	LinkedList resultHistory=new LinkedList();
	boolean pending;
	
	final static String TAG="BookPaymentFlow";
	
	public BookPaymentFlow(Context context) {
		super(context);
	}

	public BookPaymentFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookPaymentFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	PrisCallback purchaseListener=new PaymentCallback(this);

	/**
	 * Maps an action code to one SubscribeManager request, each reading a fixed payload slot. 302
	 * uses payload1; 304, 1602 and 1613 use payload3; 1604 takes two strings from payload2 and
	 * payload3; the order and payment codes take an id array from payload2 and a string from
	 * payload3. An unknown code makes no request and records 0.
	 */
	final int invokeManager(int action, Object payload1, Object payload2, Object payload3) {
		final SubscribeManager mgr=SubscribeManager.getInstance();
		int retVal=0;
		
		switch(action) {
		case 302:
			retVal=mgr.requestBookShelf((AtomEntry) payload1);
			break;
		case 304:
			retVal=mgr.requestPaymentCheck((Subscribe)payload3);
			break;
		case 1604:
			retVal=mgr.requestRecharge((String)payload2, (String)payload3);
			break;
		case 1602:
			retVal=mgr.requestDownloadCheck((AtomEntry) payload3);
			break;
		case 1605:
			String[] ordered = payload2!=null ? (String[]) payload2 : null;
			retVal=mgr.requestBatchOrder(ordered, (String)payload3);
			break;
		case 1606:
			retVal=mgr.requestCreateOrder(payload2==null ? null : (String[])payload2, (String)payload3);
			break;
		case 1607:
			retVal=mgr.requestBatchPayment(payload2!=null ? (String[]) payload2 : null, (String)payload3);
			break;
		case 1613:
			retVal=mgr.requestPayInfo((AtomEntry) payload3);
			break;
		}
		
		resultHistory.add(retVal);
		return retVal;
	}
	
	/**
	 * Clears pending, tells the observer the flow was cancelled, and closes the flow if it already
	 * sits on the done view.
	 */
	private void resetPending() {
		pending=false;
		if(flowCallback!=null) flowCallback.onCancel();
		if(enabled && state==STATE_DONE) finishFlow();
	}
	
	void handleResult(int type, Object payload) {
		switch(type) {
		// Codes 10001 to 10003 show the result view with RESULT_NONE. Otherwise a BookProgress
		// payload is kept as payInfo, which from then on drives getResultCode, and anything else
		// is shown as a failure.
		case 10001:
		case 10002:
		case 10003:
			state=STATE_RESULT;
			resultCode=RESULT_NONE;
			refreshView();
			break;
		default:
			if(payload!=null && payload instanceof BookProgress) {
				state=STATE_RESULT;
				payInfo=(BookProgress) payload;
				refreshView();
			} else {
				showFailure();
			}
		}
	}

	
	void cacheBookUrl(AtomEntry entry) {
		AtomLink link=entry.getBookLink();
		String server="";
		if(link!=null) {
			String proto=link.getMime();
			server=DictionaryLinks.extensionForMimeType(proto);
		}
		// The key is the book dir, entry id and the extension of the book link's mime type, with
		// no extension when the entry has no book link.
		BookModel.getInstance().setBookPath(CacheManager.getUserBookDir()+entry.getId()
				+ server);
	}
	
	/**
	 * If the done view was reached while the purchase was still pending, the flow closes now.
	 */
	void onPurchaseFinished() {
		pending=false;
		if(enabled && state==STATE_DONE)
			finishFlow();
	}
	
	void showFailure() {
		state=STATE_RESULT;
		// Code 1 is what getResultCode reports, but only while payInfo is null.
		resultCode=1;
		refreshView();
	}
	
	protected abstract View createSimpleView(Subscribe subscribe, ChapterInfo book);

	public void setDisplayMode(byte displayMode) {
		this.displayMode = displayMode;
	}

	public void setFlowListener(PaymentObserver flowCallback) {
		this.flowCallback = flowCallback;
	}

	public void setBook(ChapterInfo book) {
		this.book = book;
	}

	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	public void setFlowEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected abstract View createDoneView();

	protected abstract View createInitialView(Subscribe book2,
			ChapterInfo entry);
	
	public void setCanPurchase(boolean canPurchase) {
		this.canPurchase = canPurchase;
	}

	protected abstract View createOrderView(Subscribe book2, ChapterInfo entry);

	protected abstract void finishFlow();

	protected abstract View createPayView(Subscribe book2, ChapterInfo entry);

	public boolean isIdle() {
		// Only the paying state counts as busy.
		return state != STATE_PAY;
	}

	protected abstract View createRechargeView(Subscribe book2,
			ChapterInfo entry);

	public void refreshView() {
		View v;
		// Result state shows the failure view and confirm state shows the success view.
		// STATE_SIMPLE and the initial 0 both fall through to the initial view. The new view
		// replaces every existing child.
		if(displayMode==MODE_SIMPLE)
			v=createSimpleView(subscribe, book);
		else switch(state) {
		case STATE_ORDER:
			v=createOrderView(subscribe, book);
			break;
		case STATE_PAY:
			v=createPayView(subscribe, book);
			break;
		case STATE_RECHARGE:
			v=createRechargeView(subscribe, book);
			break;
		case STATE_RESULT:
			v=createFailureView(subscribe, book);
		break;
		case STATE_CONFIRM:
			v=createSuccessView(subscribe, book);
			break;
		case STATE_DONE:
			v=createDoneView();
			break;
		default:
			v=createInitialView(subscribe, book);
		}
		removeAllViews();
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract View createFailureView(Subscribe book2,
			ChapterInfo book);
	
	public void advance() {
		// In simple mode, only a batch order for the subscription uid is sent, with no chapter
		// ids, and the state is left alone.
		if(displayMode==MODE_SIMPLE) {
			invokeManager(1605, null, null, subscribe.getUid());
			return;
		}
		
		switch(state) {
		case STATE_SIMPLE:
			// Sends the payment check but leaves the state at STATE_SIMPLE, so the rebuilt view is
			// still the initial one.
			invokeManager(304, null, null, subscribe);
			refreshView();
			break;
		case STATE_ORDER: {
			state=STATE_PAY;
			String[] idSet=null;
			// Chapter ids are sent only for book type 1. The flow uses the selected ids when
			// multi-buy has a non-empty selection, otherwise the current chapter when a book is
			// set. Other book types send null ids.
			if(subscribe.getBookType()==1)
				if(isMultiBuy() && selectedIds!=null && selectedIds.size() > 0) {
					idSet=new String[selectedIds.size()];
					idSet=(String[]) selectedIds.toArray(idSet);
				} else if(book!=null)
					idSet=new String[] {book.chapterId};
			invokeManager(1607, null, idSet, subscribe.getUid());
			refreshView();
			break;
		}
		case STATE_RECHARGE:
			// Builds the recharge address with the user's account, or its default, substituted for
			// the %n placeholder. It opens the address through ACTION_VIEW and then ends the flow.
			Uri uri = Uri
					.parse("https://books.example/urs.do?operation=form&user_email="
							+ "%n&url=https%3A%2F%2Fbooks.example%2Frecharge.do%3Foperation%3Dform%26mobile_pay%3Dtrue%26v_required%3D"
										.replace("%n",
												RequestManager.getInstance()
														.getUserAccountOrDefault()));
			Intent pay=new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(pay);
			finishFlow();
			break;
		case STATE_CONFIRM:
			// Goes to the done view only while a purchase is still pending and the flow may
			// purchase; otherwise the flow ends at once.
			if(enabled && canPurchase && pending) {
				state=STATE_DONE;
				refreshView();
			} else
				finishFlow();
			break;
		case STATE_RESULT:
			switch(getResultCode()) {
			// Codes 686 and 690 restart from the simple state, which immediately reissues the
			// payment check.
			case 686:
			case 690:
				restart();
				break;
			default:
				if(enabled && canPurchase && pending) {
					state=STATE_DONE;
					refreshView();
				} else
					finishFlow();
			}
			break;
		case STATE_DONE: 
			finishFlow();
		}
	}

	protected abstract View createSuccessView(Subscribe book2,
			ChapterInfo entry);

	public void restart() {
		state=STATE_SIMPLE;
		advance();
	}

	public BookProgress getPayInfo() {
		return payInfo;
	}
	
	
	public int getResultCode() {
		int code;
		// With payInfo, the first positive value wins: the size recorded for the current chapter,
		// then the size for the subscription uid, then payInfo's current index. subscribe must be
		// set whenever the chapter lookup gives no positive value.
		if(payInfo!=null) {
			code=0;
			if(book!=null)
				code=payInfo.getSize(book.chapterId);
			if(code<=0)
				code=payInfo.getSize(subscribe.getUid());
			if(code<=0)
				code=payInfo.getCurrentIndex();
		} else
			code=resultCode;
		return code;
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Paired with onDetachedFromWindow, so the listener is registered with SubscribeManager
		// only while the view is attached.
		SubscribeManager.getInstance().addCallback(purchaseListener);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		SubscribeManager.getInstance().removeCallback(purchaseListener);
		super.onDetachedFromWindow();
	}
}
