/*
 * Reports an app launch to the statistics service once per mid value. nextId drops the task when
 * there is no network or when the mid equals the one saved in PrisConfig. It requeues the task
 * until the service URLs are synced, and otherwise posts an XML report with an encrypted device
 * identity. onFailure saves the mid, so once it has run, later launches with the same mid send
 * nothing; onSuccess does nothing.
 */
package com.netease.pris.transaction;

import android.content.Context;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.util.Codec;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.util.Base64;
import com.netease.xml.XmlElement;
import com.netease.xml.XmlStreamWriter;

import java.io.ByteArrayOutputStream;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 产品统计用的事务，上报本次启动
 */
public class OpenMidTransaction extends PendingTask {
	String xmid;

	protected OpenMidTransaction() {
		super(0);
	}

	private void nextId() {
		if (!PhoneUtil.isNetworkAvailable(RequestManager.getInstance().getContext())) {
			//无网络不统计启动。
			removeFromManager();
		} else {
			xmid = StringUtils.getMid(RequestManager.getInstance().getContext());
			// A null mid becomes empty so that the equals check below cannot throw.
			if (xmid == null)
				xmid = "";
			
			if (xmid.equals(PrisConfig.getAppMid())) {
				// 已经统计过了
				removeFromManager();
			} else if (!PrisConfig.isServiceUrlSynced()) {
				// 统计服务暂未得到
				RequestManager.getInstance().executeRequest(this);
				// Returning here also skips checkDailyLogin and recordLongText below, which run on
				// every other path, including after removeFromManager.
				return;
			} else {
				//发送申请
				StatTracker.recordTextMark(RequestManager.getInstance().getUserAccountOrDefault());
				HttpRequest request = new PrisRequest(PrisConfig.getStatisticsReport(), HttpMethod.POST);
				request.addParam("method", "openmid");
				Context context = RequestManager.getInstance().getContext();
				String androidId = PhoneUtil.getUniqueId(context);
			    XmlElement reports = new XmlElement("reports");
			    reports.createChild("account", RequestManager.getInstance().getUserAccountOrDefault());
			    reports.createChild("id", androidId);
			    reports.createChild("os", "androidpad");
			    reports.createChild("os_version", DeviceInfo.getOsVersion());
			    reports.createChild("ver", DeviceInfo.getVersionName(context));
			    reports.createChild("product", "PRIS");
			    reports.createChild("client", PhoneUtil.getModel());
			    // The openmid child carries the nonce, the encrypted identity and the mid.
			    XmlElement xnote = reports.addEmptyChild("openmid");
			    Random rand = new Random();
			    String random = String.valueOf(152435 + rand.nextInt(65000)); //152435~217434之间
			    // 密钥：固定前缀加随机数摘要的前8位
			    StringBuffer key = new StringBuffer();
			    key.append("XXX") .append("").append("XXXXX").append(Codec.md5(random).substring(0,8));
			    String encrypt = "";
			    try {
			    	byte[] iv = { 0 ,0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			    	// The identity is "id=" plus the device id, encrypted with
			    	// AES/CBC/PKCS5Padding under the key built above and Base64 encoded; the nonce
			    	// sent with it is the value that key is derived from.
			    	AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
			        SecretKeySpec secret = new SecretKeySpec(key.toString().getBytes(), "AES");
			        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			        cipher.init(Cipher.ENCRYPT_MODE, secret, paramSpec);
			        String plaintext = "id=" + androidId;
			        byte[] byteData = cipher.doFinal(plaintext.getBytes());
			        byte[] offset = Base64.encode(byteData);
			        encrypt = new String(offset);
			    } catch (Exception e) {
			    	// A crypto failure sends an empty identity instead of stopping the report.
			    	e.printStackTrace();
			    	encrypt = "";
			    }
			    xnote.createChild("nonce", random);
			    xnote.createChild("identity", encrypt);
			    xnote.createChild("xmid", xmid);
			    
			    //序列化
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    XmlStreamWriter writer = new XmlStreamWriter(bos);
			    writer.setCurrent(reports);
			    writer.writeAll();
			    // The body is the serialized reports tree, posted with method=openmid as a
			    // parameter.
			    request.setEntity(new ByteArrayEntity(bos.toByteArray()));
			    sendRequest(request);
			}
		}
		
		RequestManager.getInstance().checkDailyLogin();
		StatTracker.recordLongText(0, RequestManager.getInstance().getUserAccountOrDefault());
		
	}

	@Override
	public void doWork() {
		nextId();
	}

	@Override
	protected void onSuccess(int errorId, Object errorObj) {
		
	}
	
	@Override
	protected void onFailure(int errorId, Object errorObj) {
		// Storing xmid here is what makes nextId skip the report on later launches with the same
		// mid.
		PrisConfig.setAppMid(xmid);
	}
}
