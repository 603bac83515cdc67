/*
 * Holds news API URL templates built on one base URL. Placeholders follow String.format syntax, so
 * headlineUrl takes a string and two integers.
 */
package com.netease.news.url;

public interface ApiUrls {
	static final String baseUrl = "http://news-api.example/nc/";
	
	// 获取配置项的列表
	static final String topicSetUrl = baseUrl + "topicset/default.html";
	// 获取头条推荐
	static final String headlineUrl = baseUrl + "article/headline/%1$s/%2$d-%3$d.html";
	// 获取文章Head
	static final String headUrl = baseUrl + "article/%1$s/head.html";
	// 获取文章Tail
	static final String tailUrl = baseUrl + "article/%1$s/tail.html";
	

}
