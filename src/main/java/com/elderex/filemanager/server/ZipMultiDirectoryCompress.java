/*
 * Packs a directory tree into a ZipOutputStream and extracts a ZipInputStream into a directory.
 * startCompress walks recursively, writing an entry ending in "/" for each subdirectory before its
 * contents and prefixing names with the path relative to the root. startUnPackFile recreates
 * entries under a target directory and rejects any entry whose resolved path falls outside it.
 */
package com.elderex.filemanager.server;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipMultiDirectoryCompress {

	private int bufferSize = 1024;

	public ZipMultiDirectoryCompress() {
	}

	public static void main(String[] args) {
		ZipMultiDirectoryCompress zipCompress = new ZipMultiDirectoryCompress();
		String directory = "d:/temp";
		String destFile = "d:/computer.zip";
		String destDir = "d:/temp2";
		String defaultParentPath = "";
		ZipOutputStream zos = null;
		ZipInputStream zis = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(destFile));
			zis =  new ZipInputStream(new FileInputStream(destFile));
			zipCompress.startCompress(zos, defaultParentPath, directory);
			zipCompress.startUnPackFile(zis, defaultParentPath, destDir);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zos != null)
					zos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void startUnPackFile(ZipInputStream zis,String oppositePath,String directory) throws IOException {
		// The target is the two strings joined, e.g. "" and "d:/temp2" give "d:/temp2".
		String path = oppositePath + directory;
		File file = new File(path);
		file.mkdirs();
		if(file.isDirectory()){
			ZipEntry entry = null;
			// The trailing separator keeps a sibling such as "/out2" from passing the prefix test
			// for "/out".
			String base = file.getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null) {
                    // Names are resolved canonically, so an entry like "../x" lands outside base
                    // and the whole extraction stops with IOException.
                    if (!(new File(path + File.separator + entry.getName()).getCanonicalPath() + File.separator).startsWith(base))
                            throw new IOException("目录错误: " + entry.getName());
                    int count;
                    byte data[] = new byte[bufferSize];
                    // mkdir makes one level only, so file entries rely on their directory entries
                    // coming earlier, as startCompress writes them.
                    if(entry.isDirectory()){
                        file = new File(path + File.separator + entry.getName());
                        file.mkdir();
                        continue;
                    }
                    
                    FileOutputStream fos = new FileOutputStream(path + File.separator
                                    + entry.getName());
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                                    bufferSize);
                    // read returns -1 at the end of the current entry, not of the archive.
                    while ((count = zis.read(data, 0, bufferSize)) != -1) {
                            dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
            }
            // The input stream is closed here, so the caller must not reuse it.
            zis.close();
		}else{
			throw new FileNotFoundException("目录错误");
		}
		
	}

	public void startCompress(ZipOutputStream zos, String oppositePath,
			String directory) {
		File file = new File(directory);
		if (file.isDirectory()) {

			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File aFile = files[i];
				if (aFile.isDirectory()) {
					// E.g. with oppositePath "" a subdirectory "img" yields entry "img/" and then
					// children such as "img/a.png".
					String newOppositePath = oppositePath + aFile.getName()
							+ "/";
					compressDirectory(zos, oppositePath, aFile);
					startCompress(zos, newOppositePath, aFile.getPath());
				} else {
					compressFile(zos, oppositePath, aFile);
				}
			}
		} else {
			// A plain-file root becomes a single entry named after the file.
			compressFile(zos, oppositePath, file);
		}
	}

	public void compressFile(ZipOutputStream zos, String oppositePath,
			File file) {
		ZipEntry entry = new ZipEntry(oppositePath + file.getName());
		InputStream is = null;
		try {
			// IOExceptions are printed and not rethrown, so the caller cannot tell that an entry
			// failed.
			zos.putNextEntry(entry);
			is = new FileInputStream(file);
			int length = 0;
			byte[] buffer = new byte[bufferSize];
			// Copies until read returns -1; a zero-length read just writes nothing.
			while ((length = is.read(buffer, 0, bufferSize)) >= 0) {
				zos.write(buffer, 0, length);
			}
			zos.closeEntry();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void compressDirectory(ZipOutputStream zos, String oppositePath,
			File file) {
		// The trailing "/" is what marks a directory entry, which the extractor checks with
		// isDirectory.
		ZipEntry entry = new ZipEntry(oppositePath + file.getName() + "/");
		try {
			zos.putNextEntry(entry);
			zos.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
