package com.netease.pris.xml.namespace;

/**
 * Namespace URIs are compared as exact strings, so a missing or extra trailing slash is a
 * different namespace.
 */
public interface XmlNamespaces {

	// Dublin Core namespaces
	public static final String DC_ELEMENTS = "http://purl.org/dc/elements";
	public static final String DC_METADATA = "http://purl.org/metadata/dublin_core";

	public static final String XLINK = "http://www.w3.org/1999/xlink";

	// ePub
	public static final String OPF = "http://www.idpf.org/2007/opf";

	// ATOM namespaces
	public static final String ATOM = "http://www.w3.org/2005/Atom";
	
	// OPDS namespaces
	public static final String OPDS_CATALOG = "http://opds-spec.org/2010/catalog";
	
	// Dublin Core Terms namespace
	public static final String DC_TERMS = "http://purl.org/dc/terms/";
	
	// OpenSearch namespaces
	public static final String OPENSEARCH = "http://a9.com/-/spec/opensearch/1.1/";
	
	// Calibre OPDS extension
	public static final String CALIBRE = "http://calibre.example/2009/metadata";
	
	// FBReader OPDS extension
	public static final String FBREADER = "http://data.fbreader.org/catalog/metadata/";
}
