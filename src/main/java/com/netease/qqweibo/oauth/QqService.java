/*
 * Talks to the QQ Weibo open API: it turns relative paths into full URLs on a fixed host, submits
 * an OAuth session for login or a built request for publishing, and turns each JSON reply into an
 * ApiResult. parseResponse reads the "ret" and "errcode" fields and attaches a fixed message
 * chosen by getErrorMessage. When the reply has ret 3 with errcode 1 or 3, it also drops the
 * stored account through handleError. A single shared instance is available through getInstance.
 */
package com.netease.qqweibo.oauth;

import com.netease.logging.Logger;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.note.core.ApiClient;
import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class QqService extends ApiClient
{
	/**
	 * The primary key pair goes to the superclass constructor and is passed again on every login.
	 */
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static final String APP_SECRET = "YOUR_QQ_APP_SECRET";
	
	public static final String ALT_APP_KEY = "YOUR_ALT_APP_KEY";
	public static final String ALT_APP_SECRET = "YOUR_ALT_APP_SECRET";
	
	private static final String BASE_URL = "http://open.t.qq.com";
	private static QqService instance;
	
	public QqService()
	{		
		super(APP_ID, APP_SECRET);
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static QqService getInstance()
	{
		if (instance == null)
		{
			instance = new QqService();
		}
		
		return instance;
	}
	
	@Override
	public String buildUrl(String partialUrl)
	{
		// No separator is inserted, so partialUrl needs its own leading slash; "/x" becomes the
		// host followed by "/x".
		return BASE_URL + partialUrl;
	}
	
	public int login(MessageCallback callback)
	{
		// Resets the parameters to the primary key pair before each login, so the session starts
		// from these credentials.
		initParams(APP_ID, APP_SECRET);
		return submit(new OAuthSession(), callback);
	}
	
	public int publish(String account, String content, String imagePath, String latitude, String longitude, MessageCallback callback)
	{
		return submit(PublishRequestBuilder.create(account, content, imagePath, latitude, longitude), callback);
	}
	
	public ApiResult parseResponse(int status, String responseContent)
	{
		ApiResult result = null;
		
		if (responseContent == null)
		{
			// A null body gives a result built with -5 and a null code and message, and the HTTP
			// status is not recorded.
			result = new ApiResult(2, -5, null, null);
		}
		else
		{			
			Logger.e("QqService", responseContent);
			
			result = new ApiResult(2);
			result.httpStatus = status;
			
			try
			{
				JSONObject responseJson = new JSONObject(responseContent);
				// getInt throws JSONException when either key is missing or not numeric, so a
				// reply without both fields goes to the catch block.
				int ret = responseJson.getInt("ret");
				int errorCode = responseJson.getInt("errcode");
				String errorMsg = getErrorMessage(ret, errorCode);
				
				result.errorCode = String.valueOf(errorCode);
				result.errorMessage = errorMsg;
				
				handleError(ret, errorCode);
			}
			catch (JSONException e)
			{
				// On a parse failure httpStatus is overwritten with -1 and the message comes from
				// code -1, while errorCode stays unset.
				result.httpStatus = -1;
				result.errorMessage = ApiResult.describeCode(-1);
				e.printStackTrace();
			}
		}

		return result;
	}
	
	// A revoked or missing access token drops the stored account.
	private static void handleError(int ret, int errorCode)
	{
		if (3 == ret)
		{
			switch (errorCode)
			{
				case 1:
				case 3:
				{
					// Other ret 3 codes, such as 2 or 4, leave the stored account in place.
					WeiboAccountStore.invalidateAccount(2);
				}
				break;
			}
		}
	}
	
	/**
	 * Chooses by ret first. Ret 1 and 2 ignore errcode, ret 3 gives an unlisted errcode a generic
	 * default, and ret 4 returns from each listed case. For example, ret 4 with errcode 7 matches
	 * no case and gets the same text as an unknown ret.
	 */
	private String getErrorMessage(int ret, int errorCode)
	{
		String errorMsg;
		
		if (1 == ret)
		{
			errorMsg = "参数错误";
		}
		else if (2 == ret)
		{
			errorMsg = "频率受限";
		}
		else if (3 == ret)
		{
			switch (errorCode)
			{
				case 1:errorMsg = "无效TOKEN,被吊销";break;
				case 2:errorMsg = "请求重放";break;
				case 3:errorMsg = "access_token不存在";break;
				case 4:errorMsg = "access_token超时";break;
				case 5:errorMsg = "oauth 版本不对";break;
				case 6:errorMsg = "oauth 签名方法不对";break;
				case 7:errorMsg = "参数错";break;
				case 9:errorMsg = "验证签名失败";break;
				case 10:errorMsg = "网络错误";break;
				case 11:errorMsg = "参数长度不对";break;
				default:errorMsg = "处理失败";break;
			}
		}
		else if (4 == ret)
		{
			switch (errorCode)
			{
				case 4:return "脏话太多";
				case 5:return "禁止访问";
				case 6:return "该记录不存在";
				case 8:return "内容超过最大长度";
				case 9:return "包含垃圾信息";
				case 10:return "发表太快，被频率限制";
				case 11:return "源消息已删除";
				case 12:return "源消息审核中";
				case 13:return "重复发表";
			}
			
			errorMsg = "未知错误";
		}
		else
		{
			errorMsg = "未知错误";
		}
		
		return errorMsg;
	}
}
