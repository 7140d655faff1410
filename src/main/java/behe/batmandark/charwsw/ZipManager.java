/*
 * Packs files from one directory into a new zip archive, copying each through one shared buffer.
 */
package behe.batmandark.charwsw;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {
	
	private static int BUFFER_SIZE = 6 * 1024;
	
	/**
	 * dir is joined by plain concatenation, so it needs a trailing separator: "out/" plus
	 * "a/b.txt" reads out/a/b.txt.
	 */
	public static void zip (String dir, String[] fileNames, String zipPath)
			throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipPath)));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int i = 0; i < fileNames.length; i++) {
				FileInputStream fileIn = new FileInputStream(dir + fileNames[i]);
				BufferedInputStream bufferedIn = new BufferedInputStream(fileIn,
						BUFFER_SIZE);
				try {
					// entries are stored flat, by file name only
					zipOut.putNextEntry(new ZipEntry(fileNames[i]
							.substring(fileNames[i].lastIndexOf("/") + 1)));
					int count;
					// A final partial chunk writes only count bytes.
					while ((count = bufferedIn.read(buffer, 0, BUFFER_SIZE)) != -1)
						zipOut.write(buffer, 0, count);
				} finally {
					bufferedIn.close();
				}
			}
		} finally {
			// Closing finishes the archive by writing its central directory; without it the zip is
			// unreadable.
			zipOut.close();
		}
	}
}
