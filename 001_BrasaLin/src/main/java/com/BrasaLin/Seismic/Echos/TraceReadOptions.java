/*
 * Saves the inherited header specs to an XML file at the path held in name, and loads them back.
 * The file has one column element per spec, giving its group, entry, header name and default
 * value. Loading replaces the held specs through putSpec, so the same blank-name and duplicate-key
 * rules apply. readSamples is fixed at construction.
 */
package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/// \brief A header layout kept in a file under its name, and whether the reads take each trace's samples along with its headers
public class TraceReadOptions extends ArrayUtils
{
	protected static final String ELEMENT_LAYOUT = "layout";
	protected static final String ELEMENT_COLUMN = "column";
	protected static final String ATTR_GROUP = "group";
	protected static final String ATTR_ENTRY = "entry";
	protected static final String ATTR_NAME = "name";
	protected static final String ATTR_DEFAULT = "default";

	/// Path of the layout's file
	protected String name;
	public final boolean readSamples;

	public TraceReadOptions(String name, boolean readSamples)
	{
		this.name = name;
		this.readSamples = readSamples;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/// \brief Write the layout to its file
	public void saveLayout() throws Exception
	{
		Document document = Tools_XML.createDocument();
		Element root = document.createElement(ELEMENT_LAYOUT);
		document.appendChild(root);
		for (ColumnSpec spec : specs)
		{
			Element column = document.createElement(ELEMENT_COLUMN);
			column.setAttribute(ATTR_GROUP, spec.group);
			column.setAttribute(ATTR_ENTRY, spec.entry);
			column.setAttribute(ATTR_NAME, spec.name);
			// Double.toString gives text that Double.parseDouble in loadLayout turns back into the
			// same value.
			column.setAttribute(ATTR_DEFAULT, Double.toString(spec.defaultValue));
			root.appendChild(column);
		}
		Tools_XML.writeDocumentToFile(document, name);
	}

	/// \brief Read the layout from its file, in place of the specs held
	/// \throws Exception when the file is missing or is not a layout
	public void loadLayout() throws Exception
	{
		Element root = Tools_XML.readDocument(name).getDocumentElement();
		// The root is checked before clearSpecs runs, so a file that is not a layout leaves the
		// held specs untouched.
		if (!root.getNodeName().equals(ELEMENT_LAYOUT))
			throw new Exception("Not an Echos header layout: " + name);
		clearSpecs();
		// Columns are put in file order; a parse failure part way through leaves only the specs
		// read so far.
		ArrayList<Element> columns = Tools_XML.getChildListWithTagName(root, ELEMENT_COLUMN);
		for (Element column : columns)
			putSpec(column.getAttribute(ATTR_GROUP), column.getAttribute(ATTR_ENTRY), column.getAttribute(ATTR_NAME),
					Double.parseDouble(column.getAttribute(ATTR_DEFAULT)));
	}
}
