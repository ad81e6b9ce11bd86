/*
 * Round-trips a directory tree through ZipMultiDirectoryCompress. The tree holds a top-level file,
 * a nested file and an empty folder. It is compressed with startCompress into a zip, then expanded
 * with startUnPackFile into a folder that does not yet exist. The test checks that file contents
 * and the empty folder survive.
 */
package com.elderex.filemanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipMultiDirectoryCompressTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void unpacksTheSameTree() throws Exception {
		File src = tmp.newFolder("temp");
		new File(src, "a/b").mkdirs();
		// The empty folder checks that directory entries are written and restored, not only file
		// entries.
		new File(src, "empty").mkdirs();
		Files.writeString(new File(src, "top.txt").toPath(), "top");
		Files.writeString(new File(src, "a/b/deep.txt").toPath(), "deep");
		File zip = new File(tmp.getRoot(), "computer.zip");
		ZipMultiDirectoryCompress z = new ZipMultiDirectoryCompress();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		z.startCompress(zos, "", src.getPath());
		// Closing finishes the zip's central directory; reading before this would see an
		// incomplete archive.
		zos.close();
		File dest = new File(tmp.getRoot(), "temp2");
		// dest is never created here, so unpacking must create the target folder itself.
		z.startUnPackFile(new ZipInputStream(new FileInputStream(zip)), "", dest.getPath());
		assertEquals("top", Files.readString(new File(dest, "top.txt").toPath()));
		assertEquals("deep", Files.readString(new File(dest, "a/b/deep.txt").toPath()));
		assertTrue(new File(dest, "empty").isDirectory());
	}
}
