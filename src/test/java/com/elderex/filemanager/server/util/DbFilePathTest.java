/*
 * Checks how findFile resolves a key to a disk path. With SAVETYPE "0", the row's FILELINK is
 * ignored and the path is ROOT_DIR plus the key. With SAVETYPE "1", the path is ROOT_DIR_1 plus
 * FILELINK. A file already lying under ROOT_DIR with no row resolves there, and no row is added.
 * An unknown key gets a dated FILELINK inserted with SAVETYPE "1". Keys with parent segments throw
 * IllegalArgumentException before anything is inserted.
 */
package com.elderex.filemanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class DbFilePathTest {

	/**
	 * Taken from the bean factory so queries hit the same table the server uses.
	 */
	private final DbFilePath db = (DbFilePath) FMBeanFactory.getBean("filePath");

	private int count(String key) {
		return db.queryForObject("select count(*) from F_T_AttachLink where key=?", Integer.class, key);
	}

	@Test
	public void placesFilesByTheTableRules() throws Exception {
		String old = "old-" + UUID.randomUUID();
		db.update("insert into F_T_AttachLink(key,FILELINK,SAVETYPE) values(?,?,?)", old, "ignored", "0");
		// FILELINK holds "ignored" to show it is not used when SAVETYPE is "0".
		assertEquals(AppConstants.ROOT_DIR + old, db.findFile(old));

		String typed = "typed-" + UUID.randomUUID();
		db.update("insert into F_T_AttachLink(key,FILELINK,SAVETYPE) values(?,?,?)", typed, "a/b/" + typed, "1");
		assertEquals(SystemParameters.getInstance().getSystemParameter("ROOT_DIR_1") + "a/b/" + typed, db.findFile(typed));

		String loose = "loose-" + UUID.randomUUID();
		File f = new File(AppConstants.ROOT_DIR + loose);
		f.getParentFile().mkdirs();
		assertTrue(f.createNewFile());
		assertEquals(AppConstants.ROOT_DIR + loose, db.findFile(loose));
		// Resolving the loose file must not register it in the table.
		assertEquals(0, count(loose));

		String fresh = "fresh-" + UUID.randomUUID();
		Date d = new Date();
		// Expected link is year/year-month/year-month-day/key, built from the same date the code
		// under test uses for new keys.
		String link = new SimpleDateFormat("yyyy").format(d) + File.separator + new SimpleDateFormat("yyyy-MM").format(d)
				+ File.separator + new SimpleDateFormat("yyyy-MM-dd").format(d) + File.separator + fresh;
		assertEquals(SystemParameters.getInstance().getSystemParameter("ROOT_DIR_1") + link, db.findFile(fresh));
		Map row = db.queryForMap("select * from F_T_AttachLink where key=?", fresh);
		assertEquals(link, row.get("FILELINK"));
		assertEquals("1", row.get("SAVETYPE"));

		// Both slash and backslash forms of a parent segment are rejected.
		for (String bad : new String[] { "../x", "a\\..\\x" }) {
			try {
				db.findFile(bad);
				fail(bad);
			} catch (IllegalArgumentException e) {
				// No row may exist for a rejected key, so the check happens before any insert.
				assertEquals(0, count(bad));
			}
		}
	}
}
