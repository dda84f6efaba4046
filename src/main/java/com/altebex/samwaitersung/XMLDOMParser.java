package com.altebex.samwaitersung;

import android.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an XML file into a DOM document and gives the text of an element's child tags.
 */
public class XMLDOMParser {

	public Document getDocument(InputStream inputStream) {
		try {
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(inputStream);
			inputStream.close();
			return doc;
		} catch (Exception e) {
			Log.e("XMLDOMParser", "Error reading the XML: " + e.getMessage());
			return null;
		}
	}

	// text of the first child tag of e, "" if there is none
	public String getValue(Element e, String tag) {
		NodeList nodes = e.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
