/*
 * Holds one name/value pair usable as an HTTP NameValuePair and orders pairs by name alone;
 * comparing with null or a non-OAuthParameter returns 0.
 */
package com.netease.util.oauth;

import org.apache.http.NameValuePair;

public class OAuthParameter implements Comparable,NameValuePair{
String name;
String value;

public OAuthParameter(String name,String value){
	this.name = name;
	this.value = value;
}
@Override
public int compareTo(Object o) {
	if(o!= null && o instanceof OAuthParameter){
		// Only names are compared, so two pairs with the same name and different values compare as
		// equal.
		return name.compareTo(((OAuthParameter)o).name);
	}
	return 0;
}

@Override
public String getName() {
	return name;
}

@Override
public String getValue() {
	return value;
}
}
