/*
 * Integration tests that run the real Server.main on a background thread inside the test JVM and
 * wait until its port answers. They drive it through CollectAgent and ClientPerformer and check
 * the results over the protocol, in the F_T_AttachLink table and on disk through DbFilePath.
 * serve() skips sockets entirely: it feeds ServerHandle a hand-built request block that arrives in
 * small chunks. Other tests cover the connection limit, an unreachable agent address and keys
 * containing a parent segment.
 */
package com.elderex.filemanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderex.filemanager.agent.CollectAgent;
import com.elderex.filemanager.client.ClientPerformer;
import com.elderex.filemanager.server.util.AppConstants;
import com.elderex.filemanager.server.util.DbFilePath;
import com.elderex.filemanager.server.util.FMBeanFactory;
import com.elderex.filemanager.server.util.SystemParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在测试JVM中启动真实的Server，从客户端用CollectAgent调用
 */
public class ServerTest {

	private static final int PORT = Integer.parseInt(AppConstants.SORCKET_PORT);
	private static CollectAgent agent;
	private static DbFilePath db;

	@BeforeClass
	public static void startServer() throws Exception {
		// Server.main loops forever, so the thread is a daemon and does not keep the JVM alive
		// after the tests.
		Thread t = new Thread(() -> {
			try {
				Server.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		// Probes up to 100 times at 100 ms intervals, about 10 s in all. Each successful probe is
		// itself an accepted connection handed to a performer.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket(AppConstants.SORCKET_IP, PORT).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		agent = new CollectAgent();
		// Gives direct access to the attachment table and to path resolution, independent of the
		// network protocol.
		db = (DbFilePath) FMBeanFactory.getBean("filePath");
	}

	static BufferedInputStream stream(String s) {
		return new BufferedInputStream(new ByteArrayInputStream(s.getBytes()));
	}

	static String read(String key) throws Exception {
		// In existsReadsAndDeletes, a missing key comes back as an empty string rather than an
		// exception.
		return new String(agent.readFile(key).readAllBytes());
	}

	static List rows(String key) {
		return db.queryForList("select * from F_T_AttachLink where key=?", key);
	}

	@Test
	public void storesUnderNewKey() throws Exception {
		String key = agent.addRandomFile(stream("one"));
		assertEquals("one", read(key));
		String prefixed = agent.addRandomFile("img", stream("two"));
		assertTrue(prefixed.startsWith("img"));
		assertEquals("two", read(prefixed));
		Map row = (Map) rows(prefixed).get(0);
		assertEquals(1, row.get("FILESTATUS"));
		String root = SystemParameters.getInstance().getSystemParameter("ROOT_DIR_1");
		File f = new File(root + row.get("FILELINK"));
		// The stored path must end in a year folder, then year-month, then year-month-day, then
		// the key.
		assertTrue(f.getPath().matches(".*\\d{4}/\\d{4}-\\d\\d/\\d{4}-\\d\\d-\\d\\d/" + prefixed));
		assertEquals("two", Files.readString(f.toPath()));
	}

	@Test
	public void addOrUpdateKeepsBackupAndRefusesEmptyUpload() throws Exception {
		String key = "upd-" + UUID.randomUUID();
		assertTrue(agent.addOrUpdateFile(key, stream("v1")));
		assertTrue(agent.addOrUpdateFile(key, stream("v2")));
		assertEquals("v2", read(key));
		// Updating leaves the previous content in a sibling file whose name is the resolved path
		// plus ".bak".
		assertEquals("v1", Files.readString(new File(db.findFile(key) + ".bak").toPath()));
		// An empty upload is rejected and the stored content stays "v2".
		assertFalse(agent.addOrUpdateFile(key, stream("")));
		assertEquals("v2", read(key));
	}

	@Test
	public void existsReadsAndDeletes() throws Exception {
		String key = agent.addRandomFile(stream("data"));
		assertTrue(agent.isHasFile(key));
		assertFalse(agent.isHasFile("none-" + UUID.randomUUID()));
		assertEquals("", read("none-" + UUID.randomUUID()));
		assertTrue(agent.delFile(key));
		assertTrue(rows(key).isEmpty());
		assertFalse(agent.isHasFile(key));
		// Deleting an already deleted key reports false.
		assertFalse(agent.delFile(key));
	}

	@Test
	public void copiesStoredFileAndRefusesMissingSource() throws Exception {
		String key = agent.addRandomFile(stream("copied"));
		ClientPerformer performer = new ClientPerformer(AppConstants.SORCKET_IP, PORT);
		assertTrue(performer.copyFile(key, key + "-copy"));
		assertEquals("copied", read(key + "-copy"));
		// Copying from a key that has no stored file reports false.
		assertFalse(performer.copyFile("none-" + UUID.randomUUID(), key + "-copy2"));
	}

	static String serve(String command, String data) {
		// Layout is a 1024-byte command header padded with zero bytes, then the data. For example,
		// "cmd_add:k" plus "hello" makes 1029 bytes, with "hello" at offsets 1024 to 1028. The
		// copies use char counts, so commands and data here are ASCII.
		byte[] block = new byte[1024 + data.length()];
		System.arraycopy(command.getBytes(), 0, block, 0, command.length());
		System.arraycopy(data.getBytes(), 0, block, 1024, data.length());
		// 和网络上一样，命令块分几次到达
		ByteArrayInputStream pieces = new ByteArrayInputStream(block) {
			// Each read returns at most 100 bytes, so the header needs at least 11 reads, and
			// available() reports 0; the handler must loop until the block is complete.
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 100));
			}

			public synchronized int available() {
				return 0;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ServerHandle(new BufferedInputStream(pieces), new BufferedOutputStream(out)).run();
		// trim strips NUL and whitespace padding around the reply text.
		return new String(out.toByteArray()).trim();
	}

	@Test
	public void servesOneRequestOverStreams() throws Exception {
		String key = agent.addRandomFile(stream("here"));
		assertEquals("ok", serve("cmd_exist" + Server.strSplite + key, ""));
		assertEquals("false", serve("cmd_exist" + Server.strSplite + "none-" + UUID.randomUUID(), ""));
		String added = "pieces-" + UUID.randomUUID();
		assertEquals("ok", serve("cmd_add" + Server.strSplite + added, "hello"));
		assertEquals("hello", read(added));
	}

	@Test(expected = InterruptedException.class)
	public void agentUsesItsOwnAddress() throws Exception {
		// Binding port 0 and closing it yields a port that nothing listens on. The test expects
		// the agent to surface the failed connection as InterruptedException.
		ServerSocket free = new ServerSocket(0);
		free.close();
		new CollectAgent(AppConstants.SORCKET_IP, free.getLocalPort()).isHasFile("any");
	}

	@Test
	public void servesAtMostSocketCount() throws Exception {
		int count = Integer.parseInt(AppConstants.SORCKET_COUNT);
		// Opens one connection more than the limit; after the pause, only count of them have been
		// accepted into the list.
		Socket[] held = new Socket[count + 1];
		for (int i = 0; i < held.length; i++)
			held[i] = new Socket(AppConstants.SORCKET_IP, PORT);
		Thread.sleep(300);
		assertEquals(count, Server.list.size());
		for (int i = 0; i < held.length; i++)
			held[i].close();
	}

	@Test
	public void refusesKeyWithParentSegment() throws Exception {
		// Keys containing a ".." segment make addOrUpdateFile return false.
		assertFalse(agent.addOrUpdateFile("../escape-" + UUID.randomUUID(), stream("x")));
	}
}
