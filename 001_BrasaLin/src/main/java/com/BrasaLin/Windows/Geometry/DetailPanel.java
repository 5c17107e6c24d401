/*
 * Builds one tabbed pane for a named geometry: a single GeometryIndex is created from the name and
 * passed to the geometry, checklist and channel editor panels, which then share it, shown as three
 * tabs in that order.
 */
package com.BrasaLin.Windows.Geometry;

import com.BrasaLin.Geometry.GeometryIndex;

import javax.swing.JTabbedPane;

/// \brief The geometry manager's tab of a created geometry (kind Pecos.DETAIL_GEOMETRY): the geometry writer, its format checklist
/// and its channel editor, all on the one GeometryIndex of the named geometry
@SuppressWarnings("serial")
public class DetailPanel extends JTabbedPane
{
	protected GeometryIndex index;
	protected GeometryPanel geometryPanel;
	protected ChecklistPanel checklistPanel;
	protected ChannelEditorWidget channelEditor;

	/// \param geometryName : the geometry's folder in the geometry project path
	public DetailPanel(String geometryName) throws Exception
	{
		// A failure to open the index or build a panel propagates out of the constructor, so no
		// partial pane is returned.
		index = new GeometryIndex(geometryName);
		geometryPanel = new GeometryPanel(index);
		checklistPanel = new ChecklistPanel(index);
		channelEditor = new ChannelEditorWidget(index);
		addTab("Geometry", geometryPanel);
		addTab("Checklist", checklistPanel);
		addTab("Channels", channelEditor);
	}
}
