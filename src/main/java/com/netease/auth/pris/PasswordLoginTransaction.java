/*
 * Logs in with a name and a password by posting them as a form to the service's /login path.
 * doWork builds and hands on the request, and the outcome comes back to onSuccess or onFailure. On
 * success the account is recorded with type -3; on failure the error is parsed by
 * PrisLoginManager.
 */
package com.netease.auth.pris;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.note.core.ApiResult;
import com.netease.note.core.BaseTransaction;
import com.netease.note.core.RequestInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Checks a name and password with the service (/login) and, when it takes them, stores the
 * account (type -3: the name as content, the password as digest) and reports it bound.
 */
public class PasswordLoginTransaction extends BaseTransaction {
    private static final String LOGIN_PATH = "/login";

    private String name;
    private String password;

    protected PasswordLoginTransaction() {
        // The constructor is protected, so instances come from create, which sets both fields.
        super(4096);
    }

    public static PasswordLoginTransaction create(String name, String password) {
        PasswordLoginTransaction t = new PasswordLoginTransaction();
        t.name = name;
        t.password = password;
        return t;
    }

    @Override
    public void doWork() {
        HttpRequest request = new HttpRequest(PrisLoginManager.getInstance().buildUrl(LOGIN_PATH),
                HttpMethod.POST);
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("username", name));
        params.add(new BasicNameValuePair("password", password));
        try {
            // The fields are sent as application/x-www-form-urlencoded in UTF-8.
            request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed encoding reports status -1 with no result and leaves the manager, and the
            // return means no request is sent.
            notifyFailure(-1, null);
            removeFromManager();
            return;
        }
        // The request goes on to be executed here. Its reply arrives in onSuccess or onFailure.
        notifyResult(request);
    }

    @Override
    public void onSuccess(String body) {
        // The body of the reply is not read. The account is built from the name and password
        // given.
        RequestInfo info = new RequestInfo(-3);
        info.setTitle(name);
        info.setAuthor(name);
        info.setContent(name);
        info.setDigest(password);
        setAccountInfo(info);
        notifySuccess(0, info);
    }

    @Override
    public void onFailure(int status, String body) {
        // The failure status goes to the listener along with the parsed error.
        ApiResult result = PrisLoginManager.getInstance().parseResponse(status, body);
        notifyFailure(result.httpStatus, result);
    }
}
