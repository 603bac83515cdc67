/*
 * Supplies the shared fields of a statistics report: caller-set account, mobile, update version,
 * xmid and link, plus client model, device id, OS and app version read from the device. Subclasses
 * provide the action and product, and toMap gathers everything into a key map, skipping empty
 * values.
 */
package com.netease.stat2;

import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class StatBase implements com.netease.stat2.ReportInfo {

    private String account;
    private String mobile;
    private String updateVer;
    private String xmid;
    private String link;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String getAccount() {
        return account;
    }

    public void setUpdateVer(String updateVer) {
        this.updateVer = updateVer;
    }

    @Override
    public String getClient() {
        return PhoneUtil.getModel();
    }

    public void setXmid(String xmid) {
        this.xmid = xmid;
    }

    /**
     * Reads the version from the context held by the RequestManager singleton, so that context
     * must be set before a report is built; getUserId depends on it the same way.
     */
    @Override
    public String getVersion() {
        return DeviceInfo.getVersionName(RequestManager.getInstance().getContext());
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String getUserId() {
        return PhoneUtil.getUniqueId(RequestManager.getInstance().getContext());
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getOs() {
        // A fixed OS label, so the os key is always present in the map.
        return "androidpad";
    }

    @Override
    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    @Override
    public String getUpdateVer() {
        return updateVer;
    }

    @Override
    public Map toMap() {
        // Each getter is called twice, once for the emptiness test and once for the value, so
        // device lookups run twice per key.
        Map map = new HashMap<String, String>();

        if (!TextUtils.isEmpty(getClient())) {
            map.put("client", getClient());
        }

        if (!TextUtils.isEmpty(getUserId())) {
            map.put("id", getUserId());
        }

        if (!TextUtils.isEmpty(getOs())) {
            map.put("os", getOs());
        }

        if (!TextUtils.isEmpty(getOsVersion())) {
            map.put("os_version", getOsVersion());
        }

        if (!TextUtils.isEmpty(getVersion())) {
            map.put("ver", getVersion());
        }

        if (!TextUtils.isEmpty(getAccount())) {
            map.put("account", getAccount());
        }

        // Example: an ActionStat for ELogin with account set and no mobile yields method login,
        // product PRIS and an account key, but no mobile key.
        if (!TextUtils.isEmpty(getAction())) {
            map.put("method", getAction());
        }

        if (!TextUtils.isEmpty(getMobile())) {
            map.put("mobile", getMobile());
        }

        if (!TextUtils.isEmpty(getProduct())) {
            map.put("product", getProduct());
        }

        if (!TextUtils.isEmpty(getUpdateVer())) {
            map.put("update_ver", getUpdateVer());
        }

        if (!TextUtils.isEmpty(getXmid())) {
            map.put("xmid", getXmid());
        }

        if (!TextUtils.isEmpty(getLink())) {
            map.put("link", getLink());
        }

        return map;
    }

    public String getXmid() {
        return xmid;
    }

    public String getLink() {
        return link;
    }

}
