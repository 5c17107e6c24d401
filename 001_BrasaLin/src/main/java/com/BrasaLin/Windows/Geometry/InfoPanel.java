/*
 * Shows, in a scrolling two-column table built once in the constructor, a geometry's name, its
 * folder and the paths stored under the ExecutionGuard.LEFT and RIGHT keys.
 */
package com.BrasaLin.Windows.Geometry;

import com.BrasaLin.Geometry.ExecutionGuard;
import com.BrasaLin.Geometry.GeometryData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/// \brief The information tab of an imported geometry (GeometryTabPane): its name, its folder and the paths of its
/// input and output files
@SuppressWarnings("serial")
public class InfoPanel extends JPanel
{
	/**
	 * Both headers are empty strings, so the table has no column titles; the rows are filled once
	 * and later changes to the geometry don't reach them.
	 */
	protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "", "" }, 0);

	public InfoPanel(GeometryData geometry)
	{
		super(new BorderLayout());
		model.addRow(new Object[] { "name", geometry.getName() });
		model.addRow(new Object[] { "folder", geometry.getDirectory() });
		// Each key serves both as the row's label and as the lookup for its path.
		model.addRow(new Object[] { ExecutionGuard.LEFT, geometry.getPath(ExecutionGuard.LEFT) });
		model.addRow(new Object[] { ExecutionGuard.RIGHT, geometry.getPath(ExecutionGuard.RIGHT) });
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
