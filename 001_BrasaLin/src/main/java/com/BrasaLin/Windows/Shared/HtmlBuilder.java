/*
 * Builds label HTML in a StringBuilder. addLine appends escaped text and a line break. addPair
 * opens a table at the first of a run of pairs and adds a row. Any later line, and toHtml, closes
 * an open table first, so consecutive pairs share one table.
 */
package com.BrasaLin.Windows.Shared;

/// \brief Builds the HTML text of a label: lines one under the other, and pairs of a name and its description in a table
public class HtmlBuilder
{
	protected final StringBuilder body = new StringBuilder();
	protected boolean inTable = false;

	/// \brief Add a line of text
	public void addLine(String text)
	{
		closeTable();
		body.append(escape(text)).append("<br>");
	}

	/// \brief Add a row of a name, in bold, and its description
	public void addPair(String name, String description)
	{
		if (!inTable)
		{
			body.append("<table>");
			inTable = true;
		}
		body.append("<tr><td><b>").append(escape(name)).append("</b></td><td>").append(escape(description)).append("</td></tr>");
	}

	/// \return the lines and pairs added, as the HTML text of a label
	public String toHtml()
	{
		closeTable();
		return "<html>" + body + "</html>";
	}

	protected void closeTable()
	{
		if (inTable)
		{
			body.append("</table>");
			inTable = false;
		}
	}

	/// \return the text with the characters that HTML reserves written as entities; a null text is blank
	protected static String escape(String text)
	{
		if (text == null)
			return "";
		// The ampersand is replaced first so the entities added after it are not escaped again:
		// "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
