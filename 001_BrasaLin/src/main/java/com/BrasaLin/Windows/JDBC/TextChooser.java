/*
 * Declares only the listener interface through which a TextChooser reports the text chosen,
 * passing itself as source.
 */
package com.BrasaLin.Windows.JDBC;

/// \brief A chooser of texts (such as SQL statements) that tells its listener the text picked
public class TextChooser
{
	/// \brief Told the text picked in a TextChooser
	public interface TextSelectionListener
	{
		public void onTextChosen(TextChooser source, String text);
	}
}
