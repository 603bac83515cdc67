/*
 * Builds the signed multipart body for a publish request. It gathers the request's name/value
 * pairs and adds the OAuth 1.0 protocol fields, then signs the signature base string with a key
 * made from the owner's consumer and token secrets. Every field, the signature included, becomes a
 * UTF-8 string part, and an optional "pic" file part is appended last. The resulting entity is set
 * on the request. The owner OAuthRequest supplies the credentials and signer, and the
 * PublishRequestBuilder supplies the image path.
 */
package com.netease.qqweibo.oauth;

import com.netease.framework.http.HttpMethod;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.ResourcePartSource;
import com.netease.http.multipart.StringPart;
import com.netease.pris.transaction.RequestManager;
import com.netease.util.BytesEncoder;
import com.netease.util.oauth.OAuthParameter;
import com.netease.util.oauth.OAuthRequest;
import com.netease.util.oauth.OAuthUtils;
import com.netease.util.oauth.SignedRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;

public class SignedRequestTask extends SignedRequest
{
	final PublishRequestBuilder request;
	
	public SignedRequestTask(PublishRequestBuilder request, String baseUrl, HttpMethod method, OAuthRequest owner)
	{
		super(baseUrl, method, owner);
		this.request = request;
		this.url = baseUrl;
	}
	
	public SignedRequestTask(PublishRequestBuilder request, String baseUrl, OAuthRequest owner)
	{
		super(baseUrl, owner);
		this.request = request;
		this.url = baseUrl;
	}
	
	@Override
	public void buildRequest()
	{
		List<OAuthParameter> params = new ArrayList<OAuthParameter>();
		// A null list is allowed, and then only the OAuth fields are signed and sent.
		List<NameValuePair> nameValues = getRequestParams();
		
		if (null != nameValues)
		{
			for (NameValuePair req : nameValues)
			{
				params.add(new OAuthParameter(req.getName(), req.getValue()));
			}
		}
		
		OAuthRequest credentials = owner;
		
		// oauth_token is left out entirely when the owner holds no token.
		if (credentials.token != null)
		{
			params.add(new OAuthParameter("oauth_token", credentials.token));
		}
		
		params.add(new OAuthParameter("oauth_consumer_key", credentials.consumerKey));
		params.add(new OAuthParameter("oauth_signature_method", credentials.getSignatureMethod()));
		params.add(new OAuthParameter("oauth_version", "1.0"));
		// The timestamp is in seconds. The nonce adds the current milliseconds to the absolute
		// value of a random long, so it differs from call to call.
		params.add(new OAuthParameter("oauth_timestamp", String.valueOf(System.currentTimeMillis()/1000)));
		params.add(new OAuthParameter("oauth_nonce", String.valueOf(System.currentTimeMillis() + Math.abs(random.nextLong()))));
		
		// The base string covers every field gathered so far, before oauth_signature is added,
		// since the signature cannot cover itself.
		String sbs = buildSignatureBase(getRequestUrl().toString(), super.getMethodName(), params);
		
		// The key is the percent-encoded consumer secret, "&", and the percent-encoded token
		// secret. It must be set on the owner before getSigner() is used on the next line.
		credentials.sign(OAuthUtils.percentEncode(credentials.consumerSecret) + "&" + OAuthUtils.percentEncode(credentials.tokenSecret));
		String oauth_signature = credentials.getSigner().sign(sbs);
		params.add(new OAuthParameter("oauth_signature", oauth_signature));
		
		List<EntityPart> reqParts = new ArrayList<EntityPart>();
		
		// The OAuth fields travel as body parts rather than in a header.
		for (OAuthParameter pair : params)
		{
			StringPart part = new StringPart(pair.getName(), pair.getValue(), "UTF-8");
			reqParts.add(part);
		}
		
		if (!BytesEncoder.isEmpty(request.imagePath))
		{
			try
			{
				FilePart filePart = null;
				
				// Pictures are either bundled resources or files on disk.
				if (request.imagePath.startsWith("android_res://"))
				{
					// Paths with this prefix are opened through the request manager's context. A
					// disk path that does not exist is skipped silently, so the post goes out as
					// text only.
					ResourcePartSource source = new ResourcePartSource(RequestManager.getInstance().getContext(), request.imagePath);
					filePart = new FilePart("pic", source);
				}
				else
				{
					File file = new File(request.imagePath);
					
					if (file.exists())
					{
						filePart = new FilePart("pic", file);
					}
				}
				
				if (null != filePart)
				{
					reqParts.add(filePart);
				}
			}
			catch (FileNotFoundException e)
			{
				// Even when the file is not found, the entity is still built and sent without the
				// picture.
				e.printStackTrace();
			}
		}
		
		EntityPart[] array = new EntityPart[reqParts.size()];
		reqParts.toArray(array);
		MultipartEntity multipartEntity = new MultipartEntity(array);
		
		setEntity(multipartEntity);
	}
}
