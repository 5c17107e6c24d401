/*
 * Checks how each page of the Echos import wizard moves between its widgets and the shared
 * EchosWizardModel. Each test builds a page on a model, finds the page's fields in the order they
 * were added, fills them, and then checks isPageComplete and what saveSettings writes to the
 * model, or what loadSettings shows from it. With no Echos host present, no survey opens and no
 * key is accepted, so those paths stay incomplete.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Seismic.Echos.ArrayUtils;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosLayoutPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosReceiverPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosSourcePage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardModel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;

/// The pages of the Echos import wizard carry their entries into the EchosWizardModel. No Echos host is present,
/// so no survey opens and no key is accepted.
class EchosWizardPagesTest
{
    /// The components of a type inside a page, in the order they were added
    static <T extends Component> ArrayList<T> find(Container parent, Class<T> type)
    {
        // Walks depth-first: a matching child comes before anything inside it, and a matching
        // container is still searched. The list order is therefore the order the components were
        // added.
        ArrayList<T> found = new ArrayList<>();
        for (Component child : parent.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    @Test
    void keyPageCarriesTheAccountIntoTheModelAndNoSurveyOpensWithoutAHost()
    {
        EchosWizardModel model = new EchosWizardModel();
        KeyEntryPage page = new KeyEntryPage(model);
        ArrayList<JTextField> fields = find(page, JTextField.class);
        // Field 0 takes the user name and field 1 the key; the first spinner takes the year.
        fields.get(0).setText("alice");
        fields.get(1).setText("K-123");
        find(page, JSpinner.class).get(0).setValue(2019);

        page.saveSettings();

        assertEquals("alice", model.userName);
        assertEquals("K-123", model.key);
        assertEquals(2019, model.year);
        // saveSettings opens no survey, because there is no host.
        assertNull(model.survey);
    }

    @Test
    void keyPageIsIncompleteWithoutUserOrKeyAndRefusesEveryKey()
    {
        KeyEntryPage page = new KeyEntryPage(new EchosWizardModel());
        ArrayList<JTextField> fields = find(page, JTextField.class);

        assertFalse(page.isPageComplete());
        fields.get(0).setText("alice");
        assertFalse(page.isPageComplete());
        fields.get(1).setText("K-123");
        // the key check stays with the host, which accepts none here
        assertFalse(page.isPageComplete());
    }

    @Test
    void selectionPageNeedsAChosenEchoAndSavesWhatIsChosen()
    {
        EchosWizardModel model = new EchosWizardModel();
        EchoSelectionPage page = new EchoSelectionPage(model);

        page.loadSettings();
        page.refreshVisibility();
        assertFalse(page.isPageComplete());
        page.saveSettings();
        // With no survey, saving leaves selectedIds null.
        assertNull(model.selectedIds);

        // an open survey without a host holds no echoes: none can be chosen
        model.survey = new XtParadigmSurvey("study", 0);
        page.refreshVisibility();
        assertFalse(page.isPageComplete());
        page.saveSettings();
        // With a survey that holds no echoes, saving gives an empty array rather than null.
        assertArrayEquals(new int[0], model.selectedIds);
    }

    @Test
    void layoutPageNamesTheProjectAndHandsOnTheSurveyAndTheEcho()
    {
        EchosWizardModel model = new EchosWizardModel();
        model.userName = "study";
        model.key = "survey";
        model.selectedIds = new int[] { 4 };
        model.traceXmls = new ArrayList<>(Arrays.asList("<a/>", "<b/>"));
        EchosLayoutPage page = new EchosLayoutPage(model);
        page.loadSettings();
        ArrayList<JTextField> fields = find(page, JTextField.class);

        assertFalse(page.isPageComplete());
        // The title is trimmed when saved, and the page needs units and a layout path before it is
        // complete.
        fields.get(0).setText(" North line ");
        assertFalse(page.isPageComplete());
        fields.get(1).setText("m");
        fields.get(2).setText("ms");
        fields.get(3).setText("/tmp/north.layout");
        assertTrue(page.isPageComplete());

        page.saveSettings();

        assertEquals("North line", model.title);
        assertEquals("m", model.xUnits);
        assertEquals("ms", model.yUnits);
        assertEquals("/tmp/north.layout", model.layout.getName());
        // The user name becomes the survey path and the key becomes the survey name.
        assertEquals("study", model.surveyPath);
        assertEquals("survey", model.surveyName);
        // The single chosen id, 4, becomes the selection's index.
        assertEquals(4, model.selection.getIndex());
        assertEquals(model.traceXmls, model.options);
        // The options hold the same strings as traceXmls but in a list of their own.
        assertNotSame(model.traceXmls, model.options);
    }

    @Test
    void layoutPageChoosesNoSingleEchoWhenSeveralAreChosen()
    {
        EchosWizardModel model = new EchosWizardModel();
        model.selectedIds = new int[] { 1, 2 };
        EchosLayoutPage page = new EchosLayoutPage(model);

        page.saveSettings();

        // With two ids chosen, no single echo is picked, and the options stay empty.
        assertNull(model.selection);
        assertTrue(model.options.isEmpty());
    }

    @Test
    void positionPagesPutTheirHeadersInTheLayoutUnderTheirGroup()
    {
        EchosWizardModel model = new EchosWizardModel();
        EchosSourcePage sources = new EchosSourcePage(model);
        EchosReceiverPage receivers = new EchosReceiverPage(model);
        find(sources, JTextField.class).get(0).setText("SOU_X");
        find(sources, JTextField.class).get(1).setText("SOU_Y");
        // Fields 0 and 1 hold the X and Y headers; the receivers' Y is left blank.
        find(receivers, JTextField.class).get(0).setText("REC_X");

        sources.saveSettings();
        receivers.saveSettings();

        assertEquals("SOU_X", model.layout.findSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X).name);
        assertEquals("SOU_Y", model.layout.findSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y).name);
        assertEquals("REC_X", model.layout.findSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X).name);
        assertNull(model.layout.findSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_Y));
        // Three specs: the blank receiver Y made no entry.
        assertEquals(3, model.layout.getSpecCount());

        // a blank header takes the entry out again; the page shows what the layout holds
        find(sources, JTextField.class).get(1).setText(" ");
        sources.saveSettings();
        assertNull(model.layout.findSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_Y));
        EchosSourcePage again = new EchosSourcePage(model);
        again.loadSettings();
        // A new page loads its fields from the layout, so it shows SOU_X again.
        assertEquals("SOU_X", find(again, JTextField.class).get(0).getText());
    }

    @Test
    void positionPageRangeBecomesOneLimitThatTheNextSaveReplaces()
    {
        EchosWizardModel model = new EchosWizardModel();
        EchosReceiverPage page = new EchosReceiverPage(model);
        ArrayList<JTextField> fields = find(page, JTextField.class);
        // The first check box turns on the range limit, which needs a label and two numbers in
        // fields 2, 3 and 4.
        JCheckBox limit = find(page, JCheckBox.class).get(0);

        limit.setSelected(true);
        assertFalse(page.isPageComplete());
        fields.get(2).setText("STATION");
        fields.get(3).setText("120");
        fields.get(4).setText("80");
        assertTrue(page.isPageComplete());

        page.saveSettings();
        // Saving twice still leaves a single entry, because each save replaces the limit.
        page.saveSettings();

        assertEquals(1, model.columns.size());
        assertEquals("STATION", model.columns.get(0).label);
        assertEquals(120, model.columns.get(0).offsetIndex);
        // The first number, 120, goes to offsetIndex and the second, 80, to sourceIndex.
        assertEquals(80, model.columns.get(0).sourceIndex);

        limit.setSelected(false);
        page.saveSettings();
        // Turning the limit off removes the entry on the next save.
        assertTrue(model.columns.isEmpty());
    }

    @Test
    void layoutSpecsBindToTheDictionaryEntriesOfTheirGroups() throws Exception
    {
        EchosWizardModel model = new EchosWizardModel();
        model.layout.putSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X, "SOU_X", 0.0);
        model.layout.putSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, "REC_X", 0.0);
        Ensemble ensemble = new Ensemble();
        int existing = ensemble.dictionary().addEntry(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X, DataType.Float);

        // Each spec is bound to its group's dictionary entry. Receiver X already exists, so it
        // takes that index; source X is added, which brings the dictionary to 2 entries.
        model.layout.bindDictionary(ensemble.dictionary());

        ArrayUtils.ColumnSpec source = model.layout.findSpec(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X);
        ArrayUtils.ColumnSpec receiver = model.layout.findSpec(Tools_Ensemble.GROUP_RECEIVER, Tools_Ensemble.NAME_X);
        assertEquals(existing, receiver.column);
        assertEquals(ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP_SOURCE, Tools_Ensemble.NAME_X), source.column);
        assertEquals(2, ensemble.dictionary().entryCount());
    }
}
