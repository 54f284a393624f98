package com.talbevex.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML document read once, queried by XPath.
 */
public class Xml {
	private Document document = null;

	public Xml(InputStream in) throws Exception {
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	/**
	 * The text of the child element childName of the first node that xpath selects, or "" when
	 * there is none.
	 */
	public String getValueByXPath(String xpath, String childName) throws Exception {
		NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
		if (nodes.getLength() == 0) return "";
		NodeList children = nodes.item(0).getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(childName)) return child.getTextContent();
		}
		return "";
	}
}
