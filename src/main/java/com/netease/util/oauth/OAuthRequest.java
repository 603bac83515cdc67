/*
 * Holds OAuth consumer and token credentials plus a lazily created Signer, and builds a
 * SignedRequest by passing itself to OAuthUtils.buildRequest with the method, URL, parameters and
 * optional entity.
 */
package com.netease.util.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.util.crypto.Signer;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public class OAuthRequest{
	public String realm = null;
	public String token = null;
	public String tokenSecret = null;
	public String consumerKey = null;
	public String consumerSecret = null;
	/**
	 * Created on the first getSigner call and reused afterwards, so sign sets the key on the same
	 * instance each time.
	 */
	Signer signer;
	
	
	/**
	 * create Request
	 * **/
	public SignedRequest createRequest(HttpMethod method,String basicUrl,Hashtable me){
		// No entity is attached on this path; buildRequest then sets a null entity on the request.
		return createRequest(method, basicUrl, me, null);
	}
	/**
	 * create Request
	 * **/
	public SignedRequest createRequest(HttpMethod method,String basicUrl,Hashtable me,HttpEntity entity){
		
		return OAuthUtils.buildRequest(method,basicUrl,me,entity,this);
	}
	
	
	/**
	 * return Signature Method
	 * default HMAC-SHA1
	 * **/
	public String getSignatureMethod(){
		// Fixed for every instance; no other signature method is selected here.
		return "HMAC-SHA1";
	}
	
	/**
	 * hands the UTF-8 bytes of baseString to the signer
	 * **/
	public void sign(String baseString){
		byte[] key = OAuthUtils.toUtf8Bytes(baseString);
		// Uses getSigner rather than the field so the signer exists even if sign is the first
		// call.
		Signer signer = getSigner();
		signer.setKey(key);
	}
	
	public void setConsumer(String key,String value){
		consumerKey = key;
		consumerSecret = value;
	}
	
	public Signer getSigner(){
		if(signer == null){
			signer = new Signer();
		}
		return signer;
	}
	
	public void setToken(String token,String tokenSecret){
		this.token = token;
		this.tokenSecret = tokenSecret;
	}
}
