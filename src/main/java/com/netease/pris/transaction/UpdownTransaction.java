/*
 * Sends one of three entry requests, chosen by the task type that the factory methods fix: 1500
 * sends a vote with a VoteDirection, 1501 a rating with a scale, and 1502 an entry update with an
 * extra string. Every constructor records the common file name, save path, account, source URL and
 * target directory, plus the single value its request needs. doWork builds the request through
 * RequestBuilder, keeps it in the request field and sends it, or removes the task when no request
 * results.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.protocol.RequestBuilder;

public class UpdownTransaction extends BaseProtocolTask {
    static final String TAG = "PRISTransactionUpdown";

    String fileName;

    String savePath;

    String sourceUrl;

    String targetDir;

    String accountId;

    /**
     * Stays 0 unless the task was built with createWithScale. Likewise, source and extra stay null
     * in the other variants, and each builder reads only its own value.
     */
    float scale = 0;

    VoteDirection source;

    String extra;

    /**
     * Holds the request most recently sent by doWork, and is null before then.
     */
    HttpRequest request;

    protected UpdownTransaction(String fileName, String savePath, String accountId, String sourceUrl,
            String targetDir,
            float scale, int type) {
        super(type);
        this.fileName = fileName;
        this.savePath = savePath;
        this.sourceUrl = sourceUrl;
        this.targetDir = targetDir;
        this.scale = scale;
        this.accountId = accountId;
    }

    protected UpdownTransaction(String fileName, String savePath, String accountId, String sourceUrl,
            String targetDir,
            VoteDirection source, int type) {
        super(type);
        this.fileName = fileName;
        this.savePath = savePath;
        this.sourceUrl = sourceUrl;
        this.accountId = accountId;
        this.targetDir = targetDir;
        this.source = source;

    }

    protected UpdownTransaction(String fileName, String savePath, String accountId, String sourceUrl,
            String targetDir,
            String extra, int type) {
        super(type);
        this.fileName = fileName;
        this.savePath = savePath;
        this.sourceUrl = sourceUrl;
        this.targetDir = targetDir;
        this.extra = extra;
        this.accountId = accountId;
    }

    /**
     * Pairs the scale constructor with type 1501, so doWork reaches buildScaleRequest, which reads
     * the scale just stored.
     */
    public static UpdownTransaction createWithScale(String fileName, String savePath,
            String accountId, String sourceUrl, String targetDir, float scale) {
        return new UpdownTransaction(fileName, savePath, accountId, sourceUrl, targetDir, scale,
                1501);
    }

    public static UpdownTransaction createWithSource(String fileName, String savePath,
            String accountId, String sourceUrl, String targetDir, VoteDirection source) {
        return new UpdownTransaction(fileName, savePath, accountId, sourceUrl, targetDir, source,
                1500);
    }

    public static UpdownTransaction createWithExtra(String fileName, String savePath,
            String accountId, String sourceUrl, String targetDir, String extra) {
        return new UpdownTransaction(fileName, savePath, accountId, sourceUrl, targetDir, extra,
                1502);
    }

    @Override
    public void doWork() {
        HttpRequest request = null;
        switch (getTaskType()) {
            case 1500:
                request = buildVoteRequest();
                break;
            case 1501:
                request = buildScaleRequest();
                break;
            case 1502:
                request = buildExtraRequest();
                break;
            default:
                break;
        }
        // An unknown type, or a builder that returns null, ends the task here without sending
        // anything.
        if (request == null) {
            removeFromManager();
            return;
        }
        this.request = request;
        sendRequest(this.request);
    }

    HttpRequest buildVoteRequest() {
        return RequestBuilder.createEntryRequest(accountId, sourceUrl, source, targetDir, fileName,
                savePath);
    }

    HttpRequest buildScaleRequest() {
        return RequestBuilder.createRatingRequest(accountId, sourceUrl, targetDir, scale, fileName,
                savePath);
    }

    HttpRequest buildExtraRequest() {
        return RequestBuilder.createUpdateEntryRequest(accountId, sourceUrl, targetDir, extra,
                fileName, savePath);
    }
}
