/*
 * Builds, parses and serializes DOM documents with the JDK's JAXP factories, from and to files or
 * strings, and lists an element's direct children by tag. Each method creates a fresh factory and
 * builder or transformer per call, so nothing is shared between calls. Every parse or write error
 * is thrown on to the caller.
 */
package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/// \brief XML document helpers on the JDK's DOM
public class Tools_XML
{
    public static Document createDocument() throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public static Document readDocument(String filePath) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
    }

    public static void writeDocumentToFile(Document document, String filePath) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // INDENT yes puts nested elements on their own lines in the file; writeDocumentToString
        // sets no such property, so its text keeps the transformer's default layout.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
    }

    public static Document readDocumentFromString(String text) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    public static String writeDocumentToString(Document document) throws Exception
    {
        StringWriter writer = new StringWriter();
        // An identity transform copies the tree unchanged into the writer, whose buffer then holds
        // the whole text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    /// \brief The child elements of parent with the given tag name
    public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
    {
        ArrayList<Element> result = new ArrayList<>();
        // Only direct children are walked, unlike getElementsByTagName, which searches all
        // descendants; text and comment nodes are skipped and the name match is case-sensitive.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && ((Element) node).getTagName().equals(tagName))
                result.add((Element) node);
        return result;
    }
}
