/*
 * Base for protocol tasks: sendRequest stamps and stores the outgoing HttpRequest, newRequest
 * wraps each reply in a StreamResponseTask that calls back into this object as its AtomListener,
 * and the PendingTask callbacks onSuccess and onFailure receive the outcome. onSuccess first
 * reports 404 and 5xx replies to the server through handleStatus, then always hands a failure code
 * and payload on through notifyFailure. onFailure always forwards through notifySuccess. The
 * stored request is shared state: handleStatus needs it for the report URL and cancel marks it
 * done, so both depend on sendRequest having run first.
 */
package com.netease.pris.transaction;

import com.netease.pris.sync.BookProgress;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.protocol.AtomListener;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.util.Utils;
import com.netease.stats.StatsListener;

import java.io.InputStream;
import java.util.Vector;

public abstract class BaseProtocolTask extends PendingTask implements
		AtomListener {

	/**
	 * Success, no entry returned.
	 */
	public static final int CODE_0 = 0;
	/**
	 * Among the negative codes only CODE_NEG_1 gets its own branch in onSuccess, where it becomes
	 * failure code 10003; the others reach listeners through the default branch unless the payload
	 * is an AtomError or BookProgress.
	 */
	public static final int CODE_NEG_1 = -1;
	public static final int CODE_NEG_2 = -2;
	public static final int CODE_NEG_3 = -3;
	public static final int CODE_NEG_4 = -4;
	public static final int CODE_NEG_5 = -5;
	public static final int CODE_NEG_6 = -6;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;

	public static final int CODE_99 = 99;
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;

	// 3xx

	public static final int CODE_300 = 300;
	public static final int CODE_301 = 301;
	public static final int CODE_302 = 302;
	public static final int CODE_303 = 303;
	
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_306 = 306;
	public static final int CODE_307 = 307;
	public static final int CODE_308 = 308;
	public static final int CODE_309 = 309;
	public static final int CODE_310 = 310;
	public static final int CODE_311 = 311;
	public static final int CODE_312 = 312;
	public static final int CODE_313 = 313;
	public static final int CODE_314 = 314;
	public static final int CODE_315 = 315;
	public static final int CODE_316 = 316;
	public static final int CODE_317 = 317;
	public static final int CODE_318 = 318;
	public static final int CODE_319 = 319;
	public static final int CODE_320 = 320;
	public static final int CODE_321 = 321;
	public static final int CODE_322 = 322;
	public static final int CODE_323 = 323;
	public static final int CODE_324 = 324;
	public static final int CODE_325 = 325;
	public static final int CODE_326 = 326;

	// 4xx & 5xx Http code
	/**
	 * HTTP CODE: bad request
	 */
	public static final int CODE_400 = 400;
	/**
	 * HTTP CODE: unauthorized
	 */
	public static final int CODE_401 = 401;
	/**
	 * HTTP CODE: Payment Required
	 */
	public static final int CODE_402 = 402;
	/**
	 * HTTP CODE: Forbidden
	 */
	public static final int CODE_403 = 403;
	/**
	 * HTTP CODE: not found
	 */
	public static final int CODE_404 = 404;
	/**
	 * HTTP CODE: internal server error
	 */
	public static final int CODE_500 = 500;
	/**
	 * HTTP CODE: not implemented
	 */
	public static final int CODE_501 = 501;
	public static final int CODE_502 = 502;
	/**
	 * HTTP CODE: service unavaliave
	 */
	public static final int CODE_503 = 503;
	public static final int CODE_504 = 504;
	/**
	 * HTTP CODE: http version not supported
	 */
	public static final int CODE_505 = 505;
	public static final int CODE_600 = 600;
	public static final int CODE_601 = 601;
	public static final int CODE_602 = 602;
	public static final int CODE_603 = 603;

	public static final int CODE_700 = 700;
	public static final int CODE_701 = 701;

	public static final int CODE_800 = 800;
	public static final int CODE_801 = 801;
	public static final int CODE_802 = 802;
	public static final int CODE_803 = 803;
	public static final int CODE_804 = 804;
	public static final int CODE_805 = 805;
	public static final int CODE_806 = 806;
	public static final int CODE_807 = 807;
	public static final int CODE_808 = 808;
	public static final int CODE_809 = 809;
	public static final int CODE_810 = 810;

	public static final int CODE_900 = 900;
	public static final int CODE_901 = 901;
	public static final int CODE_902 = 902;
	public static final int CODE_903 = 903;
	public static final int CODE_904 = 904;
	public static final int CODE_905 = 905;
	public static final int CODE_1000 = 1000;
	public static final int CODE_1001 = 1001;
	public static final int CODE_1002 = 1002;
	public static final int CODE_1003 = 1003;
	public static final int CODE_1004 = 1004;
	public static final int CODE_1100 = 1100;
	public static final int CODE_1101 = 1101;
	public static final int CODE_1102 = 1102;
	public static final int CODE_1103 = 1103;
	public static final int CODE_1104 = 1104;
	public static final int CODE_1105 = 1105;
	public static final int CODE_1106 = 1106;
	public static final int CODE_1107 = 1107;
	public static final int CODE_1108 = 1108;
	public static final int CODE_1109 = 1109;
	public static final int CODE_1110 = 1110;

	public static final int CODE_1300 = 1300;
	public static final int CODE_1301 = 1301;

	public static final int CODE_1400 = 1400;
	public static final int CODE_1401 = 1401;

	public static final int CODE_1500 = 1500;
	public static final int CODE_1501 = 1501;
	public static final int CODE_1502 = 1502;

	public static final int CODE_1600 = 1600;
	public static final int CODE_1601 = 1601;
	public static final int CODE_1602 = 1602;
	public static final int CODE_1603 = 1603;
	public static final int CODE_1604 = 1604;
	public static final int CODE_1605 = 1605;
	public static final int CODE_1606 = 1606;
	public static final int CODE_1607 = 1607;
	public static final int CODE_1608 = 1608;
	public static final int CODE_1609 = 1609;
	public static final int CODE_1610 = 1610;
	public static final int CODE_1611 = 1611;
	public static final int CODE_1612 = 1612;
	public static final int CODE_1613 = 1613;
	public static final int CODE_1614 = 1614;

	public static final int CODE_1800 = 1800;

	public static final int CODE_2100 = 2100;
	public static final int CODE_2200 = 2200;

	// 4xx Http code
	/**
	 * HTTP CODE: bad request
	 */
	public static final int CODE_400_ALT = 400;
	/**
	 * HTTP CODE: unauthorized
	 */
	public static final int CODE_401_ALT = 401;
	/**
	 * HTTP CODE: Payment Required
	 */
	public static final int CODE_402_ALT = 402;
	/**
	 * HTTP CODE: Forbidden
	 */
	public static final int CODE_403_ALT = 403;
	/**
	 * HTTP CODE: not found
	 */
	public static final int CODE_404_ALT = 404;
	/**
	 * HTTP CODE: method not allowed
	 */
	public static final int CODE_405 = 405;

	public static final int CODE_20403 = 20403;
	public static final int CODE_20001 = 20001;
	public static final int CODE_20002 = 20002;

	public static final int CODE_20003 = 20003;
	public static final int CODE_20004 = 20004;

	/**
	 * Set by setListener; sendRequest installs it as the progress callback of each request it
	 * stores, so it must be set before sendRequest to take effect.
	 */
	StatsListener session;
	/**
	 * Kept only for subclasses through getRequestId; nothing in this class reads it otherwise.
	 */
	int requestId;
	/**
	 * The last non-null request passed to sendRequest, and null until then; while it is null,
	 * handleStatus reports nothing and cancel skips markDone.
	 */
	HttpRequest resource;

	protected BaseProtocolTask(int type) {
		super(type);
	}

	@Override
	public RequestTask newRequest(Object data, int mode, int code) {
		// Both overloads register this task as the new task's AtomListener, so its listener calls
		// come back to this object; this overload also passes this task as the first argument.
		StreamResponseTask task = new StreamResponseTask(this, data, mode, code);
		task.setListener((AtomListener) this);
		return task;
	}

	@Override
	public RequestTask newRequest(Vector v, Object data, int mode,
			int code) {
		// Here the vector, not this task, is passed as the first argument.
		StreamResponseTask task = new StreamResponseTask(v, data, mode, code);
		task.setListener((AtomListener) this);
		return task;
	}

	@Override
	public void onError(int errorCode, Exception paramException) {
		// Only the exception's toString text is forwarded, and the given code is passed on
		// unchanged.
		notifyFailure(errorCode, paramException.toString());
	}

	public void setListener(StatsListener session) {
		this.session = session;
	}

	@Override
	public void setTaskManager(AtomResult atomResult) {
		// Not in use.
	}

	@Override
	public void onEntry(AtomEntry atomEntry) {
		// Not in use.
	}

	@Override
	public void onResultUpdated(AtomResult atomResult) {
		// Not in use.
	}

	/**
	 * Empty; an AtomError that arrives as the data of onSuccess is handled there instead.
	 */
	@Override
	public void onError(AtomError atomError) {
	}

	/** Gets the whole parsed reply on the reply's thread, before the listeners get it. */
	public void onResult(AtomResult result) {
	}

	@Override
	public void sendRequest(HttpRequest data) {
		// Stamps the outgoing request with the stats listener and keeps it for later error reports
		// and cancel, then hands it to the manager's callback (the HttpDataChannel), which sends it
		// and answers through newRequest.
		if (data != null) {
			HttpRequest req = data;
			req.setProgressCallback(session);
			this.resource = req;
		}
		// Runs even for null, in which case the previously stored request and its progress
		// callback are left as they were.
		super.sendRequest(data);
	}

	// Reports 404 and 5xx responses of the current request to the server.
	protected void handleStatus(int errorCode, Object data) {
		// Example: 503 and 404 go on to be reported, while 400 or 600 return early; with no stored
		// request nothing is reported at all.
		if (resource == null) {
			return;
		} else if ((errorCode < 500 || errorCode >= 600) && errorCode != 404) {
			return;
		}

		String dataStr = null;
		// Only String and InputStream payloads become report text, the stream through
		// Utils.readAllBytes; any other type, such as an AtomError, is reported with a null body.
		if (data != null) {
			if (data instanceof String) {
				dataStr = (String) data;
			} else if (data instanceof InputStream) {
				dataStr = new String(Utils.readAllBytes((InputStream) data));
			}
		}
		// The report goes out as a result notification carrying a new request built for the
		// failing URL, separate from the failure that onSuccess sends afterwards.
		super.notifyResult(RequestBuilder.createErrorReportRequest(
				errorCode, resource.getUrl(), dataStr), null);
	}

	@Override
	protected void onSuccess(int errorCode, Object data) {
		// Runs first for every code, so a 404 or 5xx is reported before the switch below turns it
		// into a failure.
		handleStatus(errorCode, data);
		switch (errorCode) {
		// Every path through this switch ends in exactly one notifyFailure call; the branches
		// differ only in which code and payload they send.
		case CODE_NEG_1:
			notifyFailure(10003, null);
			return;
		case CODE_404:
		case CODE_500:
		case CODE_501:
		case CODE_502:
		case CODE_300:
		case CODE_301:
		case CODE_302:
		case CODE_303:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 401:
		case 402:
		case 405:
		case 406:
		case CODE_503:
			// Example: 204 and 502 both land here and listeners get 10002 with no payload, while
			// 504 and 505 are not listed and fall to default.
			notifyFailure(10002, null);
			return;
		case CODE_400:
			// A 400 whose payload is neither null nor an AtomError breaks out and is sent as code
			// 400 with a null payload.
			if (data == null) {
				notifyFailure(10002, null);
				return;
			} else if (data instanceof AtomError) {
				AtomError error = (AtomError) data;
				notifyFailure(error.getReason(), error.getDesc());
				return;
			}
			break;
		case CODE_403:
			// Runs before the error is delivered, so queued PrisRequests are cancelled first.
			notifyCancelRequests(PrisRequest.class);
			notifyFailure(CODE_20403, null);
			return;
		default:
			// A BookProgress payload is sent as the payload itself, with getCurrentIndex as the
			// code; any other payload type is dropped and the raw code is sent.
			if (data != null) {
				if (data instanceof AtomError) {
					AtomError error = (AtomError) data;
					notifyFailure(error.getReason(), error.getDesc());
					return;
				} else if (data instanceof BookProgress) {
					BookProgress bp = (BookProgress) data;
					notifyFailure(bp.getCurrentIndex(), bp);
					return;
				}
			}
			break;
		}

		// Reached only through the breaks in the 400 and default branches.
		notifyFailure(errorCode, null);
	}

	@Override
	protected void onFailure(int failType, Object data) {
		// Subclasses see an AtomResult through onResult before any listener is notified.
		if (data instanceof AtomResult) {
			onResult((AtomResult) data);
		}
		// A CODE_0 outcome with no data is given an empty AtomResult, so listeners never get null
		// for it; any other code with null data still passes null.
		if (failType == CODE_0 && data == null)
			super.notifySuccess(failType, new AtomResult());
		else
			super.notifySuccess(failType, data);
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public void cancel() {
		// The base cancel runs first, then the stored request is marked done and the task removes
		// itself from its manager; without a stored request only the removal happens.
		super.cancel();
		if (this.resource != null)
			resource.markDone();
		removeFromManager();
	}

	protected int getRequestId() {
		return this.requestId;
	}

	protected StatsListener getSession() {
		return this.session;
	}

}
