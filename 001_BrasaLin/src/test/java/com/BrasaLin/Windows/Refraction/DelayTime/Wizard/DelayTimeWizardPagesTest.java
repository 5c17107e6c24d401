package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Gui;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.TableSourceDatabase;
import com.BrasaLin.Refraction.DelayTime.DelayKind;
import com.BrasaLin.Refraction.DelayTime.DelayResult;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ToolWindow;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Shared.PolygonUsage;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

/// The delay-time wizard's pages on a project whose database has a shot table of shot numbers and layer-1 delay times
class DelayTimeWizardPagesTest
{
	String projectName;
	@TempDir
	Path dir;

	/// The session opens its database with a driver named by hidden text: the test opens it and hands it to the session
	@BeforeEach
	void openProject() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		projectName = session.getName();
		session.setProjectPath("DelayTimeWizardPagesTest");
		session.resetProject();
		DatabaseConnection database = new TableSourceDatabase(false, dir.resolve("project").toString());
		database.executeScript("CREATE TABLE \"Shots\" (\"Shot\" INTEGER, \"DT1\" DOUBLE)");
		Field field = RefractionSession.class.getDeclaredField("database");
		field.setAccessible(true);
		field.set(session, database);
	}

	@AfterEach
	void closeProject() throws Exception
	{
		RefractionSession.getInstance().resetProject();
		RefractionSession.getInstance().setProjectPath(projectName);
	}

	/// The data page offers the database's columns and saves the datum mode, column, velocity and depth it shows
	@Test
	void dataPageSavesTheDatumSettings() throws Exception
	{
		DelayKind kind = new DelayKind();
		Gui.onEdt(() -> {
			DelayTimeDataPage page = new DelayTimeDataPage(kind);
			assertEquals(2, page.columnCombo.getItemCount());
			page.elevationModeCombo.setSelectedIndex(DelayKind.DatumMode.FixedDepth.ordinal());
			page.columnCombo.setSelectedItem("Shot");
			page.velocityField.setText("1500");
			page.depthField.setText("12.5");
			page.saveSettings();
		});
		assertEquals(DelayKind.DatumMode.FixedDepth, kind.datumMode);
		assertEquals("Shot", kind.datumColumn);
		assertEquals(1500.0, kind.velocity);
		assertEquals(12.5, kind.depth);
	}

	/// With no table in the database the column list is empty: the page still saves its depth, spacing and elevation
	@Test
	void dataPageWithoutColumnsSavesItsValues() throws Exception
	{
		RefractionSession.getInstance().getDatabase().executeScript("DROP TABLE \"Shots\"");
		DelayKind kind = new DelayKind();
		Gui.onEdt(() -> {
			DelayTimeDataPage page = new DelayTimeDataPage(kind);
			page.depthField.setText("12.5");
			page.depthSpacingField.setText("4");
			page.elevationField.setText("-3");
			page.saveSettings();
		});
		assertEquals(12.5, kind.depth);
		assertEquals(4.0, kind.depthSpacing);
		assertEquals(-3.0, kind.elevation);
	}

	/// The delay page lists the project's delay-time columns; an override velocity out of range is held at its least
	@Test
	void delayPageListsTheDelayColumnsAndSavesItsMode() throws Exception
	{
		DelayKind kind = new DelayKind();
		Gui.onEdt(() -> {
			RefractionDelayPanel page = new RefractionDelayPanel(kind);
			assertEquals(1, page.databaseCombo.getItemCount());
			page.modeCombo.setSelectedIndex(DelayKind.Mode.DatabaseColumn.ordinal());
			page.overrideCheckBox.setSelected(true);
			page.overrideVelocityField.setText("0.5");
			page.saveSettings();
		});
		assertEquals("DT1", kind.databaseColumn);
		assertEquals(DelayKind.Mode.DatabaseColumn, kind.kind);
		assertTrue(kind.overrideEnabled);
		assertEquals(1.0, kind.overrideVelocity);
	}

	/// With no delay-time column listed the delay page still saves its fixed depth and elevation
	@Test
	void delayPageWithoutDelayColumnsSavesItsValues() throws Exception
	{
		RefractionSession.getInstance().getDatabase().executeScript("DROP TABLE \"Shots\"");
		DelayKind kind = new DelayKind();
		Gui.onEdt(() -> {
			RefractionDelayPanel page = new RefractionDelayPanel(kind);
			page.fixedDepthField.setText("12.5");
			page.fixedElevationField.setText("-3");
			page.saveSettings();
		});
		assertEquals(12.5, kind.fixedDepth);
		assertEquals(-3.0, kind.fixedElevation);
	}

	/// The refractor page saves and shows the refractor choice
	@Test
	void refractorPageSavesAndLoadsTheChoice() throws Exception
	{
		DelayKind kind = new DelayKind();
		Gui.onEdt(() -> {
			RefractorChoicePage page = new RefractorChoicePage(kind);
			page.intermediateRadio.setSelected(true);
			page.saveSettings();
			assertEquals(DelayKind.RefractorMode.JustUseIntermediateDatum, kind.refractorMode);
			kind.refractorMode = DelayKind.RefractorMode.AlwaysUseDeepestRefractor;
			page.loadSettings();
			assertTrue(page.deepestRadio.isSelected());
		});
	}

	/// The values page saves each card's values into the result; the page shown is the one selected
	@Test
	void valuesPageSavesIntoTheResult() throws Exception
	{
		DelayResult result = new DelayResult();
		Gui.onEdt(() -> {
			DelayTimeWizardPage page = new DelayTimeWizardPage(result);
			page.refreshVisibility();
			page.pageList.setSelectedIndex(1);
			page.textTwo.setText("-3");
			page.textThree.setText("7");
			page.textSix.setText("0");
			page.saveSettings();
		});
		assertEquals(result.secondPageName, result.selectedPage);
		assertEquals(-3.0, result.secondValueA);
		assertEquals(7.0, result.secondValueB);
		assertEquals(1.0, result.thirdValue);
		assertEquals(PolygonUsage.NotUsed, result.firstPolygonUsage);
	}

	/// The name page takes no name shorter than three letters nor one with other signs: the wizard stays on it
	@Test
	void wizardStaysOnTheNamePageWithoutAValidName() throws Exception
	{
		ToolWindow tool = new ToolWindow();
		FutureTask<Void> run = Gui.start(() -> { tool.launch(); return null; });
		WizardDialog wizard = Gui.waitFor(WizardDialog.class);
		DelayNamePanel page = Gui.find(wizard.getContentPane(), DelayNamePanel.class, null);
		Gui.onEdt(() -> page.nameField.setText("ab"));
		Gui.click(wizard, "Next >");
		Gui.onEdt(() -> assertTrue(page.isShowing()));
		Gui.onEdt(() -> page.nameField.setText("a-b c"));
		Gui.onEdt(() -> assertFalse(page.isPageComplete()));
		assertEquals("", tool.getSettings().name);
		Gui.click(wizard, "Cancel");
		run.get();
		assertFalse(tool.isCompleted());
	}
}
