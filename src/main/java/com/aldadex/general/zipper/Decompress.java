package com.aldadex.general.zipper;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder on its own thread (call start()).
 */
public class Decompress extends Thread {

	private static final String TAG = "Decompress";

	/**
	 * Told on the decompressing thread when the whole zip has been unpacked, or when it could not
	 * be.
	 */
	public interface DecompressListener {
		public void onDecompressCompleted();

		public void onDecompressFailed();
	}

	private String zipFile;
	private String location;
	private Global appState;
	private boolean deleteZipWhenDone;
	private boolean overwriteExisting;
	private DecompressListener listener;

	/**
	 * @param zipFile           path of the zip to unpack
	 * @param location          folder to unpack into; entry paths are kept below it
	 * @param deleteZipWhenDone delete the zip after a successful unpack
	 * @param overwriteExisting replace files that already exist; when false those entries are
	 *                          skipped, so files downloaded later are not replaced by bundled ones
	 * @param listener          may be null
	 */
	public Decompress(String zipFile, String location, Global appState, boolean deleteZipWhenDone, boolean overwriteExisting, DecompressListener listener) {
		this.zipFile = zipFile;
		this.location = location;
		this.appState = appState;
		this.deleteZipWhenDone = deleteZipWhenDone;
		this.overwriteExisting = overwriteExisting;
		this.listener = listener;
	}

	@Override
	public void run() {
		LogHelper.debug(TAG, "unzip " + zipFile + " to " + location);
		File target = new File(location);
		target.mkdirs();
		ZipInputStream zin = null;
		try {
			String canonicalTarget = target.getCanonicalPath() + File.separator;
			zin = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File out = new File(target, ze.getName());
				// Entries whose path leads out of the target folder ("../x") are refused.
				if (!out.getCanonicalPath().startsWith(canonicalTarget)) {
					throw new IOException("Zip entry outside target folder: " + ze.getName());
				}
				if (ze.isDirectory()) {
					out.mkdirs();
				} else if (overwriteExisting || !out.exists()) {
					out.getParentFile().mkdirs();
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(out));
					try {
						int read;
						while ((read = zin.read(buffer)) != -1) {
							bos.write(buffer, 0, read);
						}
						bos.close();
					} catch (IOException e) {
						try {
							bos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						out.delete();
						throw e;
					}
				}
				zin.closeEntry();
			}
			zin.close();
			zin = null;

			if (deleteZipWhenDone) {
				new File(zipFile).delete();
			}
			LogHelper.debug(TAG, "unzip done: " + zipFile);
			if (listener != null) {
				listener.onDecompressCompleted();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (listener != null) {
				listener.onDecompressFailed();
			}
		}
	}
}
