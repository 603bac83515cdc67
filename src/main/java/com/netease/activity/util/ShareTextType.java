package com.netease.activity.util;

/**
 * Each constant picks a format in ShareTextFormatter.format; the notes list what param1 to param3
 * carry. A constant with no case there makes format return null.
 */
public enum ShareTextType {
	/**
	 * 第一参数：封面名
	 * 第二参数：空
	 * 第三参数：主题名
	 */
	GET_COVER_IMAGE_SHARE_TEXT,
	
	/**
	 * 第一参数：订阅源名称
	 * 第二参数：分享的文章名称(列表)
	 * 第三参数："";
	 */
	GET_WHOLE_ARITICAL_SHARE_TEXT,
	
	/**
	 * 第一参数：关注的列表名
	 * 第二参数：""
	 * 第三参数：""
	 */
	GET_WEIBO_SHARE_TEXT,
	
	/**
	 * 第一参数：分享的微主题标题名
	 * 第二参数：""
	 * 第三参数：""
	 */
	GET_COMSTOMIZE_ARITICAL_SHARE_TEXT,
	
	/**
	 * 第一参数：订阅源名称
	 * 第二参数：文章名称
	 * 第三参数：选取字符串
	 */
	 GET_ARITICAL_TEXT_SEL_FORWARD_TEXT,
	 
	/**
	 * 第一参数：订阅源名
	 * 第二参数：文章名
	 */
	GET_ARITICAL_IMAGE_FORWARD_TEXT,
	
	
	/**
	 * 第一参数：订阅源
	 * 第二参数：文章名
	 * 第三参数：回复
	 */
	GET_ARITICAL_COMMENT__SHARE_TEXT,
		
	/**
	 * 第一参数：空
	 * 第二参数：订阅源
	 * 第三参数：空
	 */
	GET_WHOLE_BOOK_SHARE_TEXT,
	
	/**
	 * 第一参数：空
	 * 第二参数：订阅源
	 * 第三参数：选择文字范围
	 */
	GET_BOOK_BODY_SEL_SHARE_TEXT,
	
	/**
	 * 第一参数、第二参数参与格式化
	 */
	GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT,
	
	/**
	 * 第一参数：文章的名称
	 * 第二参数：文章标题
	 * 第三参数：订阅源
	 */
	GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT,
	
	/***************************以下为收藏部分相关类型*******************************************************/

	/**
	 * 第一参数：订阅源名字
	 * 第二参数：文章题目
	 * 第三参数：""
	 */
	GET_FAVORITE_WHOLE_ARITICAL_SHARE_TEXT,

	
	/**
	 * 第一参数：文章的名称
	 * 第二参数：文章标题
	 * 第三参数：订阅源
	 */
	GET_FAVORITE_ARITICAL_BODY_SEL_FWD_TEXT,
	
	/**
	 * 第一参数：文章的名称
	 * 第二参数：文章标题
	 * 第三参数：订阅源
	 */
	GET_FAVORITE_ARITICAL_IMAGE_FWD_TEXT,
	
	/**
	 * 第一参数：文章的名称
	 * 第二参数：文章标题
	 * 第三参数：订阅源
	 */
	GET_FAVORITE_ARITICAL_COMMENT_TEXT,

	/**
	 * 第一参数：订阅源
	 * 第二参数：""
	 * 第三参数：""
	 */
	GET_FAVORITE_WIBO_NOTABLE_SHARE_FWD_TEXT,

	/**
	 * 第一参数：空
	 * 第二参数：订阅源
	 * 第三参数：空
	 */
	GET_SHARE_SINGLE_SOURCE_SHARE_TEXT,
}
