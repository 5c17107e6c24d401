/*
 * Checks VolumeProject.open, which takes a project name and an existing volume path and makes the
 * project folders under that path. The tests also check that open refuses a path that does not
 * exist, and that create then refuses a second project. VolumeProject is a singleton, so its
 * instance field is cleared before each test to give each one a new project.
 */
package com.BrasaLin.Volume;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// \brief Opening a volume project: its folders are made under the volume path, which must exist; a named project is not created again
class VolumeProjectTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void forgetProject()
	{
		// The field is set directly, from within the same package.
		VolumeProject.instance = null;
	}

	@Test
	void openMakesTheFoldersUnderTheVolumePath() throws Exception
	{
		VolumeProject project = VolumeProject.getInstance();
		project.open("survey", dir.toString());

		assertEquals(dir.toString(), project.getVolumePath());
		assertTrue(new File(project.getFirstSubPath()).isDirectory());
		assertTrue(new File(project.getFirstSubPath()).getPath().startsWith(dir.toString()));
	}

	@Test
	void openRefusesAMissingPath()
	{
		VolumeProject project = VolumeProject.getInstance();
		assertThrows(Exception.class, () -> project.open("survey", dir.resolve("missing").toString()));
	}

	@Test
	void createRefusesAProjectAlreadyNamed() throws Exception
	{
		VolumeProject project = VolumeProject.getInstance();
		project.open("survey", dir.toString());
		// The refused create leaves the volume path as open set it.
		assertThrows(Exception.class, () -> project.create("other"));
		assertEquals(dir.toString(), project.getVolumePath());
	}
}
