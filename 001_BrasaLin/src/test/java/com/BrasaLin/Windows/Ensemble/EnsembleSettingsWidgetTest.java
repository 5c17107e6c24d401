/*
 * Checks on the event thread that EnsembleSettingsWidget writes edited values into its
 * ParameterTree and tells its listeners. An action event on the second value field stores 7.5 and
 * reports the widget as the source. setChecked stores true and ticks the check box.
 */
package com.BrasaLin.Windows.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;

/// The widget's labels and keys are hidden strings, null at run time: every choice is kept under the one key null of
/// its type, so the second value, saved after the first, is the double the tree keeps.
class EnsembleSettingsWidgetTest
{
    @Test
    void anEditedValueIsSavedToTheTreeAndToldToTheListeners() throws Exception
    {
        ParameterTree parameters = new ParameterTree();
        List<Object> told = new ArrayList<>();
        Throwable[] thrown = new Throwable[1];
        // Failures inside invokeAndWait are caught into thrown and rethrown afterwards, so an
        // assertion that fails on the event thread still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                EnsembleSettingsWidget widget = new EnsembleSettingsWidget(0, null, parameters);
                // The listener records each source it is told of; the edit must produce exactly
                // one call.
                widget.getListener().addListener((source, data) -> told.add(source));

                widget.secondValueField.setText("7.5");
                // postActionEvent fires the field's action as Enter would, which is what saves the
                // typed text.
                widget.secondValueField.postActionEvent();
                assertEquals(7.5, parameters.double_get(null, 0.0), 1e-12);
                assertEquals(List.of(widget), told);

                widget.setChecked(true);
                assertTrue(parameters.bool_get(null, false));
                assertTrue(widget.enabledCheckBox.isSelected());
            }
            catch (Throwable t)
            {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null)
            throw new AssertionError(thrown[0]);
    }
}
